/*
 * Adds quantity entry with a bound numeric keyboard to the cross SKU table, using CrossSkuAdapter
 * for the cells and plain spec adapters for the headers, without a totals column adapter. A global
 * layout listener watches the keyboard's laid-out height and shifts the color column by how far
 * the focused cell's bottom moved between the hidden and fully shown states. bindKeyboardView must
 * be called before the listener does anything, and it measures the full keyboard height used to
 * spot the fully shown state.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.CrossSkuAdapter;
import com.tortarel.juhuotong.speed.ui.home.adapter.CrossSkuSpecAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.CheckTypeEnum;

public class CrossSkusView extends CrossSkusBaseView {

    public CrossSkusView(@NonNull Context context) {
        this(context, null);
    }

    public CrossSkusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossSkusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //--优化小键盘弹出时的recycleview滑动效果--
        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (mKeyboardView == null) {
                return;
            }
            int mKeyBoardShowHeight = mKeyboardView.getBottom() - mKeyboardView.getTop();
            // The cast holds because initAdapter here always creates a CrossSkuAdapter; the
            // focused cell's view is null when its row is not laid out, so the stored bottoms are
            // then left unchanged.
            CrossSkuAdapter cast = (CrossSkuAdapter) mSkusAdapter;
            View itemView = cast.getViewByPosition(cast.getFocusIndex(), R.id.layout_size);
            if (mKeyBoardShowHeight == 0) {
                if (itemView != null) {
                    mBeforeKeyBoardShowIngItemViewBottom = itemView.getBottom();
                }
                //键盘刚开始隐藏
                if (!mKeyboardView.isShowing && isKeyBoardAllShowing) {
                    //进行滚动
                    isKeyBoardAllShowing = false;
                    // Scrolls by before minus after: if the focused cell's bottom was 800 with the
                    // keyboard hidden and 500 once shown, this is scrollBy(0, 300).
                    mColorRecyclerView.scrollBy(0, -mAfterKeyBoardShowIngItemViewBottom + mBeforeKeyBoardShowIngItemViewBottom);
                }
            } else if (mKeyBoardShowHeight == mKeyBoardHeight) {
                if (itemView != null) {
                    mAfterKeyBoardShowIngItemViewBottom = itemView.getBottom();
                }
                //键盘刚开始显示，布局已确认完成
                if (mKeyboardView.isShowing && !isKeyBoardAllShowing) {
                    //进行滚动
                    mColorRecyclerView.scrollBy(0, -mAfterKeyBoardShowIngItemViewBottom + mBeforeKeyBoardShowIngItemViewBottom);
                }
                isKeyBoardAllShowing = true;
            }


        });
    }

    /**
     * Zero until bindKeyboardView measures the keyboard, so the fully shown branch cannot match
     * before then.
     */
    int mKeyBoardHeight = 0;//小键盘的高度
    int mBeforeKeyBoardShowIngItemViewBottom = 0;//键盘显示前ItemVIew的bottom值
    int mAfterKeyBoardShowIngItemViewBottom;//键盘显示中ItemView的bottom值
    boolean isKeyBoardAllShowing = false;//键盘是否显示中

    private KeyBordView mKeyboardView;

    /**
     * Measured with unspecified width and height, so the height is the keyboard's natural full
     * height, even while hidden.
     */
    public void bindKeyboardView(KeyBordView mKeyboardView) {
        this.mKeyboardView = mKeyboardView;
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        this.mKeyboardView.measure(widthMeasureSpec, heightMeasureSpec);
        mKeyBoardHeight = this.mKeyboardView.getMeasuredHeight();
        if (mSkusAdapter != null) {
            ((CrossSkuAdapter) mSkusAdapter).bindKeyboardView(mKeyboardView);
        }
    }

    @Override
    public void initAdapter() {
        // No totals column adapter is created, so mColorQtyAdapter stays null and initData never
        // fills totals in this view.
        mSkusAdapter = new CrossSkuAdapter();
        mSkusAdapter.bindToRecyclerView(mSkusRecyclerView);

        mSizeAdapter = new CrossSkuSpecAdapter();
        mSizeAdapter.bindToRecyclerView(mSizeRecyclerView);

        mColorAdapter = new CrossSkuSpecAdapter();
        mColorAdapter.bindToRecyclerView(mColorRecyclerView);
    }

    public void setOnQtyChangedListener(OnCommitListener onQtyChangedListener) {
        ((CrossSkuAdapter) mSkusAdapter).setOnQtyChangedListener(onQtyChangedListener);
    }

    public void setmIsFromBillingPage(boolean isFromBillingPage) {
        ((CrossSkuAdapter) mSkusAdapter).setmIsFromBillingPage(isFromBillingPage);
    }

    public void setCheckTypeEnum(CheckTypeEnum checkTypeEnum) {
        if (mSkusAdapter != null) {
            ((CrossSkuAdapter) mSkusAdapter).setCheckTypeEnum(checkTypeEnum);
        }
    }

    @Override
    public void notifyData() {
        if (mSkusAdapter != null) {
            mSkusAdapter.notifyDataSetChanged();
        }
    }

    public CheckTypeEnum getCheckTypeEnum() {
        return ((CrossSkuAdapter) mSkusAdapter).getCheckTypeEnum();
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.layout_cross_skus;
    }

}
