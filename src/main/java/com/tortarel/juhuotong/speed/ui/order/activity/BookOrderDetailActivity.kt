/*
 * Shows one book order, loaded by the "oId" intent extra, as a header of order fields plus a list
 * of goods, where each style is a group row with its SKUs as child rows. It also hosts the order's
 * actions: edit, copy, terminate, void, payment assignment, remarks, attachments, printing,
 * sharing and purchase-order creation. onCreate runs initView, which inflates mHeaderView, before
 * initListener, because the lazy header lookups cache whatever they find on first access. Control
 * runs getOrderDetail → bindData → bindAdapterData, and mOrderDetailModel holds the last loaded
 * order for every action. Most successful changes reload through getOrderDetail and call
 * setResult(RESULT_OK) so the opener can refresh.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.utils.FloatTextWatcher
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.dialog.DFModelTopIconBottom
import com.tortarel.jht.basemodule.model.ChildItem
import com.tortarel.jht.basemodule.model.DFModelIconBeanImpl
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity
import com.tortarel.jht.midappfeaturesmodule.constant.DfModelIconBeanImplConstants
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DFUploadPic
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopup
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopupCallback
import com.tortarel.jht.midappfeaturesmodule.model.model.BubblePopupModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PurchaseOrderItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.AssignOrderModel
import com.tortarel.jht.midappfeaturesmodule.model.response.share.ShareUrlModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.PurchaseSkuModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel
import com.tortarel.jht.midappfeaturesmodule.netservice.ShareApi
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.netservice.order.OrderLabelApi
import com.tortarel.jht.midappfeaturesmodule.netservice.order.PurchaseOrderApi
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.getPicPath
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.jht.midappfeaturesmodule.widget.UploadPicView
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity
import com.tortarel.jht.midappfeaturesmodule.widget.shareview.ShareAppletOrderView
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.AssignListDialog
import com.tortarel.juhuotong.speed.dialog.DFGoodPriceDetail
import com.tortarel.juhuotong.speed.dialog.DFShareElectronicReceipt
import com.tortarel.juhuotong.speed.dialog.SaleOrdersOfBookOrderDialog
import com.tortarel.juhuotong.speed.model.OrderBillingEnum
import com.tortarel.juhuotong.speed.ui.customer.CustomerDetailActivity
import com.tortarel.juhuotong.speed.ui.goods.activity.GoodsListActivity
import com.tortarel.juhuotong.speed.ui.goods.activity.SetSupplierActivity
import com.tortarel.juhuotong.speed.ui.goods.dialog.PrintOrderTagDialog
import com.tortarel.juhuotong.speed.ui.home.activity.LogActionActivity
import com.tortarel.juhuotong.speed.ui.home.adapter.OrderDetailAdapter
import com.tortarel.juhuotong.speed.ui.purchaseOrder.PoActivity
import io.reactivex.rxjava3.functions.Consumer
import kotlin.math.abs

class BookOrderDetailActivity : BaseActivity() {

    /**
     * Order id from the launching intent; many requests dereference it with !!, so the activity
     * must be started with this extra.
     */
    private val oId: String? by lazy {
        intent.getStringExtra("oId")
    }
    private val mAdapter: OrderDetailAdapter by lazy {
        OrderDetailAdapter()
    }
    private val mRecyclerView: RecyclerView by lazy {
        findViewById(R.id.recyclerView)
    }
    private val mTotalQtyTv: TextView by lazy {
        findViewById(R.id.tv_qty_total_top)
    }
    private val mBillingQtyTv: TextView by lazy {
        findViewById(R.id.tv_qty_billing)
    }
    private val mDiffQtyTv: TextView by lazy {
        findViewById(R.id.tv_diff_qty)
    }
    private val mTotalAmountTv: TextView by lazy {
        findViewById(R.id.tv_amount)
    }
    private val mUnPaidAmountTv: TextView by lazy {
        findViewById(R.id.tv_un_paid)
    }
    private val mPaidAmountTv: TextView by lazy {
        findViewById(R.id.tv_paid)
    }
    private val mFentanAmountTv: TextView by lazy {
        findViewById(R.id.tv_fentan)
    }
    /**
     * Lookups written as mHeaderView?.findViewById resolve inside the inflated header; if they are
     * first read before initView sets mHeaderView, the lazy caches null for good.
     */
    private val mFentanLayout: View? by lazy {
        mHeaderView?.findViewById(R.id.layout_fentan)
    }
    private val mPaidLayout: View by lazy {
        findViewById(R.id.layout_paid)
    }
    private val mCancelAmountBtn: View? by lazy {
        mHeaderView?.findViewById(R.id.btn_cancel_amount)
    }
    private val mFentanBtn: View? by lazy {
        mHeaderView?.findViewById(R.id.btn_fentan)
    }
    private val mPaidBtn: View? by lazy {
        mHeaderView?.findViewById(R.id.btn_paid)
    }
    private val mCustomerBtn: View? by lazy {
        mHeaderView?.findViewById(R.id.layout_customer)
    }
    private val mSaleOrderBtn: View? by lazy {
        mHeaderView?.findViewById(R.id.btn_sale_orders)
    }
    private val mOnlyShowOrderedCheckBox: CheckBox? by lazy {
        mHeaderView?.findViewById(R.id.check_show_ordered)
    }
    private val mCusNameTv: TextView by lazy {
        findViewById(R.id.tv_cus_name)
    }
    private val mArTv: TextView by lazy {
        findViewById(R.id.tv_ar)
    }
    private val mOIdTv: TextView by lazy {
        findViewById(R.id.tv_o_id)
    }
    private val mShopTv: TextView by lazy {
        findViewById(R.id.tv_shop)
    }
    private val mStatusTv: TextView by lazy {
        findViewById(R.id.tv_status)
    }
    private val mOrderDateTv: TextView by lazy {
        findViewById(R.id.tv_order_date)
    }
    private val mPlanSentDateTv: TextView by lazy {
        findViewById(R.id.tv_plan_date)
    }
    private val mCreateDateTv: TextView by lazy {
        findViewById(R.id.tv_create_date)
    }
    private val mSellerTv: TextView by lazy {
        findViewById(R.id.tv_seller)
    }
    private val mCreatorTv: TextView by lazy {
        findViewById(R.id.tv_creator)
    }
    private val mRemarkTv: TextView? by lazy {
        mHeaderView?.findViewById(R.id.tv_remark)
    }
    private val mEditRemarkBtn: View? by lazy {
        mHeaderView?.findViewById(R.id.btn_remark_edit)
    }
    private val mOrderBtn: View by lazy {
        findViewById(R.id.btn_order)
    }
    private val mMoreBtn: View by lazy {
        findViewById(R.id.layout_more)
    }
    private val mShareImg: ImageView by lazy {
        findViewById(R.id.btn_add)
    }
    private val mEditBtn: View by lazy {
        findViewById(R.id.layout_edit)
    }
    /**
     * Helper that opens the edit and copy flows from a loaded OrderDetailModel plus an
     * OrderBillingEnum mode.
     */
    private val mBookOrderHelper: BookOrderHelper by lazy {
        BookOrderHelper(this)
    }
    private val mExpressLayout: View? by lazy {
        mHeaderView?.findViewById(R.id.layout_express)
    }
    private val mReceiverText: TextView? by lazy {
        mHeaderView?.findViewById(R.id.tv_receiver)
    }
    private val mMobileText: TextView? by lazy {
        mHeaderView?.findViewById(R.id.tv_mobile)
    }
    private val mAddressText: TextView? by lazy {
        mHeaderView?.findViewById(R.id.tv_address)
    }

    private val mOrderLabelTv: TextView? by lazy {
        mHeaderView?.findViewById(R.id.order_label_tv)
    }

    private val mExpressCompanyText: TextView? by lazy {
        mHeaderView?.findViewById(R.id.tv_express_company)
    }

    private val mTotalQtyText: TextView? by lazy {
        mHeaderView?.findViewById(R.id.tv_qty_total)
    }
    private val mUploadView: UploadPicView? by lazy {
        mHeaderView?.findViewById(R.id.upload_view)
    }

    /**
     * Attachments as shown in the upload view; bindData rebuilds it from the server's pics, and
     * every add or delete uploads the whole list again.
     */
    private val mPics = ArrayList<ShowImageModel>()
    private var mHeaderView: View? = null
    /**
     * When true, the list keeps only SKUs whose diffQty differs from qty; the header checkbox
     * toggles it and regroups the cached items.
     */
    private var mIsShowOrderedSkus = false
    /**
     * Created on first use and reused, so its commit listener is only registered once.
     */
    var assignListDialog: AssignListDialog? = null
    /**
     * Last order returned by the server; null until the first load succeeds, and most buttons do
     * nothing or reload while it is null.
     */
    private var mOrderDetailModel: OrderDetailModel? = null
    /**
     * Set in bindData when the customer name is "散客" or the company id followed by "散客".
     */
    private var isGuest = false
    /**
     * Cached share link; once it has a non-empty shareUrl, later shares skip the network request.
     */
    private var shareUrlModel: ShareUrlModel? = null
    private var mShareManager: WechatShareManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_order_detailctivity)
        initView()
        initListener()
        getOrderDetail()
        // The stock display rule is fetched only when BillingDataManager has not cached one yet.
        if (StringUtil.isEmpty(BillingDataManager.getInstance().showStockType)) {
            getStockShowRule()
        }
    }

    private fun initView() {
        initTitleLayout("订货单详情")
        // The adapter is bound before the header and footer are set, so they attach to this
        // RecyclerView; header position 0 is counted by bindAdapterData when it expands groups.
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setBookOrder(true)
        mHeaderView = layoutInflater.inflate(R.layout.layout_book_order_header, null)
        mAdapter.setHeaderView(mHeaderView)
        val footerView = layoutInflater.inflate(R.layout.footer_room, null)
        mAdapter.setFooterView(footerView)
        mShareImg.visibility = View.VISIBLE
        mShareImg.setImageResource(R.drawable.icon_share_black)
    }

    private fun initListener() {
        // Runs after initView, so mUploadView resolves against the inflated header instead of
        // caching null.
        mUploadView?.setShowType(0)
        mUploadView?.setCallback(object : UploadPicView.Callback {
            override fun clickAdd() {
                showAddPicDialog()
            }

            override fun clickDel(t: ShowImageModel): Boolean {
                // The picture leaves mPics only after the user confirms, and the reduced list is
                // then uploaded.
                JhtDialog.showConfirm(this@BookOrderDetailActivity, "确认删除？") {
                    mPics.remove(t)
                    modifyOrderPics()
                }
                return false
            }

            override fun clickShow(model: ShowImageModel) {
                // Opens the viewer on the full attachment list at the tapped picture's index.
                ShowImageListActivity.statActivity(
                    this@BookOrderDetailActivity,
                    mPics,
                    mPics.indexOf(model)
                )
            }

            override fun onMove() {
            }
        })
        mShareImg.setOnClickListener {
            showShareItemPop()
        }
        mEditBtn.setOnClickListener {
            if (mOrderDetailModel != null) {
                mBookOrderHelper.doUpDataOrder(
                    mOrderDetailModel!!,
                    OrderBillingEnum.UPDATE_BOOK_ORDER
                )
            }
        }
        // Taps do nothing until the order has loaded; bindData also turns clickability off outside
        // the two shippable states.
        mOrderBtn.setOnClickListener {
            if (mOrderDetailModel != null) {
                refreshAllSkuStock()
            }
        }
        mMoreBtn.setOnClickListener {
            showMorePop()
        }
        mPaidBtn?.setOnClickListener {
            // Builds one "payment  amount" line per prepayment and shows them in a single tip
            // dialog; with no pays no dialog appears.
            val payList = ArrayList<String>()
            if (mOrderDetailModel != null && mOrderDetailModel!!.pays?.isNotEmpty() == true) {
                mOrderDetailModel!!.pays?.forEach { pay ->
                    payList.add("${pay.payment}  ${pay.amount}")
                }
            }
            if (payList.isNotEmpty()) {
                JhtDialog(this)
                    .setType(JhtDialog.TYPE.TIP)
                    .setTitle("预收明细")
                    .setShowTitle(true)
                    .setSureText("知道了")
                    .setContent(StringUtil.listToString(payList, "\n"))
                    .show()
            }
        }
        mCancelAmountBtn?.setOnClickListener {
            // Voiding prepayments is refused once any amount has been assigned, for example
            // assignedAmount "20" gives the toast while "0" or null asks for confirmation.
            if (StringUtil.toFloat(mOrderDetailModel?.assignedAmount) > 0) {
                showToast("已有分摊记录，无法作废")
            } else {
                JhtDialog.showConfirm(this, "确认作废支付单？") {
                    cancelPays()
                }
            }
        }
        mFentanBtn?.setOnClickListener {
            // Both amounts go through toFloat and are compared exactly, so paid "100" and assigned
            // "100" blocks further assignment, while assigned "40" opens the list in assign mode
            // (false).
            if (StringUtil.toFloat(mOrderDetailModel?.assignedAmount) == StringUtil.toFloat(
                    mOrderDetailModel?.paidAmount
                )
            ) {
                showToast("预收金额已全部分摊")
            } else {
                getAssignList(false)
            }
        }
        mFentanLayout?.setOnClickListener {
            // Tapping the assigned-amount row opens the same list with isCancelBack true.
            getAssignList(true)
        }
        mCustomerBtn?.setOnClickListener {
            // Falls back to id "0" and an empty name when no order is loaded; request code 2 comes
            // back through onActivityResult.
            CustomerDetailActivity.startActivityForResult(
                this,
                mOrderDetailModel?.cusId ?: "0",
                mOrderDetailModel?.cusName ?: "",
                2
            )
        }
        mSaleOrderBtn?.setOnClickListener {
            SaleOrdersOfBookOrderDialog.showNow(supportFragmentManager, oId!!) {}
        }
        mOnlyShowOrderedCheckBox?.setOnClickListener {
            // Reads the checkbox state after the click and rebuilds the grouped list from the
            // cached items without a new request.
            mIsShowOrderedSkus = mOnlyShowOrderedCheckBox?.isChecked == true
            if (mOrderDetailModel?.items != null) {
                bindAdapterData(mOrderDetailModel!!.items!!)
            }
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_arrow_look_price) {
                // Only group rows carry the price arrow; their child SKUs feed the price dialog
                // with each SKU's properties, price and base price.
                val multiItemEntity = mAdapter.data[position] as MultiItemEntity
                if (multiItemEntity is GroupItem) {
                    val subItems = multiItemEntity.subItems
                    val priceDetails = ArrayList<DFGoodPriceDetail.ItemData>()
                    subItems!!.forEach {
                        val model = (it.data as OrderDetailModel.OrderSkuItem)
                        priceDetails.add(
                            DFGoodPriceDetail.ItemData(
                                model.propertiesValue,
                                model.price,
                                model.basePrice
                            )
                        )
                    }
                    DFGoodPriceDetail.showNow(supportFragmentManager, priceDetails)
                }
            } else if (view.id == R.id.tv_i_id || view.id == R.id.enter_goods_activity) {
                // Group and child rows both wrap an OrderSkuItem in data, so either row can open
                // the goods page for its style; skuType "combine" is passed as a flag.
                val orderSkuItem =
                    mAdapter.getItem(position)
                val itemSkuModel = orderSkuItem?.data as OrderDetailModel.OrderSkuItem
                GoodsListActivity.startActivity(
                    this@BookOrderDetailActivity,
                    itemSkuModel.iId,
                    "combine" == itemSkuModel.skuType
                )
            }
        }
        mEditRemarkBtn?.setOnClickListener {
            showAddRemarkDialog()
        }
        mRemarkTv?.setOnClickListener {
            showAddRemarkDialog()
        }
        // Hides the edit icon while the remark text is empty and shows it otherwise.
        mRemarkTv?.addTextChangedListener(object : FloatTextWatcher(1000, 1000) {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                mEditRemarkBtn?.visibility =
                    if (mRemarkTv?.text.toString() == "") View.GONE else View.VISIBLE
            }
        })
    }

    /**
     * Sends only pictures that already have a remote path; on success it reloads the order, which
     * rebuilds mPics from the server.
     */
    private fun modifyOrderPics() {
        showProgress()
        val picList = ArrayList<String>()
        mPics.forEach { model ->
            model.remotePath?.let { picList.add(it) }
        }
        OrderLabelApi.modifyFairOrderPics(oId!!, picList, object : OkHttpCallback<String>() {
            override fun onResponse(code: Int, response: String?, id: Int) {
                dismissProgress()
                showToast("操作成功")
                getOrderDetail()
            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@BookOrderDetailActivity, errorMessage)
            }

        })
    }

    private fun showAddPicDialog() {
        // The dialog's result replaces mPics completely, and an empty result clears all
        // attachments before the upload.
        DFUploadPic.showNow(supportFragmentManager, "上传附件", 3, mPics, object : DFUploadPic.Callback {
            override fun callback(list: ArrayList<ShowImageModel>) {
                mPics.clear()
                if (list.isNotEmpty()) {
                    mPics.addAll(list)
                }
                modifyOrderPics()
            }
        })
    }

    /**
     * Reads mOrderDetailModel, which getOrderDetail assigns before calling here, so the null guard
     * only passes when the loaded order has a customer name.
     */
    private fun bindData(model: OrderDetailModel) {
        if (mOrderDetailModel != null && mOrderDetailModel?.cusName != null) {
            mPaidLayout.visibility =
                if (StringUtil.toFloat(mOrderDetailModel?.paidAmount) > 0) View.VISIBLE else View.GONE
            // Worked case: a company id of 12 matches "12散客" as well as the plain "散客".
            isGuest = mOrderDetailModel?.cusName == "散客" || mOrderDetailModel?.cusName == "${mOrderDetailModel?.coId}散客"
            model.items?.let { bindAdapterData(it) }
            mOrderLabelTv?.text = model.labels
            // Placing orders is only available while the status text is "未发货" or "部分发货"; other
            // states dim the button to 0.4 and make it unclickable.
            mOrderBtn.alpha = if (model.statusText == "未发货" || model.statusText == "部分发货") 1f else 0.4f
            mOrderBtn.isClickable = model.statusText == "未发货" || model.statusText == "部分发货"
            // Editing stays available in every state except "已结束" and "已作废".
            mEditBtn.alpha = if (model.statusText != "已结束" && model.statusText != "已作废") 1f else 0.4f
            mEditBtn.isClickable =
                if (model.statusText == "已结束" || model.statusText == "已作废") false else true
            mTotalQtyTv.text = model.totalQty
            mBillingQtyTv.text = model.totalOrderQty
            mSaleOrderBtn?.visibility =
                if (StringUtil.toInt(model.totalOrderQty) > 0) View.VISIBLE else View.GONE
            mDiffQtyTv.text = model.diffQty
            mTotalAmountTv.text = model.amount
            mUnPaidAmountTv.text = model.waitPayAmount
            mPaidAmountTv.text = model.paidAmount
            mFentanAmountTv.text = model.assignedAmount
            mFentanLayout?.visibility = if (StringUtil.toFloat(model.assignedAmount) > 0) View.VISIBLE else View.GONE
            // A dim void button signals that assigned payments exist; the click handler enforces
            // the same rule.
            mCancelAmountBtn?.alpha = if (StringUtil.toFloat(model.assignedAmount) > 0) 0.4f else 1f
            mFentanBtn?.alpha =
                if (StringUtil.toFloat(model.assignedAmount) == StringUtil.toFloat(model.paidAmount)) 0.4f else 1f
            mFentanBtn?.visibility = if (mOrderDetailModel?.statusText == "已结束") View.GONE else View.VISIBLE
            mCancelAmountBtn?.visibility = if (mOrderDetailModel?.statusText == "已结束") View.GONE else View.VISIBLE
            mCusNameTv.text = model.cusName
            mArTv.text = "￥${model.totalAr}"
            // Keeps only the part before the first space, so a value with a time part shows just
            // the day, and a null value shows "--".
            var orderDate: String? = model.orderDate ?: "--"
            if (orderDate!!.contains(" ")) {
                orderDate = orderDate.split(" ")[0]
            }
            var planSentDate: String? = model.planSendDate ?: "--"
            if (planSentDate!!.contains(" ")) {
                planSentDate = planSentDate.split(" ")[0]
            }
            mPics.clear()
            // Rebuilds the attachment list from the server's picture paths, so unsaved local edits
            // are discarded on every reload.
            if (model.pics != null && model.pics.isNotEmpty()) {
                model.pics.forEach {
                    mPics.add(ShowImageModel("", it.getPicPath()))
                }
            }
            mUploadView?.updateShowUi(mPics)
            mOIdTv.text = model.oId
            mShopTv.text = model.shopName
            mStatusTv.text = model.statusText
            mOrderDateTv.text = orderDate
            mPlanSentDateTv.text = planSentDate
            mCreateDateTv.text = model.created
            mSellerTv.text = model.ownerName
            mCreatorTv.text = model.creatorName
            mRemarkTv?.text = model.remark
            // The receiver block is shown when either the name or the mobile is present; the
            // address joins state, city, district and street with no separator and empty strings
            // for nulls.
            if (mOrderDetailModel != null && (!StringUtil.isEmpty(mOrderDetailModel?.receiverMobile) || !StringUtil.isEmpty(
                    mOrderDetailModel?.receiverName
                ))
            ) {
                mExpressLayout?.visibility = View.VISIBLE
                mReceiverText?.text = mOrderDetailModel?.receiverName
                mMobileText?.text = mOrderDetailModel?.receiverMobile
                val address = "${StringUtil.nullToEmpty(mOrderDetailModel?.receiverState)}" +
                        "${StringUtil.nullToEmpty(mOrderDetailModel?.receiverCity)}" +
                        "${StringUtil.nullToEmpty(mOrderDetailModel?.receiverDistrict)}" +
                        "${StringUtil.nullToEmpty(mOrderDetailModel?.receiverAddress)}"
                mAddressText?.text = address
            }
            if (model.logisticsCompany != null) {
                mExpressCompanyText?.text = model.logisticsCompany
            } else {
                mExpressCompanyText?.text = "暂无数据"
            }
        }
    }

    /**
     * Groups the flat SKU list by style id into GroupItem rows with ChildItem children, fills
     * per-group totals and price ranges, then expands every group.
     */
    private fun bindAdapterData(items: ArrayList<OrderDetailModel.OrderSkuItem>) {
        val orderSkuItems = HashMap<String, OrderDetailModel.OrderSkuItem>()
        val iids = ArrayList<String>()
        val skuIds = ArrayList<String>()
        var dummyKey = 1
        items.forEach {
            var iId = it.iId
            // SKUs with an empty style id get keys "1", "2", … in order, so each one becomes its
            // own group.
            if (StringUtil.isEmpty(iId)) {
                iId = dummyKey.toString()
                dummyKey += 1
            }
            var orderSkuItem: OrderDetailModel.OrderSkuItem? = null
            if (!orderSkuItems.containsKey(iId)) {
                // Group header is a copy of the first sku of this style
                val orderItem = JSON.parseObject(JSON.toJSONString(it), OrderDetailModel.OrderSkuItem::class.java)
                orderItem.skus = ArrayList()
                orderSkuItems[iId] = orderItem
                iids.add(iId)
                orderSkuItem = orderItem
            } else {
                orderSkuItem = orderSkuItems[iId]
            }

            orderSkuItem?.skus?.add(it)
        }
        val groupItems = ArrayList<MultiItemEntity>()
        for (itemId in iids) {
            val orderSkuItem = orderSkuItems[itemId]
            val groupItem = GroupItem()
            groupItem.type = 0
            groupItem.data = orderSkuItem
            val skus = orderSkuItem?.skus
            val subItems = ArrayList<ChildItem>()
            // Ranges start from the first SKU of the group, including when that SKU is later
            // filtered out; this also assumes every group has at least one SKU, which the grouping
            // above guarantees.
            var maxPrice = skus?.get(0)?.price
            var minPrice = skus?.get(0)?.price
            var maxBasePrice = skus?.get(0)?.basePrice
            var minBasePrice = skus?.get(0)?.basePrice
            var itemTotalQty = 0
            var itemArrearsQty = 0
            skus?.forEach {
                // checkedQty starts equal to qty for each SKU and is later read as the label
                // copies when printing tags.
                it.checkedQty = "${it.qty}"
                // With the filter on, a SKU with qty 5 and diffQty 5 is hidden, while diffQty 2 is
                // kept; with the filter off every SKU is kept.
                if (!mIsShowOrderedSkus || StringUtil.toInt(it.diffQty) != it.qty) {
                    // Only positive diffQty counts toward the group's outstanding quantity, and
                    // qty is summed as absolute values, so SKUs with qty 3 and -2 and diffQty 1
                    // and 0 give qty 5 and arrears 1.
                    itemArrearsQty += if (StringUtil.toInt(it.diffQty) > 0) {
                        StringUtil.toInt(it.diffQty)
                    } else {
                        0
                    }
                    itemTotalQty += abs(it.qty)
                    // NumberUtils.compareTo orders the price values; a negative result means the
                    // current maximum is below this SKU's price, and a positive one means the
                    // minimum is above it.
                    if (NumberUtils.compareTo(maxPrice, it.price) < 0) {
                        maxPrice = it.price
                    }
                    if (NumberUtils.compareTo(minPrice, it.price) > 0) {
                        minPrice = it.price
                    }
                    if (NumberUtils.compareTo(maxBasePrice, it.basePrice) < 0) {
                        maxBasePrice = it.basePrice
                    }
                    if (NumberUtils.compareTo(minBasePrice, it.basePrice) > 0) {
                        minBasePrice = it.basePrice
                    }
                    if (!skuIds.contains(it.skuId)) {
                        skuIds.add(it.skuId)
                    }
                    // The index is the SKU's position in the group's full list, not its position
                    // among the visible children.
                    it.index = skus.indexOf(it)
                    val subItem = ChildItem()
                    subItem.type = 1
                    subItem.data = it
                    subItem.parentItem = groupItem
                    subItems.add(subItem)
                }
            }
            orderSkuItem?.maxPrice = maxPrice
            orderSkuItem?.minPrice = minPrice
            orderSkuItem?.maxBasePrice = maxBasePrice
            orderSkuItem?.minBasePrice = minBasePrice
            orderSkuItem?.qty = itemTotalQty
            orderSkuItem?.arrearsQty = itemArrearsQty
            groupItem.subItems = subItems
            // Empty groups are dropped only in filtered mode; unfiltered, every style keeps its
            // row.
            if (subItems.isNotEmpty() || !mIsShowOrderedSkus) {
                groupItems.add(groupItem)
            }
        }
        mAdapter.setNewData(groupItems)
        // Expands from the last group up to position 1, so children inserted below a group do not
        // shift the positions of groups still to be expanded; position 0 is the header.
        for (i in mAdapter.headerLayoutCount + groupItems.size - 1 downTo 1) {
            mAdapter.expandAll(i, false, false)
        }
        // The style count includes groups hidden by the filter, while the SKU count only includes
        // SKUs that passed it.
        val itemCount = iids.size
        val skuCount = skuIds.size
        mTotalQtyText?.text = "${mOrderDetailModel?.totalQty}件(${itemCount}款,${skuCount}种SKU)"
    }

    /**
     * Public entry used after every change in this screen and in onActivityResult; it replaces
     * mOrderDetailModel before binding so bindData sees the new order.
     */
    fun getOrderDetail() {
        showProgress()
        SaleOrderApi.getBookOrderDetail(oId!!, object : OkHttpCallback<OrderDetailModel>() {
            override fun onResponse(code: Int, response: OrderDetailModel, id: Int) {
                dismissProgress()
                mOrderDetailModel = response
                bindData(response)
            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@BookOrderDetailActivity, errorMessage)
            }
        })
    }

    /**
     * Without a loaded order it only starts a reload, and the menu is not shown.
     */
    private fun showMorePop() {
        if (mOrderDetailModel == null) {
            getOrderDetail()
            return
        }
        val dataList = ArrayList<DFModelIconBeanImpl>()
        dataList.add(DfModelIconBeanImplConstants.复制)
        dataList.add(DfModelIconBeanImplConstants.分享)
        // When labels is null the safe call yields null, which is not false, so the purchase-order
        // item is hidden both when the order is already labelled "已采" and when it has no labels.
        if (UserConfigManager.isOrderMergePurchase && mOrderDetailModel?.labels?.contains("已采") == false) {
            dataList.add(DfModelIconBeanImplConstants.生成采购单)
        }
        dataList.add(DfModelIconBeanImplConstants.打印条码)
        dataList.add(DfModelIconBeanImplConstants.查看日志)
        dataList.add(DfModelIconBeanImplConstants.打印订货单)

        // Terminating is offered for "未发货" and "部分发货", voiding only for "未发货".
        if (mOrderDetailModel?.statusText == "未发货") {
            dataList.add(DfModelIconBeanImplConstants.终结)
        } else if (mOrderDetailModel?.statusText == "部分发货") {
            dataList.add(DfModelIconBeanImplConstants.终结)
        }
        if (mOrderDetailModel?.statusText == "未发货") {
            dataList.add(DfModelIconBeanImplConstants.作废)
        }
        DFModelTopIconBottom.show(
            supportFragmentManager,
            "${mOrderDetailModel?.cusName}(${mOrderDetailModel?.oId})",
            "长按「打印」相关按钮可操作打印设置",
            dataList,
            object : DFModelTopIconBottom.LongCallback<DFModelIconBeanImpl> {
                override fun onItemClick(t: DFModelIconBeanImpl) {
                    // Items are dispatched by their display name, so these strings must match the
                    // names in DfModelIconBeanImplConstants.
                    when (t.name) {
                        "复制" -> {
                            mBookOrderHelper.doUpDataOrder(
                                mOrderDetailModel!!,
                                OrderBillingEnum.COPY_BOOK_ORDER
                            )
                        }
                        "终结" -> {
                            showHandleDialog("终结", "")
                        }
                        "作废" -> {
                            // With a positive prepaid amount the confirmation warns that the
                            // prepayment is voided too, giving "确认作废,预收款金额直接作废?".
                            val tip = if (StringUtil.toFloat(mOrderDetailModel?.paidAmount) > 0) {
                                ",预收款金额直接作废"
                            } else {
                                ""
                            }
                            showHandleDialog("作废", tip)
                        }
                        "打印订货单" -> {
                            doPrintOrder()
                        }
                        "打印条码" -> {
                            showPrintTagDialog()
                        }
                        "查看日志" -> {
                            getLogs()
                        }
                        "分享" -> {
                            // The first share fetches a link, and doShare runs in that request's
                            // success path; later shares reuse the cached link.
                            if (shareUrlModel?.shareUrl.isNullOrEmpty()) {
                                getShareUrl()
                            } else {
                                doShare()
                            }
                        }
                        "生成采购单" -> createPurchaseOrder()
                    }
                }

                // Long-pressing a print item opens the printer chooser for that print type instead
                // of printing.
                override fun onItemLongClick(t: DFModelIconBeanImpl): Boolean {
                    when (t.name) {
                        "打印条码" -> {
                            showPrinterDialog(PrintTypeEnum.TAGS)
                        }
                        "打印订货单" -> {
                            showPrinterDialog(PrintTypeEnum.FAIR_ORDER)
                        }
                    }
                    return super.onItemLongClick(t)
                }
            })
    }

    /**
     * The confirmation text is "确认" + handleType + tip + "?", and confirming passes handleType
     * unchanged as the action to perform.
     */
    private fun showHandleDialog(handleType: String, tip: String) {
        JhtDialog.showConfirm(this, "确认${handleType}$tip?") {
            handleOrder(handleType)
        }
    }

    /**
     * The action name itself ("终结" or "作废") is sent to the server; on success the order reloads
     * and the opener is told to refresh.
     */
    private fun handleOrder(handleType: String) {
        showProgress()
        SaleOrderApi.handleBookOrder(handleType, oId ?: "", object : OkHttpCallback<Any>() {
            override fun onResponse(code: Int, response: Any?, id: Int) {
                dismissProgress()
                getOrderDetail()
                showToast("${handleType}成功")
                setResult(Activity.RESULT_OK)
            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@BookOrderDetailActivity, errorMessage)
            }
        })
    }

    /**
     * Loads the order's action history and opens it in the log screen; a null response is passed
     * through unchanged.
     */
    private fun getLogs() {
        showProgress()
        SaleOrderApi.getActions(oId ?: "", object :
            OkHttpCallback<ArrayList<OrderDetailModel.ActionsBean>>() {
            override fun onResponse(
                code: Int,
                response: ArrayList<OrderDetailModel.ActionsBean>?,
                id: Int
            ) {
                dismissProgress()
                LogActionActivity.startActivity(
                    this@BookOrderDetailActivity,
                    "订单日志",
                    null,
                    response
                )
            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@BookOrderDetailActivity, errorMessage)
            }
        })
    }

    /**
     * isCancelBack is true from the assigned-amount row and false from the assign button; a result
     * without orders only shows a toast.
     */
    private fun getAssignList(isCancelBack: Boolean) {
        showProgress()
        SaleOrderApi.getAssignList(oId!!, isCancelBack)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                if (it.orders == null || it.orders.isEmpty()) {
                    showToast("无销售单需要分摊。")
                } else {
                    showAssignListDialog(it, isCancelBack)
                }
            }, {
                dismissProgress()
                JhtDialog.showError(this@BookOrderDetailActivity, it.message)
            })
    }

    /**
     * Reuses one dialog: the commit listener is added only on creation, show is skipped while it
     * is already visible, and the new model is pushed on every call.
     */
    private fun showAssignListDialog(assignModel: AssignOrderModel, isCancelBack: Boolean) {
        if (assignListDialog == null) {
            assignListDialog = AssignListDialog(this)
            assignListDialog?.setOnCommitListener {
                showProgress()
                // The committed selection is cast to a list of ids and confirmed for this order;
                // on success the dialog closes and the order reloads.
                SaleOrderApi.confirmAssign(oId!!, it as ArrayList<String>)
                    .autoDispose2MainE(this)
                    .subscribe({
                        dismissProgress()
                        assignListDialog?.dismiss()
                        getOrderDetail()
                        setResult(Activity.RESULT_OK)
                    }, {
                        dismissProgress()
                        JhtDialog.showError(this@BookOrderDetailActivity, it.message)
                    })
            }
        }
        if (assignListDialog != null && !assignListDialog!!.isShowing) {
            assignListDialog?.show()
        }
        assignListDialog?.setAssignOrderModel(assignModel, isCancelBack)
    }

    /**
     * On success the progress indicator is left to getOrderDetail, which shows its own progress
     * and dismisses it when the reload answers.
     */
    private fun cancelPays() {
        showProgress()
        SaleOrderApi.cancelPays(oId!!)
            .autoDispose2MainE(this)
            .subscribe({
                showToast("操作成功")
                getOrderDetail()
                setResult(Activity.RESULT_OK)
            }, {
                dismissProgress()
                JhtDialog.showError(this@BookOrderDetailActivity, it.message)
            })
    }

    private fun showPrintTagDialog() {
        // Passes only the group rows to the tag dialog; its commit callback returns the chosen
        // rows, and printSkus converts their child rows.
        val dialog = PrintOrderTagDialog()
        val args = Bundle()
        val allItems = mAdapter.data
        val groupItems = ArrayList<MultiItemEntity>()
        allItems.forEach {
            if (it is GroupItem) {
                groupItems.add(it)
            }
        }
        args.putSerializable("models", groupItems)
        dialog.arguments = args
        dialog.showNow(supportFragmentManager, "")
        dialog.setOnCommitListener { models, template ->
            printSkus(models as ArrayList<MultiItemEntity>)
        }
    }

    private fun printSkus(models: ArrayList<MultiItemEntity>) {
        if (mOrderDetailModel != null) {
            val info = getSkusPrintJson(models)
            PrintManager(this, PrintTypeEnum.TAGS).print(info)
        }
    }

    /**
     * Builds {"skus":[{"sku_id","copies"}…]} from the ChildItem rows only, and an empty model list
     * leaves the object without a "skus" key.
     */
    private fun getSkusPrintJson(models: ArrayList<MultiItemEntity>): JSONObject {
        val printJson = JSONObject()
        val skusJsonArray = JSONArray()
        models.forEach {
            if (it is ChildItem) {
                val model = it.data as OrderDetailModel.OrderSkuItem
                val skuJson = JSONObject()
                skuJson.put("sku_id", model.skuId)
                // Returns carry a negative qty, so copies is forced to start with "-": qty -3 with
                // checkedQty "3" gives "-3", while "-3" is kept as it is.
                if (model.qty < 0) {
                    if (!model.checkedQty.contains("-")) {
                        skuJson.put("copies", "-${model.checkedQty}")
                    } else {
                        skuJson.put("copies", model.checkedQty)
                    }
                } else {
                    skuJson.put("copies", model.checkedQty)
                }
                skusJsonArray.add(skuJson)
            }
            // Re-putting the same array on each pass leaves one "skus" entry holding every SKU
            // added so far.
            printJson.put("skus", skusJsonArray)
        }
        return printJson
    }

    private fun doPrintOrder() {
        PrintManager(this, PrintTypeEnum.FAIR_ORDER).printOrder(oId)
    }

    private fun showPrinterDialog(printTypeEnum: PrintTypeEnum) {
        PrintManager(this, printTypeEnum).showPrintersDialog()
    }

    /**
     * The dialog title depends on whether a remark exists; the entered text, possibly empty,
     * replaces the remark on the server.
     */
    private fun showAddRemarkDialog() {
        val oldText = mRemarkTv?.text.toString()
        val title = if (StringUtil.isEmpty(oldText)) {
            "添加备注"
        } else {
            "修改备注"
        }
        JhtDialog.showHighInputText(this, title, oldText) {
            addRemark(it!!)
        }
    }

    private fun addRemark(remark: String) {
        showProgress()
        SaleOrderApi.editBookOrderRemark(oId ?: "", remark, object : OkHttpCallback<String>() {
            override fun onResponse(code: Int, response: String?, id: Int) {
                dismissProgress()
                showToast("操作成功")
                getOrderDetail()
                setResult(Activity.RESULT_OK)
            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@BookOrderDetailActivity, errorMessage)
            }
        })
    }

    /**
     * The share manager is created only once a non-empty link arrives, which is why doShare first
     * checks the cached link.
     */
    private fun getShareUrl() {
        showProgress()
        ShareApi.loadShareUrl2FairOrderToMp(oId)
            .autoDispose2MainE(this)
            .subscribe(Consumer {
                dismissProgress()
                if (it.shareUrl.orEmpty().isNotEmpty()) {
                    mShareManager = WechatShareManager(this)
                    shareUrlModel = it
                    doShare()
                } else {
                    showToast("获取链接失败")
                }
            }, Consumer {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            })
    }

    private fun doShare() {
        // The order model is tagged "fairOrder" before the share card bitmap is rendered from it.
        mOrderDetailModel?.type = "fairOrder"
        ShareAppletOrderView.createOrder(this, mOrderDetailModel, true) { bitmap ->
            val content = "(订货单号:${mOrderDetailModel?.oId})${mOrderDetailModel?.cusName}的订货单"
            // Skipped until a link is cached, and mShareManager is set in the same place as the
            // link.
            if ((shareUrlModel?.shareUrl?.isNotEmpty() == true)) {
                val applet = mShareManager?.getShareContentApplet(
                    content, content, shareUrlModel, bitmap
                ) as WechatShareManager.ShareContentApplet
                mShareManager?.shareByWebchat(applet, 0)
            }
        }
    }

    /**
     * Loads current stock for every SKU of the order, writes it into the cached SKUs, then opens
     * the pre-edit screen with the group rows shown now; with no items nothing happens.
     */
    private fun refreshAllSkuStock() {
        val skuIds = ArrayList<String>()
        val sOrderItems = HashMap<String, OrderDetailModel.OrderSkuItem>()
        if (mOrderDetailModel?.items != null) {
            mOrderDetailModel!!.items?.forEach {
                skuIds.add(it.skuId)
                // When a SKU id repeats, this map keeps the last item with that id, and only the
                // split-single-SKU branch below updates every match.
                sOrderItems[it.skuId] = it
            }
        }
        val selectWareHouseEntity = WarehouseManager.getSelectWareHouseEntity()
        if (skuIds.isNotEmpty()) {
            showProgress()
            ItemApi.refreshSkus(
                skuIds, "0",
                selectWareHouseEntity?.wmsCoId,
                selectWareHouseEntity?.whId,
                object : OkHttpCallback<ArrayList<SkuModel>>() {
                    override fun onResponse(code: Int, response: ArrayList<SkuModel>, id: Int) {
                        dismissProgress()
                        response.forEach {
                            // In split mode the stock is written into every order line whose SKU
                            // id matches, ignoring case.
                            if (mOrderDetailModel?.isSplitSingleSku == true) {
                                val orderSkuItems =
                                    mOrderDetailModel?.items?.filter { orderItem ->
                                        it.skuId.equals(orderItem.skuId, true)
                                    }
                                orderSkuItems?.forEach { orderSkuItem ->
                                    initSkuQty(orderSkuItem, it)
                                }
                            } else {
                                val sOrderItem = sOrderItems[it.skuId]
                                initSkuQty(sOrderItem, it)
                            }
                        }
                        val sOrderItemList = ArrayList<OrderDetailModel.OrderSkuItem>()
                        // The group rows hold the same SKU objects as the order's items in their
                        // skus lists, so the stock written above reaches the editor; groups hidden
                        // by the filter are left out.
                        val mutableListR = mAdapter.data
                        mutableListR.forEach {
                            if (it is GroupItem) {
                                sOrderItemList.add(it.data as OrderDetailModel.OrderSkuItem)
                            }
                        }
                        mOrderDetailModel?.let {
                            BookOrderPreEditActivity.startActivity(
                                this@BookOrderDetailActivity,
                                sOrderItemList,
                                it
                            )
                        }
                    }

                    override fun onError(
                        code: Int,
                        errorMessage: String?,
                        id: Int,
                        okHttpRequest: OkHttpRequest?
                    ) {
                        dismissProgress()
                        JhtDialog.showError(this@BookOrderDetailActivity, errorMessage)
                    }
                })
        }
    }

    /**
     * Copies the stock figures from a refreshed SKU into an order line; a null line is ignored.
     */
    private fun initSkuQty(sku: OrderDetailModel.OrderSkuItem?, stockSku: SkuModel) {
        sku?.stockActualQty = stockSku.stockActualQty
        sku?.saleQty = stockSku.saleQty
        sku?.lockOrderable = stockSku.lockOrderable
        sku?.purchaseQty = stockSku.purchaseQty
        sku?.stockQty = stockSku.stockQty
        sku?.companyOrderAble = stockSku.companyOrderAble
        sku?.companyWHQty = stockSku.companyWHQty
    }

    /**
     * Fire-and-forget request; the result goes to StockShowRuleCallback.
     */
    private fun getStockShowRule() {
        // Cache the stock display rule for later screens
        SettingApi.getStockShowRule(StockShowRuleCallback())
    }

    /**
     * Asks for the SKUs and suppliers of this order as a comma-joined id list, which has one
     * element here; an empty answer ends with a toast.
     */
    private fun createPurchaseOrder() {
        if (mOrderDetailModel == null) {
            getOrderDetail()
            return
        }
        val orderIdsArray = ArrayList<String>()
        orderIdsArray.add(mOrderDetailModel?.oId ?: "")
        showProgress()
        ItemApi.getSkuAndSupplierById(
            StringUtil.listToString(orderIdsArray, ","),
            "订货单",
            object : OkHttpCallback<ArrayList<PurchaseSkuModel>>() {
                override fun onResponse(
                    code: Int,
                    response: ArrayList<PurchaseSkuModel>,
                    id: Int
                ) {
                    dismissProgress()
                    if (response.isEmpty()) {
                        showToast("无可生成采购单的商品")
                        return
                    }
                    doPurchaseOrder(orderIdsArray, response)
                }

                override fun onError(
                    code: Int,
                    errorMessage: String?,
                    id: Int,
                    okHttpRequest: OkHttpRequest?
                ) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    dismissProgress()
                    JhtDialog.showError(
                        this@BookOrderDetailActivity,
                        errorMessage
                    )
                }
            })
    }

    /**
     * Any SKU without a supplier sends the whole list to the supplier screen; only when all have
     * suppliers are purchase orders created directly.
     */
    private fun doPurchaseOrder(
        orderIdsArray: ArrayList<String>,
        response: ArrayList<PurchaseSkuModel>
    ) {
        response.forEach {
            if (!it.isSetSupplier) {
                gotoSetSupplierActivity(orderIdsArray, response)
                return
            }
        }
        createPurchaseOrders(response)
    }

    /**
     * Request code 10; on RESULT_OK, onActivityResult reloads the order.
     */
    private fun gotoSetSupplierActivity(
        orderIdsArray: ArrayList<String>,
        response: ArrayList<PurchaseSkuModel>
    ) {
        val intent = Intent(this, SetSupplierActivity::class.java)
        intent.putExtra("skuModels", response)
        intent.putExtra("oids", orderIdsArray)
        intent.putExtra("fromBookOrder",true)
        startActivityForResult(intent, 10)
    }

    /**
     * On success the order reloads, which picks up the new purchase label, and the purchase order
     * list opens.
     */
    private fun createPurchaseOrders(data: ArrayList<PurchaseSkuModel>) {
        PurchaseOrderApi.createPurchaseAndItem(
            getPurchaseOrderModels(data), object : OkHttpCallback<Any>() {
                override fun onResponse(code: Int, response: Any, id: Int) {
                    dismissProgress()
                    getOrderDetail()
                    gotoPoActivity()
                }

                override fun onError(
                    code: Int,
                    errorMessage: String?,
                    id: Int,
                    okHttpRequest: OkHttpRequest?
                ) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    dismissProgress()
                    JhtDialog.showError(this@BookOrderDetailActivity, errorMessage)
                }
            }
        )
    }

    private fun gotoPoActivity() {
        showToast("创建成功")
        PoActivity.startActivity(this, true)
    }

    /**
     * Makes one purchase order per supplier id, each holding one line per SKU row: rows for
     * suppliers A, B, A give two orders, A with two lines; order follows HashMap iteration, not
     * input order.
     */
    private fun getPurchaseOrderModels(data: ArrayList<PurchaseSkuModel>): ArrayList<PurchaseOrderItemModel> {
        val purchaseChildItemMap = HashMap<String, PurchaseOrderItemModel>()
        data.forEach {
            val purchaseMasterItem: PurchaseOrderItemModel
            if (!purchaseChildItemMap.containsKey(it.supplierId)) {
                purchaseMasterItem = PurchaseOrderItemModel()
                purchaseMasterItem.supplierId = it.supplierId
                purchaseMasterItem.supplierName = it.supplierName
                purchaseMasterItem.itemList = ArrayList()
                purchaseChildItemMap[it.supplierId] = purchaseMasterItem
            } else {
                purchaseMasterItem = purchaseChildItemMap[it.supplierId]!!
            }
            val itemModel = PurchaseOrderItemModel.ItemModel()
            itemModel.skuId = it.skuId
            itemModel.qty = it.qty
            itemModel.price = it.costPrice
            itemModel.fairOrderIds = it.fairOrderIds
            purchaseMasterItem.itemList.add(itemModel)
        }
        val purchaseChildItems = ArrayList<PurchaseOrderItemModel>()
        purchaseChildItemMap.keys.forEach {
            val item = purchaseChildItemMap[it]
            item?.let { model ->
                purchaseChildItems.add(model)
            }
        }
        return purchaseChildItems
    }

    /**
     * Any child screen that returns RESULT_OK, whatever the request code, triggers a reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            getOrderDetail()
        }
    }

    /**
     * The popup anchors to the share icon and offers sharing the order card or an electronic
     * receipt.
     */
    private fun showShareItemPop() {
        val models = ArrayList<BubblePopupModel>()
        models.add(BubblePopupModel("分享订货单"))
        models.add(BubblePopupModel("分享电子小票"))

        val builder =
            BubblePopup.createCustomView(this, models).setItemClick(object : BubblePopupCallback {
                override fun click(name: String) {
                    if (name == "分享订货单") {
                        showBookOrder()
                    } else if (name == "分享电子小票") {
                        getShareUrl2()
                    }
                }
            })
        builder.showAs(mShareImg, 2, 4, 0, 0)
    }

    /**
     * Uses the cached link when present; otherwise getShareUrl fetches it and shares on success.
     */
    private fun showBookOrder() {
        if ((shareUrlModel?.shareUrl?.isNotEmpty() == true)) {
            doShare()
        } else {
            getShareUrl()
        }
    }

    /**
     * The electronic receipt dialog receives this order's id with the type "FairOrder".
     */
    private fun getShareUrl2() {
        DFShareElectronicReceipt.showPrintType(
            supportFragmentManager,
            oId!!,
            "FairOrder"
        )
    }

    companion object {
        @JvmStatic
        fun startActivity(oId: String) {
            // Starts from whichever activity is current and does nothing when there is none;
            // request code 996 lets that activity see the RESULT_OK set here after changes.
            val activity = ActivityUtils.getCurrentActivity() ?: return
            val intent = Intent(activity, BookOrderDetailActivity::class.java)
            intent.putExtra("oId", oId)
            activity.startActivityForResult(intent, 996)
        }
    }
}
