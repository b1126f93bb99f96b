// Stand-in for the app's own server (url_api), of which only WeChat pay's "getSign" is used: an HTTP
// server on loopback that signs the pay request's props with its API key, as WeChat pay signs.
package appserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.TreeMap;

public class SignServer {
    private final HttpServer server;
    private final String apiKey;

    /** Listens on a free loopback port; apiKey is the WeChat pay key that the server keeps. */
    public SignServer(String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/getSign", exchange -> {
            byte[] answer;
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject sign = new JSONObject().put("sign", sign(request.getJSONObject("props")));
                answer = new JSONObject().put("retval", sign).toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
            } catch (Exception e) {
                answer = e.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(400, answer.length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** WeChat pay's MD5 signature: keys sorted, k=v joined with &, then &key=apiKey; upper-case hex. */
    public String sign(JSONObject props) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every key is signed here, empty values included; WeChat pay's rule leaves out keys
            // with empty values.
            sorted.put(key, props.getString(key));
        }
        StringBuilder text = new StringBuilder();
        for (String key : sorted.keySet()) text.append(key).append('=').append(sorted.get(key)).append('&');
        text.append("key=").append(apiKey);
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    /** The url_api that the app is given: getSign is appended to it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
