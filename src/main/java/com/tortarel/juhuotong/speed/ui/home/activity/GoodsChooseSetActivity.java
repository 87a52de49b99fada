/*
 * Lets the user pick goods labels that limit which goods are shown, in one of two modes: show only
 * goods with the checked labels, or hide them. On create it loads every label from the server into
 * a checkable list. It then fetches the saved selection, which checks the matching rows and sets
 * the mode text. The commit button sends the checked ids as one comma-joined string, under a key
 * picked by the mode text. After a save succeeds it clears a stored date setting and starts a new
 * goods download.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu;
import com.tortarel.jht.midappfeaturesmodule.model.response.LabelModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;
import com.tortarel.juhuotong.speed.ui.GoodsDbHelper;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseLabelsActivity;
import com.tortarel.juhuotong.speed.ui.goods.adapter.GoodsLabelsAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoodsChooseSetActivity extends BaseActivity {

    /**
     * The text shown in mShowTypeText doubles as the mode state: commit compares the displayed
     * text to TAG_SHOW to pick the request key, so the popup items and the text set after loading
     * must be exactly these two strings.
     */
    public final String TAG_SHOW = "仅展示以下标签的商品";
    public final String TAG_NOT_SHOW = "不展示以下标签的商品";
    private View mTopLayout;
    private TextView mShowTypeText;
    private RecyclerView mRecyclerView;
    private GoodsLabelsAdapter mAdapter;
    private DropMenuPopu showTypePopu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_choose_set);
        // initView must run first because getLabel and initListener both use mAdapter; getLabel
        // returns at once and its results arrive later in callbacks.
        initView();
        getLabel();
        initListener();
    }

    private void initView() {
        initTitleLayout("限定商品标签选款");
        mTopLayout = findViewById(R.id.layout_top_show);
        mShowTypeText = findViewById(R.id.tv_chow_type);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new GoodsLabelsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_labels_empty_add);
        // initListener looks up btn_add_label in the view returned by getEmptyView, so the layout
        // inflated in this later call must contain that button.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_add_label,null));
    }

    private void initListener() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<ItemModel> datas = mAdapter.getData();
                // Taps toggle the check only outside the adapter's edit status, and only for a
                // position inside the current data.
                if (!mAdapter.getIsEditStatus() && datas != null && position >= 0 && position < datas.size()) {
                    ItemModel itemModel = datas.get(position);
                    itemModel.mIsChecked = !itemModel.mIsChecked;
                    mAdapter.notifyItemChanged(position);
                }
            }
        });

        mShowTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShowTypePopu();
            }
        });

        mAdapter.getEmptyView().findViewById(R.id.btn_add_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsChooseSetActivity.this,ChooseLabelsActivity.class);
                // Request code 10 is not checked on return: onActivityResult reloads the labels
                // for any request and result.
                startActivityForResultAni(intent,10);
            }
        });

        //提交编辑
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ItemModel> datas = mAdapter.getData();
                if (datas != null) {
                    JSONObject object = new JSONObject();

                    //选中的标签
                    ArrayList<String> checkLabels = new ArrayList<>();
                    // Only checked rows contribute ids; the string is sent under a single key, so
                    // the other key is absent from the request body.
                    for (ItemModel model : datas) {
                        if (model.mIsChecked)
                            checkLabels.add(model.id);
                    }

                    // Any mode text other than TAG_SHOW leads to notShowLabels being sent.
                    if (mShowTypeText.getText().toString().equals(TAG_SHOW)) {
                        object.put("showLabels", StringUtil.listToString(checkLabels,","));
                    } else {
                        object.put("notShowLabels", StringUtil.listToString(checkLabels,","));
                    }

                    setSelectItemLabel(object);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloading rebuilds every row unchecked and then reapplies the saved selection, so
        // toggles that were not committed are dropped.
        getLabel();
    }

    private void showShowTypePopu() {
        // The popup is built once and reused; its listener writes the chosen item text into
        // mShowTypeText, which commit later reads.
        if (showTypePopu == null) {
            showTypePopu = new DropMenuPopu(this);
            showTypePopu.initItems(TAG_SHOW, TAG_NOT_SHOW);
            showTypePopu.addDimView(mRecyclerView);
            showTypePopu.setOnItemClickListener(new DropMenuPopu.onItemClickListener() {
                @Override
                public void onItemClick(String isShowTypeText, String autoTypeText) {
                    mShowTypeText.setText(isShowTypeText);
                }
            });
        }

        String checkItem = mShowTypeText.getText().toString();
        // Marks the current mode as the checked item each time before showing the menu under the
        // top layout.
        showTypePopu.setCheckItem(checkItem);
        showTypePopu.showAsDropDown(mTopLayout);
    }

    //商品标签列表
    private void getLabel() {
        // This progress is not closed in this onResponse; getSelectItemLabel's onResponse closes
        // it, and either onError closes it if its request fails.
        showProgress();
        ItemApi.getItemLabels(new OkHttpCallback<ArrayList<LabelModel>>() {
            @Override
            public void onResponse(int errorCode, ArrayList<LabelModel> responseJson, int attachment) {
                ArrayList<ItemModel> itemModels = new ArrayList<>();
                // Each label becomes a new unchecked ItemModel, and setNewData replaces the whole
                // list.
                for (LabelModel model : responseJson){
                    ItemModel itemModel = new ItemModel(model.id,model.label,false);
                    itemModels.add(itemModel);
                }
                mAdapter.setNewData(itemModels);

                // Chained here so the saved selection is applied only after the rows it marks
                // exist.
                getSelectItemLabel();
            }
            @Override
            public void onError(int errorCode, String msg, int attachment, OkHttpRequest request) {
                super.onError(errorCode, msg, attachment, request);
                dismissProgress();
                JhtDialog.showError(GoodsChooseSetActivity.this,msg);
            }
        });
    }

    //选款查看标签
    private void getSelectItemLabel() {
        ItemApi.getSelectItemLabel(new OkHttpCallback<JSONObject>() {
            @Override
            public void onResponse(int errorCode, JSONObject jsonObject, int anInt) {
                dismissProgress();

                // Example: notShowLabels "3,7" gives showIds ["3","7"], sets the mode to
                // TAG_NOT_SHOW, and checks the rows with ids 3 and 7. If both keys are missing or
                // empty, showIds stays null, so the mode text and checks stay as they were.
                String[] showIds = null;
                if (jsonObject.containsKey("notShowLabels")) {
                    String notShowLabels = jsonObject.getString("notShowLabels");
                    if (!StringUtil.isEmpty(notShowLabels)) {
                        showIds = notShowLabels.split(",");
                        mShowTypeText.setText(TAG_NOT_SHOW);
                    }
                }

                // Only reached when notShowLabels gave no ids, so a non-empty notShowLabels takes
                // precedence and showLabels is then ignored. The mode text switches to TAG_SHOW
                // here, and to TAG_NOT_SHOW above when notShowLabels gives ids.
                if (showIds == null && jsonObject.containsKey("showLabels")) {
                    String showLabels = jsonObject.getString("showLabels");
                    if (!StringUtil.isEmpty(showLabels)) {
                        showIds = showLabels.split(",");
                        mShowTypeText.setText(TAG_SHOW);
                    }
                }

                // Every saved id is compared with every row; ids not in the list check nothing,
                // and a repeated id checks the same row again.
                List<ItemModel> datas = mAdapter.getData();
                if (showIds != null && datas != null) {
                    for (String idStr : showIds) {
                        for (ItemModel model : datas) {
                            if (model.id.equals(idStr)) {
                                model.mIsChecked = true;
                            }
                        }
                    }

                    // A full refresh, since any number of rows may have changed.
                    mAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onError(int errorCode, String msg, int anInt, OkHttpRequest okHttpRequest) {
                super.onError(errorCode, msg, anInt,okHttpRequest);
                // On failure the list keeps the rows from getLabel, all still unchecked.
                dismissProgress();
                JhtDialog.showError(GoodsChooseSetActivity.this,msg);
            }
        });
    }

    //提交编辑
    private void setSelectItemLabel(JSONObject object) {
        // Closed again in either callback below.
        showProgress();
        ItemApi.setSelectItemLabel(object,new OkHttpCallback<String>() {
            @Override
            public void onResponse(int errorCode, String responseJson, int attachment) {
                dismissProgress();
                // The screen stays open after success, and its checks stay as submitted.
                showToast("设置成功");
                //清空缓存日期，然后重新拉商品
                mSp.addJustSetting("goods_begin_date","");
                // The second argument to downloadSelfGoods is passed as null.
                GoodsDbHelper dbHelper = new GoodsDbHelper();
                dbHelper.downloadSelfGoods(GoodsChooseSetActivity.this,null);
            }
            @Override
            public void onError(int errorCode, String msg, int attachment, OkHttpRequest request) {
                super.onError(errorCode, msg, attachment, request);
                // On failure the checks stay as the user set them, so commit can be pressed again.
                dismissProgress();
                JhtDialog.showError(GoodsChooseSetActivity.this,msg);
            }
        });
    }
}
