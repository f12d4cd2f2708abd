/*
 * Stand-in for the config server that the splash fetches its ad settings from, which can't be
 * reached here: see README.md. GET /ad/<id> answers the JSON document <id>.json stored in the
 * folder that it is given, and 404 for an unknown id.
 */
package configserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer {
    /** Serves the folder's documents on 127.0.0.1 at the given port (0: any free one). */
    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ad/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring("/ad/".length());
            Path document = folder.resolve(id + ".json");
            boolean found = !id.contains("/") && Files.isRegularFile(document);
            byte[] body = found ? Files.readAllBytes(document) : "unknown id\n".getBytes();
            exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** java configserver.ConfigServer PORT FOLDER */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("config server on http://127.0.0.1:" + server.getAddress().getPort() + "/ad/");
    }
}
