/*
 * Stand-in for the gamepad maker's client API (https://client.gamepad-api.example/clientapi/),
 * which cannot be had. Runs and tests start it on this machine and point the SDK at url(), through
 * -Dgamesir.api.url or InputInterceptor.apiUrl. It answers the two actions the SDK posts as plain
 * (not URL-encoded) forms: "connectmodel" with the connection config it holds, and
 * "collect_joystick_active_sdk" by keeping the usage report it is sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GamepadApiServer {
    /** The config answered to connectmodel. */
    public volatile int forbidden = 2;
    public volatile String connect = "[\"hid\"]";
    public volatile String gamesirList = "[{\"driveName\":\"Gamesir-G3s\",\"keyName\":\"GameSir G3s\",\"vid\":\"05ac\",\"pid\":\"046f\"}]";
    public volatile int limitReconnect = 0;
    /** The usage reports received, each as its form fields. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    private HttpServer server;

    /** Starts on a free port of this machine and returns the address to post to. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clientapi/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(parseForm(readAll(exchange.getRequestBody()))).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/clientapi/";
    }

    public void stop() {
        server.stop(0);
    }

    String answer(Map<String, String> form) {
        if (!"appstore".equals(form.get("model"))) {
            return "{\"status\":0}";
        }
        if ("connectmodel".equals(form.get("action")) && form.get("package") != null) {
            return "{\"status\":1,\"forbidden\":" + forbidden + ",\"connect\":" + connect
                    + ",\"gamesirList\":" + gamesirList + ",\"limit_reconnect\":" + limitReconnect + "}";
        }
        if ("collect_joystick_active_sdk".equals(form.get("action")) && form.get("joystick_model") != null) {
            reports.add(form);
            return "{\"status\":1}";
        }
        return "{\"status\":0}";
    }

    /** Splits a&b=c forms as the SDK writes them, without URL decoding. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
