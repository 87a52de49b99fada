/*
 * Robolectric tests that drive CombineGoodsActivity against the shared stub backend
 * (BackendServer.shared()), each one signing in with SignedIn.logIn() first. SignedIn.waitFor
 * polls a condition while the screen's requests complete. The picker test downloads the goods copy
 * through GoodsDbHelper before it opens the picker. The price test edits a record in the shared
 * store through the app and writes the seeded values back in finally, so later tests see the seed.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.GoodsDbHelper;
import com.tortarel.juhuotong.speed.ui.goods.adapter.CombineSkuAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import stubs.backend.BackendServer;

/** 组合装: 选择子商品 lists the company's goods (the local copy the app downloads), to pick the sub-goods from; its 组合销售价 reads back. */
@RunWith(RobolectricTestRunner.class)
public class CombineGoodsActivityBackendTest {

    @Test
    public void theSubGoodsPickerListsTheGoods() throws Exception {
        SignedIn.logIn();
        LocalTagManager.INSTANCE.updateLoginTag(); // as the login screen marks it, which the goods download asks
        CombineGoodsActivity combine = Robolectric.buildActivity(CombineGoodsActivity.class).setup().get();
        // A one-element array, because the anonymous callback cannot assign a captured local;
        // waitFor's lambda reads the same slot.
        boolean[] downloaded = {false};
        new GoodsDbHelper().downloadSelfGoods(combine, new RequestCallBack() {
            @Override public void onSuccess(Object o, String s) { downloaded[0] = true; }
            // A failed download fails the test with the message it got, rather than leaving
            // waitFor to wait on a flag that never flips.
            @Override public void onFailure(int i, String s) { throw new AssertionError(s); }
        });
        // The download has to finish before the picker opens, because the picker lists from that
        // local copy.
        waitFor(() -> downloaded[0]);
        // The 选择子商品 row is found by its view tag, not by its id.
        combine.getWindow().getDecorView().findViewWithTag("选择子商品").performClick();
        ChooseGoodsOrSkuActivity picker = SignedIn.next(ChooseGoodsOrSkuActivity.class);
        RecyclerView goods = picker.findViewById(R.id.recyclerView);
        // More than one item has to be listed, and A1001 has to be among them.
        waitFor(() -> goods.getAdapter().getItemCount() > 1 && com.tortarel.juhuotong.speed.ui.home.Screens.shows(goods, "A1001"));
    }

    /** 组合销售价 changed and saved reads back when the combined good is opened again. */
    @Test
    public void itsSalePriceReadsBackOnReopening() throws Exception {
        SignedIn.logIn();
        // The first combined record in the shared store; the save writes into this same object, as
        // the finally block shows.
        JsonObject combined = BackendServer.shared().records("item/combinesku").get(0);
        // A deep copy, so the restore still has the seeded values after the save has changed the
        // record in place.
        JsonObject before = combined.deepCopy();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CombineGoodsActivity.class).putExtra("skuId", "C1001-1");
            CombineGoodsActivity combine = Robolectric.buildActivity(CombineGoodsActivity.class, intent).setup().get();
            EditText price = combine.findViewById(R.id.ed_sale_price);
            // Waiting for the seeded 168.00 to load before typing keeps that load from arriving
            // later and overwriting the typed 199.00.
            waitFor(() -> "168.00".contentEquals(price.getText()));
            price.setText("199.00");
            combine.findViewById(R.id.btn_commit).performClick();
            // The screen finishes once the save has gone through, so isFinishing marks the save as
            // done.
            waitFor(combine::isFinishing);
            // A new activity built from the same intent loads the record from the backend again,
            // so the 199.00 checked is the saved one.
            CombineGoodsActivity again = Robolectric.buildActivity(CombineGoodsActivity.class, intent).setup().get();
            EditText reread = again.findViewById(R.id.ed_sale_price);
            waitFor(() -> "199.00".contentEquals(reread.getText()));
        } finally {
            // Each seeded key is written back into the shared record; any key the save added and
            // the seed lacked stays.
            before.entrySet().forEach(e -> combined.add(e.getKey(), e.getValue()));
        }
    }

    /** 数量 typed in a sub-good's row stays that sub-good's when the rows are shown again in place (the other order) while the field keeps the focus. */
    @Test
    public void aTypedQuantityStaysWithItsSubGoodWhenTheRowsAreShownAgain() throws Exception {
        SignedIn.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CombineGoodsActivity.class).putExtra("skuId", "C1001-1");
        CombineGoodsActivity combine = Robolectric.buildActivity(CombineGoodsActivity.class, intent).setup().get();
        RecyclerView rows = combine.findViewById(R.id.recyclerView);
        // The two sub-good rows of C1001-1 have to be laid out before row 0's quantity field can
        // be reached.
        waitFor(() -> rows.getChildCount() == 2);
        CombineSkuAdapter adapter = (CombineSkuAdapter) rows.getAdapter();
        List<SkuCheckModel> data = adapter.getData();
        SkuCheckModel first = data.get(0), second = data.get(1);
        EditText qty = rows.getChildAt(0).findViewById(R.id.ed_qty);
        qty.requestFocus();
        // The field keeps the focus while the rows are rebound, which is the case under test.
        qty.setText("3");
        // The list is reversed in place, then notified with the "qty" payload, so rows 0 and 1 are
        // rebound partially rather than recreated and the focused field now sits in the row
        // showing the other sub-good.
        Collections.reverse(data);
        adapter.notifyItemRangeChanged(0, 2, "qty");
        // Gives the rebinding and any text listeners time to run before the models are checked.
        SignedIn.idle(200);
        assertEquals("3", first.qty);
        // The model that was second keeps its seeded "1" and does not take the typed 3.
        assertEquals("1", second.qty);
    }
}
