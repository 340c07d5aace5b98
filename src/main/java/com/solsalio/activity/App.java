/*
 * Initialises the Facebook SDK once, when the application process starts, before any activity
 * runs.
 */
package com.solsalio.activity;

import android.app.Application;

import com.facebook.FacebookSdk;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
    }
}
