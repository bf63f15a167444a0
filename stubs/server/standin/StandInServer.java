package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's back end (not the real server): an HTTP server on this machine whose state
 * lives in memory, seeded from the JSON files in stubs/server/data. Each area's endpoints are a class
 * of this package registered in the constructor; each request is identified by the contact whose
 * DeviceToken its header carries.
 */
public class StandInServer {

    public static final String HEADER_DEVICE_TOKEN = "DeviceToken";

    private final HttpServer mServer;
    /** Every request received, as "path form", for tests to read while requests still arrive. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The contacts, each a record answered by GetContactByDeviceToken. */
    public final JSONArray contacts;
    /** The remote area's state: checkpoints, access events, check-ins. */
    public final RemoteEndpoints remote;

    public StandInServer(int port) throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        contacts = readArray("contacts.json");
        // An address that a contact's configuration gives on this server starts with {base}.
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            for (java.util.Iterator<String> keys = contact.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (contact.get(key) instanceof String) {
                    contact.put(key, contact.getString(key).replace("{base}", getBaseUrl()));
                }
            }
        }
        new ContactEndpoints(this);
        remote = new RemoteEndpoints(this);
        new BookingEndpoints(this);
        new InboxEndpoints(this);
        new SettingsEndpoints(this);
        new GuardEndpoints(this);
        new LicenseEndpoints(this);
    }

    public static StandInServer start(int port) throws Exception {
        StandInServer server = new StandInServer(port);
        server.mServer.start();
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** A seed file of stubs/server/data. */
    public static JSONArray readArray(String name) throws Exception {
        return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data", name)), StandardCharsets.UTF_8));
    }

    /** The contact record of a device token, or null. */
    public synchronized JSONObject contactOf(String deviceToken) {
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.optJSONObject(i);
            if (contact.optString("DeviceToken").equals(deviceToken)) {
                return contact;
            }
        }
        return null;
    }

    public interface Handler {
        /** Answers a request of a known contact. */
        void handle(Request request) throws Exception;
    }

    /** One request: its path, form fields and the contact of its device token. */
    public class Request {
        public final HttpExchange exchange;
        public final String path;
        public final Map<String, String> form;
        public final JSONObject contact;

        Request(HttpExchange exchange, Map<String, String> form, JSONObject contact) {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            this.form = form;
            this.contact = contact;
        }

        /** The path's text after prefix, e.g. the GUID of /Contacts/Message/{guid}. */
        public String pathAfter(String prefix) {
            String rest = path.substring(Math.min(path.length(), prefix.length()));
            return rest.startsWith("/") ? rest.substring(1) : rest;
        }

        public String query(String name) {
            return parseForm(exchange.getRequestURI().getRawQuery()).get(name);
        }

        public void send(int status, Object body) throws IOException {
            byte[] bytes = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        public void sendBytes(String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        /** {"ReturnCode": code, "Message": message}, with the same HTTP status. */
        public void sendResult(int code, String message) throws Exception {
            send(code, new JSONObject().put("ReturnCode", code).put("Message", message));
        }
    }

    /**
     * Registers a handler for a path and the paths under it. A request without a known device token
     * is answered 401 unless open is set.
     */
    public void handle(String path, boolean open, Handler handler) {
        mServer.createContext(path, exchange -> {
            try {
                String token = exchange.getRequestHeaders().getFirst(HEADER_DEVICE_TOKEN);
                Map<String, String> form = parseForm(readBody(exchange));
                requests.add(exchange.getRequestURI().getPath() + " " + form);
                Request request = new Request(exchange, form, token == null ? null : contactOf(token));
                if (request.contact == null && !open) {
                    request.sendResult(401, "Unknown device token.");
                } else {
                    synchronized (this) {
                        handler.handle(request);
                    }
                }
            } catch (Exception e) {
                byte[] bytes = ("{\"ReturnCode\":500,\"Message\":" + JSONObject.quote("" + e) + "}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, bytes.length);
                exchange.getResponseBody().write(bytes);
            } finally {
                exchange.close();
            }
        });
    }

    public void handle(String path, Handler handler) {
        handle(path, false, handler);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                form.put(key, value);
            } catch (Exception ignored) {
            }
        }
        return form;
    }
}
