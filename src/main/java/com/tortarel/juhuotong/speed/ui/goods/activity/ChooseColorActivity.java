/*
 * Lets the user choose colors for an item, attach one picture to each chosen color, and return the
 * chosen list to the calling screen. Colors passed in by the caller fill the list at first. The
 * company color list is then loaded from the server into itemBeans, which feeds a popup picker,
 * and any chosen color missing from it is added. The popup's commit replaces the adapter's rows,
 * while its add-color action first saves the new color on the server. Picked pictures are queued
 * in picPathArray and uploaded one at a time, each success writing the remote path back into the
 * row with the same color name.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.jht.basemodule.model.ShowImageModel;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.picselector.PictureSelectorHelper;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.utils.QnUploadHelper;
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.LocalMediaEKt;
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;
import com.tortarel.juhuotong.speed.ui.goods.adapter.ChooseColorAdapter;
import com.tortarel.juhuotong.speed.ui.goods.bean.ColorPic;
import com.tortarel.juhuotong.speed.ui.goods.popu.ChooseColorPopu;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseColorActivity extends BaseActivity {
    /**
     * Stays -1 until a row's picture button is tapped. onActivityResult uses it as the first row
     * to fill, with each further picture going to the next row.
     */
    private int mChoosePicPosition = -1;    //选择的图片的位置
    private TextView mRightText;
    /**
     * Read from the intent extra "colorModels" and may be null when the caller sent none.
     * getColors and the add button both check for that.
     */
    private ArrayList<ItemModel> mColorArray = new ArrayList<>();    //需要选择的颜色
    /**
     * Option list shown by the popup. It is empty until getColors succeeds and gets new colors at
     * index 0 after a successful add.
     */
    private ArrayList<ItemModel> itemBeans=new ArrayList<>();
    private ArrayList<String> mColorList=new ArrayList<>();//数据库已有的颜色
    private RecyclerView mRecyclerView;//列表
    private ImageView mAddImg;//添加
    private ChooseColorPopu mChooseColorPopu;
    private ChooseColorAdapter mAdapter;
    /**
     * ADD and DELETE are the type values sent to saveCompanyItemColor. editColor compares against
     * ADD to pick its branch.
     */
    public String ADD="add";
    public String DELETE="delete";
    /**
     * Upload queue whose head is the picture being uploaded. Each finished or failed upload
     * removes index 0 before the next one starts.
     */
    private ArrayList<ColorPic> picPathArray = new ArrayList<>();//准备上传的颜色图片
    private int uploadCount = 0;//上传颜色图片次数



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pic);
        initView();
        initListener();
        // Fetched at once so the popup has options ready. When the caller passed no colors, the
        // reply also opens the popup.
        getColors();
    }

    private void initView() {
        initTitleLayout("颜色");
        // The cast assumes the extra is an ArrayList of ItemModel. The value is null when the
        // extra is absent.
        ChooseColorActivity.this.mColorArray = (ArrayList<ItemModel>) getIntent().getSerializableExtra("colorModels");

        mRightText = (TextView) findViewById(R.id.right_text_view2);
        mRightText.setText("编辑    ");

        mAddImg = (ImageView) findViewById(R.id.btn_add);
        mAddImg.setVisibility(View.VISIBLE);
        mRecyclerView=findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter=new ChooseColorAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty_choose_color);
        mAdapter.setNewData(mColorArray);
    }

    private void initListener() {
        //添加
        mAddImg.setOnClickListener(v->{
            // An empty list means the first fetch failed or returned nothing, so the tap refetches
            // instead of opening an empty popup. The reply opens the popup itself only when
            // mColorArray is null or empty; otherwise a second tap shows it.
            if (itemBeans==null||itemBeans.isEmpty()){
                getColors();
            }else{
                showChooseColorPopu();
            }

        });

        //编辑
        mRightText.setOnClickListener(v->{
            boolean isEditStatus = mAdapter.getIsEditStatus();
            // Entering edit mode needs at least one row, but leaving it is always allowed, so the
            // check applies only when isEditStatus is false.
            if (!isEditStatus&&(mAdapter.getData()==null||mAdapter.getData().isEmpty())){
                showToast("请先选择颜色");
                return;
            }
            //非编辑状态时进入编辑状态,否则结束编辑状态
            mRightText.setText(isEditStatus ? "编辑    " : "完成    ");
            //进入编辑状态后隐藏添加按钮
            mAddImg.setVisibility(isEditStatus ? View.VISIBLE : View.INVISIBLE);
            mAddImg.setClickable(isEditStatus);
            mAdapter.setEditStatus(!isEditStatus);    //切换编辑状态
            mAdapter.notifyDataSetChanged();

        });

        //item子窗口点击事件
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int id = view.getId();
            List<ItemModel> itemModels = mAdapter.getData();
            // The position can be stale after rows are removed, so it is range-checked before use.
            if (position > -1 && position < itemModels.size()) {    //防止数据越界
                ItemModel model = itemModels.get(position);
                if (id == R.id.iv_choose_pic) {   //选择颜色对应图片
                    mChoosePicPosition = position;
                    // The second argument is the number of rows from the tapped one to the end.
                    // For example, with 5 rows and row 2 tapped it is 3, so up to three pictures
                    // can fill rows 2, 3 and 4.
                    PictureSelectorHelper.choosePicLowQuality(this, mAdapter.getData().size()-position);
                } else if (id == R.id.iv_pic) {   //查看颜色对应的图片
                    List<ItemModel> list = mAdapter.getData();
                    if (list.isEmpty() || list.size() <= position) {
                        return;
                    }
                    ArrayList<ShowImageModel> imageModels = new ArrayList<>(
                            Collections.singleton(new ShowImageModel(list.get(position).path, list.get(position).pic))
                    );
                    ShowImageListActivity.statActivity(this, imageModels);
                } else if (id == R.id.iv_cancel) {    //删除颜色对应的图片
                    // Only the remote pic is cleared; path keeps the local file.
                    model.pic = "";
                    mAdapter.notifyItemChanged(position);
                }else if (id == R.id.iv_delete) {//删除已选择颜色列表对应的颜色
                    model.mIsChecked=false;
                    mAdapter.remove(position);
                    if (mAdapter.getData()==null||mAdapter.getData().size()==0){
                        if (mRightText.getText().toString().equals("完成    ")){
                            mRightText.callOnClick();
                        }
                    }
                }
            }
        });

        //确定添加的颜色
        findViewById(R.id.btn_commit).setOnClickListener(v->{
            // Returns the adapter's current rows, which after a popup commit are the popup's
            // selection rather than mColorArray.
            ArrayList<ItemModel> models = (ArrayList<ItemModel>) mAdapter.getData();
            if (models==null||models.isEmpty()){
                showToast("请至少选择一个颜色");
            }else{
                Intent intent=new Intent();
                intent.putExtra("colors",models);
                // The selected models are returned under the key "colors".
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    //获取公司颜色数据库所有颜色
    private void getColors() {
        // The loading dialog is stopped in both the reply and the error callback.
        DialogJst.startLoading(this);
        ItemApi.getColorOrSizeList(true, new OkHttpCallback<JSONObject>() {
            @Override
            public void onResponse(int i, JSONObject jsonObject, int httpCode) {
                DialogJst.stopLoading();
                if (jsonObject != null) {
                    if (jsonObject.containsKey("colors")) {
                        JSONArray colorArr = jsonObject.getJSONArray("colors");
                        mColorList = (ArrayList<String>) JSONObject.parseArray(colorArr.toJSONString(), String.class);
                        //将颜色添加到itembeans也就是popu的颜色列表用于显示
                        for (String color:mColorList) {
                            ItemModel model = new ItemModel(color, false);
                            itemBeans.add(model);
                        }

                        // Each chosen color whose name is absent from the server list is inserted
                        // at index 0. Passed [Red, Teal] with server [Red, Blue] gives [Teal, Red,
                        // Blue]. Two new colors X then Y end up as [Y, X, ...], because each goes
                        // to the front.
                        if (mColorArray!=null){
                            //已选择的颜色加入popu的显示列表顶部
                            for (ItemModel colorModel:mColorArray) {
                                boolean isNewColor=true;
                                for (ItemModel item:itemBeans) {
                                    if (colorModel.mName.equals(item.mName)){
                                        isNewColor=false;
                                        break;
                                    }
                                }
                                //非公司数据库存在的颜色则放到显示列表里面
                                if (isNewColor){
                                    itemBeans.add(0,colorModel);
                                }
                            }
                        }
                    }
                    // This runs even when the reply has no "colors" key, so the popup may open
                    // with only the server-independent entries.
                    if (mColorArray==null||mColorArray.isEmpty()){
                        showChooseColorPopu();
                    }
                }
            }

            @Override
            public void onError(int i, String msg, int httpCode, OkHttpRequest request) {
                super.onError(i, msg, httpCode, request);
                DialogJst.stopLoading();
                JhtDialog.showError(ChooseColorActivity.this, msg);
            }
        });
    }

    /**
     * position is read only in the non-ADD branch, where it removes that adapter row.
     */
    private void editColor(String color, String type, int position) {
        showProgress();
        ItemApi.saveCompanyItemColor(color, type, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int i, String result, int httpCode) {
                dismissProgress();
                if (type.equals(ADD)){
                    showToast("添加成功");

                    // The new color is inserted as checked at the top, and the popup is handed the
                    // same list so it can show it.
                    ItemModel model = new ItemModel(color, true);
                    itemBeans.add(0,model);
                    if (mChooseColorPopu!=null){
                        mChooseColorPopu.setItemBeans(itemBeans);
                    }
                }else{
                    mAdapter.remove(position);
                    showToast("删除成功");
                }
            }
            @Override
            public void onError(int i, String msg, int httpCode, OkHttpRequest request) {
                super.onError(i, msg, httpCode, request);
                dismissProgress();
                JhtDialog.showError(ChooseColorActivity.this, msg);
            }
        });
    }

    private void showChooseColorPopu() {
        // The popup and its listener are created once and reused. The "addColor" tag carries a
        // String name, and "commit" carries an ArrayList of the selected models.
        if (mChooseColorPopu==null){
            mChooseColorPopu=new ChooseColorPopu(this,itemBeans);
            mChooseColorPopu.setOnCommitListener((object, tag) -> {
                if (tag.equals("addColor")) {
                    editColor((String) object, ADD, -1);
                } else if (tag.equals("commit")){
                    ArrayList<ItemModel> selectedItems = (ArrayList<ItemModel>) object;
                    mAdapter.setNewData(selectedItems);
                }
            });
        }
        mChooseColorPopu.show();
        // After showing, the popup receives the adapter's current rows so those can be marked as
        // selected.
        List<ItemModel> data = mAdapter.getData();
        mChooseColorPopu.setSelectedModels((ArrayList<ItemModel>) data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picture picker's successful result is handled; any other result leaves the rows
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC) {
            showProgress();
                List<LocalMedia> list = PictureSelector.obtainSelectorList(data);
                // The queue is cleared so pictures from an earlier pick are not uploaded again.
                picPathArray.clear();
                List<ItemModel> itemModels = mAdapter.getData();
                for (int i = 0; i < list.size(); i++) {
                    LocalMedia model = list.get(i);
                    // Pictures that would run past the last row are dropped. For example, with
                    // mChoosePicPosition 3, 5 rows and 3 pictures, rows 3 and 4 each get one and
                    // the third is not queued.
                    if (mChoosePicPosition+i < 0 || mChoosePicPosition+i >= itemModels.size()) {
                        break;
                    }

                    ItemModel itemModel = itemModels.get(mChoosePicPosition+i);
                    // Each picture is queued under the row's color name, not its index, so the
                    // upload reply finds its row by name even if rows moved.
                    picPathArray.add(new ColorPic(itemModel.mName,LocalMediaEKt.getNewPath(model)));
                }
            // Starts the chain; with an empty queue it only hides the progress and refreshes the
            // list.
            lotsUpErpPicToQiniu();
        }
    }

    /**
     * Drains the queue one picture at a time: every upload callback removes the head and calls
     * back here. When the queue is empty, the progress is hidden and all rows are redrawn.
     */
    private void lotsUpErpPicToQiniu() {
        if (picPathArray.isEmpty()) {
            dismissProgress();
            mAdapter.notifyDataSetChanged();
        } else{
            uploadPicToQiniu(picPathArray.get(0));
        }
    }

    private void uploadPicToQiniu(ColorPic localMedia) {
        showProgress();
        uploadCount++;
        QnUploadHelper.uploadPic(QnUploadHelper.getNewModel(localMedia.pic))
                .compose(RxJavaCompose.other2Main())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(pair -> {
                    ShowImageModel imageModel = pair.getFirst();
                    if (imageModel != null) {
                        List<ItemModel> itemModels = mAdapter.getData();
                        boolean found = false;

                        for (int i = 0; i < itemModels.size(); i++) {
                            ItemModel itemModel = itemModels.get(i);
                            // Writes to the first row whose name matches. The head is removed and
                            // the next upload is started before this row is redrawn.
                            if (itemModel.mName!=null && itemModel.mName.equals(localMedia.color)){
                                found = true;
                                itemModel.path = localMedia.pic;
                                itemModel.pic = imageModel.getRemotePath();
                                if (picPathArray != null && picPathArray.size() > 0) {
                                    picPathArray.remove(0);
                                }
                                lotsUpErpPicToQiniu();
                                mAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                        // The row was removed or renamed during the upload, so the picture is
                        // dropped and the queue moves on.
                        if (!found) {
                            picPathArray.remove(0);
                            lotsUpErpPicToQiniu();
                        }
                    }else {
                        picPathArray.remove(0);
                        lotsUpErpPicToQiniu();
                    }
                }, e -> {
                    // A failed upload drops that picture and continues with the rest. The row
                    // keeps whatever pic it had before.
                    dismissProgress();
                    picPathArray.remove(0);
                    lotsUpErpPicToQiniu();
                });
    }

}
