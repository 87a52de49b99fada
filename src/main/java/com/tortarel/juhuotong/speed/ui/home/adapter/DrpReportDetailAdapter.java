/*
 * Binds an expandable report of goods and their specs, deciding the row kind from the holder's
 * view type: type 0 is read as GroupItem, any other as ChildItem. Both binders show the same
 * quantity and amount for the current SALE, RETURN or PROFIT mode. They differ only in showing the
 * goods image and code or the spec text. convert stripes every row by the entity's stored position
 * after binding it.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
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

public class DrpReportDetailAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Read on each bind. Setting it does not by itself refresh rows already shown.
     */
    public ReportShowTypeEnum mShowTypeEnum = ReportShowTypeEnum.SALE;

    public void setShowTypeEnum(ReportShowTypeEnum showType) {
        mShowTypeEnum = showType;
    }

    public ReportShowTypeEnum getShowTypeEnum() {
        return mShowTypeEnum;
    }

    public DrpReportDetailAdapter() {
        super(null);
        addItemType(0, R.layout.item_goods_report);
        addItemType(1, R.layout.item_sku_report);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        int position;
        // The view type decides the cast, so an item bound with view type 0 must be a GroupItem,
        // or the cast fails.
        if (holder.getItemViewType() == 0) {
            GroupItem entity = (GroupItem) item;
            position = entity.position;
            bindGroupData(holder, entity);
        } else {
            ChildItem entity = (ChildItem) item;
            position = entity.position;
            bindChildData(holder, entity);
        }
        // Example: position 3 is odd, so the row gets #f9f9f9, and position 4 gets white.
        holder.setBackgroundColor(R.id.layout_content, Color.parseColor(position % 2 == 0 ? "#ffffff" : "#f9f9f9"));
    }

    private void bindGroupData(BaseViewHolder holder, GroupItem entity) {
        ReportModel model = (ReportModel) entity.getData();
        holder.setText(R.id.tv_i_id, model.iId);
        // In PROFIT mode tv_qty is hidden and not rewritten, so it keeps the text it last held.
        holder.setVisible(R.id.tv_qty, mShowTypeEnum != ReportShowTypeEnum.PROFIT);
        ((BaseActivity)mContext). gotoShowRoundImgActUrl(model.pic, (ImageView) holder.getView(R.id.iv_goods), 2);
        switch (mShowTypeEnum) {
            // The profit is masked as "**" when cost price may not be shown.
            case PROFIT:
                holder.setText(R.id.tv_amount, UserConfigManager.getIsShowCostPrice() ? CurrencyUtil.div(model.profitAmount, "1",2) : "**");
                break;
            case RETURN:
                holder.setText(R.id.tv_qty, model.returnQty);
                // Amounts are passed to CurrencyUtil.div with "1" and a scale of 2.
                holder.setText(R.id.tv_amount, CurrencyUtil.div(model.returnAmount, "1",2));
                break;
            case SALE:
                holder.setText(R.id.tv_qty, model.saleQty);
                holder.setText(R.id.tv_amount, CurrencyUtil.div(model.saleAmount, "1",2));
                break;
        }
    }

    private void bindChildData(BaseViewHolder holder, ChildItem entity) {
        ReportModel model = (ReportModel) entity.getData();
        // The child row shows the spec text in place of the group row's image and goods code.
        holder.setText(R.id.tv_spec, model.propertiesValue);
        // As on the group row: the quantity is hidden in PROFIT mode and the profit masked as "**".
        holder.setVisible(R.id.tv_qty, mShowTypeEnum != ReportShowTypeEnum.PROFIT);
        switch (mShowTypeEnum) {
            case PROFIT:
                holder.setText(R.id.tv_amount, UserConfigManager.getIsShowCostPrice() ? CurrencyUtil.div(model.profitAmount, "1",2) : "**");
                break;
            case RETURN:
                holder.setText(R.id.tv_qty, model.returnQty);
                holder.setText(R.id.tv_amount, CurrencyUtil.div(model.returnAmount, "1",2));
                break;
            case SALE:
                holder.setText(R.id.tv_qty, model.saleQty);
                holder.setText(R.id.tv_amount, CurrencyUtil.div(model.saleAmount, "1",2));
                break;
        }
    }
}
