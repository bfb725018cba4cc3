// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.indexer;

import java.util.Objects;
import java.util.Optional;

import javax.inject.Inject;

import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indexset.IndexSetService;

/** Refuses an index set whose prefix overlaps the prefix of another stored index set. */
public class IndexSetValidator {
    private final IndexSetService indexSetService;

    @Inject
    public IndexSetValidator(IndexSetService indexSetService) {
        this.indexSetService = indexSetService;
    }

    public Optional<Violation> validate(IndexSetConfig newConfig) {
        final String prefix = newConfig.indexPrefix();
        return indexSetService.findAll().stream()
                .filter(c -> !Objects.equals(c.id(), newConfig.id())
                        && (c.indexPrefix().startsWith(prefix) || prefix.startsWith(c.indexPrefix())))
                .findFirst()
                .map(c -> new Violation("Index prefix \"" + prefix + "\" would conflict with existing index set prefix \"" + c.indexPrefix() + "\""));
    }

    public static class Violation {
        private final String message;

        Violation(String message) {
            this.message = message;
        }

        public String message() {
            return message;
        }
    }
}
