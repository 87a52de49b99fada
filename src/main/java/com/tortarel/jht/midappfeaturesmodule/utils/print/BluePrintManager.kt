/*
 * Keeps one shared label-printer connection over Bluetooth and turns server print jobs into TSC
 * label commands. A job enters through print, which decodes the Base64 command text and records
 * the copy count and server task id, then calls doBluePrint. That path checks the adapter, the
 * chosen device and the connection; if the link is down it saves the text, reconnects, and replays
 * the text when the EventBus connect-state event reports success. Sending happens on a ThreadPool
 * task through sendLabel, which builds the label, writes it to the DeviceConnFactoryManager slot
 * at index id and reports the status to the server once. The chosen device is stored as JSON in
 * JustSP settings after a successful connection and reloaded when the instance is created.
 */
package com.tortarel.jht.midappfeaturesmodule.utils.print

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.util.Base64

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.printer.DeviceConnFactoryManager
import com.tortarel.JustErp.lib.utils.printer.PrinterCommand
import com.tortarel.JustErp.lib.utils.printer.ThreadPool
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.PermissionsUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.model.BlueDeviceModel
import com.tortarel.jht.midappfeaturesmodule.netservice.PrintApi
import com.tortarel.jht.midappfeaturesmodule.widget.progressdialog.WisdomProgressHUD
import com.tortarel.jht.smallmodule.BaseApplication
import com.printer.command.LabelCommand

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BluePrintManager {
    /**
     * Settings key for the chosen device's JSON; initDevice reads it and a successful connection
     * writes it.
     */
    private var BLUE_DEVICE = "blue_device"
    /**
     * Built lazily by getPrintManager and set back to null by clear, so the next use rebuilds it
     * from mBlueDeviceModel.
     */
    private var mPrintManager: DeviceConnFactoryManager? = null
    private var mBlueDeviceModel: BlueDeviceModel? = null
    /**
     * Number of times one job's label is sent; print sets it and a finished TSC job resets it to
     * 1.
     */
    private var copies: Int = 1
    /**
     * Passed as the printTypeEnum extra when the printer chooser is opened.
     */
    var mPrintTypeEnum = PrintTypeEnum.SALE
    private val CONN_STATE_DISCONN = 7 //连接状态断开
    private val PRINTER_COMMAND_ERROR = 8 //使用打印机指令错误
    private val CONN_PRINTER = 18 //未连接打印机


    private var threadPool: ThreadPool? = null
    /**
     * Slot index into DeviceConnFactoryManager's manager array; this class never assigns it, so
     * every lookup uses slot 0.
     */
    private var id = 0
    /**
     * Server task id for the current job; empty means no status is reported, and it is cleared
     * after the first report.
     */
    private var autoId: String = ""
    /**
     * Text held while a connection is being made, replayed when the connected state arrives and
     * cleared after a label job runs.
     */
    var mPrintText: String = ""

    /**
     * Every listener gets each EventBus message before this class handles it.
     */
    private val statusChangeArray = ArrayList<OnCommitListener>()
    fun addStatusChangeListener(onStatusChangeListener: OnCommitListener) {
        // The contains check keeps each listener in the list once, so it is not notified twice for
        // one event.
        if (!statusChangeArray.contains(onStatusChangeListener)) {
            statusChangeArray.add(onStatusChangeListener)
        }
    }

    fun removeStatusChangeListener(onStatusChangeListener: OnCommitListener) {
        if (statusChangeArray.contains(onStatusChangeListener)) {
            statusChangeArray.remove(onStatusChangeListener)
        }
    }

    companion object {
        private var dataManager: BluePrintManager? = null

        @JvmStatic
        val instance: BluePrintManager?
            get() {
                // Fast path without locking; the second null check inside the lock stops two
                // threads from each creating an instance.
                if (dataManager != null) {
                    return dataManager
                }
                synchronized(BluePrintManager::class.java) {
                    if (dataManager == null) {
                        dataManager = BluePrintManager()
                        // initDevice runs after the assignment because it writes into dataManager;
                        // registering lets onBlueReceiverMessage receive events.
                        initDevice()
                        EventBus.getDefault().register(dataManager)
                    }
                }
                return dataManager
            }

        private fun initDevice() {
            // With no saved value the model stays null, so a print attempt sends the user to the
            // printer chooser.
            val device: String = JustSP.getInstance().getJustSetting(dataManager?.BLUE_DEVICE)
            if (device.isNotEmpty()) {
                dataManager?.mBlueDeviceModel =
                    JSONObject.parseObject(device, BlueDeviceModel::class.java)
            }
        }
    }

    /**
     * Runs on the main thread, so toasts and progress HUD calls from here happen on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBlueReceiverMessage(blueEventMessage: BlueEventMessage) {
        statusChangeArray.forEach {
            it.onCommit(blueEventMessage, "")
        }
        when (blueEventMessage.action) {
            "action_connect_state"//连接状态改变
            -> {
                val data: Intent = blueEventMessage.data
                // Missing extras give -1, which matches no state branch and never equals slot 0.
                val state = data.getIntExtra("state", -1)
                val deviceId = data.getIntExtra("id", -1)
                when (state) {
                    144 -> { //未连接
                        // Only a disconnect reported for this manager's own slot is shown to the
                        // user.
                        if (id == deviceId) {
                            showToast("蓝牙未连接，请检查")
                            WisdomProgressHUD.dismiss()
                        }
                    }
                    576 -> { //连接失败
                        // Reloads the saved model, replacing a device picked in connect that never
                        // connected; if nothing is saved, the current model stays.
                        initDevice()
                        showToast("蓝牙连接失败")
                        WisdomProgressHUD.dismiss()
                    }
                    288 -> { //连接中
                        WisdomProgressHUD.start_onApplication(
                            4,
                            BaseApplication.getAppContext(),
                            "蓝牙正在连接..."
                        )
                    }
                    1152 -> { //已连接
                        WisdomProgressHUD.dismiss()
                        // Text saved by checkPrintStatusOk before reconnecting is printed now that
                        // the link is up.
                        if (mPrintText.isNotEmpty()) {
                            doBluePrint(mPrintText)
                        }
                        showToast("蓝牙连接成功")
                        // The device is saved only after a successful connection, so a failed
                        // choice does not become the default.
                        JustSP.getInstance().addJustSetting(
                            BLUE_DEVICE,
                            JSON.toJSONString(mBlueDeviceModel)
                        )
                    }
                }
            }
            "action_query_printer_state"//查询打印机状态
            -> {
                showToast("打印出问题了")
            }
            "android.bluetooth.device.action.ACL_DISCONNECTED"//蓝牙断开连接
            -> {
                showToast("蓝牙断开连接，请检查")
                // Closes all ports and drops mPrintManager so the next print rebuilds the
                // connection.
                clear()
            }
            // Discovery events need no handling here; listeners were already notified above.
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED, BluetoothDevice.ACTION_FOUND -> {

            }
        }
    }

    /**
     * 自定义Handler对象 处理各种消息
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                CONN_STATE_DISCONN -> {//连接状态断开,将连接断开
                    // Closes the port only when the slot exists and reports it is not connected.
                    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null && !DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].connState) {
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].closePort(id)
                    }
                }
                PRINTER_COMMAND_ERROR -> {//打印机指令错误，请选择正确的打印机指令
                    showToast("请选择正确的打印机指令")
                }
                CONN_PRINTER -> {//未连接打印机
                    showToast("请先连接打印机")
                }
                else -> {
                    // Any other message code builds a Wi-Fi connection for the same slot with a
                    // fixed host and port, then opens it on the pool.
                    DeviceConnFactoryManager.Build()
                        .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI)
                        .setIp("192.168.2.227").setId(id)
                        .setPort(9100).build()
                    threadPool!!.addTask {
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort()
                    }
                }
            }
        }
    }
    val blueDevice: BlueDeviceModel?
        get() = mBlueDeviceModel

    /**
     * Returns the remote device only when a print manager exists and the Bluetooth manager has a
     * non-empty MAC and is connected; otherwise null.
     */
    val connectDevice: BluetoothDevice?
        get() {
            getPrintManager()?.run {
                var bluetoothDeviceConnFactoryManager =
                    DeviceConnFactoryManager.getBlueDeviceConnFactoryManager()
                bluetoothDeviceConnFactoryManager?.run {
                    if (macAddress.isNotEmpty() && connState) {
                        return BluetoothAdapter.getDefaultAdapter()
                            .getRemoteDevice(bluetoothDeviceConnFactoryManager.macAddress)
                    }
                }
            }
            return null
        }

    /**
     * Returns null while no device model is chosen; once built, later calls reuse it even if the
     * model changes.
     */
    private fun getPrintManager(): DeviceConnFactoryManager? {
        if (mPrintManager == null && mBlueDeviceModel != null) {
            mPrintManager = DeviceConnFactoryManager.Build().setId(id)
                .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                .setMacAddress(
                    mBlueDeviceModel?.macAddress
                )
                .build()
        }
        return mPrintManager
    }

    fun clear() {
        DeviceConnFactoryManager.closeAllPort()
        mPrintManager = null
    }

    fun connect(blueDeviceModel: BlueDeviceModel?) {
        // A null argument keeps the current model, which checkPrintStatusOk uses to reconnect to
        // the last device.
        blueDeviceModel?.run {
            mBlueDeviceModel = this
        }

        if (mBlueDeviceModel == null) {
            showToast("请选择蓝牙打印机")
            return
        }

        getPrintManager()?.run {
            if (PermissionsUtil.checkPermission(
                        BaseApplication.getAppContext(),
                        *PermissionsUtil.bluePermission
                    )
            ) {
                // Copies the MAC again because mPrintManager may have been built for an earlier
                // model.
                mPrintManager?.macAddress = mBlueDeviceModel?.macAddress
                threadPool = ThreadPool.getInstantiation()
                threadPool?.run {
                    // openPort runs on a pool thread, so the caller is not blocked while the
                    // Bluetooth link opens.
                    addTask {
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort()
                    }
                }
            } else {
                // Without permission it asks first and repeats the same open steps on success; on
                // failure nothing is opened.
                PermissionsUtil.requestBluetoothPermission(ActivityUtils.getCurrentActivity(), object : PermissionsUtil.PermissionsCallback {
                    override fun success() {
                        super.success()
                        mPrintManager?.macAddress = mBlueDeviceModel?.macAddress
                        threadPool = ThreadPool.getInstantiation()
                        threadPool?.run {
                            addTask {
                                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort()
                            }
                        }
                    }

                    override fun failure() {
                        super.failure()
                    }

                })
            }
        }
    }

    /**
     * 打印
     * @param printText
     */
    fun doBluePrint(printText: String) {
            /*判断打印机是否连接*/
            if (!checkPrintStatusOk(printText)) {
                return
            }
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].isBlueConnected
            val jobCopies = copies
            val jobAutoId = autoId
            threadPool = ThreadPool.getInstantiation()
            threadPool?.run {
                addTask {
                    // Checked again inside the task because the link can change between
                    // checkPrintStatusOk and the task running.
                    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].connState) {
                        // Only TSC label mode is printed; any other mode posts an error to
                        // mHandler, which shows the toast on the main thread.
                        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].currentPrinterCommand == PrinterCommand.TSC) { //标签打印
                            // The copy count and status id are taken when the job is queued, so a
                            // later print() call does not change them.
                            autoId = jobAutoId
                            // With copies 3 the label is sent three times; only the first send
                            // reports status, because updatePrintStatus clears autoId.
                            for (i in 0 until jobCopies) {
                                sendLabel(printText)
                            }
                            // Reset so a later doBluePrint call that does not come through print
                            // prints one copy.
                            copies = 1
                            mPrintText = ""
                        } else { //打印机模式错误
                            mHandler.obtainMessage(PRINTER_COMMAND_ERROR).sendToTarget()
                        }
                    }
                }
            }
    }

    /**
     * Checks run in order: the adapter exists, is enabled, a device is chosen, the slot is
     * connected; any failure shows a message or starts an action and returns false.
     */
    private fun checkPrintStatusOk(printText: String): Boolean {
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        //设备不支持蓝牙
        if (mBluetoothAdapter == null) {
            showToast("设备不支持蓝牙");
            return false
        }
        //蓝牙未打开
        if (!mBluetoothAdapter.isEnabled) {
            showToast("请打开蓝牙后，再重新操作打印");
            // Opening the system enable-Bluetooth screen needs the Bluetooth permissions, so they
            // are requested first if missing.
            if (PermissionsUtil.checkPermission(
                        BaseApplication.getAppContext(),
                        *PermissionsUtil.bluePermission
                    )
            ) {
                val exceptedIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                ActivityUtils.getCurrentActivity()?.let {
                    it.startActivity(exceptedIntent)
                }
            } else {
                PermissionsUtil.requestBluetoothPermission(ActivityUtils.getCurrentActivity(), object : PermissionsUtil.PermissionsCallback {
                    override fun success() {
                        super.success()
                        val exceptedIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        ActivityUtils.getCurrentActivity()?.let {
                            it.startActivity(exceptedIntent)
                        }
                    }

                    override fun failure() {
                        super.failure()
                    }
                })
            }
            return false
        }
        //未选择打印机
        if (getPrintManager() == null) {
            gotoPrintersActivity();
            return false
        } else if (!DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].connState) {//未连接
            mPrintText = printText
            connect(null)
            return false
        }
        return true
    }

    private fun gotoPrintersActivity() {
        showToast("请选择蓝牙打印机");
        val currentActivity = ActivityUtils.getCurrentActivity();
        if (currentActivity != null) {
            // Class.forName finds the chooser activity at runtime and throws
            // ClassNotFoundException if the class is absent.
            val intent = Intent(
                currentActivity,
                Class.forName("com.tortarel.juhuotong.speed.ui.print.ChoosePrinterActivity")
            )
            intent.putExtra("printTypeEnum", mPrintTypeEnum)
            currentActivity.startActivity(intent)
        }
    }


    fun sendLabel(printText: String) {
        val labelCommand = LabelCommand()
        // Splits on CRLF, skips empty lines, removes backslashes and ends each line with CRLF;
        // QRCODE lines are encoded as UTF_8 and all others as GB2312. For example,
        // "A\r\n\r\nQRCODE x" gives two commands.
        printText.split("\r\n").forEach {
            if (it.isNotEmpty()){
                if (it.startsWith("QRCODE")) {
                    labelCommand.addStrToCommand(
                        it.replace("\\", "") + "\r\n",
                        "UTF_8"
                    );
                    return@forEach
                }
                labelCommand.addStrToCommand(
                    it.replace("\\", "") + "\r\n",
                    "GB2312"
                );
            }

        }

        /**
         * 打印机提示声音
         */
        labelCommand.addSound(2, 100);
        val tscbytes = labelCommand.command
        // If the slot is empty, nothing is sent and no status is reported.
        if(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] == null){
            return
        }
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(
            tscbytes
        );
        // The status is reported as soon as the send call returns.
        updatePrintStatus("已发送")
    }

    private fun updatePrintStatus(status: String) {
        // The response is ignored, and clearing autoId afterwards means later copies of the same
        // job do not report again.
        if (autoId.isNotEmpty()) {
            PrintApi.updatePrintTaskAndStatus(
                autoId, status,
                object : OkHttpCallback<String>() {
                    override fun onResponse(code: Int, response: String?, id: Int) {

                    }
                })
            autoId = ""
        }
    }


    private fun showToast(toast: String) {
        ToastUtil.getInstance().showToast(toast)
    }


    fun print(jsonObject: JSONObject) {
        // If the key is absent, the previous job's autoId is kept.
        if (jsonObject.containsKey("autoId")) {
            autoId = jsonObject.getString("autoId")
        }
        // Without printCmd nothing prints, but any autoId above has already been stored.
        if (jsonObject.containsKey("printCmd")) {
            val printCmd = jsonObject.getString("printCmd")
            // Kotlin's String(ByteArray) decodes the Base64 bytes as UTF-8.
            val base64 = Base64.decode(printCmd, Base64.DEFAULT)
            val content = String(base64)
            // fastjson's getIntValue gives 0 for a missing key, which becomes 1. For example,
            // {"copies":2} prints twice, and no copies key prints once.
            copies = jsonObject.getIntValue("copies")
            if (copies == 0) copies = 1
            doBluePrint(content)
        }
    }
}
