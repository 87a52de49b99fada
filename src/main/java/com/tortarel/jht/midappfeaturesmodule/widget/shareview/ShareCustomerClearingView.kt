/*
 * Builds an off-screen 210 by 168 dp card that shares one settlement record. createOrder inflates
 * the layout and copies the record's date, settled amount, receivable amount and record count into
 * four text views. It then measures the card and lays it out at the fixed size, so it can be drawn
 * without a window.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.shareview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SettleRecordDetailModel
import kotlin.jvm.JvmStatic

/**
 * 清款记录分享View
 */
class ShareCustomerClearingView : RelativeLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context)
            .inflate(R.layout.midm_widget_share_customer_clearing_view, this)
    }

    companion object {

        @JvmStatic
        fun createOrder(
            context: Context,
            model: SettleRecordDetailModel
        ): ShareCustomerClearingView {
            val shareCustomerClearingView = ShareCustomerClearingView(context)

            // The date is shown as stored, without reformatting.
            shareCustomerClearingView.findViewById<TextView>(R.id.data_tv).text = model.settlementDate

            // Both amounts pass through formatNumberPrice, while the count below uses
            // formatNumber.
            shareCustomerClearingView.findViewById<TextView>(R.id.price_tv).text = model.settlePrice.formatNumberPrice()

            shareCustomerClearingView.findViewById<TextView>(R.id.ar_tv).text = model.ar.formatNumberPrice()

            shareCustomerClearingView.findViewById<TextView>(R.id.number_tv).text = model.recordCount.formatNumber()

            // The text is filled in before measuring, so the measured layout already reflects the
            // final strings.
            shareCustomerClearingView.measure(
                MeasureSpec.makeMeasureSpec(210.dp2px(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(168.dp2px(), MeasureSpec.EXACTLY)
            )
            shareCustomerClearingView.layout(
                0, 0, shareCustomerClearingView.measuredWidth, shareCustomerClearingView.measuredHeight
            )

            return shareCustomerClearingView
        }
    }

}
