// Stand-in for the analytics endpoints (reports.example/analytics/game_report.php, stats.example/analytics/hml_ab.php):
// a local HTTP server on 127.0.0.1 that stores each JSON body it receives as one line of
// <dir>/<last path segment without extension>.jsonl, e.g. game_report.jsonl and hml_ab.jsonl.
// Start: java stubs/collector/ReportCollector.java [port, default 8765] [dir, default target/collector]
package collector;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public final class ReportCollector {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path dir = Paths.get(args.length > 1 ? args[1] : "target/collector");
        Files.createDirectories(dir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().replaceAll(".*/", "").replaceAll("\\..*", "");
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                if (!"POST".equals(exchange.getRequestMethod()) || name.isEmpty() || body.isEmpty()) {
                    exchange.sendResponseHeaders(400, -1);
                    return;
                }
                synchronized (ReportCollector.class) {
                    Files.write(dir.resolve(name + ".jsonl"), (body + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                System.out.println(name + ": " + body);
                exchange.sendResponseHeaders(200, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("Collecting reports on http://127.0.0.1:" + port + " into " + dir.toAbsolutePath());
    }
}
