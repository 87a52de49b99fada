/*
 * Shows and edits the bill that is being built: a FrameLayout whose rows, totals and header
 * actions all read and change the shared BillingDataManager. Goods appear in one of two lists,
 * chosen by isBoxMode: a flat list of goods in BillingAdapter, or a box list in BillBoxAdapter
 * that mixes group rows and SKU rows. Row and header taps open dialogs for quantity, price,
 * discount, other price, tax rate, remark and SKU picking. Those dialogs write straight into the
 * SkuCheckModel and GoodsModel objects the manager holds. After a change, notifyData rebuilds the
 * visible list, or calculateQtyAndAmount only refreshes the totals. The host sets the search and
 * commit listeners, calls notifyData when the bill changes from outside, and calls onResume to
 * refresh the tax-rate label.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.billing;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MTextView;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.dialog.DFModelBottom;
import com.tortarel.jht.basemodule.dialog.DFModelLockIconBottom;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.DFLockIconModel;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.SafeLinearLayoutManager;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.set.OtherPriceConfigModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.transfer.TransferApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;
import com.tortarel.jht.midappfeaturesmodule.utils.PricePwdCheckHelper;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.SmallApp;
import com.tortarel.juhuotong.speed.dialog.DFModifyPrice;
import com.tortarel.juhuotong.speed.dialog.InputDialog;
import com.tortarel.juhuotong.speed.ui.MinSaleStockHelper;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.home.activity.GoodsMuchDelActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.BillBoxAdapter;
import com.tortarel.juhuotong.speed.ui.home.adapter.BillingAdapter;
import com.tortarel.juhuotong.speed.ui.home.popu.BillingQtyAndPriceDialog;
import com.tortarel.juhuotong.speed.ui.home.popu.BillingSkusDialog;
import com.tortarel.juhuotong.speed.ui.setting.activity.OtherPriceConfigActivity;
import com.tortarel.juhuotong.speed.util.GoodsSortUtil;
import com.tortarel.juhuotong.speed.util.UpdateOrderUtil;
import com.tortarel.juhuotong.speed.widget.DFPriceDiscount;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class BillingContentView extends FrameLayout {

    private RecyclerView mRecyclerView;
    private TextView mAllOtherPriceTv;
    private TextView mTaxRateTv;
    private View mRemarkBadgeView;
    private View mRemarkBtn;
    private TextView mAllPriceDiscountTv;
    private BillingAdapter mAdapter;
    private View searchBtn;
    private View mBoxSearchBtn;
    private BillBoxAdapter mBoxAdapter;
    private RecyclerView mBoxRecyclerView;
    private TextView mQtyText;
    private TextView mAmountText;
    /**
     * Read once in initView from BillingDataManager.getInstance(); the bill itself lives in that
     * manager, so this view holds only widgets and dialog state.
     */
    private BillingDataManager dataManager;
    private View mHeaderLayout;
    private View mHeaderLayoutAllPriceV;
    private MTextView mGotoPayBtn;
    private View mMuchDelBtn;
    /**
     * Rebuilt by each showSkusDialog call that gets past the click throttle, so it always refers
     * to the last dialog opened.
     */
    private BillingSkusDialog skusDialog;
    private View.OnClickListener onSearchClickListener;
    /**
     * Created on first use in showPriceAndQtyDetailDialog and reused after that.
     */
    private BillingQtyAndPriceDialog qtyAndPriceDialog;
    private TextView mPurchaseOrderTypeText;
    private View mChoosePurchaseOrderTypeBtn;
    private View mCheckQtyAndPriceDetailBtn;
    private View mCheckQtyAndPriceDetailInfoBtn;
    /**
     * pan_v and the four pan_*_tv views form the stocktaking summary panel. calculateQtyAndAmount
     * fills them with the sale quantity, return quantity, sale amount and return amount, and hides
     * the panel for every other order type.
     */
    private View mPanV;
    private TextView mPanYTv;
    private TextView mPanKTv;
    private TextView mPanQTv;
    private TextView mPanHTv;
    /**
     * Time of the last showSkusDialog call that was let through. Calls less than 1000 ms after it
     * are dropped, so a quick double tap opens only one SKU dialog.
     */
    private long mLastClickTime = 0;

    public BillingContentView(@NonNull Context context) {
        this(context, null);
    }

    public BillingContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout, finds the views, then wires the listeners. initView must run before
     * initListener because every listener is attached to a view that initView looks up.
     */
    public BillingContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated with this view as its parent, so its children are attached
        // directly under this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_billing_content, this);

        initView();
        initListener();
    }

    /**
     * Finds the views, sets up both lists with their adapters, empty views and footers, and shows
     * the header and totals to match the data manager's current state.
     */
    private void initView() {
        dataManager = BillingDataManager.getInstance();
        mMuchDelBtn = findViewById(R.id.btn_del_much);
        mGotoPayBtn = findViewById(R.id.tv_goto_pay);
        mGotoPayBtn.setDoubleClickTime(1500);
        mRemarkBtn = findViewById(R.id.tv_remark);
        mRemarkBadgeView = findViewById(R.id.bageView);
        mHeaderLayout = findViewById(R.id.layout_header);
        mHeaderLayoutAllPriceV = findViewById(R.id.layout_header_all_price_v);
        mAllOtherPriceTv = findViewById(R.id.all_other_price_tv);
        mAllPriceDiscountTv = findViewById(R.id.all_price_discount_tv);
        mRecyclerView = findViewById(R.id.rv_billing);
        SafeLinearLayoutManager safeLinearLayoutManager = new SafeLinearLayoutManager(getContext());
        // Prefetch is off on both lists, and the item animator is null, so notifyItemChanged
        // redraws a row in place without a change animation.
        safeLinearLayoutManager.setItemPrefetchEnabled(false);
        mRecyclerView.setLayoutManager(safeLinearLayoutManager);
        mRecyclerView.setItemAnimator(null);

        mBoxRecyclerView = findViewById(R.id.rv_billing_box);
        SafeLinearLayoutManager safeLinearLayoutManager2 = new SafeLinearLayoutManager(getContext());
        safeLinearLayoutManager2.setItemPrefetchEnabled(false);
        mBoxRecyclerView.setLayoutManager(safeLinearLayoutManager2);
        mBoxRecyclerView.setItemAnimator(null);

        mAdapter = new BillingAdapter();
        // Each adapter gets its own empty view and footer, both inflated from the same layouts. A
        // search button therefore exists in each empty view and is wired separately.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_billing_content_empty);
        mAdapter.setFooterView(LayoutInflater.from(getContext()).inflate(R.layout.footer_room, null));
        mBoxAdapter = new BillBoxAdapter();
        mBoxAdapter.bindToRecyclerView(mBoxRecyclerView);
        mBoxAdapter.setEmptyView(R.layout.layout_billing_content_empty);
        mBoxAdapter.setFooterView(LayoutInflater.from(getContext()).inflate(R.layout.footer_room, null));
        // Box rows change their own quantities, so every such change reruns the totals.
        mBoxAdapter.setOnQtyAndAmountChangeListener(new OnCommitListener() {
            @Override
            public void onCommit(Object o, String string) {
                calculateQtyAndAmount();
            }
        });
        mQtyText = findViewById(R.id.tv_qty_billing);
        mAmountText = findViewById(R.id.tv_amount_billing);
        mPurchaseOrderTypeText = findViewById(R.id.tv_purchaser_order_type);
        mChoosePurchaseOrderTypeBtn = findViewById(R.id.btn_choose_purchase_order_type);
        mCheckQtyAndPriceDetailBtn = findViewById(R.id.btn_check_qty_price_detail);
        mCheckQtyAndPriceDetailInfoBtn = findViewById(R.id.btn_check_qty_price_detail_info);
        mPanV = findViewById(R.id.pan_v);
        mPanYTv = findViewById(R.id.pan_y_tv);
        mPanKTv = findViewById(R.id.pan_k_tv);
        mPanQTv = findViewById(R.id.pan_q_tv);
        mPanHTv = findViewById(R.id.pan_h_tv);

        // The header, which holds the price, tax and remark actions, is hidden while the bill has
        // no SKUs.
        mHeaderLayout.setVisibility(dataManager.allSkuArray.isEmpty() ? GONE : VISIBLE);
        // The row with the whole-bill price actions appears only for sale and book orders.
        ViewEKt.setNewVisibility(mHeaderLayoutAllPriceV, BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER || BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER ? View.VISIBLE : View.GONE);

        // Outside the higher version the other-price label gets a lock icon. Tapping it then goes
        // to the version introduction in showDFOtherPrice instead of opening the price list.
        if (!UserConfigManager.getVersionIsSupper()) {
            ViewUtil.setRightBtnImg(mAllOtherPriceTv, mAllOtherPriceTv.getResources().getDrawable(R.drawable.icon_lock), 0, 0, 14, 14);
        }
        searchBtn = mAdapter.getEmptyView().findViewById(R.id.btn_search_empty);
        mBoxSearchBtn = mBoxAdapter.getEmptyView().findViewById(R.id.btn_search_empty);
        // Covers a listener stored before this point; setOnSearchClickListener attaches any
        // listener that comes later.
        if (onSearchClickListener != null) {
            searchBtn.setOnClickListener(onSearchClickListener);
            mBoxSearchBtn.setOnClickListener(onSearchClickListener);
        }
        mTaxRateTv = findViewById(R.id.tv_tax_rate);
        // A fresh bill shows its count and amount (共0件 0.00) before its first change.
        calculateQtyAndAmount();
    }

    /**
     * Only the tax-rate label is refreshed here. The lists and totals are refreshed by notifyData.
     */
    public void onResume() {
        setTaxRate();
    }

    /**
     * Shows or hides the tax label as the user config says and writes the manager's rate as a
     * percentage. For example, a rate of 0.13 is multiplied by 100 and its trailing zeros are
     * removed, giving 税率 13%. An empty rate leaves only 税率 with no value. The label is dimmed
     * while an existing order is being edited, the same case in which showDFTaxRateDialog refuses
     * a change.
     */
    private void setTaxRate() {
        UserConfigModel userConfigModel = UserConfigManager.getUserConfigModel();
        mTaxRateTv.setVisibility(userConfigModel.isOpenTaxRate() ? VISIBLE : GONE);
        String taxRate = dataManager.getTaxRate();
        String taxRateStr = StringUtil.isNotEmpty(taxRate) ? StringUtil.filterEndZero(NumberUtils.mul(taxRate, "100")) + "%" : "";
        mTaxRateTv.setText("税率 " + taxRateStr);
        mTaxRateTv.setAlpha(dataManager.hasOrder() ? 0.4f : 1f);
    }

    /**
     * Returns the view_location anchor inside the flat list's empty view. It returns null when
     * that adapter has no empty view; the box list's empty view is never used here.
     */
    @Nullable
    public View getDropView() {
        View emptyView = mAdapter.getEmptyView();
        if (emptyView != null) {
            return emptyView.findViewById(R.id.view_location);
        }
        return null;
    }

    /**
     * Stores the listener and attaches it to the search button in both empty views. Buttons not
     * found yet receive the stored value in initView.
     */
    public void setOnSearchClickListener(OnClickListener onSearchClickListener) {
        this.onSearchClickListener = onSearchClickListener;
        if (searchBtn != null) {
            searchBtn.setOnClickListener(onSearchClickListener);
        }
        if (mBoxSearchBtn != null) {
            mBoxSearchBtn.setOnClickListener(onSearchClickListener);
        }
    }

    /**
     * Wires the header buttons and the item clicks of both adapters. Every row action ends by
     * refreshing the list, the totals, or both.
     */
    private void initListener() {
        mMuchDelBtn.setOnClickListener(v -> gotoMuchDelPage());
        mAllOtherPriceTv.setOnClickListener(v -> {
            showDFOtherPrice();
        });
        mTaxRateTv.setOnClickListener(v -> showDFTaxRateDialog());
        mAllPriceDiscountTv.setOnClickListener(v -> showDFPriceDiscount());
        mChoosePurchaseOrderTypeBtn.setOnClickListener(v -> showPurchaseOrderSettingDialog());
        // The detail dialog opens only while the info button is visible. calculateQtyAndAmount
        // hides that button for BUY_ORDER and hides the whole button for stocktaking, so a tap
        // does nothing in those cases.
        mCheckQtyAndPriceDetailBtn.setOnClickListener(view -> {
            if (ViewEKt.isEqualsVisibility(mCheckQtyAndPriceDetailInfoBtn, View.VISIBLE)) {
                showPriceAndQtyDetailDialog();
            }
        });
        mRemarkBtn.setOnClickListener(v -> showAddRemarkDialog());

        // In the box list, item type 0 is a group row that carries the GoodsModel itself. Any
        // other row is a SKU child, and its GoodsModel comes from the parent group. Either way the
        // SKU dialog opens at color position 0.
        mBoxAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MultiItemEntity multiItemEntity = mBoxAdapter.getItem(position);
                GoodsModel goodsModel;
                if (multiItemEntity.getItemType() == 0) {
                    goodsModel = (GoodsModel) multiItemEntity.getData();
                } else {
                    goodsModel = (GoodsModel) ((ChildItem) multiItemEntity).getParentItem().getData();
                }
                showSkusDialog(goodsModel.colorSkus, 0);
            }
        });
        // Group rows send content, detail, remark, price and delete taps to the same handlers the
        // flat list uses. SKU child rows react only to the arrow, which opens the pack-size
        // chooser for that SKU.
        mBoxAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            MultiItemEntity multiItemEntity = mBoxAdapter.getItem(position);
            if (multiItemEntity.getItemType() == 0) {
                GoodsModel goodsModel = (GoodsModel) multiItemEntity.getData();
                if (view.getId() == R.id.content) {
                    showSkusDialog(goodsModel.colorSkus, 0);
                } else if (view.getId() == R.id.view_goto_detail || view.getId() == R.id.tv_i_id) {
                    getSkus(goodsModel.iId);
                } else if (view.getId() == R.id.btn_remark) {
                    showGoodsRemarkDialog(goodsModel, position);
                } else if (view.getId() == R.id.layout_price_kuan) {
                    updateGoodsPrice(goodsModel);
                } else if (view.getId() == R.id.btn_del) {
                    delGoods(goodsModel);
                }
            } else {
                if (view.getId() == R.id.iv_arrow) {
                    showChoosePackQtyDialog((SkuCheckModel) multiItemEntity.getData(), position);
                }
            }
        });
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            //位置越界保护
            List<GoodsModel> data = mAdapter.getData();
            // Drops a click whose position no longer exists in the adapter's data, for example
            // when the list has shrunk since the row was bound.
            if (data == null || position < 0 || position >= data.size()) {
                return;
            }
            GoodsModel goodsModel = data.get(position);
            switch (view.getId()) {
                case R.id.content:
                    showSkusDialog(goodsModel.colorSkus, 0);
                    break;
                case R.id.view_goto_detail:
                case R.id.tv_i_id:
                    getSkus(goodsModel.iId);
                    break;
                // A quantity tap in stocktaking opens the full SKU dialog. Otherwise it passes, in
                // order, the order-edit tip checks, the sale or return permission check and, for
                // sale orders, the minimum-stock check before the new quantity is written.
                case R.id.tv_qty_kuan:
                    if (BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING) {
                        showSkusDialog(goodsModel.colorSkus, 0);
                        return;
                    }

                    // A non-empty tip string means the quantity may not be edited now; the tip is
                    // shown and the edit stops.
                    String updateOrderQtyTipString = UpdateOrderUtil.getUpdateOrderQtyTipString();
                    if (!StringUtil.isEmpty(updateOrderQtyTipString)) {
                        JhtDialog.showTip(scanForActivity(getContext()), updateOrderQtyTipString);
                        return;
                    }
                    String updatePurchaseOrderQtyTipString = UpdateOrderUtil.getUpdatePurchaseOrderQtyTipString();
                    if (!StringUtil.isEmpty(updatePurchaseOrderQtyTipString)) {
                        JhtDialog.showTip(scanForActivity(getContext()), updatePurchaseOrderQtyTipString);
                        return;
                    }
                    // The adapter stores the row's SkuCheckModel as the tag of the quantity view,
                    // so the dialog edits the bill's own object. Without a tag the tap does
                    // nothing.
                    SkuCheckModel tag = (SkuCheckModel) view.getTag();
                    TextView textView = (TextView) view;
                    // The amount view of the same row is looked up now, so the dialog's confirm
                    // handler can update the quantity and the amount together.
                    TextView amountTv = (TextView) mAdapter.getViewByPosition(position, R.id.tv_amount_kuan);
                    if (tag != null) {
                        //根据权限判断能否增加销售、退货数量
                        if (tag.billType == BillType.SALE) {
                            if (!MenuConfigManager.canSale()) {
                                ((BaseActivity) scanForActivity(getContext())).showToast("您没有销售的权限，请联系管理员开通");
                                return;
                            }
                        } else if (tag.billType == BillType.RETURN) {
                            if (!MenuConfigManager.canReturn()) {
                                ((BaseActivity) scanForActivity(getContext())).showToast("您没有退货的权限，请联系管理员开通");
                                return;
                            }
                        }

                        JhtDialog dialog = new JhtDialog(scanForActivity(getContext()))
                                .setType(JhtDialog.TYPE.INPUT)
                                .setOnSureClickListener(view1 -> {
                                    EditText editText = (EditText) view1.getTag();
                                    String qty = editText.getText().toString();
                                    ((BaseActivity) scanForActivity(getContext())).hideInputSoft(editText);

                                    // Return lines keep their quantity as a negative number: an
                                    // entry of 3 is stored as -3.
                                    if (tag.billType == BillType.RETURN) {
                                        qty = "-" + qty;
                                    } else if (dataManager.orderType == OrderType.SALE_ORDER) {
                                        // When the stock would fall below the company's minimum
                                        // order stock, the edit is refused and the SKU keeps its
                                        // old quantity.
                                        boolean isTheMaxCheckQty = MinSaleStockHelper.isTheMaxCheckQty(tag, qty, true);
                                        if (!isTheMaxCheckQty) {
                                            ((BaseActivity) scanForActivity(getContext())).showToast("库存低于最小下单库存【" +
                                                    UserConfigManager.getCompanyMinStockJudgeDecimal() + "】，无法加货");
                                            return;
                                        }
                                    }
                                    // The old quantity is read before it is overwritten, because
                                    // it is the start value of the count animation below.
                                    String oldQty = tag.getCheckQtyStr();

                                    OrderType orderType = BillingDataManager.getInstance().orderType;
                                    // Stocktaking and purchase orders store the entered text as it
                                    // is, decimals and empty text included. Every other type
                                    // stores the value after StringEKt.parseInt has turned it into
                                    // an integer.
                                    boolean canUpdateToMax = OrderType.STOCKTAKING == orderType ||
                                            OrderType.PURCHASE_ORDER == orderType;
                                    if (!canUpdateToMax) {
                                        String currentValue = "" + StringEKt.parseInt(qty);
                                        tag.setCheckQtyStr(currentValue);
                                    } else {
                                        tag.setCheckQtyStr(qty);
                                    }
                                    // A line that ends at zero for the integer types, or at empty
                                    // text for stocktaking and purchase, removes the SKU's whole
                                    // color of that style from the bill. In stocktaking an entered
                                    // 0 is therefore kept as a counted zero.
                                    if ((!canUpdateToMax && NumberUtils.compareTo(tag.getCheckQtyStr(), "0") == 0) ||
                                            (canUpdateToMax && TextUtils.isEmpty(tag.getCheckQtyStr()))) {
                                        dataManager.removeColorSku(tag.iId, tag.color);
                                        notifyData();
                                        ((BaseActivity) scanForActivity(getContext())).playEnd();
                                    } else {
                                        // In decimal mode the row is written once. The amount is
                                        // price, or cost price for cost-price orders, times the
                                        // quantity, divided by 1 to round it to two places. For
                                        // example, 12.5 × 1.25 = 15.625, which is then rounded to
                                        // two decimals.
                                        if (canUpdateToMax && UserConfigManager.getIsUseOrderQtyDecimal()) {
                                            textView.setText(tag.getCheckQtyStr());
                                            String amount = CurrencyUtil.
                                                    div(CurrencyUtil.multiplyBigDecimal(OrderType.isUserCostPrice() ? tag.costPrice : tag.price, tag.getCheckQtyStr()), "1", 2);
                                            amountTv.setText(amount);
                                        } else {
                                            // Otherwise the quantity counts up or down as integers
                                            // over 300 ms, and each frame also rewrites the amount
                                            // for the shown value. For example, going from 2 to 5
                                            // shows 2, 3, 4, 5 with price × 2 up to price × 5.
                                            ValueAnimator valueAnimator = ValueAnimator.ofInt(StringEKt.parseInt(oldQty), StringEKt.parseInt(tag.getCheckQtyStr()));
                                            valueAnimator.setDuration(300);
                                            valueAnimator.addUpdateListener(animation -> {
                                                textView.setText(animation.getAnimatedValue().toString());
                                                String amount = CurrencyUtil.multiplyBigDecimal(CurrencyUtil.getPurchasePriceFormat(OrderType.isUserCostPrice() ? tag.costPrice : tag.price), animation.getAnimatedValue().toString());
                                                amountTv.setText(amount);
                                            });
                                            valueAnimator.start();
                                        }

                                        // In decimal mode the whole row is rebound as well, so its
                                        // other fields match the new quantity.
                                        if (UserConfigManager.getIsUseOrderQtyDecimal()) {
                                            //刷新条目的成本价、数量等
                                            mAdapter.notifyItemChanged(position);
                                        }
                                        calculateQtyAndAmount();
                                    }
                                }).setTitle("更改数量")
                                .setHint("输入数量");
                        dialog.setSubTitle(tag.iId + "  " + tag.propertiesValue);
                        // The default input is plain text. Only purchase orders in decimal mode
                        // switch to float input and add the FloatTextWatcher.
                        JhtDialog.INPUT_TYPE mINPUT_type = JhtDialog.INPUT_TYPE.TEXT;
                        //条目开启成本金额计算到小数，允许编辑数量有小数
                        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER && UserConfigManager.getIsUseOrderQtyDecimal()) {
                            //数量最多4位小数
                            mINPUT_type = JhtDialog.INPUT_TYPE.FLOAT;//这个类型让软键盘显示'点'
                            dialog.setInputType(mINPUT_type);
                            dialog.getInputEditNum().addTextChangedListener(new FloatTextWatcher(9, 4));
                        }
                        dialog.showIme(mINPUT_type);
                    }
                    break;
                case R.id.btn_remark:
                    // A remark goes to the first SKU of the first color. In SKU-sort mode it is
                    // stored on that SKU; otherwise it goes to the goods remark keyed by iId.
                    // Goods with no colors or no SKUs ignore the tap.
                    ArrayList<ColorSkusModel> colorSkusModels = goodsModel.colorSkus;
                    if (colorSkusModels != null && colorSkusModels.size() > 0) {
                        ArrayList<SkuCheckModel> skus = colorSkusModels.get(0).skus;
                        if (skus != null && skus.size() > 0) {
                            if (BillingDataManager.getInstance().isSkusSortMode()) {
                                SkuCheckModel item = skus.get(0);
                                showAddSkuRemarkDialog(item);
                            } else {
                                showGoodsRemarkDialog(goodsModel, position);
                            }
                        }
                    }
                    break;
                // Turns the line into a gift: the suffix is added to iId and the first SKU is
                // flagged isGift. The open swipe menu is then closed and the row and totals are
                // refreshed.
                case R.id.btn_switch_to_gift:
                    goodsModel.iId = goodsModel.iId + "#赠品#";
                    goodsModel.colorSkus.get(0).skus.get(0).isGift = true;
                    EasySwipeMenuLayout.getViewCache().resetStatus();
                    mAdapter.notifyItemChanged(position);
                    calculateQtyAndAmount();
                    break;
                // Both price taps reach the price editor only after the price password check in
                // updateGoodsPrice.
                case R.id.btn_unit_price:
                case R.id.layout_price_kuan:
                    updateGoodsPrice(mAdapter.getData().get(position));
                    break;
                case R.id.btn_del:
                    delGoods(goodsModel);
                    break;
                // The unit TextView's tag carries the SkuCheckModel that
                // showUpdatePerUnitInputDialog edits.
                case R.id.btn_set_unit:
                    TextView viewByPosition = (TextView) mAdapter.getViewByPosition(position, R.id.tv_unit);
                    showUpdatePerUnitInputDialog(viewByPosition, position);
                    break;
            }
        });
        // The adapter reports a SKU tap with the goods' colors and the color position as a string;
        // toInt turns that position into the dialog's start color.
        mAdapter.setOnSkuItemClickListener((colors, skuType) -> {
            showSkusDialog((ArrayList<ColorSkusModel>) colors, StringUtil.toInt(skuType));
        });

    }

    private void gotoMuchDelPage() {
        GoodsMuchDelActivity.startActivity(ActivityUtils.getCurrentActivity());
    }

    /**
     * Offers the SKU's packQtyList as choices with the current packQty preselected. After a
     * choice, the checked pieces are recomputed so that the whole boxes keep their count at the
     * new size.
     */
    private void showChoosePackQtyDialog(SkuCheckModel skuCheckModel, int position) {
        ArrayList<DFModelBeanImpl> list = new ArrayList<>();
        //每箱数量列表
        DFModelBeanImpl selectedBean = null;
        for (String item : skuCheckModel.packQtyList) {
            DFModelBeanImpl dfModelBean = new DFModelBeanImpl(item, item);
            if (item.equals(skuCheckModel.packQty)) {
                selectedBean = dfModelBean;
            }
            list.add(dfModelBean);
        }

        DFModelBottom.show(((BaseActivity) ActivityUtils.getCurrentActivity()).getSupportFragmentManager(), "选择每箱数量", list, selectedBean, dfModelBean -> {
            String packQty = skuCheckModel.packQty;
            // An empty pack size is treated as 1, so the whole quantity counts as boxes of one
            // piece.
            if (StringUtil.isEmpty(packQty)) {
                packQty = "1";
            }
            int boxSize = skuCheckModel.checkedQty / StringUtil.toInt(packQty);
            int more = 0;
            // The remainder is taken modulo the old pack size, which avoids dividing by zero. For
            // example, 10 pieces in packs of 3 gives 3 boxes and 10 % 3 = 1; with a new pack of 4
            // the result is 3 * 4 + 1 = 13.
            if (StringUtil.toInt(packQty) > 0) {
                more = skuCheckModel.checkedQty % StringUtil.toInt(packQty);
            }
            // The new pack size is the name of the chosen option, which is the packQtyList entry
            // it was built from.
            skuCheckModel.packQty = dfModelBean.getName();
            skuCheckModel.checkedQty = boxSize * StringUtil.toInt(skuCheckModel.packQty) + more;
            // The box list is rebuilt as a whole because the adapter's rows are the same SKU
            // objects that were just changed.
            mBoxAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Price edits are refused without a message when decimal quantities are on and the first SKU
     * is a gift. Otherwise the price password must pass first; a failed check does nothing.
     */
    private void updateGoodsPrice(GoodsModel iIdModel) {
        //开启订单录入数量小数点 && 有赠品，不能修改价格
        if (UserConfigManager.getIsUseOrderQtyDecimal() && iIdModel.colorSkus != null && !iIdModel.colorSkus.isEmpty()
                && iIdModel.colorSkus.get(0).skus != null && !iIdModel.colorSkus.get(0).skus.isEmpty() && iIdModel.colorSkus.get(0).skus.get(0).isGift) {
            return;
        }
        PricePwdCheckHelper.getInstance().checkPwd(((BaseActivity) scanForActivity(getContext())), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
            @Override
            public void onCheckPwdSuccess() {
                showUpdateGoodsPricePopu(iIdModel);
            }

            @Override
            public void onCheckPwdFail() {

            }
        });
    }

    /**
     * After the user confirms, every SKU of every color is removed from allSkuArray, and the goods
     * entry and its remark are removed from the manager. Then the swipe menu is closed and
     * notifyData rebuilds the list and totals.
     */
    private void delGoods(GoodsModel iIdModel) {
        JhtDialog.showConfirm(scanForActivity(getContext()), "确认删除？", view -> {
            for (ColorSkusModel color : iIdModel.colorSkus) {
                dataManager.allSkuArray.removeAll(color.skus);
            }
            dataManager.goodsArray.remove(iIdModel);
            dataManager.goodsRemarkMap.remove(iIdModel.iId);
            // Unique codes belonging to the deleted SKUs are also removed from the return and
            // outgoing code lists, so they can be scanned again. The loop only runs when the
            // unique-code list has entries.
            if (dataManager.uniqueCodeArray != null && dataManager.uniqueCodeArray.size() > 0) {
                for (ColorSkusModel color : iIdModel.colorSkus) {
                    for (SkuCheckModel skuCheckModel : color.skus) {
                        if (!StringUtil.isEmpty(skuCheckModel.skusn) && dataManager.uniqueCodeArray.contains(skuCheckModel.skusn)) {
                            dataManager.uniqueCodeArray.remove(skuCheckModel.skusn);
                            dataManager.return_skusns.remove(skuCheckModel.skusn);
                            dataManager.outing_skusns.remove(skuCheckModel.skusn);
                            Timber.d("删除了唯一码:" + skuCheckModel.skusn);
                        }
                    }
                }
            }

            //删除成功释放动画的View
            EasySwipeMenuLayout layout = EasySwipeMenuLayout.getViewCache();
            if (layout != null) {
                layout.resetStatus();
            }
            notifyData();
            ((BaseActivity) scanForActivity(getContext())).showToast("删除成功");
        });
    }

    /**
     * The purchase mode is a stored setting, "Confirmed" by default. The saved choice is
     * highlighted, and picking an option saves it and updates the label. Any choice other than 仅创建
     * saves "Confirmed".
     */
    private void showPurchaseOrderSettingDialog() {
        String type = JustSP.getInstance().getJustSetting("create_purchase_order_type", "Confirmed");
        DFModelBottom.show(((BaseActivity) scanForActivity(getContext())).getSupportFragmentManager(), "入库设置", new ArrayList<DFModelBeanImpl>() {
            {
                add(new DFModelBeanImpl("仅创建", "", type.equalsIgnoreCase("WaitConfirm") ? "#507CF7" : "#262A2E"));
                add(new DFModelBeanImpl("创建并入库", "", !type.equalsIgnoreCase("Confirmed") ? "#262A2E" : "#507CF7"));
            }
        }, new DFModelBottom.Callback<DFModelBeanImpl>() {
            @Override
            public void onItemClick(@NonNull DFModelBeanImpl value) {
                if (value.getDescription().equals("仅创建")) {
                    mPurchaseOrderTypeText.setText("仅创建");
                    JustSP.getInstance().addJustSetting("create_purchase_order_type", "WaitConfirm");
                } else {
                    mPurchaseOrderTypeText.setText("创建并入库");
                    JustSP.getInstance().addJustSetting("create_purchase_order_type", "Confirmed");
                }
            }
        });
    }

    /**
     * 单位用量
     */
    private void showUpdatePerUnitInputDialog(TextView mTextView, int position) {
        SkuCheckModel skuCheckModel = (SkuCheckModel) mTextView.getTag();
        if (skuCheckModel != null) {
            JhtDialog dialog = new JhtDialog(scanForActivity(getContext()))
                    .setType(JhtDialog.TYPE.INPUT)
                    .setOnSureClickListener(v -> {
                        EditText editText = (EditText) v.getTag();
                        String perUnit = editText.getText().toString();

                        if (StringUtil.isNotEmpty(perUnit) && StringUtil.toFloat(perUnit) == 0) {
                            ToastUtil.getInstance().showToast("单位用量不能为0");
                            return;
                        }
                        ((BaseActivity) scanForActivity(getContext())).hideInputSoft(editText);

                        skuCheckModel.perUnit = perUnit;
                        mAdapter.notifyItemChanged(position);
                        calculateQtyAndAmount();
                    })
                    .setTitle("单位用量")
                    .setHint("最多四位小数");
            dialog.setShowTitle(true);
            dialog.setInputType(JhtDialog.INPUT_TYPE.FLOAT);
            dialog.setSubTitle(skuCheckModel.iId + "  " + skuCheckModel.propertiesValue);
            dialog.showIme(JhtDialog.INPUT_TYPE.FLOAT);
        }
    }


    /**
     * 整单折扣
     */
    private void showDFPriceDiscount() {
        AppCompatActivity currentActivity = ActivityUtils.getCurrentActivity();
        PricePwdCheckHelper.getInstance().checkPwd(((BaseActivity) currentActivity), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
            @Override
            public void onCheckPwdSuccess() {
                List<GoodsModel> goodsModels = dataManager.goodsArray;
                DFPriceDiscount.showNow(ActivityUtils.getCurrentActivity().getSupportFragmentManager(), value -> {
                    String discount = NumberUtils.div(value, 5, new String[]{"10"});
                    for (GoodsModel goodsModel : goodsModels) {
                        for (ColorSkusModel color : goodsModel.colorSkus) {
                            for (SkuCheckModel skuCheckModel : color.skus) {
                                skuCheckModel.price = StringEKt.formatNumber(NumberUtils.mul(skuCheckModel.basePrice, discount),
                                        UserConfigManager.getSkuPriceDot(), true);
                                skuCheckModel.fixedPriceDesc = "";
                            }
                        }
                    }
                    if (dataManager.isBoxMode()) {
                        mBoxAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    calculateQtyAndAmount();
                    // The callback must return a value, so null is returned.
                    return null;
                });
            }

            @Override
            public void onCheckPwdFail() {

            }
        });
    }

    /**
     * 其他价格dialog
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showDFOtherPrice() {
        AppCompatActivity ownerActivity = ActivityUtils.getCurrentActivity();
        if (!UserConfigManager.getVersionIsSupper()) {
            VersionDetailManager.gotoVersionIntroduction(ownerActivity, "高阶版");
            return;
        }
        if (!MenuConfigManager.isMenuPermissions(ownerActivity.getSupportFragmentManager(), "@开单-销售单-改价")) {
            return;
        }
        // The options come from the first SKU of the first goods. The header holding this button
        // is hidden while allSkuArray is empty.
        List<GoodsModel> goodsModels = dataManager.goodsArray;
        ArrayList<OtherPriceConfigModel> initPriceList = goodsModels.get(0).colorSkus.get(0).skus.get(0).otherPrice;
        ArrayList<DFLockIconModel> list = new ArrayList<>();
        DFLockIconModel bean1 = new DFLockIconModel("分销价（暂不改价）", "分销价（暂不改价）");
        bean1.setModel(-1);
        list.add(bean1);
        if (initPriceList != null && !initPriceList.isEmpty()) {
            for (int i = 0; i < initPriceList.size(); i++) {
                OtherPriceConfigModel otherPriceConfigModel = initPriceList.get(i);
                DFLockIconModel bean = new DFLockIconModel(otherPriceConfigModel.getDesStr(), otherPriceConfigModel.getKey());
                bean.setModel(i);
                list.add(bean);
            }
        } else {
            // Shown only when no other prices are set; its -2 marker makes the tap open the
            // settings page instead of changing prices.
            DFLockIconModel bean = new DFLockIconModel("其他价格可前往「系统设置」-「商品设置」-「其他价格显示名称设置」进行设置 <font color='#507CF7'>去设置</font>", "设置");
            bean.setModel(-2);
            list.add(bean);
        }
        DFModelLockIconBottom.show(ActivityUtils.getCurrentActivity().getSupportFragmentManager(), "其他价格", list, dfLockIconModel -> {
            int otherPriceIndex = (Integer) dfLockIconModel.getModel();
            if (otherPriceIndex == -2) {
                OtherPriceConfigActivity.startActivity(ActivityUtils.getCurrentActivity());
                return;
            }
            for (GoodsModel goodsModel : goodsModels) {
                for (ColorSkusModel color : goodsModel.colorSkus) {
                    for (SkuCheckModel skuCheckModel : color.skus) {
                        if (otherPriceIndex == -1) {
                            skuCheckModel.price = skuCheckModel.cusPrice;
                            skuCheckModel.fixedPriceDesc = "";
                        } else {
                            // Each SKU's own otherPrice list is indexed with a position taken from
                            // the first SKU's list, so every SKU's list must have the same order
                            // and at least as many entries.
                            OtherPriceConfigModel otherPriceConfigModel = skuCheckModel.otherPrice.get(otherPriceIndex);
                            skuCheckModel.price = otherPriceConfigModel.getPrice();
                            skuCheckModel.fixedPriceDesc = otherPriceConfigModel.getDesStr();
                        }
                    }
                }
            }
            if (dataManager.isBoxMode()) {
                mBoxAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyDataSetChanged();
            }
            calculateQtyAndAmount();
        });
    }

    /**
     * 税率选择
     */
    private void showDFTaxRateDialog() {
        ArrayList<String> taxRates = UserConfigManager.getUserConfigModel().getTaxRates();
        if (taxRates == null || taxRates.isEmpty()) {
            return;
        }
        if (dataManager.hasOrder()) {
            ToastUtil.getInstance().showToast("修改订单，不能修改税率");
            return;
        }
        ArrayList<DFLockIconModel> list = new ArrayList<>();
        list.add(new DFLockIconModel("暂不设置", "暂不设置"));
        for (String taxRate : taxRates) {
            String taxRateStr = StringUtil.filterEndZero(NumberUtils.mul(taxRate, "100")) + "%";
            DFLockIconModel bean = new DFLockIconModel(taxRateStr, taxRateStr);
            bean.setModel(taxRate);//填值
            list.add(bean);
        }
        DFModelLockIconBottom.show(ActivityUtils.getCurrentActivity().getSupportFragmentManager(), "税率", list, dfLockIconModel -> {
            String value = "";
            if (!dfLockIconModel.getId().equals("暂不设置")) {
                value = (String) dfLockIconModel.getModel();
            }
            // After the new rate is stored, the label, the list rows and the totals are all
            // refreshed.
            dataManager.setTaxRate(value);
            setTaxRate();

            if (dataManager.isBoxMode()) {
                mBoxAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyDataSetChanged();
            }
            calculateQtyAndAmount();
        });
    }

    /**
     * Loads a style's SKUs and opens the SKU dialog for them. coId is the selected warehouse's
     * wmsCoId, coIdD is its whId only for transfers by warehouse, and supplierId is sent for
     * cost-price orders. vc is the customer value for sale orders that have one.
     */
    private void getSkus(String iId) {
        WareHouseEntity warehouse = WarehouseManager.getSelectWareHouseEntity();
        String coId = "";
        if (warehouse != null) {
            coId = warehouse.wmsCoId;
        }
        String coIdD = "";
        if (OrderType.isDiaoBaoWarehouse()) {//调拨按仓库查询库存
            if (warehouse != null) {
                coIdD = warehouse.whId;
            }
        }
        String vc = "";
        String supplierId = "";
        if (OrderType.isUserCostPrice()) {
            if (BillingDataManager.getInstance().getSupplierModel() != null) {
                supplierId = BillingDataManager.getInstance().getSupplierModel().supplierId;
            }
        } else {
            if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().getDrpModel() != null) {
                String dataId = BillingDataManager.getInstance().getDrpModel().value;
                vc = dataId;
            }
            ((BaseActivity) scanForActivity(getContext())).showProgress();
        }

        ItemApi.getSkus(iId, vc, supplierId, coId, coIdD, new OkHttpCallback<ProductModel>() {
            @Override
            public void onResponse(int code, ProductModel response, int total) {
                // The response is regrouped into colors on a background thread, then posted back
                // to the activity's UI thread to dismiss the progress and show the result.
                new Thread(() -> {
                    ArrayList<ColorSkusModel> colorSkusModels = null;
                    if (response != null && Lists.notEmpty(response.skus)) {
                        //上次出货价，每个sku都存一下
                        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().getDrpModel() != null) {
                            for (SkuModel skuModel : response.skus) {
                                skuModel.cusPrice = skuModel.price;//将客户指定价转为基准销售价
                                skuModel.lastOrderPrice = response.lastOrderPrice;
                            }
                        }
                        GoodsSortUtil.setColorAndSizeList(response.skus, response);
                        colorSkusModels = GoodsSortUtil.getColorSkusModels(response);
                    }
                    ArrayList<ColorSkusModel> finalColorSkusModels = colorSkusModels;
                    scanForActivity(getContext()).runOnUiThread(() -> {
                        ((BaseActivity) scanForActivity(getContext())).dismissProgress();
                        if (finalColorSkusModels != null) {
                            // Position -1 marks SKUs fetched for the style rather than rows
                            // already in the bill, so showSkusDialog's commit path copies nothing
                            // back.
                            showSkusDialog(finalColorSkusModels, -1);
                        } else {
                            showNoGoodsDialog();
                        }
                    });
                }).start();
            }

            // On failure the server message is shown in an error dialog and the progress is
            // dismissed.
            @Override
            public void onError(final int code1, final String message, final int total, OkHttpRequest request) {
                super.onError(code1, message, total, request);
                JhtDialog.showError(scanForActivity(getContext()), message);
                ((BaseActivity) scanForActivity(getContext())).dismissProgress();
            }
        });
    }

    private void showNoGoodsDialog() {
        JhtDialog.showTip(scanForActivity(getContext()), "该款商品不存在或已禁用，请去同步更新商品信息");
    }

    //更新商品价格
    private void showUpdateGoodsPricePopu(GoodsModel model) {

        DFModifyPrice dfModifyPrice = DFModifyPrice.newInstance(model.colorSkus, (isSuccess, result, result1) -> {
            if (!isSuccess) {
                return;
            }
            for (ColorSkusModel colorSkusModel : model.colorSkus) {
                HashMap<String, String> skuPriceHashMap = result1.get(colorSkusModel.color);
                for (SkuCheckModel item : colorSkusModel.skus) {
                    if (OrderType.isUserCostPrice()) {
                        item.costPrice = skuPriceHashMap.get(item.skuId);
                        addUpdatePriceEvent(item, "return");
                    } else {
                        item.price = skuPriceHashMap.get(item.skuId);
                        addUpdatePriceEvent(item, "sale");
                    }
                    item.fixedPriceDesc = "";
                }
            }
            if (dataManager.isBoxMode()) {
                mBoxAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyDataSetChanged();
            }
            calculateQtyAndAmount();
        });
        // When the price dialog cannot be built, nothing is shown and the goods keep their prices.
        if (dfModifyPrice == null) {
            return;
        }
        dfModifyPrice.showNow(((BaseActivity) scanForActivity(getContext())).getSupportFragmentManager(), "DFModifyPrice");
    }

    /**
     * Builds an event key of the form iId*properties*price. "sale" selects the sale price, and any
     * other value selects the cost price. An exception while building or sending the event is
     * swallowed, so it cannot stop a price edit.
     */
    private void addUpdatePriceEvent(SkuCheckModel model, String oldPrice) {
        try {
            String sku = "";
            if (oldPrice.equals("sale")) {
                sku = model.iId + "*" + model.propertiesValue + "*" + model.price;
            } else {
                sku = model.iId + "*" + model.propertiesValue + "*" + model.costPrice;
            }
            UMengEvent.addUpdatePriceEvent(SmallApp.getAppContext(), sku);
        } catch (Exception e) {
        }
    }

    public void setCommitText(String text) {
        mGotoPayBtn.setText(text);
    }

    /**
     * Opens the SKU picker on a deep copy of the colors, so closing the dialog without committing
     * leaves the bill unchanged. position ≥ 0 means rows already in the bill and picks the start
     * color; -1 means SKUs fetched for a new style.
     */
    private void showSkusDialog(ArrayList<ColorSkusModel> colorSkusModels, int position) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = currentTimeMillis;
        skusDialog = new BillingSkusDialog(scanForActivity(getContext()), R.style.BottomSheetDialogStyle);
        skusDialog.setOnCommitListener((colors, skuType) -> {
            //数量全部为0的颜色从单据中移除
            if (position > -1) {
                OrderType orderType = BillingDataManager.getInstance().orderType;
                List<ColorSkusModel> colorSkusModels1 = (List<ColorSkusModel>) colors;
                List<ColorSkusModel> removeColorSku = new ArrayList<>();
                for (int i = 0; i < colorSkusModels1.size(); i++) {
                    boolean isAllMatch = true;
                    for (int j = 0; j < colorSkusModels1.get(i).skus.size(); j++) {
                        // The copy and the original must have the same colors and SKUs in the same
                        // order. On a mismatch the sizes are sent to the crash reporter, a toast
                        // names the style, and the commit stops. Colors already copied keep their
                        // new values.
                        try {
                            colorSkusModels.get(i).skus.get(j).setCheckQtyStr(colorSkusModels1.get(i).skus.get(j).getCheckQtyStr());
                        } catch (Exception e) {
                            String iId = "未知";
                            if (colorSkusModels1.size() > 0) {
                                iId = colorSkusModels1.get(0).iId;
                            }

                            String errorDetail = "颜色索引=" + i + "，原数据颜色数=" + colorSkusModels.size()
                                    + "，弹窗颜色数=" + colorSkusModels1.size() + "；SKU索引=" + j
                                    + "，原数据SKU数=" + (i < colorSkusModels.size() ? colorSkusModels.get(i).skus.size() : "越界")
                                    + "，弹窗SKU数=" + colorSkusModels1.get(i).skus.size();

                            CrashReport.postCatchedException(new Throwable("showSkusDialog colorSkusModels=" + iId + " errorDetail=" + errorDetail, e));
                            ToastUtil.getInstance().showToast("当前款「" + colorSkusModels1.get(0).iId + "」数据有问题，请检查");
                            return;
                        }
                        colorSkusModels.get(i).skus.get(j).price = colorSkusModels1.get(i).skus.get(j).price;
                        colorSkusModels.get(i).skus.get(j).fixedPriceDesc = colorSkusModels1.get(i).skus.get(j).fixedPriceDesc;
                        colorSkusModels.get(i).skus.get(j).costPrice = colorSkusModels1.get(i).skus.get(j).costPrice;
                        String checkedQty = colorSkusModels.get(i).skus.get(j).getCheckQtyStr();
                        // && binds tighter than ||, so the test reads: a stocktaking line with any
                        // text, or any other line with a non-zero quantity, keeps the color.
                        if (orderType == OrderType.STOCKTAKING && !TextUtils.isEmpty(checkedQty) || (orderType != OrderType.STOCKTAKING && NumberUtils.compareTo(checkedQty, "0") != 0)) {
                            isAllMatch = false;
                        }
                    }
                    if (isAllMatch) {
                        removeColorSku.add(colorSkusModels.get(i));
                    }
                }
                if (removeColorSku.size() > 0) {
                    colorSkusModels.removeAll(removeColorSku);
                    for (ColorSkusModel removeColorSkusModel : removeColorSku) {
                        BillingDataManager.getInstance().removeColorSku(removeColorSkusModel);
                    }
                }
            }
            notifyData();
            ((BaseActivity) scanForActivity(getContext())).playEnd();
        });
        skusDialog.show();
        // The JSON round trip gives the dialog separate objects. Edits inside it reach the bill
        // only through the commit callback above.
        List<ColorSkusModel> mData = JSON.parseArray(JSON.toJSONString(colorSkusModels), ColorSkusModel.class);
        // A box-mode call at position 0 is flagged as coming from the bill page. A negative
        // position calls setIsFromBillPage instead of choosing a color.
        if (dataManager.isBoxMode() && position == 0) {
            skusDialog.mIsFromBillPage = true;
        }
        skusDialog.setColorSkusModels((ArrayList<ColorSkusModel>) mData);
        if (position >= 0) {
            skusDialog.setColorPosition(position);
        }else {
            skusDialog.setIsFromBillPage();
        }
        // The activity window is dimmed to 0.8 while the dialog shows, and the dismiss listener
        // sets it back to 1.
        skusDialog.setOnDismissListener(dialog -> setWindowAlpha(1f));
        setWindowAlpha(0.8f);
    }

    /**
     * 设置透明度
     *
     * @param alpha 窗口透明度
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = scanForActivity(getContext()).getWindow().getAttributes();
        lp.alpha = alpha;
        scanForActivity(getContext()).getWindow().setAttributes(lp);
    }

    /**
     * The commit button's click is handled entirely by the host.
     */
    public void setOnCommitClickListener(OnClickListener onCommitClickListener) {
        mGotoPayBtn.setOnClickListener(onCommitClickListener);
    }

    /**
     * Flattens the goods into one list for the box adapter: each goods' group row, followed by a
     * child row for every SKU that has a skuId and a non-zero quantity. A SKU with an empty
     * updateQty gets packQty × quantity, so pack 6 with quantity 2 gives 12.
     */
    private void bindBoxAdapter() {
        List<MultiItemEntity> list = new ArrayList<>();
        List<GoodsModel> goodsArray = BillingDataManager.getInstance().goodsArray;
        for (GoodsModel model : goodsArray) {
            GroupItem item1 = new GroupItem();
            item1.setType(0);
            item1.setData(model);
            list.add(item1);
            ArrayList<ChildItem> subItems = new ArrayList<>();
            for (ColorSkusModel colorSkusModel : model.colorSkus) {
                for (SkuCheckModel skusModel : colorSkusModel.skus) {
                    if (StringUtil.isNotEmpty(skusModel.skuId) && NumberUtils.compareTo(skusModel.getCheckQtyStr(), "0") != 0) {
                        //updateQty为空时按每箱数量计算
                        if (StringUtil.isEmpty(skusModel.updateQty)) {
                            skusModel.updateQty = NumberUtils.mul(skusModel.packQty, skusModel.getCheckQtyStr());
                        }
                        //有数量才显示
                        ChildItem item2 = new ChildItem();
                        item2.setParentItem(item1);
                        item2.setData(skusModel);
                        subItems.add(item2);
                    }
                }
            }
            item1.setSubItems(subItems);
            list.addAll(subItems);//每箱模式没分组，由多级列表当做列表
        }
        mBoxAdapter.setNewData(list);
    }

    /**
     * Rebuilds whichever list matches the current mode and hides the other. Then it recomputes the
     * totals and syncs the remark badge, header, multi-delete button, purchase-mode row and tax
     * label with the manager.
     */
    public void notifyData() {
        // Any running scroll is stopped before the data behind the lists is replaced.
        mRecyclerView.stopScroll();
        mBoxRecyclerView.stopScroll();
        if (dataManager.isBoxMode()) {
            mRecyclerView.setVisibility(GONE);
            mBoxRecyclerView.setVisibility(VISIBLE);
            bindBoxAdapter();
        } else {
            mRecyclerView.setVisibility(VISIBLE);
            mBoxRecyclerView.setVisibility(GONE);
            // The flat adapter gets a new list holding the same goods objects, so later removals
            // from goodsArray show only after the next notifyData.
            mAdapter.setNewData(new ArrayList<>(BillingDataManager.getInstance().goodsArray));
        }

        calculateQtyAndAmount();
        mRemarkBadgeView.setVisibility(StringUtil.isEmpty(dataManager.remark) ? GONE : VISIBLE);
        mHeaderLayout.setVisibility(dataManager.allSkuArray.isEmpty() ? GONE : VISIBLE);
        // Multi-delete is offered only when editing an existing sale order outside SKU-sort mode.
        mMuchDelBtn.setVisibility(dataManager.orderType == OrderType.SALE_ORDER && dataManager.hasOrder() && !dataManager.getIsSkusSort() ? VISIBLE : GONE);
        ViewEKt.setNewVisibility(mHeaderLayoutAllPriceV, BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER || BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER ? View.VISIBLE : View.GONE);

        //显示新建采购单还是入库，不开启新单状态
        mChoosePurchaseOrderTypeBtn.setVisibility(dataManager.orderType == OrderType.PURCHASE_ORDER && !dataManager.isUpdateWaitConfirmPurchaseOrder() ? VISIBLE : GONE);
        String selectType = JustSP.getInstance().getJustSetting("create_purchase_order_type", "Confirmed");
        mPurchaseOrderTypeText.setText(selectType.equalsIgnoreCase("WaitConfirm") ? "仅创建" : "创建并入库");
        setTaxRate();
    }

    /**
     * Has the data manager recompute first, then shows its results. Box mode takes the quantity
     * from the box adapter's own total. Transfers show only the quantity, and the amount reads ***
     * when the user may not see the relevant sale or cost price.
     */
    private void calculateQtyAndAmount() {
        dataManager.calculateQtyAndAmount();
        OrderType orderType = BillingDataManager.getInstance().orderType;
        if (orderType == OrderType.STOCKTAKING) {
            ViewEKt.setNewVisibility(mCheckQtyAndPriceDetailBtn, View.GONE);
            ViewEKt.setNewVisibility(mPanV, View.VISIBLE);
            mPanYTv.setText("" + dataManager.getSaleQty());
            mPanKTv.setText("" + dataManager.getReturnQty());
            mPanQTv.setText(dataManager.getSaleAmount());
            mPanHTv.setText(dataManager.getReturnAmount());
        } else {
            String qty;
            String amount;
            if (dataManager.isBoxMode()) {
                qty = mBoxAdapter.getTotalQtyAndAmount().getFirst();
                amount = dataManager.getTotalAmount();
            } else {
                qty = dataManager.getTotalQty();
                amount = dataManager.getTotalAmount();
            }
            ViewEKt.setNewVisibility(mCheckQtyAndPriceDetailBtn, View.VISIBLE);
            if (orderType == OrderType.BUY_ORDER) {
                ViewEKt.setNewVisibility(mCheckQtyAndPriceDetailInfoBtn, View.GONE);
            } else {
                ViewEKt.setNewVisibility(mCheckQtyAndPriceDetailInfoBtn, View.VISIBLE);
            }
            ViewEKt.setNewVisibility(mPanV, View.GONE);
            mQtyText.setText("" + qty);
            if (dataManager.orderType == OrderType.REQUISITION) {
                //调拨只显示数量
                ViewEKt.setNewVisibility(mAmountText, View.GONE);
                return;
            }
            ViewEKt.setNewVisibility(mAmountText, View.VISIBLE);
            boolean isLockPrice = false;
            if ((OrderType.isUserCostPrice() && !UserConfigManager.getIsShowCostPrice()) ||
                    (!OrderType.isUserCostPrice() && !UserConfigManager.getIsShowSalePrice())) {
                isLockPrice = true;
            }
            // Dividing by 1 at scale 2 shows the amount with two decimals.
            mAmountText.setText(isLockPrice ? "***" : CurrencyUtil.div(amount, "1", 2));
        }
    }

    private void showPriceAndQtyDetailDialog() {
        if (qtyAndPriceDialog == null) {
            qtyAndPriceDialog = new BillingQtyAndPriceDialog(scanForActivity(getContext()));
        }
        qtyAndPriceDialog.show();
    }

    /**
     * Follows the chain of ContextWrapper base contexts until it reaches an Activity, and returns
     * null if there is none. Callers cast the result to BaseActivity without checking it.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }

    /**
     * 整单备注
     */
    private void showAddRemarkDialog() {
        String remark = BillingDataManager.getInstance().remark;
        String title = StringUtil.isEmpty(remark) ? "添加备注" : "修改备注";
        InputDialog dialog = new InputDialog(scanForActivity(getContext()));
        dialog.setInputText(remark);
        dialog.setContentHeightWeight(0.2f);
        dialog.setMaxLength(500, true);
        dialog.setOnCommitListener((o, remarkNew) -> {
            Maybe<?> maybe = Maybe.just("");
            if (BillingDataManager.getInstance().orderType == OrderType.REQUISITION) {
                if (BillingDataManager.getInstance().hasAllocateOrderIOID()) {
                    DialogJst.startLoading(ActivityUtils.getCurrentActivity());
                    String ioId = BillingDataManager.getInstance().getAllocateOrderIOID();
                    maybe = TransferApi.saveRemark(ioId, remarkNew);
                }
            }
            maybe.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    DialogJst.stopLoading();
                    BillingDataManager.getInstance().remark = remarkNew;
                    if (BillingDataManager.getInstance().getOrderDetailModel() != null) {
                        BillingDataManager.getInstance().getOrderDetailModel().remark = remarkNew;
                    }
                    if (!StringUtil.isEmpty(remarkNew)) {
                        ((BaseActivity) scanForActivity(getContext())).showToast("添加成功");
                    }
                    mRemarkBadgeView.setVisibility(StringUtil.isEmpty(dataManager.remark) ? GONE : VISIBLE);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    DialogJst.stopLoading();
                    ToastUtil.getInstance().showToast(throwable.getMessage());
                }
            });
        });
        dialog.show();
    }

    /**
     * sku 备注
     */
    private void showAddSkuRemarkDialog(SkuCheckModel skuCheckModel) {
        String remark = skuCheckModel.remark;
        String title = StringUtil.isEmpty(remark) ? "添加备注" : "修改备注";
        JhtDialog.showHighInputText(scanForActivity(getContext()), title, remark, 100, v -> {
            skuCheckModel.remark = v;
            if (!StringUtil.isEmpty(v)) {
                ((BaseActivity) scanForActivity(getContext())).showToast("添加成功");
                EasySwipeMenuLayout.getViewCache().resetStatus();
            }
        });
    }

    /**
     * 添加商品备注
     */
    private void showGoodsRemarkDialog(GoodsModel iIdSkusModel, int position) {
        InputDialog dialog = new InputDialog(scanForActivity(getContext()));
        dialog.setContentHeightWeight(0.35f);
        String remark = BillingDataManager.getInstance().goodsRemarkMap.get(iIdSkusModel.iId);
        boolean isEmpty = StringUtil.isEmpty(remark);

        SkuCheckModel skuCheckModel = null;
        if (isEmpty) {
             /*
            退货不合并同款且只有一个sku时
             */
            if (iIdSkusModel.colorSkus.size() == 1) {
                ColorSkusModel colorSkusModel = iIdSkusModel.colorSkus.get(0);
                if (colorSkusModel.skus.size() == 1) {
                    SkuCheckModel itemSkuModel = colorSkusModel.skus.get(0);
                    if (StringUtil.isNotEmpty(itemSkuModel.remark)) {
                        remark = itemSkuModel.remark;
                        skuCheckModel = itemSkuModel;
                    }
                }
            }
        }
        // The limit is 200 characters, or the current remark's length if that is longer. For
        // example, a 250-character remark allows 250, so the text still fits and can be edited.
        int maxLength = 200;
        if (StringUtil.isNotEmpty(remark) && remark.length() > maxLength) {
            //输入框不能清空汉字，只能删除汉字加一个字符，走到这里说明已经报错输入框最大长度了，需要调整输入框最大长度
            maxLength = remark.length();
        }
        dialog.setMaxLength(maxLength, true);

        SkuCheckModel finalSkuCheckModel = skuCheckModel;
        dialog.setOnCommitListener((o, remark1) -> {
            if (finalSkuCheckModel != null) {
                finalSkuCheckModel.remark = remark1;
            } else {
                BillingDataManager.getInstance().goodsRemarkMap.put(iIdSkusModel.iId, remark1);
            }

            ((BaseActivity) scanForActivity(getContext())).showToast(StringUtil.isEmpty(remark1) ? "操作成功" : "添加成功");

            // Only the tapped row is rebound, in whichever adapter is showing.
            if (dataManager.isBoxMode()) {
                mBoxAdapter.notifyItemChanged(position);
            } else {
                mAdapter.notifyItemChanged(position);
            }
        });

        if (!StringUtil.isEmpty(remark)) {
            dialog.setInputText(remark);
        } else {
            dialog.setInputText("");
        }
        dialog.show();
    }
}
