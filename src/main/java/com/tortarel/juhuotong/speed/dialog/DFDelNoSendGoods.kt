/*
 * Shows a bottom-sheet dialog listing an order's unsent items, grouped by item code, and lets the
 * user pick SKUs whose remaining quantity will not be shipped. initView builds the adapter, starts
 * the load of unsent items, and wires the close, select-all and confirm buttons. The loaded data
 * is flattened into one typed list for the RecyclerView, with lookup maps for each group's start
 * position and SKU count. Selection lives in a per-code map of chosen SKUs that every row, the
 * select-all toggle and the total counter read. Confirming sends the chosen line ids for the order
 * and, on success, runs the caller's callback and closes.
 */
package com.tortarel.juhuotong.speed.dialog

import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.maxheight.MaxHeightHorizontalRecyclerView
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.basemodule.widget.rv.w.MultiTypeSupport
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.model.TempModel
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.DelNoSendGoodModel
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.formatNumberPrice4Set
import com.tortarel.juhuotong.speed.R
import kotlin.Pair

/*
单据-销售单-删部分商品（剩余部分不发货）
 */
class DFDelNoSendGoods : DFBase() {

    /**
     * Set by showNow and invoked only after the server accepts the change.
     */
    private var mCallback: (() -> Unit)? = null
    /**
     * Order id from the arguments bundle, or an empty string when none was passed.
     */
    private val mPutOId: String by lazy { arguments?.getString("oId") ?: "" }
    private val mCloseIv: ImageView by lazy { requireView().findViewById(R.id.close_iv) }
    private val mRv: MaxHeightHorizontalRecyclerView by lazy { requireView().findViewById(R.id.rv) }
    private val mAllLl: LinearLayout by lazy { requireView().findViewById(R.id.all_ll) }
    private val mNumberTv: TextView by lazy { requireView().findViewById(R.id.all_number_tv) }
    private val mEnsureTv: TextView by lazy { requireView().findViewById(R.id.ensure_tv) }

    //记录每个iid的起始位置
    private val mIIdPositionHm = HashMap<String, Int>()

    //记录每个iid的Sku个数
    private val mIIdSkuCountHm = HashMap<String, Int>()

    //记录skuId--iid
    private val mSkuIdHm = HashMap<String, String>()
    /**
     * Flat adapter rows as (type, payload): 1 is the code header, 2 the totals row, 3 one per SKU
     * and 4 a spacer. A group with 2 SKUs takes 5 rows, e.g. positions 0 to 4, so the next header
     * sits at 5.
     */
    private val mShowList = ArrayList<Pair<Int, Any>>()

    //记录iid--选择的sku
    private val mSelectListHm = HashMap<String, ArrayList<OrderDetailModel.OrderSkuItem>>()

    /**
     * initRv must run before initData so the adapter exists when the loaded data calls
     * notifyDataSetChanged.
     */
    override fun initView(view: View) {
        initRv()
        initData()
        mCloseIv.preventMultipoint(viewLifecycleOwner).subscribe {
            dismiss()
        }
        mAllLl.preventMultipointNo(viewLifecycleOwner).subscribe {
            // A checked toggle means every SKU is selected, so a click clears all lists; otherwise
            // every group is refilled with all its SKUs.
            if (mAllLl.isSelected) {
                mSelectListHm.forEach {
                    it.value.clear()
                }
            } else {
                // Clearing before the refill keeps partly selected groups from holding the same
                // SKU twice.
                mSelectListHm.forEach {
                    it.value.clear()
                }
                mShowList.filter {
                    it.first == 1
                }.forEach {
                    val iidOne = it.second as DelNoSendGoodModel
                    iidOne.items?.let { itN ->
                        if (itN.isNotEmpty()) {
                            val lis = mSelectListHm[iidOne.iId] ?: run {
                                val lisN = ArrayList<OrderDetailModel.OrderSkuItem>()
                                mSelectListHm[iidOne.iId ?: ""] = lisN
                                lisN
                            }
                            lis.addAll(itN)
                        }
                    }
                }
            }
            // The "" payload routes rows to the payload convert, which redraws without binding
            // click handlers again.
            mRv.adapter?.notifyItemRangeChanged(0, mShowList.size, "")
            refreshAllLl( true)
        }
        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // Counts selected SKUs across all groups; with none selected only a toast is shown and
            // no dialog opens.
            val count = mSelectListHm.values.sumBy { it.size }
            if (count == 0) {
                ToastUtil.getInstance().showToast("请选择要删除的商品？")
                return@subscribe
            }
            val content = "确认从订单中删除?"
            DFIosStyleHint.showNow(
                childFragmentManager,
                content,
                "取消",
                "确认",
                object : DFIosStyleHint.Callback {
                    // Only the right-hand confirm button sends the request.
                    override fun rightClick() {
                        super.rightClick()
                        netEnsure()
                    }
                }
            )
        }
    }

    /**
     * Sends the selected rows by their oiId, not their skuId, together with the order id held in
     * mPutOId.
     */
    private fun netEnsure() {
        activity ?: return
        val skuIds = ArrayList<String>()
        mSelectListHm.values.forEach {
            skuIds.addAll(it.map { item ->
                item.oiId
            })
        }
        activity?.let {
            DialogJst.startLoading(it)
        }
        SaleOrderApi
            .orderItemsNotSent(mPutOId, skuIds)
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                DialogJst.stopLoading()
                ToastUtil.getInstance().showToast("删除成功")
                mCallback?.invoke()
                // On success the caller is told first, then the dialog closes with state loss
                // allowed; on failure it stays open and shows the error message.
                dismissAllowingStateLoss()
            }, {
                DialogJst.stopLoading()
                ToastUtil.getInstance().showToast(it.message)
            })
    }

    /**
     * Loads the unsent items, rebuilds the flat row list and the lookup maps, and starts with
     * every SKU selected.
     */
    private fun initData() {
        activity ?: return
        activity?.let {
            DialogJst.startLoading(it)
        }
        SaleOrderApi
            .getNoSentOrderItems(mPutOId)
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                mShowList.clear()
                it.forEach {
                    // Gets or creates the selection list for this code; each SKU is added to it
                    // below, so the dialog opens fully selected.
                    val iidOne = mSelectListHm[it.iId] ?: run {
                        val lisN = ArrayList<OrderDetailModel.OrderSkuItem>()
                        mSelectListHm[it.iId ?: ""] = lisN
                        lisN
                    }
                    // The group picture is cleared here and then taken from the first SKU that has
                    // one.
                    it.pic = ""
                    // The header's position is recorded before it is added, so it equals the
                    // current list size.
                    mIIdPositionHm[it.iId ?: ""] = mShowList.size
                    mIIdSkuCountHm[it.iId ?: ""] = it.items?.size ?: 0
                    mShowList.add(Pair(1, it))
                    // The totals row is added before the SKU loop runs; its id and des fields are
                    // filled in after the loop, once the sums are known.
                    val desTemp = TempModel()
                    mShowList.add(Pair(2, desTemp))
                    var numInt = 0
                    var noNumInt = 0
                    it.items?.forEach { itN ->
                        iidOne.add(itN)
                        if (it.pic.isNullOrEmpty()) {
                            it.pic = itN.pic
                        }
                        mSkuIdHm[itN.skuId] = itN.iId
                        // Sums ordered qty and arrearsQty over the group's SKUs, e.g. SKUs with
                        // qty 3 and 5 give a total of 8.
                        numInt += itN.qty
                        noNumInt += itN.arrearsQty
                        mShowList.add(Pair(3, itN))
                    }
                    desTemp.id = numInt.toString().formatNumber()
                    desTemp.des = noNumInt.toString().formatNumber()
                    mShowList.add(Pair(4, ""))
                }
                DialogJst.stopLoading()
                mRv.adapter?.notifyDataSetChanged()
                // With every SKU selected, the true branch checks the select-all toggle and shows
                // the full unsent count.
                refreshAllLl( true)
            }, {
                DialogJst.stopLoading()
                ToastUtil.getInstance().showToast(it.message)
            })
    }

    private fun initRv() {
        val multiTypeSupport = object : MultiTypeSupport<Pair<Int, Any>> {
            // A null row falls back to the spacer layout, as do type 4 and any unknown type.
            override fun getLayoutId(t: Pair<Int, Any>?, position: Int): Int {
                t ?: return R.layout.appm_item_df_del_nosend_goods_space
                return when (t.first) {
                    1 -> {
                        //商品编码
                        R.layout.appm_item_df_del_nosend_goods_iid
                    }
                    2 -> {
                        //总数/未发数
                        if (UserConfigManager.getIsUseOrderQtyDecimal()) {
                            R.layout.appm_item_df_del_nosend_goods_des_hor_scroll
                        } else {
                            R.layout.appm_item_df_del_nosend_goods_des
                        }
                    }
                    3 -> {
                        //sku
                        if (UserConfigManager.getIsUseOrderQtyDecimal()) {
                            R.layout.appm_item_df_del_nosend_goods_sku_hor_scroll
                        } else {
                            R.layout.appm_item_df_del_nosend_goods_sku
                        }
                    }
                    else -> {
                        //分割线
                        R.layout.appm_item_df_del_nosend_goods_space
                    }
                }
            }
        }
        mRv.adapter = object :
            BaseRecyclerViewAdapter<Pair<Int, Any>>(multiTypeSupport, mShowList) {
            // Full bind: SKU and header rows get click handlers here, because isAddClick is true.
            override fun convert(holder: BaseViewHolder, t: Pair<Int, Any>, position: Int) {
                when (t.first) {
                    1 -> {
                        val iidO = t.second as DelNoSendGoodModel
                        showIid(holder, iidO, true)
                    }
                    2 -> {
                        val desT = t.second as TempModel
                        showDes(holder, desT)
                    }
                    3 -> {
                        val skuI = t.second as OrderDetailModel.OrderSkuItem
                        showSku(holder, skuI, true)
                    }
                }
            }

            // Partial bind for the "" payload: it redraws state with isAddClick false, so repeated
            // refreshes do not stack click subscriptions.
            override fun convert(
                holder: BaseViewHolder,
                t: Pair<Int, Any>,
                payloads: List<Any>
            ) {
                super.convert(holder, t, payloads)
                when (t.first) {
                    1 -> {
                        val iidO = t.second as DelNoSendGoodModel
                        showIid(holder, iidO, false)
                    }
                    2 -> {
                        val desT = t.second as TempModel
                        showDes(holder, desT)
                    }
                    3 -> {
                        val skuI = t.second as OrderDetailModel.OrderSkuItem
                        showSku(holder, skuI, false)
                    }
                }
            }

            // Draws one SKU row: decimal-unit fields, check state, name and quantities, then the
            // click handler that toggles the SKU's selection.
            private fun showSku(
                holder: BaseViewHolder,
                skuI: OrderDetailModel.OrderSkuItem,
                isAddClick: Boolean
            ) {
                if (UserConfigManager.getIsUseOrderQtyDecimal()) {
                    holder.getView<TextView>(R.id.tv_per_unit).text = skuI.perUnit
                    // Total unit is perUnit times qty via CurrencyUtil; a missing perUnit shows
                    // "-".
                    holder.getView<TextView>(R.id.tv_total_unit).text = if(skuI.perUnit==null)"-" else CurrencyUtil.multiplyBigDecimal(skuI.perUnit,skuI.qty.toString())
                }
                val selectIv = holder.getView<ImageView>(R.id.select_iv)
                val iidArr = mSelectListHm[skuI.iId]
                // Selection is found by list membership in the SKU's code group, so it depends on
                // the item objects' equals.
                val containValue = iidArr?.contains(skuI) ?: false
                selectIv.isSelected = containValue
                holder.getView<TextView>(R.id.sku_name_tv).text = skuI.propertiesValue
                holder.getView<TextView>(R.id.sku_number_tv).text = skuI.qty.toString().formatNumber()
                // Unsent is qty minus ioQty, e.g. qty 5 with ioQty 2 shows 3; a qty of 0 or less
                // shows blank.
                holder.getView<TextView>(R.id.sku_no_number_tv).text = if (skuI.qty > 0) {
                    (skuI.qty - skuI.ioQty).toString().formatNumber()
                } else {
                    ""
                }
                if (!isAddClick) return
                val selectLl = holder.getView<View>(R.id.sku_ll)
                selectLl.preventMultipointNo(viewLifecycleOwner).subscribe {
                    val iidArrO = mSelectListHm[skuI.iId] ?: run {
                        val lisN = ArrayList<OrderDetailModel.OrderSkuItem>()
                        mSelectListHm[skuI.iId ?: ""] = lisN
                        lisN
                    }
                    // A click toggles membership; removing one SKU means not all are selected, so
                    // the toggle is cleared without recounting.
                    if (iidArrO.contains(skuI)) {
                        mSelectListHm[skuI.iId]?.remove(skuI)
                        holder.getView<ImageView>(R.id.select_iv).isSelected = false
                        refreshAllLl(false)
                    } else {
                        mSelectListHm[skuI.iId]?.add(skuI)
                        holder.getView<ImageView>(R.id.select_iv).isSelected = true
                        refreshAllLl(true)
                    }
                    // Redraws the group header at its recorded position so its checkbox matches
                    // whether the group is now full.
                    mRv.adapter?.notifyItemChanged(
                        mIIdPositionHm[skuI.iId] ?: 0,
                        ""
                    )
                }
            }

            // TempModel's id holds the group's formatted total quantity and des its unsent
            // quantity, both from initData.
            private fun showDes(
                holder: BaseViewHolder,
                desT: TempModel
            ) {
                holder.getView<TextView>(R.id.number_tv).setMoreStyle(
                    TextMoreStyle
                        .builder("总数")
                        .setTextStyle(0)
                        .build(),
                    TextMoreStyle
                        .builder(desT.id.formatNumber())
                        .setTextStyle(1)
                        .build()
                )
                holder.getView<TextView>(R.id.no_number_tv).setMoreStyle(
                    TextMoreStyle
                        .builder("未发数")
                        .setTextStyle(0)
                        .build(),
                    TextMoreStyle
                        .builder(desT.des.formatNumber())
                        .setTextStyle(1)
                        .build()
                )
            }

            // Draws a code header: check state, picture, code, name and price range, then the
            // click handler that selects or clears the whole group.
            private fun showIid(
                holder: BaseViewHolder,
                iidO: DelNoSendGoodModel,
                isAddClick: Boolean
            ) {
                val skuCount = mIIdSkuCountHm[iidO.iId] ?: 0
                val iidArr = mSelectListHm[iidO.iId]
                // The header is checked when the selected count equals the group's SKU count; a
                // group with no SKUs has 0 and 0, so it counts as checked.
                val containValue = skuCount == (iidArr?.size ?: 0)
                holder.getView<ImageView>(R.id.select_iv).isSelected = containValue
                holder.getView<ImageView>(R.id.good_pic_iv)
                    .glideIntoAsBitmapPath(
                        this@DFDelNoSendGoods,
                        iidO.pic ?: ""
                    )
                holder.getView<TextView>(R.id.i_id_tv).text = iidO.iId
                holder.getView<TextView>(R.id.i_id_name_tv).text = iidO.name
                // One price is shown when min and max compare equal; otherwise "min-max".
                holder.getView<TextView>(R.id.i_id_price_tv).text =
                    if (NumberUtils.compareTo(
                            iidO.minPrice,
                            iidO.maxPrice
                        ) == 0
                    ) {
                        iidO.minPrice.formatNumberPrice4Set()
                    } else {
                        iidO.minPrice.formatNumberPrice4Set() +
                                "-" +
                                iidO.maxPrice.formatNumberPrice4Set()
                    }
                if (!isAddClick) return
                val selectLl = holder.getView<View>(R.id.i_id_v)
                selectLl.preventMultipointNo(viewLifecycleOwner).subscribe {
                    val skuCountO = mIIdSkuCountHm[iidO.iId] ?: 0
                    val iidArrO = mSelectListHm[iidO.iId]
                    // Three cases: nothing selected adds all SKUs, partial selection adds only the
                    // missing ones, and full selection clears the group.
                    when {
                        (iidArrO?.size ?: 0) == 0 -> {
                            //没有选中
                            val iidArrN = mSelectListHm[iidO.iId] ?: run {
                                val listN = ArrayList<OrderDetailModel.OrderSkuItem>()
                                mSelectListHm[iidO.iId ?: ""] = listN
                                listN
                            }
                            iidO.items?.forEach {
                                iidArrN.add(it)
                            }
                            refreshAllLl(true)
                        }
                        (iidArrO?.size ?: 0) != skuCountO -> {
                            //部分选中，补齐未选的sku
                            val iidArrN = mSelectListHm[iidO.iId] ?: run {
                                val listN = ArrayList<OrderDetailModel.OrderSkuItem>()
                                mSelectListHm[iidO.iId ?: ""] = listN
                                listN
                            }
                            // With 3 SKUs and 1 selected, the filter yields the other 2, bringing
                            // the group to 3, which is full.
                            val addLis = iidO.items?.filterNot {
                                iidArrN.contains(it)
                            }
                            iidArrN.addAll(addLis?.toList() ?: listOf())
                            refreshAllLl(true)
                        }
                        else -> {
                            //取消选中
                            mSelectListHm[iidO.iId]?.clear()
                            refreshAllLl( false)
                        }
                    }
                    // Refreshes the header, the totals row and each SKU row (skuCount + 2 rows
                    // from the header), leaving out the spacer.
                    mRv.adapter?.notifyItemRangeChanged(
                        mIIdPositionHm[iidO.iId] ?: 0,
                        (mIIdSkuCountHm[iidO.iId] ?: 0) + 2,
                        ""
                    )
                }
            }
        }
    }

    /**
     * isCal true recounts whether every SKU is selected; false just unchecks the toggle, which
     * callers use after removing a SKU. Either way the counter is rebuilt from the current
     * selection.
     */
    private fun refreshAllLl( isCal: Boolean) {
        if (isCal) {
            val skuCount = mIIdSkuCountHm.values.sum()
            val sizeCount = mSelectListHm.values.sumBy { it.size }
            // Compares total SKUs to total selected, so if both are 0 the toggle reads as checked.
            mAllLl.isSelected = skuCount == sizeCount
        } else {
            mAllLl.isSelected = false
        }

        // Sums the unsent amount of each selected SKU, counting qty minus ioQty only when qty > 0,
        // e.g. (5-2) + (4-4) = 3.
        val count = mSelectListHm.values.sumBy { list ->
            list.sumBy { item ->
                if (item.qty > 0) {
                    item.qty - item.ioQty
                } else {
                    0
                }
            }
        }
        mNumberTv.text = count.toString().formatNumber()
    }

    /**
     * Makes the dialog full width, as tall as its content, pinned to the bottom, with a bottom-up
     * animation.
     */
    override fun setDialogParams(window: Window) {
        val displayX = Point()
        window.windowManager.defaultDisplay.getSize(displayX)
        val attributes = window.attributes
        val windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        val windowWidth = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = windowHeight
        attributes.width = windowWidth
        attributes.gravity = Gravity.BOTTOM
        attributes.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = attributes
    }

    override fun createView() = R.layout.appm_df_del_no_send_goods

    companion object {
        //销售单删除部分商品不发货
        @JvmStatic
        fun showNow(fm: FragmentManager, oId: String, callback: () -> Unit) {
            // Without the menu permission the method returns quietly and no dialog is shown.
            if (!MenuConfigManager.isMenuPermissions(fm, "@单据-销售单-剩余部分不发货")) {
                return
            }
            val orderDelDialog = DFDelNoSendGoods()
            val args = Bundle()
            args.putString("oId", oId)
            orderDelDialog.arguments = args
            // The callback is set on the instance, not in the bundle, so it lives only on this
            // dialog object.
            orderDelDialog.mCallback = callback
            orderDelDialog.showNow(fm, "DFDelNoSendGoods")
        }
    }
}
