/*
 * Rejects a login config that forbids use by throwing ServerException with a user-facing message;
 * otherwise it passes the model through unchanged.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel
import io.reactivex.rxjava3.functions.Function

object LoadConfigCheck : Function<UserConfigModel, UserConfigModel> {

    override fun apply(it: UserConfigModel): UserConfigModel {
        // Only an explicit false blocks here, so null passes. The warehouse check below is
        // stricter: anything but true, null included, is rejected.
        if (it.allowLoginJht == false) {
            throw ServerException(
                80082,
                "此账号不允许使用聚货通，请联系公司管理员到PC端「账号管理」中开启「允许登录」。"
            )
        }
        if (it.isMainWareHouse != true) {
            throw ServerException(
                80081,
                "分仓账号不能登录聚货通极速版，请使用主仓账号绑定分仓登录。"
            )
        }
        return it
    }
}
