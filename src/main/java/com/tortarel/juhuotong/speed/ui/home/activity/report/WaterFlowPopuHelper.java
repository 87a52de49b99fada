/*
 * Creates and reuses the filter popups for a flow list screen: a sort menu, a date menu with a
 * custom range picker, a shop multi-select, a payment chooser and a "more" filter panel, plus pie
 * and line chart popups. The Builder supplies the activity, the view to dim, the default anchor
 * view and three callbacks. Most popups are built on first show and kept in fields, so their setup
 * runs once. Menu picks go to onItemClickListener, and multi-select, payment, filter and
 * custom-date commits go to onCommitListener. Closings report the popup's tag string to
 * onWaterPopuDismissListener so the caller can tell which filter closed.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MulCheckPopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.WaterFlowAmountModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.juhuotong.speed.ui.home.model.report.PayeeModel;
import com.tortarel.juhuotong.speed.ui.home.popu.LineChartPopu;
import com.tortarel.juhuotong.speed.ui.home.popu.PaymentChoosePopu;
import com.tortarel.juhuotong.speed.ui.home.popu.PieChartPopu;
import com.tortarel.juhuotong.speed.ui.home.popu.WaterFlowFilterPopu;

import java.util.ArrayList;
import java.util.List;

public class WaterFlowPopuHelper {


    private MulCheckPopu chooseShopPopu;
    private OnWaterPopuDismissListener onWaterPopuDismissListener;
    private BaseActivity activity;
    private ViewGroup dimView;
    private View dropView;
    private DropMenuPopu.onItemClickListener onItemClickListener;
    private OnCommitListener onCommitListener;

    private DropMenuPopu mSortPopu;
    private PaymentChoosePopu paymentChoosePopu;
    private LineChartPopu lineChartPopu;
    private PieChartPopu pieChartPopu;
    private WaterFlowFilterPopu waterFlowFilterPopu;

    /**
     * Item texts are passed to the item listener as shown, so callers match on these exact
     * strings.
     */
    String[] mSortArray = new String[]{
            "交易时间 (从近到远)",
            "交易时间 (从远到近)",
            "交易金额 (从高到低)",
            "交易金额 (从低到高)",
    };

    /**
     * Copies the builder's settings once; later changes to the builder do not reach this helper.
     */
    public WaterFlowPopuHelper(Builder builder) {
        this.activity = builder.activity;
        this.dimView = builder.dimView;
        this.dropView = builder.dropView;
        this.onWaterPopuDismissListener = builder.onWaterPopuDismissListener;
        this.onItemClickListener = builder.onItemClickListener;
        this.onCommitListener = builder.onCommitListener;
    }

    /**
     * Unlike the other menus, the sort menu drops below the view passed in rather than below
     * dropView.
     */
    public void showSortPopu(View view) {
        if (mSortPopu == null) {
            mSortPopu = new DropMenuPopu(activity);
            mSortPopu.initItems(mSortArray);
            mSortPopu.addDimView(dimView);
            mSortPopu.setTag("排序");

            mSortPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });

            mSortPopu.setOnItemClickListener(new DropMenuPopu.onItemClickListener() {
                @Override
                public void onItemClick(String text, String tag) {
                    // The item listener is optional and is checked for null before each forward.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(text, tag);
                    }
                }
            });

            mSortPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (onWaterPopuDismissListener != null) {
                        onWaterPopuDismissListener.onDismiss(mSortPopu.getTag());
                    }
                }
            });
        }
        mSortPopu.showAsDropDown(view);
    }


    DropMenuPopu mDateChoosePopu;

    /**
     * checkItem marks which entry appears chosen each time the menu opens, even though the menu
     * itself is built only once.
     */
    public void showDateChoosePopu(String checkItem) {
        if (mDateChoosePopu == null) {
            mDateChoosePopu = new DropMenuPopu(activity);
            mDateChoosePopu.addDimView(dimView);
            mDateChoosePopu.initItems("今天", "昨天", "近7天", "近30天", "本月", "自定义");
            mDateChoosePopu.setTag("日期");
            mDateChoosePopu.setOnItemClickListener(new DropMenuPopu.onItemClickListener() {
                @Override
                public void onItemClick(String text, String tag) {
                    // "自定义" opens the range picker instead of being forwarded; every other entry
                    // goes straight to the item listener.
                    if (text.equals("自定义")) {
                        showDatePickerWindow();
                    } else {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(text, tag);
                        }
                    }
                }
            });

            mDateChoosePopu.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (onWaterPopuDismissListener != null) {
                        onWaterPopuDismissListener.onDismiss(mDateChoosePopu.getTag());
                    }
                }
            });
        }
        // A label containing "-" is treated as a custom range, so a previously picked range shows
        // the custom entry as checked.
        checkItem = checkItem.contains("-") ? "自定义" : checkItem;
        mDateChoosePopu.setCheckItem(checkItem);
        mDateChoosePopu.showAsDropDown(dropView);
    }

    /**
     * mStartDate and mEndDate hold the last accepted custom range and are fed back into the picker
     * on each open.
     */
    DatePickerWindow datePickerWindow;
    private String mStartDate, mEndDate;

    private void showDatePickerWindow() {
        if (datePickerWindow == null) {
            // Built once, with both initial bounds taken from DateUtil.getNextDay(YMD, 0).
            datePickerWindow = new DatePickerWindow(activity,
                    DateUtil.getNextDay(DateUtil.YMD, 0),
                    DateUtil.getNextDay(DateUtil.YMD, 0),
                    new DatePickerWindow.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(String startDate, String endDate) {
                            // Ranges longer than 731 days, which is two years plus one leap day,
                            // are rejected with a toast. Nothing is stored or committed in that
                            // case.
                            if (DateUtil.getDiscrepantDays(startDate, endDate) > 731) {
                                ToastUtil.getInstance().showToast("时间跨度不能超过2年");
                                return;
                            }

                            mStartDate = startDate;
                            mEndDate = endDate;

                            if (onCommitListener != null) {
                                // The range is sent as one string "start|end" with type "自定义时间".
                                // For example, start S and end E commit "S|E".
                                onCommitListener.onCommit(startDate + "|" + endDate, "自定义时间");
                            }

                            // Reports the date menu's tag as dismissed, because the picker's
                            // result closes the date filter flow.
                            if (onWaterPopuDismissListener != null) {
                                onWaterPopuDismissListener.onDismiss(mDateChoosePopu.getTag());
                            }
                        }

                    });
        }
        // initDate runs after show; on the first open both stored dates are still null.
        datePickerWindow.show();
        datePickerWindow.initDate(mStartDate, mEndDate);
    }


    /**
     * selectedShopId takes effect only on the call that first builds the popup; later calls reuse
     * the existing popup and its check states.
     */
    public void showShopChoosePopu(ArrayList<String> selectedShopId) {
        if (chooseShopPopu == null) {

            ArrayList<ShopModel> shopModels = new ArrayList<>();
            // Shops are copied into a new list so that appending the extra entry leaves the
            // manager's list unchanged.
            shopModels.addAll(ShopGroupManager.getInstance().getShopList());

            // Adds an entry with id "0" at the end, letting the user filter by that id alongside
            // the real shops.
            ShopModel noShopModel = new ShopModel();
            noShopModel.shopId = "0";
            noShopModel.shopName = "空店铺";
            shopModels.add(noShopModel);


            List<MulCheckModel> models = new ArrayList<>();

            for (ShopModel shopModel : shopModels) {
                MulCheckModel mulCheckModel = new MulCheckModel(shopModel.shopName, shopModel, false);

                // An entry starts checked when its shopId appears in selectedShopId; for example,
                // ["0"] checks only the added entry.
                if (selectedShopId != null && !selectedShopId.isEmpty()) {
                    //多选筛选
                    ArrayList<String> source = new ArrayList<>(selectedShopId);
                    for (String id : source) {
                        if (shopModel.shopId.equals(id)) {
                            mulCheckModel.isChecked = true;
                            source.remove(id);
                            break;
                        }
                    }
                }

                models.add(mulCheckModel);
            }

            chooseShopPopu = new MulCheckPopu(activity);
            chooseShopPopu.addDimView(dimView);
            chooseShopPopu.setFlag("店铺");
            chooseShopPopu.setModels(models);
            // Commits pass the popup's result straight to the shared commit listener with no
            // processing here.
            chooseShopPopu.setOnCommitListener(onCommitListener);
            chooseShopPopu.setOnDismissListener(() -> {
                if (onWaterPopuDismissListener != null) {
                    // Reports the literal "店铺", the same string given to setFlag.
                    onWaterPopuDismissListener.onDismiss("店铺");
                }
            });
        }
        chooseShopPopu.showAsDropDown(dropView);
    }


    public void showPaymentChoosePopu(List<PaymentModel> list) {
        if (paymentChoosePopu == null) {
            paymentChoosePopu = new PaymentChoosePopu(activity);
            paymentChoosePopu.addDimView(dimView);
            paymentChoosePopu.setTag("支付方式");
            paymentChoosePopu.setOnDismissListener(() -> {
                if (onWaterPopuDismissListener != null) {
                    onWaterPopuDismissListener.onDismiss(paymentChoosePopu.getTag());
                }
            });
            paymentChoosePopu.setOnCommitListener(onCommitListener);
        }

        // The payment list is replaced on every show, unlike the shop list, which is fixed at
        // creation.
        paymentChoosePopu.setPaymentModels(list);
        paymentChoosePopu.showAsDropDown(dropView);
    }

    public void showWaterFlowFilterPopu() {
        if (waterFlowFilterPopu == null) {
            waterFlowFilterPopu = new WaterFlowFilterPopu(activity);
            waterFlowFilterPopu.addDimView(dimView);
            waterFlowFilterPopu.setTag("更多");
            waterFlowFilterPopu.setOnCommitListener(onCommitListener);
            waterFlowFilterPopu.setOnDismissListener(() -> {
                if (onWaterPopuDismissListener != null) {
                    onWaterPopuDismissListener.onDismiss(waterFlowFilterPopu.getTag());
                }
            });
        }
        waterFlowFilterPopu.showAsDropDown(dropView);
    }


    /**
     * These three setters only reach the filter panel after showWaterFlowFilterPopu has created
     * it; earlier calls are ignored.
     */
    public void setLabelList(ArrayList<CustomerLabelModel> list) {
        if (waterFlowFilterPopu != null) {
            waterFlowFilterPopu.setLabelList(list);
        }
    }

    public void setDrpModel(DrpModel drpModel) {
        if (waterFlowFilterPopu != null) {
            waterFlowFilterPopu.setDrpModel(drpModel);
        }
    }

    public void setSelectedModels(ArrayList<PayeeModel> payeeModels) {
        if (waterFlowFilterPopu != null) {
            waterFlowFilterPopu.setSelectedModels(payeeModels);
        }
    }


    /**
     * The pie popup is reused; its data and name are replaced on each call. It has no dim view or
     * dismiss callback.
     */
    public void showPieChartPopu(ArrayList<WaterFlowAmountModel> waterFlowAmounts, String itemName) {
        if (pieChartPopu == null) {
            pieChartPopu = new PieChartPopu(activity);
            pieChartPopu.setTag("更多");
        }

        pieChartPopu.setDatas(waterFlowAmounts);
        pieChartPopu.show(80);
        pieChartPopu.setName(itemName);
    }


    /**
     * A new line chart popup is created on every call, replacing the reference to the previous
     * one.
     */
    public void showLineChartPopu(ArrayList<WaterFlowAmountModel> waterFlowAmounts) {
        lineChartPopu = new LineChartPopu(activity);
        lineChartPopu.show(80);
        lineChartPopu.setData(waterFlowAmounts);
    }


    /**
     * Receives the tag of the popup that closed, such as "排序", "日期", "店铺", "支付方式" or "更多".
     */
    public interface OnWaterPopuDismissListener {
        void onDismiss(String text);
    }

    /**
     * Every setting is optional. The helper null-checks the item and dismiss listeners before
     * calling them, but passes onCommitListener to the popups as given.
     */
    public static class Builder {
        private BaseActivity activity;
        private ViewGroup dimView;
        private View dropView;
        private OnWaterPopuDismissListener onWaterPopuDismissListener;
        private DropMenuPopu.onItemClickListener onItemClickListener;
        private OnCommitListener onCommitListener;

        public WaterFlowPopuHelper.Builder buildContext(BaseActivity activity) {
            this.activity = activity;
            return this;
        }


        public WaterFlowPopuHelper.Builder buildDimview(ViewGroup dimView) {
            this.dimView = dimView;
            return this;
        }

        public WaterFlowPopuHelper.Builder buildDropview(View dropView) {
            this.dropView = dropView;
            return this;
        }

        public WaterFlowPopuHelper.Builder buildDismissLister(OnWaterPopuDismissListener onWaterPopuDismissListener) {
            this.onWaterPopuDismissListener = onWaterPopuDismissListener;
            return this;
        }

        public WaterFlowPopuHelper.Builder buildItemClickListener(DropMenuPopu.onItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public WaterFlowPopuHelper.Builder buildOnCommitListener(OnCommitListener onCommitListener) {
            this.onCommitListener = onCommitListener;
            return this;
        }


        public WaterFlowPopuHelper build() {
            return new WaterFlowPopuHelper(this);
        }


    }


}
