/*
 * Fills each message row of the item_supper_message layout with the MessageModel's title and
 * message text.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.admin.MessageModel;
import com.tortarel.juhuotong.speed.R;

public class SupperVersionMsgAdapter extends BaseQuickAdapter<MessageModel, BaseViewHolder> {

    public SupperVersionMsgAdapter() {
        super(R.layout.item_supper_message);
    }

    @Override
    protected void convert(BaseViewHolder holder, MessageModel item) {
        holder.setText(R.id.tv_title_item, item.title);
        holder.setText(R.id.tv_content_item, item.messageText);
    }
}
