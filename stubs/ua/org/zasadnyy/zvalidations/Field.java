// Stands in for z-validations' Field (ua.org.zasadnyy.zvalidations), a form validation library no registry serves.
package ua.org.zasadnyy.zvalidations;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import ua.org.zasadnyy.zvalidations.validations.Validation;

/**
 * An EditText with the validations its text must pass, in the order they were added.
 */
public class Field {

    private final EditText mView;
    private final List<Validation> mValidations = new ArrayList<>();

    private Field(EditText view) {
        mView = view;
    }

    public static Field using(EditText view) {
        return new Field(view);
    }

    public Field validate(Validation validation) {
        mValidations.add(validation);
        return this;
    }

    /**
     * Runs the validations; the first failing one sets its message as the EditText's error.
     * When all pass, the error is cleared.
     */
    public boolean isValid() {
        final String text = mView.getText().toString();
        for (Validation validation : mValidations) {
            if (!validation.isValid(text)) {
                mView.setError(validation.getErrorMessage());
                return false;
            }
        }
        mView.setError(null);
        return true;
    }
}
