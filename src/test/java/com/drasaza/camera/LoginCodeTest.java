/*
 * Tests both code buttons: each posts a JSON body to the code path with the app_key header, and
 * the body holds the phone when one is typed, else the email, plus the locale.
 */
package com.drasaza.camera;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.drasaza.camera.utils.Constants;

import org.junit.Test;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class LoginCodeTest extends AppTestBase {
    static final String CODE = "/api/v3/users/code";

    /** Taps the button with these fields and returns the JSON body sent, once the reply is shown. */
    JSONObject ask(int button, String phone, String email) throws Exception {
        // Registered before launch so the tap's reply is ready; each call launches a fresh
        // activity.
        reply(CODE, "{'code':2000,'msg':'Code sent'}");
        launch();
        type(R.id.phone, phone);
        type(R.id.email, email);
        controller.get().findViewById(button).performClick();
        waitFor(() -> screen().contains("Code sent"));
        RecordedRequest request = request(CODE);
        assertEquals("POST", request.getMethod());
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("YOUR_APP_KEY", request.getHeader("app_key"));
        // fastjson's JSONObject is a Map, so the tests compare it to Map.of regardless of key
        // order.
        return JSONObject.parseObject(request.getBody().readUtf8());
    }

    @Test
    public void codeByPhone() throws Exception {
        // The email typed alongside is not sent by this button.
        assertEquals(Map.of("phone", "13800138000", "locale", Constants.system_language), ask(R.id.phone_code, "13800138000", "a@b.com"));
    }

    @Test
    public void codeByPhoneOrEmailSendsPhoneWhenGiven() throws Exception {
        assertEquals(Map.of("phone", "13800138000", "locale", Constants.system_language), ask(R.id.new_code, "13800138000", "a@b.com"));
    }

    @Test
    public void codeByPhoneOrEmailSendsOnlyEmailWithoutPhone() throws Exception {
        // An empty phone field counts as no phone.
        assertEquals(Map.of("email", "a@b.com", "locale", Constants.system_language), ask(R.id.new_code, "", "a@b.com"));
    }

    @Test
    public void failedCodeRequestReachesScreen() throws Exception {
        // No JSON body is parsed; the status alone makes the error.
        replies.put(CODE, new MockResponse().setResponseCode(502));
        launch();
        controller.get().findViewById(R.id.phone_code).performClick();
        waitFor(() -> screen().contains("Error: HTTP 502"));
    }
}
