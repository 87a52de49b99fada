/*
 * When pack mode is active, flags the two stock-in order modify and void menu entries and turns
 * them off. It then stores the whole list through MenuConfigManager and returns that same list.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import android.text.TextUtils
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.menu.AppMenuModel
import io.reactivex.rxjava3.functions.Function

object RoleMenuFilter : Function<List<AppMenuModel>, List<AppMenuModel>> {

    override fun apply(t: List<AppMenuModel>): List<AppMenuModel> {
        t.forEach {
            if (TextUtils.equals(it.name, "@单据-入库单-修改订单") ||
                TextUtils.equals(it.name, "@单据-入库单-作废订单")) {
                // return@forEach only moves to the next item. With pack mode active, both entries
                // get isPackActivated set to true and has set to false in place; otherwise they
                // stay unchanged.
                if (!UserConfigManager.getIsPackActivated()) {
                    return@forEach
                }
                it.isPackActivated = true
                it.has = false
            }
        }
        MenuConfigManager.updateMenu(t)
        return t
    }
}
