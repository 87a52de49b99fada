/*
 * Shows the sale or return checkout types for one sub-account, lets the user tick which ones
 * apply, and saves the ticked names to the server. The `isReturnType` and `userId` intent extras
 * choose which list is loaded and saved. Loaded items go through a fixed local ranking and a sort
 * before they fill the adapter. The adapter's list is the single state that item clicks change and
 * that both saving and caching read. When the account is the logged-in user, the local user config
 * is refreshed after a load and after a successful save.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckOutTypeModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.setting.adapter.BindUserBillTypeAdapter;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 绑定子账号开单方式
 */
public class BindUserBillTypeActivity extends BaseActivity {

    /**
     * Holds the only copy of the displayed types, so the click toggles, the save request and the
     * cache update all see the same `isChecked` flags.
     */
    private BindUserBillTypeAdapter mAdapter;
    /**
     * Read from the intent; when it is null, both loading and saving return at once, so the screen
     * stays empty.
     */
    private String userId;
    private RecyclerView mRecyclerView;
    /**
     * Selects between the return and sale lists for the title, the load and save requests, and
     * which config field is cached.
     */
    private boolean isReturnType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_user_bill_type);
        initView();
        // Runs after `initView` because the request reads `userId` and `isReturnType` from the
        // intent, and the result needs the adapter to exist.
        getUserCheckoutTypeSetting();
    }

    private void initView() {
        isReturnType = getIntent().getBooleanExtra("isReturnType", false);
        initTitleLayout(isReturnType ? "绑定退货开单方式" : "绑定销售开单方式");
        userId = getIntent().getStringExtra("userId");
        mRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new BindUserBillTypeAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        setRightTextAndClick("保存", v -> setUserCheckoutType());

        // Flips the flag on the model in place and sends nothing; the change only matters when
        // Save later reads the adapter data.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            CheckOutTypeModel item = mAdapter.getData().get(position);
            item.isChecked = !item.isChecked;
        });
    }

    public void getUserCheckoutTypeSetting() {
        if (this.userId == null) {
            return;
        }
        showProgress();
        SettingApi.loadUserBillType(this.userId, this.isReturnType)
                .map(new Function<ArrayList<CheckOutTypeModel>, ArrayList<CheckOutTypeModel>>() {
                    @Override
                    public ArrayList<CheckOutTypeModel> apply(ArrayList<CheckOutTypeModel> checkOutTypeOp) throws Throwable {
                        // 重新排序下
                        for (CheckOutTypeModel checkOut : checkOutTypeOp) {
                            // Ranks the four known names 1 to 4 before sorting; an item with any
                            // other name keeps whatever `localSort` it already had.
                            switch (checkOut.name) {
                                case "仅开单":
                                    checkOut.localSort = 1;
                                    break;
                                case "开单并审核":
                                    checkOut.localSort = 2;
                                    break;
                                case "开单审核并生成批次":
                                    checkOut.localSort = 3;
                                    break;
                                case "开单并发货":
                                    checkOut.localSort = 4;
                                    break;
                            }
                        }
                        // Sorts with `CheckOutTypeModel`'s own ordering, on the background side of
                        // the chain before results reach the main thread.
                        Collections.sort(checkOutTypeOp);
                        return checkOutTypeOp;
                    }
                })
                .toObservable()
                .compose(RxJavaCompose.other2Main())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(checkOutTypeOp -> {
                    dismissProgress();
                    mAdapter.setNewData(checkOutTypeOp);
                    // Refreshes the cache right after a load, so the logged-in user's config
                    // matches the server even if Save is never pressed.
                    cacheBillType();
                }, throwable -> {
                    dismissProgress();
                    JhtDialog.showError(this, throwable.getMessage());
                });
    }

    /**
     * 更新 Cache 中当前登录账号的开单方式
     */
    private void cacheBillType() {
        // The JSON round trip builds new model objects, so the all-ticked fallback below changes
        // only the cached copy and not the adapter's items.
        List<CheckOutTypeModel> checkOutTypes = JSON.parseArray(JSON.toJSONString(mAdapter.getData()), CheckOutTypeModel.class);
        // Only the logged-in account's own config is cached; changes made for other sub-accounts
        // stop here.
        if (!userId.equals(UserInfoManager.getUId())) {
            return;
        }
        if (checkOutTypes == null || checkOutTypes.size() <= 0) {
            return;
        }
        UserConfigModel userConfigModel = UserConfigManager.getUserConfigModel();
        if (isReturnType) {
            userConfigModel.setReturnCheckoutTypes((ArrayList<CheckOutTypeModel>) checkOutTypes);
        } else {
            // For sale types, a list with nothing ticked is cached with every item ticked; return
            // types are stored exactly as shown.
            boolean isHave = false;
            for (CheckOutTypeModel checkOutTypeModel : checkOutTypes) {
                if (checkOutTypeModel.isChecked) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                // 如果数据里面没有勾选的，就都勾选上
                for (CheckOutTypeModel checkOutTypeModel : checkOutTypes) {
                    checkOutTypeModel.isChecked = true;
                }
            }
            userConfigModel.setCheckoutTypes((ArrayList<CheckOutTypeModel>) checkOutTypes);
        }
        UserConfigManager.updateUserConfigModel(userConfigModel);
    }

    public void setUserCheckoutType() {
        if (this.userId == null) {
            return;
        }

        List<CheckOutTypeModel> typeList = mAdapter.getData();
        if (typeList == null || typeList.isEmpty()) {
            return;
        }

        // Sends names rather than ids; if nothing is ticked, an empty list is sent.
        ArrayList<String> paramList = new ArrayList<>();
        for (CheckOutTypeModel checkOut : typeList) {
            if (checkOut.isChecked) {
                paramList.add(checkOut.name);
            }
        }
        showProgress();
        SettingApi.setUserBillType(userId, paramList, isReturnType, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int responseId, String Tag, int All) {
                dismissProgress();
                // Re-reads the adapter, so the cache reflects the toggles that were just saved.
                cacheBillType();
                showToast("设置成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorCode, String message, int requestId, OkHttpRequest okHttpRequest) {
                super.onError(errorCode, message, requestId, okHttpRequest);
                dismissProgress();
                JhtDialog.showError(BindUserBillTypeActivity.this, message);
            }
        });

    }
}
