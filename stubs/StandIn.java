// Stand-in for the outside WeChat servers (QR sign-in page, oauth2/access_token, mini-program jscode2session)
// and the SMS gateway, which can't be reached here. Run: java stubs/StandIn.java  (port 8090)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the WeChat sign-in and token endpoints: unlike WeChat, the sign-in page redirects
 * at once, without waiting for a scan.
 */
public class StandIn {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(8090), 0);
        // the page where the user scans and confirms: parameter user stands for who scanned
        server.createContext("/connect/qrconnect", exchange -> {
            Map<String, String> query = query(exchange);
            String redirectUri = query.get("redirect_uri");
            exchange.getResponseHeaders().set("Location", redirectUri + (redirectUri.contains("?") ? "&" : "?")
                    + "code=" + query.getOrDefault("user", "wxuser") + "&state=" + query.get("state"));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/sns/oauth2/access_token", exchange -> token(exchange, query(exchange).get("code")));
        server.createContext("/sns/jscode2session", exchange -> token(exchange, query(exchange).get("js_code")));
        server.createContext("/sms/send", exchange -> {
            Map<String, String> query = query(exchange);
            String phone = query.get("phone");
            System.out.println("SMS to " + phone + ": " + query.get("content"));
            reply(exchange, "{\"status\":\"" + (phone != null && phone.matches("\\d{11}") ? "success" : "fail") + "\"}");
        });
        server.start();
    }

    static void token(HttpExchange exchange, String code) throws IOException {
        // Unlike WeChat, which issues each code and accepts it once, this accepts any
        // word-character code repeatedly and builds the token and openid from it.
        reply(exchange, code != null && code.matches("\\w+")
                ? "{\"access_token\":\"at_" + code + "\",\"openid\":\"o_" + code + "\"}"
                : "{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
