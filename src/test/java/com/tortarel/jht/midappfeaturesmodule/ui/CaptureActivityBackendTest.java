/*
 * Logs in with SignedIn and grants the camera permission before building CaptureActivity with
 * "from" set to "main". It then feeds a JSON code to handleDecode and waits for the success toast.
 * The finally block clears the server's "code/partner" records, so the binding does not stay
 * behind on the shared server for other tests.
 */
package com.tortarel.jht.midappfeaturesmodule.ui;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.tortarel.juhuotong.speed.tools.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Scan (扫一扫): a supplier's partner code scanned binds the supply-distribution relation at the server. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityBackendTest {

    @Test
    public void aPartnerCodeScannedIsBound() throws Exception {
        SignedIn.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("from", "main")).setup().get();
        try {
            // The code's fields give the kind, the partner id and the supplier company id.
            scan.handleDecode("{\"sub_type\":\"drp\",\"partner\":\"10001\",\"supplier_co_id\":\"20001\"}");
            // Polls until the latest toast is the success message.
            waitFor(() -> "绑定供分销关系成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BackendServer.shared().records("code/partner").clear();
        }
    }
}
