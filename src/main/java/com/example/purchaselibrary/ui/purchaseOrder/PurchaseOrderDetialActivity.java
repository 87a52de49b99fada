/*
 * Loads one purchase order from the server and shows it as expandable product groups with SKU rows
 * beneath. Each child row wraps the same SkuModel object held in mOrderDetial, so the plus and
 * minus buttons change taking_qty in place and calucateTakingQty re-sums it straight from
 * mOrderDetial. gotoTake and gotoAddGoods hand JSON-cloned copies to the next screen, so the
 * loaded order is not changed by them. An OK result from either reloads the order through
 * getOrderDetial, and bindData then replaces every row along with the quantities set on the old
 * ones.
 */
package com.example.purchaselibrary.ui.purchaseOrder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.PurchaseOrderDetialAdapter;
import com.example.purchaselibrary.model.PoOrderDetialModel;
import com.example.purchaselibrary.model.PurchaseProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.popu.MenuItemPopu;
import com.example.purchaselibrary.ui.suggest.OrderPayActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.JustRequestUtil;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 采购单详情
 * Shows the goods of one purchase order (po_id). On a confirmed order the buyer sets how many of
 * each SKU to take and goes on to the take page; the menu opens the base info, the received goods
 * and, while the order waits for review, adding goods. Any change sets RESULT_OK so the list
 * reloads.
 */
public class PurchaseOrderDetialActivity extends BaseActivity {
    private PurchaseOrderDetialAdapter mAdapter;
    /**
     * Shows the sum of taking_qty over every SKU of the order; calucateTakingQty rewrites it.
     */
    private TextView mTakingQtyText;
    /**
     * Bottom bar holding the total and the commit button; bindData shows it only for status 已确认.
     */
    private View mTakeLayout;
    private String po_id;
    private String supplierName;
    /**
     * The last order loaded; it stays null until a request succeeds with data, which is why the
     * total, take and menu code all check it.
     */
    private PoOrderDetialModel mOrderDetial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order_detial);
        // initView has to run first, because bindData writes to mAdapter, mTakeLayout and
        // mTakingQtyText.
        initView();
        getOrderDetial();
    }

    private void initView() {
        supplierName = getIntent().getStringExtra("supplierName");
        // po_id is sent as the order key in the request and passed on to every screen opened from
        // here.
        po_id = getIntent().getStringExtra("po_id");
        initTitleLayout(supplierName);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PurchaseOrderDetialAdapter();
        // setEmptyView with a layout id inflates into the bound RecyclerView, so the adapter is
        // bound first.
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty_purchase);
        // Quantity changes reported by the adapter itself also refresh the total.
        mAdapter.setOnQtyChangedListener(new PurchaseOrderDetialAdapter.OnQtyChangedListener() {
            @Override
            public void onQtyChanged(ChildItem childItem) {
                calucateTakingQty();
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's flattened data: group rows plus the child rows of
                // expanded groups.
                MultiItemEntity entity = mAdapter.getData().get(position);
                if (entity instanceof GroupItem) {
                    // On a group row only the header layout toggles expand and collapse; other
                    // clicks there are ignored.
                    if (view.getId() == R.id.layout_group) {
                        if (((GroupItem) entity).isExpanded()) {
                            mAdapter.collapse(position);
                        } else {
                            mAdapter.expand(position);
                        }
                    }
                } else if (view.getId() == R.id.btn_add || view.getId() == R.id.btn_minus) {
                    // The child's data is the SkuModel set in bindData, the same object summed by
                    // calucateTakingQty. For example, minus at 0 leaves taking_qty at 0, and the
                    // text and total stay "0".
                    SkuModel sku = (SkuModel) ((ChildItem) entity).getData();
                    // Minus stops at 0.
                    if (view.getId() == R.id.btn_add) {
                        sku.taking_qty++;
                        playAdd();
                    } else if (sku.taking_qty > 0) {
                        sku.taking_qty--;
                        playMul();
                    }
                    // Only the on-screen count text is rewritten, instead of notifying the
                    // adapter; getViewByPosition gives null when the row has no view, hence the
                    // check.
                    TextView qtyText = (TextView) mAdapter.getViewByPosition(position, R.id.tv_qty_color);
                    if (qtyText != null) {
                        qtyText.setText(sku.taking_qty + "");
                    }
                    calucateTakingQty();
                }
            }
        });

        mTakingQtyText = findViewById(R.id.tv_qty_taking);
        mTakeLayout = findViewById(R.id.layout_take);
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTake();
            }
        });
        View menuBtn = findViewById(R.id.btn_2);
        menuBtn.setVisibility(View.VISIBLE);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopu(v);
            }
        });
    }

    private void getOrderDetial() {
        showProgress();
        // The request body is a list holding one JSON string, {"po_id": ...}, posted to
        // SearchPurchaseItemList; the progress shown here is dismissed in either callback.
        JSONObject object = new JSONObject();
        object.put("po_id", po_id);
        List<Object> objects = new ArrayList<>();
        objects.add(object.toJSONString());
        JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "SearchPurchaseItemList", objects, new RequestCallBack<PoOrderDetialModel>() {
            @Override
            public void onSuccess(PoOrderDetialModel data, String desc) {
                dismissProgress();
                // A success without data keeps the previous rows and figures on screen.
                if (data != null) {
                    bindData(data);
                }
            }

            @Override
            public void onFailure(int resultNo, String message) {
                dismissProgress();
                JhtDialog.showError(PurchaseOrderDetialActivity.this, message);
            }
        });
    }

    private void bindData(PoOrderDetialModel data) {
        mOrderDetial = data;
        setText(R.id.tv_po_id, data.po_id);
        setText(R.id.tv_status, data.status);
        setText(R.id.tv_qty_i_id, data.total_i_id);
        setText(R.id.tv_qty_take, data.total_take_qty);
        setText(R.id.tv_amount, CurrencyUtil.getCurrencyFormat(data.total_actual_amount));
        mAdapter.setStatus(data.status);
        // Any status other than 已确认, null included, hides the take bar.
        mTakeLayout.setVisibility("已确认".equals(data.status) ? View.VISIBLE : View.GONE);

        List<MultiItemEntity> list = new ArrayList<>();
        // A null list or null items give empty lists rather than failing; a product without SKUs
        // still shows as a group with no children.
        if (data.list != null) {
            for (PurchaseProductModel productModel : data.list) {
                GroupItem groupItem = new GroupItem();
                groupItem.setData(productModel);
                List<ChildItem> childItems = new ArrayList<>();
                if (productModel.items != null) {
                    for (SkuModel skuModel : productModel.items) {
                        ChildItem childItem = new ChildItem();
                        childItem.setData(skuModel);
                        childItem.setParentItem(groupItem);
                        childItems.add(childItem);
                    }
                }
                groupItem.setSubItems(childItems);
                list.add(groupItem);
            }
        }
        // setNewData replaces all rows, and expandAll opens every group so each SKU row is
        // visible; the total is then re-summed from the fresh objects.
        mAdapter.setNewData(list);
        mAdapter.expandAll();
        calucateTakingQty();
    }

    private void calucateTakingQty() {
        int qty = 0;
        // Sums over mOrderDetial rather than the adapter's rows, so SKUs in collapsed groups still
        // count; e.g. SKUs at 2, 3 and 0 show "5".
        if (mOrderDetial != null && mOrderDetial.list != null) {
            for (PurchaseProductModel productModel : mOrderDetial.list) {
                if (productModel.items != null) {
                    for (SkuModel skuModel : productModel.items) {
                        qty += skuModel.taking_qty;
                    }
                }
            }
        }
        mTakingQtyText.setText(qty + "");
    }

    /**
     * Hands the SKUs with a quantity set to the take page as copies whose qty is the quantity to
     * take, so the order shown here keeps its own figures.
     */
    private void gotoTake() {
        ArrayList<PurchaseProductModel> goodsList = new ArrayList<>();
        if (mOrderDetial != null && mOrderDetial.list != null) {
            for (PurchaseProductModel productModel : mOrderDetial.list) {
                ArrayList<SkuModel> items = new ArrayList<>();
                if (productModel.items != null) {
                    for (SkuModel skuModel : productModel.items) {
                        if (skuModel.taking_qty > 0) {
                            // The JSON round trip gives a separate SkuModel, so setting qty leaves
                            // the row's SkuModel as it was; e.g. taking_qty 3 becomes qty "3" on
                            // the copy only.
                            SkuModel takeSku = JSON.parseObject(JSON.toJSONString(skuModel), SkuModel.class);
                            takeSku.qty = skuModel.taking_qty + "";
                            items.add(takeSku);
                        }
                    }
                }
                if (!items.isEmpty()) {
                    // The product is copied the same way and its items replaced by the chosen SKUs
                    // only; products with none chosen are left out.
                    PurchaseProductModel takeModel = JSON.parseObject(JSON.toJSONString(productModel), PurchaseProductModel.class);
                    takeModel.items = items;
                    goodsList.add(takeModel);
                }
            }
        }
        // With no quantity set anywhere, only the toast shows and no screen opens.
        if (goodsList.isEmpty()) {
            showToast("请设置拿货数量");
            return;
        }
        Intent intent = new Intent(this, OrderPayActivity.class);
        intent.putExtra("supplierName", supplierName);
        // mOrderDetial is non-null here, since goodsList can only be non-empty when it was.
        intent.putExtra("supplierId", mOrderDetial.supplier_id);
        intent.putExtra("po_id", po_id);
        intent.putExtra("goodsList", goodsList);
        // Request code 1; onActivityResult reloads on an OK result.
        startActivityForResultAni(intent, 1);
    }

    private void showMenuPopu(View anchor) {
        // 添加商品 is offered only while the status is 待审核; any other status, or no order yet, gets
        // two items.
        boolean waitConfirm = mOrderDetial != null && "待审核".equals(mOrderDetial.status);
        MenuItemPopu menuItemPopu = waitConfirm
                ? new MenuItemPopu(this, "基本信息", "到货商品", "添加商品")
                : new MenuItemPopu(this, "基本信息", "到货商品");
        menuItemPopu.setDimView(new LinearLayout(this));
        menuItemPopu.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuItemPopu.dismiss();
                // The choice is made by the clicked view's text, so these labels must match those
                // passed to MenuItemPopu; any other text, here only 添加商品, goes to gotoAddGoods.
                String item = ((TextView) v).getText().toString();
                if (item.equals("基本信息")) {
                    Intent intent = new Intent(PurchaseOrderDetialActivity.this, PurchaseBaseMsgActivity.class);
                    intent.putExtra("po_id", po_id);
                    startActivityAni(intent);
                } else if (item.equals("到货商品")) {
                    Intent intent = new Intent(PurchaseOrderDetialActivity.this, OrderCrossShowActivity.class);
                    intent.putExtra("po_id", po_id);
                    intent.putExtra("supplierName", supplierName);
                    startActivityAni(intent);
                } else {
                    gotoAddGoods();
                }
            }
        });
        menuItemPopu.showAsDropDown(anchor);
    }

    /**
     * AddGoodsActivity works on the skus of each product, so the order's items are handed over
     * as skus.
     */
    private void gotoAddGoods() {
        ArrayList<PurchaseProductModel> products = new ArrayList<>();
        if (mOrderDetial != null && mOrderDetial.list != null) {
            for (PurchaseProductModel productModel : mOrderDetial.list) {
                // A copy, so that setting skus leaves the loaded order alone.
                PurchaseProductModel product = JSON.parseObject(JSON.toJSONString(productModel), PurchaseProductModel.class);
                // skus ends up as the copy's own items list, or an empty list, so it is never
                // null.
                product.skus = product.items == null ? new ArrayList<>() : product.items;
                products.add(product);
            }
        }
        Intent intent = new Intent(this, AddGoodsActivity.class);
        intent.putExtra("poId", po_id);
        intent.putExtra("products", products);
        // Request code 2; an OK result reloads the order like the take page does.
        startActivityForResultAni(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, not requestCode, so OK from the take page or the add-goods
        // page both reload.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            getOrderDetial();
        }
    }
}
