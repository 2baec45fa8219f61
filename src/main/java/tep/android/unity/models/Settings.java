/*
 * Holds one user's app settings as a Gson-mapped, Java-serializable record: units, audio, music
 * and voice-coach flags, a preferred exercise type, timezone, background name and weight unit.
 * There is no validation, so any int, float or string is accepted as given.
 */
package tep.android.unity.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Settings implements IEntity, Serializable {

    public Settings(){}

    /**
     * Assigns fields directly and covers only id, user id, audio, km flag, preferred type and
     * version. Voice coach and music stay false, timezone stays 0.0f, and background name and
     * weight unit stay null.
     */
    public Settings(String ID, String userId, boolean audioOn, boolean isKm, int preferredExerciseType, String version){
        mID = ID;
        mUserId = userId;
        mIsAudioOn = audioOn;
        mIsKm = isKm;
        mPreferredExerciseType = preferredExerciseType;
        mVersion = version;
    }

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

    @SerializedName("isaudioon")
    private boolean mIsAudioOn;

    public boolean isAudioOn() {
        return mIsAudioOn;
    }

    public void setAudioOn(boolean audioOn) {
        this.mIsAudioOn = audioOn;
    }

    @SerializedName("iskm")
    private boolean mIsKm;

    public boolean isKm() {
        return mIsKm;
    }

    public void setKm(boolean km) {
        mIsKm = km;
    }

    /**
     * Stored as a bare int code with no range check.
     */
    @SerializedName("preferredexercisetype")
    private int mPreferredExerciseType;

    public int getPreferredExerciseType() {
        return mPreferredExerciseType;
    }

    public void setPreferredExerciseType(int preferredExerciseType) {
        this.mPreferredExerciseType = preferredExerciseType;
    }

    @SerializedName("__version")
    private String mVersion;

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    @SerializedName("isvoicecoachon")
    private boolean mIsVoiceCoachOn;

    /**
     * Reads the "isvoicecoachon" column.
     */
    public boolean isVoiceCoachOn() {
        return mIsVoiceCoachOn;
    }

    /**
     * Writes only mIsVoiceCoachOn. Despite its parameter name it leaves mIsAudioOn untouched, so
     * the two flags are set independently.
     */
    public void setIsVoiceCoachOn(boolean mIsAudioCoachOn) {
        this.mIsVoiceCoachOn = mIsAudioCoachOn;
    }

    /**
     * Stored as a float, so a value such as 5.5 is kept, not rounded. Nothing here converts or
     * limits it.
     */
    @SerializedName("timezone")
    private float mTimezone;

    public float getTimezone() {
        return mTimezone;
    }

    public void setTimezone(float mTimezone) {
        this.mTimezone = mTimezone;
    }

    @SerializedName("backgrounddefinitionname")
    private String mBackgroundName;

    public String getBackgroundName() {
        return mBackgroundName;
    }

    public void setBackgroundName(String mBackgroundName) {
        this.mBackgroundName = mBackgroundName;
    }

    /**
     * Free text, with no allowed set of values here.
     */
    @SerializedName("weightunit")
    private String mWeightUnit;

    public String getWeightUnit() {
        return mWeightUnit;
    }

    public void setWeightUnit(String mWeightUnit) {
        this.mWeightUnit = mWeightUnit;
    }
    @SerializedName("ismusicon")
    private boolean mIsMusicOn;

    public boolean isMusicOn() {
        return mIsMusicOn;
    }

    public void setMusicOn(boolean mIsMusicOn) {
        this.mIsMusicOn = mIsMusicOn;
    }

}
