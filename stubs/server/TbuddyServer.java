/*
 * Stand-in for the app's server, which can't be had here. It answers the app's four /tbuddy/
 * scripts and the ad image on 127.0.0.1:443 over TLS, for the three host names the app uses
 * (the hosts file beside it points them here, tbuddy.p12 holds their key and certificate).
 * It holds its data in memory, seeded at start from contacts.tsv and notifications.tsv.
 * Run it from the project root: java stubs/server/TbuddyServer.java tbuddystub
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TbuddyServer {
    static final String DIR = "stubs/server/";
    // number, name, searchCount
    static final List<String[]> contacts = new ArrayList<>();
    // title, message
    static final List<String[]> notifications = new ArrayList<>();
    // number, name
    static final List<String[]> requests = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of(DIR + "contacts.tsv"))) {
            contacts.add(line.split("\t"));
        }
        for (String line : Files.readAllLines(Path.of(DIR + "notifications.tsv"))) {
            notifications.add(line.split("\t"));
        }
        char[] password = args[0].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "tbuddy.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/tbuddy/", TbuddyServer::handle);
        server.start();
        System.out.println("TbuddyServer: listening on https://127.0.0.1:443/tbuddy/");
    }

    // Requests are handled one at a time on the server's own thread.
    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        String script = exchange.getRequestURI().getPath().substring("/tbuddy/".length());
        String type = "text/plain; charset=ISO-8859-1";
        int status = 200;
        byte[] body;
        if (script.equals("fetch_contacts_tbuddy.php")) {
            type = "application/json";
            body = json(contacts, "numbers", "name", "searchCount");
        } else if (script.equals("update_sc_tbuddy.php") && form.containsKey("number")) {
            String reply = "No contact holds the number ";
            for (String[] contact : contacts) {
                if (contact[0].equals(form.get("number"))) {
                    contact[2] = String.valueOf(Integer.parseInt(contact[2]) + 1);
                    reply = "Search counted (" + contact[2] + " now) for ";
                }
            }
            body = text(reply);
        } else if (script.equals("notifications_tbuddy.php") && "fetchNote".equals(form.get("TYPE"))) {
            List<String[]> rows = new ArrayList<>();
            for (int i = 0; i < notifications.size(); i++) {
                rows.add(new String[]{String.valueOf(i), notifications.get(i)[0], notifications.get(i)[1]});
            }
            type = "application/json";
            body = json(rows, "id", "title", "message");
        } else if (script.equals("requests_tbuddy.php") && "addreq".equals(form.get("TYPE"))
                && form.containsKey("number") && form.containsKey("name")) {
            requests.add(new String[]{form.get("number"), form.get("name")});
            body = text("Request " + requests.size() + " received: " + form.get("name") + ", " + form.get("number"));
        } else if (script.equals("ads_image.jpg")) {
            type = "image/jpeg";
            body = Files.readAllBytes(Path.of(DIR + "ads_image.jpg"));
        } else {
            status = 400;
            body = text("Unknown request");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] text(String reply) {
        return reply.getBytes(StandardCharsets.ISO_8859_1);
    }

    // {"server_response":[{key0:row[0],key1:row[1],...},...]}, every value a string.
    static byte[] json(List<String[]> rows, String... keys) {
        StringBuilder json = new StringBuilder("{\"server_response\":[");
        for (int i = 0; i < rows.size(); i++) {
            json.append(i == 0 ? "{" : ",{");
            for (int k = 0; k < keys.length; k++) {
                json.append(k == 0 ? "" : ",").append(quote(keys[k])).append(':').append(quote(rows.get(i)[k]));
            }
            json.append('}');
        }
        return json.append("]}").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
