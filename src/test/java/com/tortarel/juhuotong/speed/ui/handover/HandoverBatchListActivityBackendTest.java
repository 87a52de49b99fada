/*
 * Exercises stall receiving of handed-over batches against the shared stub backend. Each test
 * starts from open(), which signs in, opens the batch list the way the 开单 tab does, waits for
 * batch PC1001 and goes on to the scan screen. The batches and scan fields keep both screens for
 * the tests. scan(code) submits a code through the scan-gun field, and lastDialog() reads the
 * newest fragment as the dialog just shown. The deletion test copies the goodshand/item records
 * first and puts them back afterwards.
 */
package com.tortarel.juhuotong.speed.ui.handover;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tortarel.jht.midappfeaturesmodule.netservice.handover.HandoverApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import stubs.backend.BackendServer;

/** 档口收货 (开单 tab): the batches handed over; a package scanned at the stall is received and its batch's details list it so. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HandoverBatchListActivityBackendTest {
    /**
     * Kept from open() so that a test can read the list again after the scan screen has finished.
     */
    private HandoverBatchListActivity batches;
    private HandoverSearchActivity scan;

    @Before
    public void open() throws Exception {
        SignedIn.logIn();
        // what the 开单 tab's 档口收货 does
        HandoverBatchListActivity.startActivity4DangKou(Robolectric.buildActivity(MainActivity.class).setup().get());
        batches = next(HandoverBatchListActivity.class);
        // Waiting for PC1001 makes sure the list has loaded before bottom_ensure_tv is clicked.
        waitFor(() -> shows(batches.findViewById(R.id.content_rv), "PC1001"));
        batches.findViewById(R.id.bottom_ensure_tv).performClick();
        scan = next(HandoverSearchActivity.class);
    }

    /**
     * Takes the last fragment in the scan screen's manager; with none shown, get(-1) throws, so
     * callers idle or wait first.
     */
    private View lastDialog() {
        List<Fragment> shown = scan.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1).requireView();
    }

    /**
     * The editor action submits the code; idle(300) then gives the request time before the test
     * polls or scans again.
     */
    private void scan(String code) {
        EditText gun = scan.findViewById(R.id.scan_gun_et);
        gun.setText(code);
        gun.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(300);
    }

    @Test
    public void aScannedPackageIsReceivedAndTheBatchListsIt() {
        scan("YT2001");
        waitFor(() -> shows(scan.findViewById(R.id.rv), "YT2001"));
        scan.findViewById(R.id.success_scan_tv).performClick();
        idle(300);
        // With only YT2001 received, finishing warns of the one package left, YT2002, which the
        // details later list on the first tab.
        assertTrue(shows(lastDialog(), "当前批次还有 1 个未收包裹"));
        // The warning's left button leads on to a second dialog, whose right button finishes the
        // receiving and opens HandoverSuccessActivity.
        lastDialog().findViewById(R.id.left_button_tv).performClick();
        idle(300);
        lastDialog().findViewById(R.id.right_button_tv).performClick();
        next(HandoverSuccessActivity.class);

        RecyclerView rows = batches.findViewById(R.id.content_rv);
        assertEquals("PC1001", ((TextView) rows.getChildAt(0).findViewById(R.id.batch_tv)).getText().toString());
        rows.getChildAt(0).performClick();
        HandoverBatchDetailsActivity details = next(HandoverBatchDetailsActivity.class);
        List<Fragment> tabs = details.getSupportFragmentManager().getFragments();
        // The second tab is awaited for the received YT2001, then the first tab is checked for the
        // unreceived YT2002.
        waitFor(() -> shows(tabs.get(1).requireView(), "YT2001"));
        assertTrue(shows(tabs.get(0).requireView(), "YT2002"));
        // the selected tab's count reads apart from its badge
        com.flyco.tablayout.widget.MsgView badge = ((com.flyco.tablayout.SlidingTabLayout) details.findViewById(R.id.stl)).getMsgView(0);
        waitFor(() -> "1".contentEquals(badge.getText()));
        assertTrue(badge.getBackgroundColor() != badge.getCurrentTextColor());
    }

    @Test
    public void aPackageOfAnotherBatchIsRefused() throws Exception {
        scan("YT2001");
        waitFor(() -> shows(scan.findViewById(R.id.rv), "YT2001"));
        scan("YT3001");
        // Emptiness is checked first because lastDialog() indexes the list's last element.
        waitFor(() -> !scan.getSupportFragmentManager().getFragments().isEmpty() && shows(lastDialog(), "货运单号不在一个批次"));
        assertFalse(shows(scan.findViewById(R.id.rv), "YT3001"));
        // The third goodshand/item record must still read WaitConfirm, so the refused scan
        // received nothing on the server.
        assertEquals("WaitConfirm", BackendServer.shared().records("goodshand/item").get(2).get("stallStatus").getAsString()); // not received
    }

    /** A received package deleted at the stall is received no more: the count shown and finishing read the one left unreceived. */
    @Test
    public void aPackageDeletedAtTheStallIsNoLongerCountedReceived() throws Exception {
        List<JsonObject> items = BackendServer.shared().records("goodshand/item");
        // Deep copies are needed because the scans change the shared records in place. The finally
        // block clears the list, adds the copies back, and drops customersign records whose ioId
        // is exactly 7501 or 7502.
        List<JsonObject> seed = items.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
        try {
            scan("YT2001");
            waitFor(() -> shows(scan.findViewById(R.id.rv), "YT2001"));
            scan("YT2002");
            waitFor(() -> shows(scan.findViewById(R.id.rv), "YT2002"));
            // the package received first, below the newest
            Screens.row(scan.findViewById(R.id.rv), "YT2001").findViewById(R.id.del_ll).performClick();
            idle(300);
            lastDialog().findViewById(R.id.right_button_tv).performClick();
            waitFor(() -> !shows(scan.findViewById(R.id.rv), "YT2001"));
            // The batch holds two packages and one stays received after the delete: 共2个 已收1个.
            assertEquals("共2个 已收1个", ((TextView) scan.findViewById(R.id.scan_number_tv)).getText().toString());
            scan.findViewById(R.id.success_scan_tv).performClick();
            idle(300);
            assertTrue(shows(lastDialog(), "当前批次还有 1 个未收包裹"));
        } finally {
            items.clear();
            items.addAll(seed);
            BackendServer.shared().records("goodshand/customersign").removeIf(p -> p.get("ioId").getAsString().matches("750[12]"));
        }
    }

    /** 昨天 lists the batch handed over then (PC1002), not today's: PC1001, nor one made now. */
    @Test
    public void theBatchesAreListedInTheirDatesOnly() {
        String[] made = {null};
        // A new batch is made through the API with waybill YT9001. The one-element array lets the
        // subscriber store its batch number; it stays null until the answer arrives.
        HandoverApi.scanGoodsHand("中通快运", "YT9001", "", "0", "").subscribe(r -> made[0] = r.getBatchNo());
        waitFor(() -> made[0] != null);
        RecyclerView rows = batches.findViewById(R.id.content_rv);
        Screens.row(batches.findViewById(R.id.time_rv), "昨天").performClick();
        waitFor(() -> shows(rows, "PC1002"));
        // Neither today's PC1001 nor the batch just made may show under 昨天.
        assertFalse(shows(rows, "PC1001") || shows(rows, made[0]));
    }

    @Test
    public void anEmptyScanResultIsRefused() {
        // Camera permission is granted so that the scan button goes on to start an activity for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan.findViewById(R.id.scan_qrcode_ll).performClick();
        idle(300);
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        // The result comes back with an empty "text" extra, which the screen must refuse with a
        // toast.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("text", ""));
        assertEquals("扫描结果为空，请扫描正确码", ShadowToast.getTextOfLatestToast());
    }
}
