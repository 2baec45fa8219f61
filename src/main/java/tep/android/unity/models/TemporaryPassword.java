package tep.android.unity.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One-time password sent to a user's email for a password reset; it is valid for a few days from
 * its date.
 */
public class TemporaryPassword implements IEntity {

    /**
     * Only filled when the object is read from JSON.
     */
    @SerializedName("id")
    private String mID;

    /**
     * Kept as the decimal string of the number, which is how the DAO queries it.
     */
    @SerializedName("password")
    private String mPassword;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("date")
    private Date mDate;

    public TemporaryPassword() {}

    public TemporaryPassword(int password, String email, Date date) {
        // The number becomes its decimal string, e.g. 48213 gives "48213"; a negative number keeps
        // its minus sign.
        mPassword = Integer.toString(password);
        mEmail = email;
        mDate = date;
    }

    public String getID() {
        return mID;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getEmail() {
        return mEmail;
    }

    public Date getmDate() {
        return mDate;
    }
}
