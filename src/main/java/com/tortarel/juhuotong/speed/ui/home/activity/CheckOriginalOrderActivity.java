/*
 * Shows the original version of a sales order for a chosen date, as an expandable list grouped by
 * item. The order id and starting date come from the intent, and the order is fetched right away.
 * After that, picking a date in DateSinglePickerWindow refetches, and so does the search button
 * once a date has been picked. bindAdapterData groups the returned SKU lines by item id, keeping
 * gifts apart from regular lines. For each group it works out the price range, total quantity and
 * total arrears before the adapter expands all groups.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.basemodule.widget.wheelpicker.DateSinglePickerWindow;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.CheckOriginalOrderAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * @desc 查看原单
 */

public class CheckOriginalOrderActivity extends BaseActivity {
    private RecyclerView mRecyclerView;

    /**
     * Read once in initView. getFormatFullOrder sends no request when it is empty.
     */
    private String orderId;

    private CheckOriginalOrderAdapter mAdapter;
    private TextView mDateText;
    private View mSearchBtn;
    DateSinglePickerWindow dateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_original_order);
        initView();

        String orderDate = getIntent().getStringExtra("orderDate");
        mDateText.setText(orderDate);
        getFormatFullOrder(orderDate);
    }

    private void initView() {
        initTitleLayout("查看原单");
        this.orderId = getIntent().getStringExtra("orderId");
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CheckOriginalOrderAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mSearchBtn = findViewById(R.id.btn_search);
        // The search button stays dimmed and unclickable until the first date is picked. The
        // initial fetch in onCreate does not depend on it.
        mSearchBtn.setAlpha(0.5f);
        mSearchBtn.setClickable(false);
        mDateText = findViewById(R.id.tv_date);
        findViewById(R.id.btn_choose_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickWindow();
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFormatFullOrder(mDateText.getText().toString());
            }
        });
        mSearchBtn.setClickable(false);
    }

    private void showDatePickWindow() {
        // The picker is created once and reused, so its listener is bound to this activity's
        // views.
        if (dateDialog == null) {
            dateDialog = new DateSinglePickerWindow(this, new DateSinglePickerWindow.OnDateSingleSelectedListener() {
                @Override
                public void onDateSelected(String date) {
                    mDateText.setText(date);
                    mSearchBtn.setClickable(true);
                    mSearchBtn.setAlpha(1f);
                    getFormatFullOrder(date);
                }
            });
        }
        dateDialog.show();
        // The current text is captured now, and initDate runs 100 ms after show() to preset the
        // picker to that date.
        String date = mDateText.getText().toString();
        mDateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                dateDialog.initDate("开单时间", date);
            }
        }, 100);

    }

    private void getFormatFullOrder(String orderDate) {
        // Without an order id, neither the initial load nor a date change sends a request or shows
        // progress.
        if (TextUtil.isEmpty(orderId)) {
            return;
        }

        showProgress();
        SaleOrderApi.getOriginalOrder(orderId, orderDate, new OkHttpCallback<OrderDetailModel>() {
            @Override
            public void onResponse(int tag, OrderDetailModel model, int i1) {
                dismissProgress();
                bindAdapterData(model.items);
            }

            @Override
            public void onError(int tag, String message, int i1, OkHttpRequest request) {
                super.onError(tag, message, i1, request);
                dismissProgress();
                JhtDialog.showError(CheckOriginalOrderActivity.this, message);
            }
        });
    }
    /**
     * Works in two passes. The first pass groups lines under a key: the item id, with a gift
     * suffix for gift lines. The second pass builds one GroupItem per key, in first-seen order,
     * with a ChildItem for each of its lines.
     */
    private void bindAdapterData(ArrayList<OrderDetailModel.OrderSkuItem> skuItems){
        HashMap<String, OrderDetailModel.OrderSkuItem> parentItemsHe = new HashMap<>();
        ArrayList<String> sortArray = new ArrayList<>();
        ArrayList<String> skuIds = new ArrayList<>();
        for (OrderDetailModel.OrderSkuItem itemData : skuItems) {
            String iId = itemData.iId;
            // The suffix keeps gift lines apart from paid lines of the same item. For example,
            // item A with one paid line and one gift line gives two groups.
            if( itemData.isGift){
                iId = iId + "#赠品#";
            }
            OrderDetailModel.OrderSkuItem parentItem;
            if(!parentItemsHe.containsKey(iId)){
                // The group header is a JSON deep copy of the first line seen, so setting its skus
                // list and totals later does not change that line. The line itself is still added
                // as the group's first child.
                parentItem = JSON.parseObject(JSON.toJSONString(itemData), OrderDetailModel.OrderSkuItem.class);
                parentItem.skus = new ArrayList<>();

                parentItemsHe.put(iId, parentItem);
                // A HashMap has no order, so sortArray keeps the groups in the order they first
                // appear in the response.
                sortArray.add(iId);

            }else{
                parentItem = parentItemsHe.get(iId);

            }
            parentItem.skus.add(itemData);

        }

        ArrayList<MultiItemEntity> listData = new ArrayList<>();
        for (String key : sortArray) {
            OrderDetailModel.OrderSkuItem parentItem = parentItemsHe.get(key);
            GroupItem groupItem = new GroupItem();
            groupItem.setType(0);
            groupItem.setData(parentItem);
            listData.add(groupItem);

            ArrayList<OrderDetailModel.OrderSkuItem> skus = parentItem.skus;
            ArrayList<ChildItem> childSkuItems = new ArrayList<>();
            // Every group holds at least one line from the first pass, so seeding min and max with
            // the first price is always possible.
            String maxPrice = skus.get(0).price;
            String minPrice = skus.get(0).price;
            int groupQty = 0;
            int arrearsQty = 0;
            for (int i = 0; i < skus.size(); i++) {
                OrderDetailModel.OrderSkuItem skuItem = skus.get(i);
                // The quantity is summed as absolute values. For example, lines with qty -2 and 3
                // give a group quantity of 5. Only positive arrears are added.
                groupQty += Math.abs(skuItem.qty);
                if (skuItem.arrearsQty > 0) {
                    arrearsQty += skuItem.arrearsQty;
                }

                // Prices are compared as floats but kept as their original strings, so the header
                // shows the server's own formatting. For example, prices "12.5", "9" and "15" give
                // a minimum of "9" and a maximum of "15".
                if (StringUtil.toFloat(maxPrice) < StringUtil.toFloat(skuItem.price)) {
                    maxPrice = skuItem.price;
                }
                if (StringUtil.toFloat(minPrice) > StringUtil.toFloat(skuItem.price)) {
                    minPrice = skuItem.price;
                }
                if (!skuIds.contains(skuItem.skuId)) {
                    skuIds.add(skuItem.skuId);
                }
                // index is the line's position inside its own group, not its position in the whole
                // order.
                skuItem.index = i;
                ChildItem childItem = new ChildItem();
                childItem.setType(1);
                childItem.setData(skuItem);
                childItem.setParentItem(groupItem);
                childSkuItems.add(childItem);
            }

            // These totals overwrite the values copied from the first line, so the header shows
            // figures for the whole group.
            parentItem.maxPrice = maxPrice;
            parentItem.minPrice = minPrice;
            parentItem.qty = groupQty;
            parentItem.arrearsQty = arrearsQty;
            groupItem.setSubItems(childSkuItems);
        }

        mAdapter.setNewData(listData);
        // Groups are expanded straight away so every line is visible without tapping.
        mAdapter.expandAll();
    }
}
