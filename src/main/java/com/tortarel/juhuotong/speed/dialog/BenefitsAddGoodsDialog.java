/*
 * Bottom-docked dialog fragment that creates a goods record from a style number and one price.
 * Commit checks both fields and builds a JSON payload. It then shows the host activity's progress
 * indicator and saves through ItemApi. On success the dialog closes and onCommitListener is told;
 * on failure an error dialog appears. The host activity must be a BaseActivity, because its
 * progress methods are called through a cast.
 */
package com.tortarel.juhuotong.speed.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.dialog.DFBase;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.CommonUtils;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.juhuotong.speed.R;

/**
 * 权益-添加商品弹窗
 */
public class BenefitsAddGoodsDialog extends DFBase {

    /**
     * A successful save closes the dialog only when this is set; if it is null, the dialog stays
     * open after the save.
     */
    public OnCommitListener onCommitListener;

    private EditText mIIdEdit;
    private EditText mPriceEdit;

    @Override
    public int createView() {
        return R.layout.dialog_benefits_addgoods;
    }

    @Override
    protected void initView(View view) {
        mIIdEdit = view.findViewById(R.id.ed_i_id);
        mPriceEdit = view.findViewById(R.id.ed_price);

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCommit();
            }
        });

        //自动弹出软键盘
        mIIdEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after being posted from initView instead of being called directly
                // during view setup.
                CommonUtils.showKeyboard(getActivity(), mIIdEdit);
            }
        }, 200);
    }

    @Override
    protected void setDialogParams(Window window) {
        // The base parameters are applied first, then overridden to dock the window full width at
        // the bottom with a slide animation and a height that wraps its content.
        super.setDialogParams(window);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.anim_bottom_top_250;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /*
     * 保存商品
     * */
    private void doCommit() {
        JSONObject paramList = getParamList();
        // A null payload means a field check failed and a toast was already shown, so no progress
        // indicator or request starts.
        if (paramList == null) return;
        ((BaseActivity) getActivity()).showProgress();
        ItemApi.saveGoodsDetail(paramList, new OkHttpCallback<String>() {
            // Progress is hidden before the listener check, so it goes away on success whether or
            // not a listener is set.
            @Override
            public void onResponse(int i, String s, int i1) {
                ((BaseActivity) getActivity()).dismissProgress();
                if (onCommitListener != null) {
                    dismiss();
                    // An empty first argument and a fixed label are passed, so the listener gets
                    // no identifier of the created goods.
                    onCommitListener.onCommit("", "新增商品资料");
                }
            }

            @Override
            public void onError(int i, String s, int i1, OkHttpRequest request) {
                super.onError(i, s, i1, request);
                JhtDialog.showError(getActivity(), s);
                ((BaseActivity) getActivity()).dismissProgress();
            }
        });
    }

    /**
     * Returns null after a toast when either field is empty. Otherwise, iId A1 and price 9.9 give
     * {iId: A1, isnew: true, skus: [{price: 9.9}], price: 9.9}. The price is passed as the raw
     * entered text and is not checked for being numeric.
     */
    private JSONObject getParamList() {
        String iId = mIIdEdit.getText().toString();
        if (StringUtil.isEmpty(iId)) {
            ToastUtil.getInstance().showToast("请输入款号");
            return null;
        }
        String price = mPriceEdit.getText().toString();
        if (StringUtil.isEmpty(price)) {
            ToastUtil.getInstance().showToast("请输入价格");
            return null;
        }
        JSONObject object = new JSONObject();
        object.put("iId", iId);
        object.put("isnew", true);
        JSONArray array = new JSONArray();
        JSONObject skuObject = new JSONObject();
        skuObject.put("price", price);
        array.add(skuObject);
        object.put("skus", array);
        object.put("price", price);
        return object;
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
