/*
 * Calls NetHelper.post for method GetSkus on an .aspx path through the shared HTTPS server under
 * the app's host names, then checks both the parsed answer and the request that went out. The post
 * helper records either the SKU list or the failure message in the fields, and waitFor idles the
 * main looper until one of them is set. Because the server is shared by every test in the JVM,
 * each test takes its own recorded request before it ends.
 */
package com.tortarel.jht.basemodule.old.internet.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.jht.basemodule.utils.net.AppHostsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The old .aspx + method layer against a local server under the app's own host names.
 */
@RunWith(RobolectricTestRunner.class)
public class NetHelperNetTest {
    private MockWebServer server;
    private ArrayList<SkuInfo> skus;
    private String failure;

    @Before
    public void setUp() throws Exception {
        server = AppHostsServer.get();
    }

    private void post(HashMap<String, Object> args) {
        NetHelper.post("/jht/webapi/item.aspx", "GetSkus", args, new RequestCallBack<ArrayList<SkuInfo>>() {
            @Override
            public void onFailure(int code, String msg) {
                failure = msg;
            }

            @Override
            public void onSuccess(ArrayList<SkuInfo> data, String message) {
                skus = data;
            }
        });
        waitFor(() -> skus != null || failure != null);
    }

    /**
     * Polls for up to 5 seconds, idling the main looper and sleeping 10 ms per round; on timeout
     * it returns quietly and the test's assertions report the miss.
     */
    private static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The exception is wrapped because the helper declares no checked exception.
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void callCarriesPathMethodAndArgumentsAndItsAnswerIsParsed() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"IsSuccess\":true,\"GotoLogin\":false,\"Message\":\"\","
                + "\"ReturnValue\":[{\"SkuId\":\"A-1\",\"Name\":\"T恤\"}]}"));
        HashMap<String, Object> args = new HashMap<>();
        args.put("skuId", "A-1");
        post(args);

        assertNull(failure);
        assertEquals("A-1", skus.get(0).SkuId);
        assertEquals("T恤", skus.get(0).Name);

        RecordedRequest sent = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", sent.getMethod());
        assertEquals("/jht/webapi/item.aspx", sent.getRequestUrl().encodedPath());
        // The client adds from=sc to the query of the .aspx URL.
        assertEquals("sc", sent.getRequestUrl().queryParameter("from"));
        String form = sent.getBody().readUtf8();
        JSONObject call = null;
        // The form body is split on & to find __CALLBACKPARAM, whose URL-decoded value is a JSON
        // object naming the method and its arguments.
        for (String field : form.split("&")) {
            if (field.startsWith("__CALLBACKPARAM=")) {
                call = JSON.parseObject(URLDecoder.decode(field.substring("__CALLBACKPARAM=".length()), StandardCharsets.UTF_8));
            }
        }
        assertEquals("GetSkus", call.getString("Method"));
        // Args holds the argument map as a JSON string at index 0, so it is parsed a second time
        // to read skuId.
        assertEquals("A-1", JSON.parseObject(call.getJSONArray("Args").getString(0)).getString("skuId"));
    }

    @Test
    public void serverExceptionMessageReachesTheCaller() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"IsSuccess\":false,\"GotoLogin\":false,\"ExceptionMessage\":\"商品不存在\"}"));
        post(new HashMap<>());

        assertNull(skus);
        assertEquals("商品不存在", failure);
        // The request is taken even though it is not inspected, so it does not stay queued for the
        // next test on the shared server.
        server.takeRequest(5, TimeUnit.SECONDS);
    }
}
