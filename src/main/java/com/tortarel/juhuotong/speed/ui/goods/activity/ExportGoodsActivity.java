/*
 * Lets the user pick products and export the SKUs of the selected ones to an .xlsx workbook, then
 * either shows where it was saved or shares it through WechatShareManager. onCreate opens
 * ChooseProductsActivity at once, and its result fills the adapter. The confirm and share buttons
 * set mExportIndex and call doExport. After write permission is granted, LoadSkusByIIdss fetches
 * SKUs for the selected iIds, and exportExcel writes the file and sends mHandler message 0 or 1.
 * The handler then reads the shared fields doShare, fileUri and excelFileName to show the path or
 * share the file.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.PermissionsUtil;
import com.tortarel.jht.basemodule.utils.kotlin.FileUriEKt;
import com.tortarel.jht.basemodule.utils.kotlin.file.FileEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.adapter.ProductAdapter;
import com.tortarel.juhuotong.speed.util.ExcelUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 商品相关
 * 导出Excel样式
 */
public class ExportGoodsActivity extends BaseActivity {
    private Button mCommitBtn;
    private Button mShareBtn;
    private EditText mEditText;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private ProductAdapter mAdapter;
    private TextView rightText;
    /**
     * Records which button started the export: 0 for confirm-export and 1 for share. doExport
     * turns it into doShare.
     */
    private int mExportIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_goods_2);
        initView();
        initListener();
        // Opens the picker with request code 10, the same code the right title text uses, so
        // onActivityResult fills the list from either launch.
        startActivityForResultAni(new Intent(this, ChooseProductsActivity.class), 10);
    }

    private void initView() {
        initTitleLayout("导出Excel");
        mCommitBtn = findViewById(R.id.btn_commit);
        mCommitBtn.setText("确认导出");
        mShareBtn = findViewById(R.id.btn_share);
        mShareBtn.setVisibility(View.VISIBLE);
        mEditText = findViewById(R.id.edit_product);
        mEditText.setVisibility(View.GONE);
        mRecyclerView = findViewById(R.id.rv_product_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mAdapter = new ProductAdapter();
        mAdapter.setSelectType(2);
        mAdapter.bindToRecyclerView(mRecyclerView);
        rightText = findViewById(R.id.right_title_text_view);
        rightText.setText("选择商品");
    }

    private void initListener() {
        // Pull-to-refresh is off because rows come only from the picker result and from deletions,
        // never from a reload.
        mRefreshLayout.setEnableRefresh(false);
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExportIndex = 0;
                doExport();
            }
        });
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExportIndex = 1;
                doExport();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExportGoodsActivity.this, ChooseProductsActivity.class);
                // Passes the current rows under the key "models", the same key onActivityResult
                // reads back.
                intent.putExtra("models", (ArrayList<ProductModel>) mAdapter.getData());
                startActivityForResult(intent, 10);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the row's delete button removes it; other child clicks do nothing.
                if (view.getId() == R.id.btn_del) {
                    mAdapter.remove(position);
                }
            }
        });
    }

    /**
     * Both button indexes follow the same path once write permission is granted. They differ only
     * in doShare, which mHandler later uses to choose between sharing and showing the path.
     */
    private void doExport() {
        PermissionsUtil.requestWritePermission(this, new PermissionsUtil.PermissionsCallback() {
            @Override
            public void success() {
                doShare = mExportIndex == 1;
                if (mExportIndex == 0) {
                    // With no row selected, only a toast is shown; LoadSkusByIIdss repeats this
                    // check itself.
                    if(getSelectedIIds().isEmpty()){
                        showToast("请至少选择一个商品");
                    }else {
                        LoadSkusByIIdss();
                    }
                } else {
                    if(getSelectedIIds().isEmpty()){
                        showToast("请至少选择一个商品");
                    }else {
                        LoadSkusByIIdss();
                    }
                }
            }
        });

    }

    /**
     * Only a RESULT_OK reply to request code 10 replaces the list, so a cancelled picker leaves
     * the current rows unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK) {
            ArrayList<ProductModel> result = (ArrayList<ProductModel>) data.getSerializableExtra("models");
            mAdapter.setNewData(result);
        }
    }

    /**
     * Collects the iId of each row whose isSelected flag is set, in list order. An empty or null
     * adapter list gives an empty list.
     */
    private ArrayList<String> getSelectedIIds(){
        ArrayList<String> productIds = new ArrayList<>();
        List<ProductModel> productModelList = mAdapter.getData();
        if (productModelList != null && productModelList.size() > 0) {
            for (ProductModel productModel : productModelList) {
                if (productModel.isSelected) {
                    productIds.add(productModel.iId);
                }
            }
        }
        return productIds;
    }

    /**
     * Rebuilds the selected id list, shows the loading dialog, and requests the SKUs of those ids
     * with the three other filter arguments left empty.
     */
    private void LoadSkusByIIdss() {
        ArrayList<String> productIds = new ArrayList<>();
        List<ProductModel> productModelList = mAdapter.getData();
        if (productModelList != null && productModelList.size() > 0) {
            for (ProductModel productModel : productModelList) {
                if (productModel.isSelected) {
                    productIds.add(productModel.iId);
                }
            }
        }
        if (productIds.isEmpty()) {
            showToast("请至少选择一个商品");
            return;
        }
        DialogJst.startLoading(this);
        ItemApi.searchItemSkus(productIds, "", "", "", new OkHttpCallback<ArrayList<SkuModel>>() {

            @Override
            public void onResponse(int code, ArrayList<SkuModel> result, int extra) {
                DialogJst.stopLoading();
                // An empty SKU list stops here: loading is closed, no file is written and no
                // message is sent. Otherwise the export is posted to mHandler so it runs on that
                // handler's thread.
                if (result.size() > 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            exportExcel(ExportGoodsActivity.this, result);
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String msg, int extra, OkHttpRequest request) {
                super.onError(code, msg, extra, request);
                DialogJst.stopLoading();
                JhtDialog.showError(ExportGoodsActivity.this, msg);
            }
        });
    }

    /**
     * Receives the outcome of exportExcel. A what of 0 means the file was written and fileUri was
     * set; any other value means failure.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();
            if (msg.what == 0) {
                if (doShare) {
                    shareFile();
                } else {
                    JhtDialog.showTip(ExportGoodsActivity.this, "导出成功，Excel目录:\n" + FileUriEKt.uri2File(fileUri).getPath());
                }
            } else {
                JhtDialog.showError(ExportGoodsActivity.this, "导出Excel失败");
            }
        }
    };

    /**
     * Set only when a write succeeds; the success tip and shareFile both read it.
     */
    private Uri fileUri;
    private boolean doShare;
    /**
     * Name of the most recent workbook, reused as the name passed to the share call.
     */
    private String excelFileName = "";

    //导入商品信息到excel
    private void exportExcel(Context context, List<SkuModel> list) {
        File file;
        // The workbook is written first into a jht folder under the app cache directory, which is
        // created on first use.
        String fileDir = context.getCacheDir() + "/jht/";
        file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The 14-digit timestamp gives one name per second, so two exports within the same second
        // produce the same name.
        String nowTime = DateUtil.getNowTime("yyyyMMddHHmmss");
        excelFileName = "商品资料" + nowTime + ".xlsx";
        String[] title = {"款号", "颜色", "商品编码", "售价"};
        // When sale prices are hidden, the price column is dropped and the header has three
        // columns instead of four.
        if (!UserConfigManager.getIsShowSalePrice()) {
            title = new String[]{"款号", "颜色", "商品编码"};
        }

        String fileName = fileDir + excelFileName;
        ExcelUtil.initExcel(fileName, "商品资料", title);
        boolean success = ExcelUtil.writeObjListToExcel(list, fileName, context);
        if (success) {
            // save2File receives the cache file and its name. The Uri it returns is what the
            // handler uses for both the path tip and sharing.
            fileUri = FileEKt.save2File(new File(fileName), context, excelFileName);
        }
        // Sends 0 for success and 1 for failure, matching the check in mHandler.
        mHandler.sendEmptyMessage(success ? 0 : 1);
    }

    private void shareFile() {
        // A sharing failure is logged and an error message is shown to the user.
        try {
            WechatShareManager msgApi = new WechatShareManager(this);
            msgApi.shareFile(fileUri, 0, excelFileName);
        } catch (Exception e) {
            Timber.tag("123===").e(e);
            JhtDialog.showError(ExportGoodsActivity.this, "分享失败");
        }
    }
}
