/*
 * Picks a video resolution within the size bounds shared by the device's AVC and HEVC decoders.
 * The first request scans MediaCodecList, intersects those decoders' supported width and height
 * ranges, and caches the result in two static fields. If no such decoder is found, each side falls
 * back to 128..1920. Each request then fits the asked-for size into those bounds while keeping its
 * aspect ratio, and returns null when no fit exists.
 */
package com.tencent.tcr.sdk.api.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Pair;
import android.util.Range;

import com.tencent.tcr.sdk.hide.BoundedRange;

public class VideoCapabilityUtil {
    /**
     * Filled on the first call to getRecommendedResolution and reused afterwards, so the codec
     * list is scanned only once.
     */
    private static BoundedRange sIntersectWidthRange;
    private static BoundedRange sIntersectHeightRange;

    private static Pair<Range<Integer>, Range<Integer>> getIntersectSupportedRange() {
        //获取设备支持的编解码器列表
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] infos = codecList.getCodecInfos();
        Range<Integer> intersectWidth = null, intersectHeight = null;
        for (MediaCodecInfo info : infos) {
            //仅考虑解码器
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equals(MediaFormat.MIMETYPE_VIDEO_HEVC) || type.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type);
                    //获取视频的宽高支持范围
                    Range<Integer> widthRange = capabilities.getVideoCapabilities().getSupportedWidths();
                    Range<Integer> heightRange = capabilities.getVideoCapabilities().getSupportedHeights();
                    // The first matching decoder seeds both ranges and later ones narrow them.
                    // Android's Range.intersect throws IllegalArgumentException when two ranges do
                    // not overlap.
                    if (intersectWidth == null || intersectHeight == null) {
                        intersectWidth = widthRange;
                        intersectHeight = heightRange;
                    } else {
                        intersectWidth = intersectWidth.intersect(widthRange);
                        intersectHeight = intersectHeight.intersect(heightRange);
                    }
                }
            }
        }
        // Both elements stay null when no AVC or HEVC decoder is listed.
        return new Pair<>(intersectWidth, intersectHeight);
    }

    /**
     * 获取机型比较合适的分辨率
     *
     * @param width  推荐分辨率的宽
     * @param height 推荐分辨率的高
     * @return 比较合适的分辨率
     */
    public static Pair<Integer, Integer> getRecommendedResolution(int width, int height) {
        BoundedRange inputWidthBound = new BoundedRange(128, 1920);
        BoundedRange inputHeightBound = new BoundedRange(128, 1920);
        // Both cached fields are set together here, so a later call skips the scan.
        if (sIntersectWidthRange == null || sIntersectHeightRange == null) {
            Pair<Range<Integer>, Range<Integer>> pair = getIntersectSupportedRange();
            sIntersectWidthRange = pair.first != null ? new BoundedRange(pair.first.getLower(), pair.first.getUpper()) : inputWidthBound;
            sIntersectHeightRange = pair.second != null ? new BoundedRange(pair.second.getLower(), pair.second.getUpper()) : inputHeightBound;
        }
        return getRecommendedResolution(sIntersectWidthRange, sIntersectHeightRange, width, height);
    }

    private static Pair<Integer, Integer> getRecommendedResolution(
            BoundedRange intersectWidth, BoundedRange intersectHeight, int inputWidth, int inputHeight) {
        // Height-to-width ratio; for example, 1280x720 gives 0.5625. A zero input width makes it
        // infinite, so the cast below yields Integer.MAX_VALUE, height is then clamped, and the
        // recomputed width becomes 0.
        float ar = (float) (inputHeight * 1.0 / inputWidth);
        int width = (Integer) intersectWidth.clamp(inputWidth);
        // Width is fitted first, and the cast truncates, so the derived height can be one pixel
        // below the exact ratio.
        int height = (int) (width * ar);
        // For example, a 1000x3000 request with a height upper bound of 2160 gives ar 3.0 and
        // height 3000, which is out of range. Height becomes 2160 and width 720, so the result is
        // (720, 2160) if 720 lies within the width bounds.
        if (height < (Integer) intersectHeight.lower || height > (Integer) intersectHeight.upper) {
            height = (Integer) intersectHeight.clamp(height);
            width = (int) (height / ar);
            if (width < (Integer) intersectWidth.lower || width > (Integer) intersectWidth.upper) {
                // No size fits both bounds at this ratio, so callers of getRecommendedResolution
                // must handle a null result.
                return null;
            }
        }
        return new Pair<>(width, height);
    }
}
