package com.tortarel.juhuotong.speed.ui.handover;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.shows;
import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;

/** 货运交接 (开单 tab): a freight company chosen, a scanned package goes to the server with it and the batch is finished. */
@RunWith(RobolectricTestRunner.class)
public class HandoverSearchActivityBackendTest {
    private HandoverSearchActivity handover;

    @Before
    public void open() throws Exception {
        SignedIn.logIn();
        // what the 开单 tab's 货运交接 does
        HandoverSearchActivity.startActivity4Handover(Robolectric.buildActivity(MainActivity.class).setup().get());
        handover = next(HandoverSearchActivity.class);
    }

    private void scan(String code) {
        EditText gun = handover.findViewById(R.id.scan_gun_et);
        gun.setText(code);
        gun.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(300);
    }

    @Test
    public void aScannedPackageIsHandedOverWithTheChosenCompany() throws Exception {
        handover.findViewById(R.id.shipping_company_ll).performClick();
        waitFor(() -> !handover.getSupportFragmentManager().getFragments().isEmpty());
        List<Fragment> shown = handover.getSupportFragmentManager().getFragments();
        RecyclerView companies = shown.get(shown.size() - 1).requireView().findViewById(R.id.rv);
        waitFor(() -> shows(companies, "中通快运"));
        companies.getChildAt(0).findViewById(R.id.content).performClick();
        idle(300);
        scan("YT1001");
        List<JsonObject> scanned = BackendServer.shared().records("goodshand/item");
        waitFor(() -> shows(handover.findViewById(R.id.rv), "YT1001"));
        assertEquals("中通快运", scanned.get(scanned.size() - 1).get("lcName").getAsString());
        handover.findViewById(R.id.success_scan_tv).performClick();
        next(HandoverSuccessActivity.class);
    }

    @Test
    public void scanningBeforeAFreightCompanyIsChosenIsHeldBack() {
        scan("YT1002");
        assertEquals("请先选择货运公司", ShadowToast.getTextOfLatestToast());
    }
}
