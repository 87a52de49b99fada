/*
 * A bottom-anchored dialog lets the user set how many tags to print for each group row and its
 * child rows, then hands the edited list to an OnCommitListener. initView reads the "models"
 * argument, and setData copies it into a PrintMultiOrderTagAdapter shown fully expanded.
 * Plus/minus buttons and typed text both go through doGroupQtyChange or doChildQtyChange, which
 * write checkedQty on each row's OrderSkuItem. Every change ends with calculateKuanQty, which
 * refreshes the two total labels that doCommit later checks.
 */
package com.tortarel.juhuotong.speed.ui.goods.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.model.ChildItem
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.goods.adapter.PrintMultiOrderTagAdapter

class PrintOrderTagDialog : DFBase() {
    private var mKuanQtyText: TextView? = null
    private var mSkuQtyText: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: PrintMultiOrderTagAdapter? = null
    private var mCloseBtn: View? = null
    private var mClearBtn: View? = null
    private var mPrintBtn: TextView? = null
    private var onCommitListener: OnCommitListener? = null
    /**
     * Adapter position of the group row whose SKUs were last requested through the "getSkuByIId"
     * callback.
     */
    private var curPosition = -1

    override fun createView() = R.layout.dialog_print_tag_order

    override fun initView(view: View) {
        mKuanQtyText = view.findViewById(R.id.btn_kuan_qty)
        mSkuQtyText = view.findViewById(R.id.tv_sku_qty)
        mRecyclerView = view.findViewById(R.id.rv_summary)
        mAdapter = PrintMultiOrderTagAdapter(context)
        // Binding the adapter to the RecyclerView lets the click listener find row views through
        // getViewByPosition.
        mAdapter!!.bindToRecyclerView(mRecyclerView)

        mCloseBtn = view.findViewById(R.id.btn_close)
        mClearBtn = view.findViewById(R.id.btn_clear)
        mPrintBtn = view.findViewById(R.id.btn_commit)

        initListener()

        // The caller must put an ArrayList of GroupItem entries under "models", because setData
        // casts each entry to GroupItem. A missing argument makes this cast to a non-null type
        // throw.
        val temp: ArrayList<MultiItemEntity> =
            arguments?.getSerializable("models") as ArrayList<MultiItemEntity>
        setData(temp)

    }

    private fun initListener() {
        mCloseBtn?.setOnClickListener { dismiss() }
        mClearBtn?.setOnClickListener { clear() }
        mPrintBtn?.setOnClickListener { doCommit() }

        mAdapter?.setOnItemChildClickListener(adapterClickListener)
        // Programmatic setText calls also fire this listener, and the isFocused check limits it to
        // user typing. Typed text is an absolute quantity, and passing a null EditText skips the
        // button range checks.
        mAdapter!!.setParentTextChangeListener { text, _, _ ->
            if (!text.isFocused) return@setParentTextChangeListener

            val tag = text.tag
            val entity = tag as GroupItem

            // The row's current index is looked up so that later child-row refreshes can be offset
            // from it.
            val position = mAdapter!!.data.indexOf(entity)
            doGroupQtyChange(position, entity, StringUtil.toInt(text.text.toString()), null)
            //计算已选商品总数量
            calculateKuanQty()
        }
        mAdapter!!.setTextChangedListener { text, _, _ ->
            if (!text.isFocused) return@setTextChangedListener

            val entity = text.tag as ChildItem
            val position = mAdapter!!.data.indexOf(entity)
            doChildQtyChange(position, entity, StringUtil.toInt(text.text.toString()), null)
            //计算已选商品总数量
            calculateKuanQty()
        }
    }

    private fun doCommit() {
        // The total is read from the label, so it is only correct because calculateKuanQty runs
        // after every quantity change.
        val skuQty = StringUtil.toInt(mSkuQtyText?.text.toString())
        if (skuQty == 0) {
            ToastUtil.getInstance().showToast("请至少选择一个商品")
            return
        }

        dismiss()
        // The whole adapter list is passed, including any expanded child rows. The action argument
        // differs from the "getSkuByIId" request sent when a row is clicked.
        onCommitListener?.onCommit(mAdapter?.data, "")
    }

    /**
     * 清空打印数据，数量全部置为0
     */
    private fun clear() {
        mAdapter?.data?.forEach {
            // Both group and child items hold an OrderSkuItem. A group's children are reset
            // through it as well, so collapsed children (not in adapter.data) are cleared too.
            val orderSkuItem = it.data as OrderDetailModel.OrderSkuItem
            orderSkuItem.checkedQty = "0"
            if (it is GroupItem && it.hasSubItem()) {
                it.subItems.forEach { child ->
                    (child.data as OrderDetailModel.OrderSkuItem).checkedQty = "0"
                }
            }
        }
        // Every row's value may have changed, so the whole list is redrawn.
        mAdapter?.notifyDataSetChanged()

        calculateKuanQty()

        ToastUtil.getInstance().showToast("打印数据已清空")
    }

    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)
        val lps = window.attributes
        // The dialog sits at the bottom of the screen, spans the full width and is only as tall as
        // its content.
        lps.gravity = Gravity.BOTTOM
        lps.windowAnimations = R.style.anim_bottom_top_250
        lps.width = ViewGroup.LayoutParams.MATCH_PARENT
        lps.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lps
    }

    fun setOnCommitListener(onCommitListener: OnCommitListener?) {
        this.onCommitListener = onCommitListener
    }

    /**
     * Each OrderSkuItem is copied by a JSON round trip, so the edits to checkedQty change new
     * objects rather than the caller's. Groups without children are dropped. For example, three
     * input groups where one has no subItems give two adapter groups.
     */
    fun setData(hasQtyGroupItems: List<MultiItemEntity>) {
        val children = ArrayList<MultiItemEntity>()
        for (index in hasQtyGroupItems.indices) {
            val node = hasQtyGroupItems[index] as GroupItem

            val newNode = GroupItem().apply {
                setData(
                    JSON.parseObject(
                        JSON.toJSONString(node.data as OrderDetailModel.OrderSkuItem),
                        OrderDetailModel.OrderSkuItem::class.java
                    )
                )
            }

            if (node.hasSubItem()) {
                val newChildren = mutableListOf<ChildItem>()
                val groupChildren = node.subItems
                for (i in groupChildren.indices) {
                    val item = ChildItem()
                    item.setData(
                        JSON.parseObject(
                            JSON.toJSONString(groupChildren[i].data as OrderDetailModel.OrderSkuItem),
                            OrderDetailModel.OrderSkuItem::class.java
                        )
                    )
                    newChildren.add(item)
                    // The same growing list is set on every pass, so after the loop the group
                    // holds all of its copied children.
                    newNode.setSubItems(newChildren)
                }
            }
            if (newNode.hasSubItem()) {
                children.add(newNode)
            }
        }

        mAdapter?.setNewData(children)
        // Expanding puts the child rows directly after their group, which the position + 1 offset
        // in doChildMuchQtyChange relies on.
        mAdapter?.expandAll()

        //计算已选商品总数量
        calculateKuanQty()
    }


    private val adapterClickListener =
        BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            val id = view.id
            val multiItemEntity: MultiItemEntity? = mAdapter!!.getItem(position)
            if (multiItemEntity is GroupItem) {//父级项目

                if (id == R.id.btn_add || id == R.id.btn_del) {
                    //操作数量
                    val editText =
                        adapter.getViewByPosition(position, R.id.ed_qty_group) as EditText
                    // Focus is cleared before the value is rewritten, so the text listener ignores
                    // the programmatic setText and the change is not applied twice.
                    editText.clearFocus()

                    // The button gives a delta that is added to the field's current value. For
                    // example, a field showing "3" plus btn_add gives 4.
                    val qty = if (id == R.id.btn_add) 1 else -1
                    doGroupQtyChange(position, multiItemEntity, qty, editText)

                    //计算已选商品总数量
                    calculateKuanQty()
                } else if (id == R.id.layout_content) {//点击整条item
                    val skuItem = multiItemEntity.data as OrderDetailModel.OrderSkuItem

                    // 有子项，列表展开或折叠
                    // 没有子项，则回调按款号获取SKU
                    if (multiItemEntity.hasSubItem()) {
                        if (multiItemEntity.isExpanded) {
                            // expand and collapse take positions that count header rows, while the
                            // click position does not, hence the offset.
                            adapter.collapse(position + adapter.headerLayoutCount)
                        } else {
                            adapter.expand(position + adapter.headerLayoutCount)
                        }
                    } else {

                        // A group with no children asks the host to load SKUs by iId, reusing the
                        // commit listener with a separate action string.
                        curPosition = position
                        onCommitListener?.onCommit(skuItem.iId, "getSkuByIId")
                        return@OnItemChildClickListener
                    }
                }

            } else {//子级项目

                if (id == R.id.btn_add_item || id == R.id.btn_del_item) {
                    //操作数量
                    val editText = adapter.getViewByPosition(position, R.id.ed_qty_child)
                            as EditText
                    editText.clearFocus()

                    val qty = if (id == R.id.btn_add_item) 1 else -1
                    doChildQtyChange(position, multiItemEntity as ChildItem?, qty, editText)

                    //计算已选商品总数量
                    calculateKuanQty()
                }
            }
        }

    /**
     * 商品组数量调整，并同步至子级条目
     */
    private fun doGroupQtyChange(
        position: Int,
        multiItemEntity: GroupItem?,
        subQty: Int,
        editText: EditText?
    ) {
        if (multiItemEntity == null) return

        val skuItem = multiItemEntity.data as OrderDetailModel.OrderSkuItem
        var qty = subQty
        if (editText != null) {
            qty += StringUtil.toInt(editText.text.toString())
            // Button presses that would leave the range 0..9999 are ignored and nothing is
            // changed.
            if (qty < 0) return
            if (qty > 9999) return

            // A quantity of 0 is shown as an empty field rather than "0".
            editText.setText(if (qty == 0) "" else "$qty")
        }
        skuItem.checkedQty = qty.toString()

        //子条目同步
        if (multiItemEntity.hasSubItem()) {
            // Every child is given the group's absolute quantity and is capped separately. With
            // the group set to 5, a child whose qty is 3 keeps its old value, while a child whose
            // qty is -6 takes 5.
            doChildMuchQtyChange(multiItemEntity, qty, position)
        }
    }

    /**
     * 子商品数量同步调整
     */
    private fun doChildMuchQtyChange(
        multiItemEntity: GroupItem,
        qty: Int,
        position: Int
    ) {
        if (multiItemEntity.hasSubItem()) {
            val subList = multiItemEntity.subItems
            subList.forEach {
                doChildQtyChange(position, it, qty, null)
            }
            if (multiItemEntity.isExpanded) {
                // Expanded children sit in the rows from position + 1 to position + size, and are
                // only redrawn when they are visible.
                mAdapter!!.notifyItemRangeChanged(position + 1, subList.size)
            }
        }
    }

    /**
     * 子商品数量调整
     */
    private fun doChildQtyChange(
        position: Int,
        multiItemEntity: ChildItem?,
        subQty: Int,
        editText: EditText?
    ) {
        if (multiItemEntity == null) return

        val skuItem = multiItemEntity.data as OrderDetailModel.OrderSkuItem
        var qty = subQty

        if (editText != null) {
            qty += StringUtil.toInt(editText.text.toString())
            if (qty < 0) return
            // The cap uses the absolute order quantity, so a negative qty limits the count by its
            // size.
            if (qty > kotlin.math.abs(skuItem.qty)) {//子条目数量不可大于销售商品总数
                ToastUtil.getInstance().showToast("打印数量，不能超过订单商品数量")
                return
            }

            editText.setText(if (qty == 0) "" else "$qty")
        }
        // This cap also covers the typed and group-sync paths, where editText is null; there it
        // fails silently without a toast.
        if (qty > kotlin.math.abs(
                skuItem.qty
            )
        ) return  //子条目数量不可大于销售商品总数
        // The value is stored only after it passes all the checks, so a rejected change leaves the
        // previous checkedQty in place.
        skuItem.checkedQty = qty.toString()
    }

    /**
     * 计算已选商品数量
     */
    private fun calculateKuanQty() {
        // Only child rows are summed, and a group's own checkedQty is not counted. Children of
        // groups A (2 and 0) and B (3) give kuanQty 2 and skuQty 5. Minus signs are removed, so -2
        // counts as 2.
        var kuanQty = 0 //款型数
        var skuQty = 0 //商品总数

        val list = mAdapter!!.data
        list.forEach {
            // Groups are read through their subItems, so children are counted even when they are
            // collapsed and absent from adapter.data.
            if (it is GroupItem) {//父级项目
                var hasSelect = false
                if (it.hasSubItem()) {
                    val subList = it.subItems
                    subList.forEach { childItem ->
                        val orderSkuItem = childItem.data as OrderDetailModel.OrderSkuItem
                        if (StringUtil.toInt(orderSkuItem.checkedQty) != 0) {
                            hasSelect = true
                            skuQty += StringUtil.toInt(orderSkuItem.checkedQty.replace("-", ""))
                        }
                    }
                }

                if (hasSelect) {
                    kuanQty += 1
                }
            }
        }


        // These labels are the only stored totals, and doCommit later reads skuQty back from
        // mSkuQtyText.
        mKuanQtyText?.setText(kuanQty.toString())
        mSkuQtyText?.setText(skuQty.toString())
    }
}
