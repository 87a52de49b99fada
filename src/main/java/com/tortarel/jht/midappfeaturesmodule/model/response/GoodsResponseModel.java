/*
 * A batch of ProductModel items with two string timestamps; items starts null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;

import java.util.List;

public class GoodsResponseModel {

    public String timestamp;
    public String loadDbTime;
    public List<ProductModel> items;
}
