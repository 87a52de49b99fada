/*
 * Shows a bottom popup in which the user trims the cents and low whole digits off an amount, then
 * hands the result to an OnMoneyEditCommitListener. show stores the callback and calls bindView,
 * which splits the absolute amount into seven digits (five whole, two cents) in mMoneyList and
 * puts them on seven check boxes. Tapping box i calls changeValue(i), which keeps the digits
 * before i, then truncates, rounds up or rounds half up according to mCutType, and writes the
 * resulting total to tv_money. Committing saves the auto-trim switch, cut index and cut type in
 * JustSP under AUTO_CUT, CUT_INDEX and CUT_TYPE. bindView restores them on the next show when the
 * switch was saved on, and the static CacalMoney applies the same saved settings to an amount
 * without any UI.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;

/**
 * Acts as the click listener for the buttons and the type row, and as the checked-change listener
 * for the seven digit boxes; each handler tells its source apart by comparing the view with the
 * stored fields.
 */
public class MoneyPopu implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EasyPopup mEasyPopup;
    private View btnEdit;
    private View btnReflash;
    /**
     * Made visible only when the total string contains a minus sign; it gets no listener and takes
     * no part in the digit arithmetic.
     */
    private CheckBox cb_num_fu;
    /**
     * Digit boxes in display order: cb_num0 to cb_num4 hold the whole digits from ten-thousands
     * down, cb_num5 and cb_num6 the two cent digits; a box's number is the cut index that tapping
     * it passes to changeValue.
     */
    private CheckBox cb_num0;
    private CheckBox cb_num1;
    private CheckBox cb_num2;
    private CheckBox cb_num3;
    private CheckBox cb_num4;
    private CheckBox cb_num5;
    private CheckBox cb_num6;
    private MButton btnCommit;
    private MButton btnCancel;

    //抹零方式
    private int mCutType = 0;
    //单元数组
    private int[] mMoneyList = new int[7];
    //抹零单元下标
    private int mCutIndex = 7;

    /**
     * Tapping this row opens the chooser that sets mCutType.
     */
    private LinearLayout ll_money_type;
    private TextView tv_title;
    /**
     * Shows the computed total; commit parses its text, so the reported amount is exactly what is
     * displayed.
     */
    private TextView tv_money;
    private Switch swich_auto;

    //全部金额
    private String mAllMoneyStr;
    /**
     * Trimmed amount written by changeValue, in money units after the division by 100, carrying
     * the sign of mSrcMoney.
     */
    private double mMoney;
    /**
     * Amount as passed to show, never changed by the trimming, so refresh can rebuild the digits
     * from it and the trimmed-off difference is measured against it.
     */
    private double mSrcMoney;
    /**
     * Only stored and passed on to CustomFreeDialog unchanged.
     */
    private String maxCutAmount;
    private JustSP mSp;

    /**
     * Labels indexed by mCutType, so the type values 0, 1 and 2 are the ones the title can show.
     */
    private String[] mItems = {"抹零", "向上取整", "四舍五入"};
    private OnMoneyEditCommitListener listener;
    private BaseActivity mActivity;

    private Fragment mFragment;

    //是否开启自动抹零
    public static String AUTO_CUT = "auto_cut";
    /**
     * JustSP keys; the cut index and type are stored as strings and read back with
     * Integer.parseInt.
     */
    public static String CUT_INDEX = "cut_index";
    public static String CUT_TYPE = "cut_type";

    /**
     * Exactly one of mFragment and mActivity is set; every later choice of context uses the
     * activity when it is non-null and the fragment otherwise. The fragment must already have a
     * context, because init builds the popup at once.
     */
    public MoneyPopu(Fragment activity) {
        this.mFragment = activity;
        init();
    }

    public MoneyPopu(BaseActivity activity) {
        this.mActivity = activity;
        init();
    }

    private void init() {
        Context mContext = mActivity == null ? mFragment.getContext() : mActivity;
        mSp = new JustSP(mContext);
        // Builds a full-width popup over a background dimmed with black at 0.4; initView must run
        // after this, as it looks its views up inside this content.
        mEasyPopup = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setWidth(MATCH_PARENT).setAnimationStyle(R.style.anim_bottom_enter_exit)//设置宽度为全屏
                .setContentView(mContext, R.layout.popu_money_dialog)
                .apply();
        initView();
    }


    /**
     * @param maxCutAmount 最大优惠金额
     */
    public void show(String allMoneyStr, double money, String maxCutAmount, OnMoneyEditCommitListener listener) {
        // The anchor is the activity's decor view or the fragment's root view, so with a fragment
        // its view must exist when show is called.
        View view = (mActivity != null ? mActivity.getWindow().getDecorView() : mFragment.getView().getRootView());
        mEasyPopup.showAtLocation(view, Gravity.CENTER, 0, 0);

        // Each call replaces the callback, the limit and the bound amount, so one instance can be
        // reused for several amounts.
        this.listener = listener;
        this.maxCutAmount = maxCutAmount;
        bindView(allMoneyStr, money);
    }

    public void setOnSkuEditCommitListener(View.OnClickListener listener) {


    }

    /**
     * Only the buttons, the type row and cb_num0 to cb_num6 get listeners here; the switch's
     * listener is attached in bindView.
     */
    private void initView() {
        btnEdit = mEasyPopup.findViewById(R.id.btn_edit);
        btnReflash = mEasyPopup.findViewById(R.id.btn_reflash);
        cb_num_fu = (CheckBox) mEasyPopup.findViewById(R.id.cb_num_fu);
        cb_num0 = (CheckBox) mEasyPopup.findViewById(R.id.cb_num0);
        cb_num1 = (CheckBox) mEasyPopup.findViewById(R.id.cb_num1);
        cb_num2 = (CheckBox) mEasyPopup.findViewById(R.id.cb_num2);
        cb_num3 = (CheckBox) mEasyPopup.findViewById(R.id.cb_num3);
        cb_num4 = (CheckBox) mEasyPopup.findViewById(R.id.cb_num4);
        cb_num5 = (CheckBox) mEasyPopup.findViewById(R.id.cb_num5);
        cb_num6 = (CheckBox) mEasyPopup.findViewById(R.id.cb_num6);
        btnCancel = (MButton) mEasyPopup.findViewById(R.id.btn_cancel);
        btnCommit = (MButton) mEasyPopup.findViewById(R.id.btn_sure);
        ll_money_type = (LinearLayout) mEasyPopup.findViewById(R.id.ll_money_type);
        tv_title = (TextView) mEasyPopup.findViewById(R.id.tv_title);
        tv_money = (TextView) mEasyPopup.findViewById(R.id.tv_money);
        swich_auto = (Switch) mEasyPopup.findViewById(R.id.swich_auto);


        btnEdit.setOnClickListener(this);
        btnReflash.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        ll_money_type.setOnClickListener(this);

        cb_num0.setOnCheckedChangeListener(this);
        cb_num1.setOnCheckedChangeListener(this);
        cb_num2.setOnCheckedChangeListener(this);
        cb_num3.setOnCheckedChangeListener(this);
        cb_num4.setOnCheckedChangeListener(this);
        cb_num5.setOnCheckedChangeListener(this);
        cb_num6.setOnCheckedChangeListener(this);
    }

    public void addDimView(ViewGroup view) {
        if (mEasyPopup != null && view != null)
            mEasyPopup.addDimView(view);
    }

    public void hideSetBtn() {
        mEasyPopup.findViewById(R.id.layout_set).setVisibility(View.GONE);

    }

    /**
     * Resets the digit state from an amount and reapplies the saved or default cut, so it serves
     * both for the first display and for refresh.
     */
    private void bindView(String allMoneyStr, double money) {
        // A null total becomes an empty string, so the minus check and NumberUtils.sub always
        // receive a string.
        this.mAllMoneyStr = allMoneyStr == null ? "" : allMoneyStr;
        mMoney = money;
        mSrcMoney = money;
        money = Math.abs(money);
        // For 123.45: isize 123 formats as "00123", the fraction 0.45 formats as "0.45" and its
        // cents "45" are appended, giving "0012345" and digits [0,0,1,2,3,4,5]. The layout of five
        // whole digits and two cents holds for whole parts below 100000; above that only the first
        // seven characters are read.
        int isize = (int) money;
        double dsize = money - (int) money;
        String isize_st = String.format("%05d", isize);
        String dsize_st = String.format("%.2f", dsize);
        dsize_st = dsize_st.substring(2, 4);
        isize_st += dsize_st;
        isize_st = isize_st.replace(".", "");
        char[] charList = isize_st.toCharArray();
        // The minus indicator follows the total string, while the sign of the trimmed amount
        // follows money.
        if (mAllMoneyStr.contains("-")) {
            cb_num_fu.setVisibility(View.VISIBLE);
        }

        cb_num0.setText(charList[0] + "");
        cb_num1.setText(charList[1] + "");
        cb_num2.setText(charList[2] + "");
        cb_num3.setText(charList[3] + "");
        cb_num4.setText(charList[4] + "");
        cb_num5.setText(charList[5] + "");
        cb_num6.setText(charList[6] + "");
        for (int i = 0; i < 7; i++) {
            this.mMoneyList[i] = Integer.parseInt(charList[i] + "");
        }
        // With auto-trim saved on, the saved index and type are restored; otherwise index 7 keeps
        // every digit and type 0 is chosen, so the total shows unchanged until a box is tapped.
        if (mSp.getJustSettingBoolean(AUTO_CUT, false)) {
            mCutIndex = Integer.parseInt(mSp.getJustSetting(CUT_INDEX, "7"));
            this.mCutType = Integer.parseInt(mSp.getJustSetting(CUT_TYPE, "0"));
            swich_auto.setChecked(mSp.getJustSettingBoolean(AUTO_CUT, false));

        } else {
            this.mCutType = 0;
            this.mCutIndex = 7;
            swich_auto.setChecked(false);
        }
        // Turning the switch on only asks for confirmation; the positive button just closes, and
        // the setting is written at commit. The negative button writes false at once and turns the
        // switch back off. Turning it off does nothing here.
        swich_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    new AlertDialog.Builder(mActivity != null ? mActivity : mFragment.getContext()).setTitle("提示").setCancelable(false)
                            .setMessage("开启本次开关后，之后每笔单据都会自动应用本次抹零").setPositiveButton("之后每笔自动抹零", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSp.addJustSettingBoolean(AUTO_CUT,false);
                            swich_auto.setChecked(false);
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }
        });

        // Applies the restored cut at once, so tv_money is filled before any commit reads it.
        tv_title.setText(mItems[mCutType]);
        changeValue(mCutIndex);
    }

    public boolean isSkowing() {
        return mEasyPopup.isShowing();
    }

    /**
     * 自定义金额
     */
    private void showCustomDialog() {
        CustomFreeDialog dialog = new CustomFreeDialog();
        Bundle bundle = new Bundle();
        // The custom dialog receives the limit and the full total, not the trimmed amount.
        bundle.putString("maxCutAmount", maxCutAmount);
        bundle.putString("orderAmount", mAllMoneyStr);
        dialog.setArguments(bundle);

        dialog.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object listener, String oid) {
                if (MoneyPopu.this.listener != null) {
                    MoneyPopu.this.listener.onCommit(StringUtil.toDouble((String) listener));
                }
                mEasyPopup.dismiss();
            }
        });
        // Uses the fragment manager of the activity ActivityUtils reports as current, not
        // necessarily mActivity.
        dialog.show(ActivityUtils.getCurrentActivity().getSupportFragmentManager(), "");

    }

    @Override
    public void onClick(View v) {
        if (v == btnReflash) {
            // Rebuilds from mSrcMoney, because changeValue has overwritten mMoney; this also
            // reloads the saved cut settings.
            bindView(mAllMoneyStr, mSrcMoney);
        } else if (v == btnEdit) {
            showCustomDialog();
        } else if (v == ll_money_type) {
            // No item is preselected (-1); picking a type reapplies the current cut index under
            // the new type.
            new AlertDialog.Builder(mActivity != null ? mActivity : mFragment.getContext()).setSingleChoiceItems(
                    mItems, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCutType = which;
                            tv_title.setText(mItems[which]);
                            changeValue(mCutIndex);
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (v == btnCommit) {
            if (listener != null) {
                listener.onCommit(StringEKt.parseDouble(tv_money.getText().toString()));
            }
            // The cut index and type are saved even when the switch is off; bindView ignores them
            // unless AUTO_CUT is true.
            mSp.addJustSettingBoolean(AUTO_CUT, swich_auto.isChecked());
            mSp.addJustSetting(CUT_INDEX, mCutIndex + "");
            mSp.addJustSetting(CUT_TYPE, mCutType + "");

            mEasyPopup.dismiss();


        } else if (v == btnCancel) {
            mEasyPopup.dismiss();
        }
    }


    public void dismiss() {
        mEasyPopup.dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == cb_num0) {
            changeValue(0);
        } else if (buttonView == cb_num1) {
            changeValue(1);
        } else if (buttonView == cb_num2) {
            changeValue(2);
        } else if (buttonView == cb_num3) {
            changeValue(3);
        } else if (buttonView == cb_num4) {
            changeValue(4);
        } else if (buttonView == cb_num5) {
            changeValue(5);
        } else if (buttonView == cb_num6) {
            changeValue(6);
        }
    }

    /**
     * Listeners are removed first because showValue calls setChecked, which would otherwise call
     * onCheckedChanged and re-enter this method for every box it changes; they are attached again
     * at the end.
     */
    private void changeValue(int sel) {
        //清空所有事件
        cb_num0.setOnCheckedChangeListener(null);
        cb_num1.setOnCheckedChangeListener(null);
        cb_num2.setOnCheckedChangeListener(null);
        cb_num3.setOnCheckedChangeListener(null);
        cb_num4.setOnCheckedChangeListener(null);
        cb_num5.setOnCheckedChangeListener(null);
        cb_num6.setOnCheckedChangeListener(null);

        // sel is the number of leading digits kept; 7 drops none, so every type leaves the amount
        // as it is.
        mCutIndex = sel;
        mMoney = 0;
        // Truncation example: 123.45 at sel 3 keeps 0,0,1 = 1, then four zeros give 10000 cents,
        // which is 100.00.
        if (mCutType == 0) {
            for (int i = 0; i < mCutIndex; i++) {
                mMoney = mMoney * 10 + mMoneyList[i];
            }
            for (int i = mCutIndex; i < 7; i++) {
                mMoney = mMoney * 10;
            }
        } else if (mCutType == 1) {
            for (int i = 0; i < mCutIndex; i++) {
                mMoney = mMoney * 10 + mMoneyList[i];
            }
            // Rounding up adds one unit at the last kept digit only when a dropped digit is not
            // zero. Example: 123.45 at sel 5 becomes 124.00, and 123.00 stays 123.00.
            for (int i = mCutIndex; i < 7; i++) {
                if (mMoneyList[i] > 0) {
                    mMoney += 1;
                    break;
                }
            }
            for (int i = mCutIndex; i < 7; i++) {
                mMoney = mMoney * 10;
            }
        } else if (mCutType == 2) {
            // Half-up example: 123.45 at sel 6 keeps 1234, the first dropped digit 5 adds one to
            // give 1235, then one zero gives 12350 cents, which is 123.50.
            for (int i = 0; i < mCutIndex; i++) {
                mMoney = mMoney * 10 + mMoneyList[i];
            }
            //本位大于等于5加1
            if (mCutIndex < 7 && mMoneyList[mCutIndex] >= 5) {
                mMoney += 1;
            }
            for (int i = mCutIndex; i < 7; i++) {
                mMoney = mMoney * 10;
            }
        }
        // The value was built in cents, so dividing by 100 gives money units; the sign removed in
        // bindView is put back from mSrcMoney.
        mMoney = mMoney / 100;
        if (this.mSrcMoney < 0) {
            mMoney = -1 * mMoney;
        }
        // The inner call takes mSrcMoney and the trimmed amount, the outer one takes the full
        // total and that result, so the display is derived from mAllMoneyStr rather than from the
        // trimmed amount alone.
        String money = NumberUtils.sub(mAllMoneyStr, NumberUtils.sub(mSrcMoney + "", mMoney + ""));
        tv_money.setText(money);
        // For 123.45 at sel 5, boxes 0 and 1 are unchecked as leading zeros, boxes 2 to 4 are
        // checked as kept digits, and 5 and 6 are unchecked as dropped. An all-zero amount leaves
        // index at 7, so no box is checked.
        int index = mMoneyList.length;
        //先处理前置0
        for (int i = 0; i < mMoneyList.length; i++) {
            if (mMoneyList[i] == 0) {
                showValue(i, false);
            } else if (mMoneyList[i] > 0) {
                index = i;
                break;
            }
        }
        //处理需要的数据
        for (int i = index; i < mCutIndex; i++) {
            //显示
            showValue(i, true);
        }
        //不需要的数据清零
        for (int i = Math.max(index, mCutIndex); i < 7; i++) {
            showValue(i, false);
        }
        cb_num0.setOnCheckedChangeListener(this);
        cb_num1.setOnCheckedChangeListener(this);
        cb_num2.setOnCheckedChangeListener(this);
        cb_num3.setOnCheckedChangeListener(this);
        cb_num4.setOnCheckedChangeListener(this);
        cb_num5.setOnCheckedChangeListener(this);
        cb_num6.setOnCheckedChangeListener(this);
    }

    /**
     * Maps a digit index to its box; indexes outside 0 to 6 change nothing.
     */
    private void showValue(int i, boolean isChecked) {

        switch (i) {
            case 0:
                cb_num0.setChecked(isChecked);
                break;
            case 1:
                cb_num1.setChecked(isChecked);
                break;
            case 2:
                cb_num2.setChecked(isChecked);
                break;
            case 3:
                cb_num3.setChecked(isChecked);
                break;
            case 4:
                cb_num4.setChecked(isChecked);
                break;
            case 5:
                cb_num5.setChecked(isChecked);
                break;
            case 6:
                cb_num6.setChecked(isChecked);
                break;
        }

    }

    /**
     * Applies the saved auto-trim to an amount without any UI. When auto-trim is off, the amount
     * is returned unchanged. The digit split follows bindView: the digits are taken from the
     * absolute value and the sign is put back at the end. Unlike the popup's callers, which pass
     * it only the last five whole digits, this takes the whole amount: the digits above the five
     * units are kept as they are.
     */
    public static double CacalMoney(Context context, double money) {
        // Reads the settings through a new JustSP on each call, so it reflects the latest commit.
        JustSP mSp = new JustSP(context);
        if (mSp.getJustSettingBoolean(MoneyPopu.AUTO_CUT, false)) {

            int mCutIndex = Integer.parseInt(mSp.getJustSetting(MoneyPopu.CUT_INDEX, "7"));
            int mCutType = Integer.parseInt(mSp.getJustSetting(MoneyPopu.CUT_TYPE, "0"));
            int[] mMoneyList = new int[7];
            double srcMoney = money;
            money = Math.abs(money);

            int isize = (int) money;
            double dsize = money - (int) money;
            // The remainder by 100000 keeps only the last five whole digits for the seven-digit
            // layout; the higher digits are restored below.
            String isize_st = String.format("%05d", isize % 100000);
            String dsize_st = String.format("%.2f", dsize);
            dsize_st = dsize_st.substring(2, 4);
            isize_st += dsize_st;
            isize_st = isize_st.replace(".", "");
            char[] charList = isize_st.toCharArray();

            for (int i = 0; i < 7; i++) {
                mMoneyList[i] = Integer.parseInt(charList[i] + "");
            }
            // Integer division seeds the digits above the five units. For 1234567.89 at cut 3,
            // type 0: the seed is 12, the digits are [3,4,5,6,7,8,9], keeping 3,4,5 gives 12345,
            // four zeros give 123450000 cents, which is 1234500.00.
            money = isize / 100000;
            if (mCutType == 0) {
                for (int i = 0; i < mCutIndex; i++) {
                    money = money * 10 + mMoneyList[i];
                }
                for (int i = mCutIndex; i < 7; i++) {
                    money = money * 10;
                }
            } else if (mCutType == 1) {
                for (int i = 0; i < mCutIndex; i++) {
                    money = money * 10 + mMoneyList[i];
                }
                for (int i = mCutIndex; i < 7; i++) {
                    if (mMoneyList[i] > 0) {
                        money += 1;
                        break;
                    }
                }
                for (int i = mCutIndex; i < 7; i++) {
                    money = money * 10;
                }
            } else if (mCutType == 2) {
                for (int i = 0; i < mCutIndex; i++) {
                    money = money * 10 + mMoneyList[i];
                }
                //本位大于等于5加1
                if (mCutIndex < 7 && mMoneyList[mCutIndex] >= 5) {
                    money += 1;
                }
                for (int i = mCutIndex; i < 7; i++) {
                    money = money * 10;
                }
            }
            money = money / 100;
            // The sign removed above is put back, as changeValue does.
            if (srcMoney < 0) {
                money = -1 * money;
            }
        }
        return money;
    }

    /**
     * Receives the final amount, either parsed from the displayed total or converted from the
     * custom dialog's result.
     */
    public interface OnMoneyEditCommitListener {
        void onCommit(double money);
    }


}
