/*
 * Binds a mixed list of GroupItems where the item type picks the layout: type 0 is a product
 * header, type 1 a color block with its sizes, and type 2 uses item_text_search. A color with a
 * single sku is itself the choice: the row is tagged with that sku and made clickable through the
 * child-click callback. A color with several skus instead shows a grid of size cells, each
 * reporting its sku through OnSkuSelectListener. The owner therefore receives picks by two paths
 * and has to handle both.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

import java.util.List;

/**
 * 描述: 搜索商品adapter
 */

public class ChooseSkuAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {
    /**
     * Called from the size grid cells; while it is null, cell taps do nothing.
     */
    OnSkuSelectListener onSkuSelectListener;

    public ChooseSkuAdapter(List<GroupItem> items) {
        super(null);
        addItemType(0, R.layout.item_search);
        addItemType(1, R.layout.item_search_color_skus_choosesku);
        addItemType(2, R.layout.item_text_search);
    }

    @Override
    protected void convert(BaseViewHolder holder, GroupItem item) {
        switch (item.getItemType()) {
            case 0:
                // The casts assume each type holds matching data: type 0 must hold a ProductModel
                // and type 1 a ColorSkusModel, or a ClassCastException is thrown.
                ProductModel data = (ProductModel) item.getData();
                holder.setText(R.id.tv_name, data.name);
                holder.setText(R.id.tv_i_id, data.iId);
                holder.addOnClickListener(R.id.layout_i_id);
                ImageView imageView = holder.getView(R.id.iv_goods_i);
                ((BaseActivity)mContext).gotoShowRoundImgActUrl(data.pic, imageView, 5);
                // Product headers in this list never show a price.
                holder.setVisible(R.id.tv_price, false);
                break;
            case 1:
                // The bottom spacer shows only on the last row; indexOf scans the list on each
                // bind and matches the first equal item.
                holder.setVisible(R.id.view_room, getData().indexOf(item) == getData().size() - 1);
                ColorSkusModel colorSkusModel = (ColorSkusModel) item.getData();
                // Several skus label the row with the color, and a single sku labels it with that
                // sku's propertiesValue; an empty skus list throws IndexOutOfBoundsException at
                // get(0).
                holder.setText(R.id.tv_color,
                        colorSkusModel.skus.size() > 1 ?
                                colorSkusModel.color : colorSkusModel.skus.get(0).propertiesValue);
                // Clearing the tag on multi-sku rows stops a recycled holder from keeping the
                // previous row's sku.
                if (colorSkusModel.skus.size() > 1) {
                    holder.setTag(R.id.layout_content_color, null);
                } else {
                    holder.setTag(R.id.layout_content_color, colorSkusModel.skus.get(0));
                    holder.addOnClickListener(R.id.layout_content_color);//可点
                }
                ImageView iv_goods = holder.getView(R.id.iv_goods);
                ((BaseActivity)mContext).gotoShowRoundImgActUrl(colorSkusModel.pic, iv_goods, 5);
                GridView gridView = holder.getView(R.id.gridview);
                // One column per sku puts all sizes in a single row, e.g. 4 skus give 4 columns.
                gridView.setNumColumns(colorSkusModel.skus.size());
                gridView.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        // A single-sku color yields an empty grid, because that sku is picked by
                        // tapping the row itself.
                        return colorSkusModel.skus.size() > 1 ? colorSkusModel.skus.size() : 0;
                    }

                    @Override
                    public Object getItem(int position) {
                        return position;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A new cell is inflated on each call; the quantity text and separator are
                        // hidden so only the size label shows.
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_sku_size, null);
                        convertView.findViewById(R.id.tv_qty_size).setVisibility(View.GONE);
                        convertView.findViewById(R.id.line_sku).setVisibility(View.GONE);
                        View layout_size = convertView.findViewById(R.id.layout_size);
                        layout_size.setBackgroundResource(R.drawable.selector_press_bg_0);
                        layout_size.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onSkuSelectListener != null) {
                                    // position is captured per cell, so a tap reports the sku at
                                    // that grid index.
                                    onSkuSelectListener.onSkuSelected(colorSkusModel.skus.get(position));
                                }
                            }
                        });
                        TextView tv_size = convertView.findViewById(R.id.tv_size);
                        tv_size.setText(colorSkusModel.skus.get(position).size);
                        return convertView;
                    }
                });
                break;
        }
    }

    public void setOnSkuSelectListener(OnSkuSelectListener onSkuSelectListener) {
        this.onSkuSelectListener = onSkuSelectListener;
    }

    public interface OnSkuSelectListener {
        void onSkuSelected(SkuCheckModel skuCheckModel);
    }
}
