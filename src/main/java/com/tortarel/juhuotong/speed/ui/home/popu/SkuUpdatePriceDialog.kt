/*
 * Shows a bottom-sheet dialog for changing one SKU's price, where a discount field and a new-price
 * field stay in step through two TextWatchers. Each watcher detaches the other while it writes
 * that field, so an edit is not echoed back. bindData must run before the dialog is used: it
 * stores a JSON deep copy of the SKU, builds the preset-price radio buttons, and calls bindPrice.
 * bindPrice fills the price StringBuilder buffers on a computation thread, then seeds both fields
 * on the subscriber. Commit hands the edited copy to the listener; the caller's model gets no
 * price edits.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.alibaba.fastjson.JSON
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import androidx.lifecycle.LifecycleOwner
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.set.OtherPriceConfigModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.formatNumberPrice4Set
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.goods.activity.CombineGoodsActivity
import com.tortarel.juhuotong.speed.ui.goods.activity.GoodsNewActivity
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class SkuUpdatePriceDialog(context: Context) :
    BottomSheetDialog(context, R.style.BottomSheetDialogFragmentTheme) {

    // This AppCompat's dialogs are no LifecycleOwner: subscriptions are tied to the activity that shows it.
    private val mLifecycleOwner = context as LifecycleOwner
    /**
     * The sheet's container view; the show listener reads its height to size the sheet.
     */
    private val mParentView by lazy { findViewById<FrameLayout>(R.id.design_bottom_sheet) }
    private val mCancelBtn by lazy { findViewById<View>(R.id.btn_cancel) }
    private val mCommitBtn by lazy { findViewById<View>(R.id.btn_commit) }
    private var onCommitListener: OnCommitListener? = null
    private var skuModel: SkuCheckModel? = null
    private val mPriceTv by lazy { findViewById<TextView>(R.id.tv_sku_price) }
    private val mCostPriceTv by lazy { findViewById<TextView>(R.id.cost_price_tv) }
    private val mSetOtherPriceTv by lazy{findViewById<TextView>(R.id.btn_other_price_set)}
    private val mRadioGroup by lazy { findViewById<RadioGroup>(R.id.radio_group) }
    private val mDiscountEt by lazy { findViewById<EditText>(R.id.ed_discount) }
    private val mNewPriceEt by lazy { findViewById<EditText>(R.id.ed_discount_price) }
    /**
     * Set in bindPrice when the base price is zero; after that the new-price watcher only stores
     * the price and skips the discount math.
     */
    private var mIsDiscountNull = false

    /**
     * The base price range. Starts at the Int bounds as text, and bindPrice overwrites it before
     * either watcher is attached.
     */
    private val minSb = StringBuilder("2147483647")
    private val maxSb = StringBuilder("-2147483648")
    /**
     * The current new-price range, rewritten by setNewPriceSb on every edit of either field.
     */
    private val newMinSb = StringBuilder("2147483647")
    private val newMaxSb = StringBuilder("-2147483648")
    /**
     * The new price as first shown, copied in bindPrice's subscriber. Clearing either field falls
     * back to it.
     */
    private val oldMinSb = StringBuilder("0")
    private val oldMaxSb = StringBuilder("0")
    /**
     * The cost-price range shown in mCostPriceTv; bindPrice fills it from costPriceOrigin.
     */
    private val minCostPriceSb= StringBuilder("2147483647")
    private val maxCostPriceSb= StringBuilder("-2147483648")

    /**
     * Passed to NumberUtils.div as its scale, so computed rates keep 5 decimals.
     */
    private val MAX_LENGTH = 5
    /**
     * Decimal count passed to formatNumber for displayed prices and discounts.
     */
    private val SHOW_MAX_LENGTH = 4
    /**
     * Price decimal count allowed by user config. It caps typed decimals in the price field and
     * formats prices derived from the discount.
     */
    private val mPriceMaxDotLength = UserConfigManager.getSkuPriceDot()
    private var mPriceHasFocus = false
    private var mDiscountHasFocus = false

    init {
        setContentView(R.layout.dialog_sku_change_price)
        initView()


    }

    /**
     * Wires the buttons, the sheet sizing and the two cross-updating watchers. It runs from init,
     * so radioClickListener, whose initializer comes after the init block, is still unset here and
     * is only used later from bindData.
     */
    private fun initView() {
        // Back press and outside touches do not close the sheet; only the close, cancel and commit
        // buttons or the settings link dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // Styles the settings link with the literal label "去设置" and a fixed colour.
        StringUtil.setSignedTxtSpan(mSetOtherPriceTv,0,Color.parseColor("#507CF7"),0,"去设置")

        mSetOtherPriceTv?.setOnClickListener {
            // The dialog's context may be a ContextWrapper, so it is unwrapped to reach an
            // Activity. If none is found, nothing opens and the dialog stays open.
            val activity = scanForActivity(context)
            activity?.let {
                // Combined SKUs open their own editor by skuId; any other SKU opens
                // GoodsNewActivity for a result with its iId under the "id" extra.
                if(skuModel?.skuType =="combine"){
                    CombineGoodsActivity.startActivity(it,skuModel?.skuId)
                }else{
                    Intent(it,
                        GoodsNewActivity::class.java).also { goodIntent->
                        goodIntent.putExtra("id",skuModel?.iId)
                        activity.startActivityForResult(
                            goodIntent,11)
                    }
                }
                dismiss()
            }


        }
        // The !! means the layout must contain btn_close, or construction throws.
        findViewById<View>(R.id.btn_close)!!.setOnClickListener {
            dismiss()
        }
        mCancelBtn?.setOnClickListener { dismiss() }
        mCommitBtn?.setOnClickListener {
            // Passes the deep copy made in bindData, including the price and fixedPriceDesc set by
            // the fields and radio buttons.
            onCommitListener?.onCommit(skuModel, null)
            dismiss()
        }
        // Sets peekHeight to the sheet's full height so the sheet opens fully expanded instead of
        // half-peeked.
        setOnShowListener {
            val parentView = mParentView!!
            val coordinatorLayout = parentView.parent as CoordinatorLayout
            val behavior = BottomSheetBehavior.from(parentView)
            behavior.peekHeight = parentView.height
            coordinatorLayout.parent.requestLayout()
        }

        // A discount showing a range like "8-9" or the disabled "-" is cleared on focus, so the
        // user types one value.
        mDiscountEt?.onFocusChangeListener = android.view.View.OnFocusChangeListener { _, hasFocus ->
            mDiscountHasFocus = hasFocus
            if (!hasFocus) return@OnFocusChangeListener
            when (mDiscountEt?.text.toString().contains("-")) {
                true -> mDiscountEt?.setText("")
                false ->
                    return@OnFocusChangeListener
            }
        }

        //新价
        mNewPriceEt?.onFocusChangeListener = android.view.View.OnFocusChangeListener { _, hasFocus ->
            mPriceHasFocus = hasFocus
            if (!hasFocus) return@OnFocusChangeListener
            when (mNewPriceEt?.text.toString().contains("-")) {
                true -> mNewPriceEt?.setText("")
                false ->
                    return@OnFocusChangeListener
            }

        }

        //折扣文本监听
        mDiscountTw = object : TextWatcher {
            // Holds the text from before each edit so an invalid edit can be rolled back to it.
            private val oldSb: java.lang.StringBuilder = StringBuilder()
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                oldSb.clear()
                oldSb.append(p0?.toString() ?: "")
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val text = p0?.toString() ?: ""
                // An emptied discount restores the new price to the range first shown (the old
                // buffers) instead of computing from nothing. mNewPriceTw is detached meanwhile so
                // the discount is not rewritten.
                if (text.isEmpty()) {
                    val newMinPrice = oldMinSb.toString().formatNumber(SHOW_MAX_LENGTH)
                    val newMaxPrice = oldMaxSb.toString().formatNumber(SHOW_MAX_LENGTH)
                    setNewPriceSb(newMinPrice, newMaxPrice)
                    mNewPriceEt?.removeTextChangedListener(mNewPriceTw)
                    if (NumberUtils.compareTo(newMinPrice, newMaxPrice) == 0) {
                        mNewPriceEt?.setText(newMinPrice)
                    } else {
                        mNewPriceEt?.setText("$newMinPrice-$newMaxPrice")
                    }
                    mNewPriceEt?.addTextChangedListener(mNewPriceTw)
                    return
                }
                //判断输入的是否为小数点
                if (text.contains(".")) {
                    // 判断输入的内容是否有两个或两个以上的小数点
                    if (text.matches(Regex(".*\\..*\\..*"))) {
                        // A second dot rolls back to the pre-edit text. The watcher removes itself
                        // around setText so the rollback does not re-enter onTextChanged.
                        mDiscountEt?.removeTextChangedListener(this)
                        val oldText = oldSb.toString()
                        mDiscountEt?.setText(oldText)
                        mDiscountEt?.addTextChangedListener(this)
                        mDiscountEt?.setSelection(oldText.length)
                        return
                    }
                    // 如果只输入了点 拼0 处理
                    if (text.matches(Regex("\\."))) {
                        // A lone "." becomes "0." with the cursor after it.
                        mDiscountEt?.removeTextChangedListener(this)
                        mDiscountEt?.setText("0.")
                        mDiscountEt?.addTextChangedListener(this)
                        mDiscountEt?.setSelection(2)
                        return

                    }
                    //限制4位小数点
                    if (mDiscountHasFocus) {
                        // Digits after the dot are counted. For "1.23456", chang is 2 and 7 - 2 =
                        // 5 is over 4, so the edit is reverted.
                        val chang = text.indexOf(".") + 1 //已经截取的位数
                        if (text.length - chang > 4) {
                            mDiscountEt?.removeTextChangedListener(this)
                            val oldText = oldSb.toString()
                            mDiscountEt?.setText(oldText)
                            mDiscountEt?.addTextChangedListener(this)
                            mDiscountEt?.setSelection(oldText.length)
                            return
                        }
                    }
                }

                //限制折扣额
                if (mDiscountHasFocus && NumberUtils.compareTo(text, "99999.9999") > 0) {
                    mDiscountEt?.setText("99999.9999")
                    mDiscountEt?.setSelection(10)
                    return
                }
                // Reading the div arguments as dividend, scale and divisor, the discount is in
                // tenths: "8" gives rate 0.8. With a base of 100, the new price is 80, formatted
                // to mPriceMaxDotLength decimals.
                val rate = NumberUtils.div(text, MAX_LENGTH, "10")
                mNewPriceEt?.removeTextChangedListener(mNewPriceTw)
                val newMinPrice =
                    NumberUtils.mul(rate, minSb.toString()).formatNumber(mPriceMaxDotLength)
                val newMaxPrice =
                    NumberUtils.mul(rate, maxSb.toString()).formatNumber(mPriceMaxDotLength)
                setNewPriceSb(newMinPrice, newMaxPrice)
                if (NumberUtils.compareTo(newMinPrice, newMaxPrice) == 0) {
                    mNewPriceEt?.setText(newMinPrice)
                } else {
                    mNewPriceEt?.setText("$newMinPrice-$newMaxPrice")
                }
                mNewPriceEt?.addTextChangedListener(mNewPriceTw)
                // Stores the field text, which may be an "a-b" range when the base min and max
                // differ.
                skuModel?.price = mNewPriceEt?.text.toString()

                // A manually changed price is no longer a fixed price option, so the selected
                // option description is cleared. The check only runs when the discount field itself
                // has focus.
                if (mDiscountEt?.isFocused == true) {
                    skuModel?.fixedPriceDesc = ""
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }
        }
        mDiscountEt?.addTextChangedListener(mDiscountTw)
        // Mirrors the discount watcher. Typing a price rewrites the discount from the base range,
        // and the decimal cap is mPriceMaxDotLength instead of 4.
        mNewPriceTw = object : TextWatcher {
            private val oldSb: java.lang.StringBuilder = StringBuilder()
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                oldSb.clear()
                oldSb.append(p0?.toString() ?: "")
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val text = p0?.toString() ?: ""
                //判断输入的是否为小数点
                if (text.contains(".")) {
                    // 判断输入的内容是否有两个或两个以上的小数点
                    if (text.matches(Regex(".*\\..*\\..*"))) {
                        mNewPriceEt?.removeTextChangedListener(this)
                        val oldText = oldSb.toString()
                        mNewPriceEt?.setText(oldText)
                        mNewPriceEt?.addTextChangedListener(this)
                        mNewPriceEt?.setSelection(oldText.length)
                        return
                    }
                    // 如果只输入了点 拼0 处理
                    if (text.matches(Regex("\\."))) {
                        mNewPriceEt?.removeTextChangedListener(this)
                        mNewPriceEt?.setText("0.")
                        mNewPriceEt?.addTextChangedListener(this)
                        mNewPriceEt?.setSelection(2)
                        return

                    }
                    //限制价格（sku定义）小数点位数
                    if (mPriceHasFocus) {
                        val chang = text.indexOf(".") + 1 //已经截取的位数
                        // With mPriceMaxDotLength 2, "5.123" has 3 digits after the dot and is
                        // reverted.
                        if (text.length - chang > mPriceMaxDotLength) {
                            mNewPriceEt?.removeTextChangedListener(this)
                            val oldText = oldSb.toString()
                            mNewPriceEt?.setText(oldText)
                            mNewPriceEt?.addTextChangedListener(this)
                            mNewPriceEt?.setSelection(oldText.length)
                            return
                        }
                    }
                }
                //限制价格 输入框聚焦并且输入值超过输入值才需要处理
                //新价不能输入大于新价的最大长度
                val priceMaxLength =
                    if (UserConfigManager.getSkuPriceFourDecimal())
                        "9999999.9999" else "9999999.99" //限制最大值
                // Like the discount clamp, this setText re-enters the watcher, and the nested call
                // does the recalculation. The cap has four or two decimals per the four-decimal
                // config.
                if (mPriceHasFocus && NumberUtils.compareTo(text, priceMaxLength) > 0) {
                    mNewPriceEt?.setText(priceMaxLength)
                    mNewPriceEt?.setSelection(priceMaxLength.length)
                    return
                }
                // The typed text becomes both ends of the new range, so a range collapses to one
                // price once the user types.
                setNewPriceSb(text, text)

                // With the discount disabled (zero base price), only a non-empty price is stored
                // and no discount is computed, which also avoids dividing by the zero base.
                if (mIsDiscountNull)/*禁用折扣额*/ {
                    if (text.isNotEmpty()) {
                        skuModel?.price = text
                        if (mNewPriceEt?.isFocused == true) {
                            skuModel?.fixedPriceDesc = ""
                        }
                    }
                    return
                }

                val newMinPrice = minSb.toString().formatNumber(SHOW_MAX_LENGTH)
                val newMaxPrice = maxSb.toString().formatNumber(SHOW_MAX_LENGTH)


                var oldMinPrice = oldMinSb.toString().formatNumber(SHOW_MAX_LENGTH)
                var oldMaxPrice = oldMaxSb.toString().formatNumber(SHOW_MAX_LENGTH)

                // Clearing the price shows the discount for the originally shown price, old/base ×
                // 10, and leaves skuModel.price unchanged.
                if (text.isEmpty()) {
                    mDiscountEt?.removeTextChangedListener(mDiscountTw)
                    oldMinPrice = NumberUtils.div(oldMinPrice, MAX_LENGTH, newMinPrice)
                    oldMaxPrice = NumberUtils.div(oldMaxPrice, MAX_LENGTH, newMaxPrice)
                    val tempMinRate = NumberUtils.mul(oldMinPrice, "10").formatNumber(SHOW_MAX_LENGTH)
                    val tempMaxRate = NumberUtils.mul(oldMaxPrice, "10").formatNumber(SHOW_MAX_LENGTH)

                    if (NumberUtils.compareTo(tempMinRate, tempMaxRate) == 0) {
                        mDiscountEt?.setText(tempMinRate)
                    } else {
                        mDiscountEt?.setText("${tempMinRate}-${tempMaxRate}")
                    }
                    mDiscountEt?.addTextChangedListener(mDiscountTw)
                } else {
                    // Discount = price × 10 / base. Typing 80 against a base range of 100 to 200
                    // gives "8-4".
                    val tempMinRate = NumberUtils.mul(text, "10")

                    mDiscountEt?.removeTextChangedListener(mDiscountTw)

                    val rate1 =
                        NumberUtils.div(
                            tempMinRate,
                            MAX_LENGTH,
                            newMinPrice
                        ).toString().formatNumber(SHOW_MAX_LENGTH)
                    val rate2 =
                        NumberUtils.div(
                            tempMinRate,
                            MAX_LENGTH,
                            newMaxPrice
                        ).toString().formatNumber(SHOW_MAX_LENGTH)

                    if (NumberUtils.compareTo(rate1, rate2) == 0) {
                        mDiscountEt?.setText(rate1)
                    } else {
                        mDiscountEt?.setText("${rate1}-${rate2}")
                    }
                    mDiscountEt?.addTextChangedListener(mDiscountTw)

                    // Price typed here clears the preset description only while this field has
                    // focus. A radio-button click writes the field without focus, so its preset
                    // description is kept.
                    skuModel?.price = mNewPriceEt?.text.toString()

                    if (mNewPriceEt?.isFocused == true) {
                        skuModel?.fixedPriceDesc = ""
                    }
                }


            }

            override fun afterTextChanged(p0: Editable?) {

            }

        }

        mNewPriceEt?.addTextChangedListener(mNewPriceTw)
    }

    private lateinit var mDiscountTw: TextWatcher

    private lateinit var mNewPriceTw: TextWatcher

    /**
     * The listener is called only by the commit button.
     */
    fun setOnCommitListener(onCommitListener: OnCommitListener?) {
        this.onCommitListener = onCommitListener
    }

    /**
     * Replaces the current new-price range in place; both watchers go through it so the buffers
     * match the fields.
     */
    private fun setNewPriceSb(newMinPrice: String, newMaxPrice: String) {
        newMinSb.clear()
        newMaxSb.clear()
        newMinSb.append(newMinPrice)
        newMaxSb.append(newMaxPrice)
    }

    /**
     * The SKU is deep-copied by a fastjson round trip, so field edits touch only the copy.
     * tempSkuModel still points at the caller's object, so a null otherPrice there is replaced
     * with an empty list.
     */
    fun bindData(skuModel: SkuCheckModel) {
        this.skuModel = JSON.parseObject(JSON.toJSONString(skuModel),SkuCheckModel::class.java)
        var tempSkuModel = skuModel
        if (tempSkuModel.otherPrice==null){
           tempSkuModel.otherPrice = ArrayList()
        }
        val configList =
            ArrayList<OtherPriceConfigModel>()
        // A synthetic first option with priceRange "暂不改价". radioClickListener matches on that
        // literal to restore cusPrice.
        val sfyConfigModel = OtherPriceConfigModel()
        sfyConfigModel.alias = "分销价"
        sfyConfigModel.priceRange = "暂不改价"
        configList.add(sfyConfigModel)
        configList.addAll(tempSkuModel.otherPrice)
        // With no other prices configured, the settings link appears and only the first radio
        // button is filled.
        if (configList.size == 1){
            mSetOtherPriceTv?.visibility = View.VISIBLE
            val rbtn = mRadioGroup?.getChildAt(0) as RadioButton
            initRadioBtn(rbtn, configList[0])
        }else{
            for( i in 0 until configList.size){
                // Options beyond the radio group's child count are ignored.
                if (i<(mRadioGroup?.childCount ?: 0)){
                    val model = configList[i]
                    val rbtn = mRadioGroup?.getChildAt(i) as RadioButton
                    initRadioBtn(rbtn, model)
                }
            }
        }
        // Runs last because initRadioBtn and bindPrice both read the copied skuModel.
        bindPrice()
    }




    /**
     * Requires bindData to have set skuModel (the !!). The button whose desStr equals the SKU's
     * fixedPriceDesc starts checked, and the tag carries the option for the click listener.
     */
    private fun initRadioBtn(
        rbtn: RadioButton,
        configModel: OtherPriceConfigModel
    ) {
        if (skuModel!!.fixedPriceDesc == configModel.desStr) {
            mRadioGroup?.check(rbtn.id)
        }
        rbtn.visibility = View.VISIBLE
        rbtn.text = "${configModel.desStr}（${configModel.priceRange}）"
        rbtn.tag = configModel
        rbtn.setOnClickListener(radioClickListener)
    }

    /**
     * Sets the price from the clicked option. setText with mNewPriceTw attached makes the price
     * watcher recompute the discount for the new price.
     */
    val radioClickListener: View.OnClickListener = View.OnClickListener {
        val model = it.tag as OtherPriceConfigModel
        if (model.priceRange == "暂不改价") {
            skuModel?.price =skuModel?.cusPrice
            skuModel?.fixedPriceDesc = ""
        } else {
            skuModel?.price = model.price
            skuModel?.fixedPriceDesc = model.desStr
        }
        mNewPriceEt?.setText(skuModel?.price)
    }


    /**
     * Fills the buffers off the main thread, then seeds the labels and fields in the subscriber.
     */
    private fun bindPrice() {
        // The price buffers are filled on a computation thread. The fields are written in
        // subscribe, whose thread comes from autoDispose2MainE, and that subscription is tied to
        // the showing activity's lifecycle.
        Observable.just(true)
            .map {
                //需要赋值 SB价格
                val skuMinPrice: String =
                    if (OrderType.isUserCostPrice()) skuModel?.costPriceOrigin ?: "0" else skuModel?.basePrice ?: "0"
                // Min and max base come from the same value: costPriceOrigin when the order uses
                // cost price, otherwise basePrice, and "0" if null.
                minSb.clear()
                minSb.append(skuMinPrice.formatNumber(SHOW_MAX_LENGTH))

                maxSb.clear()
                maxSb.append(skuMinPrice.formatNumber(SHOW_MAX_LENGTH))

                //赋值id新SB旧SB 默认赋值0
                val skuNewPrice: String =
                    if (OrderType.isUserCostPrice()) skuModel?.costPrice ?: "0" else skuModel?.price ?: "0"
                newMinSb.clear()
                newMinSb.append(skuNewPrice.formatNumber(SHOW_MAX_LENGTH))
                newMaxSb.clear()
                newMaxSb.append(skuNewPrice.formatNumber(SHOW_MAX_LENGTH))

                //需要赋值  成本价
                val costPridce =skuModel?.costPriceOrigin
                minCostPriceSb.clear()
                minCostPriceSb.append(costPridce)
                maxCostPriceSb.clear()
                maxCostPriceSb.append(costPridce)

            }
            .subscribeOn(Schedulers.computation())
            .autoDispose2MainE(mLifecycleOwner)
            .subscribe({
                val newMinPrice = minSb.toString()
                val newMaxPrice = maxSb.toString()

                //暂时移除折扣额和新价监听
                mDiscountEt?.removeTextChangedListener(mDiscountTw)
                mNewPriceEt?.removeTextChangedListener(mNewPriceTw)

                //价格为零时禁用折扣额
                if (NumberUtils.compareTo(newMinPrice, "0") == 0 || NumberUtils.compareTo(
                        newMaxPrice,
                        "0"
                    ) == 0
                ) {
                    mIsDiscountNull = true
                    mDiscountEt?.isEnabled = false
                    mDiscountEt?.setText("-")
                }
                val temp = if (newMinPrice == newMaxPrice) {
                    newMinPrice.formatNumberPrice4Set()
                } else {
                    "${newMinPrice.formatNumberPrice4Set()}-${
                        newMaxPrice.formatNumberPrice4Set()
                    }"
                }
                mPriceTv?.text = temp
                // Cost price shows only when user config allows it, otherwise "***".
                if (UserConfigManager.getIsShowCostPrice()) {
                    val newMinCostPrice = minCostPriceSb.toString().formatNumber(SHOW_MAX_LENGTH)
                    val newMaxCostPrice = maxCostPriceSb.toString().formatNumber(SHOW_MAX_LENGTH)
                    val tempCost = if (newMinCostPrice == newMaxCostPrice) {
                        newMinCostPrice.formatNumberPrice4Set()
                    } else {
                        "${newMinCostPrice.formatNumberPrice4Set()}-${
                            newMaxCostPrice.formatNumberPrice4Set()
                        }"
                    }
                    mCostPriceTv?.text = tempCost

                } else {
                    mCostPriceTv?.text = "***"
                }

                val newTempMinPrice = newMinSb.toString().formatNumber(SHOW_MAX_LENGTH)
                val newTempMaxPrice = newMaxSb.toString().formatNumber(SHOW_MAX_LENGTH)
                // Records the starting new price; an emptied field restores from these buffers.
                oldMinSb.clear()
                oldMinSb.append(newTempMinPrice)
                oldMaxSb.clear()
                oldMaxSb.append(newTempMaxPrice)
                //设置价格
                if (newMinPrice == newMaxPrice && newTempMaxPrice == newTempMinPrice) {
                    if (!mIsDiscountNull) mDiscountEt?.setText(
                        NumberUtils.mul(NumberUtils.div(newTempMinPrice, MAX_LENGTH, newMinPrice),"10")
                            .formatNumber(SHOW_MAX_LENGTH)
                    )
                    mNewPriceEt?.setText(newTempMinPrice)
                } else if (newTempMaxPrice == newTempMinPrice) {
                    if (!mIsDiscountNull) mDiscountEt?.setText(
                        "${
                            NumberUtils.mul(NumberUtils.div(newTempMinPrice, MAX_LENGTH, newMinPrice),"10").formatNumber(SHOW_MAX_LENGTH)
                        }-${
                            NumberUtils.mul(NumberUtils.div(newTempMaxPrice, MAX_LENGTH, newMaxPrice),"10").formatNumber(SHOW_MAX_LENGTH)
                        }"
                    )
                    mNewPriceEt?.setText(newTempMinPrice)
                } else {
                    // Both ranges: equal ends show one discount, otherwise "min-max".
                    if (!mIsDiscountNull) {
                        val tempMinRate = NumberUtils.mul( NumberUtils.div(newTempMinPrice, MAX_LENGTH, newMinPrice),"10").formatNumber(SHOW_MAX_LENGTH)
                        val tempMaxRate = NumberUtils.mul(NumberUtils.div(newTempMaxPrice, MAX_LENGTH, newMaxPrice),"10").formatNumber(SHOW_MAX_LENGTH)
                        mDiscountEt?.setText(
                            if (NumberUtils.compareTo(
                                    tempMinRate,
                                    tempMaxRate
                                ) == 0
                            ) tempMinRate else "${tempMinRate}-${tempMaxRate}"
                        )
                    }
                    mNewPriceEt?.setText("$newTempMinPrice-$newTempMaxPrice")
                }
                //添加监听，折扣额和新价互相影响
                mDiscountEt?.addTextChangedListener(mDiscountTw)
                mNewPriceEt?.addTextChangedListener(mNewPriceTw)

            }, {
                // Any failure in the map or subscriber only logs; the fields stay as they were.
                Timber.tag("123===").e("dfModifyPrice 价格错误")
            })


    }

    companion object {
         /**
          * Walks baseContext links through ContextWrappers until an Activity is found, returning
          * null at a null context or a non-wrapper.
          */
         private fun scanForActivity(cont: Context?): Activity? {
            return if (cont == null)
                null
            else if (cont is Activity)
                cont
            else if (cont is ContextWrapper)
                scanForActivity(cont.baseContext)
            else null
        }

    }

}
