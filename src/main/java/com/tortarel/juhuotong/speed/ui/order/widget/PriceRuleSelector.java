/*
 * Shows a centered dialog listing SkuCheckModel rows through SkuItemPriceListAdapter, asks a
 * yes/no question about them and reports the answer through OnRuleClickListener. The constructors
 * store the list and the flag, then inflate and wire the views. showCostPrice must be assigned
 * before initView, because initView uses it to change the summary text and the adapter's mode.
 * Either button notifies the listener, if one is set, and then closes the dialog; touching outside
 * does not close it.
 */
package com.tortarel.juhuotong.speed.ui.order.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.jht.basemodule.utils.kotlin.IntEKt;
import com.tortarel.jht.midappfeaturesmodule.dialog.CustomBottomDialog;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.order.adapter.SkuItemPriceListAdapter;

import java.util.List;

public class PriceRuleSelector {
    private Context mContext;
    private View mView;
    private CustomBottomDialog mCustomBottomDialog;
    private View mLeftBtn;
    private View mRightBtn;
    private RecyclerView mRecyclerView;
    private List<SkuCheckModel> mSkuItemsModelList;
    private SkuItemPriceListAdapter mAdapter;
    private OnRuleClickListener mDialogClickListener;//点击监听
    /**
     * False unless the three-argument constructor passes true. It only takes effect because that
     * constructor assigns it before calling initView.
     */
    private boolean showCostPrice;

    /**
     * Leaves showCostPrice false, so the layout's default summary text and the adapter's default
     * mode are kept.
     */
    public PriceRuleSelector(Context context, List<SkuCheckModel> mMoneyModelList) {
        this.mContext = context;
        this.mSkuItemsModelList = mMoneyModelList;
        initView();
        initListener();
    }

    public PriceRuleSelector(Context context, List<SkuCheckModel> mMoneyModelList, boolean showCostPrice) {
        this.mContext = context;
        this.mSkuItemsModelList = mMoneyModelList;
        this.showCostPrice = showCostPrice;
        initView();
        initListener();
    }

    public void setOnRuleClickListener(OnRuleClickListener listener){
        this.mDialogClickListener = listener;
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.price_rule_type_list_layout, null);
        mCustomBottomDialog = new CustomBottomDialog(mContext);
        // Height is three fifths of the screen height in integer math; for example, 2000 px gives
        // 1200 px.
        mCustomBottomDialog.setView(mView).setGravity(Gravity.CENTER).setHeight(ScreenUtil.getInstance(mContext).getScreenHeight() * 3 / 5).build();
        // Outside taps are ignored, so a choice is reported only through the two buttons.
        mCustomBottomDialog.setCanceledOnTouchOutside(false);
        mLeftBtn = mView.findViewById(R.id.left_button);
        mRightBtn = mView.findViewById(R.id.right_button);
        TextView tv = mView.findViewById(R.id.tv_summary);
        // With showCostPrice set, the summary asks whether to remember the changed inbound cost
        // price; otherwise the layout's own text stays.
        if (showCostPrice) {
            tv.setText("已修改商品成本价，是否记住本次入库成本价？");
        }
        initRecycleView();
    }

    /**
     * Works because the constructors create the dialog before returning; the listener also fires
     * when a button closes the dialog.
     */
    public void setOnDissmissListener(DialogInterface.OnDismissListener dismissListener){
        if (mCustomBottomDialog != null) {
            mCustomBottomDialog.setOnDismissListener(dismissListener);
        }
    }
    private void initRecycleView(){
        mRecyclerView = mView.findViewById(R.id.list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new SkuItemPriceListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The adapter is told only when the flag is true; otherwise it keeps its own default.
        if (showCostPrice) {
            mAdapter.setShowCostPrice(showCostPrice);
        }
        mAdapter.setNewData(mSkuItemsModelList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
                // 最多按3个条目的高度测量
                int count =state.getItemCount();
                if(count>0){
                    int realHeight=0;
                    int realWidth=0;
                    if(count>3){
                        count=3;
                    }
                    for(int i=0;i<count;i++){
                        View view = recycler.getViewForPosition(0);
                        if(view != null){
                            measureChild(view, widthSpec, heightSpec);
                            int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                            int measuredHeight = view.getMeasuredHeight();
                            realWidth = realWidth>measuredWidth?realWidth:measuredWidth;
                            realHeight += measuredHeight;
                        }
                        setMeasuredDimension(realWidth, realHeight);
                    }
                }
                else{
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }
            }
        };
        linearLayoutManager.setAutoMeasureEnabled(false);
        mRecyclerView.setHasFixedSize(false);
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        // With more than three items, the list height is fixed at 174 dp and the rest scroll;
        // three or fewer keep the layout's height.
        if(mSkuItemsModelList.size()>3){
            layoutParams.height= IntEKt.dp2px(174);
            mRecyclerView.setLayoutParams(layoutParams);
        }
    }

    private void initListener() {
        // Left button reports leftClick, then closes the dialog.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDialogClickListener != null){
                    mDialogClickListener.leftClick();
                }
                dismiss();
            }
        });

        // Right button reports rightClick, then closes the dialog, so a dismiss listener, if set,
        // runs after this callback.
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDialogClickListener != null){
                    mDialogClickListener.rightClick();
                }
                dismiss();
            }
        });
    }

    public void showDialog() {
        if (mCustomBottomDialog != null) {
            mCustomBottomDialog.show();
        }
    }

    /**
     * Dismisses only while the dialog is showing, so calling it twice is harmless.
     */
    public void dismiss() {
        if (mCustomBottomDialog != null && mCustomBottomDialog.isShowing()) {
            mCustomBottomDialog.dismiss();
        }
    }

    /**
     * Neither method carries data; the rows stay in the list the caller passed to the constructor.
     */
    public interface OnRuleClickListener {
        void leftClick();
        void rightClick();
    }
}
