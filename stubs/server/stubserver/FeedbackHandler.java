package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in's feedback endpoint: a POST to {@code /feedback} with a JSON body
 * ({@code {"content": ..., "contact": ...}}) is appended as one line to {@code <data>/feedback.txt}
 * and answered with {@code {"code":0}}; anything else gets 405.
 */
class FeedbackHandler implements HttpHandler {

    private final File dataDir;

    FeedbackHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, new byte[0]);
            return;
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        synchronized (this) {
            try (FileOutputStream out = new FileOutputStream(new File(dataDir, "feedback.txt"), true)) {
                out.write(new String(body, StandardCharsets.UTF_8).replace('\n', ' ').getBytes(StandardCharsets.UTF_8));
                out.write('\n');
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        StubServer.send(exchange, 200, "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
    }
}
