/*
 * Binds an expandable goods report in which group rows and their child rows share one layout and
 * differ only in which panels are shown. convert casts each item to GroupItem or ChildItem, turns
 * a group's arrows by its expanded state, and passes the ReportModel to bindGroupItem with a child
 * flag. Every row reads isHorShow, isRightShow, the show type and itemArray each time it is bound.
 * The setters for itemArray and the show type refresh the whole list, while setRightShow and
 * setHorShow only store the flag. itemArray picks which report columns fill the right-hand text
 * views, and in what order.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.model.GoodsReportDetailShowType;
import com.tortarel.juhuotong.speed.ui.home.model.report.ReportShowTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DrpGoodsReport2Adapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public boolean isRightShow = true;
    public boolean isHorShow = false;
    /**
     * Decimal places for the sale and return amounts. It is read once when the adapter is built,
     * so a later change to the setting does not reach an existing adapter.
     */
    private int floatLength = UserConfigManager.getSkuPriceDot();
    /**
     * Ordered column labels. The label at index i chooses the value for the i-th right-hand text
     * view, looked up by key in the map built in bindGroupItem, so each label must match one of
     * those keys exactly.
     */
    private ArrayList<String> itemArray;

    public void setItemArray(ArrayList<String> itemArray) {
        this.itemArray = itemArray;
        notifyDataSetChanged();
    }

    /**
     * Chooses which model field fills tv_spec. The default, SPEC, shows the property values.
     */
    private GoodsReportDetailShowType mShowType = GoodsReportDetailShowType.SPEC;

    public void setShowType(GoodsReportDetailShowType showType) {
        mShowType = showType;
        notifyDataSetChanged();
    }

    public void setRightShow(boolean rightShow) {
        isRightShow = rightShow;
    }

    public ReportShowTypeEnum mShowTypeEnum;

    public void setShowTypeEnum(ReportShowTypeEnum showType) {
        mShowTypeEnum = showType;
    }

    public ReportShowTypeEnum getmShowTypeEnum() {
        return mShowTypeEnum;
    }

    public void setHorShow(boolean horShow) {
        isHorShow = horShow;
    }


    public DrpGoodsReport2Adapter() {
        super(null);
        // Default columns are seven labels. With the thirteen text views in bindGroupItem, the
        // first seven are filled and the other six are hidden.
        itemArray = new ArrayList<>();
        itemArray.add("销量");
        itemArray.add("销售金额");
        itemArray.add("退货数");
        itemArray.add("退货金额");
        itemArray.add("退货率");
        itemArray.add("毛利");
        itemArray.add("净销量");
        mShowTypeEnum = ReportShowTypeEnum.SALE;
        // Both view types use the same layout. Group and child rows are told apart only by the
        // isChild flag passed to bindGroupItem.
        addItemType(0, R.layout.item_goods_report2);
        addItemType(1, R.layout.item_goods_report2);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {

        if (item instanceof GroupItem) {
            GroupItem groupItem = (GroupItem) item;
            ReportModel model = (ReportModel) groupItem.getData();
            bindGroupItem(holder, model, false);
            // Both the normal and the horizontal arrow are turned, so the arrow in whichever left
            // panel is showing follows the expanded state. Child rows get no rotation.
            View iv = holder.getView(R.id.iv_arrow);
            if (groupItem.isExpanded()) {
                Animator.rotate(iv, 0, -90, 0);
            } else {
                Animator.rotate(iv, 0, 90, 0);
            }
            iv = holder.getView(R.id.iv_arrow_hor);
            if (groupItem.isExpanded()) {
                Animator.rotate(iv, 0, -90, 0);
            } else {
                Animator.rotate(iv, 0, 90, 0);
            }


        } else {
            ChildItem childItem = (ChildItem) item;
            ReportModel model = (ReportModel) childItem.getData();
            bindGroupItem(holder, model, true);

        }
    }

    /**
     * Fills one row from model. isChild changes only which panels are visible, and the right-hand
     * figures are written only while isRightShow is set.
     */
    protected void bindGroupItem(final BaseViewHolder holder, ReportModel model, boolean isChild) {
        ((BaseActivity)mContext). gotoShowRoundImgActUrl(model.pic, (ImageView) holder.getView(R.id.iv_goods), 2);
        ((BaseActivity)mContext). gotoShowRoundImgActUrl(model.pic, (ImageView) holder.getView(R.id.iv_goods_hor), 2);
        holder.setText(R.id.tv_name, model.iId);
        holder.setText(R.id.tv_name_hor, model.iId);
        // In horizontal mode the horizontal left panel takes the normal one's role and the normal
        // panel is removed; otherwise it is the reverse. The panel in use is shown on a group row
        // when the right side is hidden. It is GONE on a child row, and INVISIBLE (keeping its
        // space) on a group row while the right side is shown.
        if (isHorShow) {
            holder.getView(R.id.layout_left).setVisibility(View.GONE);
            holder.getView(R.id.layout_left_hor).setVisibility(!isRightShow && !isChild ? View.VISIBLE : isChild ? View.GONE : View.INVISIBLE);
        } else {
            holder.getView(R.id.layout_left).setVisibility(!isRightShow && !isChild ? View.VISIBLE : isChild ? View.GONE : View.INVISIBLE);
            holder.getView(R.id.layout_left_hor).setVisibility(View.GONE);
        }
        // The spec column is visible only on a child row while the right side is hidden. In every
        // other case it keeps its space but shows nothing.
        holder.getView(R.id.layout_spec).setVisibility(isRightShow || !isChild ? View.INVISIBLE : View.VISIBLE);
        holder.getView(R.id.layout_right).setVisibility(isRightShow ? View.VISIBLE : View.INVISIBLE);
        switch (mShowType) {

            case SHOP:
                holder.setText(R.id.tv_spec, model.shopName);
                break;
            case SPEC:
            case PURCHASE_IN:
                holder.setText(R.id.tv_spec, model.propertiesValue);
                break;
            case DRP:
                holder.setText(R.id.tv_spec, model.cusName);
                break;
        }
        // Rows in the DRP show type, which carry the customer name, get a different text color
        // from the other show types.
        holder.setTextColor(R.id.tv_spec, Color.parseColor(mShowType == GoodsReportDetailShowType.DRP ? "#507CF7" : "#262A2E"));

        // Sale and return amounts become "***" when sale prices may not be shown, and profit
        // becomes "**" when cost prices may not be shown. The map holds more keys than the default
        // columns, so setItemArray can select any of them.
        if (isRightShow) {
            Map<String, String> map = new HashMap<>();
            boolean isShowSalePrice = UserConfigManager.getIsShowSalePrice();
            String salePrice = CurrencyUtil.div(model.saleAmount, "1", floatLength);
            String returnPrice = CurrencyUtil.div(model.returnAmount, "1", floatLength);
            map.put("销量", model.saleQty);
            map.put("销售金额", isShowSalePrice ? salePrice : "***");
            map.put("退货数", model.returnQty);
            map.put("退货金额", isShowSalePrice ? returnPrice : "***");
            map.put("退货率", model.returnRate);
            map.put("毛利", UserConfigManager.getIsShowCostPrice() ? CurrencyUtil.getAmountFormat(model.profitAmount) : "**");
            map.put("库存", model.stockQty);
            map.put("净销量", model.netSaleQty);
            map.put("采购入库", model.inQty);
            map.put("采购退货", model.outQty);
            map.put("订单数", model.orderQty);


            TextView tv;
            // The text views are listed in a fixed order. The i-th one shows the i-th selected
            // column, whatever its id suggests.
            ArrayList<TextView> tvs = new ArrayList<>();
            tvs.add((TextView) holder.getView(R.id.tv_sale_qty));
            tvs.add((TextView) holder.getView(R.id.tv_sale_amount));
            tvs.add((TextView) holder.getView(R.id.tv_return_qty));
            tvs.add((TextView) holder.getView(R.id.tv_return_amount));
            tvs.add((TextView) holder.getView(R.id.tv_return_rate));
            tvs.add((TextView) holder.getView(R.id.tv_profit));
            tvs.add((TextView) holder.getView(R.id.tv_stock));
            tvs.add((TextView) holder.getView(R.id.tv_stock_able));
            tvs.add((TextView) holder.getView(R.id.tv_sale_avg_price));
            tvs.add((TextView) holder.getView(R.id.tv_profit_amount_rate));
            tvs.add((TextView) holder.getView(R.id.tv_net_sale_qty));
            tvs.add((TextView) holder.getView(R.id.tv_un_io_qty));
            tvs.add((TextView) holder.getView(R.id.tv_purchase_qty));


            // Example: with itemArray holding 销量 and 毛利, view 0 shows saleQty and view 1 the
            // profit. View 2 is INVISIBLE and views 3 to 12 are GONE, so only the first three
            // slots still take space when empty. A label absent from the map yields null, which
            // TextView shows as empty text.
            for (int i = 0; i < tvs.size(); i++) {
                tv = tvs.get(i);
                if (i < itemArray.size()) {
                    tv.setText(map.get(itemArray.get(i)));
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(i < 3 ? View.INVISIBLE : View.GONE);
                }

            }


        }
    }

}
