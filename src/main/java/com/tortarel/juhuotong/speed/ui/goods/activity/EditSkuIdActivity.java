/*
 * Lets the user set each SKU's code by scanning a barcode, then returns the list to the caller.
 * The list arrives as an Intent extra or through GoodsNewActivity.staticModels. A tap on a row's
 * scan icon stores the row position in mScanPosition and opens the scanner. onActivityResult then
 * writes the scanned text into that row. Commit refuses duplicate codes and returns lists of more
 * than 100 items through the same static field.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.adapter.EditSkuIdAdapter;

import java.util.ArrayList;
import java.util.List;

public class EditSkuIdActivity extends BaseActivity {

    private EditSkuIdAdapter mAdapter;

    private RecyclerView mRecyclerView;

    /**
     * Shared with the adapter through setNewData; scans and commit work on the adapter's data.
     */
    private ArrayList<SkuModel> skuModels;

    /**
     * Position of the item whose code is being scanned.
     */
    private int mScanPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sku_id);
        skuModels = (ArrayList<SkuModel>) getIntent().getSerializableExtra("skuModels");
        // Large lists come through the static field rather than the Intent; with neither, the
        // screen closes before any views are set up.
        if (skuModels == null) {
            skuModels = GoodsNewActivity.staticModels;
        }
        if (skuModels == null) {
            finish();
            return;
        }
        initView();
        initListener();
    }

    private void initView() {
        initTitleLayout("商品编码");
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new EditSkuIdAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(skuModels);

    }

    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<SkuModel> models = mAdapter.getData();
                // Rejects positions outside the current data, for example -1 or a position equal
                // to the size.
                if (models == null || position <= -1 || position >= models.size()) {
                    return;
                }
                int vId = view.getId();
                if (vId == R.id.iv_scan) {
                    // Rows with a non-empty autoid, or copied from a purchaser's goods, keep their
                    // code; only the remaining rows can be scanned.
                    if (!StringUtil.isEmpty(models.get(position).autoid)) {
                        showToast("旧商品编码不可编辑");
                        return;
                    }
                    if (models.get(position).isCopyPurchaseSku) {
                        showToast("复制采购商商品，商品编码不可编辑");
                        return;
                    }

                    // The scanner result carries no row, so the position is kept here until
                    // onActivityResult reads it.
                    mScanPosition = position;
                    enterScanActivity();
                }
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                List<SkuModel> models = mAdapter.getData();
                List<String> skuIds = new ArrayList<>();
                for (SkuModel model : models) {
                    // Empty codes are skipped; the rest are compared after trimming, so "A1 " and
                    // "A1" count as the same code, and the first repeat opens a tip dialog and
                    // cancels the commit.
                    if (!StringUtil.isEmpty(model.skuId)) {
                        if (!skuIds.contains(model.skuId.trim())) {
                            skuIds.add(model.skuId.trim());
                        } else {
                            JhtDialog.showTip(EditSkuIdActivity.this, "商品编码【" + model.skuId + "】已经存在，请修改商品编码！");
                            return;
                        }
                    }
                }

                // Lists of more than 100 items go through the static field instead of the extra.
                if (models != null && models.size() > 100) {
                    GoodsNewActivity.staticModels = (ArrayList<SkuModel>) models;
                } else {
                    intent.putExtra("skuModels", (ArrayList<SkuModel>) models);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void enterScanActivity() {
        CaptureActivity.startActivity(this, "js");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with the scanner's request and result codes is taken as a scan; other
        // results are ignored.
        if (requestCode == CaptureActivity.REQUEST_CODE_SCAN && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            String result = data.getStringExtra("text");
            List<SkuModel> models = mAdapter.getData();
            // Left unchanged when no row was chosen (-1) or the position is past the current list.
            if (mScanPosition > -1 && mScanPosition < models.size()) {
                models.get(mScanPosition).skuId = result.trim();
                mAdapter.notifyItemChanged(mScanPosition);
            }
        }
    }
}
