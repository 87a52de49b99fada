/*
 * Edits two switches of an outbound rule object passed in through the intent and saves the whole
 * object back to the server. The second switch is shown only while the first is on, both at start
 * and whenever the first is toggled. Saving copies both switch states into the model, posts it,
 * and on success returns RESULT_OK, closes the screen and updates the cached pick-change setting.
 */
package com.tortarel.juhuotong.speed.ui.setting;

import android.os.Bundle;
import android.view.View;

import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckoutRuleModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * 配发货改码配置
 */
public class SentChangeSkuSettingActivity extends BaseActivity {

    private SettingItemView changeSkuView;
    private SettingItemView showOrignalView;
    private CheckoutRuleModel mCheckoutRule;  //出库规则配置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_change_sku_setting);
        initView();
    }

    private void initView() {
        initTitleLayout("配发货改码");
        // The rule must come in under the extra key "checkOutRule". Without it the screen closes
        // at once, because every later step reads the rule.
        mCheckoutRule = (CheckoutRuleModel) getIntent().getSerializableExtra("checkOutRule");
        if (mCheckoutRule == null) {
            finish();
            return;
        }

        changeSkuView = findViewById(R.id.changeSkuView);
        showOrignalView = findViewById(R.id.showOrignalView);
        changeSkuView.setCheck(mCheckoutRule.getEnablePickChangesku());
        showOrignalView.setCheck(mCheckoutRule.getShowInoutOriginalSku());
        // The second switch starts hidden unless pick-change is enabled, and the listener below
        // keeps it in step with the first switch.
        showOrignalView.setVisibility(mCheckoutRule.getEnablePickChangesku() ? View.VISIBLE : View.GONE);
        changeSkuView.setCheckListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch ss) {
                showOrignalView.setVisibility(View.VISIBLE);
            }

            @Override
            public void close(SlideSwitch ss) {
                showOrignalView.setVisibility(View.GONE);
            }
        });
        setRightTextAndClick("保存", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveCheckRule();
            }
        });
    }

    private void saveCheckRule() {
        // Both values are copied even when the second switch is hidden, so its last state is still
        // sent to the server.
        mCheckoutRule.setEnablePickChangesku(changeSkuView.getCheck());
        mCheckoutRule.setShowInoutOriginalSku(showOrignalView.getCheck());

        // The progress indicator is dismissed in both the success and the error handler.
        showProgress();
        SettingApi.saveCheckOutRule(mCheckoutRule)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(
                        o -> {
                            dismissProgress();
                            showToast("保存成功");
                            setResult(RESULT_OK);
                            // finish() does not end this callback, so the cache update below still
                            // runs after the screen is asked to close.
                            finish();
                            // 更新配发货改码缓存
                            UserConfigManager.updateEnablePickChangeSku(changeSkuView.getCheck());
                        },
                        e -> {
                            dismissProgress();
                            JhtDialog.showError(this, e.getMessage());
                        });
    }

}
