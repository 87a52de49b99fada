/*
 * Drives the home recommendation screen: a two-page pager, goods then customers, with a shared
 * toolbar of batch, display-settings and sort buttons and a floating back-to-top button. Toolbar
 * actions are dispatched on the pager's current item to the matching page by casting fixed list
 * indexes. bindCurrentRecyclerView keeps one scroll listener on whichever RecyclerView is visible
 * and shows the back-to-top button once the list scrolls past one screen height. The customer page
 * calls back when its inner tab changes, so the binding follows nested tabs as well as the outer
 * pager.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.popu.RecommendShowPop;
import com.tortarel.juhuotong.speed.widget.DragFloatButton;

import java.util.ArrayList;

public class RecommendFragment extends BaseFragment {
    private SlidingTabLayout mStl;
    private ViewPager mVp;
    private TextView mMulHandleBtn;
    private View mShowBtn;
    private View mSortBtn;
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();
    private String[] mTitle = new String[]{"商品", "客户"};
    private DragFloatButton mBackToTopBtn;
    /**
     * Screen height in pixels, used as the back-to-top threshold.
     */
    private int mOneScreenHeight;
    /**
     * The list that currently holds mScrollListener, compared by identity so the listener is not
     * registered twice.
     */
    private RecyclerView mCurScrollRv;

    @Override
    protected void initView(View view) {
        mStl = (SlidingTabLayout) view.findViewById(R.id.stl);
        mVp = (ViewPager) view.findViewById(R.id.vp);

        // Index 0 is goods and index 1 is customers. Every cast below depends on this order.
        // After recreation the pager adapter reuses the restored pages found by tag, so reuse them here too.
        Fragment goods = getActivity().getSupportFragmentManager().findFragmentByTag(makePagerTag(0));
        Fragment customer = getActivity().getSupportFragmentManager().findFragmentByTag(makePagerTag(1));
        mFragmentList.add(goods instanceof RecommendGoodsFragment ? goods : new RecommendGoodsFragment());
        mFragmentList.add(customer instanceof RecommendCustomerFragment ? customer : new RecommendCustomerFragment());

        mVp.setOffscreenPageLimit(2);
        mStl.setViewPager(mVp, mTitle, getActivity(), mFragmentList);

        mMulHandleBtn = (TextView) findViewById(R.id.btn_mul_handle);
        mShowBtn = findViewById(R.id.btn_show);
        // The customer page receives this button so its own tab selections can update the button's
        // selected state.
        mSortBtn = (ViewGroup) findViewById(R.id.btn_sort);

        ((RecommendCustomerFragment)mFragmentList.get(1)).setSortBtn(mSortBtn);

        mBackToTopBtn = (DragFloatButton) view.findViewById(R.id.btn_back_to_top);
        mOneScreenHeight = getResources().getDisplayMetrics().heightPixels;
        ((RecommendCustomerFragment)mFragmentList.get(1)).setOnListChangedListener(this::bindCurrentRecyclerView);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initListener() {
        ((RecommendGoodsFragment) mFragmentList.get(0)).setOnCloseMuchHandleListener(new RecommendGoodsFragment.CloseMuchHandleListener() {
            @Override
            public void onClose() {
                // When the goods page leaves batch mode itself, the label resets so the toggle
                // below stays in step.
                mMulHandleBtn.setText("批量");
            }
        });

        mMulHandleBtn.setOnClickListener(v -> {
            // The label is the mode state: clicking "批量" switches to "取消" and shows the handle
            // layout; clicking "取消" switches back and hides it.
            String text = mMulHandleBtn.getText().toString();
            mMulHandleBtn.setText(text.equals("批量") ? "取消" : "批量");
            ((RecommendGoodsFragment) mFragmentList.get(0)).showHandleLayout(text.equals("批量"));
        });
        mShowBtn.setOnClickListener(v -> {
            showRecommendShowPop(mShowBtn);
        });
        mSortBtn.setOnClickListener(v -> {
            if (mVp.getCurrentItem() == 0) {
                ((RecommendGoodsFragment) mFragmentList.get(0)).showSortPop(mSortBtn);
            } else {
                ((RecommendCustomerFragment) mFragmentList.get(1)).showSortPop(mSortBtn);
            }
        });

        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Batch handling exists only on the goods page; the shared sort button is resynced
                // to the newly selected page before the scroll binding moves.
                mMulHandleBtn.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                if (position == 0) {
                    ((RecommendGoodsFragment) mFragmentList.get(0)).setSortChooseStatus(mSortBtn);
                } else {
                    ((RecommendCustomerFragment) mFragmentList.get(1)).setSortChooseStatus(mSortBtn);
                }
                bindCurrentRecyclerView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mBackToTopBtn.setOnClickListener(v -> {
            if (mVp.getCurrentItem() == 0) {
                ((RecommendGoodsFragment) mFragmentList.get(0)).scrollToTop();
            } else {
                ((RecommendCustomerFragment) mFragmentList.get(1)).scrollToTop();
            }
            updateBackToTopBtn(0);
        });

        // Runs once, 300 ms later, to sync the goods page's sort state and bind the initial list,
        // since onPageSelected is not fired for the first page.
        mVp.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((RecommendGoodsFragment) mFragmentList.get(0)).setSortChooseStatus(mSortBtn);
                bindCurrentRecyclerView();
            }
        }, 300);
    }

    private void bindCurrentRecyclerView() {
        // Returns early until the back-to-top button has been found.
        if (mBackToTopBtn == null)
            return;
        RecyclerView rv = (mVp.getCurrentItem() == 0) ? ((RecommendGoodsFragment) mFragmentList.get(0)).getRecyclerView()
                : ((RecommendCustomerFragment) mFragmentList.get(1)).getCurrentRecyclerView();
        // Same list as before: only refresh visibility, leaving the single listener in place.
        if (rv == mCurScrollRv) {
            updateBackToTopBtn((rv != null) ? rv.computeVerticalScrollOffset() : 0);
            return;
        }
        // Detach from the old list so its scrolling no longer toggles the button.
        if (mCurScrollRv != null)
            mCurScrollRv.removeOnScrollListener(mScrollListener);

        mCurScrollRv = rv;
        if (mCurScrollRv != null) {
            mCurScrollRv.addOnScrollListener(mScrollListener);
            updateBackToTopBtn(mCurScrollRv.computeVerticalScrollOffset());
        } else {
            updateBackToTopBtn(0);
        }
    }

    /**
     * Matches the tag the pager's fragment adapter gives its pages; needs mVp to be found first.
     */
    private String makePagerTag(int position) {
        return "android:switcher:" + mVp.getId() + ":" + position;
    }

    private void updateBackToTopBtn(int toTop) {
        if (mBackToTopBtn == null)
            return;
        // Example: with a height of 1920 px, an offset of 2000 shows the button and 1920 or less
        // hides it.
        mBackToTopBtn.setVisibility(toTop > mOneScreenHeight ? View.VISIBLE : View.GONE);
    }

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateBackToTopBtn(recyclerView.computeVerticalScrollOffset());
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示展示设置弹框
     */
    public void showRecommendShowPop(View view) {
        // The second argument is true only while the goods page is showing.
        RecommendShowPop pop = new RecommendShowPop(getActivity(), mVp.getCurrentItem() == 0);
        pop.addDimView(mVp);
        View mBottomView = getActivity().getWindow().getDecorView().findViewById(R.id.layout_bottom_main);
        if (mBottomView != null)
            pop.addDimView((ViewGroup) mBottomView);

        pop.showAsDropDown(view);
        pop.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object obj, String text) {
                // After settings are committed, the goods page refreshes; the customer page
                // refreshes its visible tab and marks the rest for reloading.
                if (mVp.getCurrentItem() == 0) {
                    ((RecommendGoodsFragment) mFragmentList.get(0)).onRefresh();
                } else {
                    ((RecommendCustomerFragment) mFragmentList.get(1)).doShowSet();
                }
            }
        });
        // The button stays selected while the popup is open and clears on dismiss.
        pop.setOnDismissListener(() -> view.setSelected(false));
        view.setSelected(true);
    }
}
