/*
 * When the clipboard-to-real-phone setting is on, copies clipboard text received from the cloud
 * machine onto the device clipboard and records it through VMOSMMKV.addClipboard. Blank or
 * whitespace-only text is dropped, so it never overwrites the local clipboard.
 */
package cn.elnonia.app.activity

import cn.elnonia.app.helper.VMOSMMKV
import com.belbelio.armcloudsdk.innerapi.IClipBoardListener
import com.blankj.utilcode.util.ClipboardUtils
import com.tencent.mars.xlog.Log

/**SDK回调之剪贴板回调*/
class CvmGalnoLixActivitySdkClipboardListener : IClipBoardListener {

    /**
     * 收到sdk 回调的云机剪贴板数据
     * @param data 剪贴板数据
     */
    override fun onClipBoardMessageReceived(data: String) {
        Log.d(CvmGalnoLixActivity.TAG, "onClipBoardMessageReceived: data=$data")
        if (VMOSMMKV.Default.isClipboardToRealPhone && data.isNotBlank()) {
            ClipboardUtils.copyText(data)
            VMOSMMKV.addClipboard(data)
        }
    }
}
