/*
 * Shows a single-choice sort menu for a customer list and reports the chosen CustomerSortEnum with
 * the button's label. initView finds the seven buttons and wires their clicks; setOrderBy must
 * then be called to set which date buttons are visible and to mark the current order. check keeps
 * exactly one button selected and shows a checkmark drawable at its end. A click updates the enum
 * and the marks, and after a short delay calls the listener and closes the popup.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.midappfeaturesmodule.constant.CustomerSortEnum;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;

public class CustomerSortPopu extends BasePopu implements View.OnClickListener {
    /**
     * The amount buttons are never hidden; the plain date pair and the trade-date pair are shown
     * alternately by setOrderBy.
     */
    private Button dateUpBtn, dateDownBtn, amoutUpBtn, amountDownBtn, mDefaultBtn, mTradeDateUpBtn, mTradeDateDownBtn;//日期，金额

    /**
     * Cannot be null when setOrderBy runs, since bindData switches on it.
     */
    private CustomerSortEnum mSortEnum;

    private ArrayList<Button> boxes = new ArrayList<>();

    public CustomerSortPopu(Activity context) {
        super(context);
    }

    /**
     * Must run after initView, because it uses the found buttons; when hetongguanli is true the
     * trade-date pair replaces the plain date pair.
     */
    public void setOrderBy(CustomerSortEnum mSortEnum, boolean hetongguanli) {
        this.mSortEnum = mSortEnum;
        boxes = new ArrayList<>();
        boxes.add(mDefaultBtn);
        boxes.add(dateDownBtn);
        boxes.add(dateUpBtn);
        boxes.add(amountDownBtn);
        boxes.add(amoutUpBtn);

        boxes.add(mTradeDateUpBtn);
        boxes.add(mTradeDateDownBtn);

        mDefaultBtn.setVisibility(View.VISIBLE);
        dateUpBtn.setVisibility(hetongguanli ? View.GONE : View.VISIBLE);
        dateDownBtn.setVisibility(hetongguanli ? View.GONE : View.VISIBLE);

        mTradeDateUpBtn.setVisibility(hetongguanli ? View.VISIBLE : View.GONE);
        mTradeDateDownBtn.setVisibility(hetongguanli ? View.VISIBLE : View.GONE);
        bindData();
    }

    @Override
    protected void initView() {

        mDefaultBtn = findViewById(R.id.btn_default);
        // Marks the default button before any order is bound; setOrderBy later moves the mark to
        // the bound value.
        mDefaultBtn.setSelected(true);

        dateDownBtn = findViewById(R.id.btn_date_down);
        dateUpBtn = findViewById(R.id.btn_date_up);
        amountDownBtn = findViewById(R.id.btn_amount_down);
        amoutUpBtn = findViewById(R.id.btn_amount_up);

        mTradeDateUpBtn = findViewById(R.id.btn_trade_date_up);
        mTradeDateDownBtn = findViewById(R.id.btn_trade_date_down);

        initBtns();
    }

    private void initBtns() {
        mDefaultBtn.setOnClickListener(this);
        dateDownBtn.setOnClickListener(this);
        dateUpBtn.setOnClickListener(this);
        amountDownBtn.setOnClickListener(this);
        amoutUpBtn.setOnClickListener(this);

        mTradeDateUpBtn.setOnClickListener(this);
        mTradeDateDownBtn.setOnClickListener(this);

        // Same order as in setOrderBy; check only needs every button to be in the list, the order
        // does not matter.
        boxes = new ArrayList<>();
        boxes.add(mDefaultBtn);
        boxes.add(dateDownBtn);
        boxes.add(dateUpBtn);
        boxes.add(amountDownBtn);
        boxes.add(amoutUpBtn);

        boxes.add(mTradeDateUpBtn);
        boxes.add(mTradeDateDownBtn);
    }

    private void bindData() {
        // Values with no case change nothing, so the selection marks stay as they were.
        switch (mSortEnum) {
            case DEFAULT:
                check(mDefaultBtn);
                break;
            case AMOUNT_UP:
                check(amoutUpBtn);
                break;
            case AMOUNT_DOWN:
                check(amountDownBtn);
                break;
            case DATE_UP:
                check(dateUpBtn);
                break;
            case DATE_DOWN:
                check(dateDownBtn);
                break;
            case DATE_TRADE_DOWN:
                check(mTradeDateDownBtn);
                break;
            case DATE_TRADE_UP:
                check(mTradeDateUpBtn);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(final View view) {

        if (view == mDefaultBtn) {
            mSortEnum = CustomerSortEnum.DEFAULT;
        } else if (view == dateDownBtn) {
            mSortEnum = CustomerSortEnum.DATE_DOWN;
        } else if (view == dateUpBtn) {
            mSortEnum = CustomerSortEnum.DATE_UP;
        } else if (view == amountDownBtn) {
            mSortEnum = CustomerSortEnum.AMOUNT_DOWN;
        } else if (view == amoutUpBtn) {
            mSortEnum = CustomerSortEnum.AMOUNT_UP;
        } else if (view == mTradeDateDownBtn) {
            mSortEnum = CustomerSortEnum.DATE_TRADE_DOWN;

        } else if (view == mTradeDateUpBtn) {
            mSortEnum = CustomerSortEnum.DATE_TRADE_UP;

        }
        // Runs for any view routed here; a view that matches no branch keeps the previous enum but
        // still gets the mark.
        check((Button) view);


        if (onSortCheckedListener != null) {
            // The 100 ms delay lets the new checkmark be drawn before the popup closes. Without a
            // listener the popup stays open.
            dateDownBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Removes the "（默认）" suffix so the reported label is the bare option name.
                    onSortCheckedListener.onSortCheck(mSortEnum, ((Button) view).getText().toString().replace("（默认）", ""));
                    getmEasyPopup().dismiss();
                }
            }, 100);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_customer_sort;
    }

    private OnSortCheckedListener onSortCheckedListener;

    public void setOnSortCheckedListener(OnSortCheckedListener onSortCheckedListener) {
        this.onSortCheckedListener = onSortCheckedListener;
    }

    @Override
    protected int getAniId() {
        // Returns 0 as this popup's animation id.
        return 0;
    }

    public interface OnSortCheckedListener {
        void onSortCheck(CustomerSortEnum sortEnum, String text);
    }

    /**
     * Selected state and checkmark are set for every button, so exactly one button (btn) ends up
     * marked.
     */
    private void check(Button btn) {

        for (int i = 0; i < boxes.size(); i++) {
            boxes.get(i).setSelected(btn == boxes.get(i));
        }

        setButtonEndGou(mDefaultBtn, btn == mDefaultBtn);
        setButtonEndGou(dateUpBtn, btn == dateUpBtn);
        setButtonEndGou(dateDownBtn, btn == dateDownBtn);
        setButtonEndGou(amountDownBtn, btn == amountDownBtn);
        setButtonEndGou(amoutUpBtn, btn == amoutUpBtn);
        setButtonEndGou(mTradeDateUpBtn, btn == mTradeDateUpBtn);
        setButtonEndGou(mTradeDateDownBtn, btn == mTradeDateDownBtn);


    }

    private void setButtonEndGou(Button button, boolean isVisiable) {

        Resources r1 = button.getResources();
        if (r1 == null) {
            return;
        }
        if (!isVisiable) {
            button.setCompoundDrawables(null, null, null, null);
            return;
        }

        Drawable drawable = r1.getDrawable(R.drawable.ic_gou_line_blue);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set here to 24 dp
        // square; the drawable goes in the end (right) slot.
        drawable.setBounds(0, 0, IntEKt.dp2px(24), IntEKt.dp2px(24));
        button.setCompoundDrawables(null, null, drawable, null);

    }
}
