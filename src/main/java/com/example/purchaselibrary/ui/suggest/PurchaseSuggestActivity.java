/*
 * Screen for purchase suggestions: a list with a supplier filter dropdown and a search box.
 * initView sets up the list with a footer and twenty default SuggestModel entries. initListener
 * wires the filter button, item child clicks that open SuggestDetialActivity, and the search
 * field's cancel button. The supplier popup is built on first use. A choice made in it is kept in
 * mZoneSupplierModel, shown as the title text and passed back each time the popup opens.
 * getSuggestList posts paging, filter and sort parameters, and its success path only closes the
 * progress indicator.
 */
package com.example.purchaselibrary.ui.suggest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.SuggestAdapter;
import com.example.purchaselibrary.model.SuggestModel;
import com.example.purchaselibrary.model.ZoneSupplierModel;
import com.example.purchaselibrary.popu.SuggestSupplierFilterPopu;
import com.tortarel.JustErp.lib.style.ClearEditText;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class PurchaseSuggestActivity extends BaseActivity {

    private LinearLayout mContentLayout;
    private View mArrowImg;
    private SuggestSupplierFilterPopu mSupplierFilterPopu;
    private View mTopLayout;
    private View mSupplierFilterBtn;
    /**
     * Backing list given to the adapter in initView.
     */
    private ArrayList<SuggestModel> models = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private SuggestAdapter mAdapter;
    private ClearEditText mSearchEdit;
    private View mCancelSearchBtn;
    /**
     * Null until a supplier is picked; handed to the popup on every opening so it can show the
     * current choice.
     */
    private ZoneSupplierModel mZoneSupplierModel;
    private TextView mTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_suggest);
        initView();

        initListener();

    }

    /**
     * JSON text that getSuggestList parses and sends as the filter parameter.
     */
    String suggestFilter = "{\"supplier_name\":\"测试供应商2\",\"supplier_name_id\":\"66548\"," +
            "\"supplier_i_id\":\"测测" +
            "1\",\"qtytype\":\"purchase_qty\",\"qty1\":\"1\",\"nolabels\":\"特殊单\"}";

    protected void initView() {

        initTitleLayout("全部供应商");

        mContentLayout = findViewById(R.id.layout_content);

        mArrowImg = findViewById(R.id.iv_arrow);
        mTopLayout = findViewById(R.id.layout_top);

        mSupplierFilterBtn = findViewById(R.id.layout_supplier_filter);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SuggestAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Footer view added below the list items.
        mAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));
        // Fills the list with twenty default-constructed models before setting it on the adapter.
        for (int i = 0; i < 20; i++) {
            models.add(new SuggestModel());
        }
        mAdapter.setNewData(models);

        mSearchEdit = findViewById(R.id.ed_search);
        mCancelSearchBtn = findViewById(R.id.btn_cancel);
        mTitleText = findViewById(R.id.top_title);
    }

    private void initListener() {
        mSupplierFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSupplierFilterPopu();
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked position is ignored; the detail screen is started with no extras.
                Intent intent = new Intent(PurchaseSuggestActivity.this,
                        SuggestDetialActivity.class);
                startActivity(intent);
            }
        });

        mSearchEdit.setoOnMFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cancel button is visible only while the search field has focus.
                mCancelSearchBtn.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        mCancelSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the search text and drops focus from the field.
                mSearchEdit.setText("");
                mSearchEdit.clearFocus();
            }
        });
    }

    private void showSupplierFilterPopu() {
        // Built once, so the selection callback, dim view and dismiss hook are attached only on
        // the first tap.
        if (null == mSupplierFilterPopu) {
            mSupplierFilterPopu = new SuggestSupplierFilterPopu(PurchaseSuggestActivity.this,
                    new SuggestSupplierFilterPopu.OnSupplierSelectedListener() {
                        @Override
                        public void onSupplierSelected(ZoneSupplierModel zoneSupplierModel) {
                            mZoneSupplierModel = zoneSupplierModel;
                            mTitleText.setText(zoneSupplierModel.location);
                            // Once a supplier is chosen, the title shows its location in blue.
                            mTitleText.setTextColor(Color.parseColor("#036dff"));

                            // Closing the popup here lets the dismiss listener below turn the
                            // arrow back.
                            mSupplierFilterPopu.getmEasyPopup().dismiss();
                        }
                    });
            mSupplierFilterPopu.setDimView(mContentLayout);
            mSupplierFilterPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Reverses the opening rotation, so the arrow returns to 0 whether the popup
                    // closes by selection or otherwise.
                    Animator.rotate(mArrowImg, -180.0F, 0.0F);
                }
            });
        }

        // Rotates the arrow from 0 to -180 to mark the dropdown as open; onDismiss undoes it.
        Animator.rotate(mArrowImg, 0.0F, -180.0F);
        mSupplierFilterPopu.setSelectedSupplier(mZoneSupplierModel);
        mSupplierFilterPopu.showAsDropDown(mSupplierFilterBtn);
    }

    /**
     * 获取采购建议
     */
    private void getSuggestList() {

        showProgress();
        // The filter comes from the fixed suggestFilter text, not from the selected supplier or
        // the search box.
        JSONObject filterObj = JSON.parseObject(suggestFilter);

        JSONObject sortObj = new JSONObject();
        // Sorts by td_sku_id ascending.
        sortObj.put("fld", "td_sku_id");
        sortObj.put("type", "asc");

        List<Object> params = new ArrayList<>();
        // Parameters are positional: the two ints, then the filter JSON text, then the sort JSON
        // text.
        params.add(1);
        params.add(100);
        params.add(filterObj.toJSONString());
        params.add(sortObj.toJSONString());
        NetHelper.post("/app/scm/PurchaseSuggest/PurchaseSuggestNew.aspx", "LoadDataToJSON",
                params, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object resultData, String msg) {
                        // The result data is not read here, so the list keeps its current entries.
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        dismissProgress();
                        JhtDialog.showError(PurchaseSuggestActivity.this, msg);
                    }
                });
    }
}
