/*
 * Holds one recorded exercise session as a plain data object. Gson maps its fields to and from
 * JSON through their @SerializedName keys, so renaming a key changes the wire format while
 * renaming a Java field does not. It has no logic: every getter returns the field as stored and
 * every setter overwrites it. Unset numbers stay 0 and unset objects stay null.
 */
package tep.android.unity.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Exercise implements IEntity {

    @SerializedName("id")
    private String mID;

    public String getID() {
        return mID;
    }

    public void setID(String ID) {
        mID = ID;
    }

    @SerializedName("userid")
    private String mUserId;

    public String getUserId(){return  mUserId;}

    public void setUserId(String userId){this.mUserId = userId;}

    /**
     * Start and stop are separate Dates. Nothing here derives mDuration from them, so the values
     * can disagree unless the caller keeps them in step.
     */
    @SerializedName("startdatetime")
    private Date mStartDateTime;

    public Date getStartDateTime() {
        return mStartDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.mStartDateTime = startDateTime;
    }

    @SerializedName("stopdatetime")
    private Date mStopDateTime;

    public Date getStopDateTime() {
        return mStopDateTime;
    }

    public void setStopDateTime(Date stopDateTime) {
        this.mStopDateTime = stopDateTime;
    }

    @SerializedName("duration")
    private int mDuration;

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    /**
     * Distance, average speed and pace are independent doubles, and none is computed from another
     * here.
     */
    @SerializedName("distance")
    private double mDistance;

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double distance) {
        this.mDistance = distance;
    }

    @SerializedName("calorie")
    private int mCalorie;

    public int getCalorie() {
        return mCalorie;
    }

    public void setCalorie(int calorie) {
        this.mCalorie = calorie;
    }

    @SerializedName("averagespeed")
    private double  mAverageSpeed;

    public double getAverageSpeed() {
        return mAverageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.mAverageSpeed = averageSpeed;
    }

    @SerializedName("pace")
    private double mPace;

    public double getPace() {
        return mPace;
    }

    public void setPace(double pace) {
        this.mPace = pace;
    }

    @SerializedName("isinterval")
    private boolean mIsInterval;

    public boolean isInterval() {
        return mIsInterval;
    }

    public void setInterval(boolean isInterval) {
        this.mIsInterval = isInterval;
    }

    @SerializedName("points")
    private int mPoints;

    public int getPoints() {
        return mPoints;
    }

    public void setPoints(int points) {
        this.mPoints = points;
    }

    /**
     * mType is stored as a bare int, and no check limits it to a set of values.
     */
    @SerializedName("type")
    private int mType;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Read and written by Gson through the field itself, since there are no accessors for it here.
     */
    @SerializedName("__deleted")
    private boolean mDeleted;

    @SerializedName("__version")
    private String mVersion;

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    /**
     * Steps are kept as a double, so a fractional count survives a round trip.
     */
    @SerializedName("steps")
    private double mSteps;

    public double getSteps() {
        return mSteps;
    }

    public void setSteps(double steps) {
        mSteps = steps;
    }

    @SerializedName("version_name")
    private String mVersionName;

    public String getmVersionName() {
        return mVersionName;
    }

    public void setmVersionName(String mVersionName) {
        this.mVersionName = mVersionName;
    }
}
