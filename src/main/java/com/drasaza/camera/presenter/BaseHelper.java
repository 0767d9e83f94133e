package com.drasaza.camera.presenter;

import okhttp3.MediaType;

/**
 * Base of the helpers that post JSON and must let go of their view when it goes away.
 */
public abstract class BaseHelper {
    protected MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    public abstract void onDestory();
}
