/*
 * Serves rows from itemList, which it holds by reference rather than copying, so changes the
 * caller makes appear after a notify call. Every count, type and bind call first asks
 * isShowNoData. While it holds, the adapter has a single VIEW_TYPE_NO_DATA row, which is built and
 * filled in onCreateViewHolder and skipped in onBindViewHolder. Otherwise getItemViewType returns
 * a layout id, and onCreateViewHolder inflates that view type directly. Any id a MultiTypeSupport
 * or CheckItemTypeListener returns must therefore be a layout resource.
 */
package com.tortarel.jht.basemodule.widget.rv.w;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.R;
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum;

import java.util.List;

/**
 * List adapter over itemList that binds each row with convert. The layout of a row comes from the
 * fixed layout id, a MultiTypeSupport or a CheckItemTypeListener, and that layout id is also the
 * row's view type. An empty (or null) list shows one hint row of its NoDataTypeEnum (暂无数据 by
 * default); NoDataTypeEnum.NULL shows nothing.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /** View type of the hint row of an empty list. */
    public static final int VIEW_TYPE_NO_DATA = -0x100;

    private int mLayoutId;
    private MultiTypeSupport<T> mMultiTypeSupport;
    private CheckItemTypeListener<T> mCheckItemTypeListener;
    private List<T> itemList;
    private final NoDataTypeEnum mNoDataType;
    private OnItemClickListener<T> mOnItemClickListener;

    public BaseRecyclerViewAdapter(@LayoutRes int layoutId, @Nullable List<T> itemList) {
        this(layoutId, itemList, NoDataTypeEnum.NO_DATA);
    }

    @SuppressWarnings("unchecked")
    public BaseRecyclerViewAdapter(@LayoutRes int layoutId, @Nullable List<? extends T> itemList, NoDataTypeEnum noDataType) {
        this.mLayoutId = layoutId;
        this.itemList = (List<T>) itemList;
        this.mNoDataType = noDataType;
    }

    public BaseRecyclerViewAdapter(MultiTypeSupport<T> multiTypeSupport, @Nullable List<T> itemList) {
        this(multiTypeSupport, itemList, NoDataTypeEnum.NO_DATA);
    }

    /**
     * Layouts come from the MultiTypeSupport, so the fixed layout id is 0.
     */
    public BaseRecyclerViewAdapter(MultiTypeSupport<T> multiTypeSupport, @Nullable List<T> itemList, NoDataTypeEnum noDataType) {
        this(0, itemList, noDataType);
        this.mMultiTypeSupport = multiTypeSupport;
    }

    /**
     * This form always uses the NO_DATA hint.
     */
    public BaseRecyclerViewAdapter(CheckItemTypeListener<T> checkItemTypeListener, @Nullable List<T> itemList) {
        this(0, itemList, NoDataTypeEnum.NO_DATA);
        this.mCheckItemTypeListener = checkItemTypeListener;
    }

    public abstract void convert(BaseViewHolder holder, T t, int position);

    /** Partial rebind for notifyItemChanged with a payload; nothing by default. */
    protected void convert(BaseViewHolder holder, T t, List<Object> payloads) {
    }

    /** A tap on a row hands its item and position to the listener. */
    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public List<T> getItemList() {
        return itemList;
    }

    public void setItemList(List<T> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    private boolean isShowNoData() {
        // A null noDataType behaves like NULL: an empty list then has no rows at all.
        return (itemList == null || itemList.isEmpty()) && mNoDataType != null && mNoDataType != NoDataTypeEnum.NULL;
    }

    @Override
    public int getItemCount() {
        if (isShowNoData()) {
            return 1;
        }
        // Without a hint row, a null list gives 0 rows.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowNoData()) {
            return VIEW_TYPE_NO_DATA;
        }
        T item = itemList.get(position);
        // MultiTypeSupport takes precedence over CheckItemTypeListener, which takes precedence
        // over the fixed layout id.
        if (mMultiTypeSupport != null) {
            return mMultiTypeSupport.getLayoutId(item, position);
        }
        if (mCheckItemTypeListener != null) {
            return mCheckItemTypeListener.getItemLayoutId(item, position);
        }
        return mLayoutId;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_NO_DATA) {
            View view = inflater.inflate(R.layout.base_item_no_data, parent, false);
            TextView hintTv = view.findViewById(R.id.base_no_data_hint_tv);
            // The hint row is filled here, once, from the enum, because it has no item to bind.
            // The image shows only when an image id is given; otherwise it is GONE, so it takes no
            // space.
            hintTv.setText(mNoDataType.getHintStr());
            ImageView iv = view.findViewById(R.id.base_no_data_iv);
            Integer imageResourceId = mNoDataType.getImageResourceId();
            if (imageResourceId != null) {
                iv.setImageResource(imageResourceId);
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }
            return new BaseViewHolder(view);
        }
        return new BaseViewHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_TYPE_NO_DATA) {
            return;
        }
        T item = itemList.get(position);
        if (mOnItemClickListener != null) {
            // The position is read when the row is tapped, not when it is bound, since rows can
            // shift without a rebind. Taps on a row whose position is NO_POSITION, such as one
            // being removed, are dropped.
            holder.itemView.setOnClickListener(v -> {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(item, adapterPosition);
                }
            });
        }
        convert(holder, item, position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full rebind, and so does any hint row. Otherwise only the payload
        // convert runs; it gets no position and leaves the click listener as the last full bind
        // set it.
        if (payloads.isEmpty() || holder.getItemViewType() == VIEW_TYPE_NO_DATA) {
            onBindViewHolder(holder, position);
        } else {
            convert(holder, itemList.get(position), payloads);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T model, int position);
    }

    /** Picks the layout of each row; the layout id is also the row's view type. */
    public interface CheckItemTypeListener<T> {
        @LayoutRes
        int getItemLayoutId(@Nullable T item, int position);
    }
}
