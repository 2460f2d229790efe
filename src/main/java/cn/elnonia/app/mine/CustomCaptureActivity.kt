/*
 * Runs ZXing's CaptureManager on the layout's barcode view and forwards lifecycle calls, saved
 * state and key events to it. On top of that it adds a torch toggle and an animated scan line.
 */
package cn.elnonia.app.mine

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import cn.elnonia.app.databinding.ActivityCustomCaptureBinding
import com.britenia.baseview.BaseCompatActivity
import com.journeyapps.barcodescanner.CaptureManager

/**
 * Scanner screen of [com.journeyapps.barcodescanner.ScanContract] for the Mine page's PC login
 * scan: ZXing's capture manager drives the camera view and returns the result.
 */
class CustomCaptureActivity : BaseCompatActivity<ActivityCustomCaptureBinding>() {

    /**
     * Set in setUp, and the lifecycle overrides below use it, so setUp has to run before onResume.
     */
    private lateinit var capture: CaptureManager
    private var torchOn = false
    private var scanLineAnimator: ObjectAnimator? = null

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityCustomCaptureBinding =
        ActivityCustomCaptureBinding.inflate(inflater)

    override fun setUp(savedInstanceState: Bundle?) {
        capture = CaptureManager(this, mBinding.zxingBarcodeScanner)
        capture.initializeFromIntent(intent, savedInstanceState)
        // Starts decoding at once; the manager returns the result to the caller when a code is
        // read.
        capture.decode()

        mBinding.btnCancel.setOnClickListener { finish() }
        mBinding.ivFlash.setOnClickListener {
            // The torch state is tracked locally, and the icon's selected state mirrors it.
            torchOn = !torchOn
            if (torchOn) mBinding.zxingBarcodeScanner.setTorchOn() else mBinding.zxingBarcodeScanner.setTorchOff()
            mBinding.ivFlash.isSelected = torchOn
        }
        // The scan line sweeps the frame from top to bottom and back while the screen is shown.
        mBinding.container.post {
            // Posted so both sizes are measured first; the travel is container height minus line
            // height, e.g. 800 − 4 = 796 px, and never below 0.
            scanLineAnimator = ObjectAnimator.ofFloat(
                mBinding.scanLine, "translationY", 0f,
                (mBinding.container.height - mBinding.scanLine.height).toFloat().coerceAtLeast(0f)
            ).apply {
                duration = 2000
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                start()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        capture.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture.onPause()
    }

    override fun onDestroy() {
        // Cancelling ends the infinite repeat before the views go away.
        scanLineAnimator?.cancel()
        super.onDestroy()
        capture.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Keys the scanner view consumes stop there, and only the rest reach the activity.
        return mBinding.zxingBarcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }
}
