/*
 * Lists version log entries, each showing its version name and title, its date, and a marker for
 * whether it has been read.
 */
package com.tortarel.juhuotong.speed.ui.mine.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.file.NewVersionModel;
import com.tortarel.juhuotong.speed.R;

public class VersionLogsAdapter extends BaseQuickAdapter<NewVersionModel, BaseViewHolder> {
    public VersionLogsAdapter() {
        super(R.layout.item_version_logs);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewVersionModel item) {
        // getText turns a null name or title into an empty string, so a missing value leaves a
        // blank instead of the word null.
        helper.setText(R.id.tv_title, getText(item.versionName) + "   " + getText(item.title));
        helper.setText(R.id.tv_date, item.created);
        // Read entries get the green icon and unread entries the red one.
        helper.setBackgroundRes(R.id.iv_status, item.isRead ? R.drawable.icon_green : R.drawable.icon_red);
    }

    public String getText(String str) {
        return str == null ? "" : str;
    }
}
