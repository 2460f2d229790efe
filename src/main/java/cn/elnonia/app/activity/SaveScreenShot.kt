package cn.elnonia.app.activity

import android.graphics.Bitmap
import android.os.Environment
import cn.elnonia.app.R
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import java.io.File

fun saveScreenShot(activity: CvmGalnoLixActivity, bitmap: Bitmap) {
    try {
        val baseDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
            "com.geniuscloud.overseasplatform"
        )
        if (!baseDir.exists()) {
            baseDir.mkdirs()
        }
        // save2Album takes no directory, so baseDir is only created here if possible, not written to. A null
        // result shows "null" as the path in the toast.
        val imgFile = ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.PNG)
        // Toasts go through runOnUiThread so this function can be called off the main thread.
        activity.runOnUiThread {
            ToastUtils.showLong("图片已保存在:" + imgFile?.path)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        activity.runOnUiThread {
            ToastUtils.showLong(activity.getString(R.string.failure))
        }
    }
}
