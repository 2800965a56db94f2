// Stand-in for the app's own server and image storage (see the class comment and the README).
package stubs.server;

import blessings.duhnnae.com.blessings_bendiciones.util.MCrypt;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Stand-in for the app's own server and image storage, on 127.0.0.1. It answers the endpoints the app reaches
 * (util/CallPhpServer) from each request and what it has stored, in the JSON the app's readers parse. The AI
 * endpoint stands for an AI service that cannot be had: its reply is made from the request. Purchase checks always
 * refuse. Files: check_ads.json (ad settings), rewards.properties (uid = code,amount) and storage/ (placeholder
 * images under the paths of the storage addresses).
 */
public class AppServer {

    /** A question holding this word gets a flagged answer, as a moderated AI service gives. */
    static final String FLAGGED_WORD = "curse";

    private final File dir;
    private final ServerSocket socket;
    private final Map<String, Map<String, String>> savedPrefs = new HashMap<>();
    private final Map<String, Integer> shares = new HashMap<>();
    private final Map<String, String> purchaseTokens = new HashMap<>();

    /** Starts on a free port of 127.0.0.1, serving the files of the given folder (stubs/server). */
    public AppServer(File dir) throws Exception {
        this.dir = dir;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "app-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** The base address to give the app's "blessings.server" setting. */
    public String address() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /** How many shares the server counted for this uid. */
    public int shares(String uid) {
        return shares.getOrDefault(uid, 0);
    }

    public void stop() throws Exception {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String line = in.readLine();
                while (in.readLine().length() > 0) {
                    // headers are not needed
                }
                // The app sends most values unencoded, spaces included, so the target ends at the last space.
                String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
                respond(client.getOutputStream(), target);
            } catch (Exception e) {
                // a closed socket ends the loop; a broken request is dropped
            }
        }
    }

    private void respond(OutputStream out, String target) throws Exception {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = query(q < 0 ? "" : target.substring(q + 1));
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        String type = "application/json";
        int status = 200;
        if (name.endsWith(".php")) {
            body = answer(name, params).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(new File(dir, "storage"), path);
            if (file.isFile() && file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                body = Files.readAllBytes(file.toPath());
                type = name.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static Map<String, String> query(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private synchronized String answer(String endpoint, Map<String, String> p) throws Exception {
        JSONObject reply = new JSONObject().put("error", 0);
        String uid = p.getOrDefault("uid", "");
        switch (endpoint) {
            case "save_sharedprefs.php":
                Map<String, String> prefs = new LinkedHashMap<>(p);
                for (String key : new String[]{"seccode", "uuid", "app", "app_pkg"}) {
                    prefs.remove(key);
                }
                savedPrefs.put(p.get("uuid"), prefs);
                return reply.toString();
            case "restore_shared_prefs.php":
                Map<String, String> saved = savedPrefs.get(p.get("uuid"));
                if (saved == null) {
                    return error("No data saved under the id " + p.get("uuid"));
                }
                return reply.put("prefs", new JSONObject(saved)).toString();
            case "check_ads.php":
                JSONObject ads = new JSONObject(new String(Files.readAllBytes(new File(dir, "check_ads.json").toPath()), StandardCharsets.UTF_8));
                return ads.put("error", 0).toString();
            case "check_bless_reward.php":
                Properties rewards = new Properties();
                try (java.io.Reader reader = Files.newBufferedReader(new File(dir, "rewards.properties").toPath())) {
                    rewards.load(reader);
                }
                String reward = rewards.getProperty(uid);
                if (reward != null) {
                    String[] codeAmount = reward.split(",");
                    reply.put("reward_code", codeAmount[0].trim()).put("reward_amount", Integer.parseInt(codeAmount[1].trim()));
                }
                return reply.toString();
            case "notifyshared.php":
                if (!MCrypt.bytesToHex(new MCrypt().encrypt(uid)).equals(p.get("code"))) {
                    return error("Wrong code");
                }
                shares.merge(uid, 1, Integer::sum);
                return reply.put("shares", shares.get(uid)).toString();
            case "notify_purchase2.php":
                purchaseTokens.put(p.get("p_token"), p.get("product_id"));
                return reply.toString();
            case "purchase_check2.php":
            case "check_purchase.php":
            case "check_subscription.php":
                return new JSONObject().put("error", 1).toString();
            case "ask_ai7.php":
                return ai(p);
            default:
                return error("Unknown endpoint " + endpoint);
        }
    }

    private static String error(String message) throws Exception {
        return new JSONObject().put("error", 1).put("message", message).toString();
    }

    /** The AI stand-in: a reply made from the kind of query, its language and its subject. */
    private String ai(Map<String, String> p) throws Exception {
        String type = p.getOrDefault("type_query", "");
        boolean es = p.getOrDefault("lang", "EN").equalsIgnoreCase("es");
        String subject = p.getOrDefault("subject", "");
        JSONObject reply = new JSONObject().put("error", 0);
        String text;
        String wish = es ? ": que la luz te acompañe hoy." : ": may light walk with you today.";
        if (type.equals("chat")) {
            String question = p.getOrDefault("new_response", "");
            text = (es ? "Sobre \"" : "About \"") + question + "\": "
                    + (es ? "escucha a tu corazón" : "listen to your heart")
                    + (p.containsKey("master_setting") ? " (" + p.get("master_setting") + ")" : "") + ".";
            if (question.toLowerCase().contains(FLAGGED_WORD)) {
                reply.put("flagged", 1);
            }
        } else if (type.equals("blessing")) {
            text = (es ? "Bendito sea tu " : "Blessed be your ") + (subject.isEmpty() ? "día" : subject) + wish;
        } else {
            text = (es ? "Tu " : "Your ") + type.replace('_', ' ') + (subject.isEmpty() ? "" : " (" + subject + ")") + wish;
        }
        return reply.put("response", text).toString();
    }
}
