package com.tortarel.juhuotong.speed.tools;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import com.tortarel.jht.basemodule.model.LoginModel;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderEntity;
import com.tortarel.jht.midappfeaturesmodule.model.request.SkuItems;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SaleOrderPayResultModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.ConfigApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.login.LoginApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.netcallback.SuccessFailureCallBack;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.juhuotong.speed.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/** For *BackendTest: the seed user logged in as the app does it, and waiting for the screens. */
public final class SignedIn {
    private SignedIn() {}

    private static boolean done;

    public static void idle(int ms) {
        for (int i = 0; i < ms / 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    public static void waitFor(BooleanSupplier ok) {
        for (int i = 0; i < 1000 && !ok.getAsBoolean(); i++) idle(20);
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), ok.getAsBoolean());
    }

    /**
     * The picture library takes one tap per 600 ms by the clock, keeping the last tap's time in a
     * static field that outlives a test while the next test's clock starts again: set back to before
     * the clock's start, as on a phone whose clock only goes on.
     */
    public static void forgetPictureTaps() throws Exception {
        java.lang.reflect.Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -600);
    }

    /** The app's loading dialog is up: a screen's request has not answered yet. */
    public static boolean loading() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.dialog_view) != null);
    }

    /**
     * The app's local broadcasts reach only this test's screens: the screens of earlier tests stay
     * registered in the one broadcast manager of the JVM (none is destroyed) and would answer them too.
     */
    public static void forgetEarlierReceivers() throws Exception {
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A sale of one line (sku, pieces, price) to the customer (null: none), of that checkout (null: none), placed as 去结算 places it; its number. */
    public static String sell(String cusId, String checkoutType, String skuId, String qty, String price) {
        OrderEntity order = new OrderEntity();
        order.cusId = cusId;
        order.checkoutType = checkoutType;
        SkuItems line = new SkuItems();
        line.skuId = skuId;
        line.qty = qty;
        line.price = price;
        order.items = List.of(line);
        String[] placed = new String[1];
        SaleOrderApi.confirmcheckout(order, false, new SuccessFailureCallBack<SaleOrderPayResultModel>() {
            @Override public void onSuccess(SaleOrderPayResultModel r) { placed[0] = r.getOId(); }
            @Override public void onFailure(String msg) { throw new AssertionError(msg); }
        });
        waitFor(() -> placed[0] != null);
        return placed[0];
    }

    /** Password login of the seed user, then the configuration the app loads before its main screen. */
    public static void logIn() throws Exception {
        forgetEarlierReceivers();
        String[] user = BackendServer.shared().login();
        done = false;
        LoginApi.loginWithAccountPwd(user[0], user[1], new OkHttpCallback<LoginModel>() {
            @Override public void onResponse(int code, LoginModel response, int id) { done = true; }
            @Override public void onError(int code, String errorMessage, int id, OkHttpRequest r) { throw new AssertionError(errorMessage); }
        });
        waitFor(() -> done);
        done = false;
        ConfigApi.getLoginData().subscribe(c -> done = true, e -> { throw new AssertionError(e); });
        waitFor(() -> done);
    }

    /** The next screen the app starts; set up from the app's intent when it is of that class. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = null;
        for (int i = 0; i < 1000 && intent == null; i++) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) idle(20);
        }
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Destroys the screens that earlier tests of this JVM left open, as the system would, so that
     * none of them (a billing page on the shared bill) answers this test's broadcasts.
     */
    public static void closeEarlierScreens() {
        for (AppCompatActivity a; (a = ActivityUtils.getFirstActivity()) != null; ) {
            ActivityUtils.detach(a);
            // a receiver it registered went with its test's application already (MsgActivity unregisters it)
            try {
                if (!a.isDestroyed()) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
            } catch (IllegalArgumentException gone) {
            }
        }
    }

    /** The switch of a settings row. */
    public static SlideSwitch switchOf(ViewGroup row) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child instanceof SlideSwitch) return (SlideSwitch) child;
        }
        throw new AssertionError("no switch in the row");
    }
}
