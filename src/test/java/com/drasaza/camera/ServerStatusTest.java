package com.drasaza.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

import org.junit.Test;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class ServerStatusTest extends AppTestBase {
    static final String STATUS = "/api/v3/server/getstatus";

    @Test
    public void startShowsServerStatus() throws Exception {
        reply(STATUS, "{'code':5003,'msg':'Updating'}");
        launch();
        waitFor(() -> screen().contains("Updating\n"));
        RecordedRequest request = request(STATUS);
        assertEquals("YOUR_APP_KEY", request.getHeader("app_key"));
        assertEquals("YOUR_APP_SECRET", request.getHeader("app_secret"));
    }

    @Test
    public void failedStatusRequestReachesScreen() throws Exception {
        replies.put(STATUS, new MockResponse().setResponseCode(503));
        launch();
        waitFor(() -> screen().contains("Error: HTTP 503"));
    }

    @Test
    public void repliesAfterLeavingTheScreenWriteNothing() throws Exception {
        reply(STATUS, "{'code':2000,'msg':'Running'}").setHeadersDelay(500, MILLISECONDS);
        reply("/api/v3/devices/firmware", "{'code':2000,'firmware':[{'version':'V9'}]}").setHeadersDelay(500, MILLISECONDS);
        reply("/api/v3/users/code", "{'code':2000,'msg':'Sent'}").setHeadersDelay(500, MILLISECONDS);
        launch();
        controller.get().findViewById(R.id.firmware).performClick();
        controller.get().findViewById(R.id.phone_code).performClick();
        controller.pause().stop().destroy();
        for (int i = 0; i < 5; i++) server.takeRequest();
        runFor(1500);
        assertFalse(screen(), screen().matches("(?s).*(Running|V9|Sent).*"));
    }
}
