/*
 * Holds one user-to-shop-item record whose four string fields Gson maps to and from the JSON keys
 * id, shopitemid, userid and __version. Every field has a plain getter and setter, with no checks.
 */
package tep.android.unity.models;

import com.google.gson.annotations.SerializedName;

public class UserShopItem implements IEntity {

    @SerializedName("id")
    private String mID;

    @SerializedName("shopitemid")
    private String mShopItemID;

    @SerializedName("userid")
    private String mUserID;

    @SerializedName("__version")
    private String mVersion;

    /**
     * Leaves all four fields null until setters or Gson deserialization fill them.
     */
    public UserShopItem() {

    }

    public UserShopItem(String mID, String mShopItemID, String mUserID, String mVersion) {
        this.mID = mID;
        this.mShopItemID = mShopItemID;
        this.mUserID = mUserID;
        this.mVersion = mVersion;
    }

    public String getID() {
        return mID;
    }
    public void setID(String mID) {
        this.mID = mID;
    }

    public String getShopItemID() {
        return mShopItemID;
    }
    public void setShopItemID(String mShopItemID) {
        this.mShopItemID = mShopItemID;
    }

    public String getUserID() {
        return mUserID;
    }
    public void setUserID(String mUserID) {
        this.mUserID = mUserID;
    }

    public String getVersion() {
        return mVersion;
    }
    public void setVersion(String mVersion) { this.mVersion = mVersion; }


}
