/*
 * Registers with the event dispatcher between start and stop, keeping only roomBroadcast and
 * userMessage envelopes whose key is inputState. The isOpen flag is read from data given either as
 * a JSON object or as a string holding one. It is passed to whichever listener is set when the
 * event arrives.
 */
package com.galnolix.armrtc.v2.internal

import com.galnolix.armrtc.v2.innerapi.IInputStateListener
import com.galnolix.armrtc.v2.util.ArmLogUtil
import com.galnolix.armrtc.v2.ws.EventDispatcher
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

/**
 * Hands the cloud phone's soft-keyboard state (`key=inputState`, `data.isOpen`) to the app's
 * [IInputStateListener] while started.
 */
internal class InputStateDispatcher(private val eventDispatcher: EventDispatcher) {
    @Volatile private var listener: IInputStateListener? = null
    /**
     * Only the synchronized start and stop touch this; non-null means a registration is active.
     */
    private var subscription: EventDispatcher.Subscription? = null

    fun setListener(listener: IInputStateListener?) {
        this.listener = listener
    }

    @Synchronized
    fun start() {
        // Starting again while registered does nothing, so each event is not handled twice.
        if (subscription != null) return
        subscription = eventDispatcher.register { env ->
            if (env.event != "roomBroadcast" && env.event != "userMessage") return@register
            val payload = env.asObject() ?: return@register
            if ((payload["key"] as? JsonPrimitive)?.contentOrNull != "inputState") return@register
            // A string value is parsed as JSON; text that fails to parse or is not an object drops
            // the event.
            val data = when (val raw = payload["data"]) {
                is JsonObject -> raw
                is JsonPrimitive -> raw.contentOrNull?.let { runCatching { Json.parseToJsonElement(it) as? JsonObject }.getOrNull() }
                else -> null
            } ?: return@register
            // A missing or non-boolean isOpen drops the event.
            val isOpen = (data["isOpen"] as? JsonPrimitive)?.booleanOrNull ?: return@register
            // An exception from the listener is logged here and does not reach the dispatcher.
            runCatching { listener?.onInputStateChanged(isOpen) }
                .onFailure { ArmLogUtil.w(TAG, "input state listener threw: ${it.message}") }
        }
    }

    @Synchronized
    fun stop() {
        subscription?.cancel()
        subscription = null
    }

    private companion object {
        const val TAG = "InputStateDispatcher"
    }
}
