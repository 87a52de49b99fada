/*
 * Shows one item's sales report as a two-part table: a fixed left column and a horizontally
 * scrolling right table fed by the same rows, plus a summary bar of totals. onCreate reads the
 * filters from the Intent into a ReportRequestModel, then getData posts it to
 * ReportApi.getItemDetailReport and loads the returned rows into both adapters, one page at a
 * time. Four tabs, each with its own pair of radio buttons for portrait and landscape, share one
 * request model. The tab title stored in mCheckedTitle is the key that picks the tab's column
 * list, its sort model and its saved label settings. Orientation switches are broadcast on
 * EventBus so that other open instances follow, and colour filtering goes through a dialog whose
 * choices are saved to JustSP.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.MTextView;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ViewUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.ScreenUtils;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.loadmore.InvisibleLoadMoreView;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.event.GoodsReportPageOrientationChangeEvent;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.SortByModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportResultModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BindRvScrollHelper;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.jht.midappfeaturesmodule.widget.dragfloating.DragFloatingView;
import com.tortarel.jht.midappfeaturesmodule.widget.dragfloating.SwitchOrientationFloatingHelpView;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.activity.report.GoodsReportDetailActivity.ShowTypeEnum;
import com.tortarel.juhuotong.speed.ui.home.adapter.GoodsReportNewAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.GoodsReportDetailShowType;
import com.tortarel.juhuotong.speed.ui.home.popu.DFGoodsDetailReportChooseColorDialog;
import com.tortarel.juhuotong.speed.util.ReportLabelsHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity state lives in the fields below, and mRequestModel is changed in place by every filter,
 * sort, page and tab handler before getData sends it.
 */
public class GoodsReportDetail2Activity extends BaseActivity {
    /**
     * Right-hand table adapter; getAllStock and the load-more listener read its data.
     */
    private GoodsReportNewAdapter mAdapter;
    protected HorDateView mHorDateView;
    private TextView mIIdText;
    private TextView mTitleNameText;
    private GoodsReportSortCustomView mSortView;
    private RecyclerView mRecyclerView;
    private TextView mNoDataText;
    private ReportRequestModel mRequestModel;
    protected SmartRefreshLayout mRefreshLayout;
    private RecyclerView mLeftRecyclerView;
    private HorizontalScrollView mHorScrollView;
    /**
     * Left fixed-column adapter; it gets its own copy of the first page so the two lists do not
     * share one backing list.
     */
    private GoodsReportNewAdapter mLeftAdapter;
    private ImageView mItemSettingBtn;
    private View mBottomLayout;
    private TextView mTotalText;
    private TextView mHorTotalText;
    private RadioGroup mShowTypeGroup;
    private HorizontalScrollView mBottomHorScrollView;
    private View mLeftContentLayout;
    /**
     * Current tab; it chooses pageSize, the left-item click action and which colour cache
     * getColors fills.
     */
    private ShowTypeEnum mShowTypeEnum = ShowTypeEnum.GOODS;
    private View mTotalLayout;
    /**
     * Comes from the "isHorShow" extra and decides whether the page opens already in landscape and
     * loads without the slide-in animation.
     */
    private boolean isHorShow;
    /**
     * Every row loaded so far, across pages; getColors scans it to build the colour choices.
     */
    private ArrayList<ReportModel> mGoodsItems;
    private SwitchOrientationFloatingHelpView mDirectionBtn;
    private RadioGroup mLeftShowTypeGroup;
    private View mContentLayout;
    private View mTopRoomView;
    private View mSettingSpaceView;
    private ArrayList<String> mSpecItemShowArrayList = new ArrayList<>();
    private ArrayList<String> mDrpItemShowArrayList = new ArrayList<>();
    private ArrayList<String> mShopItemShowArrayList = new ArrayList<>();
    private ArrayList<String> mPurchaseItemShowArrayList = new ArrayList<>();
    /**
     * Tab title to visible column labels; the lists put here at construction are replaced by
     * initItemShowList and onActivityResult.
     */
    private HashMap<String, ArrayList<String>> showListMap = new HashMap<>();

    // default columns shown for each tab
    {
        mSpecItemShowArrayList.add("销量");
        mSpecItemShowArrayList.add("销售金额");
        mSpecItemShowArrayList.add("退货数");
        mSpecItemShowArrayList.add("退货金额");
        mSpecItemShowArrayList.add("退货率");
        mSpecItemShowArrayList.add("毛利");
        mSpecItemShowArrayList.add("库存");
        mSpecItemShowArrayList.add("可用数");
        mDrpItemShowArrayList.add("销量");
        mDrpItemShowArrayList.add("销售金额");
        mDrpItemShowArrayList.add("销售均价");
        mDrpItemShowArrayList.add("退货数");
        mDrpItemShowArrayList.add("退货金额");
        mDrpItemShowArrayList.add("退货率");
        mDrpItemShowArrayList.add("毛利");
        mShopItemShowArrayList.add("销量");
        mShopItemShowArrayList.add("销售金额");
        mShopItemShowArrayList.add("退货数");
        mShopItemShowArrayList.add("退货金额");
        mShopItemShowArrayList.add("退货率");
        mShopItemShowArrayList.add("毛利");
        mPurchaseItemShowArrayList.add("采购入库");
        mPurchaseItemShowArrayList.add("采购退货");
        // Keys here must match the mCheckedTitle values set in the tab handler and the keys in
        // initSortBy, or lookups return null.
        showListMap.put("规格", mSpecItemShowArrayList);
        showListMap.put("客户", mDrpItemShowArrayList);
        showListMap.put("店铺", mShopItemShowArrayList);
        showListMap.put("入库", mPurchaseItemShowArrayList);
    }

    /**
     * Summary cells in a fixed order; bindSumData fills cell i with the value for the i-th label
     * of the current tab's column list.
     */
    private ArrayList<TextView> mSumTextArray = new ArrayList<>();
    /**
     * Last non-null totals row; initItems re-binds it when the columns change without a new
     * request.
     */
    private ReportModel mAllItemData;
    /**
     * Starts on the "规格" tab, which matches ShowTypeEnum.GOODS and the default sort set in
     * initView.
     */
    private String mCheckedTitle = "规格";
    private ReportLabelsHelper mLabelsHelper = new ReportLabelsHelper();
    /**
     * One sort model per tab; mRequestModel.sortBy always points at one of these objects, so sort
     * edits also change the stored entry.
     */
    private HashMap<String, SortByModel> sortByModelHashMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initSortBy must run before initView, because initView reads the "规格" sort model, and
        // initView must run before initData, which fills the mRequestModel and date view that
        // initView creates.
        super.onCreate(savedInstanceState);
        isHorShow = getIntent().getBooleanExtra("isHorShow", false);
        setContentView(R.layout.activity_goods_report_detail2);
        initSortBy();
        initView();
        initData();
        initListener();
        // Widths start in portrait form; the landscape branch below sizes them again through
        // initOrientationChangeView.
        initLeftLayoutWidth(Configuration.ORIENTATION_PORTRAIT);

        // In landscape the content appears at once and is fetched here; in portrait the first
        // fetch waits for the slide-in animation started in initView.
        if (isHorShow) {
            initOrientationChangeView(Configuration.ORIENTATION_LANDSCAPE);
            mDirectionBtn.showHorToVer();
            getData();
        }
        // Registered so this instance receives orientation events posted by itself and by other
        // instances.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        initTitleLayout("商品详情");
        initStatusBar("#00000000");
        mContentLayout = findViewById(R.id.layout_report);
        mTopRoomView = findViewById(R.id.top_room_view);
        mRequestModel = new ReportRequestModel();

        // A null argument makes getShowAllSku read the saved JustSP setting, so the first request
        // uses the user's last all-SKU choice and colour sort field.
        Pair<Boolean, String> pair = getShowAllSku(null);

        mRequestModel.allSkus = pair.getFirst();
        // This assigns the map's own object, so setting field on the next line also changes the
        // stored "规格" sort.
        mRequestModel.sortBy = sortByModelHashMap.get("规格");
        mRequestModel.sortBy.field = pair.getSecond();

        mSettingSpaceView = findViewById(R.id.space);
        mDirectionBtn = (SwitchOrientationFloatingHelpView) findViewById(R.id.btn_direction);
        mShowTypeGroup = (RadioGroup) findViewById(R.id.group_show_type);
        mLeftShowTypeGroup = (RadioGroup) findViewById(R.id.group_show_type_left);

        // On notched screens the landscape tab group is widened to 120dp and padded by the status
        // bar height so its buttons clear the notch.
        if(ScreenUtils.hasNotchInScreen(this)){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLeftShowTypeGroup.getLayoutParams();
            params.width = ViewUtil.dip2px(this,120);
            mLeftShowTypeGroup.setPadding(ScreenUtils.getStatusBarHeight(getResources()),0,0,0);
        }

        mTitleNameText = (TextView) findViewById(R.id.tv_title_name);
        mIIdText = (TextView) findViewById(R.id.tv_i_id);
        mSortView = (GoodsReportSortCustomView) findViewById(R.id.sort_view);
        mSortView.setHideStockSort(true);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GoodsReportNewAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mNoDataText = (TextView) findViewById(R.id.tv_no_data);
        mHorTotalText = (TextView) findViewById(R.id.tv_total_bottom_hor);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);

        mLeftRecyclerView = (RecyclerView) findViewById(R.id.rv_left);
        mLeftRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLeftAdapter = new GoodsReportNewAdapter();
        mLeftAdapter.bindToRecyclerView(mLeftRecyclerView);
        // Both adapters use an invisible load-more footer so paging shows no footer row.
        mLeftAdapter.setLoadMoreView(new InvisibleLoadMoreView(true));
        mAdapter.setLoadMoreView(new InvisibleLoadMoreView(true));
        // The left list shows only the fixed column, not the right-hand figures.
        mLeftAdapter.setRightShow(false);
        mLeftAdapter.setForbidPic(true);
        mAdapter.setForbidPic(true);


        mHorDateView = (HorDateView) findViewById(R.id.hor_date);
        mHorScrollView = findViewById(R.id.hs);
        mBottomHorScrollView = findViewById(R.id.hsv_bottom);
        mLeftContentLayout = findViewById(R.id.content_left);
        mItemSettingBtn = findViewById(R.id.btn_filter);
        mBottomLayout = findViewById(R.id.layout_bottom);
        mTotalLayout = findViewById(R.id.layout_item_left);

        // Portrait total label; mHorTotalText is its landscape twin, and initLeftLayoutWidth shows
        // one of the two.
        mTotalText = (TextView) findViewById(R.id.tv_total_bottom);
        mSumTextArray.add((TextView) findViewById(R.id.tv_sale_qty_sum));
        mSumTextArray.add((TextView) findViewById(R.id.tv_sale_amount_sum));
        mSumTextArray.add((TextView) findViewById(R.id.tv_return_qty_sum));
        mSumTextArray.add((TextView) findViewById(R.id.tv_return_amount_sum));
        mSumTextArray.add((TextView) findViewById(R.id.tv_return_rate_sum));
        mSumTextArray.add((TextView) findViewById(R.id.tv_profit_sum));
        mSumTextArray.add((TextView) findViewById(R.id.tv_stock_sum));
        mSumTextArray.add((TextView) findViewById(R.id.tv_stock_sum_able));
        mSumTextArray.add((TextView) findViewById(R.id.tv_profit_amount_rate));
        mSumTextArray.add((TextView) findViewById(R.id.tv_un_io_qty));
        mSumTextArray.add((TextView) findViewById(R.id.tv_cost_price));
        // Runs after mRequestModel exists because it sets pageSize on it.
        setShowGoodsType(true);
        if (!isHorShow) {
            // Posting waits for layout so getHeight and getTop are measured before the 300 ms
            // slide from below starts.
            mContentLayout.post(new Runnable() {
                @Override
                public void run() {
                    mContentLayout.setVisibility(View.VISIBLE);
                    Animator.translate(mContentLayout, 0, 0, mContentLayout.getHeight(), mContentLayout.getTop(), 300)
                            .addListener(new android.animation.Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(android.animation.Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(android.animation.Animator animator) {
                                    // The first portrait fetch runs only once the animation ends,
                                    // so the table fills after the panel has settled.
                                    getData();
                                }

                                @Override
                                public void onAnimationCancel(android.animation.Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(android.animation.Animator animator) {

                                }
                            });
                }
            });
        } else {
            mContentLayout.setVisibility(View.VISIBLE);
        }

        // Both shop tab buttons are hidden when ShopGroupManager holds no shops, which leaves only
        // the other tabs to choose from.
        View showShopRoom = findViewById(R.id.btn_shop); //是否显示店铺入口
        View showShopRoomLeft = findViewById(R.id.btn_shop_left);
        ArrayList<ShopModel> shopList = ShopGroupManager.getInstance().getShopList();
        showShopRoom.setVisibility(shopList.isEmpty() ? View.GONE : View.VISIBLE);
        showShopRoomLeft.setVisibility(shopList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps every open instance in the same orientation as the one whose direction button was
     * pressed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orientationChangeEvent(GoodsReportPageOrientationChangeEvent event) {
        // The instance that pressed the button already called setRequestedOrientation in its click
        // handler; this check skips the instance ActivityUtils reports as current and lets the
        // others follow.
        if (ActivityUtils.getCurrentActivity() != this) {
            setRequestedOrientation(event.getOrientation());
            if (event.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mDirectionBtn.showHorToVer();
            } else {
                mDirectionBtn.showVerToHor();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * In portrait the content slides down from its top edge over 300 ms before the real finish; in
     * landscape, or before the layout exists, it finishes at once.
     */
    @Override
    public void finish() {
        if (mContentLayout != null && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            Animator.translate(mContentLayout, 0, 0, mContentLayout.getTop(), mContentLayout.getHeight(), 300)
                    .addListener(new android.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(android.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(android.animation.Animator animator) {
                            // The outer class's super.finish is named here because a bare finish()
                            // would run this override again and start another animation.
                            GoodsReportDetail2Activity.super.finish();
                            // Zero transition resources turn off the window animation so only the
                            // slide is seen.
                            overridePendingTransition(0, 0);
                        }

                        @Override
                        public void onAnimationCancel(android.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(android.animation.Animator animator) {

                        }
                    });
        } else {
            super.finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Copies the filters passed by the caller into the request model; the shop, warehouse and
     * supplier lists arrive as Serializable extras.
     */
    private void initData() {
        mRequestModel.iId = getIntent().getStringExtra("i_id");
        mRequestModel.dateType = getIntent().getStringExtra("date_type");
        mRequestModel.dateTypeStr = getIntent().getStringExtra("date_type_str");
        mRequestModel.beginDate = getIntent().getStringExtra("begin_date");
        mRequestModel.endDate = getIntent().getStringExtra("end_date");
        mRequestModel.shopIds = (ArrayList) getIntent().getSerializableExtra("shopIds");
        mRequestModel.wmsCoIds = (ArrayList) getIntent().getSerializableExtra("wmsCoIds");
        mRequestModel.supplierModels = (ArrayList) getIntent().getSerializableExtra("suppliers");
        mRequestModel.shopNames = getIntent().getStringExtra("shopNames");
        // The "昨天" label is shown as the "自定义" choice in the date strip.
        if (mRequestModel.dateTypeStr.equals("昨天")) {
            mRequestModel.dateTypeStr = "自定义";
        }
        // Defaults of -2 for the selected date slot and 0 for the scroll offset apply when the
        // caller passes none.
        int checkDatePosition = getIntent().getIntExtra("checkDatePosition", -2);
        int scrollOffset = getIntent().getIntExtra("scrollX", 0);
        mHorDateView.initData(mRequestModel.dateTypeStr, checkDatePosition, mRequestModel.beginDate, mRequestModel.endDate, scrollOffset);
        initItemShowList();
    }

    /**
     * Loads the saved column list for the current tab from mLabelsHelper under the tab title plus
     * "itemShowList", for example "规格itemShowList", and pushes it to the sort header and the right
     * adapter.
     */
    private void initItemShowList() {
        ArrayList<String> specItemShowArrayList = mLabelsHelper.getItemShowList(mCheckedTitle + "itemShowList");
        showListMap.put(mCheckedTitle, specItemShowArrayList);
        mSortView.setItemArray(showListMap.get(mCheckedTitle), null);
        mAdapter.setItemArray(showListMap.get(mCheckedTitle));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initOrientationChangeView(newConfig.orientation);
    }

    /**
     * Portrait shows the item header, date strip, top tab group, top spacer and column setting
     * button; landscape hides them, shows the left tab group and goes full screen.
     */
    private void initOrientationChangeView(int orientation) {
        ((View) mIIdText.getParent()).setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        mHorDateView.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        mShowTypeGroup.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        mTopRoomView.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);

        mLeftShowTypeGroup.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);

        mItemSettingBtn.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        mSettingSpaceView.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initStatusBar(false);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            initStatusBar("#00000000", true);
        }
        // The adapters are told the mode, then both are fully redrawn because row layouts depend
        // on it.
        initLeftLayoutWidth(orientation);
        mAdapter.setHorShow(orientation == Configuration.ORIENTATION_LANDSCAPE);
        mLeftAdapter.setHorShow(orientation == Configuration.ORIENTATION_LANDSCAPE);
        mLeftAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
        mSortView.invalidate();
        // Passing false gives the blue arrow and the small icon size.
        setShowGoodsType(false);
    }

    /**
     * Sizes the fixed left column as a share of a base width: MTextView.width when it is set,
     * otherwise the shorter side of the display, so portrait and landscape use the same base.
     */
    private void initLeftLayoutWidth(int orientation) {
        int widthPixels = 0;
        if (MTextView.width == 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            widthPixels = metrics.widthPixels;
            widthPixels = widthPixels > metrics.heightPixels ? metrics.heightPixels : widthPixels;
        } else {
            widthPixels = MTextView.width;
        }
        // For example, a base of 1080 px gives (int)(1080 × 0.274) = 295 px in portrait and 540 px
        // in landscape.
        double scale = orientation == Configuration.ORIENTATION_PORTRAIT ? 0.274 : 0.5;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (widthPixels * scale), ViewGroup.LayoutParams.WRAP_CONTENT);
        mLeftContentLayout.setLayoutParams(params);
        mTotalText.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        mHorTotalText.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);
    }

    private void initListener() {
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDirectionBtn.setCallback(new DragFloatingView.Callback() {
            @Override
            public void click() {
                // Flips between portrait and landscape, then posts the new orientation so other
                // instances switch too.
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
                // The column settings screen gets the current tab title; its result comes back
                // through onActivityResult.
                GoodsSaleItemShowSetActivity.startActivityFromRight(GoodsReportDetail2Activity.this, mCheckedTitle);
            }
        });

        mHorDateView.setOnDateChooseListener(new HorDateView.OnDateChooseListener() {
            @Override
            public void onDateChoose(String dateType, String beginDate, String endDate) {
                // The date strip's label is kept as given for display, while dateType sent to the
                // server is limited to "day", "month" or "Custom".
                mRequestModel.dateTypeStr = dateType;
                // Any other value, for example "week", is sent as "Custom" with its explicit begin
                // and end dates.
                if (!dateType.equalsIgnoreCase("day") && !dateType.equalsIgnoreCase("month") && !dateType.equalsIgnoreCase("Custom")) {
                    dateType = "Custom";
                }
                mRequestModel.dateType = dateType;
                mRequestModel.beginDate = beginDate;
                mRequestModel.endDate = endDate;
                // A new date range restarts paging at the first page.
                mRequestModel.pageIndex = 1;
                getData();
            }
        });
        mSortView.setOnSortChangedListener(new GoodsReportSortCustomView.OnSortChangedListener() {
            @Override
            public void onSortChanged(SortByModel sortByModel, boolean isRefreshNow) {
                mRequestModel.pageIndex = 1;
                // The tab's stored model is updated in place; the put stores the same object
                // again.
                SortByModel sortBy = sortByModelHashMap.get(mCheckedTitle);
                sortBy.field = sortByModel.field;
                sortBy.sort = sortByModel.sort;
                sortBy.name = sortByModel.name;
                sortByModelHashMap.put(mCheckedTitle,sortBy);
                mRequestModel.sortBy = sortBy;
                // When isRefreshNow is false the new sort is kept in the request and used by the
                // next fetch.
                if (isRefreshNow) {
                    getData();
                }
            }
        });
        mTitleNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is clickable only in the states that setShowGoodsType allows, so the
                // colour dialog opens only for the spec or purchase-in tab.
                showColorChoosePopu();
            }
        });
        // Both tab groups share one listener; the visibility check inside it decides which group's
        // change counts.
        mShowTypeGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        mLeftShowTypeGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        // Keeps the left and right lists scrolled to the same rows.
        new BindRvScrollHelper().bindScroll(mLeftRecyclerView, mRecyclerView);
        mLeftAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only in the customer tab does tapping a left row open that customer's report;
                // the date range, date strip position and orientation go with it.
                if(mShowTypeEnum == ShowTypeEnum.PURCHASER){
                    ReportModel model = mLeftAdapter.getItem(position);
                    Intent intent = new Intent(GoodsReportDetail2Activity.this, DrpReportDetail2Activity.class);
                    intent.putExtra("drp_co_id", model.cusId);
                    intent.putExtra("drp_co_name", model.cusName);
                    intent.putExtra("date_type", GoodsReportDetail2Activity.this.mRequestModel.dateType);
                    intent.putExtra("date_type_str", GoodsReportDetail2Activity.this.mRequestModel.dateTypeStr);
                    intent.putExtra("begin_date", GoodsReportDetail2Activity.this.mRequestModel.beginDate);
                    intent.putExtra("end_date", GoodsReportDetail2Activity.this.mRequestModel.endDate);
                    intent.putExtra("suppliers", GoodsReportDetail2Activity.this.mRequestModel.supplierModels);
                    intent.putExtra("checkDatePosition", mHorDateView.getCheckPosition());
                    intent.putExtra("scrollX", mHorDateView.getScrollOffset());
                    // The date strip is GONE only in landscape, so this passes the current
                    // orientation.
                    intent.putExtra("isHorShow", mHorDateView.getVisibility() == View.GONE);
                    GoodsReportDetail2Activity.this.startActivity(intent);
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mRequestModel.pageIndex = 1;
                getData();
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more asks for the next page; onError steps it back if the request fails.
                mRequestModel.pageIndex += 1;
                getData();
            }
        }, mRecyclerView);
        // View.setOnScrollChangeListener exists from API 23, so on older devices the two
        // horizontal scroll views are not linked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mHorScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The bottom totals row follows the table's horizontal scroll, and the
                    // listener below does the reverse, so the two stay level whichever is dragged.
                    mBottomHorScrollView.scrollTo(scrollX, scrollY);
                    // Within the first 80dp of scroll the left column's elevation grows with the
                    // offset, 4dp plus scrollX / 4 px; at density 3 and scrollX 100 that is 12 +
                    // 25 = 37 px. Past 80dp it stays at the last value set.
                    if (scrollX < ViewUtil.dip2px(GoodsReportDetail2Activity.this, 80)) {
                        mLeftContentLayout.setTranslationZ(ViewUtil.dip2px(GoodsReportDetail2Activity.this, 4) + scrollX / 4);
                        mTotalLayout.setTranslationZ(scrollX / 4 + ViewUtil.dip2px(GoodsReportDetail2Activity.this, 4));
                    }
                }
            });
            mBottomHorScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    mHorScrollView.scrollTo(scrollX, scrollY);
                    if (scrollX < ViewUtil.dip2px(GoodsReportDetail2Activity.this, 80)) {
                        mLeftContentLayout.setTranslationZ(ViewUtil.dip2px(GoodsReportDetail2Activity.this, 4) + scrollX / 4);
                        mTotalLayout.setTranslationZ(scrollX / 4 + ViewUtil.dip2px(GoodsReportDetail2Activity.this, 4));
                    }
                }
            });
        }
    }

    /**
     * Handles a tab change from either group: sets the tab state, syncs the other group, restores
     * the tab's sort and columns and reloads from page one.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // Only the visible group's change is handled; the linkedGroup.check call below fires
            // this listener again on the hidden group, and this return stops that second pass.
            if (radioGroup.getVisibility() == View.GONE) {
                return;
            }
            RadioGroup linkedGroup = radioGroup == mLeftShowTypeGroup ? mShowTypeGroup : mLeftShowTypeGroup;
            // Colour choices are dropped on every tab change, so a new tab starts with no colour
            // filter.
            selectedColors.clear();
            // The right list is reset to full width and wrap-content height each time the tab
            // changes.
            mRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each pair of ids is one tab's portrait and landscape button, so the same branch runs
            // whichever group the tap came from.
            if (id == R.id.btn_spec || id == R.id.btn_spec_left) {
                mShowTypeEnum = ShowTypeEnum.GOODS;
                mAdapter.setShowType(GoodsReportDetailShowType.SPEC);
                mLeftAdapter.setShowType(GoodsReportDetailShowType.SPEC);
                mTitleNameText.setText("商品规格");
                mRequestModel.type = "sku";
                mCheckedTitle = "规格";
                linkedGroup.check(radioGroup == mLeftShowTypeGroup ? R.id.btn_spec : R.id.btn_spec_left);
            } else if (id == R.id.btn_drp || id == R.id.btn_drp_left) {
                mShowTypeEnum = ShowTypeEnum.PURCHASER;
                mAdapter.setShowType(GoodsReportDetailShowType.DRP);
                mLeftAdapter.setShowType(GoodsReportDetailShowType.DRP);
                mTitleNameText.setText("客户");
                mRequestModel.type = "purchaser";
                mCheckedTitle = "客户";
                linkedGroup.check(radioGroup == mLeftShowTypeGroup ? R.id.btn_drp : R.id.btn_drp_left);
            } else if (id == R.id.btn_shop || id == R.id.btn_shop_left) {
                mShowTypeEnum = ShowTypeEnum.SHOP;
                mAdapter.setShowType(GoodsReportDetailShowType.SHOP);
                mLeftAdapter.setShowType(GoodsReportDetailShowType.SHOP);
                mTitleNameText.setText("店铺名称");
                mRequestModel.type = "shop";
                mCheckedTitle = "店铺";
                linkedGroup.check(radioGroup == mLeftShowTypeGroup ? R.id.btn_shop : R.id.btn_shop_left);
            } else if (id == R.id.btn_purchasein || id == R.id.btn_purchasein_left) {
                mShowTypeEnum = ShowTypeEnum.PURCHASE_IN;
                mAdapter.setShowType(GoodsReportDetailShowType.PURCHASE_IN);
                mLeftAdapter.setShowType(GoodsReportDetailShowType.PURCHASE_IN);
                mTitleNameText.setText("商品规格");
                mRequestModel.type = "PurchaseInAndOut";
                mCheckedTitle = "入库";
                linkedGroup.check(radioGroup == mLeftShowTypeGroup ? R.id.btn_purchasein : R.id.btn_purchasein_left);
            }
            // The request now points at the new tab's own sort model, so each tab keeps its last
            // sort.
            mRequestModel.sortBy = sortByModelHashMap.get(mCheckedTitle);
            // The column setting button is hidden for the purchase-in tab and whenever the change
            // came from the landscape group.
            mItemSettingBtn.setVisibility(id == R.id.btn_purchasein || radioGroup == mLeftShowTypeGroup ? View.GONE : View.VISIBLE);

            mSortView.setSort(sortByModelHashMap.get(mCheckedTitle).field, sortByModelHashMap.get(mCheckedTitle).sort);
            // The header and summary are redrawn with the stored columns first; initItemShowList
            // then swaps in the saved list for this tab.
            initItems(showListMap.get(mCheckedTitle), sortByModelHashMap.get(mCheckedTitle).name);
            mRequestModel.pageIndex = 1;
            // Runs after mShowTypeEnum changes so pageSize and the title arrow match the new tab.
            setShowGoodsType(true);
            initItemShowList();
            getData();
        }
    };

    /**
     * Starting sort per tab, all descending; the "规格" field is later replaced in initView by the
     * saved colour sort choice.
     */
    private void initSortBy() {
        sortByModelHashMap.put("规格", new SortByModel("color_qty", "Desc"));
        sortByModelHashMap.put("客户", new SortByModel("sale_amount", "Desc", "销售金额"));
        sortByModelHashMap.put("店铺", new SortByModel("sale_amount", "Desc", "销售金额"));
        sortByModelHashMap.put("入库", new SortByModel("in_qty", "Desc", "采购入库"));
    }

    /**
     * Applies per-tab display rules: pageSize is 10000 on the spec tab, so its rows usually arrive
     * in one page, and 40 elsewhere. isTopShow picks the gray arrow and size 12 when true, the
     * blue arrow and size 8 when false.
     */
    public void setShowGoodsType(boolean isTopShow) {
        // This local shadows the field; in landscape the date strip is GONE, so it reflects the
        // current orientation, not the launch extra.
        boolean isHorShow = mHorDateView.getVisibility() == View.GONE;
        mRequestModel.pageSize = mShowTypeEnum == ShowTypeEnum.GOODS ? 10000 : 40;
        // The title opens the colour dialog on the spec tab in either orientation and on the
        // purchase-in tab only in portrait.
        mTitleNameText.setClickable(mShowTypeEnum == ShowTypeEnum.GOODS || (mShowTypeEnum == ShowTypeEnum.PURCHASE_IN && (!isHorShow)));
        // No arrow is drawn in landscape.
        Drawable arrowDown = isHorShow ? null : (getResources().getDrawable(isTopShow ? R.drawable.arrow_down_gray : R.drawable.icon_arrow_down_blue));
        mTitleNameText.setCompoundDrawables(null, null, mShowTypeEnum == ShowTypeEnum.GOODS || mShowTypeEnum == ShowTypeEnum.PURCHASE_IN ? arrowDown : null, null);
        com.tortarel.JustErp.lib.logic.util.ViewUtil.setRightBtnImg(mTitleNameText, 0, 0, isTopShow ? 12 : 8, isTopShow ? 12 : 8);
    }

    /**
     * Colours chosen in the dialog; getData copies them into the request and bindSelectColorData
     * shows them in the title.
     */
    private final ArrayList<String> selectedColors = new ArrayList<>();
    private DFGoodsDetailReportChooseColorDialog dialog;
    private String colorSortType = "";

    /**
     * Opens the colour dialog with the colours seen in the loaded rows, ticking those already
     * chosen, and on commit applies the new colours and all-SKU setting and reloads from page one.
     */
    private void showColorChoosePopu() {

        dialog=new DFGoodsDetailReportChooseColorDialog();
        ArrayList<MulCheckModel> checkModels = new ArrayList<>();
        for (String color : getColors()) {
            checkModels.add(new MulCheckModel(color, "", selectedColors.contains(color)));
        }

        Bundle args=new Bundle();
        args.putSerializable("models", checkModels);
        args.putString("field",mRequestModel.sortBy.field);
        args.putBoolean("showAllSkus",mRequestModel.allSkus);
        dialog.setArguments(args);

        dialog.show(getSupportFragmentManager(),"");
        // s is the dialog's setting string, with "showAllSkus" appended when all SKUs should be
        // shown; o is the list of ticked colours.
        dialog.setOnCommitListener((o, s) -> {
            if (s == null) {
                s = "";
            }
            colorSortType = s.replace("showAllSkus", "");
            selectedColors.clear();
            ArrayList<MulCheckModel> objects = (ArrayList<MulCheckModel>) o;
            if (objects != null) {
                for (MulCheckModel checkModel : objects) {
                    selectedColors.add(checkModel.text);
                }
            }

            // This changes the current tab's sort model; the request is then pointed at the "规格"
            // model below.
            mRequestModel.sortBy.sort = "desc";
            mRequestModel.pageIndex = 1;
            mRequestModel.colors = new ArrayList<>();
            mRequestModel.colors.addAll(selectedColors);

            Pair<Boolean, String> pair = getShowAllSku(s);
            boolean showAllSkus = pair.getFirst();
            // The setting is saved so the next launch starts with the same choice through
            // getShowAllSku(null).
            setShowAllSkuSp(s);
            // A change in the all-SKU flag changes which rows come back, so both colour caches are
            // cleared and rebuilt from the next rows.
            if (showAllSkus != mRequestModel.allSkus) {
                cacheSpecColor.clear();
                cachePurchaseColor.clear();
                mRequestModel.allSkus = showAllSkus;
            }
            // The "规格" model is reset to the colour sort from the setting with no column name, and
            // clearSortImg removes the header's sort mark.
            SortByModel sortByModel = sortByModelHashMap.get("规格");
            sortByModel.field = pair.getSecond();
            sortByModel.sort = "Desc";
            sortByModel.name = "";
            mRequestModel.sortBy = sortByModel;
            mSortView.clearSortImg();
            getData();
        });
    }

    /**
     * Splits a setting string into the all-SKU flag and a sort field. An empty argument falls back
     * to the saved value, which defaults to "同颜色按销量排序showAllSkus" and gives (true, "color_qty").
     */
    private Pair<Boolean, String> getShowAllSku(String setting) {
        if (TextUtil.isEmpty(setting)) {
            setting = JustSP.getInstance().getJustSetting("goods_report_show_all_sku", "同颜色按销量排序showAllSkus");
        }
        boolean showAllSkus = setting.contains("showAllSkus");
        // Only the exact text "同颜色按尺码排序" once the flag is removed selects "color_size"; any other
        // text selects "color_qty".
        String field = "同颜色按尺码排序".equals(setting.replace("showAllSkus", "")) ? "color_size" : "color_qty";
        return new Pair<>(showAllSkus, field);
    }

    private void setShowAllSkuSp(String setting) {
        JustSP.getInstance().addJustSetting("goods_report_show_all_sku", setting);
    }

    /**
     * Joins the chosen colours with "、", for example ["红", "蓝"] giving "红、蓝", and shows them as
     * the title with the blue arrow; with none chosen it restores "商品规格" and the gray arrow.
     */
    private void bindSelectColorData() {
        String selectColorText = "";
        for (String text : selectedColors) {
            selectColorText += text + "、";
        }
        if (selectColorText.endsWith("、")) {
            selectColorText = selectColorText.substring(0, selectColorText.length() - 1);
        }
        if (selectedColors.isEmpty()) {
            mTitleNameText.setText("商品规格");
            setShowGoodsType(true);
        } else {
            mTitleNameText.setText(selectColorText);
            setShowGoodsType(false);
        }
    }

    /**
     * Writes the item header as the code followed by "/name" when a name is present, for example
     * "A1/T恤", then builds a totals row from the result. It returns null when there are no items,
     * which hides the summary bar.
     */
    private ReportModel getAllData(ReportResultModel model) {
        String pre = StringUtil.isEmpty(model.name) ? "" : model.name;
        pre = StringUtil.isNotEmpty(pre) ? "/" + pre : pre;
        mIIdText.setText(model.iId + pre);
        if (model.items == null || model.items.isEmpty()) {
            return null;
        }
        ReportModel modelTemp = new ReportModel();
        modelTemp.saleQty = model.saleQty;
        modelTemp.returnQty = model.returnQty;
        modelTemp.saleAmount = model.saleAmount;
        modelTemp.returnAmount = model.returnAmount;
        modelTemp.profitAmount = model.profitAmount;
        modelTemp.inQty = model.inQty;
        modelTemp.outQty = model.outQty;
        modelTemp.stockQty = model.stockQty;
        modelTemp.orderAble = model.orderAble;
        modelTemp.profitAmountRate = model.profitAmountRate;
        // Return rate and cost price are left blank in the totals row.
        modelTemp.returnRate = "";
        modelTemp.costPrice = "";
        modelTemp.saleUnIoQty = model.saleUnIoQty;
        modelTemp.purchaseQty = model.purchaseQty;
        return modelTemp;
    }

    /**
     * Rebuilds the sort header and the right table's columns, then redraws the summary with the
     * last totals; name is the sort header's label, null when none is passed.
     */
    private void initItems(ArrayList<String> specItemShowArrayList, String name) {
        mSortView.setItemArray(specItemShowArrayList, name);
        mAdapter.setItemArray(specItemShowArrayList);
        bindSumData(mAllItemData);
    }

    /**
     * Fills the summary cells by the current tab's column order. A null totals row hides the bar
     * and leaves mAllItemData unchanged.
     */
    private void bindSumData(ReportModel itemData) {
        if (itemData == null) {
            mBottomLayout.setVisibility(View.GONE);
            return;
        } else {
            mBottomLayout.setVisibility(View.VISIBLE);
        }

        mAllItemData = itemData;

        HashMap<String, String> valueMap = new HashMap<>();
        valueMap.put("销量", itemData.saleQty);
        valueMap.put("销售金额", CurrencyUtil.getAmountFormat(itemData.saleAmount));
        valueMap.put("退货数", itemData.returnQty);
        valueMap.put("退货金额", CurrencyUtil.getAmountFormat(itemData.returnAmount));
        valueMap.put("成本价", "");
        valueMap.put("退货率", "");
        // Profit and profit rate show "**" when UserConfigManager says cost prices are hidden.
        valueMap.put("毛利", UserConfigManager.getIsShowCostPrice() ? CurrencyUtil.getAmountFormat(itemData.profitAmount) : "**");
        valueMap.put("毛利率", UserConfigManager.getIsShowCostPrice() ? itemData.profitAmountRate : "**");
        valueMap.put("采购入库", itemData.inQty);
        valueMap.put("库存", itemData.stockQty);
        valueMap.put("采购退货", itemData.outQty);
        valueMap.put("可用数", itemData.orderAble);
        valueMap.put("未发数", itemData.saleUnIoQty);
        valueMap.put("采购在途", itemData.purchaseQty);

        // With the two-column "入库" defaults, cells 0 and 1 show values, cell 2 is INVISIBLE and
        // keeps its space, and cells 3 to 10 are GONE.
        ArrayList<String> itemShowList = showListMap.get(mCheckedTitle);
        for (int i = 0; i < mSumTextArray.size(); i++) {
            TextView textView = mSumTextArray.get(i);
            if (i < itemShowList.size()) {
                String item = itemShowList.get(i);
                // Stock is not taken from the totals row but summed from the loaded rows by
                // getAllStock.
                if (item.equals("库存")) {
                    textView.setText(getAllStock() + "");
                } else {
                    textView.setText(valueMap.get(item));
                }
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(i < 3 ? View.INVISIBLE : View.GONE);
            }
        }
    }

    /**
     * 统计出所有的库存
     */
    private int getAllStock() {
        // Adds stockQty of each loaded right-table row that has a skuId, so rows without one, such
        // as subtotal rows, are left out; only pages loaded so far count.
        int allStock = 0;
        List<ReportModel> data = mAdapter.getData();
        if (data != null) {
            for (ReportModel datum : data) {
                if (StringUtil.isNotEmpty(datum.skuId)) {
                    allStock += StringUtil.toInt(datum.stockQty);
                }
            }
        }
        return allStock;
    }

    private void getData() {
        // field is captured before the request, so the response is handled with the sort that was
        // sent, even if the sort changes meanwhile.
        String field = mRequestModel.sortBy.field;
        // The colour filter only goes with the two colour sorts; any other sort sends an empty
        // colour list.
        if (!field.equals("color_size") && !field.equals("color_qty")) {
            if (mRequestModel.colors != null) {
                mRequestModel.colors.clear();
            }
        }
        // The colour subtotal flag is read from settings on each request and defaults to true.
        boolean showColorSubtotal = JustSP.getInstance().getJustSettingBoolean("showColorSubtotal", true);
        mRequestModel.showColorSubtotal = showColorSubtotal;
        showProgress();
        ReportApi.getItemDetailReport(mRequestModel, new OkHttpCallback<ReportResultModel>() {
            @Override
            public void onResponse(int statusCode, ReportResultModel model, int outSize) {
                dismissProgress();
                // Each list keeps its own copy of the rows. Later pages are appended to
                // mGoodsItems, the right table and the left list.
                if (model != null && model.items != null) {
                    if (mRequestModel.pageIndex == 1) {
                        // The first page replaces all three lists and ends the pull-to-refresh
                        // spinner.
                        mGoodsItems = new ArrayList<>(model.items);
                        mRefreshLayout.finishRefresh(true);
                        mAdapter.setNewData(model.items);
                        mLeftAdapter.setNewData(new ArrayList<>(model.items));
                        // The empty-data label shows only when the first page has no rows.
                        mNoDataText.setVisibility(model.items == null || model.items.size() <= 0 ? View.VISIBLE : View.GONE);
                    } else {
                        mGoodsItems.addAll(model.items);
                        mAdapter.addData(model.items);
                        mLeftAdapter.addData(model.items);
                    }

                }
                // A null model hides the summary bar as no rows do.
                ReportModel allItemData = model == null ? null : getAllData(model);

                bindSumData(allItemData);

                // After a colour sort on the spec or purchase-in tab the title shows the chosen
                // colours; otherwise the colour state is reset and the spec tab title goes back to
                // "商品规格".
                boolean isColorSort = field.equals("color_size") || field.equals("color_qty");
                if ((mShowTypeEnum == ShowTypeEnum.GOODS || mShowTypeEnum == ShowTypeEnum.PURCHASE_IN) && isColorSort) {
                    bindSelectColorData();
                } else {
                    colorSortType = "";
                    if (mShowTypeEnum == ShowTypeEnum.GOODS) {
                        mTitleNameText.setText("商品规格");
                    }
                    setShowGoodsType(true);
                    selectedColors.clear();
                }

                // A full page, for example 40 rows when pageSize is 40, keeps load-more on; any
                // shorter page or a null result ends it.
                if (model != null && model.items != null && model.items.size() == mRequestModel.pageSize) {
                    mAdapter.loadMoreComplete();
                    mLeftAdapter.loadMoreComplete();
                } else {
                    mAdapter.loadMoreEnd();
                    mLeftAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onError(int statusCode, String error, int outSize, OkHttpRequest request) {
                super.onError(statusCode, error, outSize, request);
                dismissProgress();
                JhtDialog.showError(GoodsReportDetail2Activity.this, error);
                // The first page only stops the refresh spinner. A later page marks load-more as
                // failed and steps pageIndex back, so a retry asks for that page again.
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
     * Collects distinct colours in order of first appearance from every loaded row with an item
     * code, normalising each row's colour first. Purchase-in and the other tabs keep separate
     * caches, which keep earlier colours until the all-SKU flag changes.
     */
    private ArrayList<String> getColors() {
        if (mAllItemData != null) {
            for (ReportModel reportModel : mGoodsItems) {
                if (StringUtil.isEmpty(reportModel.iId)) {
                    continue;
                }
                setSkuColorAndSize(reportModel);
                if (mShowTypeEnum == ShowTypeEnum.PURCHASE_IN) {
                    if (!cachePurchaseColor.contains(reportModel.color)) {
                        cachePurchaseColor.add(reportModel.color);
                    }
                } else {
                    if (!cacheSpecColor.contains(reportModel.color)) {
                        cacheSpecColor.add(reportModel.color);
                    }
                }
            }
        }
        if (mShowTypeEnum == ShowTypeEnum.PURCHASE_IN) {
            return cachePurchaseColor;
        } else {
            return cacheSpecColor;
        }
    }

    /**
     * Colours seen so far; showColorChoosePopu clears both when the all-SKU flag changes.
     */
    private final ArrayList<String> cacheSpecColor = new ArrayList<>();
    private final ArrayList<String> cachePurchaseColor = new ArrayList<>();

    /**
     * Fills color and size from propertiesValue split at the first ";" unless both are already
     * set, in which case they are only trimmed. For example "红;XL" gives "红" and "XL" and stays
     * unchanged.
     */
    public void setSkuColorAndSize(ReportModel skuModel) {
        boolean isFormat = true;
        if (StringUtil.isEmpty(skuModel.propertiesValue)) {
            // An empty value becomes ";" so the substring calls below find a separator.
            skuModel.propertiesValue = ";";
            isFormat = false;
        }

        // A full-width "；" is used as the separator only when no ASCII ";" is present.
        if (!StringUtil.isEmpty(skuModel.propertiesValue) && !skuModel.propertiesValue.contains(";") && skuModel.propertiesValue.contains("；")) {
            skuModel.propertiesValue = skuModel.propertiesValue.replace("；", ";");
        }
        // Text with no separator, such as "红", becomes "红;": colour "红", size empty, and the ";"
        // is removed again at the end.
        if (!skuModel.propertiesValue.contains(";")) {
            skuModel.propertiesValue += ";";
            isFormat = false;
        }
        // A value such as "红;" with nothing after the separator is kept as it is and only marked
        // unformatted, so its ";" is removed at the end.
        if (skuModel.propertiesValue.contains(";") && skuModel.propertiesValue.split(";").length == 1) {
            skuModel.propertiesValue = "" + skuModel.propertiesValue;
            isFormat = false;
        }

        if (!StringUtil.isEmpty(skuModel.color) && !StringUtil.isEmpty(skuModel.size)) {
            skuModel.color = skuModel.color.trim();
            skuModel.size = skuModel.size.trim();
        } else {
            skuModel.color = skuModel.propertiesValue.substring(0, skuModel.propertiesValue.indexOf(";")).trim();
            skuModel.size = skuModel.propertiesValue.substring(skuModel.propertiesValue.indexOf(";") + 1, skuModel.propertiesValue.length()).trim();
        }
        // Separators added or left for parsing are removed again, so unformatted values keep no
        // ";" in propertiesValue.
        if (!isFormat) {
            skuModel.propertiesValue = skuModel.propertiesValue.replace(";", "");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 313 is the request code used by the column settings screen.
        if (requestCode == GoodsSaleItemShowSetActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            // The returned list replaces the current tab's columns and is drawn at once without a
            // new request; mSpecItemShowArrayList is reassigned whichever tab is current.
            mSpecItemShowArrayList = data.getStringArrayListExtra("itemList");
            showListMap.put(mCheckedTitle, data.getStringArrayListExtra("itemList"));
            initItems(showListMap.get(mCheckedTitle), null);
        }
    }
}
