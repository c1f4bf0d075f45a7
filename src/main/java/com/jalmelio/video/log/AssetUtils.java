/*
 * Reads a text asset into one string: lines are joined without separators and the result is
 * trimmed, or the result is empty on a read error.
 */
package com.jalmelio.video.log;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetUtils {

    public static String readAsset(Context context, String filename) {
        StringBuilder sb = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try {
            BufferedReader reader;
            reader = new BufferedReader(
                    new InputStreamReader(assetManager.open(filename)));

            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped, so the lines "a" and "b" give "ab".
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Clears any partial text, so a failed read returns an empty string.
            sb.delete(0, sb.length());
        }
        return sb.toString().trim();
    }

}
