/*
 * A non-cancelable dialog that saves the current recommended-goods filter, held in requestModel,
 * under a name the user types, in a stored map limited to six entries. When built, it inflates its
 * layout, sets a dimmed full-width window, and loads the map as JSON from the JustSP setting
 * "recommend_request_list", starting with an empty map if the setting is empty. On commit, the
 * name is checked against the limit, emptiness and existing keys. When requestModel is set, the
 * entry is added and the whole map is written back. callBack then gets the map and the dialog
 * closes. setData should come before commit, or nothing is stored.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.request.RecommendGoodsRequestModel
import com.tortarel.juhuotong.speed.R

class RecommendRequestSaveDialog(context: Context) : Dialog(context,R.style.AlertDialogStyle){
    private var contentView: View? = null
    private var mCommitBtn: TextView? = null

    /**
     * Resolved on first use, in the commit handler, which always runs after init has set the
     * content view.
     */
    private val mInputEdit: EditText by lazy { findViewById(R.id.ed_input) }
    var requestModel: RecommendGoodsRequestModel? = null
    /**
     * Keys are the user-typed names, and insertion order is kept, so saved filters stay in the
     * order they were added.
     */
    var linkedRequestMap: LinkedHashMap<String, RecommendGoodsRequestModel>? = null

    var callBack: OnCommitListener? = null

    init {
        init()
        initListener()
    }

    private fun init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_recommend_request_save, null)
        contentView!!.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        setContentView(contentView!!)
        // With this set, neither the back key nor a touch outside closes the dialog, only its two
        // buttons.
        setCancelable(false)
        val window = window!!
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.dimAmount = 0.35f  // 背景灰度，参数为 0~1
        window.attributes = layoutParams
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND) // 设置背景
        mCommitBtn = findViewById(R.id.btn_commit)

        val requestJsonStr = JustSP.getInstance().getJustSetting("recommend_request_list")
        if (StringUtil.isNotEmpty(requestJsonStr)) {
            linkedRequestMap = JSON.parseObject(requestJsonStr, LinkedHashMap::class.java) as
                    LinkedHashMap<String, RecommendGoodsRequestModel>
        } else {
            linkedRequestMap = LinkedHashMap()
        }
        val size = linkedRequestMap?.size ?: 0
        // Only warns when the dialog opens; the commit handler repeats this check and is what
        // actually refuses a seventh entry.
        if (size >= 6) {
            ToastUtil.getInstance().showToast("最多保存6个快捷筛选，请删除后再添加")
        }
    }

    private fun initListener() {
        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        mCommitBtn?.setOnClickListener {
            val size = linkedRequestMap?.size ?: 0
            if (size >= 6) {
                ToastUtil.getInstance().showToast("最多保存6个快捷筛选，请删除后再添加")
                return@setOnClickListener
            }
            val value = mInputEdit.text.toString()
            if (StringUtil.isEmpty(value)) {
                ToastUtil.getInstance().showToast("请输入名称")
                return@setOnClickListener
            }

            // Names are compared exactly as map keys, so saving "A" twice is rejected while "a" is
            // still accepted.
            if (linkedRequestMap?.containsKey(value) == true) {
                ToastUtil.getInstance().showToast("名称已存在")
                return@setOnClickListener
            }
            // If setData was never called, this block is skipped, but callBack still fires and the
            // dialog still closes.
            requestModel?.apply {
                linkedRequestMap?.put(value, this)
                // The full map is written each time, so the stored JSON always matches the
                // in-memory map.
                JustSP.getInstance().addJustSetting(
                    "recommend_request_list",
                    JSON.toJSONString(linkedRequestMap)
                )
                ToastUtil.getInstance().showToast("保存成功")
            }
            callBack?.onCommit(linkedRequestMap, "")
            dismiss()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val window = window
        if (hasFocus && window != null) {
            val decorView = window.decorView
            // Forces another layout pass when the window gains focus while its decor view still
            // measures zero in width or height.
            if (decorView.width == 0 || decorView.height == 0) {
                decorView.requestLayout()
            }
        }
    }

    fun setData(requestModel: RecommendGoodsRequestModel) {
        this.requestModel = requestModel
    }

}
