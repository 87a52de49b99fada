/*
 * Builds a row of six wheels and keeps the selected year in mYear, because the year wheel can be
 * hidden while a date is still needed. Every wheel shares one selection listener from addWheel. A
 * year change recomputes mYear from the wheel position, a year or month change resizes the day
 * wheel through updateDays, and any change reports getDate and getDateStr to the listener. The
 * show flags only toggle visibility in updateVisibility; getDate and getDateStr read the same
 * flags to decide which wheels count and which fields fall back to defaults.
 */
package com.tortarel.jht.basemodule.widget.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tortarel.jht.basemodule.widget.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date wheels side by side: year, month, day, and on request hour, minute and second. The day wheel
 * follows the month's length. getDateStr gives the choice as "yyyy-MM-dd" (with setShowHMS
 * "yyyy-MM-dd HH:mm:ss", with setShowMDH month, day and hour as "yyyy-MM-dd HH:mm" of the hour's
 * label, with setShowNoD "yyyy-MM"); each change is reported to the OnDateSelectedListener.
 */
public class WheelDatePicker extends LinearLayout {

    /**
     * The year wheel runs from 50 years before to 20 years after the current year, 71 entries in
     * all.
     */
    private static final int YEAR_BEFORE = 50;
    private static final int YEAR_AFTER = 20;

    private final WheelPicker mYearPicker;
    private final WheelPicker mMonthPicker;
    private final WheelPicker mDayPicker;
    private final WheelHourPicker mHourPicker;
    private final WheelPicker mMinutePicker;
    private final WheelPicker mSecondPicker;

    /**
     * Year at wheel position 0, so position p stands for mFirstYear + p.
     */
    private final int mFirstYear;
    private boolean mShowHMS = false;
    private boolean mShowMDH = false;
    private boolean mShowNoD = false;
    /**
     * Kept in step with the year wheel by its listener and by setSelectedYear. It is read directly
     * because the wheel may be hidden.
     */
    private int mYear;
    private OnDateSelectedListener mOnDateSelectedListener;

    public interface OnDateSelectedListener {
        void onDateSelected(WheelDatePicker picker, Date date, String dateStr);
    }

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        mYear = now.get(Calendar.YEAR);
        mFirstYear = mYear - YEAR_BEFORE;
        mYearPicker = addWheel(numbers(mFirstYear, mYear + YEAR_AFTER, "%d"));
        mMonthPicker = addWheel(numbers(1, 12, "%02d"));
        mDayPicker = addWheel(numbers(1, 31, "%02d"));
        mHourPicker = new WheelHourPicker(context);
        addWheel(mHourPicker);
        mMinutePicker = addWheel(numbers(0, 59, "%02d"));
        mSecondPicker = addWheel(numbers(0, 59, "%02d"));
        // The month is set before the day, so the day wheel already has the chosen month's length
        // when the day position is applied.
        setSelectedYear(mYear);
        setSelectedMonth(now.get(Calendar.MONTH) + 1);
        setSelectedDay(now.get(Calendar.DAY_OF_MONTH));
        updateVisibility();
    }

    private static List<String> numbers(int from, int to, String format) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Locale.ROOT keeps the digits ASCII whatever the device locale.
            list.add(String.format(Locale.ROOT, format, i));
        }
        return list;
    }

    private WheelPicker addWheel(List<String> data) {
        WheelPicker picker = new WheelPicker(getContext());
        picker.setData(data);
        return addWheel(picker);
    }

    private WheelPicker addWheel(WheelPicker picker) {
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // One listener serves every wheel, and identity checks on p decide what else must change
        // before the listener is told.
        picker.setOnItemSelectedListener((p, data, position) -> {
            if (p == mYearPicker) {
                // With mFirstYear 50 years back, position 50 is the current year.
                mYear = mFirstYear + position;
            }
            if (p == mYearPicker || p == mMonthPicker) {
                updateDays();
            }
            notifySelected();
        });
        return picker;
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The month position is 0-based, as Calendar months are. clear() drops the current time so
        // that only year, month and day 1 count.
        calendar.set(mYear, mMonthPicker.getCurrentItemPosition(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = mDayPicker.getCurrentItemPosition();
        // The day list is rebuilt only when its length changes. For example, moving to February of
        // a leap year gives 29 days, and a day position of 30 (the 31st) becomes min(30, 28), the
        // 29th.
        if (mDayPicker.getData().size() != days) {
            mDayPicker.setData(numbers(1, days, "%02d"));
            mDayPicker.setSelectedItemPosition(Math.min(day, days - 1));
        }
    }

    private void updateVisibility() {
        // The flags act independently: setShowMDH hides the year, setShowNoD hides the day, and
        // the hour wheel shows for either HMS or MDH.
        mYearPicker.setVisibility(mShowMDH ? GONE : VISIBLE);
        mDayPicker.setVisibility(mShowNoD ? GONE : VISIBLE);
        mHourPicker.setVisibility(mShowHMS || mShowMDH ? VISIBLE : GONE);
        mMinutePicker.setVisibility(mShowHMS ? VISIBLE : GONE);
        mSecondPicker.setVisibility(mShowHMS ? VISIBLE : GONE);
    }

    private void notifySelected() {
        if (mOnDateSelectedListener != null) {
            mOnDateSelectedListener.onDateSelected(this, getDate(), getDateStr());
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mOnDateSelectedListener = listener;
    }

    /** Adds hour, minute and second wheels (or takes them away). */
    public void setShowHMS(boolean showHMS) {
        mShowHMS = showHMS;
        updateVisibility();
    }

    /** Month, day and hour only; the year is the one given with setYear. */
    public void setShowMDH() {
        mShowMDH = true;
        updateVisibility();
    }

    /** Year and month only. */
    public void setShowNoD() {
        mShowNoD = true;
        updateVisibility();
    }

    public WheelHourPicker getWheelHourPicker() {
        return mHourPicker;
    }

    /** The year used while the year wheel is hidden (setShowMDH). */
    public void setYear(int year) {
        setSelectedYear(year);
    }

    public void setSelectedYear(int year) {
        int position = year - mFirstYear;
        // Years outside the wheel's range are ignored and leave mYear unchanged.
        if (position < 0 || position >= mYearPicker.getData().size()) {
            return;
        }
        mYear = year;
        mYearPicker.setSelectedItemPosition(position);
        // The days must be resized because February's length depends on the year.
        updateDays();
    }

    public void setSelectedMonth(int month) {
        // Months are 1-based here but 0-based as positions, so 1 selects the first entry.
        mMonthPicker.setSelectedItemPosition(month - 1);
        updateDays();
    }

    public void setSelectedDay(int day) {
        mDayPicker.setSelectedItemPosition(day - 1);
    }

    public void setSelectedHour(int hour) {
        // Hour, minute and second values map straight to positions, since those wheels start at 0.
        mHourPicker.setSelectedItemPosition(hour);
    }

    public void setSelectedMin(int minute) {
        mMinutePicker.setSelectedItemPosition(minute);
    }

    public void setSelectedSec(int second) {
        mSecondPicker.setSelectedItemPosition(second);
    }

    private Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Fields whose wheels are hidden fall back to defaults. Without a day wheel the day is 1;
        // the hour is 0 unless HMS or MDH is set; minute and second are 0 unless HMS is set.
        calendar.set(mYear, mMonthPicker.getCurrentItemPosition(), mShowNoD ? 1 : mDayPicker.getCurrentItemPosition() + 1,
                mShowHMS || mShowMDH ? mHourPicker.getCurrentHour() : 0,
                mShowHMS ? mMinutePicker.getCurrentItemPosition() : 0,
                mShowHMS ? mSecondPicker.getCurrentItemPosition() : 0);
        return calendar.getTime();
    }

    public String getDateStr() {
        int month = mMonthPicker.getCurrentItemPosition() + 1;
        // The checks run in order, so setShowNoD wins over setShowHMS, which wins over setShowMDH.
        if (mShowNoD) {
            return String.format(Locale.ROOT, "%d-%02d", mYear, month);
        }
        String date = String.format(Locale.ROOT, "%d-%02d-%02d", mYear, month, mDayPicker.getCurrentItemPosition() + 1);
        if (mShowHMS) {
            return date + String.format(Locale.ROOT, " %02d:%02d:%02d", mHourPicker.getCurrentHour(),
                    mMinutePicker.getCurrentItemPosition(), mSecondPicker.getCurrentItemPosition());
        }
        if (mShowMDH) {
            // In the month-day-hour mode the hour comes from its label. A label without a colon
            // gets ":00", so "08" becomes "08:00", while "08:30" stays as it is.
            String label = mHourPicker.getCurrentHourLabel();
            return date + " " + (label.contains(":") ? label : label + ":00");
        }
        return date;
    }
}
