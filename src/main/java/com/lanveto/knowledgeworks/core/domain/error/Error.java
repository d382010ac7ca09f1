/*
 * Generic error payload of type, code, message and free-form details, with Lombok-generated
 * accessors.
 */
package com.lanveto.knowledgeworks.core.domain.error;

import lombok.Data;

@Data
public class Error {

  private String type;
  private String code;
  private String message;
  private Object details;
}
