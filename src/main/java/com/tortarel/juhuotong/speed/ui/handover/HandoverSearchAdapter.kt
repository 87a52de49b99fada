/*
 * Fills one row of the handover layout for each HandoverScanModel shown by HandoverSearchActivity,
 * and reads the activity's mFrom to show or hide the py field. Clicks on the more icon open the
 * row's swipe menu by reflection. Clicks on the delete area call the activity's showDFDelHint for
 * that row's item. Both click streams go through preventMultipoint with the activity.
 */
package com.tortarel.juhuotong.speed.ui.handover

import android.view.View
import android.widget.TextView
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import com.guanaj.easyswipemenulibrary.State
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.HandoverTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverScanModel
import com.tortarel.juhuotong.speed.R
import timber.log.Timber

class HandoverSearchAdapter(
    private val activity: HandoverSearchActivity,
    list: ArrayList<HandoverScanModel>
) : BaseRecyclerViewAdapter<HandoverScanModel>(R.layout.appm_item_handover, list) {
    override fun convert(helper: BaseViewHolder, item: HandoverScanModel, position: Int) {
        val es = helper.getView<EasySwipeMenuLayout>(R.id.es)
        helper.getView<TextView>(R.id.py_tv).let {
            // The py view is shown only when mFrom equals STALL_SIGNATURE, but its text is set
            // either way.
            it.setNewVisibility(
                if (activity.mFrom == HandoverTypeEnum.STALL_SIGNATURE) View.VISIBLE else View.GONE
            )
            it.text = item.py
        }
        helper.getView<TextView>(R.id.cus_name_tv).text = item.cusName
        helper.getView<TextView>(R.id.lid_tv).text = "取件码：" + item.lId
        helper.getView<TextView>(R.id.count_tv).text = item.ioQty
        helper.getView<View>(R.id.more_iv).preventMultipoint(activity).subscribe {
            //打开菜单
            try {
                // EasySwipeMenuLayout has no public method to open the menu, so it is called by reflection
                val declaredMethod = es.javaClass.getDeclaredMethod(
                    "handlerSwipeMenu",
                    State::class.java
                )
                // Lets invoke call handlerSwipeMenu even if that method is not public.
                declaredMethod.isAccessible = true
                declaredMethod.invoke(es, State.RIGHTOPEN)
            } catch (e: Exception) {
                // Any failure is only logged, so the menu stays closed and the exception is not
                // rethrown.
                Timber.tag("123===").e("如果换EasySwipeMenuLayout 反射打开菜单方法变更请更新方法")
            }
        }
        helper.getView<View>(R.id.del_ll).preventMultipoint(activity).subscribe {
            activity.showDFDelHint(item)
        }
    }
}
