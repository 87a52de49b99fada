/*
 * Collects the business-licence step of a multi-step form: a licence photo, which is compressed if
 * large and then uploaded, a credit code, a merchant name, a validity period, a province, city and
 * district, and a detailed address. Every edit, pick or delete calls getHint, which checks the
 * fields in a fixed order, dims or restores the next button and records in the host
 * HfOpenActivity's step table whether this step may be selected. clickNext runs the same check,
 * then either shows the first missing-field message or copies all values into the host's request
 * model and fires the registered callback. The province tree is fetched once and cached, and the
 * chosen dates are kept in two StringBuilders.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity.collection.hf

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
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.picselector.PictureSelectorHelper
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CityModel
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CountryModel
import com.tortarel.jht.midappfeaturesmodule.model.response.address.ProvinceModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel
import com.tortarel.jht.midappfeaturesmodule.netservice.payment.ThirdPaymentApi
import com.tortarel.jht.midappfeaturesmodule.utils.QnUploadHelper
import com.tortarel.jht.midappfeaturesmodule.utils.ToastMaxLengthFilter
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.getNewPath
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.setNewPath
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

//汇付开户-企业信息 营业执照fragment
class HfOpenBusinessLicenseFragment : BaseFragment() {
    /**
     * Each view is looked up lazily through requireView, so the first access must happen after
     * onCreateView has returned the layout, or it throws.
     */
    private val mBusinessLicenseExampleIv by lazy { requireView().findViewById<ImageView>(R.id.business_license_example_iv) }
    private val mBusinessLicenseAddIv by lazy { requireView().findViewById<ImageView>(R.id.business_license_add_iv) }
    private val mBusinessLicenseShowRl by lazy { requireView().findViewById<RelativeLayout>(R.id.business_license_show_rl) }
    private val mBusinessLicenseShowIv by lazy { requireView().findViewById<ImageView>(R.id.business_license_show_iv) }
    private val mBusinessLicenseShowDelIv by lazy { requireView().findViewById<ImageView>(R.id.business_license_del_iv) }
    private val mCodeEt by lazy { requireView().findViewById<EditText>(R.id.code_et) }
    private val mNameEt by lazy { requireView().findViewById<EditText>(R.id.name_et) }
    private val mSTimeTv by lazy { requireView().findViewById<TextView>(R.id.s_time_tv) }
    private val mETimeTv by lazy { requireView().findViewById<TextView>(R.id.e_time_tv) }
    private val mAddressTv by lazy { requireView().findViewById<TextView>(R.id.address_tv) }
    private val mAddressEt by lazy { requireView().findViewById<EditText>(R.id.address_et) }
    private val mNextTv by lazy { requireView().findViewById<TextView>(R.id.ensure_tv) }

    /**
     * Null when the host is not HfOpenActivity; clickNext then does nothing, and updateSuccess
     * skips the step table.
     */
    private val mActivity by lazy { activity as? HfOpenActivity }
    /**
     * The fragment's tag is parsed into this step's index, which is used as the key into the
     * host's mStepTabIsCanSelect.
     */
    private val mFragmentPosition by lazy { tag.parseInt() }
    /**
     * An empty builder means no date has been chosen; getHint treats the step as incomplete if
     * either builder is empty.
     */
    private val mStartDateSb = StringBuilder()
    private val mEndDateSb = StringBuilder()
    /**
     * Province tree cache, filled by the first successful showAddress fetch and reused afterwards.
     */
    private val mAddressList = arrayListOf<ProvinceModel>()
    /**
     * Set only after a successful upload and cleared by the delete icon; its remotePath is what
     * clickNext sends.
     */
    private var mBusinessLicenseShowModel: ShowImageModel? = null
    /**
     * Province, city and county are assigned together, and only from the address dialog once a
     * county has been picked.
     */
    private var mProvince: ProvinceModel? = null
    private var mCity: CityModel? = null
    private var mCounty: CountryModel? = null

    /**
     * Invoked only after clickNext has passed validation and filled the request model.
     */
    private var mCallback: (() -> Unit)? = null
    fun callback(callback: (() -> Unit)) {
        mCallback = callback
    }

    //点击下一步
    fun clickNext() {
        mActivity ?: return
        // A non-empty hint means a field failed validation; it is shown in a dialog and nothing is
        // copied into the request.
        getHint().takeIf { it.isNotEmpty() }?.let {
            DFIosStyleHint.showIKnow(childFragmentManager, it)
            return
        }
        mActivity!!.mRequestModel.run {
            licensePhoto = mBusinessLicenseShowModel?.remotePath
            licenseCode = mCodeEt.text.trim().toString()
            merName = mNameEt.text.trim().toString()
            licenseBeginDate = mStartDateSb.toString()
            licenseEndDate = mEndDateSb.toString()
            provinceCode = mProvince?.value
            cityCode = mCity?.value
            districtCode = mCounty?.value
            // Labels are joined without separators, then a space and the trimmed detail, so
            // province "A", city "B", county "C" and detail "x" give "ABC x".
            address = mProvince?.label + mCity?.label + mCounty?.label + " " + mAddressEt.text.trim()
        }
        mCallback?.invoke()
    }

    //更新当前步骤是否完成
    private fun updateSuccess(isSuccess: Boolean) {
        // Only the look changes at 0.4 alpha; the button still responds, and clickNext validates
        // again.
        mNextTv.alpha = if (isSuccess) 1f else 0.4f
        mActivity?.mStepTabIsCanSelect?.set(mFragmentPosition, isSuccess)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored.
        if (Activity.RESULT_OK != resultCode) return
        when (requestCode) {
            PictureSelectorHelper.REQUEST_CODE_PICK_PIC -> {
                val selectList = PictureSelector.obtainSelectorList(data)
                // An empty selection would have nothing to upload.
                if (selectList.isEmpty()) return
                uploadPicToQiniu(selectList)
            }
            else -> {
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.appm_f_hf_business_license, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBusinessLicenseExampleIv.preventMultipoint(viewLifecycleOwner).subscribe {
            context ?: return@subscribe
            // The example shows a bundled drawable, not the user's photo.
            ShowImageListActivity.statActivity(requireContext(), arrayListOf(ShowImageModel(R.drawable.ic_hf_open_1)))
        }
        mBusinessLicenseAddIv.preventMultipoint(viewLifecycleOwner).subscribe {
            context ?: return@subscribe
            // Both the add icon and the shown preview reopen the picker for a single image; a new
            // upload replaces the current model.
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mBusinessLicenseShowRl.preventMultipoint(viewLifecycleOwner).subscribe {
            context ?: return@subscribe
            PictureSelectorHelper.choosePicLowQuality(this, 1)
        }
        mBusinessLicenseShowDelIv.preventMultipoint(viewLifecycleOwner).subscribe {
            context ?: return@subscribe
            // Clearing the model, hiding the preview and rechecking makes the step incomplete
            // again.
            mBusinessLicenseShowModel = null
            mBusinessLicenseShowRl.setNewVisibility(View.GONE)
            getHint()
        }
        mCodeEt.apply {
            // AllCaps upper-cases typed letters, and the length filter stops input at 18
            // characters; getHint requires exactly 18 after trimming.
            filters = arrayOf(ToastMaxLengthFilter("信用码", 18), InputFilter.AllCaps())
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Rechecks on every edit so the button and step state follow the text.
                    getHint()
                }
            })
        }
        mNameEt.apply {
            filters = arrayOf(ToastMaxLengthFilter("商户全称", 50))
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    getHint()
                }
            })
        }
        mAddressTv.preventMultipoint(viewLifecycleOwner).subscribe {
            showAddress()
        }
        mAddressEt.apply {
            filters = arrayOf(ToastMaxLengthFilter("详细地址", 500))
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    getHint()
                }
            })
        }
        mSTimeTv.preventMultipoint(viewLifecycleOwner).subscribe {
            showDfDate(true)
        }
        mETimeTv.preventMultipoint(viewLifecycleOwner).subscribe {
            showDfDate(false)
        }
        mNextTv.preventMultipoint(viewLifecycleOwner).subscribe {
            clickNext()
        }
    }

    /**
     * isS is true when the start field was tapped and false for the end field; both dates are
     * passed in either case.
     */
    private fun showDfDate(isS: Boolean) {
        // Used as the default for any date not yet chosen, so the dialog always opens with a
        // value.
        val nextDay = DateUtil.getNextDay(DateUtil.YMD, 0)
        val s = if (mStartDateSb.isEmpty()) {
            nextDay
        } else {
            mStartDateSb.toString()
        }
        val e = if (mEndDateSb.isEmpty()) {
            nextDay
        } else {
            mEndDateSb.toString()
        }
        DFDateSelect.show(childFragmentManager, "有效期", s, e, isS,
                callback = object : DFDateSelect.Callback {
                    override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                        // Rejects a start date that compareDate does not accept against the
                        // current day; returning false leaves the saved dates unchanged.
                        if (!DateUtil.compareDate(DateUtil.getNextDay(DateUtil.YMD, 0), startDateStr)) {
                            ToastUtil.getInstance().showToast("开始时间不能大于当前时间")
                            return false
                        }
                        // Both builders are replaced together, so the start and end dates always
                        // come from the same confirmation.
                        mStartDateSb.clear()
                        mStartDateSb.append(startDateStr)
                        mEndDateSb.clear()
                        mEndDateSb.append(endDateStr)
                        mSTimeTv.text = startDateStr
                        mETimeTv.text = endDateStr
                        getHint()
                        // After saving, the result is left to the callback's default rightClick.
                        return super.rightClick(startDateStr, endDateStr)
                    }
                })
    }

    /**
     * The first failing check wins and returns its message, with updateSuccess as a side effect;
     * for example, with a photo set and a 17-character code, the credit-code message is returned
     * even if the name is empty.
     */
    private fun getHint(): String {
        when {
            mBusinessLicenseShowModel == null -> {
                updateSuccess(false)
                return "请选择营业执照照片"
            }
            mCodeEt.text.trim().length != 18 -> {
                updateSuccess(false)
                return "请输入正确的统一社会信用码"
            }
            mNameEt.text.trim().isEmpty() -> {
                updateSuccess(false)
                return "请输入商户全称"
            }
            mStartDateSb.isEmpty() || mEndDateSb.isEmpty() -> {
                updateSuccess(false)
                return "请选择有效期"
            }
            // Only the province is checked, because city and county are always set in the same
            // assignment.
            mProvince == null -> {
                updateSuccess(false)
                return "请选择省市区"
            }
            mAddressEt.text.trim().isEmpty() -> {
                updateSuccess(false)
                return "请输入详细地址"
            }
            else -> {
                updateSuccess(true)
                // An empty string signals success to clickNext.
                return ""
            }
        }
    }

    //显示省市区
    private fun showAddress() {
        context ?: return
        showProgress()
        run {
            // The first call fetches from ThirdPaymentApi and caches the result; later calls skip
            // the network by wrapping the cached list in Maybe.just.
            if (mAddressList.isEmpty()) {
                return@run ThirdPaymentApi.getAddress().map {
                    // Clearing before adding keeps a repeated fetch from duplicating provinces.
                    mAddressList.clear()
                    mAddressList.addAll(it)
                }
            } else {
                return@run Maybe.just(mAddressList)
            }
        }.autoDispose2MainE(viewLifecycleOwner).subscribe({ _ ->
            dismissProgress()
            val mProvider = ApiAddressProvider(mAddressList)
            // When a region was chosen earlier, its labels are handed to the dialog as the
            // starting selection.
            val oldModel = if (null == mProvince) null else AddressModel().apply {
                state = mProvince?.label
                city = mCity?.label
                district = mCounty?.label
            }
            val mDialog = AddressSelectorBottomDialog(context, oldModel, mProvider)
            mDialog.setOnAddressSelectedListener { province, city, county, _ ->
                if (null == county) return@setOnAddressSelectedListener
                mProvince = province
                mCity = city
                mCounty = county
                mAddressTv.text = mProvince?.label + "-" + mCity?.label + "-" + mCounty?.label
                mDialog.dismiss()
            }
            mDialog.show()
        }, {
            dismissProgress()
            // A failed address fetch shows the error message instead of the dialog.
            DFIosStyleHint.showIKnow(childFragmentManager, it.message)
        })
    }

    //压缩并上传图片到七牛云
    private fun uploadPicToQiniu(selectList: List<LocalMedia>) {
        activity ?: return
        val model = selectList.first()
        // Accepts JPEG, JPG, BMP, or any MIME type starting with the PNG type; anything else is
        // refused before upload.
        if (!PictureMimeType.isJPEG(model.mimeType) && !PictureMimeType.isJPG(model.mimeType) &&
                !PictureMimeType.isHasBmp(model.mimeType) && !model.mimeType.orEmpty().startsWith(PictureMimeType.ofPNG())) {
            DFIosStyleHint.showIKnow(childFragmentManager, "不支持该图片类型，仅支持jpeg、jpg、bmp、png")
            return
        }
        // 图片名自定义为系统当前时间戳的后四位
        model.fileName = (System.currentTimeMillis() % 10000).toString()
        showProgress()
        // The empty string only starts the chain; each map step passes it through unchanged.
        Observable.just("").run {
            // Compression runs on the IO scheduler so Luban's blocking work stays off the main
            // thread.
            observeOn(Schedulers.io()).map {
                // 图片大于2m,对图片进行压缩
                if (NumberUtils.compareTo(NumberUtils.div(model.size.toString(), v2 = arrayOf("1024")), "2048") > 0) {
                    model.setNewPath(Luban.with(context).load(model.getNewPath()).setTargetDir(requireContext().cacheDir.absolutePath).get()[0].absolutePath)
                }
                it
            }
        }.run {
            // uploadPics receives the whole selectList, whose first item now carries any
            // compressed path.
            observeOn(AndroidSchedulers.mainThread()).flatMap {
                QnUploadHelper.uploadPics(selectList)
            }
        }.autoDispose2MainE(viewLifecycleOwner).subscribe({ pair ->
            //上传成功
            dismissProgress()
            // The first uploaded model becomes the licence photo; if the result list is empty,
            // pair.second is shown as the message instead.
            pair.first.takeIf { it.isNotEmpty() }?.let { it[0] }?.let {
                mBusinessLicenseShowModel = it
                mBusinessLicenseShowRl.setNewVisibility(View.VISIBLE)
                mBusinessLicenseShowIv.glideIntoAsBitmapPath(this, it.localPath, 8)
                getHint()
            } ?: DFIosStyleHint.showIKnow(childFragmentManager, pair.second)
        }, { err ->
            //上传失败
            dismissProgress()
            // Upload or compression errors only show a message; the previous photo model is kept.
            DFIosStyleHint.showIKnow(childFragmentManager, err.message)
        })
    }

}
