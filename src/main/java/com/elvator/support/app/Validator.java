package com.elvator.support.app;

/**
 * Checks the text typed into an InputDialog.
 */
public interface Validator {
    /**
     * When true, InputDialog adds the multi-line flag to the input type.
     */
    boolean isMultiLine();

    /** -1 for no limit. */
    int getMaxLength();

    String getLimitString();

    /** Null when the text is valid, otherwise the error text to speak. */
    String isValid(String text);
}
