/*
 * Draws a pinned copy of the current group's header row over a RecyclerView. On each onDrawOver it
 * finds the group-header item (type 0) at or above the first visible child, inflates one reusable
 * header view on first use, then measures and lays it out to the list width. It binds that group's
 * model into the header and draws it at the top. When the next header's view comes within the
 * header's height of the top, the drawing is shifted up by the overlap so the next header pushes
 * it off. Nothing is drawn unless the group is expanded and its first sub item has type 2.
 */
package com.tortarel.juhuotong.speed.ui.goods.decoration;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsManagerItemModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.adapter.GoodsListAdapter;
import com.tortarel.juhuotong.speed.ui.home.adapter.CrossSkuSpecAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Inflated once and reused for every frame and every group; it is never attached to the list,
     * so it must be measured and laid out by hand before drawing.
     */
    private View stickyHeaderView;
    private GoodsListAdapter adapter;
    /**
     * Height from the last measure pass, used as the distance at which the next header starts
     * pushing this one up.
     */
    private int stickyHeaderHeight;
    /**
     * The adapter's data list is indexed directly with adapter positions, so both must stay
     * aligned.
     */
    public StickyHeaderDecoration(GoodsListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (adapter == null || adapter.getData() == null || adapter.getData().isEmpty()) {
            return;
        }

        // The child at index 0 is the topmost laid-out row, which may be partly scrolled off the
        // top.
        View firstVisibleChild = parent.getChildAt(0);
        if (firstVisibleChild == null) {
            return;
        }

        // Returns NO_POSITION when the child's adapter position is not currently known, so the
        // header is skipped for that frame.
        int firstVisibleItemPosition = parent.getChildAdapterPosition(firstVisibleChild);
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // 获取当前可见的第一个分组头位置
        int headerPos = findCurrentGroupPosition(firstVisibleItemPosition);
        if (headerPos == RecyclerView.NO_POSITION) {
            return;
        }

        // 创建或更新粘性头部视图
        if (stickyHeaderView == null) {
            // Inflating with the parent but without attaching gives the view layout params, which
            // measureAndLayoutStickyHeader reads for its width and height.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            stickyHeaderView = inflater.inflate(R.layout.item_goods_group, parent, false);
        }

        // 测量和布局粘性头部
        measureAndLayoutStickyHeader(parent);

        // 获取当前组的数据
        MultiItemEntity currentItem = adapter.getData().get(headerPos);
        // Assumes the type-0 item is a GroupItem; any other class here throws ClassCastException.
        GroupItem groupItem = (GroupItem) currentItem;
        List subItems = groupItem.getSubItems();
        // Same expanded check that bindGroupData repeats; a collapsed group, or one whose first
        // child is not type 2, gets no sticky header.
        if(!groupItem.isExpanded() || subItems ==null|| subItems.size()<=0 ||((ChildItem)subItems.get(0)).getItemType()!=2){
            return;
        }
        bindGroupData(stickyHeaderView, currentItem,parent.getContext());

        // 处理下一个组头的推动效果
        int nextHeaderPos = findNextGroupPosition(headerPos);
        // Zero draws the header flush with the top of the list.
        int translateY = 0;

        if (nextHeaderPos != RecyclerView.NO_POSITION && nextHeaderPos < adapter.getData().size()) {
            // 获取下一个组头位置信息
            View nextHeaderView = findViewByPosition(parent, nextHeaderPos);

            if (nextHeaderView != null) {
                int nextHeaderTop = nextHeaderView.getTop();

                // 计算需要向上移动的距离
                if (nextHeaderTop < stickyHeaderHeight) {
                    // Example: header height 120 and next header top 80 give translateY -40, so
                    // the sticky header's bottom meets the next header's top.
                    translateY = nextHeaderTop - stickyHeaderHeight;
                }
            }
        }

        // 应用变换并绘制
        c.save();
        c.translate(0, translateY);
        stickyHeaderView.draw(c);
        c.restore();
    }
    /**
     * Size grid adapter created once and reused for whichever group is bound; sizeRv always refers
     * to the same view inside the single sticky header.
     */
    private CrossSkuSpecAdapter mSizeAdapter;
    private RecyclerView sizeRv;
    /**
     * Fills the header's views from the group's model. The context is passed as Object and is used
     * only when it is a BaseActivity, for image loading.
     */
    private void bindGroupData(View view, MultiItemEntity item,Object activity) {
        GroupItem collectItem = (GroupItem) item;
        GoodsManagerItemModel model = (GoodsManagerItemModel) collectItem.getData();

        if (model == null) return;
        ArrayList<String> sizeList = model.sizeList;
        List subItems = collectItem.getSubItems();
        // Spec row is shown only if the group is expanded, its first child has type 2, and the
        // size list is non-empty.
        boolean isExpand = collectItem.isExpanded() && subItems != null && subItems.size() > 0 && (((ChildItem)subItems.get(0)).getItemType() == 2);
        if(isExpand&&sizeList != null&&sizeList.size()>0){
        }else{
            isExpand=false;
        }

        (view.findViewById(R.id.layout_spec)).setVisibility(isExpand ? View.VISIBLE : View.GONE);
        if (isExpand) {
            sizeRv = view.findViewById(R.id.rv_size_sticky);
            // Grid and adapter are set up on the first expanded bind only; later binds just
            // replace the data.
            if (mSizeAdapter == null) {
                sizeRv.setLayoutManager(new GridLayoutManager(view.getContext(),10));
                mSizeAdapter = new CrossSkuSpecAdapter(R.layout.item_sku_spec_cross_hor);
                mSizeAdapter.bindToRecyclerView(sizeRv);
                sizeRv.setAdapter(mSizeAdapter);
            }
            GridLayoutManager layoutManger = (GridLayoutManager) sizeRv.getLayoutManager();
            if (layoutManger != null) {
                // One column per size keeps all sizes on a single row, e.g. 4 sizes give 4
                // columns, replacing the initial 10.
                layoutManger.setSpanCount(sizeList.size());
            }
            mSizeAdapter.setNewData(sizeList);
        }
        View expandView = view.findViewById(R.id.btn_expand);
        if (expandView != null) {
            // On the onDrawOver path the group is always expanded, so the rotation here is always
            // 180.
            expandView.setRotation(collectItem.isExpanded() ? 180 : 0);
        }
        TextView iIdTv = view.findViewById(R.id.tv_i_id);
        if (iIdTv != null) {
            iIdTv.setText(textOrDash(model.iId));
        }

        TextView nameTv = view.findViewById(R.id.tv_name);
        if (nameTv != null) {
            nameTv.setText(textOrDash(model.name));
        }

        TextView stockTv = view.findViewById(R.id.tv_stock);
        if (stockTv != null) {
                stockTv.setText(model.qty==null?"--": StringEKt.formatNumber(model.qty));
        }

        TextView saleAllTv = view.findViewById(R.id.tv_sale_price_all);
        if (saleAllTv != null) {
            // "***" masks the amount when the user config hides sale prices.
            saleAllTv.setText(UserConfigManager.getIsShowSalePrice() ? priceOrDash(model.iIdQtySaleAmount) : "***");
        }

        TextView costAllTv = view.findViewById(R.id.tv_cost_price_all);
        if (costAllTv != null) {
            // Same masking rule, driven by the cost price setting.
            costAllTv.setText(UserConfigManager.getIsShowCostPrice() ? priceOrDash(model.iIdQtyCostAmount) : "***");
        }

        ImageView picIv = view.findViewById(R.id.iv_goods);
        // If the context is not a BaseActivity, the image is not reloaded and keeps whatever the
        // reused view showed before.
        if (picIv != null&&activity instanceof BaseActivity) {
            ((BaseActivity)activity).gotoShowImgActUrl(model.pic, picIv, model.iId);
        }

        TextView priceTv = view.findViewById(R.id.tv_price_rang);
        if (priceTv != null) {
            String formattedMin = StringEKt.formatNumberPrice(model.minSalePrice);
            String txt = model.minSalePrice==null?"--":formattedMin;
            // A range is shown only when the max parses greater than the min, e.g. min 10 and max
            // 25 give "10-25" after formatting; equal values show just the min.
            if(model.minSalePrice!=null&&StringUtil.toFloat(model.maxSalePrice)>StringUtil.toFloat(model.minSalePrice)){
                txt = StringEKt.formatNumberPrice(model.minSalePrice) + "-" + StringEKt.formatNumberPrice(model.maxSalePrice) ;
            }
            priceTv.setText( UserConfigManager.getIsShowSalePrice() ? txt: "***");
        }
    }
        /**
         * Only null becomes "--"; an empty string is shown as is.
         */
        private String textOrDash(String value) {
            return value == null ? "--" : value;
        }

        /**
         * Null becomes "--"; any other value goes through price formatting.
         */
        private String priceOrDash(String value) {
            return value == null ? "--" : StringEKt.formatNumberPrice(value);
        }

    /**
     * Measures the detached header view as if it were a list child, then places it at the canvas
     * origin.
     */
    private void measureAndLayoutStickyHeader(RecyclerView parent) {
        if (stickyHeaderView == null) {
            return;
        }

        // 测量粘性头部视图
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // An unspecified height lets the header take whatever height its content needs.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(
                widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                stickyHeaderView.getLayoutParams().width);

        int childHeightSpec = ViewGroup.getChildMeasureSpec(
                heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                stickyHeaderView.getLayoutParams().height);

        stickyHeaderView.measure(childWidthSpec, childHeightSpec);
        stickyHeaderHeight = stickyHeaderView.getMeasuredHeight();

        // 布局粘性头部视图
        stickyHeaderView.layout(0, 0, stickyHeaderView.getMeasuredWidth(), stickyHeaderHeight);
    }

    /**
     * Walks upward from the given position to the nearest type-0 item, e.g. a header at 0 with
     * children at 1-3 and first visible 2 returns 0; NO_POSITION if none is found.
     */
    private int findCurrentGroupPosition(int adapterPosition) {
        // 从当前位置向上查找第一个组头
        for (int i = adapterPosition; i >= 0; i--) {
            // Indices past the end of the data list are skipped instead of read.
            if (i >= adapter.getData().size()) {
                continue;
            }

            MultiItemEntity item = adapter.getData().get(i);
            if (item.getItemType() == 0) { // 0表示组头类型
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * First type-0 item after the current header, e.g. headers at 0 and 4 give 4; NO_POSITION when
     * the current group is the last.
     */
    private int findNextGroupPosition(int currentGroupPos) {
        // 从当前组头下一个位置开始查找
        for (int i = currentGroupPos + 1; i < adapter.getData().size(); i++) {
            MultiItemEntity item = adapter.getData().get(i);
            if (item.getItemType() == 0) { // 0表示组头类型
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Linear scan over the attached children only; returns null when the position is not laid out.
     */
    private View findViewByPosition(RecyclerView parent, int position) {
        // 遍历子视图查找指定位置的视图
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int adapterPosition = parent.getChildAdapterPosition(child);
            if (adapterPosition == position) {
                return child;
            }
        }
        return null;
    }
}
