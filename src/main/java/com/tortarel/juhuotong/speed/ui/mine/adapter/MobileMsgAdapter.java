/*
 * Shows sent text messages in a list, each with its phone number, date, text and status, and lets
 * a tap on the message text expand or collapse it. The expanded flag lives on each bean, so the
 * state survives view recycling.
 */
package com.tortarel.juhuotong.speed.ui.mine.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.mine.bean.MobileMsgBean;

public class MobileMsgAdapter extends BaseQuickAdapter<MobileMsgBean, BaseViewHolder> {
    public MobileMsgAdapter() {
        super(R.layout.item_mobile_msg);
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TextView textView = (TextView) view;
                MobileMsgBean item = getData().get(position);
                // Flipping the bean flag, and not only the view, keeps the choice when convert
                // rebinds this row later.
                item.isSingleLine = !item.isSingleLine;
                textView.setMaxLines(item.isSingleLine ? 1 : 100);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, MobileMsgBean item) {
        helper.setText(R.id.tv_mobile, item.mobile);
        helper.setText(R.id.tv_date, item.created);
        helper.setText(R.id.tv_msg, item.msg);
        helper.setText(R.id.tv_statu, item.status);
        // Only a status exactly equal to the sent literal is coloured blue; any other status is
        // red.
        helper.setTextColor(R.id.tv_statu, Color.parseColor(item.status.equals("已发送") ? "#036DFF" : "#D0021B"));
        // Without this registration, taps on the text would not reach the toggle listener set in
        // the constructor.
        helper.addOnClickListener(R.id.tv_msg);
        ((TextView) helper.getView(R.id.tv_msg)).setMaxLines(item.isSingleLine ? 1 : 100);
    }
}
