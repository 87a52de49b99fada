/*
 * Shows a permission tree. Type 0 rows are top-level groups with a slide switch, and types 1 and 2
 * are checkbox rows for sub-menus; each row's data is an AppMenuModel. Turning a group switch on
 * builds its child rows the first time from the model's sub-menus, expands the group and sets its
 * has flag, while turning it off collapses the group and clears the flag. Checkbox taps write the
 * box state back to the model's has flag, so the models hold the edited permissions. Each view
 * carries its list entry as a tag, which the listeners cast to GroupItem or ChildItem.
 */
package com.tortarel.juhuotong.speed.ui.setting.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.menu.AppMenuModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class UserPerSetAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * These type numbers must match the types given to entries: group switches use 0, and the
     * switch listener creates children with 1 and 2.
     */
    public UserPerSetAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_user_per_set_0);
        addItemType(1, R.layout.item_user_per_set_1);
        addItemType(2, R.layout.item_user_per_set_2);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        AppMenuModel menuModel = (AppMenuModel) item.getData();
        String name = menuModel.getName();
        // Only the text after the last hyphen is shown, with every @ removed; for example
        // "Orders-Add@" shows "Add". A name that is just "-" splits to an empty array, so the full
        // name is kept.
        String[] name_strs = menuModel.getName().split("-");
        if (name_strs != null && name_strs.length > 0) {
            name = name_strs[name_strs.length - 1].replace("@", "");
        }
        if (item.getItemType() == 0) {
            helper.setText(R.id.tv_name, name);
            SlideSwitch swich = helper.getView(R.id.swich);
            // The switch listener reads this tag back as a GroupItem, so type 0 entries must be
            // GroupItem instances.
            swich.setTag(item);
            swich.setSlideSwitchListener(slideSwitchListener);
            swich.setState(menuModel.getHas(), true);
        } else {
            helper.setText(R.id.box, name);
            CheckBox box = helper.getView(R.id.box);
            ViewUtil.setLeftBtnImg(box, 18);
            helper.addOnClickListener(R.id.box);
            // The click listener casts this tag to ChildItem, so entries of types 1 and 2 must be
            // ChildItem instances.
            box.setTag(item);
            box.setOnClickListener(listener);
            // Boolean flags are null-checked before unboxing, so a missing value is treated as
            // false.
            if (menuModel.isManager() != null && menuModel.isManager()) {
                box.setChecked(menuModel.getHas());
                // Manager rows show their stored value but cannot be changed.
                box.setEnabled(false);
                PermissionUtil.setAlaph(box, false);
            } else {
                // When this flag is set, the box is shown unchecked and faded but stays enabled,
                // so taps still reach the listener below, which resets it.
                if (menuModel.isPackActivated() != null && menuModel.isPackActivated()) {//已开通精细化管理状态
                    box.setChecked(false);
                    box.setEnabled(true);
                    PermissionUtil.setAlaph(box, false);
                } else {
                    box.setChecked(menuModel.getHas());
                    box.setEnabled(true);
                    PermissionUtil.setAlaph(box, true);
                }
            }
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ChildItem item = (ChildItem) v.getTag();
            CheckBox box = (CheckBox) v;
            AppMenuModel model = (AppMenuModel) item.getData();
            // Activated menus are forced back to unchecked and a toast explains why, so has is
            // then written as false.
            if (model.isPackActivated() != null && model.isPackActivated()) {//已开通精细化管理状态
                box.setChecked(false);
                ToastUtil.getInstance().showToast("已开通精细化管理，不可操作");
            }
            // This runs on every tap, so the model always ends up matching the box.
            model.setHas(box.isChecked());
        }
    };

    SlideSwitch.SlideSwitchListener slideSwitchListener = new SlideSwitch.SlideSwitchListener() {
        @Override
        public void open(SlideSwitch slideSwitch) {
            GroupItem groupItem = (GroupItem) slideSwitch.getTag();
            AppMenuModel model = (AppMenuModel) groupItem.getData();
            List<ChildItem> childItems = groupItem.getSubItems();
            // Children are built only when the group has none yet, so reopening the switch reuses
            // the rows built earlier instead of adding duplicates.
            if ((childItems == null || childItems.isEmpty()) && model.getSubMenus() != null && model.getSubMenus().size() > 0) {
                for (AppMenuModel temp : model.getSubMenus()) {
                    ChildItem childItem = new ChildItem();
                    childItem.setData(temp);
                    // Each grandchild is added to the same group right after its parent as type 2.
                    // This gives a flat list two levels deep rather than nested groups.
                    childItem.setType(1);
                    groupItem.addSubItem(childItem);
                    ArrayList<AppMenuModel> models = temp.getSubMenus();
                    if (models == null)
                        continue;
                    for (AppMenuModel model2 : models) {
                        ChildItem item2 = new ChildItem();
                        item2.setData(model2);
                        item2.setType(2);
                        groupItem.addSubItem(item2);
                    }
                }
            }
            // Children are added before expanding, so the expand call has rows to insert at the
            // group's position in the current data list.
            expand(getData().indexOf(groupItem));
            model.setHas(true);
        }

        @Override
        public void close(SlideSwitch slideSwitch) {
            GroupItem groupItem = (GroupItem) slideSwitch.getTag();
            // Collapses by the same position lookup that open uses.
            collapse(getData().indexOf(groupItem));
            AppMenuModel model = (AppMenuModel) groupItem.getData();
            model.setHas(false);
        }
    };
}
