/*
 * Hosts a scan input field and turns each scanned or typed code into goods in the shared billing
 * cart held by the BillingDataManager singleton. An Enter action goes to scanQRCode, which does
 * one of three things: hands the code to an external handler, loads a purchase order for a
 * "prefix※ids" code through checkQRCode and fillPurchaseData, or looks up a SKU in doSearch. The
 * lookup reuses a cart entry or fetches from the server in LoadSkuInfo. A found SKU passes through
 * bindData, an optional quantity dialog and return check, and then addSkuToShopcart, which wraps
 * SKUs into ColorSkusModel groups and broadcasts a refresh. The current SKU, previous SKU, sibling
 * list and batch flag are fields shared by these steps, and scan outcomes are reported through
 * doScanCallBack.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.billing;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.dialog.DFIonStyleCheckHint;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.SoundUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi;
import com.tortarel.jht.midappfeaturesmodule.umengeventenum.USelectGoodModeEnum;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.MinSaleStockHelper;
import com.tortarel.juhuotong.speed.ui.SkuScanActivity;
import com.tortarel.juhuotong.speed.ui.home.popu.ChooseSkuDialog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The view must sit in a context that unwraps to a BaseActivity. init, the progress calls, toasts
 * and dialogs all cast the found activity to BaseActivity.
 */
public class BillingScanEdit extends FrameLayout {
    /**
     * When onCommitListener is set, showQtyDialog notifies it before opening the dialog, and
     * doSearch skips its distributor-change reset. onScanCallBack receives each reported outcome
     * through doScanCallBack.
     */
    public OnCommitListener onCommitListener, onScanCallBack;
    /**
     * An externally supplied quantity dialog; setBindDialog routes its commits into doCommit, the
     * same path used by the dialog built in showQtyDialog.
     */
    ScanQtySetDialog mBindDialog;
    private EditText inputEdit;
    /**
     * curSkuCheckModel is the SKU being processed now and is replaced on each scan and inside
     * batch loops. lastSkuCheckModel is the previous one, which bindData uses to add up quantities
     * of consecutive scans of the same SKU and bill type.
     */
    private SkuCheckModel lastSkuCheckModel, curSkuCheckModel;
    private BillingDataManager dataManager;
    /**
     * Starts as the trimmed search key and is replaced by the resolved skuId once LoadSkuInfo
     * finds a match. addSameColorSkusToCart compares SKUs to it, ignoring case, to report only the
     * scanned SKU.
     */
    String mKey;
    /**
     * Default mode; getBillType can override it according to the user's permissions.
     */
    private BillType mBillType = BillType.SALE;
    /**
     * When set, every scanned code is passed to this listener as is and no lookup or cart change
     * happens here.
     */
    private OnCommitListener onHandleScanResultListener;
    /**
     * Distributor id seen on the previous sale-order search. A different id forces doSearch to
     * fetch the SKU again instead of reusing the cart copy.
     */
    private String mLastDrpId = "";
    /**
     * Sibling SKUs: from the cart by item and color in doSearch, or the whole server response in
     * LoadSkuInfo. Take-all adds use it, and addSkuToShopcart fills the rest of a color group from
     * it; null means only the current SKU is used.
     */
    private ArrayList<SkuCheckModel> mSameColorSkus;
    private ScanReturnSkuHelper mScanReturnSkuHelper;
    private int billIndex = 0;
    /**
     * True while a batch (pack contents or a same-color group) is being added. bindData and
     * doCommit then skip the per-SKU return check, and bindData skips the per-SKU sound and focus,
     * so the batch plays one sound at its end.
     */
    private boolean isMuchHandling;
    /**
     * Quantity added per scan. Zero or below means the quantity dialog is shown instead;
     * initSetting stores -1 for that case.
     */
    private int mFixedScanQty = 1;
    /**
     * Set while the quantity dialog is open and cleared on commit, so a dismiss without commit
     * reports a null outcome.
     */
    private boolean withoutResultDismiss = false;
    /**
     * Last committed quantity, used to prefill the next quantity dialog.
     */
    private String defaultQty = "1";
    /**
     * Tip shown when a lookup returns nothing, or nothing that can be picked.
     */
    private String noGoodMsg = "商品资料不存在或「系统设置-商品设置-限定商品标签选款/开单商品属性设置/员工管理-限定商品品牌」做了设置，请检查。";

    public BillingScanEdit(Context context) {
        this(context, null);
    }

    public BillingScanEdit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated into this view before init, because init looks up ed_input in it.
     */
    public BillingScanEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.scanedit, this);
        init();
    }

    /**
     * Builds the return-check helper for the hosting activity and loads the scan quantity before
     * any scan can arrive. It then wires the field so an Enter key action (for example from a scan
     * gun) runs scanQRCode and logs the scan-gun selection mode.
     */
    private void init() {
        mScanReturnSkuHelper = new ScanReturnSkuHelper(baseActivity());
        initSetting();
        dataManager = BillingDataManager.getInstance();
        inputEdit = (EditText) findViewById(R.id.ed_input);
        ViewUtil.forbidSoft(inputEdit, scanForActivity(getContext()));
        inputEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true consumes the action; other editor actions return false and fall
            // through to default handling.
            if (((BaseActivity)scanForActivity(getContext())).isKeyEnter(actionId, event)) {
                scanQRCode(inputEdit.getText().toString());
                UMengEvent.selectGoodMode(USelectGoodModeEnum.SCAN_GUN);
                return true;
            }
            return false;
        });
    }

    /**
     * If the saved quantity type is non-empty and differs from the fixed-quantity label, -1 is
     * stored and bindData asks for a quantity. Otherwise the saved fixed quantity is parsed,
     * defaulting to "1". Example: type empty and fixed quantity "3" gives 3; any other type gives
     * -1. It can be called again to reload after the settings change.
     */
    public void initSetting() {
        String qtyType = JustSP.getInstance().getJustSetting(BillingBottomView.QTY_TYPE_KEY);
        mFixedScanQty = StringUtil.toInt(!StringUtil.isEmpty(qtyType) && !qtyType.equals("固定数量") ? "-1" : JustSP.getInstance().getJustSetting(BillingBottomView.FIXED_QTY_KEY, "1"));
    }

    public void setBillType(BillType billType) {
        mBillType = billType;
    }

    /**
     * Permission overrides win over mBillType: sale-only access forces SALE, then return-only
     * access forces RETURN. Every path that stamps a bill type on a SKU goes through here.
     */
    public BillType getBillType() {
        if (OrderType.isOnlySale() || MenuConfigManager.hasOnlySalePermission()) {
            return BillType.SALE;//只有销售单
        }else if (MenuConfigManager.hasOnlyReturnPermission()) {
            return BillType.RETURN;//只有退货
        }
        return mBillType;
    }

    public void scanQRCode(String qrcode) {
        // Sale orders need both menu permissions; if either is missing a tip is shown and the scan
        // is dropped before any lookup.
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && (!MenuConfigManager.isShow("@选款") ||
                !MenuConfigManager.isShow("@选款-扫描开单"))) {
            JhtDialog.showWarmTip(scanForActivity(getContext()), "您无权限访问，请联系管理员开通");
            return;
        }
        // The external handler takes precedence, and the field is cleared so the next scan starts
        // empty. Without a handler an empty code is ignored silently.
        if (onHandleScanResultListener != null) {
            onHandleScanResultListener.onCommit(qrcode, "采购进货扫描返回");
            inputEdit.setText("");
        } else if (StringUtil.isNotEmpty(qrcode)){
            // Only the search branch clears the field here; a purchase-order code is sent as is to
            // checkQRCode.
            if (checkQRCodeFormat(qrcode)) {
                checkQRCode(qrcode);
            } else {
                doSearch(qrcode);
                inputEdit.setText("");
            }
        }
    }

    public void setOnHandleScanResultListener(OnCommitListener onHandleScanResultListener) {
        this.onHandleScanResultListener = onHandleScanResultListener;
    }

    /**
     * Commits any pending previous SKU first, then tries to reuse a cart SKU with this key and
     * bill type, and falls back to a server lookup.
     */
    private void doSearch(String key) {
        key = key.trim();
        addLastSkuToCart();
        mKey = key;
        SkuCheckModel scvm = BillingDataManager.getInstance().getSameSku(key, getBillType());
        // On a sale order with a distributor, a cached cart SKU is dropped when the distributor
        // changed since the last search and no onCommitListener is set. The SKU is then fetched
        // from the server with the new distributor id; mLastDrpId is updated in both branches.
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().getDrpModel() != null && scvm != null && !mLastDrpId.equals(BillingDataManager.getInstance().getDrpModel().value) && onCommitListener == null) {
            mLastDrpId = BillingDataManager.getInstance().getDrpModel().value;
            scvm = null;
        } else if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().getDrpModel() != null) {
            mLastDrpId = BillingDataManager.getInstance().getDrpModel().value;
        }
        // Cart reuse happens only outside unique-code billing; there every code goes to the server
        // so its warehouse state and duplicates can be checked.
        if (scvm != null && !dataManager.isUnicodeBilling()) {
            // Deep copy through a fastjson round trip, so setting a new quantity does not change
            // the cart entry itself; its check quantity is cleared before a new one is applied.
            curSkuCheckModel = JSON.parseObject(JSON.toJSONString(scvm), SkuCheckModel.class);
            curSkuCheckModel.setCheckQtyStr("");
            mSameColorSkus = dataManager.getSameColorSkus(curSkuCheckModel.iId, curSkuCheckModel.color);
            // Take-all mode adds every same-color SKU at the fixed quantity, with the return check
            // first for a named distributor in return mode. A non-positive fixed quantity opens
            // the dialog instead, and doCommit then performs the batch add.
            if (isTakeAll() && mSameColorSkus != null) {
                if (mFixedScanQty > 0) {
                    if (isReturnAndHasDrp()) {
                        judgeMuchSku(mSameColorSkus, mFixedScanQty);
                    } else {
                        addSameColorSkusToCart(mSameColorSkus, mFixedScanQty);
                    }
                } else {
                    showQtyDialog(curSkuCheckModel);
                }
            } else {
                bindData();
            }
        } else if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().getDrpModel() != null) {
            // Sale orders with a distributor pass its id so the server answers for that
            // distributor; other cases pass an empty id.
            LoadSkuInfo(key, BillingDataManager.getInstance().getDrpModel().value);
        } else{
            LoadSkuInfo(key, "");
        }
    }

    /**
     * 是否按同色全部加货（盘点单除外）
     */
    private boolean isTakeAll() {
        return UserConfigManager.getIsTakeAll() && BillingDataManager.getInstance().orderType != OrderType.STOCKTAKING;
    }

    /**
     * Pushes the previous SKU into the cart as a single-SKU color group, with cusPrice copied from
     * price. It then broadcasts a jump to the billing page and resets scan state with clear(). It
     * runs only when a previous SKU exists and billIndex % 3 equals 2.
     */
    private void addLastSkuToCart() {
        if (lastSkuCheckModel != null && billIndex % 3 == 2) {
            ColorSkusModel csm = new ColorSkusModel();
            csm.color = lastSkuCheckModel.color;
            csm.billType = lastSkuCheckModel.billType;
            csm.iId = lastSkuCheckModel.iId;
            csm.name = lastSkuCheckModel.name;
            csm.pic = lastSkuCheckModel.pic;
            csm.skus = new ArrayList<>();
            lastSkuCheckModel.cusPrice = lastSkuCheckModel.price;
            csm.skus.add(lastSkuCheckModel);
            ArrayList<ColorSkusModel> addcsmList = new ArrayList<>();
            addcsmList.add(csm);
            BillingDataManager.getInstance().addGoods(addcsmList);
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS);
            clear();
        }
    }

    /**
     * Asks the return helper whether the absolute checked quantity of curSkuCheckModel may be
     * returned; both callers pass curSkuCheckModel as svm. The results for enough, continue and
     * not handled proceed to addSkuToShopcart. A forbid result drops the current state, refocuses
     * and reports null, and any other result does nothing.
     */
    private void judgeSingleSku(SkuCheckModel svm, boolean isShowQty) {
        mScanReturnSkuHelper.judgeSingleSkuQty(curSkuCheckModel, Math.abs(curSkuCheckModel.checkedQty), (v) -> {
            if (v.equals("数量足够") || v.equals("继续退货") || v.equals("不处理")) {
                addSkuToShopcart(svm, isShowQty);
            } else if (v.equals("禁止退货")) {
                curSkuCheckModel = null;
                mSameColorSkus = null;
                setFocus();
                doScanCallBack(null);
            }
            return null;
        }, true);
    }

    /**
     * Same outcome handling as judgeSingleSku, but the helper checks the whole sibling list at qty
     * and a pass adds the group through addSameColorSkusToCart.
     */
    private void judgeMuchSku(ArrayList<SkuCheckModel> list, int qty) {
        mScanReturnSkuHelper.judgeMuchSkuQty(list, qty, (v) -> {
            if (v.equals("数量足够") || v.equals("继续退货") || v.equals("不处理")) {
                addSameColorSkusToCart(list, qty);
            } else if (v.equals("禁止退货")) {
                curSkuCheckModel = null;
                mSameColorSkus = null;
                setFocus();
                doScanCallBack(null);
            }
            return null;
        }, true);
    }

    /**
     * Central add path. It refuses invalid lines, optionally asks about over-stock transfers,
     * reports the SKU, and adds either this SKU alone or its whole color group. It then calls
     * bindData again, which now sees a non-zero quantity and only does the bookkeeping.
     */
    private void addSkuToShopcart(SkuCheckModel svm, boolean isShowQty) {
        // For sale lines outside unique-code billing, a negative quantity on a non-returnable SKU
        // is refused. The line is also refused when MinSaleStockHelper says the check quantity
        // breaks the minimum order stock; both refusals report null.
        if (curSkuCheckModel.billType == BillType.SALE && !dataManager.isUnicodeBilling()) {
            if (curSkuCheckModel.notReturnSku && NumberUtils.compareTo(curSkuCheckModel.getCheckQtyStr(), "0") < 0) {
                ((BaseActivity) scanForActivity(getContext())).showToast("此商品不支持退货");
                doScanCallBack(null);
                return;
            }
            if (!MinSaleStockHelper.isTheMaxCheckQty(curSkuCheckModel, curSkuCheckModel.getCheckQtyStr(), false)) {
                ((BaseActivity) scanForActivity(getContext())).showToast("库存低于最小下单库存【" + UserConfigManager.getCompanyMinStockJudgeDecimal() + "】，无法加货");
                doScanCallBack(null);
                return;
            }
        }

        // On sale orders the same no-return rule applies to return lines with a negative quantity.
        if (dataManager.orderType == OrderType.SALE_ORDER && curSkuCheckModel.billType == BillType.RETURN && !dataManager.isUnicodeBilling() && curSkuCheckModel.notReturnSku && NumberUtils.compareTo(curSkuCheckModel.getCheckQtyStr(), "0") < 0) {
            ((BaseActivity) scanForActivity(getContext())).showToast("此商品不支持退货");
            doScanCallBack(null);
            return;
        }
        // Transfer orders add any quantity already in the cart for this SKU to the new one and
        // compare the sum with stock. Example: cart 3 plus new 4 against stock 5 gives 7 > 5, so
        // the user is asked unless they earlier chose not to be asked again.
        if (isShowQty && OrderType.REQUISITION == dataManager.orderType) {
            SkuCheckModel skuMode = BillingDataManager.getInstance().getSameSku(curSkuCheckModel.skuId, curSkuCheckModel.billType);
            String qty = NumberUtils.add(skuMode != null ? skuMode.getCheckQtyStr() : "0", curSkuCheckModel.getCheckQtyStr());
            boolean isTip = JustSP.getInstance().getJustSettingBoolean("diaobo_over_stock_tip", false);
            if (NumberUtils.compareTo(qty, curSkuCheckModel.getStockQty()) > 0 && !isTip) {
                DFIonStyleCheckHint.showNow(ActivityUtils.getCurrentActivity().getSupportFragmentManager(), "调拨数量将超出商品库存，是否继续添加？", "取消", "确定", new DFIosStyleHint.Callback() {
                    @Override
                    public void leftClick() {
                        doScanCallBack(null);
                    }

                    @Override
                    public void rightClick() {
                        // Confirming re-enters with isShowQty false so this stock check is skipped
                        // on the second pass.
                        addSkuToShopcart(svm, false);
                    }
                }, isSelected -> {
                    // The dialog's checkbox stores the preference, so later over-stock transfers
                    // are added without asking.
                    if (isSelected) {
                        JustSP.getInstance().addJustSettingBoolean("diaobo_over_stock_tip", true);
                    }
                });
                // The add continues only through rightClick; cancel reports null.
                return;
            }
        }

        // In single mode the scanned SKU is reported before it is added; in take-all mode
        // addSameColorSkusToCart reports instead.
        if (onScanCallBack != null && !isTakeAll()) {
            doScanCallBack(curSkuCheckModel);
        }
        BillingDataManager.getInstance().setSkuColorAndSize(svm);
        // Without a sibling list the group falls back to the current SKU alone.
        if (mSameColorSkus == null) {
            mSameColorSkus = new ArrayList<>();
            mSameColorSkus.add(curSkuCheckModel);
        }
        // A SKU already in the cart is added on its own; otherwise its color group is added.
        if (BillingDataManager.getInstance().hasSameSku(svm.skuId, getBillType())) {
            ArrayList<SkuCheckModel> skus = new ArrayList<>();
            skus.add(svm);
            addSkusToCart(skus);
            bindData();
        } else {
            // Builds one group of the scanned color: siblings take svm's bill type and keep their
            // own quantities, and the scanned SKU is added as a copy of svm. Example: scanning red
            // M with siblings red S, red M, red L and blue M gives [S, copy of M, L].
            String tempColor = svm.color;
            ArrayList<SkuCheckModel> list = new ArrayList<>();
            for (SkuCheckModel model : mSameColorSkus) {
                BillingDataManager.getInstance().setSkuColorAndSize(model);
                if (!model.color.equals(tempColor)) {
                    continue;
                }
                if (model.skuId.equalsIgnoreCase(svm.skuId)) {
                    list.add(JSON.parseObject(JSON.toJSONString(svm), SkuCheckModel.class));
                } else {
                    model.billType = svm.billType;
                    list.add(model);
                }
            }
            addSkusToCart(list);
            bindData();
        }
    }

    /**
     * Wraps the list into one ColorSkusModel using the first SKU's item, color and bill type. Only
     * that first SKU gets cusPrice copied from price. It then broadcasts a billing-page refresh; a
     * null or empty list does nothing.
     */
    private void addSkusToCart(ArrayList<SkuCheckModel> skus) {
        if (skus != null && skus.size() > 0) {
            SkuCheckModel scm = skus.get(0);
            ColorSkusModel csm = new ColorSkusModel();
            csm.color = scm.color;
            csm.billType = scm.billType;
            csm.iId = scm.iId;
            csm.name = scm.name;
            csm.pic = scm.pic;
            csm.skus = skus;
            scm.cusPrice = scm.price;
            ArrayList<ColorSkusModel> addcsmList = new ArrayList<>();
            addcsmList.add(csm);
            BillingDataManager.getInstance().addGoods(addcsmList);
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE);
        }
    }

    /**
     * Single-SKU variant of addSkusToCart that also jumps to the billing page and resets scan
     * state through clear().
     */
    private void addSkuToCart(SkuCheckModel svm) {
        ColorSkusModel csm = new ColorSkusModel();
        csm.color = svm.color;
        csm.billType = svm.billType;
        csm.iId = svm.iId;
        csm.name = svm.name;
        csm.pic = svm.pic;
        csm.skus = new ArrayList<>();
        svm.cusPrice = svm.price;
        csm.skus.add(svm);
        ArrayList<ColorSkusModel> addcsmList = new ArrayList<>();
        addcsmList.add(csm);
        BillingDataManager.getInstance().addGoods(addcsmList);
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS);
        clear();
    }

    //格式：含数字的前缀※整数,整数,整数
    private boolean checkQRCodeFormat(String qr) {
        // Exactly one ※ marker is required; none or several reject the code.
        if (StringUtil.isEmpty(qr) || qr.indexOf("※") == -1 || qr.indexOf("※") != qr.lastIndexOf("※"))
            return false;
        String[] qrList = qr.split("※");
        // A code ending in the marker, such as "12※", splits into one part and is rejected.
        if (qrList == null || qrList.length <= 1) return false;
        // The digits of the prefix must form an integer, and every comma-separated part after the
        // marker must be an integer. Example: "PO12※5,6" gives "12" with ids "5" and "6", so it is
        // accepted; "PO12※5,x" is rejected.
        String qtyStr = getNumStr(qrList[0]);
        if (!StringUtil.isInteger(qtyStr)) return false;
        String purchaseIds = qrList[1];
        String[] idList = purchaseIds.split(",");
        for (int i = 0; i < idList.length; i++) {
            if (!StringUtil.isInteger(idList[i])) return false;
        }
        return true;
    }

    /**
     * Keeps, in order, only the characters that StringUtil.isNumeric accepts; for example
     * "PO-12a3" gives "123".
     */
    private String getNumStr(String str) {
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            if (StringUtil.isNumeric(str.substring(i, i + 1))) {
                result += str.substring(i, i + 1);
            }
        }
        return result;
    }

    /**
     * Walks the ContextWrapper chain down to the first Activity and returns null when there is
     * none.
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

    private BaseActivity baseActivity() {
        return (BaseActivity)scanForActivity(getContext());
    }

    private void dismissProgress() {
        baseActivity().dismissProgress();
    }

    private void showProgress() {
        baseActivity().showProgress();
    }

    /**
     * Drops every character except digits, ※ and commas before sending, so "PO12※5,6" is sent as
     * "12※5,6". On success the cart is replaced by the purchase order and the callback gets a
     * fixed marker string instead of a SKU.
     */
    private void checkQRCode(String qr) {
        String result = "";
        for (int i = 0; i < qr.length(); i++) {
            if (StringUtil.isNumeric(qr.substring(i, i + 1)) || qr.substring(i, i + 1).equals("※") || qr.substring(i, i + 1).equals(",")) {
                result += qr.substring(i, i + 1);
            }
        }
        showProgress();
        InOutApi.checkQrcode(result, new OkHttpCallback<JSONObject>() {
            @Override
            public void onResponse(int code, JSONObject response, int id) {
                dismissProgress();
                fillPurchaseData(response);
                doScanCallBack("扫描入库单");
            }

            @Override
            public void onError(int code, String message, int id, OkHttpRequest request) {
                // The error path reports null, closes the progress indicator and shows the server
                // message.
                super.onError(code, message, id, request);
                doScanCallBack(null);
                dismissProgress();
                JhtDialog.showError(baseActivity(), message);
            }
        });
    }

    /**
     * setFixedScanQty and setScanQty both set mFixedScanQty; zero or below switches scans to the
     * quantity dialog.
     */
    public void setFixedScanQty(int fixedScanQty) {
        mFixedScanQty = fixedScanQty;
    }

    public void setScanQty(int qty) {
        mFixedScanQty = qty;
    }

    /**
     * True only for a sale order in return mode with a named distributor. A walk-in is excluded,
     * whether its text is the walk-in label alone or the id followed by it; for example value "88"
     * with text "88散客" gives false.
     */
    private boolean isReturnAndHasDrp() {
        DrpModel drpModel = dataManager.getDrpModel();
        return dataManager.orderType == OrderType.SALE_ORDER && drpModel != null && !drpModel.text.equals("散客") && !drpModel.text.equals(drpModel.value + "散客") && getBillType() == BillType.RETURN;
    }

    //显示数量窗口或者直接加入购物车
    private void bindData() {
        // A missing price becomes "0" so later copies and the cusPrice assignment carry a value.
        if (curSkuCheckModel.price == null) {
            curSkuCheckModel.price = "0";
        }
        curSkuCheckModel.billType = getBillType();
        BillingDataManager.getInstance().setSkuColorAndSize(curSkuCheckModel);
        // A zero quantity marks a fresh scan that still needs one. A non-zero quantity means
        // addSkuToShopcart re-entered after adding, so only the bookkeeping branch runs.
        if (NumberUtils.compareTo(curSkuCheckModel.getCheckQtyStr(), "0") == 0) {
            // The dialog is used in non-fixed mode, but never in unique-code billing, where each
            // code counts as one piece.
            if (mFixedScanQty <= 0 && !dataManager.isUnicodeBilling()) {
                showQtyDialog(curSkuCheckModel);
            } else {
                // BillType.getQty turns the fixed quantity into the signed value for the current
                // mode.
                curSkuCheckModel.setCheckQtyStr(BillType.getQty(getBillType(), mFixedScanQty + ""));
                if (dataManager.isUnicodeBilling()) {
                    // In unique-code billing the code's warehouse state overrides the mode: in
                    // stock (1) becomes a sale of 1, out of stock (0) becomes a return of -1, and
                    // any other state follows the current mode.
                    if (curSkuCheckModel.is_inwarehouse == 1) {
                        curSkuCheckModel.setCheckQtyStr("1");
                        curSkuCheckModel.billType = BillType.SALE;
                    } else if (curSkuCheckModel.is_inwarehouse == 0) {
                        curSkuCheckModel.setCheckQtyStr("-1");
                        curSkuCheckModel.billType = BillType.RETURN;
                    } else {
                        curSkuCheckModel.setCheckQtyStr(BillType.getQty(getBillType(), "1"));
                        curSkuCheckModel.billType = getBillType();
                    }
                } else {
                    curSkuCheckModel.setCheckQtyStr(BillType.getQty(getBillType(), mFixedScanQty + ""));
                }
                // The return check runs only for a single scan against a named distributor; batch
                // adds skip it.
                if (isReturnAndHasDrp() && !isMuchHandling) {
                    judgeSingleSku(curSkuCheckModel, true);
                } else {
                    addSkuToShopcart(curSkuCheckModel, true);
                }
            }
        } else {
            //销售单按款排序且开启相同商品不合并时，不累加数量
            if (!(dataManager.orderType == OrderType.SALE_ORDER && dataManager.isSkusSortMode() && UserConfigManager.getOpenOrderSameSkuNotMerge())) {
                //如果连续两次扫描同一个商品就数量相加
                if (lastSkuCheckModel != null && lastSkuCheckModel.skuId.equals(curSkuCheckModel.skuId) && lastSkuCheckModel.billType == curSkuCheckModel.billType) {
                    // The quantities are summed only when the previous scan is a different object.
                    // Example: a previous scan of 2 followed by a new scan of 1 of the same SKU
                    // stores 3.
                    if (lastSkuCheckModel != curSkuCheckModel) {
                        curSkuCheckModel.setCheckQtyStr(NumberUtils.add(curSkuCheckModel.getCheckQtyStr(), lastSkuCheckModel.getCheckQtyStr()));
                    }
                }
            }
            // Remembered so the next scan can be compared with it.
            lastSkuCheckModel = curSkuCheckModel;
            // Sound and refocus happen once per single scan; batch methods play one sound after
            // their loop.
            if (!isMuchHandling) {
                if (getBillType() == BillType.SALE) {
                    SoundUtil.getInstance().playScanSale();
                } else {
                    SoundUtil.getInstance().playScanReturn();
                }
                setFocus();
            }
        }
    }

    /**
     * Unlike showQtyDialog, this path does not track dismissal without a commit, so closing this
     * dialog reports nothing.
     */
    public void setBindDialog(ScanQtySetDialog bindDialog) {
        mBindDialog = bindDialog;
        mBindDialog.setOnCommitListener((value, srcType) -> doCommit(value, srcType));
    }

    /**
     * Notifies onCommitListener and logs an analytics event first. A dialog dismissed without a
     * commit reports null, and a commit clears the flag before doCommit. The bill type and default
     * quantity are set before bindData fills the dialog.
     */
    private void showQtyDialog(SkuCheckModel scvm) {
        if (onCommitListener != null) {
            UMengEvent.addMoreScanEvent(scanForActivity(getContext()));
            onCommitListener.onCommit(null, "扫描完成");
        }
        withoutResultDismiss = true;
        ScanQtySetDialog qtyDialog = new ScanQtySetDialog(getContext());
        qtyDialog.setOnDismissListener(di -> {
            if (withoutResultDismiss && onScanCallBack != null) {
                doScanCallBack(null);
            }
        });
        qtyDialog.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object value, String srcType) {
                withoutResultDismiss = false;
                doCommit(value, srcType);
            }
        });
        qtyDialog.show();
        qtyDialog.setBillType(getBillType());
        qtyDialog.setDefaultQty(defaultQty);
        qtyDialog.bindData(scvm);
    }

    /**
     * The second argument carries the entered quantity; empty means 1, and the value is kept as
     * the next default. Example: "5" in return mode stores BillType.getQty(RETURN, "5") on the
     * current SKU, unless take-all mode sends 5 to the whole color group.
     */
    private void doCommit(Object value, String qtyStr) {
        int qty;
        if (!StringUtil.isEmpty(qtyStr)) {
            qty = StringUtil.toInt(qtyStr);
        } else {
            qty = 1;
        }
        defaultQty = qty + "";
        if (isTakeAll() && mSameColorSkus != null) {
            if (isReturnAndHasDrp()) {
                judgeMuchSku(mSameColorSkus, qty);
            } else {
                addSameColorSkusToCart(mSameColorSkus, qty);
            }
        } else {
            curSkuCheckModel.setCheckQtyStr(BillType.getQty(getBillType(), qty + ""));
            if (isReturnAndHasDrp() && !isMuchHandling) {
                judgeSingleSku(curSkuCheckModel, true);
            }else {
                addSkuToShopcart(curSkuCheckModel, true);
            }
        }
    }

    public void setFocus() {
        // Posted to the view's message queue with a 200 ms delay, so it runs on the UI thread
        // after the current work finishes.
        postDelayed(() -> inputEdit.requestFocus(), 200);
    }

    /**
     * Replaces all billing data with the scanned purchase order and switches the order type to
     * purchase. It sets the supplier when that object exists and converts each item into a SKU
     * with costPrice from price and an integer quantity. It then recalculates totals and
     * broadcasts the jump to the purchase page; without an items key no totals or broadcast
     * happen.
     */
    private void fillPurchaseData(com.alibaba.fastjson.JSONObject purchase) {
        BillingDataManager dataManager = BillingDataManager.getInstance();
        dataManager.clear();
        dataManager.orderType = OrderType.PURCHASE_ORDER;
        if (purchase.containsKey("supplier")) {
            com.alibaba.fastjson.JSONObject supplier = purchase.getJSONObject("supplier");
            SupplierModel supplierModel = new SupplierModel();
            if (supplier != null) {
                if (supplier.containsKey("name")) {
                    supplierModel.name = supplier.getString("name");
                }
                if (supplier.containsKey("id")) {
                    supplierModel.supplierId = supplier.getString("id");
                }
                dataManager.setSupplierModel(supplierModel);
            }
        }
        if (purchase.containsKey("items")) {
            com.alibaba.fastjson.JSONArray items = purchase.getJSONArray("items");
            List<SkuCheckModel> skuList = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                com.alibaba.fastjson.JSONObject item = items.getJSONObject(i);
                SkuCheckModel sku = new SkuCheckModel();
                sku.skuId = StringUtil.getJsonStrValue(item, "skuId");
                sku.iId = StringUtil.getJsonStrValue(item, "iId");
                sku.propertiesValue = StringUtil.getJsonStrValue(item, "propertiesValue");
                sku.setCheckQtyStr(StringUtil.getJsonIntValue(item, "qty") + "");
                sku.costPrice = StringUtil.getJsonStrValue(item, "price") ;
                sku.name = StringUtil.getJsonStrValue(item, "name");
                sku.pic = StringUtil.getJsonStrValue(item, "pic");
                skuList.add(sku);
            }
            dataManager.addSkus(skuList);
            dataManager.calculateQtyAndAmount();
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE);
        }
    }

    public void LoadSkuInfo(String key, String drp_co_id) {
        // A key already recorded as a scanned pack is rejected before any request.
        if (BillingDataManager.getInstance().packs.contains(key)) {
            JhtDialog.showError(scanForActivity(getContext()), "箱已存在，请勿重复扫描");
            return;
        }
        mSameColorSkus = null;
        String wms_co_id = "";
        // Transfer warehouses always send the selected warehouse's ids; other orders send its wms
        // id only when the warehouse switch is on.
        if (OrderType.isDiaoBaoWarehouse()) {
            if (WarehouseManager.getSelectWareHouseEntity() != null) {
                wms_co_id = WarehouseManager.getSelectWareHouseEntity().wmsCoId;
            }
        } else {
            if (WarehouseManager.getIsWareHouseSwitchOpen() && WarehouseManager.getSelectWareHouseEntity() != null) {
                wms_co_id = WarehouseManager.getSelectWareHouseEntity().wmsCoId;
            }
        }
        String outStockType = "";
        if (OrderType.isDiaoBaoWarehouse()) {
            if (WarehouseManager.getSelectWareHouseEntity() != null) {
                outStockType = WarehouseManager.getSelectWareHouseEntity().whId;
            }
        }
        this.showProgress();
        ArrayList<String> list = new ArrayList<>();
        list.add(key);
        // The supplier id is sent only when cost-price ordering is active and a supplier is
        // chosen.
        ItemApi.getSkuBySkuId(list, wms_co_id, outStockType, drp_co_id, OrderType.isUserCostPrice() && BillingDataManager.getInstance().getSupplierModel() != null ? BillingDataManager.getInstance().getSupplierModel().supplierId : "", true, new OkHttpCallback<ArrayList<SkuCheckModel>>() {
            @Override
            public void onResponse(int code, ArrayList<SkuCheckModel> response, int id) {
                dismissProgress();
                if (response != null && response.size() > 0) {
                    // The whole response is kept as the sibling list for take-all adds and color
                    // groups.
                    mSameColorSkus = response;
                    curSkuCheckModel = null;
                    ArrayList<SkuCheckModel> matchSkuList = new ArrayList<>();
                    // Collects SKUs flagged isMatchSku and looks for an exact match on skuId or
                    // unique code, ignoring case. The first exact match ends the loop, so later
                    // candidates are not collected.
                    for (SkuCheckModel scvm : mSameColorSkus) {
                        if (scvm.isMatchSku) matchSkuList.add(scvm);
                        if (key.equalsIgnoreCase(scvm.skuId) || ((scvm.skusn != null) && key.equalsIgnoreCase(scvm.skusn))) {
                            // A unique-code match is refused if regular SKUs are already in the
                            // cart or the code was already scanned. A clash between warehouse
                            // state and mode shows an error and stops. Accepted codes are
                            // recorded, then listed as outgoing or returned by warehouse state, or
                            // by the current mode when the state is unknown.
                            if (scvm.skusn != null && key.equalsIgnoreCase(scvm.skusn)) {
                                if (!dataManager.isUnicodeBilling() && dataManager.allSkuArray.size() > 0) {
                                    JhtDialog.showError(scanForActivity(getContext()), "不支持唯一码和商品编码同时存在，请先完成当前订单");
                                } else if (dataManager.isUnicodeBilling() && dataManager.uniqueCodeArray.contains(scvm.skusn)) {
                                    JhtDialog.showError(scanForActivity(getContext()), "唯一码信息重复，请勿重复扫描");
                                } else {
                                    if (scvm.is_inwarehouse == 1 && getBillType() == BillType.RETURN) {
                                        JhtDialog.showError(scanForActivity(getContext()), "当前是退货模式，该唯一码已在库");
                                        return;
                                    }
                                    if (scvm.is_inwarehouse == 0 && getBillType() == BillType.SALE) {
                                        JhtDialog.showError(scanForActivity(getContext()), "当前是销售模式，该唯一码已出库");
                                        return;
                                    }
                                    dataManager.uniqueCodeArray.add(scvm.skusn);
                                    if (scvm.is_inwarehouse == 1) {
                                        dataManager.outing_skusns.add(scvm.skusn);
                                    } else if (scvm.is_inwarehouse == 0) {
                                        dataManager.return_skusns.add(scvm.skusn);
                                    } else {
                                        if (getBillType() == BillType.SALE) {
                                            dataManager.outing_skusns.add(scvm.skusn);
                                        } else {
                                            dataManager.return_skusns.add(scvm.skusn);
                                        }
                                    }

                                    curSkuCheckModel = scvm;
                                }
                            } else {
                                // A plain skuId match is refused while unique-code billing is
                                // active, since the two cannot be mixed in one order.
                                if (dataManager.isUnicodeBilling()) {
                                    JhtDialog.showError(scanForActivity(getContext()), "不支持唯一码和商品编码同时存在，请先完成当前订单");
                                } else {
                                    curSkuCheckModel = scvm;
                                }
                            }
                            break;
                        }
                    }
                    // When nothing matched exactly, a single flagged candidate is used.
                    if (matchSkuList.size() == 1 && curSkuCheckModel == null) {
                        curSkuCheckModel = matchSkuList.get(0);
                    }
                    if (curSkuCheckModel != null) {
                        // mKey becomes the resolved skuId so addSameColorSkusToCart reports the
                        // right SKU.
                        mKey = curSkuCheckModel.skuId;
                        if (isTakeAll() && mSameColorSkus != null) {
                            if (mFixedScanQty > 0) {
                                if (isReturnAndHasDrp()) {
                                    judgeMuchSku(mSameColorSkus, mFixedScanQty);
                                }else {
                                    addSameColorSkusToCart(mSameColorSkus, mFixedScanQty);
                                }
                            } else {
                                showQtyDialog(curSkuCheckModel);
                            }
                        } else {
                            bindData();
                        }
                    } else {
                        // Several flagged candidates open the chooser; none shows the no-goods
                        // tip, plays the failure sound and reports null.
                        if (matchSkuList.size() > 1) {
                            mKey = matchSkuList.get(0).skuId;
                            showSkusDialog(matchSkuList);
                        } else {
                            JhtDialog.showTip((BaseActivity) scanForActivity(getContext()), noGoodMsg);
                            baseActivity().playAir();
                            doScanCallBack(null);
                        }
                    }
                } else {
                    // An empty response is sent to the crash reporter as a caught exception
                    // carrying the scanned key.
                    Throwable throwable = new Throwable("BillingScanEdit-扫码错误，当前数据是：skuId======" + key);
                    CrashReport.postCatchedException(throwable);
                    JhtDialog.showTip((BaseActivity) scanForActivity(getContext()), noGoodMsg);
                    baseActivity().playAir();
                    doScanCallBack(null);
                }
                setFocus();
            }

            @Override
            public void onError(int code, String message, int id, OkHttpRequest request) {
                super.onError(code, message, id, request);
                dismissProgress();
                JhtDialog.showError(baseActivity(), message);
                setFocus();
                doScanCallBack(null);
            }
        });
    }

    /**
     * A lone candidate gets the saved fixed quantity when the quantity type is fixed or unset.
     * SKUs are grouped by item id in first-seen order, and each product gets its highest and
     * lowest price. Example: prices "10", "12", "9" give max 12 and min 9. The chooser's callback
     * reports a fixed marker string.
     */
    private void showSkusDialog(ArrayList<SkuCheckModel> skuList) {
        if (skuList != null && skuList.size() == 1 ) {
            String qtyType = JustSP.getInstance().getJustSetting(SkuScanActivity.QTY_TYPE_KEY);
            if (StringUtil.isEmpty(qtyType) || qtyType.equals("固定数量")) {
                String qty = JustSP.getInstance().getJustSetting(SkuScanActivity.FIXED_QTY_KEY, "1");
                skuList.get(0).setCheckQtyStr(qty);
            }
        }
        ArrayList<ProductModel> productModels = new ArrayList<>();
        HashMap<String, ProductModel> map = new HashMap<>();
        for (SkuCheckModel skuModel : skuList) {
            ProductModel item = null;
            if (!map.containsKey(skuModel.iId)) {
                item = new ProductModel();
                item.iId = skuModel.iId;
                item.pic = skuModel.pic;
                item.name = skuModel.name;
                item.skuCheckModels = new ArrayList<>();
                map.put(skuModel.iId, item);
                productModels.add(item);
            } else {
                item = map.get(skuModel.iId);
            }
            item.skuCheckModels.add(skuModel);
        }
        for (ProductModel m : productModels) {
            String max = m.skuCheckModels.get(0).price;
            String min = m.skuCheckModels.get(0).price;
            for (SkuCheckModel sm : m.skuCheckModels) {
                if (NumberUtils.compareTo(sm.price, max) > 0) {
                    max = sm.price;
                }
                if (NumberUtils.compareTo(sm.price, min) < 0) {
                    min = sm.price;
                }
            }
            m.maxPrice = max;
            m.minPrice = min;
        }
        ChooseSkuDialog chooseSkuDialog = new ChooseSkuDialog();
        chooseSkuDialog.setProductModels(productModels);
        chooseSkuDialog.setBillType(getBillType());
        chooseSkuDialog.setCallBack((s, type) -> doScanCallBack("国标码弹框"));
        chooseSkuDialog.show(baseActivity().getSupportFragmentManager(), "chooseSkus");
    }

    /**
     * SKU id to quantity from the most recent pack lookup; getPackItems refills it and
     * refreshSkusMsg reads it.
     */
    HashMap<String, String> packSkuQtyMap = new HashMap<>();
    /**
     * Fetches a pack's contents, maps each SKU to its quantity and sends the comma-joined ids to
     * refreshSkusMsg. A repeated SKU keeps its last quantity in the map. An empty result or a
     * failure shows a toast, plays the failure sound and reports null.
     */
    private void getPackItems(final String str) {
        List<Object> args = new ArrayList<Object>();
        args.add(str);
        NetHelper.post("/jht/webapi/item.aspx", "GetPackItems", args, new RequestCallBack<ArrayList<SkuCheckModel>>() {
            @Override
            public void onSuccess(ArrayList<SkuCheckModel> data, String message) {
                packSkuQtyMap.clear();
                ArrayList<String> skuIds = new ArrayList<>();
                for (SkuCheckModel sm : data) {
                    skuIds.add(sm.skuId);
                    packSkuQtyMap.put(sm.skuId, sm.qty);
                }
                if (!skuIds.isEmpty()) {
                    String skusStr = StringUtil.listToString(skuIds, ",");
                    refreshSkusMsg(skusStr, str);
                } else {
                    ToastUtil.getInstance().showToast("没查询到相关商品");
                    baseActivity().playAir();
                    doScanCallBack(null);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ToastUtil.getInstance().showToast("没查询到相关商品");
                baseActivity().playAir();
                doScanCallBack(null);
            }
        });
    }

    /**
     * Loads details for the pack's SKUs with the current distributor and, when the switch is on,
     * the selected warehouse. On success the pack is recorded so LoadSkuInfo refuses it later.
     * Each SKU in the map is then added one by one; failure shows the error without a callback.
     */
    public void refreshSkusMsg(String skuIdWithCommas, final String pack) {
        List<Object> args = new ArrayList<Object>();
        JSONObject selObj = new JSONObject();
        String drp_co_id = BillingDataManager.getInstance().getDrpModel() != null ? BillingDataManager.getInstance().getDrpModel().value : "";

        selObj.put("sku_id", skuIdWithCommas);
        selObj.put("drp_co_id", drp_co_id);
        if (WarehouseManager.getIsWareHouseSwitchOpen() && WarehouseManager.getSelectWareHouseEntity() != null) {
            selObj.put("wms_co_id", WarehouseManager.getSelectWareHouseEntity().wmsCoId);
        }
        args.add(selObj.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetSkus", args, new RequestCallBack<ArrayList<SkuModel>>() {
            @Override
            public void onSuccess(ArrayList<SkuModel> data, String message) {
                BillingDataManager.getInstance().packs.add(pack);
                dismissProgress();
                isMuchHandling = true;
                for (SkuModel skum : data) {
                    curSkuCheckModel = JSON.parseObject(JSON.toJSONString(skum), SkuCheckModel.class);
                    if (packSkuQtyMap.containsKey(curSkuCheckModel.skuId)) {
                        // Pack lines always use the pack quantity as a sale line, whatever the
                        // current mode. The sibling list is cleared so addSkuToShopcart adds the
                        // SKU alone.
                        curSkuCheckModel.setCheckQtyStr(StringUtil.toInt(packSkuQtyMap.get(curSkuCheckModel.skuId)) + "");
                        curSkuCheckModel.billType = BillType.SALE;
                        mSameColorSkus = null;
                        addSkuToShopcart(curSkuCheckModel, true);
                    }
                }
                isMuchHandling = false;
                setFocus();
                if (getBillType() == BillType.SALE) {
                    SoundUtil.getInstance().playScanSale();
                } else {
                    SoundUtil.getInstance().playScanReturn();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                dismissProgress();
                JhtDialog.showError(scanForActivity(getContext()), errorMsg);
            }
        });
    }

    /**
     * Each sibling is copied, stamped with the current bill type and the signed quantity, and sent
     * through addSkuToShopcart. Only the SKU matching mKey is reported. Example: red S, M and L at
     * 2 in sale mode each get getQty(SALE, "2"). One sound plays after the loop.
     */
    private void addSameColorSkusToCart(List<SkuCheckModel> skus, int qty) {
        isMuchHandling = true;
        for (SkuModel svm : skus) {
            curSkuCheckModel = JSON.parseObject(JSON.toJSONString(svm), SkuCheckModel.class);
            curSkuCheckModel.billType = getBillType();
            curSkuCheckModel.setCheckQtyStr(BillType.getQty(getBillType(), qty + ""));
            if (onScanCallBack != null && mKey.equalsIgnoreCase(curSkuCheckModel.skuId)) {
                doScanCallBack(curSkuCheckModel);
            }
            addSkuToShopcart(curSkuCheckModel, true);
        }
        isMuchHandling = false;
        setFocus();
        if (getBillType() == BillType.SALE) {
            SoundUtil.getInstance().playScanSale();
        } else {
            SoundUtil.getInstance().playScanReturn();
        }
    }

    /**
     * Resets the previous and current SKU and empties the field; the return-check helper reference
     * is also dropped.
     */
    public void clear() {
        lastSkuCheckModel = null;
        curSkuCheckModel = null;
        inputEdit.setText("");
        mScanReturnSkuHelper = null;
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public void setScanCallBack(OnCommitListener onCommitListener) {
        this.onScanCallBack = onCommitListener;
    }

    /**
     * The source tag is always "scanCallBack". The sender is null when nothing was added, a SKU
     * model for an added item, or a marker string for the purchase-order and chooser flows.
     */
    private void doScanCallBack(Object sender) {
        if (onScanCallBack != null) {
            onScanCallBack.onCommit(sender, "scanCallBack");
        }
    }
}
