/*
 * Stand-in for the Azure Mobile Services client's offline sync table, which no registry serves:
 * rows live in the local SQLite store (table = entity class simple name); changes are queued for push.
 */
package com.microsoft.windowsazure.mobileservices.table.sync;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.Query;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import static com.microsoft.windowsazure.mobileservices.MobileServiceClient.GSON;

/**
 * A table of the local store; every call blocks and returns a completed future.
 */
public class MobileServiceSyncTable<E> {

    private final MobileServiceClient mClient;
    private final Class<E> mClazz;
    private final String mName;

    public MobileServiceSyncTable(MobileServiceClient client, Class<E> clazz) {
        mClient = client;
        mClazz = clazz;
        mName = clazz.getSimpleName();
    }

    /** Stores the item (giving it a UUID id when it has none) and queues an insert. */
    public Future<E> insert(E item) {
        MobileServiceSyncContext context = mClient.getSyncContext();
        return context.run(() -> {
            JsonObject json = GSON.toJsonTree(item).getAsJsonObject();
            if (!json.has("id")) {
                String id = UUID.randomUUID().toString();
                idField().set(item, id);
                json.addProperty("id", id);
            }
            context.db().insertOrThrow(mName, null, context.toValues(mName, json));
            context.queue(mName, json.get("id").getAsString(), "insert");
            return item;
        });
    }

    public Future<Void> update(E item) {
        MobileServiceSyncContext context = mClient.getSyncContext();
        return context.run(() -> {
            JsonObject json = GSON.toJsonTree(item).getAsJsonObject();
            context.db().replaceOrThrow(mName, null, context.toValues(mName, json));
            context.queue(mName, json.get("id").getAsString(), "update");
            return null;
        });
    }

    public Future<Void> delete(E item) {
        MobileServiceSyncContext context = mClient.getSyncContext();
        return context.run(() -> {
            String id = GSON.toJsonTree(item).getAsJsonObject().get("id").getAsString();
            context.db().delete(mName, "\"id\" = ?", new String[]{id});
            context.queue(mName, id, "delete");
            return null;
        });
    }

    /** Local rows matching the query (all rows for a null query). */
    public Future<MobileServiceList<E>> read(Query query) {
        MobileServiceSyncContext context = mClient.getSyncContext();
        return context.run(() -> {
            StringBuilder where = new StringBuilder();
            List<String> args = new ArrayList<>();
            if (query != null) {
                for (Map.Entry<String, Object> condition : ((ExecutableQuery<?>) query).getConditions()) {
                    where.append(where.length() == 0 ? " WHERE \"" : " AND \"").append(condition.getKey()).append("\" = ?");
                    Object value = condition.getValue();
                    args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
                }
            }
            List<E> rows = new ArrayList<>();
            for (JsonObject row : context.select(mName, where.toString(), args.toArray(new String[0]))) {
                rows.add(GSON.fromJson(row, mClazz));
            }
            // No inline count is asked for, so the total count is -1, as the service reports it.
            return new MobileServiceList<>(rows, -1);
        });
    }

    /** Pushes the context's pending operations, then fetches the query's rows and upserts them locally. */
    public Future<Void> pull(Query query) {
        MobileServiceSyncContext context = mClient.getSyncContext();
        return context.run(() -> {
            context.pushNow();
            MobileServiceList<E> rows;
            try {
                rows = mClient.getTable(mClazz).execute(query).get();
            } catch (ExecutionException e) {
                throw (Exception) e.getCause();
            }
            for (E row : rows) {
                context.db().replaceOrThrow(mName, null, context.toValues(mName, GSON.toJsonTree(row).getAsJsonObject()));
            }
            return null;
        });
    }

    private Field idField() {
        for (Class<?> type = mClazz; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                SerializedName name = field.getAnnotation(SerializedName.class);
                if (name != null && "id".equals(name.value())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException(mClazz + " has no field serialized as \"id\"");
    }
}
