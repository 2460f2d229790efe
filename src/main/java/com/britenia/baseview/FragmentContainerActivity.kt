/*
 * Hosts any Fragment given by class name. startContainer and startContainerForResult put the class
 * name and an argument bundle into the intent. setUp turns the name into a class by reflection,
 * commits it into fragment_container and keeps a weak reference for back handling.
 * startContainerForResult can also store a no-argument callback in WeakRfObjectCachePool, which
 * the hosted fragment reads back through getResultCallback. A back press goes to the fragment
 * first when it implements BackPressedHandler.
 */
package com.britenia.baseview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import cn.elnonia.app.R
import cn.elnonia.app.databinding.BaseActivityFragmentContainerBinding
import com.tencent.mars.xlog.Log
import com.britenia.ability.utils.pool.WeakRfObjectCachePool
import java.lang.ref.WeakReference
import java.util.UUID

class FragmentContainerActivity : BaseCompatActivity<BaseActivityFragmentContainerBinding>() {

    /**
     * Return true when the fragment has consumed the back press; false lets the activity run its
     * default back behaviour.
     */
    interface BackPressedHandler {
        fun onHandleBackPressed(): Boolean
    }

    companion object {
        const val FRAGMENT_CLASS_NAME = "fragmentClassName"

        const val FRAGMENT_ARGS = "fragmentArgs"

        const val RESULT_CALLBACK = "resultCallbackId"

        /**
         * With no launcher, the intent goes to safeStartActivity; with one, it launches only when
         * resolveActivity returns true, and any exception from launch is printed and dropped.
         */
        fun startContainer(
            context: Context?,
            fragmentClz: Class<out Fragment>,
            flags: Int? = null,
            bundle: Bundle? = null,
            resultLauncher: ActivityResultLauncher<Intent>? = null,
            arguments: Bundle? = bundle,
            highlightBundle: Bundle? = arguments
        ) {
            // Callers name the fragment's arguments bundle, arguments or highlightBundle.
            val fragment = fragmentClz
            // Only highlightBundle is sent. It defaults to arguments, which defaults to bundle, so
            // the most specific one passed wins: bundle=A with arguments=B sends B.
            val args = highlightBundle
            // A null context falls back to AppContext.getContext(), and that context is used for
            // the intent and for safeStartActivity.
            val realContext = context ?: com.britenia.ability.utils.AppContext.getContext()
            val intent = Intent(realContext, FragmentContainerActivity::class.java)
                .apply { flags?.let { this.flags = it } }
                .putExtra(FRAGMENT_CLASS_NAME, fragment.name)
                .putExtra(FRAGMENT_ARGS, args)
            if (null == resultLauncher) {
                com.britenia.ability.utils.ActivityUtils.safeStartActivity(realContext, intent)
            } else {
                if (com.britenia.ability.utils.ActivityUtils.resolveActivity(context, intent)) {
                    try {
                        resultLauncher.launch(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        fun startContainerForResult(
            context: Context?,
            fragment: Class<out Fragment>,
            flags: Int? = null,
            args: Bundle? = null,
            resultCallback: (() -> Unit)? = null,
        ) {
            val realContext = context ?: com.britenia.ability.utils.AppContext.getContext()
            val intent = Intent(realContext, FragmentContainerActivity::class.java)
                .apply { flags?.let { this.flags = it } }
                .putExtra(FRAGMENT_CLASS_NAME, fragment.name)
                .putExtra(FRAGMENT_ARGS, args)
                .apply {
                    resultCallback?.let {
                        // The fragment class name plus a random suffix is the key, so each start
                        // has its own key, and getResultCallback reads it back through
                        // RESULT_CALLBACK.
                        val callbackKey = "${fragment.name}#${UUID.randomUUID()}"
                        WeakRfObjectCachePool.default.put(callbackKey, it)
                        putExtra(RESULT_CALLBACK, callbackKey)
                    }
                }
            // Unlike startContainer, this path never uses an ActivityResultLauncher; the only
            // return channel is the pooled callback.
            com.britenia.ability.utils.ActivityUtils.safeStartActivity(realContext, intent)
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater) =
        BaseActivityFragmentContainerBinding.inflate(inflater)

    /**
     * Returns false, and setUp binds navigation-bar insets as padding on the binding root instead.
     */
    override val applySystemBarInsetsToContentRoot: Boolean
        get() = false

    /**
     * Starts empty, so a back press before setUp commits a fragment takes the default path.
     */
    private var mFragmentInstance: WeakReference<Fragment?> = WeakReference(null)

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.root.bindNavigationBarInsets(applyPadding = true)
        intent.getStringExtra(FRAGMENT_CLASS_NAME)
            .takeUnless { it.isNullOrEmpty() }?.let { className ->
                val args = intent.getBundleExtra(FRAGMENT_ARGS)
                // Class.forName throws for a name that cannot be loaded, and the cast to a
                // Fragment class is not checked at this point.
                val fragmentClass = Class.forName(className) as Class<out Fragment>
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragmentClass, args)
                    .commitNowAllowingStateLoss()
                mFragmentInstance =
                    WeakReference(supportFragmentManager.findFragmentById(R.id.fragment_container))
                Log.d(TAG, "$TAG.replace($mFragmentInstance)")
            }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getResultCallback(): ((T) -> Unit)? {
        val callbackId = intent.getStringExtra(RESULT_CALLBACK)
        return if (callbackId != null) {
            val callback = WeakRfObjectCachePool.default[callbackId]
            if (callback is Function0<*>) {
                val adapted: (T) -> Unit = { callback() }
                adapted
            } else {
                callback as ((T) -> Unit)?
            }
        } else {
            null
        }
    }

    override fun onBackPressed() {
        when (mFragmentInstance.get()) {
            is BackPressedHandler -> {
                if (!(mFragmentInstance.get() as BackPressedHandler).onHandleBackPressed()) {
                    super.onBackPressed()
                }
            }

            else -> super.onBackPressed()
        }
    }


    private val TAG = "FragmentContainerActivity"
}
