/*
 * Lets the user pick which columns of a report table are shown and in what order, for the report
 * named by the "title" extra. initData merges the saved JSON list stored under the title plus
 * "itemShowList" with the default labels from ReportLabelsHelper. initView then binds that same
 * list to a drag adapter, where a tap toggles an item's checked state. Confirming saves the whole
 * list back to settings and returns the checked labels as "itemList". The content panel slides in
 * after layout and slides out before the activity really finishes.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.lib.utils.Animator
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.basemodule.widget.rv.w.DragRecyclerViewAdapter
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.util.ReportLabelsHelper

import java.io.Serializable

class GoodsSaleItemShowSetActivity : BaseActivity() {

    companion object {
        /**
         * Callers match this request code in onActivityResult to read the "itemList" result.
         */
        const val REQUEST_CODE = 313

        /**
         * Opens with the panel sliding up from the bottom; the zero window transition leaves the
         * panel animation as the only visible motion.
         */
        @JvmStatic
        fun startActivity(activity: BaseActivity, title: String) {
            val intent = Intent(activity, GoodsSaleItemShowSetActivity::class.java)
            intent.putExtra("title", title)
            activity.startActivityForResult(intent, REQUEST_CODE)
            activity.overridePendingTransition(0, 0)
        }

        /**
         * Same as startActivity, but sets isFromRight so the panel slides in and out horizontally.
         */
        @JvmStatic
        fun startActivityFromRight(activity: BaseActivity, title: String) {
            val intent = Intent(activity, GoodsSaleItemShowSetActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("isFromRight", true)
            activity.startActivityForResult(intent, REQUEST_CODE)
            activity.overridePendingTransition(0, 0)
        }
    }

    private val mRv: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recyclerView)
    }
    private val mEnsureTv: TextView by lazy {
        findViewById<TextView>(R.id.btn_commit)
    }
    private val mFinishBtn: View by lazy {
        findViewById<View>(R.id.top_back_btn)
    }
    /**
     * Read once; it picks the slide direction for both entry in onCreate and exit in finish.
     */
    private val isFromRight: Boolean by lazy {
        intent.getBooleanExtra("isFromRight",false)
    }

    private val mContentLayout: View by lazy {
        findViewById<View>(R.id.layout_report_setting)
    }
    /**
     * The adapter keeps this exact list instance, so its order is the display order, and initData
     * must fill it before initView passes it to the adapter.
     */
    var mShowList = arrayListOf<MulCheckModel>()
    private var titleType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_sale_item_show_set)
        initData()
        initView()

        // Posted so the panel has been laid out; before layout its left, right, top, width and
        // height are all zero.
        mContentLayout.post {
            mContentLayout.visibility = View.VISIBLE
            if (isFromRight) {
                Animator.translate(
                    mContentLayout,
                    mContentLayout.right.toFloat(),
                    mContentLayout.left.toFloat(),
                    mContentLayout.top.toFloat(),
                    mContentLayout.top.toFloat(),
                    300
                )
            } else {
                Animator.translate(
                    mContentLayout,
                    0f,
                    0f,
                    mContentLayout.bottom.toFloat(),
                    mContentLayout.top.toFloat(),
                    300
                )
            }

            // A second slide is expressed as offsets from the panel's resting place: from its
            // width to 0 horizontally, or from its height to 0 vertically.
            Animator.translate(
                mContentLayout,
                if (isFromRight) mContentLayout.width.toFloat() else 0f,
                0f,
                if (isFromRight) 0f else mContentLayout.height.toFloat(),
                0f,
                300
            )
        }
    }

    /**
     * Every close path, the back button and confirm alike, goes through here, so the slide-out
     * plays first and the real finish waits for the animation to end.
     */
    override fun finish() {
        val it = if (isFromRight) {
            Animator.translate(
                mContentLayout,
                mContentLayout.left.toFloat(),
                mContentLayout.right.toFloat(),
                mContentLayout.top.toFloat(),
                mContentLayout.top.toFloat(),
                300
            )
        } else Animator.translate(
            mContentLayout,
            0f,
            0f,
            mContentLayout.top.toFloat(),
            mContentLayout.height.toFloat(),
            300
        )
        it.addListener(object :
            android.animation.Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: android.animation.Animator?) {

            }

            override fun onAnimationCancel(animation: android.animation.Animator?) {

            }

            override fun onAnimationStart(animation: android.animation.Animator?) {

            }

            override fun onAnimationEnd(animation: android.animation.Animator?) {
                // Calls the superclass finish directly; calling this override again would restart
                // the slide-out.
                super@GoodsSaleItemShowSetActivity.finish()
                overridePendingTransition(0, 0)
            }

        })

    }


    private fun initData() {
        // If the extra is missing, toString on the null value yields the text "null", which then
        // becomes part of the settings key.
        titleType = intent.getStringExtra("title").toString()
        initStatusBar("#00000000")
        // The key is the title plus "itemShowList", so title "X" reads "XitemShowList"; every
        // occurrence of 利润 in the stored text is rewritten to 毛利 before parsing.
        val listStr: String = mSp.getJustSetting(titleType + "itemShowList")
            .replace("利润","毛利",false)
        val defaultTextList: ArrayList<String>? = ReportLabelsHelper().getInitItemShowList(titleType + "itemShowList")
        //缓存不存为空 还是上方默认

        mShowList = arrayListOf()
        if (StringUtil.isNotEmpty(listStr)) {
            // The saved list restores both the user's previous order and the check states.
            val jsonArray = JSON.parseArray(listStr, MulCheckModel::class.java) as ArrayList<MulCheckModel>
            mShowList.addAll(jsonArray)
            // Adds any default label missing from the saved list. 未发数 goes right after 销量's index
            // and 采购在途 right after 库存's index, and each is checked only if every saved item is
            // checked. Other labels are appended checked. Example: for saved [A, 销量, B], 未发数 is
            // inserted at index 2. If 销量 is absent its index stays 0, so the label goes in at
            // index 1.
            defaultTextList?.forEach {
                var isSaved = false
                var isSaleNum = 0
                var isPurchaseAndSaleStockIndex = 0
                var isAllCheck = true
                jsonArray.forEach { model ->
                    if (model.text == "销量") {
                        isSaleNum = jsonArray.indexOf(model)
                    }
                    if (model.text == "库存") {
                        isPurchaseAndSaleStockIndex = jsonArray.indexOf(model)
                    }
                    if (!model.isChecked) {
                        isAllCheck = false
                    }
                    if (it == model.text) {
                        isSaved = true
                    }
                }

                if (!isSaved) {
                    when (it) {
                        "未发数" -> {
                            mShowList.add((isSaleNum + 1), MulCheckModel(it, null, isAllCheck))
                        }
                        "采购在途" -> {
                            mShowList.add((isPurchaseAndSaleStockIndex + 1), MulCheckModel(it, null, isAllCheck))
                        }
                        else -> {
                            mShowList.add(MulCheckModel(it, null, true))
                        }
                    }
                }
            }
        } else {
            // With nothing saved, the defaults appear checked in helper order; a null default list
            // leaves the screen empty.
            defaultTextList?.forEach {
                mShowList.add(MulCheckModel(it, null, true))
            }
        }
    }

    private fun initView() {
        initTitleLayout("${titleType}表格展示与排序")
        mRv.adapter = object : DragRecyclerViewAdapter<MulCheckModel>(
            mRv,
            R.layout.item_goods_report_item_show_set,
            mShowList
        ) {
            // The item view's tag holds the bound model, so a click flips that model and redraws
            // its row. If indexOf finds no position for it, the whole list is refreshed instead.
            override fun convert(holder: BaseViewHolder, t: MulCheckModel, position: Int) {
                (holder.getView(R.id.name_tv) as TextView).text = t.text
                (holder.getView(R.id.check_iv) as View).isSelected = t.isChecked
                holder.itemView.tag = t
                holder.itemView.setOnClickListener {
                    val tempBean = it.tag as MulCheckModel
                    tempBean.isChecked = !tempBean.isChecked
                    val tempPos = mShowList.indexOf(tempBean)
                    if (tempPos >= 0) {
                        notifyItemChanged(tempPos)
                    } else {
                        notifyDataSetChanged()
                    }
                }
            }

        }
        // Confirm accepts only a selection with at least one checked label; otherwise it shows a
        // toast and stays open.
        mEnsureTv.setOnClickListener {
            val items = arrayListOf<String>()
            mShowList.forEach {
                if (it.isChecked) {
                    items.add(it.text)
                }
            }
            if (items.isNotEmpty()) {
                // Saves every item, unchecked ones and the dragged order included, so the next
                // open restores the same arrangement.
                mSp.addJustSetting(titleType + "itemShowList", JSON.toJSONString(mShowList))
                val result = Intent()
                result.putExtra("itemList", items as Serializable)
                setResult(Activity.RESULT_OK, result)
                finish()
            } else {
                showToast("请至少选择一个展示项")
            }


        }

        // Closing this way sets no result, so the caller receives the default RESULT_CANCELED and
        // no "itemList".
        mFinishBtn.setOnClickListener {
            finish()
        }

    }
}
