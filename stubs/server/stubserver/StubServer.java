/*
 * Stand-in for the app's servers, which cannot be reached here: the resource server
 * (Config.RESOURCE_SERVER_URL, read by core.net.HTTP.download: html.zip, json/demo.json), the
 * user info address (Config.USER_INFO_URL, read by NewsFragment) and the cloud storage
 * (Config.STORAGE_SERVER_URL, written by core.OSS.CloudFile.upload).
 * GET serves the file at the request path from the folder (404 if there is none); PUT stores the
 * request body under that path in the folder. Listens on 127.0.0.1 only.
 *
 * Run:   java stubs/server/stubserver/StubServer.java <port> <folder>
 * Tests: StubServer.start(0, folder) and server.getAddress().getPort().
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StubServer {

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if ("PUT".equals(exchange.getRequestMethod())) {
                file.getParentFile().mkdirs();
                Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                exchange.sendResponseHeaders(200, -1);
            } else if (file.isFile()) {
                exchange.sendResponseHeaders(200, file.length());
                Files.copy(file.toPath(), exchange.getResponseBody());
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("serving " + args[1] + " on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
