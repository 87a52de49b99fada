/*
 * Lets the user choose which payment methods are bound to the user whose id arrives in the
 * "userId" extra, and set a checkbox flag. On load, UserApi.getPayment sets the checkbox, stores
 * its state in UserConfigManager and seeds mSelectedKey with the keys already bound before handing
 * the list to the adapter. Tapping an item child toggles its bound flag and keeps mSelectedKey in
 * step. Checking the box clears every binding. Commit sends the user id, the checkbox state and
 * the selected keys through UserApi.bindPayment, stores the checkbox state again and closes the
 * screen.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.old.base.MainBaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.setting.adapter.PaymentTypeAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：绑定支付方式
 */
public class PaymentTypeActivity extends MainBaseActivity {

    private RecyclerView mRecyclerView;
    private PaymentTypeAdapter mPaymentTypeAdapter;
    private String userId;
    private CheckBox mUnBindCheckBox;
    /**
     * Keys of the items currently marked bound. The contains checks keep each key at most once.
     * This same list is cast to ArrayList and sent on commit.
     */
    private final List<String> mSelectedKey = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_type);
        initView();
        initData();
    }

    private void initView() {
        initTitleLayout("绑定支付方式");
        mUnBindCheckBox = findViewById(R.id.box_unbind);
        // Index 2 of the relative drawables is the end drawable. setCompoundDrawables draws with
        // the bounds set on the drawable, so they are fixed at 20dp square first.
        Drawable drawable = mUnBindCheckBox.getCompoundDrawablesRelative()[2];
        drawable.setBounds(0, 0, IntEKt.dp2px(20), IntEKt.dp2px(20));
        mUnBindCheckBox.setCompoundDrawables(null, null, drawable, null);
        // Only checking acts, and only when some key is selected: every item is unbound and the
        // key list emptied. Unchecking changes nothing.
        mUnBindCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                List<PaymentModel> paymentModels = mPaymentTypeAdapter.getData();
                if (paymentModels != null && mPaymentTypeAdapter != null && !mSelectedKey.isEmpty()) {
                    for (PaymentModel paymentModel : paymentModels){
                        paymentModel.setHasBind(false);
                    }
                    mSelectedKey.clear();
                    mPaymentTypeAdapter.notifyDataSetChanged();
                }
            }
        });
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btn_commit).setOnClickListener( v ->
                submitData()
                );
    }

    private void initData() {
        userId = getIntent().getStringExtra("userId");
        // Created after initView, so the checkbox listener above can reach the adapter once the
        // box changes state.
        mPaymentTypeAdapter = new PaymentTypeAdapter(this);
        mPaymentTypeAdapter.bindToRecyclerView(mRecyclerView);
        // Tapping an unbound item with key K marks it bound and adds K; tapping it again unbinds
        // it and removes K.
        mPaymentTypeAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            PaymentModel paymentModel = mPaymentTypeAdapter.getData().get(position);
            paymentModel.setHasBind(!paymentModel.isHasBind());
            if (paymentModel.isHasBind() && !mSelectedKey.contains(paymentModel.getKey())) {
                mSelectedKey.add(paymentModel.getKey());
            } else if (!paymentModel.isHasBind() && mSelectedKey.contains(paymentModel.getKey())) {
                mSelectedKey.remove(paymentModel.getKey());
            }
        });
        getDataList();
    }

    private void getDataList() {
        // Without a user id no request is made and the list stays empty.
        if (userId == null){
            return;
        }
        showProgress();
        UserApi.getPayment(userId, true)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(
                        paymentListModel -> {
                            dismissProgress();
                            // setChecked fires the checkbox listener. It runs before mSelectedKey
                            // is seeded below, so on first load the clear branch finds no keys and
                            // leaves the server's bound flags as they are.
                            mUnBindCheckBox.setChecked(paymentListModel.isOnlyUseArrears);
                            UserConfigManager.updateIsOnlyUseArrears(mUnBindCheckBox.isChecked());
                            List<PaymentModel> paymentModels = paymentListModel.items;
                            if (paymentModels != null){
                                for(PaymentModel paymentModel : paymentModels){
                                    if(paymentModel.isHasBind()){
                                        mSelectedKey.add(paymentModel.getKey());
                                    }
                                }
                                // Items flagged bound by the server are already in mSelectedKey,
                                // so submitting without changes sends the same bindings back.
                                mPaymentTypeAdapter.setNewData(paymentModels);
                            }
                        }
                        ,
                        throwable -> {
                            dismissProgress();
                            DialogJst.showError(this, throwable.getMessage(), 3);
                        }
                );
    }

    private void submitData() {
        showProgress();
        // On success the checkbox state is stored locally and the screen closes. On error the
        // progress is dismissed and the message shown, and the screen stays open with the current
        // choices.
        UserApi.bindPayment(userId, mUnBindCheckBox.isChecked(), (ArrayList<String>) mSelectedKey, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int requestId, String obj, int code) {
                dismissProgress();
                ToastUtil.getInstance().showSuccess("绑定成功!");
                UserConfigManager.updateIsOnlyUseArrears(mUnBindCheckBox.isChecked());
                finish();
            }

            @Override
            public void onError(int requestId, String errorMessage, int errorCode, OkHttpRequest req) {
                // The base callback's error handling runs before the progress is dismissed and the
                // dialog shown.
                super.onError(requestId, errorMessage, errorCode, req);
                dismissProgress();
                JhtDialog.showError(PaymentTypeActivity.this, errorMessage);
            }
        });
    }
}
