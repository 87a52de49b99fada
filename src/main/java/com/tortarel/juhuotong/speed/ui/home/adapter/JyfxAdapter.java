/*
 * Binds date rows of ReportModel into a list with quantity and amount columns whose source depends
 * on showType. "left" shows sales, "center" returns, and "right" order count with profit; any
 * other value leaves both columns untouched. Rows alternate white and light grey by adapter
 * position.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.juhuotong.speed.R;

public class JyfxAdapter extends BaseQuickAdapter<ReportModel, BaseViewHolder> {

    private String showType = "left";

    public JyfxAdapter() {
        super(R.layout.layout_jyfx);
    }

    /**
     * Does not refresh; existing rows change only after the list is rebound.
     */
    public void setShowType(String showType) {
        this.showType = showType;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportModel item) {
        helper.setText(R.id.tv_date,item.date);

        switch (showType){
            case "left":
                helper.setText(R.id.tv_qty,item.saleQty);
                helper.setText(R.id.tv_amount,item.saleAmount);
                break;
            case "center":
                helper.setText(R.id.tv_qty,item.returnQty);
                helper.setText(R.id.tv_amount,item.returnAmount);
                break;
            case "right":
                helper.setText(R.id.tv_qty,item.orderCount);
                helper.setText(R.id.tv_amount,item.profitAmount);
                break;
        }

        helper.setBackgroundColor(R.id.layout_content,Color.parseColor(helper.getAdapterPosition()%2==0?"#ffffff":"#f9f9f9"));
    }
}
