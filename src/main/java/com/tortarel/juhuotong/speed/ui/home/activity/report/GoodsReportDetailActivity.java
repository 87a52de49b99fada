/*
 * Shows a report for one goods item over a chosen date range, broken down by spec, customer, shop
 * or purchase in/out, with a summary panel above two side-by-side lists. The launching intent
 * fills one shared ReportRequestModel. The date, sort, tab, refresh and load-more listeners each
 * edit that model and then call getData, whose callback fills the summary views and both adapters.
 * Paging is driven by the right-hand list only: pageIndex returns to 1 on any filter change, rises
 * on load-more and steps back on a failed later page. In spec mode the whole breakdown arrives as
 * one page, and the header can filter those loaded rows by color in a multi-check popup.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.loadmore.InvisibleLoadMoreView;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MulCheckPopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.SortByModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportResultModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.GoodsReportDetailAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.GoodsReportDetailShowType;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class GoodsReportDetailActivity extends BaseActivity {
    private RadioGroup mShowTypeGroup;
    private GoodsReportDetailAdapter mAdapter;
    private GoodsReportSortView mSortView;
    private RecyclerView mRecyclerView;
    protected SmartRefreshLayout mRefreshLayout;
    protected HorDateView mHorDateView;
    private ReportRequestModel mRequestModel;
    private TextView mNoDataText;
    private TextView mSaleAmountText;
    private TextView mSaleQtyText;
    private TextView mReturnAmountText;
    private TextView mReturnQtyText;
    private TextView mProfitText;
    private TextView mPurchaseInQtyText;
    private TextView mPurchaseOutQtyText;
    /**
     * Rows from the last first-page response, the same list instance handed to both adapters; the
     * color filter reads it as its full, unfiltered source.
     */
    private ArrayList<ReportModel> mGoodsItems;
    private TextView mGoodsNameText;
    private TextView mIIdText;
    private ImageView mGoodsImg;
    private RecyclerView mLeftRecyclerView;
    private GoodsReportDetailAdapter mLeftAdapter;
    /**
     * Current breakdown tab; it starts at GOODS to match the spec tab, which setShowGoodsType
     * relies on for the initial page size and header style.
     */
    private ShowTypeEnum mShowTypeEnum = ShowTypeEnum.GOODS;
    private MulCheckPopu mColorChoosePopu;
    /**
     * Colors committed in the last popup; they pre-check the next popup and are cleared on every
     * first-page load, so a reload opens the popup with nothing checked.
     */
    private ArrayList<String> selectedColors = new ArrayList<>();
    private View mSaleLayout;
    private View mPurchaseMsgLayout;
    private TextView mTitleNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_report_detail);
        initView();
        // initView must run first because getData reads mRequestModel, which is only built there,
        // and needs pageSize set by setShowGoodsType.
        getData();
    }

    private void initView() {
        initTitleLayout("商品详情");
        // The shop breakdown tab is only offered when the user config allows shops to be shown.
        findViewById(R.id.btn_shop).setVisibility(UserConfigManager.getIsShowShop() ? View.VISIBLE : View.GONE);
        mRequestModel = new ReportRequestModel();
        // Missing string extras come back as null; the two int extras below default to 0 and are
        // passed unchanged to the date strip along with the range.
        mRequestModel.iId = getIntent().getStringExtra("i_id");
        mRequestModel.dateType = getIntent().getStringExtra("date_type");
        mRequestModel.dateTypeStr = getIntent().getStringExtra("date_type_str");
        mRequestModel.beginDate = getIntent().getStringExtra("begin_date");
        mRequestModel.endDate = getIntent().getStringExtra("end_date");
        int checkDatePosition = getIntent().getIntExtra("checkDatePosition", 0);
        int scrollX = getIntent().getIntExtra("scrollX", 0);
        mSortView = findViewById(R.id.sort_view);
        mGoodsImg = findViewById(R.id.iv_goods);
        mIIdText = findViewById(R.id.tv_i_id);
        mGoodsNameText = findViewById(R.id.tv_goods_name);
        mSaleAmountText = findViewById(R.id.tv_sale_amount);
        mSaleQtyText = findViewById(R.id.tv_sale_qty);
        mReturnAmountText = findViewById(R.id.tv_return_amount);
        mReturnQtyText = findViewById(R.id.tv_return_qty);
        mProfitText = findViewById(R.id.tv_profit);
        mSaleLayout = findViewById(R.id.layout_sale);
        mPurchaseMsgLayout = findViewById(R.id.layout_purchase_msg);
        mPurchaseInQtyText = findViewById(R.id.tv_purchase_in_qty);
        mPurchaseOutQtyText = findViewById(R.id.tv_purchase_out_qty);
        mTitleNameText = findViewById(R.id.tv_title_name);
        mShowTypeGroup = findViewById(R.id.group_show_type);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GoodsReportDetailAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mNoDataText = findViewById(R.id.tv_no_data);
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mLeftRecyclerView = findViewById(R.id.rv_left);
        mLeftRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLeftAdapter = new GoodsReportDetailAdapter();
        mLeftAdapter.bindToRecyclerView(mLeftRecyclerView);
        // The left list is a fixed first column: its load-more view is invisible, its right-hand
        // part is hidden, and its own load-more listener below does nothing, so it only mirrors
        // what the right list loads.
        mLeftAdapter.setLoadMoreView(new InvisibleLoadMoreView());
        mLeftAdapter.setRightShow(false);
        mHorDateView = findViewById(R.id.hor_date);
        mHorDateView.initData(mRequestModel.dateTypeStr, checkDatePosition, mRequestModel.beginDate, mRequestModel.endDate, scrollX);
        initListener();
        // Applies page size and header style for the initial GOODS mode before the first request
        // goes out.
        setShowGoodsType();
    }

    private void initListener() {
        mHorDateView.setOnDateChooseListener(new HorDateView.OnDateChooseListener() {
            @Override
            public void onDateChoose(String dateTypeStr, String begin, String end) {
                mRequestModel.dateTypeStr = dateTypeStr;
                String type = dateTypeStr;
                // Any date type other than day, month or Custom (case-insensitive) is sent as
                // "Custom", while dateTypeStr keeps the strip's own value; e.g. "week" gives
                // dateType "Custom" and dateTypeStr "week".
                if (!dateTypeStr.equalsIgnoreCase("day")
                        && !dateTypeStr.equalsIgnoreCase("month")
                        && !dateTypeStr.equalsIgnoreCase("Custom")) {
                    type = "Custom";
                }
                mRequestModel.dateType = type;
                mRequestModel.beginDate = begin;
                mRequestModel.endDate = end;
                mRequestModel.pageIndex = 1;
                getData();
            }
        });

        mSortView.setOnSortChangedListener(new GoodsReportSortView.OnSortChangedListener() {
            @Override
            public void onSortChanged(SortByModel sort, boolean refresh) {
                // The sort is always stored, but a fetch only happens when the view asks for
                // refresh, so a stored sort can wait for the next request.
                mRequestModel.pageIndex = 1;
                mRequestModel.sortBy = sort;
                if (refresh) getData();
            }
        });

        mTitleNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorChoosePopu();
            }
        });

        mShowTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mSaleLayout.setVisibility(checkedId == R.id.btn_purchasein ? View.GONE : View.VISIBLE);
                mPurchaseMsgLayout.setVisibility(checkedId == R.id.btn_purchasein ? View.VISIBLE : View.GONE);
                mRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Each branch sets the tab enum, both adapters' row layout, the header text and
                // the type string sent to the server; the purchase tab reuses the spec header
                // text. An unmatched id keeps the previous values.
                if (checkedId == R.id.btn_spec) {
                    mShowTypeEnum = ShowTypeEnum.GOODS;
                    mAdapter.setShowType(GoodsReportDetailShowType.SPEC);
                    mLeftAdapter.setShowType(GoodsReportDetailShowType.SPEC);
                    mTitleNameText.setText("商品规格");
                    mRequestModel.type = "sku";
                } else if (checkedId == R.id.btn_drp) {
                    mShowTypeEnum = ShowTypeEnum.PURCHASER;
                    mAdapter.setShowType(GoodsReportDetailShowType.DRP);
                    mLeftAdapter.setShowType(GoodsReportDetailShowType.DRP);
                    mTitleNameText.setText("客户名称");
                    mRequestModel.type = "purchaser";
                } else if (checkedId == R.id.btn_shop) {
                    mShowTypeEnum = ShowTypeEnum.SHOP;
                    mAdapter.setShowType(GoodsReportDetailShowType.SHOP);
                    mLeftAdapter.setShowType(GoodsReportDetailShowType.SHOP);
                    mTitleNameText.setText("店铺名称");
                    mRequestModel.type = "shop";
                } else if (checkedId == R.id.btn_purchasein) {
                    mShowTypeEnum = ShowTypeEnum.PURCHASE_IN;
                    mAdapter.setShowType(GoodsReportDetailShowType.PURCHASE_IN);
                    mLeftAdapter.setShowType(GoodsReportDetailShowType.PURCHASE_IN);
                    mTitleNameText.setText("商品规格");
                    mRequestModel.type = "PurchaseInAndOut";
                }
                // mShowTypeEnum must already be updated here because setShowGoodsType derives
                // pageSize from it; the stock sort is offered only for specs and the purchase sort
                // only for purchase in/out.
                mRequestModel.pageIndex = 1;
                setShowGoodsType();
                mSortView.showStockSort(checkedId == R.id.btn_spec);
                mSortView.showPurchaseSort(checkedId == R.id.btn_purchasein);
                getData();
            }
        });

        // Keep the left and right lists scrolled together
        mLeftRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A non-zero state means this list is being dragged or flung. scrollBy on the
                // other, idle list does not start a scroll state there, so its listener does not
                // echo the scroll back and the two lists cannot bounce scrolls between each other.
                if (recyclerView.getScrollState() != 0) {
                    mRecyclerView.scrollBy(dx, dy);
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() != 0) {
                    mLeftRecyclerView.scrollBy(dx, dy);
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh always restarts from the first page with the current filters.
                mRequestModel.pageIndex = 1;
                getData();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Only the right list requests further pages; the response appends rows and
                // refreshes the left list as well.
                mRequestModel.pageIndex++;
                getData();
            }
        }, mRecyclerView);

        mLeftAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

            }
        }, mLeftRecyclerView);
    }

    public void setShowGoodsType() {
        // Other tabs page by 40 rows; spec mode asks for up to 10000 so the color filter, which
        // only sees rows held in mGoodsItems, covers the whole item in practice.
        int pageSize = 40;
        if(mShowTypeEnum == ShowTypeEnum.GOODS)
            pageSize=10000;
        mRequestModel.pageSize = pageSize;
        // Only in GOODS mode is the header blue, clickable and given the down-arrow that opens the
        // color filter; other modes show a grey, inert header.
        mTitleNameText.setTextColor(Color.parseColor(mShowTypeEnum == ShowTypeEnum.GOODS ? "#507CF7" : "#7C8598"));
        mTitleNameText.setClickable(mShowTypeEnum == ShowTypeEnum.GOODS ? true : false);
        Drawable iconRight = getResources().getDrawable(R.drawable.icon_arrow_down_blue);
        mTitleNameText.setCompoundDrawables(null, null,
                mShowTypeEnum == ShowTypeEnum.GOODS ? iconRight : null, null);
        ViewUtil.setRightBtnImg(mTitleNameText, 0, 0, 12, 12);
    }

    private void getData() {
        // The progress dialog shown here is dismissed in both the response and the error callback.
        showProgress();
        ReportApi.getItemDetailReport(mRequestModel, new OkHttpCallback<ReportResultModel>() {
            @Override
            public void onResponse(int id, ReportResultModel data, int requestId) {
                dismissProgress();
                // Summary fields are bound before the items check, so totals update even when no
                // rows come back; bindData itself ignores a null result.
                bindData(data);
                if (data == null || data.items == null) {
                    // With no rows on the first page the refresh stops and the no-data text shows;
                    // on a later page it means there is nothing more to load.
                    if (mRequestModel.pageIndex == 1) {
                        mRefreshLayout.finishRefresh(true);
                        mNoDataText.setVisibility(View.VISIBLE);
                    } else {
                        mAdapter.loadMoreEnd();
                        mLeftAdapter.loadMoreEnd();
                    }
                    return;
                }
                if (mRequestModel.pageIndex == 1) {
                    // A new first page replaces any color-filtered view, so the selection and the
                    // spec header text are reset to match.
                    selectedColors.clear();
                    if (mShowTypeEnum == ShowTypeEnum.GOODS)
                        mTitleNameText.setText("商品规格");
                    mRefreshLayout.finishRefresh(true);
                    mAdapter.setNewData(data.items);
                    mLeftAdapter.setNewData(data.items);
                    mGoodsItems = data.items;
                    mNoDataText.setVisibility(data.items != null && data.items.size() > 0 ? View.GONE : View.VISIBLE);
                    // A short first page ends paging at once; e.g. 25 rows with pageSize 40 ends
                    // load-more, and in spec mode (pageSize 10000) paging almost always ends here.
                    if (data.items.size() < mRequestModel.pageSize) {
                        mAdapter.loadMoreEnd();
                        mLeftAdapter.loadMoreEnd();
                    }
                } else {
                    // Later pages are appended through the right-hand adapter; the left adapter
                    // shares the same list and is refreshed to match.
                    mAdapter.addData(data.items);
                    mLeftAdapter.notifyDataSetChanged();
                    // A full page suggests more may follow: with pageSize 40, 40 rows keeps
                    // load-more open while 39 ends it.
                    if (data.items.size() == mRequestModel.pageSize) {
                        mAdapter.loadMoreComplete();
                        mLeftAdapter.loadMoreComplete();
                    } else {
                        mAdapter.loadMoreEnd();
                        mLeftAdapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void onError(int id, String msg, int requestId, OkHttpRequest request) {
                super.onError(id, msg, requestId, request);
                dismissProgress();
                JhtDialog.showError(GoodsReportDetailActivity.this, msg);
                // A failed first page only stops the refresh spinner, while a failed later page
                // marks load-more as failed and steps pageIndex back so a retry requests it again.
                if (mRequestModel.pageIndex == 1) {
                    mRefreshLayout.finishRefresh(false);
                } else {
                    mRequestModel.pageIndex--;
                    mAdapter.loadMoreFail();
                    mLeftAdapter.loadMoreFail();
                }
            }
        });
    }

    private void bindData(ReportResultModel data) {
        if (data == null) return;
        // Missing totals show as "0"; amounts go through CurrencyUtil formatting while quantities
        // are shown as the server sent them.
        mSaleAmountText.setText(data.saleAmount == null ? "0" : CurrencyUtil.getAmountFormat(data.saleAmount));
        mSaleQtyText.setText(data.saleQty == null ? "0" : data.saleQty);
        mReturnAmountText.setText(data.returnAmount == null ? "0" : CurrencyUtil.getAmountFormat(data.returnAmount));
        mReturnQtyText.setText(data.returnQty == null ? "0" : data.returnQty);
        // Profit is masked as "**" whenever the user config hides cost prices, regardless of the
        // value returned.
        mProfitText.setText(UserConfigManager.getIsShowCostPrice() ? (data.profitAmount == null ? "0" : CurrencyUtil.getAmountFormat(data.profitAmount)) : "**");
        mPurchaseInQtyText.setText(data.inQty == null ? "0" : data.inQty);
        mPurchaseOutQtyText.setText(data.outQty == null ? "0" : data.outQty);
        gotoShowRoundImgActUrl(data.pic,mGoodsImg, 2);
        mIIdText.setText("款号:" + data.iId);
        mGoodsNameText.setText("名称:" + (StringUtil.isEmpty(data.name) ? "" : data.name));
    }

    private void showColorChoosePopu() {
        // A new popup is built on each open from the distinct colors of the loaded rows, with each
        // color pre-checked if it is in selectedColors.
        ArrayList<MulCheckModel> paramModels = new ArrayList<>();
        ArrayList<String> itemList = getColors();
        for (String str : itemList) {
            boolean checked = selectedColors.contains(str);
            MulCheckModel model = new MulCheckModel(str, "", checked);
            paramModels.add(model);
        }
        mColorChoosePopu = new MulCheckPopu(this);
        mColorChoosePopu.setNeedResetAll(true);
        mColorChoosePopu.addDimView(mLeftRecyclerView);
        mColorChoosePopu.addDimView(mRecyclerView);
        mColorChoosePopu.setModels(paramModels);
        mColorChoosePopu.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object oTemp, String jsonStr) {
                // The committed object is cast to the checked models. Each checked color is added
                // to the header text with "、" and its rows are collected from mGoodsItems in
                // selection order; e.g. checking Red then Blue titles the header "Red、Blue" and
                // lists all Red rows, then all Blue rows.
                selectedColors.clear();
                ArrayList<MulCheckModel> temp = (ArrayList<MulCheckModel>) oTemp;
                ArrayList<ReportModel> newItems = new ArrayList<>();
                String show = "";
                if (temp != null) {
                    for (MulCheckModel model : temp) {
                        show += (model.text + "、");
                        selectedColors.add(model.text);
                        for (ReportModel rm : mGoodsItems) {
                            if (model.text.equals(rm.color)) {
                                newItems.add(rm);
                            }
                        }
                    }
                }
                // Drops the separator after the last color so the header does not end in "、".
                if (show.endsWith("、")) show = show.substring(0, show.length() - 1);
                // Committing with nothing checked (or a null list) restores the full list and the
                // default spec header.
                if (StringUtil.isEmpty(show)) {
                    mTitleNameText.setText("商品规格");
                    mAdapter.setNewData(mGoodsItems);
                    mLeftAdapter.setNewData(mGoodsItems);
                } else {
                    mTitleNameText.setText(show);
                    mAdapter.setNewData(newItems);
                    mLeftAdapter.setNewData(newItems);
                }
            }
        });
        mColorChoosePopu.showAsDropDown(mTitleNameText);
    }

    private ArrayList<String> getColors() {
        // Each row is first normalized by setSkuColorAndSize, which changes the row itself, then
        // its color is added if not already present, keeping first-seen order; an empty list is
        // returned before any data has loaded.
        ArrayList<String> ret = new ArrayList<>();
        if (mGoodsItems != null) {
            for (ReportModel model : mGoodsItems) {
                setSkuColorAndSize(model);
                if (!ret.contains(model.color)) {
                    ret.add(model.color);
                }
            }
        }
        return ret;
    }

    // Splits propertiesValue ("color;size") into color and size when they are not both set
    public void setSkuColorAndSize(ReportModel skuModel) {
        // isEmpty stays true only when propertiesValue already holds two parts around a ';'; any
        // step that has to pad or repair the value clears it, and that triggers the final ';'
        // removal.
        boolean isEmpty = true;
        // An empty value becomes ";", which later yields an empty color and size and is cut back
        // to "".
        if (StringUtil.isEmpty(skuModel.propertiesValue)) {
            skuModel.propertiesValue = ";";
            isEmpty = false;
        }
        // A value that uses only the full-width semicolon is converted to the ASCII one so the
        // splitting below works.
        if (!StringUtil.isEmpty(skuModel.propertiesValue) && !skuModel.propertiesValue.contains(";") && skuModel.propertiesValue.contains("；")) {
            skuModel.propertiesValue = skuModel.propertiesValue.replace("；", ";");
        }
        // A value with no separator gets a trailing ';', so "Red" becomes "Red;", giving color
        // "Red" and empty size, and is restored to "Red" at the end.
        if (!skuModel.propertiesValue.contains(";")) {
            skuModel.propertiesValue = skuModel.propertiesValue + ";";
            isEmpty = false;
        }
        // split drops trailing empty parts, so "Red;" gives one part and counts as incomplete,
        // while ";L" gives two parts ("" and "L") and does not.
        if (skuModel.propertiesValue.contains(";") && skuModel.propertiesValue.split(";").length == 1) {
            skuModel.propertiesValue = "" + skuModel.propertiesValue;
            isEmpty = false;
        }
        // Color and size already present on the row are only trimmed; otherwise both are taken
        // from either side of the first ';', so "Red;L" gives color "Red" and size "L".
        if (!StringUtil.isEmpty(skuModel.color) && !StringUtil.isEmpty(skuModel.size)) {
            skuModel.color = skuModel.color.trim();
            skuModel.size = skuModel.size.trim();
        } else {
            skuModel.color = skuModel.propertiesValue.substring(0, skuModel.propertiesValue.indexOf(";")).trim();
            skuModel.size = skuModel.propertiesValue.substring(skuModel.propertiesValue.indexOf(";") + 1, skuModel.propertiesValue.length()).trim();
        }
        if (!isEmpty) {
            skuModel.propertiesValue = skuModel.propertiesValue.replace(";", "");
        }
    }

    /**
     * One value per breakdown tab: GOODS for spec, PURCHASER for customer, SHOP for shop and
     * PURCHASE_IN for purchase in/out.
     */
    public enum ShowTypeEnum {
        GOODS, PURCHASER, SHOP, PURCHASE_IN
    }
}
