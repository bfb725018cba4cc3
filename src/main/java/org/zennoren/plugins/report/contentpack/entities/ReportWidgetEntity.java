package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import org.zennoren.plugins.report.api.ReportWidget;

/**
 * A report widget in a content pack, in the same form as stored.
 */
public class ReportWidgetEntity {
    private final ReportWidget widget;

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public ReportWidgetEntity(ReportWidget widget) {
        this.widget = widget;
    }

    @JsonValue
    public ReportWidget widget() {
        return widget;
    }
}
