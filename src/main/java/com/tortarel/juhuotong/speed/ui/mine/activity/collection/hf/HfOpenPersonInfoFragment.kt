/*
 * Drives the identity-information step of a multi-step opening form: the owner's or legal
 * representative's two ID-card photos, name, ID number, validity period and mobile number. Each
 * photo goes through a chosen-image path: type check, optional compression, watermarking, then
 * upload, and the result is stored per slot. Every edit, deletion, date choice and finished upload
 * re-runs getHint, which finds the first unmet requirement and, through updateSuccess, dims or
 * enables the next button and records in the host activity whether this step's tab may be
 * selected. clickNext writes the collected values into the host's shared request model and only
 * then fires the registered callback.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity.collection.hf

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.ViewShotUtil
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.kotlin.verifyId
import com.tortarel.jht.basemodule.utils.kotlin.verifyPhoneNumber
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.basemodule.utils.picselector.PictureSelectorHelper
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect
import com.tortarel.jht.midappfeaturesmodule.utils.ToastMaxLengthFilter
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.getNewPath
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.setNewPath
import com.tortarel.jht.midappfeaturesmodule.utils.QnUploadHelper
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.weidget.ConnectQRDialog
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import top.zibin.luban.Luban

class HfOpenPersonInfoFragment : BaseFragment() {

    /**
     * Read once from the host activity; when the host is not an HfOpenActivity it falls back to
     * true. It picks the owner or legal-representative labels and decides whether the name is also
     * written as merName.
     */
    private val mIsPerson: Boolean by lazy {
        mActivity?.mIsPerson ?: true
    }
    /**
     * These lazy lookups call requireView, so they may only be touched once onCreateView has
     * returned a view.
     */
    private val mIdTitleTv: TextView by lazy {
        requireView().findViewById(R.id.id_title_tv)
    }
    private val mIdTitleHintTv: TextView by lazy {
        requireView().findViewById(R.id.id_title_hint_tv)
    }
    private val mId1AddIv: ImageView by lazy {
        requireView().findViewById(R.id.id_1_add_iv)
    }
    private val mId1ShowRl: RelativeLayout by lazy {
        requireView().findViewById(R.id.id_1_show_rl)
    }
    private val mId1ShowIv: ImageView by lazy {
        requireView().findViewById(R.id.id_1_show_iv)
    }
    private val mId1ShowDelIv: ImageView by lazy {
        requireView().findViewById(R.id.id_1_del_iv)
    }
    /**
     * Upload result for the first ID photo (the portrait side); null means no photo yet, and
     * getHint reports that before any other check. Its remotePath becomes identityRightPhoto.
     */
    private var mId1ShowModel: ShowImageModel? = null
    private val mId2AddIv: ImageView by lazy {
        requireView().findViewById(R.id.id_2_add_iv)
    }
    private val mId2ShowRl: RelativeLayout by lazy {
        requireView().findViewById(R.id.id_2_show_rl)
    }
    private val mId2ShowIv: ImageView by lazy {
        requireView().findViewById(R.id.id_2_show_iv)
    }
    private val mId2ShowDelIv: ImageView by lazy {
        requireView().findViewById(R.id.id_2_del_iv)
    }
    /**
     * Upload result for the second ID photo (the emblem side); null blocks the step, and its
     * remotePath becomes identityBackPhoto.
     */
    private var mId2ShowModel: ShowImageModel? = null
    private val mNameStrTv: TextView by lazy {
        requireView().findViewById(R.id.name_str_tv)
    }
    private val mNameEt: EditText by lazy {
        requireView().findViewById(R.id.name_et)
    }
    private val mIDEt: EditText by lazy {
        requireView().findViewById(R.id.id_et)
    }
    private val mSTimeTv: TextView by lazy {
        requireView().findViewById(R.id.s_time_tv)
    }
    private val mETimeTv: TextView by lazy {
        requireView().findViewById(R.id.e_time_tv)
    }
    private val mPhoneNumberStrTv: TextView by lazy {
        requireView().findViewById(R.id.phone_number_str_tv)
    }
    private val mPhoneNumberEt: EditText by lazy {
        requireView().findViewById(R.id.phone_number_et)
    }
    private val mNextTv: TextView by lazy {
        requireView().findViewById(R.id.ensure_tv)
    }

    /**
     * Null when the fragment is detached or hosted elsewhere; every use goes through a null check
     * or safe call, and clickNext returns early on null.
     */
    private val mActivity by lazy {
        activity as? HfOpenActivity
    }
    /**
     * Parsed from the tag the fragment was added with, and used as this step's key in the host's
     * tab-selectable map.
     */
    private val mFragmentPosition: Int by lazy {
        tag.parseInt()
    }
    /**
     * Which slot the next upload fills: 0 for the first photo, 1 for the second. It is set before
     * the picker opens because the upload's success handler reads only this field to pick the
     * slot.
     */
    private var mClickPicType = 0

    /**
     * Chosen validity start and end dates as text. An empty builder means not chosen yet. The same
     * builders seed the date dialog and are copied into the request.
     */
    private val mStartDateSb = StringBuilder()
    private val mEndDateSb = StringBuilder()

    /**
     * Replaces any earlier callback; clickNext invokes it only after validation passes and the
     * request model has been filled.
     */
    fun callback(callback: () -> Unit) {
        this.mCallback = callback
    }

    private var mCallback: (() -> Unit)? = null

    /**
     * Validates first: a non-empty hint is shown in a dialog and nothing is written. On an empty
     * hint, the form values are copied into the host's request model before the callback runs, so
     * the callback sees them.
     */
    fun clickNext() {
        if (mActivity == null) return
        val hint = getHint()
        if (hint.isNotEmpty()) {
            DFIosStyleHint.showIKnow(childFragmentManager, hint)
            return
        }
        // The request model belongs to the host activity and is shared across steps, so these
        // assignments overwrite whatever an earlier pass stored.
        val requestModel = mActivity!!.mRequestModel
        requestModel.identityRightPhoto = mId1ShowModel?.remotePath
        requestModel.identityBackPhoto = mId2ShowModel?.remotePath
        val name = mNameEt.text.trim().toString()
        requestModel.identityName = name
        // In the person case the merchant name is the same text as the identity name; otherwise
        // merName is left unchanged.
        if (mIsPerson) {
            requestModel.merName = name
        }
        requestModel.identityNo = mIDEt.text.trim().toString()
        requestModel.identityBeginDate = mStartDateSb.toString()
        requestModel.identityEndDate = mEndDateSb.toString()
        requestModel.mobile = mPhoneNumberEt.text.trim().toString()
        this.mCallback?.invoke()
    }

    /**
     * Alpha 0.4 marks the button as not ready; the same flag is stored under mFragmentPosition so
     * the host can tell whether this step's tab is selectable.
     */
    private fun updateSuccess(isSuccess: Boolean) {
        mNextTv.alpha = if (isSuccess) 1f else 0.4f
        mActivity?.mStepTabIsCanSelect?.put(mFragmentPosition, isSuccess)
    }

    /**
     * Only a successful result for the pick-picture request is handled. An empty selection list is
     * ignored, so a slot keeps its previous photo.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                PictureSelectorHelper.REQUEST_CODE_PICK_PIC -> {
                    val selectList = PictureSelector.obtainSelectorList(data)
                    if (selectList.isEmpty()) return
                    uploadPicToQiniu(selectList)
                }
                else -> {
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.appm_f_hf_open_person_info, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds the hint from two colored parts; tapping the hint view opens the consultation
        // dialog.
        mIdTitleHintTv.setMoreStyle(
            TextMoreStyle.builder("*非大陆身份证需上传手持身份证正反面")
                .setTextColor(resources.getColor(R.color.basic_two))
                .build(),
            TextMoreStyle.builder("点击咨询")
                .setTextColor(resources.getColor(R.color.accent_primary))
                .build()
        )

        // 填充数据
        if (mIsPerson) {
            mIdTitleTv.text = "店主身份证照片"
            mNameStrTv.text = "店主姓名"
            mPhoneNumberStrTv.text = "店主手机号"
        } else {
            mIdTitleTv.text = "法人身份证照片"
            mNameStrTv.text = "法人姓名"
            mPhoneNumberStrTv.text = "法人手机号"
        }

        // preventMultipoint is bound to viewLifecycleOwner, so each of these click streams belongs
        // to the current view's lifecycle.
        mIdTitleHintTv.preventMultipoint(viewLifecycleOwner).subscribe {
            showGaoZiXun()
        }
        // The add icon and the preview area both reopen the single-image picker for slot 0, so
        // tapping a shown photo replaces it.
        mId1AddIv.preventMultipoint(viewLifecycleOwner).subscribe {
            context ?: return@subscribe
            mClickPicType = 0
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mId1ShowRl.preventMultipoint(viewLifecycleOwner).subscribe {
            context ?: return@subscribe
            mClickPicType = 0
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        // Clearing the model and hiding the preview is enough to remove the photo; the getHint
        // call then re-dims the next button.
        mId1ShowDelIv.preventMultipoint(viewLifecycleOwner).subscribe {
            context ?: return@subscribe
            mId1ShowModel = null
            mId1ShowRl.setNewVisibility(View.GONE)
            getHint()
        }
        mId2AddIv.preventMultipoint(viewLifecycleOwner).subscribe {
            context ?: return@subscribe
            mClickPicType = 1
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mId2ShowRl.preventMultipoint(viewLifecycleOwner).subscribe {
            context ?: return@subscribe
            mClickPicType = 1
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mId2ShowDelIv.preventMultipoint(viewLifecycleOwner).subscribe {
            context ?: return@subscribe
            mId2ShowModel = null
            mId2ShowRl.setNewVisibility(View.GONE)
            getHint()
        }
        mSTimeTv.preventMultipoint(viewLifecycleOwner).subscribe {
            showDfDate(true)
        }
        mETimeTv.preventMultipoint(viewLifecycleOwner).subscribe {
            showDfDate(false)
        }
        // The name is capped at 20 characters, and the filter is given a label for its message.
        mNameEt.filters = arrayOf(ToastMaxLengthFilter("姓名", 20))
        mNameEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                getHint()
            }

        })
        // ID numbers are capped at 18 characters, and any letters typed are turned to upper case
        // before verifyId sees them.
        mIDEt.filters = arrayOf(ToastMaxLengthFilter("身份证", 18), InputFilter.AllCaps())
        mIDEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                getHint()
            }

        })
        // The phone number is capped at 11 characters; validity is judged later by
        // verifyPhoneNumber in getHint.
        mPhoneNumberEt.filters = arrayOf(ToastMaxLengthFilter("手机号", 11), InputFilter.AllCaps())
        mPhoneNumberEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                getHint()
            }

        })
        // The next button runs the same validation as the host-side call, so a dimmed button still
        // shows the first missing item when tapped.
        mNextTv.preventMultipoint(viewLifecycleOwner).subscribe {
            clickNext()
        }
    }

    /**
     * Shows a QR dialog. Its listener may fire off the main thread, so the handling is posted
     * through runOnUiThread: it stops the loading indicator, closes the dialog only on success,
     * and resets the dialog view in both cases.
     */
    private fun showGaoZiXun() {
        context ?: return
        val drawable = resources.getDrawable(R.drawable.pic_connect)
        val dialog = ConnectQRDialog(requireContext())
        dialog.setImgDrable(drawable).show()
        dialog.setIClickListener { isSuccess ->
            activity?.runOnUiThread {
                DialogJst.stopLoading()
                if (isSuccess) {
                    showToast("图片保存到本地相册")
                    dialog.dismiss()
                } else {
                    showToast("下载失败，请稍后再试")
                }
                dialog.resetView()
            }
        }
    }

    /**
     * Each end defaults to today's date in DateUtil.YMD format (a day offset of 0) until one has
     * been chosen. isS tells the dialog which end is being edited.
     */
    private fun showDfDate(isS: Boolean) {
        val sT = if (mStartDateSb.isEmpty()) DateUtil.getNextDay(DateUtil.YMD, 0)
        else mStartDateSb.toString()
        val eT = if (mEndDateSb.isEmpty()) DateUtil.getNextDay(DateUtil.YMD, 0)
        else mEndDateSb.toString()

        DFDateSelect.show(
            childFragmentManager,
            "有效期",
            sT,
            eT,
            isS,
            callback = object : DFDateSelect.Callback {
                override fun leftClick(select: DFDateSelect): Boolean {
                    return super.leftClick(select)
                }

                // A start date later than today shows a toast and returns false before anything is
                // stored. Otherwise both builders are replaced together, so start and end always
                // come from the same confirmation, and both labels are updated.
                override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                    val s = DateUtil.getNextDay(DateUtil.YMD, 0)
                    if (!DateUtil.compareDate(s, startDateStr)) {
                        ToastUtil.getInstance().showToast("开始时间不能大于当前时间")
                        return false
                    } else {
                        mStartDateSb.clear()
                        mStartDateSb.append(startDateStr)
                        mEndDateSb.clear()
                        mEndDateSb.append(endDateStr)
                        mSTimeTv.text = startDateStr
                        mETimeTv.text = endDateStr
                    }
                    getHint()
                    return super.rightClick(startDateStr, endDateStr)
                }
            })
    }

    /**
     * Runs the chosen-image path for one picture: only the first selected item is used, it is
     * checked for type, renamed, compressed if large, watermarked on an IO thread, then uploaded,
     * and the result fills the slot chosen by mClickPicType.
     */
    @SuppressLint("CheckResult")
    private fun uploadPicToQiniu(selectList: MutableList<LocalMedia>) {
        activity ?: return
        if (selectList.isEmpty()) return
        val localMedia = selectList.first()
        // Accepts JPEG, JPG, BMP, or any MIME type starting with the PNG type string; a null MIME
        // type counts as empty and is rejected.
        if (!(PictureMimeType.isJPEG(localMedia.mimeType) || PictureMimeType.isJPG(localMedia.mimeType) || PictureMimeType.isHasBmp(
                localMedia.mimeType
            ) || (localMedia.mimeType ?: "").startsWith(PictureMimeType.ofPNG()))
        ) {
            DFIosStyleHint.showIKnow(childFragmentManager, "不支持该图片类型，仅支持jpeg、jpg、bmp、png")
            return
        }
        // The file name is the last four digits of the current millisecond time; for example
        // 123456789 % 10000 gives 6789.
        localMedia.setFileName((System.currentTimeMillis() % 10000).toString())
        showProgress()
        // observeOn(Schedulers.io()) moves the compression and watermarking in map off the main
        // thread; the later observeOn returns to the main thread before the upload starts.
        Observable
            .just(localMedia)
            .observeOn(Schedulers.io())
            .map {
                // Compression runs only when the size divided by 1024 is greater than 2048 (2 MB).
                // For example, a size of 3145728 gives 3072 and is compressed, while 2097152 gives
                // 2048 and is not.
                if (NumberUtils.compareTo(
                        NumberUtils.div(it.getSize().toString(), "1024"),
                        "2048"
                    ) > 0
                ) {
                    // The Luban output's first file replaces the media item's path, so the
                    // watermark step reads the compressed copy.
                    val compressFiles = Luban.with(context)
                        .load(it.getNewPath())
                        .setTargetDir(requireContext().cacheDir.absolutePath)
                        .get()
                    it.setNewPath(compressFiles[0].absolutePath)
                }

                val curTime = System.currentTimeMillis()
                // Writes the watermark onto the current path as a JPEG named by the current time.
                // A null result is turned into a ServerException, which reaches the error handler
                // and is shown as a dialog.
                val waterMaskPic = ViewShotUtil.saveWaterMaskPic(
                    curTime.toString(),
                    "jpeg",
                    it.getNewPath(),
                    "仅开通汇付汇付使用",
                    context
                ) ?: throw ServerException(-99999, "获取图片失败")
                it.setNewPath(waterMaskPic.absolutePath)
                return@map it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // Hands the whole selectList to the uploader; its first element is the same object
                // whose path the map step replaced.
                return@flatMap QnUploadHelper.uploadPics(selectList)
            }
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe(
                {
                    // The result is a pair: an empty first list means the upload failed, and the
                    // second value is shown as the message.
                    dismissProgress()
                    val list = it.first
                    if (list.isEmpty()) {
                        DFIosStyleHint.showIKnow(childFragmentManager, it.second)
                        return@subscribe
                    }
                    val model = list[0]
                    // Only the first upload result is used, and it goes to the slot recorded when
                    // the picker was opened.
                    if (mClickPicType == 0) {
                        mId1ShowModel = model
                        mId1ShowRl.setNewVisibility(View.VISIBLE)
                        mId1ShowIv.glideIntoAsBitmapPath(this, model.localPath, 8)
                    } else {
                        mId2ShowModel = model
                        mId2ShowRl.setNewVisibility(View.VISIBLE)
                        mId2ShowIv.glideIntoAsBitmapPath(this, model.localPath, 8)
                    }
                    getHint()
                },
                {
                    // Hides progress and shows the error message, leaving the previous photo in
                    // the slot.
                    dismissProgress()
                    DFIosStyleHint.showIKnow(childFragmentManager, it.message)
                }
            )
    }

    /**
     * Checks the requirements in screen order and returns the message for the first one that
     * fails, marking the step incomplete. Each caller except clickNext ignores the returned text
     * and calls it only for the updateSuccess side effect.
     */
    private fun getHint(): String {
        if (mId1ShowModel == null) {
            updateSuccess(false)
            return "请选择身份证人像面"
        }
        if (mId2ShowModel == null) {
            updateSuccess(false)
            return "请选择身份证国徽面"
        }
        if (mNameEt.text.trim().isEmpty()) {
            updateSuccess(false)
            return "请输入姓名"
        }
        if (!mIDEt.text.trim().toString().verifyId()) {
            updateSuccess(false)
            return "请输入正确的身份证号码"
        }
        if (mStartDateSb.isEmpty() || mEndDateSb.isEmpty()) {
            updateSuccess(false)
            return "请选择有效期"
        }
        if (!mPhoneNumberEt.text.trim().toString().verifyPhoneNumber()) {
            updateSuccess(false)
            return "请输入正确手机号"
        }
        // An empty string is the "all valid" signal that clickNext checks.
        updateSuccess(true)
        return ""
    }
}
