/*
 * Builds and drives the header bar of the billing page: order-type selector, customer field,
 * warehouse and in-warehouse fields, sale/return toggle, purchase date picker and a "more" menu
 * with a held-order badge. Almost every branch reads the current order type and flags from the
 * shared BillingDataManager singleton, and warehouse choices are written to WarehouseManager
 * before the labels are refreshed from it. User choices go back to the host through one
 * OnCommitListener as a (value, tag) pair. After any label or visibility change,
 * changeWmsTvTestSize and changeWmsTvTextStyle are re-run so the two side-by-side fields share the
 * row without hiding each other.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.billing;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.BadgeView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.ScreenUtils;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.wheelpicker.DateSinglePickerWindow;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.DFSearchWarehouseBottom;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopup;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopupCallback;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.request.PandianOrderSearchRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.PandianModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.PandianOrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.HangOrderApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.AllocateWarehouseEntity;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.pandian.PanDianListActivity;
import com.tortarel.juhuotong.speed.ui.scan.MyGoodsScanActivity;
import com.tortarel.juhuotong.speed.util.UpdateOrderUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that inflates its own row layout and keeps no order data of its own beyond the
 * chosen in-warehouse and the customer name and id. Everything else is read from or written to the
 * BillingDataManager and WarehouseManager singletons, so the host must set the order type there
 * before calling setOrderTypeText or the reset methods.
 */
public class BillingTopView extends FrameLayout {

    /**
     * Opens MyGoodsScanActivity when tapped; onResume shows it only while
     * UserConfigManager.getAiImgSearchOpen() is true.
     */
    private View mAiScanBtn;//智能搜索
    private View mTypeBtn;
    private View mMoreBtn;

    /**
     * Row holding the purchase date label and value; showPurchaseIODateLayout makes it visible
     * only for purchase or buy orders that have no order number yet.
     */
    private View mChoosePurchaseDateBtn;

    private TextView mChoosePurchaseDateTextStr;

    /**
     * Holds the picked date string; getPurchaseIODate reads it back, and an empty value makes the
     * picker start from a computed default.
     */
    private TextView mChoosePurchaseDateText;//入库时间

    /**
     * Badge attached to the more button. getHangList stores the held-order count in it, and
     * showMenuPopu later reads that count back from its text to badge the load-held-orders item.
     */
    private BadgeView badgeView;

    private TextView mOderTypeText;
    /**
     * Left field for non-requisition, non-stocktaking orders; its tag holds the customer id set by
     * setDrpTextTag.
     */
    private BillTopTextView mCustomerText; //客户
    /**
     * Its tag holds the selected warehouse's wmsCoId, or an empty string when no warehouse is
     * selected.
     */
    private BillTopTextView mWmsText;    //仓库（调拨时为调出仓）
    /**
     * Shows the chosen in-warehouse for requisition orders, but the stocktaking type description
     * for stocktaking orders.
     */
    private BillTopTextView mToWmsText;  //调入仓库


    /**
     * The sale and return radio buttons are toggled by hand in the click listener, and the checked
     * one is brought to the front so it draws over the other.
     */
    private RadioButton mSaleBtn;
    private RadioButton mReturnBtn;
    /**
     * Arrow between the two warehouse fields, visible only for requisition orders.
     */
    private View mDiaoboArrowImg;


    /**
     * Receives every user choice as onCommit(value, tag); each call site checks it for null, so
     * the bar works before a listener is set.
     */
    OnCommitListener onTopViewItemClickListener;
    private BillingDataManager dataManager;
    /**
     * Set by initWarehouse to whether any warehouse could be selected; showOrHideWms uses it to
     * show or hide the warehouse field.
     */
    private boolean hasBindWareHouse = false;//是否绑定仓库
    /**
     * In-warehouse for requisition orders. It is set from the picker or from setEditAllocateWms
     * and read by getToWmsModel; it is also used to drop the in-warehouse from the out-warehouse
     * list and to preselect a picker entry.
     */
    private WareHouseEntity mToWmsModel;//调入仓库对象

    public BillingTopView(Context context) {
        this(context, null);
    }

    public BillingTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the row into this view before initView, because initView looks up every child by id
     * and would find nothing otherwise.
     */
    public BillingTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.item_billingpage_bar, this);
        setBackgroundColor(Color.WHITE);
        initView();
    }

    /**
     * Looks up the children, wires one shared click listener to all tappable views, sets the
     * default sale selection, picks an initial warehouse and finally sizes the left and right
     * fields. The sizing calls come last because they measure the texts and read the visibility of
     * the return toggle, both set earlier here.
     */
    private void initView() {
        badgeView = new BadgeView(getContext());
        dataManager = BillingDataManager.getInstance();
        mAiScanBtn = findViewById(R.id.btn_ai_scan);
        mTypeBtn = findViewById(R.id.layout_type);

        mMoreBtn = findViewById(R.id.iv_more);
        mChoosePurchaseDateBtn = findViewById(R.id.btn_choose_purchase_date);
        mChoosePurchaseDateTextStr = findViewById(R.id.tv_choose_purchase_date_str);
        mChoosePurchaseDateText = findViewById(R.id.tv_choose_purchase_date);

        // The badge is attached to the more button once here; getHangList and showBadgeView only
        // change its count and visibility later.
        badgeView.setTargetView(mMoreBtn);

        mOderTypeText = findViewById(R.id.tv_type_order);
        mCustomerText = findViewById(R.id.tv_customer);
        mCustomerText.setHintString("选择客户");
        mWmsText = findViewById(R.id.tv_wms);
        mWmsText.setHintString("选择仓库");
        mToWmsText = findViewById(R.id.tv_wms_to);
        mToWmsText.setHintString("选择调入仓");
        mDiaoboArrowImg = findViewById(R.id.iv_diaobo_arrow);

        // When UserConfigManager.getIsSanKe() is true, the customer field starts with a fixed
        // label before any customer model is loaded; setDefaultSanke later replaces it with the
        // loaded model's text.
        if (UserConfigManager.getIsSanKe()) {
            mCustomerText.setText("散客");
        }

        this.mAiScanBtn.setOnClickListener(onClickListener);
        this.mTypeBtn.setOnClickListener(onClickListener);
        this.mCustomerText.setOnClickListener(onClickListener);
        this.mWmsText.setOnClickListener(onClickListener);
        this.mToWmsText.setOnClickListener(onClickListener);
        this.mMoreBtn.setOnClickListener(onClickListener);
        this.mChoosePurchaseDateBtn.setOnClickListener(onClickListener);

        mSaleBtn = (RadioButton) findViewById(R.id.check_sale);
        mReturnBtn = (RadioButton) findViewById(R.id.check_return);

        // Sale is the default, so the return button starts unchecked even if the toggle row is
        // shown.
        mSaleBtn.setChecked(true);//默认选中销售
        mSaleBtn.bringToFront();
        mSaleBtn.setOnClickListener(onClickListener);
        mReturnBtn.setOnClickListener(onClickListener);
        // initWarehouse must run before the sizing calls below so the warehouse label already
        // holds the selected name when it is measured.
        initWarehouse();
        // Sets the visibility of the return toggle row, which changeWmsTvTextStyle checks to
        // decide whether to reserve width for it.
        setSaleReturnV();

        ViewUtil.setRightBtnImg(mCustomerText, 0, 0, 5, 19);
        // The warehouse field gets a triangle icon when getVersionIsSupper() is true and a lock
        // icon otherwise; the icon sizes differ between the two cases.
        if (UserConfigManager.getVersionIsSupper()) {
            ViewUtil.setRightBtnImg(mWmsText, getResources().getDrawable(R.drawable.icon_trangle), 0, 0, 5, 19);
        } else {
            ViewUtil.setRightBtnImg(mWmsText,
                    getResources().getDrawable(R.drawable.icon_lock), 0, 0, 14, 14);
        }

        ViewUtil.setRightBtnImg(mToWmsText, 0, 0, 5, 19);

        changeWmsTvTestSize();
        changeWmsTvTextStyle();
    }

    /**
     * Shows the sale/return toggle row only for sale and purchase orders, and even then hides it
     * on a fixed set of device brands compared case-insensitively against Build.BRAND. All other
     * order types hide the row.
     */
    private void setSaleReturnV() {
        OrderType orderType = BillingDataManager.getInstance().orderType;
        if (orderType == OrderType.SALE_ORDER || orderType == OrderType.PURCHASE_ORDER) {
            String brand = Build.BRAND;
            if (brand.equalsIgnoreCase("huawei") ||
                    brand.equalsIgnoreCase("nio") ||
                    brand.equalsIgnoreCase("xiaomi") ||
                    brand.equalsIgnoreCase("redmi") ||
                    brand.equalsIgnoreCase("vivo") ||
                    brand.equalsIgnoreCase("oppo") ||
                    brand.equalsIgnoreCase("meizu") ||
                    brand.equalsIgnoreCase("honor") ||
                    brand.equalsIgnoreCase("oneplus") ||
                    brand.equalsIgnoreCase("samsung")
            ) {
                ((View) mReturnBtn.getParent()).setVisibility(GONE);
            } else {
                ((View) mReturnBtn.getParent()).setVisibility(VISIBLE);
            }

        } else {
            ((View) mReturnBtn.getParent()).setVisibility(GONE);
        }
    }

    /**
     * Returns the same field as getCustomerText.
     */
    public TextView getCustomTextview() {
        return mCustomerText;
    }

    public View getTypeBtn() {
        return mTypeBtn;
    }

    /**
     * Picks an initial selected warehouse: the bound warehouse when
     * WarehouseManager.isShowWareHouse allows it, otherwise the first of the current list.
     * Purchase orders return early and keep whatever is already selected, and hasBindWareHouse is
     * left unchanged for them.
     */
    public void initWarehouse() {
        OrderType orderType = BillingDataManager.getInstance().orderType;
        if (OrderType.PURCHASE_ORDER == orderType) {
            return;
        }
        List<WareHouseEntity> listHouse = WarehouseManager.getCurrentWarehouseList();
        WareHouseEntity bindEntity = null;
        // The bound warehouse is only consulted when isShowWareHouse returns true for the current
        // list; otherwise the list order decides.
        if (WarehouseManager.isShowWareHouse(listHouse)) {//显示和默认的
            bindEntity = WarehouseManager.getBindWareHouse();
        }

        // Fallback: with an empty list and no bound warehouse, bindEntity stays null and the field
        // is hidden below.
        if (bindEntity == null && listHouse.size() > 0) {
            bindEntity = listHouse.get(0);
        }

        // The selection is written to WarehouseManager first, because refreshWareHouseTxt reads
        // the label back from there.
        if (null != bindEntity) {
            WarehouseManager.updateSelectWareHouse(bindEntity);
            refreshWareHouseTxt();
        }

        hasBindWareHouse = (null != bindEntity);
        showOrHideWms();
    }

    /**
     * The warehouse field is hidden for book orders even when a warehouse is bound, and for any
     * type when none could be selected.
     */
    public void showOrHideWms() {
        mWmsText.setVisibility(hasBindWareHouse && dataManager.orderType != OrderType.BOOK_ORDER ? View.VISIBLE : View.GONE);
    }

    /**
     * Offers the two stocktaking types in a bubble under the right field. Picking the
     * inventory-SKU type just stores it and updates the label; picking the warehouse type runs the
     * whole-warehouse flow in doPanDianWarehouse. Editing an existing stocktaking order blocks the
     * switch with a tip.
     */
    private void showDFStocktakingType() {
        if (BillingDataManager.getInstance().hasAllocateOrderIOID()) {
            JhtDialog.showTip(scanForActivity(getContext()), "修改盘点单时，不能切换盘点类型");
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        list.add(StocktakingTypeEnum.INVENTORY_SKU.getDes());
        list.add(StocktakingTypeEnum.WAREHOUSE.getDes());


        // The popup compares the chosen text against the enum descriptions, so the list entries
        // and the comparison must use the same getDes() strings.
        BubblePopup.create(getContext(), list).setItemClick((BubblePopupCallback) record -> {
            if (record.equals(StocktakingTypeEnum.INVENTORY_SKU.getDes())) {
                BillingDataManager.getInstance().stocktakingTypeEnum = StocktakingTypeEnum.INVENTORY_SKU;
                mToWmsText.setText(record);
            } else {
                doPanDianWarehouse();
            }
        }).showAs(mToWmsText, 2, 3, 0, -5);

    }

    /**
     * Looks up existing whole-warehouse stocktaking orders for the selected warehouse. If none
     * exist, it asks for confirmation, creates one through InOutApi.createStockInout, and then
     * opens the stocktaking list. If some exist, it opens the list directly. The loading dialog is
     * started before each request and stopped in every success and error callback.
     */
    private void doPanDianWarehouse() {

        DialogJst.startLoading(ActivityUtils.getCurrentActivity());
        // Builds a default search with empty date bounds and the warehouse stocktaking type,
        // limited to the currently selected warehouse's id and name.
        PandianOrderSearchRequestModel requestModel = new PandianOrderSearchRequestModel();
        WareHouseEntity wareHouse = WarehouseManager.getSelectWareHouseEntity();
        requestModel.setStockType(StocktakingTypeEnum.WAREHOUSE.getDes());
        requestModel.setDefaultSearch(true);
        requestModel.setDateStr("");
        requestModel.setBeginDate("");
        requestModel.setEndDate("");
        requestModel.setWmsCoId(wareHouse.wmsCoId);
        requestModel.setWmsName(wareHouse.getWareHouseName());

        InOutApi.loadStockInouts(requestModel, 1, 1, new OkHttpCallback<ArrayList<PandianModel>>() {
            @Override
            public void onResponse(int statusCode, ArrayList<PandianModel> data, int tag) {
                DialogJst.stopLoading();
                // An empty result means no whole-warehouse order exists yet for this warehouse,
                // which is the only case that offers to create one.
                if (data.isEmpty()) {
                    DFIosStyleHint.showNow(ActivityUtils.getCurrentActivity().getSupportFragmentManager(), "确认创建「" + wareHouse.getWareHouseName() + "」的整仓盘点单，确认后该盘点单中包含所有有库存商品且所有商品的盘后库存默认为0？", "取消", "确认",
                            new DFIosStyleHint.Callback() {
                                @Override
                                public void leftClick() {
                                }

                                @Override
                                public void rightClick() {
                                    DialogJst.startLoading(ActivityUtils.getCurrentActivity());
                                    // The create call is observed on the Android main thread,
                                    // because both callbacks touch dialogs and start an activity.
                                    InOutApi.createStockInout(WarehouseManager.getCurrentSelectWarehouseId())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<PandianOrderDetailModel>() {
                                                @Override
                                                public void accept(PandianOrderDetailModel o) throws Throwable {
                                                    DialogJst.stopLoading();
                                                    // The stocktaking type stored in BillingDataManager
                                                    // is not changed on this path; the list activity is
                                                    // opened with the warehouse type instead.
                                                    PanDianListActivity.startActivity(ActivityUtils.getCurrentActivity(), "开单", StocktakingTypeEnum.WAREHOUSE);
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Throwable {
                                                    DialogJst.stopLoading();
                                                    // A failed create shows the throwable's message in a
                                                    // single-button hint dialog.
                                                    DFIosStyleHint.showIKnow(ActivityUtils.getCurrentActivity().getSupportFragmentManager(), throwable.getMessage());
                                                }
                                            });
                                }
                            });
                } else {
                    // An existing order means nothing is created; the list activity is opened with
                    // the same arguments as after a successful create.
                    PanDianListActivity.startActivity(ActivityUtils.getCurrentActivity(), "开单", StocktakingTypeEnum.WAREHOUSE);
                }
            }

            // A failed lookup shows the server message as a toast and does not open the list.
            @Override
            public void onError(int statusCode, String errorMessage, int tag, OkHttpRequest request) {
                DialogJst.stopLoading();
                ToastUtil.getInstance().showToast(errorMessage);
            }
        });
    }

    /**
     * Opens the single date picker, and each picked date is written straight into the date label.
     * The picker is shown before initDate is called, so its initial value is applied to a window
     * that is already on screen.
     */
    public void showDatePickerWindow(String currentInitDate) {
        DateSinglePickerWindow datePickerWindow = new DateSinglePickerWindow(scanForActivity(getContext()),
                date -> mChoosePurchaseDateText.setText(date));
        datePickerWindow.show();
        if (StringUtil.isEmpty(currentInitDate)) {
            // An empty current date falls back to DateUtil.getNextDay with a day offset of 0 in
            // the YMDHMS format.
            currentInitDate = DateUtil.getNextDay(DateUtil.YMDHMS, 0);
        }
        // Purchase orders title the picker with the in-stock time label; every other type gets the
        // purchase time label, although doResetSelectDate leaves the row label empty for types
        // other than purchase and buy orders.
        datePickerWindow.initDate((dataManager.orderType == OrderType.PURCHASE_ORDER ? "入库时间: " : "采购时间："), currentInitDate);
    }

    /**
     * Single listener shared by all tappable children. It routes by comparing the clicked view by
     * identity, and each branch runs its permission and edit-state checks first, returning early
     * on the first one that fails.
     */
    private final OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mAiScanBtn) {
                Intent intent = new Intent(scanForActivity(getContext()), MyGoodsScanActivity.class);
                scanForActivity(getContext()).startActivity(intent);
            } else if (v == mTypeBtn) {
                if ((BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER ||
                        BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) &&
                        BillingDataManager.getInstance().hasOrder()) {//有单号 不能操作,必须等确认开单后
                    ((BaseActivity) scanForActivity(getContext())).showToast(
                            "请先完成该订单或重置");
                } else if (BillingDataManager.getInstance().orderType == OrderType.REQUISITION &&
                        BillingDataManager.getInstance().hasAllocateOrderIOID()) {//调拨修改单
                    ((BaseActivity) scanForActivity(getContext())).showToast(
                            "请先完成该调拨单或取消修改");

                } else if (BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING &&
                        BillingDataManager.getInstance().hasAllocateOrderIOID()) {//盘点单修改单
                    ((BaseActivity) scanForActivity(getContext())).showToast(
                            "请先完成该盘点单或取消修改");
                } else {

                    String[] menus;
                    // Both menus list the same first eight types; the two extra entries appear
                    // only when getVersionIsSupper() is true.
                    if (!UserConfigManager.getVersionIsSupper()) {
                        menus = new String[]{
                                "销售单",
                                "订货单",
                                "采购进货",
                                "无采购进货",
                                "盘点单",
                                "调拨单",
                                "采购单",
                                "货运交接"
                        };
                    } else {
                        menus = new String[]{
                                "销售单",
                                "订货单",
                                "采购进货",
                                "无采购进货",
                                "盘点单",
                                "调拨单",
                                "采购单",
                                "货运交接",
                                "档口收货",
                                "客户签收"
                        };
                    }
                    // The chosen type comes back through showMenuPopu as onCommit(type name, the
                    // document-type tag).
                    showMenuPopu(mTypeBtn, "单据类型", menus);
                }
            } else if (v == mCustomerText) {
                // A non-empty poId means the bill is tied to a purchase order, and both the
                // supplier and the warehouse stay fixed for it.
                if (StringUtil.isNotEmpty(dataManager.poId)) {
                    ToastUtil.getInstance().showToast("采购进货单，不能切换供应商");
                    return;
                }

                // Sale orders need the style-picking menu, the sale-order menu and at least one of
                // search-by-style or scan; this check uses MenuConfigManager.isShow, while the
                // warehouse checks use isMenuPermissions.
                boolean customerPerm = MenuConfigManager.isShow("@选款") && MenuConfigManager.isShow("@开单-销售单") &&
                        (MenuConfigManager.isShow("@选款-按款搜") || MenuConfigManager.isShow("@选款-扫描开单"));

                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && !customerPerm) {
                    JhtDialog.showWarmTip(scanForActivity(getContext()), "您无权限访问，请联系管理员开通");
                    return;
                }

                // The customer picker itself is opened by the host when it receives the
                // select-customer tag.
                if (onTopViewItemClickListener != null) {
                    onTopViewItemClickListener.onCommit("", "选择客户");
                }
            } else if (v == mSaleBtn) {
                // Sale and return are kept mutually exclusive by hand here rather than by a
                // RadioGroup; the checked button is raised so it draws on top.
                mReturnBtn.setChecked(false);
                mSaleBtn.setChecked(true);
                mSaleBtn.bringToFront();
                if (onTopViewItemClickListener != null) {
                    onTopViewItemClickListener.onCommit(BillType.SALE, "销退类型");
                }
            } else if (v == mReturnBtn) {
                mSaleBtn.setChecked(false);
                mReturnBtn.setChecked(true);
                mReturnBtn.bringToFront();
                if (onTopViewItemClickListener != null) {
                    onTopViewItemClickListener.onCommit(BillType.RETURN, "销退类型");
                }
            } else if (v == mWmsText) {//切换仓库
                // If gotoVersionDetailActivity returns true (the host is sent to a version detail
                // screen for the multi-warehouse feature), nothing else happens.
                if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), "多仓库")) {
                    return;
                }
                if (StringUtil.isNotEmpty(dataManager.poId)) {
                    ToastUtil.getInstance().showToast("采购进货单，不能切换仓库");
                    return;
                }

                // The same base permission is needed for sale, requisition and stocktaking orders,
                // each also requiring its own order menu; other types pass straight through.
                boolean select = MenuConfigManager.isMenuPermissions("@选款") &&
                        (MenuConfigManager.isMenuPermissions("@选款-按款搜") || MenuConfigManager.isMenuPermissions("@选款-扫描开单"));

                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER &&
                        (!select || !MenuConfigManager.isMenuPermissions("@开单-销售单"))) {
                    JhtDialog.showWarmTip(scanForActivity(getContext()), "您无权限访问，请联系管理员开通");
                    return;
                }

                if (BillingDataManager.getInstance().orderType == OrderType.REQUISITION) {
                    if (!select || !MenuConfigManager.isMenuPermissions("@开单-调拨单")) {
                        JhtDialog.showWarmTip(scanForActivity(getContext()), "您无权限访问，请联系管理员开通");
                        return;
                    }
                }
                //修改盘点
                if (BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING) {
                    if (!select || !MenuConfigManager.isMenuPermissions("@开单-盘点单")) {
                        JhtDialog.showWarmTip(scanForActivity(getContext()), "您无权限访问，请联系管理员开通");
                        return;
                    }
                }
                // Further blocks: editing a confirmed purchase order, editing an existing
                // stocktaking order, or any non-empty tip from UpdateOrderUtil. The first tip
                // found is shown and stops the switch.
                if (BillingDataManager.getInstance().isUpdateConfirmPurchaseOrder()) {
                    ToastUtil.getInstance().showToast("请先操作[确认开单]或[取消修改]后，才可修改仓库");
                    return;
                }
                if (BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING
                        && BillingDataManager.getInstance().hasAllocateOrderIOID()) {//盘点单修改单
                    ToastUtil.getInstance().showToast("请先完成该盘点单或取消修改");
                    return;
                }

                String updateOrderQtyTipString = UpdateOrderUtil.getUpdateOrderQtyTipString();
                if (!StringUtil.isEmpty(updateOrderQtyTipString)) {
                    JhtDialog.showTip(scanForActivity(getContext()), updateOrderQtyTipString);
                    return;
                }

                String updatePurchaseOrderQtyTipString = UpdateOrderUtil.getUpdatePurchaseOrderQtyTipString();
                if (StringUtil.isNotEmpty(updatePurchaseOrderQtyTipString)) {
                    JhtDialog.showTip(scanForActivity(getContext()), updatePurchaseOrderQtyTipString);
                    return;
                }

                // All checks passed, so the out-warehouse picker opens with isToWms false.
                showChooseWmsPopu(false);
            } else if (v == mToWmsText) {
                boolean select = MenuConfigManager.isMenuPermissions("@选款") &&
                        (MenuConfigManager.isMenuPermissions("@选款-按款搜") || MenuConfigManager.isMenuPermissions("@选款-扫描开单"));

                if (BillingDataManager.getInstance().orderType == OrderType.REQUISITION) {//选择调入仓
                    if (!select || !MenuConfigManager.isMenuPermissions("@开单-调拨单")) {
                        JhtDialog.showWarmTip(scanForActivity(getContext()), "您无权限访问，请联系管理员开通");
                        return;
                    }
                    showChooseWmsPopu(true);
                } else if (BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING) {//盘点类型
                    if (!select || !MenuConfigManager.isMenuPermissions("@开单-盘点单")) {
                        JhtDialog.showWarmTip(scanForActivity(getContext()), "您无权限访问，请联系管理员开通");
                        return;
                    }
                    // The order type was already checked as stocktaking above, so only the IO id
                    // decides this block.
                    if (BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING
                            && BillingDataManager.getInstance().hasAllocateOrderIOID()) {//盘点单修改单
                        ToastUtil.getInstance().showToast("请先完成该盘点单或取消修改");
                        return;
                    }
                    showDFStocktakingType();
                }
            } else if (v == mMoreBtn) {
                // Without the base style-picking permission the more menu is not shown at all; the
                // same permission set makes onResume dim the button.
                if (!MenuConfigManager.isMenuPermissions("@选款") ||
                        (!MenuConfigManager.isMenuPermissions("@选款-按款搜") && !MenuConfigManager.isMenuPermissions("@选款-扫描开单"))) {
                    JhtDialog.showWarmTip(scanForActivity(getContext()), "您无权限访问，请联系管理员开通");
                    return;
                }
                // Maps the order type to its order-menu permission; types not listed leave the id
                // as an empty string.
                String orderId = "";
                switch (BillingDataManager.getInstance().orderType) {
                    case SALE_ORDER:
                        orderId = "@开单-销售单";
                        break;
                    case BOOK_ORDER:
                        orderId = "@开单-订货单";
                        break;
                    case PURCHASE_ORDER:
                        orderId = "@开单-进货单";
                        break;
                    case REQUISITION:
                        orderId = "@开单-调拨单";
                        break;
                    case STOCKTAKING:
                        orderId = "@开单-盘点单";
                        break;
                }
                // Without the order-type permission, the menu offers only the clear entry.
                if (!MenuConfigManager.isMenuPermissions(orderId)) {
                    showMenuPopu(mMoreBtn, "更多", "清空");
                    return;
                }
                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                    // Sale orders drop the two sort entries when decimal quantities are enabled or
                    // box mode is on; otherwise they get them.
                    if (UserConfigManager.getIsUseOrderQtyDecimal()) {
                        showMenuPopu(mMoreBtn, "更多", "挂单", "加载挂单", "打印条码", "清空");
                    } else if (BillingDataManager.getInstance().isBoxMode()) {//箱唛模式
                        showMenuPopu(mMoreBtn, "更多", "挂单", "加载挂单", "打印条码", "清空");
                    } else {
                        showMenuPopu(mMoreBtn, "更多", "挂单", "加载挂单", "按款号排序", "按报单排序", "打印条码", "清空");
                    }

                } else if (BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER) {
                    showMenuPopu(mMoreBtn, "更多","按款号排序","按报单排序", "清空");
                } else if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER
                        || BillingDataManager.getInstance().orderType == OrderType.BUY_ORDER) {
                    // Purchase and buy orders, and stocktaking orders, get print and clear;
                    // requisition orders get hold, load held and clear. Any other type shows no
                    // menu.
                    showMenuPopu(mMoreBtn, "更多", "打印条码", "清空");
                } else if (BillingDataManager.getInstance().orderType == OrderType.REQUISITION) {
                    showMenuPopu(mMoreBtn, "更多", "挂单", "加载挂单", "清空");
                } else if (BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING) {
                    showMenuPopu(mMoreBtn, "更多", "打印条码", "清空");
                }

            }else if(v == mChoosePurchaseDateBtn){
                // The picker starts from the date already shown, so reopening it keeps the last
                // choice.
                showDatePickerWindow(mChoosePurchaseDateText.getText().toString());
            }

        }

    };
    /**
     * Customer name and id last passed to setDrpTextTag; public, so the host can read them without
     * going through the customer field.
     */
    public String mDrpCoName = "";
    public String mDrpCoID = "";

    //销售类型
    public void notifyBillType(BillType billType) {
        // Simulates a tap, so the same check-state change and onCommit callback run as for a real
        // tap; a null type does nothing and any non-SALE type selects return.
        if (mSaleBtn != null) {
            if (billType != null) {
                if (billType == BillType.SALE) {
                    mSaleBtn.callOnClick();
                } else {
                    mReturnBtn.callOnClick();
                }
            }
        }
    }

    /**
     * May be null until an in-warehouse is chosen or loaded by setEditAllocateWms.
     */
    public WareHouseEntity getToWmsModel() {
        return mToWmsModel;
    }

    public void clearInWms() {
        // Clears both the model and the label; the field then falls back to its hint when measured
        // by changeWmsTvTextStyle.
        this.mToWmsModel = null;
        this.mToWmsText.setText("");
    }

    /**
     * 选择仓库、调入仓
     */
    private void showChooseWmsPopu(boolean isToWms) {
        // The two extra checks apply only to the out-warehouse: a sent sale order in a warehouse
        // with pack-activated stock, and an order being re-signed, both keep their warehouse.
        if (!isToWms) {
            if (isUpdatingSaleOrderAndCurWmsIsPackActivated()) {
                JhtDialog.showTip(scanForActivity(getContext()), "当前仓已开通精细化库存，修改订单时，不能切换分仓");
                return;
            } else if (BillingDataManager.getInstance().isUpdatingSignOrder) {
                ToastUtil.getInstance().showToast("客户签收改单，不能切换仓库");
                return;
            }
        }

        // Editing an existing order with an IO id blocks both fields. The message names the
        // requisition order for requisitions and the stocktaking order for every other type.
        if (BillingDataManager.getInstance().hasAllocateOrderIOID()) {//调拨修改单
            String format = "";
            if (dataManager.orderType == OrderType.REQUISITION) {
                format = "调拨单";
            } else {
                format = "盘点单";
            }
            JhtDialog.showTip(scanForActivity(getContext()),
                    String.format("修改%s时，不能切换仓库", format));
            return;
        }

        // Requisition and purchase orders load the list asynchronously through
        // getDiaoBoWarehouseList, and stocktaking through getPanDianWarehouseList. Other types use
        // the cached current list synchronously, and the picker opens inside the callback.
        if (dataManager.orderType == OrderType.REQUISITION || dataManager.orderType == OrderType.PURCHASE_ORDER) {
            WarehouseManager.getDiaoBoWarehouseList(wareHouseEntities -> {

                handleShowChooseWmsList(isToWms,wareHouseEntities);
                return null;
            });
        } else if (dataManager.orderType == OrderType.STOCKTAKING) {//盘点开单
            WarehouseManager.getPanDianWarehouseList(wareHouseEntities -> {
                handleShowChooseWmsList(isToWms, wareHouseEntities);
                return null;
            });
        } else {
            handleShowChooseWmsList(isToWms, WarehouseManager.getCurrentWarehouseList());
        }
    }

    /**
     * Filters the loaded warehouses, finds the one to pre-mark, and opens the searchable bottom
     * sheet. For requisitions the warehouse already used on the other side is removed, so the out-
     * and in-warehouse cannot match. For purchase orders only warehouses whose wmsCoId is in the
     * current list are offered. A null or empty list opens nothing.
     */
    private void handleShowChooseWmsList(boolean isToWms, ArrayList<WareHouseEntity> wareHouseEntities) {
        if (wareHouseEntities == null || wareHouseEntities.isEmpty()) {
            return;
        }
        ArrayList<WareHouseEntity> warehouseEntities = new ArrayList<>();
        String title = isToWms ? "选择调入仓" : "选择仓库";
        String hint = isToWms ? "搜索调入仓" : "搜索仓库";
        // 选中的 WareHouseEntity
        WareHouseEntity selectedWareHouseEntity = null;
        // Current out-warehouse, used both to exclude it from the in-warehouse list and to
        // pre-mark it in the out-warehouse list.
        WareHouseEntity selectWareHouseEntity = WarehouseManager.getSelectWareHouseEntity();
        //商家只能选当前公司的仓库
        boolean isPurchase = (OrderType.PURCHASE_ORDER == BillingDataManager.getInstance().orderType);
        ArrayList<String> selectCurrentCompanyWarehouseIds = new ArrayList<>();
        if (isPurchase) {
            ArrayList<WareHouseEntity> currentWarehouseList = WarehouseManager.getCurrentWarehouseList();
            //限定允许进货的当前公司的仓库
            for (WareHouseEntity wareHouseEntity : currentWarehouseList) {
                selectCurrentCompanyWarehouseIds.add(wareHouseEntity.wmsCoId);
            }
        }

        // Order per entry matters: same-warehouse exclusion runs first, then the pre-mark search,
        // then the company filter. An entry can therefore be pre-marked even if the company filter
        // later drops it from the list.
        for (WareHouseEntity warehouse : wareHouseEntities) {
            //移除同仓
            if (OrderType.REQUISITION == BillingDataManager.getInstance().orderType) {
                if (isToWms && selectWareHouseEntity != null && selectWareHouseEntity.isEqualsWarehouse(warehouse)) {
                    continue;
                }
                if (!isToWms && mToWmsModel != null && mToWmsModel.isEqualsWarehouse(warehouse)) {
                    continue;
                }
            }
            //选中
            if (selectedWareHouseEntity == null) {
                if (isToWms && mToWmsModel != null && mToWmsModel.isEqualsWarehouse(warehouse)) {
                    selectedWareHouseEntity = warehouse;
                } else if (!isToWms && selectWareHouseEntity != null && selectWareHouseEntity.isEqualsWarehouse(warehouse)) {
                    selectedWareHouseEntity = warehouse;
                }
            }
            // 仅允许选当前公司的仓库
            if (isPurchase && !selectCurrentCompanyWarehouseIds.contains(warehouse.wmsCoId)) {
                continue;
            }
            warehouseEntities.add(warehouse);
        }

        String finalTitle = title;
        // The current activity is cast to BaseActivity to reach its fragment manager, so this must
        // run while a BaseActivity is in front.
        DFSearchWarehouseBottom.show(((BaseActivity) ActivityUtils.getCurrentActivity()).getSupportFragmentManager(),
                title,
                hint,
                warehouseEntities, selectedWareHouseEntity, record -> {
                    // Returning false keeps the sheet open. Stocktaking orders reject
                    // pack-activated warehouses; any other choice is applied by name through
                    // doChooseWms and the sheet closes.
                    if (dataManager.orderType == OrderType.STOCKTAKING && record.packActivated) {//该仓库已开通精细化库存，不能选择
                        ToastUtil.getInstance().showToast("该仓库已开通精细化库存，不能选择");
                        return false;
                    } else {
                        doChooseWms(finalTitle, record.getWareHouseName());
                        return true;
                    }
                });
    }

    /**
     * Call after the order type in BillingDataManager has changed: it updates the type label, then
     * the return toggle, field visibility and sizes, and the date row, all from the new type.
     */
    public void setOrderTypeText(String text) {
        mOderTypeText.setText(text);
        setSaleReturnV();
        // 调拨单，切换布局
        switchDiaoboLayout();
        showPurchaseIODateLayout();
    }

    /**
     * Visible only for purchase or buy orders with no order number; editing an existing one hides
     * the date row.
     */
    public void showPurchaseIODateLayout() {
        BillingDataManager instance = BillingDataManager.getInstance();
        mChoosePurchaseDateBtn.setVisibility((instance.orderType == OrderType.PURCHASE_ORDER||instance.orderType == OrderType.BUY_ORDER) && !instance.hasOrder() ? VISIBLE : GONE);
    }

    /**
     * 切换调拨单、盘点单布局
     */
    private void switchDiaoboLayout() {
        // 调拨单，切换布局
        mCustomerText.setVisibility(dataManager.orderType != OrderType.REQUISITION&&dataManager.orderType != OrderType.STOCKTAKING ? View.VISIBLE : View.GONE);
        // The left field's hint follows OrderType.isUserCostPrice(): the supplier hint when it is
        // true, the customer hint otherwise. Its visibility excludes requisition and stocktaking
        // orders, which use the two warehouse fields instead.
        if (OrderType.isUserCostPrice()){
            mCustomerText.setHintString("选择供应商");
        } else {
            mCustomerText.setHintString("选择客户");
        }

        mDiaoboArrowImg.setVisibility(dataManager.orderType == OrderType.REQUISITION ? View.VISIBLE : View.GONE);
        // The right field serves both requisition (in-warehouse) and stocktaking (type); the size
        // and style calls then refill and resize it for the new type.
        mToWmsText.setVisibility(dataManager.orderType == OrderType.REQUISITION || dataManager.orderType == OrderType.STOCKTAKING ? View.VISIBLE : View.GONE);
        changeWmsTvTestSize();
        changeWmsTvTextStyle();
    }

    /**
     * 按文字宽度调整左右两个文本的布局宽度，防止遮挡
     */
    private void changeWmsTvTextStyle() {

        // Splits the row between the two visible fields. The width budget is the screen width
        // minus 10 dp and 35 dp of gaps, and minus 102 dp more while the return toggle row is
        // visible. If both texts, or their hints when empty, fit together, both wrap their
        // content. Otherwise each is compared with half the budget after adding 10 dp of padding.
        // For example, with a 1080 px screen and the three dp values at 306, 30 and 105 px, the
        // budget is 639 px and half is 319 px.
        int withMaxSpacing = 0;
        //销退按钮显示时，预留其宽度
        if (ViewEKt.isEqualsVisibility((View) mReturnBtn.getParent(), View.VISIBLE)) {
            withMaxSpacing = IntEKt.dp2px(102);
        }

        int screenWidth = ScreenUtils.getScreenWidth() - withMaxSpacing - IntEKt.dp2px(10) - IntEKt.dp2px(35);//间隙

        TextPaint paint = this.mWmsText.getPaint();
        if (paint == null) return;

        OrderType orderType = BillingDataManager.getInstance().orderType;
        String leftText = "";

        // Requisition and stocktaking compare the warehouse field (left) with the right field;
        // every other type compares the customer field (left) with the warehouse field (right). An
        // empty field is measured by its hint so an unset field still reserves room.
        if (OrderType.REQUISITION == orderType || OrderType.STOCKTAKING == orderType) {
            if (TextUtils.isEmpty(mWmsText.getText().toString())) {
                leftText = mWmsText.hintString;
            } else {
                leftText = mWmsText.getText().toString();
            }
        } else {
            if (TextUtils.isEmpty(mCustomerText.getText().toString())) {
                leftText = mCustomerText.hintString;
            } else {
                leftText = mCustomerText.getText().toString();
            }
        }

        String rightText = "";
        if (OrderType.REQUISITION == orderType || OrderType.STOCKTAKING == orderType) {
            if (TextUtils.isEmpty(mToWmsText.getText().toString())) {
                rightText = mToWmsText.hintString;
            } else {
                rightText = mToWmsText.getText().toString();
            }
        } else {
            if (TextUtils.isEmpty(mWmsText.getText().toString())) {
                rightText = mWmsText.hintString;
            } else {
                rightText = mWmsText.getText().toString();
            }
        }
        // Both strings are measured together with the warehouse field's paint, so the customer and
        // right fields are assumed to use the same text size.
        float twoWeftWidth = paint.measureText(leftText + rightText);
        if (twoWeftWidth <= screenWidth) {
            //宽
            if (OrderType.REQUISITION == orderType || OrderType.STOCKTAKING == orderType) {
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mWmsText.getLayoutParams();
                layoutParams1.weight = 0;
                layoutParams1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mWmsText.setLayoutParams(layoutParams1);

                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mToWmsText.getLayoutParams();
                layoutParams2.weight = 0;
                layoutParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mToWmsText.setLayoutParams(layoutParams2);

            } else {
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mCustomerText.getLayoutParams();
                layoutParams1.weight = 0;
                layoutParams1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mCustomerText.setLayoutParams(layoutParams1);

                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mWmsText.getLayoutParams();
                layoutParams2.weight = 0;
                layoutParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mWmsText.setLayoutParams(layoutParams2);
            }
        } else {//超屏了

            // Continuing the example: a 400 px left text plus 30 px padding is 430 px, which is
            // not under 319. If the right text plus padding is 200 px, the left field takes all
            // leftover space (weight 1, width 0) and the right field wraps. If both exceed 319,
            // both get weight 1 and split the space evenly.
            int width = screenWidth / 2;
            float leftTextWidth = paint.measureText(leftText) + IntEKt.dp2px(10);
            float rightTextWidth = paint.measureText(rightText) + IntEKt.dp2px(10);

            // A narrow left side wraps both fields even though the pair overflows, so the right
            // field is the one squeezed by the parent LinearLayout.
            if (leftTextWidth < width) {
                //左边窄
                if (OrderType.REQUISITION == orderType || OrderType.STOCKTAKING == orderType) {
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mWmsText.getLayoutParams();
                    layoutParams1.weight = 0;
                    layoutParams1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mWmsText.setLayoutParams(layoutParams1);

                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mToWmsText.getLayoutParams();
                    layoutParams2.weight = 0;
                    layoutParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mToWmsText.setLayoutParams(layoutParams2);
                } else {

                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mCustomerText.getLayoutParams();
                    layoutParams1.weight = 0;
                    layoutParams1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mCustomerText.setLayoutParams(layoutParams1);

                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mWmsText.getLayoutParams();
                    layoutParams2.weight = 0;
                    layoutParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mWmsText.setLayoutParams(layoutParams2);
                }

            } else if (rightTextWidth < width) {
                //左边宽 右边窄
                if (OrderType.REQUISITION == orderType || OrderType.STOCKTAKING == orderType) {
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mWmsText.getLayoutParams();
                    layoutParams1.weight = 1;
                    layoutParams1.width = 0;
                    mWmsText.setLayoutParams(layoutParams1);

                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mToWmsText.getLayoutParams();
                    layoutParams2.weight = 0;
                    layoutParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mToWmsText.setLayoutParams(layoutParams2);
                } else {
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mCustomerText.getLayoutParams();
                    layoutParams1.weight = 1;
                    layoutParams1.width = 0;
                    mCustomerText.setLayoutParams(layoutParams1);

                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mWmsText.getLayoutParams();
                    layoutParams2.weight = 0;
                    layoutParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mWmsText.setLayoutParams(layoutParams2);
                }

            } else {
                //均分
                if (OrderType.REQUISITION == orderType || OrderType.STOCKTAKING == orderType) {
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mWmsText.getLayoutParams();
                    layoutParams1.weight = 1;
                    layoutParams1.width = 0;
                    mWmsText.setLayoutParams(layoutParams1);

                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mToWmsText.getLayoutParams();
                    layoutParams2.weight = 1;
                    layoutParams2.width = 0;
                    mToWmsText.setLayoutParams(layoutParams2);
                } else {
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mCustomerText.getLayoutParams();
                    layoutParams1.weight = 1;
                    layoutParams1.width = 0;
                    mCustomerText.setLayoutParams(layoutParams1);

                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mWmsText.getLayoutParams();
                    layoutParams2.weight = 1;
                    layoutParams2.width = 0;
                    mWmsText.setLayoutParams(layoutParams2);
                }

            }

        }
        // Re-sets each current text after the layout parameters change, which makes the TextView
        // lay itself out again against the new widths.
        if (OrderType.REQUISITION == orderType || OrderType.STOCKTAKING == orderType) {
            mWmsText.setText(mWmsText.getText().toString());
            mToWmsText.setText(mToWmsText.getText().toString());
        } else {

            mCustomerText.setText(mCustomerText.getText().toString());
            mWmsText.setText(mWmsText.getText().toString());
        }

    }

    /**
     * 改变仓库--调入仓--客户 字体大小,防止遮挡
     */
    private void changeWmsTvTestSize() {
        // Requisition uses 16 sp for both warehouse fields and fills the right field from
        // mToWmsModel, or leaves it empty. Stocktaking uses 20 sp and shows the stored stocktaking
        // type description. Other types size the customer and warehouse fields at 20 sp. The right
        // field's text is set here, so this must run before the width split measures it.
        OrderType orderType = BillingDataManager.getInstance().orderType;
        if (OrderType.REQUISITION == orderType) {
            mWmsText.setTextSize(16);//默认16
            mToWmsText.setTextSize(16);//默认16

            mToWmsText.setText(mToWmsModel == null ? "" : mToWmsModel.getWareHouseName());
        } else if (OrderType.STOCKTAKING == orderType) {//盘点单
            mWmsText.setTextSize(20);//默认20
            mToWmsText.setTextSize(20);//默认20
            mToWmsText.setText(BillingDataManager.getInstance().stocktakingTypeEnum.getDes());
        } else {
            mCustomerText.setTextSize(20);//默认20
            mWmsText.setTextSize(20);//默认20
        }

    }

    /**
     * Builds a BillingTopPopu with the given items and the tag that routes its clicks. The tag
     * also decides which item is pre-checked and, for the more menu, adds the held-order badge and
     * a long press on the print item.
     */
    private void showMenuPopu(View view, final String tag, String... items) {

        // When the more button's parent is not a LinearLayout, the popup is anchored to that
        // parent instead of the button itself.
        if (view == mMoreBtn) {//如果是更多菜单，且父容器不是LinearLayout，则相对父容器弹出
            View parent = (View) view.getParent();
            if (!(parent instanceof LinearLayout)) {
                view = parent;
            }

        }
        BillingTopPopu billingTopPopu = new BillingTopPopu(scanForActivity(getContext()));
        billingTopPopu.initItems(items);
        billingTopPopu.setTag(tag);
        billingTopPopu.setFocusView(view, 0);
        // Sort entries in the more menu are handled here; any other more entry goes to the host as
        // onCommit("", entry text). Type choices are committed with the chosen type and the
        // document-type tag.
        billingTopPopu.setOnItemClickListener((data, itemTag) -> {
            String str = (String) data;
            switch (itemTag) {
                case "更多":
                    if (str.equals("按报单排序") || str.equals("按款号排序")) {
                        // The sort toggles only when the entry not currently checked is chosen.
                        // When isSkusSortMode() is true the report-order entry is checked, so
                        // picking the style-number entry toggles and picking the report-order
                        // entry does nothing.
                        if (str.equals("按款号排序") && dataManager.isSkusSortMode()) {
                            setBillingSort();
                        } else if (str.equals("按报单排序") && !dataManager.isSkusSortMode()) {
                            setBillingSort();
                        }
                    } else {
                        if (onTopViewItemClickListener != null) {
                            onTopViewItemClickListener.onCommit("", str);
                        }
                    }

                    break;
                case "单据类型":
                    if (onTopViewItemClickListener != null) {
                        onTopViewItemClickListener.onCommit(str, "单据类型");
                    }
                    break;
                case "排序"://按报单排序/按款号排序
                    if (str.equals("按款号排序") && dataManager.isSkusSortMode()) {
                        setBillingSort();
                    } else if (str.equals("按报单排序") && !dataManager.isSkusSortMode()) {
                        setBillingSort();
                    }


                    break;
            }
        });
        // The type menu pre-checks the entry whose text equals the current type label, so the menu
        // strings and the label text must match exactly.
        if (tag.equals("单据类型")) {
            //默认选中
            billingTopPopu.setCheckItem(mOderTypeText.getText().toString());
        } else if (tag.equals("排序")) {//按报单排序/按款号排序
            billingTopPopu.setCheckItem(dataManager.isSkusSortMode() ? "按报单排序" : "按款号排序");
        } else if (tag.equals("更多")) {
            //加载挂单--数量
            TextView skusSortTextView = billingTopPopu.getItemText("加载挂单");
            // The held-order count is read back from the bar's badge text; StringUtil.toInt turns
            // it into a number and a zero count adds no badge.
            String skusSortText = badgeView.getText().toString();

            // 挂单数量不为0时显示角标
            if (StringUtil.toInt(skusSortText) != 0) {
                // A new BadgeView is created for each menu build and attached to the
                // load-held-orders item shown in this popup.
                BadgeView badgeView1 = new BadgeView(getContext());
                badgeView1.setTargetView(skusSortTextView);
                badgeView1.setBadgeGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                badgeView1.setBadgeCount(StringUtil.toInt(skusSortText));
            }


            // The same sort entry is pre-checked in the more menu as in the sort menu.
            billingTopPopu.setCheckItem(dataManager.isSkusSortMode() ? "按报单排序" : "按款号排序");

            TextView printItemView = billingTopPopu.getItemText("打印条码");

            if (printItemView != null) {
                // A long press on print opens the tag printer selection and closes the menu; it
                // returns false, so the long click is reported as not consumed.
                printItemView.setOnLongClickListener(v -> {
                    new PrintManager((BaseActivity) scanForActivity(getContext()), PrintTypeEnum.TAGS).showPrintersDialog();
                    billingTopPopu.getmEasyPopup().dismiss();
                    return false;
                });
            }

        }

        billingTopPopu.show(Gravity.TOP);

    }

    //切换商品排序 ，如果有商品清空商品
    private void setBillingSort() {
        // Changing the sort order requires an empty product list. With products present, the user
        // confirms, the products are cleared, and the page is told by local broadcast to redraw
        // before the sort flag flips. With no products the flag flips at once. Cancelling the
        // confirm leaves both the products and the sort unchanged.
        if (!dataManager.allSkuArray.isEmpty()) {
            JhtDialog.showConfirm(scanForActivity(getContext()), "切换排序，需得清空商品，重新选择", view -> {
                dataManager.clearSkus();
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE);
                dataManager.setSkusSort(!dataManager.getIsSkusSort());
            });

        } else {
            dataManager.setSkusSort(!dataManager.getIsSkusSort());
        }
    }


    /**
     * 选择仓库、调入仓
     *
     * @param title      "选择调入仓"或者"选择仓库"
     * @param wareHouses 仓库名称
     */
    private void doChooseWms(String title, String wareHouses) {

        // Reloads the warehouse list from the same source per order type as showChooseWmsPopu,
        // then applies the choice by name in handleDoChooseWms, because the sheet's callback here
        // passes on only the name.
        if (dataManager.orderType == OrderType.REQUISITION || dataManager.orderType == OrderType.PURCHASE_ORDER) {
            WarehouseManager.getDiaoBoWarehouseList(wareHouseEntities -> {
                handleDoChooseWms(title, wareHouses,wareHouseEntities);
                return null;
            });
        }else if(dataManager.orderType == OrderType.STOCKTAKING){//盘点开单
            WarehouseManager.getPanDianWarehouseList(wareHouseEntities -> {
                handleDoChooseWms(title, wareHouses,wareHouseEntities);

                return null;
            });
        } else {
            handleDoChooseWms(title, wareHouses,WarehouseManager.getCurrentWarehouseList());
        }

    }

    /**
     * Applies the first warehouse whose name equals the chosen name. The title decides the target:
     * the in-warehouse title sets mToWmsModel and the right label. Any other title updates the
     * selected warehouse in WarehouseManager, sets the left label and commits the entity with the
     * select-warehouse tag. With a null list nothing happens; with no name match only the relayout
     * runs.
     */
    private void handleDoChooseWms(String title, String wareHouses, ArrayList<WareHouseEntity> warehouses) {
        if (warehouses == null) {
            return;
        }
        for (WareHouseEntity warehouse : warehouses) {
            if (warehouse.getWareHouseName().equals(wareHouses)){
                // The title passed from handleShowChooseWmsList is the only signal for which side
                // was picked, so the two title strings must match those used there.
                if (title.equals("选择调入仓")) {
                    mToWmsModel = warehouse;
                    mToWmsText.setText(wareHouses);
                } else {
                    WarehouseManager.updateSelectWareHouse(warehouse);
                    mWmsText.setText(wareHouses);
                    if (onTopViewItemClickListener != null) {
                        onTopViewItemClickListener.onCommit(warehouse, "选择仓库");
                    }
                }
                break;
            }

        }
        changeWmsTvTextStyle();
    }


    /**
     * Walks down ContextWrapper base contexts until it reaches an Activity. It returns null for a
     * null context or when no Activity is found, and the callers here use the result without a
     * null check.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        else{
            return null;
        }
    }

    /**
     * Stores the customer name and id, shows the name with the id as the field's tag, and
     * re-splits the row because the left text width changed.
     */
    public void setDrpTextTag(String drpCoName, String drpCoID) {
        this.mDrpCoName = drpCoName;
        this.mDrpCoID = drpCoID;

        if (mCustomerText != null) {
            mCustomerText.setText(drpCoName);
            mCustomerText.setTag(drpCoID);
        }
        changeWmsTvTextStyle();
    }



    /**
     * Resets the bar for a new bill: default customer first, then the initial warehouse, then the
     * date row label and value.
     */
    public void doReset() {
        setDefaultSanke();
        initWarehouse();
        doResetSelectDate();
    }

    public void doResetSelectDate(){
        OrderType orderType = BillingDataManager.getInstance().orderType;
        doResetSelectDate(orderType);
    }

    /**
     * Only purchase and buy orders get a label; for every other type the label is set empty, and
     * the date value is cleared in all cases.
     */
    public void doResetSelectDate(OrderType orderType){
        String text = "";
        if (OrderType.PURCHASE_ORDER == orderType) {
            text = "入库时间：";
        } else if (OrderType.BUY_ORDER == orderType) {
            text = "采购时间：";
        }
        mChoosePurchaseDateTextStr.setText(text);
        mChoosePurchaseDateText.setText("");
    }
    public String getPurchaseIODate(){
        return mChoosePurchaseDateText.getText().toString();
    }
    public void setPurchaseIODate(String date){
        mChoosePurchaseDateText.setText(date);
    }

    /**
     * Applies to sale orders only. When getIsSanKe() is true, a cached sanke model is reused, or
     * else one is fetched once through initSankeDrp and cached in BillingDataManager. The model is
     * then set as the current Drp model and shown. When the flag is false, the customer is cleared
     * to empty name and id.
     */
    public void setDefaultSanke() {
        if (BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER) {
            return;
        }
        if (UserConfigManager.getIsSanKe()) {
            DrpModel sankeModel = BillingDataManager.getInstance().getSankeModel();
            if (sankeModel == null) {//默认设置为散客
                // The failure callback is empty, so a failed fetch leaves the field and the Drp
                // model as they were.
                BillingDataManager.getInstance().initSankeDrp(new RequestCallBack<DrpModel>() {
                    @Override
                    public void onSuccess(DrpModel sankeModel, String tag) {
                        BillingDataManager.getInstance().setSankeModel(sankeModel);
                        BillingDataManager.getInstance().setDrpModel(sankeModel);
                        setDrpTextTag(sankeModel.text, sankeModel.value);
                    }

                    @Override
                    public void onFailure(int code, String errorMessage) {
                    }
                });
            } else {
                // After setDrpModel the current model is the cached sanke model, so its text and
                // value are what get shown.
                BillingDataManager.getInstance().setDrpModel(sankeModel);
                setDrpTextTag(BillingDataManager.getInstance().getDrpModel().text, BillingDataManager.getInstance().getDrpModel().value);
            }

        } else {
            setDrpTextTag("", "");
        }
    }
    /**
     * Replaces any earlier listener; only one receiver gets the bar's events.
     */
    public void setOnItemViewClickListener(OnCommitListener onItemClickListener) {
        this.onTopViewItemClickListener = onItemClickListener;
    }

    /**
     * 是否修改开启精细化库存且当前仓库已开通精细化库存的销售单
     *
     * @return
     */
    private boolean isUpdatingSaleOrderAndCurWmsIsPackActivated() {
        // The global pack-activated flag is used only when no warehouse is selected; otherwise the
        // selected warehouse's own flag from findWarehousePackActivated decides. The result is
        // true only for a sale order with an order number whose detail status equals "sent",
        // ignoring case, and with pack activation on.
        boolean isOpenPackActivated = UserConfigManager.getIsPackActivated();
        WareHouseEntity selectWareHouseEntity = WarehouseManager.getSelectWareHouseEntity();
        if (selectWareHouseEntity != null) {
            isOpenPackActivated = WarehouseManager.findWarehousePackActivated(selectWareHouseEntity.wmsCoId, selectWareHouseEntity.wmsCoName);
        }
        //是否已发货
        OrderDetailModel orderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();
        boolean isSent = (orderDetailModel != null && orderDetailModel.status.equalsIgnoreCase("sent"));

        if (isOpenPackActivated && BillingDataManager.getInstance().orderType ==
                OrderType.SALE_ORDER && BillingDataManager.getInstance().hasOrder()
                && isSent) {
            return true;
        }
        return false;
    }

    /**
     * Copies the WarehouseManager selection into the left warehouse field and its tag, or clears
     * both. It then reapplies sizes and the width split, since the name length changed.
     */
    public void refreshWareHouseTxt() {
        WareHouseEntity selectWareHouseEntity = WarehouseManager.getSelectWareHouseEntity();
        if (selectWareHouseEntity != null) {
            mWmsText.setText("" + selectWareHouseEntity.getWareHouseName());
            mWmsText.setTag(selectWareHouseEntity.wmsCoId);
        } else {
            mWmsText.setText("");
            mWmsText.setTag("");
        }

        changeWmsTvTestSize();
        changeWmsTvTextStyle();

    }

    public TextView getCustomerText() {
        return mCustomerText;
    }

    /**
     * 通过单据详情 同步设置仓库
     * 仓库id为0时，取当前公司的第一个仓库
     */
    public void setWarehouseFromOrderDetail() {
        // Only sale orders read the warehouse from the order detail; for other types the id stays
        // empty and nothing is changed. The warehouse switch setting must be open. A wmsCoId of
        // "0" selects the first warehouse of the user's company from getWareHouseEntityByCoId, and
        // an empty lookup changes nothing.
        String wmsCoId = "";
        String wmsCoName = "";
        String whId = "";
        String whName = "";

        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            OrderDetailModel orderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();
            if (orderDetailModel == null) {
                return;
            }
            wmsCoId = orderDetailModel.wmsCoId;
            wmsCoName = orderDetailModel.wmsCoName;
        }

        if (WarehouseManager.getIsWareHouseSwitchOpen() && !StringUtil.isEmpty(wmsCoId)) {
            if (!TextUtils.equals(wmsCoId, "0")) {
                setWarehouseEntity(wmsCoId, wmsCoName, whId, whName);
            } else {
                ArrayList<WareHouseEntity> wareHouseEntities = WarehouseManager.getWareHouseEntityByCoId(UserInfoManager.getUCoId());
                if (Lists.notEmpty(wareHouseEntities)) {
                    WareHouseEntity wareHouseEntity = wareHouseEntities.get(0);
                    if (wareHouseEntity != null) {
                        setWarehouseEntity(wareHouseEntity.wmsCoId, wareHouseEntity.wmsCoName, wareHouseEntity.whId, wareHouseEntity.whName);
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh selection holding only the company id and a display name; whId and whName are
     * not copied into it. A missing name is filled from the first warehouse listed for that
     * company id, if any.
     */
    private void setWarehouseEntity(String wmsCoId, String wmsCoName, String whId, String whName) {
        String mWmsCoName = wmsCoName;
        if (!StringUtil.isEmpty(wmsCoId) && StringUtil.isEmpty(wmsCoName)) {
            ArrayList<WareHouseEntity> wareHouseEntityByCoId = WarehouseManager.getWareHouseEntityByCoId(wmsCoId);
            if (wareHouseEntityByCoId != null && wareHouseEntityByCoId.size() > 0) {
                mWmsCoName = wareHouseEntityByCoId.get(0).getWareHouseName();
            }
        }
        WareHouseEntity select = new WareHouseEntity();
        select.wmsCoId = wmsCoId;
        select.wmsCoName = mWmsCoName;

        WarehouseManager.updateSelectWareHouse(select);
        refreshWareHouseTxt();
    }

    /**
     * 设置当前仓库
     *
     * @param warehouseEntity
     */
    public void setWarehouseEntity(WareHouseEntity warehouseEntity, Boolean isNetWareHouse) {
        // A null entity is ignored. The network path reloads the warehouse list and selects the
        // first entry that isEqualsWarehouse to an entity carrying the given wmsCoId and whId,
        // then refreshes the label on the main thread. The local path selects a fresh entity built
        // from the given id and name, filling the name from the company list when it is empty.
        if (warehouseEntity != null) {
            if (isNetWareHouse) {

                Maybe.just(warehouseEntity)
                        .flatMap(new Function<WareHouseEntity, MaybeSource<ArrayList<WareHouseEntity>>>() {
                            @Override
                            public MaybeSource<ArrayList<WareHouseEntity>> apply(WareHouseEntity wareHouseEntity) throws Throwable {
                                return WarehouseManager.getDiaoBoWarehouseListNet();
                            }
                        }).map(new Function<ArrayList<WareHouseEntity>, String>() {
                            @Override
                            public String apply(ArrayList<WareHouseEntity> wareHouseEntities) throws Throwable {
                                // When no entry matches, the selection is left unchanged and the
                                // label refresh still shows the previous warehouse.
                                for (WareHouseEntity wareHouseEntity : wareHouseEntities) {
                                    WareHouseEntity warehouse = new WareHouseEntity();
                                    warehouse.whName = "111";
                                    warehouse.wmsCoId = warehouseEntity.wmsCoId;
                                    warehouse.whId = warehouseEntity.whId;

                                    if (wareHouseEntity.isEqualsWarehouse(warehouse)) {
                                        WarehouseManager.updateSelectWareHouse(wareHouseEntity);
                                        break;

                                    }
                                }
                                return "";
                            }
                        }).toObservable().subscribeOn(Schedulers.computation())
                        .compose(RxJavaCompose.io2Main()).doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Throwable {
                                DialogJst.startLoading(ActivityUtils.getCurrentActivity());
                            }
                        }).to(RxJavaCompose.getAutoDispose(ActivityUtils.getCurrentActivity()))
                        .subscribe(str -> {
                            DialogJst.stopLoading();

                            refreshWareHouseTxt();
                        }, throwable -> {
                            DialogJst.stopLoading();
                            ToastUtil.getInstance().showToast(throwable.getMessage());
                        });

            } else {
                // Only the company id and name are copied into the new selection; the warehouse id
                // from the argument is not kept on this path.
                WareHouseEntity select = new WareHouseEntity();
                select.wmsCoId = warehouseEntity.wmsCoId;
                select.wmsCoName = warehouseEntity.wmsCoName;
                if (TextUtils.isEmpty(warehouseEntity.getWareHouseName())) {
                    ArrayList<WareHouseEntity> wareHouseEntityByCoId = WarehouseManager.getWareHouseEntityByCoId(warehouseEntity.wmsCoId);
                    if (wareHouseEntityByCoId != null && !wareHouseEntityByCoId.isEmpty()) {
                        select.wmsCoName = wareHouseEntityByCoId.get(0).getWareHouseName();
                    }
                }

                WarehouseManager.updateSelectWareHouse(select);
                refreshWareHouseTxt();
            }


        }
    }

    /**
     * 设置调入、调出仓库 （编辑调拨单）
     *
     * @param allocateWarehouseEntity
     */
    public void setEditAllocateWms(AllocateWarehouseEntity allocateWarehouseEntity) {
        // Loads the warehouse list and, for each entry, marks it as the selected out-warehouse
        // when it matches the out company and warehouse ids, or as the in-warehouse when it
        // matches the link ids. Both labels and the width split are then refreshed on the main
        // thread. A null argument does nothing, and an empty linkCoId clears any previous
        // in-warehouse first.
        if (allocateWarehouseEntity == null) {
            return;
        }
        if (StringUtil.isEmpty(allocateWarehouseEntity.linkCoId)) {
            clearInWms();
        }
        //通过公司id，调入仓id -> WareHouseEntity
        Maybe.just(allocateWarehouseEntity)
                .flatMap(new Function<AllocateWarehouseEntity, MaybeSource<ArrayList<WareHouseEntity>>>() {
                    @Override
                    public MaybeSource<ArrayList<WareHouseEntity>> apply(AllocateWarehouseEntity allocateWarehouseEntity) throws Throwable {
                        return WarehouseManager.getDiaoBoWarehouseListNet();
                    }
                }).map(new Function<ArrayList<WareHouseEntity>, String>() {
                    @Override
                    public String apply(ArrayList<WareHouseEntity> wareHouseEntities) throws Throwable {
                        for (WareHouseEntity wareHouseEntity : wareHouseEntities) {
                            WareHouseEntity warehouse = new WareHouseEntity();
                            warehouse.whName = "111";
                            warehouse.wmsCoId = allocateWarehouseEntity.wmsCoId;
                            warehouse.whId = allocateWarehouseEntity.wmsWhId;

                            WareHouseEntity warehouseIn = new WareHouseEntity();
                            warehouseIn.whName = "111";
                            warehouseIn.wmsCoId = allocateWarehouseEntity.linkCoId;
                            warehouseIn.whId = allocateWarehouseEntity.linkWhId;

                            // The out-warehouse match is tested first, so an entry matching both
                            // ids becomes the out-warehouse only; later matches overwrite earlier
                            // ones on each side.
                            if (wareHouseEntity.isEqualsWarehouse(warehouse)) {
                                WarehouseManager.updateSelectWareHouse(wareHouseEntity);
                            } else if (wareHouseEntity.isEqualsWarehouse(warehouseIn)) {
                                mToWmsModel = wareHouseEntity;
                            }
                        }
                        return "";
                    }
                }).toObservable().subscribeOn(Schedulers.computation())
                .compose(RxJavaCompose.io2Main()).doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Throwable {
                        DialogJst.startLoading(ActivityUtils.getCurrentActivity());
                    }
                }).to(RxJavaCompose.getAutoDispose(ActivityUtils.getCurrentActivity()))
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String str) throws Throwable {
                        DialogJst.stopLoading();
                        // Reads the selection back from WarehouseManager, so a selection must
                        // exist by this point.
                        mWmsText.setText(WarehouseManager.getSelectWareHouseEntity().getWareHouseName());
                        if (mToWmsModel != null) {
                            mToWmsText.setText(mToWmsModel.getWareHouseName());
                        } else {
                            mToWmsText.setText("");
                        }
                        changeWmsTvTextStyle();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        DialogJst.stopLoading();
                        ToastUtil.getInstance().showToast(throwable.getMessage());
                    }
                });
    }


    /**
     * Call from the host's resume: shows the scan button only while the image search setting is
     * on, and dims the more button to 0.4 alpha when the style-picking permissions are missing,
     * restoring full alpha when they are present. Alpha is changed only when it differs from the
     * target value.
     */
    public void onResume() {
        mAiScanBtn.setVisibility(UserConfigManager.getAiImgSearchOpen() ? View.VISIBLE : View.GONE);
        if (MenuConfigManager.isShow("@选款") && (MenuConfigManager.isShow("@选款-按款搜") || MenuConfigManager.isShow("@选款-扫描开单"))) {
            if (mMoreBtn.getAlpha() != 1.0f) {
                mMoreBtn.setAlpha(1.0f);
            }
        } else {
            if (mMoreBtn.getAlpha() == 0.4f) {
                return;
            }
            mMoreBtn.setAlpha(0.4f);
        }

    }


    /**
     * 获取挂单数量
     *
     */
    public void getHangList() {
        // Requisition orders ask for the held-order total with the "AllocateInout" type and all
        // other types pass null. The count is stored in the badge for showMenuPopu, but the badge
        // is visible only for sale and requisition orders with a count above zero.
        HangOrderApi.getHangOrderTotal(dataManager.orderType == OrderType.REQUISITION ? "AllocateInout" : null, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int statusCode, String data, int tag) {
                int count = StringUtil.toInt(data);
                badgeView.setBadgeCount(count);
                badgeView.setVisibility((dataManager.orderType == OrderType.SALE_ORDER || dataManager.orderType == OrderType.REQUISITION) && count > 0 ? VISIBLE : GONE);

            }
        });
    }

    /**
     * Overrides the visibility getHangList set, without changing the stored count.
     */
    public void showBadgeView(boolean show) {
        if (badgeView != null) {
            badgeView.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
