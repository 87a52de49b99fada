/*
 * Fills each item_version_msg row with a MessageModel, putting its title and messageText into the
 * two text views when BaseQuickAdapter calls convert.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.admin.MessageModel
import com.tortarel.juhuotong.speed.R

class VersionMsgAdapter : BaseQuickAdapter<MessageModel, BaseViewHolder>(R.layout.item_version_msg) {
    override fun convert(helper: BaseViewHolder, item: MessageModel) {
        helper.setText(R.id.tv_msg_title,item.title)
        helper.setText(R.id.tv_msg_content,item.messageText)
    }
}
