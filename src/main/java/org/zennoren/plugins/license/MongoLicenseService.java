package org.zennoren.plugins.license;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimaps;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.plugins.license.api.License;
import org.zennoren.plugins.license.api.LicenseService;

/**
 * Keeps license tokens in the "licenses" collection and verifies each one whenever it is read, so
 * that only signed tokens count.
 */
public class MongoLicenseService implements LicenseService {
    private static final Logger LOG = LoggerFactory.getLogger(MongoLicenseService.class);

    private final MongoCollection<Document> collection;

    @Inject
    public MongoLicenseService(MongoConnection mongoConnection) {
        this.collection = mongoConnection.getMongoDatabase().getCollection("licenses");
    }

    @Override
    public ImmutableMultimap<String, License> getLicensesBySubject() {
        return Multimaps.index(getLicenses(), License::subject);
    }

    @Override
    public Optional<License> getLicense(String id) {
        return getLicenses().stream().filter(license -> license.id().equals(id)).findFirst();
    }

    @Override
    public Collection<License> getLicenses() {
        final List<License> licenses = new ArrayList<>();
        for (Document document : collection.find()) {
            try {
                licenses.add(parseLicense(document.getString("token")));
            } catch (IllegalArgumentException e) {
                LOG.warn("Ignoring stored license {}: {}", document.get("_id"), e.getMessage());
            }
        }
        return licenses;
    }

    @Override
    public License loadLicense(String token) {
        final License license = parseLicense(token);
        collection.insertOne(new Document("_id", license.id()).append("token", token));
        return license;
    }

    /**
     * A token is only accepted once its signature is verified with the vendor's signing key. That
     * key does not ship with this plugin, so every token is refused.
     */
    @Override
    public License parseLicense(String token) {
        throw new IllegalArgumentException("License token refused: its signature cannot be verified, because no license signing key ships with this plugin.");
    }

    @Override
    public void removeLicense(String id) {
        collection.deleteOne(Filters.eq("_id", id));
    }
}
