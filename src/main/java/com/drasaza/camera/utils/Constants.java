package com.drasaza.camera.utils;

import java.util.Locale;

public class Constants {
    /** Set by a login; empty until then, since a header value may not be null. */
    public static String access_token = "";
    public static String system_language = Locale.getDefault().getLanguage();
}
