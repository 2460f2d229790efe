/*
 * Shows a full-screen red-envelope popup. Tapping the open button spins it, then the cover halves
 * slide apart and a result page with the coupon list fades in. onCreate binds the layout, then
 * sets the initial visibility, coupon list, optional remote images and status-bar insets, and
 * posts the geometry pass. All sizes come from measured widths times fixed ratios, so geometry is
 * recomputed after each layout pass and again when a remote image settles. isOpening guards the
 * sequence from the first tap until the expand animation ends or the popup is destroyed; onDestroy
 * cancels both animator sets and clears the Glide requests.
 */
package cn.elnonia.app.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogRedEnvelopeCombinedBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lxj.androidktx.core.click
import com.lxj.xpopup.core.CenterPopupView
import com.tencent.mars.xlog.Log
import java.util.Calendar
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/**
 * 新版红包弹窗：点击开启按钮 -> 按钮翻转 -> 封面上下拉开，结果页淡入并展示优惠券。
 */
class RedEnvelopePopup(
    private val activity: Activity,
    private val coupons: List<RedEnvelopeCoupon> = emptyList(),
    private val onSuccess: (() -> Unit)? = null,
    private val redCoverImg: String? = null,
    private val receiveCoverImg: String? = null
) : CenterPopupView(activity) {

    /**
     * Assigned in onCreate. onDestroy checks isInitialized before touching it.
     */
    private lateinit var binding: DialogRedEnvelopeCombinedBinding
    /**
     * True from openEnvelope until the expand animation ends or onDestroy runs. The opening
     * listener rechecks it, so a cancel from onDestroy does not go on to expandToResult.
     */
    private var isOpening = false
    /**
     * Set only by the receiveCoverImg load callback; applyResultGeometry reads it to choose the
     * body overlap.
     */
    private var isRemoteReceiveCoverLoaded = false
    /**
     * Height divided by width of the loaded receive cover. Null when the load failed or the
     * drawable reports a non-positive size.
     */
    private var remoteReceiveCoverRatio: Float? = null
    /**
     * Kept so onDestroy can cancel it.
     */
    private var openingAnimator: AnimatorSet? = null
    private var expandAnimator: AnimatorSet? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_red_envelope_combined

    /**
     * Max width and height are the full display, so the popup never clamps the envelope art.
     */
    override fun getMaxWidth(): Int = activity.resources.displayMetrics.widthPixels

    override fun getMaxHeight(): Int = activity.resources.displayMetrics.heightPixels

    /**
     * The container is transparent in both themes, so only the envelope artwork is visible.
     */
    override fun applyLightTheme() {
        super.applyLightTheme()
        centerPopupContainer.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun applyDarkTheme() {
        super.applyDarkTheme()
        centerPopupContainer.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onCreate() {
        super.onCreate()
        // popupImplView is the view inflated from getImplLayoutId, so the binding matches that
        // layout.
        binding = DialogRedEnvelopeCombinedBinding.bind(popupImplView)
        setupInitialState()
        setupCouponList()
        setupConfiguredImages()
        setupSystemBarInsets()
        // Runs last because it posts work that needs the views laid out first.
        applyResponsiveGeometryWhenReady()
    }

    private fun setupInitialState() {
        binding.layoutOpenEnvelope.visibility = View.VISIBLE
        binding.layoutOpenEnvelope.alpha = 1f
        binding.layoutResult.visibility = View.INVISIBLE
        binding.layoutResult.alpha = 0f
        // Shows the current calendar year as plain digits, using the default locale.
        binding.tvResultYear.text = String.format(
            Locale.getDefault(),
            "%d",
            Calendar.getInstance().get(Calendar.YEAR)
        )

        binding.ivEnvelopeButton.setImageResource(R.drawable.lobster_red_packet_open_button)

        // This guard, plus the one inside openEnvelope, stops repeated taps from restarting the
        // animation.
        binding.ivEnvelopeButton.click {
            if (!isOpening) {
                openEnvelope()
            }
        }
        binding.ivClose.click {
            dismiss()
        }
    }

    /**
     * Only non-blank URLs start a load. Otherwise the drawables set in the layout stay.
     */
    private fun setupConfiguredImages() {
        redCoverImg?.takeIf { it.isNotBlank() }?.let { url ->
            loadConfiguredImage(
                imageView = binding.ivRedCover,
                url = url,
                fallbackRes = R.drawable.lobster_red_packet_cover_top,
                label = "redCoverImg"
            ) {
                // The cover may change size once its image arrives, so the open-state geometry is
                // measured again.
                applyOpenEnvelopeGeometry()
            }
        }
        receiveCoverImg?.takeIf { it.isNotBlank() }?.let { url ->
            loadConfiguredImage(
                imageView = binding.ivTopBackground,
                url = url,
                fallbackRes = R.drawable.lobster_red_packet_result_head,
                label = "receiveCoverImg"
            ) { loaded ->
                isRemoteReceiveCoverLoaded = loaded
                // Example: a 1080×720 drawable gives 0.667, which counts as landscape and selects
                // the remote overlap in applyResultGeometry.
                remoteReceiveCoverRatio = if (loaded) {
                    binding.ivTopBackground.drawable?.let { drawable ->
                        val width = drawable.intrinsicWidth
                        val height = drawable.intrinsicHeight
                        if (width > 0 && height > 0) height.toFloat() / width else null
                    }
                } else null
                applyResultGeometry()
            }
        }
    }

    /**
     * Placeholder and error both use fallbackRes, so the view always shows an image. onSettled
     * gets true on success and false on failure, and it is posted to the view so it runs after
     * Glide has set the drawable.
     */
    private fun loadConfiguredImage(
        imageView: ImageView,
        url: String?,
        fallbackRes: Int,
        label: String,
        onSettled: ((Boolean) -> Unit)? = null
    ) {
        Glide.with(imageView)
            .load(url)
            .placeholder(fallbackRes)
            .error(fallbackRes)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.w(TAG, "$label load failed, use local fallback: ${e?.message}")
                    imageView.post { onSettled?.invoke(false) }
                    // Returning false lets Glide go on to show the error drawable.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.d(TAG, "$label loaded from backend config")
                    imageView.post { onSettled?.invoke(true) }
                    // Returning false lets Glide put the resource into the target as usual.
                    return false
                }
            })
            .into(imageView)
    }

    /**
     * The close button and brand bar sit below the status bar. Example: a 24px inset at density 2
     * gives 24 + 16 = 40px top margin.
     */
    private fun setupSystemBarInsets() {
        val baseMargin = dp(8f)
        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutResult) { _, insets ->
            val statusTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            (binding.ivClose.layoutParams as FrameLayout.LayoutParams).apply {
                topMargin = statusTop + baseMargin
                binding.ivClose.layoutParams = this
            }
            (binding.resultBrandBar.layoutParams as FrameLayout.LayoutParams).apply {
                topMargin = statusTop + baseMargin
                binding.resultBrandBar.layoutParams = this
            }
            // Insets are returned unconsumed so child views still receive them.
            insets
        }
        // Requested explicitly so the listener runs even if insets were already dispatched.
        ViewCompat.requestApplyInsets(binding.layoutResult)
    }

    private fun setupCouponList() {
        binding.rvCoupons.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = RedEnvelopeCouponAdapter(coupons)
            // An empty coupon list hides the RecyclerView entirely.
            visibility = if (coupons.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Posted so it runs after the root has been laid out. Example: 1080×2340 at density 2.75 gives
     * min(929, 1310) = 929, under dp(460) = 1265, so the cover is 929px wide.
     */
    private fun applyResponsiveGeometryWhenReady() {
        binding.rootContainer.post {
            val metrics = activity.resources.displayMetrics
            val screenMinEdge = min(
                (metrics.widthPixels * COVER_SCREEN_WIDTH_RATIO).roundToInt(),
                (metrics.heightPixels * COVER_SCREEN_HEIGHT_RATIO).roundToInt()
            )
            val coverWidth = min(screenMinEdge, dp(COVER_MAX_WIDTH_DP)).coerceAtLeast(1)
            (binding.layoutOpenEnvelope.layoutParams as ConstraintLayout.LayoutParams).apply {
                width = coverWidth
                // A zero percent lets the fixed width above take effect instead of a percentage
                // constraint.
                matchConstraintPercentWidth = 0f
                binding.layoutOpenEnvelope.layoutParams = this
            }

            // Result width is the screen width, capped at 720dp and never below 1px.
            val resultWidth = min(metrics.widthPixels, dp(RESULT_MAX_WIDTH_DP)).coerceAtLeast(1)
            (binding.resultStage.layoutParams as FrameLayout.LayoutParams).apply {
                width = resultWidth
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                binding.resultStage.layoutParams = this
            }

            // Posted again so the widths set above are measured before the ratio passes read them.
            binding.layoutOpenEnvelope.post { applyOpenEnvelopeGeometry() }
            binding.resultStage.post { applyResultGeometry() }
        }
    }

    private fun applyOpenEnvelopeGeometry() {
        val coverWidth = binding.layoutOpenEnvelope.width
        // May be called from an image callback before layout, when width is still 0. The posted
        // call covers that case.
        if (coverWidth <= 0) return

        (binding.ivBottom.layoutParams as ConstraintLayout.LayoutParams).apply {
            matchConstraintPercentWidth = BOTTOM_WIDTH_RATIO
            horizontalBias = BOTTOM_HORIZONTAL_BIAS
            // Example with coverWidth 929: height = 299 and topMargin = -89, which pulls the
            // bottom half up over the cover.
            height = (coverWidth * BOTTOM_HEIGHT_RATIO).roundToInt()
            topMargin = -(coverWidth * COVER_OVERLAP_RATIO).roundToInt()
            binding.ivBottom.layoutParams = this
        }

        // Button params are set in a later pass, after the bottom-half change has been applied.
        // Example: 929 × -0.1163 gives a -108 top margin.
        binding.layoutOpenEnvelope.post {
            (binding.ivEnvelopeButton.layoutParams as ConstraintLayout.LayoutParams).apply {
                matchConstraintPercentWidth = OPEN_BUTTON_WIDTH_RATIO
                topMargin = (coverWidth * OPEN_BUTTON_TOP_RATIO).roundToInt()
                binding.ivEnvelopeButton.layoutParams = this
            }
        }
    }

    /**
     * Waits through chained posts: first for the top background height, then for the body width.
     * Each step returns quietly while its view is still unmeasured.
     */
    private fun applyResultGeometry() {
        val resultWidth = binding.resultStage.width
        if (resultWidth <= 0) return

        binding.ivTopBackground.post {
            val topHeight = binding.ivTopBackground.height
            if (topHeight <= 0) return@post

            (binding.resultBodyWrap.layoutParams as ConstraintLayout.LayoutParams).apply {
                // The remote overlap is used only when the remote cover loaded and is square or
                // landscape. A null ratio falls back to MAX_VALUE, which selects the local
                // overlap. Example at width 1080: local gives -969, remote gives -130.
                val bodyOverlapRatio = if (isRemoteReceiveCoverLoaded &&
                    (remoteReceiveCoverRatio ?: Float.MAX_VALUE) <= 1f
                ) {
                    REMOTE_RESULT_BODY_OVERLAP_RATIO
                } else {
                    LOCAL_RESULT_BODY_OVERLAP_RATIO
                }
                topMargin = -(resultWidth * bodyOverlapRatio).roundToInt()
                binding.resultBodyWrap.layoutParams = this
            }

            binding.resultBodyWrap.post {
                val bodyWidth = binding.resultBodyWrap.width.takeIf { it > 0 } ?: resultWidth
                // Body height follows a 584:360 aspect of the body width; for example, 1080 gives
                // 1752.
                val bodyHeight = (bodyWidth * 584f / 360f).roundToInt()
                (binding.rvCoupons.layoutParams as FrameLayout.LayoutParams).apply {
                    // With 2 or more coupons the list is narrower and placed higher, and with 3 or
                    // more it gets a fixed height. Example at 1080 wide with a 1752 body and 3
                    // coupons: width 691, left 194, top 333, height 473.
                    width = (resultWidth * if (coupons.size > 1) {
                        MULTI_COUPON_WIDTH_RATIO
                    } else {
                        COUPON_WIDTH_RATIO
                    }).roundToInt()
                    height = if (coupons.size > 2) {
                        (bodyHeight * MANY_COUPONS_HEIGHT_RATIO).roundToInt()
                    } else {
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    }
                    leftMargin = (resultWidth * if (coupons.size > 1) {
                        MULTI_COUPON_LEFT_RATIO
                    } else {
                        COUPON_LEFT_RATIO
                    }).roundToInt()
                    topMargin = (bodyHeight * if (coupons.size > 1) {
                        MULTI_COUPON_TOP_IN_BODY_RATIO
                    } else {
                        COUPON_TOP_IN_BODY_RATIO
                    }).roundToInt()
                    gravity = Gravity.START or Gravity.TOP
                    binding.rvCoupons.layoutParams = this
                }
                // 仅超过两张券时启用列表内滚动。
                binding.rvCoupons.isNestedScrollingEnabled = coupons.size > 2
            }
        }
    }

    /**
     * Rounds to the nearest pixel; for example, 8dp at density 2.75 gives 22px.
     */
    private fun dp(value: Float): Int =
        (value * activity.resources.displayMetrics.density).roundToInt()

    /**
     * The button is disabled first so it ignores taps. It turns two full Y-axis turns while
     * swelling to 1.15× and back, all three animations over 700ms.
     */
    private fun openEnvelope() {
        if (isOpening) return
        isOpening = true
        binding.ivEnvelopeButton.isEnabled = false

        val rotate = ObjectAnimator.ofFloat(binding.ivEnvelopeButton, View.ROTATION_Y, 0f, 720f).apply {
            duration = OPENING_DURATION
            interpolator = AccelerateDecelerateInterpolator()
        }
        val scaleX = ObjectAnimator.ofFloat(binding.ivEnvelopeButton, View.SCALE_X, 1f, 1.15f, 1f).apply {
            duration = OPENING_DURATION
            interpolator = AccelerateDecelerateInterpolator()
        }
        val scaleY = ObjectAnimator.ofFloat(binding.ivEnvelopeButton, View.SCALE_Y, 1f, 1.15f, 1f).apply {
            duration = OPENING_DURATION
            interpolator = AccelerateDecelerateInterpolator()
        }

        openingAnimator = AnimatorSet().apply {
            playTogether(rotate, scaleX, scaleY)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (!isOpening) return
                    // onSuccess fires once the spin completes, before the result expands. It is
                    // skipped if onDestroy cleared isOpening.
                    onSuccess?.invoke()
                    expandToResult()
                }
            })
            start()
        }
        Log.d(TAG, "新版红包开启动画开始，coupons=${coupons.size}")
    }

    /**
     * The result layer is made visible at alpha 0 so it can fade in. The cover halves move one
     * screen height apart over 1000ms. The fade starts at 650ms and lasts 350ms, so everything
     * ends together at 1000ms.
     */
    private fun expandToResult() {
        binding.layoutResult.visibility = View.VISIBLE
        binding.layoutResult.alpha = 0f

        val screenHeight = activity.resources.displayMetrics.heightPixels.toFloat()
        val coverUp = ObjectAnimator.ofFloat(binding.ivRedCover, View.TRANSLATION_Y, 0f, -screenHeight).apply {
            duration = EXPAND_DURATION
            interpolator = AccelerateDecelerateInterpolator()
        }
        val coverDown = ObjectAnimator.ofFloat(binding.ivBottom, View.TRANSLATION_Y, 0f, screenHeight).apply {
            duration = EXPAND_DURATION
            interpolator = AccelerateDecelerateInterpolator()
        }
        val collapseOverlay = ObjectAnimator.ofFloat(binding.layoutOpenEnvelope, View.ALPHA, 1f, 0f).apply {
            duration = EXPAND_DURATION
        }
        val resultFadeIn = ObjectAnimator.ofFloat(binding.layoutResult, View.ALPHA, 0f, 1f).apply {
            startDelay = RESULT_FADE_DELAY
            duration = 350L
        }

        expandAnimator = AnimatorSet().apply {
            playTogether(coverUp, coverDown, collapseOverlay, resultFadeIn)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // GONE, not just alpha 0, so the hidden envelope layer no longer takes touches
                    // or space.
                    binding.layoutOpenEnvelope.visibility = View.GONE
                    isOpening = false
                    Log.d(TAG, "新版红包结果页展开完成")
                }
            })
            start()
        }
    }

    /**
     * isOpening is cleared before the cancels so the opening listener's end callback does not
     * start the expand.
     */
    override fun onDestroy() {
        isOpening = false
        openingAnimator?.cancel()
        expandAnimator?.cancel()
        // Skipped if onCreate never ran, because the binding would then be unset.
        if (::binding.isInitialized) {
            binding.ivRedCover.apply {
                Glide.with(this).clear(this)
            }
            binding.ivTopBackground.apply {
                Glide.with(this).clear(this)
            }
        }
        super.onDestroy()
    }

    companion object {
        private const val TAG = "RedEnvelopePopup"
        /**
         * Button spin length; the expand takes 1000ms and the result fade waits 650ms within it.
         */
        private const val OPENING_DURATION = 700L
        private const val EXPAND_DURATION = 1000L
        private const val RESULT_FADE_DELAY = 650L
        // 封面宽度按屏幕宽高自适应，并限制最大 dp 宽度。
        private const val COVER_SCREEN_WIDTH_RATIO = 0.86f
        private const val COVER_SCREEN_HEIGHT_RATIO = 0.56f
        private const val COVER_MAX_WIDTH_DP = 460f
        // 红包本体和下半封面重叠区域的比例。
        private const val COVER_OVERLAP_RATIO = 0.09555556f
        /**
         * Cap on the result page width, converted with dp.
         */
        private const val RESULT_MAX_WIDTH_DP = 720f
        // 结果主体与头部背景的重叠比例：本地素材 / 已加载的远程横版或方形素材。
        private const val LOCAL_RESULT_BODY_OVERLAP_RATIO = 0.897f
        private const val REMOTE_RESULT_BODY_OVERLAP_RATIO = 0.12f

        /**
         * Bottom half height and width as shares of cover width, plus its horizontal bias within
         * the constraints.
         */
        private const val BOTTOM_HEIGHT_RATIO = 0.32226562f
        private const val BOTTOM_WIDTH_RATIO = 0.72f
        private const val BOTTOM_HORIZONTAL_BIAS = 0.4642857f
        // 开启按钮相对封面宽度的尺寸和位置。
        private const val OPEN_BUTTON_WIDTH_RATIO = 0.38f
        private const val OPEN_BUTTON_TOP_RATIO = -0.1163f
        // 优惠券列表在结果主体中的位置：单张券 / 多张券。
        private const val COUPON_LEFT_RATIO = 0.1525f
        private const val COUPON_TOP_IN_BODY_RATIO = 0.245f
        private const val COUPON_WIDTH_RATIO = 0.695f
        private const val MULTI_COUPON_WIDTH_RATIO = 0.64f
        private const val MULTI_COUPON_LEFT_RATIO = 0.18f
        private const val MULTI_COUPON_TOP_IN_BODY_RATIO = 0.19f
        /**
         * Share of body height given to the list once there are more than two coupons.
         */
        private const val MANY_COUPONS_HEIGHT_RATIO = 0.27f
    }
}
