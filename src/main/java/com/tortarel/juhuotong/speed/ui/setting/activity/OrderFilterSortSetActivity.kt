/*
 * Lets the user reorder the document filter options and stores the new order. The option list is
 * read once from LocalTagManager.orderFilterSortEnumList with HANDOVER removed and handed to a
 * drag-capable adapter. On confirm, that same list object is written back to LocalTagManager and
 * the screen closes.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.basemodule.widget.rv.w.DragRecyclerViewAdapter
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager
import com.tortarel.jht.midappfeaturesmodule.constant.OrderFilterSortEnum
import com.tortarel.juhuotong.speed.R

import timber.log.Timber

class OrderFilterSortSetActivity : BaseActivity() {

    private val mRv by lazy { findViewById<RecyclerView>(R.id.rv) }
    private val mEnsureTv by lazy { findViewById<TextView>(R.id.ensure_tv) }

    // HANDOVER is not offered for reordering
    private val mShowList by lazy {
        LocalTagManager.orderFilterSortEnumList.filter { it != OrderFilterSortEnum.HANDOVER }
            .toCollection(ArrayList())
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, OrderFilterSortSetActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_order_filter_sort_set)
        initTitleLayout("单据筛选项自定义排序")
        initRv()

        mEnsureTv.preventMultipoint(this)
            .subscribe {
                Timber.tag("123===").d(mShowList.toString())
                // The stored order becomes exactly mShowList, so it holds no HANDOVER entry; the
                // write happens only here, so leaving the screen any other way keeps the previous
                // order.
                LocalTagManager.orderFilterSortEnumList = mShowList
                showToast("保存成功")
                finish()
            }
    }

    private fun initRv() {
        // The adapter receives mShowList itself rather than a copy, so whatever order the adapter
        // leaves in that list is what the confirm handler saves.
        mRv.adapter =
            object : DragRecyclerViewAdapter<OrderFilterSortEnum>(
                mRv,
                R.layout.appm_item_order_filter_sort_set,
                mShowList
            ) {
                override fun convert(
                    holder: BaseViewHolder,
                    t: OrderFilterSortEnum,
                    position: Int
                ) {
                    holder.getView<TextView>(R.id.name_tv).text = t.des
                }
            }
    }
}
