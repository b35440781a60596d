// Stand-in for the app's backend server (not served here): app info, categories and paged images from a data folder.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Run: java stubs/server/BackendServer.java [port] (from the repo root; data: -Dbackend.data=dir). */
public class BackendServer {

    static final int PAGE_SIZE = 6;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port) throws IOException {
        Path data = Paths.get(System.getProperty("backend.data", "stubs/server/data")).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex, data);
            } catch (Exception x) {
                send(ex, 500, "text/plain", String.valueOf(x).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, Path data) throws IOException {
        String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "localhost:" + ex.getLocalAddress().getPort();
        }
        String files = "http://" + host + "/files/";
        String json;
        if (path.equals("/app_info")) {
            json = Files.readString(data.resolve("apps.json")).replace("{host}", host);
        } else if (path.equals("/categories")) {
            List<String> items = new ArrayList<>();
            for (Path dir : categories(data)) {
                String[] idName = dir.getFileName().toString().split("_", 2);
                items.add("{\"id\":" + idName[0] + ",\"category_name\":\"" + idName[1] + "\",\"image\":\""
                        + files + data.relativize(images(dir).get(0)) + "\"}");
            }
            json = "{\"data\":[" + String.join(",", items) + "]}";
        } else if (path.equals("/wallpapers")) {
            int catId = Integer.parseInt(param(ex, "cat_id")), page = Integer.parseInt(param(ex, "page"));
            List<String> items = new ArrayList<>();
            for (Path dir : categories(data)) {
                if (dir.getFileName().toString().startsWith(catId + "_")) {
                    List<Path> all = images(dir);
                    for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(all.size(), page * PAGE_SIZE); i++) {
                        items.add("{\"id\":" + (catId * 100 + i + 1) + ",\"title\":\"" + dir.getFileName().toString().split("_", 2)[1]
                                + " " + (i + 1) + "\",\"image\":\"" + files + data.relativize(all.get(i)) + "\"}");
                    }
                }
            }
            json = "{\"cur_page\":" + page + (items.isEmpty() ? "" : ",\"data\":[" + String.join(",", items) + "]") + "}";
        } else if (path.startsWith("/files/")) {
            Path file = data.resolve(path.substring(7)).normalize();
            if (file.startsWith(data) && Files.isRegularFile(file)) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
            return;
        } else {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static String param(HttpExchange ex, String name) {
        for (String pair : String.valueOf(ex.getRequestURI().getQuery()).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        throw new IllegalArgumentException("missing " + name);
    }

    /** Folders named <id>_<Name>, by id. */
    private static List<Path> categories(Path data) throws IOException {
        try (Stream<Path> s = Files.list(data.resolve("categories"))) {
            return s.filter(p -> p.getFileName().toString().matches("\\d+_.+"))
                    .sorted((p, q) -> Integer.parseInt(p.getFileName().toString().split("_")[0])
                            - Integer.parseInt(q.getFileName().toString().split("_")[0]))
                    .collect(Collectors.toList());
        }
    }

    private static List<Path> images(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().matches(".*\\.(png|jpe?g)")).sorted().collect(Collectors.toList());
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
