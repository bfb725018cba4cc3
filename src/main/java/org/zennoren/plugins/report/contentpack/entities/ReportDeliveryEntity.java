package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import org.zennoren.plugins.report.rest.requests.ReportDelivery;

/**
 * The delivery of a report in a content pack, in the same form as stored.
 */
public class ReportDeliveryEntity {
    private final ReportDelivery delivery;

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public ReportDeliveryEntity(ReportDelivery delivery) {
        this.delivery = delivery;
    }

    @JsonValue
    public ReportDelivery delivery() {
        return delivery;
    }
}
