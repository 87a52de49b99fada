/*
 * Shows one tab of an order's SKU bindings, either the unbound or the bound items, chosen by the
 * isUnBindType argument. All data lives in the shared PushOrderSkuBindControllerManager singleton.
 * Row taps store the picked index (chooseIndex or changeIndex) and a bind mode there before
 * opening ChooseSkuBindActivity. Deletion calls SaleOrderApi and, on success, removes the row from
 * the manager's list and rebinds. onResume re-reads the manager, so changes made on other screens
 * appear when the user returns.
 */
package com.tortarel.juhuotong.speed.ui.order.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.dialog.DFModelBottom;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.order.activity.ChooseSkuBindActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.CopyGoodsListActivity;
import com.tortarel.juhuotong.speed.ui.order.adapter.SkuBindAdapter;
import com.tortarel.juhuotong.speed.ui.order.model.PushOrderSkuBindControllerManager;

import java.util.ArrayList;
import java.util.Arrays;

public class SkuBindFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private SkuBindAdapter mAdapter;
    private View mShadowView;
    private View mBottomView;
    private View mCopyBtn;
    /**
     * Singleton state shared with the choose and copy screens. This fragment keeps no list of its
     * own.
     */
    private PushOrderSkuBindControllerManager controllerManager = PushOrderSkuBindControllerManager.getInstance();
    /**
     * Set once in initView. It decides which manager list is shown and which row buttons and
     * bottom bar appear.
     */
    private boolean isUnBindType;

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_sku_bind;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = findViewById(R.id.recyclerView);
        mAdapter = new SkuBindAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mShadowView = findViewById(R.id.view_shadow);
        mBottomView = findViewById(R.id.layout_b);
        mCopyBtn = findViewById(R.id.btn_copy);
        // The "isUnBindType" argument must be present, since unboxing a missing Boolean throws
        // here.
        isUnBindType = (Boolean) getArguments().getSerializable("isUnBindType");
        mAdapter.setUnBindType(isUnBindType);
        mAdapter.setFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));
        mShadowView.setVisibility(isUnBindType ? View.VISIBLE : View.GONE);
        mBottomView.setVisibility(isUnBindType ? View.VISIBLE : View.GONE);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Skips taps whose position is -1 (a holder no longer attached) or points to no item.
            if (position < 0 || mAdapter.getItem(position) == null) {
                return;
            }
            if (view.getId() == R.id.btn_bind) { //绑定
                // ChooseSkuBindActivity reads chooseIndex to know which unbound row to bind.
                // Request code 10 comes back through onActivityResult.
                controllerManager.chooseIndex = position;
                controllerManager.setBindTypeEnum(PushOrderSkuBindControllerManager.BindTypeEnum.ORDER_BIND_SKU);
                startActivityForResult(new Intent(getActivity(), ChooseSkuBindActivity.class), 10);
            } else if (view.getId() == R.id.iv_del) { //删除
                JhtDialog.showConfirm(getActivity(), "确认删除此商品？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String oId = controllerManager.drpSkusModel.orderId;
                        if (StringUtil.isEmpty(oId)) {
                            oId = controllerManager.drpSkusModel.oId;
                        }
                        // The oiId is taken from the unbound list at the tapped position. That
                        // position is passed on, so the success path removes from the unbound
                        // list.
                        String oiId = controllerManager.getUnBindSkus().get(position).oiId;
                        deleteSkuInfo(oId, oiId, position);
                    }
                });
            } else if (view.getId() == R.id.iv_more) { //更多
                // changeIndex, not chooseIndex, marks the row used by the more dialog's change and
                // delete actions.
                controllerManager.changeIndex = position;
                showMoreDialog();
            }
        });

        View empty = getLayoutInflater().inflate(R.layout.layout_empty, null);
        TextView msgView = empty.findViewById(R.id.tv_msg);
        msgView.setText(isUnBindType ? "暂无未绑定商品" : "暂无已绑定商品");
        mAdapter.setEmptyView(empty);

        mCopyBtn.setOnClickListener(v -> doCopyGoods());
    }

    private void doCopyGoods() {
        ArrayList<ProductModel> copyUnBindSkus = controllerManager.getFilterProductModels(controllerManager.getUnBindSkus());
        // Here oId takes precedence over orderId, while both delete paths try orderId first.
        String orderId = !StringUtil.isEmpty(controllerManager.drpSkusModel.oId) ? controllerManager.drpSkusModel.oId : controllerManager.drpSkusModel.orderId;
        CopyGoodsListActivity.startActivity(this, controllerManager.drpSkusModel.cusId, orderId, copyUnBindSkus);
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up list changes made while ChooseSkuBindActivity or
        // CopyGoodsListActivity was in front.
        notifyPage();
    }

    public void notifyPage() {
        if (isUnBindType) {
            mAdapter.setNewData(controllerManager.getUnBindSkus());
            // With no unbound items, the copy button is dimmed to 0.4 alpha and made unclickable.
            if (controllerManager.getUnBindSkus().isEmpty()) {
                mCopyBtn.setAlpha(0.4f);
                mCopyBtn.setClickable(false);
            }
        } else {
            mAdapter.setNewData(controllerManager.getBindedSkus());
        }
        // The tip shows only on the bound tab and only while bound items exist.
        findViewById(R.id.layout_tip).setVisibility((!isUnBindType && !controllerManager.getBindedSkus().isEmpty()) ? View.VISIBLE : View.GONE);
    }

    /**
     * May be called before initView. The null check then skips it, and the flag is not kept for
     * later.
     */
    public void setDelStatu(boolean statu) {
        if (mAdapter != null) {
            mAdapter.setDelStatu(statu);
        }
    }

    private void showMoreDialog() {
        DFModelBottom.show(getChildFragmentManager(), "更多", new ArrayList<DFModelBeanImpl>() {
            {
                add(new DFModelBeanImpl("更换绑定"));
                add(new DFModelBeanImpl("删除", "", "#F95757"));
            }
        }, item -> {
            if (item.getDescription().equals("更换绑定")) {
                controllerManager.setBindTypeEnum(PushOrderSkuBindControllerManager.BindTypeEnum.ORDER_CHANGE_SKU);
                startActivity(new Intent(getActivity(), ChooseSkuBindActivity.class));
            } else {
                JhtDialog.showConfirm(getActivity(), "确认删除此商品？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String oId = controllerManager.drpSkusModel.orderId;
                        if (StringUtil.isEmpty(oId)) {
                            oId = controllerManager.drpSkusModel.oId;
                        }
                        // Uses changeIndex as set when the more icon was tapped. Passing -1 makes
                        // deleteSkuInfo remove from the bound list.
                        String oiId = controllerManager.getBindedSkus().get(controllerManager.changeIndex).oiId;
                        deleteSkuInfo(oId, oiId, -1);
                    }
                });
            }
        });
    }

    /**
     * A position above -1 means the unbound row at that index; -1 means the bound row at
     * changeIndex. One item is deleted on the server, sent as a one-element list. The local list
     * changes only when the body equals "true" ignoring case; any other body just closes the
     * progress.
     */
    public void deleteSkuInfo(String oId, String oiId, int position) {
        showProgress();
        SaleOrderApi.deleteOrderItems(oId, new ArrayList<>(Arrays.asList(oiId)), false, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String body, int id) {
                dismissProgress();
                if (body.equalsIgnoreCase("true")) {
                    showToast("删除成功");
                    if (position > -1) {
                        controllerManager.getUnBindSkus().remove(position);
                        mAdapter.setNewData(controllerManager.getUnBindSkus());
                    } else {
                        controllerManager.getBindedSkus().remove(controllerManager.changeIndex);
                        mAdapter.setNewData(controllerManager.getBindedSkus());
                    }
                    if (getActivity() != null) {
                        // Sets the host activity's result to -2 after a delete, which its caller
                        // receives unless a later setResult replaces it.
                        getActivity().setResult(-2);
                    }
                    // Fires once per successful delete, after the shown list has already shrunk.
                    if (onQtyChangeListener != null) {
                        onQtyChangeListener.onQtyChange();
                    }
                    if (isUnBindType && controllerManager.getUnBindSkus().isEmpty() && mCopyBtn != null) {
                        mCopyBtn.setAlpha(0.4f);
                        mCopyBtn.setClickable(false);
                    }
                }
            }

            @Override
            public void onError(int code, String msg, int id, OkHttpRequest request) {
                super.onError(code, msg, id, request);
                dismissProgress();
                if (getActivity() != null) {
                    JhtDialog.showError(getActivity(), msg);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from ChooseSkuBindActivity is passed up as the host activity's own result.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    public void setOnQtyChangeListener(OnQtyChangeListener onQtyChangeListener) {
        this.onQtyChangeListener = onQtyChangeListener;
    }

    OnQtyChangeListener onQtyChangeListener;

    public interface OnQtyChangeListener {
        void onQtyChange();
    }
}
