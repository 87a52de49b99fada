/*
 * Part of the stand-in for the app's servers (see BackendServer): the records, in memory, by kind.
 * Not app code.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers a call "module/action" (the last two parts of a gateway path, or an .aspx file's name
 * and its method) from the records of one kind. The action's verb says what to do (save, delete,
 * read); the rest of its name, less words of paging and detail, names the kind together with the
 * module ("customer/getpagecustomers" and "customer/save" both reach "customer", through the
 * kind's aliases in seed.json). A read answers a list, or one record by an id the request names,
 * or for a kind of settings (a kind with no id in seed.json) its one record, which each save updates. seed.json's routes set kind, op (also "count"), shape, fields every answered record carries ("fill") or a new one starts with ("defaults"), request fields that narrow a list ("match"; "dated": the field the request's beginDate to endDate narrow, or the request's fields it names after it) (or the bare value of a flag setting, or with "pluck" a list of the named field of each record) where
 * the name alone does not tell them (split: fields sent comma-joined that are read back, or narrow a list, as lists; sum: fields totalled over the narrowed records into the wrapped answer).
 */
final class Store {

    /** What a call answers: data and page, or an error message. */
    static final class Result {
        final JsonElement data;
        final JsonObject page;
        final String error;

        private Result(JsonElement data, JsonObject page, String error) {
            this.data = data;
            this.page = page;
            this.error = error;
        }

        static Result ok(JsonElement data) {
            return new Result(data, null, null);
        }

        static Result error(String message) {
            return new Result(null, null, message);
        }
    }

    private static final String[] SAVE = {"save", "create", "add", "modify", "update", "edit", "submit", "set", "pos", "bind", "cancel"};
    private static final String[] DELETE = {"delete", "remove", "del"};
    private static final String[] READ = {"get", "load", "search", "query", "find", "list"};
    private static final String[] FRONT = {"page", "full", "simple", "all"};
    private static final String[] BACK = {"nopage", "page", "details", "detail", "list", "info", "byid"};

    private final Map<String, List<JsonObject>> records = new LinkedHashMap<>();
    private final Map<String, String> idFields = new LinkedHashMap<>();
    private final Map<String, String> aliases = new LinkedHashMap<>();
    private final Map<String, JsonElement> values = new LinkedHashMap<>();
    private final JsonObject routes;
    private final AtomicLong nextId = new AtomicLong(100000);

    Store(JsonObject seed) {
        JsonObject kinds = seed.getAsJsonObject("kinds");
        for (String kind : kinds.keySet()) {
            JsonObject k = kinds.getAsJsonObject(kind);
            if (k.has("id")) {
                idFields.put(kind, k.get("id").getAsString());
            }
            if (k.has("aliases")) {
                for (JsonElement a : k.getAsJsonArray("aliases")) {
                    aliases.put(a.getAsString(), kind);
                }
            }
            List<JsonObject> list = new ArrayList<>();
            if (k.has("records")) {
                for (JsonElement r : k.getAsJsonArray("records")) {
                    list.add(dated(r).getAsJsonObject());
                }
            }
            records.put(kind, list);
        }
        routes = seed.has("routes") ? seed.getAsJsonObject("routes") : new JsonObject();
    }

    /**
     * A seed value written "today-N" (a time may follow) dated N days before the stand-in starts, so that the
     * seed's documents fall in the dates the screens ask by default (近7天); a time of the day that has not come yet
     * when the stand-in starts is dated then, so that no seed record is dated after what the user makes.
     */
    private static JsonElement dated(JsonElement e) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("today-(\\d+)(.*)").matcher(e.isJsonPrimitive() ? e.getAsString() : "");
        if (m.matches()) {
            String at = java.time.LocalDate.now().minusDays(Long.parseLong(m.group(1))) + m.group(2);
            return new JsonPrimitive(at.length() == BackendServer.now().length() && at.compareTo(BackendServer.now()) > 0 ? BackendServer.now() : at);
        }
        for (Map.Entry<String, JsonElement> f : e.isJsonObject() ? e.getAsJsonObject().entrySet() : Set.<Map.Entry<String, JsonElement>>of()) {
            f.setValue(dated(f.getValue()));
        }
        for (int i = 0; e.isJsonArray() && i < e.getAsJsonArray().size(); i++) {
            e.getAsJsonArray().set(i, dated(e.getAsJsonArray().get(i)));
        }
        return e;
    }

    /** The records of a kind (seed and saved), for the server's own answers and for tests. */
    synchronized List<JsonObject> records(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    synchronized Result call(String route, JsonElement data, JsonElement pageRequest) {
        route = route.toLowerCase(Locale.ROOT);
        // an old-layer call ("file.aspx/method") answers as "file/method" unless seed.json routes it by its own name
        if (!routes.has(route)) {
            route = route.replace(".aspx/", "/");
        }
        JsonObject config = routes.has(route) ? routes.getAsJsonObject(route) : new JsonObject();
        if (config.has("value")) {
            // a setting the app reads as a bare value (a flag, a number): the route names it
            return Result.ok(config.get("value"));
        }
        int slash = route.indexOf('/');
        String module = route.substring(0, slash);
        String action = route.substring(slash + 1);
        String verb = config.has("op") ? null : verb(action);
        String op = config.has("op") ? config.get("op").getAsString() : op(verb, action);
        if (op == null) {
            return Result.error("未知接口：" + route);
        }
        String kind = config.has("kind") ? config.get("kind").getAsString()
                : kind(module, verb == null ? action : action.substring(verb.length()));
        Result result;
        switch (op) {
            case "save":
                if (config.has("split") && data != null && data.isJsonObject()) {
                    data = split(data.getAsJsonObject(), config.getAsJsonArray("split"));
                }
                if (config.has("copy") && data != null && data.isJsonObject()) {
                    // a field the app sends under another name than the one its lists read
                    for (Map.Entry<String, JsonElement> e : config.getAsJsonObject("copy").entrySet()) {
                        JsonElement value = data.getAsJsonObject().get(e.getValue().getAsString());
                        if (value != null && !data.getAsJsonObject().has(e.getKey())) {
                            data.getAsJsonObject().add(e.getKey(), value);
                        }
                    }
                }
                if (config.has("defaults") && data != null && data.isJsonObject()) {
                    // what a new record of the kind starts as where the request does not say it (a new statement: not pushed)
                    for (Map.Entry<String, JsonElement> e : config.getAsJsonObject("defaults").entrySet()) {
                        if (!data.getAsJsonObject().has(e.getKey())) {
                            data.getAsJsonObject().add(e.getKey(), e.getValue().deepCopy());
                        }
                    }
                }
                result = save(kind, data);
                if (result.error == null && config.has("returns")) {
                    // the new record's id, or the saved field the app reads back as a bare value
                    String field = config.get("returns").getAsString();
                    result = Result.ok(result.data.getAsJsonObject().get(field.equals("id") ? idField(kind) : field));
                }
                break;
            case "delete":
                result = delete(kind, data);
                break;
            case "count":
                // how many records of the kind the request's ids narrow to
                result = Result.ok(list(kind, null, data, null, null).page.get("count"));
                break;
            case "list":
                if (config.has("split") && data != null && data.isJsonObject()) {
                    data = split(data.getAsJsonObject(), config.getAsJsonArray("split"));
                }
                // a kind of settings (no id in seed.json) answers its last saved, when it has one
                result = idFields.containsKey(kind) || records(kind).isEmpty() && !values.containsKey(kind) || config.has("op")
                        ? list(kind, pageRequest, data, config.getAsJsonObject("match"), config.has("dated") ? config.get("dated").getAsString() : null) : detail(kind, data);
                break;
            default:
                result = detail(kind, data);
                break;
        }
        if (result.error == null && config.has("fill") && result.data != null) {
            // fields the server always answers, filled in where a saved record lacks them
            JsonElement filled = result.data.deepCopy();
            JsonArray answered = filled.isJsonArray() ? filled.getAsJsonArray() : new JsonArray();
            if (!filled.isJsonArray()) {
                answered.add(filled);
            }
            for (JsonElement r : answered) {
                for (Map.Entry<String, JsonElement> f : config.getAsJsonObject("fill").entrySet()) {
                    if (r.isJsonObject() && !r.getAsJsonObject().has(f.getKey())) {
                        r.getAsJsonObject().add(f.getKey(), f.getValue().deepCopy());
                    }
                }
            }
            result = new Result(filled, result.page, null);
        }
        if (result.error == null && config.has("pluck") && result.data != null && result.data.isJsonArray()) {
            // a list the app reads as bare values: each record's named field
            JsonArray values = new JsonArray();
            for (JsonElement r : result.data.getAsJsonArray()) {
                values.add(r.isJsonObject() ? r.getAsJsonObject().get(config.get("pluck").getAsString()) : r);
            }
            result = new Result(values, result.page, null);
        }
        if (result.error == null && config.has("wrap")) {
            JsonObject wrapped = config.has("with") ? config.getAsJsonObject("with").deepCopy() : new JsonObject();
            wrapped.add(config.get("wrap").getAsString(), result.data);
            if (config.has("sum")) {
                // a report's totals: each named field added up over all the records the request narrows to
                JsonObject all = new JsonObject();
                all.addProperty("pageSize", Integer.MAX_VALUE);
                JsonArray rows = list(kind, all, data, config.getAsJsonObject("match"), config.has("dated") ? config.get("dated").getAsString() : null).data.getAsJsonArray();
                for (JsonElement f : config.getAsJsonArray("sum")) {
                    BigDecimal total = BigDecimal.ZERO;
                    for (JsonElement r : rows) {
                        JsonElement v = r.getAsJsonObject().get(f.getAsString());
                        total = v != null && v.isJsonPrimitive() && !v.getAsString().isEmpty() ? total.add(new BigDecimal(v.getAsString())) : total;
                    }
                    wrapped.addProperty(f.getAsString(), total.toPlainString());
                }
                if (wrapped.has("profitAmount") && wrapped.has("saleAmount")) {
                    // the totals' gross margin (毛利率): the profit over what was sold less what was returned
                    BigDecimal net = new BigDecimal(wrapped.get("saleAmount").getAsString()).subtract(wrapped.has("returnAmount") ? new BigDecimal(wrapped.get("returnAmount").getAsString()) : BigDecimal.ZERO);
                    wrapped.addProperty("profitAmountRate", (net.signum() == 0 ? "0" : new BigDecimal(wrapped.get("profitAmount").getAsString()).multiply(BigDecimal.valueOf(100))
                            .divide(net, 2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()) + "%");
                }
            }
            result = new Result(wrapped, result.page, null);
        }
        return result.error != null ? result : new Result(result.data == null ? null : result.data.deepCopy(), result.page, null);
    }

    /** The named fields that the app sends comma-joined and reads back as lists, as lists. */
    private static JsonObject split(JsonObject data, JsonArray fields) {
        JsonObject copy = data.deepCopy();
        for (JsonElement f : fields) {
            JsonElement v = copy.get(f.getAsString());
            if (v != null && v.isJsonPrimitive()) {
                JsonArray list = new JsonArray();
                for (String part : v.getAsString().split(",")) {
                    if (!part.isEmpty()) {
                        list.add(part);
                    }
                }
                copy.add(f.getAsString(), list);
            }
        }
        return copy;
    }

    private static String verb(String action) {
        for (String[] verbs : new String[][]{SAVE, DELETE, READ}) {
            for (String v : verbs) {
                if (action.startsWith(v)) {
                    return v;
                }
            }
        }
        return null;
    }

    /** list when the name says page, list, search or a plural; else detail. */
    private static String op(String verb, String action) {
        if (verb == null) {
            return null;
        }
        for (String v : SAVE) {
            if (v.equals(verb)) {
                return "save";
            }
        }
        for (String v : DELETE) {
            if (v.equals(verb)) {
                return "delete";
            }
        }
        String rest = action.substring(verb.length());
        if (rest.contains("detail")) {
            return "detail";
        }
        String noun = noun(rest);
        boolean plural = noun.endsWith("s") && !noun.endsWith("ss");
        if (rest.contains("page") || rest.contains("list") || verb.equals("search") || verb.equals("query") || plural) {
            return "list";
        }
        return "detail";
    }

    private String kind(String module, String rest) {
        String noun = noun(rest);
        if (noun.endsWith("ies")) {
            noun = noun.substring(0, noun.length() - 3) + "y";
        } else if (noun.endsWith("s") && !noun.endsWith("ss")) {
            noun = noun.substring(0, noun.length() - 1);
        }
        String key = module + "/" + noun;
        return aliases.getOrDefault(key, key);
    }

    private static String noun(String rest) {
        boolean cut = true;
        while (cut) {
            cut = false;
            for (String f : FRONT) {
                if (rest.startsWith(f) && rest.length() > f.length()) {
                    rest = rest.substring(f.length());
                    cut = true;
                }
            }
            for (String b : BACK) {
                if (rest.endsWith(b)) {
                    rest = rest.substring(0, rest.length() - b.length());
                    cut = true;
                }
            }
        }
        return rest;
    }

    /** A new record id, for a record named before it is kept. */
    public String newId() {
        return String.valueOf(nextId.incrementAndGet());
    }

    private String idField(String kind) {
        return idFields.getOrDefault(kind, "id");
    }

    private Result save(String kind, JsonElement data) {
        if (data != null && !data.isJsonObject() && !data.isJsonNull() && !idFields.containsKey(kind)) {
            // a setting the app sends as a bare value (a flag, a number) is kept as that value, which its read answers
            values.put(kind, data);
            return Result.ok(data);
        }
        JsonObject record = data != null && data.isJsonObject() ? data.getAsJsonObject().deepCopy() : new JsonObject();
        if (data != null && !data.isJsonObject() && !data.isJsonNull()) {
            record.add("data", data);
        }
        String idField = idField(kind);
        JsonElement id = record.get(idField);
        // an empty id or "0" (as the app sends for a new record) gets a new one
        boolean hasId = id != null && id.isJsonPrimitive() && !id.getAsString().isEmpty() && !id.getAsString().equals("0");
        JsonObject old = hasId ? find(kind, Set.of(id.getAsString())) : null;
        if (old == null && !hasId && !idFields.containsKey(kind) && !records(kind).isEmpty()) {
            // a kind of settings is one record: a save sets the fields it sends, the others stay
            old = records(kind).get(records(kind).size() - 1);
        }
        if (old != null) {
            for (String key : record.keySet()) {
                // an empty value leaves a stored figure as it is (the goods form sends "qty": "" with each save: no change of stock)
                boolean figure = old.has(key) && old.get(key).isJsonPrimitive() && old.get(key).getAsString().matches("-?[0-9.]+");
                if (!record.get(key).isJsonNull() && !(figure && record.get(key).isJsonPrimitive() && record.get(key).getAsString().isEmpty())) {
                    old.add(key, record.get(key));
                }
            }
            return Result.ok(old);
        }
        if (!hasId) {
            record.addProperty(idField, newId());
        }
        records(kind).add(record);
        return Result.ok(record);
    }

    private Result delete(String kind, JsonElement data) {
        Set<String> ids = ids(data);
        if (data != null && data.isJsonObject() && data.getAsJsonObject().has(idField(kind))) {
            ids.add(data.getAsJsonObject().get(idField(kind)).getAsString()); // a kind keyed by a name (a brand: item/deletebrand sends its brand)
        }
        JsonObject old = find(kind, ids);
        if (old == null) {
            return Result.error("没有找到记录");
        }
        records(kind).remove(old);
        return Result.ok(old);
    }

    /** Drops the records whose field, at their top or else on their lines (items: a sale order's skuId), holds none of the wanted values (records without the field stay; nothing wanted: all stay). */
    private static void narrow(List<JsonObject> all, String field, Set<String> wanted) {
        all.removeIf(r -> {
            Set<String> held = new HashSet<>();
            for (JsonElement l : r.has(field) || !(r.get("items") instanceof JsonArray) ? List.of(r) : r.getAsJsonArray("items")) {
                JsonElement v = l.isJsonObject() ? l.getAsJsonObject().get(field) : null;
                if (v != null) {
                    held.add(v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
            return !wanted.isEmpty() && !held.isEmpty() && java.util.Collections.disjoint(wanted, held);
        });
    }

    /** A record's labels, in turn: its comma-joined text and its order labels (customOrderLabels). */
    static Set<String> labels(JsonObject r) {
        Set<String> labels = new java.util.LinkedHashSet<>(List.of(r.has("labels") ? r.get("labels").getAsString().split(",") : new String[0]));
        for (JsonElement l : r.has("customOrderLabels") && r.get("customOrderLabels").isJsonArray() ? r.getAsJsonArray("customOrderLabels") : new JsonArray()) {
            labels.add(l.getAsString());
        }
        labels.remove("");
        return labels;
    }

    /**
     * The records of the kind, narrowed by the request's *id fields (and *ids lists) and its type that they carry (0 or empty: all) that "match" does not name,
     * and by the request fields that the route's "match" names (request field: record field; a list: any of them).
     */
    private Result list(String kind, JsonElement pageRequest, JsonElement data, JsonObject match, String dateField) {
        List<JsonObject> all = new ArrayList<>(records(kind));
        if (data != null && data.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet()) {
                if (match != null && match.has(e.getKey())) {
                    continue; // narrowed as the route's match says (a book order's oId names its sale orders' fairOrderId)
                }
                String value = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
                if ((e.getKey().toLowerCase(Locale.ROOT).endsWith("id") || e.getKey().equals("type")) && !value.isEmpty() && !value.equals("0")) {
                    narrow(all, e.getKey(), Set.of(value));
                }
                // "skuIds": [...] narrows to the records whose skuId is one of them (an empty one narrows nothing: the book orders' oIds [""])
                if (e.getKey().toLowerCase(Locale.ROOT).endsWith("ids") && e.getValue().isJsonArray()) {
                    Set<String> wanted = new HashSet<>();
                    for (JsonElement x : e.getValue().getAsJsonArray()) {
                        if (x.isJsonPrimitive() && !x.getAsString().isEmpty()) {
                            wanted.add(x.getAsString());
                        }
                    }
                    narrow(all, e.getKey().substring(0, e.getKey().length() - 1), wanted);
                }
            }
        }
        for (String field : match != null && data != null && data.isJsonObject() ? match.keySet() : Set.<String>of()) {
            JsonElement v = data.getAsJsonObject().get(field);
            JsonArray values = v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
            if (v != null && v.isJsonPrimitive()) {
                values.add(v);
            }
            Set<String> wanted = new HashSet<>();
            for (JsonElement x : values) {
                if (x.isJsonPrimitive() && !x.getAsString().isEmpty()) {
                    wanted.add(x.getAsString());
                }
            }
            if (match.get(field).getAsString().matches("!?labels")) {
                // a record's labels are one comma-joined text and the order labels it was given (customOrderLabels): it stays when any of them is wanted ("!labels": when none is)
                boolean left = match.get(field).getAsString().startsWith("!");
                all.removeIf(r -> !wanted.isEmpty() && left != java.util.Collections.disjoint(wanted, labels(r)));
                continue;
            }
            narrow(all, match.get(field).getAsString(), wanted);
        }
        if (dateField != null && data != null && data.isJsonObject()) {
            // the route's date field: the records dated from the request's beginDate to its endDate (or the fields "dated" names after it), whole days (none sent: no bound; an undated record stays)
            String[] f = (dateField + " beginDate endDate").split(" ");
            String begin = data.getAsJsonObject().has(f[1]) ? data.getAsJsonObject().get(f[1]).getAsString() : "";
            String end = data.getAsJsonObject().has(f[2]) && !data.getAsJsonObject().get(f[2]).getAsString().isEmpty() ? data.getAsJsonObject().get(f[2]).getAsString() : "9999";
            all.removeIf(r -> r.has(f[0]) && r.get(f[0]).getAsString().length() >= 10
                    && (r.get(f[0]).getAsString().substring(0, 10).compareTo(begin) < 0 || r.get(f[0]).getAsString().substring(0, 10).compareTo(end) > 0));
        }
        JsonElement by = data != null && data.isJsonObject() ? data.getAsJsonObject().get("orderBy") : null;
        if (by != null && by.isJsonObject() && by.getAsJsonObject().has("fieldName")) {
            // the request's order: fieldName in snake case (order_date: orderDate), sortType asc or desc
            String field = java.util.regex.Pattern.compile("_(\\w)").matcher(by.getAsJsonObject().get("fieldName").getAsString()).replaceAll(m -> m.group(1).toUpperCase(Locale.ROOT));
            java.util.Comparator<JsonObject> order = java.util.Comparator.comparing(r -> r.has(field) && r.get(field).isJsonPrimitive() ? r.get(field).getAsString() : "");
            boolean desc = by.getAsJsonObject().has("sortType") && by.getAsJsonObject().get("sortType").getAsString().equalsIgnoreCase("desc");
            all.sort(desc ? order.reversed() : order);
        }
        int current = 1;
        int size = Math.max(all.size(), 1);
        JsonObject p = pageRequest != null && pageRequest.isJsonObject() ? pageRequest.getAsJsonObject()
                : data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        for (String key : new String[]{"current", "pageIndex", "index"}) {
            if (p.has(key) && p.get(key).isJsonPrimitive()) {
                current = Math.max(1, p.get(key).getAsInt());
            }
        }
        if (p.has("pageSize") && p.get("pageSize").isJsonPrimitive()) {
            size = Math.max(1, p.get("pageSize").getAsInt());
        }
        JsonArray items = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) {
            items.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("count", all.size());
        page.addProperty("current", current);
        page.addProperty("index", current);
        page.addProperty("pageSize", size);
        page.addProperty("pages", (all.size() + size - 1) / size);
        return new Result(items, page, null);
    }

    /**
     * The record an id of the request names; for a kind of settings the last saved, or empty
     * settings (the app's defaults) when none was.
     */
    private Result detail(String kind, JsonElement data) {
        if (!idFields.containsKey(kind) && values.containsKey(kind)) {
            return Result.ok(values.get(kind));
        }
        if (!idFields.containsKey(kind)) {
            List<JsonObject> all = records(kind);
            return Result.ok(all.isEmpty() ? new JsonObject() : all.get(all.size() - 1));
        }
        JsonObject found = find(kind, ids(data));
        return found == null ? Result.error("没有找到记录") : Result.ok(found);
    }

    private JsonObject find(String kind, Set<String> ids) {
        String idField = idField(kind);
        for (JsonObject r : records(kind)) {
            JsonElement id = r.get(idField);
            if (id != null && id.isJsonPrimitive() && ids.contains(id.getAsString())) {
                return r;
            }
        }
        return null;
    }

    /** The values a request gives as ids: the data itself when plain, else its fields named *id or *ids. */
    private static Set<String> ids(JsonElement data) {
        Set<String> ids = new HashSet<>();
        if (data == null || data instanceof JsonNull) {
            return ids;
        }
        if (data.isJsonPrimitive()) {
            ids.add(data.getAsString());
            return ids;
        }
        if (data.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet()) {
                String key = e.getKey().toLowerCase(Locale.ROOT);
                if (!key.endsWith("id") && !key.endsWith("ids")) {
                    continue;
                }
                JsonElement v = e.getValue();
                if (v instanceof JsonPrimitive && !v.getAsString().isEmpty()) {
                    ids.add(v.getAsString());
                } else if (v.isJsonArray()) {
                    for (JsonElement x : v.getAsJsonArray()) {
                        if (x.isJsonPrimitive()) {
                            ids.add(x.getAsString());
                        }
                    }
                }
            }
        }
        return ids;
    }
}
