/*
 * Shows the change log of one purchase or return order identified by the ioId extra. onCreate sets
 * the title from the direction, attaches an adapter over mList, then initData fetches the log,
 * regroups it on a computation thread and refreshes the list on the main thread. Regrouping walks
 * entries from last to first, drops entries whose timestamp has no space, merges entries with an
 * identical timestamp into one row with newline-joined descriptions, and flags the first row of
 * each day so the adapter shows its date.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PurchaseOrderLogModel
import com.tortarel.jht.midappfeaturesmodule.netservice.order.PurchaseOrderApi
import com.tortarel.juhuotong.speed.R

import io.reactivex.rxjava3.schedulers.Schedulers

class PurchaseOrderLogActivity : BaseActivity() {

    /**
     * A missing ioId becomes an empty string, which is still sent to the API.
     */
    private val mIoId by lazy { intent.getStringExtra("ioId") ?: "" }
    /**
     * A missing extra falls back to IN, giving the incoming-order title.
     */
    private val mInOutEnum by lazy { intent.getSerializableExtra("inOutEnum") as InOutEnum? ?: InOutEnum.IN }
    private val mRv by lazy { findViewById<RecyclerView>(R.id.rv) }

    private val mList = arrayListOf<PurchaseOrderLogModel>()

    companion object {

        @JvmStatic
        fun startActivity(activity: BaseActivity, ioe: InOutEnum, ioId: String) {
            val intent = Intent(activity, PurchaseOrderLogActivity::class.java)
            intent.putExtra("ioId", ioId)
            intent.putExtra("inOutEnum", ioe)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_purchase_order_log)
        initTitleLayout(if (mInOutEnum == InOutEnum.IN) "进货单日志" else "退货单日志")

        initRv()
        initData()
    }

    private fun initData() {
        showProgress()

        PurchaseOrderApi.getPurchaseOrderLog(mIoId)
            .observeOn(Schedulers.computation())
            .map {
                val list = arrayListOf<PurchaseOrderLogModel>()
                if (it.isEmpty()) {
                    return@map list
                }
                //定义一个 map，key 为 created，value 为 PurchaseOrderLogModel
                val historyMap = hashMapOf<String, PurchaseOrderLogModel>()
                var createdDateList = arrayListOf<String>()
                // Walking backwards means rows come out in reverse of the API order.
                for (i in it.size - 1 downTo 0) {
                    val purchaseOrderLogModel = it[i]
                    val created = purchaseOrderLogModel.created ?: ""
                    val createdArray = created.split(" ")
                    // Entries without a date and time separated by a space, including a null
                    // created that becomes "", are dropped, which keeps createdArray[1] valid in
                    // the adapter.
                    if (createdArray.isEmpty() || createdArray.size == 1) {
                        continue
                    }
                    //创建时间按天分割
                    purchaseOrderLogModel.localDes = purchaseOrderLogModel.getDesStr()
                    // Only the first row seen for each date is a header; a second entry from the
                    // same day gets false.
                    purchaseOrderLogModel.localIsHeader = !createdDateList.contains(createdArray[0])
                    if (purchaseOrderLogModel.localIsHeader == true) {
                        createdDateList.add(createdArray[0])
                    }

                    // Example: two entries with the same created string give one row; the one met
                    // first stays in the list and the other's description is appended after a
                    // newline.
                    if (historyMap.containsKey(created)) {
                        val model = historyMap[created]!!
                        val localDes = model.localDes + "\n" + purchaseOrderLogModel.getDesStr()
                        model.localDes = localDes
                    } else {
                        historyMap[created] = purchaseOrderLogModel
                        list.add(purchaseOrderLogModel)
                    }
                }

                return@map list
            }
            .autoDispose2MainE(this)
            .subscribe({ list ->
                mList.clear()
                if (list.isNotEmpty()) {
                    mList.addAll(list)
                }
                mRv?.adapter?.notifyDataSetChanged()
                dismissProgress()
            }, {
                // On failure the list keeps its previous contents and the error message is
                // toasted.
                dismissProgress()
                showToast(it.message)
            })
    }

    private fun initRv() {
        mRv.adapter = object : BaseRecyclerViewAdapter<PurchaseOrderLogModel>(
            R.layout.appm_item_purchase_order_log, mList
        ) {
            override fun convert(
                holder: BaseViewHolder,
                t: PurchaseOrderLogModel,
                position: Int
            ) {
                // Index 1 exists because initData only keeps entries whose created splits into at
                // least two parts.
                val createdArray = (t.created ?: "").split(" ")

                // The date label shows only on a day's header row, so later rows of the same day
                // show just the time.
                holder.getView<TextView>(R.id.date_tv).setNewVisibility(if (t.localIsHeader == true) View.VISIBLE else View.GONE)
                holder.getView<TextView>(R.id.date_tv).text = createdArray[0]
                holder.getView<TextView>(R.id.time_tv).text = createdArray[1]
                holder.getView<TextView>(R.id.name_tv).text = t.creatorName
                holder.getView<TextView>(R.id.des_tv).text = t.localDes
            }
        }
    }
}
