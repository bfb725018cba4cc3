package org.zennoren.plugins.files;

import java.io.InputStream;
import java.util.Map;

/**
 * Stores files with a name, a content type and metadata, and hands them out by the id that save returns.
 */
public interface FileService {
    String save(InputStream data, String fileName, String contentType, Map<String, Object> metadata);

    /**
     * Sets the given metadata fields and keeps the other ones.
     */
    void setAdditionalMetadata(String fileId, Map<String, Object> metadata);

    InputStream read(String fileId) throws FileOperationException;

    void delete(String fileId) throws FileOperationException;
}
