/*
 * Wraps an Android PopupWindow behind chained setters that store settings in fields and, once the
 * window exists, also push them to it. apply() creates or reuses the window: it runs the subclass
 * hook initAttributes, resolves the content view from a given view or an inflated layout, copies
 * every stored setting onto the window, and then runs initViews. Each show method calls apply
 * first if no window exists, then dims the background, then shows. Because the popup is its own
 * dismiss listener, the dim is cleared before any listener passed to setOnDismissListener runs.
 */
package com.tortarel.JustErp.lib.style.easypopu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * PopupWindow 的封装：链式设置内容、大小、动画、焦点，弹出时可给背景(整个界面或指定的 view)蒙上一层暗色。
 * 子类在 initAttributes 里做设置，在 initViews 里找控件；apply() 建出 PopupWindow，show 时未 apply 会先 apply。
 */
public abstract class BasePopup<T> implements PopupWindow.OnDismissListener {

    /**
     * Default dim opacity; applyDim turns it into alpha (int) (255 * 0.7) = 178.
     */
    private static final float DEFAULT_DIM = 0.7f;

    /**
     * Stays null until apply(). checkApply, the live-update setters and isShowing all test this to
     * tell whether the window exists yet.
     */
    private PopupWindow mPopupWindow;
    private Context mContext;
    private View mContentView;
    private int mLayoutId;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mAnimationStyle;
    private boolean mFocusable = true;
    private boolean mOutsideTouchable = true;
    private int mInputMethodMode = PopupWindow.INPUT_METHOD_FROM_FOCUSABLE;
    /**
     * -1 means no soft input mode was set, so apply leaves the window's own default in place.
     */
    private int mSoftInputMode = -1;
    /**
     * Read only when the popup is shown or dismissed, so toggling it while the popup is open
     * changes nothing until the next show.
     */
    private boolean isBackgroundDim;
    private float mDimValue = DEFAULT_DIM;
    private int mDimColor = Color.BLACK;
    /**
     * When set, this view is dimmed instead of the whole activity window.
     */
    private ViewGroup mDimView;
    /**
     * Views dimmed on top of the main dim target; null entries are never added.
     */
    private final List<View> mDimViews = new ArrayList<>();
    private View mAnchorView;
    private PopupWindow.OnDismissListener mOnDismissListener;

    public BasePopup() {
    }

    /** 建出 PopupWindow：先 initAttributes，再按设置建窗口，最后 initViews */
    public T apply() {
        // A second apply() reuses the same window and runs both hooks again.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
        }
        initAttributes();
        // Must run before setContentView so that a layout id that could not be inflated earlier,
        // for lack of a context, is inflated now.
        initContentView();
        mPopupWindow.setContentView(mContentView);
        mPopupWindow.setWidth(mWidth);
        mPopupWindow.setHeight(mHeight);
        if (mAnimationStyle != 0) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        mPopupWindow.setFocusable(mFocusable);
        mPopupWindow.setOutsideTouchable(mOutsideTouchable);
        // A non-null background lets the window respond to outside touches and the back key on
        // older platform versions; being transparent, it leaves the look to the content view.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setInputMethodMode(mInputMethodMode);
        if (mSoftInputMode != -1) {
            mPopupWindow.setSoftInputMode(mSoftInputMode);
        }
        // Registering this class, not the caller's listener, guarantees clearBackgroundDim runs on
        // every dismiss.
        mPopupWindow.setOnDismissListener(this);
        // initViews runs last, so the hook sees a fully configured window and the final content
        // view.
        initViews(mContentView, self());
        return self();
    }

    /**
     * A view set directly wins over a layout id. Without a view, both a layout id and a context
     * are required, otherwise this throws IllegalArgumentException with both values in the
     * message.
     */
    private void initContentView() {
        if (mContentView == null) {
            if (mLayoutId != 0 && mContext != null) {
                mContentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
            } else {
                throw new IllegalArgumentException("The content view is null, the layoutId=" + mLayoutId + ",context=" + mContext);
            }
        }
    }

    protected abstract void initAttributes();

    protected abstract void initViews(View view, T popup);

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T setContext(Context context) {
        this.mContext = context;
        return self();
    }

    public T setContentView(View contentView) {
        this.mContentView = contentView;
        // Clearing the layout id stops findViewById from inflating a second, different content
        // view later.
        this.mLayoutId = 0;
        return self();
    }

    /** 有 context 时立即加载布局 */
    public T setContentView(int layoutId) {
        this.mContentView = null;
        this.mLayoutId = layoutId;
        if (mContext != null) {
            mContentView = LayoutInflater.from(mContext).inflate(layoutId, null);
        }
        return self();
    }

    public T setContentView(Context context, int layoutId) {
        this.mContext = context;
        return setContentView(layoutId);
    }

    /**
     * Stores the size before delegating, so apply() uses it even when the window is created later.
     */
    public T setContentView(int layoutId, int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        return setContentView(layoutId);
    }

    public T setWidth(int width) {
        this.mWidth = width;
        if (mPopupWindow != null) mPopupWindow.setWidth(width);
        return self();
    }

    public T setHeight(int height) {
        this.mHeight = height;
        if (mPopupWindow != null) mPopupWindow.setHeight(height);
        return self();
    }

    public T setAnchorView(View anchorView) {
        this.mAnchorView = anchorView;
        return self();
    }

    public T setAnimationStyle(int animationStyle) {
        this.mAnimationStyle = animationStyle;
        if (mPopupWindow != null) mPopupWindow.setAnimationStyle(animationStyle);
        return self();
    }

    public T setFocusable(boolean focusable) {
        this.mFocusable = focusable;
        if (mPopupWindow != null) mPopupWindow.setFocusable(focusable);
        return self();
    }

    /** 可获得焦点、点外面可关闭(true)，或两者都不可(false) */
    public T setFocusAndOutsideEnable(boolean enable) {
        this.mFocusable = enable;
        this.mOutsideTouchable = enable;
        if (mPopupWindow != null) {
            mPopupWindow.setFocusable(enable);
            mPopupWindow.setOutsideTouchable(enable);
        }
        return self();
    }

    public T setInputMethodMode(int mode) {
        this.mInputMethodMode = mode;
        if (mPopupWindow != null) mPopupWindow.setInputMethodMode(mode);
        return self();
    }

    public T setSoftInputMode(int mode) {
        this.mSoftInputMode = mode;
        if (mPopupWindow != null) mPopupWindow.setSoftInputMode(mode);
        return self();
    }

    public T setBackgroundDimEnable(boolean isDim) {
        this.isBackgroundDim = isDim;
        return self();
    }

    /** 暗色的不透明度 0~1 */
    public T setDimValue(float dimValue) {
        this.mDimValue = dimValue;
        return self();
    }

    public T setDimColor(int color) {
        this.mDimColor = color;
        return self();
    }

    /** 只给这个 view 蒙暗色(不设时蒙整个界面) */
    public T setDimView(ViewGroup dimView) {
        this.mDimView = dimView;
        return self();
    }

    /** 另外再给这个 view 蒙暗色 */
    public T addDimView(View dimView) {
        if (dimView != null) mDimViews.add(dimView);
        return self();
    }

    public T setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.mOnDismissListener = listener;
        return self();
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public View getContentView() {
        // Once the window exists, its content view is returned rather than the stored field.
        if (mPopupWindow != null) {
            return mPopupWindow.getContentView();
        }
        return mContentView;
    }

    /** 弹窗的高(像素)：已显示时为实际高度，否则为内容测量出的高度 */
    public int getHeight() {
        View contentView = getContentView();
        if (contentView == null) return 0;
        if (contentView.getHeight() > 0) return contentView.getHeight();
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return contentView.getMeasuredHeight();
    }

    public Context getContext() {
        return mContext;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int viewId) {
        View contentView = getContentView();
        // Inflates lazily and keeps the result in mContentView. apply() then reuses this same
        // view, so views looked up here before showing are the ones that get displayed.
        if (contentView == null && mLayoutId != 0 && mContext != null) {
            mContentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
            contentView = mContentView;
        }
        return contentView == null ? null : (V) contentView.findViewById(viewId);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    private void checkApply() {
        if (mPopupWindow == null) {
            apply();
        }
    }

    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        // Order matters: the window must exist before dimming, since the dim finds its activity
        // through the content view, and the dim is added before the window appears.
        checkApply();
        handleBackgroundDim();
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        checkApply();
        handleBackgroundDim();
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    /** 在 setAnchorView 设的 view 上居中弹出 */
    public void showAtAnchorView() {
        // Does nothing when no anchor was set.
        if (mAnchorView == null) return;
        showAtLocation(mAnchorView, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        // Before apply() there is no window, so this is a no-op.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        clearBackgroundDim();
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    /**
     * A dim view set with setDimView replaces the whole-screen dim, while views from addDimView
     * are always dimmed as well. The activity is found from the content view's context, falling
     * back to mContext. If neither leads to an Activity, only the extra views are dimmed.
     */
    private void handleBackgroundDim() {
        if (!isBackgroundDim) return;
        if (mDimView != null) {
            applyDim(mDimView);
        } else {
            Activity activity = findActivity(getContentView() != null ? getContentView().getContext() : mContext);
            if (activity != null) {
                applyDim(activity.getWindow().getDecorView().getRootView());
            }
        }
        for (View view : mDimViews) {
            applyDim(view);
        }
    }

    /**
     * The drawable's bounds are the view's size at this moment, and it is added to the view's
     * overlay, so it draws above the view's content without changing the layout.
     */
    private void applyDim(View view) {
        Drawable dim = new ColorDrawable(mDimColor);
        dim.setBounds(0, 0, view.getWidth(), view.getHeight());
        dim.setAlpha((int) (255 * mDimValue));
        view.getOverlay().add(dim);
    }

    /**
     * Clears each target's whole overlay, so any other overlay drawables on those views are
     * removed too.
     */
    private void clearBackgroundDim() {
        if (!isBackgroundDim) return;
        if (mDimView != null) {
            mDimView.getOverlay().clear();
        } else {
            Activity activity = findActivity(getContentView() != null ? getContentView().getContext() : mContext);
            if (activity != null) {
                activity.getWindow().getDecorView().getRootView().getOverlay().clear();
            }
        }
        for (View view : mDimViews) {
            view.getOverlay().clear();
        }
    }

    /**
     * Walks down the ContextWrapper chain until it reaches an Activity. Returns null for an
     * application context or for a context that is not a wrapper.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
