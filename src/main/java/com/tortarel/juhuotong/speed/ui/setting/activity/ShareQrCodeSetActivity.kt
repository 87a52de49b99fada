/*
 * Edits two share QR code slots, each a title field plus a QR image, and saves them to the server.
 * Callers open it with `startActivityForResult`. It returns the saved model in the result under
 * `RESULT_QR_MODEL`. On open, any model passed in fills the slots. An add button opens
 * `CaptureActivity`, and `onActivityResult` draws the scanned text into the slot that was tapped.
 * The raw text of each slot lives only in its image view's tag. A delete button clears that tag.
 * Save reads the titles and tags, posts them with `SettingApi`, and finishes with `RESULT_OK` when
 * the call succeeds.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.google.zxing.WriterException
import com.tortarel.JustErp.lib.logic.util.zxing.encoding.EncodingHandler
import com.tortarel.JustErp.lib.style.view.MRelativeLayout
import com.tortarel.juhuotong.speed.R
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.config.OrderShareContentSettingModel
import com.tortarel.jht.midappfeaturesmodule.model.response.config.OrderShareContentSettingQrItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.config.OrderShareContentSettingQrModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity
import kotlin.jvm.JvmStatic

class ShareQrCodeSetActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Request code for this screen. The caller matches it in its own onActivityResult to read
         * the saved model.
         */
        const val REQUEST_CODE = 0x2735
        const val REQUEST_SCAN = 0x0f               //扫描
        /**
         * Same key for the model passed in and for the saved model sent back in the result.
         */
        const val RESULT_QR_MODEL = "qrModel"

        @JvmStatic
        fun startActivityForResult(any: Any?, qrModel: OrderShareContentSettingQrModel?) {
            // Nothing is launched if `any` is null, is neither a `BaseActivity` nor a `Fragment`,
            // or is a fragment with no context.
            if (any == null) return
            val context: Context?
            val isActivity = any is BaseActivity
            context = if (isActivity) {
                any as BaseActivity
            } else {
                if (any is Fragment) any.context else null
            }

            if (context == null) return

            val intent = Intent(context, ShareQrCodeSetActivity::class.java)
            // With no model the screen opens with both slots empty.
            if (qrModel != null) {
                intent.putExtra(RESULT_QR_MODEL, qrModel)
            }
            // The request is started from the activity or fragment that was passed in, so that
            // object receives the result.
            if (isActivity) {
                (any as BaseActivity).startActivityForResult(intent, REQUEST_CODE)
            } else {
                if (any is Fragment) {
                    any.startActivityForResult(intent, REQUEST_CODE)
                }
            }
        }
    }

    //region 变量声明
    private val mQrModel: OrderShareContentSettingQrModel? by lazy {
        // The extra is read as a plain Parcelable and checked by type. A missing extra or one of
        // another type gives null.
        val qrModelO = intent.getParcelableExtra<Parcelable>(RESULT_QR_MODEL)
        if (qrModelO is OrderShareContentSettingQrModel) qrModelO else null
    }

    private val mFirstTitleEdit: EditText  by lazy { findViewById<EditText>(R.id.ed_title_1) }
    private val mSecondTitleEdit: EditText by lazy { findViewById<EditText>(R.id.ed_title_2) }
    private val mAddFirstBtn: MRelativeLayout  by lazy { findViewById<MRelativeLayout>(R.id.btn_add_first) }
    private val mAddSecondBtn: MRelativeLayout by lazy { findViewById<MRelativeLayout>(R.id.btn_add_second) }
    private val mDelFirstBtn: ImageView  by lazy { findViewById<ImageView>(R.id.iv_del_1) }
    private val mDelSecondBtn: ImageView by lazy { findViewById<ImageView>(R.id.iv_del_2) }
    private val mQrFirstImg: ImageView  by lazy { findViewById<ImageView>(R.id.iv_qr_1) }
    private val mQrSecondImg: ImageView by lazy { findViewById<ImageView>(R.id.iv_qr_2) }

    /**
     * Slot picked by the last add or delete tap. `onActivityResult` draws the scan into this slot.
     * It stays null until a slot button is tapped, and then no scan result is shown.
     */
    private var mClickImg: ImageView? = null
    private var mClickDelBtn: View? = null
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_share_qr_code_set)
        initView()
        initListener()
    }

    /**
     * 扫码二维码添加
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code with the scanner's result code is handled; any other scan
        // outcome leaves both QR slots unchanged.
        if (requestCode == REQUEST_SCAN && resultCode == CaptureActivity.RESULT_CODE_SCAN) { //扫码二维码
            val result = data!!.getStringExtra("text")
            if (mClickImg != null) {
                setQrImg(mClickImg as ImageView, mClickDelBtn, result)
            }
        }
    }

    //region init
    private fun initView() {
        initTitleLayout("自定义二维码")
        setRightTextAndClick("保存") {
            setShareSetting()
        }

        bindData()
    }

    private fun bindData() {
        // A slot is filled only if its item exists. `setQrImg` skips empty content, so an item
        // with a title but no content shows only the title.
        if (mQrModel == null) return
        if (mQrModel?.qrCode1 != null) {
            mFirstTitleEdit.setText(mQrModel?.qrCode1?.title)
            setQrImg(mQrFirstImg, mDelFirstBtn, mQrModel?.qrCode1?.content)
        }
        if (mQrModel?.qrCode2 != null) {
            mSecondTitleEdit.setText(mQrModel?.qrCode2?.title)
            setQrImg(mQrSecondImg, mDelSecondBtn, mQrModel?.qrCode2?.content)
        }
    }

    private fun initListener() {
        mAddFirstBtn.setOnClickListener(this)
        mAddSecondBtn.setOnClickListener(this)
        mDelFirstBtn.setOnClickListener(this)
        mDelSecondBtn.setOnClickListener(this)
    }
    //endregion

    //region 函数实现
    override fun onClick(v: View) {
        when (v) {
            mAddFirstBtn, mAddSecondBtn -> {
                // The first add button maps to the first image and delete icon. The second add
                // button maps to the second pair.
                mClickImg = if (v === mAddFirstBtn) mQrFirstImg else mQrSecondImg
                mClickDelBtn = if (v === mAddFirstBtn) mDelFirstBtn else mDelSecondBtn
                // The scanner opens only while the slot's image is hidden, meaning the slot is
                // empty. A filled slot must be deleted before it can be scanned again.
                if (mClickImg!!.visibility == View.GONE) {
                    startScanActivity()
                }
            }
            mDelFirstBtn, mDelSecondBtn -> {
                mClickImg = if (v === mDelFirstBtn) mQrFirstImg else mQrSecondImg
                mClickDelBtn = if (v === mDelFirstBtn) mDelFirstBtn else mDelSecondBtn
                mClickImg!!.visibility = View.GONE
                // Clearing the tag is what empties the slot for saving, because `setShareSetting`
                // reads content only from the tag.
                mClickImg!!.tag = null
                mClickDelBtn!!.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /**
     * Shows the slot's image and delete icon, encodes `str` as a 2D code bitmap, and stores `str`
     * in the image tag for saving. Null or empty text leaves the slot as it was. The views are
     * made visible before encoding runs.
     */
    private fun setQrImg(imageView: ImageView?, delImg: View?, str: String?) {
        if (str.isNullOrEmpty()) return
        try {
            imageView!!.visibility = View.VISIBLE
            delImg!!.visibility = View.VISIBLE
            val codeBitmap = EncodingHandler.Create2DCode(str)
            imageView.tag = str
            imageView.setImageBitmap(codeBitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
    }

    private fun startScanActivity() {
        CaptureActivity.startActivity(this, "js", REQUEST_SCAN)
    }

    private fun setShareSetting() {
        // Both items are always sent. A slot with no tag, or a non-string tag, is sent with "" as
        // content, and titles go as typed.
        val qrCodeObj = OrderShareContentSettingQrModel(
                OrderShareContentSettingQrItemModel(mFirstTitleEdit.text.toString(), (mQrFirstImg.tag as? String) ?: ""),
                OrderShareContentSettingQrItemModel(mSecondTitleEdit.text.toString(), (mQrSecondImg.tag as? String) ?: ""))

        val model = OrderShareContentSettingModel(null, qrCodeObj)

        showProgress()
        // On success the saved QR model is returned to the caller and the screen closes. On
        // failure the screen stays open and shows the error message in a dialog.
        SettingApi.setShareSetting(model).autoDispose2MainE(this).subscribe({
            dismissProgress()
            showToast("设置成功")
            val intent = Intent()
            intent.putExtra(RESULT_QR_MODEL, qrCodeObj)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }, {
            dismissProgress()
            DFIosStyleHint.showIKnow(supportFragmentManager, it.message)
        })
    }
    //endregion
}
