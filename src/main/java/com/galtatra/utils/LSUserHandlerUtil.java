/*
 * Validates email strings and stores the user's email and a first-start flag in the activity's
 * private preferences. isFirstStart stays true until setFirstStartFalse is called, and commit
 * writes each value synchronously.
 */
package com.galtatra.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtatra.GaltaTraActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LSUserHandlerUtil {

    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
    private static final String USER_EMAIL_KEY = "userEmailKey";
    private static final String USER_FIRST_START_KEY = "userFirstStartKey";

    public static boolean validate(String email) {
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX .matcher(email);
        // find behaves like a full match here, because the ^ and $ anchors force the whole string
        // to match.
        return matcher.find();
    }

    public static String getSavedUserEmail(){
        SharedPreferences preferences = GaltaTraActivity.getActivity().getPreferences(Context.MODE_PRIVATE);
        String userEmail = preferences.getString(USER_EMAIL_KEY, "");
        return userEmail;
    }

    public static void saveUserEmail(String userEmail){
        SharedPreferences preferences = GaltaTraActivity.getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_EMAIL_KEY, userEmail);
        editor.commit();
    }

    public static boolean isFirstStart(){
        SharedPreferences preferences = GaltaTraActivity.getActivity().getPreferences(Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as a first start.
        return preferences.getBoolean(USER_FIRST_START_KEY, true);
    }

    public static void setFirstStartFalse(){
        SharedPreferences preferences = GaltaTraActivity.getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(USER_FIRST_START_KEY, false);
        editor.commit();
    }
}
