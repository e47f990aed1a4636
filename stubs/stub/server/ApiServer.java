// Stand-in for the app's server, which cannot be had: a small HTTP API on this machine (JDK
// HttpServer, Gson) that keeps its state in memory and computes every answer. Seed data comes from
// users.json beside this file; verify codes are "texted" only to this server's log and to GET /sms.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

    /** One POST endpoint: gets the JSON body and the caller's token, returns the answer's Data. */
    public interface Route {
        Object handle(JsonObject body, String token) throws ApiError;
    }

    /** A refusal; its message goes back as Msg with Code 1. */
    public static class ApiError extends Exception {
        public ApiError(String msg) {
            super(msg);
        }
    }

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final File filesDir;
    private final JsonObject seed;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Set<String> secrets = new HashSet<>();
    private final JsonArray users;
    private final Map<Long, JsonObject> points = new HashMap<>();
    private final Map<Long, JsonArray> feedback = new HashMap<>();
    /** Uploaded files, kept in a temporary folder outside the checkout and served at /uploads/. */
    private final File uploadDir = Files.createTempDirectory("api-uploads").toFile();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final JsonArray sms = new JsonArray();
    private final SecureRandom random = new SecureRandom();
    /** "http://host:port" of the request being answered, for the urls handed out. */
    private String base = "";

    /** Starts on [port] (0 = any free port) with the shipped seed and files folder. */
    public static ApiServer start(int port) {
        return start(port, seed(), new File(System.getProperty("api.files", "stubs/stub/server/files")));
    }

    /** Starts on [port] with the given seed (see users.json) and the folder GET /files/ serves. */
    public static ApiServer start(int port, JsonObject seed, File filesDir) {
        try {
            return new ApiServer(port, seed, filesDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A fresh copy of the shipped seed data, for a test to change before start. */
    public static JsonObject seed() {
        try (Reader r = new InputStreamReader(ApiServer.class.getResourceAsStream("users.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Arguments: [port [files folder]]; the port defaults to api.port of the app's env.properties. */
    public static void main(String[] args) throws IOException {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            Properties p = new Properties();
            try (InputStream in = ApiServer.class.getResourceAsStream("/env.properties")) {
                if (in != null) p.load(in);
            }
            port = Integer.parseInt(System.getProperty("api.port", p.getProperty("api.port", "8090")));
        }
        File files = new File(args.length > 1 ? args[1] : System.getProperty("api.files", "stubs/stub/server/files"));
        ApiServer s = start(port, seed(), files);
        log("API stand-in listening on port " + s.port() + ", serving files from " + files.getAbsolutePath());
    }

    private ApiServer(int port, JsonObject seed, File filesDir) throws IOException {
        this.seed = seed;
        this.filesDir = filesDir;
        for (JsonElement s : seed.getAsJsonArray("secrets")) secrets.add(s.getAsString());
        users = seed.getAsJsonArray("users").deepCopy();
        for (JsonElement p : seed.getAsJsonArray("points")) {
            JsonObject point = p.getAsJsonObject().deepCopy();
            points.put(point.get("pointId").getAsLong(), point);
        }
        addRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Route r) {
        routes.put(path, r);
    }

    /** The newest verify code sent to tel, or null. */
    public synchronized String lastCode(String tel) {
        return codes.get(tel);
    }

    /** The feedback reasons kept for a point, oldest first. */
    public synchronized JsonArray feedback(long pointId) {
        return feedback.getOrDefault(pointId, new JsonArray()).deepCopy();
    }

    private void addRoutes() {
        route("/api/token/login", (b, t) -> {
            JsonObject u = findUser(str(b, "ucode"));
            if (u == null) throw new ApiError("用户不存在");
            if (!str(u, "pwd").equalsIgnoreCase(str(b, "pwd"))) throw new ApiError("密码错误");
            boolean firstDev = u.get("checkDevice").getAsBoolean() && !devices(u).contains(new JsonPrimitive(str(b, "uuid")));
            return newToken(u, firstDev);
        });
        route("/api/user/verifycode", (b, t) -> {
            String tel = str(b, "tel");
            if (!tel.matches("1\\d{10}")) throw new ApiError("手机号格式不正确");
            if (b.get("type").getAsInt() == 3 && findUser(tel) == null) throw new ApiError("该手机号未注册");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(tel, code);
            JsonObject m = new JsonObject();
            m.addProperty("tel", tel);
            m.addProperty("code", code);
            m.addProperty("time", System.currentTimeMillis());
            sms.add(m);
            log("SMS to " + tel + ": verify code " + code);
            return true;
        });
        route("/api/token/verifycode", (b, t) -> {
            JsonObject u = findUser(str(b, "ucode"));
            if (u == null) throw new ApiError("用户不存在");
            String code = codes.get(str(u, "tel"));
            if (code == null || !code.equals(str(b, "code"))) throw new ApiError("验证码错误");
            codes.remove(str(u, "tel"));
            JsonPrimitive uuid = new JsonPrimitive(str(b, "uuid"));
            if (!devices(u).contains(uuid)) devices(u).add(uuid);
            return newToken(u, false);
        });
        route("/api/user/password", (b, t) -> {
            JsonObject u = user(t);
            if (!str(u, "pwd").equalsIgnoreCase(str(b, "oldPwd"))) throw new ApiError("原密码不正确");
            String pwd = str(b, "newPwd");
            if (!pwd.matches("[0-9a-fA-F]{32}")) throw new ApiError("新密码格式不正确");
            u.addProperty("pwd", pwd.toLowerCase());
            return true;
        });
        route("/api/token/logout", (b, t) -> {
            user(t);
            tokens.remove(t);
            return true;
        });
        route("/api/content/recommend", (b, t) -> {
            JsonObject u = user(t);
            JsonObject r = seed.getAsJsonObject("recommend");
            JsonObject c = new JsonObject();
            c.addProperty("title", str(r, "title"));
            c.addProperty("desc", String.format(str(r, "desc"), str(u, "name")));
            c.addProperty("url", fileUrl(str(r, "page")) + "?inviter=" + enc(str(u, "code")));
            c.addProperty("thumbImg", fileUrl(str(r, "thumb")));
            return c;
        });
        route("/api/homework/reasons", (b, t) -> {
            user(t);
            return seed.get("reasons");
        });
        route("/api/homework/explain", (b, t) -> {
            user(t);
            return detail(point(b));
        });
        route("/api/homework/ask", (b, t) -> {
            user(t);
            JsonObject p = point(b);
            JsonArray asks = b.getAsJsonArray("explains");
            if (asks == null || asks.size() == 0) throw new ApiError("追问内容为空");
            JsonArray explains = p.getAsJsonArray("explains");
            int seq = 0;
            for (JsonElement e : explains) seq = Math.max(seq, e.getAsJsonObject().get("exseqid").getAsInt());
            for (JsonElement e : asks) {
                JsonObject ex = e.getAsJsonObject().deepCopy();
                ex.addProperty("exseqid", ++seq);
                explains.add(ex);
            }
            return detail(p);
        });
        route("/api/homework/feedback", (b, t) -> {
            user(t);
            JsonObject p = point(b);
            JsonArray reasons = b.getAsJsonArray("reasons");
            if (reasons == null || reasons.size() == 0) throw new ApiError("请选择反馈理由");
            feedback.computeIfAbsent(p.get("pointId").getAsLong(), k -> new JsonArray()).addAll(reasons);
            return reasons;
        });
        route("/api/file/upload", (b, t) -> {
            user(t);
            String name = str(b, "name");
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
            String saved = UUID.randomUUID().toString().replace("-", "") + ext.replaceAll("[^.A-Za-z0-9]", "");
            try {
                Files.write(new File(uploadDir, saved).toPath(), Base64.getDecoder().decode(str(b, "data")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return base + "/uploads/" + saved;
        });
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if ("GET".equals(ex.getRequestMethod())) {
                if (path.startsWith("/files/")) serveFile(ex, filesDir, path.substring("/files/".length()));
                else if (path.startsWith("/uploads/")) serveFile(ex, uploadDir, path.substring("/uploads/".length()));
                else if (path.equals("/sms")) send(ex, 200, GSON.toJson(sms).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
                else send(ex, 404, new byte[0], "text/plain");
                return;
            }
            Route r = routes.get(path);
            if (r == null || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, new byte[0], "text/plain");
                return;
            }
            JsonObject out = new JsonObject();
            try {
                if (!secrets.contains(ex.getRequestHeaders().getFirst("X-App-Secret"))) throw new ApiError("应用密钥无效");
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                String token = ex.getRequestHeaders().getFirst("X-Token");
                Object data = r.handle(body, token == null ? "" : token);
                out.addProperty("Code", 0);
                out.addProperty("Msg", "");
                out.add("Data", GSON.toJsonTree(data));
            } catch (ApiError e) {
                out.addProperty("Code", 1);
                out.addProperty("Msg", e.getMessage());
            } catch (RuntimeException e) {
                out.addProperty("Code", 1);
                out.addProperty("Msg", "请求无效：" + e.getMessage());
            }
            send(ex, 200, GSON.toJson(out).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } finally {
            ex.close();
        }
    }

    private static void serveFile(HttpExchange ex, File dir, String name) throws IOException {
        File f = new File(dir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !f.isFile()) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(ex, 200, Files.readAllBytes(f.toPath()), type == null ? "application/octet-stream" : type);
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /** A user by user code or tel. */
    private JsonObject findUser(String ucode) {
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (!ucode.isEmpty() && (ucode.equals(str(u, "code")) || ucode.equals(str(u, "tel")))) return u;
        }
        return null;
    }

    /** The user a live token belongs to. */
    private JsonObject user(String token) throws ApiError {
        JsonObject u = tokens.get(token);
        if (u == null) throw new ApiError("登录已失效，请重新登录");
        return u;
    }

    private static JsonArray devices(JsonObject u) {
        if (!u.has("devices")) u.add("devices", new JsonArray());
        return u.getAsJsonArray("devices");
    }

    /** A token for u; a device not yet confirmed gets one that opens nothing, only the flag. */
    private JsonObject newToken(JsonObject u, boolean firstDev) {
        String token = firstDev ? "" : UUID.randomUUID().toString().replace("-", "");
        if (!firstDev) tokens.put(token, u);
        JsonObject user = new JsonObject();
        user.addProperty("uid", u.get("uid").getAsLong());
        user.addProperty("name", str(u, "name"));
        user.addProperty("tel", str(u, "tel"));
        user.addProperty("pic", str(u, "pic").isEmpty() ? "" : fileUrl(str(u, "pic")));
        JsonObject tk = new JsonObject();
        tk.addProperty("token", token);
        tk.addProperty("Pwd", str(u, "pwd"));
        tk.addProperty("IsFirstDev", firstDev);
        tk.add("ver", seed.get("update"));
        tk.add("user", user);
        return tk;
    }

    private JsonObject point(JsonObject body) throws ApiError {
        JsonObject p = body.has("pointId") ? points.get(body.get("pointId").getAsLong()) : null;
        if (p == null) throw new ApiError("作业点不存在");
        return p;
    }

    /** A point as the app reads it: picture url, and voice files of this server as urls. */
    private JsonObject detail(JsonObject p) {
        JsonObject pic = new JsonObject();
        pic.addProperty("imgurl", fileUrl(str(p, "img")));
        JsonArray explains = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("explains")) {
            JsonObject ex = e.getAsJsonObject().deepCopy();
            String c = str(ex, "content");
            if (ex.get("type").getAsInt() == 2 && !c.startsWith("/") && !c.contains("://")) ex.addProperty("content", fileUrl(c));
            explains.add(ex);
        }
        JsonObject d = new JsonObject();
        d.addProperty("pointId", p.get("pointId").getAsLong());
        d.add("picinfos", pic);
        d.add("explains", explains);
        return d;
    }

    private String fileUrl(String name) {
        return base + "/files/" + enc(name);
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void log(String msg) {
        System.out.println("[ApiServer] " + msg);
    }
}
