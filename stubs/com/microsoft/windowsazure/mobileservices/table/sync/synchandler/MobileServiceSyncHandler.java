/*
 * Stand-in for the Azure Mobile Services client's MobileServiceSyncHandler, which no registry serves.
 */
package com.microsoft.windowsazure.mobileservices.table.sync.synchandler;

/**
 * Hook for push events (none are used here).
 */
public interface MobileServiceSyncHandler {
}
