/*
 * Stand-in for the Azure Mobile Services client's ExecutableQuery, which no registry serves.
 */
package com.microsoft.windowsazure.mobileservices.table.query;

import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * A query bound to the remote table it came from; keeps its equality conditions in order.
 */
public class ExecutableQuery<E> implements Query {

    private final MobileServiceTable<E> mTable;
    private final List<Map.Entry<String, Object>> mConditions = new ArrayList<>();
    private String mField;

    public ExecutableQuery(MobileServiceTable<E> table) {
        mTable = table;
    }

    @Override
    public ExecutableQuery<E> field(String name) {
        mField = name;
        return this;
    }

    @Override
    public ExecutableQuery<E> eq(Object value) {
        mConditions.add(new AbstractMap.SimpleEntry<>(mField, value));
        return this;
    }

    @Override
    public ExecutableQuery<E> and() {
        return this;
    }

    public Future<MobileServiceList<E>> execute() {
        return mTable.execute(this);
    }

    /** Stand-in internal: the field/value pairs, in the order they were given. */
    public List<Map.Entry<String, Object>> getConditions() {
        return mConditions;
    }
}
