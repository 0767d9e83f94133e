package com.manniu.okhttp.callback;

import com.manniu.okhttp.JsonGenericsSerializator;

import java.lang.reflect.ParameterizedType;

import okhttp3.Call;

/**
 * Receives a request's outcome on the main thread, the reply parsed into the type argument T.
 */
public abstract class GenericsCallback<T> {
    private final JsonGenericsSerializator serializator;

    public GenericsCallback(JsonGenericsSerializator serializator) {
        this.serializator = serializator;
    }

    public T parseNetworkResponse(String body) {
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        return serializator.transform(body, type.getActualTypeArguments()[0]);
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
