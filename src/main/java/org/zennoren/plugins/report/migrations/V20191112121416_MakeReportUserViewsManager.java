/*
 * Makes one update to the users collection, matched by the configured report user name. It depends
 * on the user that V20171012124000_AddReportUser creates.
 */
package org.zennoren.plugins.report.migrations;

import com.google.inject.Inject;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.time.ZonedDateTime;

import org.bson.Document;
import org.zennoren.plugins.report.configuration.ReportPluginConfiguration;
import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;

/**
 * Gives the report user the "Views Manager" role, so that it can read every dashboard a report shows.
 */
public class V20191112121416_MakeReportUserViewsManager extends Migration {
    private static final String VIEWS_MANAGER_ROLE = "Views Manager";

    private final MongoCollection<Document> usersCollection;
    private final String reportUser;

    @Inject
    public V20191112121416_MakeReportUserViewsManager(MongoConnection mongoConnection, ReportPluginConfiguration pluginConfiguration) {
        this.usersCollection = mongoConnection.getMongoDatabase().getCollection("users");
        this.reportUser = pluginConfiguration.getUser();
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2019-11-12T12:14:16Z");
    }

    @Override
    public void upgrade() {
        // addToSet leaves roles unchanged when the role is already present, so a rerun does not
        // duplicate it. When no user matches the name, updateOne changes nothing and raises no
        // error.
        usersCollection.updateOne(Filters.eq("username", reportUser), Updates.addToSet("roles", VIEWS_MANAGER_ROLE));
    }
}
