/*
 * Holds the eight fields of a report content-pack entity as an immutable value and rejects any
 * null when it is built. The accessors carry the same Jackson property names that ReportEntity
 * declares, so serialization writes these names. equals, hashCode and toString are all built from
 * the eight fields in one fixed order. ReportEntity.create builds instances through the final
 * subclass, which passes its arguments straight to this constructor.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Optional;

import org.graylog2.contentpacks.model.entities.references.ValueReference;
import org.joda.time.DateTimeZone;

abstract class $AutoValue_ReportEntity extends ReportEntity {
    private final ValueReference title;
    private final ValueReference subtitle;
    private final String logo;
    private final ValueReference description;
    private final List<ReportWidgetEntity> widgets;
    private final List<ReportWidgetPositionEntity> positions;
    private final ReportDeliveryEntity delivery;
    private final Optional<DateTimeZone> timezone;

    /**
     * The nested checks test fields in declaration order, title first and timezone last, so the
     * first null argument found raises a NullPointerException that names that field. An empty
     * Optional is accepted for timezone; only a null Optional is rejected. Both lists are stored
     * as the references passed in, so later changes the caller makes to them show through this
     * entity.
     */
    $AutoValue_ReportEntity(ValueReference title, ValueReference subtitle, String logo, ValueReference description, List<ReportWidgetEntity> widgets, List<ReportWidgetPositionEntity> positions, ReportDeliveryEntity delivery, Optional<DateTimeZone> timezone) {
        if (title == null) {
            throw new NullPointerException("Null title");
        } else {
            this.title = title;
            if (subtitle == null) {
                throw new NullPointerException("Null subtitle");
            } else {
                this.subtitle = subtitle;
                if (logo == null) {
                    throw new NullPointerException("Null logo");
                } else {
                    this.logo = logo;
                    if (description == null) {
                        throw new NullPointerException("Null description");
                    } else {
                        this.description = description;
                        if (widgets == null) {
                            throw new NullPointerException("Null widgets");
                        } else {
                            this.widgets = widgets;
                            if (positions == null) {
                                throw new NullPointerException("Null positions");
                            } else {
                                this.positions = positions;
                                if (delivery == null) {
                                    throw new NullPointerException("Null delivery");
                                } else {
                                    this.delivery = delivery;
                                    if (timezone == null) {
                                        throw new NullPointerException("Null timezone");
                                    } else {
                                        this.timezone = timezone;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every accessor below repeats the property name from ReportEntity, so Jackson writes each
     * field under that name.
     */
    @JsonProperty("title")
    @Override
    public ValueReference title() {
        return this.title;
    }

    @JsonProperty("subtitle")
    @Override
    public ValueReference subtitle() {
        return this.subtitle;
    }

    @JsonProperty("logo")
    @Override
    public String logo() {
        return this.logo;
    }

    @JsonProperty("description")
    @Override
    public ValueReference description() {
        return this.description;
    }

    @JsonProperty("widgets")
    @Override
    public List<ReportWidgetEntity> widgets() {
        return this.widgets;
    }

    @JsonProperty("positions")
    @Override
    public List<ReportWidgetPositionEntity> positions() {
        return this.positions;
    }

    @JsonProperty("delivery")
    @Override
    public ReportDeliveryEntity delivery() {
        return this.delivery;
    }

    /**
     * An absent zone is held as Optional.empty() and never as null, because the constructor
     * rejects null.
     */
    @JsonProperty("timezone")
    @Override
    public Optional<DateTimeZone> timezone() {
        return this.timezone;
    }

    /**
     * Lists and nested entities are printed through their own toString, so the output includes
     * every widget and position.
     */
    public String toString() {
        return "ReportEntity{title=" + this.title + ", subtitle=" + this.subtitle + ", logo=" + this.logo + ", description=" + this.description + ", widgets=" + this.widgets + ", positions=" + this.positions + ", delivery=" + this.delivery + ", timezone=" + this.timezone + "}";
    }

    /**
     * The other object is read through its accessors, so any ReportEntity subclass can compare
     * equal to this one, not only this class.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ReportEntity) {
            ReportEntity that = (ReportEntity)o;
            // The comparison stops at the first field that differs. List equality depends on
            // order, so the same widgets in a different order make two entities unequal.
            return this.title.equals(that.title()) && this.subtitle.equals(that.subtitle()) && this.logo.equals(that.logo()) && this.description.equals(that.description()) && this.widgets.equals(that.widgets()) && this.positions.equals(that.positions()) && this.delivery.equals(that.delivery()) && this.timezone.equals(that.timezone());
        } else {
            return false;
        }
    }

    /**
     * Before each field's hash is XORed in, the running value is multiplied by 1000003, so field
     * order affects the result. For example, the first step gives 1000003 ^ title.hashCode(). Int
     * overflow wraps silently. The same fields are used as in equals, which keeps the two
     * consistent.
     */
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.title.hashCode();
        h$ *= 1000003;
        h$ ^= this.subtitle.hashCode();
        h$ *= 1000003;
        h$ ^= this.logo.hashCode();
        h$ *= 1000003;
        h$ ^= this.description.hashCode();
        h$ *= 1000003;
        h$ ^= this.widgets.hashCode();
        h$ *= 1000003;
        h$ ^= this.positions.hashCode();
        h$ *= 1000003;
        h$ ^= this.delivery.hashCode();
        h$ *= 1000003;
        h$ ^= this.timezone.hashCode();
        return h$;
    }
}
