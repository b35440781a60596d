package com.belbenor.ut.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean flags stored in the "BelbeNor" preference file. firstLaunchKey is set to false
 * only when the last tutorial tip's listener runs.
 */
public class EraserPrefs {

   static SharedPreferences preferences;
    public static String prefName = "BelbeNor";
    public static String firstLaunchKey = "IS_FIST";


    public static boolean readBoolean(String key, boolean defaultValue, Context context){
        preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key,defaultValue);
    }
    public static void writeBoolean(String key, boolean value, Context context){
        preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
      SharedPreferences.Editor  editor = preferences.edit();
      editor.putBoolean(key,value);
      // commit writes synchronously, so the calling thread waits for the disk write.
      editor.commit();
    }
}
