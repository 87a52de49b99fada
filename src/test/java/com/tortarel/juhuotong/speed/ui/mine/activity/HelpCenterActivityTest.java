package com.tortarel.juhuotong.speed.ui.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tortarel.jht.midappfeaturesmodule.widget.webview.JstWebViewActivity;
import com.tortarel.juhuotong.speed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help: an entry of the help centre opens its page in the app's web screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {

    @Test
    public void entryOpensItsHelpPage() {
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        help.findViewById(R.id.how_to_open_sales_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(JstWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("常见问题", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").startsWith("https://helpdocs.example/docs/share/"));
    }
}
