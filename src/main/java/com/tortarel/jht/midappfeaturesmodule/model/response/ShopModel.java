/*
 * Holds one shop as four string fields that start empty, plus selection and default flags, and
 * makes copies that are independent of the source.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.io.Serializable;

public class ShopModel  implements Serializable,Cloneable{

    public String shopId = "";
    public String shopName = "";
    public String shopSite = "";
    public String shopType = "";
    public boolean isSelect;
    public boolean isDefault;

    @Override
    public ShopModel clone() {
        ShopModel tank = new ShopModel();
        tank.isSelect = this.isSelect;
        tank.shopId = this.shopId;
        tank.shopName = this.shopName;
        tank.shopSite = this.shopSite;
        tank.shopType = this.shopType;
        tank.isDefault = this.isDefault;
        return tank;
    }
}
