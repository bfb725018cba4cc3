/*
 * Holds one feature of a packed detector as three ValueReferences mirroring FeatureField's three
 * strings, under the same JSON names. of() builds one from a FeatureField for export, and Jackson
 * builds one through the annotated constructor on import.
 */
package org.zennoren.plugins.securityapp.anomaly.contentpack;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.graylog2.contentpacks.model.entities.references.ValueReference;
import org.zennoren.plugins.securityapp.anomaly.config.FeatureField;

/**
 * A detector feature inside a content pack.
 */
public class AdFeatureFieldEntity {
    /**
     * The class has no equals or hashCode, so instances compare by identity, including inside
     * AdContentPackEntity's list comparison.
     */
    private final ValueReference featureName;
    private final ValueReference fieldName;
    private final ValueReference operation;

    /**
     * Accepts nulls; unlike the other types here, nothing rejects a missing property.
     */
    @JsonCreator
    public AdFeatureFieldEntity(@JsonProperty("feature_name") ValueReference featureName,
                                @JsonProperty("field_name") ValueReference fieldName,
                                @JsonProperty("operation") ValueReference operation) {
        this.featureName = featureName;
        this.fieldName = fieldName;
        this.operation = operation;
    }

    /**
     * Wraps each string as a plain string ValueReference.
     */
    public static AdFeatureFieldEntity of(FeatureField field) {
        return new AdFeatureFieldEntity(ValueReference.of(field.featureName()), ValueReference.of(field.fieldName()),
                ValueReference.of(field.operation()));
    }

    @JsonProperty("feature_name")
    public ValueReference featureName() {
        return featureName;
    }

    @JsonProperty("field_name")
    public ValueReference fieldName() {
        return fieldName;
    }

    @JsonProperty("operation")
    public ValueReference operation() {
        return operation;
    }
}
