/*
 * A centered, full-width benefits popup: its close icon dismisses it, and its detail button opens
 * NewPeopleBenefitsActivity. The base class takes the layout from createView, wires the views
 * through initView and lets setDialogParams adjust the window.
 */
package com.tortarel.juhuotong.speed.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tortarel.jht.basemodule.dialog.DFBase;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.setting.activity.NewPeopleBenefitsActivity;

import java.util.ArrayList;

/**
 * 新人福利Dialog
 */

public class NewPeopleBenefitsDialog extends DFBase {
    @Override
    protected void initView(View rootView) {
        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.btn_detial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewPeopleBenefitsActivity.class);
                // The "benefitsModels" list from the dialog's arguments is passed on under the
                // same key; with no arguments the activity starts without it.
                Bundle bundle = getArguments();
                if(bundle != null){
                    ArrayList<?> benefitsModels = (ArrayList<?>) bundle.getSerializable("benefitsModels");
                    intent.putExtra("benefitsModels",benefitsModels);
                }
                startActivity(intent);
                dismiss();
            }
        });
    }

    @Override
    protected void setDialogParams(Window window) {
        // The base window settings apply first, then these override gravity, animation and size.
        super.setDialogParams(window);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.windowAnimations = R.style.anim_bottom_top_250;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public int createView() {
        return R.layout.dialog_newpeople_benefits;
    }
}
