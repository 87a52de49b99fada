/*
 * Builds the "mine" tab of the home screen: the user and company names, a version/subscription
 * card, a few test-login and technical-test controls, and a grid/list of menu entries with banner
 * items. getVersionMenu starts two loads in parallel, a menu request and a banner source. It
 * pushes each result, or an error turned into a one-element sentinel list, into two
 * PublishSubjects. initMenuAndAdOb zips those two streams into one adapter list. Taps on tagged
 * layout views and on adapter children both end in onItemClick, which routes an action string to a
 * screen. The mNetMenuAndAd counter lets only one load run at a time.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding4.view.RxView;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.dialog.DFModelBottom;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.listener.OnMultiClickListener;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.TextViewEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderTabEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.DFAppletMyShop;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.admin.VersionModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.menu.MenuGroupModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.menu.MenuItemModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.AdminApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.MenuApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerServiceManager;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.jht.midappfeaturesmodule.widget.dragfloating.DragFloatingHelpView;
import com.tortarel.jht.midappfeaturesmodule.widget.dragfloating.DragFloatingView;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.customer.CustomerManagerListActivity;
import com.tortarel.juhuotong.speed.ui.goods.activity.GoodsListActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.InoutOrdersNewActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ScanPackSentActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.MineAdapter;
import com.tortarel.juhuotong.speed.ui.home.contract.MineContract;
import com.tortarel.juhuotong.speed.ui.home.model.bean.Advert;
import com.tortarel.juhuotong.speed.ui.home.popu.RecommendCloseDialog;
import com.tortarel.juhuotong.speed.ui.home.presenter.MinePresenter;
import com.tortarel.juhuotong.speed.ui.loginNew.RegisterNewActivity;
import com.tortarel.juhuotong.speed.ui.manualbookkeeping.ManualBookkeepingListActivity;
import com.tortarel.juhuotong.speed.ui.mine.activity.HelpCenterActivity;
import com.tortarel.juhuotong.speed.ui.mine.activity.PersonInfoActivity;
import com.tortarel.juhuotong.speed.ui.msg.activity.MsgActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.BookOrdersActivity;
import com.tortarel.juhuotong.speed.ui.pandian.PanDianListActivity;
import com.tortarel.juhuotong.speed.ui.purchaseOrder.PoActivity;
import com.tortarel.juhuotong.speed.ui.purchaseOrder.PurchaseOrderListActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.SettingActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.UserListActivity;
import com.tortarel.juhuotong.speed.ui.supplier.SupplierManagerListActivity;
import com.tortarel.juhuotong.speed.ui.transfer.TransferListActivity;
import com.tortarel.juhuotong.speed.util.LoginUtil;
import com.tortarel.juhuotong.speed.warehouse.activity.WarehouseListActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * Presenter-backed fragment whose menu content comes from the two zipped subjects rather than from
 * the presenter; initView must run initMenuAndAdOb before the first getVersionMenu so the subjects
 * already have a subscriber.
 */
public class MineNewFragment extends BaseFragment<MinePresenter> implements MineContract.IMineView {
    private TextView mCompanyNameText, mUserNameText;
    /**
     * Fixed choices for the version-switch dialog; filled by the instance initializer below, and
     * cast to ArrayList in showDFChangeVersion, which works because it is created as one.
     */
    private final List<DFModelBeanImpl> mTechnicalSupportChangeVersionList
            = new ArrayList<>();
    private LinearLayout mTechnicalSupportChangeVersionLl;
    /**
     * Grid column count; grid cells (item type 1) take one span, every other item type takes all 4
     * and fills a whole row.
     */
    private final int SPAN_SIZE = 4;
    private SmartRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    /**
     * Cached answer of SettingApi.getIsCollectApplet; null means not fetched yet, so the first tap
     * on the mini-program shop entry fetches it and later taps reuse it.
     */
    private Boolean mIsCollectApplet = null;
    private MineAdapter mAdapter;
    {
        // Names here are compared with UserConfigManager.getVersion() to preselect the current
        // version, so they must match those strings exactly.
        mTechnicalSupportChangeVersionList.add(new DFModelBeanImpl("基础版"));
        mTechnicalSupportChangeVersionList.add(new DFModelBeanImpl("专业版"));
        mTechnicalSupportChangeVersionList.add(new DFModelBeanImpl("聚货通档口版"));
        mTechnicalSupportChangeVersionList.add(new DFModelBeanImpl("聚货通档口直播版"));
        mTechnicalSupportChangeVersionList.add(new DFModelBeanImpl("高阶版"));
    }

    @Override
    protected MinePresenter createPresenter() {
        return new MinePresenter();
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
    }

    @Override
    public void refreshUI() {
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.mine_fragment_layout_new;
    }

    /**
     * Current choice in the version-switch dialog; starts null and is resolved lazily from the
     * stored version the first time the dialog opens.
     */
    private DFModelBeanImpl mSelectTechnicalSupportChangeVersionModel = null;

    /**
     * PublishSubjects do not replay, so anything emitted before zip subscribes is lost; zip pairs
     * the n-th menu emission with the n-th banner emission, so each load must emit exactly once on
     * each subject.
     */
    private final PublishSubject<ArrayList<MenuGroupModel>> mMenuOb = PublishSubject.create();
    private final PublishSubject<ArrayList<VersionModel.AdModel>> mBannerOb = PublishSubject.create();

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // Deferred first load of menu and banners; later loads come from pull-to-refresh.
        getVersionMenu();
    }

    @Override
    protected void initView(View view) {
        // Resets the load counter to its idle value 2 so the getVersionMenu guard lets the next
        // load through after the view is recreated.
        mNetMenuAndAd = 2;
        // Subscribes the zip before any load can emit, because the subjects drop emissions that
        // have no subscriber.
        initMenuAndAdOb();
        mTechnicalSupportChangeVersionLl = (LinearLayout) findViewById(R.id.technical_support_change_version_ll);

        mCompanyNameText = (TextView) findViewById(R.id.tv_co_name);
        mUserNameText = (TextView) findViewById(R.id.tv_u_name);

        initVersionInfo();
        mSrl = findViewById(R.id.srl);
        mSrl.setOnRefreshListener(refreshLayout -> getVersionMenu());

        mRecyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), SPAN_SIZE);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new MineAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Grid cells (type 1) get one of the 4 spans and all other types get the full row; e.g. a
        // banner item returns 4 and fills the row alone.
        mAdapter.setSpanSizeLookup((gridLayoutManager, position) -> {
            int itemViewType = mAdapter.getData().get(position).getItemType();
            if (itemViewType == 1) {
                return 1;
            }
            return SPAN_SIZE;
        });

        // Walks the inflated layout once and attaches the shared click listener to every tagged
        // view, so static layout buttons route through onItemClick by their tag text.
        initClickListener(view);

        View typeSwitchBtn = findViewById(R.id.btn_type_switch);
        View typeSwitchIv = findViewById(R.id.iv_type_switch);
        if (LocalTagManager.getIsTestLogin()) {
            ViewEKt.setNewVisibility(typeSwitchBtn, View.GONE);
        }
        // Switching to the purchaser side needs the menu permission; it clears caches by
        // broadcast, then loads the purchaser home activity by class name. The company type is
        // stored and this activity finished only after startActivity returns; if the class is
        // missing, only the stack trace is printed and the user stays here.
        typeSwitchBtn.setOnClickListener(v -> {
            if (!MenuConfigManager.isShow("@我是采购商")) {
                showToast("您无访问该页面权限，请联系管理员开通");
                return;
            }
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_CACHE);

            Class<?> activityClass = null;
            try {
                activityClass = Class.forName("com.example.purchaselibrary.ui.PurchaseHomeActivity");
                startActivity(new Intent(getActivity(), activityClass));
                JustSP.getInstance().setCompanyType(CompanyType.PURCHASER);
                getActivity().finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        });

        // The version-switch row is shown only for accounts whose company type is the
        // technical-test value; its click subscription below is set up either way.
        if ("技术测试".equals(UserInfoManager.getCoType())) {
            ViewEKt.setNewVisibility(mTechnicalSupportChangeVersionLl, View.VISIBLE);
        }
        // preventMultipoint drops rapid repeat taps, and the auto-dispose ties the subscription to
        // the view lifecycle so it ends when the view is destroyed.
        RxView.clicks(mTechnicalSupportChangeVersionLl)
                .compose(RxJavaCompose.preventMultipoint())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) throws Throwable {
                        showDFChangeVersion();
                    }
                });

        View testLoginOutIv = findViewById(R.id.test_login_login_out_tv);
        View testTriLoginIv = findViewById(R.id.test_login_login_hint_tv);

        // Logout and login-hint views are shown only for test logins; the logout click also checks
        // for a null context, since the fragment may be detached when the click arrives.
        if (LocalTagManager.getIsTestLogin()) {
            ViewEKt.setNewVisibility(testLoginOutIv, View.VISIBLE);
            ViewEKt.setNewVisibility(testTriLoginIv, View.VISIBLE);
        } else {
            ViewEKt.setNewVisibility(testLoginOutIv, View.GONE);
            ViewEKt.setNewVisibility(testTriLoginIv, View.GONE);
        }

        RxView.clicks(testLoginOutIv)
                .compose(RxJavaCompose.preventMultipoint())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) throws Throwable {
                        if (getContext() == null){
                            return;
                        }
                        LoginUtil.loginOut(getContext());
                    }
                });

        initZiXun(view);

        mCloseRecommendBtn = findViewById(R.id.btn_close_recommend);
        // The close-recommendation button is shown only when product promotion is enabled in the
        // user config and the version is the top tier.
        boolean showRecommend = UserConfigManager.getUserConfigModel().isOpenProductPromotion()
                && UserConfigManager.getVersionIsSupper();
        mCloseRecommendBtn.setVisibility(showRecommend ? View.VISIBLE : View.GONE);
        mCloseRecommendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendCloseDialog dialog = new RecommendCloseDialog();
                // The commit callback only hides the button and shows a tip asking the user to log
                // in again; this class changes no stored setting here.
                dialog.setOnCommitListener(new OnCommitListener() {
                    @Override
                    public void onCommit(Object obj, String msg) {
                        mCloseRecommendBtn.setVisibility(View.GONE);
                        JhtDialog.showTip(getActivity(), "已关闭推品功能，请重新登录，如需要重新开启请联系示例科技客服");
                    }
                });
                dialog.show(getChildFragmentManager(), "");
            }
        });
    }

    private View mCloseRecommendBtn;

    /**
     * Styles the version card in one of three ways: free version (teaser text, no end date),
     * top-tier version (own colour, fixed label) or any other paid version. Test logins hide the
     * card and skip the click handler.
     */
    private void initVersionInfo() {
        View versionInfoLayout = findViewById(R.id.layout_version_pay);
        if (LocalTagManager.getIsTestLogin()) {
            ViewEKt.setNewVisibility(versionInfoLayout, View.GONE);
            return;
        }
        TextView versionTv = findViewById(R.id.tv_version_pay_version);
        TextView timeTv = findViewById(R.id.tv_version_pay_time);
        TextView timeStrTv = findViewById(R.id.tv_version_pay_time_str);
        TextView payTv = findViewById(R.id.tv_version_pay);
        if (UserConfigManager.getVersionIsFree()) {
            versionInfoLayout.setBackgroundResource(R.drawable.ic_version_bg_ji);
            versionTv.setTextColor(Color.WHITE);
            versionTv.setText("对账更高效，配货更灵活");

            ViewEKt.setNewVisibility(timeTv, View.GONE);
            ViewEKt.setNewVisibility(timeStrTv, View.GONE);

            payTv.setBackgroundResource(R.drawable.mine_pay_bg);
            payTv.setTextColor(Color.parseColor("#3A3B34"));
            payTv.setText("点击了解");
        } else if (UserConfigManager.getVersionIsSupper()) {
            versionInfoLayout.setBackgroundResource(R.drawable.ic_version_bg_gao);

            int color = Color.parseColor("#A3603D");
            versionTv.setTextColor(color);
            versionTv.setText("高阶版");

            ViewEKt.setNewVisibility(timeTv, View.VISIBLE);
            timeTv.setTextColor(color);
            // An end date of "--" hides the date caption label next to it and keeps the "--" text
            // itself visible.
            String time = UserConfigManager.getVersionEndDate();
            timeTv.setText(time);
            if (time.equals("--")) {
                ViewEKt.setNewVisibility(timeStrTv, View.GONE);
            } else {
                ViewEKt.setNewVisibility(timeStrTv, View.VISIBLE);
                timeStrTv.setTextColor(color);

            }

            payTv.setBackgroundResource(R.drawable.rectangle_w_40dr);
            payTv.setTextColor(Color.parseColor("#A3603D"));
            payTv.setText("去续费");
        } else {
            versionInfoLayout.setBackgroundResource(R.drawable.ic_version_bg_zhuan);

            versionTv.setTextColor(Color.WHITE);
            // Strips the first occurrence of the product prefix from the version name; e.g.
            // "聚货通档口版" is shown as "档口版", and a name without the prefix is unchanged.
            versionTv.setText(UserConfigManager.getVersion().replaceFirst("聚货通", ""));

            ViewEKt.setNewVisibility(timeTv, View.VISIBLE);
            timeTv.setTextColor(Color.WHITE);
            String time = UserConfigManager.getVersionEndDate();
            timeTv.setText(time);
            if (time.equals("--")) {
                ViewEKt.setNewVisibility(timeStrTv, View.GONE);
            } else {
                ViewEKt.setNewVisibility(timeStrTv, View.VISIBLE);
                timeStrTv.setTextColor(Color.WHITE);
            }

            payTv.setBackgroundResource(R.drawable.mine_pay_bg);
            payTv.setTextColor(Color.parseColor("#3A3B34"));
            payTv.setText("去续费");
        }

        // Every non-test branch shares this click target, the version introduction screen.
        versionInfoLayout.setOnClickListener(v -> {
            VersionDetailManager.gotoVersionIntroduction(getContext());
        });
    }

    /**
     * Opens the version-switch bottom dialog. On first use it preselects the entry whose name
     * equals the stored version; if none matches, the selection stays null and is passed as such.
     */
    private void showDFChangeVersion() {
        if (mSelectTechnicalSupportChangeVersionModel == null) {
            for (DFModelBeanImpl model : mTechnicalSupportChangeVersionList) {
                if (model.getName().equals(UserConfigManager.getVersion())) {
                    mSelectTechnicalSupportChangeVersionModel = model;
                    break;
                }
            }
        }
        DFModelBottom.show(getChildFragmentManager(), "切换版本", (ArrayList<DFModelBeanImpl>) mTechnicalSupportChangeVersionList
                , mSelectTechnicalSupportChangeVersionModel, (model) -> {
                    mSelectTechnicalSupportChangeVersionModel = model;
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_CACHE);

                    UserConfigModel userConfigModel = UserConfigManager.getUserConfigModel();
                    userConfigModel.setJhtV(mSelectTechnicalSupportChangeVersionModel.getName());
                    UserConfigManager.updateUserConfigModel(userConfigModel);

                    getActivity().recreate();
                    showToast("已切换至" + mSelectTechnicalSupportChangeVersionModel.getName());
                });
    }

    /**
     * Shows the draggable help bubble that opens the help centre; test logins hide it. The click
     * casts the context to AppCompatActivity, so the host activity must be one.
     */
    private void initZiXun(View view) {
        DragFloatingHelpView ziXunDfcv = view.findViewById(R.id.zi_xun_dfcv);
        if (LocalTagManager.getIsTestLogin()) {
            ViewEKt.setNewVisibility(ziXunDfcv, View.GONE);
            return;
        }
        ViewEKt.setNewVisibility(ziXunDfcv, View.VISIBLE);

        ziXunDfcv.setCallback(new DragFloatingView.Callback() {
            @Override
            public void click() {
                HelpCenterActivity.startActivity((AppCompatActivity) getContext());
            }
        });
    }

    /**
     * Depth-first walk over the view tree: each view with a non-null tag gets the shared listener,
     * and each child is visited in turn. Leaf views stop at the ViewGroup check.
     */
    private void initClickListener(View view) {
        if (view == null || !(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            Object tag = child.getTag();
            if (tag != null) {
                child.setOnClickListener(onMultiClickListener);
            }
            initClickListener(child);
        }
    }

    /**
     * Layout tags are read as the action key for onItemClick, so tags on these views have to be
     * Strings for the cast to succeed.
     */
    private final OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View view) {
            String tag = (String) view.getTag();
            if (tag == null) return;
            onItemClick(tag);
        }
    };

    /**
     * Routes an action name to its screen. Several entries first ask
     * VersionDetailManager.gotoVersionDetailActivity with a feature name, and when that returns
     * true the list screen is not opened. Empty types, or a missing activity or context, do
     * nothing.
     */
    private void onItemClick(String type) {
        if (getActivity() == null
                || getContext() == null
                || TextUtils.isEmpty(type)) {
            return;
        }
        switch (type) {
            case "采购单":
                PoActivity.startActivity(getContext(), true);
                break;
            case "进货单":
                if (VersionDetailManager.gotoVersionDetailActivity(getActivity(), "采购进货")) {
                    return;
                }
                PurchaseOrderListActivity.startActivity(MineNewFragment.this);
                break;
            case "调拨单":
                if (VersionDetailManager.gotoVersionDetailActivity(getActivity(), "调拨单")) {
                    return;
                }
                TransferListActivity.startActivity(getActivity());
                break;
            // These two actions are accepted but do nothing, so they do not fall through to the
            // update toast.
            case "档口收货":
            case "货运交接":
                break;
            case "出库单":
                if (VersionDetailManager.gotoVersionDetailActivity(getActivity(), "出库单")) {
                    return;
                }
                ((BaseActivity) getActivity()).startActivityWithAnim(new Intent(getActivity(), InoutOrdersNewActivity.class));
                // The casts to BaseActivity here and below require the host activity to extend it.
                break;
            case "扫箱码发货":
                ScanPackSentActivity.startActivity();
                break;
            case "消息": {
                if (!MenuConfigManager.isMenuPermissions(getChildFragmentManager(), "@更多-消息通知")) {
                    return;
                }
                ((BaseActivity) getActivity()).startActivityWithAnim(new Intent(getActivity(), MsgActivity.class));
                break;
            }
            case "采购商管理":
                CustomerManagerListActivity.startActivity(this);
                break;
            case "快速入门":
                return;
            case "供应商管理":
                SupplierManagerListActivity.startActivity(this);
                break;
            case "商品管理":
                GoodsListActivity.startActivity((BaseActivity) getActivity());
                break;
            case "系统设置":
                SettingActivity.startActivity(getContext(), getChildFragmentManager());
                break;
            case "个人中心":
                if (LocalTagManager.getIsTestLogin()) {
                    ((BaseActivity) getActivity()).startActivityWithAnim(new Intent(getActivity(), RegisterNewActivity.class));
                } else {
                    ((BaseActivity) getActivity()).startActivityWithAnim(new Intent(getActivity(), PersonInfoActivity.class));
                }
                break;
            case "记账":
                ManualBookkeepingListActivity.startActivity();
                break;
            case "盘点单":
                PanDianListActivity.startActivity(getContext(), "我的");
                break;
            // Order entries need the top-tier version; any other version is sent to the
            // introduction page for that tier instead.
            case "订货单":
                if (!UserConfigManager.getVersionIsSupper()) {
                    VersionDetailManager.gotoVersionIntroduction(getContext(), "高阶版");
                    return;
                }
                BookOrdersActivity.startActivity();
                break;
            case "员工管理":
                UserListActivity.startActivity(getContext());
                break;
            case "客服":
                CustomerServiceManager.gotoCustomServiceIntent();
                break;
            case "仓库管理":
                if (VersionDetailManager.gotoVersionDetailActivity(getActivity(), "多仓库")) {
                    return;
                }
                ((BaseActivity) getActivity()).startActivityWithAnim(new Intent(getActivity(), WarehouseListActivity.class));
                break;
            case "客户签收":
                VersionDetailManager.gotoVersionIntroduction(getContext());
                break;
            case "销售单":
                // The sales-order entry opens no activity; it broadcasts to the host to switch to
                // the order tab with the ALL filter.
                Intent intent = new Intent();
                intent.setAction(ActionConstant.ACTION_MAIN_JUMP_ORDER);
                intent.putExtra("orderTabEnum", OrderTabEnum.ALL);
                LocalBroadcasts.sendLocalBroadcast(intent);
                break;
            case "我的小程序店铺":
                // The first tap fetches the flag and shows the dialog once it arrives; later taps
                // show the dialog straight away with the cached value.
                if (mIsCollectApplet == null) {
                    getIsCollectApplet();
                } else {
                    showMiniImgDialog();
                }
                break;
            case "打印设置": {
                Intent intent1 = WebViewUtil.getWebIntent(getActivity(), ApiUrlConstant.getApiUrl() + "/jht/h5/print/cloudPrint.html");
                ((BaseActivity) getActivity()).startActivityWithAnim(intent1);
                break;
            }
            // Any unknown action, e.g. a new menu name from the server that this build has no case
            // for, asks the user to update the app.
            default:
                showToast("请更新app到最新版本");
        }
    }

    @Override
    protected void initListener() {
        // Handles taps on adapter children. Positions outside the current data are ignored. A
        // MenuItemModel must pass its permission check, which can show a dialog itself. A URL tag
        // under R.id.layout_item opens a web page titled with the item name; otherwise the view's
        // plain tag is the action.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            List<GroupItem> mData = mAdapter.getData();
            if (view == null || position <= -1 || position >= mData.size()) {
                return;
            }
            Object data = mData.get(position).getData();
            // Stays empty for non-menu items, such as banners, so their web pages open with an
            // empty title.
            String name = "";
            if (data instanceof MenuItemModel) {
                MenuItemModel model = (MenuItemModel) data;
                name = model.name;
                boolean showDialog = MenuConfigManager.isMenuPermissions(getChildFragmentManager(), model.permissionName);
                if (!showDialog) {
                    return;
                }
            }

            String url = (String) view.getTag(R.id.layout_item);
            if (!StringUtil.isEmpty(url)) {
                String title = name;
                startActivity(WebViewUtil.getWebIntent(getActivity(),
                        title, url));
                return;
            }

            String action = (String) view.getTag();
            if (action == null) {
                return;
            }
            onItemClick(action);
        });
    }

    @Override
    public void onResume() {
        // Refreshes the names on every resume so changes made on other screens, such as the
        // profile, appear when the user returns.
        super.onResume();
        //用户信息初始化
        if (LocalTagManager.getIsTestLogin()) {
            // Test logins show a login/register prompt in bold and a placeholder user name, and
            // hide the company switch icon.
            View coSwitchIv = findViewById(R.id.iv_co_name);
            ViewEKt.setNewVisibility(coSwitchIv, View.INVISIBLE);
            mCompanyNameText.setText("登录/注册");
            TextViewEKt.setDefaultFromStyle(mCompanyNameText, Typeface.BOLD);
            mUserNameText.setText("示例用户");
        } else {
            mCompanyNameText.setText(UserInfoManager.getUCoName());
            mUserNameText.setText(UserInfoManager.getUName());
        }
    }

    private void showMiniImgDialog() {
        // showNow adds the dialog at once, so it is showing when this call returns.
        DFAppletMyShop.newInstance(this.mIsCollectApplet).showNow(getChildFragmentManager(), "DFAppletMyShop");
    }

    /**
     * Fetches whether the mini-program is collected, behind a progress dialog. On success it
     * caches the flag and shows the shop dialog. On error it shows the message and leaves the
     * cache null, so the next tap retries.
     */
    private void getIsCollectApplet() {
        showProgress();
        SettingApi.getIsCollectApplet()
                .compose(RxJavaCompose.other2Main())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Throwable {
                        dismissProgress();
                        MineNewFragment.this.mIsCollectApplet = aBoolean;
                        showMiniImgDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        dismissProgress();
                        ToastUtil.getInstance().showToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Load counter: 2 means idle. getVersionMenu lowers it to 1 when a load starts, and the zip
     * subscriber lowers it to 0, then dismisses progress and resets it to 2. The zip error path
     * also resets it to 2.
     */
    private int mNetMenuAndAd = 2;

    private void initMenuAndAdOb() {
        // Zips one menu emission with one banner emission. Failures arrive as one-element sentinel
        // lists: a menu group with layoutType < 0 or an ad with sort < 0, carrying the error text
        // in groupName or name. When both fail, the menu message wins.
        Observable.zip(mMenuOb, mBannerOb, (list, banners) -> {
                    boolean successNetMenu = true, successNetBanner = true;
                    String errorMsg = "";
                    // A real single-group or single-banner result has a non-negative layoutType or
                    // sort and counts as a success.
                    if (list.size() == 1 || banners.size() == 1) {
                        if (list.size() == 1 && list.get(0).layoutType < 0) {
                            successNetMenu = false;
                            errorMsg = list.get(0).groupName;
                        }
                        if (banners.size() == 1 && banners.get(0).sort < 0) {
                            successNetBanner = false;
                            if (errorMsg.isEmpty()) {
                                errorMsg = banners.get(0).name;
                            }
                        }
                    }

                    // Order of the adapter list: the banner row first if there is one, then each
                    // menu group's items sorted by group name, then the fixed trailing ad item,
                    // which is always added.
                    List<GroupItem> dataList = new ArrayList<>();
                    if (successNetBanner && !banners.isEmpty()) {
                        List<Advert> adverts = new ArrayList<>();
                        for (VersionModel.AdModel model : banners) {
                            Advert advert = new Advert();
                            advert.url = model.pic;
                            advert.destUrl = model.url;
                            adverts.add(advert);
                        }
                        GroupItem groupItem = new GroupItem();
                        // banner item type
                        groupItem.setType(MineAdapter.AD_TYPE);
                        groupItem.setData(adverts);
                        dataList.add(groupItem);
                    }

                    if (successNetMenu) {
                        // Sorts groups by name so they appear in a stable order; a pair with a
                        // null name compares as equal and keeps its relative order.
                        Collections.sort(list, (o1, o2) -> {
                            if (o1.groupName == null || o2.groupName == null) {
                                return 0;
                            }
                            return o1.groupName.compareTo(o2.groupName);
                        });
                        for (MenuGroupModel groupModel : list) {
                            // Pads grid groups to a multiple of 4 before flattening, so the filler
                            // cells below take part in the edge calculation.
                            initHorizontalData(groupModel);
                            if (groupModel.data == null || groupModel.data.size() <= 0) {
                                continue;
                            }
                            for (MenuItemModel itemModel : groupModel.data) {
                                GroupItem groupItem = new GroupItem();
                                // The quick-start item gets its own view type whatever its group's
                                // layout type is.
                                if (itemModel.name.equals("快速入门")) {
                                    groupItem.setType(MineAdapter.AD_QUICK_START);
                                } else {
                                    groupItem.setType(groupModel.layoutType);
                                }
                                groupItem.setData(itemModel);
                                int pos = groupModel.data.indexOf(itemModel);
                                // Marks the edge cells of a 4-column grid, with the row counted
                                // 1-based as ceil((pos+1)/4). For example, with 8 items (6 real
                                // plus 2 fillers) there are 2 rows. At pos 3 the column is 4 and
                                // the row is 1, giving top and right. At pos 4 the column is 1 and
                                // the row is 2, giving bottom and left. A single-row group matches
                                // the top case first, so its cells are never marked bottom.
                                if (groupItem.getItemType() == 1) {
                                    int column = pos % 4 + 1;
                                    int total = groupModel.data.size();
                                    int totalLine = 0;
                                    if (total % 4 == 0) {
                                        totalLine = total / 4;
                                    } else {
                                        totalLine = (total / 4) + 1;
                                    }
                                    int line = (pos + 1) / 4 + ((pos + 1) % 4 == 0 ? 0 : 1);
                                    boolean isBottom = line == totalLine;
                                    boolean isTop = line == 1;
                                    if (isTop) {
                                        groupItem.isTop = true;
                                        if (column == 1) {
                                            groupItem.isLeft = true;
                                        } else if (column == 4) {
                                            groupItem.isRight = true;
                                        }
                                    } else if (isBottom) {
                                        groupItem.isBottom = true;
                                        if (column == 1) {
                                            groupItem.isLeft = true;
                                        } else if (column == 4) {
                                            groupItem.isRight = true;
                                        }
                                    }
                                } else {
                                    // In list-style groups the first item is the top and the last
                                    // is the bottom; a single-item group is both.
                                    groupItem.isTop = pos == 0;
                                    groupItem.isBottom = pos == groupModel.data.size() - 1;
                                }
                                dataList.add(groupItem);
                            }
                        }
                    }

                    GroupItem groupItem = new GroupItem();
                    // trailing ad space item type
                    groupItem.setType(MineAdapter.AD_PC_TYPE);
                    List<Advert> adverts = new ArrayList<>();
                    Advert advert = new Advert();
                    advert.url = MineAdapter.LOCAL_AD_PC_URL;
                    advert.destUrl = MineAdapter.LOCAL_AD_PC_URL;
                    adverts.add(advert);
                    groupItem.setData(adverts);
                    dataList.add(groupItem);

                    // The result type carries the outcome: a full success gives the list, one
                    // failed source gives Pair(message, list), and both failing gives just the
                    // message. The subscriber below branches on that type.
                    if (!successNetMenu || !successNetBanner) {
                        if (successNetMenu || successNetBanner) {
                            return new Pair(errorMsg, dataList);
                        } else {
                            return errorMsg;
                        }
                    }
                    return dataList;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object obj) throws Throwable {
                        // This is the second decrement of the load, taking the counter from 1 to
                        // 0; it then goes back to 2 so the next refresh can start.
                        --mNetMenuAndAd;
                        if (mNetMenuAndAd == 0) {
                            dismissProgress();
                            mNetMenuAndAd = 2;
                        }
                        mSrl.closeHeaderOrFooter();

                        // When both sources fail, only the error is shown and the adapter keeps
                        // its previous data.
                        if (obj instanceof String) {
                            JhtDialog.showError(getActivity(), (String) obj);
                        } else if (obj instanceof Pair) {
                            Pair<String, List<GroupItem>> pair = (Pair<String, List<GroupItem>>) obj;
                            JhtDialog.showError(getActivity(), pair.first);
                            mAdapter.setNewData(pair.second);
                        } else {
                            mAdapter.setNewData((List<GroupItem>) obj);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // An error ends the zip subscription, so the chain is subscribed again to
                        // keep receiving later loads, and the counter is reset for the next
                        // refresh.
                        initMenuAndAdOb();
                        mNetMenuAndAd = 2;
                        mSrl.closeHeaderOrFooter();
                    }
                });
    }

    /**
     * Starts one load: the menu request plus one of three banner sources. Each path emits once on
     * its subject, including failures, which become sentinel lists, so the zip always gets one
     * pair per load.
     */
    private void getVersionMenu() {
        // Any value other than 2 means a load is still running, so a second refresh or lazy load
        // is dropped rather than adding unpaired emissions to the zip.
        if (mNetMenuAndAd != 2) {
            //防止多次并发请求
            return;
        }
        showProgress();
        --mNetMenuAndAd;
        MenuApi.loadVersionMenu().observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe(list -> {
                    // Removes print-settings entries from every group before the menu is emitted,
                    // so that action never reaches the grid from the server menu.
                    for (MenuGroupModel v : list) {
                        ArrayList<MenuItemModel> temp = new ArrayList<>();
                        for (MenuItemModel vv : v.data) {
                            if (!vv.name.equals("打印设置")) {
                                temp.add(vv);
                            }
                        }
                        v.data = temp;
                    }
                    mMenuOb.onNext(list);
                }, (Throwable e) -> {
                    // Turns the failure into the sentinel the zip looks for: one group with
                    // layoutType -1 whose groupName holds the error message.
                    ArrayList<MenuGroupModel> list = new ArrayList<>();
                    MenuGroupModel model = new MenuGroupModel();
                    model.layoutType = -1;
                    model.groupName = e.getMessage();
                    list.add(model);
                    mMenuOb.onNext(list);
                });
        // Test logins get a single local banner after a 500 ms delay. The top tier gets an empty
        // banner list after the same delay, which yields no banner row. Other versions load their
        // ads from the network.
        if (LocalTagManager.getIsTestLogin()) {
            Observable.timer(500, TimeUnit.MILLISECONDS)
                    .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Throwable {
                            ArrayList<VersionModel.AdModel> adModels = new ArrayList<>();
                            VersionModel.AdModel model = new VersionModel.AdModel();
                            model.pic = MineAdapter.LOCAL_AD_URL;
                            model.url = MineAdapter.LOCAL_AD_URL;
                            adModels.add(model);
                            mBannerOb.onNext(adModels);
                        }
                    });
        } else if (UserConfigManager.getVersionIsSupper()) {
            Observable.timer(500, TimeUnit.MILLISECONDS)
                    .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Throwable {
                            ArrayList<VersionModel.AdModel> adModels = new ArrayList<>();
                            mBannerOb.onNext(adModels);
                        }
                    });
        } else {
            AdminApi.loadUserCenterAd().observeOn(AndroidSchedulers.mainThread())
                    .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                    .subscribe(list -> {
                        mBannerOb.onNext(list);
                    }, (Throwable e) -> {
                        // Banner failure sentinel: one ad with sort -1 whose name holds the error
                        // message, matching the check in the zip.
                        ArrayList<VersionModel.AdModel> list = new ArrayList<>();
                        VersionModel.AdModel model = new VersionModel.AdModel();
                        model.sort = -1;
                        model.name = e.getMessage();
                        list.add(model);
                        mBannerOb.onNext(list);
                    });
        }
    }

    //组装数据 4是菜单并排数量
    private void initHorizontalData(MenuGroupModel gm) {
        // Missing or unknown layout types count as 2 here, but only in this local variable; the
        // group's own layoutType is unchanged, so the zip still assigns it to the items.
        int layoutType = gm.layoutType;
        if (layoutType != 2 && layoutType != 1) {
            layoutType = 2;
        }

        // Pads grid groups with filler items up to a multiple of 4. For example, 6 items give mod
        // 2, so 2 fillers are added and the group holds 8. Groups that are already full, or that
        // have no data, are left as they are.
        if (layoutType == 1 && gm.data != null && gm.data.size() % 4 != 0) {
            int mod = gm.data.size() % 4;
            for (int i = 0; i < 4 - mod; i++) {
                MenuItemModel mi_tail = new MenuItemModel();
                mi_tail.layoutType = 1;
                // Filler items carry the isJustFillRoom flag, which marks them as padding rather
                // than real entries.
                mi_tail.isJustFillRoom = true;
                gm.data.add(mi_tail);
            }
        }
    }
}
