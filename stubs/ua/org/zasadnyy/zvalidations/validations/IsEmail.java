// Stands in for z-validations' IsEmail (ua.org.zasadnyy.zvalidations), a form validation library no registry serves.
package ua.org.zasadnyy.zvalidations.validations;

import android.content.Context;
import android.util.Patterns;

/**
 * The text must be an email address.
 */
public class IsEmail implements Validation {

    /**
     * The context is not needed by this stand-in: the message is fixed.
     */
    public static IsEmail build(Context context) {
        return new IsEmail();
    }

    @Override
    public boolean isValid(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    @Override
    public String getErrorMessage() {
        return "Invalid email address";
    }
}
