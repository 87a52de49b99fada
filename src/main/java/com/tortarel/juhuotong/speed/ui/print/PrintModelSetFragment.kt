/*
 * Loads the print settings for one print type and printer from PrintApi, shows them in this
 * screen's views, lets the user change them, and saves them back. The request model passed in
 * through setRequestModel decides what is loaded and which rows are shown. A load fills
 * mPrintSettingModel and a deep copy kept for reset, then bindData writes the model into the
 * views. User choices go only into views and view tags until commit, when fillData reads them back
 * into the model before saving. View tags carry state: mModelText holds the chosen template ptId
 * and mTvProductDetailsForm holds the chosen table option Int. The per-template maps are filled
 * asynchronously by getPrintSortType.
 */
package com.tortarel.juhuotong.speed.ui.print

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.request.PrintConfigRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.CloudTemplateModel
import com.tortarel.jht.midappfeaturesmodule.model.response.OptionModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PrintSettingNewModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PrintSettingResponseModel
import com.tortarel.jht.midappfeaturesmodule.model.response.print.TableOptionsModel
import com.tortarel.jht.midappfeaturesmodule.netservice.PrintApi
import com.tortarel.jht.midappfeaturesmodule.ui.ScanActivity
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.InputDialog
import com.tortarel.juhuotong.speed.dialog.PrintQrSetDialog
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import io.reactivex.rxjava3.functions.Consumer

class PrintModelSetFragment : BaseFragment() {
    /**
     * Inflated once and reused across onCreateView calls, so initView and initListener attach
     * listeners only once.
     */
    private var mRootView: View? = null
    private var mColSpanGroup: RadioGroup? = null
    private var mCellLayout: View? = null
    private var mCopiesGroup: RadioGroup? = null
    private var mPaperText: TextView? = null
    private var mModelText: TextView? = null

    private var mResetBtn: View? = null
    private var mCommitBtn: View? = null

    var mSortText: TextView? = null//打印排序
    var mGoodsCombineText: TextView? = null//组合装商品
    private var mRemarkText: TextView? = null//备注内容
    var mDataShowText: TextView?=null
    private var mQrSetText: TextView?=null

    /**
     * The "from" argument, or an empty string when it is missing; it is compared with a fixed
     * label and with PrintTypeEnum tags to hide rows.
     */
    private val mPutFrom by lazy{
        arguments?.getString("from")?:""
    }
    private var mChoosePaperBtn: View? = null
    private var mChooseModelBtn: View? = null
    private var mChooseCombineBtn: View? = null
    private var mDataShowBtn: View? = null
    private var mSortBtn: View? = null
    private var mRemarkBtn: View? = null
    private var mQrSetBtn: View? = null
    private var mSupperLayout:View? = null
    private var mLockBtn:View? = null
    private var mPrintCopiesLl: LinearLayout? = null

    private var mOrderHeaderEdit:EditText? = null

    /**
     * Working model that the user edits; it stays null until the first load answers, and most
     * actions start a load instead of acting while it is null.
     */
    private var mPrintSettingModel: PrintSettingResponseModel? = null
    /**
     * Independent copy made by a JSON round trip of the load result, so edits to the working model
     * never reach it; reset restores from it.
     */
    private var mCachePrintSettingModel: PrintSettingResponseModel? = null
    /**
     * Describes what to load (type, printerId, company level, share); it stays a blank request
     * until setRequestModel replaces it.
     */
    private var mGetRequestModel: PrintConfigRequestModel = PrintConfigRequestModel()
    var remarkDialog: InputDialog? = null

    /**
     * Choices for the "数据项显示" picker, replaced by every getPrintSortType response.
     */
    private var mDataShowList:ArrayList<String>? = null


    private var mLlProductDetailsForm: LinearLayout? = null  //商品明细表格所在的布局
    private var mTvProductDetailsForm: TextView? = null  //商品明细表的文本显示

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // First call inflates and wires the views; later calls detach the cached view from its old
        // parent, since Android throws when adding a view that already has a parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(
                R.layout.fragment_print_setting,
                container,
                false
            )
            initView()
            initListener()

        } else {
            (mRootView?.parent as? ViewGroup)?.apply {
                removeView(mRootView)
            }
        }
        return mRootView
    }

    /**
     * Must be called before the delayed task in onLazyLoad runs, because both the row visibility
     * and the load read this model.
     */
    fun setRequestModel(requestModel: PrintConfigRequestModel) {
        mGetRequestModel = requestModel
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // Runs the visibility setup and the first load on this thread's Looper 100 ms after lazy
        // load.
        Handler().postDelayed({
            setDifferentVisible()
            getPrinterConfig()

        }, 100)
    }

    private fun initView() {
        mPrintCopiesLl = mRootView?.findViewById(R.id.print_copies_ll)
        mCopiesGroup = mRootView?.findViewById(R.id.group_copies)
        mColSpanGroup = mRootView?.findViewById(R.id.group_cells)
        mCellLayout = mRootView?.findViewById(R.id.layout_cell)
        mPaperText = mRootView?.findViewById(R.id.tv_paper)
        mModelText = mRootView?.findViewById(R.id.tv_model)
        mSortText = mRootView?.findViewById(R.id.tv_sort)

        mLlProductDetailsForm = mRootView?.findViewById(R.id.ll_product_details_form)
        mTvProductDetailsForm = mRootView?.findViewById(R.id.tv_product_details_form)

        mGoodsCombineText = mRootView?.findViewById(R.id.tv_combine_goods)
        mRemarkText = mRootView?.findViewById(R.id.tv_remark)
        mDataShowText = mRootView?.findViewById(R.id.tv_data_show)
        mQrSetText = mRootView?.findViewById(R.id.tv_qr_set)
        mResetBtn = mRootView?.findViewById(R.id.btn_reset)
        mCommitBtn = mRootView?.findViewById(R.id.btn_commit)
        mSupperLayout = mRootView?.findViewById(R.id.layout_supper)
        mLockBtn = mRootView?.findViewById(R.id.layout_lock)
        mOrderHeaderEdit = mRootView?.findViewById(R.id.ed_order_header)

        // When opened from that source, the print copies row is hidden.
        if(mPutFrom == "df分享电子小票") {
            mPrintCopiesLl?.setNewVisibility(View.GONE)
        }

        mLockBtn?.setOnClickListener {
            VersionDetailManager.gotoVersionDetailActivity(activity,"自定义打印模板")
        }
        mChoosePaperBtn = mRootView?.findViewById(R.id.btn_choose_paper)
        mChooseModelBtn = mRootView?.findViewById(R.id.btn_choose_model)
        mChooseCombineBtn = mRootView?.findViewById(R.id.btn_choose_combine)
        mDataShowBtn = mRootView?.findViewById(R.id.btn_data_show)
        mSortBtn = mRootView?.findViewById(R.id.btn_choose_sort)
        mRemarkBtn = mRootView?.findViewById(R.id.btn_set_remark)
        mQrSetBtn = mRootView?.findViewById(R.id.btn_qr_set)

        // Every picker row shares onItemClick, which dispatches on the clicked view's tag string.
        mChooseCombineBtn?.setOnClickListener { onItemClick(it) }
        mChoosePaperBtn?.setOnClickListener { onItemClick(it) }
        mChooseModelBtn?.setOnClickListener { onItemClick(it) }
        mDataShowBtn?.setOnClickListener { onItemClick(it) }
        mSortBtn?.setOnClickListener { onItemClick(it) }
        mLlProductDetailsForm?.setOnClickListener { onItemClick(it) }
        mRemarkBtn?.setOnClickListener { onItemClick(it) }
        mQrSetBtn?.setOnClickListener { onItemClick(it) }
        // Caps the header title at 20 characters while the field has focus. Deleting inside
        // afterTextChanged fires the watcher again, so pasting 25 characters removes index 20
        // repeatedly until 20 remain. Text set by bindData while the field is unfocused is not
        // trimmed.
        mOrderHeaderEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if(mOrderHeaderEdit?.isFocused == true && s.toString().length>20 && s != null) {
                    s.delete(20,21)

                }
            }

        })

    }

    /**
     * Row visibility by request type. The supper layout and lock row are hidden first and shown
     * again only by the two later branches. For tags, only the column layout is shown. For sale,
     * in/out and sale summary types, exactly one of supper layout or lock row shows, depending on
     * the free-version flag.
     */
    private fun setDifferentVisible() {
        mSupperLayout?.setVisibility(View.GONE)
        mLockBtn?.setVisibility(View.GONE)
        // The combine-goods row shows only for in/out orders and handover printing.
        mChooseCombineBtn?.setVisibility(if (mGetRequestModel.type == PrintTypeEnum.INOUT_ORDER.tag || mGetRequestModel.type == PrintTypeEnum.PRINT_HANDOVER.tag) View.VISIBLE else View.GONE)
        when (mGetRequestModel.type) {
            PrintTypeEnum.TAGS.tag -> {
                mCellLayout?.setVisibility(View.VISIBLE)
            }
            PrintTypeEnum.SALE.tag, PrintTypeEnum.INOUT_ORDER.tag  ,PrintTypeEnum.SALEORDERSUMMARY.tag->  {
                mSupperLayout?.setVisibility(if(!UserConfigManager.getVersionIsFree()) View.VISIBLE else View.GONE)
                mLockBtn?.setVisibility(if(UserConfigManager.getVersionIsFree()) View.VISIBLE else View.GONE)
            }
            else -> {
                val isVersionFree = UserConfigManager.getVersionIsFree()
                // False when the "from" argument equals one of these three tags; in that case both
                // the supper layout and the lock row stay hidden.
                val businessData =
                    mPutFrom != PrintTypeEnum.PRINT_SETTLE_BILL.tag && mPutFrom != PrintTypeEnum.PURCHASERP2DSKUSN.tag && mPutFrom != PrintTypeEnum.PRINT_GOODSHAND.tag
                mSupperLayout?.setVisibility(if(!isVersionFree && businessData) View.VISIBLE else View.GONE)
                mLockBtn?.setVisibility(if(isVersionFree && businessData) View.VISIBLE else View.GONE)
                // Types that fall to this branch also lose the data-show, sort and QR rows.
                mDataShowBtn?.setVisibility(View.GONE)
                mSortBtn?.setVisibility(View.GONE)
                mQrSetBtn?.setVisibility(View.GONE)

            }
        }
    }

    private fun initListener() {
        // Fires whenever the template text changes, from bindData or from doChooseModel. Both
        // callers set the ptId tag before the text, so the tag already holds the new template
        // here.
        mModelText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(s: Editable?) {
                val ptId = mModelText?.getTag()
                ptId?.let {
                    // The tag must be a String; bindData and doChooseModel both store String
                    // ptIds.
                    val ctpModel = getCtpModel(it as String)
                    val ptId = ctpModel?.ptId?:""
                    val show = getIsShowDataCrossItem(ptId)
                    mDataShowBtn?.setVisibility(if(show) View.VISIBLE else View.GONE)
                    // Any cross template forces the sort label to "按款式排序". A later
                    // getPrintSortType response with isShouldShowLastSort may replace it.
                    val isSort = ctpModel?.let { it1 -> getIsSortCrossItem(it1) }?:false
                    if(isSort){
                        mSortText?.setText("按款式排序")
                    }
                }


            }
        })
        // Reset makes a fresh copy from the cache each time, so repeated resets all return to the
        // loaded state. If nothing has loaded yet, it reloads instead.
        mResetBtn?.setOnClickListener {
            if (mPrintSettingModel != null) {
                mPrintSettingModel =
                    JSON.parseObject(
                        JSON.toJSONString(mCachePrintSettingModel),
                        PrintSettingResponseModel::class.java
                    )
                bindData()
            } else {
                getPrinterConfig()
            }
        }
        mCommitBtn?.setOnClickListener {
            saveFastPrintConfig()
        }
    }

    /**
     * Copies the template, copies, paper, title, remark, QR and table settings from a
     * company-level model into the loaded one. Other fields such as printerId, cloud templates and
     * paper sizes are kept. Missing booleans become false, tableOption becomes 0 and tableOptions
     * becomes an empty list. A null argument does nothing. If nothing has loaded yet, it only
     * starts a load and ignores the argument.
     */
    fun useCompanyModel(mCompanyPrintModel: PrintSettingResponseModel?){
        if (mPrintSettingModel == null) {
            getPrinterConfig()

        }else if (mCompanyPrintModel != null) {
            val selected = mCompanyPrintModel.selected
            // Assignments through a null selected or options object on the current model are
            // skipped by the safe calls.
            mPrintSettingModel?.selected?.copies = selected?.copies
            mPrintSettingModel?.selected?.colSpan = selected?.colSpan
            mPrintSettingModel?.selected?.paperSize = selected?.paperSize
            mPrintSettingModel?.selected?.templateType = selected?.templateType
            mPrintSettingModel?.selected?.templateName = selected?.templateName
            mPrintSettingModel?.selected?.ptId = selected?.ptId
            mPrintSettingModel?.selected?.remark = selected?.remark
            mPrintSettingModel?.options?.titleName = mCompanyPrintModel.options?.titleName
            mPrintSettingModel?.options?.titleType = mCompanyPrintModel.options?.titleType
            mPrintSettingModel?.options?.titleValue = mCompanyPrintModel.options?.titleValue
            mPrintSettingModel?.options?.remark = mCompanyPrintModel.options?.remark
            mPrintSettingModel?.options?.showOption = mCompanyPrintModel.options?.showOption
            mPrintSettingModel?.options?.qrCode1 = mCompanyPrintModel.options?.qrCode1
            mPrintSettingModel?.options?.qrCode2 = mCompanyPrintModel.options?.qrCode2
            mPrintSettingModel?.options?.qrCode3 = mCompanyPrintModel.options?.qrCode3
            mPrintSettingModel?.options?.isShowPayQrcode = mCompanyPrintModel.options?.isShowPayQrcode?:false
            mPrintSettingModel?.options?.lQrcodeImgUrl = mCompanyPrintModel.options?.lQrcodeImgUrl
            mPrintSettingModel?.options?.mQrcodeImgUrl = mCompanyPrintModel.options?.mQrcodeImgUrl
            mPrintSettingModel?.options?.isSplitCombineSku = mCompanyPrintModel.options?.isSplitCombineSku?:false
            mPrintSettingModel?.options?.isShowPurchaserQrcode = mCompanyPrintModel.options?.isShowPurchaserQrcode?:false
            mPrintSettingModel?.options?.tableOption = mCompanyPrintModel.options?.tableOption?:0
            mPrintSettingModel?.options?.tableOptions = mCompanyPrintModel.options?.tableOptions?: arrayListOf()
            if (mPrintSettingModel != null) {
                bindData()
            }
        }
    }

    /**
     * Loads the settings for mGetRequestModel. A null result becomes an empty model, and printerId
     * is stamped on the model, selected and options before the copy is cached, so a reset keeps
     * the printer.
     */
    private fun getPrinterConfig() {
        showProgress()


        PrintApi.loadFastPrintConfig(mGetRequestModel, object :
            OkHttpCallback<PrintSettingResponseModel>() {
            override fun onResponse(resultCode: Int, result: PrintSettingResponseModel?, id: Int) {
                dismissProgress()
                mPrintSettingModel = result
                if (mPrintSettingModel == null) {
                    mPrintSettingModel = PrintSettingResponseModel()
                }
                mPrintSettingModel?.printerId = mGetRequestModel.printerId
                mPrintSettingModel?.selected?.printerId = mGetRequestModel.printerId
                mPrintSettingModel?.options?.printerId = mGetRequestModel.printerId
                // Copies the raw result, which is the same object as the working model, so the
                // cache includes the stamped printerId.
                mCachePrintSettingModel =
                    JSON.parseObject(
                        JSON.toJSONString(result),
                        PrintSettingResponseModel::class.java
                    )

                if (mPrintSettingModel != null) {
                    bindData()
                }
            }

            override fun onError(
                resultCode: Int,
                msg: String?,
                id: Int,
                request: OkHttpRequest?
            ) {
                super.onError(resultCode, msg, id, request)
                dismissProgress()
                JhtDialog.showError(activity, msg)

            }


        })


    }

    /**
     * Reverse of bindData: reads the current views into the model just before saving, creating
     * selected and options when absent. Copies is "2" only when the double radio is checked, and
     * colSpan is written only for tags. The template type and name come from the cloud template
     * whose ptId is in the model text tag, and are null when none matches.
     */
    private fun fillData() {
        if (mPrintSettingModel == null) return
        mPrintSettingModel!!.isCompanyLevel = mGetRequestModel.isCompanyLevel
        mPrintSettingModel!!.isShare = mGetRequestModel.isShare
        if (mPrintSettingModel!!.selected == null) {
            mPrintSettingModel!!.selected = PrintSettingNewModel()
        }
        // selected is non-null here because of the check just above.
        mPrintSettingModel!!.selected.apply {
            type = mGetRequestModel.type
            copies = if (mCopiesGroup?.getCheckedRadioButtonId() == R.id.radio_double)
                "2"
            else
                "1"
        }

        if (mGetRequestModel.type == PrintTypeEnum.TAGS.tag) {
            mPrintSettingModel!!.selected.colSpan = if (mColSpanGroup?.getCheckedRadioButtonId() == R.id.radio_double_cell)
                "2"
            else
                "1"
        }
        mPrintSettingModel!!.selected.paperSize = mPaperText?.getText().toString()

        // Empty when no template was ever chosen; getCtpModel then usually finds nothing.
        val ptId = (mModelText?.tag ?: "") as String

        val cloudTemModel = getCtpModel(ptId)

        mPrintSettingModel!!.selected.templateType = cloudTemModel?.templateType
        mPrintSettingModel!!.selected.templateName = cloudTemModel?.tip
        mPrintSettingModel!!.selected.ptId = ptId

        if(mPrintSettingModel?.options == null){
            mPrintSettingModel!!.options = OptionModel()
        }
        mPrintSettingModel?.options?.apply {
            type = mGetRequestModel.type
            sort = mSortText?.text.toString()
            // True only for the exact split label; any other text, including empty, saves false.
            isSplitCombineSku = mGoodsCombineText?.text?.toString() == "拆分成子商品打印"
            titleName = mOrderHeaderEdit?.text.toString()
            titleName = mOrderHeaderEdit?.text.toString()
            remark = mRemarkText?.text.toString()
            // Mirrors bindData: the "show empty columns" label saves "0", and every other text
            // saves "1".
            showOption = if (mDataShowText?.text?.toString() == "交叉打印显示空尺码列")  "0" else "1"
            // The table option is written only for the two sales template types, taken from the
            // Int tag and defaulting to 0.
            if(isNetTableOption(cloudTemModel?.templateType)){
                tableOption= mTvProductDetailsForm?.tag as? Int ?:0
            }
        }
    }

    /**
     * Writes the model into the views. Missing copies or colSpan select the single radios. The
     * template title prefers the cloud template tip, then the stored name, then an empty string.
     * The ptId tag is set before the text so the template watcher sees it.
     */
    private fun bindData() {
        val selected = mPrintSettingModel?.selected
        mCopiesGroup?.check(if (selected?.copies == "2") R.id.radio_double else R.id.radio_single)
        mColSpanGroup?.check(if (selected?.colSpan == "2") R.id.radio_double_cell else R.id.radio_single_cell)
        val ptId = selected?.ptId?:""
        val cloudTemModel = getCtpModel(ptId)
        mModelText?.setTag(ptId)
        mModelText?.text = cloudTemModel?.tip ?: selected?.templateName ?: ""
        // Passes false so the async response refreshes the sort list, data-show list and table
        // options without overwriting the sort text bound below.
        cloudTemModel?.let { getPrintSortType(it.templateType, false) }
        val show = getIsShowDataCrossItem(ptId)
        mDataShowBtn?.setVisibility(if(show) View.VISIBLE else View.GONE)
        mPaperText?.text = selected?.paperSize ?: ""
        val options =mPrintSettingModel?.options
        mSortText?.text = options?.sort ?: ""
        // Only an explicit false shows the combine label; null options or a true flag show the
        // split label, which fillData then saves as true.
        mGoodsCombineText?.text = if(options?.isSplitCombineSku == false) "按组合装商品打印" else "拆分成子商品打印"
        mRemarkText?.text = options?.remark ?: ""
        mOrderHeaderEdit?.setText(options?.titleName ?: "")
        // showOption "1" shows the hide label; any other value, including null, shows the show
        // label.
        mDataShowText?.text = if(options?.showOption == "1") "交叉打印隐藏空尺码列" else "交叉打印显示空尺码列"

        bindQrData()
    }

    /**
     * Counts the configured QR codes. Each of the three slots counts once when its content is
     * non-empty, and slot 2 also counts when empty but the purchaser QR flag is on. Example: slot
     * 1 set, slot 2 empty with the flag true, slot 3 empty gives 2, shown as "已设置2个二维码". Zero
     * clears the text.
     */
    private fun bindQrData() {

        var qrCount: Int = 0
        if (StringUtil.isNotEmpty(mPrintSettingModel?.options?.qrCode1?.content)) {
            qrCount++
        }
        if (StringUtil.isNotEmpty(mPrintSettingModel?.options?.qrCode2?.content)) {
            qrCount++
        } else {
            if (mPrintSettingModel?.options?.isShowPurchaserQrcode == true) {
                qrCount++
            }
        }
        if (StringUtil.isNotEmpty(mPrintSettingModel?.options?.qrCode3?.content)) {
            qrCount++
        }

        if (qrCount != 0) {
            mQrSetText?.setText("已设置" + qrCount + "个二维码")
        } else {
            mQrSetText?.setText("")
        }
    }

    /**
     * While nothing has loaded, a click only starts a load. Other tags get a list from
     * getItemList, which is empty for tags it does not handle.
     */
    fun onItemClick(v: View) {
        if (mPrintSettingModel == null) {
            getPrinterConfig()
            return
        }
        val model = v.tag.toString()
        when (v.tag.toString()) {
            "二维码" -> showQrSetDialog()
            "自定义内容" -> showRemarkDialog()
            "商品明细表格" -> clickProductDetailsForm()
            else -> showDFMore(model, getItemList(model))
        }

    }

    /**
     * Needs a chosen template and an entry in mProductDetailsMap for its type. That map is filled
     * only after a getPrintSortType response, so before then the same toast appears. Item ids are
     * tableOption numbers as strings, parsed back to Int in updateProductDetailsForm.
     */
    private  fun clickProductDetailsForm() {
        if (mPrintSettingModel == null) {
            getPrinterConfig()
            return
        }
        val ptId = (mModelText?.tag ?: "") as String
        val model = getCtpModel(ptId)
        if(model == null){
            showToast("请先选择模版")
            return
        }
        val templateType = model.templateType
        val list = mProductDetailsMap[templateType]
        if (!list.isNullOrEmpty()) {
            val tempList =
                list.map {
                    DFModelBeanImpl(it.tableOptionName, it.tableOption.toString())
                } as ArrayList<DFModelBeanImpl>
            DFModelBottom.show(
                childFragmentManager,
                "商品明细表格",
                ArrayList(tempList),
                object : DFModelBottom.Callback<DFModelBeanImpl> {
                    override fun onItemClick(more: DFModelBeanImpl) {
                        updateProductDetailsForm(templateType,more)
                    }

                }
            )
        } else {
            showToast("请先选择模版")
        }
    }

    /**
     * Empty keys or lists are ignored, so an earlier non-empty entry for the type is kept.
     */
    private fun saveProductDetailsMap(key:String,values: ArrayList<TableOptionsModel>?){
        if (key.isNotEmpty()&& !values.isNullOrEmpty()) {
            mProductDetailsMap[key]=values
        }
    }

    /**
     * The table row is shown only for "销售单" and "销售单/按款"; other types hide it and reset the text
     * and the Int tag 0. With no picked item, the saved tableOptionStr and tableOption are shown
     * when the model has table options, otherwise the row is cleared. The text must be non-empty
     * to pass saveFastPrintConfig, and the tag is what fillData saves.
     */
    private fun updateProductDetailsForm(templateType:String?,impl:DFModelBeanImpl?=null){
        if(templateType.isNullOrEmpty() ||  (templateType != "销售单" && templateType != "销售单/按款") ){

            mLlProductDetailsForm?.setNewVisibility(View.GONE)
            mTvProductDetailsForm?.text=""
            mTvProductDetailsForm?.tag=0

        }else{
            mLlProductDetailsForm?.setNewVisibility(View.VISIBLE)
            if(impl == null){
                val productDetailsForms: ArrayList<TableOptionsModel>? = mPrintSettingModel?.options?.tableOptions
                if (!productDetailsForms.isNullOrEmpty()) {
                    mTvProductDetailsForm?.text = mPrintSettingModel?.options?.tableOptionStr?:""
                    mTvProductDetailsForm?.tag = mPrintSettingModel?.options?.tableOption?:0
                } else {
                    mTvProductDetailsForm?.text =  ""
                    mTvProductDetailsForm?.tag=0
                }
            }else{
                mTvProductDetailsForm?.text=impl.name
                mTvProductDetailsForm?.tag = impl.id.parseInt()
            }

        }

    }

    //自定义内容
    private fun showRemarkDialog() {
        // Drops focus from the header field, so its length watcher stops trimming while the dialog
        // is open.
        mOrderHeaderEdit?.clearFocus()
        // Created once with a listener that writes into the remark text; with no activity no
        // dialog is made. The current remark is put in after every show.
        if (remarkDialog == null) {
            remarkDialog = activity?.let { InputDialog(it) }
            remarkDialog?.setOnCommitListener { _, text ->
                mRemarkText?.text = text
            }
        }
        remarkDialog?.show()
        remarkDialog?.setInputText(mRemarkText?.text.toString())
    }

    private var printQrDialog: PrintQrSetDialog? = null
    /**
     * The dialog is created once. The "选择图片" flag opens ScanActivity from this fragment, so the
     * scan result returns to onActivityResult here. Any other flag replaces the whole options
     * object with the dialog's model and recounts the QR codes.
     */
    private fun showQrSetDialog() {
        mOrderHeaderEdit?.clearFocus()
        if (printQrDialog == null) {
            printQrDialog = activity?.let { PrintQrSetDialog(it) }
            printQrDialog?.setOnCommitListener { model, flag ->
                if (flag == "选择图片") {
                   ScanActivity.startActivity(this,"请扫描自定义二维码")
                } else {
                    mPrintSettingModel?.options = model as OptionModel?
                    bindQrData()
                }

            }
        }
        printQrDialog?.show()
        // Each show rebinds the dialog to the current options and tells it whether the request
        // type is SALE.
        printQrDialog?.bindData(mPrintSettingModel?.options, isSaleOrder())
    }

    private fun isSaleOrder(): Boolean {
        // True only when the request type equals the SALE tag.
        return mGetRequestModel.type.equals(PrintTypeEnum.SALE.tag)
    }

    /**
     * Returns true only when type is "销售单" or "销售单/按款"; a null or empty type returns false on
     * every path.
     */
    private fun isNetTableOption(type:String? = null): Boolean {
        if (type.isNullOrEmpty()) {
            val ptId = (mModelText?.tag ?: "") as String
            val cloudTemModel = getCtpModel(ptId)
            if (cloudTemModel == null) {
                return false
            }
        }
        return !type.isNullOrEmpty() && (type == "销售单" || type == "销售单/按款")
    }


    /**
     * After a paper change, applies the first cloud template with that paper size as if the user
     * had chosen it. When none matches, the previous template stays selected.
     */
    private fun doResetPaperModel() {
        val paper = mPaperText?.getText().toString()
        val model = mPrintSettingModel?.cloudTemplates?.firstOrNull {
            it.paperSize == paper
        }
        model?.apply {
            doChooseModel(DFModelBeanImpl(tip, ptId, model = templateType))
        }
    }

    /**
     * Sort labels keyed by template type, filled by getPrintSortType and read by the "排序方式"
     * picker; entries are overwritten and never removed.
     */
    private val mSortMap = HashMap<String,ArrayList<String>>()
    /**
     * Product table choices keyed by template type, filled through saveProductDetailsMap.
     */
    private val mProductDetailsMap = HashMap<String,ArrayList<TableOptionsModel>>()

    /**
     * Builds the picker entries for a title, and an empty list when nothing has loaded or the
     * title is not handled. Templates are limited to those matching the current paper text. Paper
     * ids are index strings, and only their names are used later.
     */
    private fun getItemList(more: String): ArrayList<DFModelBeanImpl> {
        val list = ArrayList<DFModelBeanImpl>()

        mPrintSettingModel?.also {
            when (more) {
                "模板选择" -> {
                    val paper = mPaperText?.getText().toString()
                    mPrintSettingModel?.cloudTemplates?.forEach {
                        if (it.paperSize == paper) {
                            list.add(DFModelBeanImpl(it.tip, it.ptId, model = it.templateType))
                        }
                    }
                }
                "纸张选择" -> {
                    mPrintSettingModel?.paperSizes?.forEachIndexed { index, size ->
                        list.add(DFModelBeanImpl(size, "$index"))
                    }
                }

                "排序方式" -> {
                    val ptId = mModelText?.tag
                    ptId?.let {
                        val ctpModel = getCtpModel(it as String)
                        // With no matching template the key is null, which finds nothing, and the
                        // sort picker opens empty. The same happens before a response has cached
                        // this template type.
                        mSortMap[ctpModel?.templateType]?.forEach {
                            list.add(DFModelBeanImpl(it,it))
                        }
                    }

                }
                "数据项显示"->{
                    mDataShowList?.forEach {
                        list.add(DFModelBeanImpl(it, it))
                    }
                }
                "组合装商品"->{
                    list.add(DFModelBeanImpl("拆分成子商品打印", "拆分成子商品打印"))
                    list.add(DFModelBeanImpl("按组合装商品打印", "按组合装商品打印"))
                }
            }
        }

        return list
    }

    /**
     * The template picker is blocked until a paper is chosen, since its list is filtered by paper.
     * The callback routes on the same title strings, and unknown titles do nothing.
     */
    private fun showDFMore(title: String, list: ArrayList<DFModelBeanImpl>) {
        mOrderHeaderEdit?.clearFocus()
        if(title == "模板选择"){
            if(StringUtil.isEmpty(mPaperText?.getText().toString())){
                ToastUtil.getInstance().showToast("请选择纸张")
                return
            }

        }
        fragmentManager?.let {
            DFModelBottom.show(it, title, list, object : DFModelBottom.Callback<DFModelBeanImpl> {
                override fun onItemClick(more: DFModelBeanImpl) {
                    when (title) {
                        CHOOSE_PAPER -> doChoosePaper(more)
                        CHOOSE_MODEL -> doChooseModel(more)
                        SORT_TYPE -> mSortText?.text = more.name
                        SHOW_DATA -> mDataShowText?.text = more.name
                        COMBINE_GOODS -> mGoodsCombineText?.text = more.name
                    }
                }
            })
        }
    }
    /**
     * The new paper name is written and a template with that paper size is chosen automatically.
     */
    fun doChoosePaper(more: DFModelBeanImpl) {
        val newPaper = more.name
        if(mPaperText?.getText() != newPaper) {
            mPaperText?.setText(newPaper)
            doResetPaperModel()
        }
    }
    /**
     * The tag is set before the text so the template watcher sees the new ptId. The model field
     * must hold the String template type, or the cast throws. Passing true restores the sort and
     * data-show labels saved for this template type, or the defaults.
     */
    fun doChooseModel(more: DFModelBeanImpl) {
        mModelText?.setTag(more.id)
        mModelText?.setText(more.name)
        val templateType = more.model as String
        getPrintSortType(templateType, true)
    }

    /**
     * True only when the template type contains "/交叉1" and the request type is SALE or
     * INOUT_ORDER; an unknown ptId gives false.
     */
    private fun getIsShowDataCrossItem(ptId: String): Boolean {
        val model = getCtpModel(ptId)
        var show  = false
        val type = model?.templateType

        if(type?.contains(CROSS1) == true) {//交叉类型
            if(mGetRequestModel.type == PrintTypeEnum.SALE.tag || mGetRequestModel.type == PrintTypeEnum.INOUT_ORDER.tag){
                show = true
            }
        }
        return show
    }

    /**
     * "/交叉1" and "/交叉2" both contain "/交叉", so the first test alone decides the result; a null
     * type gives false.
     */
    private fun getIsSortCrossItem(model: CloudTemplateModel): Boolean {
        return model.templateType?.contains(CROSS) == true ||
                model.templateType?.contains(CROSS1) == true ||
                model.templateType?.contains(CROSS2) == true
    }

    /**
     * First cloud template with the given ptId, or null when nothing has loaded or nothing
     * matches.
     */
    private fun getCtpModel(ptId: String?): CloudTemplateModel? {
        return mPrintSettingModel?.cloudTemplates?.firstOrNull {
            it.ptId == ptId
        }
    }


    /**
     * Only an OK result for the scan request code is used; the scanned text goes to the QR dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == ScanActivity.REQUEST_CODE_SCAN) {
            val bundle = data!!.getStringExtra("text")
            printQrDialog?.setQrImg(bundle)
        }
    }

    /**
     * Order matters. First the loaded check, then sales templates must have a product table
     * chosen. fillData copies the views into the model, and only after that is the paper checked,
     * because paperSize is read from the view. On success the host activity gets RESULT_OK and
     * finishes; on error the screen stays open.
     */
    private fun saveFastPrintConfig() {
        if (mPrintSettingModel == null) {
            getPrinterConfig()
            return
        }
        if (isNetTableOption(getCtpModel((mModelText?.tag ?: "") as String)?.templateType)) {
            if(mTvProductDetailsForm?.text.isNullOrEmpty() ){
                ToastUtil.getInstance().showToast("请选择商品明细表格")
                return
            }
        }

        fillData()

        if (StringUtil.isEmpty(mPrintSettingModel?.selected?.paperSize)) {
            ToastUtil.getInstance().showToast("请选择纸张")
            return
        }
        showProgress()
        // Non-null here: it was checked at the start and fillData never clears it.
        PrintApi.saveFastPrintConfig(mPrintSettingModel!!, object : OkHttpCallback<String>() {
            override fun onResponse(resultCode: Int, result: String?, id: Int) {
                dismissProgress()
                ToastUtil.getInstance().showToast("设置成功")
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }

            override fun onError(
                resultCode: Int,
                msg: String?,
                id: Int,
                request: OkHttpRequest?
            ) {
                super.onError(resultCode, msg, id, request)
                dismissProgress()
                JhtDialog.showError(activity, msg)
            }


        })

    }

    /**
     * Fetches, for one template type, a map with "sortList", "dataShowList" and
     * "tableOptionsList", disposed with the view lifecycle. The sort list is cached in mSortMap.
     * With isShouldShowLastSort, a saved sortOption for this template type sets the sort and
     * data-show labels, with the last match winning. If none matches, the first sort entry and the
     * hide label are used.
     */
    @SuppressLint("CheckResult")
    private fun getPrintSortType(templateType: String, isShouldShowLastSort: Boolean) {
        showProgress()

        val bool =isNetTableOption(templateType)
        val observable = PrintApi.getPrintSetData(templateType,bool)
        observable.autoDispose2MainE(viewLifecycleOwner)
            .subscribe(Consumer {
                dismissProgress()
                var sortList = it["sortList"]
                if (sortList!=null) {
                    sortList = sortList as ArrayList<String>
                    mSortMap[templateType] = sortList
                    if(isShouldShowLastSort){

                        var isSetSort = false
                        val printSettingModel = mPrintSettingModel
                        val options = printSettingModel?.options
                        val sortOptions = options?.sortOptions
                        if(printSettingModel != null && options != null && sortOptions != null){
                            for (sortOption in sortOptions) {
                                if (templateType == sortOption.templateType) {
                                    mSortText?.setText(sortOption.sort)//排序设置了选择新模版对应之前模版的排序
                                    mDataShowText?.text = if (sortOption.showOption == "1") "交叉打印隐藏空尺码列" else "交叉打印显示空尺码列"
                                    isSetSort =true
                                }
                            }
                        }

                        if(!isSetSort) {
                            mSortText?.setText(sortList[0])//不包含选择新模版对应之前模版的排序
                            mDataShowText?.text = "交叉打印隐藏空尺码列"
                        }
                    }

                }

                sortList = it["dataShowList"]
                val dataShowList = sortList as? ArrayList<String>
                // The data-show row is shown only when the response has a non-empty list, which
                // overrides the earlier decision from the template watcher.
                mDataShowBtn?.setVisibility(if((dataShowList?.isNotEmpty()) == true)View.VISIBLE else View.GONE)
                mDataShowList = dataShowList
                //保存商品明细表格数据
                val tableOptionsList = it["tableOptionsList"]
                if(tableOptionsList != null){
                    val list = tableOptionsList as ArrayList<TableOptionsModel>
                    saveProductDetailsMap(templateType,list)
                    // The table option shown is chosen in this order: the current tag, else the
                    // model's saved option, else the first entry. Example: tag 0, saved option 3,
                    // list options 1 and 2 gives no match, so option 1 is shown.
                    var showOption = mTvProductDetailsForm?.tag as? Int ?:0
                    if(showOption == 0){
                        showOption = mPrintSettingModel?.options?.tableOption?:0
                    }
                    var tableOption = list.firstOrNull {
                        it.tableOption==showOption
                    }
                    if(tableOption == null){
                        tableOption = list.first()
                    }
                    updateProductDetailsForm(templateType,DFModelBeanImpl(tableOption.tableOptionName,tableOption.tableOption.toString()))
                }else{
                    // When the response has no table options, the row falls back to the saved
                    // model values or is hidden for non-sales types.
                    updateProductDetailsForm(templateType)
                }
            }, Consumer { it ->
                DialogJst.stopLoading()
                JhtDialog.showError(activity, it.message)
            })
    }

    /**
     * The title constants double as picker titles and dispatch keys in showDFMore, so they must
     * equal the literal titles used in onItemClick and getItemList.
     */
    companion object {
        private const val CHOOSE_PAPER = "纸张选择"
        private const val CHOOSE_MODEL = "模板选择"
        private const val SORT_TYPE = "排序方式"
        private const val SORT_TYPE_GOODS = "按商品明细排序"
        private const val SORT_TYPE_BIN = "按仓位排序"
        private const val SORT_TYPE_ORDER = "按下单顺序排序"
        private const val SORT_TYPE_IID = "按款式排序"
        private const val CROSS = "/交叉"
        private const val CROSS1 = "/交叉1"
        private const val CROSS2 = "/交叉2"
        private const val SELF_CONTENT = "自定义内容"
        private const val COMBINE_GOODS = "组合装商品"
        private const val SHOW_DATA = "数据项显示"
        private const val QR_CODE = "二维码"
        private const val PRODUCT_DETAILS_FORM ="商品明细表格"

        private const val REQUEST_CODE_PRINT_SETTING = 1001

        private const val TEXT_CROSS_HIDE = "交叉打印隐藏空尺码列"
        private const val TEXT_CROSS_SHOW = "交叉打印显示空尺码列"
    }
}
