package org.zennoren.plugins.report.migrations;

import com.google.inject.Inject;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.time.ZonedDateTime;
import java.util.List;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;

/**
 * Turns the single schedule that reports kept under "scheduling" into a delivery with a list of schedulings:
 * its frequency and frequency configuration become the list's one entry, the rest (receivers, mail text, active)
 * stays as it was.
 */
public class V20220516111728_MigrateReportScheduling extends Migration {
    private final MongoCollection<Document> reportsCollection;

    @Inject
    public V20220516111728_MigrateReportScheduling(MongoConnection mongoConnection) {
        this.reportsCollection = mongoConnection.getMongoDatabase().getCollection("reports");
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2022-05-16T11:17:28Z");
    }

    @Override
    public void upgrade() {
        for (Document report : reportsCollection.find(Filters.exists("scheduling"))) {
            final Document delivery = new Document(report.get("scheduling", Document.class));
            final Object frequency = delivery.remove("frequency");
            final Object frequencyConfiguration = delivery.remove("frequency_configuration");
            delivery.put("scheduling", frequency == null ? List.of()
                    : List.of(new Document("frequency", frequency).append("frequency_configuration", frequencyConfiguration)));
            reportsCollection.updateOne(Filters.eq("_id", report.get("_id")),
                    Updates.combine(Updates.set("delivery", delivery), Updates.unset("scheduling")));
        }
    }
}
