/*
 * Holds the license server's numeric error code and message, copied from a response code value or
 * set through the Lombok-generated setters.
 */
package com.lanveto.knowledgeworks.licensing.model.response;

import com.lanveto.knowledgeworks.licensing.model.enums.HwuResponseCode;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class LicenseErrorDetails {

  private int licenseServerErrorCode;
  private String licenseServerMessage;

  /**
   * A null argument throws NullPointerException.
   */
  public LicenseErrorDetails(HwuResponseCode responseCode) {
    this.licenseServerErrorCode = responseCode.licenseServerErrorCode;
    this.licenseServerMessage = responseCode.licenseServerDescription;
  }
}
