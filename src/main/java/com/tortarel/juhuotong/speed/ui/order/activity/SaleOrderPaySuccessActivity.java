/*
 * Shows the result screen after a sale order is submitted, with the buyer, the amounts, the
 * payment methods and the shipping state, plus a Base64 QR collection code when the intent flags
 * the order for QR collection. The first render uses the SaleOrderPayResultModel passed in the
 * intent. Later fetches of the full order are cached in orderDetail, and refreshUi then takes most
 * fields from that cached model instead. From here the user can print, start picking or direct
 * shipping, share the order or receipt through WeChat, or move on to other screens. An
 * ACTION_WS_PAY local broadcast or the refresh button reloads the order so the screen can switch
 * from the QR layout to the normal layout once nothing is left to collect.
 */
package com.tortarel.juhuotong.speed.ui.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.model.TextMoreStyle;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.ViewShotUtil;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.TextViewEKt;
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaComposeKt;
import com.tortarel.jht.midappfeaturesmodule.constant.HandoverCustomerSignTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderTabEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderPayTypeModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliverIntentModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.PrinterModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SaleOrderPayResultModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.share.ShareUrlModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.PrintApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.ShareApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.handover.HandoverApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.widget.shareview.ShareAppletOrderView;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.DFShareElectronicReceipt;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.customer.CustomerClearAccountListActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.pickorder.PickOrderActivity;
import com.tortarel.juhuotong.speed.ui.home.model.PickOrderSettingModel;
import com.tortarel.juhuotong.speed.ui.order.activity.pay.GotoPaySuccessPageHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

/**
 * 提交成功页面
 */
public class SaleOrderPaySuccessActivity extends BaseActivity implements View.OnClickListener {
    //前页面传递过来的数据
    private SaleOrderPayResultModel payRequestModel;
    //是否启用配货
    private boolean mIsPackActivated = UserConfigManager.getIsPackActivated();
    /**
     * Comes from the "isWsPay" intent extra. When true, the QR collection layout can replace the
     * normal result layout, and refreshUi shows the paid amount even if the user config hides sale
     * prices.
     */
    private boolean mIsWsPay = false;
    /**
     * Lock icon, shown only when the user is on the free version (see initView).
     */
    private View mMuchPayLockImg;

    /**
     * Static entry point that hands the activity, both flags and the result model to
     * GotoPaySuccessPageHelper and returns that helper's boolean unchanged.
     */
    public static boolean startActivityForResult(AppCompatActivity activity, boolean isMuchPay, boolean isWxPay, SaleOrderPayResultModel model) {
        GotoPaySuccessPageHelper helper = new GotoPaySuccessPageHelper();
        return helper.gotoPaySuccessPage(activity, isMuchPay, isWxPay, model);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_pay_success_new;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * The order matters. getIntentData must run first because initView reads mIsWsPay, payQrCode
     * and mIsPackActivated. initListener needs the views found by initView. initData creates
     * printHelper and runs the first refreshUi, which sets the visibility of mPrintSentOrderBtn,
     * and getPrinters then reads both.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        getIntentData();
        initView();
        initTitleLayout("提交成功");
        initListener();

        mShareManager = new WechatShareManager(SaleOrderPaySuccessActivity.this);
        initData();
        getPrinters();

        // A non-empty recommendIId, a static field on the helper, triggers the
        // recommended-products dialog. The commit listener passed to it does nothing.
        if (StringUtil.isNotEmpty(GotoPaySuccessPageHelper.recommendIId)) {
            //弹出推荐新品提示框
            OnCommitListener commitListener = new OnCommitListener() {
                @Override
                public void onCommit(Object tag, String remark) {
                    //不做任何处理
                }
            };
            new GotoPaySuccessPageHelper().showGotoRecommendPageDialog(SaleOrderPaySuccessActivity.this, commitListener);
        }
    }

    /**
     * Reads the payment flag and the result model from the intent and copies the QR payload and
     * order id into fields that the listeners and printing use later.
     */
    private void getIntentData() {
        Intent data = getIntent();
        mIsWsPay = data.getBooleanExtra("isWsPay", false);
        payRequestModel = data.getParcelableExtra("model");
        payQrCode = payRequestModel.getPayQrCode();
        orderId = payRequestModel.getOId();

        // Replaces the account-wide pack flag set at field initialisation with the value for this
        // order's warehouse, looked up by its id and name.
        mIsPackActivated = WarehouseManager.findWarehousePackActivated(payRequestModel.getWmsCoId(), payRequestModel.getWmsCoName());
    }

    private void initView() {

        mMuchPayLockImg = findViewById(R.id.iv_lock_much_pay);
        // Free version shows the lock icon, any other version hides it.
        mMuchPayLockImg.setVisibility(UserConfigManager.getVersionIsFree() ? View.VISIBLE : View.GONE);

        mGotoOrderBtn = (TextView) findViewById(R.id.btn_order);
        mShareWsPayBtn = findViewById(R.id.btn_share_wspay);
        mRefreshWsBtn = findViewById(R.id.btn_refresh);
        mWsPayLayout = findViewById(R.id.layout_wspay);
        mNormalPayLayout = findViewById(R.id.layout_pay_success);
        mWsPayImg = (ImageView) findViewById(R.id.iv_wspay);
        mWsPayShareImg = (ImageView) findViewById(R.id.iv_wspay_share);
        // This first layout choice depends only on the flag; refreshUi makes the final choice by
        // also checking whether any amount is still due.
        mWsPayLayout.setVisibility(mIsWsPay ? View.VISIBLE : View.GONE);
        mNormalPayLayout.setVisibility(mIsWsPay ? View.GONE : View.VISIBLE);
        mShareLayout = findViewById(R.id.layout_share);
        if (mIsWsPay) {
            // The QR code arrives as a Base64 string. It is decoded to bytes and then to one
            // Bitmap, which is set on both the on-screen image and the hidden share layout so that
            // a capture of the share layout includes it.
            if (StringUtil.isNotEmpty(payQrCode)) {
                byte[] bitmapArray;
                bitmapArray = Base64.decode(payQrCode, Base64.DEFAULT);
                mPayQrBitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                mWsPayImg.setImageBitmap(mPayQrBitmap);
                mWsPayShareImg.setImageBitmap(mPayQrBitmap);
            } else {
                // With no QR payload, a failure hint is shown instead, and mPayQrBitmap stays
                // null, so the share-QR button does nothing.
                findViewById(R.id.tv_qrcode_fail).setVisibility(View.VISIBLE);
            }
        }

        tvSentStatus = (TextView) findViewById(R.id.tv_statu);

        tvBuyer = (TextView) findViewById(R.id.tv_buyer);

        tvBatchCollection = (TextView) findViewById(R.id.tv_batch_collection);

        tvTotalAmount = (TextView) findViewById(R.id.tv_total_amount);

        tvWaitPayAmount = findViewById(R.id.tv_wait_pay_amount);
        tvWaitPayAmountShare = findViewById(R.id.tv_wait_pay_amount_share);

        tvPayment = (TextView) findViewById(R.id.tv_payment);

        btnPrint = (TextView) findViewById(R.id.btn_print);
        btnPrint.setOnClickListener(this);

        mPrintSentOrderBtn = (TextView) findViewById(R.id.btn_print_sent);
        mPrintSentOrderBtn.setOnClickListener(this);

        btnHistory = (TextView) findViewById(R.id.btn_history);
        btnHistory.setOnClickListener(this);

        btnNext = (TextView) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        tipText = (TextView) findViewById(R.id.tv_tip);

        mPeiHuoView = (TextView) findViewById(R.id.btn_peihuo);
        // The button label follows the same branches as its click handler in initListener: free
        // version gets the direct-ship label, a warehouse with packing enabled gets the pick
        // label, and otherwise the layout's own text stays.
        if (UserConfigManager.getVersionIsFree()) {
            mPeiHuoView.setText("直接发货");
        } else if (mIsPackActivated) {
            mPeiHuoView.setText("配货");
        }
        mTvlIDGroup = findViewById(R.id.tv_l_id_group);
        mRemarkGroup = findViewById(R.id.view_remark);
        mRemark = (TextView)findViewById(R.id.tv_remak);
        lIdText = (TextView)findViewById(R.id.tv_l_id);

        shareImg = findViewById(R.id.iv_share);
        shareImg.setVisibility(View.VISIBLE);
        // The share icon opens a popup offering order sharing or electronic receipt sharing.
        shareImg.setOnClickListener(v -> {
            showShareItemPopu();
        });
    }

    /**
     * Wires every button after initView has found the views. Several handlers call finish() right
     * after navigating so this result page does not stay on the back stack.
     */
    @Override
    public void initListener() {
        // 去批量收款
        RxJavaComposeKt.preventMultipoint(tvBatchCollection).observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(unit -> {
                    if (payRequestModel == null) {
                        return;
                    }
                    String menuPermissions = "@更多-客户管理-采购商清账";
                    if (!MenuConfigManager.isMenuPermissions(getSupportFragmentManager(), menuPermissions)) {
                        return;
                    }
                    // Opens the customer's clear-account list for the buyer on this order, then
                    // closes this page.
                    CustomerClearAccountListActivity.startActivityForResult(SaleOrderPaySuccessActivity.this, payRequestModel.getCusId(), payRequestModel.getCusName());
                    finish();
                });
        //去订单
        mGotoOrderBtn.setOnClickListener(v -> {
            // Does nothing while orderId is empty. Without the order-detail menu permission it
            // only shows a toast.
            if (!TextUtils.isEmpty(orderId)) {
                String menuPermissions = "@单据-销售单-单据详情";
                if (MenuConfigManager.isShow(menuPermissions)) {
                    Intent intent = new Intent(this, OrderDetailActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.getInstance().showToast("您没有该项权限，可以联系管理员开通");
                    return;
                }
            }
        });
        //分享收款码
        mShareWsPayBtn.setOnClickListener(v -> {
            // Sharing needs a decoded QR bitmap. The whole share layout, with the amount text and
            // the QR image, is captured as one bitmap and shared.
            if (mPayQrBitmap != null) {
                Bitmap bitmap = ViewShotUtil.getViewBp(mShareLayout);
                if (bitmap != null) {
                    shareSingleImage(bitmap);
                }
            }
        });
        //刷新
        mRefreshWsBtn.setOnClickListener(v -> {
            // isRefresh=true makes getOrderDetail show a "no payment yet" toast instead of
            // redrawing when money is still due.
            getOrderDetail(true);
        });

        //长按打印
        btnPrint.setOnLongClickListener(view -> {
            // Long-press picks the print type first and then opens the printer dialog. The dismiss
            // listener set in initData reloads printers so the tip text shows the new choice.
            printHelper.setPrintTypeEnum(PrintTypeEnum.SALE);
            getPrintList();
            return true;
        });
        mPrintSentOrderBtn.setOnLongClickListener(view -> {
            printHelper.setPrintTypeEnum(PrintTypeEnum.INOUT_ORDER);
            getPrintList();
            return true;
        });
        //配货
        mPeiHuoView.setOnClickListener(view -> {
            // Free version ships the order directly. Other versions go through the version gate,
            // then the menu permission check, and only then start picking.
            if (UserConfigManager.getVersionIsFree()) {  //当前权益为免费版
                //直接发货
                sendOrder(orderId);
            } else {
                if (VersionDetailManager.gotoVersionDetailActivity(this, "配货验货")) {
                    return;//不可进行配货验货 直接跳转开通页面
                }
                String menuPermissions = "@单据-销售单-配发货";
                if (MenuConfigManager.isMenuPermissions(getSupportFragmentManager(), menuPermissions)) {
                    beginPickOrder(orderId);
                }
            }

        });

        findViewById(R.id.top_back_btn).setOnClickListener(view ->
                {
                    // The goods-selection mode is stored per user id. "2" sends the main screen to
                    // scan billing, and any other value sends it to search.
                    String chooseGoodsModel = JustSP.getInstance().getJustSetting(UserInfoManager.getUId() + "choose_goods_model");
                    if (chooseGoodsModel.equalsIgnoreCase("2")) {
                        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SCANBILLING);
                    } else {
                        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH);
                    }
                    finish();
                }
        );
    }

    /**
     * 直接发货
     */
    private void sendOrder(String orderId) {
        // On success the order is reloaded with isRefresh=false, so refreshUi redraws the shipped
        // status and hides the pick button.
        showProgress();
        SaleOrderApi.sendOrder(orderId)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(model -> {
                            dismissProgress();
                            ToastUtil.getInstance().showSuccess("发货成功");
                            getOrderDetail(false);
                        },
                        e -> {
                            dismissProgress();
                            DFIosStyleHint.showIKnow(getSupportFragmentManager(), e.getMessage());
                        });
    }

    /**
     * Returns the sort tag from the saved pick-order settings JSON, or the default
     * warehouse-location sort label when nothing is saved.
     */
    private String getSortType() {
        String pick_order_setting = mSp.getJustSetting("pick_order_setting");
        if (!TextUtil.isEmpty(pick_order_setting)) {
            PickOrderSettingModel pickOrderSettingModel = JSON.parseObject(pick_order_setting, PickOrderSettingModel.class);
            return pickOrderSettingModel.sortEnum.tag;
        }
        return "库存仓位排序";
    }


    /**
     * 开始配发货，去对应界面
     */
    private void beginPickOrder(String orderID) {
        // Checks the version gate again, because this method can be reached by paths other than
        // the click handler.
        if (VersionDetailManager.gotoVersionDetailActivity(SaleOrderPaySuccessActivity.this, "配货验货")) {
            return;//不可进行配货验货 直接跳转开通页面
        }
        showProgress();
        SaleOrderApi.beginPickOrder(orderID, getSortType())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(SaleOrderPaySuccessActivity.this))
                .subscribe(deliverIntentModel -> {
                            dismissProgress();
                            // The API emits either a String code or a DeliverIntentModel.
                            // "ONLY_RETURN" means the order has only returns and "WaitFConfirm"
                            // means it is waiting for finance review. Any other string is ignored
                            // without feedback.
                            if (deliverIntentModel instanceof String) {
                                String msg = (String) deliverIntentModel;
                                if (msg.equalsIgnoreCase("ONLY_RETURN")) {// 退货单直接返回展示异常信息
                                    JhtDialog.showConfirm(SaleOrderPaySuccessActivity.this, "单据中包含退货商品，退货商品不需要配发货！", view -> {
                                    });
                                } else if (msg.equalsIgnoreCase("WaitFConfirm")) {
                                    JhtDialog.showWarmTip(SaleOrderPaySuccessActivity.this, "订单处于财务审核中，审核通过后，才可进行【配发货】。");
                                }
                            } else {
                                // The delivery model is placed in DataControllerManager for the
                                // pick screen to pick up rather than passed in the intent.
                                DataControllerManager.getInstance().setPassData((DeliverIntentModel) deliverIntentModel);
                                // Labels come from the loaded order detail when one exists,
                                // otherwise from the intent model. A "分批发货" label switches the
                                // pick screen into batch mode.
                                String labels = (orderDetail == null) ? payRequestModel.getLabels() : orderDetail.labels;
                                boolean isBatchPick = labels != null && labels.contains("分批发货");

                                PickOrderActivity.startActivity(SaleOrderPaySuccessActivity.this, null, isBatchPick, 10);
                                finish();
                            }
                        },
                        e -> {
                            dismissProgress();
                            JhtDialog.showError(SaleOrderPaySuccessActivity.this, e.getMessage());
                        });
    }

    /**
     * 分享订单
     */
    private void getShareUrl() {
        // Uses the cached detail when present, otherwise loads it. The flatMap caches the detail
        // before the share URL is requested, because doShare reads orderDetail. The detail and the
        // URL travel together as a Pair.
        showProgress();
        (orderDetail == null ? getOrderDetailOb() : Maybe.just(orderDetail))
                .flatMap(orderDetailModel -> {
                    orderDetail = orderDetailModel;
                    return ShareApi.loadShareUrl2OrderToMp(orderId).map(shareUrlModel -> new Pair<>(orderDetailModel, shareUrlModel));
                })

                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(result -> {
                    dismissProgress();
                    ShareUrlModel model = result.getSecond();
                    // A null share URL shows a failure toast instead of sharing.
                    if (model.getShareUrl() != null) {
                        doShare(model);
                    } else {
                        showToast("获取链接失败");
                    }
                }, e -> {
                    dismissProgress();
                    JhtDialog.showError(SaleOrderPaySuccessActivity.this, e.getMessage());
                });
    }

    /**
     * 分享电子小票
     */
    private void getShareUrl2() {
        // The electronic receipt dialog needs only the order id.
        DFShareElectronicReceipt.showN(getSupportFragmentManager(), orderId);
    }

    private void initData() {
        // printHelper starts with the SALE type. Rebuilding the printer list on dismiss keeps the
        // tip line in step with what the user picked in the dialog.
        printHelper = new PrintManager(this, PrintTypeEnum.SALE);
        printHelper.setOnDismissListener(() -> getPrinters());
        // At this point no printer has been loaded, so the tip shows only the long-press hint
        // line.
        reflashInfo();

        setText(R.id.tv_orderid, orderId);
        // Without a result model only the order id is shown, and refreshUi is skipped.
        if (payRequestModel== null){
            return;
        }
        refreshUi(payRequestModel, null);
    }

    /**
     * Redraws the page. For each field, a non-null orderDetailModel supplies the value, otherwise
     * the intent model does. The fee text and fee come only from the intent model and become empty
     * strings once a detail is given.
     */
    private void refreshUi(SaleOrderPayResultModel payRequestModel, OrderDetailModel orderDetailModel) {
        String remark = orderDetailModel==null?payRequestModel.getRemark():orderDetailModel.remark;
        if (StringUtil.isNotEmpty(remark)){
            mRemarkGroup.setVisibility(View.VISIBLE);
            mRemark.setText(remark);
        }else {
            mRemarkGroup.setVisibility(View.GONE);
        }

        String paidAmount = orderDetailModel==null?payRequestModel.getPaidAmount():orderDetailModel.paidAmount;
        String waitPayAmount = orderDetailModel==null?payRequestModel.getWaitPayAmount():orderDetailModel.waitPayAmount;
        String amount =  orderDetailModel==null?payRequestModel.getAmount():orderDetailModel.amount;

        String payFeeRateText = orderDetailModel==null?payRequestModel.getPayFeeRateText():"";
        String payFee = orderDetailModel==null?payRequestModel.getPayFee():"";
        // Example: payFee "0" clears the fee text, while a non-zero fee prefixes the fee text with
        // a newline so it shows as a second, smaller red line under the due amount.
        if (NumberUtils.compareTo(payFee, "0") == 0) {
            payFeeRateText = "";
        } else {
            payFeeRateText = "\n" + payFeeRateText;
        }
        boolean isSent = getIsSent(payRequestModel, orderDetailModel);

        // Outside the QR flow, a config that hides sale prices replaces the paid amount with
        // "***".
        if (!mIsWsPay && !UserConfigManager.getIsShowSalePrice()) {
            setText(R.id.tv_order_title, "***");
        } else {
            setText(R.id.tv_order_title, paidAmount);
        }


        //待收金额+手续费提示
        TextViewEKt.setMoreStyle(tvWaitPayAmount
                , TextMoreStyle.builder("提交成功，待收")
                        .setTextColor(getResources().getColor(R.color.basic_one))
                        .setTextStyle(Typeface.BOLD)
                        .setTextSize(IntEKt.dp2px(18))
                        .build()
                , TextMoreStyle.builder(" " + waitPayAmount)
                        .setTextColor(getResources().getColor(R.color.accent_red))
                        .setTextStyle(Typeface.BOLD)
                        .setTextSize(IntEKt.dp2px(18))
                        .build()
                , TextMoreStyle.builder(payFeeRateText)
                        .setTextColor(getResources().getColor(R.color.accent_red))
                        .setTextStyle(Typeface.NORMAL)
                        .setTextSize(IntEKt.dp2px(11))
                        .build()
        );

        //支付金额
        TextViewEKt.setMoreStyle(tvWaitPayAmountShare
                , TextMoreStyle.builder("支付金额")
                        .setTextColor(getResources().getColor(R.color.basic_one))
                        .setTextStyle(Typeface.BOLD)
                        .setTextSize(IntEKt.dp2px(18))
                        .build()
                , TextMoreStyle.builder(" " + waitPayAmount)
                        .setTextColor(getResources().getColor(R.color.accent_red))
                        .setTextStyle(Typeface.BOLD)
                        .setTextSize(IntEKt.dp2px(18))
                        .build()
                , TextMoreStyle.builder(payFeeRateText)
                        .setTextColor(getResources().getColor(R.color.accent_red))
                        .setTextStyle(Typeface.NORMAL)
                        .setTextSize(IntEKt.dp2px(11))
                        .build()
        );


        tvTotalAmount.setText(amount);


        // The buyer name always comes from the intent model, even after the detail is loaded.
        tvBuyer.setText(payRequestModel.getCusName());
        tvPayment.setText(getPayType(payRequestModel, orderDetailModel));


        // Returns true for a return-only order. Such an order, like one already shipped, gets no
        // pick or ship button.
        boolean isReturn = initSaleOrderQty();

        mPeiHuoView.setVisibility(isSent || isReturn ? View.GONE : View.VISIBLE);
        tvSentStatus.setText(isSent ? "已发货" : "未发货");
        // The QR layout stays only while something is due. Example: waitPayAmount "0.00" converts
        // to 0, so the normal result layout comes back.
        if (mIsWsPay && StringUtil.toFloat(waitPayAmount) != 0) {
            mWsPayLayout.setVisibility(View.VISIBLE);
            mNormalPayLayout.setVisibility(View.GONE);
        } else {
            mWsPayLayout.setVisibility(View.GONE);
            mNormalPayLayout.setVisibility(View.VISIBLE);
        }

        // The shipped-document print button is only ever made visible here, never hidden again.
        if (!StringUtil.isEmpty(payRequestModel.getIoId()) && isSent) {
            mPrintSentOrderBtn.setVisibility(View.VISIBLE);
        }

        btnPrint.setText("打印销售单");
        // An order counts as post-sale when its label map contains "快递". Only non-post-sale orders
        // have the button's alpha reset to fully opaque.
        boolean isPostSale = orderDetailModel==null?payRequestModel.getLabelsMap()!=null&&payRequestModel.getLabelsMap().contains("快递"):orderDetailModel.labelsMap.contains("快递");

        mPeiHuoView.setClickable(true);
        if (!isPostSale) {
            mPeiHuoView.setAlpha(1);
        }

        String labels = orderDetailModel==null?payRequestModel.getLabels():orderDetailModel.labels;
        if (labels==null){
            labels = "";
        }
        //签收状态
        if (labels.contains("月结签收") || (labels.contains("欠款签收") && StringUtil.toFloat(waitPayAmount) == 0)) {
            setCustomerStatus(HandoverCustomerSignTypeEnum.SETTLE);
        } else if (labels.contains("结清签收") && StringUtil.toFloat(waitPayAmount) != 0) {
            setCustomerStatus(HandoverCustomerSignTypeEnum.DEBT);
        }

        // Shows the logistics id row only when an id exists.
        String lId = orderDetailModel==null?payRequestModel.getLId():orderDetailModel.lId;
        if (!StringUtil.isEmpty(lId)) {
            mTvlIDGroup.setVisibility(View.VISIBLE);
            lIdText.setText(lId);
        } else {
            mTvlIDGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The single source of the full order, shared by getOrderDetail and getShareUrl.
     */
    private Maybe<OrderDetailModel> getOrderDetailOb() {
        return SaleOrderApi.loadFullOrder(orderId);
    }

    /**
     * Null until the first successful load. Once set, refreshUi, beginPickOrder, setCustomerStatus
     * and printOrder use it in place of the intent model.
     */
    private OrderDetailModel orderDetail;

    /**
     * Loads the full order, caches it and redraws the page. In the QR flow, a manual refresh while
     * money is still due only shows a toast, although the fresh detail is still cached.
     */
    private void getOrderDetail(boolean isRefresh) {
        showProgress();
        getOrderDetailOb()
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))

                .subscribe(orderDetail -> {
                            dismissProgress();
                            this.orderDetail = orderDetail;
                            if (mIsWsPay) {
                                if (isRefresh && orderDetail.waitPayAmount != null && StringEKt.parseDouble(orderDetail.waitPayAmount) != 0) {
                                    showToast("暂无收款信息");
                                } else {
                                    refreshUi(payRequestModel, orderDetail);
                                }
                            } else {
                                refreshUi(payRequestModel, orderDetail);
                            }
                        },
                        e -> {
                            dismissProgress();
                            DFIosStyleHint.showIKnow(getSupportFragmentManager(), e.getMessage());
                        });
    }

    /**
     * 是否已发货
     */
    private boolean getIsSent(SaleOrderPayResultModel payRequestModel, OrderDetailModel detailModel) {
        // Shipped means the status equals "sent" ignoring case, read from the detail when one is
        // loaded.
        return (detailModel == null ? "sent".equalsIgnoreCase(payRequestModel.getStatus()) : "sent".equalsIgnoreCase(detailModel.status));
    }

    private String getIoId(SaleOrderPayResultModel payRequestModel, OrderDetailModel detailModel) {
        // Id of the outbound document, used for printing the shipped document.
        return detailModel == null ? payRequestModel.getIoId() : detailModel.ioId;
    }

    /**
     * Counts always come from the intent model. A zero count leaves its view at the layout
     * default, and the divider appears only when both counts are non-zero. Example: sale 0 and
     * return 3 returns true.
     */
    private boolean initSaleOrderQty() {
        if (payRequestModel==null){
            return false;
        }
        int saleQty = StringEKt.parseInt(payRequestModel.getSaleQty());
        int returnQty = StringEKt.parseInt(payRequestModel.getReturnQty());

        if (saleQty != 0) {
            setText(R.id.tv_qty, saleQty + "");
        }
        if (returnQty != 0) {
            setText(R.id.tv_qty_return, returnQty + "");
        }
        if (saleQty != 0 && returnQty != 0) {
            findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
        }
        return saleQty == 0 && returnQty != 0;
    }

    /**
     * 展示分享菜单
     */
    private void showShareItemPopu() {
        // The popup is built once and reused. Any title other than order sharing is treated as
        // receipt sharing.
        if (shareItemPopu == null) {
            final String[] shareMenu = {"分享订单", "分享电子小票"};
            shareItemPopu = new RightSelectWindow(SaleOrderPaySuccessActivity.this, null, title -> {
                if (title.equals("分享订单")) {
                    //分享订单按钮
                    getShareUrl();
                } else {
                    //分享电子小票
                    getShareUrl2();
                }
            }, null, shareMenu);
        }
        shareItemPopu.show(shareImg);
    }

    //付款方式
    private String getPayType(SaleOrderPayResultModel payRequestModel, OrderDetailModel detailModel) {
        String paytype = "";
        StringBuilder sb = new StringBuilder();
        sb.append(paytype);
        if (detailModel != null) {
            ArrayList<OrderDetailModel.PaysBean> pays = detailModel.pays;
            if (pays != null && pays.size() > 0) {
                for (OrderDetailModel.PaysBean payType : pays) {
                    sb.append(payType.payment+" ");
                }
            }
        } else {
            ArrayList<OrderPayTypeModel> pays = payRequestModel.getPays();
            if (pays != null && pays.size() > 0) {
                for (OrderPayTypeModel payType : pays) {
                    sb.append(payType.payment+" ");
                }
            }
        }
        paytype = sb.toString();
        if (StringUtil.isEmpty(paytype)) {
            paytype = "未支付";
        }
        return paytype.trim();
    }

    private Bitmap mPayQrBitmap;
    private String payQrCode;
    private View mShareWsPayBtn, mRefreshWsBtn;
    private TextView mGotoOrderBtn;
    private TextView tvSentStatus;
    private TextView tvBuyer;
    private TextView tvBatchCollection;
    private TextView tvTotalAmount;
    private TextView tvWaitPayAmount;
    private TextView tvWaitPayAmountShare;
    private TextView tvPayment;

    private TextView btnPrint;
    private TextView mPrintSentOrderBtn;

    private TextView btnHistory;
    private TextView btnNext;
    private TextView tipText;
    private ImageView mWsPayImg, mWsPayShareImg;
    private View mWsPayLayout, mNormalPayLayout;
    private PrinterModel mSelectedPrinterModel;
    private TextView mPeiHuoView;
    private View mShareLayout;
    private View mTvlIDGroup;
    private View mRemarkGroup;
    private TextView mRemark;
    private TextView lIdText;
    private View shareImg;
    private RightSelectWindow shareItemPopu;

    /**
     * Starts as an empty string so the empty checks on it work before the intent is read.
     */
    private String orderId = "";
    @Override
    public void onClick(View view) {
        // Each print button sets the print type before printOrder, because printOrder picks the
        // document id from that type.
        if (view.getId() == R.id.btn_print) {
            printHelper.setPrintTypeEnum(PrintTypeEnum.SALE);
            printOrder();
        } else if (view.getId() == R.id.btn_print_sent) {
            printHelper.setPrintTypeEnum(PrintTypeEnum.INOUT_ORDER);
            printOrder();
        } else if (view.getId() == R.id.btn_history) {
            //跳转到单据列表
            goHome();
            // After MainActivity is started, a local broadcast asks it to open the order list on
            // the ALL tab.
            Intent intent = new Intent();
            intent.setAction(ActionConstant.ACTION_MAIN_JUMP_ORDER);
            intent.putExtra("orderTabEnum", OrderTabEnum.ALL);
            LocalBroadcasts.sendLocalBroadcast(intent);
            finish();
        } else if (view.getId() == R.id.btn_next) {
            // Same navigation as the back button, but it first brings MainActivity to the front.
            goHome();
            String chooseGoodsModel = JustSP.getInstance().getJustSetting(UserInfoManager.getUId() + "choose_goods_model");
            if (chooseGoodsModel.equalsIgnoreCase("2")) {
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SCANBILLING);
            } else {
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH);
            }
            finish();
        }
    }

    /**
     * The progress dialog is shown before the id check and is dismissed again when there is no
     * logistics id. On success, broadcasts tell other screens to refresh orders and recheck the
     * customer-sign switch.
     */
    private void setCustomerStatus(HandoverCustomerSignTypeEnum handoverCustomerSignTypeEnum) {
        showProgress();
        String lId = orderDetail==null?payRequestModel.getLId():orderDetail.lId;
        if (TextUtils.isEmpty(lId)) {
            dismissProgress();
            return;
        }
        // Sends a one-item list holding this order's logistics id, together with the chosen sign
        // type and the "ClearAccount" source.
        HandoverApi.setCustomerStatus(new ArrayList<String>() {
                    {
                        add(lId);
                    }
                }
                , handoverCustomerSignTypeEnum, "ClearAccount")
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))

                .subscribe(o -> {
                            dismissProgress();
                            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
                            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CHECK_KHQS_SWITCH);
                        },
                        e -> {
                            dismissProgress();
                            DFIosStyleHint.showIKnow(getSupportFragmentManager(), e.getMessage());
                        });
    }

    private void goHome() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Created in initData and holding the current print type. Long-press handlers and onClick
     * change that type before use.
     */
    PrintManager printHelper;

    private void printOrder() {
        // INOUT_ORDER prints the outbound document id, and any other type prints the sale order
        // id.
        printHelper.printOrder(printHelper.getmPrintTypeEnum() == PrintTypeEnum.INOUT_ORDER ? getIoId(payRequestModel, orderDetail) : orderId);
    }


    private void getPrintList() {
        printHelper.showPrintersDialog();
    }

    /**
     * Example: a selected printer "P1" whose template is "T" with 2 copies adds a second line with
     * its name, the template and "2份" after the hint.
     */
    private void reflashInfo() {
        String printInfo = mSelectedPrinterModel != null && mSelectedPrinterModel.setting != null ? "* 注：长按「打印」相关按钮可操作打印设置\n目前  " + mSelectedPrinterModel.name + " " + mSelectedPrinterModel.setting.templateName + "  " + mSelectedPrinterModel.setting.copies + "份" : "* 注：长按「打印」相关按钮可操作打印设置";
        tipText.setText(printInfo);
    }

    //分享
    private void doShare(ShareUrlModel shareUrlModel) {
        // Renders an image of the cached orderDetail and shares it to WeChat as a mini-program
        // card titled with the order number and customer name. It relies on getShareUrl having set
        // orderDetail first.
        ShareAppletOrderView.createOrder(SaleOrderPaySuccessActivity.this, orderDetail, bitmapDFBaseRoundCorner -> {
            String title = "(订单号:" + orderDetail.oId + ")" + orderDetail.cusName + "的单据";
            if (!StringUtil.isEmpty(shareUrlModel.getShareUrl())) {
                WechatShareManager.ShareContentApplet content = (WechatShareManager.ShareContentApplet) mShareManager.getShareContentApplet(title, title, shareUrlModel, bitmapDFBaseRoundCorner);
                mShareManager.shareByWebchat(content, 0);
            }

            // The callback is a Kotlin lambda, so it must return a value; null stands for its Unit
            // result.
            return null;
        });

    }

    //微信分享
    private WechatShareManager mShareManager;

    /**
     * 获取打印机列表
     */
    private void getPrinters() {
        // When the shipped-print button is visible, printers are loaded for SALE; otherwise for
        // the helper's current type.
        PrintTypeEnum type = mPrintSentOrderBtn.getVisibility() == View.VISIBLE ? PrintTypeEnum.SALE : printHelper.getmPrintTypeEnum();
        PrintApi.loadUserPrinterAndConfig(type.tag, new OkHttpCallback<ArrayList<PrinterModel>>() {
            @Override
            public void onResponse(int requestCode, ArrayList<PrinterModel> printers, int returnCode) {
                mSelectedPrinterModel = null;
                int count = 0;
                PrinterModel temp = null;
                // The loop stops at the first printer flagged selected, so count covers only the
                // printers up to that one. Example: A has a template and is not selected, B has no
                // template and is selected; the loop breaks at B with count 1, and A replaces B.
                for (PrinterModel model : printers) {
                    if (model.setting != null && !StringUtil.isEmpty(model.setting.templateName)) {
                        count++;
                        temp = model;
                    }
                    if (model.selected) {
                        mSelectedPrinterModel = model;
                        break;
                    }
                }
                if (count == 1 && temp != null) {
                    mSelectedPrinterModel = temp;
                }
                reflashInfo();
            }

            @Override
            public void onError(int requestCode, String desc, int returnCode, OkHttpRequest request) {
                // Errors are only passed to the base callback, leaving the tip text unchanged.
                super.onError(requestCode, desc, returnCode, request);
            }
        });
    }


    public void shareSingleImage(Bitmap bitmap) {
        try {
            // Shares a mutable copy of the captured bitmap. Any exception from copying or sharing
            // ends in an error toast.
            Bitmap bitmapClone = bitmap.copy(bitmap.getConfig(), true);
            WechatShareManager manager = new WechatShareManager(SaleOrderPaySuccessActivity.this);
            manager.sharePicture(null, bitmapClone, 0);
        } catch (Exception e) {
            ToastUtil.getInstance().showToast("分享出错~");
        }
    }

    /**
     * 设置广播列表
     */
    @Override
    protected String[] provideBroadcastActions() {
        // Keeps the parent's broadcast actions and adds ACTION_WS_PAY so QR payment notices reach
        // this page.
        String[] current = super.provideBroadcastActions();
        List<String> result = new ArrayList<>();
        if (current != null && current.length > 0) {
            Collections.addAll(result, current);
        }
        result.add(ActionConstant.ACTION_WS_PAY);
        return result.toArray(new String[result.size()]);
    }

    /**
     * 对应广播列表，处理广播
     */
    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        if (TextUtils.equals(action, ActionConstant.ACTION_WS_PAY)) {
            // A payment notice reloads with isRefresh=false, so the page is always redrawn, even
            // if money is still due.
            getOrderDetail(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the data held in DataControllerManager, including the delivery model set before
        // picking.
        DataControllerManager.getInstance().clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //请求返回成功后重新打印
        if (requestCode == PrintManager.PRINT_REQUEST && resultCode == Activity.RESULT_OK) {
            // When the print request returns OK, the same document is printed again.
            printOrder();
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // This page uses no presenter.
        return null;
    }
}
