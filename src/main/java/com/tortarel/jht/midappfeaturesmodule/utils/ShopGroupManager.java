/*
 * Holds the bound shop list in a lazily created singleton and persists the last selected shop id
 * in JustSP settings. getLastShopModel joins the two, looking up the saved id in the current list
 * and falling back to the first shop. clear wipes both the saved id and the list, setting the
 * field to null. getShopList and setBindShopList recreate the list, and the null checks elsewhere
 * cover the cleared state.
 */
package com.tortarel.jht.midappfeaturesmodule.utils;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理店铺信息
 */
public class ShopGroupManager {
    private static final String LAST_SELECT_SHOP = "last_shop";
    private ArrayList<ShopModel> shopList = new ArrayList<>();

    private static class ShopGroupManagerInstance {
        /**
         * The holder class is loaded on the first getInstance call, and JVM class initialization
         * creates the instance once.
         */
        private final static ShopGroupManager instance = new ShopGroupManager();
    }

    public static ShopGroupManager getInstance() {
        return ShopGroupManagerInstance.instance;
    }

    public void setBindShopList(List<ShopModel> shopModelList) {
        if(shopList == null) {
            shopList = new ArrayList<>();
        }
        shopList.clear();
        // Elements are copied into the manager's own list, so later changes to the passed list are
        // not reflected. The ShopModel objects themselves are shared.
        shopList.addAll(shopModelList);
    }

    public ArrayList<ShopModel> getShopList() {
        if(shopList == null) {
            shopList = new ArrayList<>();
        }
        // Returns the internal list itself, so callers' edits change the manager's state.
        return shopList;
    }

    public void clearSelect() {
        if (shopList != null) {
            for (ShopModel model : shopList) {
                // This mutates the shared ShopModel objects, which callers may also hold.
                model.isSelect = false;
            }
        }
    }

    public ShopModel getLastShopModel() {
        String last_shop = JustSP.getInstance().getJustSetting(LAST_SELECT_SHOP, "");
        if (shopList != null && shopList.size() > 0) {
            if (StringUtil.isNotEmpty(last_shop)) {
                for (ShopModel model : shopList) {
                    // For example, with saved "s2" and shops [s1, s2], s2 is returned. An empty or
                    // unmatched id returns s1, and an empty or cleared list returns null.
                    if (model.shopId.equals(last_shop)) {
                        return model;
                    }
                }
            }
            return shopList.get(0);
        }
        return null;
    }

    public void saveLastShop(String shop_id) {
        // Only the id is persisted. The in-memory list is not touched.
        JustSP.getInstance().addJustSetting(LAST_SELECT_SHOP, shop_id);
    }

    public String getLastSelectShop() {
        String last_shop = JustSP.getInstance().getJustSetting(LAST_SELECT_SHOP, "");
        return last_shop;
    }

    public void clear() {
        // An empty saved id is treated by getLastShopModel as no previous selection.
        JustSP.getInstance().addJustSetting(LAST_SELECT_SHOP, "");
        if (shopList != null) {
            shopList.clear();
            shopList = null;
        }
    }
}
