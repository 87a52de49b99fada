package com.example.purchaselibrary.adapter;

import android.widget.CheckBox;

import com.example.purchaselibrary.R;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;

import java.util.ArrayList;

/**
 * One checkbox per label; a label is checked while the selected list holds it.
 */
public class LabelsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private ArrayList<String> mSelectedArray = new ArrayList<>();

    public LabelsAdapter() {
        super(R.layout.item_label);
    }

    /**
     * The list is kept, not copied, so later changes to it show on the next bind.
     */
    public void setSelectedArray(ArrayList<String> selectedArray) {
        mSelectedArray = selectedArray;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        CheckBox checkBox = helper.getView(R.id.cb_label);
        checkBox.setText(item);
        checkBox.setChecked(mSelectedArray != null && mSelectedArray.contains(item));
        helper.addOnClickListener(R.id.cb_label);
    }
}
