/*
 * Describes one kind of exercise as a Gson-mapped record: a String id, a creation Date, a display
 * name and a wearable type string, each with a plain getter and setter.
 */
package tep.android.unity.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Exercise_types implements IEntity {
    @SerializedName("id")
    private String mID;

    public String getID() {
        return mID;
    }

    public void setID(String mID) {
        this.mID = mID;
    }

    @SerializedName("__createdAt")
    private Date mCreatedAt;

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(Date mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    @SerializedName("name")
    private String mName;

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    @SerializedName("wearable_type")
    private String mWearableType;

    public String getWearableType() {
        return mWearableType;
    }

    public void setWearableType(String mWearableType) {
        this.mWearableType = mWearableType;
    }

    /**
     * Mapped to "__version" like the other models but with no accessor, so only Gson reads or
     * writes it.
     */
    @SerializedName("__version")
    private String mVersion;
}
