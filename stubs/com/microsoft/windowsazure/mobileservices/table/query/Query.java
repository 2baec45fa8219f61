/*
 * Stand-in for the Azure Mobile Services client's query interface, which no registry serves:
 * field-equality conditions joined by and().
 */
package com.microsoft.windowsazure.mobileservices.table.query;

/**
 * A query built as field(name).eq(value), conditions joined by and().
 */
public interface Query {

    Query field(String name);

    Query eq(Object value);

    Query and();
}
