/*
 * Drives the share-goods screen against the shared stub backend. It starts the activity with a
 * default GoodsListRequestModel, waits for at least two goods, selects them all, commits and
 * confirms, and expects the WeChat-missing toast that ends the share path.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.midappfeaturesmodule.model.request.GoodsListRequestModel;
import com.tortarel.juhuotong.speed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import stubs.backend.BackendServer;

/** Share goods (商品管理 › 分享商品): the goods chosen are shared, through the server's link, up to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ShareGoodsActivityBackendTest {

    @Test
    public void sharesTheChosenGoodsUpToWeChat() throws Exception {
        BackendServer.shared();
        // The screen reads its list request from the "requestModel" extra; the test passes a
        // default-constructed one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareGoodsActivity.class)
                .putExtra("requestModel", new GoodsListRequestModel());
        Activity activity = Robolectric.buildActivity(ShareGoodsActivity.class, intent).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rv_product_list);
        // At least two rows are awaited so that select-all has more than one good to choose.
        waitFor(() -> rows.getAdapter().getItemCount() >= 2);

        activity.findViewById(R.id.all_check_iv).performClick();
        String chosen = ((TextView) activity.findViewById(R.id.tv_qty_selected)).getText().toString();
        // The label must read 已选 N 款, with N a positive count and no leading zero, e.g. 已选 2 款;
        // the label's text is also the failure message.
        assertTrue(chosen, chosen.matches("已选 [1-9]\\d* 款"));
        activity.findViewById(R.id.btn_commit).performClick();
        // The commit opens a confirmation dialog, and its btn_sure starts the share.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // no WeChat on the device: the share runs to the WeChat call
        waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }
}
