/*
 * Filter form for order searches that copies a PandianOrderSearchRequestModel into its fields with
 * setData, lets the user edit them, and writes them back into that same model with bindData before
 * passing it to the OnCommitListener. The selected IDs are kept apart from the visible text. The
 * creator and warehouse IDs sit in the tag of their ClearTextView, and the goods IDs sit in the
 * skuId and itemId fields. Picking goods or a creator is handed to the listener as the strings
 * "chooseGoods" and "chooseUser", and the caller sends results back through setGoodsText and
 * setSellerModel.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.example.purchaselibrary.model.OnCommitListener
import com.tortarel.JustErp.lib.style.ClearTextView
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu
import com.tortarel.jht.midappfeaturesmodule.model.request.PandianOrderSearchRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.utils.WarehouseUtils
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import java.util.ArrayList

class PandianOrderFilterPopu(activity: Activity) : BasePopu(activity), View.OnClickListener {

    private var mResetBtn: View? = null
    private var mCommitBtn: View? = null
    private var mChooseWmsBtn: View? = null
    private var mChooseUserBtn: View? = null
    private var mChooseGoodsBtn: View? = null


    private var mOIdEdit: EditText? = null
    private var mWmsText: ClearTextView? = null
    private var mSellerText: ClearTextView? = null
    private var mGoodsText: ClearTextView? = null


    private var mRequestModel: PandianOrderSearchRequestModel? = null
    private var onCommitListener: OnCommitListener? = null
    /**
     * Refilled from WarehouseManager every time the warehouse dialog opens, so the empty start
     * value is never shown.
     */
    private var mWareHouseEntities: List<WareHouseEntity> = ArrayList()


    /**
     * Each holds at most one goods ID, and an empty string means no goods filter; bindData turns
     * them into one-element lists or leaves the lists empty.
     */
    private var skuId: String? = null
    private var itemId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.popu_pandian_order_filter
    }

    override fun initView() {
        mChooseUserBtn = findViewById(R.id.seller_layout)
        mChooseGoodsBtn = findViewById(R.id.goods_layout)

        mGoodsText = findViewById(R.id.tv_goods) as ClearTextView
        mOIdEdit = findViewById(R.id.ed_o_id) as EditText
        mWmsText = findViewById(R.id.tv_wms) as ClearTextView
        // Called only after mWmsText is found, because setWmsLock reads its context and does
        // nothing while the view is still null.
        setWmsLock()
        mSellerText = findViewById(R.id.seller_name) as ClearTextView
        mResetBtn = findViewById(R.id.btn_reset)
        mCommitBtn = findViewById(R.id.btn_commit)
        mChooseWmsBtn = findViewById(R.id.layout_wms)
        mResetBtn?.setOnClickListener(this)
        mCommitBtn?.setOnClickListener(this)
        mChooseWmsBtn?.setOnClickListener(this)
        mChooseUserBtn?.setOnClickListener(this)
        mChooseGoodsBtn?.setOnClickListener(this)
        // When gotoVersionDetailActivity returns true, the handler returns before touching the
        // tag, so the stored warehouse ID stays.
        mWmsText?.setOnClearClickListener {
            if (VersionDetailManager.gotoVersionDetailActivity(
                    ActivityUtils.getCurrentActivity() as Context?,
                    "多仓库"
                )
            ) {
                return@setOnClearClickListener
            }
            mWmsText?.tag = ""
        }

        mSellerText?.setOnClearClickListener {
            mSellerText?.tag = ""
        }

        mGoodsText?.setOnClearClickListener {
            skuId = ""
            itemId = ""
        }
    }

    private fun setWmsLock() {
        // The lock icon is forced on only when getVersionIsSupper returns false.
        if (!UserConfigManager.getVersionIsSupper()) {
            val drawable = mWmsText?.context?.resources?.getDrawable(R.drawable.icon_lock)
            mWmsText?.setIsAlwaysShowEndIcon(
                true,
                drawable
            )
        }
    }

    /**
     * 设置制单人
     */
    fun setSellerModel(sellerModel: UserModel?) {
        // A null model, or a call before initView, leaves the current creator untouched.
        if (mSellerText != null && sellerModel != null) {
            mSellerText?.setText(sellerModel.name)
            mSellerText?.tag = sellerModel.id
        }
    }

    /**
     * 设置数据
     */
    fun setData(requestModel: PandianOrderSearchRequestModel?) {
        // A null model is ignored and the previously bound model stays in use.
        requestModel ?: return
        mRequestModel = requestModel
        mOIdEdit?.setText(requestModel.ioId)

        mGoodsText?.text = mRequestModel?.goodsStr

        // Only the first ID is kept: skuIds ["A","B"] gives skuId "A", and an empty or null list
        // gives "".
        skuId = if (mRequestModel?.skuIds?.isNotEmpty() == true) mRequestModel?.skuIds?.get(0) else ""

        itemId = if (mRequestModel?.iIds?.isNotEmpty() == true) mRequestModel?.iIds?.get(0) else ""

        mSellerText?.text = mRequestModel?.creatorName
        // A null creator becomes "", so bindData can later cast the tag to String.
        val sellerId = mRequestModel?.creator ?: ""
        mSellerText?.tag = sellerId

        // 设置wms
        mWmsText?.text = mRequestModel?.wmsName
        val wmsCoId = mRequestModel?.wmsCoId ?: ""
        mWmsText?.tag = wmsCoId

    }

    /**
     * 属性绑定数据model
     */
    fun bindData() {
        // Without a prior setData there is no model to fill, and commit then passes null to the
        // listener.
        mRequestModel ?: return
        mRequestModel?.ioId = mOIdEdit?.text.toString()
        // The tag is cast to String, so it must hold a String at commit time.
        mRequestModel?.creator = mSellerText?.tag as String
        mRequestModel?.creatorName = mSellerText?.text.toString()


        // A null warehouse tag is written as "" rather than the text "null".
        val wmsCoId = mWmsText?.tag ?: ""
        mRequestModel?.wmsCoId = wmsCoId.toString()
        mRequestModel?.wmsName = mWmsText?.text.toString()

        // 选择商品
        mRequestModel?.skuIds = ArrayList()
        mRequestModel?.iIds = ArrayList()
        if (TextUtils.isEmpty(itemId).not()) {
            mRequestModel?.iIds?.add(itemId!!)
        }
        if (TextUtils.isEmpty(skuId).not()) {
            mRequestModel?.skuIds?.add(skuId!!)
        }
        mRequestModel?.goodsStr = mGoodsText?.text.toString()
    }

    /**
     * 重置按钮
     */
    private fun doReset() {
        // Clears the IDs and tags as well as the text, so the following bindData writes empty
        // filters and not stale IDs.
        mOIdEdit?.setText("")
        mGoodsText?.text = ""
        skuId = ""
        itemId = ""
        mSellerText?.text = ""
        mSellerText?.tag = ""
        mWmsText?.text = ""
        mWmsText?.tag = ""
    }

    override fun onClick(v: View) {
        // With no listener set, every click, including reset and commit, is ignored.
        onCommitListener ?: return
        when {
            // Reset commits the cleared model at once and closes the popup.
            v == mResetBtn -> {
                doReset()
                bindData()
                onCommitListener?.onCommit(mRequestModel)
                getmEasyPopup().dismiss()
            }
            // Only signals the listener, and the popup stays open so setGoodsText can fill in the
            // choice.
            v == mChooseGoodsBtn -> {
                onCommitListener?.onCommit("chooseGoods")
            }
            v == mChooseUserBtn -> {
                onCommitListener?.onCommit("chooseUser")
            }
            v == mCommitBtn -> {
                bindData()
                onCommitListener?.onCommit(mRequestModel)
                getmEasyPopup().dismiss()
            }
            v == mChooseWmsBtn -> {
                showWareHouseDialog()
            }
        }
    }

    fun getOnCommitListener(): OnCommitListener? {
        return onCommitListener
    }

    fun setOnCommitListener(onCommitListener: OnCommitListener?) {
        this.onCommitListener = onCommitListener
    }


    /**
     * 选择仓库
     */
    private fun showWareHouseDialog() {
        // Same version gate as the clear button: when it returns true the dialog is not shown.
        if (VersionDetailManager.gotoVersionDetailActivity(
                ActivityUtils.getCurrentActivity() as Context?,
                "多仓库"
            )
        ) {
            return
        }
        mWareHouseEntities = WarehouseManager.getCurrentWarehouseList()
        // The current tag is passed as the preselected warehouse ID, or "" when none is set.
        val wmsCoId = if (mWmsText?.tag != null) mWmsText?.tag as String else ""
        WarehouseUtils.showWareHouseDialog(wmsCoId, mWareHouseEntities, activity) {
            // A picked entry with an empty name changes neither the text nor the ID.
            if (!TextUtils.isEmpty(it.wmsCoName)) {
                mWmsText?.text = it.wmsCoName
                mWmsText?.tag = it.wmsCoId
            }
        }
    }

    /**
     * Ignored until initView has found the goods view, so the IDs and the text stay consistent
     * with each other.
     */
    fun setGoodsText(goodsText: String?, iId: String?, skuId: String?) {
        if (mGoodsText != null) {
            this.itemId = iId
            this.skuId = skuId
            mGoodsText?.text = goodsText
        }
    }

}
