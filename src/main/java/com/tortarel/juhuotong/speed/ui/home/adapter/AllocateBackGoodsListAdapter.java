/*
 * Shows each SKU of the allocation list as one text line: the item id, a fixed five-space gap,
 * then the property values.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

public class AllocateBackGoodsListAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {
    public AllocateBackGoodsListAdapter() {
        super(R.layout.allocate_goods_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        StringBuilder content = new StringBuilder();
        // An empty part becomes blank text, so a missing value never prints as "null"; e.g. id A1
        // with values Red;L gives "A1     Red;L".
        content.append(StringUtil.isEmpty(item.iId) ? "" : item.iId)
                .append("     ")
                .append(StringUtil.isEmpty(item.propertiesValue) ? "" : item.propertiesValue);

        helper.setText(R.id.name_tv, content.toString());
    }
}
