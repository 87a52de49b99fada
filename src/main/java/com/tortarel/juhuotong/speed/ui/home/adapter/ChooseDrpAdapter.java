/*
 * Lists distributors in sections. Type 0 rows are key headers whose data is a String, and type 1
 * rows carry a DistributorModel showing name, level, disabled marker, balance and hint. clearModel
 * chooses which balance field is read, and the customer setting decides whether balances are shown
 * or masked.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel;
import com.tortarel.juhuotong.speed.R;

public class ChooseDrpAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {

    /**
     * When true, rows show calcIoAr instead of calcAr. It is read at bind time, so rows bound
     * earlier keep the old value until they are rebound.
     */
    public boolean clearModel = false;
    /**
     * The user config object is fetched once at construction and reused on every bind.
     */
    private final UserConfigModel userConfigModel = UserConfigManager.getUserConfigModel();

    public ChooseDrpAdapter() {
        super(null);
        addItemType(0, R.layout.appm_item_choose_customer_key);
        addItemType(1, R.layout.appm_item_choose_customer_content);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem mItem) {
        switch (mItem.getItemType()) {
            case 0:
                helper.setText(R.id.key_tv, (String) mItem.getData());
                break;
            case 1:
                // Taps on the whole content row go to the host's child-click listener.
                helper.addOnClickListener(R.id.item_cl);
                DistributorModel item = (DistributorModel) mItem.getData();
                TextView nameTv = helper.getView(R.id.name_tv);
                nameTv.setText(item.showNameStr());
                TextView levelTv = helper.getView(R.id.level_tv);
                String str = item.level;
                // An empty level hides the view, and a non-empty level is shown with a fixed
                // suffix.
                if (TextUtils.isEmpty(str)) {
                    ViewEKt.setNewVisibility(levelTv, View.GONE);
                } else {
                    ViewEKt.setNewVisibility(levelTv, View.VISIBLE);
                    levelTv.setText(str + "级");
                }

                TextView statue_tv = helper.getView(R.id.status_tv);
                // The disabled marker shows only when enabled equals "false" ignoring case, and
                // enabled must be non-null here.
                if (item.enabled.equalsIgnoreCase("false")) {
                    ViewEKt.setNewVisibility(statue_tv, View.VISIBLE);
                } else {
                    ViewEKt.setNewVisibility(statue_tv, View.GONE);
                }

                String ar = clearModel ? item.calcIoAr : item.calcAr;
                // A balance equal to zero gives empty text. Any other balance is formatted behind
                // a fixed prefix.
                String value = NumberUtils.compareTo(ar, "0") != 0 ? "欠" + StringEKt.formatNumberPrice(ar) : "";

                boolean showAr = true;
                // Balances are shown by default when there is no customer setting.
                if (userConfigModel.getCustomerSetting() != null) {
                    showAr = userConfigModel.getCustomerSetting().getSaleOrderShowAr();
                }

                // The balance is left blank for rows with an empty cusId, or whose name contains a
                // fixed marker text while their balance is zero. Other rows show the value, or
                // "***" when balances are hidden.
                if ((item.showNameStr().contains("散客") && value.isEmpty()) || StringUtil.isEmpty(item.cusId)) {
                    helper.setText(R.id.price_tv, "");
                } else {
                    helper.setText(R.id.price_tv, showAr ? value : "***");
                }

                TextView warnTv = helper.getView(R.id.hint_tv);
                // The hint view appears only when getHideTypeStr() is non-empty, and then shows
                // that text.
                if (item.getHideTypeStr().isEmpty()) {
                    ViewEKt.setNewVisibility(warnTv, View.GONE);
                } else {
                    ViewEKt.setNewVisibility(warnTv, View.VISIBLE);
                    warnTv.setText(item.getHideTypeStr());
                }
                break;
        }
    }
}
