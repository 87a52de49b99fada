/*
 * Checks an order's items for SKUs that no longer exist before loading a held order, copying an
 * order or turning it into a return. If every item exists, the order is handed straight to the
 * listener. Otherwise a confirm dialog lists the missing items and offers two choices: proceed
 * with the order unchanged, or strip the missing items first. The prompt, button labels and
 * failure toast are all chosen by the type.
 */
package com.tortarel.juhuotong.speed.dialog

import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.juhuotong.speed.dialog.DeleteForbidSkusTypeEnum.HANG_ORDER
import com.tortarel.juhuotong.speed.dialog.DeleteForbidSkusTypeEnum.ORDER_COPY
import com.tortarel.juhuotong.speed.dialog.DeleteForbidSkusTypeEnum.ORDER_SWITCH_RETURN

/**
 * All work starts in init, so constructing the helper is enough to trigger either the callback or
 * the dialog; every onCommit call passes the model with an empty string.
 */
class DeleteForbidSkusHelper(private val activity: BaseActivity, private val type: DeleteForbidSkusTypeEnum, private val model: OrderDetailModel, private val onCallBack: OnCommitListener) {
    init {
        handleData()
    }
    /**
     * 提取了一些共同的情况，挂单加载、订单复制、订单转退货
     */
    private fun handleData() {
        // The message starts with the type's question and gets one extra line per missing item,
        // formatted as iId(propertiesValue); for example an item A01 with properties 红;XL adds
        // "\nA01(红;XL)".
        val builder = StringBuilder(when (type) {
            HANG_ORDER -> "挂单中有不存在的商品，是否删除不存在的商品后，继续加载挂单？"
            ORDER_COPY -> "订单中有不存在的商品，是否删除不存在的商品后，继续加载订单？"
            ORDER_SWITCH_RETURN -> "转退货的订单中包含不存在或禁用的商品，是否删除不存在或禁用的商品后，继续转退货？"
        })
        val forbidSkus = arrayListOf<OrderDetailModel.OrderSkuItem>()
        model.items.forEach {
            // An item is collected only when itemSkuExists is false.
            if (!it.itemSkuExists) {
                forbidSkus.add(it)
                builder.append("\n")
                builder.append(it.iId)
                builder.append("(")
                builder.append(it.propertiesValue)
                builder.append(")")
            }
        }
        // With nothing collected, no dialog is shown and the untouched model is committed at once.
        if (forbidSkus.size > 0) {
            showLoadDialog(builder.toString(), forbidSkus)
        } else {
            onCallBack.onCommit(model, "")
        }
    }

    private fun showLoadDialog(msg: String, forbidSkus: ArrayList<OrderDetailModel.OrderSkuItem>) {
        val dialog = JhtDialog(activity)
                .setType(JhtDialog.TYPE.CONFIRM)
                .setOnSureClickListener {
                    // The sure button commits the model with the missing items still in it.
                    onCallBack.onCommit(model, "")
                }
                .setContent(msg)
        dialog.setSureText(when (type) {
                    HANG_ORDER -> "直接加载"
                    ORDER_COPY -> "直接复制"
                    ORDER_SWITCH_RETURN -> "直接转退货"
                })
        dialog.showCenterBtn()
        dialog.centerBtn.setText(if (type == HANG_ORDER) "删除后加载" else "删除后复制")
        dialog.centerBtn.setText(when (type) {
                    HANG_ORDER -> "删除后加载"
                    ORDER_COPY -> "删除后复制"
                    ORDER_SWITCH_RETURN -> "删除后转退货"
                })
        dialog.centerBtn.setOnClickListener {
                    // This removes the collected entries from model.items in place, so the same
                    // model object passed to the listener no longer holds them.
                    model.items.removeAll(forbidSkus.toSet())
                    // If every item was missing, the list is now empty; only a failure toast is
                    // shown and onCommit is not called.
                    if (model.items.isEmpty()) {
                        ToastUtil.getInstance().showFailure(when (type) {
                            HANG_ORDER -> "没有商品，加载挂单失败"
                            ORDER_COPY -> "没有商品，订单复制失败"
                            ORDER_SWITCH_RETURN -> "没有商品，订单转退货失败"
                        })
                    } else {
                        onCallBack.onCommit(model, "")
                    }
                    // The dialog is dismissed in both outcomes of the center button.
                    dialog.dismiss()
                }
        dialog.show()
    }
}
