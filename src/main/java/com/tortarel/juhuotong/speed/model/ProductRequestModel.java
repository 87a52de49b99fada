/*
 * Holds a product list together with an isnext string, both unset by default.
 */
package com.tortarel.juhuotong.speed.model;

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;

import java.util.List;

public class ProductRequestModel {
    public List<ProductModel> datas;
    public String isnext;
}
