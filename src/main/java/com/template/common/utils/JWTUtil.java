/*
 * Signs a token whose audience is the user's id as text, using HMAC-SHA256 with the jwt.secret
 * property.
 */
package com.template.common.utils;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.template.model.pojo.SmartUser;

public class JWTUtil {

    public static String getToken(SmartUser user) {
        return JWT.create().withAudience(String.valueOf(user.getId())).sign(Algorithm.HMAC256(PropertiesUtil.getValue("jwt.secret")));
    }
}
