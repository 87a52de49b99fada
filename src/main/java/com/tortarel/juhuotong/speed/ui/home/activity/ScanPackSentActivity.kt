/*
 * Scans a packing-box code with the camera, submits it through SaleOrderApi.scanPickCodeInout, and
 * shows either the box's order and size details or an error dialog. Each scan pauses continuous
 * scanning. Scanning resumes after a successful bind or after the error dialog is confirmed; the
 * pick-order path instead submits the same code again with a chosen id. Each success raises a box
 * counter and rebuilds the size grid, reusing item views detached from the previous result.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.JustErp.lib.utils.ViewUtil
import com.tortarel.jht.basemodule.old.base.ScanBaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.PermissionsUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.order.PackItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.PackModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SentResultModel
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.popu.PickOrderLIdDialog

import io.reactivex.rxjava3.functions.Consumer

class ScanPackSentActivity : ScanBaseActivity() {

    private val mSkuMsgLayout: View by lazy { findViewById(R.id.layout_sku_msg) }
    private val mSentPackQtyTv: TextView by lazy { findViewById(R.id.tv_qty_sent_pack) }
    private val mOIdTv: TextView by lazy { findViewById(R.id.tv_o_id) }
    private val mDrpTv: TextView by lazy { findViewById(R.id.tv_drp) }
    private val mIIdTv: TextView by lazy { findViewById(R.id.tv_i_id) }
    private val mColorTv: TextView by lazy { findViewById(R.id.tv_color) }
    private val mFlowLayout: FlowLayout by lazy { findViewById(R.id.flowlayout) }

    /**
     * Lives only in this instance, so it starts at zero for each new screen and rises once per
     * successful bind.
     */
    private var mSentPackQty = 0//已发货箱数
    /**
     * Pool of views taken out of mFlowLayout by setItemsData and handed out again by
     * getChildItemView, so repeated scans reuse views instead of inflating new ones.
     */
    private val mCacheChildItemArray = ArrayList<View>()

    companion object {

        @JvmStatic
        fun startActivity() {
            PermissionsUtil.requestCameraPermission(
                ActivityUtils.getCurrentActivity(),
                object : PermissionsUtil.PermissionsCallback {
                    override fun success() {
                        super.success()
                        // The current activity is looked up again when permission is granted; if
                        // there is none, nothing is started.
                        val currentActivity = ActivityUtils.getCurrentActivity() ?: return
                        currentActivity.startActivity(
                            Intent(
                                currentActivity,
                                ScanPackSentActivity::class.java
                            )
                        )
                    }
                })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_pack_sent
    }

    override fun initUI() {
        super.initUI()
        initTitleLayout("扫描发货箱")
        setRightTextAndClick("发货记录"){
            //发货记录
            PackSentListActivity.startActivity()
        }
    }

    override fun onScanResultCallback(originalValue: String?): Boolean {
        // Pausing before the request keeps further codes from being handled until resumeScan runs;
        // with a null value nothing is submitted and scanning stays paused.
        getCameraScan().pauseContinuouslyScan()
        if (originalValue != null) {
            scanPickCodeInout(originalValue)
        }
        return true
    }

    /**
     * 拣货扫描发货
     */
    private fun scanPickCodeInout(scanText: String, lId: String? = null) {
        showProgress()
        SaleOrderApi.scanPickCodeInout(scanText, lId)
            .autoDispose2MainE(this)
            .subscribe(Consumer {
                dismissProgress()
                // Only failedCode -1 with a non-empty failedMsg.msg stops here; any other code, or
                // -1 with an empty message, falls through and is bound as a success.
                when (it.failedCode) {
                    -1 -> {
                        //发货失败
                        if (StringUtil.isNotEmpty(it.failedMsg?.msg)) {
                            //1:选择拣货单2:弹出警告 3:弹出提示
                            when {
                                // Type 1 opens the pick-order chooser, which submits the code
                                // again with the selected id, so scanning is not resumed on this
                                // path.
                                it.failedMsg?.type == 1 -> {
                                    //选择拣货单
                                    showLcIdDialog(scanText, it.failedMsg!!)
                                    return@Consumer
                                }
                                // Type 2 passes failedMsg.ioDate as the subtitle, which showError
                                // appends as a second line.
                                it.failedMsg?.type == 2 -> {
                                    //弹出警告
                                    showError(
                                        it.failedMsg?.msg ?: "",
                                        it.failedMsg?.ioDate
                                    )
                                    return@Consumer
                                }
                                else -> {
                                    showError(it.failedMsg?.msg ?: "")
                                    return@Consumer
                                }
                            }
                        }
                    }
                }
                //扫描成功
                bindData(it)
            }, Consumer {
                // Errors from the request land here and show their message, or empty text when the
                // throwable has none.
                dismissProgress()
                showError(it.message ?: "")
            })
    }


    private fun showError(msg: String, subTitle: String? = "") {
        // sub stays empty when subTitle is null or empty, and then the dialog shows only msg;
        // confirming the dialog is what restarts scanning after any failure.
        val sub =
            if (StringUtil.isNotEmpty(subTitle)) "上次扫描时间:${subTitle}" else ""
        val sureClickListener = { _: View ->
            resumeScan()
        }
        JhtDialog(this).setType(JhtDialog.TYPE.ERROR).setSureText(
            "知道了"
        ).setOnSureClickListener(sureClickListener).apply {
            if (StringUtil.isEmpty(sub)) this.contentText.text = msg else {
                val content = "$msg\n$sub"
                this.contentText.text = content
                // Only the appended sub text is passed to setSignedTxtSpan, together with the
                // color #FF5F5F.
                StringUtil.setSignedTxtSpan(
                    this.contentText,
                    14,
                    Color.parseColor("#FF5F5F"),
                    0,
                    sub
                )
            }
        }.show()
        playAir()
    }

    private fun bindData(model: PackModel) {
        mSkuMsgLayout.visibility = View.VISIBLE
        mOIdTv.text = model.oId
        mDrpTv.text = model.cusName
        mIIdTv.text = model.iId
        mColorTv.text = model.color
        // Pre-increment, so the first successful scan shows 1.
        mSentPackQtyTv.text = "已发货 ${++mSentPackQty} 箱"
        // A null items list is replaced by an empty one, which clears the grid.
        setItemsData(model.items ?: ArrayList())
        playEnd()
        resumeScan()
    }

    /**
     * 显示选择作业单弹窗
     */
    fun showLcIdDialog(scanText: String, failedMsg: SentResultModel.FailedMsg){
        val dialog = PickOrderLIdDialog()
        val bundle = Bundle()
        bundle.putSerializable("failedMsg",failedMsg)
        dialog.arguments = bundle
        dialog.setOnCommitListener(object :OnCommitListener{
            override fun onCommit(obj: Any?, flag: String?) {
                // The commit value is cast to String and used as lId for a new request with the
                // same scanned text.
                scanPickCodeInout(scanText, obj as String)
            }

        })
        dialog.show(supportFragmentManager,"lcIdDialog")
    }

    private fun setItemsData(list: ArrayList<PackItemModel>) {
        // Children go into the cache before removeAllViews, which detaches them so they can be
        // added to the layout again.
        val childCount = mFlowLayout.childCount
        for (i in 0 until childCount) {
            mCacheChildItemArray.add(mFlowLayout.getChildAt(i))
        }
        mFlowLayout.removeAllViews()

        // Each item is at least 40 dp wide, or the layout width split evenly if that is larger:
        // 1080 px over 6 items gives 180 px, beating 40 dp (120 px at density 3). An unmeasured
        // width of 0 keeps 40 dp, and an empty list makes the quotient Infinity, but then no item
        // is added.
        var sizeWidth = ViewUtil.dip2px(this, 40f)
        val itemWidth = mFlowLayout.width / list.size.toFloat()
        if (itemWidth > sizeWidth) {
            sizeWidth = itemWidth.toInt()
        }
        list.forEach { item ->
            val inflate = getChildItemView()
            val sizeTv = inflate.findViewById<TextView>(R.id.tv_size)
            val ratioTv = inflate.findViewById<TextView>(R.id.tv_ratio)
            sizeTv.text = item.size
            ratioTv.text = item.ratio

            val layoutParams = LinearLayout.LayoutParams(
                sizeWidth,
                ViewUtil.dip2px(this, 69f)
            )
            inflate.layoutParams = layoutParams
            mFlowLayout.addView(inflate)
        }
        mFlowLayout.postInvalidate()
    }

    private fun getChildItemView(): View {
        // Cached views are taken from the front; inflating with a null parent leaves layout params
        // to setItemsData.
        return if (mCacheChildItemArray.isNotEmpty()) {
            mCacheChildItemArray.removeAt(0)
        } else {
            layoutInflater.inflate(R.layout.item_pack, null)
        }
    }

    private fun resumeScan() {
        // Resumption is posted with a 1000 ms delay, so scanning stays paused for about a second;
        // if flashLightIv is null nothing is posted and scanning is not resumed.
        flashLightIv?.postDelayed(
            { getCameraScan().resumeContinuouslyScan() },
            1000
        )
    }

}
