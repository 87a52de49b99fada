/*
 * Mutable holder pairing a nullable on/off setting and a nullable string-to-string id map with a
 * list of user models.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.set

import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel
import java.util.ArrayList
import java.util.HashMap

/**
 * isOpen defaults to false and userIds to an empty map, while localUsers can never be null.
 */
data class CanEditSentOrderModel(var isOpen: Boolean? = false,//设置状态
                                 var userIds: HashMap<String, String>? = HashMap(),//id集合
                                 var localUsers: ArrayList<UserModel> = ArrayList(),//用户列表
)
