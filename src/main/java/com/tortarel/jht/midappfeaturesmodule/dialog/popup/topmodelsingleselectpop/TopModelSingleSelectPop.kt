/*
 * Shows the options of list in a full-width popup over a dimmed background, marks the one equal to
 * selectModel, and passes the tapped option to callback before closing. initAttributes sets the
 * layout and the dim, and then initViews builds the views. The adapter reads mShowList, which
 * starts as a copy of list. Each edit of the search box refills mShowList from list, so list
 * itself keeps every option.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.lib.style.easypopu.BasePopup
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.R

/**
 * 通用单选选择器: tapping an option hands it to the callback and closes the popup. With a
 * searchHint a search box above the list keeps only the options whose text contains the input.
 */
class TopModelSingleSelectPop(private val context: Context,
                              private val list: ArrayList<TopModelSingleSelectPopModel>,
                              private val selectModel: TopModelSingleSelectPopModel?,
                              private val searchHint: String?,
                              private val callback: TopModelSingleSelectPopCallback?) :
    BasePopup<TopModelSingleSelectPop>() {
    /**
     * Assigned in initViews, so the search watcher and the scroll step can rely on it.
     */
    private lateinit var mRv: RecyclerView
    /**
     * Cleared and refilled in place, so the adapter keeps reading the same instance.
     */
    private val mShowList = ArrayList<TopModelSingleSelectPopModel>()

    companion object {
        // With JvmOverloads, Java gets (context, list, callback), (context, list, selectModel,
        // callback) and the full form.
        @JvmStatic
        @JvmOverloads
        fun create(context: Context,
                   list: ArrayList<TopModelSingleSelectPopModel>,
                   selectModel: TopModelSingleSelectPopModel? = null,
                   searchHint: String? = null,
                   callback: TopModelSingleSelectPopCallback?): TopModelSingleSelectPop {
            return TopModelSingleSelectPop(context, list, selectModel, searchHint, callback)
        }
    }

    override fun initAttributes() {
        setContext(context)
        setContentView(R.layout.midm_top_model_single_select_pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundDimEnable(true)
        setDimValue(0.4f)
    }

    override fun initViews(view: View?, popup: TopModelSingleSelectPop?) {
        view ?: return
        mShowList.addAll(list)
        mRv = view.findViewById(R.id.rv)
        mRv.adapter = object : BaseRecyclerViewAdapter<TopModelSingleSelectPopModel>(R.layout.midm_item_popu_menu_drop, mShowList) {
            override fun convert(holder: BaseViewHolder, t: TopModelSingleSelectPopModel, position: Int) {
                // Uses data-class equality, so another instance with the same id, des, isDefault
                // and data also shows as selected.
                holder.itemView.isSelected = t == selectModel
                (holder.getView(R.id.tv_item) as TextView).text = Html.fromHtml(t.des)
                // The callback runs before dismiss, so it still runs while the popup is open.
                holder.itemView.setOnClickListener {
                    callback?.callback(t)
                    dismiss()
                }
            }
        }
        val searchEt = view.findViewById<EditText>(R.id.search_et)
        if (searchHint == null) {
            searchEt.visibility = View.GONE
        } else {
            searchEt.visibility = View.VISIBLE
            searchEt.hint = searchHint
            searchEt.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Blank input shows every option. Otherwise the match is a case-sensitive
                    // substring test on the raw des, including any html tags in it.
                    val key = s?.toString()?.trim() ?: ""
                    mShowList.clear()
                    mShowList.addAll(list.filter { key.isEmpty() || it.des.contains(key) })
                    mRv.adapter?.notifyDataSetChanged()
                }
            })
        }
        // Opens scrolled to the selected option.
        val position = list.indexOf(selectModel)
        // The index is taken from list, which matches mShowList at this point. Index 0 is already
        // at the top, and -1 (a null or absent selectModel) leaves the list unscrolled.
        if (position > 0) {
            (mRv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        }
    }
}
