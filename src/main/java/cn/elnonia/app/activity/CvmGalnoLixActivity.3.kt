package cn.elnonia.app.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.view.WindowManager
import cn.elnonia.app.constant.CommonConstant
import cn.elnonia.app.databinding.ActivityCvmGalnoLixBinding
import cn.elnonia.app.helper.VMOSMMKV
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.britenia.baseview.BaseCompatActivity
import pers.pslilysm.sdk_library.util.ScreenUtil

class CvmGalnoLixActivity : BaseCompatActivity<ActivityCvmGalnoLixBinding>() {

    companion object {
        @JvmField
        internal val TAG: String = CvmGalnoLixActivity::class.java.simpleName
    }

    internal var cloudVM: CloudVM? = null
    private var mOrientation = Configuration.ORIENTATION_PORTRAIT

    private fun applyRendererWindowFullscreenMode() {
        // layoutInDisplayCutoutMode exists only from API 28; older versions keep the default
        // cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attrs: WindowManager.LayoutParams = window.attributes
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // The attributes are assigned back so the window applies the changed cutout mode.
            window.attributes = attrs
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d(TAG, "onNewIntent: intent=$intent")
        // Orientation is reset to portrait on every new intent, and the tracked value below is set
        // to match, so both agree before the render view is rebuilt.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT // 重置回到了默认方向
        mOrientation = Configuration.ORIENTATION_PORTRAIT
        ScreenUtil.setSystemUiFlag(this.window, true, true, false, true)
        applyRendererWindowFullscreenMode()
        initRenderView(cloudVM)
    }

    fun getCurrQuality(): Int {
        Log.d(TAG, "getCurrQuality")
        // Index of the saved stream profile in the profile list; 2 when it is not found
        CommonConstant.byteDanceProfileList.forEachIndexed { index, pair ->
            if (pair.first == VMOSMMKV.Default.byteDanceStreamProfileId) {
                Log.d(TAG, "getCurrQuality: return $index")
                // The first matching profile wins if ids repeat.
                return index
            }
        }
        Log.d(TAG, "getCurrQuality: return default 2")
        return 2
    }
}
