package com.tortarel.JustErp.lib.utils.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选日期(MODE.YMD，"yyyy-MM-dd")或日期加时间(MODE.YMDHM，"yyyy-MM-dd HH:mm")的对话框，选好后交给 ResultHandler
 */
public class TimeSelector {

    public enum MODE {
        YMD("yyyy-MM-dd"),
        YMDHM("yyyy-MM-dd HH:mm");

        final String format;

        MODE(String format) {
            this.format = format;
        }
    }

    /** 选好的时间文字 */
    public interface ResultHandler {
        void handle(String time);
    }

    private final Context context;
    private final ResultHandler handler;
    private final String startDate;
    private MODE mode = MODE.YMDHM;
    private String title;

    /** startDate：可选的最早日期(与格式一致的文字)，空为不限 */
    public TimeSelector(Context context, ResultHandler handler, String startDate) {
        this.context = context;
        this.handler = handler;
        this.startDate = startDate;
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** 打开时停在 time(格式不对或为空时停在现在) */
    public void show(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat(mode.format, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(time)) {
            try {
                calendar.setTime(sdf.parse(time));
            } catch (ParseException ignored) {
            }
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        DatePicker datePicker = new DatePicker(context);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        if (!TextUtils.isEmpty(startDate)) {
            try {
                datePicker.setMinDate(sdf.parse(startDate).getTime());
            } catch (ParseException ignored) {
            }
        }
        layout.addView(datePicker);
        TimePicker timePicker = null;
        if (mode == MODE.YMDHM) {
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(true);
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
            layout.addView(timePicker);
        }
        final TimePicker finalTimePicker = timePicker;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    Calendar picked = Calendar.getInstance();
                    picked.clear();
                    picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    if (finalTimePicker != null) {
                        picked.set(Calendar.HOUR_OF_DAY, finalTimePicker.getHour());
                        picked.set(Calendar.MINUTE, finalTimePicker.getMinute());
                    }
                    handler.handle(sdf.format(picked.getTime()));
                })
                .show();
    }
}
