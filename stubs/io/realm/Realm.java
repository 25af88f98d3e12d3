// Stand-in for Realm Java (io.realm, not served): a small store kept whole, as JSON (Gson), in one file per named
// Realm under the folder given to init (the app's files folder), so the file can be copied, zipped and reopened.
// Records are the model objects themselves; upserts match on the field marked @PrimaryKey; a commit writes the file.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public final class Realm implements Closeable {

    private static final Gson GSON = new Gson();
    /** The stores of the Realm files open now, by path; each is shared by all instances open on its file. */
    private static final Map<String, Store> OPEN = new HashMap<>();
    private static File defaultDirectory;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final Store store;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    /**
     * Only records the files folder; the real init also loads Realm's native library and keeps the
     * context.
     */
    public static synchronized void init(Context context) {
        defaultDirectory = context.getFilesDir();
    }

    static synchronized File defaultDirectory() {
        if (defaultDirectory == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return defaultDirectory;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = Objects.requireNonNull(configuration, "A non-null RealmConfiguration must be provided");
    }

    /**
     * Instances on a file share one store across all threads and no schema check or migration
     * runs, unlike real Realm, which confines each instance to its thread.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (OPEN) {
            Store store = OPEN.get(configuration.getPath());
            if (store == null) {
                store = new Store(new File(configuration.getPath()));
                store.load();
                OPEN.put(configuration.getPath(), store);
            }
            store.openCount++;
            return new Realm(configuration, store);
        }
    }

    /** Rewrites the file of a Realm that no instance has open; false while one is open. */
    public static boolean compactRealm(RealmConfiguration configuration) {
        synchronized (OPEN) {
            if (OPEN.containsKey(configuration.getPath())) {
                return false;
            }
            File file = new File(configuration.getPath());
            if (file.exists()) {
                Store store = new Store(file);
                store.load();
                store.save();
            }
            return true;
        }
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    <E> List<E> records(Class<E> clazz) {
        checkOpen();
        synchronized (store) {
            // A snapshot copy: unlike Realm's live results, records added or removed later do not
            // appear in it.
            return new ArrayList<>(store.table(clazz));
        }
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.getPath());
        }
        store.writeLock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            synchronized (store) {
                store.save();
            }
        } finally {
            endTransaction();
        }
    }

    /** Drops the changes made since beginTransaction by reading the file back. */
    public void cancelTransaction() {
        checkInTransaction();
        try {
            synchronized (store) {
                store.load();
            }
        } finally {
            endTransaction();
        }
    }

    private void endTransaction() {
        inTransaction = false;
        store.writeLock.unlock();
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        synchronized (store) {
            store.table(clazz).clear();
        }
    }

    /**
     * Stores a copy of the object (which may come from another Realm), replacing the record with the same
     * primary key, and returns the stored copy.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        Class<E> clazz = (Class<E>) object.getClass();
        Field primaryKey = primaryKey(clazz);
        if (primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
        E copy = GSON.fromJson(GSON.toJsonTree(object), clazz);
        Object key = read(primaryKey, copy);
        synchronized (store) {
            List<E> table = store.table(clazz);
            for (int i = 0; i < table.size(); i++) {
                if (Objects.equals(key, read(primaryKey, table.get(i)))) {
                    table.set(i, copy);
                    return copy;
                }
            }
            table.add(copy);
        }
        // Real Realm returns a managed proxy here; this is a plain object, the same instance the
        // table holds, so later edits to it can reach the file at a later commit of this store.
        return copy;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
        synchronized (OPEN) {
            if (--store.openCount == 0) {
                OPEN.remove(configuration.getPath());
            }
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Object read(Field field, Object record) {
        try {
            return field.get(record);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The content of one Realm file: a JSON object with one array of records per class (simple name). */
    private static final class Store {
        final File file;
        final ReentrantLock writeLock = new ReentrantLock();
        int openCount;
        /** The tables as last read or written. */
        JsonObject saved;
        /** The tables read into objects so far. */
        final Map<String, List<Object>> tables = new HashMap<>();

        Store(File file) {
            this.file = file;
        }

        void load() {
            tables.clear();
            try {
                String json = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
                saved = json.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Cannot read the Realm file " + file, e);
            }
        }

        void save() {
            for (Map.Entry<String, List<Object>> table : tables.entrySet()) {
                saved.add(table.getKey(), GSON.toJsonTree(table.getValue()));
            }
            try {
                Files.write(file.toPath(), GSON.toJson(saved).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write the Realm file " + file, e);
            }
        }

        @SuppressWarnings("unchecked")
        <E> List<E> table(Class<E> clazz) {
            List<Object> table = tables.get(clazz.getSimpleName());
            if (table == null) {
                table = new ArrayList<>();
                JsonArray records = saved.getAsJsonArray(clazz.getSimpleName());
                if (records != null) {
                    for (JsonElement record : records) {
                        table.add(GSON.fromJson(record, clazz));
                    }
                }
                tables.put(clazz.getSimpleName(), table);
            }
            return (List<E>) table;
        }
    }
}
