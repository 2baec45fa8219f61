/*
 * Stand-in for the Azure Mobile Services client's SimpleSyncHandler, which no registry serves.
 */
package com.microsoft.windowsazure.mobileservices.table.sync.synchandler;

/**
 * The default sync handler: does nothing of its own.
 */
public class SimpleSyncHandler implements MobileServiceSyncHandler {
}
