/*
 * Drives phone-number registration: the user requests an SMS code, which starts a 60-second resend
 * countdown, then submits phone, code and an optional company name together with a locally
 * generated random password. The register button stays disabled until both the phone and code
 * fields hold text, and the agreement checkbox must be ticked before anything is sent. On success
 * a full-screen popup counts down and then hands the password and phone back, either as the
 * activity result or straight to the login screen.
 */
package com.tortarel.juhuotong.speed.ui.loginNew;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaComposeKt;
import com.tortarel.jht.midappfeaturesmodule.constant.CommonUrlConstant;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.netservice.login.LoginApi;
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerServiceManager;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.video.SimplePlayerActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class RegisterNewActivity extends BaseActivity {
    private EditText mMobileEdit;
    private EditText mCodeEdit;
    private TextView mRegisterBtn;
    private TextView mCodeBtn;
    private EditText mCompanyNameEdit;

    /**
     * Runs after every edit of either the phone or code field. The register button becomes
     * clickable and fully opaque only when both fields are non-empty; otherwise it is unclickable
     * and drawn at 40% opacity.
     */
    private final FloatTextWatcher watcher = new FloatTextWatcher(100, 100) {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            String mobile = mMobileEdit.getText().toString();
            String code = mCodeEdit.getText().toString();
            boolean isEnable = !StringUtil.isEmpty(mobile) && !StringUtil.isEmpty(code);
            mRegisterBtn.setClickable(isEnable);
            mRegisterBtn.setAlpha(isEnable ? 1.0f : 0.4f);
        }
    };

    /**
     * Length of the resend countdown in seconds, used by startCountDown.
     */
    private final long TIME = 60;
    private CheckBox mCheckBox;
    /**
     * Password from the latest register attempt, kept so doRegisterSuccess can pass it back with
     * the phone number.
     */
    private String mPassword;

    /**
     * Builds a 10-character password: one uppercase letter, one lowercase letter and one digit
     * guarantee each class, six more come from the combined set, and a trailing '@' ends it. The
     * alphabets leave out I, O, l, o, 0 and 1, so no character is mistaken for another.
     */
    private static String generatePassword() {
        SecureRandom random = new SecureRandom();
        String upper = "ABCDEFGHJKLMNPQRSTUVWXYZ";
        String lower = "abcdefghijkmnpqrstuvwxyz";
        String digits = "23456789";
        String all = upper + lower + digits;
        StringBuilder sb = new StringBuilder();
        sb.append(upper.charAt(random.nextInt(upper.length())));
        sb.append(lower.charAt(random.nextInt(lower.length())));
        sb.append(digits.charAt(random.nextInt(digits.length())));
        for (int i = 0; i < 6; i++) {
            sb.append(all.charAt(random.nextInt(all.length())));
        }
        sb.append('@');
        return sb.toString();
    }

    /**
     * Opens this screen with request code 111. The phone number is forwarded for prefilling only
     * when it passes verifyPhoneNumber.
     */
    public static void startActivityForResult(BaseActivity context, String mobile) {
        Intent intent = new Intent(context, RegisterNewActivity.class);
        if(StringEKt.verifyPhoneNumber(mobile))
            intent.putExtra("mobile", mobile);
        context.startActivityForResult(intent, 111);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);
        initView();
    }

    private void initView() {
        initTitleLayout("");
        String mobile = getIntent().getStringExtra("mobile");
        RxJavaComposeKt.preventMultipoint(findViewById(R.id.kefu_iv),this)
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) throws Throwable {
                        CustomerServiceManager.gotoCustomServiceIntent();
                    }
                });
        mMobileEdit = findViewById(R.id.ed_mobile);
        mCodeEdit = findViewById(R.id.ed_code);
        mRegisterBtn = findViewById(R.id.btn_get_code);
        mRegisterBtn.setClickable(false);
        mCodeBtn = findViewById(R.id.btn_code);
        mCompanyNameEdit = findViewById(R.id.ed_company_name);

        // The prefill happens before the watchers are attached, so it does not enable the register
        // button by itself. Focus moves to the code field because the phone is already filled.
        if(StringUtil.isNotEmpty(mobile)){
            mMobileEdit.setText(mobile);
            mCodeEdit.requestFocus();
        }
        mMobileEdit.addTextChangedListener(watcher);
        mCodeEdit.addTextChangedListener(watcher);
        mCodeEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerPost();
            }
        });
        mCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRegisterCode();
            }
        });
        mCheckBox = findViewById(R.id.checkbox);
    }

    private void registerPost() {
        final String phone = getMobile();
        String verifyCode = mCodeEdit.getText().toString();
        // Returns silently if either field is empty, even though the watcher normally blocks
        // clicks in that state.
        if(StringUtil.isEmpty(phone) || StringUtil.isEmpty(verifyCode)) return;
        if(!mCheckBox.isChecked()){
            showToast("请阅读并勾选服务协议和隐私政策");
            return;
        }
        String companyName = mCompanyNameEdit.getText().toString();
        // An empty company name defaults to a fixed prefix followed by the phone number.
        if(StringUtil.isEmpty(companyName)){
            companyName = "聚货通" + phone;
        }
        // The user name is the phone cut to at most 11 characters. For example, the 13-digit entry
        // 8613800138000 becomes 86138001380.
        final String userName = phone.length() > 11? phone.substring(0, 11) : phone;
        showProgress();

        // Every attempt generates a fresh password and overwrites any earlier one.
        mPassword = generatePassword();
        LoginApi.register(companyName, userName, phone, verifyCode, mPassword, new OkHttpCallback<Object>() {
            @Override
            public void onResponse(int code, Object response, int id) {
                dismissProgress();
                UMengEvent.registerSuccess();
                showRegisterSuccessDialog();

                // Records the invite using the phone and the company id currently held by
                // UserInfoManager.
                recordRegisterInvite(phone, UserInfoManager.getUCoId());
            }

            @Override
            public void onError(int code, String description, int id, OkHttpRequest okHttpRequest) {
                super.onError(code, description, id, okHttpRequest);
                dismissProgress();
                // A positive code is treated as a server reply, and its description is shown. Zero
                // or a negative value means no usable reply, so a fixed connection-failure message
                // is shown instead.
                if (code > 0) {
                    JhtDialog.showError(RegisterNewActivity.this, description);
                } else {
                    DialogJst.showError(RegisterNewActivity.this, "连接到服务器失败！", 4);
                }
            }
        });
    }

    private void recordRegisterInvite(String phone, String coId) {
        LoginApi.recordRegisterInvite(phone, coId);
    }

    private void doRegisterSuccess() {
        Intent intent = new Intent();
        intent.putExtra("pwd", mPassword);//这里成功后直接到登陆页面，填入密码就可以了
        intent.putExtra("mobile", getMobile());
        // In test-login mode every other activity is finished and the login screen is started
        // directly with the password and phone. Otherwise both values go back to the caller as
        // RESULT_OK data.
        if(LocalTagManager.getIsTestLogin()){
            ActivityUtils.finishOther(getClass());
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }else {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void showRegisterSuccessDialog(){
        hideIme();
        // The keyboard is hidden first, and the popup appears 300 ms later. Its commit callback
        // dismisses the popup and then completes the registration.
        mRegisterBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                new RegisterSuccessPopu(RegisterNewActivity.this, new OnCommitListener() {
                    @Override
                    public void onCommit(Object mView, String data) {
                        ((RegisterSuccessPopu) mView).dismiss();
                        doRegisterSuccess();
                    }
                }).show();
            }
        },300);
    }

    private String getMobile(){
        // Spaces are stripped, so a formatted entry such as "138 0013 8000" is validated and sent
        // as 13800138000.
        return mMobileEdit.getText().toString().replace(" ","");
    }

    private void getRegisterCode() {
        String mobile = getMobile();
        if (StringUtil.isEmpty(mobile)) {
            showToast("请输入手机号码");
            return;
        }
        if (!StringUtil.isMobile(mobile)) {
            showToast("请输入正确的手机号码");
            return;
        }
        // Progress is dismissed in onAfter however the request ends. Only a successful response
        // starts the resend countdown.
        showProgress();
        LoginApi.sendMsgCode4Register(mobile, new OkHttpCallback<Object>() {

            @Override
            public void onResponse(int code, Object response, int id) {
                showToast("发送成功！");
                startCountDown();
            }

            @Override
            public void onError(int code, String description, int id, OkHttpRequest okHttpRequest) {
                JhtDialog.showError(RegisterNewActivity.this, description);
            }

            @Override
            public void onAfter(int code) {
                dismissProgress();
            }
        });
    }


    private void startCountDown() {
        mCodeBtn.setClickable(false);
        // Emits 0 through 60 at one-second intervals, the first one immediately. The button
        // therefore shows 60s down to 0s, then switches to the resend label and becomes clickable
        // again. The subscription is bound to this activity through getAutoDispose.
        Observable.intervalRange(0, TIME + 1, 0,1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(time -> {
                    long remaining = TIME - time;
                    mCodeBtn.setText(remaining + "s");
                    if (remaining == 0) {
                        mCodeBtn.setClickable(true);
                        mCodeBtn.setText("重新获取");
                    }
                });
    }

    // Click handler for views that carry their action in the tag
    public void onCLick(View view) {
        // The view's tag selects the action. The intro entry starts the video player directly,
        // while the agreement and privacy entries build a web-view intent that is launched below.
        // Any other tag does nothing.
        Intent intent = null;
        switch ((String) view.getTag()) {
            case "了解聚货通":
                SimplePlayerActivity.startActivity(this, "了解聚货通", "https://static.example/intro-video");
                break;
            case "服务协议":
                intent = WebViewUtil.getWebIntent(this,
                        "聚货通极速版服务协议", CommonUrlConstant.get服务协议());
                break;
            case "隐私政策":
                intent = WebViewUtil.getWebIntent(this,
                        "聚货通极速版隐私政策", CommonUrlConstant.get隐私协议());
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
