/*
 * Shows a two-level expandable list for one statement: level-1 rows summarise an item and level-2
 * rows show per-property sale and return quantities loaded when a row is first tapped. addData
 * builds level-1 NodeModels on a computation thread with alternating backgrounds, then applies
 * them to the shared mShowList on the main thread. A tap on a level-1 row loads its children
 * through handlerSkuInfo, collapses them, or re-inserts the cached children, and
 * doAppBarLayoutClick may then collapse the app bar and scroll. All async work goes into one
 * CompositeDisposable, which is cleared along with the activity reference when the adapter is
 * detached.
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
import com.tortarel.juhuotong.speed.R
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

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

/**
 * 描述：订单维度--商品
 *
 */
class CustomerAccountStatementOrderDimensionSkuAdapter(
    /**
     * [BaseActivity] 父级Activity
     */
    private var activity: BaseActivity?,
    private val rv: RecyclerView,
    private val cusId: String,
    private val statementId: String,
) : BaseRecyclerViewAdapter<NodeModel>(
    object : MultiTypeSupport<NodeModel> {
        /**
         * Rows with level 1 get the parent layout, and any other level or a null item gets the
         * child layout. This layout id is also the view type that convert compares with TYPE_ONE.
         */
        override fun getLayoutId(item: NodeModel?, position: Int): Int {
            val layoutId = item?.run {
                if (level == 1) R.layout.appm_item_customer_account_statement_detail_sku
                else R.layout.appm_item_customer_account_statement_detail_sku_child
            } ?: R.layout.appm_item_customer_account_statement_detail_sku_child
            return layoutId
        }
    },
    ArrayList()
) {

    // TYPE_ONE and TYPE_TWO must stay equal to the layouts returned by getLayoutId, because
    // convert compares getItemViewType results against them.
    private var TYPE_ONE = R.layout.appm_item_customer_account_statement_detail_sku
    private var TYPE_TWO = R.layout.appm_item_customer_account_statement_detail_sku_child
    // mShowList is the base adapter's own itemList cast to ArrayList, so every add or remove below
    // changes the displayed rows and must be followed by a matching notify call.
    val mShowList = itemList as ArrayList<NodeModel>

    private val disposables = CompositeDisposable()

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // With activity null, handlerSkuInfo and doAppBarLayoutClick return early, and clearing
        // disposables cancels pending loads so no callback edits the list after detach.
        activity = null
        disposables.clear()
    }

    // On refresh, a null or empty list clears the rows. On append, a null or empty list changes
    // nothing.
    fun addData(isRefresh: Boolean, list: ArrayList<CustomerAccountStatementOrderDimensionIIdItemModel>?) {
        if (isRefresh) {
            if (list.isNullOrEmpty()) {
                mShowList.clear()
                notifyDataSetChanged()
                return
            }
        } else if (list.isNullOrEmpty()) {
            return
        }
        // previousParent seeds the colour alternation. On append it is the last shown row, which
        // may be a child; children copy their parent's bg, so the stripe still continues. On
        // refresh or an empty list it is null, so the first new row is white.
        val previousParent: NodeModel? = if (isRefresh || mShowList.isEmpty()) null else mShowList.last()
        // The emitted empty string only starts the chain and is never read.
        val d = Observable.just("")
            .observeOn(Schedulers.computation())
            .map {
                //背景色与上一个一级节点交替
                var lastParent: NodeModel? = previousParent
                val newNodes = ArrayList<NodeModel>()
                list?.forEach {
                    // A previous row without bg counts as white.
                    val preBackGround = lastParent?.let { parent -> parent.bg ?: ColorDrawable(Color.WHITE) }
                    val bg = when (preBackGround) {
                        null -> ColorDrawable(Color.WHITE)
                        is ColorDrawable -> {
                            val colorDrawable: ColorDrawable = preBackGround
                            // White becomes #F9F9F9 and any other colour becomes white. Three
                            // items appended after a white row get #F9F9F9, white and #F9F9F9.
                            if (colorDrawable.color == Color.WHITE) {
                                ColorDrawable(Color.parseColor("#F9F9F9"))
                            } else {
                                ColorDrawable(Color.WHITE)
                            }
                        }
                        else -> ColorDrawable(Color.WHITE)
                    }
                    // Each new node becomes lastParent, so the next item's colour is based on it.
                    lastParent = NodeModel(
                        null,
                        false,
                        data = it,
                        level = 1,
                        bg = bg
                    )
                    newNodes.add(lastParent!!)
                }

                newNodes
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ newNodes ->
                if (isRefresh) {
                    // A refresh replaces the whole list in one step, so earlier expansion state is
                    // dropped.
                    mShowList.clear()
                    mShowList.addAll(newNodes)
                    notifyDataSetChanged()
                    return@subscribe
                }
                // The old size is the first inserted position. With 5 rows and 3 new nodes,
                // positions 5 to 7 are inserted.
                val lastIndex = mShowList.size
                mShowList.addAll(newNodes)
                notifyItemRangeInserted(lastIndex, newNodes.size)
                // Rebinds every row with a payload so backgrounds and arrows match the new
                // contents.
                notifyItemRangeChanged(0, mShowList.size, "")
            }, {

            })
        // Tracked so that detaching cancels the chain before it touches mShowList.
        disposables.add(d)
    }

    // The payload bind only refreshes the background and, for level-1 rows, the arrow. The arrow
    // is hidden only when children were loaded and the list is empty; a null nextNode still shows
    // it.
    override fun convert(holder: BaseViewHolder, t: NodeModel, payloads: MutableList<Any>) {
        super.convert(holder, t, payloads)

        val bg = t.bg ?: ColorDrawable(Color.WHITE)
        // Every bg set in this adapter is a ColorDrawable, and the cast relies on that.
        holder.itemView.setBackgroundColor((bg as ColorDrawable).color)

        //只有一级菜单才具有收缩展开功能
        if (getItemViewType(holder.bindingAdapterPosition) == TYPE_ONE) {
            //展开收缩图标
            holder.getView<ImageView>(R.id.iv)
                .apply {
                    //更换展开收缩icon
                    setImageResource(
                        if (t.isExpand) R.drawable.ic_arrow_up_fill_gray
                        else R.drawable.ic_arrow_down_fill_gray
                    )
                    //设置是否可见
                    setNewVisibility(
                        if (t.nextNode?.isEmpty() == true) View.INVISIBLE
                        else View.VISIBLE
                    )
                }
        }
    }

    override fun convert(holder: BaseViewHolder, t: NodeModel, position: Int) {
        Timber.tag("123===").e("当前刷新位置 position=$position")

        val bg = t.bg ?: ColorDrawable(Color.WHITE)
        holder.itemView.setBackgroundColor((bg as ColorDrawable).color)

        //设置一级节点的点击事件
        //如果是一级节点 ,需要设置收缩展开事件
        if (getItemViewType(holder.bindingAdapterPosition) == TYPE_ONE) {
            //如果这个节点是展开的,点击后将他所有child子节点删除，并通知adapter刷新
            //如果这个节点是收缩的，点击后将他所有child子节点添加进列表中，并通知adapter刷新
            holder.itemView.setOnClickListener {
                // position is the value from bind time and can be outdated after inserts, so the
                // checks below use bindingAdapterPosition when the click happens.
                Timber.tag("123===").e("当前点击的位置 position=$position")
                if (TYPE_TWO == getItemViewType(holder.bindingAdapterPosition)) {
                    return@setOnClickListener
                }
                //如果当前节点的nextNode 为空，那就去获取他nextNode的数据
                if (t.nextNode == null) {
                    //此处调用接口
                    handlerSkuInfo(t)
                    return@setOnClickListener
                }

                //子节点列表为空时不做处理
                if (t.nextNode!!.isEmpty()) {
                    return@setOnClickListener
                }

                //如果当前节点有数据并且需要收缩，那我们就简单的进行收缩
                if (t.isExpand) {
                    // Children sit right after their parent, so the first child's index and the
                    // child count give the removed range. A parent at 3 with 2 children removes
                    // rows 4 and 5.
                    val lastExpand = mShowList.indexOf(t.nextNode!![0])
                    val lastSize = t.nextNode!!.size
                    //总数减少列表的长度
                    mShowList.apply { removeAll(t.nextNode!!.toSet()) }
                    t.isExpand = false
                    notifyItemRangeRemoved(lastExpand, lastSize)
                    notifyItemRangeChanged(0, mShowList.size, "")
                    return@setOnClickListener
                }

                //在当前位置的下方添加下一级列表
                var lastIndex = mShowList.indexOf(t) + 1
                val start = lastIndex
                t.nextNode!!.forEach {
                    mShowList.add(lastIndex++, it)
                }

                //设置该节点已展开
                t.isExpand = true

                //插入数据
                notifyItemRangeInserted(start, t.nextNode!!.size)
                //刷新全部
                notifyItemRangeChanged(0, mShowList.size, "")

                // Passes the parent's current position so the page can scroll the expanded group
                // into view.
                doAppBarLayoutClick(holder.bindingAdapterPosition)
            }
            // Level-1 rows always hold the order-dimension item model that addData wrapped.
            val data = t.data as CustomerAccountStatementOrderDimensionIIdItemModel
            //设置一级节点的数据
            holder.getView<ImageView>(R.id.sku_pic_iv).apply {
                glideIntoAsBitmapPath(holder.itemView.context, data.pic, 2.dp2px())
            }
            holder.getView<TextView>(R.id.sku_name_tv).apply {
                text = data.iId
            }
            holder.getView<TextView>(R.id.sale_number_tv).apply {
                text = data.saleQty.formatNumber()
            }
            holder.getView<TextView>(R.id.return_number_tv).apply {
                text = data.returnQty.formatNumber()
            }

            //设置一级展开收缩按钮的状态
            holder.getView<ImageView>(R.id.iv)
                .apply {
                    //更换展开收缩icon
                    setImageResource(
                        if (t.isExpand) R.drawable.ic_arrow_up_fill_gray
                        else R.drawable.ic_arrow_down_fill_gray
                    )
                    //设置是否可见
                    setNewVisibility(
                        if (t.nextNode?.isEmpty() == true) View.INVISIBLE
                        else View.VISIBLE
                    )
                }
        } else {
            //设置子节点的数值
            val data = t.data as SettleBillIIdIIdsModel
            holder.getView<TextView>(R.id.sku_name_tv).apply {
                // A missing or empty property is shown as "-".
                text = if (data.property.isNullOrEmpty()) "-" else data.property
            }
            holder.getView<TextView>(R.id.sale_number_tv).apply {
                text = data.saleQty.formatNumber()
            }
            holder.getView<TextView>(R.id.return_number_tv).apply {
                text = data.returnQty.formatNumber()
            }
        }
    }

    /**
     * 处理子数据
     */
    private fun handlerSkuInfo(t: NodeModel) {
        // Without an activity there is no progress dialog, so no request is made.
        if (activity == null) {
            return
        }
        activity?.showProgress()

        // A null iId is sent as an empty string.
        val data = t.data as CustomerAccountStatementOrderDimensionIIdItemModel
        val d = SettlementApi.getSettleBillIIdDetails(
            data.iId ?: "",
            statementId
        )
            .observeOn(Schedulers.computation())
            .map {
                // An empty response yields no rows and nextNode is not touched. It stays null, so the
                // next click requests the children again.
                if (it.isEmpty()) return@map ArrayList<NodeModel>()

                // Children copy the parent's bg so the whole group shares one stripe colour.
                val newNodeList = ArrayList<NodeModel>()
                it.forEach {
                    //把当前节点的下级所有节点添加到当前列表中
                    val nodeModel = NodeModel(
                        null,
                        false,
                        data = it,
                        level = 2,
                        bg = t.bg
                    )
                    //添加到当前节点的下级列表中
                    newNodeList.add(nodeModel)
                }
                return@map newNodeList
            }.other2Main()
            .subscribe({ newNodeList ->
                if (activity == null) return@subscribe
                // Progress is dismissed before any early return, so an empty result also closes
                // it.
                activity?.dismissProgress()

                // An empty response inserts nothing, so no notify or scroll follows.
                if (newNodeList.isEmpty()) return@subscribe
                // The parent is looked up again because the list may have changed during the
                // request. If it was removed, for example by a refresh, the result is dropped and
                // nextNode stays null.
                val parentIndex = mShowList.indexOf(t)
                if (parentIndex < 0) return@subscribe

                var lastIndex = parentIndex + 1
                val start = lastIndex
                newNodeList.forEach { mShowList.add(lastIndex++, it) }

                // The children are cached in nextNode, so later taps collapse or expand without a
                // new request.
                if (t.nextNode == null) t.nextNode = ArrayList()
                t.nextNode?.addAll(newNodeList)
                //设置当前节点展开
                t.isExpand = true

                //插入数据
                notifyItemRangeInserted(start, newNodeList.size)
                notifyItemRangeChanged(0, mShowList.size, "")

                // start - 1 is the parent's index, the same position the click path passes.
                val clickPosition = start - 1
                doAppBarLayoutClick(clickPosition)
            }, {
                // On failure nextNode stays null, so the next tap retries the request.
                if (activity == null) return@subscribe
                activity?.dismissProgress()
                activity?.showToast(it.message)
            })
        disposables.add(d)
    }

    // Acts only when the tapped row or the row after it is the last visible one, that is when the
    // expanded group would open below the screen edge.
    private fun doAppBarLayoutClick(clickPosition: Int) {
        if (activity == null) return
        val layoutManager = rv.layoutManager as LinearLayoutManager
        if (layoutManager.findLastVisibleItemPosition() != clickPosition &&
            layoutManager.findLastVisibleItemPosition() != clickPosition + 1
        ) {
            return
        }
        //设置页面滚动
        val appBarLayout = (activity!!.findViewById<FrameLayout>(R.id.fl).parent as ViewGroup)
            .getChildAt(0) as AppBarLayout
        // AppBarLayout keeps its current offset in a private field, which is read here by
        // reflection.
        val field = appBarLayout.javaClass.getDeclaredField("currentOffset")
        field.isAccessible = true
        //(height,-height)
        val currentOffset = field.get(appBarLayout)
        val height = appBarLayout.getChildAt(0).height
        // The bar counts as fully collapsed when the offset's magnitude equals its first child's
        // height. With a height of 200, an offset of -80 triggers an animated collapse and -200
        // does not. The list then scrolls so the tapped row is at the top.
        if (height != Math.abs(currentOffset as Int)) {
            appBarLayout.setExpanded(false, true)
        }
        (rv.layoutManager as LinearLayoutManager)
            .scrollToPositionWithOffset(clickPosition, 0)
        Timber.tag("123===").e(
            "=====" + layoutManager.findLastVisibleItemPosition() + "+++++" + clickPosition +
                    " === " + currentOffset + "  " + height
        )
    }
}
