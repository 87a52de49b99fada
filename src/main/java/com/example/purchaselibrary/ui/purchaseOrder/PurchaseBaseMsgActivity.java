/*
 * Loads one purchase order's header details and shows them read-only. onCreate sets the layout,
 * initView reads the order id from the launching Intent's "po_id" extra, and getPurchaseDetail
 * posts that id to the SearchPurchaseDetail endpoint. Its callback hides the progress indicator
 * and then either hands the parsed model to bindData, which writes each field into its label, or
 * shows the error message in a dialog.
 */
package com.example.purchaselibrary.ui.purchaseOrder;

import android.os.Bundle;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.PurchaseBaseMsgModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.JustRequestUtil;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 采购单基本信息
 */
public class PurchaseBaseMsgActivity extends BaseActivity {
    /**
     * Order id taken from the Intent; it stays null if the launcher sent no "po_id" extra, and
     * that null is then added to the request parameters.
     */
    private String po_id;

    /**
     * 展示采购单的基本信息
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_base_msg);
        initView();
        // Must follow initView, which fills po_id, the value sent in this request.
        getPurchaseDetail();
    }

    private void initView() {
        initTitleLayout("基本信息");
        po_id=getIntent().getStringExtra("po_id");
    }

    /**
     * 获取采购单基本信息
     */
    private void getPurchaseDetail(){
        showProgress();
        List<Object> par = new ArrayList<>();
        // The order id is the only positional parameter of the call.
        par.add(po_id);
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "SearchPurchaseDetail", par, new RequestCallBack<PurchaseBaseMsgModel>() {
            @Override
            public void onSuccess(PurchaseBaseMsgModel data, String msg) {
                dismissProgress();
                bindData(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(PurchaseBaseMsgActivity.this, msg);
            }
        });
    }

    private void bindData(PurchaseBaseMsgModel model){
        setText(R.id.tv_supplier_name,model.seller);
        setText(R.id.tv_po_id,model.po_id);
        setText(R.id.tv_po_id,model.po_id);
        setText(R.id.tv_qty,model.total_qty);
        // The total amount goes through CurrencyUtil.getCurrencyFormat before display, unlike the
        // quantity above, which is shown as-is.
        setText(R.id.tv_amount, CurrencyUtil.getCurrencyFormat(model.total_amount));
        setText(R.id.tv_goods_type,model.item_type);
        setText(R.id.tv_purchase_type,model.type);
        setText(R.id.tv_user,model.purchaser_name);
        setText(R.id.tv_date,model.confirm_date);
        setText(R.id.tv_wms,model.wms_co_name);
        setText(R.id.tv_district,model.receiver_district);
        setText(R.id.tv_address,model.receiver_address);
        // Java string concatenation would render a null rate as "null%"; swapping in an empty
        // string shows just "%". This writes back into the model itself, not a copy.
        if (model.more_rate==null){
            model.more_rate="";
        }
        setText(R.id.tv_over_ratio,model.more_rate+"%");
        if (model.tax_rate==null){
            model.tax_rate="";
        }
        setText(R.id.tv_tax_ratio,model.tax_rate+"%");
    }
}
