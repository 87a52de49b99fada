/*
 * Binds one product-report row per ReportModel: a picture/name block, a spec column whose text
 * depends on the show type, and up to fourteen metric TextViews. Which metrics appear, and in what
 * order, comes from itemArray: label i picks the value for the i-th slot from a label-to-value map
 * built on each bind. Layout flags (isRightShow, isHorShow, forbidPic, showToRightArrow) are read
 * during convert. Setters other than setItemArray only store their flag, so callers must refresh
 * the list for existing rows to change.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.MLinearLayout;
import com.tortarel.JustErp.lib.style.view.MTextView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.model.GoodsReportDetailShowType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodsReportNewAdapter extends BaseQuickAdapter<ReportModel, BaseViewHolder> {

    /**
     * When true the metric columns are shown and filled; when false convert skips building metric
     * values, and layout_right is INVISIBLE.
     */
    public boolean isRightShow = true;
    /**
     * Selects the horizontal variant: layout_left_hor instead of layout_left, a wider spec column
     * and up to 10 spec lines instead of 2.
     */
    public boolean isHorShow = false;
    /**
     * Hides the picture block with GONE rather than INVISIBLE; with isRightShow false it also
     * reveals layout_spec.
     */
    public boolean forbidPic = false;
    private GoodsReportDetailShowType mShowType = GoodsReportDetailShowType.SPEC;
    /**
     * Decimal places for amounts, read once when the adapter is built, so later config changes do
     * not reach this instance.
     */
    private int floatLength = UserConfigManager.getSkuPriceDot();
    public boolean showToRightArrow;

    /**
     * Ordered metric labels; the default holds six. Each label must match a key of the map built
     * in convert to get a value.
     */
    private ArrayList<String> itemArray;

    public GoodsReportNewAdapter() {
        super(R.layout.item_goods_report2);

        itemArray = new ArrayList<>();
        itemArray.add("销量");
        itemArray.add("销售金额");
        itemArray.add("退货数");
        itemArray.add("退货金额");
        itemArray.add("退货率");
        itemArray.add("毛利");
        showToRightArrow = false;
    }

    /**
     * Replaces the label order and rebinds all rows at once.
     */
    public void setItemArray(ArrayList<String> itemArray) {
        this.itemArray = itemArray;
        notifyDataSetChanged();
    }

    public void setShowType(GoodsReportDetailShowType type) {
        mShowType = type;
    }

    public void setRightShow(boolean rightShow) {
        isRightShow = rightShow;
    }

    public void setForbidPic(boolean forbidPic) {
        this.forbidPic = forbidPic;
    }

    public void setHorShow(boolean horShow) {
        isHorShow = horShow;
    }


    public boolean getIsHorShow() {
        return isHorShow;
    }

    /**
     * mContext must be a BaseActivity because image loading goes through it, or the cast fails.
     */
    @Override
    protected void convert(BaseViewHolder helper, ReportModel item) {
        // Rows with no iId whose propertiesValue contains 小计 are treated as subtotal rows and get
        // a flat grey fill; all others get the underlined background.
        if (StringUtil.isEmpty(item.iId) && null != item.propertiesValue && item.propertiesValue.contains("小计")) {
            helper.setBackgroundColor(R.id.layout_content, Color.parseColor("#f9f9f9"));
        } else {
            helper.setBackgroundRes(R.id.layout_content, R.drawable.layer_underline_gray2);
        }
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(item.pic, (ImageView) helper.getView(R.id.iv_goods), 2);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(item.pic, (ImageView) helper.getView(R.id.iv_goods_hor), 2);

        helper.setText(R.id.tv_name, item.iId);
        helper.setText(R.id.tv_name_hor, item.iId);

        if (isHorShow) {
            helper.getView(R.id.layout_left).setVisibility(View.GONE);
            // Picture block is VISIBLE only when metrics are hidden and pictures allowed, GONE
            // when pictures are forbidden, otherwise INVISIBLE so it keeps its width; e.g.
            // isRightShow true and forbidPic false gives INVISIBLE.
            helper.getView(R.id.layout_left_hor).setVisibility(!isRightShow && !forbidPic ? View.VISIBLE : forbidPic ? View.GONE : View.INVISIBLE);
        } else {
            helper.getView(R.id.layout_left).setVisibility(!isRightShow && !forbidPic ? View.VISIBLE : forbidPic ? View.GONE : View.INVISIBLE);
            helper.getView(R.id.layout_left_hor).setVisibility(View.GONE);
        }

        // The spec column appears only when metrics are hidden and pictures are forbidden.
        helper.getView(R.id.layout_spec).setVisibility(!isRightShow && forbidPic ? View.VISIBLE : View.INVISIBLE);
        helper.getView(R.id.layout_right).setVisibility(isRightShow ? View.VISIBLE : View.INVISIBLE);
        helper.getView(R.id.iv_arrow_spec).setVisibility(showToRightArrow ? View.VISIBLE : View.GONE);

        // Picks the field for tv_spec; SPEC and PURCHASE_IN share propertiesValue. A type not
        // listed leaves tv_spec unchanged.
        switch (mShowType) {
            case SPEC:
            case PURCHASE_IN:
                helper.setText(R.id.tv_spec, item.propertiesValue);
                break;
            case SHOP:
                helper.setText(R.id.tv_spec, item.shopName);
                break;
            case USER:
                helper.setText(R.id.tv_spec, item.creatorName);
                break;
            case DRP:
                helper.setText(R.id.tv_spec, item.cusName);
                break;
            case SUPPLIER:
                helper.setText(R.id.tv_spec, item.supplierName);
                break;
            case CATEGORY:
                helper.setText(R.id.tv_spec, item.category);
        }
        // customer, supplier and category rows are shown highlighted
        boolean important = mShowType == GoodsReportDetailShowType.DRP || mShowType == GoodsReportDetailShowType.SUPPLIER ||
                mShowType == GoodsReportDetailShowType.CATEGORY;

        // Spec width is a share of MTextView.width: for 1080, horizontal gives 540 and vertical
        // 1080 * 0.274 = 295.92, truncated to 295.
        int specWidth = (int) (MTextView.width * (isHorShow ? 0.5 : 0.274));
        MLinearLayout layout = helper.getView(R.id.layout_spec);
        layout.setmWidth(specWidth);
        layout.invalidate();

        helper.setTextColor(R.id.tv_spec, Color.parseColor(important ? "#507CF7" : "#262A2E"));
        ((TextView) helper.getView(R.id.tv_spec)).setMaxLines(isHorShow ? 10 : 2);

        if (isRightShow) {
            HashMap<String, String> map = new HashMap<>();
            boolean isShowCostPrice = UserConfigManager.getIsShowCostPrice();
            boolean isShowSalePrice = UserConfigManager.getIsShowSalePrice();
            // Dividing by "1" at floatLength scale formats each amount to the configured number of
            // decimals.
            String saleAmount = CurrencyUtil.div(item.saleAmount, "1", floatLength);
            String returnAmount = CurrencyUtil.div(item.returnAmount, "1", floatLength);
            String profitAmount = CurrencyUtil.div(item.profitAmount, "1", floatLength);
            String avgPrice = CurrencyUtil.div(item.saleAvgPrice, "1", floatLength);
            String costPriceStr = CurrencyUtil.div(item.costPrice, "1", floatLength);

            // Keys are the labels itemArray may hold; amount, profit and price entries are masked
            // with asterisks when the user may not see sale or cost prices.
            map.put("销量", item.saleQty);
            map.put("未发数", item.saleUnIoQty);
            map.put("净销量", item.netSaleQty);
            map.put("销售金额", isShowSalePrice ? saleAmount : "**");
            map.put("退货数", item.returnQty);
            map.put("退货金额", isShowSalePrice ? returnAmount : "**");
            map.put("退货率", item.returnRate);
            map.put("毛利", isShowCostPrice ? profitAmount : "**");
            // A null margin rate is shown as an empty string rather than passed on.
            map.put("毛利率", isShowCostPrice ? (item.profitAmountRate == null ? "" : item.profitAmountRate) : "**");
            map.put("库存", item.stockQty);
            map.put("可用数", item.orderAble);
            map.put("采购入库", item.inQty);
            map.put("采购退货", item.outQty);
            map.put("订单数", item.orderQty);
            map.put("采购在途", item.purchaseQty);
            map.put("成本价", isShowCostPrice ? costPriceStr : "***");
            map.put("销售均价", isShowSalePrice ? avgPrice : "**");

            // Fourteen slots in fixed screen order; slot i receives the value for itemArray label
            // i.
            List<TextView> list = new ArrayList<>();
            list.add((TextView) helper.getView(R.id.tv_sale_qty));
            list.add((TextView) helper.getView(R.id.tv_sale_amount));
            list.add((TextView) helper.getView(R.id.tv_return_qty));
            list.add((TextView) helper.getView(R.id.tv_return_amount));
            list.add((TextView) helper.getView(R.id.tv_return_rate));
            list.add((TextView) helper.getView(R.id.tv_profit));
            list.add((TextView) helper.getView(R.id.tv_stock));
            list.add((TextView) helper.getView(R.id.tv_stock_able));
            list.add((TextView) helper.getView(R.id.tv_sale_avg_price));
            list.add((TextView) helper.getView(R.id.tv_profit_amount_rate));
            list.add((TextView) helper.getView(R.id.tv_net_sale_qty));
            list.add((TextView) helper.getView(R.id.tv_un_io_qty));
            list.add((TextView) helper.getView(R.id.tv_purchase_qty));
            list.add((TextView) helper.getView(R.id.tv_cost_price));

            // Slots past itemArray's size are hidden: the first three stay INVISIBLE and keep
            // their space, the rest are GONE. With 2 labels, slot 2 is INVISIBLE and slots 3 to 13
            // are GONE; labels past the fourteenth are ignored.
            for (int i = 0; i < list.size(); i++) {
                TextView tv = list.get(i);
                if (i < itemArray.size()) {
                    tv.setVisibility(View.VISIBLE);
                    // A label with no entry in map yields null, which the TextView shows as empty.
                    tv.setText(map.get(itemArray.get(i)));
                } else {
                    tv.setVisibility(i < 3 ? View.INVISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Only stored; it takes effect as each row is next bound.
     */
    public void setShowToRightArrow(boolean showToRightArrow) {
        this.showToRightArrow = showToRightArrow;
    }

}
