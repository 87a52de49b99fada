package com.tortarel.JustErp.lib.utils.com;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;

/**
 * 页面里的数字键盘：在 id 为 keyboard_view 的位置显示 {@link KeyBordView} 并绑定输入框；
 * 按确定后收起键盘，把输入的文字以 {@link #MSG_COMMIT} 消息交给 handler。
 */
public class JstKeyboardNumView {

    public static final int MSG_COMMIT = 1;

    private final Activity activity;
    private final Context context;
    private final EditText editText;
    private final Handler handler;

    public JstKeyboardNumView(Activity activity, Context context, EditText editText, Handler handler) {
        this.activity = activity;
        this.context = context;
        this.editText = editText;
        this.handler = handler;
    }

    public void showKeyboard() {
        View parent = activity.findViewById(R.id.keyboard_view);
        final KeyBordView keyboard;
        if (parent instanceof KeyBordView) {
            keyboard = (KeyBordView) parent;
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            if (group.getChildCount() > 0 && group.getChildAt(0) instanceof KeyBordView) {
                keyboard = (KeyBordView) group.getChildAt(0);
            } else {
                group.removeAllViews();
                keyboard = new KeyBordView(context, null);
                group.addView(keyboard, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            group.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        keyboard.bindEdit(editText);
        keyboard.setOnCommitlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboard.dismiss();
                if (handler != null) {
                    handler.obtainMessage(MSG_COMMIT, editText.getText().toString()).sendToTarget();
                }
            }
        });
    }
}
