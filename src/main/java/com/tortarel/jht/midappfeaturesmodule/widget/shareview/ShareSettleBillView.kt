/*
 * Builds an off-screen share card that summarizes a settlement bill. The constructor inflates the
 * card layout into the view itself. `createOrder` then fills in the date range, the opening
 * amount, the period amount and the closing amount. Last, it measures and lays out the card at a
 * fixed size, so the card has real dimensions without being attached to a window. `clearModel`
 * selects a compact variant with shorter sections, a hidden centre block and different opening and
 * closing label text.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.shareview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.model.response.SettleBillModel

class ShareSettleBillView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.midm_widget_share_settle_bill_view, this)
    }

    companion object {
        @JvmStatic
        fun createOrder(context: Context, clearModel: Boolean, settleModel: SettleBillModel): ShareSettleBillView {
            // Inside this block the receiver is the new card, and the inflated children can
            // already be found because `init` inflated them into it.
            with(ShareSettleBillView(context)) {
                // Worked heights: with `clearModel` true, `show_ll` is 140dp and `content_rl` is
                // 76dp; with it false they are 168dp and 106dp. These params take effect in the
                // `measure` call below.
                findViewById<View>(R.id.show_ll).layoutParams.height =
                    if (clearModel) 140.dp2px() else 168.dp2px()
                findViewById<View>(R.id.content_rl).layoutParams.height =
                    (if (clearModel) 76 else 106).dp2px()
                findViewById<TextView>(R.id.tv_date).text =
                    "${settleModel.beginDate} - ${settleModel.endDate}"

                findViewById<TextView>(R.id.tv_price_before_str).text = if (clearModel) "期初应付" else "期初欠款"
                findViewById<TextView>(R.id.tv_price_before).text = settleModel.beforBeginDateAr.formatNumberPrice()

                // In clear mode the centre block is gone, so only the opening and closing rows and
                // their amounts appear.
                findViewById<View>(R.id.layout_center).setNewVisibility(if (clearModel) View.GONE else View.VISIBLE)
                findViewById<TextView>(R.id.tv_ar).text = settleModel.ar.formatNumberPrice()

                findViewById<TextView>(R.id.tv_price_end_str).text = if (clearModel) "期末应付" else "期末欠款"
                findViewById<TextView>(R.id.tv_price_end).text = settleModel.endBeginDateAr.formatNumberPrice()

                // The root is always measured at exactly 210dp by 168dp, even when `show_ll` is
                // 140dp.
                measure(
                    MeasureSpec.makeMeasureSpec(210.dp2px(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(168.dp2px(), MeasureSpec.EXACTLY)
                )
                // Laying out at the origin with the measured size gives the detached card bounds,
                // so the returned view has a drawable size.
                layout(
                    0, 0, measuredWidth,
                    measuredHeight
                )
                return this
            }
        }
    }
}
