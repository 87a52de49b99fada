/*
 * Shows a dimmed bottom popup with an area wheel picker and hands the chosen province, city and
 * area to a listener on commit. The constructor inflates the layout, builds the popup, wires
 * cancel and commit, and looks up the picker. show() anchors the popup to the bottom of the
 * activity's decor view. Unlike the array chooser, it passes no data to the picker and does not
 * call setFocusAndOutsideEnable.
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
import com.tortarel.jht.basemodule.widget.wheelpicker.widgets.WheelAreaPicker;

public class CityPickerWindow {
    Activity context;
    private EasyPopup areaPickerWidnow;
    OnCityChooseListener onCityChooseListener;
    WheelAreaPicker areaPicker;

    public CityPickerWindow(Activity context) {
        this.context = context;
        if (areaPickerWidnow == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.popu_city_picker, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            areaPickerWidnow = EasyPopup.create()
                    .setDimColor(Color.BLACK).setDimValue(0.4f).setBackgroundDimEnable(true)
                    .setContext(context).setAnimationStyle(android.R.style.Animation_InputMethod)
                    .setContentView(view)
                    .apply();
            areaPickerWidnow.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    areaPickerWidnow.dismiss();
                }
            });
            areaPickerWidnow.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, commit does nothing and the popup stays open until
                    // cancel is tapped.
                    if (onCityChooseListener != null) {
                        // The three strings are read from the picker at tap time, so they reflect
                        // the wheel positions when commit is pressed.
                        onCityChooseListener.onCityChoose(areaPicker.getProvince(), areaPicker.getCity(), areaPicker.getArea());
                        areaPickerWidnow.dismiss();
                    }
                }
            });
            // Looked up after the handlers are attached; the commit handler only dereferences it
            // when tapped, by which point it is set.
            areaPicker = areaPickerWidnow.findViewById(R.id.areapicker);
        }

    }

    public void show() {
        // Requires the activity's window to exist, because the decor view is the anchor for the
        // bottom placement.
        areaPickerWidnow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    public void setOnCityChooseListener(OnCityChooseListener onCityChooseListener) {
        this.onCityChooseListener = onCityChooseListener;

    }

    public interface OnCityChooseListener {
        void onCityChoose(String province, String city, String area);
    }
}
