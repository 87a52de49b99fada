/*
 * Posts through OkHttpUtils.doPostV1 to a local MockWebServer and checks how the body's IsSuccess,
 * GotoLogin, Message and ReturnValue fields become the code, msg and data handed to a
 * DataListener. The post helper's listener writes into the shared result and success fields. With
 * the main looper paused, anything the client posts to it runs only when the wait loop idles it.
 */
package com.tortarel.common_http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReturnValueCallbackTest {

    private MockWebServer server;
    /**
     * Stays null until a listener callback fires; post resets it before each call so the wait loop
     * watches only the current answer.
     */
    private BaseResponse<JSONObject> result;
    private boolean success;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void post(String body) throws Exception {
        server.enqueue(new MockResponse().setBody(body));
        result = null;
        OkHttpUtils.getInstance().doPostV1(7, server.url("/mobile/service/x.aspx").toString(), null, null,
                new DataListener<JSONObject>() {
                    @Override
                    public void onSuccess(int taskId, BaseResponse<JSONObject> response) {
                        success = true;
                        result = response;
                    }

                    @Override
                    public void onFailure(int taskId, BaseResponse<JSONObject> response) {
                        success = false;
                        result = response;
                    }
                });
        // Waiting until the request has reached the server means the loop below only has to wait
        // for the answer to be delivered.
        server.takeRequest(5, TimeUnit.SECONDS);
        // Runs at most 100 rounds of 20 ms, about two seconds, and stops early once result is set;
        // each round idles the paused main looper so tasks posted to it run.
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSuccessfulReturnValueIsParsedIntoTheListenersType() throws Exception {
        // The body begins with 0| ahead of the JSON, and ReturnValue is itself a JSON string,
        // parsed into the listener's JSONObject type so that name reads A.
        post("0|{\"IsSuccess\":true,\"ReturnValue\":\"{\\\"name\\\":\\\"A\\\"}\"}");
        assertTrue(success);
        assertEquals(0, result.code);
        assertEquals("A", result.data.getString("name"));
    }

    @Test
    public void gotoLoginFailsWithCodeMinusOne() throws Exception {
        post("{\"IsSuccess\":false,\"GotoLogin\":true,\"Message\":\"login\"}");
        assertEquals(false, success);
        assertEquals(-1, result.code);
        assertEquals("login", result.msg);
    }

    @Test
    public void aFailedResultKeepsCodeOne() throws Exception {
        post("{\"IsSuccess\":false,\"Message\":\"no\"}");
        assertEquals(false, success);
        assertEquals(1, result.code);
    }
}
