/*
 * Migration that seeds the Security app's searches and views from two JSON resources packaged
 * beside this class. upgrade saves the searches first and then the views, skipping any item whose
 * id is already stored. Existing objects are therefore left as they are, and running it again adds
 * only what is missing. securityViews is shared with SecurityViewResolver, so both read the same
 * view list.
 */
package org.zennoren.plugins.securityapp.dashboards;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.Resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.ZonedDateTime;
import java.util.List;

import javax.inject.Inject;

import org.graylog2.migrations.Migration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.plugins.views.search.Search;
import org.zennoren.plugins.views.search.db.SearchDbService;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.ViewService;

/**
 * Creates the views of the Security app that the plugin ships (security-views.json), and the searches that
 * they run (security-searches.json), where they do not exist yet.
 */
public class V20220222140000_InitializeSecurityViews extends Migration {
    private static final Logger LOG = LoggerFactory.getLogger(V20220222140000_InitializeSecurityViews.class);

    private final ViewService viewService;
    private final SearchDbService searchDbService;
    private final ObjectMapper objectMapper;

    @Inject
    public V20220222140000_InitializeSecurityViews(ViewService viewService, SearchDbService searchDbService, ObjectMapper objectMapper) {
        this.viewService = viewService;
        this.searchDbService = searchDbService;
        this.objectMapper = objectMapper;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2022-02-22T14:00:00Z");
    }

    @Override
    public void upgrade() {
        // Searches are saved before the views that run them.
        for (Search search : read(objectMapper, "security-searches.json", new TypeReference<List<Search>>() {})) {
            if (searchDbService.get(search.id()).isEmpty()) {
                searchDbService.save(search);
            }
        }
        for (ViewDTO view : securityViews(objectMapper)) {
            if (viewService.get(view.id()).isEmpty()) {
                viewService.save(view);
                // Only newly created views are logged; new searches are saved without a log line.
                LOG.info("Created Security view <{}>", view.title());
            }
        }
    }

    static List<ViewDTO> securityViews(ObjectMapper objectMapper) {
        return read(objectMapper, "security-views.json", new TypeReference<List<ViewDTO>>() {});
    }

    /**
     * Resources.getResource resolves the file name relative to this class's package and throws
     * IllegalArgumentException if the file is absent. Read and parse errors are rethrown unchecked
     * because upgrade declares no checked exceptions.
     */
    private static <T> List<T> read(ObjectMapper objectMapper, String file, TypeReference<List<T>> type) {
        try {
            return objectMapper.readValue(Resources.getResource(V20220222140000_InitializeSecurityViews.class, file), type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
