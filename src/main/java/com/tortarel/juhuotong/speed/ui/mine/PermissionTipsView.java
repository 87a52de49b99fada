package com.tortarel.juhuotong.speed.ui.mine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.juhuotong.speed.R;

/**
 * The one-time tip on the permissions the app asks for, shown over the launch screen. Its button
 * stores that the tip was read ("isLoadedPermissionTip"), hides the tip and commits.
 */
public class PermissionTipsView extends FrameLayout {

    private OnCommitListener mOnCommitListener;

    public PermissionTipsView(Context context) {
        this(context, null);
    }

    public PermissionTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.start_view_permission_tips, this, true);
        findViewById(R.id.btn_permission_tip_ok).setOnClickListener(v -> {
            JustSP.getInstance().addJustSetting("isLoadedPermissionTip", "true");
            setVisibility(GONE);
            if (mOnCommitListener != null) {
                mOnCommitListener.onCommit(null, "isLoadedPermissionTip");
            }
        });
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        mOnCommitListener = onCommitListener;
    }
}
