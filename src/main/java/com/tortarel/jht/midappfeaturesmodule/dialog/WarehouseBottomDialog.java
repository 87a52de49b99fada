/*
 * A CustomBottomDialog variant whose init keeps the full width, the gravity and outside-touch
 * cancelling but sets no height. mHeight and setHeight therefore have no effect, and the window's
 * height comes from its theme and content. The one-argument constructor uses the same
 * bottom_dialog style.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.tortarel.jht.midappfeaturesmodule.R;

import timber.log.Timber;

public class WarehouseBottomDialog extends CustomBottomDialog{

    public WarehouseBottomDialog(Context context) {
        super(context,R.style.bottom_dialog);
        this.mContext = context;
    }

    public WarehouseBottomDialog(Context context,int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    public void init(){
        Timber.tag("BottomDialog").d("WarehouseBottomDialog");
        setContentView(mView);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setGravity(mGravity);
        setCanceledOnTouchOutside(true);
    }

}
