/*
 * Lists purchase orders with keyword, date-range, status and region filters, plus paging and
 * pull-to-refresh. Every filter writes into one shared PurchaseOrderRequestModel, and most changes
 * reset page_index to 1 and call getPurchaseList. That method copies the search box text into the
 * field matching the chosen keyword type, serialises the whole model as JSON, and either replaces
 * or appends the adapter data depending on the page. The region filter first fetches region counts
 * for the current status, then opens a dropdown whose choice sets location. Tapping a row opens
 * the order detail screen, and an OK result from it reloads from page 1.
 */
package com.example.purchaselibrary.ui.purchaseOrder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.PurchaseOrdersAdapter;
import com.example.purchaselibrary.model.OrderModel;
import com.example.purchaselibrary.model.PurchaseOrderRequestModel;
import com.example.purchaselibrary.model.ZoneSupplierModel;
import com.example.purchaselibrary.popu.MenuItemPopu;
import com.example.purchaselibrary.popu.SuggestSupplierFilterPopu;
import com.tortarel.JustErp.lib.style.ClearEditText;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 采购单列表
 */
public class PurchaseOrdersActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opens the keyword-type menu; the current type's label lives in mKeySearchTypeText.
     */
    private View mTypeBtn;

    private ClearEditText mSearchEdit;


    private TextView mKeySearchTypeText;

    /**
     * Opens the date-range menu; mDateText shows the active range, and its text is used to
     * preselect the menu item.
     */
    private View mDateBtn;
    private TextView mDateText;

    private LinearLayout mContentLayout;

    private RecyclerView mRecyclerView;
    private PurchaseOrdersAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Region filter trigger; it is made clickable only while the confirmed status is checked.
     */
    private View mSupplierFilterBtn;

    /**
     * Shows 全部供应商 or the chosen region's location, while mArrowImg is visible only for the
     * confirmed status.
     */
    private TextView mTitleText;
    private View mArrowImg;

    private RadioGroup mStatusGroup;

    /**
     * Single mutable request state shared by every filter handler, the pager and both network
     * calls; a field keeps its value across requests until some handler overwrites it.
     */
    private PurchaseOrderRequestModel mRequestModel = new PurchaseOrderRequestModel();

    private SuggestSupplierFilterPopu mSupplierFilterPopu;//供应商选择框
    /**
     * Regions from the last PurchaseQtyListByLocation response, handed to the popup each time it
     * opens.
     */
    private ArrayList<ZoneSupplierModel> mZoneSupplierModels;

    /**
     * Currently selected region; null means no region is chosen, which is what a status change
     * sets.
     */
    private ZoneSupplierModel mZoneSupplierModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        initView();
        initListener();
        // The first load runs with the request model's initial field values, before any filter is
        // touched.
        getPurchaseList();
    }

    private void initView() {
        initTitleLayout("全部供应商");
        mSearchEdit = findViewById(R.id.ed_search);
        mSupplierFilterBtn = findViewById(R.id.layout_supplier_filter);

        mKeySearchTypeText = findViewById(R.id.tv_key_search_type);
        mDateText= findViewById(R.id.tv_date);
        mArrowImg = findViewById(R.id.iv_arrow);
        mTitleText = findViewById(R.id.top_title);

        mContentLayout= findViewById(R.id.layout_content);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter=new PurchaseOrdersAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty_purchase);
        mRefreshLayout=findViewById(R.id.refreshlayout);
        mTypeBtn=findViewById(R.id.layout_type);
        mDateBtn=findViewById(R.id.layout_date);
        mStatusGroup=findViewById(R.id.group_status);
    }

    private void initListener() {
        mTypeBtn.setOnClickListener(this);
        mDateBtn.setOnClickListener(this);
        mSupplierFilterBtn.setOnClickListener(this);

        // Clearing the box reruns the search from page 1.
        mSearchEdit.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doKeySearch("");
            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    doKeySearch(mSearchEdit.getText().toString());
                }
                // Returning false leaves the event unconsumed, so the edit text's default action
                // handling still runs.
                return false;
            }
        });
        mStatusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The finished tab sends both states as one comma-joined string, 已完成,作废; the
                // region lookup strips the ,作废 part before using it.
                if (checkedId==R.id.btn_confirmed){
                    mRequestModel.status="已确认";
                }else if (checkedId==R.id.btn_wait_confirm){
                    mRequestModel.status="待审核";
                }else if (checkedId==R.id.btn_over){//已完成
                    mRequestModel.status="已完成,作废";
                }
                // Region filtering is offered only for confirmed orders: the arrow shows and the
                // filter button is clickable only then.
                mArrowImg.setVisibility(checkedId==R.id.btn_confirmed ? View.VISIBLE:View.GONE);
                mSupplierFilterBtn.setClickable(checkedId==R.id.btn_confirmed);
                // Any status change drops the chosen region, resetting the title text, the
                // selection and location before page 1 is reloaded.
                mTitleText.setText("全部供应商");
                mZoneSupplierModel=null;
                mRequestModel.page_index=1;
                mRequestModel.location="";
                getPurchaseList();
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<OrderModel> dataList=mAdapter.getData();
                // Ignores positions outside the adapter's current data list.
                if (position>-1&& position< dataList.size()){
                    Intent intent=new Intent(PurchaseOrdersActivity.this, PurchaseOrderDetialActivity.class);
                    intent.putExtra("supplierName",dataList.get(position).supplier_name);
                    intent.putExtra("po_id",dataList.get(position).po_id);
                    // Request code 6; onActivityResult reloads on RESULT_OK without checking the
                    // code.
                    startActivityForResult(intent,6);
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh always restarts at page 1, so the response replaces the list.
                mRequestModel.page_index = 1;
                getPurchaseList();
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page index advances before the request; if it fails, onFailure steps it back
                // so the next load-more asks for the same page.
                mRequestModel.page_index++;
                getPurchaseList();
            }
        }, mRecyclerView);
    }


    @Override
    public void onClick(View v) {
        // Views are matched by identity against the three buttons registered in initListener.
        if (v == mTypeBtn){
            showSearchTypePopu();
        }else if (v==mDateBtn){
            showDateChoosePopu();
        }else if (v==mSupplierFilterBtn){
            //先去查询区域数据
            getPurchaseQtyListByLocation();
        }
    }


    private void doKeySearch(String content){
        // Resetting to page 1 makes the result replace the list; the keyword itself is read from
        // the search box inside getPurchaseList.
        mRequestModel.page_index = 1;
        getPurchaseList();
    }


    /*供应商区域选择框*/
    private void showSupplierFilterPopu() {
        // Created once and reused; later opens only refresh its data and selection.
        if (mSupplierFilterPopu == null) {
            mSupplierFilterPopu = new SuggestSupplierFilterPopu(this, new SuggestSupplierFilterPopu.OnSupplierSelectedListener() {
                @Override
                public void onSupplierSelected(ZoneSupplierModel model) {
                    // Picking a region updates the title, dismisses the popup and reloads page 1
                    // filtered by that region's location.
                    mZoneSupplierModel = model;
                    mTitleText.setText(model.location);
                    mTitleText.setTextColor(Color.parseColor("#036dff"));
                    mSupplierFilterPopu.getmEasyPopup().dismiss();
                    mRequestModel.location = mZoneSupplierModel.location;
                    mRequestModel.page_index = 1;
                    getPurchaseList();
                }
            });
            mSupplierFilterPopu.setDimView(mContentLayout);
        }
        // Data and selection are set after showAsDropDown on every open, from the latest fetched
        // list and mZoneSupplierModel.
        mSupplierFilterPopu.showAsDropDown(mSupplierFilterBtn);
        mSupplierFilterPopu.setData(mZoneSupplierModels);
        mSupplierFilterPopu.setSelectedSupplier(mZoneSupplierModel);
    }

    MenuItemPopu mOrderDatePopu;
    //时间选择框
    private void showDateChoosePopu() {
        // Built once on first use; each item's text is matched by a case in doItemSearch.
        if (mOrderDatePopu == null) {
            mOrderDatePopu = new MenuItemPopu(this, new String[]{"近三天", "近一周", "自定义"});
            mOrderDatePopu.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    String text = tv.getText().toString();
                    doItemSearch(mOrderDatePopu, text);
                }
            });
            mOrderDatePopu.setDimView(new LinearLayout(this));
        }
        mOrderDatePopu.showAsDropDown(mDateBtn);
        // Highlights the entry matching the current date label, for example 近一周 after that option
        // was chosen.
        mOrderDatePopu.setSelectedItem(mDateText.getText().toString());
    }

    MenuItemPopu mKeySearchTypePopu;//搜索类型菜单
    private void showSearchTypePopu() {
        if (mKeySearchTypePopu == null) {
            mKeySearchTypePopu = new MenuItemPopu(this, 3, new String[]{"供应商", "商品款号", "采购单号", "备注"});
            mKeySearchTypePopu.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    String text = tv.getText().toString();
                    // doItemSearch dismisses the menu and records the keyword type but does not
                    // reload; the new type takes effect on the next search, refresh or page load.
                    doItemSearch(mKeySearchTypePopu, text);
                    mKeySearchTypeText.setText(text);
                    mSearchEdit.setHint("搜索" + text); // 搜索框
                    // Order-number search switches the keyboard to digits only; every other type
                    // uses plain text.
                    if (text.equals("采购单号")){
                        mSearchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }else {
                        mSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    mSearchEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showIme(mSearchEdit);
                        }
                    }, 100);
                }
            });
                    mKeySearchTypePopu.setDimView(new LinearLayout(this));
        }
        mKeySearchTypePopu.showAsDropDown(mTypeBtn);
        mKeySearchTypePopu.setSelectedItem(mKeySearchTypeText.getText().toString());
    }

    /**
     * Shared handler for both menus. Keyword-type entries only set keySearchTypeEnum. Preset date
     * entries set start_time and end_time through DateUtil.getNextDay offsets and reload page 1.
     * 自定义 opens the picker, and unmatched text only dismisses the menu.
     */
    private void doItemSearch(MenuItemPopu popu, String key) {
        popu.dismiss();
        switch (key) {
            case "供应商":
                mRequestModel.keySearchTypeEnum = PurchaseOrderRequestModel.KeySearchTypeEnum.SUPPLIER;
                break;
            case "商品款号":
                mRequestModel.keySearchTypeEnum = PurchaseOrderRequestModel.KeySearchTypeEnum.IID;
                break;
            case "采购单号":
                mRequestModel.keySearchTypeEnum = PurchaseOrderRequestModel.KeySearchTypeEnum.POID;
                break;
            case "备注":
                mRequestModel.keySearchTypeEnum = PurchaseOrderRequestModel.KeySearchTypeEnum.REMARK;
                break;
            case "近三天":
                mRequestModel.start_time = DateUtil.getNextDay(DateUtil.YMD, -2);
                mRequestModel.end_time = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.page_index=1;
                getPurchaseList();
                // The three-day preset leaves the date label unselected, while the week and custom
                // ranges mark it selected.
                mDateText.setSelected(false);
                mDateText.setText("近三天");
                break;
            case "近一周":
                mRequestModel.start_time = DateUtil.getNextDay(DateUtil.YMD, -6);
                mRequestModel.end_time = DateUtil.getNextDay(DateUtil.YMD, 0);
                mRequestModel.page_index=1;
                getPurchaseList();
                mDateText.setSelected(true);
                mDateText.setText("近一周");
                break;
            case "自定义":
                showDatePickerWindow();
                break;
            default:
                break;
        }
    }

    DatePickerWindow datePickerWindow;

    private void showDatePickerWindow() {
        // The picker is built once with the dates current at that moment; calling initDate after
        // show resyncs it with the model on each later open.
        if (datePickerWindow == null) {
            datePickerWindow = new DatePickerWindow(this, mRequestModel.start_time, mRequestModel.end_time, new DatePickerWindow.OnDateSelectedListener() {
                @Override
                public void onDateSelected(String start, String end) {
                    mRequestModel.start_time = start;
                    mRequestModel.end_time = end;
                    mRequestModel.page_index=1;
                    getPurchaseList();
                    //显示在TextView上
                    mDateText.setSelected(true);
                    // The label shows each date minus its first five characters, with dashes
                    // turned into dots; for values shaped yyyy-MM-dd this gives MM.dd-MM.dd.
                    // Strings of five characters or fewer leave the previous label in place.
                    if (start.length()>5&&end.length()>5){
                        String startTimeStr=start.substring(5,start.length()).replace("-",".");
                        String endTimeStr=end.substring(5,end.length()).replace("-",".");
                        mDateText.setText(startTimeStr+"-"+endTimeStr);
                    }
                }
            });
        }
        datePickerWindow.show();
        datePickerWindow.initDate(mRequestModel.start_time, mRequestModel.end_time);
    }


    private void getPurchaseList() {
        // Only the field matching keySearchTypeEnum carries the search text, and the other three
        // are blanked. For example, with POID and text 123, po_id becomes 123 while supplier_name,
        // i_id and remark are empty strings.
        String searchContent = mSearchEdit.getText().toString();
        mRequestModel.supplier_name = mRequestModel.keySearchTypeEnum == PurchaseOrderRequestModel.KeySearchTypeEnum.SUPPLIER ? searchContent : "";
        mRequestModel.i_id = mRequestModel.keySearchTypeEnum == PurchaseOrderRequestModel.KeySearchTypeEnum.IID ? searchContent : "";
        mRequestModel.po_id = mRequestModel.keySearchTypeEnum == PurchaseOrderRequestModel.KeySearchTypeEnum.POID ? searchContent : "";
        mRequestModel.remark = mRequestModel.keySearchTypeEnum == PurchaseOrderRequestModel.KeySearchTypeEnum.REMARK ? searchContent : "";
        showProgress();
        List<Object> par = new ArrayList<>();
        // The entire request model, filters and paging included, travels as one JSON string
        // parameter.
        par.add(JSON.toJSONString(mRequestModel));
        NetHelper.post("/Jht/WebApi/PurchaseOrder.aspx", "SearchPurchaseList", par, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                dismissProgress();
                // Response data arrives as a JSON string; if it parses to null or lacks a list
                // key, the adapter and refresh indicator are left as they were.
                JSONObject object = JSON.parseObject((String) data);
                if (object != null && object.containsKey("list")) {
                    ArrayList<OrderModel> list = (ArrayList<OrderModel>) JSON.parseArray(object.getString("list"), OrderModel.class);
                    // Page 1 replaces the data and ends the refresh animation, while later pages
                    // append.
                    if (mRequestModel.page_index == 1) {
                        mRefreshLayout.finishRefresh();
                        mAdapter.setNewData(list);
                    } else {
                        mAdapter.addData(list);
                        // A full page means more may follow, and a short one ends load-more. For
                        // example, if page_size were 20, 20 rows keep paging open while 12 rows
                        // call loadMoreEnd, which also runs for a short first page.
                        if (list.size() == mRequestModel.page_size) {
                            mAdapter.loadMoreComplete();
                        }
                    }
                    if (list.size() < mRequestModel.page_size) {
                        mAdapter.loadMoreEnd();
                    }

                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(PurchaseOrdersActivity.this,msg);
                // A failed later page rolls the index back and marks load-more failed; a failed
                // first page ends the refresh and clears the list.
                if (mRequestModel.page_index > 1) {
                    mRequestModel.page_index--;
                    mAdapter.loadMoreFail();
                } else {
                    mRefreshLayout.finishRefresh();
                    mAdapter.setNewData(null);
                }
            }
        });
    }

    private void getPurchaseQtyListByLocation(){
        showProgress();
        List<Object> par = new ArrayList<>();
        // The region counts use the status without the ,作废 suffix, so 已完成,作废 is sent as 已完成.
        par.add(mRequestModel.status.replace(",作废",""));
        NetHelper.post("/Jht/WebApi/PurchaseOrder.aspx", "PurchaseQtyListByLocation", par, new RequestCallBack<ArrayList<ZoneSupplierModel>>() {
            @Override
            public void onSuccess(ArrayList<ZoneSupplierModel> data, String msg) {
                dismissProgress();
                mZoneSupplierModels=data;
                if (mZoneSupplierModels!=null&&mZoneSupplierModels.size()>0){
                     // The first region is preselected on every successful fetch, replacing any
                     // earlier choice.
                     mZoneSupplierModel=mZoneSupplierModels.get(0);
                     showSupplierFilterPopu();
                }else {
                    showToast("无可选择区域");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(PurchaseOrdersActivity.this,msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, from any request code, reloads from page 1 with the current filters.
        if (resultCode== Activity.RESULT_OK){
            mRequestModel.page_index=1;
            getPurchaseList();
        }
    }
}
