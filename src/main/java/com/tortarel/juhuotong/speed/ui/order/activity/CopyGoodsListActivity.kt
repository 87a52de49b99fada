/*
 * Lists customer products passed in by a fragment and lets the user copy one into local goods, or
 * save bindings for all of them. Tapping an item fetches the local product with the same iId and
 * merges the incoming skus into it. The merged product, or the incoming one if there is no local
 * match, is opened in GoodsNewActivity, and the chosen model is kept in mNeedBindProductModel.
 * When that page returns RESULT_OK, bindSkus binds the flagged skus to the order. The commit
 * button instead posts every listed sku as a purchaser binding and finishes with RESULT_OK.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.request.BindSkuRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.Item
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.goods.activity.GoodsNewActivity
import com.tortarel.juhuotong.speed.ui.order.adapter.CopyGoodsAdapter
import com.tortarel.juhuotong.speed.ui.order.model.PushOrderSkuBindControllerManager

/**
 * 下单页面新建商品 确认商品信息是否需要复制的页面
 */
class CopyGoodsListActivity : BaseActivity() {
    private val mRecycleView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    private val mCancelBtn: View by lazy { findViewById(R.id.btn_cancel) }
    private val mCommitBtn: View by lazy { findViewById(R.id.btn_commit) }
    private val mAdapter: CopyGoodsAdapter by lazy {
        CopyGoodsAdapter()
    }

    companion object {
        /**
         * The caller fragment receives the result under this request code.
         */
        const val REQUEST_COPY = 1111

        //skus要求的下单页面的商品skus
        @JvmStatic
        fun startActivity(
            fragment: Fragment,
            cusId: String,
            oId: String,
            productModels: ArrayList<ProductModel>,
        ) {
            val intent = Intent(fragment.context, CopyGoodsListActivity::class.java)
            // The list travels as a Serializable extra and is read back by mProductModels.
            intent.putExtra("productModels", productModels)
            intent.putExtra("cusId", cusId)
            intent.putExtra("oId", oId)
            fragment.startActivityForResult(intent, REQUEST_COPY)
        }
    }

    //要复制的商品信息
    private val mProductModels: ArrayList<ProductModel> by lazy {
        // The cast is to a non-null list, so the extra must be present.
        intent.getSerializableExtra("productModels") as ArrayList<ProductModel>
    }
    private val cusId: String? by lazy { intent.getStringExtra("cusId") }
    private val oId: String? by lazy { intent.getStringExtra("oId") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_copy_goods)
        initView()
        initListener()
    }

    private fun initView() {
        initTitleLayout("复制客户商品")
        mAdapter.bindToRecyclerView(mRecycleView)
        mAdapter.setNewData(mProductModels)
    }

    private fun initListener() {
        mAdapter.setOnItemClickListener { _, _, position ->
            //新建商品
            val productModel = mAdapter.getItem(position)
            if(productModel!= null)doCreateGoods(productModel)
        }
        mCancelBtn.setOnClickListener { finish() }
        mCommitBtn.setOnClickListener { doCommit() }
    }

    private fun doCreateGoods(productModel: ProductModel) {
        // Flags mark incoming skus; bindSkus later sends only flagged skus, so skus already
        // present locally, which carry no flag, are not re-bound.
        productModel.skus?.forEach { it.isCopyPurchaseSku = true }
        showProgress()
        ItemApi.getGoodsDetail(productModel.iId, "")
            .autoDispose2MainE(this)
            .subscribe({ localProductModel ->
                dismissProgress()
                //本地无商品信息 直接跳转
                if (localProductModel.iId == null) {
                    // A null iId means there is no local goods record, so the incoming model is
                    // opened as new goods.
                    gotoGoodsDetailActivity(productModel, true)
                } else {
                    var needTip = false
                    // Null lists are replaced with empty ones so the contains/add calls below can
                    // run.
                    if (localProductModel.skus == null) localProductModel.skus = arrayListOf()
                    if (localProductModel.sizeList == null) localProductModel.sizeList = arrayListOf()
                    if (localProductModel.colorList == null) localProductModel.colorList = arrayListOf()

                    //本地有商品信息，但是skuId不一样，需要做处理
                    //visiskuId 和本地skulist做对比 一样的保持原样
                    val localSkuIdList = hashMapOf<Any?, SkuModel>()
                    //记录本地propertiesValue 和skuId的对应关系 用于检查相同属性不同skuId的商品
                    val localSkuIdMap = hashMapOf<Any?, Any?>()
                    localProductModel.skus.forEach {
                        localSkuIdList[it.skuId] = it
                        if (!it.propertiesValue.isNullOrEmpty()) localSkuIdMap[it.propertiesValue] =it.skuId
                    }
                    productModel.skus.forEach {
                        val contain = localSkuIdList.containsKey(it.skuId)
                        // A missing otherPrice comes from the matching local sku, falling back to
                        // the local product's otherPrice.
                        if (it.otherPrice == null) {
                            it.otherPrice = if (contain) localSkuIdList[it.skuId]!!.otherPrice  ?: localProductModel.otherPrice else  localProductModel.otherPrice
                        }

                        //补进去缺少color和size属性
                        if (!contain) {
                            // For example, with local sku A (red/S) and incoming A and B (red/M),
                            // only B is appended; red is already listed, and M is added to
                            // sizeList.
                            localProductModel.skus.add(it)
                            if(!localProductModel.colorList.contains(it.color))localProductModel.colorList.add(it.color)
                            if(!localProductModel.sizeList.contains(it.size))localProductModel.sizeList.add(it.size)
                        }
                        //若找到跟预定单推送来的相同的propertiesValue 相同但是skuId不同的 需要做特殊处理
                        if ( localSkuIdMap.contains(it.propertiesValue) && localSkuIdMap[it.propertiesValue] != it.skuId)  needTip = true
                    }

                    if(needTip){
                        JhtDialog.showTip(this,"商品管理已存在款号和颜色尺码相同的商品，请到「商品绑定」页面选择商品进行绑定。")
                        // The merged model is dropped and no goods page opens, so the user must
                        // bind through the other page.
                        return@subscribe
                    }
                    gotoGoodsDetailActivity(localProductModel, false)
                }
            }, {
                JhtDialog.showError(this, it.message)
                dismissProgress()
            })
    }

    //新增商品的页面
    private fun gotoGoodsDetailActivity(productModel: ProductModel, isNewGoods: Boolean) {
        // Kept here because bindSkus runs later, from onActivityResult, and reads it from this
        // field.
        this@CopyGoodsListActivity.mNeedBindProductModel = productModel
        val intent = Intent(this@CopyGoodsListActivity, GoodsNewActivity::class.java)
        intent.putExtra("productModel", productModel)
        intent.putExtra("isNewGoods", isNewGoods)
        // Request code 11 is matched in onActivityResult.
        startActivityForResultAni(intent, 11)
    }

    private fun doCommit() {
        showProgress()
        // Produces one JSON object per sku across every listed product, keyed by purchaser fields,
        // with price sent as salePrice.
        val newPushSkus = mAdapter.data
        val array = JSONArray()
        newPushSkus.forEach { item ->
            var jObject: JSONObject
            item.skus.forEach { sku ->
                jObject = JSONObject()
                jObject["purchaserSkuId"] = sku.skuId
                jObject["purchaserIId"] = sku.iId
                jObject["purchaserName"] = sku.name
                jObject["purchaserPic"] = sku.pic
                jObject["purchaserPropertiesValue"] = sku.propertiesValue
                jObject["salePrice"] = sku.price
                array.add(jObject)
            }
        }
        // The save request is sent only when cusId was passed in.
        cusId?.let { customerId ->
            ItemApi.savePurchaserBindSku(customerId, array).autoDispose2MainE(this).subscribe({
                dismissProgress()
                // A false result shows the server's msg, but only if the response carries one.
                if (it.getBoolean("result")) {
                    showToast("保存成功")
                    setResult(Activity.RESULT_OK)
                    // Clears the shared pending list in the manager singleton so these skus no
                    // longer count as unbound.
                    PushOrderSkuBindControllerManager.getInstance().unBindSkus.clear()
                    finish()
                } else {
                    if (it.containsKey("msg")) {
                        JhtDialog.showError(this, it.getString("msg"))
                    }
                }
            }, {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            })
        }
    }


    private var mNeedBindProductModel: ProductModel? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return from the goods page (code 11) starts binding; cancelling leaves
        // the skus unbound.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                //进行复制绑定
                bindSkus()
            }
        }
    }

    private fun bindSkus() {
        showProgress()
        val skuApi = BindSkuRequestModel()
        skuApi.cusId = cusId
        skuApi.oId = oId
        val items = arrayListOf<Item>()
        // Only skus flagged in doCreateGoods are bound, and each sends its skuId as both shopSkuId
        // and skuId.
        mNeedBindProductModel?.skus?.forEach{
            if(it.isCopyPurchaseSku){
                items.add(Item().also { item->
                    item.shopSkuId = it.skuId
                    item.skuId = it.skuId
                })
            }
        }

        skuApi.items = items
        SaleOrderApi.bindSku(skuApi, object : OkHttpCallback<String>() {
            // The success toast is shown without inspecting the response body.
            override fun onResponse(code: Int, response: String?, id: Int) {
                dismissProgress()
                showToast("商品【${mNeedBindProductModel?.iId}】复制并绑定成功")
            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?,
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@CopyGoodsListActivity, errorMessage)
            }

        })
    }
}
