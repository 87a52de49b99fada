/*
 * Shows a titled popup listing take records as an expandable list. Each record may add a header
 * row, then one group row per product, with that product's SKUs as child rows. Records arrive
 * through the constructor or setTakeRecordModels, and both pass them to bindData, which flattens
 * them into the adapter's multi-item list and expands every group. initView creates the adapter
 * and looks up the title view, so bindData and setTitle rely on it having run; the cancel button
 * only dismisses the popup.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.PurchaseOrderDetialAdapter;
import com.example.purchaselibrary.model.PurchaseProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.model.TakeRecordModel;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;

import java.util.ArrayList;
import java.util.List;

public class TakeRecordPopu extends BasePopu {
    private RecyclerView mRecyclerView;
    private ArrayList<TakeRecordModel> mTakeRecordModels;
    private PurchaseOrderDetialAdapter mAdapter;
    private TextView mTitleText;

    /**
     * Binds at once, so the adapter must already exist when the super constructor returns.
     */
    public TakeRecordPopu(Activity activity, ArrayList<TakeRecordModel> models) {
        super(activity);
        mTakeRecordModels = models;
        bindData();
    }

    /**
     * Leaves the list empty until setTakeRecordModels is called.
     */
    public TakeRecordPopu(Activity activity) {
        super(activity);
    }

    public void setTakeRecordModels(ArrayList<TakeRecordModel> takeRecordModels) {
        mTakeRecordModels = takeRecordModels;
        bindData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_take_record;
    }

    @Override
    protected void initView() {
        mTitleText = findViewById(R.id.tv_title);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new PurchaseOrderDetialAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setHideTopRoom(true);
    }

    /**
     * Silently ignored if the title view has not been looked up yet.
     */
    public void setTitle(String title) {
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    /**
     * Rebuilds the whole list on each call. A null record list leaves the adapter untouched, and
     * an empty one clears it. Example: one record with created set, holding two products with
     * three SKUs and one SKU, yields three top-level rows (header, product, product) and four
     * child rows.
     */
    private void bindData() {
        if (mTakeRecordModels != null) {
            ArrayList<MultiItemEntity> multiItemEntities = new ArrayList<>();
            for (TakeRecordModel model : mTakeRecordModels) {
                // A record with a creation time gets a header row marked with type -1. A record
                // without one adds no header but switches the adapter to show taken quantities,
                // and nothing here switches that back off.
                if (!StringUtil.isEmpty(model.created)) {
                    GroupItem groupItem = new GroupItem();
                    groupItem.setData(model);
                    groupItem.setType(-1);
                    multiItemEntities.add(groupItem);
                } else {
                    mAdapter.setShowTakedQty(true);
                }
                if (model.items != null) {
                    for (PurchaseProductModel productModel : model.items) {
                        // Status is copied down from the record onto each product, and below onto
                        // each SKU, overwriting whatever status they held.
                        productModel.status = model.status;
                        GroupItem groupItem = new GroupItem();
                        groupItem.setData(productModel);

                        List<ChildItem> childItems = new ArrayList<>();
                        if (productModel.items != null) {
                            for (SkuModel skuModel : productModel.items) {
                                skuModel.status = model.status;
                                ChildItem skuModelChildItem = new ChildItem();
                                skuModelChildItem.setData(skuModel); // For filling data
                                skuModelChildItem.setParentItem(groupItem); // For back tracking
                                childItems.add(skuModelChildItem);
                            }
                        }
                        // A product with no SKUs still gets an empty child list rather than null.
                        groupItem.setSubItems(childItems);
                        multiItemEntities.add(groupItem);
                    }
                }
            }
            mAdapter.setNewData(multiItemEntities);
            // Expands every group so the SKU rows are visible without tapping.
            mAdapter.expandAll();
        }
    }
}
