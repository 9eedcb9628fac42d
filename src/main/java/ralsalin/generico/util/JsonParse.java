/*
 * Small text helpers: reading a whole asset file as UTF-8 text, and turning a null or literal
 * "null" string into an empty one.
 */
package ralsalin.generico.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonParse {

    private static final String TAG = "JsonParse";

    /**
     * Joins the lines with '\n' and adds no trailing newline, so CRLF endings become '\n' and a
     * final line break is dropped; returns null if the asset can't be opened or read.
     */
    public static String loadAssetTextAsString(Context context, String name) {
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String str;
            boolean isFirst = true;
            while ((str = in.readLine()) != null) {
                if (isFirst)
                    isFirst = false;
                else
                    buf.append('\n');
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            Log.e(TAG, "Error opening asset " + name);
        } finally {
            // The reader is closed in finally whether reading succeeded or failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing asset " + name);
                }
            }
        }

        return null;
    }

    public static String setEmptyIfNull(String string_origem){
        if(string_origem== null)string_origem = "";
        // The four-letter text "null" is also mapped to an empty string.
        if(string_origem.equals("null"))string_origem = "";
        if(string_origem.isEmpty())string_origem = "";
        return string_origem;
    }


}
