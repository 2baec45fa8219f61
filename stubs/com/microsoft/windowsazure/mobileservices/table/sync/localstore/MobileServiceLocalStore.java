/*
 * Stand-in for the Azure Mobile Services client's MobileServiceLocalStore, which no registry serves.
 */
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

/**
 * A store for the offline tables.
 */
public interface MobileServiceLocalStore {
}
