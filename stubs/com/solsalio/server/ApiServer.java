/*
 * ApiServer: a stand-in for the app's REST server, which cannot be had here. It answers every call
 * the app makes (listed in shared/api.md, plus member/passwordprocess, merchant/passwordprocess and
 * merchantimage/addprocess) on http://127.0.0.1:<port>/ from an in-memory store that starts from
 * data.json beside this file, and it serves its own images: GET img/<hex colour>.png is a solid
 * placeholder, and uploaded chat/merchant images are kept in memory and served at upload/<id>.jpg.
 *
 * Rules chosen where the real server's behaviour is unknown:
 * - Signature: PublicKey must be "solsalio-app" and Hash = sha256(PublicKey + Timestamp +
 *   "solsalio-private-key"), read from the query and the JSON body; anything else is a 401.
 * - Merchant verification: merchant/registerprocess makes an unverified merchant, which cannot log
 *   in. merchant/resendverify stands for the user clicking the link in the e-mail it sends: it
 *   marks the merchant verified, after which merchant/verifymerchant answers Verify "1".
 * - Payment: order/editprocess marks an order Paid only when MOLPayResponse is JSON whose
 *   "status_code" is "00"; otherwise Unpaid. Product orders show as one appointment row of Type
 *   "Product" whose Code is the order ID, whose date is the first line's DateAppointment, whose
 *   Remarks join the lines' remarks with ", " and whose Status follows the payment; the member's
 *   Upcoming list shows such a row as "Upcoming".
 * - Chat: a conversation/view that names a Sender marks the other side's returned messages read.
 * - Bookings are one hour long; getdate offers the next 14 days with a free slot.
 * - service/explore ignores CategoryID (the app always sends every category).
 * - Listings (service/index, explore, filter) show only verified merchants with at least one
 *   service/product; the filter and its locations only Service merchants.
 */
package com.solsalio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class ApiServer {
    static final String PUBLIC_KEY = "solsalio-app", PRIVATE_KEY = "solsalio-private-key";
    static final String NEAREST = "YOUR NEAREST LOCATION (DEFAULT)";
    static final List<String> UPCOMING = Arrays.asList("Upcoming", "Waiting for Cancellation", "Paid", "Unpaid");
    static final DateTimeFormatter STORE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final String SHOWN = "dd/MM/yyyy hh:mm a", DAY = "dd/MM/yyyy", TIME = "hh:mm a";

    private final HttpServer server;
    private final String base;
    private final JsonObject db;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private long nextId;

    /** A refusal: answered as {"Message": ...} with the given status code. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private ApiServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port + "/";
        db = load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a fresh server (starting data) on 127.0.0.1:port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The push token app/addnotification stored for the user (the app never reads it back). */
    public synchronized String token(String userId) {
        return s(byId("users", userId), "Token");
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("ApiServer listening on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    private JsonObject load() {
        InputStream in = ApiServer.class.getResourceAsStream("/com/solsalio/server/data.json");
        JsonObject d = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> list : d.entrySet()) {
            if (!list.getValue().isJsonArray()) continue;
            for (JsonElement e : list.getValue().getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject();
                nextId = Math.max(nextId, Long.parseLong(s(o, "ID").isEmpty() ? "0" : s(o, "ID")) + 1);
                String date = s(o, "Date");
                if (date.startsWith("+") || date.startsWith("-")) { // "+N HH:mm": N days from today
                    String[] parts = date.split(" ");
                    o.addProperty("Date", LocalDate.now().plusDays(Integer.parseInt(parts[0]))
                            .atTime(LocalTime.parse(parts[1])).format(STORE));
                }
            }
        }
        return d;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("img/") || path.startsWith("upload/")) {
                out = image(path);
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                Map<String, String> p = new HashMap<>();
                String query = ex.getRequestURI().getRawQuery();
                if (query != null) {
                    for (String pair : query.split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) p.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                    }
                }
                JsonObject body = new JsonObject();
                String text = read(ex.getRequestBody());
                if ("POST".equals(ex.getRequestMethod()) && !text.trim().isEmpty()) {
                    body = JsonParser.parseString(text).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
                    }
                }
                String hash = sha256(v(p, "PublicKey") + v(p, "Timestamp") + PRIVATE_KEY);
                if (!PUBLIC_KEY.equals(p.get("PublicKey")) || !hash.equals(p.get("Hash"))) {
                    throw new Fail(401, "Invalid signature");
                }
                out = route(path, p, body).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = row("Message", f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 400;
            out = row("Message", "Invalid request: " + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private byte[] image(String path) throws IOException {
        String name = path.substring(path.indexOf('/') + 1, path.lastIndexOf('.'));
        if (path.startsWith("upload/")) {
            if (!uploads.containsKey(name)) throw new Fail(404, "Image not found");
            return uploads.get(name);
        }
        int rgb = Integer.parseInt(name, 16);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** Body text: UTF-8, or ISO-8859-1 (what a StringEntity given no charset sends) when not valid UTF-8. */
    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes.toByteArray())).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    /** Query values arrive unencoded except Location; a value that does not decode is kept as is. */
    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- endpoints

    private JsonElement route(String path, Map<String, String> p, JsonObject body) {
        boolean merchantPath = path.startsWith("merchant/");
        switch (path) {
            // ---- lookups
            case "state/index":
                return content(all("states"), "ID", "Name");
            case "banner/index": {
                JsonArray a = new JsonArray();
                for (JsonObject b : all("banners")) a.add(row("ID", s(b, "ID"), "ImageURL", url(s(b, "Image"))));
                return content(a);
            }
            case "servicecategory/index": {
                JsonArray a = new JsonArray();
                for (JsonObject c : all("categories")) {
                    a.add(row("ID", s(c, "ID"), "Name", s(c, "Name"), "ImageURL", url(s(c, "Image")), "Type", s(c, "Type")));
                }
                return content(a);
            }
            case "app/addnotification":
                user(need(p, "MemberID"), null).addProperty("Token", v(p, "NotificationID"));
                return status("Notification token saved");

            // ---- accounts
            case "member/loginprocess": {
                JsonObject u = byEmail(v(p, "Email"));
                if (u == null || !s(u, "Password").equals(v(p, "Password"))) throw new Fail(401, "Invalid email or password");
                if (!"1".equals(s(u, "Verified"))) throw new Fail(403, "Please verify your email first");
                return content(arrayOf(pick(u, "ID", "FirstName", "LastName", "Email", "Type")));
            }
            case "member/registerprocess": {
                JsonObject u = newUser(p, "1");
                u.addProperty("Credit", "0.00");
                copy(p, u, "Address1", "Address2", "City", "Postcode", "State");
                return status("Registration successful. Please log in.");
            }
            case "merchant/registerprocess": {
                JsonObject u = newUser(p, "2");
                u.addProperty("Verified", "0");
                u.addProperty("ListingType", v(p, "Type").isEmpty() ? "Service" : v(p, "Type"));
                u.addProperty("Company", name(u));
                u.add("Days", JsonParser.parseString("[1,2,3,4,5,6]"));
                u.addProperty("Open", "10:00");
                u.addProperty("Close", "18:00");
                return status("Registration successful. Please check your email to verify your account.");
            }
            case "merchant/resendverify":
                merchantByEmail(v(p, "Email")).addProperty("Verified", "1");
                return status("Verification email sent to " + v(p, "Email"));
            case "merchant/verifymerchant": {
                String verified = s(merchantByEmail(v(p, "Email")), "Verified");
                return row("Verify", verified, "Message", "1".equals(verified) ? "Email verified"
                        : "Your email is not verified yet. Please open the link in the verification email.");
            }
            case "member/forgotpasswordprocess":
                if (byEmail(v(p, "Email")) == null) throw new Fail(404, "No account uses this email");
                return status("A password reset link has been sent to " + v(p, "Email"));
            case "member/emailprocess":
            case "merchant/emailprocess": {
                JsonObject u = user(need(p, merchantPath ? "MerchantID" : "MemberID"), merchantPath ? "2" : "1");
                String email = v(p, "Email").trim();
                if (!email.contains("@")) throw new Fail(400, "Please enter a valid email address");
                JsonObject other = byEmail(email);
                if (other != null && other != u) throw new Fail(409, "This email is already registered");
                u.addProperty("Email", email);
                return status("Email updated");
            }
            case "member/passwordprocess":
            case "merchant/passwordprocess":
                user(need(p, merchantPath ? "MerchantID" : "MemberID"), merchantPath ? "2" : "1")
                        .addProperty("Password", need(p, "Password"));
                return status("Password updated");
            case "member/profile": {
                JsonObject u = user(need(p, "MemberID"), "1");
                JsonObject r = pick(u, "FirstName", "LastName", "MobileNumber", "Email", "Address1", "Address2", "City", "Postcode", "State");
                r.addProperty("StateName", stateName(u));
                return content(arrayOf(r));
            }
            case "member/profileprocess":
                copy(p, user(need(p, "MemberID"), "1"), "FirstName", "LastName", "MobileNumber", "Address1", "Address2", "City", "Postcode", "State");
                return status("Profile updated");
            case "merchant/view": {
                JsonObject u = user(need(p, "MerchantID"), "2");
                JsonObject r = pick(u, "FirstName", "LastName", "Email", "Address1", "Address2", "City", "Postcode", "State",
                        "Company", "Description", "Facebook", "Instagram", "About", "Experience", "PhoneNo");
                r.addProperty("MobileNo", s(u, "MobileNumber"));
                r.addProperty("StateName", stateName(u));
                return content(arrayOf(r));
            }
            case "merchant/editprocess":
                copy(p, user(need(p, "MerchantID"), "2"), "Company", "Description", "Facebook", "Instagram", "About", "Experience",
                        "FirstName", "LastName", "MobileNumber", "Address1", "Address2", "City", "Postcode", "State");
                return status("Profile updated");
            case "member/overview": {
                String id = need(p, "id");
                boolean merchant = "merchant".equals(v(p, "Sender"));
                String side = merchant ? "merchant" : "member", key = merchant ? "MerchantID" : "MemberID";
                int chats = 0, appts = 0, notes = 0;
                for (JsonObject c : all("conversations")) {
                    if (s(c, key).equals(id) && !"1".equals(s(c, merchant ? "HiddenMerchant" : "HiddenMember"))) chats += unread(c, side);
                }
                for (JsonObject a : all("appointments")) if (s(a, key).equals(id) && UPCOMING.contains(s(a, "Status"))) appts++;
                for (JsonObject n : all("notifications")) {
                    if (s(n, "Side").equals(side) && s(n, "UserID").equals(id) && n.get("Seen").getAsInt() == 0) notes++;
                }
                return content(arrayOf(row("ConversationCount", "" + chats, "AppointmentCount", "" + appts, "NotificationCount", "" + notes)));
            }
            case "member/viewcredit":
                return row("Content", s(user(need(p, "MemberID"), "1"), "Credit"));
            case "member/viewstatement": {
                String member = user(need(p, "MemberID"), "1").get("ID").getAsString();
                Map<String, JsonArray> days = new LinkedHashMap<>();
                for (JsonObject st : sorted(all("statements"), "Date", true)) {
                    if (!s(st, "MemberID").equals(member)) continue;
                    String day = fmt(s(st, "Date"), DAY);
                    if (!days.containsKey(day)) days.put(day, new JsonArray());
                    days.get(day).add(row("OrderID", s(st, "OrderID"), "Description", s(st, "Description"),
                            "Total", s(st, "Total"), "Time", fmt(s(st, "Date"), TIME)));
                }
                JsonArray a = new JsonArray();
                for (Map.Entry<String, JsonArray> d : days.entrySet()) a.add(row("Date", d.getKey(), "Activities", d.getValue()));
                return content(a);
            }

            // ---- merchant catalogue
            case "merchant/getcategory": {
                JsonObject u = user(need(p, "MerchantID"), "2");
                JsonArray cats = new JsonArray();
                for (JsonObject c : all("categories")) cats.add(pick(c, "ID", "Name"));
                return row("Type", s(u, "ListingType"), "Category", cats);
            }
            case "merchant/getproductservice": {
                JsonArray a = new JsonArray();
                for (JsonObject it : items(user(need(p, "MerchantID"), "2"), null)) a.add(itemRow(it));
                return a;
            }
            case "product/index": {
                JsonArray a = new JsonArray();
                for (JsonObject it : items(user(need(p, "MerchantID"), "2"), "Product")) a.add(itemRow(it));
                return content(a);
            }
            case "service/addprocess":
            case "product/addprocess": {
                JsonObject it = row("ID", newId(), "MerchantID", user(need(p, "MerchantID"), "2").get("ID").getAsString(),
                        "Type", kind(path), "CategoryID", category(v(p, "CategoryID")));
                setItem(it, p);
                arr("items").add(it);
                return status(kind(path) + " added");
            }
            case "service/editprocess":
            case "product/editprocess": {
                JsonObject it = item(need(p, kind(path) + "ID"), kind(path));
                if (p.containsKey("Category")) it.addProperty("CategoryID", category(p.get("Category")));
                setItem(it, p);
                return status(kind(path) + " updated");
            }
            case "service/delete":
            case "product/delete":
                arr("items").remove(item(need(p, kind(path) + "ID"), kind(path)));
                return status(kind(path) + " deleted");
            case "merchantimage/index":
            case "service/indexgallery": {
                JsonArray a = new JsonArray();
                for (JsonObject im : all("images")) {
                    if (s(im, "MerchantID").equals(v(p, "MerchantID"))) a.add(row("ID", s(im, "ID"), "ImageURL", url(s(im, "Image"))));
                }
                return content(a);
            }
            case "merchantimage/addprocess": {
                JsonObject u = user(need(p, "MerchantID"), "2");
                String id = newId();
                arr("images").add(row("ID", id, "MerchantID", s(u, "ID"), "Image", upload(need(p, "Image"))));
                return status("Image uploaded");
            }
            case "merchantimage/delete":
                arr("images").remove(find("images", need(p, "ID"), "Image"));
                return status("Image deleted");

            // ---- listings
            case "service/index": {
                String member = member(p);
                if (p.containsKey("MerchantID")) { // form 2: one merchant's services
                    JsonArray a = new JsonArray();
                    for (JsonObject it : items(user(p.get("MerchantID"), "2"), "Service")) a.add(itemRow(it));
                    return content(a);
                }
                String type = v(p, "Type"), cat = v(p, "CategoryID");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject m : merchants()) {
                    boolean keep = "Featured".equals(type)
                            ? "1".equals(s(m, "Featured")) && "Service".equals(s(m, "ListingType"))
                            : s(m, "ListingType").equals(type) && inCategory(m, cat);
                    if (keep && matches(m, v(p, "Keyword"))) list.add(m);
                }
                if (p.containsKey("Filter")) sortListings(list, p.get("Filter"));
                JsonArray a = new JsonArray();
                for (JsonObject m : list) a.add(listing(m, member, "Featured".equals(type) ? "" : cat));
                return content(a);
            }
            case "service/explore": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject m : merchants()) if (matches(m, v(p, "Keyword"))) list.add(m);
                sortListings(list, v(p, "Filter"));
                JsonArray a = new JsonArray();
                for (JsonObject m : list) {
                    JsonObject r = listing(m, member(p), "");
                    List<String> names = new ArrayList<>();
                    for (JsonObject it : items(m, s(m, "ListingType"))) if (names.size() < 3) names.add(s(it, "Name"));
                    r.addProperty("Name", String.join(", ", names));
                    a.add(r);
                }
                return content(a);
            }
            case "service/filter": {
                String location = v(p, "Location");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject m : merchants()) {
                    if ("Service".equals(s(m, "ListingType")) && (NEAREST.equals(location) || s(m, "Location").equalsIgnoreCase(location))) list.add(m);
                }
                if (NEAREST.equals(location)) {
                    final double lat = Double.parseDouble(v(p, "Lat")), lng = Double.parseDouble(v(p, "Long"));
                    list.sort(Comparator.comparingDouble(m -> {
                        double dy = num(m, "Lat") - lat, dx = (num(m, "Long") - lng) * Math.cos(Math.toRadians(lat));
                        return dx * dx + dy * dy;
                    }));
                }
                JsonArray a = new JsonArray();
                for (JsonObject m : list) a.add(listing(m, member(p), ""));
                return content(a);
            }
            case "service/getlocation": {
                TreeSet<String> names = new TreeSet<>();
                for (JsonObject m : merchants()) if ("Service".equals(s(m, "ListingType")) && !s(m, "Location").isEmpty()) names.add(s(m, "Location"));
                JsonArray a = new JsonArray();
                for (String n : names) a.add(n);
                return a;
            }

            // ---- favourites
            case "servicefavourites/updatestatus": {
                String member = loggedIn(p);
                String merchant = user(need(p, "MerchantID"), "2").get("ID").getAsString();
                for (JsonObject f : all("favourites")) {
                    if (s(f, "MemberID").equals(member) && s(f, "MerchantID").equals(merchant)) {
                        arr("favourites").remove(f);
                        return status("Removed from favourites");
                    }
                }
                arr("favourites").add(row("MemberID", member, "MerchantID", merchant));
                return status("Added to favourites");
            }
            case "servicefavourites/index": {
                String member = member(p);
                JsonArray a = new JsonArray();
                for (JsonObject f : all("favourites")) {
                    if (s(f, "MemberID").equals(member)) a.add(listing(user(s(f, "MerchantID"), "2"), member, ""));
                }
                return content(a);
            }
            case "servicefavourites/view":
                return content(arrayOf(row("Favourite", favourite(member(p), v(p, "MerchantID")))));

            // ---- reviews
            case "servicereview/index": {
                JsonArray a = new JsonArray();
                for (JsonObject r : sorted(all("reviews"), "Date", true)) {
                    if (!s(r, "MerchantID").equals(v(p, "MerchantID"))) continue;
                    a.add(row("ID", s(r, "ID"), "MemberName", name(byId("users", s(r, "MemberID"))), "DatePosted", fmt(s(r, "Date"), DAY),
                            "Description", s(r, "Description"), "Rating", s(r, "Rating")));
                }
                return content(a);
            }
            case "servicereview/request": {
                JsonArray a = new JsonArray();
                for (JsonObject ap : sorted(all("appointments"), "Date", true)) {
                    if (s(ap, "MemberID").equals(member(p)) && "Completed".equals(s(ap, "Status")) && "Service".equals(s(ap, "Type")) && !reviewed(ap)) {
                        a.add(row("ID", s(ap, "ID"), "ServiceID", s(ap, "ServiceID"), "ServiceName", s(ap, "ServiceName"),
                                "MerchantName", company(byId("users", s(ap, "MerchantID")))));
                    }
                }
                return content(a);
            }
            case "servicereview/addprocess": {
                JsonObject ap = find("appointments", need(p, "OrderID"), "Appointment");
                if (!s(ap, "MemberID").equals(v(p, "MemberID"))) throw new Fail(403, "This appointment belongs to another member");
                if (!"Completed".equals(s(ap, "Status"))) throw new Fail(400, "Only completed appointments can be reviewed");
                if (reviewed(ap)) throw new Fail(409, "You have already reviewed this appointment");
                int rating = Math.round(Float.parseFloat(need(p, "Rating")));
                if (rating < 1 || rating > 5) throw new Fail(400, "Rating must be 1 to 5");
                arr("reviews").add(row("ID", newId(), "MerchantID", s(ap, "MerchantID"), "MemberID", s(ap, "MemberID"), "AppointmentID", s(ap, "ID"),
                        "Rating", String.valueOf(rating), "Description", v(p, "Description"), "Date", now()));
                return status("Thank you for your review");
            }

            // ---- orders
            case "order/addprocess": {
                String member = user(need(p, "MemberID"), "1").get("ID").getAsString();
                boolean product = "Product".equals(v(p, "Type"));
                JsonArray lines = body.has(product ? "Product" : "Service") ? body.getAsJsonArray(product ? "Product" : "Service") : null;
                if (lines == null || lines.size() == 0) throw new Fail(400, "Your cart is empty");
                String orderId = newId(), merchant = "";
                double total = 0;
                JsonArray products = new JsonArray();
                List<String> remarks = new ArrayList<>();
                List<JsonObject> appts = new ArrayList<>();
                for (JsonElement e : lines) {
                    JsonObject line = e.getAsJsonObject();
                    JsonObject it = item(s(line, product ? "ProductID" : "ServiceID"), product ? "Product" : "Service");
                    merchant = s(it, "MerchantID");
                    String price = s(line, "Price").isEmpty() ? s(it, "Price") : s(line, "Price");
                    total += Double.parseDouble(price);
                    if (product) {
                        products.add(row("ProductName", s(it, "Name"), "Price", price, "Remarks", s(line, "Remarks")));
                        if (!s(line, "Remarks").isEmpty()) remarks.add(s(line, "Remarks"));
                    } else {
                        String id = newId();
                        appts.add(row("ID", id, "OrderID", orderId, "MemberID", member, "MerchantID", merchant, "ServiceID", s(it, "ID"),
                                "ServiceName", s(it, "Name"), "Type", "Service", "Code", "SOL" + id, "Status", "Upcoming", "Delete", "0",
                                "Date", parseDate(s(line, "DateAppointment")), "Remarks", s(line, "Remarks"), "Price", price));
                    }
                }
                String totalText = v(p, "Total").isEmpty() ? money(total) : v(p, "Total");
                if (product) {
                    appts.add(row("ID", newId(), "OrderID", orderId, "MemberID", member, "MerchantID", merchant, "ServiceID", "",
                            "ServiceName", "Order " + orderId, "Type", "Product", "Code", orderId, "Status", "Unpaid", "Delete", "0",
                            "Date", parseDate(s(lines.get(0).getAsJsonObject(), "DateAppointment")),
                            "Remarks", String.join(", ", remarks), "Price", totalText, "Product", products));
                }
                arr("orders").add(row("ID", orderId, "MemberID", member, "MerchantID", merchant, "Type", product ? "Product" : "Service",
                        "PaymentMethod", v(p, "PaymentMethod"), "Total", totalText, "Credit", "0.00", "Status", "Unpaid", "Date", now()));
                for (JsonObject ap : appts) {
                    arr("appointments").add(ap);
                    notify(ap, true, 6, "New Order", name(byId("users", member)) + " ordered " + s(ap, "ServiceName") + ".");
                }
                return row("OrderID", orderId, "Status", "Order created");
            }
            case "order/editprocess": {
                JsonObject o = find("orders", need(p, "OrderID"), "Order");
                if (!s(o, "MemberID").equals(v(p, "MemberID"))) throw new Fail(403, "This order belongs to another member");
                boolean paid = false;
                try {
                    JsonElement r = JsonParser.parseString(v(p, "MOLPayResponse"));
                    paid = r.isJsonObject() && "00".equals(s(r.getAsJsonObject(), "status_code"));
                } catch (RuntimeException notJson) {
                    // not a MOLPay result: unpaid
                }
                o.addProperty("Status", paid ? "Paid" : "Unpaid");
                for (JsonObject ap : all("appointments")) {
                    if (s(ap, "OrderID").equals(s(o, "ID")) && "Product".equals(s(ap, "Type")) && s(ap, "Status").endsWith("aid")) {
                        ap.addProperty("Status", s(o, "Status"));
                    }
                }
                return status(paid ? "Payment successful" : "Payment not completed");
            }
            case "order/summary": {
                JsonObject o = find("orders", need(p, "OrderID"), "Order");
                double credit = Double.parseDouble(s(o, "Credit").isEmpty() ? "0" : s(o, "Credit"));
                JsonObject sum = row("orderID", s(o, "ID"), "credit_spending", money(credit), "merchantName", company(byId("users", s(o, "MerchantID"))),
                        "paymentMethod", s(o, "PaymentMethod"), "orderStatus", s(o, "Status"), "orderDate", fmt(s(o, "Date"), SHOWN),
                        "cash_spending", money(Double.parseDouble(s(o, "Total")) - credit), "total", s(o, "Total"));
                JsonArray lines = new JsonArray();
                for (JsonObject ap : all("appointments")) {
                    if (!s(ap, "OrderID").equals(s(o, "ID"))) continue;
                    JsonArray products = ap.has("Product") ? ap.getAsJsonArray("Product") : arrayOf(row("ProductName", s(ap, "ServiceName"), "Price", s(ap, "Price"), "Remarks", s(ap, "Remarks")));
                    for (JsonElement pe : products) {
                        lines.add(row("appointmentDate", fmt(s(ap, "Date"), SHOWN), "serviceName", s(pe.getAsJsonObject(), "ProductName"),
                                "appointmentStatus", s(ap, "Status"), "price", s(pe.getAsJsonObject(), "Price"), "remarks", s(pe.getAsJsonObject(), "Remarks")));
                    }
                }
                return row("order_summary", arrayOf(sum), "appointment_summary", lines);
            }

            // ---- appointments
            case "appointment/index": {
                boolean upcoming = "Upcoming".equals(v(p, "Status"));
                String key = p.containsKey("MerchantID") ? "MerchantID" : "MemberID";
                JsonArray a = new JsonArray();
                for (JsonObject ap : sorted(all("appointments"), "Date", !upcoming)) {
                    if (!s(ap, key).equals(v(p, key)) || UPCOMING.contains(s(ap, "Status")) != upcoming) continue;
                    JsonObject r = appointmentRow(ap);
                    // Payment states are the merchant's to see; a member's order is simply upcoming.
                    if (key.equals("MemberID") && s(ap, "Status").endsWith("aid")) r.addProperty("Status", "Upcoming");
                    a.add(r);
                }
                return content(a);
            }
            case "appointment/cancel": {
                JsonObject ap = find("appointments", need(p, "ID"), "Appointment");
                boolean byMerchant = "merchant".equals(v(p, "CancelBy"));
                if (!UPCOMING.contains(s(ap, "Status"))) throw new Fail(400, "This appointment can no longer be cancelled");
                if (!byMerchant && "Waiting for Cancellation".equals(s(ap, "Status"))) throw new Fail(400, "Cancellation already requested");
                ap.addProperty("Status", byMerchant ? "Cancel" : "Waiting for Cancellation");
                ap.addProperty("Delete", "1");
                ap.addProperty("Reason", v(p, "Reason"));
                notify(ap, !byMerchant, 2, byMerchant ? "Appointment Cancelled" : "Cancellation Request",
                        s(ap, "ServiceName") + ": " + v(p, "Reason"));
                return status(byMerchant ? "Appointment cancelled" : "Cancellation request sent");
            }
            case "appointment/reject": {
                JsonObject ap = find("appointments", need(p, "ID"), "Appointment");
                if (!"0".equals(s(ap, "Delete"))) throw new Fail(400, "This appointment can no longer be rejected");
                ap.addProperty("Status", "Rejected");
                ap.addProperty("Delete", "1");
                notify(ap, false, 7, "Appointment Rejected", s(ap, "ServiceName") + " was rejected by the merchant.");
                return status("Appointment rejected");
            }
            case "appointment/scan": {
                JsonObject ap = null;
                for (JsonObject a : all("appointments")) {
                    if (s(a, "Code").equals(v(p, "Code")) && s(a, "MerchantID").equals(v(p, "MerchantID"))) ap = a;
                }
                if (ap == null) throw new Fail(404, "Unknown code");
                if (!UPCOMING.contains(s(ap, "Status"))) throw new Fail(400, "This appointment is already " + s(ap, "Status"));
                ap.addProperty("Status", "Completed");
                ap.addProperty("Delete", "1");
                notify(ap, false, 5, "Rate your experience", "How was " + s(ap, "ServiceName") + "?");
                return status("Appointment completed");
            }
            case "appointment/editprocess": {
                JsonObject ap = find("appointments", need(p, "ID"), "Appointment");
                if (!UPCOMING.contains(s(ap, "Status"))) throw new Fail(400, "This appointment can no longer be rescheduled");
                ap.addProperty("Date", parseDate(need(p, "DateAppointment")));
                notify(ap, false, 1, "Appointment Rescheduled", s(ap, "ServiceName") + " is now on " + fmt(s(ap, "Date"), SHOWN) + ".");
                return status("Appointment rescheduled");
            }
            case "appointment/getdate": {
                JsonObject m = merchantFor(need(p, "ServiceID"));
                JsonArray a = new JsonArray();
                for (int i = 0; i < 14; i++) {
                    LocalDate day = LocalDate.now().plusDays(i);
                    if (!freeSlots(m, day).isEmpty()) a.add(day.toString());
                }
                return a;
            }
            case "appointment/gettime": {
                JsonObject m = merchantFor(need(p, "ServiceID"));
                JsonArray a = new JsonArray();
                for (LocalDateTime t : freeSlots(m, LocalDate.parse(need(p, "Date")))) {
                    a.add(t.format(DateTimeFormatter.ofPattern(TIME, Locale.US)));
                }
                return a;
            }

            // ---- chat
            case "conversation/index": {
                boolean merchant = p.containsKey("MerchantID");
                String side = merchant ? "merchant" : "member", key = merchant ? "MerchantID" : "MemberID";
                List<JsonObject[]> rows = new ArrayList<>();
                for (JsonObject c : all("conversations")) {
                    JsonObject last = null;
                    for (JsonObject msg : messages(c)) last = msg;
                    if (s(c, key).equals(v(p, key)) && !"1".equals(s(c, merchant ? "HiddenMerchant" : "HiddenMember")) && last != null) {
                        rows.add(new JsonObject[]{c, last});
                    }
                }
                rows.sort(Comparator.comparingLong((JsonObject[] r) -> r[1].get("ID").getAsLong()).reversed());
                JsonArray a = new JsonArray();
                for (JsonObject[] r : rows) {
                    JsonObject mer = byId("users", s(r[0], "MerchantID"));
                    String text = s(r[1], "Message").isEmpty() && !s(r[1], "Image").isEmpty() ? "Photo" : s(r[1], "Message");
                    a.add(row("ID", s(r[0], "ID"), "MerchantID", s(r[0], "MerchantID"), "MemberID", s(r[0], "MemberID"),
                            "MerchantName", company(mer), "MemberName", name(byId("users", s(r[0], "MemberID"))),
                            "Message", text, "DateTime", fmt(s(r[1], "Date"), SHOWN), "MerchantImageURL", firstImage(s(mer, "ID")),
                            "ImageURL", url("img/90a4ae.png"), "Count", String.valueOf(unread(r[0], side))));
                }
                return content(a);
            }
            case "conversation/view": {
                JsonObject c = conversation(v(p, "MemberID"), v(p, "MerchantID"), false);
                long latest = Long.parseLong(v(p, "LatestID").isEmpty() ? "0" : v(p, "LatestID"));
                JsonArray a = new JsonArray();
                for (JsonObject msg : messages(c)) {
                    if (msg.get("ID").getAsLong() <= latest) continue;
                    if (p.containsKey("Sender") && !s(msg, "From").equals(p.get("Sender"))) msg.addProperty("Read", "1");
                    a.add(messageRow(msg));
                }
                return content(a);
            }
            case "conversation/addprocess": {
                user(need(p, "MemberID"), "1");
                user(need(p, "MerchantID"), "2");
                String image = v(p, "Image").isEmpty() ? "" : upload(p.get("Image"));
                if (v(p, "Message").trim().isEmpty() && image.isEmpty()) throw new Fail(400, "Message is empty");
                JsonObject c = conversation(p.get("MemberID"), p.get("MerchantID"), true);
                c.addProperty("HiddenMember", "0");
                c.addProperty("HiddenMerchant", "0");
                JsonObject msg = row("ID", newId(), "ConversationID", s(c, "ID"), "From", "merchant".equals(v(p, "Sender")) ? "merchant" : "member",
                        "Message", v(p, "Message"), "Image", image, "Read", "0", "Date", now());
                arr("messages").add(msg);
                return content(arrayOf(messageRow(msg)));
            }
            case "conversation/delete":
                find("conversations", need(p, "ID"), "Conversation").addProperty("2".equals(v(p, "Type")) ? "HiddenMerchant" : "HiddenMember", "1");
                return status("Conversation deleted");

            // ---- notifications
            case "notification/lists": {
                JsonArray a = new JsonArray();
                for (JsonObject n : sorted(all("notifications"), "Date", true)) {
                    if (!s(n, "Side").equals(v(p, "Sender")) || !s(n, "UserID").equals(v(p, "MemberID"))) continue;
                    a.add(row("ID", n.get("ID").getAsInt(), "MerchantID", s(n, "MerchantID"), "MemberID", s(n, "MemberID"),
                            "TypeID", n.get("TypeID"), "Seen", n.get("Seen"), "OrderID", n.get("OrderID"), "AppointmentID", n.get("AppointmentID"),
                            "Date", fmt(s(n, "Date"), SHOWN), "Header", s(n, "Header"), "Message", s(n, "Message"),
                            "ImageURL", firstImage(s(n, "MerchantID"))));
                }
                return content(a);
            }
            default:
                throw new Fail(404, "Unknown endpoint " + path);
        }
    }

    // ---------------------------------------------------------------- store helpers

    private JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> all(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(name)) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject byId(String name, String id) {
        for (JsonObject o : all(name)) if (s(o, "ID").equals(id)) return o;
        return null;
    }

    private JsonObject find(String name, String id, String what) {
        JsonObject o = byId(name, id);
        if (o == null) throw new Fail(404, what + " not found");
        return o;
    }

    /** An account by ID; type "1" member, "2" merchant, null either. */
    private JsonObject user(String id, String type) {
        JsonObject u = byId("users", id);
        if (u == null || (type != null && !type.equals(s(u, "Type")))) throw new Fail(404, "2".equals(type) ? "Merchant not found" : "Member not found");
        return u;
    }

    private JsonObject byEmail(String email) {
        for (JsonObject u : all("users")) if (s(u, "Email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private JsonObject merchantByEmail(String email) {
        JsonObject u = byEmail(email);
        if (u == null || !"2".equals(s(u, "Type"))) throw new Fail(404, "No merchant account uses this email");
        return u;
    }

    private JsonObject newUser(Map<String, String> p, String type) {
        String email = v(p, "Email").trim();
        if (!email.contains("@")) throw new Fail(400, "Please enter a valid email address");
        if (v(p, "Password").isEmpty()) throw new Fail(400, "Please enter a password");
        if (byEmail(email) != null) throw new Fail(409, "This email is already registered");
        JsonObject u = row("ID", newId(), "Type", type, "Verified", "1", "FirstName", v(p, "FirstName"), "LastName", v(p, "LastName"),
                "Email", email, "Password", p.get("Password"), "MobileNumber", v(p, "MobileNumber"), "Token", "");
        arr("users").add(u);
        return u;
    }

    /** Verified merchants with something to sell: the ones listings show. */
    private List<JsonObject> merchants() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : all("users")) {
            if ("2".equals(s(u, "Type")) && "1".equals(s(u, "Verified")) && !items(u, s(u, "ListingType")).isEmpty()) list.add(u);
        }
        return list;
    }

    private List<JsonObject> items(JsonObject merchant, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject it : all("items")) {
            if (s(it, "MerchantID").equals(s(merchant, "ID")) && (type == null || type.equals(s(it, "Type")))) list.add(it);
        }
        return list;
    }

    private JsonObject item(String id, String type) {
        JsonObject it = byId("items", id);
        if (it == null || !type.equals(s(it, "Type"))) throw new Fail(404, type + " not found");
        return it;
    }

    private void setItem(JsonObject it, Map<String, String> p) {
        if (p.containsKey("Name") && p.get("Name").trim().isEmpty()) throw new Fail(400, "Please enter a name");
        if (s(it, "Name").isEmpty() && !p.containsKey("Name")) throw new Fail(400, "Please enter a name");
        copy(p, it, "Name", "Description");
        if (p.containsKey("Price") || s(it, "Price").isEmpty()) {
            try {
                it.addProperty("Price", money(Double.parseDouble(v(p, "Price"))));
            } catch (NumberFormatException e) {
                throw new Fail(400, "Please enter a valid price");
            }
        }
    }

    private String category(String id) {
        return s(find("categories", id, "Category"), "ID");
    }

    /** getdate/gettime get either a merchant (listing) ID or a service ID. */
    private JsonObject merchantFor(String id) {
        JsonObject u = byId("users", id);
        if (u != null && "2".equals(s(u, "Type"))) return u;
        JsonObject it = byId("items", id);
        if (it == null) throw new Fail(404, "No Booking Date Available");
        return user(s(it, "MerchantID"), "2");
    }

    /** One-hour slots in the merchant's working hours on that day, after now, not already booked. */
    private List<LocalDateTime> freeSlots(JsonObject m, LocalDate day) {
        List<LocalDateTime> slots = new ArrayList<>();
        boolean works = false;
        for (JsonElement d : m.getAsJsonArray("Days")) works |= d.getAsInt() == day.getDayOfWeek().getValue();
        if (!works) return slots;
        List<String> booked = new ArrayList<>();
        for (JsonObject a : all("appointments")) {
            if (s(a, "MerchantID").equals(s(m, "ID")) && "Service".equals(s(a, "Type")) && UPCOMING.contains(s(a, "Status"))) booked.add(s(a, "Date"));
        }
        int open = LocalTime.parse(s(m, "Open")).toSecondOfDay() / 60, close = LocalTime.parse(s(m, "Close")).toSecondOfDay() / 60;
        for (int t = open; t + 60 <= close; t += 60) {
            LocalDateTime at = day.atTime(t / 60, t % 60);
            if (at.isAfter(LocalDateTime.now()) && !booked.contains(at.format(STORE))) slots.add(at);
        }
        return slots;
    }

    private boolean inCategory(JsonObject m, String cat) {
        if (cat.isEmpty() || "null".equals(cat)) return true;
        for (JsonObject it : items(m, s(m, "ListingType"))) if (s(it, "CategoryID").equals(cat)) return true;
        return false;
    }

    private boolean matches(JsonObject m, String keyword) {
        String k = keyword.trim().toLowerCase(Locale.US);
        if (k.isEmpty()) return true;
        StringBuilder text = new StringBuilder(s(m, "Company") + " " + name(m));
        for (JsonObject it : items(m, null)) text.append(' ').append(s(it, "Name"));
        return text.toString().toLowerCase(Locale.US).contains(k);
    }

    /** Filter "1": newest (highest ID) first; otherwise highest rating first. */
    private void sortListings(List<JsonObject> list, String filter) {
        if ("1".equals(filter)) {
            list.sort(Comparator.comparingLong((JsonObject m) -> m.get("ID").getAsLong()).reversed());
        } else {
            list.sort(Comparator.comparingDouble((JsonObject m) -> -Double.parseDouble(rating(s(m, "ID")))));
        }
    }

    private JsonObject listing(JsonObject m, String member, String cat) {
        String id = s(m, "ID");
        JsonArray images = new JsonArray();
        for (JsonObject im : all("images")) if (s(im, "MerchantID").equals(id)) images.add(url(s(im, "Image")));
        if (!cat.matches("\\d+")) {
            List<JsonObject> its = items(m, null);
            cat = its.isEmpty() ? "0" : s(its.get(0), "CategoryID");
        }
        return row("ID", id, "MerchantID", id, "Name", company(m), "Company", company(m), "MerchantName", company(m),
                "Rating", rating(id), "Favourite", favourite(member, id), "Type", s(m, "ListingType"), "Description", s(m, "Description"),
                "ImageURL", images, "ImageFeaturedURL", firstImage(id), "ImageExplore", firstImage(id), "CategoryID", Integer.parseInt(cat));
    }

    private JsonObject itemRow(JsonObject it) {
        JsonObject r = pick(it, "ID", "Name", "Description", "Price", "Type", "CategoryID");
        JsonObject c = byId("categories", s(it, "CategoryID"));
        r.addProperty("CategoryName", c == null ? "" : s(c, "Name"));
        return r;
    }

    private JsonObject appointmentRow(JsonObject a) {
        JsonObject member = byId("users", s(a, "MemberID"));
        boolean reviewed = reviewed(a);
        JsonObject r = pick(a, "ID", "OrderID", "ServiceName", "ServiceID", "Code", "Status", "Delete", "Type", "Remarks");
        r.addProperty("MerchantName", company(byId("users", s(a, "MerchantID"))));
        r.addProperty("MemberName", name(member));
        r.addProperty("Rating", rating(s(a, "MerchantID")));
        r.addProperty("DateAppointment", fmt(s(a, "Date"), SHOWN));
        r.addProperty("AlreadyRate", reviewed ? "1" : "0");
        r.addProperty("Reviewed", reviewed ? 1 : 0);
        r.addProperty("MobileNo", s(member, "MobileNumber"));
        r.addProperty("Email", s(member, "Email"));
        JsonObject address = pick(member, "Address1", "Address2", "Postcode", "City");
        address.addProperty("StateName", stateName(member));
        r.add("Address", address);
        if (a.has("Product")) r.add("Product", a.get("Product"));
        return r;
    }

    private boolean reviewed(JsonObject appointment) {
        for (JsonObject r : all("reviews")) if (s(r, "AppointmentID").equals(s(appointment, "ID"))) return true;
        return false;
    }

    /** Average review rating as text like "4.5" ("0.0" when there are none). */
    private String rating(String merchant) {
        double sum = 0;
        int n = 0;
        for (JsonObject r : all("reviews")) {
            if (s(r, "MerchantID").equals(merchant)) {
                sum += Double.parseDouble(s(r, "Rating"));
                n++;
            }
        }
        return String.format(Locale.US, "%.1f", n == 0 ? 0 : sum / n);
    }

    private String favourite(String member, String merchant) {
        for (JsonObject f : all("favourites")) {
            if (s(f, "MemberID").equals(member) && s(f, "MerchantID").equals(merchant)) return "1";
        }
        return "0";
    }

    private String firstImage(String merchant) {
        for (JsonObject im : all("images")) if (s(im, "MerchantID").equals(merchant)) return url(s(im, "Image"));
        return url("img/bdbdbd.png");
    }

    private String stateName(JsonObject u) {
        JsonObject st = byId("states", s(u, "State"));
        return st == null ? "" : s(st, "Name");
    }

    private JsonObject conversation(String member, String merchant, boolean create) {
        for (JsonObject c : all("conversations")) {
            if (s(c, "MemberID").equals(member) && s(c, "MerchantID").equals(merchant)) return c;
        }
        if (!create) return null;
        JsonObject c = row("ID", newId(), "MemberID", member, "MerchantID", merchant, "HiddenMember", "0", "HiddenMerchant", "0");
        arr("conversations").add(c);
        return c;
    }

    /** The conversation's messages, oldest first. */
    private List<JsonObject> messages(JsonObject c) {
        List<JsonObject> list = new ArrayList<>();
        if (c == null) return list;
        for (JsonObject m : all("messages")) if (s(m, "ConversationID").equals(s(c, "ID"))) list.add(m);
        list.sort(Comparator.comparingLong(m -> m.get("ID").getAsLong()));
        return list;
    }

    private int unread(JsonObject c, String side) {
        int n = 0;
        for (JsonObject m : messages(c)) if (!s(m, "From").equals(side) && "0".equals(s(m, "Read"))) n++;
        return n;
    }

    private JsonObject messageRow(JsonObject m) {
        String image = s(m, "Image").isEmpty() ? "" : url(s(m, "Image"));
        return row("ID", s(m, "ID"), "From", s(m, "From"), "Message", s(m, "Message"), "DateTime", fmt(s(m, "Date"), SHOWN),
                "ImageURL", image, "Image", image);
    }

    /** Keeps a base64 image (line breaks allowed) and returns its path on this server. */
    private String upload(String base64) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) throw new Fail(400, "Image is not valid base64");
        String id = newId();
        uploads.put(id, bytes);
        return "upload/" + id + ".jpg";
    }

    /** Adds a notification about an appointment for its merchant (toMerchant) or its member. */
    private void notify(JsonObject a, boolean toMerchant, int typeId, String header, String message) {
        arr("notifications").add(row("ID", newId(), "Side", toMerchant ? "merchant" : "member",
                "UserID", s(a, toMerchant ? "MerchantID" : "MemberID"), "MemberID", s(a, "MemberID"), "MerchantID", s(a, "MerchantID"),
                "TypeID", typeId, "Seen", 0, "OrderID", Integer.parseInt(s(a, "OrderID")), "AppointmentID", Integer.parseInt(s(a, "ID")),
                "Header", header, "Message", message, "Date", now()));
    }

    private List<JsonObject> sorted(List<JsonObject> list, String key, boolean newestFirst) {
        Comparator<JsonObject> byKey = Comparator.comparing((JsonObject o) -> s(o, key)).thenComparingLong(o -> o.get("ID").getAsLong());
        list.sort(newestFirst ? byKey.reversed() : byKey);
        return list;
    }

    // ---------------------------------------------------------------- small helpers

    private String newId() {
        return String.valueOf(nextId++);
    }

    private String url(String path) {
        return base + path;
    }

    private static String kind(String path) {
        return path.startsWith("product/") ? "Product" : "Service";
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        return s(o, key).isEmpty() ? 0 : o.get(key).getAsDouble();
    }

    static String v(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    static String need(Map<String, String> p, String key) {
        if (v(p, key).trim().isEmpty() || "null".equals(p.get(key))) throw new Fail(400, key + " is required");
        return p.get(key);
    }

    /** The MemberID, or "" for a guest (who sends the text "null" or nothing). */
    static String member(Map<String, String> p) {
        return "null".equals(v(p, "MemberID")) ? "" : v(p, "MemberID");
    }

    static String loggedIn(Map<String, String> p) {
        if (member(p).isEmpty()) throw new Fail(401, "Please log in first");
        return p.get("MemberID");
    }

    static void copy(Map<String, String> p, JsonObject to, String... keys) {
        for (String k : keys) if (p.containsKey(k)) to.addProperty(k, p.get(k));
    }

    static String name(JsonObject u) {
        return (s(u, "FirstName") + " " + s(u, "LastName")).trim();
    }

    static String company(JsonObject u) {
        return s(u, "Company").isEmpty() ? name(u) : s(u, "Company");
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    static String now() {
        return LocalDateTime.now().format(STORE);
    }

    static String fmt(String stored, String pattern) {
        return LocalDateTime.parse(stored, STORE).format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    /** "yyyy-MM-dd HH:mm:00" (or without seconds) from the app, stored as "yyyy-MM-dd HH:mm". */
    static String parseDate(String text) {
        try {
            return LocalDateTime.parse(text.trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss]")).format(STORE);
        } catch (RuntimeException e) {
            throw new Fail(400, "Invalid date " + text);
        }
    }

    static JsonObject row(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, s(from, k));
        return o;
    }

    static JsonArray arrayOf(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static JsonObject content(JsonElement e) {
        return row("Content", e);
    }

    static JsonObject content(List<JsonObject> list, String... keys) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(pick(o, keys));
        return content(a);
    }

    static JsonObject status(String text) {
        return row("Status", text);
    }
}
