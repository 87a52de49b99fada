/*
 * Shows the outbound orders passed in the intent as a checkable list, keeps a selection list in
 * step with each row's isSelected flag, and displays the summed quantity of the selected rows.
 * Tapping a row's content asks the server to begin picking that order and opens the picking
 * screen; the send and cancel buttons act on all selected orders at once. Each server result is
 * handled on the main thread, and on success the rows, the selection and the total are brought
 * back into line.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliveryOrderItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.InOutOrderSendsResponseModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.activity.pickorder.PickOrderActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.DeliveryOrderOldAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.PickOrderSettingModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

public class DeliveryOrdersActivity extends BaseActivity {
    private RecyclerView mRecycleView;
    private DeliveryOrderOldAdapter mAdapter;
    private CheckBox mAllBox;
    private TextView mQtyText;
    /**
     * Orders currently ticked, matching the rows whose isSelected is true; it feeds both the
     * quantity total and the ids sent by the send and cancel buttons.
     */
    private ArrayList<DeliveryOrderItemModel> mSelectedModels = new ArrayList<>();
    /**
     * List read from the intent and handed to the adapter as its data.
     */
    ArrayList<DeliveryOrderItemModel> deliveryOrderItemModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_orders);
        // initView must run first, because initListener attaches listeners to the adapter and the
        // select-all box that initView creates.
        initView();
        initListener();
    }

    private void initView() {
        initTitleLayout("配发货");
        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DeliveryOrderOldAdapter();
        mAdapter.bindToRecyclerView(mRecycleView);
        // The caller must put an ArrayList of DeliveryOrderItemModel under the key "models"; any
        // other type fails this cast.
        deliveryOrderItemModels = (ArrayList<DeliveryOrderItemModel>) getIntent().getSerializableExtra("models");
        mAdapter.setNewData(deliveryOrderItemModels);
        mAllBox = findViewById(R.id.box_all);
        ViewUtil.setLeftBtnImg(mAllBox, 18);
        mQtyText = findViewById(R.id.tv_qty);
    }

    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The checkbox carries its row's model as its tag; its checked state is copied to
                // the model, and the contains checks keep each model in the selection at most
                // once.
                if (view.getId() == R.id.box) {
                    CheckBox checkBox = (CheckBox) view;
                    DeliveryOrderItemModel model = (DeliveryOrderItemModel) checkBox.getTag();
                    model.isSelected = checkBox.isChecked();
                    if (model.isSelected && !mSelectedModels.contains(model)) {
                        mSelectedModels.add(model);
                    } else if (!model.isSelected && mSelectedModels.contains(model)) {
                        mSelectedModels.remove(model);
                    }
                    // Select-all is ticked only when every row is selected, e.g. 3 of 3; unticking
                    // any one row clears it.
                    mAllBox.setChecked(mSelectedModels.size() == mAdapter.getData().size());
                    caculateQty();
                } else if (view.getId() == R.id.layout_content) {
                    // The content area's tag holds that order's ioId.
                    String ioId = (String) view.getTag();
                    beginPickInout(ioId, position);
                }
            }
        });
        mAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled itself when onClick runs, so its new state drives
                // the whole list: the selection is rebuilt from all rows or emptied, and every row
                // flag is set to match before redrawing.
                boolean isChecked = mAllBox.isChecked();
                mSelectedModels.clear();
                if (isChecked) {
                    mSelectedModels.addAll(mAdapter.getData());
                }
                for (DeliveryOrderItemModel data : mAdapter.getData()) {
                    data.isSelected = isChecked;
                }
                mAdapter.notifyDataSetChanged();
                caculateQty();
            }
        });

        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sends();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPick();
            }
        });
    }

    /**
     * Sums qty over the selected orders only, parsing each string with StringUtil.toInt; for
     * example two orders with qty "3" and "5" show 8. It is called after each change to the
     * selection.
     */
    private void caculateQty() {
        int allQty = 0;
        for (DeliveryOrderItemModel model : mSelectedModels) {
            allQty += StringUtil.toInt(model.qty);
        }
        mQtyText.setText("总件数:" + allQty);
    }

    //获取拣货的排序方式
    private String getSortType() {
        // Reads the saved picking settings as JSON and returns the tag of its sort option; when
        // nothing is saved, a fixed default sort tag is returned.
        String json = JustSP.getInstance().getJustSetting("pick_order_setting");
        if (!TextUtil.isEmpty(json)) {
            PickOrderSettingModel model = JSON.parseObject(json, PickOrderSettingModel.class);
            return model.sortEnum.tag;
        } else {
            return "库存仓位排序";
        }
    }

    private void beginPickInout(String ioId, final int position) {
        // The progress indicator is dismissed at the start of both the success and the error
        // handler.
        showProgress();
        final String sortTag = getSortType();
        // Results are observed on the main thread, and the subscription is tied to this activity
        // through RxJavaCompose.getAutoDispose.
        InOutApi.beginPickInout(ioId, sortTag)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(data -> {
                    dismissProgress();
                    // A String result is a status code, not pick data: the two known codes show a
                    // message, any other string is ignored, and in every string case the picking
                    // screen is not opened.
                    if (data instanceof String) {
                        String s = (String) data;
                        if (s.equalsIgnoreCase("ONLY_RETURN")) {
                            JhtDialog.showConfirm(DeliveryOrdersActivity.this, "单据中包含退货商品，退货商品不需要配发货！", view -> {});
                        } else if (s.equalsIgnoreCase("WaitFConfirm")) {
                            JhtDialog.showWarmTip(this, "订单处于财务审核中，审核通过后，才可进行【配发货】。");
                        }
                        return;
                    }
                    // Pick data is handed over through the shared DataControllerManager, and it is
                    // stored before PickOrderActivity is started.
                    DataControllerManager.getInstance().setPassData(data);
                    PickOrderActivity.startActivity(this, null, true, 10);
                    // Once picking has begun, the row shows the current user as confirmer if it
                    // had none, redrawing only that row.
                    DeliveryOrderItemModel model = mAdapter.getData().get(position);
                    if (StringUtil.isEmpty(model.confirmName)) {
                        model.confirmName = UserInfoManager.getUName();
                        mAdapter.notifyItemChanged(position);
                    }
                }, e -> {
                    dismissProgress();
                    JhtDialog.showError(this, e.getMessage());
                });
    }

    private void sends() {
        // With nothing selected, no request is made and the user is prompted to choose orders
        // first.
        if (mSelectedModels == null || (mSelectedModels.isEmpty())) {
            showToast("请先选择出库单");
            return;
        }
        // Collects the ioId of each selected order, in selection order.
        ArrayList<String> ioIds = new ArrayList<>();
        for (DeliveryOrderItemModel model : mSelectedModels) {
            ioIds.add(model.ioId);
        }
        showProgress();
        SaleOrderApi.sends(ioIds).observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(new Consumer<InOutOrderSendsResponseModel>() {
                    @Override
                    public void accept(InOutOrderSendsResponseModel inOutOrderSendsResponseModel) throws Throwable {
                        dismissProgress();
                        showToast("发货成功");
                        // On success the sent orders are removed from the list and the selection
                        // is emptied, so the total drops to 0.
                        mAdapter.getData().removeAll(mSelectedModels);
                        mSelectedModels.clear();
                        mAdapter.notifyDataSetChanged();
                        caculateQty();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        dismissProgress();
                        JhtDialog.showError(DeliveryOrdersActivity.this, throwable.getMessage());
                    }
                });
    }

    //取消拣货
    private void cancelPick() {
        // Same empty-selection guard as sends.
        if (mSelectedModels == null || (mSelectedModels.isEmpty())) {
            showToast("请先选择出库单");
            return;
        }
        showProgress();
        ArrayList<String> ioIds = new ArrayList<>();
        for (DeliveryOrderItemModel model : mSelectedModels) {
            ioIds.add(model.ioId);
        }
        // Release uses the callback-style API; the outcome arrives in onResponse or onError.
        InOutApi.releaseSaleOuts(ioIds, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int statusCode, String data, int id) {
                dismissProgress();
                showToast("取消成功");
                // Released orders lose their confirmer and tick, then select-all is unticked and
                // the total drops to 0.
                for (DeliveryOrderItemModel model : mSelectedModels) {
                    model.confirmName = null;
                    model.isSelected = false;
                }
                mSelectedModels.clear();
                mAllBox.setChecked(false);
                mAdapter.notifyDataSetChanged();
                caculateQty();
            }

            @Override
            public void onError(int statusCode, String message, int id, OkHttpRequest request) {
                // The base error handling runs first, then the progress indicator is dismissed and
                // the server message is shown.
                super.onError(statusCode, message, id, request);
                dismissProgress();
                JhtDialog.showError(DeliveryOrdersActivity.this, message);
            }
        });
    }
}
