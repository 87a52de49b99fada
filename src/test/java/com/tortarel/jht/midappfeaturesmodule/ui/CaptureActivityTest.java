/*
 * Opens CaptureActivity as the customers list does, with a hint text, and passes codes straight to
 * handleDecode. Each test then checks whether the activity finished with the code as its result,
 * or stayed and showed a toast built from the hint.
 */
package com.tortarel.jht.midappfeaturesmodule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * QR scan from the customers list: a scanned purchase-order code goes back to the list; any other
 * code is refused with the screen's hint and scanning goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private CaptureActivity scan;

    @Before
    public void open() {
        // The permission is granted before the activity is built, so setup does not meet a missing
        // camera permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra("from", "CustomerManagerListActivity").putExtra("hintStr", "扫描采购单详情广告页的二维码");
        scan = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    @Test
    public void purchaseOrderCodeGoesBack() {
        // A JSON code with the purchaser's company name and id.
        String code = "{\"purchaserCoName\":\"演示采购商\",\"purchaserCoId\":\"20001\"}";
        scan.handleDecode(code);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // The raw scanned text is returned unchanged under RESULT_MODEL_TEXT.
        assertEquals(code, shadowOf(scan).getResultIntent().getStringExtra(CaptureActivity.RESULT_MODEL_TEXT));
    }

    @Test
    public void otherCodeIsRefusedWithTheHint() {
        // A plain barcode number is not a purchase-order code.
        scan.handleDecode("6901234567892");
        // The toast is "请" followed by the hint passed in the intent.
        assertEquals("请扫描采购单详情广告页的二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
    }
}
