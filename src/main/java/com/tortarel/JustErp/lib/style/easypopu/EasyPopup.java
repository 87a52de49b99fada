/*
 * Gives BasePopup a concrete subclass whose two setup hooks are empty, so the whole popup is set
 * up through chained setters before apply() or a show call.
 */
package com.tortarel.JustErp.lib.style.easypopu;

import android.content.Context;
import android.view.View;

/**
 * 直接用的弹窗：EasyPopup.create().setContentView(...).apply()
 */
public class EasyPopup extends BasePopup<EasyPopup> {

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public static EasyPopup create(Context context) {
        return new EasyPopup(context);
    }

    public EasyPopup() {
    }

    /**
     * Stores the context so a layout id passed to setContentView is inflated at once.
     */
    public EasyPopup(Context context) {
        setContext(context);
    }

    @Override
    protected void initAttributes() {
    }

    @Override
    protected void initViews(View view, EasyPopup popup) {
    }
}
