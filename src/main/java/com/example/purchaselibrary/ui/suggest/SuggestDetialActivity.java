/*
 * Shows a purchase detail screen in which each product group in an expandable list holds its SKUs,
 * loaded from a bundled JSON asset on a worker thread and handed to the adapter on the UI thread.
 * Every button and list child is routed through a single click dispatcher to search, filter, batch
 * mode, expand/collapse, select-all, delete, price entry or supplier popups. Groups and children
 * share selection flags that the select-all and per-row check handlers keep in step with their
 * views. The supplier list is fetched once on demand, cached in a field, and reused by the
 * change-supplier popup.
 */
package com.example.purchaselibrary.ui.suggest;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.SuggestDetialAdapter;
import com.example.purchaselibrary.model.PurchaseProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.popu.AcceptDatePopu;
import com.example.purchaselibrary.popu.ChangeSupplierPopu;
import com.example.purchaselibrary.popu.DetialMorePopu;
import com.example.purchaselibrary.popu.MarkLessGoodsPopu;
import com.example.purchaselibrary.popu.SuggestStatusFilterPap;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.constant.SupplierManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SuggestDetialActivity extends BaseActivity implements View.OnClickListener {

    private View mSearchLayout;
    private View mCancelSearchBtn;
    private EditText mSearchEdit;

    private View mContentLayout;

    private TextView mMulHandleText;
    private View mAllSelecedBtn;
    private TextView mExpandBtn;
    private View mStatuFilterBtn;

    private RecyclerView mRecycleView;
    private SuggestDetialAdapter mAdapter;
    /**
     * Built on the loader thread and only passed to the adapter from the UI thread, so the adapter
     * never sees a half-filled list.
     */
    private ArrayList<MultiItemEntity> items;

    private ImageView mSearchImg;
    private ImageView mMenuImg;

    private View mDataLayout;
    private View mBtnsLayout;

    //是否是批量操作模式，如果是，不显示下方数据汇总
    private boolean isMulHandling = false;

    private Button mCommitBtn;
    private Button mPrintTagBtn;
    private Button mChangeSupplierBtn;
    private Button mMarkLessGoodsBtn;

    private SuggestStatusFilterPap mStatuFilterPopu;
    private ChangeSupplierPopu mChangeSupplierPopu;
    private MarkLessGoodsPopu mMarkLessGoodsPopu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_detial);
        initView();
        initListener();
    }

    /**
     * Sets up the adapter and its empty view before starting the loader thread, so the empty view
     * shows until the data arrives and setNewData always finds a bound adapter.
     */
    protected void initView() {
        initTitleLayout("采购详情");
        mSearchLayout = findViewById(R.id.layout_search);
        mCancelSearchBtn = findViewById(R.id.btn_cancel);
        mSearchEdit = findViewById(R.id.ed_search);

        mContentLayout = findViewById(R.id.layout_content);
        mAllSelecedBtn = findViewById(R.id.layout_all_selected);
        mExpandBtn = findViewById(R.id.tv_expanded);
        mMulHandleText = findViewById(R.id.btn_mul_handle);
        mStatuFilterBtn = findViewById(R.id.layout_statu_filter);
        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SuggestDetialAdapter();
        mAdapter.bindToRecyclerView(mRecycleView);
        mAdapter.openLoadAnimation();
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.footer_room, null));
        // Asset reading and JSON parsing run off the main thread; the result is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }).start();

        mSearchImg = findViewById(R.id.btn_1);
        mMenuImg = findViewById(R.id.btn_2);
        mSearchImg.setVisibility(View.VISIBLE);
        mMenuImg.setVisibility(View.VISIBLE);

        mDataLayout = findViewById(R.id.layout_data);
        mBtnsLayout = findViewById(R.id.layout_btns);
        mCommitBtn = findViewById(R.id.btn_commit);
        mPrintTagBtn = findViewById(R.id.btn_print_tag);
        mChangeSupplierBtn = findViewById(R.id.btn_change_supplier);
        mMarkLessGoodsBtn = findViewById(R.id.btn_mark_less_goods);
    }

    private void initListener() {
        mSearchImg.setOnClickListener(this);
        mCancelSearchBtn.setOnClickListener(this);
        mMenuImg.setOnClickListener(this);
        mExpandBtn.setOnClickListener(this);
        mMulHandleText.setOnClickListener(this);
        mAllSelecedBtn.setOnClickListener(this);
        mStatuFilterBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        mPrintTagBtn.setOnClickListener(this);
        mChangeSupplierBtn.setOnClickListener(this);
        mMarkLessGoodsBtn.setOnClickListener(this);
        mAdapter.setOnItemChildClickListener(onItemChildClickListener);
    }

    /**
     * Reads goods.json one byte at a time into a buffer and closes the stream in a finally block
     * even if a read fails. The text is decoded with the platform default charset, which on
     * Android is UTF-8. On IOException the trace is printed and the adapter is never updated, so
     * the empty view stays.
     */
    private void initData() {
        //加载本地数据
        try {
            items = new ArrayList<>();
            //这里用一个InputStream去获取assets下的资源
            InputStream is = getAssets().open("goods.json");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int data = 0;
            try {
                while ((data = is.read()) != -1) {
                    outputStream.write(data);
                }
            } finally {
                is.close();
            }
            String result = outputStream.toString();

            // Each call parses the JSON again, so the three groups get separate SKU objects and
            // selecting or deleting in one group does not touch the others.
            items.add(getItem("1", result));
            items.add(getItem("2", result));
            items.add(getItem("3", result));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setNewData(items);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one expandable group from a JSON array of SKUs. The product's id, picture and cost
     * price come from the first SKU, so the array must hold at least one entry. Each SKU becomes a
     * child that keeps a link back to its group, which child deletion relies on.
     */
    private GroupItem getItem(String name, String jsonStr) {
        List<SkuModel> skus = JSONObject.parseArray(jsonStr, SkuModel.class);
        PurchaseProductModel purchaseProductModel = new PurchaseProductModel();
        purchaseProductModel.i_id = skus.get(0).i_id;
        purchaseProductModel.name = name;
        purchaseProductModel.pic = skus.get(0).pic;
        purchaseProductModel.cost_price = skus.get(0).cost_price;
        purchaseProductModel.skus = (ArrayList<SkuModel>) skus;
        GroupItem groupItem = new GroupItem();
        groupItem.setData(purchaseProductModel);
        List<ChildItem> childItems = new ArrayList<>();
        for (SkuModel sku : skus) {
            ChildItem childItem = new ChildItem();
            childItem.setData(sku);
            childItem.setParentItem(groupItem);
            childItems.add(childItem);
        }
        groupItem.setSubItems(childItems);
        return groupItem;
    }

    @Override
    public void onClick(View v) {
        if (v == mSearchImg) {
            showSearchLayout();
        } else if (v == mCancelSearchBtn) {
            hideSearchLayout();
        } else if (v == mMenuImg) {
            showMenuPopu();
        } else if (v == mStatuFilterBtn) {
            showStatusFilterPopu();
        } else if (v == mMulHandleText) {
            // Batch mode swaps the label between done and batch operation and hides the summary
            // data layout while active.
            isMulHandling = !isMulHandling;
            mMulHandleText.setText(isMulHandling ? "完成" : "批量操作");
            mMulHandleText.setSelected(isMulHandling);
            mDataLayout.setVisibility(isMulHandling ? View.GONE : View.VISIBLE);
        } else if (v == mExpandBtn) {
            expandChildItem();
        } else if (v == mAllSelecedBtn) {
            doAllSelect();
        } else if (v == mCommitBtn) {
            startActivityAni(new Intent(this, OrderPayActivity.class));
        } else if (v == mPrintTagBtn) {
        } else if (v == mChangeSupplierBtn) {
            // Suppliers are fetched only when the cache is null or empty; an empty result
            // therefore triggers a new fetch on the next tap.
            if (mAllSuppliers == null || mAllSuppliers.isEmpty()) {
                getSuppliers();
            } else {
                showChangeSupplierPopu();
            }
        } else if (v == mMarkLessGoodsBtn) {
            showMarkLessGoodsPopu();
        }

    }


    private void showMenuPopu() {
        DetialMorePopu popu = new DetialMorePopu(this);
        popu.setDimView(new LinearLayout(this));
        popu.showAsDropDown(mMenuImg);
    }

    private void expandChildItem() {
        // The button label is the only record of the current state: when it reads the collapse
        // label, groups are treated as expanded and get collapsed.
        boolean isExpanded = mExpandBtn.getText().toString().equals("收起");
        mExpandBtn.setText(isExpanded ? "展开" : "收起");
        mExpandBtn.setSelected(!isExpanded);
        if (isExpanded) {
            //close expand
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                MultiItemEntity entity = mAdapter.getData().get(i);
                if (entity instanceof GroupItem) {
                    GroupItem item = (GroupItem) entity;
                    if (item.isExpanded()) {
                        mAdapter.collapse(i);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.expandAll();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips the button state and writes the new value into every group and each of its children,
     * then refreshes the whole list so all visible rows rebind.
     */
    private void doAllSelect() {
        boolean isSelected = mAllSelecedBtn.isSelected();
        mAllSelecedBtn.setSelected(!isSelected);
        if (mAdapter.getData() != null) {
            for (MultiItemEntity entity : mAdapter.getData()) {
                if (entity instanceof GroupItem) {
                    GroupItem item = (GroupItem) entity;
                    item.isSelected = !isSelected;
                    List<ChildItem> childItems = item.getSubItems();
                    if (childItems != null) {
                        for (ChildItem childItem : childItems) {
                            childItem.isSelected = !isSelected;
                        }
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showStatusFilterPopu() {
        // The popup is created once; its dismiss listener clears the filter button's selected
        // state, which is set each time it is shown.
        if (mStatuFilterPopu == null) {
            mStatuFilterPopu = new SuggestStatusFilterPap(this);
            mStatuFilterPopu.setDimView((ViewGroup) mContentLayout);
            mStatuFilterPopu.getmEasyPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mStatuFilterBtn.setSelected(false);
                }
            });
        }
        mStatuFilterPopu.showAsDropDown(mStatuFilterBtn);
        mStatuFilterBtn.setSelected(true);
    }

    private void showChangeSupplierPopu() {
        // Built on first show from the supplier list cached at that moment; later shows reuse the
        // same popup.
        if (mChangeSupplierPopu == null) {
            mChangeSupplierPopu = new ChangeSupplierPopu(this, 32, mAllSuppliers);
        }
        mChangeSupplierPopu.show(Gravity.BOTTOM);
    }

    private void showMarkLessGoodsPopu() {
        if (mMarkLessGoodsPopu == null) {
            mMarkLessGoodsPopu = new MarkLessGoodsPopu(this);
        }
        mMarkLessGoodsPopu.show(Gravity.BOTTOM);
    }

    private void showSearchLayout() {
        // The layout is made visible before fading in from alpha 0 to 1 over 300 ms, otherwise the
        // fade would run on a hidden view.
        mSearchLayout.setVisibility(View.VISIBLE);
        Animator.alpha(mSearchLayout, 0, 1, 300);
        showIme(mSearchEdit);
    }

    private void hideSearchLayout() {
        // Visibility is set to GONE only when the fade-out ends, so the animation stays visible;
        // focus is cleared at once.
        Animator.alpha(mSearchLayout, 1, 0, 300).addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mSearchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
            }

        });
        mSearchEdit.clearFocus();
    }

    BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int id = view.getId();
            // The entity is read before any removal, so position still points at the tapped row.
            MultiItemEntity entity = mAdapter.getData().get(position);
            if (id == R.id.btn_del) {
                View confirmBtn = mAdapter.getViewByPosition(position, R.id.btn_del_twice);
                if (confirmBtn != null) {
                    // 滑动到屏幕右侧边缘，即显示出完整的确认按钮
                    Animator.translate(confirmBtn, view.getRight(), view.getRight() - ViewUtil.dp2px(SuggestDetialActivity.this, 170), 0, 0, 300);
                }
                // Returning here keeps a delete tap from falling through to the group or child
                // handlers below.
                return;
            }
            if (entity instanceof GroupItem) {
                GroupItem item = (GroupItem) entity;
                // Group clicks are handled only when the group still has children.
                if (item.hasSubItem()) {
                    if (id == R.id.layout_group) {
                        if (item.isExpanded()) {
                            mAdapter.collapse(position);
                        } else {
                            mAdapter.expand(position);
                        }
                    } else if (id == R.id.btn_del_twice) {
                        // An expanded group is collapsed first so its child rows leave the flat
                        // list; then removing at position drops the group row itself.
                        if (item.isExpanded()) {
                            mAdapter.collapse(position);
                            mAdapter.remove(position);
                        } else {
                            mAdapter.remove(position);
                        }
                    } else if (id == R.id.iv_check) {
                        // The model takes the negation of the view's current state before the view
                        // is toggled, so both end up holding the same new value.
                        item.isSelected = !view.isSelected();
                        view.setSelected(!view.isSelected());
                    }
                }
            } else {
                // Every row that is not a group is assumed to be a child whose data is a SkuModel.
                ChildItem item = (ChildItem) entity;
                SkuModel model = (SkuModel) item.getData();
                if (id == R.id.layout_accept_date) {
                    AcceptDatePopu acceptDatePopu = new AcceptDatePopu(SuggestDetialActivity.this);
                    acceptDatePopu.show(Gravity.BOTTOM);
                } else if (id == R.id.btn_del_twice) {
                    // The row is removed from the adapter and the child is detached from its
                    // group. If the group is left empty, the row just above is removed as well.
                    // For example, [G, c1, H] with c1 deleted at 1 becomes [G, H], and G at index
                    // 0 is then removed.
                    mAdapter.remove(position);
                    GroupItem parent = item.getParentItem();
                    parent.removeSubItem(item);
                    if (parent.getSubItems() == null || parent.getSubItems().isEmpty()) {
                        int groupPosition = position - 1;
                        if (groupPosition > -1 && mAdapter.getData().size() > groupPosition) {
                            mAdapter.remove(groupPosition);
                        }
                    }
                } else if (id == R.id.iv_check) {
                    item.isSelected = !view.isSelected();
                    view.setSelected(!view.isSelected());
                } else if (id == R.id.btn_change_price) {
                    // Opens a float input dialog subtitled with the SKU's property value. On
                    // confirm, the EditText is read from the clicked view's tag, the keyboard is
                    // hidden and the entered text is shown as a toast.
                    jhtDialog = new JhtDialog(SuggestDetialActivity.this).setType(JhtDialog.TYPE.INPUT).setInputType(JhtDialog.INPUT_TYPE.FLOAT)
                            .setOnSureClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EditText edit = (EditText) v.getTag();
                                    String content = edit.getText().toString();
                                    hideInputSoft(edit);
                                    showToast(content + "");
                                }
                            }).setTitle("更改价格").setHint("输入价格").setSubTitle(model.properties_value);
                    jhtDialog.showIme(JhtDialog.INPUT_TYPE.FLOAT);
                }
            }
        }
    };
    /**
     * Held as a field so the dialog built in the click listener stays reachable after the listener
     * returns.
     */
    JhtDialog jhtDialog;
    /**
     * Cache filled by getSuppliers; it stays null until the first successful fetch.
     */
    List<SupplierModel> mAllSuppliers;

    /**
     * Shows progress, then fetches suppliers with results delivered on the main thread and the
     * subscription disposed with this activity's lifecycle. Progress is dismissed on both success
     * and error. On success the list is stored in the field (the lambda parameter shadows it,
     * hence this.) before the popup is opened; on error the message is shown in an error dialog.
     */
    private void getSuppliers() {
        showProgress();
        SupplierManager.getSupplierList().observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(this))
                .subscribe(mAllSuppliers -> {
                    dismissProgress();
                    this.mAllSuppliers = mAllSuppliers;
                    showChangeSupplierPopu();
                }, e -> {
                    dismissProgress();
                    JhtDialog.showError(this, e.getMessage());
                });
    }
}
