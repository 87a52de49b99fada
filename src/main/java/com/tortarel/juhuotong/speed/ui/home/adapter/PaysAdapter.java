/*
 * Renders a mixed list of GroupItem rows. Type 0 rows carry a PayMulModel and show a payment
 * record, with one inflated sub-row per payment method. Every other type carries an image URL
 * string, shown read-only with the photo and delete buttons hidden. bindData trims the date,
 * rebuilds the sub-rows on each bind and takes the payee from the first payment. getAmount gives
 * each amount an explicit sign, and amounts show as "***" when user config hides sale prices.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.PayMulModel;

public class PaysAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {
    public PaysAdapter() {
        super(null);
        // Type 0 maps to the payment layout and type 1 to the picture layout; convert sends every
        // non-zero type to the picture branch.
        addItemType(0, R.layout.item_pays);
        addItemType(1, R.layout.item_pic_upload);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {
        if (item.getItemType() == 0) {
            // The cast requires type 0 items to hold a PayMulModel in getData.
            bindData(helper, ((PayMulModel) item.getData()));
        }  else {
            helper.setVisible(R.id.btn_take_photo, false);
            helper.setVisible(R.id.iv_del, false);
            ((BaseActivity) mContext).gotoShowImgActUrl((String) item.getData(), (ImageView) helper.getView(R.id.img));
        }
    }

    // 收款信息处理
    protected void bindData(BaseViewHolder helper, PayMulModel item) {
        // A date that starts with "20" and is longer than 16 characters is cut to yyyy-MM-dd HH:mm
        // length. The cut value is stored back into the model, so later binds skip it.
        if (!StringUtil.isEmpty(item.pay_date) && item.pay_date.startsWith("20") && item.pay_date.length() > 16)
            item.pay_date = item.pay_date.substring(0, 16);
        helper.setText(R.id.tv_date, item.pay_date);
        LinearLayout layoutContent = helper.getView(R.id.layout_content);
        // A recycled row still holds the previous item's sub-rows, so they are cleared before the
        // new ones are added.
        layoutContent.removeAllViews();
        if (item.paysBeans != null) {
            for (OrderDetailModel.PaysBean payBean : item.paysBeans) {
                // 每个支付方式一行：名称、金额
                View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_pays_item, null);
                // Each sub-row gets full width and a fixed 50dp height, converted to pixels.
                inflate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(mContext, 50)));
                layoutContent.addView(inflate);
                TextView tv_name_1 = inflate.findViewById(R.id.tv_name_1);
                TextView tv_amount_1 = inflate.findViewById(R.id.tv_amount_1);
                tv_name_1.setText(payBean.payment);
                tv_amount_1.setText(UserConfigManager.getIsShowSalePrice() ? getAmount(payBean.amount) : "***");
            }
            if (item.paysBeans.size() > 0) {
                // The payee label falls back to an empty name when the list is null or empty, or
                // when the first payment has no creatorName.
                helper.setText(R.id.tv_creater, "收款人：" + (TextUtil.isEmpty(item.paysBeans.get(0).creatorName) ? "" : item.paysBeans.get(0).creatorName));
            } else helper.setText(R.id.tv_creater, "收款人：");
        } else helper.setText(R.id.tv_creater, "收款人：");
    }

    private String getAmount(String amount) {
        String tempAmount;
        // Any minus sign in the raw amount makes the result negative: all minus signs are stripped
        // from the formatted value and a single leading "-" is added. Otherwise "+" is put in
        // front of whatever getCurrencyFormat returns.
        if (amount.contains("-")) {
            tempAmount = "-" +CurrencyUtil.getCurrencyFormat(amount).replace("-","");
        } else {
            tempAmount = "+" +CurrencyUtil.getCurrencyFormat(amount);
        }
        return tempAmount;
    }
}
