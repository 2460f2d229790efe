/*
 * Decodes a Base64 string with the platform's default flags and turns the resulting bytes into a
 * Bitmap through BitmapFactory.
 */
package com.tencent.tcr.sdk.plugin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public abstract class BitmapUtils {

    public static Bitmap decodeBase64Bitmap(String imgBase64Str) {
        byte[] bytes = Base64.decode(imgBase64Str, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

}
