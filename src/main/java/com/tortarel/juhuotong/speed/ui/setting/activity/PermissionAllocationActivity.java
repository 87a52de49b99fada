/*
 * Loads the menu permissions of the user passed as "u_id" and turns the flat list of
 * dash-separated menu names into a three-level tree of groups and child rows. It shows that tree
 * expanded in a RecyclerView and, on Save, posts which menu ids are granted and which are not.
 * getRoleMenu fetches and adjusts the models off the main thread, getData filters them into levels
 * and nests them, and data1 flattens the tree into GroupItem and ChildItem rows for
 * UserPerSetAdapter. The adapter rows, the nested sub-menu lists and mMenuModels share the same
 * AppMenuModel objects, so getMenuIds reads the flags as toggled in the list and refrshSelfUseRole
 * caches them.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.StringConstants;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.menu.AppMenuModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.MenuApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.setting.adapter.UserPerSetAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 权限分配
 */
public class PermissionAllocationActivity extends BaseActivity {

    /**
     * Id of the edited user, from the "u_id" extra; it is sent with both requests and compared
     * with the logged-in id to tell whether users are editing their own menus.
     */
    private String uId;
    private UserPerSetAdapter setAdapter;
    private boolean mIsManagerRole=false;

    /**
     * Top-level names in display order; the comparator in getData ranks groups by their index in
     * this list.
     */
    private final ArrayList<String> sortArray = new ArrayList<>();

    /**
     * Every model kept by getData's filters, in level order: all groups, then all children, then
     * all grandchildren. It is handed to MenuConfigManager after users successfully save their own
     * menus.
     */
    private final ArrayList<AppMenuModel> mMenuModels=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_allocation);
        uId = getIntent().getStringExtra("u_id");
        ArrayList<String> roles = getIntent().getStringArrayListExtra("roles");
        // A missing roles extra leaves mIsManagerRole false; the loop stops at the first "11".
        if(roles!=null){
            for(String role:roles){
                if("11".equals(role)){
                    mIsManagerRole = true;
                    break;
                }
            }
        }
        init();
    }

    private void init() {
        initTitleLayout(getString(R.string.permission_set));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Created without data; the rows arrive later through setNewData once the request
        // completes.
        setAdapter = new UserPerSetAdapter(null);
        setAdapter.bindToRecyclerView(recyclerView);
        setAdapter.setFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));
        TextView rightTitleTextView = findViewById(R.id.right_title_text_view);
        rightTitleTextView.setText("保存");
        rightTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A test login only gets a toast; otherwise the current granted flags of the model
                // tree are collected and saved.
                if (LocalTagManager.getIsTestLogin()) {
                    showToast("体验账号不能操作该功能");
                } else {
                    saveMenu(getMenuIds());
                }
            }
        });
        sortArray.add("@选款");
        sortArray.add("@开单");
        sortArray.add("@配单");
        sortArray.add("@单据");
        sortArray.add("@更多");
        sortArray.add("@我是采购商");
        // The request starts last: its map sorts the groups by sortArray on another thread.
        getRoleMenu();
    }


    /**
     * Shows progress and sends the has and noHas id lists for uId. On success it closes with
     * RESULT_OK so the caller can react; on error it dismisses progress, shows the server message
     * and leaves the screen open.
     */
    private void saveMenu(Pair<List<String>, List<String>> menuIds) {
        showProgress();
        MenuApi.saveUserMenu(uId, menuIds, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String data, int tid) {
                dismissProgress();
                showToast("保存成功,请让该员工重新登录");
                setResult(RESULT_OK);
                finish();
                // Runs after finish(); it only reads uId and mMenuModels, so the menu cache is
                // still refreshed while the activity closes.
                refrshSelfUseRole();
            }

            @Override
            public void onError(int code, String message, int tid, OkHttpRequest request) {
                super.onError(code, message, tid, request);
                dismissProgress();
                JhtDialog.showError(PermissionAllocationActivity.this, message);
            }
        });
    }

    private void getRoleMenu() {
        showProgress();
        // The map runs on the computation scheduler, so the model adjustments and the tree
        // building stay off the main thread. The result returns to the main thread, and
        // AutoDispose ties the subscription to this activity's lifecycle.
        MenuApi.getUserAppMenu(uId)
                .observeOn(Schedulers.computation())
                .map(new Function<List<AppMenuModel>, List<MultiItemEntity>>() {
                    @Override
                    public List<MultiItemEntity> apply(List<AppMenuModel> appMenuModels) throws Throwable {
                        boolean isSelf = TextUtils.equals(uId, UserInfoManager.getUId());

                        for (AppMenuModel model : appMenuModels) {
                            if (model != null) {
                                // When users edit their own menus, the staff-management entry
                                // takes the manager flag and skips the pack check below.
                                if (isSelf && TextUtils.equals(model.getName(), "@更多-员工管理")) {
                                    model.setManager(mIsManagerRole);
                                    continue;
                                }
                                // While pack activation is on, editing and voiding inbound orders
                                // are marked pack-activated and forced to not granted, so a later
                                // save reports their ids in the noHas list.
                                if (TextUtils.equals(model.getName(), "@单据-入库单-修改订单")
                                        ||
                                        TextUtils.equals(model.getName(), "@单据-入库单-作废订单")) {
                                    if (UserConfigManager.getIsPackActivated()) {
                                        model.setPackActivated(true);
                                        model.setHas(false);
                                        continue;
                                    }
                                }
                            }
                        }
                        return getData(appMenuModels);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(new Consumer<List<MultiItemEntity>>() {
                    @Override
                    public void accept(List<MultiItemEntity> data) {
                        dismissProgress();
                        setAdapter.setNewData(data);
                        // Expands every group so that all second- and third-level rows are visible
                        // at once.
                        setAdapter.expandAll();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissProgress();
                        // On failure the list stays empty and the throwable's message is shown in
                        // an error dialog.
                        JhtDialog.showError(PermissionAllocationActivity.this, throwable.getMessage());
                    }
                });
    }

    /**
     * Returns true when name equals any entry of StringConstants.LABEL7; if LABEL7 is empty, no
     * name is excluded.
     */
    private boolean isBadKey(String name) {
        boolean bad = false;
        for (String label : StringConstants.LABEL7) {
            bad = TextUtils.equals(name, label);
            if (bad) {
                break;
            }
        }
        return bad;
    }

    /**
     * Hides these exact names unless the logged-in account is the main warehouse account. The
     * match is on the full name, so deeper names under these entries are not caught here.
     */
    private boolean isSubAccount(String name) {
        return !UserInfoManager.getIsMainWarehouseAccount() &&
                (TextUtils.equals(name, "@更多-客户管理") ||
                        TextUtils.equals(name, "@更多-账单") ||
                        TextUtils.equals(name, "@更多-系统设置") ||
                        TextUtils.equals(name, "@更多-商品管理-修改库存"));
    }


    private List<MultiItemEntity> getData(List<AppMenuModel> appMenuModels) {

        ArrayList<AppMenuModel> firstArray = new ArrayList<>();  // @选款
        ArrayList<AppMenuModel> secondArray = new ArrayList<>(); // @选款-选款
        ArrayList<AppMenuModel> thirdArray = new ArrayList<>();  // @选款-选款-全选

        for (int index = 0; index < appMenuModels.size(); index++) {
            AppMenuModel model = appMenuModels.get(index);
            String text = appMenuModels.get(index).getName();
            String[] split = text.split("-");
            if (split == null || isBadKey(split[0])) {
                continue;
            }
            int length = split.length;
            if (length == 1) {
                firstArray.add(model);
            } else if (length == 2 && !isBadKey(text) && !isSubAccount(text)) {
                secondArray.add(model);
            } else if (length == 3 && !isSubAccount(text)) {
                thirdArray.add(model);
            }
        }

        // mMenuModels takes the kept models before sorting and nesting, so its order is by level
        // and not by display.
        mMenuModels.addAll(firstArray);
        mMenuModels.addAll(secondArray);
        mMenuModels.addAll(thirdArray);

        //权限界面进行排序
        Collections.sort(firstArray, new Comparator<AppMenuModel>() {
            @Override
            public int compare(AppMenuModel o1, AppMenuModel o2) {
                // A name missing from sortArray gets index -1 and sorts ahead of the listed ones.
                // For example, "@选款" (0) comes before "@开单" (1), while "@报表" (-1) comes first
                // here; data1 later moves it to the end.
                return sortArray.indexOf(o1.getName()) - sortArray.indexOf(o2.getName());
            }
        });


        // Nesting works by substring: a child belongs to a group when its name contains the
        // group's name and is longer, as "@选款-选款" does under "@选款".
        for (int firstIndex = 0; firstIndex < firstArray.size(); firstIndex++) {
            AppMenuModel firstModel = firstArray.get(firstIndex);
            //第二级别嵌套
            for (int secondIndex = 0; secondIndex < secondArray.size(); secondIndex++) {
                AppMenuModel secondModel = secondArray.get(secondIndex);
                if (secondModel.getName().contains(firstModel.getName()) &&
                        secondModel.getName().length() > firstModel.getName().length()) {
                    //包含且是嵌套
                    ArrayList<AppMenuModel> subModels = firstModel.getSubMenus();
                    if (subModels == null) {
                        subModels = new ArrayList<>();
                        firstModel.setSubMenus(subModels);
                    }
                    if (!subModels.contains(secondModel)) {
                        subModels.add(secondModel);
                    }
                }
                // The grandchild scan sits inside the group loop, so each child's grandchildren
                // are scanned once per group. The contains check on the sub-menu list stops these
                // repeat passes from adding duplicates.
                for (int thirdIndex = 0; thirdIndex < thirdArray.size(); thirdIndex++) {
                    AppMenuModel thirdModel = thirdArray.get(thirdIndex);
                    if (thirdModel.getName().contains(secondModel.getName()) &&
                            thirdModel.getName().length() > secondModel.getName().length()) {
                        //包含且是嵌套
                        ArrayList<AppMenuModel> subModels = secondModel.getSubMenus();
                        if (subModels == null) {
                            subModels = new ArrayList<>();
                            secondModel.setSubMenus(subModels);
                        }
                        if (!subModels.contains(thirdModel)) {
                            subModels.add(thirdModel);
                        }
                    }
                }
            }

        }

        return data1(firstArray);
    }

    /**
     * Flattens the sorted groups into adapter rows. Each group row (type 0) gets its children
     * (type 1) as sub-items, and each child is followed directly by its own grandchildren (type
     * 2).
     */
    private List<MultiItemEntity> data1(ArrayList<AppMenuModel> firstArray) {
        List<MultiItemEntity> childItems1 = new ArrayList<>();
        GroupItem reportGroup = null;
        for (AppMenuModel menu : firstArray) {
            GroupItem item = createGroup(menu);

            if ("@报表".equals(menu.getName())) {
                reportGroup = item;
            }

            // Only granted groups get child rows; an ungranted group is shown alone, but its
            // sub-menus stay on the model, where getMenuIds still reads them.
            if (menu.getHas()) {
                ArrayList<AppMenuModel> subMenus = menu.getSubMenus();
                if (subMenus == null) {
                    subMenus = new ArrayList<>();
                }
                for (AppMenuModel secondMenu : subMenus) {
                    ChildItem childItem=createItems(secondMenu);
                    childItem.setType(1);
                    item.addSubItem(childItem);
                    ArrayList<AppMenuModel> subMenus1 = secondMenu.getSubMenus();
                    if (subMenus1 == null) {
                        continue;
                    }
                    for (AppMenuModel thirdMenu : subMenus1) {
                        ChildItem childItem1=createItems(thirdMenu);
                        childItem1.setType(2);
                        item.addSubItem(childItem1);
                    }

                }
            }
            childItems1.add(item);
        }

        // 报表分组放到最后
        if (reportGroup != null) {
            // The report group is moved to the end after the loop, wherever the sort placed it.
            childItems1.remove(reportGroup);
            childItems1.add(reportGroup);
        }
        return childItems1;
    }

    private GroupItem createGroup(AppMenuModel data) {
        GroupItem groupItem = new GroupItem();
        groupItem.setType(0);
        groupItem.setData(data);
        return groupItem;
    }

    private ChildItem createItems(AppMenuModel data) {
        ChildItem item = new ChildItem();
        item.setData(data);
        return item;
    }

    /**
     * Walks only the group rows and descends through each model's sub-menu lists, so ids come from
     * the model tree and not from the visible child rows. This includes the children of ungranted
     * groups, and each visited id goes to has or noHas by its current flag.
     */
    private Pair<List<String>, List<String>> getMenuIds() {
        List<String> has = new ArrayList<>();
        List<String> noHas = new ArrayList<>();
        List<MultiItemEntity> mData = setAdapter.getData();
        for (MultiItemEntity item : mData) {
            if (item instanceof GroupItem) {
                AppMenuModel model = (AppMenuModel) ((GroupItem) item).getData();
                addData(model, has, noHas);
                ArrayList<AppMenuModel> firstSubMenus = model.getSubMenus();
                if (firstSubMenus == null) {
                    continue;
                }
                for (AppMenuModel fisrtMenu : firstSubMenus) {
                    addData(fisrtMenu, has, noHas);
                    ArrayList<AppMenuModel> secodaSubMenus = fisrtMenu.getSubMenus();
                    if (secodaSubMenus == null) {
                        continue;
                    }
                    for (AppMenuModel secondMenu : secodaSubMenus) {
                        addData(secondMenu, has, noHas);

                    }
                }
            }
        }
        // The first list holds the granted ids, the second the rest.
        return new Pair<>(has, noHas);
    }

    private void addData(AppMenuModel model, List<String> has, List<String> noHas) {
        if (model.getHas()) {
            has.add(model.getMenuId());
        } else {
            noHas.add(model.getMenuId());
        }
    }

    /**
     * 如果是自己的权限修改，刷新用户的缓存权限
     */
    private void refrshSelfUseRole() {
        // Only edits to the user's own menus refresh the local menu cache; other users pick up
        // their changes on their next login, as the save toast tells.
        if(TextUtils.equals(uId, UserInfoManager.getUId())){
            MenuConfigManager.updateMenu(mMenuModels);
        }
    }
}
