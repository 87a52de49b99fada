/*
 * A deprecated screen of switches for how goods are displayed. On create the switches get
 * defaults, and loadItemRule then sets the supplier, price, bin and base-price-to-Drp switches and
 * stores the supplier-price flag that has no switch. Every switch change calls saveItemRule, which
 * sends the whole rule set at once. Only after the server accepts does it copy the switch states
 * into the shared BillingDataManager.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.os.Bundle;

import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.old.base.MainBaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;

/**
 * @ClassName 商品相关设置
 */
@Deprecated(since = "已废弃")
public class GoodSettingActivity extends MainBaseActivity implements SlideSwitch.SlideSwitchListener {

    private SlideSwitch switch_show_supplier;//显示供应商
    private SlideSwitch switch_show_price;//显示零售价
    private SlideSwitch switch_stock_manage;//启用库存管理
    private SlideSwitch switch_show_bin;//显示货位

    private SlideSwitch switch_show_base_price_to_drp;//供货价作为基础价显示给分销
    private boolean updatePurchaserSupplierPrice;//采购单更新供应商价格，无开关，按读取的值发回

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_setting);
        initView();
        initData();
    }

    private void initData() {
        loadItemRule();
    }

    /**
     * Every switch change resends the price, bin, supplier and base-price states together with the
     * loaded supplier-price flag. The stock switch is not sent.
     */
    private void saveItemRule() {
        showProgress();
        SettingApi.setItemDisplayRule(switch_show_price.getState(), switch_show_bin.getState(),switch_show_supplier.getState(),switch_show_base_price_to_drp.getState(),updatePurchaserSupplierPrice, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int statusCode, String response, int reqeustCode) {
                dismissProgress();
                // The price switch feeds showBasePrice, and the stock switch feeds showCheckStock
                // even though the stock switch is not part of the request.
                BillingDataManager.getInstance().showBasePrice = switch_show_price.getState();
                BillingDataManager.getInstance().showCheckStock = switch_stock_manage.getState();
                BillingDataManager.getInstance().showBin = switch_show_bin.getState();
                BillingDataManager.getInstance().showSupplier = switch_show_supplier.getState();

                showToast("操作成功");
            }

            @Override
            public void onError(int code, String errorMessage, int errorCode, OkHttpRequest request) {
                // On error the dialog shows the message and no switch is set back, so the switches
                // can differ from the server.
                super.onError(code, errorMessage, errorCode, request);
                dismissProgress();
                JhtDialog.showError(GoodSettingActivity.this, errorMessage);
            }
        });
    }

    /**
     * The stock switch is never set from the model, so it keeps the true value from initView.
     */
    private void loadItemRule() {
        showProgress();
        SettingApi.getItemDisplayRule()
            .to(RxJavaCompose.getAutoDispose(this))
            .subscribe(model -> {
                dismissProgress();
                // 商品信息显示设置
                switch_show_supplier.setState(model.showSupplier);
                switch_show_price.setState(model.showPrice);
                switch_show_bin.setState(model.showBin);

                switch_show_base_price_to_drp.setState(model.purchaserShowSalePrice);
                updatePurchaserSupplierPrice = model.updatePurchaserSupplierPrice;

            }, throwable -> {
                dismissProgress();
                JhtDialog.showError(GoodSettingActivity.this, throwable.getMessage());
            });
    }


    private void initView() {
        initTitleLayout("商品信息设置");
        switch_show_supplier = findViewById(R.id.switch_show_supplier);
        switch_show_price = findViewById(R.id.switch_show_price);
        switch_stock_manage = findViewById(R.id.switch_stock_manage);
        switch_show_bin = findViewById(R.id.switch_show_bin);
        switch_show_base_price_to_drp = findViewById(R.id.switch_show_base_price_to_drp);

        // These are the defaults before loading: supplier, price and stock start on, and bin and
        // base-price keep the state they had.
        switch_show_supplier.setState(true);
        switch_show_price.setState(true);
        switch_stock_manage.setState(true);

        switch_show_supplier.setSlideSwitchListener(this);
        switch_show_price.setSlideSwitchListener(this);
        switch_stock_manage.setSlideSwitchListener(this);
        switch_show_bin.setSlideSwitchListener(this);

        switch_show_base_price_to_drp.setSlideSwitchListener(this);
    }

    @Override
    public void open(SlideSwitch ss) {
        saveItemRule();
    }

    @Override
    public void close(SlideSwitch ss) {
        saveItemRule();
    }
}
