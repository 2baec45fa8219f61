/*
 * Holds one GPS point of an exercise route as a Gson-mapped record, tied to a user and an exercise
 * by string ids. Besides the accessors, it can be written with Java serialization and sorted by
 * its date through compareTo.
 */
package tep.android.unity.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Every field is a primitive, String or Date, and all of these are Serializable, so default Java
 * serialization works without extra code.
 */
public class Route implements IEntity, Serializable, Comparable<Route> {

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

    @SerializedName("exerciseid")
    private String mExerciseId;

    public String getExerciseId() {
        return mExerciseId;
    }

    public void setExerciseId(String exerciseId) {
        this.mExerciseId = exerciseId;
    }

    @SerializedName("latitude")
    private double mLatitude;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    @SerializedName("longitude")
    private double mLongitude;

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    @SerializedName("ispaused")
    private boolean mIsPaused;

    public boolean isPaused() {
        return mIsPaused;
    }

    public void setPaused(boolean paused) {
        this.mIsPaused = paused;
    }

    @SerializedName("__version")
    private String mVersion;

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    @SerializedName("altitude")
    private double mAltitude;

    public double getAltitude() {
        return mAltitude;
    }

    public void setAltitude(double mAltitude) {
        this.mAltitude = mAltitude;
    }

    /**
     * A plain int counter with no increment logic here, so whoever builds the Route sets it.
     */
    @SerializedName("routecounter")
    private int mRouteCounter;

    public int getRouteCounter() {
        return mRouteCounter;
    }

    public void setRouteCounter(int mRouteCounter) {
        this.mRouteCounter = mRouteCounter;
    }

    @SerializedName("date")
    private Date mDate;

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date mDate) {
        this.mDate = mDate;
    }

    @SerializedName("distance")
    private double mDistance;

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double mDistance) {
        this.mDistance = mDistance;
    }

    public Route(){

    }

    /**
     * Leaves altitude, route counter and distance at 0 and the date at null. A Route built only
     * this way compares equal to every other Route until setDate is called.
     */
    public Route(String ID, String exerciseId, double latitude, double longitude, boolean paused, String userId, String version){
        setID(ID);
        setExerciseId(exerciseId);
        setLatitude(latitude);
        setLongitude(longitude);
        setPaused(paused);
        setUserId(userId);
        setVersion(version);
    }

    /**
     * Orders by date ascending. A route dated 10:00 compared with one dated 10:05 gives a negative
     * result, so it sorts first. If either date is null, the two count as equal.
     */
    @Override
    public int compareTo(Route compareRoute) {
        // routes without a date are treated as equal
        if (getDate() == null || compareRoute.getDate() == null)
        {
            return 0;
        }
        return getDate().compareTo(compareRoute.getDate());
    }
}
