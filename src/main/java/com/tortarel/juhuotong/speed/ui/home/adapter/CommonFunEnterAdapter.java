/*
 * Binds a home-screen function list: type 0 rows show a group title and type 1 rows show an entry
 * with icon, title, optional badge text and a white rounded background. Both read a CommonFucModel
 * from the GroupItem. A null model returns before any binding, leaving the recycled view as it
 * was.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.model.bean.CommonFucModel;

/**
 * 首页应用列表2
 */
public class CommonFunEnterAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {

    public CommonFunEnterAdapter() {
        super(null);
        addItemType(0, R.layout.item_more_group);
        addItemType(1, R.layout.item_more);
    }

    @Override
    protected void convert(BaseViewHolder holder, GroupItem item) {
        CommonFucModel model = (CommonFucModel) item.getData();
        if (model == null) {
            return;
        }
        if (item.getItemType() == 0) {
            holder.setText(R.id.tv_item_group, model.title);
        } else {
            // The model is tagged on the clickable layout so a click handler can read which entry
            // was tapped.
            holder.setTag(R.id.layout_item, model);
            holder.addOnClickListener(R.id.layout_item);
            holder.setText(R.id.tv_item, model.title);
            holder.setImageResource(R.id.iv_icon, model.icon);

            // The badge is shown for a non-empty tip and hidden otherwise, set both ways so a
            // recycled view does not keep an old badge.
            if (!StringUtil.isEmpty(model.tip)) {
                holder.setText(R.id.msg_count_point, model.tip);
                holder.setVisible(R.id.msg_count_point, true);
            } else {
                holder.setVisible(R.id.msg_count_point, false);
            }

            ViewUtil.setRadius(mContext, holder.getView(R.id.layout_item), Color.parseColor("#ffffff"), 8);
        }
    }
}
