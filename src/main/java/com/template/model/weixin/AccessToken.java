/*
 * Parsed from WeChat's JSON: access_token maps by annotation, openid by name.
 */
package com.template.model.weixin;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

// 微信网页授权凭证
@Data
public class AccessToken {

    @JSONField(name = "access_token")
    private String accessToken;
    private String openid;
}
