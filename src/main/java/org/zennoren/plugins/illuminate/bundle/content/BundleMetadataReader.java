/*
 * Turns bundle.toml into BundleMetadata with the injected ObjectMapper, either from a given stream
 * or from the development config directory.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Reads bundle.toml, from a bundle or from the development config directory.
 */
public class BundleMetadataReader {
    private final ObjectMapper objectMapper;
    private final Path developmentConfigDirectory;

    @Inject
    public BundleMetadataReader(ObjectMapper objectMapper,
                                @Named("illuminate_development_config_directory") Path developmentConfigDirectory) {
        this.objectMapper = objectMapper;
        this.developmentConfigDirectory = developmentConfigDirectory;
    }

    /**
     * Leaves the stream open, so the caller owns closing it.
     */
    public BundleMetadata parse(InputStream toml) {
        return BundleProcessingContentReader.read(toml, BundleMetadata.class, objectMapper);
    }

    public BundleMetadata loadDevelopmentBundle() throws FileNotFoundException {
        // Opened before the try, so a missing bundle.toml throws FileNotFoundException straight to
        // the caller, as the method signature declares.
        final InputStream toml = new FileInputStream(developmentConfigDirectory.resolve("bundle.toml").toFile());
        // Closes the stream whether parsing succeeds or fails; an IOException thrown by close is
        // rethrown as an unchecked BundleContentException.
        try (toml) {
            return parse(toml);
        } catch (IOException e) {
            throw new BundleContentException("Cannot close bundle.toml", e);
        }
    }
}
