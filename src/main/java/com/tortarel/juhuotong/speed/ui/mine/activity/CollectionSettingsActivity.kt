/*
 * Lets the user choose the default collection method sent with orders and shows whether each
 * online and offline collection channel is open. Each time the screen resumes it loads the channel
 * states and the current choice from the server into mList and select, then refreshes the buttons
 * and the list. A tap on an open, unselected row moves select, redraws only the two affected rows,
 * and saves the new choice. If the save fails, the previous choice is put back. The channel
 * buttons open web pages, the offline upload screen or a dialog, depending on account state.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPathMoreRound
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.config.CollectionSettingModel
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.DFCollectionSettingsDefaultPayment
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.mine.activity.collection.UploadGetMoneyQrCodeActivity

/**
 * 功能：收款设置
 */
@SuppressLint("NotifyDataSetChanged")
class CollectionSettingsActivity : BaseActivity() {

    private val backV by lazy { findViewById<View>(R.id.top_back_btn) }

    private val mHfWxTv by lazy { findViewById<TextView>(R.id.hf_wx_tv) }

    private val mWsZfbTv by lazy { findViewById<TextView>(R.id.ws_zfb_tv) }

    private val mWsZfbHintTv by lazy { findViewById<TextView>(R.id.ws_zfb_hint_tv) }

    private val mOfflineCollectionTv by lazy { findViewById<TextView>(R.id.offline_collection_tv) }

    private val mDefaultPaymentCodeTv by lazy { findViewById<TextView>(R.id.default_payment_code_tv) }

    private val rv by lazy { findViewById<RecyclerView>(R.id.rv) }

    /**
     * These four keys are both the first element of each mList entry and the payType value
     * exchanged with UserApi, so they must match the server's strings.
     */
    private val SET_NONE = "none"

    private val SET_WS = "online"

    private val SET_HF = "hfPay"

    private val SET_OFFLINE = "offline"

    /**
     * Each entry holds the server key, whether that channel is open, and the row label. The order
     * is fixed: index 1 is updated from isHF, index 2 from isWS and index 3 from offline. The
     * first entry starts open, and no code path here changes it.
     */
    private val mList by lazy {
        mutableListOf(
            Triple(SET_NONE, true, "不带收款码"),
            Triple(SET_HF, false, "线上收款-汇付「微信支付」"),
            Triple(SET_WS, false, "线上收款-网商「支付宝支付」"),
            Triple(SET_OFFLINE, false, "线下收款")
        )
    }

    /**
     * Holds the index and key of the selected row. The index is used to notify the old row, and
     * the key is compared with each row's key.
     */
    private var select = Pair(0, SET_NONE)

    /**
     * The last choice confirmed by the server, or the choice in place just before a tap. netSave
     * falls back to it when the save fails.
     */
    private var oldSelect = Pair(0, SET_NONE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_collection_settings)
        initTitleLayout("收款设置")
        // The hint is built from two styled segments, and the second one is drawn in red.
        mWsZfbHintTv.setMoreStyle(
            TextMoreStyle.builder("每笔订单收取付款方(订单总金额 * 0.12% )技术服务费").build(),
            TextMoreStyle
                .builder("  注：4月2日10:30起，技术服务费调整为0.28%")
                .setTextColor(resources.getColor(R.color.accent_red_f95757))
                .build()
        )
        // In the free version a lock icon is added to the online Alipay button. Its click handler
        // then sends the user to the version introduction instead of account opening.
        if (UserConfigManager.getVersionIsFree()) {
            ViewUtil.setRightBtnImg(
                mWsZfbTv,
                resources.getDrawable(R.drawable.icon_lock),
                0, 0, 14, 14,
            )
        }
        // Listeners and the adapter are set up here, before onResume runs initData, so the adapter
        // already exists when the first load finishes.
        initEvent()
        initRv()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up channels opened in the web pages or the upload screen
        // started from this activity.
        initData()
    }

    private fun initData() {
        showProgress()
        UserApi.loadPayTypeSetting(object : OkHttpCallback<CollectionSettingModel>() {
            override fun onResponse(code: Int, response: CollectionSettingModel, id: Int) {
                dismissProgress()
                // A missing payType drops the whole response, so the buttons, the list and select
                // keep their previous state.
                if (response.payType == null) return
                // A null flag leaves that channel's entry and button unchanged. An open channel
                // gets a transparent, content-wide button; a closed one gets the blue, 80dp-wide
                // open button.
                response.isHF?.let { opened ->
                    val item = mList[1].copy(second = opened)//微信
                    mList[1] = item
                    if (item.second) {
                        mHfWxTv.setBackgroundColor(0)
                        mHfWxTv.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        mHfWxTv.text = "已开通 >"
                    } else {
                        mHfWxTv.setBackgroundResource(R.drawable.rectangle_accentblue_t_30dr_05w)
                        mHfWxTv.layoutParams.width = 80.dp2px()
                        mHfWxTv.text = "去开通"
                    }
                }
                response.isWS?.let { opened ->
                    val item = mList[2].copy(second = opened)//支付宝
                    mList[2] = item
                    if (item.second) {
                        mWsZfbTv.setBackgroundColor(0)
                        mWsZfbTv.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        mWsZfbTv.text = "已开通去提现 >"
                    } else {
                        mWsZfbTv.setBackgroundResource(R.drawable.rectangle_accentblue_t_30dr_05w)
                        mWsZfbTv.layoutParams.width = 80.dp2px()
                        mWsZfbTv.text = "去开通"
                    }
                }
                response.offline?.let { opened ->
                    val item = mList[3].copy(second = opened)
                    mList[3] = item
                    if (item.second) {
                        mOfflineCollectionTv.setBackgroundColor(0)
                        mOfflineCollectionTv.text = "已开通 >"
                        mOfflineCollectionTv.setTextColor(Color.parseColor("#A7B4CC"))
                    } else {
                        mOfflineCollectionTv.setBackgroundResource(R.drawable.rectangle_accentblue_t_30dr_05w)
                        mOfflineCollectionTv.text = "去开通"
                        mOfflineCollectionTv.setTextColor(Color.parseColor("#507CF7"))
                    }
                }
                // Finds the row whose key equals payType. If none matches, select and oldSelect
                // keep their earlier values. The matching choice also becomes oldSelect, so a
                // later failed save falls back to what the server reported.
                for ((index, i) in mList.withIndex()) {
                    if (response.payType == i.first) {
                        select = Pair(index, i.first)
                        oldSelect = select
                    }
                }
                // A full refresh is needed because the open flags and the selected row may both
                // have changed.
                rv?.adapter?.notifyDataSetChanged()
            }

            // Load errors only hide the progress and show the message. The list keeps its earlier
            // or initial state.
            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                showToast(errorMessage)
            }
        })
    }

    private fun initEvent() {
        backV.preventMultipoint(this).subscribe {
            finish()
        }
        mHfWxTv.preventMultipoint(this).subscribe {
            val intent = WebViewUtil.getWebIntent(
                this,
                ApiUrlConstant.apiUrl + "/jht/h5/payment/#/pages/payment/main/index?from=jisuapp"
            )

            intent.putExtra("hideTitleLayout", true)
            intent.putExtra("color", "#ffffff")
            startActivity(intent)
        }
        mWsZfbTv.preventMultipoint(this).subscribe {
            // The branch depends on the text set by initData. Only the open-state text contains
            // the checked phrase, which leads to the withdrawal hint dialog.
            if (mWsZfbTv.text.toString().contains("已开通")) {
                showDFIosHint()
            } else if (UserConfigManager.getVersionIsFree()) {
                VersionDetailManager.gotoVersionIntroduction(this)
            } else {
                val intent = WebViewUtil.getWebIntent(
                    this,
                    ApiUrlConstant.apiUrl + "/jht/h5/payment/#/pages/payment/account/open"
                )
                intent.putExtra("hideTitleLayout", true)
                startActivity(intent)
            }
        }
        mOfflineCollectionTv.preventMultipoint(this).subscribe {
            // Non-managers are stopped here, before the offline collection upload screen opens.
            if (!UserInfoManager.getIsManager()) {
                showToast("只有管理员才能进行此操作！")
                return@subscribe
            }
            UploadGetMoneyQrCodeActivity.startActivityWithAnim(this, "设置线下收款")
        }
        mDefaultPaymentCodeTv.preventMultipoint(this).subscribe {
            showDFDefaultPaymentCode()
        }
    }

    /**
     * A dialog with only a confirm button. The left button text is empty.
     */
    private fun showDFIosHint() {
        DFIosStyleHint
            .newInstance(
                oneContextStr = "你已开通网商账户，请登录erp-portal.example 「销售-在线收付款」进行提现",
                leftButtonStr = "",
                rightButtonStr = "确定",
            )
            .showNow(supportFragmentManager, "DFIosStyleHint")
    }

    private fun showDFDefaultPaymentCode() {
        DFCollectionSettingsDefaultPayment
            .newInstance()
            .showNow(supportFragmentManager, "DFCollectionSettingsDefaultPayment")
    }

    private fun initRv() {
        rv.addItemDecoration(UniversalItemDecoration(12.dp2px()))
        rv.adapter = object :
            BaseRecyclerViewAdapter<Triple<String, Boolean, String>>(
                R.layout.appm_item_collection_settings,
                mList,
                NoDataTypeEnum.NULL
            ) {
            // A full bind sets the background, the label, the check icon and the click handler.
            // For example, the HF entry with false is drawn disabled, with the "not opened" suffix
            // added to its label.
            override fun convert(holder: BaseViewHolder, t: Triple<String, Boolean, String>, position: Int) {
                itemBg(holder, t)
                val tv = holder.getView<TextView>(R.id.name_tv)
                tv?.isEnabled = t.second
                val more = if (tv?.isEnabled != true) "（未开通）" else ""
                tv?.text = "${t.third}$more"
                holder.getView<ImageView>(R.id.iv)
                    ?.glideIntoAsBitmapPathMoreRound(this@CollectionSettingsActivity, R.drawable.ic_collection_setting_select, 0, 0, 4)
                itemSelectStyle(t, holder)

                holder.itemView.setOnClickListener {
                    // A tap does nothing when the row is already selected or its channel is not
                    // open. So only open channels can become the default.
                    if (select.second != t.first && t.second) {
                        val oldPosition = select.first
                        oldSelect = select
                        select = Pair(position, t.first)
                        // The empty payload makes RecyclerView call the payload overload of
                        // convert. That redraws only the background and the check icon of the old
                        // and new rows.
                        notifyItemChanged(oldPosition, "")
                        notifyItemChanged(position, "")
                        // The choice is shown before the server confirms it. netSave undoes it if
                        // the request fails.
                        netSave()
                    }
                }
            }

            // The check icon is made INVISIBLE, not GONE, so it keeps its space and the row layout
            // does not shift between states.
            private fun itemSelectStyle(t: Triple<String, Boolean, String>, holder: BaseViewHolder) {
                if (t.first == select.second) {
                    holder.getView<ImageView>(R.id.iv)?.visibility = View.VISIBLE
                } else {
                    holder.getView<ImageView>(R.id.iv)?.visibility = View.INVISIBLE
                }
            }

            private fun itemBg(holder: BaseViewHolder, t: Triple<String, Boolean, String>) {
                holder.itemView.setBackgroundResource(
                    if (t.first == select.second) R.drawable.rectangle_accentblue_buttontwo_4dr
                    else R.drawable.rectangle_f5f7f9_4dr
                )
            }

            // The partial bind used by notifyItemChanged with a payload. It leaves the text and
            // the click listener from the last full bind in place.
            override fun convert(
                holder: BaseViewHolder, t: Triple<String, Boolean, String>, position: MutableList<Any>
            ) {
                itemBg(holder, t)
                itemSelectStyle(t, holder)
            }
        }
    }

    /**
     * 保存至网络
     */
    @SuppressLint("NotifyDataSetChanged")
    fun netSave() {
        showProgress()
        // Sends the key of the row that is now selected.
        UserApi.setPayTypeSetting(select.second, object : OkHttpCallback<String>() {
            override fun onResponse(code: Int, response: String, id: Int) {
                dismissProgress()
                showToast("默认收款码设置成功！")
            }

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                showToast(errorMessage)
                // Both rows are notified before select is put back. RecyclerView rebinds them on a
                // later layout pass, which reads the restored select, so the old row is
                // highlighted again.
                rv?.adapter?.notifyItemChanged(oldSelect.first, "")
                rv?.adapter?.notifyItemChanged(select.first, "")
                select = oldSelect
            }
        })
    }

    companion object {

        /**
         * Opens this screen with a plain explicit intent and no extras.
         */
        @JvmStatic
        fun startActivity(activity: AppCompatActivity) {
            activity.startActivity(
                Intent(activity, CollectionSettingsActivity::class.java)
            )
        }
    }
}
