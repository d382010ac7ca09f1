/*
 * Builds a license error from a response code: the server's code and text go into the details,
 * while type, code and message come from its license error code.
 */
package com.lanveto.knowledgeworks.licensing.model.response;

import com.lanveto.knowledgeworks.licensing.model.enums.HwuResponseCode;
import com.lanveto.knowledgeworks.licensing.model.enums.LicenseErrorCode;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Optional;

@Data
@NoArgsConstructor
public class LicenseErrorResponse extends com.lanveto.knowledgeworks.core.domain.error.Error {

  public LicenseErrorResponse(HwuResponseCode code) {
    this.setDetails(new LicenseErrorDetails(code));
    // When the response code has no license error code, UNKNOWN_ERROR is used instead.
    LicenseErrorCode licenseErrorCode =
        Optional.ofNullable(code.licenseErrorCode).orElse(LicenseErrorCode.UNKNOWN_ERROR);
    this.setType(licenseErrorCode.getType());
    this.setCode(licenseErrorCode.getCode());
    this.setMessage(licenseErrorCode.getMessage());
  }
}
