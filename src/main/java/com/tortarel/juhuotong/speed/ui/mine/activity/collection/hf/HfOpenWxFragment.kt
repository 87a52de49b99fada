/*
 * Fragment showing the merchant's WeChat Pay details under a hint supplied by the host screen.
 * onViewCreated fills in the hint and wires an underlined link that opens a web page on the
 * merchant verification process. onLazyLoad fetches the open status through ThirdPaymentApi and
 * writes the merchant's full name and type into the layout. A progress indicator shows during the
 * request, and a toast reports errors.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity.collection.hf

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.netservice.payment.ThirdPaymentApi
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil
import com.tortarel.juhuotong.speed.R

/**
 * 开通微信支付
 */
class HfOpenWxFragment : BaseFragment() {

    /**
     * Empty when no "hintStr" argument was given, so the hint view is blank.
     */
    private val mPutHintStr: String by lazy {
        arguments?.getString("hintStr") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.appm_f_hf_open_wx, container, false)
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        showProgress()

        val observer = ThirdPaymentApi.getHFOpenStatus()
        // The subscription is bound to the view lifecycle owner, not the fragment itself.
        observer.autoDispose2MainE(viewLifecycleOwner).subscribe({
            dismissProgress()
            requireView().findViewById<TextView>(R.id.wx_name_tv).text = "商户全称：${it.merName}"
            requireView().findViewById<TextView>(R.id.wx_type_tv).text = "商户类型：${it.typeStr}"
        }, {
            // Progress is dismissed on both success and error, so the indicator does not stay up.
            dismissProgress()
            showToast(it.message)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.content_str).text = mPutHintStr

        val tv = requireView().findViewById<TextView>(R.id.tv)
        // Assigning flags replaces every existing paint flag with underline alone.
        tv.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv.preventMultipoint(viewLifecycleOwner).subscribe {
            startActivity(
                WebViewUtil.getWebIntent(
                    context,
                    "微信商户认证流程",
                    "https://docs.example/wx-merchant-auth?"
                )
            )
        }
    }

    companion object {
        /**
         * newInstance is the only place that sets hintStr; instances built any other way show no
         * hint.
         */
        fun newInstance(hintStr: String): HfOpenWxFragment {
            return HfOpenWxFragment().apply {
                arguments = Bundle().apply {
                    putString("hintStr", hintStr)
                }
            }
        }
    }
}
