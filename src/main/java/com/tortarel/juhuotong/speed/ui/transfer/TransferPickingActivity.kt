/*
 * Shows the pick list for one transfer out-order, identified by the "ioId" extra, and loads its
 * SKU lines from TransferApi.startPickAllocateOut using the sort option saved under
 * "pick_order_setting". mList holds every loaded line, while mShowList is the list the adapter
 * binds; mShowList is refilled through filterList and refreshUi whenever the search text settles
 * or new data arrives. Picking a sort in the bubble popup saves the choice, requests the lines
 * again in that order, then renumbers and reorders mList to match. The print button prints on tap,
 * opens printer choice on long press, and prints again after a PRINT_REQUEST result of RESULT_OK.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.jakewharton.rxbinding4.view.longClicks
import com.jakewharton.rxbinding4.widget.textChanges
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil
import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopup
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopupCallback
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliverIntentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.transfer.TransferApi
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.PeidanSortEnum
import com.tortarel.juhuotong.speed.ui.home.model.PickOrderSettingModel
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * 调拨拣货详情
 */
class TransferPickingActivity : BaseActivity() {

    /**
     * Filled by initSettingModel and non-null after it runs; doSort changes its sortEnum and
     * cacheLocalPickSetting writes it back to storage.
     */
    private var mSettingModel: PickOrderSettingModel? = null
    /**
     * Falls back to an empty string when the extra is absent; the value is used as the order id
     * for both the API request and printing.
     */
    private val mPutIoId by lazy {
        intent.getStringExtra("ioId") ?: ""
    }
    private val mPrintBt by lazy { findViewById<ImageView>(R.id.btn_2) }
    private val mSearchEt by lazy { findViewById<CleanEditText>(R.id.search_et) }
    private val mSortLl by lazy { findViewById<LinearLayout>(R.id.sort_ll) }
    private val mSortTv by lazy { findViewById<TextView>(R.id.sort_tv) }

    private val mRv by lazy { findViewById<RecyclerView>(R.id.rv) }
    /**
     * Holds the full set of loaded lines. netDetail appends to it, afterSort reorders it in place,
     * and filterList returns this same instance when the query is empty.
     */
    private val mList = ArrayList<SkuCheckModel>()
    /**
     * The adapter was built on this exact instance, so it must be changed in place (clear/addAll)
     * rather than replaced.
     */
    private val mShowList = ArrayList<SkuCheckModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_transfer_picking)
        initTitleLayout("拣货详情")
        mPrintBt.setNewVisibility(View.VISIBLE)
        mPrintBt.setImageResource(R.drawable.ic_printer_line_black)
        initEt()
        initEvent()
        initRv()
        initSettingModel()
        netDetail()
    }

    private fun initSettingModel() {
        // An empty or missing saved setting skips parsing and leaves the model to the default
        // constructed below.
        val justSetting = mSp.getJustSetting("pick_order_setting")
        if (!TextUtil.isEmpty(justSetting)) {
            mSettingModel = JSON.parseObject(
                justSetting,
                PickOrderSettingModel::class.java
            )
        }
        if (mSettingModel == null) {
            mSettingModel = PickOrderSettingModel()
        }
        val tag = mSettingModel?.sortEnum?.tag
        mSortTv.text = tag
    }


    /**
     * 搜索栏监听
     */
    private fun initEt() {
        // Filtering runs only after typing pauses for 500 ms. If the stream errors, calling initEt
        // again subscribes a fresh chain so search keeps working.
        mSearchEt
            .textChanges()
            .debounce(500, TimeUnit.MILLISECONDS)
            .map {
                filterList(it)
            }
            .autoDispose2MainE(this)
            .subscribe(
                {
                    refreshUi(it)
                }, {
                    initEt()
                }
            )
    }

    /**
     * Copies the given lines into mShowList and redraws the whole list. Passing mList is fine
     * because it is a different instance from mShowList.
     */
    private fun refreshUi(it: ArrayList<SkuCheckModel>) {
        mShowList.clear()
        mShowList.addAll(it)
        mRv.adapter?.notifyDataSetChanged()
    }


    /**
     * Matching is a case-sensitive substring test on name, skuId or iId, and null fields never
     * match. For example, query "A1" keeps a line with iId "A12" and drops one whose fields are
     * all "B2". return@test only moves on to the next line, so each line is added at most once.
     */
    private fun filterList(it: CharSequence): ArrayList<SkuCheckModel> {
        val list = ArrayList<SkuCheckModel>()
        if (it.isEmpty()) {
            return mList
        } else {
            mList.forEach test@{ tagItem ->
                val name = tagItem.name
                val skuId = tagItem.skuId
                val iId = tagItem.iId
                if ((name?.contains(it) == true) ||
                    (skuId?.contains(it) == true) ||
                    (iId?.contains(it) == true)
                ) {
                    list.add(tagItem)
                    return@test
                }
            }
        }
        return list
    }


    /**
     * The lambda is the long-click handler, and returning true consumes the long press. The empty
     * subscribe only keeps the binding alive until the activity disposes it.
     */
    private fun initEvent() {
        mPrintBt
            .longClicks {
                handleLongPrint()
                true
            }
            .autoDispose2MainE(this)
            .subscribe {
            }

        mPrintBt.preventMultipoint(this).subscribe {
            handlePrint()
        }
        mSortLl.preventMultipoint(this).subscribe {
            showSortPop()
        }
    }

    private fun handlePrint() {
        PrintManager(this, PrintTypeEnum.ALLOCATION_ORDER).printOrder(mPutIoId)
    }

    private fun handleLongPrint() {
        PrintManager(this, PrintTypeEnum.ALLOCATION_ORDER).showPrintersDialog()
    }


    /**
     * These labels are compared against PeidanSortEnum tags in doSort. A label that matches no tag
     * changes the displayed text but not the stored sort.
     */
    private fun showSortPop() {
        BubblePopup.create(
            activity = this,
            list = arrayListOf(
                "仓位排序",
                "库存仓位排序",
                "按款排序"
            )
        )
            .setItemClick(object :
                BubblePopupCallback {
                override fun click(name: String) {
                    doSort(name)
                }
            }).showAs(
                mSortLl,
                anchorViewAlign = 2,
                bubbleSel = 4,
                translateXdp = 0,
                translateYdp = 0
            )
    }

    /**
     * The label text is set before matching. If nothing matches, the previous sortEnum stays in
     * effect and is requested and saved again.
     */
    private fun doSort(sortItem: String) {
        mSortTv.text = sortItem
        if (sortItem == PeidanSortEnum.SORT_BY_STOCK.tag) {
            mSettingModel?.sortEnum = PeidanSortEnum.SORT_BY_STOCK
        } else
            if (sortItem == PeidanSortEnum.SORT_BY_IID.tag) {
                mSettingModel?.sortEnum = PeidanSortEnum.SORT_BY_IID
            } else
                if (sortItem == PeidanSortEnum.SORT_BY_BIN.tag) {
                    mSettingModel?.sortEnum = PeidanSortEnum.SORT_BY_BIN
                }
        getSortData()
        cacheLocalPickSetting()
    }

    private fun getSortData() {
        showProgress()
        // Falls back to the same default tag as getSortType when the model or its enum is null.
        val currentSort: String = mSettingModel?.sortEnum?.tag ?: "库存仓位排序"
        TransferApi
            .startPickAllocateOut(mPutIoId, currentSort)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                afterSort(it)
            }, {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            })
    }


    private fun afterSort(it: Any?) {
        dismissProgress()
        val providerList = mList
        val map = HashMap<Any?, SkuCheckModel>()
        providerList.forEach {
            map[it.ioiId] = it
        }
        // 按接口返回的顺序给本地明细编号
        var i = 0
        (it as DeliverIntentModel).drpSkusModel.skus.forEach {
            val model = map[it.ioiId]
            model?.sort = i
            // Removing the entry means a repeated ioiId in the response numbers only its first
            // occurrence; i still advances for the repeat.
            map.remove(it.ioiId)
            i++
        }
        // Ascending by the assigned index. Collections.sort is stable, so lines with equal sort
        // values keep their current relative order.
        Collections.sort(mList, object : Comparator<SkuCheckModel> {
            override fun compare(o1: SkuCheckModel, o2: SkuCheckModel): Int {
                return o1.sort - o2.sort
            }
        })
        // Reapplies the current search text so the visible list follows the new order without
        // clearing the filter.
        refreshUi(filterList(mSearchEt.text.toString()))
    }

    /**
     * Persisting the setting lets getSortType and initSettingModel restore this sort the next time
     * the screen opens.
     */
    private fun cacheLocalPickSetting() {
        mSp.addJustSetting(
            "pick_order_setting",
            JSON.toJSONString(mSettingModel)
        )
    }

    private fun netDetail() {
        showProgress()
        // 按本地保存的排序方式请求拣货明细
        TransferApi
            .startPickAllocateOut(mPutIoId, getSortType())
            .autoDispose2MainE(this)
            .subscribe({
                // Lines are appended, not replaced, and refreshUi then rebuilds mShowList from the
                // filtered result.
                mList.addAll((it as DeliverIntentModel).drpSkusModel.skus)
                mShowList.addAll(it.drpSkusModel.skus)
                refreshUi(filterList(mSearchEt.text.toString()))
                dismissProgress()
            }, {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            })
    }

    /**
     * Reads the saved setting straight from the JustSP singleton. When nothing is stored, it uses
     * the same default tag as getSortData.
     */
    private fun getSortType(): String {
        val justSetting = JustSP.getInstance()
            .getJustSetting("pick_order_setting")
        if (!TextUtil.isEmpty(justSetting)) {
            return JSON.parseObject(justSetting, PickOrderSettingModel::class.java).sortEnum.tag
        }
        return "库存仓位排序"
    }


    private fun initRv() {
        mRv.adapter =
            object : BaseRecyclerViewAdapter<SkuCheckModel>(R.layout.appm_item_transfer_picking, mShowList) {
                override fun convert(holder: BaseViewHolder, t: SkuCheckModel, position: Int) {
                    val view = holder.getView<View>(R.id.status_v)
                    // Red means stockQty is at or below 0, whatever qty is. Orange means qty
                    // exceeds stockQty: for example qty 5 with stockQty 3 is orange, while qty 3
                    // with stockQty 5 is hidden. INVISIBLE keeps the strip's layout space.
                    when {
                        NumberUtils.compareTo(t.stockQty, "0") <= 0 -> {
                            view.setNewVisibility(View.VISIBLE)
                            view.setBackgroundColor(view.resources.getColor(R.color.accent_red))
                        }
                        NumberUtils.compareTo(t.qty, t.stockQty) > 0 -> {
                            view.setNewVisibility(View.VISIBLE)
                            view.setBackgroundColor(view.resources.getColor(R.color.accent_orange))
                        }
                        else -> view.setNewVisibility(View.INVISIBLE)
                    }
                    val pic = t.pic ?: ""
                    val activity = this@TransferPickingActivity
                    val imageView = holder.getView<ImageView>(R.id.iv)
                    imageView.glideIntoAsBitmapPath(activity, pic, 2.dp2px())
                    // Tapping the thumbnail opens the image viewer with this line's path, even
                    // when that path is empty.
                    imageView.preventMultipoint(activity)
                        .subscribe {
                            ShowImageListActivity.statActivity(activity, arrayListOf(ShowImageModel(remotePath = pic)))
                        }
                    holder.getView<TextView>(R.id.number_tv).text = t.qty.formatNumber()
                    holder.getView<TextView>(R.id.name_tv).text =
                        (t.iId ?: "") + if (t.skuId.isNullOrEmpty()) "" else "（${t.skuId}）"
                    holder.getView<TextView>(R.id.sku_tv).text =
                        if (t.propertiesValue.isNullOrEmpty()) "-" else t.propertiesValue
                    holder.getView<TextView>(R.id.stock_number_tv).text = t.stock.formatNumber()
                    holder.getView<TextView>(R.id.warehouse_tv).text = t.bin ?: ""
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Prints again only when returning from the printer flow's request code with RESULT_OK.
        if (requestCode == PrintManager.PRINT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                handlePrint()
            }
        }
    }

    companion object {
        const val REQUEST_CODE = 10015
        /**
         * A null activity starts nothing. REQUEST_CODE lets the caller recognise the result of
         * this screen in its own onActivityResult.
         */
        fun startActivityForResult(activity: BaseActivity?, ioId: String, isDetail: Boolean) {
            activity ?: return
            val intent = Intent(activity, TransferPickingActivity::class.java)
            intent.putExtra("ioId", ioId)
            intent.putExtra("isDetail", isDetail)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
