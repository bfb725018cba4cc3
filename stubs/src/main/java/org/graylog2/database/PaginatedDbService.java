// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.database;

import com.google.common.collect.Streams;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.mongojack.JacksonDBCollection;

/** A MongoJack collection of one DTO type, with paging. */
public abstract class PaginatedDbService<DTO> {
    protected final JacksonDBCollection<DTO, ObjectId> db;

    protected PaginatedDbService(MongoConnection mongoConnection,
                                 MongoJackObjectMapperProvider mapper,
                                 Class<DTO> dtoClass,
                                 String collectionName) {
        this.db = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection(collectionName),
                dtoClass, ObjectId.class, mapper.get());
    }

    public Optional<DTO> get(String id) {
        return Optional.ofNullable(db.findOneById(new ObjectId(id)));
    }

    public DTO save(DTO dto) {
        return db.save(dto).getSavedObject();
    }

    public int delete(String id) {
        return db.removeById(new ObjectId(id)).getN();
    }

    public Stream<DTO> streamAll() {
        return Streams.stream((Iterable<DTO>) db.find());
    }

    protected DBSort.SortBuilder getSortBuilder(String order, String field) {
        return "desc".equalsIgnoreCase(order) ? DBSort.desc(field) : DBSort.asc(field);
    }

    protected PaginatedList<DTO> findPaginatedWithQueryAndSort(DBQuery.Query query, DBSort.SortBuilder sort, int page, int perPage) {
        return findPaginatedWithQueryFilterAndSort(query, dto -> true, sort, page, perPage);
    }

    protected PaginatedList<DTO> findPaginatedWithQueryFilterAndSort(DBQuery.Query query,
                                                                   Predicate<DTO> filter,
                                                                   DBSort.SortBuilder sort,
                                                                   int page,
                                                                   int perPage) {
        final List<DTO> all = Streams.stream((Iterable<DTO>) db.find(query).sort(sort))
                .filter(filter)
                .collect(Collectors.toList());
        final long grandTotal = db.getCount();
        final List<DTO> pageItems = perPage > 0
                ? all.stream().skip((long) Math.max(0, page - 1) * perPage).limit(perPage).collect(Collectors.toList())
                : all;
        return new PaginatedList<>(pageItems, all.size(), page, perPage, grandTotal);
    }
}
