// Stands in for Crashlytics Answers' InviteEvent (not served by any registry; an analytics service).
package com.crashlytics.android.answers;

public class InviteEvent {
}
