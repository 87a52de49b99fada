/*
 * A bottom dialog that hosts a JhtAddressSelector view, spans the full width and half the screen
 * height, and closes on a tap outside. Constructors store the preset address and provider before
 * calling init, which hands both to the selector. The static show helpers build the dialog with no
 * preset address, attach the selection listener to the selector, and display it.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.address;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel;

/**
 * 地址选择弹窗
 */
public class AddressSelectorBottomDialog extends Dialog {
    private JhtAddressSelector mSelector;

    private AddressModel mAddressModel;
    private JhtAddressProvider provider;

    /**
     * The fields must be assigned before init, because init passes them to the new selector.
     */
    public AddressSelectorBottomDialog(Context context, AddressModel addressModel) {
        super(context, R.style.bottom_dialog);
        this.mAddressModel = addressModel;
        init(context);
    }

    public AddressSelectorBottomDialog(Context context, AddressModel addressModel, JhtAddressProvider provider) {
        super(context, R.style.bottom_dialog);
        this.mAddressModel = addressModel;
        this.provider = provider;
        init(context);
    }

    /**
     * This constructor and the cancelable one leave the address model and the provider null, so
     * the selector is built with nulls.
     */
    public AddressSelectorBottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public AddressSelectorBottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        mSelector = new JhtAddressSelector(context, mAddressModel, provider);
        setContentView(mSelector.getView());

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Integer half of the screen height; for example, a 1920-pixel screen gives a 960-pixel
        // dialog.
        attributes.height = ScreenUtil.getInstance(context).getScreenHeight() / 2;
        window.setAttributes(attributes);
        window.setGravity(Gravity.BOTTOM);

        setCanceledOnTouchOutside(true);
    }

    /**
     * Works on any instance, since every constructor runs init and creates mSelector.
     */
    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        mSelector.setOnAddressSelectedListener(listener);
    }

    public static AddressSelectorBottomDialog show(Context context) {
        return show(context, null);
    }

    public static AddressSelectorBottomDialog show(Context context, OnAddressSelectedListener listener) {
        return show(context, null, listener);
    }

    /**
     * The listener is attached before show, so no selection can arrive without it.
     */
    public static AddressSelectorBottomDialog show(Context context,
                                                   JhtAddressProvider jhtAddressProvider,
                                                   OnAddressSelectedListener listener) {
        AddressSelectorBottomDialog dialog = new AddressSelectorBottomDialog(context, null, jhtAddressProvider);
        dialog.mSelector.setOnAddressSelectedListener(listener);
        dialog.show();

        return dialog;
    }
}
