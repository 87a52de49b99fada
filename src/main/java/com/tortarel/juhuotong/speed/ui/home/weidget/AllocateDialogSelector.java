/*
 * Shows a centered dialog that lists SKU check models in a recycler view, with an optional title
 * and a right button that closes it. Each constructor stores the context and list, then runs
 * initView before initListener. The listener step needs the right button that initView looks up,
 * so the order cannot be swapped. The dialog is built once per instance, and showDialog and
 * dismiss can show and hide it repeatedly.
 */
package com.tortarel.juhuotong.speed.ui.home.weidget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.midappfeaturesmodule.dialog.CustomBottomDialog;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.AllocateBackGoodsListAdapter;

import java.util.List;

/**
 * 调出数量选择弹框
 */
public class AllocateDialogSelector {

    private CustomBottomDialog mCustomBottomDialog;
    private View mView;
    private View mRightBtn;
    private TextView mTitleView;
    private Context mContext;
    private String mTitle;

    private RecyclerView mRecyclerView;
    private AllocateBackGoodsListAdapter mAdapter;
    /**
     * Handed straight to the adapter as its data; must not be null, since initRecycleView calls
     * size() on it.
     */
    private List<SkuCheckModel> mSkuItemsModelList;

    public AllocateDialogSelector(Context mContext, List<SkuCheckModel> mSkuItemsModelList) {



        this.mContext = mContext;
        this.mSkuItemsModelList = mSkuItemsModelList;
        initView();
        initListener();
    }
    public AllocateDialogSelector(Context mContext, String title, List<SkuCheckModel> mSkuItemsModelList) {

        this.mContext = mContext;
        this.mSkuItemsModelList = mSkuItemsModelList;
        // A null or empty title leaves the layout's own title text untouched, as initView checks
        // before setting it.
        this.mTitle = title;
        initView();
        initListener();
    }

    private void initView() {

        // Inflated without a parent; every later findViewById in this class searches this view.
        mView = View.inflate(mContext, R.layout.allocate_qty_dialog_layout, null);
        mTitleView = mView.findViewById(R.id.title);

        mCustomBottomDialog = new CustomBottomDialog(mContext);
        // Height is three fifths of the screen, e.g. 2400 px high gives 1440 px; integer math
        // truncates.
        mCustomBottomDialog.setView(mView).setGravity(Gravity.CENTER).setHeight(ScreenUtil.getInstance(mContext).getScreenHeight() * 3 / 5).build();

        // Looked up here so that initListener, which runs after initView, can attach the close
        // action.
        mRightBtn = mView.findViewById(R.id.right_button);
        if (mTitleView != null && !StringUtil.isEmpty(mTitle)) {
            mTitleView.setText(mTitle);
        }

        // Runs last because it reads mView and the list stored by the constructor.
        initRecycleView();
    }

    private void initRecycleView() {

        mRecyclerView = mView.findViewById(R.id.list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // After binding, the adapter drives this recycler view and shows the given list.
        mAdapter = new AllocateBackGoodsListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(mSkuItemsModelList);

        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                // measure at most three items; without items fall back to the default measuring
                final int count = state.getItemCount();
                if(count>0) {
                    int width = 0;
                    int height = 0;
                    if(count>3){
                        for (int index = 0; index < 3; index++) {
                            //get each item first then measure
                            View item = recycler.getViewForPosition(0);
                            if(item != null) {
                                measureChild(item, widthSpec, heightSpec);
                                int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                                int measuredHeight = item.getMeasuredHeight();
                                width = width > measuredWidth ? width: measuredWidth;
                                height += measuredHeight;
                            }
                            //last set here
                            setMeasuredDimension(width, height);
                        }
                    }else {
                        for (int index = 0; index <count; index++) {
                            //get each item first then measure
                            View item = recycler.getViewForPosition(0);
                            if(item != null) {
                                measureChild(item, widthSpec, heightSpec);
                                int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                                int measuredHeight = item.getMeasuredHeight();
                                width = width > measuredWidth ? width: measuredWidth;
                                height += measuredHeight;
                            }
                            //last set here
                            setMeasuredDimension(width, height);
                        }
                    }

                }else {
                    super.onMeasure(recycler,state, widthSpec,heightSpec);
                }
            }
        };
        gridLayoutManager.setAutoMeasureEnabled(false);
        mRecyclerView.setHasFixedSize(false);
        // Caps the list at 174 dp once there are more than three items; for example, five items
        // give a 174 dp tall list, while three or fewer keep the height from the layout.
        ViewGroup.LayoutParams reParam = mRecyclerView.getLayoutParams();
        if(mSkuItemsModelList.size()>3){
            reParam.height = IntEKt.dp2px(174);
            mRecyclerView.setLayoutParams(reParam);
        }
    }

    private void initListener() {
        // The right button only closes the dialog; it passes no selection back.
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showDialog() {
        // The guard keeps show from running if the dialog was never built.
        if (mCustomBottomDialog != null) {
            mCustomBottomDialog.show();
        }
    }

    public void dismiss() {
        // Dismisses only while showing, so calling it twice or before showDialog has no effect.
        if (mCustomBottomDialog != null && mCustomBottomDialog.isShowing()) {
            mCustomBottomDialog.dismiss();
        }
    }

}
