/*
 * Lists company employees and serves as a management screen, a single-pick screen or a multi-pick
 * screen, depending on the intent extras read in init. The static launchers put these extras on
 * the intent, and onCreate then reads them and wires the listeners. Each onResume reloads the list
 * from UserApi through getUserList, which stores the full result in mAllData. The list is then
 * narrowed by the search text in doSearch. Picks are kept both on each UserModel.isSelected and in
 * mSelectedIdArray, so they survive reloads. The add button checks account and version limits in a
 * fixed order before it opens the new-user screen.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.base.BaseFragment;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.MainBaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaComposeKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPop;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.AdminApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.home.weidget.ConnectQRDialog;
import com.tortarel.juhuotong.speed.widget.DFBuyAddUser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class UserListActivity extends MainBaseActivity {

    /**
     * Full, unfiltered result of the last load; null until the first load succeeds, which is why
     * search, save and the add flow all bail out on null.
     */
    ArrayList<UserModel> mAllData;

    private boolean mSingleChooseUser = false;
    boolean mChooseAllUser = false;
    /**
     * Status filter sent to the server: "true", "false", or empty/null for no filter. In
     * management mode it comes from the popup selection, otherwise from the launch extra.
     */
    private String statusBooleanStr;

    private boolean mCheckUsers;

    /**
     * Ids of checked users, kept separately from the models so the checks can be restored after
     * each reload replaces mAllData.
     */
    ArrayList<String> mSelectedIdArray;

    private EditText mSearchEdit;
    private RecyclerView mRecyclerView;
    private UserListAdapter mAdapter;
    private LinearLayout mFilterLl;
    private TextView mFilterTv;
    private TextView mAddBtn;
    private TextView mSaveText;
    SmartRefreshLayout refreshLayout;

    /**
     * Request code used by every select/check launcher, so callers tell this screen's result apart
     * by this value.
     */
    public static final int REQUEST_CODE = 10040;

    /**
     * Current filter choice, starting as the enabled entry; it is a separate instance from the
     * matching entry in mShowStatusList and is passed to the popup as its selection.
     */
    private TopModelSingleSelectPopModel mSelectStatusModel = new TopModelSingleSelectPopModel("true", "启用", true);
    private ArrayList<TopModelSingleSelectPopModel> mShowStatusList = new ArrayList<TopModelSingleSelectPopModel>() {{
        add(new TopModelSingleSelectPopModel("", "全部", false));
        add(new TopModelSingleSelectPopModel("true", "启用", true));
        add(new TopModelSingleSelectPopModel("false", "停用", false));
    }};

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, UserListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Single-pick with no status filter, so users of any status are listed.
     */
    public static void startActivityForResult2Select(Object obj) {
        startActivityForResult2Select(obj, "", false);
    }

    public static void startActivityForResult2SelectEnable(Object obj) {
        startActivityForResult2Select(obj, "true", false);
    }

    public static void startActivityForResult2SelectAll(Object obj) {
        startActivityForResult2Select(obj, "", true);
    }

    /**
     * Accepts only a BaseActivity or a BaseFragment as obj. Any other object, or a fragment with
     * no context, leaves context null and nothing is launched. The result is delivered to
     * whichever of the two started it.
     */
    private static void startActivityForResult2Select(Object obj, String statusStr, boolean isAllUsers) {
        Context context = null;
        boolean isGoMainClass = false;
        if (obj instanceof BaseActivity) {
            context = (Context) obj;
            isGoMainClass = true;
        } else if (obj instanceof BaseFragment) {
            context = ((BaseFragment) obj).getContext();
        }
        if (context == null) return;
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("singleChooseUser", true);
        intent.putExtra("statusBooleanStr", statusStr);
        intent.putExtra("chooseAllUsers", isAllUsers);
        if (isGoMainClass) {
            ((BaseActivity) obj).startActivityForResult(intent, REQUEST_CODE);
        } else if (obj instanceof BaseFragment) {
            ((BaseFragment) obj).startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Multi-pick launcher; the id list is attached only when non-empty, so an empty list and null
     * behave the same on the receiving side (mSelectedIdArray stays null).
     */
    public static void startActivityForResult2Check(Object obj, ArrayList<String> selectIdArray) {
        Context context = null;
        boolean isGoMainClass = false;
        if (obj instanceof BaseActivity) {
            context = (Context) obj;
            isGoMainClass = true;
        } else if (obj instanceof BaseFragment) {
            context = ((BaseFragment) obj).getContext();
        }
        if (context == null) return;
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("checkUsers", true);
        if (selectIdArray != null && !selectIdArray.isEmpty()) {
            intent.putExtra("idArray", selectIdArray);
        }
        if (isGoMainClass) {
            ((BaseActivity) obj).startActivityForResult(intent, REQUEST_CODE);
        } else if (obj instanceof BaseFragment) {
            ((BaseFragment) obj).startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        // init must run before initListener, because the listeners are attached to views and the
        // adapter that init creates.
        init();
        initListener();
    }

    private void init() {
        initTitleLayout("员工管理");
        Intent intent = getIntent();
        mSingleChooseUser = intent.getBooleanExtra("singleChooseUser", false);
        mChooseAllUser = intent.getBooleanExtra("chooseAllUsers", false);
        statusBooleanStr = intent.getStringExtra("statusBooleanStr");
        mCheckUsers = intent.getBooleanExtra("checkUsers", false);
        mSelectedIdArray = intent.getStringArrayListExtra("idArray");
        mFilterLl = findViewById(R.id.filter_ll);
        mFilterTv = findViewById(R.id.filter_tv);
        // The filter row appears only on a plain launch with neither mode extra. There the status
        // starts from the default model, so the first load shows only "true" users. A multi-pick
        // launch sets no status extra, so statusBooleanStr stays null and all users are loaded.
        if (!intent.hasExtra("checkUsers") && !intent.hasExtra("singleChooseUser")) {
            ViewEKt.setNewVisibility(mFilterLl, View.VISIBLE);
            statusBooleanStr = mSelectStatusModel.getId();
        }
        mAdapter = new UserListAdapter(this);
        // The footer is inflated with a null parent, so its own layout params are not applied from
        // a container.
        mAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);
        isShowInputBtn = false;
        mAddBtn = findViewById(R.id.right_title_text_view);
        mAddBtn.setText("新增");
        // Free versions get a lock icon on the add button; tapping it still goes through
        // getUserMaxNumber, which redirects free versions to the version introduction.
        if (UserConfigManager.getVersionIsFree()) {
            ViewUtil.setRightBtnImg(mAddBtn, getResources().getDrawable(R.drawable.icon_lock), 0, 0, 14, 14);
        }
        // The confirm button exists only in multi-pick mode; initListener guards its listener with
        // the same flag, since mSaveText stays null otherwise.
        if (mCheckUsers) {
            mSaveText = findViewById(R.id.right_text_view);
            mSaveText.setText("确认");
        }
        refreshLayout = findViewById(R.id.refreshlayout);
        mSearchEdit = findViewById(R.id.ed_search);
    }

    /**
     * Lazily creates the id list and keeps it free of duplicates: checking an id already present,
     * or unchecking one that is absent, changes nothing.
     */
    private void notifyIdArray(String id, boolean isChecked) {
        if (mSelectedIdArray == null) {
            mSelectedIdArray = new ArrayList<>();
        }
        if (isChecked && !mSelectedIdArray.contains(id)) {
            mSelectedIdArray.add(id);
        } else if (!isChecked && mSelectedIdArray.contains(id)) {
            mSelectedIdArray.remove(id);
        }
    }

    private void initListener() {
        RxJavaComposeKt.preventMultipoint(mFilterLl, UserListActivity.this).subscribe(unit -> showDFFilter());
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Position indexes the adapter's current data, which may be a search-filtered subset,
            // not mAllData.
            UserModel userModel = mAdapter.getData().get(position);
            // An empty roles list is put in place of null before the model is placed into a result
            // or an edit intent.
            if (userModel.roles == null) {
                userModel.roles = new ArrayList<>();
            }
            if (view.getId() == R.id.layout_content) {
                if (mCheckUsers) {//多选
                    userModel.isSelected = !userModel.isSelected;
                    mAdapter.notifyItemChanged(position);
                    notifyIdArray(userModel.id, userModel.isSelected);
                } else if (mSingleChooseUser) {
                    Intent intent = new Intent();
                    intent.putExtra("userModel", userModel);
                    UserListActivity.this.setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent setIntent = new Intent(UserListActivity.this, UserSetActivity.class);
                    setIntent.putExtra("userModel", userModel);
                    setIntent.setClass(UserListActivity.this, UserSetActivity.class);
                    startActivityForResult(setIntent, 10);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                }
            } else {
                userModel.isSelected = !userModel.isSelected;
                mAdapter.notifyItemChanged(position);
                notifyIdArray(userModel.id, userModel.isSelected);
            }
        });
        mAddBtn.setOnClickListener(v -> {
            getUserMaxNumber();
        });
        refreshLayout.setOnRefreshListener((layout) -> getUserList());
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing before the first successful load is ignored; getUserList calls doSearch
                // itself once data arrives, so the text is applied then.
                if (mAllData == null || mAllData.isEmpty()) return;
                doSearch();
            }
        });
        if (mCheckUsers) {
            mSaveText.setOnClickListener(v -> {
                // Collects picks from mAllData rather than the adapter, so checked users hidden by
                // the current search are still returned.
                if (mAllData == null) return;
                ArrayList<UserModel> selectModelArray = new ArrayList<>();
                for (UserModel userModel : mAllData) {
                    if (userModel.isSelected) {
                        selectModelArray.add(userModel);
                    }
                }
                if (selectModelArray.isEmpty()) {
                    showToast("请至少选择一位员工");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("userModels", selectModelArray);
                UserListActivity.this.setResult(RESULT_OK, intent);
                finish();
            });
        }
    }

    private void showDFFilter() {
        mFilterLl.setSelected(true);
        TopModelSingleSelectPop popView = TopModelSingleSelectPop.create(this, mShowStatusList, mSelectStatusModel, selectModel -> {
            mSelectStatusModel = selectModel;
            statusBooleanStr = selectModel.getId();
            mFilterTv.setText(mSelectStatusModel.getDes());
            // Changing the filter reloads from the server instead of filtering locally, because
            // the status is a request parameter.
            getUserList();
        });
        popView.addDimView(mRecyclerView);
        popView.showAsDropDown(mFilterLl);
        // After the popup closes, the filter row stays highlighted only while a non-default status
        // is chosen.
        popView.setOnDismissListener(() -> mFilterLl.setSelected(!mSelectStatusModel.isDefault()));
    }

    /**
     * Checks run in order, and the first one that matches decides: test login is refused, a free
     * version goes to the introduction screen, then two account conditions go straight to adding.
     * Only the remaining case asks the server for the purchased seat count.
     */
    private void getUserMaxNumber() {
        if (LocalTagManager.getIsTestLogin()) {
            showToast("体验账号不能操作该功能");
            return;
        }
        if (UserConfigManager.getVersionIsFree()) {//免费版
            VersionDetailManager.gotoVersionIntroduction(UserListActivity.this);
            return;
        }
        // When DateUtil.compareDate on the fixed date string and the company's creation date
        // returns true, adding is allowed without a seat check.
        if (DateUtil.compareDate("2022-09-01", UserConfigManager.getCompanyCreated())) {
            gotoAddUser();
            return;
        }
        if (!UserConfigManager.getVersionIsNormal()) {
            gotoAddUser();
            return;
        }
        showProgress();
        AdminApi.getBuyUserCountByCoId(new OkHttpCallback<String>() {
            @Override
            public void onResponse(int statusCode, String data, int flag) {
                dismissProgress();
                // The seat count is compared with the size of the loaded list, which reflects the
                // current status filter and any synthetic entry, so nothing can be decided before
                // a load.
                if (mAllData == null) return;
                // Both values are compared as numeric strings. For example, 5 seats with 4 loaded
                // users gives 5 > 4, and adding proceeds. With 3 seats and 3 users, the count is
                // not greater but is at least 3, so the contact hint appears. With 2 seats and 2
                // users, the purchase dialog appears.
                if (NumberUtils.compareTo(data, mAllData.size() + "") > 0) {
                    gotoAddUser();
                } else {
                    if (NumberUtils.compareTo(data, "3") >= 0) {
                        DFIosStyleHint.showNow(getSupportFragmentManager(), "最多支持添加3个账号，如需更多账号，联系专员为您定制服务。", "取消", "联系专员开通", new DFIosStyleHint.Callback() {
                            @Override
                            public void rightClick() {
                                showGaoZiXun();
                            }

                            @Override
                            public void leftClick() {
                            }
                        });
                    } else {
                        showDFBuyUser(data);
                    }
                }
            }

            @Override
            public void onError(int statusCode, String message, int flag, OkHttpRequest request) {
                super.onError(statusCode, message, flag, request);
                dismissProgress();
                JhtDialog.showError(UserListActivity.this, message);
            }
        });
    }

    private void showGaoZiXun() {
        Drawable mQRCodeDrawable = getResources().getDrawable(R.drawable.pic_connect);
        ConnectQRDialog connectQRDialog = new ConnectQRDialog(this);
        connectQRDialog.setImgDrable(mQRCodeDrawable).show();
        // The save callback's result is handled inside runOnUiThread, so the toasts, dismiss and
        // view reset run on the main thread whichever thread reports the result.
        connectQRDialog.setIClickListener(result -> runOnUiThread(() -> {
            DialogJst.stopLoading();
            if (result) {
                showToast("图片保存到本地相册");
                connectQRDialog.dismiss();
            } else {
                showToast("下载失败，请稍后再试");
            }
            // The dialog view is reset after both success and failure, so another save attempt
            // starts from its initial state.
            connectQRDialog.resetView();
        }));
    }

    private void showDFBuyUser(String count) {
        // The purchased count from the server is shown as-is in the message.
        String content = "你购买的员工数为 " + count + "，员工已达到上限，无法添加新的员工，可点击【去购买】购买更多员工数。";
        DFIosStyleHint.newInstance(content, "取消", "去购买", new DFIosStyleHint.Callback() {
            @Override
            public void rightClick() {
                DFBuyAddUser.newInstance().showNow(getSupportFragmentManager(), "DFBuyAddUser");
            }

            @Override
            public void leftClick() {
            }
        }).showNow(getSupportFragmentManager(), "DFIosStyleHint");
    }

    private void gotoAddUser() {
        Intent intent = new Intent(UserListActivity.this, UserDetialActivity.class);
        // Uses the same request code 10 as the edit screen; on return, onResume reloads the list,
        // which shows the new user.
        startActivityForResult(intent, 10);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    private void doSearch() {
        // Matching is case-insensitive because both the key and the candidate strings are
        // lowercased.
        String key = mSearchEdit.getText().toString().toLowerCase();
        if (StringUtil.isEmpty(key)) {
            mAdapter.setNewData(mAllData);
        } else {
            ArrayList<UserModel> results = new ArrayList<>();
            for (UserModel item : mAllData) {
                // Items with an empty coId never appear in search results, though they do appear
                // when the key is empty.
                if (StringUtil.isEmpty(item.coId)) continue;
                // Matches on the name or on its pinyin initials, so a key like "zs" finds a name
                // whose initials are Z and S.
                if (item.name.toLowerCase().contains(key) || PinYinCodeUtil.getPinYinHeadChar(item.name).toLowerCase().contains(key)) {
                    results.add(item);
                }
            }
            mAdapter.setNewData(results);
        }
    }

    private void getUserList() {
        showProgress();
        // An empty or null status is sent as a null Boolean, meaning no filter; otherwise the
        // string is parsed to a Boolean.
        UserApi.getUsers(TextUtils.isEmpty(statusBooleanStr) ? null : Boolean.valueOf(StringEKt.parseBoolean(statusBooleanStr)))
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(UserListActivity.this))
                .subscribe(result -> {
                    dismissProgress();
                    // The pick-all entry is a bare UserModel put at index 0 with only a name set,
                    // so it has no id and can never match a stored pick.
                    if (mChooseAllUser) {
                        UserModel userModel = new UserModel();
                        userModel.name = "选择全部员工";
                        result.add(0, userModel);
                    }
                    // Restores checks by id for each stored id, taking the first matching model;
                    // ids no longer in the result are kept in the list but mark nothing.
                    if (mSelectedIdArray != null && !mSelectedIdArray.isEmpty()) {
                        for (String id : mSelectedIdArray) {
                            for (UserModel userModel : result) {
                                if (id.equals(userModel.id)) {
                                    userModel.isSelected = true;
                                    break;
                                }
                            }
                        }
                    }
                    // mAllData is replaced before doSearch so the current search text is applied
                    // to the fresh data; doSearch then overrides the full list set just above.
                    mAllData = result;
                    mAdapter.setNewData(result);
                    refreshLayout.finishRefresh();
                    doSearch();
                }, e -> {
                    dismissProgress();
                    refreshLayout.finishRefresh();
                    DialogJst.showError(UserListActivity.this, e.getMessage(), 3);
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up edits and additions made in the screens opened for
        // result, which this class handles through no result callback.
        getUserList();
    }


    /**
     * Inner class so convert can read mCheckUsers from the activity; the context parameter is not
     * used.
     */
    class UserListAdapter extends BaseQuickAdapter<UserModel, BaseViewHolder> {

        public UserListAdapter(Context context) {
            super(R.layout.item_user_common);
        }

        @Override
        protected void convert(BaseViewHolder helper, UserModel item) {
            // The checkbox shows only in multi-pick mode, but its checked state is bound from
            // isSelected in every mode.
            helper.setVisible(R.id.box, mCheckUsers);
            helper.setText(R.id.tv_name, item.name);
            helper.setChecked(R.id.box, item.isSelected);
            helper.setText(R.id.tv_roles, item.roleName);
            // Both views report through the activity's child-click listener, which tells them
            // apart by view id.
            helper.addOnClickListener(R.id.layout_content);
            helper.addOnClickListener(R.id.box);
        }
    }
}
