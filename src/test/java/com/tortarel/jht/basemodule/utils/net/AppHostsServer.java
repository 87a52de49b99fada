package com.tortarel.jht.basemodule.utils.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * One HTTPS MockWebServer per test JVM, reached under the app's own host names: the hosts file
 * that -Djdk.net.hosts.file names (pom.xml, execution net-tests) maps them to the server's
 * loopback address, and the JVM trusts the server's certificate (javax.net.ssl.trustStore).
 */
public final class AppHostsServer {
    /** The old .aspx layer's host and the gateway's, as ApiUrlConstant names them by default. */
    private static final String[] HOSTS = {"app1.shopcloud.example", "api.shopcloud.example"};
    private static MockWebServer server;

    private AppHostsServer() {
    }

    public static synchronized MockWebServer get() throws Exception {
        if (server != null) {
            return server;
        }
        HeldCertificate.Builder certificate = new HeldCertificate.Builder();
        for (String host : HOSTS) {
            certificate.addSubjectAlternativeName(host);
        }
        HeldCertificate held = certificate.build();
        File dir = new File(System.getProperty("jdk.net.hosts.file")).getAbsoluteFile().getParentFile();
        dir.mkdirs();
        File trustStore = new File(dir, "truststore.p12");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("server", held.certificate());
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, "net-test".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "net-test");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Android's default hostname verifier checks the certificate; the JVM's refuses every host.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);

        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder().heldCertificate(held).build();
        Random random = new Random();
        for (int attempt = 0; ; attempt++) {
            MockWebServer mock = new MockWebServer();
            mock.useHttps(serverCertificates.sslSocketFactory(), false);
            String address = "127." + (10 + random.nextInt(240)) + "." + random.nextInt(256) + "." + (1 + random.nextInt(254));
            try {
                mock.start(InetAddress.getByName(address), 443);
            } catch (BindException e) {
                if (attempt > 20) {
                    throw e;
                }
                continue;
            }
            Files.write(new File(System.getProperty("jdk.net.hosts.file")).toPath(),
                    (address + " " + String.join(" ", HOSTS) + "\n").getBytes(StandardCharsets.UTF_8));
            server = mock;
            return server;
        }
    }
}
