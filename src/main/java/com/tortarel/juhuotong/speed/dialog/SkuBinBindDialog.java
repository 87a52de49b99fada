/*
 * Bottom-sheet dialog that binds one SKU, or a batch of SKUs, to a warehouse bin that the user
 * types or scans. The static showNow factories pack the SKU list, the warehouse and the mode into
 * the fragment arguments. initView reads them back, fills either the single-item panel or the
 * batch panel, and wires up scanning, committing and the warehouse picker. setSkuBin sends the bin
 * and the chosen warehouse id through ItemApi; on a true result it notifies the commit listener
 * and dismisses. mWms is shared state: the picker writes to it, and the commit reads its wmsCoId.
 */
package com.tortarel.juhuotong.speed.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.model.OnCommitListener;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.dialog.DFBase;
import com.tortarel.jht.basemodule.dialog.DFModelBottom;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.CommonUtils;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.ImageViewEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaComposeKt;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.model.request.SkuBinRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.BinSkuModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.ui.ScanActivity;
import com.tortarel.juhuotong.speed.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;

import java.util.ArrayList;
import java.util.List;

public class SkuBinBindDialog extends DFBase {

    private EditText mBinEdit;
    private TextView mTitleTv, mNameText, mSpecText, mStockText, mWmsText, mBinText, mIIdText, mMulChooseWmsTv;
    private LinearLayout mSingleLl, mMulLl;
    private ImageView mGoodsImg, mScanIv;
    private View mCommitBtn, mChooseWmsBtn;
    private OnCommitListener onCommitListener;

    /**
     * Mode read from the arguments; it decides which panel is shown, which text view shows the
     * warehouse, and which setSkuBin overload is called.
     */
    private int mPutType = TYPE_SINGLE;
    private ArrayList<BinSkuModel> mPutSkuBinModelList = new ArrayList<>();
    /**
     * Set only in single mode, from the first list element, and replaced when a warehouse change
     * reloads data; it stays null in batch mode, so the single-mode paths must not run there.
     */
    private BinSkuModel skuBinModel = null;
    private static final int TYPE_SINGLE = 1, TYPE_MUL = 2;
    /**
     * Working copy of the passed warehouse; doChooseWms changes it, and setSkuBin reads its
     * wmsCoId.
     */
    private WareHouseEntity mWms;
    private SkuBinRequestModel requestModel;

    /**
     * Wraps the one model in a one-element list, so both modes share the same argument layout.
     */
    public static SkuBinBindDialog showNow(FragmentManager fragmentManager, BinSkuModel binSkuModel, WareHouseEntity wms) {
        ArrayList<BinSkuModel> binSkuModelList = new ArrayList<>();
        binSkuModelList.add(binSkuModel);
        return showNow(fragmentManager, binSkuModelList, wms, TYPE_SINGLE);
    }

    public static SkuBinBindDialog showNow(FragmentManager fragmentManager, ArrayList<BinSkuModel> binSkuModelList, WareHouseEntity wms) {
        return showNow(fragmentManager, binSkuModelList, wms, TYPE_MUL);
    }

    /**
     * The arguments travel under the keys "list", "wms" and "type", which initView reads back;
     * showNow adds the fragment synchronously, so the returned dialog is already attached when the
     * caller sets its listener.
     */
    private static SkuBinBindDialog showNow(FragmentManager fragmentManager, ArrayList<BinSkuModel> binSkuModelList, WareHouseEntity wms, int type) {
        SkuBinBindDialog dialog = new SkuBinBindDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list", binSkuModelList);
        bundle.putParcelable("wms", wms);
        bundle.putInt("type", type);
        dialog.setArguments(bundle);
        dialog.showNow(fragmentManager, "SkuBinBindDialog");
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK scan result with a non-null "text" extra changes anything; the code only
        // fills the bin field, and the user still commits by button or keyboard action.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // result of the scan screen
        if (requestCode == ScanActivity.REQUEST_CODE_SCAN) {
            String code = data.getStringExtra("text");
            if (code == null) {
                return;
            }
            mBinEdit.setText(code);
        }
    }

    @Override
    protected void initView(View view) {
        mTitleTv = view.findViewById(R.id.title_tv);
         mBinEdit = view.findViewById(R.id.ed_bin);
         mSingleLl = view.findViewById(R.id.single_ll);
         mGoodsImg = view.findViewById(R.id.iv_goods);
         mIIdText = view.findViewById(R.id.tv_i_id);
         mScanIv = view.findViewById(R.id.scan_iv);
         mNameText = view.findViewById(R.id.tv_name);
         mSpecText = view.findViewById(R.id.tv_spec);
         mStockText = view.findViewById(R.id.tv_stock);
         mWmsText = view.findViewById(R.id.tv_wms);
         mBinText = view.findViewById(R.id.tv_bin);
         mCommitBtn = view.findViewById(R.id.btn_commit);
         mChooseWmsBtn = view.findViewById(R.id.btn_choose_wms);
         mMulLl = view.findViewById(R.id.mul_ll);
         mMulChooseWmsTv = view.findViewById(R.id.mul_choose_wms_tv);

        // Posted with a 100 ms delay, so the keyboard request runs after initView has returned
        // rather than during it.
        mBinEdit.postDelayed(() -> CommonUtils.showKeyboard(getActivity(), mBinEdit), 100);


        Bundle bundle = getArguments();
        // A missing "type" falls back to single mode, where the list must hold at least one
        // element because get(0) follows.
        mPutType = bundle.getInt("type", TYPE_SINGLE);
        mPutSkuBinModelList = bundle.getParcelableArrayList("list");
        if (mPutType == TYPE_SINGLE) {
            //单个
            skuBinModel = mPutSkuBinModelList.get(0);
        } else {
            //批量
            mTitleTv.setText("批量绑定");
        }
        WareHouseEntity skuWms = bundle.getParcelable("wms");
        // The fastjson round-trip builds a separate WareHouseEntity, so later edits in doChooseWms
        // don't touch the object held in the arguments.
        mWms = JSON.parseObject(JSON.toJSONString(skuWms), WareHouseEntity.class);

        // The panel choice keys on skuBinModel rather than mPutType; the two agree because
        // skuBinModel is only set in single mode.
        if (skuBinModel != null) {
            ViewEKt.setNewVisibility(mSingleLl, View.VISIBLE);

            bindSingleData();
        } else {
            ViewEKt.setNewVisibility(mMulLl, View.VISIBLE);
        }

        setWms();

        // Scan-icon clicks arrive as a stream tied to the view lifecycle owner; each emitted click
        // opens the scanner.
        RxJavaComposeKt.preventMultipoint(mScanIv, getViewLifecycleOwner()).subscribe(unit -> {
            gotoScanActivity();
        });

        mCommitBtn.setOnClickListener(v -> {
            setSkuBin();
        });
        mBinEdit.setOnEditorActionListener((v, actionId, event) -> {
            // DONE and SEARCH match before event is read; otherwise only an Enter or Search
            // key-down submits. Returning true consumes every editor action, whatever its id.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_SEARCH ||
                    ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) && event.getAction() == KeyEvent.ACTION_DOWN)) {
                setSkuBin();
            }
            return true;
        });
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        mChooseWmsBtn.setOnClickListener(v -> showChooseWmsDialog());

    }

    private void gotoScanActivity() {
        ScanActivity.startActivity(this);
    }

    /**
     * Single mode shows the warehouse name and the change button only when a warehouse exists;
     * batch mode sets only the name, which is empty when there is none.
     */
    private void setWms() {
        if (mPutType == TYPE_SINGLE) {
            mChooseWmsBtn.setVisibility(mWms != null ? View.VISIBLE : View.GONE);
            mWmsText.setText(mWms != null ? mWms.getWareHouseName() : "");
        } else {
            mMulChooseWmsTv.setText(mWms != null ? mWms.getWareHouseName() : "");
        }

    }

    /**
     * Fills the single panel from skuBinModel and is rerun after a warehouse reload. The old-bin
     * line appears only when isBindBin is true: bin "A-01" gives "原仓位: A-01", otherwise the text
     * is empty.
     */
    private void bindSingleData() {

        ImageViewEKt.glideIntoAsBitmapPath(mGoodsImg, mGoodsImg.getContext(), skuBinModel.getPic(), 2);
        mIIdText.setText(skuBinModel.getIId());
        mNameText.setText(skuBinModel.getSkuName());
        mSpecText.setText(skuBinModel.getPropertiesValue());
        mStockText.setText("库存 " + skuBinModel.getQty());
        mBinText.setText(skuBinModel.isBindBin() ? "原仓位: " + skuBinModel.getBin() : "");

    }

    @Override
    protected void setDialogParams(Window window) {
        super.setDialogParams(window);

        // Docks the window at the bottom, full width with content height, and uses the
        // bottom-to-top animation style.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.anim_bottom_top_250;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

    }

    private void setSkuBin() {
        String bin = mBinEdit.getText().toString();
        // An empty bin stops here with a toast, before the loading dialog appears, so no
        // stopLoading is needed on this path.
        if (StringUtil.isEmpty(bin)) {
            ToastUtil.getInstance().showToast("请输入仓位");
            return;
        }
        DialogJst.startLoading(getActivity());

        // Falls back to "" when there is no warehouse or its id is empty; that empty id is still
        // sent to the API.
        String wmsCoId = "";
        if (mWms != null && StringUtil.isNotEmpty(mWms.wmsCoId)) {
            wmsCoId = mWms.wmsCoId;
        }

        Maybe<JSONObject> maybe;
        if (mPutType == TYPE_SINGLE) {
            maybe = ItemApi.setSkuBin(skuBinModel.getSkuId(), bin, wmsCoId);
        } else {
            ArrayList<String> skuIds = new ArrayList<>();

            for (BinSkuModel skuBinModel : mPutSkuBinModelList) {
                skuIds.add(skuBinModel.getSkuId());
            }
            // The batch overload gets null as its first argument and the collected SKU ids, one
            // per list entry, in list order.
            maybe = ItemApi.setSkuBin(null, skuIds, bin, wmsCoId);

        }

        // Results come back on the main thread, and the subscription is tied to the view lifecycle
        // owner through getAutoDispose.
        maybe.observeOn(AndroidSchedulers.mainThread())
             .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
             .subscribe(response -> {
                 DialogJst.stopLoading();
                 // A true result shows success, calls the listener with null, dismisses and clears
                 // msg. A false result with a "msg" key shows that server text. A false result
                 // without one, or a missing result, shows the default text. For example,
                 // {"result":false} and {} both show "返回异常，请检查". An empty server msg shows
                 // nothing.
                 Boolean result = response.getBoolean("result");
                 String msg = "返回异常，请检查";
                 if (result != null) {
                     if (result) {
                         ToastUtil.getInstance().showSuccess("设置成功");
                         if (onCommitListener != null) {
                             onCommitListener.onCommit(null);
                         }
                         dismiss();
                         msg = "";
                     } else if (response.containsKey("msg")) {
                         msg = response.getString("msg");
                     }
                 }
                 if (StringUtil.isNotEmpty(msg)) {
                     JhtDialog.showError(getActivity(), msg);
                 }

             }, throwable -> {
                 // Network or parse failures close the loading dialog and show the throwable's
                 // message.
                 DialogJst.stopLoading();
                 JhtDialog.showError(getActivity(), throwable.getMessage());
             });
    }

    @Override
    public int createView() {
        return R.layout.dialog_sku_bin_bind;
    }

    /**
     * The listener fires only on a successful commit, with a null argument, just before dismiss.
     */
    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    //选择仓库
    private void showChooseWmsDialog() {
        ArrayList<WareHouseEntity> wmsList = WarehouseManager.getCurrentWarehouseList();
        // With no cached warehouse list, the picker simply doesn't open.
        if (wmsList == null || wmsList.isEmpty()) return;
        ArrayList<DFModelBeanImpl> models = new ArrayList<>();
        DFModelBeanImpl defaultModel = null;
        for (WareHouseEntity o : wmsList) {
            // Each option uses the warehouse name as its label and wmsCoId as its id, or "" when
            // that id is empty; the warehouse matching mWms is preselected, and if several match,
            // the last one wins.
            DFModelBeanImpl model = new DFModelBeanImpl(o.getWareHouseName(), TextUtils.isEmpty(o.wmsCoId) ? "" : o.wmsCoId);
            if (mWms.isEqualsWarehouse(o)) {
                defaultModel = model;
            }
            models.add(model);
        }
        // The picker is shown on the current activity's fragment manager, which must be a
        // BaseActivity for the cast to hold.
        DFModelBottom.show(((BaseActivity) ActivityUtils.getCurrentActivity()).getSupportFragmentManager(), "选择仓库", models, defaultModel, this::doChooseWms);
    }

    private void doChooseWms(DFModelBeanImpl model) {
        // Creates mWms when it is absent, so the next setSkuBin sends the picked id.
        if (mWms == null) {
            mWms = new WareHouseEntity();
        }
        mWms.wmsCoId = model.getId();
        mWms.wmsCoName = model.getName();

        // Batch mode only updates the label; it has no single SKU to reload.
        if (mPutType == TYPE_MUL) {
            mMulChooseWmsTv.setText(model.getName());
            return;
        }
        mWmsText.setText(model.getName());

        ((BaseActivity) ActivityUtils.getCurrentActivity()).showProgress();
        // Single mode queries the first page of 10 rows for this exact SKU in the new warehouse,
        // to refresh its stock and old bin.
        requestModel = new SkuBinRequestModel();
        requestModel.setWmsCoId(model.getId());
        requestModel.setPreciseSkuId(skuBinModel.getSkuId());

        ItemApi.getSkuBinAndQtyList(1, 10, requestModel)
               .observeOn(AndroidSchedulers.mainThread())
               .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
               .subscribe(binSkuModelList -> {
                   ArrayList<BinSkuModel> list = binSkuModelList.getData();
                   if (list != null && !list.isEmpty()) {
                       // The first row replaces skuBinModel; an empty result leaves the previous
                       // data on screen.
                       skuBinModel = list.get(0);
                       bindSingleData();
                   }
                   ((BaseActivity) ActivityUtils.getCurrentActivity()).dismissProgress();
               }, throwable -> {
                   ((BaseActivity) ActivityUtils.getCurrentActivity()).dismissProgress();
                   // The progress indicator is closed on both the success and error paths, and
                   // errors show on the current activity.
                   JhtDialog.showError(ActivityUtils.getCurrentActivity(), throwable.getMessage());
               });
    }
}
