/*
 * Builds an off-screen 210 by 168 dp card that shares a customer's missing-goods summary, made up
 * of a date range and a quantity. createOrder fills both texts, then measures the card and lays it
 * out at the fixed size.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.shareview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.model.response.share.CustomerLessGoodsShareModel
import kotlin.jvm.JvmStatic

class ShareCustomerLessGoodsView : RelativeLayout {

	companion object {
		@JvmStatic
		fun createOrder(
			context: Context,
			clearModel: Boolean,
			settleModel: CustomerLessGoodsShareModel
		): ShareCustomerLessGoodsView {
			val shareCustomerClearingView = ShareCustomerLessGoodsView(context)
			// Dashes become dots. A null beginDate or endDate is written as an empty string.
			val startDate = settleModel.beginDate.orEmpty().replace("-", ".") + " - "
			val endDate = settleModel.endDate.orEmpty().replace("-", ".")
			shareCustomerClearingView.findViewById<TextView>(R.id.tv_date).text = startDate + endDate
			// The quantity is followed by the unit 件, with no space between them.
			shareCustomerClearingView.findViewById<TextView>(R.id.tv_qty).text = "${settleModel.lackQty}件"
			// Exact specs fix the card at 210 by 168 dp, and laying it out at the origin gives it
			// bounds for drawing off-screen.
			shareCustomerClearingView.measure(
				MeasureSpec.makeMeasureSpec(210.dp2px(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					168.dp2px(),
					MeasureSpec.EXACTLY
				)
			)
			shareCustomerClearingView.layout(
				0,
				0,
				shareCustomerClearingView.measuredWidth,
				shareCustomerClearingView.measuredHeight
			)
			return shareCustomerClearingView
		}
	}

	@JvmOverloads
	constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
		context,
		attrs,
		defStyleAttr
	) {
		// The layout is inflated here in the constructor, which lets the factory look up tv_date
		// and tv_qty right after construction.
		initView()
	}

	private fun initView() {
		LayoutInflater.from(context).inflate(R.layout.midm_widget_share_customer_less_goods_view, this)
	}
}
