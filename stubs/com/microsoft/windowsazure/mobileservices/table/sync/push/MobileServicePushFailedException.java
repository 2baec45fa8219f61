/*
 * Stand-in for the Azure Mobile Services client's MobileServicePushFailedException, which no registry serves.
 */
package com.microsoft.windowsazure.mobileservices.table.sync.push;

/**
 * Sending the queued local changes to the backend failed.
 */
public class MobileServicePushFailedException extends Exception {

    public MobileServicePushFailedException(Throwable cause) {
        super(cause);
    }
}
