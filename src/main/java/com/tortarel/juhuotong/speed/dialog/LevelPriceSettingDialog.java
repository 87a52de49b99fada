/*
 * Bottom-sheet editor for per-level prices with two tabs, level discount price (tab 0) and fixed
 * item price (tab 1), sharing one LevelDiscountPriceAdapter whose mode follows the tab.
 * setLevelList loads a copy of the caller's levels. Save collects the current tab's non-empty
 * entries and passes them to OnSaveListener. The same view setup runs in the constructor and again
 * in onCreate, so the fields point at the latest inflated views.
 */
package com.tortarel.juhuotong.speed.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.LevelPriceSkuModel;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 等级价设置
 */
public class LevelPriceSettingDialog extends BottomSheetDialog {
    private View mBtnCancel;
    private View mBtnSave;
    private RecyclerView mRecyclerView;
    private View mHintTv;

    private View mFirstTipTv;
    private View mSecondTipTv;
    private View mThirdTipTv;

    private ArrayList<LevelPriceSkuModel.CusLevelModel> mLevelList = new ArrayList<>();
    private LevelDiscountPriceAdapter mAdapter;
    private TabLayout mTabLayout;
    private int mCurrentTab = 0; //0 等级折扣价，1 商品固定价
    View parentContent;
    private boolean isMuchSet;
    private OnSaveListener mOnSaveListener;


    public LevelPriceSettingDialog(Context context) {
        super(context, R.style.BottomSheetDialogStyle);
        setContentView(R.layout.dialog_level_price_setting);
        initView();
        initDialog();
        initListener();

    }

    /**
     * onCreate inflates the layout again and rebuilds the views. The new adapter is then given the
     * level list set before showing, since that data went to the old adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_level_price_setting, null));
        initView();
        initDialog();
        initListener();
        mAdapter.setNewData(mLevelList);
    }

    /**
     * Tabs are added before initListener registers the tab listener, so adding them fires no mode
     * switch; the adapter starts in discount mode, matching tab 0.
     */
    private void initView() {
        parentContent = findViewById(R.id.design_bottom_sheet);
        mTabLayout = findViewById(R.id.tab_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnSave = findViewById(R.id.btn_save);
        mHintTv = findViewById(R.id.tv_hint);
        mFirstTipTv = findViewById(R.id.tv_tip1);
        mSecondTipTv = findViewById(R.id.tv_tip2);
        mThirdTipTv = findViewById(R.id.tv_tip3);

        mTabLayout.addTab(mTabLayout.newTab().setText("等级折扣价"));
        mTabLayout.addTab(mTabLayout.newTab().setText("商品固定价"));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new LevelDiscountPriceAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

    }


    private void initDialog() {
        // Clears the sheet container's background so only the layout's own background shows.
        parentContent.setBackgroundResource(android.R.color.transparent);
        setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            CoordinatorLayout parent = (CoordinatorLayout) bottomSheet.getParent();
            // The peek height is set to the sheet's full height, which is known only once shown,
            // so the sheet opens expanded.
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(bottomSheet.getHeight());
            parent.getParent().requestLayout();
        });
    }

    private void initListener() {

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentTab = tab.getPosition();
                mAdapter.setFixedPrice(mCurrentTab == 1);
                // Tab 0 shows the hint and the first two tips; tab 1 hides the hint but keeps its
                // space (INVISIBLE) and shows only the third tip.
                mHintTv.setVisibility(mCurrentTab == 0 ? View.VISIBLE : View.INVISIBLE);
                mFirstTipTv.setVisibility(mCurrentTab == 0 ? View.VISIBLE : View.GONE);
                mSecondTipTv.setVisibility(mCurrentTab == 0 ? View.VISIBLE : View.GONE);
                mThirdTipTv.setVisibility(mCurrentTab == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mBtnCancel.setOnClickListener(view -> dismiss());

        mBtnSave.setOnClickListener(view -> doCommit());
    }

    /**
     * Reads the current tab's field from each row and skips blank rows. A zero aborts with a toast
     * and keeps the dialog open; an all-blank list gives a toast and does not close it either.
     */
    private void doCommit(){

        if (mOnSaveListener != null) {
            boolean isDiscount = mCurrentTab == 0;
            ArrayList<LevelPriceSkuModel.CusLevelModel> resultList = new ArrayList<>();
            boolean isEdit = false;
            for (LevelPriceSkuModel.CusLevelModel model : mLevelList) {
                String inputText = isDiscount ? model.getValue() : model.getFixedPrice();
                if (StringUtil.isNotEmpty(inputText)) {
                    if(NumberUtils.compareTo(inputText,"0") == 0){
                        ToastUtil.getInstance().showToast(isDiscount ? "折扣/价格不能为0" : "折扣/价格不能为0");
                        return;
                    }
                    // The entered text becomes the submitted price; setLevelList cleared every
                    // price beforehand, so only entered rows carry one.
                    model.setPrice(inputText);
                    resultList.add(model);
                    if(!isDiscount)model.setClcType("Add"); //商品固定价均按Add提交
                    isEdit = true;
                }
            }
            if (!isEdit){
                ToastUtil.getInstance().showToast("未作任何修改");
                return;
            }
            mOnSaveListener.onSave(resultList, isDiscount);
        }
        // Without a listener the dialog simply closes.
        dismiss();

    }

    /**
     * A null list leaves the current rows unchanged. The JSON round trip builds new model objects,
     * so edits here go to the copies and not to the caller's objects.
     */
    public void setLevelList(List<LevelPriceSkuModel.CusLevelModel> levelList,boolean isMuchSet) {
        this.isMuchSet = isMuchSet;
        if (levelList != null) {
            mLevelList.clear();
            List<LevelPriceSkuModel.CusLevelModel> copyList = JSON.parseArray(JSON.toJSONString(levelList),LevelPriceSkuModel.CusLevelModel.class);
            for(LevelPriceSkuModel.CusLevelModel item : copyList){
                // Outside batch setting, each level's current price becomes its starting fixed
                // price. The price is cleared either way, so doCommit fills it only for entered
                // rows.
                if(!isMuchSet)item.setFixedPrice(item.getPrice());
                item.setPrice("");
            }
            mLevelList.addAll(copyList);
            if (mAdapter != null) {
                mAdapter.setNewData(mLevelList);
            }
        }
    }

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        mOnSaveListener = onSaveListener;
    }

    /**
     * Receives only non-empty entries with price set; isDiscount is true for the discount tab.
     */
    public interface OnSaveListener {
        void onSave(ArrayList<LevelPriceSkuModel.CusLevelModel> result, boolean isDiscount);
    }


}
