/*
 * Shows the goods of one purchase order that have a positive take_qty and lets the user share the
 * order as a web page. On start it loads the order's item list by po_id, removes SKUs and products
 * with nothing taken, prepares each product for the adapter and fills the summary totals. The
 * commit button asks the server for a share link, then passes it to the share manager together
 * with the supplier name and order number.
 */
package com.example.purchaselibrary.ui.purchaseOrder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.GoodsUtil;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.GoodsCrossAdapter;
import com.example.purchaselibrary.model.PoOrderDetialModel;
import com.example.purchaselibrary.model.PurchaseProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.JustRequestUtil;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 已到货商品展示
 */
public class OrderCrossShowActivity extends BaseActivity {
    private RecyclerView mREcyclerView;
    private GoodsCrossAdapter mAdadpter;
    private TextView mIIdQtyText, mSkusQtyText, mAmountText,mCommitBtn;
    private String po_id;
    private PoOrderDetialModel mOrderDetial;
    /**
     * Read from the intent and used both as the screen title and in the shared description.
     */
    private String supplierName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cross_show);
        initView();
        getOrderDetial();
    }

    private void initView() {
        supplierName=getIntent().getStringExtra("supplierName");
        initTitleLayout(supplierName);
        po_id = getIntent().getStringExtra("po_id");

        mREcyclerView = findViewById(R.id.recyclerView);
        mREcyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdadpter = new GoodsCrossAdapter();
        mAdadpter.bindToRecyclerView(mREcyclerView);

        mIIdQtyText = findViewById(R.id.tv_qty_i_id);
        mSkusQtyText = findViewById(R.id.tv_qty_sku);
        mAmountText = findViewById(R.id.tv_amount);
        mCommitBtn=findViewById(R.id.btn_commit);

        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareUrl();
            }
        });
    }

    private void getOrderDetial() {
        showProgress();
        JSONObject object = new JSONObject();
        object.put("po_id",po_id);
        List<Object> objects = new ArrayList<>();
        objects.add(object.toJSONString());
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "SearchPurchaseItemList", objects, new RequestCallBack<PoOrderDetialModel>() {
            @Override
            public void onSuccess(PoOrderDetialModel data, String desc) {
                dismissProgress();
                mOrderDetial=data;
                // A missing body or list leaves the screen empty; mOrderDetial is stored even when
                // it is null.
                if (data!=null&&data.list!=null) {
                    bindData(data);
                }
            }

            @Override
            public void onFailure(int resultNo, String message) {
                dismissProgress();
                JhtDialog.showError(OrderCrossShowActivity.this,message);
            }
        });
    }

    /**
     * Changes the response in place: each product keeps only SKUs whose take_qty parses above
     * zero, products left with none are dropped, and data.list is replaced by the kept products.
     * Products whose items is null are skipped.
     */
    private void bindData(PoOrderDetialModel data) {
        ArrayList<PurchaseProductModel> list=new ArrayList<>();
        for (PurchaseProductModel model : data.list) {
            if (model.items==null) {
                continue;
            }
            ArrayList<SkuModel> skuModels=new ArrayList<>();
            for (SkuModel sku : model.items) {
                if (StringUtil.toInt(sku.take_qty)>0) {
                    skuModels.add(sku);
                }
            }
            if (skuModels.size()>0) {
                model.items=skuModels;
                list.add(model);
            }
        }
        data.list=list;

        for (PurchaseProductModel model : data.list) {
            // Each kept product is prepared for the adapter after filtering, so only the remaining
            // SKUs are included.
            GoodsUtil.initProductCross(model);
        }
        mAdadpter.setNewData(data.list);
        calucateQtyAndAmount(data);
    }

    /**
     * Counts distinct i_id values among the SKUs, treating every null i_id as one shared empty id,
     * sums take_qty, and sums cost_price times take_qty. For example, two SKUs of item X (qty 2
     * and 1 at 5) and one of item Y (qty 3 at 2) give 2 items, 6 units and 15 + 6 = 21.
     */
    private void calucateQtyAndAmount(PoOrderDetialModel data) {
        int i_qty=0,skuQty=0;
        List<String> i_ids=new ArrayList<>();
        String amount="0";
        for (PurchaseProductModel model : data.list) {
            for (SkuModel skuModel : model.items) {
                int qty = StringUtil.toInt(skuModel.take_qty);
                if (qty<=0) {
                    continue;
                }
                if (skuModel.i_id!=null&&!i_ids.contains(skuModel.i_id)) {
                    i_ids.add(skuModel.i_id);
                }else if (skuModel.i_id==null&&!i_ids.contains("")) {
                    i_ids.add("");
                }
                skuQty+=qty;
                amount=CurrencyUtil.addBigDecimal(amount,CurrencyUtil.multiplyBigDecimal(skuModel.cost_price,""+qty));
            }
        }
        i_qty = i_ids.size();
        mIIdQtyText.setText(i_qty+"");
        mSkusQtyText.setText(skuQty+"");
        // Dividing by 1 with scale 2 formats the total to two decimal places.
        mAmountText.setText(CurrencyUtil.div(amount,"1",2));
    }

    WechatShareManager mShareManager;

    /**
     * Requests a share link of type PurchaseItem for this order; the response must contain a
     * nested "data" object holding "share_url".
     */
    private void getShareUrl() {
        showProgress();
        List<Object> parameters = new ArrayList<>();

        JSONObject param = new JSONObject();
        param.put("share_type", "PurchaseItem");
        param.put("po_id", po_id);
        parameters.add(param.toJSONString());

        JustRequestUtil.post("/jht/router/share.aspx", "LoadShareUrl", parameters, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String desc) {
                dismissProgress();
                JSONObject jsonObject = data.getJSONObject("data");
                String shareUrl=jsonObject.getString("share_url");
                doShareOrder(shareUrl);
            }

            @Override
            public void onFailure(int statusCode, String desc) {
                dismissProgress();
                JhtDialog.showError(OrderCrossShowActivity.this,desc);
            }
        });
    }

    /**
     * Builds a web-page share with a fixed title, a description of the supplier and order number,
     * the link and the app icon, and sends it with scene argument 0.
     */
    private void doShareOrder(String shareUrl) {
        mShareManager=new WechatShareManager(this);
        WechatShareManager.ShareContentWebpage shareContent = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag("采购单分享", "供应商:"+supplierName+"\n采购单号："+po_id, shareUrl, R.mipmap.ic_launcher);
        mShareManager.shareByWebchat(shareContent, 0);
    }
}
