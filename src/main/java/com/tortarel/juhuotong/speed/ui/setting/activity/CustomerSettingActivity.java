/*
 * Shows the customer settings screen and keeps it in step with the server. netCustomerArSet
 * fetches the AR display choice and the customer setting together with zipWith, then fills the
 * rows and keeps the bill-alert model and default level, which the sub-screens receive later. Two
 * switches save at once: account-date goes through setCustomerBill and show-AR through
 * saveCustomerSetting, and either switch flips back if the request fails. onItemClick sends each
 * row to its action by the clicked view's tag. Any OK result from a sub-screen reloads the
 * settings, and request code 20010 also starts a new full customer download.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.BillAlertModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.CustomerSettingModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import timber.log.Timber;

/**
 * @ClassName 客户设置
 */
public class CustomerSettingActivity extends BaseActivity {
    private SettingItemView mCustomerArDisplaySettingsSiv, mCustomerMsgSettingsSiv,
        mCustomerAccountDateSettingsSiv;
    private SettingItemView mDefaultBillingCustomerView, mCustomerShowArSiv;
    /**
     * Holds the AR display choice from the last successful load and is null before that. It is
     * passed to CustomerArDisplaySettingsActivity as it stands, so a click before loading finishes
     * passes null.
     */
    private DFModelBeanImpl mCustomerArDisplaySettingsSelectModel =null;
    /**
     * Holds the full customer download started from onActivityResult, so that a later result can
     * cancel a download that is still running.
     */
    private Disposable disposable = null;
    /**
     * Holds the bill-alert part of the loaded setting, or null. Its calcCustomerBill flag is kept
     * equal to the account-date switch, and the account-date row opens its screen only when this
     * is non-null.
     */
    private BillAlertModel billAlertModel;
    /**
     * Holds the default level read from the loaded setting. It is sent to
     * DefaultCustomerLevelSetActivity as the defaultLevel extra and is null until the first load
     * succeeds.
     */
    private String defaultLevel;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK does nothing. An OK result from any sub-screen reloads
        // every setting, so the row texts show what that screen changed.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        netCustomerArSet();

        // Request code 20010 also clears the stored customer timestamp and downloads every
        // customer page again.
        if (requestCode == 20010) {
            // A download that is still running is stopped twice: at the HTTP layer by the
            // allCustomerList tag and at the Rx layer by dispose. This keeps only one download
            // running.
            if (disposable != null && !disposable.isDisposed()) {
                OkHttpUtils.getInstance().cancelTag("allCustomerList");
                disposable.dispose();
            }
            disposable = null;

            UserInfoManager.updateCustomerTs("");
            disposable = CustomerApi.getAllPageCustomers().subscribe(customerListModel -> {
                Timber.tag("123===").e("===========1=");
                Timber.tag("123===").e("===========2=");
                Timber.tag("123===").e("===========3=");
            }, throwable -> {
                Timber.tag("123===").e("=========e==1=");
                Timber.tag("123===").e("=========e==2=");
                Timber.tag("123===").e("==========e=3=");
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_setting);
        // initView has to run before the load, because the load callback writes into the row
        // fields that initView assigns.
        initView();
        netCustomerArSet();
    }

    private void initView() {
        initTitleLayout("客户设置");

        mDefaultBillingCustomerView = findViewById(R.id.defaultBillingCustomerView);
        mCustomerArDisplaySettingsSiv = findViewById(R.id.customer_ar_display_settings_siv);
        mCustomerShowArSiv = findViewById(R.id.customer_show_ar_siv);
        mCustomerAccountDateSettingsSiv = findViewById(R.id.customer_account_date_settings_siv);
        // Without the higher-tier version the account-date row is shown locked. netCustomerBillSet
        // also refuses the change.
        if(!UserConfigManager.getVersionIsSupper()) {
            mCustomerAccountDateSettingsSiv.setLock(true);
        }
        mCustomerMsgSettingsSiv = findViewById(R.id.customer_msg_settings_siv);

        mCustomerAccountDateSettingsSiv.setCheckListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch ss) {
                netCustomerBillSet(true);
            }

            @Override
            public void close(SlideSwitch ss) {
                netCustomerBillSet(false);
            }
        });
        mCustomerShowArSiv.setCheckListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch ss) {
                saveCustomerSetting(true);
            }

            @Override
            public void close(SlideSwitch ss) {
                saveCustomerSetting(false);
            }
        });
    }

    /**
     * Without the higher-tier version this opens the version introduction instead of sending
     * anything. It then flips the switch back, so the switch still shows the value the server
     * holds.
     */
    private void netCustomerBillSet(boolean check) {
        if(!UserConfigManager.getVersionIsSupper()){
            VersionDetailManager.gotoVersionIntroduction(CustomerSettingActivity.this, "高阶版");
            mCustomerAccountDateSettingsSiv.setCheck(!mCustomerAccountDateSettingsSiv.getCheck());
            return;
        }
        showProgress();
        SettingApi.setCustomerBill(check)
            .observeOn(AndroidSchedulers.mainThread())
            .to(RxJavaCompose.getAutoDispose(this))
            .subscribe(response -> {
                dismissProgress();
                showToast("设置成功");
                // On success the row reads 开启 (on) or 未开启 (off). The cached bill-alert model is
                // updated too, so the account-date screen opens with the new flag.
                mCustomerAccountDateSettingsSiv.setSubText(check ? "开启" : "未开启");
                if (billAlertModel != null)
                    billAlertModel.setCalcCustomerBill(check);
            }, throwable -> {
                dismissProgress();
                showToast(throwable.getMessage());
                // On failure the switch is set to the opposite of the requested state, which is
                // the state it had before.
                mCustomerAccountDateSettingsSiv.setCheck(!check);
            });
    }

    /**
     * On success the new "show AR on sale order" value is also written into the cached user config
     * through updateShowAr. On failure the error is shown and the switch is reverted.
     */
    private void saveCustomerSetting(boolean check) {
        showProgress();
        SettingApi.saveCustomerSetting(check)
            .observeOn(AndroidSchedulers.mainThread())
            .to(RxJavaCompose.getAutoDispose(this))
            .subscribe(response -> {
                dismissProgress();
                showToast("设置成功");
                updateShowAr();
            }, throwable -> {
                dismissProgress();
                showToast(throwable.getMessage());
                mCustomerShowArSiv.setCheck(!check);
            });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UserConfigManager.getIsSanKe()) {
            mDefaultBillingCustomerView.setSubText("散客");
        } else if (UserConfigManager.getIsHasNotDefaultDrp()) {
            mDefaultBillingCustomerView.setSubText("显示为空");
        } else {
            mDefaultBillingCustomerView.setSubText("用户上次选择");
        }
    }


    /**
     * Both requests run together. The success callback fires only when both succeed; if either
     * fails, its message is shown and no row changes. The AR display choice is wrapped in a
     * DFModelBeanImpl that uses its select description for both arguments.
     */
    private void netCustomerArSet() {
        showProgress();

        SettingApi.getCustomerArDisplaySet()
            .zipWith(SettingApi.loadCustomerSetting()
                , (data1, data2) -> new Pair<>(new DFModelBeanImpl(data1.getSelectDesStr(), data1.getSelectDesStr()), data2))
            .observeOn(AndroidSchedulers.mainThread())
            .to(RxJavaCompose.getAutoDispose(this))
            .subscribe(pair -> {
                mCustomerArDisplaySettingsSelectModel = pair.first;
                mCustomerArDisplaySettingsSiv.setSubText(mCustomerArDisplaySettingsSelectModel.getDescription());

                CustomerSettingModel responseModel = pair.second;
                defaultLevel = responseModel.getDefaultLevel();
                mCustomerAccountDateSettingsSiv.setSubText(responseModel.getCustomerBill() ? "开启" : "未开启");

                // The bill alert may be absent. In that case a click on the account-date row
                // reloads the settings instead of opening the screen.
                billAlertModel = responseModel.getBillAlert();
                if (billAlertModel != null)
                    billAlertModel.setCalcCustomerBill(responseModel.getCustomerBill());

                mCustomerShowArSiv.setCheck(responseModel.getSaleOrderShowAr());
                mCustomerMsgSettingsSiv.setSubText(responseModel.getCustomerMsg() ? "开启" : "关闭");
                // This copies the show-AR value just set from the server into the cached user
                // config.
                updateShowAr();
                dismissProgress();
            }, throwable -> {
                dismissProgress();
                showToast(throwable.getMessage());
            });
    }

    /**
     * Writes the show-AR switch state into the customer setting of the cached user config,
     * creating that setting if it is missing. When no user config is cached, nothing is written.
     */
    private void updateShowAr() {
        UserConfigModel userConfingModel = UserConfigManager.getUserConfigModel();
        if (userConfingModel != null) {
            CustomerSettingModel customerSettingModel = userConfingModel.getCustomerSetting();
            if (customerSettingModel == null) {
                customerSettingModel = new CustomerSettingModel();
                userConfingModel.setCustomerSetting(customerSettingModel);
            }
            customerSettingModel.setSaleOrderShowAr(mCustomerShowArSiv.getCheck());
            UserConfigManager.updateUserConfigModel(userConfingModel);
        }
    }

    /**
     * Rows are told apart by their view tag text, and a null tag does nothing. Cases that launch
     * their own screen return early. The sync and account-date cases leave intent null, so only
     * the cases that set intent start with request code 10.
     */
    public void onItemClick(View view) {
        Intent intent = null;
        String tag = (String) view.getTag();
        if (tag != null) {
            switch (tag) {
                case "新增客户默认等级设置":
                    intent = new Intent(this, DefaultCustomerLevelSetActivity.class);
                    intent.putExtra("defaultLevel",defaultLevel);
                    break;
                case "必填项设置":
                    CustomerRequiredFieldsActivity.startActivity(this);
                    return;
                case "销售单默认客户":
                    intent = new Intent(this, DefaultBillingDrpSet2Activity.class);

                    break;
                case "客户等级欠款额度":
                    intent = new Intent(this, CustomerMaxArActivity.class);
                    break;
                case "客户欠款显示设置":
                    CustomerArDisplaySettingsActivity.startActivityForResult(this, mCustomerArDisplaySettingsSelectModel);
                    return;
                case "客户欠款计算节点":
                    intent = new Intent(this, ArCalcConfigSettingActivity.class);
                    break;
                case "客户消息通知设置":
                    CustomerMsgNotificationSettingActivity.startActivityForResult(this);
                    return;
                case "同步客户信息":
                    // Clears the stored customer timestamp and then downloads every customer page.
                    // A toast reports success and an error dialog reports failure.
                    UserInfoManager.updateCustomerTs("");
                    showProgress();
                    CustomerApi.getAllPageCustomers()
                        .to(RxJavaCompose.getAutoDispose(this))
                        .subscribe(customerListModel -> {
                            showToast("刷新成功");
                            dismissProgress();
                        }, throwable -> {
                            dismissProgress();
                            JhtDialog.showError(this, throwable.getMessage());
                        });
                    break;
                case "账期管理":
                    // If the bill alert has not loaded, or the setting had none, the settings are
                    // loaded again. The user has to tap the row a second time to open the
                    // account-date screen.
                    if(billAlertModel==null){
                        netCustomerArSet();
                    }else {
                        CustomerAccountSetActivity.startActivityForResult(this,billAlertModel);
                    }

                    break;
            }
            if (intent != null) {
                startActivityForResult(intent, 10);
            }
        }
    }
}
