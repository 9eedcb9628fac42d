package ralsalin.generico.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.SimpleDateFormat;

public class Rotinas {

    private static final String TAG = "Rotinas";

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Reads the date with the first format (its time zone is the server's, UTC) and writes it with
     * the second (the device's). Text that does not parse comes back unchanged.
     */
    public static String converteUTC(String data, SimpleDateFormat de, SimpleDateFormat para) {
        try {
            return para.format(de.parse(data));
        } catch (Exception ex) {
            Log.d(TAG, "Falha converteUTC: " + data);
            return data;
        }
    }
}
