/*
 * Popup with a four-column grid of label checkboxes for multiple choice. setLabelsArray fills the
 * grid and setSelectedText seeds the selection from a comma-separated string. Each checkbox tap
 * adds or removes its text in mSelectedArray. Reset and commit pass that list to the listener,
 * then close.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.LabelsAdapter;
import com.example.purchaselibrary.model.OnCommitListener;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;

import java.util.ArrayList;

public class LabelsPopu extends BasePopu {

    private RecyclerView mRecyclerView;
    private LabelsAdapter mAdapter;
    /**
     * The same list object is shared with the adapter and passed to the listener, so it is changed
     * in place and never replaced.
     */
    private ArrayList<String> mSelectedArray = new ArrayList<>();
    ArrayList<String> mLabelsArray;
    OnCommitListener onCommitListener;

    public LabelsPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_labels;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity,4));
        mAdapter = new LabelsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CheckBox checkBox = (CheckBox) view;
                String item = checkBox.getText().toString();
                // The contains checks keep the list free of duplicates and make removing a label
                // that is not there a no-op.
                if (checkBox.isChecked() && mSelectedArray != null && !mSelectedArray.contains(item)) {
                    mSelectedArray.add(item);
                } else if (!checkBox.isChecked() && mSelectedArray != null && mSelectedArray.contains(item)) {
                    mSelectedArray.remove(item);
                }
            }
        });

        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset reports an empty list before closing.
                mSelectedArray.clear();
                if (onCommitListener != null){
                    onCommitListener.onCommit(mSelectedArray);
                }
                dismiss();
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCommitListener != null){
                    // The listener gets the same list object this popup keeps editing.
                    onCommitListener.onCommit(mSelectedArray);
                }
                dismiss();
            }
        });
    }

    public void setLabelsArray(ArrayList<String> labelsArray) {
        mLabelsArray = labelsArray;
        mAdapter.setNewData(labelsArray);
    }

    /**
     * Example: "a,b" gives [a, b]. "a" has no comma, so the split has length 1 and the whole text
     * is added. "a," also splits to length 1, so "a," is added as is. Null or empty text leaves
     * nothing selected.
     */
    public void setSelectedText(String text) {
        mSelectedArray.clear();
        if (!StringUtil.isEmpty(text)){
            String[] split = text.split(",");
            if (split != null && split.length > 1) {
                for (String s : split) {
                    mSelectedArray.add(s);
                }
            } else {
                mSelectedArray.add(text);
            }
        }
        // The adapter uses this list to show the matching labels as checked.
        mAdapter.setSelectedArray(mSelectedArray);
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
