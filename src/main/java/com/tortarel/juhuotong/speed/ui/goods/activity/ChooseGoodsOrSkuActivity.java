/*
 * Lets the user search locally stored goods page by page and pick a whole style, one SKU or
 * several SKUs, handing the choice back through the activity result. Typing runs doSearch, which
 * resets paging and asks getGoods to query the local goods table; load-more raises pageIndex and
 * appends the next page. Tapping a product toggles its selection and, outside style mode, fetches
 * its SKUs over the network, groups them by color on a worker thread and attaches them to the
 * selected product on the UI thread. SKU checks fill mChooseSkuMap in multi mode or mLastCheckSku
 * in single mode, and doCommit packs whichever applies into the result intent.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.GoodsDbHelper;
import com.tortarel.juhuotong.speed.ui.goods.adapter.ChooseGoodsOrSkuAdapter;
import com.tortarel.juhuotong.speed.ui.home.popu.CrossChooseSkuView;
import com.tortarel.juhuotong.speed.ui.home.popu.DropMenu2Popu;
import com.tortarel.juhuotong.speed.util.GoodsSortUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import timber.log.Timber;

/**
 * 功能：选择商品或者子商品
 */
public class ChooseGoodsOrSkuActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private EditText mSearchEdit;
    /**
     * Page size is both the query limit and the offset step: offset is (pageIndex - 1) * pageSize,
     * so page 3 starts at row 40. pageIndex is 1-based.
     */
    private final int pageSize = 20;
    private int pageIndex = 1;
    private TextView mCommitBtn;
    private String skuType = "";
    /**
     * Read from the launching intent and sent with the SKU request; a missing value is sent as an
     * empty string.
     */
    private String drpId;
    /**
     * Request codes used by the two launch helpers, so the caller can tell a single-SKU result
     * (994) from a multi-choice result (995).
     */
    public static int CODE_CHOOSE_SKU = 994;
    public static int CODE_CHOOSE_SKUS = 995;

    /**
     * 可以选择多个子商品，默认为true
     */
    private boolean mIsMuchChooseSku = true;

    /**
     * 商品类型
     */
    private View mTypeChooseBtn;
    private TextView mTypeText;
    private DropMenu2Popu mTypePopu;
    private ChooseGoodsOrSkuAdapter mSearchAdapter;
    /**
     * Holds the one checked SKU in single mode; its flag is cleared when another SKU is checked or
     * a new SKU list is loaded.
     */
    private SkuCheckModel mLastCheckSku;
    /**
     * The product most recently toggled on, or null after it is toggled off; fetched SKUs and the
     * style-mode result both go to this object.
     */
    private ProductModel mLastCheckGoods;
    /**
     * Created on the first SKU check and keyed by skuId, so a SKU is counted once; insertion order
     * is kept, so the returned list follows the order of checking.
     */
    private LinkedHashMap<String, SkuCheckModel> mChooseSkuMap;


    /**
     * Launches in multi or style mode depending on isMuchChooseSku; the single-SKU flag is not
     * sent, so onCreate reads it as false.
     */
    public static void startActivity(Activity activity, boolean isMuchChooseSku, String skuType) {
        Intent intent = new Intent(activity, ChooseGoodsOrSkuActivity.class);
        intent.putExtra("isMuchChooseSku", isMuchChooseSku);
        intent.putExtra("skuType", skuType);
        activity.startActivityForResult(intent, CODE_CHOOSE_SKUS);
    }

    /**
     * 只能选择单个子商品，不能选款
     */
    public static void startActivityChooseSingleSku(Activity activity) {
        // The multi flag is not sent, so onCreate reads it as false and the single-SKU branch of
        // doMuchChooseSkuInit applies.
        Intent intent = new Intent(activity, ChooseGoodsOrSkuActivity.class);
        intent.putExtra("isSingleChooseSku", true);
        activity.startActivityForResult(intent, CODE_CHOOSE_SKU);
    }

    /**
     * 只能选择单个子商品，不能选款
     */
    private boolean isSingleChooseSku = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_goods_or_sku);
        // initView runs the first empty search before the mode flags are read; doMuchChooseSkuInit
        // must come after initView because it uses the views and adapter created there.
        skuType = getIntent().getStringExtra("skuType");
        initView();
        initListener();

        mIsMuchChooseSku = getIntent().getBooleanExtra("isMuchChooseSku", false);
        isSingleChooseSku = getIntent().getBooleanExtra("isSingleChooseSku", false);
        doMuchChooseSkuInit();
    }

    private void initView() {
        initTitleLayout("选择商品");
        mTypeChooseBtn = findViewById(R.id.btn_type_choose);
        mTypeText = (TextView) findViewById(R.id.tv_type);
        drpId = getIntent().getStringExtra("drpId");

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; doSearch("") at the end of initView fills the first page.
        mSearchAdapter = new ChooseGoodsOrSkuAdapter(null);
        mSearchAdapter.bindToRecyclerView(mRecyclerView);
        mSearchEdit = (EditText) findViewById(R.id.ed_search);
        mCommitBtn = (TextView) findViewById(R.id.btn_commit);
        doSearch("");
    }

    /**
     * 多选子商品初始化
     */
    private void doMuchChooseSkuInit() {
        // Multi mode takes priority over single mode; when neither flag is set, the remembered
        // search type chooses between SKU code and style number.
        if (mIsMuchChooseSku) {
            mTypeChooseBtn.setVisibility(View.GONE);
            findViewById(R.id.view_line).setVisibility(View.GONE);
            findViewById(R.id.hint_ll).setVisibility(View.VISIBLE);
            initTitleLayout("选择子商品");
            mSearchAdapter.setSkuTypeChoose(true);
            mSearchAdapter.setMuchChooseSku(mIsMuchChooseSku);
            calculateQty();
        } else if (isSingleChooseSku) {
            mTypeChooseBtn.setVisibility(View.GONE);
            findViewById(R.id.view_line).setVisibility(View.GONE);
            findViewById(R.id.hint_ll).setVisibility(View.VISIBLE);
            mTypeText.setText("商品编码");
            mSearchAdapter.setSkuTypeChoose(true);
        } else {
            // "checkSku" is the same setting the type popup writes, so the last chosen search type
            // is restored on the next launch.
            boolean isSkuType = mSp.getJustSettingBoolean("checkSku", false);
            mTypeText.setText(isSkuType ? "商品编码" : "款号");
            mSearchAdapter.setSkuTypeChoose(isSkuType);
        }
    }

    public void initListener() {
        mTypeChooseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeChoosePopu();
            }
        });

        // Each text change reruns the search from page 1 with the whole current text.
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                doSearch(mSearchEdit.getText().toString());
            }
        });

        // Returning true consumes every editor action, so the keyboard action key does nothing
        // extra; searching is driven only by text changes.
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return true;
            }
        });

        mSearchAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ProductModel productModel = mSearchAdapter.getData().get(position);
                // In single and style modes only one product stays selected, so the previous one
                // is cleared; multi mode leaves earlier products selected.
                if (mLastCheckGoods != null && mLastCheckGoods != productModel && !mIsMuchChooseSku) {
                    mLastCheckGoods.isSelected = false;
                }
                productModel.isSelected = !productModel.isSelected;
                mLastCheckGoods = productModel.isSelected ? productModel : null;
                // Style mode is detected from the label text; there only the selection highlight
                // changes. Other modes load the SKUs when the product has none cached, otherwise
                // just redraw.
                if (mTypeText.getText().toString().equals("款号") && !mIsMuchChooseSku) {
                    mSearchAdapter.notifyDataSetChanged();
                } else {
                    if (productModel.colorSkusModels == null || productModel.colorSkusModels.isEmpty()) {
                        getSkus(productModel.iId);
                        mSearchEdit.clearFocus();
                    } else {
                        mSearchAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        mSearchAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before querying. A page shorter than pageSize ends loading,
                // e.g. 13 rows means no further page; a full 20 rows leaves load-more active.
                pageIndex = pageIndex + 1;
                List<ProductModel> data = getGoods(mSearchEdit.getText().toString());
                if (null == data || data.size() <= 0) {
                    mSearchAdapter.loadMoreEnd();
                } else {
                    if (data.size() < pageSize) {
                        mSearchAdapter.loadMoreEnd();
                    } else {
                        mSearchAdapter.loadMoreComplete();
                    }
                    mSearchAdapter.addData(data);
                }
            }
        }, mRecyclerView);
        mSearchAdapter.setEmptyView(R.layout.layout_empty);

        mSearchAdapter.setOnSkuCheckListener(new CrossChooseSkuView.OnSkuCheckListener() {
            @Override
            public void onSkuCheck(SkuCheckModel skuCheckModel) {
                // Multi mode adds a newly checked SKU and removes an unchecked one, ignoring
                // repeats, then refreshes the count; single mode unchecks the previous SKU and
                // keeps only the latest.
                if (mIsMuchChooseSku) {
                    if (mChooseSkuMap == null) {
                        mChooseSkuMap = new LinkedHashMap<>();
                    }

                    if (skuCheckModel.isSelected && !mChooseSkuMap.containsKey(skuCheckModel.skuId)) {
                        mChooseSkuMap.put(skuCheckModel.skuId, skuCheckModel);
                    } else if (!skuCheckModel.isSelected && mChooseSkuMap.containsKey(skuCheckModel.skuId)) {
                        mChooseSkuMap.remove(skuCheckModel.skuId);
                    }

                    calculateQty();
                } else {
                    if (mLastCheckSku != null) mLastCheckSku.isSelected = false;
                    mLastCheckSku = skuCheckModel;
                }
            }
        });

        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });
    }

    private void calculateQty() {
        // With 3 SKUs chosen the button reads "已选3个子商品，确认添加" at full opacity; with none it is
        // dimmed to 0.4.
        int count = mChooseSkuMap != null ? mChooseSkuMap.size() : 0;
        mCommitBtn.setText("已选" + count + "个子商品，确认添加");
        mCommitBtn.setAlpha(count == 0 ? 0.4f : 1.0f);
    }

    private void doCommit() {
        Intent intent = new Intent();
        // Multi mode refuses to close with an empty selection; otherwise the chosen SKUs are
        // copied in insertion order into the "skuList" extra.
        if (mIsMuchChooseSku) {
            if (mChooseSkuMap == null || mChooseSkuMap.isEmpty()) {
                showToast("请至少选择一个商品");
                return;
            }

            ArrayList<SkuCheckModel> skuCheckModels = new ArrayList<>();
            for (String s : mChooseSkuMap.keySet()) {
                skuCheckModels.add(mChooseSkuMap.get(s));
            }

            intent.putExtra("skuList", skuCheckModels);
            setResult(RESULT_OK, intent);
        } else {
            // In style mode the selected product goes under "productModel", otherwise the single
            // SKU under "sku"; if nothing is selected no result is set but the activity still
            // finishes.
            if (mTypeText.getText().toString().equals("款号")) {
                if (mLastCheckGoods != null) {
                    intent.putExtra("productModel", mLastCheckGoods);
                    setResult(RESULT_CANCELED, intent);
                }
            } else {
                if (mLastCheckSku != null) {
                    intent.putExtra("sku", mLastCheckSku);
                    setResult(RESULT_OK, intent);
                }
            }
        }
        playEnd();
        finish();
    }


    private void doSearch(String keyWord) {
        // Resetting to page 1 gives offset 0, and setNewData replaces the list instead of
        // appending.
        pageIndex = 1;
        List<ProductModel> data = getGoods(keyWord);
        mSearchAdapter.setNewData(data);
    }

    private void getSkus(String itemId) {
        showProgress();
        String drpCode = drpId == null ? "" : drpId;
        // The response is handled on a new thread so price copying and color grouping stay off the
        // UI thread; only the adapter update is posted back.
        ItemApi.getAllStatusSku(itemId, drpCode, new OkHttpCallback<ProductModel>() {
            @Override
            public void onResponse(int id, ProductModel product, int requestId) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ColorSkusModel> colorSkusModels = null;
                        if (null != product && Lists.notEmpty(product.skus)) {
                            // For sale orders with a customer model present, each SKU's price is
                            // copied into cusPrice before grouping.
                            if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && null != BillingDataManager.getInstance().getDrpModel()) {
                                for (SkuModel skuModel : product.skus) {
                                    skuModel.cusPrice = skuModel.price;
                                }
                            }
                            colorSkusModels = GoodsSortUtil.getColorSkusModels(product);
                        }
                        ArrayList<ColorSkusModel> finalColorSkusModels = colorSkusModels;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                // The SKUs go to whichever product is selected when the response
                                // arrives; a missing result or no selected product shows the sync
                                // prompt instead.
                                if (finalColorSkusModels == null || mLastCheckGoods == null) {
                                    showNoGoodsDialog();
                                } else {
                                    mLastCheckGoods.colorSkusModels = finalColorSkusModels;
                                    mSearchAdapter.notifyDataSetChanged();
                                    // A SKU checked under the previous list is unchecked and
                                    // forgotten, so single mode cannot return a SKU from a list no
                                    // longer shown.
                                    if (mLastCheckSku != null) {
                                        mLastCheckSku.isSelected = false;
                                        mLastCheckSku = null;
                                    }
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onError(int id, String errorMsg, int requestId, OkHttpRequest request) {
                super.onError(id, errorMsg, requestId, request);
                // Two server messages are matched exactly and get a tip pointing to goods sync;
                // any other message is shown as a plain error.
                if (errorMsg.equals("该款商品已禁用")) {
                    JhtDialog.showTip(ChooseGoodsOrSkuActivity.this, "该款商品已禁用，请去系统设置里同步商品信息");
                } else if (errorMsg.equals("该款商品不存在或已删除")) {
                    JhtDialog.showTip(ChooseGoodsOrSkuActivity.this, "该款商品不存在或已删除，请去系统设置里同步商品信息");
                } else {
                    JhtDialog.showError(ChooseGoodsOrSkuActivity.this, errorMsg);
                }
                dismissProgress();
            }
        });
    }

    //商品不存在或已禁用
    private void showNoGoodsDialog() {
        // Confirming starts a goods sync with needDialog set.
        JhtDialog jhtDialog = new JhtDialog(this).setType(JhtDialog.TYPE.CONFIRM);
        jhtDialog.setSureText("同步商品信息");
        jhtDialog.setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadGoods(true);
            }
        }).setContent("该款商品不存在或已禁用，请点击同步更新商品信息").show();
    }


    /**
     * With needDialog the stored "goods_begin_date" setting is reset before downloading. On
     * success the loading dialog stops, and the list is searched again with the current text only
     * for sale orders.
     */
    private void uploadGoods(boolean needDialog) {
        GoodsDbHelper helper = new GoodsDbHelper();
        showProgress();
        if (needDialog) {
            JustSP.getInstance().addJustSetting("goods_begin_date", "");
        }
        helper.downloadSelfGoods(this, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String s) {
                DialogJst.stopLoading();
                String searchStr = mSearchEdit.getText().toString();
                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                    doSearch(searchStr);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                DialogJst.stopLoading();
                JhtDialog.showError(ChooseGoodsOrSkuActivity.this, s);
            }
        });
    }


    private List<ProductModel> getGoods(String keyWord) {
        List<ProductModel> data = new ArrayList<>();
        // The keyword is trimmed first, so leading or trailing spaces never trigger the
        // multi-keyword path.
        keyWord = keyWord.trim();
        try {
            if (keyWord.trim().contains(" ")) {
                // Splitting is on single spaces, so "a  b" yields three entries including an empty
                // one. More than five keywords still runs the search and only shows a toast.
                String[] strings = keyWord.split(" ");
                if (null != strings && strings.length > 0) {
                    data = DbUtils.getInstance().getGoodDao().search(null, strings, pageSize, (pageIndex - 1) * pageSize);
                }
                if (strings.length > 5) {
                    ToastUtil.getInstance().showToast("最多支持5个关键字同时搜索");
                }
            } else {
                // Without a space the keyword is matched as one term, using the same limit and
                // offset as the multi-keyword search.
                data = DbUtils.getInstance().getGoodDao()
                        .findByIdOrNameOrSkuIdOrSkuCodeOrderByCreated(keyWord, pageSize, (pageIndex - 1) * pageSize);
            }
            // A null result becomes an empty list. When the query throws, the error is logged and
            // reported and the initial empty list is returned, so callers never receive null.
            if (null == data) {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            Timber.tag("123===").e(e);
            CrashReport.postCatchedException(new Throwable("room数据库 商品获取数据：", e));
        }
        return data;
    }

    /**
     * Groups already-checked SKUs by color and attaches them to mLastCheckGoods, which must be
     * non-null, then clears the single SKU selection.
     */
    private void setSkusData(List<SkuCheckModel> skus) {
        ArrayList<ColorSkusModel> colorSkusModels = BillingDataManager.getInstance().getColorSkusModels((ArrayList) skus);
        mLastCheckGoods.colorSkusModels = colorSkusModels;
        mSearchAdapter.notifyDataSetChanged();
        mLastCheckSku = null;
    }

    private void showTypeChoosePopu() {
        String[] types = {"款号", "商品编码"};
        // The popup is built once and reused; its initial check mark comes from the stored
        // "checkSku" setting.
        if (mTypePopu == null) {
            mTypePopu = new DropMenu2Popu(this);
            mTypePopu.initItems(types);
            mTypePopu.setOnItemClickListener(new DropMenu2Popu.onItemClickListener() {
                @Override
                public void onItemClick(String key, String value) {
                    // Choosing a type updates the label that other handlers test, switches the
                    // adapter between code and style display, and stores the choice for later
                    // launches.
                    mTypeText.setText(key);
                    mSearchAdapter.setSkuTypeChoose(key.equals("商品编码"));
                    mSearchAdapter.notifyDataSetChanged();
                    mSp.addJustSettingBoolean("checkSku", key.equals("商品编码"));
                }
            });

            mTypePopu.setCheckItem(mSp.getJustSettingBoolean("checkSku", false) ? "商品编码" : "款号");
        }

        mTypePopu.getmEasyPopup().showAsDropDown(mTypeChooseBtn);
    }
}
