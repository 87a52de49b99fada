/*
 * Shows a bottom-sheet dialog for reviewing and editing tag-print quantities, with GroupItem rows
 * per product (select_qty) and optional ChildItem rows per SKU (checkedQty). setData fills the
 * adapter with copies of the caller's items, and setMapData seeds three quantity maps that every
 * later edit keeps in step with the models. Typed input and +/- taps both go through
 * doGroupQtyChange or doChildQtyChange and then calculateKuanQty, which shows how many groups hold
 * any quantity. Tapping a group that has no children stores curPosition and sends "getSkuByIId" to
 * the listener; setSkuList then builds that group's children at curPosition, so it depends on that
 * tap having set it. Save and save-and-print both dismiss the dialog and pass the adapter's whole
 * list to the listener.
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
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.goods.adapter.PrintMultiGoodsAdapter

class PrintTagSummaryDialog : DFBase() {

    private var onCommitListener: OnCommitListener? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: PrintMultiGoodsAdapter? = null
    private var mSummaryCancelBtn: TextView? = null
    private var mSummarySaveBtn: TextView? = null
    private var mSaveAndPrintBtn: TextView? = null
    private var mKuanQtyText: TextView? = null

    /**
     * iId to group quantity, only for groups that have a quantity but no SKU children yet;
     * setSkuList copies that quantity into each new child and then drops the key.
     */
    private val mSelectWithOutSubItemIIdQtyMap = LinkedHashMap<String, Int>()
    /**
     * skuId to child quantity; an entry is removed as soon as its quantity reaches 0.
     */
    private val mSelectSkuQtyMap = LinkedHashMap<String, Int>()
    /**
     * iId to group select_qty, updated for every group edit whether or not the group has children.
     */
    private val mSelectIIdQtyMap = LinkedHashMap<String, Int>()
    /**
     * Set only when a childless group is tapped, and read by setSkuList to find the group to fill.
     */
    private var curPosition: Int = -1

    override fun createView(): Int {
        return R.layout.dialog_print_tag_summary
    }

    override fun initView(view: View) {
        mKuanQtyText = view.findViewById(R.id.btn_kuan_qty)
        mRecyclerView = view.findViewById(R.id.rv_summary)
        mAdapter = PrintMultiGoodsAdapter(context)
        mAdapter?.bindToRecyclerView(mRecyclerView)
        mSummaryCancelBtn = view.findViewById(R.id.btn_summary_cancel)
        mSummarySaveBtn = view.findViewById(R.id.btn_summary_save)
        mSaveAndPrintBtn = view.findViewById(R.id.btn_commit)
        initListener()
    }

    private fun initListener() {
        mSummaryCancelBtn?.setOnClickListener {
            this@PrintTagSummaryDialog.dismiss()
        }
        //保存
        mSummarySaveBtn?.setOnClickListener {
            this@PrintTagSummaryDialog.dismiss()
            // Passes the unfiltered adapter list, so groups and children with zero quantity are
            // included.
            onCommitListener?.onCommit(mAdapter?.data, "save")
        }
        //保存并打印
        mSaveAndPrintBtn?.setOnClickListener {
            this@PrintTagSummaryDialog.dismiss()
            onCommitListener?.onCommit(mAdapter?.data, "saveAndPrint")
        }
        mAdapter?.onItemChildClickListener = adapterClickListener
        //父级数量变化
        mAdapter!!.setParentTextChangeListener { editText, _, _ ->
            if (editText.isFocused) {
                val groupItem = editText.tag as GroupItem
                // Depends on the row's tag holding the same GroupItem instance that is in the
                // adapter data.
                val position = mAdapter!!.data.indexOf(groupItem)
                this@PrintTagSummaryDialog.doGroupQtyChange(position, groupItem, StringUtil.toInt(editText.text.toString()), null)
                calculateKuanQty()
            }
        }
        //子级数量变化
        mAdapter!!.setTextChangedListener { editText, _, _ ->
            if (editText.isFocused) {
                val childItem = editText.tag as ChildItem
                val position = mAdapter!!.data.indexOf(childItem)
                this@PrintTagSummaryDialog.doChildQtyChange(position, childItem, StringUtil.toInt(editText.text.toString()), null)
                calculateKuanQty()
            }
        }
    }

    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)
        window.attributes.also {
            it.gravity = Gravity.BOTTOM
            it.windowAnimations = R.style.anim_bottom_top_250
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = it
        }
    }

    fun setOnCommitListener(onCommitListener: OnCommitListener?) {
        this.onCommitListener = onCommitListener
    }

    fun setMapData(selectWithOutSubItemIIdQtyMap: LinkedHashMap<String, Int>,
                   selectIIdQtyMap: LinkedHashMap<String, Int>,
                   selectSkuQtyMap: LinkedHashMap<String, Int>) {
        mSelectWithOutSubItemIIdQtyMap.putAll(selectWithOutSubItemIIdQtyMap)
        mSelectIIdQtyMap.putAll(selectIIdQtyMap)
        mSelectSkuQtyMap.putAll(selectSkuQtyMap)
    }

    fun setData(hasQtyGroupItems: List<MultiItemEntity>) {
        val models = ArrayList<MultiItemEntity>()
        hasQtyGroupItems.forEach {
            val item = it as GroupItem
            val groupItem = GroupItem()
            // A JSON round trip builds a new SkuCheckModel, so edits made here do not change the
            // caller's objects.
            val model = JSON.parseObject(JSON.toJSONString(item.data as SkuCheckModel), SkuCheckModel::class.java)
            groupItem.data = model
            if (item.hasSubItem()) {
                val subItems = ArrayList<ChildItem>()
                item.subItems!!.forEach { subItem ->
                    val childItem = ChildItem()
                    val itemModel = subItem.data as SkuCheckModel
                    // Children with zero checkedQty are dropped, but every group is kept whatever
                    // its quantity.
                    if (itemModel.checkedQty > 0) {
                        val subModel = JSON.parseObject(JSON.toJSONString(itemModel), SkuCheckModel::class.java)
                        childItem.data = subModel
                        subItems.add(childItem)
                    }
                }
                groupItem.subItems = subItems
            }
            models.add(groupItem)
        }
        mAdapter?.setNewData(models)
        calculateKuanQty()
    }

    fun setSkuList(_model: ProductModel) {
        // The SKUs are copied the same way, so the ProductModel's own list is left untouched.
        val skus: List<SkuCheckModel?> = JSON.parseArray(JSON.toJSONString(_model.skus), SkuCheckModel::class.java)
        val item = mAdapter!!.getItem(curPosition) as GroupItem?
        skus.forEachIndexed { index, model ->
            model?.let { it ->
                BillingDataManager.getInstance().setSkuColorAndSize(it)
                val childItem = ChildItem()
                // The first branch has priority: with group select_qty 3 and four SKUs, each child
                // gets 3 and is stored in mSelectSkuQtyMap; otherwise a stored SKU quantity is
                // restored, and if there is none the parsed checkedQty stays.
                when {
                    mSelectWithOutSubItemIIdQtyMap.containsKey(_model.iId) -> {
                        //这里取到的是父级进入时候继承来的qty
                        it.checkedQty = (item!!.data as SkuCheckModel).select_qty
                        mSelectSkuQtyMap[it.skuId] = it.checkedQty
                    }
                    mSelectSkuQtyMap.containsKey(it.skuId) -> {
                        //已有子级的
                        it.checkedQty = mSelectSkuQtyMap[it.skuId]!!
                    }
                }
                childItem.data = it
                childItem.parentItem = item
                childItem.i_id = it.iId
                childItem.sku_id = it.skuId
                item!!.addSubItem(childItem)
                // Marks only the last SKU in the list as the bottom row of the group.
                if (index == skus.size - 1) {
                    childItem.isBottom = true
                }
            }
        }
        // Removing the iId after expanding means a later fetch for this product no longer copies
        // the group quantity into the children.
        mAdapter!!.expand(curPosition)
        mSelectWithOutSubItemIIdQtyMap.remove(_model.iId)
    }

    private fun doGroupQtyChange(position: Int, groupItem: GroupItem?, qty: Int, editText: EditText?) {
        groupItem ?: return

        val model = groupItem.data as SkuCheckModel
        var newQty = qty
        // 加减按钮：在输入框当前数量上累加，超出 0~9999 不处理
        if (editText != null) {
            newQty += StringUtil.toInt(editText.text.toString())
            if (newQty < 0) {
                return
            }
            if (newQty > 9999) {
                return
            }
            // A quantity of 0 is shown as an empty field.
            editText.setText(if (newQty == 0) "" else "" + newQty)
        }
        // On the typed path, qty is stored without the 0 to 9999 check that the buttons apply.
        model.select_qty = newQty

        // A group with children pushes its quantity to every child; only a group without children
        // is tracked in mSelectWithOutSubItemIIdQtyMap.
        if (groupItem.hasSubItem()) {
            doChildMuchQtyChange(groupItem, newQty, position)
        } else {
            // 1.没有子级，选中了，有数量
            if (model.select_qty == 0) {
                mSelectWithOutSubItemIIdQtyMap.remove(model.iId)
            } else {
                mSelectWithOutSubItemIIdQtyMap[model.iId] = model.select_qty
            }
        }
        // A zero quantity removes the entry instead of storing 0, so the map only lists groups
        // that have a quantity.
        if (model.select_qty == 0) {
            mSelectIIdQtyMap.remove(model.iId)
        } else {
            mSelectIIdQtyMap[model.iId] = model.select_qty
        }
    }

    /**
     * Sets every child to the same quantity as the group, for example group 5 gives each child 5,
     * and each child updates mSelectSkuQtyMap.
     */
    private fun doChildMuchQtyChange(groupItem: GroupItem, qty: Int, position: Int) {
        if (groupItem.hasSubItem()) {
            val childList = groupItem.subItems
            childList.forEach {
                doChildQtyChange(position, it, qty, null)
            }
            if (groupItem.isExpanded) {
                // Children sit directly after the group row, so they occupy position+1 to
                // position+size; they are refreshed only when expanded, because collapsed children
                // are not in the adapter list.
                mAdapter!!.notifyItemRangeChanged(position + 1, childList.size)
            }
        }
    }

    private fun doChildQtyChange(position: Int, childItem: ChildItem?, qty: Int, editText: EditText?) {
        childItem ?: return
        val model = childItem.data as SkuCheckModel
        var newQty = qty
        // 加减按钮：在输入框当前数量上累加，超出 0~9999 不处理
        if (editText != null) {
            newQty += StringUtil.toInt(editText.text.toString())
            if (newQty < 0) {
                return
            }
            if (newQty > 9999) {
                return
            }
            editText.setText(if (newQty == 0) "" else "" + newQty)
        }
        // Unlike groups, children write only to mSelectSkuQtyMap.
        model.checkedQty = newQty
        if (model.checkedQty == 0) {
            mSelectSkuQtyMap.remove(model.skuId)
        } else {
            mSelectSkuQtyMap[model.skuId] = model.checkedQty
        }
    }

    /**
     * Group rows handle +/- and expand or fetch; every other row is treated as a ChildItem and
     * handles only its own +/- buttons.
     */
    private val adapterClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
        val item = mAdapter!!.getItem(position)
        when (item) {
            is GroupItem -> {
                when (view.id) {
                    R.id.btn_del, R.id.btn_add -> {
                        // Clearing focus before doGroupQtyChange calls setText keeps the
                        // focus-gated text listener from applying the change a second time.
                        val etGroup = adapter.getViewByPosition(position, R.id.ed_qty_group) as EditText
                        etGroup.clearFocus()
                        doGroupQtyChange(position, item, if (view.id == R.id.btn_add) 1 else -1, etGroup)
                        calculateKuanQty()
                    }
                    R.id.layout_content -> {
                        val model = item.data as SkuCheckModel
                        if (item.hasSubItem()) {
                            if (item.isExpanded) {
                                // headerLayoutCount is added because expand and collapse count
                                // header views in their positions, while the click position does
                                // not.
                                adapter.collapse(position + adapter.headerLayoutCount)
                            } else {
                                adapter.expand(position + adapter.headerLayoutCount)
                            }
                        } else {
                            // Remembered so that setSkuList adds the fetched SKUs under this row.
                            curPosition = position
                            onCommitListener?.onCommit(model.iId, "getSkuByIId")
                        }
                    }
                }
            }
            else -> {
                when (view.id) {
                    R.id.btn_add_item, R.id.btn_del_item -> {
                        val etChild = adapter.getViewByPosition(position, R.id.ed_qty_child) as EditText
                        etChild.clearFocus()
                        doChildQtyChange(position, item as ChildItem?, if (view.id == R.id.btn_add_item) 1 else -1, etChild)
                        calculateKuanQty()
                    }
                }
            }
        }
    }

    private fun calculateKuanQty() {
        // The count covers groups only; child rows are never counted themselves.
        mKuanQtyText?.text = "${getHasQtyGroupItems().size}"
    }

    /**
     * A group counts if its select_qty is above 0 or if any child has checkedQty above 0; for
     * example, a group at 0 with children at 0 and 2 counts once.
     */
    private fun getHasQtyGroupItems(): MutableList<MultiItemEntity> {
        //统计款式数量
        return mAdapter!!.data.filter { entity ->
            when (entity) {
                is GroupItem -> {
                    when {
                        (entity.data as SkuCheckModel).select_qty > 0 -> return@filter true
                        entity.hasSubItem() -> entity.subItems.forEach {
                            if ((it.data as SkuCheckModel).checkedQty > 0) return@filter true
                        }
                        else -> return@filter false
                    }
                    // Reached when a group has children but none of them has a quantity.
                    false
                }
                else -> false
            }
        }.toMutableList()
    }

}
