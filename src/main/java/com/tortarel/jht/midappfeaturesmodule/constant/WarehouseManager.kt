/*
 * Keeps the account's warehouse list and the selected warehouse in memory and mirrors both to
 * preferences as JSON, so they can be rebuilt after the in-memory copies are emptied. Every lookup
 * (bound, default, by id, by name, pack flag) reads through getWareHouseList, which refills an
 * empty in-memory list from the cached JSON. The selection is stored apart from the list but is
 * matched against it when set, so updateWareHouseList should run before updateSelectWareHouse.
 * Transfer and stocktake lists are fetched over the network on demand and held only through soft
 * references, so once the collector clears them the next call fetches again.
 */
package com.tortarel.jht.midappfeaturesmodule.constant

import android.text.TextUtils

import androidx.lifecycle.LifecycleOwner

import com.google.gson.reflect.TypeToken
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.PreferencesConstant
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.netservice.config.WarehouseApi
import com.tortarel.jht.midappfeaturesmodule.utils.Lists

import io.reactivex.rxjava3.core.Maybe

import java.lang.ref.SoftReference

object WarehouseManager {

    /**
     * 多仓信息（切换之后可能更改）
     */
    private val mWareHouseList :ArrayList<WareHouseEntity> = arrayListOf()
    /**
     * 选中的仓库
     */
    private var mSelectWarehouse: WareHouseEntity? = null

    /**
     * Set only by updateCopyTempWarehouse and read by getCopyWarehouseEntity. It is never written
     * to preferences, and clearWarehouse resets it.
     */
    private var mCopyTempWarehouse :WareHouseEntity? = null
    // 调拨、盘点仓库列表缓存
    private var mDiaoBaoWareHouseList: SoftReference<ArrayList<WareHouseEntity>>? = null
    /**
     * After the collector clears either reference, get() returns null, which every check below
     * treats the same as an empty list and so triggers a new fetch.
     */
    private var mPanDianWareHouseList: SoftReference<ArrayList<WareHouseEntity>>? = null

    @JvmStatic
    fun clearWarehouse(){
        // Passing an empty list and a null selection to the update methods also writes "" to both
        // preference keys, so nothing stale can be restored afterwards.
        mCopyTempWarehouse = null
        updateWareHouseList(emptyList())
        updateSelectWareHouse(null)
        mDiaoBaoWareHouseList = null
        mPanDianWareHouseList = null
    }

    @JvmStatic
    @Synchronized
    fun updateWareHouseList(wareList :List<WareHouseEntity>){
        // The list is cleared first, so the input replaces the old entries rather than being
        // merged into them.
        mWareHouseList.clear()
        if(wareList.isNotEmpty()){
            mWareHouseList.addAll(wareList)
        }
        //缓存到本地
        if(mWareHouseList.isEmpty()){
            // Storing "" when the list is empty keeps getWareHouseList from reloading an older
            // cached list.
            PreferencesConstant.getInstance().key_warehouse_list=""
        }else{
            val json = GsonFactory.getSingletonGson().toJson(wareList)
            PreferencesConstant.getInstance().key_warehouse_list= json
        }
    }

    @JvmStatic
    fun  getWareHouseList(): ArrayList<WareHouseEntity> {
        // The list is restored from preferences only while the in-memory list is empty. The live
        // shared list is returned rather than a copy, so a caller that edits it changes the
        // manager's state.
        if(mWareHouseList.isNullOrEmpty()){
            val cacheJson = PreferencesConstant.getInstance().key_warehouse_list
            if(cacheJson.isEmpty()){
                return mWareHouseList
            }
            mWareHouseList.addAll(GsonFactory.getSingletonGson().fromJson<ArrayList<WareHouseEntity>>(cacheJson,object :
                TypeToken<ArrayList<WareHouseEntity>>(){}.type))
        }
        return mWareHouseList
    }

    /**
     * 多仓总开关是否开启
     */
    @JvmStatic
    fun getIsWareHouseSwitchOpen(): Boolean{
        return getIsMultiWareHouse()
    }

    /**
     * 是否为多仓模式
     */
    @JvmStatic
    fun getIsMultiWareHouse(): Boolean{
        val wareList = getWareHouseList()
        // Multi-warehouse mode needs both a non-empty list and getVersionIsSupper() to be true.
        return (wareList != null && !wareList.isEmpty() && UserConfigManager.getVersionIsSupper())
    }

    /**
     * 获取所有绑定仓库
     */
    @JvmStatic
    fun getBindWareHouseList(): ArrayList<WareHouseEntity> {
        val wareList = getWareHouseList()
        val bindWareHouseList = arrayListOf<WareHouseEntity>()
        // A list with a single entry counts as having no binding, so the result is empty even if
        // that entry is bound.
        if(wareList.size <= 1){
            return bindWareHouseList
        }
        for (item in wareList) {
            if(item.isBind){
                bindWareHouseList.add(item)
            }
        }
        return bindWareHouseList
    }

    /**
     * 获取默认或被绑定的仓库
     */
    @JvmStatic
    fun getBindWareHouse(): WareHouseEntity? {
        val wareList = getWareHouseList()
        if(wareList.size <= 1){
            return null
        }
        var bindWareHouse: WareHouseEntity? = null
        // The first isDefault entry wins at once; otherwise the first isBind entry is kept; if
        // neither exists the first element is used. For example, [A bound, B default] gives B, [A,
        // B bound] gives B, and [A, B] gives A.
        for (item in wareList) {
            if(item.isDefault){
                bindWareHouse = item
                break
            }else if (bindWareHouse == null && item.isBind) {
                bindWareHouse = item
            }
        }
        if(bindWareHouse == null && !wareList.isEmpty()){
            bindWareHouse = wareList[0]
        }
        return bindWareHouse
    }
    /***
     * co_id  获取WareHouseEntity list
     */
    @JvmStatic
    fun getWareHouseEntityByCoId(co_id: String?): ArrayList<WareHouseEntity> {
        val wareList = getWareHouseList()
        val warehouseList = arrayListOf<WareHouseEntity>()
        if (wareList.isEmpty()){
            return warehouseList
        }
        // Matches on wmsCoId and stops at the first hit, so the result holds at most one entry and
        // is empty when nothing matches.
        for (item in wareList) {
            //可以先判断取默认或者绑定的，再获取co_id
            if (TextUtils.equals(co_id,item.wmsCoId)){
                warehouseList.add(item)
                break
            }
        }
        return warehouseList
    }

    fun getWareHouseEntityByWmsName(wmsName: String?): ArrayList<WareHouseEntity> {
        val wareList = getWareHouseList()
        val warehouseList = arrayListOf<WareHouseEntity>()
        if(wareList.isEmpty()){
            return warehouseList
        }
        for (item in wareList) {
            // Compares against wareHouseName and keeps only the first match.
            if (TextUtils.equals(wmsName,item.wareHouseName)){
                warehouseList.add(item)
                break
            }
        }
        return warehouseList
    }


    @JvmStatic
    fun updateCopyTempWarehouse(warehouse: WareHouseEntity?) {
        mCopyTempWarehouse = warehouse
        // 更新选中仓库
        if (getIsWareHouseSwitchOpen() && warehouse != null) {
            updateSelectWareHouse(warehouse)
        }
    }

    @JvmStatic
    fun getCopyWarehouseEntity(): WareHouseEntity? {
        return mCopyTempWarehouse
    }

    @JvmStatic
    fun updateSelectWareHouse(selectWareHouse: WareHouseEntity?){
            // A null argument clears both the in-memory selection and the preference entry.
            if (selectWareHouse == null) {
                mSelectWarehouse = selectWareHouse
                PreferencesConstant.getInstance().key_select_warehouse=""
                return
            }
            val wareList = getWareHouseList()
            // When no list is loaded, a non-null argument is ignored and the previous selection
            // stays in place.
            if(wareList.isEmpty()){
                return
            }
            for (warehouse in wareList) {
                // Names are copied from the matching list entry onto the caller's object, so the
                // stored selection carries the list's current names. This changes the object that
                // was passed in.
                if (warehouse.isEqualsWarehouse(selectWareHouse)) {
                    selectWareHouse.whName = warehouse.whName
                    selectWareHouse.wmsCoName = warehouse.wmsCoName
                }
                // List entries with a different wmsCoId have isSelect cleared. Entries with the
                // same id keep whatever flag they already had; this loop never sets it to true.
                if (TextUtils.equals(selectWareHouse.wmsCoId, warehouse.wmsCoId)) {

                } else {
                    warehouse.isSelect = false
                }
            }

            mSelectWarehouse = selectWareHouse
            PreferencesConstant.getInstance().key_select_warehouse= GsonFactory.getSingletonGson().toJson(selectWareHouse)

    }

    @JvmStatic
    fun getSelectWareHouseEntity(): WareHouseEntity?{
        // When nothing is held in memory, the selection is parsed from preferences. The parsed
        // object is not stored back, so each such call returns a new instance.
        if(mSelectWarehouse != null){
            return mSelectWarehouse
        }
        val selectWareHourse = PreferencesConstant.getInstance().key_select_warehouse
        if(StringUtil.isNotEmpty(selectWareHourse)){
            return GsonFactory.getSingletonGson().fromJson(selectWareHourse,WareHouseEntity::class.java)
        }
        return null
    }

    /**
     * 获取可选仓库 深克隆数据，避免引用类型影响
     */
    @JvmStatic
    fun getCloneWareHouseList(originList: List<WareHouseEntity>?):ArrayList<WareHouseEntity>{
        val cloneWareHouseList = arrayListOf<WareHouseEntity>()
        // Each element is replaced by the result of its own clone(), so the returned entries are
        // different objects from the input's. A null or empty input gives an empty list.
        if (!originList.isNullOrEmpty()) {
            for (item in originList) {
                cloneWareHouseList.add(item.clone() as WareHouseEntity)
            }
        }
        return cloneWareHouseList
    }

    /**
     * 多仓账号选中的仓库id
     */
    @JvmStatic
    fun  getCurrentSelectWarehouseId():String{
        val wareHouseEntity = getSelectWareHouseEntity()
        // Returns "" when multi-warehouse mode is off or nothing is selected.
        return if (getIsWareHouseSwitchOpen() && wareHouseEntity != null) {
            wareHouseEntity.wmsCoId!!
        } else ""
    }

    @JvmStatic
    fun  findWarehousePackActivated(wms_co_id:String?,warehouseName:String?):Boolean{
        // An empty id, or the id "0", falls back to the account-wide pack flag instead of
        // searching the list.
        if(StringUtil.isEmpty(wms_co_id)|| TextUtils.equals("0", wms_co_id)){
            return UserConfigManager.getIsPackActivated()
        }
        (getWareHouseList())?.let {
            if(Lists.notEmpty(it)){
                // Returns packActivated of the first entry whose wmsCoId equals the given id. If
                // no entry matches, the result is false.
                it.forEach{item->
                    if(!StringUtil.isEmpty(wms_co_id)){
                        if(TextUtils.equals(item.wmsCoId, wms_co_id)){
                            return item.packActivated
                        }
                    }else if(!StringUtil.isEmpty(warehouseName)){
                        if(TextUtils.equals(item.wmsCoName, warehouseName)){
                            return item.packActivated
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * 获取当前登录需要使用的仓库列表
     */
    @JvmStatic
    fun  getCurrentWarehouseList():ArrayList<WareHouseEntity>{
        // For a version that is not supper, a single new entry is built on each call, holding the
        // user's company id and the fixed main-warehouse label.
        if(!UserConfigManager.getVersionIsSupper()){
            val warehouseEntity = WareHouseEntity()
            warehouseEntity.wmsCoId = UserInfoManager.getUCoId()
            warehouseEntity.wmsCoName = "主仓"
            return arrayListOf(warehouseEntity)
        }
        var warehouseList = arrayListOf<WareHouseEntity>()
        // Fallback order: first the bound list (multi-warehouse mode only), then the entry
        // matching the user's company id (for accounts that are not the main warehouse account),
        // and finally the whole list.
        if (getIsWareHouseSwitchOpen()) {
            warehouseList = getBindWareHouseList()
        }
        if (!Lists.notEmpty(warehouseList) && !UserInfoManager.getIsMainWarehouseAccount()) {
            warehouseList = getWareHouseEntityByCoId(UserInfoManager.getUCoId())
        }
        if (!Lists.notEmpty(warehouseList)) {
            warehouseList = getWareHouseList()
        }
        return warehouseList
    }

    @JvmStatic
    fun isShowWareHouse(wareHouseEntities: List<WareHouseEntity?>?): Boolean {
        // True only in multi-warehouse mode with a non-empty argument; null elements inside the
        // argument still count toward it being non-empty.
        return (getIsWareHouseSwitchOpen() && !wareHouseEntities.isNullOrEmpty())
    }


    @JvmStatic
    fun  findWarehouseModel(_wmsid:String?): WareHouseEntity {
        // Returns the live matching list entry, or this new empty entity when there is no match,
        // so the result is never null and callers must check its fields instead.
        val entity=WareHouseEntity()
        (getWareHouseList())?.let {
            if(!it.isEmpty()){
                it.forEach{item->
                    if(TextUtils.equals(item.wmsCoId, _wmsid)){
                        return item
                    }
                }
            }
        }
        return entity
    }

    @JvmStatic
    fun setDefaultWarehouse(wareHouseEntityList:List<WareHouseEntity?>?,_wareHouseEntity:WareHouseEntity?) {
        // The target's isDefault is copied onto every entity that has the same wmsCoId, and all
        // other entities are set to false. For example, target {id 2, default true} over ids [1,
        // 2, 3] leaves only 2 marked default. Null entries are skipped.
        if(!wareHouseEntityList.isNullOrEmpty()&&_wareHouseEntity!=null){
            wareHouseEntityList.forEach{entity ->
                if( entity!=null){
                    if(TextUtils.equals(entity.wmsCoId,_wareHouseEntity.wmsCoId)){
                        entity.isDefault = _wareHouseEntity.isDefault
                    }else{
                        entity.isDefault = false
                    }
                }
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun getDiaoBoWarehouseList(
        owner: LifecycleOwner? = null,
        callback: (warehouseList: ArrayList<WareHouseEntity>) -> Unit
    ){
        // On a cache miss, a loading dialog opens when the request is subscribed. Success stores
        // the list and calls the callback; failure shows the error message as a toast and never
        // calls the callback. When owner is null, a current activity must exist.
        if(mDiaoBaoWareHouseList?.get().isNullOrEmpty()){
            getDiaoBoWarehouseListNet().doOnSubscribe {
                DialogJst.startLoading(ActivityUtils.getCurrentActivity())
            }.autoDispose2MainE(owner?:ActivityUtils.getCurrentActivity()!!).subscribe({
                DialogJst.stopLoading()
                updateDiaoBoWarehouseList(it)
                callback.invoke(it)
            },{
                DialogJst.stopLoading()
                ToastUtil.getInstance().showToast(it.message?:"")
            })
        }else{
            // On a cache hit, the callback runs at once on the calling thread with the cached
            // list.
            callback.invoke(mDiaoBaoWareHouseList?.get()?: arrayListOf())
        }
    }

    @JvmStatic
    fun getDiaoBoWarehouseListNet(): Maybe<ArrayList<WareHouseEntity>> {
        // The cached list is returned without a request when present. The fetched result is not
        // stored here; getDiaoBoWarehouseList stores it through updateDiaoBoWarehouseList.
        return if(mDiaoBaoWareHouseList?.get().isNullOrEmpty()){
            WarehouseApi.getDiaoBaoWarehouses()
        }else{
            Maybe.just(mDiaoBaoWareHouseList?.get()?: arrayListOf())
        }
    }

    @JvmStatic
    fun updateDiaoBoWarehouseList(wareHouseEntities: ArrayList<WareHouseEntity>){
        // Holds the list passed in, not a copy, so later edits by the caller show up in the cache.
        mDiaoBaoWareHouseList = SoftReference(wareHouseEntities)
    }

    @JvmStatic
    @JvmOverloads
    fun getPanDianWarehouseList(
        owner: LifecycleOwner? = null,
        callback: (warehouseList: ArrayList<WareHouseEntity>) -> Unit
    ){
        // Same flow as the transfer list, using the stocktake request and its own soft cache.
        if(mPanDianWareHouseList?.get().isNullOrEmpty()){
            getPanDianWarehouseListNet().doOnSubscribe {
                DialogJst.startLoading(ActivityUtils.getCurrentActivity())
            }.autoDispose2MainE(owner?: ActivityUtils.getCurrentActivity()!!).subscribe({
                DialogJst.stopLoading()
                updatePanDianWarehouseList(it)
                callback.invoke(it)
            },{
                DialogJst.stopLoading()
                ToastUtil.getInstance().showToast(it.message?:"")
            })
        }else{
            callback.invoke(mPanDianWareHouseList?.get()?: arrayListOf())
        }
    }

    @JvmStatic
    fun getPanDianWarehouseListNet(): Maybe<ArrayList<WareHouseEntity>> {
        // Skips the request while the soft cache still holds a non-empty list.
        return if(mPanDianWareHouseList?.get().isNullOrEmpty()){
            WarehouseApi.getPanDianWarehouses()
        }else{
            Maybe.just(mPanDianWareHouseList?.get()?: arrayListOf())
        }
    }

    @JvmStatic
    fun updatePanDianWarehouseList(wareHouseEntities: ArrayList<WareHouseEntity>){
        // Replaces the previous soft reference, so the old list can be collected.
        mPanDianWareHouseList = SoftReference(wareHouseEntities)
    }

}
