/*
 * Shows a customer or supplier list grouped under header rows, where type 0 items carry a header
 * string and type 1 items carry a SupplierModel. Each customer row shows its name, registers its
 * click targets and shows the balance taken from ap. The balance sign is flipped unless isDrpList,
 * and the row then shows a labelled amount or a settled text. While isFirstLoad is true the
 * balance is replaced by a placeholder and a spinning icon. Rows show real balances only when they
 * are bound after setFirstLoad(false).
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.CustomerSortEnum;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.tortarel.juhuotong.speed.R;

import timber.log.Timber;

public class CustomerListAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {

    private RotateAnimation refreshingAnimation;
    private CustomerSortEnum sortEnum;
    private boolean isDrpList;
    private boolean isFirstLoad;

    public CustomerListAdapter(boolean isDrpList, CustomerSortEnum sortEnum) {
        super(null);
        this.isDrpList = isDrpList;
        setSortEnum(sortEnum);
        // Item type 0 maps to the header layout and type 1 to the customer row layout; any other
        // type is bound with nothing set.
        addItemType(0, R.layout.item_key);
        addItemType(1, R.layout.item_customer);
    }

    public void setSortEnum(CustomerSortEnum sortEnum) {
        this.sortEnum = sortEnum;
    }

    public void setFirstLoad(boolean firstLoad) {
        isFirstLoad = firstLoad;
    }

    /**
     * Reports the flag set by setFirstLoad, so callers can tell whether rows still show loading
     * placeholders.
     */
    public boolean getIsFirtsLoad() {
        return isFirstLoad;
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {
        // The rotation is loaded once on the first bind and then shared by every loading icon in
        // the list.
        if (refreshingAnimation == null) {
            refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(mContext, R.anim.rotating); // 创建动画效果
            // 设置动画插入器，此处为线性变化
            LinearInterpolator lin = new LinearInterpolator();
            refreshingAnimation.setInterpolator(lin);
        }

        switch (item.getItemType()) {
            case 0:
                helper.setText(R.id.tv_value, (String) item.getData());
                break;
            case 1:
                // These child views report taps through the adapter's child-click callback, so the
                // screen can tell a row tap apart from the pay and billing buttons.
                helper.addOnClickListener(R.id.layout_content);
                ViewGroup contentView = helper.getView(R.id.layout_content);
                // The right padding is 30dp in DEFAULT sort and 12dp otherwise; it is read at bind
                // time, so setSortEnum changes only rows bound afterwards.
                contentView.setPadding(IntEKt.dp2px(12), IntEKt.dp2px(15), IntEKt.dp2px(sortEnum == CustomerSortEnum.DEFAULT ? 30 : 12), IntEKt.dp2px(15));
                helper.addOnClickListener(R.id.btn_pay);
                helper.addOnClickListener(R.id.btn_billing);
                SupplierModel customerModel = (SupplierModel) item.getData();
                helper.setText(R.id.tv_value, customerModel.name);
                helper.setVisible(R.id.tv_last_order_time, isDrpList);
                helper.setVisible(R.id.tv_level, isDrpList);
                double money = StringUtil.toDouble(customerModel.ap);
                // Outside the DRP list the sign is flipped, so ap "-120.5" becomes 120.5 and is
                // treated as a positive balance.
                if (!isDrpList) {
                    money = -money;
                }
                if (isFirstLoad) {
                    // During the first load the amount block is hidden and "---" plus the spinner
                    // stand in for the balance.
                    helper.setText(R.id.tv_paid, "---");
                    helper.setVisible(R.id.tv_paid, true);
                    helper.setVisible(R.id.layout_money, false);
                    helper.setVisible(R.id.loading_icon, true);
                    helper.getView(R.id.loading_icon).startAnimation(refreshingAnimation);
                } else {
                    helper.setVisible(R.id.loading_icon, false);
                    helper.setText(R.id.tv_paid, "已结清");
                    // Only an exact zero counts as settled, so ap "0" or "0.00" shows the settled
                    // text and hides the amount.
                    helper.setVisible(R.id.tv_paid, money == 0);
                    helper.setVisible(R.id.layout_money, money != 0);
                    if (money != 0) {
                        // A positive balance gets the "欠我" label with the red background drawable,
                        // and a negative one gets "我欠" with the orange one.
                        helper.setText(R.id.tv_tip, money > 0 ? "欠我" : "我欠");
                        helper.setBackgroundRes(R.id.tv_tip, money > 0 ? R.drawable.shape_roundconer_redbg_10px : R.drawable.shape_roundconer_orangebg_10px);
                        // The amount is formatted without its sign, so -80 shows 80 and the
                        // direction is carried only by the label and colour.
                        helper.setText(R.id.tv_amount, CurrencyUtil.getCurrencyFormat(Math.abs(money)));
                        Timber.d(money + "<==5===>" + isDrpList);
                        helper.setTextColor(R.id.tv_amount, Color.parseColor(money > 0 ? "#FFE6544D" : "#FE892B"));
                    }
                }
                break;
            default:
                break;
        }
    }
}
