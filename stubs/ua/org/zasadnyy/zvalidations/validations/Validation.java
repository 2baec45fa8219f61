// Stands in for z-validations' Validation (ua.org.zasadnyy.zvalidations), a form validation library no registry serves.
package ua.org.zasadnyy.zvalidations.validations;

/**
 * A rule a field's text must pass, and the message shown when it does not.
 */
public interface Validation {

    boolean isValid(String text);

    String getErrorMessage();
}
