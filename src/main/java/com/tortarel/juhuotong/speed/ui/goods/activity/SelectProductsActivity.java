/*
 * Lets the user pick products from the local product database, page by page, and returns the
 * chosen product ids to the caller. Ids passed in under "iIdList" seed the selection. Each fetched
 * page marks the models whose iId is already in that list. Every tap or select-all toggles a model
 * and syncs the list through addProduct, which also refreshes the count label. Typing restarts the
 * query at page 1, scrolling appends further pages, and the commit button hands the list back as
 * the result.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.adapter.SelectProductsAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SelectProductsActivity extends BaseActivity {


    private EditText mSearchEdit;
    private RecyclerView mRecyclerView;
    private SelectProductsAdapter mAdapter;
    private CheckBox ckeckAll;
    private TextView selectedQtyText;

    /**
     * One-based page number that getGoods turns into a row offset. doSearch resets it to 1, and
     * load-more raises it before querying.
     */
    private int pageIndex = 1;
    private final int pageSize = 20;

    /**
     * Ids of the chosen products, which feed both the count label and the result. The isSelected
     * flags on loaded rows are kept in step with this list.
     */
    private ArrayList<String> seletedIIdList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_products);
        initView();
        // Must run after initView, since getGoods reads the selection list and the adapter built
        // there. The empty keyword loads the first unfiltered page.
        doSearch("");
    }

    private void initView() {
        /*标题*/
        initTitleLayout("添加商品");
        // Taking the caller's list keeps earlier picks selected even when their products are not
        // on a loaded page yet.
        seletedIIdList = getIntent().getStringArrayListExtra("iIdList");
        if (seletedIIdList == null) {
            seletedIIdList = new ArrayList<>();
        }

        selectedQtyText = findViewById(R.id.tv_qty);
        selectedQtyText.setText("已选 " + seletedIIdList.size() + " 款");

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SelectProductsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageIndex += 1;
                List<ProductModel> goods = getGoods(mSearchEdit.getText().toString());
                if (goods != null && goods.size() > 0) {
                    // A short page means the query is exhausted: 7 rows with pageSize 20 ends
                    // paging. Exactly 20 rows leaves loading open for one more query, which may
                    // come back empty.
                    if (goods.size() < pageSize) {
                        mAdapter.loadMoreEnd();
                    } else {
                        mAdapter.loadMoreComplete();
                    }
                    mAdapter.addData(goods);
                } else {
                    mAdapter.loadMoreEnd();
                }
            }
        }, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProductModel model = mAdapter.getData().get(position);
                // The flag is flipped before addProduct because addProduct reads it to decide
                // between adding and removing the id.
                model.isSelected = !model.isSelected;
                mAdapter.notifyItemChanged(position);
                //添加进列表
                addProduct(model);
            }
        });

        mSearchEdit = findViewById(R.id.ed_search);
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                doSearch(mSearchEdit.getText().toString());
            }
        });

        ckeckAll = findViewById(R.id.check_all);
        ckeckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rows loaded so far are touched, so products on later pages or filtered out
                // by the keyword keep their state.
                for (ProductModel model : mAdapter.getData()) {
                    model.isSelected = ckeckAll.isChecked();
                    addProduct(model);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list blocks the result, so the caller only gets RESULT_OK with at least
                // one id.
                if (seletedIIdList.isEmpty()) {
                    showToast("您未选择任何商品");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("iIdList", seletedIIdList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void doSearch(String keyword) {
        pageIndex = 1;
        List<ProductModel> goods = getGoods(keyword);
        if (goods != null && goods.size() > 0) {
            mAdapter.setNewData(goods);
        } else {
            mAdapter.setNewData(null);
        }
    }

    //查询商品列表
    private List<ProductModel> getGoods(String keyword) {
        List<ProductModel> models = null;
        try {
            // The offset is pageSize * (pageIndex - 1), so page 3 reads rows 40 to 59. A null
            // keyword is passed as an empty string.
            models = DbUtils.getInstance().getGoodDao().findByPageId(keyword == null ? "" : keyword, pageSize, pageSize * (pageIndex - 1));
            if (models == null) {
                return new ArrayList<>();
            } else {
                if (seletedIIdList == null) {
                    return models;
                }

                // Marks each fetched row whose iId is in the selection list, so checks survive
                // paging and new searches.
                for (String iId : seletedIIdList) {
                    for (ProductModel model : models) {
                        if (iId.equals(model.iId)) {
                            model.isSelected = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timber.tag("123===").e(e);
            CrashReport.postCatchedException(new Throwable("room数据库 商品获取数据：", e));
        }
        // After an exception this holds whatever was assigned before the throw, possibly null.
        // Both callers treat null like an empty page.
        return models;
    }

    /**
     * Keeps the id list in step with model.isSelected. A listed id is removed only when the model
     * is now unselected, and an unlisted id is added only when selected, so no id is stored twice.
     */
    private void addProduct(ProductModel model) {
        for (String iId : seletedIIdList) {
            if (iId.equals(model.iId)) {
                if (!model.isSelected) {
                    // The removal is followed at once by return, so the loop never continues over
                    // the changed list.
                    seletedIIdList.remove(iId);
                }
                selectedQtyText.setText("已选 " + seletedIIdList.size() + " 款");
                return;
            }
        }
        if (model.isSelected) {
            seletedIIdList.add(model.iId);
        }
        selectedQtyText.setText("已选 " + seletedIIdList.size() + " 款");
    }
}
