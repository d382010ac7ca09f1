/*
 * Maps any letter case of "success" to SUCCESS and every other string to FAILURE; a null input
 * throws NullPointerException.
 */
package com.lanveto.knowledgeworks.licensing.model.enums;

public enum ResponseStatus {

    SUCCESS, FAILURE;

    public static ResponseStatus ofString(String responseStatusString) {
        if (responseStatusString.equalsIgnoreCase(SUCCESS.name()))
            return SUCCESS;

        return FAILURE;
    }
}
