/*
 * Robolectric tests of VersionIntroductionActivity, each opened signed in with versionNameStr set
 * to 高阶版. One test checks that the tabs come from the editions the server returns and that the
 * pager opens on the requested edition. The other test opens 开通记录 from the menu popup and waits
 * for VersionRecordsActivity to list one record.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Versions: the edition page shows the editions the server prices, opened at the one asked for; 开通记录 lists the company's records. */
@RunWith(RobolectricTestRunner.class)
public class VersionIntroductionActivityBackendTest {

    @Test
    public void showsTheServersEditionsAtTheOneAskedFor() throws Exception {
        // Signs in so the edition and records requests are made as the current company.
        SignedIn.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VersionIntroductionActivity.class).putExtra("versionNameStr", "高阶版");
        VersionIntroductionActivity page = Robolectric.buildActivity(VersionIntroductionActivity.class, intent).setup().get();
        TabLayout tabs = page.findViewById(R.id.tabLayout);
        // The tabs are built only after the server answers, so the test waits for both editions.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("档口版", tabs.getTabAt(0).getText().toString());
        assertEquals("高阶版", tabs.getTabAt(1).getText().toString());
        // Lets pending work run so the pager has moved to the requested edition before it is read.
        idle(200);
        // Index 1 is the 高阶版 tab, matching the versionNameStr extra.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** 开通记录, from the menu the 高阶版 tab shows: the company's stored records (its free edition's opening). */
    @Test
    public void openingRecordsListTheStoredRecords() throws Exception {
        SignedIn.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VersionIntroductionActivity.class).putExtra("versionNameStr", "高阶版");
        VersionIntroductionActivity versions = Robolectric.buildActivity(VersionIntroductionActivity.class, intent).setup().get();
        waitFor(() -> ((TabLayout) versions.findViewById(R.id.tabLayout)).getTabCount() == 2);
        idle(200);
        // The menu shows once the pager sits on the 高阶版 tab.
        assertEquals(View.VISIBLE, versions.findViewById(R.id.iv_menu).getVisibility());
        versions.findViewById(R.id.iv_menu).performClick();
        ArrayList<View> item = new ArrayList<>();
        // The popup item is found by its text rather than by id.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(item, "开通记录", View.FIND_VIEWS_WITH_TEXT);
        item.get(0).performClick();
        VersionRecordsActivity page = SignedIn.next(VersionRecordsActivity.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // One stored opening record is expected for the company.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 1);
    }
}
