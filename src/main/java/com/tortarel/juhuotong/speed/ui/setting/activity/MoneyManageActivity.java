/*
 * Shows the account amounts of the record whose id arrives in the intent extra "id", and lets the
 * user enter a payment against it. onCreate binds the views, requests the amounts through
 * GetDrpAmount, and turns the user's comma-separated role string into integers. The pay-style
 * picker fills the method field and relabels the amount tip. The date picker fills the pay date.
 * Commit checks the method and the amount, then posts the form through SaveDrpPay. On success it
 * empties the form and requests the amounts again, so the labels show the new balances. drpId
 * links the fetch and the save.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.BottomMenuWindow;
import com.tortarel.JustErp.lib.style.view.MRelativeLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.MainBaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述 - 资金管理页面
 */
public class MoneyManageActivity extends MainBaseActivity implements View.OnClickListener {
    private TextView tvBalance;//账户余额
    private TextView tvCkje;//不含信用额度的金额
    private TextView tvXyje;//信用总额
    private TextView tvQqjj;//已用信用额度
    private EditText edPayNo,edPayAccount,edPayAmount,edRemark;
    private TextView tvPayDate,tvPayStyle;
    private MRelativeLayout layoutPayDate,layoutPayStyle;
    private List<String> list=new ArrayList<>();
    private BottomMenuWindow bottomMenuWindow;
    /**
     * Filled once in onCreate: each comma-separated piece of the stored role string is converted
     * by StringUtil.toInt, so "1,3" gives [1, 3].
     */
    public ArrayList<Integer> roles = new ArrayList<Integer>();
    protected TimeSelector timeSelector;
    /**
     * Looked up on the first pay-style choice and kept for later choices.
     */
    TextView tipText;
    /**
     * Id from the "id" extra. It is the argument of GetDrpAmount and the drp_co_id of the saved
     * payment, and it is sent as null if the extra is absent.
     */
    String drpId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_money_manage);
        initTitleLayout("资金管理");

        // Must run before getDrpAmount, because the response callback writes into the text views
        // bound here.
        initView();

        drpId = getIntent().getStringExtra("id");
        getDrpAmount(drpId);

        isShowInputBtn = false;

        String role = UserInfoManager.getUserRole();

        if (!StringUtil.isEmpty(role)) {
            // An empty or null role string skips this, leaving roles empty.
            String[] tmproes = role.split(",");
            for (String r : tmproes) {
                roles.add(StringUtil.toInt(r));
            }
        }
    }

    private void initView() {
        tvBalance = findViewById(R.id.tv_balance);
        tvCkje=findViewById(R.id.tv_credit_amount_exclude);
        tvXyje=findViewById(R.id.tv_credit_amount);
        tvQqjj=findViewById(R.id.tv_credit_amount_freeze);

        edPayNo=findViewById(R.id.ed_pay_no) ;
        edPayAccount =findViewById(R.id.ed_pay_account);
        tvPayDate=findViewById(R.id.tv_pay_date);
        layoutPayDate=findViewById(R.id.layout_pay_date);
        layoutPayDate.setOnClickListener(this);
        tvPayStyle=findViewById(R.id.tv_pay_style);
        layoutPayStyle=findViewById(R.id.layout_pay_style);
        layoutPayStyle.setOnClickListener(this);
        edPayAmount=findViewById(R.id.ed_pay_amount);
        edRemark=findViewById(R.id.ed_remark);

        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
    }

    /**
     * Resets only the input fields. The four amount labels and the tip label keep their text.
     */
    private void clear() {
        edPayNo.setText("");
        edPayAccount.setText("");
        tvPayDate.setText("");
        tvPayStyle.setText("") ;
        edPayAmount.setText("");
        edRemark.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.layout_pay_date){
            showDatePicker();
        }else if(id == R.id.layout_pay_style){
            showPickerWindow();
        }else if(id == R.id.btn_commit){
            doPay();
        }else if(id == R.id.btn_reset){
            clear();
        }
    }

    /**
     * A new window is built on each tap. Picking "授信额度" relabels the tip as a credit amount, and
     * any other method relabels it as a top-up amount.
     */
    private void showPickerWindow() {
        bottomMenuWindow = new BottomMenuWindow(this,
                new BottomMenuWindow.OnItemClickListener() {
                    @Override
                    public boolean onItemLongClick(String s) {
                        return false;
                    }

                    @Override
                    public void onItemClick(String s) {
                        tvPayStyle.setText(s);

                        if (tipText == null) {
                            tipText = findViewById(R.id.tv_tip);
                        }
                        if (s.equals("授信额度")) {
                            tipText.setText("信用额度");
                        } else {
                            tipText.setText("充值金额");
                        }
                    }
                },"授信额度", "支付宝", "快钱", "招行直连", "财付通", "现金支付", "银行转帐", "微信支付");
        bottomMenuWindow.show();
    }

    /**
     * The selector is built once in year-month-day mode and reused. Each time, it is shown with
     * the current date text, which is empty until a date is picked.
     */
    private void showDatePicker() {
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    tvPayDate.setText(time);
                }
            }, "");

            timeSelector.setMode(TimeSelector.MODE.YMD);
        }
        timeSelector.setTitle("请选择实支付时间");
        CharSequence charSequence = tvPayDate.getText();
        timeSelector.show(charSequence.toString());
    }

    /**
     * Sends the id as the only argument. Each of the four labels is updated only when its field in
     * the reply is non-empty, so a missing field leaves the previous text in place.
     */
    private void getDrpAmount(String id) {

        List<Object> list = new ArrayList<>();
        list.add(id);

        NetHelper.getInstance().post("/app/storefront/bill/sale_new.aspx",
                "GetDrpAmount", list, new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject, String message) {

                        if (!StringUtil.isEmpty(jsonObject.getString("drp_amount"))) {
                            tvBalance.setText(CurrencyUtil.getCurrencyFormat(jsonObject.getString("drp_amount")));
                        }

                        if (!StringUtil.isEmpty(jsonObject.getString("nocredit_amount"))) {
                            tvCkje.setText(CurrencyUtil.getCurrencyFormat(jsonObject.getString("nocredit_amount")));
                        }

                        if (!StringUtil.isEmpty(jsonObject.getString("credit_amount"))) {
                            tvXyje.setText(CurrencyUtil.getCurrencyFormat(jsonObject.getString("credit_amount")));
                        }

                        if (!StringUtil.isEmpty(jsonObject.getString("usedcredit_amount"))) {
                            tvQqjj.setText(CurrencyUtil.getCurrencyFormat(jsonObject.getString("usedcredit_amount")));
                        }

                    }

                    @Override
                    public void onFailure(int code, String ss) {
                        JhtDialog.showError(MoneyManageActivity.this, ss);
                    }
                });
    }

    private void doPay() {
        // The method is the label chosen in the picker window, or empty after clear().
        String payment = tvPayStyle.getText().toString();
        String tip = "请输入充值金额";
        // An empty method does not equal "授信额度", so the default tip stays. The empty check below
        // then stops the save first.
        if (payment.equals("授信额度")) {
            tip = "请输入信用额度";
            payment = "授信额度";
        }
        if (StringUtil.isEmpty(payment)) {
            showToast("请选择支付方式");
            return;
        }

        // The amount is checked after the method, and its message follows the method: with "授信额度"
        // chosen and no amount, the toast reads "请输入信用额度".
        String amount = edPayAmount.getText().toString();
        if (StringUtil.isEmpty(amount)) {
            showToast(tip);
            return;
        }

        JSONObject jsonObject = new JSONObject();
        // The pay number, account, date and remark are optional; blank ones are sent as empty
        // strings.
        jsonObject.put("drp_co_id", drpId);
        jsonObject.put("outer_pay_id",edPayNo.getText().toString());
        jsonObject.put("buyer_account",edPayAccount.getText().toString());
        jsonObject.put("pay_date",tvPayDate.getText().toString());
        jsonObject.put("payment",payment);
        jsonObject.put("amount",amount);
        jsonObject.put("remark",edRemark.getText().toString());

        List<Object> list=new ArrayList<>();
        // The whole form goes to the server as one JSON string, the request's only argument.
        list.add(jsonObject.toJSONString());

        NetHelper.getInstance().post("/app/storefront/bill/sale_new.aspx",
                "SaveDrpPay", list, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object o, String message) {
                        showToast("支付成功");

                        // Clearing and then re-fetching makes the amount labels reflect the
                        // payment just saved.
                        clear();
                        getDrpAmount(drpId);
                    }

                    @Override
                    public void onFailure(int code, String ss) {
                        JhtDialog.showError(MoneyManageActivity.this, ss);
                    }
                });
    }
}
