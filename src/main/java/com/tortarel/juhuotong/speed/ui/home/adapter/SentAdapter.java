/*
 * Binds an order's outbound and sales-return warehouse records, one row each. Each row shows at
 * most one signing-label image and a trimmed date. Titles, quantity text and the print button
 * switch between return and shipping wording according to inoutType. The logistics company and
 * tracking number are shown in two colours, and taps and long presses on the buttons are
 * registered for the owning screen.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.TextMoreStyle;
import com.tortarel.jht.basemodule.utils.kotlin.TextViewEKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;

public class SentAdapter extends BaseQuickAdapter<OrderDetailModel.InoutBean, BaseViewHolder> {
    public SentAdapter() {
        super(R.layout.item_sent);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetailModel.InoutBean item) {
        ArrayList<String> labels = item.labels;
        // The label is hidden first so a recycled row never keeps the previous item's badge; it
        // reappears only when a known label matches.
        helper.setVisible(R.id.label_iv, false);
        if (labels != null && !labels.isEmpty()) {
            // Labels are checked in this fixed order, so an item carrying several shows only the
            // first match in the chain.
            if (item.labels.contains("结清签收")) {
                helper.setVisible(R.id.label_iv, true);
                helper.setImageResource(R.id.label_iv, R.drawable.jqqs_img);
            } else if (item.labels.contains("月结签收")) {
                helper.setVisible(R.id.label_iv, true);
                helper.setImageResource(R.id.label_iv, R.drawable.yjqs_img2);
            } else if (item.labels.contains("欠款签收")) {
                helper.setVisible(R.id.label_iv, true);
                helper.setImageResource(R.id.label_iv, R.drawable.qkqh_img2);
            } else if (item.labels.contains("放弃签收")) {
                helper.setVisible(R.id.label_iv, true);
                helper.setImageResource(R.id.label_iv, R.drawable.fqqs_img2);
            } else if (item.labels.contains("档口收货")) {
                helper.setVisible(R.id.label_iv, true);
                helper.setImageResource(R.id.label_iv, R.drawable.storereceive_img2);
            } else if (item.labels.contains("货运交接")) {
                helper.setVisible(R.id.label_iv, true);
                helper.setImageResource(R.id.label_iv, R.drawable.hyjj_sign_img);
            }
        }
        // A date that starts with "20" and is longer than 16 characters is cut to yyyy-MM-dd HH:mm
        // length and stored back into the model.
        if (!StringUtil.isEmpty(item.ioDate) && item.ioDate.startsWith("20") && item.ioDate.length() > 16)
            item.ioDate = item.ioDate.substring(0, 16);
        // An inoutType of "销售退货" (sales return) selects return wording; any other value gets
        // shipping wording. equals is called on inoutType, so it must not be null.
        helper.setText(R.id.tv_id_title, item.inoutType.equals("销售退货") ? "退仓单号" : "出库单号");
        helper.setText(R.id.tv_wms_title, item.inoutType.equals("销售退货") ? "退货仓库" : "发货仓库");
        helper.setText(R.id.tv_user_title, item.inoutType.equals("销售退货") ? "退货人" : "发货人");
        helper.setText(R.id.tv_receive_summary_title, item.inoutType.equals("销售退货") ? "退货方式" : "拿货方式");
        helper.setText(R.id.btn_sent, item.inoutType.equals("销售退货") ? "打印退货单" : "打印发货单");
        helper.setText(R.id.tv_date, item.ioDate);
        helper.setText(R.id.tv_io_id, item.ioId);
        helper.setText(R.id.tv_user, item.modifierName);
        // The copy button appears only on shipping rows.
        helper.setVisible(R.id.btn_copy, !item.inoutType.equals("销售退货"));
        // The real warehouse name appears only when getVersionIsSupper is true; otherwise a fixed
        // main-warehouse label is shown.
        if (UserConfigManager.getVersionIsSupper())
            helper.setText(R.id.tv_wms, item.wmsCoName);
        else helper.setText(R.id.tv_wms, "主仓");
        // For example, a return with totalQty 3 reads "退货3件", and a shipment of 3 reads "发货3件".
        helper.setText(R.id.tv_qty, (item.inoutType.equals("销售退货") ? "退货" : "发货") + item.totalQty + "件");
        // The company name is dark grey and followed by two spaces. The tracking number, empty
        // when lId is null, is dark grey for on-site pickup ("现场取货") and blue otherwise. equals is
        // called on logisticsCompany, so it must not be null.
        TextViewEKt.setMoreStyle((TextView) helper.getView(R.id.tv_receive_summary), TextMoreStyle.builder(item.logisticsCompany + "  ").setTextColor(Color.parseColor("#333333")).build(), TextMoreStyle.builder(item.lId != null ? item.lId : "").setTextColor(item.logisticsCompany.equals("现场取货") ? Color.parseColor("#333333") : Color.parseColor("#507CF7")).build());
        helper.addOnClickListener(R.id.btn_detail);
        helper.addOnClickListener(R.id.btn_copy);
        helper.addOnClickListener(R.id.btn_print_jiaojie);
        helper.addOnClickListener(R.id.btn_sent);
        helper.addOnClickListener(R.id.tv_receive_summary);
        // The two print buttons also register long presses, so the owning screen can handle a long
        // press apart from a tap on them.
        helper.addOnLongClickListener(R.id.btn_print_jiaojie);
        helper.addOnLongClickListener(R.id.btn_sent);
    }
}
