/*
 * Collects or refunds payment for a sales order and then submits it. The order comes either from a
 * server order id, loaded with getOrderDetail, or from an OrderEntity passed through
 * DataControllerManager by the billing screen. bindUi works out the amount still due from the
 * amount, the rounding-off ("free") amount and the amount already paid. PayRequestHelper then
 * loads the payment methods, and requestCommitListener turns them into editable rows in
 * MulPaymentAdapter, next to an optional pay-date row and receipt pictures. A custom number
 * keyboard is bound to whichever amount field has focus. On commit, setPayDate rebuilds
 * mRequestEntity.pays, checkPaysOk validates the total, and createOrder submits through
 * PayRequestHelper, whose "ConfirmCheckout" reply leads to commitOrderSuccess.
 */
package com.tortarel.juhuotong.speed.ui.order.activity.pay;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MTextView;
import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.base.BaseFragment;
import com.tortarel.jht.basemodule.constant.PreferencesConstant;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.model.ShowImageModel;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager;
import com.tortarel.jht.basemodule.utils.picselector.PictureSelectorHelper;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaComposeKt;
import com.tortarel.jht.basemodule.widget.wheelpicker.DateSinglePickerWindow;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MoneyPopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderEntity;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderPayTypeModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentListModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SaleOrderPayResultModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.netcallback.SuccessFailureCallBack;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal.RechargeWithdrawalActivity;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.QnUploadHelper;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.StringEEKt;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.order.activity.BookOrderPaySuccessActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.SaleOrderPaySuccessActivity;
import com.tortarel.juhuotong.speed.ui.order.adapter.MulPaymentAdapter;
import com.tortarel.juhuotong.speed.ui.order.widget.PriceRuleSelector;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class PayMoneyActivity extends BaseActivity {

    /**
     * Values for mPutFromType; FROM_ORDER_PAY hides the rounding-off row, the picture section and
     * the extra-payment option, and stops pictures being sent.
     */
    public final static String FROM_TEM = "from_tem";
    public final static String FROM_ORDER_PAY = "from_order_pay";
    /**
     * Canonical payment names written into OrderPayTypeModel.payment by setPayDate; PAY_YUER also
     * identifies the balance method in the loaded payment list.
     */
    public final static String PAY_CRASH = "现金支付";
    public final static String PAY_BANK = "银行卡";
    public final static String PAY_YUER = "余额支付";
    private View mWsPayBtn, mLineView, mPaidLayout, mCancelPayBtn, mKeyBoardLayout, mFreeLl;
    private TextView mFreeTv, mPayQtyTv, mWaitPayTitleTv;
    private RecyclerView mRecyclerView;
    private KeyBordView mKeyBoardView;
    private MulPaymentAdapter mAdapter;
    private PayRequestHelper mRequestHelper;
    private OrderEntity mRequestEntity;
    private List<PaymentModel> mPaymentModels;
    private MTextView mPayBtn;
    private TextView mPaidTitleTv, mPaidAmountTv;
    /**
     * mPayDate is the chosen pay time, mBalance the customer's prepaid balance as a string
     * (clamped to "0" when empty or not positive), and mLastPayment the display name of the method
     * to prefill with the full amount due.
     */
    private String mPayDate, mBalance, mLastPayment;
    private int mKeyBoardHeight;
    /**
     * SKUs whose price was changed; when non-empty, createOrder asks whether to save price rules
     * before submitting.
     */
    private ArrayList<SkuCheckModel> changePriceSkuList;
    /**
     * Snapshot of the payments already recorded on the order, taken in bindUi; setPayDate restarts
     * from it on every commit, and finish writes it back.
     */
    private List<OrderPayTypeModel> initPays;
    private String mTotalAmount = "";//应收金额--合计金额（录单金额-抹零-已收）
    private String orderId;
    private String mPutFromType = FROM_TEM;
    private String mShowPrice = ""; // 待收/待退金额
    private boolean mHideWsPayDialog = false; // 隐藏唯收pay 提示框

    /**
     * Every starter returns early with a message when UserConfigManager.getIsOnlyUseArrears() is
     * true. This one passes the order id and source type as intent extras, and initView reads
     * them.
     */
    public static void startActivity(Context context, String orderId, String fromType) {

        if (UserConfigManager.getIsOnlyUseArrears()){
            ToastUtil.getInstance().showToast("此账号未绑定支付方式，请到【员工管理】绑定支付方式！");
            return;
        }

        Intent intent = new Intent(context, PayMoneyActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("fromType", fromType);
        context.startActivity(intent);
    }

    /**
     * Starts the activity for request code 10 with only an order id, so mPutFromType keeps its
     * default FROM_TEM.
     */
    public static void startActivityForResult(BaseActivity activity, String orderId) {

        if (UserConfigManager.getIsOnlyUseArrears()) {
            DFIosStyleHint.showIKnow(activity.getSupportFragmentManager(), "此账号未绑定支付方式，请到【员工管理】绑定支付方式！");
            return;
        }

        Intent intent = new Intent(activity, PayMoneyActivity.class);
        intent.putExtra("order_id", orderId);
        activity.startActivityForResult(intent, 10);
    }

    public static void startActivityForResult(BaseFragment fragment, String orderId) {

        if (UserConfigManager.getIsOnlyUseArrears()) {
            DFIosStyleHint.showIKnow(fragment.getChildFragmentManager(), "此账号未绑定支付方式，请到【员工管理】绑定支付方式！");
            return;
        }

        Intent intent = new Intent(fragment.getContext(), PayMoneyActivity.class);
        intent.putExtra("order_id", orderId);
        fragment.startActivityForResult(intent, 10);
    }

    /**
     * The entity and the changed-price SKU list are too large for extras, so they travel through
     * DataControllerManager as a Pair; initView casts them back and finishes if the Pair is
     * missing.
     */
    public static void startActivityForResult(BaseActivity activity, OrderEntity orderEntity, String payTime, ArrayList<SkuCheckModel> list, String defaultPayType) {

        if (UserConfigManager.getIsOnlyUseArrears()) {
            DFIosStyleHint.showIKnow(activity.getSupportFragmentManager(), "此账号未绑定支付方式，请到【员工管理】绑定支付方式！");
            return;
        }

        DataControllerManager.getInstance().setPassData(new Pair<OrderEntity, List<SkuCheckModel>>(orderEntity, list));
        Intent intent = new Intent(activity, PayMoneyActivity.class);
        intent.putExtra("payDate", payTime);
        intent.putExtra("lastPayment", defaultPayType);
        intent.putExtra("fromType", FROM_ORDER_PAY);
        activity.startActivityForResultAni(intent, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_money);
        initView();
        initListener();
    }

    /**
     * Sets up the views and the adapter, then chooses the data path from the intent. With an order
     * id the page waits for getOrderDetail; otherwise it binds the passed entity at once and loads
     * payment methods in parallel.
     */
    private void initView() {

        initTitleLayout("立即收款");

        mLineView = findViewById(R.id.line);
        mPaidLayout = findViewById(R.id.layout_paid);
        mPaidAmountTv = findViewById(R.id.tv_wait_paid_amount);
        mPaidTitleTv = findViewById(R.id.tv_paid_title);
        mWaitPayTitleTv = findViewById(R.id.tv_wait_pay_title);
        mPayQtyTv = findViewById(R.id.tv_pay_qty);
        mCancelPayBtn = findViewById(R.id.btn_pay_cancel);

        mKeyBoardLayout = findViewById(R.id.layout_keyboard);
        mKeyBoardView = findViewById(R.id.keyboard_view);
        mKeyBoardView.setCommitText("确认\n支付");
        mKeyBoardView.isShowing = false;//初始为收起状态
        // Measuring with UNSPECIFIED specs gives the keyboard's natural height before any layout
        // pass; showOrHieKeyBoard animates between 60dp and this height.
        int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mKeyBoardView.measure(wSpec, hSpec);
        mKeyBoardHeight = mKeyBoardView.getMeasuredHeight();//获取键盘默认的高度

        mPayBtn = findViewById(R.id.btn_pay);
        mFreeLl = (LinearLayout) findViewById(R.id.free_ll);
        mFreeTv = findViewById(R.id.free_tv);
        mWsPayBtn = findViewById(R.id.wspay_cl);
        mRequestHelper = new PayRequestHelper(this, requestCommitListener);

        //初始化RecycleView
        mRecyclerView = findViewById(R.id.layout_content_payment);
        // Four-column grid: payment rows (type 0) and the pay-date row (type 3) span all 4
        // columns, while picture cells take 1 column each.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new MulPaymentAdapter();
        mAdapter.setSpanSizeLookup((gridLayoutManager, position) -> {
            GroupItem item = mAdapter.getData().get(position);
            if (item.getItemType() == 0 || item.getItemType() == 3) {
                return 4;
            } else {
                return 1;
            }
        });
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnFocusChangeListener(onFocusChangeListener);
        mAdapter.setFooterView(LayoutInflater.from(this).inflate(R.layout.footer_room, null));

        Intent intent = getIntent();
        orderId = intent.getStringExtra("order_id");
        if (intent.hasExtra("fromType"))
            mPutFromType = intent.getStringExtra("fromType");
        if (StringUtil.isNotEmpty(orderId)) {
            getOrderDetail(orderId);
        } else {
            mRequestHelper.getPayment();
            // Unchecked cast of the shared pass data; it must be the Pair stored by the
            // entity-passing startActivityForResult.
            Pair<OrderEntity, List<SkuCheckModel>> pair = (Pair<OrderEntity, List<SkuCheckModel>>) DataControllerManager.getInstance().getPassData();
            if (pair == null) {
                finish();
                return;
            }
            mRequestEntity = pair.getFirst();
            changePriceSkuList = (ArrayList<SkuCheckModel>) pair.getSecond();
            mLastPayment = intent.getStringExtra("lastPayment");
            // An explicit lastPayment extra wins; otherwise the stored default method for this
            // customer is used.
            if (TextUtils.isEmpty(mLastPayment) && mRequestEntity != null) {
                mLastPayment = PreferencesConstant.getInstance().default_pay(mRequestEntity.cusId);
            }
            bindUi(true);
        }
    }

    /**
     * Binds order totals to the header. It must run before payment rows are filled, because
     * requestCommitListener's prefill reads mTotalAmount, which handleInputUi sets here.
     * checkOrderId is true only on the locally passed path, where a positive oId marks an existing
     * order for the adapter.
     */
    private void bindUi(boolean checkOrderId) {
        mPayDate = DateUtil.getNowTime(DateUtil.YMDHMS);
        mAdapter.setAddPay(!FROM_ORDER_PAY.equals(mPutFromType));
        if (checkOrderId && mRequestEntity != null && StringUtil.toInt(mRequestEntity.oId) > 0)
            mAdapter.setHasOrderId(true);
        mAdapter.setPayDate(mPayDate);
        mAdapter.notifyDataSetChanged();
        // The sign of the server's waitPayAmount decides between the "to refund" and "to collect"
        // labels, before handleInputUi recomputes it.
        mWaitPayTitleTv.setText(mRequestEntity.waitPayAmount != null && mRequestEntity.waitPayAmount.contains("-") ? "待退金额" : "待收金额");

        initPays = new ArrayList<>();
        // Existing payments are always copied into initPays, but the paid summary and the
        // cancel-payment button are shown only for orders loaded by id.
        if (mRequestEntity.pays != null && mRequestEntity.pays.size() > 0) {
            initPays.addAll(mRequestEntity.pays);
            mPaidTitleTv.setText(mRequestEntity.paidAmount != null && mRequestEntity.paidAmount.contains("-") ? "已退金额" : "已收金额");
            if (StringUtil.isNotEmpty(orderId)) {
                mLineView.setVisibility(View.VISIBLE);//线
                mPaidLayout.setVisibility(View.VISIBLE);
                mPaidAmountTv.setText(mRequestEntity.paidAmount);
                mPayQtyTv.setText(mRequestEntity.pays.size() + "笔");
                mCancelPayBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPaysDialog();
                    }
                });
            }
        } else {
            mLineView.setVisibility(View.GONE);//线
            mPaidLayout.setVisibility(View.GONE);
        }
        // Existing receipt pictures are normalised with getPicPath and added once each, so
        // rebinding after getCalCheckoutOrder does not duplicate them.
        if (mRequestEntity.pics != null && mRequestEntity.pics.size() > 0) {
            for (String pic : mRequestEntity.pics) {
                String picPath = StringEEKt.getPicPath(pic);
                if (!mPicUrls.contains(picPath)) {
                    mPicUrls.add(picPath);
                }
            }
        }
        if (StringUtil.isEmpty(mBalance = mRequestEntity.preFund) || StringUtil.toDouble(mBalance) <= 0) {
            mBalance = "0";
        }
        //抹零默认值
        mShowPrice = mRequestEntity.waitPayAmount;
        // mShowPrice was just set to the server's waitPayAmount, before this recalculation, so
        // both rounding-off dialogs always measure against that original due amount, not against
        // earlier rounding-off choices.
        handleInputUi();
        // For a refund (negative due amount) the keyboard's point key also offers a minus sign.
        mKeyBoardView.setPointText(mTotalAmount.contains("-") ? "-/." : ".");

        //初始化UI- 立即收款/立即退款
        String title = "立即收款";
        if (mTotalAmount != null && mTotalAmount.contains("-")) {
            title = "立即退款";
        }
        initTitleLayout(title);
        mPayBtn.setText(title);

        refreshFreeUi();

    }

    //支付管理
    private void showPaysDialog() {
        // The dialog returns the remaining payment list; the order is then recalculated on the
        // server and fully rebound by getCalCheckoutOrder.
        new PayDialogHelper(this, (data, action) -> {
            ArrayList<OrderPayTypeModel> list = (ArrayList<OrderPayTypeModel>) data;
            mRequestEntity.pays = list;
            getCalCheckoutOrder();
        }).showCancelPayTypeDialog(mRequestEntity);
    }

    //更新抹零ui
    private void refreshFreeUi() {
        // The rounding-off row is hidden for FROM_ORDER_PAY. It is also hidden when both the due
        // amount and the checked rounding-off are zero.
        if (FROM_ORDER_PAY.equals(mPutFromType)) {
            ViewEKt.setNewVisibility(mFreeLl, View.GONE);
            return;
        }
        if (mRequestEntity == null) return;
        if (NumberUtils.compareTo(mRequestEntity.waitPayAmount, "0") == 0 && NumberUtils.compareTo(mRequestEntity.checkedFreeAmount, "0") == 0) {
            ViewEKt.setNewVisibility(mFreeLl, View.GONE);
        } else {
            ViewEKt.setNewVisibility(mFreeLl, View.VISIBLE);
            // Label priority: a non-zero checkedFreeAmount, else a non-zero freeAmount, else the
            // bare label.
            mFreeTv.setText(NumberUtils.compareTo(mRequestEntity.checkedFreeAmount, "0") != 0 ? "抹零 " + StringEKt.formatNumberPrice(mRequestEntity.checkedFreeAmount) : NumberUtils.compareTo(mRequestEntity.freeAmount, "0") != 0 ? "抹零 " + StringEKt.formatNumberPrice(mRequestEntity.freeAmount) : "抹零");
        }
    }

    private void initListener() {
        // preventMultipoint guards the rounding-off row against rapid repeat taps, which would
        // open several dialogs.
        RxJavaComposeKt.preventMultipoint(mFreeLl, this).subscribe(v -> showFreeDialog());
        mWsPayBtn.setOnClickListener(v -> {
            // Alpha doubles as the enabled state: setWsPayBtnAlpha and handleInputUi dim the
            // button to 0.4 when nothing is left to collect, and taps are ignored then.
            if (mWsPayBtn.getAlpha() == 1) {
                showWsPayDialog();
            }
        });
        mKeyBoardView.setDownClickListener(v -> {
            showOrHieKeyBoard(false);
        });
        // The keyboard's commit key and mPayBtn share one path: validate with checkPaysOk, then
        // createOrder.
        mKeyBoardView.setOnCommitlClickListener(v -> {
            if (checkPaysOk()) {
                createOrder();
            }
        });
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.ed_amount) {
                //获取焦点
                EditText mEdit = (EditText) mAdapter.getViewByPosition(position, R.id.ed_amount);
                // Amount fields are made non-focusable when they lose focus (see
                // onFocusChangeListener), so a tap must re-enable focus here before requestFocus
                // can bind the keyboard.
                if (mEdit != null) {
                    mEdit.setFocusable(true);
                    mEdit.setFocusableInTouchMode(true);
                    mEdit.requestFocus();
                }
            } else if (view.getId() == R.id.btn_charge) {
                // A JSON round trip deep-copies the payment models, so clearing amounts and
                // removing the balance method for the recharge screen leaves the adapter's rows
                // untouched.
                ArrayList<PaymentModel> list = (ArrayList<PaymentModel>) JSON.parseArray(JSON.toJSONString(getPayments()), PaymentModel.class);
                PaymentModel temp = null;
                for (PaymentModel model : list) {
                    if (model.getPayment().equals(PAY_YUER))
                        temp = model;
                    model.amount = "";
                }
                if (temp != null)
                    list.remove(temp);
                RechargeWithdrawalActivity.startActivityForResultRecharge(PayMoneyActivity.this, mRequestEntity.cusId, mRequestEntity.cusName, mBalance, 4, list);
            } else if (view.getId() == R.id.iv_del) {
                // GroupItem.position is the picture's index in mPicUrls, not its adapter position.
                // Both lists are trimmed, and bindData rebuilds so the later pictures get new
                // indexes.
                int index = mAdapter.getData().get(position).position;//原始位置
                mAdapter.remove(position);
                mPicUrls.remove(index);
                bindData();
            } else if (view.getId() == R.id.btn_take_photo) {
                //拍照
                int picIndex = mAdapter.getData().get(position).position;
                // The add-picture placeholder sits at index mPicUrls.size(), so this asks for the
                // remaining slots out of 3; for example, with one picture the picker allows 2
                // more.
                PictureSelectorHelper.choosePicLowQuality(this, 3 - picIndex);
            } else if (view.getId() == R.id.btn_pay_remark) {
                //收款备注
                showAddRemarkPop(mAdapter.payRemark);
            } else if (view.getId() == R.id.btn_pay_time) {
                //收款时间
                showDatePickerWindow();
            }
        });
        mPayBtn.setOnClickListener(v -> {
            if (checkPaysOk()) {
                createOrder();
            }
        });
    }

    /**
     * Stores the remark on the adapter; setPayDate copies it into every new payment line.
     */
    public void showAddRemarkPop(String remark) {
        JhtDialog.showHighInputText(PayMoneyActivity.this, "收款备注", remark, 100, new JhtDialog.OnInputCommitListener() {
            @Override
            public void onInputCommit(String text) {
                mAdapter.setPayRemark(text);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rounding-off dialog. An empty maxFreeAmount becomes a large default, and a maximum of
     * exactly zero disables rounding-off.
     */
    private void showFreeDialog() {
        if (mRequestEntity == null) return;
        if (TextUtils.isEmpty(mRequestEntity.maxFreeAmount))
            mRequestEntity.maxFreeAmount = "999999999";
        String finalShowPrice = mShowPrice;
        String finalMax = mRequestEntity.maxFreeAmount;
        if (NumberUtils.compareTo(finalMax, "0") == 0) {
            DFIosStyleHint.showNow(getSupportFragmentManager(), "当前不允许设置抹零金额", "", "我知道了");
        } else {
            MoneyPopu moneyPopu = new MoneyPopu(this);
            String tt = StringEKt.formatNumber(finalShowPrice, 2, true);
            // Shortens long formatted amounts to their last 8 characters, keeping a leading minus
            // sign, before passing them to the popup as a number.
            if (tt.length() > 8) {
                tt = (tt.startsWith("-") ? "-" : "") + tt.substring(tt.length() - 8);
            }
            moneyPopu.show(finalShowPrice, StringEKt.parseDouble(tt), finalMax, newFree -> {
                // newFree is the amount the user keeps as due, so real = mShowPrice - newFree is
                // the rounding-off. It must not exceed the maximum rounding-off or the due amount
                // in absolute value.
                String real = NumberUtils.sub(mShowPrice, newFree + "");
                if (NumberUtils.compareTo(NumberUtils.abs(real), finalMax) > 0) {
                    showToast("抹零金额不能超过最大抹零金额");
                } else if (NumberUtils.compareTo(NumberUtils.abs(real), NumberUtils.abs(mShowPrice)) > 0) {
                    String tip = mShowPrice.contains("-") ? "待退" : "待收";
                    showToast("抹零金额不能超过" + tip + "金额");
                } else {
                    // Stores the rounding-off so that handleInputUi's amount - checkedFree - paid
                    // equals newFree. For example, amount 100, paid 20 and newFree 75 give
                    // checkedFree 5, and then a due amount of 100 - 5 - 20 = 75.
                    mRequestEntity.checkedFreeAmount = NumberUtils.sub(mRequestEntity.amount, newFree + "", mRequestEntity.paidAmount);
                    handleInputUi();
                    refreshFreeUi();
                }
            });
            // The popup's custom-edit action switches to a free-form rounding-off entry.
            moneyPopu.setOnSkuEditCommitListener(v -> {
                moneyPopu.dismiss();
                showCustomFreePriceDialog();
            });

        }
    }

    //处理输入时ui
    private void handleInputUi() {
        // Recomputes the due amount from scratch as amount - rounding-off - paid, where the
        // rounding-off is checkedFreeAmount when set and freeAmount otherwise. For example, 100 -
        // 0.5 - 20 gives 79.5. The result is written back into waitPayAmount, so the submitted
        // entity carries it.
        if (mRequestEntity == null) return;
        String checkedFreeAmount = StringUtil.isEmpty(mRequestEntity.checkedFreeAmount) ? mRequestEntity.freeAmount : mRequestEntity.checkedFreeAmount;
        mTotalAmount = NumberUtils.sub(mRequestEntity.amount, checkedFreeAmount);
        mTotalAmount = NumberUtils.sub(mTotalAmount, mRequestEntity.paidAmount);
        mRequestEntity.waitPayAmount = mTotalAmount;
        // A negative due amount means a refund, which the scan-pay button does not handle, so it
        // is dimmed.
        if (mTotalAmount.contains("-")) {
            mWsPayBtn.setAlpha(0.4f);
        }
        setText(R.id.tv_wait_pay_amount, StringEKt.formatNumberPrice(mTotalAmount));
    }

    //自定义抹零金额
    private void showCustomFreePriceDialog() {
        if (mRequestEntity == null) return;
        // Free-form entry of the rounding-off itself, unlike MoneyPopu, which returns the amount
        // kept as due; for refunds a minus tip is shown before the input.
        InputWindow inputWindow = new InputWindow(this, null);
        inputWindow.apply();
        inputWindow.init("", "请输入自定义抹零金额");
        inputWindow.setPointText("·");
        String hint = "";
        if (NumberUtils.compareTo(mShowPrice, "0") < 0) {
            hint = "-";
            inputWindow.setTipViewVisibleAndTipStr(true, hint);
        } else {
            inputWindow.setTipViewVisible(false);
        }
        String finalMax = mRequestEntity.maxFreeAmount;
        inputWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        inputWindow.setOnCommitListener(text -> {
            String newFree = StringUtil.isEmpty(text) ? "0" : text;
            if (NumberUtils.compareTo(NumberUtils.abs(newFree), finalMax) > 0) {
                showToast("抹零金额不能超过最大抹零金额");
            } else if (NumberUtils.compareTo(NumberUtils.abs(newFree), NumberUtils.abs(mShowPrice)) > 0) {
                String tip = mShowPrice.contains("-") ? "待退" : "待收";
                showToast("抹零金额不能超过" + tip + "金额");
            } else {
                // Here text is the rounding-off, so mShowPrice - text is the new due amount.
                // checkedFree is stored so that handleInputUi reproduces that due amount.
                mRequestEntity.checkedFreeAmount = NumberUtils.sub(mRequestEntity.amount, NumberUtils.sub(mShowPrice, text), mRequestEntity.paidAmount);
                handleInputUi();
                refreshFreeUi();
            }
        });
    }

    //唯收pay
    private void showWsPayDialog() {
        // A saved preference skips the confirmation; the checkbox value is saved only when the
        // user confirms.
        boolean isHide = JustSP.getInstance().getJustSettingBoolean("hideWsPayDialog", false);
        if (isHide) {
            doWsPay();
            return;
        }

        new JhtDialog(this).setType(JhtDialog.TYPE.CONFIRM).setContent("先开单后扫码收款，及时联系客户收款，否则会出现货已发，钱没收到的情况。确认开单？").setOnSureClickListener(view -> {
            doWsPay();
            JustSP.getInstance().addJustSettingBoolean("hideWsPayDialog", mHideWsPayDialog);
        }).setCheckBoxText("不再提醒").setCheckedChangeListener((compoundButton, b) -> mHideWsPayDialog = b).show();
    }

    /**
     * Scan-pay submits straight away: it flags the entity, builds pays from any entered amounts,
     * and skips checkPaysOk.
     */
    private void doWsPay() {
        UMengEvent.oderPayMode();
        mRequestEntity.takePay = true;
        mRequestEntity.isWsPay = true;
        setPayDate();
        createOrder();
    }

    /**
     * Only type-0 rows are payment methods; the pay-date row and picture items are skipped.
     */
    private ArrayList<PaymentModel> getPayments() {
        List<GroupItem> dataList = mAdapter.getData();
        ArrayList<PaymentModel> paymentModels = new ArrayList<>();
        for (GroupItem item : dataList) {
            if (item.getItemType() == 0) {
                paymentModels.add((PaymentModel) item.getData());
            }
        }
        return paymentModels;
    }

    /**
     * On focus the hint is cleared, the field is bound to the keyboard and prefilled. On blur the
     * field becomes non-focusable again, and a zero value is cleared so the "0.00" hint shows.
     */
    private final View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
        EditText editText = (EditText) v;
        editText.setHint(hasFocus ? "" : "0.00");
        if (hasFocus) {
            bindFocus(editText);
            fillLeftAmount(editText);
        } else {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            if (StringUtil.toFloat(editText.getText().toString()) == 0) {
                editText.setText("");
            }
        }
    };

    /**
     * Set by fillLeftAmount just before it writes the prefilled amount, so textWatcher stores that
     * value as is instead of adding a minus; textWatcher resets it after each change.
     */
    private boolean forbid = false;

    /**
     * Moves the single textWatcher from the previously bound field to this one, so only the field
     * being edited updates its PaymentModel.
     */
    private void bindFocus(EditText editText) {
        //绑定输入框和键盘，重置监听
        final EditText remain = mKeyBoardView.getInputEdit();
        if (remain != null) {
            remain.removeTextChangedListener(textWatcher);
        }
        editText.addTextChangedListener(textWatcher);
        if (mKeyBoardView.getVisibility() == View.GONE) {
            mKeyBoardView.setVisibility(View.VISIBLE);
        }
        mKeyBoardView.bindEdit(editText);
        showOrHieKeyBoard(true);
    }

    /**
     * Prefills an empty field with what remains to be paid: the due amount minus all other rows.
     * For example, a due amount of 100 with 30 in cash prefills 70 for the bank row. For the
     * balance method the prefill is capped at mBalance.
     */
    private void fillLeftAmount(EditText editText) {
        List<PaymentModel> paymentModels = getPayments();
        PaymentModel model = (PaymentModel) editText.getTag();
        String temp = "0";
        for (PaymentModel item : paymentModels) {
            if (model != item) {
                temp = CurrencyUtil.addBigDecimal(temp, item.amount);
            }
        }
        String leftPrice = CurrencyUtil.subtractBigDecimal(mTotalAmount, temp);

        if (model.getPayment().contains("余额") && StringUtil.toFloat(leftPrice) > StringUtil.toFloat(mBalance)) {
            leftPrice = mBalance;
        }
        if (StringUtil.toFloat(leftPrice) != 0 && leftPrice.length() > 0 && StringUtil.isEmpty(editText.getText().toString())) {
            // When collecting, only a positive remainder is filled. When refunding, any non-zero
            // remainder is filled.
            if (!mTotalAmount.contains("-") && !leftPrice.contains("-") || mTotalAmount.contains("-")) {
                forbid = true;
                editText.setText(leftPrice);
                // Selects the whole prefilled text after a short delay, so the first key press
                // replaces it.
                editText.postDelayed(() -> editText.setSelection(0, editText.getText().toString().length()), 100);
            }
        }
    }

    /**
     * Animates the keyboard container between a 60dp collapsed strip and its full measured height.
     * With 60dp = 180px and a height of 720px, the ratio runs 0.25 to 1 over 200ms. Repeated calls
     * for the state already recorded in isShowing are ignored.
     */
    private void showOrHieKeyBoard(boolean isShowing) {
        if (isShowing && mKeyBoardView.isShowing)
            return;
        if (!isShowing && !mKeyBoardView.isShowing)
            return;

        float defaultRatio = (float) ViewUtil.dp2px(getApplicationContext(), 60) / mKeyBoardHeight;
        float start = isShowing ? defaultRatio : 1;
        float end = isShowing ? 1 : defaultRatio;
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(200);
        animator.addUpdateListener(valueAnimator -> {
            LinearLayout.LayoutParams keyboardParams = (LinearLayout.LayoutParams) mKeyBoardLayout.getLayoutParams();
            // Height is scaled from the full height, so the collapsed state keeps a thin 60dp
            // strip rather than zero.
            keyboardParams.height = (int) (mKeyBoardHeight * (float) valueAnimator.getAnimatedValue());//很小数，非0。
            mKeyBoardLayout.setLayoutParams(keyboardParams);

            if (isShowing) {//展开时不隐藏
                return;
            }

            if ((float) valueAnimator.getAnimatedValue() <= defaultRatio) {
                mKeyBoardView.setVisibility(View.GONE);
            } else {//前5位与收起比例相同时也隐藏
                // Float steps may never land exactly on defaultRatio, so the keyboard view is also
                // hidden when the first five characters of the two values match, for example
                // "0.250".
                String s1 = "" + (float) valueAnimator.getAnimatedValue();
                String s2 = "" + defaultRatio;
                if (s1.length() > 5 && s2.length() > 5 && s1.substring(0, 5).equals(s2.substring(0, 5))) {
                    mKeyBoardView.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
        // isShowing is updated at the start of the animation, so calls made while it runs are
        // compared against the target state.
        mKeyBoardView.isShowing = isShowing;

        // Collapsing releases the bound field, so later key presses do not write into a field that
        // lost focus.
        if (!isShowing) {//释放绑定的edit
            mKeyBoardView.releaseBindEdit();
        }
    }

    //return 全部收款金额和
    private String setPayDate() {
        // Rebuilds pays from the recorded payments plus every row with a non-zero amount, and
        // returns the sum of the new rows only. Restarting from initPays each time keeps repeated
        // commits from adding rows twice.
        if (initPays != null && initPays.size() > 0) {
            mRequestEntity.pays.clear();
            mRequestEntity.pays.addAll(initPays);
        } else {
            mRequestEntity.pays = new ArrayList<>();
        }
        List<PaymentModel> paymentModels = getPayments();
        String result = "0";
        if (paymentModels != null) {
            for (PaymentModel paymentModel : paymentModels) {
                String amount = paymentModel.amount;
                if (StringUtil.toFloat(amount) != 0) {
                    result = CurrencyUtil.addBigDecimal(result, amount);
                    OrderPayTypeModel orderPayTypeModel = new OrderPayTypeModel();
                    orderPayTypeModel.amount = amount;
                    orderPayTypeModel.remark = mAdapter.payRemark;
                    // The custom pay date is sent only when the account allows choosing one.
                    if (UserConfigManager.getIsCustomPayDate() && !StringUtil.isEmpty(mPayDate)) {
                        orderPayTypeModel.payDate = mPayDate;
                    }
                    // The balance row's display name includes the balance figure, so any name
                    // containing the balance word maps back to PAY_YUER. Cash maps to PAY_CRASH,
                    // and other names are sent unchanged.
                    String payName = paymentModel.getName();
                    if (payName.contains("余额")) {
                        payName = PAY_YUER;
                    } else if (payName.equals(PAY_BANK)) {
                        payName = PAY_BANK;
                    } else if (payName.equals("现金")) {
                        payName = PAY_CRASH;
                    }
                    orderPayTypeModel.payment = payName;
                    mRequestEntity.pays.add(orderPayTypeModel);
                }
            }
        }
        return result;
    }

    /**
     * No methods loaded means the payment list is requested again and the commit is refused. A
     * walk-in customer must pay exactly the due amount. When collecting, paying more than the due
     * amount needs confirmation through showOverPayDialog.
     */
    private boolean checkPaysOk() {
        List<PaymentModel> paymentModels = getPayments();
        if (paymentModels == null || paymentModels.isEmpty()) {
            mRequestHelper.getPayment();
            return false;
        }
        String result = setPayDate();
        if (isSanke() && (StringUtil.toFloat(mTotalAmount) != StringUtil.toFloat(result))) {
            JhtDialog.showTip(this, "散客支付金额必须等于订单待收金额");
            return false;
        }
        if (!mTotalAmount.contains("-") && (StringUtil.toFloat(result) > StringUtil.toFloat(mTotalAmount))) {
            showOverPayDialog();
            return false;
        }
        return true;
    }

    /**
     * Confirming goes straight to createOrder; pays were already built by setPayDate in
     * checkPaysOk.
     */
    private void showOverPayDialog() {
        new JhtDialog(this).setType(JhtDialog.TYPE.CONFIRM).setOnSureClickListener(view -> createOrder()).setSureText("继续支付").setContent("实收金额大于应收金额，确认实收金额是否正确？").show();
    }

    /**
     * With changed-price SKUs, the user first chooses whether to save the new prices as rules.
     * Both choices submit, with isAutoSaveRule set accordingly.
     */
    private void createOrder() {
        if (changePriceSkuList != null && changePriceSkuList.size() > 0) {
            showPriceRuleTypeDialog(changePriceSkuList);
        } else {
            initPicParams();
            mRequestHelper.createOrder(mRequestEntity, !FROM_ORDER_PAY.equals(mPutFromType));
        }
    }

    public void showPriceRuleTypeDialog(List<SkuCheckModel> list) {
        PriceRuleSelector alertDialog = new PriceRuleSelector(this, list);
        alertDialog.showDialog();
        alertDialog.setOnRuleClickListener(new PriceRuleSelector.OnRuleClickListener() {
            @Override
            public void leftClick() {
                mRequestEntity.isAutoSaveRule = true;
                initPicParams();
                mRequestHelper.createOrder(mRequestEntity, !FROM_ORDER_PAY.equals(mPutFromType));
            }

            @Override
            public void rightClick() {
                mRequestEntity.isAutoSaveRule = false;
                initPicParams();
                mRequestHelper.createOrder(mRequestEntity, !FROM_ORDER_PAY.equals(mPutFromType));
            }
        });

    }

    /**
     * Sends only uploaded picture paths, skipping the add-picture placeholder; nothing is sent for
     * FROM_ORDER_PAY.
     */
    private void initPicParams() {
        if (FROM_ORDER_PAY.equals(mPutFromType))
            return;
        //初始化请求图片参数
        List<GroupItem> dataList = mAdapter.getData();
        mRequestEntity.pics = new ArrayList<>();
        for (GroupItem item : dataList) {
            if (item.getItemType() == 1) {
                String url = (String) item.getData();
                if (!StringUtil.isEmpty(url) && !url.equals("添加图片")) {
                    mRequestEntity.pics.add(StringEEKt.getPicPath(url));
                }
            }
        }
    }

    /**
     * Rebuilds the whole adapter list in this order: payment rows, an optional pay-date row, then
     * the picture cells and a type-2 picture-count item.
     */
    private void bindData() {
        List<GroupItem> dataList = new ArrayList<>();
        if (mPaymentModels != null) {
            for (PaymentModel model : mPaymentModels) {
                GroupItem item = new GroupItem();
                item.setType(0);
                item.setData(model);
                // isTop and isBottom mark the first and last payment rows for the adapter.
                item.isTop = mPaymentModels.indexOf(model) == 0;
                item.isBottom = mPaymentModels.indexOf(model) == mPaymentModels.size() - 1;
                dataList.add(item);
            }
        }
        if (UserConfigManager.getIsCustomPayDate()) {
            //收款时间
            GroupItem item = new GroupItem();
            item.setType(3);
            dataList.add(item);
        }

        //收款单
        dataList.addAll(getPicList());
        mAdapter.setNewData(dataList);
        // After a rebuild, the scan-pay alpha is recalculated only when scan-pay is enabled and
        // the due amount is not negative.
        if (UserConfigManager.getIsOpenWs() && mTotalAmount != null && !mTotalAmount.contains("-")) {
            setWsPayBtnAlpha();
        }
    }

    /**
     * For refunds a typed positive amount gets a minus prefix. The nested setText call runs this
     * watcher again, and that inner pass stores the signed value in the model. All other edits are
     * stored as typed.
     */
    private final FloatTextWatcher textWatcher = new FloatTextWatcher(8, 2) {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // The focused view identifies which row's PaymentModel, held in the field's tag,
            // receives the amount.
            View view = mRecyclerView.findFocus();
            if (view != null && view instanceof EditText) {
                EditText editText = (EditText) view;
                PaymentModel model = (PaymentModel) editText.getTag();
                String amount = editText.getText().toString();

                if (!amount.equals("") && mTotalAmount.contains("-") && !amount.contains("-") && !forbid) {
                    editText.setText("-" + amount);
                    editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editText.setSelection(editText.getText().toString().length());
                        }
                    }, 100);
                } else {
                    model.amount = amount;
                }
                // forbid lasts for exactly one change, the prefill written by fillLeftAmount.
                forbid = false;
            }
            setWsPayBtnAlpha();
        }
    };

    /**
     * Picture section: one cell per uploaded path with its index, an add cell while fewer than 3
     * pictures exist, and a type-2 item carrying the count. It is built only when receipt uploads
     * are enabled and the source is not FROM_ORDER_PAY.
     */
    private List<GroupItem> getPicList() {
        List<GroupItem> dataList = new ArrayList<>();
        if (UserConfigManager.getEnableUpCollectionFiles() && !FROM_ORDER_PAY.equals(mPutFromType)) {
            int index = 0;
            for (String item : mPicUrls) {
                GroupItem item1 = new GroupItem();
                item1.position = index++;
                item1.setType(1);
                item1.setData(item);
                dataList.add(item1);
            }
            if (mPicUrls.size() < 3) {
                GroupItem item1 = new GroupItem();
                item1.setType(1);
                item1.position = index;
                item1.setData("添加图片");
                dataList.add(item1);
            }
            GroupItem item2 = new GroupItem();
            item2.setType(2);
            item2.setData(mPicUrls.size());
            dataList.add(item2);
        }
        return dataList;
    }

    //判断是不是散客
    private boolean isSanke() {
        if (mRequestEntity == null) {
            return false;
        }
        // Walk-in customers are recognised by name: either the bare walk-in label or the customer
        // id followed by it.
        return mRequestEntity.cusName.equals("散客") || mRequestEntity.cusName.equals(mRequestEntity.cusId + "散客");
    }

    /**
     * Receives PayRequestHelper results, switching on the action string: "LoadPayment" (payment
     * list), "CustomerList" (new balance) and "ConfirmCheckout" (order submitted).
     */
    private final OnCommitListener requestCommitListener = (data, action) -> {
        switch (action) {
            case "LoadPayment":
                PaymentListModel model = (PaymentListModel) data;
                mPaymentModels = model.items;
                // The scan-pay button is shown only when both the account setting and the server's
                // useWSPay allow it.
                mWsPayBtn.setVisibility(!UserConfigManager.getIsOpenWs() || !model.useWSPay ? View.GONE : View.VISIBLE);
                if ((mPaymentModels == null || mPaymentModels.isEmpty()) && !model.useWSPay) {
                    JhtDialog.showError(this, "请去员工管理里绑定支付方式");
                    return;
                }
                if (mPaymentModels == null) {
                    mPaymentModels = new ArrayList<>();
                }
                // The balance method is dropped for walk-in customers, or else relabelled with the
                // balance. The break right after a removal leaves the loop before the iterator
                // advances again.
                for (PaymentModel item : mPaymentModels) {
                    if (item.getPayment().equals(PAY_YUER)) {
                        if (isSanke()) {
                            mPaymentModels.remove(item);
                        } else {
                            item.setName("余额" + "（" + CurrencyUtil.getCurrencyFormat(StringUtil.toDouble(mBalance)) + ")");
                            item.setPayment(PAY_YUER);
                        }
                        break;
                    }
                }
                // Prefills the remembered method with the full due amount.
                if (!StringUtil.isEmpty(mLastPayment)) {
                    for (PaymentModel item : mPaymentModels) {
                        if (item.getName().equals(mLastPayment)) {
                            item.amount = mTotalAmount;
                            break;
                        }
                    }
                }
                bindData();
                break;
            case "CustomerList":
                //向客信息
                ArrayList<PaymentModel> paymentModels = getPayments();
                // data is the refreshed balance; only the first balance row is relabelled and
                // redrawn.
                for (int i = 0; i < paymentModels.size(); i++) {
                    mBalance = (String) data;
                    PaymentModel item = paymentModels.get(i);
                    if (item.getPayment().startsWith("余额")) {
                        item.setName("余额" + "（" + CurrencyUtil.getCurrencyFormat(StringUtil.toDouble(mBalance)) + ")");
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
                break;
            case "ConfirmCheckout":
                SaleOrderPayResultModel resultModel = (SaleOrderPayResultModel) data;
                // When the order was passed locally rather than loaded by id, the caller gets
                // RESULT_OK before the success flow sets it again.
                if (TextUtils.isEmpty(orderId)) {
                    setResult(RESULT_OK);
                }
                commitOrderSuccess(resultModel);
                break;
        }

    };

    private final ArrayList<LocalMedia> mPicPaths = new ArrayList<>();
    private final ArrayList<String> mPicUrls = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only successful results are handled. A picture pick is queued for upload; any other
        // successful result is read as the recharge screen's result.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC) {
                ArrayList<LocalMedia> source = PictureSelector.obtainSelectorList(resultData);
                mPicPaths.addAll(source);
                lotsUpErpPicToQiniu();
            } else {
                // Relabels the balance row from the recharged amount, copies the balance into the
                // entity's preFund, and returns result code -10 to the caller.
                DistributorModel updateModel = resultData.getParcelableExtra("RECHARGE_WITHDRAWAL_UPDATE_MODEL");
                //会员充值选中的-更新数据
                if (!StringUtil.isEmpty(updateModel.amount)) {
                    ArrayList<PaymentModel> paymentModels = getPayments();
                    for (int i = 0; i < paymentModels.size(); i++) {
                        mBalance = updateModel.amount;
                        PaymentModel item = paymentModels.get(i);
                        if (item.getPayment().startsWith("余额")) {
                            item.setName("余额" + "（" + CurrencyUtil.getCurrencyFormat(StringUtil.toDouble(mBalance)) + ")");
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                mRequestEntity.preFund = mBalance;
                setResult(-10);
            }
        }
    }

    private void lotsUpErpPicToQiniu() {
        if (mPicPaths.size() > 0) {
            upErpPicToQiniu();
        }
    }

    /**
     * Uploads all queued pictures, with results on the main thread and disposal tied to this
     * activity. The queue is cleared on success and on error. An empty success list shows the
     * returned message.
     */
    private void upErpPicToQiniu() {
        showProgress();

        QnUploadHelper.uploadPics(mPicPaths)
                .compose(RxJavaCompose.other2Main())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(pair -> {
                    dismissProgress();
                    mPicPaths.clear();
                    List<ShowImageModel> successList = pair.getFirst();
                    String msg = pair.getSecond();
                    if (successList.isEmpty()) {
                        showToast(msg);
                    } else {
                        for (ShowImageModel model : successList) {
                            mPicUrls.add(model.getRemotePath());
                        }
                        bindData();
                    }
                }, throwable -> {
                    dismissProgress();
                    mPicPaths.clear();
                    JhtDialog.showError(this, throwable.getMessage());
                });
    }

    /**
     * Loads the full order by id. Two statuses end the page with a failure toast. Otherwise the
     * detail model is converted to an OrderEntity by a JSON round trip and bound. Payment methods
     * are requested only after bindUi has set mTotalAmount, which the prefill needs.
     */
    public void getOrderDetail(String orderId) {
        showProgress();
        SaleOrderApi.loadFullOrder(orderId, new SuccessFailureCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel model) {
                dismissProgress();
                String status = model.status;
                if (TextUtils.equals(status, "ONLY_RETURN") || TextUtils.equals(status, "WaitFConfirm")) {
                    showToast("支付失败");
                    finish();
                } else {
                    mRequestEntity = JSONObject.parseObject(JSON.toJSONString(model), OrderEntity.class);
                    if (TextUtils.isEmpty(mLastPayment)) {
                        mLastPayment = PreferencesConstant.getInstance().default_pay(mRequestEntity.cusId);
                    }
                    bindUi(false);
                    mRequestHelper.getPayment();
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissProgress();
                JhtDialog.showError(PayMoneyActivity.this, msg);
            }
        });
    }

    /**
     * After finishing, the entity's pays are reset to the initPays snapshot, dropping the lines
     * setPayDate added, because this entity may still be held through DataControllerManager.
     */
    @Override
    public void finish() {
        super.finish();
        if (mRequestEntity != null) {
            mRequestEntity.pays = (ArrayList<OrderPayTypeModel>) initPays;
        }
    }

    /**
     * Returns the pay date of a recorded payment with a positive payId, cut at the first dot. It
     * stops at the first date containing a dot; otherwise it returns the last matching date, or ""
     * when there is none.
     */
    private String getPayDate(OrderEntity orderEntity) {
        String payDate = "";
        if (orderEntity == null || orderEntity.pays == null) {
            return payDate;
        }
        for (OrderPayTypeModel item : orderEntity.pays) {
            if (StringUtil.toLong(item.payId) > 0 && StringUtil.isNotEmpty(item.payDate)) {
                payDate = item.payDate;
                if (payDate.contains(".")) {
                    payDate = payDate.substring(0, payDate.indexOf("."));
                    break;
                }
            }
        }
        return payDate;
    }

    // 日期选择窗
    public void showDatePickerWindow() {
        // The selection replaces mPayDate and redraws the adapter's pay-date row. With no date
        // set, the picker opens on the current time.
        DateSinglePickerWindow pickerWindow = new DateSinglePickerWindow(this, new DateSinglePickerWindow.OnDateSingleSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                mPayDate = date;
                mAdapter.setPayDate(mPayDate);
                mAdapter.notifyDataSetChanged();
            }
        });
        pickerWindow.show();
        if (StringUtil.isEmpty(mPayDate)) {
            mPayDate = DateUtil.getNextDay(DateUtil.YMDHMS, 0);
        }
        pickerWindow.initDate("付款时间: ", mPayDate);
    }

    /**
     * Finishes a submitted order. It must read hasOrder and recommendIId before the managers are
     * cleared.
     */
    public void commitOrderSuccess(SaleOrderPayResultModel resultModel) {
        boolean isFromOrderPay = FROM_ORDER_PAY.equals(mPutFromType);
        boolean isSaleOrder = true;
        // Only FROM_ORDER_PAY with a non-sale order type counts as a booking order.
        if (BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER && isFromOrderPay) {
            isSaleOrder = false;
        }

        setResult(RESULT_OK);
        boolean isModify = BillingDataManager.getInstance().hasOrder();
        if (!isModify && isSaleOrder) {
            //记录是否为推荐客户
            GotoPaySuccessPageHelper.recommendIId = BillingDataManager.getInstance().recommendIId;
        }
        // Clears the shared billing state and broadcasts cache-clear and refresh, so other screens
        // drop the finished order.
        DataControllerManager.getInstance().clear();
        BillingDataManager.getInstance().clear();
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_CACHE);
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);

        // Scan-pay orders get no success toast. The page finishes here only if no success screen
        // was started; SaleOrderPaySuccessActivity reports this, and the booking path always
        // counts as not started.
        if (mRequestEntity == null) {
            return;
        }
        if (!mRequestEntity.isWsPay) {
            showToast(isModify ? "修改成功" : "开单成功");
        }

        boolean isStarted = false;
        if (isSaleOrder) {
            isStarted = SaleOrderPaySuccessActivity.startActivityForResult(this, mRequestEntity.isWsPay, !isModify, resultModel);
        } else {
            BookOrderPaySuccessActivity.startActivityForResult(this, resultModel);
        }
        if (!isStarted) {
            finish();
        }
    }

    //唯收Pay
    private void setWsPayBtnAlpha() {
        // Dims scan-pay when the entered amounts cover the due amount. For example, a due amount
        // of 100 with 100 entered leaves 0, which gives alpha 0.4. Refunds are left to
        // handleInputUi.
        if (mTotalAmount != null && !mTotalAmount.contains("-")) {
            ArrayList<PaymentModel> paymentModels = getPayments();
            String totalAmount = "0";
            for (PaymentModel paymentModel : paymentModels) {
                totalAmount = CurrencyUtil.addBigDecimal(totalAmount, paymentModel.amount);
            }
            String leftPrice = CurrencyUtil.subtractBigDecimal(mTotalAmount, totalAmount);
            mWsPayBtn.setAlpha(StringUtil.toFloat(leftPrice) <= 0 ? 0.4f : 1f);
        }
    }

    //支付列表变化后重新计算结果
    private void getCalCheckoutOrder() {
        // Sends the changed payment list to calCheckout and, on success, replaces the entity with
        // the server's result, rebinds and reloads payment methods. Errors show a dialog and keep
        // the current state.
        showProgress();
        SaleOrderApi.calCheckout(mRequestEntity, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderEntity -> {
                    dismissProgress();
                    // The toast follows the sign of the new due amount: refund when negative,
                    // collection otherwise.
                    if (orderEntity.waitPayAmount.contains("-")) {
                        showToast("待退金额已更新");
                    } else {
                        showToast("待收金额已更新");
                    }
                    mRequestEntity = orderEntity;
                    if (TextUtils.isEmpty(mLastPayment)) {
                        mLastPayment = PreferencesConstant.getInstance().default_pay(mRequestEntity.cusId);
                    }
                    bindUi(false);
                    mRequestHelper.getPayment();
                }, throwable -> {
                    dismissProgress();
                    JhtDialog.showError(this, throwable.getMessage());
                });
    }

}
