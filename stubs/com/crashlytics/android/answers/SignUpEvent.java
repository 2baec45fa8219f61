// Stands in for Crashlytics Answers' SignUpEvent (not served by any registry; an analytics service).
package com.crashlytics.android.answers;

public class SignUpEvent {
}
