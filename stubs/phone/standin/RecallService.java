// Stand-in for the product-recall web service (and the picture host) that the app asks over https,
// which can't be had here. A small HTTP server on 127.0.0.1 answers
// GET /RestWebServices/Recall?format=json from the recalls in stubs/recalls.json, filtered as the
// query asks, and serves the pictures in stubs/pictures. A URL stream handler sends the JVM's https
// requests to it, at the port in the system property recall.port.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class RecallService {

    private static final DateTimeFormatter QUERY_DATE = DateTimeFormatter.ofPattern("y-M-d");

    /**
     * Starts the server, once per JVM, on recall.port (any free port when unset, which is then
     * written back to recall.port), and routes https there.
     */
    public static void start() throws IOException {
        if (Boolean.getBoolean("recall.started")) {
            return;
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.getInteger("recall.port", 0)), 0);
        server.createContext("/", RecallService::handle);
        server.start();
        System.setProperty("recall.port", String.valueOf(server.getAddress().getPort()));
        URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new ToThisMachine() : null);
        System.setProperty("recall.started", "true");
    }

    /** Sends an https URL to the server as http, with spaces as %20 as Android's HTTP stack does. */
    static class ToThisMachine extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return new URL("http", "127.0.0.1", Integer.getInteger("recall.port"),
                    url.getFile().replace(" ", "%20")).openConnection();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (path.equals("/RestWebServices/Recall")) {
            try {
                body = search(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else {
            File picture = new File("stubs/pictures", new File(path).getName());
            body = picture.isFile() ? Files.readAllBytes(picture.toPath()) : new byte[0];
            status = picture.isFile() ? 200 : 404;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    /** The recalls whose Title and Description hold the asked text and whose RecallDate is in range. */
    static String search(Map<String, String> params) throws IOException, JSONException {
        JSONArray recalls = new JSONArray(new String(Files.readAllBytes(new File("stubs/recalls.json").toPath()),
                StandardCharsets.UTF_8));
        JSONArray found = new JSONArray();
        for (int i = 0; i < recalls.length(); i++) {
            JSONObject recall = recalls.getJSONObject(i);
            LocalDate date = LocalDate.parse(recall.getString("RecallDate").substring(0, 10));
            if (holds(recall.getString("Title"), params.get("RecallTitle"))
                    && holds(recall.getString("Description"), params.get("RecallDescription"))
                    && (!params.containsKey("RecallDateStart")
                        || !date.isBefore(LocalDate.parse(params.get("RecallDateStart"), QUERY_DATE)))
                    && (!params.containsKey("RecallDateEnd")
                        || !date.isAfter(LocalDate.parse(params.get("RecallDateEnd"), QUERY_DATE)))) {
                found.put(recall);
            }
        }
        return found.toString();
    }

    private static boolean holds(String text, String wanted) {
        return wanted == null || text.toLowerCase().contains(wanted.toLowerCase());
    }
}
