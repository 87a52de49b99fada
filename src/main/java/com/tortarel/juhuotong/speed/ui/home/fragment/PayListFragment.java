/*
 * Groups an order's payment entries by payDate and shows them in a four-column grid. setPayModels
 * builds one PayMulModel per distinct non-null date, in the order the dates first appear. bindData
 * turns each PayMulModel into a type-0 GroupItem, which the span lookup stretches across the full
 * row. Both initView and setPayModels call bindData, so the data can arrive before or after the
 * view is created.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.PayMulModel;
import com.tortarel.juhuotong.speed.ui.home.adapter.PaysAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付信息列表，按支付日期分组
 */
public class PayListFragment extends BaseFragment {
   private ArrayList<PayMulModel> payModels;
   private ArrayList<String> pics;
   private RecyclerView mRecyclerView;
   private PaysAdapter mAdapter;

   @Override
   protected BasePresenter createPresenter() {
      return null;
   }

   @Override
   protected int provideLayoutResId() {
      return R.layout.layout_recyclerview;
   }

   @Override
   protected void initView(View view) {
      mRecyclerView = findViewById(R.id.recyclerView);

      GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
      mRecyclerView.setLayoutManager(gridLayoutManager);

      mAdapter = new PaysAdapter();
      mAdapter.bindToRecyclerView(mRecyclerView);
      mAdapter.setEmptyView(R.layout.layout_no_data);
      // Type-0 items (the date groups) take all 4 spans, one per row; any other type takes a
      // single column.
      mAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
         @Override
         public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
            GroupItem item = mAdapter.getData().get(i);
            if (item.getItemType() == 0) {
               return 4;
            }
            return 1;
         }
      });

      // Binds any payments set before the view existed.
      bindData();
   }

   @Override
   protected void initData(View view, Bundle savedInstanceState) {

   }

   @Override
   protected void initListener() {

   }

   public void setPayModels(ArrayList<OrderDetailModel.PaysBean> payModelList, ArrayList<String> pics) {
      this.pics = pics;
      // A null list keeps the previous groups, but bindData still runs and rebinds them.
      if (payModelList != null) {
         ArrayList<String> dates = new ArrayList<>();
         for (OrderDetailModel.PaysBean model : payModelList) {
            // Entries with a null payDate are dropped. The contains check keeps first-seen order,
            // so dates A, B, A give two groups: A, then B.
            if(model.payDate != null && !dates.contains(model.payDate)){
               dates.add(model.payDate);
            }
         }
         payModels = new ArrayList<>();
         for (String date : dates) {
            PayMulModel model = new PayMulModel();
            model.pay_date = date;
            model.paysBeans = new ArrayList<>();
            // Scans the full list once per date, putting every entry with that date into the
            // group, in input order.
            for(OrderDetailModel.PaysBean paysBean : payModelList){
               if(paysBean.payDate != null && paysBean.payDate.equals(date)){
                  model.paysBeans.add(paysBean);
               }
            }
            payModels.add(model);
         }

      }
      bindData();
   }

   private void bindData() {
      // Before initView there is no adapter, so nothing is bound until initView calls this again.
      if (mAdapter != null) {
         List<GroupItem> items = new ArrayList<>();
         if (payModels != null) {
            // Only one title item is added per date; that date's payment entries travel inside the
            // item's data.
            for (PayMulModel title : payModels) {
               GroupItem titleItem = new GroupItem();
               titleItem.setType(0);
               titleItem.setData(title);
               items.add(titleItem);
            }
         }
         mAdapter.setNewData(items);
      }
   }
}
