package com.tortarel.juhuotong.speed.ui.home.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Versions: the edition page shows the editions the server prices, opened at the one asked for. */
@RunWith(RobolectricTestRunner.class)
public class VersionIntroductionActivityBackendTest {

    @Test
    public void showsTheServersEditionsAtTheOneAskedFor() throws Exception {
        SignedIn.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VersionIntroductionActivity.class).putExtra("versionNameStr", "高阶版");
        VersionIntroductionActivity page = Robolectric.buildActivity(VersionIntroductionActivity.class, intent).setup().get();
        TabLayout tabs = page.findViewById(R.id.tabLayout);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("档口版", tabs.getTabAt(0).getText().toString());
        assertEquals("高阶版", tabs.getTabAt(1).getText().toString());
        idle(200);
        assertEquals(1, ((ViewPager) page.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
