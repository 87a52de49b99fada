package com.tortarel.juhuotong.speed;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.ui.MinSaleStockHelper;

/**
 * Quantity field filter of the sale lines: a typed quantity above what the sku may still sell
 * (MinSaleStockHelper: stock less the company minimum stock and what the bill already holds) is
 * refused. The field carries its SkuCheckModel as its tag; quantities the code writes while the
 * field has no focus pass unchanged.
 */
public class SaleStockFilter implements InputFilter {
    private final EditText editText;
    private final boolean isFromBillingPage;

    public SaleStockFilter(EditText editText, boolean isFromBillingPage) {
        this.editText = editText;
        this.isFromBillingPage = isFromBillingPage;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (!editText.hasFocus() || !(editText.getTag() instanceof SkuCheckModel)) {
            return null;
        }
        String newText = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (MinSaleStockHelper.isTheMaxCheckQty((SkuCheckModel) editText.getTag(), newText, isFromBillingPage)) {
            return null;
        }
        ToastUtil.getInstance().showToast("库存低于最小下单库存，无法加货");
        return dest.subSequence(dstart, dend);
    }
}
