/*
 * Imports either goods or customers from a spreadsheet, depending on the boolean extra
 * "importPurchase", which also sets the title, demo image, hint texts and endpoint. Both import
 * buttons open ChooseFileActivity. Its result goes to getUpLoadUrl, which asks the server for
 * upload info for the file name and then uploads the file with FileUploader. The upload callback
 * runs off the main thread and reports through handler, which on success calls importItemSkus with
 * the cover choice from the radio group. The server's success and error counts are shown, and then
 * the local customer or goods data is downloaded again.
 */
package com.tortarel.juhuotong.speed.ui.loginNew.quickuse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.FileUploader;
import com.tortarel.jht.basemodule.old.internet.okhttp.JustRequestUtil;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.GoodsDbHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import timber.log.Timber;

public class ImportGoodsActivity extends BaseActivity {
    /**
     * The picker is launched with this value plus one (1001); a result with exactly 1000 is read
     * as a "paths" string list instead.
     */
    int REQUESTCODE_FROM_ACTIVITY = 1000;

    private RadioGroup mRadioGroup;
    private View mImportBtn;
    private TextView mSummaryText;
    private ImageView mDemoImg;
    private boolean importPurchase;
    private View mGoonBtn;
    private View mCommitBtn;
    private View mImportLayout;
    private TextView mImportDataText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_goods);

        initView();
    }

    private void initView() {
        importPurchase = getIntent().getBooleanExtra("importPurchase", false);
        initTitleLayout(importPurchase ? "导入客户" : "导入商品");
        mDemoImg = (ImageView) findViewById(R.id.iv_demo);
        mDemoImg.setImageResource(importPurchase ? R.drawable.pic_import_purchase : R.drawable.pic_demo_goods);
        setText(R.id.tv_cover_tip, importPurchase ? "导入相同的客户开单名称是否覆盖：" : "导入相同的商品编码是否覆盖：");

        mSummaryText = (TextView) findViewById(R.id.tv_summary);
        mSummaryText.setText(importPurchase ? "请按以下格式编辑文档，每条数据必须包含「开单名称」，若选择导入相同的开单名称覆盖时，「客户名称」不予覆盖。" : "请按一下格式编辑文档，每条数据必须包含「商品编码」。如导入的编码是新增资料，则「商品名称」为必填。");

        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mImportLayout = findViewById(R.id.layout_import);
        mImportBtn = findViewById(R.id.iv_import);
        mGoonBtn = findViewById(R.id.btn_goon_import);
        mCommitBtn = findViewById(R.id.btn_commit);
        mImportDataText = (TextView) findViewById(R.id.tv_import_date);

        mImportBtn.setOnClickListener(listener);
        mGoonBtn.setOnClickListener(listener);
        mCommitBtn.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Import and continue-import both open the same file picker.
            if (v == mImportBtn || v == mGoonBtn) {
                startActivityForResultAni(new Intent(ImportGoodsActivity.this, ChooseFileActivity.class), REQUESTCODE_FROM_ACTIVITY + 1);
            } else if (v == mCommitBtn) {
                // Commit only closes this screen.
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // Cancelled or failed picks are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE_FROM_ACTIVITY + 1) {
                String path = i.getStringExtra("path");
                String name = i.getStringExtra("name");
                getUpLoadUrl(path, name);
            } else if (requestCode == REQUESTCODE_FROM_ACTIVITY) {
                List<String> filePath = i.getStringArrayListExtra("paths");
                if (filePath != null && filePath.size() > 0) {
                    String path = filePath.get(0);
                    // The upload name is the last segment after "/", e.g. "/storage/a/goods.xlsx"
                    // gives "goods.xlsx"; a path with no "/" is used whole.
                    String fileName = path;
                    if (!StringUtil.isEmpty(fileName) && fileName.contains("/")) {
                        String[] splits = fileName.split("/");
                        if (splits != null && splits.length > 0) {
                            fileName = splits[splits.length - 1];
                        }
                    }
                    String filePathName = filePath.get(0);
                    getUpLoadUrl(filePathName, fileName);
                }
            }
        }
    }

    /**
     * No-argument Handler binds to the looper of the thread that creates the activity, the main
     * thread, so dialogs and progress are handled there. what 0 carries the UpUrlModel to import;
     * what -1 carries an error text.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                UpUrlModel um = (UpUrlModel) msg.obj;
                importItemSkus(um);
            } else if (msg.what == -1) {
                dismissProgress();
                JhtDialog.showError(ImportGoodsActivity.this, (String) msg.obj);
            }
        }
    };

    private void getUpLoadUrl(final String path, String fileName) {
        List<Object> request = new ArrayList<>();
        // The request is a list holding one JSON string, {"fileName": name}.
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("fileName", fileName);
        request.add(json.toJSONString());
        showProgress();
        JustRequestUtil.post("/jht/webapi/file.aspx", "GetUploadInfo", request, new RequestCallBack<UpUrlModel>() {
            @Override
            public void onSuccess(UpUrlModel upUrlModel, String stockQty) {
                // The file at path is uploaded to the server-given uploadUrl with its contentType;
                // these callbacks run on an OkHttp thread, so results go through handler instead
                // of touching views.
                FileUploader.okGetUpLoad(upUrlModel.uploadUrl, path, upUrlModel.contentType, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Timber.d("上传失败0----: ");
                        Message msg = new Message();
                        msg.what = -1;
                        // The error dialog shows the exception's toString text.
                        msg.obj = e.toString();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // An HTTP error status takes the -1 path, as an IOException does.
                        // body().string() can be read only once.
                        String body = response.body().string();
                        if (!response.isSuccessful()) {
                            Timber.d("上传失败----: " + response.code() + " " + body);
                            Message err = new Message();
                            err.what = -1;
                            err.obj = "HTTP " + response.code() + " " + response.message();
                            handler.sendMessage(err);
                            return;
                        }
                        Timber.d("上传成功: " + body);
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = upUrlModel;
                        handler.sendMessage(msg);
                    }
                });
            }

            @Override
            public void onFailure(int retCode, String msg) {
                // A failure in the upload-info request ends here; no upload is tried.
                JhtDialog.showError(ImportGoodsActivity.this, msg);
                dismissProgress();
            }
        });
    }

    private void importItemSkus(UpUrlModel um) {
        List<Object> request = new ArrayList<>();
        // Cover is on only when the left button of the radio group is checked.
        um.isCover = mRadioGroup.getCheckedRadioButtonId() == R.id.bt_left;
        // The whole model is sent, so the upload info from the server travels back together with
        // isCover.
        request.add(JSONObject.toJSONString(um));
        showProgress();
        // importPurchase picks the path and method as a pair: purchaser.aspx with ImportPurchaser,
        // or Item.aspx with ImportItemSkus.
        JustRequestUtil.post(importPurchase ? "/jht/webapi/purchaser.aspx" : "/jht/webapi/Item.aspx", importPurchase ? "ImportPurchaser" : "ImportItemSkus", request, new RequestCallBack<ImportModel>() {
            @Override
            public void onSuccess(ImportModel o, String s) {
                dismissProgress();
                playEnd();
                // The import controls are hidden once a result arrives, leaving the summary text.
                mImportLayout.setVisibility(View.GONE);
                // The total is ErrorCount plus SuccessCount, e.g. 8 imported and 2 failed give a
                // total of 10.
                mImportDataText.setText("共" + (o.ErrorCount + o.SuccessCount) + "条数据" + "\n" + "成功导入" + o.SuccessCount + "条，失败" + o.ErrorCount + "条");
                // The tip opens only when ErrorCount is above zero and ErrorList has entries; each
                // entry gets its own line.
                if (o.ErrorCount > 0 && o.ErrorList != null && o.ErrorList.size() > 0) {
                    String msg = "";
                    for (String m : o.ErrorList) {
                        msg += m + "\n";
                    }
                    JhtDialog.showTip(ImportGoodsActivity.this, msg);
                }

                if (importPurchase) {
                    // Reloads all customer pages; both callbacks are empty, so the result and any
                    // error are not used here.
                    CustomerApi.getAllPageCustomers().subscribe(customerModels -> {

                    }, throwable -> {

                    });
                } else {
                    // For goods, the goods data is downloaded again through GoodsDbHelper.
                    GoodsDbHelper goodsDbHelper = new GoodsDbHelper();
                    goodsDbHelper.downloadSelfGoods(ImportGoodsActivity.this,null);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                JhtDialog.showError(ImportGoodsActivity.this, s);
                dismissProgress();
            }
        });
    }

    /**
     * Result of the import call: counts of rows accepted and rejected, and error text for each
     * failed row.
     */
    public static class ImportModel {
        public int ErrorCount;
        public int SuccessCount;
        public ArrayList<String> ErrorList;

    }

}
