/*
 * Lets the user build a filter for a message list by date range, mobile number, keyword and
 * sent/failed status, and hands the result to a listener. bindData must run before commit, because
 * it supplies the request bean that fillRequestModel writes into and the dates that setDateCheck
 * compares. Preset radio buttons and the date picker both write the shared mStartDate/mEndDate
 * pair. The noCheck flag stops the radio listener from overwriting a picked range when
 * setDateCheck re-selects a button. Commit fills and sends the bound bean. Reset sends a fresh
 * empty bean.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.mine.bean.MsgListRequestBean;

public class MobileMsgFilterPopu extends BasePopu {
    DatePickerWindow datePickerWindow;
    private Button resetBtn, commitBtn;
    private RadioGroup mDateRadioGroup;
    OnCommitListener onCommitListener;
    private View mPickDateBtn;

    private MsgListRequestBean mRequestModel;
    private EditText mMobileEdit;
    private EditText mKyeEdit;
    private TextView mDateText;
    private String mStartDate, mEndDate;
    /**
     * Set true by the picker callback just before setDateCheck, so that checking a preset button
     * does not re-run the preset logic; setDateCheck sets it back to false.
     */
    boolean noCheck = false;
    private CheckBox mSentBox;
    private CheckBox mFailBox;

    public MobileMsgFilterPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_mobile_msg_filter;
    }

    @Override
    protected void initView() {
        mDateRadioGroup = findViewById(R.id.group);
        mMobileEdit = findViewById(R.id.ed_mobile);
        mKyeEdit = findViewById(R.id.ed_key);
        mPickDateBtn = findViewById(R.id.layout_date_pick);
        mSentBox = findViewById(R.id.box_sent);
        mFailBox = findViewById(R.id.box_fail);
        mPickDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerWindow();
            }
        });
        mDateText = findViewById(R.id.tv_date);

        resetBtn = (Button) findViewById(R.id.btn_reset);
        commitBtn = (Button) findViewById(R.id.btn_commit);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReset();
                mEasyPopup.dismiss();
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
                mEasyPopup.dismiss();
            }
        });
        // Each preset sets both ends from DateUtil.getNextDay offsets: 0/0 and -1/-1 are single
        // days, -6..0 and -29..0 end today. A checkedId matching no case, such as -1 from
        // clearCheck, leaves the dates unchanged and only refreshes the label.
        mDateRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (noCheck) {
                    return;
                }
                noCheck = false;
                switch (checkedId) {
                    case R.id.btn_today://今天
                        mStartDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                        mEndDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                        break;
                    case R.id.btn_yesterday:
                        mStartDate = DateUtil.getNextDay(DateUtil.YMD, -1);
                        mEndDate = DateUtil.getNextDay(DateUtil.YMD, -1);
                        break;
                    case R.id.btn_curweek:
                        mStartDate = DateUtil.getNextDay(DateUtil.YMD, -6);
                        mEndDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                        break;
                    case R.id.btn_month:
                        mStartDate = DateUtil.getNextDay(DateUtil.YMD, -29);
                        mEndDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                        break;
                }
                mDateText.setText(mStartDate + " ~ " + mEndDate);
            }
        });
    }

    /**
     * The bound bean is filled and sent only when a listener is set, so without a listener a
     * commit changes nothing.
     */
    private void doCommit() {
        if (onCommitListener != null) {
            fillRequestModel();
            onCommitListener.onCommit(mRequestModel);
        }
    }

    private void fillRequestModel() {
        mRequestModel.begin_date = mStartDate;
        mRequestModel.end_date = mEndDate;
        mRequestModel.mobile = mMobileEdit.getText().toString();
        mRequestModel.msg = mKyeEdit.getText().toString();
        // Status codes: only failed checked gives 2, only sent checked gives 1, and both or
        // neither give 0, meaning no status filter.
        if (mFailBox.isChecked() && !mSentBox.isChecked())
            mRequestModel.status = 2;
        else if (!mFailBox.isChecked() && mSentBox.isChecked())
            mRequestModel.status = 1;
        else
            mRequestModel.status = 0;
    }

    /**
     * Replaces the bound bean instead of clearing it, so the caller's old bean keeps its values
     * and the listener receives the new empty one.
     */
    private void doReset() {
        mRequestModel = new MsgListRequestBean();
        if (onCommitListener != null)
            onCommitListener.onCommit(mRequestModel);
    }

    /**
     * begin_date and end_date must be non-null, since setDateCheck calls equals on them. Status 0
     * checks both boxes, which is the reverse of the mapping in fillRequestModel.
     */
    public void bindData(MsgListRequestBean requestModel) {
        mRequestModel = requestModel;
        mStartDate = mRequestModel.begin_date;
        mEndDate = mRequestModel.end_date;
        setDateCheck();
        mDateText.setText(mRequestModel.begin_date + " ~ " + mRequestModel.end_date);
        mMobileEdit.setText(mRequestModel.mobile);
        mKyeEdit.setText(mRequestModel.msg);
        mSentBox.setChecked(mRequestModel.status == 0 || mRequestModel.status == 1);
        mFailBox.setChecked(mRequestModel.status == 0 || mRequestModel.status == 2);
    }

    private void showDatePickerWindow() {
        // The picker window is created once and reused, and initDate runs on each show so it opens
        // on the current range.
        if (datePickerWindow == null) {
            datePickerWindow = new DatePickerWindow(activity, new DatePickerWindow.OnDateSelectedListener() {
                @Override
                public void onDateSelected(String beginDate, String endDate) {
                    noCheck = true;
                    mDateText.setText(beginDate + " ~ " + endDate);
                    mStartDate = beginDate;
                    mEndDate = endDate;
                    setDateCheck();
                }
            });

        }
        datePickerWindow.show();
        datePickerWindow.initDate(mStartDate, mEndDate);
    }

    /**
     * Selects the preset button whose range matches exactly, for example start and end both equal
     * to the -1 offset selects yesterday. Any other range clears the group, so a custom picked
     * range shows no preset.
     */
    private void setDateCheck() {
        if (mStartDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0)) && mEndDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
            mDateRadioGroup.check(R.id.btn_today);
        } else if (mStartDate.equals(DateUtil.getNextDay(DateUtil.YMD, -1))
                && mEndDate.equals(DateUtil.getNextDay(DateUtil.YMD, -1))) {
            mDateRadioGroup.check(R.id.btn_yesterday);
        } else if (mStartDate.equals(DateUtil.getNextDay(DateUtil.YMD, -6))
                && mEndDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
            mDateRadioGroup.check(R.id.btn_curweek);
        } else if (mStartDate.equals(DateUtil.getNextDay(DateUtil.YMD, -29))
                && mEndDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
            mDateRadioGroup.check(R.id.btn_month);
        } else {
            mDateRadioGroup.clearCheck();
        }
        noCheck = false;
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public interface OnCommitListener {
        void onCommit(MsgListRequestBean requestBean);
    }
}
