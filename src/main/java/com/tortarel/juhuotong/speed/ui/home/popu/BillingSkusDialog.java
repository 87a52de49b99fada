/*
 * Runs a bottom-sheet dialog where a user enters per-SKU quantities for one style of goods across
 * its colours and sizes, for sale, booking, purchase, requisition or stocktaking orders.
 * setColorSkusModels loads the list of ColorSkusModel. It fills a colour-list view
 * (NormalSkusView) and, when any size exists, a colour-by-size grid (CrossSkusView). Both views
 * share one KeyBordView, and its commit key moves focus to the next input through searchNextFocus.
 * Prices, gift state and box counts are written straight into the shared SkuCheckModel objects,
 * which doCommit hands to the OnCommitListener. While shown, the dialog also takes EventBus events
 * that update prices and stock.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.dialog.DFModelLockIconBottom;
import com.tortarel.jht.basemodule.model.DFLockIconModel;
import com.tortarel.jht.basemodule.model.ShowImageModel;
import com.tortarel.jht.basemodule.model.TextMoreStyle;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.TextViewEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.net.utils.Platform;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.event.BillingSkusDialogChangePriceEvent;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.set.OtherPriceConfigModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.StockModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.PricePwdCheckHelper;
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.DFGoodPayRecord;
import com.tortarel.juhuotong.speed.dialog.DFModifyPrice;
import com.tortarel.juhuotong.speed.dialog.InputDialog;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.home.activity.CheckStockActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.NormalSkuAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.CheckTypeEnum;
import com.tortarel.juhuotong.speed.ui.home.model.SkusShowTypeEnum;
import com.tortarel.juhuotong.speed.ui.setting.activity.OtherPriceConfigActivity;
import com.tortarel.juhuotong.speed.util.GoodsSortUtil;
import com.tortarel.juhuotong.speed.util.UpdateOrderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页颜色尺码对话框
 */
public class BillingSkusDialog extends BottomSheetDialog {
    /**
     * Public colour string for stock shortfalls; this class never reads it, so its users lie
     * outside this class.
     */
    public static String unEnoughStockTextColor = "#FF8408";
    private SlideSwitch mTakeAllSwitch;
    /**
     * Set by setColorPosition when an existing bill line is being edited. It blocks gift toggling
     * and makes setColorSkusModels split stored piece counts into boxes.
     */
    public boolean mIsFromBillPage;
    private TextView mlastOrderPrice;
    private SlideSwitch mGiftSwitch;
    private View mGiftLayout;
    private View mGiftTagImg;
    private OnCommitListener onCommitListener;
    private InputDialog inputDialog;
    private String goodsRemark;
    private TextView mRemarkBtn;
    /**
     * The style's colour groups, shared by reference with both SKU views and the commit listener.
     * Price and quantity edits made here change the caller's objects directly.
     */
    private ArrayList<ColorSkusModel> mAllData;
    private FrameLayout mParentView;
    private TextView mGotoPayBtn, mTotalQtyText, mIIdText, mNameText, mPriceText, mStocktakingTimeTv, mStocktakingNumberTv;
    private KeyBordView mKeyboardView;
    /**
     * One image per colour, in mAllData order, so the colour position picked in mNormalSkuView
     * doubles as an index into this list.
     */
    private ArrayList<ShowImageModel> colorUrls;
    private ImageView mGoodsImg;
    private SlideSwitch mSkusAllSelectSwitch, mCrossAllSwitch, mCrossGroupSwitch, mFillingStockSwitch;

    private TextView mSupplierText, mWmsText;
    private TextView mUnitTv;
    private View mWmsArrowImg;
    private View mRemarkBadgeView;
    private LinearLayout mKeyBoardLayout;
    private View btnsLayout;
    /**
     * Natural height of the keyboard, measured once in initView. showOrHieKeyBoard scales it from
     * 0 to 1 to animate the bottom panel open and shut.
     */
    private int mKeyBoardHeight;
    private TextView mOriginalPrice;
    private View mGoonChooseBtn, mCommitUpdateBtn;
    private String i_id;
    private CrossSkusView mCrossSkusView;
    private NormalSkusView mNormalSkuView;
    private Space mLeftSpace, mRightSpace;
    private TextView mOtherPriceTv;

    /**
     * Current layout: SKUS_COLOR (one colour at a time), SKUS_ALL (every colour in the list) or
     * SKUS_CROSS (colour-by-size grid). switchShowType advances it.
     */
    private SkusShowTypeEnum showTypeEnum = SkusShowTypeEnum.SKUS_COLOR;
    private ImageView mShowTypeImg;

    private boolean mHasSize = true;// 是否有尺码
    private boolean mHasLongLengthColor = false;// 存在有的颜色长长度名称

    /**
     * Decimal places for displayed prices; initView replaces the default of 2 with the user's
     * setting.
     */
    private int floatLength = 2;

    // 箱模式下 skuId（赠品带后缀）到装箱数的映射
    private HashMap<String, String> packQtyMap;

    /**
     * Wiring order matters: views must be found before listeners attach, and initDialog needs
     * mParentView, which initView sets.
     */
    public BillingSkusDialog(Activity context, int num) {
        super(context, num);
        setContentView(R.layout.popu_billing_page_skus);
        // Not hideable, so the sheet cannot be swiped away; it closes only through the close
        // button, back handling or dismiss calls.
        getBehavior().setHideable(false);
        initView();
        initListener();
        initDialog();
        // Registering here pairs with the unregister in the dismiss listener that initDialog sets
        // up.
        EventBus.getDefault().register(this);
    }

    /**
     * Makes the sheet open fully expanded and ties the EventBus lifetime to the dialog's
     * visibility.
     */
    private void initDialog() {
        mParentView.setBackgroundResource(android.R.color.transparent);
        setOnShowListener(dialogInterface -> {
            BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
            BottomSheetBehavior<View> mBehavior = BottomSheetBehavior.from(bottomSheet);
            // Setting the peek height to the sheet's measured height on show makes the collapsed
            // state equal to fully expanded, so no half-open state appears.
            mBehavior.setPeekHeight(bottomSheet.getHeight());
            coordinatorLayout.getParent().requestLayout();
        });
        // Dialog holds a single dismiss listener, and this call runs after the one set in
        // initView, so this unregister is the listener left in place.
        setOnDismissListener(dialog -> EventBus.getDefault().unregister(BillingSkusDialog.this));
    }

    /**
     * Binds views and applies visibility that depends only on order type and user configuration;
     * anything that depends on the goods waits for setColorSkusModels.
     */
    protected void initView() {
        mWmsArrowImg = findViewById(R.id.iv_wms);
        // When the first configured stock type contains "总" in a sale order, the warehouse arrow
        // is hidden; the stock-check click handler then ignores taps because it tests this arrow's
        // visibility.
        String showStockType = BillingDataManager.getInstance().showStockType;
        if (StringUtil.isNotEmpty(showStockType) && OrderType.SALE_ORDER == BillingDataManager.getInstance().orderType) {
            List<String> types = StringUtil.stringToList(showStockType, ",");
            if (!types.isEmpty() && types.get(0).contains("总")) {
                mWmsArrowImg.setVisibility(View.INVISIBLE);
            }
        }
        mGiftLayout = findViewById(R.id.layout_gift);
        mGiftTagImg = findViewById(R.id.iv_gift);
        // The gift toggle appears only on sale orders whose configuration shows the gift button.
        mGiftLayout.setVisibility(OrderType.SALE_ORDER == BillingDataManager.getInstance().orderType && UserConfigManager.getShowShowGiftBtn() ? View.VISIBLE : View.GONE);
        mRemarkBadgeView = findViewById(R.id.bageView);
        mLeftSpace = findViewById(R.id.left_space);
        mRightSpace = findViewById(R.id.right_space);
        View mTakeAllTipText = findViewById(R.id.tv_take_all_tip);
        mTakeAllSwitch = findViewById(R.id.slide_take_all);
        mGiftSwitch = findViewById(R.id.slide_gift);
        mGiftSwitch.setSlideable(false);
        mTakeAllTipText.setVisibility(UserConfigManager.getCanTakeAll() ? View.VISIBLE : View.GONE);
        mTakeAllSwitch.setVisibility(UserConfigManager.getCanTakeAll() ? View.VISIBLE : View.GONE);
        // The second argument is passed as false while restoring the saved take-all preference.
        mTakeAllSwitch.setState(UserConfigManager.getIsTakeAll(), false);
        // Overrides the default precision before any price is formatted.
        floatLength = UserConfigManager.getSkuPriceDot();
        mSupplierText = findViewById(R.id.tv_supplier);
        mWmsText = findViewById(R.id.tv_wms);
        setWms();
        mUnitTv = findViewById(R.id.tv_unit);

        // In box mode quantities are entered as boxes, so the unit label changes; doCommit later
        // turns boxes back into pieces.
        if (BillingDataManager.getInstance().isBoxMode()) {
            mUnitTv.setText(" 箱 ");
        }

        mParentView = findViewById(R.id.design_bottom_sheet);
        mGotoPayBtn = findViewById(R.id.btn_goto_pay);
        mGoonChooseBtn = findViewById(R.id.btn_goon_choose);
        mCommitUpdateBtn = findViewById(R.id.btn_commit);
        mRemarkBtn = findViewById(R.id.tv_remark);
        mKeyboardView = findViewById(R.id.keyboard_view);
        mKeyboardView.setCommitText("下一个");
        mKeyboardView.setMaxNum(10, 2);
        mTotalQtyText = findViewById(R.id.tv_total_qty);
        mIIdText = findViewById(R.id.tv_i_id);
        mNameText = findViewById(R.id.tv_name);
        mPriceText = findViewById(R.id.tv_price);
        mlastOrderPrice = findViewById(R.id.tv_price_last);


        mOtherPriceTv = findViewById(R.id.other_price_tv);
        // Users without the higher version tier see a lock icon on the other-price entry;
        // showDFOtherPrice sends them to the version introduction instead.
        if (!UserConfigManager.getVersionIsSupper()) {
            ViewUtil.setRightBtnImg(mOtherPriceTv, mOtherPriceTv.getResources().getDrawable(R.drawable.icon_lock), 0, 0, 14, 14);
        } else {
            ViewUtil.setRightBtnImg(mOtherPriceTv, mOtherPriceTv.getResources().getDrawable(R.drawable.ic_arrow_right_line_gray), 0, 0, 14, 14);
        }
        mStocktakingTimeTv = findViewById(R.id.stocktaking_time_tv);
        mStocktakingNumberTv = findViewById(R.id.stocktaking_number_tv);
        mOriginalPrice = findViewById(R.id.tv_price_original);
        // Strikes through the original (tag) price so it reads as a reference beside the working
        // price.
        mOriginalPrice.getPaint().setFlags(mOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mGoodsImg = findViewById(R.id.iv_goods);
        btnsLayout = findViewById(R.id.layout_btns);
        mNormalSkuView = findViewById(R.id.normal_view);
        // Both views bind the same keyboard, so keystrokes go to whichever bound input currently
        // has focus in either view.
        mNormalSkuView.bindKeyboardView(mKeyboardView);
        mCrossSkusView = findViewById(R.id.cross_view);
        mCrossSkusView.bindKeyboardView(mKeyboardView);
        // The "总实际" and "总可售" stock types hide the warehouse arrow, which also turns off warehouse
        // switching through the check-stock tap.
        mNormalSkuView.setOnStockTypeShowChangeListener(stockType -> mWmsArrowImg.setVisibility("总实际".equals(stockType) || "总可售".equals(stockType) ? View.INVISIBLE : View.VISIBLE));

        mShowTypeImg = findViewById(R.id.iv_show_type);
        mSkusAllSelectSwitch = findViewById(R.id.slide_skus_all);
        mCrossAllSwitch = findViewById(R.id.slide_cross_all);
        mCrossGroupSwitch = findViewById(R.id.slide_cross_group);
        mFillingStockSwitch = findViewById(R.id.slide_filling_stock);
        mKeyBoardLayout = findViewById(R.id.layout_bottom);

        // Starts in the collapsed state; showOrHieKeyBoard returns early when asked to repeat the
        // current state.
        mKeyboardView.isShowing = false;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec
                        .UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the keyboard's full natural height even while its
        // container is collapsed, so the open animation knows its target.
        mKeyboardView.measure(widthSpec, heightSpec);
        mKeyBoardHeight = mKeyboardView.getMeasuredHeight();
        // Dialog keeps one dismiss listener, and initDialog sets its own afterwards, so this
        // keyboard-hiding listener is replaced.
        setOnDismissListener(dialogInterface1 -> {
            showOrHieKeyBoard(false);
        });
        refreshWarehouseInfo();
    }

    /**
     * Shows the selected warehouse name; onEventMainThread calls this again after stock changes,
     * and the null checks cover calls made before the views exist.
     */
    private void setWms() {
        WareHouseEntity wareHouseEntity = WarehouseManager.getSelectWareHouseEntity();
        if (wareHouseEntity != null && mWmsText != null) {
            mWmsText.setText(wareHouseEntity.getWareHouseName());
        }
    }

    /**
     * Attaches every click, key and switch handler; it runs once from the constructor before any
     * goods data is loaded.
     */
    private void initListener() {
        mGiftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gift state cannot change while an existing bill line is edited, because gift and
                // non-gift lines carry different keys (see the "#赠品#" suffix in doCommit).
                if (mIsFromBillPage) {
                    ToastUtil.getInstance().showToast("修改数量，不支持切换，请删除后重新添加");
                    return;
                }
                mGiftSwitch.setState(!mGiftSwitch.getState());
                mNormalSkuView.setIsGift(mGiftSwitch.getState());
                mGiftTagImg.setVisibility(mGiftSwitch.getState() ? View.VISIBLE : View.GONE);
                mOtherPriceTv.setVisibility(mGiftSwitch.getState() ? View.GONE : View.VISIBLE);
                ViewEKt.setNewVisibility(findViewById(R.id.ll_price), mGiftSwitch.getState() ? View.GONE : View.VISIBLE);
            }
        });

        // Persists the take-all choice under "take_all" and has the colour view refresh, both on
        // opening and on closing.
        mTakeAllSwitch.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch slideSwitch) {
                JustSP.getInstance().addJustSettingBoolean("take_all", true);
                mNormalSkuView.notifyTakeAll();
            }

            @Override
            public void close(SlideSwitch slideSwitch) {
                JustSP.getInstance().addJustSettingBoolean("take_all", false);
                mNormalSkuView.notifyTakeAll();
            }
        });


        // colorUrls is filled in mAllData order, so the current colour position is also the image
        // index to open in the viewer.
        mGoodsImg.setOnClickListener(view -> {
            if (colorUrls != null && colorUrls.size() > 0) {
                int position = mNormalSkuView.getmColorPosition();
                ShowImageListActivity.statActivity(getContext(), colorUrls, position, i_id);
            }
        });

        // Back first collapses an open keyboard and consumes the key; only a second back, with the
        // keyboard hidden, falls through to the dialog's default close.
        setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                if (mKeyboardView.isShowing) {
                    showOrHieKeyBoard(false);
                    return true;
                }
            }
            return false;
        });

        // The bound check stops an out-of-range index when colorUrls has fewer entries than the
        // colour list.
        mNormalSkuView.setOnColorCheckChangeListener((position, layout) -> {
            if (colorUrls != null && mNormalSkuView.getmColorPosition() < colorUrls.size()) {
                ImageLoaderManager.loadRounderCornerImage(getContext(), colorUrls.get(mNormalSkuView.getmColorPosition()).getRemotePath(), mGoodsImg, 2);
            }
        });
        // The payment-record entry is only meaningful for sale and booking orders; elsewhere it is
        // made invisible but keeps its space.
        boolean visible = isSaleOrBookOrder();
        ViewEKt.setNewVisibility(findViewById(R.id.pay_record_ll), visible ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.pay_record_ll).setOnClickListener(onClickListener);
        findViewById(R.id.iv_close).setOnClickListener(onClickListener);
        findViewById(R.id.layout_check_stock).setOnClickListener(onClickListener);
        mGotoPayBtn.setOnClickListener(onClickListener);
        mGoonChooseBtn.setOnClickListener(onClickListener);
        mCommitUpdateBtn.setOnClickListener(onClickListener);
        mRemarkBtn.setOnClickListener(onClickListener);
        findViewById(R.id.ll_price).setOnClickListener(onClickListener);
        mOtherPriceTv.setOnClickListener(onClickListener);

        // Runs whenever the keyboard binds to an input. It opens the keyboard and, for cost-price
        // orders, appends that SKU's last inbound price (masked when cost prices are hidden) to
        // the price range.
        mKeyboardView.setonBindEditChangedListener(view -> {
            showOrHieKeyBoard(true);
            if (view != null && view.getTag() != null) {
                SkuCheckModel skusModel = (SkuCheckModel) view.getTag();
                String rangPrice = getRangPrice();
                // Example: range "50.00-60.00", last cost "45" and cost visible give
                // "50.00-60.00(上次入库价45.00)" with two decimals.
                if (OrderType.isUserCostPrice() && !StringUtil.isEmpty(skusModel.lastCostPrice)) {
                    if (!UserConfigManager.getIsShowCostPrice()) {
                        rangPrice = rangPrice + "(上次入库价 *** )";
                    } else {
                        rangPrice = rangPrice + "(上次入库价" + CurrencyUtil.div(skusModel.lastCostPrice, "1", floatLength) + ")";
                    }
                }
                mPriceText.setText(rangPrice);
            }
        });

        mKeyboardView.setDownClickListener(view -> {
            showOrHieKeyBoard(false);
        });

        // The keyboard's commit key moves to the next input rather than closing anything.
        mKeyboardView.setOnCommitlClickListener(view -> {
            searchNextFocus();
        });

        // Selecting all SKUs applies only to the colour-list layout; the switch's row is hidden in
        // other layouts.
        mSkusAllSelectSwitch.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch slideSwitch) {
                mNormalSkuView.setIsAllSkuChooseStatus(true);
            }

            @Override
            public void close(SlideSwitch slideSwitch) {
                mNormalSkuView.setIsAllSkuChooseStatus(false);
            }
        });


        // Filling stock is used in stocktaking: opening copies the book stock into every count,
        // and closing clears the counts.
        mFillingStockSwitch.setSlideSwitchListener(filingStockSwitchListener);

        mNormalSkuView.setOnQtyChangedListener((view, qty) -> calculateQty());

        // mHasSize still holds its initial true at this point, because setColorSkusModels runs
        // later, so these cross-grid listeners are attached on every construction.
        if (mHasSize) {
            mCrossSkusView.setOnQtyChangedListener((view, qty) -> {
                calculateQty();
            });

            mCrossAllSwitch.setSlideSwitchListener(slideSwitchListener);

            mCrossGroupSwitch.setSlideSwitchListener(slideSwitchListener);
        }

        // Saves the layout in use before the switch. Reapplying switchShowType to this saved value
        // later in setColorSkusModels moves the dialog to the same layout the user switched to.
        mShowTypeImg.setOnClickListener(view -> {
            JustSP.getInstance().addJustSetting("SkusShowTypeEnum", JSON.toJSONString(showTypeEnum));
            switchShowType(showTypeEnum);
        });

    }

    /**
     * Advances the layout from the given state and then syncs both views' visibility and the
     * switch rows. It reads mAllData, so data must already be loaded.
     */
    private void switchShowType(SkusShowTypeEnum temp) {
        if (temp == SkusShowTypeEnum.SKUS_COLOR) {
            // With several colours, SKUS_COLOR goes to SKUS_ALL first. With one colour it goes
            // straight to the grid, unless an update-quantity tip exists or unicode billing is on,
            // in which case it stays unchanged.
            if (mAllData.size() > 1) {
                showTypeEnum = SkusShowTypeEnum.SKUS_ALL;
                mShowTypeImg.setImageResource(R.drawable.icon_skus_un_normal);
            } else if (StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString()) && !isUnicodeBilling()) {
                showTypeEnum = mHasSize ? SkusShowTypeEnum.SKUS_CROSS : SkusShowTypeEnum.SKUS_COLOR;
                mShowTypeImg.setImageResource(mHasSize ? R.drawable.icon_skus_cross : R.drawable.icon_skus_normal);
            }
        } else if (temp == SkusShowTypeEnum.SKUS_ALL) {
            // When the grid is allowed, SKUS_ALL moves to SKUS_CROSS and refreshes the grid so
            // edits made in the list show there. Otherwise it drops back to SKUS_COLOR.
            if (StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString()) && !isUnicodeBilling()) {
                showTypeEnum = mHasSize ? SkusShowTypeEnum.SKUS_CROSS : SkusShowTypeEnum.SKUS_COLOR;
                mShowTypeImg.setImageResource(mHasSize ? R.drawable.icon_skus_cross : R.drawable.icon_skus_normal);
                mCrossSkusView.notifyData();
            } else {
                mCrossAllSwitch.setState(false);
                mCrossGroupSwitch.setState(false);
                mCrossSkusView.setCheckTypeEnum(CheckTypeEnum.NORMAL);
                showTypeEnum = SkusShowTypeEnum.SKUS_COLOR;
                mShowTypeImg.setImageResource(R.drawable.icon_skus_normal);
            }
        } else if (temp == SkusShowTypeEnum.SKUS_CROSS) {
            // Leaving the grid clears both batch-selection switches and resets the grid's check
            // mode, so batch selection does not carry over into the next visit.
            mCrossAllSwitch.setState(false);
            mCrossGroupSwitch.setState(false);
            mCrossSkusView.setCheckTypeEnum(CheckTypeEnum.NORMAL);
            showTypeEnum = SkusShowTypeEnum.SKUS_COLOR;
            mShowTypeImg.setImageResource(R.drawable.icon_skus_normal);
        }

        // The list view takes the new state as well, so it can tell a single colour from all
        // colours.
        mNormalSkuView.setShowTypeEnum(showTypeEnum);

        // The two views are exclusive: the grid shows only in SKUS_CROSS, and the list covers both
        // SKUS_COLOR and SKUS_ALL.
        mNormalSkuView.setVisibility(showTypeEnum == SkusShowTypeEnum.SKUS_CROSS ? View.GONE : View.VISIBLE);
        mCrossSkusView.setVisibility(showTypeEnum == SkusShowTypeEnum.SKUS_CROSS ? View.VISIBLE : View.GONE);
        ((View) mSkusAllSelectSwitch.getParent()).setVisibility((showTypeEnum == SkusShowTypeEnum.SKUS_COLOR && mAllData.size() > 1 ? View.VISIBLE : View.GONE));
        ((View) mCrossAllSwitch.getParent()).setVisibility((showTypeEnum == SkusShowTypeEnum.SKUS_CROSS ? View.VISIBLE : View.GONE));

        refreshWarehouseInfo();
    }

    /**
     * Applies order-type specific visibility. It is called from initView, switchShowType and
     * setColorSkusModels, because later steps can reset views it hides.
     */
    private void refreshWarehouseInfo() {
        // Requisitions carry no price, so the price rows become invisible and the remark row is
        // removed; the spacers move so the buttons keep their alignment.
        if (OrderType.REQUISITION == BillingDataManager.getInstance().orderType) {
            ViewEKt.setNewVisibility(findViewById(R.id.ll_price), View.INVISIBLE);
            ViewEKt.setNewVisibility(mlastOrderPrice, View.INVISIBLE);
            ViewEKt.setNewVisibility((View) mRemarkBtn.getParent(), View.GONE);
            ViewEKt.setNewVisibility(mLeftSpace, View.GONE);
            ViewEKt.setNewVisibility(mRightSpace, View.VISIBLE);
        } else if (OrderType.STOCKTAKING == BillingDataManager.getInstance().orderType) {
            ViewEKt.setNewVisibility(findViewById(R.id.ll_price), View.GONE);
            ViewEKt.setNewVisibility(mlastOrderPrice, View.GONE);
            ViewEKt.setNewVisibility(mStocktakingTimeTv, View.VISIBLE);
            ViewEKt.setNewVisibility(((View) mFillingStockSwitch.getParent()), View.VISIBLE);
            ViewEKt.setNewVisibility(((View) mTotalQtyText.getParent()), View.GONE);
            ViewEKt.setNewVisibility(mStocktakingNumberTv, View.VISIBLE);
            mRemarkBtn.setText("备注位置");
            mGotoPayBtn.setText("立即盘点");
            ViewEKt.setNewVisibility(findViewById(R.id.layout_check_stock), View.GONE);
        } else if (isSaleOrBookOrder()) {
            ViewEKt.setNewVisibility(mOtherPriceTv, View.VISIBLE);
            if (BillingDataManager.getInstance().isSkusSortMode()) {
                ViewEKt.setNewVisibility(((View) mRemarkBtn.getParent()), View.GONE);
                ViewEKt.setNewVisibility(mLeftSpace, View.GONE);
                ViewEKt.setNewVisibility(mRightSpace, View.VISIBLE);
            }
            mRemarkBtn.setText("备注");
        } else if (OrderType.BUY_ORDER == BillingDataManager.getInstance().orderType) {
            ViewEKt.setNewVisibility(findViewById(R.id.layout_check_stock), View.GONE);
        }
    }

    /**
     * Switches the dialog into editing an existing bill line at the given colour. It shows only
     * the confirm button, flags mIsFromBillPage for both views and totals the quantities.
     */
    public void setColorPosition(int colorPosition) {
        mNormalSkuView.setmColorPosition(colorPosition);
        if (colorUrls != null && mNormalSkuView.getmColorPosition() < colorUrls.size()) {
            ImageLoaderManager.loadRounderCornerImage(getContext(), colorUrls.get(mNormalSkuView.getmColorPosition()).getRemotePath(), mGoodsImg, 2);
        }
        // Only "确认修改" stays visible, and doCommit skips adding data to the cart for that tag, so
        // an edit does not add the goods a second time.
        mCommitUpdateBtn.setVisibility(View.VISIBLE);
        mGoonChooseBtn.setVisibility(View.GONE);
        mGotoPayBtn.setVisibility(View.GONE);
        mCrossSkusView.setmIsFromBillingPage(true);
        mIsFromBillPage = true;
        // calculateQty iterates mAllData, so setColorSkusModels must have run before this.
        calculateQty();
    }

    /**
     * Hides the settle button when opened from the bill page, except in stocktaking, which keeps
     * its "立即盘点" button.
     */
    public void setIsFromBillPage() {
        if (mGotoPayBtn != null && BillingDataManager.getInstance().orderType != OrderType.STOCKTAKING) {
            mGotoPayBtn.setVisibility(View.GONE);
        }
    }

    private boolean isUnicodeBilling() {
        return BillingDataManager.getInstance().isUnicodeBilling();
    }

    private void showDFOtherPrice() {
        BaseActivity currentActivity = (BaseActivity) BillingSkusDialog.scanForActivity(getContext());
        if (!UserConfigManager.getVersionIsSupper()) {
            VersionDetailManager.gotoVersionIntroduction(currentActivity, "高阶版");
            return;
        }
        if (!MenuConfigManager.isMenuPermissions(currentActivity.getSupportFragmentManager(), "@开单-销售单-改价")) {
            return;
        }
        // The choices come from the first SKU only. Applying choice n later indexes each SKU's own
        // otherPrice list with n, so every SKU is expected to hold the same price types in the
        // same order.
        ArrayList<OtherPriceConfigModel> data = mAllData.get(0).skus.get(0).otherPrice;

        ArrayList<DFLockIconModel> datas = new ArrayList<>();
        // Model -1 marks the distributor-price choice, which restores each SKU's cusPrice.
        DFLockIconModel defaultModel = new DFLockIconModel("分销价（暂不改价）", "分销价（暂不改价）");
        defaultModel.setModel(-1);
        datas.add(defaultModel);
        if (data == null || data.isEmpty()) {
            // With no configured prices, model -2 offers a link to the other-price settings screen
            // instead.
            DFLockIconModel settingModel = new DFLockIconModel("其他价格可前往「系统设置」-「商品设置」-「其他价格显示名称设置」进行设置 <font color='#507CF7'>去设置</font>", "设置");
            settingModel.setModel(-2);
            datas.add(settingModel);
        } else {
            // Each model is its list index, and the label appends the price range in full-width
            // brackets when one exists.
            for (int i = 0; i < data.size(); i++) {
                OtherPriceConfigModel d = data.get(i);
                String priceRange = d.getPriceRange();
                String suffix = priceRange == null ? "" : "（" + priceRange + "）";
                DFLockIconModel model = new DFLockIconModel(d.getDesStr() + suffix, d.getKey());
                model.setModel(i);
                datas.add(model);
            }
        }
        // The picker is shown on the current activity's fragment manager, so the sheet stays open
        // behind it.
        DFModelLockIconBottom.show(ActivityUtils.getCurrentActivity().getSupportFragmentManager(), "其他价格", datas, t -> {
            int n = (Integer) t.getModel();
            // The settings link closes this dialog, because the configuration screen opens on top.
            if (n == -2) {
                OtherPriceConfigActivity.startActivity(ActivityUtils.getCurrentActivity());
                dismiss();
            } else {
                // The choice is written into each SKU's price and fixedPriceDesc.
                // setColorSkusModels later reads fixedPriceDesc to restore the label.
                for (ColorSkusModel colorSkusModel : mAllData) {
                    for (SkuCheckModel skusModel : colorSkusModel.skus) {
                        // Going back to the distributor price clears fixedPriceDesc, and the label
                        // returns to the default "改价".
                        if (n == -1) {//分销价
                            skusModel.price = skusModel.cusPrice;
                            skusModel.fixedPriceDesc = "";
                            mOtherPriceTv.setText("改价");
                        } else {
                            // The label keeps the text before the first ASCII "(" of the chosen
                            // name.
                            String showStr = t.getName();
                            if (StringUtil.isNotEmpty(showStr)) {
                                showStr = showStr.split("\\(")[0];
                            }
                            mOtherPriceTv.setText(showStr);

                            // Index n from the picker is applied to this SKU's own list; see the
                            // precondition noted on data above.
                            OtherPriceConfigModel otherPriceData = skusModel.otherPrice.get(n);
                            skusModel.price = otherPriceData.getPrice();
                            skusModel.fixedPriceDesc = otherPriceData.getDesStr();

                        }
                    }
                }

                // Only the visible view is refreshed; switchShowType refreshes the grid when it is
                // shown later.
                if (showTypeEnum == SkusShowTypeEnum.SKUS_CROSS) {
                    mCrossSkusView.notifyData();
                } else {
                    mNormalSkuView.notifyData();
                }

                // Recomputes the min-max range from the new prices.
                mPriceText.setText(getRangPrice());

                ((BaseActivity) BillingSkusDialog.scanForActivity(getContext())).playEnd();
            }
        });
    }

    /**
     * Handles every button in one listener, dispatching on view id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.pay_record_ll) {
                showDFGoodPayRecord();
            } else if (id == R.id.layout_check_stock) {
                // An invisible warehouse arrow means a total stock type is shown, where changing
                // warehouse does not apply, so the tap is ignored.
                if (mWmsArrowImg.getVisibility() == View.INVISIBLE) return;
                // Warehouses cannot be changed on purchase orders ("PURCHASE_ORDER").
                if (OrderType.PURCHASE_ORDER == BillingDataManager.getInstance().orderType) {
                    ToastUtil.getInstance().showToast("暂不支持切换仓库");
                    return;
                }
                // A pending update-quantity tip means the order is being modified; the tip is
                // shown instead of opening the stock screen.
                String updateOrderQtyTipString = UpdateOrderUtil.getUpdateOrderQtyTipString();
                if (!StringUtil.isEmpty(updateOrderQtyTipString)) {
                    JhtDialog.showTip(BillingSkusDialog.scanForActivity(getContext()), updateOrderQtyTipString);
                    return;
                }

                // Opens stock checking for this style, with the current stock type, the first
                // SKU's skuType and whether this is a requisition.
                CheckStockActivity.startActivity(getContext(), i_id, mNormalSkuView.getShowStockType(), mAllData.get(0).skus.get(0).skuType, BillingDataManager.getInstance().orderType == OrderType.REQUISITION);
            } else if (id == R.id.ll_price) {
                // Editing prices first passes the price password check, and the edit dialog opens
                // only on success.
                PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) BillingSkusDialog.scanForActivity(getContext()), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                    @Override
                    public void onCheckPwdSuccess() {
                        // DFModifyPrice returns a per-colour map from skuId to new price. The
                        // callback writes cost price or sale price depending on order type and
                        // clears fixedPriceDesc, because a manual price overrides any named price.
                        DFModifyPrice dfModifyPrice = DFModifyPrice.newInstance(mAllData, (hasChange, changePirce, priceMapMap) -> {
                            // An unchanged edit leaves the SKUs and labels untouched.
                            if (!hasChange) {
                                return;
                            }

                            for (ColorSkusModel it : mAllData) {
                                // The map is keyed by colour and then skuId. Each colour in
                                // mAllData is expected to have an entry, since its map is read
                                // straight away.
                                HashMap<String, String> priceMap = priceMapMap.get(it.color);
                                for (SkuCheckModel skusModel : it.skus) {

                                    if (OrderType.isUserCostPrice()) {
                                        skusModel.costPrice = priceMap.get(skusModel.skuId);
                                    } else {
                                        skusModel.price = priceMap.get(skusModel.skuId);
                                    }
                                    skusModel.fixedPriceDesc = "";
                                }
                            }

                            if (showTypeEnum == SkusShowTypeEnum.SKUS_CROSS) {
                                mCrossSkusView.notifyData();
                            } else {
                                mNormalSkuView.notifyData();
                            }
                            mOtherPriceTv.setText("改价");
                            mPriceText.setText(changePirce);
                            ((BaseActivity) BillingSkusDialog.scanForActivity(getContext())).playEnd();
                        });
                        // newInstance may return null, in which case nothing is shown.
                        if (dfModifyPrice == null) return;
                        dfModifyPrice.showNow(((BaseActivity) BillingSkusDialog.scanForActivity(getContext())).getSupportFragmentManager(), "DFModifyPrice");
                    }

                    @Override
                    public void onCheckPwdFail() {

                    }
                });
            } else if (id == R.id.other_price_tv) {
                showDFOtherPrice();
            } else if (id == R.id.tv_remark) {
                showRemarkDialog();
            } else if (id == R.id.iv_close) {
                dismiss();
            } else if (id == R.id.btn_goto_pay) {
                doCommit("立即结算");
            } else if (id == R.id.btn_goon_choose) {
                doCommit("继续选款");
            } else if (id == R.id.btn_commit) {
                doCommit("确认修改");
            }
        }
    };

    /**
     * Builds the remark input once and then reuses it, so reopening keeps what was typed; the
     * stored remark is loaded only on first creation.
     */
    private void showRemarkDialog() {
        // The commit callback only keeps the remark in goodsRemark and updates the badge. It
        // reaches BillingDataManager in doCommit.
        if (inputDialog == null) {
            inputDialog = new InputDialog(BillingSkusDialog.scanForActivity(getContext()));
            inputDialog.setContentHeightWeight(0.35f);
            inputDialog.setOnCommitListener((o, content) -> {
                mRemarkBadgeView.setVisibility(StringUtil.isEmpty(content) ? View.GONE : View.VISIBLE);
                goodsRemark = content;
            });
            // Remarks are stored per style id (i_id); with no stored remark the input is limited
            // to 200 characters.
            String remark = BillingDataManager.getInstance().goodsRemarkMap.get(i_id);
            if (StringUtil.isEmpty(remark)) {
                inputDialog.setMaxLength(200, true);
            }
            if (!StringUtil.isEmpty(remark)) {
                inputDialog.setInputText(remark);
            }
        }
        inputDialog.show();
    }

    /**
     * Payment records need a selected customer (the DRP model) and are looked up by the first
     * SKU's style id.
     */
    private void showDFGoodPayRecord() {
        if (mAllData == null || mAllData.isEmpty()) return;
        DrpModel model = BillingDataManager.getInstance().getDrpModel();
        if (model == null) {
            ToastUtil.getInstance().showToast("请先选择客户");
            return;
        }
        // mAllData's first colour is expected to have at least one SKU; setColorSkusModels checks
        // this when loading data.
        SkuCheckModel skuCheckModel = mAllData.get(0).skus.get(0);
        DFGoodPayRecord.showNow(ActivityUtils.getCurrentActivity().getSupportFragmentManager(), model.value, skuCheckModel.iId);
    }

    /**
     * The tag tells the caller which button was used: "立即结算" (settle), "继续选款" (keep choosing) or
     * "确认修改" (confirm edit).
     */
    private void doCommit(String tag) {
        // Saves the remark under this style, even when it is null, which overwrites any earlier
        // remark.
        BillingDataManager.getInstance().goodsRemarkMap.put(i_id, goodsRemark);
        // 箱模式下按装箱数换算数量
        if (OrderType.SALE_ORDER == BillingDataManager.getInstance().orderType && BillingDataManager.getInstance().isBoxMode()) {
            // Box quantities become pieces: pieces = packQty × boxes + leftQty. For example
            // packQty "12", 2 boxes and leftQty 1 give "25".
            for (ColorSkusModel it : mAllData) {
                for (SkuCheckModel skusModel : it.skus) {
                    String sku = skusModel.skuId;

                    // Gift lines are looked up with the "#赠品#" suffix, matching the keys built in
                    // setColorSkusModels, so gift and normal lines of one SKU keep separate pack
                    // sizes.
                    if (skusModel.isGift) {
                        sku = sku + "#赠品#";
                        if (packQtyMap.containsKey(sku)) {
                            skusModel.packQty = packQtyMap.get(sku);
                        }
                    }

                    // 单据中退货商品处理
                    if (packQtyMap.containsKey(sku) && skusModel.checkedQty < 0) {
                        // A negative count marks a return line; it takes the pack size already
                        // used by the same SKU's return line in the bill.
                        SkuCheckModel sameSku = BillingDataManager.getInstance().getSameSku(sku, BillType.RETURN);
                        if (sameSku != null) {
                            skusModel.packQty = sameSku.packQty;
                        }
                    }
                    // With no pack size found, one piece per box is used, so the count passes
                    // through unchanged.
                    if (StringUtil.isEmpty(skusModel.packQty)) {
                        skusModel.packQty = "1";
                    }

                    // leftQty holds the loose pieces split off in setColorSkusModels, so adding it
                    // back restores the exact piece count.
                    skusModel.setCheckQtyStr(NumberUtils.add(NumberUtils.mul(skusModel.packQty, skusModel.getCheckQtyStr()), skusModel.leftQty + ""));
                }
            }
        }

        // Confirming an edit of a bill line must not add the goods to the cart again.
        if (!tag.equals("确认修改")) {
            addDataToCart(mAllData);
        }
        // Without a listener the dialog neither broadcasts nor dismisses, so a caller has to set
        // one before the commit buttons do anything visible.
        if (onCommitListener != null) {
            onCommitListener.onCommit(mAllData, tag);
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE);
            dismiss();
        }
    }

    /**
     * The only route for committed data to leave the dialog; doCommit uses it and then closes the
     * dialog.
     */
    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;

    }

    /**
     * The guard checks mAllData, not the argument, so nothing is added before data has been
     * loaded.
     */
    public void addDataToCart(ArrayList<ColorSkusModel> datas) {
        if (mAllData != null) {
            GoodsSortUtil.addSelectedGoodsToDataShoppingCart(datas);
        }
    }


    /**
     * Loads a style's colour groups and prepares every part of the dialog from them. It must run
     * before the quantity, price and commit paths, which all read mAllData.
     */
    public void setColorSkusModels(ArrayList<ColorSkusModel> mAllData) {
        boolean boxMode = BillingDataManager.getInstance().isBoxMode();
        // 箱模式下记录各 sku 的装箱数
        if (boxMode) {
            // Builds pack sizes from goods already in the bill; the first entry for a key wins, so
            // duplicates later in goodsArray are ignored.
            packQtyMap = new HashMap<>();
            for (GoodsModel it : BillingDataManager.getInstance().goodsArray) {
                for (ColorSkusModel colorSkusModel : it.colorSkus) {
                    for (SkuCheckModel skusModel : colorSkusModel.skus) {
                        String sku = skusModel.skuId;
                        // Gift goods are recognised by the "#赠品#" marker in the style id, and
                        // their SKU keys get the same suffix.
                        if (it.iId.contains("#赠品#")) {
                            sku += "#赠品#";
                        }
                        // Later duplicates of a key keep the first recorded pack size.
                        if (!packQtyMap.containsKey(sku)) {
                            packQtyMap.put(sku, skusModel.packQty);
                        }
                    }
                }
            }
        }
        this.mAllData = mAllData;

        // A style with no SKUs in its first colour cannot be shown. The user sees a tip, and
        // confirming it dismisses the dialog.
        if (mAllData.get(0).skus == null || mAllData.get(0).skus.isEmpty()) {
            JhtDialog.showTipConfirm(BillingSkusDialog.scanForActivity(getContext()), "该款商品的商品资料有问题，请检查", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            return;
        }

        // The first SKU stands for the whole style: id, name, supplier, original price, price
        // label and stocktaking date all come from it.
        SkuCheckModel temp = mAllData.get(0).skus.get(0);
        i_id = temp.iId;
        String remark = BillingDataManager.getInstance().goodsRemarkMap.get(i_id);
        goodsRemark = remark;
        mRemarkBadgeView.setVisibility(StringUtil.isEmpty(remark) ? View.GONE : View.VISIBLE);

        // The supplier row appears only when supplier display is on and the first SKU names one.
        if (BillingDataManager.getInstance().showSupplier && mAllData.get(0).skus.size() > 0 && !StringUtil.isEmpty(mAllData.get(0).skus.get(0).supplierName)) {
            mSupplierText.setText(mAllData.get(0).skus.get(0).supplierName);
            ((View) mSupplierText.getParent()).setVisibility(View.VISIBLE);
        }

        ((View) mSkusAllSelectSwitch.getParent()).setVisibility(mAllData.size() == 1 ? View.GONE : View.VISIBLE);

        refreshWarehouseInfo();

        // The header picture is the first colour's picture; colour taps later swap it from
        // colorUrls.
        ImageLoaderManager.loadRounderCornerImage(getContext(), mAllData.get(0).pic, mGoodsImg, 2);
        mIIdText.setText(temp.iId);
        mNameText.setText(temp.name);
        mPriceText.setText(getRangPrice());
        // Cost-price orders hide the original price. Otherwise it shows the first SKU's basePrice,
        // or "***" when sale prices are hidden.
        if (OrderType.isUserCostPrice()) {
            ViewEKt.setNewVisibility(mOriginalPrice, View.GONE);
        } else {
            if (!OrderType.isUserCostPrice() && UserConfigManager.getIsShowSalePrice()) {
                ViewEKt.setNewVisibility(mOriginalPrice, View.VISIBLE);
                mOriginalPrice.setText(CurrencyUtil.div(temp.basePrice, "1", floatLength));//默认吊牌价
            } else {
                ViewEKt.setNewVisibility(mOriginalPrice, View.VISIBLE);
                mOriginalPrice.setText("***");//默认吊牌价
            }
        }
        // A named price stored on the first SKU is shown as the label; without one the default
        // "改价" appears.
        if (TextUtils.isEmpty(temp.fixedPriceDesc)) {// 默认改价
            mOtherPriceTv.setText("改价");
        } else {
            mOtherPriceTv.setText(temp.fixedPriceDesc);
        }
        // Only the first 11 characters of lastStockDate are shown, so the value must be at least
        // that long.
        if (TextUtils.isEmpty(temp.lastStockDate)) {
            mStocktakingTimeTv.setText("");
        } else {
            TextViewEKt.setMoreStyle(mStocktakingTimeTv,
                    TextMoreStyle.builder("上次盘点时间：").setTextColor(getContext().getResources().getColor(R.color.basic_two)).build(),
                    TextMoreStyle.builder(temp.lastStockDate.substring(0, 11)).setTextColor(getContext().getResources().getColor(R.color.basic_one)).build());
        }

        // Long colour names matter only in the list without sizes, so they are checked only then.
        mHasSize = hasSize(mAllData);
        if (!mHasSize) {
            mHasLongLengthColor = hasLongLengthColor(mAllData);
        }

        ArrayList<String> colorList = new ArrayList();
        ArrayList<String> sizeList = new ArrayList();
        colorUrls = new ArrayList<>();
        ArrayList<SkuCheckModel> allSkusData = new ArrayList();

        ArrayList<OtherPriceConfigModel> defaultPriceModels = temp.otherPrice;
        // One pass over every SKU sets up box counts, per-colour images and the grid's first-SKU
        // markers.
        for (ColorSkusModel colorSkusModel : mAllData) {
            colorList.add(colorSkusModel.color);
            if (colorSkusModel.skus != null) {
                boolean isGroupSelected = false;

                for (SkuCheckModel skus : colorSkusModel.skus) {

                    // Editing an existing line: the stored piece count is split into whole boxes
                    // plus loose pieces, and a zero pack size becomes "1" to avoid dividing by
                    // zero.
                    if (boxMode) {
                        if (mIsFromBillPage) {
                            if (StringUtil.toInt(skus.packQty) == 0) {
                                skus.packQty = "1";
                            }
                            // For example, checkedQty 25 with packQty 12 gives leftQty 1 and
                            // checkedQty 2; doCommit later rebuilds 25.
                            skus.leftQty = skus.checkedQty % StringUtil.toInt(skus.packQty);
                            skus.checkedQty = skus.checkedQty / StringUtil.toInt(skus.packQty);
                        } else {
                            // A new selection takes pack sizes already recorded in the bill, using
                            // the gift-suffixed key for gift SKUs.
                            String sku = skus.skuId;
                            if (skus.isGift) {
                                sku = sku + "#赠品#";
                            }
                            if (packQtyMap.containsKey(sku)) {
                                skus.packQty = packQtyMap.get(sku);
                            }
                        }
                    }

                    // The identity check picks each colour's first SKU, so colorUrls gets one
                    // entry per colour that has SKUs, using the SKU picture or falling back to the
                    // colour picture.
                    if (skus == colorSkusModel.skus.get(0)) {
                        String path = StringUtil.isNotEmpty(skus.pic) ? skus.pic : colorSkusModel.pic;
                        colorUrls.add(new ShowImageModel("", path, skus.color));
                    }

                    // In the size grid, the first SKU with a real skuId in each colour is flagged
                    // isFirstUnbind.
                    if (mHasSize) {
                        if (!StringUtil.isEmpty(skus.skuId) && !isGroupSelected) {
                            skus.isFirstUnbind = true;
                            isGroupSelected = true;
                        }
                    }

                    allSkusData.add(skus);
                    if (skus.size != null && !sizeList.contains(skus.size)) {
                        sizeList.add(skus.size);
                    }

                }
            }
        }

        // The list view needs the size and long-colour flags before setList so that it chooses its
        // layout correctly.
        if (mNormalSkuView != null) {
            mNormalSkuView.setHasSize(mHasSize);
            mNormalSkuView.setHasLongLengthColor(mHasLongLengthColor);
            mNormalSkuView.setList(mAllData);

            // A style with colours only and no take-all switches the layout after 100 ms and hides
            // the toggle. Several colours then reach SKUS_ALL, and a single colour stays
            // SKUS_COLOR.
            if (!mHasSize && !UserConfigManager.getCanTakeAll()) {//只有颜色
                mShowTypeImg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchShowType(SkusShowTypeEnum.SKUS_COLOR);
                        mShowTypeImg.setVisibility(View.GONE);
                    }
                }, 100);
            }
        }

        // The grid is filled only when sizes exist, since switchShowType never shows it otherwise.
        if (mHasSize && mCrossSkusView != null) {
            mCrossSkusView.setColorSkusModels(mAllData);
        }

        // A purchase-order quantity tip locks the layout: the toggle is hidden and the saved
        // layout is not restored.
        String updateOrderQtyTipString = UpdateOrderUtil.getUpdatePurchaseOrderQtyTipString();

        // 可拿全部或有采购单修改数量提示时，隐藏展示方式切换按钮
        if (UserConfigManager.getCanTakeAll() || StringUtil.isNotEmpty(updateOrderQtyTipString)) {
            mShowTypeImg.setVisibility(View.GONE);
        }

        // Restores the saved layout by advancing from the pre-click state stored by the toggle. A
        // saved SKUS_CROSS is skipped because advancing from it only returns to SKUS_COLOR, the
        // default.
        String json = JustSP.getInstance().getJustSetting("SkusShowTypeEnum");
        if (StringUtil.isNotEmpty(json) && StringUtil.isEmpty(updateOrderQtyTipString)) {
            SkusShowTypeEnum savedShowType = JSON.parseObject(json, SkusShowTypeEnum.class);
            // Restoring needs sizes and no take-all, matching the cases where the toggle stays
            // visible.
            if (savedShowType != SkusShowTypeEnum.SKUS_CROSS && mHasSize && !UserConfigManager.getCanTakeAll() && mNormalSkuView != null && mCrossSkusView != null) {
                switchShowType(savedShowType);
            }
        }
        // A gift line arrives with its gift state already on, and price entry is hidden because
        // gifts carry no editable price.
        if (temp.isGift) {
            mGiftSwitch.setState(true);
            mNormalSkuView.setIsGift(true);
            mGiftTagImg.setVisibility(View.VISIBLE);
            mOtherPriceTv.setVisibility(View.GONE);
            mOtherPriceTv.setVisibility(View.GONE);
            ViewEKt.setNewVisibility(findViewById(R.id.ll_price), View.GONE);
        }
    }

    /**
     * Returns the min-max price text for all SKUs, using cost price for cost-price orders. As a
     * side effect it also sets or hides the last-order price label.
     */
    private String getRangPrice() {
        boolean isPriceShow = false;
        if (OrderType.isUserCostPrice()) {
            isPriceShow = UserConfigManager.getIsShowCostPrice();
        } else {
            isPriceShow = UserConfigManager.getIsShowSalePrice();
        }
        // Hidden prices return "***" straight away, before the last-price label is touched.
        if (!isPriceShow) {
            return "***";
        }
        // The sentinels start at the extreme int values, so the first SKU price replaces both.
        // Prices 59 and 79 give "59.00-79.00" with two decimals.
        String min = String.valueOf(Integer.MAX_VALUE);
        String max = String.valueOf(Integer.MIN_VALUE);
        String prlastOrderPriceStr = "";
        if (mAllData != null) {
            for (ColorSkusModel colorSkusModel : mAllData) {
                if (colorSkusModel.skus != null) {
                    for (SkuCheckModel skusModel : colorSkusModel.skus) {
                        String price = skusModel.price;
                        // Cost-price orders compare costPrice instead of price throughout.
                        if (OrderType.isUserCostPrice()) {
                            price = skusModel.costPrice;
                        }
                        if (NumberUtils.compareTo(price, min) < 0) {
                            min = price;
                        }
                        if (NumberUtils.compareTo(price, max) > 0) {
                            max = price;
                        }

                    }
                }
            }

            // The last-order price needs a customer and a non-zero value on the first SKU, and it
            // is masked when sale prices are hidden.
            if (isSaleOrBookOrder() && BillingDataManager.getInstance().getDrpModel() != null) {
                if (StringUtil.toFloat(mAllData.get(0).skus.get(0).lastOrderPrice) != 0f) {
                    prlastOrderPriceStr += "上次价格" + (UserConfigManager.getIsShowSalePrice() ? CurrencyUtil.div(mAllData.get(0).skus.get(0).lastOrderPrice, "1", floatLength) : "***");
                }
            }
            mlastOrderPrice.setText(prlastOrderPriceStr);

            // An empty last-price label is removed so it takes no space.
            if (ViewEKt.isEqualsVisibility(mlastOrderPrice, View.VISIBLE) && prlastOrderPriceStr.isEmpty()) {
                ViewEKt.setNewVisibility(mlastOrderPrice, View.GONE);
            }

            // Equal min and max collapse to a single value, such as "59.00" when every SKU costs
            // 59.
            if (NumberUtils.compareTo(min, max) == 0) {
                return CurrencyUtil.div(max, "1", floatLength);
            } else {
                return CurrencyUtil.div(min, "1", floatLength) + "-" + CurrencyUtil.div(max, "1", floatLength);
            }
        }
        return "";
    }

    /**
     * True as soon as any SKU in any colour has a non-empty size. This choice decides whether the
     * size grid is used at all.
     */
    private boolean hasSize(List<ColorSkusModel> list) {
        for (ColorSkusModel colorSkusModel : list) {
            for (SkuCheckModel skusModel : colorSkusModel.skus) {
                if (!StringUtil.isEmpty(skusModel.size)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否存在有的颜色长长度名称
     */
    private boolean hasLongLengthColor(List<ColorSkusModel> list) {
        // Colour names longer than 6 characters count as long, so a 7-character name returns true.
        int length = 6;
        for (ColorSkusModel colorSkusModel : list) {
            for (SkuCheckModel skusModel : colorSkusModel.skus) {
                if (!(StringUtil.isEmpty(skusModel.color)) && skusModel.color.length() > length) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Animates the bottom panel's height between the button row alone and the button row plus the
     * keyboard, over 300 ms.
     */
    private void showOrHieKeyBoard(boolean isShow) {
        // Repeating the current state does nothing, so callers may call this freely.
        if (isShow && mKeyboardView.isShowing || !isShow && !mKeyboardView.isShowing) {
            return;
        }
        // The animated value runs 0→1 when opening and 1→0 when closing.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(isShow ? 0f : 1f,
                isShow ? 1f : 0F);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mKeyBoardLayout.getLayoutParams();
            // Height equals btnsLayout's height plus mKeyBoardHeight × value; at 0.5 with a 400 px
            // keyboard and 100 px buttons it is 300 px.
            params.height = (int) (btnsLayout.getHeight() + mKeyBoardHeight * value);
            mKeyBoardLayout.setLayoutParams(params);
        });
        valueAnimator.start();
        // The flag changes at once, not when the animation ends, so back-key handling and repeat
        // calls see the new state during the animation.
        mKeyboardView.isShowing = isShow;
        // On closing, the keyboard releases its bound input, so the next focus rebinds and runs
        // the edit-changed listener again.
        if (!isShow) {
            mKeyboardView.releaseBindEdit();
        }
    }

    /**
     * Updates the quantity summary; stocktaking shows profit and loss instead of a plain total.
     */
    private void calculateQty() {
        if (OrderType.STOCKTAKING == BillingDataManager.getInstance().orderType) {
            calculateStocktakingQty(0);
        } else {
            int addQty = 0;
            for (ColorSkusModel colorSkusModel : mAllData) {
                for (SkuCheckModel skusModel : colorSkusModel.skus) {
                    // Absolute values are summed, so a return of -3 and a sale of 5 show a total
                    // of 8.
                    addQty += Math.abs(StringEKt.parseInt(skusModel.getCheckQtyStr()));
                }
            }
            mTotalQtyText.setText("" + addQty);
        }
    }

    /**
     * Opening goes through the negative-stock confirmation first, while closing clears all counts
     * at once.
     */
    private final SlideSwitch.SlideSwitchListener filingStockSwitchListener = new SlideSwitch.SlideSwitchListener() {
        @Override
        public void open(SlideSwitch slideSwitch) {
            doCalculateStocktakingQty(1);
        }

        @Override
        public void close(SlideSwitch slideSwitch) {
            calculateStocktakingQty(-1);
        }
    };

    /**
     * Before filling counts from book stock, warns when any SKU has negative stock and lets the
     * user back out.
     */
    private void doCalculateStocktakingQty(int type) {
        if (type == 1) {
            // 收集库存为负数的商品，填充前先提示确认
            LinkedHashMap<String, ArrayList<SkuCheckModel>> linkedHashMap = new LinkedHashMap();
            // Negative-stock SKUs are grouped by style id, and LinkedHashMap keeps the styles in
            // the order first met.
            for (ColorSkusModel colorSkusModel : mAllData) {
                if (colorSkusModel.skus == null) {
                    continue;
                }
                for (SkuCheckModel skusModel : colorSkusModel.skus) {
                    if (TextUtils.isEmpty(skusModel.skuId)) {
                        continue;
                    }
                    if (NumberUtils.compareTo(skusModel.getStockQty(), "0") < 0) {
                        ArrayList<SkuCheckModel> skusModels = linkedHashMap.get(skusModel.iId);
                        if (skusModels == null) {
                            skusModels = new ArrayList();
                            linkedHashMap.put(skusModel.iId, skusModels);
                        }
                        skusModels.add(skusModel);
                    }
                }
            }

            // Message example: style A with two SKUs whose propertiesValue are p1 and p2, and
            // style B with one, give "A（p1,p2）、B" followed by the question.
            if (!linkedHashMap.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, ArrayList<SkuCheckModel>> entry : linkedHashMap.entrySet()) {
                    String key = entry.getKey();
                    ArrayList<SkuCheckModel> value = entry.getValue();
                    if (sb.length() != 0) {
                        sb.append("、");
                    }
                    StringBuilder valueSb = new StringBuilder();
                    // Property values are listed only for styles with more than one affected SKU;
                    // a single one shows the style id alone.
                    if (value.size() > 1) {
                        boolean hasSep = false;
                        for (SkuCheckModel model : value) {
                            if (valueSb.length() != 0) {
                                valueSb.append(",");
                                hasSep = true;
                            }
                            valueSb.append(model.propertiesValue);
                        }
                        if (hasSep) {
                            valueSb.insert(0, "（");
                            valueSb.append("）");
                        }
                    }
                    sb.append(key).append(valueSb);
                }


                // Builds the confirmation text and asks before filling.
                sb.append("盘后库存为负数，确认继续操作？");
                DFIosStyleHint.showNow(ActivityUtils.getCurrentActivity().getSupportFragmentManager(), sb.toString(), "取消", "确定", new DFIosStyleHint.Callback() {
                    @Override
                    public void leftClick() {
                        // Cancel turns the switch back off with its listener detached, so the
                        // reset cannot reach the close handler, which would clear every entered
                        // count.
                        mFillingStockSwitch.setSlideSwitchListener(null);
                        mFillingStockSwitch.setState(false);
                        mFillingStockSwitch.setSlideSwitchListener(filingStockSwitchListener);
                    }

                    @Override
                    public void rightClick() {
                        // Confirming fills the counts despite the negative stock.
                        calculateStocktakingQty(1);
                    }
                });
                return;
            }
        }

        // With no negative stock, the counts are filled straight away.
        calculateStocktakingQty(1);
    }

    /**
     * type 1 copies stock into each count, -1 clears every count, and 0 only recounts. All three
     * then total profit, loss, and stock before and after.
     */
    private void calculateStocktakingQty(int type) {

        String checkProfitQty = "0", checkLossQty = "0";
        String beforeStockQty = "0", afterStockQty = "0";
        // Clearing also resets each colour's total so the colour badges match the cleared SKUs.
        for (ColorSkusModel colorSkusModel : mAllData) {
            if (type == -1) {
                colorSkusModel.setCheckColorQtyStr("");
            }

            for (SkuCheckModel skusModel : colorSkusModel.skus) {
                if (TextUtils.isEmpty(skusModel.skuId)) {
                    continue;
                }
                // SKUs without a skuId are placeholders and are skipped in both filling and
                // totals.
                if (type == -1) {
                    skusModel.setCheckQtyStr("");
                } else if (type == 1) {
                    skusModel.setCheckQtyStr(skusModel.getStockQty());
                }

                String checkQty = skusModel.getCheckQtyStr();
                String stockQty = skusModel.getStockQty();
                if (TextUtils.isEmpty(checkQty)) {
                    continue;
                }
                // The difference is count minus stock; zero or more counts as profit, below zero
                // as loss.
                String changeStockQty = NumberUtils.sub(checkQty, stockQty);
                if (NumberUtils.compareTo(changeStockQty, "0") >= 0) {
                    checkProfitQty = NumberUtils.add(changeStockQty, checkProfitQty);
                } else {
                    // Loss accumulates as a positive number: stock 5 and count 3 give a difference
                    // of -2, and loss grows by 2.
                    checkLossQty = NumberUtils.sub(checkLossQty, changeStockQty);
                }

                // Only SKUs with a count contribute to the before and after totals. Stock 10 with
                // count 12 adds 10 and 12, and profit 2.
                beforeStockQty = NumberUtils.add(beforeStockQty, stockQty);
                afterStockQty = NumberUtils.add(afterStockQty, checkQty);
            }
        }

        // Shows profit and loss in large bold accent type, followed by the before and after totals
        // in brackets.
        TextViewEKt.setMoreStyle(mStocktakingNumberTv,
                TextMoreStyle.builder("盘盈 ").setTextColor(getContext().getResources().getColor(R.color.basic_one)).setTextSize(IntEKt.dp2px(14)).setTextStyle(Typeface.NORMAL).build(),
                TextMoreStyle.builder(StringEKt.formatNumber(checkProfitQty)).setTextColor(getContext().getResources().getColor(R.color.accent_primary)).setTextSize(IntEKt.dp2px(18)).setTextStyle(Typeface.BOLD).build(),
                TextMoreStyle.builder("  盘亏 ").setTextColor(getContext().getResources().getColor(R.color.basic_one)).setTextSize(IntEKt.dp2px(14)).setTextStyle(Typeface.NORMAL).build(),
                TextMoreStyle.builder(StringEKt.formatNumber(checkLossQty)).setTextColor(getContext().getResources().getColor(R.color.accent_primary)).setTextSize(IntEKt.dp2px(18)).setTextStyle(Typeface.BOLD).build(),
                TextMoreStyle.builder("（盘点前" + StringEKt.formatNumber(beforeStockQty) + " 盘点后" + StringEKt.formatNumber(afterStockQty) + "）").setTextColor(getContext().getResources().getColor(R.color.basic_two)).setTextSize(IntEKt.dp2px(13)).setTextStyle(Typeface.NORMAL).build()
        );

        // A plain recount (type 0) changes no input, so the views are redrawn only after filling
        // or clearing.
        if (type != 0) {
            if (showTypeEnum == SkusShowTypeEnum.SKUS_CROSS) {
                mCrossSkusView.notifyData();
            } else {
                mNormalSkuView.notifyData();
                mNormalSkuView.notifyAllColorBadge();
                // Clearing also empties the list view's all-quantity input, which is separate from
                // the per-SKU counts.
                if (type == -1) {
                    mNormalSkuView.getAllQtyEdit().setText("");
                }
            }
        }
    }

    /**
     * Walks the ContextWrapper chain to the Activity, because the dialog's context may be a themed
     * wrapper. It returns null when no Activity is found.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            return (Activity) cont;
        } else {
            // Recurses through getBaseContext until an Activity or a context that is not a wrapper
            // is reached.
            return cont instanceof ContextWrapper ? scanForActivity(((ContextWrapper) cont).getBaseContext()) : null;
        }
    }

    // 搜索下一个获取焦点控件
    private void searchNextFocus() {
        // 交叉视图的批量选择模式下不自动移动焦点
        if (showTypeEnum == SkusShowTypeEnum.SKUS_CROSS && mCrossSkusView.getCheckTypeEnum() != CheckTypeEnum.NORMAL) {
            showOrHieKeyBoard(false);
            return;
        }
        // The all-quantity input is the end of the sequence, so focus there (or no focus at all)
        // closes the keyboard.
        View view = mParentView.findFocus();
        if (view == null || view == mNormalSkuView.getAllQtyEdit()) {
            showOrHieKeyBoard(false);
            return;
        }
        // The grid moves across rows, and the list moves down.
        int directionType = showTypeEnum == SkusShowTypeEnum.SKUS_CROSS ? View.FOCUS_RIGHT : View.FOCUS_DOWN;
        // In the grid the next cell comes from the adapter position stored in the tag, not from a
        // focus search, so cells off screen are handled by position.
        if (view.getId() == R.id.ed_qty_cross && directionType == View.FOCUS_RIGHT) {
            int position = (int) view.getTag(R.id.ed_qty_cross);
            List<SkuCheckModel> list = mCrossSkusView.getSkusAdapter().getData();
            if (position < list.size() - 1) {
                list.get(position).isSelected = false;
                position += 1;
                boolean hasSKu = false;
                // Skips cells with an empty skuId, but never beyond the last index.
                while (!hasSKu && position < list.size() - 1) {
                    if (StringUtil.isEmpty(list.get(position).skuId)) {
                        position++;
                    } else {
                        hasSKu = true;
                    }
                }
                // The new cell is marked selected before focusing it, and its input is focused
                // only if it is currently bound to a view.
                list.get(position).isSelected = true;
                EditText editText = (EditText) mCrossSkusView.getSkusAdapter().getViewByPosition(position, R.id.ed_qty_cross);
                if (editText != null) {
                    editText.requestFocus();
                }
                return;
            }
            showOrHieKeyBoard(false);
            return;
        }
        // Focus search finds only views that are laid out, so a row scrolled off screen yields
        // null.
        View nextView = mParentView.focusSearch(view, directionType);
        if (nextView == null) {
            // 下一个获取不到时，滚动列表后再查找
            if (view.getId() == R.id.ed_checked_qty) {
                // The next row's position comes from the tag stored on the input under
                // R.id.point0.
                Object positionTag = view.getTag(R.id.point0);
                if (positionTag != null) {
                    int position = (int) positionTag;

                    RecyclerView recyclerView = mNormalSkuView.getRecyclerView();
                    NormalSkuAdapter adapter = mNormalSkuView.getAdapter();
                    position += 1;
                    if (null == adapter || null == recyclerView) {
                        showOrHieKeyBoard(false);
                        return;
                    }
                    List<SkuCheckModel> list = adapter.getData();
                    if (list == null || list.size() <= position) {
                        showOrHieKeyBoard(false);
                        return;
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // When a single row is visible, the list jumps straight to the target with a
                    // 20 px offset; otherwise it scrolls smoothly.
                    if (layoutManager.findFirstVisibleItemPosition() == layoutManager.findLastVisibleItemPosition()) {
                        layoutManager.scrollToPositionWithOffset(position, 20);
                    } else {
                        recyclerView.smoothScrollToPosition(position);
                    }
                    int finalDirectionType = directionType;
                    // Waits 50 ms so the newly scrolled row is laid out before searching again;
                    // any exception from the search is swallowed.
                    Platform.get().executeDelay(() -> {
                        try {
                            View scrollNextView = mParentView.focusSearch(view, finalDirectionType);
                            if (scrollNextView != null) {
                                scrollNextView.requestFocus();
                            }
                        } catch (Exception ignored) {
                        }
                    }, 50);
                    return;
                }
            }
            showOrHieKeyBoard(false);
            return;
        } else {
            // A price cell reached from a quantity input leads to the quantity input on its right
            // (tv_qty_size). If none is found, the keyboard closes.
            if (nextView.getId() == R.id.tv_sale_price) {
                // 下一个是销售价时，尝试跳到其右侧的数量输入框
                if (view.getId() == R.id.tv_sale_price) {
                    // nothing
                } else {
                    View next = mParentView.focusSearch(nextView, View.FOCUS_RIGHT);
                    if (next != null && next.getId() == R.id.tv_qty_size) {
                        next.requestFocus();
                        return;
                    }
                    showOrHieKeyBoard(false);
                    return;
                }
            }
            // Plain case: focus the next input, which rebinds the keyboard through its bind
            // listener.
            nextView.requestFocus();
        }
    }

    /**
     * Fired when a price is changed elsewhere; any named price is dropped because the price no
     * longer matches it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changePriceTv(BillingSkusDialogChangePriceEvent event) {
        if (mAllData == null) return;
        mPriceText.setText(getRangPrice());
        // Descriptions are cleared only when a named price was active; the label is reset to "改价"
        // in both cases.
        if (!mOtherPriceTv.getText().equals("改价")) {
            for (ColorSkusModel colorSkusModel : mAllData) {
                for (SkuCheckModel skusModel : colorSkusModel.skus) {
                    skusModel.fixedPriceDesc = "";
                }
            }
        }
        mOtherPriceTv.setText("改价");
    }

    /**
     * Receives fresh stock per skuId after a warehouse or stock change. It refreshes the warehouse
     * name and copies stock fields into the matching SKUs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HashMap<String, StockModel> changeStocks) {
        // The warehouse name updates even before data loads, because the null check on mAllData
        // comes afterwards.
        setWms();
        if (mAllData == null) return;
        boolean hasStockChange = false;
        for (ColorSkusModel colorSkusModel : mAllData) {
            for (SkuCheckModel skusModel : colorSkusModel.skus) {
                // Only SKUs present in the map are updated, and placeholders with no skuId are
                // skipped.
                if (!StringUtil.isEmpty(skusModel.skuId) && changeStocks.containsKey(skusModel.skuId)) {
                    StockModel stockModel = changeStocks.get(skusModel.skuId);
                    skusModel.stockQty = stockModel.stockQty;
                    skusModel.saleQty = stockModel.saleQty;
                    skusModel.stockActualQty = stockModel.qty;
                    skusModel.lockOrderable = stockModel.lockOrderable;
                    skusModel.usableQty = stockModel.usableQty;
                }
                // 调拨单如果库存有改变，就校验一下，库存够不够调拨
                if (!hasStockChange && OrderType.REQUISITION == BillingDataManager.getInstance().orderType && NumberUtils.compareTo(skusModel.getCheckQtyStr(), "0") > 0) {
                    // One SKU whose positive requisition count is above its new stock is enough to
                    // raise the warning, and later SKUs are not checked.
                    if (NumberUtils.compareTo(skusModel.getStockQty(), skusModel.getCheckQtyStr()) < 0) {
                        hasStockChange = true;
                    }
                }
            }
        }

        // 调拨库存不够 弹窗提示
        if (hasStockChange) {
            Platform.get().executeDelay(() -> {
                DFIosStyleHint.showIKnow(((BaseActivity) ((ContextThemeWrapper) BillingSkusDialog.this
                        .getContext()).getBaseContext()).getSupportFragmentManager(), "有调拨数量大于库存的商品，请确认");
            }, 500);
        }
        // Only the list view is refreshed here; the grid is not redrawn in this handler.
        if (showTypeEnum != SkusShowTypeEnum.SKUS_CROSS) {
            mNormalSkuView.notifyData();
        }
    }

    /**
     * Keeps the grid's "group" and "all" batch switches mutually exclusive and maps them to the
     * grid's check mode.
     */
    private final SlideSwitch.SlideSwitchListener slideSwitchListener = new SlideSwitch.SlideSwitchListener() {
        @Override
        public void open(SlideSwitch slideSwitch) {
            // Opening one turns the other off (second argument false), then sets GROUP or ALL.
            if (slideSwitch == mCrossGroupSwitch) {
                mCrossAllSwitch.setState(false, false);
            } else {
                mCrossGroupSwitch.setState(false, false);
            }
            mCrossSkusView.setCheckTypeEnum(slideSwitch == mCrossGroupSwitch ? CheckTypeEnum.GROUP : CheckTypeEnum.ALL);
        }

        @Override
        public void close(SlideSwitch slideSwitch) {
            // Closing either switch returns the grid to single-cell entry.
            mCrossSkusView.setCheckTypeEnum(CheckTypeEnum.NORMAL);
        }
    };

    // 销售单、预订单
    private boolean isSaleOrBookOrder() {
        // Sale and booking orders share payment records, the other-price picker and last-order
        // prices.
        return OrderType.SALE_ORDER == BillingDataManager.getInstance().orderType || OrderType.BOOK_ORDER == BillingDataManager.getInstance().orderType;
    }

}
