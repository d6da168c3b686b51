/*
 * Encrypts text with AES under a key given as a string and writes the ciphertext as lowercase hex;
 * decrypt turns that hex back into bytes and reverses the step with the same key. Both methods
 * catch every exception, print it and return "", so a bad key, bad hex and a wrong key all look
 * alike to callers.
 */
package com.evvanor.utils.encode;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口参数加解密: AES/ECB/PKCS5Padding, 明文与密钥按 UTF-8, 密文为小写十六进制 (可直接放在 URL 中)
 */
public class EncryptionUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 加密, 失败时返回 ""
     */
    public static String encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key is the UTF-8 bytes of key; AES takes only 16, 24 or 32 bytes, so any other
            // length makes init throw and the method return "".
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            byte[] bytes = cipher.doFinal(plain.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps negative bytes positive, so -1 prints as "ff" and every
                // byte gives exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 解密 encrypt 的结果, 失败时返回 ""
     */
    public static String decrypt(String hex, String key) {
        try {
            // Two hex characters make one byte; with an odd length the last character is ignored,
            // and a non-hex pair throws NumberFormatException, which ends in "".
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return new String(cipher.doFinal(bytes), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
