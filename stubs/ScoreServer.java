import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * ScoreServer is a stand-in for the game's online score server, for this machine.
 * It answers what HttpSender.postRecords sends: a request to /scores whose query
 * holds cnt=N and n0=name&amp;s0=score ... (spaces in names sent as '_').
 * It keeps each name's best score in memory and replies with its top ten,
 * best first, one "name-*-score" line each.
 *
 * <p>Run: {@code java -cp target/classes ScoreServer [port]} (port 8080 by default).</p>
 */
public final class ScoreServer
{
    private static final Map<String, Integer> best = new LinkedHashMap<>();

    private static HttpServer server;

    public static void main(String[] args) throws IOException
    {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ScoreServer: http://localhost:" + port + "/scores");
    }

    /** Starts the server with an empty table; port 0 takes a free one. Returns the port. */
    public static synchronized int start(int port) throws IOException
    {
        stop();
        best.clear();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/scores", ScoreServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops the server, if it runs. */
    public static synchronized void stop()
    {
        if (server != null)
        {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException
    {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getQuery();
        if (raw != null)
        {
            for (String pair : raw.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        ex.getRequestBody().close();

        StringBuilder reply = new StringBuilder();
        synchronized (best)
        {
            int cnt = number(query.get("cnt"));
            for (int i = 0; i < cnt; i++)
            {
                String name = query.get("n" + i);
                int score = number(query.get("s" + i));
                if (name != null && !name.isEmpty() && score > 0)
                {
                    best.merge(name, score, Math::max);
                }
            }
            List<Map.Entry<String, Integer>> top = new ArrayList<>(best.entrySet());
            top.sort((a, b) -> b.getValue() - a.getValue());
            for (Map.Entry<String, Integer> e : top.subList(0, Math.min(10, top.size())))
            {
                reply.append(e.getKey()).append("-*-").append(e.getValue()).append('\n');
            }
        }

        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(body);
        }
    }

    private static int number(String s)
    {
        try
        {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
