/*
 * Keeps a first-launch flag in a private preferences file. isFirstTimeLaunch returns true until
 * setFirstTimeLaunch(false) has been stored. One editor is created in the constructor and reused
 * for every write.
 */
package com.mc.pouland;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    SharedPreferences preferences;

    SharedPreferences.Editor editor;
    Context context;

    int mode=Context.MODE_PRIVATE;
    private static final String PREF_NAME = "welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    public PrefManager(Context context) {

        this.context=context;
        preferences=this.context.getSharedPreferences(PREF_NAME, mode);
        editor = preferences.edit();
    }

    public  boolean isFirstTimeLaunch()
    {
        return preferences.getBoolean(IS_FIRST_TIME_LAUNCH,true);

    }

        public  void setFirstTimeLaunch(boolean isFirstTime)
    {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH,isFirstTime);
        // commit() writes synchronously, so the flag is on disk before this method returns.
        editor.commit();

    }
}
