/*
 * Shows a drop-down popup of checkable rows, optionally narrowed by a search box, and reports the
 * chosen rows to OnCommitListener together with the flag string. setModels keeps a copied snapshot
 * in paymentModels and the live list in workingModels. The adapter shows either workingModels or a
 * filtered subset of it, and row clicks flip isChecked on those shared objects. Commit sends the
 * checked rows the adapter currently holds, while reset sends a list chosen by defaultCheckArray
 * and needResetAll. Both buttons dismiss the popup after notifying the listener, and initView must
 * run before setShowSearch or clearEditText.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.jht.basemodule.widget.maxheight.MaxHeightRecyclerView;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.adapter.MulCheckAdapter;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;

import java.util.ArrayList;
import java.util.List;

public class MulCheckPopu extends BasePopu {
    private MulCheckAdapter mAdapter;
    private MaxHeightRecyclerView mRecyclerView;
    private View mResetBtn;
    private View mCommitBtn;

    /**
     * Copies of the rows given to setModels; the reset branch for needResetAll false reports the
     * rows checked here and rebuilds the list from them.
     */
    private List<MulCheckModel> paymentModels;
    /**
     * The full list whose rows the user toggles. Search filters from this list.
     */
    private List<MulCheckModel> workingModels;
    OnCommitListener onCommitListener;
    private EditText mSearchEdit;
    private FloatTextWatcher searchWatcher;

    /**
     * Passed back unchanged as the second argument of every onCommit call.
     */
    private String flag = "支付方式";
    private boolean showSearch = false;
    public ArrayList<String> defaultCheckArray;
    /**
     * Read only when defaultCheckArray is null: true unchecks every shown row on reset, and false
     * restores the setModels snapshot.
     */
    private boolean needResetAll = true;

    public MulCheckPopu(Activity activity) {
        super(activity);
    }

    public MulCheckPopu(Activity activity, int mode) {
        super(activity, mode);
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }

    public void setNeedResetAll(boolean needResetAll) {
        this.needResetAll = needResetAll;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.midm_popu_mul_check;
    }

    public void setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
        // Shows or hides the search field's parent container; mSearchEdit is set in initView, so
        // calling this earlier throws.
        ViewGroup searchParent = (ViewGroup) mSearchEdit.getParent();
        searchParent.setVisibility(showSearch ? View.VISIBLE : View.GONE);
        initSearchEt();
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        mAdapter = new MulCheckAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        mResetBtn = findViewById(R.id.btn_reset);
        mCommitBtn = findViewById(R.id.btn_commit);

        mSearchEdit = findViewById(R.id.ed_search);
        initListener();
    }

    private void initListener(){

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            List<MulCheckModel> models = mAdapter.getData();
            // Ignores clicks whose position is -1 or beyond the end of the adapter's current list.
            if (models == null || position <= -1 || position >= models.size()) return;
            MulCheckModel model = models.get(position);
            model.isChecked = !model.isChecked;
            mAdapter.notifyItemChanged(position);
        });

        mResetBtn.setOnClickListener(v -> {
            List<MulCheckModel> result = new ArrayList<>();
            mAdapter.notifyDataSetChanged();
            // When defaults are given, each row the adapter currently holds is checked exactly
            // when its text appears in defaultCheckArray, so a filtered list resets only the
            // visible rows, and result gets those rows.
            if (defaultCheckArray != null ){
                List<MulCheckModel> models = mAdapter.getData();
                if (models != null && models.size() > 0) {
                    for (MulCheckModel model:models){
                        model.isChecked = defaultCheckArray != null && defaultCheckArray.contains(model.text);
                        if (model.isChecked) {
                            result.add(model);
                        }
                    }
                }
            } else if (!needResetAll){
                // Reports the rows that were checked when setModels ran, then replaces
                // workingModels with fresh copies made by a JSON round trip, so later toggles
                // leave the snapshot untouched.
                for (MulCheckModel model : paymentModels) {
                    if (model.isChecked){
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        result.add(model);
                    }
                }
                workingModels = JSON.parseArray(JSON.toJSONString(paymentModels),MulCheckModel.class);
                mAdapter.setNewData(workingModels);
            } else {
                // Unchecks every row the adapter holds; result stays empty, so the listener
                // receives an empty list.
                List<MulCheckModel> models = mAdapter.getData();
                if (models != null && models.size() > 0) {
                    for (MulCheckModel model : models) {
                        model.isChecked = false;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
            if (onCommitListener != null) {
                onCommitListener.onCommit(result, flag);
            }
            mEasyPopup.dismiss();
        });
        mCommitBtn.setOnClickListener(v -> {
            List<MulCheckModel> result = new ArrayList<>();

            // Collects from the adapter's current data, so while a search filter is active only
            // checked rows that match are committed.
            List<MulCheckModel> models = mAdapter.getData();
            if (models != null && models.size() > 0){
                for (MulCheckModel model:models){
                    if (model.isChecked) {
                        result.add(model);
                    }
                }
            }
            if (onCommitListener != null) {
                onCommitListener.onCommit(result, flag);
            }
            mEasyPopup.dismiss();
        });
        initSearchEt();
        setOnDismissListener(() -> {
        });
    }

    private void initSearchEt() {
        if (showSearch){
            // Built only while search is shown; the other branch detaches a watcher built earlier.
            searchWatcher = new FloatTextWatcher(30,30) {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    String text = mSearchEdit.getText().toString();
                    if (text.isEmpty()) {
                        // An empty query shows the full working list, keeping earlier toggles.
                        mAdapter.setNewData(workingModels);
                    } else {
                        List<MulCheckModel> models = new ArrayList<>();
                        for (MulCheckModel model : workingModels) {
                            // Case-sensitive substring match of the whole query against the row
                            // text.
                            if (model.text.contains(text)) {
                                models.add(model);
                            }
                        }
                        mAdapter.setNewData(models);
                    }
                }
            };
            mSearchEdit.addTextChangedListener(searchWatcher);
        } else if (searchWatcher != null){
            mSearchEdit.removeTextChangedListener(searchWatcher);
        }
    }

    public void clearEditText(){
        mSearchEdit.setText("");
    }

    /**
     * paymentModels gets copies, but the adapter gets the caller's list. Toggles before a reset
     * therefore change the caller's objects. Throws if models is null.
     */
    public void setModels(List<MulCheckModel> models){
        paymentModels = new ArrayList<>();
        for (MulCheckModel m:models){
            paymentModels.add(new MulCheckModel(m.text, m.data,m.isChecked));
        }
        workingModels = models;
        // Skips the adapter when initView has not created it yet.
        if (mAdapter!= null) {
            mAdapter.setNewData(models);
        }
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    @Override
    public void showAsDropDown(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Screen y coordinate of the anchor's bottom edge, where the drop-down starts.
        int y = anchor.getHeight() + location[1];
        // Called before ScreenUtil.height is read; its return value is unused.
        ScreenUtil.getInstance(activity);
        // Space below the anchor minus 88dp; for example, a 2000px screen with the anchor bottom
        // at 1500px and density 3 gives 2000 - 1500 - 264 = 236px.
        int h = ScreenUtil.height - y - ViewUtil.dp2px(activity ,88);
        // Caps the list height only when that space is under 300dp (900px at density 3); otherwise
        // the list keeps its existing maximum.
        if (h < ViewUtil.dp2px(activity ,300)) {
            mRecyclerView.setMaxHeight(h);
            mRecyclerView.invalidate();
        }
        super.showAsDropDown(anchor);
    }

    public void setDefaultCheckArray(ArrayList<String> defaultCheckArray) {
        this.defaultCheckArray = defaultCheckArray;
    }

    @Override
    protected int getAniId() {
        return 0;
    }
}
