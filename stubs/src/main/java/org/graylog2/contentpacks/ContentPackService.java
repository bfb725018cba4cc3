// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.contentpacks;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.util.Date;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.contentpacks.model.ContentPackInstallation;
import org.graylog2.contentpacks.model.ModelId;
import org.graylog2.database.MongoConnection;

/**
 * Installs and uninstalls content packs. This stand-in records the installations (collection
 * content_packs_installations) but creates none of the pack's entities, which belong to the host.
 */
public class ContentPackService {
    private final MongoCollection<Document> installations;

    @Inject
    public ContentPackService(MongoConnection mongoConnection) {
        this.installations = mongoConnection.getMongoDatabase().getCollection("content_packs_installations");
    }

    public ContentPackInstallation installContentPack(Document contentPack, String comment, String user) {
        final ContentPackInstallation installation = new ContentPackInstallation(ModelId.of(contentPack.getString("id")), contentPack.getInteger("rev"));
        installations.insertOne(new Document("content_pack_id", installation.contentPackId().id())
                .append("content_pack_revision", installation.contentPackRevision())
                .append("comment", comment)
                .append("created_at", new Date())
                .append("created_by", user));
        return installation;
    }

    /** Removes every installation of the content pack, of any revision. */
    public long uninstallContentPack(ModelId contentPackId) {
        return installations.deleteMany(Filters.eq("content_pack_id", contentPackId.id())).getDeletedCount();
    }
}
