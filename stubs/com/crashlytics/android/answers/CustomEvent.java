// Stands in for Crashlytics Answers' CustomEvent (not served by any registry; an analytics service).
package com.crashlytics.android.answers;

public class CustomEvent {
    private final String mCustomType;

    public CustomEvent(String customType) {
        mCustomType = customType;
    }

    public String getCustomType() {
        return mCustomType;
    }
}
