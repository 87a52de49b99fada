/*
 * Adds a staff member or edits one, then sends name, mobile and password in one save request and
 * returns RESULT_OK. Without the "userModel" extra a fresh UserModel is used. That model's
 * isAddUser decides the title, the password hint, whether a password is required and whether the
 * login id is set.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.juhuotong.speed.R;

/**
 * 新增员工 / 修改员工资料（姓名、手机号、登录密码）。
 * 带 "userModel" 时为修改，密码留空则不改；否则为新增，密码必填。
 */
public class UserDetialActivity extends BaseActivity {

    private UserModel userModel;
    private EditText mNameEdit;
    private EditText mMobileEdit;
    private EditText mPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detial);
        // A missing extra yields null, which is replaced below by an empty model.
        userModel = (UserModel) getIntent().getSerializableExtra("userModel");
        if (userModel == null) {
            userModel = new UserModel();
        }
        initTitleLayout(userModel.isAddUser() ? "新增员工" : "修改员工");
        mNameEdit = findViewById(R.id.ed_name);
        mMobileEdit = findViewById(R.id.ed_mobile);
        mPasswordEdit = findViewById(R.id.ed_password);
        mNameEdit.setText(userModel.name);
        mMobileEdit.setText(userModel.mobile);
        mPasswordEdit.setHint(userModel.isAddUser() ? "请输入登录密码" : "不修改请留空");
        setRightTextAndClick("保存", v -> saveUser());
    }

    private void saveUser() {
        String name = mNameEdit.getText().toString().trim();
        String mobile = mMobileEdit.getText().toString().trim();
        String password = mPasswordEdit.getText().toString().trim();
        // The checks run in order and stop at the first failure, so only one toast shows.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入员工姓名");
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号");
            return;
        }
        if (userModel.isAddUser() && TextUtils.isEmpty(password)) {
            showToast("请输入登录密码");
            return;
        }
        UserModel request = userModel.clone();
        request.name = name;
        request.mobile = mobile;
        if (userModel.isAddUser()) {
            // In add mode the mobile number doubles as the login id; when editing, the login id is
            // not set here.
            request.loginId = mobile;
        }
        // The password is always assigned, so an edit with an empty box sends an empty string.
        request.password = password;
        showProgress();
        UserApi.saveUser(request, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String result, int id) {
                dismissProgress();
                showToast("保存成功");
                // The result is set only on success; leaving by back returns no OK result.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int code, String message, int id, OkHttpRequest okHttpRequest) {
                super.onError(code, message, id, okHttpRequest);
                dismissProgress();
                JhtDialog.showError(UserDetialActivity.this, message);
            }
        });
    }
}
