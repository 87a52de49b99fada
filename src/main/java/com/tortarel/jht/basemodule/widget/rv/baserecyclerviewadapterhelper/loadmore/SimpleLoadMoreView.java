package com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.loadmore;

import com.tortarel.jht.basemodule.R;

/**
 * The default paging footer: a spinner while loading, a tap-to-retry text after a failure and a
 * "no more" text at the end.
 */
public final class SimpleLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.base_view_load_more;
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
