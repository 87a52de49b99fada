/*
 * Shows one customer's unsettled bills in a paged list that can be searched, sorted and filtered,
 * and lets the user pick bills and either tag them with a sign type or open a settlement payment
 * dialog. The flag from CustomerClearModelManager picks between two record kinds. It decides which
 * ID and date field each row uses, the search hint, and which list endpoint netList calls. netList
 * fills mShowList page by page, and selections live in mSelectList keyed by that ID. After every
 * change, refreshSelectTv recomputes the footer totals, and netTag sends the lIds of the selected
 * bills to the server.
 */
package com.tortarel.juhuotong.speed.ui.handover.customersignature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.DFHandoverCustomerSignatureOrderDetailEvent
import com.tortarel.jht.midappfeaturesmodule.constant.HandoverCustomerSignTypeEnum
import com.tortarel.jht.midappfeaturesmodule.dialog.DFPay
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverCustomerSignatureClearAccountModel
import com.tortarel.jht.midappfeaturesmodule.netservice.handover.HandoverApi
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager
import com.tortarel.juhuotong.speed.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers

class HandoverCustomerSignatureClearAccountListActivity : BaseActivity() {

    companion object{
        /**
         * Does nothing when context is null. Both extras are read back lazily, and a missing extra
         * becomes an empty string.
         */
        fun startActivity(context: Context?,cusId: String,cusName: String){
            if (context==null) return
            val intent = Intent(context,HandoverCustomerSignatureClearAccountListActivity::class.java)
            intent.putExtra("cusId",cusId)
            intent.putExtra("cusName",cusName)
            context.startActivity(intent)
        }
    }

    private val mPutCusId: String by lazy { intent.getStringExtra("cusId") ?: "" }
    private val mPutCusName: String by lazy { intent.getStringExtra("cusName") ?: "" }

    /**
     * All the view fields are lazy findViewById lookups, so they must not be touched before
     * setContentView runs in onCreate.
     */
    private val mSearchEt: CleanEditText by lazy { findViewById(R.id.search_et) }
    private val mOnlySeeNoSignedSw: SwitchCompat by lazy { findViewById(R.id.only_see_no_signed_sw) }

    private val mSortLl:LinearLayout by lazy { findViewById(R.id.sort_ll) }
    private val mSortTv:TextView by lazy { findViewById(R.id.sort_tv) }
    private val mSortIv: ImageView by lazy { findViewById(R.id.sort_iv) }

    private val mSrl: SmartRefreshLayout by lazy { findViewById(R.id.srl) }
    private val mRv:RecyclerView by lazy { findViewById(R.id.rv) }
    /**
     * Total record count taken from the last page response. It is shown in the footer, not derived
     * from mShowList.
     */
    private var mAllCountI = 0

    private val mAllNumberTv:TextView by lazy { findViewById(R.id.all_number_tv) }
    private val mSelectIv:ImageView by lazy { findViewById(R.id.select_iv) }
    private val mSelectNumberTv:TextView by lazy { findViewById(R.id.select_number_tv) }
    private val mSelectPriceTv:TextView by lazy { findViewById(R.id.select_price_tv) }
    private val mQkqsTv:TextView by lazy { findViewById(R.id.qkqs_tv) }
    private val mYjqsTv:TextView by lazy { findViewById(R.id.yjqs_tv) }
    private val mQskTv:TextView by lazy { findViewById(R.id.qsk_tv) }

    /**
     * Holds the last requested page number, not a size. netList resets it to 0 on refresh and
     * increments it before each request, so the first request asks for page 1.
     */
    private var mRequestPageSize = 0

    /**
     * Read once per activity. It fixes for the whole screen whether rows are keyed by ioId or oId.
     */
    private val mClearModel = CustomerClearModelManager.getClearModel()

    // Desc降序（默认），Asc升序
    private var mSortType = "Desc"

    /**
     * Backing list shared with the adapter. It is only mutated on the main thread inside netList's
     * success handler.
     */
    private val mShowList = ArrayList<HandoverCustomerSignatureClearAccountModel>()
    /**
     * Selected rows keyed by ioId or oId depending on mClearModel. Adding a row whose key is
     * already present just overwrites it.
     */
    private val mSelectList = ArrayMap<String,HandoverCustomerSignatureClearAccountModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_handover_customer_signautre_clear_account_list)

        initTitleLayout("客户未结清单据")

        // The hint text follows the record kind, because searching matches different fields in
        // each mode.
        mSearchEt.setHint(if (mClearModel) "搜索快递单号、取件码" else "搜索订单号")

        initEvent()
        initEt()
        initRv()

        // The first load is a refresh that keeps the (still empty) selection.
        netList(true,false)
    }

    private fun initEvent() {
        // Toggling the filter reloads page 1 and drops the selection, since selected rows may no
        // longer be in the filtered list.
        mOnlySeeNoSignedSw.setOnCheckedChangeListener { _, _ ->
            netList(true,true)
        }

        // Sorting flips the direction first, so the reload already uses the new sort value. The
        // selection is kept.
        mSortLl.preventMultipoint(this).subscribe {
            changSortUi()
            netList(true,false)
        }

        // The map step runs on the trampoline scheduler so the selection is changed before the UI
        // update in subscribe. It reads isSelected before the subscriber flips it.
        mSelectIv.preventMultipointNo()
                .observeOn(Schedulers.trampoline())
                .map {
                    // A header that is already selected means "deselect all". Otherwise every
                    // currently loaded row is added.
                    if (mSelectIv.isSelected){
                        mSelectList.clear()
                    } else {
                        mShowList.forEach {
                            val id = if (mClearModel)it.ioId else it.oId
                            mSelectList[id] = it
                        }
                    }
                }
                .autoDispose2MainE(this)
                .subscribe {
                    mSelectIv.isSelected = !mSelectIv.isSelected
                    refreshSelectTv()
                    // The empty payload makes the adapter take the payload convert path, which
                    // only rebinds the checkbox and labels.
                    mRv.adapter?.notifyItemRangeChanged(0,mShowList.size,"")
                }

        mQkqsTv.preventMultipoint(this).subscribe {
            netTag(HandoverCustomerSignTypeEnum.DEBT)
        }

        mYjqsTv.preventMultipoint(this).subscribe {
            netTag(HandoverCustomerSignTypeEnum.MONTH)
        }

        mQskTv.preventMultipoint(this).subscribe {
            if (mSelectList.isEmpty()) {
                showToast("请选择结清单据")
                return@subscribe
            }


            // The footer shows a formatted total, so commas are removed before the amount is
            // passed to the dialog.
            val price = mSelectPriceTv.text.toString().replace(",","")
            // The dialog receives the selected row IDs (ioId or oId), whereas netTag later sends
            // lIds. After the dialog reports success, the same bills are tagged as settled.
            DFPay.showBuyersClearAccount(supportFragmentManager, price, mPutCusId, mPutCusName, mSelectList.keys.toMutableList() as ArrayList<String>,mClearModel,callback = object : DFPay.Callback {
                override fun callback() {
                    netTag(HandoverCustomerSignTypeEnum.SETTLE)
                }
            })
        }
    }

    /**
     * Marks the selected bills with the given sign type and reloads the list. It is shared by the
     * debt, monthly and settle actions.
     */
    private fun netTag(signTypeEnum: HandoverCustomerSignTypeEnum) {
        if (mSelectList.isEmpty()){
            showToast("请选择结清单据")
            return
        }

        // Only a lone selection is checked here. With exactly one selected row whose lId is null
        // or empty, nothing is sent.
        val isSingleReturn = if (mSelectList.size == 1) mSelectList.valueAt(0)?.lId ?: "" ==""  else false
        if (isSingleReturn){//单退单无法提交
            showToast("退款单据无需签收")
            return
        }

        showProgress()

        Maybe.just("")
                .map {
                    // Rows with an empty lId are skipped. For example, picking two rows where one
                    // has no lId sends a one-element list.
                    val billIdList = ArrayList<String>()
                    mSelectList.values.forEach {
                        val lId = it.lId ?: ""
                        if (lId.isEmpty()){//当选择了多个单据时，退货单过滤
                        }else{
                            billIdList.add(lId)
                        }
                    }
                    billIdList
                }
                .flatMap { HandoverApi.setCustomerStatus(it,signTypeEnum) }
                .autoDispose2MainE(this)
                .subscribe({
                    dismissProgress()

                    // Notifies other screens listening on RxBus that the bill data changed.
                    RxBus.get().post(DFHandoverCustomerSignatureOrderDetailEvent("refresh"))

                    ToastUtil.getInstance().showSuccess("签收成功")
                    // Reloads page 1 and clears the selection, because the tagged bills may have
                    // changed status.
                    netList(true,true)
                },{
                    dismissProgress()
                    showToast(it.message)
                })
    }

    /**
     * Recomputes the footer: total count, number of selected rows, and the sum of waitAmount over
     * the selection built with NumberUtils.add starting from "0". Errors are ignored and leave the
     * old text.
     */
    private fun refreshSelectTv() {
        Maybe.just("")
            .observeOn(Schedulers.trampoline())
            .map {
                if (mSelectList.isEmpty()) {
                    return@map "0"
                } else {
                    var waitAmount = "0"
                    mSelectList.entries.forEach {
                        waitAmount = NumberUtils.add(waitAmount,it.value.waitAmount)
                    }
                    return@map waitAmount
                }
            }
            .autoDispose2MainE(this)
            .subscribe({
                mAllNumberTv.text = mAllCountI.toString().formatNumber()
                mSelectNumberTv.text = mSelectList.size.toString().formatNumber()
                mSelectPriceTv.text = it.formatNumberPrice()
            },{

            })
    }

    private fun changSortUi() {
        // Flips between the two values the list endpoints receive as the sort parameter, then
        // points the arrow icon the matching way.
        mSortType = if (mSortType == "Desc"){
            "Asc"
        }else{
            "Desc"
        }
        mSortIv.setImageResource(if (mSortType == "Desc"){R.drawable.ic_sort_triangle_style_down}else{R.drawable.ic_sort_triangle_style_up})
    }

    private fun initEt() {
        // Starts a new search from page 1 on the IME done/search actions or on a hardware
        // enter/search key-down. Returning true consumes the event; any other action falls
        // through.
        mSearchEt.setOnEditorActionListener { _, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH
                    || (keyEvent != null && ((keyEvent.keyCode == KeyEvent.KEYCODE_ENTER || keyEvent.keyCode == KeyEvent.KEYCODE_SEARCH) && keyEvent.action == KeyEvent.ACTION_DOWN))){

                netList(true,false)

                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    private fun initRv(){
        // Pull-to-refresh restarts at page 1, and load-more asks for the next page. Neither clears
        // the selection.
        mSrl.setOnRefreshListener { netList(true,false) }
        mSrl.setOnLoadMoreListener { netList(false,false) }

        mRv.adapter = object :
            BaseRecyclerViewAdapter<HandoverCustomerSignatureClearAccountModel>(R.layout.appm_item_handover_customer_sinautre_clear_account_list,mShowList){

            // Full bind. It attaches the checkbox click handler, which captures this row's model
            // and adapter position, then draws the row.
            override fun convert(
                holder: BaseViewHolder,
                t: HandoverCustomerSignatureClearAccountModel,
                position: Int
            ) {

                (holder.getView(R.id.select_item_iv) as ImageView).setOnClickListener {
                    val id = if (mClearModel)t.ioId else t.oId
                    // Unchecking any row clears the header select-all. Checking a row scans every
                    // loaded row, so the header turns on only when all of them are selected.
                    if (mSelectList.containsKey(id)){
                        mSelectList.remove(id)

                        mSelectIv.isSelected = false
                    }else{
                        mSelectList[id] = t

                        var isAll = true
                        mShowList.forEach {
                            if (!mSelectList.containsKey(if (mClearModel) it.ioId else it.oId)){
                                isAll = false
                            }
                        }
                        mSelectIv.isSelected = isAll
                    }

                    refreshSelectTv()
                    // Rebinds only the clicked row through the payload path.
                    notifyItemRangeChanged(position,1,"")
                }

                refreshItemUi(holder,t)

            }

            // Payload bind used for partial updates. It redraws the row state without reattaching
            // the click handler.
            override fun convert(
                holder: BaseViewHolder,
                t: HandoverCustomerSignatureClearAccountModel,
                payloads: MutableList<Any>
            ) {
                super.convert(holder, t, payloads)

                refreshItemUi(holder,t)
            }

            // Draws a row from the model and the current selection.
            private fun refreshItemUi(holder: BaseViewHolder, t: HandoverCustomerSignatureClearAccountModel) {
                val id = if (mClearModel)t.ioId else t.oId
                (holder.getView(R.id.select_item_iv) as ImageView).isSelected = mSelectList.containsKey(id)

                val statusIv = holder.getView(R.id.status_iv) as ImageView
                // The first label that matches in this order picks the badge. A null labels value,
                // or no match, hides the badge but keeps its space.
                t.labels?.let {
                    when {
                        it.contains("结清签收") -> {
                            statusIv.setNewVisibility(View.VISIBLE)
                            statusIv.setImageResource(R.drawable.jqqs_img)
                        }
                        it.contains("月结签收") -> {
                            statusIv.setNewVisibility(View.VISIBLE)
                            statusIv.setImageResource(R.drawable.yjqs_img2)
                        }
                        it.contains("欠款签收") -> {
                            statusIv.setNewVisibility(View.VISIBLE)
                            statusIv.setImageResource(R.drawable.qkqh_img2)
                        }
                        it.contains("放弃签收") -> {
                            statusIv.setNewVisibility(View.VISIBLE)
                            statusIv.setImageResource(R.drawable.fqqs_img2)
                        }
                        it.contains("档口收货") -> {
                            statusIv.setNewVisibility(View.VISIBLE)
                            statusIv.setImageResource(R.drawable.storereceive_img2)
                        }
                        it.contains("货运交接") -> {
                            statusIv.setNewVisibility(View.VISIBLE)
                            statusIv.setImageResource(R.drawable.hyjj_sign_img)
                        }
                        else -> {
                            statusIv.setNewVisibility(View.INVISIBLE)
                        }
                    }
                } ?: statusIv.setNewVisibility(View.INVISIBLE)

                (holder.getView(R.id.time_tv) as TextView).text = if(mClearModel)t.ioDate else t.orderDate
                (holder.getView(R.id.order_number_tv) as TextView).text = if(mClearModel)t.ioId else t.oId
                (holder.getView(R.id.name_tv) as TextView).text = mPutCusName

                // A zero quantity becomes an empty string so it can be left out. For example, sale
                // 5 with return 0 shows only the formatted 5; sale 5 with return 2 shows the pair
                // as sale/return; both zero shows "0".
                val returnQty = if (NumberUtils.compareTo(t.returnQty, "0")==0)"" else t.returnQty.formatNumber()
                val saleQty = if (NumberUtils.compareTo(t.saleQty, "0")==0)"" else t.saleQty.formatNumber()
                val orderCount = if (returnQty.isEmpty() && saleQty.isEmpty()){
                    "0"
                } else if (saleQty.isEmpty()){
                    returnQty
                }else if (returnQty.isEmpty()){
                    saleQty
                }else{
                    "$saleQty/$returnQty"
                }
                (holder.getView(R.id.number_tv) as TextView).text = orderCount
                (holder.getView(R.id.order_price_tv) as TextView).text = t.payAmount.formatNumberPrice()


                // A null waitAmount is treated as zero.
                val waitAmount = t.waitAmount ?: "0"
                // Zero or positive amounts get the receivable label and negative ones get the
                // refund label, with the minus sign stripped. For example, "-30" shows the refund
                // label followed by formatted 30.
                val str = "(" + (if (NumberUtils.compareTo(waitAmount, "0") >= 0) "待收" else "待退") + waitAmount.replace("-","").formatNumberPrice() + ")"
                (holder.getView(R.id.ar_price_tv) as TextView).text = str

                val lId = t.lId
                // Rows without an lId show "-".
                val lIdStr = if(lId.isNullOrEmpty()) "-" else lId
                (holder.getView(R.id.lid_tv) as TextView).text = lIdStr
            }
        }
    }

    /**
     * Loads one page. isRefresh restarts at page 1 and replaces the list, otherwise it appends.
     * isClearSelectList empties the selection and rebinds visible rows before the request.
     */
    private fun netList(isRefresh:Boolean,isClearSelectList:Boolean){
        showProgress()

        if (isClearSelectList){
            mSelectList.clear()
            mSelectIv.isSelected = false
            refreshSelectTv()

            mRv.adapter?.notifyItemRangeChanged(0,mShowList.size,"")
        }

        when{
            isRefresh -> mRequestPageSize = 0
        }
        mRequestPageSize++

        val netMaybe = if (mClearModel)HandoverApi.getUnsettleInoutList(mPutCusId,mSearchEt.text.toString(),mOnlySeeNoSignedSw.isChecked,mSortType,mRequestPageSize) else HandoverApi.getUnsettleOrderList(mPutCusId,mSearchEt.text.toString(),mOnlySeeNoSignedSw.isChecked,mSortType,mRequestPageSize)
        // While select-all is on, rows of the incoming page are added to the selection before they
        // are shown, so the header state stays true.
        netMaybe.map {
            if (mSelectIv.isSelected){
                if (!it.data.isNullOrEmpty()){
                    it.data?.forEach {
                        val id = if (mClearModel)it.ioId else it.oId
                        mSelectList[id] = it
                    }
                }
            }

            it
        }.autoDispose2MainE(this)
                .subscribe({

                    val data = it.data ?: arrayListOf()
                    val page = it.page
                    mAllCountI = page?.count ?: 0
                    // Load-more is enabled only when the page info reports more pages after the
                    // one just requested. A missing page object disables it.
                    mSrl.setEnableLoadMore(page?.hasNextPages(mRequestPageSize)?:false)

                    if (isRefresh){
                        mShowList.clear()
                        mShowList.addAll(data)

                        mRv.adapter?.notifyDataSetChanged()
                    }else{
                        // The start index for the appended range is taken before the new items are
                        // added.
                        val itemCount = mShowList.size
                        mShowList.addAll(data)

                        mRv.adapter?.notifyItemRangeInserted(itemCount,data.size)
                        mRv.adapter?.notifyItemRangeChanged(itemCount,data.size,"")
                    }

                    // Runs after the list update because the total count changed and selected rows
                    // may have been added.
                    refreshSelectTv()

                    mSrl.closeHeaderOrFooter()
                    dismissProgress()
                },{
                    dismissProgress()
                    mSrl.closeHeaderOrFooter()

                    showToast(it.message)
                    // Undoes the increment so the next load-more asks for the same page again.
                    mRequestPageSize--
                })
    }

}
