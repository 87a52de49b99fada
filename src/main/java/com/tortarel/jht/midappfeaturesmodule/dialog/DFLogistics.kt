/*
 * Shows a bottom-sheet dialog that lists tracking entries for one shipment code. The companion
 * showNow puts the name and code into the arguments and opens the dialog. initView binds the views
 * and starts the first load, and each pull-to-refresh reloads. netLogisticsInfo replaces the
 * contents of mShowList, which the adapter shares, and then tells the adapter to redraw.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.CopyUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.model.response.logistics.LogisticTrackModel
import com.tortarel.jht.midappfeaturesmodule.netservice.logistics.LogisticsApi
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * @description 物流信息
 */
class DFLogistics : DFBase() {

    /**
     * Read lazily from the arguments that showNow sets; the value is null when the key is absent.
     */
    private val mPutName: String? by lazy { arguments?.getString("name") }
    private val mPutCode: String? by lazy { arguments?.getString("code") }

    /**
     * Each view is looked up once on first access through requireView, so these are valid only
     * after the view exists, from initView onward.
     */
    private val mCloseIv by lazy { requireView().findViewById<ImageView>(R.id.close_iv) }
    private val mLogisticsInfoTv by lazy { requireView().findViewById<TextView>(R.id.logistics_info_tv) }
    private val mCopyTv by lazy { requireView().findViewById<TextView>(R.id.copy_tv) }
    private val mSrl by lazy { requireView().findViewById<SmartRefreshLayout>(R.id.srl) }
    private val mRv by lazy { requireView().findViewById<RecyclerView>(R.id.rv) }

    /**
     * The adapter holds this same list instance, so netLogisticsInfo must change it in place
     * rather than assign a new list.
     */
    private val mShowList = ArrayList<LogisticTrackModel>()

    override fun createView(): Int = R.layout.midm_df_logistics

    /**
     * Sets a full-width window, as tall as its content, anchored to the bottom and using the
     * bottom slide animation.
     */
    override fun setDialogParams(window: Window) {
        val attr = window.attributes
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT
        attr.gravity = Gravity.BOTTOM
        attr.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = attr
    }

    override fun initView(view: View) {
        mCloseIv.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // If no name was given, "--" is shown in its place before the code.
        mLogisticsInfoTv.text = "${mPutName ?: "--"} $mPutCode"
        mCopyTv.preventMultipoint(viewLifecycleOwner).subscribe {
            CopyUtil.copyLabel(context, mPutCode, "已复制快递号到剪切板")
        }
        // Posting the call defers the first load until the refresh layout has run its queued work,
        // instead of running it during view setup.
        mSrl.post {
            netLogisticsInfo()
        }
        mSrl.setOnRefreshListener {
            netLogisticsInfo()
        }
        mRv.adapter = object : BaseRecyclerViewAdapter<LogisticTrackModel>(R.layout.midm_item_df_logistics, mShowList) {
            override fun convert(holder: BaseViewHolder, t: LogisticTrackModel, position: Int) {
                //第一条使用不同颜色
                val color = resources.getColor(if (position == 0) R.color.basic_one else R.color.basic_two)
                val status = holder.getView<TextView>(R.id.status_tv)
                status.setTextColor(color)
                status.text = t.status
                val time = holder.getView<TextView>(R.id.time)
                time.setTextColor(color)
                // Keeps only the first 19 characters of created; when created is null, the text is
                // set to null.
                time.text = t.created?.substring(0, 19)
                val info = holder.getView<TextView>(R.id.info_tv)
                info.setTextColor(color)
                info.text = t.detail
            }
        }
    }

    /**
     * 物流信息
     */
    private fun netLogisticsInfo() {
        // The loading dialog is attached to the current activity; both the success and error
        // callbacks stop it and close the refresh header.
        DialogJst.startLoading(ActivityUtils.getCurrentActivity())
        val observe = LogisticsApi.getLogisticTrack(mPutCode)
        // The subscription is tied to viewLifecycleOwner, so the callbacks are bound to the
        // dialog's view lifecycle.
        observe.autoDispose2MainE(viewLifecycleOwner).subscribe({
            DialogJst.stopLoading()
            mSrl?.closeHeaderOrFooter()
            // Clearing before addAll replaces the old entries; on error the previous list stays on
            // screen.
            mShowList.clear()
            mShowList.addAll(it)
            mRv?.adapter?.notifyDataSetChanged()
        }, {
            DialogJst.stopLoading()
            mSrl?.closeHeaderOrFooter()
        })
    }

    companion object {
        @JvmStatic
        fun showNow(fm: FragmentManager, name: String?, code: String?) {
            // A null or empty code shows a toast instead of opening the dialog.
            if (!code.isNullOrEmpty()) {
                val df = DFLogistics()
                val bundle = Bundle()
                bundle.putString("name", name)
                bundle.putString("code", code)
                df.arguments = bundle
                // showNow commits the transaction immediately rather than scheduling it.
                df.showNow(fm, "DFLogistics")
            } else {
                ToastUtil.getInstance().showToast("无效快递单号")
            }
        }
    }
}
