/*
 * Banner carousel: a FrameLayout holding a full-size ViewPager whose pages are inflated from one
 * layout and filled by an XBannerAdapter, with optional timed paging. setBannerData stores the
 * layout and copies the models, loadImage sets the adapter, and both rebuild the pages. Auto play
 * runs as a task on a main-thread handler that reposts itself every 3 seconds while enabled and
 * while there is more than one page. It is restarted on attach and removed on detach.
 */
package com.tortarel.JustErp.lib.style.view.xbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tortarel.JustErp.lib.style.view.xbanner.entity.SimpleBannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：每页用 setBannerData 给的布局，由 loadImage 给的 XBannerAdapter 填内容；可自动翻页
 */
public class XBanner extends FrameLayout {

    /** 给一页填内容 */
    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private static final long AUTO_PLAY_INTERVAL = 3000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> data = new ArrayList<>();
    private int layoutResId;
    private XBannerAdapter adapter;
    private boolean autoPlayAble;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = data.size();
            if (autoPlayAble && count > 1) {
                // Wraps from the last page to the first, e.g. with 3 pages, item 2 goes to 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
                handler.postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.setAdapter(new BannerPagerAdapter());
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
        // Removing any pending task first keeps repeated calls from stacking several timers.
        handler.removeCallbacks(autoPlayTask);
        if (autoPlayAble) {
            handler.postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    public void setBannerData(int layoutResId, List<? extends SimpleBannerInfo> models) {
        this.layoutResId = layoutResId;
        // The models are copied into this list, so later changes to the caller's list are not seen
        // until this is called again.
        data.clear();
        if (models != null) data.addAll(models);
        viewPager.getAdapter().notifyDataSetChanged();
        // Restarts the 3-second timer for the new data.
        setAutoPlayAble(autoPlayAble);
    }

    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Adds rather than replaces, so each call registers one more listener.
        viewPager.addOnPageChangeListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAutoPlayAble(autoPlayAble);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting task so the handler neither keeps paging nor holds this view
        // after it leaves the window.
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // layoutResId is set together with the data, so it is in place whenever there is a
            // page to build.
            View view = LayoutInflater.from(getContext()).inflate(layoutResId, container, false);
            if (adapter != null) {
                adapter.loadBanner(XBanner.this, data.get(position), view, position);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which is
            // how new data or a new adapter reaches pages already shown.
            return POSITION_NONE;
        }
    }
}
