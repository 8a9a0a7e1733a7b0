/*
 * Stand-in for the app's own server (the *.example hosts that com.mc.pouland calls): it answers each call in the
 * form the app parses (CSV, "a;b/c;d" lists, JSON) from a small store kept in memory, seeded from
 * stubs/server/app-data.txt. Payment pages are a billing stand-in: they always answer unpaid and send the
 * WebView on to http://exit. Pages the WebViews show are small HTML pages from the store.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class AppServer implements HttpHandler {
    private static final String[] HOSTS = {"app.example", "www.app.example", "app-host.example",
            "www.app-host.example", "app-server.example", "www.app-server.example", "server.example",
            "www.server.example", "service.example", "www.service.example", "adsapp.example", "walletapp.example",
            "www.walletapp.example", "www.paysite.example", "www.vipplans.example", "ads-api.example", "api.example"};
    private static final Map<String, String[]> FIELDS = new HashMap<>();
    private static final Map<String, List<Map<String, String>>> ROWS = new HashMap<>();

    /** Seeds the store from the data file once, and serves the app's hosts. */
    public static void register() throws IOException {
        synchronized (AppServer.class) {
            if (FIELDS.isEmpty()) {
                for (String line : Files.readAllLines(new File(StubServer.DIR, "app-data.txt").toPath())) {
                    seed(line);
                }
            }
        }
        StubServer.route(new AppServer(), HOSTS);
    }

    /** Adds one record in the data file's form ("kind v1|v2|..."); lookups of one record take the latest. */
    public static synchronized void seed(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String kind = line.substring(0, line.indexOf(' '));
        String[] values = line.substring(kind.length() + 1).split("\\|", -1);
        if (kind.startsWith("@")) {
            FIELDS.put(kind.substring(1), values);
            ROWS.put(kind.substring(1), new ArrayList<>());
        } else {
            insert(kind, values);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubServer.params(exchange);
        String path = exchange.getRequestURI().getPath();
        String call = p.getOrDefault("apicall", path.substring(path.lastIndexOf('/') + 1));
        Object reply;
        synchronized (AppServer.class) {
            Map<String, String> page = find("page", "path", path);
            reply = page != null ? html(page.get("title"), escape(page.get("text")), "")
                    : path.startsWith("/images/") ? image(path) : call.equals("download.php") ? download()
                    : answer(call, p);
        }
        if (reply == null) {
            StubServer.reply(exchange, 404, "text/plain", "no such call: " + path);
        } else if (reply instanceof byte[]) {
            StubServer.reply(exchange, 200, path.startsWith("/images/") ? "image/png"
                    : "application/vnd.android.package-archive", (byte[]) reply);
        } else {
            String text = (String) reply;
            String type = text.startsWith("<") ? "text/html" : text.startsWith("{") || text.startsWith("[")
                    ? "application/json" : "text/plain";
            StubServer.reply(exchange, 200, type + "; charset=utf-8", text);
        }
    }

    /** A lottery's picture: one solid colour. */
    private static byte[] image(String path) throws IOException {
        if (find("lottery", "image", "https://server.example" + path) == null) {
            return null;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, path.hashCode() & 0xffffff);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The newest version's package, for the direct update: an archive that names the version. */
    private static byte[] download() throws IOException {
        Map<String, String> version = find("version");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("version.txt"));
            // The archive holds only this text entry, so unlike a real Android package it has no
            // manifest or compiled code, and an Android package installer would reject it even
            // though it is sent with the APK content type.
            out.write((version.get("name") + " " + version.get("code")).getBytes(StandardCharsets.UTF_8));
        }
        return zip.toByteArray();
    }

    private static String answer(String call, Map<String, String> p) {
        Map<String, String> u = find("user", "id", p.get("id"));
        switch (call) {
            case "version.php":
                Map<String, String> version = find("version");
                return p.get("version") == null ? "erorr" : num(p.get("version")) < num(version.get("code"))
                        ? "needupdate," + version.get("name") + "," + version.get("link") : "updated";
            case "ban.php":
                return u != null && u.get("banned").equals("1") ? "banned" : "ok";
            case "CheckServer":
                Map<String, String> check = find("check", "id", p.get("id"));
                return check == null ? json("error", "true", "status", "unknown server")
                        : json("error", check.get("error"), "status", check.get("status"));
            case "reg.php":
                return register(p);
            case "logn.php":
                u = find("user", "phone", p.get("phone"));
                if (u == null || !u.get("password").equals(p.get("password"))) {
                    return "erorr";
                }
                if (u.get("banned").equals("1")) {
                    return "banned";
                }
                u.put("device", p.getOrDefault("security", ""));
                return String.join(",", u.get("id"), u.get("points"), u.get("name"), u.get("level"), u.get("phone"),
                        u.get("email"));
            case "recovery_password.php":
                u = find("user", "email", p.get("email"));
                if (u == null) {
                    return "erorr";
                }
                if (find("mail", "to", u.get("email"), "date", today()) != null) {
                    return "merorr";
                }
                insert("mail", today(), u.get("email"), "Password recovery", "Your password: " + u.get("password"));
                return "success";
            case "SelectInfo":
                return u == null ? "[]" : "[" + json("name", u.get("name"), "phone", u.get("phone"), "ref",
                        u.get("ref"), "active_vip", u.get("active_vip"), "exp_vip", u.get("exp_vip"), "email",
                        u.get("email"), "sheba", u.get("sheba"), "numday_exp_vip", vipDays(u), "password",
                        u.get("password")) + "]";
            case "UpdateSheba":
                return update(u, "sheba", p.get("sheba"), p.get("sheba") != null && p.get("sheba").length() == 26);
            case "UpdateInfo":
                String email = decode(p.get("email"));
                Map<String, String> owner = find("user", "email", email);
                boolean valid = !blank(email) && !blank(decode(p.get("name"))) && (owner == null || owner == u);
                if (valid && u != null) {
                    u.put("email", email);
                }
                return update(u, "name", decode(p.get("name")), valid);
            case "UpdatePassword":
                String password = decode(p.get("pw"));
                return update(u, "password", password, password.length() >= 4 && password.length() <= 10);
            case "ReadWallet":
                if (u == null) {
                    return json("error", "true", "name", "Error");
                }
                int paid = 0;
                for (Map<String, String> t : rows("transaction", "user", u.get("id"), "state", "1")) {
                    paid += num(t.get("money"));
                }
                return json("error", "false", "name", u.get("name"), "Point", u.get("points"), "Level",
                        u.get("level"), "AllCash", String.valueOf(paid));
            case "CashOut":
                String refusal = u == null ? "Error" : refuseCashOut(u, true);
                if (refusal == null) {
                    cashOut(u);
                }
                return json("error", String.valueOf(refusal != null), "message", refusal == null ? "cashed" : refusal);
            case "change_point_money.php":
                refusal = u == null ? "erorr" : refuseCashOut(u, false);
                return refusal != null ? refusal : String.join(",", cashOut(u).values());
            case "read.php":
                return u == null ? "erorr" : String.join(",", u.get("id"), u.get("name"), u.get("phone"),
                        u.get("email"), u.get("points"), u.get("level"));
            case "ReadTransation":
                List<String> items = new ArrayList<>();
                for (Map<String, String> t : newestFirst(rows("transaction", "user", p.get("id")))) {
                    items.add(json("money", num(t.get("money")), "state", num(t.get("state")), "request_date",
                            t.get("request_date"), "details", t.get("details")));
                }
                return "[" + String.join(",", items) + "]";
            case "read_transactions.php":
                items = new ArrayList<>();
                for (Map<String, String> t : newestFirst(rows("transaction", "user", p.get("id")))) {
                    items.add(String.join(";", t.get("money"), t.get("request_date"), t.get("payment_date"),
                            t.get("state")));
                }
                return items.isEmpty() ? "erorr" : String.join("/", items);
            case "read_message.php":
                items = new ArrayList<>();
                for (Map<String, String> m : newestFirst(rows("message", "user", p.get("id")))) {
                    items.add(m.get("text") + ";" + m.get("date"));
                }
                return items.isEmpty() ? "erorr" : String.join("/", items);
            case "GetNotification":
                for (Map<String, String> n : newestFirst(rows("notification"))) {
                    if (u != null && (n.get("user").equals("0") || n.get("user").equals(u.get("id")))
                            && find("delivered", "notification", n.get("id"), "user", u.get("id")) == null) {
                        insert("delivered", n.get("id"), u.get("id"));
                        return json("error", "false", "titel", n.get("titel"), "message", n.get("message"),
                                "summary", n.get("summary"), "event", n.get("event"));
                    }
                }
                return json("error", "true");
            case "SelectMessageCount":
                return json("count", rows("support", "user", p.get("id")).size());
            case "support_mail.php":
                if (blank(p.get("subject")) || blank(p.get("text")) || blank(p.get("email"))) {
                    return "erorr";
                }
                insert("mail", today(), "support", p.get("subject"), p.get("name") + " (" + p.get("phone") + ", "
                        + p.get("email") + "): " + p.get("text"));
                return "success";
            case "amounts.php":
                Map<String, String> price = find("price", "name", p.get("name"));
                return price == null ? "erorr" : price.get("amount");
            case "payment.php":
                price = find("price", "name", p.get("h"));
                String what = p.containsKey("amount") ? p.get("amount") + " toman of credit"
                        : p.get("h") + (price == null ? "" : ", " + price.get("amount") + " toman");
                return html("Payment", escape("The payment for " + what + " was not made."),
                        "<meta http-equiv=\"refresh\" content=\"0;url=http://exit\">"
                                + "<script>location.href = 'http://exit';</script>");
            case "read_lottery.php":
                return u == null ? "erorr" : rows("chance", "user", u.get("id"), "type", "xbox").size() + ","
                        + rows("chance", "user", u.get("id"), "type", "iphone").size();
            case "lottery.php":
                Map<String, String> prize = find("prize", "type", p.get("type"));
                if (u == null || prize == null) {
                    return "erorr";
                }
                if (!take(u, num(prize.get("cost")))) {
                    return "cant" + prize.get("type");
                }
                insert("chance", u.get("id"), prize.get("type"));
                return String.valueOf(rows("chance", "user", u.get("id"), "type", prize.get("type")).size());
            case "getlottery":
                items = new ArrayList<>();
                for (Map<String, String> l : rows("lottery")) {
                    items.add(json("id", num(l.get("id")), "lottery_name", l.get("name"), "lottery_amount",
                            num(l.get("amount")), "image", l.get("image"), "status", num(l.get("status")), "numsign",
                            rows("signup", "lottery", l.get("id"), "user", p.get("id")).size(), "key", l.get("key")));
                }
                return "[" + String.join(",", items) + "]";
            case "signlottery":
                Map<String, String> lottery = find("lottery", "key", p.get("lotterykey"));
                if (u == null || lottery == null || lottery.get("status").equals("0")) {
                    return json("error", "true", "message", "Error");
                }
                if (!take(u, num(lottery.get("amount")))) {
                    return json("error", "true", "message", "LowPoint");
                }
                insert("signup", lottery.get("id"), u.get("id"));
                return json("error", "false", "message", "Signed");
            case "CheckLuckyCode":
                return spin(u, String.valueOf(p.get("luckycode")).toUpperCase());
            case "RecivePointVideo":
                return reward("video", u, p);
            case "RecivePointBanner":
                return reward("banner", u, p);
            case "CheckCount":
                Map<String, String> install = find("install", "package", p.get("AppPackage"));
                if (u == null || blank(p.get("AppPackage"))) {
                    return json("error", "true", "message", "Required");
                }
                if (install == null || num(install.get("remaining")) <= 0) {
                    return json("error", "true", "message", "NotAvilabe");
                }
                if (find("reward", "user", u.get("id"), "kind", "install", "campid", install.get("package")) == null) {
                    insert("reward", u.get("id"), "install", install.get("package"));
                    install.put("remaining", String.valueOf(num(install.get("remaining")) - 1));
                }
                return json("error", "false", "message", "Credit");
            case "banner.php":
                Map<String, String> banner = find("banner", "campid", p.get("campid"));
                return banner == null ? null : html(banner.get("title"), "<a href=\"openlink\">"
                        + escape(banner.get("title")) + "</a> <a href=\"close\">Close</a>", "");
            case "video.php":
                Map<String, String> video = find("video", "campid", p.get("campid"));
                return video == null ? null : html("Video " + video.get("campid"), escape(video.get("description")), "");
            default:
                return null;
        }
    }

    private static String register(Map<String, String> p) {
        if (blank(p.get("phone")) || blank(p.get("password")) || find("user", "phone", p.get("phone")) != null
                || find("user", "email", p.get("email")) != null) {
            return "erorr";
        }
        if (p.containsKey("referal") && find("user", "ref", p.get("referal")) == null) {
            return "erorr_referal";
        }
        int id = 1;
        for (Map<String, String> user : rows("user")) {
            id = Math.max(id, num(user.get("id")) + 1);
        }
        insert("user", String.valueOf(id), p.get("phone"), p.get("password"), p.get("name"), p.get("email"), "0",
                "0", "PL" + (1000 + id), "", "", "", "0", "");
        return "success";
    }

    /** Sets a user's field when the value is valid, in the JSON the profile screen reads. */
    private static String update(Map<String, String> u, String field, String value, boolean valid) {
        if (u == null || !valid || blank(value)) {
            return json("error", "true", "name", "Error");
        }
        u.put(field, value);
        return json("error", "false", "name", "Updated");
    }

    /** Why the user can't cash out now (no_shaba, no_vip, not_today, not_enough_gold/silver), or null. */
    private static String refuseCashOut(Map<String, String> u, boolean weekday) {
        Map<String, String> rule = find("cashout", "level", u.get("level"));
        if (u.get("sheba").isEmpty()) {
            return "no_shaba";
        }
        if (rule == null || vipDays(u) == 0) {
            return "no_vip";
        }
        if (weekday && !rule.get("day").isEmpty() && !LocalDate.now().getDayOfWeek().name().equals(rule.get("day"))) {
            return "not_today";
        }
        return num(u.get("points")) < num(rule.get("min")) ? "not_enough_" + rule.get("name") : null;
    }

    /** Turns all of the user's points into a pending payout request. */
    private static Map<String, String> cashOut(Map<String, String> u) {
        Map<String, String> t = insert("transaction", String.valueOf(rows("transaction").size() + 1), u.get("id"),
                u.get("points"), "0", today(), "", "");
        u.put("points", "0");
        return t;
    }

    private static String spin(Map<String, String> u, String code) {
        Map<String, String> lucky = find("luckycode", "code", code);
        String refusal = u == null ? "Error" : find("spin", "user", u.get("id"), "date", today()) != null ? "Used"
                : lucky == null ? "Wrong" : null;
        if (refusal != null) {
            return json("error", "true", "gift", refusal);
        }
        Map<String, String> prize = find("luckyprize", "id", lucky.get("prize"));
        insert("spin", u.get("id"), today(), code);
        take(u, -num(prize.get("points")));
        return json("error", "false", "type", prize.get("type"), "gift", prize.get("angle"), "name",
                prize.get("name"));
    }

    /** A video or banner reward: the app's hashes must match (else Fraud bans the user), once per ad. */
    private static String reward(String kind, Map<String, String> u, Map<String, String> p) {
        Map<String, String> ad = find(kind, "campid", p.get("campid"));
        if (u == null || ad == null || u.get("banned").equals("1")) {
            return "erorr";
        }
        if (!md5(find("key", "name", kind).get("value")).equals(p.get("df")) || !md5(p.get("t")).equals(p.get("dt"))) {
            u.put("banned", "1");
            return "Fraud";
        }
        if (kind.equals("video") && !ad.get("answer").equals(p.get("correct"))) {
            return "Wrong";
        }
        if (find("reward", "user", u.get("id"), "kind", kind, "campid", ad.get("campid")) != null) {
            return "erorr";
        }
        insert("reward", u.get("id"), kind, ad.get("campid"));
        take(u, -num(ad.get("points")));
        return "Rewarded";
    }

    /** Takes points from the user if they have that many (a negative amount adds them). */
    private static boolean take(Map<String, String> u, int points) {
        if (num(u.get("points")) < points) {
            return false;
        }
        u.put("points", String.valueOf(num(u.get("points")) - points));
        return true;
    }

    /** Days left of the user's VIP plan; 0 when there is none or it has ended. */
    private static int vipDays(Map<String, String> u) {
        return u.get("exp_vip").isEmpty() ? 0
                : (int) Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(u.get("exp_vip"))));
    }

    private static Map<String, String> insert(String kind, String... values) {
        Map<String, String> row = new LinkedHashMap<>();
        String[] fields = FIELDS.get(kind);
        for (int i = 0; i < fields.length; i++) {
            row.put(fields[i], i < values.length && values[i] != null ? values[i] : "");
        }
        ROWS.get(kind).add(row);
        return row;
    }

    /** The records of a kind whose fields have the given values (field, value, field, value, ...). */
    private static List<Map<String, String>> rows(String kind, String... fieldValues) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : ROWS.get(kind)) {
            boolean match = true;
            for (int i = 0; i < fieldValues.length; i += 2) {
                match &= row.get(fieldValues[i]).equals(fieldValues[i + 1]);
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    private static Map<String, String> find(String kind, String... fieldValues) {
        List<Map<String, String>> found = rows(kind, fieldValues);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
        Collections.reverse(rows);
        return rows;
    }

    private static String json(Object... keyValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            json.append(i == 0 ? "" : ",").append(quote(keyValues[i])).append(':')
                    .append(value instanceof Integer ? value : quote(value));
        }
        return json.append('}').toString();
    }

    private static String quote(Object value) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
        }
        return quoted.append('"').toString();
    }

    private static String html(String title, String body, String head) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title>" + head
                + "</head><body><h1>" + escape(title) + "</h1><p>" + body + "</p></body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        return value == null ? "" : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static int num(String value) {
        return Integer.parseInt(value.trim());
    }

    private static String today() {
        return LocalDate.now().toString();
    }
}
