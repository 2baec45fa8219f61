/*
 * Stand-in for the Azure Mobile Services client's MobileServiceLocalStoreException, which no registry serves.
 */
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

/**
 * A local store operation failed.
 */
public class MobileServiceLocalStoreException extends Exception {

    public MobileServiceLocalStoreException(Throwable cause) {
        super(cause);
    }
}
