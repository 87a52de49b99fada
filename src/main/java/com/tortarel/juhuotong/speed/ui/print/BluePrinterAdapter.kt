/*
 * Lists Bluetooth devices by name, one text row each. Reading a device name needs the
 * BLUETOOTH_CONNECT permission, so binding asks for it and fills a row only while it is granted.
 */
package com.tortarel.juhuotong.speed.ui.print

import android.bluetooth.BluetoothDevice
import com.tortarel.jht.basemodule.utils.PermissionsUtil
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.juhuotong.speed.R

class BluePrinterAdapter : BaseQuickAdapter<BluetoothDevice, BaseViewHolder>(R.layout.item_text2) {

    private var permissionRequested = false

    private fun requestBluetoothPermissionOnce() {
        // BLUETOOTH_CONNECT is checked by name string, and it is requested once, on the first bind
        // when the adapter context is known; both callbacks only call super.
        if (permissionRequested) return
        // The flag is set before the check, so this adapter instance never asks again, even after
        // a refusal.
        permissionRequested = true
        if (!PermissionsUtil.checkPermission(mContext, "android.permission.BLUETOOTH_CONNECT")) {
            //处理Android 12之后蓝牙申请权限问题
            PermissionsUtil.requestBluetoothPermission2(mContext, object : PermissionsUtil.PermissionsCallback {
                override fun success() {
                    super.success()
                }

                override fun failure() {
                    super.failure()
                }
            })
        }
    }

    /**
     * Without the permission, the row's text is left as it was; a device with no name shows "--".
     */
    override fun convert(helper: BaseViewHolder, item: BluetoothDevice) {
        requestBluetoothPermissionOnce()
        if (PermissionsUtil.checkPermission(mContext, "android.permission.BLUETOOTH_CONNECT")) {
            helper.setText(R.id.tv_text, item.name ?: "--")
        }
    }
}
