// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer.indices;

import java.util.function.Function;

import javax.inject.Inject;

import org.graylog2.indexer.IndexSet;
import standin.SearchStore;

/** The indices of the search cluster. */
public class Indices {
    private final SearchStore searchStore;

    public enum HealthStatus {
        RED, GREEN
    }

    @Inject
    public Indices(SearchStore searchStore) {
        this.searchStore = searchStore;
    }

    public boolean exists(String index) {
        return searchStore.exists(index);
    }

    public void create(String index, IndexSet indexSet) {
        searchStore.createIndex(index);
    }

    /** The in-memory store has no replicas to recover: an index that exists is healthy. */
    public HealthStatus waitForRecovery(String index) {
        return exists(index) ? HealthStatus.GREEN : HealthStatus.RED;
    }

    public static HealthStatus checkIfHealthy(HealthStatus status, Function<HealthStatus, RuntimeException> errorSupplier) {
        if (status == HealthStatus.RED) {
            throw errorSupplier.apply(status);
        }
        return status;
    }

    /** The in-memory store never closes an index, so there is nothing to reopen. */
    public void markIndexReopened(String index) {
    }

    public void setReadOnly(String index) {
        searchStore.setReadOnly(index);
    }
}
