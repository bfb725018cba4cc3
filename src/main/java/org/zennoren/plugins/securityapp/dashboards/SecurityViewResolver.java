package org.zennoren.plugins.securityapp.dashboards;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.mongojack.JacksonDBCollection;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.ViewResolver;

/**
 * Resolves the ids of the Security app's views (see V20220222140000_InitializeSecurityViews) to
 * the stored views.
 */
public class SecurityViewResolver implements ViewResolver {
    public static final String NAME = "security";

    private final JacksonDBCollection<ViewDTO, ObjectId> views;
    private final Set<String> securityViewIds;

    @Inject
    public SecurityViewResolver(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapperProvider) {
        this.views = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection(ViewDTO.COLLECTION_NAME),
                ViewDTO.class, ObjectId.class, mapperProvider.get());
        this.securityViewIds = V20220222140000_InitializeSecurityViews.securityViews(mapperProvider.get()).stream()
                .map(ViewDTO::id)
                .collect(Collectors.toSet());
    }

    @Override
    public Optional<ViewDTO> get(String id) {
        return securityViewIds.contains(id) ? Optional.ofNullable(views.findOneById(new ObjectId(id))) : Optional.empty();
    }
}
