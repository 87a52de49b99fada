/*
 * Shows five filtered customer lists as tabbed pager pages and routes one shared search box and
 * one sort menu to whichever page is current. Each page is a RecommendCustomerSubFragment built
 * with one filter key, and getCurSubFragment, indexed by the pager's current item, is how every
 * action reaches a page, so title order and filter order must match. The sort menu turns a chosen
 * label into a field key plus an ascending flag, and getSortCheckItem maps that pair back to the
 * label to tick. Selecting a tab copies that page's search key into the box, resyncs the sort
 * button and runs the host's listener.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.tortarel.JustErp.lib.style.ClearEditText;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;
import java.util.Objects;

/**
 * @Description: 首页的建议客户
 */
public class RecommendCustomerFragment extends BaseFragment {
    private View sortBtn;
    private SlidingTabLayout mStl;
    private ViewPager mVp;
    private ClearEditText mSearchEdit;
    /**
     * Tab labels, in the same order as the filter keys built in initView; five labels give five
     * pages.
     */
    private String[] mTitle = new String[]{"全部", "有欠款", "有余额", "有销售", "有退货"};
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Run after every tab selection; while null, a tab change only updates the search box and sort
     * button.
     */
    private Runnable mOnListChangedListener;

    /**
     * Each label is both menu text and a switch case in showSortPop and getSortCheckItem, so
     * editing a string changes matching in both places; each ASC/DESC pair shares one field key.
     */
    private final String SORT_DEFAULT = "默认排序 (字母从近到远)";
    private final String SORT_TRADE_DATE_DESC = "交易时间 (从远到近)";
    private final String SORT_TRADE_DATE_ASC = "交易时间 (从近到远)";
    private final String SORT_BALANCE_ASC = "余额 (从低到高)";
    private final String SORT_BALANCE_DESC = "余额 (从高到低)";
    private final String SORT_DEBT_ASC = "欠款 (从低到高)";
    private final String SORT_DEBT_DESC = "欠款 (从高到低)";
    private final String SORT_SALE_QTY_ASC = "销量 (从低到高)";
    private final String SORT_SALE_QTY_DESC = "销量 (从高到低)";
    private final String SORT_RETURN_QTY_ASC = "退货量 (从低到高)";
    private final String SORT_RETURN_QTY_DESC = "退货量 (从高到低)";

    /**
     * Order of items in the sort popup, with the default entry first.
     */
    String[] mSortArray = new String[]{SORT_DEFAULT, SORT_TRADE_DATE_DESC, SORT_TRADE_DATE_ASC, SORT_BALANCE_ASC, SORT_BALANCE_DESC, SORT_DEBT_ASC, SORT_DEBT_DESC, SORT_SALE_QTY_ASC, SORT_SALE_QTY_DESC, SORT_RETURN_QTY_ASC, SORT_RETURN_QTY_DESC};
    /**
     * Replaced by a new popup on every showSortPop call, so it only refers to the latest one.
     */
    private DropMenuPopu mSortPop;

    @Override
    protected void initView(View view) {
        mStl = (SlidingTabLayout) view.findViewById(R.id.stl_customer);
        mVp = (ViewPager) view.findViewById(R.id.vp_customer);
        mSearchEdit = (ClearEditText) view.findViewById(R.id.edit_search);

        // A null filter makes the first tab show every customer. The other four filter keys line
        // up with titles 1 to 4.
        // After recreation the pager adapter reuses the restored pages found by tag, so reuse them here too.
        String[] statuses = {null, "HasAr", "HasAmount", "HasSale", "HasReturn"};
        for (int i = 0; i < statuses.length; i++) {
            // Builds the same tag the pager's fragment adapter gives page i, so a page restored by
            // the fragment manager is reused instead of duplicated.
            Fragment restored = getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + mVp.getId() + ":" + i);
            mFragmentList.add(restored instanceof RecommendCustomerSubFragment ? restored : new RecommendCustomerSubFragment(statuses[i]));
        }

        // A limit of 5 with five pages keeps every page attached, so switching tabs does not tear
        // down a page's own search key and sort state.
        mVp.setOffscreenPageLimit(5);
        mStl.setViewPager(mVp, mTitle, getActivity(), mFragmentList);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_recommend_customer;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initListener() {
        mStl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // sortBtn stays null until setSortBtn or setSortChooseStatus is called; selected
                // means the new page uses a non-default sort.
                if (sortBtn != null)
                    sortBtn.setSelected(!getCurSubFragment().isDefaultSort());
                // The box is shared but each page keeps its own key, so it is refilled from the
                // newly selected page.
                mSearchEdit.setText(getCurSubFragment().getSearchKey());
                if (mOnListChangedListener != null)
                    mOnListChangedListener.run();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the enter action applies the key, and only to the current page; returning
                // true consumes it, false leaves other actions to default handling.
                if (isKeyEnter(actionId, event)) {
                    getCurSubFragment().setSearchKey(mSearchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });

        mSearchEdit.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the box resets only the current page's key to empty.
                getCurSubFragment().setSearchKey("");
            }
        });
    }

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
     * Builds a fresh popup each time, dimming the pager and, when the activity window has it, the
     * bottom layout.
     */
    public void showSortPop(View sortBtn) {
        mSortPop = new DropMenuPopu(getActivity());
        mSortPop.initItems(mSortArray);
        mSortPop.addDimView(mVp);

        // With the default sort no item is pre-checked, so getSortCheckItem never needs to map the
        // default key.
        if (!getCurSubFragment().isDefaultSort())
            mSortPop.setCheckItem(getSortCheckItem());

        // requireNonNull throws if the fragment is no longer attached to an activity.
        View mBottomView = Objects.requireNonNull(getActivity()).getWindow().getDecorView().findViewById(R.id.layout_bottom_main);
        if (mBottomView != null)
            mSortPop.addDimView((ViewGroup) mBottomView);

        // The button is forced selected while the popup is open; on dismiss it goes back to
        // showing whether the page's sort is non-default.
        mSortPop.setOnDismissListener(() -> {
            sortBtn.setSelected(!getCurSubFragment().isDefaultSort());
        });
        mSortPop.setOnItemClickListener((title, index) -> {
            // Example: SORT_BALANCE_DESC gives key "Amount" with newSort false; SORT_DEFAULT gives
            // "Flag" with true. A title outside mSortArray leaves the key empty.
            String newKey = "";
            boolean newSort = true;
            switch (title) {
                case SORT_TRADE_DATE_DESC:
                case SORT_TRADE_DATE_ASC:
                    newKey = "LastTradeDate";
                    break;
                case SORT_BALANCE_ASC:
                case SORT_BALANCE_DESC:
                    newKey = "Amount";
                    break;
                case SORT_DEBT_ASC:
                case SORT_DEBT_DESC:
                    newKey = "Ar";
                    break;
                case SORT_SALE_QTY_ASC:
                case SORT_SALE_QTY_DESC:
                    newKey = "SaleQty";
                    break;
                case SORT_RETURN_QTY_ASC:
                case SORT_RETURN_QTY_DESC:
                    newKey = "ReturnQty";
                    break;
                case SORT_DEFAULT:
                    newKey = "Flag";
                    break;
            }

            // The default and every ascending label give true, every descending label false;
            // getSortCheckItem reads this same flag back.
            if (title.equals(SORT_DEFAULT) || title.equals(SORT_TRADE_DATE_ASC) || title.equals(SORT_BALANCE_ASC)
                    || title.equals(SORT_DEBT_ASC) || title.equals(SORT_SALE_QTY_ASC) || title.equals(SORT_RETURN_QTY_ASC)) {
                newSort = true;
            } else {
                newSort = false;
            }

            getCurSubFragment().doSortChoose(newKey, newSort);
        });
        mSortPop.showAsDropDown(sortBtn);
        sortBtn.setSelected(true);
    }

    /**
     * 获取默认选择的排序状态
     */
    private String getSortCheckItem() {
        // Reverses showSortPop's mapping, e.g. ("Ar", false) gives SORT_DEBT_DESC. A "Flag" or
        // unknown key returns an empty string; pair and pair.first must not be null.
        Pair<String, Boolean> pair = getCurSubFragment().getSortPair();
        if (pair.first.equals("LastTradeDate")) {
            return (pair.second) ? SORT_TRADE_DATE_ASC : SORT_TRADE_DATE_DESC;
        } else if (pair.first.equals("Amount")) {
            return (pair.second) ? SORT_BALANCE_ASC : SORT_BALANCE_DESC;
        } else if (pair.first.equals("Ar")) {
            return (pair.second) ? SORT_DEBT_ASC : SORT_DEBT_DESC;
        } else if (pair.first.equals("SaleQty")) {
            return (pair.second) ? SORT_SALE_QTY_ASC : SORT_SALE_QTY_DESC;
        } else if (pair.first.equals("ReturnQty")) {
            return (pair.second) ? SORT_RETURN_QTY_ASC : SORT_RETURN_QTY_DESC;
        }

        return "";
    }

    /**
     * Refreshes only the visible page now and clears the lazy-loaded flag on the other four
     * instead of refreshing them all.
     */
    public void doShowSet() {
        for (int i = 0; i < mFragmentList.size(); i++) {
            // The cast holds because initView fills the list only with
            // RecommendCustomerSubFragment instances.
            RecommendCustomerSubFragment fragment = (RecommendCustomerSubFragment) mFragmentList.get(i);
            if (i == mVp.getCurrentItem()) {
                fragment.onRefresh();
            } else {
                fragment.setLazyLoaded(false);
            }
        }
    }

    public RecommendCustomerSubFragment getCurSubFragment() {
        // Valid because the pager's pages are exactly mFragmentList in the same order.
        return (RecommendCustomerSubFragment) mFragmentList.get(mVp.getCurrentItem());
    }

    public RecyclerView getCurrentRecyclerView() {
        return getCurSubFragment().getRecyclerView();
    }

    public void scrollToTop() {
        getCurSubFragment().scrollToTop();
    }

    public void setOnListChangedListener(Runnable onChangedListener) {
        mOnListChangedListener = onChangedListener;
    }

    /**
     * Unlike setSortBtn, also syncs the button's selected state to the current page's sort.
     */
    public void setSortChooseStatus(View sortBtn) {
        this.sortBtn = sortBtn;

        sortBtn.setSelected(!getCurSubFragment().isDefaultSort());
    }

    public void setSortBtn(View sortBtn) {
        this.sortBtn = sortBtn;
    }
}
