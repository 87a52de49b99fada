/*
 * Matches a scanned or typed key against the SKU list of a pick or inspection order and raises the
 * matched item's allocated_qty, capped by its checkedQty. doSearch narrows the list to one
 * candidate and then takes one of three paths: it adds one per scan, adds a box quantity through
 * setPackPickQty, or asks for a number through showPickQtyDialog. Each of these writes through
 * modifyAllocatedQty, which changes the SkuCheckModel objects in place. Results go back through
 * OnCommitListener as a list position, or as null when combination matching should go on. The
 * other methods adjust combination items, set checkedQty and collect items short of initQty, while
 * toasts, tips and sounds go through the nullable activity.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.pickorder

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.midappfeaturesmodule.constant.PickOrderTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.model.YanhuoTypeEnum
import com.tortarel.juhuotong.speed.ui.home.model.PickOrderSettingModel

/**
 * activity may be null, and most calls use ?. on it, so toasts, sounds and keyboard hiding are
 * then skipped.
 */
class PickOrderDataHelper(private val activity: BaseActivity?) {


    /**
     * 判断当前业务类型，搜索商品
     */
    fun doSearch(
        key: String,
        allData: ArrayList<SkuCheckModel>?,
        adapterSkus: List<SkuCheckModel>?,
        sub_pack_qty: Int,
        pickSettingModel: PickOrderSettingModel,
        handleTypeEnum: PickOrderTypeEnum,
        isGoonToMachCombineSku: Boolean = false,
        isHandleInput: Boolean = false,
        //是否扫描数据调用
        isScanInput: Boolean? = false,

        onCommitListener: OnCommitListener
    ): Boolean {

        // toast stays empty unless a branch sets a message, and position stays -1 when nothing is
        // selected, so the final onCommit then reports -1.
        var toast = ""
        var success = false
        var position = -1//精准检索在列表的下标
        // Only SKUs that are not yet full are candidates, meaning allocated_qty parsed by
        // StringUtil.toInt is below checkedQty. A scan must equal the whole id ignoring case,
        // while typed input matches any substring, so key "a1" hits both "A10" and "BA1".
        var filter = adapterSkus?.filter {
            val qty = StringUtil.toInt(it.allocated_qty)
            val sku_qty = it.checkedQty
            if (isScanInput == true) {
                it.skuId.equals(
                    other = key,
                    ignoreCase = true
                ) &&
                        qty < sku_qty
            } else {
                it.skuId.lowercase()
                    .contains(
                        other = key.lowercase(),
                    ) &&
                        qty < sku_qty
            }

        }

        //如果是扫描商品模式,会过滤数据,只显示匹配数据中最靠前的一个商品
        if (isScanInput == true) {
            // Keeps the first match in list order.
            filter = filter?.take(1)
        }
        // If several substring matches exist but exactly one equals the key, that one wins: "A1"
        // matching "A1" and "A10" selects "A1".
        val exactFilter = filter?.filter { it.skuId.equals(other = key, ignoreCase = true) }
        if (exactFilter?.size == 1) {
            filter = exactFilter
        }

        // A substring search that matches several SKUs, none of them exactly, is treated as no match: nothing is selected
        // and the not-found branch below reports it. A scan is always cut to one candidate before
        // this check.
        if (!filter.isNullOrEmpty() && filter.size == 1) {
            success = true
            val sku = filter[0]
            // position is the index into adapterSkus that modifyAllocatedQty later reads from.
            position = adapterSkus?.indexOf(sku) ?: -1
            val qty = StringUtil.toInt(sku.allocated_qty)
            val sku_qty = sku.checkedQty
            // A positive sub_pack_qty means a box code, and setPackPickQty commits by itself, so
            // this returns early. A negative value falls through to the dialog branch, because the
            // one-per-scan path needs exactly zero.
            if (sub_pack_qty > 0) {//扫描箱码
                setPackPickQty(adapterSkus, sku, sub_pack_qty, position, onCommitListener)
                return true
            } else {
                //主码扫描或商品条码模式: 每次扫描数量加一
                if ((pickSettingModel.isZhuScan || pickSettingModel.yanhuoTypeEnum == YanhuoTypeEnum.UNICODE) && sub_pack_qty == 0 && !isHandleInput) {
                    if (qty + 1 <= sku_qty) {
                        modifyAllocatedQty(adapterSkus, "${qty + 1}", position)
                    } else {
                        toast =
                            "当前商品已${if (handleTypeEnum != PickOrderTypeEnum.SALE_ORDER) "拣完" else "配完"}，无需再扫描"
                    }
                } else {
                    if (qty < sku_qty) {
                        // Returns at once, and the commit happens later when the user confirms the
                        // dialog.
                        showPickQtyDialog(
                            sku,
                            adapterSkus!!,
                            position,
                            handleTypeEnum,
                            onCommitListener
                        )
                        return true
                    } else {
                        toast =
                            "当前商品已${if (handleTypeEnum != PickOrderTypeEnum.SALE_ORDER) "拣完" else "配完"}，无需再扫描"
                    }
                }
            }

        }

        // A message is shown only when a branch above set one.
        toast.takeIf { it.isNotEmpty() }?.run {
            showToast(this)
        }


        // With no single candidate, the full order in allData is searched next, so that a SKU
        // missing from the order can be told apart from one that is only filtered out.
        if (!success) {
            var isExist: Boolean = false
            // The labelled run lets the forEach stop at the first exact SKU id match, ignoring
            // case like the filter above.
            run breaking@{
                allData?.forEach {
                    if (key.equals(other = it.skuId, ignoreCase = true)) {
                        isExist = true
                        return@breaking
                    }
                }
            }

            if (!isExist) {
                // In this case the listener gets null here and then -1 from the final call below.
                if (isGoonToMachCombineSku) {
                    onCommitListener.onCommit(null, "")
                } else {
                    toast =
                        if (handleTypeEnum == PickOrderTypeEnum.SALE_ORDER) "没有相关商品" else "此商品不是调拨商品"

                    showToast(toast)
                }
            } else {
                //  本次列表中找不到 但是数据中存在的话 那么 就提示 当前商品已配完
                toast = "当前商品已配完，无需再扫描"
                showToast(toast)
            }
        }
        // Every path ends by returning true, whether or not a SKU was selected.
        onCommitListener.onCommit(position, "")
        return true
    }

    //设置扫箱码时 对于第几个商品的 验货个数;
    private fun setPackPickQty(
        adapterSkus: List<SkuCheckModel>?,
        sku: SkuCheckModel,
        sub_pack_qty: Int,
        position: Int,
        onCommitListener: OnCommitListener
    ) {
        val qty = StringUtil.toInt(sku.allocated_qty)
        // Remaining room on this SKU, for example checked 10, allocated 4 gives 6. A box of 8 adds
        // only 6 and shows the warning. A box of exactly 6 fits and is added without the
        // warning.
        val max_qty = sku.checkedQty - qty
        // If the box fits the remaining room, its full quantity is added.
        if (max_qty >= sub_pack_qty) {
            modifyAllocatedQty(adapterSkus, "${qty + sub_pack_qty}", position)
        } else { //超过最大拣货数量 以最大拣货数量为准
            modifyAllocatedQty(adapterSkus, "${qty + max_qty}", position)
            // The tip reports both the clipped maximum and the box quantity.
            JhtDialog.showWarmTip(
                activity,
                "当前商品最大验货数量" +
                        max_qty +
                        ",当前箱包里商品数量" +
                        sub_pack_qty +
                        ",以最大验货数量为准"
            )
        }
        onCommitListener.onCommit(position, "")
    }

    /**
     * 修改商品验货数量
     */
    private fun modifyAllocatedQty(
        adapterSkus: List<SkuCheckModel>?,
        allocated_qty: String,
        position: Int
    ) {
        val skusBean = adapterSkus?.get(position)
        //如果使用一键扫描全部功能，则为同款同色商品扫描
        if (UserConfigManager.getCanTakeAll()) {
            val skusList = getSameColorSkus(skusBean, adapterSkus)
            skusList.forEach {
                if (StringUtil.toInt(it.qty) <= StringUtil.toInt(allocated_qty) && StringUtil.toInt(allocated_qty) != 0) {
                    it.allocated_qty = it.qty
                } else {
                    it.allocated_qty = allocated_qty
                }
                addYanHuoQtyToSp(it)
            }
        } else {
            skusBean?.allocated_qty = allocated_qty
        }
        addYanHuoQtyToSp(skusBean)

        // The end sound plays after every change.
        activity?.playEnd()

    }

    /**
     * 修改组合商品验货数量
     */
    fun modifyCombineAllocatedQty(
        adapterSkus: List<SkuCheckModel>?,
        combineSkuId: String,
        map: HashMap<String, String>,
        allocated_qty: Int
    ) {
        // map holds lowercase SKU ids mapped to counts per set. isAllFinish stays true only if
        // every matching component was already full before this call. Example: count "2", 3 sets,
        // allocated 1, checked 5 gives 1 + 6 = 7, which is capped to 5.
        var isAllFinish = true
        adapterSkus?.forEach {
            //筛选属于该组合装的商品
            if (it.showCombineSkuId.equals(combineSkuId, true)) {
                val skuId = it.skuId.lowercase()
                if (map.containsKey(skuId)) {
                    val pickQty =
                        StringUtil.toInt(
                            map[it.skuId.lowercase()]
                        ) * allocated_qty
                    var add_qty = pickQty + StringUtil.toInt(it.allocated_qty)
                    if (it.checkedQty > StringUtil.toInt(it.allocated_qty)) {
                        isAllFinish = false
                    }
                    if (add_qty > it.checkedQty) {
                        add_qty = it.checkedQty
                    }
                    it.allocated_qty = add_qty.toString()

                }

            }
        }

        // If every component was already full, a toast is shown; otherwise the end sound plays.
        if (isAllFinish) {
            (activity as BaseActivity).showToast("该组合装已经全部验完")
        } else {
            activity?.playEnd()
        }
    }


    /**
     * 显示验货数量弹窗
     */
    fun showPickQtyDialog(
        sku: SkuCheckModel?,
        adapterSkus: List<SkuCheckModel>,
        position: Int,
        handleTypeEnum: PickOrderTypeEnum,
        onCommitListener: OnCommitListener
    ) {
        // A null sku opens no dialog and commits nothing.
        sku ?: return
        val qty = StringUtil.toInt(sku.allocated_qty)
        // The remaining room is shown in the hint and enforced by the input filter below.
        val max_qty = sku.checkedQty - qty
        val dialog = JhtDialog(activity).setType(JhtDialog.TYPE.INPUT)
            .setOnSureClickListener { v ->
                val tag: EditText = v.tag as EditText
                val content: String = tag.text.toString()
                activity?.hideInputSoft(tag)
                // Empty input adds nothing, but the position is still committed.
                if (!StringUtil.isEmpty(content)) {
                    modifyAllocatedQty(
                        adapterSkus,
                        "${qty + StringUtil.toInt(content)}",
                        position
                    )
                }
                onCommitListener.onCommit(position, "")
            }
            .setTitle("数量")
            .setHint("请输入${if (handleTypeEnum == PickOrderTypeEnum.SALE_ORDER) "验" else "拣"}货数量(最大数量$max_qty)")
        // Inserts of more than one character are rejected. Otherwise the resulting text is built
        // and parsed, and any value above max_qty is rejected with a toast. With max 6, typing "7"
        // is refused and "5" is kept, because returning null accepts the input.
        dialog.inputEdit.filters = arrayOf(
            InputFilter { source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int ->
                if (end > 1) return@InputFilter ""
                if (StringUtil.toInt(StringBuilder(dest.toString()).insert(dstart, source).toString()) > max_qty) {
                    showToast("填写数量超过验货数量")
                    return@InputFilter ""
                }
                null
            }
        )
        dialog.showIme(JhtDialog.INPUT_TYPE.TEXT)

    }

    //根据sku获得同款同颜色商品
    private fun getSameColorSkus(
        skusBean: SkuCheckModel?,
        data: List<SkuCheckModel>?
    ): List<SkuCheckModel> {
        // setSkuColorAndSize runs on the target and on each item before iId and color are
        // compared. Items with a null iId or color never match.
        BillingDataManager.getInstance().setSkuColorAndSize(skusBean)
        val lists = mutableListOf<SkuCheckModel>()
        data?.forEach {
            BillingDataManager.getInstance().setSkuColorAndSize(it)
            if (it.iId != null && it.color != null && skusBean?.iId != null && skusBean.color != null
                && it.iId == skusBean.iId && it.color == skusBean.color
            ) {
                lists.add(it)
            }
        }
        return lists
    }

    /**
     * Does nothing when activity is null.
     */
    private fun showToast(toast: String) {
        activity?.showToast(toast)
    }


    /**
     * Sets checkedQty from the parsed text and both display fields from the raw text, then commits
     * the model itself instead of a position.
     */
    fun modifyCheckQty(
        checked_qty: String,
        skusBean: SkuCheckModel?,
        onCommitListener: OnCommitListener
    ) {

        activity?.playEnd()
        skusBean?.checkedQty = StringUtil.toInt(checked_qty)
        skusBean?.updateQty = "$checked_qty"
        skusBean?.check_show_modify_qty = "$checked_qty"
        onCommitListener.onCommit(skusBean, "")

    }


    //获取商品拣货数量小于应拣数量的商品
    fun getPartSentSkus(
        pickSettingModel: PickOrderSettingModel?,
        skus: ArrayList<SkuCheckModel>?
    ): ArrayList<SkuCheckModel> {
        // For NONE, the manually entered check_show_modify_qty is compared with initQty; otherwise
        // allocated_qty is compared. A null setting takes the second branch. Example: initQty "10"
        // with allocated "7" is listed.
        val lists = ArrayList<SkuCheckModel>()
        skus?.forEach {
            if (pickSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) {
                //手工赋值 那么扫的sku数量是应该验货数量 判断验货数量是否和应该验货数量一致
                if (StringUtil.toInt(it.check_show_modify_qty) < StringUtil.toInt(it.initQty)) {
                    lists.add(it)
                }
            } else {//普通自动赋值 扫的sku数量是验货数量数量 判断验货数量是否和应该验货数量一致
                if (StringUtil.toInt(it.allocated_qty) < StringUtil.toInt(it.initQty)) {
                    lists.add(it)
                }
            }

        }
        return lists
    }

    private fun addYanHuoQtyToSp(it: SkuCheckModel?) {

    }
}
