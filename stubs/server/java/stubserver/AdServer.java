/*
 * Stand-in for the ad service that the ad SDK (com.dallero.sdk) calls: a plain in-memory ad server.
 * It answers every ApiPaths request (register, initialize, load, show, statistics, install, uninstall,
 * token-valid, setsdklog) from the request's parameters and the inventory in stubs/server/ad-data.txt
 * (apps, units, ads, creatives, settings), serves the resources zip the SDK unpacks (Resources4.zip,
 * built at start from solid placeholder PNGs and a copy of a DejaVu font) and the creatives' pages,
 * whose links exercise the SDK's click actions. Served at the hosts the SDK names.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class AdServer {
    static final String BASE = "https://api2.adnetwork.example/";
    static final Map<String, String> APPS = new LinkedHashMap<>();
    static final Map<String, String> SETTINGS = new LinkedHashMap<>();
    static final Map<String, String[]> UNITS = new LinkedHashMap<>();
    static final List<String[]> ADS = new ArrayList<>();
    static final List<String[]> CREATIVES = new ArrayList<>();
    /** Ad tokens handed out by load: token -> {issued millis, used 0/1}. */
    static final Map<String, long[]> TOKENS = new ConcurrentHashMap<>();
    /** What the SDK reported, by path: the parameters of each call. */
    public static final Map<String, List<Map<String, String>>> RECEIVED = new ConcurrentHashMap<>();
    static final AtomicInteger DEVICES = new AtomicInteger(1000);
    static byte[] resources;

    private AdServer() {
    }

    public static void register() throws IOException {
        APPS.clear(); SETTINGS.clear(); UNITS.clear(); ADS.clear(); CREATIVES.clear();
        for (String line : Files.readAllLines(new File(StubServer.DIR, "ad-data.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] fields = line.split("\\|", -1);
            switch (fields[0]) {
                case "app": APPS.put(fields[1], fields[2]); break;
                case "setting": SETTINGS.put(fields[1], fields[2]); break;
                case "unit": UNITS.put(fields[1], fields); break;
                case "ad": ADS.add(fields); break;
                case "creative": CREATIVES.add(fields); break;
                default: break;
            }
        }
        resources = buildResources();
        StubServer.route(AdServer::handle, "api2.adnetwork.example", "api2.ads.example", "api.adnetwork.example",
                "panel.adnetwork.example");
    }

    /** The icons the SDK's views read from the zip, each a solid colour, and its font. */
    static byte[] buildResources() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            Object[][] icons = {{"ic_clear2.png", Color.DARK_GRAY}, {"ic_volum_enable2.png", Color.GREEN},
                    {"ic_volumn_disable2.png", Color.RED}, {"ic_download.png", Color.BLUE},
                    {"ic_connection_error.png", Color.ORANGE}};
            for (Object[] icon : icons) {
                zip.putNextEntry(new ZipEntry((String) icon[0]));
                zip.write(png((Color) icon[1]));
            }
            zip.putNextEntry(new ZipEntry("font.ttf"));
            zip.write(Files.readAllBytes(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath()));
        }
        return out.toByteArray();
    }

    static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 48, 48);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/api/v2/")) {
            Map<String, String> params = StubServer.params(ex);
            String call = path.substring(8);
            RECEIVED.computeIfAbsent(call, k -> new ArrayList<>()).add(params);
            api(ex, call, params);
        } else if (path.equals("/img/Resources4.zip")) {
            StubServer.reply(ex, 200, "application/zip", resources);
        } else if (path.startsWith("/creative/") && path.endsWith(".png")) {
            StubServer.reply(ex, 200, "image/png", png(Color.MAGENTA));
        } else if (path.startsWith("/creative/") && path.endsWith(".mp4")) {
            StubServer.reply(ex, 200, "video/mp4", VideoClip.mp4());
        } else if (path.startsWith("/creative/") || path.startsWith("/assets/")) {
            StubServer.reply(ex, 200, "text/html", page(path.substring(path.lastIndexOf('/') + 1)));
        } else {
            StubServer.reply(ex, 404, "text/plain", "not found");
        }
    }

    static void api(HttpExchange ex, String call, Map<String, String> params) throws IOException {
        String token = String.valueOf(params.get("token"));
        switch (call) {
            case "register":
                json(ex, 200, "{\"did\":" + DEVICES.incrementAndGet() + "}");
                return;
            case "initialize":
                if (!APPS.containsKey(token)) {
                    json(ex, 404, "{\"code\":4009}");
                    return;
                }
                json(ex, 200, initReply(token));
                return;
            case "load": {
                String[] unit = UNITS.get(params.get("unit"));
                if (!APPS.containsKey(token)) json(ex, 404, "{\"code\":4009}");
                else if (unit == null) json(ex, 404, "{\"code\":4008}");
                else if (!"1".equals(unit[9])) json(ex, 404, "{\"code\":4007}");
                else {
                    String[] ad = adFor(unit[1]);
                    if (ad == null) json(ex, 404, "{\"code\":4003}");
                    else json(ex, 200, adJson(ad));
                }
                return;
            }
            case "show":
                if (state(token) == 0) json(ex, 200, "{\"response_code\":2000}");
                else json(ex, 404, "{\"code\":4005}");
                return;
            case "statistics": {
                long[] issued = TOKENS.get(token);
                if (issued != null) issued[1] = 1;
                json(ex, 200, "{\"response_code\":2000}");
                return;
            }
            case "token-valid": {
                int state = state(token);
                if (state == 1) json(ex, 200, "{\"response_code\":2000}");
                else json(ex, 404, "{\"code\":" + (state == 0 ? 4006 : state == 2 ? 4005 : 4004) + "}");
                return;
            }
            case "install":
            case "uninstall":
            case "setsdklog":
                json(ex, 200, "{\"response_code\":2000}");
                return;
            default:
                json(ex, 404, "{\"code\":3002}");
        }
    }

    /** 0 issued and unused, 1 used (its stats came in), 2 expired, 3 unknown. */
    static int state(String token) {
        long[] issued = TOKENS.get(token);
        if (issued == null) return 3;
        long ttl = Long.parseLong(SETTINGS.getOrDefault("token_ttl_minutes", "60")) * 60000L;
        if (System.currentTimeMillis() - issued[0] > ttl) return 2;
        return (int) issued[1];
    }

    static String[] adFor(String unitCode) {
        for (String[] ad : ADS) if (ad[2].equals(unitCode)) return ad;
        return null;
    }

    static String adJson(String[] ad) {
        String token = ad[1] + "-" + Long.toHexString(System.nanoTime());
        TOKENS.put(token, new long[]{System.currentTimeMillis(), 0});
        String link = ad[7].isEmpty() ? "" : BASE + ad[7];
        return "{\"ad\":" + ad[1] + ",\"title\":\"" + ad[4] + "\",\"type\":" + ad[3] + ",\"action_type\":1"
                + ",\"orientation\":1,\"force_link\":1,\"force_txt\":\"Install\",\"package\":\"" + ad[5] + "\""
                + ",\"logo\":\"" + BASE + "creative/logo-" + ad[1] + ".png\",\"action\":\"" + action(1, ad[5]) + "\""
                + ",\"end_web\":\"" + BASE + "creative/" + ad[6] + "\",\"link\":\"" + link + "\""
                + ",\"token\":\"" + token + "\",\"market_logo\":\"" + BASE + "creative/market-" + ad[1] + ".png\""
                + ",\"version_code\":1,\"required\":false,\"destination\":\"+15550100\",\"purpose\":\"hello\""
                + ",\"last_update\":\"2026-01-01\",\"is_public\":true}";
    }

    static String initReply(String token) {
        StringBuilder units = new StringBuilder("[");
        for (String[] unit : UNITS.values()) {
            if (units.length() > 1) units.append(',');
            units.append("{\"id\":").append(unit[2]).append(",\"name\":\"").append(unit[3]).append("\",\"ad_type\":")
                    .append(unit[7]).append(",\"unit_code\":\"").append(unit[1]).append("\",\"close_enable\":true")
                    .append(",\"full_screen\":").append("1".equals(unit[8])).append(",\"skip_enable\":true")
                    .append(",\"timer_on_close\":true,\"has_forcelink\":true,\"type\":\"").append(unit[4])
                    .append("\",\"value\":{\"type\":\"").append(unit[5]).append("\",\"value\":\"").append(unit[6]).append("\"}}");
        }
        units.append(']');
        StringBuilder creatives = new StringBuilder("[");
        for (String[] creative : CREATIVES) {
            if (creatives.length() > 1) creatives.append(',');
            creatives.append("{\"id\":").append(creative[1]).append(",\"link\":\"").append(BASE).append("creative/").append(creative[2])
                    .append("\",\"media_file\":[\"").append(BASE).append("creative/").append(creative[3]).append("\"]}");
        }
        creatives.append(']');
        return "{\"token\":\"" + token + "\",\"cache\":" + SETTINGS.get("cache") + ",\"track\":" + SETTINGS.get("track")
                + ",\"image_close_timer\":" + SETTINGS.get("image_close_timer")
                + ",\"video_close_timer\":" + SETTINGS.get("video_close_timer") + ",\"sdk_base_url\":\"" + BASE + "\""
                + ",\"responseTime\":\"12:00:00\",\"responseDate\":\"2026-01-01\",\"duplication_check\":false"
                + ",\"interval_process\":" + SETTINGS.get("interval_process") + ",\"display_exit_dialog\":false"
                + ",\"start_pic_url\":\"" + BASE + "assets/start_load.html\",\"cache_ad\":" + creatives
                + ",\"units\":" + units + "}";
    }

    /** An adservice link (ActionUrlParser's form): 1 open a page, 2 market, 4 call, 5 SMS. */
    static String action(int type, String pkg) {
        switch (type) {
            case 2: return "adservice://go?type=2&package=" + pkg + "&uri=market%3A%2F%2Fdetails%3Fid%3D" + pkg
                    + "&destination=https%3A%2F%2Fplay.example%2F" + pkg + "&event=market&close=1";
            case 4: return "adservice://go?type=4&destination=%2B15550100&event=call&close=1";
            case 5: return "adservice://go?type=5&destination=%2B15550100&body=hello&event=sms&close=1";
            default: return "adservice://go?type=1&destination=" + "https%3A%2F%2Fapi2.adnetwork.example%2Fcreative%2Flanding.html"
                    + "&event=open&close=1";
        }
    }

    static String page(String name) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(name).append("</title></head><body style=\"background:#ffe082;font:16px sans-serif\"><h1>")
                .append(name).append("</h1>");
        String[] labels = {"", "Open", "Store", "", "Call", "SMS"};
        for (int type : new int[]{1, 2, 4, 5})
            html.append("<p><a href=\"").append(action(type, "com.example.game").replace("&", "&amp;")).append("\">")
                    .append(labels[type]).append("</a></p>");
        html.append("<p><a href=\"intent:finish\">Close</a></p></body></html>");
        return html.toString();
    }

    static void json(HttpExchange ex, int code, String body) throws IOException {
        StubServer.reply(ex, code, "application/json", body);
    }
}
