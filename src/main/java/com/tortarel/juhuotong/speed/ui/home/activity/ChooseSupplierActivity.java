/*
 * Lets the user pick a supplier from a list grouped under pinyin initial letters and returns the
 * choice to the caller as a result. A caller starts it through one of the two static launchers;
 * onCreate reads the extras and builds the views, then getDrpList fetches suppliers and initData
 * sorts them, drops disabled ones through getFlagList2 and fills the shared allList with letter
 * headers (type 0) and supplier rows (type 1). doSearch filters allList into a flat list or
 * restores it, and the letter index scrolls to a header. Tapping a row finishes with that
 * supplier, while onActivityResult either forwards a newly created supplier or reloads the list.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.LetterIndexView;
import com.tortarel.JustErp.lib.style.view.TopLayoutManager;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.base.BaseFragment;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.SupplierManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.ChooseSupplierAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择供应商
 *
 */
public class ChooseSupplierActivity extends BaseActivity {

    /**
     * 选择供应商请求码
     */
    public static final int REQUEST_CODE = 10036;

    private ChooseSupplierAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private ImageView mAddImgView;
    private TextView hintText;
    private LetterIndexView mLetterIndexView;
    /**
     * Full grouped list, rebuilt on each load; doSearch filters from it and restores it, and its
     * GroupItem objects are the same ones the adapter shows, so flags set on a search result also
     * change these rows.
     */
    private final ArrayList<GroupItem> allList = new ArrayList<>();
    private EditText searchEdit;
    private boolean showNoSetSupplier = false;//是否展示未设置供应商
    //显示全部供应商信息；true:不过滤禁用的供应商信息，false:默认的过滤所有禁用供应商信息
    private boolean isShowAllData = false;

    //是否是添加供应商返回
    private boolean isAddSupplierReturn = false;

    /**
     * 跳转选择供应商页面
     *
     * @param context
     * @param requestCode
     */
    public static void startActivityForResult(Object context, int requestCode) {
        // Only a BaseActivity or BaseFragment can launch the page; any other object just gets a
        // toast, and the caller's own request code is used.
        if (context instanceof BaseActivity) {
            Intent intent = new Intent(((BaseActivity) context), ChooseSupplierActivity.class);
            // Marks the launch so that, when the add-supplier page returns a new supplier,
            // onActivityResult finishes at once with that supplier instead of reloading.
            intent.putExtra("isAddSupplierReturn", true);
            ((BaseActivity) context).startActivityForResult(intent, requestCode);
        } else if (context instanceof BaseFragment) {
            Intent intent = new Intent(((BaseFragment) context).getContext(), ChooseSupplierActivity.class);
            intent.putExtra("isAddSupplierReturn", true);
            ((BaseFragment) context).startActivityForResult(intent, requestCode);
        } else {
            ToastUtil.getInstance().showToast("请传递activity或者fragment");
        }
    }

    /**
     * 跳转选择供应商页面
     *
     * @param context
     * @param showNoSetSupplier 是否显示未设置供应商
     */
    public static void startActivityForResult(Object context, boolean showNoSetSupplier) {
        // Checks the menu permission for setting suppliers before launching; when it is missing
        // the method returns without starting anything. Results always come back under
        // REQUEST_CODE, and isAddSupplierReturn is not set, so a supplier created from this page
        // causes a reload rather than an immediate return.
        if (context instanceof BaseActivity) {
            //校验权限
            if (!MenuConfigManager.isMenuPermissions(((BaseActivity) context).getSupportFragmentManager(), "@更多-商品管理-设置供应商"))
                return;
            Intent intent = new Intent(((BaseActivity) context), ChooseSupplierActivity.class);
            intent.putExtra("showNoSetSupplier", showNoSetSupplier);
            ((BaseActivity) context).startActivityForResult(intent, ChooseSupplierActivity.REQUEST_CODE);
        } else if (context instanceof BaseFragment) {
            //校验权限
            if (!MenuConfigManager.isMenuPermissions(((BaseFragment) context).getChildFragmentManager(), "@更多-商品管理-设置供应商"))
                return;
            Intent intent = new Intent(((BaseFragment) context).getContext(), ChooseSupplierActivity.class);
            intent.putExtra("showNoSetSupplier", showNoSetSupplier);
            ((BaseFragment) context).startActivityForResult(intent, ChooseSupplierActivity.REQUEST_CODE);
        } else {
            ToastUtil.getInstance().showToast("请传递activity或者fragment");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_drp);
        initBundle();
        initTitleBar();
        initView();
        // The first load passes false to SupplierManager; pull-to-refresh and returns from the add
        // page pass true.
        getDrpList(false);
    }


    private void initBundle() {
        Intent intent = getIntent();
        // isShowAllData and isAddSupplierReturn stay false unless the caller set them; the
        // needAllSupplierItem extra is read later, in initData.
        if (intent.hasExtra("isShowAllData")) {
            isShowAllData = intent.getBooleanExtra("isShowAllData", false);
        }
        showNoSetSupplier = intent.getBooleanExtra("showNoSetSupplier", false);

        if (intent.hasExtra("isAddSupplierReturn")) {
            isAddSupplierReturn = intent.getBooleanExtra("isAddSupplierReturn", false);
        }
    }


    private void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new TopLayoutManager(this));
        // The adapter starts with no data; rows arrive through setNewData once the supplier list
        // has loaded.
        mAdapter = new ChooseSupplierAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty_pill_refresh);
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getDrpList(true));

        searchEdit = findViewById(R.id.ed_search);
        searchEdit.setHint("请输入供应商");
        searchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Each text change re-runs doSearch on the whole current text, so emptying the box
                // brings back the grouped list.
                doSearch(searchEdit.getText().toString());
            }
        });

        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // The row's DrpModel value and text become the supplier id and name. The same choice
            // is returned twice: as a SupplierModel under supplierModel and as a JSON string with
            // id and name under supplierStr. The inserted special rows give id "" for all
            // suppliers and "0" for no supplier set.
            DrpModel model = (DrpModel) mAdapter.getData().get(position).getData();
            SupplierModel supplierModel = new SupplierModel();
            supplierModel.supplierId = model.value;
            supplierModel.name = model.text;
            Intent intent = new Intent();
            intent.putExtra("supplierModel", supplierModel);


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", model.value);
            jsonObject.put("name", model.text);
            intent.putExtra("supplierStr", jsonObject.toJSONString());


            setResult(RESULT_OK, intent);
            finish();
        });

        hintText = (TextView) findViewById(R.id.tv_hint);

        mLetterIndexView = findViewById(R.id.letter);
        mLetterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String letter) {
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(letter);
                // Scans the adapter's current rows for the header (type 0) whose text matches the
                // touched letter, ignoring case, and scrolls it to the very top with zero offset;
                // a letter without a header leaves the list where it is.
                List<GroupItem> list = mAdapter.getData();
                for (GroupItem item : list) {
                    //类型0为字母标题
                    if (item.getItemType() == 0) {
                        if (letter.equalsIgnoreCase((String) item.getData())) {
                            int position = list.indexOf(item);
                            LinearLayoutManager mgr = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                            mgr.scrollToPositionWithOffset(position, 0);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                hintText.setVisibility(View.INVISIBLE);
            }
        });
    }


    void initTitleBar() {
        initTitleLayout("选择供应商");
        //初始化标题栏右按钮
        mAddImgView = findViewById(R.id.top_right_btn);
        mAddImgView.setBackgroundResource(R.drawable.add);
        mAddImgView.setVisibility(View.VISIBLE);
        int padding = ViewUtil.dp2px(this, 5f);
        mAddImgView.setPadding(padding, padding, padding, padding);
        TextView rightTextView = findViewById(R.id.right_text_view);
        rightTextView.setText("添加供应商");
        // Without the new-supplier permission the button group is only dimmed to 40% opacity; the
        // click listener below is attached in both cases.
        boolean hasMenuPermiss = MenuConfigManager.isMenuPermissions(null, "@更多-客户管理-新建供应商");
        final View btnRight = findViewById(R.id.right_group);

        btnRight.setAlpha(hasMenuPermiss ? 1f : 0.4f);
        // The add page's result comes back through onActivityResult.
        btnRight.setOnClickListener(v -> AddSupplierActivity.startActivityForResult(ChooseSupplierActivity.this));

    }

    private void getDrpList(boolean reload) {
        // Clears the search box first so the reloaded list is not left filtered by stale text.
        searchEdit.setText("");
        showProgress();
        // Results are observed on the main thread because the callbacks touch views, and
        // auto-dispose ties the subscription to this activity's lifecycle; on failure the progress
        // and refresh spinners are stopped and the error is shown in a dialog.
        SupplierManager
                .getSupplierList(reload).observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(list -> {
                    dismissProgress();
                    // Without this clear, initData would append the new rows after those of the
                    // previous load.
                    allList.clear();
                    initData(list);
                    mRefreshLayout.finishRefresh();
                }, e -> {
                    dismissProgress();
                    mRefreshLayout.finishRefresh();
                    JhtDialog.showError(this, e.getMessage());
                });
    }

    private void initFlag(SupplierModel supplierModel) {
        // Derives the index letter only when flag is null or empty: the first character of the
        // name goes through PinYinCodeUtil and is uppercased. With an empty name the flag stays
        // "", such a supplier gets no letter header, and initData does not list it.
        if (StringUtil.isEmpty(supplierModel.flag)) {
            supplierModel.flag = "";
            if (StringUtil.isNotEmpty(supplierModel.name)) {
                supplierModel.flag = PinYinCodeUtil.getPinYinHeadChar(supplierModel.name.substring(0, 1)).toUpperCase();// 获得拼音首字母
            }
        }
    }

    private void initData(ArrayList<SupplierModel> list) {
        // Sorts by index letter and then by name, both compared uppercase, so each letter's
        // suppliers sit next to each other, which the top/bottom marking below relies on. Null
        // flags are filled inside the comparator. Example: flags B, A, A with names "bx", "Apple",
        // "apex" sort to apex, Apple, bx, because APEX comes before APPLE.
        Collections.sort(list, (supplierModel, supplierModel2) -> {
            if (supplierModel.flag == null) {
                initFlag(supplierModel);
            }
            if (supplierModel2.flag == null) {
                initFlag(supplierModel2);
            }
            if (supplierModel.flag.equalsIgnoreCase(supplierModel2.flag)) {
                return supplierModel.name.toUpperCase().compareTo(supplierModel2.name.toUpperCase());
            }
            return supplierModel.flag.toUpperCase().compareTo(supplierModel2.flag.toUpperCase());
        });

        //全部供应商插入
        if (getIntent().getBooleanExtra("needAllSupplierItem", false)) {
            DrpModel model = new DrpModel("", "全部供应商", "");
            model.enabled = "true";
            GroupItem data = new GroupItem();
            data.setData(model);
            data.setType(1);
            allList.add(data);
        }

        //未设置供应商插入
        if (showNoSetSupplier) {
            DrpModel model = new DrpModel("0", "未设供应商", "");
            model.enabled = "true";
            GroupItem data = new GroupItem();
            data.setData(model);
            data.setType(1);
            allList.add(data);
        }

        // getFlagList2 also removes disabled suppliers from list unless isShowAllData is set, so
        // it must run before the loop below, whose neighbour checks at i - 1 and i + 1 refer to
        // the filtered list.
        ArrayList<String> flagList = getFlagList2(list);
        // Each letter adds a header row followed by every supplier with that letter; the inner
        // pass scans the whole list once per letter.
        for (String temp : flagList) {
            GroupItem groupItem = new GroupItem();
            groupItem.setData(temp);
            groupItem.setType(0);
            allList.add(groupItem);

            for (int i = 0; i < list.size(); i++) {
                SupplierModel model1 = list.get(i);
                // ap is overwritten with "0" for every supplier on every pass, before it is copied
                // into the DrpModel.
                model1.ap = "0";
                if (model1.flag.equalsIgnoreCase(temp)) {
                    DrpModel model = new DrpModel(model1.supplierId, model1.name, model1.ap);
                    model.enabled = model1.enabled;
                    GroupItem data = new GroupItem();
                    data.setData(model);
                    data.setType(1);
                    allList.add(data);
                    // isTop and isBottom mark the first and last row of a letter group, found by
                    // comparing the neighbours' flags in the sorted list. Example with flags A, A,
                    // B: index 0 gets isTop, index 1 gets isBottom because index 2 is B, and index
                    // 2, being last with a different predecessor, gets both.
                    if (i == 0) {//如果已经移到第一个了
                        data.isTop = true;
                        if (list.size() == 1) {
                            data.isBottom = true;
                        }
                        if (i < list.size() - 1 && !list.get(i + 1).flag.equalsIgnoreCase(temp) &&
                                list.get(i).flag.equalsIgnoreCase(temp)) {
                            data.isBottom = true;
                        }
                    } else if (i == list.size() - 1) { // 如果移到最后一个了

                        if (!(list.get(i - 1)).flag.equalsIgnoreCase(temp) && list.get(i).flag.equalsIgnoreCase(temp)) {
                            data.isTop = true;
                        }
                        data.isBottom = true;

                    } else {
                        if (!(list.get(i - 1)).flag.equalsIgnoreCase(temp) && list.get(i).flag.equalsIgnoreCase(temp)) {
                            data.isTop = true;
                        }
                        if (i < list.size() - 1 && !list.get(i + 1).flag.equalsIgnoreCase(temp) &&
                                list.get(i).flag.equalsIgnoreCase(temp)) {
                            data.isBottom = true;
                        }
                    }
                }
            }
        }

        // A trailing empty header closes the list, so in doSearch every supplier row has an item
        // at j + 1 and the last supplier counts as a group bottom.
        GroupItem groupItem = new GroupItem();
        groupItem.setData("");
        groupItem.setType(0);
        allList.add(groupItem);

        mAdapter.setNewData(allList);
        ViewEKt.setNewVisibility(mRecyclerView, View.VISIBLE);
    }

    private ArrayList<String> getFlagList2(List<SupplierModel> modelList) {
        // 获得所有供应商的首字母，并去重
        ArrayList<String> flagList = new ArrayList<>();
        ArrayList<SupplierModel> removeList = new ArrayList<>();
        for (SupplierModel model : modelList) {
            // Collects each distinct uppercased letter in first-seen order, which matches the sort
            // order because list is already sorted. Letters of disabled suppliers count only when
            // isShowAllData is true, and empty flags are skipped.
            if (!StringUtil.isEmpty(model.flag) && !flagList.contains(model.flag.toUpperCase())) {
                if (isShowAllData || model.enabled.equalsIgnoreCase("true")) {
                    flagList.add(model.flag.toUpperCase());
                }
            }

            if (!isShowAllData && !model.enabled.equalsIgnoreCase("true")) {
                removeList.add(model);
            }
        }

        // Removes disabled suppliers from the caller's list in place; initData depends on this
        // change.
        modelList.removeAll(removeList);

        String[] letterArr = new String[flagList.size()];
        for (int i = 0; i < flagList.size(); i++) {
            letterArr[i] = flagList.get(i);
        }
        // The letters are handed to the index view as an array and the view is redrawn.
        mLetterIndexView.setVisibility(View.VISIBLE);
        mLetterIndexView.setLetters(letterArr);
        mLetterIndexView.invalidate();
        return flagList;
    }

    private void doSearch(String key) {
        if (allList == null) return;

        // An empty key restores the grouped list. isTop and isBottom are recomputed because a
        // search overwrote them on the same GroupItem objects: a supplier row is top when a header
        // precedes it and bottom when one follows, and the row at index 0 is skipped.
        if (StringUtil.isEmpty(key)) {
            //显示分页、字母表
            for (int j = 0; j < allList.size(); j++) {
                GroupItem model = allList.get(j);
                if (model.getItemType() == 1) {
                    //默认第一个数据为标题
                    if (j > 0) {
                        model.isTop = allList.get(j - 1).getItemType() == 0;
                        model.isBottom = allList.get(j + 1).getItemType() == 0;
                    }
                }
            }
            mAdapter.setNewData(allList);
            //显示字母表
            mLetterIndexView.setVisibility(View.VISIBLE);
        } else {
            //隐藏分页、字母表
            ArrayList<GroupItem> newList = new ArrayList<>();
            // For a non-empty key only supplier rows (type 1) are kept, those whose name or pinyin
            // initials contain the key, compared lowercase; headers are dropped. Example: the key
            // "ab" keeps a row whose initials are "abc".
            for (GroupItem temp : allList) {
                if (temp.getItemType() == 1) {
                    DrpModel model = (DrpModel) temp.getData();
                    if (model.text.toLowerCase().contains(key.toLowerCase())
                            || PinYinCodeUtil.getPinYinHeadChar(model.text).toLowerCase().contains(key.toLowerCase())) {
                        newList.add(temp);
                    }
                }
            }

            // The matches form one block: the first is its top and the last its bottom, so a
            // single match gets both.
            for (int i = 0; i < newList.size(); i++) {
                newList.get(i).isTop = i == 0;
                newList.get(i).isBottom = i == newList.size() - 1;
            }
            //刷新顺序列表
            mAdapter.setNewData(newList);
            //隐藏字母表
            mLetterIndexView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is handled, whatever the request code.
        if (resultCode != RESULT_OK)
            return;
        // Applies only after a launch through the request-code launcher with a model in the
        // result: the new supplier is forwarded under supplierModel alone, without the supplierStr
        // JSON that a row tap also returns. In every other case the list is reloaded with reload
        // set to true.
        if (isAddSupplierReturn && data.hasExtra("model")) {
            //添加供应商后直接返回该供应商
            SupplierModel model = (SupplierModel) data.getSerializableExtra("model");
            Intent dataValue = new Intent();
            dataValue.putExtra("supplierModel", model);
            setResult(RESULT_OK, dataValue);
            finish();
        } else {
            //直接从供应商添加页面返回，默认刷新供应商页面
            getDrpList(true);
        }

    }
}
