/*
 * Stores the setting diaobo_over_stock_tip as true when the hint dialog reports its box checked;
 * unchecked leaves the stored value alone.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.jht.basemodule.dialog.DFIonStyleCheckHint

class DfDiaoBoCheckCallback : DFIonStyleCheckHint.CheckCallback {
    override fun onCheck(check: Boolean) {
        if(check){
            JustSP.getInstance().addJustSettingBoolean("diaobo_over_stock_tip",true)
        }
    }
}
