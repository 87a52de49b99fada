/*
 * Binds each delivery order row: date, customer, order number, a status badge chosen by the
 * current tab, quantity and amount, payment status text, warehouse, shipper or returner name,
 * pickup code, remark and at most one sign-off image. The tab, the fallback order type, the
 * settled flag and the hide-menu flag are set through setters and read on every bind. Only
 * setSaleOrderClear rebinds the rows itself, so after the other setters the caller must refresh
 * the list. Checkbox clicks write the selection back into the model, and the clickable areas carry
 * the item as a tag for the child-click listener.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.TextMoreStyle;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.TextViewEKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliveryOrderItemModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.model.InoutOrderTabEnum;

public class DeliveryOrderAdapter extends BaseQuickAdapter<DeliveryOrderItemModel, BaseViewHolder> {

    /**
     * Current tab, starting on the wait-confirmed tab. On that tab the checkbox shows, the left
     * area and the menu are hidden, and the badge is red.
     */
    private InoutOrderTabEnum mOrderTabEnum = InoutOrderTabEnum.WAIT_CONFIRMED;

    public boolean hideCheckBox;

    private boolean hideMoreView; //是否隐藏更多模块，

    /**
     * When true, the payment status text stays hidden even on the confirmed tab.
     */
    private boolean isSaleOrderClear;//销售单是否结清

    /**
     * Fallback type used by isOutOrder only when an item has no type of its own. It is compared
     * with equals, so it must not be null.
     */
    private String orderType = "";

    public void setmOrderTabEnum(InoutOrderTabEnum mOrderTabEnum) {
        this.mOrderTabEnum = mOrderTabEnum;
    }

    public void setHideMoreView(boolean hideMoreView) {
        this.hideMoreView = hideMoreView;
    }

    public void setSaleOrderClear(boolean saleOrderClear) {
        this.isSaleOrderClear = saleOrderClear;
        // Rebinds every row at once so the payment status visibility follows the new flag without
        // a separate refresh.
        notifyDataSetChanged();
    }

    public void setOrderType(String type) {
        this.orderType = type;
    }

    /**
     * An item's own non-empty type decides; the adapter-wide orderType applies only when it is
     * empty. For example, an empty type with orderType "销售出仓" gives true, while a type of "x"
     * gives false whatever orderType is.
     */
    private boolean isOutOrder(DeliveryOrderItemModel item){
        if (StringUtil.isNotEmpty(item.type)) {
            return item.type.equals("销售出仓");
        }
        return orderType.equals("销售出仓");
    }

    public DeliveryOrderAdapter() {
        super(R.layout.item_delivery_order);
    }

    /**
     * One listener is shared by every row's checkbox. At click time it reads the item from the
     * box's tag and stores the checked state in the model, so a recycled row restores the right
     * state on its next bind.
     */
    private final View.OnClickListener onClickListener = (view) -> {
        CheckBox checkBox = (CheckBox) view;
        DeliveryOrderItemModel item = (DeliveryOrderItemModel)checkBox.getTag();
        item.isSelected = checkBox.isChecked();
    };

    @Override
    protected void convert(BaseViewHolder helper, DeliveryOrderItemModel item) {
        // The price-visibility setting is read on each bind, so the amount and the pending amount
        // follow the current configuration.
        boolean isShowSalePrice= UserConfigManager.getIsShowSalePrice();
        CheckBox box = helper.getView(R.id.box);
        ViewUtil.setLeftBtnImg(box, 18);
        box.setChecked(item.isSelected);
        box.setOnClickListener(onClickListener);
        String ioDateStr = item.ioDate;
        // Keeps only the text before the first space, so a value with a time part shows its date
        // part alone. ioDate must not be null here.
        if (ioDateStr.contains(" ")) {
            ioDateStr = item.ioDate.split(" ")[0];
        }

        // The print and share tags show only for "已出库" status, and the share tag also needs a
        // label containing "享".
        helper.setVisible(R.id.tv_tag_print, "已出库".equals(item.status) && item.isPrint);
        helper.setVisible(R.id.tv_tag_share, "已出库".equals(item.status) && item.labels != null && item.labels.contains("享"));
        helper.setText(R.id.tv_date, ioDateStr);
        helper.setText(R.id.tv_drp_name, item.cusName);
        helper.setText(R.id.tv_io_id,"单号：" +  item.ioId);

        refreshTypeUiStyle(helper, item);

        // Non-outbound orders show a negative quantity by changing the item itself. The startsWith
        // check stops a later bind from adding another sign, so "5" becomes "-5" once and stays
        // "-5".
        if (!isOutOrder(item) && item.qty != null && !item.qty.startsWith("-")) {
            item.qty = "-" + item.qty;
        }

        // The number is drawn bold at 16dp, followed by the unit at 13dp in normal weight.
        TextViewEKt.setMoreStyle(helper.getView(R.id.tv_qty),
                TextMoreStyle.builder(StringEKt.formatNumber(item.qty)).setTextSize(IntEKt.dp2px(16)).setTextStyle(Typeface.BOLD).build(),
                TextMoreStyle.builder("件").setTextSize(IntEKt.dp2px(13)).setTextStyle(Typeface.NORMAL).build()
        );

        helper.setText(R.id.tv_amount, isShowSalePrice ?  StringEKt.formatNumberPrice(item.payAmount) : "***");
        //要在已确认的tab里显示
        helper.setVisible(R.id.tv_pay_statu, mOrderTabEnum.equals(InoutOrderTabEnum.CONFIRMED) && !isSaleOrderClear);
        // The sign of the pending amount picks the text. Zero shows "(已结清)" in grey, positive
        // shows "(待收…)" and negative shows "(待退…)", both in red. For example, "12.5" gives "(待收"
        // plus the formatted 12.5 and ")", or "***" in place of the amount when prices are hidden.
        float wiatAmount = StringUtil.toFloat(item.wiatAmount);
        if (wiatAmount == 0) {
            helper.setText(R.id.tv_pay_statu, "(已结清)");
            helper.setTextColor(R.id.tv_pay_statu, helper.itemView.getResources().getColor(R.color.basic_two));
        } else if (wiatAmount > 0) {
            helper.setText(R.id.tv_pay_statu, "(待收"+(isShowSalePrice ?  StringEKt.formatNumberPrice(item.wiatAmount): "***")+")");
            helper.setTextColor(R.id.tv_pay_statu, helper.itemView.getResources().getColor(R.color.accent_red));
        } else if (wiatAmount < 0) {
            helper.setText(R.id.tv_pay_statu, "(待退"+(isShowSalePrice ?  StringEKt.formatNumberPrice(item.wiatAmount): "***")+")");
            helper.setTextColor(R.id.tv_pay_statu, helper.itemView.getResources().getColor(R.color.accent_red));
        }

        helper.setText(R.id.tv_wms, StringUtil.isEmpty(item.warehouse) ? "" : "仓库：" + item.warehouse);

        // Outbound orders show confirmName with "发货人：", and other orders show modifierName with
        // "退货人：". An empty name clears the text.
        String showName = isOutOrder(item) ? item.confirmName : item.modifierName;

        helper.setText(R.id.tv_name, StringUtil.isEmpty(showName) ? "" : "" + (isOutOrder(item) ? "发货人：" : "退货人：")+ showName);
        helper.setText(R.id.tv_express, item.pickupCode);
        helper.setText(R.id.tv_remark, item.remark);
        boolean isWaitConfirmed = mOrderTabEnum == InoutOrderTabEnum.WAIT_CONFIRMED;
        helper.setVisible(R.id.box, isWaitConfirmed);
        // The pickup code is never shown on the cancelled tab, even when present.
        boolean showPickupCode = !TextUtils.isEmpty(item.pickupCode) && mOrderTabEnum != InoutOrderTabEnum.CANCELLED;
        helper.setVisible(R.id.layout_express, showPickupCode && isOutOrder(item));
        boolean noRemark = TextUtils.isEmpty(item.remark);
        helper.setVisible(R.id.layout_remark, !noRemark);
        // The bottom area needs both a pickup code that may be shown and a remark. Unlike
        // layout_express, it does not check isOutOrder.
        helper.setVisible(R.id.layout_bottom, showPickupCode && !noRemark);

        helper.setVisible(R.id.left, !isWaitConfirmed);
        helper.setVisible(R.id.iv_menu, mOrderTabEnum == InoutOrderTabEnum.CONFIRMED);

        // These child views report clicks through the child-click listener. Each is tagged with
        // the item just below, so the handler can read it back.
        helper.addOnClickListener(R.id.layout_express);
        helper.addOnClickListener(R.id.box);
        helper.addOnClickListener(R.id.layout_content);
        helper.addOnClickListener(R.id.iv_menu);

        // The checkbox tag must be the item, because onClickListener casts the tag back when the
        // box is clicked.
        box.setTag(item);

        helper.setTag(R.id.layout_express, item);
        helper.setTag(R.id.layout_content, item);
        helper.setTag(R.id.iv_menu, item);

        // Sign-off labels are considered only on the confirmed tab. On other tabs all three flags
        // stay false and every image is hidden.
        boolean  showSign = mOrderTabEnum == InoutOrderTabEnum.CONFIRMED;

        boolean isKhqs = false;
        boolean isStorer = false;
        boolean isHyjj = false;
        // A customer sign-off label (any of four) wins over "档口收货", which wins over "货运交接", so at
        // most one flag ends up true. For example, labels holding both "档口收货" and "货运交接" set only
        // isStorer.
        if (showSign) {//支持结清签收标签
            if (item.labels != null && item.labels.contains("结清签收")) {
                isKhqs = true;
            } else if (item.labels != null && (item.labels.contains("结清签收") || item.labels.contains("月结签收")||item.labels.contains("欠款签收")||item.labels.contains("放弃签收"))) {
                isKhqs = true;
            } else {
                isKhqs = false;
            }
            //档口收货
            if (isKhqs) {
                isStorer = false;
            } else {
                if (item.labels != null&& item.labels.contains("档口收货")) {
                    isStorer = true;
                } else {
                    isStorer = false;
                }
            }
            //货运交接
            if (isKhqs||isStorer) {
                isHyjj = false;
            }  else {
                if (item.labels != null && item.labels.contains("货运交接")) {
                    isHyjj = true;
                } else {
                    isHyjj = false;
                }
            }
        }
        // All three visibilities are set on every bind, so a recycled row never keeps an image
        // from a previous item.
        if (isKhqs) {
            helper.setVisible(R.id.khqs_sign_img, isKhqs);
            helper.setVisible(R.id.storer_sign_img, false);
            helper.setVisible(R.id.hyjj_sign_img, false);
        }else if (isStorer) {
            helper.setVisible(R.id.khqs_sign_img, false);
            helper.setVisible(R.id.storer_sign_img, isStorer);
            helper.setVisible(R.id.hyjj_sign_img, false);
        } else if(isHyjj){
            helper.setVisible(R.id.khqs_sign_img, false);
            helper.setVisible(R.id.storer_sign_img, false);
            helper.setVisible(R.id.hyjj_sign_img, isHyjj);
        }else{
            helper.setVisible(R.id.khqs_sign_img, false);
            helper.setVisible(R.id.storer_sign_img, false);
            helper.setVisible(R.id.hyjj_sign_img, false);
        }

        // The first matching label in this order picks the sign-off image, whatever the tab. With
        // no match, khqs_img2 is used.
        if (item.labels != null && item.labels.contains("结清签收")) {
            helper.setBackgroundRes(R.id.khqs_sign_img, R.drawable.jqqs_img);
        } else if (item.labels != null && item.labels.contains("月结签收")) {
            helper.setBackgroundRes(R.id.khqs_sign_img, R.drawable.yjqs_img2);
        } else if (item.labels != null && item.labels.contains("欠款签收")) {
            helper.setBackgroundRes(R.id.khqs_sign_img, R.drawable.qkqh_img2);
        } else if (item.labels != null && item.labels.contains("放弃签收")) {
            helper.setBackgroundRes(R.id.khqs_sign_img, R.drawable.fqqs_img2);
        } else {
            helper.setBackgroundRes(R.id.khqs_sign_img, R.drawable.khqs_img2);
        }

        // Applied last, so it overrides the menu visibility set earlier from the tab.
        if (hideMoreView) {
            helper.setVisible(R.id.iv_menu, false);
        }
    }

    /**
     * 刷新单据类型的样式
     */
    private void refreshTypeUiStyle(BaseViewHolder baseViewHolder, DeliveryOrderItemModel item) {
        TextView textView = baseViewHolder.getView(R.id.tv_type);
        // The default branch covers every tab other than the two named ones, such as the cancelled
        // tab.
        switch (mOrderTabEnum) {
            case WAIT_CONFIRMED:
                textView.setText("待出库");
                textView.setTextColor(textView.getContext().getResources().getColor(R.color.accent_red));
                textView.setBackgroundResource(R.drawable.bg_status_red);
                break;
            case CONFIRMED:
                textView.setText(isOutOrder(item) ? "已出库" : "已退货 ");
                textView.setTextColor(textView.getContext().getResources().getColor(R.color.accent_green));
                textView.setBackgroundResource(R.drawable.bg_status_green);
                break;
            default:
                textView.setText("已作废");
                textView.setTextColor(textView.getContext().getResources().getColor(R.color.basic_two));
                textView.setBackgroundResource(R.drawable.bg_status_default);
                break;
        }
    }

    public void setHideCheckBox(boolean hideCheckBox) {
        this.hideCheckBox = hideCheckBox;
    }
}
