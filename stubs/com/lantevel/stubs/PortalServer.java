package com.lantevel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the connector portal (shared/PORTAL-API.md), which can't be had here: a small HTTP
 * server on the JDK's com.sun.net.httpserver that keeps its state in memory, seeded from
 * portal-seed.json, and computes each answer from that state and the request. Run it alone with
 * main (port 8089, or the first argument) or start and stop it in-process on a free port.
 */
public final class PortalServer {

    private static final Logger LOG = Logger.getLogger("PortalServer");
    private static final String PAN = "[A-Z]{5}[0-9]{4}[A-Z]";

    private final HttpServer server;
    private final JSONObject db;
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 9000;

    private PortalServer(int port) throws IOException, JSONException {
        try (InputStream in = PortalServer.class.getResourceAsStream("/portal-seed.json")) {
            db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PortalServer start(int port) throws IOException, JSONException {
        return new PortalServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        PortalServer portal = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in portal at " + portal.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String route = ex.getRequestURI().getPath();
            if (route.startsWith("/dist/img/")) {
                png(ex, route);
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String call = q.get("path") + "." + q.get("method");
            JSONObject body = "POST".equals(ex.getRequestMethod())
                    ? new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : new JSONObject();
            if (call.equals("dsa.login")) {
                send(ex, 200, login(body));
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            JSONObject user = auth == null ? null : sessions.get(auth.replaceFirst("^Bearer ", ""));
            if (user == null) {
                send(ex, 401, fail("Unauthorized"));
                return;
            }
            JSONObject answer = answer(call, q, body, user);
            send(ex, answer == null ? 404 : 200, answer == null ? fail("Unknown call " + call) : answer);
        } catch (Exception e) {
            send(ex, 400, fail(String.valueOf(e.getMessage())));
        }
    }

    private synchronized JSONObject answer(String call, Map<String, String> q, JSONObject body, JSONObject user) throws JSONException {
        switch (call) {
            case "dsa.view":
                return ok(user.getJSONObject("profile"));
            case "coupon.history":
                return ok(user.getJSONArray("coupons"));
            case "banners.categories":
                return ok(idAnd(db.getJSONArray("banner_categories"), "name"));
            case "banners.list": {
                JSONObject c = byKey(db.getJSONArray("banner_categories"), "id", q.get("category_id"));
                return c == null ? fail("Category not found") : ok(c.getJSONArray("banners"));
            }
            case "order.view": {
                JSONObject invoice = byKey(user.getJSONArray("invoices"), "id", q.get("id"));
                return invoice == null ? fail("Invoice not found") : ok(invoice);
            }
            case "cibil.fetch":
                return cibilFetch(body, user);
            case "cibil.list":
                return ok(user.getJSONArray("cibil_reports"));
            case "hm.api_order_history":
            case "hm.api_action_required": {
                boolean actionOnly = call.endsWith("action_required");
                JSONArray list = new JSONArray();
                JSONArray orders = user.getJSONArray("tax_orders");
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject o = orders.getJSONObject(i);
                    // Lead status 7 is "Document Required": the connector has to act on it.
                    if (!actionOnly || o.getString("lead_status").equals("7")) list.put(o);
                }
                return ok(list);
            }
            case "pps.api_categories":
                return ok(db.getJSONArray("pps_categories"));
            case "pps.api_list": {
                String status = q.getOrDefault("status", "");
                JSONArray list = new JSONArray();
                JSONArray leads = user.getJSONArray("pps_leads");
                for (int i = 0; i < leads.length(); i++) {
                    JSONObject l = leads.getJSONObject(i);
                    if (status.isEmpty() || l.getString("status").equalsIgnoreCase(status)) list.put(l);
                }
                return ok(list).put("categories", idAnd(db.getJSONArray("pps_categories"), "title"));
            }
            case "pps.get_product_detail": {
                JSONObject p = product(q.get("id"));
                if (p == null) return new JSONObject().put("status", "error").put("message", "Product not found");
                return new JSONObject().put("status", "success").put("misc", new JSONObject().put("commission", p.getString("commission")))
                        .put("product_details", new JSONObject().put("attribute", p.getJSONArray("attribute")));
            }
            case "pps.validate_mobile":
                return validateMobile(q);
            case "pps.verify_otp": {
                String sent = otps.get(q.getOrDefault("mobile_no", ""));
                if (sent == null || !sent.equals(q.get("otp"))) return error("Invalid OTP");
                otps.remove(q.get("mobile_no"));
                return new JSONObject().put("status", "success");
            }
            case "pps.add_customer": {
                String id = "C-" + (++nextId);
                db.getJSONArray("customers").put(new JSONObject().put("customer_id", id)
                        .put("mobile", body.optString("mobile_no")).put("pan", body.optString("pan"))
                        .put("name", fullName(body))
                        .put("email", body.optString("email")).put("dob", body.optString("dob"))
                        .put("gender", body.optString("gender")).put("monthly_salary", body.optString("monthly_salary"))
                        .put("itr_amount", body.optString("itr_amount")).put("category", body.optString("category")));
                return new JSONObject().put("status", "success").put("customer_id", id);
            }
            case "pps.apply":
                return apply(q, user);
            default:
                return null;
        }
    }

    private JSONObject login(JSONObject body) throws JSONException {
        JSONArray users = db.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("email").equalsIgnoreCase(body.optString("email"))
                    && u.getString("password").equals(body.optString("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, u);
                return ok(new JSONObject().put("api_token", token));
            }
        }
        return fail("Invalid email or password");
    }

    private JSONObject cibilFetch(JSONObject body, JSONObject user) throws JSONException {
        String name = body.optString("name").trim();
        String pan = body.optString("pan").trim().toUpperCase(Locale.ROOT);
        String mobile = body.optString("mobile").trim();
        JSONObject errors = new JSONObject();
        if (name.isEmpty()) errors.put("name", "Name is required");
        if (!pan.matches(PAN)) errors.put("pan", "PAN is not valid");
        if (!mobile.matches("[6-9][0-9]{9}")) errors.put("mobile", "Mobile number is not valid");
        if (errors.length() > 0) return fail("Please correct the highlighted fields").put("errors", errors);

        // The stand-in bureau: a score from 300 to 900 that stays the same for a PAN.
        int score = 300 + Math.floorMod(pan.hashCode(), 601);
        int id = ++nextId;
        JSONObject report = new JSONObject().put("id", id).put("name", name).put("pan", pan).put("mobile", mobile)
                .put("type", body.optString("type", "CIBIL")).put("score", String.valueOf(score))
                .put("date_time", now())
                .put("status", "Success").put("download_url", "{base}/reports/" + id + ".pdf");
        JSONArray reports = user.getJSONArray("cibil_reports");
        JSONArray newestFirst = new JSONArray().put(report);
        for (int i = 0; i < reports.length(); i++) newestFirst.put(reports.get(i));
        user.put("cibil_reports", newestFirst);
        return ok(report);
    }

    private JSONObject validateMobile(Map<String, String> q) throws JSONException {
        String mobile = q.getOrDefault("mobile_no", "");
        String pan = q.getOrDefault("pan", "").toUpperCase(Locale.ROOT);
        if (!mobile.matches("[6-9][0-9]{9}")) return error("Enter a valid mobile number");
        if (!pan.matches(PAN)) return error("Enter a valid PAN");
        JSONObject known = byKey(db.getJSONArray("customers"), "mobile", mobile);
        if (known != null) {
            if (!known.getString("pan").equals(pan)) return error("This mobile number is registered with another PAN");
            return new JSONObject().put("status", "success").put("customer_id", known.getString("customer_id"));
        }
        String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        otps.put(mobile, otp);
        LOG.info("OTP for " + mobile + ": " + otp);
        return new JSONObject().put("status", "success").put("message", "OTP sent");
    }

    private JSONObject apply(Map<String, String> q, JSONObject user) throws JSONException {
        JSONObject product = product(q.get("product_id"));
        if (product == null) return error("Product not found");
        JSONObject category = byKey(db.getJSONArray("pps_categories"), "id", q.get("category_id"));
        String customerId = q.getOrDefault("customer_id", "");
        JSONObject customer = customerId.isEmpty() ? null : byKey(db.getJSONArray("customers"), "customer_id", customerId);
        if (customer == null) {
            customer = new JSONObject().put("mobile", q.get("mobile_no")).put("pan", q.get("pan"));
        }
        String code = "PPS-" + (++nextId);
        String stamp = now();
        JSONObject profile = user.getJSONObject("profile");
        JSONObject connector = new JSONObject().put("id", profile.optString("connector_id"))
                .put("name", fullName(profile))
                .put("mobile", profile.optString("mobile"));
        JSONObject lead = new JSONObject().put("lead_code", code).put("status", "Apply")
                .put("product_title", product.getString("title"))
                .put("category_title", category == null ? "" : category.getString("title"))
                .put("campaign_url", "{base}/apply/" + code).put("date_time", stamp)
                .put("required_amount", q.getOrDefault("required_amount", "0")).put("connector", connector)
                .put("customer", customer).put("customer_name", customer.optString("name", "-"))
                .put("timelines", new JSONArray().put(new JSONObject().put("status", "Apply").put("created_at", stamp)));
        user.getJSONArray("pps_leads").put(lead);
        return new JSONObject().put("status", "success").put("res", new JSONObject().put("data",
                new JSONObject().put("lead_code", code).put("campaign_url", lead.getString("campaign_url"))));
    }

    private JSONObject product(String id) throws JSONException {
        JSONArray cats = db.getJSONArray("pps_categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONObject p = byKey(cats.getJSONObject(i).getJSONArray("products"), "id", id);
            if (p != null) return p;
        }
        return null;
    }

    /** Each entry's id and the one other field that a list screen shows. */
    private static JSONArray idAnd(JSONArray all, String field) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            list.put(new JSONObject().put("id", o.getInt("id")).put(field, o.getString(field)));
        }
        return list;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A person's name from the first_name and last_name that a customer form and a profile both hold. */
    private static String fullName(JSONObject person) {
        return (person.optString("first_name") + " " + person.optString("last_name")).trim();
    }

    private static JSONObject byKey(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (o.optString(key).equals(value)) return o;
        }
        return null;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("status", true).put("data", data);
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("status", false).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "error").put("message", message);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** A small solid PNG for each review emoji or banner, its colour taken from the file name. */
    private static void png(HttpExchange ex, String route) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (route.hashCode() & 0xBFBFBF);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.size());
        try (OutputStream body = ex.getResponseBody()) {
            body.write(out.toByteArray());
        }
    }

    private static void send(HttpExchange ex, int code, JSONObject answer) throws IOException {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        byte[] bytes = answer.toString().replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(bytes);
        }
    }
}
