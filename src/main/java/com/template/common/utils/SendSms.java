/*
 * Texts a verification code through the gateway at sms.url, passing the phone unencoded and the
 * Chinese message URL-encoded as UTF-8.
 */
package com.template.common.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class SendSms {

    // 返回短信网关的应答
    public static String sendSms(String phone, String code) {
        String content = URLEncoder.encode("您的验证码是" + code + "，1分钟内有效", StandardCharsets.UTF_8);
        return HttpClientUtils.getInstance().sendHttpGet(PropertiesUtil.getValue("sms.url") + "?phone=" + phone + "&content=" + content);
    }
}
