/*
 * Shows a list of shipment records in a RecyclerView and lets the user print, copy, inspect or
 * track each one. setInoutModels works out each record's total quantity and amount, then gives the
 * list to the adapter. It may run before or after initView, since initView also passes on whatever
 * list was already set. Plain clicks on row buttons print at once, copy courier details, open a
 * detail screen or show a logistics dialog. Long clicks on the two print buttons remember the
 * record and print type so doCommon can print it later, and onActivityResult uses the position
 * saved before opening the detail screen to patch or remove that row.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.utils.CopyUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.dialog.DFLogistics;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.activity.SentDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.SentAdapter;

import java.util.ArrayList;
import java.util.List;

public class SentListFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private SentAdapter mAdapter;
    /**
     * 界面跳转的位置
     */
    private int delPosition = -1;
    /**
     * Last list given to setInoutModels, kept so initView can hand it to the adapter when the view
     * is built later; stays null until a non-null list arrives.
     */
    private ArrayList<OrderDetailModel.InoutBean> inoutModels;
    /**
     * Set by a long click and read by doCommon; the two fields together pick what to print and
     * how.
     */
    private OrderDetailModel.InoutBean mSelectModel;
    private PrintTypeEnum mSelectPrintType;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {


    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each call builds a fresh adapter, and initListener reads mAdapter, so listeners attach
        // only after this has run.
        mAdapter = new SentAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_no_data);
        mAdapter.setNewData(inoutModels);
    }

    public void setInoutModels(ArrayList<OrderDetailModel.InoutBean> inoutModels) {
        // A null list is ignored and the previous list and totals stay as they were.
        if (inoutModels == null) return;
        this.inoutModels = inoutModels;
        // Totals are written into each record, for example items with qty "2", amount "10.50" and
        // qty "3", amount "4.50" plus freight "5" give totalQty "5" and a totalAmount summing to
        // 20.
        for (OrderDetailModel.InoutBean inoutBean : this.inoutModels) {
            String price = "0";
            int qty = 0;
            if (inoutBean.items != null) {
                for (SkuCheckModel skuCheckModel : inoutBean.items) {
                    qty = qty + StringUtil.toInt(skuCheckModel.qty);
                    price = CurrencyUtil.addBigDecimal(price, skuCheckModel.amount);
                }
            }
            // Freight is added even when a record has no items, so such a record shows zero
            // quantity and just its freight.
            price = CurrencyUtil.addBigDecimal(price, inoutBean.freight);
            inoutBean.totalQty = qty + "";
            inoutBean.totalAmount = price;
        }
        // Before initView there is no adapter; the list is then handed over in initView instead.
        if (mAdapter != null)
            mAdapter.setNewData(this.inoutModels);
    }

    @Override
    protected void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<OrderDetailModel.InoutBean> datas = mAdapter.getData();
                // Clicks on positions beyond the current data are dropped.
                if (datas == null || position >= datas.size()) return;
                int i = view.getId();
                OrderDetailModel.InoutBean inoutBean = datas.get(position);
                if (i == R.id.btn_sent) {//打印发货单
                    printManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.INOUT_ORDER);
                    printManager.printOrder(inoutBean.ioId, inoutBean.wmsCoId);
                } else if (i == R.id.btn_print_jiaojie) {//打印交接单
                    printManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.PRINT_HANDOVER);
                    printManager.printOrder(inoutBean.ioId, inoutBean.wmsCoId);
                } else if (i == R.id.btn_copy) {
                    String strCopy = inoutBean.logisticsCompany + "  " + inoutBean.lId;
                    CopyUtil.copyLabel(getActivity(), strCopy, "已复制快递信息到剪切板");
                } else if (i == R.id.btn_detail) {
                    // Remembers the row so the result from the detail screen can be applied to it.
                    delPosition = position;
                    SentDetailActivity.startActivityForResult(SentListFragment.this, inoutBean.ioId);
                } else if (i == R.id.tv_receive_summary) {
                    // Records whose logistics company is this pickup label open no logistics
                    // dialog.
                    if ("现场取货".equals(inoutBean.logisticsCompany)) return;
                    DFLogistics.showNow(getChildFragmentManager(), inoutBean.logisticsCompany, inoutBean.lId);
                }
            }
        });
        mAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                List<OrderDetailModel.InoutBean> datas = mAdapter.getData();
                if (datas == null || position >= datas.size()) return false;
                // The record is remembered for a long click on any child, while the print type
                // only changes for the two print buttons.
                mSelectModel = datas.get(position);
                if (view.getId() == R.id.btn_sent) {
                    // Only opens the printer chooser; the print itself happens later in doCommon
                    // using the remembered record and type.
                    new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.INOUT_ORDER).showPrintersDialog();
                    mSelectPrintType = PrintTypeEnum.INOUT_ORDER;
                } else if (view.getId() == R.id.btn_print_jiaojie) {
                    new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.PRINT_HANDOVER).showPrintersDialog();
                    mSelectPrintType = PrintTypeEnum.PRINT_HANDOVER;
                }
                // A long click on a print button is consumed so no plain click follows it.
                return view.getId() == R.id.btn_sent || view.getId() == R.id.btn_print_jiaojie;
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result -2 carries an updated record under "inoutModel"; its four payment fields are
        // copied onto the row at delPosition and the host activity's result becomes RESULT_OK.
        if (resultCode == -2) {
            getActivity().setResult(Activity.RESULT_OK);
            OrderDetailModel.InoutBean inoutBean = (OrderDetailModel.InoutBean) data.getSerializableExtra("inoutModel");
            if (inoutBean != null) {
                // Relies on delPosition set by the detail click; it is -1 until a detail screen
                // has been opened.
                OrderDetailModel.InoutBean inoutBeanAdapter = mAdapter.getData().get(delPosition);
                inoutBeanAdapter.paidAmount = inoutBean.paidAmount;
                inoutBeanAdapter.payAmount = inoutBean.payAmount;
                inoutBeanAdapter.freeAmount = inoutBean.freeAmount;
                inoutBeanAdapter.waitPayAmount = inoutBean.waitPayAmount;
            }
        }
        // Result -4 removes the row at delPosition and also sets the host activity's result to
        // RESULT_OK.
        if (resultCode == -4) {
            mAdapter.remove(delPosition);
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Holds the PrintManager created by the most recent print.
     */
    PrintManager printManager;

    @Override
    public void doCommon() {
        // Prints nothing until a long click on a print button has chosen a record.
        if (mSelectModel != null) {
            printManager = new PrintManager((BaseActivity) getActivity(), mSelectPrintType);
            printManager.printOrder(mSelectModel.ioId, mSelectModel.wmsCoId);
        }
    }
}
