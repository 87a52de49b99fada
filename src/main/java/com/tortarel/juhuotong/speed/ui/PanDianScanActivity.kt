/*
 * Runs a stock-count scanning screen that takes codes from a camera scan view or from a scan-gun
 * text field and sends each one through handleInput, which looks up the SKU in the selected
 * warehouse. The matching SKU gets a check quantity, either the stored fixed quantity or one typed
 * into a dialog. doAddPre then asks for confirmation when the total would exceed stock, and doAdd
 * pushes the SKU into BillingDataManager and shows it as the only list row. Camera scanning is
 * paused on each result and resumed from most of the lookup and dialog paths. mNowSkuCheckModel
 * and mOldSkuCheckModel hold the last two added SKUs, so a delete can show the previous one again.
 */
package com.tortarel.juhuotong.speed.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.utils.PermissionsUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.preference.PreferencesBy
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.BillType
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DfBottomRemark
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.jht.smallmodule.BaseApplication
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.ScanQtySetDialog
import com.tortarel.juhuotong.speed.ui.home.popu.ScanSetDialog
import com.king.zxing.manager.BeepManager
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class PanDianScanActivity: BaseActivity() {
    /**
     * Comes from the "isResult" extra and defaults to false. When true, a back press sets
     * RESULT_OK and doCar skips the billing-page broadcast.
     */
    private val mPutIsResult by lazy { // 返回结果
        intent.getBooleanExtra("isResult", false)
    }

    private val mCloseIv by lazy { findViewById<ImageView>(R.id.close_iv) }
    private val mHintTv by lazy { findViewById<TextView>(R.id.hint_tv) }
    private val mSetNumberTv by lazy { findViewById<TextView>(R.id.set_number_tv) }
    private val mScanView by lazy { findViewById<ConstraintLayout>(R.id.scan_view) }
    private val mFlashLightIv by lazy { findViewById<ImageView>(R.id.flashLightIv) }
    private val mNoScanView by lazy { findViewById<ImageView>(R.id.no_scan_view) }
    private val mRv by lazy { findViewById<RecyclerView>(R.id.rv) }
    private val mScanGunEt by lazy { findViewById<EditText>(R.id.scan_gun_et) }

    /**
     * Only initScan creates this, so it stays null on devices whose brand is not listed until the
     * placeholder is tapped. That is why every lifecycle forward uses a safe call.
     */
    var remoteView: RemoteView? = null
    private var beepManager: BeepManager? = null
    /**
     * Kept because initScan can run later from the placeholder click and still needs the bundle
     * for RemoteView.onCreate.
     */
    private var savedInstanceState: Bundle? = null
    /**
     * Maps skuId to SkuCheckModel and starts empty. doAddPre refills it from
     * BillingDataManager.allSkuArray the first time a skuId is not found, and doDel lowers the
     * check quantity of the matching entry.
     */
    private var mGoodCarHm: HashMap<String, SkuCheckModel> = HashMap()
    /**
     * The adapter reads this to show the delete button. doAdd sets it to true and a confirmed
     * delete sets it to false.
     */
    var mCanDel = false // 是否可以删除

    /**
     * True when Build.BRAND matches one of the ten listed brand names, ignoring case. onCreate
     * uses it to decide whether the camera view starts at once or the placeholder is shown.
     */
    private val mIsPhone by lazy { // 是否是以下品牌
        Build.BRAND.run {
            "huawei".equals(this,true)
                    || "nio".equals(this,true)
                    || "xiaomi".equals(this,true)
                    || "redmi".equals(this,true)
                    || "vivo".equals(this,true)
                    || "oppo".equals(this,true)
                    || "meizu".equals(this,true)
                    || "honor".equals(this,true)
                    || "oneplus".equals(this,true)
                    || "samsung".equals(this,true)
        }
    }

    /**
     * Each lifecycle override forwards to the RemoteView before calling super, so the scan view
     * follows the activity's start, resume, pause, stop and destroy.
     */
    override fun onStart() {
        remoteView?.onStart()
        super.onStart()
    }

    override fun onResume() {
        remoteView?.onResume()
        super.onResume()
    }

    override fun onPause() {
        remoteView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        remoteView?.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        remoteView?.onDestroy()
        super.onDestroy()
        // The beep manager is closed after super.onDestroy, once the scan view has already been
        // destroyed.
        beepManager?.close()
    }


    /**
     * setContentView must run before any of the lazy view fields are first read, because each of
     * them calls findViewById. savedInstanceState is stored before initScan can use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
        setContentView(R.layout.appm_a_pan_dian_scan)
        beepManager = BeepManager(this).also {
            it.setVibrate(true)
            it.setPlayBeep(true)
        }

        // Brands that are not listed get the placeholder image instead, and tapping it (wired in
        // initEvent) calls initScan.
        if(mIsPhone) {
            initScan()
        } else {
            mScanView.setNewVisibility(View.GONE)
            mNoScanView.setNewVisibility(View.VISIBLE)
        }

        initEvent()
        initScanGun()
        initRv()

        // Sets the quantity-mode label from the stored preferences right after the views are
        // ready.
        refreshScanSetUi()
    }

    /**
     * Holds at most one row: doAdd clears it and adds one model, and doDel clears it and adds back
     * at most one.
     */
    private val mShowList = ArrayList<SkuCheckModel>() // 显示的list
    private fun initRv() {
        // The row binding falls back to "--" for empty text fields. It shows stock before the
        // count (pan_q), the check quantity (pan_h) and their absolute difference.
        mRv.adapter = object : BaseRecyclerViewAdapter<SkuCheckModel>(R.layout.appm_item_pan_dian_scan,mShowList, NoDataTypeEnum.NULL) {
            override fun convert(holder: BaseViewHolder, t: SkuCheckModel, position: Int) {
                val picIv = holder.getView(R.id.pic_iv) as ImageView
                picIv.glideIntoAsBitmapPath(this@PanDianScanActivity,t.pic,2.dp2px())
                val itemTv = holder.getView(R.id.i_id_tv) as TextView
                itemTv.text = if(t.iId.isNullOrEmpty()) "--" else t.iId
                val positionTv = holder.getView(R.id.position_tv) as TextView
                positionTv.text = if(t.bin.isNullOrEmpty()) "--" else t.bin
                val pTv = holder.getView(R.id.p_tv) as TextView
                pTv.text = if(t.propertiesValue.isNullOrEmpty()) "--" else t.propertiesValue
                val skuTv = holder.getView(R.id.sku_tv) as TextView
                skuTv.text = if(t.name.isNullOrEmpty()) "--" else t.name
                var panYStr = holder.getView(R.id.pan_y_str_tv) as TextView
                // Shows 盘盈 when the check quantity is at least the stock quantity, otherwise 盘亏.
                // For example, check 5 against stock 3 gives 盘盈 with difference 2, and check 2
                // against stock 3 gives 盘亏 with difference 1.
                panYStr.text = if(NumberUtils.compareTo(t.getCheckQtyStr(), t.getStockQty()) >= 0) "盘盈" else "盘亏"
                val panYTv = holder.getView(R.id.pan_y_tv) as TextView
                panYTv.text = NumberUtils.abs(NumberUtils.sub(t.getCheckQtyStr(), t.getStockQty())).formatNumber()
                val panQTv = holder.getView(R.id.pan_q_tv) as TextView
                panQTv.text = t.getStockQty().formatNumber()
                val panHTv = holder.getView(R.id.pan_h_tv) as TextView
                panHTv.text = t.getCheckQtyStr().formatNumber()
                val dataTv = holder.getView(R.id.data_tv) as TextView
                // Shows only the first 11 characters of lastStockDate, or "--" when it is null or
                // empty.
                dataTv.text = if(t.lastStockDate.isNullOrEmpty()) "--" else t.lastStockDate.substring(0,11)
                val remarkTv = holder.getView(R.id.remark_tv) as TextView
                remarkTv.text = t.remark
                // preventMultipoint wraps the click in a subscription tied to this activity. A
                // remark tap opens the bottom remark editor for this row's model.
                remarkTv.preventMultipoint(this@PanDianScanActivity).subscribe {
                    showDFRemark(remarkTv,t)
                }
                val delTv = holder.getView(R.id.del_tv) as TextView
                delTv.setNewVisibility(
                    if (mCanDel) View.VISIBLE else View.GONE
                )
                // The delete tap asks for confirmation inside doDel before anything changes.
                delTv.preventMultipoint(this@PanDianScanActivity).subscribe {
                    doDel(t)
                }
            }
        }
    }

    /**
     * The new remark is written to the model, to the row's TextView and to BillingDataManager's
     * goodsRemarkMap. That map is keyed by iId rather than skuId, so the remark is stored per item
     * ID.
     */
    fun showDFRemark(textView: TextView, t: SkuCheckModel) {
        DfBottomRemark.show(
            supportFragmentManager,
            t.remark ?: "",
            callback = object : DfBottomRemark.Callback {
                override fun callback(remarkStr: String) {
                    t.remark = remarkStr
                    textView.text = remarkStr
                    BillingDataManager.getInstance().goodsRemarkMap[t.iId] = remarkStr
                }
            })
    }

    /**
     * Only an editor action accepted by isKeyEnter submits the text. Other actions return false so
     * the default handling still runs, and the field is cleared after each submission so the next
     * scan starts empty.
     */
    private fun initScanGun() {
        mScanGunEt.setOnEditorActionListener { _, actionId, event ->
            if (!isKeyEnter(actionId, event)) {
                return@setOnEditorActionListener false
            }

            handleInput(mScanGunEt.text.toString())
            mScanGunEt.setText("")
            return@setOnEditorActionListener true
        }
    }

    // 数量类型："固定数量" 或 "自选数量"
    private var qty_type_key: String by PreferencesBy(BaseApplication.getAppContext(), "固定数量", { "" }, AbstractSP.JUST_SYSTEM_CONFIG)
    /**
     * Stored fixed quantity string, defaulting to "1". It is applied to each scan when
     * qty_type_key equals 固定数量 and is shown in the mode label.
     */
    private var fixed_qty_key: String by PreferencesBy(BaseApplication.getAppContext(), "1", { "" }, AbstractSP.JUST_SYSTEM_CONFIG)
    // 扫码数量框默认值
    private var mScanQtySetDefaultQty = "1"
    /**
     * Sends a one-element code list with the selected warehouse's wmsCoId, or an empty string when
     * no warehouse is selected. Both camera results and scan-gun input arrive here.
     */
    private fun handleInput(scanStr: String) {
        // Empty input returns before any request is made, so no progress is shown and the scan is
        // not resumed on this path.
        if (scanStr.isEmpty()) {
            showToast("")
            return
        }

        // No request is started once the activity is finishing.
        if (isFinishing) {
            return
        }

        showProgress()
        val scanList = ArrayList<String>()
        scanList.add(scanStr)
        val wareHouseEntity = WarehouseManager.getSelectWareHouseEntity()
        ItemApi.getSkuBySkuId(scanList, wareHouseEntity?.wmsCoId ?: "", "", "", "",true, object : OkHttpCallback<ArrayList<SkuCheckModel>>() {
                // Progress is dismissed first. isFinishing is checked again because the reply can
                // arrive after the activity began closing.
                override fun onResponse(code: Int, response: ArrayList<SkuCheckModel>?, id: Int) {
                    dismissProgress()
                    if (isFinishing) {
                        return
                    }

                    // A null or empty reply shows the not-found toast and resumes continuous
                    // scanning.
                    if(response.isNullOrEmpty()) {
                        showToast("商品不存在或已禁用，请前往商品资料维护")
                        remoteView?.resumeContinuouslyScan()
                        return
                    }

                    // Only the SKU whose skuId matches the scanned text, ignoring case, is added;
                    // the whole response is kept as the same-style list used by doCar. With no
                    // match the callback resumes continuous scan and returns.
                    val preCheck = response.find { scanStr.equals(it.skuId, true) } ?: run {
                        remoteView?.resumeContinuouslyScan()
                        return
                    }
                    // The whole reply is kept as the same-style list, which doCar later clones
                    // into the billing entry. Its first element's picture is used as the group
                    // picture.
                    mSameColorSkuList = response
                    // The exact string 固定数量 applies the fixed quantity and goes straight to
                    // doAddPre. Any other stored value opens the quantity dialog instead.
                    if(qty_type_key == "固定数量") {
                        preCheck.setCheckQtyStr(fixed_qty_key)
                        doAddPre(preCheck)
                    } else {
                        showScanQtySetDialog(preCheck)
                    }
                }

                // Network or server errors show the message and resume continuous scanning.
                override fun onError(code: Int, errorMessage: String, id: Int, okHttpRequest: OkHttpRequest) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    dismissProgress()
                    if (isFinishing) {
                        return
                    }

                    showToast(errorMessage)
                    remoteView?.resumeContinuouslyScan()
                }
            }
        )
    }

    // 自选数量，弹窗
    private fun showScanQtySetDialog(it: SkuCheckModel) {
        // On commit, the typed quantity becomes mScanQtySetDefaultQty, so the next dialog opens
        // pre-filled with the last value. On dismiss, scanning resumes after 1000 ms. The bill
        // type, default and data are set after show().
        val scanQtySetDialog = ScanQtySetDialog(this)
        scanQtySetDialog.setOnCommitListener { item, qtyStr ->
            mScanQtySetDefaultQty = qtyStr
            it.setCheckQtyStr(qtyStr)
            doAddPre(it)
        }
        scanQtySetDialog.setOnDismissListener {
            mRv.postDelayed({
                remoteView?.resumeContinuouslyScan()
            },1000)
        }
        scanQtySetDialog.show()
        scanQtySetDialog.setBillType(BillType.SALE)
        scanQtySetDialog.setDefaultQty(mScanQtySetDefaultQty)
        scanQtySetDialog.bindData(it)
    }

    /**
     * The check runs on the computation scheduler and its result comes back on the main thread
     * through autoDispose2MainE bound to this activity. It warns when the quantity already in
     * mGoodCarHm plus the new quantity exceeds the model's stock. For example, 4 already counted
     * plus 2 scanned against stock 5 gives 6 > 5, so the warning shows.
     */
    private fun doAddPre(model: SkuCheckModel) { // 添加前校验
        showProgress()
        Maybe.just(mGoodCarHm)
            .observeOn(Schedulers.computation())
            .map {
                var isShowHint = false
                if(mGoodCarHm.containsKey(model.skuId)) {
                    isShowHint = NumberUtils.compareTo(
                        NumberUtils.add(mGoodCarHm[model.skuId]!!.getCheckQtyStr(), model.getCheckQtyStr()),
                        model.getStockQty()
                    ) > 0
                } else {
                    // When the skuId is missing, the whole map is replaced by one rebuilt from
                    // allSkuArray, keyed by skuId, where a later duplicate overwrites an earlier
                    // one. The lookup is then tried again.
                    mGoodCarHm = BillingDataManager.getInstance().allSkuArray?.run {
                        val map: MutableMap<String, SkuCheckModel> = HashMap()
                        for (item in this) {
                            map[item.skuId] = item
                        }
                        map
                    } as HashMap<String, SkuCheckModel>
                    if(mGoodCarHm.containsKey(model.skuId)) {
                        isShowHint = NumberUtils.compareTo(
                            NumberUtils.add(mGoodCarHm[model.skuId]!!.getCheckQtyStr(), model.getCheckQtyStr()),
                            model.getStockQty()
                        ) > 0
                    } else {
                        // For a SKU that is still not counted, only the new quantity is compared
                        // with stock. For example, 1 scanned against stock 0 shows the warning.
                        isShowHint = NumberUtils.compareTo(model.getCheckQtyStr(), model.getStockQty()) > 0
                    }
                }
                isShowHint
            }
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // A warning opens a confirm dialog. Cancel resumes scanning after 1 s and confirm
                // calls doAdd, while without a warning doAdd runs directly.
                if(it) {
                    DFIosStyleHint.showNow(
                        supportFragmentManager,
                        "盘后数量大于盘前库存，确认添加？",
                        "取消",
                        "确认",
                        object : DFIosStyleHint.Callback {
                            override fun leftClick() {
                                mRv.postDelayed({ remoteView?.resumeContinuouslyScan() },1000)
                            }

                            override fun rightClick() { doAdd(model) }
                        }
                    )
                } else {
                    doAdd(model)
                }
            },{
                // A failure in the check dismisses progress and shows the throwable's message.
                dismissProgress()
                showToast(it.message)
            })
    }

    /**
     * mNowSkuCheckModel is the SKU currently shown, and mOldSkuCheckModel is the one shown before
     * it, which doDel shows again.
     */
    private var mNowSkuCheckModel: SkuCheckModel? = null
    private var mOldSkuCheckModel: SkuCheckModel? = null
    private var mSameColorSkuList = ArrayList<SkuCheckModel>() // 商品同款集合
    /**
     * doCar receives the model with only the newly scanned quantity. Afterwards, if the same skuId
     * is already shown, the row's quantity becomes the running sum. For example, 2 shown plus 3
     * scanned sends 3 to billing and displays 5.
     */
    fun doAdd(skuCheckModel: SkuCheckModel) {
        doCar(skuCheckModel, true)

        // 与当前显示的是同一商品时，数量累加
        if(mNowSkuCheckModel != null && mNowSkuCheckModel!!.skuId == skuCheckModel.skuId) {
            val checkQty = skuCheckModel.getCheckQtyStr()
            skuCheckModel.setCheckQtyStr(NumberUtils.add(checkQty,mNowSkuCheckModel!!.getCheckQtyStr()))
        }

        mShowList.clear()
        mShowList.add(skuCheckModel)
        mRv.adapter?.notifyDataSetChanged()
        // Continuous scanning resumes one second after the row updates.
        mRv.postDelayed({ remoteView?.resumeContinuouslyScan() },1000)

        // The old model is replaced only when a current one exists, so after the first add it
        // stays null. For example, adding A and then B leaves old as A and now as B.
        if(mNowSkuCheckModel != null) { // 存个旧的，删除时回显
            mOldSkuCheckModel = mNowSkuCheckModel
        }
        mNowSkuCheckModel = skuCheckModel

        mCanDel = true

    }

    /**
     * Builds one ColorSkusModel from the model's color and iId, with clones of every entry in
     * mSameColorSkuList. Insert mode passes it to addGoods and delete mode to delGoods. When
     * deleting, the clone whose skuId matches mOldSkuCheckModel gets check quantity "0".
     */
    private fun doCar(skuCheckModel: SkuCheckModel, isInsert: Boolean) {
        val colorSkusModel = ColorSkusModel()
        colorSkusModel.color = skuCheckModel.color
        colorSkusModel.iId = skuCheckModel.iId
        colorSkusModel.pic = mSameColorSkuList[0].pic
        val newSkus: MutableList<SkuCheckModel> = ArrayList(mSameColorSkuList.size)
        for (skus in mSameColorSkuList) {
            val other = skus.clone()
            if (other.skuId == mOldSkuCheckModel?.skuId && !isInsert) {
                other.setCheckQtyStr("0")
            }
            newSkus.add(other)
        }
        colorSkusModel.skus = ArrayList(newSkus)

        if(isInsert) { // 添加
            BillingDataManager.getInstance().addGoods(arrayListOf(colorSkusModel))
        } else {
            BillingDataManager.getInstance().delGoods(arrayListOf(colorSkusModel))
        }

        // The billing page is told to refresh only when the screen was not opened in result mode.
        if(!mPutIsResult) {
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE)
        }
    }

    /**
     * After confirmation, the deleted quantity is subtracted from the mGoodCarHm entry, the delete
     * button is hidden and doCar runs in delete mode. The previous SKU is then shown, unless it
     * has the same skuId as the current one. For example, after A then B, deleting B shows A,
     * while after A then A the list ends up empty.
     */
    fun doDel(skuCheckModel: SkuCheckModel) {
        DFIosStyleHint.showNow(supportFragmentManager, "确认删除当前扫描商品？", "取消", "<font color='#F95757'>确认</font>", object : DFIosStyleHint.Callback {
            override fun rightClick() {
                super.rightClick()
                if(mGoodCarHm.containsKey(skuCheckModel.skuId)) {
                    val goodCar = mGoodCarHm[skuCheckModel.skuId]!!
                    val checkQtyStr = goodCar.getCheckQtyStr()
                    val delCheckQtyStr = skuCheckModel.getCheckQtyStr()
                    val subCheckQty = NumberUtils.sub(checkQtyStr,delCheckQtyStr)
                    goodCar.setCheckQtyStr(subCheckQty)
                }

                mCanDel = false;
                showToast("删除成功")
                doCar(skuCheckModel,false)

                mNowSkuCheckModel = if(mNowSkuCheckModel?.skuId != mOldSkuCheckModel?.skuId) mOldSkuCheckModel else null
                mOldSkuCheckModel = null

                mShowList.clear()
                if(mNowSkuCheckModel != null) mShowList.add(mNowSkuCheckModel!!)
                mRv.adapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * The close icon goes through the back dispatcher, so it takes the same path that sets
     * RESULT_OK in result mode. The placeholder starts the camera, and the quantity label opens
     * the scan settings dialog.
     */
    private fun initEvent() {
        onBackPressedDispatcher.addCallback(this,object:OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if(mPutIsResult) {
                    setResult(RESULT_OK)
                }
                finish()

            }
        })
        mCloseIv.preventMultipoint(this).subscribe {
            onBackPressedDispatcher.onBackPressed()
        }
        mNoScanView.preventMultipoint(this).subscribe {
            initScan()
        }
        mSetNumberTv.preventMultipoint(this).subscribe {
            showScanSetDialog()
        }
    }

    /**
     * The label is refreshed when the dialog closes, so it shows the preference values as they are
     * after the dialog.
     */
    private fun showScanSetDialog() {
        val scanSetDialog = ScanSetDialog(this)
        scanSetDialog.setOnDismissListener { refreshScanSetUi() }
        scanSetDialog.show()
    }

    /**
     * Example: with fixed_qty_key "1" in fixed mode, the label reads "固定数量 1 >".
     */
    private fun refreshScanSetUi() {
        if(qty_type_key == "固定数量") {
            mSetNumberTv.text = "固定数量 ${fixed_qty_key} >"
        } else {
            mSetNumberTv.text = "自选数量 >"
        }
    }

    /**
     * Swaps the placeholder for the scan view and places a square bounding box centered
     * horizontally at the top of the screen. With density 3 and width 1080, margin = 960 / 2 =
     * 480, which gives left 60, right 1020, top 0 and bottom 960.
     */
    private fun initScan() {
        mScanView.setNewVisibility(View.VISIBLE)
        mNoScanView.setNewVisibility(View.GONE)

        val framingRect = findViewById<FrameLayout>(R.id.rim)
        val density = resources.displayMetrics.density
        val width = resources.displayMetrics.widthPixels
        val rect = Rect()
        val centerX = width / 2
        val margin = (160 * 2 * density).toInt() / 2
        rect.left = centerX - margin
        rect.right = centerX + margin
        rect.top = 0
        rect.bottom = 0 + margin * 2
        // 初始化RemoteView实例。
        remoteView = RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(8191).build()

        mFlashLightIv.setOnClickListener { onClickFlashlight() }
        // Only the first result with a non-empty original value is used. The device beeps and
        // vibrates, and values containing a hexadecimal character reference such as &#x...; are
        // decoded through Html.fromHtml.
        remoteView?.setOnResultCallback { result: Array<HmsScan?> ->
            if (result != null && result.isNotEmpty() && result[0] != null && !TextUtils.isEmpty(result[0]!!.getOriginalValue())) {
                beepManager?.playBeepSoundAndVibrate()

                val intent = Intent()
                val scanedStr = (result[0]?.getOriginalValue() ?: "").run {
                    if (this.matches(Regex(".*&#x[0-9a-fA-F]+;.*"))) { // 解码HTML实体
                        Html.fromHtml(this).toString()
                    } else {
                        this
                    }
                }
                if (!onScanResultCallback(scanedStr)) {
                    intent.putExtra("text", scanedStr)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
        // The view gets the saved state and then fills the rim frame. When initScan runs after the
        // activity is already resumed, as from the placeholder click, the lifecycle overrides have
        // already passed, so onStart and onResume are forwarded here by hand.
        remoteView?.onCreate(savedInstanceState)
        framingRect.addView(remoteView!!, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val state = lifecycle.currentState
        Timber.tag("123===").d(state.name)
        if (state == Lifecycle.State.RESUMED) {
            remoteView?.onStart()
            remoteView?.onResume()
        }
    }

    /**
     * Toggles the light and sets the icon's selected state to match the new state. If the light
     * was on, it goes off and the icon is unselected, and the other way round.
     */
    private fun onClickFlashlight() {
        val view = remoteView ?: return
        if (view.lightStatus) {
            view.switchLight()
            mFlashLightIv.isSelected = false
        } else {
            view.switchLight()
            mFlashLightIv.isSelected = true
        }
    }

    // 扫描结果回调
    private fun onScanResultCallback(result: String): Boolean {
        // Continuous scanning is paused before the lookup so that no new results arrive while the
        // request and dialogs run. The handleInput and dialog paths resume it.
        remoteView?.pauseContinuouslyScan()
        handleInput(result)
        return true
    }

    /**
     * REQUEST_CODE is used for both activity and fragment launches. startActivityForResult returns
     * silently for null, for a type other than BaseActivity or Fragment, and for a fragment
     * without a context. Otherwise it requests camera permission and starts the screen with the
     * isResult extra only in the success callback.
     */
    companion object {
        const val REQUEST_CODE = 10034 // 请求码
        @JvmStatic
        @JvmOverloads
        fun startActivityForResult(any: Any?,isResult: Boolean = false) {
            if(any == null) return

            // 获取上下文
            val context = when(any) {
                is BaseActivity -> any
                is Fragment -> any.context ?: return
                else -> return
            }

            // 权限检查
            PermissionsUtil.requestCameraPermission(context,(object: PermissionsUtil.PermissionsCallback {
                override fun success() {
                    super.success()

                    val intent = Intent(context, PanDianScanActivity::class.java)
                    intent.putExtra("isResult",isResult)
                    if(any is BaseActivity) {
                        any.startActivityForResult(intent, REQUEST_CODE)
                    } else if(any is Fragment) {
                        any.startActivityForResult(intent, REQUEST_CODE)
                    }
                }
            }))

        }
    }

}
