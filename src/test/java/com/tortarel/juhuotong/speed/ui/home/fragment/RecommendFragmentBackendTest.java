package com.tortarel.juhuotong.speed.ui.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.tortarel.jht.basemodule.model.ResponseModel;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.midappfeaturesmodule.model.request.InoutReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.RecommendCustomerRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.RecommendGoodsRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutReportModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerOrderGoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendCusItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendCustomerModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendSkuModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ProductPromotionApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.ActivityLauncher;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.customer.CustomerDetailOwingGoodsFragment;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.RecommendCustomerDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.RecommendItemDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.fragment.recommend.RecommendPurchaseFragment;
import com.tortarel.juhuotong.speed.ui.home.fragment.recommend.RecommendUnOrderedCustomerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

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
        assertEquals("A1002", detail.getStringExtra("iId"));
        assertEquals("7", detail.getStringExtra("days"));
        // the customers' tab beside it has had its answer too
        waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 添加 on a promoted good, then the screen left before its SKUs have come: the answer finds the screen gone and nothing breaks off. */
    @Test
    public void leavingBeforeTheSkusComeBreaksNothing() throws Exception {
        BackendServer.shared();
        java.util.List<Throwable> uncaught = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
            AppCompatActivity host = controller.get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecommendFragment()).commitNow();
            waitFor(() -> host.findViewById(R.id.recyclerView) != null && ((RecyclerView) host.findViewById(R.id.recyclerView)).getChildCount() > 0);
            waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
            ((RecyclerView) host.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.btn_add).performClick();
            controller.pause().stop().destroy();
            waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
            SignedIn.idle(500);
            assertTrue(uncaught.toString(), uncaught.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** 展示设置 on the main screen's 推品 tab (高阶版, the test's edition; the stand-in's company within the promotion's period): the pop-up shows each group's fields; 成本价 ticked and saved reads back ticked after a new login. */
    @Test
    public void theShowFieldsTickedReadBack() throws Exception {
        JsonObject fields = BackendServer.shared().records("productpromotion/showfield").get(0).deepCopy();
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "高阶版");
        try {
            SignedIn.logIn();
            View cost = Screens.row(showFields(recommendTab()).findViewById(R.id.flow_price), "成本价");
            assertFalse(cost.isSelected());
            cost.performClick();
            ((View) cost.getParent().getParent()).findViewById(R.id.ensure_tv).performClick();
            waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
            SignedIn.logIn();
            ViewGroup again = showFields(recommendTab()).findViewById(R.id.flow_price);
            assertTrue(Screens.row(again, "成本价").isSelected() && Screens.row(again, "销售价").isSelected());
        } finally {
            BackendServer.shared().records("productpromotion/showfield").set(0, fields);
            BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "基础版");
            SignedIn.logIn();
        }
    }

    /** The main screen after the config load, its 推品 tab tapped. */
    private static MainActivity recommendTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.row(main.findViewById(R.id.tabbar), "推品").performClick();
        return main;
    }

    /** 展示设置 tapped: its pop-up, once its fields are read. */
    private static View showFields(BaseActivity host) {
        host.findViewById(R.id.btn_show).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor(() -> ((ViewGroup) pop.findViewById(R.id.flow_price)).getChildCount() > 0);
        return pop;
    }

    /** A customer's 欠货 page: its 已发 segment, tapped where it is drawn (as the start command's stl:已发), shows the orders sent. */
    @Test
    public void theOwingPagesSentSegmentShowsTheSentOrders() throws Exception {
        BackendServer.shared();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendCustomerDetailActivity.class).putExtra("cusId", "3003").putExtra("cusName", "陈姐精品");
        RecommendCustomerDetailActivity detail = Robolectric.buildActivity(RecommendCustomerDetailActivity.class, intent).setup().get();
        ((ViewPager) detail.findViewById(R.id.vp_customer)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View segments = detail.findViewById(R.id.stl);
        segments.draw(new Canvas(Bitmap.createBitmap(segments.getWidth(), segments.getHeight(), Bitmap.Config.ARGB_8888)));
        ActivityLauncher.tap(segments, ActivityLauncher.segment(segments, "已发"));
        shadowOf(Looper.getMainLooper()).idle();
        // what its owing and its sent lists asked for has answered
        waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        CustomerDetailOwingGoodsFragment owing = (CustomerDetailOwingGoodsFragment) detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CustomerDetailOwingGoodsFragment).findFirst().get();
        assertTrue(owing.getChildFragmentManager().findFragmentByTag("sentG").isVisible());
    }

    /** A good's 未下单客户 tab and a good's purchase list with their views made anew while the fragments stay (detached and attached again, as a pager or the back stack does): the list (each customer with its 下单) shows in the new view, and a name searched in the new field is sent. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void theDetailsListsShowInTheirViewsMadeAnew() throws Exception {
        BackendServer.shared();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendItemDetailActivity.class).putExtra("iId", "A1002").putExtra("days", "30");
        RecommendItemDetailActivity detail = Robolectric.buildActivity(RecommendItemDetailActivity.class, intent).setup().get();
        ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        FragmentManager fragments = detail.getSupportFragmentManager();
        Fragment unordered = fragments.getFragments().stream().filter(f -> f instanceof RecommendUnOrderedCustomerFragment).findFirst().get();
        waitFor(() -> Screens.shows(unordered.requireView().findViewById(R.id.rv), "下单"));
        fragments.beginTransaction().detach(unordered).commitNow();
        fragments.beginTransaction().attach(unordered).commitNow();
        waitFor(() -> Screens.shows(unordered.requireView().findViewById(R.id.rv), "下单"));
        EditText search = unordered.requireView().findViewById(R.id.edit_product);
        search.setText("无此客户");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> Screens.shows(unordered.requireView().findViewById(R.id.rv), "暂无数据"));

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment purchases = RecommendPurchaseFragment.Companion.newInstance("A1002");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, purchases).commitNow();
        waitFor(() -> Screens.shows(purchases.requireView().findViewById(R.id.rv), "暂无数据"));
        host.getSupportFragmentManager().beginTransaction().detach(purchases).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(purchases).commitNow();
        waitFor(() -> Screens.shows(purchases.requireView().findViewById(R.id.rv), "暂无数据"));
    }

    /** An order of 陈姐精品 not sent yet (6 of A1001-2), in the store while a test runs. */
    private static JsonObject unsent() throws Exception {
        JsonObject order = JsonParser.parseString("{\"oId\": \"T9301\", \"cusId\": \"3003\", \"cusName\": \"陈姐精品\", \"orderDate\": \"2024-05-10 10:00:00\", \"status\": \"Delivering\", "
                + "\"items\": [{\"iId\": \"A1001\", \"skuId\": \"A1001-2\", \"name\": \"纯棉T恤\", \"propertiesValue\": \"白色;L\", \"qty\": \"6\", \"price\": \"59.00\"}]}").getAsJsonObject();
        BackendServer.shared().records("saleorder").add(order);
        return order;
    }

    /** 推品's details, as their tabs read them: a good's buyers (下单客户), the customers who did not order it (未下单客户) and what its skus still owe (欠货), a customer's goods ordered (下单商品) and not (未下单商品) and what it is owed (欠货). */
    @Test
    public void theDetailsListWhatTheOrdersSold() throws Exception {
        JsonObject order = unsent();
        try {
            InoutReportRequestModel owing = new InoutReportRequestModel();
            owing.cusIds.add("3003");
            owing.beginDate = "2024-05-01";
            owing.endDate = "2024-05-31";
            Object[] got = new Object[6];
            ReportApi.getSttlReport(owing).subscribe(m -> got[4] = m);
            ProductPromotionApi.getUnOrderedCustomers("A1002", "2024-05-01", "2024-05-31", "", 1).subscribe(m -> got[5] = m);
            ProductPromotionApi.getItemCustomers("A1001", "2024-05-01", "2024-05-31").subscribe(m -> got[0] = m);
            ProductPromotionApi.getShortDelivery("A1001", "2024-05-01", "2024-05-31").subscribe(m -> got[1] = m);
            ProductPromotionApi.getCusOrderItems("下单商品-按款", "3003", "", "2024-05-01", "2024-05-31", 1).subscribe(m -> got[2] = m);
            ProductPromotionApi.getCusOrderItems("未下单商品-按款", "3003", "", "2024-05-01", "2024-05-31", 1).subscribe(m -> got[3] = m);
            waitFor(() -> java.util.Arrays.stream(got).allMatch(java.util.Objects::nonNull));
            assertEquals("6", ((InoutReportModel) got[4]).lackQty);
            assertTrue(((java.util.List<DistributorModel>) got[5]).stream().anyMatch(c -> "陈姐精品".equals(c.cusName)));
            RecommendCustomerModel buyers = (RecommendCustomerModel) got[0];
            assertEquals(1, buyers.getCustomers().size()); // the seed's orders are of the days before the start
            assertEquals("6", buyers.getCustomers().stream().filter(c -> "陈姐精品".equals(c.cusName)).findFirst().get().saleQty);
            java.util.List<RecommendSkuModel> owed = (java.util.List<RecommendSkuModel>) got[1];
            assertEquals(1, owed.size());
            assertEquals("6", owed.get(0).shortQty);
            CustomerOrderGoodsModel ordered = (CustomerOrderGoodsModel) got[2];
            assertEquals(1, ordered.getItems().size());
            assertEquals("A1001", ordered.getItems().get(0).getIId());
            CustomerOrderGoodsModel unordered = (CustomerOrderGoodsModel) got[3];
            assertEquals(1, unordered.getItems().size());
            assertEquals("A1002", unordered.getItems().get(0).getIId());
        } finally {
            BackendServer.shared().records("saleorder").remove(order);
        }
    }

    /** 推品 → 客户 as its choices send them: 陈姐 searched at 2级 lists 陈姐精品 alone; 1级 by 欠款 从低到高 lists 王氏批发 (179.00) before 李记服装店 (265.00). */
    @Test
    public void theCustomersNarrowAndOrderAsChosen() throws Exception {
        BackendServer.shared();
        RecommendCustomerRequestModel search = new RecommendCustomerRequestModel(), byAr = new RecommendCustomerRequestModel();
        search.searchText = "陈姐";
        search.level = "2";
        byAr.level = "1";
        byAr.sortType = "Ar";
        assertEquals(java.util.List.of("陈姐精品"), customers(search));
        java.util.List<String> seedOnes = customers(byAr);
        seedOnes.retainAll(java.util.List.of("王氏批发", "李记服装店")); // the customers other tests add aside
        assertEquals(java.util.List.of("王氏批发", "李记服装店"), seedOnes);
    }

    /** 推品 → 商品 as its choices send them: A1002 searched lists it alone, 共1; 销售价 从高到低 lists A1002 (129.00) before A1001 (59.00); 销售价 up to 100 and stock from 200 keep A1001 alone; a search that matches nothing lists none, 共0. */
    @Test
    public void theGoodsNarrowAndOrderAsChosen() throws Exception {
        BackendServer.shared();
        RecommendGoodsRequestModel search = new RecommendGoodsRequestModel(), byPrice = new RecommendGoodsRequestModel(), ranges = new RecommendGoodsRequestModel(), none = new RecommendGoodsRequestModel();
        search.iIdOrName = "A1002";
        byPrice.sortType = "SalePrice";
        ranges.salePriceMax = "100";
        ranges.stockQtyMin = "200";
        none.iIdOrName = "无此商品";
        assertEquals("[A1002] 1", goods(search));
        String ordered = goods(byPrice), kept = goods(ranges);
        assertTrue(ordered.contains("A1001") && ordered.indexOf("A1002") < ordered.indexOf("A1001") && ordered.contains("A1002"));
        assertTrue(kept.contains("A1001") && !kept.contains("A1002"));
        assertEquals("[] 0", goods(none));
    }

    /** The codes of the goods 推品 → 商品 lists for the request, and the count it gives (共N). */
    private static String goods(RecommendGoodsRequestModel request) {
        String[] listed = {null};
        ProductPromotionApi.getPageItems(request, new OkHttpCallback<ResponseModel<java.util.ArrayList<RecommendItemModel>>>() {
            @Override
            public void onResponse(int code, ResponseModel<java.util.ArrayList<RecommendItemModel>> response, int id) {
                java.util.List<String> codes = new java.util.ArrayList<>();
                response.getData().forEach(r -> codes.add(r.iId));
                listed[0] = codes + " " + response.getPage().getCount();
            }
        });
        waitFor(() -> listed[0] != null);
        return listed[0];
    }

    /** The names of the customers 推品 → 客户 lists for the request. */
    private static java.util.List<String> customers(RecommendCustomerRequestModel request) {
        java.util.List<String> names = new java.util.ArrayList<>();
        boolean[] done = {false};
        ProductPromotionApi.getCustomerPageItems(request, new OkHttpCallback<java.util.ArrayList<RecommendCusItemModel>>() {
            @Override
            public void onResponse(int code, java.util.ArrayList<RecommendCusItemModel> rows, int id) {
                rows.forEach(r -> names.add(r.getCusName()));
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return names;
    }
}
