package com.tortarel.juhuotong.speed.tools;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Back as on a device: where the activity's own back handling finishes it, it finishes through its
 * finish(), so that an override of it runs (Robolectric's ShadowActivity finishes it past the
 * override). Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class ShadowBackActivity extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        activity.finish();
    }
}
