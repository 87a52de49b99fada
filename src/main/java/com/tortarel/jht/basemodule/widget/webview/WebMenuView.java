/*
 * Builds a popup menu from a delimited string and shows it as soon as it is constructed, to the
 * lower left of an anchor view. Each non-empty entry becomes a TextView. Tapping an entry posts a
 * message with the entry's index and label to the caller's handler, then dismisses the popup.
 * showAsDropDown can show the same popup again under an anchor and adds focus, outside-touch
 * dismissal and a dismiss listener.
 */
package com.tortarel.jht.basemodule.widget.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.R;

import timber.log.Timber;

public class WebMenuView {
    private Handler handler;
    private PopupWindow pop;
    private int txtColor = Color.parseColor("#ffffff");
    private LinearLayout menuPop;

    public WebMenuView(final Context context, Handler handler, String menuStr, View anchorView) {
        this.handler = handler;
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_webmenu, null);
        pop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_translucent));
        menuPop = contentView.findViewById(R.id.webMenuPop);
        // Empty entries are skipped, but the tag keeps the original index i, so for ["A","","B"]
        // item B reports index 2.
        String[] app = StringUtil.splice(menuStr);
        for (int i = 0; i < app.length; i++) {
            if (app[i].length() > 0) {
                TextView txtItem = new TextView(context);
                txtItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                txtItem.setPadding(0, DisplayUtil.dip2px(context, 5f), 0, DisplayUtil.dip2px(context, 5f));
                txtItem.setGravity(Gravity.LEFT);
                txtItem.setTextColor(txtColor);
                txtItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                txtItem.setText(app[i]);
                txtItem.setTag(i);
                menuPop.addView(txtItem);
                txtItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int tag = (int) view.getTag();
                        String name = ((TextView) view).getText().toString();
                        // The index is sent as a string in "content" and the label in "content2".
                        SendMsg(88815, String.valueOf(tag), name);
                        dismiss();
                    }
                });
            }
        }

        int xoff = 0, yoff = 0;
        int heightDp = 0;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        xoff = location[0];
        heightDp = 6;
        yoff = location[1] + anchorView.getHeight();
        // The popup has not been laid out yet, so it is measured with UNSPECIFIED specs first;
        // without this, getMeasuredWidth would be 0.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The popup's right edge ends 31dp left of the anchor's left edge, and its top sits 6dp
        // below the anchor's bottom. At density 3 with the anchor at x=1000 and a popup 300px
        // wide: 1000 - 300 - 93 = 607.
        xoff = xoff - contentView.getMeasuredWidth() - DisplayUtil.dip2px(context, 31f);
        yoff = yoff + DisplayUtil.dip2px(context, heightDp);
        //显示在按钮左下方
        pop.showAtLocation(anchorView, Gravity.NO_GRAVITY, xoff, yoff);
    }

    public void dismiss() {
        pop.dismiss();
    }

    public void showAsDropDown(View anchorView, PopupWindow.OnDismissListener listener) {
        Timber.e(String.valueOf(menuPop.getWidth()));

        pop.showAsDropDown(anchorView, 0, 0);
        // These flags are set after the popup is shown, so update() is needed to apply them to the
        // window already on screen.
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(listener);
        pop.update();
    }

    /**
     * Uses the same "content"/"content2" Bundle layout as WebInterface's two-string SendMsg.
     */
    protected void SendMsg(int i, String obj, String obj2) {
        Message m = handler.obtainMessage();
        m.what = i;
        Bundle b = new Bundle();
        b.putString("content", obj);
        b.putString("content2", obj2);
        m.setData(b);
        handler.sendMessage(m);
    }
}
