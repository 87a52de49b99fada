/*
 * Salesperson analysis report screen built on CommonReportActivity for a ReportModel list.
 * initView sets the report type, request method name, title and adapter, then calls the base setup
 * and configures a shop filter button. That button opens a multi-check shop popup. Committing it
 * replaces mRequestModel.shopIds with the chosen shop ids and refreshes the report. The button's
 * selected state mirrors whether any shop filter is currently applied.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.home.adapter.SellerReportAdapter;

import java.util.ArrayList;

public class SellerReportActivity extends CommonReportActivity<ReportModel> {

    private TextView mShopText;
    private View mShopBtn;

    private ArrayList<ShopModel> mShopList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_report);
        init();
    }

    @Override
    public void initView() {
        mReportEnum = ReportTypeEnum.SELLER;
        method = "CreatorAnalysisReport";
        initTitleLayout("业务员分析");
        mAdapter = new SellerReportAdapter();
        mShopList = ShopGroupManager.getInstance().getShopList();
        mShopBtn = findViewById(R.id.layout_shop);
        mShopText = findViewById(R.id.tv_shop);
        super.initView();

        // A lock icon marks the shop filter when the account version is not the higher tier;
        // tapping then goes through the version check in showShopPopu.
        if (!UserConfigManager.getVersionIsSupper()){
            ((ImageView)findViewById(R.id.iv_shop)).setImageResource(R.drawable.icon_lock);
        }
        // The shop filter is shown only when the user configuration allows shop display.
        mShopBtn.setVisibility(UserConfigManager.getIsShowShop() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListener() {
        super.initListener();

        mShopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShopPopu();
            }
        });
        // Highlights the button at start-up only if a non-empty shop filter already exists on the
        // request.
        mShopBtn.setSelected(mRequestModel != null && mRequestModel.shopIds != null && !mRequestModel.shopIds.isEmpty());
    }

    /**
     * Rows of this report have no tap action.
     */
    @Override
    protected void onAdapterItemClick(ReportModel model, int position) {

    }

    private void showShopPopu(){
        // When this call returns true, the shop popup is not opened.
        if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), "多店铺")) return;

        // The button stays selected while the popup is open; the dismiss listener recomputes it
        // from the actual filter.
        mShopBtn.setSelected(true);
        showShopChoosePopu(mRequestModel.shopIds, mRecyclerView, mShopBtn, new OnCommitListener() {
            @Override
            public void onCommit(Object o, String type) {
                // Each checked entry wraps a ShopModel in its data. A null result leaves shopIds
                // empty, which clears the shop filter. Checking two shops yields a list of their
                // two shopIds.
                ArrayList<MulCheckModel> mulChecks = (ArrayList<MulCheckModel>) o;

                if (mRequestModel.shopIds == null)
                    mRequestModel.shopIds = new ArrayList<>();
                mRequestModel.shopIds.clear();
                if (mulChecks != null)
                    for (MulCheckModel model : mulChecks) {
                        ShopModel shop = (ShopModel) model.data;
                        mRequestModel.shopIds.add(shop.shopId);
                    }

                //刷新
                doRefresh();
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Selection is restored from the filter after closing, so cancelling without a
                // choice leaves it unhighlighted when no shops are set.
                mShopBtn.setSelected(mRequestModel != null && mRequestModel.shopIds != null && !mRequestModel.shopIds.isEmpty());
            }
        });
    }
}
