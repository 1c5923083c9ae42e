/*
 * Stand-in for the ad SDK's backend in this project: a small HTTP server on localhost. It answers
 * the config request (requestId 2) with the JSON of a config file, read at each request, and
 * prints every report it receives (requestId 1) without the device details sent along, keeping
 * them in order.
 * Run alone: java -cp target/classes backend.BackendServer [port] [config file].
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {
    private static final Pattern DEVICE_INFO = Pattern.compile(",\"deviceInfo\":\\{[^{}]*\\}");
    private static final Pattern REQUEST_ID = Pattern.compile("\"requestId\"\\s*:\\s*(\\d+)");
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private final File config;
    private HttpServer server;

    public BackendServer(File config) {
        this.config = config;
    }

    /** Starts on the given port (0: any free one) and returns the address to set as fy.backend.url. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher matcher = REQUEST_ID.matcher(body);
        String answer;
        if (matcher.find() && matcher.group(1).equals("2")) {
            answer = "{\"status\":1,\"adConfig\":" + new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8) + "}";
        } else {
            reports.add(body);
            System.out.println("Backend: " + DEVICE_INFO.matcher(body).replaceFirst(""));
            answer = "{\"status\":1}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(new File(args.length > 1 ? args[1] : "stubs/backend/config.json"));
        System.out.println("Backend at " + backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }
}
