/*
 * Shows the purchase SKUs passed in under "skuModels" and lets the user assign a supplier to one
 * row or to every checked row, then create purchase orders. A supplier is picked in
 * ChooseSupplierActivity, and the request code on its result tells single from multi assignment.
 * With "fromBookOrder" set, assignments only change the local models; otherwise they are sent to
 * the server first and copied to the models on success. Creating orders first requires every row
 * to have a supplier. It then either asks the server to build orders from the passed order ids or
 * posts the SKUs grouped by supplier, and on success opens PoActivity and closes.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.request.PurchaseOrderItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.CreatePurchaseOidModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.PurchaseSkuModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.PurchaseOrderApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.adapter.SetSupplierAdapter;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseSupplierActivity;
import com.tortarel.juhuotong.speed.ui.purchaseOrder.PoActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*设置供应商*/
public class SetSupplierActivity extends BaseActivity {
    /**
     * Request codes for ChooseSupplierActivity. setSupplier uses them to decide whether the
     * returned supplier goes to the clicked row only or to all checked rows.
     */
    public static int CODE_SINGLE = 10;
    public static int CODE_MUCH = 11;

    ArrayList<PurchaseSkuModel> skuModels;
    private SetSupplierAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private CheckBox mAllBox;
    /**
     * Adapter position of the row whose choose-supplier button was last tapped. It is read when
     * the single-mode result arrives and, in server mode, again in the reply callback.
     */
    int clickPosition;

    private boolean fromBookOrder = false;
    /**
     * Order ids from the intent, used only by the server-side order creation path.
     */
    private ArrayList<String> mOidsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_supplier);
        initView();
        initListener();

    }

    private void initView() {
        initTitleLayout("设置供应商");
        // May be null; sortSkuModels checks for that before reordering.
        skuModels = (ArrayList<PurchaseSkuModel>) getIntent().getSerializableExtra("skuModels");
        fromBookOrder = getIntent().getBooleanExtra("fromBookOrder", false);
        mOidsList = getIntent().getStringArrayListExtra("oids");

        sortSkuModels();

        mAdapter = new SetSupplierAdapter();
        mRecyclerView = findViewById(R.id.recyclerView);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(skuModels);

        mAllBox = findViewById(R.id.check_all);
    }

    /**
     * Stable partition: rows without isSetSupplier come first and flagged rows after, each group
     * keeping its incoming order. It reorders the intent's list in place, and that same list is
     * later handed to the adapter.
     */
    private void sortSkuModels() {
        if (skuModels != null) {
            ArrayList<PurchaseSkuModel> uncheckModels = new ArrayList<>();
            ArrayList<PurchaseSkuModel> checkModels = new ArrayList<>();
            for (PurchaseSkuModel model : skuModels) {
                if (model.isSetSupplier) {
                    checkModels.add(model);
                } else {
                    uncheckModels.add(model);
                }
            }
            skuModels.clear();
            skuModels.addAll(uncheckModels);
            skuModels.addAll(checkModels);
        }
    }

    /*全选操作*/
    private void doAllCheck() {
        // The checkbox has already toggled when its click listener runs, so its new state is
        // copied to every row.
        boolean isChecked = mAllBox.isChecked();
        List<PurchaseSkuModel> data = mAdapter.getData();
        if (data != null) {
            for (PurchaseSkuModel model : data) {
                model.isSelected = isChecked;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A missing list counts as all checked, and an empty list also gives true since no row is
     * unchecked.
     */
    private boolean isAllCheck() {
        List<PurchaseSkuModel> data = mAdapter.getData();
        if (data == null) {
            return true;
        }

        boolean isAllCheck = true;
        for (PurchaseSkuModel model : data) {
            if (!model.isSelected) {
                isAllCheck = false;
            }
        }
        return isAllCheck;
    }

    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.btn_choose_supplier) {
                    /*单个选择供应商*/
                    clickPosition = position;
                    enterChooseSupplierActivity(CODE_SINGLE);
                } else {
                    // Any child click other than the supplier button is treated as the row's
                    // checkbox.
                    PurchaseSkuModel model = mAdapter.getItem(position);
                    if (model != null) {
                        /*checkbox选中操作*/
                        model.isSelected = !model.isSelected;
                        mAdapter.notifyItemChanged(position);
                        // Keeps the select-all box in step: unchecking any row clears it, and
                        // checking the last unchecked row sets it.
                        mAllBox.setChecked(isAllCheck());
                    }
                }
            }
        });

        findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPurchaseOrder();
            }
        });

        /*多个选择供应商*/
        findViewById(R.id.btn_set_supplier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PurchaseSkuModel> skuModels = getSelectSkus();
                // Multi assignment needs at least one checked row, because setSupplier applies the
                // result to whatever is checked when it comes back.
                if (skuModels.size() > 0) {
                    enterChooseSupplierActivity(CODE_MUCH);
                } else {
                    showToast("请至少选择一个商品");
                }
            }
        });

        mAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*全选*/
                doAllCheck();
            }
        });
    }

    private void createPurchaseOrder() {
        ArrayList<PurchaseOrderItemModel> models = getModels();
        // getModels returns null as soon as any row lacks a supplier, so nothing is sent until
        // every row has one.
        if (models == null) {
            showToast("还有商品未设置供应商，请先设置供应商");
        } else {
            showProgress();

            // 获取拆分手动，是否拆分
            if (!fromBookOrder && UserConfigManager.isOrderSplitPurchase()) {
                PurchaseOrderApi.createPurchaseByOrder(mOidsList).observeOn(AndroidSchedulers.mainThread())
                        .to(RxJavaCompose.getAutoDispose(this)).subscribe(new Consumer<CreatePurchaseOidModel>() {
                    @Override
                    public void accept(CreatePurchaseOidModel model) throws Throwable {
                        dismissProgress();
                        if (model.getNoSupplierSkus() != null && !model.getNoSupplierSkus().isEmpty()) {
                            showToast("还有商品未设置供应商，请先设置供应商");
                        } else {
                            gotoPoActivity();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        dismissProgress();
                        DFIosStyleHint.showIKnow(getSupportFragmentManager(), e.getMessage());
                    }
                });
            } else {
                // Posts one entry per supplier with its SKUs. On error, progress is dismissed and
                // the rest is left to the callback's own onError handling.
                PurchaseOrderApi.createPurchaseAndItem(models, new OkHttpCallback<Object>() {
                    @Override
                    public void onResponse(int code, Object data, int flag) {
                        dismissProgress();
                        gotoPoActivity();
                    }

                    @Override
                    public void onError(int errCode, String message, int flag, OkHttpRequest request) {
                        super.onError(errCode, message, flag, request);
                        dismissProgress();
                    }
                });
            }
        }
    }

    private void gotoPoActivity() {
        showToast("创建成功");
        PoActivity.startActivity(this, true);
        // RESULT_OK tells the launching screen that orders were created; PoActivity is started
        // before this screen finishes.
        setResult(RESULT_OK);
        finish();
    }

    private ArrayList<PurchaseSkuModel> getSelectSkus() {
        List<PurchaseSkuModel> data = mAdapter.getData();
        if (data == null) {
            return new ArrayList<>();
        }
        ArrayList<PurchaseSkuModel> skuModels = new ArrayList<>();
        for (PurchaseSkuModel model : data) {
            if (model.isSelected) {
                skuModels.add(model);
            }
        }
        return skuModels;
    }

    private void enterChooseSupplierActivity(int requestCode) {
        Intent intent = new Intent(this, ChooseSupplierActivity.class);
        startActivityForResultAni(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick is applied; a cancelled chooser leaves the rows untouched.
        if (resultCode == RESULT_OK) {
            SupplierModel model = (SupplierModel) data.getSerializableExtra("supplierModel");
            setSupplier(requestCode, model);
        }
    }

    private void setSupplier(int requestCode, SupplierModel supplierModel) {
        // Each entry pairs one skuId with the supplier's name and id. For example, three checked
        // rows in multi mode give three objects carrying the same supplier.
        JSONArray postJsonArray = new JSONArray();
        if (requestCode == CODE_SINGLE) {
            PurchaseSkuModel model = mAdapter.getItem(clickPosition);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("skuId", model.skuId);
            jsonObject.put("supplierName", supplierModel.name);
            jsonObject.put("supplierId", supplierModel.supplierId);
            postJsonArray.add(jsonObject);
        } else if (requestCode == CODE_MUCH) {
            List<PurchaseSkuModel> skuModels = getSelectSkus();
            for (PurchaseSkuModel skuModel : skuModels) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("skuId", skuModel.skuId);
                jsonObject.put("supplierName", supplierModel.name);
                jsonObject.put("supplierId", supplierModel.supplierId);
                postJsonArray.add(jsonObject);
            }
        }

        // Book-order mode skips the server entirely, so the JSON built above goes unused and only
        // the in-memory models change.
        if (fromBookOrder) {
            // 不提交接口，直接更新本地数据
            if (requestCode == CODE_SINGLE) {
                PurchaseSkuModel model = mAdapter.getItem(clickPosition);
                model.supplierName = supplierModel.name;
                model.supplierId = supplierModel.supplierId;
                mAdapter.notifyItemChanged(clickPosition);

            } else if (requestCode == CODE_MUCH) {
                List<PurchaseSkuModel> skuModels = getSelectSkus();
                for (PurchaseSkuModel model : skuModels) {
                    model.supplierName = supplierModel.name;
                    model.supplierId = supplierModel.supplierId;
                }
                mAdapter.notifyDataSetChanged();
            }
            return;
        }

        showProgress();
        ItemApi.setSkuSupplier(postJsonArray, new OkHttpCallback<JSONObject>() {
            @Override
            public void onResponse(int code, JSONObject data, int flag) {
                dismissProgress();
                // Rows change only when the reply holds a true "result". A false result shows
                // "msg" if present, and a reply without "result" changes nothing and shows
                // nothing.
                if (data.containsKey("result")) {
                    if (data.getBoolean("result")) {
                        if (requestCode == CODE_SINGLE) {
                            PurchaseSkuModel model = mAdapter.getItem(clickPosition);
                            model.supplierName = supplierModel.name;
                            model.supplierId = supplierModel.supplierId;
                            mAdapter.notifyItemChanged(clickPosition);

                        } else if (requestCode == CODE_MUCH) {
                            // The checked rows are read again when the reply arrives, so rows
                            // checked or unchecked in the meantime change which models get the
                            // supplier.
                            List<PurchaseSkuModel> skuModels = getSelectSkus();
                            for (PurchaseSkuModel model : skuModels) {
                                model.supplierName = supplierModel.name;
                                model.supplierId = supplierModel.supplierId;
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (data.containsKey("msg")) {
                            JhtDialog.showError(SetSupplierActivity.this, data.getString("msg"));
                        }
                    }
                }
            }

            @Override
            public void onError(int error_code, String message, int flag, OkHttpRequest request) {
                super.onError(error_code, message, flag, request);
                dismissProgress();
                JhtDialog.showError(SetSupplierActivity.this, message);
            }
        });
    }

    /**
     * Groups all rows, not just the checked ones, into one order item per supplierId, each holding
     * the SKU's id, quantity, cost price and fairOrderIds. For example, rows A(s1), B(s2), C(s1)
     * give two items: s1 with A and C, and s2 with B.
     */
    private ArrayList<PurchaseOrderItemModel> getModels() {
        List<PurchaseSkuModel> data = mAdapter.getData();
        ArrayList<PurchaseOrderItemModel> models = new ArrayList<>();
        HashMap<String, PurchaseOrderItemModel> supplierMap = new HashMap<>();
        for (PurchaseSkuModel model : data) {
            // A supplierId that StringUtil.toInt turns into 0 counts as unset and aborts the whole
            // build with null.
            if (StringUtil.toInt(model.supplierId) == 0) {
                return null;
            }
            PurchaseOrderItemModel itemModel;
            if (!supplierMap.containsKey(model.supplierId)) {
                itemModel = new PurchaseOrderItemModel();
                itemModel.supplierId = model.supplierId;
                itemModel.supplierName = model.supplierName;
                itemModel.itemList = new ArrayList<>();
                supplierMap.put(model.supplierId, itemModel);
            } else {
                itemModel = supplierMap.get(model.supplierId);
            }
            PurchaseOrderItemModel.ItemModel itemModel1 = new PurchaseOrderItemModel.ItemModel();
            itemModel1.skuId = model.skuId;
            itemModel1.qty = model.qty;
            itemModel1.price = model.costPrice;

            itemModel1.fairOrderIds = model.fairOrderIds;
            itemModel.itemList.add(itemModel1);
        }

        // HashMap iteration order is unspecified, so the supplier order in the request does not
        // follow the row order.
        for (String key : supplierMap.keySet()) {
            models.add(supplierMap.get(key));
        }
        return models;
    }

}
