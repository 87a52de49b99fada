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
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] parts = path.replaceAll("^/+|/+$", "").split("/+");
        JsonObject answer;
        try {
            JsonObject request = fields(body, exchange.getRequestURI().getRawQuery());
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
        if (route.equals("saleorder/calccheckout") || route.equals("fairorder/calccheckout")) {
            return envelope(Store.Result.ok(checkout(data.isJsonObject() ? data.getAsJsonObject().deepCopy() : new JsonObject())));
        }
        if ((route.equals("fairorder/posfairorder") || route.equals("fairorder/modifyfairorder") || route.equals("saleorder/posorderbyfairorder")) && data.isJsonObject()) {
            // a book order, or a sale order placed from one, is kept with the figures its checkout works out (what is paid of it), dated now when the app sends no date
            data = checkout(data.getAsJsonObject().deepCopy());
            if (text(data.getAsJsonObject(), "orderDate") == null || text(data.getAsJsonObject(), "orderDate").isEmpty()) {
                data.getAsJsonObject().addProperty("orderDate", now());
            }
        }
        if (route.equals("saleorder/posorderbyfairorder")) {
            // the order placed from a book order is a sale order too: its detail reads it as one
            synchronized (store) {
                Store.Result placed = store.call(route, data, null);
                if (placed.error == null) {
                    store.records("saleorder").add(placed.data.getAsJsonObject().deepCopy());
                }
                return envelope(placed);
            }
        }
        if (route.equals("fairorder/confirmassign") && data.isJsonObject()) {
            return envelope(assign(data.getAsJsonObject()));
        }
        if (route.startsWith("purchaseorder/save") && route.endsWith("inout")) {
            // saveinout, and savepurchaseinout / saveandconfirmmotypepurchaseinout for a receipt against a purchase order
            return envelope(receipt(data.isJsonObject() ? data.getAsJsonObject() : new JsonObject()));
        }
        if (route.equals("purchaseorder/getpurchaseitemsnopage")) {
            return envelope(styles(store.call("purchaseorder/getpurchase", data, null)));
        }
        if (route.matches("item/(getitemcolors|getitemsizes|savecompanyitemcolor|savecompanyitemsize|getcompanyitemsizegroup|savecompanyitemsizegroup)")) {
            return envelope(palette(route, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject()));
        }
        if (route.equals("print/submitprinttask")) {
            // the task is kept; the print server takes it (PrintManager reads status success as submitted)
            Store.Result task = store.call(route, data, null);
            JsonObject submitted = new JsonObject();
            submitted.addProperty("status", "success");
            return envelope(task.error != null ? task : Store.Result.ok(submitted));
        }
        if (route.matches("allocate/(saveallocate|updateallocateoutitems|startpickallocateout|confirmallocateout|confirmallocatein|checkskustock|isownerwarehouses)")
                || route.matches("inout/(confirminout|confirmstockinout|cancelstockinout)|purchaseorder/confirmpurchaseinout")) {
            return envelope(stock(route, data));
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
     */
    private Store.Result receipt(JsonObject order) {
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
            Store.Result saved = store.call("purchaseorder/saveinout", document, null);
            if (saved.error != null) {
                return saved;
            }
            documents.add(saved.data);
        }
        return Store.Result.ok(documents);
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
     * Transfers (kind allocate) and the confirms of stock documents. A transfer is kept with what its
     * list and detail read: type 调拨出, status 待发货, its warehouses by name (allocate/warehouse), its
     * lines with their goods (sku) and numbers (ioiId), grouped by style as listItems. Picking starts
     * it (拣货中) and answers it; the picked lines saved, or 调拨完成 once CheckSkuStock passes (a line
     * above its stock asks to force it), it is 调拨中 and its 调拨入 document waits at the receiving
     * warehouse (待收货), whose receipt completes both (已完成). A warehouse is the user's when the
     * company lists it for transfers. A goods receipt's confirm (one ioId, or an ioIdList) and a stock
     * count's set them Confirmed, a count's cancel Cancelled.
     */
    private Store.Result stock(String route, JsonElement data) {
        synchronized (store) {
            JsonObject request = data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
            String ioId = data.isJsonPrimitive() ? data.getAsString() : text(request, "ioId") != null ? text(request, "ioId") : text(request, "IoId");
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
                        r.addProperty("status", route.contains("cancel") ? "Cancelled" : "Confirmed");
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
            if (route.endsWith("startpickallocateout")) {
                transfer.addProperty("status", "拣货中");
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
                    line.add("stockQty", sku.get("qty"));
                    line.add("usableQty", sku.get("qty"));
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

    /**
     * A sale or book order's checkout figures, as the server works them out from what the app sends: each
     * line is qty x its price (the changed price when there is one); sales and returns add up to the
     * goods amount, with the freight to the amount; what is still to pay is the amount less the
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
            paid = paid.add(number(text(e.getAsJsonObject(), "amount")));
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
     * handover (type 0) joins the batch the request names by ghId or batchNo, or else a new one; one
     * scanned at the stall (type 1) is received there, the stall's receipt of a batch receives all
     * its packages; a batch and a package answer with the batch's counts, a batch's details with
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
                if (batch == null) {
                    JsonObject fresh = new JsonObject();
                    fresh.addProperty("lcName", text(data, "lcName"));
                    batch = batch(store.call("goodshand/savebatch", fresh, null).data.getAsJsonObject().get("ghId").getAsString(), null);
                    batch.addProperty("batchNo", text(data, "batchNo") == null || text(data, "batchNo").isEmpty() ? "PC" + text(batch, "ghId") : text(data, "batchNo"));
                }
                JsonObject item = data.deepCopy();
                for (String key : new String[]{"ghId", "batchNo", "lcName"}) {
                    item.add(key, batch.get(key));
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
                if ("1".equals(text(data, "type"))) {
                    item.addProperty("stallStatus", "Confirmed");
                }
                return Store.Result.ok(counted(item));
            }
            if (batch == null) {
                return Store.Result.error("没有找到该批次");
            }
            JsonArray items = new JsonArray();
            for (JsonObject i : store.records("goodshand/item")) {
                if (Objects.equals(text(i, "ghId"), text(batch, "ghId"))) {
                    if (route.endsWith("goodshandbystallbatch")) {
                        i.addProperty("stallStatus", "Confirmed");
                    }
                    items.add(counted(i));
                }
            }
            JsonObject answer = counted(batch);
            answer.add("items", items);
            return Store.Result.ok(answer);
        }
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

    private static BigDecimal number(String text) {
        try {
            return text == null || text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The time now as the server writes its dates (yyyy-MM-dd HH:mm:ss). */
    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private JsonObject company() {
        return store.records("company").get(0);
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

    /** Password login (account, password) and the switch of company (proxyCoId): the seed user's. */
    private JsonObject login(HttpExchange exchange, String route, JsonObject data) {
        JsonObject user = seed.getAsJsonObject("user");
        JsonObject company = company();
        boolean ok = route.endsWith("passport")
                ? user.get("account").getAsString().equals(text(data, "account")) && user.get("password").getAsString().equals(text(data, "password"))
                : company.get("coId").getAsString().equals(text(data, "proxyCoId"));
        if (!ok) {
            return envelope(Store.Result.error(route.endsWith("passport") ? "账号或密码错误" : "没有找到该公司"));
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
            // a cookie value goes back in a header, which takes ASCII only (the seed's names are)
            String value = URLEncoder.encode(c[1], StandardCharsets.UTF_8);
            cookie.addProperty(c[0], value);
            exchange.getResponseHeaders().add("Set-Cookie", c[0] + "=" + value + "; Path=/");
        }
        JsonObject env = envelope(Store.Result.ok(model));
        env.add("cookie", cookie);
        return env;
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
        Store.Result result = store.call(file + ".aspx/" + method, data, null);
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
