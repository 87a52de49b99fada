/*
 * A product list screen that loads products page by page from a server search and lets the user
 * select some of them for one action, chosen by the HandleGoodsEnum intent extra: print tags, add
 * a hot or recommend label, bind a supplier, or share one product. getSkuList fills the adapter at
 * start, on search, on refresh and on load-more, with pageIndex as the shared page cursor. Each
 * row's selection is held in the isSelected flag of its SkuCheckModel in the adapter data, and
 * getSelectedIIds and LoadSkusByIIds read that flag. In print and label modes, LoadSkusByIIds
 * first fetches the SKU ids of the selected products into skusMap, and print or setLabels then
 * reads that map. Supplier mode needs a supplier picked in ChooseSupplierActivity (request code
 * 10) before setSupplier posts; share mode uses the adapter's last-selected index and a remark
 * typed into a dialog.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.HandleGoodsEnum;
import com.tortarel.juhuotong.speed.model.ProductRequestModel;
import com.tortarel.juhuotong.speed.ui.goods.adapter.GoodsAdapter;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseSupplierActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HandleGoodsActivity extends BaseActivity {
    private GoodsAdapter mAdapter;
    private EditText mEditText;
    private RecyclerView mRecyclerView;
    private RelativeLayout mBottomLayout;
    private SmartRefreshLayout mRefreshLayout;
    private TextView rightText;
    private CheckBox allBox;

    /**
     * Last state the user clicked on the select-all box. getSkuList applies it to every newly
     * loaded row, so later pages follow the choice.
     */
    private boolean isAllSelect;
    /**
     * 1-based page cursor. Search and refresh reset it to 1, load-more increments it, and a failed
     * later page decrements it again.
     */
    private int pageIndex = 1;
    /**
     * Sent as the page size and also used as the threshold for detecting the last page.
     */
    private int pageSize = 40;
    /**
     * Set by the share dialog's checkbox and sent as show_stock. It is reset to false when a share
     * request ends or when there is no model to share.
     */
    private boolean isShowqty;

    /**
     * initView replaces this default with the intent extra, which may be null.
     */
    private HandleGoodsEnum mHandleGoodsEnum = HandleGoodsEnum.RECOMMEND_SET;
    /**
     * 待处理的数据skuid
     * map key =iid,value= skuid
     */

    private Map<String, JSONArray> skusMap = new HashMap<>();
    /**
     * 已有该标签的商品iid
     */

    private ArrayList<String> hasLabelIIdArray = new ArrayList<>();

    /**
     * 选中的供应商
     */
    private SupplierModel supplierModel = null;

    private WechatShareManager mShareManager;
    private Button commitBtn;

    @Override
    protected void initStatusBar(String colorBg) {
        // Ignores the colorBg argument and always passes one fixed color to the base class.
        super.initStatusBar("#036DFF");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_goods);
        initView();
        // Must come after initView, because the request reads mEditText and its callback uses
        // mAdapter and mRefreshLayout.
        getSkuList();
        initListener();

    }

    private void initView() {
        initTitleLayout("");
        mEditText = (EditText) findViewById(R.id.edit_product);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_product_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mAdapter = new GoodsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        allBox = findViewById(R.id.check_all);
        ViewUtil.setLeftBtnImg(allBox, 18);

        rightText = (TextView) findViewById(R.id.right_title_text_view);
        // With a null extra, no switch case runs and the title button keeps the text from the
        // layout.
        mHandleGoodsEnum = (HandleGoodsEnum) getIntent().getSerializableExtra("handleGoodsEnum");
        if (mHandleGoodsEnum != null) {
            switch (mHandleGoodsEnum) {
                case RPINT:
                    rightText.setText("确认打印");
                    break;
                case HOT_SET:
                    rightText.setText("设置热销（红标签）");
                    break;
                case RECOMMEND_SET:
                    rightText.setText("设置推荐（绿标签）");
                    break;
                case SUPPLIER_SET:
                    rightText.setText("设置供应商");
                    // Only supplier mode shows the commit button. The button posts the binding,
                    // while the title text opens the supplier picker.
                    commitBtn = (Button) findViewById(R.id.btn_commit);
                    commitBtn.setVisibility(View.VISIBLE);
                    commitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setSupplier();
                        }
                    });
                    break;
                case SHARE_PRODUCT:
                    // Share mode acts on a single product, so the select-all bar is hidden
                    // together with this adapter setting.
                    mAdapter.setSelectType(0);
                    //隐藏底部 全选栏
                    mBottomLayout.setVisibility(View.GONE);
                    rightText.setText("分享");
                    break;
            }
        }
    }


    private void initListener() {
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done and Search actions start a fresh first-page search. Returning true
                // consumes every editor action.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageIndex = 1;
                    getSkuList();
                }
                return true;
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageIndex = 1;
                getSkuList();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The cursor moves forward before the request is sent, and onFailure moves it back
                // if that page fails.
                pageIndex++;
                getSkuList();
            }
        }, mRecyclerView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<SkuCheckModel> data = mAdapter.getData();
                SkuCheckModel model = data.get(position);
                // Share mode keeps a single selection. Tapping a new row selects it, records it as
                // the last selection, and clears all other rows, since !true is false. Example: if
                // rows 0 to 2 have last selection 0 and row 2 is tapped, row 2 becomes selected,
                // rows 0 and 1 are cleared, and the last selection becomes 2. Tapping the current
                // row again only refreshes the list.
                if (mHandleGoodsEnum == HandleGoodsEnum.SHARE_PRODUCT) {
                    if (mAdapter.getLastSelectIndex() != position) {
                        if (data != null && data.size() > 0) {
                            model.isSelected = true;
                            //记录当前选中的位置
                            mAdapter.setLastSelect(position);
                            int size = data.size();
                            for (int i = 0; i < size; i++) {
                                if (i != position) {
                                    data.get(i).isSelected = !model.isSelected;
                                }
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The other modes toggle the tapped row, then tick the select-all box only if
                    // every row is now selected.
                    model.isSelected = !model.isSelected;
                    boolean isSelectedAll = true;
                    if (data != null && data.size() > 0) {
                        for (SkuCheckModel boolModel : data) {
                            if (!boolModel.isSelected) {
                                isSelectedAll = false;
                            }
                        }
                    }
                    // setChecked does not trigger the box's click listener, so isAllSelect changes
                    // only when the user clicks the box itself.
                    allBox.setChecked(isSelectedAll);
                }
            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHandleGoodsEnum == HandleGoodsEnum.SUPPLIER_SET) {
                    // Opens the supplier picker with request code 10, which onActivityResult
                    // matches. With nothing selected, only a toast is shown.
                    if (!getSelectedIIds().isEmpty()) {
                        Intent intent = new Intent(HandleGoodsActivity.this, ChooseSupplierActivity.class);
                        startActivityForResultAni(intent, 10);
                    } else {
                        showToast("请至少选择一个商品");
                        return;
                    }

                } else if (mHandleGoodsEnum == HandleGoodsEnum.SHARE_PRODUCT) {
                    showShareDialog();
                } else {
                    //获取每个商品的规格
                    LoadSkusByIIds();
                }
            }
        });
        allBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in a field so that pages loaded later start with the same selection
                // state.
                isAllSelect = allBox.isChecked();
                List<SkuCheckModel> data = mAdapter.getData();
                if (data != null && data.size() > 0) {
                    for (SkuCheckModel model : data) {
                        model.isSelected = isAllSelect;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //弹框确认 去分享
    private void getSkuByIid(SkuCheckModel model, String remark) {
        // A null model only clears the show-stock flag and sends nothing.
        if (model == null) {
            isShowqty = false;
            return;
        }
        // Uses the show-stock choice that the dialog checkbox wrote into isShowqty.
        getShareUrl(model.iId, isShowqty, remark);
    }

    private void getShareUrl(String i_id, boolean showStock, String remark) {
        showProgress();
        List<Object> params = new ArrayList<>();

        JSONObject json = new JSONObject();
        // The payload is serialized into one JSON string, which is the only positional parameter.
        json.put("share_type", "Item");
        json.put("share_id", i_id);
        json.put("show_stock", showStock);
        json.put("remark", remark);
        params.add(json.toJSONString());

        NetHelper.post("/jht/router/share.aspx", "LoadShareUrl", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject model, String msg) {
                dismissProgress();
                // The share screen opens only when the response contains data.share_url. The title
                // is a fixed prefix plus the product id, the remark is the description, and the
                // launcher icon is the thumbnail.
                if (model.containsKey("data")) {
                    JSONObject jsonObject = model.getJSONObject("data");
                    if (jsonObject.containsKey("share_url")) {
                        String share_url = jsonObject.getString("share_url");
                        WechatShareManager wechatShareManager = new WechatShareManager(HandleGoodsActivity.this);
                        WechatShareManager.ShareContentWebpage shareContentWebpag = (WechatShareManager.ShareContentWebpage)
                                wechatShareManager.getShareContentWebpag("商品分享：" + i_id,
                                        remark, share_url, R.mipmap.ic_launcher);
                        wechatShareManager.shareByWebchat(shareContentWebpag, 0);
                    }
                }
                isShowqty = false;
            }

            @Override
            public void onFailure(int errCode, String exception) {
                dismissProgress();
                isShowqty = false;
                JhtDialog.showError(HandleGoodsActivity.this, exception);
            }
        });
    }

    private void showShareDialog() {
        // An index below 0 means no row is chosen. Every first-page load resets the index to -1.
        if (mAdapter != null && mAdapter.getLastSelectIndex() < 0) {
            showToast("请选择一个商品");
            return;
        }
        JhtDialog jhtDialog = new JhtDialog(this);
        jhtDialog.setType(JhtDialog.TYPE.INPUT).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input dialog passes its EditText as the tag of the clicked confirm view, and
                // the remark is read from there.
                String remark = ((EditText) view.getTag()).getText().toString();
                if (mAdapter != null) {
                    int index = mAdapter.getLastSelectIndex();
                    // The index is checked again, since a reload between opening and confirming
                    // the dialog resets it to -1.
                    if (index >= 0) {
                        SkuCheckModel model = mAdapter.getData().get(index);
                        getSkuByIid(model, remark);
                    } else {
                        showToast("请选择一个商品");
                    }
                }
            }
        }).setTitle("确认分享").setEtCoustomLength(100)
                .setHint("添加分享说明(最多100字)").setCheckBoxText("显示商品库存给对方").setInputType(JhtDialog.INPUT_TYPE.TEXT).setSureText("确定分享").setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Kept in a field until the confirm click sends the share request.
                isShowqty = isChecked;
            }
        }).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches the picker launched from the title button. On RESULT_OK, data is
        // dereferenced directly, and the chosen supplier's name replaces the top title.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            SupplierModel supplierModel = (SupplierModel) data.getSerializableExtra("supplierModel");
            this.supplierModel = supplierModel;
            if (supplierModel != null) {
                setText(R.id.top_title, this.supplierModel.name);
            }
        }
    }

    private void getSkuList() {
        List<Object> params = new ArrayList<>();
        // Positional parameters in order: page index, page size, then the filter JSON string.
        params.add(pageIndex);
        params.add(pageSize);

        JSONObject json = new JSONObject();
        // The search text is sent both as jx and as keyword, with fuzzy matching on and empty
        // category and sort fields.
        json.put("jx", mEditText.getText().toString());
        json.put("isfuzzy", "true");
        json.put("keyword", mEditText.getText().toString());
        json.put("c_id", "");
        json.put("orderByStr", "");
        json.put("sortType", "");
        params.add(json.toJSONString());

        NetHelper.post("/jht/webapi/item.aspx", "GetPageItem", params, new RequestCallBack<ProductRequestModel>() {
            @Override
            public void onSuccess(ProductRequestModel model, String msg) {
                mRefreshLayout.finishRefresh(true);
                List<ProductModel> productList = model.datas;
                if (productList == null) {
                    productList = new ArrayList<>();
                }
                // If the server returns one row more than pageSize, that last row is dropped.
                // Example: 41 rows become 40, which equals pageSize, so loadMoreEnd is skipped and
                // loadMoreComplete runs.
                if (productList != null && productList.size() == pageSize + 1) {
                    productList.remove(productList.get(productList.size() - 1));
                }
                // A JSON round trip turns each ProductModel into a new SkuCheckModel that carries
                // a selection flag.
                List<SkuCheckModel> datas = JSON.parseArray(JSON.toJSONString(productList), SkuCheckModel.class);
                // Runs for a non-empty result or for any page after the first, since && binds
                // tighter than ||. An empty first page falls through to the toast and leaves the
                // current list in place.
                if (productList != null && !productList.isEmpty() || pageIndex != 1) {

                    if (pageIndex == 1) {
                        hasLabelIIdArray.clear();
                    }
                    for (SkuCheckModel skuCheckModel : datas) {
                        // Each row starts in the select-all state. Rows that already carry the
                        // current mode's label are then forced to selected, so a later label
                        // command includes them.
                        skuCheckModel.isSelected = isAllSelect;
                        if (skuCheckModel.lables != null) {
                            if ((mHandleGoodsEnum == HandleGoodsEnum.RECOMMEND_SET && skuCheckModel.lables.contains("绿色标")) || (mHandleGoodsEnum == HandleGoodsEnum.HOT_SET && skuCheckModel.lables.contains("红色标"))) {
                                if (!hasLabelIIdArray.contains(skuCheckModel.iId)) {
                                    hasLabelIIdArray.add(skuCheckModel.iId);
                                }
                                skuCheckModel.isSelected = true;
                            }
                        }
                    }

                    // Fewer rows than pageSize means this is the last page, so load-more is turned
                    // off.
                    if (productList.size() < pageSize) {
                        mAdapter.loadMoreEnd();
                    }

                    if (pageIndex == 1) {
                        mRefreshLayout.finishRefresh(true);
                        mAdapter.setNewData(datas);
                    } else {
                        // Only a full page lets load-more continue.
                        if (productList.size() == pageSize || productList.size() == pageSize + 1) {
                            mAdapter.loadMoreComplete();
                        }
                        mAdapter.addData(datas);
                    }
                    if (mAdapter != null && pageIndex == 1) {
                        // A first-page load resets the single share selection, since the list is
                        // replaced.
                        mAdapter.setLastSelect(-1);
                    }
                    return;
                }
                showToast("未查询到相关数据");
            }

            @Override
            public void onFailure(int errCode, String exception) {
                // A failed first page ends the refresh as failed. A failed later page rolls
                // pageIndex back, so the next load-more asks for the same page again.
                if (pageIndex == 1) {
                    mRefreshLayout.finishRefresh(false);
                } else {
                    mAdapter.loadMoreFail();
                    pageIndex--;
                }
                DialogJst.showError(HandleGoodsActivity.this, exception, 3);

            }
        });
    }

    /**
     * 获取选中的商品id
     */
    private ArrayList<String> getSelectedIIds() {
        // Returns the iIds of selected rows in adapter order, or an empty list when nothing is
        // selected.
        ArrayList<String> idds = new ArrayList<>();
        List<SkuCheckModel> data = mAdapter.getData();
        if (data != null && data.size() > 0) {
            for (SkuCheckModel model : data) {
                if (model.isSelected) {
                    idds.add(model.iId);
                }
            }
        }
        return idds;
    }

    private JSONObject getAddObject() {
        // Recommend mode uses the green-label text. Any other mode uses the red-label text.
        String label = mHandleGoodsEnum == HandleGoodsEnum.RECOMMEND_SET ? "绿色标" : "红色标";

        JSONObject object1 = new JSONObject();
        object1.put("set_type", "add");
        String iids = "";
        String labels = "";
        // Flattens every SKU of every product into two comma lists of equal length, one label for
        // each SKU id. Example: {A:[1,2], B:[3]} gives skuids "1,2,3" and labels "L,L,L", in
        // HashMap iteration order.
        Iterator<String> iterator = skusMap.keySet().iterator();
        while (iterator.hasNext()) {
            String iid = iterator.next();
            JSONArray jsonSkus = skusMap.get(iid);
            for (int i = 0; i < jsonSkus.size(); i++) {
                iids += jsonSkus.get(i) + ",";
                labels += label + ",";
            }
        }
        // Trims the trailing comma from both lists. An empty map leaves both strings empty.
        if (iids.endsWith(",")) {
            iids = iids.substring(0, iids.length() - 1);
            labels = labels.substring(0, labels.length() - 1);
        }
        object1.put("labels", labels);
        object1.put("skuids", iids);
        return object1;
    }

    private JSONObject getRemoveObject() {
        HandleGoodsEnum handleGoodsEnum = HandleGoodsEnum.RECOMMEND_SET;
        JSONObject object2 = new JSONObject();
        object2.put("set_type", "remove");
        mAdapter.getData();
        object2.put("labels", "");
        object2.put("skuids", "");
        return object2;
    }

    private void setLabels() {
        List<Object> params = new ArrayList<>();
        // The command array holds the add entry followed by the remove entry and is sent as one
        // JSON string. On success the screen closes with RESULT_OK.
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(getAddObject());
        jsonArray.add(getRemoveObject());
        params.add(jsonArray.toJSONString());
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "ItemLabelCommand", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object model, String msg) {
                showToast("设置成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int errCode, String exception) {
                JhtDialog.showError(HandleGoodsActivity.this, exception);
            }
        });
    }

    private void LoadSkusByIIds() {
        List<Object> params = new ArrayList<>();
        List<SkuCheckModel> datas = mAdapter.getData();
        // Builds a comma-separated list of selected iIds. With nothing selected, an empty string
        // is posted.
        String ids = "";
        if (datas != null && datas.size() > 0) {
            for (SkuCheckModel skuCheckModel : datas) {
                if (skuCheckModel.isSelected) {
                    ids += skuCheckModel.iId + ",";
                }
            }
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        params.add(ids);
        NetHelper.post("/jht/webapi/item.aspx", "GetItemSkuIdsByItemIds", params, new RequestCallBack<ArrayList<JSONObject>>() {
            @Override
            public void onSuccess(ArrayList<JSONObject> list, String msg) {
                if (list != null) {
                    // The map is rebuilt only when the response list is non-null. A null list ends
                    // the flow without printing or labeling.
                    skusMap.clear();
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject jSONObject = list.get(i);
                        // Key is the product iid and value is its array of SKU ids. A repeated iid
                        // overwrites the earlier entry.
                        skusMap.put(jSONObject.getString("iid"), jSONObject.getJSONArray("sku"));
                    }

                    // Print mode prints tags. Every other mode that reaches this point applies
                    // labels.
                    if (mHandleGoodsEnum == HandleGoodsEnum.RPINT) {
                        print();
                    } else {
                        setLabels();
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String exception) {
                JhtDialog.showError(HandleGoodsActivity.this, exception);
            }
        });
    }

    /*
     * 打印sku
     *
     * */
    PrintManager printHelper;

    private void print() {
        Iterator<String> iterator;
        // Adds one entry per SKU with quantity 1 and one copy. An empty map sends an empty skus
        // array.
        JSONArray skus = new JSONArray();
        if (!skusMap.isEmpty()) {
            iterator = skusMap.keySet().iterator();
            while (iterator.hasNext()) {
                String iid = iterator.next();
                JSONArray jsonSkus = skusMap.get(iid);
                for (int i = 0; i < jsonSkus.size(); i++) {
                    JSONObject skuPair = new JSONObject();
                    skuPair.put("sku_id", jsonSkus.getString(i));
                    skuPair.put("qty", 1);
                    skuPair.put("copies", 1);
                    skus.add(skuPair);
                }
            }
        }
        // The print manager is created on first use and reused for later prints from this screen.
        if (printHelper == null) {

            printHelper = new PrintManager(this, PrintTypeEnum.TAGS);
        }
        JSONObject printData = new JSONObject();
        printData.put("skus", skus);
        printHelper.print(printData);
    }


    /**
     * 设置供应商
     */
    private void setSupplier() {
        // The product selection is checked before the supplier, and each failed check shows its
        // own toast and returns.
        ArrayList<String> selectedIIds = getSelectedIIds();
        if (selectedIIds.isEmpty()) {
            showToast("请至少选择一个商品");
            return;
        }
        if (supplierModel == null) {
            showToast("请点击右上角选择供应商");
            return;
        }

        List<Object> params = new ArrayList<>();
        JSONObject json = new JSONObject();
        json.put("supplier_id", supplierModel.supplierId);
        json.put("supplier_name", supplierModel.name);
        // The selected product ids go as a JSON array, with the supplier id and name taken from
        // the picker's result.
        json.put("idds", selectedIIds);

        params.add(json.toJSONString());

        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "ItemsBindSupplier", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object model, String msg) {
                showToast("设置成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int errCode, String exception) {
                JhtDialog.showError(HandleGoodsActivity.this, exception);
            }
        });
    }
}
