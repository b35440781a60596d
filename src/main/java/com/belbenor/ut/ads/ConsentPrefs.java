/*
 * Reads boolean consent flags from the private preference file named by prefName; readBoolean
 * opens that file again on every call and keeps the handle in the shared static preferences field.
 */
package com.belbenor.ut.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentPrefs {

   static SharedPreferences preferences;
    public static String prefName = "DingoChatAppConcent";
    public static String consentShownKey = "CONCENT_SHOWED";
    public static String personalizedKey = "IS_PERSONOLIZED";
    public static String consentAvailableKey = "CONCENT_AVAILABLE";
    public static String introducedKey = "IS_INTRODUCED";


    public static boolean readBoolean(String key, boolean defaultValue, Context context){
        preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key,defaultValue);
    }
}
