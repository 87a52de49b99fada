/*
 * A bottom-sheet dialog where the user splits an order's amount due across payment methods, types
 * each amount on a custom numeric keyboard, and then submits the order. The constructor inflates
 * the layout, requests the payment methods and reads the shared pass data: the order and the name
 * of the last-used payment. handleInputUi works out the amount due, and its sign decides between
 * collecting and refunding. Focusing an amount row binds the keyboard to that field and pre-fills
 * what is still owed; the text watcher copies typed text into the row's PaymentModel. On commit,
 * checkPaysOk rebuilds the order's pays from the rows and validates them before createOrder.
 * initPays keeps the pays the order had on entry; dismissing the sheet puts them back.
 */
package com.tortarel.juhuotong.speed.ui.order.activity;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MTextView;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.PreferencesConstant;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderEntity;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderPayTypeModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentListModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SaleOrderPayResultModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.order.activity.pay.NewOrderPayActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.pay.PayRequestHelper;
import com.tortarel.juhuotong.speed.ui.order.adapter.MulPaymentAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class PayMoneyDialog extends BottomSheetDialog {
    ///现金
    public static final String PAY_CRASH = "现金支付";
    /**
     * setPayDate uses this as the payment name for any method whose name contains the balance
     * word.
     */
    public static final String PAY_YUER = "余额支付";
    //银行卡
    public static final String PAY_BANK = "银行卡";
    private RecyclerView mRecyclerView;
    private MulPaymentAdapter mAdapter;
    private BaseActivity activity;
    private KeyBordView mKeyBoardView;
    private MTextView mPayBtn;
    private View mKeyBoardLayout;
    /**
     * Amount still due, as a decimal string; a leading minus means refund mode. It is empty until
     * handleInputUi runs.
     */
    private String mTotalAmount = "";
    /**
     * Natural height of the keyboard, measured once in initView; the show and hide animation
     * scales against it as 100%.
     */
    private int mKeyBoardHeight;
    private List<PaymentModel> mPaymentModels;
    private String mPayDate;
    /**
     * Name of the method that is given the whole amount due when the payment list arrives.
     */
    private String mLastPayment;
    private TextView mWaitPayAmountTv;
    private OrderEntity mRequestEntity;
    private PayRequestHelper mRequestHelper;
    /**
     * Copy of the order's pays taken in bindUi; setPayDate builds on it, and the dismiss listener
     * restores it.
     */
    private List<OrderPayTypeModel> initPays;
    private View parentContent;
    private String mShowPrice = "";
    /**
     * On gaining focus, the field is bound to the keyboard and gets the remainder. On losing focus
     * it is made unfocusable, so it can only regain focus through the row-click handler that turns
     * focusability back on. A zero amount is blanked so the "0.00" hint shows.
     */
    private final View.OnFocusChangeListener onFocusChangeListener = (view, hasFocus) -> {
        EditText editText = (EditText) view;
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
     * One-shot flag that fillLeftAmount sets before writing an auto-filled amount, so the watcher
     * stores it unchanged instead of adding a minus. The watcher resets it after every edit.
     */
    private boolean forbid = false;
    /**
     * bindFocus attaches this to one amount field at a time. After the base class handles the
     * edit, it writes the text into the focused row's PaymentModel.
     */
    private final FloatTextWatcher textWatcher = new FloatTextWatcher(8, 2) {

        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);

            //避免退款时输入多个半角减号
            View view = mRecyclerView.findFocus();
            if (view == null || !(view instanceof EditText))
                return;
            EditText editText = (EditText) view;
            PaymentModel paymentModel = (PaymentModel) editText.getTag();
            String value = editText.getText().toString();
            // The text is stored as-is when it is empty, not a refund, already negative, or
            // auto-filled. Otherwise, with a due of "-50" and typed "20", the text becomes "-20".
            // That edit fires this watcher again, and the second pass sees the minus and stores
            // "-20".
            if (value.equals("") ||
                    !mTotalAmount.contains("-") ||
                    value.contains("-") ||
                    forbid) {
                paymentModel.amount = value;
            } else {
                editText.setText("-" + value);
                // Moves the caret to the end once the replaced text has settled.
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editText.setSelection(editText.getText().toString().length());
                    }
                }, 100);
            }
            forbid = false;
        }
    };

    /**
     * setContentView has to run before the init methods, because they look up views in the
     * inflated layout. initView may dismiss the dialog at once if there is no pass data.
     */
    public PayMoneyDialog(BaseActivity activity) {
        super(activity, R.style.BottomSheetDialogStyle);
        this.activity = activity;
        setContentView(R.layout.dialog_pay_money);
        initDialog();
        initView();
        initListener();
    }

    private void initDialog() {
        parentContent = findViewById(R.id.design_bottom_sheet);
        // Making the Material sheet container transparent leaves only the inflated layout's own
        // background visible.
        parentContent.setBackgroundResource(android.R.color.transparent);
        setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // Setting the peek height to the sheet's full height makes it open fully instead of
            // half collapsed.
            behavior.setPeekHeight(bottomSheet.getHeight());
            coordinatorLayout.getParent().requestLayout();
        });
    }

    private void initView() {
        mWaitPayAmountTv = findViewById(R.id.tv_wait_pay_amount);
        mKeyBoardLayout = findViewById(R.id.layout_keyboard);
        mKeyBoardView = findViewById(R.id.keyboard_view);
        mKeyBoardView.setCommitText("确认\n支付");
        mKeyBoardView.isShowing = false;
        // Measuring with UNSPECIFIED gives the keyboard's natural height before layout.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mKeyBoardView.measure(w, h);
        mKeyBoardHeight = mKeyBoardView.getMeasuredHeight();
        mPayBtn = findViewById(R.id.btn_pay);

        mRequestHelper = new PayRequestHelper(activity, requestCommitListener);

        mRecyclerView = findViewById(R.id.layout_content_payment);
        // Rows span four columns. Types 0 (payment rows, see bindData) and 3 fill a whole row;
        // every other type takes one cell.
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        mAdapter = new MulPaymentAdapter();
        mAdapter.setSpanSizeLookup((gridLayoutManager, position) -> {
            GroupItem item = mAdapter.getData().get(position);
            if (item.getItemType() == 0 || item.getItemType() == 3) {
                return 4;
            }
            return 1;
        });
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnFocusChangeListener(onFocusChangeListener);
        mAdapter.setFooterView(LayoutInflater.from(activity).inflate(R.layout.footer_room, null));
        // The helper was built with requestCommitListener. Its LoadPayment branch reads
        // mLastPayment and mTotalAmount, which are set below.
        mRequestHelper.getPayment();

        // The pass data is expected to be a pair of the order and the last-used payment name.
        // Without it the dialog closes and nothing is bound.
        Pair<OrderEntity, String> pair = (Pair<OrderEntity, String>) DataControllerManager.getInstance().getPassData();
        if (pair == null) {
            dismiss();
            return;
        }
        mRequestEntity = pair.getFirst();
        mLastPayment = pair.getSecond();
        if (TextUtils.isEmpty(mLastPayment) && mRequestEntity != null) {
            // With no last payment passed in, the customer's stored default payment is used.
            mLastPayment = PreferencesConstant.getInstance().default_pay(mRequestEntity.cusId);
        }
        bindUi(true);
    }

    private void bindUi(boolean isCreateOrder) {
        mPayDate = DateUtil.getNowTime(DateUtil.YMDHMS);
        if (isCreateOrder) {
            // The adapter is told the order already exists when its id parses to a positive
            // number.
            if (mRequestEntity != null && StringUtil.toInt(mRequestEntity.oId) > 0) {
                mAdapter.setHasOrderId(true);
            }
        }
        mAdapter.setPayDate(mPayDate);
        mAdapter.notifyDataSetChanged();
        initPays = new ArrayList<>();
        if (mRequestEntity.pays != null && mRequestEntity.pays.size() > 0) {
            // initPays is a separate list, so later clearing of the order's pays does not touch
            // it.
            initPays.addAll(mRequestEntity.pays);
        }
        mShowPrice = mRequestEntity.waitPayAmount;
        handleInputUi();
        // The amount due is worked out first, so a refund (a negative total) gets the minus key and
        // the refund label.
        mKeyBoardView.setPointText(mTotalAmount.contains("-") ? "-/." : ".");
        // The pay button label switches between refund and collect by the sign of the amount due.
        String stateText = mTotalAmount != null && mTotalAmount.contains("-") ? "立即退款" : "立即收款";
        mPayBtn.setText(stateText);
    }

    private void initListener() {
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Releases the shared pass data this dialog read in initView.
                DataControllerManager.getInstance().clear();
                // Pays typed but not paid (refused, or the sheet closed) leave the order's pays as they were.
                if (mRequestEntity != null) mRequestEntity.pays = (ArrayList<OrderPayTypeModel>) initPays;
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
        });
        // The keyboard's commit key runs the same check-then-submit path as the pay button.
        mKeyBoardView.setDownClickListener(view -> showOrHieKeyBoard(false));
        mKeyBoardView.setOnCommitlClickListener(v -> {
            if (checkPaysOk()) {
                createOrder();
            }
        });
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.ed_amount) {
                // A tap re-enables focusability and requests focus, which runs
                // onFocusChangeListener and binds the keyboard.
                EditText editText = (EditText) mAdapter.getViewByPosition(position, R.id.ed_amount);
                if (editText != null) {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                }
            }
        });

        mPayBtn.setOnClickListener(v -> {
            if (checkPaysOk()) {
                createOrder();
            }
        });
    }


    /**
     * Amount due = amount − free amount (checkedFreeAmount, or freeAmount when that is empty) −
     * paidAmount. For example, amount 100, free 5 and paid 20 give 75. The result is also written
     * back to the order's waitPayAmount.
     */
    private void handleInputUi() {
        if (mRequestEntity == null) {
            return;
        }
        String safeFree = mRequestEntity.checkedFreeAmount;
        if (StringUtil.isEmpty(safeFree)) {
            safeFree = mRequestEntity.freeAmount;
        }
        mTotalAmount = NumberUtils.sub(mRequestEntity.amount, safeFree);
        //减去已收
        mTotalAmount = NumberUtils.sub(mTotalAmount, mRequestEntity.paidAmount);
        mRequestEntity.waitPayAmount = mTotalAmount;
        mWaitPayAmountTv.setText(StringEKt.formatNumberPrice(mTotalAmount));
    }

    private ArrayList<PaymentModel> getPayments() {
        // Only type-0 rows carry a PaymentModel; other item types are skipped. The result is in
        // display order and may be empty.
        List<GroupItem> datas = mAdapter.getData();
        ArrayList<PaymentModel> list = new ArrayList<>();
        for (GroupItem item : datas) {
            if (item.getItemType() == 0) {
                list.add((PaymentModel) item.getData());
            }
        }
        return list;
    }

    private void bindFocus(final EditText editText) {
        //移除上一次传递的Edit
        EditText lastEdit = mKeyBoardView.getInputEdit();
        if (lastEdit != null) {
            // Moving the watcher off the previous field means edits update only the currently
            // focused row's model.
            lastEdit.removeTextChangedListener(textWatcher);
        }
        editText.addTextChangedListener(textWatcher);

        if (mKeyBoardView.getVisibility() == View.GONE)
            mKeyBoardView.setVisibility(View.VISIBLE);

        mKeyBoardView.bindEdit(editText);

        showOrHieKeyBoard(true);
    }

    /**
     * Remainder = amount due minus the sum of every other row's amount. With a due of 100 and
     * other rows at 30 and 20, an empty focused field gets 50, fully selected so typing replaces
     * it. A zero remainder, or a field that already has text, is left alone. Outside refund mode,
     * a negative (overpaid) remainder is not filled.
     */
    private void fillLeftAmount(EditText editText) {
        String leftAmount;
        List<PaymentModel> payments = getPayments();
        PaymentModel model = (PaymentModel) editText.getTag();
        String value = "0";
        for (PaymentModel data : payments) {
            if (model != data) {
                value = CurrencyUtil.addBigDecimal(value, data.amount);
            }
        }
        leftAmount = CurrencyUtil.subtractBigDecimal(mTotalAmount, value);
        if (StringUtil.toFloat(leftAmount) == 0 || leftAmount.isEmpty()) {
            return;
        }
        if (StringUtil.isEmpty(editText.getText().toString())) {
            if (mTotalAmount.contains("-") || !leftAmount.contains("-")) {
                forbid = true;//开关，防止自动补负号
                editText.setText(leftAmount);
                editText.postDelayed(() -> editText.setSelection(0, editText.getText().toString().length()), 100);
            }

        }
    }

    /**
     * Does nothing if the keyboard is already in the requested state. Otherwise it animates the
     * keyboard layout's height between hidePercent and 1 of its natural height. For example, at
     * 600px natural height and 60dp = 180px, hiding goes from 600 to 180px, and the keyboard view
     * is set GONE once the value reaches 0.3.
     */
    private void showOrHieKeyBoard(boolean isShow) {
        if (isShow && mKeyBoardView.isShowing || !isShow && !mKeyBoardView.isShowing) {
            return;
        }
        float hideHeight = (float) ViewUtil.dp2px(activity, 60);
        float hidePercent = hideHeight / (float) mKeyBoardHeight;
        float startValue = isShow ? hidePercent : 1;
        float endValue = !isShow ? hidePercent : 1;
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mKeyBoardLayout.getLayoutParams();
            params.height = (int) (mKeyBoardHeight * (float) animation.getAnimatedValue());
            mKeyBoardLayout.setLayoutParams(params);
            if (isShow) {
                return;
            }
            if ((float) animation.getAnimatedValue() <= hidePercent) {
                mKeyBoardView.setVisibility(View.GONE);
            } else {
                String curValue = "" + animation.getAnimatedValue();
                String hideValue = "" + hidePercent;
                // Also treats the value as reached when its first five characters match
                // hidePercent's, so an end value that differs only in later digits still hides the
                // view.
                if (curValue.length() > 5 && hideValue.length() > 5 && curValue.substring(0, 5).equals(hideValue.substring(0, 5))) {
                    mKeyBoardView.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
        // The flag is set as the animation starts, so a repeat of the same call during the
        // animation returns early.
        mKeyBoardView.isShowing = isShow;
        if (!isShow) {
            mKeyBoardView.releaseBindEdit();
        }
    }

    /**
     * Rebuilds the order's pays from the snapshot plus one entry per row with a nonzero amount,
     * and returns their sum. For rows of 30, 0 and 20, it adds two entries and returns 50.
     * Rebuilding from the snapshot each time keeps earlier attempts from piling up.
     */
    private String setPayDate() {
        if (this.initPays != null && this.initPays.size() > 0) {
            mRequestEntity.pays.clear();
            mRequestEntity.pays.addAll(initPays);
        } else
            mRequestEntity.pays = new ArrayList<>();
        List<PaymentModel> payments = getPayments();
        String total = "0";
        if (payments == null) {
            return total;
        }
        for (PaymentModel item : payments) {
            String value = item.amount;
            if (StringUtil.toFloat(value) == 0) continue;
            total = CurrencyUtil.addBigDecimal(total, value);
            OrderPayTypeModel payItem = new OrderPayTypeModel();
            payItem.amount = value;
            // The pay date is attached only when the user setting for a custom pay date is on.
            if (UserConfigManager.getIsCustomPayDate() && !StringUtil.isEmpty(mPayDate)) {
                payItem.payDate = mPayDate;
            }

            String name = item.getName();
            // Known method names are swapped for the fixed payment names declared at the top of
            // the class.
            if (name.contains("余额"))
                name = PAY_YUER;
            else if (name.equals("银行卡"))
                name = PAY_BANK;
            else if (name.equals("现金"))
                name = PAY_CRASH;
            payItem.payment = name;
            mRequestEntity.pays.add(payItem);
        }
        return total;
    }

    /**
     * With no methods loaded, it asks for them again and fails. For a walk-in customer, the sum
     * must equal the amount due (compared as floats). Outside refund mode, overpaying asks for
     * confirmation instead. setPayDate has already changed the order's pays even when this returns
     * false.
     */
    private boolean checkPaysOk() {
        List<PaymentModel> payments = getPayments();
        if (payments == null || payments.isEmpty()) {
            mRequestHelper.getPayment();
            return false;
        }
        String total = setPayDate();
        if (isSanke() && StringUtil.toFloat(mTotalAmount) != StringUtil.toFloat(total)) {
            JhtDialog.showTip(activity, "散客支付金额必须等于订单待收金额");
            return false;
        }

        if (!mTotalAmount.contains("-") && StringUtil.toFloat(total) > StringUtil.toFloat(mTotalAmount)) {
            showOverPayDialog();
            return false;
        }
        return true;
    }

    /**
     * Confirming creates the order directly, without running checkPaysOk again.
     */
    private void showOverPayDialog() {
        new JhtDialog(activity)
                .setType(JhtDialog.TYPE.CONFIRM)
                .setOnSureClickListener(v -> {
                    createOrder();
                })
                .setSureText("继续支付")
                .setContent("实收金额大于应收金额，确认实收金额是否正确？")
                .show();
    }

    private final OnCommitListener requestCommitListener = new OnCommitListener() {
        @Override
        public void onCommit(Object data, String tag) {
            switch (tag) {
                case "LoadPayment":
                    PaymentListModel paymentListModel = (PaymentListModel) data;
                    mPaymentModels = paymentListModel.items;
                    // An empty list is an error only when useWSPay is false; otherwise an empty
                    // list is bound.
                    if ((mPaymentModels == null || mPaymentModels.isEmpty()) && !paymentListModel.useWSPay) {
                        //空列表
                        JhtDialog.showError(activity, "请去员工管理里绑定支付方式");
                        return;
                    }
                    if (mPaymentModels == null) {
                        mPaymentModels = new ArrayList<>();
                    }
                    if (!StringUtil.isEmpty(mLastPayment)) {
                        for (PaymentModel data1 : mPaymentModels) {
                            // The first method whose name matches the last payment, and which is
                            // not a balance payment, is given the whole amount due before the rows
                            // are built.
                            if (!data1.getPayment().equals("余额支付") && data1.getName().equals(mLastPayment)) {
                                data1.amount = mTotalAmount;
                                break;
                            }
                        }
                    }
                    bindData();
                    break;
                case "ConfirmCheckout":
                    SaleOrderPayResultModel payResultModel = (SaleOrderPayResultModel) data;
                    commitOrderSuccess(payResultModel);
                    break;
            }
        }
    };

    private void bindData() {
        List<GroupItem> list = new ArrayList<>();
        if (mPaymentModels == null || mPaymentModels.size() <= 0) {
            mAdapter.setNewData(list);
            return;
        }
        //过滤余额支付
        if (mPaymentModels.get(0).getPayment().equals("余额支付")) {
            mPaymentModels.remove(0);
        }
        for (PaymentModel item : mPaymentModels) {
            GroupItem groupItem = new GroupItem();
            groupItem.setType(0);
            groupItem.setData(item);
            // isTop and isBottom mark the first and last rows in the list.
            groupItem.isTop = mPaymentModels.indexOf(item) == 0;
            groupItem.isBottom = mPaymentModels.indexOf(item) == mPaymentModels.size() - 1;
            list.add(groupItem);
        }
        mAdapter.setNewData(list);
    }

    private boolean isSanke() {
        // A walk-in customer is one whose name is the walk-in label alone or the customer id
        // followed by that label.
        return mRequestEntity != null && (mRequestEntity.cusName.equals("散客") || mRequestEntity.cusName.equals(mRequestEntity.cusId + "散客"));
    }

    /**
     * Walks the pays with a positive payId and returns the last non-empty payDate. It returns
     * early, cut before the first '.', at the first date that contains a dot.
     */
    private String getPayDate(OrderEntity orderEntity) {
        String payDate = "";
        if (orderEntity == null || orderEntity.pays == null) {
            return payDate;
        }
        for (OrderPayTypeModel item : orderEntity.pays) {
            if (StringUtil.toLong(item.payId) <= 0) continue;
            // 有输入支付方式时
            if (StringUtil.isNotEmpty(item.payDate)) {
                payDate = item.payDate;
                if (payDate.contains(".")) {
                    return payDate.substring(0, payDate.indexOf("."));
                }
            }
        }
        return payDate;
    }

    private void createOrder() {
        // Sends the order with the pays that setPayDate built.
        mRequestHelper.createOrder(mRequestEntity, false);
    }

    public void commitOrderSuccess(SaleOrderPayResultModel payResultModel) {
        // The order type is read first, before the billing manager is cleared.
        boolean isSale = BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER;
        DataControllerManager.getInstance().clear();
        BillingDataManager.getInstance().clear();
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_CACHE);
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
        if (mRequestEntity == null) return;
        if (isSale) {
            SaleOrderPaySuccessActivity.startActivityForResult(activity, mRequestEntity.isWsPay, false, payResultModel);
        } else {
            BookOrderPaySuccessActivity.startActivityForResult(activity, payResultModel);
        }
        // Dismissing runs the dismiss listener, which also resets the order's pays to the
        // snapshot. After that, the pay screen is finished if it is the current activity.
        dismiss();
        AppCompatActivity topActivity = ActivityUtils.getCurrentActivity();
        if (topActivity instanceof NewOrderPayActivity) {
            topActivity.finish();
        }
    }
}
