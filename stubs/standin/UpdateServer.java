/*
 * Stand-in for the firmware update server that ApiClient.baseUrl names, which can't be had: an HTTP
 * server on 127.0.0.1 that serves /getfile/getallfile (the version list), /getfile/configpath and
 * /getfile/downpath from a folder of firmware files, plus the config XML and the files their URLs
 * point at. Each file's name holds its version as four dot-separated numbers (tello_01.04.92.01.bin);
 * sizes and MD5s are computed from the files. Each request's fields and signature (MD5 hex of the
 * key and the fields, as the app computes it) are checked: a missing field gives 400, a wrong
 * signature 403, an unknown version or file 404.
 * Run: java -cp <classes> standin.UpdateServer FOLDER [PORT], then point ApiClient.baseUrl at it.
 * Tests: UpdateServer.start(folder, 0), getBaseUrl(), stop().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {

    static final String KEY = "YOUR_SIGNATURE_KEY";
    static final String PRODUCT_ID = "wm004";
    static final String MODULE_ID = "1";
    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)");

    private final HttpServer server;
    private final File folder;

    private UpdateServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static UpdateServer start(File folder, int port) throws IOException {
        return new UpdateServer(folder, port);
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("update server at " + server.getBaseUrl() + " serving " + args[0]);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The firmware files by version, sorted from oldest to newest. */
    private TreeMap<String, File> firmwares() {
        TreeMap<String, File> map = new TreeMap<>((a, b) -> sortKey(a).compareTo(sortKey(b)));
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            Matcher m = VERSION.matcher(file.getName());
            if (file.isFile() && m.find()) {
                map.put(m.group(), file);
            }
        }
        return map;
    }

    private static String sortKey(String version) {
        Matcher m = VERSION.matcher(version);
        m.find();
        return String.format("%010d%010d%010d%010d", Long.parseLong(m.group(1)), Long.parseLong(m.group(2)),
                Long.parseLong(m.group(3)), Long.parseLong(m.group(4)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            TreeMap<String, File> firmwares = firmwares();
            if (path.startsWith("/getfile/")) {
                Map<String, String> form = readForm(exchange);
                if (path.equals("/getfile/getallfile")) {
                    check(form, "product_id");
                    if (!"zh_cn".equals(form.get("language")) && !"en".equals(form.get("language"))) {
                        throw new HttpError(400);
                    }
                    if (firmwares.isEmpty()) {
                        throw new HttpError(404);
                    }
                    StringBuilder json = new StringBuilder("[");
                    for (String version : firmwares.keySet()) {
                        json.append(json.length() > 1 ? "," : "").append("{\"product_version\":\"").append(version).append("\"}");
                    }
                    reply(exchange, "application/json", json.append("]").toString().getBytes("UTF-8"));
                } else if (path.equals("/getfile/configpath")) {
                    check(form, "product_id", "product_version");
                    known(firmwares, form.get("product_version"));
                    replyUrl(exchange, "/config/" + form.get("product_version") + ".xml");
                } else if (path.equals("/getfile/downpath")) {
                    check(form, "product_id", "product_version", "module_id", "module_version");
                    File file = known(firmwares, form.get("product_version"));
                    if (!file.getName().equals(form.get("filename")) || !MODULE_ID.equals(form.get("module_id"))
                            || !form.get("product_version").equals(form.get("module_version"))) {
                        throw new HttpError(404);
                    }
                    replyUrl(exchange, "/files/" + file.getName());
                } else {
                    throw new HttpError(404);
                }
            } else if (path.startsWith("/config/") && path.endsWith(".xml")) {
                String version = path.substring("/config/".length(), path.length() - ".xml".length());
                File file = known(firmwares, version);
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<firmware>\n<release version=\"" + version
                        + "\">\n<module id=\"" + MODULE_ID + "\" version=\"" + version + "\" size=\"" + file.length()
                        + "\" md5=\"" + md5(Files.readAllBytes(file.toPath())) + "\">" + file.getName()
                        + "</module>\n</release>\n</firmware>\n";
                reply(exchange, "text/xml", xml.getBytes("UTF-8"));
            } else if (path.startsWith("/files/")) {
                File file = new File(folder, path.substring("/files/".length()));
                if (!firmwares.containsValue(file)) {
                    throw new HttpError(404);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, file.length());
                try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                }
            } else {
                throw new HttpError(404);
            }
        } catch (HttpError e) {
            exchange.sendResponseHeaders(e.code, -1);
        } finally {
            exchange.close();
        }
    }

    /** Requires a token, this product and the signed fields, and a signature over the key and those fields in order. */
    private static void check(Map<String, String> form, String... signed) throws IOException {
        StringBuilder text = new StringBuilder(KEY);
        for (String name : signed) {
            if (form.get(name) == null || form.get(name).isEmpty()) {
                throw new HttpError(400);
            }
            text.append(form.get(name));
        }
        if (form.get("token") == null || form.get("signature") == null
                || !PRODUCT_ID.equals(form.get("product_id"))) {
            throw new HttpError(400);
        }
        if (!form.get("signature").equals(md5(text.toString().getBytes("UTF-8")))) {
            throw new HttpError(403);
        }
    }

    private static File known(TreeMap<String, File> firmwares, String version) throws HttpError {
        File file = firmwares.get(version);
        if (file == null) {
            throw new HttpError(404);
        }
        return file;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            throw new HttpError(405);
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private void replyUrl(HttpExchange exchange, String path) throws IOException {
        reply(exchange, "application/json", ("{\"url\":\"" + getBaseUrl() + path + "\"}").getBytes("UTF-8"));
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static class HttpError extends IOException {
        final int code;

        HttpError(int code) {
            this.code = code;
        }
    }
}
