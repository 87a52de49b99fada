/*
 * Shows a dialog for changing the price of one SKU or of a batch of colour groups of SKUs, working
 * on cost prices when OrderType.isUserCostPrice() is true and on sale prices otherwise. The two
 * factories check permission, keep each SKU's original price, and pass the data through the
 * arguments Bundle. initView wires the focus listeners and two TextWatchers before initData works
 * out min/max price ranges on a computation thread and fills the fields. The watchers keep the
 * discount and new-price fields in step through shared StringBuilders. Each watcher detaches the
 * other before writing, so an edit does not bounce back. The confirm button turns the entered
 * values into a nested price map and hands it to Callback.
 */
package com.tortarel.juhuotong.speed.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.jakewharton.rxbinding4.view.clicks
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.formatNumberPrice4Set
import com.tortarel.juhuotong.speed.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

/**
 * 功能描述：批量改价/单款改价
 *
 */

class DFModifyPrice : DFBase() {

    /**
     * Falls back to true when the argument is absent; the single-model factory writes false and
     * the list factory writes true.
     */
    private val isList by lazy { arguments?.getBoolean("isList", true) ?: true }
    /**
     * An empty SkuCheckModel is used when no "model" argument exists, which is the case in list
     * mode.
     */
    private val model by lazy { (arguments?.getSerializable("model") ?: SkuCheckModel()) as SkuCheckModel }
    private val list by lazy { (arguments?.getSerializable("list") ?: arrayListOf<ColorSkusModel>()) as ArrayList<ColorSkusModel> }
    private val propertiesValue by lazy { arguments?.getString("propertiesValue") ?: "" }

    /**
     * Each view is resolved lazily through requireView, so it may only be touched once the
     * fragment's view exists; initView is the first place they are used.
     */
    private val mTitleTv by lazy { requireView().findViewById<TextView>(R.id.title_tv) }//标题
    private val mSkuInfoTv by lazy { requireView().findViewById<TextView>(R.id.sku_info_tv) }//款号/款名信息
    private val mPriceTv by lazy { requireView().findViewById<TextView>(R.id.price_tv) }//售价
    private val mCostPriceStrTv by lazy { requireView().findViewById<TextView>(R.id.cost_price_str_tv) }//售价还是采购价的标题
    private val mCostPriceTv by lazy { requireView().findViewById<TextView>(R.id.cost_price_tv) }//售价/采购价
    private val mDiscountEt by lazy { requireView().findViewById<CleanEditText>(R.id.discount_et) }//折扣输入框
    private val mNewPriceEt by lazy { requireView().findViewById<CleanEditText>(R.id.new_price_et) }//新价格输入框
    private val mCancelTv by lazy { requireView().findViewById<TextView>(R.id.cancel_tv) }//取消
    private val mEnsureTv by lazy { requireView().findViewById<TextView>(R.id.ensure_tv) }//确定
    private var callback: Callback? = null
    /**
     * Result passed to Callback. The outer key is a colour in list mode or the SKU id in single
     * mode. Each inner map goes from SKU id to a new price string. It is cleared and rebuilt on
     * every confirm that has changes.
     */
    private val cacheInfoMap = hashMapOf<String, HashMap<String, String>>()

    /**
     * Running min/max of the original price, either costPriceOrigin or basePrice. They start at
     * the Int extremes so the first SKU always replaces them. They drive the price row and every
     * discount calculation.
     */
    private val minSb = StringBuilder("2147483647")
    private val maxSb = StringBuilder("-2147483648")
    /**
     * Current new-price range. setNewPriceSb overwrites it whenever either input changes, and
     * confirm reads it to build the summary price.
     */
    private val newMinSb = StringBuilder("2147483647")
    private val newMaxSb = StringBuilder("-2147483648")
    /**
     * Snapshot of the starting new-price range, taken in initData. Confirm compares newMin/newMax
     * with it to tell whether anything changed, and both watchers fall back to it when a field is
     * emptied.
     */
    private val oldMinSb = StringBuilder("0")
    private val oldMaxSb = StringBuilder("0")
    /**
     * Range of costPriceOrigin, stored unformatted and shown in the cost row only when the
     * cost-price permission flag is on.
     */
    private val minCostPriceSb = StringBuilder("2147483647")
    private val maxCostPriceSb = StringBuilder("-2147483648")

    /**
     * Passed to NumberUtils.div in every discount/price ratio.
     */
    private val MAX_LENGTH = 5
    /**
     * Digit argument given to formatNumber for displayed prices and discounts.
     */
    private val SHOW_MAX_LENGTH = 4
    /**
     * Configured decimal places for new prices. It is used both to format computed prices and to
     * reject extra typed decimals.
     */
    private val mPriceMaxDotLength = UserConfigManager.getSkuPriceDot()

    /**
     * Focus flags limit the decimal-length and maximum checks to text typed into a focused field,
     * so values the code writes into an unfocused field are not cut.
     */
    private var mDiscountHasFocus = false
    private var mPriceHasFocus = false
    private lateinit var mDiscountTw :TextWatcher
    private lateinit var mNewPriceTw :TextWatcher
    /**
     * Set when either original price bound is zero. The discount field is then disabled and shows
     * "-", and the price watcher derives no discount, so no ratio is taken against a zero price.
     */
    private var mIsDiscountNull = false

    companion object {
        @JvmStatic
        fun newInstance(model: SkuCheckModel, callback: Callback): DFModifyPrice? {
            if (!checkPermission()) {
                return null
            }
            val bundle = Bundle()
            val dfModifyPrice = DFModifyPrice()
            if (OrderType.isUserCostPrice()) {
                if (model.costPriceOrigin == null) {
                    model.costPriceOrigin = model.costPrice
                }
            } else {
                if (model.cusPrice == null) {
                    model.cusPrice = model.price
                }
            }
            bundle.putSerializable("model", model)
            bundle.putString("propertiesValue", model.propertiesValue)
            bundle.putBoolean("isList", false)
            dfModifyPrice.arguments = bundle
            dfModifyPrice.setCallback(callback)
            return dfModifyPrice
        }

        @JvmStatic
        fun newInstance(colorSkusModelList: java.util.ArrayList<ColorSkusModel>, callback: Callback): DFModifyPrice? {
            if (!checkPermission()) {
                return null
            }
            val bundle = Bundle()
            val dfModifyPrice = DFModifyPrice()
            colorSkusModelList.forEach {
                it.skus.forEach { dataItem ->
                    if (OrderType.isUserCostPrice()) {
                        if (dataItem.costPriceOrigin == null) {
                            dataItem.costPriceOrigin = dataItem.costPrice
                        }
                    } else {
                        if (dataItem.cusPrice == null) {
                            dataItem.cusPrice = dataItem.price
                        }
                    }
                }
            }
            bundle.putSerializable("list", colorSkusModelList)
            bundle.putString("propertiesValue", "")
            bundle.putBoolean("isList", true)
            dfModifyPrice.arguments = bundle
            dfModifyPrice.setCallback(callback)
            return dfModifyPrice
        }

        /**
         * In cost mode it checks the cost-price permission, otherwise the sale-price permission,
         * and shows a toast when access is denied. The result alone decides whether newInstance
         * builds a dialog.
         */
        private fun checkPermission(): Boolean {
            if (OrderType.isUserCostPrice()) {
                val isShowCostPrice = UserConfigManager.getIsShowCostPrice()
                if (!isShowCostPrice) {
                    ToastUtil.getInstance().showToast("您没有查看成本价的权限，可以联系管理员开通")
                }
                return isShowCostPrice
            }
            val isShowSalePrice = UserConfigManager.getIsShowSalePrice()
            if (!isShowSalePrice) {
                ToastUtil.getInstance().showToast("您没有查看销售价的权限，可以联系管理员开通")
            }
            return isShowSalePrice
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun createView(): Int {
        return R.layout.midm_df_modify_price
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback is dropped with the view, so a confirm arriving after destruction reaches
        // no listener.
        this.callback = null
    }

    override fun setDialogParams(window: Window) {
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun setOutClick() {
        // Touches outside the dialog are ignored, so only cancel or confirm close it.
        this.dialog?.setCanceledOnTouchOutside(false)
    }

    override fun initView(view: View) {
        if (OrderType.isUserCostPrice()) {
            //成本价模式下不显示售价/采购价标题及价格
            mCostPriceStrTv.setNewVisibility(View.GONE)
            mCostPriceTv.setNewVisibility(View.GONE)
        } else {
            mCostPriceStrTv.setNewVisibility(View.VISIBLE)
            mCostPriceTv.setNewVisibility(View.VISIBLE)
        }
        // initEt must run first: initData removes and re-adds mDiscountTw and mNewPriceTw, and
        // those lateinit watchers would throw if they were not yet assigned.
        initEt()
        initEvent()
        initData()
    }

    private fun initData() {
        // The min/max scan runs inside map on a computation thread and writes into the shared
        // StringBuilders. The subscriber then reads them back on the main thread.
        Observable.just(isList).map {
            if (isList) {
                //合并方法
                list.forEach {
                    it.skus.forEach { model ->
                        val costPriceStr = if (OrderType.isUserCostPrice()) (model.costPriceOrigin ?: "0") else (model.basePrice ?: "0")
                        // Comparisons use the raw value, but the stored value is formatted. For
                        // example, SKU original prices 120, 80 and 150 leave minSb at 80 and maxSb
                        // at 150.
                        if (NumberUtils.compareTo(minSb.toString(), costPriceStr) > 0) {
                            minSb.clear()
                            minSb.append(costPriceStr.formatNumber(SHOW_MAX_LENGTH))
                        }
                        if (NumberUtils.compareTo(maxSb.toString(), costPriceStr) < 0) {
                            maxSb.clear()
                            maxSb.append(costPriceStr.formatNumber(SHOW_MAX_LENGTH))
                        }
                        // The new price comes from costPrice or price, the currently set value,
                        // while the factories copied the original into costPriceOrigin or
                        // cusPrice.
                        val newPriceStr = if (OrderType.isUserCostPrice()) (model.costPrice ?: "0") else (model.price ?: "0")
                        if (NumberUtils.compareTo(newMinSb.toString(), newPriceStr) > 0) {
                            newMinSb.clear()
                            newMinSb.append(newPriceStr.formatNumber(SHOW_MAX_LENGTH))
                        }
                        if (NumberUtils.compareTo(newMaxSb.toString(), newPriceStr) < 0) {
                            newMaxSb.clear()
                            newMaxSb.append(newPriceStr.formatNumber(SHOW_MAX_LENGTH))
                        }

                        val basePriceStr = (model.costPriceOrigin ?: "0")//为了获取成本价,里面有可能是采购价
                        if (NumberUtils.compareTo(minCostPriceSb.toString(), basePriceStr) > 0) {
                            minCostPriceSb.clear()
                            // Kept unformatted here; formatting to SHOW_MAX_LENGTH happens only
                            // when the cost row is filled.
                            minCostPriceSb.append(basePriceStr)
                        }
                        if (NumberUtils.compareTo(maxCostPriceSb.toString(), basePriceStr) < 0) {
                            maxCostPriceSb.clear()
                            maxCostPriceSb.append(basePriceStr)
                        }
                    }
                }
            } else {
                //一条记录的方法
                val costPriceStr = if (OrderType.isUserCostPrice()) (model.costPriceOrigin ?: "0") else (model.basePrice ?: "0")
                // A single record has no spread, so min and max of each pair are set to the same
                // value.
                minSb.clear()
                minSb.append(costPriceStr.formatNumber(SHOW_MAX_LENGTH))
                maxSb.clear()
                maxSb.append(costPriceStr.formatNumber(SHOW_MAX_LENGTH))
                val newPriceStr = if (OrderType.isUserCostPrice()) (model.costPrice ?: "0") else (model.price ?: "0")
                newMinSb.clear()
                newMinSb.append(newPriceStr.formatNumber(SHOW_MAX_LENGTH))
                newMaxSb.clear()
                newMaxSb.append(newPriceStr.formatNumber(SHOW_MAX_LENGTH))

                val basePriceStr = (model.costPriceOrigin ?: "0")//为了获取成本价,里面有可能是采购价
                minCostPriceSb.clear()
                minCostPriceSb.append(basePriceStr)
                maxCostPriceSb.clear()
                maxCostPriceSb.append(basePriceStr)
            }
        }.subscribeOn(Schedulers.computation()).autoDispose2MainE(viewLifecycleOwner).subscribe(
                {
                    val minPriceStr = minSb.toString()
                    val maxPriceStr = maxSb.toString()
                    // Both watchers are detached while the fields are filled, so these setText
                    // calls do not trigger cross-recalculation. They are attached again at the
                    // end.
                    mDiscountEt.removeTextChangedListener(mDiscountTw)
                    mNewPriceEt.removeTextChangedListener(mNewPriceTw)
                    // A zero bound would make the discount ratio divide by zero, so the discount
                    // field is disabled instead.
                    if(NumberUtils.compareTo(minPriceStr,"0")==0||NumberUtils.compareTo(maxPriceStr,"0")==0){
                        mIsDiscountNull = true
                        mDiscountEt.isEnabled = false
                        mDiscountEt.setText("-")
                    }
                    // Shows a single price when the bounds match and "min-max" otherwise.
                    if (minPriceStr == maxPriceStr) mPriceTv.text = minPriceStr.formatNumberPrice4Set()
                    else mPriceTv.text = "${minPriceStr.formatNumberPrice4Set()}-${maxPriceStr.formatNumberPrice4Set()}"
                    //成本价,为了成本价权限
                    if (UserConfigManager.getIsShowCostPrice()) {
                        val minCostPriceStr = minCostPriceSb.toString().formatNumber(SHOW_MAX_LENGTH)
                        val maxCostPriceStr = maxCostPriceSb.toString().formatNumber(SHOW_MAX_LENGTH)
                        if (minCostPriceStr == maxCostPriceStr) mCostPriceTv.text = minCostPriceStr.formatNumberPrice4Set()
                        else mCostPriceTv.text = "${minCostPriceStr.formatNumberPrice4Set()}-${maxCostPriceStr.formatNumberPrice4Set()}"
                    } else {
                        mCostPriceTv.text = "***"
                    }

                    val minNewPriceStr = newMinSb.toString().formatNumber(SHOW_MAX_LENGTH)
                    val maxNewPriceStr = newMaxSb.toString().formatNumber(SHOW_MAX_LENGTH)
                    // The starting new-price range is saved here so confirm can later detect "no
                    // change".
                    oldMinSb.clear()
                    oldMinSb.append(minNewPriceStr)
                    oldMaxSb.clear()
                    oldMaxSb.append(maxNewPriceStr)
                    // There are three cases: everything equal gives one discount and one price;
                    // one new price over a range of originals gives a discount range; otherwise
                    // both ranges are shown. Discount is new over original times 10, for example
                    // 80 over 100 gives 8.
                    if (minPriceStr == maxPriceStr && maxNewPriceStr == minNewPriceStr) {
                        if(!mIsDiscountNull) mDiscountEt.setText(NumberUtils.mul(NumberUtils.div(minNewPriceStr, MAX_LENGTH, minPriceStr), "10").formatNumber(SHOW_MAX_LENGTH))//折扣
                        mNewPriceEt.setText(minNewPriceStr)//最新价格
                    } else if (maxNewPriceStr == minNewPriceStr) {
                        // For example, a new price of 80 over originals 80–160 shows a discount of
                        // "10-5".
                        if(!mIsDiscountNull) mDiscountEt.setText("${NumberUtils.mul(NumberUtils.div(minNewPriceStr, MAX_LENGTH, minPriceStr), "10").formatNumber(SHOW_MAX_LENGTH)}-${NumberUtils.mul(NumberUtils.div(maxNewPriceStr, MAX_LENGTH, maxPriceStr), "10").formatNumber(SHOW_MAX_LENGTH)}")//折扣
                        mNewPriceEt.setText(minNewPriceStr)//最新价格
                    } else {
                        if(!mIsDiscountNull){
                            val minDiscountStr = NumberUtils.mul(NumberUtils.div(minNewPriceStr, MAX_LENGTH, minPriceStr), "10").formatNumber(SHOW_MAX_LENGTH)
                            val maxDiscountStr = NumberUtils.mul(NumberUtils.div(maxNewPriceStr, MAX_LENGTH, maxPriceStr), "10").formatNumber(SHOW_MAX_LENGTH)
                            // Collapses to one discount when both ends round to the same value.
                            val discountStr = if (NumberUtils.compareTo(minDiscountStr, maxDiscountStr) == 0) minDiscountStr else "${minDiscountStr}-${maxDiscountStr}"
                            mDiscountEt.setText(discountStr)//折扣
                        }
                        mNewPriceEt.setText("${minNewPriceStr}-$maxNewPriceStr")//最新价格
                    }
                    mDiscountEt.addTextChangedListener(mDiscountTw)
                    mNewPriceEt.addTextChangedListener(mNewPriceTw)
                },
                {
                    Timber.tag("123===").e("dfModifyPrice 价格错误")
                    // The error path also re-attaches the watchers. Removing them first keeps
                    // exactly one registration of each.
                    mDiscountEt.removeTextChangedListener(mDiscountTw)
                    mNewPriceEt.removeTextChangedListener(mNewPriceTw)
                    mDiscountEt.addTextChangedListener(mDiscountTw)
                    mNewPriceEt.addTextChangedListener(mNewPriceTw)
                }
        )
    }

    private fun initEvent() {
        mCancelTv.setOnClickListener {
            dismiss()
        }
        // The confirm handler validates input and builds the map on a computation thread. Emitting
        // false stops the subscriber from closing the dialog.
        mEnsureTv.clicks().observeOn(Schedulers.computation()).map {
            val priceStr = mNewPriceEt.text.toString()
            if (priceStr.isEmpty()) {
                ToastUtil.getInstance().showToast("请输入折后单价！")
                return@map false
            }
            // When the new range still equals the snapshot, it returns true without rebuilding
            // cacheInfoMap. The subscriber then reports isModify false.
            if (NumberUtils.compareTo(newMinSb.toString(), oldMinSb.toString()) == 0 && NumberUtils.compareTo(newMaxSb.toString(), oldMaxSb.toString()) == 0) {
                return@map true
            }
            cacheInfoMap.clear()
            if (isList) {
                //合并方法
                list.forEach {
                    // One inner map per colour, reused when two groups share the same colour
                    // string.
                    val skusMap = if (cacheInfoMap.containsKey(it.color)) cacheInfoMap[it.color] else HashMap<String, String>().also { map -> cacheInfoMap[it.color] = map }
                    it.skus.forEach { model ->
                        if (minSb.toString() == maxSb.toString()) {
                            skusMap!!.put(model.skuId, priceStr)
                        } else {
                            // A "-" means the field still shows a range, so no single price was
                            // typed. Each SKU is then priced from its own original times the
                            // discount; for example, discount 8 and original 120 give 8/10×120 =
                            // 96.
                            if (priceStr.contains("-")) {
                                //把折扣直接算在每个价格上
                                val priceOriginStr = if (OrderType.isUserCostPrice()) model.costPriceOrigin ?: "0" else model.cusPrice ?: "0"//销售价
                                val discountStr = mDiscountEt.text.toString()
                                val disCount = if (discountStr == "-") "10" else discountStr//折扣不可用时按原价计算
                                val auctualPriceStr = NumberUtils.mul(NumberUtils.div(disCount, MAX_LENGTH, "10"), priceOriginStr).formatNumber(mPriceMaxDotLength)
                                skusMap!!.put(model.skuId, auctualPriceStr)
                            } else
                                skusMap!!.put(model.skuId, priceStr)
                        }
                    }
                }
            } else {
                //一条记录的方法
                if (!cacheInfoMap.containsKey(model.skuId)) {
                    cacheInfoMap[model.skuId] = HashMap()
                }
                cacheInfoMap[model.skuId]!!.put(model.skuId, priceStr)
            }
            return@map true
        }.autoDispose2MainE(viewLifecycleOwner).subscribe {
            if (!it) return@subscribe
            if (NumberUtils.compareTo(newMinSb.toString(), oldMinSb.toString()) == 0 && NumberUtils.compareTo(newMaxSb.toString(), oldMaxSb.toString()) == 0) {
                callback?.success(false, "", cacheInfoMap)
                dismiss()
            } else {
                val minPriceStr = newMinSb.toString().formatNumber(mPriceMaxDotLength)
                val maxPriceStr = newMaxSb.toString().formatNumber(mPriceMaxDotLength)
                val newPriceStr = if (minPriceStr == maxPriceStr) minPriceStr else "${minPriceStr}-${maxPriceStr}"
                callback?.success(true, newPriceStr, cacheInfoMap)
                dismiss()
            }
        }
    }
    private fun initEt() {
        // Focusing a field that shows a range clears it so a single value can be typed. Clearing
        // the discount restores the starting prices through the watcher.
        mDiscountEt.setOnFocusChangeListener { _, hasFocus ->
            mDiscountHasFocus = hasFocus
            if (hasFocus) {
                if (mDiscountEt.text.toString().contains("-")) {
                    mDiscountEt.setText("")
                }
            }
        }
        // Clearing the price field this way makes the price watcher derive the discount again from
        // the snapshot prices.
        mNewPriceEt.setOnFocusChangeListener { _, hasFocus ->
            mPriceHasFocus = hasFocus
            if (hasFocus) {
                if (mNewPriceEt.text.toString().contains("-")) {
                    mNewPriceEt.setText("")
                }
            }
        }
        // The discount watcher validates a typed discount, then derives the new-price range from
        // the original range. oldSb holds the text from just before each change and is used to
        // revert invalid input.
        mDiscountTw = object : TextWatcher {
            private val oldSb = StringBuilder()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                oldSb.clear()
                oldSb.append(s?.toString() ?: "")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val newDiscountStr = s?.toString() ?: ""
                // An empty discount restores the snapshot prices. The price watcher is detached
                // while writing so the discount is not recomputed.
                if (newDiscountStr.isEmpty()) {
                    //如果折扣没有则显示原价
                    val minPriceStr = oldMinSb.toString().formatNumber(SHOW_MAX_LENGTH)
                    val maxPriceStr = oldMaxSb.toString().formatNumber(SHOW_MAX_LENGTH)
                    setNewPriceSb(minPriceStr, maxPriceStr)
                    mNewPriceEt.removeTextChangedListener(mNewPriceTw)
                    if (NumberUtils.compareTo(minPriceStr, maxPriceStr) == 0) mNewPriceEt.setText(minPriceStr) else mNewPriceEt.setText("${minPriceStr}-${maxPriceStr}")
                    mNewPriceEt.addTextChangedListener(mNewPriceTw)
                } else {
                    if (newDiscountStr.contains(".")) {
                        // Text with two or more dots is reverted to the previous text, with the
                        // caret at the end. Detaching the watcher around setText keeps the revert
                        // from re-entering this method.
                        val regex = ".*\\..*\\..*".toRegex()
                        val falg = regex.matches(newDiscountStr)
                        if (falg) {
                            mDiscountEt.removeTextChangedListener(this)
                            val newDiscountStr = oldSb.toString()
                            mDiscountEt.setText(newDiscountStr)
                            mDiscountEt.addTextChangedListener(this)
                            mDiscountEt.setSelection(newDiscountStr.length)
                            return
                        }
                        // A lone dot becomes "0." with the caret after it.
                        if ("\\.".toRegex().matches(newDiscountStr)) {//输入只有一个点
                            mDiscountEt.removeTextChangedListener(this)
                            mDiscountEt.setText("0.")
                            mDiscountEt.addTextChangedListener(this)
                            mDiscountEt.setSelection(2)
                            return
                        }
                        if (mDiscountHasFocus) {//限制小数位数
                            // Counts digits after the dot; for example, "8.12345" gives 7 − (1 +
                            // 1) = 5, which is more than 4, so the text is reverted.
                            val dotLength = newDiscountStr.length - (newDiscountStr.indexOf(".") + 1)
                            if (dotLength > 4) {
                                mDiscountEt.removeTextChangedListener(this)
                                val newDiscountStr = oldSb.toString()
                                mDiscountEt.setText(newDiscountStr)
                                mDiscountEt.addTextChangedListener(this)
                                mDiscountEt.setSelection(newDiscountStr.length)
                                return
                            }
                        }
                    }
                    // The cap is written with this watcher still attached. The method therefore
                    // runs again on "99999.9999" and derives prices from it; selection 10 is that
                    // string's length.
                    if (mDiscountHasFocus && NumberUtils.compareTo(newDiscountStr, "99999.9999") > 0) {//最大值超出改价的范围
                        mDiscountEt.setText("99999.9999")
                        mDiscountEt.setSelection(10)
                        return
                    }
                    // For example, discount 8 with originals 50–100 gives a factor of 0.8 and new
                    // prices of 40–80, formatted to the configured decimals.
                    val disCount = NumberUtils.div(newDiscountStr, MAX_LENGTH, "10")//转成小数
                    mNewPriceEt.removeTextChangedListener(mNewPriceTw)
                    val minPriceStr = NumberUtils.mul(disCount, minSb.toString()).formatNumber(mPriceMaxDotLength)
                    val maxPriceStr = NumberUtils.mul(disCount, maxSb.toString()).formatNumber(mPriceMaxDotLength)
                    setNewPriceSb(minPriceStr, maxPriceStr)
                    if (NumberUtils.compareTo(minPriceStr, maxPriceStr) == 0) mNewPriceEt.setText(minPriceStr) else mNewPriceEt.setText("${minPriceStr}-$maxPriceStr")
                    mNewPriceEt.addTextChangedListener(mNewPriceTw)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        }
        mDiscountEt.addTextChangedListener(mDiscountTw)
        // The price watcher validates a typed price and stores it as both ends of the new range.
        // It then derives the discount against each original bound, which can turn a single price
        // into a discount range.
        mNewPriceTw = object : TextWatcher {
            private val oldSb = StringBuilder()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                oldSb.clear()
                oldSb.append(s?.toString() ?: "")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val newPriceStr = s?.toString() ?: ""
                if (newPriceStr.contains(".")) {
                    // Same two-dot revert as the discount watcher, using this watcher's own oldSb.
                    val regex = ".*\\..*\\..*".toRegex()
                    val falg = regex.matches(newPriceStr)
                    if (falg) {
                        mNewPriceEt.removeTextChangedListener(this)
                        val newNewPriceStr = oldSb.toString()
                        mNewPriceEt.setText(newNewPriceStr)
                        mNewPriceEt.addTextChangedListener(this)
                        mNewPriceEt.setSelection(newNewPriceStr.length)
                        return
                    }
                    if ("\\.".toRegex().matches(newPriceStr)) {//输入只有一个点
                        mNewPriceEt.removeTextChangedListener(this)
                        mNewPriceEt.setText("0.")
                        mNewPriceEt.addTextChangedListener(this)
                        mNewPriceEt.setSelection(2)
                        return
                    }
                    if (mPriceHasFocus) {//限制小数位数
                        // The decimal limit follows the configured price decimals rather than the
                        // fixed 4 used for discounts.
                        val dotLength = newPriceStr.length - (newPriceStr.indexOf(".") + 1)
                        if (dotLength > mPriceMaxDotLength) {
                            mNewPriceEt.removeTextChangedListener(this)
                            val newNewPriceStr = oldSb.toString()
                            mNewPriceEt.setText(newNewPriceStr)
                            mNewPriceEt.addTextChangedListener(this)
                            mNewPriceEt.setSelection(newNewPriceStr.length)
                            return
                        }
                    }
                }
                // The upper limit depends on the four-decimal config. Writing the cap re-enters
                // this watcher, which then processes the capped value.
                val maxPriceStr = if (UserConfigManager.getSkuPriceFourDecimal()) "9999999.9999" else "9999999.99"
                if (mPriceHasFocus && NumberUtils.compareTo(newPriceStr, maxPriceStr) > 0) {//最大值超出改价的范围
                    mNewPriceEt.setText(maxPriceStr)
                    mNewPriceEt.setSelection(maxPriceStr.length)
                    return
                }
                // The typed text, even an empty one, becomes the new range before any discount
                // logic. When the discount is disabled, nothing more happens.
                setNewPriceSb(newPriceStr, newPriceStr)
                if(mIsDiscountNull){
                    return
                }
                val minPriceStr = minSb.toString().formatNumber(SHOW_MAX_LENGTH)
                val maxPriceStr0 = maxSb.toString().formatNumber(SHOW_MAX_LENGTH)

                val oldMinPriceStr = oldMinSb.toString().formatNumber(SHOW_MAX_LENGTH)
                val oldMaxPriceStr = oldMaxSb.toString().formatNumber(SHOW_MAX_LENGTH)
                // An empty price shows the discount implied by the snapshot prices instead of a
                // blank.
                if (newPriceStr.isEmpty()) {
                    mDiscountEt.removeTextChangedListener(mDiscountTw)
                    val minDiscountStr = NumberUtils.mul(NumberUtils.div(oldMinPriceStr, MAX_LENGTH, minPriceStr), "10").formatNumber(SHOW_MAX_LENGTH)
                    val maxDiscountStr = NumberUtils.mul(NumberUtils.div(oldMaxPriceStr, MAX_LENGTH, maxPriceStr0), "10").formatNumber(SHOW_MAX_LENGTH)
                    if (NumberUtils.compareTo(minDiscountStr, maxDiscountStr) == 0) mDiscountEt.setText(minDiscountStr) else mDiscountEt.setText("${minDiscountStr}-${maxDiscountStr}")
                    mDiscountEt.addTextChangedListener(mDiscountTw)
                } else {
                    // The typed price times 10 is divided by each original bound. For example, 40
                    // over originals 50–100 gives 8 and 4, shown as "8-4".
                    val disCount = NumberUtils.mul(newPriceStr, "10")
                    mDiscountEt.removeTextChangedListener(mDiscountTw)
                    val minDiscountStr = NumberUtils.div(disCount, MAX_LENGTH, minPriceStr).formatNumber(SHOW_MAX_LENGTH)
                    val maxDiscountStr = NumberUtils.div(disCount, MAX_LENGTH, maxPriceStr0).formatNumber(SHOW_MAX_LENGTH)
                    if (NumberUtils.compareTo(minDiscountStr, maxDiscountStr) == 0) mDiscountEt.setText(minDiscountStr) else mDiscountEt.setText("${minDiscountStr}-${maxDiscountStr}")
                    mDiscountEt.addTextChangedListener(mDiscountTw)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }
        mNewPriceEt.addTextChangedListener(mNewPriceTw)
    }

    /**
     * Shared setter for the new range. Both watchers call it, and confirm reads the result.
     */
    private fun setNewPriceSb(minPriceStr: String, maxPriceStr: String) {
        newMinSb.clear()
        newMaxSb.clear()
        newMinSb.append(minPriceStr)
        newMaxSb.append(maxPriceStr)
    }


    /**
     * isModify is false with an empty price string when nothing changed. It is true with a single
     * price or "min-max" otherwise. map is cacheInfoMap itself, not a copy.
     */
    interface Callback {
        fun success(isModify: Boolean, priceStr: String, map: HashMap<String, HashMap<String, String>>)
    }
}
