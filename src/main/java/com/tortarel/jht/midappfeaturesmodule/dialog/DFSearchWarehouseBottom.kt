/*
 * Shows a bottom-anchored dialog that lists warehouses, lets the user filter them by name or by
 * the result of PinYinCodeUtil.getPinYinHeadChar, and reports a tapped warehouse to a callback.
 * The static show builds an argument Bundle through newInstance, attaches the callback and shows
 * the dialog; DFBase then calls createView, initView and setDialogParams. initView loads the
 * preselected warehouses into a key map before building the list, so each row knows whether to
 * draw as selected. mShowList is the adapter's backing list: the search watcher clears and refills
 * it in place, then redraws.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.widget.maxheight.MaxHeightRecyclerView
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity

/***
 * 底部搜索仓库弹窗，有多选
 */
class DFSearchWarehouseBottom : DFBase() {

    /** Gets the picked warehouse; true closes the dialog. */
    fun interface OnSelectListener {
        fun onSelected(item: WareHouseEntity): Boolean
    }

    companion object {
        /***
         * 选择单个仓库，只有一个回调
         */
        @JvmStatic
        fun show(
            fm: FragmentManager,
            title: String = "",
            hint: String = "",
            list: ArrayList<WareHouseEntity>,
            selectModel: WareHouseEntity?,
            onlyCallback: OnSelectListener
        ) {
            // A single preselected model is wrapped in a one-item list, and isOnlyOne is forced to
            // true, so this entry point always opens in single-pick mode.
            val dfSearchWarehouseBottom = newInstance(
                title,
                hint,
                list,
                if (selectModel == null) null else arrayListOf(selectModel),
                true
            )
            dfSearchWarehouseBottom.setSingleCallback(onlyCallback::onSelected)
            // showNow commits the fragment at once under this tag instead of queueing the
            // transaction.
            dfSearchWarehouseBottom.showNow(fm, "DFSearchModelBottom")
        }

        private fun newInstance(
            title: String,
            hint: String,
            list: ArrayList<WareHouseEntity>,
            selectModelList: ArrayList<WareHouseEntity>? = null,
            isOnlyOne: Boolean = true
        ): DFSearchWarehouseBottom {
            val bundle = Bundle().apply {
                putBoolean("isOnlyOne", isOnlyOne)
                // The scroll target is the first list entry that is the same object or that
                // isEqualsWarehouse reports as equal. If nothing matches, no key is written and
                // mSelectPosition falls back to 0.
                if (isOnlyOne && !selectModelList.isNullOrEmpty()) {
                    val selectModel = selectModelList.get(0)
                    for ((index, warehouseEntity) in list.withIndex()) {
                        if (selectModel === warehouseEntity || selectModel.isEqualsWarehouse(
                                warehouseEntity
                            )
                        ) {
                            putInt("selectPosition", index)
                            break
                        }
                    }
                }
                putString("title", title)
                putString("hint", hint)
                putParcelableArrayList("list", list)
                putParcelableArrayList(
                    "selectModel",
                    selectModelList
                )
            }
            val dfSearchModelBottom = DFSearchWarehouseBottom().apply {
                arguments = bundle
            }
            return dfSearchModelBottom
        }
    }

    /**
     * Each argument is read lazily on first use, so it reflects the Bundle set in newInstance;
     * when a key or the Bundle is missing, the fallback after ?: applies.
     */
    private val mPutIsOnlyOne by lazy {
        arguments?.getBoolean("isOnlyOne", true) ?: true
    }
    private val mSelectPosition by lazy {
        arguments?.getInt("selectPosition", 0) ?: 0
    }
    private val mTitle by lazy {
        arguments?.getString("title") ?: "我是标题"
    }
    private val mHint by lazy {
        arguments?.getString("hint") ?: "请输入"
    }
    private val mList by lazy {
        arguments?.getParcelableArrayList<WareHouseEntity>("list")
    }
    /**
     * Stays null unless show sets it; a null callback means a tap in single mode never closes the
     * dialog.
     */
    private var mOnlyCallback: ((item: WareHouseEntity) -> Boolean)? = null
    /**
     * Keys come from getItemId, so two instances describing the same warehouse map to one entry
     * and count as one selection.
     */
    private val mSelectHm = LinkedHashMap<String, WareHouseEntity>()//键=获取itemId方法获得的值，值=仓库
    /**
     * These lazy view lookups call requireView, so they are only valid once the view exists, that
     * is, from initView onward.
     */
    private val mTitleRl by lazy {
        requireView().findViewById<RelativeLayout>(R.id.title_rl)
    }
    private val mTitleTv by lazy {
        requireView().findViewById<TextView>(R.id.title_tv)
    }
    private val mSearchIv by lazy {
        requireView().findViewById<ImageView>(R.id.search_iv)
    }
    private val mSearchLl by lazy {
        requireView().findViewById<LinearLayout>(R.id.search_ll)
    }
    private val mSearchEt by lazy {
        requireView().findViewById<CleanEditText>(R.id.search_et)
    }
    private val mSearchCancelTv by lazy {
        requireView().findViewById<TextView>(R.id.search_cancel_tv)
    }
    private val mRv by lazy {
        requireView().findViewById<MaxHeightRecyclerView>(R.id.rv)
    }
    private val mCloseTv by lazy {
        requireView().findViewById<TextView>(R.id.close_tv)
    }
    private val mShowList = arrayListOf<WareHouseEntity>()

    private fun setSingleCallback(
        onlyCallback: (item: WareHouseEntity) -> Boolean
    ) {
        this.mOnlyCallback = onlyCallback
    }

    override fun initView(view: View) {
        if (mTitle.isNotEmpty()) {
            mTitleTv.text = mTitle
        } else {
            mTitleRl.setNewVisibility(View.GONE)
        }

        // The selection map must be filled before initRv, because convert reads it while binding
        // each row.
        mSelectHm.clear()
        arguments?.getParcelableArrayList<WareHouseEntity>("selectModel")?.apply {
            forEach {
                mSelectHm.put(getItemId(it), it)
            }
        }

        initEvent()
        initRv()
    }

    /**
     * Builds the key from wmsCoId and whId joined by '#'; for example, wmsCoId "A" with whId 3
     * gives "A#3". When wmsCoId is null or empty it returns an empty key without looking at whId.
     */
    private fun getItemId(model: WareHouseEntity): String {
        if (model.wmsCoId.isNullOrEmpty()) {
            return ""
        }
        return "${model.wmsCoId}#${model.whId}"
    }

    private fun initRv() {
        val mAdapter = object :
            BaseRecyclerViewAdapter<WareHouseEntity>(
                R.layout.midm_item_df_warehouse_bottom,
                mShowList
            ) {
            // Runs on every bind, so background, selected state and click handling are all
            // recomputed from mSelectHm whenever a row is redrawn.
            override fun convert(holder: BaseViewHolder, t: WareHouseEntity, position: Int) {
                val itemLl = holder.getView<LinearLayout>(R.id.item_ll)
                val nameTv = holder.getView<TextView>(R.id.name_tv)
                val nameIv = holder.getView<ImageView>(R.id.name_iv)

                if (t.isWmsCoIdMain(t)) {//WMS主仓用白色背景
                    itemLl.setBackgroundColor(Color.WHITE)
                } else {
                    itemLl.setBackgroundColor(Color.parseColor("#F6F8FA"))
                }
                // Captured at bind time; the click listener below toggles based on this value,
                // which stays correct only because each toggle rebinds the row.
                val isSelectItem = mSelectHm.containsKey(getItemId(t))
                if (mPutIsOnlyOne) {//单选-》只有选中了才要变色，另外不需要复选框的变化
                    nameTv.isSelected = isSelectItem
                    nameIv.setNewVisibility(View.GONE)
                } else {//多选，要显示复选框，选中就显示
                    nameIv.setNewVisibility(View.VISIBLE)
                    nameIv.isSelected = isSelectItem
                }

                nameTv.text = t.wareHouseName

                itemLl.setOnClickListener {
                    closeKeyboard()
                    if (mPutIsOnlyOne) {//单选
                        // The dialog closes only if the callback returns true.
                        // dismissAllowingStateLoss does not throw when the host state has already
                        // been saved.
                        if (mOnlyCallback?.invoke(t) == true) {//完成自己这边的工作，完事了返回true，那么快点给我关闭
                            dismissAllowingStateLoss()
                        }
                    } else {//多选（支持取消）
                        if (isSelectItem) {
                            mSelectHm.remove(getItemId(t))
                        } else {
                            mSelectHm.put(getItemId(t), t)
                        }
                        // Rebinding this row refreshes its checkbox and replaces the captured
                        // isSelectItem, so the next tap toggles the other way.
                        notifyItemChanged(position)
                    }
                }
            }
        }
        mRv.addItemDecoration(
            UniversalItemDecoration(1, ColorDrawable(Color.parseColor("#EFF1F5")))
        )
        // Starts with the full list; the search watcher later replaces its contents.
        mShowList.addAll(mList ?: arrayListOf())
        mRv.adapter = mAdapter
        // Skipped for 0, which covers both a match on the first row and no match at all.
        if (mSelectPosition != 0) {
            (mRv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                mSelectPosition,
                0
            )
        }
    }

    private fun initEvent() {
        mCloseTv.setOnClickListener {
            closeKeyboard()
            dismiss()
        }

        mSearchIv.setOnClickListener {
            mTitleRl.setNewVisibility(View.GONE)
            mSearchLl.setNewVisibility(View.VISIBLE)
            CommonUtils.showKeyboard(requireActivity(), mSearchEt)
        }
        mSearchEt.hint = mHint
        // Returning true consumes the search key after hiding the keyboard. No filtering happens
        // here, because the text watcher already filters on every edit.
        mSearchEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //点击搜索先隐藏输入法
                closeKeyboard()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        mSearchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Rebuilds mShowList from the full list. Empty text restores every warehouse;
            // otherwise an entry is kept when its name or its PinYinCodeUtil head-char string
            // contains the text, using a case-sensitive String.contains.
            override fun afterTextChanged(s: Editable?) {
                val list = mList ?: arrayListOf()
                val content = s?.toString() ?: ""
                mShowList.clear()
                if (content.isEmpty()) {
                    mShowList.addAll(list)
                    mRv.adapter?.notifyDataSetChanged()
                } else {
                    mList?.forEach {
                        val name = it.wareHouseName
                        val py = PinYinCodeUtil.getPinYinHeadChar(name)
                        if (name.contains(content) || py.contains(content)) {
                            mShowList.add(it)
                        }
                    }
                    mRv.adapter?.notifyDataSetChanged()
                }
            }

        })
        mSearchCancelTv.setOnClickListener {
            closeKeyboard()
            mTitleRl.setNewVisibility(View.VISIBLE)
            mSearchLl.setNewVisibility(View.GONE)
            // Clearing the text fires afterTextChanged with empty content, which restores the full
            // list when leaving search mode.
            mSearchEt.setText("")
        }

    }

    internal fun closeKeyboard() {
        // requireActivity throws once the fragment is detached, so the method returns early in
        // that case.
        if (activity == null) return
        CommonUtils.closeKeyboard(requireActivity(), mSearchEt)
    }

    /**
     * Lays the window full width, sized to its content and pinned to the bottom, with a
     * bottom-to-top animation style.
     */
    override fun setDialogParams(window: Window) {
        val size = Point()
        window.windowManager.defaultDisplay.getSize(size)
        val attributes = window.attributes
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.gravity = Gravity.BOTTOM
        attributes?.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = attributes
    }

    /**
     * Supplies the layout that DFBase inflates for this dialog; the view ids looked up above must
     * exist in it.
     */
    override fun createView(): Int {
        return R.layout.midm_df_search_warehouse_bottom
    }
}
