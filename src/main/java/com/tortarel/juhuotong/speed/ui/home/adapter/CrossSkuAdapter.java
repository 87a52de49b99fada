/*
 * Binds SKU check rows to quantity EditText fields that share one on-screen number keyboard
 * (KeyBordView). The rows work in one of three CheckTypeEnum modes. In NORMAL, each row's text is
 * written straight to its own model. In the other modes, whatever is typed in the focused row is
 * copied to every selected row, capped at each row's available stock. focusIndex, curFocusEdit,
 * mUnNormalQtyStr and mIsDoingWitch are shared by binding, the focus listener, the text watcher
 * and the click listener. bindKeyboardView must be called before rows are bound, because convert
 * and the listeners use the keyboard without a null check.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.SaleStockFilter;
import com.tortarel.juhuotong.speed.ui.MinSaleStockHelper;
import com.tortarel.juhuotong.speed.ui.home.model.CheckTypeEnum;
import com.tortarel.juhuotong.speed.ui.home.popu.BillingSkusDialog;

import java.util.List;

public class CrossSkuAdapter extends CrossSkuBaseAdapter {
    private boolean mIsFromBillingPage;
    private KeyBordView mKeyboardView;
    private EditText curFocusEdit;
    /**
     * Starts in NORMAL, so every row with an skuId is edited on its own until setCheckTypeEnum is
     * called.
     */
    private CheckTypeEnum mCheckTypeEnum = CheckTypeEnum.NORMAL;
    OnCommitListener onQtyChangedListener;
    /**
     * Set to true by setCheckTypeEnum and cleared on the first keystroke in a non-NORMAL mode.
     * While it is true, convert shows each row's stored quantity rather than the shared typed
     * value.
     */
    private boolean mIsDoingWitch = false;

    public CrossSkuAdapter() {
        super(R.layout.item_sku_cross);
        setOnItemChildClickListener(onItemChildClickListener);
    }

    public void setmIsFromBillingPage(boolean mIsFromBillingPage) {
        this.mIsFromBillingPage = mIsFromBillingPage;
    }

    public void bindKeyboardView(KeyBordView mKeyboardView) {
        this.mKeyboardView = mKeyboardView;
    }

    public void setCheckTypeEnum(CheckTypeEnum mCheckTypeEnum) {
        this.mCheckTypeEnum = mCheckTypeEnum;
        // Raised before notifyDataSetChanged so the rebind right after a mode switch does not
        // overwrite rows with a stale mUnNormalQtyStr.
        mIsDoingWitch = true;
        List<SkuCheckModel> items = getData(); // 获取所有数据
        // 如果是单点检入单点模式 或者 全部输入，初始化第一个有sku 且 的item 为focusIndex
        if (items != null) {
            // Picks the first row that has an skuId as the focus row. For skuIds ["", "", "A"]:
            // i=0 is empty so focusIndex becomes 1, i=1 is empty so it becomes 2, and at i=2 the
            // sku is found and the loop breaks. If every row is empty, focusIndex ends equal to
            // the list size.
            if (this.mCheckTypeEnum != CheckTypeEnum.NORMAL && focusIndex == -1) {
                focusIndex = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (!StringUtil.isEmpty(items.get(i).skuId) && i == focusIndex) {
                        break;
                    }
                    if (StringUtil.isEmpty(items.get(i).skuId) && i == focusIndex) {
                        focusIndex += 1;
                    }
                }
            }
            //全点模式
            if (mCheckTypeEnum == CheckTypeEnum.ALL) {
                for (SkuCheckModel checkModel : items) {
                    if (StringUtil.isEmpty(checkModel.skuId)) continue;
                    checkModel.isSelected = true;
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).isSelected = i == focusIndex;
                }
            }
        }
        notifyDataSetChanged();
    }

    public CheckTypeEnum getCheckTypeEnum() {
        return mCheckTypeEnum;
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        super.convert(helper, item);
        EditText editText = helper.getView(R.id.ed_qty_cross);
        // The filter is replaced on every bind because recycled views keep the filter from their
        // previous item.
        editText.setFilters(new InputFilter[]{new SaleStockFilter(editText, mIsFromBillingPage)});
        editText.setTag(item);
        // The adapter position is stored under the view id as a second tag, so the focus listener
        // can recover the row index as well as the model.
        editText.setTag(R.id.ed_qty_cross, helper.getAdapterPosition());
        editText.setSelected(item.isSelected);
        helper.addOnClickListener(R.id.ed_qty_cross);
        // The listener is attached only once per view; later rebinds of a recycled view reuse it.
        if(editText.getOnFocusChangeListener()==null){
            editText.setOnFocusChangeListener(mQtyFocusChangeLister);
        }
        // Negative quantities are always shown red. Otherwise the text is flagged only when the
        // check quantity is above stock and is not zero.
        if (item.getCheckQtyStr().contains("-")) {
            helper.setTextColor(R.id.ed_qty_cross, Color.parseColor("#F95757"));
        } else {
            boolean isEnough = NumberUtils.compareTo(item.getStockQty(), item.getCheckQtyStr()) >= 0 //库存量>=盘点量
                    || NumberUtils.compareTo("0", item.getCheckQtyStr()) == 0; //盘点量为零 不需要标红
            helper.setTextColor(R.id.ed_qty_cross, Color.parseColor(isEnough ? "#262A2E" : BillingSkusDialog.unEnoughStockTextColor));
        }
        // The stored quantity is shown in NORMAL mode, for unselected rows and just after a mode
        // switch. Rows without an skuId show "0".
        if (mCheckTypeEnum == CheckTypeEnum.NORMAL || !item.isSelected || mIsDoingWitch) {
            editText.setText(!StringUtil.isEmpty(item.skuId) ? item.getCheckQtyStr() : "0");//数据为空时,默认展示0
        } else {
            // A selected row in multi mode shows the shared typed value, capped at available
            // stock, with negative stock treated as 0. For example, typed "10" with 6 available
            // shows "6". An empty typed value is shown as empty.
            String numQty = mUnNormalQtyStr;
            int availAbleQty = MinSaleStockHelper.getAvailAbleQty(item, mIsFromBillingPage);
            availAbleQty = availAbleQty < 0 ? 0 : availAbleQty;
            if (StringUtil.isEmpty(item.skuId)) {
                numQty = "0";
            } else if (NumberUtils.compareTo(availAbleQty + "", mUnNormalQtyStr) <= 0 && !TextUtils.isEmpty(mUnNormalQtyStr)
            ) {
                numQty = availAbleQty + "";
            }
            editText.setText(numQty);
        }

        // In multi modes only the focus row may take focus. Rows without an skuId never take focus
        // in any mode.
        boolean flag = (mCheckTypeEnum == CheckTypeEnum.NORMAL || helper.getAdapterPosition() == focusIndex);
        if (mCheckTypeEnum != CheckTypeEnum.NORMAL && !flag) {
            editText.setCursorVisible(false);
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
        } else {
            boolean flag2 = !StringUtil.isEmpty(item.skuId) && flag;
            editText.setFocusable(flag2);
            editText.setFocusableInTouchMode(flag2);
            editText.setCursorVisible(flag2);
            // A selected row grabs focus and the keyboard as it is bound, so the keyboard follows
            // the selection after notifyDataSetChanged.
            if (item.isSelected) {
                editText.requestFocus();
                mKeyboardView.bindEdit(editText);
            }
        }
        // Dims rows that have no SKU so they read as placeholders.
        editText.setAlpha(StringUtil.isEmpty(item.skuId) ? 0.2f : 1.0f);
    }

    public void setOnQtyChangedListener(OnCommitListener onQtyChangedListener) {
        this.onQtyChangedListener = onQtyChangedListener;
    }

    /**
     * On focus gain, moves the keyboard and its watcher to this field. On focus loss, normalises
     * an empty entry.
     */
    View.OnFocusChangeListener mQtyFocusChangeLister = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Only NORMAL ties the highlight to focus; the multi modes drive the highlight from
            // isSelected instead.
            if (mCheckTypeEnum == CheckTypeEnum.NORMAL) {
                view.setSelected(hasFocus);
            }
            EditText editText = (EditText) view;
            String numQty = editText.getText().toString();
            BillingDataManager manager = BillingDataManager.getInstance();
            if (hasFocus) {
                focusIndex = (int) editText.getTag(R.id.ed_qty_cross);
                curFocusEdit = editText;
                EditText et = mKeyboardView.getInputEdit();

                mKeyboardView.setPointText("-");
                // Removes the watcher from the field the keyboard drove before, so only one field
                // ever carries mWatcher.
                if (et != null) {
                    et.removeTextChangedListener(mWatcher);
                }
                mKeyboardView.bindEdit(editText);
                mKeyboardView.getInputEdit().addTextChangedListener(mWatcher);
                editText.setSelection(numQty.length());
                SkuCheckModel model = (SkuCheckModel) editText.getTag();

                //是否是采购退货
                boolean isPurchRefund = !mIsFromBillingPage && manager.orderType == OrderType.PURCHASE_ORDER && manager.hasOrder() && manager.inOutEnum == InOutEnum.IN;
                //只有销售权限
                boolean isSaleSalePermit = !mIsFromBillingPage && MenuConfigManager.hasOnlySalePermission();
                // Hides the keyboard's minus key on the billing page, for a purchase order that
                // has an order with direction IN, and for users with only sale permission.
                if (mIsFromBillingPage || isPurchRefund || isSaleSalePermit) {
                    mKeyboardView.setPointText("");
                }
                // A zero value is cleared so the next key replaces it; any other value is selected
                // whole for the same effect.
                if (numQty.equals("0") || numQty.equals("-0")) {
                    editText.setText("");
                } else {
                    Selection.selectAll(editText.getText());
                }
            } else {
                // An empty field or a lone "-" becomes "" for stocktaking and "0" for every other
                // order type.
                if (numQty.equals("") || numQty.equals("-")) {
                    if (manager.orderType == OrderType.STOCKTAKING) {
                        editText.setText("");
                    } else {
                        editText.setText("0");
                    }
                }
            }
        }
    };

    /**
     * Attached to the keyboard's bound field, and fires after each change the keyboard makes to
     * it.
     */
    class MWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 找到当前 Recycler View 中哪一个 View 获焦点, 如果 是编辑-> 同步数据
            if (mCheckTypeEnum == CheckTypeEnum.NORMAL) {
                View focuesView = getRecyclerView().findFocus();
                if (focuesView != null && curFocusEdit != null) {
                    // Edits are written only while the watched field still holds focus, so text
                    // set on a field that has lost focus does not reach a model.
                    if (curFocusEdit == focuesView) { // 如果当前有获焦点的edit，就输入 该值
                        String str = s.toString();
                        SkuCheckModel itemModel = (SkuCheckModel) curFocusEdit.getTag();
                        if (itemModel != null) {
                            itemModel.setCheckQtyStr(str);
                            BillingDataManager manager = BillingDataManager.getInstance();
                            //是否是采购退货
                            boolean isPurchRefund = !mIsFromBillingPage && manager.orderType == OrderType.PURCHASE_ORDER && manager.hasOrder() && manager.inOutEnum == InOutEnum.OUT;
                            // On return-type flows, a positive entry is turned negative, so typing
                            // "5" becomes "-5". That setText runs this watcher again with the
                            // prefixed text.
                            if (((!mIsFromBillingPage && MenuConfigManager.hasOnlyReturnPermission()) || manager.isBookReturn() || isPurchRefund || (mIsFromBillingPage && (itemModel.billType == BillType.RETURN)))
                                    && StringEKt.parseInt(itemModel.getCheckQtyStr()) > 0) {
                                curFocusEdit.setText("-" + itemModel.getCheckQtyStr());
                                // The cursor is moved to the end after a short delay, once the
                                // setText above has settled.
                                curFocusEdit.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        curFocusEdit.setSelection(curFocusEdit.getText().toString().length());
                                    }
                                }, 100);

                            }
                            if (curFocusEdit.getText().toString().contains("-")) {
                                curFocusEdit.setTextColor(Color.parseColor("#F95757"));
                            } else {
                                boolean isEnough = NumberUtils.compareTo(itemModel.getStockQty(), itemModel.getCheckQtyStr()) >= 0 //库存量>=盘点量
                                        || NumberUtils.compareTo("0", itemModel.getCheckQtyStr()) == 0; //盘点量为零 不需要标红
                                curFocusEdit.setTextColor(Color.parseColor(isEnough ? "#262A2E" : BillingSkusDialog.unEnoughStockTextColor));
                            }
                        }
                    }
                }
            } else {
                View focuesView = getRecyclerView().findFocus();
                if (focuesView != null && curFocusEdit != null) {
                    if (curFocusEdit == focuesView) {
                        // The first real keystroke ends the post-switch state, so rebinding starts
                        // showing the shared typed value.
                        mIsDoingWitch = false;// 当前面板 执行了输入操作
                        String str = s.toString();
                        doMuilInputListener(str);
                    }
                }
            }
            // Fires after every change in any mode. In multi modes doMuilInputListener has already
            // fired it once for the same change.
            if (onQtyChangedListener != null) {
                onQtyChangedListener.onCommit("", "");
            }
        }
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    /**
     * Position of the row that owns keyboard input; -1 until one is chosen.
     */
    private int focusIndex = -1;
    BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // In multi modes any tap on a quantity field brings the keyboard up.
            if (mCheckTypeEnum != CheckTypeEnum.NORMAL && !mKeyboardView.isShowing) {
                mKeyboardView.show();
            }

            // If no row has focus yet, the tapped row becomes the focus row and gets the keyboard.
            if (mCheckTypeEnum != CheckTypeEnum.NORMAL && focusIndex == -1) {
                focusIndex = position;
                mKeyboardView.bindEdit((EditText) adapter.getViewByPosition(position, R.id.ed_qty_cross));
            }
            if (mCheckTypeEnum == CheckTypeEnum.GROUP) {
                // In GROUP, the focus row always stays selected and rows without an skuId cannot
                // be toggled; any other tap flips that row's selection.
                if (focusIndex == position) {
                    return;
                }
                // The tag is the row model that convert set on this same field.
                SkuCheckModel model = (SkuCheckModel) view.getTag();
                if (StringUtil.isEmpty(model.skuId)) {
                    return;
                }
                model.isSelected = !model.isSelected;
                view.setSelected(model.isSelected);
                // A newly selected row leaves input on curFocusEdit, so the keyboard is rebound
                // there.
                if (model.isSelected && !mKeyboardView.isShowing) {
                    if (curFocusEdit != null) {
                        mKeyboardView.bindEdit(curFocusEdit);
                    }
                }
            }

        }
    };
    private String mUnNormalQtyStr ="";
    private MWatcher mWatcher = new MWatcher();

    /**
     * 多点或者全点 输入操作监听
     *
     * @param str
     */
    private void doMuilInputListener(String str) {
        if (mCheckTypeEnum != CheckTypeEnum.NORMAL) {
            // Kept so that rebinding can show the same typed value on selected rows.
            mUnNormalQtyStr = str;
            //当前只是多点以及全点操作 输入
            List<SkuCheckModel> items = getData(); // 获取所有数据
            for (SkuCheckModel item : items) {
                if (!item.isSelected || StringUtil.isEmpty(item.skuId)) continue;
                String numQty = str;
                // Non-negative input is capped per row to available stock, with a floor of 0.
                // Input "8" with 5 available stores "5"; with -2 available it stores "0". Negative
                // input is stored unchanged.
                if (!str.contains("-")) {
                    int availAbleQty = MinSaleStockHelper.getAvailAbleQty(item, mIsFromBillingPage);
                    if (NumberUtils.compareTo(availAbleQty + "", str) > 0) {
                        numQty = str;
                    } else {
                        numQty = availAbleQty + "";
                    }
                    if (NumberUtils.compareTo(numQty, "0") < 0) {
                        numQty = 0 + "";
                    }
                }
                // On the billing page the sign comes from the bill type rather than from the
                // input: it is stripped, then added back for RETURN rows.
                if (mIsFromBillingPage) {
                    numQty = numQty.replace("-", "");

                    if (item.billType == BillType.RETURN) {
                        numQty = "-" + numQty;
                    }
                    item.setCheckQtyStr(numQty);
                } else {
                    item.setCheckQtyStr(numQty);
                }

            }
            // RecyclerView throws if notified while it is computing layout, so the refresh is
            // skipped unless the list is idle.
            if(getRecyclerView().getScrollState()==0&&!getRecyclerView().isComputingLayout()){ //判断RecyclerView的状态是闲置时，同时没有进行计算
                notifyDataSetChanged();
            }
            // Runs after the rows are updated; in ALL mode it writes the shared value into every
            // cached colour-level model too.
            setColorCheckedQty();
        }
        if (onQtyChangedListener != null) {
            onQtyChangedListener.onCommit("", "");
        }
    }

    private void setColorCheckedQty() {
        //设置颜色盘点量
        if (mCheckTypeEnum == CheckTypeEnum.ALL && cacheColorSkusModels != null) {
            for (ColorSkusModel model : cacheColorSkusModels) {
                model.setCheckColorQtyStr(mUnNormalQtyStr);
            }
        }
    }
}
