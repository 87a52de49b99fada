package com.tortarel.juhuotong.speed.ui.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.home.activity.RecommendCustomerDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.RecommendItemDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.fragment.recommend.RecommendLessGoodsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.backend.BackendServer;

/** Product promotion (推品): the tab lists the goods the server promotes; a tap opens the style's detail for the days of its sales figure; the good's and the customer's details list what their orders sold. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentBackendTest {

    @Test
    public void listsThePromotedGoodsAndOpensOne() throws Exception {
        BackendServer.shared();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecommendFragment()).commitNow();
        for (int i = 0; i < 1000 && (host.findViewById(R.id.recyclerView) == null
                || ((RecyclerView) host.findViewById(R.id.recyclerView)).getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        RecyclerView rows = host.findViewById(R.id.recyclerView);
        assertTrue(rows.getChildCount() > 0);

        rows.getChildAt(0).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(RecommendItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("A1001", detail.getStringExtra("iId"));
        assertEquals("7", detail.getStringExtra("days"));
    }

    /** An order of 陈姐精品 not sent yet (6 of A1001-2), in the store while a test runs. */
    private static JsonObject unsent() throws Exception {
        JsonObject order = JsonParser.parseString("{\"oId\": \"T9301\", \"cusId\": \"3003\", \"cusName\": \"陈姐精品\", \"orderDate\": \"2024-05-10 10:00:00\", \"status\": \"Delivering\", "
                + "\"items\": [{\"iId\": \"A1001\", \"skuId\": \"A1001-2\", \"name\": \"纯棉T恤\", \"propertiesValue\": \"白色;L\", \"qty\": \"6\", \"price\": \"59.00\"}]}").getAsJsonObject();
        BackendServer.shared().records("saleorder").add(order);
        return order;
    }

    /** A good's detail over the days asked: its buyers (下单客户) with what each bought, and what its skus still owe (欠货). */
    @Test
    public void aGoodsDetailListsItsBuyersAndWhatItStillOwes() throws Exception {
        JsonObject order = unsent();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendItemDetailActivity.class).putExtra("iId", "A1001").putExtra("days", "3650");
            RecommendItemDetailActivity detail = Robolectric.buildActivity(RecommendItemDetailActivity.class, intent).setup().get();
            waitFor(() -> Screens.shows(detail.getWindow().getDecorView(), "陈姐精品"));
            assertTrue(Screens.shows(detail.getWindow().getDecorView(), "李记服装店"));
            assertEquals("名称：纯棉T恤", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());

            ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(3);
            View owed = detail.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RecommendLessGoodsFragment).findFirst().get().requireView();
            waitFor(() -> Screens.row(owed.findViewById(R.id.rv), "白色;L") != null);
            assertEquals("6", ((TextView) Screens.row(owed.findViewById(R.id.rv), "白色;L").findViewById(R.id.tv_short_qty)).getText().toString());
        } finally {
            BackendServer.shared().records("saleorder").remove(order);
        }
    }

    /** A customer's detail: the goods it ordered (下单商品) and those it did not (未下单商品). */
    @Test
    public void aCustomersDetailListsTheGoodsItOrderedAndThoseItDidNot() throws Exception {
        JsonObject order = unsent();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendCustomerDetailActivity.class)
                    .putExtra("cusId", "3003").putExtra("cusName", "陈姐精品").putExtra("days", "3650");
            RecommendCustomerDetailActivity detail = Robolectric.buildActivity(RecommendCustomerDetailActivity.class, intent).setup().get();
            RecyclerView ordered = detail.findViewById(R.id.recyclerView);
            waitFor(() -> Screens.row(ordered, "A1001") != null);
            assertEquals(1, ordered.getChildCount());
            assertTrue(Screens.shows(ordered, "销量6"));

            ((ViewPager) detail.findViewById(R.id.vp_customer)).setCurrentItem(1);
            RecyclerView unordered = detail.findViewById(R.id.recyclerView2);
            waitFor(() -> Screens.row(unordered, "A1002") != null);
            assertEquals(1, unordered.getChildCount());
        } finally {
            BackendServer.shared().records("saleorder").remove(order);
        }
    }
}
