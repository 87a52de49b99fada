/*
 * Runs the account-settlement screen for a buyer or supplier: it shows the outstanding amount,
 * collects amounts per payment method, a settlement time and an optional write-off, then submits
 * one settlement request. One of the two static starters puts the extras that initView reads back,
 * and getPayment fills the ChargeAdapter list. A single text watcher writes each row edit into its
 * PaymentModel and calls calPaidAmount, which rebuilds pays and the shown totals. The write-off
 * button loads the maximum write-off once into mMaxFreeAmountStr before opening a popup that sets
 * mFreeAmount. clearAccount sends mFreeAmount plus pays, and on success returns RESULT_OK.
 */
package com.tortarel.juhuotong.speed.ui.order.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.wheelpicker.DateSinglePickerWindow;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MoneyPopu;
import com.tortarel.jht.midappfeaturesmodule.model.request.ClearAccountRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.PayModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentListModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.order.adapter.ChargeAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ClearAccountPayActivity extends BaseActivity {
    /**
     * IDs of the documents being settled; clearAccount sends them as order IDs or in/out IDs
     * depending on the entry side and isOrderClear.
     */
    private ArrayList<String> ids;
    private String cusId;
    private String cusName;
    /**
     * Outstanding amount as text; any "-" in it marks a negative balance, which hides the
     * write-off row and forces entered payment amounts negative.
     */
    private String clearAmount;
    /**
     * Stays null until getPayment returns the payment methods to list.
     */
    private ArrayList<PaymentModel> mPayments;
    private View mDateChooseBtn;
    private TextView mDateText;
    private ChargeAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private EditText mRemarkEdit;
    private View mMolingBtn;
    private TextView mFreeText;
    private TextView mAmountText;
    private TextView mCommitBtn;

    /**
     * Rebuilt by calPaidAmount on every change and sent as is by clearAccount; empty until some
     * row holds a non-zero amount.
     */
    private final ArrayList<PayModel> pays = new ArrayList<>();
    /**
     * Write-off amount set by either write-off dialog; clearAccount adds it to the settled fund.
     */
    private String mFreeAmount = "0";
    private View mMolingLayout;
    /**
     * Empty until loadPriceRule runs, then cached for later taps; "0" means write-offs are not
     * allowed.
     */
    public String mMaxFreeAmountStr;
    /**
     * Passed as the "fromType" extra; decides which settlement endpoint and which ID list
     * clearAccount uses.
     */
    private static final int TYPE_BUYERS = 100;
    private static final int TYPE_SUPPLIER = 101;
    private int mFromType;//入口：买家/供应商
    private boolean isOrderClear;//订单清账/采购清账
    private TextView mDateTipText;

    /**
     * Buyer-side entry with request code 10; isOrderClear picks whether ids are order IDs or
     * in/out IDs.
     */
    public static void startActivityForResultBuyers(BaseActivity activity, String clearAmount, String cusId, String cusName,
                                                    ArrayList<String> ids, boolean isOrderClear) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ClearAccountPayActivity.class);
        intent.putExtra("cusId", cusId);
        intent.putExtra("cusName", cusName);
        intent.putExtra("clearAmount", clearAmount);
        intent.putExtra("ids", ids);
        intent.putExtra("isOrderClear", isOrderClear);
        intent.putExtra("fromType", TYPE_BUYERS);
        activity.startActivityForResult(intent, 10);
    }

    /**
     * Supplier-side entry; no isOrderClear extra is put, so initView falls back to true, but the
     * supplier branch of clearAccount never reads it.
     */
    public static void startActivityForResultSupplier(BaseActivity activity, String clearAmount, String cusId, String cusName,
                                                      ArrayList<String> ids) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ClearAccountPayActivity.class);
        intent.putExtra("cusId", cusId);
        intent.putExtra("cusName", cusName);
        intent.putExtra("clearAmount", clearAmount);
        intent.putExtra("ids", ids);
        intent.putExtra("fromType", TYPE_SUPPLIER);
        activity.startActivityForResult(intent, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_clear_account);
        initView();
        initListener();
    }

    private void initView() {
        initTitleLayout("清账");
        Intent intent = getIntent();
        // A missing extra is treated as buyer-side.
        mFromType = intent.getIntExtra("fromType", TYPE_BUYERS);
        clearAmount = intent.getStringExtra("clearAmount");
        cusId = intent.getStringExtra("cusId");
        cusName = intent.getStringExtra("cusName");
        ids = intent.getStringArrayListExtra("ids");
        isOrderClear = intent.getBooleanExtra("isOrderClear", true);

        setText(R.id.tv_clear_amount, clearAmount);
        mMolingLayout = findViewById(R.id.layout_moling);
        // The write-off row shows only for a non-empty, non-negative amount; "-20.00" hides it and
        // its divider.
        mMolingLayout.setVisibility(!StringUtil.isEmpty(clearAmount) && !clearAmount.contains("-") ? View.VISIBLE : View.GONE);
        findViewById(R.id.view_line_moling).setVisibility(!StringUtil.isEmpty(clearAmount) && !clearAmount.contains("-") ? View.VISIBLE : View.GONE);

        mDateTipText = findViewById(R.id.tv_date_tip);
        mDateTipText.setText("清账时间");
        mDateChooseBtn = findViewById(R.id.layout_date_charge);
        mCommitBtn = findViewById(R.id.btn_charge);
        mMolingBtn = findViewById(R.id.iv_moling);
        mFreeText = findViewById(R.id.tv_free_amount);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChargeAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // On a fresh start mPayments is still null here, so the list fills only when getPayment
        // returns.
        mAdapter.setNewData(mPayments);
        mAdapter.setTextWatcher(textWatcher);
        if (mPayments == null) {
            getPayment();
        }
        mAmountText = findViewById(R.id.tv_amount);
        mRemarkEdit = findViewById(R.id.ed_remark);
        mDateText = findViewById(R.id.tv_date);
        // Defaults the settlement time to now; an offset of 0 days keeps today's date.
        mDateText.setText(DateUtil.getNextDay(DateUtil.YMDHMS, 0));
    }

    private void initListener() {
        mDateChooseBtn.setOnClickListener(onClickListener);
        mCommitBtn.setOnClickListener(onClickListener);
        mMolingBtn.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.layout_date_charge) {
                showDatePickerWindow();
            } else if (id == R.id.iv_moling) {
                // The first tap fetches the write-off rule, which then opens the dialog itself;
                // later taps reuse the cached maximum.
                if (clearAmount != null) {
                    if (StringUtil.isEmpty(mMaxFreeAmountStr)) {
                        loadPriceRule(clearAmount);
                    } else {
                        showMoingDialog(clearAmount);
                    }
                }
            } else if (id == R.id.btn_charge) {
                // A zero balance may be settled with no payment lines, but any other balance needs
                // at least one non-zero line.
                if (NumberUtils.compareTo(clearAmount, "0") != 0 && pays.isEmpty()) {
                    showToast("请输入清账金额");
                    return;
                }
                clearAccount();
            }
        }
    };

    /**
     * Reads amounts back from the adapter's models rather than the views, skipping rows whose
     * amount parses to zero, and stamps each PayModel with the current date text; that is why the
     * date picker also calls it. The shown total covers payments only, and the write-off is shown
     * separately.
     */
    private void calPaidAmount() {
        pays.clear();
        List<PaymentModel> data = mAdapter.getData();
        String amount = "0";
        if (data != null) {
            for (PaymentModel paymentModel : data) {
                if (StringUtil.toFloat(paymentModel.amount) != 0) {
                    PayModel payModel = new PayModel();
                    payModel.setAmount(paymentModel.amount);
                    payModel.setPayment(paymentModel.getName());
                    payModel.setPayDate(mDateText.getText().toString());
                    payModel.setCreatoName(UserInfoManager.getUName());
                    pays.add(payModel);
                    amount = CurrencyUtil.addBigDecimal(amount, paymentModel.amount);
                }
            }
        }
        mFreeText.setText(mFreeAmount);
        mAmountText.setText(CurrencyUtil.getAmountFormat(amount));
    }

    /**
     * One watcher is shared by every row, so it finds the edited row through the focused EditText
     * and that view's PaymentModel tag.
     */
    private final FloatTextWatcher textWatcher = new FloatTextWatcher(8, 2) {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            View view = mRecyclerView.findFocus();
            // Text changes while no row EditText has focus are ignored and leave the models
            // untouched.
            if (view != null && view instanceof EditText) {
                String editStr = s.toString();
                PaymentModel paymentModel = (PaymentModel) view.getTag();
                // A lone minus is wiped; that setText fires this watcher again with empty text,
                // which then stores an empty amount.
                if (s.toString().equals("-")) {
                    ((EditText) view).setText("");
                } else if (clearAmount != null && clearAmount.contains("-")) {
                    // 清账金额为负时，输入的金额自动补上负号
                    if (!editStr.contains("-") && !editStr.equals("")) {
                        // For a negative balance, typing "12" is rewritten to "-12"; the rewrite
                        // fires the watcher again, and that pass stores the amount.
                        EditText editText = (EditText) view;
                        editText.setText("-" + editStr);
                        editText.setSelection(editText.getText().toString().length());
                        return;
                    }
                    paymentModel.amount = editStr;
                    calPaidAmount();
                } else {
                    paymentModel.amount = editStr;
                    calPaidAmount();
                }
            }
        }
    };

    private void showMoingDialog(String clearAmount) {
        if (StringUtil.isEmpty(clearAmount)) {
            return;
        }
        // A maximum of zero disables write-offs entirely.
        if (NumberUtils.compareTo(mMaxFreeAmountStr, "0") == 0) {
            JhtDialog.showTip(this, "当前不允许设置抹零金额");
            return;
        }
        MoneyPopu moneyPopu = new MoneyPopu(this);
        // Rounds the clear amount to two decimals. The write-off is taken from this whole amount;
        // the popup gets only the last 8 characters, which fit its five whole and two decimal
        // digits, with a minus sign kept in front.
        String baseAmount = CurrencyUtil.div(clearAmount, "1", 2);
        // Keeps the full rounded amount, because the write-off is measured against it and not
        // against the trimmed value shown in the popup.
        String finalBaseAmount = baseAmount;
        boolean isNegative = baseAmount.startsWith("-");
        if (baseAmount.length() > (isNegative ? 9 : 8)) {
            baseAmount = (isNegative ? "-" : "") + baseAmount.substring(baseAmount.length() - 8);
        }
        moneyPopu.show(clearAmount, StringUtil.toDouble(baseAmount), mMaxFreeAmountStr, new MoneyPopu.OnMoneyEditCommitListener() {
            @Override
            public void onCommit(double value) {
                // Converts the committed double with Java's default formatting, e.g. 123.0.
                String money = value + "";
                // A zero value becomes "00000.00", still zero, so the write-off equals the whole
                // rounded amount.
                if (value == 0) {
                    money = "00000.00";
                }
                // The write-off is the rounded amount minus the value kept, e.g. 123.45 − 123.0 =
                // 0.45, checked by absolute value against the maximum.
                String freeAmount = NumberUtils.sub(finalBaseAmount, money);
                if (NumberUtils.compareTo(NumberUtils.abs(freeAmount), mMaxFreeAmountStr) > 0) {
                    showToast("抹零金额不能超过最大抹零金额");
                    return;
                }
                mFreeAmount = freeAmount;
                calPaidAmount();
            }
        });
        // The popup's secondary button swaps to a free-entry window where the write-off itself is
        // typed rather than the amount to keep.
        moneyPopu.setOnSkuEditCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moneyPopu.dismiss();
                customizeMolingDialog();
            }
        });
    }

    /**
     * The value typed here is taken directly as the write-off; an empty commit counts as 0, which
     * removes any earlier write-off, and the same absolute limit applies.
     */
    private void customizeMolingDialog() {
        InputWindow inputWindow = new InputWindow(this, null);
        inputWindow.apply();
        inputWindow.init("", "请输入自定义抹零金额");
        inputWindow.setPointText("·");
        inputWindow.setTipViewVisible(false);
        inputWindow.showAtLocation(getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
        inputWindow.setOnCommitListener(new InputWindow.OnCommitListener() {
            @Override
            public void onCommit(String value) {
                if (StringUtil.isEmpty(value)) {
                    value = "0";
                }
                if (NumberUtils.compareTo(NumberUtils.abs(value), mMaxFreeAmountStr) > 0) {
                    showToast("抹零金额不能超过最大抹零金额");
                    return;
                }
                mFreeAmount = value;
                calPaidAmount();
            }
        });
    }

    /**
     * Uses pays as last rebuilt by calPaidAmount, which every edit path has already called. The
     * settled fund is the write-off plus all payments, e.g. 0.45 + 100 + 23 = 123.45.
     */
    private void clearAccount() {
        ClearAccountRequestModel model = new ClearAccountRequestModel();
        model.setCusId(cusId);
        model.setCusName(cusName);
        model.setFreeAmount(mFreeAmount);
        model.setRemark(mRemarkEdit.getText().toString());
        model.setPayDate(mDateText.getText().toString());
        String settleFund = mFreeAmount;
        for (PayModel payModel : pays) {
            settleFund = NumberUtils.add(settleFund, payModel.getAmount());
        }
        model.setSettleFund(settleFund);
        model.getPays().clear();
        model.getPays().addAll(pays);
        // Buyers send order IDs for order settlement and in/out IDs otherwise, while suppliers
        // always send in/out IDs.
        if (mFromType == TYPE_BUYERS) {
            if (isOrderClear) {
                model.getOIds().clear();
                model.getOIds().addAll(ids);
            } else {
                model.getIoIds().clear();
                model.getIoIds().addAll(ids);
            }
        } else {
            model.getIoIds().clear();
            model.getIoIds().addAll(ids);
        }
        // The progress indicator stays up until either callback dismisses it; results arrive on
        // the main thread and the subscription is tied to this activity's lifecycle.
        showProgress();
        (mFromType == TYPE_BUYERS ? SettlementApi.clearDrpAccount(isOrderClear, model)
                : SettlementApi.supplierConfirmInOut(model))
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Throwable {
                        dismissProgress();
                        showToast("清账成功");
                        // Reports success to the caller that started this screen with request code
                        // 10.
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        JhtDialog.showError(ClearAccountPayActivity.this, throwable.getMessage());
                        dismissProgress();
                    }
                });
    }

    public void showDatePickerWindow() {
        DateSinglePickerWindow dateSinglePickerWindow = new DateSinglePickerWindow(this, new DateSinglePickerWindow.OnDateSingleSelectedListener() {
            @Override
            public void onDateSelected(String s) {
                mDateText.setText(s);
                calPaidAmount();
            }
        });
        dateSinglePickerWindow.show();
        dateSinglePickerWindow.initDate("清账时间: ", mDateText.getText().toString());
    }

    /**
     * Lists only payment methods marked as bound, falling back to the full list when none are
     * bound; null items give an empty list.
     */
    public void getPayment() {
        showProgress();
        UserApi.getPayment(UserInfoManager.getUId())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(new Consumer<PaymentListModel>() {
                    @Override
                    public void accept(PaymentListModel paymentListModel) throws Throwable {
                        dismissProgress();
                        List<PaymentModel> hasBindPayList = new ArrayList<>();
                        if (paymentListModel.items != null) {
                            for (PaymentModel model : paymentListModel.items) {
                                if (model.isHasBind()) {
                                    hasBindPayList.add(model);
                                }
                            }
                            // 没有绑定的支付方式时显示全部
                            if (hasBindPayList.isEmpty()) {
                                hasBindPayList = paymentListModel.items;
                            }
                        }
                        mPayments = (ArrayList<PaymentModel>) hasBindPayList;
                        mAdapter.setNewData(mPayments);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        JhtDialog.showError(ClearAccountPayActivity.this, throwable.getMessage());
                        dismissProgress();
                    }
                });
    }

    /**
     * Fetches the checkout rule and caches its maximum write-off before opening the write-off
     * dialog; an error leaves the cache empty so the next tap retries.
     */
    private void loadPriceRule(String clearAmount) {
        showProgress();
        SettingApi.getCheckOutRule().observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(res -> {
                    dismissProgress();
                    String maxFreeAmount = res.getMaxFreeAmount();
                    if (maxFreeAmount != null) {
                        mMaxFreeAmountStr = maxFreeAmount;
                        // A zero maximum is cached too, so later taps reach showMoingDialog, which
                        // shows the same tip.
                        if (NumberUtils.compareTo(mMaxFreeAmountStr, "0") == 0) {
                            JhtDialog.showTip(this, "当前不允许设置抹零金额");
                            return;
                        }
                    } else {
                        // With no maximum in the rule, a very large cap stands in, so write-offs
                        // are effectively unlimited.
                        mMaxFreeAmountStr = "999999999";
                    }
                    showMoingDialog(clearAmount);
                }, e -> {
                    dismissProgress();
                    JhtDialog.showError(this, e.getMessage());
                });
    }
}
