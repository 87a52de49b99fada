/*
 * Shows a popup that lists products as expandable groups, with one child row per SKU, where the
 * user edits quantities and cost prices. setData wraps each PurchaseProductModel in a GroupItem
 * and each of its skus in a ChildItem, and keeps the list in productModels. Click handlers set up
 * in initView change those shared model objects in place. refreshParentQty then rewrites the
 * group's quantity, and calucateQtyAndAmount recomputes the product count, SKU quantity and amount
 * in the footer. The commit action comes from the caller through setOnCommitClickListener.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.PurchaseOrderDetialAdapter;
import com.example.purchaselibrary.model.PurchaseProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;

import java.util.ArrayList;
import java.util.List;

public class AddGoodsDetialPopu extends BasePopu {


    private RecyclerView mRecyclerView;
    private PurchaseOrderDetialAdapter mAdapter;
    private TextView mKuanQtyText;
    private TextView mSkuQtyText;
    private TextView mTotalAmountText;
    private View mCommitBtn;

    /**
     * Call only after initView has assigned mCommitBtn; the popup does no commit work of its own
     * and just forwards the click.
     */
    public void setOnCommitClickListener(View.OnClickListener clickListener) {
        this.mCommitBtn.setOnClickListener(clickListener);
    }

    public AddGoodsDetialPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_add_goods_detial;
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets its status and show type before it is bound. The quantity listener
        // keeps the group total and the footer in step with every change the adapter reports from
        // a child row.
        mAdapter = new PurchaseOrderDetialAdapter();
        mAdapter.setStatus("待审核");
        mAdapter.setShowType(PurchaseOrderDetialAdapter.SHOW_TYPE.ADD_GOODS);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnQtyChangedListener(new PurchaseOrderDetialAdapter.OnQtyChangedListener() {
            @Override
            public void onQtyChanged(ChildItem childItem) {
                refreshParentQty(childItem);
                calucateQtyAndAmount();
            }
        });
        mKuanQtyText = (TextView) findViewById(R.id.tv_qty_kuan);
        mSkuQtyText = (TextView) findViewById(R.id.tv_qty_sku);
        mTotalAmountText = (TextView) findViewById(R.id.tv_amount_total);
        mCommitBtn = findViewById(R.id.btn_commit);
        // Handles clicks inside rows. Group rows toggle expansion, reprice every SKU or clear all
        // quantities. Child rows clear, reprice or step one SKU.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int viewId = view.getId();
                MultiItemEntity multiItemEntity = mAdapter.getData().get(position);
                if (multiItemEntity instanceof GroupItem) {
                    GroupItem groupItem = (GroupItem) multiItemEntity;
                    PurchaseProductModel productModel = (PurchaseProductModel) groupItem.getData();
                    // Group actions run only when the group has SKU rows under it.
                    if(groupItem.hasSubItem()){
                        if (viewId == R.id.layout_group) {
                            //展开缩赛 色组
                            if (groupItem.isExpanded()) {
                                mAdapter.collapse(position);
                            } else {
                                mAdapter.expand(position);
                            }
                        } else if (viewId == R.id.btn_change_price) {
                            //修改商品价格
                            showChangePriceDialog(position, productModel, null);
                        } else if (viewId == R.id.btn_del) {
                            //删除
                            for (SkuModel skuModel : productModel.skus) {
                                skuModel.qty = "0";
                            }
                            productModel.qty = "0";
                            // A full refresh is used because the group row and all its child rows
                            // change at once.
                            mAdapter.notifyDataSetChanged();
                            calucateQtyAndAmount();
                            ((BaseActivity) activity).playEnd();
                        }
                    }

                } else {
                    //色组内数据操作
                    ChildItem childItem = (ChildItem) multiItemEntity;
                    // The SkuModel is the same object held in productModels, so the footer totals
                    // read the change straight from it.
                    SkuModel data = (SkuModel) childItem.getData();
                    if (viewId == R.id.btn_del) {
                        //删除
                        data.qty = "0";
                        // The parent quantity is summed again before the footer is recomputed, so
                        // both show the cleared row.
                        refreshParentQty(childItem);
                        calucateQtyAndAmount();
                        mAdapter.notifyItemChanged(position);
                        ((BaseActivity) activity).playEnd();
                    } else if (viewId == R.id.btn_change_price) {
                        showChangePriceDialog(position, null, data);
                    } else if (viewId == R.id.btn_minus) {
                        // addQty already refreshes the parent quantity; only the footer is
                        // recomputed here.
                        addQty(position, data, false, view, childItem);
                        calucateQtyAndAmount();
                    } else if (viewId == R.id.btn_add) {
                        addQty(position, data, true, view, childItem);
                        calucateQtyAndAmount();
                    }

                }
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Opens a float input dialog. Exactly one of productModel and skuModel is passed non-null,
     * which chooses a product-wide or a single-SKU price change. Empty input changes no price and
     * plays no sound.
     */
    private void showChangePriceDialog(int position, PurchaseProductModel productModel, SkuModel skuModel) {
        JhtDialog dialog = new JhtDialog(activity);
        dialog.setType(JhtDialog.TYPE.INPUT)
                .setInputType(JhtDialog.INPUT_TYPE.FLOAT)
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText tag = (EditText) view.getTag();
                        String price = tag.getText().toString();
                        ((BaseActivity) activity).hideInputSoft(tag);
                        if (!StringUtil.isEmpty(price)) {
                            // Product-wide case: every SKU gets the same price, so min and max
                            // both equal it. The refreshed range of skus.size() + 1 rows starts at
                            // the group row; for example, a group at 4 with 3 SKUs refreshes rows
                            // 4 to 7.
                            if (productModel != null) {
                                productModel.cost_price = price;
                                productModel.min_cost_price = price;
                                productModel.max_cost_price = price;
                                for (SkuModel skuModel : productModel.skus) {
                                    skuModel.cost_price = price;
                                }
                                mAdapter.notifyItemRangeChanged(position, productModel.skus.size() + 1);
                            } else {
                                // Single-SKU case: the owning product's cost range is recomputed
                                // by i_id. The immediate refresh redraws the SKU row, and the full
                                // refresh 100 ms later also redraws the group row, whose position
                                // is not tracked here.
                                skuModel.cost_price = price;
                                restProductPrice(skuModel.i_id);
                                mAdapter.notifyItemChanged(position);
                                mRecyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }, 100);
                            }
                            calucateQtyAndAmount();
                            ((BaseActivity) activity).playEnd();
                        }
                    }
                }).setTitle("更改价格").setHint("输入价格");
        // The subtitle shows the product's i_id for a product change and the SKU's
        // properties_value otherwise.
        dialog.setSubTitle(productModel != null ? productModel.i_id : skuModel.properties_value);
        dialog.showIme(JhtDialog.INPUT_TYPE.FLOAT);
    }

    /**
     * Recomputes the cost range of the first product in productModels whose i_id equals the given
     * one. It does nothing if setData has not run or no product matches.
     */
    private void restProductPrice(String i_id) {
        if (productModels != null) {
            for (PurchaseProductModel productModel : productModels) {
                if (productModel.i_id.equals(i_id)) {
                    setMinAndMaxCostPrice(productModel);
                    return;
                }
            }
        }
    }

    /**
     * Scans the product's SKUs for the lowest and highest cost_price. Values are compared through
     * StringUtil.toFloat, but the original strings are stored; for example, costs "5", "3.5" and
     * "8" give min "3.5" and max "8". items is used when it is non-null, otherwise skus. With no
     * SKUs, both stay "0".
     */
    private void setMinAndMaxCostPrice(PurchaseProductModel productModel) {
        String min = "0";
        String max = "0";
        if (productModel != null ) {
            ArrayList<SkuModel> skuModels = null;
            if (productModel.items != null){
                skuModels =productModel.items;
            }else {
                skuModels =productModel.skus;
            }
            if (skuModels!= null && skuModels.size() > 0) {
                // Both bounds start from the first SKU, so a single SKU sets min and max to its
                // own price.
                min = skuModels.get(0).cost_price;
                max = skuModels.get(0).cost_price;
                for (SkuModel item : skuModels) {
                    if (StringUtil.toFloat(max) < StringUtil.toFloat(item.cost_price)) {
                        max = item.cost_price;
                    }
                    if (StringUtil.toFloat(min) > StringUtil.toFloat(item.cost_price)) {
                        min = item.cost_price;
                    }
                }
            }
        }
        productModel.min_cost_price = min;
        productModel.max_cost_price = max;
    }

    /**
     * Steps one SKU's quantity up or down by one and writes the new value into its row's text
     * instead of rebinding the row. Minus at 0 or below returns with no change and no sound. The
     * minus button's alpha shows whether the quantity can go lower: adding from 0 restores it to
     * full, and subtracting from 1 dims it to 0.3 because the result is 0.
     */
    private void addQty(int position, SkuModel data, boolean isAdd, View clickView, ChildItem childItem) {
        int qty = StringUtil.toInt(data.qty);
        if (isAdd) {
            if (qty == 0) {
                // The click came from the add button, so the minus button is looked up from the
                // row.
                View view = mAdapter.getViewByPosition(position, R.id.btn_minus);
                if (view != null) {
                    view.setAlpha(1f);
                }
            }
            qty++;
            ((BaseActivity) activity).playAdd();
        } else {
            if (qty == 1) {
                clickView.setAlpha(0.3f);
            } else if (qty <= 0) {
                return;
            }
            qty--;
            ((BaseActivity) activity).playMul();
        }
        data.qty = qty + "";
        //局部刷新
        TextView qtyView = (TextView) mAdapter.getViewByPosition(position, R.id.tv_qty_color);
        if (qtyView != null) {
            qtyView.setText(data.qty);
        }
        // 更新款数量
        refreshParentQty(childItem);

    }

    /**
     * Sums the group's SKU quantities into its product's qty, so "2", "0" and "3" give "5", and
     * writes it into the group row's tv_qty when that view is available. Nothing changes if the
     * group is no longer in the adapter data.
     */
    private void refreshParentQty(ChildItem childItem) {
        GroupItem groupItem = childItem.getParentItem();
        if (mAdapter.getData().contains(groupItem)) {
            PurchaseProductModel parentData = (PurchaseProductModel) groupItem.getData();
            int parentQty = 0;
            for (SkuModel skuModel : parentData.skus) {
                parentQty += StringUtil.toInt(skuModel.qty);
            }
            parentData.qty = parentQty + "";
            TextView pQtyView = (TextView) mAdapter.getViewByPosition(mAdapter.getData().indexOf(groupItem), R.id.tv_qty);
            if (pQtyView != null) {
                pQtyView.setText(parentData.qty);
            }
        }
    }

    /**
     * Holds the list passed to setData itself, not a copy, so every edit here lands on the
     * caller's product objects. calucateQtyAndAmount and restProductPrice read it.
     */
    private ArrayList<PurchaseProductModel> productModels;

    /**
     * Builds the adapter data: one GroupItem per product and one ChildItem per SKU. Each child is
     * linked to its group so refreshParentQty can find it. Each product's qty is rebuilt from its
     * SKU quantities, and its cost_price is taken from the first SKU, or "0" when that is empty.
     */
    public void setData(ArrayList<PurchaseProductModel> productList) {
        this.productModels = productList;
        ArrayList<MultiItemEntity> itemEntities = new ArrayList<>();
        for (PurchaseProductModel product : productList) {
            GroupItem groupItem = new GroupItem();
            groupItem.setData(product);
            List<ChildItem> subItems = new ArrayList<>();
            int qty = 0;
            for (SkuModel skuModel : product.skus) {
                ChildItem childItem = new ChildItem();
                childItem.setData(skuModel);
                childItem.setParentItem(groupItem);
                subItems.add(childItem);
                qty += StringUtil.toInt(skuModel.qty);
            }
            product.qty = qty + "";
            product.cost_price = product.skus.get(0).cost_price;
            if (StringUtil.isEmpty(product.cost_price)) product.cost_price = "0";
            groupItem.setSubItems(subItems);
            itemEntities.add(groupItem);
        }
        mAdapter.setNewData(itemEntities);
        // Small lists start expanded: with 2 products all SKU rows show, while 3 or more start
        // collapsed.
        if (productList.size() < 3)
            mAdapter.expandAll();
        calucateQtyAndAmount();
    }

    /**
     * Recomputes the footer. The product count is the size of productModels, including products
     * whose quantities were cleared. The SKU quantity sums every SKU's qty. The amount is built as
     * a string through CurrencyUtil from cost_price times qty for each SKU.
     */
    private void calucateQtyAndAmount() {
        mKuanQtyText.setText(productModels.size() + "");
        int qty = 0;
        String amount = "0";
        for (PurchaseProductModel productModel : productModels) {
            for (SkuModel skuModel : productModel.skus) {
                qty += StringUtil.toInt(skuModel.qty);
                amount = CurrencyUtil.addBigDecimal(amount, CurrencyUtil.multiplyBigDecimal(skuModel.cost_price, skuModel.qty));
            }
        }
        mTotalAmountText.setText(amount);
        mSkuQtyText.setText(qty + "");
    }

}
