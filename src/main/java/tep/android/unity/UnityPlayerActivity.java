/*
 * Subclasses UnityPlayerNativeActivity without adding any members, so it behaves exactly like its
 * parent.
 */
package tep.android.unity;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{
}
