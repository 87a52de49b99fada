/*
 * Keyword search popup over three fixed lists of suppliers, style numbers and applicants. Every
 * text change runs doSerach, which filters the entries within reach, shows or hides each section,
 * and hands the matches and the key to that section's KeySearchAdapter. Each section starts
 * limited to its first three entries, and its expand button sets a show-all flag and reruns the
 * search with the current text. The flags are only ever set to true here, so an expanded section
 * stays expanded for the rest of the popup's life.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.KeySearchAdapter;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;

import java.util.ArrayList;
import java.util.List;

public class SuggestKeySearchPopu extends BasePopu implements View.OnClickListener {

    private View mCancelBtn;
    private EditText mSearchEdit;
    private View mSupplierLayout;
    private View mIIdLayout;
    private View mUserLayout;
    private View mExpandedSupplierBtn;          //展开更多供应商
    private View mExpandIIdBtn;                //展开更多款号
    private View mExpandedUserBtn;               //展开更多申请人
    private RecyclerView mSupplierRecyclerView;
    private RecyclerView mIIdRecyclerView;
    private RecyclerView mUserRecyclerView;
    private KeySearchAdapter mSupplierAdapter;
    private KeySearchAdapter mIIdAdapter;
    private KeySearchAdapter mUserAdapter;
    /**
     * Becomes true once the matching expand button is clicked, widening that section's search from
     * the first 3 entries to all of them.
     */
    private boolean mShowAllSupplier;
    private boolean mShowAllIId;
    private boolean mShowAllUser;
    /**
     * Replaced by new lists on each non-empty search, and the adapters receive these new
     * instances.
     */
    private List<String> mSupplierList = new ArrayList<>();
    private List<String> mIIdList = new ArrayList<>();
    private List<String> mUserList = new ArrayList<>();

    public SuggestKeySearchPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_suggest_key_search;
    }

    @Override
    protected void initView() {
        mCancelBtn = findViewById(R.id.btn_cancel);
        mSearchEdit = (EditText) findViewById(R.id.ed_search);
        mSupplierLayout = findViewById(R.id.layout_supplier);
        mIIdLayout = findViewById(R.id.layout_i_id);
        mUserLayout = findViewById(R.id.layout_user);
        mExpandedSupplierBtn = findViewById(R.id.layout_expand_supplier);
        mExpandIIdBtn = findViewById(R.id.layout_expand_i_id);
        mExpandedUserBtn = findViewById(R.id.layout_expand_user);
        mSupplierRecyclerView = (RecyclerView) findViewById(R.id.rv_supplier);
        mIIdRecyclerView = (RecyclerView) findViewById(R.id.rv_i_id);
        mUserRecyclerView = (RecyclerView) findViewById(R.id.rv_user);

        // Each RecyclerView gets its own vertical LinearLayoutManager and its own adapter, so the
        // three sections update independently.
        mSupplierRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mIIdRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mUserRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        mSupplierAdapter = new KeySearchAdapter();
        mIIdAdapter = new KeySearchAdapter();
        mUserAdapter = new KeySearchAdapter();

        mSupplierAdapter.bindToRecyclerView(mSupplierRecyclerView);
        mIIdAdapter.bindToRecyclerView(mIIdRecyclerView);
        mUserAdapter.bindToRecyclerView(mUserRecyclerView);

        // Listeners are attached only after every view and adapter exists, because any text change
        // calls into all three adapters.
        initListener();

    }

    private void initListener() {
        mCancelBtn.setOnClickListener(this);
        mExpandedSupplierBtn.setOnClickListener(this);
        mExpandIIdBtn.setOnClickListener(this);
        mExpandedUserBtn.setOnClickListener(this);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable ss) {
                // Reads the field rather than the Editable, which holds the same text; this runs
                // after every edit, including deleting down to an empty field.
                doSerach(mSearchEdit.getText().toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mCancelBtn) {
            mEasyPopup.dismiss();
        } else if (v == mExpandedSupplierBtn) {
            // The flag must be set before the search so the wider range is used, and the button is
            // hidden afterwards because doSerach only ever shows it.
            mShowAllSupplier = true;
            doSerach(mSearchEdit.getText().toString());
            mExpandedSupplierBtn.setVisibility(View.GONE);
        } else if (v == mExpandIIdBtn) {
            mShowAllIId = true;
            doSerach(mSearchEdit.getText().toString());
            mExpandIIdBtn.setVisibility(View.GONE);
        } else if (v == mExpandedUserBtn) {
            mShowAllUser = true;
            doSerach(mSearchEdit.getText().toString());
            mExpandedUserBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    public interface OnSortCheckedListener {
    }

    OnSortCheckedListener onSortCheckedListener;

    public void setOnSortCheckedListener(OnSortCheckedListener onSortCheckedListener) {
        this.onSortCheckedListener = onSortCheckedListener;
    }

    private void bindData() {
        String[] supplierArray = new String[]{"第一公司", "第二公司", "第三公司", "第四公司", "第五公司", "第6公司", "第7公司", "第8公司"};
        String[] iIdArray = new String[]{"款号1", "款号2", "款号3", "款号4", "款号5", "款号6", "款号7"};
        String[] userArray = new String[]{"员工1", "员工2", "员工3", "员工4", "员工5", "员工6", "员工7"};

        mSupplierList = new ArrayList<>();
        mIIdList = new ArrayList<>();
        mUserList = new ArrayList<>();
        for (int i = 0; i < (mShowAllSupplier ? 8 : 3); i++) {
            mSupplierList.add(supplierArray[i]);
        }
        for (int i = 0; i < (mShowAllIId ? 7 : 3); i++) {
            mIIdList.add(iIdArray[i]);
        }
        for (int i = 0; i < (mShowAllUser ? 7 : 3); i++) {
            mUserList.add(userArray[i]);
        }

        mSupplierAdapter.setNewData(mSupplierList);
        mIIdAdapter.setNewData(mIIdList);
        mUserAdapter.setNewData(mUserList);
    }

    /**
     * Rebuilds the three lists from scratch on each call, so results never pile up across
     * keystrokes.
     */
    private void doSerach(String key) {
        // An empty key clears all three adapters and hides the expand buttons, but leaves each
        // section layout as the last search set it, and the adapters keep their previous keyword.
        if (StringUtil.isEmpty(key)) {
            mSupplierAdapter.setNewData(null);
            mIIdAdapter.setNewData(null);
            mUserAdapter.setNewData(null);
            mExpandedSupplierBtn.setVisibility(View.GONE);
            mExpandIIdBtn.setVisibility(View.GONE);
            mExpandedUserBtn.setVisibility(View.GONE);
            return;
        }
        String[] supplierArray = new String[]{"第一公司", "第二公司", "第三公司", "第四公司", "第五公司", "第6公司", "第7公司", "第8公司"};
        String[] iIdArray = new String[]{"款号1", "款号2", "款号3", "款号4", "款号5", "款号6", "款号7"};
        String[] userArray = new String[]{"员工1", "员工2", "员工3", "员工4", "员工5", "员工6", "员工7"};
        mSupplierList = new ArrayList<>();
        mIIdList = new ArrayList<>();
        mUserList = new ArrayList<>();
        // Until a section is expanded only its first 3 entries are tested, with case-sensitive
        // substring matching; the key "6", for example, finds no style number before expanding,
        // even though 款号6 exists, and so hides that section.
        for (int i = 0; i < (mShowAllSupplier ? 8 : 3); i++) {
            String name = supplierArray[i];
            if (name.contains(key))
                mSupplierList.add(name);
        }
        for (int i = 0; i < (mShowAllIId ? 7 : 3); i++) {
            String name = iIdArray[i];
            if (name.contains(key))
                mIIdList.add(name);
        }
        for (int i = 0; i < (mShowAllUser ? 7 : 3); i++) {
            String name = userArray[i];
            if (name.contains(key))
                mUserList.add(name);
        }
        // A section with no matches has its whole layout hidden.
        mSupplierLayout.setVisibility(mSupplierList.size() > 0 ? View.VISIBLE : View.GONE);
        mIIdLayout.setVisibility(mIIdList.size() > 0 ? View.VISIBLE : View.GONE);
        mUserLayout.setVisibility(mUserList.size() > 0 ? View.VISIBLE : View.GONE);

        // The expand button is shown when all 3 visible entries match, and it is never hidden here
        // again. For example, the key "第" matches 3 suppliers and shows the button.
        if (!mShowAllSupplier && mSupplierList.size() >= 3)
            mExpandedSupplierBtn.setVisibility(View.VISIBLE);
        if (!mShowAllIId && mIIdList.size() >= 3)
            mExpandIIdBtn.setVisibility(View.VISIBLE);
        if (!mShowAllUser && mUserList.size() >= 3)
            mExpandedUserBtn.setVisibility(View.VISIBLE);

        // Keywords are set before the new lists are handed over; keep this order if an adapter
        // reads its keyword while binding rows.
        mSupplierAdapter.setKeyWord(key);
        mIIdAdapter.setKeyWord(key);
        mUserAdapter.setKeyWord(key);

        mSupplierAdapter.setNewData(mSupplierList);
        mIIdAdapter.setNewData(mIIdList);
        mUserAdapter.setNewData(mUserList);
    }
}
