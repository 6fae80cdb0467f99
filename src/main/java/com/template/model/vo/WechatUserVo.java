/*
 * Value object for one person: card and attendance time-group data, identity, department and
 * school details, contact data, attendance flags, and account identifiers for several external
 * systems, including WeChat openIds. It holds no logic. Lombok generates its accessors, and
 * instances are serializable.
 */
package com.template.model.vo;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
public class WechatUserVo implements Serializable {


    /**
     * ID
     */
    private Integer id;
    /**
     * 卡号
     */
    private String cardNo;
    /**
     * 时段组ID
     */
    private Integer timeGroupId;
    /**
     * 姓名
     */
    private String name;
    /**
     * 身份ID
     */
    private Integer identityId;
    /**
     * 身份证
     */
    private String idCard;
    /**
     * 性别ID
     */
    private Integer sexId;
    /**
     * 部门/学院ID
     */
    private Integer departmentId;
    /**
     * 部门/学院名
     */
    private String departmentName;
    /**
     * 头像
     */
    private String headImage;
    /**
     * 年级
     */
    private String grade;
    /**
     * 学院
     */
    private String college;
    /**
     * 专业
     */
    private String speciality;
    /**
     * 班级
     */
    private Integer schoolClass;
    /**
     * 校区
     */
    private String campus;
    /**
     * 宿舍号
     */
    private String dormitoryNumber;
    /**
     * 电话
     */
    private String phone;
    /**
     * 单位
     */
    private String affiliate;
    /**
     * 职称
     */
    private String title;
    /**
     * 地址
     */
    private String address;
    /**
     * 籍贯
     */
    private String nation;
    /**
     * 原所在班
     */
    private String ofStudent;
    /**
     * 毕业大学
     */
    private String graduate;
    /**
     * 职务
     */
    private Integer duties;
    /**
     * 是否已推送至考勤机
     */
    private Integer isPush;
    /**
     * 是否注销
     */
    private Integer isCancel;
    /**
     * 考勤微信公众号openId
     */
    private String openId;
    /**
     * 学工系统的OpenId
     */
    private String xOpenId;
    /**
     * 公众号的OpenId
     */
    private String gzhOpenId;
    /**
     * 学工系统用户Uid
     */
    private String xwStudentUid;
    /**
     * 办事系统用户学号
     */
    private String bsStudentNo;
    /**
     * 学工系统教师Code
     */
    private String xwTeacherCode;
    /**
     * 办事系统HrCode
     */
    private String bsStaffCode;

}
