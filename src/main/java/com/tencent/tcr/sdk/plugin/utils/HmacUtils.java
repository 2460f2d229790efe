/*
 * Computes an HMAC-SHA256 of the content, keyed by the string's UTF-8 bytes, and returns it as
 * lowercase hex, or an empty string on failure.
 */
package com.tencent.tcr.sdk.plugin.utils;

import com.tencent.component.utils.LogUtils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class HmacUtils {

    private static final int HMAC_SHA256_BUFFER_SIZE = 128;

    public static String hmacSha256Hex(byte[] content, String key) {
        byte[] contentBuf;
        // Content under 128 bytes is used whole; longer content is cut to its first 128, so a
        // 200-byte input signs like its prefix.
        if (content.length < HMAC_SHA256_BUFFER_SIZE) {
            contentBuf = content;
        } else {
            contentBuf = new byte[HMAC_SHA256_BUFFER_SIZE];
            System.arraycopy(content, 0, contentBuf, 0, HMAC_SHA256_BUFFER_SIZE);
        }
        try {
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(CharsetConstants.UTF8), "HmacSHA256");
            hmacSha256.init(secretKey);
            byte[] bytes = hmacSha256.doFinal(contentBuf);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; bytes != null && i < bytes.length; i++) {
                // Masking with 255 makes bytes unsigned, so -1 gives ff and 10 gives a, padded to
                // 0a.
                String stmp = Integer.toHexString(bytes[i] & 255);
                if (stmp.length() == 1) {
                    sb.append('0');
                }
                sb.append(stmp);
            }
            return sb.toString().toLowerCase();
        } catch (Exception e) {
            LogUtils.e("StringUtil", "generate sha256 failure:" + e);
            return "";
        }
    }

}
