/*
 * Shared base for the recommend tabs. It finds the pull-refresh layout and list in each new view
 * and turns a pull, the first lazy load or a date change into a reset followed by netList, which
 * subclasses override to fetch. notifyDate stores the date range, and the next onResume refetches
 * only after a first load has run.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.recommend

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.juhuotong.speed.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

open class RecommendBaseFragment : BaseFragment() {

    /**
     * Set by onRefresh; it stops the delayed lazy load from fetching again and gates the refetch
     * on resume.
     */
    private var hasNet = false

    /**
     * Marks a date change that has not been fetched yet; every onRefresh clears it.
     */
    var hasNotifyDate = false

    /**
     * Read once from the "iId" argument; a missing bundle or key gives an empty string.
     */
    val iId: String by lazy {
        arguments?.getString("iId", "") ?: ""
    }

    /**
     * Found in each view as it is made (onViewCreated), so they must only be touched after that;
     * a reply that comes once the view is gone still finds the last one.
     */
    lateinit var mSrl: SmartRefreshLayout

    lateinit var mRecyclerView: RecyclerView

    /**
     * The default range uses getNextDay offsets -6 and 0; notifyDate overwrites both.
     */
    var beginDate: String = DateUtil.getNextDay(DateUtil.YMD, -6)
    var endDate: String = DateUtil.getNextDay(DateUtil.YMD, 0)


    var pageIndex = 1


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSrl = view.findViewById(R.id.srl)
        mRecyclerView = view.findViewById(R.id.rv)
        mSrl.setOnRefreshListener { onRefresh() }
    }

    /**
     * Resets the flags and paging before fetching, so a pull, a lazy load and a resume all start
     * again from page one.
     */
    fun onRefresh() {
        hasNet = true
        hasNotifyDate = false
        pageIndex = 1
        netList()
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // Waits 100 ms and is dropped if the view dies first; errors are ignored.
        Observable.timer(
            100,
            TimeUnit.MILLISECONDS).autoDispose2MainE(
            viewLifecycleOwner).subscribe({
            if (!hasNet) {
                onRefresh()
            }
        }, {

        })
    }

    open fun netList() {

    }

    fun notifyDate(beginDate: String, endDate: String, onlySetData: Boolean? = false) {
        this.beginDate = beginDate
        this.endDate = endDate
        // Only an explicit false marks the dates dirty; true or null just store the range for the
        // next fetch.
        if (onlySetData == false) {
            hasNotifyDate = true
        }
    }

    override fun onResume() {
        super.onResume()
        // For example, notifyDate before any load leaves this idle, and the lazy load fetches the
        // new range instead.
        if (hasNet && hasNotifyDate) {
            onRefresh()
        }
    }
}
