// STAND-IN for the vendor's share-URL API (http://api.example/?json=get_vfun_share_url, which can't be
// had here): a small HTTP server on this machine. Every GET gets the reply the home screen reads,
// {"information":{"ShareUrl":...,"Title":...,"Description":...}}, filled from its own settings.
// Start: java -Dport=8090 -Dshare.url=... -Dshare.title=... -Dshare.description=... -cp target/classes shareapi.ShareUrlServer
package shareapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Properties;

public class ShareUrlServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.getInteger("port", 8090), System.getProperties());
        System.out.println("share-URL API: " + address(server));
    }

    /**
     * Serves on 127.0.0.1 at port (0: a free one) the settings share.url, share.title
     * and share.description (each empty when not set), until stop is called on the result.
     */
    public static HttpServer start(int port, Properties settings) throws IOException {
        final byte[] reply = ("{\"information\":{\"ShareUrl\":" + quote(settings.getProperty("share.url", ""))
                + ",\"Title\":" + quote(settings.getProperty("share.title", ""))
                + ",\"Description\":" + quote(settings.getProperty("share.description", "")) + "}}")
                .getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /** The address to give the app's share-URL API setting. */
    public static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/?json=get_vfun_share_url";
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < ' ') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }
}
