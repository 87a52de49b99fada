/*
 * A popup for choosing purchase quantities for each SKU of one product, filtered by color, with a
 * custom numeric keyboard that slides the content up and down. setProductModel fills the SKU
 * adapter and builds a color-to-SKUs map; it uses mAdapter, which initView creates, so it must run
 * after initView. Row +/- buttons, the adapter's own quantity listener and the "all" quantity
 * field all write into SkuModel.qty strings, and each change re-sums totals over
 * productModel.skus. Commit paths keep only the selected SKUs and hand the product to
 * OnCommitListener.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.SkusAdapter;
import com.example.purchaselibrary.model.PurchaseProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择商品数量规格
 */
public class AddGoodsPopu extends BasePopu implements View.OnClickListener {

    private TextView mIIdText, mSpecTipText, mGoodsPriceText, mTotalQtyText, mTotalAmountText;
    private ImageView mIvClose, mGoodsImg;
    private Button mCommitBtn;
    private View mMinusAllBtn, mAddAllBtn;
    private EditText mAllQtyEdit;
    private RecyclerView mRecyclerView;
    private KeyBordView mKeyBordView;
    private SkusAdapter mAdapter;
    /**
     * Renders the color chips into the FlowLayout and reports the tapped chip index, which maps
     * onto productModel.colorList.
     */
    private ColorCheckManager colorCheckManager;

    private PurchaseProductModel productModel;
    /**
     * When null, both commit paths show the "select at least one item" toast instead of
     * committing.
     */
    OnCommitListener onCommitListener;

    /**
     * Keyed by color label plus a "全部" entry holding the full SKU list; each color list holds the
     * same SkuModel objects as productModel.skus, so edits in a filtered view reach the totals.
     * Stays null when the product has no colorList.
     */
    private Map<String, ArrayList<SkuModel>> mAllSkusMap;

    public AddGoodsPopu(Activity activity) {
        super(activity);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.popu_add_goods;
    }

    /**
     * Each call runs initData, which inserts "全部" at the head of the model's colorList again.
     */
    public void setProductModel(PurchaseProductModel productModel){
        this.productModel = productModel;
        mAdapter.setNewData(productModel.skus);
        initData();
    }

    @Override
    protected void initView() {
        colorCheckManager = new ColorCheckManager(activity, (FlowLayout) findViewById(R.id.layout_colors), new ColorCheckManager.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int position) {
                // Index 0 is the "全部" entry inserted by initData, so it shows every SKU; any other
                // index shows only that color's SKUs.
                if (position < productModel.colorList.size()) {
                    String key = productModel.colorList.get(position);
                    mAdapter.setShowAllSkus(position == 0 ? true : false);
                    mAdapter.setNewData(mAllSkusMap.get(key));
                }
            }
        });
        mMinusAllBtn = findViewById(R.id.btn_minus_all);
        mAddAllBtn = findViewById(R.id.btn_add_all);
        mAllQtyEdit = findViewById(R.id.ed_qty_all);

        mRecyclerView = findViewById(R.id.recyclerView_skus);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mKeyBordView = findViewById(R.id.keybord);
        // The keyboard starts hidden; the adapter gets this same instance so row EditTexts and the
        // "all" field share one keyboard.
        mKeyBordView.setDismiss();
        mKeyBordView.setMaxNum(8, 4);
        mKeyBordView.setPayBtnStr("立即\n添加");
        mAdapter = new SkusAdapter();
        mAdapter.setKeyBordView(mKeyBordView);
        mAdapter.bindToRecyclerView(mRecyclerView);


        mGoodsImg = findViewById(R.id.iv_goods);
        mIIdText = findViewById(R.id.tv_i_id);
        mGoodsPriceText = findViewById(R.id.tv_price);

        mIvClose = findViewById(R.id.iv_close);
        mCommitBtn = findViewById(R.id.btn_commit);
        mTotalQtyText = findViewById(R.id.tv_qty_total);
        mTotalAmountText = findViewById(R.id.tv_amount_total);

        initListener();
    }

    private void initListener() {
        mAllQtyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the "all" field binds the keyboard to it so keys type into it rather
                // than a row.
                if (hasFocus) {
                    mKeyBordView.setPointText("");
                    mKeyBordView.bindEdit(mAllQtyEdit);
                }
            }
        });

        mKeyBordView.setOnCommitlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View contentView = getmEasyPopup().getContentView();
                View view = contentView.findFocus();
                // While a row field has focus, the commit key moves focus to the next field below,
                // including adapter rows; the keyboard closes only when the "all" field or nothing
                // is focused, or no field lies below.
                if (view != null && view != mAllQtyEdit) {
                    //让焦点往下走（包括adapter的EditText）
                    View next = ((ViewGroup) contentView).focusSearch(view,
                            View.FOCUS_DOWN);
                    if (next != null) {
                        next.requestFocus();
                        return;
                    }
                }

                mKeyBordView.dismiss();

            }
        });

        mKeyBordView.setOnShowListener(new KeyBordView.OnShowListener() {
            @Override
            public void onShow() {
                int keyBordViewHeight = mKeyBordView.getHeight();
                int btnHeight = mCommitBtn.getHeight();
                // Offset is keyboard height minus two button heights minus 10dp; e.g. keyboard
                // 600px, button 100px, 10dp = 30px gives 370px, and the content animates from
                // top+370 back to top over 200 ms.
                int openKeybordOffsetY = keyBordViewHeight - btnHeight * 2 - ViewUtil.dp2px(activity, 10);
                Animator.translate(getmEasyPopup().getContentView(), 0, 0, getmEasyPopup().getContentView().getTop() + openKeybordOffsetY, getmEasyPopup().getContentView().getTop(), 200);
            }

            @Override
            public void onDismiss() {
                int keyBordViewHeight = mKeyBordView.getHeight();
                int btnHeight = mCommitBtn.getHeight();
                int closeKeybordOffsetY = keyBordViewHeight - btnHeight * 2 - ViewUtil.dp2px(activity, 10);
                // The reverse slide of onShow, from top down to top+offset.
                Animator.translate(getmEasyPopup().getContentView(), 0, 0,
                        getmEasyPopup().getContentView().getTop(), getmEasyPopup().getContentView().getTop() + closeKeybordOffsetY, 200);
                // The "all" field is made unfocusable again so it can only regain focus through
                // its click handler, which re-enables focus.
                mAllQtyEdit.setFocusable(false);
                mAllQtyEdit.setFocusableInTouchMode(false);
            }
        });

        mAdapter.setOnQtyChangedListener(new SkusAdapter.OnQtyChangedListener() {
            @Override
            public void onQtyChanged() {
                calucateQtyAndAmount();
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SkuModel skuModel = mAdapter.getData().get(position);
                int qty = StringUtil.toInt(skuModel.qty);
                EditText tvQty = (EditText) mAdapter.getViewByPosition(position, R.id.tv_qty_color);
                // Minus only decrements above zero; plus from zero restores the dimmed minus
                // button's alpha.
                if (view.getId() == R.id.btn_minus) {
                    if (qty > 0) {
                        qty--;
                        ((BaseActivity) activity).playMul();
                    }
                } else {
                    if (qty == 0) {
                        View v = mAdapter.getViewByPosition(position, R.id.btn_minus);
                        if (v != null) {
                            v.setAlpha(1.0f);
                        }
                    }
                    ++qty;

                    ((BaseActivity) activity).playAdd();
                }
                // The model is updated first; the on-screen EditText is updated only if the row
                // view is found.
                skuModel.qty = qty + "";
                if (tvQty != null) {
                    tvQty.setText(qty + "");
                }
                calucateQtyAndAmount();
            }
        });
        mAllQtyEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable editable) {
                // Only typed input while the field is focused is spread to the SKUs; the +/-
                // buttons call doAllQtyChange themselves before setting the text.
                if (mAllQtyEdit.isFocused()) {
                    int i = StringUtil.toInt(mAllQtyEdit.getText().toString());
                    doAllQtyChange(i);
                }
            }
        });
        mAddAllBtn.setOnClickListener(this);
        mMinusAllBtn.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mAllQtyEdit.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        mKeyBordView.setPayListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_all) {
            // E.g. field showing 3: every SKU in the current view gets 4 and the field shows 4.
            int qty = StringUtil.toInt(mAllQtyEdit.getText().toString()) + 1;
            doAllQtyChange(qty);
            mAllQtyEdit.setText(qty + "");
            ((BaseActivity) activity).playAdd();

        } else if (id == R.id.btn_minus_all) {
            int i = StringUtil.toInt(mAllQtyEdit.getText().toString());
            // Stops at zero so the "all" quantity never goes negative.
            if (i == 0) {
                return;
            }
            i--;

            doAllQtyChange(i);
            mAllQtyEdit.setText(i + "");
            if (i > -1) {
                ((BaseActivity) activity).playMul();
            }

        } else if (id == R.id.ed_qty_all) {
            mAllQtyEdit.setFocusable(true);
            mAllQtyEdit.setFocusableInTouchMode(true);
            mAllQtyEdit.requestFocus();
            mKeyBordView.bindEdit(mAllQtyEdit);

        } else if (id == R.id.iv_close) {//关闭
            dismiss();

        } else if (id == R.id.btn_pay) {//添加
            // The keyboard's pay button reaches here through setPayListener and commits with flag
            // 1; the commit and next buttons below commit with flag 0.
            PurchaseProductModel selectedModel = getSelectedModel();
            if (selectedModel == null || onCommitListener == null) {
                ToastUtil.getInstance().showToast("请至少选择一件商品");
                ((BaseActivity) activity).playTip();
                return;
            }
            onCommitListener.onCommit(selectedModel, 1);
            dismiss();

        } else if (id == R.id.btn_next || id == R.id.btn_commit) {//下一步
            PurchaseProductModel selectedModel = getSelectedModel();
            if (selectedModel == null || onCommitListener == null) {
                ToastUtil.getInstance().showToast("请至少选择一件商品");
                ((BaseActivity) activity).playTip();
                return;
            }
            onCommitListener.onCommit(selectedModel, 0);
            dismiss();
        }
    }

    /**
     * 添加全部的数，更新sku里面的数量
     *
     * @param i 数量
     */
    private void doAllQtyChange(int i) {
        // Negative values are ignored; zero dims the minus-all button to 0.3 alpha.
        if (i < 0) {
            return;
        }
        if (i == 0) {
            mMinusAllBtn.setAlpha(0.3f);
        } else {
            mMinusAllBtn.setAlpha(1f);
        }
        // Applies only to the SKUs currently shown (the selected color, or all for "全部"), then
        // redraws and re-totals.
        List<SkuModel> data = mAdapter.getData();
        for (SkuModel skuModel : data) {
            skuModel.qty = i + "";
        }
        mAdapter.notifyDataSetChanged();
        calucateQtyAndAmount();
    }

    private void initData() {
        if (productModel == null || productModel.skus == null) {
            return;
        }

        // The header shows the item id and cost price of the first SKU.
        if (productModel.skus.size() > 0) {
            mIIdText.setText(productModel.skus.get(0).i_id);
            mGoodsPriceText.setText(productModel.skus.get(0).cost_price);
        }
        mAdapter.setHasSize(hasSize(productModel.skus));
        if (productModel.colorList != null) {
            mAllSkusMap = new HashMap<>();
            // Both the chip list and the map get "全部" first, so chip index 0 always means "show
            // all".
            productModel.colorList.add(0, "全部");
            mAllSkusMap.put("全部", productModel.skus);
            colorCheckManager.initData(productModel.colorList);
            for (String s : productModel.colorList) {
                ArrayList<SkuModel> skuModels;
                // The "全部" key already exists, so its entry reuses productModel.skus; each real
                // color gets a new list.
                if (mAllSkusMap.containsKey(s)) {
                    skuModels = mAllSkusMap.get(s);
                } else {
                    skuModels = new ArrayList<>();
                    mAllSkusMap.put(s, skuModels);
                }
                for (SkuModel skuModel : productModel.skus) {
                    // Color is parsed from properties_value before the comparison, since
                    // SkuModel.color may be empty until then.
                    setSkuColorAndSize(skuModel);
                    if (skuModel.color.equals(s)) {
                        skuModels.add(skuModel);
                    }
                }
            }

        }
        // Uses the first SKU's picture, falling back to the first non-empty picture among all
        // SKUs.
        String pic = productModel.skus.isEmpty() ? "" : productModel.skus.get(0).pic;
        if (StringUtil.isEmpty(pic)) {
            for (SkuModel skuModel : productModel.skus) {
                if (!StringUtil.isEmpty(skuModel.pic)) {
                    pic = skuModel.pic;
                    break;
                }
            }
        }
        ((BaseActivity)activity).gotoShowRoundImgActUrl(pic, mGoodsImg, 10);
    }

    /**
     * True as soon as any SKU has a non-empty size; passed to the adapter to decide how rows show
     * sizes.
     */
    private boolean hasSize(List<SkuModel> list) {
        for (SkuModel skuModel : list) {
            if (!StringUtil.isEmpty(skuModel.size)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills color and size from properties_value in "color;size" form. E.g. "红色;XL" gives color
     * 红色, size XL and is left unchanged; "红色" becomes "红色;", gives color 红色 and empty size, then
     * has the semicolon removed again; an empty value becomes ";" and ends as "".
     */
    public void setSkuColorAndSize(SkuModel skuModel) {
        boolean hasformatSKU = true;
        if (StringUtil.isEmpty(skuModel.properties_value)) {
            skuModel.properties_value = ";";//默认率先添加一个分号，多余的在计算的时候去除
            hasformatSKU = false;
        }
        //先把所有的分号都转成英文的分号
        if (!StringUtil.isEmpty(skuModel.properties_value)
                && !skuModel.properties_value.contains(";")
                && skuModel.properties_value.contains("；")) {
            skuModel.properties_value = skuModel.properties_value.replace("；", ";");
        }

        //如果没有分号，说明没有格式化
        if (!skuModel.properties_value.contains(";")) {
            skuModel.properties_value += ";";//默认率先添加一个分号，多余的在计算的时候去除
            hasformatSKU = false;
        }

        //如果有分号，但只有一个，说明没有格式化
        if (skuModel.properties_value.contains(";") && skuModel.properties_value.split(";").length == 1) {
            skuModel.properties_value += "";
            hasformatSKU = false;
        }

        // Parsing runs only if color or size is missing; with several semicolons the text after
        // the first goes to size, e.g. "a;b;c" gives size "b;c". If both are present they are only
        // trimmed.
        if (StringUtil.isEmpty(skuModel.color) || StringUtil.isEmpty(skuModel.size)) {
            skuModel.color = skuModel.properties_value.substring(0, skuModel.properties_value.indexOf(";")).trim();
            skuModel.size = skuModel.properties_value.substring(skuModel.properties_value.indexOf(";") + 1, skuModel.properties_value.length()).trim();
        } else {
            skuModel.color = skuModel.color.trim();
            skuModel.size = skuModel.size.trim();
        }

        // Unformatted values get their added semicolon removed, so properties_value keeps its
        // original text.
        if (!hasformatSKU) {
            skuModel.properties_value = skuModel.properties_value.replace(";", "");
        }
    }

    /**
     * Totals always cover every SKU in productModel.skus, not just the shown color. E.g. qty 2 at
     * "12.50" plus qty 3 at "8" gives quantity 5 and amount 49, summed as decimal strings through
     * CurrencyUtil, then formatted.
     */
    private void calucateQtyAndAmount() {
        int totalQty = 0;
        String totalAmount = "0";
        for (SkuModel skuModel : productModel.skus) {
            int qty = StringUtil.toInt(skuModel.qty);
            totalQty = totalQty + qty;
            totalAmount = CurrencyUtil.addBigDecimal(totalAmount, CurrencyUtil.multiplyBigDecimal(skuModel.cost_price, "" + StringUtil.toInt(skuModel.qty)));
        }
        mTotalQtyText.setText(totalQty + "");
        mTotalAmountText.setText(CurrencyUtil.getCurrencyFormat(totalAmount));
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public interface OnCommitListener {
        /**
         * isAdd is 1 from the keyboard pay button and 0 from the commit or next buttons.
         */
        void onCommit(PurchaseProductModel productModel, int isAdd);
    }

    /**
     * Keeps SKUs with a positive quantity or a non-empty poi_id, overwrites productModel.skus with
     * that list and returns the same model; returns null and leaves the model untouched when none
     * qualify.
     */
    private PurchaseProductModel getSelectedModel() {
        ArrayList<SkuModel> skuModels = new ArrayList<>();
        for (SkuModel skuModel : productModel.skus) {
            if (StringUtil.toInt(skuModel.qty) > 0
                    ||(!StringUtil.isEmpty(skuModel.poi_id))) {
                skuModels.add(skuModel);
            }
        }
        if (!skuModels.isEmpty()) {
            productModel.skus = skuModels;
            return productModel;
        }
        return null;
    }
}
