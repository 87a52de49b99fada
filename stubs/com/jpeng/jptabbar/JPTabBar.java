/*
 * Stand-in for JPTabBar (com.jpeng.jptabbar; not served by any registry): a bottom tab bar. Its
 * tabs come from the activity's fields marked @Titles, @NorIcons and @SeleIcons, read when the bar
 * is created. A tap selects a tab (unless the listener interrupts it) and moves the ViewPager set
 * with setContainer; moving the pager selects the tab. Each tab can show a badge.
 */
package com.jpeng.jptabbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Tabs are fixed when the bar is built: readTabs fills the three arrays by reflection on the
 * activity, and buildTabs sizes every view array to the length of the titles. select is the one
 * path for taps, setSelectTab and pager changes; it recolors every tab and calls onTabSelect only
 * when the index differs from the last one.
 */
public class JPTabBar extends LinearLayout {

    private static final int NORMAL_COLOR = Color.parseColor("#A3A3A3");
    private static final int SELECTED_COLOR = Color.parseColor("#507CF7");

    private String[] titles = new String[0];
    private int[] norIcons = new int[0];
    private int[] seleIcons = new int[0];
    private ImageView[] iconViews = new ImageView[0];
    private TextView[] titleViews = new TextView[0];
    private TextView[] badgeViews = new TextView[0];
    private boolean[] badgeDraggable = new boolean[0];
    private int selected = -1;
    private ViewPager pager;
    private OnTabSelectListener tabListener;
    private BadgeDismissListener dismissListener;

    public JPTabBar(Context context) {
        this(context, null);
    }

    public JPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        readTabs(context);
        buildTabs();
        select(0, false);
    }

    private void readTabs(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context == null) {
            return;
        }
        for (Class<?> c = context.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                try {
                    f.setAccessible(true);
                    Object owner = Modifier.isStatic(f.getModifiers()) ? null : context;
                    if (f.isAnnotationPresent(Titles.class)) {
                        titles = (String[]) f.get(owner);
                    } else if (f.isAnnotationPresent(NorIcons.class)) {
                        norIcons = (int[]) f.get(owner);
                    } else if (f.isAnnotationPresent(SeleIcons.class)) {
                        seleIcons = (int[]) f.get(owner);
                    }
                } catch (IllegalAccessException | RuntimeException ignored) {
                    // a field that can't be read gives no tabs
                }
            }
        }
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void buildTabs() {
        int n = titles == null ? 0 : titles.length;
        iconViews = new ImageView[n];
        titleViews = new TextView[n];
        badgeViews = new TextView[n];
        badgeDraggable = new boolean[n];
        for (int i = 0; i < n; i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            column.addView(icon, new LayoutParams(dp(24), dp(24)));
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            title.setGravity(Gravity.CENTER);
            column.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tab.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            TextView badge = new TextView(getContext());
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth(dp(16));
            badge.setPadding(dp(4), 0, dp(4), 0);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.RED);
            bg.setCornerRadius(dp(8));
            badge.setBackground(bg);
            badge.setVisibility(GONE);
            // In this stub a draggable badge is dismissed by a tap on it, while in JPTabBar the
            // user drags it away.
            badge.setOnClickListener(v -> {
                if (badgeDraggable[position]) {
                    hideBadge(position);
                    if (dismissListener != null) {
                        dismissListener.onDismiss(position);
                    }
                }
            });
            FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            badgeLp.leftMargin = dp(20);
            badgeLp.topMargin = dp(2);
            tab.addView(badge, badgeLp);
            tab.setOnClickListener(v -> {
                if (tabListener != null && tabListener.onInterruptSelect(position)) {
                    return;
                }
                select(position, true);
            });
            tab.setOnLongClickListener(v -> {
                if (tabListener != null) {
                    tabListener.onTabLongSelect(position);
                }
                return true;
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            iconViews[i] = icon;
            titleViews[i] = title;
            badgeViews[i] = badge;
        }
    }

    /** Selects the tab, moves the pager to its page and tells the listener, if it changed. */
    private void select(int position, boolean notify) {
        if (position < 0 || position >= titleViews.length) {
            return;
        }
        boolean changed = position != selected;
        selected = position;
        for (int i = 0; i < titleViews.length; i++) {
            boolean on = i == position;
            titleViews[i].setTextColor(on ? SELECTED_COLOR : NORMAL_COLOR);
            int[] icons = on ? seleIcons : norIcons;
            if (icons != null && i < icons.length) {
                iconViews[i].setImageResource(icons[i]);
            }
        }
        if (pager != null && pager.getCurrentItem() != position) {
            pager.setCurrentItem(position, false);
        }
        if (changed && notify && tabListener != null) {
            tabListener.onTabSelect(position);
        }
    }

    public void setSelectTab(int index) {
        select(index, true);
    }

    /** Ties the bar to the pager: a selected tab shows its page, a shown page selects its tab. */
    public void setContainer(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position, true);
            }
        });
        select(pager.getCurrentItem(), false);
    }

    public void setTabListener(OnTabSelectListener listener) {
        this.tabListener = listener;
    }

    public void setDismissListener(BadgeDismissListener listener) {
        this.dismissListener = listener;
    }

    /** Shows text as the tab's badge; a draggable badge can be dismissed by tapping it. */
    public void showBadge(int position, String text, boolean draggable) {
        if (position < 0 || position >= badgeViews.length) {
            return;
        }
        badgeDraggable[position] = draggable;
        badgeViews[position].setText(text);
        badgeViews[position].setVisibility(VISIBLE);
    }

    public void hideBadge(int position) {
        if (position < 0 || position >= badgeViews.length) {
            return;
        }
        badgeViews[position].setVisibility(GONE);
    }
}
