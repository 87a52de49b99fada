/*
 * Shows a dimmed popup for picking filter values from a two-level tree of models. Ordinary parents
 * offer multi-select children laid out four to a row, and "single jump" parents show one value
 * that is picked elsewhere. initData seeds two selection maps and builds the flat row list on a
 * computation thread. The adapter in initRv renders the rows and toggles entries in those maps,
 * while the reset and ensure buttons rewrite or read the same maps. Ensure turns the maps back
 * into copies of the tree, hands them to the callback and dismisses; every subscription shares one
 * CompositeDisposable that is cleared on dismiss.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.style.ClearTextView
import com.tortarel.JustErp.lib.style.easypopu.BasePopup
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.other2Main
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.basemodule.widget.rv.w.MultiTypeSupport
import com.tortarel.jht.midappfeaturesmodule.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * list is the full tree that rows are built from and that ensure copies from; selectList, when not
 * empty, replaces the isDefault flags as the starting selection.
 */
class TopModelFilterSelectPop(
    private val context: Context,
    private val list: ArrayList<TopModelSelectPopModel>,
    private val selectList: ArrayList<TopModelSelectPopModel>,
    private var callback: TopModelSelectPopCallback?,
) : BasePopup<TopModelFilterSelectPop>() {
    /**
     * Holds the reset, ensure and load subscriptions so onDismiss can dispose them together.
     */
    private val cd = CompositeDisposable()
    /**
     * Assigned in initRv; setSingleJumpSelect and the button handlers use it, so calling them
     * before initViews throws UninitializedPropertyAccessException.
     */
    private lateinit var mRv: RecyclerView
    /**
     * Backing list shared with the adapter and filled by initData; reset and selection changes
     * only refresh the existing rows.
     */
    private val showList = ArrayList<TopModelSelectPopShowModel>()

    /**
     * 选中的id
     *      key:上级id
     *      value:二级id
     * */
    private val selectIdHm = HashMap<String, ArrayList<String>>()

    /**
     * 跳转类型选中项
     *      key:一级id
     * */
    private val singleJumpSelectHm = HashMap<String, TopModelSelectPopModel>()

    override fun initAttributes() {
        this.setContext(context)
        // Width -1 and height -2 are the LayoutParams values MATCH_PARENT and WRAP_CONTENT, so the
        // popup spans the width and wraps its content.
        this.setContentView(R.layout.midm_top_model_select_pop, -1, -2)
        this.setBackgroundDimEnable(true)
        this.setDimValue(0.4f)
    }

    override fun initViews(view: View?, popup: TopModelFilterSelectPop?) {
        if (view == null) return
        initEvent(view)
        // initRv has to assign mRv before the rows built by initData are posted to it.
        initRv(view)
        initData()
    }

    private fun initEvent(view: View) {
        // Reset ignores selectList: it restores the isDefault children for each ordinary parent
        // and drops every jump value. Rows are refreshed with a payload, so the partial convert
        // re-applies only selected states and jump text.
        view.findViewById<View>(R.id.reset_tv).preventMultipointNo()
            .observeOn(Schedulers.computation())
            .map {
                selectIdHm.clear()
                singleJumpSelectHm.clear()
                list.forEach { ele ->
                    if (ele.isSingleJump) return@forEach
                    val idList = ArrayList<String>()
                    ele.nextNode.forEach { nextEle ->
                        if (nextEle.isDefault) {
                            idList.add(nextEle.id)
                        }
                    }
                    // Each non-jump parent gets an entry, even an empty list when none of its
                    // children is default.
                    selectIdHm[ele.id] = idList
                }
            }
            .other2Main()
            .subscribe({
                mRv.adapter?.notifyItemRangeChanged(0, showList.size, "")
            }, {})
            .apply {
                cd.add(this)
            }

        view.findViewById<View>(R.id.ensure_tv).preventMultipoint()
            .observeOn(Schedulers.computation())
            .map {
                // With selectIdHm {A: [a2, a1]} and A's children a1, a2, a3, the result holds a
                // copy of A whose nextNode is [a2, a1], each child copied with an empty nextNode.
                // Child order follows selection order, and parent order follows HashMap iteration
                // rather than list order.
                val res = ArrayList<TopModelSelectPopModel>()
                selectIdHm.forEach { entry ->
                    list.forEach { ele ->
                        if (entry.key == ele.id) {
                            val childList = ArrayList<TopModelSelectPopModel>()
                            entry.value.forEach { id ->
                                ele.nextNode.forEach nextFor@{ nextEle ->
                                    if (nextEle.id == id) {
                                        childList.add(
                                            nextEle.copy(nextNode = ArrayList())
                                        )
                                        return@nextFor
                                    }
                                }
                            }
                            // A parent whose selection list is empty is still returned, with no
                            // children.
                            res.add(
                                ele.copy(nextNode = childList)
                            )
                            return@forEach
                        }
                    }
                }
                // Jump parents come after the ordinary ones, in list order, and only when a value
                // is set; each carries just that one selected model as its child.
                list.forEach { ele -> //三级跳转类型
                    if (!ele.isSingleJump) return@forEach
                    val jumpModel = singleJumpSelectHm[ele.id] ?: return@forEach
                    res.add(
                        ele.copy(
                            nextNode = arrayListOf(jumpModel)
                        )
                    )
                }
                res
            }
            .other2Main()
            .subscribe({
                callback?.callback(it)
                dismiss()
            }, {})
            .apply {
                cd.add(this)
            }
    }

    /**
     * 跳转点击
     * */
    private var onSingleJumpClick: ((TopModelSelectPopModel) -> Unit)? = null
    /**
     * The listener receives the parent model taken from list when its jump row is tapped;
     * setSingleJumpSelect is how a chosen value is written back for that row.
     */
    fun setOnSingleJumpClickListener(listener: (TopModelSelectPopModel) -> Unit) {
        onSingleJumpClick = listener
    }

    /**
     * 跳转类型（三级）选择
     * */
    fun setSingleJumpSelect(oneLevelId: String, selectedId: String, selectedName: String) {
        // Stores a new model built from only the id and name, replacing any earlier value for that
        // parent; the whole list is redrawn rather than just the jump row.
        singleJumpSelectHm[oneLevelId] =
            TopModelSelectPopModel(selectedId, selectedName)
        mRv.adapter?.notifyDataSetChanged()
    }

    fun getSingleJumpSelectId(oneLevelId: String): String? {
        // Null when nothing is selected for that parent, including after reset or after the clear
        // button.
        return singleJumpSelectHm[oneLevelId]?.id
    }

    private fun initData() {
        Observable.just("")
            .observeOn(Schedulers.computation())
            .map {
                // With no earlier selection, start from the children marked isDefault; jump
                // parents start with no value.
                if (selectList.isEmpty()) {
                    list.forEach { ele ->
                        if (ele.isSingleJump) return@forEach
                        val idList = ArrayList<String>()
                        ele.nextNode.forEach nextFor@{ nextEle ->
                            if (!nextEle.isDefault) return@nextFor
                            idList.add(nextEle.id)
                        }
                        selectIdHm[ele.id] = idList
                    }
                } else {
                    // With an earlier selection, every child listed there is marked, and a jump
                    // parent takes the first of its listed children; a jump entry with no children
                    // stays unset.
                    selectList.forEach { ele ->
                        if (ele.isSingleJump) {
                            //默认第一项
                            if (ele.nextNode.isNotEmpty()) {
                                singleJumpSelectHm[ele.id] = ele.nextNode[0]
                            }
                            return@forEach
                        }
                        val idList = ArrayList<String>()
                        ele.nextNode.forEach nextFor@{ nextEle ->
                            idList.add(nextEle.id)
                        }
                        selectIdHm[ele.id] = idList
                    }
                }
                // The rows are built apart and put into showList on the main thread, with the
                // notify, so the adapter's list never changes off the main thread.
                val rows = ArrayList<TopModelSelectPopShowModel>()
                list.forEach { ele ->
                    if (ele.isSingleJump) {
                        // A jump parent becomes one level-3 row whose parentNodeId is its own id,
                        // which convert uses as the key into singleJumpSelectHm.
                        rows.add(
                            TopModelSelectPopShowModel(
                                ele.id,
                                ele.name,
                                3,
                                parentNodeId = ele.id
                            )
                        )
                        return@forEach
                    }

                    // A header row per parent appears only when there is more than one parent.
                    if (list.size > 1) {
                        rows.add(
                            TopModelSelectPopShowModel(
                                ele.id,
                                ele.name,
                            )
                        )
                    }
                    // Children are chunked into level-2 rows of four; each child carries its
                    // parent id so a click knows which selection list to change.
                    var fourShowList = ArrayList<TopModelSelectPopShowModel>()

                    ele.nextNode.forEach nextFor@{ nextEle ->
                        fourShowList.add(
                            TopModelSelectPopShowModel(
                                nextEle.id,
                                nextEle.name,
                                2,
                                ele.isDefault,
                                ele.id
                            )
                        )
                        // A full chunk is flushed and a fresh list started, so what remains after
                        // the loop is 0 to 3 entries.
                        if (fourShowList.size == 4) {
                            rows.add(
                                TopModelSelectPopShowModel(
                                    level = 2,
                                    fourShowList = fourShowList
                                )
                            )
                            fourShowList = ArrayList()
                        }
                    }

                    (fourShowList.size % 4).let {
                        // Pads the last partial chunk with no-argument models so every row has
                        // four slots. For example, six children give one full row, then a row of
                        // two children plus two padding slots. Nothing is added when a parent has
                        // no children or a multiple of four.
                        if (it != 0) {
                            repeat(4 - it) {
                                fourShowList.add(TopModelSelectPopShowModel())
                            }
                            rows.add(
                                TopModelSelectPopShowModel(
                                    level = 2,
                                    fourShowList = fourShowList
                                )
                            )
                        }
                    }

                }
                rows
            }
            .other2Main()
            .subscribe({ rows ->
                mRv.post {
                    showList.addAll(rows)
                    mRv.adapter?.notifyDataSetChanged()
                }
            }, {})
            .apply {
                cd.add(this)
            }
    }

    private fun initRv(view: View) {
        mRv = view.findViewById(R.id.rv)
        // Layout follows level: null or 1 uses the plain item, 3 the jump item, and anything else
        // the four-slot child item; convert compares view types with these same layout ids.
        mRv.adapter = object : BaseRecyclerViewAdapter<TopModelSelectPopShowModel>(
            object : MultiTypeSupport<TopModelSelectPopShowModel> {
                override fun getLayoutId(item: TopModelSelectPopShowModel?, position: Int): Int {
                    return when {
                        item == null -> R.layout.midm_top_model_select_pop_item
                        item.level == 1 -> R.layout.midm_top_model_select_pop_item
                        item.level == 3 -> R.layout.midm_top_model_select_pop_item_jump
                        else -> R.layout.midm_top_model_select_pop_item_child
                    }
                }
            }, showList
        ) {
            private val level1 = R.layout.midm_top_model_select_pop_item
            private val level3 = R.layout.midm_top_model_select_pop_item_jump
            // Full bind: sets text and click listeners. In child rows, slots whose id is null or
            // empty are made INVISIBLE, not GONE, so the other three keep their places.
            override fun convert(holder: BaseViewHolder, t: TopModelSelectPopShowModel, position: Int) {
                val type = getItemViewType(position)
                if (type == level1) {
                    holder.getView<TextView>(R.id.tv).text = t.name
                } else if (type == level3) {
                    holder.getView<TextView>(R.id.title_tv).text = t.name
                    val value = singleJumpSelectHm[t.parentNodeId]
                    holder.getView<ClearTextView>(R.id.value_tv).apply {
                        text = value?.name ?: ""
                        // Clearing drops the stored jump value and redraws just this row through
                        // the payload path.
                        setOnClearClickListener {
                            t.parentNodeId?.let { singleJumpSelectHm.remove(it) }
                            notifyItemChanged(position,"")
                        }
                    }
                    holder.getView<View>(R.id.jump_ll).setOnClickListener {
                        // Hands over the parent from list, not the row model; nothing happens if
                        // no parent has that id.
                        val model = list.firstOrNull {
                            it.id == t.parentNodeId
                        } ?: return@setOnClickListener
                        onSingleJumpClick?.invoke(model)
                    }
                } else {
                    t.fourShowList?.let { fourShowList ->
                        holder.getView<TextView>(R.id.one_tv).apply {
                            setNewVisibility(
                                if (fourShowList[0].id.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                            )
                            text = fourShowList[0].name
                            setFourIsSelected(this, fourShowList[0])
                            setOnClickListener { handelChildClick(fourShowList[0], position) }
                        }
                        holder.getView<TextView>(R.id.two_tv).apply {
                            setNewVisibility(
                                if (fourShowList[1].id.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                            )
                            text = fourShowList[1].name
                            setFourIsSelected(this, fourShowList[1])
                            setOnClickListener { handelChildClick(fourShowList[1], position) }
                        }
                        holder.getView<TextView>(R.id.three_tv).apply {
                            setNewVisibility(
                                if (fourShowList[2].id.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                            )
                            text = fourShowList[2].name
                            setFourIsSelected(this, fourShowList[2])
                            setOnClickListener { handelChildClick(fourShowList[2], position) }
                        }
                        holder.getView<TextView>(R.id.four_tv).apply {
                            setNewVisibility(
                                if (fourShowList[3].id.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                            )
                            text = fourShowList[3].name
                            setFourIsSelected(this, fourShowList[3])
                            setOnClickListener { handelChildClick(fourShowList[3], position) }
                        }
                    }
                }
            }

            // Toggles one child id in its parent's selection list, creating the list on first use.
            // It then redraws only this row, at the position captured when the row was bound,
            // through the payload path.
            private fun handelChildClick(
                fourChildModel: TopModelSelectPopShowModel,
                position: Int
            ) {
                // Padding slots have no id, so tapping them changes nothing.
                if (fourChildModel.id.isNullOrEmpty()) {
                    return
                }
                val id = fourChildModel.id!!

                if (selectIdHm[fourChildModel.parentNodeId] == null) {
                    selectIdHm[fourChildModel.parentNodeId!!] = ArrayList()
                }

                val list = selectIdHm[fourChildModel.parentNodeId]
                if (list!!.contains(id)) {
                    list.remove(id)
                } else {
                    list.add(id)
                }

                notifyItemChanged(position, "")
            }

            //局部刷新
            override fun convert(
                holder: BaseViewHolder,
                t: TopModelSelectPopShowModel,
                payloads: MutableList<Any>
            ) {
                // Partial refresh: this method re-applies only the selected states or the jump
                // value text, leaving text, visibility and listeners as the full bind set them.
                super.convert(holder, t, payloads)
                val type = getItemViewType(holder.bindingAdapterPosition)
                if (type == level1) {
                    return
                } else if (type == level3) {
                    val value = singleJumpSelectHm[t.parentNodeId]
                    holder.getView<ClearTextView>(R.id.value_tv).apply {
                        text = value?.name ?: ""
                    }
                } else {
                    // Child rows always hold four entries because of the padding, so indexes 0 to
                    // 3 exist.
                    setFourIsSelected(holder.getView(R.id.one_tv), t.fourShowList!![0])
                    setFourIsSelected(holder.getView(R.id.two_tv), t.fourShowList!![1])
                    setFourIsSelected(holder.getView(R.id.three_tv), t.fourShowList!![2])
                    setFourIsSelected(holder.getView(R.id.four_tv), t.fourShowList!![3])
                }
            }

            private fun setFourIsSelected(
                textView: TextView,
                t: TopModelSelectPopShowModel
            ) {
                // A slot is selected only when its parent has a selection list that contains its
                // id; a missing entry and an empty list both leave it unselected.
                if (!selectIdHm.containsKey(t.parentNodeId)) {
                    textView.isSelected = false
                } else {
                    val selectList = selectIdHm[t.parentNodeId] ?: ArrayList()
                    textView.isSelected = selectList.contains(t.id)
                }
            }
        }
    }

    companion object {
        /**
         * selectList defaults to empty, which makes the popup start from the isDefault children.
         */
        fun create(
            context: Context,
            list: ArrayList<TopModelSelectPopModel>,
            selectList: ArrayList<TopModelSelectPopModel> = ArrayList(),
            callback: TopModelSelectPopCallback?
        ): TopModelFilterSelectPop {
            return TopModelFilterSelectPop(
                context,
                list,
                selectList,
                callback
            )
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // clear disposes any pending reset, ensure or load work, so no callback or list update
        // runs after the popup is gone.
        cd.clear()
    }
}
