/*
 * Fetches per-warehouse stock for one style code, lists each warehouse with its colour and size
 * grid, and lets the user pick a warehouse. onCreate reads the intent extras and wires the views
 * in initView, then getGoodsDetail requests stock. The response is turned into StockData rows by
 * initAllData, and showData filters them by the zero-stock checkbox. Tapping an unselected row
 * marks it and builds a skuId-to-StockModel map off the main thread. The map is returned as the
 * activity result when needResult is set; otherwise it is posted on EventBus and the globally
 * selected warehouse is updated, and either way the activity finishes.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.CheckStockModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.StockModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.popu.CrossSkusBaseView;
import com.tortarel.juhuotong.speed.ui.home.popu.HorScrollCrossSkusView;
import com.tortarel.juhuotong.speed.util.GoodsSortUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

/**
 * 查库存
 */
public class CheckStockActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private TextView mShowTypeTv;
    private CheckBox mCheckZeroStockBox;
    private LinearLayout mContentLayout;

    /**
     * Position of the selected row within mAllData, not within the filtered adapter list; written
     * by initAllData and by the row click handler.
     */
    private int checkIndex = 0;//0 默认第一个
    private boolean needResult;
    /**
     * When non-empty, initAllData preselects the warehouse with this wmsCoId instead of the
     * globally selected warehouse.
     */
    private String selectWmsCoId;
    /**
     * Every warehouse row from the last response, including zero-stock ones; showData does nothing
     * while this is still null, i.e. before the first response.
     */
    private ArrayList<StockData> mAllData;
    private String i_id, showStockType, skuType;
    private MAdapter mAdapter;
    private SlideSwitch mSlideSwitch;

    /**
     * Changes three things: totals use totalUsableQty, preselection must also match whId, and the
     * grids render in the diaobo stock mode.
     */
    private boolean isDiaoboStock;

    /**
     * Browse mode: needResult stays false, so a selection changes the global warehouse and is
     * delivered through EventBus. selectWmsCoId is not passed, so preselection follows the
     * globally selected warehouse.
     */
    public static void startActivity(Context context, String i_id, String showStockType, String skuType, boolean isDiaoboStock) {
        Intent intent = new Intent(context, CheckStockActivity.class);
        intent.putExtra("i_id", i_id);
        intent.putExtra("showStockType", showStockType);
        intent.putExtra("skuType", skuType);
        intent.putExtra("isDiaoboStock", isDiaoboStock);
        context.startActivity(intent);
    }

    /**
     * Result mode with request code 119; skuType and isDiaoboStock are not passed, so they read as
     * null and false. The chosen map comes back under the "stockMap" extra.
     */
    public static void startActivityForResult(Activity activity, String i_id, String showStockType, String selectWmsCoId) {
        Intent intent = new Intent(activity, CheckStockActivity.class);
        intent.putExtra("i_id", i_id);
        intent.putExtra("showStockType", showStockType);
        intent.putExtra("selectWmsCoId", selectWmsCoId);
        intent.putExtra("needResult", true);
        activity.startActivityForResult(intent, 119);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_stock);
        // initView must run first because the response callback uses mAdapter and
        // mCheckZeroStockBox.
        initView();
        getGoodsDetail();
    }

    private void initView() {
        initTitleLayout("查库存");

        i_id = getIntent().getStringExtra("i_id");
        showStockType = getIntent().getStringExtra("showStockType");
        selectWmsCoId = getIntent().getStringExtra("selectWmsCoId");
        needResult = getIntent().getBooleanExtra("needResult", false);
        isDiaoboStock = getIntent().getBooleanExtra("isDiaoboStock", false);
        skuType = getIntent().getStringExtra("skuType");


        mSlideSwitch = findViewById(R.id.slide);
        mShowTypeTv = findViewById(R.id.tv_show_type);
        mContentLayout = findViewById(R.id.layout_content);
        mCheckZeroStockBox = findViewById(R.id.box_check);
        // Defaults to false, so zero-stock warehouses are hidden until the user has ticked the box
        // once.
        boolean ifShowZeroStock = mSp.getJustSettingBoolean("showZeroStock", false);
        mCheckZeroStockBox.setChecked(ifShowZeroStock);

        ((TextView) findViewById(R.id.ref_tv)).setText("款号：" + i_id);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            List<StockData> stockList = mAdapter.getData();
            // Guards against a position that no longer fits the adapter list, for example after
            // the list was replaced by a toggle of the checkbox.
            if (stockList == null || position <= -1 || position >= stockList.size()) {
                return;
            }
            // Tapping the row that is already selected does nothing, so the activity only finishes
            // on a change of selection.
            if (!stockList.get(position).isChecked) {
                StockData stockData = stockList.get(position);

                // checkIndex indexes the full warehouse list from initAllData, but position
                // indexes the adapter list, which omits zero-stock warehouses when the box is
                // unchecked; the previous selection is therefore cleared through mAllData.
                for (StockData data : mAllData) {
                    data.isChecked = false;
                }
                stockData.isChecked = true;
                // StockData does not override equals, so indexOf matches by reference. The
                // filtered adapter list holds the same objects as mAllData, so the lookup finds
                // the tapped row.
                checkIndex = mAllData.indexOf(stockData);

                // Only browse mode changes the globally selected warehouse and broadcasts
                // "action_change_warehouse"; result mode leaves global state alone.
                if (!needResult) {
                    WarehouseManager.updateSelectWareHouse(stockData.wareHouseEntity);
                    LocalBroadcasts.sendLocalBroadcast("action_change_warehouse");
                }
                // Flattens every colour's skus into one map keyed by skuId, so a repeated skuId
                // keeps the last entry. Skus without an id are skipped. If the warehouse has no
                // wmsCoId, the map comes out empty.
                Maybe.just(stockData.colorSkusModels)
                        .map(it -> {
                            HashMap<String, StockModel> map = new HashMap<>();
                            for (ColorSkusModel colorSkusModel : it) {
                                for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                                    if (StringUtil.isEmpty(skuCheckModel.skuId) || StringUtil.isEmpty(stockData.wareHouseEntity.wmsCoId)) {
                                        continue;
                                    }
                                    StockModel stockModel = new StockModel();
                                    stockModel.usableQty = skuCheckModel.usableQty;
                                    stockModel.stockQty = skuCheckModel.stockQty;
                                    stockModel.saleQty = skuCheckModel.saleQty;
                                    stockModel.qty = skuCheckModel.qty;
                                    stockModel.lockOrderable = skuCheckModel.lockOrderable;
                                    stockModel.wmsCoId = stockData.wareHouseEntity.wmsCoId;
                                    stockModel.wmsCoName = stockData.wareHouseEntity.wmsCoName;
                                    map.put(skuCheckModel.skuId, stockModel);
                                }
                            }
                            return map;
                        })
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(map -> {
                            // HashMap is Serializable, so it can travel in the result intent. An
                            // error in the chain is ignored and leaves the activity open.
                            if (needResult) {
                                Intent intent = new Intent();
                                intent.putExtra("stockMap", map);
                                setResult(RESULT_OK, intent);
                            } else {
                                EventBus.getDefault().post(map);
                            }
                            finish();
                        }, onError -> {
                        });
            }
        });

        mCheckZeroStockBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showData rebuilds the list from mAllData. isChecked lives on the shared
                // StockData objects, so the selection survives hiding and showing zero-stock rows.
                showData(mCheckZeroStockBox.isChecked());
                mSp.addJustSettingBoolean("showZeroStock", mCheckZeroStockBox.isChecked());
            }
        });

        // The setting defaults to "all", so the switch starts on unless "scroll" was saved. The
        // listener below is not registered yet, so this call does not write the setting back.
        if (JustSP.getInstance().getJustSetting("stockShowType", "all").equals("all")) {
            mSlideSwitch.setState(true);
        }

        mSlideSwitch.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch slideSwitch) {
                // notifyDataSetChanged re-runs convert, which reads the switch state to choose
                // between the full grid and the horizontal scroll grid.
                mAdapter.notifyDataSetChanged();
                mShowTypeTv.setSelected(true);
                JustSP.getInstance().addJustSetting("stockShowType", "all");
            }

            @Override
            public void close(SlideSwitch slideSwitch) {
                mAdapter.notifyDataSetChanged();
                mShowTypeTv.setSelected(false);
                JustSP.getInstance().addJustSetting("stockShowType", "scroll");
            }
        });
    }

    private void getGoodsDetail() {
        showProgress();
        // The second argument is true only when the current billing order type is a requisition.
        ItemApi.getStockItem(i_id, BillingDataManager.getInstance().orderType == OrderType.REQUISITION, new OkHttpCallback<CheckStockModel>() {
            @Override
            public void onResponse(int requestCode, CheckStockModel entity, int httpClientType) {
                dismissProgress();
                // The full warehouse list is kept when the version check passes or the list is
                // absent; initAllData leaves the data empty for a null list.
                if (UserConfigManager.getVersionIsSupper() || entity.warehouses == null) {
                    initAllData(entity);
                    showData(mCheckZeroStockBox.isChecked());
                    return;
                }
                // Otherwise the list is narrowed to the warehouse whose wmsCoId equals the user's
                // company id, and left unchanged if none matches. The loop breaks right after
                // modifying the list, so the iterator is never advanced over the changed list.
                for (CheckStockModel.WareHouseItemModel model : entity.warehouses) {
                    if (UserInfoManager.getUCoId().equals(model.wmsCoId)) {
                        entity.warehouses.clear();
                        entity.warehouses.add(model);
                        break;
                    }
                }
                initAllData(entity);
                showData(mCheckZeroStockBox.isChecked());
            }

            @Override
            public void onError(int requestCode, String message, int httpClientType, OkHttpRequest request) {
                super.onError(requestCode, message, httpClientType, request);
                dismissProgress();
                JhtDialog.showError(CheckStockActivity.this, message);
            }
        });
    }

    //库存查询，初始化数据到临时变量mAllData
    private void initAllData(CheckStockModel entity) {
        // Rebuilt on every response, so earlier selection flags are discarded.
        mAllData = new ArrayList<>();
        if (entity.warehouses == null) {
            return;
        }
        for (CheckStockModel.WareHouseItemModel model : entity.warehouses) {
            StockData stockData = new StockData();
            // Example: warehouses [A, B] with selectWmsCoId "B" check row 1 and set checkIndex to
            // 1. A single warehouse is checked whatever its id. When several rows match, each one
            // is checked and checkIndex ends at the last of them.
            if (StringUtil.isNotEmpty(selectWmsCoId)) {
                if (model.wmsCoId.equals(selectWmsCoId) || entity.warehouses.size() == 1) {
                    stockData.isChecked = true;
                    checkIndex = entity.warehouses.indexOf(model);
                }
            } else {
//                是否是当前选中
                WareHouseEntity wareHouseEntity = WarehouseManager.getSelectWareHouseEntity();
                // Outside diaobo mode only wmsCoId is compared, so several warehouses of one
                // company can all be marked.
                boolean isWarehouse = model.wmsCoId.equals(wareHouseEntity.wmsCoId);
                if (isDiaoboStock) {
                    isWarehouse = isWarehouse && model.whId.equals(wareHouseEntity.whId);
                }
                if (isWarehouse
                        || entity.warehouses.size() == 1) {//如果只有一个仓库，选中

                    stockData.isChecked = true;
                    checkIndex = entity.warehouses.indexOf(model);
                }
            }
            stockData.wareHouseEntity = new WareHouseEntity();
            stockData.wareHouseEntity.whName = model.whName;
            stockData.wareHouseEntity.wmsCoName = model.wmsCoName;
            stockData.wareHouseEntity.whId = model.whId;
            stockData.wareHouseEntity.wmsCoId = model.wmsCoId;
            stockData.colorSkusModels = GoodsSortUtil.getColorSkusModels(model.skus, true);
            // totalQty stays the string as received. hasStock is set when it parses to a non-zero
            // float: "0" and "0.0" count as empty, while "-3" counts as stock.
            stockData.totalQty = isDiaoboStock ? model.totalUsableQty : model.totalQty;
            if (StringUtil.toFloat(stockData.totalQty) != 0)
                stockData.hasStock = true;
            mAllData.add(stockData);
        }
    }

    //隐藏零库存
    private void showData(boolean isShowZeroStock) {
        if (mAllData != null) {
            if (isShowZeroStock) {
                // With the box ticked the adapter holds mAllData itself; otherwise it holds a new
                // list of the same objects that have stock.
                mAdapter.setNewData(mAllData);
            } else {
                ArrayList<StockData> mStockArrayList = new ArrayList<>();
                for (StockData stockData : mAllData) {
                    if (stockData.hasStock) {
                        mStockArrayList.add(stockData);
                    }
                }
                mAdapter.setNewData(mStockArrayList);
            }
        }
    }

    /**
     * For requisition orders the warehouse list is fetched asynchronously and handed to the
     * callback later; otherwise the callback runs at once with the current list.
     */
    private void getWarehouseList(Function1<ArrayList<WareHouseEntity>, Unit> function1) {
        if (BillingDataManager.getInstance().orderType == OrderType.REQUISITION) {
            WarehouseManager.getDiaoBoWarehouseList(this, entityArrayList -> {
                function1.invoke(entityArrayList);
                return null;
            });
        } else {
            function1.invoke(WarehouseManager.getCurrentWarehouseList());
        }
    }

    /**
     * 库存查询实体
     */
    private static class StockData {
        /**
         * Drives the radio button in each row; set by initAllData and by the click handler.
         */
        public boolean isChecked = false;
        /**
         * Decides whether the row survives the zero-stock filter in showData.
         */
        public boolean hasStock = false;
        public WareHouseEntity wareHouseEntity;
        public ArrayList<ColorSkusModel> colorSkusModels;
        public String totalQty;
    }

    private class MAdapter extends BaseQuickAdapter<StockData, BaseViewHolder> {

        public MAdapter() {
            super(R.layout.item_check_stock);
        }

        @Override
        protected void convert(BaseViewHolder helper, StockData item) {
            // Routes taps on the warehouse header to the item-child listener set in initView.
            helper.addOnClickListener(R.id.layout_wms);
            CrossSkusBaseView crossView = helper.getView(R.id.cross_view);
            crossView.setCrossShowEnum(isDiaoboStock ? CrossSkusBaseView.CrossShowEnum.SHOW_WMS_DIAOBO_STOCK : CrossSkusBaseView.CrossShowEnum.SHOW_WMS_STOCK, showStockType);//WMS查库存展示
            crossView.setShowLine(true);
            crossView.setShowTotalQty(true);
            crossView.setColorSkusModels(item.colorSkusModels);

            helper.setText(R.id.tv_wms, item.wareHouseEntity.getWareHouseName());

            helper.setChecked(R.id.rbtn, item.isChecked);
            // Concatenation shows "null" when totalQty is null.
            helper.setText(R.id.tv_qty, "" + item.totalQty);

            // More than 6 sizes with the switch off swaps the full grid for the horizontal scroll
            // grid. Example: 8 sizes with the switch off hide cross_view and show
            // layout_much_size; 5 sizes always use cross_view.
            int length = crossView.getSizesLength();
            helper.setVisible(R.id.cross_view, length <= 6 || mSlideSwitch.getState());
            helper.setVisible(R.id.layout_much_size, length > 6 && !mSlideSwitch.getState());
            if (length > 6 && !mSlideSwitch.getState()) {
                // The scroll grid is only filled when it is visible. It gets the same colour data
                // and display mode as the full grid, but no setShowLine call.
                HorScrollCrossSkusView horScrollCrossSkusView = helper.getView(R.id.horScrollCrossView);
                horScrollCrossSkusView.setColorSkusModels(item.colorSkusModels);
                horScrollCrossSkusView.setShowTotalQty(true);
                horScrollCrossSkusView.setCrossShowEnum(CheckStockActivity.this.isDiaoboStock ? CrossSkusBaseView.CrossShowEnum.SHOW_WMS_DIAOBO_STOCK : CrossSkusBaseView.CrossShowEnum.SHOW_WMS_STOCK, showStockType);//WMS查库存展示

            }
        }
    }
}
