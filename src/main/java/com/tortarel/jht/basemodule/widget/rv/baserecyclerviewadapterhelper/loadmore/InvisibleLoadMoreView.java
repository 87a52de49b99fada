package com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.loadmore;

import com.tortarel.jht.basemodule.R;

/**
 * A paging footer that shows nothing in any state, so the list pages without a visible footer
 * row. With loadEndGone the footer row is also dropped once there is no more data; otherwise an
 * empty row stays at the end (two lists paged side by side keep the same height).
 */
public final class InvisibleLoadMoreView extends LoadMoreView {

    public InvisibleLoadMoreView() {
        this(false);
    }

    public InvisibleLoadMoreView(boolean loadEndGone) {
        setLoadMoreEndGone(loadEndGone);
    }

    @Override
    public int getLayoutId() {
        return R.layout.base_view_load_more_invisible;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.base_load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.base_load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.base_load_more_load_end_view;
    }
}
