/*
 * Bottom sheet for entering a quantity for one scanned SKU. bindData fills in the image, code and
 * spec, name, price and bin, and preloads the default quantity; a numeric keypad bound to the
 * quantity field does the typing. The commit button, the keypad's commit key and a commit from the
 * scan box all go through doCommit, which passes the quantity string to onCommitListener and
 * closes the sheet. setBillType and setDefaultQty should be called before bindData, which reads
 * both. The price row is hidden for stocktaking orders.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.billing;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;

/**
 * 类名称：ScanQtySetDialog.java
 *
 * @功能描述：输入数量
 */
public class ScanQtySetDialog extends BottomSheetDialog {
    private TextView mIIdAndSpecText;
    private TextView mNameText;
    private TextView mPriceText;
    private TextView mBinText;
    private TextView mQtyText;//数量
    private TextView mCommitBtn;
    private ImageView mGoodsImg;
    private EditText mQtyEdit;
    private BillingScanEdit mScanEdit;//扫描框
    private KeyBordView mKeyBordView;

    SkuCheckModel mSkuCheckModel;//商品信息
    public OnCommitListener onCommitListener;//提交监听
    /**
     * Applied to the scan box again when bindData's delayed focus runs.
     */
    private BillType mBillType = BillType.SALE;//当前单据类型
    /**
     * Text that bindData puts into the quantity field and fully selects, so typing replaces it.
     */
    private String defaultQty = "1";//默认数量

    public ScanQtySetDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_scan_qty_set);
        initView();
        initListener();
    }

    private void initView() {
        mIIdAndSpecText = findViewById(R.id.tv_iid_spec);
        mNameText = findViewById(R.id.tv_name);
        mBinText = findViewById(R.id.tv_bin);
        mPriceText = findViewById(R.id.tv_price);
        // Read once at construction, so a later change of order type does not show or hide the
        // price row.
        if(BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING) {
            ViewEKt.setNewVisibility(mPriceText, View.GONE);
        }
        mQtyText = findViewById(R.id.tv_qty);
        mCommitBtn = findViewById(R.id.tv_commit);
        mQtyEdit = findViewById(R.id.ed_qty);
        mGoodsImg = findViewById(R.id.iv_goods);
        mKeyBordView = findViewById(R.id.keyboard_view);
        // The keypad writes into mQtyEdit; bindData's delayed task reaches the same field through
        // getInputEdit.
        mKeyBordView.bindEdit(mQtyEdit);
        mKeyBordView.setPointText("");
        mScanEdit = findViewById(R.id.scan_edit_popu);
        // The scan box's commit ignores its arguments and submits the current quantity, the same
        // as the commit button.
        mScanEdit.setOnCommitListener(new OnCommitListener() {
            @Override
            public void onCommit(Object obj, String name) {
                doCommit();
            }
        });
    }

    /**
     * 设置单据类型
     *
     * @param billType
     */
    public void setBillType(BillType billType) {
        this.mBillType = billType;
        // bindData's delayed task applies the stored type again, so calling this before bindData
        // is enough.
        if (mScanEdit != null) {
            mScanEdit.setBillType(billType);
        }
    }

    /**
     * 设置默认数量
     *
     * @param defaultQty
     */
    public void setDefaultQty(String defaultQty) {
        this.defaultQty = defaultQty;
    }


    /**
     * 绑定数据
     *
     * @param skuCheckModel
     */
    public void bindData(SkuCheckModel skuCheckModel) {
        mSkuCheckModel = skuCheckModel;
        // scanForActivity unwraps context wrappers; the dialog's context must lead to a
        // BaseActivity, which loads the picture into mGoodsImg.
        BaseActivity baseActivity = (BaseActivity) scanForActivity(getContext());
        baseActivity.gotoShowRoundImgActUrl(skuCheckModel.pic, mGoodsImg, 2);
        mIIdAndSpecText.setText(skuCheckModel.iId + " " + skuCheckModel.propertiesValue);
        mNameText.setText(skuCheckModel.name);
        String price = StringUtil.filterEndZero(skuCheckModel.price);
        // Purchase orders show cost price, masked as *** when cost price display is off; every
        // other order type shows sale price, masked when sale price display is off.
        if(BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER)
        {
            price = StringUtil.filterEndZero(skuCheckModel.costPrice);
            if(!UserConfigManager.getIsShowCostPrice())
            {
                price = "***";
            }
        }
        else if(!UserConfigManager.getIsShowSalePrice())
        {
            price = "***";
        }
        mPriceText.setText(price);
        mBinText.setText(StringUtil.getNoNullText(skuCheckModel.bin));
        // Overwrites whatever was typed before, so each bind starts from defaultQty.
        mQtyEdit.setText(defaultQty);
        // Focus and selection wait 100 ms so the sheet can lay out first; with defaultQty "1" the
        // range 0..1 is selected, so the first key press replaces it.
        mQtyEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mKeyBordView.getInputEdit() != null) {
                    mKeyBordView.getInputEdit().requestFocus();
                    mKeyBordView.getInputEdit().setSelection(0,defaultQty.length());
                    mScanEdit.setBillType(mBillType);
                }
            }
        }, 100);

    }

    /**
     * 相关事件
     */
    private void initListener() {
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCommit();
            }
        });
        mKeyBordView.setOnCommitlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCommit();
            }
        });
        // The keypad's down key closes the sheet without committing.
        mKeyBordView.setDownClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // FloatTextWatcher(8, 0) filters the input first, and the summary text then mirrors the
        // field.
        mQtyEdit.addTextChangedListener(new FloatTextWatcher(8, 0) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                mQtyText.setText(mQtyEdit.getText().toString());
            }
        });
    }

    /**
     * 校验数量后提交
     */
    private void doCommit() {
        // Any text that StringUtil.toInt turns into 0 is refused with a toast, and the sheet stays
        // open.
        if(StringUtil.toInt(mQtyEdit.getText().toString()) == 0) {
            ToastUtil.getInstance().showToast("请输入数量");
            return;
        }

        // The quantity goes out as the second argument, with null as the first; with no listener
        // set, the sheet stays open.
        if(onCommitListener != null) {
            onCommitListener.onCommit(null, mQtyEdit.getText().toString());
            dismiss();
        }
    }


    /**
     * Walks getBaseContext down the ContextWrapper chain and returns the first Activity, or null
     * when the chain ends without one.
     */
    private static Activity scanForActivity(Context context) {
        if(context == null)
            return null;
        else if(context instanceof Activity)
            return (Activity) context;
        else if(context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }

    /**
     * 设置提交监听
     */
    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

}
