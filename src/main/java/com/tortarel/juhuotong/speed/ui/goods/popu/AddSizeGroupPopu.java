/*
 * Bottom-sheet dialog for picking sizes. The caller passes in an ItemModel list, and each tap
 * flips that item's mIsChecked flag in place. The commit button sends every checked item to the
 * OnCommitListener with the "addSizeGroup" tag. A search box filters the shown rows by name, full
 * pinyin or pinyin initials. A new size name can come from the empty-view button (the typed search
 * text) or from the add dialog, and both are sent with the "addSize" tag. The filtered rows are
 * the same objects as the full list, so counting and committing always work over the full list.
 */
package com.tortarel.juhuotong.speed.ui.goods.popu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;
import com.tortarel.juhuotong.speed.ui.goods.adapter.ChooseColorPopuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择颜色或者尺码
 *
 */

public class AddSizeGroupPopu extends BottomSheetDialog implements View.OnClickListener {
    private TextView mAddColorTextBtn;
    private View mSearchLayout;
    private View mHandleLayout;
    private EditText mSearchEdit;
    private RecyclerView mRecyclerView;
    private View mAddBtn;
    private TextView mCommitBtn;
    /**
     * The caller's list is kept by reference, so flipping mIsChecked changes the caller's
     * ItemModel objects too.
     */
    private ArrayList<ItemModel> itemBeans = new ArrayList<>();//颜色或者尺码名称数组列表

    private ChooseColorPopuAdapter mAdapter;
    /**
     * Found by unwrapping the dialog's context. It stays null when no Activity is found, and then
     * show() does nothing.
     */
    private Activity activity;
    OnCommitListener onCommitListener;

    /**
     * initView has to run first because it creates mAdapter. The list is loaded without a recount,
     * so the commit label does not reflect items that arrive already checked until setItemBeans,
     * setSelectedModels or a tap recounts.
     */
    public AddSizeGroupPopu(Activity activity,ArrayList<ItemModel> itemBeans) {
        super(activity);
        setContentView(R.layout.popu_choose_color);
        initView();
        initListener();
        this.itemBeans = itemBeans;
        mAdapter.setNewData(itemBeans);
    }


    @Override
    public void show() {
        // Showing a dialog over a finishing or destroyed activity can fail with a bad window
        // token, so that case is skipped.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            super.show();
        }
    }

    protected void initView() {
        activity = scanForActivity(getContext());
        mHandleLayout = findViewById(R.id.layout_handle);
        mSearchLayout = findViewById(R.id.layout_search);
        mCommitBtn = findViewById(R.id.btn_commit);
        mSearchEdit = findViewById(R.id.ed_search);
        mAddBtn = findViewById(R.id.btn_add);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new ChooseColorPopuAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The empty view holds the add-typed-text button, so it has to be set before the next line
        // reads it through getEmptyView().
        mAdapter.setEmptyView(R.layout.layout_empty_add_color);
        mAddColorTextBtn = mAdapter.getEmptyView().findViewById(R.id.tv_add_color);
        TextView tvTipSearch = findViewById(R.id.tv_tip_search);
        TextView tvTipAdd = findViewById(R.id.tv_tip_add);
        tvTipSearch.setText("搜索尺码");
        tvTipAdd.setText("新增尺码");
        mSearchEdit.setHint("搜索尺码");

    }

    private void initListener() {
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(100,100) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (itemBeans != null){
                    String key = mSearchEdit.getText().toString();
                    // An empty key brings back the full list.
                    if (StringUtil.isEmpty(key)){
                        mAdapter.setNewData(itemBeans);
                    }else {
                        ArrayList<ItemModel> result = new ArrayList<>();
                        for (ItemModel each : itemBeans){
                            if (each.mName!= null){
                                // Matching ignores case and checks the name, its full pinyin and
                                // its pinyin initials. For example, the key "xl" matches the name
                                // "XL". Items with a null name never match.
                                if (each.mName.toLowerCase().contains(key.toLowerCase())
                                        ||PinYinCodeUtil.getPinYin(each.mName).toLowerCase().contains(key.toLowerCase())
                                        ||PinYinCodeUtil.getPinYinHeadChar(each.mName).toLowerCase().contains(key.toLowerCase())){
                                    result.add(each);
                                }
                            }
                        }
                        mAdapter.setNewData(result);
                        // The label is only rewritten when nothing matches, which is also the only
                        // time the adapter shows the empty view holding this button.
                        if (result.isEmpty()){
                            mAddColorTextBtn.setText("新增\"" + key + "\"");
                        }
                    }

                }

            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<ItemModel> beans = mAdapter.getData();
                // Guards against a position beyond the current data, which may be the filtered
                // list.
                if (position < beans.size()){
                    ItemModel itemModel = beans.get(position);
                    itemModel.mIsChecked = !itemModel.mIsChecked;
                    // Only the icon's selected state is set, and the row is not rebound. If the
                    // row is off screen the view is null, and the new state shows when the row is
                    // next bound.
                    ImageView iv = (ImageView) adapter.getViewByPosition(position,R.id.iv_icon);
                    if (iv != null){
                        iv.setSelected(itemModel.mIsChecked);
                    }
                    // Counts over the full list. This works because the filtered list holds the
                    // same objects.
                    calculateSelectQty();
                }
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_cancel_search).setOnClickListener(this);
        findViewById(R.id.view_top).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        mAddColorTextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_add_color:// 新增尺码
                if (onCommitListener != null){
                    // Sends the current search text, which is the name shown in the button label.
                    onCommitListener.onCommit(mSearchEdit.getText().toString(),"addSize");
                }
                break;
            case R.id.btn_search:
                mHandleLayout.setVisibility(View.GONE);
                mSearchLayout.setVisibility(View.VISIBLE);
                ((BaseActivity) activity).showIme(mSearchEdit);
                break;
            case R.id.btn_cancel_search:
                // Clearing the text sets off the watcher, which puts the full list back before the
                // search bar hides.
                mSearchEdit.setText("");
                mHandleLayout.setVisibility(View.VISIBLE);
                mSearchLayout.setVisibility(View.GONE);
                ((BaseActivity) activity).hideIme(mHandleLayout.getWindowToken());
                break;
            case R.id.btn_cancel:
            case R.id.view_top:
                // Clearing the search also resets the filter, so the next show starts unfiltered.
                mSearchEdit.setText("");
                dismiss();
                break;
            case R.id.btn_add:
                showAddDialog();
                break;
            case R.id.btn_commit:
                // Checked items are read from the full list, so items hidden by the current filter
                // are still committed.
                ArrayList<ItemModel> itemBeans = getSelectModels();
                if (itemBeans.isEmpty()){
                    // With nothing checked, the dialog stays open after the toast.
                    ToastUtil.getInstance().showToast("请至少选择一种尺码");
                }else {
                    if (onCommitListener != null){
                        onCommitListener.onCommit(itemBeans,"addSizeGroup");
                    }
                    mSearchEdit.setText("");
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置颜色或者尺码
     * @param itemBeans ：颜色或者尺码
     */
    public void setItemBeans(ArrayList<ItemModel> itemBeans) {
        // Swaps in the new list without touching the search text, so any filter still typed is not
        // applied to it until the text changes.
        this.itemBeans = itemBeans;
        if (mAdapter != null){
            mAdapter.setNewData(itemBeans);
            calculateSelectQty();
        }
    }

    /**
     * Checks exactly those items whose name equals a name in the given list and unchecks the rest.
     * A null or empty argument unchecks every item. notifyDataSetChanged is needed because the
     * flags changed outside the adapter.
     */
    public void setSelectedModels(ArrayList<ItemModel> itemBeans){
        if (this.itemBeans != null) {
            for (ItemModel itemModel : this.itemBeans) {
                itemModel.mIsChecked = false;
                if (itemBeans != null && !itemBeans.isEmpty()){
                    for (ItemModel each : itemBeans) {
                        if (each.mName.equals(itemModel.mName)){
                            itemModel.mIsChecked = true;
                            break;
                        }
                    }
                }
            }
        }
        if (mAdapter != null ){
            mAdapter.notifyDataSetChanged();
            calculateSelectQty();
        }
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    /**
     * The result follows the order of the full list, not the order in which items were checked.
     */
    private ArrayList<ItemModel> getSelectModels(){
        ArrayList<ItemModel> rlt = new ArrayList<>();
        if (itemBeans != null){
            for (ItemModel each : itemBeans) {
                if (each.mIsChecked){
                    rlt.add(each);
                }
            }
        }
        return rlt;
    }

    private ItemModel getNewSizeGroup(){
        ItemModel sizeGroupItemBean = new ItemModel("" ,"" ,false);
        ArrayList<ItemModel> validList = new ArrayList<>();
        if (itemBeans != null){
            for (ItemModel each : itemBeans) {
                if (each.mIsChecked){
                    validList.add(each);
                }
            }
        }
        return sizeGroupItemBean;
    }

    /**
     * For example, three checked items give the "selected" label with 3, and zero gives the plain
     * confirm label.
     */
    private void calculateSelectQty(){
        int count = 0;
        if (itemBeans != null){
            for (ItemModel each : itemBeans) {
                if (each.mIsChecked){
                    count++;
                }
            }
        }
        mCommitBtn.setText(count == 0 ? "确认" : "已选" + count + "个尺码");
    }

    private void showAddDialog() {
        // Blank input is ignored. Anything else goes out with the same "addSize" tag as the
        // empty-view button, so the listener handles both the same way.
        JhtDialog.showInputText(activity, "添加尺码", "请输入新的尺码名称", new JhtDialog.OnInputCommitListener() {
            @Override
            public void onInputCommit(String commitContent) {
                if (StringUtil.isEmpty(commitContent)) {
                    return;
                }
                if (onCommitListener != null){
                    onCommitListener.onCommit(commitContent,"addSize");
                }
            }
        });
    }

    /**
     * A dialog's context can be a wrapper around the activity. ContextWrapper base contexts are
     * unwrapped recursively until an Activity or a non-wrapper is reached.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity)cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper)cont).getBaseContext());

        return null;
    }
}
