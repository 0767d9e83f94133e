package com.drasaza.camera.bean;

/**
 * The code and msg that every reply of the cloud API carries; 2000 means success.
 */
public class BaseBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
