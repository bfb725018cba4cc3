/*
 * Defines the report entity kept in content packs as an abstract value type. Jackson writes its
 * fields under the @JsonProperty names and reads them back through the single factory create,
 * which is also the Jackson creator used for deserialization.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Optional;

import org.graylog2.contentpacks.model.entities.references.ValueReference;
import org.joda.time.DateTimeZone;

@JsonAutoDetect
@AutoValue
public abstract class ReportEntity {
    @JsonProperty("title")
    public abstract ValueReference title();

    @JsonProperty("subtitle")
    public abstract ValueReference subtitle();

    @JsonProperty("logo")
    public abstract String logo();

    @JsonProperty("description")
    public abstract ValueReference description();

    @JsonProperty("widgets")
    public abstract List<ReportWidgetEntity> widgets();

    @JsonProperty("positions")
    public abstract List<ReportWidgetPositionEntity> positions();

    @JsonProperty("delivery")
    public abstract ReportDeliveryEntity delivery();

    @JsonProperty("timezone")
    public abstract Optional<DateTimeZone> timezone();

    /**
     * Input can carry either the current "delivery" key or the deprecated "scheduling" key. When
     * delivery is present it is used, and otherwise scheduling is used. For example, JSON holding
     * only scheduling ends up with that value as delivery, and writing the entity out again puts
     * it under "delivery". If both are missing, null reaches the constructor, which throws "Null
     * delivery".
     */
    @JsonCreator
    public static ReportEntity create(@JsonProperty("title") ValueReference title,
                                      @JsonProperty("subtitle") ValueReference subtitle,
                                      @JsonProperty("logo") String logo,
                                      @JsonProperty("description") ValueReference description,
                                      @JsonProperty("widgets") List<ReportWidgetEntity> widgets,
                                      @JsonProperty("positions") List<ReportWidgetPositionEntity> positions,
                                      @JsonProperty("delivery") ReportDeliveryEntity delivery,
                                      @Deprecated @JsonProperty("scheduling") ReportDeliveryEntity scheduling,
                                      @JsonProperty("timezone") Optional<DateTimeZone> timezone) {
        return new AutoValue_ReportEntity(
                title,
                subtitle,
                logo,
                description,
                widgets,
                positions,
                Optional.ofNullable(delivery).orElse(scheduling),
                timezone
        );
    }
}
