/*
 * Binds a mixed payment form of four row kinds: payment amount rows (type 0, PaymentModel),
 * picture slots (type 1, a URL or the add-image placeholder), a picture count (type 2) and a pay
 * date/remark footer (type 3). The footer draws its date, remark and the two flags from fields
 * whose setters do not refresh the list, so callers notify the adapter afterwards for new values
 * to appear. Amount fields carry their PaymentModel as tag for the focus listener supplied from
 * outside.
 */
package com.tortarel.juhuotong.speed.ui.order.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel;
import com.tortarel.juhuotong.speed.R;

public class MulPaymentAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {
    public String payDate = "";
    public String payRemark = "";
    /**
     * When set, the footer dims the pay-time button and registers no click for it.
     */
    private boolean hasOrderId;
    /**
     * Controls whether the footer shows the pay-remark button.
     */
    private boolean isAddPay;
    View.OnFocusChangeListener onFocusChangeListener;
    public MulPaymentAdapter() {
        super(null);
        addItemType(0, R.layout.item_payment);
        addItemType(1, R.layout.item_pic_upload);
        addItemType(2, R.layout.item_pic_upload_qty);
        addItemType(3, R.layout.layout_pay_date);
    }
    /**
     * Only rows bound after this call receive the listener; a null listener leaves each field's
     * existing one in place.
     */
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener){
        this.onFocusChangeListener = listener;
    }
    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {
        if(item.getItemType() == 0) {
            PaymentModel paymentModel = (PaymentModel) item.getData();
            helper.setText(R.id.tv_payment, paymentModel.getName());
            helper.setText(R.id.ed_amount, paymentModel.amount);
            // The charge button appears only for payments whose name starts with "余额".
            helper.setVisible(R.id.btn_charge, paymentModel.getPayment().startsWith("余额"));
            helper.addOnClickListener(R.id.btn_charge);
            EditText editText = helper.getView(R.id.ed_amount);
            // The tag is refreshed on every bind, so a recycled field always points at the model
            // of its current row.
            editText.setTag(paymentModel);
            if(onFocusChangeListener != null){
                editText.setOnFocusChangeListener(onFocusChangeListener);
            }
            helper.addOnClickListener(R.id.ed_amount);

            // The divider is hidden on the bottom row; the top row gets rounded top corners, the
            // bottom row rounded bottom corners and middle rows plain white. A row marked both top
            // and bottom gets only the top shape.
            helper.setVisible(R.id.line, !item.isBottom);
            if(item.isTop){
                helper.setBackgroundRes(R.id.layout_payment_item, R.drawable.shape_toproundconer_whitebg_4dp);
            }else if(item.isBottom){
                helper.setBackgroundRes(R.id.layout_payment_item, R.drawable.shape_bottomroundconer_whitebg_4dp);
            }else{
                helper.setBackgroundColor(R.id.layout_payment_item, Color.parseColor("#ffffff"));
            }
        }else if(item.getItemType() == 1){
            // The placeholder string "添加图片" shows only the take-photo button; any other value is
            // treated as a URL, loaded into the image and given a delete button.
            String url = (String) item.getData();
            helper.addOnClickListener(R.id.btn_take_photo);
            helper.addOnClickListener(R.id.iv_del);
            ImageView imgView = helper.getView(R.id.img);
            helper.setVisible(R.id.img, !url.equals("添加图片"));
            helper.setVisible(R.id.iv_del, !url.equals("添加图片"));
            helper.setVisible(R.id.btn_take_photo,  (url.equals("添加图片")));
            if(!url.equals("添加图片")){
                ((BaseActivity)mContext).gotoShowImgActUrl(url, imgView);
            }
        }else if(item.getItemType() == 2){
            // Shows the count against a fixed limit of three, for example data 2 displays "2/3".
            helper.setText(R.id.tv_qty, item.getData() + "/3");
        }else if(item.getItemType() == 3){
            helper.setVisible(R.id.btn_pay_remark, isAddPay);
            helper.setText(R.id.tv_pay_time, payDate);
            helper.setText(R.id.tv_pay_remark, payRemark);
            helper.addOnClickListener(R.id.btn_pay_remark);
            // With an order id present the pay-time button is dimmed and gets no click
            // registration; otherwise taps on it are delivered.
            if(hasOrderId) {
                helper.setAlpha(R.id.btn_pay_time, 0.6f);
            }else{
                helper.addOnClickListener(R.id.btn_pay_time);
            }
        }
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public void setPayRemark(String payRemark) {
        this.payRemark = payRemark;
    }

    public void setHasOrderId(boolean hasOrderId) {
        this.hasOrderId = hasOrderId;
    }

    public void setAddPay(boolean isAddPay) {
        this.isAddPay = isAddPay;
    }
}
