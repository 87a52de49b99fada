/*
 * Turns a data list into RecyclerView rows and maps data positions to adapter positions.
 * getItemCount and getItemViewType build the rows from the header row, the data, the footer row
 * and the paging footer; when the empty view shows, there are at most three rows.
 * onCreateViewHolder makes a holder per type, and onBindViewHolder sends data rows to convert and
 * the paging row to the LoadMoreView. Data methods change mData, then notify with the header row
 * added. Paging runs on mLoadMoreView's status plus mLoading and mNextLoadEnable, moved by footer
 * binds and the loadMore calls. expand and collapse splice AbstractExpandableItem sub-items into
 * mData.
 */
package com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.AbstractExpandableItem;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.loadmore.LoadMoreView;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.loadmore.SimpleLoadMoreView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter that binds each item of its data with convert. The rows are, in order: the header
 * views, the data items, the footer views and the paging footer; with no data an empty view can
 * stand in. Positions given to the click listeners and taken by remove, getItem etc. are data
 * positions; expand, collapse and getViewByPosition take adapter positions (header rows counted).
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * A data item whose type equals one of these would be built and bound as that fixed row
     * instead of as data.
     */
    public static final int HEADER_VIEW = 0x00000111;
    public static final int LOADING_VIEW = 0x00000222;
    public static final int FOOTER_VIEW = 0x00000333;
    public static final int EMPTY_VIEW = 0x00000555;

    /**
     * Set in onCreateViewHolder from the parent; getItemView relies on mLayoutInflater, so it
     * stays null until the first holder is created.
     */
    protected Context mContext;
    /**
     * 0 means no layout was given; the default onCreateDefViewHolder inflates this, so a subclass
     * without one overrides that, as BaseMultiItemQuickAdapter does.
     */
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    /**
     * Kept as given, not copied, so the caller's list and the adapter share changes; edits made
     * outside the adapter's methods need their own notify.
     */
    protected List<T> mData;

    /**
     * Set only by bindToRecyclerView; getViewByPosition(int, int), setEmptyView(int) and the
     * posted load-more request depend on it.
     */
    private RecyclerView mRecyclerView;

    /**
     * Each group of header or footer views is a single row: a vertical LinearLayout holding them
     * all, created on the first add.
     */
    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private FrameLayout mEmptyLayout;
    /**
     * With this false, the empty view stays hidden even when there is no data.
     */
    private boolean mIsUseEmpty = true;
    /**
     * Both default to false, so an empty list shows the empty view alone, without the header or
     * footer row.
     */
    private boolean mHeadAndEmptyEnable;
    private boolean mFootAndEmptyEnable;

    private RequestLoadMoreListener mRequestLoadMoreListener;
    private LoadMoreView mLoadMoreView = new SimpleLoadMoreView();
    /**
     * mLoadMoreEnable is the caller's switch; mNextLoadEnable is false after loadMoreEnd until new
     * data reopens paging; mLoading is true from a request until complete, end or fail.
     */
    private boolean mLoadMoreEnable = false;
    private boolean mNextLoadEnable = false;
    private boolean mLoading = false;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private OnItemChildLongClickListener mOnItemChildLongClickListener;
    private SpanSizeLookup mSpanSizeLookup;

    private boolean mOpenAnimationEnable = false;
    /**
     * Layout position of the furthest row faded in; rows at or above it don't animate again, and
     * setNewData resets it to -1.
     */
    private int mLastAnimatedPosition = -1;
    private int mDuration = 300;

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        // A null list becomes a new ArrayList here and in setNewData, so mData is never null.
        this.mData = data == null ? new ArrayList<T>() : data;
        if (layoutResId != 0) {
            this.mLayoutResId = layoutResId;
        }
    }

    public BaseQuickAdapter(@Nullable List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    /**
     * item is looked up with getItem, which returns null for a position outside mData.
     */
    protected abstract void convert(K helper, T item);

    // ---------------------------------------------------------------- data

    @NonNull
    public List<T> getData() {
        return mData;
    }

    @Nullable
    public T getItem(int position) {
        // Out-of-range positions, such as header or footer positions passed by mistake, give null
        // instead of throwing.
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    public void setNewData(@Nullable List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        // A new list reopens paging and clears an earlier loadMoreEnd or failure.
        if (mRequestLoadMoreListener != null) {
            mNextLoadEnable = true;
            mLoadMoreEnable = true;
            mLoading = false;
            mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        }
        // With the load animation on, rows of the new list fade in again from the top.
        mLastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public void replaceData(@NonNull Collection<? extends T> data) {
        // Passing mData itself would clear it before copying from it, so the copy is skipped and
        // only a refresh is sent.
        if (data != mData) {
            // Copies into the list already held, so a list handed to the constructor or setNewData
            // is modified; unlike setNewData, paging state is left as it was.
            mData.clear();
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(@NonNull T data) {
        mData.add(data);
        // Adapter position is the data index plus the header row: with a header and 4 items after
        // the add, position 4 is notified.
        notifyItemInserted(mData.size() - 1 + getHeaderLayoutCount());
        compatibilityDataSizeChanged(1);
    }

    public void addData(int position, @NonNull T data) {
        // position is a data index from 0 to size; the notified row adds the header row.
        mData.add(position, data);
        notifyItemInserted(position + getHeaderLayoutCount());
        compatibilityDataSizeChanged(1);
    }

    public void addData(@NonNull Collection<? extends T> newData) {
        mData.addAll(newData);
        // The new range starts at old size plus header row: 5 old items, 2 new and a header give
        // an insert at 6 for 2 rows.
        notifyItemRangeInserted(mData.size() - newData.size() + getHeaderLayoutCount(), newData.size());
        compatibilityDataSizeChanged(newData.size());
    }

    public void addData(int position, @NonNull Collection<? extends T> newData) {
        mData.addAll(position, newData);
        notifyItemRangeInserted(position + getHeaderLayoutCount(), newData.size());
        compatibilityDataSizeChanged(newData.size());
    }

    public void setData(int index, @NonNull T data) {
        // Replaces in place; the size doesn't change, so there is no empty-view check.
        mData.set(index, data);
        notifyItemChanged(index + getHeaderLayoutCount());
    }

    public void remove(int position) {
        mData.remove(position);
        int internalPosition = position + getHeaderLayoutCount();
        notifyItemRemoved(internalPosition);
        compatibilityDataSizeChanged(0);
        // Asks for a rebind of a range starting at the removed row's adapter position.
        notifyItemRangeChanged(internalPosition, mData.size() - internalPosition);
    }

    /** The list went from empty to one size: the empty row is replaced by a full refresh. */
    private void compatibilityDataSizeChanged(int size) {
        // Adding 3 items to an empty list gives size 3 == 3 and a full refresh; adding 3 to 2
        // items gives 5 and the range insert stands; remove passes 0, so emptying the list
        // refreshes too.
        if (mData.size() == size) {
            notifyDataSetChanged();
        }
    }

    // ---------------------------------------------------------------- recycler view

    public void bindToRecyclerView(RecyclerView recyclerView) {
        // Binding the same view again does nothing; a different view replaces the stored one and
        // gets this adapter.
        if (mRecyclerView == recyclerView) {
            return;
        }
        mRecyclerView = recyclerView;
        // setAdapter leads to onAttachedToRecyclerView, which installs the grid span lookup.
        mRecyclerView.setAdapter(this);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    private void checkNotNull() {
        if (mRecyclerView == null) {
            throw new IllegalStateException("please bind recyclerView first!");
        }
    }

    /** The view of a row that is laid out now, or null. */
    public View getViewByPosition(int position, @IdRes int viewId) {
        // Throws IllegalStateException when no RecyclerView has been bound.
        checkNotNull();
        return getViewByPosition(mRecyclerView, position, viewId);
    }

    public View getViewByPosition(RecyclerView recyclerView, int position, @IdRes int viewId) {
        // Works with any RecyclerView, bound or not; a null view, a row not laid out, or a holder
        // that isn't a BaseViewHolder gives null.
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (!(holder instanceof BaseViewHolder)) {
            return null;
        }
        return ((BaseViewHolder) holder).getView(viewId);
    }

    protected View getItemView(@LayoutRes int layoutResId, ViewGroup parent) {
        // attachToRoot is false: the parent only supplies layout params, and RecyclerView attaches
        // the row itself.
        return mLayoutInflater.inflate(layoutResId, parent, false);
    }

    // ---------------------------------------------------------------- header, footer, empty

    public int getHeaderLayoutCount() {
        // Counts rows, not views: any number of header views make one row, so this is 0 or 1.
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    public int getFooterLayoutCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    public LinearLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    public LinearLayout getFooterLayout() {
        return mFooterLayout;
    }

    public int addHeaderView(View header) {
        return addHeaderView(header, -1);
    }

    public int addHeaderView(View header, int index) {
        if (mHeaderLayout == null) {
            // The row wrapper takes the first header's context and fills the list's width.
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int childCount = mHeaderLayout.getChildCount();
        // An out-of-range index, such as the -1 from addHeaderView(View), appends at the end.
        if (index < 0 || index > childCount) {
            index = childCount;
        }
        // A view can have only one parent, so it leaves any earlier one first.
        removeFromParent(header);
        mHeaderLayout.addView(header, index);
        // Only the first view creates the header row; later views grow the row already there,
        // which needs no notify.
        if (mHeaderLayout.getChildCount() == 1) {
            int position = getHeaderViewPosition();
            // -1 when the empty view is showing without its header, so no row appears.
            if (position != -1) {
                notifyItemInserted(position);
            }
        }
        return index;
    }

    /** Puts the view first among the headers, replacing the one there. */
    public int setHeaderView(View header) {
        return setHeaderView(header, 0);
    }

    public int setHeaderView(View header, int index) {
        // With no view at that index yet, the call becomes an add: index 2 with 1 header appends
        // at 1 and returns 1.
        if (mHeaderLayout == null || mHeaderLayout.getChildCount() <= index) {
            return addHeaderView(header, index);
        }
        // Replacing keeps the row count, so no notify is sent; the row shows the wrapper's new
        // child.
        mHeaderLayout.removeViewAt(index);
        removeFromParent(header);
        mHeaderLayout.addView(header, index);
        return index;
    }

    public void removeHeaderView(View header) {
        if (getHeaderLayoutCount() == 0) {
            return;
        }
        mHeaderLayout.removeView(header);
        // The header row goes away only with its last view.
        if (mHeaderLayout.getChildCount() == 0) {
            int position = getHeaderViewPosition();
            if (position != -1) {
                notifyItemRemoved(position);
            }
        }
    }

    public void removeAllHeaderView() {
        if (getHeaderLayoutCount() == 0) {
            return;
        }
        mHeaderLayout.removeAllViews();
        int position = getHeaderViewPosition();
        if (position != -1) {
            notifyItemRemoved(position);
        }
    }

    public int addFooterView(View footer) {
        return addFooterView(footer, -1);
    }

    public int addFooterView(View footer, int index) {
        if (mFooterLayout == null) {
            mFooterLayout = new LinearLayout(footer.getContext());
            mFooterLayout.setOrientation(LinearLayout.VERTICAL);
            mFooterLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int childCount = mFooterLayout.getChildCount();
        if (index < 0 || index > childCount) {
            index = childCount;
        }
        removeFromParent(footer);
        mFooterLayout.addView(footer, index);
        if (mFooterLayout.getChildCount() == 1) {
            int position = getFooterViewPosition();
            if (position != -1) {
                notifyItemInserted(position);
            }
        }
        return index;
    }

    /** Puts the view first among the footers, replacing the one there. */
    public int setFooterView(View footer) {
        return setFooterView(footer, 0);
    }

    public int setFooterView(View footer, int index) {
        if (mFooterLayout == null || mFooterLayout.getChildCount() <= index) {
            return addFooterView(footer, index);
        }
        mFooterLayout.removeViewAt(index);
        removeFromParent(footer);
        mFooterLayout.addView(footer, index);
        return index;
    }

    public void removeAllFooterView() {
        if (getFooterLayoutCount() == 0) {
            return;
        }
        mFooterLayout.removeAllViews();
        int position = getFooterViewPosition();
        if (position != -1) {
            notifyItemRemoved(position);
        }
    }

    /**
     * Only a ViewGroup parent can release the view; any other parent leaves it where it is.
     */
    private static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private int getHeaderViewPosition() {
        // While the empty view shows, the header row sits at 0 only if setHeaderAndEmpty allowed
        // it; -1 means it isn't shown.
        if (getEmptyViewCount() == 1 && !mHeadAndEmptyEnable) {
            return -1;
        }
        return 0;
    }

    private int getFooterViewPosition() {
        // In the empty layout the footer follows the empty row (1) and a shown header (2), and
        // appears only with mFootAndEmptyEnable.
        if (getEmptyViewCount() == 1) {
            int position = 1;
            if (mHeadAndEmptyEnable && getHeaderLayoutCount() != 0) {
                position++;
            }
            return mFootAndEmptyEnable ? position : -1;
        }
        // Otherwise it comes right after the data: a header and 10 items put it at 11.
        return getHeaderLayoutCount() + mData.size();
    }

    /** Inflates the layout into the bound RecyclerView (bindToRecyclerView first). */
    public void setEmptyView(@LayoutRes int layoutResId) {
        checkNotNull();
        setEmptyView(layoutResId, mRecyclerView);
    }

    public void setEmptyView(@LayoutRes int layoutResId, ViewGroup viewGroup) {
        // Inflated against the parent so its layout_width and layout_height survive as layout
        // params, which setEmptyView(View) copies onto the wrapper.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
        setEmptyView(view);
    }

    public void setEmptyView(View emptyView) {
        boolean insert = false;
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            // The wrapper fills the list unless the view brings its own width and height; this
            // happens only when the wrapper is first made, so later empty views keep that size.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
            if (lp != null) {
                layoutParams.width = lp.width;
                layoutParams.height = lp.height;
            }
            mEmptyLayout.setLayoutParams(layoutParams);
            insert = true;
        }
        // One empty view at a time: the previous one is dropped.
        mEmptyLayout.removeAllViews();
        removeFromParent(emptyView);
        mEmptyLayout.addView(emptyView);
        // Setting a view turns the empty display back on after isUseEmpty(false).
        mIsUseEmpty = true;
        // Only a newly made wrapper with no data changes the rows; a view swapped inside an
        // existing wrapper needs no notify.
        if (insert && getEmptyViewCount() == 1) {
            notifyDataSetChanged();
        }
    }

    /**
     * The empty view itself, not the FrameLayout wrapped around it.
     */
    public View getEmptyView() {
        if (mEmptyLayout == null || mEmptyLayout.getChildCount() == 0) {
            return null;
        }
        return mEmptyLayout.getChildAt(0);
    }

    public void isUseEmpty(boolean isUseEmpty) {
        // No notify here; the change shows at the next refresh.
        mIsUseEmpty = isUseEmpty;
    }

    /** Whether the header rows stay above the empty view. */
    public void setHeaderAndEmpty(boolean isHeadAndEmpty) {
        setHeaderFooterEmpty(isHeadAndEmpty, false);
    }

    public void setHeaderFooterEmpty(boolean isHeadAndEmpty, boolean isFootAndEmpty) {
        // Only flags: getItemCount and getItemViewType read them at the next notify.
        mHeadAndEmptyEnable = isHeadAndEmpty;
        mFootAndEmptyEnable = isFootAndEmpty;
    }

    public int getEmptyViewCount() {
        if (mEmptyLayout == null || mEmptyLayout.getChildCount() == 0) {
            return 0;
        }
        if (!mIsUseEmpty) {
            return 0;
        }
        // Shown only while mData is empty; an empty wrapper, isUseEmpty(false) or any data item
        // gives 0.
        return mData.size() != 0 ? 0 : 1;
    }

    // ---------------------------------------------------------------- paging

    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener) {
        // Opening paging sends no notify; the footer appears at the next refresh, such as
        // setNewData.
        openLoadMore(requestLoadMoreListener);
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener, RecyclerView recyclerView) {
        openLoadMore(requestLoadMoreListener);
        // A view already bound is kept; the one given is used only when none was bound.
        if (getRecyclerView() == null) {
            bindToRecyclerView(recyclerView);
        }
    }

    /**
     * A null listener is accepted but keeps getLoadMoreViewCount at 0, so no footer appears.
     */
    private void openLoadMore(RequestLoadMoreListener requestLoadMoreListener) {
        this.mRequestLoadMoreListener = requestLoadMoreListener;
        mNextLoadEnable = true;
        mLoadMoreEnable = true;
        mLoading = false;
    }

    /**
     * Footer holders created from now on use this view's layout; a footer holder already built
     * keeps the layout it inflated.
     */
    public void setLoadMoreView(LoadMoreView loadingView) {
        this.mLoadMoreView = loadingView;
    }

    public int getLoadMoreViewCount() {
        if (mRequestLoadMoreListener == null || !mLoadMoreEnable) {
            return 0;
        }
        // After loadMoreEnd with an end-gone view, the footer stays away.
        if (!mNextLoadEnable && mLoadMoreView.isLoadEndGone()) {
            return 0;
        }
        // An empty list shows no footer, so paging can't start until the first page fills the
        // list.
        if (mData.size() == 0) {
            return 0;
        }
        return 1;
    }

    public int getLoadMoreViewPosition() {
        // The footer comes last after the header row, data and footer row: a header, 20 items and
        // a footer give 22.
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    public boolean isLoading() {
        return mLoading;
    }

    /** The page asked for has arrived; the next one loads when the footer shows again. */
    public void loadMoreComplete() {
        // With no footer showing there is nothing to update, and the flags stay as they were.
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        // Re-arms the footer: its next bind lets autoLoadMore ask for the next page.
        mNextLoadEnable = true;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyItemChanged(getLoadMoreViewPosition());
    }

    /** No more pages: the footer shows the end state (or goes away with an end-gone footer). */
    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    public void loadMoreEnd(boolean gone) {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        mNextLoadEnable = false;
        // Once the view is end-gone it stays so; gone can only add to it.
        mLoadMoreView.setLoadMoreEndGone(gone || mLoadMoreView.isLoadEndGone());
        if (mLoadMoreView.isLoadEndGone()) {
            // The footer row leaves, because with mNextLoadEnable false and an end-gone view
            // getLoadMoreViewCount is now 0.
            notifyItemRemoved(getLoadMoreViewPosition());
        } else {
            mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_END);
            // The end state stays until loadMoreComplete or setNewData resets the status.
            notifyItemChanged(getLoadMoreViewPosition());
        }
    }

    /** The page failed; tapping the footer asks for it again. */
    public void loadMoreFail() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        // mNextLoadEnable is left true, unlike loadMoreEnd, so a retry can still request the page.
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
        notifyItemChanged(getLoadMoreViewPosition());
    }

    public void setEnableLoadMore(boolean enable) {
        int oldLoadMoreCount = getLoadMoreViewCount();
        mLoadMoreEnable = enable;
        int newLoadMoreCount = getLoadMoreViewCount();
        // Compares the footer count before and after, so a notify goes out only when the row
        // really appears or goes; disabling while the list is empty changes nothing visible.
        if (oldLoadMoreCount == 1) {
            if (newLoadMoreCount == 0) {
                notifyItemRemoved(getLoadMoreViewPosition());
            }
        } else if (newLoadMoreCount == 1) {
            // A footer shown again starts in the default state, so its bind can trigger a load.
            mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
            notifyItemInserted(getLoadMoreViewPosition());
        }
    }

    public boolean isLoadMoreEnable() {
        return mLoadMoreEnable;
    }

    private void autoLoadMore() {
        // Runs on every bind of the footer; only a default status, a next page allowed and no load
        // running start one, so repeated binds of the same footer ask once.
        if (getLoadMoreViewCount() == 0 || mLoading) {
            return;
        }
        if (mLoadMoreView.getLoadMoreStatus() != LoadMoreView.STATUS_DEFAULT || !mNextLoadEnable) {
            return;
        }
        // Status and flag change before the callback, so a bind caused by the callback's own
        // notifies doesn't request again.
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
        mLoading = true;
        if (mRecyclerView != null) {
            // Posted so the listener runs after the current bind and layout pass, when changing
            // data and notifying is allowed.
            mRecyclerView.post(() -> {
                if (mRequestLoadMoreListener != null) {
                    // The listener is read again when the posted task runs, in case it was cleared
                    // in between.
                    mRequestLoadMoreListener.onLoadMoreRequested();
                }
            });
        } else {
            // Without a bound RecyclerView the callback runs right inside onBindViewHolder.
            mRequestLoadMoreListener.onLoadMoreRequested();
        }
    }

    // ---------------------------------------------------------------- expandable rows

    @SuppressWarnings("unchecked")
    private AbstractExpandableItem<Object> getExpandableItem(int position) {
        // Takes a data position; items that aren't expandable, and positions out of range, give
        // null.
        T item = getItem(position);
        return item instanceof AbstractExpandableItem ? (AbstractExpandableItem<Object>) item : null;
    }

    /**
     * Opens the row at the adapter position: its sub-items are put right after it.
     *
     * @return how many rows were added
     */
    public int expand(int position) {
        return expand(position, true, true);
    }

    public int expand(int position, boolean animate) {
        return expand(position, animate, true);
    }

    @SuppressWarnings("unchecked")
    public int expand(int position, boolean animate, boolean shouldNotify) {
        // Adapter to data position: with a header, adapter position 3 is item 2.
        position -= getHeaderLayoutCount();
        AbstractExpandableItem<Object> expandable = getExpandableItem(position);
        if (expandable == null) {
            return 0;
        }
        // A row with no sub-items is only marked open and rebound, and counts as 0 added rows.
        if (!expandable.hasSubItem()) {
            expandable.setExpanded(true);
            if (!boundInLayout(0)) {
                notifyItemChanged(position + getHeaderLayoutCount());
            }
            return 0;
        }
        int subItemCount = 0;
        // An already open row adds nothing, yet with shouldNotify it is still rebound.
        if (!expandable.isExpanded()) {
            List<Object> list = expandable.getSubItems();
            // Sub-items go into mData through an unchecked cast, so convert later receives them as
            // T.
            mData.addAll(position + 1, (Collection<? extends T>) list);
            // Sub-items of open sub-items come too: 3 sub-items, one open with 2 of its own, give
            // 5 added rows.
            subItemCount += recursiveExpand(position + 1, list);
            expandable.setExpanded(true);
            subItemCount += list.size();
        }
        int parentPos = position + getHeaderLayoutCount();
        // With shouldNotify false the caller notifies, as expandAll does with its summed count.
        if (shouldNotify && !boundInLayout(subItemCount)) {
            if (animate) {
                notifyItemChanged(parentPos);
                notifyItemRangeInserted(parentPos + 1, subItemCount);
            } else {
                notifyDataSetChanged();
            }
        }
        // Counts every inserted row, nested ones included; 0 when the row was already open or has
        // no sub-items.
        return subItemCount;
    }

    /**
     * A row opened or closed from its own binding (the RecyclerView computing a layout) that adds
     * or removes no rows: its binding shows it, and a notify then would throw.
     */
    private boolean boundInLayout(int rowsChanged) {
        return rowsChanged == 0 && mRecyclerView != null && mRecyclerView.isComputingLayout();
    }

    /** Sub-items that are themselves open bring their own sub-items along. */
    @SuppressWarnings("unchecked")
    private int recursiveExpand(int position, @NonNull List<Object> list) {
        int count = 0;
        // Walks the list from its end, with pos as each item's index in mData, so inserting after
        // a later item leaves the earlier indices valid; position 5 with 3 items starts pos at 7.
        int pos = position + list.size() - 1;
        for (int i = list.size() - 1; i >= 0; i--, pos--) {
            if (list.get(i) instanceof AbstractExpandableItem) {
                AbstractExpandableItem<Object> item = (AbstractExpandableItem<Object>) list.get(i);
                if (item.isExpanded() && item.hasSubItem()) {
                    List<Object> subList = item.getSubItems();
                    mData.addAll(pos + 1, (Collection<? extends T>) subList);
                    int subItemCount = recursiveExpand(pos + 1, subList);
                    count += subItemCount + subList.size();
                }
            }
        }
        return count;
    }

    /** Opens the row at the adapter position and every row under it. */
    public int expandAll(int position, boolean animate, boolean notify) {
        position -= getHeaderLayoutCount();
        T endItem = null;
        // The item that followed this row marks where its subtree ends, and the walk stops there;
        // at the end of the list it stays null and the walk runs to the end.
        if (position + 1 < mData.size()) {
            endItem = getItem(position + 1);
        }
        AbstractExpandableItem<Object> expandable = getExpandableItem(position);
        if (expandable == null) {
            return 0;
        }
        if (!expandable.hasSubItem()) {
            expandable.setExpanded(true);
            notifyItemChanged(position + getHeaderLayoutCount());
            return 0;
        }
        // Notifies are held back so one range insert covers the whole subtree.
        int count = expand(position + getHeaderLayoutCount(), false, false);
        for (int i = position + 1; i < mData.size(); i++) {
            T item = getItem(i);
            // Compared by identity: endItem is the object that followed the row, now pushed down
            // past the new sub-items.
            if (item != null && item == endItem) {
                break;
            }
            if (getExpandableItem(i) != null) {
                // Each expand grows mData and the loop bound reads the new size, so newly inserted
                // rows are visited too.
                count += expand(i + getHeaderLayoutCount(), false, false);
            }
        }
        if (notify) {
            if (animate) {
                notifyItemRangeInserted(position + getHeaderLayoutCount() + 1, count);
            } else {
                notifyDataSetChanged();
            }
        }
        return count;
    }

    /** Opens every row of the list. */
    public void expandAll() {
        // Walks from the last row back to the first, so rows inserted below an index don't shift
        // the rows still to visit.
        for (int i = mData.size() - 1 + getHeaderLayoutCount(); i >= getHeaderLayoutCount(); i--) {
            expandAll(i, false, false);
        }
        // The nested calls don't notify, so one full refresh covers them all.
        notifyDataSetChanged();
    }

    /**
     * Closes the row at the adapter position: its sub-items (and theirs) leave the list.
     *
     * @return how many rows were removed
     */
    public int collapse(int position) {
        return collapse(position, true, true);
    }

    public int collapse(int position, boolean animate) {
        return collapse(position, animate, true);
    }

    public int collapse(int position, boolean animate, boolean notify) {
        position -= getHeaderLayoutCount();
        AbstractExpandableItem<Object> expandable = getExpandableItem(position);
        if (expandable == null) {
            return 0;
        }
        // Removal comes before the row is marked closed, because recursiveCollapse only removes
        // sub-items of a row that is open.
        int subItemCount = recursiveCollapse(position);
        expandable.setExpanded(false);
        int parentPos = position + getHeaderLayoutCount();
        if (notify && !boundInLayout(subItemCount)) {
            if (animate) {
                notifyItemChanged(parentPos);
                notifyItemRangeRemoved(parentPos + 1, subItemCount);
            } else {
                notifyDataSetChanged();
            }
        }
        // Counts removed rows, nested ones included; a row already closed gives 0 but is still
        // marked closed and rebound.
        return subItemCount;
    }

    private int recursiveCollapse(int position) {
        AbstractExpandableItem<Object> expandable = getExpandableItem(position);
        if (expandable == null || !expandable.isExpanded()) {
            return 0;
        }
        int subItemCount = 0;
        List<Object> subItems = expandable.getSubItems();
        // A row marked open with null sub-items removes nothing.
        if (subItems == null) {
            return 0;
        }
        // Each sub-item is found by identity in mData; those not present, for instance already
        // removed, are skipped.
        for (int i = subItems.size() - 1; i >= 0; i--) {
            Object subItem = subItems.get(i);
            int pos = getItemPosition(subItem);
            if (pos < 0) {
                continue;
            }
            if (subItem instanceof AbstractExpandableItem) {
                // An open sub-item first loses its own sub-items, which lie below it and don't
                // move pos; it keeps its open flag, so the parent's next expand brings them back
                // through recursiveExpand.
                subItemCount += recursiveCollapse(pos);
            }
            mData.remove(pos);
            subItemCount++;
        }
        return subItemCount;
    }

    /**
     * Matches by identity, not equals, so equal sub-items are told apart; a linear scan.
     */
    private int getItemPosition(Object item) {
        if (item == null || mData.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- listeners

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        // Read when a holder is created: holders made while no listener was set get no click
        // handler, while a handler already set checks for a null listener at click time.
        mOnItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Same rule as the click listener: holders built before this was set have no long-click
     * handler.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public final OnItemLongClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    @Nullable
    public final OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    public void setOnItemChildLongClickListener(OnItemChildLongClickListener listener) {
        mOnItemChildLongClickListener = listener;
    }

    @Nullable
    public final OnItemChildLongClickListener getOnItemChildLongClickListener() {
        return mOnItemChildLongClickListener;
    }

    /**
     * Used for data rows under a GridLayoutManager, with data positions; fixed rows take the full
     * span regardless.
     */
    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.mSpanSizeLookup = spanSizeLookup;
    }

    /** Rows fade in the first time they appear. */
    public void openLoadAnimation() {
        this.mOpenAnimationEnable = true;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    // ---------------------------------------------------------------- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        if (getEmptyViewCount() == 1) {
            // Empty layout: the empty row plus each header or footer row that its flag allows and
            // that has views, so 1 to 3 rows.
            int count = 1;
            if (mHeadAndEmptyEnable && getHeaderLayoutCount() != 0) {
                count++;
            }
            if (mFootAndEmptyEnable && getFooterLayoutCount() != 0) {
                count++;
            }
            return count;
        }
        // A header, 20 items, no footer and the paging footer give 1 + 20 + 0 + 1 = 22.
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (getEmptyViewCount() == 1) {
            boolean header = mHeadAndEmptyEnable && getHeaderLayoutCount() != 0;
            // Positions in the empty layout: with the header allowed, 0 is the header, 1 empty and
            // 2 the footer; without it, 0 is empty and 1 the footer.
            switch (position) {
                case 0:
                    return header ? HEADER_VIEW : EMPTY_VIEW;
                case 1:
                    return header ? EMPTY_VIEW : FOOTER_VIEW;
                default:
                    return FOOTER_VIEW;
            }
        }
        int numHeaders = getHeaderLayoutCount();
        if (position < numHeaders) {
            return HEADER_VIEW;
        }
        int adjPosition = position - numHeaders;
        if (adjPosition < mData.size()) {
            return getDefItemViewType(adjPosition);
        }
        adjPosition -= mData.size();
        // Past the data comes the footer row if there is one, then the paging footer.
        return adjPosition < getFooterLayoutCount() ? FOOTER_VIEW : LOADING_VIEW;
    }

    protected int getDefItemViewType(int position) {
        // RecyclerView's default gives 0 for every data row; BaseMultiItemQuickAdapter overrides
        // this.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Context and inflater are refreshed from each parent before anything below is inflated.
        this.mContext = parent.getContext();
        this.mLayoutInflater = LayoutInflater.from(mContext);
        K baseViewHolder;
        switch (viewType) {
            case LOADING_VIEW:
                baseViewHolder = createBaseViewHolder(getItemView(mLoadMoreView.getLayoutId(), parent));
                // Tapping a failed footer resets it to default; the rebind then runs autoLoadMore
                // and asks again.
                baseViewHolder.itemView.setOnClickListener(v -> {
                    if (mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_FAIL) {
                        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
                        notifyItemChanged(getLoadMoreViewPosition());
                    }
                });
                break;
            case HEADER_VIEW:
                // The same header, empty and footer wrappers are reused for every holder of their
                // type, so they're pulled from any earlier holder first.
                baseViewHolder = createBaseViewHolder(detach(mHeaderLayout));
                break;
            case EMPTY_VIEW:
                baseViewHolder = createBaseViewHolder(detach(mEmptyLayout));
                break;
            case FOOTER_VIEW:
                baseViewHolder = createBaseViewHolder(detach(mFooterLayout));
                break;
            default:
                baseViewHolder = onCreateDefViewHolder(parent, viewType);
                // Only data rows get the item click handlers.
                bindViewClickListener(baseViewHolder);
        }
        baseViewHolder.setAdapter(this);
        return baseViewHolder;
    }

    private static View detach(View view) {
        removeFromParent(view);
        return view;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected K createBaseViewHolder(ViewGroup parent, @LayoutRes int layoutResId) {
        return createBaseViewHolder(getItemView(layoutResId, parent));
    }

    /**
     * A holder of the adapter's holder class K (read from the subclass's generic type; an inner
     * class gets this adapter as its outer instance), or a plain BaseViewHolder.
     */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // Resolved on every holder creation, starting from the concrete subclass.
        Class<?> z = getInstancedGenericKClass(getClass());
        K k = null;
        if (z != null) {
            k = createGenericKInstance(z, view);
        }
        // With no BaseViewHolder type among the generic arguments, a plain BaseViewHolder is used
        // through an unchecked cast to K.
        return k != null ? k : (K) new BaseViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    protected K createGenericKInstance(Class<?> z, View view) {
        try {
            Constructor<?> constructor;
            // A non-static inner class takes its outer instance as the first constructor argument;
            // it is looked up with getClass(), so such a holder has to be an inner class of the
            // concrete adapter class itself.
            if (z.isMemberClass() && !Modifier.isStatic(z.getModifiers())) {
                constructor = z.getDeclaredConstructor(getClass(), View.class);
                constructor.setAccessible(true);
                return (K) constructor.newInstance(this, view);
            }
            constructor = z.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return (K) constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create holder " + z.getName(), e);
        }
    }

    private Class<?> getInstancedGenericKClass(Class<?> z) {
        // Climbs from the concrete class up to BaseQuickAdapter, checking each generic superclass;
        // the first argument that is a BaseViewHolder class, or a parameterized one by its raw
        // type, wins: extends BaseQuickAdapter<Item, MyHolder> gives MyHolder, while a type
        // variable K matches nothing and the search goes up.
        while (z != null && z != BaseQuickAdapter.class) {
            Type type = z.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type temp : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (temp instanceof Class) {
                        Class<?> tempClass = (Class<?>) temp;
                        if (BaseViewHolder.class.isAssignableFrom(tempClass)) {
                            return tempClass;
                        }
                    } else if (temp instanceof ParameterizedType) {
                        Type rawType = ((ParameterizedType) temp).getRawType();
                        if (rawType instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) rawType)) {
                            return (Class<?>) rawType;
                        }
                    }
                }
            }
            z = z.getSuperclass();
        }
        return null;
    }

    private void bindViewClickListener(final BaseViewHolder baseViewHolder) {
        final View view = baseViewHolder.itemView;
        if (mOnItemClickListener != null) {
            view.setOnClickListener(v -> {
                // The position is read at click time, so it follows later inserts and removals;
                // NO_POSITION, for instance after the row was removed, is ignored.
                int position = baseViewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || mOnItemClickListener == null) {
                    return;
                }
                // Listeners get data positions: with a header, the first item reports 0.
                mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position - getHeaderLayoutCount());
            });
        }
        if (mOnItemLongClickListener != null) {
            view.setOnLongClickListener(v -> {
                int position = baseViewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || mOnItemLongClickListener == null) {
                    return false;
                }
                return mOnItemLongClickListener.onItemLongClick(BaseQuickAdapter.this, v, position - getHeaderLayoutCount());
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case LOADING_VIEW:
                mLoadMoreView.convert(holder);
                // Binding the paging footer, which means scrolling it into view, is what requests
                // the next page.
                autoLoadMore();
                break;
            case HEADER_VIEW:
            // Fixed rows hold their views directly, so there is nothing to bind.
            case EMPTY_VIEW:
            case FOOTER_VIEW:
                break;
            default:
                convert(holder, getItem(position - getHeaderLayoutCount()));
                break;
        }
    }

    protected boolean isFixedViewType(int type) {
        return type == EMPTY_VIEW || type == HEADER_VIEW || type == FOOTER_VIEW || type == LOADING_VIEW;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull K holder) {
        super.onViewAttachedToWindow(holder);
        int type = holder.getItemViewType();
        // Fixed rows span every column of a staggered grid; that layout param type exists only
        // under StaggeredGridLayoutManager.
        if (isFixedViewType(type)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        } else if (mOpenAnimationEnable && holder.getLayoutPosition() > mLastAnimatedPosition) {
            // Fades in only rows past the furthest one animated, so scrolling back up doesn't
            // replay the animation.
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(mDuration);
            holder.itemView.startAnimation(animation);
            // Stores the layout position, so a row later inserted at or above this mark doesn't
            // fade.
            mLastAnimatedPosition = holder.getLayoutPosition();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a GridLayoutManager set before the adapter is attached gets this span lookup; one
        // set later keeps its own.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Fixed rows take the whole row; data rows ask mSpanSizeLookup with a data
                    // position, or take one span without it.
                    int type = getItemViewType(position);
                    if (isFixedViewType(type)) {
                        return gridManager.getSpanCount();
                    }
                    if (mSpanSizeLookup != null) {
                        return mSpanSizeLookup.getSpanSize(gridManager, position - getHeaderLayoutCount());
                    }
                    return 1;
                }
            });
        }
    }

    // ---------------------------------------------------------------- listener types

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    /**
     * Called when the paging footer binds in its default state; until loadMoreComplete,
     * loadMoreEnd or loadMoreFail is called, mLoading stays true and no further request is made.
     */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }
}
