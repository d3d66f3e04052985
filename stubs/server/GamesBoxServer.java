// Stand-in for the GamesBox app's backend, for local testing only.
// It answers the HTTPS calls the app makes (catalogue, sign-up/sign-in,
// passwords, favourites, ratings, plays, phone verification, error dumps)
// from a small catalogue file and in-memory state that lasts for one run.
//
// Run with the JDK 17 single-file source launcher:
//   java stubs/server/GamesBoxServer.java [catalogue.tsv] [keystore.p12] [server.log] [port]
// Defaults: stubs/server/catalogue.tsv, stubs/.work/keystore.p12,
// stubs/.work/server.log, 443. Keystore password: "gamesbox".
// Listens on 127.0.0.1 and ignores the Host header, so every host name the
// app uses reaches the same handlers.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class GamesBoxServer {

    static final String BASE = "https://api.appserver.example/gamesbox";
    static final char[] STORE_PASSWORD = "gamesbox".toCharArray();

    // ---- catalogue -------------------------------------------------------

    record Category(String id, String name, String image, List<Game> games) {}

    record Game(String categoryId, String id, String title, String description,
                String baseRate, int basePlays, boolean premium, String packageId, String image) {}

    static final List<Category> categories = new ArrayList<>();
    static final Map<String, Game> gamesByPackage = new LinkedHashMap<>();
    static final Map<String, Game> gamesById = new LinkedHashMap<>();

    // ---- state (guarded by LOCK) ------------------------------------------

    static final Object LOCK = new Object();

    static final class User {
        final int id;
        String password;
        User(int id, String password) { this.id = id; this.password = password; }
    }

    static final Map<String, User> users = new HashMap<>();                  // phone key -> user
    static final Map<String, Set<String>> favourites = new HashMap<>();      // phone key -> PackageIds
    static final Map<String, Map<String, Double>> ratings = new HashMap<>(); // PackageId -> phone key -> rate
    static final Map<String, Integer> plays = new HashMap<>();               // PackageId -> plays recorded
    static final Map<String, String> codes = new HashMap<>();                // phone key -> OTP code
    static int nextUserId = 1;

    static final SecureRandom random = new SecureRandom();
    static final Map<String, byte[]> pngCache = new ConcurrentHashMap<>();
    static final Pattern IMAGE_NAME = Pattern.compile("[A-Za-z0-9_-]{1,64}\\.png");
    static final Pattern GAME_PAGE = Pattern.compile("[0-9]{1,9}\\.html");

    static PrintWriter log;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path cataloguePath = Paths.get(args.length > 0 ? args[0] : "stubs/server/catalogue.tsv");
        Path keystorePath = Paths.get(args.length > 1 ? args[1] : "stubs/.work/keystore.p12");
        Path logPath = Paths.get(args.length > 2 ? args[2] : "stubs/.work/server.log");
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;

        loadCatalogue(cataloguePath);
        if (logPath.getParent() != null) Files.createDirectories(logPath.getParent());
        log = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logPath.toFile(), true),
                StandardCharsets.UTF_8), true);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystorePath.toFile())) {
            ks.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", GamesBoxServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        logLine("START listening on https://127.0.0.1:" + port + " with " + categories.size()
                + " categories and " + gamesById.size() + " games from " + cataloguePath);
        System.out.println("GamesBoxServer listening on 127.0.0.1:" + port);
    }

    static void loadCatalogue(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        Map<String, Category> byId = new LinkedHashMap<>();
        List<String[]> gameRows = new ArrayList<>();
        boolean header = true;
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (header) { header = false; continue; }
            String[] f = line.split("\t", -1);
            if (f.length < 10) throw new IOException("catalogue: expected 10 columns: " + line);
            if (f[0].equals("category")) {
                Category c = new Category(f[1], f[3], f[9], new ArrayList<>());
                byId.put(c.id(), c);
                categories.add(c);
            } else if (f[0].equals("game") || f[0].equals("also")) {
                gameRows.add(f);
            } else {
                throw new IOException("catalogue: unknown kind: " + f[0]);
            }
        }
        for (String[] f : gameRows) {
            Category c = byId.get(f[1]);
            if (c == null) throw new IOException("catalogue: unknown category " + f[1]);
            if (f[0].equals("also")) { // a game listed in one more category
                if (!gamesById.containsKey(f[2])) throw new IOException("catalogue: unknown game " + f[2]);
                c.games().add(gamesById.get(f[2]));
                continue;
            }
            Double.parseDouble(f[5]);
            Game g = new Game(f[1], f[2], f[3], f[4], f[5], Integer.parseInt(f[6]),
                    f[7].equalsIgnoreCase("true"), f[8], f[9]);
            if (gamesById.put(g.id(), g) != null || gamesByPackage.put(g.packageId(), g) != null)
                throw new IOException("catalogue: duplicate game " + g.id() + " / " + g.packageId());
            c.games().add(g);
        }
    }

    // ---- HTTP --------------------------------------------------------------

    static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String host = ex.getRequestHeaders().getFirst("Host");
            logLine("REQ " + method + " " + host + " " + path
                    + (rawQuery == null ? "" : "?" + maskSecrets(rawQuery)));

            if (path.startsWith("/gamesbox/Apis/")) {
                if (!method.equals("GET") && !method.equals("POST")) {
                    sendJson(ex, 405, "{\"Error\":1,\"Result\":\"Method not allowed\"}");
                    return;
                }
                String call = path.substring("/gamesbox/Apis/".length());
                Map<String, String> q = parseQuery(rawQuery);
                api(ex, call, q);
            } else if (path.equals("/production/DumpErrors")) {
                if (!method.equals("POST") && !method.equals("PUT")) {
                    sendJson(ex, 405, "{\"Error\":1,\"Result\":\"Method not allowed\"}");
                    return;
                }
                byte[] body = ex.getRequestBody().readAllBytes();
                String text = new String(body, StandardCharsets.UTF_8).replace("\r", "\\r").replace("\n", "\\n");
                logLine("DUMP " + text);
                sendJson(ex, 200, "{\"Error\":0}");
            } else if (path.startsWith("/gamesbox/games/")) {
                String name = path.substring("/gamesbox/games/".length());
                Game g = GAME_PAGE.matcher(name).matches()
                        ? gamesById.get(name.substring(0, name.length() - 5)) : null;
                if (g == null) {
                    send(ex, 404, "text/html; charset=UTF-8", bytes("<!DOCTYPE html><title>Not found</title><p>No such game</p>"));
                } else {
                    send(ex, 200, "text/html; charset=UTF-8", bytes(gamePage(g)));
                }
            } else if (path.startsWith("/gamesbox/img/")) {
                String name = path.substring("/gamesbox/img/".length());
                if (!IMAGE_NAME.matcher(name).matches()) {
                    send(ex, 404, "text/plain; charset=UTF-8", bytes("No such image"));
                } else {
                    send(ex, 200, "image/png", pngCache.computeIfAbsent(name, GamesBoxServer::makePng));
                }
            } else {
                sendJson(ex, 404, "{\"Error\":1,\"Result\":\"Unknown call\"}");
            }
        } catch (Exception e) {
            logLine("FAIL " + e);
            try {
                sendJson(ex, 500, "{\"Error\":1,\"Result\":" + js("Server error: " + e.getClass().getSimpleName()) + "}");
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void api(HttpExchange ex, String call, Map<String, String> q) throws IOException {
        String out;
        int status = 200;
        synchronized (LOCK) {
            switch (call) {
                case "getContent" -> out = getContent(q);
                case "Login" -> out = login(q);
                case "ForgetPassword" -> out = forgetPassword(q);
                case "UpdatePassword" -> out = updatePassword(q);
                case "AddUserActivity" -> out = addUserActivity(q);
                case "RateContent" -> out = rateContent(q);
                case "InAppPhoneNumberVerification" -> out = verification(q);
                default -> {
                    status = 404;
                    out = "{\"Error\":1,\"Result\":\"Unknown call\"}";
                }
            }
        }
        sendJson(ex, status, out);
    }

    // ---- calls (called with LOCK held) -------------------------------------

    static String getContent(Map<String, String> q) {
        String phone = phoneKey(q.get("phonenumber"));
        Set<String> favs = phone.isEmpty() ? Set.of() : favourites.getOrDefault(phone, Set.of());
        StringBuilder sb = new StringBuilder("{\"Content\":[{\"HTML5\":[");
        for (int ci = 0; ci < categories.size(); ci++) {
            Category c = categories.get(ci);
            if (ci > 0) sb.append(',');
            sb.append("{\"ID\":").append(js(c.id()))
              .append(",\"Name\":").append(js(c.name()))
              .append(",\"Icon\":").append(js(BASE + "/img/" + c.image() + ".png"))
              .append(",\"Content\":[");
            for (int gi = 0; gi < c.games().size(); gi++) {
                Game g = c.games().get(gi);
                if (gi > 0) sb.append(',');
                Map<String, Double> rs = ratings.getOrDefault(g.packageId(), Map.of());
                String avRate;
                if (rs.isEmpty()) {
                    avRate = number(Double.parseDouble(g.baseRate()));
                } else {
                    double sum = 0;
                    for (double r : rs.values()) sum += r;
                    avRate = number(sum / rs.size());
                }
                Double own = phone.isEmpty() ? null : rs.get(phone);
                sb.append("{\"ID\":").append(js(g.id()))
                  .append(",\"Title\":").append(js(g.title()))
                  .append(",\"Description\":").append(js(g.description()))
                  .append(",\"ThumbnailLarge\":").append(js(BASE + "/img/" + g.image() + ".png"))
                  .append(",\"Content\":").append(js(BASE + "/games/" + g.id() + ".html"))
                  .append(",\"AvRate\":").append(js(avRate))
                  .append(",\"OwnRate\":").append(js(own == null ? "0" : number(own)))
                  .append(",\"PlayCount\":").append(g.basePlays() + plays.getOrDefault(g.packageId(), 0))
                  .append(",\"IsPremium\":").append(js(g.premium() ? "True" : "False"))
                  .append(",\"IsFavorite\":").append(js(favs.contains(g.packageId()) ? "True" : "False"))
                  .append(",\"PackageId\":").append(js(g.packageId()))
                  .append('}');
            }
            sb.append("]}");
        }
        return sb.append("]}]}").toString();
    }

    static String login(Map<String, String> q) {
        String type = q.getOrDefault("type", "");
        String phone = phoneKey(q.get("phonenumber"));
        String password = q.getOrDefault("password", "");
        if (phone.isEmpty()) return "{\"error\":1,\"result\":\"A phone number is required\"}";
        User u = users.get(phone);
        if (type.equalsIgnoreCase("signup")) {
            if (u != null) return "{\"error\":2,\"result\":\"This phone number already has an account\"}";
            if (password.isEmpty()) return "{\"error\":1,\"result\":\"A password is required\"}";
            u = new User(nextUserId++, password);
            users.put(phone, u);
            logLine("USER created " + u.id + " for " + phone);
            return "{\"error\":0,\"userId\":" + u.id + ",\"result\":\"Account created\"}";
        } else if (type.equalsIgnoreCase("signin")) {
            if (u == null || !u.password.equals(password))
                return "{\"error\":1,\"result\":\"Wrong phone number or password\"}";
            return "{\"error\":0,\"userId\":" + u.id + ",\"result\":\"Signed in\"}";
        }
        return "{\"error\":1,\"result\":\"Unknown login type\"}";
    }

    static String forgetPassword(Map<String, String> q) {
        String raw = q.getOrDefault("phonenumber", "");
        User u = users.get(phoneKey(raw));
        if (u == null) return "{\"error\":1,\"result\":\"No account for this phone number\"}";
        logLine("SMS to " + raw + ": your password is " + u.password);
        return "{\"error\":0,\"result\":\"Your password was sent to you by SMS\"}";
    }

    static String updatePassword(Map<String, String> q) {
        User u = users.get(phoneKey(q.get("phonenumber")));
        String oldPassword = q.getOrDefault("oldpassword", "");
        String newPassword = q.getOrDefault("newpassword", "");
        if (u == null) return "{\"error\":1,\"result\":\"No account for this phone number\"}";
        if (!u.password.equals(oldPassword)) return "{\"error\":1,\"result\":\"The old password is wrong\"}";
        if (newPassword.isEmpty()) return "{\"error\":1,\"result\":\"The new password is empty\"}";
        u.password = newPassword;
        return "{\"error\":0,\"result\":\"Password updated\"}";
    }

    static String addUserActivity(Map<String, String> q) {
        Game g = gamesByPackage.get(q.getOrDefault("packageid", ""));
        if (g == null) return "{\"Error\":1,\"Result\":\"No such game\"}";
        String phone = phoneKey(q.get("phonenumber"));
        switch (q.getOrDefault("type", "")) {
            case "2" -> {
                int n = plays.merge(g.packageId(), 1, Integer::sum);
                return "{\"Error\":0,\"Result\":" + js("Play recorded (" + (g.basePlays() + n) + " plays)") + "}";
            }
            case "3" -> {
                if (phone.isEmpty()) return "{\"Error\":1,\"Result\":\"A phone number is required\"}";
                favourites.computeIfAbsent(phone, k -> new LinkedHashSet<>()).add(g.packageId());
                return "{\"Error\":0,\"Result\":\"Added to favourites\"}";
            }
            case "4" -> {
                if (phone.isEmpty()) return "{\"Error\":1,\"Result\":\"A phone number is required\"}";
                Set<String> s = favourites.get(phone);
                if (s != null) s.remove(g.packageId());
                return "{\"Error\":0,\"Result\":\"Removed from favourites\"}";
            }
            default -> {
                return "{\"Error\":1,\"Result\":\"Unknown activity type\"}";
            }
        }
    }

    // Error texts here must never contain the letters "ok" (the app checks for them).
    static String rateContent(Map<String, String> q) {
        Game g = gamesByPackage.get(q.getOrDefault("packageId", ""));
        if (g == null) return "{\"Result\":\"Error: no such game\"}";
        String phone = phoneKey(q.get("phonenumber"));
        if (phone.isEmpty()) return "{\"Result\":\"Error: phone number missing\"}";
        double rate;
        try {
            rate = Double.parseDouble(q.getOrDefault("rate", ""));
        } catch (NumberFormatException e) {
            return "{\"Result\":\"Error: invalid rate\"}";
        }
        if (!(rate >= 0.5 && rate <= 5)) return "{\"Result\":\"Error: rate must be between 0.5 and 5\"}";
        ratings.computeIfAbsent(g.packageId(), k -> new LinkedHashMap<>()).put(phone, rate);
        return "{\"Result\":\"OK\"}";
    }

    static String verification(Map<String, String> q) {
        String raw = q.getOrDefault("MSISDN", "");
        String phone = phoneKey(raw);
        String action = q.getOrDefault("Action", "");
        if (phone.isEmpty()) return "{\"Error\":1,\"Result\":\"A phone number is required\"}";
        if (action.equalsIgnoreCase("OTP")) {
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(phone, code);
            logLine("SMS to " + raw + ": your code is " + code);
            return "{\"Error\":0,\"Result\":\"Code sent\"}";
        } else if (action.equalsIgnoreCase("VCODE")) {
            String expected = codes.get(phone);
            if (expected == null || !expected.equals(q.getOrDefault("pincode", "").trim()))
                return "{\"Error\":1,\"Result\":\"Wrong code\"}";
            codes.remove(phone);
            return "{\"Error\":0,\"Result\":\"Verified\"}";
        }
        return "{\"Error\":1,\"Result\":\"Unknown action\"}";
    }

    // ---- helpers -------------------------------------------------------------

    // Phone numbers are keyed by their digits only: the app sends some of them
    // URL-encoded ("%2B961...") and some raw ("+961..." decodes to " 961...").
    static String phoneKey(String raw) {
        if (raw == null) return "";
        String digits = raw.replaceAll("[^0-9]", "");
        return digits;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq));
            String v = eq < 0 ? "" : decode(part.substring(eq + 1));
            m.putIfAbsent(k, v); // keys are case-sensitive: packageid != packageId
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static final Pattern SECRET = Pattern.compile("(?i)((?:old|new)?password|ClientKey)=[^&]*");

    static String maskSecrets(String rawQuery) {
        return SECRET.matcher(rawQuery).replaceAll("$1=***");
    }

    static String number(double d) {
        double r = Math.round(d * 10) / 10.0;
        if (r == Math.rint(r)) return Long.toString((long) r);
        return String.format(Locale.ROOT, "%.1f", r);
    }

    static String js(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '\b' -> sb.append("\\b");
                case '\f' -> sb.append("\\f");
                default -> {
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
            }
        }
        return sb.append('"').toString();
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String gamePage(Game g) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + html(g.title()) + "</title></head>\n"
                + "<body style=\"font-family:sans-serif;text-align:center\">"
                + "<h1>" + html(g.title()) + "</h1><p>" + html(g.description()) + "</p>"
                + "<p><img src=\"" + BASE + "/img/" + g.image() + ".png\" alt=\"\"></p>"
                + "<p>Stand-in game page (game " + html(g.id()) + ", " + html(g.packageId()) + ")</p>"
                + "</body></html>\n";
    }

    static byte[] makePng(String name) {
        int h = name.hashCode();
        Color colour = Color.getHSBColor((h & 0xffff) / 65536f, 0.55f, 0.85f);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D gr = img.createGraphics();
        gr.setColor(colour);
        gr.fillRect(0, 0, 64, 64);
        gr.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", bytes(json));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    // One line per entry, no prefix, flushed at once: "SMS to <MSISDN>: your code is <code>",
    // "DUMP <body>", "REQ <method> <host> <path?query>".
    static void logLine(String line) {
        synchronized (GamesBoxServer.class) {
            log.println(line);
            log.flush();
        }
    }
}
