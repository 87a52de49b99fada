/*
 * Shows a two-level category list in a RecyclerView, where a first-level node can expand so its
 * second-level nodes appear directly beneath it in one flat row list. addData builds NodeModel
 * trees from GoodCategoryModel lists, either replacing everything or merging new entries at the
 * top. The convert overloads bind rows and wire the swipe-menu buttons and the expand, collapse
 * and select clicks. The dialog helpers call ItemApi to delete, rename or add categories and then
 * patch the list. mShowList (rows on screen) and mOneLevelHm (first-level nodes by id) are shared
 * state that every path must keep in step, and the host hears about changes through the block
 * callback tags "refreshUi", "click", "del", "modify" and "refreshData".
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleCoroutineScope

import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DfInputText
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.basemodule.widget.rv.w.MultiTypeSupport
import com.tortarel.jht.basemodule.widget.rv.w.NodeModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodCategoryModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.goods.activity.GoodCategoriesActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * <pre>
 *     desc   : 商品分类 一级 二级
</pre> *
 */
class GoodCategoriesAdapter(
    activity: GoodCategoriesActivity,
    block: (String, GoodCategoryModel?) -> Unit
) : BaseRecyclerViewAdapter<NodeModel>(
    object : MultiTypeSupport<NodeModel> {
        /**
         * Level 1 gets the first-level layout; any other level, in practice 2, gets the
         * second-level layout. These are the same ids held in TYPE_ONE and TYPE_TWO, which convert
         * compares with getItemViewType.
         */
        override fun getLayoutId(item: NodeModel?, position: Int): Int {
            return if (item?.level == 1) {
                R.layout.appm_item_good_categories_one
            } else {
                R.layout.appm_item_good_categories_two
            }
        }
    },
    ArrayList<NodeModel>()
) {
    private val mActivity = activity
    private val mBlock = block

    // These fields are compared against getItemViewType in both convert overloads and the click
    // guards to tell which row kind a holder is showing.
    private var TYPE_ONE = R.layout.appm_item_good_categories_one
    private var TYPE_TWO = R.layout.appm_item_good_categories_two

    // The base adapter's item list, cast so rows can be inserted and removed in place. It holds
    // every first-level node plus the children of expanded ones, in display order, so each edit
    // here needs a matching notify call.
    private val mShowList = itemList as ArrayList<NodeModel>

    // 一级数据
    val mOneLevelHm = linkedMapOf<String, NodeModel>()

    // Holds the last input dialog opened by showDFModify or showDFAdd, so a successful save can
    // dismiss it; opening either dialog overwrites it.
    private var mDfInputText: DfInputText? = null

    // When isNet is true the list replaces all data; when false it is merged into what is already
    // shown. On an empty list, the replace path clears the rows and reports "refreshUi", while the
    // merge path changes nothing and only reports "refreshUi".
    fun addData(isNet: Boolean, list: ArrayList<GoodCategoryModel>, lifecycleScope: LifecycleCoroutineScope) {

        if (isNet) {
            // Both structures are cleared together so no id from an earlier load stays in the map
            // without a row, or the other way round.
            mShowList.clear()
            mOneLevelHm.clear()
            if (list.isEmpty()) {
                notifyDataSetChanged()
                mBlock("refreshUi", null)
                return
            }
        } else {
            if (list.isEmpty()) {
                mBlock("refreshUi", null)
                return
            }
        }
        // Building the node tree and every adapter notification run on the main thread, so
        // mShowList and mOneLevelHm are never mutated while the RecyclerView reads them, and
        // each mutation is announced before the next layout pass.
        lifecycleScope.launch(Dispatchers.Main) {
            // On the replace path each category becomes a collapsed level-1 node appended in input
            // order. Its nextNode holds one level-2 node per child, and a full refresh follows
            // each append.
            if (isNet) {
                list.forEach {
                    val nodeTwoList = arrayListOf<NodeModel>()

                    // A null or empty childs leaves nextNode as an empty list, which later hides
                    // the arrow and makes a tap select the category itself.
                    it.childs?.let { childs ->
                        if (childs.isNotEmpty()) {
                            for (item in childs) {
                                nodeTwoList.add(
                                    NodeModel(null, false, item, 2)
                                )
                            }
                        }
                    }

                    val nodeModel =
                        NodeModel(nodeTwoList, false, it, 1)

                    // The id must be non-null or this throws. If two categories share an id, the
                    // map keeps the later node while both nodes stay in mShowList.
                    mOneLevelHm[it.id!!] = nodeModel

                    mShowList.add(nodeModel)

                    withContext(Dispatchers.Main) {
                        notifyDataSetChanged()
                    }
                }
            } else {

                // 新的一级分类添加到顶部
                list.forEach {
                    // An id not yet in the map becomes a new collapsed level-1 node inserted at
                    // row 0. For new ids [A, B], B ends up above A.
                    if (!mOneLevelHm.containsKey(it.id)) {
                        val nodeTwoList = arrayListOf<NodeModel>()
                        it.childs?.let { childs ->
                            if (childs.isNotEmpty()) {
                                for (item in childs) {
                                    nodeTwoList.add(
                                        NodeModel(null, false, item, 2)
                                    )
                                }
                            }
                        }

                        val nodeModel =
                            NodeModel(nodeTwoList, false, it, 1)

                        mOneLevelHm[it.id!!] = nodeModel

                        mShowList.add(0, nodeModel)

                        withContext(Dispatchers.Main) {
                            // After inserting at 0, every row is rebound, because spacer heights
                            // depend on the row that follows.
                            notifyItemInserted(0)
                            notifyItemRangeChanged(0, mShowList.size, "")
                        }

                    } else {
                        // For a known id, the new children are prepended to the existing nextNode
                        // one at a time at index 0. Children [x, y] therefore end as [y, x,
                        // ...old], and nodeTwoList1 gets the same order for display.
                        val nodeModelOne = mOneLevelHm[it.id!!]!!
                        val oneIndex = mShowList.indexOf(nodeModelOne)
                        val nodeTwoList = nodeModelOne.nextNode!!
                        val nodeTwoList1 = arrayListOf<NodeModel>()

                        it.childs?.let { childs ->
                            if (childs.isNotEmpty()) {
                                for (item in childs) {
                                    val nodeTwo = NodeModel(null, false, item, 2)
                                    nodeTwoList.add(0, nodeTwo)
                                    nodeTwoList1.add(0, nodeTwo)
                                }
                            }
                        }

                        // If the parent is expanded, the new children are also shown at
                        // oneIndex+1, matching their order in nextNode. If it is collapsed, only
                        // the parent row is rebound, so its arrow can appear once it has children.
                        if (nodeModelOne.isExpand) {
                            mShowList.addAll(oneIndex + 1, nodeTwoList1)

                            withContext(Dispatchers.Main) {
                                notifyItemRangeInserted(oneIndex + 1, nodeTwoList1.size)
                                notifyItemRangeChanged(oneIndex + 1, mShowList.size, "")
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                notifyItemRangeChanged(oneIndex, 1, "")
                            }
                        }
                    }
                }
            }

            // "refreshUi" is sent once, after the whole list has been processed.
            withContext(Dispatchers.Main) {
                mBlock("refreshUi", null)
            }
        }
    }

    // This overload receives the payload list used by the notify calls that pass "". It recomputes
    // only the spacer, name and arrow, and leaves the click listeners set by the position overload
    // in place.
    override fun convert(holder: BaseViewHolder, t: NodeModel, payloads: MutableList<Any>) {
        super.convert(holder, t, payloads)
        // The divider view v is 8dp tall when the next row is level 1, closing a group, and 1dp
        // otherwise, including on the last row. For rows [A(1), a1(2), B(1)], A gets 1dp, a1 gets
        // 8dp and B gets 1dp.
        val vPosition = holder.getView<View>(R.id.v).layoutParams
        vPosition.height =
            if (holder.bindingAdapterPosition < (mShowList.size - 1) && mShowList.size > 1) {
                if (mShowList[holder.bindingAdapterPosition + 1].level == 1) {
                    8.dp2px()
                } else {
                    1.dp2px()
                }
            } else {
                1.dp2px()
            }
        // The arrow points up when the node is expanded and down when collapsed. It is made
        // invisible, not gone, when the node has no children.
        if (getItemViewType(holder.bindingAdapterPosition) == TYPE_ONE) {
            val data = t.data as GoodCategoryModel
            holder.getView<TextView>(R.id.tv).text = data.name
            holder.getView<ImageView>(R.id.iv).apply {
                setImageResource(
                    if (t.isExpand) {
                        R.drawable.ic_arrow_up_fill_gray
                    } else {
                        R.drawable.ic_arrow_down_fill_gray
                    }
                )
                setNewVisibility(
                    if (t.nextNode == null || t.nextNode!!.isEmpty()) View.INVISIBLE else View.VISIBLE
                )
            }
        } else {
            val data = t.data as GoodCategoryModel
            holder.getView<TextView>(R.id.tv).text = data.name
        }
    }

    // This is the full bind. It sets the spacer, subscribes to the swipe buttons and installs the
    // row click handler. Handlers read holder.bindingAdapterPosition at click time, so they act on
    // the current index after inserts and removals, while position is the bind-time value and is
    // used only for logging.
    override fun convert(holder: BaseViewHolder, t: NodeModel, position: Int) {
        Timber.tag("123===").e("当前刷新位置 position=$position")
        val vPosition = holder.getView<View>(R.id.v).layoutParams
        vPosition.height =
            if (position < (mShowList.size - 1) && mShowList.size > 1) {
                if (mShowList[position + 1].level == 1) {
                    8.dp2px()
                } else {
                    1.dp2px()
                }
            } else {
                1.dp2px()
            }
        if (getItemViewType(holder.bindingAdapterPosition) == TYPE_ONE) {
            // Each swipe button first resets the swipe menu, then opens its dialog. First-level
            // rows offer delete, modify and add.
            val esSwipeMenuLayout = holder.getView<EasySwipeMenuLayout>(R.id.es)

            holder.getView<View>(R.id.del_ll).preventMultipoint(mActivity)
                .subscribe {
                    esSwipeMenuLayout.resetStatus()
                    showDFDel(holder.bindingAdapterPosition)
                }
            holder.getView<View>(R.id.modify_ll).preventMultipoint(mActivity)
                .subscribe {
                    esSwipeMenuLayout.resetStatus()
                    showDFModify(holder.bindingAdapterPosition)
                }
            holder.getView<View>(R.id.add_ll).preventMultipoint(mActivity)
                .subscribe {
                    esSwipeMenuLayout.resetStatus()
                    showDFAdd(holder.bindingAdapterPosition)
                }

            holder.getView<LinearLayout>(R.id.content).apply {
                setOnClickListener {
                    Timber.tag("123===").e("当前点击的位置 position=$position")
                    // If the holder now shows a level-2 row, the click is ignored.
                    if (this@GoodCategoriesAdapter.TYPE_TWO == getItemViewType(holder.bindingAdapterPosition)) {
                        return@setOnClickListener
                    }
                    // A node with children toggles expansion; a node without children is returned
                    // to the caller as the selection.
                    if (t.nextNode?.isNotEmpty() == true) {

                        if (t.isExpand) {
                            // The children of an expanded node sit right after it, so the first
                            // child's index and the child count give the removed range. A parent
                            // at row 2 with 3 children removes rows 3 to 5.
                            val firstNodeOfTwo = t.nextNode!![0]
                            val twoRemoveStart = mShowList.indexOf(firstNodeOfTwo)
                            val twoSize = t.nextNode!!.size

                            val asSet = t.nextNode!!.toSet()
                            mShowList.removeAll(asSet)
                            t.isExpand = false
                            notifyItemRangeRemoved(twoRemoveStart, twoSize)
                            // Every row is rebound so the spacers and the arrow reflect the new
                            // neighbours.
                            notifyItemRangeChanged(0, mShowList.size)
                        } else {
                            // 获得二级数据插在当前的后面
                            var oneIndex = mShowList.indexOf(t)
                            // The children are inserted in nextNode order directly after the
                            // parent. For a parent at row 2 with children [a, b], a lands at 3 and
                            // b at 4.
                            oneIndex += 1
                            var begin = oneIndex
                            t.nextNode!!.forEach {
                                mShowList.add(begin, it)
                                begin += 1
                            }
                            t.isExpand = true
                            notifyItemRangeInserted(oneIndex, t.nextNode!!.size)
                            notifyItemRangeChanged(0, mShowList.size)
                        }
                    } else {
                        // A childless first-level category is returned as the chosen result.
                        setResult(t)
                    }
                }
            }

            val data = t.data as GoodCategoryModel
            holder.getView<TextView>(R.id.tv).text = data.name
            holder.getView<ImageView>(R.id.iv).apply {
                setImageResource(
                    if (t.isExpand) {
                        R.drawable.ic_arrow_up_fill_gray
                    } else {
                        R.drawable.ic_arrow_down_fill_gray
                    }
                )
                setNewVisibility(
                    if (t.nextNode == null || t.nextNode!!.isEmpty()) View.INVISIBLE else View.VISIBLE
                )
            }
        } else {
            // Second-level rows get only delete and modify; there is no add button binding.
            val esSwipeMenuLayout = holder.getView<EasySwipeMenuLayout>(R.id.es)

            holder.getView<View>(R.id.del_ll).preventMultipoint(mActivity)
                .subscribe {
                    esSwipeMenuLayout.resetStatus()
                    showDFDel(holder.bindingAdapterPosition)
                }
            holder.getView<View>(R.id.modify_ll).preventMultipoint(mActivity)
                .subscribe {
                    esSwipeMenuLayout.resetStatus()
                    showDFModify(holder.bindingAdapterPosition)
                }

            holder.getView<LinearLayout>(R.id.content).apply {
                setOnClickListener {
                    Timber.tag("123===").e("当前点击的位置 position=$position")
                    // The click is ignored if the holder now shows a level-1 row, or if the node
                    // has children. Level-2 nodes are built with a null nextNode, so they normally
                    // fall through to selection.
                    if (this@GoodCategoriesAdapter.TYPE_ONE == getItemViewType(holder.bindingAdapterPosition)) {
                        return@setOnClickListener
                    }
                    if (t.nextNode?.isNotEmpty() == true) {
                        return@setOnClickListener
                    }
                    setResult(t)
                }
            }
            val data = t.data as GoodCategoryModel
            holder.getView<TextView>(R.id.tv).text = data.name
        }
    }

    // The host is told "click" first. Then "oneLevel" is filled in, plus "twoLevel" for a
    // second-level node, before RESULT_OK is set and the activity finishes.
    private fun setResult(t: NodeModel) {
        mBlock("click", null)
        val intent = Intent()
        if (t.level == 1) {
            val oneCategory = t.data as GoodCategoryModel
            intent.putExtra("oneLevel", oneCategory)
        } else {
            // 获得一级
            val oneNodeModel = mOneLevelHm[(t.data as GoodCategoryModel).pId]!!
            val oneCategory = oneNodeModel.data as GoodCategoryModel
            intent.putExtra("oneLevel", oneCategory)
            val twoCategory = t.data as GoodCategoryModel
            intent.putExtra("twoLevel", twoCategory)
        }
        mActivity.setResult(Activity.RESULT_OK, intent)
        mActivity.finish()
    }

    /**
     * 滑动之后的弹框
     */
    private fun showDFDel(bindingPosition: Int) {
        // A confirmation dialog opens; only its right button starts the delete request.
        DFIosStyleHint.showNow(
            mActivity.supportFragmentManager, "确定删除该商品分类吗？",
            "取消", "<font color='#F95757'>删除</font>",
            object : DFIosStyleHint.Callback {
                override fun rightClick() {
                    // The node is read at confirm time, using the position captured when the swipe
                    // button was pressed.
                    val node = mShowList[bindingPosition]
                    mActivity.showProgress()
                    val category = node.data as GoodCategoryModel
                    ItemApi.delCategory(category.id!!)
                        .autoDispose2MainE(mActivity)
                        .subscribe({
                            mActivity.dismissProgress()
                            // A deleted child is removed from its parent's nextNode as well as
                            // from the rows, so a later expand does not show it again.
                            if (node.level == 2) {
                                val oneId = category.pId!!
                                mOneLevelHm[oneId]?.let {
                                    it.nextNode?.remove(node)
                                }
                                mShowList.remove(node)
                                notifyItemRemoved(bindingPosition)
                                notifyItemRangeChanged(0, mShowList.size, "")
                            } else {
                                // The children of a collapsed parent are not in mShowList, so one
                                // row is removed. For an expanded parent, the parent plus its
                                // children are removed: a parent at row 4 with 2 children removes
                                // rows 4 to 6.
                                val after = node.nextNode
                                mOneLevelHm.remove(category.id)
                                mShowList.remove(node)
                                // 收起时二级数据不在列表中
                                if (after.isNullOrEmpty() || !node.isExpand) {
                                    notifyItemRemoved(bindingPosition)
                                    notifyItemRangeChanged(bindingPosition, 1, "")
                                } else {
                                    mShowList.removeAll(after)
                                    notifyItemRangeRemoved(bindingPosition, after.size + 1)
                                    notifyItemRangeChanged(0, mShowList.size, "")
                                }
                            }
                            // "del" is reported only after the server call succeeds, with the
                            // deleted category.
                            mBlock("del", category)
                        }, {
                            // On failure the error message is shown and the list is left
                            // unchanged.
                            mActivity.dismissProgress()
                            mActivity.showToast(it.message)
                        })
                }
            }
        )
    }

    /**
     * <pre>
     *     desc   : 修改分类的名称
    </pre> *
     */
    private fun showDFModify(bindingPosition: Int) {
        // The title depends on the level, and the input is prefilled with the current name.
        val currenNode = mShowList[bindingPosition]
        val modify = if (currenNode.level == 1) "修改" else "编辑"
        mDfInputText = DfInputText.showNow(
            mActivity.supportFragmentManager,
            modify,
            "",
            null,
            (currenNode.data as GoodCategoryModel).name,
            10,
            object : DfInputText.Callback {
                override fun rightClick(str: String): Boolean {
                    mActivity.showProgress()
                    // A first-level rename sends a copy with the new name and childs null. A
                    // second-level rename sends the parent's copy with a single child carrying the
                    // new name, so the parent must be in mOneLevelHm.
                    val pushData = if (currenNode.level == 1) {
                        val currentData = currenNode.data as GoodCategoryModel
                        currentData.copy(
                            name = str,
                            childs = null
                        )
                    } else {
                        val currentData = currenNode.data as GoodCategoryModel
                        val oneData =
                            mOneLevelHm[currentData.pId]!!.data as GoodCategoryModel
                        oneData.copy(
                            childs = arrayListOf(
                                currentData.copy(
                                    name = str
                                )
                            )
                        )
                    }
                    ItemApi.saveCategory(pushData)
                        .autoDispose2MainE(mActivity)
                        .subscribe({
                            mActivity.dismissProgress()
                            // The local name is changed only after success, on the same model
                            // object held by the row and the map, and then only that row is
                            // rebound.
                            val data = (currenNode.data as GoodCategoryModel)
                            data.name = str
                            notifyItemChanged(bindingPosition, "")
                            mDfInputText?.dismissAllowingStateLoss()
                            mBlock("modify", data)
                        }, {
                            mActivity.dismissProgress()
                            mActivity.showToast(it.message)
                        })
                    // 为false不消失
                    return false
                }
            }
        )
    }

    /**
     * <pre>
     *     desc   : 新增子类
    </pre> *
     */
    private fun showDFAdd(bindingPosition: Int) {
        // Only first-level rows wire this dialog, so currentNode is always a parent category.
        val currentNode = mShowList[bindingPosition]
        mDfInputText = DfInputText.showNow(
            mActivity.supportFragmentManager,
            "新增子类",
            "",
            null,
            null,
            10,
            object : DfInputText.Callback {
                override fun rightClick(str: String): Boolean {
                    // The input is trimmed. Blank input shows a toast and keeps the dialog open
                    // without calling the server.
                    val newText = str.trim()
                    if (newText.isEmpty()) {
                        ToastUtil.getInstance().showToast("请输入新增子类")
                        return false
                    }
                    mActivity.showProgress()
                    val oneData = currentNode.data as GoodCategoryModel
                    /*
                    保存二级时，childs需传入要保存的二级分类(只需name、p_id、sort即可)
                    * */
                    val sort = if (oneData.childs?.isNotEmpty() == true) {
                        // The new child gets one less than the first existing child's sort: a
                        // first child with sort 5 gives 4. With no children it gets 99999. A null
                        // sort on the first child throws.
                        oneData.childs?.get(0)?.sort!! - 1
                    } else {
                        99999
                    }
                    val newPayload = oneData.copy(
                        childs = arrayListOf(
                            GoodCategoryModel(
                                name = newText,
                                pId = oneData.id,
                                sort = sort
                            )
                        )
                    )
                    ItemApi.saveCategory(newPayload)
                        .autoDispose2MainE(mActivity)
                        .subscribe({
                            mActivity.dismissProgress()
                            // The new child is not inserted locally; on success the host receives
                            // "refreshData" and the dialog is closed.
                            mBlock("refreshData", null)
                            mDfInputText?.dismissAllowingStateLoss()
                        }, {
                            mActivity.dismissProgress()
                            mActivity.showToast(it.message)
                        })

                    return false
                }
            }
        )
    }
}
