/*
 * Screen that either edits the warehouse passed in the intent or creates a new one, chosen once in
 * initView. save fills one WareHouseEntity from the text fields and hands it to the presenter. The
 * answers come back through the view callbacks. Every request shows progress first, and each
 * callback dismisses it. Success sets RESULT_OK and closes the screen. Asking for an SMS code is a
 * separate request that needs only the mobile number.
 */
package com.tortarel.juhuotong.speed.warehouse.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.midappfeaturesmodule.contract.WareHouseContract;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.warehouse.presenter.AddWarehousePresenter;

/**
 * 新增仓库 / 修改仓库。
 * 带着 "AddOrModifyWarehouseActivity" 传入仓库时为修改：只改名称、负责人和地址；
 * 否则为新增：还要仓库账号（手机号）、密码和短信验证码。
 */
public class AddOrModifyWarehouseActivity extends BaseActivity<AddWarehousePresenter> implements WareHouseContract.IAddWareHouseView {

    /**
     * The entity that save writes into and the presenter receives; for a new warehouse it is a
     * blank instance, so initView and save always have an object to work on.
     */
    private WareHouseEntity mWareHouse;
    /**
     * Set once in initView; it picks the title, hides the account block and decides which
     * presenter call save makes.
     */
    private boolean isModify;

    private EditText mNameEdit;
    private EditText mMobileEdit;
    private EditText mPasswordEdit;
    private EditText mCodeEdit;
    private TextView mSendCodeText;
    private EditText mPersonEdit;
    private EditText mPhoneEdit;
    private EditText mAddressEdit;

    @Override
    protected int provideLayoutResId() {
        return R.layout.warehouse_add_or_modify_layout;
    }

    @Override
    protected AddWarehousePresenter createPresenter() {
        return new AddWarehousePresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The extra key is the class name string, so starting screens must put the entity under
        // exactly that key.
        mWareHouse = getIntent().getParcelableExtra("AddOrModifyWarehouseActivity");
        isModify = mWareHouse != null;
        if (!isModify) {
            mWareHouse = new WareHouseEntity();
        }
        initTitleLayout(isModify ? "修改仓库" : "新增仓库");
        mNameEdit = findViewById(R.id.ed_warehouse_name);
        mMobileEdit = findViewById(R.id.ed_warehouse_mobile);
        mPasswordEdit = findViewById(R.id.ed_warehouse_password);
        mCodeEdit = findViewById(R.id.ed_verification_code);
        mSendCodeText = findViewById(R.id.tv_send_code);
        mPersonEdit = findViewById(R.id.ed_warehouse_person);
        mPhoneEdit = findViewById(R.id.ed_warehouse_phone);
        mAddressEdit = findViewById(R.id.ed_warehouse_address);
        // 账号、密码和验证码只在新增时填写
        findViewById(R.id.layout_account).setVisibility(isModify ? View.GONE : View.VISIBLE);

        // Prefills from the entity; for a new warehouse these are the blank entity's initial
        // values.
        mNameEdit.setText(mWareHouse.wmsCoName);
        mPersonEdit.setText(mWareHouse.warehousePerson);
        mPhoneEdit.setText(mWareHouse.warehousePhone);
        mAddressEdit.setText(mWareHouse.warehouseAddress);
    }

    @Override
    protected void initListener() {
        // The only check before the request is that the trimmed mobile is not empty. The progress
        // shown here is dismissed by getVerificationCodeSuccess, verificationFail or loadFail.
        mSendCodeText.setOnClickListener(v -> {
            String mobile = mMobileEdit.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)) {
                showToast("请输入仓库账号（手机号）");
                return;
            }
            showProgress();
            mPresenter.getVerificationCode(mobile);
        });
        setRightTextAndClick("保存", v -> save());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * The name is the one field required in both modes. Person, phone and address are stored even
     * when empty.
     */
    private void save() {
        String name = mNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入仓库名称");
            return;
        }
        mWareHouse.wmsCoName = name;
        mWareHouse.warehousePerson = mPersonEdit.getText().toString().trim();
        mWareHouse.warehousePhone = mPhoneEdit.getText().toString().trim();
        mWareHouse.warehouseAddress = mAddressEdit.getText().toString().trim();
        // Editing returns here, before the hidden account fields are read, so a modify never
        // carries mobile, password or code from this screen.
        if (isModify) {
            showProgress();
            mPresenter.modifyWareHouse(mWareHouse);
            return;
        }
        // The trimmed values are stored first and the checks then read them from the entity. The
        // checks run in the order mobile, password, code, and the first empty one stops with its
        // toast.
        mWareHouse.mobile = mMobileEdit.getText().toString().trim();
        mWareHouse.password = mPasswordEdit.getText().toString().trim();
        mWareHouse.VerificationCode = mCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mWareHouse.mobile)) {
            showToast("请输入仓库账号（手机号）");
            return;
        }
        if (TextUtils.isEmpty(mWareHouse.password)) {
            showToast("请输入密码");
            return;
        }
        if (TextUtils.isEmpty(mWareHouse.VerificationCode)) {
            showToast("请输入验证码");
            return;
        }
        showProgress();
        mPresenter.addWareHouse(mWareHouse);
    }

    @Override
    public void addSuccess() {
        dismissProgress();
        showToast("新增成功");
        // RESULT_OK tells the screen that started this one that a warehouse was added.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void modifySuccess() {
        dismissProgress();
        showToast("修改成功");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void getVerificationCodeSuccess() {
        dismissProgress();
        showToast("验证码已发送");
    }

    @Override
    public void verificationFail(String msg) {
        // Every failure path dismisses the progress shown in save or in the code request, so the
        // dialog never stays up.
        dismissProgress();
        showToast(msg);
    }

    @Override
    public void loadFail(String uriTag, String errMsg) {
        dismissProgress();
        showToast(errMsg);
    }
}
