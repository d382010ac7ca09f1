/*
 * Request body for licensing calls, read as JSON holding one username.
 */
package com.lanveto.knowledgeworks.licensing.model.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LicenseRequest {

  private String username;
}
