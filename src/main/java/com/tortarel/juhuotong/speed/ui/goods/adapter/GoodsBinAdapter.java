/*
 * Lists SKUs with their bound storage location, one row per SkuModel, and forwards taps on the
 * bound area as child clicks.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.juhuotong.speed.R;

/**
 * 描述：关联库位适配器
 */
public class GoodsBinAdapter extends BaseQuickAdapter<SkuModel, BaseViewHolder> {

    public GoodsBinAdapter() {
        super(R.layout.item_goods_bin);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuModel item) {

        // The goods text joins the code and properties with "；" only when properties exist; for
        // example "A01" with "红色" gives "A01；红色", and "A01" alone stays "A01".
        String properties = "";
        if (!StringUtil.isEmpty(item.propertiesValue)) {
            properties = "；" + item.propertiesValue;
        }

        helper.setText(R.id.tv_goods, item.iId + properties);//商品
        helper.setText(R.id.tv_bin, item.bin);//库位

        helper.addOnClickListener(R.id.layout_binded);
    }
}
