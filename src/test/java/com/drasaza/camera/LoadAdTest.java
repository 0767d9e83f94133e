/*
 * Tests the three advert loads that MainActivity starts: the splash download and its entries in
 * the appLoading prefs, the skip when the stored key matches, clearing on an empty reply, banner
 * downloads, and notice titles on screen. Downloaded files are named by resource_id, then
 * resource_ver, then the extension.
 */
package com.drasaza.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drasaza.camera.utils.Constants;
import com.drasaza.camera.utils.LocalStorageUtils;
import com.drasaza.camera.utils.SharedPreferUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.StringJoiner;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class LoadAdTest extends AppTestBase {

    /** A reply of category with one advert per "id,ver,path" (path under this server, or empty). */
    void adverts(String category, String... adverts) {
        StringJoiner json = new StringJoiner(",");
        for (String advert : adverts) {
            // The -1 limit keeps a trailing empty field, so 22,1, still has an empty third part
            // instead of a missing one.
            String[] a = advert.split(",", -1);
            // server.url turns the path into an absolute URL on the mock server, so downloads
            // reach its replies.
            String path = a[2].isEmpty() ? "" : server.url(a[2]).toString();
            json.add("{'resource_id':'" + a[0] + "','resource_ver':'" + a[1] + "','resource_path':'" + path
                    + "','title':'Title " + a[0] + "'}");
        }
        reply(category, "{'code':2000,'list':[{'adverts':[" + json + "]}]}");
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void splashAdIsDownloadedAndRecorded() throws Exception {
        adverts("app_loading", "7,2,/files/splash");
        reply("/files/splash", "SPLASH");
        launch();
        // The key is resource_id 7 followed by resource_ver 2.
        waitFor(() -> "72".equals(pref("appLoading", "appLoadingKey")));
        // /files/splash has no dot, so its whole last segment serves as the extension, giving
        // 72.splash.
        assertEquals(LocalStorageUtils.getSplashDir() + "72.splash", pref("appLoading", "72"));
        assertEquals("SPLASH", read(pref("appLoading", "72")));
        assertTrue(pref("appLoading", "appLoading").contains("\"resource_id\":\"7\""));
        HttpUrl url = request("app_loading").getRequestUrl();
        assertEquals(Constants.system_language, url.queryParameter("locale"));
    }

    @Test
    public void splashAdWithUnchangedKeyIsNotDownloadedAgain() throws Exception {
        SharedPreferUtils.writeApply("appLoading", "appLoadingKey", "72");
        adverts("app_loading", "7,2,/files/splash.png");
        launch();
        waitFor(() -> pref("appLoading", "appLoading") != null);
        runFor(500);
        // Four matches the startup calls, so no download followed.
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void splashReplyWithoutAdvertsClearsCache() throws Exception {
        SharedPreferUtils.writeApply("appLoading", "appLoadingKey", "72");
        SharedPreferUtils.writeApply("appLoading", "appLoading", "{}");
        adverts("app_loading");
        launch();
        // An empty advert list writes an empty key and an empty cache.
        waitFor(() -> "".equals(pref("appLoading", "appLoadingKey")));
        assertEquals("", pref("appLoading", "appLoading"));
    }

    @Test
    public void bannersAreDownloadedSkippingAdvertsWithoutPath() throws Exception {
        adverts("app_banner", "21,1,/files/b1.png", "22,1,", "23,4,/files/b3.jpg");
        reply("/files/b1.png", "B1");
        reply("/files/b3.jpg", "B3");
        launch();
        // Advert 22 has no path and is not downloaded, yet it stays in the stored JSON.
        waitFor(() -> pref("bannerFile", "bannerFileKey") != null);
        assertTrue(pref("bannerFile", "bannerFileKey").contains("\"resource_id\":\"22\""));
        // Id 21 and version 1 with .png give 211.png; 23, 4 and .jpg give 234.jpg.
        assertEquals("B1", read(LocalStorageUtils.getSplashDir() + "211.png"));
        assertEquals("B3", read(LocalStorageUtils.getSplashDir() + "234.jpg"));
    }

    @Test
    public void failedBannerDownloadLeavesKeyUnwritten() throws Exception {
        adverts("app_banner", "21,1,/files/b1.png", "22,1,/files/missing.png");
        reply("/files/b1.png", "B1");
        launch();
        // Six requests are the four startup calls plus both download attempts, so the failed one
        // has been answered.
        waitFor(() -> new File(LocalStorageUtils.getSplashDir() + "211.png").exists() && server.getRequestCount() == 6);
        runFor(500);
        // The 404 on missing.png means the listener never hears, so the key is never written.
        assertNull(pref("bannerFile", "bannerFileKey"));
    }

    @Test
    public void failedBannerRequestReachesScreen() throws Exception {
        replies.put("app_banner", new MockResponse().setResponseCode(500));
        launch();
        waitFor(() -> screen().contains("Error: HTTP 500"));
    }

    @Test
    public void serverNoticeIsShown() throws Exception {
        // A notice without a path; its title, Title 31, must still reach the screen.
        adverts("app_servernotice", "31,1,");
        launch();
        waitFor(() -> screen().contains("Title 31\n"));
        RecordedRequest request = request("app_servernotice");
        assertEquals("YOUR_APP_KEY", request.getHeader("app_key"));
    }
}
