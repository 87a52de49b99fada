/*
 * A screen for putting a label on products or taking it off. The label is hot-sale (红色标) or
 * recommended (绿色标), chosen by the HandleGoodsEnum extra in the intent. getSkuList pages the
 * product list and filters it by whether each item carries that label, depending on which radio
 * tab is checked; the rows become selectable SkuCheckModel entries. Pressing commit starts a chain
 * of three steps: LoadSkusByIIds turns the selected item ids into SKU ids in skusMap, then
 * setLabels sends an add command and a remove command built by getJsonObject. On success it
 * switches to the other tab, which reloads the list. pageIndex, isAllSelect and skusMap are shared
 * between these steps.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.HandleGoodsEnum;
import com.tortarel.juhuotong.speed.model.ProductRequestModel;
import com.tortarel.juhuotong.speed.ui.goods.adapter.GoodsAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
* 描述：设置热销和推荐
*/
public class GoodsSetActivity extends BaseActivity {
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private EditText mEditText;
    private GoodsAdapter mAdapter;
    private Button commitBtn;
    private RadioGroup mRadioGroup;
    private RadioButton leftBtn;
    private RadioButton rightBtn;

    /**
     * The page number starts at 1. Load-more raises it, a failed load-more lowers it again, and a
     * refresh, tab change or search resets it to 1.
     */
    private int pageIndex=1;
    /**
     * The server may return one row more than this. getSkuList drops that extra row.
     */
    private int pageSize=40;

    /**
     * initView replaces this default with the intent extra, and the extra decides the title, tab
     * texts, commit text and label string.
     */
    private HandleGoodsEnum mHandleGoodsEnum = HandleGoodsEnum.RECOMMEND_SET;
    //全选
    private CheckBox allBox;
    private TextView qtyText;
    /**
     * Every newly loaded row starts with this value. The select-all box sets it, and it is cleared
     * after labels are saved, so the reload does not preselect every row.
     */
    private boolean isAllSelect;
    private TextView rightText;
    /**
     * Maps item id to its JSON array of SKU ids. Each successful GetItemSkuIdsByItemIds reply
     * clears and refills it, and getJsonObject reads it.
     */
    private Map<String, JSONArray> skusMap=new HashMap<>();

    @Override
    protected void initStatusBar(String color) {
        // Ignores the colour passed in and always uses the same fixed blue.
        super.initStatusBar("#036DFF");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_set);
        // initView must run before initListener, because the listeners attach to the views it
        // finds. getSkuList reads the radio group and the search text, so it must come last.
        initView();
        initListener();
        getSkuList();
    }

    private void initView(){
        mHandleGoodsEnum = (HandleGoodsEnum) getIntent().getSerializableExtra("handleGoodsEnum");
        initTitleLayout(mHandleGoodsEnum==HandleGoodsEnum.HOT_SET ? "设置热销" : "设置推荐");

        mEditText=findViewById(R.id.edit_product);
        mRecyclerView=findViewById(R.id.rv_product_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mAdapter = new GoodsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        commitBtn=findViewById(R.id.btn_commit);
        mRadioGroup=findViewById(R.id.group);
        leftBtn=findViewById(R.id.btn_left);
        rightBtn=findViewById(R.id.btn_right);
        leftBtn.setText(mHandleGoodsEnum==HandleGoodsEnum.HOT_SET ? "非热销" :"非推荐");
        rightBtn.setText(mHandleGoodsEnum==HandleGoodsEnum.HOT_SET ? "热销" :"已推荐");
        allBox=findViewById(R.id.check_all);
        ViewUtil.setLeftBtnImg(allBox,18);
        qtyText=findViewById(R.id.tv_qty);
    }
    private void initListener(){
            // Pull-to-refresh always reloads from page 1 with the current tab and search text.
            mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    pageIndex=1;
                    getSkuList();
                }
            });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageIndex++;
                getSkuList();
            }
        },mRecyclerView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<SkuCheckModel> data=mAdapter.getData();
                SkuCheckModel skuCheckPojo=data.get(position);
                // Flips only the tapped row, then recounts across every loaded row, so the count
                // and the select-all box stay in step. For example, with 3 rows of which 2 are
                // selected, qty is 2, isAll is false and the box is unchecked.
                skuCheckPojo.isSelected=!skuCheckPojo.isSelected;
                int qty=0;
                boolean isAll = true;//循环完 是否全选
                if (data!=null && data.size()>0){
                    qty = 0;
                    for (SkuCheckModel skuCheckPojo1:data){
                        if (!skuCheckPojo1.isSelected){
                            isAll = false;
                        }else {
                            qty++;
                        }
                    }
                }
                qtyText.setText("" + qty);
                isAllSelect = isAll;
                allBox.setChecked(isAll);
            }
        });

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left tab lists items without the label, so committing from it adds the
                // label; the button text says so.
                commitBtn.setText(mHandleGoodsEnum==HandleGoodsEnum.HOT_SET ? "热销" : "推荐");
                pageIndex=1;
                getSkuList();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right tab lists items that already carry the label, so committing from it
                // removes the label.
                commitBtn.setText(mHandleGoodsEnum==HandleGoodsEnum.HOT_SET ? "取消热销" : "取消推荐");
                pageIndex=1;
                getSkuList();
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadSkusByIIds();
            }
        });
        allBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets every loaded row to the box's state, so the count is either the number of
                // loaded rows or 0.
                isAllSelect = allBox.isChecked();
                List<SkuCheckModel> data = mAdapter.getData();
                int qty = 0;
                if (data != null && data.size() > 0) {
                    for (SkuCheckModel skuCheckPojo : data) {
                        if (isAllSelect) {
                            qty++;
                        }
                        skuCheckPojo.isSelected = isAllSelect;
                    }
                    mAdapter.notifyDataSetChanged();
                }
                qtyText.setText("" + qty);
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 and 3 are the Android IME actions Done and Search; both restart the search
                // from page 1. Returning true consumes every editor action, including ones that do
                // not search.
                if (actionId == 6 || actionId == 3) {
                    pageIndex=1;
                    getSkuList();
                }
                return true;
            }
        });
    }

    private void getSkuList(){
        String  containsLabel="红色标";
        String noContainsLabel="绿色标";
        // Both starting label values are always overwritten here. The left tab asks for items
        // lacking the label, and the right tab asks for items containing it; the unused filter is
        // sent as an empty string.
        if (mRadioGroup.getCheckedRadioButtonId()==R.id.btn_left) {
            noContainsLabel=(mHandleGoodsEnum==HandleGoodsEnum.HOT_SET ? "红色标" :"绿色标");
            containsLabel="";
        }else {
            containsLabel=(mHandleGoodsEnum==HandleGoodsEnum.HOT_SET ? "红色标" :"绿色标");
            noContainsLabel="";
        }
        // The request arguments are positional: page number, page size, then the filter object as
        // a JSON string.
        List<Object> objects = new ArrayList<>();
        objects.add(pageIndex);
        objects.add(pageSize);

        JSONObject params = new JSONObject();
        // The same search text is sent as both jx and keyword.
        params.put("jx", mEditText.getText().toString());
        params.put("isfuzzy", "true");
        params.put("keyword", mEditText.getText().toString());
        params.put("c_id", "");
        params.put("orderByStr", "");
        params.put("sortType", "");
        params.put("containsLables", containsLabel);
        params.put("noContainsLables", noContainsLabel);
        objects.add(params.toJSONString());
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx", "GetPageItem", objects, new RequestCallBack<ProductRequestModel>() {
            @Override
            public void onSuccess(ProductRequestModel mProductRequestBean, String msg) {
                DialogJst.stopLoading();
                List<ProductModel> datas=mProductRequestBean.datas;
                if (datas==null){
                    datas=new ArrayList<>();
                }
                // Drops the extra row the server may add. For example, 41 rows become 40, and
                // because 40 is not below pageSize, loading more stays enabled.
                if (datas!=null && datas.size()==pageSize+1){
                    datas.remove(datas.get(datas.size()-1));
                }
                // Serialising to JSON and parsing it back turns ProductModel rows into
                // SkuCheckModel rows that have an isSelected flag.
                List<SkuCheckModel> pojoslist=JSON.parseArray(JSON.toJSONString(datas), SkuCheckModel.class);

                if(datas==null){
                    datas=new ArrayList<>();
                }
                if ((datas==null || datas.isEmpty()) && pageIndex==1){
                    showToast("未查询到相关数据");
                }
                for (SkuCheckModel skuCheckPojo:pojoslist){
                    skuCheckPojo.isSelected = isAllSelect;
                    // Rows that already carry this screen's label are always preselected, whatever
                    // isAllSelect is. On the right tab every row matches the filter, so every row
                    // starts selected.
                    if (skuCheckPojo.lables != null && ((mHandleGoodsEnum==HandleGoodsEnum.RECOMMEND_SET
                            && skuCheckPojo.lables.contains("绿色标")) || (mHandleGoodsEnum==HandleGoodsEnum.HOT_SET
                                && skuCheckPojo.lables.contains("红色标")))) {
                        skuCheckPojo.isSelected = true;
                    }
                }
                // A short page means there is nothing more to load. An empty later page also ends
                // loading this way.
                if(datas.size()<pageSize){
                    mAdapter.loadMoreEnd();
                }

                if(pageIndex==1){
                    // A first page resets the selected count to 0. The check below then sets it
                    // to the number of selected rows.
                    qtyText.setText("" + 0);
                    mRefreshLayout.finishRefresh(true);
                    mAdapter.setNewData(pojoslist);
                }else{
                    // After the trim above, the size can no longer be pageSize+1, so only a full
                    // page re-enables load-more.
                    if (datas.size()==pageSize || datas.size()==pageSize+1){
                        mAdapter.loadMoreComplete();
                    }

                    mAdapter.addData(pojoslist);
                }
                // Recounts across all loaded rows, not just this page, because earlier pages keep
                // their selection when more rows are appended.
                List<SkuCheckModel> loaded = mAdapter.getData();
                int selectedQty = 0;
                if (loaded != null){
                    for (SkuCheckModel loadedPojo : loaded){
                        if (loadedPojo.isSelected){
                            selectedQty++;
                        }
                    }
                }
                qtyText.setText("" + selectedQty);
                // The select-all box is ticked only when every loaded row is selected. An empty
                // list leaves it as it was.
                if (loaded != null && !loaded.isEmpty()){
                    allBox.setChecked(selectedQty == loaded.size());
                }

            }
            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.stopLoading();
                // A failed first page just ends the refresh. A failed later page lowers pageIndex,
                // so the next load-more asks for the same page again; for example, if page 3
                // fails, pageIndex goes back to 2 and the retry asks for 3.
                if(pageIndex==1){
                    mRefreshLayout.finishRefresh(false);
                }else{
                    mAdapter.loadMoreFail();
                    pageIndex--;
                }
                DialogJst.showError(GoodsSetActivity.this,msg, 3);
            }
        });
    }

    private void LoadSkusByIIds(){
        List<Object> objects = new ArrayList<>();
        String iids = "";
        List<SkuCheckModel> data = mAdapter.getData();
        if (data!=null && data.size()>0){
            // Joins the iId of each selected row with commas, for example "101,102,", then drops
            // the trailing comma.
            for (SkuCheckModel skuCheckPojo1:data){
                if (skuCheckPojo1.isSelected){
                    iids = iids + skuCheckPojo1.iId + ",";
                }
            }
        }
        if (iids.endsWith(",")){
            iids = iids.substring(0, iids.length()-1);
        }

        // If nothing is selected, no request is sent.
        if (StringUtil.isEmpty(iids)){
            showToast("请至少选择一个商品");
            return;
        }
        objects.add(iids);
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx", "GetItemSkuIdsByItemIds", objects, new RequestCallBack<ArrayList<JSONObject>>() {
            @Override
            public void onSuccess(ArrayList<JSONObject> mJSONObjects, String msg) {
                DialogJst.stopLoading();
                if (mJSONObjects!=null){
                    JSONObject jSONObject;
                    // Each reply entry holds an iid and its sku array. A repeated iid overwrites
                    // the earlier entry, and a null reply leaves the map untouched and skips
                    // setLabels.
                    skusMap.clear();
                    for (int i=0; i<mJSONObjects.size(); i++){
                        jSONObject=mJSONObjects.get(i);
                        skusMap.put(jSONObject.getString("iid"), jSONObject.getJSONArray("sku"));
                    }
                    setLabels();
                }

            }
            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(GoodsSetActivity.this, msg);
            }
        });
    }

    private JSONObject getJsonObject(boolean isAdd){
        String label = mHandleGoodsEnum==HandleGoodsEnum.RECOMMEND_SET ? "绿色标" : "红色标";
        JSONObject item = new JSONObject();
        item.put("set_type", isAdd ? "add" : "remove");
        String skuids = "";
        String labels = "";
        // Only one of the two commands carries data, chosen by the tab: from the right tab the add
        // command is empty, and from the left tab the remove command is empty.
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.btn_right
                && isAdd) {
            item.put("labels", "");
            item.put("skuids", "");
            return item;
        } else if (mRadioGroup.getCheckedRadioButtonId() == R.id.btn_left
                && !isAdd) {
            item.put("labels", "");
            item.put("skuids", "");
            return item;
        } else {
            Iterator<String> keys = skusMap.keySet().iterator();
            String key = "";
            JSONArray skuArr;
            while (keys.hasNext()) {
                key = keys.next();
                skuArr = skusMap.get(key);
                // Builds two parallel lists with the label repeated once per SKU. For example,
                // {A:[s1,s2]} on the recommend screen gives skuids "s1,s2" and labels "绿色标,绿色标".
                for (int j = 0; j < skuArr.size(); j++) {
                    skuids = skuids + skuArr.get(j) + ",";
                    labels = labels + label + ",";
                }
            }

            // Both strings gain a comma at the same time, so one check trims both. An empty
            // skusMap leaves both as empty strings.
            if (skuids.endsWith(",")) {
                skuids = skuids.substring(0, skuids.length() - 1);
                labels = labels.substring(0, labels.length() - 1);
            }
            item.put("labels", labels);
            item.put("skuids", skuids);
        }
        return item;
    }
    private void setLabels(){
        List<Object> objects = new ArrayList<>();
        JSONArray jSONArray = new JSONArray();
        // The add command comes first and the remove command second. They are sent together as one
        // JSON array string.
        jSONArray.add(getJsonObject(true));
        jSONArray.add(getJsonObject(false));
        objects.add(jSONArray.toJSONString());
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "ItemLabelCommand", objects, new RequestCallBack() {
            @Override
            public void onSuccess(Object mJSONArray, String msg) {
                DialogJst.stopLoading();
                if (mRadioGroup.getCheckedRadioButtonId()==R.id.btn_left) {
                    showToast("添加成功");
                }else {
                    showToast("移除成功");
                }
                // RESULT_OK lets the calling screen know that labels changed.
                setResult(RESULT_OK);
                allBox.setChecked(false);
                isAllSelect = false;
                // Switches to the other tab. setChecked alone does not run the click listener, so
                // callOnClick is needed to update the commit text and reload page 1. After adding,
                // the user therefore sees the now-labelled items ready for removal.
                if (leftBtn.isChecked()){
                    rightBtn.setChecked(true);
                    rightBtn.callOnClick();
                }else {
                    leftBtn.setChecked(true);
                    leftBtn.callOnClick();
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(GoodsSetActivity.this, msg);
            }
        });
    }
}
