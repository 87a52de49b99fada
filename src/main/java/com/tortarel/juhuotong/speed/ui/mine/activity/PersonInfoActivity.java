/*
 * Shows the signed-in user's profile screen: company and user name, the installed version with the
 * device ID, and rows that open other screens or web pages. During setup it fires two requests
 * whose results drive the view. The first fetches the newest update entry, which toggles the
 * new-version dot and is cached for the version row. The second fetches the bound third-party
 * logins, which fill an unbind list that shrinks as each unbind succeeds. The logout row opens a
 * confirmation whose wording depends on billing state held elsewhere, and the company name is
 * reread on every resume so edits made in the company-name screen appear on return.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding4.view.RxView;
import com.braletro.app.lib.utils.platform.DeviceIDUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration;
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter;
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.CommonUrlConstant;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.constant.LoginAuthorizationEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.model.response.file.NewVersionModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.file.UpdateModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.login.AuthBindInfoModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.AdminApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.login.AuthApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.DFNewUpdateAppVersion;
import com.tortarel.juhuotong.speed.ui.login.activity.AppProxyLoginActivity;
import com.tortarel.juhuotong.speed.ui.loginNew.ForgetPasswordActivity;
import com.tortarel.juhuotong.speed.util.LoginUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;

public class PersonInfoActivity extends BaseActivity {
    /**
     * Counts taps on the title bar. Only the eighth tap resets it to 0, so taps keep adding up for
     * as long as this instance lives.
     */
    private int clickCount = 0;

    /**
     * mNewView is the dot shown only when the update check finds a higher version code, and the
     * version row's click handler reads its visibility.
     */
    private View mNewView, mNewVersionBtn, mModifyPwdView;
    private TextView companyText;

    private TextView mLoginOut;
    private RecyclerView mUnbindRv;

    /**
     * No presenter is created; every request on this screen is made directly from the activity.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_self_msg;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleLayout("个人资料");

        mNewView = findViewById(R.id.view_new);

        mNewVersionBtn = findViewById(R.id.layout_new_version);
        mModifyPwdView = findViewById(R.id.modify_pwd);

        companyText = findViewById(R.id.tv_company);
        // This is only the initial value; onResume sets the same text again.
        companyText.setText(UserInfoManager.getUCoName());

        TextView mPhoneTv = findViewById(R.id.tv_user_name);
        mPhoneTv.setText(UserInfoManager.getUName());

        mUnbindRv = findViewById(R.id.unbind_rv);

        mLoginOut = findViewById(R.id.login_out);

        // The version line is the installed versionName, or an empty string if the lookup fails,
        // followed by the device ID on a second line.
        setText(R.id.tv_version, "版本：" + getInstalledVersionName() + "\n" + DeviceIDUtil.getDeviceId());

        String proName = LocalTagManager.getProName();
        String proPwd = LocalTagManager.getProPwd();

        // The label changes only when both stored proxy credentials are non-empty. The click still
        // goes to showExitDialog either way.
        if (!StringUtil.isEmpty(proName) && !StringUtil.isEmpty(proPwd)) {
            mLoginOut.setText("退出代理登录");
        }

        initProxyLoginView();

        initRv();
        // This is a silent check: no progress dialog and no "already latest" toast. It only sets
        // the dot and caches the model. A failure still shows a toast.
        netUpdateAppVersion(false);
        netBindInfo();

        // Request code 10 opens the company-name editor. The new name appears through onResume
        // when this screen comes back.
        findViewById(R.id.layout_company).setOnClickListener(v -> startActivityForResult(new Intent(this, UpdateCompanyNameActivity.class), 10));
    }

    /**
     * Falls back to an empty string if the app's own package info cannot be found, so the caller
     * never receives a checked exception.
     */
    private String getInstalledVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Loads the bound login types, refills mUnbindList and hides the list entirely when nothing is
     * bound. On failure the error message is shown as a toast.
     */
    private void netBindInfo() {
        showProgress();
        AuthApi.getBindInfo().observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(list -> {
                    dismissProgress();
                    // The list is cleared before refilling so that a repeated call does not stack
                    // duplicate rows.
                    mUnbindList.clear();
                    if (list.isEmpty()) {
                        ViewEKt.setNewVisibility(mUnbindRv, View.GONE);
                    } else {
                        ViewEKt.setNewVisibility(mUnbindRv, View.VISIBLE);
                        mUnbindList.addAll(list);
                        mUnbindRv.getAdapter().notifyDataSetChanged();
                    }

                }, throwable -> {
                    dismissProgress();
                    showToast(throwable.getMessage());
                });
    }

    private void initRv() {
        // Adds a 1dp divider drawn in a fixed light gray between unbind rows.
        mUnbindRv.addItemDecoration(new UniversalItemDecoration(IntEKt.dp2px(1)
                , new ColorDrawable(Color.parseColor("#F2F3F6"))));

        // The adapter is built over mUnbindList. The request handlers change that list and then
        // call notifyDataSetChanged, so both must keep using this same list object.
        mUnbindRv.setAdapter(new BaseRecyclerViewAdapter<AuthBindInfoModel>(R.layout.appm_item_unbind_login, mUnbindList, NoDataTypeEnum.NULL) {
            @Override
            public void convert(BaseViewHolder helper, AuthBindInfoModel item, int adapterPosition) {
                // changEnum maps the binding to a LoginAuthorizationEnum. Its description names
                // the login type in both the row label and the confirmation dialog.
                LoginAuthorizationEnum lae = item.changEnum();
                TextView tv = helper.getView(R.id.name_tv);
                tv.setText("解绑" + lae.getDes());
                helper.itemView.setOnClickListener(v -> {
                    netUnbind(item);
                });
            }

            // Asks for confirmation first. The cancel button does nothing, and only the confirm
            // button sends the unbind request.
            private void netUnbind(AuthBindInfoModel model) {
                LoginAuthorizationEnum loginAuthorizationEnum = model.changEnum();
                DFIosStyleHint.showNow(getSupportFragmentManager(),
                        "确认解绑" + loginAuthorizationEnum.getDes() + "？"
                        , "取消", "确认"
                        , new DFIosStyleHint.Callback() {
                            @Override
                            public void leftClick() {

                            }

                            @Override
                            public void rightClick() {
                                showProgress();
                                // The binding's source value tells the server which login type to
                                // unbind.
                                AuthApi.unBindingUnionId(model.getSource())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .to(RxJavaCompose.getAutoDispose(PersonInfoActivity.this))
                                        .subscribe(model1 -> {
                                            dismissProgress();
                                            showToast("解绑"+loginAuthorizationEnum.getDes()+"成功");
                                            // Removes the exact tapped item with
                                            // ArrayList.remove(Object), so other rows keep their
                                            // order.
                                            mUnbindList.remove(model);
                                            // Once the last binding is removed the list view is
                                            // hidden, matching how netBindInfo treats an empty
                                            // response.
                                            if (mUnbindList.isEmpty()) {
                                                ViewEKt.setNewVisibility(mUnbindRv, View.GONE);
                                            }
                                            mUnbindRv.getAdapter().notifyDataSetChanged();
                                        }, throwable -> {
                                            dismissProgress();
                                            showToast(throwable.getMessage());
                                        });
                            }
                        });
            }
        });
    }

    /**
     * Caches the last update response that contained at least one entry. It stays null until such
     * a response arrives and is read by the version row's click handler.
     */
    private UpdateModel mUpdateModel = null;
    private final ArrayList<AuthBindInfoModel> mUnbindList = new ArrayList<>();

    /**
     * With isShowProgress true this is the user-triggered check: it shows and dismisses a progress
     * dialog and then either opens the update dialog or toasts that the app is current. With false
     * it only updates the dot.
     */
    private void netUpdateAppVersion(final boolean isShowProgress) {
        if (isShowProgress) {
            showProgress();
        }
        // Requests page 1 with two entries. Only the first entry is read and it is treated as the
        // newest version.
        AdminApi.getUpdates(1, 2).observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(this)).subscribe(new Consumer<UpdateModel>() {
            @Override
            public void accept(UpdateModel mUpdateModel) throws Throwable {
                boolean isNeedUpdate = false;
                int size = mUpdateModel.list.size();
                if (size > 0) {
                    NewVersionModel newVersionModel = mUpdateModel.list.get(0);
                    int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    // Compares the server's version code as an int with the installed one. For
                    // example, server "105" against installed 104 gives true and the dot is shown,
                    // while "104" or "100" gives false.
                    isNeedUpdate = StringUtil.toInt(newVersionModel.versionCode) > versionCode;
                    // The lambda parameter shadows the field, so the outer instance must be named
                    // explicitly to store the cache.
                    PersonInfoActivity.this.mUpdateModel = mUpdateModel;
                }
                mNewView.setVisibility(isNeedUpdate ? View.VISIBLE : View.GONE);
                // The silent check never opened a progress dialog, so it ends here, after updating
                // the dot.
                if (!isShowProgress) {
                    return;
                }
                dismissProgress();
                if (isNeedUpdate) {
                    showDfUpdateAppVersion(mUpdateModel);
                } else {
                    showToast("当前已是最新版本");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // The progress dialog is dismissed only if this call opened one. The error toast
                // is shown in both modes.
                if (isShowProgress) {
                    dismissProgress();
                }
                showToast(throwable.getMessage());
            }
        });
    }

    /**
     * Reads list index 0 without checking. Both callers reach it only after a response with at
     * least one entry: either isNeedUpdate is true, or mUpdateModel was cached.
     */
    private void showDfUpdateAppVersion(UpdateModel model) {
        DFNewUpdateAppVersion.showNow(getSupportFragmentManager(), model.list.get(0));
    }

    private void initProxyLoginView() {
        // The proxy-login row is made visible and clickable only when the company ID equals "1".
        // Otherwise it is left as the layout defines it.
        if (UserInfoManager.getUCoId().equals("1")) {
            LinearLayout proxyLoginView = findViewById(R.id.proxy_login_ll);
            ViewEKt.setNewVisibility(proxyLoginView, View.VISIBLE);
            proxyLoginView.setOnClickListener(v -> {
                startActivityWithAnim(new Intent(PersonInfoActivity.this, AppProxyLoginActivity.class));
            });
        }
    }

    @Override
    protected void initListener() {
        // If an earlier check already found a newer version and cached it, the dialog opens at
        // once without a request. Otherwise a visible check runs with progress and a result toast.
        mNewVersionBtn.setOnClickListener(v -> {
            if (mNewView.getVisibility() == View.VISIBLE && mUpdateModel != null) {
                showDfUpdateAppVersion(mUpdateModel);
            } else {
                netUpdateAppVersion(true);
            }
        });
        findViewById(R.id.layout_version_msg).setOnClickListener(v -> {
            startActivity(new Intent(PersonInfoActivity.this, VersionLogsActivity.class));
        });

        // A long press on the nickname shows the API base URL in a tip dialog. Returning false
        // leaves the long click unconsumed.
        findViewById(R.id.tv_nichen).setOnLongClickListener(view -> {
            JhtDialog.showTip(PersonInfoActivity.this, ApiUrlConstant.getApiUrl());
            return false;
        });

        mModifyPwdView.setOnClickListener(view -> {
            String phone = UserInfoManager.getMobile();
            // A missing mobile number is passed as an empty string rather than null.
            startActivityWithAnim(ForgetPasswordActivity.getForgetPasswordIntent(PersonInfoActivity.this, StringUtil.isEmpty(phone) ? "" : phone));
        });

        //退出登录
        mLoginOut.setOnClickListener(view -> showExitDialog());

        // After eight taps on the title, EggActivity opens and the count starts again from zero.
        findViewById(R.id.top_title).setOnClickListener(view -> {
            clickCount += 1;
            if (clickCount == 8) {
                clickCount = 0;
                startActivityAni(new Intent(PersonInfoActivity.this, EggActivity.class));
            }
        });

        findViewById(R.id.user_agreement_tv).setOnClickListener(v -> {
            startActivityWithAnim(WebViewUtil.getWebIntent(PersonInfoActivity.this, "聚货通极速版服务协议", CommonUrlConstant.get服务协议()));
        });

        findViewById(R.id.privacy_agreement_tv).setOnClickListener(v -> {
            startActivityWithAnim(WebViewUtil.getWebIntent(PersonInfoActivity.this, "聚货通极速版隐私政策", CommonUrlConstant.get隐私协议()));
        });

        // Clicks go through preventMultipoint so rapid taps do not open the account-cancel screen
        // twice. The subscription is auto-disposed with this activity.
        RxView.clicks(findViewById(R.id.account_cancel_ll))
                .compose(RxJavaCompose.preventMultipoint())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(unit -> AccountCancelActivity.startActivity(this));

        findViewById(R.id.layout_msg1).setOnClickListener(v -> {
            startActivityWithAnim(WebViewUtil.getWebIntent(PersonInfoActivity.this, "《第三方共享个人信息清单》", "https://docs.example/docs/share/53e68477-1eaf-4746-8723-023400df1a95?# 《第三方共享个人信息清单》"));
        });

        findViewById(R.id.layout_msg2).setOnClickListener(v -> {
            startActivityWithAnim(WebViewUtil.getWebIntent(PersonInfoActivity.this, "《应用权限说明》", "https://docs.example/docs/share/4976e37d-b8b5-41be-90cb-4369a59a573e?# 《应用权限说明》"));
        });

        // Opens the image viewer with a one-element list containing the download address, rendered
        // as a QR code.
        findViewById(R.id.iv_code).setOnClickListener(v -> ShowImageListActivity.statActivity4Url2QrCode(this, new ArrayList<String>(Collections.singleton("https://app.example/views/download/index.html?android=141"))));

        findViewById(R.id.tv_icp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent webIntent = WebViewUtil.getWebIntent(PersonInfoActivity.this
                        , "ICP/IP地址/域名信息备案管理系统"
                        , "https://beian.miit.gov.cn/#/home");
                startActivity(webIntent);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * 退出登录弹窗提示
     */
    public void showExitDialog() {
        // The warning wording is chosen only when the billing manager holds selected SKUs and its
        // order type is not SALE_ORDER. For example, three SKUs on a non-sale order give the
        // data-loss warning, while a null list, an empty list or a sale order gives the plain
        // prompt. Confirming calls LoginUtil.loginOut either way.
        JhtDialog.showConfirm(PersonInfoActivity.this, (BillingDataManager.getInstance().allSkuArray != null && BillingDataManager.getInstance().allSkuArray.size() > 0)
                && BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER
                ? "退出登录后开单页面已选的商品数据将被清空，确定退出？" : "是否退出当前账号？", v -> LoginUtil.loginOut(PersonInfoActivity.this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the company name each time the screen resumes, which picks up a change made in
        // UpdateCompanyNameActivity.
        companyText.setText(UserInfoManager.getUCoName());
    }
}
