/*
 * Collects one manual fee record and saves it through FeeApi: amount, summary, date, subject, and
 * a counterparty that is a customer, a supplier or a shop. onCreate loads the subject lists, and
 * if a FeeResponseModel arrives in the intent it fills the form from that record and hides the
 * order-type and counterparty choosers. The chosen counterparty is held in customerModel,
 * supplierModel or shopModel, and the text of mObjectTitleText decides which of them is sent. A
 * picked photo is uploaded and recognised, and the result fills the amount and summary.
 * getRequestModel checks the input and builds the model that doSaveFee posts.
 */
package com.tortarel.juhuotong.speed.ui.manualbookkeeping

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.utils.FloatTextWatcher
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.picselector.PictureSelectorHelper
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.wheelpicker.DateSinglePickerWindow
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel
import com.tortarel.jht.midappfeaturesmodule.model.response.fee.FeeResponseModel
import com.tortarel.jht.midappfeaturesmodule.model.response.fee.SubjectModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.jht.midappfeaturesmodule.netservice.fee.FeeApi
import com.tortarel.jht.midappfeaturesmodule.netservice.file.FileApi
import com.tortarel.jht.midappfeaturesmodule.utils.Lists
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseSupplierActivity
import com.tortarel.juhuotong.speed.warehouse.widget.ShopSelector
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

/**
 * 手动记账
 */
class DoManualRecordActivity : BaseActivity() {
    /**
     * Both launchers use request code 99, so the caller receives the RESULT_OK that doSaveFee sets
     * under that code.
     */
    companion object {
        @JvmStatic
        fun startActivity(activity: AppCompatActivity) {
            activity.startActivityForResult(Intent(activity, DoManualRecordActivity::class.java), 99)
        }

        @JvmStatic
        fun startActivity(activity: AppCompatActivity, orderModel: FeeResponseModel) {
            val intent = Intent(activity, DoManualRecordActivity::class.java)
            // onCreate reads this "orderModel" extra back and switches to existing-record mode.
            intent.putExtra("orderModel", orderModel)
            activity.startActivityForResult(intent, 99)
        }
    }

    private val mTakePhotoImg by lazy { findViewById<View>(R.id.iv_take_photo) }
    private val mObjectLayout by lazy { findViewById<View>(R.id.layout_object) }
    private val mObjectChooseLayout by lazy { findViewById<View>(R.id.layout_object_choose) }
    private val mSecondObjectLayout by lazy { findViewById<View>(R.id.layout_object_second) }
    private val mLockImg by lazy { findViewById<View>(R.id.iv_lock) }
    private val mOrderGroup by lazy { findViewById<RadioGroup>(R.id.group) }
    private val mObjectGroup by lazy { findViewById<RadioGroup>(R.id.group_object) }
    private val mObjectTitleText by lazy { findViewById<TextView>(R.id.tv_object_title) }
    private val mObjectTitleSecondText by lazy { findViewById<TextView>(R.id.tv_object_title_second) }
    private val mDateText by lazy { findViewById<TextView>(R.id.tv_date) }
    private val mSubjectText by lazy { findViewById<TextView>(R.id.tv_type) }
    private val mObjectNameText by lazy { findViewById<TextView>(R.id.tv_object_name) }
    private val mObjectNameSecondText by lazy { findViewById<TextView>(R.id.tv_object_name_second) }
    internal val mSummaryEdit by lazy { findViewById<EditText>(R.id.ed_summary) }
    internal val mAmountEdit by lazy { findViewById<EditText>(R.id.ed_amount) }
    /**
     * Subjects grouped by the keys "应收单", "应付单", "收款单" and "付款单"; a subject whose feeType contains
     * several keys appears in each of those lists.
     */
    private val mSubjectsMap = HashMap<String, ArrayList<SubjectModel>>()
    /**
     * Selected subject per order type, so each radio choice in mOrderGroup keeps its own subject;
     * getRequestModel requires an entry for the current orderType when creating a new record.
     */
    private val mSelectedSubjectMap = HashMap<String, SubjectModel>()
    private val mSubjectArrowImg by lazy { findViewById<View>(R.id.iv_arrow_subject) }
    private val mSupplierRadioBtn by lazy { findViewById<RadioButton>(R.id.rbtn_supplier) }
    private val mSupplierText by lazy { findViewById<TextView>(R.id.tv_supplier) }

    //选中客户
    private var customerModel: DrpModel? = null

    //选中店铺
    private var shopModel: ShopModel? = null

    //选中供应商
    private var supplierModel: SupplierModel? = null

    //已有的数据
    private var mOrderModel: FeeResponseModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_do_manual_record)

        // initView runs before bindData so that bindData's values overwrite defaults such as
        // today's date and the single-shop preselection.
        initView()
        geSubjectList()
        // The safe cast leaves null when the extra is absent or of another type, which keeps the
        // screen in new-record mode.
        mOrderModel = intent.getSerializableExtra("orderModel") as? FeeResponseModel
        if (mOrderModel != null) {
            bindData()
        }
    }

    private fun initView() {
        initTitleLayout("记一笔")
        //输入金额监听
        mAmountEdit.addTextChangedListener(FloatTextWatcher(8, 2))
        // In the free version the supplier radio is replaced by a text that opens the version
        // detail page.
        if (UserConfigManager.getVersionIsFree()) {
            mSupplierRadioBtn.visibility = View.GONE
            mSupplierText.visibility = View.VISIBLE
            mSupplierText.setOnClickListener { VersionDetailManager.gotoVersionDetailActivity(this, "供应商管理") }
        }
        mDateText.text = DateUtil.getNextDay(DateUtil.YMDHMS, 0)
        val shopList = ShopGroupManager.getInstance().shopList
        // With exactly one shop it is preselected; with none or several, shopModel stays null
        // until the shop dialog sets it.
        if (shopList.size == 1) {
            shopModel = shopList[0]
        }
        // On an order-type switch, the subject text shows the subject already chosen for that
        // type, or empty if none was chosen yet.
        mOrderGroup.setOnCheckedChangeListener { _, _ ->
            val selectedSubject = mSelectedSubjectMap[orderType]
            mSubjectText.text = if (mSelectedSubjectMap.containsKey(orderType)) selectedSubject?.name
                ?: "" else ""
        }
        //往来object选中监听
        mObjectGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbtn_customer -> {
                    mObjectTitleText.text = "客户名称"
                    mObjectNameText.text = customerModel?.text
                }
                R.id.rbtn_supplier -> {
                    mObjectTitleText.text = "供应商名称"
                    mObjectNameText.text = supplierModel?.name
                }
                R.id.rbtn_shop -> {
                    mObjectTitleText.text = "店铺名称"
                    mObjectNameText.text = shopModel?.shopName
                }
            }
        }
        //拍照识别
        mTakePhotoImg.setOnClickListener { PictureSelectorHelper.choosePicLowQuality(this, 1) }
    }

    private fun bindData() {
        mOrderModel?.run {
            // Existing-record mode hides the chooser layouts, which fixes the type and
            // counterparty kind, and rebuilds the matching model from the record's ids so that
            // getRequestModel writes the same id back; a drpType outside the three cases leaves
            // every model null.
            initTitleLayout(feeType)
            mOrderGroup.visibility = View.GONE
            mObjectLayout.visibility = View.GONE
            mObjectChooseLayout.visibility = View.GONE
            mSecondObjectLayout.visibility = View.VISIBLE
            mObjectTitleSecondText.text = drpType
            when (drpType) {
                "店铺" -> {
                    // The title is still set although its layout is hidden, because
                    // getRequestModel derives drpType from it.
                    mObjectTitleText.text = "店铺名称"
                    mObjectNameSecondText.text = shopName
                    shopModel = ShopModel()
                    shopModel?.shopId = shopId
                    shopModel?.shopName = shopName
                }
                "客户" -> {
                    mObjectTitleText.text = "客户名称"
                    mObjectNameSecondText.text = drpName
                    customerModel = DrpModel(cusId, drpName)
                }
                "供应商" -> {
                    mObjectTitleText.text = "供应商名称"
                    mObjectNameSecondText.text = supplierName
                    supplierModel = SupplierModel()
                    supplierModel?.supplierId = supplierId ?: ""
                    supplierModel?.name = supplierName
                }
            }

            mAmountEdit.setText(amount)
            mSummaryEdit.setText(summary)

            // All item names are joined with "、\n" by StringUtil.listToString, so items "A" and
            // "B" show on two lines; the arrow is shown only for a single item, the one case in
            // which onItemClick opens the subject dialog.
            if ((feeItems?.size ?: 0) > 0) {
                val itemList1 = arrayListOf<String>()
                feeItems?.let {
                    for (model: FeeResponseModel.FeeModel in it) {
                        itemList1.add(model.faName ?: "")
                    }
                }
                val items1 = StringUtil.listToString(itemList1, "、\n")
                mSubjectText.text = items1
                mSubjectArrowImg.visibility =
                    if (mOrderModel?.feeItems?.size == 1) View.VISIBLE else View.GONE
            }

            mDateText.text = feeDate
            // This also fills the hidden first name field, because the non-empty check in
            // getRequestModel reads mObjectNameText.
            when (mOrderModel?.drpType) {
                "客户" -> mObjectNameText.text = drpName
                "供应商" -> {
                    mObjectNameText.text = supplierName
                    if (UserConfigManager.getVersionIsFree()) {
                        mLockImg.visibility = View.VISIBLE
                    }
                }
                "店铺" -> mObjectNameText.text = shopName
            }
        }
    }

    /**
     * Dispatches on the view's tag, which must be a non-null String, otherwise the `as String`
     * cast throws.
     */
    fun onItemClick(v: View) {
        when (v.tag as String) {
            "保存并确认" -> doSaveFee(true)
            "保存" -> doSaveFee(false)
            "时间" -> showChooseDateDialog()
            "科目名称" -> {
                // Subjects can be changed for a new record, or for an existing one with exactly
                // one fee item, since getRequestModel rewrites only the first item.
                if (mOrderModel == null || mOrderModel?.feeItems?.size == 1) {
                    showSubjectChooseDialog()
                }
            }
            "往来单位" -> doChooseObject()
            "再记一笔" -> doSaveFee(false, true)
        }
    }

    private fun geSubjectList() {
        showProgress()
        // Subjects with an empty feeType are skipped; the rest are filed by filterSubject, and any
        // error is shown in a dialog.
        FeeApi.getPageAccounts().autoDispose2MainE(this)
            .subscribe({ result ->
                dismissProgress()
                result?.let {
                    for (model in result) {
                        if (model.feeType.isNullOrEmpty()) continue
                        filterSubject(model, "应收单", "应付单", "收款单", "付款单")
                    }
                }

                // The keyboard opens after a 300 ms delay, and the cursor moves to the end of any
                // amount that bindData placed.
                mAmountEdit.postDelayed({ showIme(mAmountEdit) }, 300)
                mAmountEdit.setSelection(mAmountEdit.text.toString().length)
            }, { error ->
                dismissProgress()
                JhtDialog.showError(this@DoManualRecordActivity, error?.message)
            })
    }
    private fun filterSubject(subjectModel: SubjectModel, vararg types: String) {
        types.forEach {
            // Matching is by substring, and each call appends, so loading the subjects again would
            // add duplicates.
            if (subjectModel.feeType?.contains(it) == true) {
                val list = mSubjectsMap[it] ?: arrayListOf()
                list.add(subjectModel)
                mSubjectsMap.put(it, list)
            }
        }
    }

    /**
     * 选择日期
     */
    private fun showChooseDateDialog() {
        val datePickerWindow = DateSinglePickerWindow(this,
            object : DateSinglePickerWindow.OnDateSingleSelectedListener {
                override fun onDateSelected(selectDate: String) {
                    mDateText.text = selectDate
                }
            })
        // The picker opens on the date currently shown, and its selection replaces that text.
        datePickerWindow.initDate("记账时间: ", mDateText.text.toString())
        datePickerWindow.show()
    }

    private fun showSubjectChooseDialog() {
        val subjectDialog = ChooseSubjectDialog()
        val bundle = Bundle()
        // The local copy fixes the key used for the arguments; the callback recomputes orderType
        // through this@DoManualRecordActivity when it fires.
        val orderType = orderType
        bundle.putString("orderType", orderType)
        bundle.putSerializable("subjectList", mSubjectsMap[orderType])
        subjectDialog.arguments = bundle
        subjectDialog.show(supportFragmentManager, "规则")
        subjectDialog.setCallBack { subjectModel, subjectModelList ->
            subjectModel?.let {
                mSelectedSubjectMap[this@DoManualRecordActivity.orderType] = it
                mSubjectText.text = subjectModel.name
            }
            // A returned list replaces that type's list in mSubjectsMap.
            subjectModelList?.let { mSubjectsMap[this@DoManualRecordActivity.orderType] = subjectModelList }
        }
    }

    /**
     * 往来单位
     */
    private fun doChooseObject() {
        // Branches on the exact title text; the supplier branch stops when
        // gotoVersionDetailActivity returns true.
        if (mObjectTitleText.text == "客户名称") {
            ChooseDrpActivity.startActivityForResult(this, false, false)
        } else if (mObjectTitleText.text == "供应商名称") {
            if (VersionDetailManager.gotoVersionDetailActivity(this, "供应商管理")) return
            ChooseSupplierActivity.startActivityForResult(this, 100)
        } else if (mObjectTitleText.text == "店铺名称") {
            showShopDialog(shopModel?.shopId)
        }
    }

    private fun showShopDialog(shopId: String?) {
        val shopList = ShopGroupManager.getInstance().shopList
        // With no shops nothing opens; the current shopId is passed so the selector can mark it.
        if (!Lists.notEmpty(shopList)) return
        val dialog = ShopSelector(this, shopList, shopId)
        dialog.showDialog()
        dialog.setOnBottomDialogClickListener(object : ShopSelector.OnBottomDialogClickListener {
            override fun dialogClick(data: Any?) {
                // Data that is not a ShopModel sets shopModel to null, which clears both name
                // fields.
                shopModel = data as? ShopModel
                mObjectNameText.text = shopModel?.shopName
                mObjectNameSecondText.text = shopModel?.shopName
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled: 99 carries a customer in "drpModel" and 100 a
        // supplier in "supplierModel"; both name fields are updated because either layout may be
        // the visible one.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                99 -> {
                    customerModel = data?.getSerializableExtra("drpModel") as? DrpModel
                    mObjectNameText.text = customerModel?.text
                    mObjectNameSecondText.text = customerModel?.text
                }
                100 -> {
                    supplierModel = data?.getSerializableExtra("supplierModel") as? SupplierModel
                    mObjectNameText.text = supplierModel?.name
                    mObjectNameSecondText.text = supplierModel?.name
                }
                PictureSelectorHelper.REQUEST_CODE_PICK_PIC -> {
                    //图片选择结果回调
                    val selectList = PictureSelector.obtainSelectorList(data)
                    doScanResult(selectList)
                }
            }
        }
    }

    private fun doScanResult(selectList: ArrayList<LocalMedia>) {
        if (selectList.isEmpty()) return
        UMengEvent.addZnsbEvent()
        showProgress()

        // Only the first picked image is used; the "id" from the upload response is passed to
        // FileApi.run, and the progress is dismissed only in that second call's callbacks.
        val pic = selectList[0]
        FileApi.uploadPic2(pic).autoDispose2MainE(this).subscribe({
            val body = it.body
            val jsonObject: JSONObject = JSONObject.parseObject(body?.string())
            val string = jsonObject.getString("id")

            FileApi.run(string).autoDispose2MainE(this).subscribe({ response ->
                dismissProgress()
                val outputs = JSONObject.parseObject(response.body?.string()).getJSONObject("data")
                    .getJSONObject("outputs")
                val text = outputs.getString("text")
                // The recognised text in data.outputs.text may be wrapped in ```json fences, which
                // are stripped before parsing, so "```json{...}```" becomes "{...}".
                val textObject = JSONObject.parseObject(text.replace("```json", "").replace("```", ""))
                val result = textObject.getJSONObject("result")
                mAmountEdit.setText(result.getString("总金额"))
                val summary = StringBuilder()
                val jsonArray = result.getJSONArray("商品列表")
                // Each product with a non-empty "商品名称" adds one line; name "A", count "2" and
                // price "3.5" give "A  2  3.5\n".
                for (item in jsonArray) {
                    val jsonObject1: JSONObject = item as JSONObject
                    if (jsonObject1.containsKey("商品名称") && StringUtil.isNotEmpty(jsonObject1.getString("商品名称"))) {
                        val name = item?.getString("商品名称")
                        val count = item?.getString("商品数量")
                        val price = item?.getString("商品单价")
                        summary.append(name).append("  ")
                            .append(count).append("  ")
                            .append(price).append("\n")
                    }
                }
                mSummaryEdit.setText(summary.toString())

            }) { error ->
                dismissProgress()
                JhtDialog.showError(this@DoManualRecordActivity, error?.message)
            }
        }, { error ->
            dismissProgress()
            JhtDialog.showError(this@DoManualRecordActivity, error?.message)
        })
    }

    private val orderType: String
        get() {
            // In existing-record mode the record's feeType wins when it is non-null; otherwise the
            // checked radio decides, and any other or no selection falls back to "应收单".
            if (mOrderModel != null) {
                mOrderModel?.feeType?.let {
                    return it
                }
            }
            val orderType: String = when (mOrderGroup.checkedRadioButtonId) {
                R.id.rbtn_yingfu -> "应付单"
                R.id.rbtn_shoukuan -> "收款单"
                R.id.rbtn_fukuan -> "付款单"
                else -> "应收单"
            }
            return orderType
        }

    private fun doSaveFee(confirm: Boolean, doReBook: Boolean = false) {
        // A null model means a check failed and a toast was already shown, so nothing is sent.
        val requestModel = getRequestModel(confirm) ?: return
        showProgress()
        FeeApi.saveFee(requestModel).autoDispose2MainE(this).subscribe({
            dismissProgress()
            if (mOrderModel == null) {
                showToast("添加成功")
            } else {
                showToast("修改成功")
            }
            setResult(Activity.RESULT_OK)

            // For "再记一笔" a new blank form opens under request code 99 before this one finishes.
            if (doReBook) {
                Companion.startActivity(this)
            }
            finish()
        }, { error ->
            dismissProgress()
            JhtDialog.showError(this@DoManualRecordActivity, error?.message)
        })
    }

    private fun getRequestModel(confirm: Boolean): FeeResponseModel? {
        val money = mAmountEdit.text.toString()
        // Any amount that parses to 0f, for example "0.00", is rejected.
        if (StringUtil.toFloat(money) == 0f) {
            showToast("请输入金额")
            return null
        }
        if (StringUtil.isEmpty(mObjectNameText.text.toString())) {
            // The title without "名称" names the missing counterparty, so "客户名称" gives "请选择客户".
            showToast("请选择" + mObjectTitleText.text.toString().replace("名称", ""))
            return null
        }
        if (!mSelectedSubjectMap.containsKey(orderType) && mOrderModel == null) {
            showToast("请选择科目名称")
            return null
        }
        val summary = mSummaryEdit.text.toString()
        // An existing record is updated in place rather than copied.
        val orderModel = mOrderModel ?: FeeResponseModel()
        orderModel.summary = summary
        // The counterparty kind is taken from the title, so "供应商名称" becomes "供应商", and only the id
        // of that kind is set.
        orderModel.drpType = mObjectTitleText.text.toString().replace("名称", "")
        when (orderModel.drpType) {
            "客户" -> orderModel.cusId = customerModel?.value
            "供应商" -> orderModel.supplierId = supplierModel?.supplierId
            "店铺" -> orderModel.shopId = shopModel?.shopId
        }
        orderModel.feeDate = mDateText.text.toString()
        orderModel.feeType = orderType
        orderModel.isConfirmed = confirm
        if (orderModel.feeItems == null) {
            orderModel.feeItems = arrayListOf()
        }
        // Only one fee item is handled: an existing record's first item is reused and updated,
        // otherwise a new FeeModel is created, and the contains check keeps a reused item from
        // being added twice.
        var feeModel = FeeResponseModel.FeeModel()
        if ((mOrderModel?.feeItems?.size ?: 0) > 0) {
            feeModel = mOrderModel?.feeItems?.get(0) ?: FeeResponseModel.FeeModel()
        }
        feeModel.amount = money
        // Subject fields change only when a subject was picked, so an unchanged existing record
        // keeps the faName and faCode it had.
        if (mSelectedSubjectMap.isNotEmpty()) {
            feeModel.faName = mSelectedSubjectMap[orderType]?.name
            feeModel.faCode = mSelectedSubjectMap[orderType]?.code
        }
        if (orderModel.feeItems?.contains(feeModel) == false) {
            orderModel.feeItems?.add(feeModel)
        }

        return orderModel
    }
}
