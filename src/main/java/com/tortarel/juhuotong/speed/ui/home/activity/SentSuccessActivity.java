/*
 * Shows the screen that follows shipping a sale order, built from the SentResultModel passed in
 * the launching intent, and offers the next steps: collect payment, start picking, print
 * documents, share to WeChat, or open the detail, the customer or the order list. All taps go
 * through one onClick. "Print all" runs as a chain: the in/out-stock print sets a flag, and when a
 * print-popup-dismiss broadcast arrives with type INOUT_ORDER, the handover sheet is printed. The
 * in/out-stock printer list is loaded at start, and again after that type's long-press setup
 * dialog closes, to rebuild the tip text. When a print request returns RESULT_OK, the last single
 * type clicked is printed again.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderTabEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliverIntentModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.PrinterModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SentResultModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.share.ShareUrlModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.PrintApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.ShareApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.widget.shareview.ShareAppletView;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.customer.CustomerDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.pickorder.PickOrderActivity;
import com.tortarel.juhuotong.speed.ui.home.model.PickOrderSettingModel;
import com.tortarel.juhuotong.speed.ui.order.activity.pay.PayMoneyActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SentSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView mDetailBtn;//详情
    private View mPayBtn;//收款按钮
    private TextView mSentBtn;//发货按钮
    private TextView mPrintSentBtn;//打印
    private TextView mPrintJiaojieBtn;//打印
    private TextView mPrintAllBtn;//打印
    private TextView mPayStatusText;//收款状态
    private ConstraintLayout mGotoOrderListCl;//查看单据列表
    private TextView tipText;//tip
    /**
     * Read from the "SentResultModel" intent extra and may be null; the visibility expressions and
     * most click branches check for null before reading it.
     */
    private SentResultModel mSentResultModel;

    /**
     * Set only by the single-type print buttons, not by "print all", so onActivityResult repeats
     * only an in/out-stock or handover print.
     */
    private PrintTypeEnum mSelectPrintType;//点击的哪种类型打印
    private ImageView mShareImg;
    private WechatShareManager mShareManager;
    private TextView mCustomerText;
    /**
     * Cached after the first successful fetch so later share taps skip the network call.
     */
    private ShareUrlModel shareUrlModel;//已经获得过的链接

    /**
     * Cleared and chosen again on every getPrinters response; it decides whether the tip shows a
     * second line.
     */
    private PrinterModel mSelectedPrinterModel;//选中的打印机
    /**
     * Set only by "print all". It is cleared at the start of every click and once the chained
     * handover print starts, so a later dismiss broadcast cannot trigger a second handover print.
     */
    private boolean mIsPrintInoutAndHandoverOrder = false;//是否打印出入库单交接单

    /**
     * Holds the manager from the latest click or reprint; the long-press and broadcast handlers
     * use local instances instead.
     */
    PrintManager printManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A missing extra leaves this null, so the button states below fall back to the hidden or
        // unpaid values.
        mSentResultModel = (SentResultModel) getIntent().getSerializableExtra("SentResultModel");
        initTitleLayout("发货成功");
        mCustomerText = findViewById(R.id.tv_buyer);
        mDetailBtn = findViewById(R.id.btn_detail);
        mPayBtn = findViewById(R.id.btn_pay);
        mSentBtn = findViewById(R.id.btn_sent);
        mGotoOrderListCl = findViewById(R.id.goto_order_list_cl);
        mPayStatusText = findViewById(R.id.tv_pay_status);
        // Without the payment permission the button is only dimmed to 0.4 and still receives
        // clicks; gotoPayActivity checks the permission again.
        mPayBtn.setAlpha(MenuConfigManager.isMenuPermissions("@单据-销售单-收款") ? 1.0F : 0.4F);
        mPayBtn.setVisibility(mSentResultModel != null && !mSentResultModel.isPaid ? View.VISIBLE : View.GONE);
        // The ship button shows when the status is anything but "sent" in any case, so "Sent" or
        // "SENT" also hide it.
        mSentBtn.setVisibility(mSentResultModel != null && !mSentResultModel.status.equalsIgnoreCase("sent") ? View.VISIBLE : View.GONE);
        mPayStatusText.setText(mSentResultModel != null && mSentResultModel.isPaid ? "已结清" : "未收款");
        mPrintSentBtn = findViewById(R.id.btn_print_sent);
        mPrintJiaojieBtn = findViewById(R.id.btn_print_jiaojie);
        mPrintAllBtn = findViewById(R.id.btn_print_all);
        tipText = findViewById(R.id.tv_tip);
        mShareImg = findViewById(R.id.btn_add);
        mShareImg.setVisibility(View.VISIBLE);
        mShareImg.setImageResource(R.drawable.icon_share_black);
        mShareImg.setOnClickListener(this);

        // Loads the printers here so the tip line is filled in as soon as the screen opens.
        getPrinters();
    }

    @Override
    protected void initListener() {
        mPayBtn.setOnClickListener(this);
        mSentBtn.setOnClickListener(this);
        mPrintSentBtn.setOnClickListener(this);
        mPrintJiaojieBtn.setOnClickListener(this);
        mPrintAllBtn.setOnClickListener(this);
        mGotoOrderListCl.setOnClickListener(this);
        mDetailBtn.setOnClickListener(this);
        mCustomerText.setOnClickListener(this);
        mPrintSentBtn.setOnLongClickListener(view -> {
            PrintManager printManager = new PrintManager(SentSuccessActivity.this, PrintTypeEnum.INOUT_ORDER);
            // Only this dialog reloads the printers on dismiss, because getPrinters queries
            // in/out-stock printers and the tip text describes them.
            printManager.setOnDismissListener(() -> getPrinters());
            printManager.showPrintersDialog();
            // Returning true consumes the long press, so only the dialog is shown and no print is
            // started.
            return true;
        });
        // The handover setup dialog has no dismiss listener, so changes made there do not refresh
        // the tip.
        mPrintJiaojieBtn.setOnLongClickListener(view -> {
            PrintManager printManager = new PrintManager(SentSuccessActivity.this, PrintTypeEnum.PRINT_HANDOVER);
            printManager.showPrintersDialog();
            return true;
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (mSentResultModel != null) {
            setText(R.id.tv_buyer, mSentResultModel.cusName);
            setText(R.id.tv_orderid, mSentResultModel.oId);
            setText(R.id.tv_l_id, mSentResultModel.lId);
            // For example, totalItemsQty 10 and curSentQty 4 give "共 10 件，本次发 4件".
            setText(R.id.tv_order_title, "共 " + mSentResultModel.totalItemsQty + " 件，本次发 " + mSentResultModel.curSentQty + "件");
        }
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        if (intent == null) {
            return;
        }
        // The "type" extra tells which print popup closed; broadcasts without it, or with another
        // type, are ignored.
        PrintTypeEnum closePrintTypeEnum = (PrintTypeEnum) intent.getSerializableExtra("type");
        if (closePrintTypeEnum != null && closePrintTypeEnum == PrintTypeEnum.INOUT_ORDER) {
            //打印出入库单
            if (mIsPrintInoutAndHandoverOrder) {
                mIsPrintInoutAndHandoverOrder = false;
                //打印交接单
                PrintManager printManager = new PrintManager(SentSuccessActivity.this, PrintTypeEnum.PRINT_HANDOVER);
                printManager.printOrder(mSentResultModel.ioId, mSentResultModel.wmsCoId);
            }
        }
    }

    @Override
    protected String[] provideBroadcastActions() {
        // The parent's actions are kept and the dismiss action is appended; a null or empty parent
        // array yields just the dismiss action.
        String[] actions = super.provideBroadcastActions();
        List<String> actionsList = new ArrayList<>();
        if (actions != null && actions.length > 0) {
            Collections.addAll(actionsList, actions);
        }
        actionsList.add(ActionConstant.ACTION_PRINT_POPU_DISMISS);
        return actionsList.toArray(new String[actionsList.size()]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the print request triggers a reprint; other request codes
        // and cancelled results are ignored.
        if (requestCode == PrintManager.PRINT_REQUEST && resultCode == RESULT_OK) {
            //重新打印上次点击的类型
            if (mSelectPrintType != null) {
                printManager = new PrintManager(SentSuccessActivity.this, mSelectPrintType);
                printManager.printOrder(mSentResultModel.ioId, mSentResultModel.wmsCoId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any tap cancels a pending "print all" chain before the new action runs.
        mIsPrintInoutAndHandoverOrder = false;
        if (v == mPayBtn) {
            gotoPayActivity(mSentResultModel.oId);
        } else if (v == mSentBtn) {
            if (mSentResultModel == null) return;
            pickOrOrder(mSentResultModel.oId);
        } else if (v == mPrintSentBtn) {
            if (mSentResultModel == null) return;
            //打印出入库单
            printManager = new PrintManager(this, PrintTypeEnum.INOUT_ORDER);
            printManager.printOrder(mSentResultModel.ioId, mSentResultModel.wmsCoId);
            mSelectPrintType = PrintTypeEnum.INOUT_ORDER;
        } else if (v == mPrintJiaojieBtn) {
            if (mSentResultModel == null) return;
            //打印交接单
            printManager = new PrintManager(this, PrintTypeEnum.PRINT_HANDOVER);
            printManager.printOrder(mSentResultModel.ioId, mSentResultModel.wmsCoId);
            mSelectPrintType = PrintTypeEnum.PRINT_HANDOVER;
        } else if (v == mPrintAllBtn) {
            if (mSentResultModel == null) return;
            // The flag must be set before printing so that the dismiss broadcast from this print
            // triggers the handover print.
            mIsPrintInoutAndHandoverOrder = true;
            printManager = new PrintManager(this, PrintTypeEnum.INOUT_ORDER);
            printManager.printOrder(mSentResultModel.ioId, mSentResultModel.wmsCoId);
        } else if (v == mDetailBtn) {
            //查看详情
            SentDetailActivity.startActivity(this, mSentResultModel.ioId);
            // The screen closes, so Back from the detail does not return here.
            finish();
        } else if (v == mGotoOrderListCl) {
            // MainActivity is opened first, and the local broadcast then asks it to switch to the
            // order list on the ALL tab.
            startActivity(new Intent(this, MainActivity.class));
            Intent intent = new Intent();
            intent.setAction(ActionConstant.ACTION_MAIN_JUMP_ORDER);
            intent.putExtra("orderTabEnum", OrderTabEnum.ALL);
            LocalBroadcasts.sendLocalBroadcast(intent);
            finish();
        } else if (v == mShareImg) {
            // A cached, non-empty link is reused; otherwise a new one is fetched, and doShare is
            // called only if that fetch succeeds.
            if (shareUrlModel != null && !StringUtil.isEmpty(shareUrlModel.getShareUrl())) {//已经有链接可以分享
                doShare();
            } else {//获取分享链接
                getShareUrl();
            }
        } else if (v == mCustomerText) {
            CustomerDetailActivity.startActivityForResult(this, mSentResultModel.cusId, mSentResultModel.cusName);
            finish();

        }
    }

    /**
     * 获取分享链接
     */
    private void getShareUrl() {
        if (mSentResultModel == null) return;
        showProgress();
        ShareApi.loadShareUrl2Inout(mSentResultModel.oId, mSentResultModel.ioId).observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(this))
                .subscribe(shareUrlModel -> {
                    dismissProgress();
                    // mShareManager is created only together with the cached link, so doShare,
                    // which needs a link, always finds a manager.
                    if (shareUrlModel.getShareUrl() != null) {
                        mShareManager = new WechatShareManager(this);
                        this.shareUrlModel = shareUrlModel;
                        doShare();
                    } else {
                        showToast("获取链接失败");
                    }
                }, e -> {
                    dismissProgress();
                    // A failed request shows the error in a dialog, and nothing is cached, so the
                    // next tap tries again.
                    JhtDialog.showError(this, e.getMessage());
                });
    }

    /**
     * 分享
     */
    private void doShare() {
        String title = "「" + mSentResultModel.cusName + "」已发货";
        // With no link there is nothing to share, and the method returns quietly.
        if (shareUrlModel == null || StringUtil.isEmpty(shareUrlModel.getShareUrl())) return;
        // The applet card shows this shipment's quantity, its date and lId under a title built
        // from the customer name.
        WechatShareManager.ShareContentApplet shareContentApplet = (WechatShareManager.ShareContentApplet) mShareManager.getShareContentApplet(title, title, shareUrlModel, ShareAppletView.createSendOrder(this, mSentResultModel.curSentQty, mSentResultModel.ioDate, mSentResultModel.lId));
        mShareManager.shareByWebchat(shareContentApplet, 0);

    }

    /**
     * Reads the saved pick-order setting JSON and returns its sort tag; an empty setting falls
     * back to the default stock-location sort label.
     */
    private String getSortType() {
        String settingString = mSp.getJustSetting("pick_order_setting");
        if (!TextUtil.isEmpty(settingString)) {
            PickOrderSettingModel sortTypeModel = JSON.parseObject(settingString, PickOrderSettingModel.class);
            return sortTypeModel.sortEnum.tag;
        } else {
            return "库存仓位排序";
        }
    }

    private void pickOrOrder(String oId) {
        // When this returns true, picking is not started.
        boolean need = VersionDetailManager.gotoVersionDetailActivity(this, "配货验货");
        if (need) {
            return;
        }
        showProgress();
        SaleOrderApi.beginPickOrder(oId, getSortType()).observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(this))
                .subscribe(result -> {
                    dismissProgress();
                    // The API returns either a status string or a DeliverIntentModel.
                    // "ONLY_RETURN" and "WaitFConfirm" each get a dialog, and any other string is
                    // ignored.
                    if (result instanceof String) {
                        String msg = (String) result;
                        if (msg.equalsIgnoreCase("ONLY_RETURN")) {
                            JhtDialog.showConfirm(this, "单据中包含退货商品，退货商品不需要配发货！", view -> {
                            });
                        } else if (msg.equalsIgnoreCase("WaitFConfirm")) {
                            JhtDialog.showWarmTip(this, "订单处于财务审核中，审核通过后，才可进行【配发货】。");
                        }
                    } else {
                        // The pick data is handed over through the DataControllerManager
                        // singleton, which is why null is passed as the second argument when the
                        // pick screen is started.
                        DataControllerManager.getInstance().setPassData((DeliverIntentModel) result);
                        PickOrderActivity.startActivity(this, null, true, 10);
                        finish();
                    }
                }, e -> {
                    dismissProgress();
                    JhtDialog.showError(this, e.getMessage());
                });
    }

    private void gotoPayActivity(String oId) {
        // The checks run in order: menu permission, then permission to see sale prices, then a
        // model must be present. Only after all three is the order loaded.
        if (!MenuConfigManager.isMenuPermissions(getSupportFragmentManager(), "@单据-销售单-收款")) return;
        if (!UserConfigManager.getIsShowSalePrice()) {
            ToastUtil.getInstance().showToast("您没有查看销售价的权限，可以联系管理员开通");
            return;
        }
        if (mSentResultModel == null) return;
        showProgress();
        //先加载订单，成功后进入收款页面
        SaleOrderApi.loadModifyOrder(oId, true).observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(this))
                .subscribe(result -> {
                    dismissProgress();
                    PayMoneyActivity.startActivityForResult(this, oId);
                    finish();
                }, e -> {
                    dismissProgress();
                    DFIosStyleHint.showIKnow(getSupportFragmentManager(), e.getMessage());
                });
    }

    private void reflashInfo() {
        String text = "* 注：长按「打印」相关按钮可操作打印设置";
        // The second line needs both a selected printer and its setting. For example, printer P
        // with template T and 2 copies adds "目前  P T  2份".
        if (mSelectedPrinterModel != null && mSelectedPrinterModel.setting != null) {
            // A second tip line names the selected printer, its template and its copy count;
            // it is shown only when the selected printer has a setting.
            text = text + "\n" +
                    "\t\t\t\t" + "目前  " + mSelectedPrinterModel.name + " " + mSelectedPrinterModel.setting.templateName + "  " + mSelectedPrinterModel.setting.copies + "份";
        }

        tipText.setText(text);
    }

    private void getPrinters() {
        PrintApi.loadUserPrinterAndConfig(PrintTypeEnum.INOUT_ORDER.tag, new OkHttpCallback<ArrayList<PrinterModel>>() {
            @Override
            public void onResponse(int statusCode, ArrayList<PrinterModel> response, int total) {

                // Counts printers that have a template name and stops at the first selected
                // printer. Printers after that one are never counted.
                PrinterModel settingModel = null;
                int settingCount = 0;
                mSelectedPrinterModel = null;
                for (PrinterModel printerModel : response) {
                    if (printerModel.setting != null && !StringUtil.isEmpty(printerModel.setting.templateName)) {
                        settingCount++;
                        settingModel = printerModel;
                    }
                    if (printerModel.selected) {
                        mSelectedPrinterModel = printerModel;
                        break;
                    }
                }

                // If exactly one templated printer was counted, it replaces the selected one. For
                // example, [A with a template, B selected with no template] counts A, stops at B,
                // and ends with A as the choice.
                if (settingCount == 1 && settingModel != null) {
                    mSelectedPrinterModel = settingModel;
                }

                // The tip is rebuilt even when no printer was chosen, and then shows only the
                // long-press hint.
                reflashInfo();

            }

            @Override
            public void onError(int statusCode, String errorMsg, int errorCode, OkHttpRequest request) {
                // Only the base error handling runs, so the tip keeps whatever text it had before.
                super.onError(statusCode, errorMsg, errorCode, request);
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is created; the network calls are made directly from this activity.
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_sent_success;
    }
}
