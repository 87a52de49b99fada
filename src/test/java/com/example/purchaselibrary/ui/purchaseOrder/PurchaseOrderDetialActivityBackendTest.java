package com.example.purchaselibrary.ui.purchaseOrder;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;

import androidx.recyclerview.widget.RecyclerView;

import com.example.purchaselibrary.ui.suggest.OrderPayActivity;
import com.google.gson.JsonObject;
import com.example.purchaselibrary.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** The buyer side: goods taken from a purchase order count as taken on its detail. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderDetialActivityBackendTest {

    @Test
    public void goodsTakenFromAPurchaseOrderCountAsTakenOnItsDetail() throws Exception {
        SignedIn.logIn();
        String[] kinds = {"buyer/po", "buyer/takeinfo", "buyer/take"};
        List<List<JsonObject>> before = new ArrayList<>();
        for (String kind : kinds) {
            List<JsonObject> copies = new ArrayList<>();
            BackendServer.shared().records(kind).forEach(r -> copies.add(r.deepCopy()));
            before.add(copies);
        }
        try {
            PurchaseOrdersActivity orders = Robolectric.buildActivity(PurchaseOrdersActivity.class).setup().get();
            RecyclerView rows = orders.findViewById(R.id.recyclerView);
            waitFor(() -> Screens.row(rows, "P1001") != null);
            Screens.row(rows, "P1001").performClick();
            PurchaseOrderDetialActivity detail = next(PurchaseOrderDetialActivity.class);
            RecyclerView skus = detail.findViewById(R.id.recyclerView);
            waitFor(() -> Screens.row(skus, "采购 6 已拿 2") != null);
            Screens.row(skus, "采购 6 已拿 2").findViewById(R.id.btn_add).performClick();
            detail.findViewById(R.id.btn_commit).performClick();
            OrderPayActivity pay = next(OrderPayActivity.class);
            pay.findViewById(R.id.btn_pay).performClick();
            waitFor(pay::isFinishing);

            PurchaseOrderDetialActivity again = Robolectric.buildActivity(PurchaseOrderDetialActivity.class, detail.getIntent()).setup().get();
            waitFor(() -> Screens.shows(again.getWindow().getDecorView(), "采购 6 已拿 3"));
        } finally {
            for (int i = 0; i < kinds.length; i++) {
                BackendServer.shared().records(kinds[i]).clear();
                BackendServer.shared().records(kinds[i]).addAll(before.get(i));
            }
        }
    }
}
