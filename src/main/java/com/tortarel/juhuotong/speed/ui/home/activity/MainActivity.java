/*
 * Hosts the app's home screen: a paged container whose tabs (billing, orders, optional report,
 * mine, and, for super-version accounts, a recommend tab) are chosen at start-up from account
 * configuration. The choice is written into static tab indices and annotated title and icon arrays
 * before the pager and tab bar are built, and the rest of the class addresses pages only through
 * those indices. Other screens steer it by sending local broadcasts, which onReceiveBroadcast
 * turns into page switches, order-list filters or badge updates. It also starts background loading
 * when the view is set up, and on resume it checks for app updates and account cancellation, each
 * check throttled by a timestamp field. Bluetooth and printer broadcasts are forwarded to EventBus
 * as BlueEventMessage objects.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jpeng.jptabbar.BadgeDismissListener;
import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.OnTabSelectListener;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;
import com.tortarel.JustErp.lib.style.view.NoScrollViewPager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ViewUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.utils.Platform;
import com.tortarel.jht.basemodule.utils.rxjava.MyRetryWhen;
import com.tortarel.jht.basemodule.utils.rxjava.RxBus;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderTabEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils;
import com.tortarel.jht.midappfeaturesmodule.event.UpdateAppVersionEvent;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderSearchRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.VersionOverTip;
import com.tortarel.jht.midappfeaturesmodule.model.response.file.NewVersionModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.file.UpdateModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.msg.Msg;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.AdminApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.login.LoginApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager;
import com.tortarel.jht.midappfeaturesmodule.utils.WeChatManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.BlueEventMessage;
import com.tortarel.jht.midappfeaturesmodule.utils.print.BluePrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.widget.dragfloating.DragFloatingRegisterView;
import com.tortarel.jht.midappfeaturesmodule.widget.dragfloating.DragFloatingView;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.DFNewUpdateAppVersion;
import com.tortarel.juhuotong.speed.dialog.DFTestFirstLoginHint;
import com.tortarel.juhuotong.speed.dialog.NewPeopleBenefitsDialog;
import com.tortarel.juhuotong.speed.ui.GoodsDbHelper;
import com.tortarel.juhuotong.speed.ui.home.adapter.MainPagerAdapter;
import com.tortarel.juhuotong.speed.ui.home.contract.MainPageContract;
import com.tortarel.juhuotong.speed.ui.home.fragment.BillingPageFragment;
import com.tortarel.juhuotong.speed.ui.home.fragment.MineNewFragment;
import com.tortarel.juhuotong.speed.ui.home.fragment.OrdersSubFragment;
import com.tortarel.juhuotong.speed.ui.home.fragment.RecommendFragment;
import com.tortarel.juhuotong.speed.ui.home.fragment.ReportFragment;
import com.tortarel.juhuotong.speed.ui.home.presenter.MainPagePresenter;
import com.tortarel.juhuotong.speed.ui.loginNew.RegisterNewActivity;
import com.tortarel.juhuotong.speed.ui.mine.activity.AccountCancelingActivity;
import com.tortarel.juhuotong.speed.ui.quickstart.QuickStartWithUseActivity;
import com.tortarel.juhuotong.speed.util.LoginUtil;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class MainActivity extends BaseActivity<MainPagePresenter> implements MainPageContract.IMainPageView, BadgeDismissListener,
        OnTabSelectListener {

    /**
     * Paging container for the tab fragments; the tab bar is linked to it in initComponse, and
     * every page switch in this class goes through setCurrentItem with one of the static INDEX_
     * values.
     */
    private NoScrollViewPager mPager;
    /**
     * Fragments in page order; initComponse fills it, and the order must match the positions of
     * mTitles, mSeleIcons and mNormalIcons so that tab N shows fragment N.
     */
    private final List<Fragment> mFragmentlist = new ArrayList<>();
    private BillingPageFragment mBillingPageFragment;
    private JPTabBar mTabbar;
    private MainPagerAdapter mPagerAdapter;
    /**
     * The JPTabBar annotations on these three static arrays mark them as the bar's titles,
     * selected icons and normal icons; initParams replaces all three so their length always equals
     * the number of fragments added in initComponse.
     */
    @Titles
    private static String[] mTitles = {"开单", "单据", "报表", "我的"};
    @SeleIcons
    private static int[] mSeleIcons = {R.mipmap.kaidan_select_icon, R.mipmap.order_select_icon, R.mipmap.report_select_icon, R.mipmap.mine_select_icon};
    @NorIcons
    private static int[] mNormalIcons = {R.mipmap.kaidan_icon, R.mipmap.order_icon, R.mipmap.report_icon, R.mipmap.mine_icon};

    /**
     * Page indices are static and mutable: initParams rewrites them on each onCreate, so every
     * reader sees the layout of the most recently created MainActivity.
     */
    public static int INDEX_RECOMMEND = 0;

    public static int INDEX_REPORT = 2;

    public static int INDEX_ORDER = 1;

    public static int INDEX_BILLING = 0;

    /**
     * Target of the "search goods" and khqs-switch actions; it is always set to the same value as
     * INDEX_BILLING (0, or 2 in the super layout).
     */
    public static int INDEX_SEARCH_GOODS = 0;
    private MineNewFragment mMineNewFragment;
    private OrdersSubFragment mOrdersFragement;
    private RecommendFragment mRecommendGoodsFragment;
    private ReportFragment mReportFragment;
    private UpdateModel mUpdateModel = null;
    private View mContentLayout;
    private View mBottomLayout;
    private View mBottomBgView;
    private TextView mBadgeTv;

    /**
     * Both flags are recomputed in onCreate before any view work; the defaults only matter if
     * something reads them earlier.
     */
    private boolean hasReportPagePermission = true;
    private boolean isSuper = true;


    /**
     * Guard used by goToQuickUserActivity so the quick-start screen opens at most once per
     * activity instance, even though several async checks may ask for it.
     */
    private boolean hasEnterQuickUseActivity = false;


    /**
     * Window, in milliseconds, within which a second back press exits the app.
     */
    private static final long leaveTimes = 2000;
    private long mExitTime = 0;

    /**
     * Running total of quantity deltas received through ACTION_BILLING_UPDATE_QTY; it is never
     * reset here, only adjusted by updateQty.
     */
    int badgeQty = 0;

    /**
     * Time of the last account-status request; 0 means none yet, so the first onResume always
     * asks.
     */
    private long mAccountStatusTimber = 0;
    /**
     * Time of the last successful update check; it stays 0 until one succeeds, which keeps
     * automatic checks retrying on every onResume until then.
     */
    private long mVersionUpdateTimeL = 0;

    @Override
    protected int provideLayoutResId() {
        return R.layout.main_activity_layout_new;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Super layout requires both the product-promotion switch and the super version; if either
        // is false, the plain layout is used.
        isSuper = UserConfigManager.getUserConfigModel().isOpenProductPromotion() && UserConfigManager.getVersionIsSupper();
        hasReportPagePermission = MenuConfigManager.isShow("@报表");
        // Tab indices and arrays must be set before super.onCreate, because initView and
        // initComponse, which read them, run as part of creating the activity.
        initParams();
        super.onCreate(savedInstanceState);
    }

    /**
     * Picks one of four tab layouts. Example: isSuper true with report permission gives recommend
     * 0, orders 1, billing 2, report 3, mine 4; isSuper false without report gives billing 0,
     * orders 1, mine 2. The chosen arrays must list tabs in the same order that initComponse adds
     * fragments.
     */
    private void initParams() {
        if (isSuper) {
            INDEX_REPORT = 3;
            INDEX_ORDER = 1;
            INDEX_BILLING = 2;
            INDEX_SEARCH_GOODS = 2;
            if (hasReportPagePermission) {
                mTitles = new String[]{"推品", "单据", "开单", "报表", "我的"};
                mSeleIcons = new int[]{R.mipmap.recommend_select_icon, R.mipmap.order_select_icon, R.mipmap.kaidan_select_icon, R.mipmap.report_select_icon, R.mipmap.mine_select_icon};
                // In this layout only, the billing tab's normal icon is R.drawable.alph0 instead
                // of the kaidan icon; initView and onTabSelect style the bar differently for this
                // same combination.
                mNormalIcons = new int[]{R.mipmap.recommend_icon, R.mipmap.order_icon, R.drawable.alph0, R.mipmap.report_icon, R.mipmap.mine_icon};
            } else {
                mTitles = new String[]{"推品", "单据", "开单", "我的"};
                mSeleIcons = new int[]{R.mipmap.recommend_select_icon, R.mipmap.order_select_icon, R.mipmap.kaidan_select_icon, R.mipmap.mine_select_icon};
                mNormalIcons = new int[]{R.mipmap.recommend_icon, R.mipmap.order_icon, R.mipmap.kaidan_icon, R.mipmap.mine_icon};
            }
        } else {
            // Non-super values are written back explicitly because the fields are static and may
            // still hold the super values from an earlier instance.
            INDEX_RECOMMEND = 0;
            INDEX_REPORT = 2;
            INDEX_ORDER = 1;
            INDEX_BILLING = 0;
            INDEX_SEARCH_GOODS = 0;
            if (hasReportPagePermission) {
                mTitles = new String[]{"开单", "单据", "报表", "我的"};
                mSeleIcons = new int[]{R.mipmap.kaidan_select_icon, R.mipmap.order_select_icon, R.mipmap.report_select_icon, R.mipmap.mine_select_icon};
                mNormalIcons = new int[]{R.mipmap.kaidan_icon, R.mipmap.order_icon, R.mipmap.report_icon, R.mipmap.mine_icon};
            } else {
                mTitles = new String[]{"开单", "单据", "我的"};
                mSeleIcons = new int[]{R.mipmap.kaidan_select_icon, R.mipmap.order_select_icon, R.mipmap.mine_select_icon};
                mNormalIcons = new int[]{R.mipmap.kaidan_icon, R.mipmap.order_icon, R.mipmap.mine_icon};
            }
        }
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        mBadgeTv = findViewById(R.id.tv_badge);
        mPager = findViewById(R.id.view_pager);
        mTabbar = findViewById(R.id.tabbar);
        mContentLayout = findViewById(R.id.layout_content);
        mBottomLayout = findViewById(R.id.layout_bottom_main);
        mBottomBgView = findViewById(R.id.layout_bottom_bg);
        // The super-with-report layout uses a 70dp bottom bar with the background view shown and
        // the divider line hidden; onTabSelect and the hide-bottom broadcast keep this background
        // view in step later.
        if (isSuper && hasReportPagePermission) {
            ViewGroup.LayoutParams layoutParams = mBottomLayout.getLayoutParams();
            layoutParams.height = ViewUtil.dip2px(this, 70);
            findViewById(R.id.line_bottom).setVisibility(View.GONE);
            mBottomLayout.setLayoutParams(layoutParams);
            mBottomBgView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.line_bottom).setVisibility(View.VISIBLE);
        }

        // Pager and fragments are set up first so that later callbacks such as getSaleSetting can
        // reach mBillingPageFragment and mTabbar.
        initComponse();
        loadItemRule();
        // Its callbacks may call goToQuickUserActivity, which can start another screen, so the
        // pager must already exist for the delayed mTabbar.postDelayed call.
        initGoodsAndCustomerData();
        setCashData();
        // The callback ignores the result and returns null, so only the manager's own side effects
        // matter here.
        CustomerClearModelManager.getClearModelNet(false, this, aBoolean -> {
            return null;
        });
        // Seeds the message last-read time from the local database; it reposts itself until mSp is
        // available.
        resetLastTime();
        LoginUtil.doPush(this, MenuConfigManager.isShow("@更多-消息通知"), false);
        getCategory();
        getSaleSetting();

        initRxBus();
        registerReceiver();

        BillingDataManager.getInstance().initTaxRate();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Cached asynchronously so that selected billing data can survive the activity being
        // killed after its state is saved.
        BillingDataManager.getInstance().doCacheAsync();
        super.onSaveInstanceState(outState);
    }

    private void initRxBus() {
        // Two event actions are handled: "app_version_show_no_again" records the version the user
        // dismissed, so automatic checks in getVersion stop showing it; "net" forces a check with
        // a progress indicator and opens the update dialog.
        RxBus.get().register(UpdateAppVersionEvent.class, this, event -> {
            switch (event.getAction()) {
                case "app_version_show_no_again":
                    // With no fetched update model, a fixed version code is stored instead of the
                    // model's.
                    if (mUpdateModel == null || mUpdateModel.newVersion == null) {
                        LocalTagManager.setNoShowAppVersionCode(21100);
                    } else {
                        LocalTagManager.setNoShowAppVersionCode(mUpdateModel.newVersion.versionCode);
                    }
                    break;
                case "net":
                    getVersion(true);
                    break;
            }
        }, throwable -> {
        });
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {

        //应用可以向系统申请的内存大小
        long systemMaxMemory = Runtime.getRuntime().maxMemory();
        //获取已经分配的内存
        long allocatedMemoryTotal = Runtime.getRuntime().totalMemory();

        Timber.d( "系统可为APP分配的最大内存:" + Long.toString(systemMaxMemory / 1024 / 1024));
        Timber.d( "获取APP当前所分配的内存heap空间大小:" + Long.toString(allocatedMemoryTotal / 1024 / 1024));

        // A fresh registration goes straight to the quick-start screen; the guard in
        // goToQuickUserActivity keeps the empty-table checks from opening it again.
        if (getIntent().getBooleanExtra("isRegisterLogin", false)) {
            goToQuickUserActivity();
        }
        // Either shows the version-over dialog or goes directly to showQuickUserDialog, so exactly
        // one of the two start-up paths runs.
        showVersionOverTip();

        //test
        if (LocalTagManager.getIsTestLogin()) {
            DragFloatingRegisterView registerFloatingView = findViewById(R.id.register_dfcv);
            ViewEKt.setNewVisibility(registerFloatingView, View.VISIBLE);
            registerFloatingView.setCallback(new DragFloatingView.Callback() {
                @Override
                public void click() {
                    Intent intent = new Intent(MainActivity.this, RegisterNewActivity.class);
                    startActivity(intent);
                }
            });
            if (LocalTagManager.getIsTestFirstLogin()) {
                showTestFirstLoginHint();
            }
        }
    }

    private void showTestFirstLoginHint() {
        DFTestFirstLoginHint.showNow(getSupportFragmentManager(), () -> {
            // Clearing the flag in the hint's callback makes the hint appear only until the user
            // has seen it once.
            LocalTagManager.updateIsTestFirstLogin(false);
        });
    }

    @SuppressLint("CheckResult")
    private void initGoodsAndCustomerData() {

        // After the goods download succeeds, an empty local goods table is taken as a new account
        // and sends the user to quick start; database errors are logged and reported to
        // CrashReport rather than thrown.
        new GoodsDbHelper().downloadSelfGoods(this, new RequestCallBack() {
            @Override
            public void onSuccess(Object responseObj, String msg) {
                try {
                    if (null == DbUtils.getInstance().getGoodDao().findFirst()) {
                        goToQuickUserActivity();
                    }
                } catch (Exception e) {
                    Timber.tag("123===").e(e);
                    CrashReport.postCatchedException(new Throwable("room数据库 商品获取第一条数据：", e));

                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });

        BillingDataManager.getInstance().initSankeDrp(new RequestCallBack<DrpModel>() {

            @Override
            public void onSuccess(DrpModel responseObj, String msg) {
                // The customer table check waits 500 ms after the DRP model arrives and is posted
                // on the tab bar so it runs on the main thread; an empty table triggers quick
                // start, still limited to one launch.
                mTabbar.postDelayed(() -> {
                    try {
                        if (null == DbUtils.getInstance().getCustomerDao().findFirst()) {
                            goToQuickUserActivity();
                        }
                    } catch (Exception e) {
                        Timber.tag("123===").e(e);
                        CrashReport.postCatchedException(new Throwable("room数据库获取第一个采购商异常：", e));
                    }
                }, 500);
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
        BillingDataManager.getInstance().initSupplier();
    }

    private void goToQuickUserActivity() {
        // Opens quick start once; the later checks (empty goods or customer table) then do nothing.
        if (!hasEnterQuickUseActivity) {
            if (MenuConfigManager.isShow("@更多-快速入门")) {
                hasEnterQuickUseActivity = true;
                QuickStartWithUseActivity.startActivity(this);
            }
        }
    }

    private void setCashData() {
        // Device details are sent as one string along with the user, company and environment
        // fields, so crash reports can be grouped by account and handset.
        String phoneInfo = "系统版本:Android " + Build.VERSION.RELEASE + " | 手机品牌:" + Build.BRAND + " | 手机型号:"
                + Build.MODEL + " | SDK版本:" + Build.VERSION.SDK;
        CrashReport.putUserData(MainActivity.this, "uname", UserInfoManager.getUName());
        CrashReport.putUserData(MainActivity.this, "coId", UserInfoManager.getUCoId());
        CrashReport.putUserData(MainActivity.this, "coName", UserInfoManager.getUCoName());
        CrashReport.putUserData(MainActivity.this, "服务环境", UserInfoManager.getServerEnv());
        CrashReport.putUserData(MainActivity.this, "handSetInfo", phoneInfo);

        if (UserInfoManager.getUCoId().equals("10616602")) {//防止TransactionTooLargeException崩溃上报
            CrashReport.setCrashRegularFilter("android.os.TransactionTooLargeException");
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected String[] provideBroadcastActions() {
        // Base-class actions are kept and these are appended; only actions in the returned array
        // reach onReceiveBroadcast.
        String[] superActions = super.provideBroadcastActions();
        List<String> list = new ArrayList<>();
        if (superActions != null && superActions.length > 0) {
            Collections.addAll(list, superActions);
        }
        list.add(ActionConstant.ACTION_MAIN_JUMP_RECOMMEND);
        list.add(ActionConstant.ACTION_MAIN_JUMP_REPORT);
        list.add(ActionConstant.ACTION_MAIN_JUMP_ORDER);
        list.add(ActionConstant.ACTION_MAIN_JUMP_BILLING);
        list.add(ActionConstant.ACTION_MAIN_HIDE_BOTTOM);
        list.add(ActionConstant.ACTION_MAIN_JUMP_SCANBILLING);
        list.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER);
        list.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS);
        list.add(ActionConstant.ACTION_MAIN_JUMP_SEARCH);
        list.add(ActionConstant.ACTION_BILLING_MODIFY_QTY);
        list.add(ActionConstant.ACTION_BILLING_UPDATE_QTY);
        list.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE);
        list.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE_COPY);
        list.add(ActionConstant.ACTION_CHECK_KHQS_SWITCH);
        list.add(ActionConstant.ACTION_EDITALLOCATE_ORDER);
        list.add(ActionConstant.ACTION_EDIT_PAN_DIAN);
        // The sized array is filled by toArray; with no base actions the result holds just the 16
        // actions listed here.
        return list.toArray(new String[list.size()]);
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        // Each branch ends with return, so one broadcast triggers at most one branch; checks run
        // top to bottom.
        if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_REPORT)) {
            mPager.setCurrentItem(INDEX_REPORT, false);
            mTabbar.setSelectTab(INDEX_REPORT);
            return;
        }
        if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_RECOMMEND)) {
            mPager.setCurrentItem(INDEX_RECOMMEND, false);
            mTabbar.setSelectTab(INDEX_RECOMMEND);
            return;
        }
        // An order jump can carry a filter: with checkDrpOrder set and no scanned id, the list
        // filters by the current DRP customer's name and id; with a scanned id, it filters by that
        // single order id. If no filter applies, the order tab opens unchanged. Nothing happens
        // when the intent or the orders fragment is null.
        if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_ORDER)) {
            if (intent != null) {
                boolean checkDrpOrder = intent.getBooleanExtra("checkDrpOrder", false);
                String scanOrderId = intent.getStringExtra("scanOrderId");
                if (mOrdersFragement != null) {
                    if (checkDrpOrder || !StringUtil.isEmpty(scanOrderId)) {
                        OrderSearchRequestModel orderSearchRequestModel = new OrderSearchRequestModel(OrderTabEnum.ALL);
                        if (BillingDataManager.getInstance().getDrpModel() != null && StringUtil.isEmpty(scanOrderId)) {
                            orderSearchRequestModel.cusName = BillingDataManager.getInstance().getDrpModel().text;
                            orderSearchRequestModel.cusId = BillingDataManager.getInstance().getDrpModel().value;
                        } else {
                            // The id list is cleared before the scanned id is added so the search
                            // holds exactly one order id.
                            orderSearchRequestModel.oIds.clear();
                            orderSearchRequestModel.oIds.add(scanOrderId);
                        }
                        mOrdersFragement.setRequestModel(orderSearchRequestModel);
                    }
                    mPager.setCurrentItem(INDEX_ORDER, false);
                }
            }
            return;
        }
        // Edit-order, edit-allocation and edit-stocktake broadcasts all land on the billing page
        // and select its tab without animation.
        if ((TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER)
                || TextUtils.equals(action, ActionConstant.ACTION_EDITALLOCATE_ORDER)
                || TextUtils.equals(action, ActionConstant.ACTION_EDIT_PAN_DIAN))) {
            mPager.setCurrentItem(INDEX_BILLING, false);
            mTabbar.setSelectTab(INDEX_BILLING);
            return;
        }
        if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE)
                || TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE_COPY)
                || TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_BILLING)) {
            mPager.setCurrentItem(INDEX_BILLING, false);
            mTabbar.setSelectTab(INDEX_BILLING);
            return;
        }
        // Scan and search jumps both go to the billing page through switchChooseGoodsFrament.
        if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_SCANBILLING)) {
            switchChooseGoodsFrament();
            return;
        }
        if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_SEARCH)) {
            switchChooseGoodsFrament();
            return;
        }
        if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS)) {
            // The page only moves when the intent's boolean extra, keyed by the action name
            // itself, is true; the badge is refreshed in either case.
            if (intent != null && intent.getBooleanExtra(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS, false)) {
                mPager.setCurrentItem(INDEX_BILLING);
            }
            showBillingCount();
            return;
        }
        if (TextUtils.equals(action, ActionConstant.ACTION_MAIN_HIDE_BOTTOM)) {
            // Hiding the bar also drops the content's 57dp bottom margin to 0 so the content fills
            // the freed space; showing it restores both.
            boolean isHide = intent.getBooleanExtra("hide", false);
            mBottomLayout.setVisibility(isHide ? View.GONE : View.VISIBLE);
            RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) mContentLayout.getLayoutParams();
            relativeLayout.bottomMargin = isHide ? 0 : ViewUtil.dip2px(this, 57);
            mContentLayout.setLayoutParams(relativeLayout);
            if (isSuper && hasReportPagePermission) {
                mBottomBgView.setVisibility(isHide ? View.GONE : View.VISIBLE);
            }
            return;
        }
        if (TextUtils.equals(action, ActionConstant.ACTION_CHECK_KHQS_SWITCH)) {
            // A null intent counts as a switch request; otherwise the page switches unless the
            // sender set "changefromkhqs".
            if (intent != null ? !intent.getBooleanExtra("changefromkhqs", false) : true) {
                mPager.setCurrentItem(INDEX_SEARCH_GOODS, false);
                mTabbar.setSelectTab(INDEX_SEARCH_GOODS);
            }
            return;
        }
        if (TextUtils.equals(action, ActionConstant.ACTION_BILLING_MODIFY_QTY)) {
            showBillingCount();
            return;
        }
        if (TextUtils.equals(action, ActionConstant.ACTION_BILLING_UPDATE_QTY)) {
            if (intent != null) {
                // The extra is a delta, not a total; a missing extra adds 0 and just re-evaluates
                // the badge.
                updateQty(intent.getIntExtra("qty", 0));
            }
            return;
        }
    }

    /**
     * Moves to the search-goods page, which is the billing page in both layouts, with the pager's
     * default animation.
     */
    public void switchChooseGoodsFrament() {
        mPager.setCurrentItem(INDEX_SEARCH_GOODS);
        mPager.postDelayed(() -> {
        }, 50);
    }

    @Override
    protected MainPagePresenter createPresenter() {
        return new MainPagePresenter();
    }

    /**
     * Creates each fragment only if missing; all five are built even when the report or recommend
     * tab is not shown.
     */
    private void initFragment() {
        if (mRecommendGoodsFragment == null) {
            mRecommendGoodsFragment = new RecommendFragment();
        }
        if (mBillingPageFragment == null) {
            mBillingPageFragment = new BillingPageFragment();
        }
        if (mOrdersFragement == null) {
            mOrdersFragement = new OrdersSubFragment();
        }
        if (mMineNewFragment == null) {
            mMineNewFragment = new MineNewFragment();
        }
        if (mReportFragment == null) {
            mReportFragment = new ReportFragment();
        }
    }

    private void initComponse() {
        mPager = findViewById(R.id.view_pager);
        mTabbar = findViewById(R.id.tabbar);

        initFragment();
        // Add order must match initParams' arrays: super puts recommend, orders, billing, optional
        // report, mine; plain puts billing, orders, optional report, mine.
        if (isSuper) {
            mFragmentlist.add(mRecommendGoodsFragment);
            mFragmentlist.add(mOrdersFragement);

            mFragmentlist.add(mBillingPageFragment);
            if (hasReportPagePermission) {
                mFragmentlist.add(mReportFragment);
            }
            mFragmentlist.add(mMineNewFragment);
        } else {
            mFragmentlist.add(mBillingPageFragment);
            mFragmentlist.add(mOrdersFragement);
            if (hasReportPagePermission) {
                mFragmentlist.add(mReportFragment);
            }
            mFragmentlist.add(mMineNewFragment);
        }

        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), mFragmentlist);
        if (mPager != null) {
            // Status-bar colour follows the page during scrolling as well as after a swipe
            // settles, because onPageScrolled fires continuously with the current left-hand
            // position.
            mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    changeStatusBar(position);
                }
            });
            mPager.setAdapter(mPagerAdapter);
            // With at most five pages, a limit of 4 on each side keeps every fragment alive rather
            // than recreating it on page change.
            mPager.setOffscreenPageLimit(4);
            mTabbar.setContainer(mPager);
            mTabbar.setDismissListener(this);
            mTabbar.setTabListener(this);
            // Opens on billing, which is page 0 or 2 depending on the layout.
            mPager.setCurrentItem(INDEX_BILLING);
        }
    }

    /**
     * Colours are keyed by raw position, not the INDEX_ values. Example: position 0 is billing in
     * the plain layout (light tint for requisition orders, white otherwise) and recommend in the
     * super layout; position 3 is white for super and grey otherwise; position 4 is grey.
     */
    public void changeStatusBar(int position) {
        switch (position) {
            case 0:
                OrderType orderType = BillingDataManager.getInstance().orderType;
                if (OrderType.REQUISITION == orderType) {
                    initStatusBar("#DFFFFD");
                } else {
                    initStatusBar("#FFFFFF");
                }
                break;
            case 3:
                if (isSuper) {
                    initStatusBar("#FFFFFF");
                } else {
                    initStatusBar("#F2F3F6");
                }
                break;
            case 4:
                initStatusBar("#F2F3F6");
                break;
            default:
                initStatusBar("#FFFFFF");
                break;
        }
    }

    @Override
    public void onTabSelect(int position) {
        // Only the super-with-report bar changes style: tab 2 (billing) hides the background view
        // and uses the normal bar drawable, and other tabs show the background view over a
        // transparent bar.
        if (isSuper && hasReportPagePermission) {
            showBillingCount();
            mBottomBgView.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
            if (position == 2) {
                mBottomLayout.setBackgroundResource(R.drawable.bar_bg_normal);
            } else {
                mBottomLayout.setBackgroundResource(R.color.transparent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With selected SKUs pending, back asks for confirmation, then clears billing data and
            // its local cache and exits after 100 ms; with none, the double-press rule applies.
            if (BillingDataManager.getInstance().allSkuArray != null && BillingDataManager.getInstance().allSkuArray.size() > 0) {
                JhtDialog.showConfirm(this, "退出App后开单页面已选的商品数据将被清空，确定退出？", v -> {
                    BillingDataManager.getInstance().destory();
                    BillingDataManager.getInstance().clearLocalCache();
                    //延迟100毫秒再退出
                    Platform.get().executeDelay(() -> ActivityUtils.exit(), 100);
                });
            } else {
                // Example: first press at t=10000 shows the toast and stores 10000; a press at
                // 11500 (gap 1500, not over 2000) exits, while a press at 12500 shows the toast
                // again.
                if (System.currentTimeMillis() - mExitTime > leaveTimes) {
                    showToast("再按一次退出聚货通极速版!");
                    mExitTime = System.currentTimeMillis();
                } else {
                    ActivityUtils.exit();
                }
            }
            // Back is always consumed here, so the base class never finishes the activity on back.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDismiss(int position) {

    }

    @Override
    public boolean onInterruptSelect(int position) {
        return false;
    }

    @Override
    public void onTabLongSelect(int position) {

    }

    /**
     * The badge text is cleared to hidden first, then shown with the total only for super-version
     * sale orders, while the billing page is not current and the total is non-zero.
     */
    private void showBillingCount() {
        mBadgeTv.setVisibility(View.GONE);
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && isSuper) {
            if (mPager.getCurrentItem() != INDEX_BILLING) {
                String totalQty = BillingDataManager.getInstance().getTotalQty();
                if (NumberUtils.compareTo(totalQty, "0") != 0) {
                    mBadgeTv.setVisibility(View.VISIBLE);
                    mBadgeTv.setText(totalQty);
                }
            }
        }
    }

    /**
     * Example: deltas +3 then +2 show "5" on the billing tab; a later -5 brings the total to 0 and
     * hides the badge.
     */
    private void updateQty(int qty) {
        badgeQty += qty;

        if (badgeQty <= 0) {
            mTabbar.hideBadge(INDEX_BILLING);
        } else {
            mTabbar.showBadge(INDEX_BILLING, "" + badgeQty, false);
        }
    }

    private void loadItemRule() {
        // Both the result and any error are dropped here; the request is tied to this activity's
        // lifecycle through AutoDispose.
        SettingApi.getItemDisplayRule()
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(items_display_rule_model -> {
                }, throwable -> {
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Automatic (unforced) check, subject to the throttle in getVersion.
        getVersion(false);
        getAccountStatus();
        Timber.tag("123===").e("进入主界面");
    }

    /**
     * Reposts itself to the decor view until the base class has set mSp, then stores the time of
     * the first message the DAO returns for the current user, or a fixed start timestamp when
     * there are none.
     */
    private void resetLastTime() {
        if (mSp == null) {
            getWindow().getDecorView().post(this::resetLastTime);
            return;
        }
        try {
            Msg msg = DbUtils.getInstance().getMsgDao().findFirstByUidOrderByTime(UserInfoManager.getUId());
            if (null != msg) {
                mSp.setMsgLastTime(msg.getTime());
            } else {
                mSp.setMsgLastTime("2019-01-01 00:00:00.999");
            }
        } catch (Exception e) {
            Timber.tag("123===").e(e);
            CrashReport.postCatchedException(new Throwable("room数据库 消息获取数据：", e));

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Billing data is cached again on destroy so a later launch can restore it.
        BillingDataManager.getInstance().doCacheAsync();
        EventBus.getDefault().unregister(this);
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, which can happen because registration errors are swallowed; when it throws,
        // BluePrintManager.clear is skipped.
        try {
            unregisterReceiver(mBlueToothReceiver);
            BluePrintManager.getInstance().clear();
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scan-share results use their own result code, so they are handled before the RESULT_OK
        // check and re-sent as an order-jump broadcast that onReceiveBroadcast turns into an
        // order-id filter.
        if (resultCode == 9998 && data != null
                && data.getBooleanExtra("scanShare", false)) {

                Intent intent = new Intent();
                intent.putExtra("scanOrderId", data.getStringExtra("scanOrderId"));
                intent.setAction(ActionConstant.ACTION_MAIN_JUMP_ORDER);
                LocalBroadcasts.sendLocalBroadcast(intent);
                return;
            }
        if (resultCode != RESULT_OK) {
            return;
        }

        if (10022 == requestCode) {
            getTaskGift(true);
        }

        if (requestCode == PrintManager.PRINT_REQUEST && resultCode == RESULT_OK) {
            ((BaseFragment) mFragmentlist.get(mPager.getCurrentItem())).doCommon();
        }
    }

    /**
     * Runs at most once per 24 hours per activity instance. The body is compared against two
     * strings: "wait" opens the cancellation screen, "confirm" logs out, and any other value does
     * nothing.
     */
    private void getAccountStatus() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mAccountStatusTimber < 24 * 60 * 60 * 1000) {
            return;
        }
        mAccountStatusTimber = currentTime;
        LoginApi.getLogoutStatus(new OkHttpCallback<Object>() {

            @Override
            public void onResponse(int statusCode, @Nullable Object body, int requestCode) {

                if ("wait".equals(body)) {
                    AccountCancelingActivity.startActivity(MainActivity.this);
                } else if ("confirm".equals(body)) {
                    showToast("账号已注销");
                    LoginUtil.loginOut(MainActivity.this);
                }
            }
        });
    }

    /**
     * Unforced calls return early once a check has succeeded and fewer than 4320000 ms (72
     * minutes) have passed since then. Forced calls (from the "net" event) always run and show
     * progress.
     */
    private void getVersion(boolean isShowProgress) {
        long nowTime = System.currentTimeMillis();
        if (!isShowProgress && mVersionUpdateTimeL != 0 && (mVersionUpdateTimeL + 4320000L > nowTime ||
                nowTime < 4320000L)) {
            return;
        }

        if (isShowProgress) {
            showProgress();
        }
        // Requests updates with fixed arguments 1 and 2, delivers results on the main thread and
        // is disposed with the activity.
        AdminApi.getUpdates(1, 2).observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(new Consumer<UpdateModel>() {
                    @Override
                    public void accept(final UpdateModel mUpdateModel) throws Throwable {
                        NewVersionModel newVersionModel = null;
                        boolean hasNewVersion = false;
                        // Only the first list entry is compared with the installed versionCode;
                        // the fetched model is stored even when it is not newer, so the "no show
                        // again" handler can read its version code.
                        if (mUpdateModel.list.size() > 0) {
                            newVersionModel = mUpdateModel.list.get(0);
                            PackageManager packageManager = getPackageManager();
                            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
                            int currentVersionCode = packInfo.versionCode;
                            if (StringUtil.toInt(newVersionModel.versionCode) > currentVersionCode) {
                                hasNewVersion = true;
                            }
                            MainActivity.this.mUpdateModel = mUpdateModel;
                        }

                        if (isShowProgress) {
                            dismissProgress();
                        }
                        // The throttle timestamp is only set on success, so a failed request is
                        // retried on the next onResume.
                        mVersionUpdateTimeL = nowTime;
                        if (hasNewVersion) {
                            MainActivity.this.mUpdateModel = mUpdateModel;
                            // Automatic checks stay silent for versions at or below the one the
                            // user dismissed; forced checks ignore that setting and also open the
                            // update dialog.
                            if (!isShowProgress && StringUtil.toInt(newVersionModel.versionCode) <= LocalTagManager.getNoShowAppVersionCode()) {
                                return;
                            }
                            // The event is posted for both automatic and forced checks once a
                            // newer version passes the dismissal filter.
                            RxBus.get().post(new UpdateAppVersionEvent("order_app_version_show"));
                            if (isShowProgress) {
                                showDfUpdateAppVersion(mUpdateModel);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Errors surface to the user only for forced checks; automatic failures
                        // are silent.
                        if (isShowProgress) {
                            dismissProgress();
                            showToast(throwable.getMessage());
                        }
                    }
                });
    }

    @Override
    public void refreshUI() {

    }

    private void showDfUpdateAppVersion(UpdateModel updateModel) {
        // Shows the first entry of the list, the same entry getVersion compared with the installed
        // version.
        DFNewUpdateAppVersion.showNow(getSupportFragmentManager(), updateModel.list.get(0));
    }

    /**
     * Forwards every Bluetooth and printer broadcast it receives to EventBus, so listeners
     * elsewhere handle printer state without registering their own receiver.
     */
    private final BroadcastReceiver mBlueToothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBus.getDefault().post(new BlueEventMessage(intent.getAction(), intent));
        }
    };

    private void getCategory() {
        // Result and error are both ignored here.
        ItemApi.getItemCategory().subscribe(aBoolean -> {
        }, throwable -> {
        });
    }

    private void getSaleSetting() {
        // Retries the request through MyRetryWhen(3), does the work on IO and delivers on the main
        // thread, and is disposed with the activity.
        SettingApi.getSaleSetting().retryWhen(new MyRetryWhen(3))
                .compose(RxJavaCompose.io2Main())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(saleSettingModel -> {
                    if (saleSettingModel.checkoutRuleModel != null) {
                        UserConfigManager.updateRememberSpecialPriceTip(saleSettingModel.checkoutRuleModel.getRememberSpecialPriceTip());
                    }
                    // Box mode and customer SKU code flags are only copied when a non-empty
                    // select-SKU type key is present; when box mode ends up on, the billing page
                    // is told to refresh.
                    if (saleSettingModel.openOrderSelectSkuType != null && StringUtil.isNotEmpty(saleSettingModel.openOrderSelectSkuType.getKey())) {
                        UserConfigManager.updateOrderSelectSkuType(saleSettingModel.openOrderSelectSkuType.getKey());
                        BillingDataManager.getInstance().enabledBoxMode = saleSettingModel.enabledBoxMode;
                        BillingDataManager.getInstance().showCusSkuCode = saleSettingModel.showCusSkuCode;
                        if (BillingDataManager.getInstance().isBoxMode()) {
                            if (mBillingPageFragment != null) {
                                mBillingPageFragment.notifyData();
                            }
                        }
                    }

                    // The whole sale configuration and the compulsory-inspection flag are stored
                    // on every successful response, whatever the branches above did.
                    UserConfigManager.updateSaleConfig(saleSettingModel);
                    UserConfigManager.setCompulsionInspection(saleSettingModel.isCompulsionInspection);
                }, throwable -> {
                });
    }

    /**
     * With a version-over message, the dialog's confirm button opens customer service on WeChat
     * and only cancel continues to showQuickUserDialog with a progress indicator; without a
     * message, showQuickUserDialog runs directly without one.
     */
    private void showVersionOverTip() {
        VersionOverTip versionOver = UserConfigManager.getVersionOver();
        if (versionOver != null && !TextUtils.isEmpty(versionOver.getMsg())) {
            JhtDialog dialog = new JhtDialog(this);
            dialog.setType(JhtDialog.TYPE.CONFIRM)
                    .setTitle(versionOver.getTitle())
                    .setShowTitle(true)
                    .setContent(versionOver.getMsg())
                    .setCancelText("取消")
                    .setSureText("联系购买")
                    .setOnSureClickListener(v -> {
                        WeChatManager.getInstance().shareWechatKefu();
                    }).setOnCancelClickListener(v -> {
                        showQuickUserDialog(true);
                    })
                    .show();
        } else {
            showQuickUserDialog(false);
        }
    }

    private void getTaskGift(boolean isShowProgress) {
        // Only free or normal version accounts query the task gift; any other version returns
        // before any request.
        if (!UserConfigManager.getVersionIsFree() && !UserConfigManager.getVersionIsNormal()) {//不是免费版
            return;
        }
        if (isShowProgress) {
            showProgress();
        }
        AdminApi.getTaskGift().observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(benefitsModels -> {
                    // Progress is dismissed on both success and error, matching the optional
                    // showProgress above.
                    dismissProgress();
                    if (benefitsModels == null || benefitsModels.isEmpty()) {
                        NewPeopleBenefitsDialog newPeopleBenefitsDialog = new NewPeopleBenefitsDialog();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("benefitsModels", benefitsModels);
                        newPeopleBenefitsDialog.setArguments(bundle);
                        newPeopleBenefitsDialog.showNow(getSupportFragmentManager(), "新人福利");
                    }
                }, throwable -> {
                    dismissProgress();
                });
    }

    private void showQuickUserDialog(boolean isShowProgress) {
        // Invited-company accounts on their first login go straight to quick start and skip the
        // gift query.
        if (UserConfigManager.getIsInviteCompany() && UserConfigManager.getIsInviteFirstLogin()) {
            QuickStartWithUseActivity.startActivity(this);
        } else {
            getTaskGift(isShowProgress);
        }
    }

    /**
     * Listens for device discovery, discovery end, adapter state changes and disconnections, plus
     * two printer-specific actions; on Android O and above the receiver is registered as exported.
     * Any registration error is swallowed.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction("action_connect_state");
        intentFilter.addAction("action_query_printer_state");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(mBlueToothReceiver, intentFilter, RECEIVER_EXPORTED);
            } else {
                registerReceiver(mBlueToothReceiver, intentFilter);
            }
        }catch (Exception e){

        }

    }
}
