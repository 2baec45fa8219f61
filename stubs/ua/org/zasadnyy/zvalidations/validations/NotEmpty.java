// Stands in for z-validations' NotEmpty (ua.org.zasadnyy.zvalidations), a form validation library no registry serves.
package ua.org.zasadnyy.zvalidations.validations;

import android.content.Context;

/**
 * The text must hold something other than blanks.
 */
public class NotEmpty implements Validation {

    /**
     * The context is not needed by this stand-in: the message is fixed.
     */
    public static NotEmpty build(Context context) {
        return new NotEmpty();
    }

    @Override
    public boolean isValid(String text) {
        return text.trim().length() > 0;
    }

    @Override
    public String getErrorMessage() {
        return "This field must not be empty";
    }
}
