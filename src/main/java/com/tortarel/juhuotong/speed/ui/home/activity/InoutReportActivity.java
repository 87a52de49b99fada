/*
 * Runs a stock in/out report screen with two tabs, one listing goods and one listing customers,
 * and each tab keeps its own request model, adapter and totals. mCurRequestModel and mCurAdapter
 * point at the visible tab's pair, so the sort, date, filter and paging handlers edit that model
 * and then call getData. getData uses a position code to pick its job: -1 loads a page for the
 * visible tab, -2 fetches goods rows for export, and 0 or more fetches SKU child rows under the
 * goods row at that index. Both exports write an .xls file into the cache directory, and a Handler
 * message then either shares the file or shows an error.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.PermissionsUtil;
import com.tortarel.jht.basemodule.utils.ScreenUtils;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.utils.kotlin.file.FileEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.basemodule.widget.rv.hrv.HorizontalRecyclerView;
import com.tortarel.jht.basemodule.widget.rv.hrv.SwipeHorizontalScrollView;
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu;
import com.tortarel.jht.midappfeaturesmodule.model.request.InoutReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutGoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutReportModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi;
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.InoutReportQtyModel;
import com.tortarel.juhuotong.speed.model.InoutType;
import com.tortarel.juhuotong.speed.ui.home.adapter.InoutReportAdapter;
import com.tortarel.juhuotong.speed.ui.home.adapter.InoutReportScrollAdapter;
import com.tortarel.juhuotong.speed.ui.home.popu.InoutReportFilterPopu;
import com.tortarel.juhuotong.speed.util.ExcelUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 出入库报表
 */
public class InoutReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request model of the visible tab; the tab listener and the filter commit set it, and every
     * handler that sorts, dates, filters or pages changes it before calling getData(-1).
     */
    private InoutReportRequestModel mCurRequestModel;
    /**
     * A separate copy of a tab model used for SKU child expansion and for both exports; getData
     * sends it whenever position is not -1.
     */
    private InoutReportRequestModel mSkuRequestModel;
    private InoutReportRequestModel mGoodsRequestModel;
    private InoutReportRequestModel mCustomerRequestModel;

    /**
     * Totals kept per tab, so that switching tabs can show them again through setQtyText without a
     * new request.
     */
    private InoutReportQtyModel mGoodsQtyModel;
    private InoutReportQtyModel mCustomerQtyModel;


    private View mExportBtn;
    //第二行消息
    private View mSecondMsgLayout;
    private TextView mExpandBtn;
    private View mExpandArrowImg;
    //分类选择组
    private RadioGroup mTypeGroup;
    private SwipeRefreshLayout mSwipeLayout;

    private View mDateSortBtn;
    private View mDateChooseBtn;
    private View mFilterBtn;

    private LinearLayout mRvLayout;
    private LinearLayout mExpandLayout;
    private TextView mSortText;
    private TextView mDateText;

    private TextView mPurchaseQtyTv;

    private TextView mDrpQtyText;
    private TextView mLessQtyText;
    private TextView mSendQtyText;
    private TextView mOutAmountTv;

    private View mReturnQtyView;
    private View mReturnAmountView;
    private View mDrpReturnQtyView;
    private View mDrpReturnAmountView;

    //当前排序箭头
    private ImageView mSortingArrowImg;


    //底部商品布局
    private View mGoodsTipLayout;
    private SwipeHorizontalScrollView mTipShsv;
    private HorizontalRecyclerView mGoodsRecyclerView;
    private InoutReportScrollAdapter mGoodsAdapter;

    //客户布局
    private View mCustomerTipLayout;
    private RecyclerView mCustomerRecyclerView;
    private InoutReportAdapter mCustomerAdapter;

    /**
     * Always paired with mCurRequestModel: the goods adapter with the goods model, the customer
     * adapter with the customer model.
     */
    private BaseMultiItemQuickAdapter mCurAdapter;

    private LinearLayout mCustomerLessSortBtn;
    private LinearLayout mCustomerSentSortBtn;

    /**
     * Number of goods columns that share the screen width in onCreate's width calculation.
     */
    private int mGoodShowItemSize = 5;
    /**
     * Pixel width of one goods column; the scroll adapter and every header cell get it, so header
     * and rows line up.
     */
    private int mGoodItemShowW = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inout_report);
        initStatusBar("#507CF7", false);
        // Example: at 1080px width and density 3, dp2px(120) is 360, so (1080 - 360) / 5 = 144px;
        // the 80dp floor is 240px at that density, so the column width becomes 240.
        mGoodItemShowW = (ScreenUtils.getScreenWidth() - IntEKt.dp2px(120)) / mGoodShowItemSize;
        if (mGoodItemShowW < IntEKt.dp2px(80)) {
            mGoodItemShowW = IntEKt.dp2px(80);
        }
        // Order matters: initView creates the models, adapters and views, initData then writes the
        // intent extras into those models and labels, and the listeners must exist before the
        // first load.
        initView();
        initData();
        initListener();
        // First load for the goods tab, which initView made the current tab.
        getData(-1);
    }

    private void initView() {
        initTitleLayout("");
        mSecondMsgLayout = findViewById(R.id.layout_msg_second);
        mExpandBtn = findViewById(R.id.tv_expand);
        mExpandArrowImg = findViewById(R.id.iv_arrow_expand);
        mExportBtn = findViewById(R.id.btn_export);

        mGoodsQtyModel = new InoutReportQtyModel();
        mCustomerQtyModel = new InoutReportQtyModel();

        mTypeGroup = findViewById(R.id.group_type);
        mSwipeLayout = findViewById(R.id.swipe);
        mSwipeLayout.setColorSchemeResources(R.color.blue_text2);

        mDateSortBtn = findViewById(R.id.layout_sort);
        mDateChooseBtn = findViewById(R.id.layout_date);
        mFilterBtn = findViewById(R.id.layout_filter);

        mRvLayout = findViewById(R.id.layout_rv);
        mExpandLayout = findViewById(R.id.layout_expand);
        mSortText = findViewById(R.id.tv_sort);
        mDateText = findViewById(R.id.tv_date);
        mDrpQtyText = findViewById(R.id.tv_qty_drp);
        mLessQtyText = findViewById(R.id.tv_qty_less);
        mSendQtyText = findViewById(R.id.tv_qty_send);
        mPurchaseQtyTv = findViewById(R.id.tv_qty_purchase_in);
        mOutAmountTv = findViewById(R.id.tv_amount_out);
        mSortingArrowImg = findViewById(R.id.iv_arrow_less);

        mCustomerLessSortBtn = findViewById(R.id.btn_sort_less_customer);
        mCustomerSentSortBtn = findViewById(R.id.btn_sort_sent_customer);
        mReturnQtyView = findViewById(R.id.btn_return_qty);
        mReturnAmountView = findViewById(R.id.btn_return_amount);
        mDrpReturnQtyView = findViewById(R.id.view_drp_return_qty);
        mDrpReturnAmountView = findViewById(R.id.view_drp_return_amount);

        mGoodsTipLayout = findViewById(R.id.layout_tip_goods);
        mTipShsv = findViewById(R.id.swipeHorizontalView);
        mCustomerTipLayout = findViewById(R.id.layout_tip_customer);

        mGoodsRequestModel = new InoutReportRequestModel();
        // The goods tab starts with the in/out date time type, which shows the in/out-only columns
        // and sort icons.
        mGoodsRequestModel.timeType = "io_date";
        mGoodsRecyclerView = findViewById(R.id.rv_goods);
        mGoodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same column width that setViewW gives the header cells below.
        mGoodsAdapter = new InoutReportScrollAdapter(mGoodItemShowW);
        mGoodsAdapter.bindToRecyclerView(mGoodsRecyclerView);
        mGoodsAdapter.setEmptyView(R.layout.layout_empty);
        mGoodsRecyclerView.bindHeadScrollView(mTipShsv);
        // Every child of the header scroll view is a sort button: its tag holds the sort field and
        // child 1 holds its arrow image, as sortClickListener expects.
        for (int i = 0; i < mTipShsv.getChildCount(); i++) {
            View childAt = mTipShsv.getChildAt(i);
            childAt.setOnClickListener(sortClickListener);
            setViewW(childAt);
        }

        mCustomerRequestModel = new InoutReportRequestModel();
        mCustomerRequestModel.timeType = "io_date";
        // Customer rows are grouped by customer id; getData adds page rows only when the grouping
        // is i_id or cus_id.
        mCustomerRequestModel.groupFld = "cus_id";
        mCustomerRecyclerView = findViewById(R.id.rv_customer);
        mCustomerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCustomerAdapter = new InoutReportAdapter();
        mCustomerAdapter.bindToRecyclerView(mCustomerRecyclerView);
        mCustomerAdapter.setEmptyView(R.layout.layout_empty);

        // The goods tab is active at start, so initData's extras land in the goods model.
        mCurRequestModel = mGoodsRequestModel;
        mCurAdapter = mGoodsAdapter;


        // These icons must be found here because setSortText, which the tab and sort handlers
        // call, changes their visibility.
        mOutAmountSortImg = findViewById(R.id.iv_sor_out_amount);
        mInQtySortImg = findViewById(R.id.iv_sor_in_qty);
        mInAmountImg = findViewById(R.id.iv_sor_in_amount);
    }

    /**
     * Gives each view the shared column width; each view needs layout params already set, which
     * views inflated in a layout have.
     */
    private void setViewW(View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = mGoodItemShowW;
            view.setLayoutParams(layoutParams);
        }
    }

    private String excelFileName;
    private Uri fileUri;

    private void initData() {
        getIntent().getStringExtra("date_type");
        String dateTypeStr = getIntent().getStringExtra("date_type_str");
        // mCurRequestModel is the goods model at this point, so these extras set the goods tab's
        // dates and shop and warehouse filters.
        mCurRequestModel.beginDate = getIntent().getStringExtra("begin_date");
        mCurRequestModel.endDate = getIntent().getStringExtra("end_date");
        mCurRequestModel.shopIds = (ArrayList) getIntent().getSerializableExtra("shopIds");
        mCurRequestModel.wmsCoIds = (ArrayList) getIntent().getSerializableExtra("wmsCoIds");

        mCurRequestModel.shopNames = getIntent().getStringExtra("shopNames");
        mCurRequestModel.wmsCoNames = getIntent().getStringExtra("wmsCoNames");

        // The customer tab gets the same shop and warehouse filters and, two lines below, the same
        // date range as the goods tab.
        mCustomerRequestModel.shopIds = (ArrayList) getIntent().getSerializableExtra("shopIds");
        mCustomerRequestModel.wmsCoIds = (ArrayList) getIntent().getSerializableExtra("wmsCoIds");
        mCustomerRequestModel.shopNames = getIntent().getStringExtra("shopNames");
        mCustomerRequestModel.wmsCoNames = getIntent().getStringExtra("wmsCoNames");

        mCustomerRequestModel.beginDate = mCurRequestModel.beginDate;
        mCustomerRequestModel.endDate = mCurRequestModel.endDate;

        // Maps the caller's date code to a display label, and unknown codes show as they are; the
        // label then becomes dateStr for both tabs, and the date menu uses it to pick its checked
        // item.
        if (dateTypeStr != null) {
            switch (dateTypeStr) {
                case "Day":
                    mDateText.setText("今天");
                    break;
                case "Week":
                    mDateText.setText("本周");
                    break;
                case "Month":
                    mDateText.setText("本月");
                    break;
                case "Custom":
                    mDateText.setText("自定义");
                    break;
                default:
                    mDateText.setText(dateTypeStr);
                    break;
            }
            mCustomerRequestModel.dateStr = mDateText.getText().toString();
            mCurRequestModel.dateStr = mDateText.getText().toString();
            mGoodsRequestModel.dateStr = mDateText.getText().toString();
        }
        // Highlights the filter button when the intent already brought shop or warehouse filters.
        setFilterSelect();
        setDateText();

    }

    private void initListener() {
        mExportBtn.setOnClickListener(this);
        mExpandBtn.setOnClickListener(this);
        mDateSortBtn.setOnClickListener(this);
        mDateChooseBtn.setOnClickListener(this);
        mFilterBtn.setOnClickListener(this);
        mCustomerLessSortBtn.setOnClickListener(this);
        mCustomerSentSortBtn.setOnClickListener(this);

        // rbtn_left is the goods tab; every visibility and model switch below keys off that id.
        mTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            mCurRequestModel = checkedId == R.id.rbtn_left ? mGoodsRequestModel : mCustomerRequestModel;
            mCurAdapter = checkedId == R.id.rbtn_left ? mGoodsAdapter : mCustomerAdapter;
            mGoodsRecyclerView.setVisibility(checkedId == R.id.rbtn_left ? View.VISIBLE : View.GONE);
            mCustomerRecyclerView.setVisibility(checkedId != R.id.rbtn_left ? View.VISIBLE : View.GONE);
            mGoodsTipLayout.setVisibility(checkedId == R.id.rbtn_left ? View.VISIBLE : View.GONE);
            mCustomerTipLayout.setVisibility(checkedId != R.id.rbtn_left ? View.VISIBLE : View.GONE);
            mExpandLayout.setVisibility(checkedId != R.id.rbtn_left ? View.GONE : View.VISIBLE);
            // The labels, totals and filter highlight are redrawn from the newly active tab's own
            // model, because each tab keeps its own sort, date and filter state.
            setSortText();
            setDateText();
            setQtyText();
            setFilterSelect();
            // A tab is loaded only when its list is empty, so going back to a tab keeps its rows,
            // scroll state and page index.
            List data = mCurAdapter.getData();
            if (data == null || data.isEmpty()) {
                mCurRequestModel.pageIndex = 1;
                getData(-1);
            }
        });

        mSwipeLayout.setOnRefreshListener(() -> {
            // Page 1 makes addData replace the list instead of appending to it.
            mCurRequestModel.pageIndex = 1;
            getData(-1);
        });

        mGoodsAdapter.setOnLoadMoreListener(() -> {
            // Only the tab's own model is paged; if the request fails, onError steps the index
            // back.
            mGoodsRequestModel.pageIndex = mGoodsRequestModel.pageIndex + 1;
            getData(-1);
        }, mGoodsRecyclerView);

        mCustomerAdapter.setOnLoadMoreListener(() -> {
            mCustomerRequestModel.pageIndex = mCustomerRequestModel.pageIndex + 1;
            getData(-1);
        }, mCustomerRecyclerView);

        mGoodsAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Guards against positions that are out of range or stale after the list changed.
            if (position >= 0 && mGoodsAdapter.getData().size() > position) {
                int id = view.getId();
                if (id == R.id.layout_item) {
                    GroupItem groupItem = (GroupItem) mGoodsAdapter.getData().get(position);
                    List<ChildItem> childItems = groupItem.getSubItems();
                    InoutGoodsModel goodsModel = (InoutGoodsModel) groupItem.getData();
                    // Once children are loaded, a tap only toggles them; a style whose children
                    // are missing or empty triggers a fetch instead.
                    if (childItems != null && !childItems.isEmpty()) {
                        if (groupItem.isExpanded()) {
                            mGoodsAdapter.collapse(position);
                        } else {
                            mGoodsAdapter.expand(position);
                        }
                    } else {
                        // Builds a separate copy of the goods model so the SKU query does not
                        // change the list's paging or grouping; pageSize 10000 asks for all SKUs
                        // of the style in one page.
                        mSkuRequestModel = JSON.parseObject(JSON.toJSONString(mGoodsRequestModel), InoutReportRequestModel.class);
                        mSkuRequestModel.groupFld = "sku_id";
                        mSkuRequestModel.pageSize = 10000;
                        mSkuRequestModel.pageIndex = 1;
                        mSkuRequestModel.iId = goodsModel.iId;
                        // A position of 0 or more sends the reply to addChildData, which attaches
                        // the SKU rows under this row.
                        getData(position);
                    }
                } else if (id == R.id.layout_sku) {
                    // SKU child rows open the detail screen grouped by distributor company.
                    MultiItemEntity multiItemEntity = mGoodsAdapter.getData().get(position);
                    if (multiItemEntity instanceof ChildItem) {
                        ChildItem childItem = (ChildItem) multiItemEntity;
                        InoutGoodsModel goodsModel = (InoutGoodsModel) childItem.getData();
                        gotoDetialActivity(goodsModel, InoutType.DRP_CO_ID);
                    }
                }
            }
        });

        // A customer row opens the detail screen filtered to that customer and grouped by style.
        mCustomerAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.layout_drp) {
                GroupItem groupItem = (GroupItem) mCustomerAdapter.getData().get(position);
                InoutGoodsModel goodsModel = (InoutGoodsModel) groupItem.getData();
                gotoDetialActivity(goodsModel, InoutType.I_ID);
            }
        });
    }

    /**
     * Builds the detail request from a copy of the current tab's model, so the detail screen
     * cannot change this screen's query; type.tag sets the grouping, and the type decides whether
     * a customer or a SKU narrows it.
     */
    private void gotoDetialActivity(InoutGoodsModel goodsModel, InoutType type) {
        Intent intent = new Intent(this, InoutReportDetailActivity.class);
        intent.putExtra("inoutType", type);
        intent.putExtra("inoutGoodsModel", goodsModel);
        InoutReportRequestModel mDetailsRequestModel = JSON.parseObject(JSON.toJSONString(mCurRequestModel), InoutReportRequestModel.class);
        mDetailsRequestModel.groupFld = type.tag;
        mDetailsRequestModel.dateStr = mCurRequestModel.dateStr;
        if (type == InoutType.I_ID) {
            mDetailsRequestModel.cusIds = new ArrayList<>();
            mDetailsRequestModel.cusIds.add(goodsModel.cusId);
            mDetailsRequestModel.cusName = goodsModel.cusName;
        } else {
            mDetailsRequestModel.skuId = goodsModel.skuId;
        }
        intent.putExtra("requestModel", mDetailsRequestModel);
        startActivity(intent);
    }


    /**
     * Handles taps on the goods header cells; the tag names the sort field and child 1 of the cell
     * is its arrow.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String field = (String) v.getTag();
            // The out amount, in qty and in amount columns can be sorted only in in/out date mode,
            // where setSortText shows their icons; in other modes the tap does nothing.
            if (!mSortText.getText().equals("按出入库时间")
                    && (field.equals("out_amount") || field.equals("in_qty") || field.equals("in_amount"))
            ) {
                return;
            }
            ViewGroup viewGroup = (ViewGroup) v;
            ImageView imageView = (ImageView) viewGroup.getChildAt(1);
            // The arrow shows the direction sort() is about to switch to: a field sorted desc gets
            // the up arrow because sort() turns it to asc.
            if (mCurRequestModel.sortBy.field.equals(field)) {
                imageView.setImageResource(mCurRequestModel.sortBy.sort.equals("desc") ? R.drawable.ic_sort_triangle_style_up : R.drawable.ic_sort_triangle_style_down);
            } else {
                // On a new field the old arrow goes back to neutral and the new one points down,
                // matching sort()'s desc start; mSortingArrowImg then tracks the new highlighted
                // arrow.
                mSortingArrowImg.setImageResource(R.drawable.ic_sort_triangle_style_default);
                imageView.setImageResource(R.drawable.ic_sort_triangle_style_down);
                mSortingArrowImg = imageView;
            }
            sort(field);
        }
    };

    @Override
    public void onClick(View v) {
        // Export runs only after write permission is granted, and the active tab decides whether
        // goods or customer data is exported.
        if (v == mExportBtn) {
            PermissionsUtil.requestWritePermission(this, new PermissionsUtil.PermissionsCallback() {
                @Override
                public void success() {
                    mExportIndex = mCurRequestModel == mGoodsRequestModel ? 0 : 1;
                    doExport();
                }
            });
        } else if (v == mExpandBtn) {
            // The button text holds the expand state: "展开" (expand) shows the second row of totals
            // and turns the arrow 180 degrees.
            boolean isExpand = mExpandBtn.getText().toString().equals("展开");
            mExpandBtn.setText(isExpand ? "收起" : "展开");
            mSecondMsgLayout.setVisibility(isExpand ? View.VISIBLE : View.GONE);
            mExpandArrowImg.setRotation(isExpand ? 180 : 0f);
        } else if (v == mDateSortBtn) {
            showDateSortPopu();
        } else if (v == mDateChooseBtn) {
            showDateChoosePopu();
        } else if (v == mFilterBtn) {
            showFilterPopu();
        } else if (v == mCustomerLessSortBtn || v == mCustomerSentSortBtn) {
            // The two customer sort buttons work as a pair: the other button's arrow resets, and
            // this one shows the direction sort() will switch to.
            String field = (String) v.getTag();
            ImageView imageView1;
            ImageView imageView2;
            if (v == mCustomerLessSortBtn) {
                imageView1 = (ImageView) mCustomerSentSortBtn.getChildAt(1);
                imageView2 = (ImageView) mCustomerLessSortBtn.getChildAt(1);
            } else {
                imageView1 = (ImageView) mCustomerLessSortBtn.getChildAt(1);
                imageView2 = (ImageView) mCustomerSentSortBtn.getChildAt(1);
            }
            imageView1.setImageResource(R.drawable.ic_sort_triangle_style_default);
            // Example: when already sorting this field desc, sort() switches it to asc and the
            // arrow points up; when sorting asc, or on a new field that starts at desc, it points
            // down.
            imageView2.setImageResource((!mCurRequestModel.sortBy.sort.equals("asc") && field.equals(mCurRequestModel.sortBy.field)) ? R.drawable.ic_sort_triangle_style_up : R.drawable.ic_sort_triangle_style_down);
            sort(field);
        }
    }

    /**
     * 0 exports goods and 1 exports customers; the permission callback sets it just before
     * doExport runs.
     */
    private int mExportIndex = 0;

    //0按商品导出 1按客户导出
    private void doExport() {
        // Both branches build the same SKU-level copy of the current model with one large page;
        // only the request that uses it differs.
        if (mExportIndex == 0) {
            mSkuRequestModel = JSON.parseObject(JSON.toJSONString(mCurRequestModel), InoutReportRequestModel.class);
            mSkuRequestModel.groupFld = "sku_id";
            mSkuRequestModel.pageSize = 10000;
            mSkuRequestModel.pageIndex = 1;
            // -2 forces the goods flag in getSttlReport whatever tab is shown, and sends the reply
            // to exportExcel.
            getData(-2);
        } else {
            mSkuRequestModel = JSON.parseObject(JSON.toJSONString(mCurRequestModel), InoutReportRequestModel.class);
            mSkuRequestModel.groupFld = "sku_id";
            mSkuRequestModel.pageSize = 10000;
            mSkuRequestModel.pageIndex = 1;
            getSettlCustomerExportData();
        }
    }

    private void sort(String field) {
        InoutReportRequestModel.OrderBy orderBy = mCurRequestModel.sortBy;
        // Tapping the sorted field again flips its direction, and a new field starts at desc; for
        // example, asc on in_qty becomes desc, and picking out_amount then gives out_amount desc.
        if (orderBy.field.equals(field)) {
            orderBy.sort = orderBy.sort.equals("asc") ? "desc" : "asc";
        } else {
            orderBy.field = field;
            orderBy.sort = "desc";
        }
        // Page 1 makes the sorted result replace the list rather than append to it.
        mCurRequestModel.pageIndex = 1;
        getData(-1);
    }


    //排序菜单
    DropMenuPopu mDateSortPopu;
    /**
     * One listener serves both drop menus; the menu tag tells the sort-time menu ("排序") from the
     * date menu ("日期"). The old time type and sort field are saved first for the check below.
     */
    DropMenuPopu.onItemClickListener onItemClickListener = (item, tag) -> {
        String timeType = mCurRequestModel.timeType;
        String field = mCurRequestModel.sortBy.field;
        if (tag.equals("排序")) {
            if (item.equals("按下单时间")) {
                mCurRequestModel.timeType = "order_date";
            } else if (item.equals("按发货时间")) {
                mCurRequestModel.timeType = "send_date";
            } else if (item.equals("按出入库时间")) {
                mCurRequestModel.timeType = "io_date";
            }
            setSortText();
        } else if (tag.equals("日期")) {
            switch (item) {
                case "自定义":
                    // Custom ranges return here without a reload, because the date picker reloads
                    // and relabels when a range is confirmed.
                    showDatePickerWindow();
                    return;
                case "昨天":
                    // Yesterday sets both ends to one day back, so the range covers that single
                    // day.
                    mCurRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, -1);
                    mCurRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -1);
                    break;
                case "近7天":
                    mCurRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                    // Offsets -6 to 0 cover seven days including today, and -29 to 0 below covers
                    // thirty.
                    mCurRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -6);
                    break;
                case "近30天":
                    mCurRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                    mCurRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -29);
                    break;
                case "今天":
                    mCurRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                    mCurRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                    break;
                case "本周":
                    mCurRequestModel.beginDate = DateUtil.getNextMonday(DateUtil.YMD, 0);
                    mCurRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                    break;
                case "本月":
                    mCurRequestModel.beginDate = DateUtil.getNextMonthFirstDay(DateUtil.YMD, 0);
                    mCurRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                    break;
            }
            // The tapped label becomes dateStr, which the date text shows and which the menu uses
            // as its checked item next time.
            mCurRequestModel.dateStr = item;
            setDateText();
        }
        mCurRequestModel.pageIndex = 1;
        // When the time type changes from in/out date to another one and the sort used one of the
        // in/out-only columns, the first header column's click handler runs instead of a plain
        // reload, so the sort moves off that column and the reload goes through sort().
        if (timeType.equals("io_date") && !mCurRequestModel.timeType.equals("io_date")
                && ("out_amount".equals(field) || "in_qty".equals(field) || "in_amount".equals(field))) {
            mTipShsv.getChildAt(0).callOnClick();
        } else {
            getData(-1);
        }
    };
    /**
     * Rebuilt each time a custom range is chosen; see showDatePickerWindow.
     */
    DatePickerWindow datePickerWindow;

    //1日期选择
    DropMenuPopu mDateChoosePopu;

    //2筛选
    InoutReportFilterPopu mFilterPopu;
    //按出入库时间时显示的排序图标
    private View mOutAmountSortImg;
    private View mInQtySortImg;
    private View mInAmountImg;

    /**
     * The menu is built once and reused; the dismiss listener leaves the sort label highlighted
     * only while the mode is not in/out date, the default.
     */
    private void showDateSortPopu() {
        if (mDateSortPopu == null) {
            mDateSortPopu = new DropMenuPopu(this);
            mDateSortPopu.addDimView(mRvLayout);
            mDateSortPopu.initItems("按下单时间", "按发货时间", "按出入库时间");
            mDateSortPopu.setTag("排序");
            mDateSortPopu.setOnItemClickListener(onItemClickListener);
            mDateSortPopu.setOnDismissListener(() -> mSortText.setSelected(!mSortText.getText().toString().equals("按出入库时间")));
        }
        mSortText.setSelected(true);
        // Order date is the fallback checked item when timeType matches none of the three known
        // values.
        String checkedItem = "按下单时间";
        if (mCurRequestModel.timeType.equals("order_date")) {
            checkedItem = "按下单时间";
        } else if (mCurRequestModel.timeType.equals("send_date")) {
            checkedItem = "按发货时间";
        } else if (mCurRequestModel.timeType.equals("io_date")) {
            checkedItem = "按出入库时间";
        }
        mDateSortPopu.setCheckItem(checkedItem);

        mDateSortPopu.showAsDropDown(mDateSortBtn);
    }

    /**
     * Built once and reused; after it closes the date label stays highlighted unless the range is
     * today.
     */
    private void showDateChoosePopu() {
        if (mDateChoosePopu == null) {
            mDateChoosePopu = new DropMenuPopu(this);
            mDateChoosePopu.addDimView(mRvLayout);
            mDateChoosePopu.initItems("今天", "昨天", "近7天", "近30天", "本月", "自定义");
            mDateChoosePopu.setTag("日期");
            mDateChoosePopu.setOnItemClickListener(onItemClickListener);
            mDateChoosePopu.setOnDismissListener(() -> {
                String text = mDateText.getText().toString();
                mDateText.setSelected(!text.equals("今天"));
            });
        }
        mDateText.setSelected(true);

        String dateStr = mCurRequestModel.dateStr;
        // Custom ranges are stored as "MM.DD-MM.DD" by the date picker and always hold a dash,
        // while preset labels hold none, so any dash means the custom item.
        if (dateStr.contains("-")) {//自定义
            dateStr = "自定义";
        }
        mDateChoosePopu.setCheckItem(dateStr);
        // Anchored below the sort button, like the other two menus, so all three drop from the
        // same place.
        mDateChoosePopu.showAsDropDown(mDateSortBtn);
    }


    /**
     * The filter popup is created once; on commit it returns a model that replaces the active
     * tab's model, and mCurRequestModel then points at that same object.
     */
    private void showFilterPopu() {
        if (mFilterPopu == null) {
            mFilterPopu = new InoutReportFilterPopu(this);
            mFilterPopu.addDimView(mRvLayout);
            mFilterPopu.setOnCommitListener(o -> {
                if (mCurAdapter == mGoodsAdapter) {
                    mGoodsRequestModel = (InoutReportRequestModel) o;
                } else {
                    mCustomerRequestModel = (InoutReportRequestModel) o;
                }
                mCurRequestModel = (InoutReportRequestModel) o;
                mCurRequestModel.pageIndex = 1;
                getData(-1);
            });
            // After closing, the highlight is worked out again from the model, so a cancelled
            // popup does not leave the button selected.
            mFilterPopu.setOnDismissListener(() -> setFilterSelect());
        }
        mFilterBtn.setSelected(true);
        // Binds the current tab's model each time, so the popup shows that tab's own filters.
        mFilterPopu.bindData(mCurRequestModel);
        mFilterPopu.showAsDropDown(mDateSortBtn);
    }

    /**
     * Derives the sort label from timeType, falling back to order date; only in/out date mode
     * shows the return columns, the three extra header sort icons and the adapters' in/out
     * columns.
     */
    private void setSortText() {
        String sortText = "按下单时间";
        if (mCurRequestModel.timeType.equals("order_date")) {
            sortText = "按下单时间";
        } else if (mCurRequestModel.timeType.equals("send_date")) {
            sortText = "按发货时间";
        } else if (mCurRequestModel.timeType.equals("io_date")) {
            sortText = "按出入库时间";
        }
        mOutAmountSortImg.setVisibility(sortText.equals("按出入库时间") ? View.VISIBLE : View.GONE);
        mInQtySortImg.setVisibility(sortText.equals("按出入库时间") ? View.VISIBLE : View.GONE);
        mInAmountImg.setVisibility(sortText.equals("按出入库时间") ? View.VISIBLE : View.GONE);

        boolean isSelectIoDate = sortText.equals("按出入库时间");
        // Only the visible tab's adapter and return columns are updated; the other tab is updated
        // when the tab switch calls this again.
        if (mCurAdapter == mGoodsAdapter) {
            mGoodsAdapter.setIoDateShow(isSelectIoDate);
            mGoodsAdapter.notifyDataSetChanged();
            mReturnQtyView.setVisibility(isSelectIoDate ? View.VISIBLE : View.GONE);
            mReturnAmountView.setVisibility(isSelectIoDate ? View.VISIBLE : View.GONE);
        } else {
            mCustomerAdapter.setIoDateSort(isSelectIoDate);
            mCustomerAdapter.notifyDataSetChanged();
            mDrpReturnQtyView.setVisibility(isSelectIoDate ? View.VISIBLE : View.GONE);
            mDrpReturnAmountView.setVisibility(isSelectIoDate ? View.VISIBLE : View.GONE);
        }

        // Highlighted when the mode differs from the default in/out date.
        mSortText.setSelected(!sortText.equals("按出入库时间"));
        mSortText.setText(sortText);
    }


    /**
     * Shows the stored date label, highlighted unless it is "今天" (today), the unfiltered default
     * look.
     */
    private void setDateText() {
        String text = mCurRequestModel.dateStr;
        mDateText.setSelected(!text.equals("今天"));
        mDateText.setText(text);
    }

    /**
     * The filter counts as active when a style id is set or any of the customer, shop or warehouse
     * id lists has entries; null and empty lists both count as none.
     */
    private void setFilterSelect() {
        if (StringUtil.isEmpty(mCurRequestModel.iId)
                && (mCurRequestModel.cusIds == null || mCurRequestModel.cusIds.size() <= 0)
                && (mCurRequestModel.shopIds == null || mCurRequestModel.shopIds.size() <= 0)
                && (mCurRequestModel.wmsCoIds == null || mCurRequestModel.wmsCoIds.size() <= 0)
        ) {
            mFilterBtn.setSelected(false);
        } else {
            mFilterBtn.setSelected(true);
        }
    }

    /**
     * On confirm the range is stored and reloaded from page 1, and the label changes only when
     * both dates are longer than five characters.
     */
    private void showDatePickerWindow() {
        datePickerWindow = new DatePickerWindow(this, mCurRequestModel.beginDate, mCurRequestModel.endDate, new DatePickerWindow.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String beginDate, String endDate) {
                mCurRequestModel.beginDate = beginDate;
                mCurRequestModel.endDate = endDate;
                mCurRequestModel.pageIndex = 1;
                getData(-1);
                if (beginDate.length() > 5 && endDate.length() > 5) {
                    // Example: "YYYY-MM-DD" loses its first five characters "YYYY-", leaving
                    // "MM-DD", which becomes "MM.DD"; the two ends join as "MM.DD-MM.DD", the dash
                    // that showDateChoosePopu treats as custom.
                    String showDate = beginDate.substring(5, beginDate.length()).replace("-", ".") + "-" + endDate.substring(5, endDate.length()).replace("-", ".");
                    mCurRequestModel.dateStr = showDate;
                    setDateText();
                }
            }
        });
        datePickerWindow.show();
        // Fills the picker with the current range after it is shown.
        datePickerWindow.initDate(mCurRequestModel.beginDate, mCurRequestModel.endDate);
    }


    //===========================数据请求==============================================
    private void getData(int position) {
        // The first argument is true for the goods tab or for export; position -1 sends the tab's
        // model, and any other position sends mSkuRequestModel.
        showProgress();
        ReportApi.getSttlReport(mTypeGroup.getCheckedRadioButtonId() == R.id.rbtn_left || position == -2, position == -1 ? mCurRequestModel : mSkuRequestModel, new OkHttpCallback<InoutReportModel>() {
            @Override
            public void onResponse(int success, InoutReportModel data, int tag) {
                dismissProgress();
                if (position == -1) {
                    // An empty first page clears both the list and the totals; an empty later page
                    // goes to the else branch and ends load-more.
                    if (data.datas == null && mCurRequestModel.pageIndex == 1) {
                        showToast("暂无数据");
                        bindQtyData(data);
                        mCurAdapter.setNewData(null);
                    } else {
                        // Rows are added only when the grouping is style or customer, so a model
                        // grouped another way shows no list rows.
                        if (mCurRequestModel.groupFld.equals("i_id") || mCurRequestModel.groupFld.equals("cus_id")) {
                            addData(data.datas);
                            bindQtyData(data);
                            // A page with fewer rows than the page size is the last one; for
                            // example, 12 rows at page size 20 end load-more.
                            if (data.datas == null || data.datas.size() < mCurRequestModel.pageSize) {
                                mCurAdapter.loadMoreEnd();
                            } else {
                                mCurAdapter.loadMoreComplete();
                            }
                        }
                    }
                } else if (position < 0) {
                    exportExcel(InoutReportActivity.this, data.datas);
                } else {
                    // Attaches SKU rows under the goods row at this index.
                    addChildData(data.datas, position);
                }
                // The refresh spinner stops whatever the branch, so pull-to-refresh never stays
                // spinning after a reply.
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(int statu, String msg, int tag, OkHttpRequest request) {
                super.onError(statu, msg, tag, request);
                dismissProgress();
                // Errors are shown the same way for list, child and export requests.
                JhtDialog.showError(InoutReportActivity.this, msg);
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
                // For list requests past page 1, the page index goes back by one so the
                // next load-more asks for the same page again.
                if (position == -1 && mCurRequestModel.pageIndex > 1) {
                    mCurRequestModel.pageIndex -= 1;
                    mCurAdapter.loadMoreFail();
                }
            }
        });
    }


    /**
     * The customer export uses its own endpoint with the SKU-level copy built in doExport, and the
     * reply list goes straight to exportExcel.
     */
    private void getSettlCustomerExportData() {
        showProgress();
        ReportApi.getSettlCustomerReportExportData(mSkuRequestModel, new OkHttpCallback<ArrayList<InoutGoodsModel>>() {
            @Override
            public void onResponse(int success, ArrayList<InoutGoodsModel> data, int tag) {
                dismissProgress();
                exportExcel(InoutReportActivity.this, data);
            }

            @Override
            public void onError(int statu, String msg, int tag, OkHttpRequest request) {
                super.onError(statu, msg, tag, request);
                dismissProgress();
                JhtDialog.showError(InoutReportActivity.this, msg);
            }
        });

    }


    private void addData(ArrayList<InoutGoodsModel> datas) {
        // On later pages the loop counts only group rows already shown, so expanded SKU children
        // do not shift the numbering; page 1 always starts at 0.
        List list = mCurAdapter.getData();
        int position = 0;
        if (list != null && list.size() > 0 && mCurRequestModel.pageIndex > 1) {
            for (Object object : list) {
                if (object instanceof GroupItem) {
                    // Example: page 2 after 20 groups, with one expanded to 3 children, counts 20,
                    // so the first new group gets position 20.
                    position += 1;
                }
            }
        }
        List<GroupItem> groupItems = new ArrayList<>();
        if (datas != null) {
            for (InoutGoodsModel model : datas) {
                GroupItem groupItem = new GroupItem();
                // Type 0 is a goods group row and type 2 a customer group row; SKU children use
                // type 1 in addChildData.
                groupItem.setType(mCurAdapter == mGoodsAdapter ? 0 : 2);
                groupItem.setData(model);
                groupItem.position = position;
                position += 1;
                groupItems.add(groupItem);
            }
        }
        // Page 1 replaces the list, which also drops any expanded children; later pages append.
        if (mCurRequestModel.pageIndex == 1) {
            mCurAdapter.setNewData(groupItems);
        } else {
            mCurAdapter.addData(groupItems);
        }
    }

    private void addChildData(ArrayList<InoutGoodsModel> datas, int position) {
        // Null data leaves the row collapsed with no children, so tapping it again fetches again.
        if (datas == null) {
            return;
        }
        // The position is the one tapped when the request started, which the adapter index must
        // still match when the reply arrives.
        GroupItem parentItem = (GroupItem) mCurAdapter.getData().get(position);
        List<ChildItem> childItems = new ArrayList<>();
        for (InoutGoodsModel model : datas) {
            ChildItem childItem = new ChildItem();
            childItem.setType(1);
            childItem.setParentItem(parentItem);
            childItem.setData(model);
            childItems.add(childItem);
        }
        // The children are linked to their parent before expand, which shows them right after the
        // row.
        parentItem.setSubItems(childItems);
        mCurAdapter.expand(position);
    }

    private void bindQtyData(InoutReportModel data) {
        // Totals go to the model of the tab that is active when the reply arrives, and are then
        // drawn.
        InoutReportQtyModel qtyModel = mCurAdapter == mGoodsAdapter ? mGoodsQtyModel : mCustomerQtyModel;
        qtyModel.cusIdQty = data.cusIdQty;
        qtyModel.lackQty = data.lackQty;
        qtyModel.outQty = data.outQty;
        qtyModel.purchaseQty = data.purchaseQty;
        qtyModel.outAmount = data.outAmount;
        setQtyText();
    }

    private void setQtyText() {
        InoutReportQtyModel qtyModel = mCurAdapter == mGoodsAdapter ? mGoodsQtyModel : mCustomerQtyModel;
        // Empty or missing totals show "0".
        mLessQtyText.setText(!StringUtil.isEmpty(qtyModel.lackQty) ? qtyModel.lackQty : "0");
        mDrpQtyText.setText(!StringUtil.isEmpty(qtyModel.cusIdQty) ? qtyModel.cusIdQty : "0");
        mSendQtyText.setText(!StringUtil.isEmpty(qtyModel.outQty) ? qtyModel.outQty : "0");
        mPurchaseQtyTv.setText(!StringUtil.isEmpty(qtyModel.purchaseQty) ? qtyModel.purchaseQty : "0");
        mOutAmountTv.setText(!StringUtil.isEmpty(qtyModel.outAmount) ? qtyModel.outAmount : "0");
    }

    private void exportExcel(Context context, List<InoutGoodsModel> datas) {
        // With no rows, nothing is written and the user sees "无可分享数据" (nothing to share).
        if (datas == null || datas.isEmpty()) {
            showToast("无可分享数据");
            return;
        }
        // Files go in the app cache directory under "jht/", which is created on first use.
        String excelPath = context.getCacheDir() + "/jht/";
        File dir = new File(excelPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The active tab decides the file name, sheet name, header row and writer, just as
        // mExportIndex did for the request.
        boolean isExportSku = mCurRequestModel == mGoodsRequestModel;
        // The name holds a yyyyMMddHHmmss time stamp, so exports made at least one second apart
        // get different files.
        excelFileName = (isExportSku ? "出库商品统计-" : "出库客户统计-") + DateUtil.getNowTime("yyyyMMddHHmmss") + ".xls";

        String[] skuArgs = new String[]{"款号", "颜色规格", "欠货客户数", "欠货数", "库存", "已发数", "采购在途"};
        String[] drpArgs = new String[]{"采购商", "店铺", "订单号", "款号", "商品名称", "颜色规格", "已发数", "欠货数", "业务员", "发货仓"};
        String[] args = drpArgs;
        if (isExportSku) {
            args = skuArgs;
        }
        String sheetName = isExportSku ? "商品统计" : "客户统计";
        String excelFile = excelPath + excelFileName;
        // The workbook and header row are created before the rows are written to the same path.
        ExcelUtil.initExcel(excelFile, sheetName, args);
        boolean success;
        if (isExportSku) {
            success = ExcelUtil.writeInoutSkuListToExcel(datas, excelFile, context);
        } else {
            success = ExcelUtil.writeInoutDrpListToExcel2(datas, excelFile, context);
        }
        if (success) {
            // fileUri, set only on success, is what shareFile hands to the share manager.
            fileUri = FileEKt.save2File(new File(excelFile), context, excelFileName);
        }
        // Message 0 shares the file and 1 shows the failure dialog; both go through mHandler.
        mHandler.sendEmptyMessage(!success ? 1 : 0);
    }

    /**
     * Closes the progress dialog, then shares the file on message 0 or shows "导出Excel失败" (Excel
     * export failed) on any other code.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();
            if (msg.what == 0) {
                shareFile();
            } else {
                JhtDialog.showError(InoutReportActivity.this, "导出Excel失败");
            }
        }
    };

    private void shareFile() {
        // Any exception while sharing is swallowed, so a failed share leaves the screen as it is.
        try {
            WechatShareManager manager = new WechatShareManager(this);
            manager.shareFile(fileUri, 0, excelFileName);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 105 returns goods search results: result code 0 carries a style, -1 carries a
        // SKU, and either one fills the filter popup's goods field.
        if (requestCode == 105 && data != null) {
            if (resultCode == 0) {
                //商品搜索结果
                final ProductModel model = (ProductModel) data.getSerializableExtra("productModel");
                if (model != null && mFilterPopu != null) {
                    // A style fills the label and style id and leaves the SKU id empty.
                    mFilterPopu.setGoodsText(model.iId, model.iId, "");
                }
            } else if (resultCode == -1) {
                //款色
                final SkuCheckModel skuCheckModel = (SkuCheckModel) data.getSerializableExtra("sku");
                if (mFilterPopu != null && skuCheckModel != null) {
                    // A SKU shows its style and property values, leaves the style id empty and
                    // sets the SKU id.
                    mFilterPopu.setGoodsText(skuCheckModel.iId + " " + skuCheckModel.propertiesValue, "", skuCheckModel.skuId);
                }
            }
        } else if (requestCode == 99 && resultCode == RESULT_OK) {//客户选择
            DrpModel drpModel = (DrpModel) data.getSerializableExtra("drpModel");
            if (mFilterPopu != null) {
                mFilterPopu.setDrpModel(drpModel);
            }
        }
    }


}
