/*
 * Lets the user pick one or more colors from a bottom sheet, narrow the list with a search box,
 * and request new colors. The color list passed in is the single source of truth: search results
 * are sublists of the same ItemModel objects, so a row's mIsChecked flag stays set when the filter
 * changes, and counting and commit always read from the full list. The constructor must inflate
 * the layout, look up the views, wire the listeners and set up the sheet, in that order, before it
 * loads any data. Results go out through OnCommitListener, tagged "commit" for a selection and
 * "addColor" for a new name.
 */
package com.tortarel.juhuotong.speed.ui.goods.popu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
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
 * Selection state is not kept in the adapter; it lives in each ItemModel's mIsChecked flag.
 */
public class ChooseColorPopu extends BottomSheetDialog implements View.OnClickListener {

    private View mSearchLayout;
    private View mHandleLayout;
    private EditText mSearchEdit;
    private RecyclerView mRecyclerView;
    private ChooseColorPopuAdapter mAdapter;
    private TextView mAddColorTextBtn;
    /**
     * The constructor and setItemBeans replace this list, so callers share the list object with
     * the dialog.
     */
    private ArrayList<ItemModel> itemBeans = new ArrayList<>();
    private TextView mCommitBtn;
    private View mAddBtn;

    protected int getLayoutId() {
        return R.layout.popu_choose_color;
    }

    OnCommitListener onCommitListener;
    /**
     * Resolved from the dialog context in initView, and needed both for the show guard and for the
     * soft keyboard calls.
     */
    private Activity activity;

    public ChooseColorPopu(Activity activity, ArrayList<ItemModel> itemBeans) {
        super(activity);
        // The layout has to be inflated here, because initView's findViewById calls return null
        // without it.
        setContentView(R.layout.popu_choose_color);
        initView();
        initListener();
        initDialog();
        this.itemBeans = itemBeans;
        // The adapter starts with the full, unfiltered list.
        mAdapter.setNewData(itemBeans);
    }

    /**
     * Nothing is shown if no Activity could be found behind the context, or if that Activity is
     * finishing or destroyed.
     */
    public void show(){
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            super.show();
        }
    }

    protected void initView() {
        // The dialog's context may wrap the Activity, so scanForActivity unwraps it rather than
        // casting it.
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
        mAdapter.setEmptyView(R.layout.layout_empty_add_color);

        // The "add color" button lives inside the adapter's empty view, so it is only reachable
        // once setEmptyView has run.
        mAddColorTextBtn = mAdapter.getEmptyView().findViewById(R.id.tv_add_color);
    }

    private void initDialog() {
        //展开底部弹窗至完整高度
        setOnShowListener(dialog -> {
            // design_bottom_sheet is the Material library's container for the sheet content.
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
            // Setting the peek height to the sheet's measured height makes the collapsed state the
            // same as fully open, and requesting a layout applies the change.
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(bottomSheet.getHeight());
            coordinatorLayout.getParent().requestLayout();
        });
    }

    private void initListener() {
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(100, 100) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The search text is matched case-insensitively against the name, its full pinyin
                // and its pinyin initials. Each match adds the same object, not a copy, so toggles
                // made while filtered carry over to the full list.
                if (itemBeans == null) return;
                String searchWord = mSearchEdit.getText().toString();
                // An empty query restores the full list, so clearing the search box also undoes
                // the filter.
                if (StringUtil.isEmpty(searchWord)) {
                    mAdapter.setNewData(itemBeans);
                } else {
                    ArrayList<ItemModel> searchList = new ArrayList<>();
                    for (ItemModel model : itemBeans) {
                        if (model.mName == null) continue;
                        if (model.mName.toLowerCase().contains(searchWord.toLowerCase()) ||
                                PinYinCodeUtil.getPinYin(model.mName).toLowerCase().contains(searchWord.toLowerCase()) ||
                                PinYinCodeUtil.getPinYinHeadChar(model.mName).toLowerCase().contains(searchWord.toLowerCase())) {
                            searchList.add(model);
                        }
                    }
                    mAdapter.setNewData(searchList);
                    // When nothing matches, the adapter shows its empty view, and the add button
                    // is relabelled with the typed word so it can be added directly.
                    if (searchList.isEmpty()) {
                        mAddColorTextBtn.setText("新增\"" + searchWord + "\"");
                    }
                }
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<ItemModel> beans = mAdapter.getData();
                // Position indexes the adapter's current, possibly filtered, data rather than
                // itemBeans.
                if (position < beans.size()) {
                    ItemModel itemModel = beans.get(position);
                    itemModel.mIsChecked = !itemModel.mIsChecked;
                    // Only the icon's selected state is updated in place, so the row is not
                    // rebound; the view is null when the row is off-screen, and the next bind
                    // picks up the flag instead.
                    ImageView imageView = (ImageView) adapter.getViewByPosition(position, R.id.iv_icon);
                    if (imageView != null) {
                        imageView.setSelected(itemModel.mIsChecked);
                    }
                    // The count comes from itemBeans, so rows hidden by the filter still count.
                    // The cast on the next line assumes the host is a BaseActivity.
                    calculateSelectQty();
                    ((BaseActivity) activity).hideIme(mHandleLayout.getWindowToken());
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                mHandleLayout.setVisibility(View.GONE);
                mSearchLayout.setVisibility(View.VISIBLE);
                ((BaseActivity) activity).showIme(mSearchEdit);
                break;
            case R.id.btn_cancel_search:
                // Clearing the text fires the watcher, which restores the full list before the
                // search bar hides.
                mSearchEdit.setText("");
                mHandleLayout.setVisibility(View.VISIBLE);
                mSearchLayout.setVisibility(View.GONE);
                ((BaseActivity) activity).hideIme(mHandleLayout.getWindowToken());
                break;
            case R.id.view_top:
            case R.id.btn_cancel:
                mSearchEdit.setText("");
                dismiss();
                break;
            case R.id.btn_commit:
                // The selection is gathered from the full list, so hidden checked rows are
                // submitted too. The dialog is dismissed even without a listener, but only when at
                // least one color is checked.
                ArrayList<ItemModel> models = getSelectModels();
                if (!models.isEmpty()) {
                    if (onCommitListener != null) {
                        onCommitListener.onCommit(models, "commit");
                    }
                    mSearchEdit.setText("");
                    dismiss();
                } else {
                    ToastUtil.getInstance().showToast("请至少选择一种颜色");
                }
                break;
            case R.id.tv_add_color:
                // The search query itself becomes the new color name. It is passed to the listener
                // untrimmed, and the dialog stays open.
                String newColors = mSearchEdit.getText().toString();
                if (StringUtil.isEmpty(newColors)) return;
                if (itemBeans != null) {
                    for (ItemModel model : itemBeans) {
                        // Duplicate check trims both sides but is case-sensitive, unlike the size
                        // popup. Items without a name are skipped.
                        if (model.mName != null && model.mName.trim().equals(newColors.trim())) {
                            ToastUtil.getInstance().showToast(newColors.trim() + "已存在");
                            return;
                        }
                    }
                }
                if (onCommitListener != null) {
                    onCommitListener.onCommit(newColors, "addColor");
                }
                break;
            case R.id.btn_add:
                showAddDialog();
                break;
        }
    }

    /**
     * Replaces both the source list and the adapter data, then recomputes the commit label. The
     * search text is left as it is.
     */
    public void setItemBeans(ArrayList<ItemModel> itemBeans) {
        this.itemBeans = itemBeans;
        if (mAdapter != null) {
            mAdapter.setNewData(itemBeans);
            calculateSelectQty();
        }
    }

    /**
     * Clears every flag, then checks each item whose name equals an entry in models, copying that
     * entry's pic. For example, with items A, B, C and models [B], only B ends up checked. A null
     * or empty models list just clears all selections. Entries in models need a non-null mName.
     */
    public void setSelectedModels(ArrayList<ItemModel> models) {
        if (itemBeans != null) {
            for (ItemModel itemModel : itemBeans) {
                itemModel.mIsChecked = false;
                if (models == null || models.isEmpty()) continue;
                for (ItemModel model : models) {
                    if (model.mName.equals(itemModel.mName)) {
                        itemModel.mIsChecked = true;
                        itemModel.pic = model.pic;
                        break;
                    }
                }
            }
        }
        if (mAdapter != null) {
            // The flags changed outside the adapter, so every row has to be rebound.
            mAdapter.notifyDataSetChanged();
            calculateSelectQty();
        }
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    private ArrayList<ItemModel> getSelectModels() {
        ArrayList<ItemModel> models = new ArrayList<>();
        if (itemBeans != null) {
            for (ItemModel itemModel : itemBeans) {
                if (itemModel.mIsChecked) {
                    models.add(itemModel);
                }
            }
        }
        return models;
    }

    private void calculateSelectQty() {
        int num = 0;
        if (itemBeans != null) {
            for (ItemModel itemModel : itemBeans) {
                if (itemModel.mIsChecked) {
                    num++;
                }
            }
        }
        // With 0 checked the label reads "确认". With 3 checked it reads "已选3个颜色".
        mCommitBtn.setText(num == 0 ? "确认" : "已选" + num + "个颜色");
    }

    private void showAddDialog() {
        // The confirm callback gets the dialog's input field through the clicked view's tag. The
        // same duplicate check as the search path runs before the untrimmed name is sent with
        // "addColor".
        JhtDialog fullJhtDialog = new JhtDialog(activity).setType(JhtDialog.TYPE.INPUT_TEXT).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) v.getTag();
                String colorName = editText.getText().toString();
                ((BaseActivity) activity).hideInputSoft(editText);
                if (StringUtil.isEmpty(colorName)) return;
                if (itemBeans != null) {
                    for (ItemModel model : itemBeans) {
                        if (model.mName != null && model.mName.trim().equals(colorName.trim())) {
                            ToastUtil.getInstance().showToast(colorName.trim() + "已存在");
                            return;
                        }
                    }
                }
                if (onCommitListener != null) {
                    onCommitListener.onCommit(colorName, "addColor");
                }
            }
        })
                .setTitle("添加颜色")
                .setHint("请输入新的颜色名称");
        // Input is limited to 32 characters.
        fullJhtDialog.getInputEdit().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        fullJhtDialog.showIme(JhtDialog.INPUT_TYPE.TEXT);
    }

    /**
     * Walks down the ContextWrapper chain until it finds an Activity. It returns null for a null
     * context or for a non-wrapper context that is not an Activity.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }
}
