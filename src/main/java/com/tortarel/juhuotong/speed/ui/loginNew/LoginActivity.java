/*
 * Runs the login screen, which switches among password login, SMS-code login and registration,
 * checks the input and signs the user in by password, biometric replay of saved credentials, a
 * fixed guest account, DingTalk or WeChat authorization, or credentials handed back by the
 * registration and password screens. Password login runs loginPost, then handlerPwdSafeLevel,
 * setUserJuse and requestGlobalConfig, and ends in runGo, which opens the home screen for the
 * company type and finishes. Authorization codes arrive as an RxBus event and go through doAuth
 * into the same setUserJuse step. Before handling any tagged click, initIpUrl points the API base
 * URL at the test or release host. mPageTypeEnum is the shared mode state, and each change to it
 * is followed by switchPageType so the views match it.
 */
package com.tortarel.juhuotong.speed.ui.loginNew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.alibaba.fastjson.JSON;
import com.example.purchaselibrary.ui.PurchaseHomeActivity;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.model.LoginModel;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.biometricprompt.BiometricPromptManager;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxBus;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.CacheCleanManager;
import com.tortarel.jht.midappfeaturesmodule.constant.CommonUrlConstant;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.constant.LoginAuthorizationEnum;
import com.tortarel.jht.midappfeaturesmodule.event.LoginAuthorizationEvent;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.ConfigApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.login.AuthApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.login.LoginApi;
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerServiceManager;
import com.tortarel.jht.midappfeaturesmodule.utils.DDManager;
import com.tortarel.jht.midappfeaturesmodule.utils.WeChatManager;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.PAGE_TYPE;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.speed.ui.login.widget.ModifyPwdSelector;
import com.tortarel.juhuotong.speed.ui.video.SimplePlayerActivity;
import com.tortarel.juhuotong.speed.util.LoginUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.net.URLDecoder;
import java.util.ArrayList;

import timber.log.Timber;

public class LoginActivity extends BaseActivity {

    private TextView mTypeTitleText;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private View mPwdLayout;
    private ImageView mShowPwdImg;
    private EditText mMobileEdit;
    private BiometricPromptManager mManager;
    private EditText mPwdEdit;
    private EditText mIpEdit;
    private TextView mCommitBtn;
    private CheckBox mCheckBox;
    private TextView mForgetPwdBtn;
    private View mFingerLoginBtn;
    private View mLeftSpaceForForgetPwd;
    private View mRightSpeceForForgetPwd;
    private ModifyPwdSelector modifyPwdSelector;

    /**
     * Current mode. It decides the field hints, the input filters and the button texts, and which
     * request the "提交" button sends.
     */
    private PAGE_TYPE mPageTypeEnum = PAGE_TYPE.PWD_LOGIN;//登录/注册页面初始为密码登录页
    /**
     * Toggled by the "显示密码" click and mirrored in the eye icon and the password transformation.
     */
    private boolean mShowPwd = false;
    /**
     * Receives results from ForgetPasswordActivity, launched through gotoForgetPassword. A
     * cancelled result, or one without a phone-number extra, is ignored. Otherwise the screen
     * returns to password mode and logs in at once with the returned phone and password.
     */
    private final ActivityResultLauncher<Intent> mPasswordChangeActivityL = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() != Activity.RESULT_OK)
                    return;
                Intent data = result.getData();
                if (null != data && data.hasExtra("result_key_phone_number")) {
                    String phoneNumber = data.getStringExtra("result_key_phone_number");
                    String pwd = data.getStringExtra("result_key_pwd");
                    // The mode is switched before the fields are filled, because switchPageType
                    // rewrites the mobile field. Filling afterwards keeps the returned values
                    // exactly as given.
                    mPageTypeEnum = PAGE_TYPE.PWD_LOGIN;
                    switchPageType();
                    mMobileEdit.setText(phoneNumber);
                    mPwdEdit.setText(pwd);
                    loginPost(false);
                }
            });

    /**
     * Counts quick taps on the hidden IP toggle. doIpClick resets it after a pause of a second or
     * more, or once the toggle fires.
     */
    private int mIpClickCount = 0;
    private long mIpClickTime = 0;
    /**
     * Posts runGo with a short delay once the global config has loaded.
     */
    private final Handler mhandle = new Handler();
    /**
     * Final step of every successful login path: clears the preset credentials, picks the home
     * screen and closes this screen.
     */
    private final Runnable runGo = new Runnable() {

        @Override
        public void run() {
            //清空预置的自动登录账号密码
            LocalTagManager.updateProName("");
            LocalTagManager.updateProPwd("");
            // The "loginedAccout" setting is parsed as a JSON list. If it contains the current
            // user id, the account counts as having logged in before, and the registration flag is
            // not forwarded.
            String accoutContent = mSp.getJustSetting("loginedAccout");
            boolean loginedAccount = false;
            if (!StringUtil.isEmpty(accoutContent)){
                ArrayList list = JSON.parseObject(accoutContent, ArrayList.class);
                loginedAccount = list != null && list.contains(UserInfoManager.getUId());
            }
            Intent intent = new Intent();
            // Supplier companies go to MainActivity, which may also get isRegisterLogin. Every
            // other company type goes to PurchaseHomeActivity with no extras.
            if (mSp.getCompanyType() == CompanyType.SUPPLIER) {
                intent.setClass(LoginActivity.this, MainActivity.class);
                if (!loginedAccount) {
                    intent.putExtra("isRegisterLogin", isRegisterLogin);
                }
            } else {
                intent.setClass(LoginActivity.this, PurchaseHomeActivity.class);
            }
            startActivity(intent);
            // Finishing removes the login screen, so Back on the home screen does not return here.
            finish();
        }
    };

    /**
     * Set only by registerSuccessLogin, so a normal password login never forwards true.
     */
    private boolean isRegisterLogin = false;//是否是注册登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        initRxBus();
        initDisposableHint();
        initView();
        initData();
        initFormTestLoginRegister();
    }

    private void initRxBus() {
        // The subscription is tied to this activity. An empty authorization code only shows a
        // retry toast. A non-empty code is sent to doAuth together with the event's authorization
        // type.
        RxBus.get().register(LoginAuthorizationEvent.class, this, new Consumer<LoginAuthorizationEvent>() {
            @Override
            public void accept(LoginAuthorizationEvent authorizationEvent) throws Throwable {
                String refreshData = authorizationEvent.getCode();
                if (TextUtils.isEmpty(refreshData)) {
                    showToast("授权失败请重试！");
                    return;
                }
                doAuth(authorizationEvent.getType(), refreshData);
            }
        });
    }

    private void initFormTestLoginRegister() {
        // Only when the stored test-login flag is set is the launch intent treated like a
        // registration result. Its "mobile" and "pwd" extras are then logged in straight away.
        if(!LocalTagManager.getIsTestLogin()) return;
        registerSuccessLogin(getIntent());
    }

    private void initDisposableHint() {
        // Resets the stored address, the one-time hints and the saved list filters each time the
        // login screen is created.
        LocalTagManager.setLocalAddress("");
        LocalTagManager.setOrderFilterSortHint(true);
        LocalTagManager.setPurchaseOrderListHint(true);
        LocalTagManager.setCustomerClearAccountListFragmentFilter("");
        LocalTagManager.setCustomerClearAccountSendListFragmentFilter("");
        LocalTagManager.setCustomerClearAccountSendOrderListFragmentFilter("");
    }

    private void deleteJPushTag() {
        LoginUtil.doPush(LoginActivity.this, false, false);
    }

    private void initView() {
        mTypeTitleText = findViewById(R.id.tv_type_title);
        mLeftBtn = findViewById(R.id.btn_left);
        mRightBtn = findViewById(R.id.btn_right);
        mPwdLayout = findViewById(R.id.layout_pwd);
        mShowPwdImg = findViewById(R.id.password_iv);
        mCheckBox = findViewById(R.id.checkbox);
        mForgetPwdBtn = findViewById(R.id.btn_forget_pwd);
        mLeftSpaceForForgetPwd = findViewById(R.id.left_space_for_forget_pwd);
        mRightSpeceForForgetPwd = findViewById(R.id.right_space_for_forget_pwd);
        mCommitBtn = findViewById(R.id.btn_commit);
        // The button starts disabled. checkCommitClickAble enables it once the input is valid for
        // the current mode.
        mCommitBtn.setClickable(false);
        mPwdEdit = findViewById(R.id.ed_pwd);
        mIpEdit = findViewById(R.id.ed_ip);
        clickSelectIp();
        mMobileEdit = findViewById(R.id.ed_mobile);
        // Both fields share the Watcher type, so an edit in either one rechecks whether the button
        // can be clicked.
        mMobileEdit.addTextChangedListener(new Watcher());
        mPwdEdit.addTextChangedListener(new Watcher());
        // The keyboard action on the password field submits only when the button is enabled.
        // Returning false leaves the default action handling in place.
        mPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mCommitBtn.isClickable()) {
                    mCommitBtn.performClick();
                }
                return false;
            }
        });
        mFingerLoginBtn = findViewById(R.id.iv_fingerpring);
        // The biometric manager is created before setFingerViewVisible, which reads it to decide
        // whether the icon is shown.
        mManager = BiometricPromptManager.from(this);
        setFingerViewVisible();
        mFingerLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBiometricPrompt();
            }
        });
    }

    /**
     * 切换测试环境才能看到ip选择
     */
    private void clickSelectIp() {
        // Tapping the field opens DFTestSelectIp with the current text, and the value chosen there
        // replaces it. setSerUrl shows the field only in test mode.
        mIpEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DFTestSelectIp.show(getSupportFragmentManager(), mIpEdit.getText().toString(), new DFTestSelectIp.Callback() {
                    @Override
                    public void callback(String ip) {
                        mIpEdit.setText(ip);
                    }
                });
            }
        });
    }

    /**
     * 底部指纹登录图标
     */
    public void setFingerViewVisible() {
        //进入【密码登录】且支持面容支持【指纹】
        mFingerLoginBtn.setVisibility(mManager.isBiometricPromptEnable() && mPageTypeEnum == PAGE_TYPE.PWD_LOGIN ? View.VISIBLE : View.GONE);
    }

    private void initData() {
        deleteJPushTag();
        // deleteJPushTag and setSerUrl run before any auto-login, so the IP field already shows
        // the stored API URL when initIpUrl later reads it.
        setSerUrl();
        //有预置的账号密码时自动登录
        String proName = LocalTagManager.getProName();
        String proPwd = LocalTagManager.getProPwd();
        if (!StringUtil.isEmpty(proName) && !StringUtil.isEmpty(proPwd)) {
            mMobileEdit.setText(proName);
            mMobileEdit.setSelection(proName.length());
            mPwdEdit.setText(proPwd);
            loginPost(false);
            return;
        }
        // loginPost stores "true" and doAuth stores "false". An empty value or "false" opens the
        // screen in code-login mode.
        String accountLoginModel = LocalTagManager.getAccountLoginModel();
        if (StringUtil.isEmpty(accountLoginModel) || accountLoginModel.equalsIgnoreCase("false")) {
            mPageTypeEnum = PAGE_TYPE.CODE_LOGIN;
            switchPageType();
        }
        //仍从uli中获取登录名
        String ULID = UserInfoManager.getULid();
        if (!StringUtil.isEmpty(ULID) && isPwdLoginMode()) {
            String loginName = URLDecoder.decode(ULID);
            mMobileEdit.setText(loginName);
            mMobileEdit.setSelection(loginName.length());
        }
        // The saved mobile prefills only code-login mode. doAuth blanks this setting after an
        // authorization login.
        String login_mobile = mSp.getJustSetting("login_mobile");
        if (!StringUtil.isEmpty(login_mobile) && isMobileCodeLoginMode()) {
            mMobileEdit.setText(login_mobile);
            mMobileEdit.setSelection(login_mobile.length());
        }
    }

    /**
     * 手机号按空格分段格式化
     */
    private void doMobileFormat(String text) {
        // Builds the spaced phone layout while typing. At length 4 "1380" becomes "138 0", and at
        // length 9 "138 00138" becomes "138 0013 8". A trailing space at those lengths means a
        // digit was just deleted after the separator, so the space is dropped: "138 " becomes
        // "138". The new lengths (3, 5, 8, 10) match no branch, so the setText calls do not loop
        // through the watcher. The cursor is always moved to the end.
        int length = text.length();
        if (length == 4) {
            if (text.substring(3).equals(new String(" "))) {
                text = text.substring(0, 3);
                mMobileEdit.setText(text);
                mMobileEdit.setSelection(text.length());
            } else {
                text = text.substring(0, 3) + " " + text.substring(3);

                mMobileEdit.setText(text);
                mMobileEdit.setSelection(text.length());
            }
        } else if (length == 9) {
            if (text.substring(8).equals(new String(" "))) {
                text = text.substring(0, 8);
                mMobileEdit.setText(text);
                mMobileEdit.setSelection(text.length());
            } else {
                text = text.substring(0, 8) + " " + text.substring(8);
                mMobileEdit.setText(text);
                mMobileEdit.setSelection(text.length());
            }
        }
    }

    /**
     * 登录按钮置灰
     */
    private void checkCommitClickAble() {
        // In code or register mode the spaces are stripped, and the result must be 11 characters
        // starting with "1". In password mode the trimmed account must be non-empty and the
        // trimmed password at least 8 characters. A disabled button is dimmed to 40% opacity.
        String username = mMobileEdit.getText().toString().trim();
        String pwd = mPwdEdit.getText().toString().trim();
        boolean clickAvailable;
        if (!isPwdLoginMode()) {
            String mobile = mMobileEdit.getText().toString().trim().replace(" ", "");
            clickAvailable = (mobile.length() == 11 && mobile.startsWith("1"));
        }else {
            clickAvailable = !StringUtil.isEmpty(username) && pwd.length() >= 8;
        }
        mCommitBtn.setAlpha(clickAvailable ? 1 : 0.4f);
        mCommitBtn.setClickable(clickAvailable);
    }

    /**
     * 根据登录/注册切换页面样式
     */
    private void switchPageType() {
        // Password mode allows up to 64 characters of free text. The other modes allow 13 digits:
        // 11 digits plus the two spaces that doMobileFormat adds.
        setFingerViewVisible();//点击登录图标需要重新设定是否显示
        mMobileEdit.setHint(isPwdLoginMode() ? "手机号或登录账号" : "请输入手机号");
        mMobileEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(isPwdLoginMode() ? 64 : 13)});
        mMobileEdit.setInputType(isPwdLoginMode() ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
        mCommitBtn.setText(isPwdLoginMode() ? "登录" : "获取验证码");
        mForgetPwdBtn.setVisibility(isPwdLoginMode() ? View.VISIBLE : View.GONE);
        mRightSpeceForForgetPwd.setVisibility(isPwdLoginMode() ? View.VISIBLE : View.GONE);
        mLeftSpaceForForgetPwd.setVisibility(isPwdLoginMode() ? View.GONE : View.VISIBLE);
        mPwdLayout.setVisibility(isPwdLoginMode() ? View.VISIBLE : View.GONE);
        // Spaces are removed first. Password mode keeps the plain value. The other modes reformat
        // it only if it is a valid phone number and otherwise clear it, so an account name never
        // remains in a numeric field.
        String mobile = mMobileEdit.getText().toString().replace(" ", "");
        if (isPwdLoginMode()) {
            mMobileEdit.setText(mobile);
        } else {
            if (StringEKt.verifyPhoneNumber(mobile)) {
                mMobileEdit.setText(StringEKt.formatPhoneNumber(mobile));
            }else {
                mMobileEdit.setText("");
            }
        }
        if (mMobileEdit.hasFocus()) {
            mMobileEdit.setSelection(mMobileEdit.getText().toString().length());
        }
        // The side buttons show the two modes not currently active. The "切换按钮" click reads these
        // exact texts back to choose the next mode, so the two places must use matching strings.
        if (mPageTypeEnum == PAGE_TYPE.PWD_LOGIN) {
            mTypeTitleText.setText("密码登录");
            mLeftBtn.setText("验证码登录");
            mRightBtn.setText("快速注册");
        } else if (mPageTypeEnum == PAGE_TYPE.CODE_LOGIN) {
            mTypeTitleText.setText("验证码登录");
            mLeftBtn.setText("密码登录");
            mRightBtn.setText("快速注册");
        } else if (mPageTypeEnum == PAGE_TYPE.REGISTER) {
            mTypeTitleText.setText("注册");
            mLeftBtn.setText("密码登录");
            mRightBtn.setText("验证码登录");
        }

    }

    /**
     * Request code 111 brings a successful registration back through onActivityResult to
     * registerSuccessLogin.
     */
    private void gotoRegisterActivity() {
        Intent intent = new Intent(this, RegisterNewActivity.class);
        String mobile = mMobileEdit.getText().toString();
        if (!StringUtil.isMobile(mobile)) {
            intent.putExtra("mobile", mobile);
        }
        startActivityForResult(intent, 111);
    }

    /**
     * Dispatches on the String tag set on each clickable view. A view with no tag makes the switch
     * throw a NullPointerException, and an unknown tag does nothing. initIpUrl runs first, so
     * every request started here uses the host currently chosen.
     */
    public void onCLick(View view) {
        initIpUrl();
        Intent intent = null;
        String tag = (String) view.getTag();
        switch (tag) {
            case "客服":
                CustomerServiceManager.gotoCustomServiceIntent();
                break;
            case "显示密码":
                mShowPwd = !mShowPwd;
                mShowPwdImg.setImageResource(mShowPwd ? R.drawable.ic_password_show : R.drawable.ic_password_hint);
                mPwdEdit.setTransformationMethod(mShowPwd ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                mPwdEdit.setSelection(mPwdEdit.getText().toString().length());
                break;
            case "提交":
                // The agreement checkbox must be ticked before submitting, DingTalk or WeChat
                // login, or biometric login. Guest login does not check it.
                if (!mCheckBox.isChecked()) {
                    showToast("请阅读并勾选服务协议和隐私政策");
                    return;
                }
                if (isPwdLoginMode()) {
                    loginPost(false);
                } else if (mPageTypeEnum == PAGE_TYPE.CODE_LOGIN) {
                    getLoginCode();
                } else if (mPageTypeEnum == PAGE_TYPE.REGISTER) {
                    getRegisterCode();
                }
                break;
            case "切换按钮":
                // Both mode-switch buttons share this tag, so the button's current text decides
                // which mode comes next.
                String text = ((TextView) view).getText().toString();
                if (text.equals("验证码登录"))       mPageTypeEnum = PAGE_TYPE.CODE_LOGIN;
                else if (text.equals("密码登录"))   mPageTypeEnum = PAGE_TYPE.PWD_LOGIN;
                else if (text.equals("快速注册"))   mPageTypeEnum = PAGE_TYPE.REGISTER;
                switchPageType();
                break;
            case "服务协议":
                // These two cases only build a web-page intent. The single startActivity call
                // after the switch opens it.
                intent = WebViewUtil.getWebIntent(this, "聚货通极速版服务协议", CommonUrlConstant.get服务协议());
                break;
            case "隐私政策":
                intent = WebViewUtil.getWebIntent(this, "聚货通极速版隐私政策", CommonUrlConstant.get隐私协议());
                break;
            case "显示ip输入框":
                doIpClick();
                break;
            case "钉钉登陆":
                if (!mCheckBox.isChecked()) {
                    showToast("请阅读并勾选服务协议和隐私政策");
                    return;
                }
                DDManager.getInstance().login(this);
                break;
            case "忘记密码":
                gotoForgetPassword(true, "");
                break;
            case "快速注册":
                gotoRegisterActivity();
                break;
            case "游客体验":
                // Logs in with the fixed guest account instead of the text in the fields.
                loginPost(true);
                break;
            case "微信登陆":
                if (!mCheckBox.isChecked()) {
                    showToast("请阅读并勾选服务协议和隐私政策");
                    return;
                }
                WeChatManager.getInstance().login();
                break;
            case "了解聚货通":
                SimplePlayerActivity.startActivity(this, "了解聚货通","https://static.example/lq1HRCmm-VzIC8XraLhk91CD3puu");
                break;
        }
        if (null != intent)
            startActivity(intent);
    }

    /**
     * 开启，关闭ip输入框
     */
    private void doIpClick() {
        // Each tap within 1000 ms of the previous one adds one; a slower tap resets the count to
        // 0. After a pause, the first tap sets 0 and five more quick taps reach 5, so six quick
        // taps toggle the field.
        long clickTime = System.currentTimeMillis();
        if (System.currentTimeMillis() - mIpClickTime < 1000) {
            mIpClickCount++;
        } else {
            mIpClickCount = 0;
        }
        mIpClickTime = clickTime;

        // The new visibility is stored as the test-mode flag. setSerUrl then applies it again and
        // fills in the current API URL.
        if (mIpClickCount >= 5) {
            mIpEdit.setVisibility(mIpEdit.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mIpClickCount = 0;
            //状态持久化
            LocalTagManager.updateIsTest(mIpEdit.getVisibility() == View.VISIBLE);
            setSerUrl();
        }
    }

    public boolean isPwdLoginMode() {
        return mPageTypeEnum == PAGE_TYPE.PWD_LOGIN;
    }

    public boolean isMobileCodeLoginMode() {
        return mPageTypeEnum == PAGE_TYPE.CODE_LOGIN;
    }

    public void setSerUrl() {
        // Test mode shows the IP field, filled with the active API URL. Release mode hides it and
        // leaves the text unchanged.
        mIpEdit.setVisibility(LocalTagManager.getIsTest() ? View.VISIBLE : View.GONE);
        if (LocalTagManager.getIsTest()) {
            mIpEdit.setText(ApiUrlConstant.getApiUrl());
        }
    }

    /**
     * 初始化不同环境的url
     */
    private void initIpUrl() {
        if (LocalTagManager.getIsTest()) {
            String ips = mIpEdit.getText().toString();
            if (!StringUtil.isEmpty(ips)) {
                ips = ips.trim();
                String oldIps = (ips.startsWith("192") && !ips.startsWith("http")) ? "http://" : (!ips.startsWith("http") ? "https://" : "");
                ApiUrlConstant.updateApiUrl(oldIps + ips);
            } else {
                ApiUrlConstant.updateApiUrl(ApiUrlConstant.getInstance().getOLD_API_DEV());
            }
        } else {
            ApiUrlConstant.updateApiUrl(ApiUrlConstant.getInstance().getOLD_API_RELEASE());
        }
    }

    /**授权登录，扫码登录等
     * @param loginAuthorizationEnum 授权类型
     * @param scanCode    扫码信息
     */
    private void doAuth(LoginAuthorizationEnum loginAuthorizationEnum, String scanCode) {
        // On success the previous user's cache is cleared. The login model is stored as "false",
        // so the next launch opens code mode. The stored mobile and saved credentials are blanked,
        // which leaves biometric replay with nothing to send. setUserJuse then continues the
        // shared path. An exception there closes the progress and shows the error.
        showProgress();
        AuthApi.loginScan(scanCode, loginAuthorizationEnum)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(o -> {
                    try {
                        CacheCleanManager.clearLastUserCache();
                        LocalTagManager.updateAccountLoginModel("false");
                        LocalTagManager.updateLoginTag();
                        mSp.addJustSetting("login_mobile", "");
                        mSp.addJustSetting("login_name_text", "");
                        mSp.addJustSetting("login_pwd_text", "");
                        setUserJuse();
                    } catch (Exception e1) {
                        dismissProgress();
                        JhtDialog.showError(this, e1.toString());
                    }
                }, throwable -> {
                    dismissProgress();
                    if (throwable instanceof ResponseException) {
                        ResponseException e = (ResponseException) throwable;
                        // For these two response codes the same authorization type and code are
                        // passed to the account-binding screen instead of a toast. Other errors
                        // show their message.
                        switch (e.getCode()) {
                            case 301075:
                            case 10011:
                                LoginAuthorizationBindAccountActivity.startActivityForResult(this, loginAuthorizationEnum, scanCode);
                                return;
                        }
                    }
                    showToast(throwable.getMessage());
                });
    }

    /**
     * 登录
     * @param isTest 是否使用游客体验账号
     */
    private void loginPost(boolean isTest) {
        // Guest login ignores the fields, uses the fixed account and marks a first guest login. On
        // success the previous user's cache is cleared when the stored login name is empty or
        // differs, or when the last login was a guest. Real logins store the name and password for
        // later biometric replay. Guest logins clear them and the stored ULId.
        CacheCleanManager.resetLoginInfo();
        String mobile;
        String pass;

        if (!isTest) {
            mobile = mMobileEdit.getText().toString();
            pass = mPwdEdit.getText().toString();
        } else {
            LocalTagManager.updateIsTestFirstLogin(true);
            mobile = "10000000000";
            pass = "TEST_ACCOUNT_PASSWORD";
        }

        showProgress();
        // Effectively final copies so the anonymous callback can capture them.
        String finalMobile = mobile;
        String finalPass = pass;
        LoginApi.loginWithAccountPwd(mobile, pass, new OkHttpCallback<LoginModel>() {
            @Override
            public void onResponse(int code, LoginModel response, int id) {
                try {
                    LocalTagManager.updateAccountLoginModel("true");
                    String loginName = mSp.getJustSetting("login_name_text");
                    if (StringUtil.isEmpty(loginName) || !loginName.equals(finalMobile) || LocalTagManager.getIsTestLogin()) {
                        CacheCleanManager.clearLastUserCache();//清除（webapp）历史登录数据
                    }
                    if (!isTest) {
                        mSp.addJustSetting("login_name_text", finalMobile);
                        mSp.addJustSetting("login_pwd_text", finalPass);
                        LocalTagManager.updateIsTestLogin(false);
                    } else {
                        mSp.addJustSetting("login_name_text", "");
                        mSp.addJustSetting("login_pwd_text", "");
                        UserInfoManager.updateULId("");
                        LocalTagManager.updateIsTestLogin(true);
                    }
                    // Continues into the password-strength check. Any exception in this callback
                    // is only logged and the loading dialog closed, so the screen stays as it is.
                    handlerPwdSafeLevel();
                } catch (Exception e) {
                    Timber.e(e);
                    DialogJst.stopLoading();
                }
            }

            @Override
            public void onError(int code, String message, int id, OkHttpRequest request) {
                // The base handling runs first. The server message is then shown, and the user
                // stays on the screen to retry.
                super.onError(code, message, id, request);
                JhtDialog.showError(LoginActivity.this, message);
                dismissProgress();
            }
        });
    }

    /**
     * 密码过于简单时弹框提醒用户去修改密码，否则正常登录
     */
    private void handlerPwdSafeLevel() {
        // An easy password stops the login path. A dialog is shown, and its click opens the
        // password change prefilled with the stored mobile, or an empty one if none is stored.
        // mPasswordChangeActivityL then logs in again with the new password. A password that is
        // not easy updates the login tag and goes on to setUserJuse.
        boolean isEasyPwd = UserInfoManager.getIsEasyPwd();//用户密码安全等级
        boolean goModifyPwd = false;
        String mobile = "";
        if (isEasyPwd) {
            goModifyPwd = true;
            mobile = UserInfoManager.getMobile();
            if (StringUtil.isEmpty(mobile)) {
                mobile = "";
            }
        }

        if (goModifyPwd) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            dismissProgress();
            //进入修改密码页面
            String finalMobile = mobile;
            modifyPwdSelector = new ModifyPwdSelector(LoginActivity.this);
            modifyPwdSelector.showDialog();
            modifyPwdSelector.setIClickListener(() -> {
                gotoForgetPassword(false,finalMobile);
            });
            Looper.loop();
        } else {
            LocalTagManager.updateLoginTag();
            setUserJuse();
        }
    }

    private void setUserJuse() {
        //角色为空时提示并退出登录
        if (!StringUtil.isEmpty(UserInfoManager.getUserRole())) {
            requestGlobalConfig();
        } else {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            dismissProgress();
            String msg = "当前账号没有设置角色，请联系管理员设置";
            JhtDialog.showTipConfirmNoCloseBtn(this, msg, view -> {
                LoginUtil.loginOut(LoginActivity.this);
            });
            Looper.loop();
        }
    }

    /**
     * true comes from the "忘记密码" button and builds the plain intent. false comes from the
     * easy-password dialog and carries the mobile. Both launch through mPasswordChangeActivityL,
     * so a successful change logs in automatically.
     */
    private void gotoForgetPassword(boolean realIntent, String mobile) {
        Intent intent = realIntent ? ForgetPasswordActivity.getForgetPasswordIntent(this) : ForgetPasswordActivity.getForgetPasswordIntent(this, mobile);
        mPasswordChangeActivityL.launch(intent);
    }

    /**
     * 请求当前webapp的用户配置
     */
    public void requestGlobalConfig() {
        // Success posts runGo after 100 ms and closes the loading dialog. Failure shows the error
        // and stays on the login screen.
        ConfigApi.getLoginData().to(RxJavaCompose.getAutoDispose(this))
                .subscribe(userConfigModel -> {
                    mhandle.postDelayed(runGo, 100);
                    DialogJst.stopLoading();
                }, throwable -> {
                    DialogJst.stopLoading();
                    JhtDialog.showError(this, throwable.getMessage());
                });
    }

    private String getMobile() {
        return mMobileEdit.getText().toString().replace(" ", "");
    }

    /**
     * On success the response is shown as a toast, which requires it to be a String. The code page
     * opens, and the send time is saved as "loginCodeTime" in milliseconds.
     */
    private void getLoginCode() {
        showProgress();
        String mobile = mMobileEdit.getText().toString().replace(" ", "");
        LoginApi.sendMsgCode4LoginCode(mobile, new OkHttpCallback<Object>() {
            @Override
            public void onResponse(int code, Object response, int id) {
                showToast((String) response);
                dismissProgress();
                enterCodePage();
                mSp.addJustSetting("loginCodeTime", System.currentTimeMillis() + "");
            }

            @Override
            public void onError(int code, String message, int id, OkHttpRequest request) {
                dismissProgress();
                // When the error message contains the success text and the last saved send time is
                // within 60,000 ms (1 × 60 × 1000), only a too-frequent toast is shown. A stored
                // time that cannot be parsed is logged and skipped. Otherwise the message is
                // replaced with the unregistered-number text before the error dialog.
                if (message.contains("发送成功")) {
                    String phoneTime = mSp.getJustSetting("loginCodeTime");
                    if (!StringUtil.isEmpty(phoneTime)) {
                        long currentTime = System.currentTimeMillis();
                        try {
                            long phoneLongTime = Long.parseLong(phoneTime);
                            if (currentTime - phoneLongTime < 1 * 60 * 1000) {
                                showToast("发送太频繁，请稍后再试");
                                return;
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                    message = "该手机号码未注册";
                }

                JhtDialog.showError(LoginActivity.this, message);
            }
        });
    }

    /**
     * Sends the registration code to the number with spaces removed. The progress dialog is closed
     * in onAfter, not in each outcome.
     */
    private void getRegisterCode() {
        String mobile = getMobile();
        showProgress();
        LoginApi.sendMsgCode4Register(mobile, new OkHttpCallback<Object>() {
            @Override
            public void onResponse(int code, Object response, int id) {
                showToast("发送成功！");
                enterCodePage();
            }

            @Override
            public void onError(int code, String message, int id, OkHttpRequest request) {
                JhtDialog.showError(LoginActivity.this, message);
            }

            @Override
            public void onAfter(int id) {
                dismissProgress();
            }
        });
    }

    /**
     * Passes the mobile as displayed, spaces included, together with the current mode. Request
     * code 111 sends a successful result back to registerSuccessLogin.
     */
    private void enterCodePage() {
        Intent intent = new Intent(this, LoginCodeActivity.class);
        intent.putExtra("mobile", mMobileEdit.getText().toString());
        intent.putExtra("pageEnum", mPageTypeEnum);
        startActivityForResultAni(intent, 111);
    }

    /**
     * Reformatting happens only outside password mode and only while the mobile field has focus.
     * Text set by code while focus is elsewhere is left as is. Every change in either field
     * rechecks whether the button can be clicked.
     */
    private class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            View v = getWindow().peekDecorView().findFocus();
            if (!isPwdLoginMode() && v != null && v == mMobileEdit) {
                doMobileFormat(charSequence.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkCommitClickAble();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Request 10020 closes this screen. Request 111, from
        // registration or the code page, logs in with the returned data.
        if (resultCode != RESULT_OK) return;
        if (10020 == requestCode) {
            finish();
        } else if (requestCode == 111) {
            registerSuccessLogin(data);
        }
    }

    /**
     * Reads the "mobile" and "pwd" extras and sets isRegisterLogin, which runGo may forward. The
     * mobile is set before switchPageType so the mode switch works on the new value, then set
     * again so the exact returned value stays in the field.
     */
    private void registerSuccessLogin(Intent data) {
        String pwd = data.getStringExtra("pwd");
        String mobile = data.getStringExtra("mobile");
        mMobileEdit.setText(mobile);
        mPageTypeEnum = PAGE_TYPE.PWD_LOGIN;
        isRegisterLogin = true;
        switchPageType();
        mMobileEdit.setText(mobile);
        mPwdEdit.setText(pwd);
        loginPost(false);
    }

    /**
     * Time of the last Back press that only showed the exit toast.
     */
    private long exitTime = 0;//退出计时

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press, or any press more than 2000 ms after the last one, only shows the
        // toast and records the time. A second press within 2000 ms finishes all activities. Back
        // is always consumed here, and other keys use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToast("再按一次退出聚货通极速版!");
                exitTime = System.currentTimeMillis();
            } else {
                ActivityUtils.finishAllActivity();
                finish();
            }
        } else
            return super.onKeyDown(keyCode, event);
        return true;
    }

    /**
     * Biometric login replays the name and password saved by the last real password login. It
     * needs the agreement checkbox, and when both saved values are empty it asks for a password
     * login first. The password, failure, error and cancel callbacks do nothing, so the user stays
     * on the screen.
     */
    private void checkBiometricPrompt() {
        if (mManager.isBiometricPromptEnable()) {//判断硬件支持开启指纹
            mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                @Override
                public void onUsePassword() {

                }

                @Override
                public void onSucceeded() {
                    if (!mCheckBox.isChecked()) {
                        showToast("请阅读并勾选服务协议和隐私政策");
                        return;
                    }
                    String loginName = mSp.getJustSetting("login_name_text");
                    String pwd = mSp.getJustSetting("login_pwd_text");
                    if (TextUtils.isEmpty(loginName)&&TextUtils.isEmpty(pwd)){
                        showToast("请先进行账号密码登录");
                        return;
                    }
                    mMobileEdit.setText(loginName);
                    mPwdEdit.setText(pwd);
                    LocalTagManager.updateLoginTag();
                    loginPost(false);
                }

                @Override
                public void onFailed() {

                }

                @Override
                public void onError(int code, String reason) {

                }

                @Override
                public void onCancel() {

                }

            });
        }
    }
}
