/*
 * Edits a purchase in/out search request in a filter popup. setData copies the request model into
 * the widgets. The user edits them, and bindData writes the widget state back into the same model
 * before the commit or reset button passes it to the listener and dismisses. The scan, supplier,
 * goods and seller buttons only send a string command to the listener, and the host answers
 * through setSupplierModel, setSellerModel or setGoodsText. Ids ride on view tags: seller id,
 * supplier id, and a warehouse tag of the form wmsCoId#whId. The isInMode flag decides which of
 * the two label chip groups is shown and collected.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.purchaselibrary.model.OnCommitListener;
import com.tortarel.JustErp.lib.style.ClearTextView;
import com.tortarel.JustErp.lib.style.view.FlowLayout.GFlowLayout;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.DFSearchWarehouseBottom;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.model.request.PurchaseOrderSearchInOutRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;

import java.util.ArrayList;

import kotlin.Pair;

public class PurchaseOrderFilterPopu extends BasePopu implements View.OnClickListener {
    private GFlowLayout mInFlowLayout,mOutFlowLayout;
    private View mScanBtn, mResetBtn, mCommitBtn;
    private View mChooseUserBtn, mChooseSupplierBtn, mChooseWmsBtn,mChooseGoodsBtn;
    private EditText mOIdEdit, mRemarkEdit;
    private TextView mIsArArTv, mIsArNoTv;
    private ClearTextView mWmsText, mSellerText, mSupplierText, mGoodsText;
    /**
     * These goods ids have no widget of their own. setData and setGoodsText set them, while the
     * goods clear button and doReset empty them.
     */
    private String iId,skuId;
    /**
     * Holds the label chips of the visible flow layout only. Both setData and bindData match chips
     * to labels by their text.
     */
    private ArrayList<TextView> labelTextArray = new ArrayList<>();
    /**
     * The model is edited in place by bindData, so the caller's object is the one that changes.
     */
    PurchaseOrderSearchInOutRequestModel mRequestModel;
    private OnCommitListener onCommitListener;

    @Override
    protected int getLayoutId() {
        return R.layout.popu_purchase_order_filter;
    }

    public PurchaseOrderFilterPopu(Activity activity,boolean isInMode) {
        super(activity);
        // Only one label group is visible, and initLabelsBtn depends on that to collect chips from
        // just this mode.
        mInFlowLayout.setVisibility(isInMode ? View.VISIBLE : View.GONE);
        mOutFlowLayout.setVisibility(isInMode ? View.GONE : View.VISIBLE);
        initLabelsBtn();
    }

    @Override
    protected void initView() {
        mInFlowLayout = findViewById(R.id.flow_in);
        mOutFlowLayout = findViewById(R.id.flow_out);
        mChooseUserBtn = findViewById(R.id.seller_layout);
        mChooseGoodsBtn = findViewById(R.id.goods_layout);
        mChooseSupplierBtn = findViewById(R.id.layout_supplier);
        mGoodsText = findViewById(R.id.tv_goods);
        mOIdEdit = findViewById(R.id.ed_o_id);
        mRemarkEdit = findViewById(R.id.ed_remark);
        mWmsText = findViewById(R.id.tv_wms);
        // This runs once the warehouse text view exists, because setWmsLock works on mWmsText.
        setWmsLock();
        mSellerText = findViewById(R.id.seller_name);
        mSupplierText = findViewById(R.id.tv_supplier);
        mIsArArTv = findViewById(R.id.is_ar_ar_tv);
        mIsArNoTv = findViewById(R.id.is_ar_no_tv);

        mScanBtn = findViewById(R.id.iv_scan);
        mResetBtn = findViewById(R.id.btn_reset);
        mCommitBtn = findViewById(R.id.btn_commit);
        mChooseWmsBtn = findViewById(R.id.layout_wms);
        mScanBtn.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        mChooseWmsBtn.setOnClickListener(this);
        mChooseUserBtn.setOnClickListener(this);
        mChooseGoodsBtn.setOnClickListener(this);
        mChooseSupplierBtn.setOnClickListener(this);
        mIsArArTv.setOnClickListener(this);
        mIsArNoTv.setOnClickListener(this);

        // When the version gate returns true, the tag is kept. The field may show cleared text,
        // but bindData still sends the old warehouse ids.
        mWmsText.setOnClearClickListener(v -> {
            if(VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), "多仓库")){
                return;
            }
            mWmsText.setTag("");
        });
        mSellerText.setOnClearClickListener(v -> {
            mSellerText.setTag("");
        });
        mSupplierText.setOnClearClickListener(v -> {
            mSupplierText.setTag("");
        });
        mGoodsText.setOnClearClickListener(v -> {
            // Clearing goods also empties both hidden ids, so bindData sends empty strings for
            // them.
            skuId = iId = "";
        });
    }

    private void setWmsLock() {
        if (!UserConfigManager.getVersionIsSupper()) {
            // Accounts for which getVersionIsSupper is false always show the lock drawable as the
            // end icon of the warehouse field.
            mWmsText.setIsAlwaysShowEndIcon(true, mWmsText.getContext().getResources().getDrawable(R.drawable.icon_lock));
        }
    }

    public void setSellerModel(UserModel model) {
        if (mSellerText != null && model != null) {
            mSellerText.setText(model.name);
            // The seller id goes on the tag, which bindData later reads as the creator.
            mSellerText.setTag(model.id);
        }
    }

    public void setSupplierModel(SupplierModel model) {
        if (mSupplierText != null && model != null) {
            mSupplierText.setText(model.name);
            // The supplier's supplierId is stored as the tag, and bindData writes it to the
            // model's sellerId.
            mSupplierText.setTag(model.supplierId);
        }
    }

    View.OnClickListener labelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A chip's selected state is the only record of the choice until bindData reads it.
            v.setSelected(!v.isSelected());
        }
    };

    private void initLabelsBtn() {
        // Clearing first stops a repeated call from adding the same chips twice. Every child of a
        // flow layout must be a TextView, or the cast fails.
        labelTextArray.clear();
        if(mInFlowLayout.getVisibility() == View.VISIBLE){
            for (int i = 0; i < mInFlowLayout.getChildCount(); i++) {
                TextView v =(TextView) mInFlowLayout.getChildAt(i);
                v.setOnClickListener(labelClickListener);
                labelTextArray.add(v);
            }
        }
        if(mOutFlowLayout.getVisibility() == View.VISIBLE){
            for (int i = 0; i < mOutFlowLayout.getChildCount(); i++) {
                TextView v =(TextView) mOutFlowLayout.getChildAt(i);
                v.setOnClickListener(labelClickListener);
                labelTextArray.add(v);
            }
        }
    }

    public void setData(PurchaseOrderSearchInOutRequestModel model) {
        if (model == null) return;
        mRequestModel = model;

        for (TextView v : labelTextArray){
            // Line breaks in chip text are removed so a chip that wraps onto two lines still
            // matches its one-line label.
            String labelStr = v.getText().toString().replace("\n","");
            v.setSelected(mRequestModel.getLabels().contains(labelStr));
        }
        mOIdEdit.setText(mRequestModel.getIoId());
        mRemarkEdit.setText(mRequestModel.getRemark());
        mGoodsText.setText(mRequestModel.getGoodsStr());
        skuId = mRequestModel.getSkuId();
        iId= mRequestModel.getIId();
        mSellerText.setText(mRequestModel.getCreatorName());
        String creator = mRequestModel.getCreator();
        // A null creator becomes an empty tag, so the String cast in bindData reads "" rather than
        // null.
        mSellerText.setTag(creator != null ? creator : "");
        mSupplierText.setText(mRequestModel.getReceiverNameEn());
        String sellerId = mRequestModel.getSellerId();
        mSupplierText.setTag(sellerId != null ? sellerId : "");
        mWmsText.setText(mRequestModel.getWmsName());
        // Joining the ids by concatenation means a null id becomes the text "null" inside the tag.
        String wmsId = mRequestModel.getWmsCoId()+"#"+mRequestModel.getWhId();
        mWmsText.setTag(wmsId);
        refreshArStatusUi();
    }

    private void refreshArStatusUi() {
        ArrayList<String> arStatuss = mRequestModel.getSettleStatuss();
        // A missing status list is treated as empty here but not stored, and bindData stores one.
        if (arStatuss == null) arStatuss = new ArrayList<>();
        mIsArArTv.setSelected(arStatuss.contains("HasDebt"));
        mIsArNoTv.setSelected(arStatuss.contains("Settled"));
    }

    public void bindData() {
        if (mRequestModel == null) return;

        // The label list is rebuilt from scratch, so chips the user unselected drop out of the
        // model.
        mRequestModel.getLabels().clear();
        for (TextView v : labelTextArray){
            String labelStr = v.getText().toString().replace("\n","");
            if(v.isSelected()){
                mRequestModel.getLabels().add(labelStr);
            }
        }
        mRequestModel.setIoId(mOIdEdit.getText().toString());
        mRequestModel.setCreator((String) mSellerText.getTag());
        mRequestModel.setCreatorName(mSellerText.getText().toString());
        mRequestModel.setReceiverNameEn(mSupplierText.getText().toString());
        // The supplier id tag goes into sellerId, and the supplier's display name goes into
        // receiverNameEn.
        mRequestModel.setSellerId((String) mSupplierText.getTag());
        // Splitting the warehouse tag, for example "12#3", gives wmsCoId 12 and whId 3.
        Pair<String, String> wmsIdPair = getWmsId();
        mRequestModel.setWmsCoId(wmsIdPair.getFirst());
        mRequestModel.setWhId(wmsIdPair.getSecond());
        mRequestModel.setWmsName(mWmsText.getText().toString());
        mRequestModel.setIId(iId);
        mRequestModel.setSkuId(skuId);
        mRequestModel.setRemark(mRemarkEdit.getText().toString());
        mRequestModel.setGoodsStr(mGoodsText.getText().toString());
        // If the model has no status list, a fresh list is stored on it before being filled.
        ArrayList<String> arStatus = mRequestModel.getSettleStatuss();
        if (arStatus == null) {
            arStatus = new ArrayList<>();
            mRequestModel.setSettleStatuss(arStatus);
        }
        arStatus.clear();
        if (mIsArArTv.isSelected()) arStatus.add("HasDebt");
        if (mIsArNoTv.isSelected()) arStatus.add("Settled");
    }


    private Pair<String, String> getWmsId() {
        Object obj = mWmsText.getTag();
        if (obj == null) return new Pair<>("", "");
        String str = (String) obj;
        // Without a "#" the tag counts as no warehouse, so "12" alone gives two empty strings.
        if (TextUtils.isEmpty(str) || !str.contains("#")) return new Pair<>("", "");
        // Java's split drops trailing empty parts: "12#" gives one part, "#3" gives two parts ("",
        // "3"), and "#" gives none.
        String[] separatedArray = str.split("#");
        if (separatedArray.length == 2) return new Pair<>(separatedArray[0], separatedArray[1]);
        // A single part such as "12#" gives the pair ("12", "1"), using 1 as the whId.
        if (separatedArray.length == 1) return new Pair<>(separatedArray[0], "1");
        // Any other count of parts, such as "a#b#c" with three or "#" with zero, gives empty ids.
        return new Pair<>("", "");
    }

    /**
     * Only the widgets and hidden ids are cleared here. The model changes when bindData runs after
     * this.
     */
    private void doReset() {
        mOIdEdit.setText("");
        mRemarkEdit.setText("");
        mGoodsText.setText("");
        skuId = iId = "";
        mSellerText.setText("");
        mSellerText.setTag("");
        mSupplierText.setText("");
        mSupplierText.setTag("");
        mWmsText.setText("");
        mWmsText.setTag("");
        mIsArArTv.setSelected(false);
        mIsArNoTv.setSelected(false);
        for (TextView v : labelTextArray){
            v.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener every click is ignored, including the settle-status toggles and the
        // warehouse picker.
        if (onCommitListener == null) return;
        if (v == mScanBtn) {
            onCommitListener.onCommit("scan");
        }else if (v == mResetBtn) {
            // Reset runs bindData after clearing, so the listener gets the same model with its
            // filter fields emptied.
            doReset();
            bindData();
            onCommitListener.onCommit(mRequestModel);
            getmEasyPopup().dismiss();
        } else if (v == mCommitBtn) {
            bindData();
            onCommitListener.onCommit(mRequestModel);
            getmEasyPopup().dismiss();
        } else if (v == mChooseSupplierBtn) {
            onCommitListener.onCommit("chooseSupplier");
        }else if (v == mChooseGoodsBtn) {
            onCommitListener.onCommit("chooseGoods");
        } else if (v == mChooseUserBtn) {
            onCommitListener.onCommit("chooseUser");
        }else if (v == mChooseWmsBtn) {
            showWareHouseDialog();
        }else if (v == mIsArArTv) {
            mIsArArTv.setSelected(!mIsArArTv.isSelected());
        } else if (v == mIsArNoTv) {
            mIsArNoTv.setSelected(!mIsArNoTv.isSelected());
        }
    }

    public void setOnCommitListener(OnCommitListener listener) {
        this.onCommitListener = listener;
    }

    private void showWareHouseDialog() {
        // When the version gate returns true, the picker is not shown.
        if(VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), "多仓库")){
            return;
        }
        ArrayList<String> cids = new ArrayList<>();
        // Only warehouses whose company id is in the current warehouse list are offered below.
        for (WareHouseEntity e : WarehouseManager.getCurrentWarehouseList()) {
            cids.add(e.wmsCoId);
        }
        WarehouseManager.getDiaoBoWarehouseList(warehouseEntityList -> {
            ArrayList<WareHouseEntity> newList = new ArrayList<>();
            WareHouseEntity currentSelectBean = null;
            for (WareHouseEntity oneEntity : warehouseEntityList) {
                // The current selection is searched in the full fetched list, before the filtering
                // below, by matching the wmsCoId#whId tag.
                String currentWarehouseIds = (String) mWmsText.getTag();
                if (!TextUtils.isEmpty(currentWarehouseIds) &&
                        (oneEntity.wmsCoId + "#" + oneEntity.whId).equals(currentWarehouseIds)) {
                    currentSelectBean = oneEntity;
                    break;
                }
            }
            for (WareHouseEntity e : warehouseEntityList) {
                if (cids.contains(e.wmsCoId)) {
                    newList.add(e);
                }
            }
            DFSearchWarehouseBottom.show(ActivityUtils.getCurrentActivity().getSupportFragmentManager(),
                    "选择仓库", "搜索仓库",
                    newList, currentSelectBean,
                    (e) -> {
                        // A picked entry with an empty company name is ignored, and the previous
                        // warehouse stays.
                        if (!TextUtils.isEmpty(e.wmsCoName)) {
                            mWmsText.setText(e.getWareHouseName());
                            mWmsText.setTag(e.wmsCoId+"#"+e.whId);
                        }
                        return true;
                    });
            // The callback must return null to satisfy the Kotlin function type it implements.
            return null;
        });
    }

    public void setGoodsText(String goodsName,String iId,String skuId) {
        // Before initView has run, this does nothing and the ids are not stored either.
        if (mGoodsText != null) {
            this.iId = iId;
            this.skuId = skuId;
            mGoodsText.setText(goodsName);
        }
    }
}
