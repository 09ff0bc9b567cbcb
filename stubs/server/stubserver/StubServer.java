package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's server (not the real one, which can't be had): serves the files of a data
 * folder on 127.0.0.1, e.g. the remote config at {@code /config/<package>/<channel>_<version>.json}.
 * Run it with {@code java -cp target/test-classes stubserver.StubServer DATA_DIR PORT}, or start it
 * from a test. Other endpoints: {@link FeedbackHandler}.
 */
public class StubServer {

    private final File dataDir;
    private final HttpServer server;

    public StubServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serveFile);
        server.createContext("/feedback", new FeedbackHandler(dataDir));
        server.createContext("/account", new AccountHandler(dataDir));
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(dataDir, exchange.getRequestURI().getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(new File(args[0]), Integer.parseInt(args[1])).start();
        System.out.println("stub server on http://127.0.0.1:" + server.getPort() + " serving " + args[0]);
    }
}
