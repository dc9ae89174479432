/*
 * Holds a lazily created singleton and, separately, a static application Context for the whole
 * process.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.content.Context;

public class AppsGlobalState {
    private static AppsGlobalState instance = null;
    /**
     * Static, so any call to setApplicationContext replaces it for everyone; it stays null until
     * that call.
     */
    private static Context applicationContext = null;

    public synchronized static AppsGlobalState getInstance(){
        if(instance == null){
            instance = new AppsGlobalState();
        }
        return instance;
    }

    public static Context getApplicationContext(){
        return applicationContext;
    }

    public static void setApplicationContext(Context context){
        applicationContext = context;
    }



}
