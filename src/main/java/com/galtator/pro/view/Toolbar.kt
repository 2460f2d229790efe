/*
 * Builds a toolbar from a fixed inflated layout: a status bar placeholder plus left, center and
 * right container groups. The constructor reads XML attributes for a back icon, a title, the
 * placeholder switch and the declared height. setTitle and the add/remove helpers then place views
 * into a group through findGroupByType. Children declared in XML with the nested LayoutParams are
 * moved out of the toolbar into a group by onViewAdded. While the placeholder applies, onMeasure
 * lets the toolbar wrap its content at the declared group height, and onLayout sizes the
 * placeholder to the status bar.
 */
package com.galtator.pro.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IntDef
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.elnonia.app.R
import com.galtator.pro.view.util.Padding
import com.galtator.pro.view.util.StatusBarUtil
import com.galtator.pro.view.util.ViewUtil
import com.galtator.pro.view.util.dp
import kotlin.annotation.AnnotationRetention

/**
 * 基础 Toolbar，包含左、中、右三个视图组，并可自动设置状态栏占位。
 *
 * 可通过 backIcon 属性设置左侧返回图标，通过 android:title 属性设置标题。
 */
@Suppress("MemberVisibilityCanBePrivate")
open class Toolbar : ConstraintLayout {

    /**
     * Inflated view whose height onLayout switches between the status bar height and 0.
     */
    private lateinit var mStatusbarPlaceholder: View

    // 是否自动设置状态栏占位
    private var mShouldSetStatusBarPlaceholder: Boolean = true

    /**
     * The placeholder is handled only when the attribute allows it and ViewUtil.getScreenY reports
     * this view at screen Y 0, so a toolbar placed lower on screen gets no extra top space.
     */
    private val isShouldSetStatusBarPlaceholder: Boolean
        get() = mShouldSetStatusBarPlaceholder && ViewUtil.getScreenY(this) == 0

    // 组容器
    private var mLeftViewContainer: ViewGroup? = null
    private var mRightViewContainer: ViewGroup? = null
    private var mCenterViewContainer: ViewGroup? = null

    /**
     * Height declared by android:layout_height in XML: a pixel size, or -1/-2 for match/wrap,
     * defaulting to -2 when absent; it stays 0 when the view is built without attributes.
     */
    private var mOriginHeight: Int = 0

    private var mBackIconDrawable: Drawable? = null
    private var mTitle: CharSequence? = null

    // 返回图标
    private var mBackIconView: View? = null

    private var mTitleView: TextView? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        // The layout is attached to this view, so the placeholder and the three containers exist
        // before any attribute handling that adds views to them.
        val view = LayoutInflater.from(context).inflate(R.layout.view_toolbar, this, true)

        mStatusbarPlaceholder = view.findViewById(R.id.statusbar_placeholder)

        mLeftViewContainer = view.findViewById(R.id.left_side_layout)
        mRightViewContainer = view.findViewById(R.id.right_side_layout)
        mCenterViewContainer = view.findViewById(R.id.center_layout)

        // Attributes are read only for XML inflation; a toolbar created in code has no back icon,
        // no title and keeps the placeholder enabled.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.Toolbar)

            mBackIconDrawable = typedArray.getDrawable(R.styleable.Toolbar_backIcon)

            mShouldSetStatusBarPlaceholder =
                typedArray.getBoolean(R.styleable.Toolbar_autoSetStatusPlaceholder, true)

            mTitle = typedArray.getString(R.styleable.Toolbar_android_title)

            // A back icon view is created only when backIcon is set, so setBackClickListener has
            // nothing to attach to otherwise.
            if (mBackIconDrawable != null) {
                val imageView = AppCompatImageView(context)
                imageView.setPadding(16.dp(context).toInt(), 0, 0, 0)
                imageView.setImageDrawable(mBackIconDrawable)
                imageView.contentDescription = "返回"
                imageView.isClickable = true
                imageView.isFocusable = true
                imageView.isFocusableInTouchMode = false

                mBackIconView = imageView

                // Index 0 keeps the back icon first in the left group; wrap width and match height
                // make it fill the group's height.
                addImageView(LEFT_GROUP, imageView, 0, ViewGroup.LayoutParams(-2, -1))
            }

            setTitle(mTitle)

            // Read before recycle, because the TypedArray must not be used after it is recycled.
            mOriginHeight = typedArray.getLayoutDimension(R.styleable.Toolbar_android_layout_height, -2)

            typedArray.recycle()
        }

    }

    /**
     * Runs the normal measure first, then rewrites layout params; assigning layoutParams requests
     * another layout, which measures with the new heights.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (isShouldSetStatusBarPlaceholder) {
            // With an explicit size such as 56dp, the toolbar itself switches to wrap content so
            // it can grow by the placeholder height, while the groups below keep the 56dp.
            if (mOriginHeight > 0) {
                layoutParams = layoutParams.apply {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }

            mLeftViewContainer?.let {
                it.layoutParams = it.layoutParams?.apply {
                    height = mOriginHeight
                }
            }

            mCenterViewContainer?.let {
                it.layoutParams = it.layoutParams?.apply {
                    height = mOriginHeight
                }
            }

            mRightViewContainer?.let {
                it.layoutParams = it.layoutParams?.apply {
                    height = mOriginHeight
                }
            }
        }
    }

    /**
     * Two checks decide the placeholder: the screen position in the getter and the top edge inside
     * the parent. Only a toolbar at the top of both gets status bar height; otherwise the
     * placeholder collapses to 0.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        if (isShouldSetStatusBarPlaceholder) {
            val layoutParams = mStatusbarPlaceholder.layoutParams

            if (top == 0) {
                val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)

                // Params are reassigned only when the height actually changes, so repeated layout
                // passes do not keep requesting new layouts.
                if (layoutParams.height != statusBarHeight) {
                    layoutParams.height = statusBarHeight
                    mStatusbarPlaceholder.layoutParams = layoutParams
                }
            } else {
                if (layoutParams.height != 0) {
                    layoutParams.height = 0
                    mStatusbarPlaceholder.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * 设置标题(没有则隐藏)
     */
    fun setTitle(title: CharSequence?) {
        mTitle = title

        // The title view is created lazily on the first non-empty title and inserted at index 0 of
        // the center group.
        if (!title.isNullOrEmpty()) {
            if (mTitleView == null) {
                val textView =  AppCompatTextView(context).also {
                    mTitleView = it
                    it.gravity = Gravity.CENTER_VERTICAL
                    it.includeFontPadding = false
                    it.setSingleLine()
                    it.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    it.setTextColor(it.context.getColor(R.color.base_text_color))
                }

                addViewToGroup(CENTER_GROUP, textView, 0, ViewGroup.LayoutParams(-2, -1))
            }
        }

        // 更新文字
        mTitleView?.text = mTitle

        // A null or empty title removes the view and drops the reference, so a later non-empty
        // title creates a fresh one.
        if (mTitle.isNullOrEmpty()) {
            mTitleView?.let { titleView ->
                removeViewFromGroup(CENTER_GROUP, titleView)
            }
            mTitleView = null
        }
    }

    /**
     * 将 imageView 添加进 toolbar
     */
    fun addImageView(
        @Group group: Int,
        imageView: ImageView,
        index: Int,
        layoutParams: ViewGroup.LayoutParams,
    ) {
        addViewToGroup(group, imageView, index, layoutParams)
    }

    /**
     * 将 View 添加进 toolbar
     */
    fun addViewToGroup(
        @Group type: Int,
        childView: View,
        index: Int,
        layoutParams: ViewGroup.LayoutParams,
    ): Toolbar {
        // Every add/remove helper looks up the group first and returns this unchanged when that
        // container is null, which allows chained calls.
        val group = type.findGroupByType() ?: return this
        group.addView(childView, index, layoutParams)
        return this
    }

    /**
     * 将 View 移出 toolbar
     */
    fun removeViewFromGroup(@Group type: Int, childView: View): Toolbar {
        val group = type.findGroupByType() ?: return this
        group.removeView(childView)
        return this
    }

    /**
     * 清除组内容
     */
    fun clearGroup(@Group type: Int): Toolbar {
        val group = type.findGroupByType() ?: return this
        group.removeAllViews()
        return this
    }

    /**
     * 将 View 移出 toolbar
     */
    fun removeViewFromGroup(@Group group: Int, index: Int): Toolbar {
        // Index-based removal counts views inside the chosen group, not children of the toolbar.
        val findGroupByType = group.findGroupByType() ?: return this
        findGroupByType.removeViewAt(index)
        return this
    }

    /**
     * 通过类型找到 view 组
     */
    private fun @Group Int.findGroupByType(): ViewGroup? =
        when (this) {
            // Any value outside the three constants falls through to the right container.
            LEFT_GROUP -> mLeftViewContainer
            RIGHT_GROUP -> mRightViewContainer
            CENTER_GROUP -> mCenterViewContainer
            else -> mRightViewContainer
        }

    /**
     * Only children carrying Toolbar.LayoutParams, as generateLayoutParams produces for XML
     * children, are relocated; other children stay in the ConstraintLayout.
     */
    override fun onViewAdded(child: View?) {
        val layoutParams = child?.layoutParams
        // viewContainer set from toolbarGroup picks the group; a null value takes the else branch
        // and goes to the right group.
        if (child != null && layoutParams is LayoutParams) {
            val toolbarLayoutParams = child.layoutParams as LayoutParams
            when (toolbarLayoutParams.viewContainer) {
                Gravity.LEFT -> {
                    // 彻底让 viewContainer 接管 View 的所有权
                    removeView(child)

                    // The child's constraint params are swapped for frame params before it is
                    // added to the group, so the group receives width, height, margins and
                    // gravity.
                    createLayoutParams(child, toolbarLayoutParams)

                    mLeftViewContainer?.addView(child)
                }
                Gravity.CENTER -> {
                    // 彻底让 viewContainer 接管 View 的所有权
                    removeView(child)

                    createLayoutParams(child, toolbarLayoutParams)

                    mCenterViewContainer?.addView(child)
                }
                else -> {
                    // Without a right container the child stays a direct toolbar child.
                    if (mRightViewContainer != null) {
                        // 彻底让 viewContainer 接管 View 的所有权
                        removeView(child)

                        createLayoutParams(child, toolbarLayoutParams)

                        mRightViewContainer?.addView(child)
                    } else {
                        super.onViewAdded(child)
                    }
                }
            }
        } else {
            super.onViewAdded(child)
        }
    }

    private fun createLayoutParams(child: View, toolbarLayoutParams: LayoutParams) {
        // Keeps the child's width and height and copies the four margins plus containerGravity as
        // the frame gravity.
        val lp = FrameLayout.LayoutParams(child.layoutParams.width, child.layoutParams.height)
        lp.gravity = toolbarLayoutParams.containerGravity
        lp.leftMargin = toolbarLayoutParams.leftMargin
        lp.rightMargin = toolbarLayoutParams.rightMargin
        lp.topMargin = toolbarLayoutParams.topMargin
        lp.bottomMargin = toolbarLayoutParams.bottomMargin
        child.layoutParams = lp
    }

    /**
     * Default and XML-generated params are the nested type, which lets onViewAdded recognise
     * toolbar children.
     */
    override fun generateDefaultLayoutParams(): ConstraintLayout.LayoutParams =
        LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): ConstraintLayout.LayoutParams =
        LayoutParams(context, attrs)

    class LayoutParams : ConstraintLayout.LayoutParams {
        // Holds a Gravity constant naming the target group, not a position inside it; null leaves
        // the choice to onViewAdded.
        var viewContainer: Int? = null
        // Becomes the child's gravity inside its group; centered vertically unless
        // android:layout_gravity is given.
        var containerGravity: Int = Gravity.CENTER_VERTICAL


        constructor(width: Int, height: Int) : super(width, height)

        constructor(c: Context?, attrs: AttributeSet?) : super(c, attrs) {
            if (c == null) return
            val a = c.obtainStyledAttributes(attrs, R.styleable.Toolbar_Layout)
            // toolbarGroup values map 1 to left, 2 to right and 3 to center; any other value or no
            // attribute leaves viewContainer null.
            when (a.getInt(R.styleable.Toolbar_Layout_toolbarGroup, -1)) {
                LEFT -> viewContainer = Gravity.LEFT
                RIGHT -> viewContainer = Gravity.RIGHT
                CENTER_GROUP -> viewContainer = Gravity.CENTER
                else -> {}
            }

            containerGravity = a.getInt(
                R.styleable.Toolbar_Layout_android_layout_gravity,
                Gravity.CENTER_VERTICAL
            )

            a.recycle()
        }

        constructor(source: ViewGroup.LayoutParams?) : super(source)

        constructor(source: ConstraintLayout.LayoutParams?) : super(source)

        private companion object {
            @Deprecated(
                message = "toolbarGroup 这个属性别占用了...",
                ReplaceWith("LEFT_GROUP")
            )
            // Same values as LEFT_GROUP and RIGHT_GROUP, so the attribute values line up with the
            // public group constants.
            const val LEFT = 1

            @Deprecated(
                message = "toolbarGroup 这个属性别占用了...",
                ReplaceWith("RIGHT_GROUP")
            )
            const val RIGHT = 2
        }
    }

    companion object {
        const val LEFT_GROUP = 1
        const val RIGHT_GROUP = 2
        const val CENTER_GROUP = 3

        /**
         * Source-only annotation that lets lint restrict group arguments to the three constants.
         */
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
        @IntDef(LEFT_GROUP, RIGHT_GROUP, CENTER_GROUP)
        annotation class Group
    }


    /**
     * Does nothing when no backIcon attribute was given, because mBackIconView is then null.
     */
    fun setBackClickListener(backClickListener: OnClickListener) {
        mBackIconView?.setOnClickListener(backClickListener)
    }

    /**
     * Adds a single-line, centered, clickable text to the end of a group (index -1); the default
     * padding is 16dp on the right only.
     */
    fun addTextView(
        @Group group: Int,
        text: CharSequence?,
        padding: Padding = Padding(right = 16.dp(context).toInt()),
        onClickListener: OnClickListener
    ) {
        val textView = AppCompatTextView(context)
        textView.setSingleLine()
        textView.includeFontPadding = false
        textView.background = null
        textView.gravity = Gravity.CENTER
        textView.text = text
        textView.setOnClickListener(onClickListener)
        textView.setPadding(padding.left, padding.top, padding.right, padding.bottom)

        addViewToGroup(
            group,
            textView,
            -1,
            ViewGroup.LayoutParams(-2, -1)
        )
    }

    /**
     * Image variant of addTextView: the resource id is loaded into a new image view appended at
     * the end of the group with the same default right padding.
     */
    fun addImageView(
        @Group group: Int,
        res: Int,
        padding: Padding = Padding(right = 16.dp(context).toInt()),
        onClickListener: OnClickListener
    ) {
        val imageView = AppCompatImageView(context)
        imageView.background = null
        imageView.setOnClickListener(onClickListener)
        imageView.setImageResource(res)
        imageView.setPadding(padding.left, padding.top, padding.right, padding.bottom)

        addViewToGroup(
            group,
            imageView,
            -1,
            ViewGroup.LayoutParams(-2, -1)
        )
    }
}
