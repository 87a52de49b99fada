/*
 * Drives 商品设置 and the screens reached from its rows against the stub backend. Rows are found by
 * view tag or label, and toasts, loading and isFinishing are used as signs that each request was
 * answered. open builds a fresh GoodsSettingActivity and waits for all three of its answers, and
 * openRow taps one of its tagged rows and returns the screen that tap started. Each test seeds or
 * copies the stored records it needs and restores or clears them in finally.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.switchOf;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.row;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.activity.IgnoreRuleOfLimitGoodsLabelActivity;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;

/**
 * Settings: 商品设置 shows the company's 开单时库存显示规则, and its 同款不合并 switch, turned on, is read back when the screen opens again;
 * its 必填项设置 and 开单商品属性设置 list the entries they offer, and one ticked and saved is ticked when they open again.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsSettingActivityBackendTest {

    private static GoodsSettingActivity open() {
        GoodsSettingActivity goods = Robolectric.buildActivity(GoodsSettingActivity.class).setup().get();
        // all three of its requests answered (the loading dialog goes with the first answer)
        waitFor(() -> Screens.shows(goods.findViewById(R.id.showGoodsStockTypeView), "本仓可售库存(默认)") && !SignedIn.loading()
                && Screens.shows(goods.findViewById(R.id.ignoreRuleOfLimitGoodsLabelView), "开启"));
        // Every caller gets a newly built screen, so values read from it come from a new load.
        return goods;
    }

    @Test
    public void theStockRuleIsShownAndTheSameGoodsSwitchIsReadBack() throws Exception {
        SignedIn.logIn();
        List<JsonObject> kept = BackendServer.shared().records("setting/skusetting");
        // A deep copy, independent of changes made through the stored object, restored as the
        // first record in finally.
        JsonObject seed = kept.get(0).deepCopy();
        try {
            switchOf(open().findViewById(R.id.skuSortMergeView)).performClick();
            // The "更新成功" toast is taken as the sign that the switch's save was answered.
            waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
            // The second open() builds a new screen, so getCheck shows what the server returned.
            assertTrue(((SettingItemView) open().findViewById(R.id.skuSortMergeView)).getCheck());
        } finally {
            kept.set(0, seed);
        }
    }

    /** 商品信息设置 (GoodSettingActivity), its rule loaded. */
    private static GoodSettingActivity openGoodSetting() {
        GoodSettingActivity good = Robolectric.buildActivity(GoodSettingActivity.class).setup().get();
        waitFor(() -> !SignedIn.loading());
        return good;
    }

    /**
     * 商品信息设置's 显示供应商, turned on, is on when the screen opens again, and the save keeps the
     * 采购单更新供应商价格 that 商品设置 turned on.
     */
    @Test
    public void theSupplierSwitchIsReadBackAndTheSupplierPriceFlagKept() throws Exception {
        SignedIn.logIn();
        List<JsonObject> rule = BackendServer.shared().records("setting/itemdisplayrule");
        try {
            JsonObject kept = new JsonObject();
            kept.addProperty("showSupplier", false);
            // The stored rule starts with the supplier-price flag on, as if 商品设置 had turned it on;
            // after the save it must still be true.
            kept.addProperty("updatePurchaserSupplierPrice", true);
            rule.add(kept);
            // This switch is a SlideSwitch and is clicked directly, not through switchOf.
            openGoodSetting().findViewById(R.id.switch_show_supplier).performClick();
            waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
            SlideSwitch supplier = openGoodSetting().findViewById(R.id.switch_show_supplier);
            assertTrue("显示供应商 on", supplier.getState());
            // Reads the stored first record after the save, so this checks what the server kept,
            // not the screen.
            assertTrue("采购单更新供应商价格 kept", rule.get(0).get("updatePurchaserSupplierPrice").getAsBoolean());
        } finally {
            // Clearing the whole list undoes the one record the test added.
            rule.clear();
        }
    }

    /** A row of 商品设置 tapped (its tag names it) and the screen it opens. */
    private static <T extends android.app.Activity> T openRow(String tag, Class<T> screen) {
        // Goes through open(), so the row is tapped only after 商品设置 has loaded.
        open().getWindow().getDecorView().findViewWithTag(tag).performClick();
        return next(screen);
    }

    /** 限定商品标签忽略销售规则: a label ticked and saved is ticked when the screen opens again, the other not. */
    @Test
    public void theLabelsTickedToIgnoreTheSaleRulesReadBack() throws Exception {
        SignedIn.logIn();
        List<JsonObject> labels = BackendServer.shared().records("item/itemlabel");
        try {
            // Two labels with ids 901 and 902, so the cleanup can match exactly them by id.
            for (String[] l : new String[][]{{"901", "加急款"}, {"902", "特价款"}}) {
                JsonObject label = new JsonObject();
                label.addProperty("id", l[0]);
                label.addProperty("label", l[1]);
                labels.add(label);
            }
            IgnoreRuleOfLimitGoodsLabelActivity rule = openRow("限定商品标签忽略销售规则", IgnoreRuleOfLimitGoodsLabelActivity.class);
            // The ignore switch is turned on before the label rows are waited for and ticked.
            switchOf(rule.findViewById(R.id.ignoreRuleOfLimitGoodsLabelView)).performClick();
            RecyclerView rows = rule.findViewById(R.id.recyclerView);
            waitFor(() -> !SignedIn.loading() && row(rows, "加急款") != null);
            row(rows, "加急款").performClick();
            rule.findViewById(R.id.right_title_text_view).performClick();
            waitFor(rule::isFinishing);
            RecyclerView again = openRow("限定商品标签忽略销售规则", IgnoreRuleOfLimitGoodsLabelActivity.class).findViewById(R.id.recyclerView);
            waitFor(() -> !SignedIn.loading() && row(again, "特价款") != null);
            // Only the ticked label is marked on reopening; the other label's row must be present
            // and unmarked.
            assertTrue(row(again, "加急款").findViewById(R.id.iv_icon).isSelected() && !row(again, "特价款").findViewById(R.id.iv_icon).isSelected());
        } finally {
            // matches requires the whole id to fit, so only "901" and "902" are removed.
            labels.removeIf(l -> l.get("id").getAsString().matches("90[12]"));
            // Clears the saved ignore records so later tests see no ticked labels.
            BackendServer.shared().records("item/itemlabelignoresalerule").clear();
        }
    }

    @Test
    public void theRequiredFieldsAndBillingAttributesReadBack() throws Exception {
        SignedIn.logIn();
        List<JsonObject> fields = BackendServer.shared().records("setting/itemrequiredfieldsetting");
        List<JsonObject> types = BackendServer.shared().records("item/itemtype");
        // The item-type records are copied one by one and put back in place in finally.
        List<JsonObject> seedTypes = types.stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        try {
            GoodsCreateSetActivity required = openRow("必填项设置", GoodsCreateSetActivity.class);
            RecyclerView rows = required.findViewById(R.id.recyclerView);
            waitFor(() -> row(rows, "颜色") != null);
            // The click goes to the row's CheckBox, whose checked state is what the reopened list
            // is checked for.
            row(rows, "颜色").findViewById(R.id.box_item).performClick();
            required.findViewById(R.id.btn_commit).performClick();
            waitFor(required::isFinishing);
            RecyclerView again = openRow("必填项设置", GoodsCreateSetActivity.class).findViewById(R.id.recyclerView);
            waitFor(() -> row(again, "颜色") != null);
            assertTrue(((CheckBox) row(again, "颜色").findViewById(R.id.box_item)).isChecked());

            BillingProductAttrSetActivity attributes = openRow("开单商品属性设置", BillingProductAttrSetActivity.class);
            RecyclerView kinds = attributes.findViewById(R.id.rv);
            // Waits for the loaded selection, 成品, before tapping another kind, so the tap does not
            // act on a list that is still loading.
            waitFor(() -> !SignedIn.loading() && row(kinds, "成品").isSelected());
            row(kinds, "原材料").performClick();
            attributes.findViewById(R.id.right_title_text_view).performClick();
            waitFor(attributes::isFinishing);
            RecyclerView kept = openRow("开单商品属性设置", BillingProductAttrSetActivity.class).findViewById(R.id.rv);
            // The reopened list showing 原材料 selected shows that the save reached the server.
            waitFor(() -> !SignedIn.loading() && row(kept, "原材料").isSelected());
        } finally {
            // Every required-field record is set back to not required rather than restored from a
            // copy.
            fields.forEach(f -> f.addProperty("isRequired", false));
            types.clear();
            types.addAll(seedTypes);
        }
    }
}
