/*
 * Each test logs in and opens the company name screen afresh. save types a name into ed_company,
 * taps the title's right button, then idles 200 ms. A changed name must finish the screen and
 * become what UserInfoManager reports. An empty name must raise a toast and leave the screen open.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Profile: a company name changed is saved and becomes the one shown; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCompanyNameActivityBackendTest {
    private UpdateCompanyNameActivity screen;

    @Before
    public void open() throws Exception {
        SignedIn.logIn();
        screen = Robolectric.buildActivity(UpdateCompanyNameActivity.class).setup().get();
    }

    /** The stand-in renames the company that later logins read: the seed name back for the next tests. */
    @After
    public void restoreName() throws Exception {
        BackendServer.shared().records("company").get(0).addProperty("coName", "DemoTrading");
    }

    private void save(String name) {
        ((EditText) screen.findViewById(R.id.ed_company)).setText(name);
        screen.findViewById(R.id.right_title_text_view).performClick();
        // Gives the save's response or toast 200 ms to arrive before the caller checks.
        idle(200);
    }

    @Test
    public void changedNameIsSaved() {
        save("新名称商贸");
        waitFor(screen::isFinishing);
        // Read from UserInfoManager, the app's own copy, not from the server.
        assertEquals("新名称商贸", UserInfoManager.getUCoName());
    }

    @Test
    public void emptyNameIsRefused() {
        save("");
        // No extra wait is needed here, since save has already idled for the toast.
        assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
