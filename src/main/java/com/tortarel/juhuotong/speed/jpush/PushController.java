/*
 * Routes a tapped push notification, given its numeric type and JSON body, to a screen. Order-like
 * types open an order detail by oid, customer-related types open a customer web page by fid, and
 * type 15 opens the purchaser apply screen. A null body or an unmatched type does nothing.
 */
package com.tortarel.juhuotong.speed.jpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.widget.webview.JstWebViewActivity;
import com.tortarel.juhuotong.speed.ui.customer.PurchaserApplyActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity;

public class PushController {
    /**
     * These numbers are the push type codes handled by goPage; 7 through 13 have no case, so
     * goPage does nothing for them.
     */
    private static final int PUSH_SETTING_ORDER = 1;
    private static final int PUSH_SETTING_PAY = 2;
    private static final int PUSH_SETTING_MSG = 3;
    private static final int PUSH_SETTING_SYSTEM = 4;
    private static final int PUSH_SETTING_REGISTER = 5;
    private static final int PUSH_SETTING_DEALER_INVITE = 6;
    private static final int PUSH_SETTING_PUR_AUDIT = 14;
    private static final int PUSH_SETTING_PUR = 15;

    public static void goPage(Context context, int type, JSONObject body) {
        if (body == null) return;
        switch (type) {
            // 这些类型都按 oid 打开单据详情
            case PUSH_SETTING_ORDER:
            case PUSH_SETTING_PAY:
            case PUSH_SETTING_MSG:
            case PUSH_SETTING_PUR_AUDIT:
                if(body.containsKey("oid")){
                    String orderId = body.getString("oid");
                    // Only ids that parse to a value above zero open the detail, so "0" is skipped
                    // and "1024" opens order 1024.
                    if(StringUtil.toDouble(orderId) > 0){
                        goToOrderDetail(context, orderId);
                    }
                }
                break;

            // 这些类型都按 fid 打开客户详情
            case PUSH_SETTING_SYSTEM:
            case PUSH_SETTING_REGISTER:
            case PUSH_SETTING_DEALER_INVITE:
                // fid is passed on unchecked; a null value is formatted into the URL as the text
                // "null".
                if (body.containsKey("fid")) {
                    String fid = body.getString("fid");
                    gotoDrpCustomDetail(context, fid);
                }
                break;

            case PUSH_SETTING_PUR:
                goToPurchaserApplyActivity(context);
                break;

        }
    }

    private static void goToOrderDetail(Context context,String orderId) {
        // The order detail only opens when this menu permission key is enabled; otherwise a toast
        // is shown and nothing is started.
        if (!MenuConfigManager.isShow("@单据-销售单-单据详情"))
        {
            ToastUtil.getInstance().showToast("您没有该项权限，可以联系管理员开通");
            return;
        }
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    private static void goToPurchaserApplyActivity(Context context){
        Intent intent = new Intent( context,  PurchaserApplyActivity.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( intent );
    }

    private static void gotoDrpCustomDetail(Context context, String fid) {
        // The API base URL is joined with the page path and fid is put in for %s, so fid "88"
        // gives base + "/jht/h5/customer/detail.html?id=88&color=ffffff".
        goWebH5(context, String.format(ApiUrlConstant.getApiUrl() + "/jht/h5/customer/detail.html?id=%s&color=ffffff", fid));
    }

    private static void goWebH5(Context context, String url) {
        if (context == null || StringUtil.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, JstWebViewActivity.class);
        intent.putExtra("url", url);
        // A new task is added only for non-Activity contexts, whereas the other helpers in this
        // class always add it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
