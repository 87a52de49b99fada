/*
 * Shows a bottom sheet where the user picks one SKU of a product and submits it for binding
 * through the shared PushOrderSkuBindControllerManager. The constructor inflates the layout, then
 * wires views, sheet behaviour and listeners, in that order. bindData shows the SKUs either as a
 * flat list of SkuModel items or as a colour-by-size grid drawn by CrossItemAdapter,
 * CrossSkuAdapter and CrossTitleAdapter. Those adapters read this dialog's cell widths and write
 * its checkedSku. The commit button sends checkedSku to the manager, and a response without an
 * error message passes it to onCommitListener.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.example.purchaselibrary.model.OnCommitListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ScreenUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.widget.rv.hrv.HorizontalRecyclerView
import com.tortarel.jht.basemodule.widget.rv.hrv.SwipeHorizontalScrollView
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.order.adapter.ChooseBindSkuDialogAdapter
import com.tortarel.juhuotong.speed.ui.order.model.PushOrderSkuBindControllerManager

class ChooseSkuBindDialog : BottomSheetDialog {
    
    /**
     * Singleton whose bindTypeEnum picks the commit label and decides whether a response is
     * checked for an error message.
     */
    private val controllerManager: PushOrderSkuBindControllerManager =
        PushOrderSkuBindControllerManager.getInstance()
    
    private var parentContent: ViewGroup? = null
    var onCommitListener: OnCommitListener? = null
    private var mCommitBtn: TextView? = null
    private fun initView() {
        parentContent = findViewById(R.id.design_bottom_sheet)
        mGoodsImg = findViewById(R.id.iv_goods)
        mIIdText = findViewById(R.id.tv_i_id)
        mNameText = findViewById(R.id.tv_name)
        mCommitBtn = findViewById(R.id.btn_commit)
        // Read once at construction, so changing bindTypeEnum after the dialog is built leaves the
        // label as it was.
        mCommitBtn?.text = if (controllerManager.bindTypeEnum == PushOrderSkuBindControllerManager.BindTypeEnum.ORDER_BIND_SKU) "完成绑定，下一个" else "更换绑定"
        mRecyclerView = findViewById(R.id.recyclerView)
        mAdapter = ChooseBindSkuDialogAdapter()
        mAdapter?.bindToRecyclerView(mRecyclerView)
        mAdapter?.setFooterView(layoutInflater.inflate(R.layout.footer_room, null))
        initCrossView()
    }
    
    private fun initCrossView() {
        // These two lists are created once and given to the grid adapters, so bindData must clear
        // and refill these same instances rather than replace them.
        mCrossTitleItemList = arrayListOf()
        mCrossItemItemList = arrayListOf()
        mCrossItemW = 50.dp2px()
        mCrossItemEndW = 50.dp2px()
        mCrossLl = findViewById(R.id.cross_ll)
        val swipeHorizontalView: SwipeHorizontalScrollView? = findViewById(R.id.swipeHorizontalView)
        mCrossTitleRv = findViewById(R.id.cross_title_rv)
        mCrossTitleRv?.adapter = CrossTitleAdapter(this, mCrossTitleItemList)
        mCrossRv = findViewById(R.id.cross_rv)
        mCrossRv?.adapter = CrossItemAdapter(this, mCrossItemItemList)
        swipeHorizontalView?.run {
            mCrossRv?.bindHeadScrollView(this)
        }
    }
    
    private fun initDialog() {
        // Posted so it runs after the sheet is laid out; once hideable is false, dragging down
        // cannot hide the sheet.
        parentContent?.post {
            behavior.isHideable = false
        }
        setOnShowListener {
            (parentContent!!.parent as CoordinatorLayout).also {
                // Setting the peek height to the sheet's own measured height makes it open at full
                // height rather than part way; parentContent must already be found by initView.
                BottomSheetBehavior.from(parentContent!!).peekHeight = parentContent!!.height
                it.parent.requestLayout()
            }
        }
    }
    
    private fun initListener() {
        findViewById<View>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }
        // In flat-list mode a row without skuId cannot be picked; otherwise the previous choice is
        // unflagged, the new one flagged and the list redrawn, so only the latest click stays
        // flagged.
        mAdapter?.setOnItemClickListener { _, _, position ->
            val item = mAdapter?.getItem(position)
            if (StringUtil.isEmpty(item?.skuId))
                return@setOnItemClickListener
            checkedSku?.run {
                if (this !== item)
                    isSelected = false
            }
            item?.isSelected = true
            checkedSku = item
            mAdapter?.notifyDataSetChanged()
        }
        mCommitBtn?.setOnClickListener {
            bindSku()
        }
    }
    
    /**
     * Set by the flat list here or by CrossSkuAdapter in grid mode; bindSku sends nothing while it
     * is null.
     */
    internal var checkedSku: SkuModel? = null
    private var mAdapter: ChooseBindSkuDialogAdapter? = null
    private var mRecyclerView: RecyclerView? = null
    private var mCrossLl: LinearLayout? = null
    private var mGoodsImg: ImageView? = null
    private var mIIdText: TextView? = null
    private var mNameText: TextView? = null
    private var mCrossTitleRv: RecyclerView? = null
    internal var mCrossRv: HorizontalRecyclerView? = null
    /**
     * Cell widths in px shared by the title row and the grid so their columns line up; the End
     * width is used only for the last column. Both stay at 50dp until bindData computes them.
     */
    internal var mCrossItemW: Int = 0
    internal var mCrossItemEndW: Int = 0
    internal var mCrossTitleItemList: ArrayList<String>? = null
    private var mCrossItemItemList: ArrayList<ColorSkusModel>? = null
    private var mSkus: List<SkuModel>? = null
    private var mCrossModels: ArrayList<ColorSkusModel>? = null
    private var productModel: ProductModel? = null
    
    fun bindData(
        skus: List<SkuModel>?, crossModels: ArrayList<ColorSkusModel>?,
        productModel: ProductModel?
    ) {
        mSkus = skus
        mCrossModels = crossModels
        this.productModel = productModel
        // With no grid models the flat list is used, and a null skus leaves whatever the list
        // showed before.
        if (mCrossModels == null) {
            if (skus != null) {
                mAdapter?.setNewData(skus)
            }
        } else {
            mRecyclerView.setNewVisibility(View.INVISIBLE)
            mCrossLl.setNewVisibility(View.VISIBLE)
            mCrossTitleItemList?.clear()
            mCrossItemItemList?.clear()
            // A null or empty grid leaves both lists empty, so the header and the rows show
            // nothing.
            if (!mCrossModels.isNullOrEmpty()) {
                //尺码标题取自第一个颜色的SKU
                mCrossModels!!.first().skus?.forEach {
                    mCrossTitleItemList?.add(it.size)
                }
                mCrossItemItemList?.addAll(mCrossModels!!)
            }
            //计算item宽度，屏幕宽度-61dp
            val maxW = ScreenUtils.getScreenWidth() - (61.dp2px())
            //item的px最小宽度
            val oldItemW = 50.dp2px()
            // Example at 1080px wide and 3px per dp: maxW = 1080 - 183 = 897 and the 50dp floor is
            // 150. With 4 sizes itemW = 224, so columns are 224 and the last is 224 + 897 % 4 =
            // 225, filling exactly 897. With 7 sizes 897 / 7 = 128 is below the floor, so every
            // column, the last one too, is 150.
            var itemW = if (mCrossTitleItemList.isNullOrEmpty()) {
                oldItemW
            } else {
                maxW / (mCrossTitleItemList?.size ?: 1)
            }
            mCrossItemW = if (oldItemW >= itemW) {
                oldItemW
            } else {
                itemW
            }
            //最后一个item补上整除剩余的宽度
            mCrossItemEndW = if (oldItemW >= itemW) {
                oldItemW
            } else {
                itemW + (maxW % (mCrossTitleItemList?.size ?: 1))
            }
            // The adapters hold the same list objects, so a notify is enough to redraw them with
            // the new widths.
            mCrossTitleRv?.adapter?.notifyDataSetChanged()
            mCrossRv?.adapter?.notifyDataSetChanged()
        }
        // The product header is filled in either mode; the image is loaded through the hosting
        // BaseActivity.
        if (productModel != null && mGoodsImg != null) {
            activity().also {
                it.gotoShowRoundImgActUrl(productModel.pic, mGoodsImg, 2)
            }
            mIIdText?.text = productModel.iId
            mNameText?.text = productModel.name
        }
    }
    
    /**
     * initView must come before initDialog and initListener, which use parentContent, mAdapter and
     * mCommitBtn found there.
     */
    constructor(context: Context) : super(
        context,
        R.style.BottomSheetDialogStyle
    ) {
        setContentView(R.layout.dialog_choose_bind_sku)
        initView()
        initDialog()
        initListener()
    }
    
    private fun bindSku() {
        (checkedSku).run {
            // Without a choice only a toast is shown and no request is sent.
            if (this == null) {
                ToastUtil.getInstance().showToast("请选择商品")
                return
            }
            activity().showProgress()
            controllerManager.bindSku(this, object : OkHttpCallback<Any>() {
                override fun onError(
                    code: Int, errorMessage: String?, id: Int,
                    okHttpRequest: OkHttpRequest?
                ) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    activity().dismissProgress()
                    JhtDialog.showError(activity(), errorMessage)
                }
                
                override fun onResponse(code: Int, response: Any?, id: Int) {
                    activity().dismissProgress()
                    // Only for PURCHASE_CHANGE_SKU is the response read as a JSONObject. A result
                    // of false together with a msg yields that message; anything else yields an
                    // empty string. For example, {"result":false,"msg":"m"} shows m as an error
                    // and does not commit.
                    val msg = if (controllerManager.bindTypeEnum == PushOrderSkuBindControllerManager.BindTypeEnum.PURCHASE_CHANGE_SKU) {
                        val msgJObj = response as JSONObject
                        if (msgJObj.containsKey("result") && msgJObj.getBoolean("result") == false
                            && msgJObj.containsKey("msg")
                        ) {
                            msgJObj.getString("msg")
                        } else ""
                    } else ""
                    // The listener gets checkedSku as it is when the response arrives.
                    if (!StringUtil.isEmpty(msg)) {
                        JhtDialog.showError(activity(), msg)
                    } else {
                        if (onCommitListener != null) {
                            onCommitListener?.onCommit(checkedSku)
                        }
                    }
                }
            })
        }
    }
    
    /**
     * Walks the ContextWrapper chain until an Activity is found, returning null if there is none.
     */
    private fun scanForActivity(cont: Context?): Activity? {
        if (cont == null) return null
        else if (cont is Activity) return cont else if (cont is ContextWrapper) return scanForActivity(cont.baseContext)
        
        return null
    }
    
    /**
     * Casts the found Activity to BaseActivity, so the dialog expects to be opened from one.
     */
    private fun activity(): BaseActivity {
        return scanForActivity(context) as BaseActivity
    }
}
