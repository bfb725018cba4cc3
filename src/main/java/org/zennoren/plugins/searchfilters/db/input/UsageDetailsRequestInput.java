/*
 * Bundles a usage summary request with the paging and sorting settings used to list usage details
 * one page at a time.
 */
package org.zennoren.plugins.searchfilters.db.input;

import com.mongodb.BasicDBObject;

import javax.annotation.Nullable;

import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageType;

public record UsageDetailsRequestInput(UsageSummaryRequestInput summaryInput, int page, int perPage,
                                       String sortField, @Nullable String order) {
    /**
     * Nests the first four arguments in a UsageSummaryRequestInput, so a detail page and its
     * summary share the same filter criteria. In the pipeline helper, an order of "desc" in any
     * case sorts descending, and anything else, null included, sorts ascending. Pages start at 1:
     * page 3 with perPage 20 skips 40 rows.
     */
    public static UsageDetailsRequestInput create(String filterId, BasicDBObject mongoQuery, SearchFilterUsageType viewType,
                                                  UsageSummaryType usageSummaryType, int page, int perPage,
                                                  String sortField, String order) {
        return new UsageDetailsRequestInput(UsageSummaryRequestInput.create(filterId, mongoQuery, viewType, usageSummaryType),
                page, perPage, sortField, order);
    }
}
