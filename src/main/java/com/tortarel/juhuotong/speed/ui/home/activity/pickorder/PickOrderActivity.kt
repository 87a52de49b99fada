/*
 * Drives the screen where a sale order is checked and shipped or a transfer order is picked. It
 * loads a DeliverIntentModel, shows its skus in PickOrderAdapter, and changes per-sku counts from
 * taps, typed searches and scan input. Keys go through doEditSearch and doSearch, which either
 * filter the list or hand the key to PickOrderDataHelper, and count changes end in
 * calculateCheckQty, which refreshes the total and saves per-order progress through
 * addYanHuoQtyToSp. PickOrderRequestHelper and PickOderDialogHelper report back through
 * mHelperCommitListener, keyed by the companion constants. mSettingModel decides which count is
 * edited (check_show_modify_qty when yanhuoTypeEnum is NONE, allocated_qty otherwise), and
 * doCommit picks the closing request.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.pickorder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.style.view.LongTouchListener
import com.tortarel.JustErp.lib.style.view.SwipeMenuLayout
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.OrderTabEnum
import com.tortarel.jht.midappfeaturesmodule.constant.PickOrderTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliverIntentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SentResultModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi
import com.tortarel.jht.midappfeaturesmodule.netservice.transfer.TransferApi
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.PeidanSortEnum
import com.tortarel.juhuotong.speed.model.YanhuoTypeEnum
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity
import com.tortarel.juhuotong.speed.ui.home.activity.SentSuccessActivity
import com.tortarel.juhuotong.speed.ui.home.adapter.PickOrderAdapter
import com.tortarel.juhuotong.speed.ui.home.model.PickOrderSettingModel
import java.util.ArrayList
import java.util.HashMap
import timber.log.Timber

/**
 * 发货 & 拣货
 */
class PickOrderActivity : BaseActivity() {

    /**
     * Read from the extra written by startActivity; it is only forwarded to the part-sent
     * confirmation dialog in showPartSentPickDialog.
     */
    private val isPartSentOrder by lazy { intent.getBooleanExtra("isPartSentOrder", false) }
    private val mSearchLayout by lazy { findViewById<View>(R.id.layout_search) }
    /**
     * Hidden field that holds focus so scan input lands here; initView blocks its soft keyboard,
     * and requestFocus hands focus back to it after each search.
     */
    private val mInvisibleSearchEdit by lazy { findViewById<EditText>(R.id.ed_invisible_edit) }
    private val mSearchEdit by lazy { findViewById<EditText>(R.id.ed_search) }
    private val mScanBtn by lazy { findViewById<View>(R.id.btn_scan) }
    private val mShowAllItemsSlide by lazy { findViewById<SlideSwitch>(R.id.slide_show_all_items) }
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val mCheckQtyTipText by lazy { findViewById<TextView>(R.id.tv_check_qty_tip) }
    private val mTotalNameTipText by lazy { findViewById<TextView>(R.id.tv_total_name) }
    private val mTotalQtyText by lazy { findViewById<TextView>(R.id.tv_total_qty) }
    private val mCheckQtyText by lazy { findViewById<TextView>(R.id.tv_check_qty_all) }
    private val mWmsText by lazy { findViewById<TextView>(R.id.tv_wms) }
    private val mSortBtn by lazy { findViewById<TextView>(R.id.btn_sort) }
    private val mPrintBtn by lazy { findViewById<ImageView>(R.id.btn_print) }
    private val mSettingBtn by lazy { findViewById<ImageView>(R.id.btn_setting) }
    private val mMenuBtn by lazy { findViewById<ImageView>(R.id.btn_menu) }
    private val mCommitBtn by lazy { findViewById<TextView>(R.id.btn_commit) }
    private val mAdapter by lazy { PickOrderAdapter() }
    private var mSettingModel: PickOrderSettingModel? = null    // 设置商品验货类型
    private var mData: DeliverIntentModel? = null               // 发货单数据
    /**
     * Stays SALE_ORDER until initData copies pickOrderTypeEnum from the intent model; it then
     * selects titles, labels, the sort API and the commit request.
     */
    private var mPickOrderTypeEnum = PickOrderTypeEnum.SALE_ORDER
    private var mRequestHelper: PickOrderRequestHelper? = null  // 接口请求
    private var mDataHelper: PickOrderDataHelper? = null        // 数据处理
    private var mDialogHelper: PickOderDialogHelper? = null     // 弹框处理
    /**
     * Starting value only: initData replaces it with the warehouse lookup and forces it false for
     * transfer orders. When true, doCommit finishes without any server request.
     */
    private var mIsPackActivated = UserConfigManager.getIsPackActivated()
    private var mPrintHelper: PrintManager? = null              // 打印操作对象
    /**
     * Adapter index saved when the change-sku button is tapped; showGoodsDialog, doChangeSkus and
     * afterChangeSkusSuccess all read it later, so it must still point at the same row when those
     * events arrive.
     */
    private var mChangeSkuPosition = -1                         // 改码时的商品索引
    /**
     * Whole store parsed from the yanHuoObjectStr setting, mapping orderId to a per-order object;
     * removeCurYanhuoObject and addYanHuoQtyToSp rewrite the full string each time.
     */
    private var pickObject: JSONObject? = null                  //缓存的验货数据
    /**
     * Per-order object inside pickObject, mapping ioiId to {check_show_modify_qty, allocated_qty,
     * isSelected}, plus a cacheDate key used for expiry in initYanhuoObject.
     */
    private var pickOrderObject: JSONObject? = null                  //当前单号缓存的验货数据
    /**
     * Set from getSkuInfo in doEditSearch and passed to mDataHelper.doSearch. afterPickSku resets
     * it to 0, so it applies to one lookup only.
     */
    private var subPackQty: Int = 0                               //拆包量 子码量

    // 组合装 map -> key: 组合装编码, value: 对应的数据
    private val combineMap = HashMap<String, ArrayList<SkuCheckModel>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pick_order)

        // Order matters. initView creates the helpers and binds the adapter, and initSettingModel
        // must set mSettingModel before initData calls calculateCheckQty and notifyShowOrHideItem.
        // Listeners are attached last.
        initView()
        initSettingModel()
        initData()
        initListener()
    }

    private fun initView() {
        ViewUtil.forbidSoft(mInvisibleSearchEdit, this)
        mInvisibleSearchEdit.requestFocus()

        // mHelperCommitListener is a property initializer, so it already holds its value when
        // onCreate runs, even though it is declared further down.
        mRequestHelper = PickOrderRequestHelper(this, mHelperCommitListener)
        mDataHelper = PickOrderDataHelper(this)
        mDialogHelper = PickOderDialogHelper(this, mHelperCommitListener)

        mAdapter.bindToRecyclerView(mRecyclerView)
    }

    /**
     * In NONE mode a mark only flips isSelected and redraws the tag; in other modes it fills or
     * clears allocated_qty in one step. Example: checkedQty 5 with allocated 2 gives +3 and ends
     * at 5; with allocated 5 it gives -5 and ends at 0. isMarkPick=true routes both through
     * doItemYanhuo.
     */
    private fun doMark(item: SkuCheckModel?, position: Int) {
        if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) {
            if (item == null) return
            item.isSelected = !item.isSelected
            mAdapter.showPickedFlag(mAdapter.getViewByPosition(position, R.id.tag_picked) as TextView, item)
            // Marking hides the row at once only when hiding picked goods is on; unmarking leaves
            // the list as it is.
            if (mSettingModel?.isHidePickedGoods == true && item.isSelected) notifyShowOrHideItem()
            // Saved directly, because this branch does not pass through calculateCheckQty.
            addYanHuoQtyToSp()
        } else {
            val qty = if (!isItemAllocatedEnd(item)) {
                // 补全数量
                if (item != null) item.checkedQty - StringUtil.toInt(item.allocated_qty) else 0
            } else {
                // 清除标记为 - 已配量
                -StringUtil.toInt(item?.allocated_qty)
            }
            // 标记配完 & 标记未配
            doHandleQty(item, qty, position, true)
        }
    }

    /**
     * For UNICODE and FUZHUMA, the typed or scanned key is first resolved by getSkuInfo into a sku
     * id, plus an optional sub-pack quantity kept in subPackQty, and doSearch then runs with that
     * id. Every other type searches the raw key. If the lookup yields neither value, the field is
     * cleared and focus returns to the hidden edit.
     */
    private fun doEditSearch(key: String, isScanInput: Boolean? = false) {
        if (mSettingModel?.yanhuoTypeEnum != YanhuoTypeEnum.NONE &&
            (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.UNICODE || mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.FUZHUMA)
        ) {
            // 子码/辅助码验货 先通过接口获取到对应的商品sid
            mRequestHelper?.getSkuInfo(key, mData?.drpSkusModel?.cusId) { skuQty, skuId ->
                if (skuQty != null || skuId != null) {
                    if (skuQty != null) {
                        subPackQty = skuQty as Int
                    }
                    doSearch(skuId!!, isScanInput)
                } else {
                    mSearchEdit.setText("")

                    // 获取不到子码 隐藏开启子扫输入框
                    requestFocus()
                }
            }
            // The lookup answers in a callback, so the raw key must not also be searched here.
            return
        }

        doSearch(key, isScanInput)
    }

    /**
     * After 500 ms it empties the hidden edit and takes focus back from any other focused view, so
     * the next scan goes to the hidden field rather than the visible search box.
     */
    private fun requestFocus() {
        mInvisibleSearchEdit.postDelayed({
            mInvisibleSearchEdit.setText("")

            // 隐藏开启子扫输入框
            val view = decorView.findFocus()
            if (view != null && view != mInvisibleSearchEdit) {
                view.clearFocus()
            }
            mInvisibleSearchEdit.requestFocus()
        }, 500)
    }

    /**
     * isScanInput counts as a scan unless it is exactly false, so null also skips the fuzzy
     * filter. The typed-key filter is a case-insensitive substring match on skuId; with hiding on,
     * it also drops rows for which needShowFlag is true.
     */
    private fun doSearch(key: String, isScanInput: Boolean? = false) {
        val searchList = if (mAdapter.isForceScanMode() || isScanInput != false) {// 扫码, 精确查询
            null
        } else {// 输入, 模糊查询
            mData?.drpSkusModel?.skus?.filter {
                if (mSettingModel != null && !mSettingModel!!.isHidePickedGoods) {
                    it.skuId.lowercase().contains(key.lowercase())
                } else {
                    !mAdapter.needShowFlag(it) && it.skuId.lowercase().contains(key.lowercase())
                }
            }
        }
        val searchListSize = searchList?.size ?: 0
        // The filtered list replaces the adapter data when it has two or more matches, or at least
        // one match in NONE mode. A single match in a checking mode, no match, or a scan falls
        // through to the data helper. Example: key ab against AB1 and AB2 shows both rows; against
        // only AB1 in SKUID mode, it goes on to mDataHelper.
        if (searchListSize > 0 && (searchListSize > 1 || mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE)) {
            setAdapterPickPosition(-1)
            mAdapter.setNewData(searchList)
            return
        }

        mDataHelper?.doSearch(
            key,
            mData?.drpSkusModel?.skus,
            mData?.drpSkusModel?.skus,
            subPackQty,
            mSettingModel!!,
            mPickOrderTypeEnum,
            mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.COMBINE,
            mSearchEdit.isFocused,
            isScanInput
        ) { position, _ ->
            if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.COMBINE && position == null) {// 组合装模糊查询 & 没找到数据
                if (!combineMap.containsKey(key.lowercase())) {
                    showToast("没有相关商品或组合装")
                } else {
                    // 先去查组合装, 没有再输入
                    mRequestHelper?.getCombineSkus(key) { any, _ ->
                        if (mSettingModel != null && mSettingModel!!.isZhuScan) {
                            mDataHelper?.modifyCombineAllocatedQty(mAdapter.data, key, any as HashMap<String, String>, 1)
                            afterPickSku(-1)
                        } else {
                            JhtDialog.showInput(
                                this, null,
                                JhtDialog.INPUT_TYPE.NUMBER,
                                "验货数量",
                                "请输入组合装验货数量"
                            ) {
                                if (StringUtil.isNotEmpty(it)) {
                                    mDataHelper?.modifyCombineAllocatedQty(mAdapter.data, key, any as HashMap<String, String>, StringUtil.toInt(it))
                                    afterPickSku(-1)
                                }
                            }
                        }
                    }
                }
            } else {
                // position indexes mData.drpSkusModel.skus, the full list, not the possibly
                // filtered adapter list.
                afterPickSku(position as Int)
            }
        }
    }

    /**
     * Shared tail after a pick. It resets the one-shot sub-pack state and the highlight, clears
     * the search text, recalculates and saves the totals, rebuilds the list, and then highlights
     * the picked sku.
     */
    private fun afterPickSku(position: Int) {
        // 重置验货数据：拆包数
        subPackQty = 0

        // 重置position
        mAdapter.setCurPickPosition(-1)

        // 记录当前需要验货的对象
        var ref: SkuCheckModel? = null
        // The sku is taken by position before the list is rebuilt, because notifyShowOrHideItem
        // may filter out rows and shift indices.
        if (position > -1) {
            ref = mData?.drpSkusModel?.skus?.get(position)
        }

        // 清空输入框内容
        mSearchEdit.setText("")

        // 隐藏开启子扫输入框
        requestFocus()

        // 重新计算数量
        calculateCheckQty()

        // 重新渲染 & 列表定位
        notifyShowOrHideItem()

        // Delayed 200 ms so the new adapter data is in place. The index is found again by identity
        // in the rebuilt list, and nothing is highlighted if the sku is now hidden.
        mSearchEdit.postDelayed({
            if (ref != null) {
                val index = mAdapter.data.indexOf(ref)
                if (index > -1 && index < mAdapter.data.size) {
                    setAdapterPickPosition(index)
                }
            }
        }, 200)
    }

    private fun setAdapterPickPosition(position: Int) {
        var pos = position
        if (pos > -1 && pos < mAdapter.data.size) {
            val item = mAdapter.data[pos]
            // With hiding on, a completed row (allocated_qty >= checkedQty) is neither highlighted
            // nor scrolled to, because pos becomes -1; -1 also clears any existing highlight.
            if (mSettingModel?.isHidePickedGoods == true && StringUtil.toInt(item.allocated_qty) >= item.checkedQty) {
                pos = -1
            }
            // 滚动到对应位置
            if (pos > -1) mRecyclerView.scrollToPosition(pos)
        }

        // 配置的position 高亮
        mAdapter.setCurPickPosition(pos)
        // 刷新对应位置
        mAdapter.notifyItemChanged(pos)
    }

    private fun initListener() {
        // 扫描
        mInvisibleSearchEdit.setOnEditorActionListener { v, curKeyCode, event ->
            if (isKeyEnter(curKeyCode, event)) {
                // Scan input is ignored entirely in NONE mode. Returning false leaves the default
                // editor-action handling in place.
                if (mSettingModel?.yanhuoTypeEnum != YanhuoTypeEnum.NONE) {
                    // 搜索
                    doEditSearch(mInvisibleSearchEdit.text.toString(), true)
                }
            }
            false
        }

        // 输入
        mSearchEdit.setOnEditorActionListener { v, curKeyCode, event ->
            if (isKeyEnter(curKeyCode, event)) {//按回车或者搜索键搜索
                // 搜索
                doEditSearch(mSearchEdit.text.toString())
            }
            // Typed searches run in every mode and use fuzzy matching, because isScanInput stays
            // false.
            false
        }

        // 隐藏已配完 slide
        mShowAllItemsSlide.setSlideListener(object : SlideSwitch.SlideListener {
            override fun open() {
                // The highlight is cleared before rebuilding, since its index refers to the old
                // list. The new state is saved so initSettingModel restores it next time.
                mSettingModel?.isHidePickedGoods = true
                // 取消高亮
                mAdapter.setCurPickPosition(-1)
                // 重新渲染
                notifyShowOrHideItem()
                //保存状态到本地
                cacheLocalPickSetting()
            }

            override fun close() {
                mSettingModel?.isHidePickedGoods = false
                // 取消高亮
                mAdapter.setCurPickPosition(-1)
                // 重新渲染
                notifyShowOrHideItem()
                //保存状态到本地
                cacheLocalPickSetting()
            }
        })
        // 扫描
        mScanBtn.preventMultipoint(this).subscribe {
            gotoScanActivity()
        }
        // 排序
        mSortBtn.preventMultipoint(this).subscribe {
            // 弹框: 分类排序
            mDialogHelper?.showSortDialog(mRecyclerView.parent as ViewGroup, mSortBtn, mSettingModel?.sortEnum)
        }

        // 打印
        mPrintBtn.preventMultipoint(this).subscribe {
            printIoOrder()
        }

        // 长按 -> 打开打印设置
        mPrintBtn.setOnLongClickListener {
            initPrintHelperObj()
            mPrintHelper?.showPrintersDialog()
            // Returning false leaves the long click unconsumed.
            return@setOnLongClickListener false
        }

        // 设置验货
        mSettingBtn.preventMultipoint(this).subscribe {
            // The second argument tells the dialog whether the order returns combine skus.
            mDialogHelper?.showSettingDialog(mSettingModel, mData?.drpSkusModel?.pickOrderReturnCombineSku == true, mPickOrderTypeEnum)
        }

        // 菜单
        mMenuBtn.preventMultipoint(this).subscribe {
            mDialogHelper?.showMenuDialog(mPickOrderTypeEnum)
        }

        mAdapter.onItemChildClickListener = mAdapterListener
        // The view tag holds the adapter position. The Boolean from doAddOrDelClick is returned to
        // the listener while the button is held.
        mAdapter.setLongTouchListener(object : LongTouchListener() {
            override fun onSelfGrowth(v: View?): Boolean {
                val position = v?.tag as Int
                val item = mAdapter.getItem(position)
                return doAddOrDelClick(v.id, position, item)
            }
        })

        // 确定
        mCommitBtn.preventMultipoint(this).subscribe {
            doCommit()
        }
    }

    /**
     * 修改数量
     */
    private fun doAddOrDelClick(id: Int,position: Int,item:SkuCheckModel?): Boolean {
        // Force-scan mode blocks manual +1/-1 with a tip and returns false. Otherwise the result
        // is whatever doHandleQty reports, which is false when the step would leave the allowed
        // range.
        return when (id) {
            R.id.btn_add -> if (!mAdapter.isForceScanMode()) {
                doHandleQty(item, 1, position, false)
            } else {
                JhtDialog(this).setSureText("知道了")
                        .setType(JhtDialog.TYPE.TIP)
                        .setContent("当前为「强制扫描」模式，不可手动更改「${if (!isSaleOrdePick()) "拣货数" else "验货数"}」")
                        .show()
                false
            }
            R.id.btn_del -> if (!mAdapter.isForceScanMode()) {
                doHandleQty(item, -1, position, false)
            } else {
                JhtDialog(this).setSureText("知道了")
                        .setType(JhtDialog.TYPE.TIP)
                        .setContent("当前为「强制扫描」模式，不可手动更改「${if (!isSaleOrdePick()) "拣货数" else "验货数"}」")
                        .show()
                false
            }
            else -> false
        }
    }

    /***
     * 是否销售单验货
     */

    fun isSaleOrdePick(): Boolean {
        // Chooses between sale-order and transfer wording, for example in the force-scan tip.
        return mPickOrderTypeEnum == PickOrderTypeEnum.SALE_ORDER
    }

    /**
     * 拣货数/验货数
     */
    private fun showPickQtyDialog(item: SkuCheckModel?, position: Int) {
        if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) {
            // In NONE mode the dialog edits the row's count through modifyCheckQty. Afterwards the
            // row is removed only when hiding is on, the row is complete and its checkedQty is
            // non-zero; otherwise it is just redrawn.
            mDialogHelper?.showCheckQtyDialog(mPickOrderTypeEnum) { skuQty, _ ->
                mDataHelper?.modifyCheckQty(skuQty as String, mAdapter.getItem(position)) { ret, _ ->
                    // 重新计算数量
                    calculateCheckQty()

                    ret as SkuCheckModel
                    if (mSettingModel?.isHidePickedGoods == true && StringUtil.toInt(ret.allocated_qty) >= ret.checkedQty) {
                        if (ret.checkedQty == 0) {
                            // 取消高亮
                            mAdapter.notifyItemChanged(position)
                        } else {
                            // 删除这一项
                            mAdapter.remove(position)
                        }
                    } else {
                        // 取消高亮
                        mAdapter.notifyItemChanged(position)
                    }
                }
            }
        } else {
            // A row whose allocated_qty already equals checkedQty takes no more input.
            if (item?.checkedQty == StringUtil.toInt(item?.allocated_qty)) {
                showToast("当前商品已配完")
                return
            }

            // The data helper receives the whole adapter list and reports the picked position back
            // for afterPickSku.
            mDataHelper?.showPickQtyDialog(item, mAdapter.data, position, mPickOrderTypeEnum) { pickPosition, _ ->
                afterPickSku(pickPosition as Int)
            }
        }
    }

    /**
     * 验货数处理
     * @return true 验货操作成功 & false 已验货数>=商品数量
     */
    private fun doHandleQty(item: SkuCheckModel?, qty: Int, position: Int, isMarkPick: Boolean): Boolean {
        // Any checking type, or any mark, edits allocated_qty via doItemYanhuo; only plain +/- in
        // NONE mode edits check_show_modify_qty via doItemPeihuo. A rejected step returns false
        // before any label, sound or total update.
        if (mSettingModel?.yanhuoTypeEnum != YanhuoTypeEnum.NONE || isMarkPick) {
            if (!doItemYanhuo(item, qty, position)) {
                return false
            }
        } else {
            if (!doItemPeihuo(item, qty, position)) {
                return false
            }
        }
        // 数量 UI
        mAdapter.getViewByPosition(position, R.id.tv_check_qty)?.let {
            (it as TextView).text = if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) {
                item?.check_show_modify_qty
            } else {
                item?.allocated_qty
            }
        }
        // 隐藏完成商品
        if (mSettingModel?.isHidePickedGoods == true) {
            // Only a row that has just become complete triggers a list rebuild.
            if (isItemAllocatedEnd(item)) notifyShowOrHideItem()
        }
        // 声音提示
        if (qty > 0) if (isNormalMobile()) playAdd() else playEnd() else playMul()
        // 重新计算数量
        calculateCheckQty()

        return true
    }

    /**
     * 配货数处理
     * @return true 操作成功 & false 配货数量必须>=0
     */
    private fun doItemPeihuo(item: SkuCheckModel?, qty: Int, position: Int): Boolean {
        // Example: 3 with qty -1 gives 2 and is stored; 0 with -1 gives -1 and is rejected. This
        // path checks only the lower bound.
        val checkQty = StringUtil.toInt(item?.check_show_modify_qty) + qty
        if (checkQty < 0) return false

        item?.check_show_modify_qty = checkQty.toString()

        // 刷新该位置
        mAdapter.notifyItemChanged(position)

        return true
    }

    /**
     * 验货数处理
     * @return true 操作成功 & false 已验货数量必须<=商品数量
     */
    private fun doItemYanhuo(item: SkuCheckModel?, qty: Int, position: Int): Boolean {
        if (item == null) return false

        // allocated_qty must stay within 0..checkedQty. Example: checkedQty 4 and allocated 4 with
        // +1 gives 5 and is rejected.
        val allocates = StringUtil.toInt(item.allocated_qty) + qty
        if (allocates > item.checkedQty || allocates < 0) return false
        // 已配/已拣
        item.allocated_qty = allocates.toString()

        // 刷新该位置
        mAdapter.notifyItemView(position)

        return true
    }

    private fun isItemAllocatedEnd(item: SkuCheckModel?): Boolean {
        // checkedQty 0 counts as complete, since 0 >= 0.
        return StringUtil.toInt(item?.allocated_qty) >= item?.checkedQty!!
    }

    /**
     * Taps whose position no longer fits the current adapter data are dropped.
     */
    private val mAdapterListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
        if (position < 0 || position >= mAdapter.data.size) return@OnItemChildClickListener

        Timber.e("position=${position}")
        val item = mAdapter.getItem(position)
        when (view.id) {
            // 商品选中标记/取消标记
            R.id.btn_mark_picked -> {
                doMark(item, position)
            }
            // 未拣未配
            R.id.btn_mark_un_picked -> {
                // Both mark buttons run the same toggle in doMark, so the action depends on the
                // row's current state, not on which button was tapped.
                doMark(item, position)
            }
            // 加减
            R.id.btn_add -> {
                doAddOrDelClick(R.id.btn_add, position, item)
            }
            R.id.btn_del -> {
                doAddOrDelClick(R.id.btn_del, position, item)
            }
            // 滑动
            R.id.iv_swipe -> {
                val layout = mAdapter.getViewByPosition(position, R.id.swipe)
                (layout as SwipeMenuLayout).smoothExpand()
            }
            // 已拣已配
            R.id.tv_check_qty -> {
                showPickQtyDialog(item, position)
            }
            // 改码发货
            R.id.btn_change_sku -> {
                // A true result from the version gate stops the change-sku flow here.
                if (VersionDetailManager.gotoVersionDetailActivity(
                        ActivityUtils.getCurrentActivity(), "改码发货"
                    )
                ) {
                    return@OnItemChildClickListener
                }

                mChangeSkuPosition = position
                // The row position is stored before the lookup, because the GET_SKUS,
                // CHANGE_SKUS_REQUEST and CHANGE_SKUS_SUCCESS handlers read it later.
                getSkusByIId(item?.iId)
            }
        }
    }

    fun getYH_TYPE_SP(): String {
        // Exposes the older key under which only the check type was stored.
        return YH_TYPE_SP
    }

    private val YH_TYPE_SP = "yhTypeSp"

    private fun initSettingModel() {
        // The JSON under pick_order_setting wins. Without it, a model is assembled from the older
        // separate keys (check type, zhuYanhuo, sortEnum), each left at its default when absent.
        val justSetting = mSp.getJustSetting("pick_order_setting")
        if (!TextUtil.isEmpty(justSetting)) {
            mSettingModel = JSONObject.parseObject(justSetting, PickOrderSettingModel::class.java)
        } else {
            // 兼容老版本缓存的数据
            mSettingModel = PickOrderSettingModel()

            val justSettingSp = mSp.getJustSetting(YH_TYPE_SP)
            if (!TextUtil.isEmpty(justSettingSp)) {
                // 验货类型
                mSettingModel?.yanhuoTypeEnum = JSONObject.parseObject(justSettingSp, YanhuoTypeEnum::class.java)
            }
            mSettingModel?.isZhuScan = mSp.getJustSettingBoolean("zhuYanhuo", false)

            val justSetting1 = mSp.getJustSetting("sortEnum")
            if (!StringUtil.isEmpty(justSetting1)) {
                // 排序方式
                mSettingModel?.sortEnum = JSONObject.parseObject(justSetting1, PeidanSortEnum::class.java)
            }
        }

        // With compulsory inspection, a stored NONE type is replaced by SKUID at startup.
        if (UserConfigManager.isCompulsionInspection) {
            if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) {
                mSettingModel?.yanhuoTypeEnum = YanhuoTypeEnum.SKUID
            }
        }

        mSettingModel?.let {
            mAdapter.setSettingModel(it, true)
        }

        // 隐藏已配完
        mShowAllItemsSlide.setState(mSettingModel?.isHidePickedGoods ?: false, false)

        // 排序
        mSortBtn.text = mSettingModel?.sortEnum?.tag ?: "库存仓位排序"

        // 子扫按钮是否显示
        mScanBtn.visibility = if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) View.GONE else View.VISIBLE

        // 输入框提示文字
        mSearchEdit.hint = if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.COMBINE) "搜索商品/组合装编码" else "搜索商品编码"

        // 验货类型(待验/已验) 配发货(销售单-已配/未配, 调拨单-待拣/已拣)
        setCheckQtyTip()
    }

    private fun initData() {
        // The model comes from the intent extra, or else from DataControllerManager.passData; with
        // neither, the activity finishes.
        val dataIntent = intent.getSerializableExtra("PickOrderActivity")
        mData = dataIntent as? DeliverIntentModel
        if (mData == null) {
            mData = DataControllerManager.getInstance().passData as? DeliverIntentModel
        }

        if (mData == null) {
            finish()
            return
        }

        mPickOrderTypeEnum = mData?.pickOrderTypeEnum!!

        // 标题
        initTitleLayout(if (mPickOrderTypeEnum == PickOrderTypeEnum.SALE_ORDER) "配发货" else "拣货")

        // 单据类型
        mAdapter.setHandleTypeEnum(mPickOrderTypeEnum)

        // 精细化管理开通
        mIsPackActivated = WarehouseManager.findWarehousePackActivated(
            mData?.drpSkusModel?.wmsCoId,
            mData?.drpSkusModel?.wmsCoName
        )

        // 调拨单 & 精细化
        if (mPickOrderTypeEnum == PickOrderTypeEnum.TRANSFER_ORDER) {
            // Transfer orders never take the pack-activated path and cannot print.
            mIsPackActivated = false
            mPrintBtn.visibility = View.GONE
        }

        // 确定按钮文字
        mCommitBtn.text = if (mPickOrderTypeEnum == PickOrderTypeEnum.SALE_ORDER) if (!mIsPackActivated) "确认发货" else "完成配货" else "完成拣货"

        //从sp拿验货数据
        initYanhuoObject()
        mAdapter.setNewData(mData?.drpSkusModel?.skus)

        // 仓库名称
        mWmsText.text = mData?.wareHouseEntity?.wmsCoName

        // checkQty sums checkedQty over all skus for the total label, and initQty keeps each
        // starting checkedQty for doResetPick.
        var checkQty = 0
        combineMap.clear()
        mData?.drpSkusModel?.skus?.forEach { skuCheckModel ->
            checkQty += skuCheckModel.checkedQty

            // 当前订单没有缓存
            if(pickOrderObject==null || !pickOrderObject!!.containsKey(skuCheckModel.ioiId)){
                skuCheckModel.check_show_modify_qty = skuCheckModel.checkedQty.toString()
            }
            skuCheckModel.initQty = skuCheckModel.checkedQty.toString()

            // 是否有组合装
            if (StringUtil.isNotEmpty(skuCheckModel.showCombineSkuId)) {
                combineMap.let {
                    // combineMap groups skus by lowercased showCombineSkuId, so CB01 and cb01
                    // share one list; a list is created and stored the first time its key is seen.
                    val combineSkus = if (it.containsKey(skuCheckModel.showCombineSkuId.lowercase())) {
                        combineMap[skuCheckModel.showCombineSkuId.lowercase()]
                    } else {
                        ArrayList<SkuCheckModel>().apply { it[skuCheckModel.showCombineSkuId.lowercase()] = this }
                    }
                    combineSkus?.add(skuCheckModel)
                }
            }
        }

        // 商品总数
        mTotalQtyText.text = checkQty.toString()

        // 隐藏已拣完的商品
        if (mSettingModel?.isHidePickedGoods == true) notifyShowOrHideItem()

        // 重新计算数量
        calculateCheckQty()

        // 设置验货提示文字[发/验] [共/调拨] [商品总数i/商品总数ii]
        setCheckQtyTip()

    }

    private fun doResetPick() {
        // In NONE mode, reset restores check_show_modify_qty to initQty; in other modes it zeroes
        // allocated_qty and drops the order's cached entry. The calculateCheckQty call afterwards
        // writes the reset values back to the store through addYanHuoQtyToSp.
        val tag = if (mPickOrderTypeEnum == PickOrderTypeEnum.SALE_ORDER) {
            if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) "配货" else "验货"
        } else "拣货"
        JhtDialog(this).setType(JhtDialog.TYPE.CONFIRM)
            .setSureText("重置")
            .setSureTextColor(Color.parseColor("#507CF7"))
            .setContent("确认重置本次${tag}？")
            .setOnSureClickListener {
                mData?.drpSkusModel?.skus?.forEach { item ->
                    if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) {
                        item.check_show_modify_qty = item.initQty
                    } else {
                        item.allocated_qty = "0"
                        removeCurYanhuoObject()
                    }
                }

                notifyShowOrHideItem()

                // 重新计算数量
                calculateCheckQty()

                playEnd()
            }.show()
    }

    private fun doCancelPickOrder() {
        // Without the menu permission, nothing is shown.
        if (!MenuConfigManager.isMenuPermissions(supportFragmentManager, "@单据-出库单-取消配货")) return
        JhtDialog(this).setType(JhtDialog.TYPE.CONFIRM)
            .setSureText("取消配货")
            .setSureTextColor(Color.parseColor("#FF5F5F"))
            .setContent("确认取消本次配货？")
            .setOnSureClickListener {
                // doCancelPickOrderSuccess runs when mHelperCommitListener receives
                // CANCEL_PICK_ORDER_SUCCESS.
                mRequestHelper?.cancelPickOrder(mData?.drpSkusModel?.ioId)
            }.show()
    }

    /**
     * Drops the cached progress, asks order lists to refresh, and returns RESULT_OK before
     * closing.
     */
    private fun doCancelPickOrderSuccess() {
        removeCurYanhuoObject()
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH)
        setResult(RESULT_OK)
        dismissProgress()
        showToast("取消配货成功")
        finish()
    }

    private fun removeCurYanhuoObject(){
        // 查看当前单号是否已缓存、如果缓存就移除再缓存
        pickObject.let {
            // Does nothing when no store was loaded; otherwise it removes the orderId entry and
            // rewrites the whole store string.
            if(pickObject!=null ){
                pickObject?.remove(mData?.drpSkusModel?.orderId)
                mSp.addJustSetting("yanHuoObjectStr", pickObject?.toJSONString() )
            }
        }
    }

    private fun getSkusByIId(iId: String?) {
        // cusId falls back to "0", and a null iId sends no request.
        val cusId = mData?.drpSkusModel?.cusId ?: "0"
        iId?.let {
            mRequestHelper?.getSkusByIId(it, cusId, mData?.drpSkusModel?.wmsCoId ?: "")
        }
    }

    /**
     * 改码发货 - 确认
     */
    private fun doChangeSkus(selectedData: List<SkuCheckModel>) {
        // Request body: the order's ioId, the original row's ioiId, and items [{skuId, qty}],
        // where qty is each selected sku's checkedQty. Each selected sku also gets stock copied
        // from stockQty and a remark naming the original properties and skuId.
        val args = JSONArray()
        selectedData.forEach {
            it.stock = it.stockQty
            it.remark = "原商品:${mAdapter.getItem(mChangeSkuPosition)?.propertiesValue};原编码:${mAdapter.getItem(mChangeSkuPosition)?.skuId}"

            val arg = JSONObject()
            arg["skuId"] = it.skuId
            arg["qty"] = it.checkedQty
            args.add(arg)
        }
        val param = JSONObject()
        param["ioId"] = mData?.drpSkusModel?.ioId
        param["ioiId"] = mAdapter.getItem(mChangeSkuPosition)?.ioiId
        param["items"] = args

        mRequestHelper?.postSwitchSkus(param, selectedData)
    }

    private fun afterChangeSkusSuccess(selectedData: List<SkuCheckModel>) {
        // 修改当前数量
        setResult(RESULT_OK)
        // Each selected quantity is moved off the original row. Example: checkedQty 5 and
        // check_show_modify_qty 5, with selections of 2 and 1, leave 2 and 2; had
        // check_show_modify_qty been 1, it would clamp to 0. initQty and qty then follow the new
        // checkedQty.
        mAdapter.data[mChangeSkuPosition].apply {
            selectedData.forEach { selected ->
                this.checkedQty -= selected.checkedQty
                this.check_show_modify_qty = (StringUtil.toInt(this.check_show_modify_qty) - selected.checkedQty).toString()
                if (StringUtil.toInt(this.check_show_modify_qty) < 0) this.check_show_modify_qty = "0"
            }
            this.initQty = "$checkedQty"
            this.qty = "$checkedQty"
        }
        // 添加到列表
        mAdapter.addData(mChangeSkuPosition + 1, selectedData)
        // 添加到数据集中
        selectedData.forEach {
            // New rows appear right after the original in the adapter but are appended to the end
            // of mData skus, skipping any already present there.
            if (mData?.drpSkusModel?.skus?.contains(it) != true) {
                mData?.drpSkusModel?.skus?.add(it)
            }
        }
        mAdapter.notifyDataSetChanged()
        calculateCheckQty()
    }

    private fun showGoodsDialog(colorSkusModels: ArrayList<ColorSkusModel>) {
        val item = mAdapter.getItem(mChangeSkuPosition)
        mDialogHelper?.showGoodsDialog(colorSkusModels, item, mSettingModel?.yanhuoTypeEnum)
    }

    /**
     * The previous settings are copied by a JSON round trip, so they can still be compared after
     * mSettingModel is replaced. A changed yanhuoTypeEnum resets the tip, recomputes the total
     * from the other count field and refreshes the list. A change of isForceScanMode alone only
     * refreshes the adapter. The new model is saved in every case.
     */
    private fun doPickSetting(settingModel: PickOrderSettingModel) {
        // 新改旧 - 旧数据
        val oldSettingModel = JSONObject.parseObject(JSONObject.toJSONString(this.mSettingModel), PickOrderSettingModel::class.java)

        this.mSettingModel = settingModel

        settingModel?.let {
            // 子扫按钮是否显示
            mScanBtn.visibility = if (it.yanhuoTypeEnum == YanhuoTypeEnum.NONE) View.GONE else View.VISIBLE
            // 切换了验货/配货 -> 清空商品数量, 设置已拣完自动隐藏, 强制扫描
            if (oldSettingModel.yanhuoTypeEnum != it.yanhuoTypeEnum) {
                // 重新设置实拣/实发提示
                setCheckQtyTip()
                // 重新计算商品件数 & 商品款数
                calculateCheckQty()
                if (it.isHidePickedGoods) {
                    notifyShowOrHideItem()
                } else {
                    mAdapter.setSettingModel(it, true)
                }
            } else if (oldSettingModel.isForceScanMode != it.isForceScanMode) {
                // 强制扫描
                mAdapter.setSettingModel(it, true)
            }
        }
        // 输入框提示文字
        mSearchEdit.hint = if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) {
            "搜索商品编码，支持模糊搜索商品编码"
        } else if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.COMBINE) {
            "搜索商品/组合装编码"
        } else {
            "搜索商品编码"
        }

        // 缓存验货设置
        cacheLocalPickSetting()
    }

    private fun cacheLocalPickSetting() {
        // Stores the whole model as JSON under the key that initSettingModel reads first.
        mSp.addJustSetting("pick_order_setting", JSONObject.toJSONString(mSettingModel))
    }

    /**
     * Closes any open swipe menu, then rebuilds the adapter data from the full mData list using
     * the current search text. Without hiding, it is a case-insensitive skuId filter, or the full
     * list for empty text; with hiding, it also excludes rows where needShowFlag is true, the same
     * rule doSearch applies.
     */
    private fun notifyShowOrHideItem() {
        val viewCache = SwipeMenuLayout.getViewCache()
        viewCache?.quickClose()

        val key = mSearchEdit.text.toString()

        mSettingModel?.let {
            mAdapter.setSettingModel(it, false)
        }

        // 模糊查询
        if (mSettingModel != null && !mSettingModel!!.isHidePickedGoods) {
            if (key.isEmpty()) {
                mAdapter.setNewData(mData?.drpSkusModel?.skus)
            } else {
                mAdapter.setNewData(mData?.drpSkusModel?.skus?.filter { it.skuId.lowercase().contains(key.lowercase()) })
            }
            return
        }

        val filtered = ArrayList<SkuCheckModel>()
        mData?.drpSkusModel?.skus?.forEach { it ->
            if (!mAdapter.needShowFlag(it) && (key.isEmpty() || it.skuId.lowercase().contains(key.lowercase()))) filtered.add(it)
        }
        mAdapter.setNewData(filtered)
    }

    private fun doSort(sortItem: String) {
        mSortBtn.text = sortItem
        // An unrecognised tag still changes the button text but leaves sortEnum as it was, so the
        // request uses the stored enum's tag.
        if (sortItem == PeidanSortEnum.SORT_BY_STOCK.tag) {
            mSettingModel?.sortEnum = PeidanSortEnum.SORT_BY_STOCK
        } else if (sortItem == PeidanSortEnum.SORT_BY_IID.tag) {
            mSettingModel?.sortEnum = PeidanSortEnum.SORT_BY_IID
        } else if (sortItem == PeidanSortEnum.SORT_BY_BIN.tag) {
            mSettingModel?.sortEnum = PeidanSortEnum.SORT_BY_BIN
        }

        // 排序
        getSortData()

        cacheLocalPickSetting()
    }

    @SuppressLint("CheckResult")
    private fun getSortData() {
        // Without a sortEnum, nothing is requested and no progress is shown.
        val sortStr = mSettingModel?.sortEnum?.tag ?: return
        showProgress()
        // The API depends on type: in-out sale orders use beginPickInout with ioId, other sale
        // orders use beginPickOrder with orderId, and transfers use startPickAllocateOut with
        // orderId.
        if (mPickOrderTypeEnum == PickOrderTypeEnum.SALE_ORDER) {
            if (mData != null && mData!!.isInoutOrder) {
                mData?.drpSkusModel?.ioId?.let {
                    InOutApi.beginPickInout(it, sortStr).autoDispose2MainE(this).subscribe({ result ->
                        afterSort(result)
                    }) { err ->
                        dismissProgress()
                        JhtDialog.showError(this, err.message)
                    }
                }
            } else {
                mData?.drpSkusModel?.orderId?.let {
                    SaleOrderApi.beginPickOrder(it, sortStr).autoDispose2MainE(this).subscribe({ result ->
                        afterSort(result)
                    }) { err ->
                        dismissProgress()
                        JhtDialog.showError(this, err.message)
                    }
                }
            }
        } else {
            mData?.drpSkusModel?.orderId?.let {
                TransferApi.startPickAllocateOut(it, sortStr).autoDispose2MainE(this).subscribe({ result ->
                    afterSort(result)
                }) { err ->
                    dismissProgress()
                    JhtDialog.showError(this, err.message)
                }
            }
        }
    }

    private fun afterSort(result: Any) {
        dismissProgress()

        // Only the order of the response is used, so local counts survive. Each local sku whose
        // ioiId appears gets sort set to its response index, and the removal from the map keeps
        // the first index if an ioiId repeats. Local skus missing from the response keep their old
        // sort value. Example: a response B, A gives B.sort 0 and A.sort 1, so B comes first.
        val map = mData?.drpSkusModel?.skus?.map { ioiItems ->
            Pair(ioiItems.ioiId, ioiItems)
        }?.toMap(HashMap<String, SkuCheckModel>())

        (result as DeliverIntentModel).drpSkusModel.skus.forEachIndexed { index, ioiItems ->
            map?.get(ioiItems.ioiId)?.sort = index
            map?.remove(ioiItems.ioiId)
        }

        // 按接口返回的顺序排列
        mData?.drpSkusModel?.skus?.sortWith(Comparator { a, b -> a.sort.compareTo(b.sort) })

        mAdapter.setNewData(mData?.drpSkusModel?.skus)
    }

    /**
     * 设置验货数量
     */
    private fun calculateCheckQty() {
        // Sums check_show_modify_qty in NONE mode and allocated_qty otherwise. Example: allocated
        // 2 and 3 show 5. isZeroCheckQty later reads this label, and each call also rewrites the
        // cache.
        var qty = 0
        var skus: Int
        mData?.drpSkusModel?.skus?.forEach {
            skus = if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) StringUtil.toInt(it.check_show_modify_qty) else StringUtil.toInt(it.allocated_qty)
            qty += skus
        }

        mCheckQtyText.text = qty.toString()
        //缓存当前已操作的验货数据
        addYanHuoQtyToSp()
    }

    private fun setCheckQtyTip() {
        // Labels depend on order type and, for sale orders, on whether the mode is NONE.
        if (mPickOrderTypeEnum == PickOrderTypeEnum.SALE_ORDER) {
            mCheckQtyTipText.text = if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) "发" else "验"
            mTotalNameTipText.text = "共"
            findViewById<TextView>(R.id.tv_tip1).text = "仅显示未配"
        } else {
            mCheckQtyTipText.text = "已拣"
            mTotalNameTipText.text = "调拨"
            findViewById<TextView>(R.id.tv_tip1).text = "仅显示未拣"
        }
    }

    private fun initPrintHelperObj() {
        // Created once and reused by printing and by the long-press printer dialog.
        if (mPrintHelper == null)
            mPrintHelper = PrintManager(this, PrintTypeEnum.PRINT_ALLOCATEORDER)
    }

    private fun printIoOrder() {
        initPrintHelperObj()
        mPrintHelper?.printOrder(mData?.drpSkusModel?.ioId)
    }

    private fun gotoScanActivity() {
        CaptureActivity.startActivity(this, "js", CaptureActivity.REQUEST_CODE_SCAN)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scanned text is shown in the visible field and searched as scan input, so it skips
        // fuzzy matching.
        if (requestCode == CaptureActivity.REQUEST_CODE_SCAN && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            val text = data!!.getStringExtra("text")
            mSearchEdit.setText(text)
            text?.let { doEditSearch(it, true) }
        }

        // A successful return from the print request retries printing.
        if (requestCode == PrintManager.PRINT_REQUEST && resultCode == RESULT_OK) {
            printIoOrder()
        }
    }

    companion object {
        const val TAG = "PickOrderActivity"

        /**
         * Event keys matched against the from argument in mHelperCommitListener.
         */
        const val SKUS_SORT = "商品排序"
        const val GET_SKUS = "获取款信息"
        const val GET_L_ID = "快递单号"
        const val CHANGE_SKUS_REQUEST = "改码发送请求"
        const val CHANGE_SKUS_SUCCESS = "改码成功"
        const val RESET_PICK = "重置配货"
        const val PICK_SETTING = "验货设置"
        const val CANCEL_PICK_ORDER_REQUEST = "取消配货发送请求"
        const val CANCEL_PICK_ORDER_SUCCESS = "取消配货成功"

        @JvmStatic
        fun startActivity(
            activity: AppCompatActivity,
            deliverIntentModel: DeliverIntentModel?,
            isPartSentOrder: Boolean,
            requestCode: Int
        ) {
            val intent = Intent(activity, PickOrderActivity::class.java)
            intent.putExtra("isPartSentOrder", isPartSentOrder)
            // Without a model, no extra is added and initData falls back to DataControllerManager.
            deliverIntentModel?.let {
                intent.putExtra("PickOrderActivity", it)
            }
            // -1 means no result is wanted; any other code starts for a result.
            if (requestCode == -1) {
                activity.startActivity(intent)
            } else {
                activity.startActivityForResult(intent, requestCode)
            }
        }
    }

    /**
     * 通用事件监听器
     */
    private val mHelperCommitListener = OnCommitListener { data, from ->
        when (from) {
            // 重置配货
            RESET_PICK -> doResetPick()
            // 商品排序
            SKUS_SORT -> doSort(data as String)
            // 快递单号
            GET_L_ID -> {
                // The received value is stored as lid, and doCommit runs again with it.
                mData?.drpSkusModel?.apply {
                    this.lid = data as String
                }
                doCommit()
            }
            // 获取款信息
            GET_SKUS -> showGoodsDialog(data as ArrayList<ColorSkusModel>)
            // 改码发送请求
            CHANGE_SKUS_REQUEST -> doChangeSkus(data as List<SkuCheckModel>)
            // 改码成功
            CHANGE_SKUS_SUCCESS -> afterChangeSkusSuccess(data as List<SkuCheckModel>)
            // 验货设置
            PICK_SETTING -> doPickSetting(data as PickOrderSettingModel)
            // 取消配货发送请求
            CANCEL_PICK_ORDER_REQUEST -> doCancelPickOrder()
            // 取消配货成功
            CANCEL_PICK_ORDER_SUCCESS -> doCancelPickOrderSuccess()
        }
    }

    /**
     * Loads the store, drops order entries whose cacheDate is more than 4 days from now according
     * to DateUtil.getDiscrepantDays, and copies isSelected, allocated_qty and
     * check_show_modify_qty into skus whose ioiId has an entry. Without a stored string, an empty
     * store is created. When drpSkusModel exists, pickOrderObject ends non-null.
     */
    private fun initYanhuoObject() {
        mData?.drpSkusModel?.let {
            val justSetting = mSp.getJustSetting("yanHuoObjectStr")
            if(!StringUtil.isEmpty(justSetting)){
                pickObject= JSONObject.parseObject(justSetting)

                //移除缓存超过4天的验货数据
                pickObject?.apply {
                    val removeKeys = keys?.filter {
                        val obj= this.getJSONObject(it)
                        if(obj!=null && obj.containsKey("cacheDate")){
                            val discrepantDays = DateUtil.getDiscrepantDays(obj.getString("cacheDate"), DateUtil.getNowDateStr())
                            discrepantDays > 4  // 超过4天移除
                        }else{
                            false
                        }
                    }?.toList()
                    if (removeKeys != null) {
                        // Removing names from the key set removes those entries from the JSON
                        // object itself.
                        keys?.removeAll(removeKeys)
                    }
                }

                if( pickObject!= null && pickObject!!.containsKey(it.orderId)){//当前订单有缓存验货数据
                    pickOrderObject  = pickObject?.getJSONObject(mData?.drpSkusModel?.orderId)

                    //赋值给订单
                    pickOrderObject?.apply {
                        mData?.drpSkusModel?.skus?.forEach { item ->
                            if(pickOrderObject!!.containsKey(item.ioiId)){
                                var orderobj= pickOrderObject!!.getJSONObject(item.ioiId)
                                item.isSelected =orderobj.getBoolean("isSelected") //是否标记为已验
                                item.allocated_qty =orderobj.getString("allocated_qty") //已拣数
                                item.check_show_modify_qty =orderobj.getString("check_show_modify_qty") //发货数
                            }
                        }
                    }
                }
            }else{
                pickObject= JSONObject()
            }

            if(pickOrderObject==null){
                pickOrderObject = JSONObject()
            }
        }
    }

    /**
     * 缓存最新拣货数
     */
    private fun addYanHuoQtyToSp(){
        // Writes each sku's three fields under its ioiId and stamps cacheDate, so expiry counts
        // from the last change. The whole store is saved only when orderId is present. Example:
        // orderId maps to {ioiId: {allocated_qty: 2, check_show_modify_qty: 5, isSelected: false},
        // cacheDate}.
        mData?.drpSkusModel?.apply {
            this.skus?.forEach { it ->
                var obj=JSONObject()
                obj["check_show_modify_qty"]=it.check_show_modify_qty
                obj["allocated_qty"]=it.allocated_qty
                obj["isSelected"]=it.isSelected
                pickOrderObject?.put(it.ioiId, obj)
            }
            var orderId= mData?.drpSkusModel?.orderId
            orderId?.let {
                //加上时间 用于删除
                pickOrderObject?.put("cacheDate",DateUtil.getNowDateStr())

                pickObject?.put(it,pickOrderObject)
                mSp.addJustSetting("yanHuoObjectStr", pickObject?.toJSONString() )
            }
        }
        Timber.d("--------------------------------------------")
        Timber.d(pickObject?.toJSONString())
        Timber.d("--------------------------------------------")
    }

    private fun doCommit() {
        // Pack-activated orders end locally: after confirmation the cache is cleared and the order
        // list opens, with no request sent.
        if (mIsPackActivated) {
            JhtDialog.showConfirm(this,"确认完成配货？"){
                //开了精细化完成后移除缓存验货数据
                removeCurYanhuoObject()
                showToast("配货完成，因开通了库存精细化管理，请到ERP发货")
                gotoOrderList()
            }
            return
        }

        // Zero is read from the displayed total, so it reflects the last calculateCheckQty.
        val isZeroCheckQty = isZeroCheckQty()
        // Transfer orders end with endAllocatePickOrder. A zero count in a checking mode asks
        // first, while NONE mode sends directly.
        if (mPickOrderTypeEnum == PickOrderTypeEnum.TRANSFER_ORDER) {
            // 0拣货提示
            if (mSettingModel?.yanhuoTypeEnum != YanhuoTypeEnum.NONE && isZeroCheckQty) {
                JhtDialog(this).setType(JhtDialog.TYPE.CONFIRM)
                    .setContent("当前拣货数量为0，是否确认直接拣货?")
                    .setCancelText("继续拣货")
                    .setSureText("确认拣货")
                    .setOnSureClickListener {
                        mRequestHelper?.endAllocatePickOrder(owner = this@PickOrderActivity, mData?.drpSkusModel, isZeroCheckQty, mSettingModel) { _, _ ->
                            showToast("完成拣货")
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }.hideCloseBtn().show()
            } else {
                mRequestHelper?.endAllocatePickOrder(owner = this@PickOrderActivity, mData?.drpSkusModel, isZeroCheckQty, mSettingModel) { _, _ ->
                    showToast("完成拣货")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            return
        }

        // For sale orders, a zero count goes to doZeroEndPickOrder. Otherwise, skus not fully
        // handled (per getPartSentSkus) lead to the split-delivery dialog when both user flags
        // allow it, or else to the normal confirmation.
        if (isZeroCheckQty) {
            // 0配货发货提示
            doZeroEndPickOrder()
        } else {
            val partSentSkus: ArrayList<SkuCheckModel>? = mDataHelper?.getPartSentSkus(mSettingModel, mData?.drpSkusModel?.skus)
            if (isSupperVersionAndCanSplitOrder()) {
                // 支持分批发货提示 & 没发货完成的商品
                if (partSentSkus!!.size > 0) {
                    showPartSentPickDialog(partSentSkus)
                    return
                }
            }
            // 配货发货提示
            doNormalPickOrder(partSentSkus!!)
        }
    }

    private fun doZeroEndPickOrder() {
        // Scan-based check types refuse a zero completion.
        if (mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.UNICODE || mSettingModel?.yanhuoTypeEnum == YanhuoTypeEnum.FUZHUMA) {
            showToast("请扫描验货")
            return
        }

        mDialogHelper?.showZeroCheckDialog { _, _ ->
            endPickOrder(isPartSent = false, isZeroCheck = true)
        }
    }

    private fun doNormalPickOrder(partSentSkus: ArrayList<SkuCheckModel>) {
        // Short skus here are sent as a normal completion, after a confirmation saying the rest
        // will leave the order.
        if (partSentSkus.size > 0) {
            JhtDialog.showConfirm(this, "当前配货数小于待发数，剩余待配货商品将从订单中删除，是否确认发货？") {
                endPickOrder(isPartSent = false, isZeroCheck = false)
            }
        } else {
            endPickOrder(isPartSent = false, isZeroCheck = false)
        }
    }

    private fun showPartSentPickDialog(partSentSkus: ArrayList<SkuCheckModel>) {
        // Only the dialog key 分批发货 makes the request a split delivery.
        mDialogHelper?.showConfirmPartSentDialog(mSettingModel?.yanhuoTypeEnum, partSentSkus, isPartSentOrder) { _, key ->
            endPickOrder(isPartSent = (key == "分批发货"), isZeroCheck = false)
        }
    }

    /**
     * 验货-发货/配货
     * @param isPartSent 是否分批发货
     * @param isZeroCheck 是否 0配货
     */
    private fun endPickOrder(isPartSent: Boolean, isZeroCheck: Boolean) {
        mRequestHelper?.endPickOrder(mData?.drpSkusModel, mSettingModel, isPartSent, isZeroCheck) { any, key ->
            if (key == "发货完成") {
                any as SentResultModel
                //发货完成移除缓存验货数据
                removeCurYanhuoObject()
                // refresh
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH)
                setResult(Activity.RESULT_OK)
                // to sentSuccessActivity
                any.wmsCoId = mData?.drpSkusModel?.wmsCoId
                val intent = Intent(this, SentSuccessActivity::class.java)
                // Status becomes sent when nothing remains. Example: totalItemsQty 10 and
                // curSentQty 10 give 0, so sent; curSentQty 6 leaves the status without that
                // value.
                any.status = if (StringUtil.toInt(any.totalItemsQty) - StringUtil.toInt(any.curSentQty) == 0) "sent" else ""
                intent.putExtra("SentResultModel", any)

                startActivityAni(intent)
                finish()
            } else {
                any as SentResultModel.FailedMsg
                // Failures of type 1 open the lcId dialog; others show their message.
                if (any.type == 1) {
                    mDialogHelper?.showLcIdDialog(any)
                } else {
                    JhtDialog.showError(this, any.msg)
                }
            }
        }
    }

    private fun isSupperVersionAndCanSplitOrder(): Boolean {
        return UserConfigManager.getVersionIsSupper() && UserConfigManager.getIsSplitDeliveries()
    }

    private fun isZeroCheckQty(): Boolean {
        return StringUtil.toInt(mCheckQtyText.text.toString()) == 0
    }

    override fun onDestroy() {
        super.onDestroy()

        // The helpers are dropped and the shared pass-through data is cleared, so a later start
        // without an intent model finds nothing.
        mRequestHelper = null
        mDataHelper = null
        mDialogHelper = null

        DataControllerManager.getInstance().clear()
    }

    private fun gotoOrderList() {
        val intent = Intent()
        // Broadcasts a jump to the ALL order tab, then opens MainActivity and closes this screen.
        intent.action = ActionConstant.ACTION_MAIN_JUMP_ORDER
        intent.putExtra("orderTabEnum", OrderTabEnum.ALL)
        LocalBroadcasts.sendLocalBroadcast(intent)
        startActivityAni(Intent(this, MainActivity::class.java))
        finish()
    }

}
