package com.drasaza.camera;

import android.app.Application;

/**
 * The app's Application: the context that the prefs and local files are kept under.
 */
public class CameraApp extends Application {
    private static CameraApp instance;

    public static CameraApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
