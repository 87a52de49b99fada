/*
 * Shows the SKUs chosen from one supplier, grouped by product, with totals, and submits them as a
 * take-goods request. onCreate runs initView, initListener and initData in that order. initView
 * reads the intent extras and sets up the adapter. initListener hooks the two buttons to views
 * found in initView. initData builds group and child rows from mGoodsList and fills the count and
 * amount labels. The fee popup writes freight and remark into fields that doCommit later sends. A
 * successful post returns RESULT_OK to the caller and opens PaySuccessActivity.
 */
package com.example.purchaselibrary.ui.suggest;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.PurchaseOrderDetialAdapter;
import com.example.purchaselibrary.model.PurchaseProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.popu.FeeDetailPopu;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.JustRequestUtil;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//  拿货支付
public class OrderPayActivity extends BaseActivity {

    /**
     * Besides being shown, this label's text is the total handed to the fee detail popup.
     */
    private TextView mTotalAmountText;
    private TextView mKuanQtyText;
    private TextView mSkuQtyText;

    private RecyclerView mRecyclerView;

    /**
     * Remark and freight start empty and change only through the popup's commit callback; doCommit
     * sends whatever they hold at that moment.
     */
    private String mRemark = "";
    private String mFreight = "";
    private FeeDetailPopu mFeeDetailPopu;

    //  数据
    private PurchaseOrderDetialAdapter mAdapter;
    private String mSupplierName;
    private String mSupplierId;
    /**
     * Must be supplied by the caller: initData, calucateQtyAndAmount and doCommit iterate it and
     * each product's items without null checks.
     */
    private ArrayList<PurchaseProductModel> mGoodsList;

    private View mDetailBtn;
    private View mPayBtn;
    private String mPoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: listeners need the views from initView, and initData needs both
        // mGoodsList and mAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payctivity);

        initView();
        initListener();
        initData();
    }

    private void initView() {

        mSupplierName = getIntent().getStringExtra("supplierName");
        mSupplierId = getIntent().getStringExtra("supplierId");
        mPoId = getIntent().getStringExtra("po_id");
        mGoodsList = (ArrayList<PurchaseProductModel>) getIntent().getSerializableExtra("goodsList");

        initTitleLayout(mSupplierName);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PurchaseOrderDetialAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Puts the shared detail adapter into its pay-page display mode.
        mAdapter.setShowType(PurchaseOrderDetialAdapter.SHOW_TYPE.PAY_PAGE);

        mDetailBtn = findViewById(R.id.btn_detial);
        mPayBtn = findViewById(R.id.btn_pay);

        mKuanQtyText = findViewById(R.id.tv_qty_i_id);
        mSkuQtyText = findViewById(R.id.tv_qty_sku);
        mTotalAmountText = findViewById(R.id.tv_amount);
    }

    private void initListener() {
        mDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFeeDetailPopu();
            }
        });

        mPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCommit();
            }
        });
    }

    private void showFeeDetailPopu() {
        if (null == mFeeDetailPopu) {
            // Created once; the total, freight and remark passed here are read only at creation,
            // and later taps reuse the same popup.
            mFeeDetailPopu = new FeeDetailPopu(this, 0x10);
            mFeeDetailPopu.setTotalAmountText(mTotalAmountText.getText().toString(), mFreight,
                    mRemark);
            mFeeDetailPopu.setOnCommitListener(new FeeDetailPopu.OnCommitListener() {
                @Override
                public void onCommit(String freight, String remark) {
                    // Stored values feed the "remark" and "freight" keys of the request built in
                    // doCommit.
                    mRemark = remark;
                    mFreight = freight;
                }
            });
        }
        mFeeDetailPopu.show(Gravity.BOTTOM);
    }

    private void initData() {
        ArrayList<MultiItemEntity> entities = new ArrayList<>();
        for (PurchaseProductModel model : mGoodsList) {
            // Resets the product quantity so it becomes the sum of its SKUs. For example, SKU
            // quantities "2" and "3" give model.qty "5".
            model.qty = "0";
            GroupItem groupItem = new GroupItem();
            groupItem.setData(model);
            List<ChildItem> childItemList = new ArrayList<>();
            for (SkuModel childModel : model.items) {

                ChildItem childItem = new ChildItem();
                childItem.setData(childModel);
                // Each child keeps a link to its group row so the adapter can relate SKU rows to
                // their product.
                childItem.setParentItem(groupItem);
                model.qty = (StringUtil.toInt(childModel.qty) + StringUtil.toInt(model.qty)) + "";
                childItemList.add(childItem);
            }
            groupItem.setSubItems(childItemList);
            entities.add(groupItem);
        }
        mAdapter.setNewData(entities);
        // Expanding after setting data makes every SKU row visible without a tap.
        mAdapter.expandAll();

        calucateQtyAndAmount();
    }

    /**
     * Quantities are summed as ints, and the amount is a running sum of cost_price × qty kept as a
     * decimal string through CurrencyUtil. For example, 10.5 × 2 plus 3 × 1 gives 24. The product
     * count is the list size, so it includes products whose SKUs all have zero quantity.
     */
    private void calucateQtyAndAmount() {
        String totalQty = "0";
        String amount = "0";
        for (PurchaseProductModel goods : mGoodsList) {
            for (SkuModel skuModel : goods.items) {
                totalQty = (StringUtil.toInt(skuModel.qty) + StringUtil.toInt(totalQty)) + "";
                amount = CurrencyUtil.addBigDecimal(amount,
                        CurrencyUtil.multiplyBigDecimal(skuModel.cost_price, skuModel.qty));

            }
        }

        mTotalAmountText.setText(CurrencyUtil.getPurchasePriceFormat(amount));
        mSkuQtyText.setText(totalQty + "");
        mKuanQtyText.setText(mGoodsList.size() + "");
    }

    // 拿货
    private void doCommit() {

        // Only SKUs with a positive quantity are sent; if none qualify, an empty items list is
        // still posted.
        List<SkuModel> list = new ArrayList<>();
        for (PurchaseProductModel model : mGoodsList) {
            for (SkuModel skuModel : model.items) {
                if (StringUtil.toInt(skuModel.qty) > 0) {
                    list.add(skuModel);
                }
            }
        }

        // Each callback below dismisses this progress indicator.
        showProgress();
        List<Object> params = new ArrayList<>();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("po_id", mPoId);
        jsonObject.put("supplier_id", mSupplierId);
        jsonObject.put("supplier_name", mSupplierName);
        jsonObject.put("remark", mRemark);
        jsonObject.put("freight", mFreight);
        jsonObject.put("items", list);

        // The whole order goes as a single positional parameter, the serialized JSON object.
        params.add(jsonObject.toJSONString());

        JustRequestUtil.post("/Jht/WebApi/Inout.aspx", "TakeSkus", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object resultData, String msg) {
                dismissProgress();
                showToast("拿货成功");
                // The result is set before finish so the calling screen receives RESULT_OK, then
                // the success page opens titled with the supplier name.
                setResult(RESULT_OK);
                finish();
                Intent intent = new Intent(OrderPayActivity.this, PaySuccessActivity.class);
                intent.putExtra("supplierName", mSupplierName);
                startActivity(intent);

            }

            @Override
            public void onFailure(int errCode, String msg) {
                dismissProgress();
                // On failure the page stays open with its data unchanged, showing the server's
                // message.
                JhtDialog.showError(OrderPayActivity.this, msg);
            }
        });

    }
}
