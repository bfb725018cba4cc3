/*
 * Turns a bundle version into its BundleContent. In development mode it returns a fresh
 * DevelopmentBundleContent from the provider and ignores the version. Otherwise it looks up the
 * bundle record for the version, reads the stored file named by the record's file id, and hands
 * the whole byte array to ProductionBundleContentFactory. Read failures are wrapped in
 * BundleContentException.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.zennoren.plugins.files.FileOperationException;
import org.zennoren.plugins.files.impl.GridFSFileService;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;
import org.zennoren.plugins.illuminate.installation.BundleInstallationException;

import static org.graylog2.shared.utilities.StringUtils.f;

/**
 * Gives the content of a bundle version: the stored ZIP file of its record, or in development mode the
 * development config directory whatever the version.
 */
public class BundleContentResolver {
    private final BundleDao bundleDao;
    private final GridFSFileService fileService;
    private final ProductionBundleContentFactory productionBundleContentFactory;
    private final Provider<DevelopmentBundleContent> developmentBundleContent;
    /**
     * Fixed at construction from the named injection value, so switching modes requires a new
     * resolver.
     */
    private final boolean developmentModeEnabled;

    @Inject
    public BundleContentResolver(BundleDao bundleDao,
                                 GridFSFileService fileService,
                                 ProductionBundleContentFactory productionBundleContentFactory,
                                 Provider<DevelopmentBundleContent> developmentBundleContent,
                                 @Named("illuminate_development_mode_enabled") boolean developmentModeEnabled) {
        this.bundleDao = bundleDao;
        this.fileService = fileService;
        this.productionBundleContentFactory = productionBundleContentFactory;
        this.developmentBundleContent = developmentBundleContent;
        this.developmentModeEnabled = developmentModeEnabled;
    }

    public BundleContent getBundleContent(String version) {
        if (developmentModeEnabled) {
            // Returns before the version lookup, so in development mode an unknown version does
            // not raise bundleNotFound.
            return developmentBundleContent.get();
        }
        // The not-found exception is thrown here, outside the try below, so it reaches the caller
        // unwrapped rather than as a BundleContentException.
        final String fileId = bundleDao.readOneByVersion(version)
                .orElseThrow(() -> BundleInstallationException.bundleNotFound(version))
                .fileId();
        // try-with-resources closes the stream after readAllBytes; an IOException thrown while
        // closing is caught by the catch below as well.
        try (InputStream bundleZip = fileService.read(fileId)) {
            return productionBundleContentFactory.create(bundleZip.readAllBytes());
        } catch (IOException | FileOperationException e) {
            throw new BundleContentException(f("Cannot read the file of bundle version '%s'", version), e);
        }
    }
}
