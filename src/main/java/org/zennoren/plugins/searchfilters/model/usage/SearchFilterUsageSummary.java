/*
 * Lists the usage count per type of a search filter.
 */
package org.zennoren.plugins.searchfilters.model.usage;

import java.util.List;

public record SearchFilterUsageSummary(List<SearchFilterUsagePerType> usages) {
    /**
     * Sums the counts of all types; an empty list gives 0.
     */
    public int countTotalUsages() {
        return usages.stream().mapToInt(SearchFilterUsagePerType::count).sum();
    }
}
