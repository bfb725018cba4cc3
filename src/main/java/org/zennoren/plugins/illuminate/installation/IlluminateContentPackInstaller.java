package org.zennoren.plugins.illuminate.installation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.contentpacks.ContentPackPersistenceService;
import org.graylog2.contentpacks.ContentPackService;
import org.graylog2.contentpacks.model.ContentPackInstallation;
import org.graylog2.contentpacks.model.ModelId;

/**
 * Installs the content pack files of spotlight packs through the host's content pack services.
 */
public class IlluminateContentPackInstaller {
    private static final String USER = "admin";

    private final ContentPackPersistenceService contentPackPersistenceService;
    private final ContentPackService contentPackService;

    @Inject
    public IlluminateContentPackInstaller(ContentPackPersistenceService contentPackPersistenceService,
                                          ContentPackService contentPackService) {
        this.contentPackPersistenceService = contentPackPersistenceService;
        this.contentPackService = contentPackService;
    }

    /**
     * Stores the content pack (a JSON file) and installs it.
     */
    public ContentPackInstallation install(InputStream contentPackFile, String comment) {
        try {
            final Document contentPack = Document.parse(new String(contentPackFile.readAllBytes(), StandardCharsets.UTF_8));
            contentPackPersistenceService.insert(contentPack);
            return contentPackService.installContentPack(contentPack, comment, USER);
        } catch (IOException | RuntimeException e) {
            throw BundleInstallationException.cannotInstallSpotlightPack(e);
        }
    }

    /**
     * Uninstalls and removes every revision of the content pack. A spotlight pack that installed no content pack
     * has no id, and nothing is done.
     */
    public void uninstallAllRevisions(String contentPackId) {
        if (contentPackId != null) {
            contentPackService.uninstallContentPack(ModelId.of(contentPackId));
            contentPackPersistenceService.deleteById(ModelId.of(contentPackId));
        }
    }
}
