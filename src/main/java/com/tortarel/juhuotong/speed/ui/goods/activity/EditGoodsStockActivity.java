/*
 * Shows the SKUs passed in by the Intent, or else held in GoodsNewActivity.staticModels, as a list
 * where stock is edited for one chosen warehouse. The editing rules come from packActivated and
 * the menu permission flag; packActivated is worked out once at start and again on every warehouse
 * change. Every warehouse choice goes through setSelectWareHouseAndSetName, which pushes the
 * warehouse and the flag into the adapter. On confirm the list is saved over the network when an
 * i_id is present, then handed back to the caller with the chosen warehouse.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;
import com.tortarel.jht.midappfeaturesmodule.utils.WarehouseUtils;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.goods.adapter.EditGoodsStockAdapter;
import com.tortarel.juhuotong.speed.ui.goods.popu.MulSetGoodsStockPopu;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditGoodsStockActivity extends BaseActivity {

    /**
     * 0: fine-grained stock is enabled, editing is not allowed; 1: editing allowed.
     */
    private int packActivated = -1;

    private RecyclerView mRecyclerView;

    private EditGoodsStockAdapter mAdapter;

    /**
     * The SKU list handed to the adapter; the bulk-set popup writes stock into these same objects.
     */
    private ArrayList<SkuModel> skuModels;

    private String i_id;

    MulSetGoodsStockPopu mMulSetGoodsStockPopu;

    private TextView mWmsText;

    private View mWmsLayout;

    private List<WareHouseEntity> mWareHouseEntities;

    /**
     * Warehouse whose stock is edited; initView always ends with a non-null value, since it falls
     * back to a main warehouse built from the user's UCoId.
     */
    private WareHouseEntity mSelectWareHouseEntity;

    /**
     * Read from the menu configuration once in initView; both the bulk-set button and confirm
     * check it before any change is allowed.
     */
    private boolean hasUpdateStockPersmision;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_goods_stock);
        initView();
        // initView calls finish() and leaves skuModels null when no list came in, so listeners are
        // skipped for a closing screen.
        if (skuModels == null) {
            return;
        }
        initListener();
    }

    /**
     * The steps run in a fixed order: mAdapter and mWmsText must exist before any warehouse is
     * selected, because setSelectWareHouseAndSetName calls the adapter and sets the text with no
     * null check of its own.
     */
    private void initView() {
        initTitleLayout("库存");
        // Gives a first value from the global config and the first warehouse; a later warehouse
        // selection overwrites it.
        initPackActivated();
        i_id = getIntent().getStringExtra("i_id");
        hasUpdateStockPersmision = MenuConfigManager.isShow("@更多-商品管理-修改库存");
        skuModels = (ArrayList<SkuModel>) getIntent().getSerializableExtra("skuModels");
        if (skuModels == null) {
            skuModels = GoodsNewActivity.staticModels;
        }
        if (skuModels == null) {
            showToast("商品出错");
            finish();
            return;
        }

        mWmsLayout = findViewById(R.id.layout_wms);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new EditGoodsStockAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(skuModels);
        View rootView = LayoutInflater.from(this).inflate(R.layout.footer_room, null);

        mAdapter.addFooterView(rootView);
        mAdapter.setPackActivated(packActivated);
        mAdapter.setHasUpdateStockPersmision(hasUpdateStockPersmision);

        mWmsText = findViewById(R.id.tv_wms);
        // Accounts that are not on the higher version get a lock icon instead of the warehouse
        // arrow; on tap, VersionDetailManager may open the upgrade page instead of the picker.
        if (!UserConfigManager.getVersionIsSupper()) {
            ViewEKt.setNewVisibility(findViewById(R.id.iv_wms), View.GONE);
            ViewUtil.setRightBtnImg(mWmsText, getResources().getDrawable(R.drawable.icon_lock), 0, 0, 14, 14);
        }

        WareHouseEntity wareHouseEntity = getIntent().getParcelableExtra("wms");//当前页面仓库
        mWareHouseEntities = WarehouseManager.getCurrentWarehouseList();
        // A warehouse passed in by the caller wins; only when there is none are the stored list
        // and the switch consulted.
        if (wareHouseEntity != null) {
            setSelectWareHouseAndSetName(wareHouseEntity);
        } else {
            refreshWarehouse();
        }
        // Reached when the stored list yields no match, for example when it is empty or has
        // several entries and the warehouse row is hidden.
        if(mSelectWareHouseEntity == null){
            setSelectWareHouseAndSetName(new WareHouseEntity(UserInfoManager.getUCoId(),"主仓"));//没有仓库就显示主仓
        }
    }

    private void initListener() {
        findViewById(R.id.btn_mul_set).setOnClickListener(v -> {
            // Same two guards as doEnsure, checked in the same order.
            if (packActivated == 0) {
                showToast("开启精细化库存，不能修改库存");
                return;
            }
            if (!hasUpdateStockPersmision) {
                showToast("您没有权限修改库存，请联系管理员开通");
                return;
            }
            showMulSetStockPopu();
        });

        findViewById(R.id.btn_commit).setOnClickListener(v -> doEnsure());

        mWmsText.setOnClickListener(v -> {
            if (VersionDetailManager.gotoVersionDetailActivity(this, "多仓库")) {
                return;
            }
            showWareHouseDialog();
        });
    }


    private void doEnsure() {
        // With no i_id the goods are not saved yet, so the edited list goes straight back to the
        // caller without the server call or the pack and permission checks.
        if (TextUtils.isEmpty(i_id)) {
            setResult(false);
            return;
        }
        if (packActivated == 0) {
            showToast("开启精细化库存，不能修改库存");
            return;
        }
        if (!hasUpdateStockPersmision) {
            showToast("您没有权限修改库存，请联系管理员开通");
            return;
        }
        netSaveSkusWmsStock();
    }

    /**
     * On success the caller gets the list with the "netChang" flag; on failure the screen stays
     * open and shows the error message.
     */
    private void netSaveSkusWmsStock() {
        showProgress();
        ItemApi.saveSkusWmsStock(mAdapter.getData())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(data -> {
                    dismissProgress();
                    ToastUtil.getInstance().showSuccess("保存成功");
                    setResult(true);//是否网络更新
                }, throwable -> {
                    dismissProgress();
                    showToast(throwable.getMessage());
                });
    }

    /**
     * Returns the edited SKUs; large lists are passed through GoodsNewActivity.staticModels.
     */
    private void setResult(boolean isNetChange) {
        Intent intent = new Intent();
        List<SkuModel> datas = mAdapter.getData();
        // 100 SKUs travel in the Intent extra, while 101 or more go through the static field,
        // which the caller must read instead of the extra.
        if (datas != null && datas.size() > 100) {
            GoodsNewActivity.staticModels = (ArrayList<SkuModel>) datas;
        } else {
            intent.putExtra("skuModels", (ArrayList<SkuModel>) datas);
        }
        intent.putExtra("wms", mSelectWareHouseEntity);
        if (isNetChange) {
            intent.putExtra("netChang", true);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /** 仓位选择数据设置 */
    private void refreshWarehouse() {
        // A single warehouse is always selected, even when the warehouse row stays hidden.
        if (mWareHouseEntities != null && mWareHouseEntities.size() == 1) {
            setSelectWareHouseAndSetName(mWareHouseEntities.get(0));
        }
        if (WarehouseManager.isShowWareHouse(mWareHouseEntities)) {
            mWmsLayout.setVisibility(View.VISIBLE);
            // Gives the current selection's id, or the first warehouse's id when nothing is
            // selected, or "" when the warehouse switch is off; the first entry whose wmsCoId
            // matches becomes the selection.
            String wmsCoId = wareHouseId();
            if (!TextUtils.isEmpty(wmsCoId)) {
                for (WareHouseEntity mWareHouseEntity : mWareHouseEntities) {
                    if (mWareHouseEntity != null && TextUtils.equals(wmsCoId, mWareHouseEntity.wmsCoId)) {
                        setSelectWareHouseAndSetName(mWareHouseEntity);
                        break;
                    }
                }
            }
        }
    }


    /** 选中仓位设置 */
    private void setSelectWareHouseAndSetName(WareHouseEntity wareHouseEntity) {
        if (wareHouseEntity != null) {
            mSelectWareHouseEntity = wareHouseEntity;
            mAdapter.setmSelectWareHouseEntity(mSelectWareHouseEntity);
            mWmsText.setText(mSelectWareHouseEntity.wmsCoName + "");
            // The flag is reset to 1 each time, so moving from a pack-enabled warehouse to a plain
            // one turns editing back on.
            packActivated = 1;
            boolean warehousePackActivated = WarehouseManager.findWarehousePackActivated(mSelectWareHouseEntity.wmsCoId, mSelectWareHouseEntity.wmsCoName);
            if (warehousePackActivated) {
                packActivated = 0;
            }
            if (mAdapter != null) {
                mAdapter.setPackActivated(packActivated);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showMulSetStockPopu() {
        // The popup and its listener are created on first use and then reused.
        if (mMulSetGoodsStockPopu == null) {
            mMulSetGoodsStockPopu = new MulSetGoodsStockPopu(this, 16);
            mMulSetGoodsStockPopu.setOnCommitListener((data, obj) -> {
                Map map = (Map) data;
                String stock = (String) map.get("stock");
                if (skuModels != null) {
                    for (SkuModel skuModel : skuModels) {
                        // An empty value leaves every SKU unchanged; otherwise each SKU gets it
                        // both as qty and under the selected warehouse's wmsCoId in qtyMap,
                        // creating the map if needed.
                        if (!StringUtil.isEmpty(stock)) {
                            skuModel.qty = stock;
                            if (mSelectWareHouseEntity != null) {
                                if (skuModel.qtyMap == null) {
                                    skuModel.qtyMap = new HashMap<>();
                                }
                                skuModel.qtyMap.put(mSelectWareHouseEntity.wmsCoId, stock);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
        mMulSetGoodsStockPopu.show(Gravity.BOTTOM);
    }

    private void showWareHouseDialog() {
        List<WareHouseEntity> currentWarehouseList = WarehouseManager.getCurrentWarehouseList();
        // Preselects the current warehouse in the picker, or the id from wareHouseId() when none
        // is selected.
        String id = this.mSelectWareHouseEntity == null ? this.wareHouseId() : this.mSelectWareHouseEntity.wmsCoId;
        WarehouseUtils.showWareHouseDialog(id, currentWarehouseList, this, (WareHouseEntity data) -> {
            // A choice with an empty name is ignored and the current selection is kept.
            if (!TextUtils.isEmpty(data.wmsCoName)) {
                setSelectWareHouseAndSetName(data);
            }
        });
    }

    /**
     * Returns the selected id when it is non-empty, or else the first list entry's id, but only
     * while the warehouse switch is on and the list has entries; in every other case it returns
     * "".
     */
    private String wareHouseId() {
        if (WarehouseManager.getIsWareHouseSwitchOpen() && Lists.notEmpty(mWareHouseEntities)) {
            if (mSelectWareHouseEntity != null && !StringUtil.isEmpty(mSelectWareHouseEntity.wmsCoId)) {
                return mSelectWareHouseEntity.wmsCoId;
            } else if (Lists.notEmpty(mWareHouseEntities) && mWareHouseEntities.get(0) != null) {
                return mWareHouseEntities.get(0).wmsCoId;
            }
        }
        return "";
    }

    private void initPackActivated() {
        boolean isPackActivated = UserConfigManager.getIsPackActivated();
        List<WareHouseEntity> wareHouses = WarehouseManager.getCurrentWarehouseList();
        WareHouseEntity currentWmsCo = null;
        if (Lists.notEmpty(wareHouses) && wareHouses.get(0) != null) {
            currentWmsCo = wareHouses.get(0);
        }
        // The first warehouse's own setting replaces the global one; for example, a global true
        // and a first warehouse with false give packActivated 1.
        if (currentWmsCo != null) {
            isPackActivated = WarehouseManager.findWarehousePackActivated(currentWmsCo.wmsCoId, currentWmsCo.wmsCoName);
        }
        packActivated = isPackActivated ? 0 : 1;
    }
}
