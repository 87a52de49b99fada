/*
 * Drives the freight handover screen under Robolectric against the stub backend. Each test signs
 * in and opens the screen from the main activity. It then picks a freight company from a dialog,
 * scans codes into the scan field, and checks the rows shown and the records the stub server kept.
 * The helpers build on each other: chooseCompanyAndScan uses lastDialog and scan, and reopened
 * reads the batch number the screen shows to open that same batch again. Every helper assumes open
 * has already stored the screen in handover.
 */
package com.tortarel.juhuotong.speed.ui.handover;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;

/** 货运交接 (开单 tab): a freight company chosen, a scanned package goes to the server with it and the batch is finished. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HandoverSearchActivityBackendTest {
    /**
     * Screen under test, set by open before each test and read by every helper.
     */
    private HandoverSearchActivity handover;

    @Before
    public void open() throws Exception {
        SignedIn.logIn();
        // what the 开单 tab's 货运交接 does
        HandoverSearchActivity.startActivity4Handover(Robolectric.buildActivity(MainActivity.class).setup().get());
        // next is handed the class the launch should produce, and the tests then work on that
        // instance rather than on the main activity.
        handover = next(HandoverSearchActivity.class);
    }

    /**
     * Submits a code through the editor's done action rather than a button, then idles 300 so
     * whatever that action starts can settle before the caller looks at the rows.
     */
    private void scan(String code) {
        EditText gun = handover.findViewById(R.id.scan_gun_et);
        gun.setText(code);
        gun.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(300);
    }

    /** The dialog shown last on the screen. */
    private static View lastDialog(HandoverSearchActivity screen) {
        // Relies on the newest fragment being last in the manager's list; with no fragment shown,
        // get(size - 1) throws, so callers wait or idle before calling this.
        List<Fragment> shown = screen.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1).requireView();
    }

    /** 中通快运 chosen, then the packages scanned into a new batch. */
    private void chooseCompanyAndScan(String... codes) {
        handover.findViewById(R.id.shipping_company_ll).performClick();
        // The company list is a dialog fragment; waiting until one exists keeps lastDialog from
        // indexing an empty list.
        waitFor(() -> !handover.getSupportFragmentManager().getFragments().isEmpty());
        RecyclerView companies = lastDialog(handover).findViewById(R.id.rv);
        waitFor(() -> shows(companies, "中通快运"));
        // Assumes the expected company is the first row, and clicks that row's content once the
        // name is listed.
        companies.getChildAt(0).findViewById(R.id.content).performClick();
        idle(300);
        // Each code is awaited in the list before the next is scanned; with no codes the loop does
        // nothing, leaving only the company chosen.
        for (String code : codes) {
            scan(code);
            waitFor(() -> shows(handover.findViewById(R.id.rv), code));
        }
    }

    /** The batch opened again by its number, as the handover batch list's row does, once its packages are shown. */
    private HandoverSearchActivity reopened() {
        // The batch number is read from the screen, so this needs a batch that a scan has already
        // created.
        String batchNo = ((TextView) handover.findViewById(R.id.input_batch_tv)).getText().toString();
        HandoverSearchActivity.startActivity4Handover(handover, batchNo);
        HandoverSearchActivity again = next(HandoverSearchActivity.class);
        // Waiting on the shown batch number, not just on the screen starting, makes sure the batch
        // has loaded before callers read its rows.
        waitFor(() -> shows(again.findViewById(R.id.input_batch_tv), batchNo));
        return again;
    }

    @Test
    public void aScannedPackageIsHandedOverWithTheChosenCompany() throws Exception {
        chooseCompanyAndScan("YT9001");
        List<JsonObject> scanned = BackendServer.shared().records("goodshand/item");
        // The last item-scan record the stub server kept must carry the chosen company under
        // lcName.
        assertEquals("中通快运", scanned.get(scanned.size() - 1).get("lcName").getAsString());
        handover.findViewById(R.id.success_scan_tv).performClick();
        // Finishing the batch must start the success screen, which next is asked for.
        next(HandoverSuccessActivity.class);
    }

    /** Waybills typed into the scan field, which keeps the focus for the next: each package shows its outbound document's customer and quantity. */
    @Test
    public void scannedWaybillsShowTheirCustomerAndCount() {
        // With no codes, only the company is chosen, so each scan below can be checked as it
        // arrives.
        chooseCompanyAndScan();
        EditText gun = handover.findViewById(R.id.scan_gun_et);
        RecyclerView rows = handover.findViewById(R.id.rv);
        String[][] packages = {{"YT9001", "李记服装店", "3"}, {"YT9002", "王氏批发", "5"}};
        for (String[] pack : packages) {
            // The scan field must be able to take the focus again before each waybill.
            assertTrue(gun.requestFocus());
            scan(pack[0]);
            // The newest row sits at index 0, so after each scan the first child should be the
            // waybill just scanned.
            waitFor(() -> rows.getChildCount() > 0 && shows(rows.getChildAt(0), pack[0]));
            View row = rows.getChildAt(0);
            assertEquals(pack[1], ((TextView) row.findViewById(R.id.cus_name_tv)).getText().toString());
            assertEquals(pack[2], ((TextView) row.findViewById(R.id.count_tv)).getText().toString());
        }
        // Both rows must be laid out and the list must be at least as tall as their two heights
        // together, at the 640dp screen size the class is configured for.
        assertTrue(rows.getChildCount() == 2 && rows.getHeight() >= rows.getChildAt(0).getHeight() + rows.getChildAt(1).getHeight()); // both packages shown at once
    }

    @Test
    public void aDeletedPackageLeavesTheBatch() {
        chooseCompanyAndScan("YT9001", "YT9002");
        // the newest package is on top
        ((RecyclerView) handover.findViewById(R.id.rv)).getChildAt(0).findViewById(R.id.del_ll).performClick();
        idle(300);
        // right_button_tv of the newest dialog confirms the delete.
        lastDialog(handover).findViewById(R.id.right_button_tv).performClick();
        waitFor(() -> !shows(handover.findViewById(R.id.rv), "YT9002"));
        // Opening the batch again checks that the delete reached the server, not only the list on
        // screen.
        HandoverSearchActivity again = reopened();
        assertTrue(shows(again.findViewById(R.id.rv), "YT9001"));
        assertFalse(shows(again.findViewById(R.id.rv), "YT9002"));
    }

    @Test
    public void theBatchRemarkIsReadBackWithTheBatch() throws Exception {
        chooseCompanyAndScan("YT9002");
        handover.findViewById(R.id.remark_tv).performClick();
        idle(300);
        ((EditText) lastDialog(handover).findViewById(R.id.et)).setText("放门卫");
        lastDialog(handover).findViewById(R.id.ensure_tv).performClick();
        // batches is the server's live list, so each poll below sees records added after this
        // line.
        List<JsonObject> batches = BackendServer.shared().records("goodshand/batch");
        String batchNo = ((TextView) handover.findViewById(R.id.input_batch_tv)).getText().toString();
        // The remark is only on the batch record once it has been saved; waiting for it keeps
        // reopened from loading the batch before the save.
        waitFor(() -> batches.stream().anyMatch(b -> b.has("remark") && batchNo.equals(b.get("batchNo").getAsString())));
        HandoverSearchActivity again = reopened();
        again.findViewById(R.id.remark_tv).performClick();
        idle(300);
        // The reopened batch's remark dialog must come up already holding the saved text.
        assertEquals("放门卫", ((EditText) lastDialog(again).findViewById(R.id.et)).getText().toString());
    }

    @Test
    public void scanningBeforeAFreightCompanyIsChosenIsHeldBack() {
        scan("YT1002");
        // With no company chosen, the scan is refused with a toast.
        assertEquals("请先选择货运公司", ShadowToast.getTextOfLatestToast());
    }
}
