// Stand-in for the launcher's backend servers (config, update manifest, news, online, help,
// donate check and the files the launcher downloads). It serves a data folder over HTTP on
// 127.0.0.1: each request path is a file under that folder (query strings are not part of the
// lookup). In .json files the placeholder {{BASE}} is replaced by the server's own base URL.
// Range requests get 206 with Content-Range, so interrupted downloads can resume.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LauncherBackend {

    public static final String BASE_PLACEHOLDER = "{{BASE}}";

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** When above 0, every body goes out in four parts with this many ms between them (a slow network). */
    public volatile long partDelayMs;

    private HttpServer server;
    private ExecutorService executor;
    private File dataDir;
    private String baseUrl;

    /** Serves dataDir on a free loopback port and returns the base URL, "http://127.0.0.1:port". */
    public String start(File dataDir) throws IOException {
        return start(dataDir, 0);
    }

    public String start(File dataDir, int port) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Every request received so far, as "METHOD /path" or "METHOD /path?query". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(method + " " + path + (query != null ? "?" + query : ""));

            if (!method.equals("GET") && !method.equals("HEAD")) {
                send(exchange, 405, new byte[0], method);
                return;
            }
            File file = new File(dataDir, path).getCanonicalFile();
            if (!file.getPath().startsWith(dataDir.getPath() + File.separator) || !file.isFile()) {
                send(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8), method);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace(BASE_PLACEHOLDER, baseUrl)
                        .getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");

            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
                send(exchange, 200, body, method);
                return;
            }
            long length = body.length;
            long start;
            long end;
            if (m.group(1).isEmpty()) {
                // "bytes=-N": the last N bytes
                start = Math.max(0, length - Long.parseLong(m.group(2)));
                end = length - 1;
            } else {
                start = Long.parseLong(m.group(1));
                end = m.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(m.group(2)), length - 1);
            }
            if (start >= length || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(exchange, 416, new byte[0], method);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(body, (int) start, part, 0, part.length);
            send(exchange, 206, part, method);
        } finally {
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, int code, byte[] body, String method) throws IOException {
        if (method.equals("HEAD") || body.length == 0) {
            // No body follows; the length is stated by hand (-1 tells HttpServer to send none).
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            long delay = partDelayMs;
            for (int part = 0; part < 4; part++) {
                if (part > 0 && delay > 0) {
                    out.flush();
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                int from = body.length * part / 4;
                out.write(body, from, body.length * (part + 1) / 4 - from);
            }
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".ini") || name.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** Start command: java stub.backend.LauncherBackend <dataDir> [port]; runs until killed. */
    public static void main(String[] args) throws IOException {
        LauncherBackend backend = new LauncherBackend();
        String base = backend.start(new File(args.length > 0 ? args[0] : "stubs/backend"),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Launcher backend serving " + backend.dataDir + " at " + base);
    }
}
