/*
 * Checked exception carrying only a message string, passed straight to Exception.
 */
package com.nordemex.multichoicesample;

public class MultiChoiceAdapterNotFoundException extends Exception {
    public MultiChoiceAdapterNotFoundException(String message) {
        super(message);
    }
}
