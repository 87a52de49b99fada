/*
 * Shows a draggable floating button whose icon offers a switch between portrait and landscape.
 * initView wires the content_iv image to a click stream throttled to one event per second. Each
 * accepted click calls the callback, flips the index and the orientation flag, redraws the icon
 * through setHor and logs an analytics event tagged with a page label from getClassName.
 * showVerToHor and showHorToVer let the host set the icon state directly, with no click, callback
 * or event.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.dragfloating

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.jakewharton.rxbinding4.view.clicks
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.TimeUnit

class SwitchOrientationFloatingHelpView : DragFloatingView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

    var contentIv: ImageView? = null
    override val layoutId: Int get() = R.layout.drag_floating_switch_orientation

    /**
     * When true the icon is icon_to_hor, and when false it is icon_to_ver; setHor and the two show
     * methods keep the icon in step with this flag.
     */
    private var isVerToHor = true //竖转横，横转竖

    /**
     * Flips between 0 and 1 on each accepted click; the show methods do not touch it.
     */
    var index:Int = 0
    override fun initView(view: View) {

        contentIv = view.findViewById(R.id.content_iv)
        contentIv?.let {
            // throttleFirst passes the first click and drops any others for one second, so a quick
            // double tap toggles only once.
            it.clicks().throttleFirst(1, TimeUnit.SECONDS).also {
                cd.add(
                    it.subscribe(object : Consumer<Unit> {
                        override fun accept(t: Unit) {
                            getCallback()?.click()
                            index = if (index == 0) 1 else 0
                            isVerToHor = !isVerToHor
                            setHor()
                            // The label is read after the flip. From the start state, the first
                            // click sets isVerToHor to false, shows icon_to_ver and logs "横屏".
                            UMengEvent.showOrientationSwitch(context, if (isVerToHor) "竖屏" else "横屏",getClassName())

                        }
                    })
                )
            }
        }
    }

    private fun getClassName(): String {
        // 获取页面的类名或标识符，用于将页面分类为 "商品报表" "客户报表" 与 "业务员报表"
        val innerClassName = context?.toString()?: return "null"
        return when {
            innerClassName.contains("GoodsReport2Activity") -> "商品报表"
            innerClassName.contains("GoodsReportDetail2Activity") -> "商品报表详情"
            innerClassName.contains("DrpReport2Activity") -> "客户报表"
            innerClassName.contains("DrpReportDetail2Activity") -> "客户报表详情"
            innerClassName.contains("SellerReport2Activity") -> "业务员报表"
            else -> innerClassName
        }
    }

    fun setHor() {
        contentIv?.let {

            if (isVerToHor){
                it.setImageResource(R.drawable.icon_to_hor)
            }else{
                it.setImageResource(R.drawable.icon_to_ver)
            }
        }
    }
    fun showVerToHor() {
        isVerToHor = true
        contentIv?.let {
            it.setImageResource(R.drawable.icon_to_hor)
        }
    }

    fun showHorToVer() {
        isVerToHor = false
        contentIv?.let {
            it.setImageResource(R.drawable.icon_to_ver)
        }
    }

}
