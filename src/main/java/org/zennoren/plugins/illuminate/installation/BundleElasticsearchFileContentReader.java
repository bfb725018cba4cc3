package org.zennoren.plugins.illuminate.installation;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;

/**
 * Reads an index template or index update file of a bundle, which holds one JSON object.
 */
public class BundleElasticsearchFileContentReader {
    private final ObjectMapper objectMapper;

    @Inject
    public BundleElasticsearchFileContentReader(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public Map<String, Object> read(byte[] fileContent) {
        try {
            return objectMapper.readValue(fileContent, new TypeReference<Map<String, Object>>() {});
        } catch (IOException e) {
            throw BundleInstallationException.cannotParseElasticSearchJson(e);
        }
    }
}
