// Stands in for Crashlytics Answers' ShareEvent (not served by any registry; an analytics service).
package com.crashlytics.android.answers;

public class ShareEvent {
}
