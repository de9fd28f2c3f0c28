/*
 * Holds process-wide state in static fields: the running Application object, one private
 * preferences file opened at startup, and two flags that other code sets and reads through static
 * accessors.
 */
package com.landalor.ss.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class App extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static App instance;
    private static SharedPreferences sharedPreferences;
    private static boolean permissionGranted=false;
    private static boolean isNetworkOn=false;

    @Override
    public void onCreate() {
        instance=this;
        super.onCreate();
        // Other classes, such as the fragment, read this through the static getter; it stays null
        // until onCreate has run.
        sharedPreferences = getSharedPreferences("com.landalor.ss", Context.MODE_PRIVATE);
    }
    public static synchronized App getInstance() {
        return instance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static void setSharedPreferences(SharedPreferences sharedPreferences) {
        App.sharedPreferences = sharedPreferences;
    }

    public static boolean isPermissionGranted() {
        return permissionGranted;
    }

    public static void setPermissionGranted(boolean permissionGranted) {
        App.permissionGranted = permissionGranted;
    }

    public static boolean isIsNetworkOn() {
        return isNetworkOn;
    }

    public static void setIsNetworkOn(boolean isNetworkOn) {
        App.isNetworkOn = isNetworkOn;
    }
}
