/*
 * Loads a font from a raw resource and keeps the chosen font name in the activity's private
 * preferences. getFontFromRes copies the resource into a cache file, builds the Typeface from that
 * file and then deletes it, returning null if reading or writing fails.
 */
package com.galtatra.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;

import com.galtatra.GaltaTraActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LSFontUtil {
    private static final String FONT_NAME_KEY = "LSFontUtilSavedFontName";
    private static final String TAG = "LSFontUtil";

    public static Typeface getFontFromRes(int resource) {
        InputStream in = null;
        try {
            in = GaltaTraActivity.getActivity().getResources().openRawResource(resource);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG,"Could not find font in resources!");
        }
        // The millisecond timestamp makes each temp file name distinct, so calls made at different
        // times do not share a path.
        String outPath = GaltaTraActivity.getActivity().getCacheDir() + "/tmp" + System.currentTimeMillis() + ".raw";
        Typeface tf;
        BufferedOutputStream bos = null;
        try {
            // The buffer is sized to available(), and the read loop repeats until read returns 0
            // or -1.
            byte[] buffer = new byte[in.available()];
            bos = new BufferedOutputStream(new FileOutputStream(outPath));
            int l;
            while ((l = in.read(buffer)) > 0) {
                bos.write(buffer, 0, l);
            }
            // The stream is closed, which flushes buffered bytes, before createFromFile reads the
            // file.
            bos.close();
            tf =  Typeface.createFromFile(outPath);
            // Deleting the file once the Typeface exists keeps the cache directory from filling
            // with copies.
            new File(outPath).delete();
        } catch (IOException e) {
            Log.e(TAG,"Error reading in font!");
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
            new File(outPath).delete();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        Log.d(TAG,"Successfully loaded font.");

        return tf;
    }

    public static void saveFontName(String fontName){
        SharedPreferences preferences = GaltaTraActivity.getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(FONT_NAME_KEY, fontName);
        // commit writes synchronously, so the name is stored before this method returns.
        editor.commit();
    }
    public static String loadFontName(){
        SharedPreferences preferences = GaltaTraActivity.getActivity().getPreferences(Context.MODE_PRIVATE);
        // Returns an empty string when no name has been saved yet.
        String fontName = preferences.getString(FONT_NAME_KEY, "");
        return fontName;
    }
}
