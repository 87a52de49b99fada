/*
 * Builds a horizontal row of sort headers from a list of labels, with one inflated cell per label
 * sized from the screen width. setItemArray rebuilds the row and restores the arrow on the
 * remembered column. Each click then resets or flips the direction in the shared SortByModel,
 * moves the highlighted arrow, and hands the model to OnSortChangedListener. Each cell carries as
 * its tag the field that itemTagMap gives for its label.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.view.MTextView;
import com.tortarel.JustErp.lib.utils.ViewUtil;
import com.tortarel.jht.midappfeaturesmodule.model.request.SortByModel;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;
import java.util.HashMap;

//自定义排序item
public class GoodsReportSortCustomView extends LinearLayout {

    /**
     * Shared sort state: setSort writes it, setItemArray reads its sort to draw a restored arrow,
     * and each click updates field, sort and name before this same object goes to the listener.
     */
    private SortByModel mSortByModel = new SortByModel();

    /**
     * Arrow of the currently sorted cell, reset to the default icon before another cell takes the
     * highlight; nulled on each rebuild because the old cells are removed.
     */
    private ImageView mSortingArrowImg;

    OnSortChangedListener onSortChangedListener;

    private ArrayList<String> itemArray = new ArrayList<>();
    /**
     * Every label here with an empty tag is also in unSortArray, so no clickable cell carries an
     * empty field.
     */
    private HashMap<String, String> itemTagMap = new HashMap<>();
    private ArrayList<String> unSortArray;
    private String lastCheckItem;

    {
        // Instance initializers run before any constructor body, so this default list is filled
        // when the constructors pass itemArray to setItemArray.
        itemArray.add("销量");
        itemArray.add("销售金额");
        itemArray.add("退货数");
        itemArray.add("退货金额");
        itemArray.add("退货率");
        itemArray.add("毛利");

        itemTagMap.put("销量", "sale_qty");
        itemTagMap.put("销售金额", "sale_amount");
        itemTagMap.put("销售均价", "sale_avg_price");
        itemTagMap.put("退货数", "return_qty");
        itemTagMap.put("退货金额", "return_amount");
        itemTagMap.put("退货率", "return_rate");
        itemTagMap.put("毛利", "");
        itemTagMap.put("毛利率", "");
        itemTagMap.put("库存", "stock_qty");
        itemTagMap.put("采购在途", "purchase_qty");
        itemTagMap.put("可用数", "order_able");
        itemTagMap.put("采购入库", "in_qty");
        itemTagMap.put("采购退货", "out_qty");
        itemTagMap.put("订单数", "order_qty");
        itemTagMap.put("净销量", "net_sale_qty");
        itemTagMap.put("未发数", "");
        itemTagMap.put("成本价", "");
    }

    {
        unSortArray = new ArrayList<String>() {
            {
                add("未发数");
                add("毛利");
                add("毛利率");
                add("成本价");
            }
        };
    }

    private boolean hideStockSort = false;

    /**
     * Call before setItemArray so a restored arrow matches; "asc" draws an up arrow, any other
     * value a down arrow.
     */
    public void setSort(String field, String sort) {
        if (mSortByModel != null) {
            mSortByModel.field = field;
            mSortByModel.sort = sort;
        }
    }

    public void setHideStockSort(boolean hide) {
        hideStockSort = hide;
    }

    public void setItemArray(ArrayList<String> itemArray, String lastCheckItem) {
        // A null lastCheckItem keeps the item remembered from the previous call or click, so a refresh
        // restores the arrow on the same column.
        if (lastCheckItem == null) {
            lastCheckItem = this.lastCheckItem;
        } else {
            this.lastCheckItem = lastCheckItem;
        }
        mSortingArrowImg = null;
        this.itemArray = itemArray;
        removeAllViews();
        //刷新时SortByModel没有变化如果存在上次排序对象应该恢复视图
        if (mSortByModel == null) {
            mSortByModel = new SortByModel();
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Uses MTextView.width when positive, otherwise the shorter screen side, so rotation does
        // not change the cell width.
        int w = MTextView.width > 0 ? MTextView.width : dm.widthPixels <= dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        // With w = 1080 a cell is 295.92 px, laid out as 295, and six labels give mW = 1775.52,
        // wider than the screen.
        double mItemWidth = 0.274 * w;
        mW = itemArray.size() * mItemWidth;
        for (String item : itemArray) {
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.layout_report_sort_goods_custom, null);
            customView.setLayoutParams(new LayoutParams((int) mItemWidth, ViewUtil.dip2px(getContext(), 46.0F)));
            // A label missing from itemTagMap gets only its text, with no tag, no listener, and
            // the arrow left as inflated.
            if (itemTagMap.containsKey(item)) {
                customView.setTag(itemTagMap.get(item));
                //禁止排序
                if (unSortArray.contains(item) || (hideStockSort && item.equals("库存"))) {
                    ((ViewGroup) customView).getChildAt(1).setVisibility(View.GONE);
                    // The cell layout holds the label TextView at child 0 and the arrow ImageView
                    // at child 1; unsortable cells hide child 1 and take no clicks.
                    customView.setOnClickListener(null);
                } else {
                    customView.setOnClickListener(onSortClickListener);
                    if (lastCheckItem != null && lastCheckItem.equals(item)) {
                        mSortingArrowImg = (ImageView) ((ViewGroup) customView).getChildAt(1);
                        mSortingArrowImg.setImageResource(mSortByModel.sort.equals("asc") ? R.drawable.ic_sort_triangle_style_up : R.drawable.ic_sort_triangle_style_down);
                    }
                }
            }
            ((TextView) customView.findViewById(R.id.tv_item)).setText(item);
            addView(customView);
        }
    }

    /**
     * A field other than the current one always starts descending with a down arrow. Clicking the
     * same field again flips the direction, so desc becomes asc with an up arrow; this comparison
     * ignores case.
     */
    View.OnClickListener onSortClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewGroup v = (ViewGroup) view;
            String name = ((TextView) v.getChildAt(0)).getText().toString();
            String field = (String) view.getTag();
            ImageView mArrowImg = (ImageView) v.getChildAt(1);
            if (mSortingArrowImg != null) {
                mSortingArrowImg.setImageResource(R.drawable.ic_sort_triangle_style_default);
            }

            if (!mSortByModel.field.equals(field)) {
                mArrowImg.setImageResource(R.drawable.ic_sort_triangle_style_down);
                mSortByModel.field = field;
                mSortByModel.sort = "desc";
            } else {
                mArrowImg.setImageResource(mSortByModel.sort.equalsIgnoreCase("desc") ? R.drawable.ic_sort_triangle_style_up : R.drawable.ic_sort_triangle_style_down);
                mSortByModel.sort = mSortByModel.sort.equalsIgnoreCase("asc") ? "desc" : "asc";
            }
            // Recording the name lets a later setItemArray(list, null) restore the arrow on this
            // column.
            mSortByModel.name = name;
            lastCheckItem = name;
            mSortingArrowImg = mArrowImg;
            if (onSortChangedListener != null) {
                onSortChangedListener.onSortChanged(mSortByModel, needCallBack);
                // Reset after each notification, so a false value set before a click covers that
                // one callback only; with no listener the flag keeps its value.
                needCallBack = true;
            }
        }
    };


    boolean needCallBack = true;
    public double mW;

    public GoodsReportSortCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);


        setItemArray(itemArray, "销售金额");
    }

    public GoodsReportSortCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setItemArray(itemArray, "销售金额");
    }

    public GoodsReportSortCustomView(Context context) {
        super(context);

        setItemArray(itemArray, "销售金额");
    }

    /**
     * Resets only the arrow image; mSortByModel and lastCheckItem keep the previous sort.
     */
    public void clearSortImg() {
        if (mSortingArrowImg != null) {
            mSortingArrowImg.setImageResource(R.drawable.ic_sort_triangle_style_default);
        }
    }


    public void setOnSortChangedListener(OnSortChangedListener onSortChangedListener) {
        this.onSortChangedListener = onSortChangedListener;
    }


    public interface OnSortChangedListener {
        public void onSortChanged(SortByModel sort, boolean needCallBack);
    }

}
