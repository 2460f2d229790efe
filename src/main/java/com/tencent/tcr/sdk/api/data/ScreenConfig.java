/*
 * Describes the device screen as a width, a height, a rotation degree string and a deprecated
 * orientation string. Gson's @SerializedName maps the width and height fields to the JSON keys
 * "width" and "height".
 */
package com.tencent.tcr.sdk.api.data;

import com.google.gson.annotations.SerializedName;
import com.tencent.tcr.sdk.api.ApiUrls;

/**
 * 设备屏幕信息
 */
public class ScreenConfig {
    /**
     * 宽
     */
    @SerializedName("width")
    public int screenWidth;
    /**
     * 高
     */
    @SerializedName("height")
    public int screenHeight;
    /**
     * 旋转角度
     */
    public String degree;
    /**
     * 旋转维度
     */
    @Deprecated
    public String orientation;

    /**
     * Constructor
     *
     * @param orientation 旋转维度(已废弃)
     * @param degree      旋转角度
     * @param width       宽
     * @param height      高
     */
    public ScreenConfig(String orientation, String degree, int width, int height) {
        // The parameter order is orientation, degree, width, height, which differs from the field
        // order. Both leading arguments are Strings, so swapping them still compiles.
        this.degree = degree;
        this.orientation = orientation;
        this.screenWidth = width;
        this.screenHeight = height;
    }

    @Override
    public String toString() {
        return ApiUrls.concat(new StringBuilder("ScreenConfig{" +
                " width=" + screenWidth +
                ", height=" + screenHeight +
                ", degree='" + degree + '\'' +
                ", orientation='"), orientation, "");
    }
}
