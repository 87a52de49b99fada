/*
 * Fills each note row with its creator name, creation time and remark text. It registers the
 * delete icon as a child click target, so taps on it reach the adapter's child click listener.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.NoteModel
import com.tortarel.juhuotong.speed.R

class NoteAdapter : BaseQuickAdapter<NoteModel, BaseViewHolder>(R.layout.item_note_add) {
    override fun convert(holder: BaseViewHolder, item: NoteModel) {
        holder.setText(R.id.tv_name, item.creatorName)
        holder.setText(R.id.tv_date, item.created)
        holder.setText(R.id.tv_content, item.remark)
        holder.addOnClickListener(R.id.iv_del)
    }
}
