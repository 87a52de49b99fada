/*
 * Shows a bottom-sheet dialog for adjusting the return quantities of the SKUs passed in the
 * "models" argument, then writes them back into the shared billing data. initView wires the views
 * and listeners. bindData then builds a flat list of product header rows (type 0), each followed
 * by its SKU rows (type 1). The +/- buttons and the fill switch all change checkedQty on the same
 * SkuCheckModel objects that mSkuMap indexes by skuId. On commit those quantities are copied,
 * negated, onto matching return SKUs in BillingDataManager, colour entries left with no quantity
 * are removed, and a broadcast notifies the billing page. A global layout listener pads and
 * scrolls the list when the visible window frame shrinks.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.style.view.MEditText
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.midappfeaturesmodule.constant.BillType
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.FixReturnGoodsAdapter
import timber.log.Timber

class FixReturnGoodsQtyDialog : DFBase(), OnGlobalLayoutListener {

    private var onCommitListener: OnCommitListener? = null

    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: FixReturnGoodsAdapter? = null
    private var mCloseBtn: View? = null
    private var mFillBtn: View? = null
    private var mSlide: SlideSwitch? = null
    private var mCommitBtn: TextView? = null
    /**
     * Indexes the dialog's SkuCheckModel objects by skuId. The grouped rows hold the same objects,
     * so changes made through either path are seen by doCommit. A repeated skuId keeps only the
     * last one.
     */
    private val mSkuMap: HashMap<String, SkuCheckModel> = HashMap()


    /**
     * Adds qty to every SKU of a header's product, skipping any SKU that would go below zero: a
     * minus on SKUs at 0 and 2 leaves 0 and 1. The whole list is redrawn because the child rows
     * show these values.
     */
    private fun doGroupQtyChange(position: Int = 0, item: GroupItem?, qty: Int) {
        if (item == null) return
        (item.data as ProductModel).skuCheckModels.forEach {
            val checkedQty = it.checkedQty + qty
            if (checkedQty >= 0) {
                it.checkedQty = checkedQty
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Takes the new quantity from the row's text box rather than from checkedQty: with the box
     * showing 3 and qty 1 the result is 4. A negative result returns without changing anything.
     * The text turns red when it exceeds canReturnQty, as 4 does against 2. Without an edit text,
     * checkedQty is set to qty alone.
     */
    private fun doChildQtyChange(item: GroupItem?, qty: Int, editText: MEditText?) {
        if (item == null) return

        val skuModel = item.data as SkuCheckModel
        var finalQty = qty
        editText?.let {
            finalQty += StringUtil.toInt(it.text.toString())
            if (finalQty < 0) {
                return
            }
            it.setText(finalQty.toString())
            var color = "#262A2E"
            if (finalQty - StringUtil.toInt(skuModel.canReturnQty) > 0) {
                color = "#F95757"
            }
            it.setTextColor(Color.parseColor(color))
        }
        skuModel.checkedQty = finalQty
    }

    /**
     * Routes taps by row type: a type 0 header changes all its SKUs, and any other row changes
     * only its own SKU through the edit text at that position. If getViewByPosition yields null,
     * the tap is ignored.
     */
    private val adapterClickListener: BaseQuickAdapter.OnItemChildClickListener =
        BaseQuickAdapter.OnItemChildClickListener { baseQuickAdapter, view, position ->
            val viewId = view.id
            var viewHolder: MEditText? = null
            val item = mAdapter!!.getItem(position)
            if (item != null && item.itemType == 0) {
                //分组SKU调整
                if (viewId == R.id.btn_add || viewId == R.id.btn_del) {
                    doGroupQtyChange(position, item, if (viewId == R.id.btn_add) 1 else -1)
                }
            } else {
                //明细SKU调整
                if (viewId == R.id.btn_add_item || viewId == R.id.btn_del_item) {
                    baseQuickAdapter.getViewByPosition(position, R.id.ed_qty_child)?.let {
                        it as MEditText
                        it.clearFocus()
                        viewHolder = it
                        doChildQtyChange(item, if (viewId == R.id.btn_add_item) 1 else -1, viewHolder)
                    }
                }
            }
        }

    override fun createView(): Int {
        return R.layout.dialog_fix_return_goods_qty
    }

    override fun initView(view: View) {
        mRecyclerView = view.findViewById(R.id.rv_summary)
        mFillBtn = view.findViewById(R.id.btn_fill)
        mAdapter = FixReturnGoodsAdapter()
        mAdapter!!.bindToRecyclerView(mRecyclerView)
        val footerView = layoutInflater.inflate(R.layout.footer_room, null)
        // Set in a post because the footer is inflated without a parent, so it has layout params
        // only after being attached; this gives 85dp of space below the last row.
        footerView.post { footerView.layoutParams.height = 85.dp2px() }

        mAdapter!!.setFooterView(footerView)
        mCloseBtn = view.findViewById(R.id.btn_close)
        mCommitBtn = view.findViewById(R.id.btn_commit)
        mSlide = view.findViewById(R.id.slide)
        mSlide?.setSlideable(false)


        initListener()
        // Requires the "models" argument to hold an ArrayList of SkuCheckModel before the view is
        // created.
        val list = arguments?.getSerializable("models") as ArrayList<SkuCheckModel>
        bindData(list)
    }

    /**
     * Groups SKUs by iId in first-seen order using the LinkedHashMap. A product takes its name and
     * pic from its first SKU, and a later SKU supplies the pic if that one was empty. For SKUs A1,
     * B1, A2 the rows become header A, A1, A2 (bottom), header B, B1 (bottom). An empty list
     * clears mSkuMap and shows no rows.
     */
    fun bindData(skuList: ArrayList<SkuCheckModel>) {
        mSkuMap.clear()
        val productModelMap: LinkedHashMap<String, ProductModel> = LinkedHashMap()
        skuList.forEach {
            mSkuMap[it.skuId] = it
            val productModel: ProductModel? =
                if (!productModelMap.containsKey(it.iId)) {
                    val model: ProductModel = ProductModel().also { p ->
                        p.name = it.name
                        p.pic = it.pic
                        p.iId = it.iId
                        p.skuCheckModels = ArrayList()
                    }
                    productModelMap[it.iId] = model
                    model
                } else productModelMap[it.iId]
            if (productModel?.pic.isNullOrEmpty() && productModel != null) {
                productModel.pic = it.pic
            }
            productModel?.skuCheckModels?.add(it)
        }
        val dataList: ArrayList<GroupItem> = ArrayList()
        // mapValues serves only to walk the entries in order; its result is discarded.
        productModelMap.mapValues {
            val groupItem = GroupItem().apply {
                setData(it.value)
                setType(0)
            }
            dataList.add(groupItem)
            it.value.skuCheckModels?.forEach { data ->
                val skuCheckModelItem = GroupItem().apply {
                    setData(data)
                    setType(1)
                    // Marks the last SKU row of each group; indexOf finds the SKU by equality.
                    isBottom = it.value.skuCheckModels.indexOf(data) ==
                            (it.value.skuCheckModels?.size ?: 0) - 1
                }
                dataList.add(skuCheckModelItem)
            }
        }
        mAdapter?.setNewData(dataList)

    }

    private fun initListener() {
        mCloseBtn?.setOnClickListener { v: View? -> dismiss() }
        mCommitBtn?.setOnClickListener { v: View? -> doCommit() }
        // Each tap flips the switch. Only turning it on fills every SKU with its full
        // canReturnQty; turning it off leaves the quantities as they are.
        mFillBtn?.setOnClickListener { v: View? ->
            mSlide?.state = !mSlide!!.state
            if (mSlide!!.state) {
                mSkuMap.mapValues {
                    it.value.checkedQty = it.value.canReturnQty.toInt()
                }
                mAdapter?.notifyDataSetChanged()
            }
        }

        mAdapter?.setOnItemChildClickListener(adapterClickListener)

    }

    /**
     * Writes the dialog's positive quantities back as negative values on return SKUs with the same
     * skuId, so 3 here becomes -3 on the bill. SKUs of other bill types, or ones absent from the
     * dialog, keep their values. A colour entry is marked for removal when every one of its SKUs,
     * of any bill type, now has checkedQty 0.
     */
    private fun doCommit() {

        val removeList = ArrayList<ColorSkusModel>()
        val billingDataManager = BillingDataManager.getInstance()
        billingDataManager.goodsArray.forEach {
            it.colorSkus.forEach {
                val skuList = ArrayList<SkuCheckModel>()
                it.skus.forEach { skuModel ->
                    if (skuModel.billType == BillType.RETURN) {
                        if (mSkuMap.containsKey(skuModel.skuId)) {
                            skuModel.checkedQty = -(mSkuMap[skuModel.skuId]?.checkedQty ?: 0)
                        }
                    }
                    if (skuModel.checkedQty == 0) skuList.add(skuModel)
                }
                if (skuList.size == it.skus.size) {
                    //都需要删除的款色数据
                    removeList.add(it)
                }
            }
        }
        // Removal waits until the walk over goodsArray has finished, so the data is not changed
        // while it is being iterated.
        if (removeList.size > 0) {
            removeList.forEach {
                billingDataManager.removeColorSku(it)
            }
        }
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE)

        dismiss()
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Removes the layout listener that setDialogParams added.
        requireView().viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)
        val attrs = window.attributes
        attrs.gravity = Gravity.BOTTOM
        attrs.windowAnimations = R.style.anim_bottom_top_250
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = attrs
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // From here on, onGlobalLayout runs on each layout of the dialog view until onDismiss.
        requireView().viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    /**
     * Bottom of the visible window frame on the first layout, used as the baseline; -1 means it
     * has not been measured yet.
     */
    private var mDecorViewB = -1

    /**
     * Becomes true once a layout at the baseline is seen and false after padding is added. Each
     * shrink of the frame therefore pads and scrolls only once, until the frame returns to the
     * baseline.
     */
    private var mIsShowKey = false
    override fun onGlobalLayout() {
        val rect = Rect()
        requireView().getWindowVisibleDisplayFrame(rect)


        val b = rect.bottom


        if (mDecorViewB == -1) {
            mDecorViewB = b
            return
        }

        // The frame is back at the baseline, so the extra padding is dropped and the next shrink
        // is allowed to act.
        if (mDecorViewB == b && !mIsShowKey) {
            Timber.tag("123===").e("隐藏")
            mRecyclerView?.setPadding(0, 0, 0, 0)
            mIsShowKey = true
            return
        }

        // The frame is shorter than the baseline: 90dp of bottom padding is added, and the list
        // scrolls to keep the row at etPosition in view. A null adapter counts as position 0.
        if (mDecorViewB > b && mIsShowKey) {
            mIsShowKey = false
            Timber.tag("123===").e("显示")


            mRecyclerView?.let {
                it.setPadding(0, 0, 0, 90.dp2px())
                val layoutManager = it.layoutManager as LinearLayoutManager
                // If that row is the first visible one, the list scrolls 90dp toward its start.
                if (mAdapter?.etPosition ?: 0 == layoutManager.findFirstVisibleItemPosition()) {
                    mRecyclerView?.scrollBy(0, (-90).dp2px())
                    return
                }
                // Brings up rows near the end of the visible range. With last visible 10 and
                // etPosition 8 (8 > 7) in a 20-row list, 8 is below 15, so the list scrolls to row
                // 10. For a row within the last five rows of data, the row itself is placed at the
                // top instead.
                if ((mAdapter?.etPosition ?: 0) > layoutManager.findLastVisibleItemPosition() - 3) {
                    if ((mAdapter?.etPosition ?: 0) >= (mAdapter?.data?.size ?: 0) - 5) {
                        layoutManager.scrollToPositionWithOffset(mAdapter?.etPosition ?: 0, 0)
                        return
                    }
                    layoutManager.scrollToPosition((mAdapter?.etPosition ?: 0) + 2)
                }
            }

        }
    }


    fun setOnCommitListener(listener: OnCommitListener?) {
        onCommitListener = listener
    }
}
