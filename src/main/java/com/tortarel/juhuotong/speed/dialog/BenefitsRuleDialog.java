/*
 * Shows the benefits rules layout as a full-width dialog docked at the bottom with a slide-up
 * animation. Its commit button only closes it.
 */
package com.tortarel.juhuotong.speed.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tortarel.jht.basemodule.dialog.DFBase;
import com.tortarel.juhuotong.speed.R;

/**
 * 权益-权益规则
 */
public class BenefitsRuleDialog extends DFBase {

    @Override
    public int createView() {
        return R.layout.dialog_benefits_rule;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void setDialogParams(Window window) {
        // The base setup runs first, so the gravity, animation, width and height set here take
        // precedence over it.
        super.setDialogParams(window);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.anim_bottom_top_250;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
