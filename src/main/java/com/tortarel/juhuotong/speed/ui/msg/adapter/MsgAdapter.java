/*
 * Binds a list of Msg items to list rows that show the title, sender company name, trimmed
 * timestamp and a read or unread icon. Rows are recycled: each inflated row keeps a MsgView holder
 * in its tag, so getView only looks views up once per row. updateAdapter replaces all data and the
 * delete, read and selection state in one call, then tells the list to redraw.
 */
package com.tortarel.juhuotong.speed.ui.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.model.response.msg.Msg;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseAdapter {
    public JustSP mSp;
    private Context context;
    /**
     * The adapter owns this list. updateAdapter copies the caller's items into it, so later
     * changes to the caller's list only show after the next update.
     */
    private List<Msg> mMsgData = new ArrayList<>();
    private boolean ckDel = false; // 删除
    private boolean ckRead = false; // 已读
    private List<String> mSelectGid = new ArrayList<>();

    public MsgAdapter(Context context) {
        this.context = context;
        this.mSp = new JustSP(context);
    }

    @Override
    public int getCount() {
        return mMsgData.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a message when the data is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgView msg;
        // A null convertView means a new row: inflate it and cache its child views in a holder. A
        // recycled row reuses the holder from its tag.
        if (convertView == null) {
            msg = new MsgView();
            // The layout is inflated with a null parent, so the layout params on the XML root are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.view_msg_item2, null);
            msg.img = (ImageView) convertView.findViewById(R.id.img);
            msg.title = (TextView) convertView.findViewById(R.id.title);
            msg.from_co_name = (TextView) convertView.findViewById(R.id.from_co_name);
            msg.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(msg);
        } else {
            msg = (MsgView) convertView.getTag();
        }

        msg.title.setText(mMsgData.get(position).getTitle());

        // Only the first 19 characters of the time are shown. A time string shorter than that
        // makes substring throw StringIndexOutOfBoundsException.
        msg.time.setText(mMsgData.get(position).getTime().substring(0, 19));
        msg.from_co_name.setText(mMsgData.get(position).getFrom_co_name());
        msg.gid = mMsgData.get(position).getGid();
        msg.isRead = StringUtil.bool2Number(mMsgData.get(position).getRead());
        // The read flag converted by bool2Number picks the icon. A value of "1" shows the green
        // icon, and anything else shows the red one.
        if (msg.isRead.equals("1")) {
            msg.img.setImageResource(R.drawable.icon_green);
        } else {
            msg.img.setImageResource(R.drawable.icon_red);
        }
        return convertView;
    }

    /**
     * 更新适配器数据
     */
    public void updateAdapter(List<Msg> history, boolean delFlag, boolean readFlag,
                              List<String> selectGidList) {
        mMsgData.clear();
        // A null history leaves the list empty instead of failing.
        if (history != null) {
            mMsgData.addAll(history);
        }

        ckDel = delFlag;
        ckRead = readFlag;
        mSelectGid.clear();
        // selectGidList must not be null, because ArrayList.addAll throws NullPointerException on
        // a null collection.
        mSelectGid.addAll(selectGidList);
        notifyDataSetChanged();
    }

    public static class MsgView {
        public ImageView img;
        public TextView title, from_co_name, time;
        public String isRead;
        public String gid;

    }
}
