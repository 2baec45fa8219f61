/*
 * Stand-in for the Azure Mobile Services client's ColumnDataType, which no registry serves.
 */
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

/**
 * Type of a local store column.
 */
public enum ColumnDataType {
    Boolean, Real, Integer, String, Date, DateTimeOffset, Other
}
