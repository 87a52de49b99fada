/*
 * Static view helpers: dp-to-pixel conversion, which the bounds and radius helpers all use, screen
 * width, finding the Activity behind a context, sizing a TextView's left or right compound
 * drawable, rounded solid backgrounds, suppressing the soft keyboard, and testing a touch point
 * against views. Nothing is cached; each call reads display metrics from the context it is given.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

/**
 * 视图工具：dp 换算、文字旁的图标、圆角背景、软键盘
 */
public class ViewUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 10 dp
        // at density 2.75 is 27.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 从(层层包装的)context 找到所在的 Activity，找不到为 null */
    public static Activity scanForActivity(Context context) {
        // Follows getBaseContext() through nested wrappers until an Activity turns up; a chain
        // that never reaches one, such as from the application context, ends in null.
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }

    /** 文字右侧放图标，边界单位 dp；drawable 为 null 时去掉右侧图标 */
    public static void setRightBtnImg(TextView view, Drawable drawable, int left, int top, int right, int bottom) {
        if (view == null) return;
        Context context = view.getContext();
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set first;
            // e.g. bounds 0,0,16,16 at density 2 become 0,0,32,32 pixels.
            drawable.setBounds(dp2px(context, left), dp2px(context, top), dp2px(context, right), dp2px(context, bottom));
        }
        Drawable[] drawables = view.getCompoundDrawables();
        // The other three slots are read back and passed unchanged, so only the right slot (index
        // 2) is replaced.
        view.setCompoundDrawables(drawables[0], drawables[1], drawable, drawables[3]);
    }

    /** 重设文字右侧已有图标的边界(dp) */
    public static void setRightBtnImg(TextView view, int left, int top, int right, int bottom) {
        if (view == null) return;
        // Index 2 is the right slot; if it is empty, the call just sets null there again.
        setRightBtnImg(view, view.getCompoundDrawables()[2], left, top, right, bottom);
    }

    /** 文字左侧已有图标(如单选、复选框的图标)设为 size dp 见方 */
    public static void setLeftBtnImg(TextView view, int size) {
        // Bounds 0,0,size,size give a square anchored at the drawable's top-left corner.
        setLeftBtnImg(view, 0, 0, size, size);
    }

    /** 重设文字左侧已有图标的边界(dp) */
    public static void setLeftBtnImg(TextView view, int left, int top, int right, int bottom) {
        if (view == null) return;
        Context context = view.getContext();
        Drawable[] drawables = view.getCompoundDrawables();
        Drawable drawable = drawables[0];
        // Without a left drawable the view is left unchanged.
        if (drawable == null) return;
        drawable.setBounds(dp2px(context, left), dp2px(context, top), dp2px(context, right), dp2px(context, bottom));
        view.setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3]);
    }

    /** 纯色圆角背景，圆角单位 dp */
    public static void setRadius(Context context, View view, int color, int radius) {
        setRadius(context, view, color, radius, radius, radius, radius);
    }

    /** 纯色圆角背景，四角(左上、右上、右下、左下)圆角单位 dp */
    public static void setRadius(Context context, View view, int color, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        if (view == null) return;
        float tl = dp2px(context, topLeft), tr = dp2px(context, topRight);
        float br = dp2px(context, bottomRight), bl = dp2px(context, bottomLeft);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // GradientDrawable takes an x and a y radius per corner, hence each value appears twice in
        // this order.
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        view.setBackground(drawable);
    }

    /** 输入框可以获得焦点、接收扫码枪输入，但不弹出软键盘 */
    public static void forbidSoft(EditText editText, Activity activity) {
        if (activity != null) {
            // This mode applies to the whole window, so it hides the keyboard for every field in
            // the activity, not only editText.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        if (editText != null) {
            editText.setShowSoftInputOnFocus(false);
        }
    }

    /** 屏幕坐标(x, y)是否落在其中某个输入框上 */
    public static boolean isConatinTouchPointInView(List<? extends View> views, int x, int y) {
        if (views == null) return false;
        for (View view : views) {
            // Null entries and views that are not shown are skipped, so they never count as hit.
            if (view == null || !view.isShown()) continue;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Rect.contains includes the left and top edges but not the right and bottom ones, so
            // a point on the right or bottom border is outside.
            Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains(x, y)) return true;
        }
        return false;
    }
}
