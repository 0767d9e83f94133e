package com.drasaza.camera.utils;

import com.drasaza.camera.CameraApp;

import java.io.File;

public class LocalStorageUtils {
    /** The folder the ads are downloaded into, made when missing; ends in a separator. */
    public static String getSplashDir() {
        File dir = new File(CameraApp.getInstance().getFilesDir(), "splash");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
