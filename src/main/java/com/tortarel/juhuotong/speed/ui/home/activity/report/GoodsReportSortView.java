/*
 * Wires a fixed header layout of sort buttons into one click listener, with each button's field in
 * its tag. The listener keeps a shared SortByModel and a single highlighted arrow.
 * showPurchaseSort swaps between a normal and a purchase button group. It then selects that
 * group's default column by running the button's click handler directly with needCallBack set to
 * false.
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

//商品排序
public class GoodsReportSortView extends LinearLayout {

    /**
     * Updated in place on each click and passed to the listener as the same object.
     */
    private SortByModel mSortByModel = new SortByModel();

    private View mSaleQtySortBtn;
    private View mSaleAmountSortBtn;
    private View mReturnQtySortBtn;
    private View mReturnAmountSortBtn;
    private View mProfitSortBtn;

    private View mStockSortBtn;

    protected TextView mQtyTitleText;
    protected TextView mAmountTitleText;
    protected TextView mNameTitleText;

    private View mPurchaseInSortBtn;
    private View mPurchaseOutSortBtn;
    /**
     * Starts on the sale quantity arrow, so the first click resets that arrow to the default icon.
     */
    private ImageView mSortingArrowImg;

    OnSortChangedListener onSortChangedListener;

    private View mNormalSortLayout;
    private View mPurchaseSortLayout;

    public void setNameText(String name) {
        mNameTitleText.setText(name);
    }

    /**
     * Takes a View visibility constant and applies it to the parent of the quantity title, hiding
     * or showing the whole column container.
     */
    public void setQtyTextVisible(int visible) {
        ((View) mQtyTitleText.getParent()).setVisibility(visible);
    }

    public GoodsReportSortView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout directly, so the findViewById calls
        // below search this view.
        LayoutInflater.from(context).inflate(R.layout.layout_report_sort_goods, this);
        mQtyTitleText = (TextView) findViewById(R.id.tv_qty_title);
        mAmountTitleText = (TextView) findViewById(R.id.tv_amount_title);
        mNameTitleText = (TextView) findViewById(R.id.tv_name_title);
        mSaleQtySortBtn = findViewById(R.id.layout_qty_sale);
        mSaleAmountSortBtn = findViewById(R.id.layout_amount_sale);
        mReturnQtySortBtn = findViewById(R.id.layout_return_qty);
        mReturnAmountSortBtn = findViewById(R.id.layout_return_amount);
        mProfitSortBtn = findViewById(R.id.layout_profit);
        mStockSortBtn = findViewById(R.id.layout_stock);
        mPurchaseInSortBtn = findViewById(R.id.layout_purchase_in);
        mPurchaseOutSortBtn = findViewById(R.id.layout_purchase_out);
        mSaleQtySortBtn.setOnClickListener(onSortClickListener);
        mSaleAmountSortBtn.setOnClickListener(onSortClickListener);
        mReturnQtySortBtn.setOnClickListener(onSortClickListener);
        mReturnAmountSortBtn.setOnClickListener(onSortClickListener);
        mProfitSortBtn.setOnClickListener(onSortClickListener);
        mPurchaseInSortBtn.setOnClickListener(onSortClickListener);
        mPurchaseOutSortBtn.setOnClickListener(onSortClickListener);
        mNormalSortLayout = findViewById(R.id.layout_un_purchase);
        mPurchaseSortLayout = findViewById(R.id.layout_purchase);
        mSortingArrowImg = (ImageView) ((ViewGroup) mSaleQtySortBtn).getChildAt(1);
    }

    View.OnClickListener onSortClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The field comes from the tag set on the button; child 1 of each button must be its
            // arrow ImageView.
            String field = (String) view.getTag();
            ImageView mArrowImg = (ImageView) ((ViewGroup) view).getChildAt(1);
            if (mSortingArrowImg != null) {
                mSortingArrowImg.setImageResource(R.drawable.ic_sort_triangle_style_default);
            }

            // Same rule as the custom header: a new field starts descending and a repeated field
            // flips, but here the comparison is case-sensitive.
            if (!mSortByModel.field.equals(field)) {
                mArrowImg.setImageResource(R.drawable.ic_sort_triangle_style_down);
                mSortByModel.field = field;
                mSortByModel.sort = "desc";
            } else {
                mArrowImg.setImageResource(mSortByModel.sort.equals("desc") ? R.drawable.ic_sort_triangle_style_up : R.drawable.ic_sort_triangle_style_down);
                mSortByModel.sort = mSortByModel.sort.equals("asc") ? "desc" : "asc";
            }
            mSortingArrowImg = mArrowImg;
            if (onSortChangedListener != null) {
                onSortChangedListener.onSortChanged(mSortByModel, needCallBack);
                // Reset after notifying, so the false set by showStockSort or showPurchaseSort
                // covers only the click they trigger.
                needCallBack = true;
            }
        }
    };

    boolean needCallBack = true;

    public void showStockSort(boolean show) {
        mStockSortBtn.setVisibility(show ? VISIBLE : GONE);
        // When the stock column is shown while sorting on stock_qty, the sale amount button is
        // clicked and the listener gets needCallBack false. If sale amount were already the field,
        // that click would flip its direction.
        if (show && mSortByModel.field.equals("stock_qty")) {
            needCallBack = false;
            mSaleAmountSortBtn.callOnClick();
        }
    }


    public GoodsReportSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GoodsReportSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void setOnSortChangedListener(OnSortChangedListener onSortChangedListener) {
        this.onSortChangedListener = onSortChangedListener;
    }


    public void showPurchaseSort(boolean show) {
        // Acts only when the requested group is hidden, so repeating the same flag changes nothing
        // and sends no callback.
        if (!show && mNormalSortLayout.getVisibility() == GONE) {
            mNormalSortLayout.setVisibility(VISIBLE);
            mPurchaseSortLayout.setVisibility(GONE);
            needCallBack = false;
            // callOnClick runs the listener synchronously. If the current field already equals
            // this button's tag, the direction flips instead of resetting to descending.
            mSaleQtySortBtn.callOnClick();
        } else if (show && mPurchaseSortLayout.getVisibility() == GONE) {
            mNormalSortLayout.setVisibility(GONE);
            mPurchaseSortLayout.setVisibility(VISIBLE);
            needCallBack = false;
            // Same switch for the purchase group, defaulting to the purchase-in column.
            mPurchaseInSortBtn.callOnClick();
        }
    }

    public interface OnSortChangedListener {
        public void onSortChanged(SortByModel sort, boolean needCallBack);
    }
}
