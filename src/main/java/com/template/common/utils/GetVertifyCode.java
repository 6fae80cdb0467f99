/*
 * Builds numeric verification codes digit by digit from a shared SecureRandom. An n of zero or
 * less yields an empty string.
 */
package com.template.common.utils;

import java.security.SecureRandom;

public class GetVertifyCode {

    private static final SecureRandom RANDOM = new SecureRandom();

    // n位随机数字
    public static String getRandomNumCode(int n) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < n; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }
}
