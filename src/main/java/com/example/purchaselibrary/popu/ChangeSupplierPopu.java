/*
 * Lets the user pick a single supplier from a list split into a left column of groups and a right
 * column of suppliers, plus a search mode that filters by name. initDatas builds a
 * group-to-suppliers map once. Group taps, the search box and its focus changes then swap which
 * list the supplier adapter shows. Selection is held both in each SupplierModel's isSelected flag
 * and in the adapter's last selected position, and clearSupplierSelected resets both. The commit
 * button passes the supplier at the stored position to the OnCommitListener.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.SupplierAdapter;
import com.example.purchaselibrary.adapter.ZoneAdapter;
import com.example.purchaselibrary.model.OnCommitListener;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChangeSupplierPopu extends BasePopu implements View.OnClickListener {

    private TextView mTitleText;
    private View mSearchBtn;
    private View mClosePopuBtn;
    private RecyclerView mLeftRecyclerView;
    private RecyclerView mRightRecyclerView;
    private ZoneAdapter mZoneAdapter;
    private SupplierAdapter mSupplierAdapter;
    private View mSearchLayout;
    private View mCancelSearchBtn;
    private EditText mSearchEdit;
    private View mEmptyView;
    /**
     * Group names in display order; index 0 is always the fixed catch-all entry, so zone position
     * 0 shows every supplier.
     */
    private ArrayList<String> mAllGroup;
    /**
     * Maps each group name to its suppliers; the catch-all key maps to the same list object as
     * mAllSuppliers, not a copy.
     */
    private Map<String, List<SupplierModel>> mAllGroupSuppliers;
    /**
     * The full list given to the constructor; search and clearing selection always walk this list,
     * not the one on screen.
     */
    List<SupplierModel> mAllSuppliers;
    OnCommitListener onCommitListener;

    public ChangeSupplierPopu(Activity activity, int inputMode, List<SupplierModel> suppliers) {
        super(activity, inputMode);
        mAllSuppliers = suppliers;
        initDatas();
    }

    /**
     * Builds the groups in one pass and needs the adapters made in initView to exist already.
     * Example: A (group "x"), B (no group) and C (group "x") give groups [catch-all, "x"] with "x"
     * mapped to [A, C]; B is reachable only through the catch-all.
     */
    private void initDatas() {
        mAllGroup = new ArrayList<>();
        mAllGroup.add("全部供应商");
        mAllGroupSuppliers = new HashMap();
        mAllGroupSuppliers.put("全部供应商", mAllSuppliers);
        for (SupplierModel supplier : mAllSuppliers) {
            String group = supplier.group;
            if (StringUtil.isEmpty(group)) {
                continue;
            }
            List<SupplierModel> arrays;
            // Checking the list rather than the map keeps groups in first-seen order for the left
            // column.
            if (!mAllGroup.contains(group)) {
                mAllGroup.add(group);
                arrays = new ArrayList<>();
                mAllGroupSuppliers.put(group, arrays);
            } else {
                arrays = mAllGroupSuppliers.get(group);
            }
            arrays.add(supplier);
        }
        mZoneAdapter.setNewData(mAllGroup);
        mSupplierAdapter.setNewData(mAllSuppliers);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_change_supplier;
    }

    @Override
    protected void initView() {

        mLeftRecyclerView = findViewById(R.id.rv_left);
        mLeftRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mZoneAdapter = new ZoneAdapter();
        mZoneAdapter.bindToRecyclerView(mLeftRecyclerView);

        mTitleText = ((TextView) findViewById(R.id.tv_title));

        mRightRecyclerView = findViewById(R.id.rv_right);
        mRightRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mSupplierAdapter = new SupplierAdapter();
        mSupplierAdapter.bindToRecyclerView(mRightRecyclerView);

        mEmptyView = LayoutInflater.from(activity).inflate(R.layout.layout_search_empty, null);
        mEmptyView.setVisibility(View.INVISIBLE);
        mSupplierAdapter.setEmptyView(mEmptyView);

        mSearchBtn = findViewById(R.id.btn_search);
        mClosePopuBtn = findViewById(R.id.btn_close);
        mCancelSearchBtn = findViewById(R.id.btn_cancel_search);
        mSearchLayout = findViewById(R.id.layout_search);
        mSearchEdit = findViewById(R.id.ed_search);
        initListener();
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    private void initListener() {
        mSearchBtn.setOnClickListener(this);
        mClosePopuBtn.setOnClickListener(this);
        mCancelSearchBtn.setOnClickListener(this);

        mZoneAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the group that is already selected returns early, so the supplier list
                // and its selection are kept.
                int lastPosition = mZoneAdapter.getLastSelectedPosition();
                if (lastPosition == position)
                    return;
                mZoneAdapter.setLastSelectedPosition(position);
                // Both the old and the new row are refreshed so the highlight moves between them.
                mZoneAdapter.notifyItemChanged(lastPosition);
                mZoneAdapter.notifyItemChanged(position);

                int lastSupplierSelectedPosition = mSupplierAdapter.getLastSelectedPosition();
                if (lastSupplierSelectedPosition > -1){
                    mSupplierAdapter.getData().get(lastSupplierSelectedPosition).isSelected = false;
                }

                String groupName = mZoneAdapter.getData().get(position);
                // The new list makes the old selected index meaningless, so it is reset to -1 and
                // the list scrolls back to the top.
                mSupplierAdapter.setNewData(mAllGroupSuppliers.get(groupName));
                mSupplierAdapter.setLastSelectedPosition(-1);
                mRightRecyclerView.scrollToPosition(0);
            }
        });

        mSupplierAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Single selection: all flags are cleared before the tapped supplier is marked,
                // and its position is stored for the commit button.
                clearSupplierSelected();
                mSupplierAdapter.getData().get(position).isSelected = true;
                mSupplierAdapter.notifyItemChanged(position);
                mSupplierAdapter.setLastSelectedPosition(position);
                hideSoft(mSearchEdit);
            }
        });

        // Any dismissal of the popup also fades out the search bar.
        getmEasyPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideSearchLayout();
            }
        });

        // Gaining focus hides the group column and, if the box is empty, clears the supplier list
        // until the user types. Losing focus clears the text and restores the suppliers of the
        // currently selected group.
        mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                clearSupplierSelected();
                mLeftRecyclerView.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                if (hasFocus) {
                    if (mSearchEdit.getText().toString().equals("")) {
                        mSupplierAdapter.setNewData(null);
                    }
                } else {
                    // Clearing the text fires afterTextChanged, which runs doSearch with an empty
                    // key before the next line restores the group's list.
                    mSearchEdit.setText("");
                    mSupplierAdapter.setNewData( mAllGroupSuppliers.get(mZoneAdapter.getData().get(mZoneAdapter.getLastSelectedPosition())));
                }
            }
        });

        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the search over the full supplier list.
                doSearch(mSearchEdit.getText().toString());
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSupplierSelected();
                dismiss();
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit reads the stored position, not the flags, so that position must match the
                // list currently shown.
                int lastSupplierSelectedPosition = mSupplierAdapter.getLastSelectedPosition();
                if (lastSupplierSelectedPosition > -1) {
                    SupplierModel supplier = mSupplierAdapter.getData().get(lastSupplierSelectedPosition);
                    // Selection is cleared only when a listener is set; with no listener the tap
                    // changes nothing and the choice stays.
                    if (onCommitListener != null) {
                        onCommitListener.onCommit(supplier);
                        clearSupplierSelected();
                    }
                } else {
                    ToastUtil.getInstance().showToast("请选择供应商");
                }
            }
        });
        // Any touch on the supplier list hides the keyboard; returning false lets the list still
        // scroll and handle its own clicks.
        mRightRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoft(mSearchEdit);
                return false;
            }
        });
    }

    /**
     * Flags are cleared across all suppliers because group and search lists hold the same
     * SupplierModel objects.
     */
    private void clearSupplierSelected(){
        for (SupplierModel supplier : mAllSuppliers) {
            supplier.isSelected = false;
        }
        mSupplierAdapter.notifyDataSetChanged();
        mSupplierAdapter.setLastSelectedPosition(-1);
    }

    /**
     * An empty key shows no rows and keeps the empty view hidden, so a blank box is not shown as
     * "no results".
     */
    private void doSearch(String key) {
        if (StringUtil.isEmpty(key)) {
            mSupplierAdapter.setNewData(null);
            mEmptyView.setVisibility(View.INVISIBLE);
            return;
        }
        ArrayList<SupplierModel> searchResultArrays = new ArrayList<>();
        for (SupplierModel supplier : mAllSuppliers) {
            // Case-sensitive substring match: key "ab" matches "Tab" but not "AB".
            if (supplier.name.contains(key)) {
                searchResultArrays.add(supplier);
            }
        }
        clearSupplierSelected();
        mSupplierAdapter.setNewData(searchResultArrays);
        // The empty view is made visible only when a non-empty key matches nothing. It is hidden
        // again only when the key becomes empty.
        if (searchResultArrays.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the three header buttons by view identity; closing also drops any selection
        // first.
        if (v == mClosePopuBtn) {
            clearSupplierSelected();
            getmEasyPopup().dismiss();
        } else if (v == mSearchBtn) {
            showSearchLayout();
        } else if (v == mCancelSearchBtn) {
            hideSearchLayout();
        }
    }

    private void showSearchLayout(){
        mSearchLayout.setVisibility(View.VISIBLE);
        // The bar is made visible before it fades in over 300 ms, and the keyboard opens on the
        // search field.
        Animator.alpha(mSearchLayout,0,1,300);
        ((BaseActivity)activity).showIme(mSearchEdit);
    }

    private void hideSearchLayout(){
        // The bar is set to GONE and the keyboard hidden only when the 300 ms fade-out ends, so
        // the bar stays on screen during the fade.
        Animator.alpha(mSearchLayout,1,0,300).addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mSearchLayout.setVisibility(View.GONE);
                ((BaseActivity)activity).hideIme2();
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }
        });
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoft(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.getApplicationContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
