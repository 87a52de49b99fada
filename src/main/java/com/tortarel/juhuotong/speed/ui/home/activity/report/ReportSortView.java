/*
 * A sort header row whose quantity, amount and return-rate buttons each carry a sort-field key in
 * their view tag and an arrow image as their second child. A click either flips the direction of
 * the field already being sorted or switches to the clicked field in descending order. It updates
 * the arrows to match and hands the shared SortByModel to the listener. Tags for the quantity and
 * amount buttons are assigned only through setQtyTextAndAmountText2, so that call is what links
 * those buttons to real field keys.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.jht.midappfeaturesmodule.model.request.SortByModel;
import com.tortarel.juhuotong.speed.R;

/**
 * 报表排序
 */
public class ReportSortView extends LinearLayout {

    /**
     * Protected so subclasses can restyle or relabel the column titles.
     */
    protected TextView mQtyTitleText;
    protected TextView mAmountTitleText;
    protected TextView mNameTitleText;

    private View mQtySortBtn;
    private View mAmountSortBtn;
    private View mReturnRateBtn;

    /**
     * Arrow of the column currently sorted, kept so it can be reset to the neutral icon when
     * another column is chosen.
     */
    private ImageView mSortingArrowImg;
    /**
     * One instance lives for the whole view; clicks change its field and sort in place instead of
     * replacing it.
     */
    private SortByModel mSortByModel = new SortByModel();

    OnSortChangedListener onSortChangedListener;

    public interface OnSortChangedListener {
        void onSortChanged(SortByModel sortByModel);
    }

    public ReportSortView(Context context) {
        super(context);
        init(context);
    }

    public ReportSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReportSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ReportSortView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_report_sort, this);
        mQtyTitleText = findViewById(R.id.tv_qty_title);
        mAmountTitleText = findViewById(R.id.tv_amount_title);
        mNameTitleText = findViewById(R.id.tv_name_title);

        mQtySortBtn = findViewById(R.id.layout_qty_sort);
        mAmountSortBtn = findViewById(R.id.layout_amount_sort);
        mReturnRateBtn = findViewById(R.id.layout_return_rate);

        mQtySortBtn.setOnClickListener(onSortClickListener);
        mAmountSortBtn.setOnClickListener(onSortClickListener);
        mReturnRateBtn.setOnClickListener(onSortClickListener);

        // Starts as the amount column's arrow, so the first switch to a different column resets
        // the amount arrow to neutral.
        mSortingArrowImg = (ImageView) ((ViewGroup)mAmountSortBtn).getChildAt(1);
    }

    public void setNameText(String name) {
        mNameTitleText.setText(name);
    }

    /**
     * Relabels the two numeric columns and stores their field keys as tags. It redraws both arrows
     * from the current model: up for "asc", down for any other sort value on the matching field,
     * and neutral otherwise. For example, if field equals qtyMethod and sort is "desc", the
     * quantity arrow shows down and the amount arrow shows neutral.
     */
    public void setQtyTextAndAmountText2(String qty, String qtyMethod, String amount, String amountMethod) {
        mQtyTitleText.setText(qty);
        mQtySortBtn.setTag(qtyMethod);
        mAmountTitleText.setText(amount);
        mAmountSortBtn.setTag(amountMethod);

        ImageView qtyImageView = (ImageView) ((ViewGroup)mQtySortBtn).getChildAt(1);
        ImageView amountImageView = (ImageView) ((ViewGroup)mAmountSortBtn).getChildAt(1);

        if (mSortByModel.field.equals(qtyMethod)) {
            qtyImageView.setImageResource(mSortByModel.sort.equals("asc") ?
                    R.drawable.ic_sort_triangle_style_up : R.drawable.ic_sort_triangle_style_down);
        } else {
            qtyImageView.setImageResource(R.drawable.ic_sort_triangle_style_default);
        }

        if (mSortByModel.field.equals(amountMethod)) {
            amountImageView.setImageResource(mSortByModel.sort.equals("asc") ?
                    R.drawable.ic_sort_triangle_style_up : R.drawable.ic_sort_triangle_style_down);
        } else {
            amountImageView.setImageResource(R.drawable.ic_sort_triangle_style_default);
        }
    }

    /**
     * Hides or shows the title's parent container rather than the text alone, taking a View
     * visibility constant.
     */
    public void setQtyTextVisible(int visible) {
        ((View)mQtyTitleText.getParent()).setVisibility(visible);
    }

    public void setReturnRateVisible(int visible) {
        mReturnRateBtn.setVisibility(visible);
    }

    public void setOnSortChangedListener(OnSortChangedListener onSortChangedListener) {
        this.onSortChangedListener = onSortChangedListener;
    }

    private final OnClickListener onSortClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the field key, and child 1 of the clicked button is its arrow; both
            // depend on the button layout.
            String sortBy = (String) v.getTag();
            ImageView img = (ImageView) ((ViewGroup) v).getChildAt(1);

            // Same column again: the arrow is picked from the old direction before the toggle, so
            // old "desc" shows up and becomes "asc". Old "asc" shows down and becomes "desc".
            if (mSortByModel.field.equals(sortBy)) {
                img.setImageResource(mSortByModel.sort.equals("desc") ?
                        R.drawable.ic_sort_triangle_style_up : R.drawable.ic_sort_triangle_style_down);
                mSortByModel.sort = mSortByModel.sort.equals("asc") ? "desc" : "asc";
            } else {
                // New column: the previous arrow goes neutral, the new one shows down, and it
                // becomes the tracked arrow. Every newly chosen field starts descending.
                mSortingArrowImg.setImageResource(R.drawable.ic_sort_triangle_style_default);
                img.setImageResource(R.drawable.ic_sort_triangle_style_down);
                mSortingArrowImg = img;
                mSortByModel.field = sortBy;
                mSortByModel.sort = "desc";
            }

            // The listener receives the view's own model instance, so later clicks keep changing
            // the object it was given.
            if (onSortChangedListener != null) {
                onSortChangedListener.onSortChanged(mSortByModel);
            }
        }
    };
}
