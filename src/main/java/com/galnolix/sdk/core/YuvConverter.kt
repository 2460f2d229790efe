/*
 * Converts I420 video frames to NV21 and to Bitmaps. Frame planes are copied into one packed I420
 * buffer and then into a heap array. That array is reordered into NV21: the luma plane followed by
 * interleaved V,U pairs. The Bitmap paths turn I420, YV12 or NV21 bytes into RGB with integer
 * math, using one chroma sample per 2x2 block and assuming even dimensions.
 */
package com.galnolix.sdk.core

import android.graphics.Bitmap
import com.bytedance.realx.video.YuvHelper
import com.ss.bytertc.engine.video.VideoFrame
import java.nio.ByteBuffer

object YuvConverter {
    /**
     * I420 数据调整为 NV21 顺序
     */
    fun i420ToNv21(data: ByteArray, width: Int, height: Int): ByteArray {
        // Assumes tightly packed I420: w*h luma bytes, then a U plane and a V plane of w*h/4 bytes
        // each.
        val ySize = width * height
        val uSize = ySize / 4
        val nv21 = ByteArray(data.size)
        // Y
        System.arraycopy(data, 0, nv21, 0, ySize)
        // U and V (NV21 format)
        for (i in 0 until uSize) {
            // For 4x2, ySize is 8 and uSize is 2, so nv21[8] = data[10], the first V, and nv21[9]
            // = data[8], the first U.
            nv21[ySize + i * 2] = data[ySize + uSize + i] // V
            nv21[ySize + i * 2 + 1] = data[ySize + i] // U
        }
        return nv21
    }

    fun videoFrameToNv21(videoFrame: VideoFrame): ByteBuffer {
        val width = videoFrame.width
        val height = videoFrame.height
        // w*h/4*6 equals 1.5*w*h when w*h divides by 4; 640x480 gives 460800 bytes.
        val numFrameBytesIn = width * height / 4 * 6
        val bufferY = videoFrame.getPlaneData(0).slice()
        val strideY = videoFrame.getPlaneStride(0)
        val bufferU = videoFrame.getPlaneData(1).slice()
        val strideU = videoFrame.getPlaneStride(1)
        val bufferV = videoFrame.getPlaneData(2).slice()
        val strideV = videoFrame.getPlaneStride(2)
        val dst = ByteBuffer.allocateDirect(numFrameBytesIn)
        YuvHelper.I420Copy(bufferY, strideY, bufferU, strideU, bufferV, strideV, dst, width, height)
        val i420ByteArray = ByteArray(numFrameBytesIn)
        for (i in 0 until numFrameBytesIn) {
            i420ByteArray[i] = dst[i]
        }
        val nv21ByteArray = i420ToNv21(i420ByteArray, width, height)
        // This is a heap buffer, so the array() call in the frame sink has a backing array to
        // return. Its size equals numFrameBytesIn.
        val nv21Buffer = ByteBuffer.allocate(width * height + width * height / 4 * 2)
        nv21Buffer.put(nv21ByteArray)
        nv21Buffer.rewind()
        return nv21Buffer
    }

    fun i420PlanesToNv21(
        srcBufferY: ByteBuffer, srcBufferU: ByteBuffer, srcBufferV: ByteBuffer,
        strideY: Int, strideU: Int, strideV: Int,
        width: Int, height: Int
    ): ByteArray {
        val numFrameBytesIn = width * height / 4 * 6
        val dst = ByteBuffer.allocateDirect(numFrameBytesIn)
        org.webrtc.YuvHelper.I420Copy(srcBufferY, strideY, srcBufferU, strideU, srcBufferV, strideV, dst, width, height)
        val i420ByteArray = ByteArray(numFrameBytesIn)
        for (i in 0 until numFrameBytesIn) {
            i420ByteArray[i] = dst[i]
        }
        return i420ToNv21(i420ByteArray, width, height)
    }

    /** video convert  */
    fun i420ToBitmap(data: ByteArray, width: Int, height: Int): Bitmap {
        return yuvToBitmap(data, width, height, true)
    }

    fun i420ToNv21Bitmap(data: ByteArray, width: Int, height: Int): Bitmap {
        // After reordering to NV21, each chroma pair holds V then U, hence a U offset of 1.
        return yuvToBitmapUOffset(i420ToNv21(data, width, height), width, height, 1)
    }


    /** nv21 reverse uv order  */
    fun yuvToBitmapUOffset(data: ByteArray, width: Int, height: Int, uOffset: Int): Bitmap {
        return yuvToBitmapAt(data, width, height, uOffset, 0)
    }

    /** uFirst true: i420,yuv420p,false: yv12  */
    private fun yuvToBitmap(data: ByteArray, width: Int, height: Int, uFirst: Boolean): Bitmap {
        val frameSize = width * height
        val rgb = IntArray(frameSize)
        val y: IntArray = IntArray(frameSize)
        for (i in 0 until frameSize) y[i] = data.get(i).toInt() and 0xff
        var u: Int
        var v: Int
        // When uFirst is true, U starts right after luma and V a quarter-frame later; when false,
        // the two are swapped. For 4x2, U starts at 8 and V at 10.
        var uvPos = frameSize + (if (uFirst) 0 else (frameSize shr 2))
        var vuPos = frameSize + (if (uFirst) (frameSize shr 2) else 0)
        var yPos: Int = 0
        for (i in 0 until height) {
            for (j in 0 until width) {
                u = (data[uvPos].toInt() and 0xff) - 128
                v = (data[vuPos].toInt() and 0xff) - 128
                // Fixed point scaled by 1024. Mid-gray Y=U=V=128 gives u=v=0 and r=g=b=152576,
                // which becomes 149 after the shifts.
                var y1192 = 1192 * y[yPos]
                var r = (y1192 + 1634 * v)
                var g = (y1192 - 833 * v - 400 * u)
                var b = (y1192 + 2066 * u)
                // Clamping to 0..262143 keeps 18 bits, so the top 8 of them can form one colour
                // byte.
                r = (if (r < 0) 0 else (if ((r > 262143)) 262143 else r))
                g = (if (g < 0) 0 else (if ((g > 262143)) 262143 else g))
                b = (if (b < 0) 0 else (if ((b > 262143)) 262143 else b))
                // r shl 6, g shr 2 and b shr 10 each move bits 10 to 17 into the red, green and
                // blue bytes; the gray example becomes 0x959595.
                rgb[yPos] = ((r shl 6).toInt() and 0xff0000) or (((g shr 2).toInt()) and 0xff00) or (
                        ((b shr 10)).toInt() and 0xff
                        )
                // Chroma advances after each odd column, so two neighbouring pixels share one
                // sample.
                if ((yPos and 1) == 1) {
                    ++uvPos
                    ++vuPos
                }
                ++yPos
            }
            // 偶数行结束后回退色度位置，使下一行复用同一行色度
            if ((i and 1) == 0) {
                uvPos -= width shr 1
                vuPos -= width shr 1
            }
        }
        return Bitmap.createBitmap(rgb, width, height, Bitmap.Config.RGB_565)
    }

    private fun yuvToBitmapAt(data: ByteArray, width: Int, height: Int, uOffset: Int, vOffset: Int): Bitmap {
        val frameSize = width * height
        val rgb = IntArray(frameSize)
        val y: IntArray = IntArray(frameSize)
        for (i in 0 until frameSize) y[i] = data.get(i).toInt() and 0xff
        // NV21 keeps V and U interleaved in one plane, so both positions start at frameSize and
        // the offsets choose the byte within each pair.
        var uPos = frameSize
        var vPos = frameSize
        var u: Int
        var v: Int
        var yPos: Int = 0
        for (i in 0 until height) {
            for (j in 0 until width) {
                u = (data.get(uPos + uOffset).toInt() and 0xff) - 128
                v = (data.get(vPos + vOffset).toInt() and 0xff) - 128
                var y1192 = 1192 * y[yPos]
                var r = (y1192 + 1634 * v)
                var g = (y1192 - 833 * v - 400 * u)
                var b = (y1192 + 2066 * u)
                r = (if (r < 0) 0 else (if ((r > 262143)) 262143 else r))
                g = (if (g < 0) 0 else (if ((g > 262143)) 262143 else g))
                b = (if (b < 0) 0 else (if ((b > 262143)) 262143 else b))
                rgb[yPos] = ((r shl 6).toInt() and 0xff0000) or (((g shr 2).toInt()) and 0xff00) or (
                        ((b shr 10)).toInt() and 0xff
                        )
                if ((yPos and 1) == 1) {
                    // Each pair is two bytes, so after every second pixel both positions move to
                    // the next pair.
                    uPos += 2
                    vPos += 2
                }
                ++yPos
            }
            if ((i and 1) == 0) {
                // After each even row, moving back width bytes (width/2 pairs) makes the odd row
                // reuse the same chroma.
                uPos -= width
                vPos -= width
            }
        }
        return Bitmap.createBitmap(rgb, width, height, Bitmap.Config.RGB_565)
    }
}
