/*
 * Lets the user pick products from goods held in a local database, read in pages of 40 and
 * filtered by the search box, and returns the picks to the caller. The picks live in
 * mSelectedModels, which starts from the "models" extra and is matched to rows by iId. getGoods
 * marks loaded rows that are already picked, and row taps add or remove entries. Typing restarts
 * at page one, scrolling appends the next page, and pull-to-refresh downloads the goods again
 * before reloading page one.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils;
import com.tortarel.jht.midappfeaturesmodule.db.dao.GoodDao;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.GoodsDbHelper;
import com.tortarel.juhuotong.speed.ui.goods.adapter.ProductAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ChooseProductsActivity extends BaseActivity {

    private Button mCommitBtn;
    private EditText mEditText;
    private RecyclerView mRecyclerView;
    private ProductAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * pageIndex counts from 1. getGoods turns it into an offset of (pageIndex - 1) * pageSize, so
     * page 3 starts at row 80.
     */
    private int pageIndex = 1;
    private int pageSize = 40;

    /**
     * Picked products, which can include products on no loaded page, such as those passed in by
     * the caller. The tap handler never adds a second entry for an iId.
     */
    private ArrayList<ProductModel> mSelectedModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_goods_2);

        // Set before initView so that a missing "models" extra still leaves an empty list.
        mSelectedModels = new ArrayList<>();

        initView();
        initListener();

        searchData("");
    }

    private void initView() {
        initTitleLayout("选择商品");

        mCommitBtn = findViewById(R.id.btn_commit);
        mEditText = findViewById(R.id.edit_product);
        mRecyclerView = findViewById(R.id.rv_product_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = findViewById(R.id.refreshlayout);

        mAdapter = new ProductAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        ArrayList<ProductModel> list = (ArrayList<ProductModel>) getIntent().getSerializableExtra("models");
        if (list != null) {
            mSelectedModels = list;
        }
    }

    private void searchData(String keywords) {
        List<ProductModel> list = getGoods(keywords);
        // A page shorter than pageSize means the data has run out, so load-more stops. A full
        // later page only finishes the current load. A full first page calls neither.
        if (list.size() < pageSize) {
            mAdapter.loadMoreEnd();
        } else if (pageIndex > 1) {
            mAdapter.loadMoreComplete();
        }

        // Page one replaces the rows; later pages are appended.
        if (pageIndex == 1)
            mAdapter.setNewData(list);
        else
            mAdapter.addData(list);
    }

    private void initListener() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit goes back to page one and reruns the query with the whole text.
                pageIndex = 1;
                searchData(mEditText.getText().toString());
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clears the stored goods_begin_date setting before downloading. Page one is
                // reloaded only on success; on failure the list stays as it was.
                mSp.addJustSetting("goods_begin_date", "");
                GoodsDbHelper dbHelper = new GoodsDbHelper();
                dbHelper.downloadSelfGoods(ChooseProductsActivity.this, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object bean, String msg) {
                        mRefreshLayout.finishRefresh();
                        pageIndex = 1;
                        searchData(mEditText.getText().toString());
                        showToast("同步成功");
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        mRefreshLayout.finishRefresh();
                        JhtDialog.showError(ChooseProductsActivity.this, message);
                    }
                });
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageIndex++;
                searchData(mEditText.getText().toString());
            }
        }, mRecyclerView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ProductModel productModel = mAdapter.getData().get(position);
                // Flips the row and syncs mSelectedModels by iId. The row is added only if no
                // entry shares its iId, and the entry removed is the stored one, which may be a
                // different object from the row.
                productModel.isSelected = !productModel.isSelected;

                ProductModel sameModel = getSameIIdModel(productModel.iId);
                if (productModel.isSelected && sameModel == null) {
                    mSelectedModels.add(productModel);
                } else if (!productModel.isSelected && sameModel != null) {
                    mSelectedModels.remove(sameModel);
                }
            }
        });

        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller gets the whole mSelectedModels list under "models", including picks
                // from other pages or searches.
                if (!mSelectedModels.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra("models", mSelectedModels);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("请至少选择一个商品");
                }
            }
        });

    }

    private ProductModel getSameIIdModel(String iId) {
        for(ProductModel model : mSelectedModels) {
            if (model.iId.equals(iId)) {
                return model;
            }
        }

        return null;
    }

    /**
     * Collects iIds only from rows loaded into the adapter, so picks held only in mSelectedModels
     * are left out.
     */
    private ArrayList<String> getSelectedIIds() {
        ArrayList<String> iIdList = new ArrayList<>();
        List<ProductModel> productList = mAdapter.getData();
        if (productList != null && productList.size() > 0) {
            for (ProductModel product : productList) {
                if (product.isSelected) {
                    iIdList.add(product.iId);
                }
            }
        }

        return iIdList;
    }

    private List<ProductModel> getGoods(String keywords) {
        List<ProductModel> goodsList = new ArrayList<>();

        try {
            GoodDao dao = DbUtils.getInstance().getGoodDao();
            // Passes the keyword for both match arguments, with pageSize as the limit and the page
            // offset.
            goodsList = dao.findByPageIdOrName(keywords, keywords, pageSize, (pageIndex - 1) * pageSize);
            // A null result becomes an empty list so that searchData can read its size.
            if (goodsList == null) return new ArrayList<>();

            if (mSelectedModels == null) return goodsList;

            // Marks loaded rows that are already picked, so a selection stays visible across
            // searches and pages.
            for (ProductModel goodsModel : goodsList) {
                for (ProductModel sameModel : mSelectedModels) {
                    if (goodsModel.iId.equals(sameModel.iId)) {
                        goodsModel.isSelected = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A failure is logged and reported rather than thrown. The method then returns
            // whatever goodsList held: the initial empty list if the query itself failed.
            Timber.tag("123===").e(e);
            CrashReport.postCatchedException(new Throwable("room数据库 商品获取数据：", e));
        }

        return goodsList;
    }

}
