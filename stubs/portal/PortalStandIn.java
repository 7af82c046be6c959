/*
 * Stand-in for the web portal, for the pages that the app fetches itself over HTTP (CholLogin's
 * login check, GetNoticeInfo's version page) and the logout page. It is not the portal: a small
 * HTTP server on loopback, on the JDK's com.sun.net.httpserver, built for the tests and the start
 * only, never into the app. It answers by path whatever host was asked for; start() points the
 * JVM's http.proxyHost and http.proxyPort at it, so the app keeps its own portal URLs.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PortalStandIn {
    static final String[] LOGIN_COOKIES = {"username", "ssid", "sskey", "svckey"};

    final String id;
    final String passwd;
    final String latestVersion;
    HttpServer server;

    /** The portal's one account and the latest app version that its version page gives. */
    public PortalStandIn(String id, String passwd, String latestVersion) {
        this.id = id;
        this.passwd = passwd;
        this.latestVersion = latestVersion;
    }

    /** Listens on a free loopback port and points the JVM's HTTP proxy at it. */
    public PortalStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/login_andro.jsp", this::login);
        server.createContext("/logout_andro.jsp", this::logout);
        server.createContext("/smart_app/ver.html", ex -> answer(ex, "ver= " + latestVersion + "\n"));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    void login(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex);
        if (id.equals(query.get("username")) && passwd.equals(query.get("passwd"))) {
            String domain = domain(ex);
            for (String name : LOGIN_COOKIES) {
                String value = name.equals("username") ? id : UUID.randomUUID().toString();
                ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Domain=" + domain + "; Path=/");
            }
            answer(ex, "<html><body>\nauthRet= 10000\ncurrstate= G\n</body></html>\n");
        } else {
            answer(ex, "<html><body>\nauthRet= 20001\n</body></html>\n");
        }
    }

    void logout(HttpExchange ex) throws IOException {
        String domain = domain(ex);
        for (String name : LOGIN_COOKIES) {
            ex.getResponseHeaders().add("Set-Cookie",
                    name + "=; Domain=" + domain + "; Path=/; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
        }
        answer(ex, "<html><body>\nlogout\n</body></html>\n");
    }

    /** The login host's parent domain, so that the portal's other hosts see the cookies. */
    static String domain(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        return host.indexOf('.') < host.lastIndexOf('.') ? host.substring(host.indexOf('.') + 1) : host;
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
