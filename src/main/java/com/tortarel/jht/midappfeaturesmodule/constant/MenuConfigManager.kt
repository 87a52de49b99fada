/*
 * Keeps the permission menu list in memory and a JSON copy in preferences, and answers permission
 * checks against it. updateMenu replaces both copies, and getMenus serves the memory list,
 * refilling it from the stored JSON when the list is empty. isShow looks up one exact menu name.
 * isMenuPermissionsS sends menu paths to isMenuPermissionsMore, which requires every level of each
 * path to be granted and builds a denial message. The sale and return checks apply only when the
 * billing order type is SALE_ORDER.
 */
package com.tortarel.jht.midappfeaturesmodule.constant

import androidx.fragment.app.FragmentManager
import com.google.gson.reflect.TypeToken
import com.tortarel.jht.basemodule.constant.PreferencesConstant
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.midappfeaturesmodule.model.response.menu.AppMenuModel
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import java.util.concurrent.CopyOnWriteArrayList

object MenuConfigManager {

    /**
     * 权限菜单
     */
    private val mMenuList= CopyOnWriteArrayList<AppMenuModel>()

    @JvmStatic
    fun updateMenu(menuList: List<AppMenuModel>?){
        // A null list stores an empty string, so getMenus reloads nothing, while an empty list
        // stores the JSON of an empty list.
        if (menuList==null){
            mMenuList.clear()
            PreferencesConstant.getInstance().menus=""
            return
        }
        mMenuList.clear()
        if (menuList.isNotEmpty()){
            mMenuList.addAll(menuList)
        }
        val json=GsonFactory.getSingletonGson().toJson(mMenuList)
        PreferencesConstant.getInstance().menus=json
    }

    private fun getMenus(): List<AppMenuModel>{
        // toList returns a new list, so callers keep a snapshot that later updates do not change.
        if (mMenuList.isNotEmpty()) return mMenuList.toList()
        val menusJson=PreferencesConstant.getInstance().menus
        if (menusJson.isEmpty()) return mMenuList.toList()
        // The stored JSON is read only when memory is empty and the stored string is non-empty,
        // and the parsed items are cached in mMenuList.
        val menusMode = GsonFactory.getSingletonGson().fromJson<ArrayList<AppMenuModel>>(menusJson, object : TypeToken<ArrayList<AppMenuModel>>() {}.type)
        if (menusMode.isNullOrEmpty()) return mMenuList.toList()
        mMenuList.addAll(menusMode)
        return mMenuList.toList()
    }

    /**
     * 是否有操作权限
     */
    @JvmStatic
    fun isShow(menu : String): Boolean {
        // A name that is not listed, or whose has is null, counts as allowed; only an explicit
        // false denies.
        return getMenus().firstOrNull {
            it.name == menu
        }?.has?:true
    }

    /**
     * 打开销售单
     */
    @JvmStatic
    fun canSale(): Boolean {
        // Any other order type passes without a check.
        if (BillingDataManager.getInstance().orderType!=OrderType.SALE_ORDER) return true
        return isShow("@开单-销售单-销售")
    }

    /**
     * 打开销售退货单
     */
    @JvmStatic
    fun canReturn(): Boolean {
        if (BillingDataManager.getInstance().orderType!=OrderType.SALE_ORDER) return true
        return isShow("@开单-销售单-退货")
    }

    /**
     * 是否只有开销售权限
     */
    @JvmStatic
    fun hasOnlySalePermission(): Boolean {
        // For example, if sale is allowed and return is denied, this returns true.
        return !canReturn() && canSale()
    }

    /**
     * 是否只有开退货单权限
     */
    @JvmStatic
    fun hasOnlyReturnPermission(): Boolean {
        return canReturn() && !canSale()
    }

    /**
     * 是否销售单没有权限
     */
    @JvmStatic
    fun hasNoSaleOrderPermission(): Boolean {
        return !canReturn() && !canSale()
    }

    @JvmStatic
    fun isMenuPermissions(menu : String): Boolean {
        // A null fm means no dialog is shown, and an empty message means every path is granted.
        return isMenuPermissionsS(null,menu).isEmpty()
    }

    @JvmStatic
    fun isMenuPermissionsS(menu : String): String {
        return isMenuPermissionsS(null,menu)
    }

    @JvmStatic
    fun isMenuPermissions(fm: FragmentManager?=null, menu : String): Boolean {
        return isMenuPermissionsS(fm,menu).isEmpty()
    }
    @JvmStatic
    fun isMenuPermissionsS(fm: FragmentManager?=null, menu : String): String {

        // These four customer settings also need the modify-purchaser path, so both paths are
        // checked and each denied one is named in the message.
        return when (menu) {
            "@更多-客户管理-设置客户等级欠款额度" -> {
                isMenuPermissionsMore(fm,"@更多-客户管理-修改采购商", menu)
            }
            "@更多-客户管理-修改初始欠款" -> {
                isMenuPermissionsMore(fm,"@更多-客户管理-修改采购商",menu)
            }
            "@更多-客户管理-修改客户等级" -> {
                isMenuPermissionsMore(fm,"@更多-客户管理-修改采购商",menu)
            }
            "@更多-客户管理-设置客户欠款额度" -> {
                isMenuPermissionsMore(fm,"@更多-客户管理-修改采购商",menu)
            }
            else -> {
                isMenuPermissionsMore(fm,menu)
            }
        }
    }

    /**
     * 是否有权限，无权限时可以弹窗提示
     * @param fm FragmentManager?
     * @param menu Array<out String>
     * @return String 无权限时的提示，全部有权限时为空
     */
    private fun isMenuPermissionsMore(fm: FragmentManager?, vararg menu : String): String {
        val menus=getMenus()
        val menusMap=menus.associateBy { it.name }
        var menuName = ""
        menu.forEach {
            val menuSplit=it.split("-")
            var menuStr=""
            // 每一级菜单路径都需要有权限
            val hasRule=menuSplit.withIndex().all { s->
                if (s.index!=0) menuStr += "-"
                menuStr += s.value
                // A missing level counts as denied. For a path "a-b-c", the checks are "a", "a-b"
                // and "a-b-c", and all() stops at the first failure.
                menusMap[menuStr]?.has?:false
            }
            if (!hasRule){
                if (menuName.isNotEmpty()) {
                    menuName += "、"
                }
                // Denied paths are joined with 、 and their @ is removed.
                menuName+=it.replace("@","")
            }
        }
        val msg="您无访问「$menuName」的权限，请联系管理员开通！"
        // The dialog appears only when a FragmentManager is given and some path is denied.
        if (menuName.isNotEmpty() && fm!=null ){
            DFIosStyleHint.showIKnow(fm,msg)
        }
        if (menuName.isEmpty()) return ""
        return msg
    }

}
