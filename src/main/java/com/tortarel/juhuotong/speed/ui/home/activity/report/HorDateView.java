/*
 * Shows a date-period selector: a mode label, a horizontal strip of selectable days, weeks or
 * months ending at offset 0, and a text line that replaces the strip for a fixed or picked range.
 * The mode popup sets TYPE and either rebuilds the strip through initDaysDate, initWeekDate or
 * initMonthDate, or sends a preset or picked range through setCustomData. A strip tap, a rebuild
 * with isCheckLatestDate true, or setCustomData reports the result to OnDateChooseListener as a
 * type, a begin date and an end date. initData, getCheckPosition and getScrollOffset let a host
 * restore an earlier mode, selection and scroll position without calling the listener.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.HorDateAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.report.DateModel;
import com.tortarel.juhuotong.speed.ui.home.popu.DropMenu2Popu;

import java.util.ArrayList;
import java.util.List;

/**
 * The context must be an Activity, because the mode popup casts getContext() to Activity.
 */
public class HorDateView extends LinearLayout {
    private TextView mDateText;
    private TextView mCustomDate;
    private RecyclerView mRecycleView;
    private HorDateAdapter mAdapter;
    private String mStartDate;
    private String mEndDate;
    /**
     * Sets the strip lengths. The last entry of each strip is offset 0 and the first is offset 1 -
     * MAX, so the 366 days run from 365 days back to offset 0.
     */
    private int MAX_DAYS = 366;
    private int MAX_WEEKS = 55;
    private int MAX_MONTHS = 12;
    /**
     * Holds the current strip mode. This class sets it to Day, Week, Month or Custom, but initData
     * may store any other string.
     */
    public String TYPE = "Day";
    /**
     * When true, the 近7天 and 近30天 presets end the day before today instead of on today.
     */
    private boolean notIncludeToday = false;

    public void setNotIncludeToday(boolean notIncludeToday) {
        this.notIncludeToday = notIncludeToday;
    }

    public HorDateView(Context context) {
        super(context);
        init(context);
    }

    public HorDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HorDateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_hor_date, this);
        mDateText = findViewById(R.id.tv_date);
        mRecycleView = findViewById(R.id.rv_date_hor);
        mCustomDate = findViewById(R.id.tv_custom_date);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Stacking from the end keeps the newest entries, which come last in each list, against
        // the right edge.
        mLinearLayoutManager.setStackFromEnd(true);
        mRecycleView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new HorDateAdapter();
        mAdapter.bindToRecyclerView(mRecycleView);
        view.findViewById(R.id.btn_date).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateSortPopu();
            }
        });
        mCustomDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerWindow();
            }
        });
        // Runs during construction, before a listener can be set. The newest day is checked and
        // scrolled to, but nothing is reported.
        initDaysDate(true);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<DateModel> data = mAdapter.getData();
                // Ignores a position that falls outside the current list.
                if (data == null || position <= -1 || position >= data.size()) {
                    return;
                }
                CheckBox cb = (CheckBox) view;
                // Keeps a single selection. A newly checked box records its position and unchecks
                // the box that was checked before it.
                if (cb.isChecked()) {
                    mAdapter.checkPosition = position;
                    if (mAdapter.lastCheckBox != null && mAdapter.lastCheckBox != cb) {
                        if (mAdapter.lastCheckBox.isChecked()) {
                            mAdapter.lastCheckBox.setChecked(false);
                        }
                    }
                    mAdapter.lastCheckBox = cb;
                } else if (!cb.isChecked()) {
                    if (position == mAdapter.checkPosition) {
                        cb.setChecked(true);
                    }
                }
                // Fires after either branch for the tapped position, using the current TYPE.
                if (onDateChooseListener != null) {
                    onDateChooseListener.onDateChoose(TYPE, data.get(position).beginDate, data.get(position).endDate);
                }
            }
        });
    }

    DropMenu2Popu mDateSortPopu;
    DatePickerWindow datePickerWindow;

    /**
     * 时间筛选弹出列表
     */
    private void showDateSortPopu() {
        // The popup is built once and reused. Later calls only refresh the checked item and show
        // it again.
        if (mDateSortPopu == null) {
            mDateSortPopu = new DropMenu2Popu((Activity) getContext());
            mDateSortPopu.addDimView(null);
            mDateSortPopu.initItems("按天", "按周", "按月", "近7天", "近30天", "自定义");
            mDateSortPopu.setTag("排序");
            mDateSortPopu.setOnItemClickListener(new DropMenu2Popu.onItemClickListener() {
                @Override
                public void onItemClick(String name, String value) {
                    // For 自定义 the old label stays in place here, because setCustomData sets the
                    // label only after the picker returns a range.
                    if (!name.equals("自定义")) {
                        mDateText.setText(name);
                    }
                    if (name.equals("按天")) {
                        TYPE = "Day";
                        initDaysDate(true);
                    } else if (name.equals("按周")) {
                        TYPE = "Week";
                        initWeekDate(true);
                    } else if (name.equals("按月")) {
                        TYPE = "Month";
                        initMonthDate(true);
                    } else if (name.equals("近7天")) {
                        // Offsets count days from today. -7..-1 gives the seven days ending
                        // yesterday, and -6..0 gives the seven days ending today.
                        if (notIncludeToday) {
                            setCustomData(DateUtil.getNextDay(DateUtil.YMD, -7), DateUtil.getNextDay(DateUtil.YMD, -1), "近7天");
                        } else {
                            setCustomData(DateUtil.getNextDay(DateUtil.YMD, -6), DateUtil.getNextDay(DateUtil.YMD, 0), "近7天");
                        }
                    } else if (name.equals("近30天")) {
                        // Uses the same rule for thirty days: -30..-1 or -29..0, each thirty days
                        // counted inclusively.
                        if (notIncludeToday) {
                            setCustomData(DateUtil.getNextDay(DateUtil.YMD, -30), DateUtil.getNextDay(DateUtil.YMD, -1), "近30天");
                        } else {
                            setCustomData(DateUtil.getNextDay(DateUtil.YMD, -29), DateUtil.getNextDay(DateUtil.YMD, 0), "近30天");
                        }
                    } else {
                        showDatePickerWindow();
                    }
                }
            });
            mDateSortPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
        mDateText.setSelected(true);
        // Marks the popup entry whose name matches the current label text.
        mDateSortPopu.setCheckItem(mDateText.getText().toString());
        mDateSortPopu.getmEasyPopup().showAsDropDown((View) mDateText.getParent());
    }

    private void initDaysDate(boolean isCheckLatestDate) {
        List<DateModel> dateModels = new ArrayList<>();
        for (int i = 0; i < MAX_DAYS; i++) {
            // The offset runs from -365 at i = 0 to 0 at i = 365. Items are therefore ordered
            // oldest first, and the last one is offset 0.
            String date = DateUtil.getNextDay("yyyy-MM-dd", -MAX_DAYS + 1 + i);
            String label = DateUtil.getNextDay("MM.dd", -MAX_DAYS + 1 + i);
            // A day item uses the same date for its begin and its end.
            dateModels.add(new DateModel(date, date, label));
        }
        // With false, the adapter keeps its previous checkPosition and nothing is reported, which
        // leaves initData free to set its own selection.
        if (isCheckLatestDate) {
            mAdapter.setCheckPosition(dateModels.size() - 1);
        }
        mAdapter.setNewData(dateModels);
        if (isCheckLatestDate) {
            mRecycleView.getLayoutManager().scrollToPosition(dateModels.size() - 1);
        }
        mCustomDate.setVisibility(View.GONE);
        mRecycleView.setVisibility(View.VISIBLE);
        if (onDateChooseListener != null && isCheckLatestDate) {
            onDateChooseListener.onDateChoose(TYPE, dateModels.get(dateModels.size() - 1).beginDate, dateModels.get(dateModels.size() - 1).endDate);
        }
    }

    private void initWeekDate(boolean isCheckLatestDate) {
        List<DateModel> dateModels = new ArrayList<>();
        for (int i = 0; i < MAX_WEEKS; i++) {
            // Offsets run from -54 to 0 in week steps. The label joins both ends as MM.dd-MM.dd.
            String date = DateUtil.getNextMonday("yyyy-MM-dd", -MAX_WEEKS + 1 + i);
            String endDate = DateUtil.getNextSunday("yyyy-MM-dd", -MAX_WEEKS + 1 + i);
            String label = DateUtil.getNextMonday("MM.dd", -MAX_WEEKS + 1 + i) + "-" + DateUtil.getNextSunday("MM.dd", -MAX_WEEKS + 1 + i);
            dateModels.add(new DateModel(date, endDate, label));
        }
        if (isCheckLatestDate) {
            mAdapter.setCheckPosition(dateModels.size() - 1);
        }
        mAdapter.setNewData(dateModels);
        if (isCheckLatestDate) {
            mRecycleView.getLayoutManager().scrollToPosition(dateModels.size() - 1);
        }
        mCustomDate.setVisibility(View.GONE);
        mRecycleView.setVisibility(View.VISIBLE);
        if (onDateChooseListener != null && isCheckLatestDate) {
            onDateChooseListener.onDateChoose(TYPE, dateModels.get(dateModels.size() - 1).beginDate, dateModels.get(dateModels.size() - 1).endDate);
        }
    }

    private void initMonthDate(boolean isCheckLatestDate) {
        List<DateModel> dateModels = new ArrayList<>();
        for (int i = 0; i < MAX_MONTHS; i++) {
            // Offsets run from -11 to 0 in month steps. Each item spans from the first day to the
            // last day of its month.
            String date = DateUtil.getNextMonthFirstDay("yyyy-MM-dd", -MAX_MONTHS + 1 + i);
            String endDate = DateUtil.getNextMonthEndDay("yyyy-MM-dd", -MAX_MONTHS + 1 + i);
            String label = DateUtil.getNextMonthFirstDay("yyyy.MM ", -MAX_MONTHS + 1 + i);
            dateModels.add(new DateModel(date, endDate, label));
        }
        if (isCheckLatestDate) {
            mAdapter.setCheckPosition(dateModels.size() - 1);
        }
        mAdapter.setNewData(dateModels);
        if (isCheckLatestDate) {
            mRecycleView.getLayoutManager().scrollToPosition(dateModels.size() - 1);
        }
        mCustomDate.setVisibility(View.GONE);
        mRecycleView.setVisibility(View.VISIBLE);
        if (onDateChooseListener != null && isCheckLatestDate) {
            onDateChooseListener.onDateChoose(TYPE, dateModels.get(dateModels.size() - 1).beginDate, dateModels.get(dateModels.size() - 1).endDate);
        }
    }

    /**
     * Restores a saved state without calling the listener. beginDate and endDate are stored for
     * the picker, and for non-strip types they are also shown as text.
     */
    public void initData(String type, int checkPosition, String beginDate, String endDate, final int scrollX) {
        this.mStartDate = beginDate;
        this.mEndDate = endDate;
        if (StringUtil.isEmpty(type)) {
            type = "Day";
        }
        TYPE = type;
        switch (type) {
            case "Day":
                mDateText.setText("按天");
                initDaysDate(false);
                break;
            case "Week":
                mDateText.setText("按周");
                initWeekDate(false);
                break;
            case "Month":
                mDateText.setText("按月");
                initMonthDate(false);
                break;
            case "Custom":
                mDateText.setText("自定义");
                mCustomDate.setText(beginDate.replace("-", ".") + " - " + endDate.replace("-", "."));
                mCustomDate.setVisibility(View.VISIBLE);
                mRecycleView.setVisibility(View.GONE);
                break;
            // Any other type, such as a preset title that setCustomData passed to the listener, is
            // shown as the label with its range in text form.
            default:
                mDateText.setText(type);
                mCustomDate.setText(beginDate.replace("-", ".") + " - " + endDate.replace("-", "."));
                mCustomDate.setVisibility(View.VISIBLE);
                mRecycleView.setVisibility(View.GONE);
                break;
        }
        // A positive value counts back from the end of the current list: with 366 days, 5 becomes
        // 360. Zero and negative values are used as they are. For Custom and other types, the list
        // is whichever strip was built last.
        if (checkPosition > 0) {
            checkPosition = mAdapter.getData().size() - 1 - checkPosition;
        }
        mAdapter.setCheckPosition(checkPosition);
        mAdapter.notifyDataSetChanged();
        // The 300 ms delay lets the rebuilt list lay out before the saved horizontal offset is
        // replayed. scrollX is expected to come from getScrollOffset; 0 (none saved) keeps the
        // list at its newest dates.
        mRecycleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollX > 0) mRecycleView.smoothScrollBy(scrollX - getScrollOffset(), 0);
            }
        },300);

    }

    private void showDatePickerWindow() {
        if (datePickerWindow == null) {
            // Created once, with today as both initial dates. Later calls reuse this window and
            // its callback.
            datePickerWindow = new DatePickerWindow(getContext(), DateUtil.getNextDay(DateUtil.YMD, 0), DateUtil.getNextDay(DateUtil.YMD, 0), new DatePickerWindow.OnDateSelectedListener() {
                @Override
                public void onDateSelected(String beginDate, String endDate) {
                    // A range longer than 731 days, as measured by getDiscrepantDays, is rejected
                    // with a toast and leaves the current state unchanged.
                    if (DateUtil.getDiscrepantDays(beginDate, endDate) > 731) {
                        ToastUtil.getInstance().showToast("时间跨度不能超过2年");
                        return;
                    }
                    setCustomData(beginDate, endDate, "自定义");
                }
            });
        }
        datePickerWindow.show();
        // Once the window is showing, the picker is reset to the range that initData or
        // setCustomData stored last.
        mDateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                datePickerWindow.initDate(mStartDate, mEndDate);
            }
        }, 50);
    }

    /**
     * Shared end point for preset and picked ranges. It switches to the text display, sets TYPE to
     * Custom and reports the range.
     */
    private void setCustomData(String beginDate, String endDate, String title) {
        this.mStartDate = beginDate;
        this.mEndDate = endDate;
        TYPE = "Custom";
        this.mDateText.setText(title);
        this.mCustomDate.setText(beginDate.replace("-", ".") + " - " + endDate.replace("-", "."));
        this.mCustomDate.setVisibility(View.VISIBLE);
        this.mRecycleView.setVisibility(View.GONE);
        // The listener gets title as its type unless title equals day, month or custom in any
        // letter case, in which case it gets TYPE. The titles passed within this class (近7天, 近30天,
        // 自定义) don't match, so they reach the listener unchanged.
        if (title.equalsIgnoreCase("day") || title.equalsIgnoreCase("month") || title.equalsIgnoreCase("Custom")) {
            title = TYPE;
        }
        if (onDateChooseListener != null)
            onDateChooseListener.onDateChoose(title, beginDate, endDate);
    }

    /**
     * Returns how far the strip has scrolled horizontally, in pixels, assuming every item has the
     * first visible item's width. Returns 0 when no item is laid out.
     */
    public int getScrollOffset() {
        int offSet = 0;
        LinearLayoutManager recyclerViewLayoutManager = (LinearLayoutManager) mRecycleView.getLayoutManager();
        //获取第一项
        int position = recyclerViewLayoutManager.findFirstVisibleItemPosition();
        if (position == -1) return 0;
        //获取该Item的视图
        View firstVisibleChildView = recyclerViewLayoutManager.findViewByPosition(position);
        if (null == firstVisibleChildView) {
            return offSet;
        }
        int itemWidth = firstVisibleChildView.getWidth();
        int itemRight = firstVisibleChildView.getRight();
        // Adds the width of the items before the first visible one to the part of that item hidden
        // past the left edge. For example, position 3, width 100 and right 40 give 300 - 40 + 100
        // = 360.
        offSet = position * itemWidth - itemRight + itemWidth;
        return offSet;
    }

    /**
     * Returns the adapter index counted from the oldest entry, whereas initData reads a positive
     * value as counted back from the newest entry.
     */
    public int getCheckPosition() {
        return mAdapter.checkPosition;
    }

    OnDateChooseListener onDateChooseListener;

    public void setOnDateChooseListener(OnDateChooseListener onDateChooseListener) {
        this.onDateChooseListener = onDateChooseListener;
    }

    /**
     * The type is a mode name or a preset title. Strip items give their begin and end dates in
     * yyyy-MM-dd form, and picked ranges arrive as the picker supplies them.
     */
    public interface OnDateChooseListener {
        public void onDateChoose(String type, String beginDate, String endDate);
    }
}
