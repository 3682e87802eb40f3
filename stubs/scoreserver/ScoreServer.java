/*
 * Stand-in for the game's score server, which can't be had here: the two pages ScoreTask calls,
 * served on this machine. SubmitScore.asp keeps each name and score it is sent; ShowScore.asp
 * answers the best `top` of them so far, highest first, as name~~score~~ pairs, or null~~null
 * while none was sent.
 *
 * Start: java stubs/scoreserver/ScoreServer.java [port]   (port 8080 by default)
 */
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@SuppressWarnings("unchecked")
public final class ScoreServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("score server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        final Vector names = new Vector();
        final Vector scores = new Vector();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/wapsite/SubmitScore.asp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String name = parameter(exchange, "name");
                String score = parameter(exchange, "score");
                if (name == null || score == null || !score.matches("-?\\d+")) {
                    answer(exchange, 400, "name and score wanted");
                    return;
                }
                synchronized (names) {
                    // keep the list sorted, highest first; an equal score goes below the earlier one
                    int at = 0;
                    while (at < scores.size() && ((Integer) scores.elementAt(at)).intValue() >= Integer.parseInt(score)) {
                        at++;
                    }
                    names.insertElementAt(name, at);
                    scores.insertElementAt(Integer.valueOf(score), at);
                }
                answer(exchange, 200, "OK");
            }
        });
        server.createContext("/wapsite/ShowScore.asp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String top = parameter(exchange, "top");
                int count = top != null && top.matches("\\d+") ? Integer.parseInt(top) : 10;
                StringBuffer list = new StringBuffer();
                synchronized (names) {
                    for (int i = 0; i < names.size() && i < count; i++) {
                        list.append(names.elementAt(i)).append("~~").append(scores.elementAt(i)).append("~~");
                    }
                }
                answer(exchange, 200, list.length() > 0 ? list.toString() : "null~~null");
            }
        });
        server.start();
        return server;
    }

    static String parameter(HttpExchange exchange, String key) throws UnsupportedEncodingException {
        String query = exchange.getRequestURI().getRawQuery();
        String[] pairs = query == null ? new String[0] : query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0 && pairs[i].substring(0, eq).equals(key)) {
                return URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
