/*
 * A single updateMany sets delivery.active to false on each report that has a delivery but no
 * active field. Deliveries that already hold a value, true or false, are left alone, so a second
 * run matches nothing.
 */
package org.zennoren.plugins.report.migrations;

import com.google.inject.Inject;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.time.ZonedDateTime;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;

/**
 * Inactive schedules were migrated without their "active" flag; their deliveries are marked inactive.
 */
public class V20220628105900_FixInactiveSchedulingMigration extends Migration {
    private final MongoCollection<Document> reportsCollection;

    @Inject
    public V20220628105900_FixInactiveSchedulingMigration(MongoConnection mongoConnection) {
        this.reportsCollection = mongoConnection.getMongoDatabase().getCollection("reports");
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2022-06-28T10:59:00Z");
    }

    @Override
    public void upgrade() {
        // Requiring delivery to exist keeps the update from creating a delivery subdocument on
        // reports that have none.
        reportsCollection.updateMany(Filters.and(Filters.exists("delivery"), Filters.exists("delivery.active", false)),
                Updates.set("delivery.active", false));
    }
}
