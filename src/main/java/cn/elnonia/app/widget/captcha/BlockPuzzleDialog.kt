/*
 * Runs the slider captcha inside a dialog. show calls loadPuzzle, which fills the shared
 * background, piece and token fields and enables the slider only when both images decode.
 * Releasing the slider calls check, which reads those fields and turns the slider's fraction into
 * image pixels for the server. A miss sets checkFailed before reloading, so the next puzzle opens
 * with the failure text. All work runs in one lazily created main-thread scope, and that scope is
 * cancelled when the dialog is dismissed.
 */
package cn.elnonia.app.widget.captcha

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import cn.elnonia.app.R
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.widget.captcha.bean.CaptchaCheckOt
import cn.elnonia.app.widget.captcha.bean.CaptchaGetOt

import com.blankj.utilcode.util.GsonUtils
import com.tencent.mars.xlog.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Slider captcha: shows a puzzle from the server; the user drags the piece into its hole and
 * the position is checked by the server. On a pass the listener gets the puzzle token and the
 * dialog closes; a miss loads a new puzzle.
 */
class BlockPuzzleDialog(context: Context) : AppCompatDialog(context, R.style.CaptchaDialog) {

    interface OnResultsListener {
        fun onResultsClick(result: String)
    }

    private var listener: OnResultsListener? = null
    private var scope: CoroutineScope? = null
    private var token: String? = null
    private var background: Bitmap? = null
    private var piece: Bitmap? = null
    private var checkFailed = false

    private val ivBackground: ImageView
    private val ivPiece: ImageView
    private val seekBar: SeekBar
    private val tvTips: TextView

    init {
        setContentView(R.layout.dialog_block_puzzle)
        ivBackground = findViewById(R.id.iv_puzzle_bg)!!
        ivPiece = findViewById(R.id.iv_puzzle_block)!!
        seekBar = findViewById(R.id.seek_puzzle)!!
        tvTips = findViewById(R.id.tv_puzzle_tips)!!
        findViewById<ImageView>(R.id.iv_puzzle_refresh)?.setOnClickListener { loadPuzzle() }
        findViewById<ImageView>(R.id.iv_puzzle_close)?.setOnClickListener { cancel() }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // The piece follows the slider across the width the background leaves it.
                val travel = ivBackground.width - ivPiece.width
                // The piece moves in view pixels. For example, a 300 px wide background with a 60
                // px piece leaves 240 px of travel, so progress 50 of 100 puts the piece at 120.
                ivPiece.translationX = travel * progress / bar.max.toFloat()
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {
                check(bar.progress / bar.max.toFloat())
            }
        })
        // Cancelling here stops any pending get or check request, so no result reaches a closed
        // dialog. Clearing the field makes a later show build a fresh scope.
        setOnDismissListener {
            scope?.cancel()
            scope = null
        }
    }

    fun setOnResultsListener(listener: OnResultsListener) {
        this.listener = listener
    }

    override fun show() {
        super.show()
        loadPuzzle()
    }

    /**
     * The scope is created on first use and reused until dismiss. Because it is a MainScope, view
     * updates after withContext run on the main thread.
     */
    private fun launch(block: suspend CoroutineScope.() -> Unit) {
        (scope ?: MainScope().also { scope = it }).launch(block = block)
    }

    private fun loadPuzzle() = launch {
        seekBar.progress = 0
        seekBar.isEnabled = false
        // The failure text is shown only once. The flag is reset at once, so a refresh after this
        // one shows the normal hint.
        tvTips.setText(if (checkFailed) R.string.captcha_check_failed else R.string.captcha_slide_tips)
        checkFailed = false
        val reply = runCatching {
            withContext(Dispatchers.IO) { ServiceManager.retrofit.getAsync(CaptchaGetOt()) }
        }.onFailure { Log.w(TAG, "getAsync failed: $it") }.getOrNull()
        // A puzzle counts only when both the HTTP reply and the captcha repCode succeed. Otherwise
        // background, piece and token all become null, which drops the previous puzzle as well.
        val puzzle = reply?.data?.takeIf { reply.isOk() && it.isSuccess() }?.repData
        background = decode(puzzle?.originalImageBase64)
        piece = decode(puzzle?.jigsawImageBase64)
        token = puzzle?.token
        if (background == null || piece == null) {
            tvTips.setText(R.string.captcha_load_failed)
            return@launch
        }
        ivBackground.setImageBitmap(background)
        ivPiece.setImageBitmap(piece)
        seekBar.isEnabled = true
    }

    /** fraction: how far the slider went, 0 to 1, turned into the piece's x in image pixels. */
    private fun check(fraction: Float) = launch {
        val bg = background ?: return@launch
        val block = piece ?: return@launch
        seekBar.isEnabled = false
        // The fraction is scaled by the bitmap sizes, not the view sizes. For example, a 310 px
        // background and a 47 px piece at 0.5 give x = 131. y is always sent as the same constant.
        val x = ((bg.width - block.width) * fraction).toInt()
        val request = CaptchaCheckOt(pointJson = GsonUtils.toJson(mapOf("x" to x, "y" to 5)), token = token)
        val reply = runCatching {
            withContext(Dispatchers.IO) { ServiceManager.retrofit.checkAsync(request) }
        }.onFailure { Log.w(TAG, "checkAsync failed: $it") }.getOrNull()
        // A failed request gives a null reply, so a network error counts as a miss and loads a new
        // puzzle.
        val passed = reply?.isOk() == true && reply.data?.isSuccess() == true && reply.data.repData?.result == true
        if (passed) {
            // The token is read before dismiss. Dismiss cancels the scope, but nothing suspends
            // after it, so the listener still runs.
            val result = token.orEmpty()
            dismiss()
            listener?.onResultsClick(result)
        } else {
            tvTips.setText(R.string.captcha_check_failed)
            checkFailed = true
            loadPuzzle()
        }
    }

    private fun decode(base64: String?): Bitmap? = base64?.let {
        runCatching {
            // Everything up to "base64," is removed, so both data-URI strings and plain base64
            // decode. Bad base64 or bytes that are not an image give null.
            val bytes = Base64.decode(it.substringAfter("base64,"), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }.getOrNull()
    }

    private companion object {
        const val TAG = "BlockPuzzleDialog"
    }
}
