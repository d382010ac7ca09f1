/*
 * Table of numeric license server result codes. Each entry has a description, and a few also carry
 * the LicenseErrorCode category used for reporting to users. ofCode looks up an entry by its
 * numeric code, and ofLicenseErrorCode gathers every entry that shares a category. Codes run from
 * 0 to 58 in order apart from 31, followed by 101 and 102.
 */
package com.lanveto.knowledgeworks.licensing.model.enums;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

public enum HwuResponseCode {
    /**
     * This and most other entries use the two-argument constructor, so their licenseErrorCode is
     * null.
     */
    LMX_SUCCESS( 0, "Operation successful"),
    LMX_UNKNOWN_ERROR( 1, LicenseErrorCode.UNKNOWN_ERROR, "Unknown error occurred"),
    LMX_INVALID_PARAMETER( 2,"Invalid input parameter"),
    /**
     * Shares LICENSE_SERVER_NETWORK_ERROR with LMX_NO_NETWORK_HOST (15), so a lookup by that
     * category returns both entries.
     */
    LMX_NO_NETWORK( 3, LicenseErrorCode.LICENSE_SERVER_NETWORK_ERROR, "Unable to initialize network subsystem"),
    LMX_BAD_LICFILE( 4, "License file is using unknown/invalid syntax"),
    LMX_NO_MEMORY( 5, "No more available memory"),
    LMX_FILE_READ_ERROR( 6, "Unable to read file"),
    LMX_BAD_DATE( 7, "Invalid date"),
    LMX_BAD_KEY( 8, "Invalid license key"),
    LMX_FEATURE_NOT_FOUND( 9, "Feature not found"),
    LMX_BAD_HOSTID( 10,"Hostid does not match license"),
    LMX_TOO_EARLY_DATE( 11, "Software activation date is not yet reached"),
    LMX_TOO_LATE_DATE( 12, LicenseErrorCode.LICENSE_EXPIRED, "Software expired"),
    LMX_BAD_VERSION( 13, "Software version does not match license"),
    LMX_NETWORK_ERROR( 14, "Unexpected network-related error occurred"),
    LMX_NO_NETWORK_HOST( 15, LicenseErrorCode.LICENSE_SERVER_NETWORK_ERROR, "Unable to use license server"),
    LMX_NETWORK_DENY( 16, "Rejected from license server"),
    LMX_NOT_ENOUGH_LICENSES( 17, LicenseErrorCode.NOT_ENOUGH_LICENSES, "Request for more licenses than available on license server"),
    LMX_BAD_SYSTEMCLOCK( 18, "System clock has been set back"),
    LMX_TS_DENY( 19, "Software not allowed to run on terminal server clients"),
    LMX_VIRTUAL_DENY( 20, "Software not allowed to run on a virtual machine"),
    LMX_BORROW_TOO_LONG( 21, "The specified borrow period is too long"),
    LMX_FILE_SAVE_ERROR( 22, "Unable to save file"),
    LMX_ALREADY_BORROWED( 23, "Feature already borrowed"),
    LMX_BORROW_RETURN_ERROR( 24, "Unable to return borrowed feature"),
    LMX_SERVER_BORROW_ERROR( 25, "License server returned borrow error"),
    LMX_BORROW_NOT_ENABLED( 26, "Borrow functionality not enabled on client side"),
    LMX_NOT_BORROWED( 27, "The feature that was attempted to be returned was not borrowed"),
    LMX_DONGLE_ERROR( 28, "Dongle is not attached or does not function correctly"),
    LMX_SOFTLIMIT( 29, "Request exceeds the number of softlimit licenses available"),
    LMX_BAD_PLATFORM( 30, "Platform not permitted by license"),
    /**
     * No entry has code 31, so ofCode(31) returns an empty Optional.
     */
    LMX_TOKEN_LOOP( 32, "Infinite token loop detected"),
    LMX_BLACKLIST( 33, "Feature is blacklisted"),
    LMX_VENDOR_DENY( 34, "Feature checkout rejected by vendor-defined rules"),
    LMX_NOT_NETWORK_FEATURE( 35, "Unable to use network license as a local license"),
    LMX_BAD_TIMEZONE( 36, "Checkout is not permitted in the client time zone"),
    LMX_SERVER_NOT_IN_USE( 37, "License server is not currently in use"),
    LMX_LICSERVICE_ERROR( 38, "Problem with License Distribution Service"),
    LMX_USER_NOT_ROOT( 39, "User does not have superuser privileges"),
    LMX_NOT_IMPLEMENTED( 40, "Functionality not implemented"),
    LMX_BORROW_LIMIT_EXCEEDED( 41, "License server borrow limited exceeded"),
    LMX_SERVER_FUNC_ERROR( 42, "License server function error"),
    LMX_HEARTBEAT_LOST_LICENSE( 43, "License is lost due to heartbeat failure"),
    LMX_SINGLE_LOCK( 44, "Unable to obtain single lock"),
    LMX_AUTH_ERROR( 45, "Cannot authenticate user on license server"),
    LMX_NETWORK_SEND_ERROR( 46, "Error sending network message"),
    LMX_NETWORK_RECIEVE_ERROR( 47, "Error receiving network message"),
    LMX_QUEUE( 48, "Feature has been queued"),
    LMX_BAD_SECURITY_CONFIG( 49, "LM-X security configuration file mismatch"),
    LMX_FEATURE_HAL_MISMATCH( 50, "Feature has different HAL settings than others"),
    LMX_NOT_LOCAL_FEATURE( 51, "Unable to use network license as local"),
    LMX_FEATURE_NOT_REPLACEABLE( 52, "Unable to replace missing feature"),
    LMX_HOSTID_NOT_AVAILABLE( 53, "HostID is not available on the current machine"),
    LMX_FEATURE_ALREADY_RESERVED( 54, "Feature is already reserved"),
    LMX_FEATURE_ALREADY_CHECKED_OUT( 55, "Feature is already checked out"),
    LMX_RESERVATION_NOT_FOUND( 56, "Reservation not found"),
    LMX_API_NOT_REENTRANT( 57, "An LM-X API function was called from a callback"),
    LMX_LICENSE_UPLOAD_ERROR( 58, "Error with license file upload"),
    /**
     * 101 and 102 sit outside the 0 to 58 range used by the entries above.
     */
    LMX_CHECKIN_NOT_ALLOWED_WITHOUT_CHECK_OUT(101,"Checkout is not allowed if no checkin has been made previously"),
    LMX_REFRESH_TOKEN_ERROR(102, LicenseErrorCode.REFRESH_TOKEN_ERROR, "Error with refreshing token"),
    ;

    /**
     * Scans values() in declaration order and returns the first entry whose numeric code matches.
     * Codes are unique, so at most one can match: ofCode(17) yields LMX_NOT_ENOUGH_LICENSES, and
     * ofCode(-1) yields empty.
     */
    public static Optional<HwuResponseCode> ofCode(int code) {
        return Arrays.stream(HwuResponseCode.values())
                .filter(it -> it.licenseServerErrorCode ==  code)
                .findFirst();
    }

    /**
     * Compares by identity and collects into an unordered Set. NOT_ENOUGH_LICENSES yields one
     * entry and LICENSE_SERVER_NETWORK_ERROR yields two, while null returns every entry declared
     * without a category.
     */
    public static Collection<HwuResponseCode> ofLicenseErrorCode(LicenseErrorCode licenseErrorCode) {
        return Arrays.stream(HwuResponseCode.values())
                .filter(it -> it.licenseErrorCode == licenseErrorCode)
                .collect(Collectors.toSet());
    }

    public final int licenseServerErrorCode;
    public final String licenseServerDescription;
    /**
     * Null for entries declared without a LicenseErrorCode.
     */
    public final LicenseErrorCode licenseErrorCode;

    HwuResponseCode(int licenseServerErrorCode, String licenseServerDescription) {
        // Delegates with a null category so that all three fields are assigned in one constructor.
        this(licenseServerErrorCode, null, licenseServerDescription);
    }

    HwuResponseCode(
            int licenseServerErrorCode,
            LicenseErrorCode licenseErrorCode,
            String licenseServerDescription
    ) {

        this.licenseServerErrorCode = licenseServerErrorCode;
        this.licenseServerDescription = licenseServerDescription;
        this.licenseErrorCode = licenseErrorCode;
    }

    @Override
    public String toString() {
        // For example, LMX_BAD_KEY prints as HwuResponseCode.LMX_BAD_KEY(licenseServerErrorCode=8,
        // licenseServerDescription=Invalid license key, licenseErrorCode=null).
        return "HwuResponseCode." + name() + "(" +
                "licenseServerErrorCode=" + licenseServerErrorCode +
                ", licenseServerDescription=" + licenseServerDescription +
                ", licenseErrorCode=" + licenseErrorCode +
                ")";
    }
}
