/*
 * Lists purchase take-lists page by page from the "TakeList" call, filtered by one shared
 * PurchaseOrderRequestModel that holds keyword, take type, date range and page index. Search
 * submit or clear, pull-to-refresh, the take-type and date menus, closing search with a keyword,
 * and returning from the detail with RESULT_OK each set page_index to 1 and call getOrderList.
 * Load-more increments page_index instead. getOrderList copies the search text into the model's
 * key before posting, then replaces or appends adapter data depending on page_index, and ends
 * paging when a page comes back short. Tapping a row opens OrderDetailActivity for that row.
 */
package com.example.purchaselibrary.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.OrdersAdapter;
import com.example.purchaselibrary.model.OrderModel;
import com.example.purchaselibrary.model.PurchaseOrderRequestModel;
import com.example.purchaselibrary.popu.MenuItemPopu;
import com.tortarel.JustErp.lib.style.ClearEditText;
import com.tortarel.JustErp.lib.utils.Animator;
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

public class OrderListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private OrdersAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Single mutable request state shared by every filter and by the pager. getOrderList
     * serialises all of it to JSON on each call, so any field set before the call is sent.
     */
    private PurchaseOrderRequestModel mRequestModel;

    private View mSearchImgBtn;
    private View mSearchLayout;
    private ClearEditText mSearchEdit;
    private View mCancelSearchBtn;
    private View mDateBtn;
    private TextView mDateText;
    private TextView mTitleText;
    /**
     * Take-type selector. It is made non-clickable while the search bar is open.
     */
    private View mTypeLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        
        initView();
        // initListener must follow initView because the listeners attach to the views initView
        // finds.
        initListener();
        getOrderList();
    }

    private void initView() {
        initTitleLayout("按采购建议");
        mRequestModel=new PurchaseOrderRequestModel();
        
        mTypeLayout=findViewById(R.id.layout_type);
        mTitleText=findViewById(R.id.top_title);
        mSearchImgBtn=findViewById(R.id.img_search);
        mSearchLayout=findViewById(R.id.layout_search);
        mSearchEdit=findViewById(R.id.ed_search);
        mCancelSearchBtn=findViewById(R.id.btn_cancel);
        mDateBtn=findViewById(R.id.layout_date);
        mDateText=findViewById(R.id.tv_date);
        
        mRecyclerView=findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter=new OrdersAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Shown whenever the adapter holds no rows, including after a failed first page clears the
        // list.
        mAdapter.setEmptyView(R.layout.layout_empty_purchase);

        mRefreshLayout=findViewById(R.id.refreshlayout);
        
    }

    private void initListener() {
        mSearchImgBtn.setOnClickListener(this);
        mCancelSearchBtn.setOnClickListener(this);
        mTypeLayout.setOnClickListener(this);
        mDateBtn.setOnClickListener(this);
        
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Enter starts a fresh search from page 1. Returning false lets the editor keep
                // its default action handling.
                if(isKeyEnter(actionId,keyEvent)){
                    mRequestModel.page_index=1;
                    getOrderList();
                }
                return false;
            }
        });

        mSearchEdit.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getOrderList reads the field at send time, so this reload uses whatever text the
                // field holds after clearing.
                mRequestModel.page_index=1;
                getOrderList();
            }
        });


        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mRequestModel.page_index=1;
                getOrderList();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances the page before fetching. onFailure steps it back if that page fails.
                mRequestModel.page_index++;
                getOrderList();
            }
        },mRecyclerView);


        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<OrderModel> list=mAdapter.getData();
                // Guards against a position that no longer exists after the data was replaced.
                if(list==null||position>=list.size()) return;
                
                Intent intent = new Intent(OrderListActivity.this,OrderDetailActivity.class);
                intent.putExtra("io_id",list.get(position).io_id);
                intent.putExtra("status",list.get(position).status);
                intent.putExtra("supplier",list.get(position).supplier_name);
                // Request code 10 is not checked in onActivityResult; only the result code matters
                // there.
                startActivityForResult(intent,10);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view==mSearchImgBtn){
            showSearchLayout();
        } else if(view==mCancelSearchBtn){
            hideSearchLayout();
        } else if(view==mDateBtn){
            showDateChoosePopu();
        } else if(view==mTypeLayout){
            showTakeTypePopu();
        }
    }

    private void showSearchLayout(){
        mSearchLayout.setVisibility(View.VISIBLE);
        Animator.alpha(mSearchLayout,0f,1f,300);
        showIme(mSearchEdit);
        // Keeps the take-type menu from opening while the search bar is shown.
        mTypeLayout.setClickable(false);
    }
    private void hideSearchLayout(){
        // The bar is set to GONE only when the fade-out ends, so the fade stays visible. The other
        // callbacks do nothing.
        Animator.alpha(mSearchLayout,1f,0f,300).addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animator) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animator) {
                mSearchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animator) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animator) {

            }
        });
        // key still holds the keyword from the last request, because getOrderList copies the text
        // only when it is called. After a search for "abc", closing reloads with an empty key;
        // closing a bar that was never submitted sends nothing.
        mSearchEdit.setText("");
        mSearchEdit.clearFocus();
        mTypeLayout.setClickable(true);
        if(mRequestModel.key!=null&&mRequestModel.key.length()>0){
            mRequestModel.page_index=1;
            getOrderList();
        }
    }
    
    MenuItemPopu mTakeTypePopu;
    private void showTakeTypePopu() {
        // The popup is built once with its listener and reused on later taps.
        if(mTakeTypePopu==null){
            mTakeTypePopu=new MenuItemPopu(this,1,new String[]{"按采购建议","按采购单"});
            mTakeTypePopu.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    // Any label other than "按采购建议" selects "采购单拿货" as take_type.
                    if(tv.getText().toString().equals("按采购建议")){
                        mRequestModel.take_type="采购建议拿货";
                    } else {
                        mRequestModel.take_type="采购单拿货";
                    }
                    // The screen title follows the chosen menu label.
                    mTitleText.setText(tv.getText().toString());
                    
                    mRequestModel.page_index=1;
                    getOrderList();
                    mTakeTypePopu.dismiss();
                }
            });
            mTakeTypePopu.setDimView(new LinearLayout(this));
        }
        mTakeTypePopu.showAsDropDown(mTypeLayout);
    }
    
    MenuItemPopu mOrderDatePopu;
    private void showDateChoosePopu() {
        if(mOrderDatePopu==null){
            mOrderDatePopu=new MenuItemPopu(this,new String[]{"近三天","近一周","自定义"});
            mOrderDatePopu.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    mRequestModel.page_index=1;
                    switch (tv.getText().toString()){
                        case "近三天":
                            // Offsets -2 to 0 span three days counting both ends, matching the
                            // label. The week case below uses -6 to 0 for seven days.
                            mRequestModel.start_time=DateUtil.getNextDay(DateUtil.YMD, -2);
                            mRequestModel.end_time=DateUtil.getNextDay(DateUtil.YMD, 0);
                            getOrderList();
                            // The date label's selected state is cleared only for the three-day
                            // choice. The week and custom choices set it.
                            mDateText.setSelected(false);
                            mDateText.setText("近三天");
                            break;
                        case "近一周":
                            mRequestModel.start_time=DateUtil.getNextDay(DateUtil.YMD, -6);
                            mRequestModel.end_time=DateUtil.getNextDay(DateUtil.YMD, 0);
                            getOrderList();
                            mDateText.setSelected(true);
                            mDateText.setText("近一周");
                            break;
                        case "自定义":
                            // The custom choice leaves the request untouched until the picker
                            // reports a range.
                            showDatePickerWindow();
                            break;
                    }
                    // Dismissed for every choice, including the custom one that has just opened
                    // the picker.
                    mOrderDatePopu.dismiss();
                }
            });
            mOrderDatePopu.setDimView(new LinearLayout(this));
        }
        mOrderDatePopu.showAsDropDown(mDateBtn);
        // Highlights the entry that matches the current label. After a custom range the label
        // holds a date span, which matches none of the entries.
        mOrderDatePopu.setSelectedItem(mDateText.getText().toString());
    }


    DatePickerWindow datePickerWindow;
    private void showDatePickerWindow(){
        // Created once with the dates held at that time. initDate on every show re-syncs it to the
        // model's current range.
        if(datePickerWindow==null){
            datePickerWindow = new DatePickerWindow(this, mRequestModel.start_time, mRequestModel.end_time, new DatePickerWindow.OnDateSelectedListener() {
                @Override
                public void onDateSelected(String start, String end) {
                    mRequestModel.start_time=start;
                    mRequestModel.end_time=end;
                    mRequestModel.page_index=1;
                    getOrderList();

                    mDateText.setSelected(true);
                    mDateText.setText("自定义");
                    // For "YYYY-MM-DD" inputs, substring(5) keeps "MM-DD" and the dashes become
                    // dots, giving "MM.DD-MM.DD". Strings of five characters or fewer keep the
                    // "自定义" label.
                    if(start.length()>5&&end.length()>5){
                        mDateText.setText(start.substring(5,start.length()).replace("-",".")+"-"+end.substring(5,end.length()).replace("-","."));
                    }
                }
            });

        }
        datePickerWindow.show();
        datePickerWindow.initDate(mRequestModel.start_time, mRequestModel.end_time);

    }

    private void getOrderList(){
        showProgress();
        // The keyword is taken from the field on every call, so paging keeps whatever text was
        // typed.
        mRequestModel.key=mSearchEdit.getText().toString();
        List<Object> params=new ArrayList<>();
        params.add(JSON.toJSONString(mRequestModel));
        NetHelper.post("/Jht/WebApi/PurchaseOrder.aspx", "TakeList", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                dismissProgress();
                
                // The payload is cast to String and parsed. Rows live under "list". A null result
                // or a missing key leaves the adapter and the refresh indicator untouched.
                JSONObject result=JSON.parseObject((String)o);
                if(result!=null&&result.containsKey("list")){
                    ArrayList<OrderModel> list=(ArrayList<OrderModel>) JSON.parseArray(result.getString("list"),OrderModel.class);
                    // Page 1 replaces the data and ends the pull-to-refresh. Later pages append.
                    if(mRequestModel.page_index==1){
                        mRefreshLayout.finishRefresh();
                        mAdapter.setNewData(list);
                    } else {
                        mAdapter.addData(list);
                        // If page_size were 20, a 20-row page re-arms load-more, while a 7-row
                        // page reaches loadMoreEnd below and stops paging. A short first page ends
                        // paging too.
                        if(list.size()==mRequestModel.page_size){
                            mAdapter.loadMoreComplete();
                        }
                    }

                    if(list.size()<mRequestModel.page_size){
                        mAdapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String result) {
                dismissProgress();
                JhtDialog.showError(OrderListActivity.this,result);

                // A failed later page rolls page_index back so the next load-more retries it; only a
                // failed first page clears the list.
                if(mRequestModel.page_index>1){
                    mRequestModel.page_index--;
                    mAdapter.loadMoreFail();
                } else {
                    mRefreshLayout.finishRefresh();
                    mAdapter.setNewData(null);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads from page 1, whatever the request code was.
        if(resultCode== Activity.RESULT_OK){
            mRequestModel.page_index=1;
            getOrderList();
        }
    }
}
