/*
 * Maps a smart_user row: identity, department and contact data, plus the WeChat openids used to
 * find the user at login.
 */
package com.template.model.pojo;

import lombok.Data;

@Data
public class SmartUser {

    private Integer id;
    private String cardNo;
    private Integer timeGroupId;
    private String name;
    private Integer identityId;
    private String idCard;
    private Integer sexId;
    private Integer departmentId;
    private String headImage;
    private String grade;
    private String college;
    private String speciality;
    private Integer schoolClass;
    private String campus;
    private String dormitoryNumber;
    private String phone;
    private String affiliate;
    private String title;
    private String address;
    private String nation;
    private String ofStudent;
    private String graduate;
    private Integer duties;
    private Integer isPush;
    private Integer isCancel;
    /**
     * openId is matched by the web QR-login callback and set when binding.
     */
    private String openId;
    /**
     * xOpenId holds the mini-program openid, which the test shows being stored after SMS
     * verification.
     */
    private String xOpenId;
    private String gzhOpenId;
    private String xwStudentUid;
    private String bsStudentNo;
    private String xwTeacherCode;
    private String bsStaffCode;
    /**
     * Queries here treat 0 as active.
     */
    private Integer deleted;
}
