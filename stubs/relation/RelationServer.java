// Stand-in for the game's relation server (not rebuilt): answers the Sina Weibo bind check on
// 127.0.0.1 with the status it was started with, encrypted under the key that came with the request;
// a request whose encrypted access_token is empty is refused with errno 4010201.
// Run: java -cp target/classes relation.RelationServer PORT STATUS
package relation;

import com.qihoo.gamecenter.sdk.login.plugin.util.RequestUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class RelationServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("relation server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    // Port 0 takes a free one; stop the server with stop(0).
    public static HttpServer start(int port, final int status) throws Exception {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/11/sinaweibo/gettoken", exchange -> {
            String desKey = exchange.getRequestHeaders().getFirst("X-Des-Key");
            if (desKey == null) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
            }
            String secret = RequestUtils.decrypt(param(exchange.getRequestURI().getRawQuery(), "m"), desKey);
            String bindUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/11/sinaweibo/bind";
            String reply = param(secret, "access_token").isEmpty()
                    ? "{\"errno\":4010201,\"errmsg\":\"access token invalid\"}"
                    : "{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"status\":" + status + ",\"bindurl\":\"" + bindUrl + "\"}}";
            byte[] body = RequestUtils.encrypt(reply, desKey).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    // The decoded value of one parameter of a query, or "" when it is missing.
    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }
}
