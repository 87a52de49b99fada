/*
 * Shows a business-analysis report screen: a date strip, shop and discount filters, summary
 * figures, a line chart and, for custom date ranges, a per-row list. Filter state lives in one
 * shared ReportRequestModel. The date strip, the shop popup and the discount menu each change it
 * and then call getData, which posts it through ReportApi. A successful response is cached in
 * mReportResultModel and pushed into the summary texts, chart and adapter by bindData. Tab clicks
 * and profit-type changes only re-render from that cached result, without a new request.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.tortarel.JustErp.lib.style.view.BottomItemWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MulCheckPopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.BusinessReportItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.BusinessReportModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.home.adapter.JyfxAdapter;
import com.tortarel.juhuotong.speed.ui.home.popu.ChartUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 经营分析
 */
public class JyfxActivity extends BaseActivity {

    /**
     * Date strip; its choices rewrite the dates and date type in mRequestModel and trigger a
     * reload.
     */
    private HorDateView mHorDateView;

    private RelativeLayout mContentLayout;

    /**
     * Single request object shared by every filter; created in initView, filled from the intent in
     * initDa, then changed by the listeners before each getData.
     */
    private ReportRequestModel mRequestModel;
    private View mFreeBtn;
    private TextView mFreeText;
    private View mChooseProfitTypeBtn;
    private TextView mProfitTypeText;

    private View mLeftFocusBgView;
    private View mCenterFocusBgView;
    private View mRightFocusBgView;

    private View mLeftLayout;
    private View mCenterLayout;
    private View mRightLayout;

    private TextView mSaleAmountText;
    private TextView mSaleQty;
    private TextView mReturnAmount;
    private TextView mReturnQtyText;
    private TextView mProfitText;
    private TextView mOrderQtyText;
    private TextView mRatioText;

    private TextView mTipNameText;
    private LineChart mLineChart;
    private TextView mQtyTitleText;
    private TextView mAmountTitleText;

    private View mShopBtn;
    private TextView mShopText;
    /**
     * Shop list captured when the view is built.
     */
    private ArrayList<ShopModel> mShopList;
    /**
     * Built lazily on the first shop-button click and reused after that, so its check states are
     * only seeded from shopIds once.
     */
    private MulCheckPopu chooseShopPopu;

    private RecyclerView mRecyclerView;
    private JyfxAdapter mAdapter;
    /**
     * Active statistics tab, one of "left" (sales), "center" (returns) or "right" (profit); it
     * picks the chart series and the adapter's show type.
     */
    private String mTag = "left";

    /**
     * Last successful response; it stays null until the first load succeeds, and the render
     * methods do nothing while it is null.
     */
    private BusinessReportModel mReportResultModel;
    /**
     * Series currently drawn on the chart; the x-axis formatter reads it to label each index, so
     * it must match the data handed to the chart.
     */
    ArrayList<BusinessReportItemModel> mLineList;
    private View mRvTopLayout;


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs ChartUtil's chart cleanup after the base class has handled destruction.
        ChartUtil.fixMoveViewJobChartMemoryLeaks();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jyfx);
        // Order matters: initView creates mRequestModel and the views, initDa fills the request
        // from the intent, initListener reads the filled shopIds to set the shop button's selected
        // state, and getData sends the first request.
        initView();
        initDa();
        initListener();

        getData();
    }

    private void initView() {
        initTitleLayout("经营分析");

        mRequestModel = new ReportRequestModel();
        mHorDateView = (HorDateView) findViewById(R.id.hor_date);
        mContentLayout = (RelativeLayout) findViewById(R.id.layout_content);

        mFreeBtn = findViewById(R.id.layout_free);
        mFreeText = (TextView) findViewById(R.id.tv_free);

        mChooseProfitTypeBtn = findViewById(R.id.layout_profit_type);
        // Only the "super" version can switch between profit types; elsewhere the button stays
        // INVISIBLE, so it keeps its space in the layout.
        mChooseProfitTypeBtn.setVisibility(UserConfigManager.getVersionIsSupper() ? View.VISIBLE : View.INVISIBLE);
        mProfitTypeText = (TextView) findViewById(R.id.tv_profit_type);
        mLeftFocusBgView = findViewById(R.id.bg_left_focus);
        mCenterFocusBgView = findViewById(R.id.bg_center_focus);
        mRightFocusBgView = findViewById(R.id.bg_right_focus);

        mLeftLayout = findViewById(R.id.layout_left);
        mCenterLayout = findViewById(R.id.layout_center);
        mRightLayout = findViewById(R.id.layout_right);
        mLeftLayout.setSelected(true);

        mSaleAmountText = (TextView) findViewById(R.id.tv_sale_amount);
        mSaleQty = (TextView) findViewById(R.id.tv_sale_qty);
        mReturnAmount = (TextView) findViewById(R.id.tv_return_amount);
        mReturnQtyText = (TextView) findViewById(R.id.tv_return_qty);
        mProfitText = (TextView) findViewById(R.id.tv_profit);
        mOrderQtyText = (TextView) findViewById(R.id.tv_order_qty);
        mRatioText = (TextView) findViewById(R.id.tv_ratio);

        mTipNameText = (TextView) findViewById(R.id.tv_tip_name);
        mQtyTitleText = (TextView) findViewById(R.id.tv_title_qty);
        mAmountTitleText = (TextView) findViewById(R.id.tv_title_amount);
        mLineChart = (LineChart) findViewById(R.id.linechart);
        ChartUtil.initLineChart(mLineChart, new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The chart x value is the index into mLineList; indices outside the list, or a
                // null list, fall back to the raw float text.
                int index = (int) value;
                if (mLineList != null && index > -1 && index < mLineList.size()) {
                    BusinessReportItemModel model = mLineList.get(index);
                    String date = "";
                    if (model != null) {
                        date = model.date;
                        // Dates starting with "20" and holding exactly one dot are split and put
                        // on two lines with the part after the dot first, e.g. "2023.05" becomes
                        // "05\n2023".
                        if (date.startsWith("20")) {
                            String[] split = date.split("\\.");
                            if (split != null && split.length == 2) {
                                date = split[1] + "\n" + split[0];
                            }
                        } else if (date.length() > 9) {
                            // Long labels are split at the midpoint and the middle character is
                            // dropped, e.g. "01.01-01.31" (length 11, half 5) gives "01.01", then
                            // "\n|\n", then "01.31".
                            int length = date.length() / 2;
                            date = date.substring(0, length) + "\n|\n" + date.substring(length + 1, date.length());
                        }
                    }
                    return date;
                }
                return value + "";
            }
        });
        // Adds padding on the chart's top, right and bottom edges so that labels spread over
        // several lines have room.
        mLineChart.setExtraOffsets(0, 20f, 20f, 20);

        mShopList = ShopGroupManager.getInstance().getShopList();
        mShopBtn = findViewById(R.id.layout_shop);
        mShopText = (TextView) findViewById(R.id.tv_shop);
        ImageView shopImage = findViewById(R.id.iv_shop);
        ViewGroup.LayoutParams layoutParams = shopImage.getLayoutParams();
        // Outside the super version the shop icon becomes a 14dp lock icon; the click handler then
        // sends the user to the version-detail screen instead of opening the popup.
        if (!UserConfigManager.getVersionIsSupper()){
            layoutParams.height = layoutParams.width = IntEKt.dp2px(14);
            shopImage.setLayoutParams(layoutParams);
            shopImage.setImageResource(R.drawable.icon_lock);
        }

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new JyfxAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRvTopLayout = findViewById(R.id.layout_rv_top);
        // The shop filter is hidden entirely when the user config says shops are not shown.
        mShopBtn.setVisibility(UserConfigManager.getIsShowShop() ? View.VISIBLE : View.GONE);
    }

    private void initDa() {
        mRequestModel.dateType = getIntent().getStringExtra("date_type");
        mRequestModel.beginDate = getIntent().getStringExtra("begin_date");
        mRequestModel.endDate = getIntent().getStringExtra("end_date");
        mRequestModel.dateTypeStr = getIntent().getStringExtra("date_type_str");

        // The warehouse and shop filters arrive as serializable lists and may be null; the shop
        // popup and the commit handler both allow for a null shopIds.
        mRequestModel.wmsCoIds = (ArrayList<String>) getIntent().getSerializableExtra("wmsCoIds");
        mRequestModel.shopIds = (ArrayList<String>) getIntent().getSerializableExtra("shopIds");

        // The value "昨天" is passed to the date strip as "自定义", while beginDate and endDate are
        // kept as received.
        if (mRequestModel.dateTypeStr.equals("昨天"))
            mRequestModel.dateTypeStr = "自定义";

        mHorDateView.initData(mRequestModel.dateTypeStr
                , -2, mRequestModel.beginDate, mRequestModel.endDate, 0);
    }

    private void initListener() {

        mShopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When gotoVersionDetailActivity returns true it has taken over the click, so the
                // popup is not shown.
                if (VersionDetailManager.gotoVersionDetailActivity(JyfxActivity.this,"多店铺")){
                    return;
                }
                showShopPopu();
            }
        });
        // The button starts in the selected state only when the intent already supplied at least
        // one shop id.
        mShopBtn.setSelected(mRequestModel != null && mRequestModel.shopIds != null && !mRequestModel.shopIds.isEmpty());

        mHorDateView.setOnDateChooseListener(new HorDateView.OnDateChooseListener() {
            @Override
            public void onDateChoose(String dateTypeStr, String beginDate, String endDate) {
                mRequestModel.dateTypeStr = dateTypeStr;
                // Only "day", "month" and "Custom" (in any letter case) pass through as the
                // request's dateType; any other choice is sent as "Custom". For example "week"
                // gives dateType "Custom", while dateTypeStr keeps "week".
                String dateType = "Custom";
                if (dateTypeStr.equalsIgnoreCase("day") ||
                        dateTypeStr.equalsIgnoreCase("month") ||
                        dateTypeStr.equalsIgnoreCase("Custom")) {
                    dateType = dateTypeStr;
                }
                mRequestModel.dateType = dateType;
                mRequestModel.beginDate = beginDate;
                mRequestModel.endDate = endDate;
                getData();
            }
        });
        mFreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen text itself is the state: getData reads mFreeText to set
                // calcFreeAmount.
                showMenuPop(mFreeBtn, mFreeText, "含优惠", "不含优惠");
            }
        });
        mChooseProfitTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is checked again on click, as well as in the button's visibility,
                // before the menu opens.
                if (UserConfigManager.getVersionIsSupper())
                    showMenuPop(mChooseProfitTypeBtn, mProfitTypeText, "当前成本毛利", "毛利");
            }
        });
    }

    private void showMenuPop(final View dropView, final TextView typeText, String... strs) {
        new BottomItemWindow(this, new BottomItemWindow.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                typeText.setText(item);
                // The discount choice changes the request, so paging restarts at 1 and the data is
                // fetched again. The profit-type choice only picks between two values already in
                // the cached result, so it re-renders locally, and the chart is redrawn only when
                // the profit tab is the one showing that series.
                if (dropView == mFreeBtn) {
                    mRequestModel.pageIndex = 1;
                    getData();
                } else {
                    setProfitText();
                    if (mTag.equals("right"))
                        setChartData();
                }
            }

            @Override
            public boolean onItemLongClick(String item) {
                return false;
            }
        }, strs).show();
    }

    /**
     * 切换统计项，view 的 tag 为 left / center / right
     */
    public void onFocusClick(View view) {
        String tag = (String) view.getTag();
        boolean showCostPrice = UserConfigManager.getIsShowCostPrice();

        // The profit tab is refused before any view state changes, and mTag keeps the previous
        // tab, so later refreshes still use that tab's series.
        if (tag.equals("right") && !showCostPrice) {
            showToast("无权限查看");
            return;
        }
        mTag = tag;

        // Each of the three focus backgrounds and item layouts is driven from mTag, so exactly one
        // tab looks active.
        mLeftFocusBgView.setVisibility(mTag.equals("left") ? View.VISIBLE : View.GONE);
        mCenterFocusBgView.setVisibility(mTag.equals("center") ? View.VISIBLE : View.GONE);
        mRightFocusBgView.setVisibility(mTag.equals("right") ? View.VISIBLE : View.GONE);
        // 显示 item 选中样式
        mLeftLayout.setSelected(mTag.equals("left"));
        mCenterLayout.setSelected(mTag.equals("center"));
        mRightLayout.setSelected(mTag.equals("right"));
        mAdapter.setShowType(mTag);

        switch (mTag) {
            // 销售
            case "left":
                mQtyTitleText.setText("销售件数");
                mAmountTitleText.setText("销售金额");
                mTipNameText.setText("销售金额趋势");
                break;
            // 退货
            case "center":
                mQtyTitleText.setText("退货件数");
                mAmountTitleText.setText("退货金额");
                mTipNameText.setText("退货金额趋势");
                break;
            // 毛利
            case "right":
                mQtyTitleText.setText("订单数");
                mAmountTitleText.setText("毛利");
                mTipNameText.setText("毛利趋势");
                break;

        }

        // The list is only visible for custom date ranges (see bindData), so the adapter is
        // refreshed for the new show type only in that case.
        if (mRequestModel.dateType.equalsIgnoreCase("Custom")) {
            mAdapter.notifyDataSetChanged();
        }

        // Changing tab swaps the chart series and resets the ratio text to that series' last
        // point.
        setChartData();
    }

    public void showShopPopu() {
        if (chooseShopPopu == null) {
            ArrayList<ShopModel> shopList = ShopGroupManager.getInstance().getShopList();

            List<MulCheckModel> models = new ArrayList<>();
            // Each shop becomes a check item, pre-checked when its shopId appears in the request's
            // current shopIds.
            for (ShopModel shopModel : shopList) {
                MulCheckModel model = new MulCheckModel(shopModel.shopName, shopModel, false);

                if (mRequestModel.shopIds != null && !mRequestModel.shopIds.isEmpty()) {
                    ArrayList<String> temps = new ArrayList<>(mRequestModel.shopIds);
                    for (String shopId : temps) {
                        if (shopModel.shopId.equals(shopId)) {
                            model.isChecked = true;
                            temps.remove(shopId);
                            break;
                        }
                    }
                }
                models.add(model);
            }

            chooseShopPopu = new MulCheckPopu(JyfxActivity.this);
            chooseShopPopu.addDimView(mContentLayout);
            chooseShopPopu.setFlag("店铺");
            chooseShopPopu.setModels(models);

            chooseShopPopu.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object data, String flag) {
                    // The popup hands back its checked items; shopIds is rebuilt from their
                    // ShopModel data, so an empty or null selection leaves an empty list.
                    ArrayList<MulCheckModel> checkModels = (ArrayList<MulCheckModel>) data;

                    if (mRequestModel.shopIds == null)
                        mRequestModel.shopIds = new ArrayList<>();

                    mRequestModel.shopIds.clear();
                    if (checkModels != null) {
                        for (MulCheckModel checkModel : checkModels) {
                            ShopModel shopModel = (ShopModel) checkModel.data;
                            mRequestModel.shopIds.add(shopModel.shopId);
                        }
                    }
                    // A new shop selection restarts paging at 1 before fetching again.
                    mRequestModel.pageIndex = 1;
                    getData();
                }
            });

            chooseShopPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Once the popup closes, the button's highlight again shows whether any shop
                    // filter is in effect.
                    mShopBtn.setSelected(mRequestModel != null && mRequestModel.shopIds != null && !mRequestModel.shopIds.isEmpty());
                }
            });
        }

        chooseShopPopu.showAsDropDown(mShopBtn);
        // Keeps the button highlighted while the popup is open; the dismiss listener recomputes it
        // afterwards.
        mShopBtn.setSelected(true);
    }


    private void getData() {
        showProgress();
        // The discount flag is taken from the current menu text on every request, so the default
        // text in the layout decides the first load.
        mRequestModel.calcFreeAmount = mFreeText.getText().toString().equals("含优惠");

        ReportApi.getBusinessAnalysisReport(mRequestModel, new OkHttpCallback<BusinessReportModel>() {
            @Override
            public void onResponse(int actionId, BusinessReportModel result, int operationId) {
                dismissProgress();
                // The whole result replaces the cached one; on error the previous result and the
                // screen stay as they were, and only an error dialog appears.
                mReportResultModel = result;
                bindData();
            }

            @Override
            public void onError(int actionId, String errorMsg, int errorCode, OkHttpRequest request) {
                super.onError(actionId, errorMsg, errorCode, request);
                dismissProgress();
                JhtDialog.showError(JyfxActivity.this, errorMsg);
            }
        });

    }

    private void bindData() {
        if (mReportResultModel != null) {
            String zero = "0";
            // Any null summary field is shown as "0" rather than left blank.
            mSaleAmountText.setText(mReportResultModel.saleAmount == null ? zero : mReportResultModel.saleAmount);
            mSaleQty.setText(mReportResultModel.saleQty == null ? zero : mReportResultModel.saleQty);
            mReturnAmount.setText(mReportResultModel.returnAmount == null ? zero : mReportResultModel.returnAmount);
            mReturnQtyText.setText(mReportResultModel.returnQty == null ? zero : mReportResultModel.returnQty);
            setProfitText();

            mOrderQtyText.setText(mReportResultModel.orderCount == null ? zero : mReportResultModel.orderCount);

            setChartData();

            // The detail list and its header show only when dateType is exactly "Custom", which
            // onDateChoose ensures for every non-day, non-month choice.
            mRecyclerView.setVisibility(mRequestModel.dateType.equals("Custom") ? View.VISIBLE : View.GONE);
            mRvTopLayout.setVisibility(mRequestModel.dateType.equals("Custom") ? View.VISIBLE : View.GONE);
            mAdapter.setNewData(mReportResultModel.items);
        }
    }

    private void setProfitText() {
        if (mReportResultModel == null) {
            return;
        }
        String zero = "0";
        String unShowText = "**";
        boolean showCostPrice = UserConfigManager.getIsShowCostPrice();

        // The profit type follows the selected menu text: "当前成本毛利" shows costProfitAmount, any
        // other text shows profitAmount. Without permission to view cost prices, either value is
        // masked as "**".
        if (mProfitTypeText.getText().toString().equals("当前成本毛利")) {
            String costProfitAmount = mReportResultModel.costProfitAmount != null ? mReportResultModel.costProfitAmount : zero;
            mProfitText.setText(showCostPrice ? costProfitAmount : unShowText);
        } else {
            String profitAmount = mReportResultModel.profitAmount != null ? mReportResultModel.profitAmount : zero;
            mProfitText.setText(showCostPrice ? profitAmount : unShowText);
        }
    }

    private void setChartData() {
        if (mReportResultModel != null) {
            // The series comes from the active tab, and on the profit tab also from the
            // profit-type text; the same rule sets the axis labels, because the formatter reads
            // mLineList.
            if (mTag.equals("left")) {
                mLineList = mReportResultModel.saleAmountItems;
            } else if (mTag.equals("center")) {
                mLineList = mReportResultModel.returnAmountItems;
            } else if (mTag.equals("right")) {
                if (mProfitTypeText.getText().toString().equals("当前成本毛利")) {
                    mLineList = mReportResultModel.costProfitAmountItems;
                } else {
                    mLineList = mReportResultModel.profitAmountItems;
                }
            }

            ChartUtil.setLineChartData(mLineChart, mLineList);

            // The ratio shows the most recent point, the last item of the series; with an empty or
            // null series the previous ratio text stays.
            if (mLineList != null && mLineList.size() > 0) {
                BusinessReportItemModel reportItemModel = mLineList.get(mLineList.size() - 1);
                setRatioText(reportItemModel);
            }

            // The listener is set again on each redraw; it expects every chart Entry to carry its
            // BusinessReportItemModel as data, so that tapping a point shows that point's ratio.
            mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    BusinessReportItemModel data = (BusinessReportItemModel) e.getData();
                    setRatioText(data);
                }

                @Override
                public void onNothingSelected() {
                }
            });
        }
    }

    private void setRatioText(BusinessReportItemModel model) {
        mRatioText.setText(model.ringRatio);

        // Red is used only when ringRatio parses as a decimal and is negative, e.g. "-3.5";
        // positive, zero or non-numeric values are shown in green.
        if (StringUtil.isDecimal(model.ringRatio) && StringUtil.toDouble(model.ringRatio) < 0) {
            mRatioText.setTextColor(Color.parseColor("#F95757"));
        } else {
            mRatioText.setTextColor(Color.parseColor("#20CD69"));
        }
    }
}
