/*
 * Stand-in for the app's company servers (the API gateway, the user centre and the old .aspx
 * layer), which can't be had here: a small local HTTPS server that the start command and the
 * tests that need it start. It answers in the envelopes the app parses, keeps what the app saves
 * in memory (Store) and starts from seed.json. Not app code; the app's addresses stay as they are:
 * the run maps the app's host names to the server (jdk.net.hosts.file) and trusts its certificate
 * (javax.net.ssl.trustStore), both files written here at start.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import okhttp3.internal.tls.OkHostnameVerifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server. {@link #configure} points this JVM at the files that {@link #start} writes (call it
 * first thing in main: the JDK reads jdk.net.hosts.file once); tests get the same properties from
 * the build (pom.xml, execution backend-tests) and call {@link #shared}. With -Dbackend.log=true it
 * prints each call's path, and its error if it answers one.
 */
public final class BackendServer {

    private static final String PASSWORD = "stand-in";
    private static BackendServer shared;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final Store store;
    private final HttpsServer server;
    private final String address;

    /** Sets the hosts file and trust store properties of this JVM to files in dir. */
    public static void configure(File dir) {
        System.setProperty("jdk.net.hosts.file", new File(dir, "hosts").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStore", new File(dir, "truststore.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** One server for this JVM (class loader), started on first use. */
    public static synchronized BackendServer shared() throws Exception {
        if (shared == null) {
            shared = start();
        }
        return shared;
    }

    /**
     * Generates a key pair and certificate for the app's host names, writes the trust store and
     * the hosts file that the properties of {@link #configure} name, and listens on port 443 (or
     * backend.port) of a loopback address of its own (or backend.address), so that runs side by
     * side do not collide.
     */
    public static BackendServer start() throws Exception {
        String hostsPath = System.getProperty("jdk.net.hosts.file");
        String trustPath = System.getProperty("javax.net.ssl.trustStore");
        if (hostsPath == null || trustPath == null) {
            throw new IllegalStateException("jdk.net.hosts.file and javax.net.ssl.trustStore must name the stand-in's files");
        }
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        File dir = new File(trustPath).getAbsoluteFile().getParentFile();
        dir.mkdirs();
        StringBuilder hostNames = new StringBuilder();
        StringBuilder san = new StringBuilder();
        for (JsonElement h : seed.getAsJsonArray("hosts")) {
            hostNames.append(' ').append(h.getAsString());
            san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(h.getAsString());
        }
        KeyStore keys = generateKey(new File(dir, "server.p12"), san.toString());
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend", keys.getCertificate("backend"));
        try (OutputStream out = new FileOutputStream(trustPath)) {
            trust.store(out, PASSWORD.toCharArray());
        }
        // as on Android, whose default (which the old layer's OkNetCore defers to) checks the
        // certificate's names; the JVM's own default refuses every host
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        int port = Integer.getInteger("backend.port", 443);
        String fixed = System.getProperty("backend.address");
        Random random = new Random();
        for (int attempt = 0; ; attempt++) {
            String address = fixed != null ? fixed
                    : "127." + (10 + random.nextInt(240)) + "." + random.nextInt(256) + "." + (1 + random.nextInt(254));
            HttpsServer server = HttpsServer.create();
            try {
                server.bind(new InetSocketAddress(InetAddress.getByName(address), port), 64);
            } catch (BindException e) {
                if (fixed != null || attempt > 20) {
                    throw e;
                }
                continue;
            }
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            StringBuilder hosts = new StringBuilder("# written by stubs.backend.BackendServer: the app's host names -> the stand-in\n")
                    .append(address).append(hostNames).append('\n');
            File etc = new File("/etc/hosts");
            hosts.append(etc.canRead() ? new String(Files.readAllBytes(etc.toPath()), StandardCharsets.UTF_8) : "127.0.0.1 localhost\n");
            Files.write(Paths.get(hostsPath), hosts.toString().getBytes(StandardCharsets.UTF_8));
            String first = seed.getAsJsonArray("hosts").get(0).getAsString();
            if (!InetAddress.getByName(first).getHostAddress().equals(address)) {
                server.stop(0);
                throw new IllegalStateException(first + " does not map to the stand-in: jdk.net.hosts.file was set after this JVM's first host lookup");
            }
            return new BackendServer(seed, server, address);
        }
    }

    private static KeyStore generateKey(File file, String san) throws Exception {
        file.delete();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD, "-alias", "backend", "-keyalg", "EC",
                "-groupname", "secp256r1", "-dname", "CN=backend stand-in", "-validity", "30", "-ext", san)
                .redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        return keys;
    }

    private BackendServer(JsonObject seed, HttpsServer server, String address) {
        this.seed = seed;
        this.store = new Store(seed);
        // the seed's transfers with what their list and detail read, as a saved one keeps it
        store.records("allocate").forEach(this::transfer);
        this.server = server;
        this.address = address;
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** The loopback address the app's host names map to. */
    public String address() {
        return address;
    }

    /** The seed user's account and password (seed.json). */
    public String[] login() {
        JsonObject user = seed.getAsJsonObject("user");
        return new String[]{user.get("account").getAsString(), user.get("password").getAsString()};
    }

    /** The records of one kind (seed and saved); a test may change them, e.g. the company's customer limit. */
    public java.util.List<JsonObject> records(String kind) {
        return store.records(kind);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        String[] parts = path.replaceAll("^/+|/+$", "").split("/+");
        JsonObject uploaded = null;
        synchronized (store) {
            for (JsonObject f : path.startsWith("/file/") ? store.records("file") : java.util.List.<JsonObject>of()) {
                uploaded = path.substring("/file/".length()).equals(text(f, "key")) ? f : uploaded;
            }
        }
        if (uploaded != null && "GET".equals(exchange.getRequestMethod())) {
            // a picture uploaded to file/upload, served under the address the upload's key gives it (ossUrlDomain + key)
            byte[] picture = java.util.Base64.getDecoder().decode(text(uploaded, "bytes"));
            String type = java.net.URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(picture));
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : Objects.toString(java.net.URLConnection.guessContentTypeFromName(path), "application/octet-stream"));
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
            if (Boolean.getBoolean("backend.log")) {
                System.out.println("backend: GET " + path + " (" + picture.length + " bytes)");
            }
            return;
        }
        JsonObject answer;
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject request = type != null && type.startsWith("multipart/") ? formParts(new String(raw, StandardCharsets.ISO_8859_1)) : fields(body, exchange.getRequestURI().getRawQuery());
            if (path.toLowerCase(Locale.ROOT).endsWith(".aspx")) {
                String file = parts[parts.length - 1];
                answer = oldLayer(file.substring(0, file.length() - 5), request);
            } else {
                String route = parts.length < 2 ? path : parts[parts.length - 2] + "/" + parts[parts.length - 1];
                answer = gateway(exchange, route.toLowerCase(Locale.ROOT), request);
            }
        } catch (RuntimeException e) {
            answer = envelope(Store.Result.error("替身服务出错：" + e));
        }
        if (Boolean.getBoolean("backend.log")) {
            JsonElement error = answer.has("msg") ? answer.get("msg") : answer.get("ExceptionMessage");
            System.out.println("backend: " + path + (error == null || error.getAsString().isEmpty() ? "" : " -> " + error.getAsString()));
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The gateway and user centre: {data, page} in, ResponseModel's envelope out. */
    private JsonObject gateway(HttpExchange exchange, String route, JsonObject request) {
        JsonElement data = request.has("data") ? request.get("data") : request;
        if (route.equals("weblogin/passport") || route.equals("weblogin/appproxylogin")) {
            return login(exchange, route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
        }
        if (route.equals("weblogin/oauthlogin") || route.equals("weblogin/dingding")) {
            return authLogin(exchange, route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
        }
        if (route.matches("weblogin/(loginidbindingunionid|mobilebindunionid|mobilebindunionidsendverif)")) {
            return bind(exchange, route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
        }
        if (route.equals("passport/unbindingunionid") && data.isJsonObject()) {
            // a login binding (WeChat, DingTalk) dropped by its source: the profile's list no longer shows it, and its code logs in no more
            String source = text(data.getAsJsonObject(), "source");
            boolean dropped = store.records("passport/bindinfo").removeIf(b -> Objects.equals(text(b, "source"), source));
            return envelope(dropped ? Store.Result.ok(new JsonPrimitive("解绑成功")) : Store.Result.error("没有找到该绑定"));
        }
        if (route.matches("weblogin/(sendverification|jhtregisterverification|forgotpwdsendverification|jhtregister|forgotpwdresetpwd)|passport/(applylogout|getlogoutstatus|pwdresetsendverification|passwordresetbymobile)|company/changename")) {
            return envelope(account(exchange, route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject()));
        }
        if (route.equals("weblogin/verification")) {
            return login(exchange, route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
        }
        if (route.equals("report/gethomeanalysis") || route.equals("report/gethomeanalysispay") || route.equals("report/getbusinessanalysisreport")) {
            return envelope(Store.Result.ok(home(route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject())));
        }
        if (route.matches("report/getpagefair(iid|cus|sku)report")) {
            return envelope(Store.Result.ok(bookReport(route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject())));
        }
        if (route.equals("report/getpayreport") && data.isJsonObject()) {
            return envelope(payReport(data.getAsJsonObject(), request.get("page")));
        }
        if (route.matches("report/(itemanalysisreport|itemdetailreport|drpreport|creatoranalysisreport|get(supplier|category)(item)?analysis|settl(customer|product)report)") && data.isJsonObject()) {
            return envelope(analysis(route, data.getAsJsonObject(), request.get("page")));
        }
        if (route.equals("admin/getimg")) {
            // the pictures of an edition's features (picType "APP<edition>功能图"): its privileges in admin/versionprice
            JsonArray pictures = new JsonArray();
            String type = data.isJsonObject() ? text(data.getAsJsonObject(), "picType") : null;
            for (JsonObject version : store.records("admin/versionprice")) {
                for (JsonElement vip : type != null && type.contains(text(version, "version")) ? version.getAsJsonArray("vip") : new JsonArray()) {
                    JsonObject picture = vip.getAsJsonObject().deepCopy();
                    picture.addProperty("picType", type);
                    picture.addProperty("pic", "");
                    picture.addProperty("icon", "");
                    picture.add("message", new JsonArray());
                    pictures.add(picture);
                }
            }
            return envelope(Store.Result.ok(pictures));
        }
        if (route.equals("admin/getbuyusercountbycoid")) {
            // the staff seats the company has bought (company.buyUserCount), which 员工管理 weighs against its members
            return envelope(Store.Result.ok(company().get("buyUserCount")));
        }
        if (route.equals("payment/creatapppay") && data.isJsonObject()) {
            return envelope(appPay(data.getAsJsonObject()));
        }
        if (route.equals("setting/getreceiveminishop")) {
            // whether the company has claimed its mini-program shop (setreceiveminishop keeps the claim)
            return envelope(Store.Result.ok(new JsonPrimitive(!store.records("setting/receiveminishop").isEmpty())));
        }
        if (route.equals("file/getuploadossurl")) {
            // where a picture is uploaded: file/upload here, which keeps it under ossUrlDomain + key
            String here = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/file/";
            JsonObject oss = new JsonObject();
            oss.addProperty("host", here + "upload");
            oss.addProperty("ossUrlDomain", here);
            oss.addProperty("dir", "upload/");
            oss.addProperty("expire", System.currentTimeMillis() + 3_600_000L);
            return envelope(Store.Result.ok(oss));
        }
        if (route.equals("file/upload") && request.has("key")) {
            synchronized (store) {
                store.records("file").add(request);
            }
            JsonObject answer = request.deepCopy();
            answer.remove("bytes");
            return envelope(Store.Result.ok(answer));
        }
        if (route.equals("files/upload") && request.has("bytes")) {
            // a picture for the recognition workflow (记账's 拍照识别), kept under an id of its own that workflows/run names
            request.addProperty("id", UUID.randomUUID().toString());
            synchronized (store) {
                store.records("workflow/file").add(request);
            }
            JsonObject answer = request.deepCopy();
            answer.remove("bytes");
            return answer;
        }
        if (route.equals("workflows/run") && request.has("inputs")) {
            // the recognition of an uploaded picture: the stand-in reads no text in it, so the result holds no amount and no goods
            String id = text(JsonParser.parseString(text(request, "inputs")).getAsJsonObject().getAsJsonArray("image").get(0).getAsJsonObject(), "upload_file_id");
            if (store.records("workflow/file").stream().noneMatch(f -> Objects.equals(text(f, "id"), id))) {
                return envelope(Store.Result.error("没有找到该图片"));
            }
            JsonObject result = new JsonObject();
            result.add("商品列表", new JsonArray());
            JsonObject recognised = new JsonObject();
            recognised.add("result", result);
            JsonObject outputs = new JsonObject();
            outputs.addProperty("text", recognised.toString());
            JsonObject run = new JsonObject();
            run.add("outputs", outputs);
            JsonObject answer = new JsonObject();
            answer.add("data", run);
            return answer;
        }
        if (route.equals("wechat/getmpcode")) {
            return envelope(mpCode());
        }
        if (route.equals("admin/finishtaskgift") && data.isJsonObject() && "生效".equals(text(data.getAsJsonObject(), "taskStatus"))
                && (text(data.getAsJsonObject(), "giftDate") == null || text(data.getAsJsonObject(), "giftDate").isEmpty())) {
            // a benefit claimed now (the record lists it with its date)
            data.getAsJsonObject().addProperty("giftDate", now());
        }
        if (route.matches("saleorder/(sendorder|autopartdelivery|confirmtaking|sends|confirmdeliverybyioqty)|inout/(releasesaleouts|releasesaleoutsbyoid)")) {
            return envelope(ship(route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject()));
        }
        if (route.equals("saleorder/cancelpickorder") && data.isJsonObject()) {
            // an outbound document voided (作废), or its picking cancelled: released as releasesaleouts releases it
            JsonObject ids = new JsonObject();
            ids.add("ioIds", data.getAsJsonObject().has("ioids") ? data.getAsJsonObject().get("ioids") : new JsonArray());
            return envelope(ship("inout/releasesaleouts", ids));
        }
        if (route.equals("inout/startpickinout")) {
            // the lines of the document to pick, each with its number (ioiId), which a change of goods names, and its stock
            synchronized (store) {
                for (JsonObject io : store.records("saleout")) {
                    JsonArray items = Objects.equals(text(io, "ioId"), data.isJsonObject() ? text(data.getAsJsonObject(), "ioId") : null) && io.has("items") ? stocked(io).getAsJsonArray("items") : new JsonArray();
                    for (int i = 0; i < items.size(); i++) {
                        if (text(items.get(i).getAsJsonObject(), "ioiId") == null) {
                            items.get(i).getAsJsonObject().addProperty("ioiId", text(io, "ioId") + "-" + (i + 1));
                        }
                    }
                }
            }
        }
        if (route.matches("saleorder/(startpickorder|confirmpartdelivery|endpickorder)") && data.isJsonObject()) {
            return envelope(pick(route, data.getAsJsonObject()));
        }
        if (route.equals("orderratio/scanpickcodeinout") && data.isJsonObject()) {
            return envelope(box(data.getAsJsonObject()));
        }
        if (route.equals("orderratio/getprintpagelist") && data.isJsonObject()) {
            // 箱码发货记录: the boxes sent (ioDate) between the request's beginDate and endDate, then paged as the app asks
            JsonObject all = new JsonObject();
            all.addProperty("pageSize", Integer.MAX_VALUE);
            Store.Result boxes = store.call(route, data, all);
            JsonArray sent = new JsonArray();
            for (JsonElement b : boxes.data != null && boxes.data.isJsonArray() ? boxes.data.getAsJsonArray() : new JsonArray()) {
                String d = text(b.getAsJsonObject(), "ioDate");
                if (d != null && d.length() >= 10 && d.substring(0, 10).compareTo(String.valueOf(text(data.getAsJsonObject(), "beginDate"))) >= 0 && d.substring(0, 10).compareTo(String.valueOf(text(data.getAsJsonObject(), "endDate"))) <= 0) {
                    sent.add(b);
                }
            }
            return envelope(Store.Result.ok(paged(sent, request.get("page"))));
        }
        if (route.equals("inout/changesku") || route.equals("inout/checkqrcode") || route.equals("saleorder/confirmpartdeliverybyioids")) {
            return envelope(outbound(route, data));
        }
        if (route.equals("settlement/pushsettlebill") && data.isJsonObject()) {
            // a statement pushed to its customer waits for the customer's confirmation
            JsonObject bill = data.getAsJsonObject().deepCopy();
            bill.addProperty("status", "待确认");
            bill.addProperty("state", "WaitConfirm");
            Store.Result pushed = store.call("settlement/savesettlebill", bill, null);
            JsonObject answer = new JsonObject();
            answer.addProperty("url", "");
            answer.addProperty("result", pushed.error == null);
            return envelope(pushed.error == null ? Store.Result.ok(answer) : pushed);
        }
        if (route.equals("menu/getuserappmenu") || route.equals("menu/saveusermenupower")) {
            return envelope(menus(exchange, route, data));
        }
        if (route.equals("user/saveuser") && data.isJsonObject()) {
            // the member's role as the staff screens name its roles (UserSetActivity): 管理员 with role 11, else 开单员 (a new member, sent without roles)
            data.getAsJsonObject().addProperty("roleName", java.util.List.of(Objects.toString(text(data.getAsJsonObject(), "roles"), "").split(",")).contains("11") ? "管理员" : "开单员");
        }
        if (route.matches("user/(bindcustomer|unbindcustomer)|customer/getsimplecustomerlist")) {
            return envelope(boundCustomers(route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject(), request.get("page")));
        }
        if (route.matches("settlement/(confirmsettlebill|sharesettlebill)") && data.isJsonObject()) {
            return envelope(settleBill(exchange, route, data.getAsJsonObject()));
        }
        if (route.equals("settlement/cancelsettlebill") && data.isJsonObject()) {
            // 作废 a statement (settleBillId): its 收款 (the settlements it kept, cancelsettle) are voided with it, and it reads 已作废 (state Cancelled)
            synchronized (store) {
                String settleBillId = text(data.getAsJsonObject(), "settleBillId");
                JsonObject bill = store.records("settlement/settlebill").stream().filter(b -> Objects.equals(text(b, "settleBillId"), settleBillId)).findFirst().orElse(null);
                if (bill == null || "Cancelled".equals(text(bill, "state"))) {
                    return envelope(Store.Result.error(bill == null ? "没有找到该对账单" : "该对账单已作废"));
                }
                for (JsonObject settle : store.records("settlement/settle").stream().filter(s -> Objects.equals(text(s, "settleBillId"), text(bill, "settleBillId")) && !"Cancelled".equals(text(s, "status"))).toList()) {
                    JsonObject ask = new JsonObject();
                    ask.add("data", new JsonObject());
                    ask.getAsJsonObject("data").add("settlementId", settle.get("settlementId"));
                    JsonObject voided = gateway(exchange, "settlement/cancelsettle", ask);
                    if (voided.get("code").getAsInt() != 0) {
                        return envelope(Store.Result.error(voided.get("msg").getAsString()));
                    }
                }
                bill.addProperty("status", "已作废");
                bill.addProperty("state", "Cancelled");
                return envelope(Store.Result.ok(new JsonPrimitive(true)));
            }
        }
        if (route.equals("settlement/generatesettlebillv2") && data.isJsonObject()) {
            // a new statement is made now, under its customer's name: the statement lists show both; in 进销存视角清账 a shipment statement (arType io),
            // which that mode's statement list asks for, else a sales one (seed.json's default)
            JsonObject bill = data.getAsJsonObject(), customer = customer(text(bill, "cusId"));
            bill.addProperty("created", now());
            if (customer != null) {
                bill.add("cusName", customer.get("cusName"));
            }
            if (inoutSettle().getAsBoolean()) {
                bill.addProperty("arType", "io");
            }
        }
        if (route.equals("settlement/generatesuppliersettlebill") && data.isJsonObject()) {
            // a new supplier statement is made now, under its supplier's name: 对账单记录 shows both
            JsonObject bill = data.getAsJsonObject();
            bill.addProperty("created", now());
            store.records("supplier").stream().filter(s -> Objects.equals(text(s, "supplierId"), text(bill, "supplierId"))).forEach(s -> bill.add("supplierName", s.get("name")));
        }
        if (route.equals("settlement/getsettlebills") && data.isJsonObject() && text(data.getAsJsonObject(), "cusName") != null && !text(data.getAsJsonObject(), "cusName").isEmpty()) {
            // 搜索 (or a customer's own, which sends its name): the statements of the customers whose name holds the text,
            // by their ids (and one no statement has, so that a name no customer has lists none)
            String name = text(data.getAsJsonObject(), "cusName");
            JsonArray ids = new JsonArray();
            ids.add("");
            store.records("settlement/settlebill").stream().filter(b -> Objects.toString(text(b, "cusName"), "").contains(name)).forEach(b -> ids.add(b.get("settleBillId")));
            data.getAsJsonObject().add("settleBillIds", ids);
        }
        if (route.matches("settlement/(getsettlebilldetails|getinoutcheckiidgroup)") && data.isJsonObject()) {
            // the statement with its orders (按单): its customer's sale orders and kept settlement rows dated within it, with what each asks, has paid and still waits for,
            // what it has owing (待收, ar: what they still wait for, as its own 收款 or a 清账 of them leaves them) and what is owed at its end (期末欠款: 期初欠款 and ar);
            // and its goods (按商品): the lines of those orders and rows (a shipment statement's: of its outbound documents) by style, with the quantities sold and returned,
            // which a shipment statement's 按商品 (getinoutcheckiidgroup) asks for alone
            Store.Result bill = store.call("settlement/getsettlebilldetails", data, null);
            if (bill.error == null) {
                JsonObject b = bill.data.getAsJsonObject();
                JsonArray orders = new JsonArray();
                for (JsonObject o : store.records("saleorder")) {
                    if (billed(b, o)) {
                        JsonObject f = checkout(o.deepCopy());
                        JsonObject row = new JsonObject();
                        for (String[] k : new String[][]{{"oId", "oId"}, {"orderDate", "orderDate"}, {"saleQty", "saleQty"}, {"returnQty", "returnQty"}, {"payAmount", "amount"},
                                {"paidAmount", "paidAmount"}, {"waitAmount", "waitPayAmount"}, {"creatorName", "creatorName"}, {"remark", "remark"}}) {
                            row.add(k[0], f.get(k[1]));
                        }
                        row.addProperty("status", Objects.toString(text(f, "statusText"), "未发货"));
                        row.addProperty("qtyText", number(text(f, "saleQty")).subtract(number(text(f, "returnQty"))).toPlainString() + "件");
                        orders.add(row);
                    }
                }
                store.records("settlement/ordersettle").stream().filter(r -> billed(b, r)).forEach(r -> orders.add(r.deepCopy()));
                BigDecimal ar = BigDecimal.ZERO;
                for (JsonElement o : orders) {
                    ar = ar.add(number(text(o.getAsJsonObject(), "waitAmount")));
                }
                b.addProperty("ar", money(ar));
                b.addProperty("endBeginDateAr", money(number(text(b, "beforBeginDateAr")).add(ar)));
                JsonObject orderData = new JsonObject();
                orderData.add("orders", orders);
                orderData.addProperty("total", String.valueOf(orders.size()));
                b.add("orderData", orderData);
                JsonObject iIdData = new JsonObject();
                JsonArray itemList = new JsonArray();
                for (JsonObject g : billGoods(b, null)) {
                    itemList.add(g);
                    for (String key : new String[]{"saleQty", "returnQty"}) {
                        iIdData.addProperty(key, number(text(iIdData, key)).add(number(text(g, key))).toPlainString());
                    }
                }
                iIdData.add("itemList", itemList);
                iIdData.addProperty("total", String.valueOf(itemList.size()));
                b.add("iIdData", iIdData);
            }
            return envelope(bill.error == null && route.equals("settlement/getinoutcheckiidgroup") ? Store.Result.ok(bill.data.getAsJsonObject().get("iIdData")) : bill);
        }
        if (route.equals("settlement/getsettlebilliiddetails") && data.isJsonObject()) {
            // a style's row of the statement's goods opened: its lines by colour and size
            Store.Result bill = store.call("settlement/getsettlebilldetails", data, null);
            JsonArray skus = new JsonArray();
            if (bill.error == null) {
                billGoods(bill.data.getAsJsonObject(), text(data.getAsJsonObject(), "iId")).forEach(skus::add);
            }
            return envelope(bill.error != null ? bill : Store.Result.ok(skus));
        }
        if (route.equals("settlement/getinoutcheck") && data.isJsonObject()) {
            // a shipment statement (发货) with its customer's sent outbound documents (出库, 退仓: below 0) dated within it, each with its amount, what of it
            // was paid at its end and its pieces; 应收 their amounts, 本期欠款 what they still waited for at its end, 实收 the rest, 期初欠款 what the customer's
            // documents sent before it still waited for at its beginning, 期末欠款 what all waited for at its end: what each waits for now (as 进销存视角清账's
            // 发货单 reads it, getinoutsettles) with what its order's pays (a 清账 too) dated from its beginning, or after its end, paid of it (back)
            Store.Result bill = store.call("settlement/getsettlebilldetails", data, null);
            if (bill.error == null) {
                JsonObject b = bill.data.getAsJsonObject();
                JsonArray items = new JsonArray();
                String begin = Objects.toString(text(b, "beginDate"), ""), end = Objects.toString(text(b, "endDate"), "9999");
                java.util.function.BiFunction<JsonObject, Boolean, BigDecimal> back = (io, start) -> waiting(io, day -> start ? day.compareTo(begin.substring(0, Math.min(10, begin.length()))) >= 0
                        : day.compareTo(end.substring(0, Math.min(10, end.length()))) > 0).subtract(waiting(io, day -> false));
                BigDecimal[] sums = statement(store.records("saleout"), io -> waiting(io, day -> false), (io, earlier) -> sent(b, io, earlier), back, io -> {
                    JsonObject item = new JsonObject();
                    item.add("billId", io.get("ioId"));
                    item.add("billDate", io.get("ioDate"));
                    item.add("type", io.get("type"));
                    item.addProperty("payAmount", money(number(text(io, "payAmount"))));
                    item.addProperty("paidAmount", money(number(text(io, "payAmount")).subtract(waiting(io, day -> false)).subtract(back.apply(io, false))));
                    item.add("skuQty", io.get("qty"));
                    return item;
                }, items);
                b.add("items", items);
                b.addProperty("totolQty", String.valueOf(items.size()));
                b.addProperty("payAmount", money(sums[0]));
                b.addProperty("paidAmount", money(sums[0].subtract(sums[1])));
                b.addProperty("rangAr", money(sums[1]));
                b.addProperty("beginAr", money(sums[2]));
                b.addProperty("endAr", money(sums[3].add(sums[1])));
            }
            return envelope(bill);
        }
        if (route.equals("settlement/getsuppliersettlebill") && data.isJsonObject()) {
            // a supplier statement, worked out as a shipment statement (getinoutcheck) is: its supplier's receipts (a return below 0) dated within it,
            // each with its pieces and amount; 应付 their amounts, 本期欠款 what they still waited for at its end, 付款抹零 what its payments dated within
            // it let off, 实付 what else those payments cleared, 期初欠款 what its receipts dated before it still waited for at its beginning, 期末欠款
            // what all waited for at its end: a payment made later does not change it
            Store.Result bill = store.call(route, data, null);
            if (bill.error == null) {
                JsonObject b = bill.data.getAsJsonObject().deepCopy();
                b.add("cusId", b.get("supplierId"));
                JsonArray inouts = new JsonArray();
                // what the payments dated from the statement's beginning (start), or after its end, took off a row (their details); a voided payment takes nothing
                BigDecimal[] sums = statement(store.records("settlement/suppliersettle"), r -> number(text(r, "waitAmount")), (r, earlier) -> dated(b, r, "ioDate", earlier), (r, start) -> {
                    BigDecimal taken = BigDecimal.ZERO;
                    for (JsonObject p : store.records("settlement/suppliersettlement")) {
                        for (JsonElement d : !"Cancelled".equals(text(p, "status")) && !dated(b, p, "settlementDate", true) && (start || !dated(b, p, "settlementDate", false)) && p.get("details") instanceof JsonArray ? p.getAsJsonArray("details") : new JsonArray()) {
                            taken = Objects.equals(text(d.getAsJsonObject(), "iOId"), text(r, "ioId")) ? taken.add(number(text(d.getAsJsonObject(), "settleAmount"))) : taken;
                        }
                    }
                    return taken;
                }, r -> {
                    JsonObject io = new JsonObject();
                    java.util.stream.Stream.of("ioId", "ioDate", "type", "qty", "payAmount").forEach(k -> io.add(k, r.get(k)));
                    return io;
                }, inouts);
                BigDecimal free = BigDecimal.ZERO;
                BigDecimal paid = BigDecimal.ZERO;
                for (JsonObject p : store.records("settlement/suppliersettlement")) {
                    if (dated(b, p, "settlementDate", false) && !"Cancelled".equals(text(p, "status"))) {
                        free = free.add(number(text(p, "freeAmount")));
                        paid = paid.add(number(text(p, "settlePrice"))).subtract(number(text(p, "freeAmount")));
                    }
                }
                b.add("inouts", inouts);
                b.addProperty("totalCount", String.valueOf(inouts.size()));
                b.addProperty("payAmount", money(sums[0]));
                b.addProperty("paidAmount", money(paid));
                b.addProperty("feeAmount", money(free));
                b.addProperty("currentWaitAmount", money(sums[1]));
                b.addProperty("firstWaitAmount", money(sums[2]));
                b.addProperty("lastWaitAmount", money(sums[3].add(sums[1])));
                bill = Store.Result.ok(b);
            }
            return envelope(bill);
        }
        if (route.matches("settlement/confirm(order|inout)settle") && data.isJsonObject() && (text(data.getAsJsonObject(), "payDate") == null || text(data.getAsJsonObject(), "payDate").isEmpty())) {
            // a settlement without a date of payment is paid now: its record (清账记录) is dated then
            data.getAsJsonObject().addProperty("payDate", now());
        }
        if (route.matches("settlement/confirm(order|inout)settle") && data.isJsonObject() && (data.getAsJsonObject().get("oIds") instanceof JsonArray || data.getAsJsonObject().get("ioIds") instanceof JsonArray)) {
            // what is settled (settleFund) comes off the 待收 rows it names (oIds: sale orders, or an outbound document of one, or kept settlement rows) in turn,
            // up to what each still owes: a pay (清账) of the sale order, or paid on the kept row; the customer owes as much less;
            // 进销存视角's (confirminoutsettle) outbound documents (ioIds) first, each up to what it still waits for as getinoutsettles reads it (no
            // 初始欠款, initialOid, is sent: that list answers none); the settlement's record (清账详情) lists each row with what was settled on it
            synchronized (store) {
                JsonObject refused = overdrawn(text(data.getAsJsonObject(), "cusId"), data.getAsJsonObject().get("pays"));
                if (refused != null) {
                    return refused;
                }
                data.getAsJsonObject().addProperty("settlementId", store.newId()); // named now: the 余额 rows it logs (spend) open its record
                BigDecimal left = number(text(data.getAsJsonObject(), "settleFund"));
                JsonArray details = new JsonArray(), ids = new JsonArray();
                Map<String, JsonObject> sent = new LinkedHashMap<>();
                if (data.getAsJsonObject().get("ioIds") instanceof JsonArray) {
                    JsonObject ask = new JsonObject();
                    ask.add("data", new JsonObject());
                    ask.getAsJsonObject("data").add("cusId", data.getAsJsonObject().get("cusId"));
                    gateway(exchange, "settlement/getinoutsettles", ask).getAsJsonObject("data").getAsJsonArray("inouts").forEach(io -> sent.put(text(io.getAsJsonObject(), "ioId"), io.getAsJsonObject()));
                    ids.addAll(data.getAsJsonObject().getAsJsonArray("ioIds"));
                }
                ids.addAll(data.getAsJsonObject().get("oIds") instanceof JsonArray ? data.getAsJsonObject().getAsJsonArray("oIds") : new JsonArray());
                java.util.function.Function<JsonElement, BigDecimal> owes = id -> {
                    String oId = store.records("saleout").stream().filter(d -> id.getAsString().equals(text(d, "ioId"))).map(d -> text(d, "oId")).findFirst().orElse(id.getAsString());
                    JsonObject order = store.records("saleorder").stream().filter(o -> oId.equals(text(o, "oId"))).findFirst().orElse(null);
                    JsonObject row = store.records("settlement/ordersettle").stream().filter(o -> oId.equals(text(o, "oId"))).findFirst().orElse(null);
                    return number(sent.get(id.getAsString()) != null ? text(sent.get(id.getAsString()), "waitAmount") : order != null ? text(checkout(order.deepCopy()), "waitPayAmount") : row != null ? text(row, "waitAmount") : null);
                };
                BigDecimal over = left.subtract(number(text(data.getAsJsonObject(), "freeAmount"))); // what 确认 keeps: what is paid (抹零 aside) over what the rows owe
                for (JsonElement id : ids) {
                    over = over.subtract(owes.apply(id).max(BigDecimal.ZERO));
                }
                if (over.signum() > 0 && "false".equals(text(data.getAsJsonObject(), "skipOverpayCheck"))) {
                    // more than the rows owe, not yet confirmed: nothing is settled, the user is asked (确认 sends it again with skipOverpayCheck true)
                    JsonObject ask = new JsonObject();
                    ask.addProperty("needConfirm", true);
                    ask.addProperty("warning", "本次收款超出待收金额" + money(over) + "，确认后多收部分计入客户账户余额");
                    return envelope(Store.Result.ok(ask));
                }
                for (JsonElement id : ids) {
                    JsonObject io = sent.get(id.getAsString());
                    String oId = store.records("saleout").stream().filter(d -> id.getAsString().equals(text(d, "ioId"))).map(d -> text(d, "oId")).findFirst().orElse(id.getAsString());
                    JsonObject order = store.records("saleorder").stream().filter(o -> oId.equals(text(o, "oId"))).findFirst().orElse(null);
                    JsonObject row = store.records("settlement/ordersettle").stream().filter(o -> oId.equals(text(o, "oId"))).findFirst().orElse(null);
                    BigDecimal part = left.min(owes.apply(id)).max(BigDecimal.ZERO);
                    if (part.signum() == 0 && left.signum() == 0) {
                        continue; // nothing left to pay this row with: not the settlement's
                    }
                    if (order != null) {
                        JsonObject pay = new JsonObject();
                        pay.addProperty("payment", "清账");
                        pay.addProperty("amount", money(part));
                        pay.add("payDate", data.getAsJsonObject().get("payDate"));
                        pay.addProperty("status", "Confirmed");
                        if (!(order.get("pays") instanceof JsonArray)) {
                            order.add("pays", new JsonArray());
                        }
                        order.getAsJsonArray("pays").add(pay);
                    } else if (row != null) {
                        row.addProperty("paidAmount", money(number(text(row, "paidAmount")).add(part)));
                        row.addProperty("waitAmount", money(number(text(row, "waitAmount")).subtract(part)));
                    }
                    JsonObject source = io != null ? io : order != null ? checkout(order.deepCopy()) : row;
                    if (source != null) {
                        JsonObject detail = new JsonObject();
                        detail.addProperty("oId", oId);
                        detail.add("orderDate", source.get("orderDate"));
                        detail.add("payAmount", source.get(order != null && io == null ? "amount" : "payAmount"));
                        detail.addProperty("settleAmount", money(part));
                        detail.addProperty("statusText", io != null ? (number(text(io, "payAmount")).signum() < 0 ? "已退仓" : "已出库") : Objects.toString(text(source, order != null ? "statusText" : "status"), "未发货"));
                        if (io != null) {
                            // a document's row (发货信息): its number and date
                            detail.add("iOId", io.get("ioId"));
                            detail.add("billDate", io.get("ioDateText"));
                        }
                        details.add(detail);
                    }
                    left = left.subtract(part);
                    owe(text(data.getAsJsonObject(), "cusId"), part.negate());
                }
                keep(data.getAsJsonObject(), left);
                record(data.getAsJsonObject(), details);
            }
        }
        if (route.equals("settlement/cancelsettle") && data.isJsonObject()) {
            // 作废 a customer's settlement (settlementId): it reads 已作废 and what it settled is given back: each row it paid (details) owes again what it
            // took (its sale order's 清账 pay of that date and amount is cancelled, isDel; a kept row's paidAmount comes off), the customer owes as much more,
            // what it kept as balance (the rest of settleFund, 抹零 aside) comes off 账户余额 and its 余额支付 goes back on (not when the balance no longer
            // holds it); a statement's 收款 (settleBillId) comes off its paidAmount and freeAmount, a refund's off the debt it raised
            synchronized (store) {
                String settlementId = text(data.getAsJsonObject(), "settlementId");
                JsonObject settle = store.records("settlement/settle").stream().filter(s -> Objects.equals(text(s, "settlementId"), settlementId)).findFirst().orElse(null);
                JsonObject customer = settle == null ? null : customer(text(settle, "cusId"));
                if (settle == null || customer == null || "Cancelled".equals(text(settle, "status"))) {
                    return envelope(Store.Result.error(settle == null || customer == null ? "没有找到该记录" : "该记录已作废"));
                }
                JsonArray details = settle.get("details") instanceof JsonArray ? settle.getAsJsonArray("details") : new JsonArray();
                BigDecimal taken = BigDecimal.ZERO;
                for (JsonElement d : details) {
                    taken = taken.add(number(text(d.getAsJsonObject(), "settleAmount")));
                }
                JsonObject refused = giveBack(settle, taken);
                if (refused != null) {
                    return refused;
                }
                for (JsonElement e : details) {
                    JsonObject d = e.getAsJsonObject();
                    JsonObject order = store.records("saleorder").stream().filter(o -> Objects.equals(text(o, "oId"), text(d, "oId"))).findFirst().orElse(null);
                    JsonObject row = store.records("settlement/ordersettle").stream().filter(o -> Objects.equals(text(o, "oId"), text(d, "oId"))).findFirst().orElse(null);
                    for (JsonElement p : order != null && order.get("pays") instanceof JsonArray ? order.getAsJsonArray("pays") : new JsonArray()) {
                        JsonObject pay = p.getAsJsonObject();
                        if ("清账".equals(text(pay, "payment")) && !"true".equals(text(pay, "isDel")) && Objects.equals(text(pay, "payDate"), text(settle, "payDate")) && number(text(pay, "amount")).compareTo(number(text(d, "settleAmount"))) == 0) {
                            pay.addProperty("isDel", true);
                            break;
                        }
                    }
                    if (order == null && row != null) {
                        row.addProperty("paidAmount", money(number(text(row, "paidAmount")).subtract(number(text(d, "settleAmount")))));
                        row.addProperty("waitAmount", money(number(text(row, "waitAmount")).add(number(text(d, "settleAmount")))));
                    }
                }
                owe(text(settle, "cusId"), taken);
                settle.addProperty("status", "Cancelled");
                settle.addProperty("statusText", "已作废");
                JsonObject bill = store.records("settlement/settlebill").stream().filter(b -> Objects.equals(text(b, "settleBillId"), text(settle, "settleBillId"))).findFirst().orElse(null);
                if (bill != null) {
                    bill.addProperty("paidAmount", money(number(text(bill, "paidAmount")).subtract(number(text(settle, "realSettlePrice")))));
                    bill.addProperty("freeAmount", money(number(text(bill, "freeAmount")).subtract(number(text(settle, "freeAmount")))));
                    owe(text(settle, "cusId"), number(text(settle, "settleFund")).min(BigDecimal.ZERO));
                    if (store.records("settlement/settle").stream().noneMatch(s -> Objects.equals(text(s, "settleBillId"), text(bill, "settleBillId")) && !"Cancelled".equals(text(s, "status")))) {
                        bill.remove("payStatus");
                    }
                }
                return envelope(Store.Result.ok(new JsonPrimitive(true)));
            }
        }
        if (route.equals("settlement/supplierconfirminout") && data.isJsonObject() && data.getAsJsonObject().get("ioIds") instanceof JsonArray) {
            // a payment to the supplier: what is paid (settleFund) comes off the 待付 rows it names (ioIds) in turn, up to what each still waits for,
            // and off their receipts' waitpay (the 进货单 list's and detail's 待付), and the supplier is owed as much less (ap); what the rows don't take
            // (抹零 aside) is kept as the supplier's balance (keep); kept as its record
            // (getsuppliersettledetail, getsuppliersettlerecordlist): what was paid, with what (payment), what it cleared (settlePrice), by whom,
            // and the rows something came off, each with what came off it (details), and how many
            synchronized (store) {
                JsonObject pay = data.getAsJsonObject(), refused = overdrawn(text(pay, "cusId"), pay.get("pays"));
                if (refused != null) {
                    return refused;
                }
                pay.addProperty("settlementId", store.newId()); // named now: the 余额 rows it logs (spend) open its record
                BigDecimal left = number(text(pay, "settleFund"));
                BigDecimal paid = BigDecimal.ZERO;
                JsonArray details = new JsonArray();
                for (JsonElement id : pay.getAsJsonArray("ioIds")) {
                    JsonObject row = store.records("settlement/suppliersettle").stream().filter(r -> id.getAsString().equals(text(r, "ioId"))).findFirst().orElse(null);
                    BigDecimal part = left.min(number(row == null ? null : text(row, "waitAmount"))).max(BigDecimal.ZERO);
                    if (part.signum() == 0) {
                        continue; // nothing came off this row: not the payment's
                    }
                    if (row != null) {
                        row.addProperty("paidAmount", money(number(text(row, "paidAmount")).add(part)));
                        row.addProperty("waitAmount", money(number(text(row, "waitAmount")).subtract(part)));
                        store.records("purchaseorder/inout").stream().filter(r -> id.getAsString().equals(text(r, "ioId")))
                                .forEach(r -> r.addProperty("waitpay", money(number(text(r, "waitpay")).subtract(part))));
                        JsonObject detail = new JsonObject();
                        for (String[] k : new String[][]{{"iOId", "ioId"}, {"ioDate", "ioDate"}, {"type", "type"}, {"status", "status"}, {"statusText", "status"}}) {
                            detail.add(k[0], row.get(k[1]));
                        }
                        detail.addProperty("settleAmount", money(part));
                        details.add(detail);
                    }
                    left = left.subtract(part);
                    paid = paid.add(part);
                }
                for (JsonObject supplier : store.records("supplier")) {
                    if (Objects.equals(text(supplier, "supplierId"), text(pay, "cusId"))) {
                        supplier.addProperty("ap", money(number(text(supplier, "ap")).subtract(paid)));
                        supplier.add("apAmount", supplier.get("ap"));
                    }
                }
                // what was paid (付款金额, realsettlePrice): the pays alone, without what was let off (抹零), which settleFund holds too
                StringBuilder payment = new StringBuilder();
                BigDecimal real = BigDecimal.ZERO;
                for (JsonElement p : pay.has("pays") && pay.get("pays").isJsonArray() ? pay.getAsJsonArray("pays") : new JsonArray()) {
                    payment.append(payment.length() > 0 ? "," : "").append(text(p.getAsJsonObject(), "payment")).append(':').append(money(number(text(p.getAsJsonObject(), "amount"))));
                    real = real.add(number(text(p.getAsJsonObject(), "amount")));
                }
                keep(pay, left);
                spend(text(pay, "cusId"), pay.get("pays"), "清账", text(pay, "settlementId")); // what it pays from the supplier's balance (余额支付) comes off it
                JsonObject payee = supplier(text(pay, "cusId")); // its 账户余额 after it, as its record (清账详情) reads it
                pay.add("amount", payee == null ? null : payee.get("amount"));
                pay.addProperty("payment", payment.toString());
                pay.addProperty("realsettlePrice", money(real));
                pay.add("realSettlePrice", pay.get("realsettlePrice"));
                pay.addProperty("settlePrice", money(paid));
                pay.add("creatorName", seed.getAsJsonObject("user").get("name"));
                pay.add("details", details);
                pay.addProperty("recordCount", details.size());
                pay.addProperty("settlementDate", text(pay, "payDate") == null || text(pay, "payDate").isEmpty() ? now() : text(pay, "payDate"));
                pay.addProperty("status", "Confirmed");
                pay.addProperty("statusText", "已生效");
            }
        }
        if (route.equals("settlement/cancelsuppliersettle") && data.isJsonObject()) {
            // 作废 a payment to the supplier (settlementId): it reads 已作废, each row it paid (details) waits again for what it took, as does its receipt
            // (waitpay), the supplier is owed as much more (ap), what it kept comes off the supplier's balance and what it paid from it (余额支付) goes back on (giveBack)
            synchronized (store) {
                String settlementId = text(data.getAsJsonObject(), "settlementId");
                JsonObject pay = store.records("settlement/suppliersettlement").stream().filter(p -> Objects.equals(text(p, "settlementId"), settlementId)).findFirst().orElse(null);
                if (pay == null || "Cancelled".equals(text(pay, "status"))) {
                    return envelope(Store.Result.error(pay == null ? "没有找到该记录" : "该记录已作废"));
                }
                JsonObject refused = giveBack(pay, number(text(pay, "settlePrice")));
                if (refused != null) {
                    return refused;
                }
                for (JsonElement e : pay.get("details") instanceof JsonArray ? pay.getAsJsonArray("details") : new JsonArray()) {
                    BigDecimal part = number(text(e.getAsJsonObject(), "settleAmount"));
                    store.records("settlement/suppliersettle").stream().filter(r -> Objects.equals(text(r, "ioId"), text(e.getAsJsonObject(), "iOId"))).forEach(r -> {
                        r.addProperty("paidAmount", money(number(text(r, "paidAmount")).subtract(part)));
                        r.addProperty("waitAmount", money(number(text(r, "waitAmount")).add(part)));
                    });
                    store.records("purchaseorder/inout").stream().filter(r -> Objects.equals(text(r, "ioId"), text(e.getAsJsonObject(), "iOId")))
                            .forEach(r -> r.addProperty("waitpay", money(number(text(r, "waitpay")).add(part))));
                }
                for (JsonObject supplier : store.records("supplier")) {
                    if (Objects.equals(text(supplier, "supplierId"), text(pay, "cusId"))) {
                        supplier.addProperty("ap", money(number(text(supplier, "ap")).add(number(text(pay, "settlePrice")))));
                        supplier.add("apAmount", supplier.get("ap"));
                    }
                }
                pay.addProperty("status", "Cancelled");
                pay.addProperty("statusText", "已作废");
                return envelope(Store.Result.ok(new JsonPrimitive(true)));
            }
        }
        if (route.equals("settlement/getsuppliersettlelist") && data.isJsonObject()) {
            // the header's totals: what is still to pay on all the supplier's rows (待付), what the supplier is owed (ap) and its balance (amount)
            Store.Result list = store.call(route, data, request.get("page"));
            if (list.error == null) {
                BigDecimal wait = BigDecimal.ZERO;
                for (JsonObject row : store.records("settlement/suppliersettle")) {
                    wait = Objects.equals(text(row, "cusId"), text(data.getAsJsonObject(), "cusId")) ? wait.add(number(text(row, "waitAmount"))) : wait;
                }
                list.data.getAsJsonObject().addProperty("totalWaitAmount", money(wait));
                for (JsonObject supplier : store.records("supplier")) {
                    if (Objects.equals(text(supplier, "supplierId"), text(data.getAsJsonObject(), "cusId"))) {
                        list.data.getAsJsonObject().addProperty("ap", money(number(text(supplier, "ap"))));
                        list.data.getAsJsonObject().addProperty("amount", money(number(text(supplier, "amount"))));
                    }
                }
            }
            return envelope(list);
        }
        if (route.equals("supplier/getpagesuppliers")) {
            // each supplier's last dealing (上次交易): the latest date of its receipts not voided (purchaseorder/inout by sellerId, and its 待付 rows, settlement/suppliersettle by cusId)
            synchronized (store) {
                Store.Result list = store.call(route, data, request.get("page"));
                for (JsonElement s : list.error == null ? list.data.getAsJsonObject().getAsJsonArray("data") : new JsonArray()) {
                    String id = text(s.getAsJsonObject(), "supplierId");
                    java.util.stream.Stream.concat(store.records("purchaseorder/inout").stream().filter(r -> Objects.equals(text(r, "sellerId"), id)),
                                    store.records("settlement/suppliersettle").stream().filter(r -> Objects.equals(text(r, "cusId"), id)))
                            .filter(r -> !"Cancelled".equals(text(r, "status"))).map(r -> text(r, "ioDate")).filter(Objects::nonNull).max(String::compareTo)
                            .ifPresent(d -> s.getAsJsonObject().addProperty("lastDealDate", d));
                }
                return envelope(list);
            }
        }
        if (route.equals("share/loadshareurl") && data.isJsonObject() && "InoutToMPNew".equals(text(data.getAsJsonObject(), "shareType"))) {
            // a stored outbound document's page in the mini program, the path its share opens
            JsonObject ioId = new JsonObject();
            ioId.add("ioId", data.getAsJsonObject().get("ioId"));
            Store.Result io = store.call("inout/loadinout", ioId, null);
            JsonObject share = new JsonObject();
            share.addProperty("shareUrl", io.error != null ? null : "pages/inout/detail?ioId=" + text(io.data.getAsJsonObject(), "ioId") + "&oId=" + text(io.data.getAsJsonObject(), "oId"));
            return envelope(io.error != null ? io : Store.Result.ok(share));
        }
        if (route.equals("share/loadshareurl") && data.isJsonObject()) {
            // another stored record's page in the mini program, by the share type: a sale order (or several: oIds), a book order, a held bill, a settlement
            String type = String.valueOf(text(data.getAsJsonObject(), "shareType"));
            String[] page = Map.of("OrderToMPNew", new String[]{"saleorder", "oId", "pages/order/detail"}, "MulitOrderToMPNew", new String[]{"saleorder", "oId", "pages/order/mulit"},
                    "FairOrder", new String[]{"fairorder", "oId", "pages/fairorder/detail"}, "HangOrderToMPNew", new String[]{"hangorder", "hangId", "pages/hangorder/detail"},
                    "SettlementToMP", new String[]{"settlement/settle", "settlementId", "pages/settlement/detail"}).get(type);
            JsonArray ids = data.getAsJsonObject().has("oIds") && data.getAsJsonObject().get("oIds").isJsonArray() ? data.getAsJsonObject().getAsJsonArray("oIds") : new JsonArray();
            if (data.getAsJsonObject().get("shareId") instanceof JsonPrimitive) {
                ids.add(data.getAsJsonObject().get("shareId"));
            }
            StringBuilder found = new StringBuilder();
            synchronized (store) {
                for (JsonElement id : page == null ? new JsonArray() : ids) {
                    store.records(page[0]).stream().filter(r -> id.getAsString().equals(text(r, page[1]))).findFirst().ifPresent(r -> found.append(found.length() > 0 ? "," : "").append(text(r, page[1])));
                }
            }
            JsonObject share = new JsonObject();
            share.addProperty("shareUrl", page == null ? null : page[2] + "?" + page[1] + "=" + found);
            return envelope(found.length() == 0 ? Store.Result.error("没有找到单据") : Store.Result.ok(share));
        }
        if (route.equals("share/loadshareproductsurl") && data.isJsonObject()) {
            // the chosen goods' page in the mini program (ShareGoodsActivity shares it), of the stored goods among them
            JsonObject share = new JsonObject();
            StringBuilder iIds = new StringBuilder();
            for (JsonElement iId : data.getAsJsonObject().has("iIds") ? data.getAsJsonObject().getAsJsonArray("iIds") : new JsonArray()) {
                store.records("item").stream().filter(i -> iId.getAsString().equals(text(i, "iId"))).forEach(i -> iIds.append(iIds.length() > 0 ? "," : "").append(text(i, "iId")));
            }
            share.addProperty("shareUrl", "pages/item/share?iIds=" + iIds);
            return envelope(iIds.length() == 0 ? Store.Result.error("没有找到商品") : Store.Result.ok(share));
        }
        if (route.equals("miniprogram/confirmapply") && data.isJsonObject()) {
            // an agreed purchaser's request: the customer is kept (a new one, or the one chosen: cusId) and the request leaves the waiting list
            synchronized (store) {
                JsonObject customer = data.getAsJsonObject().deepCopy();
                JsonObject apply = new JsonObject();
                apply.add("autoid", customer.remove("id"));
                Store.Result saved = store.call("customer/save", customer, null);
                return envelope(saved.error != null ? saved : store.call("miniprogram/deleteapply", apply, null));
            }
        }
        if (route.equals("company/setenable") && data.isJsonObject()) {
            // a company switch (商品设置) kept where the app reads it back: 开单显示赠品按钮 in the goods rule, 橱窗视图-商品名称展示 in the business config
            String key = text(data.getAsJsonObject(), "settingKey");
            String[] at = "JhtShowGiftBtn".equals(key) ? new String[]{"setting/setitemdisplayrule", "isShowGiftBtn"}
                    : "ShowWindowSkuName".equals(key) ? new String[]{"setting/setappbusconfig", "showWindowSkuName"} : null;
            if (at != null) {
                JsonObject setting = new JsonObject();
                setting.add(at[1], data.getAsJsonObject().get("defaultValue"));
                store.call(at[0], setting, null);
            }
        }
        if (route.equals("company/setverifyreturnskuqty") && data.isJsonPrimitive()) {
            // 退货数量不允许超过销售数量 (销售设置, a bare true/false), read back in the sale settings and as 退货数量控制's switch (getreturnqtyctrl)
            JsonObject setting = new JsonObject();
            setting.add("isVerifyReturnSkuQty", data);
            setting.add("enabled", data);
            return envelope(store.call("setting/savesalesetting", setting, null));
        }
        if (route.matches("setting/(setcreatepurchasetype|setcompulsioninspection|saveairsearchimagesetting)") && !data.isJsonNull()) {
            // read back in the sale settings: 采购报单's 合并/拆分报单 (a bare type: createPurchaseType), 发货设置's 强制配货验货 (a bare true/false:
            // isCompulsionInspection), 识图搜索's switch and count (airSearchImageSetting)
            JsonObject setting = new JsonObject();
            setting.add(Map.of("setcreatepurchasetype", "createPurchaseType", "setcompulsioninspection", "isCompulsionInspection", "saveairsearchimagesetting", "airSearchImageSetting")
                    .get(route.substring("setting/".length())), data);
            return envelope(store.call("setting/savesalesetting", setting, null));
        }
        if (route.matches("setting/setcanedit(fullsent|partialsent|senting)order") && data.isJsonObject()) {
            // 已发货/部分发货/发货中单据允许修改 (isOpen and its users), kept for its own screen (getcanedit...) and read back in the sale settings (发货设置's rows)
            JsonObject setting = new JsonObject();
            setting.add("isOpenCanEdit" + Map.of("fullsent", "FullSent", "partialsent", "PartialSent", "senting", "Senting").get(route.replaceAll("setting/setcanedit|order$", "")) + "Order",
                    data.getAsJsonObject().get("isOpen"));
            Store.Result saved = store.call(route, data, null);
            if (saved.error == null) {
                store.call("setting/savesalesetting", setting, null);
            }
            return envelope(saved);
        }
        if (route.equals("setting/getfairorderremarktopurchase")) {
            // 订货单备注带入采购单 as setfairorderremarktopurchase keeps it (enabled); off until it is set
            JsonElement enabled = store.call(route, data, null).data.getAsJsonObject().get("enabled");
            return envelope(Store.Result.ok(enabled == null ? new JsonPrimitive(false) : enabled));
        }
        if (route.matches("setting/(setopenordersameskunotmerge|setimgwatermark|savestockshowrule|setsearchinputsetting)") && !data.isJsonNull()) {
            // 商品设置's 同款不合并 and 商品图片水印 (bare true/false) and the stock rule (列表显示库存, 开单时库存显示规则), read back in the goods settings (getskusetting);
            // 继续选款时搜索款号/名称输入框置空 (a bare true/false) in the log-in config (searchInputIsEmpty)
            JsonObject setting = new JsonObject();
            setting.add(Map.of("setopenordersameskunotmerge", "openOrderSameSkuNotMerge", "setimgwatermark", "imgWatermarkSet", "savestockshowrule", "stockShowRule",
                    "setsearchinputsetting", "searchInputIsEmpty").get(route.substring("setting/".length())), data);
            Store.Result saved = store.call(route.endsWith("searchinputsetting") ? "setting/saveapploginconfig" : "setting/saveskusetting", setting, null);
            return envelope(saved.error != null ? saved : Store.Result.ok(data));
        }
        if (route.equals("setting/getstockshowrule")) {
            return envelope(Store.Result.ok(store.call("setting/getskusetting", null, null).data.getAsJsonObject().get("stockShowRule")));
        }
        if (route.equals("setting/getisinoutsettle")) {
            return envelope(Store.Result.ok(inoutSettle()));
        }
        if (route.matches("user/(get|set)jhtchoosecustype")) {
            // 销售单默认客户 (a bare value: "null", "anoner", "keepbefore"), kept as the log-in config's chooseCusType ("" until set), which both answer
            if (route.startsWith("user/set") && data.isJsonPrimitive()) {
                JsonObject setting = new JsonObject();
                setting.add("chooseCusType", data);
                store.call("setting/saveapploginconfig", setting, null);
            }
            return envelope(Store.Result.ok(store.call("setting/getapploginconfig", null, null).data.getAsJsonObject().get("chooseCusType")));
        }
        if (route.matches("setting/(setcustomeralertposorder|setsupplierbillexportsetting)") && data.isJsonObject()) {
            // a part of a settings record saved on its own, read back inside it: the account-period alert (loadcustomersetting),
            // the supplier statement's export content (getpurchaseinoutsetting)
            boolean alert = route.endsWith("alertposorder");
            JsonObject setting = new JsonObject();
            setting.add(alert ? "billAlert" : "supplierBillExport", data);
            if (alert) {
                setting.add("customerBill", data.getAsJsonObject().get("isCalcCustomerBill"));
            }
            Store.Result saved = store.call(alert ? "setting/savecustomersetting" : "setting/savepurchaseinoutsetting", setting, null);
            return envelope(saved.error != null ? saved : Store.Result.ok(data));
        }
        if (route.equals("thirdpayment/merchantusercreate") && data.isJsonObject()) {
            // an application to open online collection waits for review from now; getmerstatus answers it
            JsonObject application = data.getAsJsonObject().deepCopy();
            application.addProperty("created", now());
            application.addProperty("status", "UnderReview");
            application.addProperty("statusText", "审核中");
            return envelope(store.call("thirdpayment/savemerchant", application, null));
        }
        if (route.equals("thirdpayment/uploadmerphotos") && data.isJsonObject()) {
            // the photos of an application not approved yet (未通过, 审核中) sent again: kept on it, and it waits for review again from now
            synchronized (store) {
                java.util.List<JsonObject> applied = store.records("thirdpayment/merchant");
                if (applied.isEmpty() || "已通过".equals(text(applied.get(applied.size() - 1), "statusText"))) {
                    return envelope(Store.Result.error(applied.isEmpty() ? "没有找到入驻申请" : "入驻申请" + text(applied.get(applied.size() - 1), "statusText") + "，无需修改"));
                }
                JsonObject photos = data.getAsJsonObject().deepCopy();
                photos.addProperty("modified", now());
                photos.addProperty("status", "UnderReview");
                photos.addProperty("statusText", "审核中");
                return envelope(store.call("thirdpayment/savemerchant", photos, null));
            }
        }
        if (route.matches("user/(loaduser|setuser)(return)?checkouttype")) {
            return envelope(checkoutTypes(route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject()));
        }
        if (route.matches("user/(getbrands|savebindbrands)") && data.isJsonObject()) {
            // 绑定品牌: the company's brands (item/brand), each bound (isBind) where the member's last save (kind user/bindbrand: userId, brands) named it
            String userId = text(data.getAsJsonObject(), "userId");
            java.util.List<JsonObject> saved = store.records("user/bindbrand");
            if (route.endsWith("savebindbrands")) {
                saved.removeIf(b -> Objects.equals(text(b, "userId"), userId));
                saved.add(data.getAsJsonObject().deepCopy());
                return envelope(Store.Result.ok(new JsonPrimitive("设置成功")));
            }
            JsonArray bound = saved.stream().filter(b -> Objects.equals(text(b, "userId"), userId) && b.get("brands") instanceof JsonArray).map(b -> b.getAsJsonArray("brands")).findFirst().orElse(new JsonArray());
            JsonArray brands = new JsonArray();
            for (JsonObject b : store.records("item/brand")) {
                JsonObject brand = new JsonObject();
                brand.add("brand", b.get("brand"));
                brand.addProperty("isBind", bound.contains(b.get("brand")));
                brands.add(brand);
            }
            return envelope(Store.Result.ok(brands));
        }
        if (route.equals("user/getpayment")) {
            // the company's payments, and the customer's balance (余额支付, an item of user/companypayment) that the clearing dialogs offer
            Store.Result payments = store.call(route, data, request.get("page"));
            for (JsonObject company : store.records("user/companypayment")) {
                for (JsonElement p : company.get("items") instanceof JsonArray ? company.getAsJsonArray("items") : new JsonArray()) {
                    if ("余额支付".equals(text(p.getAsJsonObject(), "payment"))) {
                        payments.data.getAsJsonArray().add(p.deepCopy());
                    }
                }
            }
            return envelope(payments);
        }
        if (route.equals("user/delpayment") && data.isJsonObject()) {
            // the company's payments named by their key (the kind's id): one (key) or several (keys, 批量删除)
            JsonArray keys = data.getAsJsonObject().get("keys") instanceof JsonArray ? data.getAsJsonObject().getAsJsonArray("keys").deepCopy() : new JsonArray();
            if (data.getAsJsonObject().get("key") instanceof JsonPrimitive) {
                keys.add(data.getAsJsonObject().get("key"));
            }
            Store.Result deleted = Store.Result.error("没有找到记录");
            synchronized (store) {
                for (int i = 0; i < keys.size() && (i == 0 || deleted.error == null); i++) {
                    deleted = store.call(route, keys.get(i), null);
                }
            }
            return envelope(deleted);
        }
        if (route.equals("user/loadcompanypayment")) {
            // the company's payments, those of one payment together (a 微信 added later under the other 微信 ones), in the order their payments first come
            Store.Result payments = store.call(route, data, request.get("page"));
            java.util.List<JsonElement> sorted = new java.util.ArrayList<>();
            payments.data.getAsJsonArray().forEach(sorted::add);
            java.util.List<String> first = sorted.stream().map(p -> text(p.getAsJsonObject(), "payment")).distinct().collect(java.util.stream.Collectors.toList());
            sorted.sort(java.util.Comparator.comparingInt(p -> first.indexOf(text(p.getAsJsonObject(), "payment"))));
            JsonArray answer = new JsonArray();
            sorted.forEach(answer::add);
            return envelope(Store.Result.ok(answer));
        }
        if (route.equals("setting/savedefaultshoid") && data.isJsonPrimitive()) {
            // 默认店铺: the shop sent is the only default one ("0": none)
            String shopId = data.getAsString();
            store.records("shop").forEach(shop -> shop.addProperty("isDefault", shopId.equals(text(shop, "shopId"))));
            return envelope(Store.Result.ok(data));
        }
        if (route.equals("user/getshoppayaccounts")) {
            // the shops, each with the collection accounts bound to it (saveshoppayaccount), as 收款账号绑定 lists them
            JsonArray shops = new JsonArray();
            synchronized (store) {
                for (JsonObject shop : store.records("shop")) {
                    JsonObject s = new JsonObject();
                    for (String k : new String[]{"shopId", "shopName", "shopSite", "shopType"}) {
                        s.add(k, shop.get(k));
                    }
                    s.add("coId", company().get("coId"));
                    JsonArray accounts = new JsonArray();
                    store.records("user/shoppayaccount").stream().filter(a -> Objects.equals(text(a, "shopId"), text(shop, "shopId"))).forEach(a -> accounts.add(a.deepCopy()));
                    s.add("accounts", accounts);
                    shops.add(s);
                }
            }
            return envelope(Store.Result.ok(shops));
        }
        if (route.matches("user/(bindpayment|getcompanypayment)")) {
            return envelope(boundPayments(route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject()));
        }
        if (route.matches("warehouse/(bindwarehouse|getwarehouses)") && data.isJsonObject()) {
            // 绑定仓库: a member's bound warehouses and default (kind warehouse/bind: uId, wmsCoIds, defaultWmsCoId), which the warehouses read for that member answer (isBind, isDefault)
            JsonObject asked = data.getAsJsonObject();
            java.util.List<JsonObject> binds = store.records("warehouse/bind");
            if (route.endsWith("bindwarehouse")) {
                binds.removeIf(b -> Objects.equals(text(b, "uId"), text(asked, "uId")));
                binds.add(asked.deepCopy());
                return envelope(Store.Result.ok(new JsonPrimitive(true)));
            }
            JsonArray warehouses = store.call(route, data, request.get("page")).data.getAsJsonArray().deepCopy();
            JsonObject bind = binds.stream().filter(b -> Objects.equals(text(b, "uId"), text(asked, "userId")) && b.get("wmsCoIds") instanceof JsonArray).findFirst().orElse(null);
            for (JsonElement w : bind == null ? new JsonArray() : warehouses) {
                w.getAsJsonObject().addProperty("isBind", bind.getAsJsonArray("wmsCoIds").contains(w.getAsJsonObject().get("wmsCoId")));
                w.getAsJsonObject().addProperty("isDefault", Objects.equals(text(w.getAsJsonObject(), "wmsCoId"), text(bind, "defaultWmsCoId")));
            }
            return envelope(Store.Result.ok(warehouses));
        }
        if (route.equals("user/getmsg")) {
            // the stored messages newer than the request's beginDate (the newest time the app holds): a pull brings each once
            String begin = data.isJsonObject() ? text(data.getAsJsonObject(), "beginDate") : null;
            JsonObject answer = new JsonObject();
            answer.add("msg", new JsonArray());
            for (JsonElement m : store.call(route, data, null).data.getAsJsonObject().getAsJsonArray("msg")) {
                if (begin == null || begin.isEmpty() || text(m.getAsJsonObject(), "time").compareTo(begin) > 0) {
                    answer.getAsJsonArray("msg").add(m);
                }
            }
            return envelope(Store.Result.ok(answer));
        }
        if (route.matches("setting/(getcustomerbill|setcustomerbill)")) {
            // the 账期管理 switch, kept in the customer settings (customerBill, which 账期管理's setcustomeralertposorder sets too), which both answer as a bare flag
            if (route.endsWith("setcustomerbill") && data.isJsonObject()) {
                JsonObject setting = new JsonObject();
                setting.add("customerBill", data.getAsJsonObject().get("isCalcCustomerBill"));
                store.call("setting/savecustomersetting", setting, null);
            }
            JsonElement on = store.call("setting/loadcustomersetting", null, null).data.getAsJsonObject().get("customerBill");
            return envelope(Store.Result.ok(new JsonPrimitive(on != null && on.getAsBoolean())));
        }
        if (route.equals("setting/getsalesetting")) {
            // the sale settings with the parts kept on their own: 开单's switches (openOrderCompanyConfig, which 箱规设置's boxMode is one of), the checkout rule (checkoutRuleModel: savecheckoutrule, 配发货改码),
            // 选款模式设置 (openOrderSelectSkuType as key and text, showCusSkuCode: setopenorderselectskuconfig) and 开单销售价格管控's switch (salePriceCtrl: savesalepricectrl)
            Store.Result sale = store.call(route, data, null);
            sale.data.getAsJsonObject().add("openOrderCompanyConfig", store.call("setting/getopenordercompanyconfig", null, null).data);
            sale.data.getAsJsonObject().add("checkoutRuleModel", store.call("setting/getcheckoutrule", null, null).data);
            JsonObject select = store.call("setting/getopenorderselectskuconfig", null, null).data.getAsJsonObject();
            if (text(select, "skuType") != null) {
                JsonObject type = new JsonObject();
                type.addProperty("key", text(select, "skuType"));
                type.addProperty("value", "SKU".equals(text(select, "skuType")) ? "按SKU" : "按款");
                sale.data.getAsJsonObject().add("openOrderSelectSkuType", type);
                sale.data.getAsJsonObject().add("showCusSkuCode", select.get("showCusSkuCode"));
            }
            sale.data.getAsJsonObject().add("salePriceCtrl", store.call("setting/getsalepricectrl", null, null).data.getAsJsonObject().get("enabled"));
            return envelope(sale);
        }
        if (route.equals("setting/setboxmodesetting") && data.isJsonObject()) {
            // 箱规设置: its switch read back in the sale settings (enabledBoxMode), its mode (箱/包) in 开单's switches (boxMode)
            JsonObject sale = new JsonObject();
            sale.add("enabledBoxMode", data.getAsJsonObject().get("enabledBoxMode"));
            JsonObject config = new JsonObject();
            config.add("boxMode", data.getAsJsonObject().get("boxMode"));
            store.call("setting/savesalesetting", sale, null);
            return envelope(store.call("setting/saveopenordercompanyconfig", config, null));
        }
        if (route.matches("setting/set(self|purchase)ordershop") && data.isJsonObject()) {
            // 店铺设置 (自助下单, 采购推单): the shop chosen (none: ""), read back in the sale settings (selfOrderShop, purchaseOrderShop) with its name
            String shopId = Objects.toString(text(data.getAsJsonObject(), "shopId"), "");
            JsonObject shop = new JsonObject();
            shop.addProperty("shopId", shopId);
            shop.addProperty("shopName", store.records("shop").stream().filter(s -> shopId.equals(text(s, "shopId"))).map(s -> text(s, "shopName")).findFirst().orElse(""));
            JsonObject sale = new JsonObject();
            sale.add(route.contains("self") ? "selfOrderShop" : "purchaseOrderShop", shop);
            return envelope(store.call("setting/savesalesetting", sale, null));
        }
        if (route.matches("setting/(savepurchasewxmsgsettings|savecusrequiredfields)") && data.isJsonObject()) {
            // 客户消息通知设置 (itemSettings; its master switch also the customer settings' customerMsg), 客户必填项 (the customer settings' verifyFields):
            // each entry's switch (value) as sent by its key
            synchronized (store) {
                JsonObject kept = store.records(route.contains("wxmsg") ? "setting/purchasewxmsgsetting" : "setting/customersetting").get(0);
                switched(kept.getAsJsonArray(route.contains("wxmsg") ? "itemSettings" : "verifyFields"), data.getAsJsonObject());
                if (route.contains("wxmsg") && data.getAsJsonObject().has("customerMsg")) {
                    JsonObject setting = new JsonObject();
                    setting.add("customerMsg", data.getAsJsonObject().get("customerMsg"));
                    store.call("setting/savecustomersetting", setting, null);
                }
            }
            return envelope(Store.Result.ok(new JsonPrimitive(true)));
        }
        if (route.equals("setting/savesalepricectrl") && data.isJsonObject()) {
            // 开单销售价格管控: the mode sent by its key, kept as the one of the modes offered (canSetPriceModes) that the screen shows
            for (JsonElement mode : store.call("setting/getsalepricectrl", null, null).data.getAsJsonObject().getAsJsonArray("canSetPriceModes")) {
                if (Objects.equals(text(mode.getAsJsonObject(), "key"), text(data.getAsJsonObject(), "priceMode"))) {
                    data.getAsJsonObject().add("priceMode", mode);
                }
            }
        }
        if (route.equals("customerlevel/savemaxar") && data.isJsonArray()) {
            // each level's maximum debt, kept on the level (getcustomerlevels reads it back)
            data.getAsJsonArray().forEach(level -> store.call("customerlevel/savecustomerlevel", level, null));
            return envelope(Store.Result.ok(new JsonPrimitive(true)));
        }
        if (route.equals("customer/save") && data.isJsonObject() && text(data.getAsJsonObject(), "created") == null) {
            // a new customer's created time, which the phone's customer table needs to keep the customer
            data.getAsJsonObject().addProperty("created", now());
        }
        if (route.equals("customer/save") && data.isJsonObject() && text(data.getAsJsonObject(), "cusId") == null && text(data.getAsJsonObject(), "level") == null) {
            // a new customer saved without a level (新人福利's sheet) is at the default level (客户设置), as the add form sends it
            data.getAsJsonObject().add("level", store.call("setting/loadcustomersetting", null, null).data.getAsJsonObject().get("defaultLevel"));
        }
        if (route.equals("customer/scanaddcustomer") && data.isJsonObject()) {
            // a purchaser added by its scanned code is a customer in use, whatever its scanned model says
            data.getAsJsonObject().addProperty("enabled", "true");
        }
        if (route.equals("customer/modifycustomerbyfield") && data.isJsonObject() && data.getAsJsonObject().get("labels") instanceof JsonArray) {
            // the labels chosen, sent by name, kept as the customer's labels (客户标签) the lists and detail read
            JsonArray labels = new JsonArray();
            for (JsonElement name : data.getAsJsonObject().getAsJsonArray("labels")) {
                JsonObject label = new JsonObject();
                label.add("label", name);
                labels.add(store.records("customer/customerlabel").stream().filter(l -> name.getAsString().equals(text(l, "label"))).findFirst().orElse(label));
            }
            data.getAsJsonObject().add("labels", labels);
        }
        if (route.matches("orderlabel/(save|remove)customorderlabels|fairorderlabel/(add|delete)labels") && data.isJsonObject()) {
            // 订单标签 / 订货单标签: the names sent (for sale orders one ", "-joined text, for book orders a list) each added once, with a labelId, or taken off; the answer is the labels kept
            boolean add = route.matches(".*/(save|add).*");
            String kind = route.startsWith("fairorderlabel/") ? "fairorderlabel" : "orderlabel";
            JsonElement sent = data.getAsJsonObject().get("labels");
            java.util.List<String> names = new java.util.ArrayList<>();
            for (JsonElement name : sent instanceof JsonArray ? sent.getAsJsonArray() : new JsonArray()) {
                names.add(name.getAsString());
            }
            names.addAll(java.util.List.of(sent instanceof JsonPrimitive ? sent.getAsString().split(",") : new String[0]));
            synchronized (store) {
                for (String n : names) {
                    String name = n.trim();
                    boolean held = store.records(kind).removeIf(l -> name.equals(text(l, "labelName")) && !add) || store.records(kind).stream().anyMatch(l -> name.equals(text(l, "labelName")));
                    if (add && !held && !name.isEmpty()) {
                        JsonObject label = new JsonObject();
                        label.addProperty("labelName", name);
                        store.call(route, label, null);
                    }
                }
                return envelope(Store.Result.ok(gson.toJsonTree(store.records(kind))));
            }
        }
        if (route.equals("customer/getcustomerlabelsv2") && data.isJsonObject() && !Objects.toString(text(data.getAsJsonObject(), "uId"), "").isEmpty()) {
            // a member's labels (绑定客户标签): those saveusercustomerlabels bound to the member (its ids) ticked (isBind), the others not
            String uId = text(data.getAsJsonObject(), "uId");
            Store.Result labels = store.call(route, data, request.get("page"));
            JsonArray bound = store.records("customer/usercustomerlabel").stream().filter(b -> uId.equals(text(b, "uId")) && b.get("ids") instanceof JsonArray)
                    .map(b -> b.getAsJsonArray("ids")).findFirst().orElse(new JsonArray());
            for (JsonElement l : labels.error == null ? labels.data.getAsJsonObject().getAsJsonArray("labels") : new JsonArray()) {
                l.getAsJsonObject().addProperty("isBind", bound.contains(l.getAsJsonObject().get("id")));
            }
            return envelope(labels);
        }
        if (route.equals("customer/batchsetcustomerebilltype") && data.isJsonObject()) {
            // a customer's account period, kept on the customer for getcustomerebillsettings, named as 账期设置 names its kinds
            String type = text(data.getAsJsonObject(), "billType");
            data.getAsJsonObject().addProperty("billTypeText", "FixedDay".equals(type) ? "固定账期" : "RegularCycle".equals(type) ? "循环账期" : "无账期");
        }
        if (route.matches("customer/(save|modifycustomerbyfield)") && data.isJsonObject() && text(data.getAsJsonObject(), "lcId") != null) {
            // the default logistics chosen by its id (lcId), kept with its name (logisticsCompany), which the customer's detail shows (cleared: none)
            String lcId = text(data.getAsJsonObject(), "lcId");
            data.getAsJsonObject().addProperty("logisticsCompany", store.records("logisticscompany/logisticscompany").stream()
                    .filter(l -> lcId.equals(text(l, "lcId"))).map(l -> text(l, "logisticsCompany")).findFirst().orElse(""));
        }
        if (route.matches("customer/(save|modifycustomerbyfield)") && data.isJsonObject()) {
            // each new customer and each change of one kept in its log (客户日志, customer/loadcuslogs): what was done, by the user, now
            synchronized (store) {
                JsonObject c = data.getAsJsonObject();
                String cusId = text(c, "cusId");
                boolean fresh = cusId == null || customer(cusId) == null;
                Store.Result saved = store.call(route, c, null);
                if (saved.error == null) {
                    String field = Objects.toString(text(c, "modifyField"), "");
                    JsonObject step = new JsonObject();
                    step.addProperty("cusId", fresh ? saved.data.getAsString() : cusId);
                    step.addProperty("name", fresh ? "新增客户" : field.equals("LcId") ? "修改默认物流" : field.equals("Remark") ? "修改备注" : field.equals("Labels") ? "修改客户标签" : "修改客户资料");
                    step.addProperty("remark", field.equals("LcId") ? text(c, "logisticsCompany") : field.equals("Remark") ? text(c, "remark")
                            : field.equals("Labels") && c.get("labels") instanceof JsonArray ? String.join("，", java.util.stream.StreamSupport.stream(c.getAsJsonArray("labels").spliterator(), false).map(l -> text(l.getAsJsonObject(), "label")).toArray(String[]::new))
                            : text(customer(fresh ? saved.data.getAsString() : cusId), "cusName"));
                    step.add("creatorName", seed.getAsJsonObject("user").get("name"));
                    step.addProperty("created", now());
                    store.records("customer/cuslog").add(step);
                }
                return envelope(saved);
            }
        }
        if (route.equals("customer/getpagecustomers")) {
            // 上次交易 (lastTradeDate): the date of the customer's newest sale order; 进销存视角清账's 欠款 (calcIoAr): what its sent outbound documents
            // still wait for, its 发货单's 待收 (getinoutsettles); the totals over those answered, by the mode's 欠款 (calcIoAr, else calcAr): 总待收
            // (arAmount) and how many owe or are owed (oweMeCount); all on copies of the customers, not kept with them
            Store.Result list = store.call(route, data, request.get("page"));
            JsonArray datas = list.error == null ? list.data.getAsJsonObject().getAsJsonArray("datas").deepCopy() : new JsonArray();
            boolean io = inoutSettle().getAsBoolean();
            BigDecimal total = BigDecimal.ZERO;
            int owing = 0;
            for (JsonElement c : datas) {
                JsonObject ask = new JsonObject(), of = new JsonObject();
                of.add("cusId", c.getAsJsonObject().get("cusId"));
                ask.add("data", of);
                c.getAsJsonObject().add("calcIoAr", gateway(exchange, "settlement/getinoutsettles", ask).getAsJsonObject("data").get("totalWaitAmount"));
                BigDecimal ar = number(text(c.getAsJsonObject(), io ? "calcIoAr" : "calcAr"));
                total = total.add(ar);
                owing += ar.signum() != 0 ? 1 : 0;
                for (JsonObject order : store.records("saleorder")) {
                    String date = text(order, "orderDate");
                    if (Objects.equals(text(order, "cusId"), text(c.getAsJsonObject(), "cusId")) && date != null && date.length() >= 10
                            && date.compareTo(Objects.toString(text(c.getAsJsonObject(), "lastTradeDate"), "")) > 0) {
                        c.getAsJsonObject().addProperty("lastTradeDate", date);
                    }
                }
            }
            if (list.error == null) {
                list.data.getAsJsonObject().add("datas", datas);
                list.data.getAsJsonObject().addProperty("arAmount", total);
                list.data.getAsJsonObject().addProperty("oweMeCount", owing);
            }
            return envelope(list);
        }
        if (route.equals("customerreceiver/parsereceiveraddress") && data.isJsonObject()) {
            // 粘贴地址智能识别: the pasted text's mobile, name and address (province, city, district and the rest)
            JsonObject parsed = new JsonObject();
            for (String part : Objects.toString(text(data.getAsJsonObject(), "address"), "").split("[\\s,，]+")) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+?(?:省|自治区))?(.+?市)?(.+?[区县市])?(.*)").matcher(part);
                if (part.matches("1\\d{10}")) {
                    parsed.addProperty("mobile", part);
                } else if (part.length() <= 4 && !part.matches(".*[省市区县路街号\\d].*")) {
                    parsed.addProperty("contact", part);
                } else if (m.matches() && !part.isEmpty()) {
                    String[] keys = {"state", "city", "district", "address"};
                    for (int i = 0; i < keys.length; i++) {
                        parsed.addProperty(keys[i], Objects.toString(m.group(i + 1), ""));
                    }
                }
            }
            return envelope(Store.Result.ok(parsed));
        }
        if (route.equals("customerreceiver/save") && data.isJsonObject() && "true".equals(text(data.getAsJsonObject(), "isDefault"))) {
            // 设为默认: the customer's other addresses are no longer its default
            JsonObject address = data.getAsJsonObject();
            store.records("customerreceiver").stream().filter(r -> Objects.equals(text(r, "cusId"), text(address, "cusId")) && !Objects.equals(text(r, "id"), text(address, "id")))
                    .forEach(r -> r.addProperty("isDefault", false));
        }
        if (route.equals("customer/getcususerstate")) {
            // the edition's customer limit (company.limitCusCount) against the customers kept
            int count = store.records("customer").size();
            int limit = company().get("limitCusCount").getAsInt();
            JsonObject state = new JsonObject();
            state.addProperty("setCusCount", limit);
            state.addProperty("cusCount", count);
            state.addProperty("enabledCusCount", Math.max(0, limit - count));
            state.addProperty("limitCusCount", limit);
            state.addProperty("isMoreThan", count >= limit);
            return envelope(Store.Result.ok(state));
        }
        if (route.equals("saleorder/calccheckout") || route.equals("fairorder/calccheckout") || route.equals("saleorder/calcpayamount")) {
            // calcpayamount: the figures again once the pays dialog has cancelled some of the pays (isDel)
            JsonObject order = checkout(data.isJsonObject() ? data.getAsJsonObject().deepCopy() : new JsonObject());
            seat(order);
            // the customer's debt and balance before this order, and the debt it may run to
            JsonObject customer = customer(text(order, "cusId"));
            order.addProperty("preAr", money(number(customer == null ? null : text(customer, "ar"))));
            order.addProperty("preFund", money(number(customer == null ? null : text(customer, "amount"))));
            if (customer != null && customer.has("maxAr") && !order.has("maxAr")) {
                order.add("maxAr", customer.get("maxAr"));
            }
            return envelope(Store.Result.ok(order));
        }
        if (route.matches("fee/(savefee|modify(creating|confirmed|approved|removed)|getsummarypage)")) {
            return envelope(fee(route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject(), request.get("page")));
        }
        if (route.equals("customerfund/cancelerechargewithdrawal") && data.isJsonObject()) {
            // 作废 a recharge or withdrawal (payId): the record is 已作废 and its amount comes off the customer's balance again (a withdrawal's, below 0, goes back on),
            // which its 账户余额 then shows; not when the balance no longer holds what a recharge put on it
            synchronized (store) {
                String payId = text(data.getAsJsonObject(), "payId");
                JsonObject change = store.records("customerfund/purchaserbalance").stream().filter(c -> Objects.equals(text(c, "payId"), payId)).findFirst().orElse(null);
                JsonObject customer = change == null ? null : customer(text(change, "cusId"));
                if (change == null || customer == null || "Cancelled".equals(text(change, "status"))) {
                    return envelope(Store.Result.error(change == null || customer == null ? "没有找到该记录" : "该记录已作废"));
                }
                BigDecimal balance = number(text(customer, "amount")).subtract(number(text(change, "amount")));
                if (balance.signum() < 0) {
                    return envelope(Store.Result.error("余额不足，当前余额" + money(number(text(customer, "amount")))));
                }
                customer.addProperty("amount", money(balance));
                change.addProperty("status", "Cancelled");
                change.addProperty("statusText", "已作废");
                change.addProperty("balance", money(balance));
                change.addProperty("totalBalance", money(balance));
                return envelope(Store.Result.ok(new JsonPrimitive(true)));
            }
        }
        if (route.matches("customerfund/(recharge|withdrawal|getfund)|supplier/(rechargewithresult|getsupplierfund)")) {
            return envelope(fund(route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject()));
        }
        if (route.equals("settlement/getordersettlelist")) {
            // the customer's rows: those kept as settlement rows and its sale orders (what each still owes), narrowed by the tab's 筛选:
            // payStatus (Settled: nothing, WaitPay: more than 0, ReturnPay: less than 0 still to pay), status (Sent: 已发货, Delivering: not yet),
            // the shops (shopIds) and the order dates (beginDate to endDate), then paged as the app asks;
            // the header's totals over all of them: what is still to collect (待收, 待付), and the customer's own debt (欠款: its ar, what its credit limit counts) and balance
            JsonObject all = new JsonObject();
            all.addProperty("pageSize", Integer.MAX_VALUE);
            Store.Result list = store.call(route, data, all);
            JsonObject q = data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
            if (list.error == null) {
                JsonObject totals = list.data.getAsJsonObject();
                JsonArray rows = totals.getAsJsonArray("datas");
                for (JsonObject o : store.records("saleorder")) {
                    JsonObject f = checkout(o.deepCopy());
                    if (!"Cancelled".equals(text(o, "status")) && Objects.equals(text(o, "cusId"), text(q, "cusId")) && chosen(q, "shopIds", text(o, "shopId"))) {
                        JsonObject row = new JsonObject();
                        for (String[] k : new String[][]{{"oId", "oId"}, {"cusId", "cusId"}, {"orderDate", "orderDate"}, {"payAmount", "amount"}, {"paidAmount", "paidAmount"},
                                {"waitAmount", "waitPayAmount"}, {"saleQty", "saleQty"}, {"returnQty", "returnQty"}}) {
                            row.add(k[0], f.get(k[1]));
                        }
                        row.addProperty("status", Objects.toString(text(f, "statusText"), "未发货"));
                        row.addProperty("payStatus", number(text(f, "paidAmount")).signum() > 0 ? "PartPaid" : "WaitPay");
                        row.addProperty("qtyText", number(text(f, "saleQty")).subtract(number(text(f, "returnQty"))).toPlainString() + "件");
                        rows.add(row);
                    }
                }
                JsonArray shown = new JsonArray();
                BigDecimal wait = BigDecimal.ZERO;
                for (JsonElement e : rows) {
                    BigDecimal w = number(text(e.getAsJsonObject(), "waitAmount"));
                    String day = Objects.toString(text(e.getAsJsonObject(), "orderDate"), "");
                    day = day.substring(0, Math.min(10, day.length()));
                    if (chosen(q, "payStatus", w.signum() == 0 ? "Settled" : w.signum() > 0 ? "WaitPay" : "ReturnPay")
                            && chosen(q, "status", "已发货".equals(text(e.getAsJsonObject(), "status")) ? "Sent" : "Delivering")
                            && day.compareTo(Objects.toString(text(q, "beginDate"), "")) >= 0 && (text(q, "endDate") == null || text(q, "endDate").isEmpty() || day.compareTo(text(q, "endDate")) <= 0)) {
                        shown.add(e);
                        wait = wait.add(w);
                    }
                }
                JsonObject p = request.get("page") != null && request.get("page").isJsonObject() ? request.getAsJsonObject("page") : new JsonObject();
                int current = Math.max(1, number(text(p, "current")).intValue());
                int size = number(text(p, "pageSize")).intValue() > 0 ? number(text(p, "pageSize")).intValue() : Math.max(1, shown.size());
                JsonArray page = new JsonArray();
                for (int i = (current - 1) * size; i < Math.min(shown.size(), current * size); i++) {
                    page.add(shown.get(i));
                }
                totals.add("datas", page);
                totals.addProperty("waitAmount", money(wait));
                list.page.addProperty("count", shown.size());
                list.page.addProperty("current", current);
                list.page.addProperty("index", current);
                list.page.addProperty("pageSize", size);
                list.page.addProperty("pages", (shown.size() + size - 1) / size);
                for (String key : new String[]{"unSettleAr", "totalWaitAmount"}) {
                    totals.add(key, totals.get("waitAmount"));
                }
                JsonObject customer = customer(data.isJsonObject() ? text(data.getAsJsonObject(), "cusId") : null);
                for (String key : new String[]{"amount", "ar"}) {
                    totals.addProperty(key, money(number(customer == null ? null : text(customer, key))));
                }
            }
            return envelope(list);
        }
        if (route.equals("settlement/getinoutsettles") && data.isJsonObject()) {
            // 进销存视角清账's 发货单: the customer's sent outbound documents (saleout, Confirmed), newest first, each with what its sale order still waits for, its latest
            // documents taking it first (what is paid settles the earliest; a return's below 0), narrowed by the tab's 筛选 (payArStatuss: PayOff nothing, PayAr more than 0,
            // PayAp less than 0 still to pay; shopIds: its order's shop) and dates (beginDate to endDate, by ioDate), then paged as the app asks;
            // the header, as getordersettlelist's: 待收 (totalWaitAmount) over them, the customer's 欠款 (ar) and 账户余额 (balance: its amount)
            JsonObject q = data.getAsJsonObject();
            java.util.List<JsonObject> docs = new java.util.ArrayList<>(store.records("saleout"));
            docs.removeIf(io -> !"Confirmed".equals(text(io, "status")) || !Objects.equals(text(io, "cusId"), text(q, "cusId")));
            docs.sort(java.util.Comparator.comparing((JsonObject io) -> Objects.toString(text(io, "ioDate"), "")).reversed());
            JsonArray shown = new JsonArray();
            BigDecimal wait = BigDecimal.ZERO;
            for (JsonObject io : docs) {
                JsonObject order = store.records("saleorder").stream().filter(o -> Objects.equals(text(o, "oId"), text(io, "oId"))).findFirst().orElse(null);
                BigDecimal amount = number(text(io, "payAmount")), w = waiting(io, day -> false);
                String day = Objects.toString(text(io, "ioDate"), "");
                day = day.substring(0, Math.min(10, day.length()));
                if (chosen(q, "payArStatuss", w.signum() == 0 ? "PayOff" : w.signum() > 0 ? "PayAr" : "PayAp") && chosen(q, "shopIds", order == null ? null : text(order, "shopId"))
                        && day.compareTo(Objects.toString(text(q, "beginDate"), "")) >= 0 && (text(q, "endDate") == null || text(q, "endDate").isEmpty() || day.compareTo(text(q, "endDate")) <= 0)) {
                    JsonObject row = new JsonObject();
                    for (String k : new String[]{"ioId", "oId", "type", "payAmount", "creatorName", "remark"}) {
                        row.add(k, io.get(k));
                    }
                    row.add("ioDateText", io.get("ioDate"));
                    row.addProperty("paidAmount", money(amount.subtract(w)));
                    row.addProperty("waitAmount", money(w));
                    shown.add(row);
                    wait = wait.add(w);
                }
            }
            JsonObject totals = new JsonObject(), customer = customer(text(q, "cusId"));
            totals.add("inouts", paged(shown, request.get("page")));
            totals.addProperty("totalWaitAmount", money(wait));
            totals.addProperty("ar", money(number(customer == null ? null : text(customer, "ar"))));
            totals.addProperty("balance", money(number(customer == null ? null : text(customer, "amount"))));
            JsonObject answer = envelope(Store.Result.ok(totals));
            answer.add("page", pageOf(shown.size(), request.get("page")));
            return answer;
        }
        if ((route.equals("fairorder/posfairorder") || route.equals("fairorder/modifyfairorder") || route.matches("saleorder/posorder(byfairorder)?")) && data.isJsonObject()) {
            // a book order, or a sale order, is kept with the figures its checkout works out (what is paid of it), dated now when the app sends no date (its pays too), made by the user
            data = checkout(named(data.getAsJsonObject().deepCopy()));
            if (text(data.getAsJsonObject(), "orderDate") == null || text(data.getAsJsonObject(), "orderDate").isEmpty()) {
                data.getAsJsonObject().addProperty("orderDate", now());
            }
            for (JsonElement pay : data.getAsJsonObject().get("pays") instanceof JsonArray ? data.getAsJsonObject().getAsJsonArray("pays") : new JsonArray()) {
                if (text(pay.getAsJsonObject(), "payDate") == null || text(pay.getAsJsonObject(), "payDate").isEmpty()) {
                    pay.getAsJsonObject().addProperty("payDate", now());
                }
            }
            if (text(data.getAsJsonObject(), "creatorName") == null) {
                data.getAsJsonObject().addProperty("creatorName", seed.getAsJsonObject("user").get("name").getAsString());
            }
            seat(data.getAsJsonObject());
            if (route.startsWith("fairorder/")) {
                // a book order's pieces (totalQty), total (payAmount) and what is left to bill (diffQty) of each line and of all, from the lines saved:
                // a line's qty less what sale orders placed from it took (its qty less diffQty before the change); a new one is 未发货
                JsonObject book = data.getAsJsonObject();
                JsonObject old = store.records("fairorder").stream().filter(b -> Objects.equals(text(b, "oId"), text(book, "oId"))).findFirst().orElse(null);
                Map<String, BigDecimal> billed = new LinkedHashMap<>();
                for (JsonElement l : old != null && old.get("items") instanceof JsonArray ? old.getAsJsonArray("items") : new JsonArray()) {
                    billed.merge(String.valueOf(text(l.getAsJsonObject(), "skuId")), number(text(l.getAsJsonObject(), "qty")).subtract(number(text(l.getAsJsonObject(), "diffQty"))), BigDecimal::add);
                }
                BigDecimal total = BigDecimal.ZERO;
                for (JsonElement l : book.get("items") instanceof JsonArray ? book.getAsJsonArray("items") : new JsonArray()) {
                    BigDecimal qty = number(text(l.getAsJsonObject(), "qty"));
                    total = total.add(qty);
                    l.getAsJsonObject().addProperty("diffQty", qty.subtract(billed.getOrDefault(String.valueOf(text(l.getAsJsonObject(), "skuId")), BigDecimal.ZERO)).toPlainString());
                }
                book.addProperty("totalQty", total.toPlainString());
                book.addProperty("totalOrderQty", old == null ? "0" : Objects.toString(text(old, "totalOrderQty"), "0"));
                book.addProperty("diffQty", total.subtract(number(text(book, "totalOrderQty"))).toPlainString());
                book.add("payAmount", book.get("amount"));
                // made (a new or copied one) and last changed (修改) now, as the seed's orders are dated
                book.addProperty("created", old == null ? now() : text(old, "created"));
                book.addProperty("modified", now());
                if (old == null) {
                    book.addProperty("status", "NotSend");
                    book.addProperty("statusText", "未发货");
                }
            }
            if (route.contains("/pos")) {
                act(data.getAsJsonObject(), "开单", null);
                // a held bill resumed and billed (the hangId the app sends) leaves the held list
                String hangId = text(data.getAsJsonObject(), "hangId");
                store.records("hangorder").removeIf(h -> hangId != null && hangId.equals(text(h, "hangId")));
            }
            if (route.startsWith("saleorder/posorder")) {
                // placed, it waits to be sent (Delivering, as the app's lists of orders to send ask for it) until shipped, whatever status the app sends (from a book order, the book order's NotSend)
                data.getAsJsonObject().addProperty("status", "Delivering");
                // the labels the app sends (none: "", as the seed's orders), by which 单据's 类型 (采购推单, 代客下单 ...) narrows the orders; placed from a book order, 订货开单 among them
                String labels = Objects.toString(text(data.getAsJsonObject(), "labels"), "");
                data.getAsJsonObject().addProperty("labels", route.endsWith("byfairorder") ? (labels.isEmpty() ? "" : labels + ",") + "订货开单" : labels);
            }
            if (route.equals("saleorder/posorder")) {
                // what the sale leaves to pay (欠款开单) is owed by its customer; what it pays from the balance (余额支付) comes off the balance
                owe(text(data.getAsJsonObject(), "cusId"), number(text(data.getAsJsonObject(), "waitPayAmount")));
                spend(text(data.getAsJsonObject(), "cusId"), data.getAsJsonObject().get("pays"), "订单支付", null);
                // each line its own number (oiId), by which a part shipment names it
                JsonArray lines = data.getAsJsonObject().has("items") && data.getAsJsonObject().get("items").isJsonArray() ? data.getAsJsonObject().getAsJsonArray("items") : new JsonArray();
                for (int i = 0; i < lines.size(); i++) {
                    if (text(lines.get(i).getAsJsonObject(), "oiId") == null) {
                        lines.get(i).getAsJsonObject().addProperty("oiId", text(data.getAsJsonObject(), "soId") + "-" + (i + 1));
                    }
                }
            }
        }
        if (route.equals("saleorder/posorderbyfairorder")) {
            // the order placed from a book order is a sale order too: its detail reads it as one
            synchronized (store) {
                Store.Result placed = store.call(route, data, null);
                if (placed.error == null) {
                    store.records("saleorder").add(placed.data.getAsJsonObject().deepCopy());
                    // the book order (fairOrderId) is billed what the sale takes of each sku: less of its lines' diffQty, more totalOrderQty
                    for (JsonObject book : store.records("fairorder")) {
                        for (JsonElement e : Objects.equals(text(book, "oId"), text(data.getAsJsonObject(), "fairOrderId")) ? data.getAsJsonObject().getAsJsonArray("items") : new JsonArray()) {
                            BigDecimal qty = number(text(e.getAsJsonObject(), "qty"));
                            for (JsonElement line : book.getAsJsonArray("items")) {
                                if (Objects.equals(text(line.getAsJsonObject(), "skuId"), text(e.getAsJsonObject(), "skuId"))) {
                                    line.getAsJsonObject().addProperty("diffQty", number(text(line.getAsJsonObject(), "diffQty")).subtract(qty).toPlainString());
                                }
                            }
                            book.addProperty("totalOrderQty", number(text(book, "totalOrderQty")).add(qty).toPlainString());
                            book.addProperty("diffQty", number(text(book, "totalQty")).subtract(number(text(book, "totalOrderQty"))).toPlainString());
                        }
                    }
                }
                return envelope(placed);
            }
        }
        if (route.equals("saleorder/cancelorder") && data.isJsonObject()) {
            // 作废: the order is 已作废 and what it left to pay is owed no more; 作废转余额 puts what was paid on the customer's balance
            synchronized (store) {
                String oId = text(data.getAsJsonObject(), "oId");
                JsonObject order = store.records("saleorder").stream().filter(o -> Objects.equals(text(o, "oId"), oId)).findFirst().orElse(null);
                if (order == null || "Cancelled".equals(text(order, "status"))) {
                    return envelope(Store.Result.error(order == null ? "没有找到订单" : "订单已作废"));
                }
                JsonObject figures = checkout(order.deepCopy());
                owe(text(order, "cusId"), number(text(figures, "waitPayAmount")).negate());
                JsonObject customer = customer(text(order, "cusId"));
                if (customer != null && "true".equals(text(data.getAsJsonObject(), "isDeficitPayToFund"))) {
                    // a line of the balance changes (订单退款) as a pay back into the balance
                    JsonObject refund = new JsonObject();
                    refund.addProperty("payment", "余额支付");
                    refund.addProperty("amount", money(number(text(figures, "paidAmount")).negate()));
                    JsonArray refunds = new JsonArray();
                    refunds.add(refund);
                    spend(text(order, "cusId"), refunds, "订单退款", null);
                }
                order.addProperty("status", "Cancelled");
                order.addProperty("statusText", "已作废");
                act(order, "作废", text(data.getAsJsonObject(), "cancelType"));
            }
        }
        if (route.matches("saleorder/(addpays|modifyorder)") && data.isJsonObject()) {
            // 收款 on an order: its pays (those it had and the new) kept on the stored order, whose figures are worked out again and answered;
            // a changed order (修改) likewise, with its new goods (and customer)
            synchronized (store) {
                String oId = text(data.getAsJsonObject(), "oId");
                JsonObject before = store.records("saleorder").stream().filter(o -> Objects.equals(text(o, "oId"), oId)).findFirst().map(o -> checkout(o.deepCopy())).orElse(null);
                // 收款 resends the order's earlier pays before the new: only the new ones' 余额支付 comes off the balance, and they are dated now
                // when the app sends no date (as a new order's pays are)
                JsonArray fresh = new JsonArray();
                JsonArray sent = data.getAsJsonObject().get("pays") instanceof JsonArray ? data.getAsJsonObject().getAsJsonArray("pays") : new JsonArray();
                for (int i = before != null && before.get("pays") instanceof JsonArray ? before.getAsJsonArray("pays").size() : 0; route.endsWith("addpays") && i < sent.size(); i++) {
                    fresh.add(sent.get(i));
                    if (text(sent.get(i).getAsJsonObject(), "payDate") == null || text(sent.get(i).getAsJsonObject(), "payDate").isEmpty()) {
                        sent.get(i).getAsJsonObject().addProperty("payDate", now());
                    }
                }
                Store.Result paid = store.call(route, named(data.getAsJsonObject()), null);
                if (paid.error == null) {
                    JsonObject order = checkout(paid.data.getAsJsonObject());
                    // the customer's debt follows what the order leaves to pay: what is paid comes off it, a change of goods or customer moves it
                    if (before != null) {
                        owe(text(before, "cusId"), number(text(before, "waitPayAmount")).negate());
                    }
                    owe(text(order, "cusId"), number(text(order, "waitPayAmount")));
                    spend(text(order, "cusId"), fresh, "订单支付", null);
                    for (String key : new String[]{"amount", "paidAmount", "waitPayAmount"}) {
                        data.getAsJsonObject().add(key, order.get(key));
                    }
                    // kept in the order's log: 收款 with what it paid
                    act(paid.data.getAsJsonObject(), route.endsWith("addpays") ? "收款" : "修改订单", route.endsWith("addpays") && before != null ? money(number(text(before, "waitPayAmount")).subtract(number(text(order, "waitPayAmount")))) : null);
                    paid = Store.Result.ok(data);
                }
                return envelope(paid);
            }
        }
        if (route.equals("saleorder/modifyorderremark") && data.isJsonObject()) {
            // 修改备注 is kept in the order's log with the new remark
            Store.Result saved = store.call(route, data, null);
            if (saved.error == null) {
                act(saved.data.getAsJsonObject(), "修改备注", text(data.getAsJsonObject(), "remark"));
            }
            return envelope(saved);
        }
        if (route.equals("hangorder/savehangorder") && data.isJsonObject()) {
            // a held bill is listed with its customer, totals, holder and time; its log with the pieces it holds (qty)
            JsonObject figures = checkout(data.getAsJsonObject().deepCopy());
            for (String key : new String[]{"amount", "saleQty", "returnQty"}) {
                data.getAsJsonObject().add(key, figures.get(key));
            }
            data.getAsJsonObject().addProperty("qty", number(text(figures, "saleQty")).add(number(text(figures, "returnQty"))).toPlainString());
            JsonObject customer = customer(text(data.getAsJsonObject(), "cusId"));
            data.getAsJsonObject().add("cusName", customer == null ? null : customer.get("cusName"));
            data.getAsJsonObject().addProperty("operatorName", seed.getAsJsonObject("user").get("name").getAsString());
            data.getAsJsonObject().addProperty("operated", now());
            // each hold a row of the bill's log (gethangorderlogs), newest first: the bill as that save left it
            synchronized (store) {
                Store.Result saved = store.call(route, data, null);
                store.records("hangorder").stream().filter(h -> saved.error == null && Objects.equals(text(h, "hangId"), saved.data.getAsString())).findFirst()
                        .ifPresent(h -> store.records("hangorder/log").add(0, h.deepCopy()));
                return envelope(saved);
            }
        }
        if (route.equals("saleorder/posorder") && "直接发货".equals(text(data.getAsJsonObject(), "checkoutType"))) {
            // placed with 开单并发货: sent at once as sendorder sends it, answered with its outbound document
            synchronized (store) {
                Store.Result placed = store.call(route, data, null);
                JsonObject send = new JsonObject();
                send.add("oId", placed.error == null ? placed.data.getAsJsonObject().get("oId") : null);
                Store.Result sent = placed.error != null ? placed : ship("saleorder/sendorder", send);
                if (sent.error == null) {
                    JsonArray inouts = sent.data.getAsJsonObject().getAsJsonArray("inouts");
                    sent.data.getAsJsonObject().add("ioId", inouts.get(inouts.size() - 1).getAsJsonObject().get("ioId"));
                }
                return envelope(sent);
            }
        }
        if (route.equals("saleorder/searchorders")) {
            // each row with the figures OrdersAdapter reads, worked out from the stored order, those among 筛选's ticks (ticked); newest first unless the request sorts otherwise, paged as the app asks
            if (data.isJsonObject() && !(data.getAsJsonObject().get("orderBy") instanceof JsonObject)) {
                data = data.getAsJsonObject().deepCopy();
                data.getAsJsonObject().add("orderBy", JsonParser.parseString("{\"fieldName\": \"order_date\", \"sortType\": \"desc\"}"));
            }
            JsonObject all = new JsonObject();
            all.addProperty("pageSize", Integer.MAX_VALUE);
            Store.Result list = store.call(route, data, all);
            JsonArray shown = new JsonArray();
            for (JsonElement row : list.error == null ? list.data.getAsJsonArray() : new JsonArray()) {
                row(row.getAsJsonObject());
                if (ticked(row.getAsJsonObject(), data.isJsonObject() ? data.getAsJsonObject() : new JsonObject())) {
                    shown.add(row);
                }
            }
            JsonObject answer = envelope(Store.Result.ok(paged(shown, request.get("page"))));
            answer.add("page", pageOf(shown.size(), request.get("page")));
            return answer;
        }
        if (route.equals("saleorder/getstatuscount")) {
            // 单据's 状态 menu: how many sale orders wait to be sent (Delivering, 未发货), are being sent (Sending, 发货中) and are partly sent (PartSent, 部分发货)
            JsonObject counts = new JsonObject();
            for (String[] s : new String[][]{{"deliveringQty", "Delivering"}, {"sendingQty", "Sending"}, {"partSentQty", "PartSent"}}) {
                counts.addProperty(s[0], String.valueOf(store.records("saleorder").stream().filter(o -> s[1].equals(text(o, "status"))).count()));
            }
            return envelope(Store.Result.ok(counts));
        }
        if (route.matches("saleorder/(getnosentorderitems|orderitemsnotsent|getnotsentorderitems)") && data.isJsonObject()) {
            // 删除不发货商品: the order's lines with pieces not sent (ioQty: what its documents, not voided, send of the line; arrearsQty the rest) by style;
            // the chosen (oiIds) are taken off the order (less what was sent of them; nothing left to send, a part-sent order is sent), its debt with them, and kept as its 不发货商品 (notSentItems)
            synchronized (store) {
                String oId = text(data.getAsJsonObject(), "oId");
                JsonObject order = store.records("saleorder").stream().filter(o -> Objects.equals(text(o, "oId"), oId)).findFirst().orElse(null);
                if (order == null || route.endsWith("getnotsentorderitems")) {
                    return envelope(order == null ? Store.Result.error("没有找到订单") : Store.Result.ok(order.has("notSentItems") ? order.get("notSentItems") : new JsonArray()));
                }
                JsonArray chosen = data.getAsJsonObject().get("oiIds") instanceof JsonArray ? data.getAsJsonObject().getAsJsonArray("oiIds") : new JsonArray();
                JsonObject before = checkout(order.deepCopy());
                Map<String, JsonObject> styles = new LinkedHashMap<>();
                JsonArray kept = new JsonArray();
                JsonArray off = order.get("notSentItems") instanceof JsonArray ? order.getAsJsonArray("notSentItems") : new JsonArray();
                boolean waiting = false;
                for (JsonElement e : order.get("items") instanceof JsonArray ? order.getAsJsonArray("items") : new JsonArray()) {
                    JsonObject line = e.getAsJsonObject();
                    BigDecimal sent = BigDecimal.ZERO;
                    for (JsonObject d : store.records("saleout")) {
                        for (JsonElement l : Objects.equals(text(d, "oId"), oId) && !"Cancelled".equals(text(d, "status")) && d.get("items") instanceof JsonArray ? d.getAsJsonArray("items") : new JsonArray()) {
                            sent = Objects.equals(text(l.getAsJsonObject(), "oiId"), text(line, "oiId")) ? sent.add(number(text(l.getAsJsonObject(), "qty"))) : sent;
                        }
                    }
                    BigDecimal left = number(text(line, "qty")).subtract(sent);
                    if (left.signum() > 0 && route.endsWith("getnosentorderitems")) {
                        JsonObject sku = line.deepCopy();
                        sku.addProperty("ioQty", sent.intValue());
                        sku.addProperty("arrearsQty", left.intValue());
                        JsonObject style = styles.computeIfAbsent(String.valueOf(text(line, "iId")), iId -> new JsonObject());
                        for (String key : new String[]{"iId", "name", "pic"}) {
                            style.add(key, line.get(key));
                        }
                        // its lines' prices (lowest, highest) and what its pieces not sent come to
                        BigDecimal price = number(text(line, "price"));
                        style.addProperty("minPrice", money(style.has("minPrice") ? price.min(number(text(style, "minPrice"))) : price));
                        style.addProperty("maxPrice", money(style.has("maxPrice") ? price.max(number(text(style, "maxPrice"))) : price));
                        style.addProperty("totalPrice", money(number(text(style, "totalPrice")).add(left.multiply(price))));
                        if (!style.has("items")) {
                            style.add("items", new JsonArray());
                        }
                        style.getAsJsonArray("items").add(sku);
                    }
                    waiting |= left.signum() > 0 && !chosen.contains(line.get("oiId"));
                    if (left.signum() > 0 && chosen.contains(line.get("oiId"))) {
                        JsonObject taken = line.deepCopy();
                        taken.addProperty("qty", left.intValue());
                        off.add(taken);
                        line.addProperty("qty", sent.intValue());
                    }
                    if (number(text(line, "qty")).signum() != 0) {
                        kept.add(line);
                    }
                }
                if (route.endsWith("getnosentorderitems")) {
                    JsonArray list = new JsonArray();
                    styles.values().forEach(list::add);
                    return envelope(Store.Result.ok(list));
                }
                order.add("items", kept);
                order.add("notSentItems", off);
                order.addProperty("hasNotSentSku", off.size() > 0);
                if (!waiting && "PartSent".equals(text(order, "status"))) {
                    // what it still had to send is all taken off: it is sent
                    order.addProperty("status", "Sent");
                    order.addProperty("statusText", "已发货");
                }
                owe(text(order, "cusId"), number(text(checkout(order), "waitPayAmount")).subtract(number(text(before, "waitPayAmount"))));
                return envelope(Store.Result.ok(new JsonPrimitive("删除成功")));
            }
        }
        if (route.equals("saleorder/getpartorder") && data.isJsonObject()) {
            // each line with what the stock of its sku in the warehouse chosen (stockWmsCoId) has to send (pickAble, 可配库存), what the order's
            // documents have sent of it (ioQty) and hold to send (deliveringQty, by oiId, else skuId); none of it checked to send yet (checkedQty)
            Store.Result order = store.call(route, data, null);
            for (JsonElement e : order.error == null && order.data.getAsJsonObject().has("items") ? order.data.getAsJsonObject().getAsJsonArray("items") : new JsonArray()) {
                e.getAsJsonObject().addProperty("checkedQty", "0");
                for (JsonObject d : store.records("saleout")) {
                    for (JsonElement l : Objects.equals(text(d, "oId"), text(order.data.getAsJsonObject(), "oId")) && !"Cancelled".equals(text(d, "status")) && d.has("items") ? d.getAsJsonArray("items") : new JsonArray()) {
                        String key = text(e.getAsJsonObject(), "oiId") != null ? "oiId" : "skuId";
                        String field = "Confirmed".equals(text(d, "status")) ? "ioQty" : "deliveringQty";
                        if (Objects.equals(text(l.getAsJsonObject(), key), text(e.getAsJsonObject(), key))) {
                            e.getAsJsonObject().addProperty(field, number(text(e.getAsJsonObject(), field)).add(number(text(l.getAsJsonObject(), "qty"))).intValue());
                        }
                    }
                }
                for (JsonObject sku : store.records("sku")) {
                    if (Objects.equals(text(sku, "skuId"), text(e.getAsJsonObject(), "skuId"))) {
                        e.getAsJsonObject().addProperty("pickAble", number(stockAt(sku, text(data.getAsJsonObject(), "stockWmsCoId"))).intValue());
                    }
                }
            }
            return envelope(order);
        }
        if (route.equals("saleorder/loadfullorder")) {
            // the detail's 欠款 (totalAr: what the order leaves to pay, nothing once voided), its status (未发货 until sent or voided) and its pieces (totalQty)
            Store.Result full = store.call(route, data, null);
            if (full.error == null && full.data.isJsonObject()) {
                JsonObject order = checkout(full.data.getAsJsonObject());
                if ("Cancelled".equals(text(order, "status"))) {
                    order.addProperty("waitPayAmount", money(BigDecimal.ZERO));
                }
                order.add("totalAr", order.get("waitPayAmount"));
                order.addProperty("statusText", Objects.toString(text(order, "statusText"), "未发货"));
                order.addProperty("totalQty", number(text(order, "saleQty")).subtract(number(text(order, "returnQty"))).toPlainString());
                // its 标签: the labels it carries and the order labels its pay screen gave it (customOrderLabels), as the filters read them
                order.addProperty("labels", String.join(",", Store.labels(order)));
                // the customer's balance, which its pay screen offers (余额支付)
                JsonObject customer = customer(text(order, "cusId"));
                order.addProperty("preFund", money(number(customer == null ? null : text(customer, "amount"))));
            }
            return envelope(full);
        }
        if (route.equals("fairorder/getfairorder")) {
            // a book order's detail reads its 欠款 (totalAr) as a sale order's does: what the order leaves to pay
            Store.Result book = store.call(route, data, null);
            if (book.error == null && book.data.isJsonObject()) {
                book.data.getAsJsonObject().add("totalAr", book.data.getAsJsonObject().get("waitPayAmount"));
                // each line's 折 of its base price, as 查看明细 works it out
                for (JsonElement l : book.data.getAsJsonObject().get("items") instanceof JsonArray ? book.data.getAsJsonObject().getAsJsonArray("items") : new JsonArray()) {
                    BigDecimal base = number(text(l.getAsJsonObject(), "basePrice"));
                    l.getAsJsonObject().addProperty("discount", base.signum() == 0 ? "10" : number(text(l.getAsJsonObject(), "price")).multiply(BigDecimal.TEN).divide(base, 1, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                }
            }
            return envelope(book);
        }
        if (route.matches("fairorder/(cancelpays|deletefairorder)") && data.isJsonObject()) {
            // 作废支付单: the book order's pays are voided, nothing paid of it (refused once some of it is assigned to the sale orders placed from it);
            // 作废: the order is kept, 已作废, its prepayment voided with it (as its prompt says: 预收款金额直接作废)
            synchronized (store) {
                String oId = text(data.getAsJsonObject(), "oId");
                JsonObject book = store.records("fairorder").stream().filter(b -> Objects.equals(text(b, "oId"), oId)).findFirst().orElse(null);
                if (book == null || route.endsWith("pays") && number(text(book, "assignedAmount")).signum() > 0) {
                    return envelope(Store.Result.error(book == null ? "没有找到该订货单" : "已有分摊记录，无法作废"));
                }
                book.add("pays", new JsonArray());
                book.addProperty("paidAmount", money(BigDecimal.ZERO));
                book.add("waitPayAmount", book.get("amount"));
                if (route.endsWith("deletefairorder")) {
                    book.addProperty("status", "Deleted");
                    book.addProperty("statusText", "已作废");
                }
                return envelope(Store.Result.ok(book.deepCopy()));
            }
        }
        if (route.equals("fairorder/getfairorderitems") && data.isJsonObject()) {
            // 查看明细: the book order's own lines (as its last save and its billing left them) by style, each style with its skus (their 折 of the base price), pieces, amount and price ranges
            Map<String, JsonObject> styles = new LinkedHashMap<>();
            synchronized (store) {
                for (JsonObject book : store.records("fairorder")) {
                    for (JsonElement l : Objects.equals(text(book, "oId"), text(data.getAsJsonObject(), "oId")) && book.get("items") instanceof JsonArray ? book.getAsJsonArray("items") : new JsonArray()) {
                        JsonObject line = l.getAsJsonObject(), style = styles.computeIfAbsent(text(line, "iId"), iId -> {
                            JsonObject first = new JsonObject();
                            first.add("skus", new JsonArray());
                            return first;
                        });
                        BigDecimal qty = number(text(line, "qty"));
                        style.addProperty("iId", text(line, "iId"));
                        style.addProperty("name", text(line, "name"));
                        style.addProperty("price", text(line, "price"));
                        for (String[] range : new String[][]{{"price", "minPrice", "maxPrice"}, {"basePrice", "minBasePrice", "maxBasePrice"}}) {
                            BigDecimal price = number(text(line, range[0]));
                            style.addProperty(range[1], money(style.has(range[1]) ? price.min(number(text(style, range[1]))) : price));
                            style.addProperty(range[2], money(style.has(range[2]) ? price.max(number(text(style, range[2]))) : price));
                        }
                        style.addProperty("qty", number(text(style, "qty")).add(qty).toPlainString());
                        style.addProperty("diffQty", number(text(style, "diffQty")).add(number(text(line, "diffQty"))).toPlainString());
                        style.addProperty("amount", money(number(text(style, "amount")).add(qty.multiply(number(text(line, "price"))))));
                        JsonObject sku = new JsonObject();
                        for (String k : new String[]{"skuId", "propertiesValue", "qty", "diffQty"}) {
                            sku.add(k, line.get(k));
                        }
                        BigDecimal base = number(text(line, "basePrice"));
                        sku.addProperty("discount", base.signum() == 0 ? "10" : number(text(line, "price")).multiply(BigDecimal.TEN).divide(base, 1, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                        style.getAsJsonArray("skus").add(sku);
                    }
                }
            }
            return envelope(Store.Result.ok(gson.toJsonTree(styles.values())));
        }
        if (route.equals("fairorder/confirmassign") && data.isJsonObject()) {
            return envelope(assign(data.getAsJsonObject()));
        }
        if (route.startsWith("purchaseorder/save") && route.endsWith("inout")) {
            // saveinout, and savepurchaseinout / saveandconfirmmotypepurchaseinout for a receipt against a purchase order
            return envelope(receipt(data.isJsonObject() ? data.getAsJsonObject() : new JsonObject(), route.contains("saveandconfirm")));
        }
        if (route.equals("purchaseorder/savepurchase") && data.isJsonObject() && (text(data.getAsJsonObject(), "poId") == null || text(data.getAsJsonObject(), "poId").isEmpty())) {
            // a new purchase order is dated now
            data.getAsJsonObject().addProperty("created", now());
        }
        if (route.equals("purchaseorder/getpurchaselist") || route.equals("purchaseorder/getpurchasedetail")) {
            JsonObject all = new JsonObject();
            all.addProperty("pageSize", Integer.MAX_VALUE);
            Store.Result list = store.call(route, data, all);
            JsonObject q = data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
            JsonArray dated = new JsonArray();
            for (JsonElement e : list.error != null ? new JsonArray() : list.data.isJsonArray() ? list.data.getAsJsonArray() : new JsonArray()) {
                purchased(e.getAsJsonObject());
                // the list's dates: the orders dated (poDate) from poDateStart to poDateEnd, whole days (an undated one stays)
                String day = text(e.getAsJsonObject(), "poDate");
                boolean shown = day.length() < 10 || day.substring(0, 10).compareTo(Objects.toString(text(q, "poDateStart"), "")) >= 0 && day.substring(0, 10).compareTo(Objects.toString(text(q, "poDateEnd"), "9999")) <= 0;
                // its search: a line of that style (iId) or sku (skuId), a remark that holds the text
                for (String f : new String[]{"iId", "skuId"}) {
                    String want = Objects.toString(text(q, f), "");
                    boolean line = want.isEmpty();
                    for (JsonElement i : e.getAsJsonObject().has("items") ? e.getAsJsonObject().getAsJsonArray("items") : new JsonArray()) {
                        line |= want.equals(text(i.getAsJsonObject(), f));
                    }
                    shown &= line;
                }
                if (shown && Objects.toString(text(e.getAsJsonObject(), "remark"), "").contains(Objects.toString(text(q, "remark"), ""))) {
                    dated.add(e);
                }
            }
            if (list.error == null && list.data.isJsonObject()) {
                purchased(list.data.getAsJsonObject());
            }
            return envelope(list.error == null && list.data.isJsonArray() ? Store.Result.ok(paged(dated, request.get("page"))) : list);
        }
        if (route.equals("payable/inouthaspayable") && data.isJsonObject()) {
            // whether a payment to the supplier (supplierconfirminout, by ioIds; not voided) has cleared one of these receipts: then it may not be changed
            JsonArray ioIds = data.getAsJsonObject().has("ioIds") ? data.getAsJsonObject().getAsJsonArray("ioIds") : new JsonArray();
            boolean paid = false;
            for (JsonObject settled : store.records("settlement/suppliersettlement")) {
                for (JsonElement ioId : !"Cancelled".equals(text(settled, "status")) && settled.get("ioIds") instanceof JsonArray ? settled.getAsJsonArray("ioIds") : new JsonArray()) {
                    paid |= ioIds.contains(ioId);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("hasPayable", paid);
            return envelope(Store.Result.ok(answer));
        }
        if ((route.equals("purchaseorder/getpurchaseinoutwmslog") && data.isJsonPrimitive()) || (route.equals("inout/loadstockinoutlog") && data.isJsonObject())) {
            // a receipt's or a stock count's log (日志): the steps kept on it (新建, 修改, 确认, 作废)
            synchronized (store) {
                String ioId = data.isJsonPrimitive() ? data.getAsString() : text(data.getAsJsonObject(), "ioId");
                JsonObject receipt = store.records(data.isJsonPrimitive() ? "purchaseorder/inout" : "inout/stockinout").stream().filter(r -> Objects.equals(ioId, text(r, "ioId"))).findFirst().orElse(null);
                return envelope(receipt == null ? Store.Result.error("没有找到该单据") : Store.Result.ok(receipt.get("logs") instanceof JsonArray ? receipt.get("logs").deepCopy() : new JsonArray()));
            }
        }
        if (route.equals("purchaseorder/getpurchaseitemsnopage")) {
            return envelope(styles(store.call("purchaseorder/getpurchase", data, null)));
        }
        if (route.equals("purchaseorder/loadinoutdetail")) {
            // a receipt's lines by style (iIdItems), as its detail lists them: each style's lines (skuItems) and pieces (iSkuCount)
            Store.Result receipt = store.call(route, data, null);
            Map<String, JsonObject> styles = new LinkedHashMap<>();
            for (JsonElement e : receipt.error == null && receipt.data.getAsJsonObject().has("items") ? receipt.data.getAsJsonObject().getAsJsonArray("items") : new JsonArray()) {
                JsonObject style = styles.computeIfAbsent(text(e.getAsJsonObject(), "iId"), iId -> new JsonObject());
                for (String key : new String[]{"iId", "name", "pic"}) {
                    style.add(key, e.getAsJsonObject().get(key));
                }
                if (!style.has("skuItems")) {
                    style.add("skuItems", new JsonArray());
                }
                style.getAsJsonArray("skuItems").add(e);
                style.addProperty("iSkuCount", number(text(style, "iSkuCount")).add(number(text(e.getAsJsonObject(), "qty")).abs()).toPlainString());
            }
            if (receipt.error == null) {
                JsonArray list = new JsonArray();
                styles.values().forEach(list::add);
                receipt.data.getAsJsonObject().add("iIdItems", list);
            }
            return envelope(receipt);
        }
        if (route.equals("item/getskuandsupplierbyid") && data.isJsonObject()) {
            // 生成采购单: a row a sku of the orders named (id, comma-joined; type 订货单: book orders, else sale orders) with what they order of it,
            // its cost price, its style's supplier (isSetSupplier when it has one) and the orders (fairOrderIds)
            Map<String, JsonObject> rows = new LinkedHashMap<>();
            java.util.List<String> ids = java.util.List.of(Objects.toString(text(data.getAsJsonObject(), "id"), "").split(","));
            for (JsonObject order : store.records("订货单".equals(text(data.getAsJsonObject(), "type")) ? "fairorder" : "saleorder")) {
                for (JsonElement e : ids.contains(text(order, "oId")) && order.has("items") ? order.getAsJsonArray("items") : new JsonArray()) {
                    JsonObject row = rows.computeIfAbsent(text(e.getAsJsonObject(), "skuId"), skuId -> store.records("sku").stream().filter(s -> skuId.equals(text(s, "skuId"))).findFirst().orElse(e.getAsJsonObject()).deepCopy());
                    store.records("item").stream().filter(i -> Objects.equals(text(i, "iId"), text(row, "iId"))).findFirst().ifPresent(i -> {
                        row.add("supplierId", i.get("supplierId"));
                        row.add("supplierName", i.get("supplierName"));
                    });
                    row.addProperty("isSetSupplier", text(row, "supplierId") != null && !text(row, "supplierId").isEmpty());
                    row.addProperty("qty", number(row.has("fairOrderIds") ? text(row, "qty") : "0").add(number(text(e.getAsJsonObject(), "qty"))).toPlainString());
                    if (!row.has("fairOrderIds")) {
                        row.add("fairOrderIds", new JsonArray());
                    }
                    row.getAsJsonArray("fairOrderIds").add(text(order, "oId"));
                }
            }
            JsonArray list = new JsonArray();
            rows.values().forEach(list::add);
            return envelope(Store.Result.ok(list));
        }
        if (route.equals("purchaseorder/createpurchaseanditem") && data.isJsonObject()) {
            // a 采购单 a supplier of the list (purchaseList), dated now, to the default warehouse, its lines (itemList) the skus at the price sent;
            // the book orders they are bought for (fairOrderIds) are labelled 已采
            JsonArray made = new JsonArray();
            for (JsonElement p : data.getAsJsonObject().getAsJsonArray("purchaseList")) {
                JsonObject po = new JsonObject();
                po.add("supplierId", p.getAsJsonObject().get("supplierId"));
                po.add("supplierName", p.getAsJsonObject().get("supplierName"));
                po.addProperty("created", now());
                po.addProperty("remark", "");
                seat(po);
                JsonArray items = new JsonArray();
                for (JsonElement i : p.getAsJsonObject().getAsJsonArray("itemList")) {
                    JsonObject line = new JsonObject();
                    store.records("sku").stream().filter(s -> Objects.equals(text(s, "skuId"), text(i.getAsJsonObject(), "skuId"))).findFirst().ifPresent(s -> {
                        for (String key : new String[]{"skuId", "iId", "name", "pic", "color", "size", "propertiesValue"}) {
                            line.add(key, s.get(key));
                        }
                    });
                    line.add("qty", i.getAsJsonObject().get("qty"));
                    line.add("price", i.getAsJsonObject().get("price"));
                    line.add("costPrice", i.getAsJsonObject().get("price"));
                    items.add(line);
                    for (JsonObject book : store.records("fairorder")) {
                        if (i.getAsJsonObject().get("fairOrderIds") instanceof JsonArray && i.getAsJsonObject().getAsJsonArray("fairOrderIds").contains(book.get("oId"))
                                && !Objects.toString(text(book, "labels"), "").contains("已采")) {
                            book.addProperty("labels", Objects.toString(text(book, "labels"), "").isEmpty() ? "已采" : text(book, "labels") + ",已采");
                        }
                    }
                }
                po.add("items", items);
                made.add(store.call("purchaseorder/savepurchase", po, null).data);
            }
            return envelope(Store.Result.ok(made));
        }
        if (route.matches("item/(getmodifyitems|loaditemskupage|getitemcategory|getdeleteskus)")) {
            return envelope(goods(route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject()));
        }
        if (route.equals("item/getitem")) {
            // each sku's stock by warehouse (qtyMp), which the goods form's stock screen shows
            Store.Result item = store.call(route, data, null);
            JsonObject answer = item.error == null ? item.data.getAsJsonObject().deepCopy() : new JsonObject();
            for (JsonElement s : answer.has("skus") ? answer.getAsJsonArray("skus") : new JsonArray()) {
                JsonArray at = new JsonArray();
                for (JsonObject w : store.records("warehouse")) {
                    JsonObject stock = new JsonObject();
                    stock.add("wmsCoId", w.get("wmsCoId"));
                    stock.add("wmsCoName", w.get("wmsCoName"));
                    stock.addProperty("qty", stockAt(s.getAsJsonObject(), text(w, "wmsCoId")));
                    at.add(stock);
                }
                s.getAsJsonObject().add("qtyMp", at);
            }
            return envelope(item.error == null ? Store.Result.ok(answer) : item);
        }
        if (route.equals("purch/savepurchskusqty") && data.isJsonObject()) {
            // 修改库存: each sku's stock in the company's warehouse (qtyMp) set as sent, on the sku and its style's sku, whose totals follow
            JsonObject set = new JsonObject();
            set.add("items", new JsonArray());
            for (JsonElement s : data.getAsJsonObject().get("skuList") instanceof JsonArray ? data.getAsJsonObject().getAsJsonArray("skuList") : new JsonArray()) {
                for (JsonElement at : s.getAsJsonObject().get("qtyMp") instanceof JsonArray ? s.getAsJsonObject().getAsJsonArray("qtyMp") : new JsonArray()) {
                    JsonObject line = new JsonObject();
                    line.add("skuId", s.getAsJsonObject().get("oskuId"));
                    line.add("afterStockQty", at.getAsJsonObject().get("qty"));
                    if (own(text(at.getAsJsonObject(), "wmsCoId"))) {
                        set.getAsJsonArray("items").add(line);
                    }
                }
            }
            synchronized (store) {
                restock(set, true);
            }
            return envelope(Store.Result.ok(new JsonPrimitive(true)));
        }
        if (route.equals("item/saveskuidruletype") && data.isJsonObject()) {
            // the chosen SKU code rule (one of getskuidruletype's, by sort) is the one selected
            for (JsonObject rule : store.records("item/skuidruletype")) {
                rule.addProperty("selected", Objects.equals(text(rule, "sort"), text(data.getAsJsonObject(), "sort")) && "true".equals(text(data.getAsJsonObject(), "selected")));
            }
            return envelope(Store.Result.ok(new JsonPrimitive(true)));
        }
        if (route.equals("item/saveitem") && data.isJsonObject()) {
            asRead(data.getAsJsonObject());
        }
        if (route.equals("item/setitemonsale") && data.isJsonObject()) {
            // 停用 (type -1) or 启用 (1) the styles sent (iIds): their onSale, which the goods list's 启用/停用 filter and the form's 启用 bar read
            Set<String> iIds = chosen(data.getAsJsonObject(), "iIds");
            for (JsonObject item : store.records("item")) {
                if (iIds.contains(text(item, "iId"))) {
                    item.addProperty("onSale", number(text(data.getAsJsonObject(), "type")).intValue());
                }
            }
            return envelope(Store.Result.ok(new JsonPrimitive(true)));
        }
        if (route.matches("item/(getcategorys|savecategory)")) {
            return envelope(categories(route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject()));
        }
        if (route.matches("item/(get|set)itemfilterconfig")) {
            return envelope(filterConfig(route, data));
        }
        if (route.equals("item/setotherpriceconfig") && data.isJsonArray()) {
            // 其他价格显示名称设置: each price's alias and shown flag kept on its entry (by key), which getotherpriceconfig lists
            for (JsonElement price : data.getAsJsonArray()) {
                store.call("item/saveotherpriceconfig", price, null);
            }
            return envelope(Store.Result.ok(new JsonPrimitive(true)));
        }
        if (route.equals("item/getitemlabelignoresalerule")) {
            // 忽略销售规则: saved with the chosen labels' ids (setitemlabelignoresalerule), answered with their names, which the screen ticks by
            Store.Result rule = store.call(route, data, null);
            JsonElement ids = rule.data.getAsJsonObject().get("labels");
            JsonArray names = new JsonArray();
            store.records("item/itemlabel").stream().filter(l -> ids instanceof JsonArray && ids.getAsJsonArray().contains(l.get("id"))).forEach(l -> names.add(l.get("label")));
            rule.data.getAsJsonObject().add("labels", names);
            return envelope(rule);
        }
        if (route.equals("item/getitemtype")) {
            // 开单商品属性: the types setitemtype keeps (itemTypes), as the plain list the screen ticks
            return envelope(Store.Result.ok(store.call(route, data, null).data.getAsJsonObject().get("itemTypes")));
        }
        if (route.equals("setting/setitemrequiredfieldsetting") && data.isJsonArray()) {
            // 必填字段设置: the keys sent are the required fields, the list's others not
            synchronized (store) {
                for (JsonObject field : store.records("setting/itemrequiredfieldsetting")) {
                    field.addProperty("isRequired", data.getAsJsonArray().contains(field.get("key")));
                }
            }
            return envelope(Store.Result.ok(new JsonPrimitive(true)));
        }
        if (route.matches("setting/save(|inout|timing)exportsettlement") && data.isJsonObject()) {
            // 对账单导出内容 (销售, 发货, 台账): each entry's switch (value) and alias as sent by their keys, which its list reads back
            synchronized (store) {
                switched(store.records(route.replace("/save", "/")), data.getAsJsonObject());
            }
            return envelope(Store.Result.ok(new JsonPrimitive(true)));
        }
        if (route.equals("item/getitemlevelprices") && data.isJsonObject()) {
            return envelope(levelPrices(data.getAsJsonObject(), request.get("page")));
        }
        if (route.equals("cuspricerule/savecuspricerulesbypc") && data.isJsonObject()) {
            return envelope(saveLevelPrices(data.getAsJsonObject()));
        }
        if (route.matches("(product|customer)promotion/(get|save)showfields")) {
            // 推品's 展示设置, of the goods (库存, 销量, 价格) or of the customers (客户字段, 交易时间, 销量): the fields of each group, each ticked as saveshowfields last sent its group's keys
            synchronized (store) {
                JsonObject fields = store.records(route.replaceAll("/.*", "/showfield")).get(0);
                for (String group : route.endsWith("saveshowfields") && data.isJsonObject() ? data.getAsJsonObject().keySet() : Set.<String>of()) {
                    for (JsonElement f : fields.get(group) instanceof JsonArray ? fields.getAsJsonArray(group) : new JsonArray()) {
                        f.getAsJsonObject().addProperty("isSelected", data.getAsJsonObject().getAsJsonArray(group).contains(f.getAsJsonObject().get("key")));
                    }
                }
                return envelope(Store.Result.ok(fields.deepCopy()));
            }
        }
        if (route.equals("productpromotion/getpageitems") && data.isJsonObject()) {
            // 推品's goods cards: each good with the fields ticked in 展示设置, worked out from the stock (in the warehouse chosen, wmsCoId), the purchase orders and the sales of the last 7 (30) days,
            // narrowed as the goods list narrows (the code or name searched, categories, brands, labels and labels left out, isEnabled), by the sale price, the stock and the day created within the bounds sent,
            // ordered by sortType's figure (Created: the newest first), isAsc or down, paged
            synchronized (store) {
                JsonObject q = data.getAsJsonObject().deepCopy();
                q.addProperty("keyword", Objects.toString(text(q, "iIdOrName"), ""));
                q.addProperty("skuStatus", "true".equals(text(q, "isEnabled")) ? "启用" : "false".equals(text(q, "isEnabled")) ? "停用" : "所有");
                Set<String> listed = chosen(goodsFilter(q), "iIds");
                Map<JsonObject, BigDecimal> rows = new LinkedHashMap<>();
                for (JsonObject good : store.records("item")) {
                    BigDecimal stock = BigDecimal.ZERO;
                    for (JsonObject sku : store.records("sku")) {
                        stock = Objects.equals(text(sku, "iId"), text(good, "iId")) ? stock.add(number(stockAt(sku, text(q, "wmsCoId")))) : stock;
                    }
                    String created = Objects.toString(text(good, "created"), "").replace('/', '-');
                    if (listed.contains(text(good, "iId")) && within(number(text(good, "price")), text(q, "salePriceMin"), text(q, "salePriceMax")) && within(stock, text(q, "stockQtyMin"), text(q, "stockQtyMax"))
                            && created.compareTo(Objects.toString(text(q, "createdStart"), "")) >= 0 && created.compareTo(Objects.toString(text(q, "createdEnd"), "").isEmpty() ? "9999" : text(q, "createdEnd") + " 99") <= 0) {
                        JsonObject item = good.deepCopy();
                        JsonObject week = recent(text(item, "iId"), null, 7);
                        item.add("items", tickedFields(store.records("productpromotion/showfield").get(0), "Qty", stock.toPlainString(), "OrderAbleQty", text(week, "orderAble"), "PurchaseQty", text(week, "purchaseQty"),
                                "SaleQty", text(week, "saleQty"), "SaleQty30", text(recent(text(item, "iId"), null, 30), "saleQty"), "ReturnQty", text(week, "returnQty"), "SalePrice", text(item, "price"), "CostPrice", text(item, "costPrice")));
                        rows.put(item, number(Map.of("SalePrice", text(item, "price"), "Inventory", stock.toPlainString(), "SaleQty", text(week, "saleQty"), "ReturnQty", text(week, "returnQty"), "Created", created.replaceAll("\\D", ""))
                                .getOrDefault(Objects.toString(text(q, "sortType"), ""), "0")));
                    }
                }
                JsonArray sorted = new JsonArray();
                rows.keySet().stream().sorted(java.util.Comparator.comparing(rows::get, "true".equals(text(q, "isAsc")) ? java.util.Comparator.<BigDecimal>naturalOrder() : java.util.Comparator.<BigDecimal>reverseOrder())).forEach(sorted::add);
                JsonObject answer = envelope(Store.Result.ok(paged(sorted, request.get("page"))));
                answer.add("page", pageOf(sorted.size(), request.get("page")));
                return answer;
            }
        }
        if (route.equals("customerpromotion/getpageitems") && data.isJsonObject()) {
            // 推品's customers of the tab (status HasAr 有欠款, HasAmount 有余额, HasSale 有销售, HasReturn 有退货 in the last 7 days; none: all), each with the fields ticked in its 展示设置 and its 欠款, 余额,
            // narrowed by the search (name or alias), the labels (""; none), the level and tradeDays (-1: traded today, -N: no trade in the last N days), ordered by sortType's figure (LastTradeDate: the newest first), isAsc or down, paged
            synchronized (store) {
                JsonObject q = data.getAsJsonObject();
                String status = Objects.toString(text(q, "status"), "");
                java.util.List<String> wanted = q.get("cusLabels") instanceof JsonArray ? java.util.List.of(gson.fromJson(q.get("cusLabels"), String[].class)) : java.util.List.of();
                int days = -number(text(q, "tradeDays")).intValue();
                Map<JsonObject, BigDecimal> rows = new LinkedHashMap<>();
                for (JsonObject c : store.records("customer")) {
                    JsonObject week = recent(null, text(c, "cusId"), 7);
                    String traded = "";
                    String paid = "";
                    for (JsonObject o : store.records("saleorder")) {
                        if (Objects.equals(text(o, "cusId"), text(c, "cusId")) && !"Cancelled".equals(text(o, "status"))) {
                            traded = Objects.toString(text(o, "orderDate"), "").compareTo(traded) > 0 ? text(o, "orderDate") : traded;
                            for (JsonElement p : o.get("pays") instanceof JsonArray ? o.getAsJsonArray("pays") : new JsonArray()) {
                                paid = Objects.toString(text(p.getAsJsonObject(), "payDate"), "").compareTo(paid) > 0 ? text(p.getAsJsonObject(), "payDate") : paid;
                            }
                        }
                    }
                    java.util.List<String> labels = new java.util.ArrayList<>();
                    for (JsonElement l : c.get("labels") instanceof JsonArray ? c.getAsJsonArray("labels") : new JsonArray()) {
                        labels.add(text(l.getAsJsonObject(), "label"));
                    }
                    String ar = money(number(text(c, "ar")));
                    String amount = money(number(text(c, "amount")));
                    if ((status.isEmpty() || status.equals("HasAr") && number(ar).signum() > 0 || status.equals("HasAmount") && number(amount).signum() > 0
                            || status.equals("HasSale") && number(text(week, "saleQty")).signum() > 0 || status.equals("HasReturn") && number(text(week, "returnQty")).signum() > 0)
                            && (text(c, "cusName") + " " + Objects.toString(text(c, "alias"), "")).contains(Objects.toString(text(q, "searchText"), ""))
                            && (wanted.isEmpty() || !java.util.Collections.disjoint(wanted, labels.isEmpty() ? java.util.List.of("") : labels))
                            && (Objects.toString(text(q, "level"), "").isEmpty() || Objects.equals(text(q, "level"), text(c, "level")))
                            && (days <= 0 || traded.compareTo(java.time.LocalDate.now().minusDays(days - 1).toString()) >= 0 == (days == 1))) {
                        JsonObject row = new JsonObject();
                        row.add("cusId", c.get("cusId"));
                        row.add("cusName", c.get("cusName"));
                        row.add("items", tickedFields(store.records("customerpromotion/showfield").get(0), "Alias", Objects.toString(text(c, "alias"), "").isEmpty() ? text(c, "cusName") : text(c, "alias"), "Label", String.join(",", labels),
                                "CusName", text(c, "cusName"), "Level", text(c, "level") == null ? "" : text(c, "level") + "级", "Phone", Objects.toString(text(c, "mobile"), "").replaceAll("^(\\d{3})\\d{4}", "$1****"),
                                "Remark", Objects.toString(text(c, "remark"), ""), "Salesman", Objects.toString(text(c, "ownerName"), ""), "LastTradeTime", traded, "LastPaymentTime", paid,
                                "SaleQty", text(week, "saleQty"), "ReturnQty", text(week, "returnQty"), "ReturnRate", text(week, "returnRate")));
                        JsonArray amounts = new JsonArray();
                        for (String[] a : new String[][]{{"Ar", "欠款", ar}, {"Amount", "余额", amount}}) {
                            JsonObject figure = new JsonObject();
                            figure.addProperty("key", a[0]);
                            figure.addProperty("name", a[1]);
                            figure.addProperty("value", a[2]);
                            amounts.add(figure);
                        }
                        row.add("amountItems", amounts);
                        rows.put(row, number(Map.of("Ar", ar, "Amount", amount, "SaleQty", text(week, "saleQty"), "ReturnQty", text(week, "returnQty"), "LastTradeDate", "-" + traded.replaceAll("\\D", ""))
                                .getOrDefault(Objects.toString(text(q, "sortType"), ""), "0")));
                    }
                }
                JsonArray sorted = new JsonArray();
                rows.keySet().stream().sorted(java.util.Comparator.comparing(rows::get, "false".equals(text(q, "isAsc")) ? java.util.Comparator.<BigDecimal>reverseOrder() : java.util.Comparator.<BigDecimal>naturalOrder())).forEach(sorted::add);
                return envelope(Store.Result.ok(paged(sorted, request.get("page"))));
            }
        }
        if (route.equals("productpromotion/getunorderedcustomers") && data.isJsonObject()) {
            // 未下单客户: the customers (by the name searched) with no order of the good (of any, when none is named) in the request's dates, paged
            synchronized (store) {
                JsonObject q = data.getAsJsonObject();
                String iId = Objects.toString(text(q, "iId"), "");
                Set<String> buyers = new LinkedHashSet<>();
                sold(q).stream().filter(l -> iId.isEmpty() || iId.equals(text(l, "iId"))).forEach(l -> buyers.add(text(l, "cusId")));
                JsonObject p = request.get("page") instanceof JsonObject ? request.getAsJsonObject("page") : new JsonObject();
                int size = number(text(p, "pageSize")).intValue() > 0 ? number(text(p, "pageSize")).intValue() : Integer.MAX_VALUE;
                JsonArray customers = new JsonArray();
                store.records("customer").stream().filter(c -> !buyers.contains(text(c, "cusId")) && Objects.toString(text(c, "cusName"), "").contains(Objects.toString(text(q, "cusName"), "")))
                        .skip((long) (Math.max(1, number(text(p, "current")).intValue()) - 1) * size).limit(size).forEach(c -> customers.add(c.deepCopy()));
                return envelope(Store.Result.ok(customers));
            }
        }
        if (route.matches("productpromotion/(getitemcustomers|getshortdelivery)|customerpromotion/(getcusorderitems|getcusorderskus|getcusunordereditems)") && data.isJsonObject()) {
            return envelope(promotion(route, data.getAsJsonObject(), request.get("page")));
        }
        if (route.equals("item/getitemandqtypage") && data.isJsonObject()) {
            // 打印条码's search: the goods whose code or name holds the keyword (jx the same text), as the goods list narrows them
            return envelope(store.call(route, goodsFilter(data.getAsJsonObject()), request.get("page")));
        }
        if (route.matches("item/get(iid|item)managepage")) {
            // the totals under the goods list (and the share list's page of goods): the stock of the goods listed, its worth at cost and at the sale price, styles and skus
            // the 组合装商品 tab (onlyShowCombine) lists the combined goods (item/combinesku, kept by importcombineitems): a row a style, its combined skus under it
            boolean combined = data.isJsonObject() && "true".equals(text(data.getAsJsonObject(), "onlyShowCombine"));
            Store.Result list = combined ? combinedGoods(text(data.getAsJsonObject(), "keyword"), request.get("page"))
                    : store.call(route, goodsFilter(data.isJsonObject() ? data.getAsJsonObject() : new JsonObject()), request.get("page"));
            if (list.error == null) {
                JsonObject totals = list.data.getAsJsonObject();
                BigDecimal qty = BigDecimal.ZERO;
                BigDecimal cost = BigDecimal.ZERO;
                BigDecimal sale = BigDecimal.ZERO;
                int skus = 0;
                for (JsonElement e : totals.getAsJsonArray("itemList")) {
                    JsonObject item = e.getAsJsonObject();
                    // the style's stock: its skus' (kept on the sku records, which shipments, receipts and counts change), where they are kept
                    BigDecimal stock = null;
                    for (JsonObject sku : store.records("sku")) {
                        stock = Objects.equals(text(sku, "iId"), text(item, "iId")) ? number(text(sku, "qty")).add(stock == null ? BigDecimal.ZERO : stock) : stock;
                    }
                    for (String key : stock != null ? new String[]{"qty", "companyWHQty", "stockAvailableQty", "stockActualQty"} : new String[0]) {
                        item.addProperty(key, stock.toPlainString());
                    }
                    // its worth at the sale price and its price range: each sku's stock at the sku's own price, where it has skus
                    BigDecimal worth = item.has("skus") && item.get("skus").isJsonArray() && item.getAsJsonArray("skus").size() > 0 ? BigDecimal.ZERO : number(text(item, "qty")).multiply(number(text(item, "price")));
                    BigDecimal low = null;
                    BigDecimal high = null;
                    for (JsonElement s : item.has("skus") && item.get("skus").isJsonArray() ? item.getAsJsonArray("skus") : new JsonArray()) {
                        BigDecimal price = number(text(s.getAsJsonObject(), "price"));
                        worth = worth.add(stockOf(text(item, "iId"), text(s.getAsJsonObject(), "skuId")).multiply(price));
                        low = low == null || price.compareTo(low) < 0 ? price : low;
                        high = high == null || price.compareTo(high) > 0 ? price : high;
                    }
                    qty = qty.add(number(text(item, "qty")));
                    cost = cost.add(number(text(item, "qty")).multiply(number(text(item, "costPrice"))));
                    sale = sale.add(worth);
                    // the row's own figures: its stock's worth at cost and at the sale price, and its price range
                    item.addProperty("iIdQtyCostAmount", money(number(text(item, "qty")).multiply(number(text(item, "costPrice")))));
                    item.addProperty("iIdQtySaleAmount", money(worth));
                    item.add("minSalePrice", low != null ? new JsonPrimitive(money(low)) : item.has("minPrice") ? item.get("minPrice") : item.get("price"));
                    item.add("maxSalePrice", high != null ? new JsonPrimitive(money(high)) : item.has("maxPrice") ? item.get("maxPrice") : item.get("price"));
                    skus += item.has("skus") && item.get("skus").isJsonArray() ? item.getAsJsonArray("skus").size() : 0;
                }
                totals.addProperty("itemQty", qty.toPlainString());
                totals.addProperty("iIdQtyCostAmount", money(cost));
                totals.addProperty("iIdQtySaleAmount", money(sale));
                totals.add("itemCount", combined ? totals.get("itemCount") : list.page.get("count"));
                totals.addProperty("skuCount", skus);
            }
            return envelope(list);
        }
        if (route.equals("item/getiidskumanage") && data.isJsonObject()) {
            // a style's skus under its row in the goods list (展开): each at its stock (the sku record's, where kept), and that stock's worth at cost and at the sale price
            JsonArray skus = new JsonArray();
            for (JsonObject item : store.records("item")) {
                for (JsonElement s : Objects.equals(text(item, "iId"), text(data.getAsJsonObject(), "iId")) && item.has("skus") ? item.getAsJsonArray("skus") : new JsonArray()) {
                    JsonObject row = s.getAsJsonObject().deepCopy();
                    for (JsonObject sku : store.records("sku")) {
                        row = Objects.equals(text(sku, "skuId"), text(row, "skuId")) ? sku.deepCopy() : row;
                    }
                    row.addProperty("qtyCostAmount", money(number(text(row, "qty")).multiply(number(text(row, "costPrice")))));
                    row.addProperty("qtySaleAmount", money(number(text(row, "qty")).multiply(number(text(row, "price")))));
                    skus.add(row);
                }
            }
            return envelope(Store.Result.ok(skus));
        }
        if (route.equals("batch/getbatchskupagelist") && data.isJsonObject()) {
            // 商品生产批次查询: the skus' production batches whose 款号 (iIdOrSkuName) or code (skuOrSkuName), or name, holds the text typed
            JsonArray rows = new JsonArray();
            String style = Objects.toString(text(data.getAsJsonObject(), "iIdOrSkuName"), "");
            String code = Objects.toString(text(data.getAsJsonObject(), "skuOrSkuName"), "");
            store.records("batch/batchsku").stream().filter(b -> (text(b, "iId") + " " + text(b, "name")).contains(style) && (text(b, "skuId") + " " + text(b, "name")).contains(code))
                    .forEach(b -> rows.add(b.deepCopy()));
            return envelope(Store.Result.ok(paged(rows, request.get("page"))));
        }
        if (route.matches("item/(getskubinandqtylist|setskubin|getskuswithmap)") && data.isJsonObject()) {
            return skuBins(route, data.getAsJsonObject(), request.get("page"));
        }
        if (route.equals("item/importcombineitems") && data.isJsonObject()) {
            // each combined good kept by its code, which getcombinesku reads: its 组合销售价 (sent as composeSalePrice) as its salePrice
            JsonArray saved = new JsonArray();
            for (JsonElement e : data.getAsJsonObject().has("items") ? data.getAsJsonObject().getAsJsonArray("items") : new JsonArray()) {
                e.getAsJsonObject().add("salePrice", e.getAsJsonObject().get("composeSalePrice"));
                Store.Result one = store.call("item/savecombinesku", e, null);
                if (one.error != null) {
                    return envelope(one);
                }
                saved.add(one.data);
            }
            return envelope(Store.Result.ok(saved));
        }
        if (route.matches("item/(getskus|searchitemskus|getitemskus)") && data.isJsonObject() && customer(text(data.getAsJsonObject(), "cusId")) != null) {
            // for a customer, each sku also at the price the customer's level gets (cusPrice), which a bill refilled (resumed, copied) keeps as its lines' own, and with the customer's code for it (shopSkuId)
            String wmsCoId = text(data.getAsJsonObject(), "wmsCoId");
            Store.Result skus = store.call(route, data, request.get("page"));
            return envelope(priced(at(skus, wmsCoId), customer(text(data.getAsJsonObject(), "cusId"))));
        }
        if (route.matches("item/(getskus|searchitemskus|getitemskus)") && data.isJsonObject()) {
            return envelope(at(store.call(route, data, request.get("page")), text(data.getAsJsonObject(), "wmsCoId")));
        }
        if (route.matches("item/(getstockitem|getsecondstockitem)") && data.isJsonObject()) {
            return envelope(stockByWarehouse(text(data.getAsJsonObject(), "iId")));
        }
        if (route.matches("item/(getitemcolors|getitemsizes|savecompanyitemcolor|savecompanyitemsize|getcompanyitemsizegroup|savecompanyitemsizegroup)")) {
            return envelope(palette(route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject()));
        }
        if (route.matches("print/(submitprinttask|submitcloundprint)")) {
            // with a printer chosen for the document's type (print/printer's types, as selectprinterandsettings keeps them) the task is kept and
            // the print server takes it (PrintManager reads status success as submitted); with none, the answer that asks to configure printing
            String type = data.isJsonObject() ? text(data.getAsJsonObject(), "type") : null;
            boolean chosen = store.records("print/printer").stream().anyMatch(p -> p.get("types") instanceof JsonArray && p.getAsJsonArray("types").contains(new JsonPrimitive(String.valueOf(type))));
            Store.Result task = chosen ? store.call(route, data, null) : Store.Result.ok(null);
            if (task.error == null && chosen && "SaleOrder".equals(type) && !"hang".equals(text(data.getAsJsonObject(), "subType")) && data.getAsJsonObject().get("ids") instanceof JsonArray) {
                // the sale orders it names (a held bill's are none) are printed: their rows read 印 (labelsMap), which 未打印 (ticked's noPrint) leaves out
                JsonArray ids = data.getAsJsonObject().getAsJsonArray("ids");
                store.records("saleorder").stream().filter(o -> ids.contains(new JsonPrimitive(String.valueOf(text(o, "oId"))))).forEach(o -> {
                    JsonArray labels = o.get("labelsMap") instanceof JsonArray ? o.getAsJsonArray("labelsMap") : new JsonArray();
                    labels.remove(new JsonPrimitive("印"));
                    labels.add("印");
                    o.add("labelsMap", labels);
                });
            }
            JsonObject submitted = new JsonObject();
            submitted.addProperty("status", chosen ? "success" : "faild-config-print");
            submitted.addProperty("msg", chosen ? "" : "请先配置打印");
            return envelope(task.error != null ? task : Store.Result.ok(submitted));
        }
        if (route.matches("print/(loadfastprintconfig|savefastprintconfig|getprintsorttype|loadprintdatashow|getprinttableoption|selectprinterandsettings|loadprintbasicsdata|bindcloudprinter|delusercloudprinter|loaduserprinterandconfig)")) {
            return envelope(printConfig(route, data));
        }
        if (route.matches("inout/(savestockinout|createstockinout)")) {
            JsonObject sent = data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
            JsonObject count = store.records("inout/stockinout").stream().filter(r -> Objects.equals(text(r, "ioId"), text(sent, "ioId"))).findFirst().orElse(null);
            if (count != null && "覆盖修改".equals(text(sent, "action")) && sent.get("items") instanceof JsonArray) {
                // 修改盘点 sends only the lines changed, or deleted (isDeleted): the count's other lines stay, a deleted one goes
                Map<String, JsonElement> lines = new LinkedHashMap<>();
                for (JsonElement l : count.get("items") instanceof JsonArray ? count.getAsJsonArray("items") : new JsonArray()) {
                    lines.put(text(l.getAsJsonObject(), "skuId"), l);
                }
                for (JsonElement l : sent.getAsJsonArray("items")) {
                    lines.put(text(l.getAsJsonObject(), "skuId"), l);
                }
                JsonArray kept = new JsonArray();
                lines.values().stream().filter(l -> !"true".equals(text(l.getAsJsonObject(), "isDeleted"))).forEach(kept::add);
                sent.add("items", kept);
            }
            return envelope(stocktaking(store.call(route, data, null)));
        }
        if (route.matches("allocate/(saveallocate|updateallocateoutitems|startpickallocateout|confirmallocateout|confirmallocatein|checkskustock|isownerwarehouses)")
                || route.matches("inout/(confirminout|confirmstockinout|cancelstockinout)|purchaseorder/(confirmpurchaseinout|cancelinout)")) {
            return envelope(stock(route, data));
        }
        if (route.matches("goodshand/(customerhand|setcustomerstatus)") && data.isJsonObject()) {
            // 结算签收: the packages chosen (ioIds) take the sign-off's status (HandoverCustomerSignTypeEnum's id); a sign-off by 取件码 (setcustomerstatus)
            // names them by waybill (lIds), the handed-over package of that waybill too, and sends the status as customerStatus
            boolean byWaybill = route.endsWith("setcustomerstatus");
            JsonArray ioIds = data.getAsJsonObject().get(byWaybill ? "lIds" : "ioIds") instanceof JsonArray ? data.getAsJsonObject().getAsJsonArray(byWaybill ? "lIds" : "ioIds") : new JsonArray();
            int signed = 0;
            for (JsonObject pack : byWaybill ? java.util.stream.Stream.concat(store.records("goodshand/customersign").stream(), store.records("goodshand/item").stream()).toList() : store.records("goodshand/customersign")) {
                if (ioIds.contains(pack.get(byWaybill ? "lId" : "ioId"))) {
                    pack.add("customerStatus", data.getAsJsonObject().get(byWaybill ? "customerStatus" : "status"));
                    signed++;
                }
            }
            return envelope(signed == 0 ? Store.Result.error("没有找到包裹") : Store.Result.ok(new JsonPrimitive("签收成功")));
        }
        if (route.equals("inout/loadsignsaleout") && data.isJsonObject()) {
            // the outbound document of the package signed for (its waybill, lId): its customer, quantity, what it asks, has been paid and still waits for (its order's the same)
            synchronized (store) {
                JsonObject pack = unsettled(text(data.getAsJsonObject(), "lId")).stream().findFirst().orElse(null);
                if (pack == null) {
                    return envelope(Store.Result.error("没有找到该包裹：" + text(data.getAsJsonObject(), "lId")));
                }
                JsonObject io = new JsonObject();
                for (String[] k : new String[][]{{"cusId", "cusId"}, {"ioId", "ioId"}, {"oId", "oId"}, {"outQty", "saleQty"}, {"inoutPayAmount", "payAmount"}, {"inoutPaidAmount", "paidAmount"},
                        {"inoutWaitPayAmount", "waitAmount"}, {"outAmount", "payAmount"}, {"payAmount", "payAmount"}, {"paidAmount", "paidAmount"}, {"waitPayAmount", "waitAmount"}, {"remark", "remark"}}) {
                    io.add(k[0], pack.get(k[1]));
                }
                io.addProperty("labels", String.join(",", java.util.stream.StreamSupport.stream(pack.getAsJsonArray("labels").spliterator(), false).map(JsonElement::getAsString).toArray(String[]::new)));
                return envelope(Store.Result.ok(io));
            }
        }
        if (route.matches("goodshand/getunsettle(order|inout)list") && data.isJsonObject()) {
            // 客户未结清单据: the customer's sent orders that still wait for a payment (WaitPay) or a refund (ReturnPay), its packages' included, without those
            // signed for with a label excluded (only unsigned: 欠款签收, 月结签收), narrowed to the order number searched (oId), ordered by date, then paged as the app asks;
            // by outbound document (清账 by 发货, inout): those sent out (ioId), to collect (PayAr) or pay back (PayAp), narrowed to the waybill searched (lId)
            synchronized (store) {
                JsonObject q = data.getAsJsonObject();
                boolean io = route.contains("inout");
                String key = io ? "lId" : "oId";
                java.util.List<JsonObject> rows = new java.util.ArrayList<>();
                for (JsonObject row : unsettled(null)) {
                    BigDecimal wait = number(text(row, "waitAmount"));
                    if (Objects.equals(text(row, "cusId"), text(q, "cusId")) && wait.signum() != 0 && chosen(q, "payStatus", wait.signum() > 0 ? (io ? "PayAr" : "WaitPay") : (io ? "PayAp" : "ReturnPay"))
                            && chosen(q, "statuss", text(row, "status")) && (!io || text(row, "ioId") != null)
                            && Objects.toString(text(row, key), "").contains(Objects.toString(text(q, key), ""))
                            && (!(q.get("excludeLabels") instanceof JsonArray) || java.util.stream.StreamSupport.stream(row.getAsJsonArray("labels").spliterator(), false).noneMatch(q.getAsJsonArray("excludeLabels")::contains))) {
                        rows.add(row);
                    }
                }
                String by = q.get("orderBy") instanceof JsonObject && "io_date".equals(text(q.getAsJsonObject("orderBy"), "fieldName")) ? "ioDate" : "orderDate";
                java.util.Comparator<JsonObject> order = java.util.Comparator.comparing(r -> Objects.toString(text(r, by), ""));
                rows.sort(q.get("orderBy") instanceof JsonObject && "Asc".equalsIgnoreCase(text(q.getAsJsonObject("orderBy"), "sortType")) ? order : order.reversed());
                JsonArray shown = new JsonArray();
                rows.forEach(shown::add);
                JsonObject answer = envelope(Store.Result.ok(paged(shown, request.get("page"))));
                answer.add("page", pageOf(rows.size(), request.get("page")));
                return answer;
            }
        }
        if (route.equals("allocate/searchallocateout") && data.isJsonObject()) {
            // the warehouses chosen (调出仓, 调入仓) by their ids, which the route's match narrows
            for (String f : new String[]{"warehouses", "linkWarehouses"}) {
                JsonArray ids = new JsonArray();
                for (JsonElement w : data.getAsJsonObject().get(f) instanceof JsonArray ? data.getAsJsonObject().getAsJsonArray(f) : new JsonArray()) {
                    ids.add(w.getAsJsonObject().get("wmsCoId"));
                }
                data.getAsJsonObject().add(f, ids);
            }
        }
        if (route.equals("goodshand/getuncustomersignlist") && data.isJsonObject()) {
            // only the packages not signed for: not yet, 待确认 (0) or 放弃签收 (2); with the account's 清账 mode (isInoutSettle: by outbound document), which their 结清签收 pays by
            data = data.getAsJsonObject().deepCopy();
            data.getAsJsonObject().add("customerStatus", JsonParser.parseString("[\"0\", \"2\"]"));
            Store.Result list = store.call(route, data, request.get("page"));
            if (list.error == null) {
                list.data.getAsJsonObject().add("isInoutSettle", inoutSettle());
                // each with what its outbound document asks and has been paid as it now stands (a 清账 since its stall receipt paid)
                for (JsonElement p : list.data.getAsJsonObject().getAsJsonArray("items")) {
                    unsettled(text(p.getAsJsonObject(), "lId")).stream().filter(b -> Objects.equals(text(b, "ioId"), text(p.getAsJsonObject(), "ioId")))
                            .forEach(b -> java.util.stream.Stream.of("payAmount", "paidAmount").forEach(k -> p.getAsJsonObject().add(k, b.get(k))));
                }
            }
            return envelope(list);
        }
        if (route.equals("fairorder/getpagelist") && data.isJsonObject() && !Objects.toString(text(data.getAsJsonObject(), "remark"), "").isEmpty()) {
            // 更多筛选's 备注: the remarks the route's match narrows to are those of the book orders that hold the text typed, and the text itself (held by none: no order)
            String typed = text(data.getAsJsonObject(), "remark");
            JsonArray remarks = new JsonArray();
            remarks.add(typed);
            for (JsonObject book : store.records("fairorder")) {
                if (Objects.toString(text(book, "remark"), "").contains(typed)) {
                    remarks.add(text(book, "remark"));
                }
            }
            data = data.getAsJsonObject().deepCopy();
            data.getAsJsonObject().add("remark", remarks);
        }
        if (route.matches("goodshand/(scangoodshand|getgoodshandlist|getgoodshanditems|goodshandbystallbatch)")) {
            return envelope(handover(route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject(), request.get("page")));
        }
        return envelope(store.call(route, data, request.get("page")));
    }

    /**
     * A goods receipt as the server books it: the lines received (qty above 0) make a 采购进仓
     * document, the lines sent back (below 0) a 采购退货 one, each with its quantity and its amount
     * at cost, from the supplier, by the user, stored as purchaseorder/inout (which searchinout and
     * loadinoutdetail read); the answer is the documents. An edited receipt (ioId) stays the first.
     * A document saved Confirmed (as sent, or saved and confirmed in one call) moves the stock.
     */
    private Store.Result receipt(JsonObject order, boolean confirmed) {
        JsonArray documents = new JsonArray();
        JsonElement items = order.get("items");
        for (String type : new String[]{"采购进仓", "采购退货"}) {
            JsonObject document = order.deepCopy();
            JsonArray lines = new JsonArray();
            BigDecimal qty = BigDecimal.ZERO;
            BigDecimal amount = BigDecimal.ZERO;
            Set<String> styles = new LinkedHashSet<>();
            for (JsonElement e : items != null && items.isJsonArray() ? items.getAsJsonArray() : new JsonArray()) {
                BigDecimal q = number(text(e.getAsJsonObject(), "qty"));
                if (q.signum() == (type.equals("采购进仓") ? 1 : -1)) {
                    lines.add(e);
                    qty = qty.add(q.abs());
                    amount = amount.add(q.abs().multiply(number(text(e.getAsJsonObject(), "costPrice"))));
                    styles.add(text(e.getAsJsonObject(), "iId"));
                }
            }
            if (lines.size() == 0) {
                continue;
            }
            if (documents.size() > 0) {
                document.remove("ioId");
            }
            document.add("items", lines);
            document.addProperty("type", type);
            document.addProperty("sellerName", text(order, "seller"));
            document.addProperty("receiverNameEn", text(order, "seller"));
            document.addProperty("creatorName", seed.getAsJsonObject("user").get("name").getAsString());
            document.addProperty("created", now());
            if (text(order, "ioDate") == null) {
                document.addProperty("ioDate", text(document, "created"));
            }
            document.addProperty("qty", qty.toPlainString());
            document.addProperty("sumQty", qty.toPlainString());
            document.addProperty("iIds", String.join(",", styles));
            document.addProperty("amount", money(amount));
            document.addProperty("payAmount", money(amount));
            document.addProperty("waitpay", money(amount));
            if (confirmed) {
                document.addProperty("status", "Confirmed");
            }
            Store.Result saved = store.call("purchaseorder/saveinout", document, null);
            if (saved.error != null) {
                return saved;
            }
            for (JsonObject kept : store.records("purchaseorder/inout")) {
                if (Objects.equals(text(kept, "ioId"), text(saved.data.getAsJsonObject(), "ioId"))) {
                    log(kept, text(order, "ioId") == null || text(order, "ioId").isEmpty() || documents.size() > 0 ? "新建" : "修改");
                    if ("Confirmed".equals(text(kept, "status"))) {
                        log(kept, "确认");
                    }
                }
            }
            if ("Confirmed".equals(text(saved.data.getAsJsonObject(), "status"))) {
                restock(saved.data.getAsJsonObject(), false);
                payable(saved.data.getAsJsonObject(), true);
            }
            documents.add(saved.data);
        }
        return Store.Result.ok(documents);
    }

    /** 清账模式: whether the account settles by outbound document (清账模式设置 saved 进销存视角清账, arType io). */
    private JsonPrimitive inoutSettle() {
        JsonElement info = store.call("setting/getsettlementcalcarinfo", null, null).data;
        return new JsonPrimitive(info.isJsonObject() && "io".equalsIgnoreCase(text(info.getAsJsonObject(), "arType")));
    }

    /**
     * A receipt confirmed (owed) is received on credit: its row of the supplier's 待付 (settlement/suppliersettle, which
     * getsuppliersettlelist lists and supplierconfirminout pays) waits for its amount (a 采购退货 less), and the supplier's
     * ap (apAmount) is as much more; a receipt voided, or saved again, owes its row's wait no more.
     */
    private void payable(JsonObject document, boolean owed) {
        java.util.List<JsonObject> rows = store.records("settlement/suppliersettle");
        BigDecimal ap = rows.stream().filter(r -> Objects.equals(text(r, "ioId"), text(document, "ioId"))).map(r -> number(text(r, "waitAmount"))).reduce(BigDecimal.ZERO, BigDecimal::add).negate();
        rows.removeIf(r -> Objects.equals(text(r, "ioId"), text(document, "ioId")));
        if (owed) {
            BigDecimal amount = "采购退货".equals(text(document, "type")) ? number(text(document, "amount")).negate() : number(text(document, "amount"));
            JsonObject row = new JsonObject();
            for (String[] k : new String[][]{{"ioId", "ioId"}, {"cusId", "sellerId"}, {"type", "type"}, {"ioDate", "ioDate"}, {"qty", "qty"}, {"creatorName", "creatorName"}, {"wmsCoId", "wmsCoId"}}) {
                row.add(k[0], document.get(k[1]));
            }
            row.addProperty("status", amount.signum() < 0 ? "已出库" : "已入库");
            row.addProperty("payAmount", money(amount));
            row.addProperty("paidAmount", "0");
            row.addProperty("waitAmount", money(amount));
            row.add("warehouse", warehouse(text(document, "wmsCoId")) == null ? null : warehouse(text(document, "wmsCoId")).get("wmsCoName"));
            rows.add(row);
            ap = ap.add(amount);
        }
        for (JsonObject supplier : store.records("supplier")) {
            if (Objects.equals(text(supplier, "supplierId"), text(document, "sellerId"))) {
                supplier.addProperty("ap", money(number(text(supplier, "ap")).add(ap)));
                supplier.add("apAmount", supplier.get("ap"));
            }
        }
    }

    /**
     * The goods that the app keeps on the phone: item/getmodifyitems a row per good (the goods dialog
     * lists styles), item/loaditemskupage a row per SKU of each good (the sku kind's, with its stock,
     * where it has it), with the good's own fields where the SKU has none, a good without SKUs as one
     * row; a page of pageSize rows from the cursor
     * that the app sends back (timestamp: the rows answered so far), so a later call answers the goods
     * added since. item/getitemcategory: the goods' categories, each once, as first levels;
     * item/getdeleteskus: the SKUs deleted since ({timestamp, items}).
     */
    private Store.Result goods(String route, JsonObject data) {
        synchronized (store) {
            JsonArray rows = new JsonArray();
            Set<String> categories = new LinkedHashSet<>();
            for (JsonObject item : store.records("item")) {
                JsonArray skus = item.has("skus") && item.get("skus").isJsonArray() && route.endsWith("loaditemskupage") ? item.getAsJsonArray("skus").deepCopy() : new JsonArray();
                if (skus.size() == 0) {
                    skus.add(new JsonObject());
                }
                for (JsonElement s : skus) {
                    JsonObject row = s.getAsJsonObject().deepCopy();
                    for (JsonObject sku : store.records("sku")) {
                        row = Objects.equals(text(sku, "skuId"), text(row, "skuId")) && text(row, "skuId") != null ? sku.deepCopy() : row;
                    }
                    for (Map.Entry<String, JsonElement> f : item.entrySet()) {
                        if (f.getValue().isJsonPrimitive() && !row.has(f.getKey())) {
                            row.add(f.getKey(), f.getValue());
                        }
                    }
                    rows.add(row);
                }
                if (text(item, "category") != null && !text(item, "category").isEmpty()) {
                    categories.add(text(item, "category"));
                }
            }
            if (route.endsWith("getdeleteskus")) {
                // the SKUs deleted since the time sent: the store keeps no deleted SKUs, so none, as of that time
                JsonObject deleted = new JsonObject();
                deleted.addProperty("timestamp", text(data, "startTime"));
                deleted.add("items", new JsonArray());
                return Store.Result.ok(deleted);
            }
            if (route.endsWith("getitemcategory")) {
                JsonArray tree = new JsonArray();
                for (String name : categories) {
                    JsonObject category = new JsonObject();
                    category.addProperty("id", name);
                    category.addProperty("name", name);
                    category.addProperty("pId", "0");
                    category.add("childs", new JsonArray());
                    tree.add(category);
                }
                return Store.Result.ok(tree);
            }
            int from = Math.min(number(text(data, "timestamp")).intValue(), rows.size());
            int size = number(text(data, "pageSize")).intValue();
            int to = size > 0 ? Math.min(rows.size(), from + size) : rows.size();
            JsonArray page = new JsonArray();
            for (int i = from; i < to; i++) {
                page.add(rows.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("timestamp", String.valueOf(to));
            answer.addProperty("loadDbTime", now());
            answer.add("items", page);
            return Store.Result.ok(answer);
        }
    }

    /**
     * A good as the goods form sends it (item/saveitem), put in the shape that its form and lists read back: the prices
     * (price, cPrice) as salePrice and costPrice, a new SKU's id, each SKU's colour and size, and the good's colours and
     * sizes, from the SKUs' propertiesValue ("colour;size"); a SKU's stock set in the company's warehouse (qtyMp) on it
     * and on its sku record, and the good's stock, their sum; a new good's created time (the phone's goods table reads it);
     * its labels (itemLabels) as the comma-joined labels that its form reads back.
     */
    private void asRead(JsonObject item) {
        if (item.get("itemLabels") instanceof JsonArray) {
            item.addProperty("labels", String.join(",", new Gson().fromJson(item.get("itemLabels"), String[].class)));
        }
        if (store.records("item").stream().noneMatch(r -> Objects.equals(text(r, "iId"), text(item, "iId")))) {
            item.addProperty("created", now().replace('-', '/'));
        }
        Set<String> colors = new LinkedHashSet<>();
        Set<String> sizes = new LinkedHashSet<>();
        JsonArray skus = item.has("skus") && item.get("skus").isJsonArray() ? item.getAsJsonArray("skus") : new JsonArray();
        item.add("costPrice", item.get("cPrice"));
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < skus.size(); i++) {
            JsonObject sku = skus.get(i).getAsJsonObject();
            sku.add("salePrice", sku.get("price"));
            sku.add("costPrice", sku.get("cPrice"));
            if (text(sku, "skuId") == null || text(sku, "skuId").isEmpty()) {
                sku.addProperty("skuId", text(item, "iId") + "-" + (i + 1));
            }
            for (JsonElement at : sku.has("qtyMp") && sku.get("qtyMp").isJsonArray() ? sku.getAsJsonArray("qtyMp") : new JsonArray()) {
                if (own(text(at.getAsJsonObject(), "wmsCoId"))) {
                    sku.addProperty("qty", text(at.getAsJsonObject(), "qty"));
                    store.records("sku").stream().filter(r -> Objects.equals(text(r, "skuId"), text(sku, "skuId")))
                            .forEach(r -> restock(r, number(text(sku, "qty")), true));
                }
            }
            total = total.add(number(text(sku, "qty")));
            String[] parts = String.valueOf(text(sku, "propertiesValue")).split(";", -1);
            if (text(sku, "propertiesValue") != null && !text(sku, "propertiesValue").isEmpty()) {
                sku.addProperty("color", parts[0]);
                colors.add(parts[0]);
                if (parts.length > 1) {
                    sku.addProperty("size", parts[1]);
                    sizes.add(parts[1]);
                }
            }
        }
        JsonArray colorList = new JsonArray();
        colors.forEach(colorList::add);
        JsonArray sizeList = new JsonArray();
        sizes.forEach(sizeList::add);
        item.add("colorList", colorList);
        item.add("sizeList", sizeList);
        for (String key : skus.size() > 0 ? new String[]{"qty", "companyWHQty", "stockAvailableQty", "stockActualQty"} : new String[0]) {
            item.addProperty(key, total.toPlainString());
        }
    }

    /**
     * 商品仓位 (SkuBinListActivity, SkuBinBindDialog): setskubin keeps the bin of a sku (skuId, or each of skuIds) in a
     * warehouse (kind item/skubin; an empty bin unbinds it), answering result true; getskubinandqtylist a row a sku of the
     * goods with its stock there and its bin, narrowed as asked (款号 or name, code or name, barcode, bin, bound or not, one
     * sku) and ordered by bin or 款号. 客户商品编码 (BindCusSkuIdActivity): getskuswithmap a row a sku (款号 or code, or the
     * name) with the code the customer (cusId) gives it and that binding's autoId (kind item/skumap, which saveskumap keeps).
     */
    private JsonObject skuBins(String route, JsonObject q, JsonElement page) {
        synchronized (store) {
            String wmsCoId = own(text(q, "wmsCoId")) ? text(store.records("warehouse").get(0), "wmsCoId") : text(q, "wmsCoId");
            if (route.endsWith("setskubin")) {
                JsonArray skuIds = q.get("skuIds") instanceof JsonArray ? q.getAsJsonArray("skuIds") : new JsonArray();
                if (text(q, "skuId") != null) {
                    skuIds.add(text(q, "skuId"));
                }
                for (JsonElement skuId : skuIds) {
                    store.records("item/skubin").removeIf(b -> Objects.equals(text(b, "skuId"), skuId.getAsString()) && Objects.equals(text(b, "wmsCoId"), wmsCoId));
                    if (!Objects.toString(text(q, "bin"), "").isEmpty()) {
                        JsonObject bin = new JsonObject();
                        bin.add("skuId", skuId);
                        bin.addProperty("wmsCoId", wmsCoId);
                        bin.addProperty("bin", text(q, "bin"));
                        store.records("item/skubin").add(bin);
                    }
                }
                JsonObject done = new JsonObject();
                done.addProperty("result", true);
                return envelope(Store.Result.ok(done));
            }
            boolean map = route.endsWith("getskuswithmap");
            java.util.List<JsonObject> rows = new java.util.ArrayList<>();
            for (JsonObject item : store.records("item")) {
                for (JsonElement s : item.get("skus") instanceof JsonArray ? item.getAsJsonArray("skus") : new JsonArray()) {
                    JsonObject sku = store.records("sku").stream().filter(r -> Objects.equals(text(r, "skuId"), text(s.getAsJsonObject(), "skuId"))).findFirst().orElse(s.getAsJsonObject());
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"iId", "skuId", "pic", "propertiesValue", "color", "size", "salePrice", "skuCode"}) {
                        row.addProperty(key, Objects.toString(text(sku, key), key.equals("pic") ? Objects.toString(text(item, "pic"), "") : ""));
                    }
                    row.addProperty("skuName", Objects.toString(text(sku, "name"), text(item, "name")));
                    String name = " " + row.get("skuName").getAsString();
                    if (!(row.get("iId").getAsString() + name).contains(Objects.toString(text(q, map ? "iId" : "iIdOrSkuName"), ""))
                            || !(row.get("skuId").getAsString() + name).contains(Objects.toString(text(q, map ? "skuId" : "skuOrSkuName"), ""))
                            || !row.get("skuCode").getAsString().contains(Objects.toString(text(q, "skuCode"), ""))
                            || !Objects.toString(text(q, "preciseSkuId"), "").isEmpty() && !row.get("skuId").getAsString().equals(text(q, "preciseSkuId"))) {
                        continue;
                    }
                    if (map) {
                        store.records("item/skumap").stream().filter(m -> Objects.equals(text(m, "skuId"), text(row, "skuId")) && Objects.equals(text(m, "cusId"), text(q, "cusId")))
                                .findFirst().ifPresent(m -> {
                                    row.add("autoId", m.get("autoId"));
                                    row.add("cusSkuId", m.get("cusSkuId"));
                                });
                        rows.add(row);
                        continue;
                    }
                    String bin = store.records("item/skubin").stream().filter(b -> Objects.equals(text(b, "skuId"), text(row, "skuId")) && Objects.equals(text(b, "wmsCoId"), wmsCoId))
                            .map(b -> text(b, "bin")).findFirst().orElse("");
                    row.addProperty("qty", stockAt(sku, wmsCoId));
                    row.addProperty("bin", bin);
                    row.addProperty("isBindBin", !bin.isEmpty());
                    if (bin.contains(Objects.toString(text(q, "bin"), "")) && (!"已绑定".equals(text(q, "bindStatus")) || !bin.isEmpty()) && (!"未绑定".equals(text(q, "bindStatus")) || bin.isEmpty())) {
                        rows.add(row);
                    }
                }
            }
            java.util.Comparator<JsonObject> order = java.util.Comparator.comparing(r -> text(r, "i_id".equals(text(q, "sortFld")) ? "iId" : "bin"));
            rows.sort(map ? (a, b) -> 0 : "desc".equals(text(q, "sortType")) ? order.reversed() : order);
            JsonArray all = new JsonArray();
            rows.forEach(all::add);
            JsonObject answer = envelope(Store.Result.ok(paged(all, page)));
            answer.add("page", pageOf(all.size(), page));
            return answer;
        }
    }

    /**
     * The goods categories (GoodCategoriesActivity; kind item/category, each level a record, a second level's pId its
     * first's id): a save keeps firstCategory (new when its id is empty) and its secondCategory, if sent, under it; a
     * read answers the first levels, each with its second levels in childs.
     */
    private Store.Result categories(String route, JsonObject data) {
        synchronized (store) {
            if (route.endsWith("savecategory")) {
                JsonObject first = data.getAsJsonObject("firstCategory").deepCopy();
                first.remove("childs");
                first.addProperty("pId", "0");
                String id = text(store.call("item/savecategory", first, null).data.getAsJsonObject(), "id");
                if (data.has("secondCategory") && data.get("secondCategory").isJsonObject()) {
                    JsonObject second = data.getAsJsonObject("secondCategory").deepCopy();
                    second.remove("childs");
                    second.addProperty("pId", id);
                    store.call("item/savecategory", second, null);
                }
                return Store.Result.ok(new JsonObject());
            }
            JsonArray tree = new JsonArray();
            for (JsonObject first : store.records("item/category")) {
                if ("0".equals(text(first, "pId"))) {
                    JsonObject node = first.deepCopy();
                    JsonArray childs = new JsonArray();
                    store.records("item/category").stream().filter(c -> Objects.equals(text(first, "id"), text(c, "pId"))).forEach(childs::add);
                    node.add("childs", childs);
                    tree.add(node);
                }
            }
            return Store.Result.ok(tree);
        }
    }

    /**
     * The goods list's filter items (GoodsListFilterPopu, GoodsFilterSetActivity; kind item/filterconfig, one record a
     * request key): a save keeps each item's shown flag, alias and place; a read lists them by place.
     */
    private Store.Result filterConfig(String route, JsonElement data) {
        synchronized (store) {
            for (JsonElement e : route.startsWith("item/set") && data.isJsonArray() ? data.getAsJsonArray() : new JsonArray()) {
                store.call("item/savefilterconfig", e, null);
            }
            java.util.List<JsonObject> items = new java.util.ArrayList<>(store.records("item/filterconfig"));
            items.sort(java.util.Comparator.comparing(r -> number(text(r, "sort"))));
            JsonArray list = new JsonArray();
            items.forEach(list::add);
            return Store.Result.ok(list);
        }
    }

    /** A settings list saved as one map of its entries' keys: each entry's switch (value) and alias (by its aliasKey) as the map sends them. */
    private static void switched(Iterable<? extends JsonElement> entries, JsonObject sent) {
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            if (sent.has(Objects.toString(text(entry, "key"), ""))) {
                entry.add("value", sent.get(text(entry, "key")));
            }
            if (!Objects.toString(text(entry, "aliasKey"), "").isEmpty() && sent.has(text(entry, "aliasKey"))) {
                entry.add("alias", sent.get(text(entry, "aliasKey")));
            }
        }
    }

    /**
     * 商品等级价格规则设置's rows (LevelPriceSkuModel): the skus (by the code or style asked, paged), each with its price at each customer level
     * (customerlevel/customerlevel): the one savecuspricerulesbypc set (cuspricerule/cuspricerule), else its sale price times the level's rate.
     */
    private Store.Result levelPrices(JsonObject data, JsonElement page) {
        synchronized (store) {
            JsonArray rows = new JsonArray();
            for (JsonElement e : store.call("item/getskus", data, page).data.getAsJsonArray()) {
                JsonObject sku = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                for (String[] f : new String[][]{{"skuId", "skuId"}, {"skuName", "name"}, {"propertiesValue", "propertiesValue"}, {"iId", "iId"}, {"salePrice", "salePrice"}, {"pic", "pic"}}) {
                    row.add(f[0], sku.get(f[1]));
                }
                JsonArray levels = new JsonArray();
                for (JsonObject level : store.records("customerlevel/customerlevel")) {
                    JsonObject cell = new JsonObject();
                    cell.add("autoId", level.get("autoId"));
                    cell.add("level", level.get("level"));
                    cell.add("rate", level.get("rate"));
                    cell.addProperty("clcType", "2");
                    String set = store.records("cuspricerule/cuspricerule").stream().filter(r -> Objects.equals(text(r, "skuId"), text(sku, "skuId")) && Objects.equals(text(r, "level"), text(level, "level")))
                            .map(r -> text(r, "price")).findFirst().orElse(null);
                    cell.addProperty("price", set != null ? set : money(number(text(sku, "salePrice")).multiply(text(level, "rate") != null ? number(text(level, "rate")) : BigDecimal.ONE)));
                    levels.add(cell);
                }
                row.add("cusLevels", levels);
                rows.add(row);
            }
            return Store.Result.ok(rows);
        }
    }

    /**
     * savecuspricerulesbypc: each sku asked at each level sent, a price: the one given (setType Price), or (PriceRate) its sale price with the
     * given amount added (clcType 0), taken off (1) or at the given discount in per cent (2).
     */
    private Store.Result saveLevelPrices(JsonObject data) {
        synchronized (store) {
            boolean fixed = "Price".equals(text(data, "setType"));
            for (JsonElement id : data.get("skuIds") instanceof JsonArray ? data.getAsJsonArray("skuIds") : new JsonArray()) {
                BigDecimal sale = number(store.records("sku").stream().filter(s -> id.getAsString().equals(text(s, "skuId"))).map(s -> text(s, "salePrice")).findFirst().orElse(null));
                for (JsonElement p : data.get("setPrices") instanceof JsonArray ? data.getAsJsonArray("setPrices") : new JsonArray()) {
                    JsonObject set = p.getAsJsonObject();
                    BigDecimal value = number(text(set, "price"));
                    String type = text(set, "clcType");
                    BigDecimal price = fixed ? value : "0".equals(type) ? sale.add(value) : "1".equals(type) ? sale.subtract(value) : sale.multiply(value).divide(BigDecimal.valueOf(100));
                    store.records("cuspricerule/cuspricerule").removeIf(r -> id.getAsString().equals(text(r, "skuId")) && Objects.equals(text(r, "level"), text(set, "level")));
                    JsonObject rule = new JsonObject();
                    rule.add("skuId", id);
                    rule.add("level", set.get("level"));
                    rule.addProperty("price", money(price));
                    store.records("cuspricerule/cuspricerule").add(rule);
                }
            }
            return Store.Result.ok(new JsonPrimitive(true));
        }
    }

    /**
     * The combined goods (item/combinesku) whose code or name holds the keyword, as the goods list's page reads them
     * ({itemList}, paged as the app asks; itemCount): a row a style (its iId, else the sku's own code), at the sale price, with its skus (skus, skuList).
     */
    private Store.Result combinedGoods(String keyword, JsonElement page) {
        Store.Result all = store.call("item/getcombineskus", new JsonObject(), null);
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonElement e : all.data.getAsJsonArray()) {
            JsonObject sku = e.getAsJsonObject();
            if (!(text(sku, "skuId") + " " + text(sku, "iId") + " " + text(sku, "name")).contains(keyword == null ? "" : keyword)) {
                continue;
            }
            sku.add("price", text(sku, "salePrice") != null && !text(sku, "salePrice").isEmpty() ? sku.get("salePrice") : sku.get("composeSalePrice"));
            String iId = text(sku, "iId") == null || text(sku, "iId").isEmpty() ? text(sku, "skuId") : text(sku, "iId");
            JsonObject row = rows.computeIfAbsent(iId, k -> {
                JsonObject r = new JsonObject();
                r.addProperty("iId", k);
                for (String key : new String[]{"name", "pic", "price", "costPrice", "labels"}) {
                    r.add(key, sku.get(key));
                }
                r.add("skus", new JsonArray());
                r.add("skuList", r.get("skus"));
                return r;
            });
            row.getAsJsonArray("skus").add(sku);
        }
        JsonObject p = page != null && page.isJsonObject() ? page.getAsJsonObject() : new JsonObject();
        int size = number(text(p, "pageSize")).intValue() > 0 ? number(text(p, "pageSize")).intValue() : Math.max(1, rows.size());
        JsonArray shown = new JsonArray();
        rows.values().stream().skip((long) (Math.max(1, number(text(p, "current")).intValue()) - 1) * size).limit(size).forEach(shown::add);
        JsonObject answer = new JsonObject();
        answer.add("itemList", shown);
        answer.addProperty("itemCount", rows.size());
        return Store.Result.ok(answer);
    }

    /**
     * The goods list's request (GoodsListRequestModel, as the search box and the filter popup set it) with the styles it
     * asks for as iIds, which the store lists: the keyword in the code or name, categories (未设分类, "-2": none; 全部 and 全部分类, "-1": any), brands, labels and labels left
     * out, enabled or disabled (onSale -1), with a sale price or without; none for deleted SKUs with stock (the store keeps none).
     */
    private JsonObject goodsFilter(JsonObject request) {
        JsonObject narrowed = request.deepCopy();
        JsonArray iIds = new JsonArray();
        iIds.add(" "); // no style has a blank code: nothing chosen lists none (an empty one would narrow nothing)
        String keyword = text(request, "keyword") == null ? "" : text(request, "keyword");
        String status = text(request, "skuStatus") == null ? "所有" : text(request, "skuStatus");
        String priced = text(request, "isSetSalePrice") == null ? "所有" : text(request, "isSetSalePrice");
        for (JsonObject item : store.records("item")) {
            Set<String> labels = new java.util.HashSet<>(java.util.List.of((text(item, "labels") == null ? "" : text(item, "labels")).split(",")));
            for (JsonElement l : item.has("itemLabels") && item.get("itemLabels").isJsonArray() ? item.getAsJsonArray("itemLabels") : new JsonArray()) {
                labels.add(l.getAsString());
            }
            Set<String> categories = chosen(request, "cIds");
            categories.removeAll(java.util.List.of("全部", "-1")); // no category narrowing
            Set<String> brands = chosen(request, "brands");
            boolean enabled = !"-1".equals(text(item, "onSale"));
            boolean hasPrice = number(text(item, "price")).signum() > 0;
            if ((text(item, "iId") + " " + text(item, "name")).contains(keyword)
                    && (categories.isEmpty() || categories.contains(text(item, "cId")) || categories.contains(text(item, "category"))
                        || categories.contains("-2") && (text(item, "cId") == null || text(item, "cId").isEmpty()) && (text(item, "category") == null || text(item, "category").isEmpty()))
                    && (brands.isEmpty() || brands.contains(text(item, "brand")))
                    && (chosen(request, "labels").isEmpty() || !java.util.Collections.disjoint(chosen(request, "labels"), labels))
                    && java.util.Collections.disjoint(chosen(request, "excludeLabels"), labels)
                    && (status.equals("所有") || enabled == status.equals("启用")) && (priced.equals("所有") || hasPrice == priced.equals("有价"))
                    && !(request.has("isDelSkuQty") && request.get("isDelSkuQty").getAsBoolean())) {
                iIds.add(text(item, "iId"));
            }
        }
        narrowed.add("iIds", iIds);
        return narrowed;
    }

    /** Whether a figure lies within the bounds sent (a blank one: no bound). */
    private static boolean within(BigDecimal figure, String min, String max) {
        return (min == null || min.isEmpty() || figure.compareTo(number(min)) >= 0) && (max == null || max.isEmpty() || figure.compareTo(number(max)) <= 0);
    }

    /** The values the request's list field chooses. */
    private static Set<String> chosen(JsonObject request, String field) {
        Set<String> chosen = new java.util.HashSet<>();
        for (JsonElement c : request.has(field) && request.get(field).isJsonArray() ? request.getAsJsonArray(field) : new JsonArray()) {
            if (c.isJsonPrimitive() && !c.getAsString().isEmpty()) {
                chosen.add(c.getAsString());
            }
        }
        return chosen;
    }

    /**
     * The company's colours and sizes (kinds item/color, item/size, one record a name) and size groups
     * (item/sizegroup, sizes comma-joined as item): a save of type add keeps one, delete drops it, another
     * type (update) changes a group; a read answers them as the choosers parse them ({"colors": [...]},
     * {"sizes": [...]}, {"sizeGroup": [{id, item}]}).
     */
    private Store.Result palette(String route, JsonObject data) {
        synchronized (store) {
            String field = route.endsWith("sizegroup") ? "sizeGroup" : route.contains("color") ? "color" : "size";
            String kind = route.endsWith("sizegroup") ? "item/sizegroup" : "item/" + field;
            java.util.List<JsonObject> kept = store.records(kind);
            if (route.contains("/save")) {
                String name = text(data, field);
                if (field.equals("sizeGroup")) {
                    kept.removeIf(r -> Objects.equals(text(r, "id"), text(data, "id")));
                    if ("delete".equals(text(data, "type"))) {
                        return Store.Result.ok(data);
                    }
                    JsonObject group = new JsonObject();
                    // an id the screen made up for a group not yet saved ("-999") gets one of the store's
                    group.addProperty("id", text(data, "id") == null || text(data, "id").isEmpty() || text(data, "id").contains("-") ? null : text(data, "id"));
                    group.addProperty("item", name);
                    return store.call("item/savesizegroup", group, null);
                }
                kept.removeIf(r -> Objects.equals(text(r, field), name));
                if ("add".equals(text(data, "type"))) {
                    JsonObject one = new JsonObject();
                    one.addProperty(field, name);
                    kept.add(0, one);
                }
                return Store.Result.ok(new JsonPrimitive(name));
            }
            JsonArray names = new JsonArray();
            for (JsonObject r : kept) {
                names.add(field.equals("sizeGroup") ? r.deepCopy() : r.get(field));
            }
            JsonObject answer = new JsonObject();
            answer.add(field.equals("sizeGroup") ? field : field + "s", names);
            return Store.Result.ok(answer);
        }
    }

    /**
     * A document type's print settings: the cloud templates (kind print/template, one a paper size
     * and template type) give the paper sizes and templates offered, the saved settings (kind
     * print/fastprintconfig, one a type and level) what is chosen; a template type's sort orders,
     * data items and goods tables come from its templates. Choosing a printer for a type keeps its
     * settings with the printer (kind print/printer), which the printer list then shows chosen.
     */
    private Store.Result printConfig(String route, JsonElement data) {
        synchronized (store) {
            JsonObject request = data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
            if (route.endsWith("cloudprinter")) {
                // a cloud printer bound by its code (sn), once (onlyVerify: only whether it can be), or unbound
                String sn = text(request, "sn");
                boolean bound = store.records("print/printer").removeIf(p -> Objects.equals(text(p, "sn"), sn) && route.endsWith("delusercloudprinter"))
                        || store.records("print/printer").stream().anyMatch(p -> Objects.equals(text(p, "sn"), sn));
                if (route.endsWith("delusercloudprinter")) {
                    return bound ? Store.Result.ok(new JsonPrimitive("删除成功")) : Store.Result.error("没有找到该打印机");
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("status", sn == null || sn.isEmpty() || bound ? "fail" : "success");
                answer.addProperty("msg", sn == null || sn.isEmpty() ? "扫描错误" : bound ? "该打印机已绑定" : "");
                if (!bound && sn != null && !sn.isEmpty() && !"true".equals(text(request, "onlyVerify"))) {
                    JsonObject printer = new JsonObject();
                    printer.addProperty("printerId", sn);
                    printer.addProperty("sn", sn);
                    printer.addProperty("msn", sn);
                    printer.addProperty("name", text(request, "name"));
                    printer.addProperty("printerType", "cloud");
                    printer.add("setting", new JsonObject());
                    store.records("print/printer").add(printer);
                }
                return Store.Result.ok(answer);
            }
            if (route.endsWith("loaduserprinterandconfig")) {
                // the printers, each with its settings for the type (its saved settings' choice) and whether it is the type's chosen one
                JsonArray printers = new JsonArray();
                for (JsonObject printer : store.records("print/printer")) {
                    if (text(request, "printerType") != null && !text(request, "printerType").equals(text(printer, "printerType"))) {
                        continue; // the Bluetooth list: printers of that kind only
                    }
                    JsonObject listed = printer.deepCopy();
                    listed.addProperty("selected", printer.has("types") && printer.getAsJsonArray("types").contains(new JsonPrimitive(text(request, "type"))));
                    for (JsonObject r : store.records("print/fastprintconfig")) {
                        if (Objects.equals(text(r, "type"), text(request, "type")) && Objects.equals(text(r, "printerId"), text(printer, "printerId")) && r.has("selected")) {
                            listed.add("setting", r.get("selected").deepCopy());
                        }
                    }
                    printers.add(listed);
                }
                return Store.Result.ok(printers);
            }
            if (route.endsWith("selectprinterandsettings")) {
                JsonObject chosen = null;
                JsonPrimitive type = new JsonPrimitive(String.valueOf(text(request, "type")));
                for (JsonObject printer : store.records("print/printer")) {
                    boolean it = Objects.equals(text(printer, "printerId"), text(request, "printerId"));
                    JsonArray types = printer.has("types") ? printer.getAsJsonArray("types") : new JsonArray();
                    types.remove(type);
                    if (it) {
                        types.add(type);
                    }
                    printer.add("types", types);
                    chosen = it ? printer : chosen;
                }
                if (chosen == null) {
                    return Store.Result.error("没有找到该打印机");
                }
                JsonObject setting = chosen.has("setting") ? chosen.getAsJsonObject("setting") : new JsonObject();
                for (String key : request.keySet()) {
                    setting.add(key, request.get(key));
                }
                setting.addProperty("printName", text(request, "printer"));
                chosen.add("setting", setting);
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "success");
                return Store.Result.ok(answer);
            }
            String type = route.endsWith("savefastprintconfig") && request.has("selected") ? text(request.getAsJsonObject("selected"), "type") : text(request, "type");
            String level = String.valueOf(request.has("isCompanyLevel") && request.get("isCompanyLevel").getAsBoolean());
            java.util.List<JsonObject> saved = store.records("print/fastprintconfig");
            if (route.endsWith("savefastprintconfig")) {
                saved.removeIf(r -> Objects.equals(text(r, "type"), type) && Objects.equals(text(r, "level"), level) && Objects.equals(text(r, "printerId"), text(request, "printerId")));
                JsonObject config = request.deepCopy();
                config.addProperty("type", type);
                config.addProperty("level", level);
                saved.add(config);
                return Store.Result.ok(new JsonPrimitive("保存成功"));
            }
            JsonArray templates = new JsonArray();
            JsonArray papers = new JsonArray();
            JsonObject answer = new JsonObject();
            for (JsonObject template : store.records("print/template")) {
                String templateType = data.isJsonPrimitive() ? data.getAsString() : null;
                if (templateType != null && templateType.equals(text(template, "templateType"))) {
                    // the template type's options, as its first template lists them
                    String field = route.endsWith("sorttype") ? "sortList" : route.endsWith("datashow") ? "dataShowList" : "tableOptions";
                    return Store.Result.ok(template.has(field) ? template.get(field) : new JsonArray());
                }
                if (Objects.equals(text(template, "type"), type)) {
                    templates.add(template);
                    if (!papers.contains(template.get("paperSize"))) {
                        papers.add(template.get("paperSize"));
                    }
                }
            }
            if (data.isJsonPrimitive()) {
                return Store.Result.ok(new JsonArray());
            }
            for (JsonObject r : saved) {
                answer = Objects.equals(text(r, "type"), type) && Objects.equals(text(r, "level"), level) && Objects.equals(text(r, "printerId"), text(request, "printerId")) ? r.deepCopy() : answer;
            }
            answer.add("paperSizes", papers);
            answer.add("cloudTemplates", templates);
            return Store.Result.ok(answer);
        }
    }

    /**
     * Transfers (kind allocate) and the confirms of stock documents. A transfer is kept with what its
     * list and detail read: type 调拨出, status 待发货, its warehouses by name (allocate/warehouse), its
     * lines with their goods (sku) and numbers (ioiId), grouped by style as listItems, each at the
     * sending warehouse's stock (as it is now when picking starts or the stock is checked). Picking starts it (拣货中; one sent stays as it is) and answers it; the picked lines saved, or 调拨完成 once CheckSkuStock passes (a line
     * above its stock asks to force it), it is 调拨中 and its 调拨入 document waits at the receiving
     * warehouse (待收货), whose receipt completes both (已完成). A warehouse is the user's when the
     * company lists it for transfers; the transfer's lines leave the sending warehouse's stock when it
     * is sent out and reach the receiving one's when received. A goods receipt's confirm (one ioId, or an ioIdList) and a stock
     * count's set them Confirmed (a receipt's lines then move the stock, a count's set it), a cancel Cancelled
     * (a confirmed receipt's lines then leave the stock again, a return's come back).
     */
    private Store.Result stock(String route, JsonElement data) {
        synchronized (store) {
            JsonObject request = data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
            String ioId = data.isJsonPrimitive() ? data.getAsString() : text(request, "ioId") != null ? text(request, "ioId") : text(request, "IoId") != null ? text(request, "IoId") : text(request, "ioid");
            if (route.equals("allocate/isownerwarehouses")) {
                boolean owned = "0".equals(text(request, "wmsCoId")) || warehouse(text(request, "wmsCoId")) != null;
                return Store.Result.ok(new JsonPrimitive(owned));
            }
            if (!route.startsWith("allocate/")) {
                Set<String> ids = new LinkedHashSet<>();
                for (JsonElement e : request.has("ioIdList") ? request.getAsJsonArray("ioIdList") : new JsonArray()) {
                    ids.add(e.getAsString());
                }
                if (ioId != null) {
                    ids.add(ioId);
                }
                String kind = route.startsWith("inout/confirmstock") || route.startsWith("inout/cancelstock") ? "inout/stockinout" : "purchaseorder/inout";
                JsonArray done = new JsonArray();
                for (JsonObject r : store.records(kind)) {
                    if (ids.contains(text(r, "ioId"))) {
                        if (!route.contains("cancel") && !"Confirmed".equals(text(r, "status"))) {
                            restock(r, kind.equals("inout/stockinout"));
                        }
                        if (kind.equals("purchaseorder/inout") && !(route.contains("cancel") ? "Cancelled" : "Confirmed").equals(text(r, "status"))) {
                            payable(r, !route.contains("cancel"));
                        }
                        if (route.equals("purchaseorder/cancelinout") && "Confirmed".equals(text(r, "status"))) {
                            move(r, null, -1);
                        }
                        r.addProperty("status", route.contains("cancel") ? "Cancelled" : "Confirmed");
                        r.addProperty("statusName", route.contains("cancel") ? "已作废" : "已确认");
                        log(r, route.contains("cancel") ? "作废" : "确认");
                        done.add(text(r, "ioId"));
                    }
                }
                return done.size() == 0 ? Store.Result.error("没有找到该单据") : Store.Result.ok(data.isJsonPrimitive() ? data : done);
            }
            JsonObject transfer = null;
            for (JsonObject r : store.records("allocate")) {
                transfer = ioId != null && ioId.equals(text(r, "ioId")) ? r : transfer;
            }
            boolean picked = route.endsWith("updateallocateoutitems") && transfer != null && "拣货中".equals(text(transfer, "status"));
            if (route.endsWith("saveallocate") || route.endsWith("updateallocateoutitems")) {
                JsonObject saved = store.call("allocate/saveallocate", request, null).data.getAsJsonObject();
                for (JsonObject r : store.records("allocate")) {
                    transfer = text(saved, "ioId").equals(text(r, "ioId")) ? r : transfer;
                }
                transfer(transfer);
                if (!picked) {
                    return Store.Result.ok(transfer.deepCopy());
                }
            }
            if (transfer == null) {
                return Store.Result.error("没有找到该调拨单");
            }
            if (route.matches("allocate/(startpickallocateout|checkskustock)") && "调拨出".equals(text(transfer, "type"))) {
                transfer(transfer);
            }
            if (route.endsWith("startpickallocateout")) {
                transfer.addProperty("status", "待发货".equals(text(transfer, "status")) ? "拣货中" : text(transfer, "status"));
            } else if (route.endsWith("checkskustock")) {
                StringBuilder lacking = new StringBuilder();
                for (JsonElement e : transfer.getAsJsonArray("items")) {
                    JsonObject line = e.getAsJsonObject();
                    if (number(text(line, "qty")).compareTo(number(text(line, "stockQty"))) > 0) {
                        lacking.append(lacking.length() == 0 ? "" : "、").append(text(line, "skuId"));
                    }
                }
                if (lacking.length() > 0 && !"true".equals(text(request, "isForce"))) {
                    return Store.Result.error(lacking + " 库存不足，是否确认强制调拨？");
                }
            } else if (route.endsWith("confirmallocatein")) {
                if ("待收货".equals(text(transfer, "status"))) {
                    move(transfer, text(transfer, "wmsCoId"), 1);
                }
                transfer.addProperty("status", "已完成");
                transfer.addProperty("confirmName", seed.getAsJsonObject("user").get("name").getAsString());
                for (JsonObject r : store.records("allocate")) {
                    if (Objects.equals(text(r, "ioId"), text(transfer, "linkIoId"))) {
                        r.addProperty("status", "已完成");
                    }
                }
            } else if (route.endsWith("confirmallocateout") || picked) {
                if (!"待发货".equals(text(transfer, "status")) && !"拣货中".equals(text(transfer, "status"))) {
                    return Store.Result.error("该调拨单已出库");
                }
                transfer.addProperty("status", "调拨中");
                move(transfer, text(transfer, "wmsCoId"), -1);
                transfer.addProperty("confirmName", seed.getAsJsonObject("user").get("name").getAsString());
                JsonObject in = transfer.deepCopy();
                in.remove("ioId");
                in.addProperty("type", "调拨入");
                in.addProperty("status", "待收货");
                in.addProperty("linkIoId", text(transfer, "ioId"));
                in.add("wmsCoId", transfer.get("linkCoId"));
                in.add("linkCoId", transfer.get("wmsCoId"));
                transfer.addProperty("linkIoId", text(store.call("allocate/saveallocate", in, null).data.getAsJsonObject(), "ioId"));
            }
            return Store.Result.ok(transfer.deepCopy());
        }
    }

    /**
     * A confirmed document's lines on the stock: a receipt's quantities added (a return's, below 0,
     * taken), a count's counted quantities (afterStockQty) set; on the sku and on its style's sku,
     * whose totals follow, which the goods screens and the bill read.
     */
    private void restock(JsonObject document, boolean count) {
        for (JsonElement e : document.has("items") && document.get("items").isJsonArray() ? document.getAsJsonArray("items") : new JsonArray()) {
            JsonObject line = e.getAsJsonObject();
            String skuId = text(line, "skuId") != null ? text(line, "skuId") : text(line, "SkuId");
            BigDecimal qty = number(text(line, count ? "afterStockQty" : "qty"));
            if (count && "true".equals(text(line, "isDeleted"))) {
                continue;
            }
            for (JsonObject item : store.records("item")) {
                BigDecimal total = BigDecimal.ZERO;
                boolean moved = false;
                for (JsonElement s : item.has("skus") ? item.getAsJsonArray("skus") : new JsonArray()) {
                    moved |= Objects.equals(skuId, text(s.getAsJsonObject(), "skuId")) && restock(s.getAsJsonObject(), qty, count);
                    total = total.add(number(text(s.getAsJsonObject(), "qty")));
                }
                for (String key : moved ? new String[]{"qty", "companyWHQty", "stockAvailableQty", "stockActualQty"} : new String[0]) {
                    item.addProperty(key, total.toPlainString());
                }
            }
            for (JsonObject sku : store.records("sku")) {
                if (Objects.equals(skuId, text(sku, "skuId"))) {
                    restock(sku, qty, count);
                }
            }
        }
    }

    /**
     * A document's lines put into (sign 1) or taken out of (-1) a warehouse's stock: the company's
     * own warehouse's is the sku's stock (restock), another's is kept on the sku by warehouse (wmsQty).
     */
    private void move(JsonObject document, String wmsCoId, int sign) {
        JsonObject moved = document.deepCopy();
        for (JsonElement e : moved.has("items") && moved.get("items").isJsonArray() ? moved.getAsJsonArray("items") : new JsonArray()) {
            JsonObject line = e.getAsJsonObject();
            line.addProperty("qty", number(text(line, "qty")).multiply(BigDecimal.valueOf(sign)).toPlainString());
            for (JsonObject sku : store.records("sku")) {
                if (!own(wmsCoId) && Objects.equals(text(sku, "skuId"), text(line, "skuId"))) {
                    JsonObject at = sku.has("wmsQty") ? sku.getAsJsonObject("wmsQty") : new JsonObject();
                    at.addProperty(wmsCoId, number(stockAt(sku, wmsCoId)).add(number(text(line, "qty"))).toPlainString());
                    sku.add("wmsQty", at);
                }
            }
        }
        if (own(wmsCoId)) {
            restock(moved, false);
        }
    }

    /** The skus that an answer holds (a list, or a style's skus) at their stock in the warehouse asked (the company's own: the sku's), in stock (stockActualQty) too. */
    private Store.Result at(Store.Result answer, String wmsCoId) {
        JsonElement skus = answer.error != null ? null : answer.data.isJsonObject() ? answer.data.getAsJsonObject().get("skus") : answer.data;
        for (JsonElement e : skus != null && skus.isJsonArray() ? skus.getAsJsonArray() : new JsonArray()) {
            for (JsonObject sku : store.records("sku")) {
                if (Objects.equals(text(sku, "skuId"), text(e.getAsJsonObject(), "skuId"))) {
                    restock(e.getAsJsonObject(), number(stockAt(sku, wmsCoId)), true);
                    e.getAsJsonObject().addProperty("stockActualQty", stockAt(sku, wmsCoId));
                }
            }
        }
        return answer;
    }

    /**
     * The skus answered (a list, or a style's skus) each at the price of the customer's level (cusPrice, and its price): the level's price rule for the sku, else its price
     * times the rate of the customer's level (customerlevel/customerlevel; none: 1), or the price remembered for the customer (记住: its last sale order saved with isAutoSaveRule that sold the sku, at that line's price).
     */
    private Store.Result priced(Store.Result answer, JsonObject customer) {
        BigDecimal rate = BigDecimal.ONE;
        for (JsonObject level : store.records("customerlevel/customerlevel")) {
            rate = Objects.equals(text(level, "level"), text(customer, "level")) && text(level, "rate") != null ? number(text(level, "rate")) : rate;
        }
        JsonElement skus = answer.error != null ? null : answer.data.isJsonObject() ? answer.data.getAsJsonObject().get("skus") : answer.data;
        for (JsonElement e : skus != null && skus.isJsonArray() ? skus.getAsJsonArray() : new JsonArray()) {
            // the level's price: the one 商品等级价格规则设置 set for the sku at the customer's level (cuspricerule/cuspricerule), else the sale price at the level's rate
            String set = store.records("cuspricerule/cuspricerule").stream().filter(r -> Objects.equals(text(r, "skuId"), text(e.getAsJsonObject(), "skuId")) && Objects.equals(text(r, "level"), text(customer, "level")))
                    .map(r -> text(r, "price")).findFirst().orElse(null);
            e.getAsJsonObject().addProperty("cusPrice", set != null ? set : money(number(text(e.getAsJsonObject(), "price")).multiply(rate)));
            e.getAsJsonObject().add("price", e.getAsJsonObject().get("cusPrice"));
            // the code the customer gives the sku (客户商品编码, item/skumap), which SKU billing shows as its 客户货号
            store.records("item/skumap").stream().filter(m -> Objects.equals(text(m, "skuId"), text(e.getAsJsonObject(), "skuId")) && Objects.equals(text(m, "cusId"), text(customer, "cusId")))
                    .findFirst().ifPresent(m -> e.getAsJsonObject().add("shopSkuId", m.get("cusSkuId")));
            for (JsonObject order : store.records("saleorder")) {
                for (JsonElement l : "true".equals(text(order, "isAutoSaveRule")) && Objects.equals(text(order, "cusId"), text(customer, "cusId")) ? order.getAsJsonArray("items") : new JsonArray()) {
                    JsonObject line = l.getAsJsonObject();
                    if (Objects.equals(text(line, "skuId"), text(e.getAsJsonObject(), "skuId"))) {
                        e.getAsJsonObject().addProperty("cusPrice", money(number(text(line, "checkedPrice")).signum() != 0 ? number(text(line, "checkedPrice")) : number(text(line, "price"))));
                        e.getAsJsonObject().add("price", e.getAsJsonObject().get("cusPrice"));
                    }
                }
            }
        }
        return answer;
    }

    /** A style's stock by warehouse as CheckStockActivity lists it: each warehouse the company transfers between, with the style's skus at their stock there and its totals. */
    private Store.Result stockByWarehouse(String iId) {
        JsonObject answer = new JsonObject();
        for (JsonObject item : store.records("item")) {
            for (String key : Objects.equals(text(item, "iId"), iId) ? new String[]{"iId", "name", "colorList", "sizeList"} : new String[0]) {
                answer.add(key, item.get(key));
            }
        }
        JsonArray warehouses = new JsonArray();
        for (JsonObject w : store.records("allocate/warehouse")) {
            JsonObject row = w.deepCopy();
            JsonArray skus = new JsonArray();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject sku : store.records("sku")) {
                if (Objects.equals(text(sku, "iId"), iId)) {
                    JsonObject at = sku.deepCopy();
                    restock(at, number(stockAt(sku, text(w, "wmsCoId"))), true);
                    total = total.add(number(text(at, "qty")));
                    skus.add(at);
                }
            }
            for (String key : new String[]{"totalQty", "totalSaleQty", "totalStockQty", "totalUsableQty"}) {
                row.addProperty(key, total.toPlainString());
            }
            row.add("skus", skus);
            warehouses.add(row);
        }
        answer.add("warehouses", warehouses);
        return answer.has("iId") ? Store.Result.ok(answer) : Store.Result.error("没有找到该商品");
    }

    /** A sku's stock in a warehouse: the company's own warehouse's is the sku's stock, another's kept by warehouse (none yet: 0). */
    private String stockAt(JsonObject sku, String wmsCoId) {
        return own(wmsCoId) ? text(sku, "qty") : sku.has("wmsQty") && sku.getAsJsonObject("wmsQty").has(wmsCoId) ? text(sku.getAsJsonObject("wmsQty"), wmsCoId) : "0";
    }

    /** The company's own warehouse (the first it lists; none named: that one). */
    private boolean own(String wmsCoId) {
        return wmsCoId == null || wmsCoId.isEmpty() || "0".equals(wmsCoId) || wmsCoId.equals(text(store.records("warehouse").get(0), "wmsCoId"));
    }

    private static boolean restock(JsonObject sku, BigDecimal qty, boolean count) {
        String now = (count ? qty : number(text(sku, "qty")).add(qty)).toPlainString();
        for (String key : new String[]{"qty", "stock", "saleQty", "stockQty", "usableQty", "companyWHQty"}) {
            if (sku.has(key)) {
                sku.addProperty(key, now);
            }
        }
        return true;
    }

    /**
     * A stock count as its list, detail and success screen read it, kept with it: waiting to be
     * confirmed, by the user, dated when first saved, its kind (action) and warehouse; its lines
     * by style (products), each sku with its stock now and its counted quantity; its totals (counted, above the stock, below it).
     */
    private Store.Result stocktaking(Store.Result saved) {
        synchronized (store) {
            if (saved.error != null) {
                return saved;
            }
            JsonObject count = null;
            for (JsonObject r : store.records("inout/stockinout")) {
                count = Objects.equals(text(r, "ioId"), text(saved.data.getAsJsonObject(), "ioId")) ? r : count;
            }
            log(count, count.has("status") ? "修改" : "新建");
            if (!count.has("status")) {
                count.addProperty("status", "WaitConfirm");
                count.addProperty("statusName", "待确认");
                count.addProperty("creatorName", seed.getAsJsonObject("user").get("name").getAsString());
                count.addProperty("created", now());
                count.addProperty("ioDate", text(count, "created"));
            }
            count.addProperty("type", "盘点单");
            count.add("stockType", count.get("action"));
            count.add("wmsCoName", warehouse(text(count, "wmsCoId")) == null ? null : warehouse(text(count, "wmsCoId")).get("wmsCoName"));
            Map<String, JsonObject> products = new LinkedHashMap<>();
            BigDecimal total = BigDecimal.ZERO;
            BigDecimal profit = BigDecimal.ZERO;
            BigDecimal loss = BigDecimal.ZERO;
            int skus = 0;
            for (JsonElement e : count.has("items") && count.get("items").isJsonArray() ? count.getAsJsonArray("items") : new JsonArray()) {
                JsonObject line = e.getAsJsonObject().deepCopy();
                if ("true".equals(text(line, "isDeleted"))) {
                    continue;
                }
                for (JsonObject sku : store.records("sku")) {
                    if (Objects.equals(text(sku, "skuId"), text(line, "skuId"))) {
                        for (String key : new String[]{"iId", "name", "pic", "color", "size", "propertiesValue"}) {
                            line.add(key, sku.get(key));
                        }
                        line.add("beforStockQty", sku.get("qty"));
                    }
                }
                line.addProperty("ioiId", text(count, "ioId") + "-" + text(line, "skuId"));
                line.addProperty("qty", number(text(line, "afterStockQty")).subtract(number(text(line, "beforStockQty"))).toPlainString());
                JsonObject product = products.computeIfAbsent(String.valueOf(text(line, "iId")), iId -> new JsonObject());
                for (String key : new String[]{"iId", "name", "pic"}) {
                    product.add(key, line.get(key));
                }
                if (!product.has("items")) {
                    product.add("items", new JsonArray());
                }
                product.getAsJsonArray("items").add(line);
                total = total.add(number(text(line, "afterStockQty")));
                BigDecimal change = number(text(line, "afterStockQty")).subtract(number(text(line, "beforStockQty")));
                profit = profit.add(change.max(BigDecimal.ZERO));
                loss = loss.add(change.min(BigDecimal.ZERO));
                skus++;
            }
            JsonArray list = new JsonArray();
            products.values().forEach(list::add);
            count.add("products", list);
            count.addProperty("totalStockQty", total.toPlainString());
            count.addProperty("totalQty", total.toPlainString());
            count.addProperty("profitQty", profit.toPlainString());
            count.addProperty("lossQty", loss.toPlainString());
            count.addProperty("iIdCount", String.valueOf(products.size()));
            count.addProperty("skuCount", String.valueOf(skus));
            return Store.Result.ok(count.deepCopy());
        }
    }

    /** A transfer's fields as its list and detail read them, worked out from what the app sends. */
    private void transfer(JsonObject t) {
        if (!t.has("type")) {
            t.addProperty("type", "调拨出");
            t.addProperty("status", "待发货");
            t.addProperty("creatorName", seed.getAsJsonObject("user").get("name").getAsString());
            t.addProperty("created", now());
        }
        if (t.has("OutCoId")) {
            t.add("wmsCoId", t.get("OutCoId"));
            t.add("linkCoId", t.get("InCoId"));
            t.add("warehouse", warehouse(text(t, "OutCoId")) == null ? null : warehouse(text(t, "OutCoId")).get("wmsCoName"));
            t.add("linkWarehouse", warehouse(text(t, "InCoId")) == null ? null : warehouse(text(t, "InCoId")).get("wmsCoName"));
        }
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal rQty = BigDecimal.ZERO;
        Map<String, JsonObject> styles = new LinkedHashMap<>();
        int n = 0;
        for (JsonElement e : t.has("items") ? t.getAsJsonArray("items") : new JsonArray()) {
            JsonObject line = e.getAsJsonObject();
            String skuId = text(line, "SkuId") != null ? text(line, "SkuId") : text(line, "skuId");
            for (JsonObject sku : store.records("sku")) {
                if (sku.get("skuId").getAsString().equals(skuId)) {
                    for (String key : new String[]{"skuId", "iId", "name", "pic", "color", "size", "propertiesValue"}) {
                        line.add(key, sku.get(key));
                    }
                    for (String key : new String[]{"stock", "stockQty", "usableQty"}) {
                        line.addProperty(key, stockAt(sku, text(t, "wmsCoId")));
                    }
                }
            }
            line.addProperty("ioiId", text(t, "ioId") + "-" + (++n));
            line.addProperty("qty", text(line, "Qty") != null ? text(line, "Qty") : text(line, "qty"));
            line.addProperty("rQty", text(line, "RQty") != null ? text(line, "RQty") : text(line, "rQty"));
            qty = qty.add(number(text(line, "qty")));
            rQty = rQty.add(number(text(line, "rQty")));
            JsonObject style = styles.computeIfAbsent(text(line, "iId"), iId -> new JsonObject());
            for (String key : new String[]{"iId", "name", "pic"}) {
                style.add(key, line.get(key));
            }
            if (!style.has("skus")) {
                style.add("skus", new JsonArray());
            }
            style.getAsJsonArray("skus").add(line.deepCopy());
        }
        t.addProperty("qty", qty.toPlainString());
        t.addProperty("rQty", rQty.toPlainString());
        JsonArray listItems = new JsonArray();
        styles.values().forEach(listItems::add);
        t.add("listItems", listItems);
    }

    /** The warehouse of that wmsCoId among those the company transfers between. */
    private JsonObject warehouse(String wmsCoId) {
        for (JsonObject w : store.records("allocate/warehouse")) {
            if (Objects.equals(text(w, "wmsCoId"), wmsCoId)) {
                return w;
            }
        }
        return null;
    }

    /**
     * A purchase order's lines as its receipt lists them: one entry a style (iId, name, pic, the
     * order's warehouse) with its lines as skuList, each with the quantity received so far against
     * the order (inQty) and still to come (waitQty), and none yet ticked on this receipt.
     */
    /**
     * A purchase order's figures as its list and detail read them: its lines' quantity and amount,
     * what its receipts took in and what waits, in all and by style (iIdList).
     */
    private void purchased(JsonObject po) {
        JsonArray styles = styles(Store.Result.ok(po.deepCopy())).data.getAsJsonArray();
        JsonArray lines = new JsonArray();
        Set<String> iIds = new LinkedHashSet<>();
        for (JsonElement style : styles) {
            purchased(style.getAsJsonObject(), style.getAsJsonObject().getAsJsonArray("skuList"));
            lines.addAll(style.getAsJsonObject().getAsJsonArray("skuList"));
            iIds.add(text(style.getAsJsonObject(), "iId"));
        }
        purchased(po, lines);
        po.add("iIdList", styles);
        po.addProperty("purchaseQty", text(po, "qty"));
        po.addProperty("iIds", String.join(",", iIds));
        if (text(po, "poDate") == null || text(po, "poDate").isEmpty()) {
            po.add("poDate", po.has("created") ? po.get("created") : new JsonPrimitive(""));
        }
    }

    /** The quantity, what was taken in and waits, the amount at cost and the cost price range of some lines of a purchase order. */
    private static void purchased(JsonObject into, JsonArray lines) {
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal in = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal min = null;
        BigDecimal max = null;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            BigDecimal price = number(text(line, text(line, "price") != null ? "price" : "costPrice"));
            qty = qty.add(number(text(line, "qty")));
            in = in.add(number(text(line, "inQty")));
            amount = amount.add(number(text(line, "qty")).multiply(price));
            min = min == null ? price : min.min(price);
            max = max == null ? price : max.max(price);
        }
        into.addProperty("qty", qty.toPlainString());
        into.addProperty("inQty", in.toPlainString());
        into.addProperty("waitQty", qty.subtract(in).toPlainString());
        into.addProperty("amount", money(amount));
        into.addProperty("minCostPrice", min == null ? "0" : min.toPlainString());
        into.addProperty("maxCostPrice", max == null ? "0" : max.toPlainString());
    }

    private Store.Result styles(Store.Result order) {
        if (order.error != null) {
            return order;
        }
        JsonObject po = order.data.getAsJsonObject();
        Map<String, JsonObject> styles = new LinkedHashMap<>();
        for (JsonElement e : po.has("items") ? po.getAsJsonArray("items") : new JsonArray()) {
            JsonObject line = e.getAsJsonObject();
            BigDecimal in = BigDecimal.ZERO;
            for (JsonObject receipt : store.records("purchaseorder/inout")) {
                for (JsonElement r : Objects.equals(text(receipt, "poId"), text(po, "poId")) ? receipt.getAsJsonArray("items") : new JsonArray()) {
                    in = Objects.equals(text(r.getAsJsonObject(), "skuId"), text(line, "skuId")) ? in.add(number(text(r.getAsJsonObject(), "qty"))) : in;
                }
            }
            line.addProperty("inQty", in.toPlainString());
            line.addProperty("waitQty", number(text(line, "qty")).subtract(in).toPlainString());
            line.remove("checkedQty");
            JsonObject style = styles.computeIfAbsent(text(line, "iId"), iId -> new JsonObject());
            for (String key : new String[]{"iId", "name", "pic"}) {
                style.add(key, line.get(key));
            }
            style.add("wmsCoId", po.get("wmsCoId"));
            style.add("wmsCoName", po.get("wmsCoName"));
            if (!style.has("skuList")) {
                style.add("skuList", new JsonArray());
            }
            style.getAsJsonArray("skuList").add(line);
        }
        JsonArray list = new JsonArray();
        styles.values().forEach(list::add);
        return Store.Result.ok(list);
    }

    /** An order's pays kept under the company's name of their payment (the 现金 of user/payment, which the app sends as 现金支付), as the reports filter them. */
    private static JsonObject named(JsonObject order) {
        for (JsonElement pay : order.get("pays") instanceof JsonArray ? order.getAsJsonArray("pays") : new JsonArray()) {
            if ("现金支付".equals(text(pay.getAsJsonObject(), "payment"))) {
                pay.getAsJsonObject().addProperty("payment", "现金");
            }
        }
        return order;
    }

    /**
     * A sale or book order's checkout figures, as the server works them out from what the app sends: each
     * line is qty x its price (the changed price when there is one; a line the app sends with its price
     * empty, priced other than the customer's, as a size added by 修改, keeps that as its price); sales and
     * returns add up to the goods amount, with the freight to the amount; what is still to pay is the amount less the
     * payments and the write-off. A new order gets its soId here.
     */
    private static JsonObject checkout(JsonObject order) {
        BigDecimal sale = BigDecimal.ZERO;
        BigDecimal back = BigDecimal.ZERO;
        BigDecimal saleQty = BigDecimal.ZERO;
        BigDecimal returnQty = BigDecimal.ZERO;
        JsonElement items = order.get("items");
        for (JsonElement e : items != null && items.isJsonArray() ? items.getAsJsonArray() : new JsonArray()) {
            JsonObject item = e.getAsJsonObject();
            BigDecimal qty = number(text(item, "qty"));
            BigDecimal price = number(text(item, "checkedPrice")).signum() != 0 ? number(text(item, "checkedPrice")) : number(text(item, "price"));
            if (Objects.toString(text(item, "price"), "").isEmpty() && number(text(item, "checkedPrice")).signum() != 0) {
                item.addProperty("price", money(price));
            }
            item.addProperty("amount", money(qty.multiply(price)));
            if (qty.signum() >= 0) {
                sale = sale.add(qty.multiply(price));
                saleQty = saleQty.add(qty);
            } else {
                back = back.add(qty.multiply(price));
                returnQty = returnQty.add(qty);
            }
        }
        BigDecimal paid = BigDecimal.ZERO;
        JsonElement pays = order.get("pays");
        for (JsonElement e : pays != null && pays.isJsonArray() ? pays.getAsJsonArray() : new JsonArray()) {
            paid = "true".equals(text(e.getAsJsonObject(), "isDel")) ? paid : paid.add(number(text(e.getAsJsonObject(), "amount")));
        }
        BigDecimal amount = sale.add(back).add(number(text(order, "freight")));
        order.addProperty("itemAmount", money(sale.add(back)));
        order.addProperty("saleAmount", money(sale));
        order.addProperty("returnAmount", money(back));
        order.addProperty("saleQty", saleQty.toPlainString());
        order.addProperty("returnQty", returnQty.toPlainString());
        order.addProperty("amount", money(amount));
        order.addProperty("paidAmount", money(paid));
        order.addProperty("freeAmount", money(number(text(order, "freeAmount"))));
        order.addProperty("waitPayAmount", money(amount.subtract(paid).subtract(number(text(order, "freeAmount")))));
        if (text(order, "soId") == null || text(order, "soId").isEmpty()) {
            // the number the server gives a worked-out order; the app submits only one that has it
            order.addProperty("soId", String.valueOf(System.currentTimeMillis()));
        }
        return order;
    }

    /** An order that names no shop or warehouse is the company's default one's; its 业务员 (ownerName) is the staff member its ownerId names. */
    private void seat(JsonObject order) {
        for (String[] k : new String[][]{{"shop", "shopId", "shopName"}, {"warehouse", "wmsCoId", "wmsCoName"}}) {
            if (text(order, k[1]) == null || text(order, k[1]).isEmpty()) {
                store.records(k[0]).stream().filter(r -> "true".equals(text(r, "isDefault"))).findFirst().ifPresent(r -> {
                    order.add(k[1], r.get(k[1]));
                    order.add(k[2], r.get(k[2]));
                });
            }
        }
        if (text(order, "ownerName") == null || text(order, "ownerName").isEmpty()) {
            store.records("user/user").stream().filter(u -> Objects.equals(text(u, "id"), text(order, "ownerId"))).findFirst().ifPresent(u -> order.add("ownerName", u.get("name")));
        }
    }

    /**
     * A sale order as the 单据 list shows it, with the figures its checkout works out: the quantities
     * sold and returned (saleQty, backQty) and not yet sent (arrearsQty), its total (payAmount), its
     * status in the list's words, and 已作废, else 欠 or 已结清 by what is still to pay (neither: to pay back).
     */
    private static void row(JsonObject order) {
        checkout(order);
        String status = text(order, "status");
        int sale = number(text(order, "saleQty")).intValue();
        order.addProperty("saleQty", sale);
        order.addProperty("backQty", number(text(order, "returnQty")).intValue());
        order.addProperty("arrearsQty", "Sent".equals(status) ? 0 : order.has("diffQty") ? number(text(order, "diffQty")).intValue() : sale);
        order.add("payAmount", order.get("amount"));
        if ("Sent".equals(status) || "PartSent".equals(status)) {
            order.addProperty("statusText", "Sent".equals(status) ? "全部发货" : "部分发货");
        }
        // an order not sent yet reads 未发货, as its detail (loadfullorder) does: the 欠货 list reads each row's statusText
        order.addProperty("statusText", Objects.toString(text(order, "statusText"), "未发货"));
        BigDecimal wait = number(text(order, "waitPayAmount"));
        JsonArray labels = order.has("labelsMap") && order.get("labelsMap").isJsonArray() ? order.getAsJsonArray("labelsMap") : new JsonArray();
        if ("Cancelled".equals(status)) {
            labels.add("已作废");
        } else if (wait.signum() >= 0) {
            labels.add(wait.signum() > 0 ? "欠" : "已结清");
        }
        order.add("labelsMap", labels);
    }

    /**
     * Whether a sale order, as its row reads it (row), is among what 单据 → 筛选 ticks (OrderFilterSortPopu), kind by kind: what it still owes
     * (payLabels: Arrears to pay, WaitRefund to pay back, Settled neither; a voided one none), confirmed or not (订单未确认, as the row's stamp reads it),
     * its lines' returns (OnlyReturn, SaleAndReturn, OnlySale), not printed (印), not shared (享), goods left not to be sent (删除不发货商品, or 剩余部分不发货:
     * sent with less than ordered), and hasStock ("true": what it still has to send is in its warehouse's stock). A kind with no tick narrows nothing; of a kind, one tick is enough.
     */
    private boolean ticked(JsonObject row, JsonObject q) {
        java.util.function.Predicate<String> has = l -> row.getAsJsonArray("labelsMap").contains(new JsonPrimitive(l));
        Set<String> labels = Store.labels(row);
        Map<String, BigDecimal> sent = new LinkedHashMap<>();
        for (JsonObject d : store.records("saleout")) {
            for (JsonElement l : "Confirmed".equals(text(d, "status")) && Objects.equals(text(d, "oId"), text(row, "oId")) && d.get("items") instanceof JsonArray ? d.getAsJsonArray("items") : new JsonArray()) {
                sent.merge(String.valueOf(text(l.getAsJsonObject(), "skuId")), number(text(l.getAsJsonObject(), "qty")), BigDecimal::add);
            }
        }
        boolean sending = !Set.of("Sent", "Cancelled").contains(Objects.toString(text(row, "status"), ""));
        boolean left = row.get("notSentItems") instanceof JsonArray && row.getAsJsonArray("notSentItems").size() > 0;
        boolean stocked = true;
        for (JsonElement e : row.get("items") instanceof JsonArray ? row.getAsJsonArray("items") : new JsonArray()) {
            String skuId = String.valueOf(text(e.getAsJsonObject(), "skuId"));
            BigDecimal unsent = number(text(e.getAsJsonObject(), "qty")).subtract(sent.getOrDefault(skuId, BigDecimal.ZERO));
            JsonObject sku = store.records("sku").stream().filter(s -> skuId.equals(text(s, "skuId"))).findFirst().orElse(new JsonObject());
            left |= "Sent".equals(text(row, "status")) && unsent.signum() > 0;
            stocked &= !sending || unsent.signum() <= 0 || number(stockAt(sku, text(row, "wmsCoId"))).compareTo(unsent) >= 0;
        }
        List<String> held = List.of(has.test("欠") ? "Arrears" : has.test("已结清") ? "Settled" : has.test("已作废") ? "" : "WaitRefund",
                !has.test("已作废") && (labels.contains("预约退货") && !labels.contains("订单确认") || has.test("订单未确认")) ? "OrderNoAccept" : "OrderAccept",
                number(text(row, "backQty")).signum() == 0 ? "OnlySale" : number(text(row, "saleQty")).signum() == 0 ? "OnlyReturn" : "SaleAndReturn",
                has.test("印") ? "" : "noPrint", labels.contains("享") ? "" : "NoShared", left ? "leftNoSend" : "", String.valueOf(stocked));
        Set<String> asked = chosen(q, "payLabels");
        asked.addAll(chosen(q, "otherLabels"));
        asked.add(Objects.toString(text(q, "hasStock"), ""));
        for (List<String> kind : List.of(List.of("Arrears", "WaitRefund", "Settled"), List.of("OrderNoAccept", "OrderAccept"),
                List.of("OnlyReturn", "SaleAndReturn", "OnlySale"), List.of("noPrint"), List.of("NoShared"), List.of("leftNoSend"), List.of("true", "false"))) {
            if (kind.stream().anyMatch(asked::contains) && kind.stream().noneMatch(k -> asked.contains(k) && held.contains(k))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A customer's balance (its record's amount), or a supplier's (supplier/...: by supplierId, its
     * withdrawal a pay below 0): a recharge adds what it pays, a withdrawal takes
     * it (not more than the balance), each logged as a balance change (kind
     * customerfund/purchaserbalance, which getpurchaserbalances lists; a supplier's supplier/payrecord,
     * pay/supplierpayrecord's) and answered with the customer, a supplier's also with its new balance
     * and what it still waits to be paid (latestAmount, latestTotalWaitAmount); getfund answers the customer's figures.
     */
    private Store.Result fund(String route, JsonObject data) {
        synchronized (store) {
            boolean supplier = route.startsWith("supplier/");
            JsonObject customer = supplier ? supplier(text(data, "supplierId")) : customer(text(data, "cusId"));
            if (customer == null) {
                return Store.Result.error(supplier ? "没有找到该供应商" : "没有找到该客户");
            }
            BigDecimal balance = number(text(customer, "amount"));
            if (route.endsWith("fund")) {
                JsonObject fund = new JsonObject();
                for (String key : new String[]{"cusId", "ar", "calcAr", "ap", "maxAr", "beginAr"}) {
                    fund.add(key, customer.get(key));
                }
                fund.addProperty("amount", money(balance));
                return Store.Result.ok(fund);
            }
            JsonObject answer = null;
            for (JsonElement e : data.has("pays") && data.get("pays").isJsonArray() ? data.getAsJsonArray("pays") : new JsonArray()) {
                JsonObject pay = e.getAsJsonObject();
                boolean recharge = supplier ? number(text(pay, "amount")).signum() > 0 : route.endsWith("recharge");
                BigDecimal amount = number(text(pay, "amount")).abs();
                if (amount.signum() == 0) {
                    return Store.Result.error("请输入金额");
                }
                if (!recharge && amount.compareTo(balance) > 0) {
                    return Store.Result.error("余额不足，当前余额" + money(balance));
                }
                balance = recharge ? balance.add(amount) : balance.subtract(amount);
                JsonObject change = new JsonObject();
                change.add("cusId", customer.get(supplier ? "supplierId" : "cusId"));
                change.add("cusName", customer.get(supplier ? "name" : "cusName"));
                change.addProperty("payDate", text(pay, "payDate") == null || text(pay, "payDate").isEmpty() ? now() : text(pay, "payDate"));
                change.addProperty("created", now());
                change.addProperty("payType", recharge ? "充值" : "提现");
                change.addProperty("type", recharge ? "充值" : "提现");
                change.add("payment", pay.get("payment"));
                change.addProperty("amount", money(recharge ? amount : amount.negate()));
                change.addProperty("balance", money(balance));
                change.addProperty("totalBalance", money(balance));
                change.addProperty("status", "Confirmed");
                change.addProperty("statusText", "已生效");
                change.addProperty("creatorName", seed.getAsJsonObject("user").get("name").getAsString());
                change.add("remark", data.get("remark"));
                answer = store.call(supplier ? "supplier/savepayrecord" : "customerfund/savepurchaserbalance", change, null).data.getAsJsonObject();
            }
            if (answer == null) {
                return Store.Result.error("请输入金额");
            }
            customer.addProperty("amount", money(balance));
            JsonObject result = customer.deepCopy();
            result.add("payId", answer.get("payId"));
            result.addProperty("modified", text(answer, "payDate"));
            if (supplier) {
                result.add("payDate", answer.get("payDate"));
                result.addProperty("latestAmount", money(balance));
                result.addProperty("latestTotalWaitAmount", money(store.records("settlement/suppliersettle").stream().filter(r -> Objects.equals(text(r, "cusId"), text(data, "supplierId")))
                        .map(r -> number(text(r, "waitAmount"))).reduce(BigDecimal.ZERO, BigDecimal::add)));
            }
            return Store.Result.ok(result);
        }
    }

    /**
     * An order for staff seats (payment/creatapppay), kept unpaid: there is no Alipay or WeChat here to pay it, so it stays
     * WaitPay and nothing the app checks changes. The answer is what the app hands to the payer's SDK: Alipay's order string,
     * whose biz_content names the order and its amount, or WeChat's pay request.
     */
    private Store.Result appPay(JsonObject data) {
        JsonObject order = data.deepCopy();
        order.addProperty("status", "WaitPay");
        order.addProperty("created", now());
        JsonObject kept = store.call("payment/saveapppay", order, null).data.getAsJsonObject();
        JsonObject answer = new JsonObject();
        if ("wxpay".equals(text(data, "type"))) {
            JsonObject request = new JsonObject();
            request.add("prepayId", kept.get("outTradeNo"));
            request.addProperty("packageValue", "Sign=WXPay");
            answer.add("wxResult", request);
        } else {
            JsonObject biz = new JsonObject();
            biz.add("out_trade_no", kept.get("outTradeNo"));
            biz.add("total_amount", data.get("payAmount"));
            answer.addProperty("alipayResult", "biz_content=" + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8));
        }
        return Store.Result.ok(answer);
    }

    /**
     * Bookkeeping records (kind fee): a save keeps the record with its total, its first subject, the
     * name of its customer, supplier or shop, and its status (草拟, or 已确认 when saved confirmed);
     * modify<status> moves a record to that status; the summary page lists them by type and status,
     * with what they have to collect (已审核 应收单 less 应付单), what was collected (收款单 less 付款单) and what is left.
     */
    private Store.Result fee(String route, JsonObject data, JsonElement page) {
        synchronized (store) {
            Map<String, String> names = Map.of("Creating", "草拟", "Confirmed", "已确认", "Approved", "已审核", "Removed", "已作废");
            if (route.startsWith("fee/modify")) {
                String status = route.substring(10, 11).toUpperCase(Locale.ROOT) + route.substring(11);
                Store.Result found = store.call("fee/getfee", data, null);
                if (found.error != null) {
                    return found;
                }
                JsonObject changed = new JsonObject();
                changed.add("feeId", found.data.getAsJsonObject().get("feeId"));
                changed.addProperty("status", status);
                changed.addProperty("statusName", names.get(status));
                return store.call("fee/savefee", changed, null);
            }
            if (route.endsWith("savefee")) {
                JsonObject fee = data.deepCopy();
                BigDecimal amount = BigDecimal.ZERO;
                JsonArray items = fee.has("feeItems") && fee.get("feeItems").isJsonArray() ? fee.getAsJsonArray("feeItems") : new JsonArray();
                for (JsonElement item : items) {
                    amount = amount.add(number(text(item.getAsJsonObject(), "amount")));
                }
                fee.addProperty("amount", money(amount));
                fee.addProperty("faName", items.size() == 0 ? "" : text(items.get(0).getAsJsonObject(), "faName"));
                String status = fee.has("isConfirmed") && fee.get("isConfirmed").getAsBoolean() ? "Confirmed" : "Creating";
                fee.addProperty("status", status);
                fee.addProperty("statusName", names.get(status));
                String[] unit = "供应商".equals(text(fee, "drpType")) ? new String[]{"supplier", "supplierId", "name"}
                        : "店铺".equals(text(fee, "drpType")) ? new String[]{"shop", "shopId", "shopName"} : new String[]{"customer", "cusId", "cusName"};
                String name = store.records(unit[0]).stream().filter(r -> Objects.equals(text(r, unit[1]), text(fee, unit[1]))).map(r -> text(r, unit[2])).findFirst().orElse(null);
                fee.addProperty("drpName", name);
                fee.addProperty("supplierName", name);
                fee.addProperty("shopName", name);
                return store.call(route, fee, null);
            }
            Store.Result list = store.call(route, data, page);
            if (list.error == null) {
                JsonObject all = new JsonObject();
                all.addProperty("pageSize", Integer.MAX_VALUE);
                BigDecimal expect = BigDecimal.ZERO;
                BigDecimal actual = BigDecimal.ZERO;
                // of the dates asked, whatever the type and status shown: the 已审核 应收单 less the 已审核 应付单, the 已审核 收款单 less the 已审核 付款单
                JsonObject dated = data.deepCopy();
                dated.remove("feeType");
                dated.remove("statuss");
                for (JsonElement e : store.call(route, dated, all).data.getAsJsonObject().getAsJsonArray("fees")) {
                    String type = "Approved".equals(text(e.getAsJsonObject(), "status")) ? text(e.getAsJsonObject(), "feeType") : "";
                    BigDecimal amount = number(text(e.getAsJsonObject(), "amount"));
                    expect = "应收单".equals(type) ? expect.add(amount) : "应付单".equals(type) ? expect.subtract(amount) : expect;
                    actual = "收款单".equals(type) ? actual.add(amount) : "付款单".equals(type) ? actual.subtract(amount) : actual;
                }
                JsonObject totals = list.data.getAsJsonObject();
                totals.addProperty("expectPayee", money(expect));
                totals.addProperty("actualPayee", money(actual));
                totals.addProperty("waitPayee", money(expect.subtract(actual)));
            }
            return list;
        }
    }

    /**
     * A statement paid (or refunded) from its detail (confirmsettlebill): what the pays bring and
     * what is let off (freeAmount) comes off its rows still owing (which its 待收 then reads) and the
     * customer's debt, and adds to its paidAmount and freeAmount; it is 已付款, and the payment is
     * kept as a settlement listing those rows, that the customer's clearing records list.
     * sharesettlebill answers the statement as its detail reads it, with the address of its page to share.
     */
    private Store.Result settleBill(HttpExchange exchange, String route, JsonObject data) {
        synchronized (store) {
            JsonObject bill = store.records("settlement/settlebill").stream().filter(b -> Objects.equals(text(b, "settleBillId"), text(data, "settleBillId"))).findFirst().orElse(null);
            if (bill == null) {
                return Store.Result.error("没有找到该对账单");
            }
            if (route.endsWith("sharesettlebill")) {
                JsonObject asked = new JsonObject();
                asked.add("data", data);
                JsonObject shared = gateway(exchange, "settlement/getsettlebilldetails", asked).getAsJsonObject("data");
                shared.addProperty("url", "https://" + exchange.getRequestHeaders().getFirst("Host") + "/jht/h5/settlebill?settleBillId=" + text(bill, "settleBillId"));
                return Store.Result.ok(shared);
            }
            BigDecimal paid = BigDecimal.ZERO;
            for (JsonElement pay : data.has("pays") && data.get("pays").isJsonArray() ? data.getAsJsonArray("pays") : new JsonArray()) {
                paid = paid.add(number(text(pay.getAsJsonObject(), "amount")));
            }
            BigDecimal free = number(text(data, "freeAmount"));
            JsonObject settle = data.deepCopy();
            settle.add("cusId", bill.get("cusId"));
            settle.add("cusName", bill.get("cusName"));
            settle.addProperty("settleFund", money(paid.add(free)));
            settle.addProperty("payDate", text(data, "payDate") == null || text(data, "payDate").isEmpty() ? now() : text(data, "payDate"));
            // what is paid and let off comes off the statement's rows still owing (its sale orders, then its kept rows) as the customer's 清账 (confirmordersettle) settles them,
            // which lowers the customer's debt by what each takes, keeps the record with the rows and, asked for more than they owe, asks the user first
            // (needConfirm, nothing settled) and once confirmed keeps the rest as the customer's balance; a refund (below 0) goes on the debt here
            JsonArray oIds = new JsonArray();
            for (JsonObject o : java.util.stream.Stream.concat(store.records("saleorder").stream().map(o -> checkout(o.deepCopy())), store.records("settlement/ordersettle").stream()).toList()) {
                BigDecimal wait = number(text(o, o.has("waitPayAmount") ? "waitPayAmount" : "waitAmount"));
                if (billed(bill, o) && wait.signum() > 0) {
                    oIds.add(o.get("oId"));
                }
            }
            owe(text(bill, "cusId"), paid.add(free).min(BigDecimal.ZERO).negate());
            settle.add("oIds", oIds);
            JsonObject request = new JsonObject();
            request.add("data", settle);
            JsonObject kept = gateway(exchange, "settlement/confirmordersettle", request);
            if (kept.get("code").getAsInt() != 0) {
                return Store.Result.error(kept.get("msg").getAsString());
            }
            if (kept.getAsJsonObject("data").has("needConfirm")) {
                return Store.Result.ok(kept.getAsJsonObject("data"));
            }
            bill.addProperty("paidAmount", money(number(text(bill, "paidAmount")).add(paid)));
            bill.addProperty("freeAmount", money(number(text(bill, "freeAmount")).add(free)));
            bill.addProperty("payStatus", "已付款");
            JsonObject answer = new JsonObject();
            answer.add("settlementId", kept.getAsJsonObject("data").get("settlementId"));
            answer.add("pays", data.get("pays"));
            return Store.Result.ok(answer);
        }
    }

    /**
     * A statement's documents dated within it, each as its row (into rows), and its sums: what they ask (payAmount), what they still waited for
     * at its end, what its party's documents dated before it still waited for at its beginning, and at its end: what each waits for now (wait)
     * and what payments dated from its beginning (back: start), or after its end, took off it.
     */
    private static BigDecimal[] statement(java.util.List<JsonObject> documents, java.util.function.Function<JsonObject, BigDecimal> wait, java.util.function.BiPredicate<JsonObject, Boolean> dated,
                                          java.util.function.BiFunction<JsonObject, Boolean, BigDecimal> back, java.util.function.Function<JsonObject, JsonObject> row, JsonArray rows) {
        BigDecimal[] sums = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (JsonObject io : documents) {
            if (dated.test(io, true)) {
                sums[2] = sums[2].add(wait.apply(io)).add(back.apply(io, true));
                sums[3] = sums[3].add(wait.apply(io)).add(back.apply(io, false));
            } else if (dated.test(io, false)) {
                rows.add(row.apply(io));
                sums[0] = sums[0].add(number(text(io, "payAmount")));
                sums[1] = sums[1].add(wait.apply(io)).add(back.apply(io, false));
            }
        }
        return sums;
    }

    /**
     * What a sent outbound document waits for (进销存视角清账's 待收): what its sale order waits for now, with what the order's pays dated on a day back
     * takes (a statement's: from its beginning, or after its end) paid of it, its latest sent documents taking it first (what is paid settles the
     * earliest; a return's below 0); a document of no order: its own wiatAmount.
     */
    private BigDecimal waiting(JsonObject io, java.util.function.Predicate<String> back) {
        JsonObject order = store.records("saleorder").stream().filter(o -> Objects.equals(text(o, "oId"), text(io, "oId"))).findFirst().orElse(null);
        BigDecimal owed = number(order != null ? text(checkout(order.deepCopy()), "waitPayAmount") : text(io, "wiatAmount"));
        for (JsonElement e : order != null && order.get("pays") instanceof JsonArray ? order.getAsJsonArray("pays") : new JsonArray()) {
            String day = Objects.toString(text(e.getAsJsonObject(), "payDate"), "");
            owed = !"true".equals(text(e.getAsJsonObject(), "isDel")) && back.test(day.substring(0, Math.min(10, day.length()))) ? owed.add(number(text(e.getAsJsonObject(), "amount"))) : owed;
        }
        java.util.List<JsonObject> docs = new java.util.ArrayList<>(order == null ? java.util.List.of(io)
                : store.records("saleout").stream().filter(d -> "Confirmed".equals(text(d, "status")) && Objects.equals(text(d, "oId"), text(io, "oId"))).toList());
        docs.sort(java.util.Comparator.comparing((JsonObject d) -> Objects.toString(text(d, "ioDate"), "")).reversed());
        for (JsonObject d : docs) {
            BigDecimal amount = number(text(d, "payAmount")), sign = BigDecimal.valueOf(amount.signum());
            BigDecimal w = amount.abs().min(owed.multiply(sign).max(BigDecimal.ZERO)).multiply(sign);
            if (d == io) {
                return w;
            }
            owed = owed.subtract(w);
        }
        return BigDecimal.ZERO;
    }

    /** Whether a sale order (or a kept settlement row) is the statement's: its customer's, not cancelled, dated within it. */
    private static boolean billed(JsonObject bill, JsonObject order) {
        return !"Cancelled".equals(text(order, "status")) && dated(bill, order, "orderDate", false);
    }

    /** Whether an outbound document is the shipment statement's: its customer's, sent (confirmed), dated within it, or (earlier) before its beginning. */
    private static boolean sent(JsonObject bill, JsonObject io, boolean earlier) {
        return "Confirmed".equals(text(io, "status")) && dated(bill, io, "ioDate", earlier);
    }

    /** Whether a record is the statement's customer's and dated (by that field) within the statement, or (earlier) before its beginning. */
    private static boolean dated(JsonObject bill, JsonObject record, String field, boolean earlier) {
        String begin = Objects.toString(text(bill, "beginDate"), "");
        String end = Objects.toString(text(bill, "endDate"), "9999");
        String day = Objects.toString(text(record, field), "");
        day = day.substring(0, Math.min(10, day.length()));
        return Objects.equals(text(record, "cusId"), text(bill, "cusId")) && day.compareTo(end.substring(0, Math.min(10, end.length()))) <= 0
                && (day.compareTo(begin.substring(0, Math.min(10, begin.length()))) < 0) == earlier;
    }

    /**
     * The statement's goods (按商品): its sale orders' and kept settlement rows' lines (a shipment statement's: its outbound documents' lines) by style,
     * or (iId) one style's lines by sku, with the quantities sold and returned.
     */
    private java.util.Collection<JsonObject> billGoods(JsonObject bill, String iId) {
        Map<String, JsonObject> goods = new LinkedHashMap<>();
        for (JsonObject o : "io".equals(text(bill, "arType")) ? store.records("saleout").stream().filter(io -> sent(bill, io, false)).toList()
                : java.util.stream.Stream.concat(store.records("saleorder").stream(), store.records("settlement/ordersettle").stream()).filter(o -> billed(bill, o)).toList()) {
            for (JsonElement line : o.get("items") instanceof JsonArray ? o.getAsJsonArray("items") : new JsonArray()) {
                JsonObject item = line.getAsJsonObject();
                if (iId == null || iId.equals(text(item, "iId"))) {
                    JsonObject g = goods.computeIfAbsent(text(item, iId == null ? "iId" : "skuId"), k -> new JsonObject());
                    for (String[] f : iId == null ? new String[][]{{"iId", "iId"}, {"name", "name"}, {"pic", "pic"}} : new String[][]{{"iId", "iId"}, {"sku", "skuId"}, {"property", "propertiesValue"}}) {
                        g.add(f[0], item.get(f[1]));
                    }
                    BigDecimal qty = number(text(item, "qty"));
                    String key = qty.signum() >= 0 ? "saleQty" : "returnQty";
                    g.addProperty(key, number(text(g, key)).add(qty).toPlainString());
                }
            }
        }
        return goods.values();
    }

    /**
     * A customer's settlement as its record (清账详情) reads it: what was collected with what
     * (payment, "现金:120.00") and in all (收款金额, realSettlePrice: the pays alone, without the 抹零 that
     * settleFund holds too), by whom, its rows (details) and their count, and what the customer
     * owes (ar) and holds (amount) after it.
     */
    private void record(JsonObject settle, JsonArray details) {
        spend(text(settle, "cusId"), settle.get("pays"), "清账", text(settle, "settlementId"));
        StringBuilder payment = new StringBuilder();
        BigDecimal real = BigDecimal.ZERO;
        for (JsonElement p : settle.get("pays") instanceof JsonArray ? settle.getAsJsonArray("pays") : new JsonArray()) {
            payment.append(payment.length() > 0 ? "," : "").append(text(p.getAsJsonObject(), "payment")).append(':').append(money(number(text(p.getAsJsonObject(), "amount"))));
            real = real.add(number(text(p.getAsJsonObject(), "amount")));
        }
        settle.addProperty("payment", payment.toString());
        settle.addProperty("realSettlePrice", money(real));
        settle.add("realsettlePrice", settle.get("realSettlePrice"));
        settle.addProperty("creatorName", seed.getAsJsonObject("user").get("name").getAsString());
        settle.add("details", details);
        settle.addProperty("recordCount", details.size());
        settle.addProperty("statusText", "已生效");
        JsonObject customer = customer(text(settle, "cusId"));
        settle.addProperty("ar", money(number(customer == null ? null : text(customer, "ar"))));
        settle.addProperty("amount", money(number(customer == null ? null : text(customer, "amount"))));
    }

    /**
     * The 报表 tab's summary cards over the request's dates (beginDate..endDate, by day): sales
     * and returns of the sale orders dated in them, with the profit over the goods' cost;
     * shipments; goods received; customers who ordered (first time ever: firstCount); stock at
     * cost; book orders; and (gethomeanalysispay) the money in and out: order payments and
     * balance changes.
     */
    private JsonObject home(String route, JsonObject request) {
        synchronized (store) {
            String begin = text(request, "beginDate") == null ? "" : text(request, "beginDate").substring(0, Math.min(10, text(request, "beginDate").length()));
            String end = text(request, "endDate") == null ? "9999" : text(request, "endDate").substring(0, Math.min(10, text(request, "endDate").length()));
            java.util.function.Predicate<String> within = d -> d != null && d.length() >= 10 && d.substring(0, 10).compareTo(begin) >= 0 && d.substring(0, 10).compareTo(end) <= 0;
            Map<String, BigDecimal> cost = new LinkedHashMap<>();
            BigDecimal stockQty = BigDecimal.ZERO;
            BigDecimal stockCost = BigDecimal.ZERO;
            for (JsonObject sku : store.records("sku")) {
                cost.put(text(sku, "skuId"), number(text(sku, "costPrice")));
                stockQty = stockQty.add(number(text(sku, "qty")));
                stockCost = stockCost.add(number(text(sku, "qty")).multiply(number(text(sku, "costPrice"))));
            }
            BigDecimal[] sale = new BigDecimal[6];
            java.util.Arrays.fill(sale, BigDecimal.ZERO);
            BigDecimal income = BigDecimal.ZERO;
            BigDecimal expend = BigDecimal.ZERO;
            int incomeQty = 0;
            int expendQty = 0;
            Set<String> buyers = new LinkedHashSet<>();
            Map<String, String> first = new LinkedHashMap<>();
            // by day: sales, returns, profit (经营分析's lines)
            Map<String, BigDecimal[]> days = new java.util.TreeMap<>();
            for (JsonObject order : store.records("saleorder")) {
                String date = text(order, "orderDate");
                first.merge(String.valueOf(text(order, "cusId")), date == null ? "" : date, (a, b) -> a.compareTo(b) <= 0 ? a : b);
                for (JsonElement e : order.has("pays") && order.get("pays").isJsonArray() ? order.getAsJsonArray("pays") : new JsonArray()) {
                    BigDecimal amount = number(text(e.getAsJsonObject(), "amount"));
                    if (within.test(text(e.getAsJsonObject(), "payDate") == null ? date : text(e.getAsJsonObject(), "payDate"))) {
                        income = amount.signum() > 0 ? income.add(amount) : income;
                        expend = amount.signum() < 0 ? expend.subtract(amount) : expend;
                        incomeQty += amount.signum() > 0 ? 1 : 0;
                        expendQty += amount.signum() < 0 ? 1 : 0;
                    }
                }
                if (!within.test(date)) {
                    continue;
                }
                buyers.add(text(order, "cusId"));
                BigDecimal[] day = days.computeIfAbsent(date.substring(0, 10), d -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
                for (JsonElement e : order.has("items") && order.get("items").isJsonArray() ? order.getAsJsonArray("items") : new JsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    BigDecimal qty = number(text(item, "qty"));
                    BigDecimal price = number(text(item, "checkedPrice")).signum() != 0 ? number(text(item, "checkedPrice")) : number(text(item, "price"));
                    int at = qty.signum() >= 0 ? 0 : 2;
                    sale[at] = sale[at].add(qty.abs().multiply(price));
                    sale[at + 1] = sale[at + 1].add(qty.abs());
                    sale[4] = sale[4].add(qty.multiply(price.subtract(cost.getOrDefault(text(item, "skuId"), BigDecimal.ZERO))));
                    day[at / 2] = day[at / 2].add(qty.abs().multiply(price));
                    day[2] = day[2].add(qty.multiply(price.subtract(cost.getOrDefault(text(item, "skuId"), BigDecimal.ZERO))));
                }
            }
            for (JsonObject change : store.records("customerfund/purchaserbalance")) {
                BigDecimal amount = number(text(change, "amount"));
                if (within.test(text(change, "payDate")) && "Confirmed".equals(text(change, "status"))) {
                    income = amount.signum() > 0 ? income.add(amount) : income;
                    expend = amount.signum() < 0 ? expend.subtract(amount) : expend;
                    incomeQty += amount.signum() > 0 ? 1 : 0;
                    expendQty += amount.signum() < 0 ? 1 : 0;
                }
            }
            JsonObject pay = new JsonObject();
            pay.addProperty("inCome", money(income));
            pay.addProperty("inComeQty", String.valueOf(incomeQty));
            pay.addProperty("expend", money(expend));
            pay.addProperty("expendQty", String.valueOf(expendQty));
            pay.addProperty("netInCome", money(income.subtract(expend)));
            for (String key : new String[]{"inComeRingRatio", "expendRingRatio", "netInComeRingRatio"}) {
                pay.addProperty(key, "0");
            }
            if (route.endsWith("pay")) {
                return pay;
            }
            if (route.endsWith("businessanalysisreport")) {
                // 经营分析: the period's sales, returns and profit, its orders, and a line a day of each (its change on the day before, in %)
                JsonObject business = new JsonObject();
                business.addProperty("saleAmount", money(sale[0]));
                business.addProperty("saleQty", sale[1].toPlainString());
                business.addProperty("returnAmount", money(sale[2]));
                business.addProperty("returnQty", sale[3].toPlainString());
                business.addProperty("profitAmount", money(sale[4]));
                business.addProperty("costProfitAmount", money(sale[4]));
                business.addProperty("orderCount", String.valueOf(store.records("saleorder").stream().filter(o -> within.test(text(o, "orderDate"))).count()));
                String[] lines = {"saleAmountItems", "returnAmountItems", "profitAmountItems"};
                for (int i = 0; i < lines.length; i++) {
                    JsonArray line = new JsonArray();
                    BigDecimal before = null;
                    for (Map.Entry<String, BigDecimal[]> d : days.entrySet()) {
                        JsonObject point = new JsonObject();
                        point.addProperty("date", d.getKey());
                        point.addProperty("amount", d.getValue()[i]);
                        point.addProperty("ringRatio", before == null || before.signum() == 0 ? "0"
                                : d.getValue()[i].subtract(before).multiply(BigDecimal.valueOf(100)).divide(before, 2, RoundingMode.HALF_UP).toPlainString());
                        before = d.getValue()[i];
                        line.add(point);
                    }
                    business.add(lines[i], line);
                }
                business.add("costProfitAmountItems", business.get("profitAmountItems"));
                business.add("items", new JsonArray());
                return business;
            }
            JsonObject report = new JsonObject();
            JsonObject saleReport = new JsonObject();
            saleReport.addProperty("saleAmount", money(sale[0]));
            saleReport.addProperty("saleQty", sale[1].toPlainString());
            saleReport.addProperty("returnAmount", money(sale[2]));
            saleReport.addProperty("returnQty", sale[3].toPlainString());
            saleReport.addProperty("profitAmount", money(sale[4]));
            BigDecimal net = sale[0].subtract(sale[2]);
            saleReport.addProperty("profitAmountRate", net.signum() == 0 ? "0%" : sale[4].multiply(BigDecimal.valueOf(100)).divide(net, 2, RoundingMode.HALF_UP).toPlainString() + "%");
            report.add("sale", saleReport);
            BigDecimal[] out = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            for (JsonObject io : store.records("saleout")) {
                for (JsonElement e : within.test(text(io, "ioDate")) && io.has("items") && io.get("items").isJsonArray() ? io.getAsJsonArray("items") : new JsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    BigDecimal qty = number(text(item, "qty"));
                    BigDecimal amount = item.has("amount") ? number(text(item, "amount")) : qty.multiply(number(text(item, "price")));
                    out[0] = out[0].add(qty);
                    out[1] = out[1].add(amount);
                    out[2] = out[2].add(amount.subtract(qty.multiply(cost.getOrDefault(text(item, "skuId"), BigDecimal.ZERO))));
                }
            }
            JsonObject inout = new JsonObject();
            inout.addProperty("ioQty", out[0].toPlainString());
            inout.addProperty("ioAmount", money(out[1]));
            inout.addProperty("ioNetProfit", money(out[2]));
            report.add("inout", inout);
            BigDecimal inQty = BigDecimal.ZERO;
            BigDecimal inAmount = BigDecimal.ZERO;
            for (JsonObject receipt : store.records("purchaseorder/inout")) {
                if ("采购进仓".equals(text(receipt, "type")) && within.test(text(receipt, "ioDate"))) {
                    inQty = inQty.add(number(text(receipt, "qty")));
                    inAmount = inAmount.add(number(text(receipt, "amount")));
                }
            }
            JsonObject purchase = new JsonObject();
            purchase.addProperty("inQty", inQty.toPlainString());
            purchase.addProperty("inAmount", money(inAmount));
            report.add("purchaseInout", purchase);
            JsonObject purchaser = new JsonObject();
            purchaser.addProperty("totalCount", String.valueOf(store.records("customer").size()));
            purchaser.addProperty("count", String.valueOf(buyers.size()));
            purchaser.addProperty("firstCount", String.valueOf(first.values().stream().filter(within).count()));
            report.add("purchaser", purchaser);
            JsonObject stock = new JsonObject();
            stock.addProperty("qty", stockQty.toPlainString());
            stock.addProperty("showCostAmount", true);
            stock.addProperty("costAmount", money(stockCost));
            report.add("stock", stock);
            BigDecimal[] book = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            for (JsonObject f : store.records("fairorder")) {
                if (within.test(text(f, "orderDate"))) {
                    book[0] = book[0].add(number(text(f, "totalQty")));
                    book[1] = book[1].add(number(text(f, "diffQty")));
                    book[2] = book[2].add(number(text(f, "totalOrderQty")));
                }
            }
            JsonObject fair = new JsonObject();
            fair.addProperty("totalQty", book[0].toPlainString());
            fair.addProperty("notSendQty", book[1].toPlainString());
            fair.addProperty("orderQty", book[2].toPlainString());
            report.add("fairOrder", fair);
            report.add("pay", pay);
            return report;
        }
    }

    /**
     * 流水账单 (report/getpayreport): the payments (the earlier ones kept with the report, and the pays of the sale orders not
     * voided) of the request's dates (payDate), payment methods (payments), customers, payees (creators) and kinds (payTypes):
     * the money in (income), out (expend) and their difference (netIncome), in and out by payment method with each one's
     * share (the largest first), the net by day, and the payments themselves in the request's order (sortBy: pay_date or amount), paged.
     */
    private Store.Result payReport(JsonObject q, JsonElement page) {
        synchronized (store) {
            java.util.List<JsonObject> pays = new java.util.ArrayList<>();
            for (JsonObject report : store.records("report/payreport")) {
                for (JsonElement e : report.has("items") && report.get("items").isJsonArray() ? report.getAsJsonArray("items") : new JsonArray()) {
                    pays.add(e.getAsJsonObject().deepCopy());
                }
            }
            for (JsonObject order : store.records("saleorder")) {
                for (JsonElement e : !"Cancelled".equals(text(order, "status")) && order.has("pays") && order.get("pays").isJsonArray() ? order.getAsJsonArray("pays") : new JsonArray()) {
                    JsonObject pay = e.getAsJsonObject().deepCopy();
                    if ("true".equals(text(pay, "isDel"))) {
                        continue;
                    }
                    for (String key : new String[]{"oId", "cusId", "cusName", "creatorName"}) {
                        if (text(pay, key) == null) {
                            pay.add(key, order.get(key));
                        }
                    }
                    pay.addProperty("payType", Objects.toString(text(pay, "payType"), number(text(pay, "amount")).signum() < 0 ? "退款" : "收款"));
                    pay.addProperty("statusText", Objects.toString(text(pay, "statusText"), "Cancelled".equals(text(pay, "status")) ? "已作废" : "已生效"));
                    pays.add(pay);
                }
            }
            String begin = Objects.toString(text(q, "beginDate"), "");
            String end = text(q, "endDate") == null || text(q, "endDate").isEmpty() ? "9999" : text(q, "endDate");
            pays.removeIf(pay -> {
                String day = Objects.toString(text(pay, "payDate"), "");
                day = day.substring(0, Math.min(10, day.length()));
                return day.compareTo(begin.substring(0, Math.min(10, begin.length()))) < 0 || day.compareTo(end.substring(0, Math.min(10, end.length()))) > 0
                        || !chosen(q, "payments", text(pay, "payment")) || !chosen(q, "cusIds", text(pay, "cusId")) || !chosen(q, "creators", text(pay, "creatorName")) || !chosen(q, "payTypes", text(pay, "payType"));
            });
            JsonObject by = q.get("sortBy") instanceof JsonObject ? q.getAsJsonObject("sortBy") : new JsonObject();
            java.util.Comparator<JsonObject> order = "amount".equals(text(by, "field")) ? java.util.Comparator.comparing(pay -> number(text(pay, "amount")))
                    : java.util.Comparator.comparing(pay -> Objects.toString(text(pay, "payDate"), ""));
            pays.sort("Asc".equalsIgnoreCase(text(by, "sort")) ? order : order.reversed());
            BigDecimal income = BigDecimal.ZERO;
            BigDecimal expend = BigDecimal.ZERO;
            Map<String, BigDecimal> in = new LinkedHashMap<>();
            Map<String, BigDecimal> out = new LinkedHashMap<>();
            Map<String, BigDecimal> net = new java.util.TreeMap<>();
            for (JsonObject pay : pays) {
                BigDecimal amount = number(text(pay, "amount"));
                String payment = Objects.toString(text(pay, "payment"), "");
                (amount.signum() < 0 ? out : in).merge(payment, amount.abs(), BigDecimal::add);
                income = amount.signum() > 0 ? income.add(amount) : income;
                expend = amount.signum() < 0 ? expend.subtract(amount) : expend;
                net.merge(Objects.toString(text(pay, "payDate"), "").substring(0, Math.min(10, Objects.toString(text(pay, "payDate"), "").length())), amount, BigDecimal::add);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("income", money(income));
            answer.addProperty("expend", money(expend));
            answer.addProperty("netIncome", money(income.subtract(expend)));
            BigDecimal[] totals = {income, expend};
            String[] names = {"incomeItems", "expendItems"};
            java.util.List<Map<String, BigDecimal>> sides = java.util.List.of(in, out);
            for (int i = 0; i < 2; i++) {
                JsonArray shares = new JsonArray();
                java.util.List<Map.Entry<String, BigDecimal>> byAmount = new java.util.ArrayList<>(sides.get(i).entrySet());
                byAmount.sort(Map.Entry.<String, BigDecimal>comparingByValue().reversed());
                for (Map.Entry<String, BigDecimal> e : byAmount) {
                    JsonObject share = new JsonObject();
                    share.addProperty("payment", e.getKey());
                    share.addProperty("amount", e.getValue());
                    share.addProperty("percent", new BigDecimal(rate(e.getValue(), totals[i])));
                    shares.add(share);
                }
                answer.add(names[i], shares);
            }
            JsonArray days = new JsonArray();
            for (Map.Entry<String, BigDecimal> e : net.entrySet()) {
                JsonObject day = new JsonObject();
                day.addProperty("date", e.getKey());
                day.addProperty("amount", e.getValue());
                days.add(day);
            }
            answer.add("netIncomeItems", days);
            JsonObject p = page != null && page.isJsonObject() ? page.getAsJsonObject() : new JsonObject();
            int size = number(text(p, "pageSize")).intValue() > 0 ? number(text(p, "pageSize")).intValue() : Math.max(1, pays.size());
            JsonArray items = new JsonArray();
            pays.stream().skip((long) (Math.max(1, number(text(p, "current")).intValue()) - 1) * size).limit(size).forEach(items::add);
            answer.add("items", items);
            return Store.Result.ok(answer);
        }
    }

    /**
     * The sales reports, worked out from the lines sold() gives for the request (its dates and customers), narrowed by its
     * categories, suppliers, style(s), sku, colours and search, a row a group as the report asks: 商品分析 (itemanalysisreport,
     * 客户报表's detail with cusIds) a style, 客户分析 (drpreport) a customer, 业务员分析 (creatoranalysisreport) a creator,
     * 供应商/品类分析 a supplier or category, their goods (get(supplier|category)itemanalysis) and 出库报表 (settl*report) by
     * groupFld (i_id, sku_id, cus_id), 商品明细 (itemdetailreport) by its type (a sku, with colour subtotals; purchaser; shop);
     * with every sku of the styles shown when allSkus; each row and the totals as grouped() figures them; paged.
     */
    private Store.Result analysis(String route, JsonObject q, JsonElement page) {
        synchronized (store) {
            String type = route.endsWith("itemdetailreport") ? Objects.toString(text(q, "type"), "sku") : "";
            String group = route.endsWith("drpreport") || type.equals("purchaser") ? "cus_id" : type.equals("shop") ? "shop" : !type.isEmpty() ? "sku_id"
                    : route.endsWith("creatoranalysisreport") ? "creator" : route.endsWith("getsupplieranalysis") ? "supplier" : route.endsWith("getcategoryanalysis") ? "category"
                    : Objects.toString(text(q, "groupFld"), "i_id");
            String[] fields = Map.of("i_id", new String[]{"iId", "name", "pic", "supplierId", "supplierName", "category", "costPrice"}, "sku_id", new String[]{"skuId", "iId", "name", "propertiesValue", "color", "size", "costPrice"},
                    "cus_id", new String[]{"cusId", "cusName"}, "creator", new String[]{"creatorName"}, "supplier", new String[]{"supplierId", "supplierName"},
                    "category", new String[]{"category"}, "shop", new String[]{"shopId", "shopName"}).get(group);
            java.util.List<JsonObject> lines = sold(q);
            if (group.equals("sku_id") && "true".equals(text(q, "allSkus"))) {
                // every sku of the styles asked for or sold, sold or not, in the order of the skus
                Set<String> styles = new LinkedHashSet<>(chosen(q, "iId"));
                lines.forEach(l -> styles.add(text(l, "iId")));
                styles.add(text(q, "iId"));
                java.util.List<JsonObject> all = new java.util.ArrayList<>();
                for (JsonObject sku : store.records("sku")) {
                    if (styles.contains(text(sku, "iId"))) {
                        JsonObject line = sku.deepCopy();
                        line.addProperty("qty", "0");
                        line.add("supplierId", store.records("item").stream().filter(i -> Objects.equals(text(i, "iId"), text(sku, "iId"))).map(i -> i.get("supplierId")).findFirst().orElse(null));
                        all.add(line);
                    }
                }
                lines.addAll(0, all);
            }
            lines.removeIf(l -> !chosen(q, "iIdCategorys", text(l, "category")) || !chosen(q, "supplierIds", text(l, "supplierId")) || !chosen(q, "iIdSupplierIds", text(l, "supplierId"))
                    || !chosen(q, "iId", text(l, "iId")) || !chosen(q, "colors", text(l, "color")) || !Objects.toString(text(l, "iId"), "").contains(Objects.toString(text(q, "searchIId"), ""))
                    || java.util.stream.Stream.of("iId", "skuId", "supplierId").anyMatch(f -> text(q, f) != null && !text(q, f).isEmpty() && !text(q, f).equals(text(l, f))));
            java.util.List<JsonObject> items = grouped(lines, fields);
            // the rows in the request's order: sortBy's field in snake case (sale_amount: saleAmount), by its figure, sort Desc or Asc
            JsonObject by = q.get("sortBy") instanceof JsonObject ? q.getAsJsonObject("sortBy") : new JsonObject();
            String sortField = java.util.regex.Pattern.compile("_(\\w)").matcher(Objects.toString(text(by, "field"), "")).replaceAll(m -> m.group(1).toUpperCase(Locale.ROOT));
            if (!sortField.isEmpty()) {
                java.util.Comparator<JsonObject> order = java.util.Comparator.comparing(r -> number(Objects.toString(text(r, sortField), "").replace("%", "")));
                items.sort("desc".equalsIgnoreCase(text(by, "sort")) ? order.reversed() : order);
            }
            if (type.equals("sku") && !"false".equals(text(q, "showColorSubtotal"))) {
                // a colour's subtotal row (propertiesValue its colour, no skuId) before its skus' rows
                java.util.List<JsonObject> skus = items;
                items = new java.util.ArrayList<>();
                for (JsonObject color : grouped(lines, "color", "iId", "costPrice")) {
                    color.add("propertiesValue", color.get("color"));
                    items.add(color);
                    skus.stream().filter(r -> Objects.equals(text(r, "iId"), text(color, "iId")) && Objects.equals(text(r, "color"), text(color, "color"))).forEach(items::add);
                }
            }
            JsonObject p = page != null && page.isJsonObject() ? page.getAsJsonObject() : new JsonObject();
            int size = number(text(p, "pageSize")).intValue() > 0 ? number(text(p, "pageSize")).intValue() : Math.max(1, items.size());
            JsonArray shown = new JsonArray();
            for (int i = (Math.max(1, number(text(p, "current")).intValue()) - 1) * size; i < Math.min(items.size(), Math.max(1, number(text(p, "current")).intValue()) * size); i++) {
                shown.add(items.get(i));
            }
            JsonObject answer = grouped(lines).get(0);
            answer.add(route.contains("/settl") ? "datas" : "items", shown);
            store.records("item").stream().filter(i -> Objects.equals(text(i, "iId"), text(q, "iId"))).findFirst().ifPresent(i -> {
                answer.add("iId", i.get("iId"));
                answer.add("name", i.get("name"));
            });
            return Store.Result.ok(answer);
        }
    }

    /**
     * Lines grouped by the value of the first of the fields (one row over all of them when none is named), a row those fields (of its first line) with
     * what was sold and returned (pieces, amounts), the net pieces, the profit on the goods' cost and its rate, the return
     * rate, the average price, what is not sent yet (saleUnIoQty, lackQty) and sent (outQty, outAmount), the returns received back (inQty, inAmount), the customers still
     * owed some of it and the orders, and the stock of the styles (of the skus, for sku or colour rows) in it and what of them is on order.
     */
    private java.util.List<JsonObject> grouped(java.util.List<JsonObject> lines, String... fields) {
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        Map<String, BigDecimal[]> figures = new LinkedHashMap<>();
        Map<String, java.util.List<Set<String>>> sets = new LinkedHashMap<>();
        boolean bySku = java.util.Arrays.asList(fields).contains("skuId") || java.util.Arrays.asList(fields).contains("color");
        for (JsonObject line : fields.length == 0 && lines.isEmpty() ? java.util.List.of(new JsonObject()) : lines) {
            String key = fields.length == 0 ? "" : Objects.toString(text(line, fields[0]), "");
            rows.computeIfAbsent(key, k -> {
                JsonObject r = new JsonObject();
                for (String f : fields) {
                    r.add(f, line.get(f));
                }
                return r;
            });
            BigDecimal qty = number(text(line, "qty"));
            BigDecimal price = number(text(line, "checkedPrice")).signum() != 0 ? number(text(line, "checkedPrice")) : number(text(line, "price"));
            // sold pieces, their amount, returned pieces, their amount, the profit over cost, the pieces not sent yet, the amount sent, the returned pieces received, their amount
            BigDecimal[] f = figures.computeIfAbsent(key, k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
            int at = qty.signum() < 0 ? 2 : 0;
            f[at] = f[at].add(qty.abs());
            f[at + 1] = f[at + 1].add(qty.abs().multiply(price));
            f[4] = f[4].add(qty.multiply(price.subtract(number(text(line, "costPrice")))));
            f[5] = f[5].add(number(text(line, "unsentQty")));
            f[6] = f[6].add(qty.max(BigDecimal.ZERO).subtract(number(text(line, "unsentQty"))).multiply(price));
            f[7] = f[7].add(number(text(line, "receivedQty")));
            f[8] = f[8].add(number(text(line, "receivedQty")).multiply(price));
            // its customers still owed something (欠货客户), orders and goods (styles, or skus)
            java.util.List<Set<String>> s = sets.computeIfAbsent(key, k -> java.util.List.of(new LinkedHashSet<>(), new LinkedHashSet<>(), new LinkedHashSet<>()));
            s.get(0).add(number(text(line, "unsentQty")).signum() > 0 ? text(line, "cusId") : null);
            s.get(1).add(text(line, "oId"));
            s.get(2).add(text(line, "iId") + "\t" + (bySku ? text(line, "skuId") : ""));
        }
        java.util.List<JsonObject> answer = new java.util.ArrayList<>();
        for (Map.Entry<String, JsonObject> e : rows.entrySet()) {
            JsonObject row = e.getValue();
            BigDecimal[] f = figures.get(e.getKey());
            BigDecimal stock = BigDecimal.ZERO;
            for (String good : sets.get(e.getKey()).get(2)) {
                stock = good.startsWith("null\t") ? stock : stock.add(stockOf(good.split("\t")[0], bySku ? good.split("\t", 2)[1] : null));
            }
            // on order (采购在途): what the purchase orders' lines of those goods still wait for
            BigDecimal onOrder = BigDecimal.ZERO;
            for (JsonObject po : store.records("purchaseorder")) {
                for (JsonElement style : styles(Store.Result.ok(po.deepCopy())).data.getAsJsonArray()) {
                    for (JsonElement l : style.getAsJsonObject().getAsJsonArray("skuList")) {
                        boolean of = sets.get(e.getKey()).get(2).contains(text(l.getAsJsonObject(), "iId") + "\t" + (bySku ? text(l.getAsJsonObject(), "skuId") : ""));
                        onOrder = of ? onOrder.add(number(text(l.getAsJsonObject(), "waitQty")).max(BigDecimal.ZERO)) : onOrder;
                    }
                }
            }
            row.addProperty("saleQty", f[0].toPlainString());
            row.addProperty("saleAmount", money(f[1]));
            row.addProperty("returnQty", f[2].toPlainString());
            row.addProperty("returnAmount", money(f[3]));
            row.addProperty("netSaleQty", f[0].subtract(f[2]).toPlainString());
            row.addProperty("profitAmount", money(f[4]));
            row.addProperty("profitAmountRate", rate(f[4], f[1].subtract(f[3])) + "%");
            row.addProperty("returnRate", rate(f[2], f[0]) + "%");
            row.addProperty("saleAvgPrice", money(f[0].signum() == 0 ? BigDecimal.ZERO : f[1].divide(f[0], 2, RoundingMode.HALF_UP)));
            row.addProperty("saleUnIoQty", f[5].toPlainString());
            row.addProperty("lackQty", f[5].toPlainString());
            row.addProperty("outQty", f[0].subtract(f[5]).toPlainString());
            row.addProperty("outAmount", money(f[6]));
            row.addProperty("inQty", f[7].toPlainString());
            row.addProperty("inAmount", money(f[8]));
            row.addProperty("cusIdQty", String.valueOf(sets.get(e.getKey()).get(0).stream().filter(Objects::nonNull).count()));
            row.addProperty("orderQty", String.valueOf(sets.get(e.getKey()).get(1).stream().filter(Objects::nonNull).count()));
            row.addProperty("stockQty", stock.toPlainString());
            row.addProperty("orderAble", stock.toPlainString());
            row.addProperty("purchaseQty", onOrder.toPlainString());
            answer.add(row);
        }
        return answer;
    }

    /**
     * The lines sold (qty below 0: returned) by the sale orders not voided that the request's dates (beginDate to endDate, by
     * order date; with timeType send_date, 按发货时间, the lines its confirmed outbound documents of those dates sent; with io_date, 按出入库时间,
     * those, and the lines none sent yet by order date) and customers (cusId, cusIds) narrow to, each with its order's customer, date, creator and shop, its good's
     * cost, picture, category and supplier, its colour and size, what is not sent of it yet (unsentQty) and, of a returned line, what came back (receivedQty).
     */
    private java.util.List<JsonObject> sold(JsonObject request) {
        String begin = Objects.toString(text(request, "beginDate"), "");
        String end = text(request, "endDate") == null || text(request, "endDate").isEmpty() ? "9999" : text(request, "endDate");
        Set<String> customers = chosen(request, "cusIds");
        if (text(request, "cusId") != null && !text(request, "cusId").isEmpty()) {
            customers.add(text(request, "cusId"));
        }
        java.util.List<JsonObject> lines = new java.util.ArrayList<>();
        boolean bySend = "send_date".equals(text(request, "timeType"));
        boolean byIo = "io_date".equals(text(request, "timeType"));
        java.util.function.Predicate<String> within = d -> {
            String day = Objects.toString(d, "");
            day = day.substring(0, Math.min(10, day.length()));
            return day.compareTo(begin.substring(0, Math.min(10, begin.length()))) >= 0 && day.compareTo(end.substring(0, Math.min(10, end.length()))) <= 0;
        };
        for (JsonObject order : store.records("saleorder")) {
            if ("Cancelled".equals(text(order, "status")) || !bySend && !byIo && !within.test(text(order, "orderDate"))
                    || !customers.isEmpty() && !customers.contains(text(order, "cusId"))) {
                continue;
            }
            for (JsonElement e : order.has("items") && order.get("items").isJsonArray() ? order.getAsJsonArray("items") : new JsonArray()) {
                JsonObject line = e.getAsJsonObject().deepCopy();
                for (String key : new String[]{"oId", "cusId", "cusName", "orderDate", "creatorName", "shopId", "shopName"}) {
                    line.add(key, order.get(key));
                }
                JsonObject item = store.records("item").stream().filter(i -> Objects.equals(text(i, "iId"), text(line, "iId"))).findFirst().orElse(new JsonObject());
                for (String key : new String[]{"costPrice", "pic", "category", "supplierId", "supplierName"}) {
                    if (text(line, key) == null) {
                        line.add(key, item.get(key));
                    }
                }
                if (text(line, "supplierName") == null) {
                    store.records("supplier").stream().filter(v -> Objects.equals(text(v, "supplierId"), text(line, "supplierId"))).findFirst().ifPresent(v -> line.add("supplierName", v.get("name")));
                }
                String[] spec = Objects.toString(text(line, "propertiesValue"), "").split("[;；]", 2);
                line.addProperty("color", Objects.toString(text(line, "color"), spec[0]));
                line.addProperty("size", Objects.toString(text(line, "size"), spec.length > 1 ? spec[1] : ""));
                // what of it the order's confirmed outbound documents have not sent yet
                BigDecimal sent = BigDecimal.ZERO;
                boolean sentWithin = false;
                for (JsonObject io : store.records("saleout")) {
                    for (JsonElement l : "Confirmed".equals(text(io, "status")) && Objects.equals(text(io, "oId"), text(order, "oId")) && io.has("items") ? io.getAsJsonArray("items") : new JsonArray()) {
                        sent = Objects.equals(text(line, "skuId"), text(l.getAsJsonObject(), "skuId")) ? sent.add(number(text(l.getAsJsonObject(), "qty"))) : sent;
                        sentWithin = sentWithin || Objects.equals(text(line, "skuId"), text(l.getAsJsonObject(), "skuId")) && within.test(text(io, "ioDate"));
                    }
                }
                line.addProperty("unsentQty", number(text(line, "qty")).subtract(sent).max(BigDecimal.ZERO).toPlainString());
                // what of a returned line (below 0) those documents took back into the stock
                line.addProperty("receivedQty", number(text(line, "qty")).negate().min(sent.negate()).max(BigDecimal.ZERO).toPlainString());
                if (bySend || byIo && sent.signum() != 0 ? sentWithin : within.test(text(order, "orderDate"))) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    /** The stock of a style or of one of its skus: on the sku records where kept, else on the good (its sku's). */
    private BigDecimal stockOf(String iId, String skuId) {
        BigDecimal stock = null;
        for (JsonObject sku : store.records("sku")) {
            if (skuId != null ? skuId.equals(text(sku, "skuId")) : Objects.equals(iId, text(sku, "iId"))) {
                stock = number(text(sku, "qty")).add(stock == null ? BigDecimal.ZERO : stock);
            }
        }
        JsonObject item = store.records("item").stream().filter(i -> Objects.equals(text(i, "iId"), iId)).findFirst().orElse(new JsonObject());
        for (JsonElement s : stock == null && skuId != null && item.get("skus") instanceof JsonArray ? item.getAsJsonArray("skus") : new JsonArray()) {
            stock = skuId.equals(text(s.getAsJsonObject(), "skuId")) ? number(text(s.getAsJsonObject(), "qty")) : stock;
        }
        return stock != null ? stock : skuId != null ? BigDecimal.ZERO : number(text(item, "qty"));
    }

    /** What was returned of what was sold, in percent (two decimals at most), 0 when nothing was sold. */
    private static String rate(BigDecimal part, BigDecimal of) {
        return of.signum() == 0 ? "0" : part.multiply(BigDecimal.valueOf(100)).divide(of, 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** A good's (or, with no good named, a customer's) figures of the last days, today among them, by order date, as grouped works them out (sold, returned, stock, on order). */
    private JsonObject recent(String iId, String cusId, int days) {
        JsonObject window = new JsonObject();
        window.addProperty("beginDate", java.time.LocalDate.now().minusDays(days - 1).toString());
        window.addProperty("endDate", java.time.LocalDate.now().toString());
        window.addProperty("cusId", cusId);
        JsonObject good = new JsonObject();
        good.addProperty("iId", iId);
        java.util.List<JsonObject> lines = new java.util.ArrayList<>(java.util.List.of(good));
        sold(window).stream().filter(l -> iId == null || iId.equals(text(l, "iId"))).forEach(lines::add);
        return grouped(lines).get(0);
    }

    /** The fields ticked (isSelected) in a 展示设置's groups, in turn, each with its key, its name and its figure of the pairs given (key, figure). */
    private static JsonArray tickedFields(JsonObject fields, String... figures) {
        JsonArray items = new JsonArray();
        for (String group : fields.keySet()) {
            for (JsonElement f : fields.get(group) instanceof JsonArray ? fields.getAsJsonArray(group) : new JsonArray()) {
                for (int i = 0; i < figures.length && f.getAsJsonObject().get("isSelected").getAsBoolean(); i += 2) {
                    if (figures[i].equals(text(f.getAsJsonObject(), "key"))) {
                        JsonObject item = f.getAsJsonObject().deepCopy();
                        item.addProperty("value", figures[i + 1]);
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    /**
     * 推品, worked out from the sale orders of the request's dates: a good's buyers (productpromotion/getitemcustomers: each
     * customer's pieces sold and returned, and the good's returns), what its skus still owe to be sent (getshortdelivery:
     * ordered less what confirmed outbound documents sent, with the stock), and a customer's goods (customerpromotion/
     * getcusorderitems by style, getcusorderskus by sku: sold, returned, stock) or the goods it did not order
     * (getcusunordereditems: the goods the request's filter lists, less those), paged as the app asks.
     */
    private Store.Result promotion(String route, JsonObject data, JsonElement page) {
        synchronized (store) {
            java.util.List<JsonObject> lines = sold(data);
            String iId = text(data, "iId");
            JsonObject item = store.records("item").stream().filter(i -> Objects.equals(text(i, "iId"), iId)).findFirst().orElse(new JsonObject());
            if (route.endsWith("getitemcustomers")) {
                Map<String, BigDecimal[]> byCustomer = new LinkedHashMap<>();
                String firstReturn = null;
                for (JsonObject line : lines) {
                    if (Objects.equals(iId, text(line, "iId"))) {
                        BigDecimal qty = number(text(line, "qty"));
                        BigDecimal[] figures = byCustomer.computeIfAbsent(text(line, "cusId") + "\t" + text(line, "cusName"), k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
                        figures[qty.signum() < 0 ? 1 : 0] = figures[qty.signum() < 0 ? 1 : 0].add(qty.abs());
                        firstReturn = qty.signum() < 0 && (firstReturn == null || text(line, "orderDate").compareTo(firstReturn) < 0) ? text(line, "orderDate") : firstReturn;
                    }
                }
                JsonArray customers = new JsonArray();
                BigDecimal sold = BigDecimal.ZERO;
                BigDecimal returned = BigDecimal.ZERO;
                for (Map.Entry<String, BigDecimal[]> c : byCustomer.entrySet()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("cusId", c.getKey().split("\t")[0]);
                    row.addProperty("cusName", c.getKey().split("\t", 2)[1]);
                    row.addProperty("saleQty", c.getValue()[0].toPlainString());
                    row.addProperty("returnQty", c.getValue()[1].toPlainString());
                    row.addProperty("returnRateText", rate(c.getValue()[1], c.getValue()[0]) + "%");
                    customers.add(row);
                    sold = sold.add(c.getValue()[0]);
                    returned = returned.add(c.getValue()[1]);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("iId", iId);
                answer.add("name", item.get("name"));
                answer.add("pic", item.get("pic"));
                answer.addProperty("returnQty", returned.toPlainString());
                answer.addProperty("returnRate", rate(returned, sold));
                answer.addProperty("returnRateText", rate(returned, sold) + "%");
                answer.addProperty("firstReturnDate", firstReturn);
                answer.add("customers", customers);
                return Store.Result.ok(answer);
            }
            if (route.endsWith("getshortdelivery")) {
                JsonArray skus = new JsonArray();
                for (JsonElement s : item.has("skus") && item.get("skus").isJsonArray() ? item.getAsJsonArray("skus") : new JsonArray()) {
                    String skuId = text(s.getAsJsonObject(), "skuId");
                    BigDecimal shortQty = BigDecimal.ZERO;
                    for (JsonObject line : lines) {
                        shortQty = Objects.equals(skuId, text(line, "skuId")) ? shortQty.add(number(text(line, "unsentQty"))) : shortQty;
                    }
                    if (shortQty.signum() > 0) {
                        JsonObject row = s.getAsJsonObject().deepCopy();
                        row.addProperty("shortQty", shortQty.toPlainString());
                        row.addProperty("stockQty", stockOf(iId, skuId).toPlainString());
                        skus.add(row);
                    }
                }
                return Store.Result.ok(skus);
            }
            boolean bySku = route.endsWith("getcusorderskus");
            Map<String, JsonObject> rows = new LinkedHashMap<>();
            Set<String> ordered = new LinkedHashSet<>();
            for (JsonObject line : lines) {
                ordered.add(text(line, "iId"));
                JsonObject row = rows.computeIfAbsent(bySku ? text(line, "skuId") : text(line, "iId"), k -> {
                    JsonObject r = new JsonObject();
                    for (String key : bySku ? new String[]{"iId", "skuId", "name", "propertiesValue"} : new String[]{"iId", "name"}) {
                        r.add(key, line.get(key));
                    }
                    r.add("pic", store.records("item").stream().filter(i -> Objects.equals(text(i, "iId"), text(line, "iId"))).map(i -> i.get("pic")).findFirst().orElse(null));
                    r.addProperty("stockQty", stockOf(text(line, "iId"), bySku ? text(line, "skuId") : null).toPlainString());
                    return r;
                });
                BigDecimal qty = number(text(line, "qty"));
                String key = qty.signum() < 0 ? "returnQty" : "saleQty";
                row.addProperty(key, number(text(row, key)).add(qty.abs()).toPlainString());
            }
            JsonArray items = new JsonArray();
            if (route.endsWith("getcusunordereditems")) {
                for (JsonElement e : goodsFilter(data).getAsJsonArray("iIds")) {
                    store.records("item").stream().filter(i -> Objects.equals(text(i, "iId"), e.getAsString()) && !ordered.contains(e.getAsString())).forEach(i -> {
                        JsonObject r = new JsonObject();
                        for (String key : new String[]{"iId", "name", "pic"}) {
                            r.add(key, i.get(key));
                        }
                        r.addProperty("stockQty", stockOf(text(i, "iId"), null).toPlainString());
                        items.add(r);
                    });
                }
            } else {
                for (JsonObject row : rows.values()) {
                    row.addProperty("saleQty", number(text(row, "saleQty")).toPlainString());
                    row.addProperty("returnQty", number(text(row, "returnQty")).toPlainString());
                    row.addProperty("returnRate", rate(number(text(row, "returnQty")), number(text(row, "saleQty"))));
                    items.add(row);
                }
            }
            JsonObject p = page != null && page.isJsonObject() ? page.getAsJsonObject() : new JsonObject();
            int current = Math.max(1, number(text(p, "current")).intValue());
            int size = number(text(p, "pageSize")).intValue() > 0 ? number(text(p, "pageSize")).intValue() : Math.max(1, items.size());
            JsonArray shown = new JsonArray();
            for (int i = (current - 1) * size; i < Math.min(items.size(), current * size); i++) {
                shown.add(items.get(i));
            }
            JsonObject customer = customer(text(data, "cusId"));
            JsonObject answer = new JsonObject();
            answer.add("cusId", data.get("cusId"));
            answer.add("cusCusName", customer == null ? null : customer.get("cusName"));
            answer.add("items", shown);
            return Store.Result.ok(answer);
        }
    }

    /**
     * 订货分析: the book orders dated in the request's dates (its good or customer, when it names
     * one), a row a good, customer or size: its customers, booked (totalQty), billed (orderQty),
     * not sent (notSendQty) and ended (doneQty) quantities and amounts; totals over the rows.
     */
    private JsonObject bookReport(String route, JsonObject request) {
        synchronized (store) {
            String begin = text(request, "beginDate") == null ? "" : text(request, "beginDate").substring(0, Math.min(10, text(request, "beginDate").length()));
            String end = text(request, "endDate") == null || text(request, "endDate").isEmpty() ? "9999" : text(request, "endDate").substring(0, Math.min(10, text(request, "endDate").length()));
            String by = route.contains("cus") ? "cusId" : route.contains("sku") ? "skuId" : "iId";
            Map<String, JsonObject> rows = new LinkedHashMap<>();
            Map<String, Set<String>> buyers = new LinkedHashMap<>();
            for (JsonObject order : store.records("fairorder")) {
                String date = text(order, "orderDate");
                String cusId = text(request, "cusId");
                if (date == null || date.length() < 10 || date.substring(0, 10).compareTo(begin) < 0 || date.substring(0, 10).compareTo(end) > 0
                        || cusId != null && !cusId.isEmpty() && !cusId.equals(text(order, "cusId"))) {
                    continue;
                }
                boolean ended = "Completed".equals(text(order, "status"));
                for (JsonElement e : order.has("items") && order.get("items").isJsonArray() ? order.getAsJsonArray("items") : new JsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    String iId = text(request, "iId");
                    if (iId != null && !iId.isEmpty() && !iId.equals(text(item, "iId"))) {
                        continue;
                    }
                    String key = text(by.equals("cusId") ? order : item, by);
                    JsonObject row = rows.computeIfAbsent(key, k -> new JsonObject());
                    for (String f : new String[]{"iId", "skuId", "propertiesValue", "pic"}) {
                        if (!by.equals("cusId") && item.has(f)) {
                            row.add(f, item.get(f));
                        }
                    }
                    if (by.equals("cusId")) {
                        row.addProperty("cusId", text(order, "cusId"));
                        row.addProperty("cusName", text(order, "cusName"));
                    }
                    BigDecimal qty = number(text(item, "qty"));
                    BigDecimal diff = number(text(item, "diffQty"));
                    BigDecimal[] adds = {qty, qty.subtract(diff), ended ? BigDecimal.ZERO : diff, ended ? diff : BigDecimal.ZERO, qty.multiply(number(text(item, "price")))};
                    String[] fields = {"totalQty", "orderQty", "notSendQty", "doneQty", "payAmount"};
                    for (int f = 0; f < fields.length; f++) {
                        row.addProperty(fields[f], number(text(row, fields[f])).add(adds[f]).stripTrailingZeros().toPlainString());
                    }
                    buyers.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(text(order, "cusId"));
                }
                if (by.equals("cusId") && rows.containsKey(text(order, "cusId"))) {
                    JsonObject row = rows.get(text(order, "cusId"));
                    row.addProperty("paidAmount", money(number(text(row, "paidAmount")).add(number(text(order, "paidAmount")))));
                }
            }
            JsonObject answer = new JsonObject();
            JsonArray items = new JsonArray();
            Set<String> all = new LinkedHashSet<>();
            for (String f : new String[]{"totalQty", "orderQty", "notSendQty", "doneQty", "payAmount", "paidAmount"}) {
                answer.addProperty(f, "0");
            }
            for (Map.Entry<String, JsonObject> row : rows.entrySet()) {
                row.getValue().addProperty("cusQty", String.valueOf(buyers.get(row.getKey()).size()));
                row.getValue().addProperty("payAmount", money(number(text(row.getValue(), "payAmount"))));
                all.addAll(buyers.get(row.getKey()));
                items.add(row.getValue());
                for (String f : new String[]{"totalQty", "orderQty", "notSendQty", "doneQty", "payAmount", "paidAmount"}) {
                    answer.addProperty(f, number(text(answer, f)).add(number(text(row.getValue(), f))).stripTrailingZeros().toPlainString());
                }
            }
            answer.addProperty("cusQty", String.valueOf(all.size()));
            answer.add("items", items);
            return answer;
        }
    }

    private void take(JsonObject take) {
        // what a take (inout TakeSkus) took is added to its purchase order lines (by poi_id)
        synchronized (store) {
            for (JsonElement t : take.has("items") ? take.getAsJsonArray("items") : new JsonArray()) {
                BigDecimal qty = number(text(t.getAsJsonObject(), "qty"));
                for (JsonObject po : store.records("buyer/po")) {
                    for (JsonElement style : po.has("list") ? po.getAsJsonArray("list") : new JsonArray()) {
                        for (JsonElement sku : style.getAsJsonObject().has("items") ? style.getAsJsonObject().getAsJsonArray("items") : new JsonArray()) {
                            JsonObject k = sku.getAsJsonObject();
                            if (text(k, "poi_id") != null && text(k, "poi_id").equals(text(t.getAsJsonObject(), "poi_id"))) {
                                k.addProperty("take_qty", number(text(k, "take_qty")).add(qty).toPlainString());
                                po.addProperty("total_take_qty", number(text(po, "total_take_qty")).add(qty).toPlainString());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A take (inout TakeSkus, its SKUs sent as one list) as the take list and its detail read it: taken (已拿货) now
     * by the user, its pieces and their amount at cost, its SKUs (each taken in full) under their styles (i_id, with the style's name and cost).
     */
    private JsonObject kept(JsonObject take) {
        JsonObject kept = take.deepCopy();
        Map<String, JsonObject> styles = new LinkedHashMap<>();
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        for (JsonElement e : take.has("items") && take.get("items").isJsonArray() ? take.getAsJsonArray("items") : new JsonArray()) {
            JsonObject sku = e.getAsJsonObject().deepCopy();
            JsonObject style = styles.computeIfAbsent(String.valueOf(text(sku, "i_id")), iId -> {
                JsonObject s = new JsonObject();
                s.add("i_id", sku.get("i_id"));
                s.addProperty("name", Objects.toString(text(sku, "name"), store.records("buyer/item").stream().filter(i -> iId.equals(text(i, "i_id"))).map(i -> text(i, "name")).findFirst().orElse("")));
                s.add("items", new JsonArray());
                return s;
            });
            sku.add("take_qty", sku.get("qty"));
            style.getAsJsonArray("items").add(sku);
            // the style's cost: its skus' (from the lowest to the highest)
            BigDecimal cost = number(text(sku, "cost_price"));
            style.addProperty("min_cost_price", style.has("min_cost_price") ? number(text(style, "min_cost_price")).min(cost).toPlainString() : cost.toPlainString());
            style.addProperty("max_cost_price", style.has("max_cost_price") ? number(text(style, "max_cost_price")).max(cost).toPlainString() : cost.toPlainString());
            style.add("cost_price", style.get("min_cost_price"));
            qty = qty.add(number(text(sku, "qty")));
            amount = amount.add(number(text(sku, "qty")).multiply(number(text(sku, "cost_price"))));
        }
        JsonArray items = new JsonArray();
        styles.values().forEach(items::add);
        kept.add("items", items);
        kept.addProperty("status", "已拿货");
        kept.addProperty("created", now());
        kept.add("creator_name", seed.getAsJsonObject("user").get("name"));
        kept.addProperty("qty", qty.toPlainString());
        kept.addProperty("amount", money(amount));
        return kept;
    }

    /**
     * The quantities of a buyer's purchase order or take by style: each style's take_qty (and qty
     * where it has none) adds up its SKUs'; a take's SKUs were taken in full (take_qty: their qty).
     */
    private static void taken(JsonObject record) {
        for (String list : new String[]{"list", "items"}) {
            for (JsonElement style : record.has(list) && record.get(list).isJsonArray() ? record.getAsJsonArray(list) : new JsonArray()) {
                BigDecimal qty = BigDecimal.ZERO;
                BigDecimal take = BigDecimal.ZERO;
                JsonObject s = style.getAsJsonObject();
                for (JsonElement sku : s.has("items") && s.get("items").isJsonArray() ? s.getAsJsonArray("items") : new JsonArray()) {
                    JsonObject k = sku.getAsJsonObject();
                    if (!k.has("take_qty") && record.has("io_id")) {
                        k.add("take_qty", k.get("qty"));
                    }
                    qty = qty.add(number(text(k, "qty")));
                    take = take.add(number(text(k, "take_qty")));
                }
                if (!s.has("qty")) {
                    s.addProperty("qty", qty.toPlainString());
                }
                s.addProperty("take_qty", take.toPlainString());
            }
        }
    }

    /**
     * Picking a sale order: the outbound document to pick (startpickorder: the order's open one, else one of
     * what its documents have not sent yet of each line; confirmpartdelivery: one of the quantities arranged
     * by hand, answered as {inout}), each line numbered (ioiId); endpickorder sends of it what was picked
     * (checkedQty by ioiId), taken from the stock, and the order is sent, or partly sent while its documents
     * have sent less than it holds, answered with the figures the result screen reads.
     */
    private Store.Result pick(String route, JsonObject data) {
        synchronized (store) {
            JsonObject io = null;
            for (JsonObject d : store.records("saleout")) {
                boolean open = !"Confirmed".equals(text(d, "status")) && !"Cancelled".equals(text(d, "status"));
                boolean named = route.endsWith("endpickorder") ? Objects.equals(text(d, "ioId"), text(data, "ioId"))
                        : route.endsWith("startpickorder") && open && Objects.equals(text(d, "oId"), text(data, "oId"));
                io = named ? d : io;
            }
            JsonObject order = null;
            for (JsonObject o : store.records("saleorder")) {
                order = Objects.equals(text(o, "oId"), io != null ? text(io, "oId") : text(data, "oId")) ? o : order;
            }
            if (order == null || route.endsWith("endpickorder") && io == null) {
                return Store.Result.error(order == null ? "没有找到该订单" : "没有找到出库单");
            }
            // what the order's documents have sent of each line (by oiId, else skuId)
            Map<String, BigDecimal> sent = new LinkedHashMap<>();
            BigDecimal sentAll = BigDecimal.ZERO;
            for (JsonObject d : store.records("saleout")) {
                boolean counted = "Confirmed".equals(text(d, "status")) && Objects.equals(text(d, "oId"), text(order, "oId")) && d != io;
                for (JsonElement e : counted && d.has("items") ? d.getAsJsonArray("items") : new JsonArray()) {
                    JsonObject line = e.getAsJsonObject();
                    String key = text(line, "oiId") != null ? text(line, "oiId") : text(line, "skuId");
                    sent.merge(key, number(text(line, "qty")), BigDecimal::add);
                    sentAll = sentAll.add(number(text(line, "qty")));
                }
            }
            BigDecimal ordered = BigDecimal.ZERO;
            JsonArray lines = new JsonArray();
            Map<String, BigDecimal> wanted = new LinkedHashMap<>();
            for (JsonElement e : data.has("items") && data.get("items").isJsonArray() ? data.getAsJsonArray("items") : new JsonArray()) {
                JsonObject line = e.getAsJsonObject();
                wanted.put(route.endsWith("endpickorder") ? text(line, "ioiId") : text(line, "oiId"), number(text(line, route.endsWith("endpickorder") ? "checkedQty" : "qty")));
            }
            BigDecimal qty = BigDecimal.ZERO;
            BigDecimal held = BigDecimal.ZERO;
            JsonArray from = route.endsWith("endpickorder") ? io.getAsJsonArray("items") : io == null && order.has("items") ? order.getAsJsonArray("items") : new JsonArray();
            for (JsonElement e : order.has("items") ? order.getAsJsonArray("items") : new JsonArray()) {
                ordered = ordered.add(number(text(e.getAsJsonObject(), "qty")));
            }
            for (JsonElement e : from) {
                JsonObject line = e.getAsJsonObject().deepCopy();
                String key = text(line, "oiId") != null ? text(line, "oiId") : text(line, "skuId");
                held = held.add(number(text(line, "qty")));
                BigDecimal n = route.endsWith("startpickorder") ? number(text(line, "qty")).subtract(sent.getOrDefault(key, BigDecimal.ZERO))
                        : wanted.getOrDefault(route.endsWith("endpickorder") ? text(line, "ioiId") : text(line, "oiId"), BigDecimal.ZERO);
                if (n.signum() > 0) {
                    line.addProperty("qty", n.toPlainString());
                    qty = qty.add(n);
                    lines.add(line);
                }
            }
            if (io != null && route.endsWith("startpickorder")) {
                return Store.Result.ok(stocked(io.deepCopy()));
            }
            if (qty.signum() == 0) {
                return Store.Result.error("没有可发货的商品");
            }
            if (route.endsWith("endpickorder")) {
                for (JsonElement e : lines) {
                    take(text(e.getAsJsonObject(), "skuId"), number(text(e.getAsJsonObject(), "qty")));
                }
                io.add("items", lines);
                io.addProperty("status", "Confirmed");
                io.add("confirmName", seed.getAsJsonObject("user").get("name"));
                io.add("modifierName", seed.getAsJsonObject("user").get("name"));
                io.addProperty("ioDate", now());
                io.addProperty("qty", qty.toPlainString());
                io.addProperty("totalQty", qty.toPlainString());
                io.addProperty("lId", text(data, "lId") == null ? "" : text(data, "lId"));
                sentAll = sentAll.add(qty);
                // less picked than the document holds: the rest leaves the order, unless it ships in batches
                boolean whole = held.compareTo(qty) > 0 && !"分批发货".equals(text(data, "labels")) || sentAll.compareTo(ordered) >= 0;
                order.addProperty("status", whole ? "Sent" : "PartSent");
                order.addProperty("statusText", whole ? "已发货" : "部分发货");
                order.addProperty("diffQty", whole ? "0" : ordered.subtract(sentAll).toPlainString());
                if (!order.has("inouts") || !order.get("inouts").isJsonArray()) {
                    order.add("inouts", new JsonArray());
                }
                order.getAsJsonArray("inouts").add(io.deepCopy());
                JsonObject answer = new JsonObject();
                for (String key : new String[]{"oId", "ioId", "lId", "cusId", "cusName", "ioDate"}) {
                    answer.add(key, io.has(key) ? io.get(key) : order.get(key));
                }
                answer.addProperty("curSentQty", qty.toPlainString());
                answer.addProperty("totalItemsQty", ordered.toPlainString());
                return Store.Result.ok(answer);
            }
            saleOut(order, lines, qty, "WaitConfirm");
            io = store.records("saleout").get(store.records("saleout").size() - 1);
            for (int i = 0; i < lines.size(); i++) {
                io.getAsJsonArray("items").get(i).getAsJsonObject().addProperty("ioiId", text(io, "ioId") + "-" + (i + 1));
            }
            JsonObject inout = new JsonObject();
            inout.add("inout", io.deepCopy());
            return Store.Result.ok(route.endsWith("startpickorder") ? stocked(io.deepCopy()) : inout);
        }
    }

    /** A document to pick, each line with its SKU's stock in the document's warehouse, which the pick rows show. */
    private JsonObject stocked(JsonObject io) {
        for (JsonElement e : io.has("items") ? io.getAsJsonArray("items") : new JsonArray()) {
            for (JsonObject sku : store.records("sku")) {
                if (Objects.equals(text(sku, "skuId"), text(e.getAsJsonObject(), "skuId"))) {
                    e.getAsJsonObject().addProperty("stock", stockAt(sku, text(io, "wmsCoId")));
                }
            }
        }
        return io;
    }

    /**
     * Shipping: an order sent whole (sendorder), or what the stock has of it (autopartdelivery),
     * gets an outbound document (销售出仓, or 销售退货 for a return) of those lines, taken from the stock, and is sent, or
     * partly sent; an order confirmed (confirmtaking) waits to be sent; outbound documents confirmed as sent (sends by iOIds, confirmdeliverybyioqty by the
     * order's oId), their goods taken from the stock, send their orders; released ones (releasesaleouts by ioIds, or by the order's
     * oId) are cancelled.
     */
    private Store.Result ship(String route, JsonObject data) {
        synchronized (store) {
            if (!route.matches(".*(sends|byioqty)") && route.startsWith("saleorder/")) {
                JsonObject order = null;
                for (JsonObject o : store.records("saleorder")) {
                    order = Objects.equals(text(o, "oId"), text(data, "oId")) ? o : order;
                }
                if (order == null) {
                    return Store.Result.error("没有找到该订单");
                }
                if ("Sent".equals(text(order, "status"))) {
                    return Store.Result.error("订单已发货");
                }
                if (route.endsWith("confirmtaking")) {
                    // an order confirmed waits to be sent
                    order.addProperty("status", "Delivering");
                    order.addProperty("statusText", "待发货");
                    JsonObject answer = new JsonObject();
                    answer.add("oId", order.get("oId"));
                    answer.addProperty("code", "0");
                    answer.addProperty("msg", "");
                    return Store.Result.ok(answer);
                }
                // the whole order (sendorder), or what the stock has of each line (autopartdelivery)
                Map<String, BigDecimal> stock = new LinkedHashMap<>();
                for (JsonObject sku : store.records("sku")) {
                    stock.put(text(sku, "skuId"), number(text(sku, "qty")));
                }
                BigDecimal qty = BigDecimal.ZERO;
                BigDecimal ordered = BigDecimal.ZERO;
                JsonArray lines = new JsonArray();
                for (JsonElement e : order.has("items") && order.get("items").isJsonArray() ? order.getAsJsonArray("items").deepCopy() : new JsonArray()) {
                    JsonObject line = e.getAsJsonObject();
                    BigDecimal want = number(text(line, "qty"));
                    BigDecimal sent = route.endsWith("autopartdelivery") ? want.min(stock.getOrDefault(text(line, "skuId"), BigDecimal.ZERO)).max(BigDecimal.ZERO) : want;
                    ordered = ordered.add(want);
                    qty = qty.add(sent);
                    line.addProperty("qty", sent.toPlainString());
                    if (sent.signum() != 0) {
                        lines.add(line);
                    }
                }
                if (lines.size() == 0) {
                    return Store.Result.error("没有可发货的商品");
                }
                for (JsonElement e : lines) {
                    take(text(e.getAsJsonObject(), "skuId"), number(text(e.getAsJsonObject(), "qty")));
                }
                JsonObject saved = saleOut(order, lines, qty, "Confirmed");
                boolean whole = qty.compareTo(ordered) >= 0;
                order.addProperty("status", whole ? "Sent" : "PartSent");
                order.addProperty("statusText", whole ? "已发货" : "部分发货");
                order.addProperty("diffQty", ordered.subtract(qty).toPlainString());
                if (!order.has("inouts") || !order.get("inouts").isJsonArray()) {
                    order.add("inouts", new JsonArray());
                }
                order.getAsJsonArray("inouts").add(saved.deepCopy());
                act(order, whole ? "发货" : "部分发货", null);
                if (route.endsWith("autopartdelivery")) {
                    JsonObject answer = new JsonObject();
                    answer.add("oId", order.get("oId"));
                    answer.add("ioId", saved.get("ioId"));
                    answer.addProperty("lId", "");
                    answer.addProperty("curSentQty", qty.toPlainString());
                    answer.addProperty("orderQty", ordered.toPlainString());
                    answer.add("drpCoName", order.get("cusName"));
                    answer.addProperty("waitPayAmount", money(number(text(order, "waitPayAmount"))));
                    return Store.Result.ok(answer);
                }
                return Store.Result.ok(order.deepCopy());
            }
            Set<String> ids = new LinkedHashSet<>();
            for (JsonElement e : data.has("iOIds") ? data.getAsJsonArray("iOIds") : data.has("ioIds") ? data.getAsJsonArray("ioIds") : new JsonArray()) {
                ids.add(e.getAsString());
            }
            JsonArray failed = new JsonArray();
            Set<String> found = new LinkedHashSet<>();
            for (JsonObject io : store.records("saleout")) {
                boolean chosen = ids.contains(text(io, "ioId")) || route.matches(".*(byoid|byioqty)") && Objects.equals(text(io, "oId"), text(data, "oId"))
                        && !"Cancelled".equals(text(io, "status"));
                if (!chosen) {
                    continue;
                }
                found.add(text(io, "ioId"));
                boolean send = route.matches(".*(sends|byioqty)");
                boolean voided = !send && "Confirmed".equals(text(io, "status"));
                boolean taken = send && !"Confirmed".equals(text(io, "status"));
                for (JsonElement e : (voided || taken) && io.has("items") ? io.getAsJsonArray("items") : new JsonArray()) {
                    // a document sent (配发货): its goods leave the stock, as a picked one's do; a sent one voided: they come back
                    BigDecimal n = number(text(e.getAsJsonObject(), "qty"));
                    take(text(e.getAsJsonObject(), "skuId"), voided ? n.negate() : n);
                }
                io.addProperty("status", send ? "Confirmed" : "Cancelled");
                io.add("confirmName", send ? seed.getAsJsonObject("user").get("name") : io.get("confirmName"));
                io.add("modifierName", send ? seed.getAsJsonObject("user").get("name") : io.get("modifierName"));
                for (JsonObject o : voided || send ? store.records("saleorder") : java.util.List.<JsonObject>of()) {
                    if (Objects.equals(text(o, "oId"), text(io, "oId"))) {
                        // and its order is sent as far as its sent documents send it: 未发货, 部分发货, or 已发货 when they send all it orders
                        // or the rest is not to be sent (剩余部分不发货: byioqty)
                        BigDecimal ordered = BigDecimal.ZERO;
                        BigDecimal sent = BigDecimal.ZERO;
                        for (JsonElement e : o.has("items") && o.get("items").isJsonArray() ? o.getAsJsonArray("items") : new JsonArray()) {
                            ordered = ordered.add(number(text(e.getAsJsonObject(), "qty")));
                        }
                        for (JsonObject d : store.records("saleout")) {
                            sent = "Confirmed".equals(text(d, "status")) && Objects.equals(text(d, "oId"), text(o, "oId")) ? sent.add(number(text(d, "qty"))) : sent;
                        }
                        boolean whole = sent.signum() != 0 && (sent.compareTo(ordered) >= 0 || route.endsWith("byioqty"));
                        o.addProperty("status", whole ? "Sent" : sent.signum() == 0 ? "Delivering" : "PartSent");
                        o.addProperty("statusText", whole ? "已发货" : sent.signum() == 0 ? "未发货" : "部分发货");
                        o.addProperty("diffQty", whole ? "0" : ordered.subtract(sent).toPlainString());
                        for (JsonElement c : o.has("inouts") && o.get("inouts").isJsonArray() ? o.getAsJsonArray("inouts") : new JsonArray()) {
                            c.getAsJsonObject().addProperty("status", Objects.equals(text(c.getAsJsonObject(), "ioId"), text(io, "ioId")) ? text(io, "status") : text(c.getAsJsonObject(), "status"));
                        }
                    }
                }
            }
            ids.stream().filter(id -> !found.contains(id)).forEach(failed::add);
            if (!route.endsWith("sends")) {
                return found.isEmpty() ? Store.Result.error("没有找到出库单") : Store.Result.ok(new JsonPrimitive("操作成功"));
            }
            JsonObject answer = new JsonObject();
            answer.add("failIOIds", failed);
            answer.addProperty("failMsg", failed.size() == 0 ? "" : "没有找到出库单：" + failed);
            return Store.Result.ok(answer);
        }
    }

    /**
     * Outbound documents (saleout) read or changed by their ioIds: a line changed for other goods on
     * the pick screen (changesku: the line ioiId gives its quantity to the items sent, each with its own ioiId,
     * which the answer lists); a supplier's delivery code "n※ioId,ioId" scanned into a goods receipt
     * (checkqrcode: the documents' lines, by goods, at their price, from the supplier of that id);
     * goods receipts that 同步发货 ships on to the sale orders they were bought for (their oId).
     */
    private Store.Result outbound(String route, JsonElement data) {
        synchronized (store) {
            JsonObject request = data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
            if (route.endsWith("byioids")) {
                int sent = 0;
                for (JsonObject receipt : store.records("purchaseorder/inout")) {
                    boolean chosen = request.has("ioIds") && request.getAsJsonArray("ioIds").contains(receipt.get("ioId"));
                    JsonObject order = new JsonObject();
                    order.add("oId", receipt.get("oId"));
                    sent += chosen && text(receipt, "oId") != null && ship("saleorder/autopartdelivery", order).error == null ? 1 : 0;
                }
                return sent == 0 ? Store.Result.error("所选单据没有可发货的订单") : Store.Result.ok(new JsonPrimitive("操作成功"));
            }
            String[] code = data.isJsonPrimitive() ? data.getAsString().split("※") : new String[]{"", text(request, "ioId")};
            Set<String> ids = new LinkedHashSet<>(java.util.Arrays.asList(code.length > 1 && code[1] != null ? code[1].split(",") : new String[0]));
            Map<String, JsonObject> lines = new LinkedHashMap<>();
            for (JsonObject io : store.records("saleout")) {
                JsonArray items = ids.contains(text(io, "ioId")) && io.has("items") ? io.getAsJsonArray("items") : new JsonArray();
                for (int i = 0; i < items.size(); i++) {
                    JsonObject line = items.get(i).getAsJsonObject();
                    if (route.endsWith("checkqrcode")) {
                        JsonObject sum = lines.putIfAbsent(text(line, "skuId"), line.deepCopy());
                        if (sum != null) {
                            sum.addProperty("qty", number(text(sum, "qty")).add(number(text(line, "qty"))).toPlainString());
                        }
                    } else if (text(request, "ioiId") != null && text(request, "ioiId").equals(text(line, "ioiId"))) {
                        BigDecimal left = number(text(line, "qty"));
                        for (JsonElement e : request.has("items") ? request.getAsJsonArray("items") : new JsonArray()) {
                            JsonObject changed = line.deepCopy();
                            for (JsonObject sku : store.records("sku")) {
                                for (String key : Objects.equals(text(sku, "skuId"), text(e.getAsJsonObject(), "skuId")) ? new String[]{"skuId", "iId", "name", "pic", "propertiesValue"} : new String[0]) {
                                    changed.add(key, sku.get(key));
                                }
                            }
                            changed.add("qty", e.getAsJsonObject().get("qty"));
                            changed.addProperty("ioiId", text(io, "ioId") + "-" + (items.size() + 1) + "-" + text(changed, "skuId"));
                            items.add(changed);
                            lines.put(text(changed, "ioiId"), changed.deepCopy());
                            left = left.subtract(number(text(changed, "qty")));
                        }
                        // the line keeps what was not changed
                        line.addProperty("qty", left.max(BigDecimal.ZERO).toPlainString());
                        if (left.signum() <= 0) {
                            items.remove(i);
                        }
                        break;
                    }
                }
            }
            if (lines.isEmpty()) {
                return Store.Result.error(route.endsWith("checkqrcode") ? "没有找到该出库单" : "没有找到要改码的商品");
            }
            JsonArray answer = new JsonArray();
            lines.values().forEach(answer::add);
            if (route.endsWith("changesku")) {
                return Store.Result.ok(answer);
            }
            JsonObject purchase = new JsonObject();
            for (JsonObject supplier : store.records("supplier")) {
                if (code[0].replaceAll("[^0-9]", "").equals(text(supplier, "supplierId"))) {
                    JsonObject from = new JsonObject();
                    from.add("id", supplier.get("supplierId"));
                    from.add("name", supplier.get("name"));
                    purchase.add("supplier", from);
                }
            }
            purchase.add("items", answer);
            return Store.Result.ok(purchase);
        }
    }

    /**
     * An order's outbound document of the lines given, in the status given, by the user: kept (saleout) and answered as kept, with the amount of
     * its lines (and the order's freight) as its payAmount, of which the order's waitPayAmount is still to collect (wiatAmount), its warehouse and
     * its sender once sent (confirmName) as the 出库单 list reads them (modifierName as 发货详情 does); typed by what was billed: 销售出仓, or 销售退货 for goods taken back (below 0).
     */
    private JsonObject saleOut(JsonObject order, JsonArray lines, BigDecimal qty, String status) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"oId", "cusId", "cusName", "wmsCoId", "wmsCoName", "freight", "paidAmount", "waitPayAmount", "freeAmount"}) {
            if (order.has(key)) {
                out.add(key, order.get(key).deepCopy());
            }
        }
        out.add("items", lines);
        JsonObject shipped = new JsonObject();
        shipped.add("items", lines);
        shipped.add("freight", order.get("freight"));
        BigDecimal amount = number(text(checkout(shipped), "amount"));
        out.addProperty("payAmount", money(amount));
        out.addProperty("wiatAmount", money(amount.abs().min(number(text(order, "waitPayAmount")).abs()).multiply(BigDecimal.valueOf(amount.signum()))));
        out.add("warehouse", order.get("wmsCoName"));
        out.add("confirmName", "Confirmed".equals(status) ? seed.getAsJsonObject("user").get("name") : null);
        out.add("modifierName", out.get("confirmName"));
        out.addProperty("type", qty.signum() < 0 ? "销售退货" : "销售出仓");
        out.addProperty("inoutType", qty.signum() < 0 ? "销售退货" : "销售出仓");
        out.addProperty("status", status);
        out.addProperty("ioDate", now());
        out.addProperty("qty", qty.toPlainString());
        out.addProperty("totalQty", qty.toPlainString());
        out.addProperty("creatorName", seed.getAsJsonObject("user").get("name").getAsString());
        return store.call("inout/saveinout", out, null).data.getAsJsonObject();
    }

    /** What is sent of a SKU leaves its stock, on the sku and on its style's sku (restock). */
    private void take(String skuId, BigDecimal sent) {
        JsonObject line = new JsonObject();
        line.addProperty("skuId", skuId);
        line.addProperty("qty", sent.negate().toPlainString());
        JsonObject document = new JsonObject();
        document.add("items", new JsonArray());
        document.getAsJsonArray("items").add(line);
        restock(document, false);
    }

    /**
     * A box code scanned to ship (orderratio/pack by autoId): the box's lines go out on an outbound
     * document of its order, taken from the stock, and the box is dated; a box already sent answers
     * failedCode -1 with the time it was scanned.
     */
    private Store.Result box(JsonObject data) {
        synchronized (store) {
            Store.Result found = store.call("orderratio/scanpickcodeinout", data, null);
            if (found.error != null) {
                return found;
            }
            JsonObject pack = null;
            for (JsonObject p : store.records("orderratio/pack")) {
                pack = Objects.equals(text(p, "autoId"), text(data, "autoId")) ? p : pack;
            }
            if (text(pack, "ioDate") != null && !text(pack, "ioDate").isEmpty()) {
                JsonObject failed = new JsonObject();
                failed.addProperty("type", 2);
                failed.addProperty("msg", "该箱已发货");
                failed.add("ioDate", pack.get("ioDate"));
                JsonObject answer = pack.deepCopy();
                answer.addProperty("failedCode", -1);
                answer.add("failedMsg", failed);
                return Store.Result.ok(answer);
            }
            // sent from the company's own warehouse, its lines at their good's price, on an outbound document as an order's (saleOut)
            JsonObject order = pack.deepCopy();
            order.add("wmsCoId", store.records("warehouse").get(0).get("wmsCoId"));
            order.add("wmsCoName", store.records("warehouse").get(0).get("wmsCoName"));
            String iId = text(pack, "iId");
            JsonObject item = store.records("item").stream().filter(i -> Objects.equals(text(i, "iId"), iId)).findFirst().orElse(new JsonObject());
            BigDecimal qty = BigDecimal.ZERO;
            JsonArray lines = new JsonArray();
            for (JsonElement e : pack.has("items") ? pack.getAsJsonArray("items") : new JsonArray()) {
                JsonObject line = e.getAsJsonObject().deepCopy();
                line.add("iId", pack.get("iId"));
                line.add("name", item.get("name"));
                line.addProperty("propertiesValue", text(pack, "color") + ";" + text(line, "size"));
                line.add("price", item.get("price"));
                qty = qty.add(number(text(line, "qty")));
                take(text(line, "skuId"), number(text(line, "qty")));
                lines.add(line);
            }
            JsonObject out = saleOut(order, lines, qty, "Confirmed");
            pack.addProperty("ioDate", text(out, "ioDate"));
            return Store.Result.ok(pack.deepCopy());
        }
    }

    /** The supplier of that supplierId, or null. */
    private JsonObject supplier(String supplierId) {
        return store.records("supplier").stream().filter(s -> Objects.equals(text(s, "supplierId"), supplierId)).findFirst().orElse(null);
    }

    /** The customer of that cusId, or null. */
    private JsonObject customer(String cusId) {
        for (JsonObject c : store.records("customer")) {
            if (Objects.equals(text(c, "cusId"), cusId)) {
                return c;
            }
        }
        return null;
    }

    /** Whether the request's list (a filter's choices, e.g. the 待收 tab's payStatus) takes the value: an empty or missing list takes all. */
    private static boolean chosen(JsonObject request, String field, String value) {
        JsonArray wanted = request.get(field) != null && request.get(field).isJsonArray() ? request.getAsJsonArray(field) : new JsonArray();
        return wanted.size() == 0 || wanted.contains(new JsonPrimitive(String.valueOf(value)));
    }

    /**
     * What a sale or a settlement pays from the customer's balance (余额支付) comes off it (amount; a negative pay, what a voided order puts back, goes on it), each such pay a line
     * of its balance changes (customerfund/purchaserbalance, which 余额变动明细 lists; a supplier's, by its supplierId, supplier/payrecord) of that type, with the balance left and the settlement it is of (settleId: the row opens its 清账详情).
     */
    private void spend(String cusId, JsonElement pays, String type, String settleId) {
        boolean supplier = customer(cusId) == null;
        JsonObject customer = supplier ? supplier(cusId) : customer(cusId);
        for (JsonElement e : customer != null && pays instanceof JsonArray ? pays.getAsJsonArray() : new JsonArray()) {
            JsonObject pay = e.getAsJsonObject();
            if ("余额支付".equals(text(pay, "payment"))) {
                customer.addProperty("amount", money(number(text(customer, "amount")).subtract(number(text(pay, "amount")))));
                JsonObject change = new JsonObject();
                change.add("cusId", customer.get(supplier ? "supplierId" : "cusId"));
                change.add("cusName", customer.get(supplier ? "name" : "cusName"));
                change.addProperty("payDate", text(pay, "payDate") == null || text(pay, "payDate").isEmpty() ? now() : text(pay, "payDate"));
                change.addProperty("created", now());
                change.addProperty("payType", type);
                change.addProperty("type", type);
                change.addProperty("settleId", settleId);
                change.add("payment", pay.get("payment"));
                change.addProperty("amount", money(number(text(pay, "amount")).negate()));
                change.add("balance", customer.get("amount"));
                change.add("totalBalance", customer.get("amount"));
                change.addProperty("status", "Confirmed");
                change.addProperty("statusText", "已生效");
                change.addProperty("creatorName", seed.getAsJsonObject("user").get("name").getAsString());
                store.call(supplier ? "supplier/savepayrecord" : "customerfund/savepurchaserbalance", change, null);
            }
        }
    }

    /** What a settlement's pays leave once its rows took theirs (left; what is let off, 抹零, aside) is kept as the customer's or supplier's balance (账户余额), a 清账 line of its balance changes. */
    private void keep(JsonObject settle, BigDecimal left) {
        BigDecimal rest = left.subtract(number(text(settle, "freeAmount"))).max(BigDecimal.ZERO);
        if (rest.signum() > 0) {
            JsonObject kept = new JsonObject();
            kept.addProperty("payment", "余额支付");
            kept.addProperty("amount", money(rest.negate()));
            kept.add("payDate", settle.get("payDate"));
            JsonArray back = new JsonArray();
            back.add(kept);
            spend(text(settle, "cusId"), back, "清账", text(settle, "settlementId"));
        }
    }

    /**
     * A voided settlement's balance: what it kept (its settleFund less what its rows took and what was let off, 抹零) comes off the customer's or supplier's
     * 账户余额 and what it paid from it (余额支付) goes back on, one 作废清账 line; the refusal (余额不足，当前余额…) when the balance no longer holds it, else null.
     */
    private JsonObject giveBack(JsonObject settle, BigDecimal taken) {
        JsonObject holder = customer(text(settle, "cusId")) != null ? customer(text(settle, "cusId")) : supplier(text(settle, "cusId"));
        BigDecimal net = number(text(settle, "settleFund")).subtract(taken).subtract(number(text(settle, "freeAmount"))).max(BigDecimal.ZERO).subtract(fromBalance(settle.get("pays")));
        if (holder != null && number(text(holder, "amount")).subtract(net).signum() < 0) {
            return envelope(Store.Result.error("余额不足，当前余额" + money(number(text(holder, "amount")))));
        }
        JsonObject balance = new JsonObject();
        balance.addProperty("payment", "余额支付");
        balance.addProperty("amount", money(net));
        JsonArray back = new JsonArray();
        back.add(balance);
        spend(text(settle, "cusId"), net.signum() == 0 ? new JsonArray() : back, "作废清账", text(settle, "settlementId"));
        return null;
    }

    /** The refusal (余额不足，当前余额…) of pays that take more from the customer's or supplier's balance (余额支付) than it holds, else null. */
    private JsonObject overdrawn(String cusId, JsonElement pays) {
        JsonObject holder = customer(cusId) != null ? customer(cusId) : supplier(cusId);
        return holder != null && fromBalance(pays).compareTo(number(text(holder, "amount"))) > 0 ? envelope(Store.Result.error("余额不足，当前余额" + money(number(text(holder, "amount"))))) : null;
    }

    /** What the pays take from the balance (余额支付). */
    private static BigDecimal fromBalance(JsonElement pays) {
        BigDecimal spent = BigDecimal.ZERO;
        for (JsonElement p : pays instanceof JsonArray ? pays.getAsJsonArray() : new JsonArray()) {
            spent = "余额支付".equals(text(p.getAsJsonObject(), "payment")) ? spent.add(number(text(p.getAsJsonObject(), "amount"))) : spent;
        }
        return spent;
    }

    /** The customer's debt (ar, which its checkouts show as 已欠款) raised by what an order leaves to pay, or lowered by what is paid. */
    private void owe(String cusId, BigDecimal by) {
        JsonObject customer = customer(cusId);
        if (customer != null) {
            customer.addProperty("ar", money(number(text(customer, "ar")).add(by)));
            customer.add("calcAr", customer.get("ar"));
        }
    }

    /**
     * 分摊 of a book order's prepayment (oId) to the sale orders placed from it that the request
     * chooses (oIds, of kind fairorder/waitassign): each takes what is left of the book order's
     * paidAmount, up to its own amount (assignAmount), and moves to fairorder/assigned; the book
     * order's assignedAmount grows by what they take.
     */
    private Store.Result assign(JsonObject data) {
        synchronized (store) {
            JsonObject book = null;
            for (JsonObject f : store.records("fairorder")) {
                book = Objects.equals(text(f, "oId"), text(data, "oId")) ? f : book;
            }
            if (book == null) {
                return Store.Result.error("没有找到该订货单");
            }
            Set<String> chosen = new LinkedHashSet<>();
            for (JsonElement e : data.has("oIds") && data.get("oIds").isJsonArray() ? data.getAsJsonArray("oIds") : new JsonArray()) {
                chosen.add(e.getAsString());
            }
            BigDecimal assigned = number(text(book, "assignedAmount"));
            for (Iterator<JsonObject> i = store.records("fairorder/waitassign").iterator(); i.hasNext(); ) {
                JsonObject order = i.next();
                if (chosen.contains(text(order, "oId")) && Objects.equals(text(order, "fairOrderId"), text(book, "oId"))) {
                    BigDecimal share = number(text(order, "amount")).min(number(text(book, "paidAmount")).subtract(assigned)).max(BigDecimal.ZERO);
                    order.addProperty("assignAmount", money(share));
                    assigned = assigned.add(share);
                    i.remove();
                    store.records("fairorder/assigned").add(order);
                }
            }
            book.addProperty("assignedAmount", money(assigned));
            return Store.Result.ok(book.deepCopy());
        }
    }

    /**
     * Freight handover batches (kinds goodshand/batch and goodshand/item): a package scanned for a
     * handover (type 0), with its outbound document's customer and quantity, joins the batch the request names by ghId or batchNo, or else a new one (made now); one
     * scanned at the stall (type 1) is received there unless the request names another batch, the stall's receipt of a batch receives all
     * its packages, each then waiting for its customer's sign-off; a batch and a package answer with the batch's counts, a batch's details with
     * its packages.
     */
    private Store.Result handover(String route, JsonObject data, JsonElement page) {
        synchronized (store) {
            if (route.endsWith("getgoodshandlist")) {
                Store.Result list = store.call("goodshand/getbatchlist", data, page);
                JsonArray batches = list.data.getAsJsonArray();
                for (int i = 0; i < batches.size(); i++) {
                    batches.set(i, counted(batches.get(i).getAsJsonObject()));
                }
                return list;
            }
            JsonObject batch = batch(text(data, "ghId"), text(data, "batchNo"));
            if (route.endsWith("scangoodshand") && "0".equals(text(data, "type"))) {
                if (store.records("saleout").stream().noneMatch(io -> Objects.equals(text(io, "lId"), text(data, "lId")))) {
                    return Store.Result.error("没有找到该包裹：" + text(data, "lId")); // a waybill of no outbound document: no package, nothing saved
                }
                if (batch == null) {
                    JsonObject fresh = new JsonObject();
                    fresh.addProperty("lcName", text(data, "lcName"));
                    fresh.addProperty("created", now());
                    batch = batch(store.call("goodshand/savebatch", fresh, null).data.getAsJsonObject().get("ghId").getAsString(), null);
                    batch.addProperty("batchNo", text(data, "batchNo") == null || text(data, "batchNo").isEmpty() ? "PC" + text(batch, "ghId") : text(data, "batchNo"));
                }
                JsonObject item = data.deepCopy();
                for (String key : new String[]{"ghId", "batchNo", "lcName"}) {
                    item.add(key, batch.get(key));
                }
                // the package: the outbound document of that waybill (lId), its customer and quantity
                for (JsonObject io : store.records("saleout")) {
                    if (Objects.equals(text(io, "lId"), text(data, "lId"))) {
                        for (String key : new String[]{"oId", "ioId", "cusId", "cusName", "ioDate"}) {
                            item.add(key, io.get(key));
                        }
                        item.add("ioQty", io.get("qty"));
                        item.add("mobile", customer(text(io, "cusId")) == null ? null : customer(text(io, "cusId")).get("mobile"));
                    }
                }
                item.addProperty("stallStatus", "WaitConfirm");
                item.addProperty("customerStatus", "WaitConfirm");
                return Store.Result.ok(counted(store.call("goodshand/saveitem", item, null).data.getAsJsonObject()));
            }
            if (route.endsWith("scangoodshand")) {
                JsonObject item = null;
                for (JsonObject i : store.records("goodshand/item")) {
                    item = Objects.equals(text(i, "lId"), text(data, "lId")) ? i : item;
                }
                if (item == null) {
                    return Store.Result.error("没有找到该包裹：" + text(data, "lId"));
                }
                if (batch != null && !Objects.equals(text(item, "ghId"), text(batch, "ghId"))) {
                    return Store.Result.error("货运单号不在一个批次");
                }
                if ("1".equals(text(data, "type"))) {
                    item.addProperty("stallStatus", "Confirmed");
                    toSign(item);
                }
                // with its order's pieces and amounts (orderInfo, which 客户签收 shows) and the account's 清账 mode (isInoutSettle: by outbound document)
                JsonObject answer = counted(item);
                JsonObject order = new JsonObject();
                unsettled(text(item, "lId")).stream().findFirst().ifPresent(b -> java.util.stream.Stream.of("oId", "payAmount", "paidAmount", "waitAmount", "saleQty", "returnQty").forEach(k -> order.add(k.equals("waitAmount") ? "waitPayAmount" : k, b.get(k))));
                answer.add("orderInfo", order);
                answer.add("isInoutSettle", inoutSettle());
                // and its sign-off as its marks read it (customerStatusText: 欠款签收, ...), which its sheet then no longer offers
                unsettled(text(item, "lId")).stream().findFirst().ifPresent(b -> b.getAsJsonArray("labels").forEach(l -> {
                    if (l.getAsString().endsWith("签收")) {
                        answer.add("customerStatusText", l);
                    }
                }));
                // and its customer's balance and debt (余额, 欠款), as the customer's clearing list answers them (the one debt kept, in either 清账 mode)
                JsonObject customer = customer(text(item, "cusId"));
                for (String[] k : new String[][]{{"cusAmount", "amount"}, {"cusAr", "ar"}, {"cusIoAr", "ar"}}) {
                    answer.addProperty(k[0], money(number(customer == null ? null : text(customer, k[1]))));
                }
                return Store.Result.ok(answer);
            }
            if (batch == null) {
                return Store.Result.error("没有找到该批次");
            }
            JsonArray items = new JsonArray();
            for (JsonObject i : store.records("goodshand/item")) {
                if (Objects.equals(text(i, "ghId"), text(batch, "ghId"))) {
                    if (route.endsWith("goodshandbystallbatch")) {
                        i.addProperty("stallStatus", "Confirmed");
                        toSign(i);
                    }
                    items.add(counted(i));
                }
            }
            JsonObject answer = counted(batch);
            answer.add("items", items);
            return Store.Result.ok(answer);
        }
    }

    /** A package received at the stall waits for its customer's sign-off (客户签收's 未签收包裹), with its outbound document's figures; once. */
    private void toSign(JsonObject item) {
        java.util.List<JsonObject> packs = store.records("goodshand/customersign");
        if (packs.stream().anyMatch(p -> Objects.equals(text(p, "ioId"), text(item, "ioId")))) {
            return;
        }
        JsonObject io = store.records("saleout").stream().filter(d -> Objects.equals(text(d, "ioId"), text(item, "ioId"))).findFirst().orElse(new JsonObject());
        JsonObject pack = new JsonObject();
        for (String key : new String[]{"ioId", "oId", "cusId", "ioDate", "batchNo", "lId", "ioQty", "payAmount", "paidAmount"}) {
            JsonElement value = io.has(key) ? io.get(key) : item.get(key);
            if (value != null && !value.isJsonNull()) {
                pack.add(key, value);
            }
        }
        packs.add(pack);
    }

    /**
     * The bills a customer signs for (of that waybill, lId; null: all): each sale order not voided, with its outbound document's waybill and date,
     * and each handed-over package whose order is not kept here, with what it asks (payAmount), has been paid and still waits for (waitAmount),
     * its pieces, its status (a package: Sent) and the marks of its handover and sign-off (labels: 货运交接, 档口收货, 欠款签收, ...).
     */
    private java.util.List<JsonObject> unsettled(String lId) {
        Map<String, String> signs = Map.of("2", "放弃签收", "3", "欠款签收", "4", "结清签收", "5", "月结签收");
        java.util.List<JsonObject> bills = new java.util.ArrayList<>();
        for (JsonObject o : store.records("saleorder")) {
            JsonObject io = store.records("saleout").stream().filter(d -> Objects.equals(text(d, "oId"), text(o, "oId")) && !"Cancelled".equals(text(d, "status"))).findFirst().orElse(new JsonObject());
            if (!"Cancelled".equals(text(o, "status"))) {
                JsonObject f = checkout(o.deepCopy());
                JsonObject bill = new JsonObject();
                for (String[] k : new String[][]{{"oId", "oId"}, {"cusId", "cusId"}, {"orderDate", "orderDate"}, {"payAmount", "amount"}, {"paidAmount", "paidAmount"},
                        {"waitAmount", "waitPayAmount"}, {"saleQty", "saleQty"}, {"returnQty", "returnQty"}, {"status", "status"}, {"remark", "remark"}}) {
                    bill.add(k[0], f.get(k[1]));
                }
                for (String k : new String[]{"ioId", "lId", "ioDate"}) {
                    bill.add(k, io.get(k));
                }
                bills.add(bill);
            }
        }
        for (JsonObject i : store.records("goodshand/item")) {
            if (store.records("saleorder").stream().noneMatch(o -> Objects.equals(text(o, "oId"), text(i, "oId")))) {
                JsonObject bill = new JsonObject();
                for (String k : new String[]{"oId", "ioId", "cusId", "lId", "ioDate", "payAmount", "paidAmount"}) {
                    bill.add(k, i.get(k));
                }
                bill.add("orderDate", i.get("ioDate"));
                bill.addProperty("waitAmount", money(number(text(i, "payAmount")).subtract(number(text(i, "paidAmount")))));
                bill.add("saleQty", i.get("ioQty"));
                bill.addProperty("returnQty", "0");
                bill.addProperty("status", "Sent");
                bills.add(bill);
            }
        }
        bills.removeIf(b -> lId != null && !lId.equals(text(b, "lId")));
        for (JsonObject b : bills) {
            JsonArray labels = new JsonArray();
            for (JsonObject i : store.records("goodshand/item")) {
                if (text(b, "lId") != null && text(b, "lId").equals(text(i, "lId"))) {
                    labels.add("Confirmed".equals(text(i, "stallStatus")) ? "档口收货" : "货运交接");
                }
            }
            for (JsonObject s : java.util.stream.Stream.concat(store.records("goodshand/item").stream().filter(i -> text(b, "lId") != null && text(b, "lId").equals(text(i, "lId"))),
                    store.records("goodshand/customersign").stream().filter(p -> Objects.equals(text(p, "ioId"), text(b, "ioId")))).toArray(JsonObject[]::new)) {
                if (signs.containsKey(Objects.toString(text(s, "customerStatus"), "")) && !labels.contains(new JsonPrimitive(signs.get(text(s, "customerStatus"))))) {
                    labels.add(signs.get(text(s, "customerStatus")));
                }
            }
            b.add("labels", labels);
        }
        return bills;
    }

    /** The batch of that ghId, or else of that batchNo. */
    private JsonObject batch(String ghId, String batchNo) {
        for (JsonObject b : store.records("goodshand/batch")) {
            if (ghId != null && !ghId.isEmpty() ? ghId.equals(text(b, "ghId")) : batchNo != null && !batchNo.isEmpty() && batchNo.equals(text(b, "batchNo"))) {
                return b;
            }
        }
        return null;
    }

    /** A copy of a batch or package with its batch's fields and counts of packages, received at the stall and signed for. */
    private JsonObject counted(JsonObject record) {
        JsonObject answer = record.deepCopy();
        JsonObject batch = batch(text(record, "ghId"), null);
        int packs = 0;
        int stall = 0;
        int signed = 0;
        for (JsonObject i : store.records("goodshand/item")) {
            if (Objects.equals(text(i, "ghId"), text(record, "ghId"))) {
                packs++;
                stall += "Confirmed".equals(text(i, "stallStatus")) ? 1 : 0;
                signed += "WaitConfirm".equals(text(i, "customerStatus")) || "Refuse".equals(text(i, "customerStatus")) ? 0 : 1;
            }
        }
        answer.addProperty("packQty", String.valueOf(packs));
        answer.addProperty("stallReceiveQty", String.valueOf(stall));
        answer.addProperty("stallUnReceiveQty", String.valueOf(packs - stall));
        answer.addProperty("customerReceiveQty", String.valueOf(signed));
        answer.addProperty("customerUnReceiveQty", String.valueOf(packs - signed));
        answer.addProperty("stallReceiveStatus", stall == 0 ? "未收货" : stall < packs ? "部分收货" : "已收货");
        answer.addProperty("customerReceiveStatus", signed == 0 ? "未签收" : signed < packs ? "部分签收" : "已签收");
        for (String key : batch == null ? Set.<String>of() : batch.keySet()) {
            if (!answer.has(key)) {
                answer.add(key, batch.get(key));
            }
        }
        return answer;
    }

    /** The rows of the page the request asks (current, pageSize; none: all of them). */
    private static JsonArray paged(JsonArray rows, JsonElement page) {
        JsonObject p = page instanceof JsonObject ? (JsonObject) page : new JsonObject();
        int size = number(text(p, "pageSize")).intValue() > 0 ? number(text(p, "pageSize")).intValue() : Math.max(1, rows.size());
        int from = (Math.max(1, number(text(p, "current")).intValue()) - 1) * size;
        JsonArray shown = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            shown.add(rows.get(i));
        }
        return shown;
    }

    /** The page of a list of count rows, paged as the request's page asks (its pageSize; none: all on one page), as Store's lists answer it. */
    private static JsonObject pageOf(int count, JsonElement page) {
        JsonObject p = page instanceof JsonObject ? (JsonObject) page : new JsonObject(), answer = new JsonObject();
        int size = number(text(p, "pageSize")).intValue() > 0 ? number(text(p, "pageSize")).intValue() : Math.max(1, count);
        answer.addProperty("count", count);
        answer.addProperty("current", Math.max(1, number(text(p, "current")).intValue()));
        answer.add("index", answer.get("current"));
        answer.addProperty("pageSize", size);
        answer.addProperty("pages", (count + size - 1) / size);
        return answer;
    }

    private static BigDecimal number(String text) {
        try {
            return text == null || text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** A step kept in an order's log (actions, which 订单日志 shows): what was done, its remark, by the user, now. */
    private void act(JsonObject given, String name, String remark) {
        // the stored order (what the store answers is a copy of it), or a new one about to be stored
        JsonObject order = store.records("saleorder").stream().filter(o -> text(given, "oId") != null && text(given, "oId").equals(text(o, "oId"))).findFirst().orElse(given);
        if (!order.has("actions") || !order.get("actions").isJsonArray()) {
            order.add("actions", new JsonArray());
        }
        JsonObject action = new JsonObject();
        action.addProperty("name", name);
        action.addProperty("remark", remark);
        action.add("creatorName", seed.getAsJsonObject("user").get("name"));
        action.addProperty("created", now());
        order.getAsJsonArray("actions").add(action);
    }

    /** A step kept in a receipt's or a stock count's log (logs, which its 日志 shows): what was done, by the user, now. */
    private void log(JsonObject document, String name) {
        if (!(document.get("logs") instanceof JsonArray)) {
            document.add("logs", new JsonArray());
        }
        JsonObject step = new JsonObject();
        step.addProperty("created", now());
        step.addProperty("name", name);
        step.addProperty("remark", "");
        step.add("creatorName", seed.getAsJsonObject("user").get("name"));
        document.getAsJsonArray("logs").add(step);
    }

    /** The time now as the server writes its dates (yyyy-MM-dd HH:mm:ss). */
    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The claimed shop's mini-program code: a QR picture of the shop's page for this company, base64 as the app decodes it. */
    private Store.Result mpCode() {
        if (store.records("setting/receiveminishop").isEmpty()) {
            return Store.Result.error("请先领取小程序店铺");
        }
        try {
            com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(
                    "pages/index/index?supplierCoId=" + text(company(), "coId"), com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
            java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    picture.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(picture, "jpg", jpg);
            JsonObject answer = new JsonObject();
            answer.addProperty("qrCodeUrl", "");
            answer.addProperty("qrCode", "data:image/jpg;base64," + java.util.Base64.getEncoder().encodeToString(jpg.toByteArray()));
            return Store.Result.ok(answer);
        } catch (Exception e) {
            return Store.Result.error("店铺码生成失败：" + e.getMessage());
        }
    }

    private JsonObject company() {
        return store.records("company").get(0);
    }

    /** The company of that coId, else the seed company. */
    private JsonObject company(String coId) {
        for (JsonObject c : store.records("company")) {
            if (Objects.equals(text(c, "coId"), coId)) {
                return c;
            }
        }
        return company();
    }

    private JsonObject envelope(Store.Result result) {
        JsonObject env = new JsonObject();
        env.addProperty("code", result.error == null ? 0 : 1);
        env.addProperty("act", 0);
        env.add("data", result.data);
        env.addProperty("msg", result.error == null ? "" : result.error);
        env.add("page", result.page);
        return env;
    }

    /**
     * Password login (account, password), login with a code sent by SMS (mobile, verificationCode)
     * and the switch of company (proxyCoId, proxyLoginIdOrName): the seed user's or a stored
     * account's (the guest, a registered user), into its company.
     */
    private JsonObject login(HttpExchange exchange, String route, JsonObject data) {
        JsonObject user = account(text(data, route.endsWith("passport") ? "account" : route.endsWith("verification") ? "mobile" : "proxyLoginIdOrName"));
        user = user == null && route.endsWith("appproxylogin") ? seed.getAsJsonObject("user") : user;
        JsonObject company = company(user == null ? null : text(user, "coId"));
        boolean ok = route.endsWith("passport")
                ? user != null && user.get("password").getAsString().equals(text(data, "password"))
                : route.endsWith("verification") ? user != null && verified(text(data, "mobile"), "login", text(data, "verificationCode"))
                : company.get("coId").getAsString().equals(text(data, "proxyCoId"));
        if (!ok) {
            return envelope(Store.Result.error(route.endsWith("passport") ? "账号或密码错误" : route.endsWith("verification") ? "验证码错误" : "没有找到该公司"));
        }
        JsonObject model = new JsonObject();
        model.addProperty("hasRisk", false);
        model.addProperty("idaasHasRisk", false);
        model.addProperty("mobile", user.get("mobile").getAsString());
        model.addProperty("safeLevel", user.get("safeLevel").getAsString());
        String[][] cookies = {
                {"u_id", user.get("uId").getAsString()}, {"u_lid", user.get("account").getAsString()},
                {"u_name", user.get("name").getAsString()}, {"u_r", user.get("role").getAsString()},
                {"u_co_id", company.get("coId").getAsString()}, {"u_co_name", company.get("coName").getAsString()},
                {"u_sso_token", UUID.randomUUID().toString()}};
        JsonObject cookie = new JsonObject();
        for (String[] c : cookies) {
            // URL-encoded: a cookie value takes ASCII only (the app decodes the names it shows)
            String value = URLEncoder.encode(c[1], StandardCharsets.UTF_8);
            cookie.addProperty(c[0], value);
            exchange.getResponseHeaders().add("Set-Cookie", c[0] + "=" + value + "; Path=/");
        }
        JsonObject env = envelope(Store.Result.ok(model));
        env.add("cookie", cookie);
        return env;
    }

    /**
     * Sign-in with a WeChat (OAuthLogin) or DingTalk code: a code bound to an account (kind
     * passport/bindinfo: source 3 WeChat, 1 DingTalk, code, account: the seed user's where it names
     * none) logs in as that account's password login does; any other code answers 301075, which the
     * app takes for an account not bound yet.
     */
    private JsonObject authLogin(HttpExchange exchange, String route, JsonObject data) {
        String source = route.endsWith("oauthlogin") ? "3" : "1";
        for (JsonObject bound : store.records("passport/bindinfo")) {
            if (source.equals(text(bound, "source")) && text(bound, "code") != null && text(bound, "code").equals(text(data, "code"))) {
                JsonObject user = account(Objects.toString(text(bound, "account"), login()[0]));
                JsonObject account = new JsonObject();
                account.addProperty("account", text(user, "account"));
                account.addProperty("password", text(user, "password"));
                return login(exchange, "weblogin/passport", account);
            }
        }
        JsonObject env = envelope(Store.Result.error("该账号未绑定"));
        env.addProperty("code", 301075);
        return env;
    }

    /**
     * A WeChat or DingTalk code not bound yet (301075), bound to an account: by its login id and
     * password (LoginIdBindingUnionId), or by its mobile and a code sent to it for that
     * (MobileBindUnionIdSendVerif, then MobileBindUnionId). The binding (source, code, account)
     * takes the place of the account's earlier one of that source and of the code's; the account is
     * then logged in, and the next sign-in with that code (authLogin) finds it.
     */
    private JsonObject bind(HttpExchange exchange, String route, JsonObject data) {
        synchronized (store) {
            String mobile = text(data, "mobile");
            if (route.endsWith("sendverif")) {
                return envelope(account(mobile) == null ? Store.Result.error("该手机号码未注册") : send(mobile, "bind"));
            }
            boolean byMobile = route.endsWith("mobilebindunionid");
            JsonObject user = account(byMobile ? mobile : text(data, "loginId"));
            if (user == null || (byMobile ? !verified(mobile, "bind", text(data, "verifyCode")) : !user.get("password").getAsString().equals(text(data, "password")))) {
                return envelope(Store.Result.error(byMobile ? "验证码错误" : "账号或密码错误"));
            }
            String source = text(data, "source");
            String loginId = text(user, "account");
            store.records("passport/bindinfo").removeIf(b -> Objects.equals(text(b, "source"), source)
                    && (Objects.equals(text(b, "code"), text(data, "code")) || loginId.equals(Objects.toString(text(b, "account"), login()[0]))));
            JsonObject binding = new JsonObject();
            binding.add("source", data.get("source"));
            binding.addProperty("code", text(data, "code"));
            binding.addProperty("account", loginId);
            store.records("passport/bindinfo").add(binding);
            JsonObject account = new JsonObject();
            account.addProperty("account", loginId);
            account.addProperty("password", text(user, "password"));
            return login(exchange, "weblogin/passport", account);
        }
    }

    /** A code sent to the account's mobile for a new password, or the new password with that code. */
    private Store.Result newPassword(JsonObject user, String route, JsonObject data) {
        if (route.endsWith("sendverification")) {
            return send(text(user, "mobile"), "password");
        }
        if (!verified(text(user, "mobile"), "password", text(data, "verifyCode"))) {
            return Store.Result.error("验证码错误");
        }
        user.addProperty("password", text(data, "newPassword"));
        return Store.Result.ok(new JsonPrimitive("修改成功"));
    }

    /**
     * The user centre's account calls: a code sent by SMS for login, registration or a new
     * password (kind weblogin/verification; the stand-in sends no SMS: with backend.log it prints
     * the code), a registration (a company of its own and an account, kind weblogin/account, that
     * login then accepts), a new password, an account's request to be closed (kind passport/logout:
     * its logout status then reads "wait") and a new name for the logged-in user's company.
     */
    private Store.Result account(HttpExchange exchange, String route, JsonObject data) {
        synchronized (store) {
            String mobile = text(data, "mobile");
            JsonObject user = account(mobile);
            switch (route) {
                case "weblogin/sendverification":
                    return user == null ? Store.Result.error("该手机号码未注册") : send(mobile, "login");
                case "weblogin/jhtregisterverification":
                    return user != null ? Store.Result.error("该手机号码已注册") : send(mobile, "register");
                case "weblogin/jhtregister": {
                    mobile = text(data, "login_id");
                    if (account(mobile) != null) {
                        return Store.Result.error("该手机号码已注册");
                    }
                    if (!verified(mobile, "register", text(data, "verify_code"))) {
                        return Store.Result.error("验证码错误");
                    }
                    JsonObject company = company().deepCopy();
                    company.addProperty("coId", String.valueOf(20001 + store.records("weblogin/account").size()));
                    company.addProperty("coName", text(data, "company_name"));
                    store.records("company").add(company);
                    JsonObject added = seed.getAsJsonObject("user").deepCopy();
                    added.addProperty("account", mobile);
                    added.addProperty("mobile", mobile);
                    added.addProperty("password", text(data, "password"));
                    added.addProperty("name", text(data, "user_nick"));
                    added.addProperty("uId", String.valueOf(201 + store.records("weblogin/account").size()));
                    added.add("coId", company.get("coId"));
                    store.records("weblogin/account").add(added);
                    return Store.Result.ok(company.deepCopy());
                }
                case "weblogin/forgotpwdsendverification":
                case "weblogin/forgotpwdresetpwd": {
                    user = account(text(data, "loginId"));
                    if (user == null || mobile == null || !text(user, "mobile").endsWith(mobile)) {
                        return Store.Result.error("账号或手机号不正确");
                    }
                    return newPassword(user, route, data);
                }
                case "passport/pwdresetsendverification":
                case "passport/passwordresetbymobile": {
                    // the logged-in user's new password, with a code sent to its mobile
                    user = account(cookie(exchange, "u_lid"));
                    user = user == null ? seed.getAsJsonObject("user") : user;
                    return newPassword(user, route, data);
                }
                case "company/changename": {
                    if (text(data, "name") == null || text(data, "name").trim().isEmpty()) {
                        return Store.Result.error("请输入公司名称");
                    }
                    company(cookie(exchange, "u_co_id")).addProperty("coName", text(data, "name"));
                    return Store.Result.ok(new JsonPrimitive(text(data, "name")));
                }
                default: {
                    // the logged-in account's request to be closed (passport/applylogout), and its status
                    user = account(cookie(exchange, "u_lid"));
                    String loginId = text(user == null ? seed.getAsJsonObject("user") : user, "account");
                    if (route.endsWith("applylogout")) {
                        JsonObject applied = new JsonObject();
                        applied.addProperty("account", loginId);
                        applied.addProperty("status", "wait");
                        store.records("passport/logout").removeIf(l -> loginId.equals(text(l, "account")));
                        store.records("passport/logout").add(applied);
                    }
                    JsonElement status = new JsonPrimitive("");
                    for (JsonObject l : store.records("passport/logout")) {
                        status = loginId.equals(text(l, "account")) ? l.get("status") : status;
                    }
                    return Store.Result.ok(status);
                }
            }
        }
    }

    /**
     * The customers bound to a staff member (kind user/boundcustomer: userId, cusId): a bind of the
     * ids sent (cusIds) or of all customers (isBindAll true; false unbinds all), an unbind of the ids
     * sent; the simple customer list marks each customer bound to the member it names (isBind).
     */
    private Store.Result boundCustomers(String route, JsonObject data, JsonElement page) {
        synchronized (store) {
            java.util.List<JsonObject> bound = store.records("user/boundcustomer");
            if (route.endsWith("getsimplecustomerlist")) {
                Store.Result list = store.call(route, data, page);
                for (JsonElement c : list.error == null ? list.data.getAsJsonArray() : new JsonArray()) {
                    String cusId = text(c.getAsJsonObject(), "cusId");
                    c.getAsJsonObject().addProperty("isBind", bound.stream().anyMatch(b -> Objects.equals(text(b, "userId"), text(data, "uId")) && Objects.equals(text(b, "cusId"), cusId)));
                }
                return list;
            }
            String userId = text(data, "userId");
            JsonArray cusIds = data.has("cusIds") && data.get("cusIds").isJsonArray() ? data.getAsJsonArray("cusIds") : new JsonArray();
            if (data.has("isBindAll") && data.get("isBindAll").isJsonPrimitive()) {
                for (JsonObject customer : store.records("customer")) {
                    cusIds.add(customer.get("cusId"));
                }
            }
            boolean bind = route.endsWith("/bindcustomer") && !"false".equals(text(data, "isBindAll"));
            for (JsonElement id : cusIds) {
                bound.removeIf(b -> Objects.equals(text(b, "userId"), userId) && Objects.equals(text(b, "cusId"), id.getAsString()));
                if (bind) {
                    JsonObject b = new JsonObject();
                    b.addProperty("userId", userId);
                    b.addProperty("cusId", id.getAsString());
                    bound.add(b);
                }
            }
            return Store.Result.ok(new JsonPrimitive(cusIds.size()));
        }
    }

    /**
     * The bill types (开单方式) a staff member may use, for sales or returns (kinds user/checkouttype,
     * user/returncheckouttype: value, name), each checked where the member's last save of that list
     * (kind user/usercheckouttype: uId, kind, names) named it.
     */
    private Store.Result checkoutTypes(String route, JsonObject data) {
        synchronized (store) {
            String kind = route.contains("return") ? "user/returncheckouttype" : "user/checkouttype";
            String uId = text(data, "uId");
            java.util.List<JsonObject> chosen = store.records("user/usercheckouttype");
            if (route.startsWith("user/setuser")) {
                chosen.removeIf(c -> Objects.equals(text(c, "uId"), uId) && Objects.equals(text(c, "kind"), kind));
                JsonObject c = new JsonObject();
                c.addProperty("uId", uId);
                c.addProperty("kind", kind);
                c.add("names", data.has("names") && data.get("names").isJsonArray() ? data.get("names") : new JsonArray());
                chosen.add(c);
                return Store.Result.ok(new JsonPrimitive("设置成功"));
            }
            JsonArray names = chosen.stream().filter(c -> Objects.equals(text(c, "uId"), uId) && Objects.equals(text(c, "kind"), kind))
                    .map(c -> c.getAsJsonArray("names")).findFirst().orElse(new JsonArray());
            JsonArray types = new JsonArray();
            for (JsonObject t : store.records(kind)) {
                JsonObject type = t.deepCopy();
                type.addProperty("isChecked", names.contains(t.get("name")));
                types.add(type);
            }
            return Store.Result.ok(types);
        }
    }

    /**
     * A staff member's payment methods (绑定支付方式): a bind keeps the keys and the arrears-only flag
     * it sends for that member (kind user/boundpayment: uId, isOnlyUseArrears, key); the company's
     * payment methods, read for a member with a binding, answer those (hasBind, isOnlyUseArrears).
     */
    private Store.Result boundPayments(String route, JsonObject data) {
        synchronized (store) {
            java.util.List<JsonObject> bound = store.records("user/boundpayment");
            String uId = text(data, "uId");
            if (route.endsWith("bindpayment")) {
                bound.removeIf(b -> Objects.equals(text(b, "uId"), uId));
                bound.add(data.deepCopy());
                return Store.Result.ok(new JsonPrimitive("绑定成功"));
            }
            Store.Result company = store.call(route, data, null);
            JsonObject mine = bound.stream().filter(b -> Objects.equals(text(b, "uId"), uId)).findFirst().orElse(null);
            if (company.error != null || mine == null || !company.data.isJsonObject()) {
                return company;
            }
            JsonObject payments = company.data.getAsJsonObject();
            JsonArray keys = mine.has("key") && mine.get("key").isJsonArray() ? mine.getAsJsonArray("key") : new JsonArray();
            payments.add("isOnlyUseArrears", mine.get("isOnlyUseArrears"));
            for (JsonElement item : payments.has("items") ? payments.getAsJsonArray("items") : new JsonArray()) {
                item.getAsJsonObject().addProperty("hasBind", keys.contains(item.getAsJsonObject().get("key")));
            }
            return company;
        }
    }

    /**
     * A user's menu rights: the company's menus (kind menu), each with has off where a save of
     * 权限分配 (menu/saveusermenupower: uId, and the menu ids to open and to close) closed it for that
     * user and none opened it again (kind menu/usermenupower: uId and the ids closed); uId "0" is the
     * logged-in user.
     */
    private Store.Result menus(HttpExchange exchange, String route, JsonElement data) {
        synchronized (store) {
            JsonObject request = data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
            String uId = data.isJsonPrimitive() ? data.getAsString() : text(request, "uId");
            String user = uId == null || uId.equals("0") ? cookie(exchange, "u_id") : uId;
            JsonObject power = null;
            for (JsonObject p : store.records("menu/usermenupower")) {
                power = Objects.equals(text(p, "uId"), user) ? p : power;
            }
            Set<String> closed = new LinkedHashSet<>();
            for (JsonElement id : power == null ? new JsonArray() : power.getAsJsonArray("closed")) {
                closed.add(id.getAsString());
            }
            if (route.endsWith("saveusermenupower")) {
                for (String key : new String[]{"open", "close"}) {
                    for (JsonElement id : request.has(key) && request.get(key).isJsonArray() ? request.getAsJsonArray(key) : new JsonArray()) {
                        closed.remove(id.getAsString());
                        if (key.equals("close")) {
                            closed.add(id.getAsString());
                        }
                    }
                }
                store.records("menu/usermenupower").remove(power);
                power = new JsonObject();
                power.addProperty("uId", user);
                power.add("closed", gson.toJsonTree(closed));
                store.records("menu/usermenupower").add(power);
                return Store.Result.ok(new JsonPrimitive("保存成功"));
            }
            JsonArray menus = new JsonArray();
            for (JsonObject m : store.records("menu")) {
                JsonObject menu = m.deepCopy();
                if (closed.contains(text(m, "menuId"))) {
                    menu.addProperty("has", false);
                }
                menus.add(menu);
            }
            return Store.Result.ok(menus);
        }
    }

    /** The account of that login id or mobile: the seed user, else a stored one; null for none. */
    private JsonObject account(String id) {
        JsonObject user = seed.getAsJsonObject("user");
        if (id == null || id.isEmpty() || id.equals(text(user, "account")) || id.equals(text(user, "mobile"))) {
            return id == null || id.isEmpty() ? null : user;
        }
        for (JsonObject a : store.records("weblogin/account")) {
            if (id.equals(text(a, "account")) || id.equals(text(a, "mobile"))) {
                return a;
            }
        }
        return null;
    }

    /** A new code for that mobile and purpose, in place of an earlier one; printed with backend.log, as no SMS goes out. */
    private Store.Result send(String mobile, String purpose) {
        String code = String.format("%06d", new Random().nextInt(1000000));
        store.records("weblogin/verification").removeIf(v -> Objects.equals(text(v, "mobile"), mobile) && purpose.equals(text(v, "purpose")));
        JsonObject sent = new JsonObject();
        sent.addProperty("mobile", mobile);
        sent.addProperty("purpose", purpose);
        sent.addProperty("code", code);
        store.records("weblogin/verification").add(sent);
        if (Boolean.getBoolean("backend.log")) {
            System.out.println("backend: verification code " + code + " sent to " + mobile + " (" + purpose + ")");
        }
        return Store.Result.ok(new JsonPrimitive("发送成功"));
    }

    /** Whether the code is the one sent to that mobile for that purpose; a code serves once. */
    private boolean verified(String mobile, String purpose, String code) {
        synchronized (store) {
            return code != null && store.records("weblogin/verification").removeIf(v -> Objects.equals(text(v, "mobile"), mobile)
                    && purpose.equals(text(v, "purpose")) && code.equals(text(v, "code")));
        }
    }

    /** A cookie the app sent with the request (URL-decoded), or null. */
    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String c : header.split(";\\s*")) {
                if (c.startsWith(name + "=")) {
                    return URLDecoder.decode(c.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    /** The old layer: a form with __CALLBACKPARAM {Method, Args}; CallResponse out. */
    private JsonObject oldLayer(String file, JsonObject form) {
        JsonObject call = form.has("__CALLBACKPARAM") ? JsonParser.parseString(form.get("__CALLBACKPARAM").getAsString()).getAsJsonObject() : new JsonObject();
        String method = call.has("Method") ? call.get("Method").getAsString() : "";
        JsonArray args = call.has("Args") ? call.getAsJsonArray("Args") : new JsonArray();
        JsonElement data = null;
        if (args.size() > 0) {
            data = args.get(0);
            String text = data.isJsonPrimitive() ? data.getAsString().trim() : "";
            if (text.startsWith("{") || text.startsWith("[")) {
                data = JsonParser.parseString(text);
            }
        }
        JsonElement sent = data;
        if (file.equalsIgnoreCase("inout") && method.equalsIgnoreCase("takeskus") && data instanceof JsonObject) {
            data = kept((JsonObject) data);
        }
        Store.Result result = file.equalsIgnoreCase("purchaseorder") && method.equalsIgnoreCase("updateitemsandqtyprice") && data instanceof JsonObject ? relined((JsonObject) data)
                : file.equalsIgnoreCase("share") && method.equalsIgnoreCase("loadshareurl") && data instanceof JsonObject && "PurchaseItem".equals(text((JsonObject) data, "share_type"))
                ? shareUrl((JsonObject) data) : store.call(file + ".aspx/" + method, data, null);
        if (result.error == null && file.equalsIgnoreCase("purchaseorder") && method.matches("(?i)search(takedetail|purchaseitemlist|purchasedetail)")) {
            taken(result.data.getAsJsonObject());
        }
        if (result.error == null && file.equalsIgnoreCase("inout") && method.equalsIgnoreCase("takeskus") && sent instanceof JsonObject) {
            take((JsonObject) sent);
        }
        if (result.error == null && file.equalsIgnoreCase("purchaseorder") && method.equalsIgnoreCase("searchtotaltakeinfo")) {
            // the buyer's card for the type asked ("": the 已确认 purchase orders' lines and the takes of one; 采购建议: the suggestions and the takes
            // of none): 待拿货数 what the lines have not had taken yet, 待拿货供应商 the suppliers of those, 今日可拿 that, 今日已拿 today's takes of the type
            boolean byPo = !(data instanceof JsonObject) || !"采购建议".equals(text((JsonObject) data, "type"));
            BigDecimal wait = BigDecimal.ZERO;
            BigDecimal today = BigDecimal.ZERO;
            Map<String, BigDecimal> taken = new LinkedHashMap<>();
            Set<String> suppliers = new LinkedHashSet<>();
            for (JsonObject t : store.records("buyer/take")) {
                if (Objects.toString(text(t, "po_id"), "0").matches("0?") != byPo) {
                    today = Objects.toString(text(t, "created"), "").startsWith(now().substring(0, 10)) ? today.add(number(text(t, "qty"))) : today;
                    for (JsonElement style : t.has("items") ? t.getAsJsonArray("items") : new JsonArray()) {
                        for (JsonElement sku : style.getAsJsonObject().has("items") ? style.getAsJsonObject().getAsJsonArray("items") : new JsonArray()) {
                            taken.merge(String.valueOf(text(sku.getAsJsonObject(), "sku_id")), number(text(sku.getAsJsonObject(), "qty")), BigDecimal::add);
                        }
                    }
                }
            }
            for (JsonObject po : byPo ? store.records("buyer/po") : java.util.List.<JsonObject>of()) {
                for (JsonElement style : "已确认".equals(text(po, "status")) && po.has("list") ? po.getAsJsonArray("list") : new JsonArray()) {
                    for (JsonElement sku : style.getAsJsonObject().has("items") ? style.getAsJsonObject().getAsJsonArray("items") : new JsonArray()) {
                        BigDecimal left = number(text(sku.getAsJsonObject(), "qty")).subtract(number(text(sku.getAsJsonObject(), "take_qty"))).max(BigDecimal.ZERO);
                        wait = wait.add(left);
                        if (left.signum() > 0) {
                            suppliers.add(text(po, "supplier_name"));
                        }
                    }
                }
            }
            for (JsonObject sku : byPo ? java.util.List.<JsonObject>of() : store.records("buyer/suggestsku")) {
                BigDecimal left = number(text(sku, "qty")).subtract(taken.getOrDefault(text(sku, "sku_id"), BigDecimal.ZERO)).max(BigDecimal.ZERO);
                wait = wait.add(left);
                if (left.signum() > 0) {
                    suppliers.add(text(sku, "supplier_name"));
                }
            }
            result.data.getAsJsonObject().addProperty("wait_take_qty", wait.toPlainString());
            result.data.getAsJsonObject().addProperty("now_wait_take_qty", wait.toPlainString());
            result.data.getAsJsonObject().addProperty("wait_supplier_count", String.valueOf(suppliers.size()));
            result.data.getAsJsonObject().addProperty("now_taken_qty", today.stripTrailingZeros().toPlainString());
        }
        if (result.error == null && file.equalsIgnoreCase("purchaseorder") && method.equalsIgnoreCase("purchasesalelist")) {
            // each suggestion with what is left to take of it (take_qty: its qty less what the takes of no purchase order took of its SKU); none left: no longer suggested
            JsonArray left = new JsonArray();
            for (JsonElement e : result.data.getAsJsonArray()) {
                BigDecimal qty = number(text(e.getAsJsonObject(), "qty"));
                for (JsonObject t : store.records("buyer/take")) {
                    for (JsonElement style : Objects.toString(text(t, "po_id"), "0").matches("0?") && t.has("items") ? t.getAsJsonArray("items") : new JsonArray()) {
                        for (JsonElement sku : style.getAsJsonObject().has("items") ? style.getAsJsonObject().getAsJsonArray("items") : new JsonArray()) {
                            qty = Objects.equals(text(sku.getAsJsonObject(), "sku_id"), text(e.getAsJsonObject(), "sku_id")) ? qty.subtract(number(text(sku.getAsJsonObject(), "qty"))) : qty;
                        }
                    }
                }
                e.getAsJsonObject().addProperty("take_qty", qty.stripTrailingZeros().toPlainString());
                if (qty.signum() > 0) {
                    left.add(e);
                }
            }
            result = Store.Result.ok(left);
        }
        if (result.error == null && file.equalsIgnoreCase("purchaseorder") && method.equalsIgnoreCase("takelist") && data instanceof JsonObject) {
            // the takes of the type asked (采购单拿货: of a purchase order, po_id; 采购建议拿货: none) made (created) from start_time to end_time
            JsonObject q = (JsonObject) data;
            JsonArray asked = new JsonArray();
            for (JsonElement t : result.data.getAsJsonObject().getAsJsonArray("list")) {
                String day = Objects.toString(text(t.getAsJsonObject(), "created"), "");
                day = day.substring(0, Math.min(10, day.length()));
                if (!Objects.toString(text(t.getAsJsonObject(), "po_id"), "0").matches("0?") == "采购单拿货".equals(text(q, "take_type"))
                        && day.compareTo(Objects.toString(text(q, "start_time"), "")) >= 0 && day.compareTo(Objects.toString(text(q, "end_time"), "9999")) <= 0) {
                    asked.add(t);
                }
            }
            result.data.getAsJsonObject().add("list", asked);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("IsSuccess", result.error == null);
        answer.addProperty("GotoLogin", false);
        answer.add("ReturnValue", result.data);
        answer.addProperty("Message", "");
        if (result.error != null) {
            answer.addProperty("ExceptionMessage", result.error);
        }
        return answer;
    }

    /**
     * A buyer's purchase order as 添加商品 (UpdateItemsAndQtyPrice) changes it: each SKU sent sets its line's qty and price at cost (by poi_id; 0 takes
     * the line off), a new one joins its style's lines (a new style after the others); the styles' and the order's pieces and amount worked out again.
     */
    private Store.Result relined(JsonObject sent) {
        synchronized (store) {
            JsonObject po = store.records("buyer/po").stream().filter(p -> Objects.equals(text(p, "po_id"), text(sent, "po_id"))).findFirst().orElse(null);
            if (po == null) {
                return Store.Result.error("没有找到采购单");
            }
            JsonArray list = po.get("list") instanceof JsonArray ? po.getAsJsonArray("list") : new JsonArray();
            for (JsonElement e : sent.get("items") instanceof JsonArray ? sent.getAsJsonArray("items") : new JsonArray()) {
                JsonObject sku = e.getAsJsonObject();
                JsonObject style = null;
                for (JsonElement g : list) {
                    style = Objects.equals(text(g.getAsJsonObject(), "i_id"), text(sku, "i_id")) ? g.getAsJsonObject() : style;
                }
                if (style == null) {
                    JsonObject item = store.records("buyer/item").stream().filter(i -> Objects.equals(text(i, "i_id"), text(sku, "i_id"))).findFirst().orElse(new JsonObject());
                    style = new JsonObject();
                    for (String key : new String[]{"i_id", "name", "pic"}) {
                        style.add(key, item.has(key) ? item.get(key) : sku.get(key));
                    }
                    style.add("items", new JsonArray());
                    list.add(style);
                }
                JsonObject line = null;
                for (JsonElement l : style.getAsJsonArray("items")) {
                    line = !Objects.toString(text(sku, "poi_id"), "").isEmpty() && Objects.equals(text(l.getAsJsonObject(), "poi_id"), text(sku, "poi_id")) ? l.getAsJsonObject() : line;
                }
                if (line == null) {
                    line = new JsonObject();
                    for (String key : new String[]{"sku_id", "i_id", "properties_value"}) {
                        line.add(key, sku.get(key));
                    }
                    line.addProperty("poi_id", text(po, "po_id") + "-" + text(sku, "sku_id"));
                    line.addProperty("take_qty", "0");
                    style.getAsJsonArray("items").add(line);
                }
                line.add("qty", sku.get("qty"));
                line.add("cost_price", sku.has("cost_price") ? sku.get("cost_price") : line.get("cost_price"));
                if (number(text(line, "qty")).signum() == 0) {
                    style.getAsJsonArray("items").remove(line);
                }
            }
            BigDecimal qty = BigDecimal.ZERO;
            BigDecimal amount = BigDecimal.ZERO;
            JsonArray styles = new JsonArray();
            for (JsonElement g : list) {
                BigDecimal pieces = BigDecimal.ZERO;
                for (JsonElement l : g.getAsJsonObject().getAsJsonArray("items")) {
                    pieces = pieces.add(number(text(l.getAsJsonObject(), "qty")));
                    amount = amount.add(number(text(l.getAsJsonObject(), "qty")).multiply(number(text(l.getAsJsonObject(), "cost_price"))));
                    g.getAsJsonObject().add("cost_price", l.getAsJsonObject().get("cost_price"));
                }
                g.getAsJsonObject().addProperty("qty", pieces.toPlainString());
                qty = qty.add(pieces);
                if (pieces.signum() != 0) {
                    styles.add(g);
                }
            }
            po.add("list", styles);
            for (String key : new String[]{"qty", "total_qty"}) {
                po.addProperty(key, qty.toPlainString());
            }
            for (String key : new String[]{"amount", "total_amount", "total_actual_amount"}) {
                po.addProperty(key, amount.stripTrailingZeros().toPlainString());
            }
            po.addProperty("total_i_id", String.valueOf(styles.size()));
            return Store.Result.ok(po.deepCopy());
        }
    }

    /** The page in the mini program that a buyer's purchase order (po_id) shares as (分享 on its 到货商品), answered as the app reads it: data.share_url. */
    private Store.Result shareUrl(JsonObject request) {
        synchronized (store) {
            JsonObject po = store.records("buyer/po").stream().filter(p -> Objects.equals(text(p, "po_id"), text(request, "po_id"))).findFirst().orElse(null);
            JsonObject share = new JsonObject();
            share.addProperty("share_url", po == null ? null : "pages/purchaseorder/detail?po_id=" + text(po, "po_id"));
            JsonObject answer = new JsonObject();
            answer.add("data", share);
            return po == null ? Store.Result.error("没有找到采购单") : Store.Result.ok(answer);
        }
    }

    /** A multipart form's text fields; of its file, the name (fileName), length (size) and bytes (base64). The body is read byte for byte (ISO-8859-1), the text fields as UTF-8. */
    private static JsonObject formParts(String body) {
        JsonObject fields = new JsonObject();
        java.util.regex.Matcher part = java.util.regex.Pattern.compile("name=\"([^\"]+)\"(?:; filename=\"([^\"]*)\")?[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", java.util.regex.Pattern.DOTALL).matcher(body);
        while (part.find()) {
            byte[] bytes = part.group(3).getBytes(StandardCharsets.ISO_8859_1);
            if (part.group(2) != null) {
                fields.addProperty("fileName", part.group(2));
                fields.addProperty("size", bytes.length);
                fields.addProperty("bytes", java.util.Base64.getEncoder().encodeToString(bytes));
            } else {
                fields.addProperty(part.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** A JSON object body, or a form's fields; with the query's. */
    private static JsonObject fields(String body, String query) {
        boolean json = body.trim().startsWith("{");
        JsonObject fields = json ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        for (String part : ((query == null ? "" : query) + "&" + (json ? "" : body)).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.addProperty(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e instanceof JsonPrimitive ? e.getAsString() : null;
    }
}
