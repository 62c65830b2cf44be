package com.solrivex.light;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    private static Context context;
    /**
     * Newest version code the app knows of; AboutActivity shows the update mark while it is above
     * the installed one. Nothing sets it yet.
     */
    public int versionCode;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
