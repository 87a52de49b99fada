/*
 * A two-option toggle that picks the left option (reported to the listener as on-site pickup) or
 * the right option (express). A click goes through onClick, which blocks shipped orders and, for
 * new sale orders, checks menu permissions. It then saves the choice under drpId in the JustSP
 * setting "drpsExpressCheckType" and calls doCheck to move the selection, notify the listener and
 * show the matching background. getIsExpressCheckType reads the same stored map back, so setDrpId
 * should run before either path for the per-id entry to be keyed as intended.
 */
package com.tortarel.juhuotong.speed.ui.order.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;

import java.util.HashMap;
import java.util.Map;

public class PayExpressCheckView extends FrameLayout implements View.OnClickListener {

    private View mLeftBtn, mRightBtn;
    private View mLeftBgView, mRightBgView;
    public OnCommitListener onCheckChangedListener;
    /**
     * isNewOrder starts true and isSentedOrder starts false; callers change them through
     * setNewOrder and setSentedOrder.
     */
    private boolean isSentedOrder, isNewOrder = true;

    /**
     * Key into the stored per-id choice map, set through setDrpId.
     */
    private String drpId = "";

    public PayExpressCheckView(Context context) {
        this(context, null);
    }

    public PayExpressCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayExpressCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.view_pay_express_check, this);
        initView();
    }

    private void initView() {
        mLeftBgView = findViewById(R.id.view_bg_left);
        mRightBgView = findViewById(R.id.view_bg_right);

        mLeftBtn = findViewById(R.id.btn_left);
        mRightBtn = findViewById(R.id.btn_right);

        // The left option starts selected, so clicking left does nothing until the right option
        // has been chosen.
        mLeftBtn.setSelected(true);

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A shipped order keeps its current option; the toast is shown and nothing is stored or
        // reported.
        if (isSentedOrder) {
            ToastUtil.getInstance().showToast("已发货订单不能切换取货方式");
            return;
        }
        // The fragment manager is looked up only for new orders; otherwise it stays null, but the
        // permission checks below also require isNewOrder, so they are skipped in that case.
        FragmentManager fragmentManager = null;
        if (isNewOrder) {
            BaseActivity activity = scanForActivity(getContext());
            fragmentManager = activity.getSupportFragmentManager();
        }
        boolean isSaleOrder = BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER;
        // Clicking the already-selected side does nothing, so only real changes are saved and
        // reported.
        if (v == mLeftBtn && !mLeftBtn.isSelected()) {
            // For a new sale order, a failed permission check returns early and leaves both the
            // selection and the stored choice unchanged.
            if (isSaleOrder && isNewOrder && !MenuConfigManager.isMenuPermissions(fragmentManager, "@开单-销售单-现场取货")) {
                return;
            }
            // The choice is saved first, then applied with updateData true so the listener is
            // notified.
            setDrpExpressCheckType(false);
            doCheck(false, true);
        } else if (v == mRightBtn && !mRightBtn.isSelected()) {
            if (isSaleOrder && isNewOrder && !MenuConfigManager.isMenuPermissions(fragmentManager, "@开单-销售单-快递")) {
                return;
            }
            setDrpExpressCheckType(true);
            doCheck(true, true);
        }
    }

    /**
     * Follows the ContextWrapper base-context chain until it reaches an Activity, which is cast to
     * BaseActivity; returns null when no Activity is found.
     */
    private static BaseActivity scanForActivity(Context context) {
        if (context == null) return null;
        else if (context instanceof Activity) return (BaseActivity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());

        return null;
    }

    public void setSentedOrder(boolean isSentedOrder) {
        this.isSentedOrder = isSentedOrder;
    }

    public void setNewOrder(boolean newOrder) {
        isNewOrder = newOrder;
    }

    /**
     * Read-modify-write of the stored JSON map: a missing or empty setting starts a new map, and
     * the drpId entry becomes "true" or "false". Example: stored {"A":"false"}, drpId "B", express
     * true, saves {"A":"false","B":"true"}.
     */
    private void setDrpExpressCheckType(boolean express) {
        String json = JustSP.getInstance().getJustSetting("drpsExpressCheckType");
        Map<String, String> drpsExpressCheckType = null;
        if (!StringUtil.isEmpty(json)) {
            drpsExpressCheckType = JSONObject.parseObject(json, HashMap.class);
        }
        if (drpsExpressCheckType == null) {
            drpsExpressCheckType = new HashMap<>();
        }
        drpsExpressCheckType.put(drpId, express + "");
        JustSP.getInstance().addJustSetting("drpsExpressCheckType", JSONObject.toJSONString(drpsExpressCheckType));
    }

    public void setDrpId(String drpId) {
        this.drpId = drpId;
    }

    /**
     * Returns true only for a sale order when both the on-site pickup and express permissions pass
     * and the stored entry for a non-empty drpId equals "true", ignoring case. mainIsExpress is
     * true for non-sale orders or when on-site pickup is permitted. isSaleOrder is then narrowed
     * to also need the express permission, so their conjunction needs a sale order with both.
     */
    public boolean getIsExpressCheckType() {
        //上次销售开单是否是快递
        boolean isSaleOrder = BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER;
        boolean isExpress;
        boolean mainIsExpress = !isSaleOrder || MenuConfigManager.isMenuPermissions("@开单-销售单-现场取货");
        isSaleOrder = isSaleOrder && MenuConfigManager.isMenuPermissions("@开单-销售单-快递");
        isExpress = isSaleOrder && mainIsExpress;

        if (isExpress) {
            String json = JustSP.getInstance().getJustSetting("drpsExpressCheckType");
            if (!StringUtil.isEmpty(json)) {
                // Any parse failure is swallowed and the method falls through to false, as it does
                // for a missing key.
                try {
                    Map<String, String> drpsExpressCheckType = JSONObject.parseObject(json, HashMap.class);
                    if (drpId != null && !StringUtil.isEmpty(drpId) && drpsExpressCheckType.containsKey(drpId)) {
                        return drpsExpressCheckType.get(drpId).equalsIgnoreCase("true");
                    }
                } catch (Exception ignored) {
                }
            }
        }

        return false;
    }

    /**
     * checkRight true selects the right side. With updateData, the listener gets the label of the
     * selected side plus "right". Backgrounds follow the selection, so passing updateData false
     * restores a state without notifying anyone.
     */
    public void doCheck(boolean checkRight, boolean updateData) {
        mLeftBtn.setSelected(!checkRight);
        mRightBtn.setSelected(checkRight);
        if (onCheckChangedListener != null && updateData) {
            onCheckChangedListener.onCommit(mLeftBtn.isSelected() ? "现场取货" : "快递", "right");
        }

        mLeftBgView.setVisibility(mLeftBtn.isSelected() ? VISIBLE : GONE);
        mRightBgView.setVisibility(mRightBtn.isSelected() ? VISIBLE : GONE);
    }

    public void setOnCheckChangedListener(OnCommitListener onCheckChangedListener) {
        this.onCheckChangedListener = onCheckChangedListener;
    }
}
