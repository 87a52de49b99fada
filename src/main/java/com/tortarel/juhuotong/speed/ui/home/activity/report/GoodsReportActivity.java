/*
 * Shows the goods analysis report with a search bar that filters by the entered text through iId.
 * When the user configuration enables shops, it also offers a shop filter popup. Both filters are
 * written into the shared request model and trigger doRefresh. Tapping a row opens
 * GoodsReportDetailActivity for that goods id and hands over the current date range along with the
 * date strip's selected position and scroll offset.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.ViewUtil;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.GoodsReportAdapter;

import java.util.ArrayList;

/**
 * 商品报表
 */
public class GoodsReportActivity extends CommonReportActivity<ReportModel> {

    private EditText mSearchEdit;
    private View mSearchBtn;
    private View mSearchLayout;
    private View mCancelSearchBtn;

    private DropMenuPopu mShopPopu;
    private View mShopBtn;
    private ArrayList<ShopModel> mShopList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_report);
        init();
    }


    @Override
    public void initView() {
        mShopList = ShopGroupManager.getInstance().getShopList();
        // Report type, method name and adapter are set before super.initView(), so they hold the
        // goods-report values when the base class initializes.
        mReportEnum = ReportTypeEnum.GOODS;
        method = "ItemAnalysisReport";
        mAdapter = new GoodsReportAdapter();
        super.initView();

        initTitleLayout("商品分析");

        mCancelSearchBtn = findViewById(R.id.btn_cancel);
        mSearchBtn = findViewById(R.id.btn_1);
        mSearchBtn.setVisibility(View.VISIBLE);
        mSearchLayout = findViewById(R.id.layout_search);
        mSearchEdit = findViewById(R.id.ed_search);
        mShopBtn = findViewById(R.id.layout_shop);

        // The shop button appears only when the user configuration allows it. In that case the
        // search button's right margin is set to 72dp, converted to pixels for the screen density,
        // leaving room for the shop button on its right.
        boolean isShowShop = UserConfigManager.getIsShowShop();
        mShopBtn.setVisibility(isShowShop ? View.VISIBLE : View.GONE);
        if (isShowShop) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSearchBtn.getLayoutParams();
            layoutParams.rightMargin = ViewUtil.dip2px(this, 72);
            mSearchBtn.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void initListener() {
        super.initListener();

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchLayout();
            }
        });
        mCancelSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSearchLayout();
            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (isKeyEnter(actionId, keyEvent)) {
                    doSearch();
                }
                return false;
            }
        });
        mShopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShopPopu();
            }
        });

        // The shop button starts out selected only if the request model already holds a non-empty
        // shop filter.
        mShopBtn.setSelected(mRequestModel != null && mRequestModel.shopIds != null && !mRequestModel.shopIds.isEmpty());
    }

    @Override
    protected void onAdapterItemClick(ReportModel model, int position) {
        // Passes the row's goods id plus the current date settings and date strip state, so the
        // detail screen can restore the same range and scroll position.
        Intent intent = new Intent(this, GoodsReportDetailActivity.class);
        intent.putExtra("i_id", model.iId);

        intent.putExtra("date_type", mRequestModel.dateType);
        intent.putExtra("date_type_str", mRequestModel.dateTypeStr);
        intent.putExtra("begin_date", mRequestModel.beginDate);
        intent.putExtra("end_date", mRequestModel.endDate);
        intent.putExtra("checkDatePosition", mHorDateView.getCheckPosition());
        intent.putExtra("scrollX", mHorDateView.getScrollOffset());
        startActivity(intent);
    }

    private void doSearch() {
        mRequestModel.iId = mSearchEdit.getText().toString();
        doRefresh();
    }

    private void showSearchLayout() {
        mSearchLayout.setVisibility(View.VISIBLE);
        Animator.alpha(mSearchLayout, 0f, 1f, 300);
        showIme(mSearchEdit);
    }

    private void hideSearchLayout() {
        // The layout is hidden only at the end of the fade-out. Clearing the text and then
        // searching resets iId to empty and reloads the unfiltered report.
        Animator.alpha(mSearchLayout, 1f, 0f, 300).addListener(new android.animation.Animator.AnimatorListener() {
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
        mSearchEdit.setText("");
        mSearchEdit.clearFocus();
        doSearch();
    }

    private void showShopPopu() {
        // The button is highlighted while the popup is open, and the dismiss listener resets it
        // according to whether any shop filter remains.
        mShopBtn.setSelected(true);
        showShopChoosePopu(mRequestModel.shopIds, mRecyclerView, mShopBtn, new OnCommitListener() {
            @Override
            public void onCommit(Object commitModel, String fromSource) {
                // 切换店铺
                ArrayList<MulCheckModel> list = (ArrayList<MulCheckModel>) commitModel;
                // shopIds is rebuilt from the checked entries, and the list is created first if it
                // is missing. A null selection leaves it empty. Each entry's data is cast to
                // ShopModel for its shopId, and then the report is reloaded.
                if (mRequestModel.shopIds == null) {
                    mRequestModel.shopIds = new ArrayList<>();
                }
                mRequestModel.shopIds.clear();
                if (list != null) {
                    for (MulCheckModel model : list) {
                        ShopModel shopModel = (ShopModel) model.data;
                        mRequestModel.shopIds.add(shopModel.shopId);
                    }
                }
                doRefresh();
            }
        },new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mShopBtn.setSelected(mRequestModel != null && mRequestModel.shopIds != null && !mRequestModel.shopIds.isEmpty());
            }
        });
    }
}
