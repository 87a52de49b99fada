/*
 * Edits the search filter for purchase-in or purchase-return orders and hands it back to the
 * caller. The launching intent supplies a request model and an InOutEnum; onCreate builds the
 * views, then bindData copies the model into them. Goods/SKU, supplier and creator are chosen in
 * other activities whose results come back through onActivityResult, keyed by request code.
 * Supplier and creator ids travel in the tags of their text views, and the warehouse choice is
 * held in a field. On commit the form is written back into the same model object, which is
 * returned with RESULT_OK.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.model.request.PurchaseOrderSearchInOutRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.tortarel.jht.midappfeaturesmodule.utils.WarehouseUtils;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseGoodsOrSkuActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseSupplierActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.UserListActivity;

import java.util.List;

public class PurchaseOrderFilterActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout layoutDrp;
    private EditText edOId;
    /**
     * tv_CName and tvDrp show names, and their tags carry the matching creator id and seller id
     * that commit reads back.
     */
    private TextView tv_CName, tvDrp, tvDateBegin, tvDateEnd;
    private RelativeLayout layoutName;
    private TextView iidText;
    private View chooseIIdLayout;
    private MButton btnCommit;
    private MButton btnReset;

    private CheckBox cancelBtn;
    private CheckBox confirmedBtn;
    private CheckBox waitConfirmBtn;

    /**
     * The instance received from the intent is the one mutated and returned; it is not copied.
     */
    PurchaseOrderSearchInOutRequestModel requestParamsModel;

    private View mWareHouseGroup;

    /**
     * Loaded in refreshWarehouse and passed to the selection dialog as its choices.
     */
    private List<WareHouseEntity> mWareHouseEntities;

    /**
     * Null means no warehouse is chosen, which the label shows as "全部" and commit sends as an
     * empty id.
     */
    private WareHouseEntity mSelectWareHouseEntity;

    private TextView mWareHouseNameText;

    /**
     * Decides the title and the two status checkbox labels; the status values sent on commit are
     * the same for both directions.
     */
    private InOutEnum inOutEnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order_filter);
        // The result is returned under this same "requestModel" key, so the caller reads back the
        // model it sent.
        requestParamsModel = (PurchaseOrderSearchInOutRequestModel) getIntent().getParcelableExtra("requestModel");
        inOutEnum = (InOutEnum) getIntent().getSerializableExtra("inOutEnum");
        // A launcher that passes no direction gets the inbound (IN) screen.
        if(inOutEnum==null){
            inOutEnum=InOutEnum.IN;
        }
        String title=inOutEnum==InOutEnum.IN?"进货筛选":"退货筛选";
        initTitleLayout(title);
        // initView must run before bindData, because bindData writes into the views it looks up.
        initView();
        bindData();
    }

    private void initView() {
        edOId = findViewById(R.id.ed_o_id);
        tv_CName = findViewById(R.id.tv_creator_name);
        layoutName = findViewById(R.id.layout_name);
        layoutName.setOnClickListener(this);
        tvDateBegin = findViewById(R.id.tv_date_begin);
        tvDateEnd = findViewById(R.id.tv_date_end);
        tvDateEnd.setOnClickListener(this);
        tvDateBegin.setOnClickListener(this);
        tvDrp = findViewById(R.id.tv_drp);
        layoutDrp = findViewById(R.id.layout_drp);
        layoutDrp.setOnClickListener(this);

        btnReset = findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(this);
        btnCommit = findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);


        confirmedBtn = findViewById(R.id.btn_confirmed);
        waitConfirmBtn = findViewById(R.id.btn_wait_confirm);
        cancelBtn = findViewById(R.id.btn_cancelled);
        confirmedBtn.setText(inOutEnum== InOutEnum.IN?"已入库":"已退货");
        waitConfirmBtn.setText(inOutEnum==InOutEnum.IN?"待入库":"待退货");
        chooseIIdLayout = findViewById(R.id.layout_choose_i_id);
        iidText = findViewById(R.id.tv_i_id);
        chooseIIdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchaseOrderFilterActivity.this, ChooseGoodsOrSkuActivity.class);
                // Request code 20 is the one onActivityResult matches for the goods/SKU pick.
                intent.putExtra("pageEnum", 1);
                startActivityForResultAni(intent, 20);
            }
        });

        mWareHouseGroup = findViewById(R.id.warehouse_group);
        mWareHouseNameText = findViewById(R.id.warehouse_tv);
        mWareHouseGroup.setOnClickListener(v -> showWareHouseDialog());
    }

    /**
     * 更新选择的标记
     */
    private void refreshWarehouse() {
        // When WarehouseManager says the list should not be shown, the row is hidden and no
        // selection is restored.
        mWareHouseEntities = WarehouseManager.getCurrentWarehouseList();
        if (!WarehouseManager.isShowWareHouse(mWareHouseEntities)) {
            mWareHouseGroup.setVisibility(View.GONE);
            return;
        }
        mWareHouseGroup.setVisibility(View.VISIBLE);
        // During binding nothing is selected yet, so this id comes from the incoming model; if no
        // entity matches it, the label keeps its layout text.
        String filterWareHouseId = wareHouseId();
        if (TextUtils.isEmpty(filterWareHouseId)) {
            return;
        }
        for (WareHouseEntity wareHouseEntity : mWareHouseEntities) {
            if (wareHouseEntity != null && TextUtils.equals(filterWareHouseId, wareHouseEntity.wmsCoId)) {
                setSelectWareHouseAndSetName(wareHouseEntity);
                break;
            }
        }
    }

    /**
     * Passing null resets the label to "全部"; reset relies on this.
     */
    private void setSelectWareHouseAndSetName(WareHouseEntity wareHouseEntity) {
        if (wareHouseEntity != null) {
            mSelectWareHouseEntity = wareHouseEntity;
            mWareHouseNameText.setText(mSelectWareHouseEntity.wmsCoName + "");
        } else {
            mSelectWareHouseEntity = null;
            mWareHouseNameText.setText("全部");
        }
    }

    //选择仓库
    private void showWareHouseDialog() {
        // The current id is passed so the dialog can mark it, and the callback keeps the previous
        // choice when the picked entity has an empty name.
        WarehouseUtils.showWareHouseDialog(wareHouseId(), mWareHouseEntities, this, new WarehouseUtils.ISelectWareHouseListener() {
            @Override
            public void selectWarehouse(WareHouseEntity wareHouseEntity) {
                if (!TextUtils.isEmpty(wareHouseEntity.wmsCoName)) {
                    mSelectWareHouseEntity = wareHouseEntity;
                    mWareHouseNameText.setText(mSelectWareHouseEntity.wmsCoName);
                }
            }
        });
    }

    /**
     * Precedence is the selected entity's id, then the model's wmsCoId, then "". For example, with
     * nothing selected and a model holding "5", this returns "5".
     */
    private String wareHouseId() {
        if (mSelectWareHouseEntity != null && !StringUtil.isEmpty(mSelectWareHouseEntity.wmsCoId)) {
            return mSelectWareHouseEntity.wmsCoId;
        }

        return requestParamsModel != null && !StringUtil.isEmpty(requestParamsModel.getWmsCoId()) ? requestParamsModel.getWmsCoId() : "";
    }

    private void bindData() {
        if (requestParamsModel == null) {
            return;
        }
        edOId.setText(requestParamsModel.getIoId());
        tv_CName.setText(requestParamsModel.getCreatorName());
        // Restoring the ids into the tags means an untouched field is written back unchanged on
        // commit.
        tv_CName.setTag(requestParamsModel.getCreator());
        tvDateBegin.setText(requestParamsModel.getBeginDate());
        tvDateEnd.setText(requestParamsModel.getEndDate());
        tvDrp.setText(requestParamsModel.getReceiverNameEn());
        tvDrp.setTag(requestParamsModel.getSellerId());

        // Status is a comma-joined list matched by substring; for example, "Confirmed,Cancelled"
        // checks the first and third boxes.
        if (!StringUtil.isEmpty(requestParamsModel.getStatus())) {
            if (requestParamsModel.getStatus().contains("Confirmed")) {
                confirmedBtn.setChecked(true);
            }
            if (requestParamsModel.getStatus().contains("WaitConfirm")) {
                waitConfirmBtn.setChecked(true);
            }
            if (requestParamsModel.getStatus().contains("Cancelled")) {
                cancelBtn.setChecked(true);
            }
        }

        if (!StringUtil.isEmpty(requestParamsModel.getSkuId())) {
            iidText.setText(requestParamsModel.getSkuId());
        }
        // When the model has both ids, the product id wins because it is written second.
        if (!StringUtil.isEmpty(requestParamsModel.getIId())) {
            iidText.setText(requestParamsModel.getIId());
        }
        refreshWarehouse();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_date_begin) {
            showTimeSelector(true);
        } else if (view.getId() == R.id.tv_date_end) {
            showTimeSelector(false);
        } else if (view.getId() == R.id.layout_drp) {
            Intent intent = new Intent(this, ChooseSupplierActivity.class);
            // Request code 10 is handled in onActivityResult as the supplier pick.
            intent.putExtra("isShowAllData", true);
            startActivityForResult(intent, 10);
        } else if (view.getId() == R.id.layout_name) {
            UserListActivity.startActivityForResult2Select(this);
        } else if (view.getId() == R.id.btn_reset) {
            // Reset clears only the two goods ids in the model; every other field changes only on
            // screen until commit writes it.
            requestParamsModel.setIId("");
            requestParamsModel.setSkuId("");
            iidText.setText("");
            edOId.setText("");
            tv_CName.setText("");
            tv_CName.setTag("");
            // The default range runs from six days before today through today, seven days
            // inclusive.
            tvDateBegin.setText(DateUtil.getNextDay(DateUtil.YMD, -6));
            tvDateEnd.setText(DateUtil.getNextDay(DateUtil.YMD, 0));
            tvDrp.setText("");
            tvDrp.setTag("");
            //默认只显示已确认
            confirmedBtn.setChecked(true);
            waitConfirmBtn.setChecked(false);
            cancelBtn.setChecked(false);
            // With the selection cleared, commit sends an empty warehouse id. Until then,
            // wareHouseId still falls back to the model's old wmsCoId.
            mSelectWareHouseEntity = null;
            setSelectWareHouseAndSetName(null);
        } else if (view.getId() == R.id.btn_commit) {
            // When DateUtil.compareDate(end, begin) returns false, commit stops with a toast and
            // the model is left as it was.
            if (!DateUtil.compareDate(tvDateEnd.getText().toString(), tvDateBegin.getText().toString())) {
                showToast("开始时间不能大于结束时间");
                return;
            }
            requestParamsModel.setIoId(edOId.getText().toString());
            // After a reset the tags hold "", so an empty id is sent rather than null.
            requestParamsModel.setCreator((String) tv_CName.getTag());
            requestParamsModel.setCreatorName(tv_CName.getText().toString());
            requestParamsModel.setBeginDate(tvDateBegin.getText().toString());
            requestParamsModel.setEndDate(tvDateEnd.getText().toString());
            requestParamsModel.setReceiverNameEn(tvDrp.getText().toString());
            requestParamsModel.setSellerId((String) tvDrp.getTag());

            if (mSelectWareHouseEntity != null) {
                requestParamsModel.setWmsCoId(mSelectWareHouseEntity.wmsCoId);
            } else {
                requestParamsModel.setWmsCoId("");
            }
            // Each checked status is appended with a trailing comma except Cancelled, and any
            // trailing comma is cut. For example, Confirmed plus WaitConfirm gives
            // "Confirmed,WaitConfirm,", then "Confirmed,WaitConfirm". All three give
            // "Confirmed,WaitConfirm,Cancelled", and none gives "".
            String status = "";
            if (confirmedBtn.isChecked()) {
                status = status.concat("Confirmed,");
            }
            if (waitConfirmBtn.isChecked()) {
                status = status.concat("WaitConfirm,");
            }
            if (cancelBtn.isChecked()) {
                status = status.concat("Cancelled");
            }
            if (status.endsWith(",")) {
                status = status.substring(0, status.length() - 1);
            }
            requestParamsModel.setStatus(status);
            Intent intent = new Intent();
            intent.putExtra("requestModel", requestParamsModel);
            // The caller gets the mutated model under the same key it used to launch this screen.
            setResult(RESULT_OK, intent);
            finish();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, such as a back press, clears both the SKU and product filters. A returned
        // pick sets one of the two ids and clears the other.
        if (requestCode == 20) {
            if (data != null) {
                // With data present, RESULT_OK is read as an SKU pick and any other result code as
                // a product pick; each pick fills one id and blanks the other.
                if (resultCode == RESULT_OK) {//sku
                    SkuCheckModel sku = (SkuCheckModel) data.getSerializableExtra("sku");
                    iidText.setText(sku.skuId);
                    requestParamsModel.setSkuId(sku.skuId);
                    requestParamsModel.setIId("");
                } else {
                    ProductModel productModel = (ProductModel) data.getSerializableExtra("productModel");
                    iidText.setText(productModel.iId);
                    requestParamsModel.setIId(productModel.iId);
                    requestParamsModel.setSkuId("");
                }
            } else {
                requestParamsModel.setIId("");
                requestParamsModel.setSkuId("");
                iidText.setText("");
            }
        } else if (requestCode == 10) {//选择供应商返回
            // Only RESULT_OK is applied; the supplier name goes to the text and supplierId to the
            // tag, matching what commit reads.
            if (resultCode == RESULT_OK) {
                SupplierModel entity = (SupplierModel) data.getSerializableExtra("supplierModel");
                tvDrp.setText(entity.name);
                tvDrp.setTag(entity.supplierId);
            }
        } else if (requestCode == UserListActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A successful result with no intent leaves the creator fields as they were.
                if (data == null) {
                    return;
                }
                UserModel userModel = (UserModel) data.getSerializableExtra("userModel");
                // A null name is shown as empty text while the id still goes into the tag.
                tv_CName.setText(userModel.name != null ? userModel.name : "");
                tv_CName.setTag(userModel.id);
            }
        }
    }

    /**
     * The picked time is checked against the other end of the range before it is applied. For
     * example, choosing a start later than the current end shows a toast and leaves both fields
     * unchanged.
     */
    private void showTimeSelector(final boolean isStartTime) {
        TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                String timeStart = isStartTime ? time : tvDateBegin.getText().toString();
                String timeEnd = isStartTime ? tvDateEnd.getText().toString() : time;
                if (!DateUtil.compareDate(timeEnd, timeStart)) {
                    showToast("开始时间不能大于结束时间");
                    return;
                }
                if (isStartTime) {
                    tvDateBegin.setText(time);
                } else {
                    tvDateEnd.setText(time);
                }
            }
        }, "");
        timeSelector.setTitle("请选择自定义时间");
        // The selector opens at the field's current text, so it starts from the existing value.
        String currentTime = isStartTime ? tvDateBegin.getText().toString() : tvDateEnd.getText().toString();
        timeSelector.show(currentTime);
    }

}
