/*
 * Maps a shop response to its item list. Before returning, it stores that list in
 * ShopGroupManager's bind list and the show flag in UserConfigManager, so every emission refreshes
 * both.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.user

import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopPModel
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager
import io.reactivex.rxjava3.functions.Function

internal object LoadBindShopsMapper : Function<ShopPModel, List<ShopModel>> {
    override fun apply(model: ShopPModel): List<ShopModel> {
        ShopGroupManager.getInstance().setBindShopList(model.items)
        val isShow = model.show
        // A null show flag is saved as false.
        UserConfigManager.updateIsShowShop(isShow ?: false)
        return model.items
    }
}
