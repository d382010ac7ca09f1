/*
 * License error categories shown to users, each with the fixed type LICENSE, a code equal to the
 * constant's own name, and a display message.
 */
package com.lanveto.knowledgeworks.licensing.model.enums;

public enum LicenseErrorCode {
    LICENSE_EXPIRED("The license has expired. Please contact your sales representative"),
    NOT_ENOUGH_LICENSES("The maximum number of licensed users has been reached."
            + " Please try again later, or purchase more licensing units"),
    LICENSE_SERVER_NETWORK_ERROR("Unable to connect to license server"),
    REFRESH_TOKEN_ERROR("Unable to refresh token"),
    UNKNOWN_ERROR("Unknown error occurred"),
    ;

    private final String type;
    private final String code;
    private final String message;

    LicenseErrorCode(String message) {
        this.type = "LICENSE";
        // For example, NOT_ENOUGH_LICENSES reports the code string NOT_ENOUGH_LICENSES.
        this.code = name();
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
