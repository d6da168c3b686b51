/*
 * Decodes standard Base64 text with android.util.Base64 and DEFAULT flags.
 */
package com.evvanor.utils.encode;

import android.util.Base64;

import java.io.IOException;

/**
 * 标准 Base64 解码
 */
public class BASE64Decoder {

    public byte[] decodeBuffer(String base64) throws IOException {
        try {
            return Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Bad input is rethrown as IOException, so callers handle one checked exception type.
            throw new IOException(e);
        }
    }
}
