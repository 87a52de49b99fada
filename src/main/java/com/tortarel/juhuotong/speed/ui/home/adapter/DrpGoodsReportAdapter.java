/*
 * Binds an expandable goods report in which group rows show a product (code, image, arrow) and
 * child rows show one spec of it. After a row's own fields are filled, a shared switch on
 * mShowTypeEnum writes the sales, returns or profit figures for either row type. Rows are striped
 * by the parity of the entity's stored position.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.model.report.ReportShowTypeEnum;

public class DrpGoodsReportAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Read on every bind. setShowTypeEnum only stores the value, so rows already on screen change
     * when they are next bound.
     */
    public ReportShowTypeEnum mShowTypeEnum = ReportShowTypeEnum.SALE;

    public void setShowTypeEnum(ReportShowTypeEnum showType) {
        mShowTypeEnum = showType;
    }

    public ReportShowTypeEnum getmShowTypeEnum() {
        return mShowTypeEnum;
    }

    public DrpGoodsReportAdapter() {
        super(null);
        addItemType(0, R.layout.item_goods_report);
        addItemType(1, R.layout.item_sku_report);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {

        ReportModel model;
        if (item instanceof GroupItem) {
            GroupItem entity = (GroupItem) item;
            // Even stored positions are white and odd ones light gray. entity.position is the
            // item's own field, not the adapter position.
            holder.setBackgroundColor(R.id.layout_content, entity.position % 2 == 0 ? Color.parseColor("#ffffff") : Color.parseColor("#f9f9f9"));
            model = (ReportModel) entity.getData();
            holder.setText(R.id.tv_i_id, model.iId);
            ((BaseActivity)mContext). gotoShowRoundImgActUrl(model.pic, (ImageView) holder.getView(R.id.iv_goods), 2);
            if (entity.isExpanded()) {
                Animator.rotate(holder.getView(R.id.iv_arrow), 0, 180);
            } else {
                Animator.rotate(holder.getView(R.id.iv_arrow), 180, 0);
            }
        } else {
            ChildItem entity = (ChildItem) item;
            holder.setBackgroundColor(R.id.layout_content, entity.position % 2 == 0 ? Color.parseColor("#ffffff") : Color.parseColor("#f9f9f9"));
            model = (ReportModel) entity.getData();
            holder.setText(R.id.tv_spec, model.propertiesValue);

        }
        // In PROFIT mode the quantity is hidden, even though the PROFIT case below still writes
        // orderQty into it.
        holder.setVisible(R.id.tv_qty, mShowTypeEnum != ReportShowTypeEnum.PROFIT);

        switch (mShowTypeEnum) {
            case SALE: {

                holder.setText(R.id.tv_qty, model.saleQty);
                // The arrow is dimmed to 0.4 alpha when the quantity reads as 0 through
                // StringUtil.toInt, e.g. saleQty "0". In PROFIT mode it is always fully opaque.
                holder.setAlpha(R.id.iv_arrow, StringUtil.toInt(model.saleQty) == 0 ? 0.4f : 1f);
                // Amounts go through CurrencyUtil.div by "1" with 2 as the scale, not the
                // configurable scale DrpGoodsReport2Adapter uses.
                holder.setText(R.id.tv_amount, CurrencyUtil.div(model.saleAmount, "1",2));
                break;
            }
            case RETURN: {
                holder.setText(R.id.tv_qty, model.returnQty);
                holder.setAlpha(R.id.iv_arrow, StringUtil.toInt(model.returnQty) == 0 ? 0.4f : 1f);
                holder.setText(R.id.tv_amount, CurrencyUtil.div(model.returnAmount, "1",2));
                break;
            }
            case PROFIT: {
                boolean isShowCostPrice = UserConfigManager.getIsShowCostPrice();
                holder.setText(R.id.tv_qty, model.orderQty);
                holder.setAlpha(R.id.iv_arrow, 1f);
                // Profit is masked as "**" when cost prices may not be shown.
                holder.setText(R.id.tv_amount, isShowCostPrice ? CurrencyUtil.div(model.profitAmount, "1",2) : "**");
                break;
            }
        }
    }

}
