/*
 * Checks that a login saved through the shared JustSP instance is seen by a freshly built JustSP,
 * and that loginOut clears it again.
 */
package com.tortarel.JustErp.lib.logic.storage.sharedpreference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JustSPTest {

    @Test
    public void loginIsKeptUntilLogout() {
        JustSP sp = JustSP.getInstance();
        assertFalse(sp.isLogin());
        sp.addJustSetting("login", "13800000000");
        // Checked through a separate instance, so the login has to be visible beyond the object
        // that wrote it.
        assertTrue(new JustSP().isLogin());
        sp.loginOut();
        assertFalse(sp.isLogin());
    }
}
