package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import org.zennoren.plugins.report.api.ReportWidgetPosition;

/**
 * The position of a report widget in a content pack, in the same form as stored.
 */
public class ReportWidgetPositionEntity {
    private final ReportWidgetPosition position;

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public ReportWidgetPositionEntity(ReportWidgetPosition position) {
        this.position = position;
    }

    @JsonValue
    public ReportWidgetPosition position() {
        return position;
    }
}
