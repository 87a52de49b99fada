/*
 * Screen where the user chooses which payment code is attached by default (none, SET_HF online,
 * SET_WS online or offline) and opens each collection channel. onCreate wires the views, the click
 * handlers and the list, and onResume then calls initData. initData fetches the setting, updates
 * the three channel status labels, marks which options are available and sets the current choice.
 * mList, select and oldSelect are shared by that callback, the adapter and netSave. A tap on an
 * available option moves select, redraws the two affected rows and posts the choice, and a failed
 * post puts the previous choice back.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity.collection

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
import com.tortarel.juhuotong.speed.dialog.DFCollectionSettingsDefaultPayment
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.mine.activity.collection.hf.HfOpenStatusActivity
import com.tortarel.juhuotong.speed.R

/**
 *  收款设置界面
 */
class CollectionSettingsActivity:BaseActivity() {

    /**
     * Entry point for other screens. The intent carries no extras because this screen loads all
     * its state from the server.
     */
    companion object {
        @JvmStatic
        fun startActivity(activity: AppCompatActivity){
            activity.startActivity(Intent(activity, CollectionSettingsActivity::class.java))
        }
    }

    private val backV: View by lazy { findViewById(R.id.top_back_btn) }
    private val mHfWxTv: TextView by lazy { findViewById(R.id.hf_wx_tv) }
    private val mHfZfbHintTv: TextView by lazy { findViewById(R.id.hf_zfb_hint_tv) }
    private val mWsZfbTv: TextView by lazy { findViewById(R.id.ws_zfb_tv) }
    private val mWsZfbHintTv: TextView by lazy { findViewById(R.id.ws_zfb_hint_tv) }
    private val mOfflineCollectionTv: TextView by lazy { findViewById(R.id.offline_collection_tv) }
    private val mDefaultPaymentCodeTv: TextView by lazy { findViewById(R.id.default_payment_code_tv) }
    private val rv: RecyclerView by lazy { findViewById(R.id.rv) }

    /**
     * Option keys. initData compares them with the server's payType and netSave sends them
     * unchanged, so they must match the server's values.
     */
    private val SET_NONE = "none"
    private val SET_WS = "online"
    private val SET_HF = "hfPay"
    private val SET_OFFLINE = "offline"

    /**
     * Each row is (key, available, label). The order is fixed because initData writes availability
     * by index 1, 2 and 3, so reordering means changing those indexes too. Row 0 is never updated,
     * so "no payment code" can always be chosen.
     */
    private val mList: MutableList<Triple<String, Boolean,String>> by lazy {
        mutableListOf(
            Triple(SET_NONE,true,"不带收款码"),
            Triple(SET_HF, false,"线上收款-汇付「微信支付」"),
            Triple(SET_WS, false,"线上收款-网商「支付宝支付」"),
            Triple(SET_OFFLINE, false,"线下收款"),
        )
    }

    /**
     * Current choice as (row index, key). The index is what gets redrawn and the key is what gets
     * compared and saved. It stays on row 0 until the server answers.
     */
    private var select = Pair(0,SET_NONE)
    /**
     * Choice before the last tap, kept so that netSave's error path can roll back to it. When
     * initData finds a match it sets this equal to select, so after a load there is nothing to
     * undo.
     */
    private var oldSelect = Pair(0,SET_NONE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_collection_settings)
        initTitleLayout("收款设置")
        // The SET_HF fee hint is fixed. The SET_WS hint set below is only a default that initData
        // replaces once the fee payer is known.
        mHfZfbHintTv.setMoreStyle(
            TextMoreStyle.builder("每笔订单收取").setTextColor(resources.getColor(R.color.basic_one)).build(),
            TextMoreStyle.builder(" 收款方(供应商) ").setTextColor(resources.getColor(R.color.accent_red)).build(),
            TextMoreStyle.builder("技术服务费：\n订单总金额 * 0.3%\n订单款项在客户操作【确认收货】后T+2日即可到账；如客户未手动【确认收货】，款项将于1）自提：供应商发货后T+4日到账；2）快递物流：供应商发货后T+12日到账").setTextColor(resources.getColor(R.color.basic_one)).build()
        )
        mWsZfbHintTv.setMoreStyle(
            TextMoreStyle.builder("每笔订单收取").setTextColor(resources.getColor(R.color.basic_one)).build(),
            TextMoreStyle.builder(" 付款方(客户) ").setTextColor(resources.getColor(R.color.accent_red)).build(),
            TextMoreStyle.builder("技术服务费：\n订单总金额 * 0.28%\n订单款项即刻到账").setTextColor(resources.getColor(R.color.basic_one)).build()
        )

        //是否为免费版
        if (UserConfigManager.getVersionIsFree()) ViewUtil.setRightBtnImg(mWsZfbTv,resources.getDrawable(R.drawable.icon_lock),0,0,14,14)

        initEvent()
        initRv()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so state changed in screens launched from here is shown on return.
        initData()
    }

    private fun initData(){

        showProgress()
        UserApi.loadPayTypeSetting(object: OkHttpCallback<CollectionSettingModel>(){
            override fun onResponse(code: Int, response: CollectionSettingModel, id: Int) {
                dismissProgress()
                // A missing payType ends the callback here with the spinner already dismissed.
                // Availability, labels and selection keep their earlier values.
                if (response.payType == null) return
                //判断是否开通汇付
                response.isHF?.let { isHF ->
                    mList[1] = mList[1].copy(second = isHF)
                    // Triple is immutable, so the row was replaced with a copy above. An opened
                    // channel turns the button into a wrap-content grey link, and an unopened one
                    // gets an 80dp outlined button.
                    if (isHF){
                        mHfWxTv.setBackgroundColor(Color.TRANSPARENT)
                        mHfWxTv.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        mHfWxTv.text = "已开通 >"
                        mHfWxTv.setTextColor(Color.parseColor("#A7B4CC"))
                    }else{
                        mHfWxTv.setBackgroundResource(R.drawable.rectangle_accentblue_t_30dr_05w)
                        mHfWxTv.layoutParams.width = 80.dp2px()
                        mHfWxTv.text = "去开通"
                        mHfWxTv.setTextColor(Color.parseColor("#507CF7"))
                    }
                }
                //判断是否开通网商
                response.isWS?.let { isWS ->
                    mList[2] = mList[2].copy(second = isWS)
                    if (isWS){
                        mWsZfbTv.setBackgroundColor(Color.TRANSPARENT)
                        mWsZfbTv.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        mWsZfbTv.text = "已开通去提现 >"
                        mWsZfbTv.setTextColor(Color.parseColor("#A7B4CC"))
                    }else{
                        mWsZfbTv.setBackgroundResource(R.drawable.rectangle_accentblue_t_30dr_05w)
                        mWsZfbTv.layoutParams.width = 80.dp2px()
                        mWsZfbTv.text = "去开通"
                        mWsZfbTv.setTextColor(Color.parseColor("#507CF7"))
                    }
                }

                // Unlike the other two channels, the offline label keeps its layout width in both
                // states.
                response.offline?.let { isOffline ->
                    mList[3] = mList[3].copy(second = isOffline)
                    if (isOffline){
                        mOfflineCollectionTv.setBackgroundColor(Color.TRANSPARENT)
                        mOfflineCollectionTv.text = "已开通 >"
                        mOfflineCollectionTv.setTextColor(Color.parseColor("#A7B4CC"))
                    }else{
                        mOfflineCollectionTv.setBackgroundResource(R.drawable.rectangle_accentblue_t_30dr_05w)
                        mOfflineCollectionTv.text = "去开通"
                        mOfflineCollectionTv.setTextColor(Color.parseColor("#507CF7"))
                    }
                }

                // Keys are unique, so at most one row matches. If payType matches no key, select
                // and oldSelect stay as they were (row 0 on the first load).
                mList.forEachIndexed { index, triple ->
                    //初始化选项
                    if (response.payType == triple.first){
                        select = Pair(index,triple.first)
                        oldSelect = select
                    }
                }

                //技术服务费承担方
                if (response.wsFeePayer == 1) {
                    // A wsFeePayer of 1 names the receiving side as the fee payer. Any other
                    // value, including null, names the paying side. The rate text is the same in
                    // both branches.
                    mWsZfbHintTv.setMoreStyle(
                        TextMoreStyle.builder("每笔订单收取").setTextColor(resources.getColor(R.color.basic_one)).build(),
                        TextMoreStyle.builder(" 收款方(供应商) ").setTextColor(resources.getColor(R.color.accent_red)).build(),
                        TextMoreStyle.builder("技术服务费：\n订单总金额 * 0.28%\n订单款项即刻到账").setTextColor(resources.getColor(R.color.basic_one)).build()
                    )
                }else{
                    mWsZfbHintTv.setMoreStyle(
                        TextMoreStyle.builder("每笔订单收取").setTextColor(resources.getColor(R.color.basic_one)).build(),
                        TextMoreStyle.builder(" 付款方(客户) ").setTextColor(resources.getColor(R.color.accent_red)).build(),
                        TextMoreStyle.builder("技术服务费：\n订单总金额 * 0.28%\n订单款项即刻到账").setTextColor(resources.getColor(R.color.basic_one)).build()
                    )
                }
                // A full rebind, so availability suffixes and the selection mark follow the new
                // data.
                rv?.adapter?.notifyDataSetChanged()
            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                // On failure the list, labels and selection keep their previous values.
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                showToast(errorMessage)
            }
        })
    }

    private fun initEvent(){

        backV.preventMultipoint(this).subscribe {
            finish()
        }

        // The SET_HF button shows the notice first whatever its state. The status screen opens
        // only from the dialog's right button.
        mHfWxTv.preventMultipoint(this).subscribe{
                gotoHfOpenStatusActivity()
        }

        // The opened state is read back from the label text that initData wrote. If the "已开通"
        // wording changes there, this check stops matching.
        mWsZfbTv.preventMultipoint(this).subscribe {
            //判断是否开通
            if (mWsZfbTv.text.toString().contains("已开通")) {
                showDFIosHint()
                return@subscribe
            }

            // Not opened: free-version users (the ones who got the lock icon in onCreate) go to
            // the version introduction. Everyone else gets the account-opening web page under
            // apiUrl, with the page's own title bar hidden by the extra.
            if (UserConfigManager.getVersionIsFree()){
                VersionDetailManager.gotoVersionIntroduction(this)
            }else {
                startActivity(WebViewUtil.getWebIntent(this, ApiUrlConstant.apiUrl + "/jht/h5/payment/#/pages/payment/account/open").apply {
                    putExtra("hideTitleLayout", true)
                })
            }
        }

        mOfflineCollectionTv.preventMultipoint(this).subscribe {
            // Only managers may set up offline collection. Anyone else gets a toast and nothing
            // opens.
            if (!UserInfoManager.getIsManager()){
                showToast("只有管理员才能进行此操作！")
                return@subscribe
            }
            //set offline
            UploadGetMoneyQrCodeActivity.startActivityWithAnim(this,"设置线下收款")
        }

        mDefaultPaymentCodeTv.preventMultipoint(this).subscribe {
            //set default payment code
            showDFDefaultPaymentCode()
        }
    }

    private fun gotoHfOpenStatusActivity(){
        // The dialog is committed at once with showNow. Its only callback is rightClick on the
        // "我知道了" button, which opens the status screen.
        DFIosStyleHint.showNow(supportFragmentManager,"温馨提示","尊敬的客户，快购宝将于10月24日重新上线【微信收款】并正式接入【微信官方订单发货管理】。将产生如下变动：<br><br>1. 发货与确认收货<br>应微信平台监管，商家应保证：<br>1）供应商必须在采购商完成支付后的30天内必须发货<br>2）揽件后24小时内，物流单号需有第一条物流揽件信息<br>同时您方将订单发货后，客户将会自动收到微信官方的服务通知，点击可确认收货。<br><br>2. 到账情况：<br>1）客户如果点击了确认收货：订单金额将于收货后【T+2】日自动结算至您方提交绑定的银行卡账户（汇率0.3%保持不变）<br>2）客户如果未主动确认收货，且该订单为“现场取货”：订单金额将于您方发货后【T+4】日将自动到账绑定的银行卡账户。<br>举例：供应商10月14日发货，订单款项将于10月18日自动到账<br>3）客户如果未主动确认收货，且该订单发货方式为“快递物流”：订单金额将于您方发货后【T+12】日自动到账绑定的银行卡账户。<br>4）订单若未发货即作废：订单金额将于您方作废订单后【T+4】日自动到账绑定的银行卡账户。<br>说明：T是指工作日，如遇非工作日将顺延<br><br>3. 订单退款<br>针对订单作废/剩余不发货等情况，已收款项不会原路退回给客户，会充值进客户管理里的账户余额，可私下联系客户手动退款。<br><br><strong>注：如您借助快购宝小程序从事违法交易或未对发货/退款作出合理处理，引起第三方投诉、诉讼索赔等情况，快购宝小程序主体有权向您追究全部法律责任和暂停使用小程序</strong>","","我知道了",object: DFIosStyleHint.Callback{
            override fun rightClick() {
                HfOpenStatusActivity.startActivity(this@CollectionSettingsActivity)
            }
        })
    }

    private fun showDFIosHint(){
        // Reached only when the SET_WS label reads as opened. The dialog is informational, with no
        // callback.
        val mDfIosHint = DFIosStyleHint.newInstance("你已开通网商账户，请登录pc.kuaigoubao.example 「销售-在线收付款」进行提现","","确定")
        mDfIosHint.showNow(supportFragmentManager,"DFIosStyleHint")
    }

    private fun showDFDefaultPaymentCode(){
        // A separate dialog for the default payment code. No result from it is handled here.
        val mDfPayment = DFCollectionSettingsDefaultPayment.newInstance()
        mDfPayment.showNow(supportFragmentManager,"DFCollectionSettingsDefaultPayment")
    }

    private fun initRv() {
        rv.addItemDecoration(UniversalItemDecoration(12.dp2px()))
        // The adapter renders mList itself, so the rows that initData replaces in mList appear
        // after its notifyDataSetChanged.
        rv.adapter = object : BaseRecyclerViewAdapter<Triple<String, Boolean,String>>(
            R.layout.appm_item_collection_settings, mList, NoDataTypeEnum.NULL
        ) {
            // Full bind: background, availability label, mark image, selection mark and click
            // handler.
            override fun convert(holder: BaseViewHolder, t: Triple<String, Boolean,String>, position: Int) {
                itemBg(holder, t)
                holder.let {
                    val nameTv = it.getView<TextView>(R.id.name_tv)
                    nameTv?.isEnabled = t.second
                    // For example, an unopened SET_WS row is disabled and shows its label followed
                    // by "（未开通）". An opened row shows the bare label.
                    nameTv?.text = t.third + if (nameTv?.isEnabled==true) "" else "（未开通）"
                    val iv = it.getView<ImageView>(R.id.iv)
                    // The mark image is loaded on every full bind, and itemSelectStyle only
                    // toggles whether it is visible.
                    iv?.glideIntoAsBitmapPathMoreRound(this@CollectionSettingsActivity,R.drawable.ic_collection_setting_select,0,0,4)
                }
                itemSelectStyle(t, holder)
                // position is captured at bind time. This holds because rows are replaced in place
                // and never inserted, removed or moved.
                holder.itemView.setOnClickListener {
                    //判断是否开通
                    if (select.second != t.first && t.second) {
                        // Taps on the current option or on an unavailable one do nothing. For
                        // example, with select=(0,"none"), tapping an available row 2 sets
                        // oldSelect=(0,"none") and select=(2,"online"), redraws rows 0 and 2, and
                        // sends "online".
                        val oldPosition = select.first
                        //更换选项
                        oldSelect = select
                        select = Pair(position, t.first)
                        // The non-null payload asks for a partial rebind, handled by the payloads
                        // overload below, so only background and mark change.
                        notifyItemChanged(oldPosition, "")
                        notifyItemChanged(position, "")
                        netSave()
                    }
                }
            }

            private fun itemSelectStyle(t: Triple<String, Boolean,String>, holder: BaseViewHolder) {
                // The mark is hidden with INVISIBLE rather than GONE, so the row keeps its layout
                // space.
                if (t.first == select.second) {
                    holder.getView<ImageView>(R.id.iv)?.visibility = View.VISIBLE
                } else {
                    holder.getView<ImageView>(R.id.iv)?.visibility = View.INVISIBLE
                }
            }

            private fun itemBg(holder: BaseViewHolder, t: Triple<String, Boolean,String>) {
                // The highlighted background follows the same key comparison as the mark, so the
                // two always agree.
                holder.itemView.setBackgroundResource(if (t.first == select.second) R.drawable.rectangle_accentblue_buttontwo_4dr else R.drawable.rectangle_f5f7f9_4dr)
            }

            // Partial bind that restyles only the selection. The label and enabled state are left
            // alone, so availability changes need the full rebind that initData triggers.
            override fun convert(holder: BaseViewHolder, t: Triple<String, Boolean,String>, payloads: MutableList<Any>) {
                itemBg(holder, t)
                itemSelectStyle(t, holder)
            }
        }

    }

    private fun netSave(){
        showProgress()
        // The key is sent, not the row index.
        UserApi.setPayTypeSetting(select.second, object : OkHttpCallback<String>(){
            override fun onResponse(code: Int, response: String?, id: Int) {

                dismissProgress()
                // On success select is kept, and oldSelect holds the previous choice until the
                // next tap or load.
                showToast("默认收款码设置成功！")
            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                // Rollback: both rows are queued for redraw and select is restored before they
                // rebind. Because RecyclerView rebinds on its next layout pass, they draw with the
                // restored choice.
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                showToast(errorMessage)
                //restore the previous selection
                rv.adapter?.notifyItemChanged(oldSelect.first,"")
                // select still holds the failed choice at this point, so this queues the row that
                // must lose its mark.
                rv.adapter?.notifyItemChanged(select.first,"")
                select = oldSelect
            }
        })
    }

}
