/*
 * Shows a list of DFModelBean items for single selection and returns the chosen one to the caller
 * as an activity result. The companion launchers pack the title, right-button text, list,
 * preselected item and extra keys into the Intent, and the activity reads them back lazily. The
 * adapter tracks the selected row and rebinds the old and new rows with a payload. With an empty
 * right text a tap confirms at once through handleEnsure; otherwise the right button confirms.
 * handleEnsure returns selectModel under RESULT_MODEL with RESULT_OK, and subclasses may override
 * it.
 */
package com.tortarel.jht.basemodule.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.ArrayMap
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.jht.basemodule.R
import com.tortarel.jht.basemodule.model.DFModelBean
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder

import java.io.Serializable

/**
 * 通用的单选某个bean展示的界面
 */
open class SingleChoseModelActivity : BaseActivity() {
    /**
     * Missing extras fall back to an empty string, so a launch without a title or right text still
     * works.
     */
    private val titleStr: String by lazy { intent.getStringExtra("titleStr") ?: "" }
    /**
     * An empty value means no confirm button is set up, and each tap on a row confirms immediately
     * instead.
     */
    internal val rightTextStr: String by lazy { intent.getStringExtra("rightTextStr") ?: "" }
    /**
     * A missing list becomes an empty list; the adapter is built on this same list instance.
     */
    protected val showList: ArrayList<DFModelBean> by lazy { intent.getParcelableArrayListExtra("showList") ?: arrayListOf() }
    protected var selectModel: DFModelBean? = null
    protected val mRv: RecyclerView by lazy { findViewById(R.id.rv) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bm_a_single_chose_model)
        // Read before the adapter is attached, so the first bind can mark the preselected row;
        // stays null if the launcher passed none.
        selectModel = intent.getParcelableExtra("selectModel")
        initTitleLayout(titleStr)
        if (rightTextStr.isNotEmpty()) {
            setRightTextAndClick(rightTextStr) {
                // The confirm button refuses with a toast until some item is selected.
                if (selectModel == null) {
                    showToast("请先选择")
                    return@setRightTextAndClick
                }
                // No callback is passed here, so there is no rollback on this path.
                handleEnsure(null)
            }
        }
        mRv.adapter = object : BaseRecyclerViewAdapter<DFModelBean>(R.layout.bm_item_sigle_chose_model, showList) {
            // -1 means no row is known to be selected; it is only learned when the matching row is
            // bound in convert.
            private var selectPosition = -1
            override fun convert(holder: BaseViewHolder, t: DFModelBean, position: Int) {
                holder.getView<TextView>(R.id.tv).text = t.description
                // A row counts as selected when it equals selectModel or, failing that, when its
                // idStr equals selectModel?.idStr.
                if (t == selectModel) {
                    selectPosition = position
                    holder.getView<TextView>(R.id.tv).isSelected = true
                    holder.getView<View>(R.id.iv).setNewVisibility(View.VISIBLE)
                } else if (t.idStr != selectModel?.idStr){
                    holder.getView<TextView>(R.id.tv).isSelected = false
                    holder.getView<View>(R.id.iv).setNewVisibility(View.GONE)
                } else {
                    selectPosition = position
                    holder.getView<TextView>(R.id.tv).isSelected = true
                    holder.getView<View>(R.id.iv).setNewVisibility(View.VISIBLE)
                }
                holder.itemView.setOnClickListener {
                    // The previous position and model are captured before refreshClickUi
                    // overwrites them, so a failed confirm can restore them. Tapping the already
                    // selected row does nothing.
                    val selectPositionTemp = selectPosition
                    if (selectPositionTemp == position) {
                        return@setOnClickListener
                    }
                    val selectModelTemp = selectModel
                    if (rightTextStr.isEmpty()) {
                        refreshClickUi(position, t)
                        // Example: row 2 selected, row 5 tapped: rows 2 and 5 refresh at once; if
                        // the callback reports false, refreshClickUi(2, old model) moves the
                        // highlight back.
                        handleEnsure {
                            if (!it) {//不成功,回退
                                refreshClickUi(selectPositionTemp, selectModelTemp)
                            }
                        }
                    } else {
                        refreshClickUi(position, t)
                    }
                }
            }

            // Payload binds compare by equality only, without the idStr fallback used in the full
            // bind.
            override fun convert(holder: BaseViewHolder, t: DFModelBean, payloads: MutableList<Any>) {
                super.convert(holder, t, payloads)
                if (t == selectModel) {
                    holder.getView<TextView>(R.id.tv).isSelected = true
                    holder.getView<View>(R.id.iv).setNewVisibility(View.VISIBLE)
                } else {
                    holder.getView<TextView>(R.id.tv).isSelected = false
                    holder.getView<View>(R.id.iv).setNewVisibility(View.GONE)
                }
            }

            /**
             * 刷新UI
             */
            private fun refreshClickUi(clickPosition: Int, clickModel: DFModelBean?) {
                val selectPositionTemp = selectPosition
                selectPosition = clickPosition
                selectModel = clickModel
                // -1 is skipped so no invalid position is notified; otherwise both the old and new
                // rows rebind with the empty-string payload.
                if (selectPositionTemp != -1) {
                    notifyItemChanged((selectPositionTemp), "")
                }
                if (selectPosition != -1) {
                    notifyItemChanged((selectPosition), "")
                }
            }
        }
    }

    /**
     * 处理选择后的业务,子类如果有其他业务通过复写该方法实现
     */
    protected open fun handleEnsure(changeStatus: ((Boolean) -> Unit)?) {
        // The base version reports success before finishing; an override can call the callback
        // with false to keep the screen open and roll back.
        changeStatus?.invoke(true)
        if (rightTextStr.isNotEmpty()) {
            showToast(rightTextStr + "成功")
        }
        val intent = Intent()
        intent.putExtra(RESULT_MODEL, selectModel)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        const val RESULT_MODEL = "result_model"
        /**
         * Every launcher uses this code, so callers match it in onActivityResult.
         */
        const val REQUEST_CODE = 20010
        fun <T : DFModelBean> startActivityForResult(
            activity: BaseActivity,
            titleStr: String,
            showList: ArrayList<T>,
            selectModel: T? = null,
            rightTextStr: String = "保存",
        ) {
            // The default right text gives the confirm-button mode; pass an empty string for
            // tap-to-confirm.
            startActivityForResult(activity, SingleChoseModelActivity::class.java, titleStr, showList, selectModel, rightTextStr)
        }

        fun <T : DFModelBean> startActivityForResult(
            activity: BaseActivity,
            cls: Class<*>,
            titleStr: String,
            showList: ArrayList<T>,
            selectModel: T? = null,
            rightTextStr: String = "保存",
        ) {
            // cls lets a subclass activity reuse the same extras.
            startActivityForResult(activity, cls, titleStr, showList, selectModel, null, rightTextStr)
        }

        fun <T : DFModelBean> startActivityForResult(
            activity: BaseActivity,
            cls: Class<*>,
            titleStr: String,
            showList: ArrayList<T>,
            selectModel: T? = null,
            otherCustomKey: ArrayMap<String, Any>? = null,
            rightTextStr: String = "保存",
        ) {
            val intent = Intent(activity, cls)
            intent.putExtra("titleStr", titleStr)
            intent.putExtra("rightTextStr", rightTextStr)
            intent.putExtra("showList", showList)
            // Omitted when null, so the activity reads a null selection.
            selectModel?.run { intent.putExtra("selectModel", this) }
            otherCustomKey?.run {
                if (this.isNotEmpty()){
                    otherCustomKey.forEach {
                        // Only String, Long, Int, Serializable and Parcelable values are copied;
                        // other types are dropped. String, Long and Int are matched before
                        // Serializable, so they get their typed putExtra.
                        when (it.value) {
                            is String -> intent.putExtra(it.key,it.value as String?)
                            is Long -> intent.putExtra(it.key,it.value as Long)
                            is Int -> intent.putExtra(it.key,it.value as Int)
                            is Serializable -> intent.putExtra(it.key,it.value as Serializable?)
                            is Parcelable -> intent.putExtra(it.key,it.value as Parcelable?)
                        }
                    }
                }
            }
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
