/*
 * Static helpers for an Android app: saving, reading, finding and deleting files in the app's
 * private files directory, reading and writing typed values in the default shared preferences,
 * playing a sound from the assets, counting calendar days between two dates and making an MD5 hex
 * digest. Each method takes the Context it needs on every call, and the class keeps no state of
 * its own. LerArquivoInterno checks fileExists before opening anything. Each file method catches
 * any exception, logs it and falls back to false, an empty string or no action instead of
 * throwing.
 */
package ralsalin.generico.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

public class Arquivo {

    private static final String TAG = "Arquivo";

    /**
     * Writes the string's bytes in the platform default charset, replacing any earlier file of
     * that name, and returns true only when both the write and the close succeed.
     */
    public static boolean SalvarArquivoInterno(Context context, String nomeArquivo, String conteudo){
        boolean valRet = false;
        try {
            FileOutputStream fos = context.openFileOutput(nomeArquivo, Context.MODE_PRIVATE);
            fos.write(conteudo.getBytes());
            fos.close();
            valRet = true;
        } catch (Exception ex) {
            Log.d(TAG, "Falha salvando arquivo: " + nomeArquivo, ex);
        }
        return valRet;
    }
    /**
     * Returns the whole file as text in the default charset, or an empty string when the file is
     * missing or reading fails, so a caller can't tell an empty file from a missing one.
     */
    public static String LerArquivoInterno(Context context, String nomeArquivo){
        String valRet = "";
        try {
            if(fileExists(context, nomeArquivo)== false) {
                Log.d(TAG, "Arquivo não existe: " + nomeArquivo);
            } else {
                File file = context.getFilesDir();
                File textfile = new File(file + "/" + nomeArquivo);
                FileInputStream is = context.openFileInput(nomeArquivo);
                // The buffer is sized from the file's length on disk, cast to int.
                byte[] data = new byte[(int) textfile.length()];
                is.read(data);
                is.close();
                valRet = new String(data);
            }
        } catch (Exception ex) {
            Log.d(TAG, "Falha lendo arquivo: " + nomeArquivo);
        }
        return valRet;
    }
    /**
     * With nomeExato only the file of exactly that name is deleted; otherwise every file whose
     * name contains nomeArquivo is deleted, so "log" removes both "log_1.txt" and "catalog.txt".
     */
    public static void ApagarArquivoInterno(Context context, final String nomeArquivo, boolean nomeExato){
        try {
            File file = context.getFilesDir();

            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.contains(nomeArquivo);
                }
            };

            if(nomeExato){
                File fileNovo = new File(file, nomeArquivo);
                fileNovo.delete();
            }else{
                String[] list = file.list(filter);
                for (String arquivo : list) {
                    File fileNovo = new File(file,arquivo);
                    fileNovo.delete();
                }
            }

        } catch (Exception ex) {
            Log.d(TAG, "Falha apagando arquivo: " + nomeArquivo, ex);
        }


    }
    /**
     * Returns the last entry of the array File.list gives for names containing nomeArquivo, or an
     * empty string when none match; no sorting is done here, so "last" follows that array's order.
     */
    public static String getNomeUltimoArquivoInterno(Context context, final String nomeArquivo){
        String valRet = "";
        try {
            File file = context.getFilesDir();

            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.contains(nomeArquivo);
                }
            };
            String[] list = file.list(filter);
            if (list != null && list.length > 0) {
                valRet = list[list.length-1];
            }

        } catch (Exception ex) {
            Log.d(TAG, "Falha ultimo arquivo: " + nomeArquivo, ex);
        }
        return valRet;
    }

    /**
     * Stores the value under the editor method chosen by its exact runtime class: Integer, String,
     * Boolean or Long. Any other class puts nothing before the commit, and a null value throws
     * before anything is written.
     */
    public static boolean gravarPreference(Context context, String prefName, Object prefValor){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        if(prefValor.getClass().equals(Integer.class))
            editor.putInt(prefName, (Integer) prefValor);
        else if(prefValor.getClass().equals(String.class))
            editor.putString(prefName, (String) prefValor);
        else if(prefValor.getClass().equals(Boolean.class))
            editor.putBoolean(prefName, (Boolean) prefValor);
        else if(prefValor.getClass().equals(Long.class))
            editor.putLong(prefName, (Long) prefValor);
        return editor.commit();
    }

    /**
     * The class of the default picks the typed getter, so the default must be of the same type
     * that was stored; for any other class the default comes back without reading the preferences.
     */
    public static Object obterPreference(Context context,String prefName, Object prefPadrao){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefPadrao.getClass().equals(Integer.class))
            return settings.getInt(prefName, (Integer) prefPadrao);
        else if(prefPadrao.getClass().equals(String.class))
            return settings.getString(prefName, (String) prefPadrao);
        else if(prefPadrao.getClass().equals(Boolean.class))
            return settings.getBoolean(prefName, (Boolean) prefPadrao);
        else if(prefPadrao.getClass().equals(Long.class))
            return settings.getLong(prefName, (Long) prefPadrao);

        return prefPadrao;
    }

    /**
     * The asset descriptor is closed once the player has its data source; prepare runs
     * synchronously before start, and failures are logged under the tag SOM.
     */
    public static void tocarSom(Context context, String nomeSomAssets){
        try{
            MediaPlayer player = new MediaPlayer();
            AssetFileDescriptor afd = context.getAssets().openFd(nomeSomAssets);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // The player frees its native resources once the sound has played.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        }catch (Exception ex){
            Log.d("SOM", "Falha: "+ex.getMessage());
        }
    }


    /**
     * Counts the one-day steps that take startDate to or past endDate, keeping the time of day, so
     * a part day counts as a whole one: day 1 at 10:00 to day 2 at 09:00 gives 1. A start at or
     * after the end gives 0.
     */
    public static long daysBetween(Date startDate, Date endDate) {
        Calendar sDate = Calendar.getInstance();
        Calendar eDate = Calendar.getInstance();

        sDate.setTime(startDate);
        eDate.setTime(endDate);

        long daysBetween = 0;
        while (sDate.before(eDate)) {
            sDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the default charset, or
     * an empty string if MD5 is unavailable.
     */
    public static  String md5( String s ) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance( "MD5" );
            digest.update( s.getBytes() );
            byte messageDigest[] = digest.digest();

            // Create Hex String, two digits a byte
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
               hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();
        } catch ( NoSuchAlgorithmException e ) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * getFileStreamPath resolves the name inside the app's private files directory, the same place
     * openFileOutput writes to.
     */
    public static boolean fileExists(Context context, String filename) {
        boolean valRet = false;
        try {
            final File file = context.getFileStreamPath(filename);
            if (file != null && file.exists()) valRet = true;
        } catch (Exception ex) {
            Log.d(TAG, "Falha fileExists: " + filename);
        }
        return valRet;
    }




}
