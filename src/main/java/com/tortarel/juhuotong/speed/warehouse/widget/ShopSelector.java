/*
 * Shows a bottom dialog with a single-choice list of shops and reports the tapped shop to a
 * listener. The constructors build the view, dialog and adapter at once over the caller's list.
 * Selection state lives in each ShopModel's isSelect flag, which this class changes in place, so
 * the caller's models see the changes. A tap updates the flags, refreshes the list, calls the
 * listener, and closes the dialog 200 ms later.
 */
package com.tortarel.juhuotong.speed.warehouse.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.maxheight.MaxHeightRecyclerView;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.dialog.WarehouseBottomDialog;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.warehouse.adapter.ShopListAdapter;

import java.util.ArrayList;

/**
 * 选择shop dialog
 */
public class ShopSelector {
    private ArrayList<ShopModel> mShopModels;
    /**
     * Created on the Looper of the thread that builds the selector; it runs the delayed close
     * after a tap.
     */
    Handler mHandler = new Handler();
    private WarehouseBottomDialog mCustomBottomDialog;
    private Context mContext;
    private OnBottomDialogClickListener mBottomDialogClickListener;
    private View mView;
    private View mCloseBtn;
    private ShopListAdapter mAdapter;
    private MaxHeightRecyclerView mRecyclerView;

    public ShopSelector(Context context,ArrayList<ShopModel> models) {
        this.mContext = context;
        this.mShopModels = models;
        initView();
        initListener();
    }

    public ShopSelector(Context context,ArrayList<ShopModel> models, String shopId) {
        this.mContext = context;
        this.mShopModels = models;
        // With a non-empty shopId, every model's flag is set: the one whose shopId matches is
        // marked and all others are cleared, overwriting earlier flags. Example: shopId "B" over
        // shops A, B, C gives false, true, false. With a null or empty shopId the flags stay as
        // given.
        if (StringUtil.isNotEmpty(shopId)){
            // 选中
            for (ShopModel model : mShopModels) {
                model.isSelect = shopId.equals(model.shopId);
            }
        }
        initView();
        initListener();
    }

    public void setOnBottomDialogClickListener(OnBottomDialogClickListener l){
        this.mBottomDialogClickListener = l;
    }

    private void initView(){
        // The layout is inflated with no parent and handed to the dialog before build().
        // initListener uses mAdapter and mCloseBtn, which are set here, so it must run after this
        // method.
        mView = View.inflate(mContext, R.layout.shop_list_layout,null);
        mCustomBottomDialog = new WarehouseBottomDialog(mContext);
        mCustomBottomDialog.setView(mView);
        mCustomBottomDialog.build();
        mCloseBtn = mView.findViewById(R.id.close_btn);
        mRecyclerView = mView.findViewById(R.id.logistic_list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new ShopListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(mShopModels);
        TextView tv_title = mView.findViewById(R.id.tv_title);
        tv_title.setText("选择店铺");
    }

    private void initListener(){
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    // The row body and its radio button are handled the same way. The ShopModel is
                    // read from the view's tag, so a view without a ShopModel tag is ignored.
                    case R.id.content_group:
                    case R.id.radio_check:
                        if (view.getTag() instanceof ShopModel){
                            ShopModel mModel = (ShopModel) view.getTag();
                            if (mModel != null){
                                // Tapping a selected shop clears it, leaving nothing selected.
                                // Tapping an unselected shop selects it and clears every shop with
                                // a different shopId. Example: A is selected, tapping B gives A
                                // false and B true; tapping B again gives both false.
                                if (mModel.isSelect){
                                    mModel.isSelect = false;
                                } else {
                                    mModel.isSelect = true;
                                    for (ShopModel shopModel : mShopModels) {
                                        if (shopModel != null) {
                                            if (!TextUtils.equals(shopModel.shopId, mModel.shopId)) {
                                                shopModel.isSelect = false;
                                            }
                                        }
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            // The listener gets the tapped model even when the tap has just
                            // cleared it, so the listener has to check isSelect. It must be set
                            // through setOnBottomDialogClickListener before any tap, because it is
                            // called without a null check.
                            mBottomDialogClickListener.dialogClick(mModel);
                            // The updated selection stays visible for 200 ms before the dialog
                            // closes. The dialog reference is then cleared, so later showDialog
                            // calls do nothing and this selector cannot be shown again.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                    mCustomBottomDialog = null;
                                }
                            },200);
                            break;
                        }
                }
            }
        });
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only hides the dialog and keeps the reference, so showDialog
                // can open it again.
                dismiss();
            }
        });
    }

    public void showDialog(){
        if (mCustomBottomDialog != null){
            mCustomBottomDialog.show();
        }

    }

    public void dismiss(){
        // The null and isShowing checks make dismiss do nothing once the reference is cleared or
        // when the dialog is already hidden.
        if (mCustomBottomDialog != null && mCustomBottomDialog.isShowing()){
            mCustomBottomDialog.dismiss();
        }
    }

    public interface OnBottomDialogClickListener{
        /**
         * item 点击事件
         */
        void dialogClick(Object object);
    }
}
