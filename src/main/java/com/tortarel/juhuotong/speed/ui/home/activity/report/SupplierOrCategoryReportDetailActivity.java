/*
 * Shows a paged per-item sales report for one supplier or one category, with a frozen name column
 * on the left and a horizontally scrolling figures column on the right, both fed by the same rows.
 * onCreate builds the views, fills mRequestModel from the launching intent's extras, wires the
 * listeners and starts the first getData. Every trigger (date strip, sort, search,
 * pull-to-refresh, load-more) edits the shared mRequestModel, usually resets pageIndex to 1, then
 * calls getData, which fills both adapters and, on page 1, the totals footer. Tapping an item row
 * fetches its SKU rows with getSkusData and inserts them as child rows under that row in both
 * lists. Turning the screen switches the layout between a portrait view and a full-screen
 * landscape table.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.MTextView;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ViewUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.ScreenUtils;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.loadmore.InvisibleLoadMoreView;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.event.GoodsReportPageOrientationChangeEvent;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.model.request.SortByModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.SupplierOrCategoryReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportResultModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BindRvScrollHelper;
import com.tortarel.jht.midappfeaturesmodule.widget.dragfloating.DragFloatingView;
import com.tortarel.jht.midappfeaturesmodule.widget.dragfloating.SwitchOrientationFloatingHelpView;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.SupplierReportAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.report.ReportShowTypeEnum;
import com.tortarel.juhuotong.speed.util.ReportLabelsHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The two SupplierReportAdapter instances must always hold parallel data: each row index in
 * mLeftAdapter matches the same index in mAdapter. Clicks, expansion, collapse and load-more state
 * are therefore applied to both.
 */
public class SupplierOrCategoryReportDetailActivity extends BaseActivity {

    protected HorDateView mHorDateView;
    protected SmartRefreshLayout mRefreshLayout;
    private HorizontalScrollView mHorScrollView, mBottomHorScrollView;
    private View mContentLayout, mTopLayout, mTopRoomView, mCancelSearchBtn, mFilterLayout;
    private RecyclerView mRecyclerView;
    private View mSpaceView, mSpaceBottomView;
    private ImageView mItemSettingBtn;
    private EditText mSearchEdit;
    private TextView mTotalText, mHorTotalText;
    private View mSearchBtn, mSearchLayout;
    private View mLeftContentLayout, mBottomLayout;
    private RecyclerView mLeftRecyclerView;
    private SwitchOrientationFloatingHelpView mDirectionBtn;
    private LinearLayout mHorBackBtn;
    private GoodsReportSortCustomView mSortView;
    private TextView mNoDataText;
    private SupplierReportAdapter mAdapter, mLeftAdapter;
    private ReportRequestModel mRequestModel;
    /**
     * Ordered statistic labels. Index i chooses what footer slot i in mSumTextArray shows, and the
     * same list sets the sort menu and the right list's columns. initData replaces it with the
     * stored list before anything reads it. onActivityResult replaces it again.
     */
    private ArrayList<String> mItemShowArrayList = new ArrayList<>();
    /**
     * Footer total views, in the fixed slot order added in initView (13 slots). A slot's content
     * comes from mItemShowArrayList by position, not from the view's id.
     */
    private ArrayList<TextView> mSumTextArray = new ArrayList<>();
    /**
     * Totals last bound by bindSumData. They are kept so a change of columns can redraw the footer
     * without a new request.
     */
    private ReportModel mAllData;
    /**
     * True only when the intent carries a non-empty supplierId. It selects the report type, the
     * title, and the label-list key.
     */
    private boolean isSupplierReport = false;
    /**
     * Number of decimal places used when formatting amounts in the footer. It is read once, when
     * the activity is constructed.
     */
    private int floatLength = UserConfigManager.getSkuPriceDot();

    /**
     * Default labels; initData overwrites the list before the screen uses it.
     */
    public SupplierOrCategoryReportDetailActivity() {
        //默认显示的统计项
        mItemShowArrayList.add("销量");
        mItemShowArrayList.add("销售金额");
        mItemShowArrayList.add("退货数");
        mItemShowArrayList.add("退货金额");
        mItemShowArrayList.add("退货率");
        mItemShowArrayList.add("毛利");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_report2);
        initView();
        initData();
        initListener();
        // The request is asynchronous, so its response is handled after the orientation setup
        // below has already run.
        getData();
        // When opened already in landscape, the landscape layout is applied here, because
        // onConfigurationChanged only reports later changes.
        boolean isHorShow = getIntent().getBooleanExtra("isHorShow", false);
        if (isHorShow) {
            initOrientationChangeView(Configuration.ORIENTATION_LANDSCAPE);
            mDirectionBtn.showHorToVer();
        } else {
            // In portrait only the frozen column width and the total labels need setting; the
            // other views keep their layout defaults.
            initLeftLayoutWidth(Configuration.ORIENTATION_PORTRAIT);
        }
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The right adapter shows the statistic columns; the left one, with setRightShow(false),
        // shows only the frozen part. Both get the same rows so they line up.
        mAdapter = new SupplierReportAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mNoDataText = findViewById(R.id.tv_no_data);
        mSortView = findViewById(R.id.sort_view);
        mDirectionBtn = findViewById(R.id.btn_direction);
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mLeftRecyclerView = findViewById(R.id.rv_left);
        mLeftRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLeftAdapter = new SupplierReportAdapter();
        mLeftAdapter.bindToRecyclerView(mLeftRecyclerView);
        // Load-more footers are invisible. Only the right list's listener actually pages; the left
        // list just mirrors the footer state set in getData.
        mLeftAdapter.setLoadMoreView(new InvisibleLoadMoreView(true));
        mAdapter.setLoadMoreView(new InvisibleLoadMoreView(true));
        mLeftAdapter.setRightShow(false);
        mHorDateView = findViewById(R.id.hor_date);
        mHorScrollView = findViewById(R.id.hs);
        mBottomHorScrollView = findViewById(R.id.hsv_bottom);
        mContentLayout = findViewById(R.id.layout_report);
        mTopLayout = findViewById(R.id.layout_top_report);
        mTopRoomView = findViewById(R.id.room_view_report);
        mTopRoomView.setVisibility(View.VISIBLE);
        mLeftContentLayout = findViewById(R.id.content_left);
        mSpaceView = findViewById(R.id.space);
        mSpaceBottomView = findViewById(R.id.space_bottom);
        mItemSettingBtn = findViewById(R.id.btn_filter);
        mCancelSearchBtn = findViewById(R.id.btn_cancel);
        mSearchBtn = findViewById(R.id.btn_s);
        mSearchBtn.setVisibility(View.VISIBLE);
        mSearchLayout = findViewById(R.id.layout_search_goods);
        mSearchEdit = findViewById(R.id.ed_search);
        mBottomLayout = findViewById(R.id.layout_bottom);
        mFilterLayout = findViewById(R.id.layout_filter);
        mFilterLayout.setVisibility(View.GONE);
        mTotalText = findViewById(R.id.tv_total_bottom);
        mHorTotalText = findViewById(R.id.tv_total_bottom_hor);
        mHorBackBtn = findViewById(R.id.btn_back_hor);
        // Slot order matters: bindSumData writes label i into the i-th view added here.
        mSumTextArray.add(findViewById(R.id.tv_sale_qty_sum));
        mSumTextArray.add(findViewById(R.id.tv_sale_amount_sum));
        mSumTextArray.add(findViewById(R.id.tv_return_qty_sum));
        mSumTextArray.add(findViewById(R.id.tv_return_amount_sum));
        mSumTextArray.add(findViewById(R.id.tv_return_rate_sum));
        mSumTextArray.add(findViewById(R.id.tv_profit_sum));
        mSumTextArray.add(findViewById(R.id.tv_stock_sum));
        mSumTextArray.add(findViewById(R.id.tv_stock_sum_able));
        mSumTextArray.add(findViewById(R.id.tv_sale_avg_price));
        mSumTextArray.add(findViewById(R.id.tv_profit_amount_rate));
        mSumTextArray.add(findViewById(R.id.tv_net_sale_qty));
        mSumTextArray.add(findViewById(R.id.tv_un_io_qty));
        mSumTextArray.add(findViewById(R.id.tv_purchase_qty));
        // Posted so it runs after layout, when getHeight and getTop are measured. The content then
        // slides up from below over 300 ms.
        mContentLayout.post(new Runnable() {
            @Override
            public void run() {
                mContentLayout.setVisibility(View.VISIBLE);
                Animator.translate(mContentLayout,
                        0,
                        0,
                        mContentLayout.getHeight(),
                        mContentLayout.getTop(),
                        300);
            }
        });
    }

    /**
     * Closing in landscape is immediate with no transition. In portrait the content first slides
     * down, and the real finish runs in onAnimationEnd. Calling the outer class's super.finish
     * there avoids re-entering this override.
     */
    @Override
    public void finish() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            super.finish();
            overridePendingTransition(0, 0);
        } else {
            Animator.translate(mContentLayout,
                    0,
                    0,
                    mContentLayout.getTop(),
                    mContentLayout.getHeight(),
                    300)
                    .addListener(new android.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(android.animation.Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(android.animation.Animator animation) {
                            SupplierOrCategoryReportDetailActivity.super.finish();
                            overridePendingTransition(0, 0);
                        }

                        @Override
                        public void onAnimationCancel(android.animation.Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(android.animation.Animator animation) {

                        }
                    });
        }
    }

    private void initData() {
        initTitleLayout("");
        initStatusBar("#00000000");
        // A fresh request model, filled only from intent extras.
        mRequestModel = new ReportRequestModel();
        String supplierId = getIntent().getStringExtra("supplierId");
        // The mode is decided by whether a supplierId is present; otherwise the screen is a
        // category report.
        if (!StringUtil.isEmpty(supplierId)) {
            isSupplierReport = true;
            mRequestModel.iIdSupplierIds = new ArrayList<>();
            mRequestModel.iIdSupplierIds.add(supplierId);
        }
        String category = getIntent().getStringExtra("category");
        if (!StringUtil.isEmpty(category)) {
            mRequestModel.iIdCategorys = new ArrayList<>();
            mRequestModel.iIdCategorys.add(category);
        }
        // The title is the supplier name in supplier mode, or the category value itself in
        // category mode.
        setText(R.id.top_title_left, isSupplierReport ? getIntent().getStringExtra("supplierName") : category);
        mRequestModel.dateType = getIntent().getStringExtra("date_type");
        mRequestModel.dateTypeStr = getIntent().getStringExtra("date_type_str");
        mRequestModel.beginDate = getIntent().getStringExtra("begin_date");
        mRequestModel.endDate = getIntent().getStringExtra("end_date");
        mRequestModel.iIdBrands = getIntent().getStringArrayListExtra("iIdBrands");
        // The other dimension's filter comes from list extras. In supplier mode this overwrites
        // any single category set just above.
        if (isSupplierReport) {
            mRequestModel.iIdCategorys = getIntent().getStringArrayListExtra("iIdCategorys");
        } else {
            mRequestModel.iIdSupplierIds = getIntent().getStringArrayListExtra("iIdSupplierIds");
        }

        // The caller must pass date_type_str, since equals is called on it directly. "昨天"
        // (yesterday) is shown as a custom range on this screen.
        if (mRequestModel.dateTypeStr.equals("昨天")) {
            mRequestModel.dateTypeStr = "自定义";
        }
        // Restores the caller's date-strip selection and scroll offset. If no position extra is
        // given, -2 is passed on.
        int checkDatePosition = getIntent().getIntExtra("checkDatePosition", -2);
        int scrollX = getIntent().getIntExtra("scrollX", 0);
        // Rows are grouped per item; getSkusData switches a copy to sku_id for child rows.
        mRequestModel.groupFld = "i_id";
        mHorDateView.initData(mRequestModel.dateTypeStr, checkDatePosition, mRequestModel.beginDate, mRequestModel.endDate, scrollX);
        setFilterSelect();
        // The storage key is the mode label plus "itemShowList". The same mode label is passed to
        // the settings screen opened from mItemSettingBtn.
        mItemShowArrayList = new ReportLabelsHelper().getItemShowList((isSupplierReport ? "供应商分析" : "分类分析") + "itemShowList");
        mSortView.setItemArray(mItemShowArrayList, null);
        mAdapter.setItemArray(mItemShowArrayList);
    }

    private void initListener() {
        // The date strip is visible only in portrait, so this back button acts only in landscape.
        // That matches its child, which is shown only in landscape.
        mHorBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHorDateView.getVisibility() != View.GONE) {
                    return;
                }
                finish();
            }
        });
        // Only requests the new orientation and posts the event. The layout itself is switched in
        // onConfigurationChanged.
        mDirectionBtn.setCallback(new DragFloatingView.Callback() {
            @Override
            public void click() {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    EventBus.getDefault().post(new GoodsReportPageOrientationChangeEvent(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    EventBus.getDefault().post(new GoodsReportPageOrientationChangeEvent(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                }
            }
        });
        mItemSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen columns come back through onActivityResult.
                GoodsSaleItemShowSetActivity.startActivityFromRight(SupplierOrCategoryReportDetailActivity.this, isSupplierReport ? "供应商分析" : "分类分析");
            }
        });

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchLayout();
            }
        });
        mCancelSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchLayout();
            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the editor's default action handling still run after the
                // search.
                if (isKeyEnter(actionId, event)) {
                    doSearch();
                }
                return false;
            }
        });
        mHorDateView.setOnDateChooseListener(new HorDateView.OnDateChooseListener() {
            @Override
            public void onDateChoose(String dateTypeStr, String beginDate, String endDate) {
                mRequestModel.dateTypeStr = dateTypeStr;
                // dateType is case-insensitively limited to day, month or Custom, keeping the
                // caller's casing. For example, "Month" stays "Month", and any other label becomes
                // "Custom". The display label is stored unchanged in dateTypeStr.
                String type = dateTypeStr.equalsIgnoreCase("day") ||
                        dateTypeStr.equalsIgnoreCase("month") ||
                        dateTypeStr.equalsIgnoreCase("Custom") ? dateTypeStr : "Custom";
                mRequestModel.dateType = type;
                mRequestModel.beginDate = beginDate;
                mRequestModel.endDate = endDate;
                mRequestModel.pageIndex = 1;
                getData();
            }
        });

        mSortView.setOnSortChangedListener(new GoodsReportSortCustomView.OnSortChangedListener() {
            @Override
            public void onSortChanged(SortByModel sortByModel, boolean closeMenu) {
                // The new sort is always stored, but it is fetched only when the menu closes.
                // Otherwise the next request picks it up.
                mRequestModel.pageIndex = 1;
                mRequestModel.sortBy = sortByModel;
                if (closeMenu) {
                    getData();
                }
            }
        });
        //左右列表同时移动
        BindRvScrollHelper bindRvScrollHelper = new BindRvScrollHelper();
        // Ties the vertical scrolling of the frozen list and the figures list together.
        bindRvScrollHelper.bindScroll(mLeftRecyclerView, mRecyclerView);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mRequestModel.pageIndex = 1;
                getData();
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances to the next page. If the request fails, onError steps pageIndex back.
                mRequestModel.pageIndex++;
                getData();
            }
        }, mRecyclerView);
        // Intentionally empty; the right list's listener does the paging for both lists.
        mLeftAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
            }
        }, mLeftRecyclerView);

        // Scroll listeners need API 23. Each horizontal scroll view mirrors the other.
        // View.scrollTo reports only real changes, so the mirroring does not loop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mHorScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    mBottomHorScrollView.scrollTo(scrollX, scrollY);
                    // Below 80dp of scroll, the frozen column and total label are lifted by
                    // scrollX/4 + 4dp, using integer division. For example, at density 2 a scrollX
                    // of 100px gives 25 + 8 = 33px. Past the threshold the last value is kept.
                    if (scrollX < ViewUtil.dip2px(SupplierOrCategoryReportDetailActivity.this, 80)) {
                        mLeftContentLayout.setTranslationZ(scrollX / 4 + ViewUtil.dip2px(SupplierOrCategoryReportDetailActivity.this, 4));
                        mTotalText.setTranslationZ(scrollX / 4 + ViewUtil.dip2px(SupplierOrCategoryReportDetailActivity.this, 4));
                    }
                }
            });
            mBottomHorScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    mHorScrollView.scrollTo(scrollX, scrollY);
                    if (scrollX < ViewUtil.dip2px(SupplierOrCategoryReportDetailActivity.this, 80)) {
                        mLeftContentLayout.setTranslationZ(scrollX / 4 + ViewUtil.dip2px(SupplierOrCategoryReportDetailActivity.this, 4));
                        mTotalText.setTranslationZ(scrollX / 4 + ViewUtil.dip2px(SupplierOrCategoryReportDetailActivity.this, 4));
                    }
                }
            });
        }


        // Both lists use one handler, which is given the tapped adapter but changes both lists at
        // the same position.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                onAdapterItemClick(mAdapter, position);
            }
        });
        mLeftAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                onAdapterItemClick(mLeftAdapter, position);
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout for the orientation the system reports.
        initOrientationChangeView(newConfig.orientation);
    }

    /**
     * The portrait checks use ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, which equals
     * Configuration.ORIENTATION_PORTRAIT (1). The landscape checks use
     * Configuration.ORIENTATION_LANDSCAPE, so Configuration values must be passed in.
     */
    private void initOrientationChangeView(int orientation) {
        mHorDateView.setVisibility(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        mItemSettingBtn.setVisibility(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        mTopLayout.setVisibility(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        mTopRoomView.setVisibility(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        mSpaceView.setVisibility(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        mSpaceBottomView.setVisibility(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        mHorBackBtn.getChildAt(0).setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);

        // Landscape hides the status bar for a full-screen table; portrait restores a transparent
        // status bar.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initStatusBar(false);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            initStatusBar("#00000000", true);
        }

        mAdapter.setHorShow(orientation == Configuration.ORIENTATION_LANDSCAPE);
        mLeftAdapter.setHorShow(orientation == Configuration.ORIENTATION_LANDSCAPE);
        //横竖屏切换后刷新列表
        mAdapter.notifyDataSetChanged();
        mLeftAdapter.notifyDataSetChanged();
        initLeftLayoutWidth(orientation);
        setLeftMargin(orientation);
    }

    /**
     * 有刘海屏时，横屏下给内容留出状态栏高度的左边距
     *
     * @param orientation 横竖屏
     */
    private void setLeftMargin(int orientation) {
        // Acts only on screens with a notch. Landscape pads the content left by the status bar
        // height, and portrait resets the padding to 0.
        boolean isHor = orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (ScreenUtils.hasNotchInScreen(this)) {
            int left = 0;
            if (isHor) {
                left = ScreenUtils.getStatusBarHeight(getResources());
            }
            mContentLayout.setPadding(left, 0, 0, 0);
        }
    }

    /**
     * 按屏幕短边设置左侧冻结列宽度：竖屏占 0.274，横屏占一半
     */
    protected void initLeftLayoutWidth(int orientation) {
        // The base width is MTextView.width when non-zero, otherwise the shorter screen side. For
        // example, 1080x2340 gives 1080: portrait yields (int)(1080*0.274) = 295px, landscape
        // 540px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int widthPixels = MTextView.width;
        if (widthPixels == 0) {
            widthPixels = dm.widthPixels;
            if (widthPixels > dm.heightPixels) {
                widthPixels = dm.heightPixels;
            }
        }

        double dp = 0.5;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dp = 0.274;
        }
        int w = (int) ((widthPixels * dp));
        // -2 is WRAP_CONTENT. These new params replace the XML ones, so layout rules or margins
        // set there are not kept.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, -2);
        mLeftContentLayout.setLayoutParams(layoutParams);

        mTotalText.setVisibility(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        mHorTotalText.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the filter area as selected when an item id or any shop ids are set in the request.
     */
    private void setFilterSelect() {
        if (!StringUtil.isEmpty(mRequestModel.iId) ||
                (mRequestModel.shopIds != null && mRequestModel.shopIds.size() > 0)) {
            mFilterLayout.setSelected(true);
        } else {
            mFilterLayout.setSelected(false);
        }
    }

    /**
     * Returns null for a missing or empty page so bindSumData hides the footer. returnRate is
     * always blank in the totals.
     */
    private ReportModel getAllData(ReportResultModel result) {
        if (result == null || result.items == null || result.items.isEmpty()) {
            return null;
        }
        ReportModel data = new ReportModel();
        data.saleQty = result.saleQty;
        data.saleAmount = result.saleAmount;
        data.returnQty = result.returnQty;
        data.netSaleQty = result.netSaleQty;
        data.returnAmount = result.returnAmount;
        data.returnRate = "";
        data.profitAmount = result.profitAmount;
        data.orderQty = result.orderQty;
        data.orderAble = result.orderAble;
        data.stockQty = result.stockQty;
        data.profitAmountRate = result.profitAmountRate;
        data.saleUnIoQty = result.saleUnIoQty;
        data.purchaseQty = result.purchaseQty;
        return data;
    }

    /**
     * A null result hides the footer and leaves mAllData unchanged.
     */
    private void bindSumData(ReportModel result) {
        if (result == null) {
            mBottomLayout.setVisibility(View.GONE);
            return;
        }
        mBottomLayout.setVisibility(View.VISIBLE);
        mAllData = result;
        ReportModel data = result;
        boolean isShowCostPrice = UserConfigManager.getIsShowCostPrice();
        boolean isShowSalePrice = UserConfigManager.getIsShowSalePrice();
        // Amounts are brought to floatLength decimal places by dividing by "1".
        String saleAmount = CurrencyUtil.div(data.saleAmount, "1", floatLength);
        String returnAmount = CurrencyUtil.div(data.returnAmount, "1", floatLength);
        String profitAmount = CurrencyUtil.div(data.profitAmount, "1", floatLength);

        // Maps each label to its footer text. Amounts are masked as "***" and profit as "**" when
        // the user may not see sale or cost prices. The average price and return rate are always
        // blank.
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("销量", data.saleQty);
        dataMap.put("净销量", data.netSaleQty);
        dataMap.put("销售金额", isShowSalePrice ? saleAmount : "***");
        dataMap.put("销售均价", "");
        dataMap.put("退货数", data.returnQty);
        dataMap.put("退货金额", isShowSalePrice ? returnAmount : "***");
        dataMap.put("退货率", "");
        dataMap.put("毛利", isShowCostPrice ? profitAmount : "**");
        dataMap.put("毛利率", isShowCostPrice ? (data.profitAmountRate == null ? "" : data.profitAmountRate) : "**");
        dataMap.put("订单数", data.orderQty);
        dataMap.put("可用数", data.orderAble);
        dataMap.put("库存", data.stockQty);
        dataMap.put("未发数", data.saleUnIoQty);
        dataMap.put("采购在途", data.purchaseQty);

        // Slot i shows label i's value; a label missing from the map shows empty text. Unused
        // slots 0–2 become INVISIBLE and keep their space, while unused slots from 3 up become
        // GONE. For example, 2 labels fill slots 0–1, hide slot 2 invisibly, and remove 3–12.
        // Labels beyond 13 are not shown.
        for (int i = 0; i < mSumTextArray.size(); i++) {
            TextView tv = mSumTextArray.get(i);
            if (i < mItemShowArrayList.size()) {
                tv.setText(dataMap.get(mItemShowArrayList.get(i)));
                tv.setVisibility(View.VISIBLE);
            } else {
                if (i >= 3) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Shared by every trigger. Callers set pageIndex and filters on mRequestModel before calling.
     */
    private void getData() {
        showProgress();
        ReportApi.getReport(isSupplierReport ? ReportTypeEnum.SUPPLIER_ITEM : ReportTypeEnum.CATEGORY_ITEM, mRequestModel, new OkHttpCallback<ReportResultModel>() {
            @Override
            public void onResponse(int id, ReportResultModel result, int what) {
                dismissProgress();
                if (mRequestModel.pageIndex == 1) {
                    //第1页时刷新合计数据
                    ReportModel data = getAllData(result);
                    bindSumData(data);
                }
                if (result != null && result.items != null) {
                    if (mRequestModel.pageIndex == 1) {
                        mRefreshLayout.finishRefresh(true);
                        // getList is called once per adapter so each list owns separate GroupItem
                        // objects. Expansion state and sub items are then set per adapter.
                        mAdapter.setNewData(getList(result));
                        mLeftAdapter.setNewData(getList(result));
                        mNoDataText.setVisibility(result.items != null && result.items.size() > 0 ? View.GONE : View.VISIBLE);

                        // A short first page means there is nothing more to load.
                        if (result.items.size() < mRequestModel.pageSize) {
                            mAdapter.loadMoreEnd();
                            mLeftAdapter.loadMoreEnd();
                        }
                    } else {
                        mAdapter.addData(getList(result));
                        mLeftAdapter.addData(getList(result));
                        // Later pages: a full page (for example 20 of pageSize 20) keeps load-more
                        // open, while fewer (13) ends it.
                        if (result.items.size() == mRequestModel.pageSize) {
                            mAdapter.loadMoreComplete();
                            mLeftAdapter.loadMoreComplete();
                        } else {
                            mAdapter.loadMoreEnd();
                            mLeftAdapter.loadMoreEnd();
                        }
                    }
                }
            }

            @Override
            public void onError(int id, String errorMsg, int what, OkHttpRequest okHttpRequest) {
                super.onError(id, errorMsg, what, okHttpRequest);
                dismissProgress();
                JhtDialog.showError(SupplierOrCategoryReportDetailActivity.this, errorMsg);

                // On a failed first page only the refresh spinner is stopped. The lists keep their
                // old rows. A failed later page marks load-more as failed, so it can be retried,
                // and pageIndex steps back so the retry asks for the page that failed.
                if (mRequestModel.pageIndex == 1) {
                    mRefreshLayout.finishRefresh(false);
                } else {
                    mRequestModel.pageIndex--;
                    mAdapter.loadMoreFail();
                    mLeftAdapter.loadMoreFail();
                }
            }
        });

    }


    /**
     * Loads every SKU row of one item and attaches them under the tapped row in both lists.
     */
    private void getSkusData(String iId, int position) {
        showProgress();
        //复制一份当前请求条件，按商品查询其 SKU 明细
        SupplierOrCategoryReportRequestModel requestModel = JSON.parseObject(JSON.toJSONString(mRequestModel), SupplierOrCategoryReportRequestModel.class);
        //清除搜索字段，只按当前商品查询
        requestModel.searchIId = null;
        requestModel.iId = new ArrayList<>();
        requestModel.iId.add(iId);

        requestModel.groupFld = "sku_id";
        requestModel.pageIndex = 1;
        // A single page of up to 10000 rows is meant to hold all of one item's SKUs.
        requestModel.pageSize = 10000;

        ReportApi.getReport(isSupplierReport ? ReportTypeEnum.SUPPLIER_ITEM : ReportTypeEnum.CATEGORY_ITEM, requestModel, new OkHttpCallback<ReportResultModel>() {
            @Override
            public void onResponse(int id, ReportResultModel result, int what) {
                dismissProgress();
                if (result != null && result.items != null) {
                    addChildItem(result, mAdapter, position);
                    addChildItem(result, mLeftAdapter, position);
                }
            }

            @Override
            public void onError(int id, String errorMsg, int what, OkHttpRequest okHttpRequest) {
                super.onError(id, errorMsg, what, okHttpRequest);
                dismissProgress();
                JhtDialog.showError(SupplierOrCategoryReportDetailActivity.this, errorMsg);
            }
        });

    }

    /**
     * Each row is wrapped in a GroupItem whose position is its index within this page only,
     * restarting at 0 on every page.
     */
    protected ArrayList getList(ReportResultModel data) {
        ArrayList itemArray = new ArrayList();
        if (data != null && data.items != null) {
            for (int i = 0; i < data.items.size(); i++) {
                GroupItem item = new GroupItem();
                item.position = i;
                item.setData(data.items.get(i));
                itemArray.add(item);
            }
        }

        return itemArray;
    }

    /**
     * 点击商品行：已加载 SKU 时展开/收起，否则请求 SKU 明细
     */
    protected void onAdapterItemClick(SupplierReportAdapter adapter, int position) {
        List mData = adapter.getData();
        // Ignores taps with an out-of-range position or no data.
        if (mData == null || position <= -1 || position >= mData.size()) {
            return;
        }

        MultiItemEntity multiItemEntity = (MultiItemEntity) mData.get(position);
        if (multiItemEntity instanceof GroupItem) {
            GroupItem groupItem = (GroupItem) multiItemEntity;
            ReportModel reportModel = (ReportModel) groupItem.getData();
            // Rows that already have SKUs toggle open or closed in both lists. In SALE or RETURN
            // mode, a row whose matching quantity converts to 0 does not expand.
            if (groupItem.hasSubItem()) {
                if (groupItem.isExpanded()) {
                    mLeftAdapter.collapse(position);
                    mAdapter.collapse(position);
                } else {
                    if (adapter.getmShowTypeEnum() == ReportShowTypeEnum.SALE && StringUtil.toInt(reportModel.saleQty) == 0) {
                        return;
                    }
                    if (adapter.getmShowTypeEnum() == ReportShowTypeEnum.RETURN && StringUtil.toInt(reportModel.returnQty) == 0) {
                        return;
                    }
                    mLeftAdapter.expand(position);
                    mAdapter.expand(position);
                }
            } else {
                // The same zero-quantity guard applies before the first fetch. Only rows without
                // children trigger a network request.
                if (adapter.getmShowTypeEnum() == ReportShowTypeEnum.SALE && StringUtil.toInt(reportModel.saleQty) == 0) {
                    return;
                }
                if (adapter.getmShowTypeEnum() == ReportShowTypeEnum.RETURN && StringUtil.toInt(reportModel.returnQty) == 0) {
                    return;
                }
                getSkusData(((ReportModel) groupItem.getData()).iId, position);
            }
        }
    }

    /**
     * Wraps each SKU row in a ChildItem carrying the parent's page position. setSubItems replaces
     * earlier children, and expand inserts them after the row. A tapped position that is not a
     * GroupItem is ignored.
     */
    private void addChildItem(ReportResultModel data, SupplierReportAdapter adapter, int position) {
        MultiItemEntity item = adapter.getData().get(position);
        if (!(item instanceof GroupItem)) {
            return;
        }
        GroupItem groupItem = (GroupItem) item;
        ArrayList<ChildItem> subItemList = new ArrayList<>();
        for (ReportModel reportModel : data.items) {
            ChildItem childItem = new ChildItem();
            childItem.position = groupItem.position;
            childItem.setData(reportModel);
            subItemList.add(childItem);
        }
        groupItem.setSubItems(subItemList);
        adapter.expand(position);
    }


    private void doSearch() {
        // Empty text searches with "", so it reloads the unfiltered list from page 1.
        mRequestModel.searchIId = mSearchEdit.getText().toString();
        mRequestModel.pageIndex = 1;
        getData();
    }

    private void showSearchLayout() {
        mSearchLayout.setVisibility(View.VISIBLE);
        // Fades the search bar in over 300 ms and opens the keyboard on the field.
        Animator.alpha(mSearchLayout, 0, 1, 300);
        showIme(mSearchEdit);
    }

    private void hideSearchLayout() {
        // Fades the bar out and sets it GONE only when the fade ends. The text is cleared at once,
        // so the following doSearch reloads the full list.
        Animator.alpha(mSearchLayout, 1, 0, 300).addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mSearchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }
        });
        mSearchEdit.setText("");
        mSearchEdit.clearFocus();
        doSearch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The settings screen returns the new ordered labels in "itemList". The sort menu, the
        // right list's columns and the footer are refreshed from cached mAllData without a new
        // request. If no totals have been loaded yet, the footer stays hidden.
        if (requestCode == GoodsSaleItemShowSetActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            mItemShowArrayList = data.getStringArrayListExtra("itemList");
            mSortView.setItemArray(mItemShowArrayList, null);
            mAdapter.setItemArray(mItemShowArrayList);
            bindSumData(mAllData);
        }
    }
}
