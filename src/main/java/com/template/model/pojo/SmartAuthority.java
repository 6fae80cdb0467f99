/*
 * Maps a smart_authority row. The test grants login by inserting just its userId.
 */
package com.template.model.pojo;

import lombok.Data;

// 用户登录门户的权限
@Data
public class SmartAuthority {

    private Integer id;
    private Integer userId;
    private Integer deleted;
}
