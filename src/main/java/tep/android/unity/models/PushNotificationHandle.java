package tep.android.unity.models;

import com.google.gson.annotations.SerializedName;

/**
 * Registration handle of a device for push notifications, tied to the user it belongs to.
 */
public class PushNotificationHandle implements IEntity {

    /**
     * No setter or constructor fills the id; it is only set when the object is read from JSON
     * through Gson.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("handle")
    private String mHandle;

    @SerializedName("userid")
    private String mUserId;

    public PushNotificationHandle() {}

    public PushNotificationHandle(String handle, String userId) {
        mHandle = handle;
        mUserId = userId;
    }

    public String getId() {
        return mId;
    }

    public String getHandle() {
        return mHandle;
    }

    public String getUserId() {
        return mUserId;
    }
}
