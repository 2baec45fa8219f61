/*
 * Stand-in for the Azure Mobile Services client's SQLiteLocalStore, which no registry serves:
 * one SQLite database (by name) holding the offline tables.
 */
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The local store; defineTable creates a table and remembers its columns.
 */
public class SQLiteLocalStore extends SQLiteOpenHelper implements MobileServiceLocalStore {

    private final Map<String, Map<String, ColumnDataType>> mTables = new HashMap<>();

    public SQLiteLocalStore(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void defineTable(String tableName, Map<String, ColumnDataType> columns) throws MobileServiceLocalStoreException {
        Map<String, ColumnDataType> defined = new HashMap<>(columns);
        defined.put("id", ColumnDataType.String);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName).append("\" (\"id\" TEXT PRIMARY KEY");
        for (Map.Entry<String, ColumnDataType> column : defined.entrySet()) {
            if (!"id".equals(column.getKey())) {
                ColumnDataType type = column.getValue();
                sql.append(", \"").append(column.getKey()).append("\" ").append(type == ColumnDataType.Boolean
                        || type == ColumnDataType.Integer ? "INTEGER" : type == ColumnDataType.Real ? "REAL" : "TEXT");
            }
        }
        try {
            getWritableDatabase().execSQL(sql.append(")").toString());
        } catch (RuntimeException e) {
            throw new MobileServiceLocalStoreException(e);
        }
        mTables.put(tableName, defined);
    }

    /** Stand-in internal: the columns defineTable was given for the table. */
    public synchronized Map<String, ColumnDataType> getColumns(String tableName) {
        Map<String, ColumnDataType> columns = mTables.get(tableName);
        if (columns == null) {
            throw new IllegalStateException("Table " + tableName + " is not defined");
        }
        return columns;
    }
}
