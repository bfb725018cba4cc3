/*
 * Turns a processing-content TOML stream into a BundleProcessingContent in three steps: tomlj
 * parses it, the parse tree is converted to JSON text, and the injected Jackson ObjectMapper maps
 * that text. parse is the instance entry point and delegates to the static read, which does all
 * the work and turns TOML errors and IOExceptions into BundleContentException.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import org.tomlj.Toml;
import org.tomlj.TomlParseResult;

import static org.graylog2.shared.utilities.StringUtils.f;

/**
 * Reads processing-content.toml. TOML is turned into JSON and mapped with the host's object mapper, which knows
 * the registered lookup data adapter types.
 */
public class BundleProcessingContentReader {
    private final ObjectMapper objectMapper;

    @Inject
    public BundleProcessingContentReader(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public BundleProcessingContent parse(InputStream toml) {
        return read(toml, BundleProcessingContent.class, objectMapper);
    }

    /**
     * Static and package-private, taking the mapper as a parameter, so it works for any target
     * type without an instance. TOML syntax errors are caught before any JSON mapping is tried,
     * and the message lists them all. An IOException from parsing or mapping is rethrown with the
     * type's simple name, for example "Cannot read BundleProcessingContent: ...", and keeps the
     * cause.
     */
    static <T> T read(InputStream toml, Class<T> type, ObjectMapper objectMapper) {
        try {
            final TomlParseResult result = Toml.parse(toml);
            if (result.hasErrors()) {
                throw new BundleContentException(f("Invalid TOML: %s", result.errors()));
            }
            return objectMapper.readValue(result.toJson(), type);
        } catch (IOException e) {
            throw new BundleContentException(f("Cannot read %s: %s", type.getSimpleName(), e.getMessage()), e);
        }
    }
}
