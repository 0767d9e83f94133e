/*
 * Base for the app's Robolectric tests. A MockWebServer bound to ServerApi.HOST's port answers the
 * app from the replies map, keyed by the category_codes query or else the path. Tests register
 * replies, launch MainActivity, type into its fields and use waitFor to pump the main looper until
 * a callback has shown or stored its result.
 */
package com.drasaza.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drasaza.camera.utils.SharedPreferUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Plays the cloud API with MockWebServer on ServerApi.HOST's port and starts MainActivity against it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Each test instance gets a fresh server, started in startServer and shut down after the test.
     */
    final MockWebServer server = new MockWebServer();
    /** Replies by category_codes, else by path; anything else gets 404. */
    final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    ActivityController<MainActivity> controller;

    /**
     * All advert categories share one path, so category_codes tells them apart; downloads and
     * other calls fall back to the encoded path.
     */
    static String key(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String category = url.queryParameter("category_codes");
        return category != null ? category : url.encodedPath();
    }

    @Before
    public void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A registered reply answers every matching request; any other key gets 404.
                return replies.getOrDefault(key(request), new MockResponse().setResponseCode(404));
            }
        });
        // Bound on HOST's port, 8080 by default, so the app's fixed addresses reach it.
        server.start(HttpUrl.get(ServerApi.HOST).port());
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    /** A JSON reply, written with ' for ". */
    MockResponse reply(String key, String json) {
        // Every apostrophe becomes a double quote, so a reply can hold no literal apostrophe.
        MockResponse response = new MockResponse().setBody(json.replace('\'', '"'));
        replies.put(key, response);
        return response;
    }

    MainActivity launch() {
        // setup() takes the activity through create, start and resume, so the startup requests
        // have already begun when it returns.
        return (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
    }

    void type(int field, String text) {
        ((EditText) controller.get().findViewById(field)).setText(text);
    }

    String screen() {
        return ((TextView) controller.get().findViewById(R.id.result)).getText().toString();
    }

    static String pref(String name, String key) {
        return SharedPreferUtils.read(name, key, null);
    }

    /** Runs the main looper until done, failing after 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass checks done, fails once 10 s have passed, idles the main looper so posted
        // callbacks run, then sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Shares waitFor's timeout, so a millis of 10000 or more fails with timed out.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The next request with this key. */
    RecordedRequest request(String key) throws InterruptedException {
        // takeRequest consumes each request, so requests with other keys skipped here are gone for
        // later calls; 10 s with no request ends the loop.
        for (RecordedRequest r; (r = server.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            if (key(r).equals(key)) return r;
        }
        throw new AssertionError("no request " + key);
    }
}
