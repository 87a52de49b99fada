/*
 * Binds PaymentModel rows into a swipeable list layout, deciding per row whether left swipe is
 * allowed, whether the add icon shows and whether the name is indented. Clicks on the add, update
 * and delete views are registered so a listener on the adapter receives them.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel;
import com.tortarel.juhuotong.speed.R;

public class CustomPaymentAdapter extends BaseQuickAdapter<PaymentModel, BaseViewHolder> {
    public  CustomPaymentAdapter() {
        // Every row inflates the same layout and no data is passed in, so the list is supplied
        // later.
        super(R.layout.item_custom_payment);
    }

    @Override
    protected void convert(BaseViewHolder helper, PaymentModel item) {
        EasySwipeMenuLayout swipeMenuLayout = helper.getView(R.id.swipeLayout);
        // isAdd is tested before isChange, so a row flagged as both is shown as an add row.
        if (item.isAdd()) {
            swipeMenuLayout.setCanLeftSwipe(false);
            helper.setVisible(R.id.img_add, true);
            helper.setText(R.id.tv_name, item.getName());
        }else if(item.isChange()) {
            // Only change rows may swipe left.
            swipeMenuLayout.setCanLeftSwipe(true);
            helper.setVisible(R.id.img_add, false);
            // A leading tab indents change rows under the others.
            helper.setText(R.id.tv_name, "\t" + item.getName());
        }else {
            swipeMenuLayout.setCanLeftSwipe(false);
            helper.setVisible(R.id.img_add, false);
            helper.setText(R.id.tv_name, item.getName());
        }

        // These registrations run for every row in every branch, including the add icon while it
        // is hidden.
        helper.addOnClickListener(R.id.img_add);
        helper.addOnClickListener(R.id.btn_update);
        helper.addOnClickListener(R.id.btn_delete);
    }
}
