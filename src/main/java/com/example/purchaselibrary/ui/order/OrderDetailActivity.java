/*
 * Shows one purchase take-list in detail: a header of totals and a flat list of products, each
 * followed by its SKUs, loaded from the "SearchTakeDetail" call when the screen is created. The
 * list screen passes io_id, status and supplier name as Intent extras. initView reads them before
 * getOrderDetial sends io_id, so that order in onCreate matters. Tapping a SKU row opens a numeric
 * input dialog whose value is posted to "UpdateTakeSkuQty", after which the whole detail is
 * fetched again. When the status allows it, a menu button offers "作废", which posts "CancelTake".
 * Each successful change sets RESULT_OK so the caller can reload.
 */
package com.example.purchaselibrary.ui.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.PurchaseOrderDetialAdapter;
import com.example.purchaselibrary.model.OrderDetialModel;
import com.example.purchaselibrary.model.PurchaseProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.popu.MenuItemPopu;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.JustRequestUtil;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity{

    private RecyclerView mRecyclerView;
    private PurchaseOrderDetialAdapter mAdapter;
    /**
     * Header layout that is inflated once in initView and handed to the adapter. setText looks up
     * header views only inside it.
     */
    private View mHeaderView;
    /**
     * Take-list id from the Intent extra. It is the only key sent by the detail, update and cancel
     * calls.
     */
    String io_id="";
    /**
     * Assigned and shown only when the status extra passes the check in initView. Otherwise it
     * stays null, and showCancelPopu is only reachable from its click listener.
     */
    private View mMenuBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // initView has to run first because it fills io_id, which getOrderDetial sends.
        initView();
        getOrderDetial();
    }

    private void initView() {
        initTitleLayout(getIntent().getStringExtra("supplier"));
        io_id=getIntent().getStringExtra("io_id");

        mRecyclerView=findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter=new PurchaseOrderDetialAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setShowMenuImgBtn(true);
        // Inflated without a parent. The adapter places it above the product rows.
        mHeaderView = getLayoutInflater().inflate(R.layout.layout_order_detail_header,null);
        mAdapter.setHeaderView(mHeaderView);

        String status=getIntent().getStringExtra("status");
        // The emptiness check runs before equals. A missing or empty status, or the status "取消",
        // leaves the menu button hidden.
        if(!StringUtil.isEmpty(status)&&!status.equals("取消")){
            mMenuBtn=findViewById(R.id.btn_2);
            mMenuBtn.setVisibility(View.VISIBLE);
            mMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelPopu();
                }
            });
        }

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows are looked up in the adapter's data by the reported position. Only
                // ChildItem rows, which hold a SkuModel, react; product group rows are ignored.
                MultiItemEntity entity= mAdapter.getData().get(position);
                if(entity instanceof ChildItem){
                    SkuModel model=(SkuModel) entity.getData();
                    new JhtDialog(OrderDetailActivity.this)
                            .setType(JhtDialog.TYPE.INPUT)
                            .setOnSureClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The clicked view's tag is cast to the dialog's EditText to
                                    // read the typed quantity.
                                    EditText editText=(EditText) v.getTag();
                                    String skuNum=editText.getText().toString();
                                    hideInputSoft(editText);
                                    // Empty input still hides the keyboard but sends no request.
                                    if(!StringUtil.isEmpty(skuNum)){
                                        updateTakeSkuQty(model,skuNum,position);
                                    }
                                }
                            })
                            .setTitle("更改数量")
                            .setSubTitle(model.properties_value)
                            .setHint("请输入更改数值")
                            .showIme(JhtDialog.INPUT_TYPE.NUMBER_SINGLE);

                }


            }
        });
    }

    private void showCancelPopu() {
        MenuItemPopu menuItemPopu=new MenuItemPopu(this,new String[]{"作废"});
        menuItemPopu.setDimView(new LinearLayout(this));
        menuItemPopu.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuItemPopu.dismiss();
                // cancelOrder runs only after this second confirmation, not on the menu click
                // itself.
                JhtDialog.showConfirm(OrderDetailActivity.this, "确定作废此清单吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                    }
                });

            }
        });
        menuItemPopu.showAsDropDown(mMenuBtn);
    }

    private void getOrderDetial(){
        // The progress shown here is dismissed on both the success and the failure path.
        showProgress();
        List<Object> params=new ArrayList<>();
        params.add(io_id);
        NetHelper.post("/Jht/WebApi/PurchaseOrder.aspx", "SearchTakeDetail", params,  new RequestCallBack<OrderDetialModel>() {
            @Override
            public void onSuccess(OrderDetialModel model, String msg) {
                dismissProgress();

                // bindData replaces both the header text and the whole row list, so repeated loads
                // after an update do not duplicate rows.
                bindData(model);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderDetailActivity.this,msg);
            }
        });

    }

    private void updateTakeSkuQty(SkuModel model,String skuNum,int position){

        showProgress();
        List<Object> params=new ArrayList<>();
        // The body is one JSON string holding io_id, the row's ioi_id and qty. qty is sent as the
        // typed string, not parsed to a number.
        JSONObject object=new JSONObject();
        object.put("io_id",io_id);
        object.put("ioi_id",model.ioi_id);
        object.put("qty",skuNum);
        params.add(object.toJSONString());
        NetHelper.post("/Jht/WebApi/PurchaseOrder.aspx", "UpdateTakeSkuQty", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                dismissProgress();
                // The detail is fetched again rather than patching the row in place, so the header
                // totals and every row come back from the server together.
                getOrderDetial();
                // RESULT_OK makes OrderListActivity.onActivityResult reload its first page when
                // this screen closes.
                setResult(Activity.RESULT_OK);
                showToast("修改成功");
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissProgress();
                JhtDialog.showError(OrderDetailActivity.this,msg);

            }
        });

    }


    @Override
    public void setText(int viewId, String value) {
        // Searches only the header view, so ids that are not in the header are skipped silently
        // instead of throwing.
        TextView textView = mHeaderView.findViewById(viewId);
        if(textView!=null){
            textView.setText(value);
        }
    }

    private void bindData(OrderDetialModel model){
        setText(R.id.tv_qty,model.qty);
        // Amount and freight go through CurrencyUtil. Quantity, date, id, creator and remark are
        // shown as received.
        setText(R.id.tv_amount, CurrencyUtil.getCurrencyFormatCn(model.amount));
        setText(R.id.tv_other_fee, CurrencyUtil.getCurrencyFormatCn(model.freight));
        setText(R.id.tv_date,model.created);
        setText(R.id.tv_io_id,model.io_id);
        setText(R.id.tv_user,model.creator_name);
        setText(R.id.tv_remark,model.remark);

        // The rows are flattened in order. For example, product A with SKUs a1 and a2 and product
        // B with b1 gives [A, a1, a2, B, b1]. The click handler depends on each ChildItem holding
        // a SkuModel.
        List<MultiItemEntity> list=new ArrayList<>();
        for(PurchaseProductModel productModel:model.items){
            GroupItem groupItem=new GroupItem();
            groupItem.setData(productModel);
            list.add(groupItem);
            for(SkuModel skuModel:productModel.items){
                ChildItem childItem=new ChildItem();
                childItem.setData(skuModel);
                list.add(childItem);
            }
        }
        mAdapter.setNewData(list);
    }


    private void cancelOrder(){
        showProgress();
        List<Object> params=new ArrayList<>();
        params.add(io_id);
        // Posts io_id to "CancelTake". On success the screen stays open and only sets RESULT_OK,
        // so the list reloads when the user goes back.
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "CancelTake", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object model, String result) {
                showToast("作废成功");
                setResult(Activity.RESULT_OK);
                dismissProgress();
            }

            @Override
            public void onFailure(int errorCode, String result) {
                dismissProgress();
                JhtDialog.showError(OrderDetailActivity.this,result);
            }
        });
    }


}
