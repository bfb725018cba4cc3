/*
 * Walks every document in the reports collection and, for each widget, asks
 * AvailableWidgetsService whether the widget id is found on the dashboard the widget names. When
 * it is not, the service is asked again with a null dashboard id, and a view that turns up
 * supplies the widget's new dashboard_id. A report is written back once, and only if at least one
 * of its widgets changed, by replacing its whole widgets array.
 */
package org.zennoren.plugins.report.migrations.V20191202114208_MigrateReportsToViews;

import com.google.inject.Inject;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.zennoren.plugins.report.rest.AvailableWidgetsService;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Points report widgets that still name a legacy dashboard at the dashboard view that now holds the widget.
 * Widgets that no dashboard view holds stay as they are.
 */
public class V20191202114208_MigrateReportsToViews extends Migration {
    private static final Logger LOG = LoggerFactory.getLogger(V20191202114208_MigrateReportsToViews.class);

    private final MongoCollection<Document> reportsCollection;
    private final AvailableWidgetsService availableWidgetsService;

    @Inject
    public V20191202114208_MigrateReportsToViews(MongoConnection mongoConnection, AvailableWidgetsService availableWidgetsService) {
        this.reportsCollection = mongoConnection.getMongoDatabase().getCollection("reports");
        this.availableWidgetsService = availableWidgetsService;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2019-12-02T11:42:08Z");
    }

    @Override
    public void upgrade() {
        for (Document report : reportsCollection.find()) {
            // A report with no widgets field yields an empty list and so is never updated.
            final List<Document> widgets = new ArrayList<>(report.getList("widgets", Document.class, List.of()));
            boolean changed = false;
            for (Document widget : widgets) {
                final String widgetId = widget.getString("dashboard_widget_id");
                // Both lookups pass a predicate that accepts every view, so no permission check
                // narrows the search.
                if (availableWidgetsService.findByWidgetId(widgetId, widget.getString("dashboard_id"), view -> true).isEmpty()) {
                    final String viewId = availableWidgetsService.findByWidgetId(widgetId, null, view -> true).map(ViewDTO::id).orElse(null);
                    if (viewId != null) {
                        // For example, a widget naming dashboard d1 that only view v7 holds gets
                        // dashboard_id v7, and its report is flagged for update.
                        widget.put("dashboard_id", viewId);
                        changed = true;
                    }
                }
            }
            if (changed) {
                reportsCollection.updateOne(Filters.eq("_id", report.get("_id")), Updates.set("widgets", widgets));
                LOG.info("Migrated the widgets of report <{}> to dashboard views.", report.get("_id"));
            }
        }
    }
}
