/*
 * A bottom sheet that lets the user reorder and delete stored request entries, then saves them.
 * Opening it reads a JSON map from the "recommend_request_list" setting and puts its keys into the
 * list the adapter shows. Commit rebuilds a map in the displayed order, stores it as JSON and
 * hands it to the callback. Reset reloads from storage, dropping unsaved changes.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.basemodule.widget.rv.w.DragRecyclerViewAdapter
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.juhuotong.speed.R

class RecommendRequestSortDialog(context: Context) : BottomSheetDialog(context) {

    /**
     * Filled by initData. It is null until then, or if parsing gives null. Commit looks up each
     * shown key here.
     */
    var linkedRequestMap: LinkedHashMap<String, Any>? = null

    private var mRv: RecyclerView? = null
    /**
     * The adapter holds this same list, so changes made here appear after notifyDataSetChanged.
     */
    private var mShowList = ArrayList<String>()
    var callBack: OnCommitListener? = null

    init {
        setContentView(R.layout.dialog_recommend_request_sort)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mRv = findViewById(R.id.rv)
        findViewById<View>(R.id.iv_close)?.setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_reset)?.setOnClickListener {
            // Refills the same list instance, so a refresh is enough.
            initData()
            mRv?.adapter?.notifyDataSetChanged()
        }
        findViewById<View>(R.id.btn_commit)?.setOnClickListener { doCommit() }
        initData()
        initRv()
    }

    // Saves the remaining entries in the order currently shown in the list
    private fun doCommit() {
        val showRequestMap = LinkedHashMap<String, Any>()
        var requestValue = ArrayList<Any?>()
        mShowList.forEach {
            // The map keeps insertion order, so shown [b, a] becomes {b=…, a=…}. Keys come from a
            // map and are unique, so put returns null each time.
            requestValue.add(showRequestMap.put(it, linkedRequestMap?.get(it)!!))
        }

        // If every entry was deleted, this stores an empty string instead of "{}".
        if (!showRequestMap.isNullOrEmpty()){
            JustSP.getInstance().addJustSetting("recommend_request_list",JSON.toJSONString(showRequestMap))
        }else{
            JustSP.getInstance().addJustSetting("recommend_request_list","")
        }

        callBack?.onCommit(showRequestMap,"")
        dismiss()
        ToastUtil.getInstance().showToast("保存成功")
    }

    private fun initData() {
        var str = JustSP.getInstance().getJustSetting("recommend_request_list")
        linkedRequestMap = JSON.parseObject(str,LinkedHashMap<String, Any>().javaClass)

        mShowList.clear()
        linkedRequestMap?.let { mShowList.addAll(it.keys) }
    }

    private fun initRv() {
        mRv?.apply {
            adapter = object : DragRecyclerViewAdapter<String>(
                this,
                R.layout.appm_item_order_filter_sort_set,
                mShowList
            ) {
                override fun convert(holder: BaseViewHolder, t: String, position: Int) {
                    holder.getView<TextView>(R.id.name_tv).text = t
                    holder.getView<View>(R.id.iv_del).visibility = View.VISIBLE
                    holder.getView<View>(R.id.iv_del).setOnClickListener {
                        // Finds the index by value at click time because earlier deletions shift
                        // positions.
                        mShowList.removeAt(mShowList.indexOf(t))

                        mRv?.adapter?.notifyDataSetChanged()

                    }
                }
            }
        }
    }
}
