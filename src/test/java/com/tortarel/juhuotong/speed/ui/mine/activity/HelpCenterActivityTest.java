/*
 * Two Robolectric checks of the help centre screen. One taps a help entry and inspects the intent
 * it starts. The other taps the QR save button and counts the images written to MediaStore. Before
 * that, it registers a gallery content provider under the MediaStore authority, so the save has a
 * provider to insert into.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.tortarel.jht.midappfeaturesmodule.widget.webview.JstWebViewActivity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.ActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Help: an entry of the help centre opens its page in the app's web screen; 保存客服二维码 saves the picture to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {

    @Test
    public void entryOpensItsHelpPage() {
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        help.findViewById(R.id.how_to_open_sales_order).performClick();
        // Runs posted work so that the click's start of the web screen is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(JstWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("常见问题", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").startsWith("https://helpdocs.example/docs/share/"));
    }

    /**
     * Native graphics mode makes bitmaps real, so the QR picture can actually be drawn and
     * compressed.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void assistantQrIsSaved() {
        Robolectric.buildContentProvider(ActivityLauncher.Gallery.class).create(MediaStore.AUTHORITY);
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        help.findViewById(R.id.assistant_qr_tv).performClick();
        // Any toast means the save has ended, whatever it says; the row count below decides the
        // outcome.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, help.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
    }
}
