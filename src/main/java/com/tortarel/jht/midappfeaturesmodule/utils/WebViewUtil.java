/*
 * Builds intents that open JstWebViewActivity with a url extra, adding title extras only when a
 * title is given, and starts a shipment tracking page for a logistics number.
 */
package com.tortarel.jht.midappfeaturesmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.midappfeaturesmodule.widget.webview.JstWebViewActivity;

public class WebViewUtil {
    public static Intent getWebIntent(Context context, String url) {
        // Passes an empty title, so no title extras are added.
        return getWebIntent(context, "", url);
    }

    public static Intent getWebIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, JstWebViewActivity.class);
        intent.putExtra("url", url);
        if (!(title == null || title.isEmpty())) {
            intent.putExtra("hideTitleLayout", false);
            intent.putExtra("title", title);
            intent.putExtra("titleCanGetWeb", false);
        }
        // A non-Activity context has no task to launch into, so NEW_TASK is required for
        // startActivity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("color", "#FFFFFF");
        return intent;
    }


    public static void start2Express(BaseActivity activity,String logisticsCompany, String lId) {
        // An empty number starts nothing. Otherwise both values go into the query string, and the
        // result returns to the activity with request code 10.
        if (TextUtils.isEmpty(lId)) return;
        String url = "https://m.kuaidi100.com/app/query/" + "?com=" + logisticsCompany + "&nu=" + lId + "&coname=juhuotong";

        Intent intent = new Intent(activity, JstWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("hideTitleLayout", false);
        activity.startActivityForResult(intent, 10);
    }
}
