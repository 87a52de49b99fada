/*
 * Lets a merchant whose application was rejected upload the required photos again and resubmit
 * them. The companion startActivity decides whether the screen opens at all and passes the status
 * model in as the "model" extra. In onCreate, each photo slot's tap handler records the slot in
 * mClickPicType and opens the picker. onActivityResult passes the picked file to uploadPicToQiniu,
 * which compresses it if needed, watermarks ID photos, uploads it and stores the result in the
 * slot's field chosen by mClickPicType. getHint checks which slots are filled for the account type
 * and dims the submit button, and clickEnsure checks again before sending the remote paths through
 * ThirdPaymentApi.modifyHf.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity.collection.hf

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.CopyUtil
import com.tortarel.jht.basemodule.utils.ViewShotUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.basemodule.utils.picselector.PictureSelectorHelper
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.model.response.payment.HFOpenStatusModel
import com.tortarel.jht.midappfeaturesmodule.netservice.payment.ThirdPaymentApi
import com.tortarel.jht.midappfeaturesmodule.utils.QnUploadHelper
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.getNewPath
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.setNewPath
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity
import com.tortarel.juhuotong.speed.R
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import top.zibin.luban.Luban

/**
 * 汇付开通入驻修改
 */
class HfModifyActivity : BaseActivity() {
    companion object {
        /**
         * bankAcctType 为空时无法修改，提示到汇付后台进行修改
         */
        fun startActivity(context: Context, fm: FragmentManager, model: HFOpenStatusModel?) {
            if (model == null) return
            // Both null and "" count as empty here. In that case the user only gets the hint
            // dialog, whose right button copies the console address to the clipboard. No activity
            // is started.
            if (model.bankAcctType.isNullOrEmpty()) {
                DFIosStyleHint.showNow(
                    fm, "提示",
                    "信息填写错误请使用法人手机号(企业商户)/店主手机号(个人商户)验证码登录到汇付后台进行修改，汇付后台地址：https://console.adapay.tech/merconsole/login。",
                    "取消", "复制", object : DFIosStyleHint.Callback {
                        override fun rightClick() {
                            CopyUtil.copyLabel(
                                context,
                                "https://console.adapay.tech/merconsole/login",
                                "已复制后台地址到剪切板"
                            )
                        }
                    }
                )
                return
            }
            val intent = Intent(context, HfModifyActivity::class.java)
            intent.putExtra("model", model)
            context.startActivity(intent)
        }
    }

    /**
     * This is read lazily from the same "model" key that startActivity writes. It stays null if
     * the activity is started any other way, and every use of it below is null-safe.
     */
    private val mPutModel: HFOpenStatusModel? by lazy { intent.getParcelableExtra("model") }
    /**
     * These seven fields hold the uploaded image for each slot, and null means the slot is empty.
     * uploadPicToQiniu sets them, the delete handlers clear them, getHint checks them and
     * clickEnsure sends their remotePath values.
     */
    private var mDoorHeadShowModel: ShowImageModel? = null
    private var mInStoreShowModel: ShowImageModel? = null
    private var mBusinessLicenseShowModel: ShowImageModel? = null
    private var mId1ShowModel: ShowImageModel? = null
    private var mId2ShowModel: ShowImageModel? = null
    private var mBankCompanyShowModel: ShowImageModel? = null
    private var mBankPerson1ShowModel: ShowImageModel? = null
    private val mHintTv: TextView by lazy { findViewById<TextView>(R.id.hint_tv) }
    private val mAccountTypeTv: TextView by lazy { findViewById<TextView>(R.id.account_type_tv) }
    private val mCopyTv: TextView by lazy { findViewById<TextView>(R.id.copy_tv) }
    private val mDoorHeadExampleIv: ImageView by lazy { findViewById<ImageView>(R.id.door_head_example_iv) }
    private val mDoorHeadAddIv: ImageView by lazy { findViewById<ImageView>(R.id.door_head_add_iv) }
    private val mDoorHeadShowRl: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.door_head_show_rl) }
    private val mDoorHeadShowIv: ImageView by lazy { findViewById<ImageView>(R.id.door_head_show_iv) }
    private val mDoorHeadShowDelIv: ImageView by lazy { findViewById<ImageView>(R.id.door_head_del_iv) }
    private val mInStoreExampleIv: ImageView by lazy { findViewById<ImageView>(R.id.in_store_example_iv) }
    private val mInStoreAddIv: ImageView by lazy { findViewById<ImageView>(R.id.in_store_add_iv) }
    private val mInStoreShowRl: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.in_store_show_rl) }
    private val mInStoreShowIv: ImageView by lazy { findViewById<ImageView>(R.id.in_store_show_iv) }
    private val mInStoreShowDelIv: ImageView by lazy { findViewById<ImageView>(R.id.in_store_del_iv) }
    private val mBusinessLicenseLL: LinearLayout by lazy { findViewById<LinearLayout>(R.id.business_license_ll) }
    private val mBusinessLicenseExampleIv: ImageView by lazy { findViewById<ImageView>(R.id.business_license_example_iv) }
    private val mBusinessLicenseAddIv: ImageView by lazy { findViewById<ImageView>(R.id.business_license_add_iv) }
    private val mBusinessLicenseShowRl: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.business_license_show_rl) }
    private val mBusinessLicenseShowIv: ImageView by lazy { findViewById<ImageView>(R.id.business_license_show_iv) }
    private val mBusinessLicenseShowDelIv: ImageView by lazy { findViewById<ImageView>(R.id.business_license_del_iv) }
    private val mIdTitleTv: TextView by lazy { findViewById<TextView>(R.id.id_title_tv) }
    private val mIdTitleHintTv: TextView by lazy { findViewById<TextView>(R.id.id_title_hint_tv) }
    private val mId1AddIv: ImageView by lazy { findViewById<ImageView>(R.id.id_1_add_iv) }
    private val mId1ShowRl: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.id_1_show_rl) }
    private val mId1ShowIv: ImageView by lazy { findViewById<ImageView>(R.id.id_1_show_iv) }
    private val mId1ShowDelIv: ImageView by lazy { findViewById<ImageView>(R.id.id_1_del_iv) }
    private val mId2AddIv: ImageView by lazy { findViewById<ImageView>(R.id.id_2_add_iv) }
    private val mId2ShowRl: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.id_2_show_rl) }
    private val mId2ShowIv: ImageView by lazy { findViewById<ImageView>(R.id.id_2_show_iv) }
    private val mId2ShowDelIv: ImageView by lazy { findViewById<ImageView>(R.id.id_2_del_iv) }
    private val mBankCompanyLL: LinearLayout by lazy { findViewById<LinearLayout>(R.id.bank_company_ll) }
    private val mBankCompanyExampleIv: ImageView by lazy { findViewById<ImageView>(R.id.bank_company_example_iv) }
    private val mBankCompanyAddIv: ImageView by lazy { findViewById<ImageView>(R.id.bank_company_add_iv) }
    private val mBankCompanyShowRl: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.bank_company_show_rl) }
    private val mBankCompanyShowIv: ImageView by lazy { findViewById<ImageView>(R.id.bank_company_show_iv) }
    private val mBankCompanyShowDelIv: ImageView by lazy { findViewById<ImageView>(R.id.bank_company_del_iv) }
    private val mBankPersonLL: LinearLayout by lazy { findViewById<LinearLayout>(R.id.bank_person_ll) }
    private val mBankPerson1ExampleIv: ImageView by lazy { findViewById<ImageView>(R.id.bank_person1_example_iv) }
    private val mBankPerson1AddIv: ImageView by lazy { findViewById<ImageView>(R.id.bank_person1_add_iv) }
    private val mBankPerson1ShowRl: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.bank_person1_show_rl) }
    private val mBankPerson1ShowIv: ImageView by lazy { findViewById<ImageView>(R.id.bank_person1_show_iv) }
    private val mBankPerson1ShowDelIv: ImageView by lazy { findViewById<ImageView>(R.id.bank_person1_del_iv) }
    private val mNextTv: TextView by lazy { findViewById(R.id.ensure_tv) }

    /**
     * These seven tags name the photo slots. Each tap handler in onCreate stores one of them in
     * mClickPicType, and uploadPicToQiniu compares against them to decide on the watermark and on
     * which field gets the upload.
     */
    private val 门头 = "门头"
    private val 店内 = "店内"
    private val 营业 = "营业"
    private val 身份证正 = "身份证正"
    private val 身份证反 = "身份证反"
    private val 公章 = "公章"
    private val 银行卡正 = "银行卡正"
    /**
     * This is shared state between a tap and the later picker result, so it must be set before
     * choosePicLowQuality is called. While it is still "", a finished upload matches no branch in
     * the result handler and is dropped.
     */
    private var mClickPicType = ""

    /**
     * Cancelled or failed results are ignored. Only the picker's request code leads to an upload,
     * and an empty selection returns before any upload work starts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK != resultCode) {
            return
        }
        when (requestCode) {
            // 图片选择
            PictureSelectorHelper.REQUEST_CODE_PICK_PIC -> {
                val selectList = PictureSelector.obtainSelectorList(data)
                if (selectList.isEmpty()) return
                uploadPicToQiniu(selectList)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_hf_modify)
        initTitleLayout("审核未通过")
        mHintTv.text = "审核未通过：${mPutModel?.msg}"

        // Comparing with true treats a null model or a null isPerson as false, so the corporate
        // (legal person) title is the default.
        mIdTitleTv.text = if (true == mPutModel?.isPerson) "店主身份证照片" else "法人身份证照片"

        // isPerson only controls the ID title and the account-type row. Which photo slots are
        // shown and required depends on isBankTypePerson, through getAccountTypeIsPerson.
        if (true == mPutModel?.isPerson) {
            mAccountTypeTv.setNewVisibility(View.GONE)
        } else {
            mAccountTypeTv.text = "账户类型：" + (if (true == mPutModel?.isBankTypePerson) "对私账户" else "对公账户")
        }
        mIdTitleHintTv.setMoreStyle(
            TextMoreStyle.builder("*非大陆身份证需上传手持身份证正反面").setTextColor(resources.getColor(R.color.basic_two)).build(),
            TextMoreStyle.builder("点击咨询").setTextColor(resources.getColor(R.color.accent_primary)).build()
        )
        mCopyTv.setMoreStyle(
            TextMoreStyle.builder("*如有其他信息填写错误，请使用法人手机号(企业商户)/店主手机号(个人商户)验证码登录到汇付后台进行修改。")
                .setTextColor(resources.getColor(R.color.basic_one)).build(),
            TextMoreStyle.builder("复制后台网址").setTextColor(resources.getColor(R.color.accent_primary))
                .build()
        )
        mCopyTv.preventMultipoint(this).subscribe { CopyUtil.copyLabel(this,"https://console.adapay.tech/merconsole/login", "已复制后台地址到剪切板") }
        // This runs once, and it only hides sections. Nothing later shows them again, so the
        // account type has to be fixed for the life of the screen.
        refreshAccountTypeUI()
        // The example icons only open a preview of a bundled drawable. They do not touch
        // mClickPicType or any slot state.
        mDoorHeadExampleIv.preventMultipoint(this).subscribe {
            ShowImageListActivity.statActivity(
                this,
                arrayListOf(ShowImageModel(R.drawable.ic_hf_open_1))
            )
        }
        // The add icon and the existing preview both set the same tag and reopen the picker with a
        // limit of 1. Tapping a filled preview therefore replaces its image once the new upload
        // succeeds.
        mDoorHeadAddIv.preventMultipoint(this).subscribe {
            mClickPicType = 门头
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mDoorHeadShowRl.preventMultipoint(this).subscribe {
            mClickPicType = 门头
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        // Clearing the model empties the slot for getHint and clickEnsure. Calling getHint right
        // after refreshes the submit button's alpha, and its returned message is ignored here.
        mDoorHeadShowDelIv.preventMultipoint(this).subscribe {
            mDoorHeadShowModel = null
            mDoorHeadShowRl.setNewVisibility(View.GONE)
            getHint()
        }
        mInStoreExampleIv.preventMultipoint(this).subscribe {
            ShowImageListActivity.statActivity(
                this,
                arrayListOf(ShowImageModel(R.drawable.ic_hf_open_2))
            )
        }
        mInStoreAddIv.preventMultipoint(this).subscribe {
            mClickPicType = 店内
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mInStoreShowRl.preventMultipoint(this).subscribe {
            mClickPicType = 店内
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mInStoreShowDelIv.preventMultipoint(this).subscribe {
            mInStoreShowModel = null
            mInStoreShowRl.setNewVisibility(View.GONE)
            getHint()
        }
        mBusinessLicenseExampleIv.preventMultipoint(this).subscribe {
            ShowImageListActivity.statActivity(
                this,
                arrayListOf(ShowImageModel(R.drawable.ic_hf_open_1))
            )
        }
        mBusinessLicenseAddIv.preventMultipoint(this).subscribe {
            mClickPicType = 营业
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mBusinessLicenseShowRl.preventMultipoint(this).subscribe {
            mClickPicType = 营业
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mBusinessLicenseShowDelIv.preventMultipoint(this).subscribe {
            mBusinessLicenseShowModel = null
            mBusinessLicenseShowRl.setNewVisibility(View.GONE)
            getHint()
        }
        mId1AddIv.preventMultipoint(this).subscribe {
            mClickPicType = 身份证正
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mId1ShowRl.preventMultipoint(this).subscribe {
            mClickPicType = 身份证正
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mId1ShowDelIv.preventMultipoint(this).subscribe {
            mId1ShowModel = null
            mId1ShowRl.setNewVisibility(View.GONE)
            getHint()
        }
        mId2AddIv.preventMultipoint(this).subscribe {
            mClickPicType = 身份证反
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mId2ShowRl.preventMultipoint(this).subscribe {
            mClickPicType = 身份证反
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mId2ShowDelIv.preventMultipoint(this).subscribe {
            mId2ShowModel = null
            mId2ShowRl.setNewVisibility(View.GONE)
            getHint()
        }
        mBankCompanyExampleIv.preventMultipoint(this).subscribe {
            ShowImageListActivity.statActivity(
                this,
                arrayListOf(ShowImageModel(R.drawable.ic_hf_open_4))
            )
        }
        mBankCompanyAddIv.preventMultipoint(this).subscribe {
            mClickPicType = 公章
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mBankCompanyShowRl.preventMultipoint(this).subscribe {
            mClickPicType = 公章
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mBankCompanyShowDelIv.preventMultipoint(this).subscribe {
            mBankCompanyShowModel = null
            mBankCompanyShowRl.setNewVisibility(View.GONE)
            getHint()
        }
        mBankPerson1ExampleIv.preventMultipoint(this).subscribe {
            ShowImageListActivity.statActivity(
                this,
                arrayListOf(ShowImageModel(R.drawable.ic_hf_open_5))
            )
        }
        mBankPerson1AddIv.preventMultipoint(this).subscribe {
            mClickPicType = 银行卡正
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mBankPerson1ShowRl.preventMultipoint(this).subscribe {
            mClickPicType = 银行卡正
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mBankPerson1ShowDelIv.preventMultipoint(this).subscribe {
            mBankPerson1ShowModel = null
            mBankPerson1ShowRl.setNewVisibility(View.GONE)
            getHint()
        }
        // The submit button stays tappable even when dimmed, because clickEnsure runs getHint
        // again itself.
        mNextTv.preventMultipoint(this).subscribe { clickEnsure() }
    }

    /**
     * Validation comes first, and a non-empty hint is shown in a dialog instead of submitting.
     * Otherwise a LinkedHashMap is built, keeping keys in insertion order. The door, in-store and
     * both ID images are always sent, plus either the bank card photo or the licence and seal
     * photos, depending on the account type.
     */
    private fun clickEnsure() {
        val hint = getHint()
        if (hint.isNotEmpty()) {
            DFIosStyleHint.showIKnow(supportFragmentManager, hint)
            return
        }
        val putMap = linkedMapOf<String, String>()
        // getHint has just confirmed these slots are filled, so orEmpty only applies if a model's
        // remotePath is null.
        putMap["doorHeadPhoto"] = mDoorHeadShowModel?.remotePath.orEmpty()
        putMap["businessScenePhoto"] = mInStoreShowModel?.remotePath.orEmpty()
        putMap["identityRightPhoto"] = mId1ShowModel?.remotePath.orEmpty()
        putMap["identityBackPhoto"] = mId2ShowModel?.remotePath.orEmpty()
        if (getAccountTypeIsPerson()) {
            putMap["bankCardRightPhoto"] = mBankPerson1ShowModel?.remotePath.orEmpty()
        } else {
            putMap["licensePhoto"] = mBusinessLicenseShowModel?.remotePath.orEmpty()
            putMap["openAccountPhoto"] = mBankCompanyShowModel?.remotePath.orEmpty()
        }
        showProgress()
        // On success the progress is dismissed, a toast is shown and the screen closes. On error
        // the throwable's message is shown in a dialog, and the screen stays open with all slots
        // kept.
        ThirdPaymentApi.modifyHf(putMap).autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                showToast("提交成功")
                finish()
            }, {
                dismissProgress()
                DFIosStyleHint.showIKnow(supportFragmentManager, it.message)
            })
    }

    /**
     * 刷新账户类型相关
     */
    private fun refreshAccountTypeUI() {
        // Each branch hides only the sections the other account type needs. This matches the slots
        // that getHint requires and that clickEnsure sends.
        if (getAccountTypeIsPerson()) { // 个人账户：隐藏营业执照和公章图片
            mBusinessLicenseLL.setNewVisibility(View.GONE)
            mBankCompanyLL.setNewVisibility(View.GONE)
        } else { // 对公账户：隐藏银行卡正面照
            mBankPersonLL.setNewVisibility(View.GONE)
        }
    }

    /**
     * 获取账户类型是否为 个人商户
     */
    private fun getAccountTypeIsPerson() = mPutModel?.isBankTypePerson ?: true

    /**
     * 获取提示
     */
    private fun getHint(): String {
        if (null == mDoorHeadShowModel) {
            updateSuccess(false)
            return "请选择门店门头照片"
        }
        if (null == mInStoreShowModel) {
            updateSuccess(false)
            return "请选择门店内景照片"
        }
        // For a personal account the licence and corporate-seal slots are never checked, even if
        // they were filled. For a corporate account the bank card slot is never checked here.
        if (getAccountTypeIsPerson()) { // 个人账户：需身份证正反面和银行卡正面
            if (null == mId1ShowModel) {
                updateSuccess(false)
                return "请选择身份证人像面"
            }
            if (null == mId2ShowModel) {
                updateSuccess(false)
                return "请选择身份证国徽面"
            }
            if (null == mBankPerson1ShowModel) {
                updateSuccess(false)
                return "请上传银行卡正面"
            }
        } else { // 对公账户：需营业执照和带公章的图片
            if (null == mBusinessLicenseShowModel) {
                updateSuccess(false)
                return "请选择营业执照照片"
            }
            if (null == mId1ShowModel) {
                updateSuccess(false)
                return "请选择身份证人像面"
            }
            if (null == mId2ShowModel) {
                updateSuccess(false)
                return "请选择身份证国徽面"
            }
            if (null == mBankCompanyShowModel) {
                updateSuccess(false)
                return "请上传带有公章的图片"
            }
        }
        updateSuccess(true)
        return ""
    }

    /**
     * This only changes how the button looks, with full opacity when valid and 0.4 otherwise. It
     * does not enable or disable clicks.
     */
    private fun updateSuccess(isSuccess: Boolean) {
        mNextTv.apply {
            alpha = if (isSuccess) 1f else 0.4f
        }
    }

    /**
     * 上传图片到七牛云
     */
    private fun uploadPicToQiniu(selectList: MutableList<LocalMedia>) {
        if (selectList.isEmpty()) return
        val media = selectList.first()
        // Accepts JPEG, JPG, BMP or PNG mime types. A null mime type becomes "" for the PNG test,
        // and the upload is rejected only if every one of the four tests fails.
        if (!PictureMimeType.isJPEG(media.mimeType) &&
            !PictureMimeType.isJPG(media.mimeType) &&
            !PictureMimeType.isHasBmp(media.mimeType) &&
            (media.mimeType ?: "").startsWith(PictureMimeType.ofPNG()).not()
        ) {
            DFIosStyleHint.showIKnow(
                supportFragmentManager,
                "不支持该图片类型，仅支持jpeg、jpg、bmp、png"
            )
            return
        }
        // This keeps the last four digits of the current time in milliseconds. For example, a
        // clock value ending in …1234567 gives fileName "4567".
        media.fileName = (System.currentTimeMillis() % 10000).toString()
        showProgress()
        // The empty string is only a seed value that starts the chain. Compression and
        // watermarking run on the io scheduler, and the chain switches back to the main thread
        // before uploadPics.
        Observable.just("")
            // 图片压缩、身份证加水印，并重设置 newPath
            .observeOn(Schedulers.io())
            .map {
                // 图片压缩
                if (NumberUtils.compareTo(NumberUtils.div(media.size.toString(), "1024"), "2048") > 0) {
                    // Compression runs only when the size divided by 1024 is above 2048. For
                    // example, 3,000,000 bytes gives about 2929.7, so it is compressed, while
                    // 2,000,000 gives about 1953.1, so it is not. The first file written to
                    // cacheDir becomes the new path.
                    val file = Luban.with(this).load(media.getNewPath())
                        .setTargetDir(cacheDir.absolutePath).get()[0]
                    media.setNewPath(file.absolutePath)
                }
                // 加水印逻辑
                if (mClickPicType == 身份证正 || mClickPicType == 身份证反) {
                    // Only the two ID slots get the watermark, applied to whatever path
                    // compression left. A null result throws a ServerException, which skips the
                    // upload and shows "获取图片失败" through the error handler.
                    ViewShotUtil.saveWaterMaskPic(
                        System.currentTimeMillis().toString(), "jpeg",
                        media.getNewPath(), "仅开通汇付汇付使用", this
                    )
                        ?.apply { media.setNewPath(absolutePath) }
                        ?: throw ServerException(-99999, "获取图片失败")
                }
                // The value passes through unchanged. The real output of this step is the side
                // effect on media's new path.
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { QnUploadHelper.uploadPics(selectList) }
            .autoDispose2MainE(this).subscribe({
                dismissProgress()
                // An empty result list means the upload produced nothing usable, and the pair's
                // second value is shown as the message. Otherwise only the first returned model is
                // used.
                if (it.first.isEmpty()) {
                    DFIosStyleHint.showIKnow(supportFragmentManager, it.second)
                } else {
                    val model = it.first[0]
                    // The slot is chosen by mClickPicType as it is when the upload finishes, not
                    // when it started. If a different slot is tapped before an upload returns, the
                    // image goes to that slot.
                    when (mClickPicType) {
                        门头 -> {
                            mDoorHeadShowModel = model
                            mDoorHeadShowRl.setNewVisibility(View.VISIBLE)
                            mDoorHeadShowIv.glideIntoAsBitmapPath(this, model.localPath, 8)
                        }
                        店内 -> {
                            mInStoreShowModel = model
                            mInStoreShowRl.setNewVisibility(View.VISIBLE)
                            mInStoreShowIv.glideIntoAsBitmapPath(this, model.localPath, 8)
                        }
                        营业 -> {
                            mBusinessLicenseShowModel = model
                            mBusinessLicenseShowRl.setNewVisibility(View.VISIBLE)
                            mBusinessLicenseShowIv.glideIntoAsBitmapPath(this, model.localPath, 8)
                            getHint()
                        }
                        身份证正 -> {
                            mId1ShowModel = model
                            mId1ShowRl.setNewVisibility(View.VISIBLE)
                            mId1ShowIv.glideIntoAsBitmapPath(this, model.localPath, 8)
                        }
                        身份证反 -> {
                            mId2ShowModel = model
                            mId2ShowRl.setNewVisibility(View.VISIBLE)
                            mId2ShowIv.glideIntoAsBitmapPath(this, model.localPath, 8)
                        }
                        公章 -> {
                            mBankCompanyShowModel = model
                            mBankCompanyShowRl.setNewVisibility(View.VISIBLE)
                            mBankCompanyShowIv.glideIntoAsBitmapPath(this, model.localPath, 8)
                        }
                        银行卡正 -> {
                            mBankPerson1ShowModel = model
                            mBankPerson1ShowRl.setNewVisibility(View.VISIBLE)
                            mBankPerson1ShowIv.glideIntoAsBitmapPath(this, model.localPath, 8)
                        }
                    }
                    // This re-validates after any slot is filled, so the submit button turns fully
                    // opaque once the last required image arrives.
                    getHint()
                }
            }, {
                // Errors from compression, watermarking or the upload all end here. Progress is
                // dismissed and the message is shown, and no slot changes.
                dismissProgress()
                DFIosStyleHint.showIKnow(supportFragmentManager, it.message)
            })
    }
}
