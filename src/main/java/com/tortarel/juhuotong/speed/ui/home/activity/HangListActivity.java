/*
 * Shows a paged, pull-to-refresh list of hang orders filtered by staff member, customer, a
 * hang-time range and extra filters from a popup, and returns the order the user picks. onCreate
 * wires the views, then initValue sets the first filters from the launch intent or a cached staff
 * choice and calls autoRefresh, which reaches getSaveData(true). Each filter change, from a popup
 * or from another screen's result in onActivityResult, reloads from page 1. Tapping a row passes
 * permission checks, then getSaveDataByKey loads the order, and setResult hands it back with
 * RESULT_OK and closes the screen.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.model.ResponseModel;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaComposeKt;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPop;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.HangListItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.netcallback.SuccessFailureCallBack;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.HangOrderApi;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.DeleteForbidSkusHelper;
import com.tortarel.juhuotong.speed.dialog.DeleteForbidSkusTypeEnum;
import com.tortarel.juhuotong.speed.model.HangFilterMorePopuModel;
import com.tortarel.juhuotong.speed.ui.home.adapter.WholesaleSaveDataAdapter;
import com.tortarel.juhuotong.speed.ui.home.popu.HangFilterMorePopu;
import com.tortarel.juhuotong.speed.ui.setting.activity.UserListActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HangListActivity extends BaseActivity {
    private View backBtn;
    private TextView mUserText;
    private TextView mDrpText;
    private RecyclerView mRv;
    private LinearLayout mMoreFilterLl;
    private LinearLayout mHangTimeLl;
    private TextView mHangTimeTv;
    /**
     * Final and only changed in place: a refresh clears it after a successful response, and
     * load-more appends to it.
     */
    private final List<HangListItemModel> dataList = new ArrayList<>();
    /**
     * Page number sent to the server, starting at 1. A refresh resets it to 1, load-more adds one,
     * and a failed load-more takes that one back.
     */
    private int mCurrentPager = 1;
    private WholesaleSaveDataAdapter mAdapter;
    /**
     * Customer filter taken from a DrpModel value. It stays null until a customer is chosen or
     * passed in, and goes back to null when "全部客户" is picked.
     */
    private String cusId;
    DrpModel drpModel;
    /**
     * Staff id filter. It is left empty when "all staff" is chosen, and also when the screen is
     * opened for a fixed customer.
     */
    private final StringBuilder mUserIdSb = new StringBuilder("");
    private HangFilterMorePopu mFilterMorePopu;
    private SmartRefreshLayout mSrl;

    /**
     * The date options are compared by reference in getSaveData and refreshDateUi, so only these
     * exact instances may be assigned to mSelectDateModel.
     */
    private final TopModelSingleSelectPopModel mTodayDate = new TopModelSingleSelectPopModel("今天", "今天");
    private final TopModelSingleSelectPopModel mYesterdayDate = new TopModelSingleSelectPopModel("昨天", "昨天");
    private final TopModelSingleSelectPopModel mLast7DaysDate = new TopModelSingleSelectPopModel("近7天", "近7天", true);
    private final TopModelSingleSelectPopModel mLast30DaysDate = new TopModelSingleSelectPopModel("近30天", "近30天");
    private final TopModelSingleSelectPopModel mCustomDayDate = new TopModelSingleSelectPopModel("自定义", "自定义");
    private final TopModelSingleSelectPopModel mAllDayDate = new TopModelSingleSelectPopModel("全部", "全部");
    /**
     * Start and end of the custom range, stored in DateUtil.YMD form. Only the custom date
     * dialog's confirm writes them, and they are kept between dialog openings.
     */
    private final StringBuilder mStartDateSb = new StringBuilder();
    private final StringBuilder mEndDateSb = new StringBuilder();
    /**
     * mAllDayDate is not offered in the time popup. It is selected only in initValue, when the
     * screen opens for a fixed customer.
     */
    private final ArrayList<TopModelSingleSelectPopModel> mShowDateList = new ArrayList<>(Arrays.asList(
            mTodayDate,
            mYesterdayDate,
            mLast7DaysDate,
            mLast30DaysDate,
            mCustomDayDate
    ));
    /**
     * The selection starts at the last 7 days unless initValue replaces it.
     */
    private TopModelSingleSelectPopModel mSelectDateModel = mLast7DaysDate;
    private HangFilterMorePopuModel mMoreFilterModel = new HangFilterMorePopuModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_wholesale_savedata);
        // initComponse must run first, because initValue writes to the views it finds and calls
        // mSrl.autoRefresh.
        initComponse();
        initValue();
    }

    public boolean getStatusIsDel() {
        return mMoreFilterModel.isDeleteStatus();
    }

    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        backBtn.setOnClickListener(btnClick);
        mUserText = findViewById(R.id.tv_user);
        mDrpText = findViewById(R.id.tv_drp);
        ViewUtil.setRightBtnImg(mUserText, 0, 0, 7, 5);
        ViewUtil.setRightBtnImg(mDrpText, 0, 0, 7, 5);
        mMoreFilterLl = findViewById(R.id.more_ll);
        mHangTimeLl = findViewById(R.id.hang_time_ll);
        mHangTimeTv = findViewById(R.id.hang_time_tv);
        mSrl = findViewById(R.id.srl);
        mSrl.setOnRefreshListener(refreshLayout -> getSaveData(true));
        mSrl.setOnLoadMoreListener(refreshLayout -> getSaveData(false));
        mRv = findViewById(R.id.activity_erp_savedata_list);
        mAdapter = new WholesaleSaveDataAdapter(this, dataList);
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((model, position) -> {
            // While the filter shows deleted orders, tapping a row does nothing.
            if (model == null || getStatusIsDel()) {
                return;
            }
            if (MenuConfigManager.hasNoSaleOrderPermission()) {
                JhtDialog.showTip(this, "您无访问「开单-销售单-销售」「开单-销售单-退货」的权限，请联系管理员开通!", "我知道了");
                return;
            }
            // A user limited to returns cannot open an order with a positive sale quantity. For
            // example, saleQty "3" gives 3 > 0, so the order is blocked.
            if (MenuConfigManager.hasOnlyReturnPermission() && StringUtil.toInt(model.saleQty) > 0) {
                JhtDialog.showTip(this, "您无访问「开单-销售单-销售」的权限，请联系管理员开通!", "我知道了");
                return;
            }
            // A user limited to sales cannot open an order whose return quantity is negative, for
            // example returnQty "-2".
            if (MenuConfigManager.hasOnlySalePermission() && StringUtil.toInt(model.returnQty) < 0) {
                JhtDialog.showTip(this, "您无访问「开单-销售单-退货」的权限，请联系管理员开通!", "我知道了");
                return;
            }
            getSaveDataByKey(model.hangId);
        });
        findViewById(R.id.btn_choose_user).setOnClickListener(v -> UserListActivity.startActivityForResult2SelectAll(this));
        findViewById(R.id.btn_choose_drp).setOnClickListener(v -> ChooseDrpActivity.startActivityForResult(this, true, true));
        RxJavaComposeKt.preventMultipoint(mHangTimeLl, this).subscribe(unit -> showDfTime());
        RxJavaComposeKt.preventMultipoint(mMoreFilterLl, this).subscribe(unit -> showMorePopu());
    }

    private void showMorePopu() {
        mMoreFilterLl.setSelected(true);
        // The callback replaces the whole filter model and reloads page 1. It returns null because
        // the callback must return a value.
        mFilterMorePopu = HangFilterMorePopu.create(this, mMoreFilterModel, mMoreFilterModel -> {
            HangListActivity.this.mMoreFilterModel = mMoreFilterModel;
            getSaveData(true);
            return null;
        });
        mFilterMorePopu.addDimView(mRv);
        mFilterMorePopu.showAsDropDown(mMoreFilterLl);
        // After the popup closes, the filter row stays highlighted only while the filter differs
        // from its default.
        mFilterMorePopu.setOnDismissListener(() -> mMoreFilterLl.setSelected(!mMoreFilterModel.isDefault()));
    }

    private void showDfTime() {
        mHangTimeLl.setSelected(true);
        TopModelSingleSelectPop pop = TopModelSingleSelectPop.create(this, mShowDateList, mSelectDateModel, clickModel -> {
            // Choosing "custom" does not change the selection yet. It changes only when the date
            // dialog is confirmed, so cancelling keeps the previous range.
            if (clickModel == mCustomDayDate) {
                showCustomerDateSelectPop();
                return;
            }
            mSelectDateModel = clickModel;
            refreshDateUi();
            getSaveData(true);
        });
        pop.addDimView(mRv);
        pop.showAsDropDown(mHangTimeLl);
        pop.setOnDismissListener(() -> mHangTimeLl.setSelected(!mSelectDateModel.isDefault()));
    }

    private void showCustomerDateSelectPop() {
        // The dialog opens on the stored range, or on today (offset 0) for either end that has not
        // been set yet.
        DFDateSelect.show(getSupportFragmentManager(),
                mStartDateSb.toString().isEmpty() ? DateUtil.getNextDay(DateUtil.YMD, 0) : mStartDateSb.toString(),
                mEndDateSb.toString().isEmpty() ? DateUtil.getNextDay(DateUtil.YMD, 0) : mEndDateSb.toString(),
                new DFDateSelect.Callback() {
                    @Override
                    public boolean rightClick(String startDateStr, String endDateStr) {
                        // The builders are final, so they are cleared and refilled rather than
                        // replaced.
                        mStartDateSb.setLength(0);
                        mStartDateSb.append(startDateStr);
                        mEndDateSb.setLength(0);
                        mEndDateSb.append(endDateStr);
                        mSelectDateModel = mCustomDayDate;
                        mHangTimeLl.setSelected(true);
                        refreshDateUi();
                        getSaveData(true);
                        return true;
                    }

                    @Override
                    public boolean leftClick(DFDateSelect df) {
                        return true;
                    }
                });
    }

    private void refreshDateUi() {
        String timeRangeDes;
        // For a custom range, the label drops the first five characters of each date and turns
        // dashes into dots. This needs both strings to be at least five characters long.
        if (mSelectDateModel == mCustomDayDate) {
            timeRangeDes = mSelectDateModel.getDes();
            String formatStartData = mStartDateSb.substring(5).replace("-", ".");
            String formatEndData = mEndDateSb.substring(5).replace("-", ".");
            timeRangeDes = formatStartData + "-" + formatEndData;
        } else {
            timeRangeDes = mSelectDateModel.getDes();
        }
        mHangTimeTv.setText(timeRangeDes);
    }

    private void initValue() {
        // When a customer is passed in, the customer is fixed, the chooser row is hidden, no date
        // bounds are used, and the staff filter stays empty.
        drpModel = (DrpModel) getIntent().getSerializableExtra("drpModel");
        mUserIdSb.setLength(0);
        if (drpModel != null) {
            initTitleLayout(drpModel.text);
            mDrpText.setText(drpModel.text);
            findViewById(R.id.layout_choose).setVisibility(View.GONE);
            cusId = drpModel.value;
            mSelectDateModel = mAllDayDate;
        } else {
            initTitleLayout("加载挂单");
            // Without a passed-in customer, the staff filter comes from the last cached choice, or
            // from the logged-in user if nothing is cached.
            UserModel cacheUserModel = getCacheUserModel();
            if (cacheUserModel != null) {
                mUserText.setText(cacheUserModel.name);
                mUserIdSb.append(cacheUserModel.id);
            } else {
                mUserText.setText(UserInfoManager.getUName());
                mUserIdSb.append(UserInfoManager.getUId());
            }
        }
        // autoRefresh triggers the refresh listener, which performs the first load through
        // getSaveData(true).
        mSrl.autoRefresh();
    }

    private void cacheSelectedUser(UserModel userModel) {
        // Stored as JSON under "hang_cache_user" so that getCacheUserModel can restore the choice
        // the next time the screen opens.
        JustSP.getInstance().addJustSetting("hang_cache_user", JSON.toJSONString(userModel));
    }

    private UserModel getCacheUserModel() {
        String hangCacheUser = JustSP.getInstance().getJustSetting("hang_cache_user");
        // Returns null when nothing has been cached.
        return StringUtil.isNotEmpty(hangCacheUser) ? JSON.parseObject(hangCacheUser, UserModel.class) : null;
    }

    private final View.OnClickListener btnClick = v -> {
        if (v == backBtn) {
            HangListActivity.this.finish();
            HangListActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
    };

    /**
     * r true reloads from page 1 and replaces the list; r false fetches the next page and appends
     * it.
     */
    private void getSaveData(final Boolean r) {
        if (r) {
            mCurrentPager = 1;
        } else {
            mCurrentPager++;
        }

        // Both bounds are offsets from today, and each range includes its end day. The last 7 days
        // run from -6 to 0, which is 7 days, and the last 30 days run from -29 to 0. With
        // mAllDayDate both bounds stay empty.
        String startDate = "";
        if (mSelectDateModel == mTodayDate) {
            startDate = DateUtil.getNextDay(DateUtil.YMD, 0);
        } else if (mSelectDateModel == mYesterdayDate) {
            startDate = DateUtil.getNextDay(DateUtil.YMD, -1);
        } else if (mSelectDateModel == mLast7DaysDate) {
            startDate = DateUtil.getNextDay(DateUtil.YMD, -6);
        } else if (mSelectDateModel == mLast30DaysDate) {
            startDate = DateUtil.getNextDay(DateUtil.YMD, -29);
        } else if (mSelectDateModel == mCustomDayDate) {
            startDate = mStartDateSb.toString();
        }
        String endDate = "";
        if (mSelectDateModel == mTodayDate) {
            endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
        } else if (mSelectDateModel == mYesterdayDate) {
            endDate = DateUtil.getNextDay(DateUtil.YMD, -1);
        } else if (mSelectDateModel == mLast7DaysDate) {
            endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
        } else if (mSelectDateModel == mLast30DaysDate) {
            endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
        } else if (mSelectDateModel == mCustomDayDate) {
            endDate = mEndDateSb.toString();
        }
        showProgress();
        HangOrderApi.getHangOrders(
                mUserIdSb.toString(),
                cusId,
                mMoreFilterModel.getSkuId(),
                mMoreFilterModel.getIId(),
                mMoreFilterModel.getDeleteStatus(),
                startDate,
                endDate,
                mCurrentPager,
                new SuccessFailureCallBack<ResponseModel<List<HangListItemModel>>>() {
                    @Override
                    public void onSuccess(ResponseModel<List<HangListItemModel>> result) {
                        dismissProgress();
                        // The list is cleared only here, so old rows stay visible while a refresh
                        // is loading and stay put if it fails.
                        if (r) {
                            mSrl.finishRefresh();
                            dataList.clear();
                        } else {
                            mSrl.finishLoadMore();
                        }
                        // Load-more is turned off when the response has no page info, or when the
                        // page object reports no further pages for this data.
                        boolean canLoadMore = result.getPage() != null && result.getPage().hasNextPages(result.getData());
                        mSrl.setEnableLoadMore(canLoadMore);
                        // The old size marks where the appended rows start, so that only that
                        // range is reported to the adapter.
                        int oldSize = dataList.size();
                        dataList.addAll(result.getData());
                        if (r) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter.notifyItemRangeInserted(oldSize, dataList.size() - oldSize);
                            mAdapter.notifyItemRangeChanged(oldSize, dataList.size() - oldSize);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // Takes back the increment from the failed load-more so the next attempt
                        // asks for the same page again.
                        if (!r) {
                            mCurrentPager--;
                        }
                        // Stops whichever indicator is running, the refresh header or the
                        // load-more footer.
                        mSrl.closeHeaderOrFooter();
                        DialogJst.showError(HangListActivity.this, message);
                        dismissProgress();
                    }
                });
    }

    /**
     * Returns the loaded order under "SAVEDATA" and its hang id under "key", then closes the
     * screen with the back animation.
     */
    private void setResult(String id, OrderDetailModel model) {
        Intent i = new Intent();
        i.putExtra("SAVEDATA", model);
        i.putExtra("key", id);
        setResult(Activity.RESULT_OK, i);
        finish();
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        dismissProgress();
    }

    public void getSaveDataByKey(String hangId) {
        showProgress();
        HangOrderApi.loadHangOrder(hangId, new OkHttpCallback<OrderDetailModel>() {
            @Override
            public void onResponse(int code, OrderDetailModel orderDetailModel, int sequence) {
                dismissProgress();
                // The loaded order goes to DeleteForbidSkusHelper first. setResult, which ends the
                // screen, runs only from the helper's callback, with its model cast back to
                // OrderDetailModel.
                new DeleteForbidSkusHelper(HangListActivity.this, DeleteForbidSkusTypeEnum.HANG_ORDER, orderDetailModel, (orderDetailModel1, s) -> setResult(hangId, (OrderDetailModel) orderDetailModel1));
            }

            @Override
            public void onError(int code, String message, int sequence, OkHttpRequest request) {
                super.onError(code, message, sequence, request);
                DialogJst.showError(HangListActivity.this, message);
                dismissProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 105 is the goods picker for the filter popup, and it is handled whatever the
        // result code. Result code 0 (RESULT_CANCELED) carries a whole product, RESULT_OK carries
        // a single SKU, and null data clears the goods filter.
        if (requestCode == 105) {
            if (mFilterMorePopu == null) {
                return;
            }
            if (data != null) {
                if (resultCode == 0) {
                    ProductModel productModel = (ProductModel) data.getSerializableExtra("productModel");
                    // A product passes its iId in both the first and second arguments and no SKU
                    // id. A SKU passes an "iId properties" label and only its SKU id.
                    mFilterMorePopu.updateGood(productModel.iId, productModel.iId, null);
                } else if (resultCode == Activity.RESULT_OK) {
                    SkuCheckModel skuCheckModel = (SkuCheckModel) data.getSerializableExtra("sku");
                    mFilterMorePopu.updateGood(skuCheckModel.iId + " " + skuCheckModel.propertiesValue, null, skuCheckModel.skuId);
                }
            } else {
                mFilterMorePopu.updateGood("", null, null);
            }
            return;
        }
        // All other requests are ignored unless they finished with RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == UserListActivity.REQUEST_CODE) {
            UserModel userModel = (UserModel) data.getSerializableExtra("userModel");
            mUserIdSb.setLength(0);
            // An empty coId means "all staff". The name and id are overwritten before caching, so
            // the next launch restores "all staff" with an empty id.
            if (StringUtil.isEmpty(userModel.coId)) {
                mUserText.setText("全部员工");
                userModel.name = "全部员工";
                userModel.id = "";
            } else {
                mUserText.setText(userModel.name);
                mUserIdSb.append(userModel.id);
            }
            mSrl.autoRefresh();
            cacheSelectedUser(userModel);
        } else if (requestCode == 99) {
            DrpModel drpModel = (DrpModel) data.getSerializableExtra("drpModel");
            // Choosing the entry with the text "全部客户" clears the customer filter instead of
            // storing its value.
            if (drpModel.text.equals("全部客户")) {
                mDrpText.setText("全部客户");
                cusId = null;
            } else {
                mDrpText.setText(drpModel.text);
                cusId = drpModel.value;
            }
            mSrl.autoRefresh();
        } else if (requestCode == PrintManager.PRINT_REQUEST) { //打印
            mAdapter.doPrint();
        }
    }
}
