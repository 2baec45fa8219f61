/*
 * Stand-in for the Azure Mobile Services client's MobileServiceList, which no registry serves.
 */
package com.microsoft.windowsazure.mobileservices;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The rows of one query together with their total count.
 */
public class MobileServiceList<E> extends ArrayList<E> {

    private final int mTotalCount;

    public MobileServiceList(Collection<E> items, int totalCount) {
        super(items);
        mTotalCount = totalCount;
    }

    public int getTotalCount() {
        return mTotalCount;
    }
}
