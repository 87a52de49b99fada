/*
 * Hosts a WheelDatePicker for a parent. Its update methods preselect a year, month and day,
 * getDate returns the picker's date string, and every selection change is posted on RxBus as a
 * DateTimeEvent tagged with this fragment's id. The id passed to newInstance decides which triple
 * the update methods apply: 0 uses the start triple, and any other value uses the end triple.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.date

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.widget.wheelpicker.widgets.WheelDatePicker
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.R.id as ViewId

class DateSelectFragment:BaseFragment() {
    companion object {
        fun newInstance(id: Int): DateSelectFragment {
            val fragment = DateSelectFragment()
            val b = Bundle()
            b.putInt("id", id)
            fragment.arguments = b
            return fragment
        }
    }

    private val mId by lazy {
        arguments?.getInt("id", 0)?:0
    }

    private val picker by lazy {
        // Requires the view to exist, so the update methods and getDate only work after
        // onCreateView.
        requireView().findViewById<WheelDatePicker>(ViewId.picker)
    }
    fun updateYMTime(sy:String,sm:String,sd:String,ey:String,em: String,ed:String){
        // Only the year-month variant calls setShowNoD; otherwise it matches updateTime.
        picker.setShowNoD()
        if (mId==0){
            picker.setSelectedYear(sy.parseInt())
            picker.setSelectedMonth(sm.parseInt())
            picker.setSelectedDay(sd.parseInt())
        }else {
            picker.setSelectedYear(ey.parseInt())
            picker.setSelectedMonth(em.parseInt())
            picker.setSelectedDay(ed.parseInt())
        }
    }

    fun updateTime(sy:String,sm:String,sd:String,ey:String,em: String,ed:String){
        // Each field is parsed with parseInt before being passed to the picker, so callers pass
        // numeric strings.
        if (mId==0){
            picker.setSelectedYear(sy.parseInt())
            picker.setSelectedMonth(sm.parseInt())
            picker.setSelectedDay(sd.parseInt())
        }else {
            picker.setSelectedYear(ey.parseInt())
            picker.setSelectedMonth(em.parseInt())
            picker.setSelectedDay(ed.parseInt())
        }
    }

    fun getDate(): String {
        return picker.dateStr
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.midm_df_time_select_f,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each selection change is broadcast with mId, so listeners can tell which picker produced
        // the date.
        picker.setOnDateSelectedListener { _, _, s ->
            RxBus.get().post(DateTimeEvent(mId,s))
        }
    }

}
