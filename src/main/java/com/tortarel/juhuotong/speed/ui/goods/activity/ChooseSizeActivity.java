/*
 * Lets the user pick one size group (a set of sizes) and return it to the caller, and lets them
 * create, rename or delete groups and add single sizes along the way. onCreate loads two server
 * lists: the flat size list, which is split and de-duplicated into itemBeans for the add popup,
 * and the size groups, which fill the adapter with any group matching the caller's "sizeGroup"
 * extra pre-checked. Group names are shown with "、" between sizes and sent to the server with ",".
 * Popup commits go through addSize, doAddSizeGroup and editSizeGroup, which check for duplicates
 * through isSameSizeGroup and update the adapter after the server answers. Confirming returns the
 * checked group's name as the "sizeGroup" result.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;
import com.tortarel.juhuotong.speed.ui.goods.adapter.ChooseSizeGroupAdapter;
import com.tortarel.juhuotong.speed.ui.goods.popu.AddSizeGroupPopu;
import com.tortarel.juhuotong.speed.ui.goods.popu.EditSizeGroupPopu;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：尺码
 */
public class ChooseSizeActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private ChooseSizeGroupAdapter mAdapter;
    private TextView mRightText;
    private ImageView mAddImg;
    /**
     * Group name passed in by the caller, with sizes separated by "、". getSizeGroup clears it once
     * a loaded group matches, so a non-empty value after loading means no group matched.
     */
    private String mSizeGroup;
    /**
     * Every distinct size taken from the loaded size list, rebuilt by initSizeArray and then
     * copied into itemBeans as unchecked models.
     */
    private ArrayList<String> mSizeArray = new ArrayList<>();

    private AddSizeGroupPopu mAddSizeGroupPopu;
    private EditSizeGroupPopu mEditSizeGroupPopu;
    /**
     * Adapter row that the edit popup or a delete acts on. It is set before the popup opens or the
     * request starts and is read again in their callbacks, so it must still point at the same row
     * when they return.
     */
    private int mEditPosition = -1;
    /**
     * Operation names passed to editSizeGroup and on to the server; they are compared with equals,
     * so only their text matters.
     */
    public String ADD = "add";
    public String UPDATE = "update";
    public String DELETE = "delete";


    /**
     * Individual sizes offered by the add popup, which is given this same list when it is created.
     * addSize checks it for duplicates and inserts new sizes at the front. getSize only appends to
     * it and runs once from onCreate.
     */
    private ArrayList<ItemModel> itemBeans = new ArrayList<>();
    /**
     * Raw entries of the server's "sizes" array, each possibly holding several comma-separated
     * sizes.
     */
    private ArrayList<String> mSizeList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pic);
        initView();
        initListener();
        // The two requests fill separate lists (itemBeans and the adapter), so neither depends on
        // the other's result.
        getSize();   //获取尺码
        getSizeGroup();    //获取尺码组
    }

    private void initView() {
        initTitleLayout("尺码");
        // When the extra is absent this is null, and isSameSizeGroup then returns false for every
        // loaded group.
        mSizeGroup = getIntent().getStringExtra("sizeGroup");

        mRightText = findViewById(R.id.right_text_view2);
        mRightText.setText("编辑    ");

        mAddImg = findViewById(R.id.btn_add);
        mAddImg.setVisibility(View.VISIBLE);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChooseSizeGroupAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While no sizes are loaded, the button reloads the size groups instead of opening
                // the add popup.
                if (itemBeans == null || itemBeans.isEmpty()) {
                    getSizeGroup();
                } else {
                    showAddSizeGroupPopu();
                }
            }
        });
    }

    private void initListener() {

        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles edit mode. While editing, the add button is hidden and made unclickable.
                boolean open = !mAdapter.getIsEditStatus();
                mRightText.setText(open ? "完成    " : "编辑    ");
                mAddImg.setVisibility(open ? View.INVISIBLE : View.VISIBLE);
                mAddImg.setClickable(!open);
                mAdapter.setEditStatus(open);
                mAdapter.notifyDataSetChanged();
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int viewID = view.getId();

                List<ItemModel> data = mAdapter.getData();

                // Ignores clicks whose position lies past the end of the current data.
                if (position < data.size()) {
                    ItemModel itemModel = data.get(position);
                    // Outside edit mode, tapping a row makes it the only checked row.
                    if (viewID == R.id.layout_content && !mAdapter.getIsEditStatus()) {
                        if (position < data.size()) {
                            clearFocus((ArrayList<ItemModel>) data);
                            itemModel.mIsChecked = true;
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if (viewID == R.id.iv_edit) {  //编辑
                        mEditPosition = position;
                        // Splits the displayed name on "、" into one unchecked model per size for
                        // the edit popup, e.g. "S、M、L" gives three models.
                        String[] sizeArray = itemModel.mName.split("、");

                        ArrayList<ItemModel> itemBeans = new ArrayList<>();
                        for (String temp : sizeArray) {
                            ItemModel model = new ItemModel(temp, false);
                            itemBeans.add(model);
                        }
                        showEditSizePopu(itemBeans);


                    } else if (viewID == R.id.iv_cancel) { //取消删除尺码组和尺码
                        // Only clears pic on this row and redraws it; no request is sent.
                        itemModel.pic = "";
                        mAdapter.notifyItemChanged(position);
                    } else if (viewID == R.id.btn_del) {
                        mEditPosition = position;
                        // Deletes the whole group; editSizeGroup removes the row at mEditPosition
                        // when done.
                        editSizeGroup(itemModel, DELETE);
                    } else if (viewID == R.id.iv_delete) {  //删除尺码
                        // Removes the row from the adapter only; no request is sent here.
                        itemModel.mIsChecked = false;
                        mAdapter.remove(position);
                    }
                }

            }
        });

        //确认提交
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ItemModel> arrayList = (ArrayList<ItemModel>) mAdapter.getData();

                // getCheckedModel returns the first checked row, or null when none is checked.
                ItemModel checkedModel = getCheckedModel((ArrayList<ItemModel>) mAdapter.getData());

                if (arrayList == null || arrayList.isEmpty() || checkedModel == null) {
                    showToast("请选择尺码组");
                    return;
                }

                Intent intent = new Intent();
                // The result keeps the "、" separators, the same form that is read from the
                // incoming "sizeGroup" extra.
                intent.putExtra("sizeGroup", checkedModel.mName);
                setResult(RESULT_OK, intent);
                finish();

            }
        });
    }

    //清空聚焦状态
    public void clearFocus(ArrayList<ItemModel> arrayList) {
        if (arrayList != null) {
            for (ItemModel temp : arrayList) {
                temp.mIsChecked = false;
            }
        }
    }

    //获取聚焦的model
    private ItemModel getCheckedModel(ArrayList<ItemModel> arrayList) {
        if (arrayList != null) {
            for (ItemModel temp : arrayList) {
                if (temp.mIsChecked) {
                    return temp;
                }
            }
        }

        return null;
    }

    //获取尺码
    private void getSize() {
        DialogJst.startLoading(this);
        ItemApi.getColorOrSizeList(false, new OkHttpCallback<JSONObject>() {
            @Override
            public void onResponse(int code, JSONObject response, int msgId) {
                dismissProgress();

                if (response != null && response.containsKey("sizes")) {
                    JSONArray sizeArray = response.getJSONArray("sizes");
                    // The server returns the sizes as an array of strings that may each contain
                    // several comma-separated sizes.
                    mSizeList = (ArrayList<String>) JSONObject.parseArray(sizeArray.toJSONString(), String.class);

                    initSizeArray(mSizeList);   //把尺码组里面所有尺码无重复收集起来
                    for (String temp : mSizeArray) {
                        ItemModel itemModel = new ItemModel(temp, false);
                        itemBeans.add(itemModel);
                    }
                }

                // Also reached when the response lacks "sizes", so the add popup opens whenever no
                // sizes were loaded.
                if (itemBeans == null || itemBeans.isEmpty()) {//如果尺码是空的 打开尺码输入框
                    showAddSizeGroupPopu();
                }
            }

            @Override
            public void onError(int code, String msg, int msgId, OkHttpRequest request) {
                super.onError(code, msg, msgId, request);
                dismissProgress();
                JhtDialog.showError(ChooseSizeActivity.this, msg);
            }
        });
    }

    //获取尺码组
    private void getSizeGroup() {
        DialogJst.startLoading(this);
        ItemApi.getCompanyItemSizeGroup(new OkHttpCallback<JSONObject>() {
            @Override
            public void onResponse(int code, JSONObject response, int msgId) {
                DialogJst.stopLoading();
                if (response != null && response.containsKey("sizeGroup")) {
                    JSONArray sizeGroupArray = response.getJSONArray("sizeGroup");
                    ArrayList<ItemModel> itemArray = new ArrayList<>();
                    for (int i = 0; i < sizeGroupArray.size(); i++) {
                        JSONObject jsonObject = sizeGroupArray.getJSONObject(i);
                        String nameStr = jsonObject.getString("item");

                        // The server joins sizes with ","; on screen they use "、", e.g. "S,M,L"
                        // becomes "S、M、L".
                        ItemModel itemModel = new ItemModel(jsonObject.getString("id"),
                                nameStr.replace(",", "、"), false);
                        if (isSameSizeGroup(null, mSizeGroup, itemModel)) {
                            itemModel.mIsChecked = true;
                            // Clearing after the first match means at most one loaded group is
                            // pre-checked, and it also marks the caller's group as found.
                            mSizeGroup = "";   //赋过值之后就要清空
                        }
                        itemArray.add(itemModel);
                    }

                    if (!StringUtil.isEmpty(mSizeGroup)) {
                        // The caller's group is not among the loaded ones, so it is shown first as
                        // a checked row with id "-999". The "-" in that id makes editSizeGroup
                        // treat the row as local: an update is sent as add and a delete skips the
                        // server.
                        ItemModel model = new ItemModel("-999", mSizeGroup, true);
                        itemArray.add(0, model);
                    }

                    // Replaces all rows, so reloading through the add button does not duplicate
                    // them.
                    mAdapter.setNewData(itemArray);
                }
            }

            @Override
            public void onError(int code, String msg, int msgId, OkHttpRequest request) {
                super.onError(code, msg, msgId, request);
                DialogJst.stopLoading();
                JhtDialog.showError(ChooseSizeActivity.this, msg);
            }
        });

    }


    //add: true 添加尺码组界面  false 添加编辑尺码组界面
    private void addSize(final String size, final boolean add) {
        String message;

        // A size already in itemBeans (trimmed, case-insensitive) is not saved again. From the
        // edit popup it is only added to that popup; from the add popup a toast reports that it
        // exists.
        if (itemBeans != null) {
            for (ItemModel temp : itemBeans) {
                if (temp.mName.trim().equalsIgnoreCase(size.trim())) {
                    if (!add) {
                        if (mEditSizeGroupPopu != null) {
                            mEditSizeGroupPopu.addSize(size.trim());
                        }
                    } else {
                        message = "尺码【" + size.trim() + "】已存在";
                        showToast(message);
                    }

                    return;
                }
            }
        }

        showProgress();
        // Saves the trimmed size. Only on success is it inserted at the front of itemBeans,
        // checked when it came from the add popup, and pushed to whichever popups already exist.
        ItemApi.saveCompanyItemSize(size.trim(), "add", new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String response, int msgId) {
                DialogJst.stopLoading();
                ItemModel model = new ItemModel("", size.trim(), add);
                itemBeans.add(0, model);
                // mEditSizeGroupPopu keeps the last edit popup that was shown, so it also receives
                // sizes that are added from the add popup after an edit.
                if (mEditSizeGroupPopu != null) {
                    mEditSizeGroupPopu.addSize(size.trim());
                }

                if (mAddSizeGroupPopu != null) {
                    mAddSizeGroupPopu.setItemBeans(itemBeans);
                }
            }

            @Override
            public void onError(int code, String msg, int msgId, OkHttpRequest request) {
                super.onError(code, msg, msgId, request);
                DialogJst.stopLoading();
                JhtDialog.showError(ChooseSizeActivity.this, msg);
            }
        });
    }


    /**
     * 修改尺码组功能
     *
     * @param itemModel 尺码组
     * @param type      操作 有add,update,delete
     */
    private void editSizeGroup(final ItemModel itemModel, String type) {
        //如果id包含“-”为新增
        String oprateType = type;
        // An id containing "-", such as the "-999" placeholder, marks a group that is not yet on
        // the server: an update is sent as add, and a delete only removes the adapter row at
        // mEditPosition.
        if (!StringUtil.isEmpty(itemModel.id) && itemModel.id.contains("-")) {
            if (type.equals(UPDATE)) {//如果是更新需要转为新增
                oprateType = ADD;
            } else if (type.equals(DELETE)) {
                mAdapter.remove(mEditPosition);
                showToast("删除成功");
                return;
            }
        }

        DialogJst.startLoading(this);
        // Sizes are joined with "," again for the server, e.g. "S、M" becomes "S,M".
        ItemApi.saveCompanyItemSizeGroup(itemModel.id, itemModel.mName.replace("、", ",").trim(), oprateType, new OkHttpCallback<JSONObject>() {
            @Override
            public void onResponse(int code, JSONObject response, int msgId) {
                DialogJst.stopLoading();
                // Branches on the requested type rather than oprateType, so an update sent as add
                // takes the UPDATE branch and the returned id is not read.
                if (type.equals(ADD)) {
                    if (response.containsKey("id")) {//需要将这个id 设置到list
                        itemModel.id = response.getString("id");
                    }

                    // The new group becomes the only checked row and is inserted at the top; every
                    // size in itemBeans is unchecked as well.
                    List<ItemModel> adapterList = mAdapter.getData();
                    clearFocus((ArrayList<ItemModel>) adapterList);
                    itemModel.mIsChecked = true;
                    for (ItemModel model : itemBeans) {
                        model.mIsChecked = false;
                    }
                    mAdapter.addData(0, itemModel);
                    //如果新增 要改变选择项
                    mAdapter.notifyDataSetChanged();

                    showToast("新增成功");
                } else if (type.equals(UPDATE)) {
                    // The caller already changed the model's name, so only the row is redrawn.
                    mAdapter.notifyItemChanged(mEditPosition);
                    showToast("更新成功");
                } else if (type.equals(DELETE)) {
                    mAdapter.remove(mEditPosition);
                    showToast("删除成功");
                }
            }

            @Override
            public void onAfter(int code) {
                DialogJst.stopLoading();
            }


            @Override
            public void onError(int code, String msg, int msgId, OkHttpRequest request) {
                super.onError(code, msg, msgId, request);
                DialogJst.stopLoading();
                JhtDialog.showError(ChooseSizeActivity.this, msg);
            }
        });

    }


    //获取所有尺码 无重复
    private void initSizeArray(ArrayList<String> sizeGroupList) {
        // Rebuilds the list from scratch. Each entry is split on "," and a size is kept only the
        // first time it appears, compared exactly with no trimming or case folding, e.g.
        // ["S,M","M,L"] gives S, M, L.
        mSizeArray.clear();

        for (String sizeGroup : sizeGroupList) {
            String[] sizeStr = sizeGroup.split(",");
            for (String temp : sizeStr) {
                if (!mSizeArray.contains(temp)) {
                    mSizeArray.add(temp);
                }
            }
        }
    }

    private void showAddSizeGroupPopu() {
        // Created once and reused afterwards. The listener routes "addSize" to addSize with add
        // set to true and "addSizeGroup" to doAddSizeGroup.
        if (mAddSizeGroupPopu == null) {
            mAddSizeGroupPopu = new AddSizeGroupPopu(this, itemBeans);
            mAddSizeGroupPopu.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object value, String operate) {
                    if (operate.equals("addSize")) {
                        addSize((String) value, true);
                    } else if (operate.equals("addSizeGroup")) {
                        ArrayList<ItemModel> arrayList = (ArrayList<ItemModel>) value;
                        doAddSizeGroup(arrayList);

                    }
                }
            });
        }

        mAddSizeGroupPopu.show();
    }

    //新增尺码组
    private void doAddSizeGroup(ArrayList<ItemModel> arrayList) {
        // Joins the chosen sizes with "、" and drops the trailing separator, e.g. S and M give
        // "S、M".
        ArrayList<String> sizeGroupArray = new ArrayList<>();
        String sizeGroupStr = "";
        for (ItemModel model : arrayList) {
            sizeGroupStr += model.mName + "、";
            sizeGroupArray.add(model.mName);
        }

        if (sizeGroupStr.endsWith("、")) {
            sizeGroupStr = sizeGroupStr.substring(0, sizeGroupStr.length() - 1);
        }
        // With no id, every row is checked. A matching row is checked and scrolled to instead of
        // creating the group again.
        int containIndex = getSameSizeGroupIndex(null, sizeGroupArray, null);
        if (containIndex > -1) {  //说明已经包含了
            List<ItemModel> adapterList = mAdapter.getData();
            clearFocus((ArrayList<ItemModel>) adapterList);
            adapterList.get(containIndex).mIsChecked = true;
            mAdapter.notifyDataSetChanged();
            mRecyclerView.scrollToPosition(containIndex);
            JhtDialog.showTip(this, "尺码组【" + sizeGroupStr + "】已存在，已为您勾选");
        } else {
            // The new group has no server id yet, so editSizeGroup sends it as add and inserts it
            // once the server answers.
            ItemModel itemModel = new ItemModel(sizeGroupStr, false);
            editSizeGroup(itemModel, ADD);
        }
    }


    private int getSameSizeGroupIndex(String id, ArrayList<String> array, String sizeStr) {
        // Returns the index of the first row holding the same sizes, or -1. A row whose id equals
        // the given id is skipped, so a group being renamed does not match itself.
        int containIndex = -1;

        List<ItemModel> adapterList = mAdapter.getData();
        for (int i = 0; i < adapterList.size(); i++) {
            ItemModel itemModel = adapterList.get(i);
            boolean isSameId = (id != null && itemModel.id != null) && id.equals(itemModel.id);
            if (!isSameId && isSameSizeGroup(array, sizeStr, itemModel)) {
                containIndex = i;
                break;
            }
        }

        return containIndex;
    }

    //判断是否是相同的尺码组
    //array和sizeStr肯定有一个是null
    private boolean isSameSizeGroup(ArrayList<String> array, String sizeStr, ItemModel itemModel) {
        // When only sizeStr is given, it is split on "、" into the list to compare against.
        if (array == null && sizeStr != null) {
            String[] sizesArray = sizeStr.split("、");
            array = new ArrayList<>();
            for (String temp : sizesArray) {
                array.add(temp);
            }
        }
        if (array == null) {
            return false;
        }

        String[] tempList = itemModel.mName.split("、");
        // The counts must be equal, then each of the row's sizes must match some listed size,
        // trimmed and case-insensitive. Order does not matter, e.g. row "S、M" matches [m, S].
        if (tempList.length == array.size()) {
            int substrCount = 0;
            for (String temp : tempList) {
                for (String tempStr : array) {
                    if (tempStr.trim().equalsIgnoreCase(temp.trim())) {
                        substrCount += 1;
                        break;
                    }
                }
            }
            if (substrCount == array.size()) {
                return true;
            }
        }
        return false;
    }

    private void showEditSizePopu(ArrayList<ItemModel> sizeArray) {
        // A new popup is built for each edit and kept in the field, so addSize can push newly
        // saved sizes into it.
        mEditSizeGroupPopu = new EditSizeGroupPopu(this, sizeArray);
        mEditSizeGroupPopu.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object value, String operate) {
                List<ItemModel> adapterList = mAdapter.getData();
                // Reads the row at mEditPosition on every commit, so the edited row must still be
                // at that index.
                ItemModel oldSelectedModel = adapterList.get(mEditPosition);
                if (operate.equals("addSize")) {
                    addSize((String) value, false);
                } else if (operate.equals("editSizeGroup")) {
                    ArrayList<ItemModel> newArray = (ArrayList<ItemModel>) value;
                    // A non-empty list renames the group; an empty one deletes it.
                    if (newArray != null && !newArray.isEmpty()) {
                        String oldSizeStr = "";
                        for (ItemModel model : newArray) {
                            oldSizeStr += model.mName + "、";
                        }
                        if (oldSizeStr.endsWith("、")) {
                            oldSizeStr = oldSizeStr.substring(0, oldSizeStr.length() - 1);
                        }

                        // The duplicate check skips the row's own id, so saving unchanged sizes is
                        // not reported as an existing group.
                        int containIndex = getSameSizeGroupIndex(oldSelectedModel.id, null, oldSizeStr);
                        if (containIndex > -1) {  //说明已经包含了
                            JhtDialog.showError(ChooseSizeActivity.this, "尺码组【" + oldSizeStr + "】已存在");
                        } else {

                            // The name is changed on the model before the request; editSizeGroup
                            // then sends it and redraws the row.
                            oldSelectedModel.mName = oldSizeStr;

                            editSizeGroup(oldSelectedModel, UPDATE);

                        }


                    } else {
                        editSizeGroup(oldSelectedModel, DELETE);
                    }
                }


            }
        });
        mEditSizeGroupPopu.show(Gravity.BOTTOM);
    }


}
