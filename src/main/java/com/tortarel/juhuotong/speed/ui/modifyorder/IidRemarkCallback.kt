/*
 * Receives the remark typed in the bottom remark dialog and applies it to one style, updating the
 * button's look and the fragment's remark map.
 */
package com.tortarel.juhuotong.speed.ui.modifyorder

import android.graphics.Color
import android.widget.TextView

import com.tortarel.jht.midappfeaturesmodule.dialog.DfBottomRemark

/**
 * 备注回调
 */
class IidRemarkCallback(private val tv: TextView, private val fragment: ModifyBaseFragment,
                        private val iId: String): DfBottomRemark.Callback {
    override fun callback(remark: String) {
        applyRemark(remark)
    }

    private fun applyRemark(remarkStr: String) {
        // An empty remark still goes into mGoodRemarkMap, so clearing the text replaces any
        // earlier remark rather than keeping it.
        val hasRemark = remarkStr.isNotEmpty()
        tv.setBackgroundColor(Color.parseColor(if (hasRemark) "#20CD69" else "#8F78FF"))
        tv.text = if (hasRemark)  "已备注" else "备注"
        fragment.mGoodRemarkMap[iId] = remarkStr
        fragment.showToast("操作成功！")
    }
}
