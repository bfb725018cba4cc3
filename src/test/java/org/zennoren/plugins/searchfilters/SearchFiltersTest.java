/*
 * Runs SearchFilterService, the usage lookup and UsedSearchFiltersToQueryStringsMapper against the
 * MongoDB of one StandInHost that all tests share. The first test takes a filter through create,
 * paged listing, update, lookup and delete, and checks the ownership grants and the pre-delete
 * hook along the way. The second writes searches and views straight into the database and checks
 * how usages of a filter id are counted, searched, sorted and paged. The third checks which used
 * filters become query strings and how negation is written.
 */
package org.zennoren.plugins.searchfilters;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.BadRequestException;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.searchfilters.db.PreDeleteFilterHook;
import org.zennoren.plugins.searchfilters.db.SearchFilterService;
import org.zennoren.plugins.searchfilters.db.SearchFiltersUsageRetriever;
import org.zennoren.plugins.searchfilters.model.SearchFilter;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsagePerType;
import org.zennoren.plugins.searchfilters.model.usage.ViewUsingSearchFilter;
import org.zennoren.plugins.searchfilters.model.usage.WidgetUsingSearchFilter;
import org.zennoren.plugins.views.search.permissions.SearchUser;
import org.zennoren.plugins.views.search.searchfilters.db.UsedSearchFiltersToQueryStringsMapper;
import org.zennoren.plugins.views.search.searchfilters.model.QueryStringSearchFilter;
import org.zennoren.plugins.views.search.searchfilters.model.UsedSearchFilter;
import org.zennoren.security.entities.EntityOwnershipService;
import standin.StandInHost;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageType.DASHBOARD_WIDGET;
import static org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageType.SEARCH;

class SearchFiltersTest {
    /**
     * Started once for the class, so data written by one test stays visible to the others, and the
     * tests rely on freshly generated ids.
     */
    private static StandInHost host;
    private static MongoDatabase database;

    @BeforeAll
    static void start() {
        // Port 0 lets the system pick a free port for the HTTP listener.
        host = StandInHost.start(Map.of("http_bind_address", "127.0.0.1:0"));
        database = host.injector().getInstance(MongoConnection.class).getMongoDatabase();
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    @Test
    void filtersAreCreatedListedUpdatedAndDeletedWithTheirOwnership() {
        final List<SearchFilter> seenByHook = new ArrayList<>();
        // Records every filter passed to the hook, so the test can check that the hook ran for the
        // deleted filter only.
        final PreDeleteFilterHook hook = (filter, user) -> seenByHook.add(filter);
        final SearchFilterService service = new SearchFilterService(host.injector().getInstance(MongoConnection.class),
                host.injector().getInstance(MongoJackObjectMapperProvider.class),
                host.injector().getInstance(EntityOwnershipService.class),
                host.injector().getInstance(SearchFiltersUsageRetriever.class),
                () -> Set.of(hook));
        final SearchUser user = new SearchUser();
        final MongoCollection<Document> grants = database.getCollection("grants");

        // Filters are passed without an id; create returns the stored filter with an id, which
        // later calls use.
        final SearchFilter errors = service.create(new SearchFilter(null, "Errors only", "level:error"), user).orElseThrow();
        final SearchFilter noDebug = service.create(new SearchFilter(null, "No debug", "NOT level:debug"), user).orElseThrow();

        // Each create registers ownership, seen here as one grant per filter for the admin
        // grantee.
        assertThat(grants.countDocuments(new Document("grantee", "grn::::user:admin"))).isEqualTo(2);
        // Page 1 with size 1, sorted by title descending: "No debug" sorts after "Errors only", so
        // it comes first, while the total still counts both.
        final PaginatedList<SearchFilter> firstPage = service.findPaginated(new SearchQuery(""), f -> true, 1, 1, "title", "desc");
        assertThat(firstPage).containsExactly(noDebug);
        assertThat(firstPage.pagination().total()).isEqualTo(2);
        assertThat(service.findPaginated(new SearchQuery("error"), f -> true, 1, 10, "title", "asc")).containsExactly(errors);
        // A filter that already carries an id is refused.
        assertThatThrownBy(() -> service.create(errors, user)).isInstanceOf(IllegalStateException.class);

        assertThat(service.update(errors.id(), new SearchFilter(errors.id(), "Errors", "level:error"))).isPresent();
        // Updating an id that does not exist gives an empty result instead of creating the filter.
        assertThat(service.update(new ObjectId().toHexString(), errors)).isEmpty();
        assertThat(service.get(errors.id())).map(SearchFilter::title).contains("Errors");
        // The ids map to the filters' query strings, which are compared in any order.
        assertThat(service.retrieveQueryFilters(Set.of(errors.id(), noDebug.id()))).containsExactlyInAnyOrder("level:error", "NOT level:debug");

        // Delete returns the number of removed filters, runs the hook with the filter and drops
        // the grants that target it.
        assertThat(service.delete(noDebug.id(), user)).isEqualTo(1);
        assertThat(seenByHook).containsExactly(noDebug);
        assertThat(grants.countDocuments(new Document("target", "grn::::search_filter:" + noDebug.id()))).isZero();
        assertThat(service.getAll(f -> true)).extracting(SearchFilter::id).containsExactly(errors.id());
        assertThat(service.delete(noDebug.id(), user)).isZero();
    }

    @Test
    void usagesInSavedSearchesAndDashboardWidgetsAreCountedAndListed() {
        final SearchFilterService service = host.injector().getInstance(SearchFilterService.class);
        // No filter with this id is stored; the usages below come from the searches and views
        // alone.
        final String filterId = new ObjectId().toHexString();
        // A query entry that references the filter by id, reused by both searches and by two
        // widgets.
        final Document usesFilter = new Document("filters", List.of(new Document("type", "referenced").append("id", filterId)));
        final ObjectId savedSearchId = insert("searches", new Document("queries", List.of(usesFilter)));
        final ObjectId dashboardSearchId = insert("searches", new Document("queries", List.of(usesFilter)));
        // A saved search view points to the first search through search_id.
        final ObjectId savedViewId = insert("views", new Document("type", "SEARCH").append("title", "Failed logins")
                .append("owner", "admin").append("search_id", savedSearchId.toHexString()));
        // The dashboard has three widgets under query q1: w1 and w2 use the filter, w3 has no
        // filters, and the titles map names w1 and w2.
        final ObjectId dashboardId = insert("views", new Document("type", "DASHBOARD").append("title", "Operations")
                .append("owner", "admin").append("search_id", dashboardSearchId.toHexString())
                .append("state", new Document("q1", new Document("widgets", List.of(
                                new Document(usesFilter).append("id", "w1"),
                                new Document(usesFilter).append("id", "w2"),
                                new Document("id", "w3").append("filters", List.of())))
                        .append("titles", new Document("widget", new Document("w1", "Top hosts").append("w2", "Errors"))))));

        // The saved search counts once under SEARCH, while the dashboard counts once per widget
        // that uses the filter, giving 2.
        assertThat(service.retrieveUsageSummary(filterId).usages()).containsExactly(
                new SearchFilterUsagePerType(SEARCH, 1), new SearchFilterUsagePerType(DASHBOARD_WIDGET, 2));

        // "logins" matches the saved view's title "Failed logins".
        assertThat(service.retrieveUsageDetailsPaginated(filterId, 1, 10, "logins", SEARCH, "title", "asc").elements()).asList()
                .containsExactly(ViewUsingSearchFilter.create(savedViewId.toHexString(), SEARCH, "Failed logins", "admin"));
        // The dashboard title matches, but it is not a SEARCH usage, so nothing is returned.
        assertThat(service.retrieveUsageDetailsPaginated(filterId, 1, 10, "title:operations", SEARCH, "id", "asc").elements()).isEmpty();

        // Page size 1 sorted by widget_id descending puts w2 before w1; "owner:adm" matches the
        // owner admin.
        final PaginatedList<?> widgets = service.retrieveUsageDetailsPaginated(filterId, 1, 1, "owner:adm", DASHBOARD_WIDGET, "widget_id", "desc").elements();
        assertThat(widgets).asList().containsExactly(WidgetUsingSearchFilter.create(
                dashboardId.toHexString(), DASHBOARD_WIDGET, "Operations", "admin", "q1", "w2", "Errors"));
        // The total still counts both widgets of the dashboard.
        assertThat(widgets.pagination().total()).isEqualTo(2);

        assertThatThrownBy(() -> service.retrieveUsageDetailsPaginated(filterId, 1, 10, "", null, "title", "asc"))
                .isInstanceOf(BadRequestException.class);
        // Page numbers start at 1, so page 0 is rejected.
        assertThatThrownBy(() -> service.retrieveUsageDetailsPaginated(filterId, 0, 10, "", SEARCH, "title", "asc"))
                .isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void usedFiltersBecomeQueryStrings() {
        final UsedSearchFiltersToQueryStringsMapper mapper = host.injector().getInstance(UsedSearchFiltersToQueryStringsMapper.class);

        // The first filter has no negation and passes as is, the negated one is wrapped in NOT (
        // ), and the third, marked disabled, is dropped.
        assertThat(mapper.map(List.of(new QueryStringSearchFilter("source:web", null, false),
                new QueryStringSearchFilter("level:debug OR level:trace", true, false),
                new QueryStringSearchFilter("user:bob", false, true))))
                .containsExactlyInAnyOrder("source:web", "NOT (level:debug OR level:trace)");
        // A UsedSearchFilter that is not a QueryStringSearchFilter has no query string to map.
        final UsedSearchFilter notAQueryString = new UsedSearchFilter() {
            public boolean disabled() {
                return false;
            }

            public Boolean negation() {
                return null;
            }
        };
        // Mapping such a filter fails instead of skipping it.
        assertThatThrownBy(() -> mapper.map(List.of(notAQueryString))).isInstanceOf(IllegalStateException.class);
    }

    /**
     * Adds a generated _id to the document, inserts it into the named collection and returns the
     * id, so documents can reference each other.
     */
    private static ObjectId insert(String collection, Document document) {
        final ObjectId id = new ObjectId();
        database.getCollection(collection).insertOne(document.append("_id", id));
        return id;
    }
}
