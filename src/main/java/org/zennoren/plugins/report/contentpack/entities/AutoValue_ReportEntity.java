/*
 * Final value class that ReportEntity.create instantiates. It passes all eight arguments to the
 * superclass constructor, where nulls are rejected, and adds get-prefixed getters that return the
 * same values as the plain accessors.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Optional;

import org.graylog2.contentpacks.model.entities.references.ValueReference;
import org.joda.time.DateTimeZone;

final class AutoValue_ReportEntity extends $AutoValue_ReportEntity {
    AutoValue_ReportEntity(ValueReference title, ValueReference subtitle, String logo, ValueReference description, List<ReportWidgetEntity> widgets, List<ReportWidgetPositionEntity> positions, ReportDeliveryEntity delivery, Optional<DateTimeZone> timezone) {
        super(title, subtitle, logo, description, widgets, positions, delivery, timezone);
    }

    @JsonIgnore
    public final ValueReference getTitle() {
        return this.title();
    }

    @JsonIgnore
    public final ValueReference getSubtitle() {
        return this.subtitle();
    }

    @JsonIgnore
    public final String getLogo() {
        return this.logo();
    }

    @JsonIgnore
    public final ValueReference getDescription() {
        return this.description();
    }

    @JsonIgnore
    public final List<ReportWidgetEntity> getWidgets() {
        return this.widgets();
    }

    @JsonIgnore
    public final List<ReportWidgetPositionEntity> getPositions() {
        return this.positions();
    }

    @JsonIgnore
    public final ReportDeliveryEntity getDelivery() {
        return this.delivery();
    }

    @JsonIgnore
    public final Optional<DateTimeZone> getTimezone() {
        return this.timezone();
    }
}
