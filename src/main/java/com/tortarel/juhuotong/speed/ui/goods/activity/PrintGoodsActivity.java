/*
 * Lists goods page by page for tag-label printing, lets the user enter a print count per goods or
 * per SKU, and sends the chosen SKUs with their counts to PrintManager. Counts are kept on each
 * row's SkuCheckModel and mirrored in three insertion-ordered maps keyed by goods id or SKU id, so
 * they survive searches, refreshes and paging that rebuild the rows. SKU child rows of a goods are
 * fetched on demand by getSkuByIid. A goods whose count is set before its SKUs are loaded stays in
 * the no-SKU map until they are loaded or its count returns to zero. Printing goes through
 * LoadSkusByIIds, which first resolves such goods to their SKUs and then calls printProduct; the
 * summary dialog edits the same counts and writes them back through bindSummaryData.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.request.ApiGoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.GoodsRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.goods.adapter.PrintMultiGoodsAdapter;
import com.tortarel.juhuotong.speed.ui.goods.dialog.PrintTagSummaryDialog;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseSupplierActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 打印商品条码
 */
public class PrintGoodsActivity extends BaseActivity {
    private EditText mEditText;
    private View mSummaryBtn, mSupplierLayout;
    private TextView mCommitBtn, mKuanQtyText;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private PrintMultiGoodsAdapter mAdapter;
    /**
     * One-based page number sent to getGoodsList; reset to 1 by search, refresh and supplier
     * change, raised by load-more and lowered again if that page fails.
     */
    private int pageIndex = 1;
    /**
     * Not sent with the request; only compared with the size of each returned page to decide
     * whether more pages may exist.
     */
    private int pageSize = 40;

    private HashMap<String, GroupItem> mSelectWithOutSkusGroupItems = new HashMap<>();

    //无Sku按商品ID保存的数量
    private LinkedHashMap<String, Integer> mSelectWithOutSubItemIIdQtyMap = new LinkedHashMap<>();
    //按商品ID保存的数量，包含全部的选择项
    private LinkedHashMap<String, Integer> mSelectIIdQtyMap = new LinkedHashMap<>();
    //按规格保存的数量，包含已获取的规格
    private LinkedHashMap<String, Integer> mSelectSkuQtyMap = new LinkedHashMap<>();

    /**
     * Created on first use by either the long click on the print button or printProduct, so the
     * printer chosen in the dialog and the later print job share one PrintManager.
     */
    PrintManager printHelper;
    /**
     * Optional supplier filter, first read from the launching intent and replaced by the supplier
     * chooser result; when empty no supplier id list is sent.
     */
    private String supplierId;
    /**
     * Created once on first use and reused, so its commit listener is attached only once.
     */
    PrintTagSummaryDialog summaryDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_goods);
        // Views and the adapter must exist before getSkuList runs, because the request reads the
        // search box and the response fills the adapter.
        initView();
        getSkuList();
        initListener();
        updateKeyboardEnable();
    }

    private void initView() {
        initTitleLayout("打印条码");
        supplierId = getIntent().getStringExtra("supplierId");

        mSupplierLayout = findViewById(R.id.layout_supplier);
        // The selected state of the supplier row shows whether a supplier filter is active.
        mSupplierLayout.setSelected(StringUtil.isNotEmpty(supplierId));

        mCommitBtn = findViewById(R.id.btn_commit);
        mSummaryBtn = findViewById(R.id.btn_summary);
        mEditText = findViewById(R.id.edit_product);
        mKuanQtyText = findViewById(R.id.btn_kuan_qty);
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mRecyclerView = findViewById(R.id.rv_product_list);
        mAdapter = new PrintMultiGoodsAdapter(this);
        mAdapter.bindToRecyclerView(mRecyclerView);
    }

    private void initListener() {
        //供应商
        mSupplierLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When this call returns true, the supplier chooser is not opened.
                if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), "供应商管理")) {
                    return;
                }
                Intent intent = new Intent(PrintGoodsActivity.this, ChooseSupplierActivity.class);
                intent.putExtra("showNoSetSupplier", true);
                intent.putExtra("needAllSupplierItem", true);//是否需要 全部供应商条目
                // Request code 12 is matched in onActivityResult to take the chosen supplier and
                // reload from page 1.
                startActivityForResult(intent, 12);
            }
        });
        //明细
        mSummaryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSummaryDialog();
            }
        });

        //打印
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through LoadSkusByIIds rather than printProduct, because goods counted
                // before their SKUs were loaded must be turned into SKU ids first.
                LoadSkusByIIds();
            }
        });
        mCommitBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press only opens the printer selection; it does not print.
                if (printHelper == null)
                    printHelper = new PrintManager(PrintGoodsActivity.this, PrintTypeEnum.TAGS);
                printHelper.showPrintersDialog();
                return true;
            }
        });

        ///搜索
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A new search always restarts at page 1 so the adapter data is replaced, not
                    // appended.
                    pageIndex = 1;
                    getSkuList();
                }
                // Returning true consumes every editor action, including those that do not start a
                // search.
                return true;
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 1;
                getSkuList();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number is raised before the request; the error handler lowers it again
                // so the next load-more asks for the same page.
                pageIndex++;
                getSkuList();
            }
        }, mRecyclerView);

        //输入总数会改变子级数量
        mAdapter.setParentTextChangeListener(new MEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(EditText editText, String oldString, String newString) {
                // Only typing by the user counts; text set while the field has no focus, such as
                // by the plus and minus buttons after clearFocus, is ignored here.
                if (editText.isFocused()) {
                    GroupItem item = (GroupItem) editText.getTag();
                    // Passing no EditText makes the typed number the absolute group count, which
                    // also overwrites every loaded SKU count of that goods.
                    doGroupQtyChange(mAdapter.getData().indexOf(item), item, StringUtil.toInt(editText.getText().toString()), null);
                    calculateKuanQty();
                }
            }
        });

        //输入子级数量
        mAdapter.setTextChangedListener(new MEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(EditText editText, String oldString, String newString) {
                if (editText.isFocused()) {
                    ChildItem item = (ChildItem) editText.getTag();
                    // As with the group field, the typed number becomes the absolute count of this
                    // SKU.
                    doChildQtyChange(mAdapter.getData().indexOf(item), item, StringUtil.toInt(editText.getText().toString()), null);
                    calculateKuanQty();
                }
            }
        });

        mAdapter.setOnItemChildClickListener(adapterClickListener);
    }

    /**
     * Routes taps inside rows: on a goods row, the content area expands or loads SKUs and the plus
     * and minus buttons change the group count; on a SKU row, only its plus and minus buttons
     * react.
     */
    BaseQuickAdapter.OnItemChildClickListener adapterClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int viewId = view.getId();
            MultiItemEntity entity = mAdapter.getItem(position);
            if (entity instanceof GroupItem) {
                GroupItem item = (GroupItem) entity;
                if (viewId == R.id.layout_content) {
                    SkuCheckModel model = (SkuCheckModel) item.getData();
                    //没有sku，直接获取sub一级
                    if (item.hasSubItem()) {
                        if (item.isExpanded()) {
                            // Expand and collapse take adapter positions that include header rows,
                            // so the header count is added to the data position.
                            adapter.collapse(position + adapter.getHeaderLayoutCount());
                        } else {
                            adapter.expand(position + adapter.getHeaderLayoutCount());
                        }
                    } else {
                        getSkuByIid(model.iId, position);
                    }
                    //最终移除
                    mSelectWithOutSkusGroupItems.remove(model.iId);
                } else if (viewId == R.id.btn_add || viewId == R.id.btn_del) {
                    // Focus is cleared before the count changes so the text listener ignores the
                    // setText done in doGroupQtyChange; the offset is +1 for add and -1 for
                    // delete.
                    EditText editText = (EditText) adapter.getViewByPosition(position, R.id.ed_qty_group);
                    if (editText != null) {
                        editText.clearFocus();
                        doGroupQtyChange(position, item, viewId == R.id.btn_add ? 1 : -1, editText);
                    }
                    calculateKuanQty();
                }
            } else {
                if (viewId == R.id.btn_add_item || viewId == R.id.btn_del_item) {
                    // Same pattern as for goods rows, but the change is applied to this single
                    // SKU.
                    EditText editText = (EditText) adapter.getViewByPosition(position, R.id.ed_qty_child);
                    if (editText != null) {
                        editText.clearFocus();
                        doChildQtyChange(position, (ChildItem) entity, viewId == R.id.btn_add_item ? 1 : -1, editText);
                    }
                    calculateKuanQty();
                }
            }
        }

    };

    /**
     * Replaces all selection state with what the summary dialog returns: the three maps are
     * rebuilt from the dialog list, then every loaded row gets its count from the maps, or 0 when
     * absent, so counts removed in the dialog are cleared in the list too.
     */
    private void bindSummaryData(ArrayList<MultiItemEntity> mList, boolean isPrint) {
        //先清理重复数据
        mSelectWithOutSubItemIIdQtyMap.clear();
        mSelectIIdQtyMap.clear();
        mSelectSkuQtyMap.clear();
        //按明细重新记录数量
        for (MultiItemEntity childItem : mList) {
            if (childItem instanceof GroupItem) {
                GroupItem item = (GroupItem) childItem;
                SkuCheckModel model = (SkuCheckModel) item.getData();
                if (model.select_qty > 0) {
                    // A goods with a count but no loaded SKUs must go into the no-SKU map,
                    // otherwise LoadSkusByIIds would not resolve and print it.
                    if (!item.hasSubItem()) { //无规格商品的数量
                        mSelectWithOutSubItemIIdQtyMap.put(model.iId, model.select_qty);
                    }
                    mSelectIIdQtyMap.put(model.iId, model.select_qty);
                }
                if (item.hasSubItem()) {
                    for (ChildItem sub : item.getSubItems()) {
                        SkuCheckModel subModel = (SkuCheckModel) sub.getData();
                        // Only SKUs with a positive count are recorded; a zero count leaves the
                        // SKU out of the print map.
                        if (subModel.checkedQty > 0) {
                            mSelectSkuQtyMap.put(subModel.skuId, subModel.checkedQty);
                        }
                    }
                }
            }
        }
        //刷新列表数据
        for (MultiItemEntity mainItem : mAdapter.getData()) {
            if (mainItem instanceof GroupItem) {
                GroupItem item = (GroupItem) mainItem;
                SkuCheckModel model = (SkuCheckModel) item.getData();
                // Goods not present in the rebuilt map are reset to 0.
                model.select_qty = mSelectIIdQtyMap.containsKey(model.iId) ? mSelectIIdQtyMap.get(model.iId) : 0;
                if (item.hasSubItem()) {
                    for (ChildItem sub : item.getSubItems()) {
                        SkuCheckModel subModel = (SkuCheckModel) sub.getData();
                        subModel.checkedQty = mSelectSkuQtyMap.containsKey(subModel.skuId) ? mSelectSkuQtyMap.get(subModel.skuId) : 0;
                    }
                }

            }
        }
        mAdapter.notifyDataSetChanged();
        calculateKuanQty();

        // For the save-and-print action printing starts only after the maps are rebuilt, so it
        // uses the edited counts.
        if (isPrint) LoadSkusByIIds();
    }

    private void showSummaryDialog() {
        List<MultiItemEntity> hasQtyGroupItems = getHasQtyGroupItems();
        // Built from the loaded rows, so the dialog only shows goods currently in the list that
        // have a group count or a positive SKU count.
        if (hasQtyGroupItems.size() > 0) {
            if (summaryDialog == null) {
                summaryDialog = new PrintTagSummaryDialog();
                summaryDialog.setOnCommitListener(new OnCommitListener() {
                    @Override
                    public void onCommit(Object obj, String tag) {
                        switch (tag) {
                            case "save"://保存
                                bindSummaryData((ArrayList<MultiItemEntity>) obj, false);
                                break;

                            case "saveAndPrint"://保存-打印
                                bindSummaryData((ArrayList<MultiItemEntity>) obj, true);
                                break;

                            case "getSkuByIId"://获取数据
                                // The dialog asks for the SKUs of a goods by id; the matching row
                                // is searched in the adapter so getSkuByIid can attach the
                                // children to it and pass the result to the dialog.
                                String iId = (String) obj;
                                for (MultiItemEntity itemEntity : mAdapter.getData()) {
                                    if (!(itemEntity instanceof GroupItem)) continue;
                                    GroupItem groupItem = (GroupItem) itemEntity;
                                    SkuCheckModel model = (SkuCheckModel) groupItem.getData();
                                    if (iId.equals(model.iId)) {
                                        getSkuByIid(iId, mAdapter.getData().indexOf(groupItem));
                                        break;
                                    }
                                }
                                break;
                        }
                    }
                });
            }
            // An already added instance is dismissed first so showNow does not add the same
            // fragment twice.
            if (summaryDialog.isAdded()) {
                summaryDialog.dismissAllowingStateLoss();
            }
            // showNow commits synchronously, so the dialog is shown before the maps and the list
            // are handed to it.
            summaryDialog.showNow(getSupportFragmentManager(), "");
            summaryDialog.setMapData(mSelectWithOutSubItemIIdQtyMap, mSelectIIdQtyMap, mSelectSkuQtyMap);
            summaryDialog.setData(hasQtyGroupItems);
        } else {
            showToast("您未选择商品");
        }
    }

    /**
     * 调整值
     */
    private void doGroupQtyChange(int position, GroupItem item, int numOffset, EditText editText) {
        // Sets the count of a goods row and keeps the maps in step: with SKU children it copies
        // the count to each child, without them it updates the no-SKU map, and the goods-id map is
        // updated in both cases.
        if (item == null) return;

        SkuCheckModel model = (SkuCheckModel) item.getData();

        if (editText != null) {
            // With an EditText the offset is relative to the shown value, for example "5" with add
            // gives 6; results below 0 or above 9999 return without any change, so "9999" plus one
            // leaves everything as it was.
            numOffset = numOffset + StringUtil.toInt(editText.getText().toString());
            if (numOffset < 0) return;
            if (numOffset > 9999) return;
            // A count of zero is shown as an empty field instead of "0".
            editText.setText(numOffset == 0 ? "" : numOffset + "");
        }

        model.select_qty = numOffset;

        // A goods with loaded SKUs is never put in the no-SKU map, because its SKUs are printed
        // from the SKU map.
        if (item.hasSubItem()) {
            doChildMuchQtyChange(item, numOffset, position);
        } else {
            if (model.select_qty == 0) {
                mSelectWithOutSubItemIIdQtyMap.remove(model.iId);
            } else {
                mSelectWithOutSubItemIIdQtyMap.put(model.iId, model.select_qty);
            }
        }

        // Zero removes the key instead of storing 0, so map emptiness means nothing is selected.
        if (model.select_qty == 0) {
            mSelectIIdQtyMap.remove(model.iId);
        } else {
            mSelectIIdQtyMap.put(model.iId, model.select_qty);
        }

    }

    //批量修改
    private void doChildMuchQtyChange(GroupItem item, int numOffset, int position) {
        // Gives every loaded SKU of the goods the same absolute count, for example a group count
        // of 2 sets each of three SKUs to 2; the visible SKU rows, which directly follow the goods
        // row, are then redrawn.
        if (item.hasSubItem()) {
            List<ChildItem> sub = item.getSubItems();
            for (ChildItem model : sub) {
                doChildQtyChange(position, model, numOffset, null);
            }
            if (item.isExpanded()) {
                //刷新子级
                mAdapter.notifyItemRangeChanged(position + 1, sub.size());
            }
        }
    }

    /**
     * 调整值
     */
    private void doChildQtyChange(int position, ChildItem item, int numOffset, EditText editText) {
        // Sets the count of one SKU row and mirrors it in the SKU map; it does not change the
        // goods count or the goods-id map.
        if (item == null) return;

        SkuCheckModel model = (SkuCheckModel) item.getData();

        if (editText != null) {
            // The same relative update and 0 to 9999 bounds as for a goods row apply when an
            // EditText is given.
            numOffset = numOffset + StringUtil.toInt(editText.getText().toString());
            if (numOffset < 0) return;
            if (numOffset > 9999) return;
            editText.setText(numOffset == 0 ? "" : numOffset + "");
        }

        model.checkedQty = numOffset;

        // Zero removes the SKU from the map, so printProduct never sends a zero count.
        if (model.checkedQty == 0) {
            mSelectSkuQtyMap.remove(model.skuId);
        } else {
            mSelectSkuQtyMap.put(model.skuId, model.checkedQty);
        }
    }

    /**
     * 获取规格列表
     */
    private void getSkuByIid(String iId, int position) {

        // Loads the SKUs of one goods, adds them as child rows of the goods at the given position,
        // and either expands it in the list or passes the result to the open summary dialog.
        showProgress();
        ItemApi.getGoodsDetail(iId, "").
                observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(this)).subscribe(result -> {
                    dismissProgress();
                    if (result != null) {
                        // Serializing and parsing again converts the response SKU objects into
                        // SkuCheckModel instances with the fields the rows use.
                        List<SkuCheckModel> skuList = JSON.parseArray(JSON.toJSONString(result.skus), SkuCheckModel.class);
                        GroupItem item = (GroupItem) mAdapter.getItem(position);
                        for (int i = 0; i < skuList.size(); i++) {
                            SkuCheckModel sku = skuList.get(i);
                            if (sku != null) {
                                BillingDataManager.getInstance().setSkuColorAndSize(sku);
                                ChildItem mItem = new ChildItem();
                                //设置当前的数量
                                if (mSelectWithOutSubItemIIdQtyMap.containsKey(iId)) {
                                    // A goods counted before its SKUs were loaded hands its count
                                    // to every SKU, for example a count of 4 sets each SKU to 4
                                    // and stores them in the SKU map; otherwise a count remembered
                                    // in the SKU map from an earlier list is restored.
                                    sku.checkedQty = ((SkuCheckModel) item.getData()).select_qty;
                                    mSelectSkuQtyMap.put(sku.skuId, sku.checkedQty);
                                } else if (mSelectSkuQtyMap.containsKey(sku.skuId)) {
                                    sku.checkedQty = mSelectSkuQtyMap.get(sku.skuId);
                                }
                                mItem.setData(sku);
                                mItem.setParentItem(item);
                                mItem.i_id = sku.iId;
                                mItem.sku_id = sku.skuId;
                                item.addSubItem(mItem);

                                // The last child is flagged so its row can be drawn as the bottom
                                // of the group.
                                if (i == skuList.size() - 1) {
                                    mItem.isBottom = true;
                                }
                            }
                        }
                        // When the summary dialog is visible the list stays collapsed and the
                        // dialog receives the SKUs.
                        if (summaryDialog == null || !summaryDialog.isVisible()) {
                            mAdapter.expand(position);
                        } else {
                            summaryDialog.setSkuList(result);
                        }
                        // Once its SKUs are rows, the goods is printed from the SKU map and no
                        // longer needs resolving at print time.
                        mSelectWithOutSubItemIIdQtyMap.remove(iId);
                    }
                }, error -> {
                    dismissProgress();
                    JhtDialog.showError(this, error.getMessage());
                });
    }

    private void getSkuList() {
        // Requests one page of goods for the current search text and supplier, restores remembered
        // counts onto the new rows, and either replaces the list (page 1) or appends to it.
        showProgress();
        GoodsRequestModel requestModel = new GoodsRequestModel();
        // The same search text is sent both as the jx value and as the keyword.
        requestModel.setJx(mEditText.getText().toString());
        requestModel.setKeyword(mEditText.getText().toString());
        requestModel.setCId("");
        requestModel.setOrderByStr("");
        requestModel.setSortType("");
        if (StringUtil.isNotEmpty(supplierId)) {
            ArrayList<String> supplierIds = new ArrayList<>();
            supplierIds.add(supplierId);
            requestModel.setSupplierIds(supplierIds);
        }
        ItemApi.getGoodsList(pageIndex, requestModel, new OkHttpCallback<ArrayList<ApiGoodsModel>>() {

            @Override
            public void onResponse(int statusCode, ArrayList<ApiGoodsModel> response, int requestCode) {
                dismissProgress();
                List<SkuCheckModel> goodslist = JSON.parseArray(JSON.toJSONString(response), SkuCheckModel.class);
                List<MultiItemEntity> res = new ArrayList<>();
                for (SkuCheckModel apiGoods : goodslist) {
                    // New rows carry only the goods count from the map; their SKU counts come back
                    // from the SKU map when the SKUs are loaded again.
                    if (mSelectIIdQtyMap.containsKey(apiGoods.iId)) {
                        apiGoods.select_qty = mSelectIIdQtyMap.get(apiGoods.iId);
                    }

                    GroupItem groupItem = new GroupItem();
                    groupItem.setData(apiGoods);

                    res.add(groupItem);
                }

                // The empty-result toast is shown only for the first page; an empty later page
                // just ends loading.
                if (goodslist.isEmpty() && pageIndex == 1) {
                    ToastUtil.getInstance().showToast("未查询到相关数据");
                }

                if (pageIndex == 1) {
                    mRefreshLayout.finishRefresh(true);
                    mAdapter.setNewData(res);
                } else {
                    mAdapter.addData(res);
                    // A full page, for example 40 of 40 rows, leaves load-more enabled; a shorter
                    // page, for example 25, ends it below.
                    if (goodslist.size() >= pageSize)
                        mAdapter.loadMoreComplete();
                }

                //每页条数为40，小于则直接不加载
                if (goodslist.size() < pageSize) {
                    mAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onError(int code, String msg, int requestCode, OkHttpRequest request) {
                dismissProgress();
                // A failed first page only stops the refresh animation; a failed later page marks
                // load-more as failed and steps back to the previous page number.
                if (pageIndex == 1) {
                    mRefreshLayout.finishRefresh(false);
                } else {
                    mAdapter.loadMoreFail();
                    pageIndex--;
                }
                JhtDialog.showError(PrintGoodsActivity.this, msg);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful return from the print flow starts printing again with the same selection.
        if (requestCode == PrintManager.PRINT_REQUEST && resultCode == RESULT_OK) {
            LoadSkusByIIds();
        }

        //供应商
        if (requestCode == 12 && resultCode == RESULT_OK) {
            // The chooser result replaces the supplier filter and reloads the list from page 1.
            SupplierModel model = (SupplierModel) data.getSerializableExtra("supplierModel");
            supplierId = model.supplierId;
            mSupplierLayout.setSelected(StringUtil.isNotEmpty(supplierId));
            pageIndex = 1;
            getSkuList();
        }
    }

    /**
     * 获取打印json
     */
    private void printProduct() {
        // Builds one entry per SKU in the SKU map, in the order the SKUs were selected, and passes
        // them as a "skus" array to PrintManager as a tag print job.
        JSONArray printSkusArr = new JSONArray();

        for (String skuId : mSelectSkuQtyMap.keySet()) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sku_id", skuId);
            jsonObject.put("qty", mSelectSkuQtyMap.get(skuId));
            // The selected count is sent both as qty and as the number of copies.
            jsonObject.put("copies", mSelectSkuQtyMap.get(skuId));
            printSkusArr.add(jsonObject);
        }

        // With an empty SKU map no print job is started and the user is asked to select goods.
        if (printSkusArr.size() > 0) {
            if (printHelper == null)
                printHelper = new PrintManager(PrintGoodsActivity.this, PrintTypeEnum.TAGS);

            JSONObject json = new JSONObject();
            json.put("skus", printSkusArr);
            printHelper.print(json);

            UMengEvent.addPrintTagsEvent(this, "商品管理");
        } else {
            showToast("请选择商品");
        }


    }

    /**
     * 商品id获取规格，批量
     */
    private void LoadSkusByIIds() {

        // Nothing is printed when neither goods without loaded SKUs nor SKUs have a count.
        if (mSelectWithOutSubItemIIdQtyMap.isEmpty() && mSelectSkuQtyMap.isEmpty()) {
            showToast("请选择商品");
            return;
        }


        if (!mSelectWithOutSubItemIIdQtyMap.isEmpty()) {
            // Goods counted without loaded SKUs are resolved to their SKU ids in one request
            // before printing.
            ArrayList<String> iIdList = new ArrayList<>(mSelectWithOutSubItemIIdQtyMap.keySet());
            showProgress();
            ItemApi.searchItemSkus(iIdList, "", "", "", new OkHttpCallback<ArrayList<SkuModel>>() {

                @Override
                public void onResponse(int statusCode, ArrayList<SkuModel> response, int requestCode) {
                    dismissProgress();

                    JSONObject formJson = getFormJson(response);
                    if (formJson != null) {
                        // The SKU map is copied before it is changed so it can be restored after
                        // printing.
                        LinkedHashMap<String, Integer> skuQtyBefore = new LinkedHashMap<>(mSelectSkuQtyMap);
                        for (String key : formJson.keySet()) {
                            JSONArray skuArr = formJson.getJSONObject(key).getJSONArray("skus");
                            for (int i = 0; i < skuArr.size(); i++) {
                                String skuId = JSONObject.parseObject(skuArr.getString(i)).getString("skuId");
                                // Each SKU of a goods gets the goods count; for example goods A
                                // with count 3 and SKUs s1 and s2 added to {s9: 2} gives {s9: 2,
                                // s1: 3, s2: 3}, and the job prints three entries.
                                mSelectSkuQtyMap.put(skuId, mSelectWithOutSubItemIIdQtyMap.get(key));
                            }
                        }

                        printProduct();
                        mSelectSkuQtyMap.clear();
                        // Restoring the copy removes the added SKUs again, so the list and summary
                        // keep seeing only counts the user set per SKU.
                        mSelectSkuQtyMap.putAll(skuQtyBefore);
                    }
                }

                @Override
                public void onError(int code, String msg, int requestCode, OkHttpRequest request) {
                    // On failure only the base error handling runs and the progress is closed;
                    // nothing is printed.
                    super.onError(code, msg, requestCode, request);
                    dismissProgress();
                }
            });
        } else {
            // With only SKU-level counts, printing starts at once.
            printProduct();
        }

    }

    public JSONObject getFormJson(ArrayList<SkuModel> skuModelList) {
        // Groups the SKUs by goods id into an object of the form {goodsId: {"skus": [...]}}; each
        // array entry is a Gson JSON string of one SKU, which LoadSkusByIIds parses again to read
        // its skuId key.
        JSONObject result = new JSONObject();
        for (SkuModel sku : skuModelList) {
            // Colour and size are filled in on each SKU before it is serialized.
            BillingDataManager.getInstance().setSkuColorAndSize(sku);
            String jsonKey = sku.iId;
            JSONObject jsItemSkuArr;
            JSONArray skuArr;
            if (!result.containsKey(jsonKey)) {
                jsItemSkuArr = new JSONObject();
                skuArr = new JSONArray();
                result.put(jsonKey, jsItemSkuArr);
                jsItemSkuArr.put("skus", skuArr);
            } else {
                jsItemSkuArr = result.getJSONObject(jsonKey);
                skuArr = jsItemSkuArr.getJSONArray("skus");
            }
            String sku_json = new Gson().toJson(sku);
            skuArr.add(sku_json);
        }


        return result;
    }

    private void calculateKuanQty() {
        // Shows how many goods have any count, not the total number of labels.
        mKuanQtyText.setText(getHasQtyGroupItems().size() + "");

    }

    private List<MultiItemEntity> getHasQtyGroupItems() {
        // Returns the loaded goods rows that have a goods count above zero or at least one loaded
        // SKU with a count above zero; each goods is added at most once.
        List<MultiItemEntity> mList = mAdapter.getData();

        List<MultiItemEntity> returnList = new ArrayList<>();

        for (int i = 0; i < mList.size(); i++) {
            MultiItemEntity childItem = mList.get(i);
            if (childItem instanceof GroupItem) {
                GroupItem item = (GroupItem) childItem;
                SkuCheckModel model = (SkuCheckModel) item.getData();
                if (model.select_qty > 0) {
                    returnList.add(item);
                } else {
                    if (item.hasSubItem()) {
                        for (ChildItem sub : item.getSubItems()) {
                            SkuCheckModel subModel = (SkuCheckModel) sub.getData();
                            if (subModel.checkedQty > 0) {
                                // One counted SKU is enough, so the loop stops at the first one.
                                returnList.add(item);
                                break;
                            }
                        }

                    }
                }
            }
        }

        return returnList;
    }
}
