/*
 * Bottom-sheet picker for a three-level category tree, shown as three side-by-side lists.
 * Selecting a row in one list loads that row's children into the next list and recursively selects
 * their first row, so the left list drives the center and the center drives the right. Commit
 * returns the selected model from the deepest list that has data. bindData fills only the left
 * list, and resetSelectPosition starts the cascade from its first row.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.DrpCategoryModel;
import com.tortarel.juhuotong.speed.ui.home.adapter.DrpCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseDrpCategoryDialog extends BottomSheetDialog {
    private RecyclerView mLeftRecyclerView,mCenterRecyclerView,mRightRecyclerView;
    private DrpCategoryAdapter mLeftAdapter,mCenterAdapter,mRightAdapter;
    private ArrayList<DrpCategoryModel> drpCategoryModels;

    public OnCommitListener onCommitListener;

    public ChooseDrpCategoryDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_choose_drp_category);
        initView();
    }

    View.OnClickListener onClickListener;

    {
        onClickListener  = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the selected item from the right list, falling back to the center and then
                // the left list when a list is empty. If all three are empty, the commit listener
                // is not called. Every click, whether commit or cancel, ends by dismissing the
                // sheet.
                if(view.getId() == R.id.btn_commit){
                    DrpCategoryModel model = null;
                    List<DrpCategoryModel> data = mRightAdapter.getData();
                    if(data != null && data.size() > 0){
                        model = data.get(mRightAdapter.getSelectedPosition());
                    }else{
                        data = mCenterAdapter.getData();
                        if(data != null && data.size() > 0){
                            model = data.get(mCenterAdapter.getSelectedPosition());
                        }else{
                            data = mLeftAdapter.getData();
                            if(data != null && data.size() > 0){
                                model = data.get(mLeftAdapter.getSelectedPosition());
                            }
                        }
                    }
                    if(model != null && onCommitListener != null){
                        onCommitListener.onCommit(model,"");
                    }
                }
                dismiss();
            }
        };
    }
    private void initView() {
        mLeftAdapter = new DrpCategoryAdapter();
        mCenterAdapter = new DrpCategoryAdapter();
        mRightAdapter = new DrpCategoryAdapter();
        initRv(R.id.rv_left,mLeftAdapter);
        initRv(R.id.rv_center,mCenterAdapter);
        initRv(R.id.rv_right,mRightAdapter);
        findViewById(R.id.iv_cancel).setOnClickListener(onClickListener);
        findViewById(R.id.btn_cancel).setOnClickListener(onClickListener);
        findViewById(R.id.btn_commit).setOnClickListener(onClickListener);
    }

    /**
     * Selecting left row 0 through onItemSelect also loads the center and right lists and sets
     * them to row 0. The two later calls therefore only reset the selection index.
     */
    public void resetSelectPosition(){
        if(mLeftAdapter != null){
            mLeftAdapter.setSelectedPosition(0);
            mLeftAdapter.notifyDataSetChanged();
            onItemSelect(mLeftAdapter,0);
        }
        if(mCenterAdapter != null){
            mCenterAdapter.setSelectedPosition(0);
        }
        if(mRightAdapter != null){
            mRightAdapter.setSelectedPosition(0);
        }
    }

    private void initRv(int rvId, DrpCategoryAdapter adapter) {
        RecyclerView recyclerView = findViewById(rvId);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.bindToRecyclerView(recyclerView);

        // Tapping the row that is already selected does nothing, so the lower lists are not
        // reloaded.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DrpCategoryAdapter categoryAdapter = (DrpCategoryAdapter) adapter;
                if(position != categoryAdapter.getSelectedPosition()){
                    onItemSelect(categoryAdapter,position);
                }
            }
        });

    }

    /**
     * An out-of-range position, including a null list or row 0 of an empty list, clears the lists
     * below this one and leaves this list's own selection as it was. Otherwise the old and new
     * rows are redrawn and the chosen item's children fill the next list at row 0. The recursion
     * then continues down and stops at the right list, which has no next level.
     */
    private void onItemSelect(DrpCategoryAdapter adapter,int position){
        int selectedPosition = adapter.getSelectedPosition();
        List<DrpCategoryModel> data = adapter.getData();
        DrpCategoryAdapter nextLevelAdapter = getNextLevelAdapter(adapter);
        if(data == null || position <= -1 || position >= data.size()){

            if(nextLevelAdapter != null){
                nextLevelAdapter.setNewData(null);
                DrpCategoryAdapter nextLevelAdapter1 = getNextLevelAdapter(nextLevelAdapter);
                if(nextLevelAdapter1 != null){
                    nextLevelAdapter1.setNewData(null);
                }
            }
            return;
        }
        adapter.setSelectedPosition(position);
        adapter.notifyItemChanged(selectedPosition);
        adapter.notifyItemChanged(position);


        if(nextLevelAdapter != null){
            nextLevelAdapter.setSelectedPosition(0);
            nextLevelAdapter.setNewData(data.get(position).children);
            onItemSelect(nextLevelAdapter,0);
        }
    }

    /**
     * The order is fixed as left, then center, then right. The right list, and any other adapter,
     * has no next level.
     */
    private DrpCategoryAdapter getNextLevelAdapter(DrpCategoryAdapter adapter){
        if(adapter == mLeftAdapter){
            return mCenterAdapter;
        }
        if(adapter == mCenterAdapter){
            return mRightAdapter;
        }
        return null;
    }
    /**
     * Fills only the left list. The center and right lists stay as they are until a row is
     * selected, for example through resetSelectPosition.
     */
    public void bindData(ArrayList<DrpCategoryModel> categoryModels){
        drpCategoryModels = categoryModels;
        mLeftAdapter.setNewData(categoryModels);

    }


    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
