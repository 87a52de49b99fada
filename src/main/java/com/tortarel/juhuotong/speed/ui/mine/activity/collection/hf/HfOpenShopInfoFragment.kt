/*
 * Collects the business step of an account-opening form: short name, email, a
 * province/city/district with a detailed address (only when mIsPerson is true), and two store
 * photos. Every edit, photo pick or photo removal reruns getHint, which checks the fields in a
 * fixed order. getHint returns the first failing message, sets the Next button's alpha and records
 * the step's validity in the host activity's tab map. A chosen photo goes from onActivityResult to
 * uploadPicToQiniu, which checks its type, compresses large files on an IO thread, uploads it and
 * stores the result in the slot chosen by mClickPicType. clickNext copies the validated values
 * into the host HfOpenActivity's mRequestModel and then calls the listener passed to callback().
 */
package com.tortarel.juhuotong.speed.ui.mine.activity.collection.hf

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.kotlin.verifyEmail
import com.tortarel.jht.basemodule.utils.picselector.PictureSelectorHelper
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CityModel
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CountryModel
import com.tortarel.jht.midappfeaturesmodule.model.response.address.ProvinceModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel
import com.tortarel.jht.midappfeaturesmodule.netservice.payment.ThirdPaymentApi
import com.tortarel.jht.midappfeaturesmodule.utils.ToastMaxLengthFilter
import com.tortarel.jht.midappfeaturesmodule.utils.QnUploadHelper
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.getNewPath
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.setNewPath
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.midappfeaturesmodule.widget.address.AddressSelectorBottomDialog
import com.tortarel.jht.midappfeaturesmodule.widget.address.ApiAddressProvider
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity
import com.tortarel.juhuotong.speed.R
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import top.zibin.luban.Luban

/**
 * 华付开户-经营信息
 */
class HfOpenShopInfoFragment : BaseFragment() {

    /**
     * Holds a single listener, so a later callback() call replaces the earlier one; it fires only
     * at the end of a clickNext that passed validation and copied the form.
     */
    private var mCallback: (() -> Unit)? = null
    fun callback(callback: () -> Unit) {
        this.mCallback = callback
    }

    /**
     * Null when the fragment is hosted by another activity; clickNext then returns at once, and
     * updateSuccess records nothing in the tab map.
     */
    private val mActivity: HfOpenActivity? by lazy {
        this.activity as? HfOpenActivity
    }
    /**
     * Parsed from the fragment tag, so the fragment must be added with a tag that parseInt turns
     * into its step position; it is the key for mStepTabIsCanSelect.
     */
    private val mFragmentPosition: Int by lazy {
        this.tag.parseInt()
    }
    // region 视图
    // 商户简称
    private val mNameEt: EditText by lazy {
        // These lazy views call requireView(), which throws if they are first read before
        // onCreateView has returned a view.
        requireView().findViewById<EditText>(R.id.name_et)
    }
    // 电子邮箱
    private val mEmailEt: EditText by lazy {
        requireView().findViewById<EditText>(R.id.email_et)
    }
    // 省市区
    private val mAddressLl: LinearLayout by lazy {
        requireView().findViewById<LinearLayout>(R.id.address_ll)
    }
    /**
     * Tapping it opens the region selector, and after a choice it shows the names joined with "-".
     */
    private val mAddressTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.address_tv)
    }
    // 详细地址
    private val mAddressEt: EditText by lazy {
        requireView().findViewById<EditText>(R.id.address_et)
    }

    // 门店门头照
    private val mDoorHeadExampleIv: ImageView by lazy {
        requireView().findViewById<ImageView>(R.id.door_head_example_iv)
    }
    private val mDoorHeadAddIv: ImageView by lazy {
        requireView().findViewById<ImageView>(R.id.door_head_add_iv)
    }
    private val mDoorHeadShowRl: RelativeLayout by lazy {
        requireView().findViewById<RelativeLayout>(R.id.door_head_show_rl)
    }
    private val mDoorHeadShowIv: ImageView by lazy {
        requireView().findViewById<ImageView>(R.id.door_head_show_iv)
    }
    private val mDoorHeadShowDelIv: ImageView by lazy {
        requireView().findViewById<ImageView>(R.id.door_head_del_iv)
    }
    // 门店内景照
    private val mInStoreExampleIv: ImageView by lazy {
        requireView().findViewById<ImageView>(R.id.in_store_example_iv)
    }
    // 门店内景照
    private val mInStoreAddIv: ImageView by lazy {
        requireView().findViewById<ImageView>(R.id.in_store_add_iv)
    }
    // 门店内景照
    private val mInStoreShowRl: RelativeLayout by lazy {
        requireView().findViewById<RelativeLayout>(R.id.in_store_show_rl)
    }
    private val mInStoreShowIv: ImageView by lazy {
        requireView().findViewById<ImageView>(R.id.in_store_show_iv)
    }
    private val mInStoreShowDelIv: ImageView by lazy {
        requireView().findViewById<ImageView>(R.id.in_store_del_iv)
    }

    // 下一步
    private val mNextTv: TextView by lazy {
        // Its alpha mirrors the last validation result, but clicks still reach clickNext, which
        // validates again.
        requireView().findViewById<TextView>(R.id.ensure_tv)
    }
    // endregion

    fun clickNext() {
        val activity = this.mActivity ?: return

        // 校验表单
        val tipMsg = getHint()
        // A non-empty message means a check failed, so the first failure is shown and
        // mRequestModel is left unchanged.
        if (tipMsg.isNotEmpty()) {
            DFIosStyleHint.showIKnow(childFragmentManager, tipMsg)
            return
        }
        // 更新表单请求数据
        val requestModel = activity.mRequestModel

        // 商户简称
        requestModel.merShortname = mNameEt.text.trim().toString()

        // 电子邮箱
        requestModel.email = mEmailEt.text.trim().toString()

        // 省市区的编码
        if (mIsPerson) {
            requestModel.provinceCode = mProvince?.value
            requestModel.cityCode = mCity?.value
            requestModel.districtCode = mCounty?.value

            // 省市区的名称名字
            val provinceName = mProvince?.label
            val cityName = mCity?.label
            val countyName = mCounty?.label

            // 地址
            requestModel.address = "$provinceName$cityName$countyName" + " " + mAddressEt.text.trim()
        }

        // 门店门头照
        requestModel.doorHeadPhoto = mDoorHeadShowModel?.remotePath

        // 门店内景照
        requestModel.businessScenePhoto = mInStoreShowModel?.remotePath

        // 回调
        this.mCallback?.invoke()
    }

    // 校验表单，返回提示内容，全部通过时返回空串
    private fun getHint(): String {
        if (mNameEt.text.trim().isEmpty()) {
            updateSuccess(false)
            return "请输入商户简称"
        }

        // 电子邮箱
        if (!mEmailEt.text.trim().toString().verifyEmail()) {
            updateSuccess(false)
            return "请输入正确的电子邮箱"
        }

        // 省市区
        if (mIsPerson) {
            // Only the province is tested, because the selector listener assigns province, city
            // and county together.
            if (mProvince == null) {
                updateSuccess(false)
                return "请选择省市区"
            }
            // 详细地址
            if (mAddressEt.text.trim().isEmpty()) {
                updateSuccess(false)
                return "请输入详细地址"
            }
        }

        // 门店门头照
        if (mDoorHeadShowModel == null) {
            updateSuccess(false)
            return "请选择门店门头照片"
        }

        // 门店内景照
        if (mInStoreShowModel == null) {
            updateSuccess(false)
            return "请选择门店内景照片"
        }

        updateSuccess(true)
        return ""
    }

    // 更新下一步是否可点击
    private fun updateSuccess(isSuccess: Boolean) {
        // 1f marks the form as complete and 0.4f fades the button.
        mNextTv.alpha = if (isSuccess) {
            1f
        } else {
            0.4f
        }
        // 更新是否可点击当前条目
        mActivity?.mStepTabIsCanSelect?.put(mFragmentPosition, isSuccess)
    }

    /**
     * Falls back to true when there is no host activity; being lazy, it is read once, and the
     * layout in onViewCreated and the checks use the same value.
     */
    private val mIsPerson: Boolean by lazy {
        mActivity?.mIsPerson ?: true
    }

    // 省
    private var mProvince: ProvinceModel? = null

    // 市
    private var mCity: CityModel? = null

    // 区
    private var mCounty: CountryModel? = null

    // 弹窗使用的地址列表
    private val mAddressList: ArrayList<ProvinceModel> = arrayListOf()

    // 门店门头照
    private var mDoorHeadShowModel: ShowImageModel? = null

    // 门店内景照
    private var mInStoreShowModel: ShowImageModel? = null

    // 点击了添加图片 0=门店门头，1=门店内景
    private var mClickPicType = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed pick leaves both photo slots untouched.
        if (Activity.RESULT_OK != resultCode) {
            return
        }

        when (requestCode) {
            // Any other request code is ignored.
            PictureSelectorHelper.REQUEST_CODE_PICK_PIC -> {
                val selectList = PictureSelector.obtainSelectorList(data)
                if (selectList.isEmpty()) {
                    return
                }
                // 上传选中图片
                uploadPicToQiniu(selectList)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.appm_f_hf_open_shop_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 非个人时隐藏省市区
        if (!mIsPerson) {
            // Hiding the block matches getHint and clickNext, which skip the region and detail
            // checks for non-person accounts.
            mAddressLl.setNewVisibility(View.GONE)
        }

        // 商户简称
        mNameEt.filters = arrayOf(ToastMaxLengthFilter("商户简称", 10))
        mNameEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Revalidates after every change so the Next alpha and the step-tab entry follow the
            // typing.
            override fun afterTextChanged(s: Editable?) {
                // 重新校验
                getHint()
            }

        })
        // 电子邮箱
        mEmailEt.filters = arrayOf(ToastMaxLengthFilter("电子邮箱", 40))
        mEmailEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // 重新校验
                getHint()
            }

        })
        // 省市区
        mAddressTv.preventMultipoint(viewLifecycleOwner).subscribe {
            showAddress()
        }

        // 详细地址
        mAddressEt.filters = arrayOf(ToastMaxLengthFilter("详细地址", 500))
        mAddressEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // 重新校验
                getHint()
            }

        })

        // 门店门头照 - 示例
        mDoorHeadExampleIv.preventMultipoint(viewLifecycleOwner).subscribe {
            // requireContext below would throw once the fragment is detached, so the click is
            // dropped instead.
            if (context == null) {
                return@subscribe
            }
            // 示例图片
            ShowImageListActivity.statActivity(
                requireContext(),
                arrayListOf(ShowImageModel(R.drawable.ic_hf_open_1))
            )
        }
        // 门店门头照 - 添加 || 显示
        mDoorHeadAddIv.preventMultipoint(viewLifecycleOwner).subscribe {
            if (context == null) {
                return@subscribe
            }
            // 标识 门店门头
            mClickPicType = 0
            // 选择图片
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        // Tapping a photo that is already shown runs the same pick and upload flow, which replaces
        // that photo.
        mDoorHeadShowRl.preventMultipoint(viewLifecycleOwner).subscribe {
            if (context == null) {
                return@subscribe
            }
            // 标识 门店门头
            mClickPicType = 0
            // 选择图片
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        // 门店门头照 - 删除
        mDoorHeadShowDelIv.preventMultipoint(viewLifecycleOwner).subscribe {
            if (context == null) {
                return@subscribe
            }
            // Clearing the model makes the door-head photo check fail on the next validation.
            mDoorHeadShowModel = null
            mDoorHeadShowRl.setNewVisibility(View.GONE)
            // 重新校验
            getHint()
        }

        // 门店内景照 - 示例
        mInStoreExampleIv.preventMultipoint(viewLifecycleOwner).subscribe {
            if (context == null) {
                return@subscribe
            }
            // 示例图片
            ShowImageListActivity.statActivity(
                requireContext(),
                arrayListOf(ShowImageModel(R.drawable.ic_hf_open_2))
            )
        }
        // 门店内景照 - 添加 || 显示
        mInStoreAddIv.preventMultipoint(viewLifecycleOwner).subscribe {
            if (context == null) {
                return@subscribe
            }
            // 标识 门店内景照
            mClickPicType = 1
            // 选择图片
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mInStoreShowRl.preventMultipoint(viewLifecycleOwner).subscribe {
            if (context == null) {
                return@subscribe
            }
            // 标识 门店内景照
            mClickPicType = 1
            // 选择图片
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        // 门店内景照 - 删除
        mInStoreShowDelIv.preventMultipoint(viewLifecycleOwner).subscribe {
            if (context == null) {
                return@subscribe
            }
            // Same as the door-head removal, but for the in-store slot.
            mInStoreShowModel = null
            mInStoreShowRl.setNewVisibility(View.GONE)
            // 重新校验
            getHint()
        }

        // 下一步
        mNextTv.preventMultipoint(viewLifecycleOwner).subscribe {
            clickNext()
        }
    }

    /**
     * Opens the region selector and fetches the region list first if it has not been loaded yet.
     */
    private fun showAddress() {
        if (context == null) {
            return
        }

        showProgress()

        // On the first call the API result is copied into mAddressList; the value emitted by map
        // is not used, because the subscriber reads mAddressList directly. A failed fetch leaves
        // the list empty, so the next tap tries again.
        val addressMaybe = if (mAddressList.isEmpty()) {
            // 第一次 - 联网请求 + 默认显示
            ThirdPaymentApi.getAddress().map {
                mAddressList.clear()
                mAddressList.addAll(it)
            }
        } else {
            // 直接使用已加载的列表
            Maybe.just(mAddressList)
        }
        addressMaybe
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                dismissProgress()

                // 默认显示数据
                val addressModel = if (mProvince != null) {
                    AddressModel().apply {
                        state = mProvince?.label
                        city = mCity?.label
                        district = mCounty?.label
                    }
                } else {
                    null
                }

                AddressSelectorBottomDialog(
                    context,
                    addressModel,
                    ApiAddressProvider(mAddressList)
                ).apply {
                    setOnAddressSelectedListener { province, city, area, detail ->
                        if (area == null) {
                            return@setOnAddressSelectedListener
                        }
                        // 选取有效的数据
                        mProvince = province
                        mCity = city
                        mCounty = area

                        // 显示名字
                        mAddressTv.text = "${mProvince?.label}-${mCity?.label}-${mCounty?.label}"

                        // 关闭弹窗
                        dismiss()
                    }
                }.show()
            }, {
                // Dismisses the progress indicator and shows the error message; the cached list is
                // unchanged.
                dismissProgress()
                DFIosStyleHint.showIKnow(
                    childFragmentManager, it.message
                )
            })
    }

    /**
     * Only the first selected item is type-checked and shown, but the whole list is passed to the
     * uploader.
     */
    private fun uploadPicToQiniu(selectList: MutableList<LocalMedia>) {
        if (activity == null || selectList.isEmpty()) {
            return
        }
        val localMedia = selectList.first()
        // JPEG, JPG or BMP are accepted, and so is any MIME type that starts with the PNG type
        // string; anything else is rejected before progress is shown.
        if ((!PictureMimeType.isJPEG(localMedia.mimeType)
                    && !PictureMimeType.isJPG(localMedia.mimeType)
                    && !PictureMimeType.isHasBmp(localMedia.mimeType))
            && !(localMedia.mimeType ?: "").startsWith(PictureMimeType.ofPNG())
        ) {
            DFIosStyleHint.showIKnow(childFragmentManager, "不支持该图片类型，仅支持jpeg、jpg、bmp、png")
            return
        }

        // Renames the file to the last four digits of the current time in milliseconds, e.g.
        // 1700000012345 % 10000 gives "2345".
        localMedia.fileName = "${(System.currentTimeMillis() % 10000)}"

        showProgress()

        // The empty-string item only moves the work onto the IO scheduler, so that compression
        // runs off the main thread; the upload call is made after switching back to the main
        // thread.
        Observable.just("")
            .observeOn(Schedulers.io())
            .map {
                // The byte size is divided by 1024 before it is compared with 2048 (2 MB), and
                // only larger files are compressed.
                val selectSize = NumberUtils.div(localMedia.size.toString(), 0, "1024")
                // 较大的图片先压缩
                if (NumberUtils.compareTo(selectSize, "2048") > 0) {
                    val sourcePath = localMedia.getNewPath()
                    // Luban writes into the app cache directory, and setNewPath points the media
                    // at the compressed file so that the upload sends that file.
                    val compressedFile = Luban.with(context)
                        .load(sourcePath)
                        .setTargetDir(
                            requireContext().cacheDir.absolutePath
                        )
                        .get()[0]
                    // 存储真实压缩后的数据
                    localMedia.setNewPath(compressedFile.absolutePath)
                }
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                QnUploadHelper.uploadPics(selectList)
            }
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                dismissProgress()

                // An empty image list means the upload failed, and the second value of the pair
                // holds the message to show.
                if (it.first.isEmpty()) {
                    DFIosStyleHint.showIKnow(
                        childFragmentManager, it.second
                    )
                    return@subscribe
                }

                // The first uploaded image fills the slot chosen by mClickPicType; its localPath
                // is drawn with the value 8 passed to the loader.
                val showImgModel = it.first[0]
                // 更新显示
                if (mClickPicType == 0) {
                    mDoorHeadShowModel = showImgModel

                    mDoorHeadShowRl.setNewVisibility(View.VISIBLE)
                    mDoorHeadShowIv.glideIntoAsBitmapPath(
                        this,
                        showImgModel.localPath,
                        8
                    )
                } else {
                    mInStoreShowModel = showImgModel

                    mInStoreShowRl.setNewVisibility(View.VISIBLE)
                    mInStoreShowIv.glideIntoAsBitmapPath(
                        this,
                        showImgModel.localPath,
                        8
                    )
                }
                // 重新校验
                getHint()
            }, {
                // Errors from either compression or upload end here, after the progress indicator
                // is dismissed.
                dismissProgress()
                DFIosStyleHint.showIKnow(
                    childFragmentManager, it.message
                )
            })
    }
}
