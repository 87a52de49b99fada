/*
 * Shows a two-level tree in a RecyclerView: level-1 rows come from paged list data, and level-2
 * rows are fetched when a parent is first tapped and placed right after it. addData builds parent
 * NodeModels on a background thread with alternating backgrounds, then merges them into mShowList
 * on the main thread. Parent clicks either call handlerSkuInfo or toggle the cached children in
 * and out of mShowList. After an expand, doAppBarLayoutClick may collapse the app bar and scroll
 * the parent up. Pending work sits in one CompositeDisposable, which is cleared on detach along
 * with the activity reference.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.other2Main
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.basemodule.widget.rv.w.MultiTypeSupport
import com.tortarel.jht.basemodule.widget.rv.w.NodeModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementOrderDimensionIIdItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.SettleBillIIdIIdsModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.juhuotong.speed.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.math.abs

import timber.log.Timber

/**
 * 客户对账 - SKU维度 适配器
 * 集成树结构
 */
class CustomerAccountStatementDrpPlusOrderSkuAdapter(
    private var activity: BaseActivity?,
    private val rv: RecyclerView,
    private val cusId: String,
    private val statementId: String
) :
    BaseRecyclerViewAdapter<NodeModel>(object : MultiTypeSupport<NodeModel> {
        /**
         * Level 1 maps to the parent layout; any other level, or a null item, maps to the child
         * layout. The convert methods compare getItemViewType against these same layout ids.
         */
        override fun getLayoutId(item: NodeModel?, position: Int): Int {
            return if (item?.level == 1) {
                R.layout.appm_item_customer_account_statement_detail_sku
            } else {
                R.layout.appm_item_customer_account_statement_detail_sku_child
            }
        }
    }, ArrayList()) {


    // These hold the same layout ids that getLayoutId returns, so they are compared with
    // getItemViewType to tell parent rows from child rows.
    private var TYPE_ONE = R.layout.appm_item_customer_account_statement_detail_sku
    private var TYPE_TWO = R.layout.appm_item_customer_account_statement_detail_sku_child
    // This is the base adapter's own item list, so every add or remove here changes what is
    // displayed. Each change must be followed by a matching notify call on the main thread.
    internal val mShowList = itemList as ArrayList<NodeModel>
    private val cd = CompositeDisposable()

    // After detach, the activity is null, so the request callbacks and doAppBarLayoutClick return
    // early. Clearing cd disposes any loads still pending.
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        activity = null
        cd.clear()
    }

    /**
     * 添加数据
     */
    fun addData(
        isRefresh: Boolean,
        list: ArrayList<CustomerAccountStatementOrderDimensionIIdItemModel>?
    ) {
        // A refresh with no data empties the list. A load-more with no data leaves the list
        // unchanged.
        if (isRefresh) {
            if (list.isNullOrEmpty()) {
                mShowList.clear()
                notifyDataSetChanged()
                return
            }
        } else {

            if (list.isNullOrEmpty()) {
                return
            }
        }

        // This seeds the colour alternation. On load-more it is the last row shown, which may be a
        // child carrying its parent's colour. For example, if the last row is white, the first new
        // parent gets #F9F9F9.
        var tempNode = if (isRefresh || mShowList.isEmpty()) null else mShowList.last()
        // Rows are built on the computation thread and put into mShowList on the main thread, just
        // before the adapter is notified.
        val disposable = Observable.just("").observeOn(Schedulers.computation())
            .map {
                val newNodes = arrayListOf<NodeModel>()
                list.forEach {
                    tempNode = NodeModel(
                        data = it,
                        level = 1,
                        bg = if (tempNode == null) {
                            ColorDrawable(Color.WHITE)
                        } else {
                            val lastBg = tempNode?.bg ?: ColorDrawable(Color.WHITE)
                            if (lastBg is ColorDrawable) {
                                // Backgrounds alternate from row to row: white becomes #F9F9F9,
                                // and any other colour becomes white. A background that is not a
                                // ColorDrawable restarts at white.
                                val bgColor = if (lastBg.color != Color.WHITE){
                                    ColorDrawable(Color.WHITE)
                                }else{
                                    ColorDrawable(Color.parseColor("#F9F9F9"))
                                }

                                bgColor
                            } else {
                                ColorDrawable(Color.WHITE)
                            }
                        }
                    )
                    newNodes.add(tempNode!!)
                }
                newNodes
            }.observeOn(AndroidSchedulers.mainThread()).subscribe({ newNodes ->
                if (isRefresh) {
                    mShowList.clear()
                    mShowList.addAll(newNodes)
                    notifyDataSetChanged()
                } else {
                    // New parents are appended at the end. The full-range change with payload ""
                    // then rebinds every row's background and arrow.
                    val startPosition = mShowList.size
                    mShowList.addAll(newNodes)
                    notifyItemRangeInserted(startPosition, newNodes.size)
                    //刷新一遍
                    notifyItemRangeChanged(0, mShowList.size, "")
                }
            }, {
            })
        cd.add(disposable)
    }

    // This is the payload bind. It only resets the background and, for parent rows, the arrow
    // state. The arrow is hidden only when nextNode is an empty list; a null nextNode, meaning not
    // yet loaded, keeps it visible.
    override fun convert(holder: BaseViewHolder, t: NodeModel, payloads: MutableList<Any>) {
        super.convert(holder, t, payloads)
        // The cast relies on bg being a ColorDrawable, which is what addData and handlerSkuInfo
        // assign.
        holder.itemView.setBackgroundColor(((t.bg ?: ColorDrawable(Color.WHITE)) as ColorDrawable).color)
        if (TYPE_ONE == getItemViewType(holder.bindingAdapterPosition)) {
            (holder.getView<ImageView>(R.id.iv)).let {
                it.setImageResource(
                    if (t.isExpand) {
                        R.drawable.ic_arrow_up_fill_gray
                    } else {
                        R.drawable.ic_arrow_down_fill_gray
                    }
                )
                it.setNewVisibility(if (t.nextNode?.isEmpty() == true) View.INVISIBLE else View.VISIBLE)

            }

        }
    }

    override fun convert(holder: BaseViewHolder, t: NodeModel, position: Int) {

        Timber.tag("123===").e("当前刷新位置 position=$position")
        holder.itemView.setBackgroundColor(((t.bg ?: ColorDrawable(Color.WHITE)) as ColorDrawable).color)
        when {
            TYPE_ONE == getItemViewType(holder.bindingAdapterPosition) -> {
                // The listener is replaced on every full bind and captures t from that bind. The
                // view type is checked again at click time against the current position.
                holder.itemView.setOnClickListener {

                    Timber.tag("123===").e("当前点击的位置 position=$position")

                    if (TYPE_TWO == getItemViewType(holder.bindingAdapterPosition)) return@setOnClickListener

                    val nextNode = t.nextNode
                    when {
                        // A null nextNode means the children were never fetched.
                        nextNode == null -> {

                            //SKU 维度请求接口
                            handlerSkuInfo(t)

                        }

                        // An empty list means there are no children to show, so the click does
                        // nothing.
                        nextNode.isEmpty() -> {
                            //不可点击
                        }

                        else -> {
                            if (t.isExpand) {
                                //收缩
                                val children = nextNode[0]
                                // The children are expected to sit contiguously after the parent,
                                // so the first child's index starts the removed range. Example: a
                                // parent at 3 with 2 children removes positions 4–5 and notifies
                                // (4, 2).
                                val currentPosition = mShowList.indexOf(children)
                                val size = nextNode.size
                                mShowList.removeAll(nextNode.toSet()) //删除
                                t.isExpand = false
                                notifyItemRangeRemoved(currentPosition, size)
                                notifyItemRangeChanged(0, mShowList.size, "")
                            } else {
                                //展开
                                val startPosition = mShowList.indexOf(t) + 1
                                // The cached child nodes are reinserted directly after the
                                // parent's current index. Example: a parent at 3 with 2 children
                                // puts them at 4 and 5.
                                var position = startPosition
                                nextNode.forEach { child ->
                                    mShowList.add(position, child)
                                    position++
                                }
                                t.isExpand = true
                                notifyItemRangeInserted(startPosition, nextNode.size)
                                notifyItemRangeChanged(0, mShowList.size, "")
                                // This uses the parent's adapter position, so the app bar logic
                                // checks whether the parent sits near the bottom edge.
                                doAppBarLayoutClick(holder.bindingAdapterPosition)
                            }
                        }
                    }
                }
                val leveOneval = t.data as CustomerAccountStatementOrderDimensionIIdItemModel
                holder.getView<ImageView>(R.id.sku_pic_iv)
                    .glideIntoAsBitmapPath(
                        holder.itemView.context,
                        leveOneval.pic,
                        2.dp2px()
                    )

                // The level-1 row shows iId and saleQty. The return column is always hidden.
                holder.getView<TextView>(R.id.sku_name_tv).text = leveOneval.iId
                holder.getView<TextView>(R.id.sale_number_tv).text = leveOneval.saleQty.formatNumber()

                holder.getView<View>(R.id.return_number_tv).setNewVisibility(View.GONE)

                holder.getView<ImageView>(R.id.iv).let {

                    it.setImageResource(
                        if (t.isExpand) R.drawable.ic_arrow_up_fill_gray
                        else R.drawable.ic_arrow_down_fill_gray
                    )

                    it.setNewVisibility(if (t.nextNode?.isEmpty() == true) View.INVISIBLE else View.VISIBLE)
                }
            }

            else -> {

                val leveTwoval = t.data as SettleBillIIdIIdsModel
                // A null or empty property is shown as "-".
                holder.getView<TextView>(R.id.sku_name_tv).text = if (leveTwoval.property.isNullOrEmpty()) {
                    "-"
                } else {
                    leveTwoval.property
                }
                holder.getView<TextView>(R.id.sale_number_tv).text = leveTwoval.saleQty.formatNumber()
                holder.getView<View>(R.id.return_number_tv).setNewVisibility(View.GONE)
            }
        }
    }

    /**
     * SKU 展开
     */
    private fun handlerSkuInfo(t: NodeModel) {

        // Without an activity there is no progress UI, so no request is made.
        activity ?: return
        this.activity?.showProgress()
        val tempVal = t.data as CustomerAccountStatementOrderDimensionIIdItemModel

        // A null iId is sent as an empty string.
        val info = SettlementApi.getInoutCheckDrpPlusIidDetails(tempVal.iId?:"",statementId)
            .observeOn(Schedulers.computation())
            .map { data ->
                val childList = arrayListOf<NodeModel>()
                data.forEach {
                    // Children copy the parent's background, so a parent and its children form one
                    // colour band. That band also decides the colour of the next load-more page.
                    childList.add(NodeModel(data = it, level = 2, bg = t.bg))
                }
                childList
            }
        val disposable = info.other2Main().subscribe({ childList ->
            if (activity == null) return@subscribe
            activity?.dismissProgress()
            // The children are put in on the main thread, right after the parent as it stands
            // now. Nothing is inserted for an empty response or a parent no longer listed.
            val index = mShowList.indexOf(t) + 1
            // indexOf returns -1 when the parent is gone, which makes index 0, so that case is
            // skipped. nextNode is only created when children arrive. After an empty response it
            // stays null, and the next tap requests again.
            if (childList.isNotEmpty() && index > 0) {
                mShowList.addAll(index, childList)
                if (t.nextNode == null) {
                    t.nextNode = arrayListOf()
                }
                t.nextNode?.addAll(childList)
                t.isExpand = true
                notifyItemRangeInserted(index, childList.size)
                //刷新一遍
                notifyItemRangeChanged(0, mShowList.size, "")
                // index - 1 is the parent's position.
                doAppBarLayoutClick(index - 1)
            }

        }, { error ->
            if (activity == null) return@subscribe
            activity?.dismissProgress()
            // On failure nothing is inserted; the progress is dismissed and the error message is
            // shown as a toast.
            error.message.apply { activity?.showToast(this) }
        })
        cd.add(disposable)
    }

    // This only acts when the clicked row is the last visible item or the one right before it, so
    // newly expanded children would start off-screen. The activity layout must contain a
    // FrameLayout with id fl whose parent's first child is an AppBarLayout.
    private fun doAppBarLayoutClick(clickPosition: Int) {

        val context = activity ?: return
        val linearLayoutManager = rv.layoutManager as LinearLayoutManager
        if (linearLayoutManager.findLastVisibleItemPosition() == clickPosition ||
            linearLayoutManager.findLastVisibleItemPosition() == clickPosition + 1
        ) {
            val parent = context.findViewById<FrameLayout>(R.id.fl).parent as ViewGroup
            val appLayout = parent.getChildAt(0) as AppBarLayout
            // AppBarLayout does not expose its current offset, so it is read via reflection
            val field = appLayout.javaClass.getDeclaredField("currentOffset")
            field.isAccessible = true
            val currentOffset = field.get(appLayout) as Int
            val height = appLayout.getChildAt(0).height
            // The bar counts as fully collapsed when |currentOffset| equals its first child's
            // height, for example height 200 and offset -200. In that case setExpanded is skipped.
            // In every case the clicked row is then scrolled to the top of the list.
            if (height != abs(currentOffset)) {
                appLayout.setExpanded(false, true)
            }
            (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(clickPosition, 0)
            // Logs the last visible position, the clicked position, the offset and the height to
            // check the scroll.
            Timber.tag("123===")
                .e("=====${linearLayoutManager.findLastVisibleItemPosition()}+++++${clickPosition} === $currentOffset  $height")
        }
    }
}
