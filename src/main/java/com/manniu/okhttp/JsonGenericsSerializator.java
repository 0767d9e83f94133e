package com.manniu.okhttp;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Turns a JSON reply into the bean a callback asks for.
 */
public class JsonGenericsSerializator {
    private final Gson gson = new Gson();

    public <T> T transform(String response, Type type) {
        return gson.fromJson(response, type);
    }
}
