/*
 * Binds each outbound batch row, showing its order id, its quantity with a unit suffix, the
 * distributor name and the outbound document number behind a label.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.LOrderModel;
import com.tortarel.juhuotong.speed.R;

public class BacthDetialAdapter extends BaseQuickAdapter<LOrderModel, BaseViewHolder> {


    public BacthDetialAdapter() {
        super(R.layout.item_bacth);
    }

    @Override
    protected void convert(BaseViewHolder helper, LOrderModel item) {
        helper.setText(R.id.tv_l_id, item.l_id);
        // The quantity is concatenated as it stands, so 5 shows as "5件".
        helper.setText(R.id.tv_qty, item.io_qty + "件");
        helper.setText(R.id.tv_drp, item.drp_co_name);
        helper.setText(R.id.tv_no, "出库单号：" + item.io_id);
    }
}
