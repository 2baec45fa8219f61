// Stands in for Play services' Google+ Person (6.x API, not served by any registry; no sign-in service here).
package com.google.android.gms.plus.model.people;

/**
 * A Google+ profile: its id and name.
 */
public class Person {
    private final String mId;
    private final Name mName;

    public Person(String id, String givenName, String familyName) {
        mId = id;
        mName = new Name(givenName, familyName);
    }

    public String getId() {
        return mId;
    }

    public Name getName() {
        return mName;
    }

    public static class Name {
        private final String mGivenName;
        private final String mFamilyName;

        public Name(String givenName, String familyName) {
            mGivenName = givenName;
            mFamilyName = familyName;
        }

        public String getGivenName() {
            return mGivenName;
        }

        public String getFamilyName() {
            return mFamilyName;
        }
    }
}
