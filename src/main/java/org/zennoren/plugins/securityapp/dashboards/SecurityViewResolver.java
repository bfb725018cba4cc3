/*
 * Lets the views system look up only the Security app's own views. The ids listed in
 * security-views.json are read once when the resolver is built. Any other id resolves to empty
 * without touching the view store.
 */
package org.zennoren.plugins.securityapp.dashboards;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.ViewResolver;
import org.zennoren.plugins.views.search.views.ViewService;

/**
 * Resolves the ids of the Security app's views (see V20220222140000_InitializeSecurityViews) to
 * the stored views.
 */
public class SecurityViewResolver implements ViewResolver {
    public static final String NAME = "security";

    private final ViewService viewService;
    private final Set<String> securityViewIds;

    @Inject
    public SecurityViewResolver(ViewService viewService, ObjectMapper objectMapper) {
        this.viewService = viewService;
        // Because the file is parsed here, a read failure surfaces as an UncheckedIOException from
        // the constructor.
        this.securityViewIds = V20220222140000_InitializeSecurityViews.securityViews(objectMapper).stream()
                .map(ViewDTO::id)
                .collect(Collectors.toSet());
    }

    @Override
    public Optional<ViewDTO> get(String id) {
        return securityViewIds.contains(id) ? viewService.get(id) : Optional.empty();
    }
}
