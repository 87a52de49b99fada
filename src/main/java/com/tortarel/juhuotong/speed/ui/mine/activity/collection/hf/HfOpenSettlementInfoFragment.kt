/*
 * Collects the settlement bank details for one step of the HfOpenActivity flow and writes them
 * into the activity's shared `mRequestModel` when the user confirms. The user picks an account
 * type, uploads one photo, enters a card number and picks a bank and a province and city. The bank
 * list and the address list are fetched once and kept in memory for later opens. Every input
 * change runs `getHint()`. That call dims or enables the next button and sets this step's entry in
 * the activity's `mStepTabIsCanSelect`. `clickNext()` runs the same checks, shows a confirmation
 * dialog, copies the data and then calls the registered callback.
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
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.picselector.PictureSelectorHelper
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.model.model.LetterIndexShowModel
import com.tortarel.jht.midappfeaturesmodule.model.response.address.CityModel
import com.tortarel.jht.midappfeaturesmodule.model.response.address.ProvinceModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel
import com.tortarel.jht.midappfeaturesmodule.model.response.payment.HFBankModel
import com.tortarel.jht.midappfeaturesmodule.netservice.payment.ThirdPaymentApi
import com.tortarel.jht.midappfeaturesmodule.ui.LetterIndexActivity
import com.tortarel.jht.midappfeaturesmodule.utils.QnUploadHelper
import com.tortarel.jht.midappfeaturesmodule.utils.ToastMaxLengthFilter
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.getNewPath
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.setNewPath
import com.tortarel.jht.midappfeaturesmodule.widget.address.AddressSelectorBottomDialog
import com.tortarel.jht.midappfeaturesmodule.widget.address.ApiAddressOnlyProviderCity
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

class HfOpenSettlementInfoFragment:BaseFragment() {

	//银行类型选择
	private val mBankTypeLl by lazy {
		requireView().findViewById<LinearLayout>(R.id.bank_type_ll)
	}

	private val mBankTypeCompanyRb by lazy {
		requireView().findViewById<RadioButton>(R.id.bank_type_company_rb)
	}

	private val mBankTypePersonRb by lazy {
		requireView().findViewById<RadioButton>(R.id.bank_type_person_rb)
	}

	//公司信息
	private val mBankCompanyLL by lazy {
		requireView().findViewById<LinearLayout>(R.id.bank_company_ll)
	}

	private val mBankCompanyExampleIv by lazy {
		requireView().findViewById<ImageView>(R.id.bank_company_example_iv)
	}

	private val mBankCompanyAddIv by lazy {
		requireView().findViewById<ImageView>(R.id.bank_company_add_iv)
	}

	private val mBankCompanyShowRl by lazy {
		requireView().findViewById<RelativeLayout>(R.id.bank_company_show_rl)
	}

	private val mBankCompanyShowIv by lazy {
		requireView().findViewById<ImageView>(R.id.bank_company_show_iv)
	}

	private val mBankCompanyShowDelIv by lazy {
		requireView().findViewById<ImageView>(R.id.bank_company_del_iv)
	}

	//个人信息
	private val mBankPersonLL by lazy {
		requireView().findViewById<LinearLayout>(R.id.bank_person_ll)
	}

	private val mBankPerson1ExampleIv by lazy {
		requireView().findViewById<ImageView>(R.id.bank_person1_example_iv)
	}

	private val mBankPerson1AddIv by lazy {
		requireView().findViewById<ImageView>(R.id.bank_person1_add_iv)
	}

	private val mBankPerson1ShowRl by lazy {
		requireView().findViewById<RelativeLayout>(R.id.bank_person1_show_rl)
	}

	private val mBankPerson1ShowIv by lazy {
		requireView().findViewById<ImageView>(R.id.bank_person1_show_iv)
	}

	private val mBankPerson1ShowDelIv by lazy {
		requireView().findViewById<ImageView>(R.id.bank_person1_del_iv)
	}

	//账户，卡号，开户行，开户地
	private val mNameTv by lazy {
		requireView().findViewById<TextView>(R.id.name_tv)
	}

	private val mBankCardNumberEt by lazy {
		requireView().findViewById<EditText>(R.id.bank_car_number_et)
	}

	private val mBankCardNumberHintLl by lazy {
		requireView().findViewById<LinearLayout>(R.id.bank_card_number_hint_ll)
	}

	private val mBankCardNumberHintTv by lazy {
		requireView().findViewById<TextView>(R.id.bank_card_number_hint_tv)
	}

	private val mBankTv by lazy {
		requireView().findViewById<TextView>(R.id.bank_tv)
	}

	private val mBankAddressTv by lazy {
		requireView().findViewById<TextView>(R.id.bank_address_tv)
	}

	//协议和提交
	private val mProtocolCb by lazy {
		requireView().findViewById<CheckBox>(R.id.protocol_cb)
	}

	private val mProtocolTv by lazy {
		requireView().findViewById<TextView>(R.id.protocol_tv)
	}

	private val mNextTv by lazy {
		requireView().findViewById<TextView>(R.id.ensure_tv)
	}

	/**
	 * Read from the host activity the first time it is used and never read again, so later changes
	 * on the activity are not seen. It falls back to true (a personal merchant) when the host is
	 * not an HfOpenActivity.
	 */
	private val mIsPerson by lazy {
		mActivity?.mIsPerson ?: true
	}

	private val mActivity by lazy {
		activity as? HfOpenActivity
	}

	/**
	 * The fragment tag is parsed into this step's index in the activity's `mStepTabIsCanSelect`,
	 * so the host must add this fragment with a numeric tag.
	 */
	private val mFragmentPosition by lazy {
		tag.parseInt()
	}


	/**
	 * Cache for the bank picker. It is filled by the first successful `netBankInfo()` call and
	 * passed as-is on later calls.
	 */
	private val mBankList= ArrayList<LetterIndexShowModel>()
	/**
	 * Cache of provinces and cities, filled by the first successful `showAddress()` call.
	 */
	private val mAddressList= ArrayList<ProvinceModel>()

	private var mSelectBankModel:HFBankModel? = null
	private var mProvince: ProvinceModel?= null
	private var mCity: CityModel?= null



	/**
	 * Set just before the picture picker opens and read when the upload finishes. It decides
	 * whether the uploaded image fills the company slot (0) or the personal card-front slot (1).
	 */
	private var mClickPicType = 0 //0：对公账户 1：法定人银行卡正面


	/**
	 * A non-null value means an image has been uploaded. `getHint()` requires the one that matches
	 * the account type, and `clickNext()` copies its `remotePath`.
	 */
	private var mBankCompanyShowModel= null as ShowImageModel?
	private var mBankPerson1ShowModel= null as ShowImageModel?


	private var mCallback: (() -> Unit)?= null

	/**
	 * The callback runs only after the user confirms submission and the request model has been
	 * filled.
	 */
	fun callback(callback: ()->Unit) {
		mCallback= callback
	}

	//***********************************************************************************************

	fun clickNext() {
		if (mActivity== null) return
		// An empty string means every check passed. Otherwise the string is the message for the
		// first check that failed.
		val hint= getHint()
		if (hint.isNotEmpty()) {
			DFIosStyleHint.showIKnow(childFragmentManager, hint)
			return
		}

		// Only the right button ("confirm submit") writes anything. The left button just closes
		// the dialog.
		DFIosStyleHint.showNow(childFragmentManager, "请务必确认入驻信息的正确性，提交后基本信息可能无法修改，确认提交？", "再想想", "确认提交",
			object : DFIosStyleHint.Callback {

				override fun leftClick() {
					super.leftClick()
				}

				override fun rightClick() {
					// Account type "2" is personal: the card holder name comes from `identityName`
					// and the photo goes to `bankCardRightPhoto`. Any other value is treated as a
					// company, using `merName` and `openAccountPhoto`. Only the photo field for
					// the current type is written, and the other field keeps whatever it held
					// before.
					mActivity!!.mRequestModel.let { model->

						if ("2"== model.bankAcctType) {
							//个人

							model.bankCardName= model.identityName
							model.bankCardRightPhoto= mBankPerson1ShowModel?.remotePath
						} else {
							//公司

							model.bankCardName= model.merName
							model.openAccountPhoto= mBankCompanyShowModel?.remotePath
						}

						// Leading and trailing whitespace is trimmed, matching the emptiness check
						// in `getHint()`.
						model.bankCardNo= mBankCardNumberEt.text.trim().toString()
						model.bankCode= mSelectBankModel?.code
						// Codes come from each item's `value` and display text from its `label`.
						// Both are null if no address was chosen, but `getHint()` has already
						// required a city by this point.
						model.bankProvCode= mProvince?.value
						model.bankProvText= mProvince?.label
						model.bankCityCode= mCity?.value
						model.bankCityText= mCity?.label
					}

					// The callback is invoked after the model is fully written, so the host can
					// read the finished data.
					mCallback?.invoke()
				}
			})
	}



	/**
	 * When the step is shown again, the type-dependent layout and the validation are rebuilt. Name
	 * fields in the request model may have been changed on other steps while this one was hidden.
	 */
	override fun onHiddenChanged(hidden: Boolean) {
		super.onHiddenChanged(hidden)
		if (!hidden) {
			refreshBankTypeUI()
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Cancelled or failed results are ignored for both the bank picker and the picture picker.
		if (Activity.RESULT_OK!= resultCode) return

		when(requestCode) {
			// This is the result of the bank list opened by `netBankInfo()`. The `any` payload is
			// cast back to HFBankModel, which holds because `netBankInfo()` wraps each HFBankModel
			// as that payload.
			10038 -> {
				//银行选择

				if (data== null) return

				data.getParcelableExtra<LetterIndexShowModel>("result")?.let {
					mSelectBankModel= it.any as HFBankModel
					mBankTv.text= mSelectBankModel?.name
					// This call re-runs validation only to refresh the button state and step flag.
					// Its returned message is not used here.
					getHint()
				}
			}
			// An empty selection does nothing. Otherwise the first picked image is checked,
			// compressed if needed and uploaded.
			PictureSelectorHelper.REQUEST_CODE_PICK_PIC    -> {
				PictureSelector.obtainSelectorList(data).apply {
					if (isEmpty()) return@apply

					uploadPicToQiniu(this)
				}
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.appm_f_hf_open_settlement_info, container, false)
	}

	@SuppressLint("SetTextI18n")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		//协议

		mProtocolTv.setMoreStyle(TextMoreStyle.builder("请仔细阅读").setTextColor(resources.getColor(R.color.basic_two)).build(),
			TextMoreStyle.builder("《支付服务协议》").setTextColor(resources.getColor(R.color.basic_two)).build(),
			TextMoreStyle
				.builder("充分理解相关条款，Adapay 将尽全力保障您的合法权益，为您提供更优质的产品服务。")
				.setTextColor(resources.getColor(R.color.basic_two))
				.build(),
		)

		// Clicks on the agreement text open the protocol dialog. The click stream is bound to the
		// view lifecycle.
		mProtocolTv.preventMultipoint(viewLifecycleOwner)
			.subscribe {

				showDFProtocol()
			}


		//*********************************************************************************************

		//单选框

		refreshBankTypeUI()

		// Only this radio button is observed. Checking it sets type "2" (personal), and any
		// uncheck sets "1" (company). The layout is then rebuilt for the new type.
		mBankTypePersonRb.setOnCheckedChangeListener { buttonView, isChecked ->
			if (mActivity== null) return@setOnCheckedChangeListener

			if (isChecked) {
				mActivity!!.mRequestModel.bankAcctType= "2"
			} else {
				mActivity!!.mRequestModel.bankAcctType= "1"
			}

			refreshBankTypeUI()
		}

		//*********************************************************************************************

		//对公账户

		mBankCompanyExampleIv.preventMultipoint(viewLifecycleOwner)
			.subscribe {
				if (context== null) return@subscribe

				// Shows a bundled sample image of what the company photo should look like.
				ShowImageListActivity.statActivity(requireContext(), arrayListOf(ShowImageModel(localPath= R.drawable.ic_hf_open_4)))
			}

		mBankCompanyAddIv.preventMultipoint(viewLifecycleOwner)
			.subscribe {
				if (context== null) return@subscribe

				// Both the add icon and the existing preview reopen the picker for a single image.
				// Setting 0 first sends the upload result to the company slot.
				mClickPicType= 0
				PictureSelectorHelper.choosePicLowQuality(this, 1)
			}

		mBankCompanyShowRl.preventMultipoint(viewLifecycleOwner)
			.subscribe {
				if (context== null) return@subscribe

				mClickPicType= 0
				PictureSelectorHelper.choosePicLowQuality(this, 1)
			}

		mBankCompanyShowDelIv.preventMultipoint(viewLifecycleOwner)
			.subscribe {
				if (context== null) return@subscribe

				// Clearing the model makes `getHint()` fail at the company-image check, which dims
				// the next button again.
				mBankCompanyShowModel= null
				mBankCompanyShowRl.setNewVisibility(View.GONE)
				getHint()
			}

		//*********************************************************************************************

		//对私账户

		mBankPerson1ExampleIv.preventMultipoint(viewLifecycleOwner)
			.subscribe {
				if (context== null) return@subscribe

				ShowImageListActivity.statActivity(requireContext(), arrayListOf(ShowImageModel(localPath= R.drawable.ic_hf_open_5)))
			}

		mBankPerson1AddIv.preventMultipoint(viewLifecycleOwner)
			.subscribe {
				if (context== null) return@subscribe

				// Setting 1 sends the upload result to the personal card-front slot.
				mClickPicType= 1
				PictureSelectorHelper.choosePicLowQuality(this, 1)
			}

		mBankPerson1ShowRl.preventMultipoint(viewLifecycleOwner)
			.subscribe {
				if (context== null) return@subscribe

				mClickPicType= 1
				PictureSelectorHelper.choosePicLowQuality(this, 1)
			}

		mBankPerson1ShowDelIv.preventMultipoint(viewLifecycleOwner)
			.subscribe {
				if (context== null) return@subscribe

				// Clearing the model makes `getHint()` fail at the card-front check.
				mBankPerson1ShowModel= null
				mBankPerson1ShowRl.setNewVisibility(View.GONE)
				getHint()
			}

		//*********************************************************************************************

		//开户行，开户地

		mBankTv.preventMultipoint(viewLifecycleOwner)
			.subscribe {
				if (context== null) return@subscribe

				// Loads the bank list (or reuses the cache) and then opens the letter-indexed
				// picker.
				netBankInfo()
			}


		mBankAddressTv.preventMultipoint(viewLifecycleOwner)
			.subscribe {
				showAddress()
			}

		//*********************************************************************************************

		//输入框

		mBankCardNumberEt.filters= arrayOf<InputFilter>(ToastMaxLengthFilter("银行卡号", 20))
		// Validation runs after every edit, so the button state follows the field. The filter set
		// just above caps the input at 20 characters.
		mBankCardNumberEt.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {
				getHint()
			}

			override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

			override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
		})

		//*********************************************************************************************

		//勾选框

		mProtocolCb.setOnCheckedChangeListener { buttonView, isChecked ->
			getHint()
		}

		//*********************************************************************************************

		//下一步

		mNextTv.preventMultipoint(viewLifecycleOwner)
			.subscribe {

				clickNext()
			}
	}

	/**
	 * On the first call the address list is fetched and stored in `mAddressList`. Later calls
	 * reuse it without a network request.
	 */
	private fun showAddress() {
		if (context== null) return

		showProgress()
		(if (mAddressList.isEmpty()) {
			// The map step fills the cache as a side effect. The subscriber below reads
			// `mAddressList` directly and does not use the emitted value, so both branches behave
			// the same.
			ThirdPaymentApi
				.getHfBankAddress()
				.map {
					mAddressList.clear()
					mAddressList.addAll(it)
		}} else Maybe.just(mAddressList))
			.autoDispose2MainE(viewLifecycleOwner)
			.subscribe({
					dismissProgress()

					// The dialog opens preselected only after a province has been chosen. For
					// example, a saved province "Guangdong" and city "Shenzhen" become `state` =
					// "Guangdong" and `city` = "Shenzhen".
					val addressModel= if (mProvince== null) null
					else AddressModel().apply {
						state= mProvince?.label
						city= mCity?.label
					}

					val dialog= AddressSelectorBottomDialog(context, addressModel, ApiAddressOnlyProviderCity(mAddressList))
					// A selection without a city is ignored and the dialog stays open. County and
					// street are not used. The shown text looks like "Guangdong-Shenzhen".
					dialog.setOnAddressSelectedListener { province, city, county, street ->
						if (city== null) return@setOnAddressSelectedListener

						mProvince= province
						mCity= city

						mBankAddressTv.text= "${mProvince?.label}-${mCity?.label}"
						dialog.dismiss()
					}

					dialog.show()
				}, {
					dismissProgress()
					DFIosStyleHint.showIKnow(childFragmentManager, it.message)
				})
	}

	//网上获取银行列表
	private fun netBankInfo() {
		// On the first call, each HFBankModel is wrapped as a LetterIndexShowModel. The wrapper
		// carries its name, `firstPingYin` and `mnemonic` for indexing, and the model itself as
		// the payload that `onActivityResult` casts back.
		showProgress()
		(if (mBankList.isEmpty()) {
			ThirdPaymentApi
				.getHfBankList()
				.map {
					val bankModelList = ArrayList<LetterIndexShowModel>()
					it.forEach { model ->
						bankModelList.add(LetterIndexShowModel(model.name, model.firstPingYin, model.mnemonic, model))
					}
					bankModelList
				}
		} else Maybe.just(mBankList))
			.autoDispose2MainE(viewLifecycleOwner)
			.subscribe({

					dismissProgress()

					//缓存的列表就是 mBankList 本身时不能先清空
					if (it !== mBankList) {
						mBankList.clear()
						mBankList.addAll(it)
					}

					// The chosen bank comes back through `onActivityResult`.
					LetterIndexActivity.startActivityForResult(this, "开户行", mBankList)


				}, {
					dismissProgress()
					DFIosStyleHint.showIKnow(childFragmentManager, it.message)
				})
	}

	/**
	 * Personal merchants never see the type choice, the company section or the card-number hint,
	 * and the name shown is `identityName`. Non-personal merchants see the hint and switch
	 * sections by account type.
	 */
	private fun refreshBankTypeUI() {
		if (mActivity== null) return

		if (mIsPerson) {
			//个人

			mBankTypeLl.setNewVisibility(View.GONE)
			mBankCompanyLL.setNewVisibility(View.GONE)
			mBankCardNumberHintLl.setNewVisibility(View.GONE)

			mNameTv.text= mActivity?.mRequestModel?.identityName
			getHint()
			return
		}

		mBankCardNumberHintLl.setNewVisibility(View.VISIBLE)

		// Only "1" shows the company section with the merchant name. Every other value shows the
		// personal section with the identity name.
		if ("1"== mActivity!!.mRequestModel.bankAcctType) {
			mBankCompanyLL.setNewVisibility(View.VISIBLE)
			mBankPersonLL.setNewVisibility(View.GONE)

			mBankCardNumberHintTv.text= "请输入对公的银行卡号"
			mNameTv.text= mActivity?.mRequestModel?.merName
		} else {
			mBankCompanyLL.setNewVisibility(View.GONE)
			mBankPersonLL.setNewVisibility(View.VISIBLE)

			mBankCardNumberHintTv.text= "请输入法人的银行卡号"
			mNameTv.text= mActivity?.mRequestModel?.identityName
		}

		getHint()
	}

	private fun showDFProtocol() {
		DFHfProtocol.showNow(childFragmentManager)
	}

	/**
	 * The checks run in a fixed order and stop at the first failure, which marks the step as not
	 * done. For example: protocol ticked, type "2", card photo uploaded, empty card number gives
	 * "请输入银行卡号" and a button at 0.4 alpha.
	 */
	private fun getHint(): String {
		if (mActivity== null) {
			updateSuccess(false)
			return "请退出当前界面重试"
		}

		if (!mProtocolCb.isChecked) {
			updateSuccess(false)
			return "请阅读并勾选支付服务协议"
		}

		// Type "2" requires the card-front photo. Any other type requires the company photo.
		if ("2"== mActivity!!.mRequestModel.bankAcctType) {
			//个人

			if (mBankPerson1ShowModel== null) {
				updateSuccess(false)
				return "请上传银行卡正面"
			}
		} else {
			//公司

			if (mBankCompanyShowModel== null) {
				updateSuccess(false)
				return "请上传带有公章的图片"
			}
		}

		if (mBankCardNumberEt.text.trim().isEmpty()) {
			updateSuccess(false)
			return "请输入银行卡号"
		}

		if (mSelectBankModel== null) {
			updateSuccess(false)
			return "请选择开户行"
		}

		// `mProvince` and `mCity` are only set together in the address listener, so checking the
		// city covers both.
		if (mCity== null) {
			updateSuccess(false)
			return "请选择开户行省市"
		}

		updateSuccess(true)
		return ""
	}

	/**
	 * The alpha change is visual only, and the button stays clickable. `clickNext()` repeats the
	 * checks before submitting.
	 */
	private fun updateSuccess(isSuccess: Boolean) {
		mNextTv.alpha= if (isSuccess) 1f else .4f

		// This is skipped when the host is not an HfOpenActivity.
		mActivity?.mStepTabIsCanSelect?.set(mFragmentPosition, isSuccess)
	}


	/**
	 * Only the first selected item is handled. Its MIME type must be JPEG, JPG, BMP or start with
	 * the PNG type, otherwise a message is shown and nothing is uploaded.
	 */
	private fun uploadPicToQiniu(selectList: MutableList<LocalMedia>) {
		if (activity == null) return

		//第一张图片

		val media = selectList.first()

		if (!PictureMimeType.isJPEG(media.mimeType) && !PictureMimeType.isJPG(media.mimeType) && !PictureMimeType.isHasBmp(media.mimeType) && !(media.mimeType ?: "").startsWith(PictureMimeType.ofPNG())) {

			DFIosStyleHint.showIKnow(childFragmentManager, "不支持该图片类型，仅支持jpeg、jpg、bmp、png")
			return
		}

		// The file name becomes the current millisecond time modulo 10000. For example,
		// 1700000012345 ms gives "2345".
		media.fileName = (System.currentTimeMillis() % 10000).toString()

		//*************************************************************************************************************


		showProgress()

		// A dummy item moves the compression step onto the IO scheduler. For example, a
		// 3,000,000-byte image gives 3,000,000 / 1024 ≈ 2929.7, which is more than 2048, so it is
		// compressed. A 1,500,000-byte image (about 1464.8) is uploaded as-is.
		Observable.just("")
			.observeOn(Schedulers.io())
			.map {
				//大小除以1024后大于2048（2M）时压缩图片
				if (
					NumberUtils.compareTo(NumberUtils.div(media.size.toString(), "1024"), "2048") > 0) {


					// Luban writes the compressed file to the app cache directory. The first
					// output's path replaces the media path, so the upload uses the smaller file.
					val list = Luban.with(context)
						.load(media.getNewPath())
						.setTargetDir(requireContext().cacheDir.absolutePath)
						.get()

					list.first().let { file ->
						media.setNewPath(file.absolutePath)
					}
				}
				//*************************************************************************************************************

				it
			}
			.observeOn(AndroidSchedulers.mainThread())
			.flatMap {
				//七牛上传
				QnUploadHelper
					.uploadPics(selectList)
			}
			.autoDispose2MainE(viewLifecycleOwner)
			.subscribe({

					// The upload result is a pair of uploaded images and a message. An empty list
					// means the upload failed and the message is shown.
					dismissProgress()

					val (pics, msg) = it

					if (pics.isEmpty()) {
						DFIosStyleHint.showIKnow(childFragmentManager, msg)
					} else {
						// The image goes to the slot chosen by `mClickPicType` when the picker was
						// opened. Its preview is drawn from the local path.
						pics.first().let { model ->
							when (mClickPicType) {
								0 -> {

									mBankCompanyShowModel= model
									mBankCompanyShowRl.setNewVisibility(View.VISIBLE)
									mBankCompanyShowIv.glideIntoAsBitmapPath(this, model.localPath,8)
								}

								1 -> {

									mBankPerson1ShowModel= model
									mBankPerson1ShowRl.setNewVisibility(View.VISIBLE)
									mBankPerson1ShowIv.glideIntoAsBitmapPath(this, model.localPath,8)
								}
							}

							// Validation runs again so the button and step flag reflect the new
							// image.
							getHint()
						}
					}
				}, {
					// Any error in the compression or upload chain ends the progress dialog and
					// shows the error message.
					dismissProgress()
					DFIosStyleHint.showIKnow(childFragmentManager, it.message)
				})



	}
}
