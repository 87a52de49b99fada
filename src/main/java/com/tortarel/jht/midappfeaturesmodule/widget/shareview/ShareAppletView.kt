/*
 * Builds an off-screen share card, 210 by 168 dp, that shows order details in three
 * label-and-value rows. Callers go through the companion factories, which construct the view,
 * inflate its layout, and measure and lay it out at the fixed size. The rows are then filled
 * according to the order type. Type 2 fills delivery labels, type 3 fills return labels and blanks
 * the third row's label, and any other type keeps the layout's labels and formats the first value
 * as a price.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.shareview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.midappfeaturesmodule.R
import kotlin.jvm.JvmStatic

/**
 * 描述 分享View
 */
class ShareAppletView : RelativeLayout {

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
            .inflate(R.layout.midm_widget_share_applet_view, this)
    }

    companion object {
        /**
         * These are the order types that createOrder understands; any other value takes its
         * default branch.
         */
        const val SEND_ORDER = 2  //发货单
        const val SEND_RETURN_ORDER = 3  //订单退货

        /**
         * Always builds a SEND_ORDER card; the overload below lets the caller pick the type.
         */
        @JvmStatic
        fun createSendOrder(
            context: Context,
            orderId: String?,
            number: String?,
            orderDate: String?
        ): ShareAppletView {
            return createOrder(SEND_ORDER, context, orderId, number, orderDate)
        }
        @JvmStatic
        fun createSendOrder(
            context: Context,
            orderId: String?,
            number: String?,
            orderDate: String?,
            orderType:Int
        ): ShareAppletView {
            return createOrder(orderType, context, orderId, number, orderDate)
        }

        /**
         * The factories pass their three strings by position, so they land in orderPrice,
         * orderTime and orderNo in that order.
         */
        private fun createOrder(
            type: Int,
            context: Context,
            orderPrice: String?,
            orderTime: String?,
            orderNo: String?
        ): ShareAppletView {
            val shareAppletView = ShareAppletView(context)
            // Exact specs force the card to 210 by 168 dp, and layout places it at the origin.
            // This gives the card a size and child positions without being attached to a window.
            shareAppletView.measure(
                MeasureSpec.makeMeasureSpec(210.dp2px(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(168.dp2px(), MeasureSpec.EXACTLY)
            )
            shareAppletView.layout(
                0, 0, shareAppletView.measuredWidth, shareAppletView.measuredHeight
            )
            when (type) {
                SEND_ORDER -> {
                    shareAppletView.findViewById<TextView>(R.id.order_price_str_tv).text = "发货数量"
                    shareAppletView.findViewById<TextView>(R.id.order_time_str_tv).text = "发货时间"
                    shareAppletView.findViewById<TextView>(R.id.order_pikup_code_str_tv).text = "取件码"
                    // The value is shown as given, with no price formatting; a null value leaves
                    // the view empty.
                    shareAppletView.findViewById<TextView>(R.id.order_price_tv).text =
                        orderPrice
                    shareAppletView.findViewById<TextView>(R.id.order_time_tv).apply {
                        // A null or empty value becomes an empty string, and anything longer than
                        // 16 characters keeps only its first 16, so a 19-character value loses its
                        // last three.
                        text = if (!orderTime.isNullOrEmpty()) {
                            if (orderTime.length > 16) orderTime.substring(0, 16) else orderTime
                        } else {
                            ""
                        }
                        setTextColor(Color.parseColor("#7C8598"))
                    }
                    shareAppletView.findViewById<TextView>(R.id.order_pikup_code_tv).apply {
                        text = if (!orderNo.isNullOrEmpty()) {
                            if (orderNo.length > 16) orderNo.substring(0, 16) else orderNo
                        } else {
                            ""
                        }
                        setTextColor(Color.parseColor("#A7B4CC"))
                    }
                }
                SEND_RETURN_ORDER -> { // 退货单
                    shareAppletView.findViewById<TextView>(R.id.order_price_str_tv).text = "退货数量"
                    shareAppletView.findViewById<TextView>(R.id.order_time_str_tv).text = "退货时间"
                    // Return cards have no pickup code, so the third row's label is blanked.
                    shareAppletView.findViewById<TextView>(R.id.order_pikup_code_str_tv).text = ""
                    shareAppletView.findViewById<TextView>(R.id.order_price_tv).text =
                        orderPrice
                    shareAppletView.findViewById<TextView>(R.id.order_time_tv).apply {
                        text = if (!orderTime.isNullOrEmpty()) {
                            if (orderTime.length > 16) orderTime.substring(0, 16) else orderTime
                        } else {
                            ""
                        }
                        setTextColor(Color.parseColor("#7C8598"))
                    }
                    shareAppletView.findViewById<TextView>(R.id.order_pikup_code_tv).apply {
                        // Only the hint is cleared; the value's text stays whatever the inflated
                        // layout defines.
                        hint = ""
                    }
                }
                else -> {
                    shareAppletView.findViewById<TextView>(R.id.order_price_tv).text =
                        if (!orderPrice.isNullOrEmpty()) {
                            // Only this branch runs the value through formatNumberPrice, and only
                            // after ruling out null and empty.
                            orderPrice.formatNumberPrice()
                        } else {
                            ""
                        }
                    shareAppletView.findViewById<TextView>(R.id.order_time_tv).text =
                        if (!orderTime.isNullOrEmpty()) {
                            if (orderTime.length > 16) orderTime.substring(0, 16) else orderTime
                        } else {
                            ""
                        }
                    // Unlike the other branches, this one does not cut orderNo to 16 characters.
                    shareAppletView.findViewById<TextView>(R.id.order_pikup_code_tv).text =
                        if (!orderNo.isNullOrEmpty()) orderNo else ""
                }
            }
            return shareAppletView
        }
    }

}
