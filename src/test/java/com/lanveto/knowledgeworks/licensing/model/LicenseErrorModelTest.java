/*
 * Checks the mapping between LM-X result numbers, the public license error codes and the JSON
 * error answer built from them. The enum lookups work both ways: a number finds at most one LM-X
 * code, and a public code finds every LM-X code grouped under it. The error response is expected
 * to keep the LM-X number and message in its details even when the public code is generic.
 */
package com.lanveto.knowledgeworks.licensing.model;

import com.lanveto.knowledgeworks.licensing.model.enums.HwuResponseCode;
import com.lanveto.knowledgeworks.licensing.model.enums.LicenseErrorCode;
import com.lanveto.knowledgeworks.licensing.model.enums.ResponseStatus;
import com.lanveto.knowledgeworks.licensing.model.response.LicenseErrorDetails;
import com.lanveto.knowledgeworks.licensing.model.response.LicenseErrorResponse;

import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LicenseErrorModelTest {

    @Test
    void errorAnswersAreBuiltFromLmxCodes() {
        // Unmatched numbers give an empty Optional rather than an exception, as 31 shows.
        assertEquals(Optional.of(HwuResponseCode.LMX_NOT_ENOUGH_LICENSES), HwuResponseCode.ofCode(17));
        assertEquals(Optional.empty(), HwuResponseCode.ofCode(31));
        // Two distinct LM-X network failures share one public code, so the reverse lookup returns
        // a set.
        assertEquals(Set.of(HwuResponseCode.LMX_NO_NETWORK, HwuResponseCode.LMX_NO_NETWORK_HOST),
                HwuResponseCode.ofLicenseErrorCode(LicenseErrorCode.LICENSE_SERVER_NETWORK_ERROR));

        // The test expects no public code for a lost heartbeat license, so the response falls back
        // to UNKNOWN_ERROR, while details keep number 43 and its LM-X message.
        LicenseErrorResponse response = new LicenseErrorResponse(HwuResponseCode.LMX_HEARTBEAT_LOST_LICENSE);
        assertEquals("LICENSE", response.getType());
        assertEquals("UNKNOWN_ERROR", response.getCode());
        assertEquals("Unknown error occurred", response.getMessage());
        LicenseErrorDetails details = (LicenseErrorDetails) response.getDetails();
        assertEquals(43, details.getLicenseServerErrorCode());
        assertEquals("License is lost due to heartbeat failure", details.getLicenseServerMessage());

        // The server's word "error" maps to FAILURE, so status parsing is not a plain name match.
        assertEquals(ResponseStatus.SUCCESS, ResponseStatus.ofString("success"));
        assertEquals(ResponseStatus.FAILURE, ResponseStatus.ofString("error"));
    }
}
