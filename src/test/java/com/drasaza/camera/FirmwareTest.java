/*
 * Checks the firmware button: the query and headers the mock server receives, the version line on
 * success, and the error line for a reply whose code is not 2000.
 */
package com.drasaza.camera;

import static org.junit.Assert.assertEquals;

import com.drasaza.camera.utils.Constants;

import org.junit.Test;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

public class FirmwareTest extends AppTestBase {
    static final String FIRMWARE = "/api/v3/devices/firmware";

    @Test
    public void firmwareCheckShowsVersionFound() throws Exception {
        // Set before launch so the request carries it in the access_token header.
        Constants.access_token = "token1";
        reply(FIRMWARE, "{'code':2000,'msg':'ok','firmware':[{'version':'V2.1.0','url':'u'}]}");
        launch();
        type(R.id.sn, "CAM0001");
        type(R.id.pal, "cam");
        controller.get().findViewById(R.id.firmware).performClick();
        waitFor(() -> screen().contains("V2.1.0\n"));
        RecordedRequest request = request(FIRMWARE);
        HttpUrl url = request.getRequestUrl();
        assertEquals("CAM0001", url.queryParameter("sn"));
        assertEquals("cam", url.queryParameter("pal"));
        assertEquals(Constants.system_language, url.queryParameter("lang"));
        // The app asks for a single entry.
        assertEquals("1", url.queryParameter("max_size"));
        assertEquals("YOUR_APP_SECRET", request.getHeader("app_secret"));
        assertEquals("token1", request.getHeader("access_token"));
    }

    @Test
    public void firmwareWithOtherCodeShowsServersMsg() throws Exception {
        // An HTTP 200 reply whose code is 4004 must still show its msg as an error.
        reply(FIRMWARE, "{'code':4004,'msg':'unknown device'}");
        launch();
        controller.get().findViewById(R.id.firmware).performClick();
        waitFor(() -> screen().contains("Error: unknown device"));
    }
}
