package com.tortarel.juhuotong.speed.ui.goods.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsManagerItemModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.MenuApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.RoleMenuFilter;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;
import com.tortarel.juhuotong.speed.ui.goods.adapter.GoodsListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubs.backend.BackendServer;

/** Goods: a new item with colours and sizes is saved with the values entered and shows in the goods list. */
@RunWith(RobolectricTestRunner.class)
public class GoodsNewActivityBackendTest {

    private static Activity newItem(String iId, String name) throws InterruptedException {
        // the seed user's menus, as the app loads them at login
        MenuApi.getUserAppMenu("101").map(RoleMenuFilter.INSTANCE).blockingGet();
        Activity activity = Robolectric.buildActivity(GoodsNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.ed_i_id, iId);
        type(activity, R.id.ed_goods_name, name);
        type(activity, R.id.ed_sale_price, "88");
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        edit.requestFocus();
        edit.setText(text);
    }

    private static void choose(Activity activity, String row, Intent result) {
        activity.getWindow().getDecorView().findViewWithTag(row).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    @Test
    public void savesAnItemWithColoursAndSizesThatTheListShows() throws Exception {
        BackendServer server = BackendServer.shared();
        Activity activity = newItem("B2001", "连帽卫衣");
        ArrayList<ItemModel> colors = new ArrayList<>();
        colors.add(new ItemModel("红色", true));
        colors.add(new ItemModel("灰色", true));
        choose(activity, "颜色", new Intent().putExtra("colors", colors));
        choose(activity, "尺码", new Intent().putExtra("sizeGroup", "S、M"));
        activity.getWindow().getDecorView().findViewWithTag("提交").performClick();
        waitFor(activity::isFinishing);

        JsonObject saved = server.records("item").stream()
                .filter(r -> "B2001".equals(r.get("iId").getAsString())).findFirst().get();
        assertEquals("连帽卫衣", saved.get("name").getAsString());
        assertEquals(4, saved.getAsJsonArray("skus").size());
        JsonObject last = saved.getAsJsonArray("skus").get(3).getAsJsonObject();
        assertEquals("灰色;M", last.get("propertiesValue").getAsString());
        assertEquals("88.00", last.get("price").getAsString());

        Activity list = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // the rows the list's adapter shows: one group a style
        waitFor(() -> ((GoodsListAdapter) rows.getAdapter()).getData().stream()
                .anyMatch(g -> "B2001".equals(((GoodsManagerItemModel) ((GroupItem) g).getData()).iId)));
    }

    @Test
    public void refusesAnItemWithNoName() throws Exception {
        BackendServer server = BackendServer.shared();
        int before = server.records("item").size();
        Activity activity = newItem("B2002", "");
        activity.getWindow().getDecorView().findViewWithTag("提交").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.records("item").size());
    }
}
