/*
 * Makes random ids of 32 lowercase hex characters, with the dashes removed.
 */
package com.template.common.utils;

import java.util.UUID;

public class UUIDUtil {

    public static String generateID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
