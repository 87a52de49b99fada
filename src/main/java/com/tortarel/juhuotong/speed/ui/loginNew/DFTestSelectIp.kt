/*
 * Dialog that lists three preset API base URLs and passes the one the user taps to a Callback. It
 * highlights the row whose URL matches the "ip" argument, and falls back to ApiUrlConstant.apiUrl
 * when that argument is missing. show builds the dialog and shows it synchronously, then attaches
 * the callback. Rows are only tappable after the dialog appears, so the callback is set before any
 * click.
 */
package com.tortarel.juhuotong.speed.ui.loginNew

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.juhuotong.speed.R

class DFTestSelectIp : DFBase() {
    private var mCallback: Callback? = null

    private val mPutIpStr by lazy {
        arguments?.getString("ip") ?: ApiUrlConstant.apiUrl
    }

    /**
     * requireView throws before the view exists, so this is first touched in initRv, which runs
     * from initView.
     */
    private val mRv by lazy {
        requireView().findViewById<RecyclerView>(R.id.rv)
    }

    companion object {
        @JvmStatic
        fun show(
            fm: FragmentManager, ip: String, callback: Callback,
        ) {
            DFTestSelectIp().apply {
                arguments = Bundle().apply {
                    putString("ip", ip)
                }
                showNow(fm, "DFTestSelectIp")

                setCallback(callback)
            }
        }
    }

    override fun createView(): Int {
        return R.layout.appm_df_test_select_ip
    }

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    override fun initView(view: View) {
        initRv()
    }

    private fun initRv() {
        val list = arrayListOf(
            "dev环境" to ApiUrlConstant.instance.OLD_API_DEV,
            "预发环境" to ApiUrlConstant.instance.OLD_API_PRE,
            "正式环境" to ApiUrlConstant.instance.OLD_API_RELEASE,
        )
        mRv.adapter = object :
            BaseRecyclerViewAdapter<Pair<String, String>>(
                R.layout.bm_item_df_model_bottom, list
            ) {
            override fun convert(
                holder: BaseViewHolder,
                t: Pair<String, String>,
                position: Int,
            ) {
                holder.getView<TextView>(R.id.name_tv).apply {
                    // Only an exact string match is selected. If the URL carries any extra
                    // difference, such as a trailing slash, no row is highlighted.
                    isSelected = t.second == mPutIpStr
                }.text = "${t.first} ${t.second}"
                holder.itemView.setOnClickListener {
                    // The tapped row's URL is sent, and the dialog closes right after.
                    mCallback?.callback(t.second)
                    dismiss()
                }
            }
        }
    }

    interface Callback {
        fun callback(ip: String)
    }
}
