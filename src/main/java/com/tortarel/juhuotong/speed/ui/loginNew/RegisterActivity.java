/*
 * Collects the company name, manager name and password for a mobile number and verification code
 * passed in from LoginCodeActivity, then sends them all to the register API. The register button
 * is enabled only while all three fields are filled, and the password is checked locally before
 * any request. On success a popup is shown; confirming it returns the trimmed password to the
 * caller as an OK result and finishes.
 */
package com.tortarel.juhuotong.speed.ui.loginNew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.netservice.login.LoginApi;
import com.tortarel.juhuotong.speed.R;

public class RegisterActivity extends BaseActivity {
    private EditText mCompanyNameEdit, mManagerNameEdit, mPwdEdit;
    private TextView mRegisterBtn;
    private String mobile, code;
    private View mErrorMsgLayout;
    private TextView mErrorMsgText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_msg);
        initView();
    }

    private void initView() {
        initTitleLayout("");

        mobile = getIntent().getStringExtra("mobile");
        // The code is not checked here; it is forwarded unchanged in the register request.
        code = getIntent().getStringExtra("code");

        setText(R.id.tv_mobile, mobile);

        mErrorMsgLayout = findViewById(R.id.layout_error_message_2);
        mErrorMsgText = (TextView) findViewById(R.id.tv_error_message_2);
        mRegisterBtn = (TextView) findViewById(R.id.btn_get_code);
        mRegisterBtn.setClickable(false);
        mCompanyNameEdit = (EditText) findViewById(R.id.ed_company_name);
        mManagerNameEdit = (EditText) findViewById(R.id.ed_manager_name);
        mPwdEdit = (EditText) findViewById(R.id.ed_pwd);

        mCompanyNameEdit.addTextChangedListener(watcher);
        mManagerNameEdit.addTextChangedListener(watcher);
        mPwdEdit.addTextChangedListener(watcher);

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerPost();
            }
        });
        // setOnClickListener makes a view clickable again, so the button is disabled a second time
        // after the listener is attached and stays dimmed until the watcher enables it.
        mRegisterBtn.setClickable(false);
        mRegisterBtn.setAlpha(0.4f);
    }

    FloatTextWatcher watcher = new FloatTextWatcher(100, 100) {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            String company = mCompanyNameEdit.getText().toString();
            String manager = mManagerNameEdit.getText().toString();
            String pwd = mPwdEdit.getText().toString().trim();
            // All three fields are read again on each change, whichever field changed; the
            // password is trimmed, so company "A", manager "B" and password "   " leave the button
            // disabled at 0.4 alpha.
            mRegisterBtn.setClickable(!(StringUtil.isEmpty(company) || StringUtil.isEmpty(manager) || StringUtil.isEmpty(pwd)));
            mRegisterBtn.setAlpha(StringUtil.isEmpty(company) || StringUtil.isEmpty(manager) || StringUtil.isEmpty(pwd) ? 0.4f : 1.0f);
        }
    };

    private void registerPost() {
        final String company = mCompanyNameEdit.getText().toString();
        final String manager = mManagerNameEdit.getText().toString();
        final String phone = mobile.replace(" ", "");
        final String pwd = mPwdEdit.getText().toString().trim();
        //校验密码的合法性
        String checkResult = StringEKt.verifyPasswordStr(pwd);
        // verifyPasswordStr returns an empty string for a valid password and a message otherwise;
        // an invalid one shows the message, shakes the password field and sends nothing.
        if (!checkResult.isEmpty()) {
            mErrorMsgLayout.setVisibility(View.VISIBLE);
            mErrorMsgText.setText(checkResult);
            Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
            mPwdEdit.startAnimation(shakeAnimation);
            return;
        }
        // INVISIBLE hides the previous error but keeps its space in the layout.
        mErrorMsgLayout.setVisibility(View.INVISIBLE);
        showProgress();
        LoginApi.register(company, manager, phone, code, pwd, new OkHttpCallback<Object>() {
            @Override
            public void onResponse(int code, Object item, int type) {
                showRegisterSuccessDialog();
                // After the success popup is scheduled, the invite is recorded with the stripped
                // phone and the stored company id; no callback is passed, so its outcome is not
                // observed here.
                recordRegisterInvite(phone, UserInfoManager.getUCoId());

            }

            @Override
            public void onError(int code, String msg, int type, OkHttpRequest request) {
                // A positive code shows the server's message; zero or below shows a fixed
                // connection-failure dialog.
                if (code > 0) {
                    JhtDialog.showError(RegisterActivity.this, msg);
                } else {
                    DialogJst.showError(RegisterActivity.this, "连接到服务器失败！", 4);
                }
            }

            @Override
            public void onAfter(int code) {
                dismissProgress();
            }
        });
    }

    private void recordRegisterInvite(String phone, String uCoId) {
        LoginApi.recordRegisterInvite(phone, uCoId);
    }

    private void doRegisterSuccess() {
        final String pwd = mPwdEdit.getText().toString().trim();
        Intent intent = new Intent();
        // The password is trimmed here just as it was for validation and registration, so the
        // caller receives the same value that was registered.
        intent.putExtra("pwd", pwd);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showRegisterSuccessDialog() {
        hideIme();
        // The keyboard is hidden first, and the popup is posted to open 300 ms later on the
        // button's view.
        mRegisterBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                RegisterSuccessPopu popup = new RegisterSuccessPopu(RegisterActivity.this, new OnCommitListener() {
                    @Override
                    public void onCommit(Object object, String code) {
                        ((RegisterSuccessPopu) object).dismiss();
                        // The popup's commit closes it and then returns the result, which ends
                        // this screen.
                        doRegisterSuccess();
                    }
                });
                popup.show();
            }
        }, 300);
    }

}
