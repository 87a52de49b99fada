/*
 * Lets the user pick product labels from the server's label list, add, rename or delete labels,
 * and hand the checked names back to the caller. The names chosen so far live in selectedLabels,
 * which starts from the "selectedLabels" extra. Each getLabel reload rebuilds every row and takes
 * its check flag from that list, so adding, renaming, tapping and resetting all update it. Adding
 * and renaming pass through hasSameLabel, then saveItemLabel, then a fresh getLabel. The title-bar
 * toggle turns on an edit mode in which row taps stop toggling checks and the bottom layout and
 * add icon are hidden.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.LabelModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;
import com.tortarel.juhuotong.speed.ui.goods.adapter.GoodsLabelsAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseLabelsActivity extends BaseActivity {

    private GoodsLabelsAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private ImageView mAddImg;
    private View mAddView;
    private TextView mRightText;
    private View mBottomLayout;

    /**
     * Names of checked labels. getLabel checks a row when this list contains its label by exact,
     * case-sensitive match, so check state survives a reload only as far as this list is kept in
     * step.
     */
    private ArrayList<String> selectedLabels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_labels);
        initView();
        initListener();

        getLabel();
    }

    private void initView() {
        initTitleLayout("商品标签");

        mBottomLayout = findViewById(R.id.layout_bottom);
        // A caller may leave out the extra. Falling back to an empty list keeps the later add,
        // remove, clear and contains calls from running on null.
        selectedLabels = getIntent().getStringArrayListExtra("selectedLabels");
        if (selectedLabels == null){
            selectedLabels = new ArrayList<>();
        }

        mRightText = findViewById(R.id.right_text_view2);
        mRightText.setText("编辑    ");

        mAddImg = findViewById(R.id.btn_add);
        mAddImg.setVisibility(View.VISIBLE);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GoodsLabelsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The empty view has its own add button, hidden here and shown by getLabel's first
        // successful response, so the empty state offers no add button before the list has loaded.
        mAdapter.setEmptyView(R.layout.layout_labels_empty_add);
        mAddView = mAdapter.getEmptyView().findViewById(R.id.btn_add);
        mAddView.setVisibility(View.GONE);
        mAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddLabelDialog();
            }
        });

    }


    private void initListener() {
        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips edit mode and redraws every row. In edit mode the bottom layout is gone
                // and the add icon turns INVISIBLE, which still keeps its space in the layout.
                boolean isEdit = mAdapter.getIsEditStatus();
                mAdapter.setEditStatus(!isEdit);
                mRightText.setText(mAdapter.getIsEditStatus() ? "完成    " : "编辑    ");

                mAdapter.notifyDataSetChanged();
                mBottomLayout.setVisibility(mAdapter.getIsEditStatus() ? View.GONE : View.VISIBLE);
                mAddImg.setVisibility(mAdapter.getIsEditStatus() ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add dialog only while the icon is VISIBLE, that is, outside edit mode.
                if (mAddImg.getVisibility() == View.VISIBLE)
                    showAddLabelDialog();
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<ItemModel> list = mAdapter.getData();
                // Taps do nothing in edit mode or for a position outside the current data.
                if (mAdapter.getIsEditStatus() || list == null || position < 0 || position >= list.size())
                    return;

                ItemModel itemModel = list.get(position);
                // Flips the row's flag and mirrors it in selectedLabels: checking appends the
                // name, and unchecking removes its first occurrence, so a later getLabel reload
                // shows the same state.
                boolean isCheck = itemModel.mIsChecked;
                itemModel.mIsChecked = !isCheck;

                if (!isCheck){
                    selectedLabels.add(itemModel.mName);
                } else {
                    selectedLabels.remove(itemModel.mName);
                }
                mAdapter.notifyItemChanged(position);
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<ItemModel> list = mAdapter.getData();
                if (list == null || position < 0 || position >= list.size())
                    return;

                // The delete and edit buttons are handled whatever the edit mode, and each
                // receives the row data at the tapped position.
                if (view.getId() == R.id.iv_delete) {
                    deleteItem(position, list.get(position));
                } else if (view.getId() == R.id.iv_edit) {
                    showEditDialog(position, list.get(position));
                }
            }
        });

        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doReset();
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ItemModel> list = mAdapter.getData();
                // With no labels at all, a toast asks the user to add one first. With labels but
                // none checked, an empty list is still returned with RESULT_OK.
                if (list == null || list.size() == 0) {
                    showToast("请先添加标签，再进行选择");
                    return;
                }

                // The result is built from the rows' check flags, not from selectedLabels, and
                // returned under "labels".
                ArrayList<String> labelList = new ArrayList<>();
                for (ItemModel item : list) {
                    if (item.mIsChecked)
                        labelList.add(item.mName);
                }

                Intent intent = new Intent();
                intent.putExtra("labels", labelList);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void showAddLabelDialog() {
        JhtDialog jhtDialog = new JhtDialog(this)
                .setType(JhtDialog.TYPE.INPUT_TEXT)
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog passes its EditText through the clicked view's tag.
                        EditText editText = (EditText) v.getTag();
                        String name = editText.getText().toString();
                        hideInputSoft(editText);
                        // Blank input is ignored. The name is trimmed, and the empty id tells
                        // addLabel to create a new label.
                        if (!StringUtil.isEmpty(name)) {
                            addLabel("", name.trim());
                        }

                    }
                })
                .setTitle("添加标签")
                .setHint("请输入标签名称");
        // Caps typed names at 64 characters.
        jhtDialog.getInputEdit().setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        jhtDialog.showIme(JhtDialog.INPUT_TYPE.TEXT);
    }

    /**
     * Names match case-insensitively, so "Red" blocks "red". The label with exceptId, the one being
     * renamed, is skipped. The toast is shown here, so callers only need to return.
     */
    private boolean hasSameLabel(String labelName, String exceptId) {
        List<ItemModel> list = mAdapter.getData();
        if (list != null && list.size() > 0){
            for (ItemModel model : list) {
                // An empty exceptId, as when adding, skips no row.
                if (!StringUtil.isEmpty(exceptId) && exceptId.equals(model.id))
                    continue;
                if (model.mName.equalsIgnoreCase(labelName)){
                    showToast("标签已存在");
                    return true;
                }
            }
        }
        return false;
    }

    private void deleteItem(final int position, ItemModel model) {
        showProgress();
        ItemApi.removeItemLabel(model.id, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String str, int sequence) {
                // Removes the row at the position captured when delete was tapped, and only once
                // the server answers; on error the row stays and the message is shown.
                mAdapter.remove(position);
                showToast("删除成功");
                dismissProgress();
            }

            @Override
            public void onError(int code, String msg, int sequence, OkHttpRequest request) {
                super.onError(code, msg, sequence, request);
                dismissProgress();
                JhtDialog.showError(ChooseLabelsActivity.this, msg);
            }
        });
    }

    private void showEditDialog(final int position, final ItemModel itemModel) {
        final JhtDialog jhtDialog = new JhtDialog(this)
                .setType(JhtDialog.TYPE.INPUT_TEXT);
        jhtDialog.setTitle("编辑标签").setText(itemModel.mName);

        jhtDialog.setOnSureClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) v.getTag();
                String newText = editText.getText().toString();
                if (!StringUtil.isEmpty(newText)){
                    // The duplicate check runs here so that a clash leaves the dialog open. Only a
                    // name that passes is sent, and the dialog closes without waiting for the save
                    // to finish.
                    if (hasSameLabel(newText, itemModel.id))
                        return;
                    addLabel(itemModel.id, newText);
                    jhtDialog.dismiss();
                }
            }
        });
        jhtDialog.showIme(JhtDialog.INPUT_TYPE.TEXT);
    }

    /**
     * The check flags and selectedLabels are cleared. The refresh and the toast happen only if at
     * least one row was checked, so resetting with nothing checked does nothing visible.
     */
    private void doReset() {
        List<ItemModel> list = mAdapter.getData();
        boolean isEdit = false;
        if (list != null && list.size() > 0) {
            for (ItemModel item : list) {
                if (item.mIsChecked) {
                    item.mIsChecked = false;
                    isEdit = true;
                }
            }
        }
        selectedLabels.clear();

        if (isEdit) {
            mAdapter.notifyDataSetChanged();
            showToast("重置成功");
        }
    }


    private void addLabel(final String id, final String label){
        // Adds (empty id) and renames both pass this check, which shows its own toast. For
        // example, renaming "Red" to "RED" passes, because the label's own id is skipped.
        if (hasSameLabel(label, id)) return;

        showProgress();
        ItemApi.saveItemLabel(id, label, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String str, int sequence) {
                // A new label is appended checked and its name is recorded, so the reload keeps it
                // checked. For a rename, the row found by id still holds the old name; that name
                // is swapped for the new one in selectedLabels only if it was there, so a checked
                // label stays checked under its new name.
                if (StringUtil.isEmpty(id)){
                    ItemModel item = new ItemModel(label, true);
                    mAdapter.addData(item);
                    showToast("添加成功");
                    selectedLabels.add(label);
                } else {
                    for (ItemModel item : mAdapter.getData()) {
                        if (id.equals(item.id) && selectedLabels.remove(item.mName)) {
                            selectedLabels.add(label);
                        }
                    }
                    showToast("修改成功");
                }

                // Reloads the whole list so a newly added row gets its server id, then rebuilds
                // the check flags from selectedLabels.
                getLabel();
                dismissProgress();
            }

            @Override
            public void onError(int code, String msg, int sequence, OkHttpRequest request) {
                super.onError(code, msg, sequence, request);
                dismissProgress();
                JhtDialog.showError(ChooseLabelsActivity.this, msg);
            }
        });
    }

    private void getLabel() {
        showProgress();
        ItemApi.getItemLabels(new OkHttpCallback<ArrayList<LabelModel>>() {
            @Override
            public void onResponse(int code, ArrayList<LabelModel> list, int sequence) {
                // Makes the empty view's add button usable once labels have loaded.
                mAddView.setVisibility(View.VISIBLE);
                dismissProgress();

                // Every row is rebuilt from the server list and replaces the adapter data,
                // dropping any local flags. For example, with selectedLabels ["A"] and server
                // labels A and B, only A comes back checked.
                ArrayList<ItemModel> resultList = new ArrayList<>();
                for (LabelModel model : list) {
                    boolean checked = selectedLabels != null && selectedLabels.contains(model.label);
                    resultList.add(new ItemModel(model.id, model.label, checked));
                }
                mAdapter.setNewData(resultList);
            }

            @Override
            public void onError(int code, String msg, int sequence, OkHttpRequest request) {
                super.onError(code, msg, sequence, request);
                dismissProgress();
                JhtDialog.showError(ChooseLabelsActivity.this, msg);
            }
        });
    }

}
