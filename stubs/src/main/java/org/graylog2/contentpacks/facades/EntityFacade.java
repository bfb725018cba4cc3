// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.contentpacks.facades;

import java.util.Map;
import java.util.Optional;

import org.graylog2.contentpacks.EntityDescriptorIds;
import org.graylog2.contentpacks.model.ModelId;
import org.graylog2.contentpacks.model.entities.EntityV1;
import org.graylog2.contentpacks.model.entities.references.ValueReference;

/** Exports stored entities of one model type into a content pack, installs them from one, and removes them. */
public interface EntityFacade<T> {
    Optional<EntityV1> exportEntity(ModelId id, EntityDescriptorIds entityDescriptorIds);

    T createNativeEntity(EntityV1 entity, Map<String, ValueReference> parameters, String username);

    void delete(T nativeEntity);
}
