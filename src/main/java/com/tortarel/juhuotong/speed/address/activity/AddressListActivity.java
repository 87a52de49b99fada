/*
 * Shows one customer's receiver addresses loaded from CustomerReceiverApi, filters them locally as
 * the user types, and lets each row be picked, set or unset as default, deleted or edited.
 * onCreate builds the views, reads the launch extras, wires the listeners and then loads the list,
 * opening the new-address screen if that first load is empty. mAddressListSource keeps the last
 * server list, and the search filters from it. In select mode a picked or newly saved address goes
 * back to the caller under "address_select_key" with RESULT_OK and the screen closes. Otherwise
 * the list reloads after each change.
 */
package com.tortarel.juhuotong.speed.address.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.MainBaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.listener.OnMultiClickListener;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerReceiverApi;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.address.adapter.AddressListAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址管理列表页面
 */
public class AddressListActivity extends MainBaseActivity {
    /**
     * Besides tagging, this value is the intent extra key under which startActivity stores the
     * customer id and initData reads it back.
     */
    public static final String TAG = "AddressListActivity";
    /**
     * Customer id from the launch intent. It is sent with the list request, copied into each
     * clicked item's cusId and passed on to ModifyAddressActivity; when it is empty,
     * onActivityResult returns the saved address instead of reloading.
     */
    private String mDrpCoId;
    private AddressListAdapter mAdapter;
    private TextView mAddressView;
    private RecyclerView mRecyclerView;
    private EditText searchEdit;
    //是否可供选择
    public static final String NATIVEORIGIN = "IS_CAN_SELECT";
    //源数据
    private List<AddressModel> mAddressListSource;
    /**
     * Read from the NATIVEORIGIN extra; when true, tapping a row's content area or saving an
     * address finishes this screen with that address as the result.
     */
    private boolean isCanSelect = false;

    /**
     * Starts this screen for a result with request code 100. The initAddressModel extra is only
     * read by addNewAddress, when the new address is to be created as the default.
     */
    public static void startActivity(BaseActivity activity, String drpCoId, boolean isCanSelect, AddressModel addressModel) {
        Intent intent = new Intent(activity, AddressListActivity.class);
        intent.putExtra(TAG, drpCoId);
        intent.putExtra(NATIVEORIGIN, isCanSelect);
        intent.putExtra("initAddressModel", addressModel);
        activity.startActivityForResultAni(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_list_layout);
        initView();
        initData();
        initListener();
        // The order matters: initView creates the adapter and views that initListener attaches to,
        // and initData must set mDrpCoId before the list request uses it.
        getAddressList(true);
    }

    private void initData() {
        // Without an intent, mDrpCoId stays null and select mode stays off.
        if (getIntent() != null) {
            mDrpCoId = getIntent().getStringExtra(TAG);
            isCanSelect = getIntent().getBooleanExtra(NATIVEORIGIN, false);
        }
    }

    private void initView() {
        initTitleLayout("地址管理");
        searchEdit = findViewById(R.id.ed_search);
        mRecyclerView = findViewById(R.id.address_list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AddressListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAddressView = findViewById(R.id.new_address);
    }

    private void initListener() {
        // One listener serves every clickable child in a row and branches on the clicked view's
        // id.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int id = view.getId();
            AddressModel addressModel = mAdapter.getItem(position);
            if (addressModel == null) {
                return;
            }
            // The customer id is stamped on the item before any branch, so the saved, deleted,
            // edited or returned model carries it.
            addressModel.cusId = mDrpCoId;
            if (id == R.id.content_group) {
                //内容区域被点击，地址可供选择
                if (isCanSelect) {
                    // A row is rejected only when all four location fields are empty; a row with
                    // just a city, for example, is still returned.
                    if (StringUtil.isEmpty(addressModel.state) && StringUtil.isEmpty(addressModel.city) && StringUtil.isEmpty(addressModel.district) && StringUtil.isEmpty(addressModel.address)) {
                        showToast("无地址信息，请重新选择");
                        return;
                    }
                    Intent i = new Intent();
                    i.putExtra("address_select_key", addressModel);
                    setResult(RESULT_OK, i);
                    finish();
                }
            } else if (id == R.id.default_ll) {
                netDefault(addressModel);
            } else if (id == R.id.del_tv) {
                netDel(addressModel);
            } else if (id == R.id.edit) {
                //进入修改地址界面
                goToModifyAddressActivity(addressModel);
            }
        });

        mAddressView.setOnClickListener(onMultiClickListener);

        // Each text change refilters from the full text of the field, not from the previous
        // result.
        searchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                doSearch(searchEdit.getText().toString());
            }
        });
    }

    /**
     * Toggles the row's default flag and saves the whole model; the list is then reloaded from the
     * server instead of being patched locally.
     */
    private void netDefault(AddressModel addressModel) {
        showProgress();
        // The flag is flipped on the list item itself before saving, so the toast reads the new
        // state; if the save fails the flag is flipped back to its previous value.
        addressModel.isDefault = !addressModel.isDefault;
        CustomerReceiverApi.save(addressModel)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(o -> {
                    dismissProgress();
                    if (addressModel.isDefault) showToast("已设为默认");
                    else showToast("已取消默认");
                    // Passing false keeps an empty result from opening the new-address screen.
                    getAddressList(false);
                }, error -> {
                    dismissProgress();
                    addressModel.isDefault = !addressModel.isDefault;
                    DFIosStyleHint.showIKnow(getSupportFragmentManager(), error.getMessage());
                });
    }

    private void netDel(AddressModel addressModel) {
        // Two checks run in turn, the general customer-management menu and then the delete-address
        // entry; if either returns false, nothing happens and no dialog opens.
        if (!MenuConfigManager.isMenuPermissions(getSupportFragmentManager(), "@更多-客户管理")) {
            return;
        }
        if (!MenuConfigManager.isMenuPermissions(getSupportFragmentManager(), "@更多-客户管理-删除地址")) {
            return;
        }
        // Only the right-hand "删除" button deletes, by sending the row id to
        // CustomerReceiverApi.enabled; the left-hand cancel button does nothing.
        DFIosStyleHint.showNow(getSupportFragmentManager(), "确定删除该地址？", "取消", "删除", new DFIosStyleHint.Callback() {
            @Override
            public void rightClick() {
                showProgress();
                CustomerReceiverApi.enabled(addressModel.id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .to(RxJavaCompose.getAutoDispose(AddressListActivity.this))
                        .subscribe(o -> {
                            dismissProgress();
                            showToast("删除成功");
                            // Reloads instead of removing the row locally, so the list and the
                            // search source both come from the server again.
                            getAddressList(false);
                        }, error -> {
                            dismissProgress();
                            DFIosStyleHint.showIKnow(getSupportFragmentManager(), error.getMessage());
                        });
            }

            @Override
            public void leftClick() {

            }
        });
    }

    /**
     * 按钮点击事件处理
     */
    private final OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            if (v.getId() == R.id.new_address) {
                //进入新建页面
                if (!MenuConfigManager.isMenuPermissions(getSupportFragmentManager(), "@更多-客户管理")) {
                    return;
                }
                if (!MenuConfigManager.isMenuPermissions(getSupportFragmentManager(), "@更多-客户管理-新增地址")) {
                    return;
                }
                // With no addresses loaded yet, null or empty alike, the new address is opened as
                // the default and may be prefilled from the launch extra.
                addNewAddress(mAddressListSource == null || mAddressListSource.isEmpty());
            }
        }
    };

    /**
     * When no list has loaded, or it is empty, typing leaves the adapter as it is. A non-empty key
     * shows a fresh filtered list; an empty key shows the whole source list again.
     */
    private void doSearch(String key) {
        if (Lists.notEmpty(mAddressListSource)) {
            if (StringUtil.isNotEmpty(key)) {
                List<AddressModel> addressModelList = new ArrayList<>();
                for (AddressModel addressModel : mAddressListSource) {
                    if (findAddress(addressModel, key)) {
                        addressModelList.add(addressModel);
                    }
                }
                mAdapter.setNewData(addressModelList);
            } else {
                mAdapter.setNewData(mAddressListSource);
            }
        }
    }

    /**
     * A row matches if any of contact, mobile, state, city, district or address contains the key.
     * A key that contains "默认" also matches every default row, so "默认地址" lists the defaults even
     * if no field holds that text.
     */
    private boolean findAddress(AddressModel addressModel, String key) {
        if (addressModel != null) {
            if (validateContainKeyWorld(addressModel.contact, key)) {
                return true;
            }
            if (validateContainKeyWorld(addressModel.mobile, key)) {
                return true;
            }
            if (validateContainKeyWorld(addressModel.state, key)) {
                return true;
            }
            if (validateContainKeyWorld(addressModel.city, key)) {
                return true;
            }
            if (validateContainKeyWorld(addressModel.district, key)) {
                return true;
            }
            if (validateContainKeyWorld(addressModel.address, key)) {
                return true;
            }
            if (key.contains("默认") && addressModel.isDefault) {
                return true;
            }
        }
        return false;
    }

    /**
     * A case-sensitive substring test; a null or empty field never matches, while a non-empty
     * field matches an empty key.
     */
    public boolean validateContainKeyWorld(String addressText, String key) {
        if (StringUtil.isNotEmpty(addressText)) {
            if (addressText.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The response is kept as the search source and shown in full. The newAddress flag is true
     * only for the first load from onCreate.
     */
    private void getAddressList(boolean newAddress) {
        showProgress();
        CustomerReceiverApi.getReceiverAddressList(mDrpCoId)
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(response -> {
                    dismissProgress();
                    mAddressListSource = response;
                    mAdapter.setNewData(response);
                    // Only the first load can open the new-address screen on its own, and only
                    // when the server returns no addresses.
                    if (newAddress && (response == null || response.isEmpty())) {
                        //新增地址
                        addNewAddress(true);
                    }
                }, error -> {
                    dismissProgress();
                    JhtDialog.showError(this, error.getMessage());
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from ModifyAddressActivity's request code is handled; other
        // results are ignored here.
        if (requestCode == ModifyAddressActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            //new地址和修改地址刷新
            if ((isCanSelect || TextUtils.isEmpty(mDrpCoId)) && data != null) {
                AddressModel addressModel = (AddressModel) data.getSerializableExtra("addressModel");
                if (addressModel != null) {
                    Intent i = new Intent();
                    i.putExtra("address_select_key", addressModel);
                    setResult(RESULT_OK, i);
                    finish();
                }
            } else {
                getAddressList(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void goToModifyAddressActivity(AddressModel addressModel) {
        if (!MenuConfigManager.isMenuPermissions(getSupportFragmentManager(), "@更多-客户管理")) {
            return;
        }
        if (!MenuConfigManager.isMenuPermissions(getSupportFragmentManager(), "@更多-客户管理-修改地址")) {
            return;
        }
        // The clone lets the edit screen change its copy without touching the row shown here. If
        // cloning throws, the edit screen is simply not opened.
        try {
            //传递地址的副本
            ModifyAddressActivity.startActivityForResult(this, addressModel.clone(), mDrpCoId, false, isCanSelect);
        } catch (Exception e) {
        }
    }

    //新增地址
    private void addNewAddress(boolean isDefault) {
        // Stays null, which opens an empty form, unless this is the default address and the caller
        // supplied initAddressModel; in that case a clone of that model prefills the form.
        AddressModel addressModel = null;
        if (isDefault) {
            Object object = getIntent().getSerializableExtra("initAddressModel");
            if (object != null) {
                try {
                    addressModel = ((AddressModel) object).clone();
                } catch (Exception e) {
                }
            }
        }
        // Differs from the edit call in goToModifyAddressActivity only in its fourth argument,
        // true here and false there, and in passing a model that may be null.
        ModifyAddressActivity.startActivityForResult(this, addressModel, mDrpCoId, true, isCanSelect);
    }
}
