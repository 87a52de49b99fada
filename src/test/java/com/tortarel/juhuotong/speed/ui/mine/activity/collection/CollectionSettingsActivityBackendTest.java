package com.tortarel.juhuotong.speed.ui.mine.activity.collection;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.activity.VersionIntroductionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Collection: the open offline collection chosen as the default payment code is kept by the
 * server, with the open states it held; on the free edition, opening 网商 collection opens the edition page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CollectionSettingsActivityBackendTest {

    @Before
    public void logIn() throws Exception {
        SignedIn.logIn();
    }

    private static RecyclerView rows() {
        CollectionSettingsActivity screen = Robolectric.buildActivity(CollectionSettingsActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv);
        waitFor(() -> rows.getChildCount() == 4);
        return rows;
    }

    @Test
    public void offlineChosenAsDefaultIsReadBack() {
        RecyclerView rows = rows();
        waitFor(() -> rows.getChildAt(3).findViewById(R.id.name_tv).isEnabled());
        rows.getChildAt(3).performClick();
        waitFor(() -> "默认收款码设置成功！".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView again = rows();
        waitFor(() -> again.getChildAt(3).findViewById(R.id.iv).getVisibility() == View.VISIBLE);
        assertTrue("offline still open", again.getChildAt(3).findViewById(R.id.name_tv).isEnabled());
    }

    @Test
    public void wsOnTheFreeEditionOpensTheEditionPage() {
        CollectionSettingsActivity screen = Robolectric.buildActivity(CollectionSettingsActivity.class).setup().get();
        screen.findViewById(R.id.ws_zfb_tv).performClick();
        next(VersionIntroductionActivity.class);
    }
}
