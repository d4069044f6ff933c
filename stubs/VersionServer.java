// Stand-in for the app's server, which can't be had here: no pages, only the version check and the download count.
// java stubs/VersionServer.java PORT VERSIONNO ANDROIDURL CONTENT ISFLAG
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VersionServer {
    static int downloads;

    public static void main(String[] a) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(a[0])), 0);
        server.createContext("/version/getLastVersion", e -> answer(e, "{\"ok\":true,\"data\":{\"versionNo\":\"" + a[1]
                + "\",\"androidUrl\":\"" + a[2] + "\",\"androidVersionContent\":\"" + a[3] + "\",\"isFlag\":\"" + a[4] + "\"}}"));
        server.createContext("/version/setDownloadTimes", e -> {
            boolean ok = ("versionNo=" + a[1]).equals(e.getRequestURI().getQuery());
            if (ok) {
                System.out.println("downloads of version " + a[1] + ": " + ++downloads);
            }
            answer(e, "{\"ok\":" + ok + "}");
        });
        server.start();
        System.out.println("listening on 127.0.0.1:" + a[0]);
    }

    static void answer(HttpExchange e, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        e.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        e.sendResponseHeaders(200, body.length);
        e.getResponseBody().write(body);
        e.close();
    }
}
