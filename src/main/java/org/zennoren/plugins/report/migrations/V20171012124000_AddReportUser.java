/*
 * On upgrade, counts the users with the configured report user name and inserts a bare user
 * document only when there are none. Running it again therefore adds nothing.
 */
package org.zennoren.plugins.report.migrations;

import com.google.inject.Inject;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.time.ZonedDateTime;
import java.util.List;

import org.bson.Document;
import org.zennoren.plugins.report.configuration.ReportPluginConfiguration;
import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the user that renders reports (report_user) unless it exists. It has no password: it signs in only with
 * the access tokens that rendering creates.
 */
public class V20171012124000_AddReportUser extends Migration {
    private static final Logger LOG = LoggerFactory.getLogger(V20171012124000_AddReportUser.class);

    private final MongoCollection<Document> usersCollection;
    private final String reportUser;

    @Inject
    public V20171012124000_AddReportUser(MongoConnection mongoConnection, ReportPluginConfiguration pluginConfiguration) {
        // The name comes from the plugin configuration, so the migration creates whatever name is
        // configured when it runs.
        this.usersCollection = mongoConnection.getMongoDatabase().getCollection("users");
        this.reportUser = pluginConfiguration.getUser();
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2017-10-12T12:40:00Z");
    }

    @Override
    public void upgrade() {
        if (usersCollection.countDocuments(Filters.eq("username", reportUser)) == 0) {
            // The document holds only the name, a display name and an empty role list;
            // V20191112121416_MakeReportUserViewsManager adds the role later.
            usersCollection.insertOne(new Document("username", reportUser)
                    .append("full_name", "Report generation user")
                    .append("roles", List.of()));
            LOG.info("Created report user <{}>.", reportUser);
        }
    }
}
