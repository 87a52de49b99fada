/*
 * Customer-analysis report screen built on the shared report base. It sets the DRP report type and
 * its adapter, then adds a filter button that opens a filter popup created once and reused. A
 * commit from the popup replaces the whole request model and reloads from page 1. On dismiss, the
 * button's selected state is recomputed from the shop, customer and label filters. Item clicks
 * open the customer detail screen with the current date state, and activity results pass picked
 * customer labels or a customer model back into the popup.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.customer.CustomerLabelActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.DrpReportAdapter;
import com.tortarel.juhuotong.speed.ui.home.popu.DrpReportFilterPopu;

import java.util.ArrayList;

public class DrpReportActivity extends CommonReportActivity<ReportModel> {

    private DrpReportFilterPopu mDrpReportFilterPopu;
    private View mFilterBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_report);
        init();
    }

    @Override
    public void initView() {
        // Set before super.initView() because the base binds mAdapter and reads mReportEnum there.
        mReportEnum = ReportTypeEnum.DRP;
        method="DrpReport";
        mAdapter = new DrpReportAdapter();
        super.initView();
        initTitleLayout("客户分析");
        // Looked up here so initListener, which init() runs after initView, can attach its click
        // handler.
        mFilterBtn = findViewById(R.id.layout_filter);
    }

    @Override
    public void initListener() {
        super.initListener();
        mFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDrpReportFilterPopu();
            }
        });

        // init() has already run initData, so this reflects the shop ids passed in by the
        // launching screen.
        mFilterBtn.setSelected(mRequestModel != null && mRequestModel.shopIds != null && mRequestModel.shopIds.size() > 0);
    }

    @Override
    protected void onAdapterItemClick(ReportModel model, int position) {
        Intent intent = new Intent(this, DrpReportDetailActivity.class);
        intent.putExtra("drp_co_id", model.cusId);
        intent.putExtra("drp_co_name", model.cusName);

        // The date fields, date-bar position and scroll offset are sent so the detail screen opens
        // on the same date selection.
        intent.putExtra("date_type", mRequestModel.dateType);
        intent.putExtra("date_type_str", mRequestModel.dateTypeStr);
        intent.putExtra("begin_date", mRequestModel.beginDate);
        intent.putExtra("end_date", mRequestModel.endDate);

        intent.putExtra("checkDatePosition", mHorDateView.getCheckPosition());
        intent.putExtra("scrollX", mHorDateView.getScrollOffset());
        startActivity(intent);
    }

    public void showDrpReportFilterPopu() {

        if (mDrpReportFilterPopu == null) {
            mDrpReportFilterPopu = new DrpReportFilterPopu(this);
            mDrpReportFilterPopu.addDimView(mRecyclerView);
            mDrpReportFilterPopu.addDimView(mSortView);
            mDrpReportFilterPopu.setTag("更多");
            mDrpReportFilterPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            mDrpReportFilterPopu.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object model, String tag) {
                    // The popup's model replaces the request object itself, so later paging and
                    // sorting use the popup's filters.
                    mRequestModel = (ReportRequestModel) model;
                    doRefresh();
                }
            });

            mDrpReportFilterPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The filter counts as active if any one of shop ids, customer ids or customer
                    // labels is non-empty; picking only one label is enough.
                    boolean isFilter = mRequestModel != null && mRequestModel.shopIds != null && mRequestModel.shopIds.size() > 0;
                    isFilter = (isFilter ||
                            (mRequestModel != null && mRequestModel.cusIds != null && mRequestModel.cusIds.size() > 0)
                            || (mRequestModel != null && mRequestModel.cusLabels != null && mRequestModel.cusLabels.size() > 0)
                    );
                    mFilterBtn.setSelected(isFilter);
                }
            });
        }
        // The popup gets the current request after it is shown. The button stays marked selected
        // while the popup is open, until the dismiss listener recomputes it.
        mDrpReportFilterPopu.showAsDropDown(mFilterBtn);
        mDrpReportFilterPopu.setRequestModel(mRequestModel);
        mFilterBtn.setSelected(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Customer-label picks go to the popup; any other request code is read as a customer pick
        // carrying a "drpModel" extra. Both results are dropped if the popup was never created.
        if (requestCode == CustomerLabelActivity.REQUEST_CODE) {
            ArrayList models = data.getParcelableArrayListExtra("list");
            if (mDrpReportFilterPopu==null) return;
            mDrpReportFilterPopu.setCustomerLabel(models);
        } else {
            DrpModel model = (DrpModel) data.getSerializableExtra("drpModel");
            if (mDrpReportFilterPopu != null && model != null) {
                mDrpReportFilterPopu.setDrpModel(model);
            }
        }

    }
}
