/*
 * Multi-select popup built on BasePopup: list supplies the rows and selectModel holds the current
 * picks. initAttributes sets the layout and dimming. initViews then wires the reset and confirm
 * buttons and builds the RecyclerView, where tapping a row adds it to or removes it from
 * selectModel. Reset replaces the picks with the items flagged isDefault. Confirm rejects an empty
 * selection with a toast; otherwise it hands selectModel to the callback and dismisses. Every
 * membership test goes through contains, which matches by reference or by equal id.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.lib.style.easypopu.BasePopup
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.R

/**
 * 通用多选选择器
 */
class TopModelMultipleSelectPop(private val context: Context,
                                private val list:ArrayList<TopModelSingleSelectPopModel>,
                                private var selectModel:ArrayList<TopModelSingleSelectPopModel>? = arrayListOf(),
                                private var callback: TopModelMultipleSelectPopCallback?) :
    BasePopup<TopModelMultipleSelectPop>() {
    /**
     * Assigned in initRv at the end of initViews; the reset handler reads it, so it must be set
     * before any click can arrive.
     */
    private lateinit var mRv: RecyclerView

    companion object {
        @JvmStatic
        fun create(context: Context,
                   list:ArrayList<TopModelSingleSelectPopModel>,
                   selectModel:ArrayList<TopModelSingleSelectPopModel>? = arrayListOf(),
                   callback: TopModelMultipleSelectPopCallback?): TopModelMultipleSelectPop {
            // Copies the given selection so toggles inside the popup leave the caller's list
            // unchanged; null becomes an empty list. The constructor default does not make this
            // copy.
            return TopModelMultipleSelectPop(context,list,selectModel?.let { ArrayList(it) } ?: arrayListOf(),callback)
        }
    }

    /**
     * The content fills the width and wraps its height, with backdrop dimming at value 0.4.
     */
    override fun initAttributes() {
        setContext(context)
        setContentView(R.layout.midm_top_model_multiple_select_pop, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundDimEnable(true)
        setDimValue(0.4f)
    }

    override fun initViews(view: View?, popup: TopModelMultipleSelectPop?) {
        // With no view nothing is wired, and mRv stays uninitialised.
        view?:return
        view.findViewById<TextView>(R.id.reset_tv).setOnClickListener {
            // Clears the selection in place, or creates one if it is null, then adds each
            // isDefault item in list order. For example, list [A default, B, C default] with picks
            // [B] becomes [A, C].
            selectModel?.let {
                it.clear()
                list?.let {
                    for (i in it.indices)if (it[i].isDefault) selectModel!!.add(it[i])
                }
            }?:let {
                selectModel = ArrayList()
                list?.let {
                    for (i in it.indices)if (it[i].isDefault) selectModel!!.add(it[i])
                }
            }
            // Redraws every row because many selection states may have changed at once.
            mRv.adapter?.notifyDataSetChanged()
        }
        view.findViewById<TextView>(R.id.ensure_tv).setOnClickListener {
            // This is true for both a null and an empty selection, so confirming needs at least
            // one pick.
            if(selectModel?.isEmpty() != false){
                ToastUtil.getInstance().showToast("请先选择")
                return@setOnClickListener
            }
            // The callback receives the popup's own list instance.
            callback?.callback(selectModel!!)
            dismiss()
        }
        initRv(view)
    }

    internal fun contains(model: TopModelSingleSelectPopModel?) :Boolean{
        // A null model never matches, because a non-null id never equals null.
        selectModel ?: return false
        for (i in selectModel!!) if(i === model || i.id == model?.id) return true
        return false
    }

    private fun initRv(view: View) {
        // Index of the first list item already picked, used to scroll it into view; it stays 0
        // when nothing matches.
        var position = 0
        selectModel?.let{ _ ->
            list?.let {
                for (i in it.indices) if (contains(it[i])) {
                    position = i
                    break
                }
            }
        }
        mRv = view.findViewById(R.id.rv)
        mRv.adapter = object :BaseRecyclerViewAdapter<TopModelSingleSelectPopModel>(R.layout.midm_item_popu_menu_drop_mul,list){
            override fun convert(holder: BaseViewHolder, t: TopModelSingleSelectPopModel, position: Int) {
                // A row's highlight comes from contains, so an item matching a pick by id shows as
                // selected even if it is a different object.
                holder.itemView.isSelected = selectModel?.let { return@let contains(t) } ?: false
                (holder.getView(R.id.tv_item) as TextView).text = Html.fromHtml(t.des)
                holder.itemView.setOnClickListener {
                    // The tapped view's state is updated directly, without notifying the adapter.
                    selectModel ?: let { selectModel = ArrayList() }
                    it.isSelected = if(contains(t)) {
                        // takes off the chosen items that contains matched (by identity or id)
                        selectModel?.removeAll { i -> i === t || i.id == t.id }
                        false
                    }else{
                        selectModel?.add(t)
                        true
                    }
                }
            }
        }
        // Index 0 is already at the top. The cast requires the RecyclerView's layout manager to be
        // a LinearLayoutManager.
        if(position  > 0){
            val manager = mRv.layoutManager as LinearLayoutManager
            manager.scrollToPositionWithOffset(position,0)
        }
    }
}
