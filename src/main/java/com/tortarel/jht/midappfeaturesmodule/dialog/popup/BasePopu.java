/*
 * A base for popups built on EasyPopup. The constructor creates a full-width popup dimmed with 40%
 * black, optionally sets a soft input mode and an animation, inflates the subclass layout and then
 * calls initView. Subclasses supply getLayoutId and initView and may override getAniId and
 * getIsFocusAndOutsideEnable. All four run inside the base constructor, before subclass field
 * initializers, so they must not rely on those fields. The show and dismiss methods forward to the
 * held EasyPopup.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.jht.midappfeaturesmodule.R;

public abstract class BasePopu {

    /**
     * init overwrites this with a non-zero getAniId result, and only that non-zero value is passed
     * to the popup.
     */
    int aniId = R.style.anim_bottom_enter_exit;

    /**
     * 动画
     */
    protected int getAniId() {
        // Returning 0 means init sets no animation style on the popup.
        return 0;
    }

    protected Activity activity;

    protected EasyPopup mEasyPopup;

    public void setDimView(ViewGroup dimView) {
        mEasyPopup.setDimView(dimView);
    }

    public void addDimView(ViewGroup dimView) {
        mEasyPopup.addDimView(dimView);
    }


    /**
     * The popup is anchored to the activity's decor view with zero offsets, so the gravity is
     * relative to the whole window.
     */
    public void show(int gravity) {
        mEasyPopup.showAtLocation(activity.getWindow().getDecorView(), gravity, 0, 0);
    }

    public void showAsDropDown(View v) {
        mEasyPopup.showAsDropDown(v);
    }

    public <T extends View> T findViewById(int id) {
        return mEasyPopup.findViewById(id);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        mEasyPopup.setOnDismissListener(onDismissListener);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    public BasePopu(Activity activity) {
        this.activity = activity;
        // -9999 tells init to leave the input method settings untouched.
        init(-9999);
    }

    public BasePopu(Activity activity, int mode) {
        this.activity = activity;
        init(mode);
    }

    public EasyPopup getmEasyPopup() {
        return mEasyPopup;
    }

    public void dismiss() {
        mEasyPopup.dismiss();
    }

    private void init(int mode) {

        mEasyPopup = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setFocusAndOutsideEnable(getIsFocusAndOutsideEnable())
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // -9999 means no soft input mode was given
        if (mode != -9999) {
            // INPUT_METHOD_NEEDED lets the soft keyboard show while the popup is open; the given
            // mode is then applied as its soft input mode.
            mEasyPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mEasyPopup.setSoftInputMode(mode);
        }

        int aniId = getAniId();
        if (aniId != 0) {
            this.aniId = aniId;
            mEasyPopup.setAnimationStyle(aniId);
        }
        // apply() runs after all options and the content view are set. initView follows, so a
        // subclass's findViewById calls can reach the inflated views.
        mEasyPopup
                .setContentView(activity, getLayoutId())
                .apply();

        initView();
    }

    /**
     * This is read once in init, during construction, so an override must return a constant rather
     * than depend on subclass state.
     */
    public boolean getIsFocusAndOutsideEnable() {
        return true;
    }
}
