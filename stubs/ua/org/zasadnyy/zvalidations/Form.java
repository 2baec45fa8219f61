// Stands in for z-validations' Form (ua.org.zasadnyy.zvalidations), a form validation library no registry serves.
package ua.org.zasadnyy.zvalidations;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of fields checked together.
 */
public class Form {

    private final List<Field> mFields = new ArrayList<>();

    /**
     * The context is not needed by this stand-in: the messages are fixed.
     */
    public Form(Context context) {
    }

    public void addField(Field field) {
        mFields.add(field);
    }

    /**
     * Checks every field (each shows the error of its first failing validation) and tells whether
     * all passed.
     */
    public boolean isValid() {
        boolean valid = true;
        for (Field field : mFields) {
            valid &= field.isValid();
        }
        return valid;
    }
}
