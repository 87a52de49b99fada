/*
 * Binds each PaymentModel to a row showing its payment name and an editable amount, and limits
 * what can be typed into that amount. A single FloatTextWatcher, supplied through setTextWatcher,
 * is attached to an amount field only while that field has focus, using one focus listener that
 * every row shares. Each amount field carries its own item as a tag. The inner Filter checks
 * single-character insertions of a minus sign or a decimal point.
 */
package com.tortarel.juhuotong.speed.ui.order.adapter;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel;
import com.tortarel.juhuotong.speed.R;

public class ChargeAdapter extends BaseQuickAdapter<PaymentModel, BaseViewHolder> {
    FloatTextWatcher textWatcher;
    /**
     * The watcher is added when a field gains focus and removed when it loses focus, so it is on
     * at most the focused field; text set while binding unfocused rows never reaches it. While
     * textWatcher is null nothing is attached, and a watcher set later only takes effect on the
     * next focus change.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (textWatcher != null) {
                EditText editText = (EditText) view;
                if (!b) {
                    editText.removeTextChangedListener(textWatcher);
                } else {
                    editText.addTextChangedListener(textWatcher);
                }
            }
        }
    };

    public ChargeAdapter() {
        super(R.layout.item_charge);
    }

    @Override
    protected void convert(BaseViewHolder helper, PaymentModel item) {
        helper.setText(R.id.tv_payment, item.getName());
        helper.setText(R.id.ed_amount, item.amount);

        EditText editText = (EditText) helper.getView(R.id.ed_amount);
        // The tag lets code that holds only the view find which PaymentModel this amount belongs
        // to.
        editText.setTag(item);
        if (onFocusChangeListener != null) {
            editText.setOnFocusChangeListener(onFocusChangeListener);
        }

        // Example with 3 items: the row at adapter position 2 equals 3 - 1, so its divider line is
        // hidden; rows 0 and 1 keep theirs.
        boolean isLast = helper.getAdapterPosition() == getData().size() - 1;
        helper.setVisible(R.id.line, !isLast);

        // A raw input type brings up a numeric keyboard without installing a digits-only key
        // listener; the Filter below does the remaining checks.
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        Filter filter = new Filter(editText);
        // setFilters replaces any filters already on the field, so a recycled row always ends up
        // with exactly one Filter bound to its own field.
        editText.setFilters(new InputFilter[]{filter});
    }

    public void setTextWatcher(FloatTextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    class Filter implements InputFilter {
        EditText editText;

        public Filter(EditText editText) {
            this.editText = editText;
        }

        // "-" only at the start; a single "." and never at the start
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An empty result drops the inserted text and null keeps it unchanged. Only an
            // insertion that is exactly "-" or "." is checked, so longer pasted text passes as is.
            // The check for an existing point reads the field's current text rather than dest.
            String str = source.toString();
            String e = editText.getText().toString();
            if (str.equals("-")) {
                if (dstart != 0) {
                    return "";
                }
            } else if (str.equals(".")) {
                if (dstart == 0) {
                    return "";
                } else if (e.contains(".")) {
                    return "";
                }
            }
            return null;
        }
    }

}
