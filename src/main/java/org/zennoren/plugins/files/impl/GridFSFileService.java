/*
 * Keeps files in the database's default GridFS bucket. save streams the data into the bucket with
 * the caller's metadata plus the content type and returns the new ObjectId as a hex string. That
 * string is the handle for read and delete, which open or remove the file by ObjectId, and for
 * setAdditionalMetadata, which updates fs.files directly. In read and delete, malformed ids and
 * database errors become FileOperationException.
 */
package org.zennoren.plugins.files.impl;

import com.mongodb.MongoException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.io.InputStream;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;
import org.zennoren.plugins.files.FileOperationException;
import org.zennoren.plugins.files.FileService;

import static org.graylog2.shared.utilities.StringUtils.f;

/**
 * Keeps the files in MongoDB GridFS (collections fs.files and fs.chunks). The content type is stored in the
 * metadata as "content_type".
 */
@Singleton
public class GridFSFileService implements FileService {
    private final GridFSBucket bucket;
    private final MongoCollection<Document> files;

    @Inject
    public GridFSFileService(MongoConnection mongoConnection) {
        this.bucket = GridFSBuckets.create(mongoConnection.getMongoDatabase());
        // Used only for metadata updates, which bypass the bucket API.
        this.files = mongoConnection.getMongoDatabase().getCollection("fs.files");
    }

    @Override
    public String save(InputStream data, String fileName, String contentType, Map<String, Object> metadata) {
        // content_type is appended last, so it overrides a caller metadata entry that has the same
        // key.
        final Document fileMetadata = new Document(metadata).append("content_type", contentType);
        return bucket.uploadFromStream(fileName, data, new GridFSUploadOptions().metadata(fileMetadata)).toHexString();
    }

    @Override
    public void setAdditionalMetadata(String fileId, Map<String, Object> metadata) {
        // Each entry becomes a $set on metadata.<key>, so other metadata fields stay; for example
        // {"state": "done"} sets only metadata.state. Unlike in read and delete, a malformed id
        // here surfaces as IllegalArgumentException.
        files.updateOne(Filters.eq("_id", new ObjectId(fileId)), Updates.combine(metadata.entrySet().stream()
                .map(e -> Updates.set("metadata." + e.getKey(), e.getValue()))
                .collect(Collectors.toList())));
    }

    @Override
    public InputStream read(String fileId) throws FileOperationException {
        try {
            return bucket.openDownloadStream(new ObjectId(fileId));
        } catch (MongoException | IllegalArgumentException e) {
            throw new FileOperationException(f("Cannot read file [%s]", fileId), e);
        }
    }

    @Override
    public void delete(String fileId) throws FileOperationException {
        try {
            bucket.delete(new ObjectId(fileId));
        } catch (MongoException | IllegalArgumentException e) {
            throw new FileOperationException(f("Cannot delete file [%s]", fileId), e);
        }
    }
}
