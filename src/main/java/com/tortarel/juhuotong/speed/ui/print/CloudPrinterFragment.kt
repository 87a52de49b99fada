/*
 * Lists the user's cloud printers for one print type, lets the user choose a printer, paper size
 * and template, and saves that choice to the server. The printer list is loaded after the lazy
 * load and on every pull to refresh, and it fills both the adapter and mSelectedPrintModel.
 * Tapping a row's paper or template field loads that printer's paper sizes and templates into
 * mAllPrintBasicsData only once. The dialogs then edit that row's setting in place and make the
 * row the selected printer. The commit buttons send the selected setting and close the activity on
 * success. setPrintTypeEnum must run before the first load, because its type tag and id go into
 * every request.
 */
package com.tortarel.juhuotong.speed.ui.print

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.dialog.DFModelLockIconBottom
import com.tortarel.jht.basemodule.model.DFLockIconModel
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.request.PrintConfigRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.CloudTemplateModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PrintSettingNewModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PrintSettingResponseModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PrinterModel
import com.tortarel.jht.midappfeaturesmodule.netservice.PrintApi
import com.tortarel.jht.midappfeaturesmodule.ui.ScanActivity
import com.tortarel.jht.midappfeaturesmodule.utils.print.BluePrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.goods.activity.GoodsListActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

/**
 * Row taps set clickPosition, and the asynchronous load callbacks and dialog callbacks read it
 * later, so it must still point at the same row when they run; a list reload in between would make
 * it refer to whatever printer now sits at that index.
 */
class CloudPrinterFragment : BaseFragment() {

    /**
     * Defaults to SALE when setPrintTypeEnum is never called; its tag is sent with every load and
     * save request.
     */
    private var mPrintTypeEnum = PrintTypeEnum.SALE

    private var mRootView: View? = null
    private var mRefreshLayout: SmartRefreshLayout? = null
    private var mAddPrinterBtn: View? = null
    private var mRecyclerView: RecyclerView? = null
    private var mCommitBtn: View? = null
    private var mCommitAndPrintBtn: View? = null

    private val mAdapter by lazy { CloudPrinterAdapter() }
    /**
     * The printer whose setting a commit sends. A reload resets it to null, then it is taken from
     * the row the server flags as selected or from the row the user taps.
     */
    private var mSelectedPrintModel: PrinterModel? = null

    //所有的纸型和模板列表数据
    private val mAllPrintBasicsData = HashMap<String, LinkedHashMap<String, ArrayList<CloudTemplateModel>>>()
    //记录当前点击的打印机列
    private var clickPosition = -1

    //单据id，保存设置时作为 soId 提交
    private var mPutId: String? = null

    /**
     * Only stores the values and triggers no reload, so it has to be called before the delayed
     * first load for the requests to carry them.
     */
    fun setPrintTypeEnum(printTypeEnum: PrintTypeEnum, id: String?) {
        this.mPrintTypeEnum = printTypeEnum
        this.mPutId = id
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_cloud_printer, container, false)
            initView()
        } else {
            // The cached root view is reused when the view is recreated; it must first be detached
            // from its previous parent, since returning a view that still has a parent fails when
            // the container adds it.
            val parent = mRootView?.parent as? ViewGroup
            parent?.removeView(mRootView)
        }
        return mRootView
    }

    private fun initView() {
        mRefreshLayout = mRootView?.findViewById(R.id.refreshlayout)
        mRefreshLayout?.setOnRefreshListener {
            getPrinters()
        }
        mAddPrinterBtn = mRootView?.findViewById(R.id.btn_add_printer)
        mAddPrinterBtn?.setOnClickListener {
            goToAddCloudPrinter()
        }
        mRecyclerView = mRootView?.findViewById(R.id.rv_cloud)
        mCommitBtn = mRootView?.findViewById(R.id.btn_commit)
        mCommitAndPrintBtn = mRootView?.findViewById(R.id.btn_commit_and_print)
        // Every row action below arrives through one child-click listener and is dispatched on the
        // id of the tapped child view.
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter.getItem(position) ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.btn_del -> {
                    JhtDialog.showConfirm(activity, "确认删除打印机「${item.name}」?") {
                        delPrinter(item.sn)
                    }
                }
                R.id.btn_setting -> {
                    gotoSettingActivity(item)
                }
                R.id.layout_model -> {
                    // Recorded before any network load, so that the dialog opened later, possibly
                    // after the response, applies the choice to this row.
                    clickPosition = position
                    val allData = mAllPrintBasicsData[item.printerId]
                    // Cached data is reused, and the template dialog gets only the templates of
                    // the row's current paper size; a size with no entry passes null, and then no
                    // dialog opens.
                    if (allData != null && allData.isNotEmpty()) {
                        showPrintModelDialog(allData[item.setting.paperSize])
                    } else {
                        // No cached map, or an empty one as stored after a null response, so the
                        // data is fetched and the dialog opens from the response callback.
                        loadPrintBasicsData(item.printerId, openPrintModelDialog = true)
                    }
                }
                R.id.layout_paper -> {
                    clickPosition = position
                    val allData = mAllPrintBasicsData[item.printerId]
                    if (allData != null && allData.isNotEmpty()) {
                        showPaperDialog(allData)
                    } else {
                        loadPrintBasicsData(item.printerId, openPaperDialog = true)
                    }
                }
                R.id.layout_content_cloud -> {

                    // A ptId that StringUtil.toInt turns into 0 counts as no template chosen, so
                    // the row cannot become the selected printer.
                    if (StringUtil.toInt(item.setting.ptId) == 0) {
                        //未配置模板
                        ToastUtil.getInstance().showToast("请先配置模板")
                        return@setOnItemChildClickListener
                    }


                    doChooseItem(item)
                }
            }
        }
        mCommitBtn?.setOnClickListener {
            // The Boolean argument tells doCommon2 whether the activity should report RESULT_OK
            // for printing after the save.
            doCommon2(false)
        }
        mCommitAndPrintBtn?.setOnClickListener {

            doCommon2(true)
        }

        //从商品列表进入时隐藏提交并打印按钮
        if (ActivityUtils.getLastActivity() != null && ActivityUtils.getLastActivity() is GoodsListActivity) {
            mCommitAndPrintBtn?.visibility = View.GONE
        }
    }


    private fun doChooseItem(printerModel: PrinterModel) {
        // Single selection: every row's flag is rewritten, and it is true only for rows equal to
        // printerModel; the whole list is then redrawn.
        mAdapter.data.forEach { it.selected = it == printerModel }
        mSelectedPrintModel = printerModel
        mAdapter.notifyDataSetChanged()
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // The first load is posted 100 ms later on the current thread's looper instead of running
        // inline in onLazyLoad.
        Handler().postDelayed({
            getPrinters()
        }, 100)
    }

    /**
     * Deletes by serial number; on success the whole list is reloaded, which also clears and
     * re-derives the current selection.
     */
    private fun delPrinter(sn: String) {
        showProgress()
        PrintApi.delUserCloudPrinter(sn, object : OkHttpCallback<String>() {
            override fun onResponse(code: Int, t: String?, id: Int) {
                dismissProgress()
                getPrinters()
                ToastUtil.getInstance().showToast("删除成功")
            }

            override fun onError(code: Int, error: String?, id: Int, request: OkHttpRequest?) {
                super.onError(code, error, id, request)
                dismissProgress()
                JhtDialog.showError(activity, error)
            }
        })
    }

    private fun getPrinters() {
        showProgress()
        val type = mPrintTypeEnum.tag
        PrintApi.loadUserPrinterAndConfig(type, object : OkHttpCallback<ArrayList<PrinterModel>>() {
            override fun onResponse(code: Int, list: ArrayList<PrinterModel>, id: Int) {
                dismissProgress()
                mRefreshLayout?.finishRefresh()
                // The selection is cleared before the new rows are scanned, so a printer that
                // disappeared from the list cannot stay selected. If several rows come back
                // flagged, the last one wins. Cached paper and template data in
                // mAllPrintBasicsData is kept across reloads under each printerId.
                mSelectedPrintModel = null
                mAdapter.setNewData(list)
                list.forEach {
                    if (it.selected) {
                        mSelectedPrintModel = it
                        // For SALE and INOUT_ORDER, a server-side selected cloud printer also
                        // writes "cloud" into the matching local print-type setting.
                        if (mPrintTypeEnum === PrintTypeEnum.SALE) {
                            JustSP.getInstance().addJustSetting("salePrintType",
                                    "cloud")
                        } else if (mPrintTypeEnum === PrintTypeEnum.INOUT_ORDER) {
                            JustSP.getInstance().addJustSetting("inoutPrintType",
                                    "cloud")
                        }
                    }
                }
            }

            override fun onError(code: Int, error: String, id: Int, request: OkHttpRequest) {
                super.onError(code, error, id, request)
                mRefreshLayout?.finishRefresh()
                dismissProgress()
                JhtDialog.showError(activity, error)
            }
        })
    }

    /**
     * The two flags choose which dialog opens once the data arrives. The trailing argument sends
     * mPutId only for PURCHASERP2DSKUSN and null for every other type.
     */
    private fun loadPrintBasicsData(printerId: String, openPaperDialog: Boolean = false, openPrintModelDialog: Boolean = false) {
        showProgress()
        PrintApi.loadPrintBasicsData(mPrintTypeEnum.tag, printerId, object : OkHttpCallback<PrintSettingResponseModel>() {
            override fun onResponse(code: Int, t: PrintSettingResponseModel?, id: Int) {
                dismissProgress()
                handleBasicData(printerId, t)
                if (openPaperDialog) {
                    mAllPrintBasicsData[printerId]?.let { showPaperDialog(it) }
                }
                if (openPrintModelDialog) {
                    // These returns leave onResponse itself: if the clicked row is gone or has no
                    // paper size, or no map was stored, no template dialog opens.
                    val paperSize = mAdapter.getItem(clickPosition)?.setting?.paperSize ?: return
                    val paperData = mAllPrintBasicsData[printerId] ?: return
                    showPrintModelDialog(paperData[paperSize])
                }
            }

            override fun onError(code: Int, error: String?, id: Int, request: OkHttpRequest?) {
                super.onError(code, error, id, request)
                dismissProgress()
                JhtDialog.showError(activity, error)
            }
        }, if (mPrintTypeEnum== PrintTypeEnum.PURCHASERP2DSKUSN) mPutId else null)
    }

    /**
     * Groups the templates by paper size in the order of paperSizes. Example: paperSizes
     * ["58","80"] with templates A(58), B(80), C(58) gives {"58":[A,C], "80":[B]}. Matched
     * templates are removed from the response list, so a repeated paper size adds nothing twice.
     * Templates whose size is not listed are dropped. A null response stores an empty map, so the
     * next tap fetches again.
     */
    private fun handleBasicData(printerId: String, responseModel: PrintSettingResponseModel?) {
        val hashMap = LinkedHashMap<String, ArrayList<CloudTemplateModel>>()
        responseModel?.paperSizes?.forEach { paperSizeStr ->
            hashMap.getOrPut(paperSizeStr) {
                arrayListOf()
            }.also {
                responseModel.cloudTemplates?.forEach { cloudTemplateModel ->
                    if (cloudTemplateModel.paperSize == paperSizeStr) {
                        it.add(cloudTemplateModel)
                    }
                }
            }.also {
                responseModel.cloudTemplates?.removeAll(it)
            }
        }
        mAllPrintBasicsData[printerId] = hashMap
    }


    @SuppressLint("CheckResult")
    override fun doCommon2(arg: Any?) {
        super.doCommon2(arg)
        if (mSelectedPrintModel != null) {
            selectPrinterAndSettings(mSelectedPrintModel!!, arg as Boolean)
        } else {
            ToastUtil.getInstance().showToast("请选择打印机")
        }
    }

    /**
     * Builds two payloads for one call. One is a flat JSON object describing the chosen printer
     * and template. The other is a PrintSettingResponseModel whose selected field is the row's
     * setting converted to PrintSettingNewModel through a fastjson round trip, with properties
     * matched by name.
     */
    private fun selectPrinterAndSettings(selectedPrinter: PrinterModel, doPrint: Boolean) {
        showProgress()
        val jsonObject = JSONObject()
        jsonObject["printerId"] = selectedPrinter.printerId
        jsonObject["ptId"] = selectedPrinter.setting.ptId
        jsonObject["printSetId"] = selectedPrinter.setting.printSetId
        jsonObject["templateName"] = selectedPrinter.setting.templateName
        jsonObject["copies"] = selectedPrinter.setting.copies
        // colSpan is sent only when it has a value; otherwise the key is left out entirely.
        if (!StringUtil.isEmpty(selectedPrinter.setting.colSpan)) {
            jsonObject["colSpan"] = selectedPrinter.setting.colSpan
        }
        jsonObject["printerType"] = "cloud"
        jsonObject["printer"] = selectedPrinter.setting.printName
        jsonObject["type"] = mPrintTypeEnum.tag

        // The document id is attached as soId only when one was passed to setPrintTypeEnum.
        if (!mPutId.isNullOrEmpty()){
            jsonObject["soId"] = mPutId
        }
        val printSettingResponseModel = PrintSettingResponseModel()
        printSettingResponseModel.printerType = "cloud"
        printSettingResponseModel.isCompanyLevel = false
        printSettingResponseModel.printerId = mSelectedPrintModel?.printerId
        // The type tag is written onto the live row's setting as well, before the copy is made, so
        // the copy carries it.
        mSelectedPrintModel?.setting?.type = mPrintTypeEnum.tag
        printSettingResponseModel.selected = JSON.parseObject(JSON.toJSONString(mSelectedPrintModel?.setting), PrintSettingNewModel::class.java)



        // The success value is cast to JSONObject. A reply whose status is anything other than
        // "fail" counts as success, and only then does the activity close.
        PrintApi.saveFastPrintConfigAndSelectPrinterAndSettings(printSettingResponseModel, jsonObject).autoDispose2MainE(this).subscribe({
            it as JSONObject
            dismissProgress()
            // A reply without a "status" key gets no toast, and the screen stays open. "fail"
            // without "msg" shows a generic failure message.
            if (it.containsKey("status")) {
                if (it.getString("status").equals("fail")) {
                    ToastUtil.getInstance().showToast(it.getString("msg") ?: "保存失败")
                } else {
                    ToastUtil.getInstance().showToast("保存成功")

                    // 打印  如果开启打印
                    if (doPrint) {
                        // Only commit-and-print sets RESULT_OK. A plain save finishes without
                        // setting a result, so the caller receives Android's default
                        // RESULT_CANCELED.
                        activity?.setResult(Activity.RESULT_OK)
                    }
                    // finish only schedules the close, so the local print-type setting below is
                    // still written for SALE and INOUT_ORDER.
                    activity?.finish()
                    if (mPrintTypeEnum === PrintTypeEnum.SALE) {
                        JustSP.getInstance().addJustSetting("salePrintType", "cloud")
                    } else if (mPrintTypeEnum === PrintTypeEnum.INOUT_ORDER) {
                        JustSP.getInstance().addJustSetting("inoutPrintType", "cloud")
                    }
                }
            }
        }, {
            // A failed request shows the throwable's message and leaves the screen open for
            // another try.
            JhtDialog.showError(activity, it.message)
            dismissProgress()
        })
    }

    /**
     * Opens the per-printer template setup with the document id and type. Returning from that
     * screen with REQUEST_CODE_PRINT_SETTING reloads the list.
     */
    private fun gotoSettingActivity(printerModel: PrinterModel) {
        val model = PrintConfigRequestModel()
        model.printerId = printerModel.printerId
        model.printerName = printerModel.name
        model.soId = mPutId
        model.type = mPrintTypeEnum.tag
        CompanyPrintModelSetActivity.startActivity(this, model, mPrintTypeEnum.tag)
    }

    private fun test() {
        showProgress()
        val observable = Observable.create<String> {
            val url = URL("https://print.example/temp/lanya.txt")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.connect()
            val inputStream = urlConnection.inputStream
            val reader = BufferedReader(InputStreamReader(inputStream))
            var line: String? = ""
            var json = ""
            while (reader.readLine().also { line = it } != null) {
                json += line + "\r\n"
            }
            it.onNext(json)
        }

        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            BluePrintManager.instance?.doBluePrint(it)
            dismissProgress()
        }
    }

    /**
     * The scan result comes back through onActivityResult under ScanActivity.REQUEST_CODE_SCAN.
     */
    private fun goToAddCloudPrinter() {
        ScanActivity.startActivity(this, "请扫描打印机二维码或条形码")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 99 or the print-setting code, the list is reloaded whatever the result
        // code is.
        if (requestCode == 99 || requestCode == CompanyPrintModelSetActivity.REQUEST_CODE_PRINT_SETTING) {
            getPrinters()
        }

        if (resultCode == Activity.RESULT_OK && requestCode == ScanActivity.REQUEST_CODE_SCAN) {
            // A missing text extra is passed on as an empty string instead of skipping the bind.
            val text = data?.getStringExtra("text")
            bindPrinter(text ?: "")
        }
    }

    /**
     * Confirming the dialog starts a new scan, so every failed bind can be retried without leaving
     * the screen.
     */
    private fun doRescan(msg: String) {
        JhtDialog(activity).setType(JhtDialog.TYPE.CONFIRM)
                .setContent(msg).setSureText("重新扫描").setOnSureClickListener { goToAddCloudPrinter() }
                .show()
    }

    /**
     * Sends the scanned code to the server. A "success" status, compared case-insensitively, moves
     * on to choosing the cloud printer for that code. Any other status shows the server's
     * non-empty msg, or a generic scan error, with the offer to rescan. A reply without a status
     * key goes to the same rescan path.
     */
    private fun bindPrinter(printerCode: String) {
        showProgress()
        PrintApi.bindCloudPrinter(printerCode, "", true, object : OkHttpCallback<HashMap<String, String>>() {
            override fun onResponse(code: Int, response: HashMap<String, String>, id: Int) {
                dismissProgress()
                if (response.containsKey("status")) {
                    if (response["status"].equals("success", true)) {
                        AddCloudPrinterActivity.goToChooseCloudPrinterActivity(this@CloudPrinterFragment, printerCode)
                    } else {
                        if (response["msg"] != null && response["msg"]!!.isNotEmpty()) {
                            doRescan(response["msg"]!!)
                        } else {
                            doRescan("扫描错误")
                        }
                    }
                } else {
                    doRescan("扫描错误")
                }
            }

            override fun onError(code: Int, error: String?, id: Int, request: OkHttpRequest?) {
                super.onError(code, error, id, request)
                dismissProgress()
                JhtDialog.showError(activity, error)
            }
        })
    }

    /**
     * Each paper size becomes a dialog item that uses the size string as both its label and its
     * id. An empty map opens no dialog.
     */
    private fun showPaperDialog(basicsData: LinkedHashMap<String, ArrayList<CloudTemplateModel>>) {
        if (basicsData.isNotEmpty()) {
            val paperDialogListData = basicsData.keys.map { paperSize ->
                DFLockIconModel(paperSize, paperSize)
            }
            DFModelLockIconBottom.show(
                    childFragmentManager,
                    "纸张选择",
                    ArrayList(paperDialogListData),
                    null,
                    object : DFModelLockIconBottom.LongCallback {
                        override fun onItemClick(t: DFLockIconModel) {
                            val printerItem = mAdapter.getItem(clickPosition) ?: return
                            //如果和之前选中的一样就不做动作
                            if (printerItem.setting.paperSize == t.idStr) {
                                return
                            }
                            // Changing the size clears the template fields first, then falls back
                            // to the first template of the new size. Example: switching "58" to
                            // "80" with {"80":[B]} sets ptId to B.ptId. If "80" has no templates,
                            // ptId stays empty.
                            printerItem.setting.paperSize = t.idStr
                            printerItem.setting.ptId = ""
                            printerItem.setting.templateName = ""
                            printerItem.setting.templateType = ""

                            //设置当前选中纸张对应的模板信息
                            basicsData[t.idStr]?.takeIf { list -> list.isNotEmpty() }?.let { filterList ->
                                printerItem.setting.ptId = filterList[0].ptId
                                printerItem.setting.templateName = filterList[0].tip
                                printerItem.setting?.templateType = filterList[0].templateType
                            }
                            // The edited row becomes the single selected printer, so the next
                            // commit sends this changed setting.
                            doChooseItem(printerItem)
                        }
                    })
        }
    }

    private fun showPrintModelDialog(modelData: ArrayList<CloudTemplateModel>?) {
        // A null or empty template list opens no dialog. Each item shows the template's tip, uses
        // its ptId as the id and carries the template itself for the callback.
        if (modelData != null && modelData.isNotEmpty()) {
            val dialogLayoutData = modelData.map { modelDetail ->
                DFLockIconModel(modelDetail.tip, modelDetail.ptId, model = modelDetail)
            }
            DFModelLockIconBottom.show(
                    childFragmentManager,
                    "模板选择",
                    ArrayList(dialogLayoutData),
                    null,
                    object : DFModelLockIconBottom.LongCallback {
                        override fun onItemClick(t: DFLockIconModel) {
                            val printerItem = mAdapter.getItem(clickPosition) ?: return
                            // The template is recovered from the item's model, because its ptId,
                            // tip and templateType are all written onto the row.
                            val data = t.model as CloudTemplateModel
                            printerItem.setting.ptId = data.ptId
                            printerItem.setting.templateName = data.tip
                            printerItem.setting?.templateType=data.templateType
                            doChooseItem(printerItem)
                        }
                    })

        }
    }

    private fun saveSetting(item: PrinterModel) {
        val model = PrintSettingResponseModel()
        model.printerType = "cloud"
        model.isCompanyLevel = false
        model.printerId = item.printerId
        item.setting.type = mPrintTypeEnum.tag
        model.selected = JSON.parseObject(JSON.toJSONString(item.setting), PrintSettingNewModel::class.java)
        showProgress()
        PrintApi.saveFastPrintConfig(model, object : OkHttpCallback<String>() {
            override fun onResponse(code: Int, t: String?, id: Int) {
                dismissProgress()
                showToast("保存成功")
            }

            override fun onError(code: Int, error: String?, id: Int, request: OkHttpRequest?) {
                super.onError(code,error,id, request)
                dismissProgress()
                JhtDialog.showError(activity, error)
            }
        })
    }
}
