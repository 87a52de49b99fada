/*
 * Checks that BaseApplication.getAppContext returns the application Robolectric started, and that
 * its resources report a font scale of exactly 1.0 although the test configures 1.3.
 */
package com.tortarel.jht.smallmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    @Config(fontScale = 1.3f)
    public void startedAppIsReachableAndIgnoresTheSystemFontSize() {
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.getAppContext());
        assertEquals(1.0f, BaseApplication.getAppContext().getResources().getConfiguration().fontScale, 0f);
    }
}
