/*
 * Date and hour picker popup: initView presets the wheels to today at 12:00 with whole-hour
 * labels, cancel and close only dismiss, and commit dismisses and then sends the picked string to
 * the listener type declared in MarkLessGoodsPopu, possibly with its year moved forward by one.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.example.purchaselibrary.R;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.widget.wheelpicker.widgets.WheelDatePicker;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;

import java.util.ArrayList;

public class SelfDatePopu extends BasePopu {
    private WheelDatePicker mDatePicker;

    public SelfDatePopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_self_date;
    }

    @Override
    protected void initView() {
        mDatePicker = (WheelDatePicker) findViewById(R.id.date_picker);
        // The hour labels replace the wheel's hour values before the current year, month and day
        // are selected; each part comes from DateUtil.getNextDay with 0 as its second argument and
        // is parsed to int.
        mDatePicker.setShowMDH();
        mDatePicker.getWheelHourPicker().setHourArray(getHoursArray());
        mDatePicker.setYear(StringUtil.toInt(DateUtil.getNextDay("yyyy", 0)));
        mDatePicker.setSelectedMonth(StringUtil.toInt(DateUtil.getNextDay("MM", 0)));
        mDatePicker.setSelectedDay(StringUtil.toInt(DateUtil.getNextDay("dd", 0)));
        mDatePicker.setSelectedHour(12);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确定
                dismiss();
                if (onReceiveDateListener != null) {
                    String nextDate = mDatePicker.getDateStr();
                    // When DateUtil.compareDate returns true for the current time against the
                    // picked string in the yyyy-MM-dd HH:mm pattern, the first four characters are
                    // read as a year and replaced by that year plus one, keeping the rest; strings
                    // of five characters or fewer pass on unchanged.
                    if (DateUtil.compareDate(DateUtil.getNowTime("yyyy-MM-dd HH:mm"), nextDate, "yyyy-MM-dd HH:mm")) {
                        if (nextDate.length() > 5) {
                            nextDate = (StringUtil.toInt(nextDate.substring(0, 4)) + 1) + nextDate.substring(4, nextDate.length());
                        }
                    }
                    onReceiveDateListener.onReceiveDate(nextDate);
                }
            }
        });
    }

    MarkLessGoodsPopu.OnReceiveDateListener onReceiveDateListener;

    public void setOnReceiveDateListener(MarkLessGoodsPopu.OnReceiveDateListener onReceiveDateListener) {
        this.onReceiveDateListener = onReceiveDateListener;
    }

    /**
     * Builds 24 labels from 00:00 to 23:00; hours below 10 get a leading zero, so 5 becomes 05:00
     * while 12 stays 12:00.
     */
    private ArrayList<String> getHoursArray() {
        ArrayList<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            String hourStr = i + ":00";
            if (i < 10)
                hourStr = "0" + hourStr;
            hours.add(hourStr);
        }
        return hours;
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
    }
}
