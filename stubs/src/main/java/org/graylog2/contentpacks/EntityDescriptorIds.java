// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.contentpacks;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Optional;

import org.graylog2.contentpacks.model.ModelType;

/** Maps the native ids of exported entities to the ids they get in the content pack. */
public class EntityDescriptorIds {
    private final Map<String, String> ids;

    private EntityDescriptorIds(Map<String, String> ids) {
        this.ids = ids;
    }

    public static EntityDescriptorIds of(Map<String, String> idsByKey) {
        return new EntityDescriptorIds(ImmutableMap.copyOf(idsByKey));
    }

    public static String key(String nativeId, ModelType type) {
        return type + "/" + nativeId;
    }

    public Optional<String> get(String nativeId, ModelType type) {
        return Optional.ofNullable(ids.get(key(nativeId, type)));
    }

    public String getOrThrow(String nativeId, ModelType type) {
        return get(nativeId, type).orElseThrow(() -> new IllegalStateException("No content-pack id for " + key(nativeId, type)));
    }
}
