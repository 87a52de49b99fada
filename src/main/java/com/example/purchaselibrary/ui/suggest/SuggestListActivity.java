/*
 * Loads purchase suggestions for sold SKUs from PurchaseOrder.aspx ("PurchaseSaleList") and shows
 * them in a pull-to-refresh list. A single SuggestRequestModel holds the filter state: the date
 * dropdown and the two label dropdowns write into it, and each change reloads the list with the
 * whole model serialized as JSON. Label and supplier lists are fetched lazily on the first tap and
 * cached in fields, so later taps reuse them. A row's mark-date button posts an arrival date for
 * that SKU. The commit button picks a supplier and opens SuggestTakeGoodsActivity with the current
 * filters; an OK result from it reloads the list.
 */
package com.example.purchaselibrary.ui.suggest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.SuggestSkuAdapter;
import com.example.purchaselibrary.model.OnCommitListener;
import com.example.purchaselibrary.model.OnItemChooseListener;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.model.SuggestRequestModel;
import com.example.purchaselibrary.model.ZoneSupplierModel;
import com.example.purchaselibrary.popu.ChangeSupplierPopu;
import com.example.purchaselibrary.popu.LabelsPopu;
import com.example.purchaselibrary.popu.MarkLessGoodsPopu;
import com.example.purchaselibrary.popu.PullDownItemPopu;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.JustRequestUtil;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class SuggestListActivity extends BaseActivity implements View.OnClickListener {
    private SuggestSkuAdapter mAdapter;
    /**
     * Shared filter state: read by getSuggestList, edited by the label and date popups, and passed
     * whole to SuggestTakeGoodsActivity. It starts as a fresh default instance.
     */
    private SuggestRequestModel mRequestModel = new SuggestRequestModel();
    private RelativeLayout mContentLayout;
    private RecyclerView mRecyclerView;
    private TextView mDateText;
    private TextView mLabelsText;
    private TextView mNoLabelsText;
    private View mDateBtn;
    private View mLabelsBtn;
    private View mNoLabelsBtn;
    private View mCommitBtn;
    private SmartRefreshLayout mRefreshLayout;
    private MarkLessGoodsPopu mMarkLessGoodsPopu;

    /**
     * Cache of all labels from SearchOrderLabels; stays null until the first successful fetch, and
     * a null or empty value makes the label buttons fetch again.
     */
    private ArrayList<String> mAllLabelsArray;
    private List<ZoneSupplierModel> mZoneModels = new ArrayList<>();
    /**
     * Supplier cache from PurchaseSaleSupplier; once it is non-empty, the commit button reuses it
     * instead of asking the server again.
     */
    ArrayList<SupplierModel> mSupplierModels;

    /**
     * initView must run before initListener, because the listeners attach to views and the adapter
     * created there. The first load then uses the default request model.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_list);

        initView();
        initListener();

        getSuggestList();
    }

    private void initView() {
        initTitleLayout("已售采购建议");

        mContentLayout = findViewById(R.id.layout_content);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SuggestSkuAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Shown by the adapter whenever its data is empty, such as when a query returns no rows.
        mAdapter.setEmptyView(R.layout.layout_empty_purchase);


        mDateBtn = findViewById(R.id.layout_date);
        mLabelsBtn = findViewById(R.id.layout_labels);
        mNoLabelsBtn = findViewById(R.id.layout_no_labels);
        mCommitBtn = findViewById(R.id.btn_commit);

        mDateText = findViewById(R.id.tv_date);
        mLabelsText = findViewById(R.id.tv_labels);
        mNoLabelsText = findViewById(R.id.tv_no_labels);

        mRefreshLayout = findViewById(R.id.refreshlayout);
    }

    private void initListener() {
        mDateBtn.setOnClickListener(this);
        mLabelsBtn.setOnClickListener(this);
        mNoLabelsBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        // Pull-to-refresh reruns the same query with whatever filters are currently in
        // mRequestModel.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getSuggestList();
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<SkuModel> data = mAdapter.getData();
                // Ignores clicks whose position is outside the current data, such as an index from
                // a list replaced since the click.
                if (data == null || position >= data.size() || position < 0) {
                    return;
                }
                SkuModel model = data.get(position);
                // Only the mark-date child view reacts. Its row model is wrapped in a one-item
                // list, because the popup path takes a list of SKUs.
                if (view.getId() == R.id.tv_mark_date) {
                    ArrayList<SkuModel> skuModels = new ArrayList<>();
                    skuModels.add(model);
                    showMarkLessGoodsPopu(skuModels);
                }
            }
        });
    }

    /**
     * Builds a new popup on each call. A date received from it closes the popup and forwards the
     * date with the same SKU list to markArriveDate. An empty list only shows a toast, and the
     * popup is never shown.
     */
    private void showMarkLessGoodsPopu(ArrayList<SkuModel> mSelectedSkus) {
        mMarkLessGoodsPopu = new MarkLessGoodsPopu(this);
        mMarkLessGoodsPopu.setOnReceiveDateListener(new MarkLessGoodsPopu.OnReceiveDateListener() {
            @Override
            public void onReceiveDate(String date) {
                mMarkLessGoodsPopu.dismiss();
                markArriveDate(date, mSelectedSkus);
            }
        });
        if (mSelectedSkus.isEmpty()) {
            showToast("请至少选择一条明细");
            return;
        }
        mMarkLessGoodsPopu.show(Gravity.BOTTOM);
    }

    /**
     * Sends one request for all given SKUs. A single object with po_id "0" holds an items array,
     * where each entry carries poi_id, sku_id and the chosen delivery_date.
     */
    private void markArriveDate(String date, ArrayList<SkuModel> mSelectedSkus) {
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("po_id", "0");
        JSONArray array = new JSONArray();
        for (SkuModel skuModel : mSelectedSkus) {
            JSONObject item = new JSONObject();
            item.put("poi_id", skuModel.poi_id);
            item.put("sku_id", skuModel.sku_id);
            item.put("delivery_date",date);
            array.add(item);
        }
        object.put("items", array);
        // The whole object goes as one JSON string, the only element of the parameter list passed
        // to post.
        list.add(object.toJSONString());
        showProgress();
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "SetTakeSkuArrivalTime", list, new RequestCallBack() {

            @Override
            public void onSuccess(Object o, String msg) {
                // The models are the instances taken from the adapter's data, so setting
                // delivery_date here and calling notifyDataSetChanged shows the new date without
                // reloading the list.
                for (SkuModel skuModel : mSelectedSkus) {
                    skuModel.delivery_date=date;
                }
                mAdapter.notifyDataSetChanged();
                dismissProgress();
                showToast("标记成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(SuggestListActivity.this, msg);
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == mDateBtn) {
            showDateChoosePopu();
        } else if (v == mLabelsBtn) {
            if (mAllLabelsArray != null && !mAllLabelsArray.isEmpty()) {
                showLabelsPopu(0);
            } else {
                getLabels(0);
            }
        } else if (v == mNoLabelsBtn) {
            if (mAllLabelsArray != null && !mAllLabelsArray.isEmpty()) {
                showLabelsPopu(1);
            } else {
                getLabels(1);
            }
        } else if (v == mCommitBtn) {
            // The supplier list is fetched once. An empty or null response leaves nothing cached,
            // so the next tap asks again.
            if (mSupplierModels != null && mSupplierModels.size() > 0) {
                showSupplierPopu(mSupplierModels);
            } else {
                getSuggestSuppliers();
            }
        }
    }


    LabelsPopu mLabelsPopu;

    /**
     * One LabelsPopu serves both label buttons. Its listeners are replaced on every call, so the
     * captured type always matches the button just tapped.
     */
    private void showLabelsPopu(int type) {
        if (mLabelsPopu == null) {
            mLabelsPopu = new LabelsPopu(this);
            mLabelsPopu.setDimView(mContentLayout);
        }
        mLabelsPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setLabelTextSelected(type, false);
                // After closing, the button stays highlighted only while its filter string is
                // non-empty; otherwise the highlight set when opening is cleared.
                String s = type == 0 ? mRequestModel.labels : mRequestModel.nolabels;
                setLabelTextSelected(type, !StringUtil.isEmpty(s));
            }
        });
        mLabelsPopu.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object object) {
                ArrayList<String> list = (ArrayList<String>) object;
                // Joins the chosen labels with commas, so ["A","B"] becomes "A,B". A null or empty
                // selection gives "", which clears that filter before the list reloads.
                String commitStr = "";
                if (list != null && !list.isEmpty())
                    commitStr = StringUtil.listToString(list, ",");

                setLabelsText(type, commitStr);
                getSuggestList();
            }
        });
        mLabelsPopu.setLabelsArray(mAllLabelsArray);
        mLabelsPopu.showAsDropDown(mLabelsBtn);
        // Pre-selects the labels already stored for this type, so reopening shows the current
        // filter.
        mLabelsPopu.setSelectedText(type == 0 ? mRequestModel.labels : mRequestModel.nolabels);
        setLabelTextSelected(type, true);
    }

    private void setLabelsText(int type, String labelStr) {
        if (type == 0)
            mRequestModel.labels = labelStr;
        else
            mRequestModel.nolabels = labelStr;
    }

    private void setLabelTextSelected(int type, boolean isSelected) {
        if (type == 0)
            mLabelsBtn.setSelected(isSelected);
        else
            mNoLabelsBtn.setSelected(isSelected);
    }

    PullDownItemPopu mPullDownItemPopu;

    /**
     * Built and wired only once, then reused on every tap.
     */
    private void showDateChoosePopu() {
        if (mPullDownItemPopu == null) {
            mPullDownItemPopu = new PullDownItemPopu(this);
            mPullDownItemPopu.setItemTextArray("全部", "自定义");
            mPullDownItemPopu.setDimView(mContentLayout);
            mPullDownItemPopu.setCheckItem("全部");
            mPullDownItemPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Keeps the date button highlighted while its text is anything other than the
                    // placeholder, meaning a custom range is active.
                    mDateText.setSelected(!mDateText.getText().equals("付款时间"));
                }
            });
            mPullDownItemPopu.setOnItemChooseListener(new OnItemChooseListener() {
                @Override
                public void onItemChoose(String itemStr) {
                    // "全部" clears both dates and resets the placeholder before reloading. Any
                    // other item, here "自定义", opens the range picker.
                    if (itemStr.equals("全部")) {
                        mDateText.setText("付款时间");
                        mDateText.setSelected(false);
                        mRequestModel.begin_order_date = "";
                        mRequestModel.end_order_date = "";
                        getSuggestList();
                    } else
                        showDatePickerWindow();
                }
            });
        }
        mPullDownItemPopu.showAsDropDown(mDateBtn);
        mDateText.setSelected(true);
    }

    DatePickerWindow datePickerWindow;

    /**
     * Seeds the picker with the stored range. Empty fields fall back to DateUtil.getNextDay with
     * offsets -6 and 0.
     */
    private void showDatePickerWindow() {
        String start;
        if (!StringUtil.isEmpty(mRequestModel.begin_order_date)) {
            start = mRequestModel.begin_order_date;
        } else
            start = DateUtil.getNextDay(DateUtil.YMD, -6);
        String end;
        if (!StringUtil.isEmpty(mRequestModel.end_order_date)) {
            end = mRequestModel.end_order_date;
        } else
            end = DateUtil.getNextDay(DateUtil.YMD, 0);
        // Created only once, so the start and end passed to the constructor apply only the first
        // time.
        if (datePickerWindow == null) {
            datePickerWindow = new DatePickerWindow(this, start, end, new DatePickerWindow.OnDateSelectedListener() {
                @Override
                public void onDateSelected(String startDate, String endDate) {
                    // Stores the range before reloading. The label below then cuts the first five
                    // characters of each yyyy-MM-dd string and turns dashes into dots, so it shows
                    // MM.dd-MM.dd.
                    mRequestModel.begin_order_date = startDate;
                    mRequestModel.end_order_date = endDate;
                    getSuggestList();
                    mDateText.setSelected(true);
                    // 显示为 MM.dd-MM.dd
                    String start = mRequestModel.begin_order_date.substring(5, mRequestModel.begin_order_date.length()).replace("-", ".");
                    String end = mRequestModel.end_order_date.substring(5, mRequestModel.end_order_date.length()).replace("-", ".");
                    mDateText.setText(start + "-" + end);
                }
            });
        }
        // initDate runs after each show, so a reused window picks up the range computed above
        // rather than the constructor's.
        datePickerWindow.show();
        // 使用传入的日期初始化 DatePickerWindow
        datePickerWindow.initDate(start, end);
    }

    /**
     * Sends the full mRequestModel as one JSON string and replaces the adapter data with the
     * returned SKUs.
     */
    private void getSuggestList() {
        showProgress();
        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSONString(mRequestModel));
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "PurchaseSaleList", list, new RequestCallBack<ArrayList<SkuModel>>() {

            @Override
            public void onSuccess(ArrayList<SkuModel> o, String msg) {
                mAdapter.setNewData(o);
                dismissProgress();
                // finishRefresh runs on both success and failure, so a pull-to-refresh spinner
                // stops either way.
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(SuggestListActivity.this, msg);
                mRefreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Queries suppliers with a new default SuggestRequestModel, not the current filters, and
     * caches the result in mSupplierModels.
     */
    private void getSuggestSuppliers() {
        showProgress();
        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSONString(new SuggestRequestModel()));
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "PurchaseSaleSupplier", list, new RequestCallBack<ArrayList<SupplierModel>>() {

            @Override
            public void onSuccess(ArrayList<SupplierModel> o, String msg) {
                mSupplierModels = o;
                // A null or empty result shows a toast instead of the popup.
                if (mSupplierModels != null && mSupplierModels.size() > 0) {
                    showSupplierPopu(o);
                } else {
                    showToast("无可用供应商");
                }
                dismissProgress();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(SuggestListActivity.this, msg);
            }
        });
    }

    /**
     * A new popup is built per call. The chosen supplier opens the next screen before the popup is
     * dismissed.
     */
    private void showSupplierPopu(ArrayList<SupplierModel> data) {
        // 显示弹层
        ChangeSupplierPopu popu = new ChangeSupplierPopu(this, 32, data);
        popu.setTitle("选择供应商");
        popu.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object object) {
                SupplierModel supplierModel = (SupplierModel) object;
                gotoTakeGoodsaActivity(supplierModel);
                popu.dismiss();
            }
        });
        popu.show(Gravity.BOTTOM);
    }

    private void gotoTakeGoodsaActivity(SupplierModel supplierModel) {
        // Passes the supplier and the current filter model as extras, and waits for a result with
        // request code 10.
        Intent intent = new Intent(this, SuggestTakeGoodsActivity.class);
        intent.putExtra("supplierModel", supplierModel);
        intent.putExtra("requestModel", mRequestModel);
        startActivityForResultAni(intent, 10);
    }

    /**
     * @param type 0=labels，1=nolabels
     */
    private void getLabels(int type) {
        // The result fills the mAllLabelsArray cache, then opens the popup for the requested type.
        showProgress();
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "SearchOrderLabels", new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> model, String msg) {
                dismissProgress();
                mAllLabelsArray = model;
                // A null list from the server is treated like an empty one.
                if (mAllLabelsArray != null && !mAllLabelsArray.isEmpty())
                    showLabelsPopu(type);
                else
                    showToast("无可用标签");
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(SuggestListActivity.this, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            getSuggestList();
        }
    }
}
