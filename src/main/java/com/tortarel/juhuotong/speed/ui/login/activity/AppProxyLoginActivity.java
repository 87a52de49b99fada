/*
 * Signs in through the proxy login API with a company number and an account taken from two text
 * fields, then prepares the app and opens the right home screen. loginPost validates the input and
 * calls getLoginInfo. A successful login updates the stored login tags, clears caches and goes
 * through handlerPwdSafeLevel to setUserJuse, which shows a sign-out dialog when the user has no
 * role. With a role, requestGlobalConfig loads the login config. After 500 ms, runGo then resets
 * billing and shop group state, finishes all activities and starts the home screen chosen by
 * company type.
 */
package com.tortarel.juhuotong.speed.ui.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.example.purchaselibrary.ui.PurchaseHomeActivity;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.model.LoginModel;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.CacheCleanManager;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.ConfigApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.login.LoginApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.speed.util.LoginUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

public class AppProxyLoginActivity extends BaseActivity {


    private EditText userNameEdit;
    private EditText passwordEdit;
    private View loginBtn;

    private final View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the login button is wired to this listener, so the check just filters out other
            // views.
            if (v == loginBtn) {
                playEnd();
                loginPost();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy_login);
        initComponse();
    }

    private void initComponse() {

        initTitleLayout("代理登录");
        userNameEdit = findViewById(R.id.ed_co_id);
        passwordEdit = findViewById(R.id.ed_co_account);
        loginBtn = findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(btnClick);
    }


    private void loginPost() {

        String userName = userNameEdit.getText().toString();
        String pwd = passwordEdit.getText().toString();

        // The keyboard is hidden before validation, so it closes even when an empty field stops
        // the login.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                passwordEdit.getWindowToken(), 0); //强制隐藏键盘

        // userName is checked first, so with both fields empty only the first toast shows.
        if (StringUtil.isEmpty(userName)) {
            showToast("公司号不能为空");
            return;
        }
        if (StringUtil.isEmpty(pwd)) {
            showToast("账号或用户名不能为空");
            return;

        }

        getLoginInfo(userName, pwd);
    }


    private void getLoginInfo(String userName, String pwd) {

        showProgress();
        // The login tag is removed before the request and set again on both the success and error
        // paths.
        LocalTagManager.removeLoginTag();
        // Results are observed on the main thread because both callbacks touch views and dialogs;
        // auto-dispose ties the subscription to this activity.
        LoginApi.proxyLogin(userName, pwd)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(new Consumer<LoginModel>() {
                    @Override
                    public void accept(LoginModel loginModel) throws Throwable {


                        LocalTagManager.updateLoginTag();
                        LocalTagManager.updateAccountLoginModel("true");


                        // These are values saved by earlier logins, read before anything is
                        // overwritten.
                        String proName = mSp.getJustSetting("login_name_text");
                        String proPwd = mSp.getJustSetting("login_pwd_text");
                        // Compares the saved name with the one just typed; for example, saved A
                        // and entered B clears the last user's cache, while entering A again keeps
                        // it.
                        if (!proName.equals(userName)) {
                            //首次登陆清空租户配置项
                            CacheCleanManager.clearLastUserCache();
                        }

                        // 重置选择商品和供应商缓存
                        CacheCleanManager.clearGoodsAndDrp();

                        // 更新密码
                        LocalTagManager.updateProName(proName);
                        LocalTagManager.updateProPwd(proPwd);

                        handlerPwdSafeLevel();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LocalTagManager.updateLoginTag();
                        // Progress is dismissed here; on success it stays up until setUserJuse or
                        // the config request ends it.
                        dismissProgress();
                        showToast(throwable.getMessage());
                    }
                });
    }

    private void handlerPwdSafeLevel() {
        LocalTagManager.updateLoginTag();
        setUserJuse();
    }

    private void setUserJuse() {
        // A non-empty role is needed to continue; otherwise progress is dismissed and the only way
        // out of the dialog is signing out.
        if (!StringUtil.isEmpty(UserInfoManager.getUserRole())) {
            requestGlobalConfig();
        } else {
            dismissProgress();
            JhtDialog.showTipConfirmNoCloseBtn(this, "当前账号没有设置角色，请联系管理员设置", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginUtil.loginOut(AppProxyLoginActivity.this);
                }
            });
        }
    }




    /**
     * Created during activity construction, so it posts runGo to that thread's looper.
     */
    private final Handler mhandle = new Handler();
    private final Runnable runGo = new Runnable() {
        @Override
        public void run() {
            // Billing state is reset to a sale order and cleared before any activity is finished
            // or started.
            BillingDataManager.getInstance().orderType = OrderType.SALE_ORDER;
            BillingDataManager.getInstance().lastOrderType = OrderType.SALE_ORDER;
            BillingDataManager.getInstance().resetOrderPropertieModels();
            BillingDataManager.getInstance().destory();
            ShopGroupManager.getInstance().clear();
            ActivityUtils.finishAllActivity();
            Intent intent = new Intent();
            // SUPPLIER companies go to MainActivity; every other company type goes to
            // PurchaseHomeActivity.
            if (mSp.getCompanyType() == CompanyType.SUPPLIER) {
                intent.setClass(AppProxyLoginActivity.this, MainActivity.class);
            } else {
                intent.setClass(AppProxyLoginActivity.this, PurchaseHomeActivity.class);
            }
            Bundle bundle = new Bundle();
            // isFromLogin tells the home screen that it was opened from a login.
            bundle.putBoolean("isFromLogin", true);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    public void requestGlobalConfig() {
        ConfigApi.getLoginData()
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(new Consumer<UserConfigModel>() {
                    @Override
                    public void accept(UserConfigModel userConfigModel) throws Throwable {


                        // runGo is posted with a 500 ms delay on the handler's thread, while the
                        // loading dialog is stopped right away.
                        mhandle.postDelayed(runGo, 500L);
                        DialogJst.stopLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // On failure the user stays on this screen with the error message shown.
                        dismissProgress();
                        JhtDialog.showError(AppProxyLoginActivity.this, throwable.getMessage());
                    }
                });
    }


}
