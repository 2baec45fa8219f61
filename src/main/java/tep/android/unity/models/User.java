/*
 * Holds one account as a Gson-mapped record: login fields, profile data, personal records, linked
 * external account ids, last known position and referral data. Every field has a plain getter and
 * setter and the class has no logic, so each value stays exactly as set or as Gson read it.
 * AzureNotificationHandler looks a user up under the last saved email, adds to getPoints() and
 * writes the result back through setPoints.
 */
package tep.android.unity.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class User implements IEntity {

    public User(){}
    /**
     * Fills nineteen fields in parameter order. osType goes through setmOsType, with the same
     * effect as a direct assignment. Twitter id, email, health graph token, last latitude and
     * longitude, and the three referral fields are not parameters, so they stay null or 0.0 until
     * their setters are called.
     */
    public User(String ID, String password, String salt, String firstName, String lastName, int points, Date birthDate, float weight, int height, String gender, double recordDistance, double recordAvgSpeed, int recordCaloriesBurned, Date lastExerciseFinishedTime, String facebookId, String microsoftId, String googleId, String osType, String version){
        mID = ID;
        mPassword = password;
        mSalt = salt;
        mFirstName = firstName;
        mLastName = lastName;
        mPoints = points;
        mBirthDate = birthDate;
        mWeight = weight;
        mHeight = height;
        mGender = gender;
        mRecordDistance = recordDistance;
        mRecordAvgSpeed = recordAvgSpeed;
        mRecordCalorieBurned = recordCaloriesBurned;
        mLastExerciseFinishedTime = lastExerciseFinishedTime;
        mFacebookId = facebookId;
        mMicrosoftId = microsoftId;
        mGoogleId = googleId;
        mVersion = version;
        setmOsType(osType);
    }

    @SerializedName("id")
    private String mID;

    public String getID() {
        return mID;
    }

    public void setID(String ID) {
        mID = ID;
    }

    /**
     * Password and salt are plain strings serialized under their own keys like any other field.
     * This class neither derives one from the other nor compares them.
     */
    @SerializedName("password")
    private String mPassword;

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    @SerializedName("salt")
    private String mSalt;

    public String getSalt() {
        return mSalt;
    }

    public void setSalt(String salt) {
        this.mSalt = salt;
    }

    @SerializedName("firstname")
    private String mFirstName;

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    @SerializedName("lastname")
    private String mLastName;

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    /**
     * An int total. The notification handler adds 1000 to it, so 250 becomes 1250, and an addition
     * past Integer.MAX_VALUE would wrap to a negative number.
     */
    @SerializedName("points")
    private int mPoints;

    public int getPoints() {
        return mPoints;
    }

    public void setPoints(int points) {
        this.mPoints = points;
    }

    @SerializedName("birthdate")
    private Date mBirthDate;

    public Date getBirthDate() {
        return mBirthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.mBirthDate = birthDate;
    }

    /**
     * Weight is a float and height an int, and no unit is stored with either.
     */
    @SerializedName("weight")
    private float mWeight;

    public float getWeight() {
        return mWeight;
    }

    public void setWeight(float weight) {
        this.mWeight = weight;
    }

    @SerializedName("height")
    private int mHeight;

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    @SerializedName("gender")
    private String mGender;

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }

    /**
     * The three record fields are only stored. Nothing here compares a new exercise against them
     * or raises them.
     */
    @SerializedName("recorddistance")
    private double mRecordDistance;

    public double getRecordDistance() {
        return mRecordDistance;
    }

    public void setRecordDistance(double recordDistance) { this.mRecordDistance = recordDistance; }

    @SerializedName("recordavgspeed")
    private double  mRecordAvgSpeed;

    public double getRecordAvgSpeed() {
        return mRecordAvgSpeed;
    }

    public void setRecordAvgSpeed(double recordAvgSpeed) { this.mRecordAvgSpeed = recordAvgSpeed; }

    /**
     * The JSON key and field say "calorie" while the accessors say "Calories". Gson matches on the
     * key.
     */
    @SerializedName("recordcalorieburned")
    private int mRecordCalorieBurned;

    public int getRecordCaloriesBurned() {
        return mRecordCalorieBurned;
    }

    public void setRecordCaloriesBurned(int recordCaloriesBurned) {
        this.mRecordCalorieBurned = recordCaloriesBurned;
    }

    @SerializedName("lastexercisefinishedtime")
    private Date mLastExerciseFinishedTime;

    public Date getLastExerciseFinishedTime() {
        return mLastExerciseFinishedTime;
    }

    public void setLastExerciseFinishedTime(Date lastExerciseFinishedTime) {
        this.mLastExerciseFinishedTime = lastExerciseFinishedTime;
    }

    @SerializedName("facebookid")
    private String mFacebookId;

    public String getFacebookId() {
        return mFacebookId;
    }

    public void setFacebookId(String facebookId) {
        this.mFacebookId = facebookId;
    }

    @SerializedName("microsoftid")
    private String mMicrosoftId;

    public String getMicrosoftId() {
        return mMicrosoftId;
    }

    public void setMicrosoftId(String microsoftId) {
        this.mMicrosoftId = microsoftId;
    }

    @SerializedName("googleid")
    private String mGoogleId;

    public String getGoogleId() {
        return mGoogleId;
    }

    public void setGoogleId(String googleId) {
        this.mGoogleId = googleId;
    }

    @SerializedName("__version")
    private String mVersion;

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    @SerializedName("twitterid")
    private String mTwitterId;

    public String getTwitterId() {
        return mTwitterId;
    }

    public void setTwitterId(String twitterId) {
        this.mTwitterId = twitterId;
    }

    /**
     * Email is separate from mID. The notification handler treats the last saved email as the id,
     * so lookups there rely on the two holding the same value.
     */
    @SerializedName("email")
    private String mEmail;

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    /**
     * An access token kept as a plain string and serialized under "healthgraphaccestoken" with the
     * rest of the record.
     */
    @SerializedName("healthgraphaccestoken")
    private String mHealthgraphAccesToken;

    public String getHealthgraphAccesToken() {
        return mHealthgraphAccesToken;
    }

    public void setHealthgraphAccesToken(String mHealthgraphAccesToken) {
        this.mHealthgraphAccesToken = mHealthgraphAccesToken;
    }

    @SerializedName("ostype")
    private String mOsType;

    public String getmOsType() {
        return mOsType;
    }

    public void setmOsType(String mOsType) {
        this.mOsType = mOsType;
    }


    /**
     * Unset coordinates default to 0.0, which is also a valid latitude and longitude, so 0.0 alone
     * doesn't show that no position was saved.
     */
    @SerializedName("last_latitude")
    private double mLastLatitude;

    public double getLastLatitude() {
        return mLastLatitude;
    }

    public void setLastLatitude(double latitude) {
        this.mLastLatitude = latitude;
    }

    @SerializedName("last_longitude")
    private double mLastLongitude;

    public double getLastLongitude() {
        return mLastLongitude;
    }

    public void setLastLongitude(double longitude) {
        this.mLastLongitude = longitude;
    }

    /**
     * Referral id, count and link are independent, so setting one does not update the others.
     */
    @SerializedName("referral_id")
    private String mReferralID;

    public String getmReferralID() {
        return mReferralID;
    }

    public void setmReferralID(String mReferralID) {
        this.mReferralID = mReferralID;
    }

    /**
     * Kept as a double and only stored as given. Nothing here increments it.
     */
    @SerializedName("referral_count")
    private double mReferralCount;

    public double getmReferralCount() {
        return mReferralCount;
    }

    public void setmReferralCount(double mReferralCount) {
        this.mReferralCount = mReferralCount;
    }

    @SerializedName("referral_link")
    private String mReferralLink;

    public String getmReferralLink() {
        return mReferralLink;
    }

    public void setmReferralLink(String mReferralLink) {
        this.mReferralLink = mReferralLink;
    }
}
