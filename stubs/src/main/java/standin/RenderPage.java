// Stand-in for the host's web interface page that renders a report: its title and its widgets' titles, for the signed-in user.
package standin;

import com.google.common.html.HtmlEscapers;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;
import org.graylog2.security.AccessTokenService;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.ViewService;

/** Serves /reports/{id}/render; ends in the element render-complete, or render-error when a widget no longer exists. */
public class RenderPage implements HttpHandler {
    private static final String COOKIE = "authentication=";

    private final MongoCollection<Document> reports;
    private final ViewService viewService;
    private final AccessTokenService accessTokenService;

    @Inject
    public RenderPage(MongoConnection mongoConnection, ViewService viewService, AccessTokenService accessTokenService) {
        this.reports = mongoConnection.getMongoDatabase().getCollection("reports");
        this.viewService = viewService;
        this.accessTokenService = accessTokenService;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final String[] path = exchange.getRequestURI().getPath().split("/");
        final Document report = path.length == 4 && "render".equals(path[3]) && ObjectId.isValid(path[2])
                ? reports.find(Filters.eq("_id", new ObjectId(path[2]))).first() : null;
        if (!signedIn(exchange)) {
            respond(exchange, 401, "<p>Please sign in.</p>");
        } else if (report == null) {
            respond(exchange, 404, "<p>No such report.</p>");
        } else {
            // Only the report's title and widget titles are written; no widget shows search
            // results as the host page does.
            final StringBuilder page = new StringBuilder("<h1>").append(escape(report.getString("title"))).append("</h1>");
            for (Document widget : report.getList("widgets", Document.class, List.of())) {
                final String widgetId = widget.getString("dashboard_widget_id");
                final Optional<ViewDTO> dashboard = viewService.get(widget.getString("dashboard_id"));
                if (dashboard.flatMap(view -> view.findWidgetById(widgetId)).isEmpty()) {
                    // Rendering stops at the first missing widget, so later widgets are not
                    // listed.
                    respond(exchange, 200, page + "<div id=\"render-error\">Widget " + escape(widgetId) + " no longer exists.</div>");
                    return;
                }
                page.append("<h2>").append(escape(dashboard.get().findQueryContainingWidgetId(widgetId)
                        .flatMap(state -> state.titles().widgetTitle(widgetId)).orElse("Untitled"))).append("</h2>");
            }
            respond(exchange, 200, page + "<div id=\"render-complete\"></div>");
        }
    }

    private boolean signedIn(HttpExchange exchange) {
        return exchange.getRequestHeaders().getOrDefault("Cookie", List.of()).stream()
                .flatMap(header -> Arrays.stream(header.split(";")))
                .map(String::trim)
                .anyMatch(cookie -> cookie.startsWith(COOKIE) && accessTokenService.isSignedIn(cookie.substring(COOKIE.length())));
    }

    private static String escape(String text) {
        return HtmlEscapers.htmlEscaper().escape(String.valueOf(text));
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        final byte[] html = ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, html.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(html);
        }
    }
}
