/*
 * Shows a dimmed bottom popup with one wheel picker filled from the constructor's list, and
 * reports the item under the wheel when commit is tapped. The constructor builds everything: the
 * layout, the EasyPopup, both button handlers and the picker data. show() then anchors the popup
 * to the bottom of the activity's decor view.
 */
package com.tortarel.jht.basemodule.widget.wheelpicker;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.jht.basemodule.R;

import java.util.ArrayList;

public class ArrayChooseWindow<T> {
    private Activity context;
    private EasyPopup arrayChoosePickerWidnow;
    /**
     * Read only when commit is tapped, so it may be set before or after show(). While it is null,
     * commit neither reports a value nor dismisses the popup, and only cancel closes it.
     */
    OnDataChooseListener onDataChooseListener;
    private WheelPicker areaPicker;

    public ArrayChooseWindow(Activity context, ArrayList<T> data) {
        this.context = context;
        if (arrayChoosePickerWidnow == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.popu_array_picker, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            arrayChoosePickerWidnow = EasyPopup.create()
                    .setDimColor(Color.BLACK).setDimValue(0.4f).setBackgroundDimEnable(true)
                    .setContext(context).setFocusAndOutsideEnable(false)
                    .setAnimationStyle(android.R.style.Animation_InputMethod)
                    .setContentView(view)
                    .apply();
            arrayChoosePickerWidnow.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    arrayChoosePickerWidnow.dismiss();
                }
            });
            arrayChoosePickerWidnow.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDataChooseListener != null) {
                        // The value is looked up by the wheel's current index in the wheel's own
                        // data list, so it is an element of the list passed to the constructor.
                        onDataChooseListener.onDataChoose(areaPicker.getData().get(areaPicker.getCurrentItemPosition()));
                        arrayChoosePickerWidnow.dismiss();
                    }
                }
            });
            // Assigned after the commit handler is attached, which works because the handler reads
            // this field only once tapped.
            areaPicker = arrayChoosePickerWidnow.findViewById(R.id.areapicker);
            areaPicker.setData(data);
        }

    }

    public void show() {
        // Needs the activity's window to exist, since the popup is anchored to its decor view with
        // bottom gravity and zero offsets.
        arrayChoosePickerWidnow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void setOnDataChooseListener(OnDataChooseListener onDataChooseListener) {
        this.onDataChooseListener = onDataChooseListener;

    }

    public interface OnDataChooseListener<T> {
        void onDataChoose(T data);
    }
}
