/*
 * Binds report rows for an expandable list in which group rows and child rows share one layout,
 * and each row holds both a portrait and a landscape variant. convert tells the row kind apart and
 * hands off to bindGroupItem. That method picks the visible blocks from isHorShow, isRightShow and
 * whether the row is a child. It fills the spec column from the field chosen by mShowType and, in
 * number mode, fills the metric views in the order given by itemArray. Only setItemArray and
 * setShowType refresh the list; the other setters take effect when rows are next bound.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.MLinearLayout;
import com.tortarel.JustErp.lib.style.view.MTextView;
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

public class SupplierReportAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public boolean isRightShow = true;//右边是否数字展示

    public boolean isHorShow = false;//是否横屏展示

    public ReportShowTypeEnum mShowTypeEnum;

    public boolean forbidPic;

    public boolean showToRightArrow;

    /**
     * Number of decimal places passed when amounts are formatted; it is read once when the adapter
     * is built, so a later change to the setting is not seen by this instance.
     */
    private int floatLength = UserConfigManager.getSkuPriceDot();

    /**
     * Ordered metric labels: the label at position i decides which value fills the i-th metric
     * text view in bindGroupItem, so order matters and each label must match a key of the map
     * built there.
     */
    private ArrayList<String> itemArray = new ArrayList<>();


    private GoodsReportDetailShowType mShowType = GoodsReportDetailShowType.SPEC;

    public SupplierReportAdapter() {
        super(null);
        itemArray.add("销量");
        itemArray.add("销售金额");
        itemArray.add("退货数");
        itemArray.add("退货金额");
        itemArray.add("退货率");
        itemArray.add("毛利");
        mShowTypeEnum = ReportShowTypeEnum.SALE;
        forbidPic = false;
        showToRightArrow = false;

        // Both item types use the same layout; convert tells group from child rows by the item's
        // class, not by this type number.
        addItemType(0, R.layout.item_goods_report2);
        addItemType(1, R.layout.item_goods_report2);
    }


    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list change what
     * the next bind shows.
     */
    public void setItemArray(ArrayList<String> itemArray) {
        this.itemArray = itemArray;
        notifyDataSetChanged();
    }

    public void setShowType(GoodsReportDetailShowType type) {
        mShowType = type;
        notifyDataSetChanged();
    }

    /**
     * Unlike setItemArray and setShowType, this does not refresh the list; visible rows change
     * only after the caller notifies the adapter.
     */
    public void setRightShow(boolean rightShow) {
        isRightShow = rightShow;
    }

    public void setShowTypeEnum(ReportShowTypeEnum showTypeEnum) {
        this.mShowTypeEnum = showTypeEnum;
    }

    public ReportShowTypeEnum getmShowTypeEnum() {
        return mShowTypeEnum;
    }

    public void setHorShow(boolean horShow) {
        isHorShow = horShow;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        if (item instanceof GroupItem) {
            GroupItem groupItem = (GroupItem) item;
            bindGroupItem(helper, (ReportModel) groupItem.getData(), false);
            // Both the portrait and the landscape arrow are rotated because both variants live in
            // the same item view; the rotation direction depends only on the expanded flag.
            View v = helper.getView(R.id.iv_arrow);
            if (groupItem.isExpanded())
                Animator.rotate(v, 0, -90, 0);
            else Animator.rotate(v, 0, 90, 0);

            v = helper.getView(R.id.iv_arrow_hor);
            if (groupItem.isExpanded())
                Animator.rotate(v, 0, -90, 0);
            else Animator.rotate(v, 0, 90, 0);

        } else {
            // Any item that is not a GroupItem is taken to be a ChildItem holding a ReportModel;
            // an item of another type fails this cast.
            ReportModel data = (ReportModel) ((ChildItem) item).getData();
            bindGroupItem(helper, data, true);
        }
    }

    public void setShowToRightArrow(boolean showToRightArrow) {
        this.showToRightArrow = showToRightArrow;
    }

    /**
     * Requires mContext to be a BaseActivity, since the goods image is loaded through it for both
     * layout variants before any visibility is decided.
     */
    protected void bindGroupItem(BaseViewHolder holder, ReportModel data, boolean isChild) {


        ((BaseActivity) mContext).gotoShowRoundImgActUrl(data.pic, holder.getView(R.id.iv_goods), 2);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(data.pic, holder.getView(R.id.iv_goods_hor), 2);
        holder.setText(R.id.tv_name, data.iId);
        holder.setText(R.id.tv_name_hor, data.iId);

        if (isHorShow) {
            holder.getView(R.id.layout_left).setVisibility(View.GONE);
            // Child rows drop the left block entirely. Group rows keep its space but hide it when
            // numbers are shown, and show it otherwise.
            holder.getView(R.id.layout_left_hor).setVisibility((isRightShow || isChild) ? isChild ? View.GONE : View.INVISIBLE : View.VISIBLE);
        } else {
            holder.getView(R.id.layout_left).setVisibility((isRightShow || isChild) ? isChild ? View.GONE : View.INVISIBLE : View.VISIBLE);
            holder.getView(R.id.layout_left_hor).setVisibility(View.GONE);
        }
        // The spec column is visible only for child rows when numbers are off; in every other case
        // it stays invisible rather than gone.
        holder.getView(R.id.layout_spec).setVisibility(isRightShow ? View.INVISIBLE : isChild ? View.VISIBLE : View.INVISIBLE);
        holder.getView(R.id.layout_right).setVisibility(isRightShow ? View.VISIBLE : View.INVISIBLE);
        holder.getView(R.id.iv_arrow_spec).setVisibility(showToRightArrow ? View.VISIBLE : View.GONE);

        // The spec width is a fraction of MTextView.width. For example, a width of 1080 gives 295
        // in portrait (1080 × 0.274, truncated) and 540 in landscape.
        int yuFanWei = !isHorShow ? (int) (MTextView.width * 0.274) : (int) (MTextView.width * 0.5);
        MLinearLayout llSpec = holder.getView(R.id.layout_spec);
        llSpec.setmWidth(yuFanWei);
        llSpec.invalidate();
        switch (mShowType) {
            case SPEC://规格
            case PURCHASE_IN://采购入库报表
                holder.setText(R.id.tv_spec, data.propertiesValue);//规格
                break;
            case SHOP://店铺报表
                holder.setText(R.id.tv_spec, data.shopName);
                break;
            case CATEGORY://类目
                holder.setText(R.id.tv_spec, data.category);
                break;
            case SUPPLIER://供应商
                holder.setText(R.id.tv_spec, data.supplierName);
                break;
            case DRP://分销商
                holder.setText(R.id.tv_spec, data.cusName);
                break;
            case USER://业务员
                holder.setText(R.id.tv_spec, data.creatorName);
                break;
        }

        // Distributor rows draw the spec text in a separate color; every other show type uses the
        // default color.
        holder.setTextColor(R.id.tv_spec, Color.parseColor(mShowType == GoodsReportDetailShowType.DRP ? "#507CF7" : "#262A2E"));
        ((TextView) (holder.getView(R.id.tv_spec))).setMaxLines(isHorShow ? 10 : 2);

        if (isRightShow) {
            HashMap<String, String> map = new HashMap<>();

            // Amounts are replaced by "**" when the user's settings hide sale or cost prices,
            // while quantity fields are always passed through as they are.
            boolean isShowCostPrice = UserConfigManager.getIsShowCostPrice();
            boolean isShowSalePrice = UserConfigManager.getIsShowSalePrice();

            // Each amount goes through div by "1" with floatLength as its precision argument, so
            // all four amounts use the same configured decimal count.
            String saleAmount = CurrencyUtil.div(data.saleAmount, "1", floatLength);
            String returnAmount = CurrencyUtil.div(data.returnAmount, "1", floatLength);
            String profileAmount = CurrencyUtil.div(data.profitAmount, "1", floatLength);
            String saleAvgPrice = CurrencyUtil.div(data.saleAvgPrice, "1", floatLength);

            map.put("销量", data.saleQty);
            map.put("未发数", data.saleUnIoQty);
            map.put("净销量", data.netSaleQty);
            map.put("销售金额", isShowSalePrice ? saleAmount : "**");
            map.put("退货数", data.returnQty);
            map.put("退货金额", isShowSalePrice ? returnAmount : "**");
            map.put("退货率", data.returnRate);
            map.put("毛利", isShowCostPrice ? profileAmount : "**");
            // A null margin rate becomes empty text when cost prices may be shown.
            map.put("毛利率", isShowCostPrice ? data.profitAmountRate == null ? "" : data.profitAmountRate : "**");
            map.put("库存", data.stockQty);
            map.put("可用数", data.orderAble);
            map.put("采购入库", data.inQty);
            map.put("采购退货", data.outQty);
            map.put("订单数", data.orderQty);
            map.put("采购在途", data.purchaseQty);
            map.put("销售均价", isShowSalePrice ? saleAvgPrice : "**");

            // This view order is the slot order that itemArray maps into; ids are not matched to
            // labels, so the i-th label fills the i-th view whatever its id says.
            ArrayList<TextView> listTextView = new ArrayList<>();
            listTextView.add(holder.getView(R.id.tv_sale_qty));//销量
            listTextView.add(holder.getView(R.id.tv_sale_amount));//销售金额
            listTextView.add(holder.getView(R.id.tv_return_qty));//退货数
            listTextView.add(holder.getView(R.id.tv_return_amount));//退货金额
            listTextView.add(holder.getView(R.id.tv_return_rate));//退货率
            listTextView.add(holder.getView(R.id.tv_profit));//毛利
            listTextView.add(holder.getView(R.id.tv_stock));//当前库存
            listTextView.add(holder.getView(R.id.tv_stock_able));//可用数
            listTextView.add(holder.getView(R.id.tv_sale_avg_price));//销售均价
            listTextView.add(holder.getView(R.id.tv_profit_amount_rate));//毛利率

            listTextView.add(holder.getView(R.id.tv_net_sale_qty));//净销量
            listTextView.add(holder.getView(R.id.tv_un_io_qty));//未发数
            listTextView.add(holder.getView(R.id.tv_purchase_qty));//采购在途

            // With the six default labels, slots 0–5 show values and slots 6–12 are GONE. With two
            // labels, slot 2 is INVISIBLE and keeps its space, and slots 3–12 collapse.
            for (int i = 0; i < listTextView.size(); i++) {
                TextView textView = listTextView.get(i);
                if (i < itemArray.size()) {
                    textView.setText(map.get(itemArray.get(i)));
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(i < 3 ? View.INVISIBLE : View.GONE);
                }
            }
        }

    }
}
