/*
 * Carries the criteria that decide which usages of a filter are matched: the filter id, optional
 * extra MongoDB conditions, an optional view type, and whether views or dashboard widgets are
 * searched.
 */
package org.zennoren.plugins.searchfilters.db.input;

import com.mongodb.BasicDBObject;

import javax.annotation.Nullable;

import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageType;

public record UsageSummaryRequestInput(String filterId, @Nullable BasicDBObject mongoQuery,
                                       @Nullable SearchFilterUsageType viewType, UsageSummaryType usageSummaryType) {
    /**
     * In the pipeline helper, a null or empty mongoQuery adds no match stage, and a null viewType
     * keeps views of every type.
     */
    public static UsageSummaryRequestInput create(String filterId, BasicDBObject mongoQuery,
                                                  SearchFilterUsageType viewType, UsageSummaryType usageSummaryType) {
        return new UsageSummaryRequestInput(filterId, mongoQuery, viewType, usageSummaryType);
    }
}
