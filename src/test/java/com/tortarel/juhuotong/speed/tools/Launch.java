package com.tortarel.juhuotong.speed.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric from a plain command (README: the start command): runs
 * {@link ActivityLauncher} through JUnitCore. Arguments: [activity class] [output folder].
 */
public final class Launch {
    private Launch() {}

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        if (args.length > 0) {
            System.setProperty("launch.activity", args[0]);
        }
        if (args.length > 1) {
            System.setProperty("launch.out", args[1]);
        }
        Result result = new JUnitCore().run(ActivityLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "OK" : "FAILED");
        System.out.flush();
        // Robolectric leaves non-daemon threads behind: exec:java would wait for them forever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
