// Stand-in for the hotel's REST and CMS backend (not the real service): a small server on the JDK's
// com.sun.net.httpserver that answers the app's requests from the data files in stubs/data.
// HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 (keystore made by stubs/servers.sh); routed by path whatever the host.
// Usage: java -cp stubs/run/classes Backend <data dir> <run dir>
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class Backend implements HttpHandler {
    final Map<String, Object> conf, cms;
    final List<Object> movies, users;
    final Path usersFile, images;
    final byte[] png;

    Backend(Path data, Path run) throws IOException {
        conf = map(read(data.resolve("backend.json")));
        cms = map(read(data.resolve("cms.json")));
        movies = list(read(data.resolve("movies.json")));
        usersFile = run.resolve("users.json");
        images = data.resolve("images");
        Files.copy(data.resolve("users.json"), usersFile, StandardCopyOption.REPLACE_EXISTING);
        users = list(read(usersFile));
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(0x8FA8C8));
        g.fillRect(0, 0, 32, 32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path run = Paths.get(args[1]);
        Backend backend = new Backend(Paths.get(args[0]), run);
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(run.resolve("server.jks"))) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", backend);
            s.setExecutor(Executors.newFixedThreadPool(4));
            s.start();
        }
        System.out.println("backend listening on 127.0.0.1:80 and :443");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) p.putAll(params(body));
            System.out.println(method + " " + ex.getRequestHeaders().getFirst("Host") + path + " " + p.keySet());
            if (path.startsWith("/images/")) {
                // An image that stubs/data/images holds (a category's icon with its word) is served as it is.
                Path own = images.resolve(Paths.get(path).getFileName().toString());
                send(ex, 200, "image/png", Files.isRegularFile(own) ? Files.readAllBytes(own) : png);
                return;
            }
            if (path.startsWith("/media/")) {
                Map<String, Object> m = movie(path.substring(7).replaceFirst("\\.mp4$", ""));
                // A bare MP4 "ftyp" box: a small file that stands for the video; no picture is carried.
                if (m != null) send(ex, 200, "video/mp4", new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
                else text(ex, 404, "No such movie");
                return;
            }
            switch (method + " " + path) {
                case "POST /uconnect/user/plan": plan(ex, p); return;
                case "POST /uconnect/code/verify": {
                    boolean ok = validCode(p.get("accessCode"), p.get("propertyId"));
                    json(ex, ok ? 200 : 403, obj("status", ok ? "SUCCESS" : "FAILURE",
                            "message", ok ? "Access code accepted" : "The access code is not valid for this hotel"));
                    return;
                }
                case "POST /uconnect/user/signup": signup(ex, map(parse(body))); return;
                case "POST /uconnect/api/check": {
                    Object id = map(conf.get("apiKeys")).get(p.get("apiKey"));
                    if (id != null) text(ex, 200, (String) id); else text(ex, 401, "Unknown API key");
                    return;
                }
                case "GET /uconnect/user/search": search(ex, p); return;
                case "POST /rest/movies": case "POST /take3-rest/movies": movies(ex, p); return;
                case "POST /rest/play": case "POST /take3-rest/play": {
                    Map<String, Object> m = movie(p.get("movieId"));
                    if (m == null || p.get("device") == null) { json(ex, 404, obj("error", "No such movie")); return; }
                    String asset = "http://" + ex.getRequestHeaders().getFirst("Host") + "/media/" + m.get("id") + ".mp4";
                    json(ex, 200, obj("movie", asset, "title", m.get("name")));
                    return;
                }
            }
            if (method.equals("GET") && path.startsWith("/cms/v1.0/")) { cms(ex, path.substring(10), p); return; }
            text(ex, 404, "Not found");
        } catch (RuntimeException e) {
            e.printStackTrace();
            text(ex, 400, "Bad request: " + e);
        }
    }

    void plan(HttpExchange ex, Map<String, String> p) throws IOException {
        Map<String, Object> u = user("email", p.get("user"));
        if (u == null || !u.get("password").equals(p.get("password"))) {
            json(ex, 401, obj("status", "FAILURE", "message", "Wrong email or password"));
            return;
        }
        json(ex, 200, obj("status", "SUCCESS", "number", u.get("number"), "plan", u.get("plan"),
                "username", u.get("username"), "name", u.get("name")));
    }

    synchronized void signup(HttpExchange ex, Map<String, Object> r) throws IOException {
        String email = String.valueOf(r.get("email")).trim().toLowerCase(), password = (String) r.get("password");
        String username = email.replaceFirst("@.*", "");
        if (!md5(r.get("email") + String.valueOf(conf.get("signupSecret"))).equals(r.get("hash"))) { text(ex, 403, "Invalid request signature"); return; }
        if (password == null || r.get("name") == null || !email.matches("[^@\\s]+@[^@\\s]+")) { text(ex, 400, "Email, name and password are required"); return; }
        if (!validCode((String) r.get("accessCode"), (String) r.get("propertyId"))) { text(ex, 403, "The access code is not valid for this hotel"); return; }
        if (user("email", email) != null || user("username", username) != null) { text(ex, 409, "A user with this email already exists"); return; }
        if (!registerIm(username, password)) { text(ex, 502, "The chat account could not be created"); return; }
        users.add(obj("email", email, "password", password, "name", r.get("name"), "username", username,
                "number", "", "plan", r.get("planCode"), "propertyId", r.get("propertyId")));
        Files.write(usersFile, write(users).getBytes(StandardCharsets.UTF_8));
        json(ex, 201, obj("status", "SUCCESS", "username", username));
    }

    // Creates the user's IM account with prosody's "prosodyctl register <user> <domain> <password>" where prosody
    // is installed; the command before the arguments comes from -Dim.register (servers.sh sets it).
    boolean registerIm(String username, String password) {
        List<String> argv = new ArrayList<>(Arrays.asList(System.getProperty("im.register", "prosodyctl register").trim().split("\\s+")));
        boolean installed = false;
        for (String dir : System.getenv("PATH").split(":")) installed |= Files.isExecutable(Paths.get(dir, argv.get(0)));
        if (!installed) return true;
        argv.addAll(Arrays.asList(username, (String) conf.get("imDomain"), password));
        try {
            Process pr = new ProcessBuilder(argv).redirectErrorStream(true).start();
            String out = new String(pr.getInputStream().readAllBytes());
            int rc = pr.waitFor();
            System.out.println("IM register " + username + ": rc=" + rc + " " + out.trim());
            return rc == 0;
        } catch (IOException | InterruptedException e) {
            System.out.println("IM register " + username + " failed: " + e);
            return false;
        }
    }

    void search(HttpExchange ex, Map<String, String> p) throws IOException {
        String q = p.getOrDefault("searchString", "").trim().toLowerCase(), prop = p.get("propertyId");
        if (!cms.containsKey(prop)) { json(ex, 404, obj("error", "Unknown property")); return; }
        List<Object> found = new ArrayList<>();
        synchronized (this) {
            for (Object o : users) {
                Map<String, Object> u = map(o);
                String hay = (u.get("name") + " " + u.get("email") + " " + u.get("username")).toLowerCase();
                if (prop.equals(u.get("propertyId")) && !q.isEmpty() && hay.contains(q))
                    found.add(obj("jid", u.get("username"), "name", u.get("name")));
            }
        }
        json(ex, 200, found);
    }

    void movies(HttpExchange ex, Map<String, String> p) throws IOException {
        String key = p.get("key"), hash = p.get("hash");
        boolean signed = false;
        for (Object salt : list(conf.get("movieSalts"))) signed |= key != null && md5(salt + key).equals(hash);
        if (!signed) { json(ex, 403, obj("error", "Invalid key or hash")); return; }
        Map<String, List<Object>> byGenre = new TreeMap<>();
        for (Object o : movies)
            for (String g : ((String) map(o).get("genres")).split(",\\s*"))
                byGenre.computeIfAbsent(g, k -> new ArrayList<>()).add(o);
        List<Object> cats = new ArrayList<>();
        byGenre.forEach((g, ms) -> cats.add(obj("genre", g, "movies", ms)));
        json(ex, 200, obj("catagories", cats));
    }

    void cms(HttpExchange ex, String what, Map<String, String> p) throws IOException {
        Map<String, Object> prop = map(cms.get(p.get("propertyId")));
        if (prop == null) { json(ex, 404, obj("error", "Unknown property")); return; }
        Map<String, Object> langs = map(prop.get("langs"));
        Map<String, Object> lang = map(langs.getOrDefault(p.get("lang"), langs.get(prop.get("defaultLang"))));
        switch (what) {
            case "version": {
                boolean current = prop.get("version").equals(p.get("version"));
                json(ex, 200, obj("VERSION", prop.get("version"), "UPDATED", current ? List.of() : prop.get("updated")));
                return;
            }
            case "mainMenu": json(ex, 200, obj("VERSION", prop.get("version"), "MAINMENU", lang.get("MAINMENU"))); return;
            case "content": content(ex, lang, p.get("mainMenuId"), p.get("viewType")); return;
            case "weburl": content(ex, lang, p.get("mainMenuId"), "WEBURL"); return;
            case "help": content(ex, lang, null, "HELP"); return;
            case "maps": content(ex, lang, null, "MAPS"); return;
            case "callthestaff": content(ex, lang, null, "CALLTHESTAFF"); return;
            case "weather": weather(ex, map(prop.get("weather"))); return;
        }
        json(ex, 404, obj("error", "Not found"));
    }

    // The content of the menu tile with this id (or, without an id, the first tile) of this view type.
    void content(HttpExchange ex, Map<String, Object> lang, String id, String viewType) throws IOException {
        for (Object o : list(lang.get("MAINMENU"))) {
            Map<String, Object> tile = map(o);
            String tileId = String.valueOf(tile.get("mainMenuId"));
            Object c = map(lang.get("content")).get(tileId);
            if ((id == null || id.equals(tileId)) && tile.get("viewType").equals(viewType) && c != null) {
                json(ex, 200, c);
                return;
            }
        }
        json(ex, 404, obj("error", "No " + viewType + " content for menu id " + id));
    }

    // Today and the next six days: the data gives each day's forecast in °C, the dates are counted from today.
    void weather(HttpExchange ex, Map<String, Object> w) throws IOException {
        List<Object> days = new ArrayList<>(), weather = new ArrayList<>();
        SimpleDateFormat fmt = new SimpleDateFormat("EEE, MMM d", Locale.US);
        Calendar cal = Calendar.getInstance();
        for (Object o : list(w.get("forecast"))) {
            Map<String, Object> day = new LinkedHashMap<>(map(o));
            day.put("day", fmt.format(cal.getTime()));
            String k = "day" + days.size();
            days.add(k);
            weather.add(obj(k, day));
            cal.add(Calendar.DATE, 1);
        }
        json(ex, 200, obj("location", w.get("location"), "days", days, "weather", weather));
    }

    boolean validCode(String code, String propertyId) {
        for (Object o : list(conf.get("accessCodes")))
            if (map(o).get("code").equals(code) && map(o).get("propertyId").equals(propertyId)) return true;
        return false;
    }

    synchronized Map<String, Object> user(String field, String value) {
        for (Object o : users) if (map(o).get(field).equals(value == null ? null : value.trim().toLowerCase())) return map(o);
        return null;
    }

    Map<String, Object> movie(String id) {
        for (Object o : movies) if (String.valueOf(map(o).get("id")).equals(id)) return map(o);
        return null;
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> params(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    static void json(HttpExchange ex, int code, Object o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", write(o).getBytes(StandardCharsets.UTF_8));
    }

    static void text(HttpExchange ex, int code, String s) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    // A tiny JSON reader and writer: objects are LinkedHashMaps, arrays Lists, numbers Long or Double.
    static Object read(Path f) throws IOException { return parse(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)); }

    static Object parse(String s) { return value(s, new int[] {0}); }

    static Object value(String s, int[] at) {
        while (Character.isWhitespace(s.charAt(at[0]))) at[0]++;
        char c = s.charAt(at[0]);
        if (c == '{' || c == '[') {
            boolean isObj = c == '{';
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            at[0]++;
            while (true) {
                while (Character.isWhitespace(s.charAt(at[0])) || s.charAt(at[0]) == ',') at[0]++;
                if (s.charAt(at[0]) == (isObj ? '}' : ']')) { at[0]++; return isObj ? m : l; }
                if (!isObj) { l.add(value(s, at)); continue; }
                String k = (String) value(s, at);
                while (s.charAt(at[0]) != ':') at[0]++;
                at[0]++;
                m.put(k, value(s, at));
            }
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
                char d = s.charAt(at[0]);
                if (d == '\\') {
                    d = s.charAt(++at[0]);
                    if (d == 'u') { d = (char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16); at[0] += 4; }
                    else d = "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(d));
                }
                b.append(d);
            }
            at[0]++;
            return b.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(at[0])) < 0) at[0]++;
        String t = s.substring(start, at[0]);
        if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
        if (t.equals("null")) return null;
        return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
    }

    static String write(Object o) {
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            map(o).forEach((k, v) -> j.add(write(k) + ":" + write(v)));
            return j.toString();
        }
        if (o instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object v : list(o)) j.add(write(v));
            return j.toString();
        }
        if (!(o instanceof String)) return String.valueOf(o);
        StringBuilder b = new StringBuilder("\"");
        for (char c : ((String) o).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked") static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }

    @SuppressWarnings("unchecked") static List<Object> list(Object o) { return (List<Object>) o; }
}
