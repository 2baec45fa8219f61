// Stands in for Crashlytics Answers' LoginEvent (not served by any registry; an analytics service).
package com.crashlytics.android.answers;

public class LoginEvent {
}
