/*
 * Stores one sent SMS code with its phone and expiry. The test reads unexpired codes by phone.
 */
package com.template.model.pojo;

import lombok.Data;

import java.util.Date;

@Data
public class SmsCode {

    private String id;
    private String phoneNumber;
    private String code;
    private Date expirationTime;
    private String isVerify;
    private Integer deleted;
}
