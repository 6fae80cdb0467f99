/*
 * Encrypts short strings with AES and converts cipher bytes to and from uppercase hexadecimal, so
 * they can travel as URL text. Callers pair encrypt with parseByte2HexStr, and parseHexStr2Byte
 * with decrypt.
 */
package com.template.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HexFormat;

// AES/ECB/PKCS5Padding，密钥取key的前length个字节
public class AesUtil {

    public static byte[] encrypt(String content, String key, int length) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, key, length).doFinal(content.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // Encryption failures, such as a key length AES rejects, become unchecked exceptions,
            // unlike decrypt, which swallows them.
            throw new IllegalStateException(e);
        }
    }

    // 无法解密时返回空串
    public static String decrypt(byte[] content, String key, int length) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key, length).doFinal(content), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key, int length) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Arrays.copyOf truncates the key bytes, or pads them with zero bytes, to length, so
        // length must be 16, 24 or 32.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), length), "AES"));
        return cipher;
    }

    public static String parseByte2HexStr(byte[] buf) {
        return HexFormat.of().withUpperCase().formatHex(buf);
    }

    // 非十六进制文本返回空数组
    public static byte[] parseHexStr2Byte(String hexStr) {
        try {
            return HexFormat.of().parseHex(hexStr);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
