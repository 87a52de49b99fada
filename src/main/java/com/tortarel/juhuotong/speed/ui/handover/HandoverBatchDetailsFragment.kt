/*
 * Shows a read-only list of handover scan records passed in through the arguments and, for one
 * origin and type, offers a button that receives the whole batch in one call. newInstance writes
 * the "from", "list" and "type" keys, and the lazy fields read them back on first use. The host
 * must call refreshUi after the view exists to show or hide the bottom bar and rebind the rows.
 * The button asks for confirmation and posts the batch receive. On success it sends a pickup
 * message, opens the success screen and finishes the activity.
 */
package com.tortarel.juhuotong.speed.ui.handover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.dialog.DFIosStyleContentHint
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.HandoverTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverScanModel
import com.tortarel.jht.midappfeaturesmodule.netservice.handover.HandoverApi
import com.tortarel.jht.midappfeaturesmodule.utils.PhoneNumberUtils
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.handover.dialog.DFHandoverCustomerReceivingHintQr

/**
 * from 从哪里进来的,详细区别看枚举
 */
class HandoverBatchDetailsFragment : BaseFragment() {

    companion object {

        const val TYPE_UNCOLLECTED = 1// 待收货
        const val TYPE_COLLECTED = 2// 已收货

        /**
         * The keys written here must match the ones the lazy fields read; type is expected to be
         * TYPE_UNCOLLECTED or TYPE_COLLECTED.
         */
        fun newInstance(
            from: HandoverTypeEnum,
            showList: ArrayList<HandoverScanModel>,
            type: Int,
        ): HandoverBatchDetailsFragment {
            return HandoverBatchDetailsFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("from", from)
                bundle.putParcelableArrayList("list", showList)
                bundle.putInt("type", type)
                arguments = bundle
            }
        }
    }

    /**
     * Read once and then cached; the adapter is given this same list instance, so refreshUi shows
     * the contents it holds at that moment.
     */
    private val mShowList by lazy { arguments?.getParcelableArrayList<HandoverScanModel>("list") ?: arrayListOf() }
    /**
     * Falls back to HANDOVER when the argument is missing or is not a HandoverTypeEnum.
     */
    private val mPutFrom by lazy { arguments?.getSerializable("from") as? HandoverTypeEnum ?: HandoverTypeEnum.HANDOVER }
    /**
     * The default of 1 equals TYPE_UNCOLLECTED.
     */
    private val mPutType by lazy { (arguments?.getInt("type", 1) ?: 1) }

    /**
     * These getters run findViewById on every access and throw if called before onCreateView or
     * after the view is destroyed.
     */
    private val mRv: RecyclerView get() = requireView().findViewById(R.id.rv)
    private val mEnsureLl: LinearLayout get() = requireView().findViewById(R.id.ensure_ll)
    private val mEnsureTv: TextView get() = requireView().findViewById(R.id.ensure_tv)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.appm_f_dang_kou_receiving_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRv()
        initEvent()
    }

    private fun initEvent() {
        // 一键收货
        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // Repeats the refreshUi visibility test, minus the empty check, so a tap in any other
            // case does nothing.
            if (mPutFrom == HandoverTypeEnum.STALL_SIGNATURE && mPutType == TYPE_UNCOLLECTED) {
                showDFHintStallSignature()
            }
        }
    }

    // 一键收货,身份章特殊需求
    private fun showDFHintStallSignature() {
        DFIosStyleContentHint.showNow(childFragmentManager,
            oneContextStr = "本次收货 <font color='#507CF7'>${mShowList.size}</font> 个包裹，确认收货后无法撤回，是否确认全部收货？",
            twoContextStr = "注：已关注「样例商城」公众号的客户将自动收到提货通知",
            leftButtonStr = "取消",
            rightButtonStr = "确认",
            object : DFIosStyleContentHint.Callback {
                override fun rightClick() {
                    netAllStallSignature()
                }
            })
    }

    // 点击对话框右侧按钮,响应操作
    private fun netAllStallSignature() {
        // With an empty list nothing happens and no progress is shown.
        if (mShowList.isNotEmpty()) {

            // The whole batch is identified by the first item's ghId; a null ghId is sent as an
            // empty string.
            val ghId = mShowList[0].ghId

            showProgress()
            val m = HandoverApi.goodsHandByStallBatch(ghId ?: "") // 身份章接口方法
            // The subscription is tied to the view lifecycle, so the callbacks are dropped if the
            // view is destroyed first.
            m.autoDispose2MainE(viewLifecycleOwner).subscribe({

                dismissProgress()
                // The batch number from the response feeds the pickup message below, which is
                // fire-and-forget: its errors are swallowed and nothing waits for it.
                val batchNo = it.batchNo ?: ""// 批次号

                // 批次号已有了,直接最后接口调一下
                HandoverApi.sendPickUpMsg(batchNo, ghId = it.ghId ?: "").subscribe({}, {})

                // Missing counts in the response are passed as "0" and missing text as an empty
                // string.
                HandoverSuccessActivity.startActivity4DangKou(
                    context, true, it.batchNo ?: "", it.packQty ?: "0", it.stallReceiveQty ?: "0",
                    shippingCompany = it.lcName ?: "", remark = it.remark ?: ""
                )
                // Closing the host activity keeps the user from returning to a list that has
                // already been received.
                activity?.finish()
            }, {
                dismissProgress()
                // On failure only the progress is cleared and the error message shown, so the user
                // can tap again.
                showToast(it.message)
            })
        }
    }

    private fun initRv() {
        // Rows are bound straight from mShowList, with no copy.
        mRv.adapter = object : BaseRecyclerViewAdapter<HandoverScanModel>(R.layout.appm_item_dang_kou_receiving_details, mShowList) {
            override fun convert(helper: BaseViewHolder, t: HandoverScanModel, position: Int) {
                // 名称
                (helper.getView<TextView>(R.id.cus_name_tv)).text = t.cusName
                // 数量
                (helper.getView<TextView>(R.id.number_tv)).text = t.ioQty.formatNumber()
                // 批次号、流程码、单据号
                (helper.getView<TextView>(R.id.number_delivery_tv)).text = t.ioId
                (helper.getView<TextView>(R.id.lid_tv)).text = t.lId

                // 手机号
                val phoneLl = helper.getView<LinearLayout>(R.id.phone_ll)
                // A row without a mobile is dimmed to 40% opacity and disabled; show is captured
                // per bind so the click handler below respects it.
                val show = !t.mobile.isNullOrEmpty()
                if (show) {
                    phoneLl.alpha = 1f
                    phoneLl.isEnabled = true
                } else {
                    phoneLl.alpha = .4f
                    phoneLl.isEnabled = false
                }
                // A new click subscription is made on every bind; the show check stops dialing
                // when there is no number.
                phoneLl.preventMultipoint(viewLifecycleOwner).subscribe {
                    if (show) {
                        showDFPhone(t)
                    }
                }

                // 提示
                val itemHintLl = helper.getView<View>(R.id.item_hint_ll)
                itemHintLl.preventMultipoint(viewLifecycleOwner).subscribe {
                    // Opens the QR hint dialog for this row's customer by id and name.
                    DFHandoverCustomerReceivingHintQr.showNow(childFragmentManager, t.cusId, t.cusName)
                }
            }
        }
    }

    // 点手机号
    private fun showDFPhone(t: HandoverScanModel) {
        // Returns early when the fragment is detached, since the dialog color needs resources.
        if (context == null) return

        val mobile = t.mobile ?: ""
        // One choice whose first two fields are both the mobile, plus the accent color as a
        // decimal int string.
        val showBeans = arrayListOf(
            DFModelBeanImpl(mobile, mobile, context?.resources?.getColor(R.color.accent_primary).toString())
        )
        DFModelBottom.show<DFModelBeanImpl>(
            childFragmentManager,
            t.cusName ?: "", showBeans, object : DFModelBottom.Callback<DFModelBeanImpl> {
                override fun onItemClick(t: DFModelBeanImpl) {
                    if (context == null) return
                    // This t is the clicked bean, shadowing the row model; its name holds the
                    // mobile set above.
                    PhoneNumberUtils.callPhone(requireContext(), t.name)
                }
            }
        )
    }

    /**
     * Called by the host after the view is created.
     */
    fun refreshUi() {
        if (mPutFrom == HandoverTypeEnum.STALL_SIGNATURE && mPutType == TYPE_UNCOLLECTED && mShowList.isNotEmpty()) {
            // 0 and 8 are View.VISIBLE and View.GONE.
            mEnsureLl.setNewVisibility(0)
            mEnsureTv.text = "一键全部收货"
        } else {
            mEnsureLl.setNewVisibility(8)
        }
        // Rebinds every row, picking up any change to mShowList.
        mRv.adapter?.notifyDataSetChanged()
    }
}
