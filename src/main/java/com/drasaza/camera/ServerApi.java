package com.drasaza.camera;

/**
 * The cloud API's addresses. HOST comes from the system property camera.host, by default the
 * cloud stand-in on this machine.
 */
public class ServerApi {
    public static final String HOST = System.getProperty("camera.host", "http://127.0.0.1:8080");
    public static final String SPLASH_GUIDE = HOST + "/api/v3/adverts/guide";
    public static final String LOGIN_SMS = HOST + "/api/v3/users/code";
}
