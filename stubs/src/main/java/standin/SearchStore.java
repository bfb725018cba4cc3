// Stand-in for the host's search cluster: one in-memory Lucene store of indices, searched with the classic query parser.
package standin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

@Singleton
public class SearchStore {
    public static final String DEFAULT_INDEX = "default_0";
    public static final String FIELD_ID = "_id";
    public static final String FIELD_INDEX = "_index";
    public static final String FIELD_TIMESTAMP = "timestamp";
    public static final String FIELD_STREAMS = "streams";
    private static final String SOURCE = "_source";
    private static final String TIMESTAMP_MILLIS = "_timestamp_millis";
    private static final DateTimeFormatter HOST_TIMESTAMP = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS").withZoneUTC();

    /**
     * Indices are held only in memory (ByteBuffersDirectory), so every index and stored message is
     * lost when the runner stops, unlike the host's search cluster, which keeps them on disk.
     */
    private final Map<String, StoredIndex> indices = new ConcurrentHashMap<>();
    private final Analyzer analyzer = new PerFieldAnalyzerWrapper(new KeywordAnalyzer(),
            Map.of("message", new StandardAnalyzer(), "full_message", new StandardAnalyzer()));
    private final ObjectMapper objectMapper;

    public record Hits(long total, List<Map<String, Object>> documents) {
    }

    private static class StoredIndex {
        final IndexWriter writer;
        volatile boolean readOnly;

        StoredIndex(IndexWriter writer) {
            this.writer = writer;
        }
    }

    @Inject
    public SearchStore(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public synchronized void createIndex(String index) {
        if (!indices.containsKey(index)) {
            try {
                indices.put(index, new StoredIndex(new IndexWriter(new ByteBuffersDirectory(), new IndexWriterConfig(analyzer))));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public boolean exists(String index) {
        return indices.containsKey(index);
    }

    public Set<String> indexNames() {
        return new TreeSet<>(indices.keySet());
    }

    public void setReadOnly(String index) {
        indices.get(index).readOnly = true;
    }

    public boolean isReadOnly(String index) {
        return indices.get(index).readOnly;
    }

    /** Stores one document in the index (created when missing) and returns its id. */
    public String index(String index, Map<String, Object> fields) {
        createIndex(index);
        final StoredIndex storedIndex = indices.get(index);
        if (storedIndex.readOnly) {
            throw new IllegalStateException("Index <" + index + "> is read-only");
        }
        final Map<String, Object> source = objectMapper.convertValue(fields, new TypeReference<LinkedHashMap<String, Object>>() {});
        source.putIfAbsent(FIELD_ID, UUID.randomUUID().toString());
        final DateTime timestamp = parseTimestamp(source.get(FIELD_TIMESTAMP));
        source.put(FIELD_TIMESTAMP, timestamp.toString(ISODateTimeFormat.dateTime()));

        final Document document = new Document();
        addFields(document, "", source);
        document.add(new LongPoint(TIMESTAMP_MILLIS, timestamp.getMillis()));
        document.add(new NumericDocValuesField(TIMESTAMP_MILLIS, timestamp.getMillis()));
        try {
            document.add(new StoredField(SOURCE, objectMapper.writeValueAsString(source)));
            document.add(new StoredField(FIELD_INDEX, index));
            storedIndex.writer.addDocument(document);
            // A new document is visible to the next search at once here, because each search opens
            // fresh readers from the writers; a search cluster shows new documents only after its
            // next refresh.
            storedIndex.writer.commit();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return source.get(FIELD_ID).toString();
    }

    /**
     * Documents matching the query string in the given indices (all when null), restricted to the given
     * streams (any when null or empty) and time range (open ends when null), newest first.
     */
    public Hits search(String queryString, Collection<String> indexNames, Collection<String> streamIds,
                       DateTime from, DateTime to, int offset, int limit) {
        final List<DirectoryReader> readers = new ArrayList<>();
        try {
            for (Map.Entry<String, StoredIndex> entry : indices.entrySet()) {
                if (indexNames == null || indexNames.contains(entry.getKey())) {
                    readers.add(DirectoryReader.open(entry.getValue().writer));
                }
            }
            final IndexSearcher searcher = new IndexSearcher(new MultiReader(readers.toArray(new DirectoryReader[0]), true));
            final Query query = buildQuery(queryString, streamIds, from, to);
            final TopDocs topDocs = searcher.search(query, Math.max(1, offset + limit),
                    new Sort(new SortField(TIMESTAMP_MILLIS, SortField.Type.LONG, true)));
            final List<Map<String, Object>> documents = new ArrayList<>();
            for (int i = offset; i < topDocs.scoreDocs.length; i++) {
                final ScoreDoc scoreDoc = topDocs.scoreDocs[i];
                final Map<String, Object> source = objectMapper.readValue(searcher.storedFields().document(scoreDoc.doc).get(SOURCE),
                        new TypeReference<LinkedHashMap<String, Object>>() {});
                source.put(FIELD_INDEX, searcher.storedFields().document(scoreDoc.doc).get(FIELD_INDEX));
                documents.add(source);
            }
            searcher.getIndexReader().close();
            return new Hits(topDocs.totalHits.value, documents);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid query <" + queryString + ">: " + e.getMessage(), e);
        }
    }

    private Query buildQuery(String queryString, Collection<String> streamIds, DateTime from, DateTime to) throws ParseException {
        final BooleanQuery.Builder query = new BooleanQuery.Builder();
        if (queryString == null || queryString.isBlank() || queryString.trim().equals("*")) {
            query.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
        } else {
            final QueryParser parser = new QueryParser("message", analyzer);
            parser.setAllowLeadingWildcard(true);
            query.add(parser.parse(queryString), BooleanClause.Occur.MUST);
        }
        if (streamIds != null && !streamIds.isEmpty()) {
            final BooleanQuery.Builder streams = new BooleanQuery.Builder();
            streamIds.forEach(id -> streams.add(new TermQuery(new Term(FIELD_STREAMS, id)), BooleanClause.Occur.SHOULD));
            query.add(streams.build(), BooleanClause.Occur.FILTER);
        }
        if (from != null || to != null) {
            query.add(LongPoint.newRangeQuery(TIMESTAMP_MILLIS,
                    from == null ? Long.MIN_VALUE : from.getMillis(),
                    to == null ? Long.MAX_VALUE : to.getMillis()), BooleanClause.Occur.FILTER);
        }
        return query.build();
    }

    /** Indexes every value under its (dotted) field name; lists give one term per element. */
    @SuppressWarnings("unchecked")
    private void addFields(Document document, String prefix, Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            final String name = prefix + entry.getKey();
            final Object value = entry.getValue();
            if (value instanceof Map) {
                addFields(document, name + ".", (Map<String, Object>) value);
            } else if (value instanceof Collection) {
                ((Collection<Object>) value).forEach(element -> addValue(document, name, element));
            } else {
                addValue(document, name, value);
            }
        }
    }

    private void addValue(Document document, String name, Object value) {
        if (value != null) {
            document.add(new TextField(name, value.toString(), Field.Store.NO));
        }
    }

    static DateTime parseTimestamp(Object value) {
        if (value instanceof Number) {
            return new DateTime(((Number) value).longValue(), DateTimeZone.UTC);
        }
        if (value instanceof String) {
            final String text = (String) value;
            try {
                return HOST_TIMESTAMP.parseDateTime(text);
            } catch (IllegalArgumentException e) {
                return ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(text);
            }
        }
        return DateTime.now(DateTimeZone.UTC);
    }
}
