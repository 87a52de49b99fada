/*
 * Exposes locally persisted settings as static properties and functions, and each one reads or
 * writes the matching field on the PreferencesConstant singleton on every access, with no copy
 * kept here. The order filter list is the exception: it is stored as Gson JSON, seeded with a
 * default order on its first read, and upgraded in place by a version counter that the getter sets
 * to 4 on every read. Login state is a string tag, and any non-empty value counts as logged in.
 * @JvmStatic lets Java callers reach all of these as static members.
 */
package com.tortarel.jht.midappfeaturesmodule.constant

import com.google.gson.reflect.TypeToken
import com.tortarel.jht.basemodule.constant.PreferencesConstant
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.midappfeaturesmodule.constant.OrderFilterSortEnum.*
import timber.log.Timber

object LocalTagManager {
    @JvmStatic
    var localAddress: String
        get() = PreferencesConstant.getInstance().localAddress
        set(value) {
            PreferencesConstant.getInstance().localAddress = value
        }

    @JvmStatic
    var customerClearAccountListFragmentFilter: String
        get() = PreferencesConstant.getInstance().customerClearAccountListFragmentFilter
        set(value) {
            PreferencesConstant.getInstance().customerClearAccountListFragmentFilter = value
        }

    @JvmStatic
    var customerClearAccountSendListFragmentFilter: String
        get() = PreferencesConstant.getInstance().customerClearAccountSendListFragmentFilter
        set(value) {
            PreferencesConstant.getInstance().customerClearAccountSendListFragmentFilter = value
        }

    @JvmStatic
    var customerClearAccountSendOrderListFragmentFilter: String
        get() = PreferencesConstant.getInstance().customerClearAccountSendOrderListFragmentFilter
        set(value) {
            PreferencesConstant.getInstance().customerClearAccountSendOrderListFragmentFilter = value
        }

    @JvmStatic
    var customerManagerListFilterSort: Int
        get() = PreferencesConstant.getInstance().customerManagerListFilterSort
        set(value) {
            PreferencesConstant.getInstance().customerManagerListFilterSort = value
        }

    @JvmStatic
    var orderFilterSortHint: Boolean
        get() = PreferencesConstant.getInstance().orderFilterSortHint
        set(value) {
            PreferencesConstant.getInstance().orderFilterSortHint = value
        }

    @JvmStatic
    var purchaseOrderListHint: Boolean
        get() = PreferencesConstant.getInstance().purchaseOrderListHint
        set(value) {
            PreferencesConstant.getInstance().purchaseOrderListHint = value
        }

    @JvmStatic
    var orderFilterSortEnumList: ArrayList<OrderFilterSortEnum>
        get() {
            // An empty string here means no list has been saved yet, and that sends the read down
            // the default branch.
            val orderFilterSortEnumListJson = PreferencesConstant.getInstance().orderFilterSortEnumList
            // Read the stored version before it is overwritten on the next line; this local copy
            // decides which upgrade steps run below.
            var orderFilterSortEnumListVersion = PreferencesConstant.getInstance().orderFilterSortEnumListVersion
            // The version is stamped to 4 before any upgrade runs, so the next read skips every
            // step. If a step below cannot find its anchor item, the list stays unchanged and that
            // step is not tried again.
            PreferencesConstant.getInstance().orderFilterSortEnumListVersion = 4
            if (orderFilterSortEnumListJson.isEmpty()) {
                // The default order already holds all 19 items, including those the upgrade steps
                // would insert, so a fresh list needs no upgrade.
                val sort = arrayListOf(
                    ORDER_NUMBER, WAREHOUSE, SHOP, ORDER_LABEL,
                    ORDER_EXCLUDE_LABEL, GOOD, CUSTOMER_LABEL,
                    AR_STATUS, CONFIRM_STATUS, OTHER_STATUS, CLERK, RECEIVE_NAME, RECEIVE_PHONE,
                    TRACKING_COMPANY,
                    TRACKING_NUMBER, REMARK, HANDOVER, MERGE_SPLIT, STOCK_STATUS
                )
                // Persist the default so that later reads deserialize it instead of rebuilding it.
                PreferencesConstant.getInstance().orderFilterSortEnumList = GsonFactory.getSingletonGson().toJson(sort)
                return sort
            } else {
                val gson = GsonFactory.getSingletonGson()
                // The TypeToken keeps the generic element type, which erasure would otherwise
                // lose, so Gson builds a list of OrderFilterSortEnum values.
                val sort = gson.fromJson<java.util.ArrayList<OrderFilterSortEnum>>(
                    orderFilterSortEnumListJson,
                    object : TypeToken<ArrayList<OrderFilterSortEnum>?>() {}.type
                )
                // Bring lists saved under older versions up to date with the newer filter items
                if (orderFilterSortEnumListVersion == 0) {
                    // Step 0 inserts ORDER_LABEL just before the first GOOD. For example,
                    // [ORDER_NUMBER, WAREHOUSE, GOOD] finds GOOD at index 2, and the insert at 2
                    // gives [ORDER_NUMBER, WAREHOUSE, ORDER_LABEL, GOOD].
                    var index = 0
                    for (sort1 in sort) {
                        Timber.tag("123===").d("index=$index；sort=$sort1")
                        // Items are matched by their type value, not by enum identity.
                        if (sort1.type == GOOD.type) {
                            sort.add(index, ORDER_LABEL)
                            PreferencesConstant.getInstance().orderFilterSortEnumList =
                                GsonFactory.getSingletonGson().toJson(sort)
                            // Leave the loop right after the insert, because changing an ArrayList
                            // during for-each iteration makes the next step of the iteration throw
                            // ConcurrentModificationException.
                            break
                        }
                        ++index
                    }
                    // Each step moves the local version on to the next number, so a version-0 list
                    // passes through every later step in the same read.
                    orderFilterSortEnumListVersion = 1
                }
                if (orderFilterSortEnumListVersion == 1) {
                    var index = 0
                    for (sort1 in sort) {
                        Timber.tag("123===").d("index=$index；sort=$sort1")
                        // Step 1 puts TRACKING_COMPANY directly before the first TRACKING_NUMBER,
                        // using the same index-then-insert pattern.
                        if (sort1.type == TRACKING_NUMBER.type) {
                            sort.add(index, TRACKING_COMPANY)
                            PreferencesConstant.getInstance().orderFilterSortEnumList =
                                GsonFactory.getSingletonGson().toJson(sort)
                            break
                        }
                        ++index
                    }
                    orderFilterSortEnumListVersion = 2
                }
                if (orderFilterSortEnumListVersion == 2) {
                    // Step 2 always appends STOCK_STATUS at the end and does not check whether it
                    // is already present.
                    sort.add(STOCK_STATUS)
                    PreferencesConstant.getInstance().orderFilterSortEnumList = GsonFactory.getSingletonGson().toJson(sort)
                    orderFilterSortEnumListVersion = 3
                }
                if (orderFilterSortEnumListVersion == 3) {
                    var index = 0
                    for (sort1 in sort) {
                        Timber.tag("123===").d("index=$index；sort=$sort1")
                        // Step 3 inserts ORDER_EXCLUDE_LABEL just after ORDER_LABEL. For example,
                        // ORDER_LABEL at index 3 puts the new item at index 4.
                        if (sort1.type == ORDER_LABEL.type) {
                            sort.add(index + 1, ORDER_EXCLUDE_LABEL)
                            PreferencesConstant.getInstance().orderFilterSortEnumList =
                                GsonFactory.getSingletonGson().toJson(sort)
                            break
                        }
                        ++index
                    }
                }
                Timber.tag("123===").d("orderFilterSortEnumList=$sort；")
                // Each read of the else branch deserializes a new list, so changes a caller makes
                // to it are not saved unless the list is assigned back through the setter.
                return sort!!
            }
        }
        set(value) {
            // Only the JSON is replaced here and the stored version is left as it is, so the next
            // read still applies any upgrade step that the stored version calls for.
            PreferencesConstant.getInstance().orderFilterSortEnumList = GsonFactory.getSingletonGson().toJson(value)
        }

    @JvmStatic
    var customerListShowInviteCooperationBubblePopu: Boolean
        get() = PreferencesConstant.getInstance().customerListShowInviteCooperationBubblePopu
        set(value) {
            PreferencesConstant.getInstance().customerListShowInviteCooperationBubblePopu = value
        }

    @JvmStatic
    var noShowAppVersionCode: Long
        get() = PreferencesConstant.getInstance().noShowAppVersionCode
        set(value) {
            PreferencesConstant.getInstance().noShowAppVersionCode = value
        }

    /**
     * 选择显示联网查单弹窗提醒的标志
     */
    @JvmStatic
    fun updateIsChooseShowNetSearchHintPopUp(isChooseShowNetSearchHintPopUp: Boolean) {
        PreferencesConstant.getInstance().isChooseShowNetSearchHintPopUp = isChooseShowNetSearchHintPopUp
    }

    /**
     * 联网查单弹窗提醒的标志
     */
    @JvmStatic
    fun getIsChooseShowNetSearchHintPopUp(): Boolean {
        return PreferencesConstant.getInstance().isChooseShowNetSearchHintPopUp
    }

    /**
     * 备注弹窗是否显示单据合作伙伴的标志
     */
    @JvmStatic
    fun updateIsRemarkShowDFPartnership(isRemindShowDFPartnership: Boolean) {
        PreferencesConstant.getInstance().isRemindShowDFPartnership = isRemindShowDFPartnership
    }

    /**
     * 备注弹窗是否显示单据合作伙伴的标志
     */
    @JvmStatic
    fun getIsRemarkShowDFPartnership(): Boolean {
        return PreferencesConstant.getInstance().isRemindShowDFPartnership
    }

    /**
     * 更新是否是第一次测试账号登录
     */
    @JvmStatic
    fun updateIsTestFirstLogin(isTestFirstLogin: Boolean) {
        PreferencesConstant.getInstance().isTestFirstLogin = isTestFirstLogin
    }

    /**
     * 是否是第一次测试账号登录
     */
    @JvmStatic
    fun getIsTestFirstLogin(): Boolean {
        return PreferencesConstant.getInstance().isTestFirstLogin
    }

    /**
     * 更新是否是测试账号登录
     */
    @JvmStatic
    fun updateIsTestLogin(isTestLogin: Boolean) {
        PreferencesConstant.getInstance().isTestLogin = isTestLogin
    }

    /**
     * 是否是测试账号登录
     */
    @JvmStatic
    fun getIsTestLogin(): Boolean {
        return PreferencesConstant.getInstance().isTestLogin
    }

    /**
     * 测试环境的用户名
     */
    @JvmStatic
    fun updateProName(proName: String) {
        PreferencesConstant.getInstance().proName = proName
    }

    /**
     * 测试环境的用户名
     */
    @JvmStatic
    fun getProName(): String {
        return PreferencesConstant.getInstance().proName
    }

    /**
     * 测试环境的密码
     */
    @JvmStatic
    fun updateProPwd(proPwd: String) {
        PreferencesConstant.getInstance().proPwd = proPwd
    }

    /**
     * 测试环境的密码
     */
    @JvmStatic
    fun getProPwd(): String {
        return PreferencesConstant.getInstance().proPwd
    }

    /**
     * 是否是测试环境模式
     */
    @JvmStatic
    fun updateIsTest(isTest: Boolean) {
        PreferencesConstant.getInstance().isTest = isTest
    }

    /**
     * 是否是测试环境模式
     */
    @JvmStatic
    fun getIsTest(): Boolean {
        return PreferencesConstant.getInstance().isTest
    }

    /**
     * 账号登录模式
     */
    @JvmStatic
    fun updateAccountLoginModel(isAccountLoginMode: String) {
        PreferencesConstant.getInstance().isAccountLoginMode = isAccountLoginMode
    }

    /**
     * 账号登录模式
     */
    @JvmStatic
    fun getAccountLoginModel(): String {
        return PreferencesConstant.getInstance().isAccountLoginMode
    }

    /**
     * 是否登录
     */
    @JvmStatic
    fun isLoginTag(): Boolean {
        // Only emptiness is checked, so any stored text counts as logged in.
        return PreferencesConstant.getInstance().login.isNotEmpty()
    }

    /**
     * 更新登录标签
     */
    @JvmStatic
    fun updateLoginTag() {
        // Writes the "login" marker; only its being non-empty matters to isLoginTag.
        updateLoginTag("login")
    }

    /**
     * 移除登录标签
     */
    @JvmStatic
    fun removeLoginTag() {
        // Clearing the tag to an empty string is what makes isLoginTag return false.
        updateLoginTag("")
    }

    /**
     * The default of "" has the same effect as removeLoginTag.
     */
    private fun updateLoginTag(tag: String = "") {
        PreferencesConstant.getInstance().login = tag
    }
}
