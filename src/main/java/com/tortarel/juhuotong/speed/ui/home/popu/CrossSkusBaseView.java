/*
 * Shows SKUs as a cross table: a color column on the left, a size header on top, one grid cell per
 * SKU in the middle, and optional per-color quantity totals. setColorSkusModels flattens the color
 * groups into color, size, total and cell lists, pads missing cells, then hands them to initData.
 * initData picks the layout: span count equal to the size count, or a single horizontal row when
 * only one axis has values and there are more than six of them. Scroll listeners, added once, keep
 * the cell grid moving with the color column or the size header. crossShowEnum and showStockType
 * are read while data is loaded, so setCrossShowEnum must be called before setColorSkusModels to
 * change totals.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ViewUtil;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.CrossSkuBaseAdapter;
import com.tortarel.juhuotong.speed.ui.home.adapter.CrossSkuSpecAdapter;
import com.tortarel.juhuotong.speed.util.GoodsSortUtil;

import java.util.ArrayList;
import java.util.List;

public class CrossSkusBaseView extends FrameLayout {


    public CrossSkusBaseView(@NonNull Context context) {
        this(context, null);
    }

    public CrossSkusBaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossSkusBaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from the constructor, so a subclass's getContentLayoutId and initAdapter overrides run
     * before that subclass's field initializers. The layout must contain rv_size, rv_color,
     * rv_skus and layout_size_tip; rv_color_qty_total is optional, but when present
     * layout_qty_total must be too. showTotalQty is still false here, so the totals layout starts
     * hidden.
     */
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(getContentLayoutId(), this);
        mSizeRecyclerView = findViewById(R.id.rv_size);
        mColorRecyclerView = findViewById(R.id.rv_color);
        mSkusRecyclerView = findViewById(R.id.rv_skus);
        mColorQtyRecyclerView = findViewById(R.id.rv_color_qty_total);
        if (mColorQtyRecyclerView != null) {
            mColorQtyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mTotalQtyLayout = findViewById(R.id.layout_qty_total);
            mTotalQtyLayout.setVisibility(showTotalQty ? View.VISIBLE : View.GONE);
        }
        mLeftLayout = findViewById(R.id.layout_size_tip);

        mColorRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Both grids start with one span; initData later sets the span to the size count so that
        // the cells line up under the size header.
        mSizeLayoutManager = new GridLayoutManager(getContext(), 1);
        mSkusLayoutManager = new GridLayoutManager(getContext(), 1);

        mSizeRecyclerView.setLayoutManager(mSizeLayoutManager);
        mSkusRecyclerView.setLayoutManager(mSkusLayoutManager);

        initAdapter();
    }

    protected RecyclerView mSizeRecyclerView;
    protected RecyclerView mColorRecyclerView;

    protected RecyclerView mSkusRecyclerView;

    protected RecyclerView mColorQtyRecyclerView;
    private View mTotalQtyLayout;
    private View mLeftLayout;

    protected CrossSkuBaseAdapter mSkusAdapter;
    protected CrossSkuSpecAdapter mColorAdapter;

    protected CrossSkuSpecAdapter mSizeAdapter;
    protected CrossSkuSpecAdapter mColorQtyAdapter;

    /**
     * Holds the same list object passed to setColorSkusModels, including any padding cells
     * inserted there; sku clicks report it back.
     */
    private ArrayList<ColorSkusModel> cacheColorSkusModels; //SKU数据源缓存


    private GridLayoutManager mSizeLayoutManager;
    private GridLayoutManager mSkusLayoutManager;

    /**
     * Keeps initData, which may run many times, from stacking duplicate scroll listeners.
     */
    private boolean mScrollListenersRegistered = false;
    /**
     * Set by initData to true when it chose the single horizontal row; the scroll listeners then
     * sync the cells with the size header instead of the color column.
     */
    private boolean mIsOverColorAndNoSize = false;//号大于6则没有颜色，只会有尺码

    /**
     * initData only hands totals to the totals adapter while this flag is true, so turning it on
     * after data is loaded shows the layout without filling it.
     */
    public void setShowTotalQty(boolean showTotalQty) {
        this.showTotalQty = showTotalQty;
        if (mTotalQtyLayout != null) {
            mTotalQtyLayout.setVisibility(showTotalQty ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Count of the size list built in setColorSkusModels, taken before initData may swap colors
     * into the size header.
     */
    private int sizeLength = 0;
    private boolean showTotalQty;

    OnCommitListener onSkuClickListener;

    /**
     * Replaces the adapter's single item click listener, so whichever of this and
     * setOnItemClickListener is called last wins. Row is position divided by span count: with 5
     * sizes, cell 12 gives row 2, passed as the string "2" along with the whole cached color list.
     */
    public void setOnSkuClickListener(OnCommitListener onSkuClickListener) {
        this.onSkuClickListener = onSkuClickListener;
        mSkusAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<SkuCheckModel> data = mSkusAdapter.getData();
                if (data == null || position <= -1 || position >= data.size()) {
                    return;
                }
                int row = 0;
                if (mSkusRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager layoutManager = (GridLayoutManager) mSkusRecyclerView.getLayoutManager();
                    row = position / layoutManager.getSpanCount();
                }
                if (onSkuClickListener != null) {
                    onSkuClickListener.onCommit(cacheColorSkusModels, row + "");
                }
            }
        });
    }

    OnCommitListener onItemClickListener;

    /**
     * Reports only the clicked SkuCheckModel, and only when it has a non-empty skuId.
     */
    public void setOnItemClickListener(OnCommitListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        mSkusAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<SkuCheckModel> data = mSkusAdapter.getData();
                if (data == null || position <= -1 || position >= data.size()) {
                    return;
                }
                if (onItemClickListener != null && StringUtil.isNotEmpty(data.get(position).skuId)) {
                    onItemClickListener.onCommit(data.get(position), "");
                }
            }
        });
    }


    /**
     * Overridden by subclasses; the totals adapter exists only when the layout has
     * rv_color_qty_total.
     */
    public void initAdapter() {
        mSkusAdapter = new CrossSkuBaseAdapter();
        mSkusAdapter.bindToRecyclerView(mSkusRecyclerView);

        mColorAdapter = new CrossSkuSpecAdapter(R.layout.item_sku_spec_cross_ver);
        mColorAdapter.bindToRecyclerView(mColorRecyclerView);

        mSizeAdapter = new CrossSkuSpecAdapter(R.layout.item_sku_spec_cross_hor);
        mSizeAdapter.bindToRecyclerView(mSizeRecyclerView);

        if (mColorQtyRecyclerView != null) {
            mColorQtyAdapter = new CrossSkuSpecAdapter(R.layout.item_sku_color_qty);
            mColorQtyAdapter.bindToRecyclerView(mColorQtyRecyclerView);
        }
    }


    /**
     * An empty SKU list clears the size, color and cell adapters and returns, leaving the totals
     * adapter and layout settings as they were. The size and color lists must be mutable, since
     * they may be cleared and refilled here.
     */
    public void initData(List<String> colorList, List<String> tempSizeList, List<String> tempColorQtyList, List<SkuCheckModel> tempSkuList) {
        if (tempSkuList.size() == 0) {
            mSizeAdapter.setNewData(null);
            mColorAdapter.setNewData(null);
            mSkusAdapter.setNewData(null);
            return;
        }
        mLeftLayout.setVisibility(View.VISIBLE);
        // True when there are no real sizes (none, or one blank entry) and more than one SKU.
        boolean isEdit = (tempSizeList == null || tempSizeList.isEmpty() ||
                (tempSizeList.size() == 1 && tempSizeList.get(0).equals(""))) && (tempSkuList != null && tempSkuList.size() > 1);
        // This reads colorList.get(0) only when colorList has one entry, treating a single blank
        // color like no color.
        if ((colorList == null || colorList.isEmpty() || (colorList.size() == 1 && "".equals(colorList.get(0)))) &&
                tempSkuList != null && tempSkuList.size() > 1) {
            // With no sizes and no colors, each SKU gets a blank size and a single blank color is
            // added, so all SKUs show in one row: 4 SKUs give sizes of four blanks, one blank
            // color and a span of 4.
            if (isEdit) {
                tempSizeList = new ArrayList<>();
                for (int i = 0; i < tempSkuList.size(); i++) {
                    tempSizeList.add("");
                }
                colorList = new ArrayList<>();
                colorList.add("");
            }
        }
        boolean isEditSize = false;

        //只有颜色没有尺码的情况下把颜色的数据赋值给尺码
        if ((tempSizeList.isEmpty() || (tempSizeList.size() == 1 && tempSizeList.get(0).equals("")))
                && colorList.size() > 0) {
            // When only colors exist, the colors move into the size header and the color column is
            // emptied, so the SKUs show as one row with its size tip hidden.
            tempSizeList.clear();
            tempSizeList.addAll(colorList);
            colorList.clear();
            mLeftLayout.setVisibility(View.GONE);
            if (tempSizeList.size() > 6) {
                //尺码数量超过6个的情况，须在一行中显示所有尺码，所以采用横向排列尺码，标题和条目宽度都设置固定值
                mSizeLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                mSizeLayoutManager.setSpanCount(1);
                mSkusLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                mSkusLayoutManager.setSpanCount(1);
                // Fits about six and a half cells in the screen width less 12dp padding on each
                // side, e.g. a 1080px screen at 3x density gives (1080 - 72) / 6.52 = 154px per
                // cell.
                int width = (int) ((ScreenUtil.getInstance(getContext()).getScreenWidth() - ViewUtil.dip2px(getContext(), 12) * 2) / 6.52);
                mSizeAdapter.setItemWidth(width);
                mSkusAdapter.setItemWidth(width);
                isEditSize = true;
            }
            // With one row left, the per-color totals collapse into one entry: "3", "5", "2"
            // become "10". A single entry is left as it is.
            if (tempColorQtyList != null && tempColorQtyList.size() > 1) {
                //按尺码汇总时，把原来的数量集合的第一项设置为汇总数，然后清除剩余的集合数据
                int totalQty = 0;
                for (String qty : tempColorQtyList) {
                    totalQty += StringUtil.toInt(qty);
                }
                tempColorQtyList.clear();
                tempColorQtyList.add(totalQty + "");
            }
        }

        // Vertical grid with span equal to the header count (at least 1), so cell k sits at row k
        // / span under header k % span; with 3 sizes, cell 4 is row 1 under the second size.
        if (!isEditSize) {
            mSizeAdapter.setItemWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mSkusAdapter.setItemWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            int spanCount = Math.max(1, tempSizeList.size());
            mSizeLayoutManager.setOrientation(RecyclerView.VERTICAL);
            if (spanCount != mSizeLayoutManager.getSpanCount()) {
                mSizeLayoutManager.setSpanCount(spanCount);
            }
            mSkusLayoutManager.setOrientation(RecyclerView.VERTICAL);
            if (spanCount != mSkusLayoutManager.getSpanCount()) {
                mSkusLayoutManager.setSpanCount(spanCount);
            }
        }

        mSizeAdapter.setNewData(tempSizeList);

        // Only turned on here; nothing in this class turns split colors back off for later loads.
        if (crossShowEnum == CrossShowEnum.SHOW_ORDER_QTY || crossShowEnum == CrossShowEnum.SHOW_ORDER_UNSENT_QTY) {
            mColorAdapter.setShowSplitColor(true);
        }
        mColorAdapter.setNewData(colorList);

        if (mColorQtyAdapter != null && showTotalQty) {
            mColorQtyAdapter.setNewData(tempColorQtyList);
        }

        mSkusAdapter.setNewData(tempSkuList);

        // Set after the adapters get data so the scroll listeners follow the layout just chosen.
        mIsOverColorAndNoSize = isEditSize;

        ensureScrollListenersRegistered();

    }

    /**
     * Each listener forwards only while its own list is dragged or flinging; scrollBy on the
     * target leaves the target's state idle, so the mirrored scroll does not echo back and loop.
     */
    private void ensureScrollListenersRegistered() {
        if (mScrollListenersRegistered) {
            return;
        }
        mScrollListenersRegistered = true;

        mColorRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    mSkusRecyclerView.scrollBy(dx, dy);
                }
            }
        });

        // The size header moves the cells only in the horizontal layout, where both scroll
        // sideways together.
        mSizeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE && mIsOverColorAndNoSize) {
                    mSkusRecyclerView.scrollBy(dx, dy);
                }
            }
        });
        mSkusRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Cells drive the size header in the horizontal layout and the color column
                // otherwise, matching the axis each one scrolls on.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    if (mIsOverColorAndNoSize) {
                        mSizeRecyclerView.scrollBy(dx, dy);
                    } else {
                        mColorRecyclerView.scrollBy(dx, dy);
                    }
                }
            }
        });
    }

    public void notifyData() {
        if (mSkusAdapter != null) {
            mSkusAdapter.notifyDataSetChanged();
        }
    }

    public ArrayList<ColorSkusModel> getCacheColorSkusModels() {
        return cacheColorSkusModels;
    }

    /**
     * The three listed labels pick lockOrderable, qty and saleQty; any other label falls back to
     * stockQty.
     */
    private String getWmsShowQty(SkuCheckModel model) {
        switch (showStockType) {
            case "公有库存":
                return model.lockOrderable;
            case "实际库存":
                return model.qty;
            case "可售库存":
                return model.saleQty;
            default:
                return model.stockQty;
        }
    }

    /**
     * For each color group this adds its color and a quantity total; the total sums, over SKUs
     * with a skuId, usableQty in SHOW_WMS_DIAOBO_STOCK mode, else the getWmsShowQty field when
     * showStockType is set, else qty, as strings starting from "0". Sizes are kept in first-seen
     * order.
     */
    public void setColorSkusModels(ArrayList<ColorSkusModel> colorSkusModels) {

        this.cacheColorSkusModels = colorSkusModels;
        sizeLength = 0;//重置size长度
        List<String> colorList = new ArrayList<>();
        ArrayList<String> sizeList = new ArrayList<>();
        List<String> colorQtyList = new ArrayList<>();//每个颜色的数量合计
        List<SkuCheckModel> skuList = new ArrayList<>();
        //根据SKU属性排除重复的SKU数据
        List<String> repeatList = new ArrayList<>();
        List<String> excludeRepeatList = new ArrayList<>();
        for (ColorSkusModel colorSkusModel : colorSkusModels) {
            colorList.add(colorSkusModel.color);
            String tempQty = "0";
            if (colorSkusModel.skus != null) {
                for (SkuCheckModel model : colorSkusModel.skus) {
                    skuList.add(model);
                    if (StringUtil.isNotEmpty(model.skuId)) {
                        if (crossShowEnum == CrossShowEnum.SHOW_WMS_DIAOBO_STOCK) {
                            tempQty = NumberUtils.add(tempQty, model.usableQty);
                        } else if (StringUtil.isNotEmpty(showStockType)) {
                            tempQty = NumberUtils.add(tempQty, getWmsShowQty(model));
                        } else {
                            tempQty = NumberUtils.add(tempQty, model.qty);
                        }

                    }
                    //尺码
                    if (model.size != null && !sizeList.contains(model.size)) {
                        sizeList.add(model.size);
                    }

                    // Within the first group for a color, a SKU whose propertiesValue was already
                    // seen appends its size again, so that SKU gets an extra header column.
                    if (StringUtil.isNotEmpty(model.skuId) && !excludeRepeatList.contains(model.color)) {
                        if (!repeatList.contains(model.propertiesValue)) {
                            repeatList.add(model.propertiesValue);
                        } else {
                            sizeList.add(model.size);
                        }
                    }
                }
                excludeRepeatList.add(colorSkusModel.color);
            }

            colorQtyList.add(tempQty);
        }
        // Pads when cells are fewer than colors times sizes: 2 colors and 3 sizes with 5 SKUs
        // gives 5 < 6, so insertNullSku runs and the cell list is rebuilt from the groups.
        if (skuList.size() < colorList.size() * sizeList.size()) {
            //需要填充无规格NULL
            GoodsSortUtil.insertNullSku(sizeList, colorSkusModels, 0);
            skuList.clear();
            //重新赋值一下新填充的数据
            for (ColorSkusModel colorSkusModel : colorSkusModels) {
                for (SkuCheckModel model : colorSkusModel.skus) {
                    skuList.add(model);
                }
            }
        }

        //赋值尺码长度
        sizeLength = sizeList.size();
        //将SKU和附加字段最后页面加载
        initData(colorList, sizeList, colorQtyList, skuList);
        // Set after initData, so the adapter gets the cache only once its data is in place.
        mSkusAdapter.setCacheColorSkusModels(colorSkusModels);


    }

    /**
     * Counts sizes from the SKUs, not the header; SKUs with only colors and a blank size give 1
     * even though the header shows every color.
     */
    public int getSizesLength() {
        return sizeLength;
    }


    /**
     * In this class only SHOW_WMS_DIAOBO_STOCK changes the totals and SHOW_ORDER_QTY /
     * SHOW_ORDER_UNSENT_QTY turn on split colors; the cell adapter also receives the value.
     */
    public enum CrossShowEnum {
        SHOW_CHECKED_QTY,
        SHOW_WMS_STOCK,//显示库存数
        SHOW_CHOOSE_SKU,
        SHOW_STOCK,
        SHOW_WMS_DIAOBO_STOCK,//调拨单，展示可用库存数
        SHOW_ORDER_QTY, //展示订单数量
        SHOW_ORDER_UNSENT_QTY //展示订单剩余数量
    }

    private CrossShowEnum crossShowEnum;

    private String showStockType;

    public void setCrossShowEnum(CrossShowEnum crossShowEnum, String showStockType) {
        this.crossShowEnum = crossShowEnum;
        this.showStockType = showStockType;
        mSkusAdapter.setCrossShowEnum(crossShowEnum, showStockType);
    }

    private boolean showLine;

    /**
     * Only turns lines on; passing false leaves them as they were. The layout must contain line_1
     * to line_4.
     */
    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
        if (showLine) {
            findViewById(R.id.line_1).setVisibility(VISIBLE);
            findViewById(R.id.line_2).setVisibility(VISIBLE);
            findViewById(R.id.line_3).setVisibility(VISIBLE);
            findViewById(R.id.line_4).setVisibility(VISIBLE);
            mSkusAdapter.setShowLine(true);
            mColorAdapter.setShowLine(true);
            mSizeAdapter.setShowLine(true);
        }
    }

    public CrossSkuBaseAdapter getSkusAdapter() {
        return mSkusAdapter;
    }

    /**
     * Called from the constructor through initView, before any subclass fields are set.
     */
    public int getContentLayoutId() {
        return R.layout.layout_cross_skus_billing_page;
    }
}
