/*
 * Shows a product's SKUs grouped by color and lets the user set how many of each SKU go onto the
 * current order, one size row at a time or through a bulk quantity box with plus and minus
 * buttons. setList stores the color groups, feeds their names to ColorCheckManager for the color
 * tabs, and then setShowTypeEnum loads the rows of either the selected color or every color into
 * NormalSkuAdapter. Each quantity change is checked against the order type and flags held by
 * BillingDataManager, the permissions from MenuConfigManager and the stock limits from
 * MinSaleStockHelper. Accepted changes are written into the SkuCheckModel objects, after which
 * color badges are recounted and onQtyChangedListener is told. mAllData, mColorPosition,
 * mShowTypeEnum, mIsAllSkuChooseStatus and hasSkuCanReturn are shared by all these paths, so
 * setList must run before anything that indexes mAllData, and bindKeyboardView must run before the
 * bulk box can take focus.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.LongTouchListener;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.dialog.DFIonStyleCheckHint;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.event.BillingSkusDialogChangePriceEvent;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.PricePwdCheckHelper;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.DFModifyPrice;
import com.tortarel.juhuotong.speed.ui.MinSaleStockHelper;
import com.tortarel.juhuotong.speed.ui.home.adapter.NormalSkuAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.SkuCheckChangeMessage;
import com.tortarel.juhuotong.speed.ui.home.model.SkusShowTypeEnum;
import com.tortarel.juhuotong.speed.util.UpdateOrderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class NormalSkusView extends FrameLayout {
    /**
     * Set through setIsGift, which also passes the flag to the adapter and to every SKU; while it
     * is true, tapping the price header does nothing.
     */
    public boolean isGift; //是否赠送模式
    /**
     * SKUS_COLOR shows one color's rows with the color tabs visible; any other value flattens the
     * rows of every color into one list and hides the tabs.
     */
    private SkusShowTypeEnum mShowTypeEnum = SkusShowTypeEnum.SKUS_COLOR;
    private ColorCheckManager colorCheckManager;
    /**
     * Color names in the same order as mAllData, rebuilt by setList and handed to
     * ColorCheckManager, so tab index i matches mAllData.get(i).
     */
    private String[] colors = null;
    /**
     * Index into mAllData of the selected color, updated by the tab callback in initView and by
     * setmColorPosition.
     */
    private int mColorPosition = 0;
    private boolean mHasLongLengthColor = false;
    private TextView mStockTipText;
    private TextView mPriceTipText;
    private TextView mPackQtyText;
    private View mSpecTipText;
    private TextView mSelectedTipText;
    private EditText mAllQtyEdit;
    private View mAllAddBtn;
    private View mAllDelBtn;
    private RecyclerView mRecyclerView;
    private ViewGroup mSwitchStockBtn;
    private NormalSkuAdapter mAdapter;
    private KeyBordView mKeyboardView;
    /**
     * Null until setList runs; setIsGift, notifyPositionColorBadge and the plus/minus paths index
     * it directly, so setList has to come first.
     */
    List<ColorSkusModel> mAllData;
    /**
     * When true, bulk edits reach every color and a row's plus or minus changes the same size in
     * every color.
     */
    public boolean mIsAllSkuChooseStatus;
    /**
     * Only setmColorPosition sets this, and only to true; once set, quantity signs follow each
     * SKU's billType and the negative key is offered on the keyboard.
     */
    private boolean mIsFromBillingPage;
    /**
     * Called with two empty strings whenever a badge refresh asks for it, so listeners re-read the
     * totals themselves.
     */
    private OnCommitListener onQtyChangedListener;
    /**
     * Cleared by setShowTypeEnum and raised by getFilterNoSkuIdSkus; while false, the bulk minus
     * button refuses to go below zero and the input filter rejects negative totals.
     */
    private boolean hasSkuCanReturn = false;

    /**
     * Receives the full stock label (for example a four-character name) that the stock column
     * switched to.
     */
    interface OnStockTypeShowChangeListener {
        void onStockTypeShowChange(String showStockType);
    }

    OnStockTypeShowChangeListener onStockTypeShowChangeListener;


    public NormalSkusView(Context context) {
        this(context,null);
    }

    public NormalSkusView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Every constructor ends here; the layout is inflated and listeners are attached before any
     * public setter can run, so setters can rely on the views and mAdapter existing.
     */
    public NormalSkusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initListener();
    }

    public void setIsGift(boolean isGift) {
        this.isGift = isGift;
        // The header colour depends on the gift flag, and the adapter is told before the SKUs are
        // marked; the loop needs mAllData, so setList must have run.
        mPriceTipText.setTextColor(Color.parseColor(isGift?"#262A2E":"#507CF7"));
        mAdapter.setIsGift(isGift);
        for (ColorSkusModel model:mAllData){
            for (SkuCheckModel skuCheckModel:model.skus){
                skuCheckModel.isGift = isGift;
            }
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_normal_skus, this);
        // On a tab change the callback reloads the rows of the new color (SKUs without skuId
        // removed), copies that color's stored bulk quantity into the edit box and forwards the
        // position with a null second argument.
        colorCheckManager = new ColorCheckManager(getContext(), findViewById(R.id.layout_colors), (colorPos, lastPos) -> {
            mColorPosition = colorPos;
            if (mAllData != null && (colorPos > -1 && colorPos < mAllData.size())) {
                ArrayList<SkuCheckModel> list = getFilterNoSkuIdSkus(mAllData.get(colorPos).skus);
                mAdapter.setNewData(list);
                mAllQtyEdit.setText(mAllData.get(colorPos).getCheckColorQtyStr());
                // setText moves the caret, so when the box is being typed in the caret is put back
                // at the end.
                if (mAllQtyEdit.hasFocus()) {
                    mAllQtyEdit.setSelection(mAllQtyEdit.getText().toString().length());
                }
                if(onColorCheckChangeListener!=null){
                    onColorCheckChangeListener.onCheckChanged(colorPos,null);
                }
            }
        });
        mStockTipText = findViewById(R.id.tv_stock_tip);
        mPriceTipText = findViewById(R.id.tv_price_tip);
        // In box mode the header gets a second line whose "已选" part is styled by the next call,
        // while the separate selected label is hidden and the pack quantity title is shown.
        mPriceTipText.setText(BillingDataManager.getInstance().isBoxMode()?"价格\n已选":"价格");
        StringUtil.setSignedTxtSpan(mPriceTipText,0,Color.parseColor("#262A2E"),0,"已选");
        mSelectedTipText = findViewById(R.id.tv_selected_tip);
        mSelectedTipText.setVisibility(BillingDataManager.getInstance().isBoxMode() ? View.GONE: View.VISIBLE);
        mPackQtyText = findViewById(R.id.tv_pack_qty_title);
        mPackQtyText.setVisibility(BillingDataManager.getInstance().isBoxMode() ? View.VISIBLE : View.GONE);
        mAllQtyEdit = findViewById(R.id.ed_qty_all);
        // The bulk box starts unfocusable; the touch listener makes it focusable on demand and the
        // focus listener turns this off again when focus leaves.
        mAllQtyEdit.setFocusableInTouchMode(false);
        mAllQtyEdit.setFocusable(false);
        mAllAddBtn = findViewById(R.id.btn_add_all);
        mAllDelBtn = findViewById(R.id.btn_minus_all);
        mRecyclerView = findViewById(R.id.rv_skus_normal);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSwitchStockBtn = findViewById(R.id.layout_switch_stock_type);
        mSpecTipText = findViewById(R.id.tv_spec_tip);
        mAdapter = new NormalSkuAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // showStockType is a comma-separated list of stock labels; for sales orders, the purchase
        // in-transit entry only turns on the adapter's on-way column and is removed from the
        // switchable labels. Example: "可用库存,采购在途,实际库存" gives showOnWayQty true and the labels
        // [可用库存, 实际库存].
        String showStockType = BillingDataManager.getInstance().showStockType;
        List<String> showList = null;
        if (StringUtil.isNotEmpty(showStockType)) {//默认第一个
            if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {//销售可以指定显示库存
                mAdapter.showOnWayQty = showStockType.contains("采购在途");
                showList = StringUtil.stringToList(showStockType, ",");
                showList.remove("采购在途");
            }
        }
        // Requisitions always switch between the same two labels, whatever showStockType holds.
        if (BillingDataManager.getInstance().orderType == OrderType.REQUISITION) {//调拨
            showList = new ArrayList<>();
            showList.add("可用库存");
            showList.add("实际库存");
        }
        if (showList != null && !showList.isEmpty()) {//指定库存文案
            // Labels of four or more characters are shown as their first two characters, a line
            // break and "库存"; three-character labels are shown as they are; labels of two
            // characters or fewer leave both the header and the adapter unchanged. Example: "实际库存"
            // becomes "实际\n库存".
            String s = showList.get(0);
            if (s.length() > 2) {
                if (s.length() > 3) {
                    mStockTipText.setText(s.substring(0, 2) + "\n库存");
                } else {
                    mStockTipText.setText(s);
                }
                mAdapter.setShowStockType(s);
                if (onStockTypeShowChangeListener != null) {
                    onStockTypeShowChangeListener.onStockTypeShowChange(s);
                }
            }
            // With fewer than two labels there is nothing to switch to, so the switch is disabled
            // and its second child is hidden.
            if (showList.size() < 2) {
                mSwitchStockBtn.setEnabled(false);
                mSwitchStockBtn.getChildAt(1).setVisibility(View.GONE);
            }
        } else {//没有可切换的库存
            mSwitchStockBtn.setEnabled(false);
            mSwitchStockBtn.getChildAt(1).setVisibility(View.GONE);
        }
        // Buy orders always show the on-way column, even when showStockType did not ask for it.
        if (BillingDataManager.getInstance().orderType == OrderType.BUY_ORDER) {
            mAdapter.showOnWayQty = true;
        }
        // Requisitions and stocktaking hide the price header.
        mPriceTipText.setVisibility(BillingDataManager.getInstance().orderType == OrderType.REQUISITION || BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING ? View.GONE : View.VISIBLE);

        // All three bulk controls share one visibility rule and are hidden together.
        mAllAddBtn.setVisibility(isQtyHandleVisible()?View.VISIBLE:View.GONE);
        mAllDelBtn.setVisibility(isQtyHandleVisible()?View.VISIBLE:View.GONE);
        mAllQtyEdit.setVisibility(isQtyHandleVisible()?View.VISIBLE:View.GONE);
    }

    /**
     * True only when neither update-order tip string is set and the order is not unicode billing,
     * so editing an existing order hides the bulk controls.
     */
    private boolean isQtyHandleVisible(){
        //更新订单不能直接修改数量
        return  StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString()) &&
                !isUnicodeBilling() && StringUtil.isEmpty(UpdateOrderUtil.getUpdatePurchaseOrderQtyTipString());
    }

    /**
     * Called after each tab change from the ColorCheckManager callback in initView.
     */
    public ColorCheckManager.OnCheckChangedListener onColorCheckChangeListener;
    public void setOnColorCheckChangeListener(ColorCheckManager.OnCheckChangedListener checkChangeListener){
        onColorCheckChangeListener = checkChangeListener;
    }

    //不可退货 但设置为不能进入不能退货，可能出现不能添加的情况~
    private ArrayList<SkuCheckModel> getFilterNoSkuIdSkus(ArrayList<SkuCheckModel> skusNormal) {
        // Builds a new list without SKUs that have an empty skuId. As a side effect it raises
        // hasSkuCanReturn when any kept SKU is returnable, and always raises it for orders that
        // are not sales; it never lowers the flag, which is left to setShowTypeEnum.
        ArrayList<SkuCheckModel> list = new ArrayList<>();
        if (skusNormal != null) {
            for (SkuCheckModel sku : skusNormal) {
                if (StringUtil.isEmpty(sku.skuId)) {
                    continue;
                }
                if(!sku.notReturnSku){
                    hasSkuCanReturn = true;
                }
                list.add(sku);
            }
        }
        if(BillingDataManager.getInstance().orderType!= OrderType.SALE_ORDER){
            hasSkuCanReturn = true;
        }
        // The flag may have just changed, so the bulk minus button's dimming is recomputed here.
        setAllMinusBtnAlpha();
        return list;
    }

    /**
     * Dims the bulk minus button to 0.3 when a sales order has no returnable SKU and the box shows
     * zero, or when a non-negative order type is active and the box shows zero or less. Example: a
     * non-negative type with "0" in the box gives 0.3. Only the look changes; doMuchDelOrAddQty
     * still makes its own checks.
     */
    private void setAllMinusBtnAlpha(){
        OrderType orderType = BillingDataManager.getInstance().orderType;
        String oldQty = mAllQtyEdit.getText().toString();
        boolean alphaEnable;
        if(orderType== OrderType.SALE_ORDER && !hasSkuCanReturn && 0==NumberUtils.compareTo(oldQty,"0")){
            alphaEnable = false;
        }else if(!TextUtils.isEmpty(OrderType.getNotNegativeType()) && NumberUtils.compareTo(oldQty, "0")<=0){
            alphaEnable = false;
        }else{
            alphaEnable = true;
        }
        mAllDelBtn.setAlpha(alphaEnable?1:0.3f);
    }

    public NormalSkuAdapter getAdapter() {
        return mAdapter;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public EditText getAllQtyEdit() {
        return mAllQtyEdit;
    }

    /**
     * The adapter is given the same keyboard, so row edits and the bulk box share one keyboard
     * view.
     */
    public void bindKeyboardView(KeyBordView view) {
        this.mKeyboardView = view;
        if (mAdapter != null) {
            mAdapter.bindKeyboardView(mKeyboardView);
        }
    }

    /**
     * In take-all mode the bulk box loses focus and the keyboard is closed; all rows are redrawn
     * in every case.
     */
    public void notifyTakeAll() {
        if (UserConfigManager.getIsTakeAll()) {
            if (mAllQtyEdit != null) {
                mAllQtyEdit.clearFocus();
                mKeyboardView.dismiss();
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setmColorPosition(int mColorPosition) {
        // A position at or past the size is clamped to the last color, and a negative one to 0.
        // The later bound check then skips the data reload when there are no colors.
        if (mColorPosition >= mAllData.size()) {
            mColorPosition = mAllData.size() - 1;
        }
        if (mColorPosition < 0) {
            mColorPosition = 0;
        }
        this.mColorPosition = mColorPosition;
        // From here on the view works in billing-page mode: quantity signs follow each SKU's
        // billType, and no path turns this off again.
        mIsFromBillingPage = true;
        mSelectedTipText.setVisibility(View.GONE);
        mAdapter.setmIsFromBillingPage(true);
        colorCheckManager.check(mColorPosition);
        // Rows are reloaded only in color mode; in all-SKU mode the full list already on show is
        // kept.
        if (mAllData != null && (mColorPosition > -1 && mColorPosition < mAllData.size()) && (mShowTypeEnum == SkusShowTypeEnum.SKUS_COLOR)) {
            ArrayList<SkuCheckModel> list = getFilterNoSkuIdSkus(mAllData.get(mColorPosition).skus);
            mAdapter.setNewData(list);
        }

    }

    public int getmColorPosition() {
        return mColorPosition;
    }

    /**
     * Keeps the given list itself, not a copy, takes one color name per group, builds the tabs,
     * and reapplies the current show type to load rows and badges.
     */
    public void setList(List<ColorSkusModel> list) {
        mAllData = list;
        colors = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            colors[i] = list.get(i).color;
        }
        colorCheckManager.initData(colors);
        setShowTypeEnum(mShowTypeEnum);
    }

    /**
     * Before switching, the bulk box is synced from the data using the previous mode. In
     * all-choose or all-SKU mode it is changed only when every color has the same stored quantity:
     * "2","2","2" gives 3 matches out of 3, so "2" is shown, while "2","3" leaves the box as it
     * was.
     */
    public void setShowTypeEnum(SkusShowTypeEnum skusShowTypeEnum) {
        // Reset so the filter below recomputes whether any shown SKU may be returned.
        hasSkuCanReturn = false;
        if (mAllQtyEdit != null && mAllData != null && mColorPosition < mAllData.size()) {
                if (mIsAllSkuChooseStatus || mShowTypeEnum == SkusShowTypeEnum.SKUS_ALL) {
                    //全适配-全选情况 单尺码用色码信息
                    String qty = mAllData.get(0).getCheckColorQtyStr();
                    int isSame = 0;
                    for (ColorSkusModel colorSkusModel : mAllData) {
                        if (NumberUtils.compareTo(colorSkusModel.getCheckColorQtyStr(), qty) == 0) {
                            isSame++;
                        }
                    }
                    if (isSame == mAllData.size()) {
                        mAllQtyEdit.setText(mAllData.get(mColorPosition).getCheckColorQtyStr());
                    }
                } else {
                    mAllQtyEdit.setText(mAllData.get(mColorPosition).getCheckColorQtyStr());
                }

        }
        mShowTypeEnum = skusShowTypeEnum;
        colorCheckManager.setVisible(mShowTypeEnum == SkusShowTypeEnum.SKUS_COLOR);
        mAdapter.setShowTypeEnum(mShowTypeEnum);
        if (mAllData == null) {
            return;
        }
        // Color mode lists the selected color's SKUs; other modes join every color's SKUs in
        // mAllData order.
        ArrayList<SkuCheckModel> list = new ArrayList<>();
        if (mShowTypeEnum == SkusShowTypeEnum.SKUS_COLOR) {
            list.addAll(mAllData.get(mColorPosition).skus);
        } else {
            for (ColorSkusModel model : mAllData) {
                list.addAll(model.skus);
            }
        }
        ArrayList<SkuCheckModel> filterList = getFilterNoSkuIdSkus(list);
        mAdapter.setNewData(filterList);
        // Badges belong to the tabs, which are shown only in color mode.
        if (mShowTypeEnum == SkusShowTypeEnum.SKUS_COLOR) {
            notifyAllColorBadge();
        }
    }

    public String getShowStockType() {
        return mAdapter.getShowStockType();
    }

    private void initListener() {
        // Changing the price needs the price password first; gifts have no price to change.
        mPriceTipText.setOnClickListener(v -> {
            if (isGift) {
                return;
            }
            showColorPriceUpdateDialog();
        });
        // Rebuilds the same label list as initView and compares it with the header text, with its
        // line break removed. The current label is removed and the first one left is shown, so two
        // labels toggle: [可用库存, 实际库存] showing "可用\n库存" switches to "实际\n库存". If the header text
        // matches no label, nothing changes.
        mSwitchStockBtn.setOnClickListener(v -> {
            String curType = mStockTipText.getText().toString();
            List<String> showList = new ArrayList<>();
            if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                showList = StringUtil.stringToList(BillingDataManager.getInstance().showStockType, ",");
                showList.remove("采购在途");
            }
            if (BillingDataManager.getInstance().orderType == OrderType.REQUISITION) {
                showList.add("可用库存");
                showList.add("实际库存");
            }
            if (showList.size() > 1 && showList.contains(curType.replace("\n", ""))) {
                showList.remove(curType.replace("\n", ""));
                String s = showList.get(0);
                if (s.length() > 2) {
                    if (s.length() > 3) {
                        mStockTipText.setText(s.substring(0, 2) + "\n库存");
                    } else {
                        mStockTipText.setText(s);
                    }
                    mAdapter.setShowStockType(s);
                    if (onStockTypeShowChangeListener != null) {
                        onStockTypeShowChangeListener.onStockTypeShowChange(s);
                    }
                }
            }
        });
        // Row plus and minus taps are ignored in take-all mode.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (UserConfigManager.getIsTakeAll()) {
                return;
            }
            doDelOrAddQty(view, position, true);
        });
        // Repeats while a row button is held; the button's tag holds its adapter position, and
        // doDelOrAddQty returns false when a check refuses the change.
        mAdapter.setLongTouchListener(new LongTouchListener() {
            @Override
            public boolean onSelfGrowth(View v) {
                if (UserConfigManager.getIsTakeAll()) {
                    return false;
                }
                int position = (int) v.getTag();
                return doDelOrAddQty(v, position, true);
            }
        });
        // A quantity typed into a row refreshes the current color's badge, which also notifies
        // listeners; with no tabs shown, listeners are notified directly.
        mAdapter.setOnCommitListener((s, skuId) -> {
            if (mShowTypeEnum == SkusShowTypeEnum.SKUS_COLOR) {
                notifyPositionColorBadge(mColorPosition, true);
            } else {
                notifyQtyChanged();
            }
        });
        // The keyboard's extra key offers "-" only when no non-negative type is active and,
        // outside the billing page, the user does not hold sale-only permission.
        mAllQtyEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                boolean onlySaleOrder = !mIsFromBillingPage && MenuConfigManager.hasOnlySalePermission();
                mKeyboardView.setPointText(!TextUtils.isEmpty(OrderType.getNotNegativeType()) || onlySaleOrder ? "" : "-");
                mKeyboardView.bindEdit(mAllQtyEdit);
            } else {
                mAllQtyEdit.setFocusableInTouchMode(false);
                mAllQtyEdit.setFocusable(false);
            }
        });
        // Returning false lets the EditText still handle the touch after it has been made
        // focusable and has asked for focus.
        mAllQtyEdit.setOnTouchListener((v, event) -> {
            mAllQtyEdit.setFocusableInTouchMode(true);
            mAllQtyEdit.setFocusable(true);
            mAllQtyEdit.requestFocus();
            return false;
        });
        // Reacts only while the box has focus, so the setText calls made by code while the box is
        // unfocused do not reapply quantities.
        mAllQtyEdit.addTextChangedListener(new FloatTextWatcher(8, 4) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (mAllQtyEdit.isFocused()) {

                    BillingDataManager manager = BillingDataManager.getInstance();
                    // In return-only contexts a positive number typed in is turned negative. The
                    // setText below runs this watcher again with the negative text, which then
                    // takes the else branch: typing "3" becomes "-3", and -3 is applied. The caret
                    // is moved to the end after 100 ms.
                    boolean isPurchaseOutBilling = !mIsFromBillingPage && manager.orderType == OrderType.PURCHASE_ORDER && manager.hasOrder() && manager.inOutEnum == InOutEnum.OUT;
                    if (((!mIsFromBillingPage && MenuConfigManager.hasOnlyReturnPermission()) || isPurchaseOutBilling || (mIsFromBillingPage && mAllData.get(mColorPosition).skus.get(0).billType == BillType.RETURN))
                            && StringUtil.toInt(mAllQtyEdit.getText().toString()) > 0) {
                        //纯退货状态下，直接显示负数
                        mAllQtyEdit.setText("-" + mAllQtyEdit.getText().toString());
                        mAllQtyEdit.postDelayed(() -> mAllQtyEdit.setSelection(mAllQtyEdit.getText().toString().length()), 100);
                    } else {
                        // Choose-all or all-SKU mode spreads the value over every color; otherwise
                        // only the selected color changes.
                        if (mIsAllSkuChooseStatus || mShowTypeEnum == SkusShowTypeEnum.SKUS_ALL) {
                            doAllSkuCheckedQtyChange(mAllQtyEdit.getText().toString());
                        } else { //选中分色
                            doColorSkuCheckedQtyChange(mColorPosition, mAllQtyEdit.getText().toString(), true);
                        }
                    }
                    // Stored for both passes of a sign flip, so the color keeps the last text
                    // shown.
                    setColorCheckedQty(mAllQtyEdit.getText().toString());
                }
            }
        });

        // Builds the text that would result from inserting the typed characters at the caret. It
        // accepts when returns are possible and no non-negative type is active, or when that text
        // parses to zero or more. Otherwise it returns the current text, with a lone "-" treated
        // as empty, in place of the typed characters and moves the caret to that text's length.
        mAllQtyEdit.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            //可退货且无非负限制，或结果不小于0时放行
            if ((hasSkuCanReturn && TextUtils.isEmpty(OrderType.getNotNegativeType()))
                    || StringUtil.toInt(new StringBuilder(dest.toString()).insert(dstart, source).toString()) >= 0) {
                return null;
            }
            if(!hasSkuCanReturn){
                ToastUtil.getInstance().showToast("此商品不支持退货");
            }
            String oldText = mAllQtyEdit.getText().toString();
            if (oldText.equals("-")) {
                oldText = "";
            }
            mAllQtyEdit.setSelection(oldText.length());
            return oldText;
        }});
        mAllAddBtn.setOnClickListener(onAllQtyClickListener);
        mAllDelBtn.setOnClickListener(onAllQtyClickListener);
        mAllAddBtn.setOnTouchListener(longTouchListener);
        mAllDelBtn.setOnTouchListener(longTouchListener);
    }
    /**
     * A tap and a held press on either bulk button both go through doMuchDelOrAddQty with the
     * requisition stock check on.
     */
    private final OnClickListener onAllQtyClickListener = v -> {
        doMuchDelOrAddQty(v,true);
    };
    private final LongTouchListener longTouchListener = new LongTouchListener() {
        @Override
        public boolean onSelfGrowth(View v) {
            return doMuchDelOrAddQty(v, true);
        }
    };

    private void showColorPriceUpdateDialog() {
        // A failed password check does nothing; the view's context is unwrapped to its Activity
        // and cast to BaseActivity.
        PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) scanForActivity(getContext()), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
            @Override
            public void onCheckPwdSuccess() {
                showUpdateGoodsPricePopu();
            }

            @Override
            public void onCheckPwdFail() {

            }
        });
    }

    private void showUpdateGoodsPricePopu() {
        // The dialog is given only the selected color. On confirm every SKU of that color gets the
        // new price, written to costPrice or price depending on OrderType.isUserCostPrice, and
        // then a BillingSkusDialogChangePriceEvent is posted on the default EventBus.
        DFModifyPrice updatePricePopu = DFModifyPrice.newInstance(new ArrayList<ColorSkusModel>() {{
            add(mAllData.get(mColorPosition));
        }}, (isRight, dPrice, map) -> {
            if (!isRight) return;
            for (SkuCheckModel m : mAllData.get(mColorPosition).skus) {
                if (OrderType.isUserCostPrice()) {
                    m.costPrice = dPrice;
                } else {
                    m.price = dPrice;
                }
            }

            mAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new BillingSkusDialogChangePriceEvent());
        });
        // If newInstance returns null, nothing is shown.
        if (updatePricePopu == null) return;
        updatePricePopu.showNow(((BaseActivity) scanForActivity(getContext())).getSupportFragmentManager(), "DFModifyPrice");
    }

    /**
     * Stores the bulk quantity on every color in choose-all or all-SKU mode, otherwise on the
     * selected color in color mode only. The minus dimming that follows reads the edit box, not
     * checkQty.
     */
    private void setColorCheckedQty(String checkQty) {
        if (mAllQtyEdit != null) {
            if (mIsAllSkuChooseStatus || mShowTypeEnum == SkusShowTypeEnum.SKUS_ALL) {
                for (ColorSkusModel colorSkusModel : mAllData) {
                    colorSkusModel.setCheckColorQtyStr(checkQty);
                }
            } else {
                if (mShowTypeEnum == SkusShowTypeEnum.SKUS_COLOR)
                    if (mColorPosition < mAllData.size()) {
                        mAllData.get(mColorPosition).setCheckColorQtyStr(checkQty);
                    }
            }
        }
        setAllMinusBtnAlpha();
    }

    public void notifyData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 多个颜色都设置数量
     *
     * @param oldQty
     */
    private void doAllSkuCheckedQtyChange(String oldQty) {
        // Applies the quantity to each color without a per-color refresh, then redraws once and
        // recounts every badge, which notifies listeners once.
        if (mAllData != null) {
            for (int i = 0; i < mAllData.size(); i++) {
                doColorSkuCheckedQtyChange(i, oldQty, false);
            }
            mAdapter.notifyDataSetChanged();
            notifyAllColorBadge();
        }
    }

    /**
     * 分颜色都描述 oldQty
     * 1.销售出大于库存调整数量为库存（不可修改）
     * 2.采购入大于最小订货量调整（不可修改）
     */
    private void doColorSkuCheckedQtyChange(int position, String oldQty, boolean isRefresh) {
        // Sets one quantity on every SKU of a color that has a skuId. In billing-page or
        // non-negative mode the sign is adjusted to each SKU's billType; the adjusted oldQty
        // carries over to the next SKU and to the final setText. Example: "-2" on a SALE SKU
        // becomes "2".
        OrderType orderType = BillingDataManager.getInstance().orderType;
        if (mAllData != null && (position > -1 && position < mAllData.size())) {
            for (SkuCheckModel sku : mAllData.get(position).skus) {
                if (StringUtil.isEmpty(sku.skuId)) {
                    continue;
                }
                if(mIsFromBillingPage || !TextUtils.isEmpty(OrderType.getNotNegativeType())) { //修改单 或者 采购退货 销售退货 需要处理负数
                    if (sku.billType == BillType.SALE && NumberUtils.compareTo(oldQty, "0") < 0) {
                        oldQty = NumberUtils.abs(oldQty);
                    } else if (sku.billType == BillType.RETURN && NumberUtils.compareTo(oldQty, "0") > 0) {
                        oldQty = "-" + oldQty;
                    }
                }
                if(orderType== OrderType.SALE_ORDER && sku.notReturnSku && NumberUtils.compareTo(oldQty,"0")<0){
                    continue;//不可退货 跳过设置负数量
                }
                // If the helper accepts the quantity it is stored. Otherwise it is capped at the
                // available quantity: available 5 and requested "8" stores "5". When nothing is
                // available, the SKU keeps its old quantity.
                if (isCheckQtyAvailAble(sku, oldQty)) {
                    sku.setCheckQtyStr(oldQty);
                }else{
                    int availAbleQty = MinSaleStockHelper.getAvailAbleQty(sku, mIsFromBillingPage);
                    if(availAbleQty>0){
                        String qty = NumberUtils.compareTo(String.valueOf(availAbleQty),oldQty)>0?oldQty:String.valueOf(availAbleQty);
                        sku.setCheckQtyStr(qty);
                    };
                }
            }
            // Single-color callers refresh here; doAllSkuCheckedQtyChange passes false and
            // refreshes once after its loop.
            if (isRefresh) {
                mAdapter.notifyDataSetChanged();
                notifyPositionColorBadge(position, true);
            }
            // Written back only when unfocused so the user's typing is not replaced and the
            // watcher is not run again.
            if (!mAllQtyEdit.isFocused()) {
                mAllQtyEdit.setText(oldQty);
            }
        }
    }


    private boolean doMuchDelOrAddQty(View v,boolean isCheckOverStock) {
        // Clearing focus first means the box is unfocused when setText runs at the end, so its
        // watcher does not apply the quantity a second time.
        View focus = findFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        BillingDataManager manager = BillingDataManager.getInstance();
        String oldQty = mAllQtyEdit.getText().toString();
        String newQty = "0";
        // These labels only make up the toast texts: sales orders say sale and return, other order
        // types say into and out of the warehouse.
        String strSale = manager.orderType == OrderType.SALE_ORDER ? "销售" : "进仓";
        String strReturn = manager.orderType == OrderType.SALE_ORDER ? "退货" : "退仓";
        if (v == mAllAddBtn) {
            // In purchase-return contexts, adding from exactly zero is refused because the total
            // would turn positive; from -3 the total may still go up to -2.
            boolean isPsrchaseReturn = (!mIsFromBillingPage && (manager.orderType == OrderType.PURCHASE_ORDER)&&manager.hasOrder() && manager.inOutEnum == InOutEnum.OUT)||
                    (mIsFromBillingPage && (mAllData.get(mColorPosition).skus.get(0).billType == BillType.RETURN));
            if (isPsrchaseReturn && NumberUtils.compareTo(oldQty, "0") == 0) {
                ((BaseActivity) scanForActivity(getContext())).showToast(strReturn + "数量不能为正数");
                return false;
            }
            if (manager.isBookReturn() && NumberUtils.compareTo(oldQty, "0") == 0) { //预约退货单 销售数量只能活期负数
                ((BaseActivity) scanForActivity(getContext())).showToast("预约退货单，不能添加销售商品");
                return false;
            }
            // Adding from zero or more counts as selling, adding from below zero counts as
            // returning, and each needs its own permission.
            if (NumberUtils.compareTo(oldQty, "0") >= 0 && !MenuConfigManager.canSale()) {
                ((BaseActivity) scanForActivity(getContext())).showToast("您没有销售的权限，请联系管理员开通");
                return false;
            }
            if (NumberUtils.compareTo(oldQty, "0") < 0 && !MenuConfigManager.canReturn()) {
                ((BaseActivity) scanForActivity(getContext())).showToast("您没有退货的权限，请联系管理员开通");
                return false;
            }
            // The requisition overstock prompt is skipped when the user has turned it off or when
            // the call comes back from that prompt with isCheckOverStock false. In choose-all mode
            // every color's SKUs are checked, otherwise only the selected color's. Example: stock
            // "5" with bulk "5" prompts, and stock "0" with bulk "0" also prompts.
            boolean diaoboOverstockTip =
                    JustSP.getInstance().getJustSettingBoolean("diaobo_over_stock_tip", false);
            //调拨时任一码的数量达到库存（或库存不大于0且数量为0）则提示超库存
            if (OrderType.REQUISITION == manager.orderType && isCheckOverStock && !diaoboOverstockTip) {
                if (mIsAllSkuChooseStatus) {
                    for (ColorSkusModel colorSkusModel : mAllData) {
                        for (SkuCheckModel sku : colorSkusModel.skus) {
                            if (NumberUtils.compareTo(sku.getStockQty(), oldQty) == 0 || NumberUtils.compareTo(sku.getStockQty(), "0") <= 0 && NumberUtils.compareTo(oldQty, "0") == 0) {
                                showDfDiaoBoAddOrDelHint(true, v, -1);
                                return false;
                            }
                        }
                    }
                } else {
                    for (SkuCheckModel sku : mAllData.get(mColorPosition).skus) {
                        if (NumberUtils.compareTo(sku.getStockQty(), oldQty) == 0 || NumberUtils.compareTo(sku.getStockQty(), "0") <= 0 && NumberUtils.compareTo(oldQty, "0") == 0) {//加号操作
                            showDfDiaoBoAddOrDelHint(true, v, -1);
                            return false;
                        }
                    }
                }
            }

            // Quantities stay strings and NumberUtils does the arithmetic: "-1" plus one gives
            // "0".
            newQty = NumberUtils.add(oldQty, "1");
            ((BaseActivity) scanForActivity(getContext())).playAdd();

        } else {
            // A product with no returnable SKU cannot go below zero from zero.
            if (!hasSkuCanReturn && ( NumberUtils.compareTo(oldQty,"0")==0)) {//不可退货 当数量为0时候拦截
                ToastUtil.getInstance().showToast("当前商品，不支持退货");
                return false;
            }
            if (NumberUtils.compareTo(oldQty, "0") == 0 && !MenuConfigManager.canReturn()) {
                ((BaseActivity) scanForActivity(getContext())).showToast("您没有退货的权限，请联系管理员开通");
                return false;
            }
            // Purchase-inbound contexts, book orders and non-negative order types refuse to go
            // below zero; the toast names the non-negative type when one is set, otherwise the
            // sale label.
            boolean notPositive = !TextUtils.isEmpty(OrderType.getNotNegativeType());
            boolean isPsrchaseInbounded = (!mIsFromBillingPage && (manager.orderType == OrderType.PURCHASE_ORDER)&&manager.hasOrder() && manager.inOutEnum == InOutEnum.IN) ||
                    (mIsFromBillingPage && (mAllData.get(mColorPosition).skus.get(0).billType == BillType.SALE)) || (manager.orderType == OrderType.BOOK_ORDER) || notPositive;
            if (isPsrchaseInbounded && NumberUtils.compareTo(oldQty, "0") <= 0) {
                if (!TextUtils.isEmpty(OrderType.getNotNegativeType())) {
                    strSale = OrderType.getNotNegativeType();
                }
                ((BaseActivity) scanForActivity(getContext())).showToast(strSale + "数量不能为负数");
                return false;
            }
            newQty = NumberUtils.sub(oldQty, "1");
            ((BaseActivity) scanForActivity(getContext())).playMul();
        }
        // The new total is applied the same way as typed input, by mode.
        if (mIsAllSkuChooseStatus || mShowTypeEnum == SkusShowTypeEnum.SKUS_ALL) {
            doAllSkuCheckedQtyChange(newQty);
        } else {
            doColorSkuCheckedQtyChange(mColorPosition, newQty, true);
        }
        // The color keeps the new total and the now unfocused box shows it.
        setColorCheckedQty(newQty);
        mAllQtyEdit.setText(newQty);
        return true;
    }

    /**
     * @param strType  进仓，销售等
     * @param position item 位置
     * @param isRequestFocus 是否检查调拨超出库存
     * @return 是否加货成功
     */
    private boolean addSku(String strType, SkuCheckModel sku, View view, int position,boolean isRequestFocus) {
        // Purchase-return is judged from the order outside the billing page and from this SKU's
        // billType inside it.
        BillingDataManager manager = BillingDataManager.getInstance();
        boolean isPsrchaseReturn = (!mIsFromBillingPage && (manager.orderType == OrderType.PURCHASE_ORDER)&&manager.hasOrder() && manager.inOutEnum == InOutEnum.OUT)||
                (mIsFromBillingPage && (sku.billType == BillType.RETURN));
        // In choose-all mode, every SKU of the same size in every color gets the tapped SKU's
        // quantity plus one, even if its own quantity differed: tapped M at 2 and another color's
        // M at 0 both become 3. All matches are checked before any is written, so one failure
        // leaves every SKU unchanged.
        if (mIsAllSkuChooseStatus) {
            List<SkuCheckModel> curList = new ArrayList<>();
            String newQty = NumberUtils.add(sku.getCheckQtyStr(), "1");
            for (ColorSkusModel colorSkus : mAllData) {
                for (SkuCheckModel zSku : colorSkus.skus) {
                    // Runs on every SKU, matching or not, before its size field is compared.
                    manager.setSkuColorAndSize(zSku);
                    if (zSku.size.equals(sku.size)) {
                        if (isPsrchaseReturn && NumberUtils.compareTo(zSku.getCheckQtyStr(), "0") == 0) {
                            ((BaseActivity) scanForActivity(getContext())).showToast(zSku.propertiesValue + " " + strType + "数量不能为正数");
                            return false;
                        }
                        if (NumberUtils.compareTo(zSku.getCheckQtyStr(), "0") >= 0 && !MenuConfigManager.canSale()) {
                            ((BaseActivity) scanForActivity(getContext())).showToast("您没有销售的权限，请联系管理员开通");
                            return false;
                        }
                        if (NumberUtils.compareTo(zSku.getCheckQtyStr(), "0") < 0 && !MenuConfigManager.canReturn()) {
                            ((BaseActivity) scanForActivity(getContext())).showToast("您没有退货的权限，请联系管理员开通");
                            return false;
                        }
                        // Failing the minimum stock check blocks adding only for sales orders;
                        // other order types carry on.
                        if (!isPsrchaseReturn && !isCheckQtyAvailAble(zSku, NumberUtils.add(zSku.getCheckQtyStr(), "1"))) {
                            if (OrderType.SALE_ORDER == BillingDataManager.getInstance().orderType) {
                                ((BaseActivity) scanForActivity(getContext())).showToast(zSku.propertiesValue + " 库存低于最小下单库存，无法加货");
                                return false;
                            }
                        }
                        boolean diaoboOverstockTip = JustSP.getInstance().getJustSettingBoolean("diaobo_over_stock_tip", false);
                        // This check reads the tapped SKU's stock and quantity, not zSku's, so it
                        // gives the same answer for every matching size.
                        if(!diaoboOverstockTip && isRequestFocus && (OrderType.REQUISITION == BillingDataManager.getInstance().orderType)){
                            if (NumberUtils.compareTo(sku.getStockQty(), sku.getCheckQtyStr()) == 0 || NumberUtils.compareTo(sku.getStockQty(), "0") <= 0 && NumberUtils.compareTo(sku.getCheckQtyStr(), "0") == 0) {//加号操作
                                showDfDiaoBoAddOrDelHint(false,view,position);
                                return false;
                            }
                        }
                        curList.add(zSku);
                    }
                }
            }
            for (SkuCheckModel zSku : curList) {
                zSku.setCheckQtyStr(newQty);
            }
        } else {
            // Checks go in order: sign for purchase return, sale or return permission, minimum
            // stock, book return, and finally requisition overstock.
            if (isPsrchaseReturn && NumberUtils.compareTo(sku.getCheckQtyStr(), "0") == 0) {
                ((BaseActivity) scanForActivity(getContext())).showToast(strType + "数量不能为正数");
                return false;
            }
            if (NumberUtils.compareTo(sku.getCheckQtyStr(), "0") >= 0 && !MenuConfigManager.canSale()) {
                ((BaseActivity) scanForActivity(getContext())).showToast("您没有销售的权限，请联系管理员开通");
                return false;
            }
            if (NumberUtils.compareTo(sku.getCheckQtyStr(), "0") < 0 && !MenuConfigManager.canReturn()) {
                ((BaseActivity) scanForActivity(getContext())).showToast("您没有退货的权限，请联系管理员开通");
                return false;
            }
            String newQty = NumberUtils.add(sku.getCheckQtyStr(), "1");
            if (!isPsrchaseReturn && !isCheckQtyAvailAble(sku, newQty)) {
                if (OrderType.SALE_ORDER == BillingDataManager.getInstance().orderType) {
                    ((BaseActivity) scanForActivity(getContext())).showToast("库存低于最小下单库存，无法加货");
                    return false;
                }
            }

            if (manager.isBookReturn() && NumberUtils.compareTo(sku.getCheckQtyStr(), "0") == 0) { //预约退货单 销售数量只能活期负数
                ((BaseActivity) scanForActivity(getContext())).showToast("预约退货单，不能添加销售商品");
                return false;
            }
            boolean diaoboOverstockTip = JustSP.getInstance().getJustSettingBoolean("diaobo_over_stock_tip", false);
            if(!diaoboOverstockTip && isRequestFocus && (OrderType.REQUISITION == BillingDataManager.getInstance().orderType)){
                if (NumberUtils.compareTo(sku.getStockQty(), sku.getCheckQtyStr()) == 0 || NumberUtils.compareTo(sku.getStockQty(), "0") <= 0 && NumberUtils.compareTo(sku.getCheckQtyStr(), "0") == 0) {//加号操作
                    showDfDiaoBoAddOrDelHint(false,view,position);
                    return false;
                }
            }
            // With a non-negative type active, adding from below zero jumps straight to zero: "-3"
            // gives "-2", which is clamped to "0" with a toast.
            String notNegativeTypeName = OrderType.getNotNegativeType();
            if(!TextUtils.isEmpty(notNegativeTypeName) && NumberUtils.compareTo(newQty,"0")<0){
                ToastUtil.getInstance().showToast(notNegativeTypeName+"数量不能为负数");
                newQty = "0";
            }
            sku.setCheckQtyStr(newQty);
        }
        return true;
    }

    private void showDfDiaoBoAddOrDelHint(boolean isDelAll,View v,int position) {
        // Uses the current Activity from ActivityUtils. Confirming repeats the bulk or row action
        // with the overstock check off, and the ticked box saves a setting that skips the prompt
        // from then on.
        DFIonStyleCheckHint.showNow(ActivityUtils.getCurrentActivity().getSupportFragmentManager(), "调拨数量将超出商品库存，是否继续添加？", "取消", "确定", new DFIosStyleHint.Callback() {

            @Override
            public void leftClick() {
            }

            @Override
            public void rightClick() {
                if(isDelAll){
                    doMuchDelOrAddQty(v,false);
                }else{
                    doDelOrAddQty(v,position,false);
                }
            }
        }, isChecked -> {
            if (isChecked) {
                JustSP.getInstance().addJustSettingBoolean("diaobo_over_stock_tip", true);
            }
        });
    }

    public boolean delSku(String strType, SkuCheckModel sku) {
        BillingDataManager manager = BillingDataManager.getInstance();
        // Purchase-inbound is judged from the order outside the billing page and from this SKU's
        // billType inside it; book orders never allow going below zero.
        boolean isPsrchaseInbounded = (!mIsFromBillingPage && (manager.orderType == OrderType.PURCHASE_ORDER)&&manager.hasOrder() && manager.inOutEnum == InOutEnum.IN) ||
                (mIsFromBillingPage && (sku.billType == BillType.SALE));
        boolean isOrderBooking = (manager.orderType == OrderType.BOOK_ORDER);
        // Choose-all mode collects every SKU of the same size in every color and gives each the
        // tapped quantity minus one only after all checks pass. The returnability and
        // sale-permission checks read the tapped SKU, while the zero check reads each match.
        if (mIsAllSkuChooseStatus) {
            List<SkuCheckModel> curList = new ArrayList<>();
            String newQty = NumberUtils.sub(sku.getCheckQtyStr(), "1");
            String notNegativeTypeName = OrderType.getNotNegativeType();
            for (ColorSkusModel colorSkus : mAllData) {
                for (SkuCheckModel zSku : colorSkus.skus) {
                    if (zSku.size.equals(sku.size)) {
                        if(manager.orderType == OrderType.SALE_ORDER && sku.notReturnSku && NumberUtils.compareTo(newQty,"0")<0){
                            ((BaseActivity) scanForActivity(getContext())).showToast( "此商品不支持退货");
                            return false;
                        }
                        if ((isPsrchaseInbounded || !TextUtils.isEmpty(notNegativeTypeName) || isOrderBooking) && NumberUtils.compareTo(zSku.getCheckQtyStr(), "0") <= 0) {
                            if (TextUtils.isEmpty(notNegativeTypeName)) {
                                notNegativeTypeName = strType;
                            }
                            ((BaseActivity) scanForActivity(getContext())).showToast(notNegativeTypeName + "数量不能为负数");
                            return false;
                        }
                        if (NumberUtils.compareTo(newQty, "0") < 0 && !MenuConfigManager.canReturn()) {
                            ((BaseActivity) scanForActivity(getContext())).showToast("您没有退货的权限，请联系管理员开通");
                            return false;
                        }
                        if (NumberUtils.compareTo(sku.getCheckQtyStr(), "0") > 0 && !MenuConfigManager.canSale()) {
                            ((BaseActivity) scanForActivity(getContext())).showToast("您没有销售的权限，请联系管理员开通");
                            return false;
                        }
                        curList.add(zSku);
                    }
                }
            }
            for (SkuCheckModel currentSku : curList) {
                currentSku.setCheckQtyStr(newQty);
            }
        } else {
            // A non-returnable SKU on a sales order stops at zero: 0 minus one is -1, which is
            // refused.
            if(manager.orderType == OrderType.SALE_ORDER && sku.notReturnSku && NumberUtils.compareTo(NumberUtils.sub(sku.getCheckQtyStr(), "1"),"0")<0){
                ((BaseActivity) scanForActivity(getContext())).showToast( "此商品不支持退货");
                return false;
            }
            String notNegativeTypeName = OrderType.getNotNegativeType();
            // Refuses only when already at zero or below, so 1 to 0 is allowed and 0 to -1 is not.
            if ((isPsrchaseInbounded || !TextUtils.isEmpty(notNegativeTypeName) || isOrderBooking) && NumberUtils.compareTo(sku.getCheckQtyStr(), "0") <= 0) {
                if (TextUtils.isEmpty(notNegativeTypeName)) {
                    notNegativeTypeName = strType;
                }
                ToastUtil.getInstance().showToast(notNegativeTypeName + "数量不能为负数");
                return false;
            }
            if (NumberUtils.compareTo(NumberUtils.sub(sku.getCheckQtyStr(), "1"), "0") < 0 && !MenuConfigManager.canReturn()) {
                ((BaseActivity) scanForActivity(getContext())).showToast("您没有退货的权限，请联系管理员开通");
                return false;
            }
            // Lowering a positive quantity still changes a sale, so it needs sale permission.
            if (NumberUtils.compareTo(sku.getCheckQtyStr(), "0") > 0 && !MenuConfigManager.canSale()) {
                ((BaseActivity) scanForActivity(getContext())).showToast("您没有销售的权限，请联系管理员开通");
                return false;
            }
            sku.setCheckQtyStr(NumberUtils.sub(sku.getCheckQtyStr(), "1"));
        }
        ((BaseActivity) scanForActivity(getContext())).playMul();
        return true;
    }

    /**
     * 分码数量操作
     */
    private boolean doDelOrAddQty(View clickView, int position, boolean isRequestFocus) {
        // The position can be stale if the rows changed while a button was held, so positions
        // outside the list are ignored.
        List<SkuCheckModel> curList = mAdapter.getData();
        if (curList == null || position < 0 || position >= curList.size()) {
            return false;
        }
        SkuCheckModel curSku = curList.get(position);
        BillingDataManager manager = BillingDataManager.getInstance();
        int id = clickView.getId();
        // addSku gets the return-side label for its purchase-return toast, and delSku gets the
        // sale-side label for its cannot-go-negative toast.
        String strSale = manager.orderType == OrderType.SALE_ORDER ? "销售" : "进仓";
        String strTreturn = manager.orderType == OrderType.SALE_ORDER ? "退货" : "退仓";
        // A click on any other child view changes no quantity but still reaches the UI refresh
        // below.
        if (id == R.id.btn_add) {
            if(!addSku(strTreturn, curSku, clickView,position,isRequestFocus))
                return false;//不刷新UI
            ((BaseActivity) scanForActivity(getContext())).playAdd();
        } else if (id == R.id.btn_minus) {
            if(!delSku(strSale, curSku))
                return false;//不刷新UI
        }
        refreshDoDelOrAddQtyUi(position, curSku);
        return true;// 处理刷新UI
    }

    /**
     * 加减数量刷新
     * @param position
     * @param sku
     */
    private  void refreshDoDelOrAddQtyUi(int position, SkuCheckModel sku){
        // Focus is cleared so no row edit still has focus when its text is replaced.
        View focus = mRecyclerView.findFocus();
        if(focus!=null){
            focus.clearFocus();
        }
        // Visible rows are updated in place; if the row's views cannot be found, the row is
        // rebound with notifyItemChanged.
        TextView qtyEdit = (TextView) mAdapter.getViewByPosition(position, R.id.ed_checked_qty);
        View addBtn = mAdapter.getViewByPosition(position, R.id.btn_add);
        View minusBtn = mAdapter.getViewByPosition(position, R.id.btn_minus);
        if(qtyEdit!=null && addBtn!=null){
            qtyEdit.setText(sku.getCheckQtyStr());
            addBtn.setAlpha(MinSaleStockHelper.isTheMaxCheckQty(sku, mIsFromBillingPage) ? 0.3f : 1f);
            // Minus is dimmed on sales orders in take-all mode or for a non-returnable SKU at
            // zero, and also when a non-negative type is active and the quantity is zero or less.
            boolean canSale = BillingDataManager.getInstance().orderType== OrderType.SALE_ORDER && ( UserConfigManager.getIsTakeAll() || (sku.notReturnSku && NumberUtils.compareTo(sku.getCheckQtyStr(), "0") == 0));
            boolean notNegativeTypeName  = (TextUtils.isEmpty(OrderType.getNotNegativeType()) || (NumberUtils.compareTo(sku.getCheckQtyStr(), "0") > 0));

            minusBtn.setAlpha((canSale || !notNegativeTypeName ? 0.3f : 1f));
            //采购入库，销售单时 判断 颜色，改变数量颜色
            if(sku.getCheckQtyStr().contains("-")){
                qtyEdit.setTextColor(Color.parseColor("#F95757"));
            }else{
                qtyEdit.setTextColor(Color.parseColor(mAdapter.hasEnoughStock(sku)?"#262A2E":BillingSkusDialog.unEnoughStockTextColor));
            }
        }else{
            mAdapter.notifyItemChanged(position);
        }
        // The color name goes out on the default EventBus, and then choose-all mode recounts every
        // badge while other modes recount only the selected color.
        EventBus.getDefault().post(new SkuCheckChangeMessage(sku.color));
        if (mIsAllSkuChooseStatus) {
            //颜色上面勾选变亮
            notifyAllColorBadge();
        } else {
            notifyPositionColorBadge(mColorPosition,true);
        }
    }

    //销售或进仓
    private boolean isCheckQtyAvailAble(SkuCheckModel sku, String newQty) {
        // Callers treat true as leave to store newQty; false leads to capping or a refusal.
        return MinSaleStockHelper.isTheMaxCheckQty(sku, newQty, mIsFromBillingPage);
    }


    /**
     * 刷新指定颜色的数量角标，isDirectUpdate 为 true 时同时通知数量变化
     */
    public void notifyPositionColorBadge(int position, boolean isDirectUpdate) {
        // A position past the data is logged as an error event with the first SKU's iId and
        // reported to the user in a toast instead of being indexed.
        if (position >= mAllData.size()) {
            UMengEvent.addCatchErrorEvent(getContext(), "goodsPopu+notifyPositionColorBage", mAllData.get(0).skus.get(0).iId);
            ToastUtil.getInstance().showToast("出现未知异常，请重新选择商品");
            return;
        }
        // The badge adds up absolute integer quantities, so returns count too: 3, -2 and 0 give 5.
        int index = 0;
        ArrayList<SkuCheckModel> curList = mAllData.get(position).skus;
        for (SkuCheckModel sku : curList) {
            index += Math.abs(StringEKt.parseInt(sku.getCheckQtyStr()));
        }
        colorCheckManager.notifyBage(position, index);
        if (isDirectUpdate)
            notifyQtyChanged();
    }

    //强制所有颜色都刷新
    public void notifyAllColorBadge() {
        // Every badge is recounted without notifying, followed by one notification.
        if (mAllData != null) {
            for (int index = 0; index < mAllData.size(); index++) {
                notifyPositionColorBadge(index, false);
            }
            notifyQtyChanged();
        }
    }

    //点击全选
    public void setIsAllSkuChooseStatus(boolean isAllSkuChooseStatus) {
        mIsAllSkuChooseStatus = isAllSkuChooseStatus;
        // The tab manager is told the selected position along with the flag.
        colorCheckManager.setAllChecked(isAllSkuChooseStatus, mColorPosition);
    }

    public void setOnQtyChangedListener(OnCommitListener listener) {
        this.onQtyChangedListener = listener;
    }

    private void notifyQtyChanged() {
        if (onQtyChangedListener != null) {
            onQtyChangedListener.onCommit("", "");
        }
    }

    /**
     * Walks down the ContextWrapper chain to the first Activity and returns null if there is none;
     * callers cast the result to BaseActivity.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null) return null;
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * Read only by setHasLongLengthColor, so setHasSize must come first for the spec header to
     * reflect it.
     */
    private boolean hasSize = true;

    public void setHasSize(boolean hasSize) {
        this.hasSize = hasSize;
        mAdapter.setHasSize(hasSize);
    }

    public void setHasLongLengthColor(boolean hasLongLengthColor) {
        mHasLongLengthColor = hasLongLengthColor;
        mAdapter.setHasLongLengthColor(mHasLongLengthColor);
        if (mSpecTipText != null) {
            // The spec header is hidden only when there is no size column and a long color name is
            // present.
            mSpecTipText.setVisibility((hasSize || !mHasLongLengthColor) ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isUpdatingSaleOrderAndCurWmsIsPackActivated() {
        // The global pack flag is replaced by the selected warehouse's own flag when a warehouse
        // is selected.
        boolean isPackActivated = UserConfigManager.getIsPackActivated();
        WareHouseEntity warehouse = WarehouseManager.getSelectWareHouseEntity();
        if (Objects.nonNull(warehouse)) {
            isPackActivated = WarehouseManager.findWarehousePackActivated(warehouse.wmsCoId, warehouse.wmsCoName);
        }
        OrderDetailModel detailModel = BillingDataManager.getInstance().getOrderDetailModel();
        // True only for a sales order with an existing order whose detail status equals "sent",
        // ignoring case, while packing is active.
        boolean isOnlineOrder = Objects.nonNull(detailModel) && detailModel.status.equalsIgnoreCase("sent");
        return isPackActivated && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().hasOrder() && isOnlineOrder;
    }

    private boolean isUnicodeBilling() {
        // Also read by isQtyHandleVisible to hide the bulk controls.
        return BillingDataManager.getInstance().isUnicodeBilling();
    }

    public void setOnStockTypeShowChangeListener(OnStockTypeShowChangeListener onStockTypeShowChangeListener) {
        this.onStockTypeShowChangeListener = onStockTypeShowChangeListener;
    }
}
