// Stands in for Play services' Google+ API (6.x, not served by any registry; no sign-in service here).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Answers with the account a test or a run has set through setSignedInPerson; none by default.
 */
public final class Plus {
    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private static Person sPerson;
    private static String sAccountName;

    /** Sets who later connections sign in as; a null person signs out. */
    public static synchronized void setSignedInPerson(Person person, String accountName) {
        sPerson = person;
        sAccountName = accountName;
    }

    public static synchronized Person getSignedInPerson() {
        return sPerson;
    }

    private static synchronized String getSignedInAccountName() {
        return sAccountName;
    }

    public static final class People {
        /** The signed-in person, or null while the client is not connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? getSignedInPerson() : null;
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? getSignedInAccountName() : null;
        }
    }
}
