/*
 * Dialog callback whose right-button click only calls shareWechatKefu on the WeChatManager
 * instance.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.midappfeaturesmodule.utils.WeChatManager

/**
 * Class: [KefuShareCallback]
 */
class KefuShareCallback:DFIosStyleHint.Callback {
    override fun rightClick() {
        WeChatManager.getInstance().shareWechatKefu()
    }

}
