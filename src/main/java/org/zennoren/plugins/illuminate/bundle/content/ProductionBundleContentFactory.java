/*
 * Builds BundleContent objects from uploaded bundle ZIP bytes, passing its two injected readers
 * into each ProductionBundleContent it creates.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import javax.inject.Inject;

/**
 * Makes the content of an uploaded bundle ZIP file.
 */
public class ProductionBundleContentFactory {
    private final BundleMetadataReader bundleMetadataReader;
    private final BundleProcessingContentReader bundleProcessingContentReader;

    @Inject
    public ProductionBundleContentFactory(BundleMetadataReader bundleMetadataReader,
                                          BundleProcessingContentReader bundleProcessingContentReader) {
        this.bundleMetadataReader = bundleMetadataReader;
        this.bundleProcessingContentReader = bundleProcessingContentReader;
    }

    /**
     * Returns a new object on every call with nothing cached; the same two reader instances are
     * shared by all contents this factory makes.
     */
    public BundleContent create(byte[] bundleZip) {
        return new ProductionBundleContent(bundleZip, bundleMetadataReader, bundleProcessingContentReader);
    }
}
