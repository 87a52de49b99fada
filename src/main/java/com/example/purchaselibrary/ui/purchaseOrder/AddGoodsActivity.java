/*
 * Lets the user pick goods for an existing purchase order and send the chosen quantities to the
 * server. Goods are read page by page from the local database into a two-column grid, and the
 * search box reloads from page one. Tapping a product fetches its SKUs from the server and merges
 * in quantities already chosen, then a bottom popup edits them. Each confirmed product goes into
 * mSelectedProductModels, the list shared by the summary bar, the detail popup and the submit
 * step. Submitting posts every SKU that is new with a positive quantity or already on the order,
 * then finishes with RESULT_OK.
 */
package com.example.purchaselibrary.ui.purchaseOrder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.DBManager;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.db.PurchaseModelDbUtils;
import com.example.purchaselibrary.model.PurchaseProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.popu.AddGoodsDetialPopu;
import com.example.purchaselibrary.popu.AddGoodsPopu;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.JustRequestUtil;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 添加商品
 */
public class AddGoodsActivity extends BaseActivity {
    /**
     * Grid of local goods, filled only through the adapter's setNewData and addData calls below.
     */
    private RecyclerView mRecycleView;
    private AddGoodsAdapter mAdapter;
    private ImageView mAddGoodsImg;
    /**
     * Summary bar: selected product count, summed SKU quantity and summed cost, all written by
     * calucateQtyAndAmount.
     */
    private TextView mKuanQtyText,mSkuQtyText,mTotalAmountText;
    private View mDetialBtn,mCommitBtn;

    SmartRefreshLayout mRefreshLayout;

    private EditText mSearchEdit;
    /**
     * Purchase order id from the launching intent, sent unchanged with the update request.
     */
    private String poId;
    /**
     * Products the user has confirmed, at most one entry per i_id; it starts from the intent's
     * "products" extra so goods already on the order show their current quantities.
     */
    private ArrayList<PurchaseProductModel> mSelectedProductModels = new ArrayList<>();

    /**
     * Both popups are created on first use and reused, so their listeners are attached only once.
     */
    AddGoodsPopu mAddGoodsPopu;
    AddGoodsDetialPopu mDetialPopu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_goods);
        // Views must be bound before initListener attaches handlers to them; the empty search then
        // loads the first page.
        initView();
        initListener();
        doEditSearch("");
    }

    private void initView() {
        initTitleLayout("手动添加");
        poId=getIntent().getStringExtra("poId");
        // The extra may be absent, and the null check below then leaves an empty selection instead
        // of a null list.
        mSelectedProductModels = (ArrayList<PurchaseProductModel>) getIntent().getSerializableExtra("products");
        if (mSelectedProductModels==null) {
            mSelectedProductModels = new ArrayList<PurchaseProductModel>();
        }
        mAddGoodsImg= findViewById(R.id.btn_add);
        mAddGoodsImg.setVisibility(View.VISIBLE);
        mSearchEdit= findViewById(R.id.ed_search);
        mRecycleView= findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new GridLayoutManager(this,2));
        mAdapter = new AddGoodsAdapter();
        mAdapter.bindToRecyclerView(mRecycleView);

        mKuanQtyText= findViewById(R.id.tv_qty_kuan);
        mSkuQtyText = findViewById(R.id.tv_qty_sku);
        mTotalAmountText= findViewById(R.id.tv_amount_total);
        mDetialBtn = findViewById(R.id.btn_detial);
        mCommitBtn = findViewById(R.id.btn_commit);

        mRefreshLayout = findViewById(R.id.refreshlayout);
    }

    private void initListener() {
        mAddGoodsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The target activity is looked up by class name and started for request code
                    // 9999; if the class is not present, only the stack trace is printed and
                    // nothing opens.
                    Intent showIntent = new Intent(AddGoodsActivity.this, Class.forName("com.tortarel.juhuotong.speed.ui.goods.activity.GoodsNewActivity"));
                    startActivityForResult(showIntent, 9999);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        mSearchEdit.addTextChangedListener(new FloatTextWatcher(50,50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Only text typed while the field has focus starts a search, so other changes to
                // the text do not reload the grid.
                if(mSearchEdit.isFocused())
                {
                    doEditSearch(s.toString());
                }
            }
        });
        mAdapter.setOnLoadMoreListener(mLoadMoreListener,mRecycleView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped grid item supplies only its i_id; the full SKU list comes from the
                // server.
                getSkuByIId(mAdapter.getData().get(position).i_id);
            }
        });

        mDetialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailPopu();
            }
        });

        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateItemsAndQtyPrice();
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh downloads goods into the local database before the grid is
                // reloaded.
                getAllGoods();
            }
        });
    }

    /**
     * A new search always restarts paging, and setNewData replaces the grid contents rather than
     * appending.
     */
    private void doEditSearch(String key) {
        pageIndex=1;
        List<PurchaseProductModel> list = getGoods(key, pageIndex, pageSize);
        mAdapter.setNewData(list);
    }

    int pageIndex=1,pageSize=10;

    /**
     * Reads one page of the local goods table, matching the key against both id and name; page is
     * 1-based, so page 3 with pageSize 10 skips 20 rows. A null result becomes an empty list, and
     * on an exception the error is logged and reported and an empty list is returned.
     */
    public List<PurchaseProductModel> getGoods(String key, int page, int pageSize) {
        List<PurchaseProductModel> goodsList = new ArrayList<>();
        try {
            goodsList = PurchaseModelDbUtils.getInstance().getGoodDao().findByPageIdOrName(key,key,pageSize,(page-1)*pageSize);
            if(goodsList==null){
                return new ArrayList<>();
            }
        }catch (Exception e){
            Timber.tag("123===").e(e);
            CrashReport.postCatchedException(new Throwable("room数据库 采购商模式：",e));
        }
        return goodsList;
    }

    BaseQuickAdapter.RequestLoadMoreListener mLoadMoreListener =new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // Moves to the next page before reading, so the first load-more after a search asks
            // for page 2, using the current search text.
            pageIndex++;
            //获取缓存数据
            List<PurchaseProductModel> goodsList = getGoods(mSearchEdit.getText().toString(), pageIndex, pageSize);
            // A page shorter than pageSize means no rows remain, so the adapter stops asking for
            // more; a full page keeps load-more active even if the next page is empty.
            if(goodsList.size()<pageSize)
            {
                mAdapter.loadMoreEnd();
            }else {
                mAdapter.loadMoreComplete();
            }
            mAdapter.addData(goodsList);
        }
    };


    /**
     * Fetches one product with its size list, then gives it the quantities, cost prices and poi_id
     * values already chosen for that i_id before opening the edit popup.
     */
    public void getSkuByIId(final String i_id) {
        showProgress();
        List<Object> parameters = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("i_id", i_id);
        param.put("drp_co_id", "");
        param.put("has_size_list", true);
        parameters.add(param.toJSONString());
        NetHelper.getInstance().post("/jht/webapi/item.aspx", "GetItem", parameters, new RequestCallBack<PurchaseProductModel>() {
            @Override
            public void onSuccess(PurchaseProductModel data, String desc) {
                    //返回的sku数量为0，已经选择的数量带入
                    for (SkuModel sku :  data.skus) {
                        // Server quantities are cleared so that SKUs the user has not chosen start
                        // at zero.
                        sku.qty="0";
                    }
                    // 已经添加过的商品
                    for (PurchaseProductModel selectedModel : mSelectedProductModels) {
                        // Matches on i_id, then on sku_id for each SKU; for example, if selected
                        // SKU S1 has qty 3, the fetched S1 shows 3 and the other SKUs stay at 0.
                        // The outer break stops after the first matching product.
                        if (selectedModel.i_id.equals(data.i_id)) {
                            for (SkuModel selectedSku : selectedModel.skus) {
                                for (SkuModel sku : data.skus) {
                                    if (sku.sku_id.equals(selectedSku.sku_id)) {
                                        sku.qty = selectedSku.qty;
                                        sku.cost_price=selectedSku.cost_price;
                                        sku.poi_id=selectedSku.poi_id;
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                dismissProgress();
                    showGoodsPopu(data);
            }

            @Override
            public void onFailure(int resultNo, String message) {
                dismissProgress();
                JhtDialog.showError(AddGoodsActivity.this, message);
            }
        });
    }

    /**
     * Opens the bottom popup for one product; the popup receives the product after it is shown.
     */
    private void showGoodsPopu(PurchaseProductModel data) {
        if (mAddGoodsPopu==null) {
            mAddGoodsPopu=new AddGoodsPopu(this);
            mAddGoodsPopu.setOnCommitListener(new AddGoodsPopu.OnCommitListener() {
                /**
                 * @param actionType 1=提交
                 */
                @Override
                public void onCommit(PurchaseProductModel model, int actionType) {
                    if (model!=null) {
                        // The edited model replaces any earlier entry for the same i_id; an action
                        // type of 1 also submits at once.
                        addSelectModel(model);
                        if (actionType==1) {
                            updateItemsAndQtyPrice();
                        }else {
                            playEnd();
                        }
                    }
                }
            });
        }
        mAddGoodsPopu.show(Gravity.BOTTOM);
        mAddGoodsPopu.setProductModel(data);
    }

    /**
     * Shows the selected products in a bottom popup; on dismiss the summary bar is recalculated
     * from the selection list.
     */
    private void showDetailPopu() {
        if (mDetialPopu ==null) {
            mDetialPopu=new AddGoodsDetialPopu(this);
            mDetialPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    calucateQtyAndAmount();
                }
            });
            mDetialPopu.setOnCommitClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before submitting, and that dismiss also runs the
                    // recalculation.
                    mDetialPopu.dismiss();
                    updateItemsAndQtyPrice();
                }
            });
        }
        mDetialPopu.show(Gravity.BOTTOM);
        mDetialPopu.setData(mSelectedProductModels);
    }

    /**
     * Replaces an entry with the same i_id at its original position, keeping the list order, or
     * appends the model when none matches; the summary bar is then updated.
     */
    private void addSelectModel(PurchaseProductModel model) {
        int index=-1;
            for (int i = 0; i < mSelectedProductModels.size(); i++) {
                PurchaseProductModel productModel = mSelectedProductModels.get(i);
                if (productModel.i_id.equals(model.i_id)) {
                    index = i;
                    mSelectedProductModels.remove(i);
                    mSelectedProductModels.add(i, model);
                    break;
                }
            }
            if (index==-1) {
                mSelectedProductModels.add(model);
            }
        calucateQtyAndAmount();
    }

    /**
     * Product count is the list size; quantity and amount sum over every SKU. For example, SKUs
     * with qty 2 at 3.5 and qty 1 at 10 give qty 3 and amount 7 + 10 = 17. Amounts are added as
     * decimal strings through the BigDecimal helpers.
     */
    private void calucateQtyAndAmount() {
        mKuanQtyText.setText(""+ mSelectedProductModels.size());
        int qty=0;
        String amount="0";
        for (PurchaseProductModel model : mSelectedProductModels) {
            for (SkuModel skuModel : model.skus) {
                qty+= StringUtil.toInt(skuModel.qty);
                amount = CurrencyUtil.addBigDecimal(amount,CurrencyUtil.multiplyBigDecimal(skuModel.cost_price,skuModel.qty));
            }
        }
        mTotalAmountText.setText(amount);
        mSkuQtyText.setText(""+qty);
        // The detail button is shown only when at least one product is selected.
        mDetialBtn.setVisibility(mSelectedProductModels.size()<=0? View.GONE:View.VISIBLE );
    }

    /**
     * 批量添加商品
     */
    private void updateItemsAndQtyPrice() {
        if(mSelectedProductModels.isEmpty())
        {
            showToast("请先选择商品");
            return;
        }
        ArrayList<SkuModel> items=new ArrayList<>();
        boolean hasZero=false;
        for (PurchaseProductModel model : mSelectedProductModels) {
            for (SkuModel skuModel : model.skus) {
                // A SKU is sent if it already belongs to the order (non-empty poi_id) or has a
                // positive quantity, so existing lines set to 0 are sent as well and new lines at
                // 0 are dropped.
                if (!StringUtil.isEmpty(skuModel.poi_id)||StringUtil.toInt(skuModel.qty)>0) {
                    items.add(skuModel);
                }
                // An existing order line with quantity 0 requires confirmation first, because the
                // prompt warns that such lines will be removed from the order.
                if (!StringUtil.isEmpty(skuModel.poi_id)&&StringUtil.toInt(skuModel.qty)==0) {
                    hasZero=true;
                }
            }
        }
        if (hasZero) {
            JhtDialog.showConfirm(this, "原订单商品存在修改后数量为0，修改后将删除该商品", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        update(items);
                }
            });
        }else {
            update(items);
        }
    }

    /**
     * Posts the order id and the SKU list as one JSON string; on success the result is set to
     * RESULT_OK and the activity closes.
     */
    private void update(ArrayList<SkuModel> items) {
        showProgress();

        List<Object> parameters = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("po_id", poId);
        param.put("items", items);
        parameters.add(param.toJSONString());
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "UpdateItemsAndQtyPrice", parameters, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String desc) {
                setResult(RESULT_OK);
                finish();
                dismissProgress();
                ToastUtil.getInstance().showSuccess("添加成功");
                playEnd();
            }

            @Override
            public void onFailure(int resultNo, String message) {
                dismissProgress();
                JhtDialog.showError(AddGoodsActivity.this, message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, including the result for request 9999, triggers a pull-to-refresh, which
        // downloads goods again.
        if (resultCode ==RESULT_OK) {
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * 全量下载新增数据
     */
    private void getAllGoods() {
        DBManager.getInstance().downloadSelfGoods(this, new DBManager.OnDBLoadSuccessListener() {
            @Override
            public void onSuccess() {
                // After the download the grid reloads with an empty key, whatever text is in the
                // search box.
                doEditSearch("");
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onFailed() {
                mRefreshLayout.finishRefresh();
            }
        });
    }
}
