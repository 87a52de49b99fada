/*
 * Offers links to downloadable builds. A click on a view whose String tag is "1" to "8" builds a
 * link from one of two base addresses plus a fixed suffix per tag. An image view opens the link as
 * a QR code through ShowImageListActivity; any other view opens it with an ACTION_VIEW intent.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;
import java.util.Collections;

public class NewVersionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_version);
        initTitleLayout("最新开发版");
    }

    /**
     * The switch throws on a null tag, so every view wired to this handler needs a String tag.
     */
    public void onClick(View view) {
        String tag = (String) view.getTag();
        // Image views use the QR page base and other views the direct download base.
        String isImg = view instanceof ImageView ? "https://app.vendor.example/views/download/index.html?android=" : "https://app.vendor.example/sdrms/home/download/";
        // Kept unchanged for a tag outside "1" to "8".
        String url = "https://www.baidu.com";
        switch (tag) {
            case "1":
                url = isImg + "141";
                break;
            case "2":
                url = isImg + "149";
                break;
            case "3":
                url = isImg + "146";
                break;
            case "4":
                url = isImg + "147";
                break;
            case "5":
                url = isImg + "142";
                break;
            case "6":
                url = isImg + "148";
                break;
            case "7":
                url = isImg + "171";
                break;
            case "8":
                url = isImg + "198";
                break;
        }
        // The view type picks the display: a QR code list for images, an external viewer for
        // anything else.
        if (view instanceof ImageView) {
            ShowImageListActivity.statActivity4Url2QrCode(this, new ArrayList<>(Collections.singleton(url)));
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }
}
