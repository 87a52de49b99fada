/*
 * Shows a bottom-sheet editor for up to three custom QR codes, each with a title and a content
 * string, on a working copy of an OptionModel. bindData copies the caller's model and fills the
 * three image and text slots. Tapping an image records it in mScanImg and asks the
 * OnCommitListener for a picture. The public setQrImg(String) then draws that content into the
 * recorded slot and stores it. Two switches take over slots 1 and 2: one for the payment code
 * loaded by getQrData, one for a fixed notification label. Commit copies the titles into the model
 * and passes it to the listener.
 */
package com.tortarel.juhuotong.speed.dialog

import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.alibaba.fastjson.JSON
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.zxing.WriterException
import com.tortarel.JustErp.lib.logic.util.zxing.encoding.EncodingHandler
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.OptionModel
import com.tortarel.jht.midappfeaturesmodule.model.response.config.CollectionSettingModel
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi
import com.tortarel.juhuotong.speed.R
import java.util.Objects

/**
 * Bottom sheet using the app's own theme; the layout is inflated and all views are looked up in
 * init, before bindData is called.
 */
class PrintQrSetDialog(context: Context) :
    BottomSheetDialog(context, R.style.BottomSheetDialogFragmentTheme) {
    /**
     * Sheet container from the design library; every child lookup goes through it, and its
     * measured height sets the peek height.
     */
    private var mParentView: FrameLayout? = null
    private var mQrFirstImg: ImageView? = null
    private var mQrSecondImg: ImageView? = null
    private var mQrThirdImg: ImageView? = null
    private var mDelFirstBtn: View? = null
    private var mDelSecondBtn: View? = null
    private var mDelThirdBtn: View? = null
    /**
     * Target slot for the next setQrImg(String) call; image taps, delete buttons and the payment
     * switch set it first.
     */
    private var mScanImg: ImageView? = null
    /**
     * Working copy edited by the dialog; setQrData creates it lazily if bindData has not run.
     */
    private var mOptionModel: OptionModel? = null
    private var mQrFirstEdit: EditText? = null
    private var mQrSecondEdit: EditText? = null
    private var mQrThirdEdit: EditText? = null
    private var onCommitListener: OnCommitListener? = null
    private var mQrTipText: TextView? = null
    private var mPayQrSlideSwitch: SlideSwitch? = null
    private var mGzhSlideSwitch: SlideSwitch? = null
    private var mPayQrCodeLayout: View? = null
    private var mGzhCodeLayout: View? = null
    /**
     * Stays null until the request in getQrData succeeds; the payment switch treats null as
     * settings not loaded yet.
     */
    private var mCollectionSettingModel: CollectionSettingModel? = null

    init {
        setContentView(R.layout.dialog_print_qr_set)
        initView()
        // Click handlers are attached only after a 500 ms delay posted on the sheet, so taps in
        // the first half second reach no handler; if mParentView is null they are never attached.
        mParentView?.postDelayed({ initListener() }, 500L)
    }

    private fun initView() {
        // Back presses and outside taps do not close the sheet, so it closes only through the
        // close buttons or commit.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        mParentView = findViewById<FrameLayout>(R.id.design_bottom_sheet)
        mPayQrCodeLayout = mParentView?.findViewById<View>(R.id.layout_pay_qr_code)
        mGzhCodeLayout = mParentView?.findViewById<View>(R.id.layout_gzh_code)
        mQrFirstImg = mParentView?.findViewById<ImageView>(R.id.iv_qr_1)
        mQrSecondImg = mParentView?.findViewById<ImageView>(R.id.iv_qr_2)
        mQrThirdImg = mParentView?.findViewById<ImageView>(R.id.iv_qr_3)
        mDelFirstBtn = mParentView?.findViewById<View>(R.id.iv_qr_del_1)
        mDelSecondBtn = mParentView?.findViewById<View>(R.id.iv_qr_del_2)
        mDelThirdBtn = mParentView?.findViewById<View>(R.id.iv_qr_del_3)
        mQrFirstEdit = mParentView?.findViewById<EditText>(R.id.ed_qr_1)
        mQrSecondEdit = mParentView?.findViewById<EditText>(R.id.ed_qr_2)
        mQrThirdEdit = mParentView?.findViewById<EditText>(R.id.ed_qr_3)
        setEditLengthLimit(mQrFirstEdit)
        setEditLengthLimit(mQrSecondEdit)
        setEditLengthLimit(mQrThirdEdit)
        mQrTipText = mParentView?.findViewById<TextView>(R.id.tv_qr_tip)
        mPayQrSlideSwitch = mParentView?.findViewById<SlideSwitch>(R.id.slideView)
        mGzhSlideSwitch = mParentView?.findViewById<SlideSwitch?>(R.id.gzhSlideView)
        // Setting the peek height to the sheet's measured height makes it open at full height
        // instead of partly peeked; the cast throws if the sheet's parent is not a
        // CoordinatorLayout.
        setOnShowListener { dialog: DialogInterface? ->
            mParentView?.let {
                val parent = it.parent as CoordinatorLayout
                val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from<View?>(mParentView!!)
                behavior.setPeekHeight(mParentView!!.height)
                parent.parent.requestLayout()
            }
        }
        // Clears any focused field so a focused EditText does not outlive the dismissed sheet.
        setOnDismissListener { dialog: DialogInterface? ->
            val focusView = mParentView?.findFocus()
            focusView?.clearFocus()
        }
        mPayQrSlideSwitch?.setSlideListener(object : SlideSwitch.SlideListener {
            override fun open() {
                // If the settings have not loaded, this starts the request and flips the switch
                // back off, so the user must toggle again after the response arrives.
                if (mCollectionSettingModel == null) {
                    getQrData()
                    mPayQrSlideSwitch?.setState(false, false)
                } else if (Objects.equals(mCollectionSettingModel?.payType, "online")) {
                    JhtDialog.showConfirm(activity(context),
                        "启动收款二维码,将覆盖 [自定义二维码内容1] ,确认启用?",
                        { v ->
                            mPayQrSlideSwitch?.setState(
                                false,
                                false
                            )
                        }, { v: View? ->
                            mOptionModel?.isShowPayQrcode = true
                            mQrFirstEdit?.setText("收款码")
                            mQrFirstEdit?.clearFocus()
                            // setQrImg(String) writes into whatever mScanImg holds, so the target
                            // must be set to slot 1 first.
                            mScanImg = mQrFirstImg
                            setQrImg(mCollectionSettingModel?.onlineUrl)
                            setOnLinePayCodeStatus()
                        })
                } else if (Objects.equals(mCollectionSettingModel?.payType, "offline")) {
                    JhtDialog.showConfirm(activity(context),
                        "启动收款二维码,将覆盖 [自定义二维码内容1] ,确认启用?",
                        { v ->
                            mPayQrSlideSwitch?.setState(
                                false,
                                false
                            )
                        }, { v: View? ->
                            mOptionModel?.isShowPayQrcode = true
                            mQrFirstEdit?.setText("收款码")
                            mQrFirstEdit?.clearFocus()
                            mScanImg = mQrFirstImg
                            setQrImg(mCollectionSettingModel?.offlineUrl)
                            setOnLinePayCodeStatus()
                        })
                } else {
                    mPayQrSlideSwitch?.setState(false, false)
                    JhtDialog.showTip(activity(context), "请前往 [我的] - [收款设置] 页,选择默认收款码")
                }
            }

            // Clears the flag first, so setOnLinePayCodeStatus makes slot 1 editable again before
            // its content and title are wiped.
            override fun close() {
                mOptionModel?.isShowPayQrcode = false
                setOnLinePayCodeStatus()
                // callOnClick runs the iv_qr_del_1 branch even while the delete button is hidden,
                // resetting slot 1's image to the placeholder and its content to "".
                mDelFirstBtn?.callOnClick()
                mQrFirstEdit?.setText("")
            }
        })
        mGzhSlideSwitch?.setSlideListener(object : SlideSwitch.SlideListener {
            override fun open() {
                // Confirming puts a fixed label into title 2, and setGzhCodeStatus draws a QR of
                // that label; qrCode2.content itself is not changed here.
                JhtDialog.showConfirm(activity(context), "启动公众号通知码,将覆盖 [自定义二维码内容2] ,确认启用?",
                    { v ->
                        mGzhSlideSwitch?.setState(
                            false,
                            false
                        )
                    },
                    { v: View? ->
                        mOptionModel?.isShowPurchaserQrcode = true
                        mQrSecondEdit?.setText("发货自动通知")
                        setGzhCodeStatus()
                    })
            }

            // Turning off clears both content and title of slot 2 before redrawing it.
            override fun close() {
                mOptionModel?.isShowPurchaserQrcode = false
                mOptionModel?.qrCode2?.content = ""
                mQrSecondEdit?.setText("")
                setGzhCodeStatus()
            }
        })
    }

    /**
     * While the payment code is active, slot 1's image and delete button stop being clickable and
     * delete stays hidden; otherwise delete shows only when qrCode1 has content. The tip text
     * switches to match.
     */
    private fun setOnLinePayCodeStatus() {
        val isOnLineQrCode: Boolean = mOptionModel?.isShowPayQrcode ?: false
        mQrFirstImg?.setClickable(!isOnLineQrCode)
        mDelFirstBtn?.setClickable(!isOnLineQrCode)
        mDelFirstBtn?.visibility =
            if (StringUtil.isEmpty(mOptionModel?.qrCode1?.content) || mOptionModel?.isShowPayQrcode == true) View.GONE else View.VISIBLE
        mQrTipText?.text =
            if (mOptionModel?.isShowPayQrcode == true) "正在使用 收款码，如需修改，请前往「我的」-「收款设置」页设置。" else "如未设置默认收款码，请先前往「我的」-「收款设置」页设置"

    }

    /**
     * Same lock for slot 2 under the notification switch; the image is redrawn from the fixed
     * label when on, or from a single space when off.
     */
    private fun setGzhCodeStatus() {
        val isGzhQrcode: Boolean = mOptionModel?.isShowPurchaserQrcode ?: false
        mQrSecondImg?.setClickable(!isGzhQrcode)
        mDelSecondBtn?.setClickable(!isGzhQrcode)
        mDelSecondBtn?.visibility =
            if (isGzhQrcode || StringUtil.isEmpty(mOptionModel?.qrCode2?.content)) View.GONE else View.VISIBLE
        setQrImg(if (isGzhQrcode) "发货自动通知" else " ", mQrSecondImg)
    }

    /**
     * Caps typed text at 20 characters: typing a 21st character gives length 21, and delete(20,
     * 21) removes it again, back to 20.
     */
    private fun setEditLengthLimit(editText: EditText?) {
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Only checked while focused, so text set from code, such as titles in bindData,
                // is not cut.
                if (editText?.isFocused == true) {
                    if (s.toString().length > 20 && s != null) {
                        s.delete(20, 21)
                    }
                }
            }

        })
    }

    private fun initListener() {
        mParentView?.findViewById<View?>(R.id.btn_close)?.setOnClickListener(onClickListener)
        mParentView?.findViewById<View?>(R.id.iv_close)?.setOnClickListener(onClickListener)
        mParentView?.findViewById<View?>(R.id.btn_commit)?.setOnClickListener(onClickListener)
        mQrFirstImg?.setOnClickListener(onClickListener)
        mQrSecondImg?.setOnClickListener(onClickListener)
        mQrThirdImg?.setOnClickListener(onClickListener)
        mDelFirstBtn?.setOnClickListener(onClickListener)
        mDelSecondBtn?.setOnClickListener(onClickListener)
        mDelThirdBtn?.setOnClickListener(onClickListener)
    }

    /**
     * Single handler for the close buttons, commit, the three images and the three delete buttons;
     * it is also exposed through getOnClickListener.
     */
    private val onClickListener: View.OnClickListener = View.OnClickListener { v: View? ->
        when (val id = v!!.getId()) {
            R.id.btn_close, R.id.iv_close -> dismiss()
            R.id.btn_commit -> {
                // content is null here, so only titles are written and the QR contents stay as
                // set. The null content also hides all three delete buttons just before dismissal.
                setQrData(mQrFirstImg, null, mQrFirstEdit?.getText().toString())
                setQrData(mQrSecondImg, null, mQrSecondEdit?.getText().toString())
                setQrData(mQrThirdImg, null, mQrThirdEdit?.getText().toString())
                onCommitListener?.onCommit(mOptionModel, "提交")
                dismiss()
            }

            // Slots held by an active switch ignore taps; otherwise the tapped image becomes the
            // target, and the listener receives a null model with a picture-selection action.
            R.id.iv_qr_1, R.id.iv_qr_2, R.id.iv_qr_3 -> {
                if (mOptionModel != null) {
                    //自定义二维码1被开
                    if (mOptionModel!!.isShowPayQrcode && id == R.id.iv_qr_1) return@OnClickListener
                    //自定义二维码2被开
                    if (mOptionModel!!.isShowPurchaserQrcode && id == R.id.iv_qr_2) return@OnClickListener
                }
                mScanImg = v as ImageView?
                onCommitListener?.onCommit(null, "选择图片")
            }

            // setQrImg("") shows the upload placeholder and stores "" as the content, which also
            // hides this delete button.
            R.id.iv_qr_del_1 -> {
                mScanImg = mQrFirstImg
                setQrImg("")
            }

            R.id.iv_qr_del_2 -> {
                mScanImg = mQrSecondImg
                setQrImg("")
            }

            R.id.iv_qr_del_3 -> {
                mScanImg = mQrThirdImg
                setQrImg("")
            }
        }
    }

    /**
     * Draws and stores in one step for the slot in mScanImg; the slot is matched by reference in
     * setQrData.
     */
    fun setQrImg(qrCode: String?) {
        setQrImg(qrCode, mScanImg)
        setQrData(mScanImg, qrCode, null)
    }

    /**
     * Picks qrCode1, qrCode2 or qrCode3 by comparing imgView with the three image fields, creating
     * the entry if missing and updating that slot's delete button. Only non-null arguments are
     * written, so content and title can be updated independently.
     */
    private fun setQrData(
        imgView: ImageView?,
        content: String?,
        title: String?
    ) {
        if (mOptionModel == null) mOptionModel = OptionModel()
        var qrCode: OptionModel.QrCode? = null
        if (imgView == mQrFirstImg) {
            if (mOptionModel!!.qrCode1 == null) mOptionModel!!.qrCode1 =
                OptionModel.QrCode()
            qrCode = mOptionModel!!.qrCode1
            // Slot 1's delete button also stays hidden while the payment code is active.
            mDelFirstBtn?.visibility =
                if (StringUtil.isEmpty(content) || mOptionModel?.isShowPayQrcode == true) View.GONE else View.VISIBLE
        } else if (imgView == mQrSecondImg) {
            if (mOptionModel!!.qrCode2 == null) mOptionModel!!.qrCode2 =
                OptionModel.QrCode()
            qrCode = mOptionModel!!.qrCode2
            mDelSecondBtn?.visibility =
                if (StringUtil.isNotEmpty(content)) View.VISIBLE else View.GONE
        } else if (imgView == mQrThirdImg) {
            if (mOptionModel!!.qrCode3 == null) mOptionModel!!.qrCode3 =
                OptionModel.QrCode()
            qrCode = mOptionModel!!.qrCode3
            mDelThirdBtn?.visibility =
                if (StringUtil.isNotEmpty(content)) View.VISIBLE else View.GONE
        }
        if (content != null && qrCode != null) {
            qrCode.content = content
        }
        if (title != null && qrCode != null) {
            qrCode.title = title
        }
    }

    /**
     * Encodes the text as a QR bitmap; null or empty text shows the upload placeholder, and on
     * WriterException the image is left as it was.
     */
    private fun setQrImg(qrCode: String?, imgView: ImageView?) {
        if (imgView != null) {
            if (StringUtil.isNotEmpty(qrCode)) {
                try {
                    imgView.setImageBitmap(EncodingHandler.Create2DCode(qrCode))
                } catch (e: WriterException) {
                    e.printStackTrace()
                }
            } else imgView.setImageResource(R.drawable.ic_upload_pic_view)
        }
    }

    /**
     * A fastjson round trip gives a deep copy, so edits do not reach the caller's object until
     * commit hands the copy over; a null argument starts from an empty model.
     */
    fun bindData(optionModel: OptionModel?, showPqyQrCode: Boolean) {
        mOptionModel = if (optionModel == null) OptionModel() else JSON.parseObject(
            JSON.toJSONString(optionModel),
            OptionModel::class.java
        )
        setQrImg(mOptionModel?.qrCode1?.content, mQrFirstImg)
        setQrImg(mOptionModel?.qrCode2?.content, mQrSecondImg)
        setQrImg(mOptionModel?.qrCode3?.content, mQrThirdImg)
        mQrFirstEdit?.setText(mOptionModel?.qrCode1?.title)
        // Null titles become "" so the fields are cleared rather than left with earlier text.
        mQrSecondEdit?.setText(mOptionModel?.qrCode2?.title ?: "")
        mQrThirdEdit?.setText(
            mOptionModel?.qrCode3?.let { if (it.title != null) it.title else "" } ?: ""
        )

        // When false, the payment section is hidden and no settings request is made.
        mPayQrCodeLayout?.visibility = if (showPqyQrCode) View.VISIBLE else View.GONE
        if (showPqyQrCode) {
            getQrData()
        }
        // Reads the flag from the caller's object, which equals the copy's.
        mPayQrSlideSwitch?.setState(optionModel?.isShowPayQrcode ?: false, false)
        mDelSecondBtn?.visibility =
            if (StringUtil.isNotEmpty(mOptionModel?.qrCode2?.content)) View.VISIBLE else View.GONE
        mDelThirdBtn?.visibility = if (StringUtil.isNotEmpty(mOptionModel?.qrCode3
                ?.let { if (it.content != null) it.content else null }
            )
        ) View.VISIBLE else View.GONE
        // Runs after the contents are drawn, so the slot 1 lock and delete visibility reflect the
        // bound data.
        setOnLinePayCodeStatus()
        if (mOptionModel?.isShowPurchaserQrcode == true) {
            mGzhSlideSwitch?.setState(true, false)
            setGzhCodeStatus()
        } else {
            mGzhSlideSwitch?.setState(false, false)
        }
    }

    fun getOnClickListener(): View.OnClickListener {
        return onClickListener
    }

    fun setOnCommitListener(onCommitListener: OnCommitListener?) {
        this.onCommitListener = onCommitListener
    }


    /**
     * Shows progress while loading the collection settings; success only stores them, so the pay
     * switch uses them the next time it is opened. Errors close the progress and show the message.
     */
    private fun getQrData() {
        activity(context)?.showProgress()
        UserApi.loadPayTypeSetting(object : OkHttpCallback<CollectionSettingModel>() {
            override fun onResponse(code: Int, response: CollectionSettingModel, id: Int) {
                activity(context)?.dismissProgress()
                mCollectionSettingModel = response
            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                activity(context)?.dismissProgress()
                JhtDialog.showError(activity(context), errorMessage)
            }
        })
    }

    /**
     * Unwraps nested ContextWrapper layers until a BaseActivity is found, returning null
     * otherwise. The progress calls then do nothing, and the dialogs receive null.
     */
    private fun activity(cont: Context?): BaseActivity? {
        var context = cont
        if (context != null) {
            if (context is BaseActivity) {
                return context
            } else if (context is ContextWrapper) {
                context = context.baseContext
                return activity(context)
            }
        }
        return null
    }
}
