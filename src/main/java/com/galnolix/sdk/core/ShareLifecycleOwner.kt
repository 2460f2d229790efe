package com.galnolix.sdk.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/** A lifecycle that lasts as long as the process, for requests that no screen owns. */
class ShareLifecycleOwner private constructor() : LifecycleOwner {
    private val registry = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }

    override val lifecycle: Lifecycle
        get() = registry

    companion object {
        private val shared by lazy { ShareLifecycleOwner() }

        @JvmStatic
        fun getInstance(): ShareLifecycleOwner = shared
    }
}
