/*
 * Tests what opening a push notification starts. opened sends a notification-opened broadcast
 * built by JPushMessageReceiver.intentFor with the given extras JSON, runs the main looper, and
 * returns the next activity the application started. A type 1 push with oid "5001" opens
 * OrderDetailActivity with that orderId, while oid "0" starts nothing.
 */
package com.tortarel.juhuotong.speed.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.service.JPushMessageReceiver;

/** Push: an opened order notification opens that order; one without a valid order id opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class MJPushMessageReceiverTest {

    private static Intent opened(Application app, String extras) {
        app.sendBroadcast(JPushMessageReceiver.intentFor(app, JPushMessageReceiver.KIND_NOTIFICATION_OPENED)
                .putExtra("msgId", "1").putExtra("extras", extras));
        // The broadcast reaches the receiver on the main looper, so idling lets it start its
        // activity before the check.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedOrderPushOpensTheOrder() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = opened(app, "{\"type\":1,\"oid\":\"5001\"}");
        assertEquals(OrderDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5001", started.getStringExtra("orderId"));
    }

    @Test
    public void orderPushWithoutAValidIdOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Same type as the test above; only the oid differs.
        assertNull(opened(app, "{\"type\":1,\"oid\":\"0\"}"));
    }
}
