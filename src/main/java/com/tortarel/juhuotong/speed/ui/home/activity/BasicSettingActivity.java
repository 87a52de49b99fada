/*
 * Builds a settings screen that mostly routes taps on layout rows to other settings activities or
 * to web pages built from ApiUrlConstant.getApiUrl(), and shows or hides rows based on stored
 * settings and account flags. initView(Bundle) binds every view and listener through initView()
 * and then asks the server for the edit-sent-order flag via getEditSentOrder. initListener then
 * attaches the switch listener that writes that flag back through setEditSentOrder, so the switch
 * field must already be assigned by then. Push is toggled locally through LoginUtil and mirrored
 * in a text label. Rows that get no listener here, such as the clear-account row, are handled by
 * onItemClick, which dispatches on the view id, and every network callback dismisses the progress
 * indicator on both success and failure.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity;
import com.tortarel.jht.midappfeaturesmodule.widget.webview.JstWebViewActivity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.GoodsDbHelper;
import com.tortarel.juhuotong.speed.ui.mine.activity.OrderUpdateDateSetActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.ArCalcConfigSettingActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.BaseColorSetActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.BaseSizeSetActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.BinSettingActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.DefaultBillingDrpSet2Activity;
import com.tortarel.juhuotong.speed.ui.setting.activity.GoodSettingActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.GoodsSaleLimitActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.PriceSettingActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.ReturnSettingActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.ShareSettingActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.SkuRoleSettingActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.UserListActivity;
import com.tortarel.juhuotong.speed.util.LoginUtil;
import com.tortarel.juhuotong.speed.warehouse.activity.WarehouseListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设置
 */
@Deprecated
public class BasicSettingActivity extends BaseActivity {

    /**
     * Push switch; its initial state and the label next to it both come from the doPush setting,
     * which counts as on when it has never been stored.
     */
    private SlideSwitch mClosePushSwitch;
    /**
     * Switch mirroring the server-side flag for editing sent orders; getEditSentOrder fills it,
     * setEditSentOrder reads it back, and it stays null until initView() runs.
     */
    private SlideSwitch mEnableUpdateOrderSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.basic_setting_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Views must be bound first, because the success callback of getEditSentOrder writes into
        // mEnableUpdateOrderSwitch, which initView() assigns.
        initView();

        getEditSentOrder();
    }

    @Override
    protected void initListener() {
        // Both directions call the same method because setEditSentOrder reads the switch's new
        // state itself instead of taking it as an argument; this line dereferences
        // mEnableUpdateOrderSwitch, so it throws if initView() has not run before initListener.
        mEnableUpdateOrderSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                setEditSentOrder();
            }

            @Override
            public void close() {
                setEditSentOrder();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; every network call in this class is made directly from the
        // activity.
        return null;
    }

    private void initView() {
        initTitleLayout("设置");
        mEnableUpdateOrderSwitch = (SlideSwitch) findViewById(R.id.switch_enable_update_order);
        //消息推送
        mClosePushSwitch = (SlideSwitch) findViewById(R.id.switch_close_push);
        // The second argument false is the same one passed by every other setState call in this
        // class, and the label below is set from the same setting read so both start out
        // consistent.
        mClosePushSwitch.setState(mSp.getJustSettingBoolean("doPush", true), false);
        final TextView mPushText = (TextView) findViewById(R.id.tv_push);
        mPushText.setText(mSp.getJustSettingBoolean("doPush", true) ? "推送已开启" : "推送已关闭");
        // The listener only forwards the new on or off value to LoginUtil.doPush and updates the
        // label; it does not read the doPush setting again.
        mClosePushSwitch.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch sliderSwitch) {
                LoginUtil.doPush(BasicSettingActivity.this, true, false);
                mPushText.setText("推送已开启");
            }

            @Override
            public void close(SlideSwitch sliderSwitch) {
                LoginUtil.doPush(BasicSettingActivity.this, false, false);
                mPushText.setText("推送已关闭");
            }
        });
        findViewById(R.id.ll_sku_role_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasicSettingActivity.this, SkuRoleSettingActivity.class);
                startActivityWithAnim(intent);
            }
        });
        findViewById(R.id.layout_user_manager).setOnClickListener(new View.OnClickListener() {//用户管理
            @Override
            public void onClick(View v) {
                UserListActivity.startActivity(BasicSettingActivity.this);
            }
        });
        findViewById(R.id.layout_drp_manager).setOnClickListener(new View.OnClickListener() {//经销商管理
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.ll_goods_info).setOnClickListener(new View.OnClickListener() {//商品信息
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasicSettingActivity.this, GoodSettingActivity.class);
                startActivityWithAnim(intent);
            }
        });
        findViewById(R.id.ll_color_setting).setOnClickListener(new View.OnClickListener() {//颜色
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasicSettingActivity.this, BaseColorSetActivity.class);
                startActivityWithAnim(intent);
            }
        });
        findViewById(R.id.ll_size_setting).setOnClickListener(new View.OnClickListener() {//尺码
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasicSettingActivity.this, BaseSizeSetActivity.class);
                startActivityWithAnim(intent);
            }
        });
        findViewById(R.id.layout_change_price).setOnClickListener(new View.OnClickListener() {//单据类型
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasicSettingActivity.this, BillSettingActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.layout_getgoods_notify).setOnClickListener(new View.OnClickListener() {//物流提醒语
            @Override
            public void onClick(View v) {
                // Opens the message template page in the shared web view activity, passing the
                // full URL and a title color as string extras.
                Intent intent = new Intent(BasicSettingActivity.this, JstWebViewActivity.class);
                intent.putExtra("url", ApiUrlConstant.getApiUrl() + "/jht/h5/userset/setmessagetemp.html");
                intent.putExtra("color", "#ffffff");
                startActivityWithAnim(intent);
            }
        });
        findViewById(R.id.layout_print).setOnClickListener(new View.OnClickListener() {//条码打印
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.ll_goods_sale_limit).setOnClickListener(new View.OnClickListener() {//商品限售
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasicSettingActivity.this, GoodsSaleLimitActivity.class);
                startActivityWithAnim(intent);
            }
        });
        findViewById(R.id.layout_order_split).setOnClickListener(new View.OnClickListener() {//控制拆单
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.layout_default_billing_drp).setOnClickListener(new View.OnClickListener() {//默认开单经销商
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasicSettingActivity.this, DefaultBillingDrpSet2Activity.class);
                startActivityWithAnim(intent);
            }
        });
        findViewById(R.id.arrears_calc_layout).setOnClickListener(new View.OnClickListener() {//欠款推算
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasicSettingActivity.this, ArCalcConfigSettingActivity.class);
                startActivityWithAnim(intent);
            }
        });
        findViewById(R.id.ll_goods_bind_bin).setOnClickListener(new View.OnClickListener() {//商品绑定仓位
            @Override
            public void onClick(View v) {
                MenuConfigManager.isMenuPermissions(getSupportFragmentManager(), "@更多-商品仓位绑定及查询");
            }
        });
        findViewById(R.id.ll_price_set).setOnClickListener(new View.OnClickListener() {//价格设置
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasicSettingActivity.this, PriceSettingActivity.class);
                startActivityWithAnim(intent);
            }
        });
        findViewById(R.id.layout_download_goods).setOnClickListener(new View.OnClickListener() {//更新商品
            @Override
            public void onClick(View v) {
                // The progress indicator is shown before the download starts; the failure branch
                // only dismisses it and shows no message, so a failed sync ends silently.
                showProgress();
                // Clears the stored goods_begin_date setting before
                // GoodsDbHelper.downloadSelfGoods is called.
                mSp.addJustSetting("goods_begin_date", "");
                GoodsDbHelper helper = new GoodsDbHelper();
                helper.downloadSelfGoods(BasicSettingActivity.this, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object data, String jsonResult) {
                        showToast("同步成功");
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(int code, String err) {
                        dismissProgress();
                    }
                });
            }
        });
        // The update row is made visible only when the URL_W setting equals w, ignoring case;
        // getJustSetting must return a non-null string here or equalsIgnoreCase throws.
        if (mSp.getJustSetting("URL_W").equalsIgnoreCase("w")) {
            View view = findViewById(R.id.layout_update);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // For the buyer bill type five rows are hidden; their click listeners were set above but
        // cannot fire while the views are GONE. This comparison is case-sensitive, unlike the
        // URL_W check.
        if (mSp.getJustSetting("billType").equals("buyer")) {//进货
            findViewById(R.id.ll_goods_info).setVisibility(View.GONE);
            findViewById(R.id.layout_change_price).setVisibility(View.GONE);
            findViewById(R.id.ll_color_setting).setVisibility(View.GONE);
            findViewById(R.id.ll_size_setting).setVisibility(View.GONE);
            findViewById(R.id.layout_printtemplate_manager).setVisibility(View.GONE);
        }

        findViewById(R.id.layout_bin_set).setOnClickListener(new View.OnClickListener() {//仓位设置
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasicSettingActivity.this, BinSettingActivity.class);
                startActivityAni(intent);
            }
        });
        findViewById(R.id.layout_qiankuanerdu_manager).setOnClickListener(new View.OnClickListener() {// 欠款额度设置
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.layout_print_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasicSettingActivity.this, JstWebViewActivity.class);
                intent.putExtra("url", ApiUrlConstant.getApiUrl() + "/jht/h5/print/cloudPrint.html");
                intent.putExtra("URL_ROOT", ApiUrlConstant.getApiUrl());
                startActivity(intent);
                // Called right after startActivity so this launch slides the new screen in from
                // the right and this one out to the left; the rows that do not use
                // startActivityWithAnim repeat this same pair.
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        findViewById(R.id.ll_check_stock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasicSettingActivity.this, StockShowSettingActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.layout_return_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasicSettingActivity.this, ReturnSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        findViewById(R.id.layout_update_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fallback kept only when the package manager cannot find this app's own package,
                // in which case the stack trace is printed and the page still opens.
                String versionName = "2.0.0";
                try {
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(BasicSettingActivity.this, JstWebViewActivity.class);
                // The installed version name goes into the query string as it is, so the page can
                // list changes for that version.
                intent.putExtra("url", ApiUrlConstant.getApiUrl() + "/jht/h5/system/updatelist.html?version=" + versionName);
                intent.putExtra("color", "#036dff");
                intent.putExtra("URL_ROOT", ApiUrlConstant.getApiUrl());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        // Three outcomes for the warehouse row: a main warehouse account on the higher version
        // sees it fully opaque, a main account on a lower version sees it at half opacity, and any
        // other account does not see it. For example, a main account with getVersionIsSupper false
        // gets alpha 0.5 but the row stays clickable.
        if (UserInfoManager.getIsMainWarehouseAccount()) {
            if (UserConfigManager.getVersionIsSupper()) {
                findViewById(R.id.layout_warehouse_set).setAlpha(1);
            } else {
                findViewById(R.id.layout_warehouse_set).setAlpha(0.5f);
            }
        } else {
            findViewById(R.id.layout_warehouse_set).setVisibility(View.GONE);
        }
        findViewById(R.id.layout_warehouse_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version is checked again on click, so tapping the half-transparent row only
                // shows a toast and never opens the warehouse list.
                if (UserConfigManager.getVersionIsSupper()) {
                    Intent intent = new Intent(BasicSettingActivity.this, WarehouseListActivity.class);
                    startActivityWithAnim(intent);
                } else {
                    showToast("多仓模式为聚货通高阶版本，请联系售后开通");
                }
            }
        });

        // 下载新版本
        findViewById(R.id.layout_new_version).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An implicit VIEW intent with an https URI lets the system choose a browser to
                // open the download page.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://app.vendor.example/sdrms/home/download/45"));
                startActivity(intent);
            }
        });

        findViewById(R.id.img_qr).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The single URL is wrapped in a one-element ArrayList because the
                // ShowImageListActivity entry point takes a list.
                ShowImageListActivity.statActivity4Url2QrCode(BasicSettingActivity.this, new ArrayList<>(Collections.singleton("https://app.vendor.example/views/download/index.html?android=45&ios=46")));

            }
        });
        // Returning true consumes the long press, so Android does not also deliver the normal
        // click when the finger lifts. A long press therefore opens only NewVersionActivity.
        findViewById(R.id.layout_new_version).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(BasicSettingActivity.this, NewVersionActivity.class);
                startActivityWithAnim(intent);
                return true;
            }
        });

        findViewById(R.id.ll_custom_payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 定义支付方式
            }
        });
        // The clear-account row is made visible here only for the higher version; its tap goes
        // through onItemClick, since this method sets no listener on it.
        if (UserConfigManager.getVersionIsSupper()) {
            findViewById(R.id.ll_clear_account).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches taps by view id; ids without a case fall to default and do nothing. Nothing in
     * this class calls it or registers it as a listener, so the views it handles must have their
     * clicks bound outside this class.
     */
    public void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.ll_goods_choose_set://商品下单
                Intent intent0 = new Intent(this, GoodsChooseSetActivity.class);
                startActivity(intent0);
                break;
            case R.id.layout_order_update_set:
                // 订单更新日期设置
                startActivity(new Intent(this, OrderUpdateDateSetActivity.class));
                break;
            case R.id.layout_order_share_set:
                // 订单分享设置
                startActivity(new Intent(this, ShareSettingActivity.class));
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                break;
            case R.id.layout_cost_price_set://绩效计算/成本设置
                startActivity(new Intent(this, CostPriceSetActivity.class));
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                break;
            case R.id.layout_statement_export_content_settings://画面端对账单内容配置
                // WebViewUtil builds the web intent here instead of a direct JstWebViewActivity
                // intent; URL_ROOT is added the same way as for the other web pages.
                Intent intent = WebViewUtil.getWebIntent(this, ApiUrlConstant.getApiUrl() + "/jht/h5/userset/Reconciliation.html");
                intent.putExtra("URL_ROOT", ApiUrlConstant.getApiUrl());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                break;
            case R.id.layout_download_drps:
                // Clears the stored customer timestamp first, so getAllPageCustomers runs only
                // after the reset.
                UserInfoManager.updateCustomerTs("");
                showProgress();
                // The subscription is scoped to this activity through
                // RxJavaCompose.getAutoDispose; success only shows a toast, while an error shows
                // the exception message in a dialog.
                CustomerApi.getAllPageCustomers()
                        .to(RxJavaCompose.getAutoDispose(BasicSettingActivity.this))
                        .subscribe((CustomerModel customerModel) -> {
                            showToast("刷新成功");
                            dismissProgress();
                        }, e -> {
                            dismissProgress();
                            JhtDialog.showError(BasicSettingActivity.this, e.getMessage());
                        });
                break;
            case R.id.ll_clear_account://清账设置
                startActivity(new Intent(this, ClearAccountSetActivity.class));
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

                break;
            default:
                break;
        }
    }

    //获取编辑已审核单据的开关状态
    private void getEditSentOrder() {
        dismissProgress();
        NetHelper.getInstance();
        // Posts the GetEditSentOrder action with no parameters; the typed callback receives the
        // flag as a string.
        NetHelper.post("/jht/webapi/saleorder.aspx", "GetEditSentOrder", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String jsonResult) {
                // Only a value equal to true, ignoring case, turns the switch on; any other
                // string, such as false, turns it off.
                mEnableUpdateOrderSwitch.setState(data.equalsIgnoreCase("true"), false);
                dismissProgress();
            }

            @Override
            public void onFailure(int code, String err) {
                dismissProgress();
                JhtDialog.showError(BasicSettingActivity.this, err);
            }
        });
    }

    //切换编辑已审核单据的开关状态
    private void setEditSentOrder() {
        // By the time this runs the switch already shows the new position, so getState() is the
        // value the user just chose.
        showProgress();

        List<Object> parmas = new ArrayList<>();
        // The list holds exactly one Boolean, the new state; onFailure reads it back from index 0
        // and casts it, so the order and type here must stay as they are.
        parmas.add(mEnableUpdateOrderSwitch.getState());
        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/saleorder.aspx", "SetEditSentOrder", parmas, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String jsonResult) {
                dismissProgress();
                showToast("设置成功");
            }

            // On failure the switch is reset to the state it had before the request.
            @Override
            public void onFailure(int code, String err) {
                dismissProgress();
                // For example, if the user switched on, parmas holds true and the switch is set
                // back to false.
                mEnableUpdateOrderSwitch.setState(!(Boolean) parmas.get(0), false);
                JhtDialog.showError(BasicSettingActivity.this, err);
            }
        });
    }
}
