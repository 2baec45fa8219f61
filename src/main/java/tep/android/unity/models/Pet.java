/*
 * Holds one virtual pet's state as a Gson-mapped record with plain accessors. Health, level and xp
 * are stored as floats but set through int parameters, so code can only put whole numbers in. Gson
 * writes fields directly, so it keeps any fraction present in the JSON.
 */
package tep.android.unity.models;

import com.google.gson.annotations.SerializedName;

public class Pet implements IEntity {

    @SerializedName("id")
    private String mID;

    public String getID() {
        return mID;
    }

    public void setID(String ID) {
        mID = ID;
    }

    @SerializedName("petname")
    private String mPetName;

    public String getPetName() {
        return mPetName;
    }

    public void setPetName(String petName) {
        this.mPetName = petName;
    }

    public Pet(){}
    /**
     * Sets every mapped field through its setter, so the int-to-float widening applies here as
     * well.
     */
    public Pet(String ID, String petName, String userId, int health, boolean isSick, int level, int xp, boolean thirsty, String version){
        setID(ID);
        setPetName(petName);
        setUserId(userId);
        setHealth(health);
        setSick(isSick);
        setLevel(level);
        setXp(xp);
        setThirsty(thirsty);
        setVersion(version);
    }

    /**
     * Builds a starter pet with health 90, level 1 and xp 0, neither sick nor thirsty. Id, user id
     * and version stay null until set, and getHealth() returns 90.0f right away.
     */
    public Pet(String petName){
        this.setPetName(petName);
        this.setHealth(90);
        this.setLevel(1);
        this.setSick(false);
        this.setThirsty(false);
        this.setXp(0);
    }


    @SerializedName("userid")
    private String mUserId;

    public String getUserId(){return  mUserId;}

    public void setUserId(String userId){this.mUserId = userId;}

    @SerializedName("health")
    private float mHealth;

    public float getHealth() {
        return mHealth;
    }

    public void setHealth(int health) {
        this.mHealth = health;
    }

    @SerializedName("issick")
    private boolean mIsSick;

    public boolean isSick() {
        return mIsSick;
    }

    public void setSick(boolean isSick) {
        this.mIsSick = isSick;
    }

    @SerializedName("level")
    private float mLevel;

    public float getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    @SerializedName("xp")
    private float mXp;

    public float getXp() {
        return mXp;
    }

    public void setXp(int xp) {
        this.mXp = xp;
    }

    @SerializedName("thirsty")
    private boolean mThirsty;

    public boolean isThirsty() {
        return mThirsty;
    }

    public void setThirsty(boolean thirsty){
        this.mThirsty = thirsty;
    }

    /**
     * The version is carried as an opaque string and is never changed by this class.
     */
    @SerializedName("__version")
    private String mVersion;

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }
}
