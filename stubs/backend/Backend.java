// Stand-in for the app's HTTP backend, the PHP scripts behind retail-api.example, backend.example and
// portal.example, which can't be had here. A small HTTPS server on 127.0.0.1:443 that dispatches on the
// script's file name and keeps its state in memory, seeded from stubs/seed.txt. stubs/hosts points the
// three names at this machine; the JVM's key and trust store is target/stubs.jks (pom.xml makes it).
// Parameters come from the query and from a form body (POST), as PHP's $_REQUEST reads them. accessLog keeps the
// URLs asked for, as a server's access log does; a script named in down answers 503, as a server that is down.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final List<JSONObject> users = new ArrayList<>();
    public static final List<JSONObject> deposits = new ArrayList<>();
    public static final List<JSONObject> sales = new ArrayList<>();
    public static final List<JSONObject> complaints = new ArrayList<>();
    public static final List<String> notifications = new ArrayList<>();
    public static final List<String> packs = new ArrayList<>();
    public static final List<String> accessLog = new ArrayList<>();
    public static final Set<String> down = new HashSet<>();
    private static HttpsServer server;
    private static int nextId;

    private Backend() {
    }

    /** Seeds the state afresh from stubs/seed.txt, and starts the server once a JVM. */
    public static synchronized void start() throws Exception {
        for (List<?> list : List.of(users, deposits, sales, complaints, notifications, packs, accessLog)) {
            list.clear();
        }
        down.clear();
        nextId = 1;
        for (String line : Files.readAllLines(Paths.get("stubs/seed.txt"))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                seed(line.split("\t"));
            }
        }
        if (server == null) {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getInstance("Default", "SunJSSE")));
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    private static void seed(String[] f) throws JSONException {
        String time = f[f.length - 1].matches("\\d+") ? TIME.format(LocalDate.now().minusDays(Long.parseLong(f[f.length - 1])).atTime(10, 0)) : null;
        switch (f[0]) {
            case "user":
                users.add(new JSONObject().put("id", nextId++).put("unique_id", f[1]).put("name", f[2]).put("email", f[3])
                        .put("phone", f[4]).put("password", f[5]).put("device_id", f[6]).put("status", f[7]));
                break;
            case "deposit":
                deposits.add(deposit(user(f[1]), f[2], f[3], f[4], f[6], time).put("tnxid", orNull(f[5])));
                break;
            case "sale":
                sales.add(sale(f[2], user(f[1]), f[3], f[4], f[5], time).put("status", f[6])
                        .put("tnxId", orNull(f[7])).put("paidBy", orNull(f[8])).put("note", orNull(f[9])));
                break;
            case "pack":
                packs.add(f[1]);
                break;
            case "complaint":
                complaints.add(new JSONObject().put("id", nextId++).put("uniqid", f[1]).put("datetime", time)
                        .put("title", f[2]).put("description", f[3]).put("feedback", orNull(f[4])));
                break;
            default:
                throw new IllegalArgumentException("seed.txt: " + f[0]);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Query pairs are read first, and the body's pairs then overwrite any repeated name, as
        // POST wins over GET in PHP's default request order. Unlike PHP, the body is parsed
        // whatever its Content-Type, and names keep their dots, spaces and brackets as given,
        // where PHP would turn dots and spaces into underscores and read brackets as arrays.
        for (String params : new String[] {exchange.getRequestURI().getRawQuery(), form}) {
            for (String pair : params == null || params.isEmpty() ? new String[0] : params.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String script = path.substring(path.lastIndexOf('/') + 1);
        Object answer;
        try {
            synchronized (Backend.class) {
                accessLog.add(exchange.getRequestURI().toString());
                answer = down.contains(script) ? "Service Unavailable" : answer(script, q);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(down.contains(script) ? 503 : answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object answer(String script, Map<String, String> q) throws JSONException {
        switch (script) {
            case "Login.php":
                for (JSONObject u : users) {
                    if (u.getString("phone").equals(q.get("phone")) && u.getString("password").equals(q.get("password"))) {
                        return new JSONObject().put("statuss", "success").put("message", "Login successful")
                                .put("id", u.getInt("id")).put("unique_id", u.getString("unique_id")).put("name", u.getString("name"))
                                .put("status", u.getString("status")).put("device_id", u.getString("device_id"));
                    }
                }
                return new JSONObject().put("statuss", "error").put("message", "Invalid phone number or password");
            case "Registration.php":
                for (JSONObject u : users) {
                    if (u.getString("phone").equals(q.get("phone"))) {
                        return error("This phone number is already registered");
                    }
                }
                int id = nextId++;
                users.add(new JSONObject().put("id", id).put("unique_id", "R" + (2000 + id)).put("name", q.get("name"))
                        .put("email", q.get("email")).put("phone", q.get("phone")).put("password", q.get("password"))
                        .put("device_id", q.get("device_id")).put("status", "active"));
                return success("Registration successful").put("name", q.get("name"));
            case "Get_all_user_info.php": {
                JSONObject u = user(q.get("unic_id"));
                if (u == null) {
                    return error("User not found");
                }
                JSONObject data = new JSONObject(u.toString());
                data.remove("password");
                return new JSONObject().put("status", "success").put("data", data);
            }
            case "Add_and_get_user_blance.php":
                if ("insert".equals(q.get("action"))) {
                    JSONObject u = user(q.get("uniqueId"));
                    if (u == null) {
                        return error("User not found");
                    }
                    deposits.add(deposit(u, q.get("payment_type"), q.get("phone_number"), q.get("amount"), "pending", now())
                            .put("tnxid", JSONObject.NULL));
                    return success("Balance request received");
                } else {
                    JSONArray data = new JSONArray();
                    double total = 0;
                    for (JSONObject d : ofUser(deposits, "uniqueId", q.get("uniqueId"), "date_time")) {
                        if (d.getString("status").equals(q.get("status"))) {
                            data.put(d);
                            total += d.getDouble("amount");
                        }
                    }
                    return new JSONObject().put("status", "success").put("totalAmount", total).put("data", data);
                }
            case "Add_and_get_user_feedback.php":
                if (q.containsKey("title")) {
                    complaints.add(new JSONObject().put("id", nextId++).put("uniqid", q.get("uniqid")).put("datetime", now())
                            .put("title", q.get("title")).put("description", q.get("description")).put("feedback", JSONObject.NULL));
                    return success("Complaint received");
                } else {
                    return new JSONObject().put("status", "fetched").put("data", new JSONArray(ofUser(complaints, "uniqid", q.get("uniqid"), "datetime")));
                }
            case "get_internet_packs.php":
                return new JSONArray(packs);
            case "Add_Recharge.php":
                return addSale("Recharge", q);
            case "Add_Payment.php":
                return addSale("Payment", q);
            case "Add_Internet_Pack.php":
                return addSale("Internet", q);
            case "User_All_Blancel_Calculate.php":
                return report(q.get("unic_id"));
            case "Get_user_all_data_api.php":
                return new JSONObject().put("status", "success").put("data", new JSONArray(ofUser(sales, "uniqueId", q.get("unique_id"), "created_at")));
            case "firebase.php":
                notifications.add(q.get("title") + ": " + q.get("body"));
                return success("Notification sent");
            default:
                return null;
        }
    }

    private static JSONObject addSale(String kind, Map<String, String> q) throws JSONException {
        JSONObject u = user(q.get("unique_id"));
        if (u == null) {
            return error("User not found");
        }
        if (!u.getString("status").equals("active")) {
            return error("Your account is not active");
        }
        JSONObject sale = sale(kind, u, q.get("phone"), q.get("amount"), q.get("operator"), now());
        if (sale.getDouble("ONLY_TK") > balance(u.getString("unique_id"))) {
            return error("Insufficient Balance");
        }
        sales.add(sale.put("status", "pending").put("tnxId", JSONObject.NULL).put("paidBy", JSONObject.NULL).put("note", JSONObject.NULL));
        return success(kind + " request received");
    }

    /** final_balance is the paid deposits less the sales not cancelled; the totals count those sales. */
    private static JSONObject report(String uniqueId) throws JSONException {
        double[] totals = new double[3];
        double[] days = new double[8];
        int count = 0;
        for (JSONObject s : liveSales(uniqueId)) {
            double amount = s.getDouble("ONLY_TK");
            totals[List.of("Payment", "Internet", "Recharge").indexOf(s.getString("ITEM_TYPE"))] += amount;
            count++;
            long ago = ChronoUnit.DAYS.between(LocalDateTime.parse(s.getString("created_at"), TIME).toLocalDate(), LocalDate.now());
            if (ago >= 0 && ago < 8) {
                days[(int) ago] += amount;
            }
        }
        double sum = totals[0] + totals[1] + totals[2];
        JSONObject daily = new JSONObject().put("Today", days[0]);
        for (int i = 1; i < 8; i++) {
            daily.put(i + " day ago", days[i]);
        }
        return new JSONObject().put("status", "success").put("final_balance", balance(uniqueId))
                .put("total_payment", totals[0]).put("total_internet", totals[1]).put("total_recharge", totals[2])
                .put("total_sales_amount", sum).put("total_sales_count", count)
                .put("average_sales_amount", count == 0 ? 0 : sum / count).put("daily_breakdown", daily);
    }

    private static double balance(String uniqueId) throws JSONException {
        double balance = 0;
        for (JSONObject d : deposits) {
            if (d.getString("uniqueId").equals(uniqueId) && d.getString("status").equals("paid")) {
                balance += d.getDouble("amount");
            }
        }
        for (JSONObject s : liveSales(uniqueId)) {
            balance -= s.getDouble("ONLY_TK");
        }
        return balance;
    }

    private static JSONObject deposit(JSONObject u, String type, String phone, String amount, String status, String time)
            throws JSONException {
        return new JSONObject().put("id", nextId++).put("name", u.getString("name")).put("uniqueId", u.getString("unique_id"))
                .put("payment_type", type).put("phone_number", phone).put("amount", Double.parseDouble(amount))
                .put("note", JSONObject.NULL).put("date_time", time).put("status", status);
    }

    /** A pack's amount is "NAME - PRICE৳": its price is what ONLY_TK holds. */
    private static JSONObject sale(String kind, JSONObject u, String phone, String amount, String operator, String time)
            throws JSONException {
        String taka = amount.substring(amount.lastIndexOf('-') + 1).replace("৳", "").trim();
        return new JSONObject().put("id", nextId++).put("name", u.getString("name")).put("uniqueId", u.getString("unique_id"))
                .put("deviceId", u.getString("device_id")).put("phoneNumber", phone).put("amount", amount)
                .put("ONLY_TK", Double.parseDouble(taka)).put("operator", operator).put("created_at", time).put("ITEM_TYPE", kind);
    }

    /** The user's records, newest first. */
    private static List<JSONObject> ofUser(List<JSONObject> list, String idKey, String uniqueId, String timeKey) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : list) {
            if (o.optString(idKey).equals(uniqueId)) {
                mine.add(o);
            }
        }
        mine.sort(Comparator.comparing((JSONObject o) -> o.optString(timeKey)).reversed());
        return mine;
    }

    /** The user's sales that count against the balance: all but the cancelled ones. */
    private static List<JSONObject> liveSales(String uniqueId) throws JSONException {
        List<JSONObject> live = new ArrayList<>();
        for (JSONObject s : ofUser(sales, "uniqueId", uniqueId, "created_at")) {
            if (!s.getString("status").equals("cancel")) {
                live.add(s);
            }
        }
        return live;
    }

    private static JSONObject user(String uniqueId) throws JSONException {
        for (JSONObject u : users) {
            if (u.getString("unique_id").equals(uniqueId)) {
                return u;
            }
        }
        return null;
    }

    private static Object orNull(String value) {
        return value.equals("-") ? JSONObject.NULL : value;
    }

    private static String now() {
        return TIME.format(LocalDateTime.now());
    }

    private static JSONObject success(String message) throws JSONException {
        return new JSONObject().put("status", "success").put("message", message);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "error").put("message", message);
    }
}
