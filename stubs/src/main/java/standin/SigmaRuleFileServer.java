// Stand-in for the raw-file host of a GitHub repository: serves the Sigma rule files under stubs/sigma-rules on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.inject.Inject;
import javax.inject.Named;

/** Listens on the port of sigma_github_import_base_url when that points at 127.0.0.1; a request path is a file path. */
public class SigmaRuleFileServer implements StandInServer {
    private static final Path FOLDER = Paths.get("stubs", "sigma-rules");

    private final URI baseUrl;
    private HttpServer server;

    @Inject
    public SigmaRuleFileServer(@Named("sigma_github_import_base_url") String baseUrl) {
        this.baseUrl = URI.create(baseUrl);
    }

    @Override
    public void start() throws IOException {
        if (!"127.0.0.1".equals(baseUrl.getHost())) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", baseUrl.getPort()), 0);
        server.createContext("/", exchange -> {
            final Path file = FOLDER.resolve(exchange.getRequestURI().getPath().substring(1));
            final boolean found = Files.isRegularFile(file);
            final byte[] body = found ? Files.readAllBytes(file) : "404: Not Found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }
}
