/*
 * A popup for entering one stock value and handing it to a listener. Tapping the commit button or
 * pressing enter in the field calls doCommit, which puts the typed text under "stock" in a map,
 * passes it to the listener and dismisses the popup. Each show clears the field and asks the
 * activity to open the keyboard 100 ms later. The activity passed in must be a BaseActivity, since
 * both the enter check and the keyboard call cast to it.
 */
package com.tortarel.juhuotong.speed.ui.goods.popu;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.juhuotong.speed.R;

import java.util.HashMap;
import java.util.Map;

public class MulSetGoodsStockPopu extends BasePopu {

    private EditText mStockEdit;

    public MulSetGoodsStockPopu(Activity activity, int layoutId) {
        super(activity, layoutId);
    }

    @Override
    protected void initView() {
        mStockEdit = (EditText) findViewById(R.id.ed_stock);
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });

        mStockEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the enter action so it is not handled again; any other
                // action is left to the default handling.
                if (((BaseActivity) activity).isKeyEnter(actionId, event)) {
                    doCommit();
                    return true;
                }
                return false;
            }
        });
    }

    private void doCommit() {
        // With no listener set, nothing is sent and the popup stays open.
        if (null != onCommitListener) {
            String stock = mStockEdit.getText().toString();
            Map<String, Object> params = new HashMap<>();
            // The raw text is sent unparsed, so an empty field gives an empty string.
            params.put("stock", stock);
            onCommitListener.onCommit(params, null);
            getmEasyPopup().dismiss();
        }
    }

    @Override
    public void show(int gravity) {
        super.show(gravity);
        // Skipped while the field is still unbound, so show never touches a null view.
        if (null != mStockEdit) {
            mStockEdit.setText("");
            mStockEdit.postDelayed(runnable, 100);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ((BaseActivity) activity).showIme(mStockEdit);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.popu_goods_mul_set_stock;
    }

    OnCommitListener onCommitListener;

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
