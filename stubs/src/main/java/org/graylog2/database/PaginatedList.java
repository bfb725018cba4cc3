// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.database;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ForwardingList;

import java.util.List;
import java.util.Optional;

/** One page of a list, with the numbers that describe the page. */
public class PaginatedList<E> extends ForwardingList<E> {
    private final List<E> delegate;
    private final PaginationInfo paginationInfo;
    private final Long grandTotal;

    public PaginatedList(List<E> delegate, int total, int page, int perPage) {
        this(delegate, total, page, perPage, null);
    }

    public PaginatedList(List<E> delegate, int total, int page, int perPage, Long grandTotal) {
        this.delegate = delegate;
        this.paginationInfo = new PaginationInfo(total, delegate.size(), page, perPage);
        this.grandTotal = grandTotal;
    }

    @Override
    protected List<E> delegate() {
        return delegate;
    }

    public PaginationInfo pagination() {
        return paginationInfo;
    }

    public Optional<Long> grandTotal() {
        return Optional.ofNullable(grandTotal);
    }

    public static class PaginationInfo {
        private final int total;
        private final int count;
        private final int page;
        private final int perPage;

        PaginationInfo(int total, int count, int page, int perPage) {
            this.total = total;
            this.count = count;
            this.page = page;
            this.perPage = perPage;
        }

        @JsonProperty("total")
        public int total() {
            return total;
        }

        @JsonProperty("count")
        public int count() {
            return count;
        }

        @JsonProperty("page")
        public int page() {
            return page;
        }

        @JsonProperty("per_page")
        public int perPage() {
            return perPage;
        }
    }
}
