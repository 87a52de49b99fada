/*
 * Checks that a request to the app's own server carries the jst-ssotoken and jst-devid headers,
 * and that the request following its redirect to another site carries neither. The app server is
 * the shared HTTPS server from AppHostsServer, reached under the app's host names. The other site
 * is a plain HTTP MockWebServer on loopback.
 */
package com.tortarel.common_http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.utils.net.AppHostsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The session and device headers against a local server under the app's own host names, and a
 * plain local server as another site.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderInteceptorNetTest {

    @Test
    public void theAppsServerGetsTheSessionHeadersAndTheSiteItRedirectsToDoesNot() throws Exception {
        MockWebServer app = AppHostsServer.get();
        MockWebServer other = new MockWebServer();
        // Port 0 lets the system pick a free port, which the redirect's Location header then
        // names.
        other.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // The 302 sends the client on to the other server, so one call produces two recorded
            // requests, one on each server.
            app.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "http://127.0.0.1:" + other.getPort() + "/x"));
            other.enqueue(new MockResponse().setBody("{}"));
            Request request = new Request.Builder().url(ApiUrlConstant.getInstance().getOLD_API_RELEASE() + "/mobile/service/x.aspx").build();
            try (Response response = HttpClientUtil.getInstance().getHttpClient().newCall(request).execute()) {
                // A 200 here means the client followed the redirect and got the other server's
                // body.
                assertEquals(200, response.code());
            }
            RecordedRequest first = app.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull(first.getHeader("jst-ssotoken"));
            assertNotNull(first.getHeader("jst-devid"));
            RecordedRequest redirected = other.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/x", redirected.getPath());
            assertNull(redirected.getHeader("jst-ssotoken"));
            assertNull(redirected.getHeader("jst-devid"));
        } finally {
            // Only the other server is shut down, because the app server is a per-JVM singleton
            // that later tests get again.
            other.shutdown();
        }
    }
}
