// Stand-in for the salon web service (SOAP 1.1 at /service, pictures at /img/) and for the payment
// service (/payment/), on 127.0.0.1:18765; data in memory, seeded from seed.json beside this file.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceStandIn {
    static final String IMG = "http://127.0.0.1:18765/img/";
    static final Pattern METHOD = Pattern.compile("Body[^>]*>\\s*<(?:[\\w.-]+:)?(\\w+)");
    static final Pattern PROP = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

    /** Gives the payment status code of a checkout; only tests set one that answers paid. */
    public interface PaymentCheck {
        String code(String checkoutId, String amount);
    }

    public static final PaymentCheck UNPAID = (id, amount) -> "100.396.101";
    /** Consulted by /payment/status; reset() sets it back to UNPAID. */
    public static PaymentCheck payment = UNPAID;

    private static ServiceStandIn instance;
    private HttpServer server;
    /** The tables of seed.json, changed by the calls: users, bookings, services, details, ... */
    public JSONObject data;
    private final Map<String, String> checkouts = new HashMap<>();

    public static synchronized ServiceStandIn start() throws IOException {
        if (instance == null) {
            ServiceStandIn s = new ServiceStandIn();
            s.reset();
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
            s.server.createContext("/", s::handle);
            s.server.start();
            instance = s;
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) instance.server.stop(0);
        instance = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    public synchronized void reset() {
        try (InputStream in = ServiceStandIn.class.getResourceAsStream("seed.json")) {
            data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (String t : new String[]{"bookings", "offers"})
                for (JSONObject r : rows(t))
                    for (String k : new String[]{"date", "start", "end", "bookEnd"})
                        if (r.has(k)) r.put(k, LocalDate.now().plusDays(r.getInt(k)).toString());
            for (JSONObject r : rows("notifications")) r.put("date", now(r.getInt("date")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        checkouts.clear();
        payment = UNPAID;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json";
        int status = 200;
        byte[] out;
        try {
            if (path.startsWith("/img/")) {
                type = "image/png";
                out = png(path.hashCode());
            } else if (path.startsWith("/payment/")) {
                out = pay(path, query(ex.getRequestURI().getRawQuery())).getBytes("UTF-8");
            } else {
                type = "text/xml; charset=utf-8";
                String body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                Matcher m = METHOD.matcher(body);
                String method = m.find() ? m.group(1) : "";
                Map<String, String> p = new HashMap<>();
                for (Matcher pm = PROP.matcher(body.substring(m.end())); pm.find(); )
                    p.put(pm.group(1), unescape(pm.group(2)));
                String reply;
                try {
                    String r = call(method, p);
                    reply = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + escape(r)
                            + "</" + method + "Result></" + method + "Response>";
                } catch (Exception e) {
                    status = 500;
                    reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                            + "</faultstring></soap:Fault>";
                }
                out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                        + "<soap:Body>" + reply + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
            }
        } catch (Exception e) {
            status = 400;
            out = String.valueOf(e).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private synchronized String pay(String path, Map<String, String> q) throws Exception {
        if (path.equals("/payment/checkouts")) {
            String id = Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
            checkouts.put(id, q.get("amount"));
            return new JSONObject().put("id", id).toString();
        }
        String id = q.get("Id");
        String code = checkouts.containsKey(id) ? payment.code(id, checkouts.get(id)) : "200.300.404";
        return new JSONObject().put("result", obj("code", code)).toString();
    }

    synchronized String call(String method, Map<String, String> p) throws Exception {
        JSONObject q = p.containsKey("json_params") ? new JSONArray(p.get("json_params")).optJSONObject(0) : null;
        if (q == null) q = new JSONObject();
        JSONArray res = new JSONArray();
        String today = LocalDate.now().toString();
        JSONObject u = find("users", q.optInt("u_id", -1)), b = find("businesses", q.optInt("business_id", -1));
        switch (method) {
            case "User_Login": {
                u = user(q.optString("u_mobilenumber"));
                if (u == null || !u.getString("u_password").equals(q.optString("u_password"))
                        || !u.getString("u_type").equals(q.optString("u_type")))
                    return arr(obj("u_id", "-1", "error_msg", "Wrong_mobile_number_or_password"));
                return arr(login(u));
            }
            case "User_Insert_Client": {
                if (user(q.optString("u_mobilenumber")) != null)
                    return arr(obj("u_id", "-1", "error_msg", "Mobile_number_already_exists"));
                if (find("areas", q.optInt("u_area_id", -1)) == null)
                    return arr(obj("u_id", "-1", "error_msg", "Please_enter_area"));
                u = obj("id", nextId("users"), "u_type", "client", "u_reset_password", 0);
                data.getJSONArray("users").put(copyUser(q, u));
                return arr(login(u));
            }
            case "User_Update_Client": {
                JSONObject other = user(q.optString("u_mobilenumber"));
                if (u == null) return err("User_not_found");
                if (other != null && other != u) return err("Mobile_number_already_exists");
                if (find("areas", q.optInt("u_area_id", -1)) == null) return err("Please_enter_area");
                copyUser(q, u);
                return err("true");
            }
            case "User_ForgetPassword": {
                u = user(q.optString("u_mobilenumber"));
                if (u == null || !u.getString("u_email").equalsIgnoreCase(q.optString("u_email"))
                        || !u.getString("u_type").equals(q.optString("u_type")))
                    return err("Mobile_number_and_email_do_not_match");
                u.put("u_password", String.valueOf(100000 + new Random().nextInt(900000))).put("u_reset_password", 1);
                return err("true");
            }
            case "User_ChangePassword": {
                if (u == null) return err("User_not_found");
                if (q.has("u_mobilenumber")) {
                    JSONObject other = user(q.getString("u_mobilenumber"));
                    if (other != null && other != u) return err("Mobile_number_already_exists");
                    u.put("u_mobilenumber", q.getString("u_mobilenumber"));
                }
                if (q.has("u_password")) u.put("u_password", q.getString("u_password"));
                u.put("u_reset_password", 0);
                return err("true");
            }
            case "User_Login_Log":
            case "User_Device_Insert":
                data.getJSONArray(method.equals("User_Login_Log") ? "logins" : "devices").put(q);
                return err("true");
            case "Countries_Get":
                for (JSONObject c : rows("countries")) res.put(obj("c_id", c.get("id"), "c_name", c.get("name")));
                return res.toString();
            case "Area_Get":
                for (JSONObject a : rows("areas"))
                    if (String.valueOf(a.get("country")).equals(p.get("Country_id")))
                        res.put(obj("a_id", a.get("id"), "a_name", a.get("name")));
                return res.toString();
            case "LadyCare_Menu":
            case "Categories_GetFromCurrentOffers": {
                boolean offers = method.startsWith("Categories");
                for (JSONObject c : rows("categories"))
                    for (JSONObject s : rows("services"))
                        if (s.getInt("cat") == c.getInt("id") && biz(s).getInt("area") == q.optInt("area_id")
                                && (!offers || running(s, null) != null)) {
                            res.put(offers ? obj("category_id", c.get("id"), "category_name", c.get("name"), "icon_full_path",
                                    img(c, "icon"), "sc_lastupdate", c.get("updated"))
                                    : obj("sc_id", c.get("id"), "sc_name", c.get("name"), "full_icon_path", img(c, "icon"),
                                    "sc_lastupdate", c.get("updated")));
                            break;
                        }
                return res.toString();
            }
            case "Booking_count": {
                int n = 0;
                for (JSONObject k : rows("bookings"))
                    if (k.getInt("user") == q.optInt("client_id") && k.getInt("state") <= 1 && k.getString("date").compareTo(today) >= 0)
                        n++;
                return arr(obj("booking_count", n));
            }
            case "ServiceProviders_Get":
                for (JSONObject x : rows("businesses"))
                    for (JSONObject s : rows("services"))
                        if (s.getInt("business") == x.getInt("id") && s.getInt("cat") == q.optInt("Category_id")
                                && x.getInt("area") == q.optInt("area_id")) {
                            res.put(obj("b_id", x.get("id"), "b_name", x.get("name"), "cover_image", img(x, "cover"),
                                    "full_profile_path", img(x, "profile"), "b_rate", x.get("rate"),
                                    "b_salonservice", x.get("salon"), "b_homeservice", x.get("home")));
                            break;
                        }
                return res.toString();
            case "Business_GetGallery_ForClient":
                if (b == null) b = find("businesses", q.optInt("Business_id", -1));
                for (int i = 0; b != null && i < b.getJSONArray("gallery").length(); i++) {
                    String g = b.getJSONArray("gallery").getString(i);
                    res.put(obj("full_image_path", IMG + g + ".png", "bg_selected", g.equals(b.getString("bg")) ? 1 : 0));
                }
                return res.toString();
            case "Business_GetInfo":
                if (b == null) return "[]";
                return arr(obj("b_about", b.get("about"), "b_website", b.get("website"), "b_lat", b.get("lat"), "b_long", b.get("long")));
            case "Business_GetActiveWorkHours":
                for (int d = 0; b != null && d < 7; d++) {
                    DayOfWeek w = DayOfWeek.SUNDAY.plus(d);
                    if (!closed(b, w))
                        res.put(obj("wd_name_en", w.getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                                "wd_name_ar", w.getDisplayName(TextStyle.FULL, new Locale("ar")),
                                "bwh_starttime", b.get("open"), "bwh_endtime", b.get("close")));
                }
                return res.toString();
            case "Business_GetCategoriesWithServices":
                for (JSONObject c : rows("categories")) {
                    JSONArray list = new JSONArray();
                    for (JSONObject s : rows("services"))
                        if (b != null && s.getInt("business") == b.getInt("id") && s.getInt("cat") == c.getInt("id"))
                            list.put(obj("service_id", s.get("id"), "service_name", s.get("name"), "service_price", price(s),
                                    "duration_name", s.get("dur"), "service_price_before_fees", n(fees(s.getDouble("price")))));
                    if (list.length() > 0) res.put(obj("sc_id", c.get("id"), "sc_name", c.get("name"), "0", list));
                }
                return res.toString();
            case "Services_GetFromCurrentOffers":
                for (JSONObject o : rows("offers"))
                    for (JSONObject d : rows("details")) {
                        JSONObject s = find("services", d.getInt("service")), x = biz(s);
                        if (d.getInt("offer") == o.getInt("id") && running(s, o) != null && s.getInt("cat") == q.optInt("category_id")
                                && x.getInt("area") == q.optInt("area_id")) {
                            res.put(obj("offer_id", o.get("id"), "business_id", x.get("id"), "offer_name", o.get("name"),
                                    "business_name", x.get("name"), "offer_image_path", img(o, "image"),
                                    "business_profileimage_path", img(x, "profile"), "new_price", price(d),
                                    "c_currency", currency(x), "service_name", s.get("name")));
                            break;
                        }
                    }
                return res.toString();
            case "Offers_GetMaster": {
                JSONObject o = find("offers", q.optInt("master_offer_id", -1));
                if (o == null) return "[]";
                b = find("businesses", o.getInt("business"));
                return arr(obj("business_profileimage_path", img(b, "profile"), "business_name", b.get("name"), "business_id",
                        b.get("id"), "b_salonservice", b.get("salon"), "b_homeservice", b.get("home"), "b_rate", b.get("rate"),
                        "so_enddate", o.get("end"), "so_booking_enddate", o.get("bookEnd"), "offer_image_path", img(o, "image"),
                        "business_area", b.get("area")));
            }
            case "Offers_GetDetails":
                for (JSONObject c : rows("categories")) {
                    JSONArray list = new JSONArray();
                    for (JSONObject d : rows("details")) {
                        JSONObject s = find("services", d.getInt("service"));
                        if (d.getInt("offer") == q.optInt("master_offer_id") && s.getInt("cat") == c.getInt("id"))
                            list.put(obj("sod_id", d.get("id"), "service_id", s.get("id"), "service_name", s.get("name"),
                                    "old_price", price(s), "new_price", price(d), "service_duration", s.get("dur"),
                                    "c_currency", currency(biz(s)), "new_price_before_fees", n(fees(d.getDouble("price"))),
                                    "old_price_before_fees", n(fees(s.getDouble("price")))));
                    }
                    if (list.length() > 0) res.put(obj("category_id", c.get("id"), "category_name", c.get("name"), "0", list));
                }
                return res.toString();
            case "Business_Get_Other_Special_Offer":
                for (JSONObject o : rows("offers"))
                    if (b != null && o.getInt("business") == b.getInt("id") && o.getInt("id") != q.optInt("master_offer_id")
                            && today.compareTo(o.getString("start")) >= 0 && today.compareTo(o.getString("end")) <= 0)
                        res.put(obj("offer_id", o.get("id"), "offer_name", o.get("name"), "offer_image", img(o, "image")));
                return res.toString();
            case "Booking_get_payment_settings": {
                double total = q.optDouble("booking_total", 0);
                if (b == null || total < b.getDouble("min"))
                    return err("Total_must_be_more_than_or_equal_" + (b == null ? "0" : n(b.getDouble("min"))));
                return arr(obj("error_msg", "true", "booking_deposit", Math.round(total * b.getDouble("deposit")) / 100.0,
                        "booking_travel_fees", b.getInt("home") == 1 ? b.getDouble("travel") : 0));
            }
            case "Business_Services_Prices_Refresh": {
                JSONArray items = new JSONArray(p.get("Services_json"));
                for (int i = 0; i < items.length(); i++) {
                    JSONObject it = items.getJSONObject(i), s = find("services", it.optInt("service_id", -1));
                    JSONObject d = find("details", it.optInt("offer_details_id", -1));
                    double np = d == null ? 0 : d.getDouble("price");
                    if (s != null)
                        res.put(obj("service_id", s.get("id"), "offer_details_id", it.optInt("offer_details_id", -1),
                                "service_old_price", price(s), "service_new_price", n(np),
                                "service_old_price_before_fees", n(fees(s.getDouble("price"))), "service_new_price_before_fees", n(fees(np))));
                }
                return res.toString();
            }
            case "Booking_Insert":
                return book(q);
            case "Booking_Today":
            case "Booking_Later":
            case "Booking_History": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject k : rows("bookings")) {
                    String d = k.getString("date");
                    int st = k.getInt("state");
                    if (k.getInt("user") == q.optInt("client_id") && (method.equals("Booking_History")
                            ? st >= 2 && !date(q.getString("f_date")).isAfter(LocalDate.parse(d))
                              && !date(q.getString("t_date")).isBefore(LocalDate.parse(d))
                            : st <= 1 && Integer.signum(d.compareTo(today)) == (method.equals("Booking_Today") ? 0 : 1)))
                        list.add(k);
                }
                list.sort((x, y) -> (x.optString("date") + x.optString("time")).compareTo(y.optString("date") + y.optString("time")));
                for (JSONObject k : list) {
                    JSONObject x = find("businesses", k.getInt("business"));
                    String at = k.getString("date") + " " + k.getString("time");
                    res.put(obj("bm_id", k.get("id"), "business_id", x.get("id"), "business_name", x.get("name"),
                            "business_profileimage_path", img(x, "profile"), "bm_total", n(k.getDouble("total")),
                            "booking_date", k.get("date"), "booking_time", k.get("time"), "bm_state", k.get("state"),
                            "booking_type", k.get("type"), "bm_rate", k.optInt("rate"), "bm_ended_date", k.optString("ended", at),
                            "bm_cancelled_date", k.optString("cancelled", at), "bm_confirmed_date", k.optString("confirmed", at),
                            "b_salonservice", x.get("salon"), "b_homeservice", x.get("home"), "b_area_id", x.get("area")));
                }
                return res.toString();
            }
            case "BookingDetails_Get": {
                JSONObject k = find("bookings", q.optInt("booking_master_id", -1));
                for (int i = 0; k != null && i < k.getJSONArray("services").length(); i++) {
                    JSONObject it = k.getJSONArray("services").getJSONObject(i), s = find("services", it.getInt("service"));
                    res.put(obj("service_id", s.get("id"), "service_name", s.get("name"), "therapist_mobilenumber",
                            k.optString("therapist_mobile"), "service_duration_name", s.get("dur"), "therapist_name",
                            k.optString("therapist"), "service_price", price(it), "travel_fees", n(k.getDouble("travel")),
                            "total_remain", n(k.getDouble("total") - k.getDouble("deposit"))));
                }
                return res.toString();
            }
            case "Booking_Cancel": {
                JSONObject k = find("bookings", q.optInt("bm_id", -1));
                if (k == null || k.getInt("user") != q.optInt("user_id") || k.getInt("state") != 0)
                    return err("Booking_cannot_be_cancelled");
                k.put("state", 3).put("cancelled", now(0));
                return err("true");
            }
            case "Booking_Confirm": {
                JSONObject k = find("bookings", q.optInt("bm_id", -1));
                String code = "true";
                if (k == null || k.getInt("user") != q.optInt("user_id") || k.getInt("state") < 2 || k.getInt("state") == 3)
                    code = "Booking_not_ended";
                else if (k.getInt("state") == 5)
                    code = "This_booking_already_confirmed_" + k.getInt("rate");
                else
                    k.put("state", 5).put("rate", q.optInt("bm_rate")).put("review", q.optString("bm_review")).put("confirmed", now(0));
                JSONObject objj = obj("bm_rate", k == null ? 0 : k.optInt("rate"), "noti_id", q.opt("noti_id"));
                return arr(obj("error_msg", code, "objj", new JSONArray().put(objj).toString()));
            }
            case "Client_GetBookingRemain": {
                JSONObject k = find("bookings", Integer.parseInt(p.get("bm_id_v").trim()));
                if (k == null) return "[]";
                return arr(obj("bm_remain_aft_deposit", Math.round(k.getDouble("total") - k.getDouble("deposit"))));
            }
            case "Notifications_ByUser":
                for (JSONObject nt : rows("notifications")) {
                    if (nt.getInt("user") != q.optInt("user_id") || (q.optInt("sent_old") != 1 && nt.getInt("sent") == 1)) continue;
                    JSONObject k = find("bookings", nt.optInt("booking", -1)), o = find("offers", nt.optInt("offer", -1));
                    JSONObject x = find("businesses", (k != null ? k : o).getInt("business"));
                    JSONObject d = obj("booking_state", k != null ? nt.get("state") : "0", "business_name", x.get("name"),
                            "business_profileimage_fullpath", img(x, "profile"));
                    if (k != null) d.put("booking_master_id", k.get("id"));
                    else d.put("offer_master_id", o.get("id")).put("offer_name", o.get("name")).put("offer_image_fullpath", img(o, "image"));
                    res.put(obj("nh_insertdate", nt.get("date"), "nh_sent", nt.get("sent"), "nh_data", new JSONArray().put(d).toString()));
                    nt.put("sent", 1);
                }
                return res.toString();
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    private String book(JSONObject q) throws Exception {
        JSONObject b = find("businesses", q.optInt("bm_business_id", -1)), u = find("users", q.optInt("b_user_id", -1));
        if (u == null) return err("User_not_found");
        if (b == null) return err("Service_not_available");
        LocalDate date = date(q.getString("bm_date"));
        String time = q.optString("bm_time");
        if (date.isBefore(LocalDate.now())) return err("Booking_date_is_past");
        if (time.compareTo(b.getString("open")) < 0 || time.compareTo(b.getString("close")) >= 0
                || closed(b, date.getDayOfWeek()))
            return err("Booking_time_outside_work_hours");
        JSONArray items = new JSONArray(q.get("Services_json").toString()), booked = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i), s = find("services", it.optInt("service_id", -1));
            if (s == null || s.getInt("business") != b.getInt("id")) return err("Service_not_available");
            double price = s.getDouble("price");
            if (it.optInt("offer_details_id", -1) == -1) {
                if (Math.abs(it.optDouble("service_price", -1) - price) > 0.001) return err("Service_price_changed");
            } else {
                JSONObject d = find("details", it.getInt("offer_details_id"));
                JSONObject o = d == null || d.getInt("service") != s.getInt("id") ? null : running(s, find("offers", d.getInt("offer")));
                if (o == null || date.toString().compareTo(o.getString("bookEnd")) > 0) return err("Offer_ended");
                price = d.getDouble("price");
                if (Math.abs(it.optDouble("offer_new_price", -1) - price) > 0.001) return err("Service_price_changed_in_offer");
            }
            booked.put(obj("service", s.get("id"), "price", price));
        }
        data.getJSONArray("bookings").put(obj("id", nextId("bookings"), "user", u.get("id"), "business", b.get("id"),
                "date", date.toString(), "time", time, "type", q.optString("bm_type", "salon"), "state", 0,
                "total", q.optDouble("bm_total", 0), "deposit", q.optDouble("bm_deposit", 0),
                "travel", q.optDouble("bm_travel_fees_value", 0), "address", q.optString("bm_useraddress"),
                "location", q.optString("bm_useraddress_location"), "request", q.optString("bm_special_request"),
                "services", booked));
        return err("true");
    }

    /** The running offer o (any running offer of service s when o is null) that holds s, else null. */
    private JSONObject running(JSONObject s, JSONObject o) throws Exception {
        String today = LocalDate.now().toString();
        for (JSONObject d : rows("details")) {
            JSONObject x = find("offers", d.getInt("offer"));
            if (d.getInt("service") == s.getInt("id") && (o == null || x == o)
                    && today.compareTo(x.getString("start")) >= 0 && today.compareTo(x.getString("end")) <= 0)
                return x;
        }
        return null;
    }

    private static boolean closed(JSONObject b, DayOfWeek day) throws Exception {
        JSONArray off = b.getJSONArray("off");
        for (int i = 0; i < off.length(); i++) if (off.getInt(i) == day.getValue()) return true;
        return false;
    }

    public synchronized JSONObject find(String table, int id) {
        for (JSONObject r : rows(table)) if (r.optInt("id") == id) return r;
        return null;
    }

    private List<JSONObject> rows(String table) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = data.optJSONArray(table);
        for (int i = 0; a != null && i < a.length(); i++) list.add(a.optJSONObject(i));
        return list;
    }

    private int nextId(String table) {
        int max = 0;
        for (JSONObject r : rows(table)) max = Math.max(max, r.optInt("id"));
        return max + 1;
    }

    private JSONObject user(String mobile) {
        for (JSONObject u : rows("users")) if (u.optString("u_mobilenumber").equals(mobile)) return u;
        return null;
    }

    private static JSONObject copyUser(JSONObject from, JSONObject to) throws Exception {
        for (String f : new String[]{"u_firstname", "u_lastname", "u_area_id", "u_mobilenumber", "u_password", "u_email"})
            if (from.has(f)) to.put(f, from.get(f));
        return to;
    }

    private JSONObject login(JSONObject u) throws Exception {
        JSONObject r = new JSONObject(u, new String[]{"u_firstname", "u_lastname", "u_area_id", "u_mobilenumber", "u_email",
                "u_reset_password"});
        return r.put("u_id", u.get("id")).put("u_country_id", find("areas", u.getInt("u_area_id")).get("country"));
    }

    private JSONObject biz(JSONObject service) throws Exception {
        return find("businesses", service.getInt("business"));
    }

    private String currency(JSONObject business) throws Exception {
        return find("countries", find("areas", business.getInt("area")).getInt("country")).getString("currency");
    }

    private static String img(JSONObject row, String key) throws Exception {
        return IMG + row.getString(key) + ".png";
    }

    private static String price(JSONObject row) throws Exception {
        return n(row.getDouble("price"));
    }

    /** The part of a price that goes to the business: the price less a 10 % fee. */
    private static double fees(double price) {
        return Math.round(price / 1.1 * 100) / 100.0;
    }

    private static String n(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String now(int days) {
        return LocalDateTime.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** "yyyy-M-d" as the app's calendar writes it. */
    private static LocalDate date(String s) {
        String[] d = s.trim().split("-");
        return LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static String arr(JSONObject o) {
        return new JSONArray().put(o).toString();
    }

    private static String err(String code) {
        return arr(obj("error_msg", code));
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    /** A 32 x 32 PNG of one colour picked from the seed. */
    private static byte[] png(int seed) throws IOException {
        BufferedImage im = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 32 * 32; i++) im.setRGB(i % 32, i / 32, seed & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
