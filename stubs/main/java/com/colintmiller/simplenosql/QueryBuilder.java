// Stand-in for the SimpleNoSQL library (com.colintmiller.simplenosql), written for this app: only the calls the app makes.
package com.colintmiller.simplenosql;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {

    private static final String TAG = "SimpleNoSQL";
    private static final String SUFFIX = ".json";
    private static final Object LOCK = new Object();

    // Data is stored field by field, so a getter with another name than its field adds no second key.
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);

    private final Context context;
    private final Class<T> type;
    private String bucketId;
    private String entityId;

    QueryBuilder(Context context, Class<T> type) {
        this.context = context;
        this.type = type;
    }

    public QueryBuilder<T> bucketId(String bucketId) {
        this.bucketId = bucketId;
        return this;
    }

    public QueryBuilder<T> entityId(String entityId) {
        this.entityId = entityId;
        return this;
    }

    /**
     * Writes before returning, whereas SimpleNoSQL queues saves on its own background threads.
     */
    public void save(NoSQLEntity<T> entity) {
        if (entity == null || entity.bucket == null || entity.id == null) {
            throw new IllegalArgumentException("entity needs a bucket and an id");
        }
        synchronized (LOCK) {
            File dir = bucketDir(entity.bucket);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                Log.e(TAG, "cannot create " + dir);
                return;
            }
            File target = new File(dir, encode(entity.id) + SUFFIX);
            File temp = new File(dir, target.getName() + ".tmp");
            try {
                MAPPER.writeValue(temp, entity.getData());
                if (!temp.renameTo(target) && !(target.delete() && temp.renameTo(target))) {
                    throw new IOException("cannot rename " + temp + " to " + target);
                }
            } catch (IOException e) {
                temp.delete();
                Log.e(TAG, "save failed for " + entity.bucket + "/" + entity.id, e);
            }
        }
    }

    /**
     * Runs on the calling thread, calls the callback before returning, and reads only the one
     * entity named by entityId; SimpleNoSQL performs retrieval on background threads and, without
     * an entity id, returns every entity in the bucket.
     */
    public void retrieve(RetrievalCallback<T> callback) {
        List<NoSQLEntity<T>> results = new ArrayList<>();
        synchronized (LOCK) {
            read(new File(bucketDir(bucketId), encode(entityId) + SUFFIX), entityId, results);
        }
        callback.retrievedResults(results);
    }

    private void read(File file, String id, List<NoSQLEntity<T>> results) {
        if (!file.isFile()) {
            return;
        }
        try {
            NoSQLEntity<T> entity = new NoSQLEntity<>(bucketId, id);
            entity.setData(MAPPER.readValue(file, type));
            results.add(entity);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read " + file, e);
        }
    }

    private File bucketDir(String bucket) {
        return new File(new File(context.getFilesDir(), "simplenosql"), encode(bucket));
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
