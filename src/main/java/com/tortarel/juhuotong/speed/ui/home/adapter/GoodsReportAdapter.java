/*
 * Extends the shared report row from CommonReportAdapter with an item id, a rounded product image
 * and a right-pointing arrow. Visibility depends on mShowTypeEnum from the parent: the quantity is
 * hidden in PROFIT mode, and the return rate is shown only in RETURN mode.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.model.report.ReportShowTypeEnum;

public class GoodsReportAdapter extends CommonReportAdapter {

    public GoodsReportAdapter() {
        super(R.layout.item_goods_report);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportModel item) {
        // The parent binds the common columns first; this method then adds its own and may
        // override them.
        super.convert(helper, item);
        helper.setText(R.id.tv_i_id, item.iId);
        helper.setVisible(R.id.tv_qty, mShowTypeEnum != ReportShowTypeEnum.PROFIT);

        ((BaseActivity) mContext).gotoShowRoundImgActUrl(item.pic, (ImageView) helper.getView(R.id.iv_goods), 2);
        helper.setImageResource(R.id.iv_arrow, R.drawable.icon_trangle_arrow_toright_gray);
        // 6.5 dp of padding on every side shrinks the arrow icon inside its view.
        int padding = ViewUtil.dp2px(mContext, 6.5f);
        helper.getView(R.id.iv_arrow).setPadding(padding, padding, padding, padding);
        helper.setText(R.id.tv_return_r, item.returnRate);
        helper.setVisible(R.id.tv_return_r, mShowTypeEnum == ReportShowTypeEnum.RETURN);

    }
}
