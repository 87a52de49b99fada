/*
 * Binds a horizontal strip of date CheckBoxes and keeps one selected position. convert shows
 * today's date as a word instead of digits and checks the box whose adapter position equals
 * checkPosition, remembering it in lastCheckBox. The click listener moves the selection and
 * unchecks the previous box, so at most one stays checked.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.model.report.DateModel;

public class HorDateAdapter extends BaseQuickAdapter<DateModel, BaseViewHolder> {

    /**
     * -1 means nothing is selected; -2 is resolved on the next bind to the last item's position.
     */
    public int checkPosition = -1;
    public CheckBox lastCheckBox =null;

    public HorDateAdapter() {
        super(R.layout.item_date_hor);
    }

    public void setCheckPosition(int position) {
        this.checkPosition = position;
    }

    @Override
    protected void convert(BaseViewHolder helper, DateModel item) {
        if (checkPosition == -2) {
            checkPosition = getData().size() - 1;
        }

        // The date for offset 0 in MM.dd form counts as today and is labelled 今天.
        if (item.dateStr.equals(DateUtil.getNextDay("MM.dd", 0))) {
            helper.setText(R.id.tv_date, "今天");
        } else {
            helper.setText(R.id.tv_date, item.dateStr);
        }

        int position = helper.getAdapterPosition();
        if(position == checkPosition){
            lastCheckBox =helper.getView(R.id.tv_date);
        }
        helper.addOnClickListener(R.id.tv_date);
        helper.setChecked(R.id.tv_date, position == checkPosition);
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox tv = (CheckBox) v;
            // The view's tag must hold its Integer position, or the cast fails.
            int position = (int) tv.getTag();
            if (tv.isChecked()) {
                checkPosition = position;
                if (lastCheckBox != null && lastCheckBox != tv && lastCheckBox.isChecked()) {
                    lastCheckBox .setChecked(false);
                }
                lastCheckBox = tv;
            } else {
                // Unchecking the selected box is undone, so the current selection cannot be
                // cleared by a tap.
                if (!tv.isChecked() && position == checkPosition) {
                    tv.setChecked(true);
                }
            }
        }
    };
}
