package com.tortarel.jht.basemodule.widget.floatdebug;

/**
 * Shows and hides the debug float button through the FloatCallBack of the window that holds it;
 * without one (no float window running) both do nothing.
 */
public class FloatActionController {

    private static final FloatActionController INSTANCE = new FloatActionController();

    private FloatCallBack mFloatCallBack;

    private FloatActionController() {
    }

    public static FloatActionController getInstance() {
        return INSTANCE;
    }

    /** Called by the float window when it starts (with itself) and when it goes (with null). */
    public void registerCallBack(FloatCallBack floatCallBack) {
        mFloatCallBack = floatCallBack;
    }

    public void show() {
        if (mFloatCallBack != null) {
            mFloatCallBack.show();
        }
    }

    public void hide() {
        if (mFloatCallBack != null) {
            mFloatCallBack.hide();
        }
    }
}
