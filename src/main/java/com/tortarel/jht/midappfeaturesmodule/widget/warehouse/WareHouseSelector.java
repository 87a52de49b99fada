/*
 * Shows a list of warehouses in a bottom dialog and lets the user pick one. The constructor
 * inflates the layout, binds an adapter to the caller's list and then wires the click handlers.
 * Selecting a warehouse marks it, clears the mark on the others, reports it through the listener
 * and closes the dialog shortly after. showDialog and dismiss act on the same dialog field, which
 * a selection sets to null.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.warehouse;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tortarel.jht.basemodule.widget.maxheight.MaxHeightRecyclerView;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.adapter.WarehouseSelectListAdapter;
import com.tortarel.jht.midappfeaturesmodule.dialog.WarehouseBottomDialog;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;

import java.util.List;

/**
 * 仓库选择
 */
public class WareHouseSelector {

    private Context mContext;
    private WarehouseBottomDialog mCustomBottomDialog;
    private MaxHeightRecyclerView mRecyclerView;
    private WarehouseSelectListAdapter mAdapter;
    private View mCloseBtn;            //关闭按钮
    private View mView;
    private List<WareHouseEntity> mWareHouseEntityList;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the selector, so
     * construction must happen on a looper thread such as the main one.
     */
    Handler mHandler = new Handler();
    private TextView mTitleText;

    public interface OnBottomDialogClickListener {
        void dialogClick(Object object);
    }
    private OnBottomDialogClickListener mBottomDialogClickListener;

    /**
     * initListener reads mAdapter and mCloseBtn, which initView creates, so these two calls must
     * stay in this order.
     */
    public WareHouseSelector(Context context, List<WareHouseEntity> wareHouseEntityList)
    {
        mContext = context;
        mWareHouseEntityList = wareHouseEntityList;
        initView();
        initListener();
    }

    public void setOnBottomDialogClickListener(OnBottomDialogClickListener listener) {
        mBottomDialogClickListener = listener;
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.warehouse_list_layout, null);
        mCustomBottomDialog = new WarehouseBottomDialog(mContext);
        mCustomBottomDialog.setView(mView).build();
        mCustomBottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // mContext is read only while initView runs, so clearing it here does not affect
                // any later call in this class.
                mContext = null;
            }
        });

        mCloseBtn = mView.findViewById(R.id.close_btn);
        mRecyclerView = (MaxHeightRecyclerView) mView.findViewById(R.id.logistic_list_recycle);
        mTitleText = (TextView) mView.findViewById(R.id.tv_title);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new WarehouseSelectListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        // The click handler changes isSelect on the entities of mWareHouseEntityList, and
        // notifyDataSetChanged redraws the rows from those same entity objects.
        mAdapter.setNewData(mWareHouseEntityList);
    }

    /**
     * Returns this so it can be chained, for example new WareHouseSelector(ctx,
     * list).setTitleText(title).showDialog().
     */
    public WareHouseSelector setTitleText(String content) {
        if (mTitleText != null) {
            mTitleText.setText(content);
        }
        return this;
    }


    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, final View view, int position) {
                // Both the row container and its radio button select the row. Clicks only count
                // when the clicked view's tag holds a WareHouseEntity.
                if (view.getId() == R.id.content_group || view.getId() == R.id.radio_check) {
                    if (view.getTag() instanceof WareHouseEntity) {
                        WareHouseEntity model = (WareHouseEntity) view.getTag();
                        // Only an entity that is not yet selected starts a selection. Clicking the
                        // selected one just redraws the list.
                        if (model != null && model.isSelect == false) {
                            model.isSelect = true;
                            for (WareHouseEntity item : mWareHouseEntityList) {
                                // Deselects by wmsCoId. With A (id "1") and B (id "2", selected),
                                // clicking A sets A true and B false, and entries sharing A's id
                                // keep their flag.
                                if (item != null && !TextUtils.equals(item.wmsCoId, model.wmsCoId)) {
                                    item.isSelect = false;
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            // The listener is called without a null check, so
                            // setOnBottomDialogClickListener must be called before the user can
                            // pick a row.
                            mBottomDialogClickListener.dialogClick(model);
                            // Closes the dialog 200 ms later and sets the field to null, after
                            // which showDialog and dismiss do nothing. Showing the list again
                            // needs a new selector.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCustomBottomDialog != null) {
                                        mCustomBottomDialog.dismiss();
                                        mCustomBottomDialog = null;
                                    }
                                }
                            }, 200);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }

                    }

                }
            }
        });

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Does nothing once a selection has set the dialog to null.
     */
    public void showDialog() {
        if (mCustomBottomDialog != null) {
            mCustomBottomDialog.show();
        }
    }

    /**
     * Unlike the selection path, this keeps the dialog reference, so showDialog can show it again.
     */
    public void dismiss() {
        if (mCustomBottomDialog != null && mCustomBottomDialog.isShowing()) {
            mCustomBottomDialog.dismiss();
        }
    }
}
