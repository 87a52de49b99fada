/*
 * Loads the purchase-sale suggestion list for one supplier and lets the user pick SKUs, change
 * quantities and cost prices, filter locally, mark arrival dates and submit the picked SKUs as a
 * take-goods request. The supplier and a request model arrive as intent extras; the request model
 * is posted to fetch SKUs into mAllSkuModels, which the adapter shows whole or filtered. Picked
 * SKUs are tracked in mSelectedMap keyed by sku_id, and that map alone drives the totals bar and
 * the commit payload. initView must run before initListener, because the listeners are attached to
 * views and the adapter that initView creates.
 */
package com.example.purchaselibrary.ui.suggest;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.SuggestSkuAdapter;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.model.SuggestRequestModel;
import com.example.purchaselibrary.popu.MarkLessGoodsPopu;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.JustRequestUtil;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SuggestTakeGoodsActivity extends BaseActivity {

    /**
     * The select-all button's selected state is toggled here by hand and is not reset by later
     * single-row changes.
     */
    private RecyclerView mRecyclerView;
    private TextView mQtyKuanText, mQtySKuText, mTotalAmountText;
    private SuggestSkuAdapter mAdapter;
    private View mAllCheckBtn;
    private SmartRefreshLayout mRefreshLayout;
    private View mSearchLayout, mSearchImg, mCancelSearchBtn;
    private EditText mSearchEdit;
    private MarkLessGoodsPopu mMarkLessGoodsPopu;
    private SupplierModel mSupplierModel;
    private SuggestRequestModel mRequestModel;
    ArrayList<SkuModel> mAllSkuModels;
    /**
     * Holds the SKUs currently picked, keyed by sku_id, and outlives list refreshes so picks carry
     * over; SKUs with a null sku_id never enter it.
     */
    private HashMap<String, SkuModel> mSelectedMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_take_goods);
        initView();
        initListener();
        // When the supplier extra is missing, initView finishes and returns before mRefreshLayout
        // is assigned, so this null check stops the request on an activity that is already
        // closing.
        if (mRefreshLayout == null) {
            return;
        }
        getSuggestList();
    }

    private void initView() {
        mSupplierModel = (SupplierModel) getIntent().getSerializableExtra("supplierModel");
        mRequestModel = (SuggestRequestModel) getIntent().getSerializableExtra("requestModel");
        if (mSupplierModel == null) {
            finish();
            return;
        }
        // The supplier's id and name are written into the request model before any request, so
        // every list fetch is scoped to this supplier.
        mRequestModel.supplier_name_id = mSupplierModel.id;
        initTitleLayout(mSupplierModel.name);

        if (!StringUtil.isEmpty(mRequestModel.begin_order_date) && !StringUtil.isEmpty(mRequestModel.end_order_date)) {
            // substring(5) drops the first five characters, so a year-month-day value with a
            // four-digit year loses the year and its dash, and the remaining dashes become dots
            // for the compact subtitle.
            String timeStart = mRequestModel.begin_order_date.substring(5, mRequestModel.begin_order_date.length()).replace("-", ".");
            String timeEnd = mRequestModel.end_order_date.substring(5, mRequestModel.end_order_date.length()).replace("-", ".");
            setText(R.id.sub_title_txt, "付款时间：" + timeStart + "-" + timeEnd);
        }
        mRequestModel.supplier = mSupplierModel.name;
        mRecyclerView = findViewById(R.id.recyclerView);
        mAllCheckBtn = findViewById(R.id.layout_all_selected);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SuggestSkuAdapter();
        mAdapter.setEditStatu(true);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty_purchase);
        mQtyKuanText = findViewById(R.id.tv_qty_kuan);
        mQtySKuText = findViewById(R.id.tv_qty_sku);
        mTotalAmountText = findViewById(R.id.tv_amount_total);
        mSearchImg = findViewById(R.id.btn_1);
        mSearchImg.setVisibility(View.VISIBLE);

        mSearchLayout = findViewById(R.id.layout_search);
        mSearchEdit = findViewById(R.id.ed_search);
        mCancelSearchBtn = findViewById(R.id.btn_cancel);

        mRefreshLayout = findViewById(R.id.refreshlayout);
    }

    private void initListener() {
        if (this.mRefreshLayout == null) {
            return;
        }
        mRefreshLayout.setOnRefreshListener(refreshlayout -> {
            getSuggestList();
        });
        mSearchImg.setOnClickListener(v -> {
            showSearchLayout();
        });
        mCancelSearchBtn.setOnClickListener(v -> {
            hideSearchLayout();
        });
        mAllCheckBtn.setOnClickListener(v -> {
            // Toggles every row in the adapter's current data, which may be a search result rather
            // than the full list; position -1 skips per-row view updates and false skips per-row
            // totals, so one notifyDataSetChanged and one recompute follow the loop.
            boolean isNewSelect = !mAllCheckBtn.isSelected();
            mAllCheckBtn.setSelected(isNewSelect);
            List<SkuModel> data = mAdapter.getData();
            // With no rows the button state still flips, but nothing else changes.
            if (data == null || data.size() <= 0) {
                return;
            }
            for (SkuModel model : data) {
                doAddSku(model, isNewSelect, -1, false);
            }
            mAdapter.notifyDataSetChanged();
            calucateQtyAndAmount();
        });
        findViewById(R.id.btn_commit).setOnClickListener(v -> {
            doCommit();
        });
        // Child clicks are dispatched by view id; tapping the row body toggles selection, the plus
        // and minus buttons step the quantity, and the other ids open the quantity, arrival-date
        // and price inputs.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            List<SkuModel> data = mAdapter.getData();
            if (data == null || position >= data.size() || position < 0) {
                return;
            }
            int vid = view.getId();
            SkuModel sku = data.get(position);
            if (vid == R.id.layout_content) {
                if (data == null || position >= data.size()) {
                    return;
                }
                boolean isNewSelect = !sku.isSelected;
                doAddSku(sku, isNewSelect, position, true);
            } else if (vid == R.id.btn_add) {
                doAdd(sku, true, position);
            } else if (vid == R.id.btn_minus) {
                doAdd(sku, false, position);
            } else if (vid == R.id.tv_qty_input) {
                showQtyDiolag(sku, position);
            } else if (vid == R.id.tv_mark_date) {
                ArrayList<SkuModel> selectedSkus = new ArrayList<>();
                selectedSkus.add(sku);
                showMarkLessGoodsPopu(selectedSkus);
            } else if (vid == R.id.btn_change_price) {
                showChangePriceDialog(position, sku);
            }
        });
        // Every text change reruns the local filter on the search box's full current text.
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                doSearch(mSearchEdit.getText().toString());
            }
        });
    }

    /**
     * 更改进价
     */
    private void showChangePriceDialog(int position, SkuModel skuModel) {
        // The confirm handler reads the EditText from the clicked view's tag, ignores empty input
        // and stores the price as a string. The visible row's id text is patched directly, or the
        // row is rebound when it is off-screen. Pricing an unselected SKU also selects it, which
        // recomputes totals; a selected one is recomputed directly. Any open swipe menu is then
        // closed.
        JhtDialog dialog = new JhtDialog(this).setType(JhtDialog.TYPE.INPUT)
                .setInputType(JhtDialog.INPUT_TYPE.FLOAT)
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = (EditText) v.getTag();
                        String txtPrice = editText.getText().toString();
                        hideInputSoft(editText);
                        if (StringUtil.isEmpty(txtPrice)) {
                            return;
                        }
                        skuModel.cost_price = txtPrice;
                        TextView viewByPosition = (TextView) mAdapter.getViewByPosition(position, R.id.tv_sku_id);
                        if (viewByPosition != null) {
                            viewByPosition.setText(skuModel.sku_id + " | " + "\u00A5" + CurrencyUtil.getPurchasePriceFormat(skuModel.cost_price));
                        } else {
                            mAdapter.notifyItemChanged(position);
                        }
                        if (!skuModel.isSelected) {
                            doAddSku(skuModel, true, position, true);
                        } else {
                            calucateQtyAndAmount();
                        }
                        playEnd();
                        EasySwipeMenuLayout viewCache = EasySwipeMenuLayout.getViewCache();
                        if (viewCache != null) {
                            viewCache.resetStatus();
                        }
                    }
                })
                .setTitle("更改价格")
                .setHint("输入价格");
        dialog.setSubTitle(skuModel.properties_value);
        dialog.showIme(JhtDialog.INPUT_TYPE.FLOAT);
    }

    /**
     * Filtering is done in memory over mAllSkuModels without a request; an empty keyword restores
     * the full list.
     */
    private void doSearch(String keyword) {
        if (StringUtil.isEmpty(keyword)) {
            mAdapter.setNewData(mAllSkuModels);
            return;
        }
        if (mAllSkuModels == null || mAllSkuModels.size() <= 0) {
            return;
        }
        // Matching is a case-insensitive substring test on name, i_id, sku_id and
        // properties_value, with null fields treated as empty; for example "AB" matches an sku_id
        // of "xab-1". Filtered rows are the same objects, so their selection and quantities carry
        // over.
        keyword = keyword.toLowerCase();
        ArrayList<SkuModel> reslutList = new ArrayList<>();
        for (SkuModel model : mAllSkuModels) {
            String name = StringUtil.isEmpty(model.name) ? "" : model.name.toLowerCase();
            String i_id = StringUtil.isEmpty(model.i_id) ? "" : model.i_id.toLowerCase();
            String sku_id = StringUtil.isEmpty(model.sku_id) ? "" : model.sku_id.toLowerCase();
            String detail = StringUtil.isEmpty(model.properties_value) ? "" : model.properties_value.toLowerCase();
            if (name.contains(keyword) || i_id.contains(keyword) || sku_id.contains(keyword) || detail.contains(keyword)) {
                reslutList.add(model);
            }
        }
        mAdapter.setNewData(reslutList);
    }

    /**
     * 更新商品的数量
     */
    private void doAdd(SkuModel sku, boolean isAdd, int position) {
        // Quantity lives in take_qty as a string and is parsed on every step.
        int currentQty = StringUtil.toInt(sku.take_qty);
        if (isAdd) {
            currentQty += 1;
        } else {
            // Minus at zero is ignored, so quantity never goes negative through these buttons.
            if (currentQty == 0) {
                return;
            }
            currentQty -= 1;
        }
        sku.take_qty = currentQty + "";
        TextView qtyText = (TextView) mAdapter.getViewByPosition(position, R.id.tv_qty_input);
        if (qtyText != null) {
            qtyText.setText(sku.take_qty);
        }
        // Selection follows the quantity: dropping to 0 deselects a picked SKU and removes it from
        // the map, rising above 0 selects an unpicked one, and any other step only refreshes the
        // totals. For example, a picked SKU at 1 pressed minus becomes 0 and is unpicked.
        if (currentQty == 0 && sku.isSelected) {
            doAddSku(sku, false, position, true);
        } else if (currentQty > 0 && !sku.isSelected) {
            doAddSku(sku, true, position, true);
        } else {
            calucateQtyAndAmount();
        }
    }

    /**
     * 设置商品的选中状态，并添加或移除已选中的商品
     */
    private void doAddSku(SkuModel sku, boolean isSelected, int position, boolean isShouldCalucateAmount) {
        // The flag is set on the model first, so the checkbox view and the map both follow the new
        // value.
        sku.isSelected = isSelected;
        // 修改视图
        if (position > -1) {
            // The position is checked against the current adapter data, because the view lookup
            // depends on that position being a row that is currently shown.
            if (mAdapter.getData() != null && position < mAdapter.getData().size()) {
                View viewByPosition = mAdapter.getViewByPosition(position, R.id.iv_statu);
                if (viewByPosition != null) {
                    viewByPosition.setSelected(sku.isSelected);
                }
            }
        }
        // 添加或者移除sku
        if (sku.isSelected) {
            addSku(sku);
        } else {
            removeSku(sku);
        }
        // Bulk callers pass false and recompute once after their loop, instead of once per SKU.
        if (isShouldCalucateAmount) {
            calucateQtyAndAmount();
        }
    }

    /**
     * The entered text is stored as take_qty without parsing, and entering a value selects the SKU
     * if it was not already picked. A value of 0 still selects the SKU, but doCommit later skips
     * it.
     */
    private void showQtyDiolag(SkuModel skuModel, int position) {
        JhtDialog.showInput(this, skuModel.properties_value, "请输入拿货数量", new JhtDialog.OnInputCommitListener() {
            @Override
            public void onInputCommit(String valueStr) {
                if (StringUtil.isEmpty(valueStr)) {
                    return;
                }
                skuModel.take_qty = valueStr;
                TextView viewByPosition = (TextView) mAdapter.getViewByPosition(position, R.id.tv_qty_input);
                if (viewByPosition != null) {
                    viewByPosition.setText(skuModel.take_qty);
                }
                if (skuModel.isSelected) {
                    calucateQtyAndAmount();
                } else {
                    doAddSku(skuModel, true, position, true);
                }
                playEnd();
            }
        });
    }

    private void getSuggestList() {
        showProgress();
        List<Object> list = new ArrayList<>();
        // The request model is serialized to a JSON string and sent as the single argument of the
        // PurchaseSaleList call.
        list.add(JSON.toJSONString(mRequestModel));
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "PurchaseSaleList", list, new RequestCallBack<ArrayList<SkuModel>>() {
            @Override
            public void onSuccess(ArrayList<SkuModel> data, String msg) {
                mAllSkuModels = data;
                // 遍历所有的sku
                for (SkuModel skuModel : mAllSkuModels) {
                    // For each fresh SKU already in the map, the earlier quantity and price are
                    // copied over, and the map entry is replaced by the new object. This keeps the
                    // map pointing at rows that are now displayed, so later edits and totals act
                    // on visible data.
                    if (skuModel.sku_id != null && mSelectedMap.containsKey(skuModel.sku_id)) {
                        SkuModel lastSkuMode = mSelectedMap.get(skuModel.sku_id);
                        // 设置之前已经的数量和价格
                        skuModel.take_qty = lastSkuMode.take_qty;
                        skuModel.cost_price = lastSkuMode.cost_price;
                        mSelectedMap.put(skuModel.sku_id, skuModel);
                        skuModel.isSelected = true;
                    }
                }
                mAdapter.setNewData(data);
                dismissProgress();
                // The refresh indicator is stopped on both success and failure, so pull-to-refresh
                // never stays spinning.
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(int errCode, String msg) {
                dismissProgress();
                JhtDialog.showError(SuggestTakeGoodsActivity.this, msg);
                mRefreshLayout.finishRefresh();
            }
        });
    }

    private void doCommit() {
        List<SkuModel> reslutList = new ArrayList<>();
        for (String sku : mSelectedMap.keySet()) {
            SkuModel model = mSelectedMap.get(sku);
            // Picked SKUs whose quantity parses to 0 or less are left out, so a selection with no
            // quantity is not submitted.
            if (StringUtil.toInt(model.take_qty) <= 0) {
                continue;
            }
            // The server reads the quantity from qty, so take_qty is copied there on the shared
            // model before sending.
            model.qty = model.take_qty;
            reslutList.add(model);
        }
        if (reslutList.isEmpty()) {
            showToast("请选择商品");
            return;
        }
        showProgress();
        List<Object> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        // The request is sent as a new order with po_id "0", the supplier's id and name, blank
        // remark and freight, and the picked SKU models as items. The whole object is passed as a
        // single JSON string argument.
        jsonObject.put("po_id", "0");
        jsonObject.put("supplier_id", mSupplierModel.id);
        jsonObject.put("supplier_name", mSupplierModel.name);
        jsonObject.put("remark", "");
        jsonObject.put("freight", "");
        jsonObject.put("items", reslutList);
        list.add(jsonObject.toJSONString());

        JustRequestUtil.post("/Jht/WebApi/Inout.aspx", "TakeSkus", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                dismissProgress();
                showToast("拿货成功");
                // RESULT_OK tells the caller that goods were taken; the success screen is then
                // started with the supplier name.
                setResult(RESULT_OK);
                finish();
                Intent intent = new Intent(SuggestTakeGoodsActivity.this, PaySuccessActivity.class);
                intent.putExtra("supplierName", mSupplierModel.name);
                startActivity(intent);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                dismissProgress();
                JhtDialog.showError(SuggestTakeGoodsActivity.this, msg);
            }
        });
    }

    /**
     * A duplicate sku_id is ignored, so the first object stored for that id stays in the map; only
     * getSuggestList swaps it for a new object.
     */
    private void addSku(SkuModel skuModel) {
        if (skuModel.sku_id != null && !mSelectedMap.containsKey(skuModel.sku_id)) {
            mSelectedMap.put(skuModel.sku_id, skuModel);
        }
    }

    private void removeSku(SkuModel skuModel) {
        if (skuModel.sku_id != null && mSelectedMap.containsKey(skuModel.sku_id)) {
            mSelectedMap.remove(skuModel.sku_id);
        }
    }

    /**
     * The totals are rebuilt from scratch over the map on every change, rather than adjusted step
     * by step.
     */
    private void calucateQtyAndAmount() {
        List<String> iid = new ArrayList<>();
        int qtyTotal = 0;
        String amountTotal = "0";
        for (String sku : mSelectedMap.keySet()) {
            SkuModel model = mSelectedMap.get(sku);
            // The style count is the number of distinct non-null i_id values among picked SKUs, so
            // a picked SKU with quantity 0 still counts as a style.
            if (model.i_id != null && !iid.contains(model.i_id)) {
                iid.add(model.i_id);
            }
            qtyTotal += StringUtil.toInt(model.take_qty);
            // The amount is the sum of take_qty times cost_price, computed through CurrencyUtil's
            // string decimal helpers. For example, two picked SKUs of one style at qty 2 × 3.5 and
            // qty 1 × 4 give style 1, quantity 3 and amount 11.
            amountTotal = CurrencyUtil.addBigDecimal(amountTotal, CurrencyUtil.multiplyBigDecimal(model.take_qty, model.cost_price));
        }
        mQtyKuanText.setText(iid.size() + "");
        mQtySKuText.setText(qtyTotal + "");
        mTotalAmountText.setText(CurrencyUtil.getPurchasePriceFormat(amountTotal));
    }

    private void showSearchLayout() {
        mSearchLayout.setVisibility(View.VISIBLE);
        Animator.alpha(mSearchLayout, 0.0f, 1.0f, 300);
        showIme(mSearchEdit);
    }

    private void hideSearchLayout() {
        // The view is only set to GONE when the fade-out ends, so it stays visible while it fades.
        Animator.alpha(mSearchLayout, 1f, 0f, 300).addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mSearchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }
        });
        // Clearing the text and calling doSearch with an empty string restores the full,
        // unfiltered list when search is closed.
        mSearchEdit.clearFocus();
        mSearchEdit.setText("");
        doSearch("");
    }

    private void showMarkLessGoodsPopu(ArrayList<SkuModel> mSelectedSkus) {
        // A new popup and listener are created on each call, and the chosen date is applied to
        // exactly the SKUs passed in.
        mMarkLessGoodsPopu = new MarkLessGoodsPopu(this);
        mMarkLessGoodsPopu.setOnReceiveDateListener(new MarkLessGoodsPopu.OnReceiveDateListener() {
            @Override
            public void onReceiveDate(String date) {
                mMarkLessGoodsPopu.dismiss();
                markArriveDate(date, mSelectedSkus);
            }
        });
        // The listener is attached before this check, but an empty list returns with a toast and
        // the popup is never shown.
        if (mSelectedSkus.isEmpty()) {
            showToast("请至少选择一条明细");
            return;
        }
        mMarkLessGoodsPopu.show(Gravity.BOTTOM);
    }

    private void markArriveDate(String date, ArrayList<SkuModel> mSelectedSkus) {
        List<Object> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        // Each item carries its poi_id, sku_id and the chosen delivery_date under an order with
        // po_id "0", and the payload is sent as one JSON string argument.
        jsonObject.put("po_id", "0");
        JSONArray jsonArray = new JSONArray();
        for (SkuModel skuModel: mSelectedSkus){
            JSONObject jso = new JSONObject();

            jso.put("poi_id",skuModel.poi_id);
            jso.put("sku_id",skuModel.sku_id);
            jso.put("delivery_date",date);
            jsonArray.add(jso);
        }
        jsonObject.put("items",jsonArray);
        list.add(jsonObject.toJSONString());
        showProgress();
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "SetTakeSkuArrivalTime", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                // The local delivery_date is set only after the server confirms, and then every
                // row is rebound so the new date shows.
                for (SkuModel skuModel: mSelectedSkus){
                    skuModel.delivery_date = date;
                }
                mAdapter.notifyDataSetChanged();
                dismissProgress();
                showToast("标记成功");
            }

            @Override
            public void onFailure(int errCode, String msg) {
                dismissProgress();
                JhtDialog.showError(SuggestTakeGoodsActivity.this, msg);
            }
        });
    }
}
