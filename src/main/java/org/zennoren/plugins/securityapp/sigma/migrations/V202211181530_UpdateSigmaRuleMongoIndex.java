/*
 * Adds an ascending unique index on the title key of the Sigma rule collection. The collection
 * handle is taken in the constructor and used by upgrade(). SigmaRuleDto writes that key from
 * title().
 */
package org.zennoren.plugins.securityapp.sigma.migrations;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;

import java.time.ZonedDateTime;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;
import org.zennoren.plugins.securityapp.sigma.model.DBSigmaRuleService;
import org.zennoren.plugins.securityapp.sigma.model.SigmaRuleDto;

/**
 * Makes rule titles unique, so that saving a second rule with a stored title fails.
 */
public class V202211181530_UpdateSigmaRuleMongoIndex extends Migration {
    private final MongoCollection<Document> rules;

    @Inject
    public V202211181530_UpdateSigmaRuleMongoIndex(MongoConnection mongoConnection) {
        rules = mongoConnection.getMongoDatabase().getCollection(DBSigmaRuleService.COLLECTION_NAME);
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2022-11-18T15:30:00Z");
    }

    @Override
    public void upgrade() {
        // If stored rules already share a title, MongoDB refuses to build the unique index and
        // createIndex throws. Creating an index that already exists with the same options has no
        // effect.
        rules.createIndex(Indexes.ascending(SigmaRuleDto.FIELD_TITLE), new IndexOptions().unique(true));
    }
}
