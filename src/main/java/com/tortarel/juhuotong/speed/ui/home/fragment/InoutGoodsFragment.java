/*
 * Shows a paged list of goods rows from ReportApi.getSttlReport, and each row can expand into
 * child rows fetched on demand through a second request model grouped by "sku_id".
 * setmGoodsRequestModel has to run before the lazy load: getData returns early on a null model,
 * and the listeners read mGoodsRequestModel directly. Pull-to-refresh, load-more, the sort buttons
 * and refreshData all set pageIndex on that one goods model and call getData. A response replaces
 * the list on page 1 and appends to it otherwise. Tapping a child row opens
 * InoutReportDetailActivity with a copy of the goods model narrowed to that skuId.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.model.request.InoutReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutGoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutReportModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.InoutType;
import com.tortarel.juhuotong.speed.ui.home.activity.InoutReportDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.InoutReportAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class InoutGoodsFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView mGoodsRecyclerView;
    private ImageView mSortingArrowImg;
    private LinearLayout mLessSortBtn;

    private LinearLayout mStockSortBtn;
    private LinearLayout mSentSortBtn;

    private SmartRefreshLayout mRefreshLayout;

    private InoutReportAdapter mGoodsAdapter;
    private InoutReportRequestModel mGoodsRequestModel;
    private InoutReportRequestModel mSkuRequestModel;
    /**
     * Kept so initView can apply the flag when the setter ran before the adapter existed.
     */
    private boolean isIoDateSort;

    /**
     * Holds a setEnableRefresh value given before initView found the refresh layout.
     */
    private boolean mEnableRefresh = true;

    /**
     * Installs a fresh OrderBy on the caller's model, which resets any previous sort. It then
     * builds mSkuRequestModel as a fastjson round-trip copy, so later pageIndex or sort changes on
     * the goods model do not reach SKU requests. The page size of 10000 brings all child rows of
     * one goods row in a single response, with no paging for children. If the adapter is not
     * created yet, initView applies the flag instead.
     */
    public void setmGoodsRequestModel(InoutReportRequestModel goodsRequestModel, boolean isIoDateSort) {
        goodsRequestModel.sortBy = new InoutReportRequestModel.OrderBy();
        mGoodsRequestModel = goodsRequestModel;

        mSkuRequestModel = JSON.parseObject(JSON.toJSONString(mGoodsRequestModel), InoutReportRequestModel.class);
        mSkuRequestModel.groupFld = "sku_id";
        mSkuRequestModel.pageSize = 10000;

        this.isIoDateSort = isIoDateSort;
        if (mGoodsAdapter != null)
            mGoodsAdapter.setIoDateSort(isIoDateSort);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_less_goods_of_customer;
    }

    @Override
    protected void initView(View view) {
        mSortingArrowImg = view.findViewById(R.id.iv_arrow_less);
        mLessSortBtn = view.findViewById(R.id.btn_sort_less);
        mStockSortBtn = view.findViewById(R.id.btn_sort_stock);
        mSentSortBtn = view.findViewById(R.id.btn_sort_sent);

        // The layout resource is shared with the customer list. This screen shows the first tip
        // block and hides the second tip block and btn_sort_drp.
        view.findViewById(R.id.layout_tip1).setVisibility(View.VISIBLE);
        view.findViewById(R.id.layout_tip2).setVisibility(View.GONE);
        view.findViewById(R.id.btn_sort_drp).setVisibility(View.GONE);

        mRefreshLayout = view.findViewById(R.id.refreshlayout);
        // Applies the value buffered by setEnableRefresh before the view existed.
        setEnableRefresh(mEnableRefresh);

        mGoodsRecyclerView = view.findViewById(R.id.rv_customer);
        mGoodsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mGoodsAdapter = new InoutReportAdapter();
        mGoodsAdapter.bindToRecyclerView(mGoodsRecyclerView);
        mGoodsAdapter.setEmptyView(R.layout.layout_empty);
        mGoodsAdapter.setHideDrpQty(true);
        // mSkuRequestModel is non-null only after the setter ran, so this applies the flag only in
        // that case.
        if (mSkuRequestModel != null)
            mGoodsAdapter.setIoDateSort(isIoDateSort);
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {
        mLessSortBtn.setOnClickListener(this);
        mStockSortBtn.setOnClickListener(this);
        mSentSortBtn.setOnClickListener(this);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Restarting at page 1 makes addData replace the list. A position of -1 tells
                // getData this is not a child request.
                mGoodsRequestModel.pageIndex = 1;
                getData(mGoodsRequestModel,-1);
            }
        });

        mGoodsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request. onError steps it back on failure, so
                // the next load-more asks for the same page again.
                mGoodsRequestModel.pageIndex++;
                getData(mGoodsRequestModel,-1);
            }
        }, mGoodsRecyclerView);

        mGoodsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // On the first tap with no loaded children, a goods row fetches its SKU rows;
                // later taps only toggle expansion. An empty SKU response leaves subItems empty,
                // so the next tap requests again. Example: tapping position 3 with no children
                // calls getData(mSkuRequestModel, 3).
                if (id == R.id.layout_item) {
                    GroupItem item = (GroupItem) mGoodsAdapter.getData().get(position);
                    List<ChildItem> subItems = item.getSubItems();
                    InoutGoodsModel goodsModel = (InoutGoodsModel) item.getData();
                    if (subItems == null || subItems.isEmpty()) {
                        // The SKU model is shared by all rows, so iId is overwritten on every tap
                        // to query only the tapped goods.
                        mSkuRequestModel.iId = goodsModel.iId;
                        getData(mSkuRequestModel,position);
                    } else {
                        if (item.isExpanded()) {
                            mGoodsAdapter.collapse(position);
                        } else {
                            mGoodsAdapter.expand(position);
                        }
                    }
                } else if (id == R.id.layout_sku) {
                    ChildItem item = (ChildItem) mGoodsAdapter.getData().get(position);
                    InoutGoodsModel goodsModel = (InoutGoodsModel) item.getData();
                    gotoDetialActivty(goodsModel, InoutType.SKU_ID);
                }
            }
        });
    }

    /**
     * The request model is copied through a JSON round trip, so setting groupFld and skuId does
     * not change the model that drives the list. groupFld comes from the type's tag.
     */
    private void gotoDetialActivty(InoutGoodsModel goodsModel, InoutType type) {
        Intent intent = new Intent(getActivity(), InoutReportDetailActivity.class);
        intent.putExtra("inoutType", type);
        intent.putExtra("inoutGoodsModel", goodsModel);

        InoutReportRequestModel requestModel = JSON.parseObject(JSON.toJSONString(mGoodsRequestModel), InoutReportRequestModel.class);
        requestModel.groupFld = type.tag;
        requestModel.skuId = goodsModel.skuId;
        intent.putExtra("requestModel", requestModel);
        startActivity(intent);
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        getData(mGoodsRequestModel,-1);
    }

    /**
     * Before initView the value is stored for initView to apply. After that it goes straight to
     * the layout and the field is not updated.
     */
    public void setEnableRefresh(boolean enableRefresh) {
        if(mRefreshLayout==null){
            mEnableRefresh = enableRefresh;
        }else {
            mRefreshLayout.setEnableRefresh(enableRefresh);
        }
    }

    /**
     * Returns early if the view is not created yet. When the layout allows pull-down, autoRefresh
     * routes through the refresh listener, which resets pageIndex and fetches. Otherwise page 1 is
     * loaded directly.
     */
    public void refreshData() {
        if(mRefreshLayout == null) return;
        //通过反射读取刷新控件是否允许下拉刷新
        Class<? extends SmartRefreshLayout> clz = mRefreshLayout.getClass();
        Field field = null;
        // This local shadows the field of the same name and holds the layout's own flag. It stays
        // true if the reflective read throws.
        boolean mEnableRefresh = true;
        try {
            field = clz.getDeclaredField("mEnableRefresh");
            field.setAccessible(true);
            mEnableRefresh = (Boolean) field.get(mRefreshLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mEnableRefresh) {
            mRefreshLayout.autoRefresh();
        } else {
            mGoodsRequestModel.pageIndex = 1;
            getData(mGoodsRequestModel,-1);
        }
    }

    //获取汇总数据，按groupFld分别处理
    private void getData(InoutReportRequestModel mCurRequestModel,int position) {
        if (mCurRequestModel == null) return;
        // The row object is captured before the request, because refreshes or expansion can shift
        // positions before the response arrives. Its index is looked up again once the response is
        // in.
        final Object target = position >= 0 ? mGoodsAdapter.getData().get(position) : null;
        showProgress();
        ReportApi.getSttlReport(true, mCurRequestModel, new OkHttpCallback<InoutReportModel>() {
            @Override
            public void onResponse(int code, InoutReportModel data, int flag) {
                dismissProgress();

                // Rows grouped by "i_id" or "cus_id" are treated as a list page. Example with a
                // page size of 20: 20 rows calls loadMoreComplete, and 7 rows or null datas calls
                // loadMoreEnd.
                if (mCurRequestModel.groupFld.equals("i_id") || mCurRequestModel.groupFld.equals("cus_id")) {
                    addData(data.datas);
                    if (data.datas == null || data.datas.size() < mCurRequestModel.pageSize) {
                        mGoodsAdapter.loadMoreEnd();
                    } else {
                        mGoodsAdapter.loadMoreComplete();
                    }
                }else if(mCurRequestModel.groupFld.equals("sku_id")){
                    // If the captured row is no longer in the list, indexOf gives -1 and the child
                    // rows are dropped.
                    int current = mGoodsAdapter.getData().indexOf(target);
                    if (current >= 0)
                        addChildData(data.datas,current);
                }
                // This check runs only for goods responses and compares against the goods page
                // size.
                if (mCurRequestModel == mGoodsRequestModel) {
                    if (data.datas == null || data.datas.size() < mGoodsRequestModel.pageSize) {
                        mGoodsAdapter.loadMoreEnd();
                    } else {
                        mGoodsAdapter.loadMoreComplete();
                    }
                }
                // Runs for every successful response, SKU requests included.
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onError(int code, String msg, int flag, OkHttpRequest request) {
                super.onError(code, msg, flag, request);
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
                // Only a failed goods page after the first rolls back pageIndex, for example from
                // 3 to 2. A failed page 1 or a failed SKU request only ends the refresh indicator.
                if (mCurRequestModel == mGoodsRequestModel && mGoodsRequestModel.pageIndex > 1) {
                    mGoodsRequestModel.pageIndex--;
                    mGoodsAdapter.loadMoreFail();
                } else {
                    mRefreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Wraps each model as a type 0 GroupItem. Replace or append is decided by the goods model's
     * pageIndex, so on page 1 null datas clears the list.
     */
    private void addData(ArrayList<InoutGoodsModel> datas) {
        List<MultiItemEntity> result = new ArrayList<>();

        if (datas != null) {
            for (InoutGoodsModel model : datas) {
                GroupItem item = new GroupItem();
                item.setType(0);
                item.setData(model);
                result.add(item);
            }
        }

        if (mGoodsRequestModel.pageIndex == 1) {
            mGoodsAdapter.setNewData(result);
        } else {
            mGoodsAdapter.addData(result);
        }
    }

    /**
     * Builds type 1 children linked to their parent, replaces the parent's sub-items, then expands
     * the parent so the children appear.
     */
    private void addChildData(ArrayList<InoutGoodsModel> datas,int position){
        GroupItem item = (GroupItem) mGoodsAdapter.getData().get(position);
        List<ChildItem> results = new ArrayList<>();
        // A SKU response with no datas list yields no child rows.
        if (datas != null) {
            for (InoutGoodsModel model : datas) {
                ChildItem itemLevel = new ChildItem();
                itemLevel.setType(1);
                itemLevel.setParentItem(item);
                itemLevel.setData(model);
                results.add(itemLevel);
            }
        }
        item.setSubItems(results);
        mGoodsAdapter.expand(position);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * The button's tag holds the sort field, and buttons without a tag are ignored. The arrow is
     * the button's second child. On the same field the arrow shows the coming direction: a current
     * "desc" becomes up because sort switches it to "asc". On a new field the previous arrow
     * resets and mSortingArrowImg then tracks the new arrow.
     */
    @Override
    public void onClick(View v) {
        String field = (String) v.getTag();
        if (TextUtils.isEmpty(field)) return;

        if(mGoodsRequestModel.sortBy==null) return;

        ImageView arrow = (ImageView) ((ViewGroup) v).getChildAt(1);

        if (mGoodsRequestModel.sortBy.field.equals(field)) {
            arrow.setImageResource(mGoodsRequestModel.sortBy.sort.equals("desc") ? R.drawable.ic_sort_triangle_style_up : R.drawable.ic_sort_triangle_style_down);
        } else {
            mSortingArrowImg.setImageResource(R.drawable.ic_sort_triangle_style_default);

            arrow.setImageResource(R.drawable.ic_sort_triangle_style_down);
            mSortingArrowImg = arrow;
        }

        sort(field);
    }

    /**
     * The same field toggles between "asc" and "desc", and a new field starts at "desc". Example:
     * field A "desc" becomes A "asc", then tapping B gives B "desc". The list reloads from page 1
     * in each case.
     */
    private void sort(String field) {
        if (mGoodsRequestModel.sortBy.field.equals(field)) {
            mGoodsRequestModel.sortBy.sort = mGoodsRequestModel.sortBy.sort.equals("asc") ? "desc" : "asc";
        } else {
            mGoodsRequestModel.sortBy.field = field;
            mGoodsRequestModel.sortBy.sort = "desc";
        }

        mGoodsRequestModel.pageIndex = 1;
        getData(mGoodsRequestModel,-1);
    }
}
