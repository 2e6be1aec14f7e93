// Stand-in for the school's server and the SMS gateway, written for this app's tests and launcher:
// a small HTTP server on 127.0.0.1 that answers the app's /api/*.php form posts and the SMS
// gateway's /api/v3/sendsms/plain from a seed file (stubs/server/seed.json) and from what the app
// uploads (trips, attendance, positions, SOS events, SMS, student order), all kept in memory.
// The gateway takes SMS only from its account, which get() hands to the app as settings.
package in.veldelia.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SchoolServer {

    private static final String SMS_PATH = "/api/v3/sendsms/plain";
    private static final String SMS_USER = "school-sos";
    private static final String SMS_PASSWORD = UUID.randomUUID().toString();
    private static final List<String> TABLES = List.of("trip", "attendance", "position", "sos", "sms", "order");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("y-M-d");
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private static SchoolServer instance;

    private final ObjectMapper mapper = new ObjectMapper();
    private final Object lock = new Object();
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new LinkedHashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;

    private Map<String, String> driver;
    private List<Map<String, Object>> students;
    private List<Map<String, String>> contacts;
    private String latestVersion;

    public static synchronized SchoolServer get() {
        if (instance == null) {
            try {
                instance = new SchoolServer();
            } catch (IOException e) {
                throw new UncheckedIOException("cannot start the school server stand-in", e);
            }
            String base = "http://127.0.0.1:" + instance.port();
            System.setProperty("veldelia.api", base + "/api/");
            System.setProperty("veldelia.sms", base + SMS_PATH);
            System.setProperty("veldelia.sms.user", SMS_USER);
            System.setProperty("veldelia.sms.password", SMS_PASSWORD);
        }
        return instance;
    }

    private SchoolServer() throws IOException {
        for (String table : TABLES) {
            tables.put(table, new ArrayList<>());
        }
        loadSeed();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "school-server");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        // The dispatcher thread inherits daemon status from the thread that starts it.
        Thread starter = new Thread(server::start, "school-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<Map<String, String>> rows(String table) {
        synchronized (lock) {
            List<Map<String, String>> rows = tables.get(table);
            if (rows == null) {
                throw new IllegalArgumentException("unknown table " + table + ", expected one of " + TABLES);
            }
            return copy(rows);
        }
    }

    public List<Map<String, String>> requests(String endpoint) {
        synchronized (lock) {
            return copy(requests.getOrDefault(endpoint, List.of()));
        }
    }

    public void setLatestVersion(String version) {
        synchronized (lock) {
            latestVersion = version;
        }
    }

    public Map<String, Object> driver() {
        synchronized (lock) {
            return new LinkedHashMap<>(driver);
        }
    }

    public List<Map<String, Object>> students() {
        synchronized (lock) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> s : students) {
                out.add(new LinkedHashMap<>(s));
            }
            return out;
        }
    }

    public void reset() {
        synchronized (lock) {
            for (List<Map<String, String>> rows : tables.values()) {
                rows.clear();
            }
            requests.clear();
            try {
                loadSeed();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private void loadSeed() throws IOException {
        File file = new File(System.getProperty("veldelia.seed", "stubs/server/seed.json"));
        JsonNode seed = mapper.readTree(file);
        Map<String, String> d = texts(seed.path("driver"));
        if (d.get("code") == null || d.get("id") == null) {
            throw new IOException(file + ": the driver needs a code and an id");
        }
        List<Map<String, Object>> st = new ArrayList<>();
        for (JsonNode node : seed.path("students")) {
            Map<String, Object> s = new LinkedHashMap<>(texts(node));
            s.put("sorder", node.path("sorder").asInt(st.size() + 1));
            s.putIfAbsent("trip_type", "1");
            s.put("fee", node.path("fee").isNumber() ? node.path("fee").numberValue() : new BigDecimal(node.path("fee").asText("0")));
            st.add(s);
        }
        List<Map<String, String>> sos = new ArrayList<>();
        for (JsonNode node : seed.path("sos_contacts")) {
            sos.add(texts(node));
        }
        synchronized (lock) {
            driver = d;
            students = st;
            contacts = sos;
            latestVersion = seed.path("version").asText("1.0");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = endpointName(path);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
            synchronized (lock) {
                requests.computeIfAbsent(name, k -> new ArrayList<>()).add(new LinkedHashMap<>(params));
            }
            if (SMS_PATH.equals(path)) {
                sendSms(ex, params);
                return;
            }
            Map<String, Object> answer = path.startsWith("/api/") && !name.contains("/") ? dispatch(name, params) : null;
            if (answer == null) {
                send(ex, 404, JSON, mapper.writeValueAsBytes(fail("no such endpoint: " + path)));
            } else {
                send(ex, 200, JSON, mapper.writeValueAsBytes(answer));
            }
        } catch (RuntimeException e) {
            send(ex, 500, JSON, mapper.writeValueAsBytes(fail(e.toString())));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> dispatch(String name, Map<String, String> p) {
        switch (name) {
            case "userprofile.php":
                return userProfile(p);
            case "student_list.php":
                return studentList(p);
            case "student_order.php":
                return studentOrder(p);
            case "addtrip.php":
            case "add_trip.php":
                return addTrip(name, p);
            case "attendance_history.php":
                return attendanceHistory(p);
            case "drivercommission.php":
                return driverCommission(p);
            case "sos_contact.php":
                return sosContact(p);
            case "sos_add.php":
                return sosAdd(p);
            case "position.php":
                return position(p);
            case "updateapp.php":
                return updateApp(p);
            default:
                return null;
        }
    }

    private Map<String, Object> userProfile(Map<String, String> p) {
        String code = param(p, "code");
        synchronized (lock) {
            if (code == null || !code.equals(driver.get("code"))) {
                return fail("Invalid driver code");
            }
            Map<String, String> out = new LinkedHashMap<>(driver);
            out.remove("code");
            return ok(List.of(out));
        }
    }

    private Map<String, Object> studentList(Map<String, String> p) {
        String did = param(p, "did");
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (lock) {
            if (did != null && did.equals(driver.get("id"))) {
                for (Map<String, Object> s : byOrder()) {
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("child_id", str(s.get("child_id")));
                    row.put("fname", str(s.get("fname")));
                    row.put("mname", str(s.get("mname")));
                    row.put("sname", str(s.get("sname")));
                    row.put("sorder", str(s.get("sorder")));
                    row.put("trip_type", str(s.get("trip_type")));
                    row.put("did", did);
                    out.add(row);
                }
            }
        }
        return out.isEmpty() ? fail("No students found") : ok(out);
    }

    private Map<String, Object> studentOrder(Map<String, String> p) {
        String countText = param(p, "count");
        if (countText == null) {
            return fail("count is required");
        }
        int count;
        try {
            count = Integer.parseInt(countText);
        } catch (NumberFormatException e) {
            return fail("count is not a number: " + countText);
        }
        if (count < 0) {
            return fail("count is negative");
        }
        synchronized (lock) {
            List<Map<String, Object>> order = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                String id = param(p, String.valueOf(i));
                Map<String, Object> s = student(id);
                if (s == null) {
                    return fail("unknown child id at " + i + ": " + id);
                }
                if (order.contains(s)) {
                    return fail("child id " + id + " given twice");
                }
                order.add(s);
            }
            List<Map<String, String>> result = new ArrayList<>();
            for (int i = 0; i < order.size(); i++) {
                order.get(i).put("sorder", i + 1);
                Map<String, String> item = new LinkedHashMap<>();
                item.put("child_id", str(order.get(i).get("child_id")));
                item.put("sorder", String.valueOf(i + 1));
                result.add(item);
            }
            tables.get("order").add(new LinkedHashMap<>(p));
            return ok(result);
        }
    }

    private Map<String, Object> addTrip(String endpoint, Map<String, String> p) {
        List<JsonNode> trips = items(p.get("tripdata"));
        List<JsonNode> marks = items(p.get("trip_attendace_data"));
        if (trips == null && marks == null) {
            return fail("tripdata and trip_attendace_data are missing or not JSON");
        }
        int tripCount = 0;
        int markCount = 0;
        synchronized (lock) {
            for (JsonNode node : trips == null ? List.<JsonNode>of() : trips) {
                Map<String, String> row = texts(node);
                row.put("endpoint", endpoint);
                tables.get("trip").add(row);
                tripCount++;
            }
            for (JsonNode node : marks == null ? List.<JsonNode>of() : marks) {
                Map<String, String> row = texts(node);
                LocalDate day = parseDay(row.get("adate"));
                if (day != null) {
                    row.put("adate", day.toString());
                }
                row.put("endpoint", endpoint);
                tables.get("attendance").add(row);
                markCount++;
            }
        }
        Map<String, String> counts = new LinkedHashMap<>();
        counts.put("trips", String.valueOf(tripCount));
        counts.put("attendance", String.valueOf(markCount));
        return ok(List.of(counts));
    }

    private Map<String, Object> attendanceHistory(Map<String, String> p) {
        String did = param(p, "did");
        LocalDate day = parseDay(param(p, "adate"));
        String tripType = param(p, "trip_type");
        if (did == null || day == null) {
            return fail("did and adate (y-M-d) are required");
        }
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (lock) {
            for (Map<String, String> row : tables.get("attendance")) {
                if (!did.equals(row.get("deviceid")) || !day.equals(parseDay(row.get("adate")))
                        || (tripType != null && !tripType.equals(row.get("trip_type")))) {
                    continue;
                }
                Map<String, Object> s = student(row.get("devicestudentid"));
                Map<String, String> item = new LinkedHashMap<>();
                item.put("fname", s == null ? "" : str(s.get("fname")));
                item.put("mname", s == null ? "" : str(s.get("mname")));
                item.put("sname", s == null ? "" : str(s.get("sname")));
                item.put("devicestudentid", str(row.get("devicestudentid")));
                item.put("ttype", str(row.get("ttype")));
                item.put("attendance", str(row.get("attendance")));
                item.put("trip_type", str(row.get("trip_type")));
                item.put("date", day.toString());
                item.put("did", did);
                out.add(item);
            }
        }
        return out.isEmpty() ? fail("No attendance found") : ok(out);
    }

    private Map<String, Object> driverCommission(Map<String, String> p) {
        String userid = param(p, "userid");
        String tripType = param(p, "trip_type");
        int month;
        int year;
        try {
            month = Integer.parseInt(param(p, "month"));
            year = Integer.parseInt(param(p, "year"));
        } catch (NumberFormatException e) {
            return failEmpty("month and year must be numbers");
        }
        if (userid == null || month < 1 || month > 12) {
            return failEmpty("userid and a month 1-12 are required");
        }
        List<Map<String, String>> out = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        synchronized (lock) {
            Map<String, Set<LocalDate>> recorded = new LinkedHashMap<>();
            Map<String, Set<LocalDate>> present = new HashMap<>();
            Map<String, String> types = new HashMap<>();
            for (Map<String, String> row : tables.get("attendance")) {
                LocalDate day = parseDay(row.get("adate"));
                String id = row.get("devicestudentid");
                if (day == null || id == null || !userid.equals(row.get("deviceid"))
                        || day.getYear() != year || day.getMonthValue() != month
                        || (tripType != null && !tripType.equals(row.get("trip_type")))) {
                    continue;
                }
                recorded.computeIfAbsent(id, k -> new TreeSet<>()).add(day);
                types.put(id, str(row.get("trip_type")));
                if ("1".equals(str(row.get("attendance")).trim())) {
                    present.computeIfAbsent(id, k -> new TreeSet<>()).add(day);
                }
            }
            if (recorded.isEmpty()) {
                return failEmpty("No attendance found for " + month + "/" + year);
            }
            List<String> ids = new ArrayList<>(recorded.keySet());
            ids.sort(Comparator.comparingInt(id -> {
                Map<String, Object> s = student(id);
                return s == null ? Integer.MAX_VALUE : (Integer) s.get("sorder");
            }));
            for (String id : ids) {
                Map<String, Object> s = student(id);
                int days = recorded.get(id).size();
                int presentDays = present.getOrDefault(id, Set.of()).size();
                BigDecimal per = BigDecimal.valueOf(presentDays * 100L).divide(BigDecimal.valueOf(days), 2, RoundingMode.HALF_UP);
                BigDecimal fee = s == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(s.get("fee")));
                BigDecimal commission = fee.multiply(per).divide(HUNDRED, 2, RoundingMode.HALF_UP);
                total = total.add(commission);
                Map<String, String> item = new LinkedHashMap<>();
                item.put("devicestudentid", id);
                item.put("fname", s == null ? "" : str(s.get("fname")));
                item.put("mname", s == null ? "" : str(s.get("mname")));
                item.put("sname", s == null ? "" : str(s.get("sname")));
                item.put("trip_type", tripType != null ? tripType : types.get(id));
                item.put("studentattendance", String.valueOf(presentDays));
                item.put("per", per.stripTrailingZeros().toPlainString());
                item.put("commission", commission.toPlainString());
                out.add(item);
            }
        }
        Map<String, Object> answer = ok(out);
        answer.put("totalcommission", total.toPlainString());
        return answer;
    }

    private Map<String, Object> sosContact(Map<String, String> p) {
        String group = param(p, "groupid");
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (lock) {
            for (Map<String, String> c : contacts) {
                if (group != null && group.equals(c.get("gid"))) {
                    Map<String, String> item = new LinkedHashMap<>();
                    for (String key : List.of("uid", "gid", "name", "phone")) {
                        item.put(key, str(c.get(key)));
                    }
                    out.add(item);
                }
            }
        }
        return out.isEmpty() ? fail("No SOS contacts for group " + group) : ok(out);
    }

    private Map<String, Object> sosAdd(Map<String, String> p) {
        if (param(p, "deviceid") == null || param(p, "uid") == null) {
            return fail("deviceid and uid are required");
        }
        synchronized (lock) {
            tables.get("sos").add(new LinkedHashMap<>(p));
            return ok(List.of(Map.of("sosid", String.valueOf(tables.get("sos").size()))));
        }
    }

    private Map<String, Object> position(Map<String, String> p) {
        if (!isNumber(param(p, "lat")) || !isNumber(param(p, "lon"))) {
            return fail("lat and lon must be numbers");
        }
        synchronized (lock) {
            tables.get("position").add(new LinkedHashMap<>(p));
            return ok(List.of(Map.of("positionid", String.valueOf(tables.get("position").size()))));
        }
    }

    private Map<String, Object> updateApp(Map<String, String> p) {
        String version = param(p, "version");
        synchronized (lock) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("version", latestVersion);
            item.put("update", !latestVersion.equals(version));
            return ok(List.of(item));
        }
    }

    private void sendSms(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!SMS_USER.equals(param(p, "user")) || !SMS_PASSWORD.equals(param(p, "password"))) {
            send(ex, 401, TEXT, "ERROR: unknown user or wrong password".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String gsm = param(p, "GSM");
        if (gsm == null || param(p, "SMSText") == null) {
            send(ex, 400, TEXT, "ERROR: GSM and SMSText are required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int n;
        synchronized (lock) {
            tables.get("sms").add(new LinkedHashMap<>(p));
            n = tables.get("sms").size();
        }
        send(ex, 200, TEXT, ("OK: message " + n + " queued for " + gsm).getBytes(StandardCharsets.UTF_8));
    }

    private List<Map<String, Object>> byOrder() {
        List<Map<String, Object>> sorted = new ArrayList<>(students);
        sorted.sort(Comparator.comparingInt((Map<String, Object> s) -> (Integer) s.get("sorder"))
                .thenComparing(s -> str(s.get("child_id"))));
        return sorted;
    }

    private Map<String, Object> student(String childId) {
        for (Map<String, Object> s : students) {
            if (childId != null && childId.equals(s.get("child_id"))) {
                return s;
            }
        }
        return null;
    }

    private List<JsonNode> items(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        JsonNode root;
        try {
            root = mapper.readTree(text);
        } catch (IOException e) {
            return null;
        }
        if (root == null || !(root.isObject() || root.isArray())) {
            return null;
        }
        JsonNode list = root.isArray() ? root : root.path("result");
        List<JsonNode> out = new ArrayList<>();
        if (list.isArray()) {
            for (JsonNode node : list) {
                if (node.isObject()) {
                    out.add(node);
                }
            }
        } else if (list.isObject()) {
            out.add(list);
        }
        return out;
    }

    private static Map<String, String> texts(JsonNode node) {
        Map<String, String> out = new LinkedHashMap<>();
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> f = fields.next();
            JsonNode v = f.getValue();
            out.put(f.getKey(), v.isNull() ? "" : v.isValueNode() ? v.asText() : v.toString());
        }
        return out;
    }

    private static LocalDate parseDay(String text) {
        if (text == null) {
            return null;
        }
        String day = text.trim().split("[ T]", 2)[0];
        try {
            return LocalDate.parse(day, DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static boolean isNumber(String text) {
        if (text == null) {
            return false;
        }
        try {
            return Double.isFinite(Double.parseDouble(text));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String endpointName(String path) {
        String name = path.startsWith("/api/") ? path.substring(5) : path;
        return name.startsWith("v3/") ? name.substring(3) : name;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String param(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.isBlank() ? null : v.trim();
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static Map<String, Object> ok(Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "1");
        m.put("result", result);
        return m;
    }

    private static Map<String, Object> fail(String error) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "0");
        m.put("error", error);
        return m;
    }

    private static Map<String, Object> failEmpty(String error) {
        Map<String, Object> m = fail(error);
        m.put("result", List.of());
        return m;
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> rows) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            out.add(new LinkedHashMap<>(row));
        }
        return out;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
