/*
 * Stand-in for the Azure Mobile Services client's sync context, which no registry serves: keeps the
 * local store and an operation queue ("__operations") in the same SQLite database, and pushes it.
 */
package com.microsoft.windowsazure.mobileservices.table.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushFailedException;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * The client's offline state: the local store and the queue of local changes not yet sent.
 */
public class MobileServiceSyncContext {

    private static final String OPERATIONS = "__operations";

    private final MobileServiceClient mClient;
    private SQLiteLocalStore mStore;

    public MobileServiceSyncContext(MobileServiceClient client) {
        mClient = client;
    }

    public synchronized Future<Void> initialize(MobileServiceLocalStore store, MobileServiceSyncHandler handler) {
        return MobileServiceClient.future(() -> {
            // The handler is ignored and push never calls it. The Azure client hands each
            // operation to the handler's executeTableOperation and reports the finished push to
            // onPushComplete.
            SQLiteLocalStore sqliteStore = (SQLiteLocalStore) store;
            sqliteStore.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + OPERATIONS
                    + " (seq INTEGER PRIMARY KEY AUTOINCREMENT, tablename TEXT, itemid TEXT, kind TEXT)");
            mStore = sqliteStore;
            return null;
        });
    }

    public synchronized boolean isInitialized() {
        return mStore != null;
    }

    /** Sends every queued operation, oldest first. */
    public Future<Void> push() {
        return run(() -> {
            pushNow();
            return null;
        });
    }

    /** Runs sync work under this context's lock; fails with IllegalStateException before initialize(). */
    synchronized <T> Future<T> run(Callable<T> work) {
        if (mStore == null) {
            return MobileServiceClient.future(() -> {
                throw new IllegalStateException("The sync context is not initialized");
            });
        }
        return MobileServiceClient.future(work);
    }

    SQLiteDatabase db() {
        return mStore.getWritableDatabase();
    }

    void queue(String table, String itemId, String kind) {
        ContentValues values = new ContentValues();
        values.put("tablename", table);
        values.put("itemid", itemId);
        values.put("kind", kind);
        db().insertOrThrow(OPERATIONS, null, values);
    }

    /** The defined columns of the JSON row; booleans as 1/0, other values as text (SQLite converts by column type). */
    ContentValues toValues(String table, JsonObject json) {
        ContentValues values = new ContentValues();
        for (String column : mStore.getColumns(table).keySet()) {
            JsonElement value = json.get(column);
            if (value == null || value.isJsonNull()) {
                values.putNull(column);
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                values.put(column, value.getAsBoolean() ? 1 : 0);
            } else {
                values.put(column, value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return values;
    }

    /** The cursor's current row as JSON; Boolean columns turn back into booleans. */
    JsonObject toJson(String table, Cursor cursor) {
        Map<String, ColumnDataType> columns = mStore.getColumns(table);
        JsonObject json = new JsonObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    json.add(column, columns.get(column) == ColumnDataType.Boolean
                            ? new JsonPrimitive(cursor.getLong(i) != 0) : new JsonPrimitive(cursor.getLong(i)));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    json.addProperty(column, cursor.getDouble(i));
                    break;
                default:
                    json.addProperty(column, cursor.getString(i));
            }
        }
        return json;
    }

    /** Runs SELECT * on the table with the given WHERE clause and parameters. */
    List<JsonObject> select(String table, String where, String[] args) {
        List<JsonObject> rows = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT * FROM \"" + table + "\"" + where, args)) {
            while (cursor.moveToNext()) {
                rows.add(toJson(table, cursor));
            }
        }
        return rows;
    }

    /**
     * Sends the queued operations in order: insert POSTs the current local row (PUT when the
     * backend already has the id), update PUTs it (POST when the backend has none), delete DELETEs
     * (a missing row is fine). Each operation leaves the queue once sent.
     */
    void pushNow() throws MobileServicePushFailedException {
        List<String[]> operations = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT seq, tablename, itemid, kind FROM " + OPERATIONS + " ORDER BY seq", null)) {
            while (cursor.moveToNext()) {
                operations.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)});
            }
        }
        try {
            for (String[] operation : operations) {
                String table = operation[1];
                String itemPath = MobileServiceClient.itemPath(table, operation[2]);
                int code = 200;
                if ("delete".equals(operation[3])) {
                    code = send("DELETE", itemPath, null);
                    code = code == 404 ? 204 : code;
                } else {
                    List<JsonObject> rows = select(table, " WHERE \"id\" = ?", new String[]{operation[2]});
                    if (!rows.isEmpty() && "insert".equals(operation[3])) {
                        code = send("POST", "tables/" + table, rows.get(0));
                        code = code == 409 ? send("PUT", itemPath, rows.get(0)) : code;
                    } else if (!rows.isEmpty()) {
                        code = send("PUT", itemPath, rows.get(0));
                        code = code == 404 ? send("POST", "tables/" + table, rows.get(0)) : code;
                    }
                }
                if (code >= 300) {
                    throw new IOException(operation[3] + " " + itemPath + ": HTTP " + code);
                }
                db().delete(OPERATIONS, "seq = ?", new String[]{operation[0]});
            }
        } catch (IOException | RuntimeException e) {
            throw new MobileServicePushFailedException(e);
        }
    }

    private int send(String method, String path, JsonObject body) throws IOException {
        return mClient.send(method, path, body, new JsonElement[1]);
    }
}
