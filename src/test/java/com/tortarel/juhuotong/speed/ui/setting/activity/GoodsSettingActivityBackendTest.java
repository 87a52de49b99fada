package com.tortarel.juhuotong.speed.ui.setting.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.switchOf;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;

/** Settings: 商品设置 shows the company's 开单时库存显示规则, and its 同款不合并 switch, turned on, is read back when the screen opens again. */
@RunWith(RobolectricTestRunner.class)
public class GoodsSettingActivityBackendTest {

    private static GoodsSettingActivity open() {
        GoodsSettingActivity goods = Robolectric.buildActivity(GoodsSettingActivity.class).setup().get();
        waitFor(() -> Screens.shows(goods.findViewById(R.id.showGoodsStockTypeView), "本仓可售库存(默认)") && !SignedIn.loading());
        return goods;
    }

    @Test
    public void theStockRuleIsShownAndTheSameGoodsSwitchIsReadBack() throws Exception {
        SignedIn.logIn();
        List<JsonObject> kept = BackendServer.shared().records("setting/skusetting");
        JsonObject seed = kept.get(0).deepCopy();
        try {
            switchOf(open().findViewById(R.id.skuSortMergeView)).performClick();
            waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(((SettingItemView) open().findViewById(R.id.skuSortMergeView)).getCheck());
        } finally {
            kept.set(0, seed);
        }
    }
}
