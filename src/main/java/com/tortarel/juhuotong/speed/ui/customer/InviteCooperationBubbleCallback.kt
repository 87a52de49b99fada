/*
 * When the invite-cooperation bubble popup is dismissed, this clears the LocalTagManager flag so
 * the customer list stops showing that bubble.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubbleOptionHintPopupCallback

//邀请协同气泡的回调
class InviteCooperationBubbleCallback : BubbleOptionHintPopupCallback {
    override fun dismiss() {
        LocalTagManager.customerListShowInviteCooperationBubblePopu = false//不再显示邀请协同气泡
    }
}
