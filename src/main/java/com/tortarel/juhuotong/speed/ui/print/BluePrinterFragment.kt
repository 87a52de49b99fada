/*
 * Lets the user pick a Bluetooth printer and save it, together with a print template, as the
 * printer for one print type. On lazy load it fetches the user's printer configs from the server.
 * Once Bluetooth permission is granted, it enables the adapter if needed and starts discovery.
 * Scan results and connection changes arrive through a listener registered on the shared
 * BluePrintManager and are routed to doBlueStatusChange. Tapping a found device stops the scan and
 * asks the manager to connect, and the commit button posts the chosen device's address with the
 * fetched template settings.
 */
package com.tortarel.juhuotong.speed.ui.print

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.hjq.permissions.Permission
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.PermissionsUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.model.BlueDeviceModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PrintConfigRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PrinterModel
import com.tortarel.jht.midappfeaturesmodule.netservice.PrintApi
import com.tortarel.jht.midappfeaturesmodule.utils.print.BlueEventMessage
import com.tortarel.jht.midappfeaturesmodule.utils.print.BluePrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum.INOUT_ORDER
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum.PURCAASE_OUT
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum.PURCHASE_IN
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum.SALE
import com.tortarel.jht.smallmodule.BaseApplication
import com.tortarel.juhuotong.speed.R

/**
 * @desc 蓝牙打印机配置
 */
class BluePrinterFragment : BaseFragment() {
    /**
     * Inflated once and cached, so repeated onCreateView calls return the same view tree and keep
     * the device list and bound text.
     */
    private var mRootView: View? = null
    private var mRecyclerView: RecyclerView? = null
    private var mCommitBtn: View? = null

    //搜索
    private var mDiscoverStatusText: TextView? = null
    private var mDiscoverBtn: View? = null
    private var mLoadImg: View? = null
    private var mAnimation: Animation? = null

    //设置
    private var mConnectLayout: View? = null
    private var mConnectedDeviceNameText: TextView? = null
    private var mSettingBtn: View? = null
    private var mModelText: TextView? = null
    private var mCopiesText: TextView? = null
    private var mPaperSizeText: TextView? = null

    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult reruns onLazyLoad only
     * when that prompt returns RESULT_OK.
     */
    private val REQUEST_ENABLE_BT = 2

    private var mBluetoothAdapter: BluetoothAdapter? = null
    private val mAdapter by lazy { BluePrinterAdapter() }
    /**
     * Shared manager: blueDevice is the device chosen for printing, connectDevice the one actually
     * connected, and setConnectStatus compares the two.
     */
    private val mBluePrintManager: BluePrintManager? = BluePrintManager.instance

    /**
     * Defaults to SALE; setPrintTypeEnum should be called before onLazyLoad, because getPrinters,
     * the settings screen, the commit request and the preference keys all read it.
     */
    private var mPrintTypeEnum: PrintTypeEnum = SALE

    fun setPrintTypeEnum(printTypeEnum: PrintTypeEnum) {
        mPrintTypeEnum = printTypeEnum
    }

    private var mConnectedFlagText: TextView? = null
    private var mDisConnectedFlagText: TextView? = null
    /**
     * Filled by getPrinters with the config whose printerId equals the current user id; while it
     * stays null, doCommon2 refuses to save.
     */
    private var mPrinterModel: PrinterModel? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // On later calls the cached view is detached from its old parent first, because Android
        // throws IllegalStateException when a view that already has a parent is added again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_blue_printer, container, false)
            initView()
        } else {
            (mRootView!!.parent as? ViewGroup)?.let {
                it.removeView(mRootView)
            }
        }
        return mRootView
    }

    private fun initView() {
        mRecyclerView = mRootView?.findViewById(R.id.rv_blue)
        mCommitBtn = mRootView?.findViewById(R.id.btn_commit)

        //搜索
        mDiscoverStatusText = mRootView?.findViewById(R.id.tv_dic_status)
        mDiscoverBtn = mRootView?.findViewById(R.id.btn_discover)
        mLoadImg = mRootView?.findViewById(R.id.iv_load)
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation)

        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setFooterView(layoutInflater.inflate(R.layout.footer_blue_tip, null))
        // Connects only when the Bluetooth permission group is granted; a tap without it does
        // nothing. The flag is set before cancelling so the discovery-finished broadcast caused by
        // this cancel skips the "search complete" toast, and cancelDiscovery then sets it again
        // from whether a scan was running.
        mAdapter.setOnItemClickListener { _, _, position ->
            val bluetoothDevice = mAdapter.getItem(position)
            bluetoothDevice?.let {
                if (PermissionsUtil.checkPermission(
                        BaseApplication.getAppContext(),
                        *Permission.Group.BLUETOOTH
                    )) {
                    isCancelDiscover = true
                    cancelDiscovery()
                    mBluePrintManager?.connect(
                        BlueDeviceModel(
                            bluetoothDevice.address,
                            bluetoothDevice.name
                        )
                    )
                }
            }
        }
        // A rescan clears both the adapter rows and the address list, so devices seen in the
        // previous scan can be added again.
        mDiscoverBtn?.setOnClickListener {
            cancelDiscovery()
            mAdapter.setNewData(null)
            mSearchAddressList.clear()
            doRefreshAni(true)
            discoveryDevice()
        }

        //设置
        mConnectLayout = mRootView?.findViewById(R.id.layout_connected)
        mConnectedDeviceNameText = mRootView?.findViewById(R.id.tv_device_name)
        mSettingBtn = mRootView?.findViewById(R.id.btn_setting)
        mModelText = mRootView?.findViewById(R.id.tv_model)
        mCopiesText = mRootView?.findViewById(R.id.tv_copies)
        mPaperSizeText = mRootView?.findViewById(R.id.tv_paper_size)
        mConnectedFlagText = mRootView?.findViewById(R.id.tv_connect_flag)
        mDisConnectedFlagText = mRootView?.findViewById(R.id.tv_disconnect_flag)
        mSettingBtn?.setOnClickListener { gotoPrintSettingActivity() }
        // Commit passes false as doPrint, so after a successful save the activity finishes without
        // setting RESULT_OK.
        mCommitBtn?.setOnClickListener { doCommon2(false) }
    }

    /**
     * Starts or clears the spinner animation and switches the status label between its searching
     * and search-again texts.
     */
    private fun doRefreshAni(doAni: Boolean) {
        if (doAni) {
            mLoadImg?.startAnimation(mAnimation)
        } else {
            mLoadImg?.clearAnimation()
        }
        mDiscoverStatusText?.text = if (doAni) "正在搜索" else "重新搜索"
    }


    /**
     * Work is posted 200 ms later on a new Handler. Printer configs are fetched regardless of
     * permission. Bluetooth starts either at once or after the permission request succeeds, and a
     * refused request leaves the fragment with no adapter and no scan.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        Handler().postDelayed({
            getPrinters()
            if (PermissionsUtil.checkPermission(context, *PermissionsUtil.bluePermission)) {
                doBlue()
            } else {
                PermissionsUtil.requestBluetoothPermission(context, object :
                    PermissionsUtil.PermissionsCallback {
                    override fun success() {
                        super.success()
                        doBlue()
                    }

                    override fun failure() {
                        super.failure()
                    }
                })
            }
        }, 200)

    }

    /**
     * initBluetooth must run first, since it sets mBluetoothAdapter; if no adapter exists, the
     * later adapter calls are null-safe and start nothing.
     */
    internal fun doBlue() {
        initBluetooth()
        discoveryDevice()
    }

    /**
     * Stops any scan and unregisters the listener so the shared manager no longer calls back into
     * a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelDiscovery()
        mBluePrintManager?.removeStatusChangeListener(statusChangeListener)
    }

    /**
     * data is cast unchecked, so any payload other than a BlueEventMessage throws
     * ClassCastException; the id argument is ignored.
     */
    private val statusChangeListener: OnCommitListener = OnCommitListener { data, id ->
        val blueEventMessage = data as BlueEventMessage
        doBlueStatusChange(blueEventMessage.data)
    }

    private fun initBluetooth() {
        mBluePrintManager?.addStatusChangeListener(statusChangeListener)
        // 检测蓝牙是否可用
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Without a Bluetooth adapter only a toast is shown, and nothing is bound to the
        // connection views.
        if (mBluetoothAdapter == null) {
            ToastUtil.getInstance().showToast("设备不支持蓝牙")
        } else {
            // When Bluetooth is off, binding waits: the system prompt's RESULT_OK reruns
            // onLazyLoad, which calls initBluetooth again.
            if (!mBluetoothAdapter!!.isEnabled) {
                val enableBtIntent =
                    Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
            } else {
                //显示已选打印机和模板设置
                bindPrinterAndSettingData()
            }
        }
    }

    //扫描结果
    private fun doBlueStatusChange(intent: Intent) {
        // Actions not matched below fall into the empty else branch and are ignored.
        when (intent.action) {
            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                ToastUtil.getInstance().showToast("配对状态")
                (activity as BaseActivity?)!!.dismissProgress()
            }
            "action_connect_state" -> {
                val state =
                    intent.getIntExtra("state", -1)
                // The state extra is compared with raw numbers, and a missing extra gives -1,
                // which matches no branch. Every matched branch refreshes the connected flags. 576
                // also shows the str_conn_fail toast, and 1152 also refetches printer configs so
                // the template fields are rebound.
                if (state == 576) {
                    setConnectStatus()
                    //未能连接成功
                    ToastUtil.getInstance().showToast(getString(R.string.str_conn_fail))
                } else if (state == 1152) {
                    getPrinters()
                    setConnectStatus()
                } else if (state == 144) {
                    setConnectStatus()
                }
            }
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                // A scan that was cancelled ends without the toast or stopping the spinner. The
                // flag is reset afterwards so the next scan that ends on its own reports normally.
                if (!isCancelDiscover) {
                    ToastUtil.getInstance().showToast("搜索完成")
                    doRefreshAni(false)
                }
                isCancelDiscover = false
            }
            BluetoothDevice.ACTION_FOUND -> {
                val device =
                    intent.getParcelableExtra<BluetoothDevice>(
                        BluetoothDevice.EXTRA_DEVICE
                    )
                // Devices are listed only with Bluetooth permission granted and a non-null name;
                // unnamed devices are dropped.
                if (PermissionsUtil.checkPermission(
                        BaseApplication.getAppContext(),
                        *Permission.Group.BLUETOOTH
                    ) && device != null && device.name != null) {
                    val cls = device.bluetoothClass
                    val deviceClass = cls.majorDeviceClass
                    // 这些类型的设备不显示在列表中
                    val acceptClass = arrayOf(
                        BluetoothClass.Device.Major.PHONE,
                        BluetoothClass.Device.Major.TOY,
                        BluetoothClass.Device.Major.COMPUTER,
                        BluetoothClass.Device.Major.AUDIO_VIDEO,
                        BluetoothClass.Device.Major.WEARABLE
                    )
                    if (!acceptClass.contains(deviceClass)) {
                        // Names ending in "_BLE" are skipped. Discovery can report the same device
                        // more than once, so the address check keeps one row per address; a
                        // printer found twice adds a single row.
                        if (!device.name.endsWith("_BLE") && !mSearchAddressList.contains(device.address)) {
                            mAdapter.addData(device)
                            mSearchAddressList.add(device.address)
                        }
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * Addresses already shown in the adapter, kept in step with addData. Only the discover button
     * clears it.
     */
    private val mSearchAddressList = arrayListOf<String>()


    //是否从搜索界面中断搜索
    private var isCancelDiscover = false

    /**
     * On API 29 and above with location off, it shows a dialog, stops the spinner and returns. The
     * dialog's confirm button opens location settings with request code 899, and onActivityResult
     * retries the scan when location is then on. Without BLUETOOTH_CONNECT it returns silently and
     * leaves the spinner as it was. Any running scan is cancelled before a new one starts.
     */
    private fun discoveryDevice() {
        if (!isLocServiceEnable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            JhtDialog(activity)
                .setType(JhtDialog.TYPE.CONFIRM)
                .setContent("必须开启定位功能才能搜索到蓝牙设备，请打开定位功能")
                .setSureText("开启定位")
                .setOnCancelClickListener {
                    showToast("蓝牙连接需要打开位置信息")
                }
                .setOnSureClickListener {
                    startActivityForResult(
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        899
                    )
                }
                .show()
            doRefreshAni(false)
            return
        }
        if (!PermissionsUtil.checkPermission(
                context,
                Permission.BLUETOOTH_CONNECT
            )) return
        if (mBluetoothAdapter?.isDiscovering == true) cancelDiscovery()
        doRefreshAni(true)
        mBluetoothAdapter?.startDiscovery()
    }

    /**
     * Location counts as enabled when either the GPS or the network provider is on.
     */
    private fun isLocServiceEnable(): Boolean {
        val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gps || network
    }

    private fun cancelDiscovery() {
        if (mBluetoothAdapter != null
            && PermissionsUtil.checkPermission(
                context,
                Permission.BLUETOOTH_CONNECT
            )) {
            // Records whether a scan was actually running, so a cancel with no active scan leaves
            // the flag false and the next finished broadcast is reported normally.
            isCancelDiscover = mBluetoothAdapter!!.isDiscovering
            mBluetoothAdapter!!.cancelDiscovery()
        }
    }

    /**
     * Opens the template settings screen for the current print type; its result is handled in
     * onActivityResult, which reloads the printer configs.
     */
    fun gotoPrintSettingActivity() {
        val request = PrintConfigRequestModel().apply {
            printerId = UserInfoManager.getUId()
            type = mPrintTypeEnum.tag
            printerType = "蓝牙打印机"
        }
        CompanyPrintModelSetActivity.startActivity(this, request, mPrintTypeEnum.tag)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Three request codes are handled: the enable-Bluetooth prompt, the template settings
        // screen, and 899 from the location dialog.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                onLazyLoad()
            }
        } else if (requestCode == CompanyPrintModelSetActivity.REQUEST_CODE_PRINT_SETTING) {
            getPrinters()
        } else if (requestCode == 899) {
            if (isLocServiceEnable()) {
                showToast("正在搜索...")
                discoveryDevice()
            } else {
                showToast("蓝牙连接需要打开位置信息")
            }
        }
    }

    /**
     * Shows progress while the config list loads for the current print type.
     */
    private fun getPrinters() {
        showProgress()
        PrintApi.loadUserBluePrinterAndConfig(
            mPrintTypeEnum.tag,
            object : OkHttpCallback<ArrayList<PrinterModel>>() {

                override fun onResponse(
                    code: Int,
                    pModels: ArrayList<PrinterModel>,
                    id: Int
                ) {
                    dismissProgress()
                    var exist = false
                    // For each config, one whose printerId matches the user becomes mPrinterModel,
                    // and the last match wins. Any selected config records "blue" under the key
                    // for the current print type. If none is selected, or the list is empty,
                    // "cloud" is written instead. For example, a PURCHASE_IN list with one
                    // selected config writes PurchaseInOrder=blue. Print types other than these
                    // four write nothing.
                    if (pModels.size > 0) {
                        for (model in pModels) {
                            if (model.printerId == UserInfoManager.getUId()) {
                                mPrinterModel = model
                            }
                            if (model.selected) {
                                exist = true
                                if (mPrintTypeEnum == SALE) {
                                    JustSP.getInstance()
                                        .addJustSetting("salePrintType", "blue")
                                } else if (mPrintTypeEnum == INOUT_ORDER) {
                                    JustSP.getInstance()
                                        .addJustSetting("inoutPrintType", "blue")
                                } else if (mPrintTypeEnum == PURCHASE_IN) {
                                    JustSP.getInstance()
                                        .addJustSetting("PurchaseInOrder", "blue")
                                } else if (mPrintTypeEnum == PURCAASE_OUT) {
                                    JustSP.getInstance()
                                        .addJustSetting("PurchaseOutOrder", "blue")
                                }
                            }
                        }
                        // Binding happens only for a non-empty list, so an empty response leaves
                        // the previously bound fields unchanged.
                        bindPrinterAndSettingData()
                    }
                    if (!exist) {
                        if (mPrintTypeEnum == SALE) {
                            JustSP.getInstance()
                                .addJustSetting("salePrintType", "cloud")
                        } else if (mPrintTypeEnum == INOUT_ORDER) {
                            JustSP.getInstance()
                                .addJustSetting("inoutPrintType", "cloud")
                        } else if (mPrintTypeEnum == PURCHASE_IN) {
                            JustSP.getInstance()
                                .addJustSetting("PurchaseInOrder", "cloud")
                        } else if (mPrintTypeEnum == PURCAASE_OUT) {
                            JustSP.getInstance()
                                .addJustSetting("PurchaseOutOrder", "cloud")
                        }
                    }
                }

                override fun onError(
                    code: Int,
                    errorMessage: String,
                    id: Int,
                    okHttpRequest: OkHttpRequest
                ) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    dismissProgress()
                    // On error, mPrinterModel and the stored print type are left unchanged.
                    JhtDialog.showError(activity, errorMessage)
                }
            })
    }

    /**
     * Shows the chosen device's name, or an empty text with a hint. Template, copies and paper
     * size are rebound only when a config is loaded, with dashes for null values. It then
     * refreshes the connected flags.
     */
    private fun bindPrinterAndSettingData() {
        val blueDeviceModel = mBluePrintManager?.blueDevice
        if (blueDeviceModel != null) {
            mConnectedDeviceNameText?.text = blueDeviceModel.deviceName
        } else {
            mConnectedDeviceNameText?.text = ""
            mConnectedDeviceNameText?.hint = "请选择打印机"
        }
        if (mPrinterModel != null) {
            mModelText?.text = mPrinterModel?.setting?.templateName ?: "--"
            mCopiesText?.text = mPrinterModel?.setting?.copies ?: "-"
            mPaperSizeText?.text = mPrinterModel?.setting?.paperSize ?: "--"
        }
        setConnectStatus()
    }

    /**
     * Shows the device as connected only when both devices exist and the chosen device's MAC
     * equals the connected device's address; otherwise the disconnected flag is shown.
     */
    private fun setConnectStatus() {
        val blueDeviceModel = mBluePrintManager?.blueDevice
        val connectedDevice = mBluePrintManager?.connectDevice
        val isConnected =
            blueDeviceModel != null && connectedDevice != null && blueDeviceModel.macAddress == connectedDevice.address
        mConnectedFlagText?.visibility = if (isConnected) View.VISIBLE else View.GONE
        mDisConnectedFlagText?.visibility = if (isConnected) View.GONE else View.VISIBLE
    }

    /**
     * arg is cast unchecked to Boolean and becomes doPrint; a non-Boolean argument throws
     * ClassCastException.
     */
    override fun doCommon2(arg: Any?) {
        super.doCommon2(arg)
        if (mPrinterModel != null) {
            selectPrinterAndSettings(mPrinterModel!!, arg as Boolean)
        } else {
            ToastUtil.getInstance().showToast("请先配置模板信息")
        }
    }

    private fun getDeviceFlag(device: BluetoothDevice): String {
        return UserInfoManager.getUId()
    }

    /**
     * androidPrinterId is the chosen device's MAC and is null when no device has been chosen.
     * colSpan is sent only when non-empty.
     */
    private fun selectPrinterAndSettings(selectedPrinter: PrinterModel, doPrint: Boolean) {
        var blueDeviceModel: BlueDeviceModel? = mBluePrintManager?.blueDevice
        showProgress()
        val parameter: JSONObject = JSONObject()
        parameter["printerId"] = UserInfoManager.getUId()
        parameter["androidPrinterId"] = blueDeviceModel?.macAddress
        parameter["ptId"] = selectedPrinter.setting.ptId
        parameter["printSetId"] = selectedPrinter.setting.printSetId
        parameter["copies"] = selectedPrinter.setting.copies
        if (!StringUtil.isEmpty(selectedPrinter.setting.colSpan)) {
            parameter["colSpan"] = selectedPrinter.setting.colSpan
        }
        parameter["printerType"] = "蓝牙打印机"
        parameter["printer"] = selectedPrinter.setting.printName
        parameter["templateName"] = selectedPrinter.setting.templateName
        parameter["type"] = mPrintTypeEnum.tag
        // factoryId and deviceId depend on whether the gateway URL equals the dev URL; the values
        // are fixed strings in each branch.
        if (ApiUrlConstant.WANG_GUAN_JHT_URL == ApiUrlConstant.instance.WANG_GUAN_DEV) {
            parameter["factoryId"] = "9"
            parameter["deviceId"] = "M421"
        } else {
            parameter["factoryId"] = "5"
            parameter["deviceId"] = "GP-M421"
        }
        PrintApi.selectPrinterAndSettings(
            parameter,
            object : OkHttpCallback<JSONObject>() {
                override fun onResponse(code: Int, response: JSONObject, id: Int) {
                    dismissProgress()
                    // A response without "status" closes nothing and shows nothing. A "fail"
                    // without "msg" shows a generic failure message.
                    if (!response.containsKey("status")) {
                        return
                    }
                    if (response.getString("status") == "fail") {
                        ToastUtil.getInstance().showToast(response.getString("msg") ?: "保存失败")
                        return
                    }
                    ToastUtil.getInstance().showToast("保存成功")
                    // When doPrint is true, RESULT_OK is set before finishing so the calling
                    // screen can tell that a save happened.
                    if (doPrint) {
                        activity?.setResult(Activity.RESULT_OK)
                    }
                    activity?.finish()

                    // finish() does not stop this method, so the print type is still stored as
                    // "blue" after the save succeeds.
                    if (mPrintTypeEnum == SALE) {
                        JustSP.getInstance().addJustSetting("salePrintType", "blue")
                    } else if (mPrintTypeEnum == INOUT_ORDER) {
                        JustSP.getInstance().addJustSetting("inoutPrintType", "blue")
                    } else if (mPrintTypeEnum == PURCHASE_IN) {
                        JustSP.getInstance().addJustSetting("PurchaseInOrder", "blue")
                    } else if (mPrintTypeEnum == PURCAASE_OUT) {
                        JustSP.getInstance().addJustSetting("PurchaseOutOrder", "blue")
                    }
                }

                override fun onError(
                    code: Int,
                    errorMessage: String,
                    id: Int,
                    okHttpRequest: OkHttpRequest
                ) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    // On a failed save the activity stays open and the stored print type is left
                    // unchanged.
                    JhtDialog.showError(activity, errorMessage)
                    dismissProgress()
                }
            })
    }
}
