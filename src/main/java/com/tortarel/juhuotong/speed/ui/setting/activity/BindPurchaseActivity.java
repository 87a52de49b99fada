/*
 * Lists a user's customers and lets a manager bind or unbind them one at a time, in batches, or
 * all at once. getDrpList loads pages from CustomerApi, applies the bind-status filter, and fills
 * mAllData and the adapter. Once the whole unfiltered list arrives in one load with no search
 * text, search and filtering switch to the local doSearch. Selection lives in each row's
 * isSelected flag and is counted over mAllData. dismissBottomBtns records the batch mode in the
 * adapter, and the select-all handler and later page loads read that mode back.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.model.PageModel;
import com.tortarel.jht.basemodule.model.ResponseModel;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.CommonUtils;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopup;
import com.tortarel.jht.midappfeaturesmodule.model.model.BubblePopupModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.setting.adapter.BindPurchaseAdapter;
import com.tortarel.juhuotong.speed.ui.setting.model.bean.BindPurchaserEnum;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BindPurchaseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 绑定采购商页面
     */
    private RecyclerView mRecyclerView;
    private BindPurchaseAdapter mAdapter;
    /**
     * Rows from the latest refresh. doSearch filters from this list, and getSelectedItem counts
     * the selection from it.
     */
    private final List<DistributorModel> mAllData = new ArrayList<>();
    /**
     * init replaces both ids with the intent extras, so these "0" defaults do not last past
     * onCreate.
     */
    public String mUserId = "0";
    public String mUserCoId = "0";

    private Button mCancelBindBtn, mBindBtn;
    private EasyPopup mCancelpopu, mFilterPopu;
    /**
     * Page numbers start at 1. Load-more increments the page before the request, and a failed
     * load-more decrements it again.
     */
    private int mCurrentPager = 1;//当前页数
    /**
     * Adapter position of the row whose bound label was tapped. The unbind button in the shared
     * popup reads it at tap time.
     */
    private int mClickedPosition;
    private ImageView mRightText;
    private CheckBox mBindedBox, mUnBindedBox;
    private SmartRefreshLayout mSrl;
    private EditText mSearchEdit;
    private View mFilterLayout;
    /**
     * Total count from the server's page model, shown in the counter text.
     */
    private int mAllCount = 0;//全部数量
    private TextView mAllStrTv;
    private View mAllBtnLayout;
    /**
     * True sends search and filter changes to the server through getDrpList(true). False runs
     * doSearch over mAllData. Each successful load resets it.
     */
    private boolean mIsNeedSearchNet = true;//是否需要网络搜索
    /**
     * Holds "binded" and/or "unbind" from the filter popup. Empty, or both entries, means no
     * status filter.
     */
    private final ArrayList<String> mStatuArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_purchase);
        // Must run before initListener, because the listeners attach to views that init looks up.
        init();
        initListener();
        // The first load is a refresh, so it starts at page 1 with the count reset.
        getDrpList(true);
    }

    private void init() {
        initTitleLayout("绑定客户");
        mUserId = getIntent().getStringExtra("userId");
        mUserCoId = getIntent().getStringExtra("userCoId");
        mRightText = findViewById(R.id.btn_2);
        ViewEKt.setNewVisibility(mRightText, View.VISIBLE);
        mSrl = findViewById(R.id.srl);
        mSrl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getDrpList(true);
            }
        });
        mSrl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getDrpList(false);
            }
        });
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BindPurchaseAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerView.setVisibility(View.VISIBLE);
        mAdapter.setHeaderFooterEmpty(false, true);
        mAdapter.setEmptyView(R.layout.layout_empty);
        mAdapter.setFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));

        mCancelBindBtn = findViewById(R.id.btn_cancel_bind);
        mBindBtn = findViewById(R.id.btn_bind);
        mSearchEdit = findViewById(R.id.ed_search);
        mFilterLayout = findViewById(R.id.layout_filter);
        mAllBtnLayout = findViewById(R.id.layout_all);
        mAllStrTv = findViewById(R.id.all_str_tv);


    }

    private void initListener() {
        // Action 3 is EditorInfo.IME_ACTION_SEARCH, and only that action closes the keyboard. The
        // search itself runs for any editor action. Returning false keeps the default handling.
        mSearchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (3 == actionId) {
                CommonUtils.closeKeyboard(this, mSearchEdit);
            }
            if (mIsNeedSearchNet) {
                getDrpList(true);
            } else {
                doSearch(mSearchEdit.getText().toString());
            }
            return false;
        });

        mRightText.setOnClickListener(this);
        mCancelBindBtn.setOnClickListener(this);
        mBindBtn.setOnClickListener(this);
        mFilterLayout.setOnClickListener(this);
        mAllBtnLayout.setOnClickListener(this);


        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            //非管理员不能操作
            if (!isManagerRoloe()) return;
            int ix = view.getId();
            DistributorModel dm = mAdapter.getData().get(position);
            if (ix == R.id.iv_statu) {
                // The flag lives on the model, so a row keeps its selection when a search or
                // filter hides it and later shows it again.
                dm.isSelected = !dm.isSelected;
                view.setSelected(dm.isSelected);

                // Counts over mAllData, not just the rows the adapter shows.
                List<DistributorModel> selectedItems = getSelectedItem();
                // When the last selection is removed, the current search and filter are applied
                // again before the bottom bar is hidden.
                if (selectedItems.size() == 0) {
                    //如果是全选取消，需要恢复搜索
                    doSearch(mSearchEdit.getText().toString());

                    //没有选中任何数据
                    dismissBottomBtns(BindPurchaserEnum.NONE);
                } else if (selectedItems.size() == 1) {
                    // The first selected row sets the batch mode: a bound row gives cancel-bind
                    // and an unbound row gives bind. Later selections skip this branch because the
                    // size is above 1, so picking a bound row and then an unbound one keeps the
                    // unbind button.
                    dismissBottomBtns(selectedItems.get(0).isBind ? BindPurchaserEnum.LOTS_CANCEL_BIND : BindPurchaserEnum.LOTS_BIND);
                }
                refreshSelectTv();
            } else if (ix == R.id.layout_binded) {
                // Stored for the unbind popup, which is built once and reused for every row.
                mClickedPosition = position;
                showCancelPopu();
            } else if (ix == R.id.btn_bind) {
                // Passes the row position so only that row's bind state is updated on success.
                setBindPurchaser(true, Arrays.asList(dm.cusId), position);
            }
        });
    }

    /**
     * Marks select-all only when every row in the adapter is selected. With an empty adapter the
     * loop never runs, so it stays marked.
     */
    private void refreshAllSelectStatusUi() {
        boolean isAll = true;
        for (DistributorModel dm : mAdapter.getData()) {
            if (!dm.isSelected) {
                //其中有一个未被选中
                isAll = false;
                break;
            }
        }
        mAllBtnLayout.setSelected(isAll);
    }

    /**
     * 刷新选中个数UI
     */
    private void refreshSelectTv() {
        // The select-all state is worked out again first, so the checkbox follows manual toggles.
        refreshAllSelectStatusUi();
        List<DistributorModel> selectedItems = getSelectedItem();
        // With 35 customers on the server and 3 rows selected, this shows "共35 已选3".
        mAllStrTv.setText("共" + mAllCount + " " + "已选" + selectedItems.size());

    }

    @Override
    public void onClick(View view) {
        if (view == mRightText) {
            // The more menu needs manager rights. The filter and select-all controls do not check
            // this.
            if (!isManagerRoloe()) return;
            showDfMore();
        } else if (view == mCancelBindBtn || view == mBindBtn) {
            //非管理员不能操作
            if (!isManagerRoloe()) return;
            // Collected when the button is pressed. The confirm callback reads this captured list
            // rather than scanning again.
            List<DistributorModel> mSelectedList = getSelectedItem();
            if (mSelectedList.isEmpty()) {
                showToast("请至少选择一个采购商");
                return;
            }
            JhtDialog.showConfirm(this, view == mCancelBindBtn ? "确认批量解除绑定？" : "确认批量绑定？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> cusIds = new ArrayList<>();
                    for (DistributorModel dm : mSelectedList) {
                        cusIds.add(dm.cusId);
                    }
                    // The pressed button picks bind or unbind. Position -1 sends setBindPurchaser
                    // down its batch path.
                    setBindPurchaser(view == mBindBtn, cusIds, -1);
                }
            });

        } else if (view == mFilterLayout) {
            showFilterPopu();
        } else if (view == mAllBtnLayout) {
            // The new state is the opposite of the checkbox's current state.
            boolean isSelected = mAllBtnLayout.isSelected();
            boolean destIsSelected = !isSelected;
            List<DistributorModel> dms = mAdapter.getData();
            BindPurchaserEnum bpe = mAdapter.getmBindPurchaserEnum();
            for (DistributorModel dm : dms) {
                // Only rows that fit the current mode change: unbound rows in LOTS_BIND, bound
                // rows in LOTS_CANCEL_BIND. In NONE no row is touched.
                if ((bpe == BindPurchaserEnum.LOTS_BIND && !dm.isBind) || (bpe == BindPurchaserEnum.LOTS_CANCEL_BIND && dm.isBind)) {
                    dm.isSelected = destIsSelected;
                }
            }
            // Selecting redraws the list. Deselecting hides the bottom bar instead, which also
            // resets the adapter's mode to NONE.
            if (!isSelected) {
                mAdapter.notifyDataSetChanged();
            } else {
                //全部取消选中 取消底部操作按钮
                dismissBottomBtns(BindPurchaserEnum.NONE);
            }
            // On the deselect path dismissBottomBtns already cleared this, and false is written
            // again here.
            mAllBtnLayout.setSelected(destIsSelected);
        }
    }

    /**
     * 更多操作
     */
    private void showDfMore() {
        // The first menu entry switches between entering and leaving batch mode, depending on the
        // adapter's edit state.
        boolean isEditStatu = mAdapter.getIsEditStatu();
        ArrayList<BubblePopupModel> types = new ArrayList<>();
        if (isEditStatu) {
            types.add(new BubblePopupModel("取消"));
        } else {
            types.add(new BubblePopupModel("批量操作"));
        }
        types.add(new BubblePopupModel("全部绑定"));
        types.add(new BubblePopupModel("全部解绑"));


        BubblePopup bubblePopup = BubblePopup.createCustomView(this, types);
        bubblePopup.showAs(mRightText, 2, 4, 0, 0);
        bubblePopup.setItemClick(item -> {
            switch (item) {
                // Leaving batch mode clears every selection in mAllData and hides the bottom bar.
                case "取消":
                    //恢复到编辑之前状态
                    mAdapter.setEditStatu(false);
                    mAdapter.notifyDataSetChanged();
                    //全取消
                    List<DistributorModel> dfs = mAllData;
                    if (dfs != null) {
                        for (DistributorModel df : dfs) {
                            df.isSelected = false;
                        }
                        //没有选中任何数据
                        dismissBottomBtns(BindPurchaserEnum.NONE);
                    }
                    break;
                case "批量操作":
                    mAdapter.setEditStatu(true);
                    mAdapter.notifyDataSetChanged();
                    break;
                // Both "all" entries send a null id list, with the bind flag choosing the
                // direction.
                case "全部绑定":
                    netAllBind(true);
                    break;
                case "全部解绑":
                    netAllBind(false);
                    break;
            }
        });

    }

    /**
     * Returns true for managers. For everyone else it shows a toast and returns false, so callers
     * only need to return early.
     */
    private boolean isManagerRoloe() {
        if (!UserInfoManager.getIsManager()) {
            showToast("非管理员，不能操作");
            return false;
        }
        return true;
    }

    /**
     * 自己搜索
     *
     * @param searchStr 搜索字符串
     */
    private void doSearch(String searchStr) {
        // Empty search text keeps all rows, or only the rows matching a single status filter.
        // Non-empty text also requires a name match.
        if (mAllData == null) return;
        if (StringUtil.isEmpty(searchStr)) {
            // No filter, or both statuses checked, shows mAllData as it is.
            if (mStatuArray.isEmpty() || mStatuArray.size() == 2) {
                mAdapter.setNewData(mAllData);
            } else {
                //查询全部
                List<DistributorModel> newData = new ArrayList<>();
                for (DistributorModel dm : mAllData) {
                    //查询部分是 如果筛选条件 未绑定&已绑定 => 需要过滤
                    if (!mStatuArray.isEmpty()) {
                        // "binded" is checked first. With ["unbind"], every bound row is skipped
                        // and only unbound rows remain.
                        if (mStatuArray.contains("binded") && !dm.isBind)
                            continue;
                        else if (mStatuArray.contains("unbind") && dm.isBind)
                            continue;
                    }
                    newData.add(dm);
                }
                mAdapter.setNewData(newData);
            }
        } else {
            List<DistributorModel> newData = new ArrayList<>();
            for (DistributorModel dm : mAllData) {
                // A row matches when its display name contains the text as typed (case-sensitive),
                // or when the PinYinCodeUtil.getPinYinHeadChar output for the name contains it,
                // with both sides lowercased.
                if (dm.showNameStr().contains(searchStr) || PinYinCodeUtil.getPinYinHeadChar(dm.showNameStr()).toLowerCase().contains(searchStr.toLowerCase())) {
                    //查询部分是 如果筛选条件 未绑定<=> 已绑定 => 需要过滤
                    if (!mStatuArray.isEmpty() && mStatuArray.size() != 2) {
                        if (mStatuArray.contains("binded") && !dm.isBind)
                            continue;
                        else if (mStatuArray.contains("unbind") && dm.isBind)
                            continue;
                    }
                    newData.add(dm);
                }
            }
            mAdapter.setNewData(newData);
        }

    }

    private void showCancelPopu() {
        // Built on first use and kept. The click listeners read mClickedPosition when tapped, so
        // one popup serves every row.
        if (mCancelpopu == null) {
            mCancelpopu = EasyPopup.create()
                    .setDimColor(Color.BLACK)
                    .setDimValue(0.4f)
                    .setBackgroundDimEnable(true)
                    .setContext(this)
                    .setFocusAndOutsideEnable(true)
                    .setContentView(R.layout.popu_purchase_cancel_bind)
                    .apply();
            mCancelpopu.apply();

            mCancelpopu.findViewById(R.id.btn_unbind).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DistributorModel model = mAdapter.getData().get(mClickedPosition);
                    // Unbinds just this row's customer. Passing its position makes the success
                    // handler update only that row.
                    setBindPurchaser(false, Collections.singletonList(model.cusId), mClickedPosition);
                    mCancelpopu.dismiss();
                }
            });
            mCancelpopu.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCancelpopu.dismiss();
                }
            });
        }
        mCancelpopu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void showFilterPopu() {
        // Built once, so the checkbox states carry over between openings. Commit rebuilds
        // mStatuArray from the boxes. Cancel clears both boxes and the filter.
        if (mFilterPopu == null) {
            mFilterPopu = EasyPopup.create()
                    .setDimColor(Color.BLACK)
                    .setDimValue(0.4f)
                    .setBackgroundDimEnable(true)
                    .setContext(this)
                    .setDimView(mRecyclerView)
                    .setFocusAndOutsideEnable(true)
                    .setContentView(R.layout.popu_bind_purchaser_filter)
                    .apply();
            mFilterPopu.apply();
            mBindedBox = mFilterPopu.findViewById(R.id.box_binded);
            mUnBindedBox = mFilterPopu.findViewById(R.id.box_unbinded);
            mFilterPopu.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFilterPopu.dismiss();
                    // Rebuilt from scratch, so unchecking a box removes its status.
                    mStatuArray.clear();
                    if (mBindedBox.isChecked()) {
                        mStatuArray.add("binded");
                    }
                    if (mUnBindedBox.isChecked()) {
                        mStatuArray.add("unbind");
                    }

                    // Reloads from page 1 when the list is server-paged, otherwise filters
                    // mAllData locally.
                    if (mIsNeedSearchNet) {
                        getDrpList(true);
                    } else {
                        doSearch(mSearchEdit.getText().toString());
                    }
                }
            });
            mFilterPopu.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFilterPopu.dismiss();
                    mStatuArray.clear();
                    mBindedBox.setChecked(false);
                    mUnBindedBox.setChecked(false);
                    //根据条件重新请求数据
                    if (mIsNeedSearchNet) {
                        getDrpList(true);
                    } else {
                        doSearch(mSearchEdit.getText().toString());
                    }
                }
            });
        }
        mFilterPopu.showAsDropDown(mFilterLayout);
    }

    /**
     * Binds or unbinds every customer of the user. On success it leaves batch mode, clears all
     * selections and reloads page 1.
     */
    private void netAllBind(final boolean bind) {
        showProgress();
        UserApi.bindCustomer(mUserId, null, bind)
                .toObservable()
                .compose(RxJavaCompose.other2Main())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(data -> {
                    //恢复到编辑之前状态
                    mAdapter.setEditStatu(false);
                    mAdapter.notifyDataSetChanged();

                    //全取消
                    List<DistributorModel> dfs = mAllData;
                    if (dfs != null) {
                        for (DistributorModel df : dfs) {
                            df.isSelected = false;
                        }
                        //没有选中任何数据
                        dismissBottomBtns(BindPurchaserEnum.NONE);
                    }
                    showToast(bind ? "全部绑定成功" : "全部解绑成功");
                    // No dismissProgress call here: the reload shows progress itself and dismisses
                    // it when it finishes or fails.
                    getDrpList(true);
                }, throwable -> {
                    dismissProgress();
                    JhtDialog.showError(this, throwable.getMessage());
                });
    }

    /**
     * 批量绑定/解绑/单个绑定
     *
     * @param isBind   是否绑定
     * @param cusIds   要绑定/解绑的采购商id集合
     * @param position 当前点击单个时候的位置，否则为-1
     */
    private void setBindPurchaser(final boolean isBind, List<String> cusIds, int position) {
        // With position above -1, only that adapter row's isBind changes. With -1, every selected
        // row in mAllData takes the new state and is deselected, and the bottom bar is hidden.
        showProgress();
        UserApi.bindUnbindCustomer(isBind, mUserId, cusIds).toObservable()
                .compose(RxJavaCompose.other2Main())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(data -> {
                    dismissProgress();
                    if (position > -1) {
                        //更新单个的绑定状态
                        DistributorModel dm = mAdapter.getData().get(position);
                        dm.isBind = isBind;
                        mAdapter.notifyItemChanged(position);
                        showToast(isBind ? "绑定成功" : "解绑成功");
                    } else {
                        //更新数据
                        for (DistributorModel ds : mAllData) {
                            if (ds.isSelected) {
                                ds.isBind = isBind;
                                ds.isSelected = false;
                            }
                        }
                        //没有选中任何数据
                        dismissBottomBtns(BindPurchaserEnum.NONE);
                        showToast("批量" + (isBind ? "绑定成功" : "解绑成功"));
                    }
                }, throwable -> {
                    dismissProgress();
                    JhtDialog.showError(this, throwable.getMessage());
                });

    }

    /**
     * 按给定的底部按钮样式更新UI
     *
     * @param bpe 底部按钮要显示的UI状态
     */
    private void dismissBottomBtns(BindPurchaserEnum bpe) {
        // NONE hides both action buttons and select-all and unchecks select-all. Each batch mode
        // shows its own button together with select-all.
        switch (bpe) {
            case NONE:
                mCancelBindBtn.setVisibility(View.GONE);
                mBindBtn.setVisibility(View.GONE);
                mAllBtnLayout.setVisibility(View.GONE);
                mAllBtnLayout.setSelected(false);
                break;
            case LOTS_CANCEL_BIND:
                mCancelBindBtn.setVisibility(View.VISIBLE);
                mAllBtnLayout.setVisibility(View.VISIBLE);
                mBindBtn.setVisibility(View.GONE);
                break;
            case LOTS_BIND:
                mCancelBindBtn.setVisibility(View.GONE);
                mAllBtnLayout.setVisibility(View.VISIBLE);
                mBindBtn.setVisibility(View.VISIBLE);
                break;
        }
        //记录当前按钮状态
        mAdapter.setmBindPurchaserEnum(bpe);
    }

    /**
     * 获取采购商列表
     */
    private void getDrpList(boolean isRefresh) {
        // A refresh starts over at page 1. Load-more moves forward, and the error handler undoes
        // that step.
        if (isRefresh) {
            mAllCount = 0;
            mCurrentPager = 1;
        } else {
            mCurrentPager++;
        }
        // null means no status filter (empty, or both statuses). Otherwise true is for "binded"
        // only and false for "unbind" only, so ["unbind"] sends false.
        Boolean isBind = null;
        if (!mStatuArray.isEmpty() && mStatuArray.size() != 2) {
            if (mStatuArray.contains("binded")) {
                isBind = true;
            } else {
                isBind = false;
            }
        }
        showProgress();
        // Effectively final copy, so the mapping function and the subscriber can read the filter.
        final Boolean isBindFilter = isBind;
        CustomerApi.getSimpleCustomerList(mUserId,
                mSearchEdit.getText().toString(),
                isBind, mCurrentPager).map(new Function<ResponseModel<List<DistributorModel>>, Pair<Boolean, List<DistributorModel>>>() {
            @Override
            public Pair<Boolean, List<DistributorModel>> apply(ResponseModel<List<DistributorModel>> customerModelResponseModel) throws Throwable {
                PageModel pm = customerModelResponseModel.getPage();
                // Overwrites the total on every page, and refreshSelectTv shows it after the load.
                mAllCount = pm.getCount();
                boolean hasNext = pm.hasNextPages(mCurrentPager);

                List<DistributorModel> source = customerModelResponseModel.getData();
                List<DistributorModel> outSourceDatasTrans = new ArrayList<>();
                BindPurchaserEnum bpe = mAdapter.getmBindPurchaserEnum();
                if (source != null) {
                    //全部时候走这里
                    if (isBindFilter == null) {
                        for (DistributorModel inr : source) {
                            // While select-all is on, rows on newly loaded pages that fit the
                            // current mode arrive already selected, so select-all also covers
                            // pages loaded later.
                            if (mAllBtnLayout.isSelected() && bpe == BindPurchaserEnum.LOTS_BIND && !inr.isBind) {
                                inr.isSelected = true;
                            } else if (mAllBtnLayout.isSelected() && bpe == BindPurchaserEnum.LOTS_CANCEL_BIND && inr.isBind) {
                                inr.isSelected = true;
                            }
                            outSourceDatasTrans.add(inr);
                        }
                    } else {
                        //点击筛选时候请求
                        for (DistributorModel inr : source) {
                            if (mAllBtnLayout.isSelected() && bpe == BindPurchaserEnum.LOTS_BIND && !inr.isBind) {
                                inr.isSelected = true;
                            } else if (mAllBtnLayout.isSelected() && bpe == BindPurchaserEnum.LOTS_CANCEL_BIND && inr.isBind) {
                                inr.isSelected = true;
                            }
                            // Only the bound-only filter drops rows locally. With isBindFilter
                            // false, every returned row is kept.
                            if (isBindFilter && !inr.isBind) {
                                continue;
                            } else {
                                outSourceDatasTrans.add(inr);
                            }
                        }
                        // Example: under the bound filter, a page of ten unbound rows gives an
                        // empty list, so load-more is turned off even if the server reports more
                        // pages.
                        if (hasNext && outSourceDatasTrans.isEmpty()) {
                            //服务器返回的数据需要依赖本地的过滤，如果全都过滤了，那提前消掉加载更多按钮
                            hasNext = false;
                        }
                    }
                }
                // first holds whether more pages can load, and second holds the rows to show.
                return new Pair<>(hasNext, outSourceDatasTrans);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(data -> {
                    Boolean isLoadMore = data.first;
                    List<DistributorModel> dfList = data.second;
                    //全部数据已一次加载完时改为本地搜索
                    if (isBindFilter == null && mSearchEdit.getText().toString().isEmpty() && !isLoadMore) {
                        mIsNeedSearchNet = false;
                    } else {
                        mIsNeedSearchNet = true;
                    }
                    if (isRefresh) {
                        // A refresh replaces the earlier rows instead of adding to them.
                        mAllData.clear();
                    }
                    // Load-more follows the flag from the mapping step, including the case where
                    // it was forced off.
                    mSrl.setEnableLoadMore(isLoadMore);

                    if (isRefresh) {
                        mAllData.addAll(dfList);
                        // The refreshed list goes to the adapter as its new data.
                        mAdapter.setNewData(mAllData);
                    } else {
                        mAdapter.addData(dfList);
                    }
                    //刷新选中个数
                    refreshSelectTv();
                    dismissProgress();
                    mSrl.closeHeaderOrFooter();
                }, throwable -> {
                    // Gives back the page number that was taken for the failed load-more, so the
                    // next attempt asks for the same page.
                    if (!isRefresh) {
                        mCurrentPager--;
                    }
                    dismissProgress();
                    mSrl.closeHeaderOrFooter();
                    JhtDialog.showError(this, throwable.getMessage());
                });
    }

    /**
     * Scans mAllData rather than the adapter, so rows hidden by a search or filter still count as
     * selected.
     */
    private List<DistributorModel> getSelectedItem() {
        List<DistributorModel> selectedList = new ArrayList<>();
        List<DistributorModel> sources = mAllData;
        if (sources != null) {
            for (DistributorModel ds : sources) {
                if (ds.isSelected) selectedList.add(ds);
            }
        }
        return selectedList;
    }

}
