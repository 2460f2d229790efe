// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.api.data;

import android.graphics.Bitmap;

public class CursorImageInfo {
    public Bitmap cursorBitmap;
    public int hotSpotX;
    public int hotSpotY;
}
