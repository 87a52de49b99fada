/*
 * Collects a sale price and an optional cost price for many goods at once, and hands both to the
 * listener as raw strings in a map. Commit can be triggered by the button or by the enter key on
 * the cost field, and both paths run doCommit. After the popup is shown, focusing the sale price
 * field and opening the keyboard are posted with a short delay.
 */
package com.tortarel.juhuotong.speed.ui.goods.popu;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.juhuotong.speed.R;

import java.util.HashMap;
import java.util.Map;

public class MulSetGoodsPricePopu extends BasePopu {

    private EditText mSalePriceEdit;
    private EditText mCostPriceEdit;

    protected int getLayoutId() {
        return R.layout.popu_goods_mul_set_price;
    }

    OnCommitListener onCommitListener;

    /**
     * A single shared instance, posted by show each time the popup opens.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ((BaseActivity) activity).showIme(mSalePriceEdit);
        }
    };

    public MulSetGoodsPricePopu(Activity activity, int width) {
        super(activity, width);
    }

    protected void initView() {
        mSalePriceEdit = findViewById(R.id.ed_sale_price);
        mCostPriceEdit = findViewById(R.id.ed_cost_price);
        // The sale price field's text watcher takes one of its settings from the user
        // configuration, while the cost field's watcher uses fixed values.
        mSalePriceEdit.addTextChangedListener(new FloatTextWatcher(6, UserConfigManager.getSkuPriceDot()));
        mCostPriceEdit.addTextChangedListener(new FloatTextWatcher(6, 2));

        // The cost row is hidden when the configuration turns cost prices off, but its value is
        // still put in the map.
        findViewById(R.id.layout_cost).setVisibility(UserConfigManager.getIsShowCostPrice() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });

        mCostPriceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (((BaseActivity) activity).isKeyEnter(actionId, event)) {
                    doCommit();
                    return true;
                }
                return false;
            }
        });
    }

    private void doCommit() {
        if (onCommitListener != null) {
            String salePrice = mSalePriceEdit.getText().toString();
            String costPrice = mCostPriceEdit.getText().toString();
            // Both keys are always present, and their values may be empty strings. The commit tag
            // is null.
            Map<String, String> priceMap = new HashMap<>();
            priceMap.put("salePrice", salePrice);
            priceMap.put("costPrice", costPrice);
            onCommitListener.onCommit(priceMap, null);
            // The popup only closes when a listener is set.
            getmEasyPopup().dismiss();
        }
    }

    @Override
    public void show(int gravity) {
        super.show(gravity);
        if (mSalePriceEdit != null) {
            // The keyboard request is posted 100 ms after the popup has been shown.
            mSalePriceEdit.postDelayed(runnable, 100);
        }
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

}
