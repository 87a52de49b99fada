/*
 * Shows recommended goods in a two-column paged grid, loaded through
 * ProductPromotionApi.getPageItems from one mutable request model, mRequestModel. The model is
 * restored from JustSP key "recommend_request" at start and written back after every successful
 * load. The warehouse, category and "more" filters, the sort popup, the search box and
 * pull-to-refresh each edit that model, reset the page to 1 and call getData. Named saved
 * requests, read in onResume, fill a radio group, and a tap on one swaps in the whole request. A
 * multi-select mode keeps chosen item ids in the adapter and their pictures in selectPicMap for
 * sharing or batch ordering, while the per-item add button loads SKUs into a billing dialog;
 * results reach the billing page through local broadcasts.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.ClearEditText;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.ResponseModel;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.model.KeyValueModel;
import com.tortarel.jht.midappfeaturesmodule.model.model.TopFilterModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderSearchRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.RecommendGoodsRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ProductPromotionApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.jht.midappfeaturesmodule.widget.TopFilterView;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseBrandActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.RecommendItemDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.RecommendGoodsAdapter;
import com.tortarel.juhuotong.speed.ui.home.popu.BillingSkusDialog;
import com.tortarel.juhuotong.speed.ui.home.popu.CategoryDialog;
import com.tortarel.juhuotong.speed.ui.home.popu.RecommendBillQtyDialog;
import com.tortarel.juhuotong.speed.ui.home.popu.RecommendFilterPop;
import com.tortarel.juhuotong.speed.ui.home.popu.RecommendRequestSortDialog;
import com.tortarel.juhuotong.speed.util.GoodsSortUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps no presenter; every network call is made directly from this class through the API helpers
 * and their OkHttp callbacks.
 */
public class RecommendGoodsFragment extends BaseFragment {

    /**
     * The selected state of mAllCheckBtn is the "select all" flag: besides the click handler,
     * getData reads it to auto-select every item of each newly loaded page.
     */
    private TextView mAllCheckBtn, mSelectQtyTv, mTotalQtyTv;

    private RecyclerView mRecyclerView;

    private RecommendGoodsAdapter mAdapter;

    /**
     * The single query state for the list. Filter, sort, search, saved-request and paging paths
     * all mutate or replace this object and then call getData, which reads it as is.
     */
    private RecommendGoodsRequestModel mRequestModel;

    private ClearEditText mSearchEdit;
    private View mSettingBtn;

    private LinearLayout mRequestLayout;
    private RadioGroup mRequestSaveRadioGroup;

    /**
     * mHandleTopLayout is the bar shown only while multi-select mode is on; mCancelHandleBtn
     * leaves that mode.
     */
    private View mCancelHandleBtn, mHandleTopLayout, mOrderBtn, mShareBtn;

    private SmartRefreshLayout refreshLayout;

    /**
     * Opens the dialog for editing saved requests. Its callback must deliver a LinkedHashMap of
     * name to request, which replaces linkedRequestMap and rebuilds the radio buttons; the current
     * query is not reloaded.
     */
    public void showSettingDialog() {
        RecommendRequestSortDialog dialog = new RecommendRequestSortDialog(getActivity());
        dialog.show();
        dialog.setCallBack(new OnCommitListener() {
            @Override
            public void onCommit(Object data, String action) {
                linkedRequestMap = (LinkedHashMap<String, Object>) data;
                initRequestList();
            }
        });
    }


    /**
     * Item id to picture for selected items that have a non-empty picture. Kept in step with the
     * adapter's selected ids and cleared with them; doMulHandle reads it to find the picture of
     * the first selected item.
     */
    private LinkedHashMap<String, String> selectPicMap = new LinkedHashMap<>();

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; BaseFragment receives null here.
        return null;
    }

    /**
     * Intentionally empty: all setup happens in initView and initListener.
     */
    @Override
    protected void initData(View rootView, Bundle bundle) {

    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_recommend_goods;
    }


    private TopFilterView mTopFilterView;

    /**
     * Warehouse names for the filter, in the order WarehouseManager returns them; built once in
     * initView before the filter bar that displays them.
     */
    ArrayList<String> wmsArray;

    /**
     * Kept as a field so notifyRequestUi can set its checked item when a restored or saved request
     * names a warehouse.
     */
    TopFilterModel wmsTopFilterModel;

    /**
     * Saved request name to request, in insertion order, which decides the order of the radio
     * buttons. Null until onResume finds saved data or a dialog supplies a map.
     */
    private LinkedHashMap<String, Object> linkedRequestMap = null;

    /**
     * Restores the last query, which getData saved on its last successful response, including the
     * page it had reached. Because that page can be above 1 after load-more, current is reset so
     * the first load starts at the top; the search term is cleared to match the empty search box.
     * notifyRequestUi touches mTopFilterView, so initTopFilterView must run first, as initView
     * does.
     */
    private void initRequestModel() {
        mRequestModel = new RecommendGoodsRequestModel();
        String str = JustSP.getInstance().getJustSetting("recommend_request");
        if (StringUtil.isNotEmpty(str)) {
            mRequestModel = JSON.parseObject(str, RecommendGoodsRequestModel.class);
            mRequestModel.current = 1; //重置请求页数
            mRequestModel.iIdOrName = ""; //清空商品搜索条件
            notifyRequestUi();
        } else {
            // Reached only when nothing was saved; the model created at the top of the method is
            // replaced by another default one.
            mRequestModel = new RecommendGoodsRequestModel();
        }

    }


    /**
     * Brings the filter bar highlights into line with mRequestModel after it is restored or
     * replaced: category lights up when cIds is non-empty, "more" is decided by
     * setMoreFilterSelectStatus, the warehouse label is found by reverse lookup, and the category
     * and "more" entries are dimmed for quantity sorts.
     */
    private void notifyRequestUi() {

        mTopFilterView.getItemView(CATEGORY_FILTER_TITLE).setSelected(mRequestModel != null && mRequestModel.cIds != null && !mRequestModel.cIds.isEmpty());

        setMoreFilterSelectStatus();

        // wmsMap goes from name to id, so the id is found by scanning the entries. Example: with
        // warehouses [A, B] and the id of B, the title becomes "B" and is highlighted; with the id
        // of A the title becomes "A" but stays unhighlighted because A is the first name. If no
        // entry matches, the label is left unchanged.
        if (StringUtil.isNotEmpty(mRequestModel.wmsCoId)) {
            for (String key : wmsMap.keySet()) {
                String wmsCoId = wmsMap.get(key);
                if (mRequestModel.wmsCoId.equals(wmsCoId)) {
                    wmsTopFilterModel.checkItem = key;
                    mTopFilterView.getTextView(WMS_FILTER_TITLE).setText(key);
                    mTopFilterView.getItemView(WMS_FILTER_TITLE).setSelected(!key.equals(getWmsArray().get(0)));

                    break;
                }
            }
        }

        //设置--销量 退货量排序---筛选条件灰化不可用
        setFilterEnable();
    }

    /**
     * Reloads the saved request list on each resume so changes made on other screens show up. The
     * JSON is parsed into a raw LinkedHashMap whose values are generic JSON structures rather than
     * RecommendGoodsRequestModel, which is why requestClickListener converts a value by
     * serializing and parsing it again. An empty setting keeps the map already held.
     */
    @Override
    public void onResume() {
        super.onResume();
        String str = JustSP.getInstance().getJustSetting("recommend_request_list");
        if (StringUtil.isNotEmpty(str)) {
            linkedRequestMap = JSON.parseObject(str, LinkedHashMap.class);
        }
        initRequestList();
    }

    /**
     * Order matters: the warehouse names are read before the filter bar is built from them, the
     * filter bar exists before initRequestModel updates it, and the first load runs last with the
     * restored model.
     */
    @Override
    protected void initView(View parentView) {
        mAllCheckBtn = findViewById(R.id.check_all);
        mRequestLayout = findViewById(R.id.layout_request);
        mRequestSaveRadioGroup = findViewById(R.id.layout_request_save);
        mTotalQtyTv = findViewById(R.id.tv_total_qty);
        mOrderBtn = (TextView) findViewById(R.id.btn_order);
        mShareBtn = (TextView) findViewById(R.id.btn_share);
        mSelectQtyTv = findViewById(R.id.tv_select_qty);
        mSearchEdit = findViewById(R.id.edit_product);
        mSettingBtn = findViewById(R.id.iv_setting);
        mCancelHandleBtn = findViewById(R.id.btn_cancel_handle);
        mHandleTopLayout = findViewById(R.id.layout_top_handle);
        refreshLayout = findViewById(R.id.refreshlayout);
        mRecyclerView = findViewById(R.id.recyclerView);
        // Two items per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mAdapter = new RecommendGoodsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        // The footer is inflated with no parent and attached to the adapter below the last item.
        View footView = getLayoutInflater().inflate(R.layout.footer_room, null);

        mAdapter.setFooterView(footView);
        wmsArray = getWmsArray();
        initTopFilterView();
        initRequestModel();
        getData();

    }

    /**
     * Maps the saved request names, in map order, onto the radio buttons already in the group.
     * Example: 3 names and 5 buttons label and show the first 3 and hide the last 2; names beyond
     * the button count get no button. The button whose text equals checkKey is checked.
     */
    private void initRequestList() {

        mRequestLayout.setVisibility(linkedRequestMap == null || linkedRequestMap.isEmpty() ? View.GONE : View.VISIBLE);

        // Stays -1 when no visible button matches checkKey, for example after the applied request
        // is removed or renamed.
        int selectRadioIndex = -1;
        if (linkedRequestMap != null) {
            Object[] objs = linkedRequestMap.keySet().toArray();
            for (int i = 0; i < mRequestSaveRadioGroup.getChildCount(); i++) {
                RadioButton radioButton = (RadioButton) mRequestSaveRadioGroup.getChildAt(i);
                if (i < objs.length) {
                    String s = objs[i].toString();
                    radioButton.setText(s);
                    radioButton.setVisibility(View.VISIBLE);
                    radioButton.setOnClickListener(requestClickListener);
                    if (s.equals(checkKey)) {
                        mRequestSaveRadioGroup.check(radioButton.getId());
                        selectRadioIndex = i;
                    }
                } else {
                    radioButton.setVisibility(View.GONE);
                }
            }
        }

        // Clearing the group keeps a stale check from remaining on a button whose request is no
        // longer applied.
        if (selectRadioIndex == -1) {
            mRequestSaveRadioGroup.check(-1);
        }

    }

    /**
     * Name of the saved request currently applied; set by requestClickListener and emptied when
     * the "more" filter applies an ad hoc query.
     */
    private String checkKey;


    /**
     * Uses the button text as the map key, so it depends on initRequestList having written the
     * names onto the buttons. The stored value is turned into a RecommendGoodsRequestModel by a
     * JSON round trip, the page is reset and the filter bar synced before loading; the text in the
     * search box still overrides iIdOrName inside getData.
     */
    private View.OnClickListener requestClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String key = ((RadioButton) view).getText().toString();
            if (linkedRequestMap != null && linkedRequestMap.containsKey(key)) {
                checkKey = key;
                mRequestModel = JSON.parseObject(JSON.toJSONString(linkedRequestMap.get(key)), RecommendGoodsRequestModel.class);
                mRequestModel.current = 1;
                notifyRequestUi();

                getData();

            }
        }
    };


    /**
     * Builds the three filter entries in display order: warehouse, category, more. Warehouse is a
     * single-choice list that is locked, with lock text "多仓库", when
     * UserConfigManager.getVersionIsSupper() is false, and shows a search field once there are
     * more than 9 warehouses. Category and "more" are CUSTOM entries whose clicks open this
     * fragment's own dialogs instead of a list.
     */
    private void initTopFilterView() {
        mTopFilterView = mRootView.findViewById(R.id.top_filter);
        //允许查看多仓库 或者 一个仓库
        boolean isSupportWms = UserConfigManager.getVersionIsSupper();

        // The title shown before any choice depends on multi-warehouse support: "全部仓库" when
        // supported, "主仓" otherwise.
        wmsTopFilterModel = new TopFilterModel.TopFilterBuilder()
                .buildFlag(WMS_FILTER_TITLE)
                .buildItemArray(wmsArray)
                .buildShowFilter(wmsArray != null && wmsArray.size() > 9) //仓库数超过9个时显示筛选
                .buildTitleText(isSupportWms ? "全部仓库" : "主仓")
                .buildLock(!UserConfigManager.getVersionIsSupper())
                .buildLockDetail("多仓库")
                .buildFilterEnum(TopFilterModel.TopFilterEnum.SINGE_CHOOSE)
                .build();

        TopFilterModel productFilter = new TopFilterModel.TopFilterBuilder()
                .buildFlag(CATEGORY_FILTER_TITLE)
                .buildCheckItem(CATEGORY_FILTER_TITLE)
                .buildDateArray()
                .buildDefaultCheckItem(CATEGORY_FILTER_TITLE)
                .buildTitleText(CATEGORY_FILTER_TITLE)
                .buildFilterEnum(TopFilterModel.TopFilterEnum.CUSTOM)
                .buildCustomClickListener(key -> {
                    showCategoryDialog();
                }).build();

        TopFilterModel moreFilter = new TopFilterModel.TopFilterBuilder()
                .buildFlag(MORE_FILTER_TITLE)
                .buildCheckItem(MORE_FILTER_TITLE)
                .buildDateArray()
                .buildDefaultCheckItem(MORE_FILTER_TITLE)
                .buildTitleText(MORE_FILTER_TITLE)
                .buildFilterEnum(TopFilterModel.TopFilterEnum.CUSTOM)
                .buildCustomClickListener(key -> {
                    showFilterPop();
                }).build();


        ArrayList<TopFilterModel> modelList = new ArrayList<>();
        modelList.add(wmsTopFilterModel);
        modelList.add(productFilter);
        modelList.add(moreFilter);

        mTopFilterView.setData(modelList);

        // The filter dropdown dims the list and, when the host activity's layout has a view with
        // id layout_bottom_main, that bottom bar too.
        mTopFilterView.addDimView(refreshLayout);

        View dimView = requireActivity().getWindow().getDecorView().findViewById(R.id.layout_bottom_main);
        if (dimView != null) {
            mTopFilterView.addDimView((ViewGroup) dimView);
        }
    }

    /**
     * Warehouse name to wmsCoId. Filled as a side effect of getWmsArray; warehouses sharing a name
     * keep only the last id.
     */
    private HashMap<String, String> wmsMap = new HashMap<>(); //wms 仓库名称 仓库id


    /**
     * Builds the name list and fills wmsMap in the same pass. notifyRequestUi calls it again just
     * to read the first name, which rebuilds the list and puts the same entries back into the map.
     */
    private ArrayList<String> getWmsArray() {
        ArrayList<String> list = new ArrayList<>();
        List<WareHouseEntity> wareHouseArray = WarehouseManager.getCurrentWarehouseList();
        if (wareHouseArray != null) {
            for (WareHouseEntity wm : wareHouseArray) {
                list.add(wm.getWareHouseName());

                wmsMap.put(wm.getWareHouseName(), wm.wmsCoId);
            }
        } else {
            // With no warehouse list, a single "全部仓库" entry is shown and the map holds only an
            // empty-name entry for an empty id.
            list.add("全部仓库");
            wmsMap.put("", "");
        }
        return list;
    }


    /**
     * Adds an item to the selection once, keyed by iId; its picture is stored only when non-empty,
     * so doMulHandle falls back to "" for items without one.
     */
    private void addCheckGoods(RecommendItemModel model) {
        if (!mAdapter.getSelectIIdArray().contains(model.iId)) {
            mAdapter.getSelectIIdArray().add(model.iId);
            if (StringUtil.isNotEmpty(model.pic)) {
                selectPicMap.put(model.iId, model.pic);
            }
        }
    }

    /**
     * Wires every user action; each one that changes the query resets or advances
     * mRequestModel.current before calling getData.
     */
    @Override
    protected void initListener() {

        // Toggles select-all: the selection is always cleared first, then, when turning it on,
        // refilled from the items loaded so far. Pages loaded later are added by getData for as
        // long as the button stays selected.
        mAllCheckBtn.setOnClickListener(view -> {
            boolean isSelect = mAllCheckBtn.isSelected();
            mAllCheckBtn.setSelected(!isSelect);
            mAdapter.getSelectIIdArray().clear();
            selectPicMap.clear();
            if (!isSelect) {
                for (RecommendItemModel model : mAdapter.getData()) {
                    addCheckGoods(model);
                }
            }
            mAdapter.notifyDataSetChanged();
            calculateQty();
        });

        mSettingBtn.setOnClickListener(view -> {
            showSettingDialog();
        });


        mOrderBtn.setOnClickListener(view -> {
            doMulHandle(false);
        });

        mShareBtn.setOnClickListener(view -> {
            doMulHandle(true);
        });

        // On the enter key (isKeyEnter comes from the base class) the search restarts at page 1;
        // getData copies the box text into the request.
        mSearchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (isKeyEnter(actionId, event)) {
                mRequestModel.current = 1;
                getData();
                return true;
            }
            return false;
        });

        // Clearing the box reloads page 1 with an empty search term.
        mSearchEdit.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRequestModel.current = 1;
                getData();
            }
        });

        mCancelHandleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHandleLayout(false);
            }
        });

        // Only the warehouse entry is handled here, since category and "more" are CUSTOM entries
        // with their own click listeners. The chosen name is turned back into an id through
        // wmsMap.
        mTopFilterView.setOnItemClickListener((value, flag) -> {
            String text = value.toString();
            if (WMS_FILTER_TITLE.equals(flag)) {
                mRequestModel.wmsCoId = wmsMap.get(text);
                mRequestModel.current = 1;
                getData();
            }

        });


        // Pull-to-refresh reloads page 1; getData stops the refresh animation on success or error.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            mRequestModel.current = 1;
            getData();
        });

        // The page is advanced before the request; if it fails, getData's error path steps current
        // back so the next load-more asks for the same page again.
        mAdapter.setOnLoadMoreListener(() -> {
            mRequestModel.current++;
            getData();
        }, mRecyclerView);

        // In multi-select mode a tap toggles the item's selection; otherwise it opens the detail
        // screen.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                RecommendItemModel model = mAdapter.getData().get(position);
                if (mAdapter.getShowHandle()) {
                    if (mAdapter.getSelectIIdArray().contains(model.iId)) {
                        mAdapter.getSelectIIdArray().remove(model.iId);
                        if (selectPicMap.containsKey(model.iId)) {
                            selectPicMap.remove(model.iId);
                        }
                    } else {
                        mAdapter.getSelectIIdArray().add(model.iId);
                        if (StringUtil.isNotEmpty(model.pic)) {
                            selectPicMap.put(model.iId, model.pic);
                        }
                    }
                    // After a toggle, select-all is recomputed by scanning every loaded item.
                    // Example: 10 loaded and all 10 selected sets it; deselecting one clears it.
                    mAdapter.notifyItemChanged(position);
                    boolean select = true;
                    for (RecommendItemModel model1 : mAdapter.getData()) {
                        if (!mAdapter.getSelectIIdArray().contains(model1.iId)) {
                            select = false;
                            break;
                        }
                    }
                    mAllCheckBtn.setSelected(select);


                    calculateQty();
                } else {
                    // The day count comes from the first item label containing "天销量", taking the
                    // text before the first "天"; for example "7天销量" gives "7". Without such a
                    // label the default "1" is used.
                    String salesDay = "1"; //默认显示一天的详情
                    for (KeyValueModel model1 : model.items) {
                        if (model1.getName().contains("天销量")) {
                            String[] kk = model1.getName().split("天");
                            salesDay = kk[0];
                            break;
                        }
                    }
                    RecommendItemDetailActivity.startActivity(getActivity(), model.iId, 0, salesDay);

                }
            }
        });
        // Only the add button (btn_add) reacts; it starts the single-item SKU flow for that row.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                RecommendItemModel model = mAdapter.getData().get(position);
                if (view.getId() == R.id.btn_add) {//加入开单
                    onGoodsItemClick(model.iId);
                }
            }
        });


    }

    /**
     * The label shows the number of selected ids, not a quantity of goods.
     */
    private void calculateQty() {

        mSelectQtyTv.setText(mAdapter.getSelectIIdArray().size() + "");
    }

    /**
     * Turns multi-select mode on or off. Leaving it clears the selection, the picture map and
     * select-all, and notifies onCloseMuchHandleListener; entering it keeps any existing
     * selection. The count label is reset to "0" either way.
     */
    public void showHandleLayout(boolean show) {
        mSelectQtyTv.setText("0");
        mHandleTopLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        mAdapter.setShowHandle(show);

        if (!show) {
            mAdapter.getSelectIIdArray().clear();
            selectPicMap.clear();
            mAllCheckBtn.setSelected(false);
        }

        mAdapter.notifyDataSetChanged();

        // The listener fires only on closing, whether from the cancel button or after a batch
        // order is committed in showQtyDialog.
        if (!show && onCloseMuchHandleListener != null) {
            onCloseMuchHandleListener.onClose();
        }

    }


    /**
     * Callback for the host, run when multi-select mode is turned off.
     */
    interface CloseMuchHandleListener {
        void onClose();
    }

    CloseMuchHandleListener onCloseMuchHandleListener;

    public void setOnCloseMuchHandleListener(CloseMuchHandleListener onCloseMuchHandleListener) {
        this.onCloseMuchHandleListener = onCloseMuchHandleListener;
    }

    /**
     * Public entry point for the host to reload page 1 with the current query.
     */
    public void onRefresh() {
        mRequestModel.current = 1;
        getData();
    }


    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * The null check covers calls that arrive before initView has found the list.
     */
    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * These titles also serve as the flags that TopFilterView uses to look up entries, so they
     * must match the flags given to the builders in initTopFilterView.
     */
    private static final String WMS_FILTER_TITLE = "仓库";

    private static final String CATEGORY_FILTER_TITLE = "商品分类";

    private static final String MORE_FILTER_TITLE = "更多筛选";

    /**
     * Created on first use and reused; onActivityResult hands picker results back to it.
     */
    RecommendFilterPop mRecommendFilterPop;

    /**
     * Refused while sorting by sales or return quantity. The commit listener is attached once at
     * creation: the tag "筛选" applies a new query, and any other tag delivers an updated
     * saved-request map. Each time it opens, the pop is bound to the current model and the entry
     * is highlighted; on dismiss the highlight is recomputed from the model.
     */
    private void showFilterPop() {
        if (!isFilterEnable()) {
            showToast("销量排序时，不能进行更多筛选");
            return;
        }
        if (mRecommendFilterPop == null) {
            mRecommendFilterPop = new RecommendFilterPop(this);
            mRecommendFilterPop.addDimView(refreshLayout);

            View dimView = requireActivity().getWindow().getDecorView().findViewById(R.id.layout_bottom_main);
            if (dimView != null) {
                mRecommendFilterPop.addDimView((ViewGroup) dimView);
            }

            mRecommendFilterPop.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object data, String tag) {

                    // Applying an ad hoc filter clears checkKey and the radio check, because the
                    // query no longer matches any saved request. The pop's model replaces
                    // mRequestModel entirely.
                    if (tag.equals("筛选")) {
                        checkKey = "";
                        mRequestSaveRadioGroup.check(-1);
                        mRequestModel = (RecommendGoodsRequestModel) data;
                        mRequestModel.current = 1;
                        getData();
                    } else {
                        linkedRequestMap = (LinkedHashMap<String, Object>) data;
                        initRequestList();
                    }

                }
            });
        }

        mRecommendFilterPop.showAsDropDown(mTopFilterView);
        mRecommendFilterPop.bindData(mRequestModel);
        mTopFilterView.getItemView(MORE_FILTER_TITLE).setSelected(true);

        mRecommendFilterPop.setOnDismissListener(() -> setMoreFilterSelectStatus());
    }

    /**
     * The brand and label lists are tested only for null, so an empty but non-null list still
     * counts as an active filter; the string bounds count when non-empty.
     */
    private void setMoreFilterSelectStatus() {
        mTopFilterView.getItemView(MORE_FILTER_TITLE).setSelected(mRequestModel.brands != null || mRequestModel.labels != null || mRequestModel.excludeLabels != null || StringUtil.isNotEmpty(mRequestModel.createdStart) ||
                StringUtil.isNotEmpty(mRequestModel.salePriceMin) || StringUtil.isNotEmpty(mRequestModel.salePriceMax) || StringUtil.isNotEmpty(mRequestModel.stockQtyMin) || StringUtil.isNotEmpty(mRequestModel.stockQtyMax));

    }

    /**
     * These labels are both the popup items and the switch case labels in showSortPop; being
     * private final Strings set from literals, they are compile-time constants, which lets them be
     * used as case labels.
     */
    private final String SORT_DEFAULT = "默认排序 (创建时间从近到远)";
    private final String SORT_SALE_PRICE_ASC = "销售价 (从低到高)";
    private final String SORT_SALE_PRICE_DESC = "销售价 (从高到低)";

    private final String SORT_STOCK_ASC = "本仓实际库存 (从小到大)";
    private final String SORT_STOCK_DESC = "本仓实际库存 (从大到小)";

    private final String SORT_SALE_QTY_ASC = "销量 (从低到高)";
    private final String SORT_SALE_QTY_DESC = "销量 (从高到低)";

    private final String SORT_RETURN_QTY_ASC = "退货量 (从低到高)";
    private final String SORT_RETURN_QTY_DESC = "退货量 (从高到低)";

    /**
     * The order of this array is the order of the items in the sort popup.
     */
    String[] mSortArray = new String[]{SORT_DEFAULT, SORT_SALE_PRICE_ASC, SORT_SALE_PRICE_DESC, SORT_STOCK_ASC, SORT_STOCK_DESC, SORT_SALE_QTY_ASC, SORT_SALE_QTY_DESC, SORT_RETURN_QTY_ASC, SORT_RETURN_QTY_DESC};

    private DropMenuPopu mSortPop;

    /**
     * Creates the popup on first use. The checked item is set only at creation, and not for the
     * default "Created" sort. On dismiss the anchor stays highlighted only while a non-default
     * sort is active.
     */
    public void showSortPop(View view) {
        if (mSortPop == null) {
            mSortPop = new DropMenuPopu(getActivity());
            mSortPop.initItems(mSortArray);
            mSortPop.addDimView(refreshLayout);
            if (!mRequestModel.sortType.equals("Created")) {
                mSortPop.setCheckItem(getSortCheckItem());
            }

            View dimView = requireActivity().getWindow().getDecorView().findViewById(R.id.layout_bottom_main);
            if (dimView != null) {
                mSortPop.addDimView((ViewGroup) dimView);
            }


            mSortPop.setOnDismissListener(() -> view.setSelected(!mRequestModel.sortType.equals("Created")));

            // Maps the chosen label to sortType and isAsc, updates the dimming and reloads page 1.
            // Example: "销量 (从高到低)" gives SaleQty, descending, so isFilterEnable turns false and
            // the category and "more" entries drop to 0.4 alpha; category ids and other filters
            // already in the model are not cleared.
            mSortPop.setOnItemClickListener((title, isOpen) -> {
                OrderSearchRequestModel.OrderBy orderBy = new OrderSearchRequestModel.OrderBy();

                switch (title) {
                    case SORT_DEFAULT:
                        mRequestModel.sortType = "Created";
                        mRequestModel.isAsc = false;
                        break;

                    case SORT_SALE_PRICE_ASC:
                        mRequestModel.sortType = "SalePrice";
                        mRequestModel.isAsc = true;
                        break;

                    case SORT_SALE_PRICE_DESC:
                        mRequestModel.sortType = "SalePrice";
                        mRequestModel.isAsc = false;
                        break;

                    case SORT_STOCK_ASC:
                        mRequestModel.sortType = "Inventory";
                        mRequestModel.isAsc = true;
                        break;

                    case SORT_STOCK_DESC:
                        mRequestModel.sortType = "Inventory";
                        mRequestModel.isAsc = false;
                        break;

                    case SORT_RETURN_QTY_ASC:
                        mRequestModel.sortType = "ReturnQty";
                        mRequestModel.isAsc = true;
                        break;

                    case SORT_RETURN_QTY_DESC:
                        mRequestModel.sortType = "ReturnQty";
                        mRequestModel.isAsc = false;
                        break;

                    case SORT_SALE_QTY_ASC:
                        mRequestModel.sortType = "SaleQty";
                        mRequestModel.isAsc = true;
                        break;

                    case SORT_SALE_QTY_DESC:
                        mRequestModel.sortType = "SaleQty";
                        mRequestModel.isAsc = false;
                        break;
                }
                setFilterEnable();
                //重刷数据
                mRequestModel.current = 1;
                getData();

            });
        }

        mSortPop.showAsDropDown(view);
        view.setSelected(true);
    }

    /**
     * Lets the host set the highlight of its sort button from the current sort.
     */
    public void setSortChooseStatus(View view) {
        view.setSelected(!mRequestModel.sortType.equals("Created"));
    }


    /**
     * Inverse of the switch in showSortPop; "Created" or any unknown sort returns "", which
     * matches no popup item.
     */
    private String getSortCheckItem() {
        if (mRequestModel.sortType.equals("SalePrice") && mRequestModel.isAsc) {
            return SORT_SALE_PRICE_ASC;
        } else if (mRequestModel.sortType.equals("SalePrice") && !mRequestModel.isAsc) {
            return SORT_SALE_PRICE_DESC;
        } else if (mRequestModel.sortType.equals("Inventory") && mRequestModel.isAsc) {
            return SORT_STOCK_ASC;
        } else if (mRequestModel.sortType.equals("Inventory") && !mRequestModel.isAsc) {
            return SORT_STOCK_DESC;
        } else if (mRequestModel.sortType.equals("SaleQty") && mRequestModel.isAsc) {
            return SORT_SALE_QTY_ASC;
        } else if (mRequestModel.sortType.equals("SaleQty") && !mRequestModel.isAsc) {
            return SORT_SALE_QTY_DESC;
        } else if (mRequestModel.sortType.equals("ReturnQty") && mRequestModel.isAsc) {
            return SORT_RETURN_QTY_ASC;
        } else if (mRequestModel.sortType.equals("ReturnQty") && !mRequestModel.isAsc) {
            return SORT_RETURN_QTY_DESC;
        } else {
            return "";
        }
    }

    /**
     * Dims the category and "more" entries to 0.4 alpha while a quantity sort is active; the click
     * handlers check the same condition and refuse with a toast.
     */
    private void setFilterEnable() {
        mTopFilterView.getItemView(CATEGORY_FILTER_TITLE).setAlpha(isFilterEnable() ? 1f : 0.4f);
        mTopFilterView.getItemView(MORE_FILTER_TITLE).setAlpha(isFilterEnable() ? 1f : 0.4f);
    }

    /**
     * True unless sorting by SaleQty or ReturnQty.
     */
    private boolean isFilterEnable() {
        return !mRequestModel.sortType.equals("SaleQty") && !mRequestModel.sortType.equals("ReturnQty");
    }

    /**
     * Every load goes through here and uses mRequestModel as it stands, so callers set current
     * first. The search box text is copied into the request on each call.
     */
    private void getData() {
        mRequestModel.iIdOrName = mSearchEdit.getText().toString();
        showProgress();
        ProductPromotionApi.getPageItems(mRequestModel, new OkHttpCallback<ResponseModel<ArrayList<RecommendItemModel>>>() {
            @Override
            public void onResponse(int reqcode, ResponseModel<ArrayList<RecommendItemModel>> response, int localCode) {
                // Saves the query, including the current page, only on success; initRequestModel
                // reads this on the next start.
                JustSP.getInstance().addJustSetting("recommend_request", JSON.toJSONString(mRequestModel));
                dismissProgress();
                // Items of the new page are selected before the adapter receives them, so
                // select-all also covers pages added by load-more.
                if (mAllCheckBtn.isSelected()) {
                    for (RecommendItemModel model : response.getData()) {
                        addCheckGoods(model);
                    }
                }

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }

                // Page 1 replaces the list; later pages are appended.
                if (mRequestModel.current == 1) {
                    mAdapter.setNewData(response.getData());
                } else {
                    mAdapter.addData(response.getData());
                }

                // A full page means more may follow; a shorter one ends load-more. Example: with
                // pageSize 20, a page of 20 keeps loading on, a page of 7 stops it.
                if (response.getData().size() >= mRequestModel.pageSize) {
                    mAdapter.loadMoreComplete();
                } else {
                    mAdapter.loadMoreEnd();
                }

                // The total shown comes from the server's page count, not from the number of items
                // loaded.
                mTotalQtyTv.setText("共" + response.getPage().getCount());
                calculateQty();

            }

            @Override
            public void onError(int localCode, String msg, int taskId, OkHttpRequest request) {
                super.onError(localCode, msg, taskId, request);
                dismissProgress();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                // Only a failed load-more steps the page back and marks load-more failed; a failed
                // page 1 leaves the list as it was.
                if (mRequestModel.current > 1) {
                    mRequestModel.current--;
                    mAdapter.loadMoreFail();
                }
                JhtDialog.showError(getActivity(), msg);
            }
        });

    }

    /**
     * Created on first use; its result listener is attached once.
     */
    private CategoryDialog mCategoryDialog;

    /**
     * Category ids from the last dialog result; the same list object is assigned to
     * mRequestModel.cIds.
     */
    private List<String> cIds = new ArrayList<>();

    /**
     * Display name of the chosen category, as returned by the dialog.
     */
    public String cIdsName = "";

    /**
     * Refused during quantity sorts. The dialog returns "name&&id1,id2": for example "Tops&&12,13"
     * gives the name "Tops" and ids [12, 13]. A result without "&&" leaves the ids empty, and the
     * name "全部" also clears them and removes the category highlight before the list reloads from
     * page 1.
     */
    private void showCategoryDialog() {

        if (!isFilterEnable()) {
            showToast("销量排序时，不能筛选分类");
            return;
        }

        if (mCategoryDialog == null) {
            mCategoryDialog = new CategoryDialog(getActivity());
            mCategoryDialog.setOnIdResultListener(cId_cIdsName -> {
                cIdsName = null;
                if (cId_cIdsName != null) {
                    cIdsName = (String) cId_cIdsName;
                }

                String[] cats = cIdsName.split("&&");
                cIds.clear();
                if (cats.length > 1) {
                    cIdsName = cats[0];
                    cIds = StringUtil.stringToList(cats[1], ",");
                }

                boolean isAllClass = "全部".equals(cIdsName);
                if (isAllClass) {
                    cIds.clear();
                }

                mTopFilterView.getItemView(CATEGORY_FILTER_TITLE).setSelected(!isAllClass);

                mRequestModel.cIds = (ArrayList<String>) cIds;
                mRequestModel.current = 1;
                getData();
            });
            // Preselects the first category id of the model, and only when the dialog is first
            // created.
            if (mRequestModel.cIds != null && !mRequestModel.cIds.isEmpty()) {
                mCategoryDialog.setSelectId(mRequestModel.cIds.get(0));
            }
        }
        mCategoryDialog.show();
    }


    /**
     * Picture of the first selected item, passed to the share dialog; "" when that item has none.
     */
    private String firstPic;


    /**
     * Brand and label pickers opened from the "more" filter pop return here, and their results are
     * forwarded to it. Both label request codes are passed through so the pop can tell included
     * labels from excluded ones.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChooseBrandActivity.REQUEST_CHOOSE_BRAND && resultCode == Activity.RESULT_OK) {
            ArrayList<String> brands = data.getStringArrayListExtra("brands");
            mRecommendFilterPop.setBrands(brands);
        } else if ((requestCode == RecommendFilterPop.REQUEST_CHOOSE_LABELS || requestCode == RecommendFilterPop.REQUEST_EXCLUDE_LABELS) && resultCode == Activity.RESULT_OK) {
            ArrayList<String> labels = data.getStringArrayListExtra("labels");
            mRecommendFilterPop.setLabels(labels, requestCode);
        }
    }


    /**
     * Shows progress and loads the SKUs of the tapped product through getSkus; the branches differ
     * in their order-type and distributor checks.
     */
    public void onGoodsItemClick(String mProductId) {

        showProgress();

        if ((BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER || BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER) && BillingDataManager.getInstance().getDrpModel() != null) {
            if (BillingDataManager.getInstance().getDrpModel() == null) {
                BillingDataManager.getInstance().initSankeDrp(new RequestCallBack<DrpModel>() {
                    @Override
                    public void onSuccess(DrpModel response, String msg) {
                        getSkus(mProductId);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        DialogJst.stopLoading();
                        JhtDialog.showError(getActivity(), errMsg);
                    }
                });
            } else {
                getSkus(mProductId);
            }
        } else {


            String wmsCoId = "";
            if (WarehouseManager.getSelectWareHouseEntity() != null) {
                wmsCoId = WarehouseManager.getSelectWareHouseEntity().wmsCoId;
            }
            getSkus(mProductId);
        }
    }

    /**
     * Builds the SKU query from the billing state. wmsCoId comes from the selected warehouse; whId
     * is sent only when OrderType.isDiaoBaoWarehouse() is true. Cost-price order types send the
     * supplier id with an empty drpId, and the others send the distributor value for sale and book
     * orders only.
     */
    private void getSkus(String mProductId) {
        WareHouseEntity whData = WarehouseManager.getSelectWareHouseEntity();
        String wmsCoId = whData != null ? whData.wmsCoId : "";
        boolean isSub = OrderType.isDiaoBaoWarehouse();
        String whId = isSub ? (whData != null ? whData.whId : "") : "";
        String drpId = "";
        String supplierId = "";
        OrderType type = BillingDataManager.getInstance().orderType;
        if (OrderType.isUserCostPrice()) {
            if (BillingDataManager.getInstance().getSupplierModel() != null) {
                drpId = "";
                supplierId = BillingDataManager.getInstance().getSupplierModel().supplierId;
            }
        } else {
            drpId = (type == OrderType.SALE_ORDER || type == OrderType.BOOK_ORDER) ? (BillingDataManager.getInstance().getDrpModel() != null ? BillingDataManager.getInstance().getDrpModel().value : "") : "";
            showProgress();
        }
        ItemApi.getSkus(mProductId, drpId, supplierId, wmsCoId, whId, new OkHttpCallback<ProductModel>() {
            @Override
            public void onResponse(int reqcode, ProductModel response, int localCode) {
                // SKU processing and sorting run off the main thread; the dialog is shown back on
                // the UI thread, through the activity kept at onCreateView, as getActivity() is null
                // once the user has left the screen, and then no dialog is shown.
                new Thread(() -> {
                    ArrayList<ColorSkusModel> colorSkus;
                    // For sale orders with a distributor set, each SKU's customer price is set to
                    // its list price and the product's last order details are copied in. The first
                    // non-empty SKU remark is stored per product in goodsRemarkMap and is not
                    // overwritten by later ones.
                    if (response != null && Lists.notEmpty(response.skus)) {
                        if (type == OrderType.SALE_ORDER) {
                            for (SkuModel skuModel : response.skus) {
                                if (BillingDataManager.getInstance().getDrpModel() != null) {
                                    skuModel.cusPrice = skuModel.price;
                                    skuModel.lastOrderPrice = response.lastOrderPrice;
                                    skuModel.lastStockDate = response.lastStockDate;
                                }
                                if (!BillingDataManager.getInstance().goodsRemarkMap.containsKey(mProductId) && StringUtil.isNotEmpty(skuModel.remark)) {//有备注
                                    BillingDataManager.getInstance().goodsRemarkMap.put(mProductId, skuModel.remark);
                                }
                            }
                        }
                        // Orders the SKUs by colour and size, then groups them into one model per
                        // colour for the dialog.
                        GoodsSortUtil.setColorAndSizeList(response.skus, response);
                        colorSkus = GoodsSortUtil.getColorSkusModels(response);
                    } else {
                        // An empty or missing SKU list leads to the "未查询到商品" tip.
                        colorSkus = null;
                    }

                    mFragmentActivity.runOnUiThread(() -> {
                        dismissProgress();
                        if (getActivity() == null) return;
                        if (colorSkus != null && !colorSkus.isEmpty()) {
                            showSkusDialog(colorSkus);
                        } else {
                            JhtDialog.showTip(getActivity(), "未查询到商品");
                        }
                    });
                }).start();
            }

            // Runs on failure of the SKU request; it shows the error and hides the progress
            // spinner.
            @Override
            public void onError(int localCode, String msg, int taskId, OkHttpRequest request) {
                super.onError(localCode, msg, taskId, request);
                JhtDialog.showError(getActivity(), msg);
                dismissProgress();
            }
        });
    }

    private BillingSkusDialog skusDialog;

    /**
     * Builds a new dialog on each call. On commit, order types other than sale reset the bill
     * first; "立即结算" refreshes the billing page and jumps to search, "继续选款" only refreshes it, and
     * every commit then calls playEnd on the host BaseActivity. The SKUs are passed in after
     * show().
     */
    private void showSkusDialog(ArrayList<ColorSkusModel> colorSkusModels) {
        skusDialog = new BillingSkusDialog(getActivity(), R.style.BottomSheetDialogStyle);
        skusDialog.setOnCommitListener((data, tag) -> {
            if (BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER) {
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_RESET_BILL);
            }
            if (tag.equals("立即结算")) {
                NotifyBillPage(true);
            } else if (tag.equals("继续选款")) {
                NotifyBillPage(false);

            }
            ((BaseActivity) getActivity()).playEnd();

        });
        skusDialog.show();
        skusDialog.setColorSkusModels(colorSkusModels);
    }

    /**
     * Acts on the selected ids in their order of selection. With none selected, only a toast
     * appears. Sharing uses the first selected item's picture. Ordering is capped at 20 items,
     * fetches the SKUs of all selected items in one request, and then asks for a quantity.
     */
    private void doMulHandle(boolean isShared) {

        ArrayList<String> iIds = mAdapter.getSelectIIdArray();
        if (iIds.isEmpty()) {
            showToast("请至少选择一个商品");
        } else {
            if (isShared) {
                if (selectPicMap.containsKey(iIds.get(0))) {
                    firstPic = selectPicMap.get(iIds.get(0));
                } else {
                    firstPic = "";
                }
                UMengEvent.addProductShowcase(getContext());
                RecommendHelper recommendHelper = new RecommendHelper(this);
                recommendHelper.showShareDialog(iIds, firstPic);
            } else {
                if (iIds.size() > 20) {
                    JhtDialog.showTip(getActivity(), "最多支持20个款批量下单。");
                } else {
                    UMengEvent.addDriveProductConversions(getContext());
                    if (BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER) {
                        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_RESET_BILL);
                    }
                    showProgress();
                    // Without a distributor model the request sends "0"; a warehouse is sent only
                    // when the warehouse switch is open and a warehouse is selected.
                    String drp = BillingDataManager.getInstance().getDrpModel() != null ? BillingDataManager.getInstance().getDrpModel().value : "0";
                    String wms = WarehouseManager.getIsWareHouseSwitchOpen() && WarehouseManager.getSelectWareHouseEntity() != null ? WarehouseManager.getSelectWareHouseEntity().wmsCoId : "";
                    ItemApi.searchItemSkus(iIds, drp, wms, null, new OkHttpCallback<ArrayList<SkuModel>>() {
                        @Override
                        public void onResponse(int reqcode, ArrayList<SkuModel> response, int localCode) {
                            dismissProgress();
                            showQtyDialog(iIds.size(), response);
                        }

                        @Override
                        public void onError(int localCode, String msg, int taskId, OkHttpRequest request) {
                            super.onError(localCode, msg, taskId, request);
                            dismissProgress();
                            JhtDialog.showError(getActivity(), msg);
                        }
                    });
                }
            }

        }

    }

    /**
     * On commit, the SkuModels are copied into SkuCheckModels by a JSON round trip, and each SKU
     * gets the same quantity string from the dialog and the SALE bill type before being handed to
     * BillingDataManager. The billing page is then refreshed and multi-select mode closed. The
     * content line shows both counts, for example "已选 3 款商品（12个SKU)".
     */
    private void showQtyDialog(int goodsNum, ArrayList<SkuModel> skuModels) {
        RecommendBillQtyDialog dialog = new RecommendBillQtyDialog(getActivity());
        dialog.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object data, String tag) {

                List<SkuCheckModel> mData = JSON.parseArray(JSON.toJSONString(skuModels), SkuCheckModel.class);
                for (SkuCheckModel model : mData) {
                    model.setCheckQtyStr((String) data);
                    model.billType = BillType.SALE;
                }
                BillingDataManager.getInstance().handleData((ArrayList<SkuCheckModel>) mData, BillType.SALE);
                NotifyBillPage(false);

                showHandleLayout(false);
                ((BaseActivity) getActivity()).playEnd();
            }
        });
        dialog.show();
        dialog.setContent("已选 " + goodsNum + " 款商品（" + skuModels.size() + "个SKU)");
    }


    /**
     * Always sends the two billing refresh broadcasts; the jump to search is added only when
     * jumpSearch is true.
     */
    private void NotifyBillPage(boolean jumpSearch) {
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE); //刷新开单页面
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY);
        if (jumpSearch) {
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH);
        }
    }

}
