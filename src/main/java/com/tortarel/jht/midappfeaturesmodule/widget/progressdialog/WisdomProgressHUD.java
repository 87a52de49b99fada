package com.tortarel.jht.midappfeaturesmodule.widget.progressdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarel.jht.basemodule.utils.ActivityUtils;

/**
 * A progress HUD (dark rounded box with a spinner for the loading states, and a text) that can be
 * started from anywhere in the app: it shows over the activity on top. Only one HUD shows at a
 * time; dismiss closes it.
 */
public class WisdomProgressHUD {

    private static Dialog sDialog;

    /**
     * @param status one of WisdomHUDStatus
     */
    public static void start_onApplication(@WisdomHUDStatus.HUDStatus int status, Context context, String text) {
        dismiss();
        Activity activity = ActivityUtils.getCurrentActivity();
        if (activity == null) {
            // No screen to draw over: the text alone is shown.
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = (int) (16 * density);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(8 * density);
        box.setBackground(bg);
        if (status == WisdomHUDStatus.Loading || status == WisdomHUDStatus.Loading_Rotate) {
            box.addView(new ProgressBar(activity));
        }
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        box.addView(textView);

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0f);
        }
        dialog.show();
        sDialog = dialog;
    }

    public static void dismiss() {
        Dialog dialog = sDialog;
        sDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
