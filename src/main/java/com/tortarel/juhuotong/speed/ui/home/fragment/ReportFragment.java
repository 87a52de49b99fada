/*
 * Shows a home dashboard of sales, cash-flow, outbound and purchase-inbound, customer, stock and
 * book-order totals for a chosen date range, shop set and warehouse set, and opens a detail screen
 * from each section. A TopFilterView commits choices to doTopFilter, which writes them into the
 * shared HomeReportRequestModel and calls getData. getData fetches one combined report and hands
 * it to bindData. Every onResume re-reads menu permissions in initPermission, fades sections the
 * user cannot open and rebinds the last result, so blocked figures read "***". initView must run
 * first, because it creates the request model and looks up the views the other methods use.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.model.TopFilterModel;
import com.tortarel.jht.midappfeaturesmodule.model.model.TopFilterModel.TopFilterEnum;
import com.tortarel.jht.midappfeaturesmodule.model.request.HomeReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.HomeReportResultModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.jht.midappfeaturesmodule.widget.TopFilterView;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.customer.CustomerManagerListActivity;
import com.tortarel.juhuotong.speed.ui.goods.activity.GoodsListActivity;
import com.tortarel.juhuotong.speed.ui.goods.dialog.GoodsListSettingWindow;
import com.tortarel.juhuotong.speed.ui.home.activity.InoutReportActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.report.DrpReport2Activity;
import com.tortarel.juhuotong.speed.ui.home.activity.report.GoodsReport2Activity;
import com.tortarel.juhuotong.speed.ui.home.activity.report.GoodsReportOfBookOrderActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.report.JyfxActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.report.SellerReport2Activity;
import com.tortarel.juhuotong.speed.ui.home.activity.report.WaterFlowActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no presenter. State lives in three places: the request model, the last report result and the
 * permission flags. Every change to the figures on screen goes through bindData.
 */
public class ReportFragment extends BaseFragment {
    private TextView mStockTitleTv;
    private TopFilterView mTopFilterView;
    /**
     * Filter state sent with each report request and copied into detail-screen extras. It is
     * created in initView and replaced only when found null. Otherwise shopIds and wmsCoIds are
     * cleared and refilled in place.
     */
    private HomeReportRequestModel mRequestModel;
    /**
     * Last report received. It stays null until the first request succeeds, so bindData does
     * nothing before then. A failed request leaves the previous result in place.
     */
    private HomeReportResultModel homeReportResultModel;
    private ViewGroup mContentLayout;
    private SmartRefreshLayout refreshLayout;

    /**
     * Each of the six question-mark icons wired in initListener maps to one explanation text. All
     * but the customer icon fall through to the shared tip dialog at the end.
     */
    View.OnClickListener mWenhaoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String msg = "";
            switch (v.getId()) {
                case R.id.iv_wenhao_sale:
                    msg = "筛选时间段内的销售数据汇总，从商品、客户、业务员三个维度统计销售数据。";
                    break;
                case R.id.iv_caiwu_sale:
                    msg = "筛选时间段内多店铺的流水数据汇总，点击查看对应的明细数据。";
                    break;
                case R.id.iv_sent_sale:
                    msg = "筛选时间段内的发货数据与采购入库数据汇总，点击可查看出库报表的明细数据。";
                    break;
                case R.id.iv_customer_sale:
                    msg = "筛选时间段内的开单客户数据汇总，点击可查看客户整体明细数据。";
                    // The customer tip needs a title, so it builds its own dialog and returns
                    // before the shared showTip call.
                    new JhtDialog(getActivity()).setType(JhtDialog.TYPE.TIP).setTitle("开单客户情况").setContent(msg).show();
                    return;
                case R.id.iv_stock_sale:
                    msg = "商品整体库存数据汇总。";
                    break;
                case R.id.iv_book:
                    msg = "不包含终结数。";
                    break;
            }
            JhtDialog.showTip(getActivity(), msg);

        }
    };

    /**
     * No presenter is used; requests go straight through ReportApi in getData.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_report;
    }

    /**
     * Finds the entry buttons, marks locked entries and creates the request model.
     * initTopFilterView and initTextView rely on what is found here. onResume, getData and
     * bindData later read mRequestModel and these views without null checks.
     */
    @Override
    protected void initView(View view) {

        refreshLayout = findViewById(R.id.refreshlayout);

        mStockTitleTv = view.findViewById(R.id.tv_stock_title);
        mContentLayout = view.findViewById(R.id.layout_content);

        mSaleReportBtn = view.findViewById(R.id.layout_report_sale);
        mGoodsAnalyseBtn = view.findViewById(R.id.layout_report_analyse);
        mClientAnalyseBtn = view.findViewById(R.id.layout_client_analyse);
        mBookGoodsAnalyseBtn = view.findViewById(R.id.layout_book_goods_analyse);
        mBookClientAnalyseBtn = view.findViewById(R.id.layout_book_client_analyse);
        mSellerAnalyseBtn = view.findViewById(R.id.layout_seller_analyse);

        mCaiwuBtn = view.findViewById(R.id.layout_caiwu);
        // In the free edition the cash-flow entry's end icon is swapped for a lock.
        if (UserConfigManager.getVersionIsFree()) {
            ImageView lockCaiwuIv = (ImageView) view.findViewById(R.id.caiwu_sale_end_iv);
            lockCaiwuIv.setImageResource(R.drawable.icon_lock);
        }

        // Every edition except the top one locks the outbound-report entry. The cash-flow lock
        // above depends only on the free check, so a paid edition below the top one shows just
        // this lock.
        if (!UserConfigManager.getVersionIsSupper()) {
            ImageView lockSentIv = (ImageView) view.findViewById(R.id.sent_sale_end_iv);
            lockSentIv.setImageResource(R.drawable.icon_lock);
        }

        mSentBtn = view.findViewById(R.id.layout_sent);
        mClientBtn = view.findViewById(R.id.layout_client);

        mStockBtn = view.findViewById(R.id.layout_stock);

        mQtyOfBillingCustomerBtn = view.findViewById(R.id.btn_billing_qty_of_customer);
        mQtyOfNewBillingCustomerBtn = view.findViewById(R.id.btn_billing_qty_of_new_customer);

        // Created before initTopFilterView, whose commit listener writes into it through
        // doTopFilter.
        mRequestModel = new HomeReportRequestModel();
        initTopFilterView();
        initTextView();
    }

    /**
     * Looks up every figure view once. bindData later writes into these fields directly.
     */
    private void initTextView() {
        mSaleQtyText = (TextView) findViewById(R.id.tv_sale_qty);
        mSaleAmountText = (TextView) findViewById(R.id.tv_sale_amount);
        mSaleRatioText = (TextView) findViewById(R.id.tv_sale_ratio);
        mReturnQtyText = (TextView) findViewById(R.id.tv_return_qty);
        mReturnAmountText = (TextView) findViewById(R.id.tv_return_amount);
        mReturnRatioText = (TextView) findViewById(R.id.tv_return_ratio);
        mProfitRateText = (TextView) findViewById(R.id.tv_profit_rate);
        mProfitAmountText = (TextView) findViewById(R.id.tv_net_come);
        mProfitRatioText = (TextView) findViewById(R.id.tv_ratio_net_come);
        mSaleImg = findViewById(R.id.iv_arrow_sale);
        mReturnImg = findViewById(R.id.iv_arrow_return);
        mProfitImg = findViewById(R.id.iv_arrow_profit);

        // The goods, customer and seller analysis lock icons are visible only in the free edition
        // and hidden in every other edition.
        ImageView goodsLockIv = (ImageView) findViewById(R.id.iv_goods_lock);
        ImageView customerLockIv = (ImageView) findViewById(R.id.iv_customer_lock);
        ImageView sellerLockIv = (ImageView) findViewById(R.id.iv_seller_lock);
        goodsLockIv.setVisibility(UserConfigManager.getVersionIsFree() ? View.VISIBLE : View.GONE);
        customerLockIv.setVisibility(UserConfigManager.getVersionIsFree() ? View.VISIBLE : View.GONE);
        sellerLockIv.setVisibility(UserConfigManager.getVersionIsFree() ? View.VISIBLE : View.GONE);


        mIncomeQtyText = (TextView) findViewById(R.id.tv_income_qty);
        mInComeAmountText = (TextView) findViewById(R.id.tv_income_amount);
        mIncomeRatioText = (TextView) findViewById(R.id.tv_income_ratio);
        mOutQtyText = (TextView) findViewById(R.id.tv_out_qty);
        mOutAmountText = (TextView) findViewById(R.id.tv_out_amount);
        mOutRatioText = (TextView) findViewById(R.id.tv_out_ratio);
        mNetComeAmountText = (TextView) findViewById(R.id.tv_net_come_amount);
        mNetComeRatioText = (TextView) findViewById(R.id.tv_net_come_ratio);
        mIncomeImg = findViewById(R.id.iv_arrow_in);
        mOutImg = findViewById(R.id.iv_arrow_out);
        mNetComeImg = findViewById(R.id.iv_arrow_net_come);

        mSentQtyText = (TextView) findViewById(R.id.tv_sent_qty);
        mSentAmountText = (TextView) findViewById(R.id.tv_sent_amount);

        mIoNetProfitTv = (TextView) findViewById(R.id.io_net_profit_tv);

        mPurchaseQtyText = (TextView) findViewById(R.id.tv_purchase_qty);
        mPurchaseAmountText = (TextView) findViewById(R.id.tv_purchase_amount);

        mAllCustomerQtyText = (TextView) findViewById(R.id.tv_all_customer_qty);
        mCustomerQtyText = (TextView) findViewById(R.id.tv_customer_qty);
        mNewCustomerText = (TextView) findViewById(R.id.tv_customer_new);

        mStockQtyText = (TextView) findViewById(R.id.tv_stock_qty);
        mStockAmountText = (TextView) findViewById(R.id.tv_stock_amount);

        mBookQtyText = (TextView) findViewById(R.id.tv_qty_book);
        mSentBookQtyText = (TextView) findViewById(R.id.tv_qty_sent_book);
        mUnSentBookQtyText = (TextView) findViewById(R.id.tv_qty_unsent_book);

        // Section containers. initPermission fades them to 40% opacity when the matching
        // permission is missing. mBookLayout has no permission flag and is never faded.
        mSaleLayout = findViewById(R.id.layout_sale_content);
        mCaiwuLayout = findViewById(R.id.layout_caiwu_content);
        mSentLayout = findViewById(R.id.layout_sent_content);
        mCustomerLayout = findViewById(R.id.layout_client_content);
        mStockLayout = findViewById(R.id.layout_stock_content);
        mBookLayout = findViewById(R.id.layout_book_content);
    }

    private void initPermission() {
        mHasSalePermission = MenuConfigManager.isShow("@更多") && MenuConfigManager.isShow("@更多-经营分析");
        mHasGoodsReportPermission = MenuConfigManager.isShow("@更多") && MenuConfigManager.isShow("@更多-商品分析");
        mHasCustomerReportPermission = MenuConfigManager.isShow("@更多") && MenuConfigManager.isShow("@更多-采购商分析");
        mHasCaiwuPermission = MenuConfigManager.isShow("@更多") && MenuConfigManager.isShow("@更多-流水账单");
        mHasSentPermission = MenuConfigManager.isShow("@更多") && MenuConfigManager.isShow("@更多-出库报表");
        mHasCustomerPermission = MenuConfigManager.isShow("@更多") && MenuConfigManager.isShow("@更多-客户管理") && MenuConfigManager.isShow("@更多") && MenuConfigManager.isShow("@更多-客户管理-采购商查看");
        mHasStockPermission = MenuConfigManager.isShow("@更多") && MenuConfigManager.isShow("@更多-库存报表");

        // Null checks guard the case where a container has not been found yet. Only the sales,
        // cash-flow, outbound, customer and stock sections and two analysis buttons are faded
        // here.
        if (mSaleLayout != null)
            mSaleLayout.setAlpha(mHasSalePermission ? 1f : 0.4f);
        if (mGoodsAnalyseBtn != null)
            mGoodsAnalyseBtn.setAlpha(mHasGoodsReportPermission ? 1f : 0.4f);
        if (mClientAnalyseBtn != null)
            mClientAnalyseBtn.setAlpha(mHasCustomerReportPermission ? 1f : 0.4f);
        if (mCaiwuLayout != null)
            mCaiwuLayout.setAlpha(mHasCaiwuPermission ? 1f : 0.4f);
        if (mSentLayout != null)
            mSentLayout.setAlpha(mHasSentPermission ? 1f : 0.4f);
        if (mCustomerLayout != null)
            mCustomerLayout.setAlpha(mHasCustomerPermission ? 1f : 0.4f);
        if (mStockLayout != null)
            mStockLayout.setAlpha(mHasStockPermission ? 1f : 0.4f);

        bindData();
    }

    /**
     * Order matters here. Permissions are applied first so the rebind masks with current flags.
     * clearDim then removes the window dim that applyDim added when an analysis screen was opened
     * from here.
     */
    @Override
    public void onResume() {
        super.onResume();
        initPermission();
        clearDim();
        //库存展示类型变化后返回时重新请求数据
        if (StringUtil.isNotEmpty(mRequestModel.qtyType)) {
            // qtyType is empty until getData has run once, so the first resume skips this check.
            // Afterwards, a stored stock display type that differs from the one last sent triggers
            // a new request.
            String justSetting = JustSP.getInstance().getJustSetting(GoodsListSettingWindow.STOCK_SHOW_TYPE_TEXT);
            if (!mRequestModel.qtyType.equals(justSetting)) {
                getData();//刷新首页
            }
        }
    }

    /**
     * All question-mark icons share mWenhaoClickListener. All entry buttons share mClickListener,
     * which tells them apart by view identity.
     */
    @Override
    protected void initListener() {
        findViewById(R.id.iv_wenhao_sale).setOnClickListener(mWenhaoClickListener);
        findViewById(R.id.iv_caiwu_sale).setOnClickListener(mWenhaoClickListener);
        findViewById(R.id.iv_sent_sale).setOnClickListener(mWenhaoClickListener);
        findViewById(R.id.iv_customer_sale).setOnClickListener(mWenhaoClickListener);
        findViewById(R.id.iv_stock_sale).setOnClickListener(mWenhaoClickListener);
        findViewById(R.id.iv_book).setOnClickListener(mWenhaoClickListener);
        mSaleReportBtn.setOnClickListener(mClickListener);
        mGoodsAnalyseBtn.setOnClickListener(mClickListener);
        mClientAnalyseBtn.setOnClickListener(mClickListener);
        mBookGoodsAnalyseBtn.setOnClickListener(mClickListener);
        mBookClientAnalyseBtn.setOnClickListener(mClickListener);
        mSellerAnalyseBtn.setOnClickListener(mClickListener);
        mCaiwuBtn.setOnClickListener(mClickListener);
        mSentBtn.setOnClickListener(mClickListener);
        mClientBtn.setOnClickListener(mClickListener);
        mStockBtn.setOnClickListener(mClickListener);
        mQtyOfBillingCustomerBtn.setOnClickListener(mClickListener);
        mQtyOfNewBillingCustomerBtn.setOnClickListener(mClickListener);
        // Pull-to-refresh repeats the current request. getData calls finishRefresh on both success
        // and error, so the spinner stops either way.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
    }

    /**
     * Left empty; the first request is made from onLazyLoad instead.
     */
    @Override
    protected void initData(View view, Bundle savedInstanceState) {

    }

    /**
     * The first fetch happens here, through BaseFragment's lazy-load hook, not during view setup.
     */
    @Override
    public void onLazyLoad() {
        super.onLazyLoad();

        getData();
    }

    /**
     * Clears everything on the decor view's overlay: the dim from applyDim and anything else
     * placed there.
     */
    private void clearDim() {
        ViewGroup decorview = (ViewGroup) getActivity().getWindow().getDecorView();
        decorview.getOverlay().clear();
    }

    /**
     * Covers parent with black at alpha 255 × 0.4 = 102. For a ViewPager the width is multiplied
     * by its child count: with 3 children and a width of 1080 px, the dim spans 3240 px. The dim
     * stays until clearDim runs.
     */
    private void applyDim(ViewGroup parent) {
        Drawable dim = new ColorDrawable(Color.BLACK);
        int itemNum;
        if (parent instanceof ViewPager) {
            itemNum = ((ViewPager) parent).getChildCount();
            dim.setBounds(0, 0, parent.getWidth() * itemNum, parent.getHeight());
        } else {
            dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        }

        dim.setAlpha((int) (255 * 0.4f));

        ViewGroupOverlay overlay = parent.getOverlay();

        overlay.add(dim);
    }

    /**
     * Customer totals: all customers, billed customers and new customers. bindData fills them from
     * the purchaser part of the report.
     */
    private TextView mAllCustomerQtyText;
    private TextView mCustomerQtyText;

    private TextView mNewCustomerText;
    /**
     * Book-order totals. bindData writes them as received, with no permission mask.
     */
    private TextView mBookQtyText;

    private TextView mSentBookQtyText;

    private TextView mUnSentBookQtyText;

    private View mSaleReportBtn;
    private View mSaleLayout;
    private View mGoodsAnalyseBtn;
    private View mCaiwuLayout;
    private View mCaiwuBtn;
    private View mSentLayout;
    private View mSentBtn;
    private View mClientBtn;
    private View mCustomerLayout;
    private View mStockLayout;
    private View mStockBtn;
    private View mBookLayout;
    private View mClientAnalyseBtn;
    private View mBookGoodsAnalyseBtn;
    private View mBookClientAnalyseBtn;
    private View mSellerAnalyseBtn;
    private View mQtyOfBillingCustomerBtn;
    private View mQtyOfNewBillingCustomerBtn;

    private TextView mSaleQtyText;
    private TextView mSaleAmountText;
    private TextView mSaleRatioText;
    private TextView mReturnQtyText;
    private TextView mReturnAmountText;
    private TextView mReturnRatioText;
    private TextView mProfitRateText;
    private TextView mProfitAmountText;
    private TextView mProfitRatioText;
    private ImageView mSaleImg;
    private ImageView mReturnImg;
    private ImageView mProfitImg;

    private TextView mIncomeQtyText;
    private TextView mInComeAmountText;
    private TextView mIncomeRatioText;
    private TextView mOutQtyText;
    private TextView mOutAmountText;
    private TextView mOutRatioText;
    private TextView mNetComeAmountText;
    private TextView mNetComeRatioText;
    private ImageView mIncomeImg;
    private ImageView mOutImg;
    private ImageView mNetComeImg;

    private TextView mSentQtyText;
    private TextView mSentAmountText;

    private TextView mIoNetProfitTv;

    private TextView mPurchaseQtyText;
    private TextView mPurchaseAmountText;

    private TextView mStockQtyText;
    private TextView mStockAmountText;

    /**
     * All false until initPermission first runs. bindData reads them to mask figures and
     * mClickListener reads them to block navigation.
     */
    private boolean mHasSalePermission;
    private boolean mHasGoodsReportPermission;
    private boolean mHasCustomerReportPermission;
    private boolean mHasCaiwuPermission;
    private boolean mHasSentPermission;
    private boolean mHasCustomerPermission;
    private boolean mHasStockPermission;

    /**
     * Opens the detail screen for the tapped entry. A branch can stop early in two ways: an
     * edition gate, when VersionDetailManager returns true, or a missing permission, with a toast.
     * Branches that build an Intent fall through to the shared block that adds the date range. The
     * cash-flow and stock branches start their own screens and return.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            if (mRequestModel == null) mRequestModel = new HomeReportRequestModel();
            // Dates are rolled forward before any extras are read, so a screen left open past
            // midnight passes the current range.
            freshDate();
            if (v == mSaleReportBtn) {
                if (!mHasSalePermission) {
                    showToast("您没有查看经营分析的权限，请联系管理员开通");
                    return;
                }
                intent = new Intent(getActivity(), JyfxActivity.class);
                intent.putExtra("shopIds", mRequestModel.shopIds);
                intent.putExtra("wmsCoIds", mRequestModel.wmsCoIds);

            } else if (v == mBookGoodsAnalyseBtn || v == mBookClientAnalyseBtn) {
                // The book-order entries have no edition or permission check. The extra tells the
                // same screen whether to show the goods or the customer analysis.
                intent = new Intent(getActivity(), GoodsReportOfBookOrderActivity.class);
                intent.putExtra("bookReportShowType", v == mBookGoodsAnalyseBtn ? "商品分析" : "客户分析");

            } else if (v == mGoodsAnalyseBtn) {
                if (VersionDetailManager.gotoVersionDetailActivity(getActivity(), "销售分析"))
                    return;
                if (!mHasGoodsReportPermission) {
                    showToast("您没有查看商品分析的权限，请联系管理员开通");
                    return;
                }
                intent = new Intent(getActivity(), GoodsReport2Activity.class);
                // Shop names are forwarded only for a subset. When nothing is picked, the filter
                // title reads "全部店铺", so that text means no restriction and is left out.
                TextView shopText = mTopFilterView.getTextView("店铺");
                if (shopText != null) {
                    String shops = shopText.getText().toString();
                    if (!shops.equals("全部店铺")) {
                        intent.putExtra("shopNames", shops);
                    }
                }
                intent.putExtra("shopIds", mRequestModel.shopIds);
                intent.putExtra("wmsCoIds", mRequestModel.wmsCoIds);
            } else if (v == mClientAnalyseBtn || v == mQtyOfBillingCustomerBtn || v == mQtyOfNewBillingCustomerBtn) {
                if (VersionDetailManager.gotoVersionDetailActivity(getActivity(), "销售分析"))
                    return;
                if (!mHasCustomerReportPermission) {
                    showToast("您没有查看客户分析的权限，请联系管理员开通");
                    return;
                }
                intent = new Intent(getActivity(), DrpReport2Activity.class);
                TextView shopText = mTopFilterView.getTextView("店铺");
                if (shopText != null) {
                    String shops = shopText.getText().toString();
                    if (!shops.equals("全部店铺")) {
                        intent.putExtra("shopNames", shops);
                    }
                }
                intent.putExtra("shopIds", mRequestModel.shopIds);
                intent.putExtra("wmsCoIds", mRequestModel.wmsCoIds);
                intent.putExtra("isLimitNewCustomer", v == mQtyOfNewBillingCustomerBtn);
            } else if (v == mSellerAnalyseBtn) {
                if (VersionDetailManager.gotoVersionDetailActivity(getActivity(), "销售分析"))
                    return;
                intent = new Intent(getActivity(), SellerReport2Activity.class);
                intent.putExtra("shopIds", mRequestModel.shopIds);
                intent.putExtra("wmsCoIds", mRequestModel.wmsCoIds);

            } else if (v == mCaiwuBtn) {
                // The edition gate here uses the current foreground activity from ActivityUtils
                // rather than this fragment's activity.
                if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), "流水账单"))
                    return;
                if (!mHasCaiwuPermission) {
                    showToast("您没有查看流水账单的权限，请联系管理员开通");
                    return;
                }
                // The cash-flow screen takes the date range and shop ids as arguments and gets no
                // warehouse ids. Returning here skips the shared extras block.
                WaterFlowActivity.startActivity(getContext(), mRequestModel.dateType, mRequestModel.dateTypeStr, mRequestModel.beginDate, mRequestModel.endDate, mRequestModel.shopIds);
                return;

            } else if (v == mSentBtn) {
                if (VersionDetailManager.gotoVersionDetailActivity(getActivity(), "出库报表"))
                    return;
                if (!mHasSentPermission) {
                    showToast("您没有查看出库报表的权限，请联系管理员开通");
                    return;
                }
                // Both the shop and warehouse titles are forwarded by name. Each is omitted while
                // it still reads its all-items text.
                intent = new Intent(getActivity(), InoutReportActivity.class);
                TextView shopText = mTopFilterView.getTextView("店铺");
                if (shopText != null) {
                    String shops = shopText.getText().toString();
                    if (!shops.equals("全部店铺")) {
                        intent.putExtra("shopNames", shops);
                    }
                }
                TextView wmsText = mTopFilterView.getTextView("仓库");
                if (wmsText != null) {
                    String wmses = wmsText.getText().toString();
                    if (!wmses.equals("全部仓库")) {
                        intent.putExtra("wmsCoNames", wmses);
                    }
                }
                intent.putExtra("shopIds", mRequestModel.shopIds);
                intent.putExtra("wmsCoIds", mRequestModel.wmsCoIds);
            } else if (v == mClientBtn) {
                // Starts the customer list with this fragment. intent stays null, so no date
                // extras are added.
                CustomerManagerListActivity.startActivity(ReportFragment.this);

            } else if (v == mStockBtn) {
                // Stock needs only the stock permission; no edition gate applies. The goods list
                // gets the warehouse ids and the raw warehouse title, which may be "全部仓库".
                if (!mHasStockPermission) {
                    showToast("您没有商品管理的权限，请联系管理员开通");
                    return;
                }

                String wmsStr = "";
                TextView wmsText = mTopFilterView.getTextView("仓库");
                if (wmsText != null) {
                    wmsStr = wmsText.getText().toString();
                }
                GoodsListActivity.startActivity((BaseActivity) getActivity(), mRequestModel.wmsCoIds, wmsStr);
                return;

            }
            // Extra keys shared by every Intent built above: date_type, date_type_str, begin_date
            // and end_date.
            if (intent != null) {
                intent.putExtra("date_type", mRequestModel.dateType);
                intent.putExtra("date_type_str", mRequestModel.dateTypeStr);
                intent.putExtra("begin_date", mRequestModel.beginDate);
                intent.putExtra("end_date", mRequestModel.endDate);
                startActivity(intent);
                //处理页面跳转动画
                if (v == mGoodsAnalyseBtn || v == mClientAnalyseBtn || v == mSellerAnalyseBtn) {
                    // Only the goods, client and seller analysis entries open without a transition
                    // and dim the whole window behind them. onResume clears the dim on return. The
                    // billing-customer counters open the same screen as client analysis but keep
                    // the default transition.
                    getActivity().overridePendingTransition(0, 0);
                    ReportFragment.this.applyDim((ViewGroup) getActivity().getWindow().getDecorView());
                }
            }

        }
    };

    /**
     * Builds three filters in a fixed order: date, shop, warehouse. Their flags "日期", "店铺" and
     * "仓库" are the keys doTopFilter and mClickListener use to look up each title, so they must
     * match.
     */
    private void initTopFilterView() {
        mTopFilterView = (TopFilterView) mRootView.findViewById(R.id.top_filter);
        boolean isSuper = UserConfigManager.getVersionIsSupper();

        // The date filter starts on "今天".
        TopFilterModel monthModel = new TopFilterModel.TopFilterBuilder().buildFlag("日期").buildCheckItem("今天").buildDateArray().buildDefaultCheckItem("今天").buildTitleText("今天").buildFilterEnum(TopFilterEnum.CHOOSE_DATE).build();

        // Below the top edition, the shop filter is locked and titled "主店铺" instead of "全部店铺". The
        // warehouse filter below follows the same rule with "主仓".
        TopFilterModel shopFilterModel = new TopFilterModel.TopFilterBuilder()
                .buildFlag("店铺")
                .buildItemArray(getWShopArray())
                .buildTitleText(isSuper ? "全部店铺" : "主店铺")
                .buildLock(!UserConfigManager.getVersionIsSupper())
                .buildLockDetail("多店铺")
                .buildFilterEnum(TopFilterEnum.MUL_CHOOSE)
                .build();

        // A search box is shown only for more than nine warehouses: 10 names turn it on, 9 do not.
        ArrayList<String> wmsArray = getWmsArray();
        TopFilterModel wmsFilterModel = new TopFilterModel.TopFilterBuilder()
                .buildFlag("仓库")
                .buildItemArray(wmsArray)
                .buildShowFilter(wmsArray != null && wmsArray.size() > 9)
                .buildTitleText(isSuper ? "全部仓库" : "主仓")
                .buildLock(!UserConfigManager.getVersionIsSupper())
                .buildLockDetail("多仓库")
                .buildFilterEnum(TopFilterEnum.MUL_CHOOSE)
                .build();

        ArrayList<TopFilterModel> datas = new ArrayList<>();
        datas.add(monthModel);
        datas.add(shopFilterModel);
        datas.add(wmsFilterModel);

        mTopFilterView.setData(datas);
        // The refresh layout is dimmed while a filter is open. So is the main screen's bottom bar,
        // when the host window has one.
        mTopFilterView.addDimView(refreshLayout);

        View bottomlayout = getActivity().getWindow().getDecorView().findViewById(R.id.layout_bottom_main);

        if (bottomlayout != null) {
            mTopFilterView.addDimView((ViewGroup) bottomlayout);
        }
        // Every commit from any filter goes through doTopFilter.
        mTopFilterView.setOnItemClickListener(new OnCommitListener() {
            @Override
            public void onCommit(Object obj, String type) {
                doTopFilter(obj, type);
            }
        });


    }

    /**
     * Rolls a preset range forward when the stored end date is no longer today (or yesterday for
     * "昨天"). Only the types "Day", "昨天", "近7天", "近30天", "Week" and "Month" are handled, keyed on
     * dateTypeStr. "今天" is stored as "Day" there. For example, "近7天" chosen on the 10th and used
     * on the 11th becomes the 5th to the 11th. This method reads dateTypeStr and endDate without a
     * null check, so they must already be set.
     */
    private void freshDate() {
        if (mRequestModel != null) {
            if (mRequestModel.dateTypeStr.equals("Day") && !mRequestModel.endDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
            }
            if (mRequestModel.dateTypeStr.equals("昨天") && !mRequestModel.endDate.equals(DateUtil.getNextDay(DateUtil.YMD, -1))) {
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -1);
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, -1);
            }
            if (mRequestModel.dateTypeStr.equals("近7天") && !mRequestModel.endDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -6);
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
            }
            if (mRequestModel.dateTypeStr.equals("近30天") && !mRequestModel.endDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -29);
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
            }
            if (mRequestModel.dateTypeStr.equals("Week") && !mRequestModel.endDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
                mRequestModel.beginDate = DateUtil.getNextMonday(DateUtil.YMD, 0);
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
            }
            if (mRequestModel.dateTypeStr.equals("Month") && !mRequestModel.endDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
                mRequestModel.beginDate = DateUtil.getNextMonthFirstDay(DateUtil.YMD, 0);
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
            }
        }
    }

    /**
     * Turns a filter commit into request fields. type names the filter and obj carries the choice:
     * a label for preset dates, a "begin|end" string for a custom range, or a list of names for
     * shops and warehouses. A null obj is ignored without a request. Any other commit, even an
     * unknown type or date label, ends in getData.
     */
    private void doTopFilter(Object obj, String type) {
        if (obj == null)
            return;
        String result = obj.toString();
        if (mRequestModel == null)
            mRequestModel = new HomeReportRequestModel();
        // dateType is sent to the server; dateTypeStr is what freshDate keys on. "今天", "本周" and
        // "本月" reuse the server value as their label. "昨天" (sent as Day) and "近7天" and "近30天"
        // (sent as Custom) keep their own labels so freshDate can roll them.
        if (type.equals("日期")) {
            if (result.equals("今天")) {
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.dateType = "Day";
                mRequestModel.dateTypeStr = "Day";
            } else if (result.equals("昨天")) {
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -1);
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, -1);
                mRequestModel.dateType = "Day";
                mRequestModel.dateTypeStr = "昨天";
            } else if (result.equals("近7天")) {
                // Seven days including today means offsets -6 through 0. Likewise, -29 through 0
                // gives thirty days.
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -6);
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.dateType = "Custom";
                mRequestModel.dateTypeStr = "近7天";
            } else if (result.equals("近30天")) {
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -29);
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.dateType = "Custom";
                mRequestModel.dateTypeStr = "近30天";
            } else if (result.equals("本周")) {
                mRequestModel.beginDate = DateUtil.getNextMonday(DateUtil.YMD, 0);
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.dateType = "Week";
                mRequestModel.dateTypeStr = "Week";
            } else if (result.equals("本月")) {
                mRequestModel.beginDate = DateUtil.getNextMonthFirstDay(DateUtil.YMD, 0);
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.dateType = "Month";
                mRequestModel.dateTypeStr = "Month";
            }
        } else if (type.equals("自定义时间")) {
            // The pipe is escaped because split takes a regex. The label "自定义" is not among the
            // types freshDate checks, so a custom range is never moved.
            String[] dates = result.split("\\|");
            mRequestModel.beginDate = dates[0];
            mRequestModel.endDate = dates[1];
            mRequestModel.dateType = "Custom";
            mRequestModel.dateTypeStr = "自定义";
        } else if (type.equals("店铺")) {
            // The list's toString is bracketed, for example [A, B], and stripping the brackets
            // gives the title "A, B".
            ArrayList<String> shopNames = (ArrayList<String>) obj;
            TextView shopText = mTopFilterView.getTextView(type);
            String shopTxt = result.replace("[", "").replace("]", "");
            // Names are matched against the cached shop list to collect ids, in shop-list order. A
            // name with no match adds nothing. An empty or null choice sets shopIds to null and
            // the title to "全部店铺".
            if (shopNames != null && !shopNames.isEmpty()) {
                ArrayList<ShopModel> shops = ShopGroupManager.getInstance().getShopList();
                if (mRequestModel.shopIds == null) {
                    mRequestModel.shopIds = new ArrayList<>();
                } else {
                    mRequestModel.shopIds.clear();
                }
                if (shops != null) {
                    for (ShopModel shopModel : shops) {
                        for (String shopName : shopNames) {
                            if (shopName.equals(shopModel.shopName)) {
                                mRequestModel.shopIds.add(shopModel.shopId);
                            }
                        }
                    }
                }
            } else {
                mRequestModel.shopIds = null;
                shopTxt = "全部店铺";
            }
            if (shopText != null) {
                shopText.setText(shopTxt);
            }
        } else if (type.equals("仓库")) {
            // Unlike the shop title, this title is rebuilt from matched names only, joined with a
            // full-width comma. If ["主仓", "二仓"] are both found, it shows "主仓，二仓" in warehouse-list
            // order. An unmatched name is dropped from both the ids and the title.
            TextView wmsText = mTopFilterView.getTextView(type);
            ArrayList<String> wmsNames = (ArrayList<String>) obj;
            String wmsTxt = "";
            if (wmsNames != null && !wmsNames.isEmpty()) {
                List<WareHouseEntity> wmsList = WarehouseManager.getCurrentWarehouseList();
                if (mRequestModel.wmsCoIds == null) {
                    mRequestModel.wmsCoIds = new ArrayList<>();
                } else {
                    mRequestModel.wmsCoIds.clear();
                }
                if (wmsList != null && !wmsList.isEmpty()) {

                    for (WareHouseEntity wareHouseEntity : wmsList) {
                        for (String wmsName : wmsNames) {
                            if (wareHouseEntity.getWareHouseName().equals(wmsName)) {
                                mRequestModel.wmsCoIds.add(wareHouseEntity.wmsCoId);
                                if (wmsTxt.length() != 0) {
                                    wmsTxt = wmsTxt + "，";
                                }
                                wmsTxt = wmsTxt + wareHouseEntity.getWareHouseName();
                            }

                        }
                    }
                }

            } else {
                mRequestModel.wmsCoIds = null;
                wmsTxt = "全部仓库";
            }
            if (wmsText != null)
                wmsText.setText(wmsTxt);
        }

        // Every non-null commit ends in a new request with the updated model.
        getData();

    }

    /**
     * Warehouse names for the filter, in list order. It falls back to a single "全部仓库" item only
     * when the list is null; an empty list gives no items.
     */
    ArrayList<String> getWmsArray() {
        ArrayList<String> array = new ArrayList<>();
        List<WareHouseEntity> list = WarehouseManager.getCurrentWarehouseList();
        if (list != null) {
            for (WareHouseEntity wareHouseEntity : list) {
                array.add(wareHouseEntity.getWareHouseName());
            }
        } else {
            array.add("全部仓库");
        }
        return array;
    }

    /**
     * With no shops cached, one placeholder is added: "全部店铺" in the top edition, otherwise "主店铺".
     * With shops present, the list is just their names.
     */
    ArrayList<String> getWShopArray() {
        ArrayList<String> array = new ArrayList<>();
        ArrayList<ShopModel> shops = ShopGroupManager.getInstance().getShopList();
        if (shops == null || shops.isEmpty()) {
            if (UserConfigManager.getVersionIsSupper()) {
                array.add("全部店铺");
            } else {
                array.add("主店铺");
            }
        }
        if (shops != null) {
            for (ShopModel shopModel : shops) {
                array.add(shopModel.shopName);
            }
        }
        return array;
    }

    /**
     * Updates the stock title and records the stock display type in the request. It then rolls
     * stale dates forward and fetches the combined report, tied to this fragment through
     * RxJavaCompose.getAutoDispose.
     */
    private void getData() {
        //显示库存自定义展示类型
        String ydShowStockType = JustSP.getInstance().getJustSetting(GoodsListSettingWindow.STOCK_SHOW_TYPE_TEXT);
        // An empty setting falls back to "实际库存", giving the title "库存总数(实际库存)". The bracketed part
        // is passed to setSignedTxtSpan with grey #626D7C.
        if (StringUtil.isEmpty(ydShowStockType)) {
            ydShowStockType = "实际库存";
        }
        mStockTitleTv.setText("库存总数(" + ydShowStockType + ")");
        StringUtil.setSignedTxtSpan(mStockTitleTv, 0, Color.parseColor("#626D7C"), 0, "(" + ydShowStockType + ")");

        // Stored in the request so onResume can detect a changed setting and bindData can pick the
        // stock display branch.
        mRequestModel.qtyType = ydShowStockType;
        freshDate();
        showProgress();
        // On success, the result replaces homeReportResultModel and is bound. On error, the
        // message is shown and the old figures stay. Both paths dismiss the progress indicator and
        // finish the pull-to-refresh.
        ReportApi.getHomeReportCombine(mRequestModel).to(RxJavaCompose.getAutoDispose(this)).subscribe(homeReportResultModel -> {
            dismissProgress();
            ReportFragment.this.homeReportResultModel = homeReportResultModel;
            bindData();
            refreshLayout.finishRefresh();
        }, throwable -> {
            dismissProgress();
            JhtDialog.showError(getActivity(), throwable.getMessage());
            refreshLayout.finishRefresh();
        });
    }

    /**
     * A section missing from the result leaves its views as they were. Values pass through
     * getPermissionStr, so a section without access shows "***".
     */
    private void bindData() {
        if (this.homeReportResultModel == null) {
            return;
        }
        String secText = "***";

        // 销售数据
        HomeReportResultModel.SaleReport sale = homeReportResultModel.sale;
        if (sale != null) {
            mSaleQtyText.setText("销售 " + getPermissionStr(mHasSalePermission, sale.saleQty) + "件");
            mSaleAmountText.setText(getPermissionStr(mHasSalePermission, CurrencyUtil.getAmountFormat(sale.saleAmount)));
            mReturnQtyText.setText("退货 " + getPermissionStr(mHasSalePermission, sale.returnQty) + "件");
            mReturnAmountText.setText(getPermissionStr(mHasSalePermission, CurrencyUtil.getAmountFormat(sale.returnAmount)));

            // Margin and profit also need cost prices to be visible. Without them the text is
            // "***" even when the sales permission is present.
            mProfitRateText.setText("毛利率 " + getPermissionStr(mHasSalePermission && UserConfigManager.getIsShowCostPrice(), sale.profitAmountRate));
            mProfitAmountText.setText(!UserConfigManager.getIsShowCostPrice() ? secText : getPermissionStr(mHasSalePermission, CurrencyUtil.getAmountFormat(sale.profitAmount)));

            // Ring ratios are masked first. A blocked section therefore hands setRingText "***",
            // which hides the trend arrow.
            setRingText(getPermissionStr(mHasSalePermission, sale.saleRingRatio), mSaleRatioText, mSaleImg);
            setRingText(getPermissionStr(mHasSalePermission, sale.returnRingRatio), mReturnRatioText, mReturnImg);

            setRingText(getPermissionStr(mHasSalePermission && UserConfigManager.getIsShowCostPrice(), sale.profitRingRatio), mProfitRatioText, mProfitImg);
        }

        // 财务信息
        HomeReportResultModel.PayReport pay = homeReportResultModel.pay;
        if (pay != null) {
            mIncomeQtyText.setText("总收入 " + getPermissionStr(mHasCaiwuPermission, pay.inComeQty) + "笔");
            mInComeAmountText.setText(getPermissionStr(mHasCaiwuPermission, CurrencyUtil.getAmountFormat(pay.inCome)));

            mOutQtyText.setText("总支出 " + getPermissionStr(mHasCaiwuPermission, pay.expendQty) + "笔");
            mOutAmountText.setText(getPermissionStr(mHasCaiwuPermission, CurrencyUtil.getAmountFormat(pay.expend)));

            mNetComeAmountText.setText(getPermissionStr(mHasCaiwuPermission, CurrencyUtil.getAmountFormat(pay.netInCome)));

            setRingText(getPermissionStr(mHasCaiwuPermission, pay.inComeRingRatio), mIncomeRatioText, mIncomeImg);
            setRingText(getPermissionStr(mHasCaiwuPermission, pay.expendRingRatio), mOutRatioText, mOutImg);
            setRingText(getPermissionStr(mHasCaiwuPermission, pay.netInComeRingRatio), mNetComeRatioText, mNetComeImg);
        }

        /** 出入库数据 */
        HomeReportResultModel.SentReport inout = homeReportResultModel.inout;
        if (inout != null) {
            // Outbound figures here and purchase-inbound figures below both depend on the
            // outbound-report permission.
            mSentQtyText.setText(getPermissionStr(mHasSentPermission, inout.ioQty));
            mSentAmountText.setText(getPermissionStr(mHasSentPermission, CurrencyUtil.getAmountFormat(inout.ioAmount)));

            mIoNetProfitTv.setText(getPermissionStr(mHasSentPermission, CurrencyUtil.getAmountFormat(inout.ioNetProfit)));
        }

        /** 客户数据 */
        HomeReportResultModel.CustomerReport purchaser = homeReportResultModel.purchaser;
        if (purchaser != null) {
            mAllCustomerQtyText.setText(getPermissionStr(mHasCustomerPermission, purchaser.totalCount));
            mCustomerQtyText.setText(getPermissionStr(mHasCustomerPermission, purchaser.count));
            mNewCustomerText.setText(getPermissionStr(mHasCustomerPermission, purchaser.firstCount));
        }

        /** 库存数据 */
        HomeReportResultModel.StockReport stock = homeReportResultModel.stock;
        if (stock != null) {
            // For the "公有库存" display type, the quantity always reads "--". The amount reads "--"
            // when cost amounts are shown and the permission is present, and "***" otherwise.
            if (mRequestModel.qtyType.equals("公有库存")) {
                mStockQtyText.setText("--");
                mStockAmountText.setText(stock.showCostAmount && mHasStockPermission ? "--" : secText);
            } else {
                mStockQtyText.setText(getPermissionStr(mHasStockPermission, stock.qty));
                mStockAmountText.setText(stock.showCostAmount && mHasStockPermission ? CurrencyUtil.getAmountFormat(stock.costAmount) : secText);
            }
        }

        /** 采购进货数据 */
        HomeReportResultModel.PurchaseInout purchaseInout = homeReportResultModel.purchaseInout;
        if (purchaseInout != null) {
            mPurchaseQtyText.setText(getPermissionStr(mHasSentPermission, purchaseInout.inQty));
            // The purchase amount needs both cost-price visibility and the outbound permission;
            // otherwise it reads "***".
            mPurchaseAmountText.setText((UserConfigManager.getIsShowCostPrice() && mHasSentPermission) ? CurrencyUtil.getAmountFormat(purchaseInout.inAmount) : secText);
        }

        // Book-order counts are written as received, with no permission mask.
        HomeReportResultModel.FairOrder fairOrder = homeReportResultModel.fairOrder;
        if (null != fairOrder) {
            mBookQtyText.setText(fairOrder.totalQty);
            mSentBookQtyText.setText(fairOrder.orderQty);
            mUnSentBookQtyText.setText(fairOrder.notSendQty);
        }

    }

    /**
     * Text is null → treated as "0". Masked text "***" hides the arrow and takes the neutral grey,
     * so no trend shows. Any value of zero or more shows the up
     * arrow, but zero gets the neutral grey. For example, "-3.5%" parses to -3.5, so it shows the
     * down arrow and green text.
     */
    private void setRingText(String text, TextView tv, ImageView imgStatus) {
        if (text == null) {
            text = "0";
        }
        tv.setText(text);
        if (text.equals("***")) {
            imgStatus.setVisibility(View.GONE);
            tv.setTextColor(Color.parseColor("#7C8598"));
            return;
        }
        imgStatus.setVisibility(text.equals("***") ? View.GONE : View.VISIBLE);
        // The percent sign is stripped before parsing, so "12.5%" becomes 12.5 and gets the up
        // arrow and red #F95757.
        float result = StringUtil.toFloat(text.replace("%", ""));
        imgStatus.setImageResource(result >= 0 ? R.drawable.icon_arrow_up_red : R.drawable.icon_arrow_down_green);
        if (result == 0)
            tv.setTextColor(Color.parseColor("#7C8598"));
        else if (result > 0)
            tv.setTextColor(Color.parseColor("#F95757"));
        else
            tv.setTextColor(Color.parseColor("#04B177"));
    }

    /**
     * When permission is true, returns r unchanged, even null. Otherwise returns the mask "***",
     * which setRingText recognises to hide the trend arrow.
     */
    public String getPermissionStr(boolean permission, String r) {
        if (permission) {
            return r;
        }
        return "***";
    }

}
