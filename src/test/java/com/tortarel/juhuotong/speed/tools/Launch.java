package com.tortarel.juhuotong.speed.tools;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubs.backend.BackendServer;

/**
 * Starts the app under Robolectric from a plain command (README: the start command): runs
 * {@link ActivityLauncher} through JUnitCore. Arguments: [activity class] [output folder].
 * Unless launch.backend=false, it first starts the backend stand-in (stubs.backend.BackendServer)
 * and points this JVM's host names and trusted certificate at it; started in a JVM that may have
 * looked up a host name already (Maven's, under exec:java), it runs on in a JVM of its own.
 */
public final class Launch {
    private Launch() {}

    public static void main(String[] args) throws Exception {
        // first: the JDK reads jdk.net.hosts.file once, at the JVM's first host name lookup
        if (Boolean.parseBoolean(System.getProperty("launch.backend", "true"))) {
            boolean fromStart = System.getProperty("jdk.net.hosts.file") != null;
            BackendServer.configure(new File("target/backend"));
            if (!fromStart) {
                System.exit(runInOwnJvm(args));
            }
            BackendServer backend = BackendServer.start();
            String[] login = backend.login();
            System.out.println("backend stand-in on " + backend.address() + ":443; log in as " + login[0] + " / " + login[1]);
            // one call before Robolectric puts its security provider first: a stand-in whose first
            // TLS handshake comes after that never answers
            HttpsURLConnection call = (HttpsURLConnection) new URL("https://" + backend.address() + "/").openConnection();
            call.setHostnameVerifier((host, session) -> true);
            call.getResponseCode();
            call.disconnect();
            // the line per call starts with the app: the warm-up call above is no route
            if (System.getProperty("backend.log") == null) {
                System.setProperty("backend.log", "true");
            }
        }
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

    /**
     * Runs this class again in a new JVM with the stand-in's files (configure's properties) named
     * from its start, this JVM's -X and --add-* options (.mvn/jvm.config's), the launch.*, backend.*
     * and robolectric.* properties and this class loader's class path (the project's test class
     * path under exec:java); standard input and output are this process's.
     */
    private static int runInOwnJvm(String[] args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        for (String option : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (option.startsWith("-X") || option.startsWith("--add-")) {
                command.add(option);
            }
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("launch.") || name.startsWith("backend.") || name.startsWith("robolectric.")
                    || name.startsWith("jdk.net.hosts") || name.startsWith("javax.net.ssl.trustStore")) {
                command.add("-D" + name + "=" + System.getProperty(name));
            }
        }
        StringBuilder classPath = new StringBuilder();
        for (URL url : ((URLClassLoader) Launch.class.getClassLoader()).getURLs()) {
            classPath.append(classPath.length() == 0 ? "" : File.pathSeparator).append(Paths.get(url.toURI()));
        }
        command.add("-cp");
        command.add(classPath.toString());
        command.add(Launch.class.getName());
        command.addAll(List.of(args));
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }
}
