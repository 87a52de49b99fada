/*
 * Drives a collapsing header title. initStatusHeight grows header views by the status bar height
 * after layout. handleTitle registers an AppBarLayout offset listener that, as the bar collapses,
 * moves the title from a fixed left margin toward a centered margin, shrinks it from 24 to 17, and
 * blends its color, and that of any extra TextViews, from a start color to an end color. The
 * listener caches its scroll range and margins on its first event and reports open, progress or
 * closed to an optional TitleCallback, using blendARGB for the color mix.
 */
package com.tortarel.jht.midappfeaturesmodule.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;

import timber.log.Timber;

public class TitleUtils {

    /**
     * Needs at least one view, because titleP[0] is read before anything is posted. The first view
     * gets top padding equal to the status bar height and is grown by that amount; the others are
     * only grown. The work is posted so that getHeight reads a laid-out size. Each call adds the
     * height again, so calling twice doubles the growth.
     */
    public static void initStatusHeight(Activity context, ViewGroup... titleP) {
        int actionBarHeight = ImmersionBar.getStatusBarHeight(context);
        titleP[0].post(new Runnable() {
            @Override
            public void run() {
                titleP[0].setPadding(0, actionBarHeight, 0, 0);
                ViewGroup.LayoutParams layoutParams = titleP[0].getLayoutParams();
                layoutParams.height = titleP[0].getHeight() + actionBarHeight;
                titleP[0].setLayoutParams(layoutParams);
                if (titleP.length <= 1) return;
                for (int i = 1; i < titleP.length; i++) {
                    ViewGroup.LayoutParams layoutParams1 = titleP[i].getLayoutParams();
                    layoutParams1.height = titleP[i].getHeight() + actionBarHeight;
                    titleP[i].setLayoutParams(layoutParams1);
                }

            }
        });
    }

    /**
     * Receives collapse state from handleTitle: open at offset 0, close when fully collapsed, and
     * scroll in between with a value that starts near 1 and falls toward 0.
     */
    public interface TitleCallback {
        void open();

        void scroll(float percent);

        void close();
    }

    public static void handleTitle(TitleCallback callback, AppBarLayout appBarLayout, TextView title, TextView... t) {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            private final int minTvSize = 17;

            // Stays -1 until the first offset event, which fills it and both margins once; later
            // size or text changes are not measured again.
            private int allScrollDistance = -1;//总的滚动区间
            private int titleMinMar = 0;
            private int titleMaxMar = 0;
            private int nowVerticalOffset=-1;


            private final int startColor = Color.parseColor("#BA7E59");
            private final int endColor = Color.parseColor("#262A2E");

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // A repeat of the last handled offset returns early, so no layout work is redone.
                if ((nowVerticalOffset==verticalOffset)) return;

                Timber.tag("123===").d("getTotalScrollRange当前数值=" + appBarLayout.getTotalScrollRange());
                Timber.tag("123===").d("getWidth当前数值=" + appBarLayout.getWidth());
                Timber.tag("123===").d("titleGetWidth当前数值=" + title.getWidth());
                Timber.tag("123===").d("当前数值=" + verticalOffset);

                nowVerticalOffset=verticalOffset;

                if (allScrollDistance < 0) {
                    //计算
                    allScrollDistance = appBarLayout.getTotalScrollRange();

                    int width = appBarLayout.getWidth();

                    Paint paint = new Paint();
                    paint.setTextSize(IntEKt.dp2px(17));
                    float measureText = paint.measureText(title.getText().toString());

                    titleMinMar = IntEKt.dp2px(24);

                    // Margin that centers the title when drawn at dp2px(17) size: with a width of
                    // 1080 and a measured text of 300, it is (1080-300)/2 = 390.
                    titleMaxMar = (int) ((width - measureText) / 2);
                }

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
                if (verticalOffset == 0) {

                    layoutParams.leftMargin = titleMinMar;
                    title.setLayoutParams(layoutParams);

                    title.setTextSize(24);
                    title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                    title.setTextColor(startColor);
                    setOnlyTextStrColor(startColor);
                    if (callback != null) {
                        callback.open();
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {

                    // Fully collapsed once the offset reaches the total scroll range; a range of 0
                    // also lands here for any nonzero offset, so the in-between branch never
                    // divides by zero.
                    layoutParams.leftMargin = titleMaxMar;
                    title.setLayoutParams(layoutParams);

                    title.setTextSize(17);
                    title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                    title.setTextColor(endColor);
                    setOnlyTextStrColor(endColor);
                    if (callback != null) {
                        callback.close();
                    }

                } else {
                    //滑动过程中
                    //设置margin
                    int xx = (int) (titleMinMar + (titleMaxMar - titleMinMar) * (Math.abs(verticalOffset) * 1d / allScrollDistance));
                    // Margin, size and progress all follow the scroll fraction linearly: with
                    // titleMinMar 72, titleMaxMar 390, a range of 300 and an offset of -150, the
                    // fraction is 0.5, the margin is 72 + 318*0.5 = 231, the size is 24 - 3.5 =
                    // 20.5, and scroll receives 0.5.
                    if (layoutParams.leftMargin != xx) {
                        layoutParams.leftMargin = xx;
                        title.setLayoutParams(layoutParams);
                    }
                    //设置字体大小
                    float ss = 24 - (7 * (1.0f * Math.abs(verticalOffset) / allScrollDistance));
                    if (title.getTextSize() != ss)
                        title.setTextSize(ss);
                    //字体改变过程 Bold
                    if (title.getTypeface() != Typeface.defaultFromStyle(Typeface.BOLD))
                        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                    //进行颜色的动画过程
                    int blend = blendARGB(startColor, endColor, (1.0f * Math.abs(verticalOffset) / allScrollDistance));
                    // The color is blended at the same fraction and is applied to the title and
                    // all extra views only when it differs from the current one.
                    if (blend != title.getCurrentTextColor()) {
                        title.setTextColor(blend);
                        setOnlyTextStrColor(blend);
                    }

                    if (callback != null) {
                        callback.scroll(1 - (Math.abs(verticalOffset) * 1.0f) / allScrollDistance);
                    }

                }
            }

            // Copies a color to the extra TextViews passed as t; when none were passed, it does
            // nothing.
            private void setOnlyTextStrColor(int color) {
                if (t.length <= 0) return;
                for (TextView textView : t) {
                    textView.setTextColor(color);
                }
            }
        });
    }

    /**
     * Mixes each ARGB channel linearly and rounds: ratio 0 yields color1 and ratio 1 yields
     * color2. At 0.25, a channel going from 200 to 40 gives 200*0.75 + 40*0.25 = 160.
     */
    private static int blendARGB(final int color1, final int color2, final float ratio) {

        final float inverseRatio = 1f - ratio;
        final float a = Color.alpha(color1) * inverseRatio + Color.alpha(color2) * ratio;
        final float r = Color.red(color1) * inverseRatio + Color.red(color2) * ratio;
        final float g = Color.green(color1) * inverseRatio + Color.green(color2) * ratio;
        final float b = Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio;
        return Color.argb(Math.round(a), Math.round(r), Math.round(g), Math.round(b));
    }
}
