/*
 * Stand-in for the Azure Mobile Services client's remote table, which no registry serves:
 * HTTP + JSON to appUrl + "tables/" + entity class simple name (update is PUT).
 */
package com.microsoft.windowsazure.mobileservices.table;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.Query;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import static com.microsoft.windowsazure.mobileservices.MobileServiceClient.GSON;

/**
 * A table on the backend; every call blocks and returns a completed future.
 */
public class MobileServiceTable<E> {

    private final MobileServiceClient mClient;
    private final Class<E> mClazz;
    private final String mName;

    public MobileServiceTable(MobileServiceClient client, Class<E> clazz) {
        mClient = client;
        mClazz = clazz;
        mName = clazz.getSimpleName();
    }

    public ExecutableQuery<E> where() {
        return new ExecutableQuery<>(this);
    }

    /** Returns the row the server stored (with its id). */
    public Future<E> insert(E item) {
        return MobileServiceClient.future(() -> GSON.fromJson(call("POST", "tables/" + mName, GSON.toJsonTree(item)), mClazz));
    }

    public Future<E> update(E item) {
        return MobileServiceClient.future(() -> {
            JsonObject json = GSON.toJsonTree(item).getAsJsonObject();
            return GSON.fromJson(call("PUT", MobileServiceClient.itemPath(mName, json.get("id").getAsString()), json), mClazz);
        });
    }

    public Future<Void> delete(E item) {
        return MobileServiceClient.future(() -> {
            call("DELETE", MobileServiceClient.itemPath(mName, GSON.toJsonTree(item).getAsJsonObject().get("id").getAsString()), null);
            return null;
        });
    }

    /** The rows whose fields equal the query's values; a null query gives all rows. */
    public Future<MobileServiceList<E>> execute(Query query) {
        return MobileServiceClient.future(() -> {
            StringBuilder path = new StringBuilder("tables/").append(mName);
            if (query != null) {
                char separator = '?';
                for (Map.Entry<String, Object> condition : ((ExecutableQuery<?>) query).getConditions()) {
                    path.append(separator).append(MobileServiceClient.encode(condition.getKey())).append('=')
                            .append(MobileServiceClient.encode(String.valueOf(condition.getValue())));
                    separator = '&';
                }
            }
            List<E> rows = new ArrayList<>();
            for (JsonElement row : call("GET", path.toString(), null).getAsJsonArray()) {
                rows.add(GSON.fromJson(row, mClazz));
            }
            // No inline count is asked for, so the total count is -1, as the service reports it.
            return new MobileServiceList<>(rows, -1);
        });
    }

    private JsonElement call(String method, String path, JsonElement body) throws IOException {
        JsonElement[] reply = new JsonElement[1];
        int code = mClient.send(method, path, body, reply);
        if (code >= 300) {
            throw new IOException(method + " " + path + ": HTTP " + code);
        }
        return reply[0];
    }
}
