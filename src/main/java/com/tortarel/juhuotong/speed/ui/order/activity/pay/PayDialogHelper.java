/*
 * Opens the checkout screen's pickers and popups and hands most user choices back through the
 * single OnCommitListener given to the constructor. The choices cover shop, warehouse, return
 * warehouse, rounding-off amount, order mode, freight, refund pay type, price rule, remark and
 * dates. Each result is tagged with a Chinese command string so the caller can tell which choice
 * arrived. Every show method builds a fresh widget, and the helper keeps only the activity and the
 * listener between calls. Express company selection goes through startActivityForResult, so its
 * result does not come back through the listener.
 */
package com.tortarel.juhuotong.speed.ui.order.activity.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.BottomItemWindow;
import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.widget.wheelpicker.DateSinglePickerWindow;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.CustomFreeDialog;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MoneyPopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderEntity;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderPayTypeModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckOutTypeModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.LogisticsCompanyModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.jht.midappfeaturesmodule.utils.WarehouseUtils;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.order.activity.PaysDialog;
import com.tortarel.juhuotong.speed.ui.order.model.PayChooseDateEnum;
import com.tortarel.juhuotong.speed.ui.order.widget.PriceRuleSelector;
import com.tortarel.juhuotong.speed.warehouse.widget.ShopDialog;
import com.tortarel.juhuotong.speed.warehouse.widget.ShopSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 结算窗分发弹窗dialog
 */
public class PayDialogHelper {
    private BaseActivity activity;
    /**
     * Receives the selections; most callbacks check it for null, so a null listener makes those
     * selections silently drop.
     */
    private OnCommitListener onDialogCommitListener;
    private DateSinglePickerWindow datePickerWindow;

    public PayDialogHelper(BaseActivity activity, OnCommitListener onDialogCommitListener) {
        this.activity = activity;
        this.onDialogCommitListener = onDialogCommitListener;
    }

    /**
     * Returns without showing anything when Lists.notEmpty rejects the shared shop list; otherwise
     * shopId is handed to the selector, presumably to mark the current shop.
     */
    public void showShopDialog(String shopId) {
        ArrayList<ShopModel> shopList = ShopGroupManager.getInstance().getShopList();
        if (!Lists.notEmpty(shopList)) {
            return;
        }
        ShopSelector shopSelector = new ShopSelector(activity, shopList, shopId);
        shopSelector.showDialog();
        shopSelector.setOnBottomDialogClickListener(new ShopSelector.OnBottomDialogClickListener() {
            @Override
            public void dialogClick(Object data) {
                // Only ShopModel results are forwarded, under "选择店铺".
                if (data instanceof ShopModel) {
                    if (onDialogCommitListener != null) {
                        onDialogCommitListener.onCommit(data, "选择店铺");
                    }
                }
            }
        });
    }


    public void showShop(String shopId) {
        // Fragment-based alternative to showShopDialog: the shop id travels in the Bundle key
        // "shopId", and results use the same "选择店铺" command, so the caller cannot tell the two
        // paths apart.
        ShopDialog shopDialog = new ShopDialog();
        Bundle bundle = new Bundle();
        bundle.putString("shopId", shopId);
        shopDialog.setArguments(bundle);
        shopDialog.show(activity.getSupportFragmentManager(), "");
        shopDialog.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object data, String command) {
                if (data instanceof ShopModel) {
                    if (onDialogCommitListener != null) {
                        onDialogCommitListener.onCommit(data, "选择店铺");
                    }
                }
            }
        });
    }


    /**
     * @dec 选择仓库dialog
     */
    public void showWareHouseDialog(WareHouseEntity currentWmscoId) {
        // A null current warehouse is passed as an empty id; the list offered is the current one
        // from WarehouseManager.
        WarehouseUtils.showWareHouseDialog(currentWmscoId != null ? currentWmscoId.wmsCoId : ""
                , WarehouseManager.getCurrentWarehouseList()
                , activity, new WarehouseUtils.ISelectWareHouseListener() {
                    @Override
                    public void selectWarehouse(WareHouseEntity newWmsCo) {
                        // Selections whose name is null or empty are ignored, because
                        // TextUtils.isEmpty treats null as empty.
                        if (!TextUtils.isEmpty(newWmsCo.wmsCoName)) {
                            if (onDialogCommitListener != null) {
                                onDialogCommitListener.onCommit(newWmsCo, "选择仓库");
                            }
                        }
                    }
                });
    }

    /**
     * @dec 选择退货仓库dialog
     */
    public void showReturnWareHouseDialog(ArrayList<WareHouseEntity> wareList, String wmsCoId) {
        // Unlike showWareHouseDialog, the caller supplies the list, and a null id becomes "";
        // results are tagged "选择退货库".
        WarehouseUtils.showWareHouseDialog(wmsCoId == null ? "" : wmsCoId, wareList, "选择退货仓", activity, new WarehouseUtils.ISelectWareHouseListener() {
            @Override
            public void selectWarehouse(WareHouseEntity newWmsCo) {
                if (!TextUtils.isEmpty(newWmsCo.wmsCoName)) {
                    if (onDialogCommitListener != null) {
                        onDialogCommitListener.onCommit(newWmsCo, "选择退货库");
                    }
                }
            }
        });
    }

    /**
     * @param maxCutAmount       最大抹零金额
     * @param orderAmountString2 可抹零金额
     */
    public void showFreeDialog(String maxCutAmount, String orderAmountString2) {
        float maxCutAmountFloat = StringUtil.toFloat(maxCutAmount);
        double totalOrderAmount = StringUtil.toDouble(orderAmountString2);//可抹零金额
        // Blocks the popup only when a max is given, it parses to 0, and the amount is positive; a
        // zero or negative amount still opens it.
        if (!StringUtil.isEmpty(maxCutAmount) && maxCutAmountFloat == 0 && totalOrderAmount > 0) {
            JhtDialog.showTip(activity, "当前不允许设置抹零金额");
            return;
        }
        MoneyPopu moneyPopu = new MoneyPopu(activity);
        // Dividing by 1 at scale 2 brings the amount to two decimal places before it is used as
        // the popup's initial value.
        String freeAmountText = CurrencyUtil.div(orderAmountString2, "1", 2);
        int max = 8;
        int len = freeAmountText.length();
        // Keeps only the last 8 characters: "123456789.00" (length 12) becomes "56789.00". For a
        // negative amount the sign is re-added, so "-123456789.00" (length 13, over 9) becomes
        // "-56789.00".
        if (totalOrderAmount > 0 && len > max) {
            freeAmountText = freeAmountText.substring(len - max, len);
        } else if (totalOrderAmount < 0 && len > max + 1) {
            freeAmountText = freeAmountText.substring(len - max, len);
            freeAmountText = "-" + freeAmountText;
        }
        moneyPopu.show(orderAmountString2, StringUtil.toDouble(freeAmountText), maxCutAmount, new MoneyPopu.OnMoneyEditCommitListener() {
            @Override
            public void onCommit(double number) {
                // Zero is sent as "00000.00" instead of "0.0" before the subtraction.
                String numberString = number + "";
                if (number == 0) {
                    numberString = "00000.00";
                }
                // The rounding is the order amount minus the entered amount, e.g. order 105.30
                // with 100 entered gives a rounding of 5.3.
                String moling = CurrencyUtil.subtractBigDecimal(orderAmountString2, numberString);
                String finalMoling = moling;
                // Over-limit roundings only produce a toast, and nothing is committed.
                if (isMolingOverMaxFreeAmount(maxCutAmount, finalMoling)) {
                    activity.showToast("抹零金额不能超过最大抹零金额");
                } else {
                    if (onDialogCommitListener != null) {
                        onDialogCommitListener.onCommit(finalMoling, "抹零");
                    }
                }
            }
        });
        // The custom-entry button closes this popup and opens CustomFreeDialog with the same order
        // amount and max.
        moneyPopu.setOnSkuEditCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyPopu.dismiss();
                showCustomizeMolingDialog(orderAmountString2, maxCutAmount, totalOrderAmount);
            }
        });
    }

    /**
     * True only when both strings are non-empty, the rounding is non-zero, the max is strictly
     * positive, and the rounding exceeds it. With max "5", a rounding of "5.3" is true. A max of
     * "0" always yields false, so zero means no limit here. Comparisons are done on floats.
     */
    private boolean isMolingOverMaxFreeAmount(String maxCutAmount, String finalMoling) {
        //如果抹零金额大于0 并且最高抹零金额不为0 并且抹零金额大于最高抹零金额
        if (!StringUtil.isEmpty(maxCutAmount) && !StringUtil.isEmpty(finalMoling) && StringUtil.toFloat(finalMoling) != 0 && StringUtil.toFloat(maxCutAmount) >= 0
                && StringUtil.toFloat(maxCutAmount) != 0 && StringUtil.toFloat(finalMoling) > StringUtil.toFloat(maxCutAmount)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Passes the max and the order amount via Bundle keys "maxCutAmount" and "orderAmount"; the
     * listener is attached before show.
     */
    private void showCustomizeMolingDialog(String orderAmountString2, String maxcutamount, double totalOrderAmount) {
        CustomFreeDialog customFreeDialog = new CustomFreeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("maxCutAmount", maxcutamount);
        bundle.putString("orderAmount", orderAmountString2);
        customFreeDialog.setArguments(bundle);
        customFreeDialog.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object data, String command) {
                if (onDialogCommitListener != null) {
                    // The rounding value arrives as the command argument of CustomFreeDialog's
                    // callback and is forwarded as the data, under "抹零".
                    onDialogCommitListener.onCommit(command, "抹零");
                }
            }
        });
        customFreeDialog.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * @dec 开单模式选择
     */
    public void showOrderStatusTypeDialog(boolean allowDeliver, boolean isReturnOrder) {
        UserConfigModel userConfigModel = UserConfigManager.getUserConfigModel();
        ArrayList<CheckOutTypeModel> checkOutTypeModels = null;
        // Default menus: return orders get two modes and normal orders get all four; these apply
        // only when the config list is null or empty.
        String[] menuStrs = {"仅开单", "开单并发货"};
        String[] queryDatas = new String[]{"开单并发货", "开单并审核", "开单审核并生成批次", "仅开单"};

        if (isReturnOrder) {//售后单
            // Return orders read the return checkout types, normal orders the regular ones.
            checkOutTypeModels = userConfigModel.getReturnCheckoutTypes();
        } else {
            checkOutTypeModels = userConfigModel.getCheckoutTypes();
        }
        if (!isReturnOrder) {
            menuStrs = queryDatas;
        }

        List<String> list = new ArrayList<>();
        // A non-empty config replaces the defaults with its checked names. If none are checked,
        // the menu becomes an empty array.
        if (checkOutTypeModels != null && checkOutTypeModels.size() > 0) {
            for (CheckOutTypeModel item : checkOutTypeModels) {
                if (item.isChecked) {
                    list.add(item.name);
                }
            }
            if (!list.isEmpty()) {
                // Sorts into the fixed order 仅开单, 开单并审核, 开单审核并生成批次, 开单并发货. Unknown names get
                // weight 9999 and go last in their existing order, since Collections.sort is
                // stable. For example, ["开单并发货", "仅开单", "X"] becomes ["仅开单", "开单并发货", "X"]. The
                // map is rebuilt on every comparison.
                Collections.sort(list, new Comparator<String>() {
                    @Override
                    public int compare(String s, String t1) {

                        // 定义一个排序顺序的映射
                        Map<String, Integer> orderMap = new HashMap<>();
                        String COMBINE = "开单审核并生成批次";
                        String ONLY_OUT = "仅开单";
                        String REVIEW = "开单并审核";
                        String ALL_IN_ONE = "开单并发货";
                        orderMap.put(ONLY_OUT, 1);
                        orderMap.put(REVIEW, 2);
                        orderMap.put(COMBINE, 3);
                        orderMap.put(ALL_IN_ONE, 4);

                        // 获取每个字符串的排序权重
                        int weightA = orderMap.getOrDefault(s, 9999); // 默认权重为 9999
                        int weightB = orderMap.getOrDefault(t1, 9999); // 默认权重为 9999

                        // 按照权重进行排序
                        return weightA - weightB;
                    }
                });
            }

            menuStrs = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                menuStrs[i] = list.get(i);
            }
        }
        ArrayList<String> colorStrings = null;
        // Only for non-return orders on the stall-live version, the batch mode is passed to the
        // window as a highlighted item.
        if (!isReturnOrder && UserConfigManager.getVersionIsStallLive()) {//普通出库单 也是卖档期 才显示
            colorStrings = new ArrayList<>();
            colorStrings.add("开单审核并生成批次");
        }

        BottomItemWindow dialog = new BottomItemWindow(activity, new BottomItemWindow.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                if (onDialogCommitListener != null) {
                    // On the stall-live version, tapping the batch mode opens the version
                    // introduction instead of committing. This sits inside the listener null
                    // check, so a null listener makes the tap do nothing.
                    if (item.equals("开单审核并生成批次") && UserConfigManager.getVersionIsStallLive()) {
                        VersionDetailManager.gotoVersionIntroduction(ActivityUtils.getCurrentActivity());
                    } else {
                        onDialogCommitListener.onCommit(item, "开单模式");
                    }
                }
            }

            @Override
            public boolean onItemLongClick(String item) {
                return false;
            }
        }, colorStrings, menuStrs);

        // Disabling is by exact label text. The label is registered as unable, and if its TextView
        // is found it is also made non-clickable and faded to 0.4 alpha.
        if (!allowDeliver) {
            TextView textView = dialog.getItemTextView("开单并发货");
            dialog.addUnableString("开单并发货");
            if (textView != null) {
                textView.setClickable(false);
                textView.setAlpha(0.4f);
            }
        }
        dialog.show();
    }


    /**
     * 选择快递弹窗
     */
    public void showExpressCompanyDialog(List<LogisticsCompanyModel> companyModels, LogisticsCompanyModel logisticsCompany) {
        // An empty or null list only shows a toast. The cast below requires the caller to pass an
        // ArrayList, or a ClassCastException is thrown.
        if (companyModels == null || companyModels.isEmpty()) {
            ToastUtil.getInstance().showToast("快递公司为空，请去电脑端设置");
            return;
        }
        // The chosen company returns to the activity's onActivityResult, not to the listener.
        ChooseExpressCompanyActivity.startActivityForResult(activity, (ArrayList<LogisticsCompanyModel>) companyModels);
    }

    public void showEditFreightDialog() {
        // The freight window is shown at the bottom of the activity's decor view; the entered text
        // is forwarded unparsed under "编辑运费".
        InputWindow inputWindow = new InputWindow(activity, null);
        inputWindow.apply();
        inputWindow.setPointText("·");
        inputWindow.init("快递费用", "金额");
        inputWindow.showAtLocation(activity.getWindow().peekDecorView(), Gravity.BOTTOM, 0, 0);
        inputWindow.setOnCommitListener(new InputWindow.OnCommitListener() {
            @Override
            public void onCommit(String content) {
                if (onDialogCommitListener != null) {
                    onDialogCommitListener.onCommit(content, "编辑运费");
                }
            }
        });
    }


    /**
     * 选择退款方式
     */
    public void showCancelPayTypeDialog(OrderEntity mCurrentEntity) {
        // Returns silently when there is no entity or it has no pays.
        if (mCurrentEntity == null || mCurrentEntity.pays == null || mCurrentEntity.pays.size() == 0) {
            return;
        }
        ArrayList<String> settleIds = new ArrayList<String>();
        String info = "该订单已清账，如需作废已收金额，请先作废清账记录";
        boolean isTip = false;
        // Collects each distinct settle id of settled pays into the message. Two pays settled
        // under "S1" and one under "S2" produce 【S1】 【S2】, each listed once.
        for (OrderPayTypeModel orderPayTypeModel : mCurrentEntity.pays) {
            if (orderPayTypeModel.isSettle && !settleIds.contains(orderPayTypeModel.settleId)) {
                info = info + "【" + orderPayTypeModel.settleId + "】 ";
                settleIds.add(orderPayTypeModel.settleId);
                isTip = true;
            }
        }
        // Any settled pay stops the refund flow at the tip, so the pay list is never shown.
        if (isTip) {
            JhtDialog.showTip(activity, info);
            return;
        }
        PaysDialog paysDialog = new PaysDialog(activity);
        paysDialog.show();
        // Data is bound after show, and the helper's own listener goes straight to PaysDialog,
        // which decides the command it reports.
        paysDialog.bindData(mCurrentEntity.pays);
        paysDialog.setOnCommitListener(onDialogCommitListener);
    }


    /**
     * @dec 分销模式选择
     */
    public void showPriceRuleTypeDialog(List<SkuCheckModel> rule) {
        // The left button commits true and the right button false, both under "分销价格策略".
        PriceRuleSelector priceRuleSelector = new PriceRuleSelector(activity, rule);
        priceRuleSelector.showDialog();
        priceRuleSelector.setOnRuleClickListener(new PriceRuleSelector.OnRuleClickListener() {
            @Override
            public void leftClick() {
                if (onDialogCommitListener != null) {
                    onDialogCommitListener.onCommit(true, "分销价格策略");
                }
            }

            @Override
            public void rightClick() {
                if (onDialogCommitListener != null) {
                    onDialogCommitListener.onCommit(false, "分销价格策略");
                }
            }
        });
    }

    public void showAddRemarkPopu(String remark) {
        // The existing remark prefills the input; the edited text is committed under "添加备注".
        JhtDialog.showHighInputText(activity, "添加备注", remark, new JhtDialog.OnInputCommitListener() {
            @Override
            public void onInputCommit(String content) {
                if (onDialogCommitListener != null) {
                    onDialogCommitListener.onCommit(content, "添加备注");
                }
            }
        });
    }

    /**
     * @dec 选择时间
     */
    public void showDatePickerWindow(PayChooseDateEnum chooseDateEnum, String time) {
        boolean withTime = true;
        // Book orders pick a date only; other order types also pick a time.
        if (BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER) {
            withTime = false;
        }
        DateSinglePickerWindow datePickerWindow = new DateSinglePickerWindow(activity, withTime, new DateSinglePickerWindow.OnDateSingleSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                if (onDialogCommitListener != null) {
                    // The command is the enum's type string, so the caller tells date fields apart
                    // by it.
                    onDialogCommitListener.onCommit(date, chooseDateEnum.type);
                }
            }
        });
        // Only delivery dates may be later than now.
        if (chooseDateEnum == PayChooseDateEnum.DELIVER_DATE) {//交货日期 可以超过今天之后
            datePickerWindow.setCanOverNowTime(true);
        }
        datePickerWindow.show();
        // An empty time defaults to now (a day offset of 0), in the format that matches withTime.
        if (StringUtil.isEmpty(time)) {//时间为空时默认取当前时间
            time = DateUtil.getNextDay(withTime ? DateUtil.YMDHMS : DateUtil.YMD, 0);
        }
        String title = chooseDateEnum.title;
        // For book orders, the title "开单时间" is shown as "订货时间".
        if (BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER && title.equals("开单时间")) {
            title = "订货时间";
        }
        // The initial date is set after show, with the title followed by ": ".
        datePickerWindow.initDate(title + ": ", time);
    }

}
