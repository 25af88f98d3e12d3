// Stand-in for the word-definition web servers (the getDef.php of defserver.example and its mirrors,
// which this machine cannot reach): a small HTTP server on 127.0.0.1 that answers
// getDef.php?l=LANG&w=WORD (and the German &b=BASE step) from definitions.txt.
// Start: java stubs/defserver/DefinitionServer.java [port, default 8765] [definitions file]
package defserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DefinitionServer {

    /** "lang|word" to {base word, definition}. */
    private final Map<String, String[]> entries = new HashMap<>();
    private final HttpServer server;

    /** Reads the file (lines "lang|word|base word|definition", "#" starts a comment) and starts serving. */
    public DefinitionServer(int port, Path definitions) throws IOException {
        for (String line : Files.readAllLines(definitions, StandardCharsets.UTF_8)) {
            String[] field = line.split("\\|", 4);
            if (field.length == 4 && !line.startsWith("#")) {
                entries.put(field[0] + "|" + field[1].toLowerCase(Locale.ROOT), new String[] {field[2], field[3]});
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * en and fr answer "BASE definition" (the app reads the first capitals as the word), the other
     * languages "1;base;definition"; an unknown word or path gets 404 "not found".
     */
    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        String language = query.getOrDefault("l", "");
        // The German source's last step names the base word in b.
        String word = query.getOrDefault(query.containsKey("b") ? "b" : "w", "").toLowerCase(Locale.ROOT);
        String[] entry = exchange.getRequestURI().getPath().endsWith("/getDef.php") ? entries.get(language + "|" + word) : null;
        String body;
        if (entry == null) body = "not found";
        else if (language.equals("en") || language.equals("fr")) body = entry[0].toUpperCase(Locale.ROOT) + " " + entry[1];
        else body = "1;" + entry[0] + ";" + entry[1];
        byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(entry == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(exchange.getRequestURI() + " -> " + body);
    }

    /** Percent-escapes and raw bytes, read as UTF-8 when they are valid UTF-8, else as ISO-8859-1. */
    static String decode(String value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '%' && i + 2 < value.length()) {
                bytes.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c == '+' ? ' ' : c);
            }
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes.toByteArray())).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path definitions = Paths.get(args.length > 1 ? args[1] : "stubs/defserver/definitions.txt");
        DefinitionServer server = new DefinitionServer(port, definitions);
        System.out.println("Definition server on http://127.0.0.1:" + server.getPort() + "/getDef.php");
    }
}
