/*
 * Bottom dialog for picking a date range in two steps, start then end. A ViewPager holds two wheel
 * date pickers, and a TabLayout titles each page with its current date. onCreate inflates the
 * layout, init wires the buttons and page listener, initDatePicker builds the pages and seeds the
 * wheels through initDate, and initParas plus the window tweaks size the dialog. The commit button
 * first moves from the start page to the end page. On the end page it checks the optional day span
 * and the order of the dates before dismissing and reporting both strings.
 */
package com.tortarel.jht.basemodule.widget.wheelpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.widget.wheelpicker.widgets.WheelDatePicker;

import java.util.ArrayList;
import java.util.List;

public class DatePickerWindow extends Dialog {
    /**
     * Defaults for the two-argument constructor, produced by DateUtil.getNextDay in the YMD format
     * with offsets -6 and 0. The other constructors overwrite both, and initDate replaces empty
     * values.
     */
    private String startDate = DateUtil.getNextDay(DateUtil.YMD, -6);
    private String endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
    private final OnDateSelectedListener onDateSelectedListener;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MButton mCommitBtn;
    private WheelDatePicker pickerStart, pickerEnd;
    private MAdapter mAdapter;
    /**
     * Commit button labels applied in onPageSelected, startBtnStr for page 0 and endBtnStr for
     * page 1; a change takes effect at the next page change.
     */
    public String startBtnStr = "确认", endBtnStr = "确认";
    /**
     * The span check runs only when this is greater than zero, so the default -1 disables it for
     * the constructors without a rangDays argument.
     */
    private int rangDays = -1;  //跨越时间不能超过天数

    private final List<View> viewList = new ArrayList<>();
    /**
     * Tab titles indexed by page and read by MAdapter.getPageTitle; initDate and each wheel's
     * selection callback rewrite the entries.
     */
    private final String[] titleArray = {DateUtil.getNextDay(DateUtil.YMD, 0) + " 开始", DateUtil.getNextDay(DateUtil.YMD, 0) + " 结束"};


    public DatePickerWindow(Context context, OnDateSelectedListener onDateSelectedListener) {
        super(context);
        this.onDateSelectedListener = onDateSelectedListener;
    }

    public DatePickerWindow(Context context, String startDate, String endDate,  int rangDays, OnDateSelectedListener onDateSelectedListener) {
        super(context);
        this.startDate = startDate;
        this.endDate = endDate;
        this.rangDays = rangDays;
        this.onDateSelectedListener = onDateSelectedListener;
    }

    public DatePickerWindow(Context context, String startDate, String endDate, OnDateSelectedListener onDateSelectedListener) {
        super(context);
        this.startDate = startDate;
        this.endDate = endDate;
        this.onDateSelectedListener = onDateSelectedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first so that viewPager and tabLayout exist before initDatePicker sets the
        // adapter on them.
        setContentView(R.layout.layout_date_picker);
        init();
        initDatePicker();
        initParas();
        setOnShowListener(di -> viewList.get(0).requestLayout());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        //设置宽度
        WindowManager.LayoutParams attributes = window.getAttributes();
        // This runs after initParas, so the final width is MATCH_PARENT rather than the screen
        // width set there.
        attributes.width =  WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);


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
        View viewStart = getLayoutInflater().inflate(R.layout.layout_datepick, null);
        View viewEnd = getLayoutInflater().inflate(R.layout.layout_datepick, null);
        pickerStart = viewStart.findViewById(R.id.date_picker);
        pickerEnd = viewEnd.findViewById(R.id.date_picker);
        // Runs before mAdapter is created, which is why initDate tests mAdapter for null; the
        // titles it writes are picked up when the adapter is set below.
        initDate(startDate, endDate);
        initPicker(pickerStart);
        initPicker(pickerEnd);
        viewList.clear();
        viewList.add(viewStart);
        viewList.add(viewEnd);
        mAdapter = new MAdapter();
        viewPager.setAdapter(mAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles and by default
        // rebuilds them whenever the adapter reports a data change, which is how title updates
        // reach the tabs.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void show() {
        super.show();
        // Every show opens on the start page, even if the dialog was last dismissed on the end
        // page.
        viewPager.setCurrentItem(0, false);
    }

    private void init() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        mCommitBtn = findViewById(R.id.btn_commit);
        findViewById(R.id.btn_cancel).setOnClickListener(view -> {
            dismiss();
        });
        mCommitBtn.setOnClickListener(view -> {
            // A tap on the start page only advances to the end page; validation happens from the
            // end page.
            if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(1, true);
            } else {
                String dateFrom = pickerStart.getDateStr(),
                        dateTo = pickerEnd.getDateStr();
                if(rangDays>0){
                    // The span is checked before the order of the dates, so a range that is both
                    // too long and reversed gets the span toast.
                    int diffDays = DateUtil.getDiscrepantDays(dateFrom, dateTo);
                    if(diffDays>rangDays) {
                        ToastUtil.getInstance().showToast("时间跨度不能超过"+rangDays+"天");
                        return;
                    }
                }
                // Only when DateUtil.compareDate(dateTo, dateFrom) returns true is the dialog
                // dismissed and the listener called with the start string first. Otherwise a toast
                // is shown and the dialog stays open.
                if (DateUtil.compareDate(dateTo, dateFrom)) {
                    dismiss();
                    if (onDateSelectedListener != null) {
                        onDateSelectedListener.onDateSelected(dateFrom, dateTo);
                    }
                } else {
                    ToastUtil.getInstance().showToast("结束时间不能小于开始时间");
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCommitBtn.setText(position == 0 ? startBtnStr : endBtnStr);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setStartBtnStr(String startBtnStr) {
        this.startBtnStr = startBtnStr;
    }

    public void setEndBtnStr(String endBtnStr) {
        this.endBtnStr = endBtnStr;

    }

    private void initPicker(WheelDatePicker picker) {
        // The callback compares the picker it receives with pickerStart to decide which title to
        // rewrite, so one listener body serves both wheels.
        picker.setOnDateSelectedListener((picker1, date, dateStr) -> {


            if (picker1 == pickerStart) {
                titleArray[0] = dateStr + " 开始";
            } else {
                titleArray[1] = dateStr + " 结束";


            }
            mAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Public, but it needs onCreate to have run, because it dereferences pickerStart and
     * pickerEnd. Empty inputs fall back to getNextDay with offset 0. A value reaches its wheel
     * only when splitting on "-" gives exactly three parts, used as year, month and day. Otherwise
     * the wheel keeps its selection, though the tab title still shows the raw string.
     */
    public void initDate(String startDate, String endDate) {
        if (StringUtil.isEmpty(startDate)) {
            startDate = DateUtil.getNextDay(DateUtil.YMD, 0);
        }
        if (StringUtil.isEmpty(endDate)) {
            endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
        }
        if (!StringUtil.isEmpty(startDate)) {
            String[] split = startDate.split("-");
            if (split != null && split.length == 3) {
                pickerStart.setSelectedYear(StringUtil.toInt(split[0]));
                pickerStart.setSelectedMonth(StringUtil.toInt(split[1]));
                pickerStart.setSelectedDay(StringUtil.toInt(split[2]));
            }

        }
        if (!StringUtil.isEmpty(endDate)) {
            String[] split = endDate.split("-");
            if (split != null && split.length == 3) {
                pickerEnd.setSelectedYear(StringUtil.toInt(split[0]));
                pickerEnd.setSelectedMonth(StringUtil.toInt(split[1]));
                pickerEnd.setSelectedDay(StringUtil.toInt(split[2]));
            }
        }
        titleArray[0] = startDate + " 开始";
        titleArray[1] = endDate + " 结束";
        // Null during the first call from initDatePicker; on later calls this refreshes the tab
        // titles.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String dateFrom, String dateTo);
    }

    /**
     * Serves the two prebuilt views from viewList instead of inflating per page, so each page
     * keeps its wheel state for the dialog's lifetime.
     */
    public class MAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Pages are the views themselves, so an identity comparison is enough.
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Adds the cached view and returns it as the page key, matching isViewFromObject.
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
