/*
 * A Dialog set up through chained setters for its view, height and gravity, and laid out only when
 * build() or init() runs. init sets the content view, stretches the window to full width, applies
 * the given height or half the screen height, applies the gravity and lets an outside touch cancel
 * it. Setter calls made after build take effect only if init runs again.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.jht.midappfeaturesmodule.R;

import timber.log.Timber;

public class CustomBottomDialog extends Dialog{

    /**
     * Defaults to the bottom edge; setGravity accepts any Gravity constant and init applies it to
     * the window.
     */
    public int mGravity = Gravity.BOTTOM;
    public int mHeight = 0;
    public View mView;
    public int mLayoutResourceId;
    public Context mContext;

    public CustomBottomDialog(Context context) {
        super(context,R.style.bottom_dialog);
        this.mContext = context;
    }

    public CustomBottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public CustomBottomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public CustomBottomDialog setView(View _view){
        mView = _view;
        return this;
    }
    public CustomBottomDialog setHeight(int height){
        mHeight = height;
        return this;
    }

    public CustomBottomDialog setGravity(int _gravity){
        mGravity = _gravity;
        return this;
    }

    /**
     * build only delegates to init, so a subclass that overrides init also changes what build
     * does.
     */
    public void build(){
        init();
    }

    public void init(){
        Timber.tag("BottomDialog").d("CustomBottomDialog");
        // setView must be called before build, because the content view is taken from mView here.
        setContentView(mView);
        Window window = getWindow();
        // The window attributes are edited and then written back with setAttributes. For example,
        // with mHeight 0 on a 1920-pixel-high screen the height becomes 960, while setHeight(600)
        // gives 600.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // a height of 0 means half the screen height
        layoutParams.height = (mHeight == 0 ?
                ScreenUtil.getInstance(mContext).getScreenHeight()/2 : mHeight);
        window.setAttributes(layoutParams);
        window.setGravity(mGravity);
        setCanceledOnTouchOutside(true);
    }


}
