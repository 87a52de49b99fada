/*
 * Fetches a product's SKUs for the selected warehouse, prepares them off the main thread, and
 * shows them in a colour and size bottom sheet whose commit actions are passed to the caller's
 * listener. getSkus reads the warehouse and order type, calls the item API behind a progress
 * indicator, then on a worker thread writes sale-order prices and remarks and groups the SKUs by
 * colour. The grouped result is posted back to the UI thread, where either the dialog or a
 * not-found tip is shown, unless the activity is finishing or destroyed.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.popu.BillingSkusDialog;
import com.tortarel.juhuotong.speed.util.GoodsSortUtil;

import java.util.ArrayList;

public class GoodsDialogShowHelper {

    /**
     * Replaced by a new dialog on each lookup that finds SKUs.
     */
    private BillingSkusDialog skusDialog;
    private BaseActivity activity;
    /**
     * Receives the dialog's settle and continue actions.
     */
    private OnCommitListener callBack;

    public GoodsDialogShowHelper(BaseActivity activity, OnCommitListener callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    public void getSkus(final String iId, final String skuId) {
        final WareHouseEntity wareHouseEntity = WarehouseManager.getSelectWareHouseEntity();
        // Empty ids are sent when no warehouse is selected.
        String wmsCoId = "";
        if (wareHouseEntity != null) wmsCoId = wareHouseEntity.wmsCoId;
        // The order type is read before the request, so the worker thread uses the type current at
        // call time.
        final OrderType orderType = BillingDataManager.getInstance().orderType;
        String whId = "";
        // The warehouse id is sent only when OrderType.isDiaoBaoWarehouse() holds; otherwise it
        // stays empty.
        if (OrderType.isDiaoBaoWarehouse()) {
            if (wareHouseEntity != null) {
                whId = wareHouseEntity.whId;
            }
        }

        activity.showProgress();
        ItemApi.getSkus(iId, skuId, "", wmsCoId, whId, new OkHttpCallback<ProductModel>() {
            @Override
            public void onResponse(int statusCode, ProductModel data, int id) {
                // SKU processing runs on a separate thread; all UI work is posted back through
                // runOnUiThread.
                new Thread(() -> {
                    ArrayList<ColorSkusModel> colorSkusModels = null;
                    if (data != null && Lists.notEmpty(data.skus)) {
                        if (orderType == OrderType.SALE_ORDER) {
                            for (SkuModel sku : data.skus) {
                                //获取商品信息时，设置客户最新成交价。
                                if (BillingDataManager.getInstance().getDrpModel() != null) {
                                    // The customer price starts as the SKU's list price, and
                                    // last-order price and stock date are copied from the product.
                                    sku.cusPrice = sku.price;
                                    sku.lastOrderPrice = data.lastOrderPrice;
                                    sku.lastStockDate = data.lastStockDate;
                                }
                                //按款号记录商品备注
                                if (!BillingDataManager.getInstance().goodsRemarkMap.containsKey(iId)) {
                                    if (StringUtil.isNotEmpty(sku.remark)) {
                                        BillingDataManager.getInstance().goodsRemarkMap.put(iId, sku.remark);
                                    }
                                }

                            }
                        }

                        // Colour and size lists are set on the product before it is grouped by
                        // colour.
                        GoodsSortUtil.setColorAndSizeList(data.skus, data);
                        colorSkusModels = GoodsSortUtil.getColorSkusModels(data);
                    }
                    ArrayList<ColorSkusModel> finalColorSkusModels = colorSkusModels;
                    activity.runOnUiThread(() -> {
                        // Progress is dismissed before the finishing check, so the spinner is
                        // cleared even when nothing is shown.
                        activity.dismissProgress();
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        // A null result means no product or no SKUs; that case and an empty
                        // grouping both show the not-found tip.
                        if (finalColorSkusModels != null && !finalColorSkusModels.isEmpty()) {
                            showSkusDialog(finalColorSkusModels);
                        } else {
                            JhtDialog.showTip(activity, "未查询到商品");
                        }
                    });
                }).start();
            }

            @Override
            public void onError(int statusCode, String message, int id, OkHttpRequest request) {
                super.onError(statusCode, message, id, request);
                // Network errors show the server message and clear the progress indicator.
                JhtDialog.showError(activity, message);
                activity.dismissProgress();
            }
        });
    }

    //显示色码布局
    private void showSkusDialog(ArrayList<ColorSkusModel> models) {
        skusDialog = new BillingSkusDialog(activity, R.style.BottomSheetDialogStyle);
        skusDialog.setOnCommitListener((actionId, action) -> {
            // For any order type other than sale orders, each commit sends a local bill-reset
            // broadcast.
            if (BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER) {
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_RESET_BILL);
            }

            // Only the two known action labels are forwarded, each as both actionId and action;
            // other labels are not forwarded, but playEnd still runs.
            if (action.equals("立即结算")) {
                callBack.onCommit("立即结算", "立即结算");
            } else if (action.equals("继续选款")) {
                callBack.onCommit("继续选款", "继续选款");
            }
            activity.playEnd();
        });
        skusDialog.show();
        skusDialog.setColorSkusModels(models);
    }
}
