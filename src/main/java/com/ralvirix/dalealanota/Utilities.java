/*
 * Small helpers for activities: store and read one string in a private preferences file, and show
 * an alert with a single OK button. Saves use apply, so a later read sees the value at once while
 * the write to disk happens in the background.
 */
package com.ralvirix.dalealanota;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class Utilities {

    public static void saveStringToSharedPrefs(Activity activity, String prefsName, String key, String value) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String loadStringFromSharedPrefs(Activity activity, String prefsName, String key, String defValue) {
        return activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void showDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
