/*
 * Screen that hosts a CustomerFragment and drives its search from a text field, a sort popup and a
 * filter popup. Each control calls the fragment's doSearch with the current lowercased text plus a
 * sort choice or a filter model, passing null for the other. The add button opens
 * AddSupplierActivity. The list reloads when that screen returns RESULT_OK with request code
 * 10012, or when an AddSupplierEvent arrives over EventBus. EventBus is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.model.AddSupplierEvent;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.midappfeaturesmodule.constant.CustomerSortEnum;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.fragment.CustomerFragment;
import com.tortarel.juhuotong.speed.ui.home.popu.CustomerFilterPopu;
import com.tortarel.juhuotong.speed.ui.home.popu.CustomerSortPopu;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

@Deprecated
public class CustomerListActivity extends BaseActivity {

    private CustomerFragment mSuppliersFragment;

    private EditText mSearchEdit;
    private TextView mSortText;

    CustomerSortPopu mSortPopu;

    private CustomerFilterPopu mFilterPopu;

    private View mFilterBtn;
    private View mAddBtn;

    private ImageView mSortArrowImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);
        initView();
        initListener();
        // Registered only after the views and fragment exist, because the event handler calls
        // straight into mSuppliersFragment.
        EventBus.getDefault().register(this);
    }

    private void initView(){
        mSearchEdit = findViewById(R.id.ed_search);
        mSortText = findViewById(R.id.tv_sort);
        mFilterBtn = findViewById(R.id.layout_filter);
        initTitleLayout("供应商管理");
        mSuppliersFragment = new CustomerFragment();
        mAddBtn = findViewById(R.id.btn_add);
        mAddBtn.setVisibility(View.VISIBLE);
        mSortArrowImg = findViewById(R.id.iv_arrow_sort);
        // commitNow attaches the fragment synchronously, so the popups can ask it for its recycler
        // view and models later. Allowing state loss avoids an exception if state was already
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl,mSuppliersFragment).commitNowAllowingStateLoss();
    }

    private void initListener(){
        // Every text change reruns the search with the lowercased query, passing null for both
        // sort and filter.
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(50, 50){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mSuppliersFragment.doSearch(mSearchEdit.getText().toString().toLowerCase(), null,null);
            }
        });

        mSortText.setOnClickListener(v -> {
            showSortPopu();
        });

        mFilterBtn.setOnClickListener(v -> {
            showFilterPopu();
        });

        mAddBtn.setOnClickListener(v -> {
            AddSupplierActivity.startActivityForResult(CustomerListActivity.this);
        });
    }

    private void showSortPopu(){
        // The popup and its listener are built once and reused; later opens only reattach the dim
        // view and refresh the shown order.
        if(mSortPopu == null){
            mSortPopu = new CustomerSortPopu(this);
            mSortPopu.setOnSortCheckedListener(((customerSortEnum, m) -> {
                mSortText.setText(customerSortEnum.tag);
                mSuppliersFragment.doSearch(mSearchEdit.getText().toString().toLowerCase(),
                        customerSortEnum,null);
                // The arrow icon is read back from the fragment's sort state after the search, not
                // from the chosen value.
                setArrowImg();
            }));
        }
        mSortPopu.addDimView(mSuppliersFragment.getmRecyclerView());
        mSortPopu.showAsDropDown(mSortText);
        // Set after showing so the popup marks the fragment's current sort.
        mSortPopu.setOrderBy(mSuppliersFragment.getmSortEnum(),false);
    }

    private void showFilterPopu(){
        // Created lazily once, like the sort popup, with a listener that searches with the
        // committed filter model and no sort.
        if(mFilterPopu == null){
            mFilterPopu = new CustomerFilterPopu(CustomerListActivity.this);
            mFilterPopu.setOnFilterCommitListener(m ->{
                mSuppliersFragment.doSearch(mSearchEdit.getText().toString().toLowerCase(),
                        null,m);
            });
        }
        mFilterPopu.addDimView(mSuppliersFragment.getmRecyclerView());
        // Rebinds the fragment's filter model on every open, so the popup starts from the
        // fragment's current filter state.
        mFilterPopu.bindData(mSuppliersFragment.getmFilterModel());
        mFilterPopu.setIsDrpList(false);
        // Anchored under the sort text, the same place as the sort popup.
        mFilterPopu.showAsDropDown(mSortText);
    }

    private void setArrowImg(){
        CustomerSortEnum sortEnum = mSuppliersFragment.getmSortEnum();
        mSortArrowImg.setImageResource(sortEnum.resId);
    }

    /**
     * Delivered on the main thread, so the fragment can reload its list and update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddSupplierEvent event) {
        mSuppliersFragment.getSupplierList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.tag("123===").d("CustomerListActivity=======onActivityResult");
        // Any result other than RESULT_OK, such as a cancelled add, leaves the list as it is.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        // request code used when starting AddSupplierActivity
        if (requestCode == 10012) {
            mSuppliersFragment.getSupplierList();
        }
    }
}
