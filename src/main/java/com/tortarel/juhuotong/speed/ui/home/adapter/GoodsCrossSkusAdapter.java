/*
 * Shows a grid of SKU quantity cells and edits their counts through one shared on-screen numeric
 * keyboard; the boolean constructor instead shows size labels. When a cell gains focus, the
 * adapter records its position in foucusIndex, binds the keyboard to that cell and moves the
 * single MWatcher onto the keyboard's input field. In NORMAL check mode the watcher writes the
 * typed number into the focused cell's SkuCheckModel. In any other mode it keeps the text in
 * mUnNormalQtyStr, copies it into every selected cell that has a skuId and redraws. Changes post a
 * SkuCheckChangeMessage on EventBus, and setKeyBordView must be called before the editable grid is
 * bound or tapped.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.style.view.xbanner.OnMultiTouchListener;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.model.CheckTypeEnum;
import com.tortarel.juhuotong.speed.ui.home.model.SkuCheckChangeMessage;

import org.greenrobot.eventbus.EventBus;

public class GoodsCrossSkusAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

    private boolean showColor;
    private boolean showSize;
    private CheckTypeEnum mCheckTypeEnum = CheckTypeEnum.NORMAL;
    /**
     * Text last typed in a non-NORMAL mode; convert shows it in selected cells unless a mode
     * switch is still pending.
     */
    private String mUnNormalQtyStr = "";
    /**
     * Raised by a mode switch and cleared by the first keystroke, so the first redraw after a
     * switch shows each model's own checkedQty instead of stale shared text.
     */
    private boolean mIsDoingWitch = false;
    private KeyBordView mKeyBordView;
    private boolean mIsFromBillingPage;

    /**
     * Adapter position of the cell holding keyboard focus, or -1 until a cell has focused.
     */
    private int foucusIndex = -1;

    /**
     * showColor is true only when the argument is 0; any other value gives editable quantity
     * cells. This constructor also wires the child click listener and creates mWatcher.
     */
    public GoodsCrossSkusAdapter(int showColor) {
        super(R.layout.item_goods_cross);
        this.showColor = showColor == 0;
        setOnItemChildClickListener(onItemChildClickListener);
        mWatcher = new MWatcher();
    }


    /**
     * With isColor true, the cells show item.size labels.
     */
    public GoodsCrossSkusAdapter(boolean isColor) {
        super(R.layout.item_search_sku_size_tipnew);
        showSize = isColor;
    }

    public void setIsFromBillingPage(boolean isFromBillingPage) {
        this.mIsFromBillingPage = isFromBillingPage;
    }

    OnMultiTouchListener onMultiTouchListener;
    /**
     * In a non-NORMAL mode a tap shows the keyboard and, if no cell has focused yet, binds it to
     * the tapped cell. In GROUP mode, tapping a cell that has a skuId and is not the focused one
     * toggles its selection, so later input is copied into it too.
     */
    BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            if (mCheckTypeEnum != CheckTypeEnum.NORMAL) {
                if (!mKeyBordView.isShowing) {
                    mKeyBordView.show();
                }
            }
            if (mCheckTypeEnum != CheckTypeEnum.NORMAL) {
                if (foucusIndex == -1) {
                    foucusIndex = position;
                    mKeyBordView.bindEdit((EditText) adapter.getViewByPosition(position, R.id.tv_qty_size));
                }
            }
            if (mCheckTypeEnum == CheckTypeEnum.GROUP) {
                if (foucusIndex != position) {
                    // The tag is the model that convert stored on the cell.
                    SkuCheckModel model = (SkuCheckModel) view.getTag();
                    if (!StringUtil.isEmpty(model.skuId)) {
                        model.isSelected = !model.isSelected;
                        view.setSelected(model.isSelected);
                    }
                }
            }
        }
    };

    public int getFoucusIndex() {
        return foucusIndex;
    }

    public CheckTypeEnum getCheckTypeEnum() {
        return mCheckTypeEnum;
    }

    /**
     * Also raises the switch flag, so the next redraw shows stored quantities rather than
     * mUnNormalQtyStr.
     */
    public void setCheckTypeEnum(CheckTypeEnum typeEnum) {
        mCheckTypeEnum = typeEnum;
        mIsDoingWitch = true;
    }

    public void setIsDoingWitch(boolean isDoingWitch) {
        mIsDoingWitch = isDoingWitch;
    }

    public void setKeyBordView(KeyBordView v) {
        mKeyBordView = v;
    }

    public void setOnMultiTouchListener(OnMultiTouchListener listener) {
        this.onMultiTouchListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        // Picks one of three layouts: size label, colour label, or editable quantity cell.
        if (showSize) {
            helper.setText(R.id.tv_qty_size, item.size + "");
        } else if (showColor) {
            if (mIsFromBillingPage) {
                // On the billing page, SALE rows are tinted red and every other bill type green.
                helper.setTextColor(R.id.tv_qty_size, item.billType == BillType.SALE ? Color.parseColor("#D9353C") : Color.parseColor("#04C56A"));
            }
            helper.setText(R.id.tv_qty_size, item.color + "");
            helper.setVisible(R.id.line, true);
            helper.getView(R.id.tv_qty_size).setFocusable(false);
            helper.getView(R.id.tv_qty_size).setFocusableInTouchMode(false);
            helper.setTag(R.id.tv_qty_size, item.color);
            if (onMultiTouchListener != null)
                helper.getView(R.id.tv_qty_size).setOnTouchListener(onMultiTouchListener);
        } else {
            EditText editText = helper.getView(R.id.tv_qty_size);
            // The model tag is read back by the click listener, focus listener and watcher; the
            // position tag feeds foucusIndex on focus.
            editText.setTag(item);
            editText.setTag(R.id.tv_qty_size, helper.getAdapterPosition());
            editText.setSelected(item.isSelected);


            helper.addOnClickListener(R.id.tv_qty_size);

            // Views are recycled, so the focus listener is attached only once per view.
            if (editText.getOnFocusChangeListener() == null) {
                editText.setOnFocusChangeListener(mQtyFocusChangeLister);
            }
            // Selected cells in a grouped mode mirror the shared input text, except right after a
            // mode switch.
            if (mCheckTypeEnum != CheckTypeEnum.NORMAL && item.isSelected && !mIsDoingWitch) {
                editText.setText(mUnNormalQtyStr);
            } else {
                editText.setText(item.checkedQty + "");
            }

            // In non-NORMAL modes only the focused cell can take focus, so typing stays in one
            // field; cells without a skuId never can.
            if (mCheckTypeEnum == CheckTypeEnum.NORMAL || helper.getAdapterPosition() == foucusIndex) {
                editText.setFocusable(!StringUtil.isEmpty(item.skuId));
                editText.setFocusableInTouchMode(!StringUtil.isEmpty(item.skuId));
                editText.setCursorVisible(!StringUtil.isEmpty(item.skuId));
                // A selected cell regains focus and rebinds the keyboard on every redraw, for
                // example after notifyDataSetChanged in doMuilInputListener.
                if (item.isSelected) {
                    editText.requestFocus();
                    mKeyBordView.bindEdit(editText);
                }
            } else {
                editText.setCursorVisible(false);
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
            }

            // Grey for zero, red for positive counts, green for negative ones.
            if (item.checkedQty == 0) {
                editText.setTextColor(Color.parseColor("#999999"));
            } else if (item.checkedQty > 0) {
                editText.setTextColor(Color.parseColor("#D9353C"));
            } else {
                editText.setTextColor(Color.parseColor("#04C56A"));
            }

            // Cells with no skuId are faded to 20% opacity.
            editText.setAlpha(StringUtil.isEmpty(item.skuId) ? 0.2f : 1f);
        }
    }


    MWatcher mWatcher;

    /**
     * 非普通模式输入暂进
     */
    private void doMuilInputListener(String str) {
        // 同时update到adapter内部
        if (mCheckTypeEnum != CheckTypeEnum.NORMAL) {
            // Stored so convert can show the same text in every selected cell after the redraw
            // below.
            mUnNormalQtyStr = str;
            for (SkuCheckModel skuCheckModel : getData()) {
                if (skuCheckModel.isSelected && !StringUtil.isEmpty(skuCheckModel.skuId))
                    if (mIsFromBillingPage) {//开单的负零售。
                        // The sign follows the bill type, not the typed text: with "5" or "-5", a
                        // RETURN row gets -5 and any other row gets 5.
                        skuCheckModel.checkedQty = skuCheckModel.billType == BillType.RETURN ? -Math.abs(StringUtil.toInt(str)) : Math.abs(StringUtil.toInt(str));
                    } else {
                        skuCheckModel.checkedQty = StringUtil.toInt(str);
                    }
            }
            notifyDataSetChanged();
        }
        // Posted in every mode, with an empty colour.
        EventBus.getDefault().post(new SkuCheckChangeMessage(""));
    }


    /**
     * Attached to the keyboard's input field rather than to a cell, and moved by the focus
     * listener.
     */
    class MWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {

            if (mCheckTypeEnum == CheckTypeEnum.NORMAL) {
                View focusView = getRecyclerView().findFocus();
                // Ignores changes unless the focused view is the cell the focus listener last
                // recorded.
                if (focusView == null || curFocusEdit == null || curFocusEdit != focusView) {
                    return;
                }
                String str = s.toString();
                SkuCheckModel skuCheckModel = (SkuCheckModel) curFocusEdit.getTag();
                if (skuCheckModel != null) {
                    skuCheckModel.checkedQty = StringUtil.toInt(str);
                    EventBus.getDefault().post(new SkuCheckChangeMessage(skuCheckModel.color));
                    curFocusEdit.setTextColor(Color.parseColor(!curFocusEdit.getText().toString().contains("-") ? "#D9353C" : "#04C56A"));

                    BillingDataManager billingDataManager = BillingDataManager.getInstance();
                    // Off the billing page, a purchase order with an order present and OUT
                    // direction forces negative counts; on it, RETURN rows do. Typing 3 is
                    // rewritten as -3.
                    if ((!mIsFromBillingPage && (billingDataManager.orderType == OrderType.PURCHASE_ORDER && billingDataManager.hasOrder() && billingDataManager.inOutEnum == InOutEnum.OUT) //采购的零售、采退
                            || (mIsFromBillingPage && skuCheckModel.billType == BillType.RETURN)) //开单的零售、退
                            && skuCheckModel.checkedQty > 0) {
                        //负零售
                        curFocusEdit.setText("-" + skuCheckModel.checkedQty);
                        // After 100 ms, puts the cursor at the end of the rewritten text.
                        curFocusEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                curFocusEdit.setSelection(curFocusEdit.getText().toString().length());
                            }
                        }, 100);
                    }
                }
            } else {
                View focusView = getRecyclerView().findFocus();
                if (focusView == null || curFocusEdit == null || curFocusEdit != focusView) {
                    return;
                }
                // The first keystroke ends the switch state, so convert starts mirroring
                // mUnNormalQtyStr.
                mIsDoingWitch = false;
                String str = s.toString();
                doMuilInputListener(str);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }


    private EditText curFocusEdit;
    View.OnFocusChangeListener mQtyFocusChangeLister = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // In NORMAL mode selection follows focus, so only the focused cell is highlighted.
            if (mCheckTypeEnum == CheckTypeEnum.NORMAL) {
                v.setSelected(hasFocus);
            }
            EditText editText = (EditText) v;
            String txt = editText.getText().toString();
            if (hasFocus) {
                foucusIndex = (int) editText.getTag(R.id.tv_qty_size);
                curFocusEdit = editText;
                // Removing the watcher from the previous input field before adding it keeps a
                // single watcher attached.
                EditText inputEdit = mKeyBordView.getInputEdit();
                if (inputEdit != null) {
                    inputEdit.removeTextChangedListener(mWatcher);
                }
                mKeyBordView.bindEdit(editText);
                mKeyBordView.getInputEdit().addTextChangedListener(mWatcher);

                editText.setSelection(txt.length());
                SkuCheckModel skuCheckModel = (SkuCheckModel) editText.getTag();

                BillingDataManager billingDataManager = BillingDataManager.getInstance();
                // On the billing page the decimal point key is always hidden; off it, only for a
                // purchase order with an order present and IN direction.
                boolean isNegativeRetail = !mIsFromBillingPage && billingDataManager.orderType == OrderType.PURCHASE_ORDER && billingDataManager.hasOrder() && billingDataManager.inOutEnum == InOutEnum.IN;
                if (mIsFromBillingPage || isNegativeRetail) {//开单及采购入库不显示小数点
                    mKeyBordView.setPointText("");
                }

                // A zero count is cleared so typing replaces it; any other value is selected in
                // full.
                if (txt.equals("0") || txt.equals("-0")) {
                    editText.setText("");
                } else {
                    Selection.selectAll(editText.getText());
                }
            } else {
                // On leaving, an empty field or a lone minus sign reverts to a grey 0.
                if (txt.equals("") || txt.equals("-")) {
                    editText.setText("0");
                    editText.setTextColor(Color.parseColor("#999999"));
                }
            }
        }
    };
}
