/*
 * Lets the user pick a local product to bind to an order SKU, or to replace an existing binding.
 * State is shared through the PushOrderSkuBindControllerManager singleton, whose bindTypeEnum
 * chooses bind or change mode and whose lists hold the pending, bound and being-changed SKUs.
 * Search text, tab changes and load-more all lead to doSearch, which pages products out of the
 * local goods table. Tapping a product fetches its SKUs from ItemApi and opens
 * ChooseSkuBindDialog; scanning instead resolves a sku id and calls bindSku on the manager. Both
 * paths end in bindSkuSuccess, which moves the SKU to the bound list or rewrites the changed SKU
 * and returns it to the caller.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.android.material.tabs.TabLayout
import com.tortarel.JustErp.lib.style.view.KeyboardLayout
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView
import com.tortarel.JustErp.lib.utils.FloatTextWatcher
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity
import com.example.purchaselibrary.model.OnCommitListener
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity
import com.tortarel.juhuotong.speed.ui.home.popu.BillingKeyBoardHelper
import com.tortarel.juhuotong.speed.ui.order.adapter.ChooseBindSkuAdapter
import com.tortarel.juhuotong.speed.ui.order.model.PushOrderSkuBindControllerManager
import com.tortarel.juhuotong.speed.util.GoodsSortUtil
import com.tencent.bugly.crashreport.CrashReport
import java.io.Serializable
import timber.log.Timber

class ChooseSkuBindActivity : BaseActivity() {

    private val mScanBtn by lazy { findViewById<View>(R.id.iv_scan) }
    private var mKeyBoardHelper: BillingKeyBoardHelper? = null
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_search) }
    private val mSearchEdit by lazy { findViewById<EditText>(R.id.ed_search) }
    private val mKeyBordView by lazy { findViewById<KeyBordView>(R.id.keyboard_view) }
    private val mKeyboardLayout by lazy { findViewById<KeyboardLayout>(R.id.keyboard_layout) }
    private val mAdapter = ChooseBindSkuAdapter()
    /**
     * Page numbers start at 1. They reset to 1 whenever the search text or the tab changes, and
     * load-more increments them; getGoods turns page 3 into offset (3 - 1) * 50 = 100.
     */
    private var pageIndex = 1
    /**
     * Fixed page size. A page shorter than this tells doSearch that no further pages exist.
     */
    private val pageSize = 50
    private val mPurchaseGoodsImg by lazy { findViewById<ImageView>(R.id.iv_goods) }
    private val mPurchaseIIdText by lazy { findViewById<TextView>(R.id.tv_iid_of_purchaser) }
    private val mPurchaseSpecText by lazy { findViewById<TextView>(R.id.tv_spec_of_purchaser) }
    /**
     * Singleton shared with the launching screen, so the SKU lists it holds stay consistent across
     * both screens and survive this activity finishing.
     */
    private val controllerManager = PushOrderSkuBindControllerManager.getInstance()
    /**
     * Tab order matters: index 1 makes getGoods query the "combine" sku type, and any other index
     * queries "normal".
     */
    private val titleArray = arrayOf("普通商品", "组合装商品")
    private val mTabLayout by lazy { findViewById<TabLayout>(R.id.tabLayout) }
    /**
     * Selected tab position, read by getGoods on every query.
     */
    private var mCurIndex = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_sku_bind)
        initView()
        // The tabs are added in initView before initListener attaches the tab listener, so
        // selecting the first tab fires no search; the first page is therefore requested
        // explicitly on the next line.
        initListener()
        doSearch()
        bindData()
    }

    private fun initView() {
        // The screen title depends on the mode: "商品绑定" for ORDER_BIND_SKU and "更换绑定" for every
        // other mode.
        initTitleLayout(
            if (controllerManager.bindTypeEnum == PushOrderSkuBindControllerManager.BindTypeEnum.ORDER_BIND_SKU) {
                "商品绑定"
            } else {
                "更换绑定"
            }
        )

        mKeyBoardHelper = BillingKeyBoardHelper(
            this, mKeyBordView, mSearchEdit,
            mKeyboardLayout, findViewById(R.id.layout_content)
        )
        // The search box is driven by the helper's custom number keyboard, and the keyboard's
        // point key is relabelled "-".
        mKeyBordView.setNumberFormat(false)
        mKeyBordView.setPointText("-")

        mAdapter.bindToRecyclerView(mRecyclerView)
        mScanBtn.isVisible = true
        // Only index 0 is added as selected, so the first tab is the active one at start.
        titleArray.forEachIndexed { index, _ ->
            mTabLayout.addTab(mTabLayout.newTab().setText(titleArray[index]), index == 0)
        }
    }

    private fun bindData() {
        // The header shows curPickSku in bind mode. In change mode it shows
        // bindedSkus[changeIndex], or null when that index is out of range, in which case the
        // header views keep their previous content.
        val curPickSku = if (controllerManager.bindTypeEnum == PushOrderSkuBindControllerManager.BindTypeEnum.ORDER_BIND_SKU) {
            controllerManager.curPickSku
        } else {
            if (controllerManager.bindedSkus != null && controllerManager.bindedSkus.size > controllerManager.changeIndex) {
                controllerManager.bindedSkus[controllerManager.changeIndex]
            } else {
                null
            }
        }

        if (curPickSku != null) {
            gotoShowRoundImgActUrl(curPickSku.purchaserPic, mPurchaseGoodsImg, 2)
            mPurchaseIIdText.text = curPickSku.purchaserIId
            mPurchaseSpecText.text = curPickSku.purchaserPropertiesValue
        }
    }

    private fun initListener() {
        mScanBtn.setOnClickListener {
            gotoScanActivity()
        }
        // Every text change restarts at page 1, so results always match the current key and never
        // mix with pages fetched for an older key.
        mSearchEdit.addTextChangedListener(object : FloatTextWatcher(100, 100) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                pageIndex = 1
                doSearch()
            }
        })
        mAdapter.setOnItemClickListener { _, _, i ->
            val list = mAdapter.data
            // The position is bounds-checked against the adapter data before the product is used.
            if (i > -1 && i < list.size) {
                getSkus(list[i])
            }
        }
        mAdapter.setOnLoadMoreListener {
            pageIndex++
            doSearch()
        }

        // The touch listener only hides the keyboard. Returning false lets the RecyclerView still
        // scroll and handle clicks.
        mRecyclerView.setOnTouchListener { _,  _ ->
            mKeyBoardHelper!!.hideIme()
            false
        }

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                 mCurIndex = tab?.position ?: 0
                pageIndex = 1
                doSearch()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }

    /**
     * Page 1 replaces the adapter data, and later pages are appended. loadMoreComplete is called
     * only after a full page, so paging continues.
     */
    private fun doSearch() {
        val key = mSearchEdit.text.toString()
        val dataList = getGoods(key, pageIndex, pageSize)
        if (pageIndex == 1) {
            mAdapter.setNewData(dataList)
        } else {
            dataList?.let {
                mAdapter.addData(it)
            }
            if ((dataList?.size ?: 0) == pageSize) {
                mAdapter.loadMoreComplete()
            }
        }

        // A null or short page ends load-more. For example, 120 matches arrive as pages of 50, 50
        // and 20, and the third call reaches loadMoreEnd.
        if (dataList == null || dataList.size < pageSize) {
            mAdapter.loadMoreEnd()
        }
    }

    private fun getGoods(key: String, pageIndex: Int, pageSize: Int): List<ProductModel>? {
        // The tab index selects the sku type; the key is passed twice, once to match the id and
        // once to match the name.
        val skuType = if (mCurIndex == 1) "combine" else "normal"
        return try {
            val arr = DbUtils.getInstance().goodSortDao.findByPageSkuTypeAndIdOrNameOrderByCreated(
                skuType,
                "$key", "$key",
                pageSize,
                (pageIndex - 1) * pageSize
            )
            // Database failures are logged and reported, and an empty list is returned, so the
            // list just shows nothing and load-more ends.
            arr ?: mutableListOf()
        } catch (e: Exception) {
            Timber.tag("123===").e(e)
            CrashReport.postCatchedException(Throwable("room数据库 商品获取数据：", e))
            mutableListOf()
        }
    }

    private fun getSkus(data: ProductModel?) {
        showProgress()
        ItemApi.getSkus(
            OrderType.SALE_ORDER,
            data?.iId!!, "", "", "", ""
        ).map {
            // The result is classified as follows. With no size attributes (sizeList null, empty,
            // or a single blank entry), the code is 1 with the flat sku list. With sizes and a
            // non-empty sku list, the code is 2 with color-grouped models. With sizes but no SKUs,
            // the code is -1.
            if (it.sizeList == null || it.sizeList.isEmpty() || (it.sizeList.size == 1 && it.sizeList[0]
                    .isNullOrEmpty())
            ) {
                //属性不存在
                return@map Pair(1, it.skus)
            } else {
                //交叉处理
                if (!it.skus.isNullOrEmpty()) {
                    val skuCrossModels = GoodsSortUtil.getColorSkusModels(it)
                    return@map Pair(2, skuCrossModels)
                } else {
                    return@map Pair(-1, "")
                }
            }
        }.autoDispose2MainE(this).subscribe({
            dismissProgress()
            // Code -1 shows the no-goods tip, code 1 opens the dialog with the flat list, and any
            // other code opens it with the color groups.
            when (it.first) {
                -1 -> {
                    showNoGoodsDialog()
                }
                1 -> {
                    showChooseSkuDialog(data, it.second as? List<SkuModel>, null)
                }
                else -> {
                    showChooseSkuDialog(
                        data,
                        null,
                        it.second as? ArrayList<ColorSkusModel>
                    )
                }
            }

        }, { error ->
            dismissProgress()
            val errorMsg = error.message ?: ""
            // When the server says the product is disabled, deleted or invalid, its local goods
            // rows are deleted so later searches stop listing it. The error message is shown in
            // every case.
            when {
                errorMsg == "该款商品已禁用" || errorMsg == "该款商品不存在或已删除" || errorMsg.contains(
                    "不存在或无效"
                ) -> {
                    try {
                        DbUtils.getInstance().goodDao.deleteAllById(data.iId)
                    } catch (e: java.lang.Exception) {
                        Timber.tag("123===").e(e)
                        CrashReport.postCatchedException(Throwable("room数据库 删除商品数据：", e))
                    }
                }
            }
            DFIosStyleHint.showIKnow(supportFragmentManager, errorMsg)
        })
    }

    private fun showChooseSkuDialog(
        data: ProductModel?,
        skuList: List<SkuModel>?,
        colorPacketsList: ArrayList<ColorSkusModel>?
    ) {
        // The dialog is shown before bindData fills it. Its commit callback passes the chosen SKU
        // to bindSkuSuccess, then closes the dialog.
        val dialog = ChooseSkuBindDialog(this)
        dialog.show()
        dialog.bindData(skuList, colorPacketsList, data)
        dialog.onCommitListener = OnCommitListener {
            bindSkuSuccess(it as SkuModel?)
            dialog.dismiss()
        }
    }

    // 绑定Sku成功
    private fun bindSkuSuccess(sku: SkuModel?) {
        // Change mode takes a separate path that edits the existing binding instead of consuming
        // an unbound SKU.
        if (controllerManager.bindTypeEnum != PushOrderSkuBindControllerManager.BindTypeEnum.ORDER_BIND_SKU) {
            changeSkuSuccess(sku)
            return
        }
        // The call does nothing when there is no unbound SKU left.
        if (controllerManager.unBindSkus.size < 1) {
            return
        }
        val curPickSku = controllerManager.curPickSku
        // The JSON round trip copies the chosen SkuModel into a new SkuCheckModel, which then
        // receives the purchaser-side fields of the picked SKU.
        val skuModel = JSONObject.parseObject(JSON.toJSONString(sku), SkuCheckModel::class.java)
        skuModel.purchaserIId = curPickSku.iId
        skuModel.purchaserPropertiesValue = curPickSku.propertiesValue
        skuModel.purchaserPic = curPickSku.pic
        skuModel.oiId = curPickSku.oiId

        //Index变化
        val index = controllerManager.chooseIndex
        // chooseIndex advances through unBindCacheSkus and wraps at the end. With a size of 3 it
        // goes 0→1, 1→2, 2→0; an index already past the end is left unchanged.
        if (index == controllerManager.unBindCacheSkus.size - 1) {
            controllerManager.chooseIndex = 0
        } else if (index < controllerManager.unBindCacheSkus.size - 1) {
            controllerManager.chooseIndex++
        }
        // The picked SKU moves from the unbound list to the bound list.
        controllerManager.bindedSkus.add(skuModel)
        controllerManager.unBindSkus.remove(curPickSku)
        // While unbound SKUs remain, the header is refreshed from the manager. Otherwise the order
        // detail screen opens.
        if (controllerManager.unBindSkus.size > 0) {
            showToast("绑定成功")
            bindData()
        } else {
            showToast("已全部绑完")
            // The order id comes from oId, or from orderId when oId is empty.
            val oId = if (!StringUtil.isEmpty(controllerManager.drpSkusModel.oId)) {
                controllerManager.drpSkusModel.oId
            } else {
                controllerManager.drpSkusModel.orderId
            }
            // RESULT_OK is set before finishing, so the launching screen learns that binding
            // completed.
            setResult(Activity.RESULT_OK)
            gotoOrderDetailActivity(oId!!)
        }
    }

    /**
     * The manager's curChangeSku is rewritten in place. The same SKU is also returned under the
     * "sku" extra with RESULT_OK.
     */
    private fun changeSkuSuccess(sku: SkuModel?) {
        showToast("换绑成功")
        val curChangeSku = controllerManager.curChangeSku
        curChangeSku.skuId = sku?.skuId
        curChangeSku.iId = sku?.iId
        curChangeSku.propertiesValue = sku?.propertiesValue
        curChangeSku.pic = sku?.pic
        val intent = Intent()
        intent.putExtra("sku", sku as Serializable?)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun showNoGoodsDialog() {
        JhtDialog.showTip(this, "该款商品不存在或已禁用，请点击同步更新商品信息")
    }

    private fun gotoScanActivity() {
        CaptureActivity.startActivity(
            this,
            "js", 40
        )

    }

    private fun gotoOrderDetailActivity(o_id: String) {
        OrderDetailActivity.startActivity(this, o_id)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 40 matches the scan launch; only the scanner's result code carries the
        // scanned text under "text".
        if (requestCode == 40 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            val result = data?.getStringExtra("text") ?: ""
            loadSkuInfo(result)
        }
    }

    /**
     * A single scanned id is looked up. Only the first returned SKU is bound; an empty result
     * shows a toast and plays a sound.
     */
    private fun loadSkuInfo(sku_id: String) {
        showProgress()

        val skuList = ArrayList<String>()
        skuList.add(sku_id)
        ItemApi.getSkuBySkuId(skuList, "", "", "", "", false, object : OkHttpCallback<ArrayList<SkuCheckModel>>() {
            override fun onResponse(
                code: Int,
                response: ArrayList<SkuCheckModel>?,
                id: Int,
            ) {
                dismissProgress()
                if (response != null && response.size > 0) {
                    bindScanModel(response[0])
                } else {
                    ToastUtil.getInstance().showToast("没查询到相关商品")
                    playAir()
                }
            }

            override fun onError(code: Int, errorMessage: String, id: Int, okHttpRequest: OkHttpRequest) {
                super.onError(code, errorMessage, id, okHttpRequest)
                JhtDialog.showError(this@ChooseSkuBindActivity, errorMessage)
                dismissProgress()
            }
        })
    }

    /**
     * The scanned SKU is bound through the manager instead of the dialog.
     */
    private fun bindScanModel(checkedSku: SkuModel) {
        showProgress()
        controllerManager?.bindSku(
            checkedSku,
            object : OkHttpCallback<Any?>() {
                override fun onResponse(code: Int, response: Any?, id: Int) {
                    dismissProgress()
                    var errorTip: String? = ""
                    // Only in PURCHASE_CHANGE_SKU mode is the response read as a JSONObject.
                    // There, a false "result" together with a "msg" shows that message and skips
                    // success. In every other case, including a false result without a msg,
                    // bindSkuSuccess runs.
                    if (controllerManager.bindTypeEnum == PushOrderSkuBindControllerManager.BindTypeEnum.PURCHASE_CHANGE_SKU) {
                        val jsonObject = response as JSONObject
                        if (jsonObject.containsKey("result") && jsonObject.getBoolean("result") == false) {
                            if (jsonObject.containsKey("msg")) {
                                errorTip = jsonObject.getString("msg")
                            }
                        }
                    }
                    if (!StringUtil.isEmpty(errorTip)) {
                        JhtDialog.showError(this@ChooseSkuBindActivity, errorTip)
                    } else {
                        bindSkuSuccess(checkedSku)
                    }
                }

                override fun onError(
                    code: Int,
                    errorMessage: String?,
                    id: Int,
                    okHttpRequest: OkHttpRequest?,
                ) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    dismissProgress()
                    JhtDialog.showError(this@ChooseSkuBindActivity, errorMessage)
                }
            })
    }

}
