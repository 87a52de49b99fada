/*
 * Lists brand names as plain strings. A row is marked selected when chooseBrandArray contains its
 * name, and an edit flag swaps the selection icon for a delete button. Delete and edit taps reach
 * callers as child clicks.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.widget.ImageView;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;

public class GoodsBrandAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Matched with contains, so the comparison uses String equality; two rows with the same name
     * are both marked.
     */
    private ArrayList<String> chooseBrandArray = new ArrayList<>();

    /**
     * Rows already on screen change only after the adapter rebinds them.
     */
    public void setEditStatus(boolean isEdit) {
        isEditStatus = isEdit;
    }

    public boolean getIsEditStatus() {
        return isEditStatus;
    }

    private boolean isEditStatus;

    public GoodsBrandAdapter() {
        super(R.layout.item_choose_label);
    }

    public ArrayList<String> getChooseBrandArray() {
        return chooseBrandArray;
    }

    public void setChooseBrandArray(ArrayList<String> chooseBrandArray) {
        // Keeps the caller's list object itself, so later changes the caller makes to it show up
        // on the next bind.
        this.chooseBrandArray = chooseBrandArray;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_color, item);
        ImageView iv_icon = helper.getView(R.id.iv_icon);
        iv_icon.setSelected(chooseBrandArray.contains(item));
        helper.setVisible(R.id.iv_delete, isEditStatus);
        helper.setVisible(R.id.iv_left_room, !isEditStatus);
        helper.setVisible(R.id.iv_icon, !isEditStatus);
        helper.addOnClickListener(R.id.iv_delete);
        helper.addOnClickListener(R.id.iv_edit);
    }
}
