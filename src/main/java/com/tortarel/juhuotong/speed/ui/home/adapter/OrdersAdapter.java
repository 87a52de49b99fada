/*
 * Turns each OrderItemModel into one order row of a recycler list, and removes orders whose oId
 * repeats from the adapter's data. The row's look depends on the adapter-wide mShowTypeEnum: it
 * sets whether the checkbox or the handle button shows, the dimming, and the double-click control.
 * It also depends on the item's status enum and its two label sources. convert draws the label
 * chips into a FlowLayout and recycles the detached TextViews through mCacheLabelsTextArray, which
 * getLabelText draws from. addData and setNewData both pass the data through getRepeatModels and
 * then filter, so later rows with an oId already seen are dropped.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.style.view.MRelativeLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.TextMoreStyle;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.TextViewEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.contract.OrderStatusEnum;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderItemModel;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.activity.OrdersPrintActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrdersAdapter extends BaseQuickAdapter<OrderItemModel, BaseViewHolder> {
    private ShowTypeEnum mShowTypeEnum = ShowTypeEnum.NORMAL;
    /**
     * Label texts that are never drawn as grey chips from getLabels2List; the loop near the end of
     * convert skips any entry found here.
     */
    private final ArrayList<String> systemLabelArray = new ArrayList<String>() {{
        add("采购推单");
        add("订单确认");
        add("欠款签收");
        add("代客下单");
        add("货运交接");
        add("月结签收");
        add("自助下单");
        add("档口收货");
        add("结清签收");
        add("现结");
        add("分批发货");
        add("享");
    }};
    /**
     * Pool of label TextViews taken off flow_labels in earlier binds; getLabelText may hand one
     * back if it has no parent.
     */
    private final ArrayList<TextView> mCacheLabelsTextArray = new ArrayList<>();

    /**
     * Changing the mode does not refresh the list by itself; rows already bound keep their old
     * look until they are bound again.
     */
    public void setmShowTypeEnum(ShowTypeEnum mShowTypeEnum) {
        this.mShowTypeEnum = mShowTypeEnum;
    }

    public ShowTypeEnum getShowTypeEnum() {
        return this.mShowTypeEnum;
    }

    public OrdersAdapter() {
        super(R.layout.item_order_new);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderItemModel item) {
        TextView tvRemark = helper.getView(R.id.tv_remark);
        tvRemark.setText("备注：" + item.remark);
        ((View) tvRemark.getParent()).setVisibility(StringUtil.isEmpty(item.remark) ? View.GONE : View.VISIBLE);
        ViewUtil.setRightBtnImg(tvRemark, 0, 0, 15, 15);
        helper.addOnClickListener(R.id.btn_edit_remark);

        OrderStatusEnum orderStatusEnum = item.getOrderStatusEnum();
        // Only in PURCHASE_ORDER mode: an order labelled "订单未确认" or "已作废" is forced to show
        // unchecked, whatever isSelected says, and it is dimmed below.
        boolean isHasUnConfirmOrCancelledG = mShowTypeEnum == ShowTypeEnum.PURCHASE_ORDER && item.labelsMap != null && (item.labelsMap.contains("订单未确认") || item.labelsMap.contains("已作废"));
        // The checkbox shows in every mode except NORMAL and UNSHIPPED_ORDER.
        helper.setVisible(R.id.check_item, mShowTypeEnum != ShowTypeEnum.NORMAL && mShowTypeEnum != ShowTypeEnum.UNSHIPPED_ORDER);
        helper.addOnClickListener(R.id.iv_handle_order);
        helper.addOnClickListener(R.id.layout_content);
        helper.setText(R.id.tv_drp_name, item.cusName);
        helper.setText(R.id.tv_o_id, item.oId + "(");
        helper.setText(R.id.tv_creator, item.creatorName);
        helper.setChecked(R.id.check_item, item.isSelected && !isHasUnConfirmOrCancelledG);
        boolean isNormal = mShowTypeEnum == ShowTypeEnum.NORMAL;
        helper.setVisible(R.id.iv_handle_order, isNormal);
        helper.setVisible(R.id.view_right_room, !isNormal);
        // Base dimming; the two checks after this may call setAlpha again, and the last call wins,
        // so their order matters.
        helper.setAlpha(R.id.layout_content, (isHasUnConfirmOrCancelledG || orderStatusEnum == OrderStatusEnum.CANCELLED || item.isSplit() || item.isMerged()) ? 0.7f : 1);

        //订单未确认显示状态
        if ((mShowTypeEnum == ShowTypeEnum.PRINT_LOT || mShowTypeEnum == ShowTypeEnum.PRINT_MERGE) && !UserConfigManager.getIsPurchasePushCalcAr() && item.labelsMap != null && item.labelsMap.contains("订单未确认") && mContext instanceof OrdersPrintActivity) {
            helper.setAlpha(R.id.layout_content, 0.8f);

        }
        if (mShowTypeEnum == ShowTypeEnum.PAY_LOT && item.labelsMap != null && item.labelsMap.contains("订单未确认")) {
            helper.setAlpha(R.id.layout_content, 0.4f);
        }
        MRelativeLayout relativeLayout = helper.getView(R.id.layout_content);
        relativeLayout.setDoubleClickControl(mShowTypeEnum == ShowTypeEnum.NORMAL || mShowTypeEnum == ShowTypeEnum.UNSHIPPED_ORDER);

        String orderDate = item.orderDate;
        if (orderDate != null && orderDate.length() > 16) {
            orderDate = orderDate.substring(0, 16);
        }
        helper.setText(R.id.tv_date, orderDate);
        // The handle button stays visible in NORMAL mode but fades to 0.2 when the item has no
        // button labels (null or empty).
        helper.getView(R.id.iv_handle_order).setAlpha(item.labelsBtn == null || item.labelsBtn.size() == 0 ? 0.2f : 1);
        //op单未确认,订单未确认
        boolean isDdwqr = item.labelsMap != null && !item.labelsMap.contains("已作废") && (item.getLabels2List().contains("预约退货") && !item.getLabels2List().contains("订单确认") || item.labelsMap.contains("订单未确认"));
        //作废
        boolean isZf = item.labelsMap != null && item.labelsMap.contains("已作废");
        //客户已签收
        boolean isKhqs = !isZf && (item.labelsMap != null && item.labelsMap.contains("客户已签收") || item.getLabels2List().contains("结清签收") || item.getLabels2List().contains("月结签收") || item.getLabels2List().contains("欠款签收") || item.getLabels2List().contains("放弃签收"));
        boolean isStorer = !isZf && item.labelsMap != null && item.labelsMap.contains("档口收货");
        boolean isExConnect = !isZf && item.getLabels2List().contains("货运交接");
        helper.getView(R.id.ddwqr_sign_img).setVisibility(isDdwqr ? View.VISIBLE : View.GONE);
        //状态优先级（客户已签收 > 档口收货 > 货运交接 > 无）
        if (isKhqs) {
            helper.setVisible(R.id.khqs_sign_img, isKhqs);
            helper.setVisible(R.id.storer_sign_img, false);
            helper.setVisible(R.id.hyjj_sign_img, false);
        } else if (isStorer) {
            helper.setVisible(R.id.khqs_sign_img, false);
            helper.setVisible(R.id.storer_sign_img, isStorer);
            helper.setVisible(R.id.hyjj_sign_img, false);
        } else if (isExConnect) {
            helper.setVisible(R.id.khqs_sign_img, false);
            helper.setVisible(R.id.storer_sign_img, false);
            helper.setVisible(R.id.hyjj_sign_img, isExConnect);
        } else {
            helper.setVisible(R.id.khqs_sign_img, false);
            helper.setVisible(R.id.storer_sign_img, false);
            helper.setVisible(R.id.hyjj_sign_img, false);
        }

        // The signed stamp's image is picked even when the stamp is hidden; the first matching
        // label in this order wins, and khqs_img2 is the fallback.
        if (item.getLabels2List().contains("结清签收")) {
            helper.setBackgroundRes(R.id.khqs_sign_img, R.drawable.jqqs_img);
        } else if (item.getLabels2List().contains("月结签收")) {
            helper.setBackgroundRes(R.id.khqs_sign_img, R.drawable.yjqs_img2);
        } else if (item.getLabels2List().contains("欠款签收")) {
            helper.setBackgroundRes(R.id.khqs_sign_img, R.drawable.qkqh_img2);
        } else if (item.getLabels2List().contains("放弃签收")) {
            helper.setBackgroundRes(R.id.khqs_sign_img, R.drawable.fqqs_img2);
        } else {
            helper.setBackgroundRes(R.id.khqs_sign_img, R.drawable.khqs_img2);
        }

        helper.setText(R.id.tv_qty, getAllQtyStr(item));
        // Both branches set the margin and the voided marker, so a recycled row never keeps the
        // other state. Cancelled rows pull the icon column 12dp past the edge and show iv_voided;
        // all other rows use a 20dp margin.
        if (orderStatusEnum == OrderStatusEnum.CANCELLED) {
            //右边ICON位置
            LinearLayout view = helper.getView(R.id.iv_image_ll);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.rightMargin = IntEKt.dp2px(-12);
            view.setLayoutParams(layoutParams);
            ViewEKt.setNewVisibility(helper.getView(R.id.iv_voided), View.VISIBLE);
        } else {
            LinearLayout view = helper.getView(R.id.iv_image_ll);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.rightMargin = IntEKt.dp2px(20);
            view.setLayoutParams(layoutParams);
            ViewEKt.setNewVisibility(helper.getView(R.id.iv_voided), View.GONE);
        }
        //数量零件
        if (orderStatusEnum == OrderStatusEnum.NO_SENT || orderStatusEnum == OrderStatusEnum.SENDING_NO_SENT) {
            View v = helper.getView(R.id.v_qty);
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = -1;
            v.setLayoutParams(layoutParams);
            v.setBackgroundResource(orderStatusEnum == OrderStatusEnum.NO_SENT ? R.drawable.rectangle_accentblue_2d0d0d2dr : R.drawable.rectangle_accentgreen_2d0d0d2dr);
            ViewEKt.setNewVisibility(v, View.VISIBLE);
            String unSendLabel1 = item.getLabels2List().contains("预约退货") ? "待退" : "未发";
            // A pending-return order shows the absolute return count: backQty -3 shows 3 after the
            // "待退" prefix. Any other order shows arrearsQty after "未发".
            int qty = item.getLabels2List().contains("预约退货") ? Math.abs(item.backQty) : item.arrearsQty;
            TextViewEKt.setMoreStyle(helper.getView(R.id.tv_qty_unsent), TextMoreStyle.builder(unSendLabel1).setTextSize(IntEKt.dp2px(13)).setTextColor(Color.parseColor("#507CF7")).setTextStyle(0).setTextGravity(17).build(), TextMoreStyle.builder(StringEKt.formatNumber("" + qty)).setTextSize(IntEKt.dp2px(18)).setTextStyle(1).build(), TextMoreStyle.builder("件").setTextSize(IntEKt.dp2px(13)).setTextStyle(0).setTextGravity(17).build());
        } else if (orderStatusEnum == OrderStatusEnum.SENT) {
            ViewEKt.setNewVisibility(helper.getView(R.id.v_qty), View.INVISIBLE);
            TextViewEKt.setMoreStyle(helper.getView(R.id.tv_qty_unsent), TextMoreStyle.builder("全部发货").setTextSize(IntEKt.dp2px(13)).setTextStyle(0).setTextColor(Color.parseColor("#262A2E")).build());
        } else if (item.isSplit() || item.isMerged()){
            ViewEKt.setNewVisibility(helper.getView(R.id.v_qty), View.INVISIBLE);
            TextViewEKt.setMoreStyle(helper.getView(R.id.tv_qty_unsent), TextMoreStyle.builder(item.statusText).setTextSize(IntEKt.dp2px(13)).setTextStyle(0).setTextColor(Color.parseColor("#262A2E")).build());
        } else if(orderStatusEnum == OrderStatusEnum.PARTIAL || orderStatusEnum == OrderStatusEnum.SENDING_PARTIAL) {
            View v = helper.getView(R.id.v_qty);
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = IntEKt.dp2px(30);
            v.setLayoutParams(layoutParams);
            v.setBackgroundResource(orderStatusEnum == OrderStatusEnum.PARTIAL ? R.drawable.rectangle_accentblue_0d0d0d2dr : R.drawable.rectangle_accentgreen_0d0d0d2dr);
            ViewEKt.setNewVisibility(v, View.VISIBLE);
            TextViewEKt.setMoreStyle(helper.getView(R.id.tv_qty_unsent), TextMoreStyle.builder("未发").setTextSize(IntEKt.dp2px(13)).setTextStyle(0).setTextGravity(17).setTextColor(Color.parseColor("#507CF7")).build(), TextMoreStyle.builder(StringEKt.formatNumber(item.arrearsQty + "")).setTextSize(IntEKt.dp2px(18)).setTextStyle(1).build(), TextMoreStyle.builder("件").setTextSize(IntEKt.dp2px(13)).setTextStyle(0).setTextGravity(17).build());
        } else {
            ViewEKt.setNewVisibility(helper.getView(R.id.v_qty), View.INVISIBLE);
            TextViewEKt.setMoreStyle(helper.getView(R.id.tv_qty_unsent), TextMoreStyle.builder("未发").setTextSize(IntEKt.dp2px(13)).setTextStyle(0).setTextGravity(17).setTextColor(Color.parseColor("#262A2E")).build(), TextMoreStyle.builder(StringEKt.formatNumber(item.arrearsQty + "")).setTextSize(IntEKt.dp2px(18)).setTextStyle(1).setTextColor(Color.parseColor("#262A2E")).build(), TextMoreStyle.builder("件").setTextSize(IntEKt.dp2px(13)).setTextStyle(0).setTextGravity(17).setTextColor(Color.parseColor("#262A2E")).build());
        }
        //数量零件 结束

        String payAmount = item.payAmount;
        // An empty payAmount shows "0.00"; otherwise it is formatted to two decimals by
        // StringEKt.formatNumber.
        if (!StringUtil.isEmpty(payAmount)) {
            payAmount = StringEKt.formatNumber(payAmount, 2, true);
        } else {
            payAmount = "0.00";
        }
        // When showing sale prices is switched off, only " ***" follows the "共" prefix.
        helper.setText(R.id.tv_amount, "共" + (UserConfigManager.getIsShowSalePrice() ? payAmount : " ***"));

        // && binds tighter than ||, so cancelled, split and merged orders show the settled text
        // even when labelsMap is null.
        if (orderStatusEnum == OrderStatusEnum.CANCELLED || item.isSplit() || item.isMerged() || item.labelsMap != null && item.labelsMap.contains("已结清")) {
            ViewEKt.setNewVisibility(helper.getView(R.id.v_amount), View.INVISIBLE);
            TextViewEKt.setMoreStyle(helper.getView(R.id.tv_money), TextMoreStyle.builder("已结清").setTextSize(IntEKt.dp2px(13)).setTextStyle(0).setTextColor(Color.parseColor("#262A2E")).build());
        } else {
            View v = helper.getView(R.id.v_amount);
            // Compares the absolute values, so a payAmount of 100 and a waitPayAmount of -100
            // count as equal. When they are equal, the whole amount is still open and the red bar
            // fills the row; otherwise it is 30dp tall.
            boolean isCashOut = NumberUtils.compareTo(NumberUtils.abs(item.payAmount), NumberUtils.abs(item.waitPayAmount)) == 0;
            if (isCashOut) {
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = -1;
                v.setLayoutParams(layoutParams);
                v.setBackgroundResource(R.drawable.rectangle_f95757_2d0d0d2dr);
            } else {
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = IntEKt.dp2px(30);
                v.setLayoutParams(layoutParams);
                v.setBackgroundResource(R.drawable.rectangle_f95757_0d0d0d2dr);
            }
            ViewEKt.setNewVisibility(v, View.VISIBLE);
            // The "待收" prefix needs labelsMap to contain "欠"; a null labelsMap falls to "待退". The
            // amount is masked as "***" when prices are hidden.
            TextViewEKt.setMoreStyle(helper.getView(R.id.tv_money), TextMoreStyle.builder((item.labelsMap != null && item.labelsMap.contains("欠") ? "待收" : "待退")).setTextSize(IntEKt.dp2px(13)).setTextColor(Color.parseColor("#F95757")).setTextStyle(0).setTextGravity(17).build(), TextMoreStyle.builder((UserConfigManager.getIsShowSalePrice() ? StringEKt.formatNumber(item.waitPayAmount + "", 2, true) : "***")).setTextSize(IntEKt.dp2px(18)).setTextStyle(1).build());
        }


        FlowLayout flowLayout = helper.getView(R.id.flow_labels);
        // Always takes child 0 until none are left. Each removed view that is now detached and not
        // yet pooled goes back into the cache, so the same view is never pooled twice.
        while (flowLayout.getChildCount() > 0) {
            TextView view = (TextView) flowLayout.getChildAt(0);
            flowLayout.removeView(view);
            if (view.getParent() == null && !mCacheLabelsTextArray.contains(view)) {
                mCacheLabelsTextArray.add(view);
            }
        }
        // The item's own system labels, skipping empty ones, are drawn first with the light blue
        // background; this list is the item's field, not the adapter's systemLabelArray.
        if (item.systemLabelArray != null) {
            for (String labelStr : item.systemLabelArray) {
                if (StringUtil.isNotEmpty(labelStr)) {
                    TextView view = getLabelText();
                    flowLayout.addView(view);
                    view.setText(labelStr);
                    view.setBackgroundResource(R.drawable.shape_lightbluebg_2dp);
                }
            }
        }
        // Then every non-empty getLabels2List entry that is not in the adapter's systemLabelArray
        // is drawn with the grey frame.
        for (String labelStr : item.getLabels2List()) {
            if (!systemLabelArray.contains(labelStr) && StringUtil.isNotEmpty(labelStr)) {
                TextView view = getLabelText();
                flowLayout.addView(view);
                view.setText(labelStr);
                view.setBackgroundResource(R.drawable.shape_roundconer_frame_gray2_2px);

            }
        }

    }

    /**
     * If the pool holds more than 70 views it is emptied and a new view is built. Otherwise it
     * returns pool entry 0 when that view has no parent, without taking it out of the pool.
     */
    private TextView getLabelText() {
        if (mCacheLabelsTextArray.size() > 70) {
            mCacheLabelsTextArray.clear();
        } else if (!mCacheLabelsTextArray.isEmpty()) {
            TextView cacheLabelsTextView = mCacheLabelsTextArray.get(0);
            if (cacheLabelsTextView.getParent() == null) {
                return cacheLabelsTextView;
            }
        }
        TextView view = new TextView(mContext);
        // 13 times the screen density gives a pixel size, set with COMPLEX_UNIT_PX; at density 3
        // that is 39px.
        int size = (int) (mContext.getResources().getDisplayMetrics().density * 13.0f);
        view.setTextColor(Color.parseColor("#262A2E"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        LinearLayout.LayoutParams ll_right_layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_right_layoutParams.rightMargin = ViewUtil.dp2px(mContext, 6);
        ll_right_layoutParams.bottomMargin = ViewUtil.dp2px(mContext, 10);
        view.setPadding(ViewUtil.dp2px(mContext, 4), ViewUtil.dp2px(mContext, 2), ViewUtil.dp2px(mContext, 4), ViewUtil.dp2px(mContext, 2));
        view.setLayoutParams(ll_right_layoutParams);
        view.setBackgroundResource(R.drawable.shape_roundconer_frame_gray2_2px);
        return view;
    }


    /**
     * Only sales gives "共5件", and only returns gives "共-2件" for backQty -2. Any other case,
     * including both zero, uses the combined form: saleQty 5 and backQty -2 gives "共5/-2件", and
     * zero and zero gives "共0/-0件".
     */
    private String getAllQtyStr(OrderItemModel item) {
        String qtyStr;
        if (item.saleQty != 0 && item.backQty == 0) {
            qtyStr = "共" + item.saleQty + "件";
        } else if (item.saleQty == 0 && item.backQty != 0) {
            qtyStr = "共-" + Math.abs(item.backQty) + "件";
        } else {
            qtyStr = "共" + item.saleQty + "/-" + Math.abs(item.backQty) + "件";
        }
        return qtyStr;
    }

    @Override
    public void addData(Collection<? extends OrderItemModel> newData) {
        super.addData(newData);
        List<OrderItemModel> dataList = this.getData();
        if (dataList != null) {
            ArrayList<OrderItemModel> repeatModels = getRepeatModels(dataList);
            filter(dataList, repeatModels, false);
            if (repeatModels != null && !repeatModels.isEmpty()) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setNewData(List<OrderItemModel> data) {
        // Dedupes the list passed in after handing it to the parent; no extra redraw is requested
        // here.
        super.setNewData(data);
        if (data != null) {
            ArrayList<OrderItemModel> repeatModels = getRepeatModels(data);
            filter(data, repeatModels, true);
        }
    }

    /**
     * When duplicates exist, it shows a toast and sends one event. The event text is "new" or
     * "add" followed by each duplicate oId with two spaces after it, e.g. "addA  B  ". It then
     * removes the duplicates from data.
     */
    public void filter(List<OrderItemModel> data, ArrayList<OrderItemModel> repeatModels, boolean isNew) {
        if (repeatModels != null && repeatModels.size() > 0) {
            ToastUtil.getInstance().showToast(isNew ? "new重复" : "add重复");
            String repeatList = "";
            for (OrderItemModel repeat : repeatModels) {
                repeatList += repeat.oId + "  ";
            }
            UMengEvent.addOrderRepeatShowEvent(mContext, true, (isNew ? "new" : "add") + repeatList);
            data.removeAll(repeatModels);
        }
    }

    /**
     * Keeps the first row for each oId and collects each later one. For oIds [1, 2, 1] it returns
     * only the third row. It returns null for an empty list, and an empty list when nothing
     * repeats.
     */
    public ArrayList<OrderItemModel> getRepeatModels(List<OrderItemModel> data) {
        ArrayList<String> oids = new ArrayList<>();
        ArrayList<OrderItemModel> repeatModels = null;
        for (OrderItemModel model : data) {
            if (!oids.contains(model.oId)) {
                if (repeatModels == null) {
                    repeatModels = new ArrayList<>();
                }
                oids.add(model.oId);
            } else {
                repeatModels.add(model);
            }
        }
        return repeatModels;
    }


    /**
     * Selects how convert draws rows; NORMAL is the default and shows the handle button instead of
     * the checkbox.
     */
    public enum ShowTypeEnum {
        NORMAL,
        PRINT_LOT,//批量打印
        PRINT_MERGE,//合并打印
        SHARE_MERGE,//分享合并
        PURCHASE_ORDER,//采购订单
        PAY_LOT,//批量结算
        UNSHIPPED_ORDER //未发货订单
    }


}
