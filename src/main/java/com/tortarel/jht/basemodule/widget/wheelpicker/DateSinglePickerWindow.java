/*
 * Bottom dialog with one wheel date picker on a single ViewPager page, whose tab title is a label
 * plus the selected value. onCreate inflates the layout, init wires cancel and commit,
 * initDatePicker builds the page and seeds the wheel with the current date and time, and initParas
 * sizes the window. On commit, the picked string is checked against the current time unless
 * setCanOverNowTime(true) was called. It is then passed to the listener and the dialog is
 * dismissed. initDate can later replace the label and the wheel's value after a short delay.
 */
package com.tortarel.jht.basemodule.widget.wheelpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.widget.wheelpicker.widgets.WheelDatePicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择时间 年月日时分秒
 */
public class DateSinglePickerWindow extends Dialog {
    private final OnDateSingleSelectedListener onDateSelectedListener;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private WheelDatePicker pickerStart;
    private MAdapter mAdapter;

    /**
     * Passed to the wheel in initPicker during onCreate, so only the constructor can set it; the
     * two-argument constructor keeps it true.
     */
    private boolean showHMS = true;
    /**
     * When false, commit rejects any pick for which the comparison against the current time
     * returns true; it must be set before commit is tapped.
     */
    private boolean canOverNowTime = false;
    /**
     * Prefix of the tab title; initDate replaces it, so later wheel callbacks build titles with
     * the new label.
     */
    private String mTitle = "开单时间：";

    private List<View> viewList = new ArrayList<>();
    /**
     * Filled at construction with the label and the current time in YMDHMS format; it has one
     * entry because there is one page.
     */
    private String[] titleArray = {mTitle + DateUtil.getNextDay(DateUtil.YMDHMS, 0)};

    public DateSinglePickerWindow(Context context, OnDateSingleSelectedListener onDateSelectedListener) {
        super(context);
        this.onDateSelectedListener = onDateSelectedListener;
    }

    public DateSinglePickerWindow(Context context, boolean showHMS, OnDateSingleSelectedListener onDateSelectedListener) {
        super(context);
        this.showHMS = showHMS;
        this.onDateSelectedListener = onDateSelectedListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_date_picker);
        // init runs first so that viewPager and tabLayout exist when initDatePicker attaches the
        // adapter.
        init();
        initDatePicker();
        initParas();
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                viewList.get(0).requestLayout();
            }
        });
    }

    private void initParas() {
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = ViewUtil.getScreenWidth(getContext());
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }

    private void initDatePicker() {
        View view = getLayoutInflater().inflate(R.layout.layout_datepick, null);
        pickerStart = view.findViewById(R.id.date_picker);
        initPicker(pickerStart);
        viewList.clear();
        viewList.add(view);
        mAdapter = new MAdapter();
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void show() {
        super.show();
        viewPager.setCurrentItem(0, false);
    }

    private void init() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dateStr = pickerStart.getDateStr();
                // Compares the picked string with a freshly formatted current time in YMDHMS
                // format. When this returns true and canOverNowTime is false, a toast is shown and
                // the dialog stays open.
                if (DateUtil.compareDate(dateStr, DateUtil.getNextDay(DateUtil.YMDHMS, 0), DateUtil.YMDHMS)) {
                    if (!canOverNowTime) {
                        ToastUtil.getInstance().showToast("所选时间不能大于当前时间");
                        return;
                    }
                }
                // The listener is called before dismiss, and dismiss happens even when no listener
                // is set.
                if (onDateSelectedListener != null) {
                    onDateSelectedListener.onDateSelected(dateStr);
                }
                dismiss();

            }
        });


    }

    public void setCanOverNowTime(boolean canOverNowTime) {
        this.canOverNowTime = canOverNowTime;
    }

    private void initPicker(WheelDatePicker picker) {
        picker.setShowHMS(showHMS);
        // Each field of the current time comes from formatting with a one-field pattern at offset
        // 0, converted with StringUtil.toInt, so the wheel starts at the present date and time.
        picker.setSelectedYear(StringUtil.toInt(DateUtil.getNextDay("yyyy", 0)));
        picker.setSelectedMonth(StringUtil.toInt(DateUtil.getNextDay("MM", 0)));
        picker.setSelectedDay(StringUtil.toInt(DateUtil.getNextDay("dd", 0)));
        picker.setSelectedHour(StringUtil.toInt(DateUtil.getNextDay("HH", 0)));
        picker.setSelectedMin(StringUtil.toInt(DateUtil.getNextDay("mm", 0)));
        picker.setSelectedSec(StringUtil.toInt(DateUtil.getNextDay("ss", 0)));


        picker.setOnDateSelectedListener(new WheelDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(WheelDatePicker picker, Date date, String dateStr) {
                // Only a callback from pickerStart rewrites the title, using the current mTitle as
                // prefix.
                if (picker == pickerStart) {
                    titleArray[0] = mTitle + dateStr;
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Does nothing before onCreate, since pickerStart is still null then. The update is posted to
     * the picker's view and runs on the UI thread 50 ms later. The input is split on a space into
     * a date part and a time part. The date part is split on "-" and the time part on ":", and
     * each applies only when it yields three pieces.
     */
    public void initDate(final String title, final String startDate) {
        if (pickerStart != null) {
            pickerStart.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!StringUtil.isEmpty(startDate)) {
                        String ymd = startDate;
                        String hms = "";
                        if (ymd.contains(" ")) {
                            ymd = startDate.split(" ")[0];
                            hms = startDate.split(" ")[1];
                        }
                        String[] split = ymd.split("-");
                        if (split != null && split.length == 3) {
                            pickerStart.setSelectedYear(StringUtil.toInt(split[0]));
                            pickerStart.setSelectedMonth(StringUtil.toInt(split[1]));
                            pickerStart.setSelectedDay(StringUtil.toInt(split[2]));
                        }
                        // Without a space the time string is empty, and splitting it gives one
                        // piece, so the time wheels keep their values and only the date changes.
                        String[] hmsSplit = hms.split(":");
                        if (split != null && hmsSplit.length == 3) {
                            pickerStart.setSelectedHour(StringUtil.toInt(hmsSplit[0]));
                            pickerStart.setSelectedMin(StringUtil.toInt(hmsSplit[1]));
                            pickerStart.setSelectedSec(StringUtil.toInt(hmsSplit[2]));
                        }

                    }
                    mTitle = title;

                    // The title is built from the raw startDate even when it was empty or failed
                    // to parse, so the label and the wheel can show different values.
                    titleArray[0] = title + startDate;

                    mAdapter.notifyDataSetChanged();
                }
            }, 50);
        }

    }

    public interface OnDateSingleSelectedListener {
        void onDateSelected(String dateTime);
    }

    /**
     * Same caching adapter as the range picker: the single prebuilt view is added and removed
     * rather than inflated per page.
     */
    public class MAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            return titleArray[position];
        }
    }
}
